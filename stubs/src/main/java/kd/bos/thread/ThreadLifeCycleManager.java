// Stands in for the host platform's class kd.bos.thread.ThreadLifeCycleManager; there are no thread hooks here.
package kd.bos.thread;

public final class ThreadLifeCycleManager {

    private ThreadLifeCycleManager() {
    }

    public static Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }
}
