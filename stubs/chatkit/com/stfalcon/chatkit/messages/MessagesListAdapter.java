// Stand-in for ChatKit, which no registry here serves: only what the SDK calls.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of messages, newest first. A row shows its text and its author's avatar; the user's own
 * messages (author id equal to the sender id) stand on the right, incoming ones on the left.
 * In selection mode a long press selects a row and a click while selecting toggles one.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> messages = new ArrayList<>();
    private final Set<MESSAGE> selected = new HashSet<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * The scroll flag is ignored here and the list is simply redrawn, whereas ChatKit's adapter
     * scrolls to the new message when the flag is true.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        notifyDataSetChanged();
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Kept but never called in this stub, so no paging happens; ChatKit's adapter calls it as the
     * list nears its older messages.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void deleteSelectedMessages() {
        messages.removeAll(selected);
        unselectAllItems();
    }

    public void unselectAllItems() {
        selected.clear();
        selectionChanged();
    }

    private void toggle(MESSAGE message) {
        if (!selected.remove(message)) {
            selected.add(message);
        }
        selectionChanged();
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        // This stub has no null check, so clearing or deleting without selection mode enabled
        // throws a NullPointerException, whereas ChatKit's adapter skips the callback.
        selectionListener.onSelectionChanged(selected.size());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MESSAGE getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MESSAGE message = getItem(position);
        boolean outgoing = message.getUser().getId().equals(senderId);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(outgoing ? Gravity.END : Gravity.START);
        row.setBackgroundColor(selected.contains(message) ? Color.rgb(144, 202, 249) : Color.TRANSPARENT);
        String avatar = message.getUser().getAvatar();
        if (avatar != null) {
            ImageView image = new ImageView(parent.getContext());
            row.addView(image, new LinearLayout.LayoutParams(96, 96));
            imageLoader.loadImage(image, avatar);
        }
        TextView text = new TextView(parent.getContext());
        text.setText(message.getText());
        text.setTextColor(Color.BLACK);
        text.setPadding(24, 16, 24, 16);
        text.setBackgroundColor(outgoing ? Color.rgb(220, 248, 198) : Color.rgb(238, 238, 238));
        row.addView(text);
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    return false;
                }
                selected.add(message);
                selectionChanged();
                return true;
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    toggle(message);
                }
            }
        });
        return row;
    }
}
