// Stand-in of Glide's RequestManager, not the real library (see Glide.java).
package com.bumptech.glide;

public class RequestManager {
    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}
