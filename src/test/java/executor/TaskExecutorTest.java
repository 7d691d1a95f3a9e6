/*
 * Verifies the two paths of the shared TaskExecutor singleton: disk work runs on a background
 * thread and is awaited through a latch, while posted work waits on the main looper until a test
 * idles it.
 */
package executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    private final TaskExecutor executor = TaskExecutor.getInstance();

    @Test
    public void diskWorkRunsOffTheMainThread() throws Exception {
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<Boolean> main = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        executor.executeOnDiskIO(() -> {
            thread.set(Thread.currentThread());
            main.set(executor.isMainThread());
            done.countDown();
        });
        // Waits up to five seconds for the background task; the values it stored are only read
        // after the latch opens.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), thread.get());
        assertFalse(main.get());
        // The Robolectric test thread itself counts as the main thread.
        assertTrue(executor.isMainThread());
    }

    @Test
    public void postedWorkRunsOnTheMainLooper() {
        AtomicReference<Boolean> main = new AtomicReference<>();
        executor.postToMainThread(() -> main.set(executor.isMainThread()));
        // Nothing has run yet: the post only queues the task, and idling the main looper executes
        // it.
        assertEquals(null, main.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, main.get());
    }
}
