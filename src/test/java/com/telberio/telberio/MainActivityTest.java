/*
 * Drives MainActivity under Robolectric with a shadow camera that has a torch, registered media
 * for the click sound, and shadow location, sensor and vibrator services. Each test builds a fresh
 * activity through start(), acts on it with clicks, injected touches, sensor readings or location
 * fixes, and then checks torch state, view visibility, activity fields, stored preferences,
 * started intents and toasts. The "data_base" preferences and granted permissions outlive each
 * activity within a test, which is how the store-and-restore tests check a second activity. Strobe
 * tests join the activity's own thread classes, because blinking runs off the main thread.
 */
package com.telberio.telberio;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by every start() in a test, so preferences written here and permissions granted on
     * its shadow reach each new activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the shadow of every player created after supplyDevice registers its listener,
     * across all activities started in one test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Holds the controller of the latest start() so a test can pause or resume that activity; each
     * start() replaces it.
     */
    private ActivityController<MainActivity> controller;

    /** The phone's parts: a camera with a torch and the click sound's media. */
    @Before
    public void supplyDevice() {
        // Camera "0" is the id that torchLit queries.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Registers the raw click resource with a 500 ms duration and no preparation delay, so a
        // player built from that URI has media info under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.on_off), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed and its views are attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private SharedPreferences stored() {
        // The same file and mode the activity's settings are read from, as the restore tests show:
        // keys put here before start() shape the new activity.
        return app.getSharedPreferences("data_base", Context.MODE_PRIVATE);
    }

    /** False too while no torch mode was ever set. */
    private boolean torchLit() {
        try {
            return shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0");
        } catch (RuntimeException neverSet) {
            return false;
        }
    }

    private boolean clickSoundStarted() {
        // A player started by any earlier activity in the same test also counts, because the list
        // is never cleared.
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static boolean shown(MainActivity activity, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read as not shown, and the parents'
        // visibility is ignored, unlike isShown used for the ad view.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to five seconds, then asserts once more, so a condition that
        // never came true fails instead of passing after the timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void join(Class<? extends Thread> type) throws InterruptedException {
        // Joins each live thread of the given class, waiting up to five seconds for each. A thread
        // that has already ended is absent from the map, so when none is running this returns at
        // once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(thread)) {
                thread.join(5000);
            }
        }
    }

    /** Starts the strobe and waits until its thread has put the arc's listener in place. */
    private MainActivity startStrobe() throws InterruptedException {
        MainActivity activity = start();
        // The torch button starts the strobe, as strobeBlinksTorchUntilClickedAgain checks.
        activity.findViewById(R.id.torch).performClick();
        join(MainActivity.SeekListenerThread.class);
        return activity;
    }

    private static void stopStrobe(MainActivity activity) throws InterruptedException {
        // A second click on the same button stops the strobe; joining BlinkThread lets its last
        // torch change land before the caller asserts.
        activity.findViewById(R.id.torch).performClick();
        join(MainActivity.BlinkThread.class);
    }

    /** A tap on the arc at the given angle, clockwise from its top. */
    private static void touchArc(SeekArc arc, double degrees) {
        // For a 100x100 arc at 252 degrees: x = 50 + sin(252°)·40 ≈ 12.0 and y = 50 − cos(252°)·40
        // ≈ 62.4. SeekArc's atan2(−38.0, −12.4) gives −108°, which wraps to 252°, so the progress
        // is round(252·10/360) = 7. The 0.8 factor keeps the point inside the view.
        float centreX = arc.getWidth() / 2f, centreY = arc.getHeight() / 2f;
        float x = centreX + (float) Math.sin(Math.toRadians(degrees)) * centreX * 0.8f;
        float y = centreY - (float) Math.cos(Math.toRadians(degrees)) * centreY * 0.8f;
        long now = SystemClock.uptimeMillis();
        // SeekArc's ACTION_DOWN both starts tracking and sets the position, so one DOWN is enough;
        // the UP that follows changes nothing.
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startOpensScreenAndAsksForLocationOnlyWhenNotGranted() {
        // A first start shows the ad view, keeps the dark overlay transparent and the night button
        // hidden, highlights auto-start, and requests both location permissions with code 101.
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertEquals(0f, activity.backgroundView.getAlpha(), 0f);
        assertFalse(shown(activity, R.id.button2));
        assertFalse(shown(activity, R.id.seek));
        assertTrue(shown(activity, R.id.img_shd4));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // Coarse permission alone is enough for the next activity to skip the request.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void startLightsTorchWhenAutoStartIsOnWithFeedbackOnlyWhenSwitchedOn() {
        // "es" is what the auto-start switch stores when turned off, so this activity must leave
        // the torch dark.
        stored().edit().putString("auto", "es").commit();
        MainActivity activity = start();
        assertFalse(torchLit());
        assertFalse(shown(activity, R.id.imageView));

        // With no stored value the torch lights at start: mode 2 and the lit icon shown. Vibration
        // and sound are off by default, so there is no buzz and no click.
        stored().edit().remove("auto").commit();
        activity = start();
        assertTrue(torchLit());
        assertTrue(shown(activity, R.id.imageView));
        assertEquals(2, activity.torchMode);
        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertFalse(clickSoundStarted());

        // "vo" and "so" are the values the switch tests store for on, so lighting at start then
        // also buzzes for 40 ms and plays the click.
        stored().edit().putString("vib", "vo").putString("sound", "so").commit();
        activity = start();
        assertEquals(40, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(clickSoundStarted());
    }

    @Test
    public void torchToggleSwitchesTorchAndIcon() {
        MainActivity activity = start();
        // The activity starts lit under the default auto-start, so the first click turns the torch
        // off (mode 1) and the second turns it back on (mode 2).
        activity.findViewById(R.id.button1).performClick();
        assertFalse(torchLit());
        assertFalse(shown(activity, R.id.imageView));
        assertEquals(1, activity.torchMode);

        activity.findViewById(R.id.button1).performClick();
        assertTrue(torchLit());
        assertTrue(shown(activity, R.id.imageView));
        assertEquals(2, activity.torchMode);
    }

    @Test
    public void strobeBlinksTorchUntilClickedAgain() throws InterruptedException {
        // Auto-start off keeps the torch dark, so any lit state can only come from the strobe.
        stored().edit().putString("auto", "es").commit();
        MainActivity activity = start();
        activity.findViewById(R.id.torch).performClick();
        for (int id : new int[]{R.id.imageView2, R.id.blue_torch, R.id.blue1_torch, R.id.seek, R.id.text_progress}) {
            assertTrue(shown(activity, id));
        }
        // Seeing it lit and then dark again shows blinking, not a plain switch-on.
        waitFor(this::torchLit);
        waitFor(() -> !torchLit());

        // Toggling the torch during the strobe and then stopping it must leave the torch off with
        // mode 1, flash state 1 and every strobe indicator hidden.
        activity.findViewById(R.id.button1).performClick();
        stopStrobe(activity);
        assertFalse(torchLit());
        assertEquals(1, activity.torchMode);
        assertEquals(1, activity.flashState);
        for (int id : new int[]{R.id.imageView, R.id.imageView2, R.id.blue_torch, R.id.seek, R.id.text_progress}) {
            assertFalse(shown(activity, id));
        }
    }

    @Test
    public void arcTouchesSetBlinkIntervalAndLabelUpToItsEdges() throws InterruptedException {
        MainActivity activity = startStrobe();
        // 252° gives progress 7, which the activity turns into a 200 ms delay and a "70%" label.
        // Progress 0 gives 900 ms and progress 1 gives 800 ms.
        touchArc(activity.seekArc, 252);
        assertEquals(200, activity.blinkDelay);
        assertEquals("70%", activity.progressText.getText().toString());
        touchArc(activity.seekArc, 0);
        assertEquals(900, activity.blinkDelay);
        touchArc(activity.seekArc, 36);
        assertEquals(800, activity.blinkDelay);
        // (355 + 360) % 360 · 10 / 360 ≈ 9.86, which rounds to 10, the top end, not back to 0: the
        // delay becomes 25 ms and the label "100%".
        touchArc(activity.seekArc, 355);
        assertEquals(25, activity.blinkDelay);
        assertEquals("100%", activity.progressText.getText().toString());
        stopStrobe(activity);
    }

    private static void assertTheme(MainActivity activity, boolean dark) {
        // Dark means mode 2, an opaque overlay, the night items shown and white coordinate text;
        // light is mode 1, a transparent overlay, those items hidden and black text.
        assertEquals(dark ? 2 : 1, activity.themeMode);
        assertEquals(dark ? 1f : 0f, activity.backgroundView.getAlpha(), 0f);
        assertEquals(dark, shown(activity, R.id.night_1));
        assertEquals(dark, shown(activity, R.id.button2));
        assertEquals(activity.getColor(dark ? R.color.white : R.color.black),
                activity.latitudeText.getCurrentTextColor());
    }

    @Test
    public void themeFlipsIsStoredAndRestored() {
        MainActivity activity = start();
        // Each night click flips the theme and stores "to" or "tf" under "theme"; the following
        // start() must come back in the same theme.
        activity.findViewById(R.id.night).performClick();
        assertTheme(activity, true);
        assertEquals("to", stored().getString("theme", ""));
        activity = start();
        assertTheme(activity, true);

        activity.findViewById(R.id.night).performClick();
        assertTheme(activity, false);
        assertEquals("tf", stored().getString("theme", ""));
        assertTheme(start(), false);
    }

    /** Checks a switch's highlight and stored value, then that a new activity shows the same. */
    private MainActivity assertSwitch(MainActivity activity, int highlight, boolean on, String key, String value) {
        // Returns the restored activity so the caller's next click acts on it, which chains the
        // flip back through a second restart.
        assertEquals(on, shown(activity, highlight));
        assertEquals(value, stored().getString(key, ""));
        MainActivity restored = start();
        assertEquals(on, shown(restored, highlight));
        return restored;
    }

    @Test
    public void soundSwitchFlipsIsStoredAndRestored() {
        MainActivity activity = start();
        assertFalse(clickSoundStarted());
        // Turning sound on plays the click itself.
        activity.findViewById(R.id.sound).performClick();
        assertTrue(clickSoundStarted());
        activity = assertSwitch(activity, R.id.img_shd, true, "sound", "so");
        assertEquals(2, activity.soundMode);

        activity.findViewById(R.id.sound).performClick();
        assertEquals(1, assertSwitch(activity, R.id.img_shd, false, "sound", "sf").soundMode);
    }

    @Test
    public void vibrationSwitchFlipsIsStoredAndRestored() {
        MainActivity activity = start();
        // Turning vibration on buzzes for 40 ms.
        activity.findViewById(R.id.vib).performClick();
        assertEquals(40, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        activity = assertSwitch(activity, R.id.img_shd2, true, "vib", "vo");
        assertEquals(2, activity.vibrateMode);

        activity.findViewById(R.id.vib).performClick();
        assertEquals(1, assertSwitch(activity, R.id.img_shd2, false, "vib", "vf").vibrateMode);
    }

    @Test
    public void autoStartSwitchFlipsIsStoredAndRestored() {
        MainActivity activity = start();
        // Auto-start begins on, so the first click turns it off: the toast, "es", a hidden
        // highlight and autoStart 2. The second click gives "fs" and autoStart 1.
        activity.findViewById(R.id.mode).performClick();
        assertEquals("flash_triplight turn off at startup", ShadowToast.getTextOfLatestToast());
        activity = assertSwitch(activity, R.id.img_shd4, false, "auto", "es");
        assertEquals(2, activity.autoStart);

        activity.findViewById(R.id.mode).performClick();
        assertEquals("flash_triplight turn on at startup", ShadowToast.getTextOfLatestToast());
        assertEquals(1, assertSwitch(activity, R.id.img_shd4, true, "auto", "fs").autoStart);
    }

    @Test
    public void shareOffersStoreLinkAndPrivacyOpensPolicy() {
        MainActivity activity = start();
        activity.findViewById(R.id.share).performClick();
        // The share button starts a chooser, so the test reads the send intent wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.telberio.telberio",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.privacy).performClick();
        // The privacy button opens a VIEW intent carrying the policy address as its data.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/policy", privacy.getDataString());
    }

    /** The geocoder's answer, as Robolectric's own shadow gives it only per instance. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * Static, so whatever list locate() sets reaches every Geocoder instance the activity
         * makes; empty until a test sets it.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Never returns more than maxResults entries; an empty list stays empty.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    private static boolean locationListened(MainActivity activity) {
        // True only while the activity itself is registered as a listener for the network
        // provider.
        return shadowOf(activity.getSystemService(LocationManager.class))
                .getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity);
    }

    /** Presses the location button and gives a fix at 52.5 N, 13.25 E with its address. */
    private MainActivity locate() {
        // Both permissions are granted so the location button can register for updates without
        // asking.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main Street");
        GeocoderWithAddress.addresses = Collections.singletonList(address);
        MainActivity activity = start();
        activity.locationButton.performClick();
        // The progress bar stays up until a fix arrives;
        // locationFixShowsAddressAndDisabledProviderIsTold checks that it hides afterwards.
        assertTrue(shown(activity, R.id.progressBar));
        assertTrue(locationListened(activity));
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        shadowOf(locationManager).simulateLocation(fix);
        // Runs the work queued on the main looper so the activity has handled the fix before the
        // caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void locationFixShowsAddressAndDisabledProviderIsTold() {
        MainActivity activity = locate();
        // Coordinates are shown as "52.5° N, 13.25° E", and the address line replaces the button's
        // text.
        assertEquals("52.5° N, 13.25° E", activity.latitudeText.getText().toString());
        assertEquals("1 Main Street", activity.locationButton.getText().toString());
        assertFalse(shown(activity, R.id.progressBar));

        // Turning the provider off must make the activity show the toast.
        shadowOf(activity.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location and Internet connection should be enabled to view location",
                ShadowToast.getTextOfLatestToast());

        // Updates stop while the screen is left and go on when it is back.
        controller.pause();
        assertFalse(locationListened(activity));
        controller.resume();
        assertTrue(locationListened(activity));
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void longPressOnLocationSharesAddressAndCoordinates() {
        MainActivity activity = locate();
        // A long press shares the address line, a newline and then the coordinates, wrapped in a
        // chooser.
        activity.locationButton.performLongClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("1 Main Street\n52.5° N, 13.25° E", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void compassTurnsAgainstHeadingUntilPaused() {
        // Built without setup so both sensors are added to the manager before the lifecycle runs
        // and the activity looks them up.
        controller = Robolectric.buildActivity(MainActivity.class);
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnet);
        MainActivity activity = controller.setup().get();

        // Lying flat with north to the right: the top of the phone points west. The filtered
        // gravity passes a tenth of g, below which no heading is taken, after four readings.
        for (int reading = 0; reading < 4; reading++) {
            // Checked before each pair of readings, so the first three pairs must leave no
            // animation and only the fourth may start one.
            assertNull(activity.compassImage.getAnimation());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnet).setValues(new float[]{30, 0, -40}).build());
        }
        assertTrue(activity.compassImage.getAnimation() instanceof RotateAnimation);
        // Heading within half a degree of 270, the west the readings describe.
        assertEquals(270f, activity.lastAzimuth, 0.5f);

        controller.pause();
        // Pausing must unregister the activity from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void backTurnsTorchAndStrobeOffAndLeaves() throws InterruptedException {
        MainActivity activity = startStrobe();
        // Back pressed during the strobe must stop the blink thread, leave the torch off and
        // finish the activity.
        activity.onBackPressed();
        join(MainActivity.BlinkThread.class);
        assertFalse(torchLit());
        assertTrue(activity.isFinishing());
    }
}
