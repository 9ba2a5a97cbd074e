/*
 * Shows the app's bundled photo assets as a grid or list of square thumbnails. A tap opens a
 * detail screen at that index, and a long press offers set-as-wallpaper and share. For a
 * wallpaper, onContextItemSelected stores the position in selectedPosition and checks the storage
 * permission. If the permission has to be requested, onRequestPermissionsResult later picks it up
 * again and calls setAsWallpaper. setAsWallpaper either streams the asset straight into
 * WallpaperManager or copies it into public pictures storage and hands its MediaStore Uri to a
 * "set as" chooser. The wallpaperPending flag is shared with WallpaperReceiver, which is
 * registered in onCreate, unregistered in onDestroy, and shows a success toast when a wallpaper
 * change this activity started arrives.
 */
package com.mivorio.dev762306.app879075;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity itself is the PhotoClickListener handed to the adapter, so taps on any thumbnail
 * come back to openPhoto here.
 */
public class Gallery181516 extends MivorioActivity implements PhotoClickListener
{
    /**
     * Chooses the layout manager in onCreate: LAYOUT_GRID gives a GridLayoutManager with spanCount
     * columns, and any other value falls to a LinearLayoutManager.
     */
    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;

    /**
     * Context menu group ids. Each menu item also stores the adapter position as its item id, and
     * onContextItemSelected switches on the group. Group 2 is accepted and ignored, and other
     * groups go to the base class.
     */
    private static final int CONTEXT_MENU_WALLPAPER = 1;
    private static final int CONTEXT_MENU_SHARE = 3;

    /**
     * Both flags are read by the view holders to decide whether a context menu is attached at all
     * and which entries it gets.
     */
    private static boolean shareEnabled = true;  // Make share buttons available on menus.
    /**
     * Evaluated once, when the class is initialised, so the gate's answer at that moment holds for
     * every instance.
     */
    private static boolean wallpaperEnabled = !FeatureGate.isRestricted();

    /**
     * Passed to adManager.shouldShow to decide whether this screen shows an ad.
     */
    private static final String AD_STYLE = "none";

    /**
     * Stored in pendingRequestCode before the permission request, and matched in
     * onRequestPermissionsResult to resume the wallpaper action.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_SET_WALL = 2;
    int pendingRequestCode;

    /**
     * Static, so all instances of this activity share one ad manager.
     */
    private static AdManager adManager = new AdManager();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * -1 marks "not yet resolved"; onCreate fills it from ThemeResolver only in that case.
     */
    int styleId = -1;

    private int lastIndex = -1;
    /**
     * Set to true just before WallpaperManager.setStream, and cleared when that fails or when the
     * receiver has shown its toast. It lets the toast appear only for changes this activity made.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both are computed from the display size in onCreate before the adapter is built; thumbSize
     * is the side of each square thumbnail in pixels.
     */
    private int thumbSize = 0;
    private int spanCount = 0;
    private int layoutMode = LAYOUT_GRID;

    /**
     * Keeps the long-pressed position across the asynchronous permission request so that
     * onRequestPermissionsResult can apply the same photo.
     */
    private int selectedPosition;

