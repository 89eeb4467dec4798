/*
 * Drives a torch screen in which two image buttons toggle a steady light and an SOS blink. The
 * light goes to the camera flash through CameraTool, or, when CameraTool.isSupportCameraRotate
 * holds and soft-light mode or the front camera is active, to a soft light switched by broadcast.
 * A Handler runs the SOS loop, which toggles the light and reposts itself after 400 ms or 1000 ms;
 * the same Handler runs delayed hint hiding and startup steps. Each change is broadcast as a
 * FLASHLIGHT_STATE_CHANGED intent carrying a LIGHT_STATE value. init must run after inflation so
 * the buttons exist, and the owner calls onPause, onResume and close around its lifecycle.
 */
package com.oppo.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.RotationUtils;

@SuppressLint("HandlerLeak")
public class FlashLightView extends RelativeLayout {

    /**
     * Light states are sent in the state broadcast and kept in mLightState. onPause saves the
     * current one, and onResume restores only ON or SOS_ON.
     */
    public static final int LIGHT_STATE_UNKNOW = -1;
    public static final int LIGHT_STATE_ON = 0;
    public static final int LIGHT_STATE_OFF = 1;
    public static final int LIGHT_STATE_SOS_ON = 2;
    public static final int LIGHT_STATE_SOS_OFF = 3;
    public static final int LIGHT_STATE_CLOSE = 4;
    public int mLightState = LIGHT_STATE_CLOSE;
    /**
     * Handler message codes. MSG_OPEN_FLASH_LIGHT_SOS both starts SOS and drives every later blink
     * step.
     */
    private static final int MSG_OPEN_FLASH_LIGHT_SOS = 1;
    private static final int MSG_CLOSE_FLASH_LIGHT_SOS = 2;
    private static final int MSG_CLOSE_HINT = 3;
    private static final int MSG_OPEN_SWITCH = 4;
    private static final int MSG_UNABLE_OPEN_NOW = 5;
    private static final int MSG_SET_LIGHT_ON = 6;

    /**
     * Delays in milliseconds between SOS toggles, picked by isSosLongState.
     */
    private static final int TIME_OF_SOS_SHORT = 400;
    private static final int TIME_OF_SOS_LONG = 1000;
    /**
     * Brightness values put in the soft-light broadcast's LightBreightness extra.
     */
    private static final int SOFT_LIGHT_OFF = 0;
    private static final int SOFT_LIGHT_ON = 1;

    /**
     * These flags are static, so every instance in the process shares them; isOpen and the touch
     * toggles read them.
     */
    private static boolean isOpenSwitch = false;
    private static boolean isOpenSwitchSos = false;

    private boolean mIsLowBattery = false;
    private boolean mIsClickable = false;
    private boolean mIsSoftLightMode = false;
    private boolean mIsSoftLightStateOpen = false;
    /**
     * Passed to CameraTool.openCameraService each time the camera is opened; set by init.
     */
    private boolean mIsAllowOpenCamera = true;

    /**
     * Cycles through 0 to 11 in isSosLongState to choose between short and long SOS delays.
     */
    private int mSosTimeCount = 0;

    private ImageView switchView;
    private ImageView switchSosView;

    private Camera mCamera;
    private RelativeLayout mHintView;
    private Context mContext;
    private SoundPool pool;
    private int sourceId;
    /**
     * Saved by onPause and read by onResume. It starts as LIGHT_STATE_ON, so a resume before any
     * pause turns the steady light on.
     */
    private int pauseState = LIGHT_STATE_ON;

