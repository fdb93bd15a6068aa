/*
 * Shows help-desk issues in two tabs, open and resolved, backed by a ViewPager whose
 * HelpDeskAdapter is built with the tab count. Swiping pages updates the selected tab through the
 * page-change listener, and tapping a tab moves the pager. The floating button opens
 * NewComplaintActivity to file a new complaint.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import co.obleza.livdo.R;
import co.obleza.livdo.view.adapters.HelpDeskAdapter;

public class HelpDeskActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdesk);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Each tab uses a custom inflated layout instead of a text label.
        tabLayout.addTab(tabLayout.newTab().setCustomView(View.inflate(HelpDeskActivity.this, R.layout.custom_tab_layout_open_issues, null)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(View.inflate(HelpDeskActivity.this, R.layout.custom_tab_layout_resolved_issues, null)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(view -> {

            startActivity(new Intent(HelpDeskActivity.this,NewComplaintActivity.class));


        });

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is created after both tabs are added, so getTabCount gives 2 and the adapter
        // is sized to match the tabs.
        HelpDeskAdapter adapter = new HelpDeskAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener keeps the tab strip in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map one to one onto pager pages, so the selected position is used
                // directly as the page index.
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
        // The up arrow behaves like back; returning true marks the event as handled.
        onBackPressed();
        return true;

    }

}
