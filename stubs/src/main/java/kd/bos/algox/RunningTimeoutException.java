// Stands in for the host platform's class kd.bos.algox.RunningTimeoutException (a job ran past its time).
package kd.bos.algox;

public class RunningTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RunningTimeoutException(String message) {
        super(message);
    }
}
