// Stand-in for Firebase's AuthCredential: the provider and the account name that its stand-in
// handed out as the token.
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String accountName;

    AuthCredential(String providerId, String accountName) {
        this.providerId = providerId;
        this.accountName = accountName;
    }
}
