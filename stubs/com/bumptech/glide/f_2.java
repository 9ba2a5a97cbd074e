// Stand-in for the image library's builder (obfuscated name f_2) and the host's part that applies
// the app's modules to it: each manifest meta-data whose value is "GlideModule" names a module class
// (com.bumptech.glide.d.a), which is created and applies its options.
package com.bumptech.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    /** The decode format; the library's usual one unless a module sets another. */
    public DecodeFormat g = DecodeFormat.PREFER_RGB_565;

    public static f_2 fromManifest(Context context) {
        f_2 builder = new f_2();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String name : metaData.keySet()) {
                    if ("GlideModule".equals(metaData.get(name))) {
                        ((com.bumptech.glide.d.a) Class.forName(name).getDeclaredConstructor().newInstance()).a(builder);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply the image modules", e);
        }
        return builder;
    }
}
