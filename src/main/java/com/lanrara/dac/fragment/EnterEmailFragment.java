/*
 * Collects the user's email address as one step of sign-up. onCreateView inflates the layout,
 * binds the views and wires their listeners. The continue button hides the keyboard and passes the
 * trimmed text to checkEmailAvailability, which either shows a Snackbar or calls proceed. proceed
 * writes the email onto the application's User and replaces the userSignUpPhoneFragment container
 * with AddYourProfilePicFragment, pushing it on the back stack.
 */
package com.lanrara.dac.fragment;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanrara.dac.R;
import com.lanrara.dac.model.User;
import com.lanrara.dac.utils.KeyBoard;
import com.lanrara.dac.utils.MainApplication;

/**
 * This fragment is used to enter email id of user
 */
public class EnterEmailFragment extends Fragment {
    private View rootView;
    private Button btnUserEmailContinue;
    private EditText edtUserEmail;
    private ImageButton imgBtnBack;
    /**
     * Used by the back button to pop the back stack, which returns to the screen that pushed this
     * one, such as the name step's "signEmail" entry.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    final String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    public EnterEmailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_enter_email, container, false);
        initViews(rootView);
        registerEvent();
        return rootView;
    }

    private void initViews(View rootView) {
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        edtUserEmail = rootView.findViewById(R.id.edtUserEmail);
        btnUserEmailContinue = rootView.findViewById(R.id.btnUserEmailContinue);
        imgBtnBack = rootView.findViewById(R.id.imgBtnBack);
    }

    private void registerEvent() {
        edtUserEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setBackgroundTintList exists only from API 21. There, any edit recolours the
                // underline to the accent colour; older versions clear the error instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    edtUserEmail.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                } else {
                    edtUserEmail.setError(null);
                }
            }
        });


        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fm.popBackStack();
            }
        });

        btnUserEmailContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null)
                    KeyBoard.hideKeyboard(getActivity());

                checkEmailAvailability(edtUserEmail.getText().toString().trim());

            }
        });
    }

    /**
     * Precondition: the fragment must be attached, since getFragmentManager supplies the
     * transaction.
     */
    private void proceed(String email) {

        MainApplication mainApplication = MainApplication.getInstance();
        User user = mainApplication.getUser_2();
        // The User from getUser_2 gets its email set and is handed back through setUser, the same
        // steps the name screen uses for the name.
        user.setmEmail(email);
        mainApplication.setUser(user);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        AddYourProfilePicFragment addYourProfilePicFragment = new AddYourProfilePicFragment();
        // The tag and back-stack name are both "signPhotoFrag", and adding to the back stack lets
        // Back return to this email screen.
        fragmentTransaction.replace(R.id.userSignUpPhoneFragment, addYourProfilePicFragment, "signPhotoFrag")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("signPhotoFrag")
                .commit();
    }

    /**
     * Empty or whitespace-only input shows "Enter email ID"; other input that fails emailPattern,
     * such as "abc", shows "Invalid email address"; only a full match proceeds. Needs rootView
     * from onCreateView to anchor the Snackbar.
     */
    public void checkEmailAvailability(String emailId) {

        if (!emailId.trim().equals("") && (emailId.matches(emailPattern)) && (emailId.length() > 0)) {
            proceed(emailId);
        } else {
            if (emailId.trim().equals("")) {
                Snackbar.make(rootView.findViewById(R.id.layoutEmail), "Enter email ID", Snackbar.LENGTH_LONG).show();
            } else {
                if (!(emailId.matches(emailPattern)) || !(emailId.length() > 0)) {
                    Snackbar.make(rootView.findViewById(R.id.layoutEmail), "Invalid email address", Snackbar.LENGTH_LONG).show();
                }
            }

        }
    }
}
