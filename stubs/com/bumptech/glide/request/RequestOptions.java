// Stand-in of Glide's RequestOptions, not the real library (see com/bumptech/glide/Glide.java).
package com.bumptech.glide.request;

/**
 * Holds only an error image, placeholder and circle crop as public fields; Glide's options carry
 * many more settings.
 */
public class RequestOptions {
    public int errorId;
    public int placeholderId;
    public boolean circleCrop;

    public static RequestOptions errorOf(int resourceId) {
        RequestOptions options = new RequestOptions();
        options.errorId = resourceId;
        return options;
    }

    public static RequestOptions placeholderOf(int resourceId) {
        RequestOptions options = new RequestOptions();
        options.placeholderId = resourceId;
        return options;
    }

    public static RequestOptions circleCropTransform() {
        RequestOptions options = new RequestOptions();
        options.circleCrop = true;
        return options;
    }

    /** Takes over what the other options set. */
    public void merge(RequestOptions other) {
        errorId = other.errorId != 0 ? other.errorId : errorId;
        placeholderId = other.placeholderId != 0 ? other.placeholderId : placeholderId;
        circleCrop |= other.circleCrop;
    }
}
