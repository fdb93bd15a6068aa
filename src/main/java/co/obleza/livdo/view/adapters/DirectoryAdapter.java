/*
 * Supplies the two directory pages to a pager and builds a new fragment on each request. The page
 * count comes from the caller, not from the number of fragment types.
 */
package co.obleza.livdo.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obleza.livdo.view.fragments.DirectoryMemberFragment;
import co.obleza.livdo.view.fragments.DirectoryCompanyFragment;

/**
 * Pages of DirectoryActivity: tab 0 members, tab 1 companies.
 */
public class DirectoryAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public DirectoryAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives members. Every other position gives companies, including any position
        // past 1 that a larger numOfTabs allows.
        if (position == 0) {
            return new DirectoryMemberFragment();
        }
        return new DirectoryCompanyFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
