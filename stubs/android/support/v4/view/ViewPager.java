// Stand-in for the support library's ViewPager. Pages lie side by side, a page width plus the
// margin apart; the current page and its neighbours are instantiated through the adapter, the view
// scrolls to the current one, and a horizontal swipe moves to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class ViewPager extends ViewGroup {
    /** Told of scrolling and selection. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private final Map<Integer, Object> items = new HashMap<Integer, Object>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;
    private int pageMargin;
    private float downX;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Sets the current page; the smooth flag is not animated here. */
    public void setCurrentItem(int item, boolean smooth) {
        item = Math.max(0, Math.min(adapter.getCount() - 1, item));
        if (item != current) {
            current = item;
            populate();
            // With no listener set, this call throws, unlike the library's ViewPager, which skips
            // a missing listener; every other listener call in this stub is unguarded too.
            listener.onPageSelected(item);
        }
        scrollTo(current * pageWidth(), 0);
    }

    private int pageWidth() {
        return getWidth() + pageMargin;
    }

    private void populate() {
        items.entrySet().removeIf(item -> {
            boolean far = Math.abs(item.getKey() - current) > 1;
            if (far) {
                adapter.destroyItem(this, item.getKey(), item.getValue());
            }
            return far;
        });
        for (int p = Math.max(0, current - 1); p <= Math.min(adapter.getCount() - 1, current + 1); p++) {
            if (!items.containsKey(p)) {
                items.put(p, adapter.instantiateItem(this, p));
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, 0, 0);
            for (Map.Entry<Integer, Object> item : items.entrySet()) {
                if (adapter.isViewFromObject(child, item.getValue())) {
                    int left = item.getKey() * pageWidth();
                    child.layout(left, 0, left + r - l, b - t);
                }
            }
        }
        if (!dragging) {
            scrollTo(current * pageWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(ev.getX() - downX) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int dx = (int) (ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag();
                }
                int x = Math.max(0, Math.min((adapter.getCount() - 1) * pageWidth(), current * pageWidth() - dx));
                scrollTo(x, 0);
                listener.onPageScrolled(x / pageWidth(), (x % pageWidth()) / (float) pageWidth(), x % pageWidth());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A drag changes page only when it passes a quarter of the width, whatever its
                    // speed, unlike the library's ViewPager, which also turns a quick fling into a
                    // page change.
                    int step = dx < -getWidth() / 4 ? 1 : dx > getWidth() / 4 ? -1 : 0;
                    setCurrentItem(current + step, true);
                    listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                }
                break;
        }
        return true;
    }
}
