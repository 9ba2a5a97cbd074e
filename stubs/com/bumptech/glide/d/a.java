// Stand-in for the image library's module interface (obfuscated name d.a): a module applies its
// options to the builder in a(builder).
package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

public interface a {
    void a(f_2 builder);
}
