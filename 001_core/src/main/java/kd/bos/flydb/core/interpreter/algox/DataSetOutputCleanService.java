/*
 * Periodically closes result cursors whose expiry time has passed, on one elected node. Only the
 * first call to start joins the leader election. The node that becomes master runs clean on a
 * daemon thread right away, then with one hour between runs, and stops when it loses mastership.
 * Each run asks DataSetOutputManager for expired cursor ids and closes them through OutputManager,
 * ignoring failures.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.OperationContext;
import kd.bos.context.OperationContextCreator;
import kd.bos.elect.ElectFactory;
import kd.bos.elect.Elector;
import kd.bos.elect.ElectorListener;
import kd.bos.flydb.core.interpreter.OutputManager;
import kd.bos.thread.ThreadLifeCycleManager;

public class DataSetOutputCleanService {

    private final static AtomicBoolean started = new AtomicBoolean(false);

    public static void start() {

        // compareAndSet lets only the first caller register the listener, even when calls are
        // concurrent.
        if (started.compareAndSet(false, true)) {

            Elector elector = ElectFactory.getElector("flydb." + DataSetOutputCleanService.class.getName());

            elector.registerListener(new CleanListener());
            elector.start();
        }

    }

    public static void clean() {
        List<String> expiredList = DataSetOutputManager.listExpiredKeys();
        if (expiredList.isEmpty()) {
            return;
        }

        // Each cursor is closed inside its own try, so one failure does not stop the remaining
        // cursors from being closed.
        for (String cursorId : expiredList) {
            try {
                OutputManager.Cursor cursor = OutputManager.getCursor(cursorId);
                cursor.close(cursorId);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static class CleanListener implements ElectorListener {
        private ScheduledExecutorService scheduledExecutorService;

        @Override
        public void notifyMaster() {
            // The null check keeps a repeated master notification from creating a second
            // scheduler.
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(r -> {
                    Runnable runnable = new OperationContextRunnable(r);

                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    thread.setName("FlyDB-DataSetOutput-Clean");
                    return thread;
                });

                // An initial delay of 0 runs a clean as soon as mastership is gained. With a fixed
                // delay, each later run starts one hour after the previous one finishes.
                scheduledExecutorService.scheduleWithFixedDelay(DataSetOutputCleanService::clean, 0, 1, TimeUnit.HOURS);
            }

        }

        @Override
        public void notifyLostMaster() {
            // shutdown lets a clean that is already running finish but schedules no further runs.
            // Clearing the field lets a later notifyMaster start a new scheduler.
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        }
    }

    public static class OperationContextRunnable implements Runnable {

        private Runnable delegate;

        public OperationContextRunnable(Runnable delegate) {
            this.delegate = delegate;
            this.delegate = ThreadLifeCycleManager.wrapRunnable(delegate);
        }

        @Override
        public void run() {
            // Each run drops any inherited operation context and creates a fresh one before
            // delegating. Errors while doing so are ignored, and the finally block makes the
            // delegate run regardless.
            try {
                OperationContext.remove();
                OperationContextCreator.getOrCreateForBos();
            } catch (Exception e) {
                // ignore
            } finally {
                delegate.run();
            }
        }
    }
}
