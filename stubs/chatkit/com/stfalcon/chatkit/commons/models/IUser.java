// Stand-in for ChatKit, which no registry here serves: only what the SDK calls.
package com.stfalcon.chatkit.commons.models;

/** The author of a message. */
public interface IUser {
    String getId();

    String getAvatar();
}
