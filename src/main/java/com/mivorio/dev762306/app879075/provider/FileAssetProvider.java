package com.mivorio.dev762306.app879075.provider;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets to other apps: content://<this class's name>/<asset path>. It is exported,
 * since the share intent grants nothing.
 */
public class FileAssetProvider extends ReadOnlyProvider
{
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        try
        {
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }
}
