/*
 * Builds a two-tab screen from a TabLayout with custom tab views and a ViewPager whose adapter is
 * told how many tabs exist. Two listeners keep them in step: swiping the pager selects the
 * matching tab, and picking a tab moves the pager to the same position.
 */
package co.obleza.livdo.view.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import co.obleza.livdo.R;
import co.obleza.livdo.view.adapters.BookingHistoryAdapter;

/**
 * Booking history: upcoming and previous bookings in two tabs. Callers refresh it by restarting it with FLAG_ACTIVITY_CLEAR_TOP.
 */
public class BookingHistoryActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The order of the two addTab calls fixes the positions: upcoming is 0 and previous is 1,
        // the same numbers the pager uses.
        tabLayout.addTab(tabLayout.newTab().setCustomView(View.inflate(BookingHistoryActivity.this, R.layout.custom_tab_layout_upcoming, null)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(View.inflate(BookingHistoryActivity.this, R.layout.custom_tab_layout_previous, null)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The count is read after both tabs are added, so the adapter gets 2; a tab added after
        // this line would not reach the pager.
        BookingHistoryAdapter adapter = new BookingHistoryAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the tab at the new position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position is used directly as the pager page, so tabs and pages must stay
                // in the same order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow does the same as the back button, returning to the calling
        // screen.
        onBackPressed();
        return true;

    }

}
