package com.mivorio.dev762306.app879075;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** What the platform offers for setting a photo as the wallpaper, by API level. */
public final class WallpaperCompat
{
    /** The "set as" (ACTION_ATTACH_DATA) chooser takes a wallpaper from Gingerbread on. */
    public static boolean hasSetAsChooser()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean supportsChooser()
    {
        return hasSetAsChooser();
    }

    /** The platform's own wallpaper screen stands in only where the "set as" chooser is missing. */
    public static boolean hasFallback()
    {
        return !hasSetAsChooser();
    }

    public static void showFallback(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
