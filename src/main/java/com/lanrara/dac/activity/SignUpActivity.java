/*
 * Offers three sign-up routes: the phone and LinkedIn buttons open other activities and close this
 * one, while the Facebook button signs in to Firebase Auth with the Facebook token. On success,
 * the user's details and the location read at start are merged into user/<uid> under the "live" or
 * "test" tree, the uid and a logged-in flag go into preferences, and MainActivity replaces this
 * screen. onActivityResult passes results on to the Facebook callback manager, which is what makes
 * the login callbacks run.
 */
package com.lanrara.dac.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lanrara.dac.R;
import com.lanrara.dac.service.GPSTracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity {

    private RelativeLayout rlBtnSignInPhone;
    private ImageView ivBtnSignInLinkedIn;
    /**
     * Stay 0.0 unless GPSTracker could give a location when the screen was created; updateUI
     * stores them as they are.
     */
    private double lat;
    private double lng;
    private GPSTracker gps;
    /**
     * Shown from token handling until sign-in ends, and dismissed on failure or in updateUI.
     */
    private ProgressDialog dialog;
    private FirebaseDatabase database;
    private DatabaseReference mDatabase;
    private StorageReference storageReference;
    private DatabaseReference databaseReference;
    // Firebase instance variables
    private FirebaseAuth mAuth;
    private CallbackManager mCallbackManager;
    public static final String TAG = "FacebookLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getLocation();
        initFirebase();
        intVariable();
        registerEvent();
        //SetFacebook Login
        setFbLogIn();
    }

    private void getLocation() {
        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            lat = gps.getLatitude();
            lng = gps.getLongitude();
        }
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();
        // Any stored mode other than "live" selects the "test" tree.
        if (Prefs.getString("mode", null).equals("live")) {
            storageReference = FirebaseStorage.getInstance().getReference("live");
            mDatabase = FirebaseDatabase.getInstance().getReference("live").child("uploads");
            databaseReference = database.getReference("live").child("user");
        } else {
            storageReference = FirebaseStorage.getInstance().getReference("test");
            mDatabase = FirebaseDatabase.getInstance().getReference("test").child("uploads");
            databaseReference = database.getReference("test").child("user");
        }
    }

    private void registerEvent() {
        rlBtnSignInPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first keeps this screen out of the back stack; the new activity still
                // starts.
                finish();
                Intent intent = new Intent(SignUpActivity.this, SignUpPhoneActivity.class);
                startActivity(intent);
            }
        });

        ivBtnSignInLinkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(SignUpActivity.this, SignInLinkedInWebActivity.class);
                startActivity(intent);
            }
        });
    }

    private void intVariable() {
        mAuth = FirebaseAuth.getInstance();
        rlBtnSignInPhone = (RelativeLayout) findViewById(R.id.rlBtnSignInPhone);
        ivBtnSignInLinkedIn = (ImageView) findViewById(R.id.ivBtnSignInLinkedIn);
        dialog = new ProgressDialog(this);
    }

    //Facebook Login
    private void setFbLogIn() {
        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // Asks for email and public profile so the Firebase user can carry an email, name and
        // photo for updateUI.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancel and error only log; the progress dialog has not been shown yet, so there
                // is nothing to dismiss.
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        dialog.setMessage("Please wait...");
        dialog.show();
        // The Facebook token is turned into a Firebase credential, which links the Facebook
        // account to a Firebase user.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.e(TAG, "signInWithCredential:success");
                            final FirebaseUser user = mAuth.getCurrentUser();
                            if (user != null) {
                                // The photo URL is trimmed, or passed as null when the user has
                                // none.
                                updateUI(user, user.getPhotoUrl() != null ? user.getPhotoUrl().toString().trim() : null);
                            }


                        } else {
                            // If sign in fails, display a message to the user.
                            dialog.dismiss();
                            Log.e(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(SignUpActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void updateUI(FirebaseUser currentUser, String strImg) {
        final Map<String, Object> user = new HashMap<>();
        // String.valueOf makes a null phone and the string "null" both skip the field, so
        // updateChildren leaves any stored value alone; email and photo follow the same rule.
        if (!String.valueOf(currentUser.getPhoneNumber()).equals("null")) {
            user.put("mMobile", currentUser.getPhoneNumber());
        }
        user.put("mUserId", currentUser.getUid());
        user.put("mLatitude", lat);
        user.put("mLongitude", lng);
        user.put("mName", currentUser.getDisplayName());
        if (!String.valueOf(currentUser.getEmail()).equals("null")) {
            user.put("mEmail", currentUser.getEmail());
        }
        if (!String.valueOf(strImg).equals("null")) {
            user.put("mPicUrl", strImg);
        }
        // updateChildren merges, keeping fields not in the map; the write is not awaited before
        // leaving the screen.
        databaseReference.child(currentUser.getUid()).updateChildren(user);
        Prefs.putInt("log_status", 1);
        // This user_id is the key MyEventDetailsActivity reads to load the current user's record.
        Prefs.putString("user_id", currentUser.getUid());
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


}
