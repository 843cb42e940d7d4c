/*
 * Runs scheduled tasks on one core thread and logs any failure, including those that the
 * executor's future wrapper would otherwise keep until someone calls get(). Interrupted status is
 * restored after logging.
 */
package com.evneza.app.dsglib;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A ScheduledThreadPoolExecutor that logs any exceptions.
 * Default behaviour of ScheduledThreadPoolExecutor is to swallow up exceptions and only re-throw
 * them if you call Future.get().
 */
public class ExceptionCatchingScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    private static final String tag = ExceptionCatchingScheduledThreadPoolExecutor.class.getName();
    private ExecutionFinishedCallback callback = null;

    /**
     * Single-thread pool only.
     */
    public ExceptionCatchingScheduledThreadPoolExecutor() {
        super(1);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Submitted tasks arrive wrapped in futures, so t is null even when they threw. Calling
        // get() on a finished future returns at once and rethrows the stored failure.
        if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
            try {
                ((Future<?>)r).get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                // The cause is logged in place of its ExecutionException wrapper.
                t = ee.getCause();
            } catch (InterruptedException ie) {
                t = ie;
            }
        }
        if (t != null) {
            Log.error(tag, "[ExceptionCatchingScheduledThreadPoolExecutor] uncaught exception");
            Log.logException(tag, t);
            if (t instanceof InterruptedException) {
                // Logging consumed the interrupt, so the flag is set again for the worker thread
                // to see.
                Thread.currentThread().interrupt();
            }
        }
    }

    public interface ExecutionFinishedCallback {
    }
}
