/*
 * Builds one viewer page in code: a photo that fills the height left over, above a title and a
 * caption. The path, texts and caption visibility travel in the arguments, but the loader is a
 * plain field that only newInstance sets, so onCreateView falls back to the shared loader. The
 * photo is set at once from the cache, or later by an ImageLoadTask matched through the view's
 * tag. setCaptionVisible writes the arguments and, once the view exists, the two text views.
 */
package com.mivorio.dev762306.app879075;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One page of the viewer: the full photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment
{
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private ImageLoader imageLoader;
    private TextView title;
    private TextView caption;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, ImageLoader imageLoader)
    {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        final LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(getActivity());
        title.setText(args.getString(TITLE));
        caption = new TextView(getActivity());
        caption.setText(args.getString(CAPTION));
        final ImageView photo = new ImageView(getActivity());
        // Height 0 with weight 1 gives the photo the space the texts leave. ImageLoadTask clamps
        // both MATCH_PARENT (-1) and 0 to 0, so the page photo decodes at full size.
        photo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(photo);
        page.addView(title);
        page.addView(caption);

        // A page restored with its activity is not handed a loader.
        if (imageLoader == null)
        {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        final String path = args.getString(PATH);
        // The tag is set before the task starts, because onPostExecute only sets the image while
        // the tag equals this path.
        photo.setTag(path);
        final BitmapDrawable drawable = imageLoader.loadBitmap(path, new ImageLoadTask(photo, path));
        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
        }
        // The context menu of a long press on the photo is handled by the activity, not by this
        // fragment.
        getActivity().registerForContextMenu(photo);
        // Runs after title and caption exist, so the visibility saved in the arguments takes
        // effect on the new views.
        setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);
        return page;
    }

    /** Shows or hides the title and caption; isPrimary tells the page on screen from the others. */
    public void setCaptionVisible(boolean visible, boolean isPrimary)
    {
        // Kept in the arguments, so that a page restored with its activity shows the same.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        // Before onCreateView the views are null; only the argument changes then, and onCreateView
        // applies it later.
        if (title != null)
        {
            title.setVisibility(visible ? View.VISIBLE : View.GONE);
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
