package com.mivorio.dev762306.app879075;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Reads the theme that the manifest gives an activity (its own, else the application's). */
public final class ThemeResolver
{
    public static int resolveStyle(Activity activity)
    {
        try
        {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }
}
