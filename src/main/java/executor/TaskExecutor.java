package executor;

import java.util.concurrent.Executor;

public class TaskExecutor extends ExecutorBase {
    /**
     * volatile, so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile TaskExecutor instance = null;

    private ExecutorBase defaultExecutor = new DefaultExecutor();
    /**
     * Every call below forwards to this delegate.
     */
    private ExecutorBase delegate = defaultExecutor;

    private TaskExecutor() {}

    /**
     * Returns the singleton instance of this class
     */
    public static TaskExecutor getInstance() {

        // Reads the volatile field once, so the fast path avoids a second read.
        TaskExecutor local = instance;

        if (local != null)
            return local;

        synchronized (TaskExecutor.class){

            // Checked again under the lock, because another thread may have created the instance
            // between the first check and the lock.
            if (instance == null)
                instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * 通过提供的线程池io executor 在规定线程池中运行
     * @param runnable The runnable to execute.
     */
    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    /**
     * 通过提供的线程池io executor 在主线程中运行
     * @param runnable The runnable to execute.
     */
    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    /**
     * Checks if the current thread is the main thread, as reported by the delegate.
     * @return the delegate's answer
     */
    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }


    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            getInstance().executeOnDiskIO(runnable);
        }
    };

    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            getInstance().postToMainThread(runnable);
        }
    };
}
