package com.mivorio.dev762306.app879075;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.mivorio.dev762306.app879075.provider.ReadOnlyProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files in the app's files folder to an app that was granted the Uri. It is registered in
 * the manifest under the authority "<package>.provider".
 */
public class FileProviderWrapper extends ReadOnlyProvider
{
    /** The content Uri under which this provider serves the file, which lies in the app's files. */
    public static Uri getUriForFile(Context context, String authority, File file)
    {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        final File file = new File(getContext().getFilesDir(), new File(uri.getPath()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
