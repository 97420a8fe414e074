// Stand-in for Firebase's FacebookAuthProvider: the Facebook login stand-in's access token is the
// account name.
package com.google.firebase.auth;

public final class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
