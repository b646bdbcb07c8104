/*
 * Supplies the three history pages of a ViewPager: transfer history at position 0, transaction
 * history at 1 and deposit history at 2. Each getItem call builds a new fragment, and as a
 * FragmentStatePagerAdapter it lets the pager drop off-screen pages while keeping their saved
 * state.
 */
package com.brisato.t_bayarcell.Tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brisato.t_bayarcell.Fragment.HistoriDepositFragment;
import com.brisato.t_bayarcell.Fragment.HistoriTransferFragment;
import com.brisato.t_bayarcell.Fragment.HistoryFragment;

public class HistoryFragmentAdapter extends FragmentStatePagerAdapter {

    private final static int TAB_HIS_TRF_SALDO = 0;
    private final static int TAB_HIS_TRANSAKSI = 1;
    private final static int TAB_HIS_ISI_SALDO = 2;
    private final static int NB_TABS = 3;

    public HistoryFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_HIS_TRANSAKSI:
                return new HistoryFragment();
            case TAB_HIS_ISI_SALDO:
                return new HistoriDepositFragment();
            case TAB_HIS_TRF_SALDO:
                return new HistoriTransferFragment();
            // Not reached through the pager while getCount returns NB_TABS, since positions stay
            // within 0 to 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NB_TABS;
    }
}
