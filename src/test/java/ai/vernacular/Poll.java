/*
 * Polls the supplier every 20 ms for up to ten seconds and returns its first value that is neither
 * null nor false; on timeout the test fails.
 */
package ai.vernacular;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Waits for what other threads (sockets, HTTP) bring, running the main looper meanwhile. */
public final class Poll {

    public static <T> T until(String what, Supplier<T> found) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Runs posted main-thread work, so an exception thrown there surfaces from until.
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out waiting for " + what);
        return null;
    }
}
