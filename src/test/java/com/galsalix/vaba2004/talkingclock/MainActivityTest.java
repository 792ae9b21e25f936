/*
 * Robolectric tests that build MainActivity and check its six clock fragments, their per-clock
 * time zone spinners, the ticking HH:mm display, speech on tap, and zones kept in SQLite across
 * pause and the next start. They also cover the location permission request and refusal toast,
 * Back finishing the activity, and FirstSet's need for a listening host. Before each test the
 * JVM-wide default zone is set to Tokyo and restored afterwards, so new clocks start in a known
 * zone. Helpers find a clock's views by its 1-based number, and tick() lets the clock thread post
 * an update before the time is checked.
 */
package com.galsalix.vaba2004.talkingclock;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Container ids of the six clocks in order; helpers index it with nr - 1, so clock 3 maps to
     * kolmLO.
     */
    static final int[] CONTAINERS = {R.id.yksLO, R.id.kaksLO, R.id.kolmLO, R.id.neliLO, R.id.viisLO, R.id.kuusLO};
    static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    /**
     * Kolkata's half-hour offset differs from Tokyo's, so HH:mm in the two zones never matches and
     * a wrong zone cannot pass.
     */
    static final TimeZone KOLKATA = TimeZone.getTimeZone("Asia/Kolkata");

    /**
     * The default zone is global to the JVM, so it is saved here and restored after each test to
     * keep it from leaking into other tests.
     */
    TimeZone before;

    @Before
    public void setDefaultZone() {
        before = TimeZone.getDefault();
        TimeZone.setDefault(TOKYO);
    }

    @After
    public void restoreDefaultZone() {
        TimeZone.setDefault(before);
    }

    @Test
    public void startShowsSixNumberedClocks() {
        // setup() drives the activity through create, start and resume, so the fragments are
        // attached before they are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int nr = 1; nr <= 6; nr++) {
            Fragment clock = activity.getFragmentManager().findFragmentById(CONTAINERS[nr - 1]);
            assertTrue(clock instanceof FirstSet);
            // Each fragment carries its own 1-based number as an argument, matching its
            // container's place in CONTAINERS.
            assertEquals(nr, clock.getArguments().getInt(Constants.kella_number));
        }
    }

    @Test
    public void newClockTicksInDefaultZone() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The spinner holds zone display names, so the default selection is compared with the
        // default zone's display name.
        assertEquals(TOKYO.getDisplayName(), spinner(activity, 1).getSelectedItem());
        tick();
        assertShowsTimeIn(time(activity, 1), TOKYO);
    }

    @Test
    public void chosenZoneChangesThatClockOnly() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only clock 2 changes; checking that clock 3 still shows Tokyo time proves the zones are
        // kept per clock.
        select(spinner(activity, 2), KOLKATA);
        tick();
        assertShowsTimeIn(time(activity, 2), KOLKATA);
        assertShowsTimeIn(time(activity, 3), TOKYO);
    }

    @Test
    public void tapSpeaksTimeShown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tick();
        TextView time = time(controller.get(), 6);
        time.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(time.getText().toString(), tts.getLastSpokenText());
        // QUEUE_FLUSH means a new tap replaces any speech still queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());

        // Shutdown is checked only after destroy, the step that releases the speech engine.
        controller.pause().stop().destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void pauseStoresZonesAndNextStartShowsThem() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        select(spinner(first.get(), 3), KOLKATA);
        // Pausing is what writes the zones, so the database is read only after it.
        first.pause();

        // A second helper opens the same database the activity wrote.
        SqlAbistaja helper = new SqlAbistaja(first.get(), 1);
        Cursor rows = helper.getReadableDatabase().rawQuery(
                "SELECT _id, aja_tsoon, tsooni_koht FROM tsoonid ORDER BY _id", null);
        assertEquals(6, rows.getCount());
        rows.moveToPosition(2);
        assertEquals(3, rows.getInt(0));
        assertEquals(KOLKATA.getDisplayName(), rows.getString(1));
        // Row position 2 is clock 3 (_id 3), holding both the zone's display name and the spinner
        // position chosen.
        assertEquals(spinner(first.get(), 3).getSelectedItemPosition(), rows.getInt(2));
        rows.close();
        helper.close();
        first.stop().destroy();
        // The test's own cursor and helper are closed first, so CloseGuard reports no unclosed
        // resource from either side.
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(KOLKATA.getDisplayName(), spinner(next, 3).getSelectedItem());
        assertShowsTimeIn(time(next, 3), KOLKATA);
        // Clock 4 was never changed, so it comes back in the default zone.
        assertEquals(TOKYO.getDisplayName(), spinner(next, 4).getSelectedItem());
    }

    @Test
    public void locationIsAskedAtStartUnlessGranted() {
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Constants.request4Location, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // The grant is set on the application, so it holds for activities built afterwards.
        shadowOf(asking.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void onlyRefusalShowsToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(Constants.request4Location, new String[0], new int[0]);
        activity.onRequestPermissionsResult(Constants.request4Location, location, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(Constants.request4Camera, location, new int[]{PackageManager.PERMISSION_DENIED});
        // Empty result arrays, a granted result and a different request code each show no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Only a denial under request4Location shows the givepermloc text.
        activity.onRequestPermissionsResult(Constants.request4Location, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.givepermloc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentNeedsListeningHost() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> plain.getFragmentManager().beginTransaction().add(new FirstSet(), "clock").commitNow());
        assertTrue(e.getMessage().endsWith("must implement OnFragmentInteractionListener"));

        ListeningHost host = Robolectric.buildActivity(ListeningHost.class).setup().get();
        Uri uri = Uri.parse("clock:1");
        ((FirstSet) host.getFragmentManager().findFragmentById(R.id.yksLO)).onButtonPressed(uri);
        assertSame(uri, host.heard);
    }

    /**
     * Public static so Robolectric can create it; it records the last Uri it hears.
     */
    public static class ListeningHost extends MainActivity {
        Uri heard;

        @Override
        public void onFragmentInteraction(Uri uri) {
            heard = uri;
        }
    }

    static Spinner spinner(Activity activity, int nr) {
        // All six fragments reuse the tsoonSp id, so the search starts at the clock's container to
        // get the right one.
        return activity.findViewById(CONTAINERS[nr - 1]).findViewById(R.id.tsoonSp);
    }

    static TextView time(Activity activity, int nr) {
        return activity.findViewById(CONTAINERS[nr - 1]).findViewById(R.id.aegTV);
    }

    static void select(Spinner spinner, TimeZone zone) {
        for (int ind = 0; ind < spinner.getCount(); ind++) {
            // The loop does not stop at a match, so if two items share a display name the last one
            // wins.
            if (spinner.getItemAtPosition(ind).equals(zone.getDisplayName())) {
                spinner.setSelection(ind);
            }
        }
    }

    /** Waits for the clocks' one-second thread to post its tick, then runs it. */
    static void tick() throws InterruptedException {
        // This is real wall-clock time, so each test that ticks takes at least 1.5 s.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown time is now's, or two seconds ago's when a minute turned since the tick. */
    static void assertShowsTimeIn(TextView time, TimeZone zone) {
        // Only hours and minutes are compared, so seconds between the tick and this check do not
        // matter.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(zone);
        long now = new Date().getTime();
        String shown = time.getText().toString();
        // Example: if the tick ran at 10:59:59.5 and now is 11:00:00.8, the view shows 10:59,
        // which matches now minus 2000 ms (10:59:58.8). The shown text is the failure message.
        assertTrue(shown, Arrays.asList(format.format(new Date(now)), format.format(new Date(now - 2000))).contains(shown));
    }
}
