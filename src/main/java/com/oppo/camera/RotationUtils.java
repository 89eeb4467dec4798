/*
 * Wraps the native "rotationUtil" library, loaded once in the static block, to drive a motorised
 * rotating camera head. Each Java method forwards fixed or caller-supplied mode, direction, angle
 * and speed codes to a native call and logs the native result code. The two reset methods read the
 * current hall range from getRhallRange and map it to an angle. They skip the move when the
 * caller's rotation_lock already equals that range. resetCameraStatus reads getRotateCameraStatus
 * and turns the head to the back only when it reports 0.
 */
package com.oppo.camera;

import android.content.Context;
import android.util.Log;

public class RotationUtils {

    // Rotation Mode
    public static final int ROTATION_MODE_STRONG = 1;
    /**
     * The reset and turn helpers below always pass ROTATION_MODE_DEFAULT; only callers of
     * startRotation or startRotationBlock can choose another mode.
     */
    public static final int ROTATION_MODE_DEFAULT = 6;

    // Rotation Direction
    public static final int ROTATION_DIRECTION_TO_BACK = 0;
    public static final int ROTATION_DIRECTION_TO_FRONT = 1;

    // Rotation Angle
    public static final int ROTATION_ANGLE_PRE_CLICKRD=15;
    public static final int ROTATION_ANGLE_SLOW = 20;
    public static final int ROTATION_ANGLE_40 = 40;
    public static final int ROTATION_ANGLE_45 = 45;
    public static final int ROTATION_ANGLE_80 = 80;
    public static final int ROTATION_ANGLE_90 = 90;
    public static final int ROTATION_ANGLE_110 = 110;
    public static final int ROTATION_ANGLE_120 = 120;
    public static final int ROTATION_ANGLE_150 = 150;
    public static final int ROTATION_ANGLE_190 = 190;
    /**
     * The reset helpers use ROTATION_ANGLE_TOTLA as their largest step: toward the front from hall
     * range 1, and toward the back from hall range 4.
     */
    public static final int ROTATION_ANGLE_TOTLA = 215;
	public static final int ROTATION_ANGLE_TOTLA_SLOW = 215;

    // Rotation Speed
    public static final int ROTATION_SPEED_SPEED_0 = 0;
    public static final int ROTATION_SPEED_SPEED_1 = 1;
    public static final int ROTATION_SPEED_SPEED_2 = 2;
    public static final int ROTATION_SPEED_SPEED_3 = 3;
    public static final int ROTATION_SPEED_SPEED_4 = 4;
    public static final int ROTATION_SPEED_SPEED_5 = 5;
    public static final int ROTATION_SPEED_SPEED_6 = 6;
    public static final int ROTATION_SPEED_SPEED_7 = 7;
    public static final int ROTATION_SPEED_SPEED_8 = 8;

    /**
     * Every reset helper passes ROTATION_ENABLE as the enable argument.
     */
    public static final int ROTATION_ENABLE = 1;
    public static final int ROTATION_DISABLE = 0;

    // Rotation IS BLOCK
    public static final int ROTATION_NEED_BLOCK = 1;
    public static final int ROTATION_NOT_BLOCK = 0;
    
    // Flash Light Diffused plate Brightness
    public static final int DIFFUSED_FLASH_BRIGHTNESS_BRIGHTNESS = 255;
    public static final int DIFFUSED_FLASH_BRIGHTNESS_MICRO_BRIGHTNESS = 65;
    public static final int DIFFUSED_FLASH_BRIGHTNESS_DARK = 1;
    public static final int CLOSE_DIFFUSED_FLASH = 0;
    private static final String TAG = "RotationUtils";
    /**
     * Shared static state: setContext stores the Context and release clears it, so the Context
     * stays reachable from this class until release is called.
     */
    private static Context mContext = null;

    public static void setContext(Context context) {
            mContext = context;
    }

    public static void release() {
        mContext = null;
    }

