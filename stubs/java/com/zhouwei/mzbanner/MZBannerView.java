// Stand-in for MZBannerView (com.zhouwei.mzbanner), which is not served: a ViewPager showing one page per item made
// by the holder creator, moving to the next page every few seconds between start() and pause(), and
// reporting page clicks to the BannerPageClickListener.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView extends FrameLayout {
    private static final long SCROLL_DELAY_MS = 3000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPageClickListener clickListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Each page is counted once, so after the last page the modulo sends the pager
                // back to page 0 through every page between, where the library's banner loops on
                // instead.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, SCROLL_DELAY_MS);
        }
    };

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the pager is added and the attributes reach FrameLayout alone, so there are no
        // indicator dots, unlike the library's banner, which draws them.
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.clickListener = listener;
    }

    public <T> void setPages(List<T> pages, MZHolderCreator<? extends MZViewHolder<T>> creator) {
        pager.setAdapter(new Pages<>(new ArrayList<>(pages), creator));
    }

    /** Starts the auto-scroll. */
    public void start() {
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, SCROLL_DELAY_MS);
    }

    /** Pauses the auto-scroll. */
    public void pause() {
        handler.removeCallbacks(nextPage);
    }

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private class Pages<T> extends PagerAdapter {
        private final List<T> pages;
        private final MZHolderCreator<? extends MZViewHolder<T>> creator;

        Pages(List<T> pages, MZHolderCreator<? extends MZViewHolder<T>> creator) {
            this.pages = pages;
            this.creator = creator;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MZViewHolder<T> holder = creator.createViewHolder();
            final View page = holder.createView(container.getContext());
            container.addView(page);
            holder.onBind(container.getContext(), position, pages.get(position));
            page.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onPageClick(page, position);
                }
            });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
