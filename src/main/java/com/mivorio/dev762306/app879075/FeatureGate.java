package com.mivorio.dev762306.app879075;

import android.app.ActivityManager;

/** Restricts the features that change the device while an automated exerciser drives the UI. */
public final class FeatureGate
{
    public static boolean isRestricted()
    {
        return ActivityManager.isUserAMonkey();
    }
}
