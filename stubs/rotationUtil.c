/*
 * Stand-in for the device's librotationUtil, the driver of the motorised camera head, which
 * can't be had off the phone. It simulates one head: its angle from the back (0) to the front
 * (ROTATION_ANGLE_TOTLA), whether the motor is open, the hall range read from the angle and
 * the flash brightness last set. Only the natives that com.oppo.camera.RotationUtils declares.
 */
#include <jni.h>

#define ANGLE_TOTAL 215
#define DIRECTION_TO_BACK 0
#define ROTATION_ENABLE 1
#define HALL_RANGE_SPAN 40
#define HALL_RANGE_MAX 4

static int angle = 0;
static int motor_open = 0;
static int flash_brightness = 0;

/* hall ranges 1..4, one every 40 degrees from the back; the last reaches the front */
static int hall_range(void) {
    int range = angle / HALL_RANGE_SPAN + 1;
    return range > HALL_RANGE_MAX ? HALL_RANGE_MAX : range;
}

static int rotate(jint direction, jint amount, jint enable) {
    if (!motor_open) {
        return -1;
    }
    if (enable != ROTATION_ENABLE) {
        return 0;
    }
    angle += direction == DIRECTION_TO_BACK ? -amount : amount;
    angle = angle < 0 ? 0 : angle > ANGLE_TOTAL ? ANGLE_TOTAL : angle;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_startRotationNative(JNIEnv *env, jclass cls,
        jint mode, jint direction, jint amount, jint speed, jint enable) {
    return rotate(direction, amount, enable);
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_startRotationNativeBlock(JNIEnv *env, jclass cls,
        jint mode, jint direction, jint amount, jint speed, jint enable, jint block) {
    return rotate(direction, amount, enable);
}

/* rotations finish at once here, so there is nothing left to stop */
JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_stopRotateNative(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_stopRotorMotorNative(JNIEnv *env, jclass cls) {
    motor_open = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_setFlashBrightness(JNIEnv *env, jclass cls, jint brightness) {
    flash_brightness = brightness;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_openMotor(JNIEnv *env, jclass cls) {
    motor_open = 1;
    return 0;
}

/* 0 when the camera faces front, 1 when it faces back */
JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_getRotateCameraStatus(JNIEnv *env, jclass cls) {
    return angle > ANGLE_TOTAL / 2 ? 0 : 1;
}

/* a head held in the range named by rotation_lock stays where it is */
JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_turnCameraToBackNative(JNIEnv *env, jclass cls,
        jint mode, jint direction, jint rotation_lock) {
    if (hall_range() == rotation_lock) {
        return 0;
    }
    return rotate(DIRECTION_TO_BACK, ANGLE_TOTAL, ROTATION_ENABLE);
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_turnCameraToFrontNative(JNIEnv *env, jclass cls,
        jint mode, jint direction) {
    return rotate(!DIRECTION_TO_BACK, ANGLE_TOTAL, ROTATION_ENABLE);
}

JNIEXPORT jint JNICALL Java_com_oppo_camera_RotationUtils_getRhallRange(JNIEnv *env, jclass cls) {
    return hall_range();
}
