/*
 * Shows the statistics screen: it inflates the layout, records an open event through
 * ActivityHelper, and connects a ViewPager fed by SectionsPagerAdapter to a TabLayout with
 * listeners in both directions before hiding the tabs. setupToolbar then leaves only the back
 * button visible, routed to onBackPressed. Each resume cancels notifications through Config. Since
 * the adapter reports one page, StatsGraphic is the only page fragment the pager asks for.
 */
package me.mapit.honda.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import me.mapit.honda.R;
import me.mapit.honda.config.Config;
import me.mapit.honda.util.ActivityHelper;

public class StatisticsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        // The event carries Config.selectedContainerId as it stands at creation time; a later
        // change to that static field does not alter this event.
        ActivityHelper.INSTANCE.sendFirebaseEvent(this, "OPEN_ACTIVITY_STATISTICS", Config.selectedContainerId, "OPEN_ACTIVITY");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Page swipes update the selected tab and tab taps move the pager; dropping either
        // listener lets the two fall out of step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Must be found before setupToolbar, which reads this field and would otherwise throw
        // NullPointerException.
        toolbar = (Toolbar) findViewById(com.mapitapp.R.id.toolbar);
        // The tabs stay wired but hidden, so the single page is reached without any tab strip.
        tabLayout.setVisibility(View.GONE);
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first open, so notifications posted
        // while the screen was in the background are cleared too.
        Config.cancelAllNotifications(StatisticsActivity.this);
    }

    /**
     * Assumes the toolbar layout holds all five views; a missing one gives null and a
     * NullPointerException on its first setVisibility.
     */
    private void setupToolbar() {
        final ImageView btnSettings = (ImageView) toolbar.findViewById(com.mapitapp.R.id.btn_settings);
        final ImageView btnBack = (ImageView) toolbar.findViewById(com.mapitapp.R.id.btn_back);
        final TextView btnSave = (TextView) toolbar.findViewById(com.mapitapp.R.id.btn_save);
        final TextView btnExit = (TextView) toolbar.findViewById(com.mapitapp.R.id.btn_exit);
        final TextView toolbarTitle = (TextView) toolbar.findViewById(com.mapitapp.R.id.toolbar_title);

        btnSave.setVisibility(View.GONE);
        btnExit.setVisibility(View.GONE);
        btnSettings.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.GONE);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish is requested first, then the default back handling runs; both lead to the
        // activity closing.
        this.finish();
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu has no entries.
        return true;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the fragment's arguments Bundle, which the system
            // keeps when it recreates the fragment; onCreateView here does not read it.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_statistics_graphic, container, false);

            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh fragment: 0 is StatsGraphic, 1 StatsCounter, 2
            // StatsInsurance, and any other position gives null.
            switch (position){
                case 0:
                    return new StatsGraphic();
                case 1:
                    return new StatsCounter();
                case 2:
                    return new StatsInsurance();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Only the first page is shown.
            return 1;
        }
    }
}
