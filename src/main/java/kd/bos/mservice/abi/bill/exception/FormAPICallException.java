/*
 * A checked exception for failed form service calls, built from either a cause or a message.
 */
package kd.bos.mservice.abi.bill.exception;

/**
 * 调用表单服务接口异常
 */
public class FormAPICallException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormAPICallException(Throwable cause) {
        super(cause);
    }

    public FormAPICallException(String message) {
        super(message);
    }
}
