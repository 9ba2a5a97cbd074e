/*
 * Shows the photos listed in a string-array resource as swipeable pages, and lets the user toggle
 * captions, share a photo or set it as the wallpaper. onCreate builds a PhotoPagerAdapter, which
 * creates one PhotoViewerFragment per asset and keeps weak references to the live ones so a
 * caption toggle can reach every loaded page. The wallpaper action goes through
 * ensureStoragePermission, then setAsWallpaper, which calls exportImage to copy the asset into
 * public storage and then offers it to a "set as" chooser. If no chooser handler exists, it falls
 * back to WallpaperManager and marks the request pending so WallpaperSetReceiver can confirm it.
 * Sharing copies the asset into private storage and sends a content URI with a read grant.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery181516_Content extends MivorioActivity implements ViewPager.OnPageChangeListener{

    /**
     * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
     */
    private boolean restoreIndexFromExtras = true;
    /**
     * Off when FeatureGate.isRestricted() is true; it hides the wallpaper entries in both menus
     * and makes setAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !FeatureGate.isRestricted();
    /**
     * Controls the share entries in both menus and whether buildShareIntent and createShareChooser
     * build anything.
     */
    private boolean shareEnabled = true;
    /**
     * When false, the captions options item is removed; it is also the caption state used when
     * there is no saved state.
     */
    private boolean captionsEnabled = true;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure, so the
     * receiver only reports success for a wallpaper this screen set.
     */
    private boolean wallpaperPending = false;
    /**
     * One caption state shared by every page; getItem passes it to each new fragment, and it is
     * saved under the key "CaptionState".
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and handed to every fragment the adapter creates, so it must be set
     * before the first page is built.
     */
    private ImageLoader imageLoader = null;

    /**
     * Set to 2 in ensureStoragePermission; onRequestPermissionsResult matches case 2 to resume the
     * wallpaper flow.
     */
    private int permissionRequestCode;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedPosition = -1;

    /**
     * Static, so all instances of this screen share it; shouldShowAd asks it with the placement
     * key "none".
     */
    private static MivorioActivity.AdManager adManager = new MivorioActivity.AdManager();

    private Uri exportImage(int index, boolean isWallpaper){
        /* Get image path */
        String path = getPhotoPath(index);
        if(path != ""){
                 /* Parse path as Uri and do any required transformations */
            final Uri assetUri = Uri.parse(path);
            if(assetUri !=null) {
                 /* Retrieve the file name and extention */
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "a.jpg" gives ".jpg", which uniqueFileUri
                // appends to the base name.
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                 /* Set the file name */
                File assetExportPath;
                // Wallpaper exports keep the asset's extension but replace the base name with
                // "wallpaper".
                if(isWallpaper){
                    if(fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else{
                        fileExt = ".jpg";
                        fileName = "wallpaper";
                    }
                } else{
                    // Other exports keep the asset's own name; "image.jpg" is used only when the
                    // name is empty.
                    if(fileName != null && !"".equals(fileName)) {

                    } else{
                        fileExt = ".jpg";
                        fileName = "image";
                    }
                }

                String assetExportUri;
                 /* Export to public location for API 8+ */
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // On API 8 and later, the standard public Pictures directory is used as the
                    // parent.
                    assetExportPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Dope Wallpapers");
                }
                /* Fall back for older platforms */
                else{
                    // Older platforms build the same Pictures subfolder by hand from the external
                    // storage root.
                    assetExportPath = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Dope Wallpapers");
                }
                 /* Create export path and build parent directories */
                if(!assetExportPath.exists()){
                    // The parent folders must exist before the copy; if they can't be created,
                    // opening the output stream throws an IOException, which is caught below.
                    assetExportPath.mkdirs();
                }
                 /* Generate a unique file name to avoid collisions */
                assetExportUri = assetExportPath.getAbsolutePath();
                if(assetExportUri != null) {
                    assetExportUri = uniqueFileUri(assetExportUri, fileName, fileExt);
                }
                Uri assetExport = null;
                if(assetExportUri != null) {
                    assetExport = Uri.parse(assetExportUri);
                    File exportFile = null;
                    if(assetExport != null){
                        exportFile = new File(assetExport.getPath());
                    }
                    if(exportFile != null) {
                         /* Copy from asset to the new location */
                        try {
                            // openFd needs the asset to be stored uncompressed in the APK; for a
                            // compressed asset it throws an IOException, which the catch below
                            // handles.
                            copyAsset(getResources().getAssets().openFd(path), exportFile);
                         /* Scan file for immediate availability in gallery app */
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetExport);
                            // The scan adds the file to MediaStore, so gallery apps and the DATA
                            // query in setAsWallpaper can find it.
                            sendBroadcast(scanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removes the partly written file so no broken image is left under the
                            // chosen name.
                            exportFile.delete();
                        }
                    }
                }
                return assetExport;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String path, String fileName, String fileExt){
        String base = fileName;
        File exportFile = new File(path, base+fileExt);
        for(int i=1; exportFile.exists(); i++){
            base = fileName + i;
            exportFile = new File(path, base+fileExt);
        }
        return "file://"+path+ File.separator+base+fileExt;
    }

    /**
     * Applies a caption state to the fragment of one page. The range check drops indexes such as
     * position+1 on the last page from onPageScrolled.
     */
    private void updateFragment(int pageIndex, boolean showCaption, boolean isPrimary){
        /* Get the fragment associated with this page */
        if (pageIndex >= 0 && pageIndex < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already attached for this page, or creates one
            // through getItem; the cast relies on getItem returning only PhotoViewerFragment.
            PhotoViewerFragment displayedFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, pageIndex);
            if (displayedFragment != null) {
                displayedFragment.setCaptionVisible(showCaption, isPrimary);
            }
        }
    }

    /**
     * Copies the asset's bytes into target in 8 KB chunks. A read or write error is printed and
     * rethrown so exportImage can delete the partial target. The finally block closes the input
     * first, then the output.
     */
    private static void copyAsset(AssetFileDescriptor source, File target) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        try{
            byte[] buf = new byte[8192];
            int size;
            /* Open stream from asset to source location */
            in = new BufferedInputStream(source.createInputStream());
            /* Open empty file stream at target location */
            out = new BufferedOutputStream(new FileOutputStream(target));
            /* Transfer data */
            while(true){
                size = in.read(buf);
                // read returns -1 only at end of stream, which ends the copy.
                if(size == -1){
                    break;
                }
                out.write(buf, 0, size);
            }
        } catch (IOException e){
            e.printStackTrace();
            throw e;
        }finally{
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }catch(IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory under a "<currentTimeMillis><ext>"
     * name, such as "<millis>.jpg", so each share gets its own file. It then wraps the file in an
     * ACTION_SEND intent holding a content URI. Returns null when sharing is off, the index has no
     * photo, or any step throws.
     */
    private Intent buildShareIntent(int itemIndex){
        Intent sendIntent = null;
        if(shareEnabled) {
             /* Get path of selected photo */
            String assetPath = getPhotoPath(itemIndex);
            if (assetPath != "") {
                /* Create a file name based on selected photo */
                String fileExt = assetPath.substring(assetPath.lastIndexOf("."));
                String outFileName = System.currentTimeMillis() + fileExt;
                File tempFile = new File(getFilesDir(), outFileName);
                    /* Copy selected photo to temp location in private storage */
                try {
                    final InputStream assetIn = getAssets().open(assetPath);
                    final byte[] buffer = new byte[1024];
                    int size;
                    FileOutputStream out = new FileOutputStream(tempFile);
                    // The loop ends when read returns 0 or -1, writing at most 1024 bytes per
                    // pass.
                    while ((size = assetIn.read(buffer, 0, 1024)) > 0) {
                        out.write(buffer, 0, size);
                    }
                    out.close();
                    assetIn.close();
                    /* Create new intent to share temporary photo file */
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/*");
                    /* Generate a content URI to share the temporary file */
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } catch (Exception e) {
                    // Any failure during the copy or URI creation gives null, so callers start no
                    // activity.
                    sendIntent = null;
                }
            }
        }
        return sendIntent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; returns null when sharing is
     * off or buildShareIntent failed.
     */
    private Intent createShareChooser(int itemIndex){
        Intent shareIntent = null;
        if(shareEnabled) {
           /* Generate share options */
            Intent sendIntent = buildShareIntent(itemIndex);
            /* Create chooser if options are available */
            if (sendIntent != null) {
                shareIntent =  Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Maps a page index to an asset path using the same array that sets the adapter's page count.
     * For example, index 0 with entry "a.jpg" gives
     * "Gallery181516/gallery_879075_762306_181516/a.jpg". An out-of-range index or an empty entry
     * gives "", which callers check for.
     */
    private String getPhotoPath(int itemIndex) {
        /* Fetch selected photo file from assets */
        String[] photoAssetNames;
        photoAssetNames = getResources().getStringArray(R.array.Gallery181516_photo_files);
        if(itemIndex >= 0 && itemIndex < photoAssetNames.length
                && photoAssetNames[itemIndex] != ""){
            return "Gallery181516/gallery_879075_762306_181516/"
            + photoAssetNames[itemIndex];
        } else{
            return "";
        }
    }

    /**
     * On API 9 and later, or when WallpaperCompat reports chooser support, it exports the photo
     * and gets a MediaStore content URI for it, then opens an ACTION_ATTACH_DATA chooser. If no
     * activity handles that, it uses WallpaperCompat's fallback or writes the asset straight to
     * WallpaperManager. Older platforms always take the direct WallpaperManager path.
     */
    private void setAsWallpaper(int itemIndex){
        if(wallpaperEnabled) {
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperCompat.supportsChooser()){
                /* Start the 'set as' flow using the data exported from assets */
                String assetPath = getPhotoPath(itemIndex);
                if (assetPath != "") {
                    // wallpaperEnabled is true inside this branch, so the export is named
                    // "wallpaper".
                    Uri deviceUri = exportImage(itemIndex, wallpaperEnabled);
                    Uri contentUri = null;
                    File deviceFile = new File(deviceUri.getPath());
                    String fileDeviceAbsolutePath = deviceFile.getAbsolutePath();
                    // Looks up the exported file by its absolute path in the DATA column; the row
                    // exists if the media scan started in exportImage has already run.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{fileDeviceAbsolutePath}, null);
                    // An existing row gives a URI of the form EXTERNAL_CONTENT_URI/<id>, for
                    // example .../media/42 for _ID 42.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor
                                .getInt(cursor
                                        .getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        contentUri = Uri.withAppendedPath(baseUri,
                                String.valueOf(id));
                    } else if (deviceFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, fileDeviceAbsolutePath);
                        contentUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // With no content URI, neither the chooser nor the fallback runs.
                    if (contentUri != null) {
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        String mimeType = "image/*";
                        attachIntent.setDataAndType(contentUri, mimeType);
                        attachIntent.putExtra("mimeType", mimeType);
                        // Lets the chosen handler read and write the image through the content
                        // URI.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent intentChooser = Intent.createChooser(attachIntent,
                                getString(R.string.set_as_chooser_title));
                        intentChooser
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intentChooser);
                        } catch (ActivityNotFoundException e) {
                            if(WallpaperCompat.hasFallback()){
                                WallpaperCompat.showFallback(this);
                            } else{
                                /* No 'set as' handler available, set the wallpaper directly */
                                try {
                                    // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                    // broadcast that follows produces the success toast.
                                    wallpaperPending = true;
                                    if (assetPath != "") {
                                        try {
                                            final InputStream wallpaperIn = getResources().getAssets()
                                                    .open(assetPath);
                                            final WallpaperManager wallpaperManager = WallpaperManager
                                                    .getInstance(this);
                                            wallpaperManager.setStream(wallpaperIn);
                                            wallpaperIn.close();
                                        } catch (IOException e2) {
                                            // Cleared on failure so a later wallpaper change from
                                            // elsewhere does not show a success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
            else{
                /* Start the 'set wallpaper' flow directly from the assets */
                String assetPath = getPhotoPath(itemIndex);
                if (assetPath != "") {
                    // Same pending-flag order as above: set first, cleared if opening or writing
                    // the asset fails.
                    wallpaperPending = true;
                    try {
                        final InputStream wallpaperIn = getResources().getAssets()
                                .open(assetPath);
                        final WallpaperManager wallpaperManager = WallpaperManager
                                .getInstance(Gallery181516_Content.this);
                        wallpaperManager.setStream(wallpaperIn);
                        wallpaperIn.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Inner class that reads and clears the activity's wallpaperPending flag; it shows at most one
     * success toast per pending request.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending){
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * exportImage writes to public external storage, so WRITE_EXTERNAL_STORAGE is checked first.
     * If it is granted, the current page is set as wallpaper at once. Otherwise it asks for the
     * permission, showing a rationale dialog first when the user has denied it before. The result
     * arrives in onRequestPermissionsResult under code 2.
     */
    private void ensureStoragePermission(){
        permissionRequestCode = 2;
        /* Determine permission status */
        int storagePermState = ContextCompat.checkSelfPermission(Gallery181516_Content.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        /* Request permission as necessary */
        if (storagePermState != PackageManager.PERMISSION_GRANTED) {
            /* Explain the need for the permission if the user has denied it in the past */
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery181516_Content.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                    public final void onClick(DialogInterface dialog, int which){
                        // Any button but the positive one closes the dialog without asking for
                        // the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        // Only the OK button leads to the system permission request.
                        ActivityCompat.requestPermissions(Gallery181516_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                };
                new AlertDialog.Builder(Gallery181516_Content.this).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            }
            /* Request permission if the user has not been asked */
            else {
                ActivityCompat.requestPermissions(Gallery181516_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
         /* Nothing to do */
    }

    /**
     * The next page can become visible while scrolling, so both pages get the shared caption
     * state; on the last page updateFragment ignores position+1.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        /* Keep caption state in sync on the current and next pages */
        updateFragment(position, captionsVisible, false);
        updateFragment(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.e = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    protected final boolean isHomeEnabled(){
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName(){return "Photo";}

    @Override
    protected final String getTitleText() {return getString(R.string.Gallery181516_activity_title);}

    @Override
    protected final boolean shouldShowAd(){
        return adManager.shouldShow(this, "none");
    }

    @Override
    protected final void setupLayout(){
        setContentView(R.layout.photo_main);
    }

    /**
     * Swaps the two "Unpinned" detail styles for their "Pinned" counterparts; any other theme is
     * returned unchanged.
     */
    @Override
    public final int getThemeResId() {
        final int initialStyle = super.getThemeResId();
        if (initialStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(initialStyle == R.style.DetailOverrides_UnpinnedNoImage){
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return initialStyle;
    }

    /**
     * Creates one PhotoViewerFragment per entry in the photo files array. The fragments map lets
     * onOptionsItemSelected reach fragments that are still alive, without keeping destroyed ones
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keys are page positions. Entries are never removed, only cleared, so get() on the
         * reference returns null for a destroyed page.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the key, so caption updates skip this page until it
            // is created again.
            final WeakReference<Fragment> existingRef = fragments.get(position);
            if(existingRef != null){
                existingRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The array is read on every call, and its length is the number of pages.
            String[] photoAssetNames;
            photoAssetNames = getResources().getStringArray(R.array.Gallery181516_photo_files);
            return photoAssetNames.length;
        }

        /**
         * The three arrays are read at the same position, so titles and captions need at least as
         * many entries as files. It returns null only when resources are unavailable.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if(res != null) {
                String[] photoAssetNames = res.getStringArray(R.array.Gallery181516_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery181516_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery181516_photo_captions);
                if (photoAssetNames != null && photoTitles != null && photoCaptions != null) {
                    // New pages get the current caption state, so pages created after a toggle
                    // match the visible ones.
                    return PhotoViewerFragment.newInstance(
                            "Gallery181516/gallery_879075_762306_181516/" + photoAssetNames[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position){
            // Returns the fragment already in the FragmentManager for this page, or a new one from
            // getItem.
            final Object instantiatedItem = super.instantiateItem(container, position);
            if(instantiatedItem != null){
                PhotoViewerFragment wrappedFragment = (PhotoViewerFragment) instantiatedItem;
                // Any older reference for this page is cleared and replaced with the current
                // fragment.
                final WeakReference<Fragment> existingRef = fragments.get(position);
                if(existingRef != null){
                    existingRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(wrappedFragment));
            }
            return instantiatedItem;
        }
    }

    @Override
    public final void initAds(){
        super.initAds();
        AdBanner.show(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the items added in onCreateContextMenu by group id: 1 is wallpaper and 3 is share.
     * Group 2 is consumed without any action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentIndex = viewPager.getCurrentItem();
        if(currentIndex != -1){
            switch(item.getGroupId()){
                case 1:
                    if(wallpaperEnabled){
                        // The wallpaper action always goes through the permission check, which
                        // then calls setAsWallpaper.
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(shareEnabled){
                        Intent shareIntent = createShareChooser(currentIndex);
                        if(shareIntent != null){
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * captionsVisible and imageLoader are set before the adapter exists because getItem reads
     * both. The adapter is attached before setCurrentItem so the requested index can be applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        // With saved state but no "CaptionState" key, captions default to visible.
        captionsVisible = (savedInstanceState != null) ?
            savedInstanceState.getBoolean("CaptionState", true) :
            captionsEnabled;
        imageLoader = ImageLoader.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // 16 dp becomes pixels at the screen density, for example 32 px at density 2.0.
        float pageMarginDp = 16.0F;
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pageMarginDp, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if(restoreIndexFromExtras) {
            Bundle extras = getIntent().getExtras();
            // A missing extras bundle or key gives -1, which leaves the pager on its first page.
            int indexPosition = (extras != null) ?
                    extras.getInt("index_position", -1) :
                    -1;
            if(indexPosition != -1) {
                // false jumps straight to the page with no scroll animation.
                viewPager.setCurrentItem(indexPosition, false);
            }
        }
        AdBanner.show(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * All items use item id 0, so the group ids 1 and 3 are what onContextItemSelected uses to
     * tell them apart.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled){
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes inflated items whose feature is off, then adds the share item in code with id
     * R.id.share, always shown in the action bar with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
         /* Show/Hide menu options based on feature flags */
        if(menu != null){
        if(!captionsEnabled){
            menu.removeItem(R.id.captions);
        }
        if(!wallpaperEnabled){
            menu.removeItem(R.id.set_as_wallpaper);
        }}
        if(shareEnabled){
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The caption item flips the shared flag. The current page is updated with isPrimary true, and
     * every other live fragment with false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.captions:
                /* Toggle the caption visibility */
                captionsVisible = !captionsVisible;
                int currentPage = viewPager.getCurrentItem();
                updateFragment(currentPage, captionsVisible, true);
                /* Apply caption visibility override state to the other live pages */
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> cachedRef = pagerAdapter.fragments.get(i);
                    if (cachedRef != null) {
                        cachedFragment = cachedRef.get();
                    }
                    PhotoViewerFragment targetFragment = (PhotoViewerFragment) cachedFragment;
                    /* Skip the current page and pages without a live fragment */
                    if((i == currentPage) || targetFragment == null){
                        continue;
                    }
                    targetFragment.setCaptionVisible(captionsVisible, false);
                }
                return true;
            case R.id.share:
                int itemIndex = viewPager.getCurrentItem();
                Intent shareChooser = createShareChooser(itemIndex);
                if(shareChooser != null){
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                // No wallpaperEnabled check here because onCreateOptionsMenu removes this item
                // when the feature is off.
                ensureStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * captionsVisible is restored before the superclass restores the fragments.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            /* Get the backed up value for the captionVisible state */
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The saved flag is read back in onCreate and onRestoreInstanceState under the same
     * "CaptionState" key.
     */
    @Override
    public void onSaveInstanceState(Bundle toSave){
        super.onSaveInstanceState(toSave);
        /* Save current state of IsCaptionVisible */
        if(toSave != null){
            toSave.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Code 2 comes from ensureStoragePermission. Only the first result is checked because a single
     * permission was requested. A denial ends the wallpaper flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
                break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
                break;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
}
