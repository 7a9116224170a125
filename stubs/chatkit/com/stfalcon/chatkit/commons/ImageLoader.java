// Stand-in for ChatKit, which no registry here serves: only what the SDK calls.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an author's avatar from its url into a message row. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
