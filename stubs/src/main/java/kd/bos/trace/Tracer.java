// Stands in for the host platform's class kd.bos.trace.Tracer; this process records no traces.
package kd.bos.trace;

public final class Tracer {

    private static final TraceSpan NO_OP = () -> {
    };

    private Tracer() {
    }

    public static TraceSpan create(String type, String name) {
        return NO_OP;
    }
}
