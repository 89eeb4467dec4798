/*
 * Shows the flashlight over the lock screen as a FlashLightActivity flagged with
 * mIsFromLockFlashLight and FLAG_SHOW_WHEN_LOCKED. Unless it was started by the screen-off
 * gesture, it broadcasts a key lock mode on create and resets it to normal on destroy or on a stop
 * request. It closes the light and finishes on Back, on a stop broadcast, or when the window gains
 * focus with no Home key-down seen. A gesture start instead finishes on screen off when no light
 * is on. With weak biometric unlock on a showing keyguard, a non-gesture start finishes straight
 * after setup.
 */
package com.oppo.flashlight;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.internal.widget.LockPatternUtils;

/**
 * used to Lock screen for show the flashlightactivity
 *
 */
public class LockFlashLightActivity extends FlashLightActivity {
    public static final String      TAG               = "void_LockFlashLightActivity";
    private boolean                 mIsGestureFlashLight = false;
    private boolean                 mIsScreenOn          = true;
    private static final String     ACTION_STOP_FLASH = "oppo.intent.action.STOP_LOCK_FLASHLIGHT";
    /**
     * Modes sent in KEY_LOCK_MODE broadcasts: HOME while the activity is active, NORMAL when it
     * leaves.
     */
    private static final int        KEY_LOCK_MODE_NORMAL = 0;
	private static final int        KEY_LOCK_MODE_POWER = 1;
    private static final int        KEY_LOCK_MODE_POWER_HOME = 2;
    private static final int        KEY_LOCK_MODE_HOME = 3;
    private Handler                 mHandler          = new Handler();
    /**
     * Set by an uncanceled Home key-down; it keeps the delayed focus check from shutting down.
     */
    private boolean                 mKeyDown;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        	if (!event.isCanceled()) {
                mKeyDown = true;
            }
            break;
        }
        // Returning false leaves the key unhandled here.
        return false;
    };

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (!event.isCanceled()) {
                Log.v(TAG, "onKeyUp");
                shutdownFlashLightWhenLock();
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate , " + this);
        // These fields are set before super.onCreate, so they are already in place while it runs.
        mIsGestureFlashLight = getIntent().getBooleanExtra("IsScreenoffGesture", false) ;
        checkKeyguard() ;
        mIsFromLockFlashLight = true;
        super.onCreate(savedInstanceState);

        if (!mIsGestureFlashLight) {
        	setPauseEventMode(KEY_LOCK_MODE_HOME,getApplicationContext());
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STOP_FLASH);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);

        // checkKeyguard may have cleared mIsAllowOpenCamera. The receiver is already registered,
        // so onDestroy's unregister still matches.
        if (!mIsAllowOpenCamera) {
            finish();
        }
    }

	//lock screen
	//notice keyevent lock system
	public static void setPauseEventMode(int nMode, Context context)
	{
		// Tells the system which key lock mode applies, naming this process in the extras.
		Intent keyintent = new Intent("com.oppo.intent.action.KEY_LOCK_MODE");
		
		keyintent.putExtra("KeyLockMode", nMode);
		
		keyintent.putExtra("ProcessName", "com.oppo.flashlight");
		
		context.sendBroadcast(keyintent);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged , hasFocus = " +hasFocus);
        // Waits 100 ms, then shuts down unless a Home key-down has been recorded.
        if (hasFocus&& !mIsGestureFlashLight) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!mKeyDown ) {
                        shutdownFlashLightWhenLock();
                    }
                }
            }, 100);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the light and camera first, blocks the calling thread for 200 ms, then finishes with
     * no exit animation.
     */
    private void shutdownFlashLightWhenLock() {
        if (mFlashLightView != null) {
            mFlashLightView.close();
        }
        // end the activity
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        finish();

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy , " + this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        if (!mIsGestureFlashLight) {
        	setPauseEventMode(KEY_LOCK_MODE_NORMAL,getApplicationContext());
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action: " + action);
            // A stop request resets the key lock mode and then shuts down. Gesture starts ignore
            // it.
            if (ACTION_STOP_FLASH.equals(action)) {

            	Log.d(TAG, "From home, stop flash light");
            	//not stop flash light when gesture flash light
            	if(!mIsGestureFlashLight)
            	{
            		setPauseEventMode(KEY_LOCK_MODE_NORMAL, getApplicationContext());
            		shutdownFlashLightWhenLock();
            	}
            }

            // For a gesture start, screen off ends the activity only when neither light is on.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && mIsGestureFlashLight) {
                Log.d(TAG, "mFlashLightView.isOpen() = "+mFlashLightView.isOpen());
                if (!mFlashLightView.isOpen()) {
                	shutdownFlashLightWhenLock();
                }

            }

            if (Intent.ACTION_SCREEN_ON.equals(action) && mIsGestureFlashLight) {
                Log.d(TAG, "mFlashLightView.isOpen() = "+mFlashLightView.isOpen());
                if (mFlashLightView.isOpen()) {
                } 

            }
        }
    };
    private boolean isUsingBiometricWeak() {
        LockPatternUtils lockPatternUtils = new LockPatternUtils(getApplicationContext());
        return lockPatternUtils.usingBiometricWeak()
                && lockPatternUtils.isBiometricWeakInstalled();
    }
    private boolean isKeyguardShowing() {
        KeyguardManager keyguardManager =  (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE) ;
        return keyguardManager .inKeyguardRestrictedInputMode() ;
    }
    /**
     * Blocks only non-gesture starts, and only when weak biometric unlock is in use while the
     * keyguard is showing.
     */
    private void checkKeyguard() {
        if (isUsingBiometricWeak() && isKeyguardShowing()) {
            if (!mIsGestureFlashLight) {
            mIsAllowOpenCamera = false;
            }
        }
    }

}