    /**
     * Uses the looper of the thread that creates the view, so messages posted from init's worker
     * thread do their view work there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_OPEN_FLASH_LIGHT_SOS:
                openSos();
                break;
            case MSG_CLOSE_FLASH_LIGHT_SOS:
                closeSos();
                break;
            case MSG_CLOSE_HINT:
                hideToastHint();
                break;
            case MSG_OPEN_SWITCH:
                 openSwitch();
                break;
            case MSG_UNABLE_OPEN_NOW:
                setNoAvailableView();
                break;
            // Lock-screen startup. The camera is opened first because setFlashLightOn uses
            // mCamera, then the switch image is set and the light turned on, and only then are
            // taps enabled.
            case MSG_SET_LIGHT_ON:
                initCamera();
                setSwitchOn();
                setFlashLightOn();
                setClickable(true);
                break;

            }
        }

        private void closeSos() {
            // Resetting the counter makes the next SOS run start with short delays.
            mSosTimeCount = 0;
        }

        // One SOS step: it toggles the light and schedules itself again, so blinking goes on until
        // closeSwitchSos removes the pending message.
        private void openSos() {
            if (CameraTool.checkIsSupportCameraAutoRotate(mContext)) {
                // open device rotate
                RotationUtils.openMotor();
                // device rotate
                RotationUtils.resetCameraStatus();
                Log.d("FlashLightView", "auto rotate carema");
            }
            sendFlashLightStateChangedBroadcast(LIGHT_STATE_SOS_ON);
            // The soft light's state is not read back, so mIsSoftLightStateOpen tracks the toggle.
            // The flash is closed first so that only the soft light blinks.
            if (CameraTool.isSupportCameraRotate
                    && (mIsSoftLightMode || CameraTool.isCameraFrontState())) {
                CameraTool.closeFlashLight(mCamera);
                if (mIsSoftLightStateOpen) {
                    mIsSoftLightStateOpen = false;
                    setSoltLight(SOFT_LIGHT_OFF);
                } else {
                    setSoltLight(SOFT_LIGHT_ON);
                    mIsSoftLightStateOpen = true;
                }

            } else {
                if (CameraTool.isSupportCameraRotate) {
                    setSoltLight(SOFT_LIGHT_OFF);
                }
                // On the flash path the current mode decides the toggle. A mode other than torch
                // or off leaves the light unchanged, but the step is still rescheduled.
                String mode = CameraTool.getFalshLightState(mCamera);
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                    CameraTool.closeFlashLight(mCamera);
                    setBackgroundResource(R.drawable.background);
                } else if (Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
                    CameraTool.openFlashLight(mCamera);
                    setBackgroundResource(R.drawable.background_press);
                }
            }
            if (isSosLongState()) {
                sendEmptyMessageDelayed(MSG_OPEN_FLASH_LIGHT_SOS,
                        TIME_OF_SOS_LONG);
            } else {
                sendEmptyMessageDelayed(MSG_OPEN_FLASH_LIGHT_SOS,
                        TIME_OF_SOS_SHORT);
            }
        }
    };

    /**
     * Acts only on ACTION_DOWN and only after setClickable(true). The two switches exclude each
     * other: pressing one closes the other, then toggles itself. It returns true to consume every
     * event.
     */
    OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if(mIsClickable){
                    startAudio();
                    hideToastHint();
                    if (v == switchView) {
                        closeSwitchSos();
                        if (isOpenSwitch) {
                            closeSwicth();
                        } else {
                            openSwitch();
                        }

                    } else if (v == switchSosView) {
                        closeSwicth();
                        if (isOpenSwitchSos) {
                            closeSwitchSos();
                        } else {
                            openSwitchSos();
                        }
                    }
                }
              
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
            }
            return true;
        }

    };

    public FlashLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    public void setLowBatteryState(boolean isLow) {
        mIsLowBattery = isLow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created on attach and released on detach, so startAudio needs the view to be attached.
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        sourceId = pool.load(mContext, R.raw.audio, 0);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("FlashLightView", "onDetachedFromWindow call.");
        pool.release();
        pool = null;
    }

    /**
     * Must run after the layout is inflated. A normal start opens the camera on a worker thread
     * and then posts MSG_OPEN_SWITCH to light it on the Handler's thread. A lock-screen start
     * leaves the whole sequence to MSG_SET_LIGHT_ON, 500 ms later.
     */
    public void init(boolean isFromLock, boolean isAllowOpenCamera) {
        mHintView = (RelativeLayout) this.findViewById(R.id.hint);
        switchView = (ImageView) findViewById(R.id.no_off);
        switchSosView = (ImageView) findViewById(R.id.sos);
        mIsAllowOpenCamera = isAllowOpenCamera;
        switchView.setOnTouchListener(mTouchListener);
        switchSosView.setOnTouchListener(mTouchListener);

        if (!isFromLock) {
            new Thread() {
                public void run() {
                    initCamera();
                    mHandler.sendEmptyMessage(MSG_OPEN_SWITCH);
                    setClickable(true);
                }
            }.start();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_SET_LIGHT_ON, 500);

        }

    }
    
    /**
     * @return lightStates
     *
     */
    public boolean isOpen(){
        // True if either the steady light or SOS is on, as recorded in the static flags.
        return isOpenSwitch || isOpenSwitchSos;
    }

    public void initCamera() {
        if (mCamera == null) {
            mCamera = openFlashLishService();
        }
    }

    private void startAudio() {
        pool.play(sourceId, 1, 1, 0, 0, 1);
    }

    /**
     * If the camera can't be opened, posts MSG_UNABLE_OPEN_NOW so the error hint and off images
     * are shown on the Handler's thread, and returns null.
     */
    private Camera openFlashLishService() {
        if (mCamera == null) {
            mCamera = CameraTool.openCameraService(mIsAllowOpenCamera);
        }
        if (mCamera != null) {
        } else {
            mHandler.sendEmptyMessage(MSG_UNABLE_OPEN_NOW);
        }
        return mCamera;
    }

    private void setNoAvailableView() {
        showToastHint(R.string.unable_to_open_camera);
        setBackgroundResource(R.drawable.background);
        switchView.setBackgroundResource(R.drawable.no_off);
    }

    /**
     * The hint hides itself after 3000 ms through MSG_CLOSE_HINT. Each call queues another delayed
     * hide.
     */
    public void showToastHint(int resId) {
        View hintView = findViewById(R.id.hintLayout);
        if (hintView != null) {
            ((TextView) hintView.findViewById(R.id.toastText)).setText(resId);
            hintView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_HINT, 3000);
        }

    }

    public void hideToastHint() {
        View hintView = findViewById(R.id.hintLayout);
        if (hintView != null) {
            // Drops pending auto-hides so an old message can't hide a later hint early.
            mHandler.removeMessages(MSG_CLOSE_HINT);
            hintView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clearing mCamera makes the next openFlashLishService open the camera again.
     */
    public void closeFlashLightService() {
        if (mCamera != null) {
            mCamera = CameraTool.closeCameraService(mCamera);
            mCamera = null;
        }
    }

    /**
     * Both modes are closed before the camera is released, because closeSwicth does nothing once
     * mCamera is null.
     */
    public void close() {
        closeSwitchSos();
        closeSwicth();
        closeFlashLightService();
        Log.w("FlashLightView", "close call!! mCamera= " + mCamera);
    }

    public void onPause() {
        // Saved before the close calls, because they overwrite mLightState with SOS_OFF and then
        // OFF.
        pauseState = mLightState;
        closeSwitchSos();
        closeSwicth();

    }

    public void onResume() {
        Log.d("FlashLightView", "onResume call, pauseState=" + pauseState);
        // Reopens the camera, then restores only the steady light or SOS. Any other saved state
        // leaves the light off.
        openFlashLishService();
        if (pauseState == LIGHT_STATE_ON) {
            closeSwitchSos();
            openSwitch();
        } else if (pauseState == LIGHT_STATE_SOS_ON) {
            closeSwicth();
            openSwitchSos();
        }
    }

    /**
     * The on images, state and flag are set only when the camera opens. The low-battery hint is
     * shown either way.
     */
    public void openSwitch() {
        Log.d("FlashLightView", "openSwitch!!!!!!!");
        if (CameraTool.checkIsSupportCameraAutoRotate(mContext)) {
            // open device rotate
            RotationUtils.openMotor();
            // device rotate
            RotationUtils.resetCameraStatus();
            Log.d("FlashLightView", "auto rotate carema");
        }
        openFlashLishService();

        if (mCamera != null) {
            if (switchView != null) {
                switchView.setBackgroundResource(R.drawable.no_off_press);
                setBackgroundResource(R.drawable.background_press);
                mLightState = LIGHT_STATE_ON;
                isOpenSwitch = true;
                sendFlashLightStateChangedBroadcast(LIGHT_STATE_ON);
                // soft light in soft light mode or when the camera faces front
                if (CameraTool.isSupportCameraRotate
                        && (mIsSoftLightMode || CameraTool
                                .isCameraFrontState())) {
                    setSoltLight(SOFT_LIGHT_ON);
                } else {
                    CameraTool.openFlashLight(mCamera);
                }
            }
        }
        if (mIsLowBattery) {
            showToastHint(R.string.low_battery);
        }

    }

    /**
     * Updates only the switch images, state and flag. The light itself is turned on by
     * setFlashLightOn, which MSG_SET_LIGHT_ON calls right after.
     */
    public void setSwitchOn() {
        Log.d("FlashLightView", "openSwitch!!!!!!!");
        if (switchView == null) {
            return;
        }

        openFlashLishService();
        if (mCamera != null) {
            if (switchView != null) {
                switchView.setBackgroundResource(R.drawable.no_off_press);
                 setBackgroundResource(R.drawable.background_press);
                mLightState = LIGHT_STATE_ON;
                isOpenSwitch = true;
            }
        }
        if (mIsLowBattery) {
            showToastHint(R.string.low_battery);
        }
    }

    public void setFlashLightOn() {
        if (CameraTool.checkIsSupportCameraAutoRotate(mContext)) {
            // open device rotate
            RotationUtils.openMotor();
            // device rotate
            RotationUtils.resetCameraStatus();
            Log.d("FlashLightView", "auto rotate carema");
        }
        sendFlashLightStateChangedBroadcast(LIGHT_STATE_ON);
        // soft light in soft light mode or when the camera faces front
        if (CameraTool.isSupportCameraRotate
                && (mIsSoftLightMode || CameraTool.isCameraFrontState())) {
            setSoltLight(SOFT_LIGHT_ON);
        } else {
            CameraTool.openFlashLight(mCamera);
        }
    }

    public void closeSwicth() {
        // Uses the same soft-light condition as openSwitch to choose which light to turn off, and
        // needs an open camera and inflated views.
        if (mCamera != null && switchView != null) {
            sendFlashLightStateChangedBroadcast(LIGHT_STATE_OFF);

            if (CameraTool.isSupportCameraRotate
                    && (mIsSoftLightMode || CameraTool.isCameraFrontState())) {
                setSoltLight(SOFT_LIGHT_OFF);
            } else {
                CameraTool.closeFlashLight(mCamera);
            }

            switchView.setBackgroundResource(R.drawable.no_off);
            setBackgroundResource(R.drawable.background);
            mLightState = LIGHT_STATE_OFF;
            isOpenSwitch = false;
        }
    }

    public void openSwitchSos() {

        openFlashLishService();
        if (switchSosView != null && mCamera != null) {
            switchSosView.setBackgroundResource(R.drawable.sos_press);
            setBackgroundResource(R.drawable.background_press);

            // Queues the first SOS step at once; each step then schedules the next.
            mHandler.sendEmptyMessageAtTime(MSG_OPEN_FLASH_LIGHT_SOS, 0);
            mLightState = LIGHT_STATE_SOS_ON;
            isOpenSwitchSos = true;
        }
        if (mIsLowBattery) {
            showToastHint(R.string.low_battery);
        }
    }

    /**
     * Runs whether or not SOS is on. It removes pending blink steps and queues a counter reset.
     */
    public void closeSwitchSos() {
        if (switchSosView != null) {
            switchSosView.setBackgroundResource(R.drawable.sos);
        }
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_FLASH_LIGHT_SOS, 0);
        mHandler.removeMessages(MSG_OPEN_FLASH_LIGHT_SOS);
        mLightState = LIGHT_STATE_SOS_OFF;
        isOpenSwitchSos = false;
    }

    private boolean isSosLongState() {
        // mod is taken before the increment. Counts 0 to 5 give mod 0 and a 400 ms delay, and
        // counts 6 to 11 give mod 1 and 1000 ms. After 11 the count wraps to 0, so six short steps
        // and six long ones repeat.
        int mod = mSosTimeCount / 6;
        if (mSosTimeCount < 11) {
            mSosTimeCount++;
        } else {
            mSosTimeCount = 0;
        }
        return (mod != 0);
    }

    /**
     * Hides the lock hint when setHintGone's 3000 ms fade ends.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if (mHintView != null) {
                mHintView.setVisibility(GONE);
            }

        }

    };

    public void setHintVisible() {
        if (mHintView != null) {
            mHintView.setVisibility(VISIBLE);
        }
    }

    public void setHintGone() {
        if (mHintView != null) {
            AnimationSet animationSet = new AnimationSet(false);
            AlphaAnimation animation = new AlphaAnimation(1f, 0.0f);
            animationSet.addAnimation(animation);
            animationSet.setDuration(3000);
            animationSet.setAnimationListener(mAnimationListener);
            mHintView.startAnimation(animationSet);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
    }

    /**
     * Sent only when CameraTool.isSupportCameraRotate holds, with LightID 1 and SOFT_LIGHT_ON or
     * SOFT_LIGHT_OFF as the brightness.
     */
    public void setSoltLight(int on) {
        if (CameraTool.isSupportCameraRotate) {
            Intent intent = new Intent("com.oppo.camera.OpenLight");
            intent.putExtra("LightID", 1);
            intent.putExtra("LightBreightness", on);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * If the steady light is on, moves it to the other light at once. Otherwise it only records
     * the mode for the next openSwitch.
     */
    public void switchLightMode(boolean isSoftMode) {
        if (CameraTool.isSupportCameraRotate) {
            mIsSoftLightMode = isSoftMode;
            if (mIsSoftLightMode) {
                if (isOpenSwitch) {
                    CameraTool.closeFlashLight(mCamera);
                    setSoltLight(SOFT_LIGHT_ON);
                    // work as torch , but the hardware is Softlight
                }
            } else {
                // close softlight
                if (isOpenSwitch) {
                    CameraTool.openFlashLight(mCamera);
                    setSoltLight(SOFT_LIGHT_OFF);
                }
            }
        }
    }

    private void sendFlashLightStateChangedBroadcast(int state) {
        Log.v("FlashLightView", "sendFlashLightStateChangedBroadcast state = "
                + state);
        Intent intent = new Intent(
                "oppo.intent.action.FLASHLIGHT_STATE_CHANGED");
        intent.putExtra("state", state);
        mContext.sendBroadcast(intent);

    }

}
