/*
 * Receives instance-ID token refreshes and does nothing with them.
 */
package com.velsavio.earnmoney;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
    }
}