	static {
		try {
			System.loadLibrary("rotationUtil");

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "RotorMotorUtils load rotormotor_jni so failed...");

		}

	}

    /**
     * Passes every argument to the native call unchanged, with no range checks here, and returns
     * the native result code after logging it.
     */
    public static int startRotation(int rotation_mode, int direction, int angle, int speed, int enable){
        int ret = startRotationNative(rotation_mode, direction, angle, speed, enable);
        Log.v(TAG, "startRotationNative,ret:" + ret);
        return ret;
    }

    /**
     * The native stop result is only logged; callers get no return value.
     */
    public static void stopRotate(){
        int ret = stopRotateNative();
        Log.v(TAG, "stopRotate,ret:" + ret);
    }

    /**
     * Picks a forward angle from the hall range: 1 gives ROTATION_ANGLE_TOTLA, 2 gives 190, 3 or 4
     * give 150, and 5 gives 110. Any other value, including 0 or a negative one, starts nothing.
     * For example, range 2 with rotation_lock 0 starts a front rotation with ROTATION_ANGLE_190 at
     * speed 0, while range 2 with lock 2 does nothing.
     */
    public static void resetCameraStatusToFront(int rotation_lock) {
        int hallRange = getRhallRange();
        Log.v(TAG, "resetCameraStatusToFront,getRhallRange():"+ hallRange);
        switch(hallRange){
            case 1:
                if(rotation_lock != 1){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_FRONT,RotationUtils.ROTATION_ANGLE_TOTLA,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
            case 2:
                if(rotation_lock != 2){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_FRONT,RotationUtils.ROTATION_ANGLE_190,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
            case 3:
            // Ranges 3 and 4 share one angle, so a lock of either value suppresses the move for
            // both.
            case 4:
                if(rotation_lock != 3&&rotation_lock != 4){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_FRONT,RotationUtils.ROTATION_ANGLE_150,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
            case 5:
                if(rotation_lock != 5){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_FRONT,RotationUtils.ROTATION_ANGLE_110,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
                    
        }
    }
    
    /**
     * Only status 0 triggers a turn to the back, with rotation_lock 1; any other status leaves the
     * head where it is.
     */
    public static void resetCameraStatus(){ 
        int state = getRotateCameraStatus();
        Log.v(TAG, "resetCameraStatus state = " + state);
        if(state == 0) {
            turnCameraStatusToBack(1);
        }
    }
    
    /**
     * Forwards the default mode, the back direction and the caller's lock; the native result is
     * only logged.
     */
    public static void turnCameraStatusToBack(int rotation_lock){
        int ret = turnCameraToBackNative(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_BACK, rotation_lock);
        Log.v(TAG, "turnCameraStatusToBack,ret:" + ret);
    }
    
    /**
     * Unlike turnCameraStatusToBack, no lock value is forwarded, and the result is only logged.
     */
    public static void turnCameraStatusToFront(){
        int ret = turnCameraToFrontNative(RotationUtils.ROTATION_MODE_DEFAULT, RotationUtils.ROTATION_DIRECTION_TO_BACK);
        Log.v(TAG, "turnCameraStatusToFront,ret:" + ret);
    }
    
    /**
     * Picks a backward angle from the hall range: 1 gives 40, 2 gives 80, 3 gives 120, and 4 gives
     * ROTATION_ANGLE_TOTLA. Unlike the front reset, 3 and 4 are separate cases and range 5 is not
     * handled, so it starts nothing. For example, range 3 with lock 4 starts a back rotation with
     * ROTATION_ANGLE_120.
     */
    public static void resetCameraStatusToBack(int rotation_lock) {
        int hallRange = getRhallRange();
        Log.v(TAG, "resetCameraStatusToBack,getRhallRange():"+ hallRange);
        switch(hallRange){
            case 1:
                if(rotation_lock != 1){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_BACK,RotationUtils.ROTATION_ANGLE_40,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
            case 2:
                if(rotation_lock != 2){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_BACK,RotationUtils.ROTATION_ANGLE_80,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
            case 3:
                if(rotation_lock != 3){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_BACK,RotationUtils.ROTATION_ANGLE_120,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
            case 4:
                if(rotation_lock != 4){
                    startRotation(RotationUtils.ROTATION_MODE_DEFAULT,RotationUtils.ROTATION_DIRECTION_TO_BACK,RotationUtils.ROTATION_ANGLE_TOTLA,RotationUtils.ROTATION_SPEED_SPEED_0,RotationUtils.ROTATION_ENABLE);
                }
                break;
        }
    }

    /**
     * Same arguments as startRotation, but routed through the native variant that takes a block
     * flag; the result code appears only in the log.
     */
    public static void startRotationBlock(int rotation_mode, int direction, int angle, int speed, int enable){
        int ret = startRotationNativeBlock(rotation_mode, direction, angle, speed, enable, ROTATION_NEED_BLOCK);
        Log.v(TAG, "startRotationBlock,ret:" + ret);
    }

 
    /**
     * These bind to the library loaded in the static block; calling one when that load did not
     * succeed throws UnsatisfiedLinkError.
     */
    public static native int startRotationNative(int rotation_mode, int direction, int angle, int speed, int enable);
    private static native int startRotationNativeBlock(int rotation_mode, int direction, int angle, int speed, int enable, int block);
    public static native int stopRotateNative();
    private static native int stopRotorMotorNative();
    public static native int setFlashBrightness(int brightness);
    public static native int openMotor();
    // Rotation camera head
    public static native int getRotateCameraStatus();
    private static native int turnCameraToBackNative(int mode, int direction, int rotation_lock);
    private static native int turnCameraToFrontNative(int mode, int direction);
    /**
     * Its return value selects the angle in both resetCameraStatusToFront and
     * resetCameraStatusToBack.
     */
    public static native int getRhallRange();

}
