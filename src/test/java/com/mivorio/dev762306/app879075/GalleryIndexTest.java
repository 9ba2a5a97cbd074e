/*
 * Robolectric tests that start the app's launcher screen and check the photo index. They cover the
 * thumbnails' count, size and bitmap format, the tap that opens the viewer, and the long-press
 * menu. They also cover sharing through the asset provider, and the wallpaper export with its
 * storage permission, rationale and fallbacks. Helpers launch the screen, find grid items, pick
 * context-menu entries and check the intents that the shadows record. Image results, dialog clicks
 * and broadcasts are posted to the main looper, so tests idle it after each action.
 */
package com.mivorio.dev762306.app879075;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The photo index, started from the launcher: what it does, and the rules that rest under it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest
{
    /**
     * The asset folder of the photos; the paths given to ImageLoader and the provider Uris all
     * begin with it.
     */
    static final String PHOTOS = "Gallery181516/gallery_879075_762306_181516/";

    Application app;

    @Before
    public void setUp()
    {
        // Robolectric's application, which every test uses for resources, permissions and
        // broadcasts.
        app = RuntimeEnvironment.getApplication();
        // The image tasks decode at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names. */
    static Activity launch(Application app) throws Exception
    {
        // The launch intent comes from the manifest, so the tests follow whichever class is
        // declared the launcher.
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start and resume, and makes it visible, so
        // its views are laid out.
        final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling applies the image results that the tasks posted, before any assertion reads a
        // drawable.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static byte[] read(InputStream in) throws IOException
    {
        // Closes the given stream even when the copy fails.
        try (InputStream stream = in)
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    static byte[] asset(String name) throws IOException
    {
        return read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + name));
    }

    static Intent chosen(Activity activity)
    {
        // getNextStartedActivity removes the intent from the recorded queue, so each call checks
        // the next start. The chooser carries its target in EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The ATTACH_DATA chooser of a wallpaper export, and the export's bytes checked. */
    static void assertWallpaperOffered(Activity activity, String fileName, String assetName) throws IOException
    {
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertEquals("content", attach.getData().getScheme());
        // An exact comparison, so the target intent carries the read and write grants and no other
        // flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, attach.getFlags());
        final File export = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dope Wallpapers/" + fileName);
        // A byte comparison, so the export must be an unchanged copy of the asset.
        assertArrayEquals(asset(assetName), Files.readAllBytes(export.toPath()));
        // A media-scan broadcast must name the exported file's exact path.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && export.getPath().equals(scan.getData().getPath())));
    }

    /** The storage permission was asked for with request code 2, through the system's screen. */
    static void assertPermissionRequested(Activity activity)
    {
        // Code 2 is the request code that the tests pass back to onRequestPermissionsResult.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static View item(Activity activity, int position)
    {
        // The recycler's first child holds the rows and the first row holds the items. This relies
        // on all thumbnails sitting in one row, as launcherShowsTheIndexOfThumbnails checks.
        final ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0);
        final ViewGroup row = (ViewGroup) rows.getChildAt(0);
        return row.getChildAt(position);
    }

    /** Long-presses the view and picks the context menu entry with the given title. */
    static void longPressAndChoose(View view, int titleRes)
    {
        // true means that the long press was handled; Robolectric shows the resulting context menu
        // as a dialog with a list.
        assertTrue(view.performLongClick());
        final ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        final String title = view.getContext().getString(titleRes);
        // Matches entries by title, not by position, so the order of the menu does not matter
        // here.
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
        {
            if (title.equals(entries.getAdapter().getItem(i).toString()))
            {
                shadowOf(entries).performItemClick(i);
                // The chosen entry's handling is posted, so it only runs once the looper idles.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void launcherShowsTheIndexOfThumbnails() throws Exception
    {
        final Activity activity = launch(app);
        final ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(0);
        System.out.println("Started " + activity.getLocalClassName() + ": title \"" + activity.getTitle() + "\", " + row.getChildCount() + " thumbnails");

        assertEquals("Photo Gallery", activity.getTitle().toString());
        // The index is the top screen, so the action bar shows no up arrow.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // One thumbnail for each entry of the index array.
        assertEquals(app.getResources().getStringArray(R.array.Gallery181516_photo_index_files).length, row.getChildCount());
        // Reads the decoded bitmap rather than the view, so the width checks what was actually
        // decoded.
        final Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        assertEquals(48, thumbnail.getWidth());
        // The index's container stays GONE, since AdBanner shows it only where shouldShowAd()
        // allows an ad.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void photosDecodeInTheFormatThatGlideConfigurationSets() throws Exception
    {
        final ImageView thumbnail = item(launch(app), 0).findViewById(R.id.thumbnail);
        // ImageLoader picks ARGB_8888 only for PREFER_ARGB_8888, so this holds only if a manifest
        // Glide module sets that format.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
    }

    @Test
    @Config(qualifiers = "w1000dp-h1920dp-mdpi")
    public void thumbnailsFillTheDisplayWidthInRoundedUpColumns() throws Exception
    {
        // 1000 / 3 = 333 gives 3.003 columns, rounded up to 4 of 250 px.
        final View thumbnail = item(launch(app), 0).findViewById(R.id.thumbnail);
        // The same 250 px for width and height, so thumbnails are square.
        assertEquals(250, thumbnail.getLayoutParams().width);
        assertEquals(250, thumbnail.getLayoutParams().height);
    }

    @Test
    public void aLateImageIsNotSetOnAViewThatMovedOn() throws Exception
    {
        // A bare view has no layout params, so its task decodes at full size.
        final ImageView view = new ImageView(app);
        final String path = PHOTOS + "photo2.jpg";
        view.setTag(path);
        // null means that the decode was started. With the direct executor it runs at once, but
        // its result waits on the main looper.
        assertNull(ImageLoader.getInstance(app).loadBitmap(path, new ImageLoadTask(view, path)));
        // The tag moves on before the looper delivers the result, so onPostExecute must leave the
        // view empty.
        view.setTag(PHOTOS + "photo3.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
        // Decoded once, the image is then served from the cache.
        assertNotNull(ImageLoader.getInstance(app).loadBitmap(path, new ImageLoadTask(view, path)));
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception
    {
        final Activity activity = launch(app);
        item(activity, 1).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery181516_Content.class.getName(), intent.getComponent().getClassName());
        // The viewer learns the tapped position from the "index_position" extra; -1 here would
        // mean the extra is missing.
        assertEquals(1, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressShowsTheContextMenu() throws Exception
    {
        assertTrue(item(launch(app), 0).performLongClick());
        final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        // Exactly two entries, wallpaper first and share second.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals("Set as wallpaper", menu.getListView().getAdapter().getItem(0).toString());
        assertEquals("Share", menu.getListView().getAdapter().getItem(1).toString());
    }

    @Test
    public void shareServesTheAssetThroughTheProvider() throws Exception
    {
        final Activity activity = launch(app);
        longPressAndChoose(item(activity, 2), R.string.photo_context_menu_share);
        final Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's class name and the path is the asset path, as
        // FileAssetProvider opens it.
        assertEquals("content://com.mivorio.dev762306.app879075.provider.FileAssetProvider/" + PHOTOS + "photo3.jpg", stream.toString());
        // The type comes from ReadOnlyProvider's guess from the .jpg extension.
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        assertArrayEquals(asset("photo3.jpg"), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void wallpaperIsExportedAndOfferedOnceGranted() throws Exception
    {
        final Activity activity = launch(app);
        longPressAndChoose(item(activity, 0), R.string.photo_context_menu_wallpaper);
        assertPermissionRequested(activity);
        // Acts as the system's answer granting the storage permission that was just asked for.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertWallpaperOffered(activity, "wallpaper.jpg", "photo1.jpg");

        // Granted now: a second export runs at once and keeps the first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPressAndChoose(item(activity, 1), R.string.photo_context_menu_wallpaper);
        // The second export gets a new name, so the first file is left in place.
        assertWallpaperOffered(activity, "wallpaper1.jpg", "photo2.jpg");
    }

    @Test
    public void noGrantSetsNothing() throws Exception
    {
        final Activity activity = launch(app);
        longPressAndChoose(item(activity, 0), R.string.photo_context_menu_wallpaper);
        assertPermissionRequested(activity);
        // A denial and an empty result, as when the request is cancelled, must both start nothing.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogAsksOnlyOnItsPositiveButton() throws Exception
    {
        // With a rationale due, the app shows its own dialog before asking for the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        final Activity activity = launch(app);
        longPressAndChoose(item(activity, 0), R.string.photo_context_menu_wallpaper);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog without asking for the permission.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        longPressAndChoose(item(activity, 0), R.string.photo_context_menu_wallpaper);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPermissionRequested(activity);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectly() throws Exception
    {
        // checkActivities(true) makes starting an activity that nothing resolves fail, so the
        // chooser cannot open and the app sets the wallpaper through WallpaperManager.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity activity = launch(app);
        longPressAndChoose(item(activity, 2), R.string.photo_context_menu_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A second change after the reset shows no toast, so the success toast follows only the
        // first broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anItemWithoutAPositionGoesToTheSuperclass() throws Exception
    {
        final Activity activity = launch(app);
        // A menu item with no menu info carries no position, so the screen must hand it to the
        // superclass, which returns false and starts nothing.
        final RoboMenuItem unbound = new RoboMenuItem(-1);
        unbound.setGroupId(3);
        assertFalse(activity.onContextItemSelected(unbound));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
