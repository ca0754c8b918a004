// Stands in for the host platform's interface kd.bos.trace.TraceSpan (a span bracketing traced code).
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {

    @Override
    void close();
}
