/*
 * Robolectric tests of VernacularSdk's init and login. They cover the placeholder user built from
 * the Android id, how the SDK handles a refused, failed or unreadable token check, and that login
 * needs init. setUp fixes ANDROID_ID to "anon-1" before each test, and the expected ids and names
 * rest on that value. A test that needs a backend binds one to the port of
 * Constants.CHAT_BACKEND_URL and stops it in a finally block, so a later test can bind that port
 * again.
 */
package ai.vernacular.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.vernacular.Poll;
import ai.vernacular.stubs.Backend;

import android.app.Application;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VernacularSdkTest {

    static final int BACKEND_PORT = URI.create(Constants.CHAT_BACKEND_URL).getPort();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "anon-1");
    }

    @Test
    public void initMakesThePlaceholderUserFromAndroidId() {
        VernacularSdk.init(app, "token-1");

        User user = VernacularSdk.getUser();
        assertEquals("token-1", VernacularSdk.getAccessToken());
        assertEquals("anon-1", user.getId());
        assertEquals("User-anon-1", user.getName());
        assertEquals("anon-1", user.getAnonId());
        assertTrue(user.getAvatar().endsWith("default-user-image.png"));
    }

    @Test
    public void refusedTokenThrowsOnTheMainThread() throws Exception {
        Backend backend = new Backend(BACKEND_PORT);
        backend.start();
        try {
            VernacularSdk.init(app, "token-1");
            // The main looper runs until the check's answer throws there.
            RuntimeException thrown = assertThrows(RuntimeException.class, () -> Poll.until("the exception", () -> false));
            assertTrue(thrown.getMessage().startsWith("Invalid access token"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void unreadableReplyAndFailedRequestAreOnlyLogged() throws Exception {
        // No server is bound yet, so the check's request fails; the test waits until something is
        // logged under the tag Error.
        VernacularSdk.init(app, "token-1");
        Poll.until("the failed request's log", () -> !ShadowLog.getLogsForTag("Error").isEmpty());

        // Answers 200 with a body that is not JSON, so the SDK gets a reply it cannot read.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", BACKEND_PORT), 0);
        notJson.createContext("/", exchange -> {
            // The length 6 is the byte count of "<html>".
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        notJson.start();
        try {
            VernacularSdk.init(app, "token-1");
            Poll.until("the reply's log", () -> !ShadowLog.getLogsForTag("Response").isEmpty());
            // A final idle runs whatever the reply posted to the main thread, so a throw there
            // would fail this test.
            shadowOf(getMainLooper()).idle();
        } finally {
            notJson.stop(0);
        }
    }

    @Test
    public void loginKeepsTheAnonIdFromInit() {
        VernacularSdk.init(app, "token-1");
        User user = new User("u1", "Ann", null);

        VernacularSdk.login(user);

        assertSame(user, VernacularSdk.getUser());
        // The user was built with no anon id, so login must have given it the one that init set.
        assertEquals("anon-1", user.getAnonId());
    }

    @Test
    public void loginBeforeInitThrows() throws Exception {
        // Reflection clears the token on the instance held in sdkInstance, and the test relies on
        // login treating a null token as not initialized.
        Field instance = VernacularSdk.class.getDeclaredField("sdkInstance");
        Field token = VernacularSdk.class.getDeclaredField("accessToken");
        instance.setAccessible(true);
        token.setAccessible(true);
        token.set(instance.get(null), null);

        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> VernacularSdk.login(new User("u1", "Ann", null)));
        assertTrue(thrown.getMessage().startsWith("You have not initialized the SDK"));
    }
}
