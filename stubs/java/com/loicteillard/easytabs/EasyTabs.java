// Stand-in for the EasyTabs library (com.loicteillard.easytabs), written from this app's callers.
package com.loicteillard.easytabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of the tab views given in XML, one per page of a linked ViewPager. */
public class EasyTabs extends LinearLayout {

    public interface PagerListener {
        void onTabSelected(int position);
    }

    private PagerListener pagerListener;

    public EasyTabs(Context context) {
        super(context);
    }

    public EasyTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager pager, int first) {
        if (pager.getAdapter() == null || pager.getAdapter().getCount() != getChildCount()) {
            throw new IllegalStateException("Adapter must have the same number of items than tabs !");
        }
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
                if (pagerListener != null) {
                    pagerListener.onTabSelected(position);
                }
            }
        });
        pager.setCurrentItem(first);
        markTab(first);
    }

    public void setPagerListener(PagerListener listener) {
        pagerListener = listener;
    }

    private void markTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
