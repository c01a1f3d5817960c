/*
 * Runs the main screen: a ViewPager of book-list tabs whose adapter is swapped between the two-tab
 * standard adapter and a search adapter, plus a row of filter buttons shown while the second
 * standard tab is selected. Most state lives in the shared ApplicationController singleton. The
 * activity pushes filters and search queries into it, hands it the progress views, and registers
 * an Observer so each controller notification makes the attached pager adapter rebuild its pages.
 * onCreate fetches the controller, builds the pager and registers the observer that onDestroy
 * removes, so the other callbacks depend on it having run. On the first launch after install it
 * runs the V1-to-V2 migration; on later launches it offers the judgement download when the
 * database is missing.
 */
package selvira.jlaw.activities.standard;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.ImpressumActivity;
import selvira.jlaw.activities.SendLogActivity;
import selvira.jlaw.activities.TermsOfUseActivity;
import selvira.jlaw.activities.settings.SettingsActivity;
import selvira.jlaw.elements.ButtonGroup;
import selvira.jlaw.elements.ButtonGroupListener;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SearchFilterPassNone;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SimpleBookFilterByContainsString;
import selvira.jlaw.services.bookhttp.SimpleBookFilterIsEu;
import selvira.jlaw.services.bookhttp.SimpleBookFilterIsOther;
import selvira.jlaw.services.bookhttp.SimpleBookFilterIsBund;
import selvira.jlaw.services.bookhttp.SimpleBookModel;
import selvira.jlaw.services.migration.Migration;
import selvira.jlaw.services.migration.MigrationV1ToV2;

/**
 * Implements ButtonGroupListener so the filter buttons built in onCreate report their clicks to
 * onGroupButtonClicked.
 */
public class StandardActivity extends AppCompatActivity implements ButtonGroupListener {

