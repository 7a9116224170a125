/*
 * A chat screen that opens a socket.io connection, announces the SDK user as online and shows a
 * two-party conversation in a ChatKit list. Typed messages are added locally as sent by the
 * current user and then emitted with the user's ids and the access token. Text arriving on server
 * message events is shown as coming from a fixed business user with id "0". VernacularSdk must be
 * initialized before start is called, since onCreate reads the user and token from it. onDestroy
 * announces the user offline, disconnects and removes the message listener.
 */
package ai.vernacular.ui;

import ai.vernacular.R;
import ai.vernacular.core.Constants;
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

public class VernacularChatActivity extends AppCompatActivity implements MessagesListAdapter.SelectionListener {


    /**
     * start a vernacular chat activity
     *
     * @param context context used to launch the activity
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, VernacularChatActivity.class);
        context.startActivity(starter);
    }


    //chat props
    private MessagesList messagesList;
    /**
     * Built in initMessageAdapter with the current user's id as sender id.
     */
    private MessagesListAdapter<Message> adapter;

    //action view
    private int selectionCount;
    /**
     * Captured in onCreateOptionsMenu so onSelectionChanged can toggle the delete item.
     */
    private Menu optionsMenu;


    // chat backend
    Socket mSocket;

    User me;
    User business;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vai_activity_chat);


        // Null if VernacularSdk.init never ran, in which case the me.getId() call below throws.
        me = VernacularSdk.getUser();

        try {
            /* Create Socket Object and connect to the chat server */
            mSocket = IO.socket(Constants.CHAT_SERVER_URL);
            mSocket.connect();

            /* Emit event when UI is active */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", VernacularSdk.getAccessToken());
            jsonObject.put("user_id", me.getId());
            jsonObject.put("user_name", me.getName());
            jsonObject.put("user_image", me.getAvatar());
            jsonObject.put("user_anon", me.getAnonId());
            jsonObject.put("user_custom", me.getCustomProperties());
            // user_custom goes in here as the object itself, whereas message payloads send its
            // toString form.
            mSocket.emit(Constants.USER_ONLINE, jsonObject);
        } catch (URISyntaxException e) {
            // A malformed CHAT_SERVER_URL becomes an unchecked exception, so the activity fails to
            // create.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            // If building the payload fails, user_online is not emitted but the screen still
            // opens.
            e.printStackTrace();
        }


        // Given an id other than me's, so the adapter renders its messages as incoming.
        business = new User("0", null, null);

        messagesList = findViewById(R.id.messagesList);
        // Must come after me is set, since the adapter reads me.getId().
        initMessageAdapter();

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // The message is shown before the emit, so it appears even if the payload cannot
                // be built; true scrolls to it.
                adapter.addToStart(new Message(me, input.toString()), true);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_anon_id", VernacularSdk.getUser().getAnonId());
                    jsonObject.put("user_id", VernacularSdk.getUser().getId());
                    jsonObject.put("access_token", VernacularSdk.getAccessToken());
                    jsonObject.put("message", input.toString());
                    jsonObject.put("user_custom", VernacularSdk.getUser().getCustomProperties().toString());
                    Log.i("Emitting ",  Constants.USER_MESSAGE + " " +  jsonObject.toString());
                    mSocket.emit(Constants.USER_MESSAGE, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Returning true accepts the input, which lets MessageInput clear the field.
                return true;
            }
        });

        // Server replies are only handled once this listener is attached, after connect and the
        // user_online emit.
        mSocket.on(Constants.SERVER_MESSAGE, onNewMessage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.vai_chat_actions_menu, menu);
        // Hides the delete action until something is selected.
        onSelectionChanged(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.vai_action_delete) {
            adapter.deleteSelectedMessages();
        }
        // Every item is reported as handled, though only delete acts.
        return true;
    }

    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
        // Delete is visible only while at least one message is selected.
        optionsMenu.findItem(R.id.vai_action_delete).setVisible(count > 0);
    }

    @Override
    public void onBackPressed() {
        // Back first clears an active selection and leaves only when nothing is selected.
        if (selectionCount == 0) {
            super.onBackPressed();
        } else {
            adapter.unselectAllItems();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* Emit event when UI goes away */
        try {
            JSONObject jsonObject = new JSONObject();
            // The offline event sends the anonymous id as user_id, while user_online sent getId().
            jsonObject.put("user_id", VernacularSdk.getUser().getAnonId());
            jsonObject.put("access_token", VernacularSdk.getAccessToken());
            mSocket.emit(Constants.USER_OFFLINE, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.disconnect();
        // Removing the listener stops server messages from reaching the adapter of a destroyed
        // activity.
        mSocket.off(Constants.SERVER_MESSAGE, onNewMessage);
    }




    public void initMessageAdapter() {
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                // Used by the adapter to load author avatars by URL.
                Picasso.with(VernacularChatActivity.this).load(url).into(imageView);
            }
        };

        adapter = new MessagesListAdapter<>(me.getId(), imageLoader);
        adapter.enableSelectionMode(this);
        // The handler is empty, so scrolling up never loads older messages.
        adapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        });
        messagesList.setAdapter(adapter);
    }





      private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks do not arrive on the UI thread, and the adapter must only be
            // changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first event argument must be a String; any other type makes this cast
                    // throw.
                    String data = (String) args[0];
                    Log.i("Received from server", data);
                    adapter.addToStart(new Message(business, data), true);
                }
            });
        }
    };


}
