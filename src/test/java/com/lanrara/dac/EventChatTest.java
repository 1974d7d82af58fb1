/*
 * Drives the Interested section, the attendee's event screen and the host's event-details screen,
 * checking both what the rows show and what ends up in the stored records. postAndJoin stores
 * three users and one event posted by A. Each named user then marks interest and sends one chat
 * line from CheckEventActivity, so every test starts with a known chat history. openAsHost reaches
 * MyEventDetailsActivity from A's My events list. The send and messages helpers serve all chat
 * checks, and chat assertions compare ordered lists, so the order in which messages are sent
 * matters.
 */
package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrara.dac.activity.CheckEventActivity;
import com.lanrara.dac.activity.InterestedEventActivity;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.activity.MyEventDetailsActivity;
import com.lanrara.dac.fragment.InterestedEventFragment;
import com.lanrara.dac.fragment.ListDiscoverFragment;
import com.lanrara.dac.fragment.MyEventsFragment;
import com.lanrara.dac.model.InterestedEventModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 11 and 7: the Interested section with its event's chat, and the host's event screen. */
public class EventChatTest extends AppTest {

    /**
     * The user ids also appear inside expected strings such as "Hi from bobB" and keys such as
     * "comments/bobB_<event id>", so changing one changes those expectations too.
     */
    private static final String A = "annA";
    private static final String B = "bobB";
    private static final String C = "catC";

    /** A posts an event; each of the others says Interested and sends a message (job 10). */
    private String postAndJoin(String... others) {
        // All three users are stored even when only some of them join. The picture argument is the
        // text "null", not a null reference.
        putUser(A, "Ann Lee", "null");
        putUser(B, "Bob Stone", "null");
        putUser(C, "Cat Moss", "null");
        // The returned event id is used to build the database paths checked later, such as
        // "join_event/annA/<id>/comments".
        String id = postEvent(A, "Board games", "Cafe Uno", 52.538, 13.40);
        for (String other : others) {
            // Signing in first makes the interest click and the message below count as this
            // user's, not the host's.
            signIn(other);
            CheckEventActivity check = launch(CheckEventActivity.class, new Intent(app(), CheckEventActivity.class)
                    .putExtra("event_id", id).putExtra("user_id", A));
            // Interest is marked before sending, and the message "Hi from <id>" becomes the oldest
            // line in each chat checked later.
            click(check.getWindow().getDecorView(), R.id.btnEventProfileIntrested);
            ((EditText) check.findViewById(R.id.editTextMessage)).setText("Hi from " + other);
            click(check.getWindow().getDecorView(), R.id.buttonMessage);
        }
        // For postAndJoin(B, C) the chat history starts with B's line and then C's, in that order.
        return id;
    }

    /** A opens the event from My events. */
    private MyEventDetailsActivity openAsHost(MainActivity[] mainOut) {
        // Position 1 matches the "My events" tab that MainActivityTest expects at index 1.
        MainActivity main = mainAt(A, 1);
        RecyclerView myEvents = section(main, MyEventsFragment.class).findViewById(R.id.rcMyEvents);
        // Only the first row is clicked, because A hosts exactly one event in each test here.
        myEvents.getChildAt(0).findViewById(R.id.cardMyEventDetailsList).performClick();
        mainOut[0] = main;
        return follow(main, MyEventDetailsActivity.class);
    }

