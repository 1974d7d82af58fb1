/*
 * Checks that the trimmed number is not empty, then asks Firebase phone auth to send a code with a
 * 60-second timeout. On onCodeSent it passes the verification id and the number to
 * ConformCodeActivity and closes itself. The progress bar shows from the request until either
 * callback runs. A failure puts Firebase's message under the field and leaves the screen open for
 * another try.
 */
package com.lanrara.dac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanrara.dac.R;

import java.util.concurrent.TimeUnit;

/**
 * Takes the phone number and has Firebase send it a code, then opens ConformCodeActivity to enter
 * that code.
 */
public class SignUpPhoneActivity extends AppCompatActivity {

    /**
     * Kept as fields because the click listener and the Firebase callbacks read and update them
     * after onCreate has returned.
     */
    private EditText edtPhoneNumber;
    private TextInputLayout tilPhoneNumber;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_phone);

        edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
        tilPhoneNumber = (TextInputLayout) findViewById(R.id.tilPhoneNumber);
        progressBar = (ProgressBar) findViewById(R.id.progressBarPhone);
        Button btnSendCode = (Button) findViewById(R.id.btnSendCode);
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty in sendCode.
                sendCode(edtPhoneNumber.getText().toString().trim());
            }
        });
    }

    private void sendCode(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            tilPhoneNumber.setError("Cannot be empty.");
            return;
        }
        // Clears an error left by an earlier empty or failed attempt before the new request
        // starts.
        tilPhoneNumber.setError(null);
        progressBar.setVisibility(View.VISIBLE);
        // Passing this activity ties the callbacks to its lifecycle, and 60 SECONDS is how long
        // Firebase waits to detect the code automatically.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        tilPhoneNumber.setError(e.getMessage());
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // ConformCodeActivity shows the last four digits of the number.
                        Intent intent = new Intent(SignUpPhoneActivity.this, ConformCodeActivity.class);
                        // The id from Firebase names this verification; the number goes along as
                        // typed and trimmed.
                        intent.putExtra("verification_id", verificationId);
                        intent.putExtra("phone_number", phoneNumber);
                        startActivity(intent);
                        // Closing here means back from the code screen does not return to the
                        // number entry.
                        finish();
                    }
                });
    }
}
