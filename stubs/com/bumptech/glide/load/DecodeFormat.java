// Stand-in for the image library's DecodeFormat: the bitmap format that images are decoded in.
package com.bumptech.glide.load;

public enum DecodeFormat {
    PREFER_ARGB_8888,
    PREFER_RGB_565
}
