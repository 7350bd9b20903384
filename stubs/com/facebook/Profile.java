/* Stand-in of the Facebook SDK's Profile (not the real SDK): the logged-in user's public profile,
   set by a login and cleared by a logout. */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile;

    private final String name;
    private final String pictureUri;

    public Profile(String name, String pictureUri) {
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri == null ? null : Uri.parse(pictureUri);
    }
}
