// Stand-in for Google Sign-In's client: signs in the first account of type com.google that the
// device's AccountManager holds, and fails where there is none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Tasks.forException(new IllegalStateException("There is no Google account on this device"));
        }
        // The account's photo is the app's own icon, an image that loads without a network.
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(accounts[0].name,
                Uri.parse("android.resource://" + context.getPackageName() + "/" + context.getApplicationInfo().icon));
        return Tasks.forResult(GoogleSignIn.lastSignedInAccount);
    }
}
