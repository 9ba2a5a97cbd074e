package com.mivorio.dev762306.app879075;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The viewer's pager. */
public class PhotoViewPager extends ViewPager
{
    /** Cleared by the viewer when a page is selected; nothing else uses it. */
    public Object e;

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
