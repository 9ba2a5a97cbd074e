/*
 * Converts a dp spacing to pixels once, using the display density, and insets every grid item by
 * that amount on all four sides, so neighbouring items end up two insets apart.
 */
package com.mivorio.dev762306.app879075;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Spaces the grid's items by a distance given in dp. */
public final class SpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int spacing;

    public SpacingDecoration(Context context, float spacingDp)
    {
        // For example, 4 dp at density 2.0 gives 8 px; the cast drops any fraction.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent)
    {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
