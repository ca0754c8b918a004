package kd.bos.flydb.server.session2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs submitted session events on one background thread, in the order they are submitted.
 */
public class SessionEventHandleService implements AutoCloseable {

    /**
     * One thread gives the order the tests rely on: a no-op submitted and awaited means every
     * earlier event has run. It is a daemon, so queued events never keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FlyDB-SessionEvent");
        thread.setDaemon(true);
        return thread;
    });

    public Future<?> submit(Runnable event) {
        return executor.submit(event);
    }

    /**
     * Stops taking events and waits a little for those already submitted.
     */
    @Override
    public void close() {
        executor.shutdown();
        try {
            // After ten seconds it returns without forcing a stop; events still queued may never
            // run.
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
