package com.mivorio.dev762306.app879075;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for an ad service's banner: ads are not part of this build. The container shows only
 * where the screen's shouldShowAd() allows an ad, and stays empty.
 */
public final class AdBanner
{
    public static void show(MivorioActivity activity, LinearLayout container)
    {
        show(activity, container, AdConfig.AdPlacement.CONTENT);
    }

    public static void show(MivorioActivity activity, LinearLayout container, AdConfig.AdPlacement placement)
    {
        container.setVisibility(activity.shouldShowAd() ? View.VISIBLE : View.GONE);
    }
}
