/*
 * Supplies the two help-desk pages to a pager and builds a new fragment on each request. The page
 * count comes from the caller, not from the number of fragment types.
 */
package co.obleza.livdo.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obleza.livdo.view.fragments.OpenIssuesFragment;
import co.obleza.livdo.view.fragments.ResolvedIssuesFragment;

/**
 * Pages of HelpDeskActivity: tab 0 open issues, tab 1 resolved issues.
 */
public class HelpDeskAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public HelpDeskAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives open issues. Every other position gives resolved issues, including any
        // position past 1 that a larger numOfTabs allows.
        if (position == 0) {
            return new OpenIssuesFragment();
        }
        return new ResolvedIssuesFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
