/*
 * Supplies the two booking-history pages to a pager and builds a new fragment each time the pager
 * asks for a page. The page count comes from the caller, not from the number of fragment types.
 */
package co.obleza.livdo.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obleza.livdo.view.fragments.BookingUpcomingFragment;
import co.obleza.livdo.view.fragments.BookingPreviousFragment;

/**
 * Pages of BookingHistoryActivity: tab 0 upcoming bookings, tab 1 previous bookings.
 */
public class BookingHistoryAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public BookingHistoryAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives upcoming bookings. Every other position gives previous bookings,
        // including any position past 1 that a larger numOfTabs allows.
        if (position == 0) {
            return new BookingUpcomingFragment();
        }
        return new BookingPreviousFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