    /**
     * Binds one thumbnail per entry of a string array resource of file names, loading each image
     * through the shared ImageLoader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        /**
         * Forwards taps to the listener and builds the long-press menu from the current adapter
         * position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            /**
             * The click listener is always set. The context menu listener is only set when at
             * least one menu action is enabled, so with both off a long press shows no menu.
             */
            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener)
            {
                super(itemView);

                this.listener = listener;
                itemView.setOnClickListener(this);

                if (wallpaperEnabled | shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces the thumbnail to a square of thumbSize by thumbSize, so every grid
                    // cell matches the span width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View view)
            {
                if (listener != null)
                {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
                    // pending a layout update, and that value is passed on unchanged.
                    final int selectedPosition = getAdapterPosition();
                    listener.openPhoto(selectedPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes each menu item's id. A NO_POSITION value of -1 makes
                // onContextItemSelected hand the item to the base class instead of acting on it.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    // Group identifies the action and item id carries the position;
                    // onContextItemSelected reads them back in that form.
                    menu.add(CONTEXT_MENU_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        private PhotoClickListener clickListener;

        /**
         * Thumbnail names come from a different array than the full assets read in assetPath. Both
         * are indexed by the same position, so they must keep the same order and length.
         */
        String[] photoFiles;
        Resources resources;

        int photoArrayRes = R.array.Gallery181516_photo_index_files;

        private int thumbSize;


        /**
         * Reads the file-name array once here, so getItemCount and binding reflect the array as it
         * was when the adapter was created.
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);

            this.thumbSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        /**
         * Builds the asset path of the thumbnail and tags the view with it before asking the
         * loader. If the loader returns a drawable at once, it is shown and the tag cleared.
         * Otherwise the tag keeps naming the path the view is waiting for, and the task given to
         * loadBitmap holds the same view and path.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            if(photoHolder != null)
            {
                if (photoHolder.thumbnail != null)
                {
                    String url = "Gallery181516/gallery_879075_762306_181516/" + photoFiles[position];
                    final ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, url);
                    photoHolder.thumbnail.setTag(url);
                    final BitmapDrawable bitmapDrawable = imageLoader.loadBitmap(url, task);
                    if (bitmapDrawable != null)
                    {
                        photoHolder.thumbnail.setImageDrawable(bitmapDrawable);
                        // Mark this image as having been loaded.
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflates with the parent so the row gets the right layout params, but with
            // attachToRoot false because RecyclerView attaches the view itself.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbSize, clickListener);
        }
    }

    /**
     * Copies the asset at the position into a public pictures folder and returns a file Uri of the
     * copy. It returns null if no destination could be resolved. A wallpaper copy is always named
     * "wallpaper" plus the asset's extension. Any other copy keeps the asset's display name.
     * A copy that fails is deleted, so no file stands at the returned Uri.
     */
    private Uri copyToGallery(int position, boolean isWallpaper)
    {
        Uri imageUri = null;

        // An empty result means the array entry at this position is empty, and the method then
        // returns null without touching storage.
        String file = assetPath(position);
        if (file != "")
        {
            imageUri = Uri.parse(file);
            if (imageUri != null)
            {
                String filename = "wallpaper";
                String displayName = imageUri.getLastPathSegment();
                // The extension is taken from the last dot of the asset name, so "sunset.jpg"
                // gives ".jpg".
                String ext = displayName.substring(displayName.lastIndexOf("."));

                if (isWallpaper)
                {
                    if (displayName == null || "".equals(displayName))
                    {
                        filename = "wallpaper"; //Default name.
                        ext = ".jpg";
                    }
                    else
                    {
                        filename = "wallpaper";
                        ext = displayName.substring(displayName.lastIndexOf("."));
                    }
                }
                else
                {
                    if (displayName == null || "".equals(displayName))
                    {
                        filename = "image"; //Default name.
                        ext = ".jpg";
                    }
                    else
                    {
                        filename = displayName;
                    }
                }

                File galleryDir;
                // Before API 8 the public pictures directory has no direct API, so the same
                // location is assembled from the external storage root. Both branches end in the
                // same fixed subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dope Wallpapers");
                }
                else
                {
                    galleryDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dope Wallpapers");
                }
                if (!galleryDir.exists())
                {
                    galleryDir.mkdirs();
                }

                File imageFile = null;
                String galleryDirPath = galleryDir.getAbsolutePath();
                String imageFileUri = null;
                if (galleryDirPath != null)
                {
                    imageFileUri = uniqueFileUrl(galleryDirPath, filename, ext);
                }

                Uri interpretedUri = null;
                if (imageFileUri != null)
                {
                    interpretedUri = Uri.parse(imageFileUri);
                    if (interpretedUri != null)
                    {
                        imageFile = new File(interpretedUri.getPath());
                    }
                }
                // From here on imageUri is the destination of the copy, not the asset path parsed
                // above.
                imageUri = interpretedUri;

                if (imageFile != null)
                {
                    try
                    {
                        // openFd only works on assets stored uncompressed in the package. For a
                        // compressed asset it throws an IOException, and the catch below then
                        // deletes the destination.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(file);

                        copyAsset(afd, imageFile);

                        // Asks the media scanner to index the new file so that it appears in
                        // gallery apps and can later be found in MediaStore.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        imageFile.delete();
                    }
                }
            }
        }
        return imageUri;
    }

    private static String uniqueFileUrl(String dir, String filename, String ext)
    {
        int findex = 0;
        String fullname = filename + ext;

        File file = new File(dir, fullname);
        while (file.exists())
        {
            findex++;
            fullname = filename + findex + ext;
            file = new File(dir, fullname);
        }

        return "file://" + dir + File.separator + fullname;
    }

    /**
     * Streams the asset into dest in 8 KB chunks. The error is logged and rethrown so the caller
     * can delete a partial file, and both streams are closed in finally on success as well as
     * failure.
     */
    private static void copyAsset(AssetFileDescriptor asset, File dest) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            // read returns -1 only at end of stream, and only the bytes actually read are written,
            // so a short last chunk is copied exactly.
            while ((read = in.read(buffer, 0, buffer.length)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a list position to the asset path of the full-size photo, or returns "" when that array
     * entry is empty. The position must lie within the array, and a NO_POSITION of -1 would not.
     */
    private String assetPath(int position)
    {
        String assetPath = "";
        String[] photos = getResources().getStringArray(R.array.Gallery181516_photo_files);
        if (photos[position] != "")
        {
            assetPath = "Gallery181516/gallery_879075_762306_181516/" + photos[position];
        }
        return assetPath;
    }

    /**
     * Uses one of two routes. On builds before Gingerbread without a "set as" chooser, the asset
     * is streamed straight into WallpaperManager. Otherwise the asset is copied to public storage,
     * given a MediaStore content Uri, and offered to other apps through an ACTION_ATTACH_DATA
     * chooser.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled == false)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperCompat.hasSetAsChooser())
        {
            String path = assetPath(position);
            if (path == "")
            {
                return;
            }
            try
            {
                // The flag is raised before setStream, so the wallpaper-changed broadcast this
                // call causes finds it set and the receiver shows the success toast.
                wallpaperPending = true;
                InputStream in = getResources().getAssets().open(path);
                WallpaperManager.getInstance(Gallery181516.this).setStream(in);
                in.close();
            } catch (IOException e)
            {
                wallpaperPending = false;
                Toast.makeText(Gallery181516.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        } else
            {
                if (wallpaperEnabled)
                {
                    String path = assetPath(position);
                    if (path == "")
                    {
                        return;
                    }

                    // wallpaperEnabled is true on this path, so the copy is made with wallpaper
                    // naming: "wallpaper" plus the asset's extension, numbered if that name is
                    // taken.
                    Uri content = copyToGallery(position, wallpaperEnabled);

                    File file = new File(content.getPath());
                    String absoluteFilePath = file.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file's absolute path, asking only for its _ID.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{absoluteFilePath}, null);

                    Uri attachmentUri = null;
                    if (cursor != null && cursor.moveToFirst())
                    //cursor gets content from media store, check images on the SD card
                    {
                        // A row id of 42, for example, gives the external images content Uri with
                        // "/42" appended.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        attachmentUri = Uri.withAppendedPath(baseUri, "" + id);
                    } else
                    {
                        if (file.exists()) //not in media store, check file on phone
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
                            // When the file exists but the scanner has not indexed it yet, a new
                            // row is inserted for its path so that a content Uri is still
                            // available.
                            attachmentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else
                        {
                            attachmentUri = null;
                        }
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (attachmentUri != null)
                    {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(attachmentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the app chosen in the chooser read and write the
                        // content Uri it receives.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try
                        {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfe)
                        {
                            // When no app handles the chooser, a compat fallback is shown if one
                            // exists, and the method ends there. The block below therefore runs
                            // only without a fallback and streams the asset into WallpaperManager
                            // directly.
                            if (WallpaperCompat.hasFallback())
                            {
                                WallpaperCompat.showFallback(this);
                                return;
                            }
                            {
                                try
                                {
                                    if (path == "")
                                    {
                                        return;
                                    }
                                    try
                                    {
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(path);
                                        WallpaperManager.getInstance(Gallery181516.this).setStream(in);
                                        in.close();
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery181516.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch (NullPointerException npe)
                                {
                                    return;
                                }

                            }
                        }
                    }
                }
            }
    }

    /**
     * Starts the detail activity for the tapped position. The class is looked up by name, and if
     * it cannot be found the tap does nothing. CLEAR_TOP reuses an existing instance of that
     * activity in the task instead of stacking another one.
     */
    @Override
    public final void openPhoto(int selectedPosition)
    {
        try
        {
            Intent intent;
            final Class<?> cls = Class.forName("com.mivorio.dev762306.app879075.Gallery181516_Content");
            intent = new Intent(Gallery181516.this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", selectedPosition);
            Navigator.startActivity(Gallery181516.this, intent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    @Override
    protected final boolean isHomeEnabled()
    {
        return false;
    }

    /**
     * Returns the activity class names listed in a string array resource for the base activity to
     * use.
     */
    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName()
    {
        return "Photo Index";
    }

    @Override
    protected final String getTitleText()
    {
        return getString(R.string.Gallery181516_activity_title);
    }

    @Override
    protected final boolean shouldShowAd()
    {
        // Delegates to the shared ad manager with this screen's fixed ad style.
        return adManager.shouldShow(this, AD_STYLE);
    }

    @Override
    protected final void setupLayout()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void initAds()
    {
        super.initAds();
        AdBanner.show(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * An item id of -1 comes from a holder with no adapter position and is passed to the base
     * class unhandled. A wallpaper request with wallpaper disabled, an empty share path, and group
     * 2 all fall through to return true, so the menu item counts as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId != -1)
        {
            switch(item.getGroupId())
            {
                case CONTEXT_MENU_WALLPAPER:
                {
                    if (wallpaperEnabled)
                    {
                        // The request code is set before any permission request below, because
                        // both the dialog and the direct request read it from this field.
                        pendingRequestCode = WRITE_EXTERNAL_STORAGE_REQUEST_SET_WALL;
                    }
                    else
                    {
                        break;
                    }

                    selectedPosition = itemId;
                    // Verify whether a required permission has been granted.
                    if (ContextCompat.checkSelfPermission(Gallery181516.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        setAsWallpaper(selectedPosition);
                    }
                    else
                    {
                        // Explain how we use this permission if needed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery181516.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String rationaleText = getString(R.string.file_save_permission_request);
                            // One listener serves both dialog buttons. Only the positive button
                            // requests the permission, so cancel simply closes the dialog and
                            // nothing else happens.
                            DialogInterface.OnClickListener response = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    switch (whichButton)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                        {
                                            ActivityCompat.requestPermissions(Gallery181516.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                            break;
                                        }
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(rationaleText)
                                    .setPositiveButton(android.R.string.ok, response)
                                    .setNegativeButton(android.R.string.cancel, response)
                                    .create().show();
                        }
                        else
                        {
                            ActivityCompat.requestPermissions(Gallery181516.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                        }
                    }
                    return true;
                }
                case CONTEXT_MENU_SHARE:
                {
                    if (shareEnabled)
                    {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        String assetPath = assetPath(itemId);
                        if (assetPath == "")
                        {
                            // Nothing to share.
                            shareIntent = null;
                        }

                        else
                        {
                            // Shares through the app's own content provider authority with the
                            // asset path appended, so no copy to storage is needed for sharing.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev762306.app879075.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                }
                case 2: break;
                default: return super.onContextItemSelected(item);
            }
            //If it passes through a case with no return statement, return true.
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The receiver is registered before anything else so that it is already listening when a
     * wallpaper is set, and onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (styleId == -1)
        {
            styleId = ThemeResolver.resolveStyle(this);
        }

        setupActivity();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Integer division runs before the result is widened to double. The grid then takes as
            // many columns as needed so that each one is at most a third of the shorter side. On a
            // 1080x1920 display closest is 360, spanCount is 3 and thumbSize 360. On 1920x1080
            // closest is 360 and 1920/360 is 5.33, so spanCount rounds up to 6 and thumbSize
            // becomes 320.
            double closest = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            thumbSize = (int) closest;
            spanCount = (int) (display.getWidth() / closest);
            if (spanCount < display.getWidth()/closest)
            {
                spanCount++;
            }
            // Recomputed from the final column count so that the thumbnails exactly fill the
            // screen width.
            thumbSize = display.getWidth() / spanCount;

            // Item size does not depend on the adapter contents, so RecyclerView can skip
            // remeasuring itself when items change.
            recyclerView.setHasFixedSize(true);

            switch(layoutMode)
            {
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case LAYOUT_LIST:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbSize, this);
            // Spacing between cells is only added in grid mode; the list layout has none.
            if (layoutMode == LAYOUT_GRID)
            {
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        AdBanner.show(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered would throw IllegalArgumentException, so the two must stay matched.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action with the position stored before the request. When the
     * permission is denied, nothing else happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case WRITE_EXTERNAL_STORAGE_REQUEST_SET_WALL:
            {
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default :
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending flag. Changes made
     * through the chooser leave that flag false, so they produce no toast here.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
