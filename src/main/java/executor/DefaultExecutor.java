package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs disk work on a small fixed thread pool and main thread work through a Handler on the main
 * looper.
 */
public class DefaultExecutor extends ExecutorBase {

    private final Object lock = new Object();

    /**
     * At most two disk tasks run at once. Further tasks wait in the pool's queue.
     */
    private final ExecutorService diskIO = Executors.newFixedThreadPool(2);

    /**
     * Created on first use. volatile, so a thread that sees it non-null sees it fully built.
     */
    private volatile Handler mainHandler;

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Once the handler exists this check skips the lock.
        if (mainHandler == null) {
            synchronized (lock) {
                // Checked again under the lock, so only one Handler is ever created.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        // The runnable always runs later, even when the caller is already on the main thread.
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
