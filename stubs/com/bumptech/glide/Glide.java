// Stand-in of Glide (an Android library whose androidx dependencies are not served), not the real
// library: loads an image URL on a worker thread into an ImageView, with placeholder, error image
// and circle crop.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
