/*
 * Drives the Discover list and map and the event check screen as user B. Each test first calls
 * postEvents, which posts events through the app's screens, leaves B signed in and stores A's open
 * event id in open. Most tests then set the device location before launching MainActivity, because
 * the list and map search around that fix. Assertions read views and, for writes the app makes,
 * the database paths through value.
 */
package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.lanrara.dac.activity.CheckEventActivity;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.fragment.ListDiscoverFragment;
import com.lanrara.dac.fragment.MapDiscoverFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 8, 9 and 10: others' events nearby on the list and the map, and checking one. */
public class DiscoverTest extends AppTest {

    /**
     * User ids, used as database path segments and as the start of the GeoFire keys the tests
     * write.
     */
    private static final String A = "annA";
    private static final String B = "bobB";

    /**
     * Id of A's Board games event, the only event that stays open, nearby and another user's; set
     * by postEvents.
     */
    private String open;

    /** A posts two events 2 km from B's device (one then closed) and one 50 km away; B posts one. */
    private void postEvents() {
        // The picture URL is the string "null", which the check screen shows as the red person
        // icon.
        putUser(A, "Ann Lee", "null");
        putUser(B, "Bob Stone", "null");
        // 0.018 degrees of latitude north of the device point 52.52, 13.40, about 0.018 × 111 ≈ 2
        // km.
        open = postEvent(A, "Board games", "Cafe Uno", 52.538, 13.40);
        // 0.0295 degrees of longitude at latitude 52.52 is about 0.0295 × 111.3 × cos 52.52° ≈ 2
        // km, as near as Board games, so only the closed status written below keeps it off the
        // screens.
        String closed = postEvent(A, "Chess", "Cafe Dos", 52.52, 13.4295);
        put("events/" + A + "/" + closed + "/event_status", "closed");
        put("event_history/" + A + "/event_" + closed + "/event_status", "closed");
        // 0.45 degrees north, about 50 km away.
        postEvent(A, "Far away", "Cafe Tres", 52.97, 13.40);
        // B's own event, about 1.3 km away; the counts of 1 below show that B's own events are
        // left out.
        postEvent(B, "My own", "Cafe Cuatro", 52.53, 13.41);
        // postEvent signs each host in, so B is signed in again last.
        signIn(B);
    }

