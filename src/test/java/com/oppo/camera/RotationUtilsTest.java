/*
 * Checks the motorised camera head's state as kept by RotationUtils, whose methods are static, so
 * their state outlives each test. Before each test the motor is opened and the head turned to the
 * back, and each test then drives rotations and resets and reads back the hall range and the front
 * or back status. The tests expect hall range 1 at the back end and status 1 for back.
 */
package com.oppo.camera;

import static com.oppo.camera.RotationUtils.ROTATION_DIRECTION_TO_BACK;
import static com.oppo.camera.RotationUtils.ROTATION_DIRECTION_TO_FRONT;
import static com.oppo.camera.RotationUtils.ROTATION_DISABLE;
import static com.oppo.camera.RotationUtils.ROTATION_ENABLE;
import static com.oppo.camera.RotationUtils.ROTATION_MODE_DEFAULT;
import static com.oppo.camera.RotationUtils.ROTATION_SPEED_SPEED_0;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs under the same configuration as the app's tests: the motor library binds to one sandbox. */
@RunWith(RobolectricTestRunner.class)
public class RotationUtilsTest {
    /**
     * Values that getRotateCameraStatus is expected to return for the two ends.
     */
    static final int FRONT = 0;
    static final int BACK = 1;

    @Before
    public void headAtTheBack() {
        // Opening the motor comes first, and the reset to the back gives every test the same
        // starting point whatever the last test left.
        RotationUtils.openMotor();
        RotationUtils.turnCameraStatusToBack(0);
    }

    /**
     * Fixes the mode and the speed, so a test varies only direction, angle and enable.
     */
    static void rotate(int direction, int angle, int enable) {
        RotationUtils.startRotation(ROTATION_MODE_DEFAULT, direction, angle, ROTATION_SPEED_SPEED_0, enable);
    }

    @Test
    public void rotationsMoveByAngleAndDirectionUpToTheEnds() {
        rotate(ROTATION_DIRECTION_TO_FRONT, 45, ROTATION_ENABLE);
        // A 45-degree turn from the back is expected to leave hall range 2, with the status still
        // back because the head has not reached the front.
        assertEquals(2, RotationUtils.getRhallRange());
        assertEquals(BACK, RotationUtils.getRotateCameraStatus());

        RotationUtils.startRotationBlock(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_FRONT, 200,
                ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
        // The blocking 200-degree call is followed by stop, and only then is the status expected
        // to read front.
        RotationUtils.stopRotate();
        assertEquals(FRONT, RotationUtils.getRotateCameraStatus());
        rotate(ROTATION_DIRECTION_TO_BACK, 100, ROTATION_ENABLE);
        assertEquals(3, RotationUtils.getRhallRange());

        // A disabled request must not move the head, so range 3 from the step above still holds.
        rotate(ROTATION_DIRECTION_TO_BACK, 80, ROTATION_DISABLE);
        assertEquals(3, RotationUtils.getRhallRange());
        // The 300-degree turn overshoots, so the head is expected to stop at the back end, which
        // is range 1.
        rotate(ROTATION_DIRECTION_TO_BACK, 300, ROTATION_ENABLE);
        assertEquals(1, RotationUtils.getRhallRange());
    }

    @Test
    public void resetsReachTheirEndFromEveryHallRangeUnlessLockedThere() {
        // Angles from 0 to 150 start the reset from each hall range in turn.
        for (int angle : new int[] {0, 60, 100, 150}) {
            RotationUtils.turnCameraStatusToBack(0);
            rotate(ROTATION_DIRECTION_TO_FRONT, angle, ROTATION_ENABLE);
            int range = RotationUtils.getRhallRange();
            // Passing the range the head is in keeps it there, so the range must not change.
            RotationUtils.resetCameraStatusToFront(range);
            assertEquals(range, RotationUtils.getRhallRange());

            RotationUtils.resetCameraStatusToFront(0);
            assertEquals(FRONT, RotationUtils.getRotateCameraStatus());
            rotate(ROTATION_DIRECTION_TO_BACK, angle, ROTATION_ENABLE);
            RotationUtils.resetCameraStatusToBack(0);
            assertEquals(1, RotationUtils.getRhallRange());
        }
        // The same reset to the back is checked from the front end, outside the loop.
        RotationUtils.turnCameraStatusToFront();
        RotationUtils.resetCameraStatusToBack(0);
        assertEquals(BACK, RotationUtils.getRotateCameraStatus());
    }
}
