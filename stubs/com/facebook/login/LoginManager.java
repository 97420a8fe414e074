// Stand-in for Facebook Login, a sign-in service: it signs in the first account of type
// com.facebook.auth.login that the device's AccountManager holds, and fails where there is none.
// The registered callback hears of it on the main looper.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The CallbackManager is ignored, unlike the Facebook SDK, which delivers the result through
     * it from onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
        if (accounts.length == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException("There is no Facebook account on this device"));
                }
            });
            return;
        }
        Profile.setCurrentProfile(new Profile(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                + activity.getApplicationInfo().icon)));
        final LoginResult result = new LoginResult(new AccessToken(accounts[0].name));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void logOut() {
        // Only the profile is cleared; the Facebook SDK also clears the current access token.
        Profile.setCurrentProfile(null);
    }
}
