/*
 * Starts the flashlight the way the lock screen does and checks how it closes and what it
 * broadcasts. It reuses a FlashLightActivityTest instance for the broadcast log, the controller
 * and the view helpers. It also shadows the activity's face-unlock check with a static flag. A
 * plain start lights the torch after a delay and sends KeyLockMode 3, then 0 when it closes. A
 * start flagged as a screen-off gesture keeps the light on until the screen goes off.
 */
package com.oppo.flashlight;

import static android.os.Looper.getMainLooper;
import static com.oppo.flashlight.FlashLightActivityTest.KEY_LOCK_MODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Classes in the app package are instrumented so that the FaceUnlock shadow can take effect on
 * LockFlashLightActivity, which is an app class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.flashlight", shadows = LockFlashLightActivityTest.FaceUnlock.class)
public class LockFlashLightActivityTest {

    /** Answers the face-unlock question, which only Android 5.1 and older can answer. */
    @Implements(LockFlashLightActivity.class)
    public static class FaceUnlock extends ShadowActivity {
        /**
         * This static flag is read by the shadow and reset after each test.
         */
        static boolean inUse;

        @Implementation
        protected boolean isUsingBiometricWeak() {
            return inUse;
        }
    }

    final FlashLightActivityTest flashlight = new FlashLightActivityTest();

    @Before
    public void listen() {
        // The helper's @Before is not run by JUnit, so its listener is registered here.
        flashlight.listen();
    }

    @After
    public void closeApp() {
        flashlight.closeApp();
        FaceUnlock.inUse = false;
    }

    /** Builds the activity the way the lock screen starts it: by the name the manifest declares. */
    ActivityController<? extends FlashLightActivity> lockScreenStarts(boolean gesture) throws Exception {
        Intent intent = new Intent().setClassName(flashlight.app, "com.oppo.flashlight.LockFlashLightActivity");
        if (gesture) {
            intent.putExtra("IsScreenoffGesture", true);
        }
        // The class to build is taken from the activity the manifest resolves for this intent.
        String name = flashlight.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        flashlight.controller = Robolectric.buildActivity(
                Class.forName(name).asSubclass(FlashLightActivity.class), intent);
        return flashlight.controller;
    }

    FlashLightActivity lit(boolean gesture) throws Exception {
        FlashLightActivity activity = lockScreenStarts(gesture).setup().get();
        flashlight.view = activity.findViewById(R.id.flash_light_view);
        // The view is still off right after setup, and the torch must be on 500 ms later.
        assertFalse(flashlight.view.isOpen());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashlight.flashMode());
        return activity;
    }

    List<Integer> keyLockModes() {
        return flashlight.extras(KEY_LOCK_MODE, "KeyLockMode");
    }

    @Test
    public void lightClosesOnFocusBackOrStop() throws Exception {
        FlashLightActivity activity = lit(false);
        // The start sends KeyLockMode 3, and the first recorded intent carries the app's process
        // name.
        assertEquals(List.of(3), keyLockModes());
        assertEquals("com.oppo.flashlight", flashlight.sent.get(0).getStringExtra("ProcessName"));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        flashlight.controller.windowFocusChanged(true);
        // Unlike a gesture start, gaining focus must close the light and finish within 100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(flashlight.view.isOpen());
        assertTrue(activity.isFinishing());
        flashlight.controller.destroy();
        shadowOf(getMainLooper()).idle();
        // The 0 arrives only once the activity has been destroyed.
        assertEquals(List.of(3, 0), keyLockModes());

        activity = lit(false);
        // A back key release alone must close the light.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(flashlight.view.isOpen());
        assertTrue(activity.isFinishing());
        flashlight.controller.destroy();
        shadowOf(getMainLooper()).idle();

        flashlight.sent.clear();
        activity = lit(false);
        flashlight.broadcast(new Intent("oppo.intent.action.STOP_LOCK_FLASHLIGHT"));
        assertFalse(flashlight.view.isOpen());
        assertTrue(activity.isFinishing());
        // After the clear, 3 is from this start and 0 comes with the stop broadcast, without any
        // destroy.
        assertEquals(List.of(3, 0), keyLockModes());
    }

    @Test
    public void gestureLightStaysUntilTheScreenGoesOffWithTheLightOff() throws Exception {
        FlashLightActivity activity = lit(true);
        flashlight.controller.windowFocusChanged(true);
        // With the gesture extra, neither focus nor the stop broadcast closes the light.
        flashlight.broadcast(new Intent("oppo.intent.action.STOP_LOCK_FLASHLIGHT"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(flashlight.view.isOpen());
        assertFalse(activity.isFinishing());

        flashlight.touch(R.id.no_off);
        // Screen-off finishes the activity once the light has been switched off by touch.
        flashlight.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(activity.isFinishing());
        flashlight.controller.destroy();
        shadowOf(getMainLooper()).idle();
        // A gesture start sends no KeyLockMode broadcast at all.
        assertEquals(List.of(), keyLockModes());
    }

    @Test
    public void faceUnlockOnTheKeyguardForbidsTheCamera() throws Exception {
        FaceUnlock.inUse = true;
        KeyguardManager keyguard = flashlight.app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // Only create is run, and the activity must finish without ever holding a camera.
        FlashLightActivity activity = lockScreenStarts(false).create().get();
        flashlight.view = activity.findViewById(R.id.flash_light_view);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertNull(flashlight.camera());
        assertEquals(View.VISIBLE, flashlight.visibility(R.id.hintLayout));
        assertEquals(flashlight.app.getString(R.string.unable_to_open_camera), flashlight.toastText());
        flashlight.controller.destroy();

        // Face unlock stays in use, so only the two together are expected to forbid the camera.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        assertFalse(lit(false).isFinishing());
    }
}
