/*
 * Checks the photo-viewing activity under Robolectric. The activity is started either straight
 * from an intent or from the intent that a thumbnail click in GalleryIndexTest's index activity
 * records. Every start goes through start, which runs the activity to resumed and then drains the
 * paused main looper, and setUp makes AsyncTask work run inline, so loading and page fragments are
 * ready before any assertion. Page views come from the activity's pagerAdapter, with photo, title
 * and caption as children 0, 1 and 2.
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
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The photo viewer, opened from the index by a tap: what it does, and the rules that rest under it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest
{
    /** The UI driven by an automated exerciser. */
    @Implements(ActivityManager.class)
    public static class ShadowMonkeyActivityManager
    {
        /**
         * Any test that names this shadow in its Config sees isUserAMonkey() report an automated
         * run; only the restricted-menu test below does.
         */
        @Implementation
        protected static boolean isUserAMonkey()
        {
            return true;
        }
    }

    Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Every AsyncTask's background work now runs at once on the thread that executes the task,
        // so the idle() calls only need to deliver what that work posts back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ActivityController<Gallery181516_Content> start(Intent intent)
    {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible; a start position travels as the index_position extra.
        final ActivityController<Gallery181516_Content> controller = Robolectric.buildActivity(Gallery181516_Content.class, intent).setup();
        // In the paused looper mode, posted work waits until the looper is drained, so without
        // this the pages would not yet be created and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the thumbnail at the position in the index and starts the viewer that it asks for. */
    private ActivityController<Gallery181516_Content> openFromIndex(int position) throws Exception
    {
        final android.app.Activity index = GalleryIndexTest.launch(app);
        GalleryIndexTest.item(index, position).performClick();
        // getNextStartedActivity takes the intent the click recorded, so the viewer gets exactly
        // the extras the index chose for that position.
        return start(shadowOf(index).getNextStartedActivity());
    }

    /** The view of the live page at the position: the photo, its title and its caption. */
    private static ViewGroup page(Gallery181516_Content viewer, int position)
    {
        // Only positions the pager holds, the current page and one on either side, have a live
        // fragment, so any other position fails here.
        return (ViewGroup) viewer.pagerAdapter.fragments.get(position).get().getView();
    }

    private static int captionVisibility(Gallery181516_Content viewer, int position)
    {
        return page(viewer, position).getChildAt(2).getVisibility();
    }

    private static void swipe(View pager, float fromX, float toX)
    {
        final long time = SystemClock.uptimeMillis();
        // Events are 10 ms apart at a fixed y. The midpoint move carries the finger past the touch
        // slop, so the pager claims the gesture, and the up at toX leaves dx = toX - fromX for its
        // page decision.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheTappedPhotoWithItsTitleAndCaption() throws Exception
    {
        final Gallery181516_Content viewer = openFromIndex(1).get();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // The pager scrolls to current times the page width and lays page 1 out at that same
        // offset, so equal values show the page is really in view.
        assertEquals(page(viewer, 1).getLeft(), viewer.viewPager.getScrollX());
        assertNotNull(((ImageView) page(viewer, 1).getChildAt(0)).getDrawable());
        assertEquals("Green", ((TextView) page(viewer, 1).getChildAt(1)).getText().toString());
        assertEquals("A plain green photo", ((TextView) page(viewer, 1).getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, captionVisibility(viewer, 1));
        assertEquals("Photo Gallery", viewer.getTitle().toString());
        assertTrue((viewer.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void aSwipeMovesToTheNextPhotoAndStopsAtTheLast() throws Exception
    {
        final Gallery181516_Content viewer = openFromIndex(1).get();
        // dx = 20 - 300 = -280, which passes the quarter-width threshold for any pager narrower
        // than 1120 pixels, so the step is +1.
        swipe(viewer.viewPager, 300, 20);
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(page(viewer, 2).getLeft(), viewer.viewPager.getScrollX());
        // On the last of three pages a step of +1 asks for 3, which the pager clamps back to 2.
        swipe(viewer.viewPager, 300, 20);
        assertEquals(2, viewer.viewPager.getCurrentItem());
        swipe(viewer.viewPager, 20, 300);
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }

    @Test
    public void aMissingOrNegativeStartIndexLeavesTheFirstPage()
    {
        final Intent intent = new Intent(app, Gallery181516_Content.class);
        assertEquals(0, start(intent).get().viewPager.getCurrentItem());
        assertEquals(0, start(intent.putExtra("index_position", -1)).get().viewPager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() throws Exception
    {
        final ActivityController<Gallery181516_Content> controller = openFromIndex(1);
        // With the viewer on page 1, the pager holds pages 0, 1 and 2, so the loop covers every
        // live page.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        for (int position = 0; position < 3; position++)
        {
            assertEquals(View.GONE, captionVisibility(controller.get(), position));
        }
        // controller.get() now returns the new activity, whose rebuilt pages must still have their
        // captions hidden.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(controller.get(), 1));

        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 1));
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 2));
    }

    @Test
    public void shareSendsACopyThatTheProviderServes() throws Exception
    {
        final Gallery181516_Content viewer = openFromIndex(2).get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        final Intent send = GalleryIndexTest.chosen(viewer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // EXTRA_STREAM holds a content Uri from the app's provider rather than a file path, and
        // the read flag lets the receiving app open it.
        final Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev762306.app879075.provider", copy.getAuthority());
        // Asset names count from one, so position 2 serves photo3.jpg, and the provider's bytes
        // must match it exactly.
        assertArrayEquals(GalleryIndexTest.asset("photo3.jpg"), GalleryIndexTest.read(app.getContentResolver().openInputStream(copy)));

        // The photo's context menu shares the same way.
        GalleryIndexTest.longPressAndChoose(page(viewer, 2).getChildAt(0), R.string.photo_context_menu_share);
        assertEquals(Intent.ACTION_SEND, GalleryIndexTest.chosen(viewer).getAction());

        // Where the copy cannot be written, the options menu starts nothing, and does not crash.
        final java.io.File files = viewer.getFilesDir();
        // A directory must be empty before delete() succeeds, so each copy goes first; a plain
        // file then takes the directory's place, so no copy can be written under it.
        for (java.io.File copied : files.listFiles()) {
            assertTrue(copied.delete());
        }
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void wallpaperIsExportedAndOfferedOnceGranted() throws Exception
    {
        final Gallery181516_Content viewer = openFromIndex(1).get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        GalleryIndexTest.assertPermissionRequested(viewer);
        // The grant is delivered by hand with request code 2, standing for the user accepting the
        // storage permission dialog.
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Position 1 maps to photo2.jpg, whose bytes must be exported as wallpaper.jpg.
        GalleryIndexTest.assertWallpaperOffered(viewer, "wallpaper.jpg", "photo2.jpg");
    }

    @Test
    public void upGoesBackToTheIndex() throws Exception
    {
        final Gallery181516_Content viewer = openFromIndex(0).get();
        assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
        assertEquals(Gallery181516.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUnpinnedManifestThemeRunsPinned() throws Exception
    {
        final Gallery181516_Content viewer = openFromIndex(0).get();
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getThemeResId());
        // getBoolean defaults to true, so a theme that lacks windowActionBarOverlay would fail
        // too; the theme has to set it false.
        assertFalse(viewer.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowActionBarOverlay}).getBoolean(0, true));
    }

    @Test
    @Config(shadows = ShadowMonkeyActivityManager.class)
    public void restrictedShowsNoWallpaperEntries()
    {
        final Gallery181516_Content viewer = start(new Intent(app, Gallery181516_Content.class)).get();
        final Menu options = shadowOf(viewer).getOptionsMenu();
        assertNull(options.findItem(R.id.set_as_wallpaper));
        assertNotNull(options.findItem(R.id.captions));

        assertTrue(page(viewer, 0).getChildAt(0).performLongClick());
        final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The context menu dialog holds only its Share entry once the exerciser is reported.
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals("Share", menu.getListView().getAdapter().getItem(0).toString());
    }
}
