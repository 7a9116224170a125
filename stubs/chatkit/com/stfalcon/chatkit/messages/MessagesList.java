// Stand-in for ChatKit, which no registry here serves: only what the SDK calls.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of messages that a layout inflates; its adapter is a MessagesListAdapter. */
public class MessagesList extends ListView {
    /**
     * Built as a ListView here, whereas ChatKit's MessagesList is a RecyclerView.
     */
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
