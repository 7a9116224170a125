/*
 * Pairs an author with a text for ChatKit lists, and getUser returns the SDK's own User in place
 * of the plain IUser.
 */
package ai.vernacular.ui;

import ai.vernacular.core.User;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * One chat message: its author and its text.
 */
public class Message implements IMessage {

    private final User user;
    private final String text;

    public Message(User user, String text) {
        this.user = user;
        this.text = text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getText() {
        return text;
    }
}
