/*
 * Covers the sign-up routes: a Facebook login result, a phone number with its code, first-time
 * registration for new phone users, and LinkedIn through a web view redirect. Each test primes the
 * test FirebaseAuth with registerToken or registerPhoneNumber, so a registered token, or number
 * and code, succeeds and anything else fails. Success is checked through the "user/<uid>" record,
 * the Prefs keys "log_status" and "user_id", and the next started activity. setLocation supplies
 * the coordinates stored as mLatitude and mLongitude.
 */
package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lanrara.dac.activity.ConformCodeActivity;
import com.lanrara.dac.activity.FirstTimePhoneRegisterActivity;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.activity.SignInLinkedInWebActivity;
import com.lanrara.dac.activity.SignUpActivity;
import com.lanrara.dac.activity.SignUpPhoneActivity;
import com.lanrara.dac.model.User;
import com.lanrara.dac.utils.MainApplication;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** Jobs 1 to 4: signing up with Facebook, a phone number (then registering) or LinkedIn. */
public class SignUpTest extends AppTest {

    /**
     * This one number serves every phone route. Only its last four digits, "4567", appear on the
     * code screen.
     */
    private static final String PHONE = "+15551234567";

    @Test
    public void facebookSignInStoresTheUserAndOpensMain() {
        setLocation(52.5, 13.4);
        // The user is registered with no phone number, and the stored record then has no mMobile
        // key.
        FirebaseAuth.registerToken("fb-ann", new FirebaseUser("annfb", "Ann Lee", "ann@example.com", "https://pics.example/ann.png", null));
        SignUpActivity signUp = launch(SignUpActivity.class);

        answerFacebook(signUp, Activity.RESULT_OK, "fb-ann");

        Map<?, ?> user = (Map<?, ?>) value("user/annfb");
        assertEquals("annfb", user.get("mUserId"));
        assertEquals("Ann Lee", user.get("mName"));
        assertEquals("ann@example.com", user.get("mEmail"));
        assertEquals("https://pics.example/ann.png", user.get("mPicUrl"));
        assertEquals(52.5, user.get("mLatitude"));
        assertEquals(13.4, user.get("mLongitude"));
        assertFalse(user.containsKey("mMobile"));
        // After a successful sign-in, "log_status" is 1. Elsewhere it stays at the default 0.
        assertEquals(1, Prefs.getInt("log_status", 0));
        assertEquals("annfb", Prefs.getString("user_id", null));
        assertTrue(signUp.isFinishing());
        follow(signUp, MainActivity.class);
    }

