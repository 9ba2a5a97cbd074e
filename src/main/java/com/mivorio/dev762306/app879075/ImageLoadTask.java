package com.mivorio.dev762306.app879075;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Decodes one image off the main thread, no larger than the view's laid-out size, and sets it
 * only while the view's tag still holds the path (a recycled view may show another photo by then).
 */
public final class ImageLoadTask extends AsyncTask<ImageLoader, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String path;
    private final int width;
    private final int height;

    public ImageLoadTask(ImageView imageView, String path)
    {
        this.imageView = imageView;
        this.path = path;
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        width = params != null ? Math.max(params.width, 0) : 0;
        height = params != null ? Math.max(params.height, 0) : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loader)
    {
        try
        {
            return loader[0].decode(path, width, height);
        }
        catch (java.io.IOException e)
        {
            Log.w("ImageLoadTask", "Cannot decode " + path, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        if (drawable != null && path.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
        }
    }
}
