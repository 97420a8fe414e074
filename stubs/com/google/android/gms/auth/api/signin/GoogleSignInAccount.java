// Stand-in for Google Sign-In's account: its id token is the account name.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String accountName;
    private final Uri photoUrl;

    GoogleSignInAccount(String accountName, Uri photoUrl) {
        this.accountName = accountName;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return accountName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
