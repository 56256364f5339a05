// Stand-in for the platform's error codes.
package kd.bos.exception;

public final class BosErrorCode {

    public static final BosErrorCode sQL = new BosErrorCode("sQL");

    private final String code;

    private BosErrorCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