    @Test
    public void interestedSectionOpensTheEventWithTheHostsMessages() {
        // Only B joins, so B's Interested list should hold exactly one row.
        String id = postAndJoin(B);
        MyEventDetailsActivity host = openAsHost(new MainActivity[1]);
        // The host writes before B opens the event, so B's chat should hold both B's line and the
        // host's line.
        send(host, R.id.edtMyEventMessage, R.id.btnMyEventSendMsg, "Welcome all");

        // Position 2 is the "Interested" tab.
        MainActivity main = mainAt(B, 2);
        RecyclerView list = section(main, InterestedEventFragment.class).findViewById(R.id.rcInterestedEvents);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Ann Lee", text(row, R.id.tvInterestEventHostName));
        assertEquals("Board games", text(row, R.id.tvInterestEventTitle));
        // The list row joins the place name with the address and phone. The event screen further
        // down shows the address and phone without the name.
        assertEquals("Cafe Uno, 1 Main St, +1 555 0100", text(row, R.id.tvInterestEventPlace));
        // The pattern accepts a value such as "24 Dec 2026 06:30 PM": a two-digit day, a month
        // word, a four-digit year, hh:mm and a two-letter marker.
        assertTrue(text(row, R.id.tvInterestEventTime).matches("\\d\\d \\w+ \\d{4} \\d\\d:\\d\\d \\w\\w"));
        assertEquals(R.drawable.ic_local_cafe,
                shadowOf(((ImageView) row.findViewById(R.id.ivInterestEventType)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.cardInterestedEventList).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow can still start the screen
        // after the same intent has been reused for the early send.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertEquals(id, ((InterestedEventModel) opened.getSerializableExtra("interest_data")).getEvent_id());
        // The final lists and the stored count of three contain no "Too early", so a message sent
        // before the user record loads is neither shown nor stored.
        sendBeforeTheUserLoads(opened, "Too early");
        InterestedEventActivity event = follow(main, InterestedEventActivity.class);
        View screen = event.getWindow().getDecorView();
        assertEquals("Cafe Uno", text(screen, R.id.tvIEDEventPlaceName));
        assertEquals("Board games", text(screen, R.id.tvIEDEventTitle));
        assertEquals("1 Main St, +1 555 0100", text(screen, R.id.tvIEDEventPlaceAdd));
        assertEquals("Ann Lee", text(screen, R.id.tvIEDHostName));
        assertEquals("Cafe Uno", map(event.getSupportFragmentManager().findFragmentById(R.id.mapIEDEventOnMap))
                .getMarkers().get(0).getTitle());
        RecyclerView chat = event.findViewById(R.id.rcIEDMessageList);
        assertChatKeptWhenUserChanges(chat, B);
        assertEquals(List.of("Hi from bobB", "Welcome all"), messages(chat));

        // An empty send adds nothing: three messages remain after "Thanks" below.
        send(event, R.id.edtIEDTextMessage, R.id.btnIEDSendMessage, "");
        // send overwrites the field with setText, so any text the tap inserts is dropped before
        // "Thanks" is sent.
        chat.findViewHolderForAdapterPosition(1).itemView.performClick();
        send(event, R.id.edtIEDTextMessage, R.id.btnIEDSendMessage, "Thanks");
        assertEquals(List.of("Hi from bobB", "Welcome all", "Thanks"), messages(chat));
        // Each message is stored twice, under the attendee's "comments/<user>_<event>" key and
        // under the host's join_event comments, and the two counts must agree.
        assertEquals(3, ((Map<?, ?>) value("comments/" + B + "_" + id)).size());
        assertEquals(3, ((Map<?, ?>) value("join_event/" + A + "/" + id + "/comments")).size());
    }

    @Test
    public void interestedSectionListensOnlyWhileShown() {
        String id = postAndJoin(B);
        MainActivity main = mainAt(B, 2);
        // Leaving and returning twice must not stack listeners: one write below must log exactly
        // one callback.
        leaveAndReturn(main);
        leaveAndReturn(main);
        // Clearing the log here means only callbacks caused by the next write are counted.
        ShadowLog.clear();
        put("interested/" + B + "/interest_" + id + "/event_title", "Chess");
        idle();
        // The "MayEvent" tag is the same one PostEventTest counts for the My events section.
        assertEquals(1, logged("MayEvent", "onDataChange"));
        destroy(main);
        // After the main screen is destroyed, a further write leaves the count at 1, so the
        // section's listener goes away with the screen.
        put("interested/" + B + "/interest_" + id + "/event_title", "Go");
        idle();
        assertEquals(1, logged("MayEvent", "onDataChange"));
    }

    @Test
    public void interestedSectionShowsPanelsWhenEmptyOrOffline() {
        // B has no interests yet, so the no-event panel shows.
        assertEquals(View.VISIBLE, section(mainAt(B, 2), InterestedEventFragment.class).findViewById(R.id.llNoEvent).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection. The section is opened again
        // afterwards, so its check runs while offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View section = section(mainAt(B, 2), InterestedEventFragment.class);
        assertEquals(View.VISIBLE, section.findViewById(R.id.llInternetConnection).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.cardInterestEvent).getVisibility());
    }

    @Test
    public void hostChatsWithEveryoneOrOnePersonAndClosesTheEvent() {
        // Both B and C join, so the host's chat opens with "Hi from bobB" and then "Hi from catC".
        String id = postAndJoin(B, C);
        MainActivity[] main = new MainActivity[1];
        MyEventDetailsActivity host = openAsHost(main);
        View screen = host.getWindow().getDecorView();
        assertEquals("Board games", text(screen, R.id.tvMyEventDetailsTitle));
        assertEquals("Cafe Uno", text(screen, R.id.tvMyEventDetailsPlaceTitle));
        // shop_bg1 is the same placeholder that PostEventTest expects for a place with no photos.
        assertEquals(R.drawable.shop_bg1,
                shadowOf(((ImageView) host.findViewById(R.id.ivEventProfileImg)).getDrawable()).getCreatedFromResId());
        // 52.538 is the latitude given to postEvent. The 1e-9 tolerance only absorbs double
        // rounding.
        assertEquals(52.538, map(host.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMarkers().get(0).getPosition().latitude, 1e-9);
        RecyclerView chat = host.findViewById(R.id.rcMyEventMsgList);
        assertChatKeptWhenUserChanges(chat, A);
        assertEquals(List.of("Hi from bobB", "Hi from catC"), messages(chat));

        // An empty send stores nothing, and the counts below stay at 2.
        send(host, R.id.edtMyEventMessage, R.id.btnMyEventSendMsg, "");
        chat.findViewHolderForAdapterPosition(0).itemView.performClick();
        // send replaces whatever the row tap put in the field, so "Welcome all" goes to both
        // attendees: B and C each have 2 stored comments, their own plus the host's.
        send(host, R.id.edtMyEventMessage, R.id.btnMyEventSendMsg, "Welcome all");
        assertEquals(2, ((Map<?, ?>) value("comments/" + B + "_" + id)).size());
        assertEquals(2, ((Map<?, ?>) value("comments/" + C + "_" + id)).size());

        // Here the tap's text is kept: the prefix is checked, and append adds to it instead of
        // replacing it.
        chat.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditText edit = host.findViewById(R.id.edtMyEventMessage);
        assertEquals("@Bob ", edit.getText().toString());
        edit.append("see you");
        // The prefixed message reaches only the tapped attendee: B's count rises from 2 to 3 while
        // C's stays at 2.
        click(screen, R.id.btnMyEventSendMsg);
        assertEquals(List.of("Hi from bobB", "Hi from catC", "Welcome all", "@Bob see you"), messages(chat));
        assertEquals(3, ((Map<?, ?>) value("comments/" + B + "_" + id)).size());
        assertEquals(2, ((Map<?, ?>) value("comments/" + C + "_" + id)).size());

        // Closing writes "closed" into both the events record and the event_history record, then
        // finishes the screen.
        click(screen, R.id.btnMyEventClose);
        assertEquals("closed", value("events/" + A + "/" + id + "/event_status"));
        assertEquals("closed", value("event_history/" + A + "/event_" + id + "/event_status"));
        assertTrue(host.isFinishing());
        destroy(host);
        // After destroy, a new user added under join_event logs nothing with the "All Chat User
        // List" tag, so the chat-user listener ended with the screen.
        ShadowLog.clear();
        put("join_event/" + A + "/" + id + "/user/danD", true);
        idle();
        assertEquals(0, logged("All Chat User List", ""));
        // The closed event leaves My events empty, matching PostEventTest, where closed history
        // entries are not listed.
        assertEquals(0, ((RecyclerView) section(main[0], MyEventsFragment.class).findViewById(R.id.rcMyEvents))
                .getAdapter().getItemCount());

        signIn(B);
        // 52.52 is about 0.018 degrees, roughly 2 km, south of the event at 52.538, yet Discover
        // lists nothing once the event is closed.
        setLocation(52.52, 13.40);
        RecyclerView discover = section(launch(MainActivity.class), ListDiscoverFragment.class).findViewById(R.id.rcEventList);
        assertEquals(0, discover.getAdapter().getItemCount());
    }

    /** Sends as soon as the screen is made, before the user record has loaded. */
    private static void sendBeforeTheUserLoads(Intent intent, String text) {
        // Only create() runs and no idle() follows, so the send happens before any queued database
        // callback has been delivered. destroy then ends this extra instance.
        ActivityController<InterestedEventActivity> early = Robolectric.buildActivity(InterestedEventActivity.class, intent).create();
        send(early.get(), R.id.edtIEDTextMessage, R.id.btnIEDSendMessage, text);
        early.destroy();
    }

    /**
     * Because setText replaces the field's content, tests that must keep text inserted by a row
     * tap use append and click instead.
     */
    private static void send(android.app.Activity activity, int edit, int button, String text) {
        ((EditText) activity.findViewById(edit)).setText(text);
        click(activity.getWindow().getDecorView(), button);
    }

    /** The chat's messages, oldest first, as the rows show them. */
    @SuppressWarnings("unchecked")
    private static List<String> messages(RecyclerView chat) {
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = chat.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of reading on-screen children, so
            // rows outside the visible area are read too. trim removes whitespace around the row
            // text.
            RecyclerView.ViewHolder row = adapter.createViewHolder(chat, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            shown.add(text(row.itemView, R.id.txtChatMessage).trim());
        }
        return shown;
    }
}
