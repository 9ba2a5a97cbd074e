package com.mivorio.dev762306.app879075;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of both screens. setupActivity() applies the theme, lays out the screen, sets the title and
 * the up arrow and places the ads; the screens say what each of those is.
 */
public abstract class MivorioActivity extends FragmentActivity
{
    private static final String TAG = "MivorioActivity";

    /** Decides whether a screen with the given ad style shows an ad. */
    public static class AdManager
    {
        public boolean shouldShow(Context context, String style)
        {
            return !"none".equals(style);
        }
    }

    protected abstract boolean isHomeEnabled();

    public abstract String[] getActivityClasses();

    protected abstract String getScreenName();

    protected abstract String getTitleText();

    protected abstract boolean shouldShowAd();

    protected abstract void setupLayout();

    /** The theme that the manifest gives this screen. */
    public int getThemeResId()
    {
        return ThemeResolver.resolveStyle(this);
    }

    protected final void setupActivity()
    {
        setTheme(getThemeResId());
        setupLayout();
        setTitle(getTitleText());
        final ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(isHomeEnabled());
        }
        initAds();
    }

    /** The screens place their banner after this. */
    public void initAds()
    {
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The app's log stands in for an analytics service.
        Log.i(TAG, "screen: " + getScreenName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            try
            {
                final Intent intent = new Intent(this, Class.forName(getActivityClasses()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.startActivity(this, intent);
                return true;
            }
            catch (ClassNotFoundException e)
            {
                Log.w(TAG, "No screen to go up to", e);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
