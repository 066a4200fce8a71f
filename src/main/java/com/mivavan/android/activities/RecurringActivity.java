/*
 * An editor for a repeat rule, opened with a serialized RecurringRule under the extra
 * "recurringRule". It shows four action-bar tabs, Once, Daily, Weekly and Monthly, each tied to
 * the ViewPager page at the same index. TabsAdapter serves the pages and listens to both the tabs
 * and the pager, so selecting one moves the other. The back key and the done item return the rule
 * built by the selected tab's fragment as RESULT_OK. Home and cancel go through the superclass
 * back handling and skip save, so this activity sets no result for them.
 */
package com.mivavan.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mivavan.android.fragments.recurring.DailyFragment;
import com.mivavan.android.fragments.recurring.MonthlyFragment;
import com.mivavan.android.fragments.recurring.OnceFragment;
import com.mivavan.android.fragments.recurring.RecurringFragment;
import com.mivavan.android.fragments.recurring.WeeklyFragment;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringType;
import com.mivavan.trial.R;

public class RecurringActivity extends SherlockFragmentActivity{

    private ViewPager pager;
    private ActionBar actionBar;
    private TabsAdapter tabsAdapter;
    private RecurringRule recurringRule;
    private ThemeSettings themeSettings;

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be applied before super.onCreate so the inflated layout uses it.
        themeSettings = new ThemeSettings(this);
        setTheme(themeSettings.isDarkTheme() ?  R.style.BHiveTheme : R.style.BHiveLightTheme);
        super.onCreate(bundle);
        this.setContentView(R.layout.recurring);
        actionBar = this.getSupportActionBar();
        actionBar.setTitle("Repeat");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        pager = (ViewPager) findViewById(R.id.pager);
        // The intent must carry extras or this throws. The rule itself may be null, which leaves
        // the pager on the first tab.
        recurringRule = (RecurringRule) getIntent().getExtras().getSerializable("recurringRule");
        // Created after recurringRule is read, because the fragments are built from it, and before
        // the tabs, because getTab registers it as each tab's listener.
        tabsAdapter = new TabsAdapter(this);
        actionBar.addTab(getTab("Once"));
        actionBar.addTab(getTab("Daily"));
        actionBar.addTab(getTab("Weekly"));
        actionBar.addTab(getTab("Monthly"));
        pager.setAdapter(tabsAdapter);
        pager.setOnPageChangeListener(tabsAdapter);
        // Any type other than Once, Daily or Weekly falls to the Monthly page at index 3.
        if (recurringRule != null) {
            RecurringType type = recurringRule.getRecurringType();
            if (type == RecurringType.Once) {
                pager.setCurrentItem(0);
            } else if (type == RecurringType.Daily) {
                pager.setCurrentItem(1);
            } else if (type == RecurringType.Weekly) {
                pager.setCurrentItem(2);
            } else {
                pager.setCurrentItem(3);
            }
        }
    }
    
    private ActionBar.Tab getTab(String label) {
        ActionBar.Tab tab = actionBar.newTab();
        tab.setText(label);
        tab.setTabListener(tabsAdapter);
        return tab;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        // The menu resource is chosen to match the dark or light theme.
        int menuRes = themeSettings.isDarkTheme() ? R.menu.recurring_dark : R.menu.recurring_light;
        inflater.inflate(menuRes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This calls the superclass back handling directly, bypassing this class's
            // onBackPressed override and therefore save.
            super.onBackPressed();
        } else if (item.getItemId() == R.id.recurring_done) {
            save();
        } else if (item.getItemId() == R.id.recurring_cancel) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        save();
    }

    private void save() {
        Intent intent = new Intent();
        // Tab positions and page indexes match, so the selected tab picks the fragment whose rule
        // is returned.
        intent.putExtra("recurringRule", tabsAdapter.getRecurringRule(actionBar.getSelectedTab().getPosition()));
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private class TabsAdapter extends  FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener{

        private OnceFragment onceFragment;
        private DailyFragment dailyFragment;
        private WeeklyFragment weeklyFragment;
        private MonthlyFragment monthlyFragment;
        
        public TabsAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            // Unlike the other three fragments, the Once page is not given the incoming rule.
            onceFragment = new OnceFragment();
            dailyFragment = DailyFragment.getInstance(recurringRule);
            weeklyFragment = WeeklyFragment.getInstance(recurringRule);
            monthlyFragment = MonthlyFragment.getInstance(recurringRule);
        }

        @Override
        public int getCount() {
            // This count has to equal the four tabs added in onCreate, since tab and page indexes
            // are used interchangeably.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? onceFragment
                    : position == 1 ? dailyFragment
                    : position == 2 ? weeklyFragment : monthlyFragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // A swipe to a page selects the tab at the same index.
            actionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Selecting a tab moves the pager to the page at the same index.
            pager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
        
        public RecurringRule getRecurringRule(int index){
            // Each fragment returned by getItem must be a RecurringFragment, or this cast throws
            // ClassCastException. instantiateItem hands back the fragment the pager shows, which
            // after a restart is the restored one and not the instance getItem built.
            RecurringFragment fragment = (RecurringFragment) instantiateItem(pager, index);
            return fragment.getRecurringRule();
        }
    }
}
