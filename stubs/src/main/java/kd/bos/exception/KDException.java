// Stands in for the host platform's class kd.bos.exception.KDException (an unchecked error with a code).
package kd.bos.exception;

/**
 * The message is the code followed by the arguments, e.g. "bOS: in query params length over the maximum:...".
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(message(errorCode, args));
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(message(errorCode, args), cause);
    }

    private static String message(ErrorCode errorCode, Object[] args) {
        StringBuilder sb = new StringBuilder(errorCode.getCode()).append(':');
        if (args != null) {
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
        }
        return sb.toString();
    }
}
