package kd.bos.flydb.common.exception;

/**
 * The engine's and the server's error: carries its code and the arguments its message was filled
 * with.
 */
public class CoreException extends RuntimeException {

    private final ErrorCode errorCode;
    private final Object[] args;

    public CoreException(ErrorCode errorCode, Object... args) {
        // The message is built here from the template matching the argument count; the arguments
        // are kept as passed.
        super(errorCode.format(args));
        this.errorCode = errorCode;
        this.args = args;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    public int getVendorCode() {
        return errorCode.vendorCode;
    }
}
