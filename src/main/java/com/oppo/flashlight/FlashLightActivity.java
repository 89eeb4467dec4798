/*
 * Hosts FlashLightView and turns lifecycle callbacks, window focus changes and system broadcasts
 * into calls on that view. onCreate builds the view and registers one receiver for battery,
 * screen-on and, when supported, camera-rotation broadcasts. Focus changes post MSG_RESUME or
 * MSG_PAUSE to mHandler, which calls resume or pause on the main thread. onStop schedules
 * MSG_CLOSE after 300 ms, and onDestroy cancels it and closes the view directly. The battery
 * branch tracks crossings of the 15 level to show a low-battery toast and set the view's
 * low-battery state.
 */
package com.oppo.flashlight;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class FlashLightActivity extends Activity {
    /**
     * Inclusive threshold: a level of 15 or below counts as low.
     */
    private final int LOW_BATTERY_VALUE = 15;
    /**
     * Message codes handled by mHandler.
     */
    private final int MSG_CLOSE = 100;
    private final int MSG_HINT_GONE = 101;
    private final int MSG_RESUME = 102;
    private final int MSG_PAUSE = 103;
    /**
     * The previous battery level seen by the receiver, compared against the threshold to detect a
     * downward crossing.
     */
    private int mLastLevel = 0;
    private boolean mHasShowPowerToast = false;
    /**
     * Both flags are passed to FlashLightView.init from onCreate, and mIsFromLockFlashLight is
     * also read on every screen-on broadcast.
     */
    protected boolean mIsFromLockFlashLight = false;
	/**
	 * Set in onCreate and cleared after the first focus change, so gaining focus for the first
	 * time does not post MSG_RESUME.
	 */
	private boolean mIsFirstStart = false;
	private boolean mIsSupportCameraRotate = false; 
	private boolean mIsScreenOn = true;
    protected boolean mIsAllowOpenCamera = true;
    FlashLightView mFlashLightView;
    IntentFilter mFilter = new IntentFilter();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFirstStart = true;
        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
  
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        
        // The check also sets CameraTool's static flag, which isCameraFrontState needs; the
        // rotation actions are registered only when the feature exists.
        if(CameraTool.checkIsSupportCameraRotate(this)){
        	CameraTool.isSupportCameraRotate = true;
         	filter.addAction("android.intent.action.CAMERA_ROTATE_FRONT");
        	filter.addAction("android.intent.action.CAMERA_ROTATE_BACK");
        }
        
        filter.addAction("android.intent.action.SCREEN_ON");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(this.receiver, filter);
    }

    /**
     * Any other key falls through from default, after super handles it, into the MENU case's
     * return. KEYCODE_MENU itself returns true without reaching super.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean handled = true;
        int keyCode = e.getKeyCode();
        // the menu key is swallowed
        switch (keyCode) {
            default:
                handled = super.dispatchKeyEvent(e);
            case KeyEvent.KEYCODE_MENU:
                return handled;
        }
    }

    protected void onResume() {
        super.onResume();
        Log.d("FlashLightActivity", "onResume.");
    }
    /**
     * When the screen is off and the light is on, this returns early, so losing focus to
     * screen-off neither pauses the light nor clears mIsFirstStart. The keep-screen-on flag is
     * held only while the window has focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("FlashLightActivity", "onWindowFocusChanged: hasFocus=" + hasFocus);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mIsScreenOn = powerManager.isScreenOn();
        Log.d("FlashLightActivity", "onWindowFocusChanged: mIsScreenOn=" + mIsScreenOn);
        if (!mIsScreenOn && mFlashLightView.isOpen()) {
            return;
        }
        if (hasFocus) {
            if (!mIsFirstStart) {
                mHandler.sendEmptyMessage(MSG_RESUME);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mHandler.sendEmptyMessage(MSG_PAUSE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mIsFirstStart = false;
    }

    private void pause() {
        if (mFlashLightView != null) {
            mFlashLightView.onPause();
            mFlashLightView.closeFlashLightService();
        }

    }

    /**
     * Rechecks window focus when the message is handled, because focus may have been lost between
     * posting MSG_RESUME and handling it.
     */
    private void resume() {
        if (mFlashLightView != null && hasWindowFocus()) {
            mFlashLightView.onResume();
        }
    }

    /**
     * Created without a Looper argument during construction, so it is bound to the main thread's
     * looper and all four actions run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CLOSE:
                Log.w("FlashLightActivity", "CLOSE flash light!");
                if (mFlashLightView != null) {
                    mFlashLightView.close();
                }
                break;

            case MSG_HINT_GONE:
                if (mFlashLightView != null) {
                    mFlashLightView.setHintGone();
                }
                break;
            case MSG_RESUME:
                resume();
                break;
            case MSG_PAUSE:
                pause();
                break;
            default:
                break;
            }
        }
    };

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancels any MSG_CLOSE still pending from onStop, so that delayed close cannot run after
        // the direct close below.
        mHandler.removeMessages(MSG_CLOSE);
        this.mFlashLightView.close();
        unregisterReceiver(this.receiver);
    }

    protected void onStop() {
        super.onStop();
        // Closing is delayed by 300 ms rather than done at once.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 300L);
    }

    /**
     * Empty and without a super call, so no instance state is saved.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Closes an open light before the default back handling finishes the activity.
     */
    public void onBackPressed() {
        boolean isOpen = false;
        if (mFlashLightView != null) {
            isOpen = mFlashLightView.isOpen();
        }
        if (isOpen && mFlashLightView != null) {
            mFlashLightView.close();
        }
        super.onBackPressed();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (FlashLightActivity.this.mFlashLightView != null) {
                if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    int level = intent.getIntExtra("level", 0);
                    // Before the toast has been shown, any low reading forces mLastLevel to 16, so
                    // the first low level always counts as a crossing, even when the battery
                    // starts at 10. A missing extra defaults to 0, which also counts as low.
                    if ((!mHasShowPowerToast) && (level <= LOW_BATTERY_VALUE)) {
                        mLastLevel = (LOW_BATTERY_VALUE + 1);
                    }
                    // Levels 20, 16, 15 show the toast at 15. Then 14 does nothing, because
                    // mLastLevel is 15. Then 18 clears the low-battery state, and a later 15 shows
                    // the toast again.
                    if ((level <= LOW_BATTERY_VALUE) && (mLastLevel > LOW_BATTERY_VALUE)) {
                        FlashLightActivity.this.mFlashLightView.showToastHint(R.string.low_battery);
                        mHasShowPowerToast = true;
                        FlashLightActivity.this.mFlashLightView.setLowBatteryState(true);
                    } else if ((mHasShowPowerToast) && (level > LOW_BATTERY_VALUE)) {
                        FlashLightActivity.this.mFlashLightView.setLowBatteryState(false);
                    }
                    mLastLevel = level;
                } else if ("android.intent.action.CAMERA_ROTATE_FRONT".equals(intent.getAction())) {
              	    // A front rotation passes true to switchLightMode and a back rotation passes
              	    // false.
              	    FlashLightActivity.this.mFlashLightView.switchLightMode(true);
                } else if ("android.intent.action.CAMERA_ROTATE_BACK".equals(intent.getAction())) {
                    FlashLightActivity.this.mFlashLightView.switchLightMode(false);
                } else if("android.intent.action.SCREEN_ON".equals(intent.getAction()) && !mIsFromLockFlashLight && mFlashLightView.isOpen()){
                    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
                    if(keyguardManager.inKeyguardRestrictedInputMode()){
                        FlashLightActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mHandler.sendEmptyMessage(MSG_PAUSE);
                    }
                }                
            }
        }
    };

    /**
     * init must follow setContentView because findViewById needs the inflated layout; the hint is
     * shown, then hidden 1000 ms later by MSG_HINT_GONE.
     */
    private void initView() {
        setContentView(R.layout.flash_light_view);
        mFlashLightView = ((FlashLightView) findViewById(R.id.flash_light_view));
        mFlashLightView.init(mIsFromLockFlashLight, mIsAllowOpenCamera);
        this.mFlashLightView.setHintVisible();
        mHandler.sendEmptyMessageDelayed(MSG_HINT_GONE, 1000L);
    }
}
