/*
 * Confirms a phone sign-in. The user types the SMS code, and it is combined with the verification
 * id from the intent into a credential for FirebaseAuth. On success the signed-in uid is looked up
 * once in the mode's user tree. A stored record marks the login in preferences and opens
 * MainActivity; without one, a partial User is left on MainApplication and
 * FirstTimePhoneRegisterActivity opens. The device location is sampled once in onCreate and used
 * only for that partial User.
 */
package com.lanrara.dac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrara.dac.R;
import com.lanrara.dac.model.User;
import com.lanrara.dac.service.GPSTracker;
import com.lanrara.dac.utils.MainApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

public class ConformCodeActivity extends AppCompatActivity {

    private EditText editConformCode;
    private Button btnConformCode;
    private ProgressBar pbConformCode;
    private ImageButton imgBackButton;
    private FirebaseAuth mAuth;
    /**
     * varifacationCode holds the verification id from the intent, not the typed code; phoneCode
     * ends up holding only the last four characters of the number.
     */
    private String phoneCode, varifacationCode;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private GPSTracker gps;
    /**
     * Stay 0.0 when GPSTracker reports that it cannot get a location.
     */
    private double lat, lng;
    private TextView txtValidateCode;
    private TextInputLayout tilConformCode;
    /**
     * mAuth is assigned last. This works because it is first used from a button click, which can
     * only happen after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conform_code);

        // get location
        getLocation();
        // intialization
        initView();
        // get exteras
        getExtras();
        // register view
        registerEvent();

        // auth instance
        mAuth = FirebaseAuth.getInstance();
    }

    private void getLocation() {

        // The location is read only here, so later movement never reaches lat and lng.
        gps = new GPSTracker(this);

        // check if GPS enabled
        if(gps.canGetLocation()){

            lat = gps.getLatitude();
            lng = gps.getLongitude();
        }
    }

    private void initView(){
        // init
        editConformCode = (EditText) findViewById(R.id.edtConfirmCode);
        btnConformCode = (Button) findViewById(R.id.btnConfirmMobCode);
        imgBackButton = (ImageButton) findViewById(R.id.imgBtnBack);
        pbConformCode = (ProgressBar) findViewById(R.id.progressBarConformCode);
        txtValidateCode = (TextView) findViewById(R.id.txtMobValidation);
        tilConformCode = (TextInputLayout) findViewById(R.id.tilConfirmCode);

        database = FirebaseDatabase.getInstance();
        // Expects the mode preference to be set: "live" selects live/user, and any other value
        // selects test/user.
        if(Prefs.getString("mode", null).equals("live"))
            databaseReference = database.getReference("live").child("user");
        else
            databaseReference = database.getReference("test").child("user");
    }

    private void getExtras() {
        // verification code
        varifacationCode  = getIntent().getExtras().getString("verification_id");
        // phone number
        phoneCode = getIntent().getExtras().getString("phone_number");
        // Keeps the last four characters for the masked hint, so the number must be at least four
        // characters long. "+15551234567" leaves "4567", which shows as "...send to  xxxxxx4567"
        // with two spaces.
        phoneCode = phoneCode.substring(phoneCode.length() - 4);

        txtValidateCode.setText("Enter the code we send to " + " xxxxxx" + phoneCode);
    }

    // change focus
    private void requestFocus(View v) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if(v.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void registerEvent() {

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first and then reopens SignUpPhoneActivity, so pressing back there does
                // not return to this screen.
                finish();
                startActivity(new Intent(ConformCodeActivity.this, SignUpPhoneActivity.class));
            }
        });

        btnConformCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // progress visible
                pbConformCode.setVisibility(View.VISIBLE);

                // The progress bar is shown before validation, so the empty case has to hide it
                // again. A non-empty code leaves it visible until onComplete.
                String strConformCode = editConformCode.getText().toString();
                // check code is empty or not
                if(TextUtils.isEmpty(strConformCode)) {
                    // progress invisible
                    pbConformCode.setVisibility(View.INVISIBLE);
                    tilConformCode.setError("Cannot be empty.");
                    requestFocus(editConformCode);
                    return;
                }

                verifyPhoneNumberWithCode(varifacationCode, strConformCode);
            }
        });
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {

        // create credential from the code the user entered
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

        // check credentail with firebase
        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Registered with this activity, so the Task API drops the listener once the activity
        // stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(ConformCodeActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // progress invisible
                        pbConformCode.setVisibility(View.INVISIBLE);

                        // Both outcomes hide the progress bar. On failure, only an invalid code
                        // shows an error on the field; other exceptions are only logged.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("Success", "signInWithCredential:success");

                            FirebaseUser user = task.getResult().getUser();
                            checkExistingUser(user);

                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w("Fail", "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                editConformCode.setError("Invalid code.");
                            }
                        }
                    }
                });
    }

    private void setUserProfile(FirebaseUser user) {
        User userInfo = new User();
        MainApplication mainApplication = MainApplication.getInstance();

        // Only the phone number, uid and sampled coordinates are filled in; the User is stored on
        // the MainApplication singleton before the next screen opens.
        userInfo.setmMobile(user.getPhoneNumber());
        userInfo.setmLatitude(lat);
        userInfo.setmLongitude(lng);
        userInfo.setmUserId(user.getUid());

        mainApplication.setUser(userInfo);
        // start new activity
        startActivity(new Intent(ConformCodeActivity.this, FirstTimePhoneRegisterActivity.class));
        // Finishing after the start keeps this screen off the back stack.
        finish();
    }

    private void checkExistingUser(final FirebaseUser user) {

        // One read of user/<uid> decides the branch: existing user or first login.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing node has a null value, which String.valueOf turns into "null"; any
                // stored record takes the existing-user branch.
                if(String.valueOf(dataSnapshot.getValue()) != "null"){

                    // existing user, mark as logged in and open main screen
                    Prefs.putInt("log_status", 1);
                    // CheckEventActivity reads user_id from preferences to build its database
                    // paths.
                    Prefs.putString("user_id", user.getUid());
                    startActivity(new Intent(ConformCodeActivity.this, MainActivity.class));
                    finish();
                }else{

                    // if user firstime login.. redirect to firstimephone
                    setUserProfile(user);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read leaves the user on this screen with the message shown on the
                // code field.
                editConformCode.setError(databaseError.getMessage());
            }
        };
        databaseReference.child(user.getUid()).addListenerForSingleValueEvent(valueEventListener);
    }
}
