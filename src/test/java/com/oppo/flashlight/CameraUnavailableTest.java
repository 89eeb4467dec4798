/*
 * Launches the flashlight with a camera that cannot be opened, and checks the screen the user
 * gets. It borrows FlashLightActivityTest's launch and view helpers and then reads the view's
 * state. The hint must show the unable-to-open text, and the view must keep its off look with no
 * camera held.
 */
package com.oppo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraUnavailableTest.CameraInUse.class)
public class CameraUnavailableTest {

    /** A camera that another app holds: opening it fails as on a phone. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        /**
         * Replaces Camera.open for every id in this class's tests, so each attempt the app makes
         * throws.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    final FlashLightActivityTest flashlight = new FlashLightActivityTest();

    @After
    public void closeApp() {
        // Destroys the activity if it is still alive and clears the static rotate flag for the
        // next test.
        flashlight.closeApp();
    }

    @Test
    public void startShowsTheHintAndTheOffLook() throws Exception {
        flashlight.launch();
        FlashLightView view = flashlight.view;

        assertNull(flashlight.camera());
        assertFalse(view.isOpen());
        assertEquals(View.VISIBLE, flashlight.visibility(R.id.hintLayout));
        assertEquals(flashlight.app.getString(R.string.unable_to_open_camera), flashlight.toastText());
        // The backgrounds are compared by the drawable resource they were made from, which is how
        // the off look is told apart.
        assertEquals(R.drawable.background, shadowOf(view.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.no_off,
                shadowOf(view.findViewById(R.id.no_off).getBackground()).getCreatedFromResId());
    }
}
