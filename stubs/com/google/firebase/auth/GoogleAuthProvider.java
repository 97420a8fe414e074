// Stand-in for Firebase's GoogleAuthProvider: the Google Sign-In stand-in's id token is the account
// name.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
