package selvira.jlaw.activities.section;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Observable;
import java.util.Observer;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.standard.JudgementRecyclerAdapter;
import selvira.jlaw.elements.SwipeableFragmentViewPager;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SectionFilterOnlyOutlineUnits;
import selvira.jlaw.services.bookhttp.SectionModel;

/**
 * Reading screen: one pager page per open book tab. Each page is a SectionPagerFragment showing
 * the book's section list and the selected section. The options menu follows the selected tab's
 * BookTabMenu state.
 */
public class SectionListActivity extends AppCompatActivity implements SectionPagerFragmentListener, BookTabMenuListener {

    /**
     * The in-book search term, lower-cased and trimmed like SectionFilterByContainsString's query.
     * printSectionView highlights it; "" means no search.
     */
    public static String searchQuery = "";
    /**
     * The options menu of the most recently created screen, so SectionRecyclerAdapter can reset the
     * judgements item.
     */
    public static Menu sectionListMenu;

    ApplicationController applicationController;
    SectionsPagerAdapter mSectionsPagerAdapter;
    SwipeableFragmentViewPager mViewPager;
    RecyclerView judgementList;
    private Observer observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        searchQuery = "";

        this.applicationController = ApplicationController.getInstance(this);
        this.applicationController.setBookTabMenuListener(this);
        this.applicationController.setBookTabsMenuListener(this);

        judgementList = (RecyclerView) findViewById(R.id.section_judgement_list);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (SwipeableFragmentViewPager) findViewById(R.id.container);
        this.applicationController.setSectionListViewPager(mViewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        this.applicationController.setTabLayout(tabLayout);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applicationController.setSelectedBookTab(position);
                BookTab tab = applicationController.getSelectedBookTab();
                if (tab != null) {
                    tab.tabMenu.initState();
                }
            }
        });

        // The selected tab is shown first. Its menu state is applied once the menu exists.
        BookTab selected = this.applicationController.getSelectedBookTab();
        if (selected != null) {
            mViewPager.setCurrentItem(this.applicationController.openedTabs.indexOf(selected));
        }

        // Any change rebuilds the pages. A tab passed along (opened by a link) is shown.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                mSectionsPagerAdapter.notifyDataSetChanged();
                if (o instanceof BookTab) {
                    mViewPager.setCurrentItem(((BookTab) o).tabIndex);
                }
            }
        };
        this.applicationController.addObserver(observer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // loadTabs restores these at the next start.
        this.applicationController.saveTabs();
    }

    @Override
    protected void onDestroy() {
        this.applicationController.deleteObserver(observer);
        // Books refresh the controller's pager after filtering; this one is gone.
        if (this.applicationController.sectionListViewPager == mViewPager) {
            this.applicationController.setSectionListViewPager(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_section_list, menu);
        sectionListMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.searchInBookItem);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchInBook(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchInBook("");
                return true;
            }
        });

        BookTab tab = this.applicationController.getSelectedBookTab();
        if (tab != null) {
            tab.tabMenu.initState();
        }
        return true;
    }

    /**
     * Filters the selected tab's book by the query. An empty query shows all sections again.
     */
    private void searchInBook(String query) {
        BookTab tab = this.applicationController.getSelectedBookTab();
        if (tab == null) {
            return;
        }
        searchQuery = query.trim().toLowerCase();
        if (searchQuery.equals("")) {
            tab.book.setSectionFilter(new SearchFilterPassAll<SectionModel>());
        } else {
            tab.book.setSectionFilter(new SectionFilterByContainsString(searchQuery));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!showSectionList()) {
                    finish();
                }
                return true;
            case R.id.outlineItem:
                BookTab tab = this.applicationController.getSelectedBookTab();
                if (tab != null) {
                    tab.book.setSectionFilter(new SectionFilterOnlyOutlineUnits());
                }
                return true;
            case R.id.judgementsItem:
                // Checked shows the current section's judgements over the pager.
                item.setChecked(!item.isChecked());
                showJudgements(item.isChecked());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!showSectionList()) {
            super.onBackPressed();
        }
    }

    /**
     * In one-pane mode a shown section goes back to the list and its reading time ends. Returns
     * false when the list is already shown, so the caller leaves the screen.
     */
    private boolean showSectionList() {
        BookTab tab = this.applicationController.getSelectedBookTab();
        if (tab == null || tab.view == null || this.applicationController.isTwoPaneMode) {
            return false;
        }
        ViewFlipper flipper = (ViewFlipper) tab.view.findViewById(R.id.sectionOrSectionListFlipper);
        if (flipper == null || flipper.getDisplayedChild() != 1) {
            return false;
        }
        flipper.setDisplayedChild(0);
        tab.isScoped = false;
        tab.tabMenu.changeState(BookTabMenuState.LISTMODE);
        SectionModel section = tab.getSelectedSection();
        if (section != null) {
            this.applicationController.tracker.endReadTimer(section.bookLabel, section.number);
        }
        return true;
    }

    private void showJudgements(boolean show) {
        if (show && this.applicationController.currentJudgements != null) {
            judgementList.setAdapter(new JudgementRecyclerAdapter(this.applicationController.currentJudgements, this.applicationController));
            judgementList.setVisibility(View.VISIBLE);
        } else {
            judgementList.setVisibility(View.GONE);
        }
    }

    /**
     * The seek bar of the tab's section view shows only at the bottom of the text.
     */
    @Override
    public void onScrollChanged(BookTab bookTab, String position) {
        if (bookTab == null || bookTab.view == null) {
            return;
        }
        View seekBar = bookTab.view.findViewById(R.id.section_selector);
        if (seekBar != null) {
            seekBar.setVisibility(position.equals("BOTTOM") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The list's items (outline, in-book search) show in list mode and beside the list in two-pane
     * mode. The judgements item shows only with judgements; leaving that state closes their list.
     */
    @Override
    public void stateChanged(BookTabMenuState originalState, BookTabMenuState newState) {
        if (sectionListMenu == null || newState == null) {
            return;
        }
        boolean listShown = newState == BookTabMenuState.LISTMODE || this.applicationController.isTwoPaneMode;
        boolean withJudgements = newState == BookTabMenuState.VIEWMODEWITHJUDGEMENT;
        MenuItem judgementsItem = sectionListMenu.findItem(R.id.judgementsItem);
        MenuItem outlineItem = sectionListMenu.findItem(R.id.outlineItem);
        MenuItem searchItem = sectionListMenu.findItem(R.id.searchInBookItem);
        if (outlineItem != null) {
            outlineItem.setVisible(listShown);
        }
        if (searchItem != null) {
            searchItem.setVisible(listShown);
        }
        if (judgementsItem != null) {
            judgementsItem.setVisible(withJudgements);
            if (!withJudgements) {
                judgementsItem.setChecked(false);
            }
        }
        if (!withJudgements && judgementList != null) {
            judgementList.setVisibility(View.GONE);
        }
    }

    /**
     * One page per open tab, titled like the tab. POSITION_NONE makes notifyDataSetChanged rebuild
     * every page, so new tabs and filtered lists appear.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The book refreshes this pager when its filtered sections arrive.
            BookTab tab = applicationController.openedTabs.get(position);
            if (tab.book != null) {
                tab.book.setApplicationController(applicationController);
            }
            return SectionPagerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return applicationController.openedTabs == null ? 0 : applicationController.openedTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return applicationController.openedTabs.get(position).title;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
