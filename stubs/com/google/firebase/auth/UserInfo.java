// Stand-in for Firebase's UserInfo: the provider that a user signed in with.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
