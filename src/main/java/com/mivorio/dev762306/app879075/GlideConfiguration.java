/*
 * Configures Glide to prefer full 32-bit ARGB_8888 decoding for the images it loads, and registers
 * no extra components.
 */
package com.mivorio.dev762306.app879075;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder){
        /* Decode images in the ARGB_8888 format */
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide){
        /* Nothing to register */
    }
}
