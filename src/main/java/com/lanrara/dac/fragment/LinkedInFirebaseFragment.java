package com.lanrara.dac.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lanrara.dac.R;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.model.User;
import com.lanrara.dac.utils.MainApplication;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows LinkedIn's sign-in page. When LinkedIn sends the person back to the app's redirect
 * address, the code it carries signs in to Firebase, and what the sign-in knows, with the
 * coordinates of the User that SignInLinkedInWebActivity put in MainApplication, is written under
 * user/<uid>.
 */
public class LinkedInFirebaseFragment extends Fragment {

    private FirebaseAuth mAuth;
    private DatabaseReference databaseReference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAuth = FirebaseAuth.getInstance();
        if (Prefs.getString("mode", null).equals("live")) {
            databaseReference = FirebaseDatabase.getInstance().getReference("live").child("user");
        } else {
            databaseReference = FirebaseDatabase.getInstance().getReference("test").child("user");
        }

        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(getString(R.string.linkedin_redirect_url))) {
                    return false;
                }
                // LinkedIn adds "code" on success, or "error" and "error_description".
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameter("error") != null) {
                    Toast.makeText(getActivity(), uri.getQueryParameter("error_description"), Toast.LENGTH_LONG).show();
                } else {
                    signIn(uri.getQueryParameter("code"));
                }
                return true;
            }
        });
        webView.loadUrl(getString(R.string.linkedin_auth_url));
        return webView;
    }

    private void signIn(String code) {
        mAuth.signInWithCustomToken(code).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    saveUser(mAuth.getCurrentUser());
                } else {
                    Toast.makeText(getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveUser(FirebaseUser firebaseUser) {
        User user = MainApplication.getInstance().getUser_2();
        // Only what the sign-in knows is written, so a returning user keeps the rest of the record.
        Map<String, Object> fields = new HashMap<>();
        fields.put("mUserId", firebaseUser.getUid());
        fields.put("mName", firebaseUser.getDisplayName());
        if (firebaseUser.getEmail() != null) {
            fields.put("mEmail", firebaseUser.getEmail());
        }
        // A missing picture is stored as the text "null", as the other sign-up screens do.
        fields.put("mPicUrl", String.valueOf(firebaseUser.getPhotoUrl()));
        fields.put("mLatitude", user.getmLatitude());
        fields.put("mLongitude", user.getmLongitude());
        databaseReference.child(firebaseUser.getUid()).updateChildren(fields);

        Prefs.putInt("log_status", 1);
        Prefs.putString("user_id", firebaseUser.getUid());
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }
}
