// Stand-in for the auto image slider library (com.smarteist.autoimageslider), written from this app's callers.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A pager of {@link SliderView}s that advances by itself every few seconds while attached. */
public class SliderLayout extends FrameLayout {

    /**
     * Only THIN_WORM exists in this stub, while the library's enum offers several indicator
     * animations.
     */
    public enum Animations {
        THIN_WORM
    }

    private final List<SliderView> sliderViews = new ArrayList<>();
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (sliderViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % sliderViews.size(), true);
            }
            handler.postDelayed(this, scrollTimeMillis);
        }
    };
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliderViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SliderView view = sliderViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
    private Animations indicatorAnimation;
    private long scrollTimeMillis;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSliderView(SliderView sliderView) {
        sliderViews.add(sliderView);
        adapter.notifyDataSetChanged();
    }

    /** Kept only; no page indicator is drawn. */
    public void setIndicatorAnimation(Animations animation) {
        indicatorAnimation = animation;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = seconds * 1000L;
        restartScrolling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void restartScrolling() {
        handler.removeCallbacks(advance);
        if (scrollTimeMillis > 0 && isAttachedToWindow()) {
            handler.postDelayed(advance, scrollTimeMillis);
        }
    }
}
