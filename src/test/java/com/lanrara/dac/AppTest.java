package com.lanrara.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.activity.PostEventActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would, through Robolectric: the host starts activities from the intents
 * the app sends, answers pickers and sign-in screens, and reads the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public abstract class AppTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServers() {
        FirebaseDatabase.reset();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** Closes the activity as Android does when the person leaves it. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    /** Android makes the activity anew, as when the device is rotated. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        }
        throw new AssertionError("not launched");
    }

    /** The person leaves the activity for another screen and comes back to it. */
    protected void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    /** How often the app logged a message that starts so, since the last ShadowLog.clear(). */
    protected static long logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(start)).count();
    }

    /** Starts, as Android does, the activity that `from` asked for last. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return launch(expected, intent);
    }

    /** Runs what the main thread has to do, frames that are due included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main thread until the condition holds, for work that runs on other threads. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** The value the database server holds at a path under the "live" root. */
    protected static Object value(String path) {
        final Object[] value = new Object[1];
        final boolean[] read = new boolean[1];
        FirebaseDatabase.getInstance().getReference("live").child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        if (!read[0]) {
            fail("no answer for " + path);
        }
        return value[0];
    }

    protected static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference("live").child(path).setValue(value);
    }

    /** A user record as the sign-up screens leave it. */
    protected static void putUser(String uid, String name, String picUrl) {
        Map<String, Object> user = new HashMap<>();
        user.put("mUserId", uid);
        user.put("mName", name);
        user.put("mPicUrl", picUrl);
        put("user/" + uid, user);
    }

    /**
     * Posts an event as the host would (job 5): My events' add image, the default type, company
     * and time, a title, the place the host picks, Submit. Returns the event id.
     */
    protected String postEvent(String host, String title, String placeName, double latitude, double longitude) {
        PostEventActivity post = openPostEvent(mainAt(host, 1));
        View screen = post.getWindow().getDecorView();
        click(screen, R.id.btnEventDetailsNext);
        click(screen, R.id.btnContinueTime);
        ((EditText) post.findViewById(R.id.edtEventTitles)).setText(title);
        ((EditText) post.findViewById(R.id.edtEventDescription)).setText("Bring one");
        click(screen, R.id.btnEventTitlesNext);
        pickPlace(post, placeName, latitude, longitude);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(screen, R.id.btnSubmitEvent);
        String id = null;
        Map<?, ?> events = (Map<?, ?>) value("events/" + host);
        for (Object key : events.keySet()) {
            if (title.equals(((Map<?, ?>) events.get(key)).get("event_title"))) {
                id = (String) key;
            }
        }
        return id;
    }

    /** MainActivity, signed in as uid, showing a section: 0 Discover, 1 My events, 2 Interested. */
    protected MainActivity mainAt(String uid, int section) {
        signIn(uid);
        MainActivity main = launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpagerMain)).setCurrentItem(section);
        idle();
        return main;
    }

    /** My events' add image. */
    protected PostEventActivity openPostEvent(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.ivAddEvent);
        return follow(main, PostEventActivity.class);
    }

    /** The host answers the place picker that `activity` opened. */
    protected static void pickPlace(Activity activity, String name, double latitude, double longitude) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, placePicked(name, latitude, longitude));
        idle();
    }

    /** What the place picker answers when that place is picked. */
    protected static Intent placePicked(String name, double latitude, double longitude) {
        return new Intent()
                .putExtra("place_id", name.toLowerCase().replace(' ', '-')).putExtra("place_name", name)
                .putExtra("place_address", "1 Main St").putExtra("place_phone", "+1 555 0100")
                .putExtra("place_latitude", latitude).putExtra("place_longitude", longitude);
    }

    protected static void signIn(String uid) {
        app();
        Prefs.putInt("log_status", 1);
        Prefs.putString("user_id", uid);
    }

    /** The device's last known location, with the app allowed to read it. */
    protected static void setLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** The activity's fragment of that type, such as one of MainActivity's sections or their pages. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = fragment(activity.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment.getHost() != null ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View section(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    /** The map that a map fragment hands out. */
    protected static GoogleMap map(Fragment mapFragment) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** A change of the user's record leaves the chat with the adapter it has. */
    protected static void assertChatKeptWhenUserChanges(RecyclerView chat, String uid) {
        RecyclerView.Adapter<?> adapter = chat.getAdapter();
        put("user/" + uid + "/mUserAge", "30");
        idle();
        assertSame(adapter, chat.getAdapter());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }
}
