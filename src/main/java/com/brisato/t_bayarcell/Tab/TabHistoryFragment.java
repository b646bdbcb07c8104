/*
 * Inflates the history tab layout and connects its EasyTabs strip to a ViewPager backed by
 * HistoryFragmentAdapter, so the strip drives the three history pages.
 */
package com.brisato.t_bayarcell.Tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loicteillard.easytabs.EasyTabs;
import com.brisato.t_bayarcell.R;

public class TabHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_tab_history, container, false);
        EasyTabs easyTabs = (EasyTabs) view.findViewById( R.id.easytabs );
        ViewPager viewPager = (ViewPager) view.findViewById( R.id.viewpager );
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        viewPager.setAdapter( new HistoryFragmentAdapter(getChildFragmentManager()) );

        // Index 1 is the transaction history page in HistoryFragmentAdapter.
        easyTabs.setViewPager(viewPager , 1);

        easyTabs.setPagerListener(new EasyTabs.PagerListener() {
            @Override
            public void onTabSelected(int position) {
            }
        });
        return view;
    }

}
