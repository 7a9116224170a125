package ai.vernacular.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.vernacular.Poll;
import ai.vernacular.R;
import ai.vernacular.core.Constants;
import ai.vernacular.core.User;
import ai.vernacular.core.VernacularSdk;
import ai.vernacular.stubs.ChatServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.net.URI;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VernacularChatActivityTest {

    private static ChatServer server;
    private ActivityController<VernacularChatActivity> controller;
    private VernacularChatActivity activity;
    private EditText text;

    @BeforeClass
    public static void startServer() {
        server = new ChatServer(URI.create(Constants.CHAT_SERVER_URL).getPort());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "anon-1");
        VernacularSdk.init(app, "token-1");
        User user = new User("u1", "Ann", Constants.CHAT_BACKEND_URL + "/ann.png");
        user.getCustomProperties().put("plan", "gold");
        VernacularSdk.login(user);
        // Cleared before the activity connects, so the list holds only this test's events,
        // starting with its own user_online.
        server.received.clear();

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called on a plain activity and the intent it fires is captured, so the chat
        // opens just as an app would open it.
        VernacularChatActivity.start(launcher);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(VernacularChatActivity.class, started).setup();
        activity = controller.get();
        // Child 0 of the stubbed MessageInput is its EditText, and child 1, which send clicks, is
        // the send button.
        text = (EditText) ((MessageInput) activity.findViewById(R.id.input)).getChildAt(0);
        received("user_online");
    }

    @After
    public void closeChat() throws Exception {
        // A test that destroyed the activity itself has already waited for the disconnect. An
        // activity that is finishing but not yet destroyed is still destroyed here.
        if (activity != null && !activity.isDestroyed()) {
            controller.destroy();
            received("disconnect");
        }
    }

    /**
     * Returns the payload of the first event with that name, waiting until one arrives. Poll.until
     * treats null as not found, so an event with a null payload would time out.
     */
    private Object received(String event) throws Exception {
        return Poll.until(event, () -> server.received.stream()
                .filter(e -> e.getKey().equals(event)).map(Map.Entry::getValue).findFirst().orElse(null));
    }

    private MessagesListAdapter<?> adapter() {
        return (MessagesListAdapter<?>) ((MessagesList) activity.findViewById(R.id.messagesList)).getAdapter();
    }

    /**
     * Each call builds a fresh row through the adapter, with its long-press and click listeners
     * bound to that position's message.
     */
    private LinearLayout row(int position) {
        return (LinearLayout) adapter().getView(position, null, activity.findViewById(R.id.messagesList));
    }

    /**
     * The relative mask keeps START and END as they are instead of reducing them to LEFT and
     * RIGHT, and it drops the vertical bits.
     */
    private int rowGravity(int position) {
        return row(position).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private void send(String message) {
        // The stubbed send button skips empty text and clears the field only when the listener
        // accepts the message.
        text.setText(message);
        ((MessageInput) activity.findViewById(R.id.input)).getChildAt(1).performClick();
    }

    private boolean deleteShown() {
        Toolbar actionBar = activity.findViewById(R.id.action_bar);
        return actionBar.getMenu().findItem(R.id.vai_action_delete).isVisible();
    }

    @Test
    public void openingTheChatSendsUserOnline() throws Exception {
        assertNotNull(adapter());
        assertNotNull(activity.getSupportActionBar());
        assertFalse(deleteShown());
        Map<?, ?> online = (Map<?, ?>) received("user_online");
        assertEquals("token-1", online.get("access_token"));
        assertEquals("u1", online.get("user_id"));
        assertEquals("Ann", online.get("user_name"));
        assertEquals(Constants.CHAT_BACKEND_URL + "/ann.png", online.get("user_image"));
        assertEquals("anon-1", online.get("user_anon"));
        // In user_online the custom properties arrive as a JSON object that the server decodes to
        // a map, while message:user carries them as a JSON string.
        assertEquals(Map.of("plan", "gold"), online.get("user_custom"));
    }

    @Test
    public void sentMessageShowsFirstAsOwnAndReachesTheServer() throws Exception {
        send("Hello");

        assertEquals("Hello", ((Message) adapter().getItem(0)).getText());
        // Position 0 is the newest message, and END means the adapter counted it as sent by this
        // user.
        assertEquals(Gravity.END, rowGravity(0));
        // The field is empty only because the activity's listener returned true.
        assertEquals("", text.getText().toString());
        Map<?, ?> message = (Map<?, ?>) received("message:user");
        assertEquals("anon-1", message.get("user_anon_id"));
        assertEquals("u1", message.get("user_id"));
        assertEquals("token-1", message.get("access_token"));
        assertEquals("Hello", message.get("message"));
        assertEquals("{\"plan\":\"gold\"}", message.get("user_custom"));
    }

    @Test
    public void emptyInputSendsNothing() {
        send("");

        assertEquals(0, adapter().getCount());
    }

    @Test
    public void serverMessageShowsFirstAsIncoming() throws Exception {
        send("Hello");

        // Two items are expected: the user's Hello and the server's reply, which addToStart puts
        // ahead of it at position 0.
        Poll.until("the server's reply", () -> adapter().getCount() == 2);
        Message reply = (Message) adapter().getItem(0);
        assertEquals("You said: Hello", reply.getText());
        // The reply's author id "0" differs from u1, so its row stands at START.
        assertEquals("0", reply.getUser().getId());
        assertEquals(Gravity.START, rowGravity(0));
    }

    @Test
    public void longPressSelectsAndDeleteRemoves() {
        send("Hello");
        send("Bye");

        // Position 0 is Bye, the newest message, so deleting the selection leaves only Hello.
        row(0).performLongClick();
        assertTrue(deleteShown());
        shadowOf(activity).clickMenuItem(R.id.vai_action_delete);

        assertEquals(1, adapter().getCount());
        assertEquals("Hello", ((Message) adapter().getItem(0)).getText());
        assertFalse(deleteShown());
    }

    @Test
    public void backClearsTheSelectionFirstThenLeaves() {
        send("Hello");
        row(0).performLongClick();

        // The first back press only clears the selection and keeps the activity open; with nothing
        // selected, the second press finishes it.
        activity.onBackPressed();
        assertFalse(deleteShown());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingSendsUserOfflineThenDisconnects() throws Exception {
        controller.destroy();

        Map<?, ?> offline = (Map<?, ?>) received("user_offline");
        assertEquals("anon-1", offline.get("user_id"));
        assertEquals("token-1", offline.get("access_token"));
        received("disconnect");
        // The second-to-last event is user_offline, which shows it was sent before the socket
        // disconnected.
        assertEquals("user_offline", server.received.get(server.received.size() - 2).getKey());
        // The socket may outlive the screen, so it must no longer hold the screen's listener.
        assertFalse(activity.mSocket.hasListeners(Constants.SERVER_MESSAGE));
    }
}
