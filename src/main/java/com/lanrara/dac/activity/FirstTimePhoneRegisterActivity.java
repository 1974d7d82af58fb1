/*
 * Opens a screen whose container starts with EnterYourNameFragment; ConformCodeActivity sends
 * first-time phone logins here.
 */
package com.lanrara.dac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrara.dac.R;
import com.lanrara.dac.fragment.EnterYourNameFragment;

public class FirstTimePhoneRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_phone_register);

        setInitialFragment();
    }

    private void setInitialFragment() {
        // replace swaps out any fragment already in userSignUpPhoneFragment, and the tag
        // signNameFrag lets findFragmentByTag find this one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.userSignUpPhoneFragment, new EnterYourNameFragment(), "signNameFrag")
                .commit();
    }
}
