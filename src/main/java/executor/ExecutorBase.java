package executor;

/**
 * Runs work either on a background thread for disk access or on the main thread.
 */
public abstract class ExecutorBase {

    /**
     * Runs the given runnable on a background thread meant for disk IO.
     * @param runnable The runnable to execute.
     */
    public abstract void executeOnDiskIO(Runnable runnable);

    /**
     * Posts the given runnable to run later on the main thread.
     * @param runnable The runnable to execute.
     */
    public abstract void postToMainThread(Runnable runnable);

    /**
     * Checks if the current thread is the main thread.
     * @return true if the calling thread is the main thread
     */
    public abstract boolean isMainThread();
}
