/*
 * Keeps a row of TextView tabs and a ViewPager in step in both directions. A tab click sets the
 * pager's item, and the page listener calls selectTab. selectTab recolours the tabs, stores the
 * index that onDraw underlines, and scrolls that tab toward the middle. Nothing shows until
 * setViewPager is called; it moves the listener to the new pager and rebuilds every tab from the
 * titles.
 */
package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.meltavio.aroundcitywizard.R;

/**
 * Scrollable strip of tab titles over a ViewPager. A tap on a tab shows its page, and a page
 * change marks its tab, underlines it and scrolls it into view.
 */
public class TabLayout extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the underlined tab, read by onDraw. An index with no tab at it draws no underline.
     */
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fillViewport set, the row is at least as wide as the strip, so a few short tabs
        // still span its full width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_text_selected));
    }

    /**
     * Builds one tab per title; title i labels page i. Calling it again replaces the tabs.
     */
    public void setViewPager(ViewPager pager, String[] titles) {
        if (viewPager != null) {
            // The old pager loses the listener, so its page changes no longer move these tabs.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab only moves the pager. Its own highlight follows when the page
                    // listener calls selectTab.
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page right away, because no page-change event arrives for a
        // page that is already showing.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        selected = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.tab_text_selected : R.color.tab_text_normal));
        }
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Posted so that a tab added just now has been laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab in the strip. For example, a tab at left 400 and 100 wide,
                    // in a strip 300 wide, gives 400 - (300 - 100) / 2 = 300. Values past either
                    // end of the scroll range are clamped by the scroll view.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        // Redraws the strip so the underline moves to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(selected);
        if (tab == null) {
            return;
        }
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The underline is 2 dp tall along the bottom edge and runs from the tab's left edge to
        // its right edge.
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
    }
}
