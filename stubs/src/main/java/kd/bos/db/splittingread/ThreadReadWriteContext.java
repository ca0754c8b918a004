// Stands in for the host platform's class kd.bos.db.splittingread.ThreadReadWriteContext (only the members flydb calls).
package kd.bos.db.splittingread;

/**
 * Marks the current thread as reading (queries may go to a read-only copy) until closed. Contexts nest.
 */
public class ThreadReadWriteContext implements AutoCloseable {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private boolean closed;

    public ThreadReadWriteContext() {
        DEPTH.set(DEPTH.get() + 1);
    }

    public static boolean isThreadRead() {
        return DEPTH.get() > 0;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            DEPTH.set(DEPTH.get() - 1);
        }
    }
}
