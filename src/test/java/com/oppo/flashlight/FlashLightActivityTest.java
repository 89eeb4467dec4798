/*
 * Drives the flashlight activity under Robolectric and records every broadcast it sends on three
 * actions, each with the fake uptime clock. launch starts the launcher's activity, waits for the
 * camera thread, runs the main looper and gives the window focus. Tests then touch buttons, send
 * broadcasts and advance the paused looper's clock, and the helpers read the torch mode, views and
 * recorded extras. The other test classes reuse an instance of this class for these helpers and
 * its shared lists.
 */
package com.oppo.flashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.oppo.camera.RotationUtils;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
    /**
     * Each action is one that the listener below records.
     */
    static final String STATE_CHANGED = "oppo.intent.action.FLASHLIGHT_STATE_CHANGED";
    static final String OPEN_LIGHT = "com.oppo.camera.OpenLight";
    static final String KEY_LOCK_MODE = "com.oppo.intent.action.KEY_LOCK_MODE";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This list and sentAt are filled together, so index i in both refers to the same broadcast.
     */
    final List<Intent> sent = new ArrayList<>();
    final List<Long> sentAt = new ArrayList<>();
    ActivityController<? extends FlashLightActivity> controller;
    FlashLightView view;

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(STATE_CHANGED);
        filter.addAction(OPEN_LIGHT);
        filter.addAction(KEY_LOCK_MODE);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
                // Under the paused looper, uptime advances only as idleFor moves the clock, so
                // these times measure the delays the app scheduled.
                sentAt.add(SystemClock.uptimeMillis());
            }
        }, filter);
    }

    @After
    public void closeApp() {
        // Some tests destroy the activity themselves, and destroying twice is avoided.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
        // This static field outlives the test, so it is cleared to keep one test's value out of
        // the next.
        CameraTool.isSupportCameraRotate = false;
    }

    /** Starts the activity the way the launcher does, and waits for the camera thread. */
    FlashLightActivity launch() throws Exception {
        // The manifest's launcher intent picks the activity class, so the class the launcher would
        // start is the one built here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends FlashLightActivity> main = Class.forName(intent.getComponent().getClassName())
                .asSubclass(FlashLightActivity.class);
        // Threads are snapshotted before setup so that those the activity starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildActivity(main, intent).setup();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default "Thread-N" name are joined, for up to 5 s each.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // Runs work the joined thread posted to the main thread.
        shadowOf(getMainLooper()).idle();
        controller.windowFocusChanged(true);
        view = controller.get().findViewById(R.id.flash_light_view);
        return controller.get();
    }

    Camera camera() {
        // Reads the view's private camera field, which is null while no camera is held.
        return ReflectionHelpers.getField(view, "mCamera");
    }

    String flashMode() {
        return CameraTool.getFalshLightState(camera());
    }

    void touch(int id) {
        // A single ACTION_DOWN at (1, 1) with no UP is sent, and the tests expect it to work the
        // button.
        view.findViewById(id).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    void broadcast(Intent intent) {
        // Delivery goes through the main looper, so the idle is what runs the receivers.
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    String toastText() {
        return ((TextView) view.findViewById(R.id.toastText)).getText().toString();
    }

    /**
     * Returns the named int extra of each recorded intent with this action, in the order sent,
     * with -1 where the extra is absent.
     */
    List<Integer> extras(String action, String name) {
        List<Integer> values = new ArrayList<>();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                values.add(intent.getIntExtra(name, -1));
            }
        }
        return values;
    }

    @Test
    public void startTurnsTheTorchOnAndFadesTheHint() throws Exception {
        launch();

        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(view.isOpen());
        // The launch sends exactly one state broadcast, with the on state.
        assertEquals(List.of(FlashLightView.LIGHT_STATE_ON), extras(STATE_CHANGED, "state"));
        assertEquals(View.VISIBLE, visibility(R.id.hint));

        // Within 5 s of launch the hint must fade out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, visibility(R.id.hint));
    }

    @Test
    public void onOffButtonSwitchesTheTorchWithAClick() throws Exception {
        launch();
        // A toast is shown first so that switching off can be seen to hide it.
        view.showToastHint(R.string.low_battery);

        touch(R.id.no_off);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(view.isOpen());
        assertEquals(View.INVISIBLE, visibility(R.id.hintLayout));
        // The private sound pool is read to check that the click sound played.
        SoundPool pool = ReflectionHelpers.getField(view, "pool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.audio));

        touch(R.id.no_off);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(view.isOpen());
    }

    @Test
    public void sosBlinksSixShortThenSixLongUntilTouchedAgain() throws Exception {
        launch();
        // Launch broadcasts are dropped so that indexes count from the SOS touch.
        sent.clear();
        sentAt.clear();

        touch(R.id.sos);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9000));
        List<Long> steps = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            // the clock moves a frame at a time, so a step may run a few ms late
            steps.add((sentAt.get(i + 1) - sentAt.get(i)) / 100 * 100);
        }
        // Gaps from broadcast 1 to 13 must be six of 400 ms and then six of 1000 ms; broadcast 0
        // is left out.
        assertEquals(List.of(400L, 400L, 400L, 400L, 400L, 400L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L), steps);
        assertEquals(Collections.nCopies(13, FlashLightView.LIGHT_STATE_SOS_ON),
                extras(STATE_CHANGED, "state").subList(1, 14));

        touch(R.id.sos);
        int blinks = sent.size();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No broadcast in the 3 s after the second touch shows that the blinking stopped.
        assertEquals(blinks, sent.size());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(view.isOpen());
    }

    @Test
    public void lowBatteryHintShowsOnceAndAtEachSwitchOn() throws Exception {
        launch();
        // Level 15 must already count as low and show the hint at once.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        assertEquals(View.VISIBLE, visibility(R.id.hintLayout));
        assertEquals(app.getString(R.string.low_battery), toastText());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s the first hint is gone, and a lower level does not bring it back.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 14));
        assertEquals(View.INVISIBLE, visibility(R.id.hintLayout));

        touch(R.id.no_off);
        // Off and then on again, still at level 14, shows the hint again.
        touch(R.id.no_off);
        assertEquals(View.VISIBLE, visibility(R.id.hintLayout));

        // At level 16 the battery no longer counts as low, so switching on shows no hint.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 16));
        touch(R.id.no_off);
        touch(R.id.no_off);
        assertEquals(View.INVISIBLE, visibility(R.id.hintLayout));
    }

    @Test
    public void focusLossReleasesTheCameraAndFocusBringsTheStateBack() throws Exception {
        launch();
        touch(R.id.sos);
        Camera first = camera();

        // Losing focus during SOS releases the camera object and clears the field.
        controller.windowFocusChanged(false);
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera());
        assertFalse(view.isOpen());

        controller.windowFocusChanged(true);
        assertTrue(view.isOpen());
        int blinks = sent.size();
        // More broadcasts within 1 s show that SOS resumed, not just the torch.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sent.size() > blinks);
    }

    @Test
    public void stopBackDestroyAndTheKeyguardCloseTheLight() throws Exception {
        FlashLightActivity activity = launch();
        // The menu key must be consumed.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Camera camera = camera();
        // Screen-on while the keyguard restricts input must close the light and release the
        // camera.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(view.isOpen());
        assertTrue(shadowOf(camera).isReleased());
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
        controller.destroy();

        launch();
        camera = camera();
        controller.destroy();
        assertFalse(view.isOpen());
        assertTrue(shadowOf(camera).isReleased());

        launch();
        camera = camera();
        // Pause and stop, then 300 ms of looper time, must be enough for the release.
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(view.isOpen());
        assertTrue(shadowOf(camera).isReleased());
        controller.destroy();

        activity = launch();
        activity.onBackPressed();
        assertFalse(view.isOpen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatedCameraLightsTheSoftLightInstead() throws Exception {
        // The feature is set before launch, and the test expects the front rotation to move the
        // light to the soft light.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.camera.rotate.support", true);
        launch();
        broadcast(new Intent("android.intent.action.CAMERA_ROTATE_FRONT"));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        // The rotate-front broadcast sends OpenLight with brightness 1, and rotate-back sends 0
        // and relights the torch.
        assertEquals(List.of(1), extras(OPEN_LIGHT, "LightBreightness"));

        broadcast(new Intent("android.intent.action.CAMERA_ROTATE_BACK"));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertEquals(List.of(1, 0), extras(OPEN_LIGHT, "LightBreightness"));
    }

    @Test
    public void motorisedCameraTurnsBackBeforeEachSwitchOn() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.is.rotate.camera.supported", true);
        RotationUtils.openMotor();
        // The head starts at the front, so launch must turn it to the back, which is status 1.
        RotationUtils.turnCameraStatusToFront();
        launch();
        assertEquals(1, RotationUtils.getRotateCameraStatus());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        touch(R.id.no_off);
        // The head is turned to the front again before each switch-on, and each switch-on is
        // expected to bring it back.
        RotationUtils.turnCameraStatusToFront();
        touch(R.id.no_off);
        assertEquals(1, RotationUtils.getRotateCameraStatus());

        RotationUtils.turnCameraStatusToFront();
        touch(R.id.sos);
        assertEquals(1, RotationUtils.getRotateCameraStatus());
    }
}