    /**
     * Shared singleton fetched in onCreate; onStart, onDestroy and every listener below
     * dereference it.
     */
    public ApplicationController applicationController;
    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter} derivative, which will destroy and re-create fragments as needed,
     * saving and restoring their state in the process. This is important to conserve memory
     * and is a best practice when allowing navigation between sections. */
    StandardPagerAdapter mStandardPagerAdapter;
    /**
     * Created anew each time the search action is selected, replacing the standard adapter on the
     * same ViewPager.
     */
    StandardSearchPagerAdapter mStandardSearchPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Kept in a field so setUpStandardSearchPagerAdapter can remove the current listener before
     * installing the search listener.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangedListener;
    /**
     * Debounce handler for typed search: onQueryTextChange drops its pending callbacks and
     * replaces it on every keystroke.
     */
    private Handler handler = new Handler();
    /**
     * Preference key read in onCreate with a default of true, so startOnInstallation is true
     * whenever the key has never been stored.
     */
    public String startOnInstallationPrefKey = "START_ON_INSTALL_V2";

    /**
     * These three views are handed to the controller in onCreate and again in every onStart.
     */
    ProgressBar progressBar;
    ProgressBar searchProgressBar;
    RelativeLayout loadingPanel;
    /**
     * Held in a field so onDestroy can deregister the same instance that onCreate added.
     */
    private Observer observer;

    public boolean startOnInstallation = false;

    /**
     * Static so StandardPagerFragment's scroll listener can reach it; every onCreate replaces it
     * with a group built on the new views.
     */
    public static ButtonGroup buttonGroup;

    @Override
    protected void onStart() {
        super.onStart();

        // The rating dialog is configured here but only initialised and shown in the firstStart
        // branch below.
        RateThisApp.onStart(this);
        RateThisApp.Config config = new RateThisApp.Config(3, 30);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.rate_rate);
        config.setNoButtonText(R.string.rate_thanks);
        config.setCancelButtonText(R.string.rate_cancel);

        // Hands this activity's views to the shared controller again on every start.
        ApplicationController applicationController = this.applicationController;
        if(applicationController != null) {
            applicationController.setProgressBar(progressBar);
            applicationController.setIndeterminateProgressBar(searchProgressBar);
            applicationController.setLoadingProgressBar(loadingPanel);
        }

        // firstStart is cleared after one check, so later starts in the same process skip the
        // rating dialog. onCreate runs before onStart and already clears it on the install run, so
        // the dialog is not offered then.
        if(this.applicationController.firstStart) {
            RateThisApp.init(config);
            RateThisApp.showRateDialogIfNeeded(this);
            this.applicationController.firstStart = false;
        }


    }

    /**
     * Installed as the default handler in onCreate. It clears the tab cache, starts
     * SendLogActivity in a new task with the exception text under ERRORMESSAGE, then ends the
     * process with status 1.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        this.applicationController.removeTabsCache();
        e.printStackTrace(); // not all Android versions will print the stack trace automatically

        Intent intent = new Intent(this, SendLogActivity.class);
        intent.setAction("selvira.jlaw.send_log");
        intent.putExtra("ERRORMESSAGE", e.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(1); // kill off the crashed app
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Deregisters before super.onDestroy so controller notifications no longer reach this
        // activity's pager.
        this.applicationController.deleteObserver(observer);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.standard_activity);

        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        searchProgressBar = (ProgressBar)findViewById(R.id.mySearchProgressBar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getBaseContext().getResources().getString(R.string.app_main_title));
        setSupportActionBar(toolbar);

        // Fetched before the crash handler and the progress setters below, all of which use it.
        applicationController = ApplicationController.getInstance(this);
        // From here on, an uncaught exception on any thread is routed to handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handleUncaughtException(thread, e));

        applicationController.setProgressBar(progressBar);
        applicationController.setIndeterminateProgressBar(searchProgressBar);
        applicationController.setLoadingProgressBar(loadingPanel);

        applicationController.getLawListFile();

        // Builds the pager before the observer is registered; the observer also null-checks
        // mViewPager.
        setUpStandardPagerAdapter();


        // default preferences, depending on screen size
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        // True on the first run, when the key has never been stored; it decides between migration
        // and the judgement dialog below.
        this.startOnInstallation = pref.getBoolean(startOnInstallationPrefKey, true);

        // detail text size not set yet?
        if( ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) && pref.getString("detail_text_size", "-1").equals("-1") ) {
            // Tablet
            editor.putString("detail_text_size", "22");
            editor.apply();
        } else if( ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE) && pref.getString("detail_text_size", "-1").equals("-1")) {
            // Phone
            editor.putString("detail_text_size", "14");
            editor.apply();
        }

        //initializing buttons
        Button buttonAll = (Button) findViewById(R.id.buttonAll);
        Button buttonBund = (Button) findViewById(R.id.buttonBund);
        Button buttonEu = (Button) findViewById(R.id.buttonEu);
        Button buttonOther = (Button) findViewById(R.id.buttonOther);
        LinearLayout linLayout = (LinearLayout) findViewById(R.id.lin_layout);

        buttonGroup = new ButtonGroup(
                linLayout,
                new ArrayList<Button>(Arrays.asList(buttonAll, buttonBund, buttonEu, buttonOther)),
                0,
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorAccent),
                false);
        buttonGroup.setDelegate(this);
        buttonGroup.hide();

        // Each controller notification calls notifyDataSetChanged on whichever adapter is
        // currently attached; StandardPagerAdapter answers POSITION_NONE, so its fragments are
        // rebuilt with fresh lists.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if(mViewPager != null) {
                    PagerAdapter adapter = mViewPager.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        };
        this.applicationController.addObserver(observer);

        // First launch after install: migrate old data and suppress the rating dialog in onStart.
        if(this.startOnInstallation) {
            migrate();
            applicationController.firstStart = false;
        }

        // Offered only on later launches. On the install run, migrate offers it instead if the
        // user declines keeping the old books.
        if(! applicationController.dbFileExists() && ! startOnInstallation) {
            judgementDownloadDialog();
        }

        // A launch intent carrying data is treated as a link to a law section.
        Uri data = this.getIntent().getData();

        if(data != null) {
            String path = data.getPath();
            openDeepLink(path);
        }
    }

    /**
     * Splitting "/BGB/433" on "/" gives ["", "BGB", "433"]; the empty first element from the
     * leading slash is why indices 1 and 2 hold book and section. "/BGB" gives only two elements
     * and is ignored, and segments past the third are dropped.
     */
    private void openDeepLink(String path) {
        if(path == null || path.equals("")) {
            return;
        }

        // structure: /<book>/<section>
        String[] split = path.split("/");

        if(split.length > 2) {
            applicationController.loadSectionFromServer(split[1], split[2], true);
        }
    }

    /**
     * Called from onCreate and when the search view collapses; each call builds a fresh two-tab
     * adapter and reconnects the tabs.
     */
    private void setUpStandardPagerAdapter() {
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mStandardPagerAdapter = new StandardPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mStandardPagerAdapter);

        mViewPagerPageChangedListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Tab 0 resets the global book filter to pass-all and hides the buttons; tab 1
                // shows them so the list can be narrowed by origin.
                switch(position) {
                    case 0:
                        // RESET THE FILTERS
                        applicationController.setGlobalSimpleBookFilter(new SearchFilterPassAll<SimpleBookModel>());
                        buttonGroup.hide();
                        break;
                    case 1:
                        buttonGroup.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {;}
        };

        mViewPager.setOnPageChangeListener(mViewPagerPageChangedListener);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The current tab is read before the adapter swap. From tab 0 the search opens on tab 1 and
     * starts the read timer; from any other tab it opens on tab 0. For example, a user on "Alle"
     * (position 1) lands on search tab 0.
     */
    private void setUpStandardSearchPagerAdapter() {
        int currentItem = mViewPager.getCurrentItem();
        // Create the adapter that will return a fragment for each of the
        // search sections of the activity.
        mStandardSearchPagerAdapter = new StandardSearchPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mStandardSearchPagerAdapter);

        if(currentItem == 0) {
            this.applicationController.tracker.startReadTimer();
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }

        // The standard listener is removed so selecting search tabs no longer resets filters or
        // toggles the buttons.
        mViewPager.removeOnPageChangeListener(mViewPagerPageChangedListener);

        // The filter buttons belong to the standard view and stay hidden during search.
        buttonGroup.hide();

        this.mViewPagerPageChangedListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // search() switches on the current tab, so re-running the stored query after a tab
            // change applies it to the newly shown list; an empty query is skipped.
            @Override
            public void onPageSelected(int position) {
                // re-run the search with the existing query
                String currentSearchQuery = applicationController.getSearchQuery();
                if(! currentSearchQuery.equals("")) {
                    search(currentSearchQuery);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {;}
        };

        mViewPager.setOnPageChangeListener(mViewPagerPageChangedListener);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_standard, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();

        // Hooks the SearchView to the searchable configuration of this activity when the search
        // service is available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search),
            new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Expanding starts each search with an empty stored query.
                    applicationController.setSearchQuery("");
                    return true;
                }

                // Collapsing resets the search book filter to pass-all, the section filter to
                // pass-none and the global filter to pass-all, and clears judgements. The filters
                // are reset before the standard adapter is rebuilt so its new fragments read
                // unfiltered lists.
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    // RESET STANDARD VIEW
                    // RESET THE FILTERS
                    applicationController.setSearchSimpleBookFilter(new SearchFilterPassAll<SimpleBookModel>());
                    applicationController.setSectionFilter(new SearchFilterPassNone<>());
                    applicationController.setGlobalSimpleBookFilter(new SearchFilterPassAll<SimpleBookModel>());
                    applicationController.clearJudgements();

                    // SET ADAPTER e.g. remove filter
                    setUpStandardPagerAdapter();
                    return true;
                }
            });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Debounce delay in milliseconds: a query runs only after 500 ms without further
            // typing.
            final long DELAY = 500;

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting bypasses the debounce and the length check in onQueryTextChange,
                // running the search at once.
                applicationController.setSearchQuery(s);
                search(s);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {

                // Captured at keystroke time, so the delayed search targets the tab that was
                // visible when the user typed.
                final int selectedTab = mViewPager.getCurrentItem();

                handler.removeCallbacksAndMessages(null); // remove callbacks of last change, because user is still typing
                handler = new Handler();
                // Clearing the text cancels the pending search but leaves the current filters
                // unchanged.
                if(query.equals("")) {
                    return true;
                }
                handler.postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        applicationController.setSearchQuery(query);

                        // Queries of one to three characters reset the filters instead of
                        // searching: "BGB" resets, "BGB1" filters.
                        if(query.length() <= 3) {
                            applicationController.setSearchSimpleBookFilter(new SearchFilterPassAll<SimpleBookModel>());
                            applicationController.setSectionFilter(new SearchFilterPassNone<>());
                            applicationController.clearJudgements();
                            return ;
                        }

                        // Tab 0 filters books, tab 1 filters sections, and tab 2 fetches
                        // judgements over HTTP with the spinner shown when the network is
                        // available, otherwise from the local database.
                        switch (selectedTab) {
                            case 0:
                                applicationController.setSearchSimpleBookFilter(new SimpleBookFilterByContainsString(query));
                                break;
                            case 1:
                                applicationController.setSectionFilter(new SectionFilterByContainsString(query));
                                break;
                            case 2:
                                if(applicationController.isNetworkAvailable()) {
                                    searchProgressBar.setVisibility(View.VISIBLE);
                                    applicationController.getJudgementHttp(query);
                                } else {
                                    applicationController.getJudgementDb(query);
                                }
                                break;
                        }
                    }

                }, DELAY);
                return true;
            }
        });

        return true;
    }

    /**
     * Same tab mapping as the debounced path but with no minimum length. An empty query resets
     * books to pass-all and sections to pass-none, while tab 2 still runs the judgement lookup.
     */
    public void search(String query) {
        int currentItem = mViewPager.getCurrentItem();

        switch (currentItem) {
            case 0:
                if(! query.equals("")) {
                    applicationController.setSearchSimpleBookFilter(new SimpleBookFilterByContainsString(query));
                } else {
                    applicationController.setSearchSimpleBookFilter(new SearchFilterPassAll<SimpleBookModel>());
                }
                break;
            case 1:
                if(! query.equals("")) {
                    applicationController.setSectionFilter(new SectionFilterByContainsString(query));
                } else {
                    applicationController.setSectionFilter(new SearchFilterPassNone<>());
                }
                break;
            case 2:
                if(applicationController.isNetworkAvailable()) {
                    searchProgressBar.setVisibility(View.VISIBLE);
                    applicationController.getJudgementHttp(query);
                } else {
                    applicationController.getJudgementDb(query);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        Intent intent;

        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_termsOfUse:
                intent = new Intent(this, TermsOfUseActivity.class);
                startActivity(intent);
                break;
            case R.id.action_impressum:
                intent = new Intent(this, ImpressumActivity.class);
                startActivity(intent);
                break;
            case R.id.action_updateBooks:
                refreshData();
                break;
            case R.id.action_shareApp:
                intent = new Intent();
                //Intent to Share Message
                intent.setAction(Intent.ACTION_SEND);

                //put Text
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=selvira.jlaw");
                intent.setType("text/plain");

                startActivity(Intent.createChooser(intent, "Versenden mit"));
                break;
            case R.id.search:
                // The section filter is set to pass-none before the adapter swap, so the section
                // tab starts empty until a query is entered.
                this.applicationController.setSectionFilter(new SearchFilterPassNone<>());
                setUpStandardSearchPagerAdapter();
                break;
        }

        // Every case still falls through to the superclass, which handles items not matched here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The V1 data file is located by the name in the serialization_fileName resource. If it
     * exists, the user chooses: "Ja" migrates keeping the books; "Nein" migrates without them,
     * shows a notice and offers the judgement download if the database is missing. If no V1 file
     * exists, the migration runs without keeping books and without asking.
     */
    public void migrate() {

        File binaryFileV1 = getFileStreamPath(getString(R.string.serialization_fileName));
        Migration migration = new MigrationV1ToV2(binaryFileV1, applicationController);

        if(binaryFileV1.exists()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            migration.migrate(true);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            migration.migrate(false);

                            // Inform user that the books were not taken over
                            Snackbar.make(findViewById(android.R.id.content), "Ihre B\u00fccher wurden nicht \u00fcbernommen.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                            if (!applicationController.dbFileExists()) {
                                judgementDownloadDialog();
                            }
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("M\u00f6chten Sie Ihre bereits heruntergeladenen B\u00fccher behalten? Die Aktualisierung ben\u00f6tigt eine Internetverbindung.")
                    .setPositiveButton("Ja", dialogClickListener)
                    .setNegativeButton("Nein", dialogClickListener).show();
        } else {

            migration.migrate(false);

        }
    }
    /**
     * "Ja" starts the judgement download from the server; "Nein" only shows a notice, so the
     * dialog appears again on the next launch while the database file is missing.
     */
    public void judgementDownloadDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // download from server
                    applicationController.judgementDownload();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    Snackbar.make(findViewById(android.R.id.content), "Die Urteile wurden nicht heruntergeladen.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    break;
            }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("M\u00f6chten Sie die Urteile (~10mb) jetzt herunterladen? Es wird eine WLAN-Verbindung empfohlen.")
                .setPositiveButton("Ja", dialogClickListener)
                .setNegativeButton("Nein", dialogClickListener).show();
    }
    /**
     * The laws are refreshed whichever button is chosen; the answer only decides whether
     * judgements are refreshed too. Dismissing the dialog without a button starts no refresh.
     */
    public void refreshData() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    applicationController.refreshData(true);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    applicationController.refreshData(false);
                    break;
            }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Die Gesetze werden aktualisiert. M\u00f6chten Sie die Urteile (~10mb) auch aktualisieren? Es wird eine WLAN-Verbindung empfohlen.")
                .setPositiveButton("Ja", dialogClickListener)
                .setNegativeButton("Nein", dialogClickListener).show();
    }

    /**
     * Maps each group button to a global book filter; clicks on any other id leave the filter
     * unchanged.
     */
    @Override
    public void onGroupButtonClicked(Button button) {
        switch (button.getId()){
            case R.id.buttonAll:
                applicationController.setGlobalSimpleBookFilter(new SearchFilterPassAll<SimpleBookModel>());
                break;
            case R.id.buttonBund:
                applicationController.setGlobalSimpleBookFilter(new SimpleBookFilterIsBund());
                break;
            case R.id.buttonEu:
                applicationController.setGlobalSimpleBookFilter(new SimpleBookFilterIsEu());
                break;
            case R.id.buttonOther:
                applicationController.setGlobalSimpleBookFilter(new SimpleBookFilterIsOther());
                break;
        }
    }
}
