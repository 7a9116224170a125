/*
 * Holds a chat user's id, name and avatar url, fixed at construction, and an anonymous id that
 * stays null until setAnonId is called. The custom properties object is created once per user and
 * is never replaced.
 */
package ai.vernacular.core;

import com.stfalcon.chatkit.commons.models.IUser;

import org.json.JSONObject;

/**
 * A chat user and the author of its messages. The anonymous id is set by the SDK; custom
 * properties go out with the online event and with each message.
 */
public class User implements IUser {

    private final String id;
    private final String name;
    private final String avatar;
    private String anonId;
    private final JSONObject customProperties = new JSONObject();

    public User(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getAnonId() {
        return anonId;
    }

    public void setAnonId(String anonId) {
        this.anonId = anonId;
    }

    /**
     * Returns the live object, so callers add properties by putting into it directly.
     */
    public JSONObject getCustomProperties() {
        return customProperties;
    }
}