    @Test
    public void facebookRefusedOrCancelledStoresNothing() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        // A cancelled result with no data shows no toast.
        answerFacebook(signUp, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // "fb-unknown" is not registered, so sign-in fails with a toast: no user is stored,
        // log_status stays 0 and the screen stays open.
        answerFacebook(signUp, Activity.RESULT_OK, "fb-unknown");
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(value("user"));
        assertEquals(0, Prefs.getInt("log_status", 0));
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void phoneSignUpOfANewUserOpensRegistration() {
        setLocation(52.5, 13.4);
        ConformCodeActivity confirm = openCodeScreen("ph1");
        // The code screen hides all but the last four digits of the number.
        assertEquals("Enter the code we send to  xxxxxx4567", text(confirm.getWindow().getDecorView(), R.id.txtMobValidation));

        enterCode(confirm, "123456");

        // A uid with no record is treated as new: phone, uid and location are held on the
        // application's user object, and registration opens next.
        User user = MainApplication.getInstance().getUser_2();
        assertEquals(PHONE, user.getmMobile());
        assertEquals("ph1", user.getmUserId());
        assertEquals(52.5, user.getmLatitude(), 0);
        assertEquals(13.4, user.getmLongitude(), 0);
        follow(confirm, FirstTimePhoneRegisterActivity.class);
    }

    @Test
    public void phoneSignInOfAKnownUserOpensMain() {
        // Storing just mName is enough for "ph2" to count as a known user, which opens main
        // instead of registration.
        put("user/ph2/mName", "Bob");
        ConformCodeActivity confirm = openCodeScreen("ph2");
        enterCode(confirm, "123456");
        assertEquals(1, Prefs.getInt("log_status", 0));
        assertEquals("ph2", Prefs.getString("user_id", null));
        follow(confirm, MainActivity.class);
    }

    @Test
    public void phoneScreensRefuseMissingNumberAndWrongCodes() {
        SignUpPhoneActivity phone = launch(SignUpPhoneActivity.class);
        // An empty number shows "Cannot be empty.". A number not registered with the test auth
        // starts no next screen.
        click(phone.getWindow().getDecorView(), R.id.btnSendCode);
        assertEquals("Cannot be empty.", ((TextInputLayout) phone.findViewById(R.id.tilPhoneNumber)).getError());
        ((EditText) phone.findViewById(R.id.edtPhoneNumber)).setText("+15550000000");
        click(phone.getWindow().getDecorView(), R.id.btnSendCode);
        assertNull(shadowOf(phone).getNextStartedActivity());

        ConformCodeActivity confirm = openCodeScreen("ph3");
        // An empty code sets the error on the input layout. A wrong code sets "Invalid code." on
        // the EditText itself. Neither case moves on.
        enterCode(confirm, "");
        assertEquals("Cannot be empty.", ((TextInputLayout) confirm.findViewById(R.id.tilConfirmCode)).getError());
        enterCode(confirm, "000000");
        assertEquals("Invalid code.", ((EditText) confirm.findViewById(R.id.edtConfirmCode)).getError());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // Back finishes the code screen and returns to the phone screen.
        click(confirm.getWindow().getDecorView(), R.id.imgBtnBack);
        assertTrue(confirm.isFinishing());
        follow(confirm, SignUpPhoneActivity.class);
    }

    @Test
    public void firstTimeRegistrationUploadsThePictureAndSavesTheUser() throws Exception {
        setLocation(52.5, 13.4);
        ConformCodeActivity confirm = openCodeScreen("ph4");
        enterCode(confirm, "123456");
        FirstTimePhoneRegisterActivity register = follow(confirm, FirstTimePhoneRegisterActivity.class);
        View screen = register.getWindow().getDecorView();

        // An empty name shows an error on its layout. The email step reports its problems in a
        // snackbar instead.
        click(screen, R.id.btnUserNameContinue);
        assertEquals("Full name can not be empty.", ((TextInputLayout) register.findViewById(R.id.tilUserName)).getError());
        ((EditText) register.findViewById(R.id.edtUserName)).setText("Ann Lee");
        click(screen, R.id.btnUserNameContinue);

        click(screen, R.id.btnUserEmailContinue);
        assertEquals("Enter email ID", snackbar(register));
        ((EditText) register.findViewById(R.id.edtUserEmail)).setText("ann@x");
        click(screen, R.id.btnUserEmailContinue);
        assertEquals("Invalid email address", snackbar(register));
        ((EditText) register.findViewById(R.id.edtUserEmail)).setText("Ann.Lee@mail.My-Example2.com");
        click(screen, R.id.btnUserEmailContinue);

        click(screen, R.id.ivProfilePic);
        // The picture comes back as an ACTION_GET_CONTENT result holding a file URI of a real
        // drawable PNG from the project.
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File("src/main/res/drawable/ic_person_red.png");
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Drains the activities started so far, so the checks below see only what the continue
        // click starts.
        while (shadowOf(register).getNextStartedActivity() != null) {
            // only what the last step starts counts below
        }
        click(screen, R.id.btnProfilePicContinue);

        Map<?, ?> user = (Map<?, ?>) value("user/ph4");
        assertEquals("ph4", user.get("mUserId"));
        assertEquals("Ann Lee", user.get("mName"));
        assertEquals("Ann.Lee@mail.My-Example2.com", user.get("mEmail"));
        assertEquals(PHONE, user.get("mMobile"));
        assertEquals(52.5, user.get("mLatitude"));
        assertEquals(13.4, user.get("mLongitude"));
        // mPicUrl is a URI whose path holds exactly the picked file's bytes.
        byte[] uploaded = Files.readAllBytes(Paths.get(Uri.parse((String) user.get("mPicUrl")).getPath()));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), uploaded));
        assertEquals("ph4", Prefs.getString("user_id", null));
        assertTrue(register.isFinishing());

        // One MainActivity, in a new task; ConformCodeActivity's read of the user does not open another.
        Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registrationWithoutAPictureStoresTheTextNull() {
        ConformCodeActivity confirm = openCodeScreen("ph5");
        enterCode(confirm, "123456");
        FirstTimePhoneRegisterActivity register = follow(confirm, FirstTimePhoneRegisterActivity.class);
        View screen = register.getWindow().getDecorView();
        ((EditText) register.findViewById(R.id.edtUserName)).setText("Ann Lee");
        click(screen, R.id.btnUserNameContinue);
        ((EditText) register.findViewById(R.id.edtUserEmail)).setText("ann@example.com");
        click(screen, R.id.btnUserEmailContinue);
        click(screen, R.id.btnProfilePicContinue);

        // Skipping the picture stores the text "null", and registration still opens main.
        assertEquals("null", ((Map<?, ?>) value("user/ph5")).get("mPicUrl"));
        follow(register, MainActivity.class);
    }

    @Test
    public void linkedInSignInSavesTheUserFromItsRedirect() {
        setLocation(52.5, 13.4);
        FirebaseAuth.registerToken("li-ann", new FirebaseUser("annli", "Ann Lee", "ann@example.com", null, null));
        SignUpActivity signUp = launch(SignUpActivity.class);
        click(signUp.getWindow().getDecorView(), R.id.ivBtnSignInLinkedIn);
        SignInLinkedInWebActivity linkedIn = follow(signUp, SignInLinkedInWebActivity.class);
        // The sign-in page lives in a web view inside the "linkedin_firebase" fragment and loads
        // linkedin_auth_url first.
        WebView page = (WebView) linkedIn.getSupportFragmentManager().findFragmentByTag("linkedin_firebase").getView();
        assertEquals(linkedIn.getString(R.string.linkedin_auth_url), shadowOf(page).getLastLoadedUrl());

        // The app handles the error redirect itself: the call returns true, the decoded
        // error_description is toasted with "+" turned into spaces, and no user is stored.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "com.lanrara.dac://linkedin?error=user_cancelled_login&error_description=The+user+cancelled"));
        idle();
        assertEquals("The user cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(value("user"));

        // The code "li-ann" matches the registered token. The user is saved with mPicUrl "null"
        // because no picture is registered.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "com.lanrara.dac://linkedin?code=li-ann&state=1");
        idle();
        Map<?, ?> user = (Map<?, ?>) value("user/annli");
        assertEquals("annli", user.get("mUserId"));
        assertEquals("Ann Lee", user.get("mName"));
        assertEquals("ann@example.com", user.get("mEmail"));
        assertEquals("null", user.get("mPicUrl"));
        assertEquals(52.5, user.get("mLatitude"));
        assertEquals("annli", Prefs.getString("user_id", null));
        follow(linkedIn, MainActivity.class);
    }

    @Test
    public void linkedInSignInAgainKeepsWhatTheUserSetSince() {
        // Fields written before this sign-in, mDescription and mMobile, must survive it, while the
        // name comes from the signed-in user.
        FirebaseAuth.registerToken("li-ann", new FirebaseUser("annli", "Ann Lee", "ann@example.com", null, null));
        put("user/annli/mDescription", "I like chess");
        put("user/annli/mMobile", PHONE);
        SignInLinkedInWebActivity linkedIn = launch(SignInLinkedInWebActivity.class);
        WebView page = (WebView) linkedIn.getSupportFragmentManager().findFragmentByTag("linkedin_firebase").getView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "com.lanrara.dac://linkedin?code=li-ann");
        idle();
        Map<?, ?> user = (Map<?, ?>) value("user/annli");
        assertEquals("Ann Lee", user.get("mName"));
        assertEquals("I like chess", user.get("mDescription"));
        assertEquals(PHONE, user.get("mMobile"));
    }

    private void answerFacebook(SignUpActivity signUp, int resultCode, String token) {
        click(signUp.getWindow().getDecorView(), R.id.login_button);
        Intent login = shadowOf(signUp).getNextStartedActivityForResult().intent;
        // A null token sends the result with no data Intent, as a cancelled login does. idle then
        // runs the queued work.
        shadowOf(signUp).receiveResult(login, resultCode, token == null ? null : new Intent().putExtra("access_token", token));
        idle();
    }

    /** From the sign-up screen's phone row to the code screen, for a registered test number. */
    private ConformCodeActivity openCodeScreen(String uid) {
        // The number and code "123456" are registered for the given uid. In this setup the
        // verification id passed on equals the phone number.
        FirebaseAuth.registerPhoneNumber(PHONE, "123456", new FirebaseUser(uid, null, null, null, PHONE));
        SignUpActivity signUp = launch(SignUpActivity.class);
        click(signUp.getWindow().getDecorView(), R.id.rlBtnSignInPhone);
        // Choosing the phone row finishes the sign-up screen before the phone screen opens.
        assertTrue(signUp.isFinishing());
        SignUpPhoneActivity phone = follow(signUp, SignUpPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.edtPhoneNumber)).setText(PHONE);
        click(phone.getWindow().getDecorView(), R.id.btnSendCode);
        Intent next = shadowOf(phone).peekNextStartedActivity();
        assertEquals(PHONE, next.getStringExtra("phone_number"));
        assertEquals(PHONE, next.getStringExtra("verification_id"));
        return follow(phone, ConformCodeActivity.class);
    }

    private void enterCode(ConformCodeActivity confirm, String code) {
        ((EditText) confirm.findViewById(R.id.edtConfirmCode)).setText(code);
        click(confirm.getWindow().getDecorView(), R.id.btnConfirmMobCode);
        // idle runs the queued work, so the checks after enterCode see its result.
        idle();
    }

    private static String snackbar(Activity activity) {
        // idle first, so the snackbar is in the view tree before its text view is looked up by the
        // design library's id.
        idle();
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * Depth-first search in which a later match replaces an earlier one, so the last matching view
     * in child order wins. A matching view that is not a TextView makes the cast throw.
     */
    private static TextView find(View view, int id) {
        TextView found = null;
        if (view.getId() == id) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
