package com.mivorio.dev762306.app879075;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    /**
     * ARGB_8888 uses four bytes per pixel, so a 1080x1920 image decodes to about 8.3 MB.
     */
    @Override
    public final void a(f_2 builder){
        /* Decode images in the ARGB_8888 format */
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
