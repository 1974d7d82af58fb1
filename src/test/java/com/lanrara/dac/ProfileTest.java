/*
 * Checks UpdateProfileActivity, opened from the main screen's toolbar: it shows the stored user
 * fields, opens the profile and About me editors as fragments, and offers a feedback dialog.
 * openProfile writes a full user map under "user/ann1", using the record's m-prefixed keys, before
 * signing in, so every field has a known value. Edits are then checked both in the database and on
 * the profile screen started after saving.
 */
package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.activity.UpdateProfileActivity;
import com.lanrara.dac.fragment.EditAboutMeFragment;
import com.lanrara.dac.fragment.UpdateProfileFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Jobs 12 and 13: the profile, About me and feedback. */
public class ProfileTest extends AppTest {

    /**
     * The record lives at "user/ann1", and feedback is expected at "feed_back/ann1".
     */
    private static final String ME = "ann1";

    /** Discover's toolbar, tapped by a signed-in person with a record. */
    private UpdateProfileActivity openProfile() {
        Map<String, Object> user = new HashMap<>();
        user.put("mUserId", ME);
        user.put("mName", "Ann Lee");
        user.put("mEmail", "ann@example.com");
        user.put("mMobile", "+15551234567");
        user.put("mUserAge", "30");
        user.put("mDescription", "Hello");
        // The record is written before the screens open, so their first read finds it.
        put("user/" + ME, user);
        signIn(ME);
        MainActivity main = launch(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.toolbar);
        return follow(main, UpdateProfileActivity.class);
    }

    @Test
    public void editingTheProfileStoresChangesAndShowsThemAnew() {
        UpdateProfileActivity profile = openProfile();
        View screen = profile.getWindow().getDecorView();
        assertEquals("Ann Lee", text(screen, R.id.tvProfileName));
        assertEquals("ann@example.com", text(screen, R.id.tvProfileEmail));
        assertEquals("+15551234567", text(screen, R.id.tvProfileMobile));
        assertEquals("30", text(screen, R.id.tvProfileAge));
        assertEquals("Hello", text(screen, R.id.tvProfileAboutMe));

        click(screen, R.id.btnEditProfile);
        // The editor fields fill only after a read, so the test waits for the name to have text
        // before checking the others.
        await(() -> ((EditText) profile.findViewById(R.id.edtName)).length() > 0);
        assertEquals("+15551234567", text(screen, R.id.edtMobileNumber));
        assertEquals("30", text(screen, R.id.editAge));
        click(screen, R.id.imgBtnBack);
        // Back removes the profile editor fragment from the activity.
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof UpdateProfileFragment));

        click(screen, R.id.btnEditProfile);
        await(() -> ((EditText) profile.findViewById(R.id.edtName)).length() > 0);
        ((EditText) profile.findViewById(R.id.edtName)).setText("Ann B");
        ((EditText) profile.findViewById(R.id.editAge)).setText("31");
        ((EditText) profile.findViewById(R.id.edtMobileNumber)).setText("");
        click(screen, R.id.btnEditUpdateInfo);

        Map<?, ?> user = (Map<?, ?>) value("user/" + ME);
        assertEquals("Ann B", user.get("mName"));
        assertEquals("31", user.get("mUserAge"));
        assertEquals("+15551234567", user.get("mMobile"));
        // The email is not in the editor and stays as stored.
        assertEquals("ann@example.com", user.get("mEmail"));
        assertTrue(profile.isFinishing());
        Intent again = shadowOf(profile).peekNextStartedActivity();
        // Saving finishes this screen and starts it again with FLAG_ACTIVITY_CLEAR_TOP. The new
        // screen shows the edited name and age.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        View shown = follow(profile, UpdateProfileActivity.class).getWindow().getDecorView();
        assertEquals("Ann B", text(shown, R.id.tvProfileName));
        assertEquals("31", text(shown, R.id.tvProfileAge));
    }

    @Test
    public void editingAboutMeStoresTheDescription() {
        UpdateProfileActivity profile = openProfile();
        click(profile.getWindow().getDecorView(), R.id.btnEditAboutMe);
        EditText about = profile.findViewById(R.id.edtAboutMe);
        // The About me field is filled by a read, so the test waits for text first.
        await(() -> about.length() > 0);
        assertEquals("Hello", about.getText().toString());
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EditAboutMeFragment));
        about.setText("I like chess");
        click(profile.getWindow().getDecorView(), R.id.btnUpdateAboutMe);

        // Only mDescription changes; the other fields, such as mName, are left as stored.
        assertEquals("I like chess", value("user/" + ME + "/mDescription"));
        assertEquals("Ann Lee", value("user/" + ME + "/mName"));
        View shown = follow(profile, UpdateProfileActivity.class).getWindow().getDecorView();
        assertEquals("I like chess", text(shown, R.id.tvProfileAboutMe));
    }

    @Test
    public void editorsOpenEmptyForAUserWithoutARecord() {
        // No user record is put, so both editors must open with empty fields.
        signIn(ME);
        MainActivity main = launch(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.toolbar);
        UpdateProfileActivity profile = follow(main, UpdateProfileActivity.class);
        View screen = profile.getWindow().getDecorView();
        click(screen, R.id.btnEditProfile);
        assertEquals("", text(screen, R.id.edtName));
        // Back closes the profile editor before About me is opened.
        click(screen, R.id.imgBtnBack);
        click(screen, R.id.btnEditAboutMe);
        assertEquals("", text(screen, R.id.edtAboutMe));
    }

    @Test
    public void feedbackIsStoredUnlessBlankOrClosed() {
        UpdateProfileActivity profile = openProfile();
        click(profile.getWindow().getDecorView(), R.id.btnFeedback);
        DialogFragment feedback = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("feedback");
        View dialog = feedback.getDialog().getWindow().getDecorView();
        // A blank submit shows the "Please enter your feedback." error on the input layout.
        // Closing then removes the "feedback" fragment without writing "feed_back".
        click(dialog, R.id.btnSubmitFeedback);
        assertEquals("Please enter your feedback.", ((TextInputLayout) dialog.findViewById(R.id.tilFeedback)).getError());
        click(dialog, R.id.btnClose);
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("feedback"));
        assertNull(value("feed_back"));

        click(profile.getWindow().getDecorView(), R.id.btnFeedback);
        feedback = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("feedback");
        dialog = feedback.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edtFeedback)).setText("Great app");
        click(dialog, R.id.btnSubmitFeedback);
        // Waits for both the stored text and the removal of the dialog fragment, since saving and
        // dismissing happen together.
        await(() -> "Great app".equals(value("feed_back/" + ME))
                && profile.getSupportFragmentManager().findFragmentByTag("feedback") == null);
        assertFalse(feedback.getDialog() != null && feedback.getDialog().isShowing());
    }

    @Test
    public void feedbackOpensWideEnoughForItsFieldAndSubmit() {
        UpdateProfileActivity profile = openProfile();
        click(profile.getWindow().getDecorView(), R.id.btnFeedback);
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("feedback")).getDialog().getWindow().getDecorView();
        int screen = profile.getResources().getDisplayMetrics().widthPixels;
        // Integer form of "width is at least 90% of the screen": for a 480 px screen the dialog
        // needs 432 px or more. Multiplying avoids integer division.
        assertTrue(dialog.getWidth() * 10 >= screen * 9);
    }
}
