/*
 * Base for providers that only open files. Queries, inserts, deletes and updates all do nothing
 * and return null or 0. getType guesses the MIME type from the Uri path's extension, so subclasses
 * only add the method that opens the bytes.
 */
package com.mivorio.dev762306.app879075.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.net.URLConnection;

/** A provider that only serves the bytes of what its Uris name, with the type their names give. */
public abstract class ReadOnlyProvider extends ContentProvider
{
    @Override
    public String getType(Uri uri)
    {
        // A path ending in photo3.jpg gives "image/jpeg". An extension the guesser does not know
        // gives null.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public boolean onCreate()
    {
        // True reports that the provider loaded; there is nothing to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
