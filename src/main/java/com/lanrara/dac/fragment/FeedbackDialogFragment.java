/*
 * Dialog that takes free-text feedback and writes it to Firebase Realtime Database. onCreate sets
 * the untitled style, and initViews widens the dialog window and asks for the keyboard. Submitting
 * empty text shows an error. Otherwise a ProgressDialog appears and a background thread calls
 * submitFeedback. That method picks the live or test root from the "mode" preference, stores the
 * text under the user's id, and dismisses both the progress dialog and this dialog.
 */
package com.lanrara.dac.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanrara.dac.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pixplicity.easyprefs.library.Prefs;

public class FeedbackDialogFragment extends DialogFragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageButton btnClose;
    private EditText edtFeedback;
    private TextInputLayout tilFeedback;
    private Button btnSubmitFeedback;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private static final int STATUS_OK = 200;
    private static final int STATUS_EXP = 400;
    private ProgressDialog pd;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == STATUS_OK) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

            } else {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is in onCreate rather
        // than onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_feedback_dialog, container, false);
        initViews(rootView);
        registerEvents();
        return rootView;
    }

    private void registerEvents() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSubmitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed text is only used for this emptiness check; the text is stored
                // untrimmed.
                if (edtFeedback.getText().toString().trim().equals("")) {
                    tilFeedback.setError("Please enter your feedback.");
                } else {
                    // pd is assigned before the thread starts so that submitFeedback finds it set
                    // when it dismisses it.
                    pd = ProgressDialog.show(getActivity(), "", "Submitting...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submitFeedback(edtFeedback.getText().toString());
                        }
                    }).start();
                }


            }
        });
    }

    private void initViews(View rootView) {
        btnClose = rootView.findViewById(R.id.btnClose);
        edtFeedback = rootView.findViewById(R.id.edtFeedback);
        btnSubmitFeedback = rootView.findViewById(R.id.btnSubmitFeedback);
        tilFeedback = rootView.findViewById(R.id.tilFeedback);
        // getDialog() is available here because a DialogFragment builds its dialog before
        // onCreateView; the dialog is made full width and the keyboard is asked to stay visible.
        WindowManager.LayoutParams params =
                getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager
                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }


    void submitFeedback(String feedBack) {
        database = FirebaseDatabase.getInstance();
        // The "mode" preference must already be set because its default null is dereferenced;
        // "live" selects live/feed_back, and any other value selects test/feed_back.
        if (Prefs.getString("mode", null).equals("live")) {
            databaseReference = database.getReference("live").child("feed_back");
        } else {
            databaseReference = database.getReference("test").child("feed_back");
        }
        // One value per user: for user_id "u42" the text goes to <mode>/feed_back/u42, and each
        // new submission replaces the previous one.
        databaseReference.child(Prefs.getString("user_id", null)).setValue(feedBack);
        pd.dismiss();
        dismiss();
    }
}
