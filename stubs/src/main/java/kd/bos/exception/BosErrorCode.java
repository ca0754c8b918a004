// Stands in for the host platform's class kd.bos.exception.BosErrorCode.
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode bOS = new ErrorCode("bOS");

    private BosErrorCode() {
    }
}
