// Stands in for the host platform's interface kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {

    void info(String message);
}
