/*
 * Stand-in, for compiling only, of the framework's hidden LockPatternUtils, whose face-unlock
 * members exist only in Android 5.1 and older. On a phone, and under Robolectric, the
 * platform's own class is the one used; this one answers that no face unlock is set up.
 */
package com.android.internal.widget;

import android.content.Context;

public class LockPatternUtils {
    public LockPatternUtils(Context context) {
    }

    public boolean usingBiometricWeak() {
        return false;
    }

    public boolean isBiometricWeakInstalled() {
        return false;
    }
}
