/*
 * Walks PostEventActivity through its steps: type and company, date and time, title and
 * description, then a place picked through an activity started for a result, ending at a
 * confirmation screen. Each step moves on with its Next button and replaces the fragment in
 * R.id.postEventActivity, and the back image steps back through them. Submitting stores the event
 * under "events/", "event_history/" and "geofire/", and MyEventsFragment should then list it.
 * putEvent writes event_history entries directly, so the list tests do not depend on the posting
 * flow.
 */
package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.location.places.GeoDataClient;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.activity.MyEventDetailsActivity;
import com.lanrara.dac.activity.PostEventActivity;
import com.lanrara.dac.fragment.MyEventsFragment;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Jobs 5 and 6: posting an event, and the My events section. */
public class PostEventTest extends AppTest {

    /**
     * Stored event ids must be this id followed by "_" and digits. putEvent takes event_user_id
     * from the part before the first "_".
     */
    static final String HOST = "host1";

    @Test
    public void postingAnEventStoresItAndListsItInMyEvents() {
        // Any non-empty bitmap will do, because the photo check only requires the shown image not
        // to be the shop_bg1 placeholder.
        GeoDataClient.registerPhotos("cafe-uno", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        MainActivity main = signedInMain();
        PostEventActivity post = openPostEvent(main);
        View screen = post.getWindow().getDecorView();

        // Drink, group and "Us" are stored as "Drink", "Group" and "Us" with the ic_local_bar and
        // ic_group icons. Without these clicks, the second test gets "Coffee", ic_male and "Me".
        click(screen, R.id.ivDrinkEvent);
        click(screen, R.id.ivGroup);
        click(screen, R.id.radioUs);
        click(screen, R.id.btnEventDetailsNext);
        // The time step opens filled with the current date and time in the "dd MMM yyyy" and
        // "hh:mm a" formats, for example "24 Dec 2026" and "06:30 PM".
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(screen, R.id.txtDate));
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date()), text(screen, R.id.txtTime));
        click(screen, R.id.ivSetDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December, which gives the "24 Dec 2026"
        // checked below.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 18:30 on the picker shows as "06:30 PM" in the 12-hour format.
        assertEquals("06:30 PM", pickTime(screen, 18, 30));
        assertEquals("24 Dec 2026", text(screen, R.id.txtDate));
        click(screen, R.id.btnContinueTime);

        ((EditText) post.findViewById(R.id.edtEventTitles)).setText("Board games");
        ((EditText) post.findViewById(R.id.edtEventDescription)).setText("Bring one");
        click(screen, R.id.btnEventTitlesNext);
        pickPlace(post, "Cafe Uno", 52.52, 13.40);
        // The confirmation fields are read only once the latest dialog has stopped showing after
        // the place is picked.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Board games", text(screen, R.id.tvConTitle));
        assertEquals("24 Dec 2026", text(screen, R.id.tvConEventDate));
        assertEquals("06:30 PM", text(screen, R.id.tvConEventTime));
        assertEquals("Bring one", text(screen, R.id.tvConDesc));
        assertEquals("Cafe Uno", text(screen, R.id.tvConPlaceName));
        // The confirmation shows the address and phone joined, without the place name.
        assertEquals("1 Main St, +1 555 0100", text(screen, R.id.tvConPlaceAddress));
        assertEquals("Who pay the bills : Us", text(screen, R.id.tvConBill));
        assertEquals(R.drawable.ic_local_bar, drawable(post, R.id.ivConEventType));
        assertEquals(R.drawable.ic_group, drawable(post, R.id.ivConHangOutWith));
        ImageView photo = post.findViewById(R.id.ivConEventPlaceImg);
        // The place photo arrives asynchronously, so the test waits for a drawable before checking
        // that it is not the placeholder.
        await(() -> photo.getDrawable() != null);
        assertTrue(drawable(post, R.id.ivConEventPlaceImg) != R.drawable.shop_bg1);
        click(screen, R.id.btnSubmitEvent);
        await(post::isFinishing);

        // Exactly one event exists under the host. Its key is the event id, and the same map is
        // expected in event_history under "event_" plus that id.
        Map<?, ?> events = (Map<?, ?>) value("events/" + HOST);
        assertEquals(1, events.size());
        String id = (String) events.keySet().iterator().next();
        assertTrue(id.matches(HOST + "_\\d+"));
        Map<?, ?> event = (Map<?, ?>) events.get(id);
        assertEquals(event, value("event_history/" + HOST + "/event_" + id));
        assertEquals(id, event.get("event_id"));
        assertEquals(HOST, event.get("event_user_id"));
        assertEquals("Drink", event.get("event_type"));
        assertEquals("Group", event.get("event_hangout"));
        assertEquals("Us", event.get("event_bill"));
        assertEquals("Board games", event.get("event_title"));
        assertEquals("Cafe Uno", event.get("event_place"));
        assertEquals("open", event.get("event_status"));
        // A new event is stored as "open" with "No" for event_intrested.
        assertEquals("No", event.get("event_intrested"));
        assertEquals("Ann Lee", event.get("event_host_name"));
        // The host's name and picture are copied from the user record that signedInMain stores.
        assertEquals("https://pics.example/ann.png", event.get("event_host_pic"));
        assertEquals(52.52, event.get("event_latitude"));
        assertTrue(((String) event.get("event_photo_url")).startsWith("file:"));
        // GeoFire keeps a location as an "l" list of latitude then longitude under the event id.
        List<?> location = (List<?>) ((Map<?, ?>) value("geofire/" + id)).get("l");
        assertEquals(52.52, location.get(0));
        assertEquals(13.40, location.get(1));

        // The open main screen's My events list already shows the new event, without being
        // reopened.
        RecyclerView myEvents = main.findViewById(R.id.rcMyEvents);
        assertEquals(1, myEvents.getAdapter().getItemCount());
        assertEquals("Board games", text(myEvents.getChildAt(0), R.id.tvMyEventTitle));
        assertEquals("1 Main St, +1 555 0100", text(myEvents.getChildAt(0), R.id.tvMyEventAddress));
    }

    @Test
    public void aPlaceWithoutPhotosShowsThePlaceholderAndStoresNull() {
        MainActivity main = signedInMain();
        PostEventActivity post = openPostEvent(main);
        View screen = post.getWindow().getDecorView();
        click(screen, R.id.btnEventDetailsNext);
        click(screen, R.id.btnContinueTime);
        click(screen, R.id.btnEventTitlesNext);
        // "Cafe Dos" has no registered photos, so the confirmation falls back to shop_bg1.
        pickPlace(post, "Cafe Dos", 52.52, 13.40);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.shop_bg1, drawable(post, R.id.ivConEventPlaceImg));
        assertEquals(R.drawable.ic_local_cafe, drawable(post, R.id.ivConEventType));
        assertEquals(R.drawable.ic_male, drawable(post, R.id.ivConHangOutWith));
        assertEquals("Who pay the bills : Me", text(screen, R.id.tvConBill));

        click(screen, R.id.btnSubmitEvent);
        Map<?, ?> events = (Map<?, ?>) value("events/" + HOST);
        Map<?, ?> event = (Map<?, ?>) events.values().iterator().next();
        // A missing photo is stored as the text "null", not as an absent value.
        assertEquals("null", event.get("event_photo_url"));
        assertEquals("Coffee", event.get("event_type"));
    }

    @Test
    public void aPlacePickedAfterTheScreenWasMadeAnewIsConfirmed() {
        PostEventActivity post = openPostEvent(signedInMain());
        click(post.getWindow().getDecorView(), R.id.btnEventDetailsNext);
        click(post.getWindow().getDecorView(), R.id.btnContinueTime);
        ((EditText) post.findViewById(R.id.edtEventTitles)).setText("Board games");
        click(post.getWindow().getDecorView(), R.id.btnEventTitlesNext);
        // The request code is taken before recreation and delivered to the new instance. The title
        // entered earlier must still show, so the step state survives recreating the screen.
        int request = shadowOf(post).getNextStartedActivityForResult().requestCode;
        post = recreate(post);
        shadowOf(post).callOnActivityResult(request, Activity.RESULT_OK, placePicked("Cafe Uno", 52.52, 13.40));
        idle();
        assertEquals("Board games", text(post.getWindow().getDecorView(), R.id.tvConTitle));
        assertEquals("Cafe Uno", text(post.getWindow().getDecorView(), R.id.tvConPlaceName));
    }

    @Test
    public void morningNoonAndMidnightShowInTwelveHours() {
        PostEventActivity post = openPostEvent(signedInMain());
        View screen = post.getWindow().getDecorView();
        click(screen, R.id.btnEventDetailsNext);
        // Times are zero-padded in 12-hour form: 9:05 shows as "09:05 AM", noon as "12:00 PM", and
        // hour 0 as "12:30 AM", not "00:30".
        assertEquals("09:05 AM", pickTime(screen, 9, 5));
        assertEquals("12:00 PM", pickTime(screen, 12, 0));
        assertEquals("12:30 AM", pickTime(screen, 0, 30));
    }

    @Test
    public void backImagesStepBackOneScreenAndTheFirstLeaves() {
        PostEventActivity post = openPostEvent(signedInMain());
        View screen = post.getWindow().getDecorView();
        click(screen, R.id.btnEventDetailsNext);
        click(screen, R.id.btnContinueTime);
        // From the title step, each back tap drops one step: first to "event_time", then to
        // "event_details". The third tap finishes the screen.
        click(screen, R.id.imgBtnBack);
        assertEquals("event_time", post.getSupportFragmentManager().findFragmentById(R.id.postEventActivity).getTag());
        click(screen, R.id.imgBtnBack);
        assertEquals("event_details", post.getSupportFragmentManager().findFragmentById(R.id.postEventActivity).getTag());
        click(screen, R.id.imgBtnBack);
        assertTrue(post.isFinishing());
    }

    @Test
    public void myEventsListsOpenEventsAndOpensTheirDetails() {
        // One open and one closed history entry. Only the open one is listed, so the count is 1.
        putEvent("event_history/" + HOST + "/event_" + HOST + "_1", HOST + "_1", "Board games", "open");
        putEvent("event_history/" + HOST + "/event_" + HOST + "_2", HOST + "_2", "Old walk", "closed");
        MainActivity main = signedInMain();
        View section = section(main, MyEventsFragment.class);
        RecyclerView myEvents = section.findViewById(R.id.rcMyEvents);
        assertEquals(1, myEvents.getAdapter().getItemCount());
        assertEquals("Board games", text(myEvents.getChildAt(0), R.id.tvMyEventTitle));
        // The row shows the stored address as it is. putEvent stores "1 Main St" without a phone,
        // unlike a posted event.
        assertEquals("1 Main St", text(myEvents.getChildAt(0), R.id.tvMyEventAddress));
        assertEquals(View.GONE, section.findViewById(R.id.llNoEvent).getVisibility());

        myEvents.getChildAt(0).findViewById(R.id.cardMyEventDetailsList).performClick();
        // Clicking a row starts MyEventDetailsActivity with the row's model under the "data"
        // extra.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MyEventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(HOST + "_1", ((PostEventModel) details.getSerializableExtra("data")).getEvent_id());
    }

    @Test
    public void myEventsWithNoneShowsTheNoEventPanel() {
        // With only a closed event, the no-event panel shows and the list is hidden.
        putEvent("event_history/" + HOST + "/event_" + HOST + "_2", HOST + "_2", "Old walk", "closed");
        View section = section(signedInMain(), MyEventsFragment.class);
        assertEquals(View.VISIBLE, section.findViewById(R.id.llNoEvent).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.rcMyEvents).getVisibility());
    }

    @Test
    public void myEventsListensOnceAndOnlyWhileShown() {
        MainActivity main = signedInMain();
        // An "UpdateEventList" post makes the section reload. A later write still logs exactly one
        // callback, so reloading does not add a second listener.
        EventBus.getDefault().post(new MessageEvent("UpdateEventList"));
        idle();
        ShadowLog.clear();
        putEvent("event_history/" + HOST + "/event_" + HOST + "_1", HOST + "_1", "Board games", "open");
        idle();
        assertEquals(1, logged("MayEvent", "onDataChange"));
        // After destroy, a further write leaves the count at 1, so the listener ends with the
        // screen.
        destroy(main);
        putEvent("event_history/" + HOST + "/event_" + HOST + "_2", HOST + "_2", "Chess", "open");
        idle();
        assertEquals(1, logged("MayEvent", "onDataChange"));
    }

    /** The host's record, signed in, with the My events section shown. */
    private MainActivity signedInMain() {
        // The picture link stored here is what a posted event copies into event_host_pic.
        putUser(HOST, "Ann Lee", "https://pics.example/ann.png");
        return mainAt(HOST, 1);
    }

    static void putEvent(String path, String id, String title, String status) {
        // The fixed values are Coffee, Male, Me, "24 Dec 2026", "06:30 PM", "1 Main St" and no
        // photo. The host id comes from the event id: "host1_2".split("_")[0] gives "host1".
        PostEventModel event = new PostEventModel("Coffee", "Male", "Me", "24 Dec 2026", "06:30 PM", title,
                "Bring one", "Cafe Uno", "1 Main St", id, 52.52, 13.40, "null", "No", status,
                id.split("_")[0], "Ann Lee", "null");
        put(path, event);
    }

    private static String pickTime(View screen, int hour, int minute) {
        // Opens the time dialog, sets it, confirms with the positive button, and returns the time
        // text the screen then shows.
        click(screen, R.id.ivSetTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(screen, R.id.txtTime);
    }

    private static int drawable(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icons can be
        // compared as ints.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
