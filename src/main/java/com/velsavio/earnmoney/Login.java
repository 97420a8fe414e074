/*
 * Two sign-in routes meet in firebaseSignIn: the Google button runs a silent sign-in and converts
 * its ID token, while the Facebook button opens the Facebook login, whose answer comes back
 * through onActivityResult to the callback registered in onCreate. firebaseSignIn exchanges either
 * credential with Firebase, reads User/{uid}, seeds the new-user documents when currentPoints is
 * absent, and only then opens Home. The callback manager must be created and registered in
 * onCreate before any Facebook result can arrive, or that result is lost.
 */
package com.velsavio.earnmoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with the device's Google or Facebook account, then with Firebase. A new user gets 0
 * points in User/{uid} and a Registration/{uid} document before Home opens.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    /**
     * onClick tells the two buttons apart by object identity, so these must hold the views found
     * in onCreate.
     */
    Button googleBtn, facebookBtn;
    /**
     * Created in onCreate and fed by onActivityResult; it routes the Facebook login result to the
     * callback registered below.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        googleBtn = findViewById(R.id.googleBtn);
        facebookBtn = findViewById(R.id.facebookBtn);
        googleBtn.setOnClickListener(this);
        facebookBtn.setOnClickListener(this);

        callbackManager = CallbackManager.Factory.create();
        // On success the Facebook access token becomes a Firebase credential. Cancel does nothing,
        // so the user stays on Login. An error shows its message in a toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                firebaseSignIn(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(Login.this, "Facebook sign-in failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == googleBtn) {
            // silentSignIn uses an account already known on the device without showing a picker.
            // With no such account the task fails and the toast below reports the exception's
            // message.
            GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn()
                    .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // Only the ID token is passed; the access-token argument is null.
                                firebaseSignIn(GoogleAuthProvider.getCredential(task.getResult().getIdToken(), null));
                            } else {
                                Toast.makeText(Login.this, "Google sign-in failed: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (view == facebookBtn) {
            // The result does not come back here; it arrives in onActivityResult and from there
            // reaches the FacebookCallback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback never fires, and a Facebook login would
        // leave the user on this screen.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only success listeners are attached, so Home opens only when both the Firebase sign-in and
     * the read of User/{uid} succeed.
     */
    private void firebaseSignIn(AuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                final FirebaseUser user = authResult.getUser();
                final DocumentReference userDocument = FirebaseFirestore.getInstance().document("User/" + user.getUid());
                userDocument.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Every screen parses currentPoints, so a new user starts with 0.
                        if (documentSnapshot.get("currentPoints") == null) {
                            Map<String, Object> userPoints = new HashMap<>();
                            userPoints.put("currentPoints", 0);
                            // The merge keeps any other fields already in the document. The write
                            // is not awaited, so Home starts while it is still pending.
                            userDocument.set(userPoints, SetOptions.merge());

                            Map<String, Object> registration = new HashMap<>();
                            registration.put("Name", user.getDisplayName());
                            registration.put("Email", user.getEmail());
                            // The merge keeps fields stored later in Registration/{uid}, such as
                            // the payment details HomeFragTest writes there.
                            FirebaseFirestore.getInstance().document("Registration/" + user.getUid()).set(registration, SetOptions.merge());
                        }
                        startActivity(new Intent(Login.this, Home.class));
                        // Finishing Login means Back from Home does not return to the sign-in
                        // screen.
                        finish();
                    }
                });
            }
        });
    }
}
