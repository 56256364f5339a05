// Stand-in for the shared module's schedule execution failure with an error code.
package kd.bos.mservice.abishared.common.schedule.exception;

public abstract class AbstractScheduleExecuteException extends Exception {

    private final int errorCode;

    protected AbstractScheduleExecuteException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
