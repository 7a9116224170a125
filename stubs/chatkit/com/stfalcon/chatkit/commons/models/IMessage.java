// Stand-in for ChatKit, which no registry here serves: only what the SDK calls.
package com.stfalcon.chatkit.commons.models;

/** One message in a MessagesList. */
public interface IMessage {
    String getText();

    IUser getUser();
}
