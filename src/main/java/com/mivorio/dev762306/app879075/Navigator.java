/*
 * Starts another screen from the given activity, for the screens' navigation, such as going up.
 */
package com.mivorio.dev762306.app879075;

import android.app.Activity;
import android.content.Intent;

/** Moves between the app's screens. */
public final class Navigator
{
    public static void startActivity(Activity from, Intent intent)
    {
        from.startActivity(intent);
    }
}
