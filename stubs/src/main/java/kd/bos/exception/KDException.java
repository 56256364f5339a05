// Stand-in for the platform's unchecked exception with an error code.
package kd.bos.exception;

import java.util.Arrays;

public class KDException extends RuntimeException {

    public KDException(Throwable cause, BosErrorCode errorCode, Object... args) {
        super(errorCode + " " + Arrays.toString(args), cause);
    }
}
