/*
 * Chat screen that opens a Socket.IO connection, sends the user's typed messages to the server and
 * shows the server's replies in a ChatKit message list. onCreate reads the SDK user, connects and
 * emits "user_online", builds the adapter, wires the input box and subscribes to "message:server".
 * onDestroy emits "user_offline", disconnects and removes that subscription. Messages typed here
 * are shown as coming from the SDK user, and incoming strings as coming from a fixed business user
 * with id "0". Message selection controls the delete menu item and what the back button does.
 */
package ai.vernacular.ui;

import ai.vernacular.R;
import ai.vernacular.core.User;
import ai.vernacular.core.VernacularSdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class VernacularChatActivity extends AppCompatActivity implements MessagesListAdapter.SelectionListener{

    /**
     * Created in onCreate and shared by the input listener, the server listener and onDestroy.
     */
    Socket mSocket;
    private MessagesList messagesList;
    private MessagesListAdapter<Message> adapter;
    /**
     * Set by onSelectionChanged; onBackPressed reads it to decide between leaving and clearing the
     * selection.
     */
    private int selectionCount;
    /**
     * Kept from onCreateOptionsMenu so that onSelectionChanged can show or hide the delete item.
     */
    private Menu optionsMenu;

    User me;
    /**
     * Sender attached to every message received from the server.
     */
    User business;

    public static void start(Context context) {
        Intent starter = new Intent(context, VernacularChatActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vai_activity_chat);

        // Must be read before initMessageAdapter, which passes this user's id to the adapter so
        // ChatKit can tell the user's own messages from incoming ones.
        me = VernacularSdk.getUser();

        try {
            mSocket = IO.socket("https://chat-server.example");
            mSocket.connect();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", VernacularSdk.getAccessToken());
            jsonObject.put("user_id", me.getId());
            jsonObject.put("user_name", me.getName());
            jsonObject.put("user_image", me.getAvatar());
            jsonObject.put("user_anon", me.getAnonId());
            // Announces the user with both the SDK id and the anonymous id, together with the
            // access token.
            mSocket.emit("user_online", jsonObject);
        } catch (URISyntaxException e) {
            // A bad URI aborts creation, while a JSON error is only logged and leaves the socket
            // connected without the online event.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.business = new User("0", null, null);

        this.messagesList = findViewById(R.id.messagesList);
        this.initMessageAdapter();

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // The message is shown locally before it is sent, whether or not the emit
                // succeeds; true scrolls the list to it.
                adapter.addToStart(
                        new Message(me, input.toString()), true);

                try {
                    JSONObject jsonObject = new JSONObject();
                    // Only the anonymous id identifies the sender here, unlike the online event.
                    jsonObject.put("user_id", VernacularSdk.getUser().getAnonId());
                    jsonObject.put("access_token", VernacularSdk.getAccessToken());
                    jsonObject.put("message", input.toString());
                    Log.i("Emitting ", "message:user " + input.toString());
                    mSocket.emit("message:user", jsonObject);
                } catch (JSONException e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Incoming text reaches the screen only through this listener, which onDestroy removes.
        mSocket.on("message:server", onNewMessage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.vai_chat_actions_menu, menu);
        // Passing zero hides the delete item until something is selected.
        onSelectionChanged(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.vai_action_delete)
            adapter.deleteSelectedMessages();
        return true;
    }

    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
        optionsMenu.findItem(R.id.vai_action_delete).setVisible(count > 0);
    }

    @Override
    public void onBackPressed() {
        // With messages selected, back clears the selection instead of closing the screen.
        if (selectionCount == 0) {
            super.onBackPressed();
        } else {
            adapter.unselectAllItems();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", VernacularSdk.getUser().getAnonId());
            jsonObject.put("access_token", VernacularSdk.getAccessToken());
            // The offline event is emitted before the disconnect so that it can still be sent.
            mSocket.emit("user_offline", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.disconnect();
        mSocket.off("message:server", onNewMessage);
    }

    public void initMessageAdapter() {
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                // Picasso fetches each avatar URL into the row's image view.
                Picasso.with(VernacularChatActivity.this).load(url).into(imageView);
            }
        };
        this.adapter = new MessagesListAdapter<>(
                me.getId(), imageLoader);
        this.adapter.enableSelectionMode(this);
        this.adapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }
        });
        messagesList.setAdapter(adapter);
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks do not run on the UI thread, so the adapter is updated through
            // runOnUiThread.
            VernacularChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is taken as the plain message text.
                    String data = (String) args[0];
                    Log.i("Received from server", data);
                    adapter.addToStart(new Message(business, data), true);
                }
            });
        }
    };
}
