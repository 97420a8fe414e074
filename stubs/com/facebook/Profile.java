// Stand-in for the Facebook SDK's Profile: the profile of the account that the login stand-in
// signed in, whose picture is the app's own icon, an image that loads without a network.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile;
    private final Uri picture;

    public Profile(Uri picture) {
        this.picture = picture;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return picture;
    }
}