    @Test
    public void listShowsOthersOpenEventsNearbyAndOpensOne() {
        postEvents();
        setLocation(52.52, 13.40);
        // A GeoFire key inside the area with no record under events; the count of 1 below shows it
        // adds no row.
        new GeoFire(FirebaseDatabase.getInstance().getReference("live/geofire")).setLocation(A + "_9", new GeoLocation(52.53, 13.41));
        MainActivity main = launch(MainActivity.class);
        View section = section(main, ListDiscoverFragment.class);
        RecyclerView list = section.findViewById(R.id.rcEventList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, section.findViewById(R.id.cardListDiscoverEvent).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Board games", text(row, R.id.tvNearByEventTitle));
        assertEquals("Cafe Uno", text(row, R.id.tvNearByEventPlace));
        // Two-digit day, month word, four-digit year, then hh:mm and the AM/PM marker.
        assertTrue(text(row, R.id.tvNearByEventTime).matches("\\d\\d \\w+ \\d{4} \\d\\d:\\d\\d \\w\\w"));
        assertEquals("Ann Lee", text(row, R.id.tvNearByEventHostName));

        // The tap starts the check screen with the same two extras that checkOpen builds.
        row.findViewById(R.id.cardNearByEventList).performClick();
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckEventActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(open, check.getStringExtra("event_id"));
        assertEquals(A, check.getStringExtra("user_id"));
    }

    @Test
    public void listKeepsItsRowsWhenAnotherEventEntersLater() {
        postEvents();
        setLocation(52.52, 13.40);
        RecyclerView list = section(launch(MainActivity.class), ListDiscoverFragment.class).findViewById(R.id.rcEventList);
        // The count goes from 1 to 2: the entering key adds its row to the one already shown.
        anotherEventEnters();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void discoverShowsItsPagesAgainAfterTheOtherSections() {
        postEvents();
        setLocation(52.52, 13.40);
        MainActivity main = launch(MainActivity.class);
        ViewPager sections = main.findViewById(R.id.viewpagerMain);
        // Going two sections away and back must leave the Discover list attached, with its one
        // row.
        sections.setCurrentItem(2, false);
        idle();
        sections.setCurrentItem(0, false);
        idle();
        View list = section(main, ListDiscoverFragment.class);
        assertTrue(list.isAttachedToWindow());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rcEventList)).getAdapter().getItemCount());
    }

    @Test
    public void leavingDiscoverEndsItsQueries() {
        postEvents();
        setLocation(52.52, 13.40);
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = section(main, ListDiscoverFragment.class).findViewById(R.id.rcEventList);
        // The screen is destroyed before the event enters, and the count stays at 1, so the list
        // stops listening with the screen.
        destroy(main);
        anotherEventEnters();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void listShowsPanelsWhenNothingIsNearOrOffline() {
        postEvents();
        // About 0.16 degrees east, some 10 to 11 km from the nearby events; only the progress bar
        // is checked, which must end invisible.
        setLocation(52.52, 13.56);
        View section = section(launch(MainActivity.class), ListDiscoverFragment.class);
        assertEquals(View.INVISIBLE, section.findViewById(R.id.progDiscoverEventList).getVisibility());

        // Hundreds of kilometres from every event, so the empty panel replaces the list card.
        setLocation(48.85, 2.35);
        section = section(launch(MainActivity.class), ListDiscoverFragment.class);
        assertEquals(View.VISIBLE, section.findViewById(R.id.llNoEvent).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.cardListDiscoverEvent).getVisibility());

        setLocation(52.52, 13.40);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network ConnectivityReceiver.isConnected returns false, so the offline
        // panel shows and no rows load, although the location is back near Board games.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        section = section(launch(MainActivity.class), ListDiscoverFragment.class);
        assertEquals(View.VISIBLE, section.findViewById(R.id.llInternetConnection).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.cardListDiscoverEvent).getVisibility());
        assertEquals(0, ((RecyclerView) section.findViewById(R.id.rcEventList)).getAdapter().getItemCount());
    }

    @Test
    public void mapMarksOthersOpenEventsNearbyAroundTheRipple() {
        postEvents();
        setLocation(52.52, 13.40);
        MapDiscoverFragment discover = fragment(launch(MainActivity.class), MapDiscoverFragment.class);
        GoogleMap map = map(discover.getChildFragmentManager().findFragmentById(R.id.map));

        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(52.538, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(open, markers.get(0).getSnippet());
        List<Circle> ripples = map.getCircles();
        // The ripple's first circle is centred on the device's location.
        assertEquals(3, ripples.size());
        assertEquals(52.52, ripples.get(0).getCenter().latitude, 1e-9);
        assertEquals(13.40, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue(map.isMyLocationEnabled());

        // GPS has no fix now; the map still searches around the last location found.
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        discover = fragment(launch(MainActivity.class), MapDiscoverFragment.class);
        assertEquals(1, map(discover.getChildFragmentManager().findFragmentById(R.id.map)).getMarkers().size());
    }

    @Test
    public void mapWithoutLocationPermissionQueriesNothing() {
        // Without setLocation no location permission is granted, so the map gets no ripple,
        // markers or my-location layer.
        postEvents();
        MapDiscoverFragment discover = fragment(launch(MainActivity.class), MapDiscoverFragment.class);
        GoogleMap map = map(discover.getChildFragmentManager().findFragmentById(R.id.map));
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getCircles().isEmpty());
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void checkingAnEventShowsItAndInterestedOpensItsChat() {
        postEvents();
        // Launched straight from the intent a row tap starts, without the list.
        Intent intent = checkOpen();
        CheckEventActivity check = launch(CheckEventActivity.class, intent);
        View screen = check.getWindow().getDecorView();
        assertEquals("Ann Lee", text(screen, R.id.tvEventProfileOwnerName));
        assertEquals("Cafe Uno", text(screen, R.id.tvEventProfilePlaceName));
        assertEquals("1 Main St, +1 555 0100", text(screen, R.id.tvEventProfilePlaceAdd));
        assertEquals("Board games", text(screen, R.id.tvEventProfileTitle));
        assertEquals("Bring one", text(screen, R.id.tvEventProfileDesc));
        // The café icon comes from the default type that postEvent leaves selected.
        assertEquals(R.drawable.ic_local_cafe, resource(check, R.id.imgEventProfileType));
        assertEquals(R.drawable.ic_person_red, resource(check, R.id.imgEventProfileOwnerPic));
        Marker marker = map(check.getSupportFragmentManager().findFragmentById(R.id.map)).getMarkers().get(0);
        assertEquals("Cafe Uno", marker.getTitle());
        assertEquals(52.538, marker.getPosition().latitude, 1e-9);
        assertEquals(View.VISIBLE, check.findViewById(R.id.btnEventProfileIntrested).getVisibility());

        // Interested stores the event as interested/B/interest_ plus the event id, marks B under
        // join_event and sets event_intrested to Yes, then swaps the button for the chat.
        click(screen, R.id.btnEventProfileIntrested);
        assertEquals("Board games", ((Map<?, ?>) value("interested/" + B + "/interest_" + open)).get("event_title"));
        assertEquals(true, value("join_event/" + A + "/" + open + "/user/" + B));
        assertEquals("Yes", value("events/" + A + "/" + open + "/event_intrested"));
        assertEquals(View.GONE, check.findViewById(R.id.btnEventProfileIntrested).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.llEventChatLay).getVisibility());

        // The empty message is not stored: after it and Hello the thread holds one entry.
        send(check, "");
        send(check, "Hello");
        Map<?, ?> thread = (Map<?, ?>) value("comments/" + B + "_" + open);
        assertEquals(1, thread.size());
        Map<?, ?> message = (Map<?, ?>) thread.values().iterator().next();
        assertEquals("Hello", message.get("message"));
        assertEquals(open, message.get("reciver"));
        assertEquals("null", message.get("directUserMsg"));
        assertTrue(Math.abs(Long.parseLong((String) message.get("timeStamp")) - System.currentTimeMillis()) < 60000);
        assertEquals("Bob Stone", ((Map<?, ?>) message.get("userModel")).get("name"));
        assertEquals(B, ((Map<?, ?>) message.get("userModel")).get("userId"));
        assertEquals(thread.values().iterator().next(),
                ((Map<?, ?>) value("join_event/" + A + "/" + open + "/comments")).values().iterator().next());
        RecyclerView chat = check.findViewById(R.id.rcChatList);
        assertChatKeptWhenUserChanges(chat, B);
        assertEquals("Bob Stone", text(chat.getChildAt(0), R.id.txtChatUserName));
        assertEquals("Hello", text(chat.getChildAt(0), R.id.txtChatMessage));

        // A tap on a chat row fills the input with @, the first word of the sender's name and a
        // space: "@Bob " for Bob Stone.
        chat.getChildAt(0).performClick();
        EditText edit = check.findViewById(R.id.editTextMessage);
        assertEquals("@Bob ", edit.getText().toString());
        edit.append("see you");
        // The input reads "@Bob see you" and is stored split: mention "@Bob ", message " see you"
        // with its leading space.
        send(check, null);
        Map<?, ?> reply = (Map<?, ?>) ((Map<?, ?>) value("comments/" + B + "_" + open)).values().toArray()[1];
        assertEquals("@Bob ", reply.get("directUserMsg"));
        assertEquals(" see you", reply.get("message"));
        // setText then replaces the mention with "Bye", so directUserMsg is "null" again.
        chat.getChildAt(0).performClick();
        send(check, "Bye");
        Map<?, ?> bye = (Map<?, ?>) ((Map<?, ?>) value("comments/" + B + "_" + open)).values().toArray()[2];
        assertEquals("Bye", bye.get("message"));
        assertEquals("null", bye.get("directUserMsg"));

        // A fresh screen reads B's stored interest and opens the chat at once.
        CheckEventActivity again = launch(CheckEventActivity.class, intent);
        assertEquals(View.GONE, again.findViewById(R.id.btnEventProfileIntrested).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.llEventChatLay).getVisibility());
    }

    @Test
    public void onlyTheUsersOwnInterestOpensTheChat() {
        postEvents();
        // Another user's interest in this event, and B's under a different key: neither opens the
        // chat.
        put("interested/carlC/interest_" + open, value("events/" + A + "/" + open));
        put("interested/" + B + "/interest_other", value("events/" + A + "/" + open));
        CheckEventActivity check = launch(CheckEventActivity.class, checkOpen());
        assertEquals(View.VISIBLE, check.findViewById(R.id.btnEventProfileIntrested).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.llEventChatLay).getVisibility());
    }

    @Test
    public void aClosedScreenIgnoresLaterChangesOfTheEvent() {
        postEvents();
        // After the screen is destroyed the status must stay as written, so nothing the closed
        // screen left listening rewrites it.
        destroy(launch(CheckEventActivity.class, checkOpen()));
        put("events/" + A + "/" + open + "/event_status", "closed");
        idle();
        assertEquals("closed", value("events/" + A + "/" + open + "/event_status"));
    }

    /** A copy of A's open event, as A_1, enters the area 1.3 km from B's device. */
    private void anotherEventEnters() {
        // The record is written before its GeoFire key, so it is there when the key enters the
        // area.
        Map<String, Object> event = new HashMap<>((Map<String, Object>) value("events/" + A + "/" + open));
        event.put("event_title", "Quiz night");
        put("events/" + A + "/" + A + "_1", event);
        // 0.01 degrees north is about 1.1 km and 0.01 east about 0.68 km, so √(1.1² + 0.68²) ≈ 1.3
        // km from 52.52, 13.40.
        new GeoFire(FirebaseDatabase.getInstance().getReference("live/geofire")).setLocation(A + "_1", new GeoLocation(52.53, 13.41));
        idle();
    }

    /** What a tap on the row of A's open event starts. */
    private Intent checkOpen() {
        return new Intent(app(), CheckEventActivity.class).putExtra("event_id", open).putExtra("user_id", A);
    }

    /** Types the text (null: keeps what is typed) and taps send. */
    private static void send(CheckEventActivity check, String text) {
        if (text != null) {
            ((EditText) check.findViewById(R.id.editTextMessage)).setText(text);
        }
        click(check.getWindow().getDecorView(), R.id.buttonMessage);
    }

    private static int resource(CheckEventActivity activity, int id) {
        // Robolectric's drawable shadow gives the resource id the drawable was made from, so icons
        // are compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
