/*
 * Collects the user's full name for sign-up. The continue button hides the keyboard and checks the
 * trimmed text. Empty text sets an error on the TextInputLayout and refocuses the field with the
 * soft keyboard kept visible. Otherwise proceed stores the name on the application's User and
 * swaps in EnterEmailFragment.
 */
package com.lanrara.dac.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanrara.dac.R;
import com.lanrara.dac.model.User;
import com.lanrara.dac.utils.KeyBoard;
import com.lanrara.dac.utils.MainApplication;

public class EnterYourNameFragment extends Fragment {


    private EditText edtuserFullname;
    private Button btnUserNameContinue;
    private TextInputLayout tilFullName;

    public EnterYourNameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enter_your_name, container, false);
        initViews(rootView);
        registerEvents();
        return rootView;
    }

    private void initViews(View rootView) {
        edtuserFullname = rootView.findViewById(R.id.edtUserName);
        btnUserNameContinue = rootView.findViewById(R.id.btnUserNameContinue);
        tilFullName = rootView.findViewById(R.id.tilUserName);
    }

    private void registerEvents() {
        btnUserNameContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KeyBoard.hideKeyboard(getActivity());

                // Whitespace-only input such as "   " trims to "" and counts as empty.
                if (edtuserFullname.getText().toString().trim().equals("")) {
                    tilFullName.setError("Full name can not be empty.");
                    requestFocus(edtuserFullname);
                } else {
                    proceed();
                }
            }
        });
    }

    /**
     * The keyboard mode is changed only when the view actually takes focus and the fragment still
     * has an activity.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {

            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void proceed() {

        MainApplication mainApplication = MainApplication.getInstance();
        User user = mainApplication.getUser_2();
        // The name is stored trimmed, so "  Ann " becomes "Ann".
        user.setmName(edtuserFullname.getText().toString().trim());
        mainApplication.setUser(user);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        EnterEmailFragment enterEmailFragment = new EnterEmailFragment();
        // Adding under "signEmail" lets Back, or the email screen's own back button, pop straight
        // back to this name screen.
        fragmentTransaction
                .replace(R.id.userSignUpPhoneFragment, enterEmailFragment, "signEmail")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("signEmail")
                .commit();
    }
}
