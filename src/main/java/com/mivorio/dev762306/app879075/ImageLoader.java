/*
 * Decodes photos from the assets into drawables and keeps them in a memory cache whose budget is
 * an eighth of the heap limit, counted in bitmap bytes. loadBitmap answers from the cache at once,
 * or starts the caller's ImageLoadTask on the thread pool. That task calls decode, which puts its
 * result in the cache, so the next loadBitmap for the same path finds it. The bitmap format is
 * fixed once, when the shared instance is built, by letting the manifest's Glide modules apply
 * their options to a builder that records the decode format they set.
 */
package com.mivorio.dev762306.app879075;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the photos from the assets, in the bitmap format that the image modules registered in
 * the manifest set, and keeps them in a memory cache. One per process.
 */
public final class ImageLoader
{
    private static ImageLoader instance;

    private final Resources resources;
    private final AssetManager assets;
    private final Bitmap.Config config;
    /**
     * The budget and sizeOf are both in bytes: with a heap limit of 256 MB the cache holds up to
     * 32 MB of bitmaps before it evicts the least recently used.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8))
            {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable)
                {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context)
    {
        resources = context.getResources();
        assets = context.getAssets();
        // A one-element array, so that the anonymous builder below can write to it; if no module
        // sets a format, DEFAULT stays.
        final DecodeFormat[] format = {DecodeFormat.DEFAULT};
        final GlideBuilder builder = new GlideBuilder(context)
        {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat decodeFormat)
            {
                format[0] = decodeFormat;
                return super.setDecodeFormat(decodeFormat);
            }
        };
        // Every module applies its options in turn, so the last setDecodeFormat call decides the
        // format.
        for (GlideModule module : new ManifestParser(context).parse())
        {
            module.applyOptions(context, builder);
        }
        // Only PREFER_ARGB_8888 gives the full format; DEFAULT and any other value give RGB_565.
        config = format[0] == DecodeFormat.PREFER_ARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }

    /**
     * Synchronized, so that two first calls on different threads cannot build two instances. The
     * application context is kept rather than the caller's, so the shared instance holds no
     * screen.
     */
    public static synchronized ImageLoader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached image of the path, or null once the task has been started to decode it. */
    public BitmapDrawable loadBitmap(String path, ImageLoadTask task)
    {
        final BitmapDrawable cached = cache.get(path);
        if (cached == null)
        {
            // The task's onPostExecute sets the image later, and only if the view's tag still
            // names this path.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return cached;
    }

    /** Decodes the asset no larger than needed for width x height (0: full size) and caches it. */
    BitmapDrawable decode(String path, int width, int height) throws IOException
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size and yields no bitmap. The stream is then
        // opened again, because this pass has already consumed it.
        options.inJustDecodeBounds = true;
        try (InputStream in = assets.open(path))
        {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still covers the target. For example,
        // 2000x1500 for 250x250 goes 1→2→4 and stops at 8 (1500/8=187<250), so the image decodes
        // at 500x375. A width or height of 0 skips the loop and decodes at full size.
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height)
        {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        final Bitmap bitmap;
        try (InputStream in = assets.open(path))
        {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // A stream that cannot be decoded gives null. Nothing is cached then, so a later
        // loadBitmap tries again.
        if (bitmap == null)
        {
            return null;
        }
        final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        cache.put(path, drawable);
        return drawable;
    }
}
