/*
 * Holds a LinearLayout strip of TextViews inside a HorizontalScrollView, one TextView per adapter
 * page. setViewPager builds the tabs and hooks one page listener. A tab tap calls setCurrentItem
 * and a swipe changes the page, and both end in onPageSelected, which calls selectTab. selectTab
 * marks the tab as selected, scrolls it into place and redraws the strip. The strip paints its
 * dividers and underline in onDraw, using the colour arrays and selected position that the outer
 * class writes straight into it.
 */
package com.alsalor.indianmemekeyboard.GoogleSlider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of text tabs, one per page title of a ViewPager's adapter. A tab tap selects its
 * page, and the selected tab follows the pager. Labels are white, for the keyboard's coloured
 * strip. The selected tab is underlined and the tabs are parted by thin dividers, in the colours
 * set here (none are drawn until a colour is set).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child. It is final, so every tab rebuild reuses the same strip.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * One listener instance is kept so it can be removed from a previous pager later. A new
     * anonymous listener on each call could not be removed.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width when the tabs are narrower. The tabs keep
        // wrap_content widths, so the spare space stays after the last tab.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The colours are taken in turn by tab index. With two colours, tab 1 uses colors[1] and tab 2
     * uses colors[0]. A call with no arguments stores an empty array, which turns the dividers off
     * again.
     */
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Rebuilds the tabs from the pager's current adapter; calling it again after the adapter's
     * data changed shows the new titles. A pager without an adapter leaves the strip empty.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the old pager so its page changes no longer move this strip.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // The old tabs are cleared even when the new pager is null, which leaves the strip empty.
        tabStrip.removeAllViews();
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);

        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12dp of padding on every side; at density 2.0 that is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the viewPager field when tapped, not the pager passed in. Tabs from an
                    // earlier pager are removed on each rebuild, so the two refer to the same
                    // pager.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Syncs the initial selection, because the listener fires only on later page changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        // The position is stored even when it is out of range. getChildAt then returns null, so no
        // tab is marked and the scroll is skipped.
        tabStrip.selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's left edge sits at the view's left edge, as far as the scroll
            // range allows.
            smoothScrollTo(tab.getLeft(), 0);
        }
        // setSelected refreshes only each tab. The strip must redraw itself to move the underline.
        tabStrip.invalidate();
    }

    /**
     * The row itself; it draws the underline under the selected tab and a divider left of every
     * tab but the first. Colours are taken in turn by position.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        /**
         * 3dp, but never below one pixel. At density 0.75 it is 2 px, and at 0.25 it would round
         * to 0, so it becomes 1.
         */
        private final int lineWidth;
        int[] dividerColors = new int[0];
        int[] indicatorColors = new int[0];
        int selectedPosition;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default. Without this line, no divider or underline
            // would be drawn.
            setWillNotDraw(false);
            lineWidth = Math.max(1, (int) (3 * getResources().getDisplayMetrics().density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i > 0 && dividerColors.length > 0) {
                    paint.setColor(dividerColors[i % dividerColors.length]);
                    // Each divider is 1 px wide at the tab's left edge and covers the middle half
                    // of the height. At height 48 it runs from y 12 to y 36.
                    canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + 1, height - height / 4, paint);
                }
                if (i == selectedPosition && indicatorColors.length > 0) {
                    paint.setColor(indicatorColors[i % indicatorColors.length]);
                    // The underline fills the bottom lineWidth pixels across the full width of the
                    // selected tab.
                    canvas.drawRect(tab.getLeft(), height - lineWidth, tab.getRight(), height, paint);
                }
            }
        }
    }
}
