// Stands in for the host platform's class kd.bos.context.OperationContext (per-thread operation context).
package kd.bos.context;

public class OperationContext {

    static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();

    public static void remove() {
        CURRENT.remove();
    }
}
