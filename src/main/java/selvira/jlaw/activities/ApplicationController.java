/*
 * Holds the app-wide state of a law reader: the law list, books stored for offline use, open book
 * tabs, search filters and judgement results. It also drives the async helpers that fill this
 * state. Those helpers call back into the listener methods here, which update the lists and then
 * tell Observable observers through setChanged and notifyObservers. Views such as the progress
 * bars, the loading panel and the tab layout come in through setters and are touched only once
 * set. The constructor starts reading stored books; getLawListFile then loads the law list, and
 * getLawListDone fills offlineBooks and restores openedTabs, which this class does not assign
 * before that callback. Several methods cast the held context to Activity, so it must be one.
 */
package selvira.jlaw.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;
import java.util.UUID;

import selvira.jlaw.R;
import selvira.jlaw.activities.section.BookTab;
import selvira.jlaw.activities.section.BookTabMenuListener;
import selvira.jlaw.activities.section.BookTabMenuState;
import selvira.jlaw.activities.section.SectionListActivity;
import selvira.jlaw.activities.standard.StandardActivity;
import selvira.jlaw.services.AsyncFileDownload;
import selvira.jlaw.services.AsyncFileDownloadListener;
import selvira.jlaw.services.AsyncSearcher;
import selvira.jlaw.services.AsyncSearcherListener;
import selvira.jlaw.services.DataTracker;
import selvira.jlaw.services.DownloadFileModel;
import selvira.jlaw.services.ProgressStepper;
import selvira.jlaw.services.bookhttp.BookModel;
import selvira.jlaw.services.bookhttp.SearchFilter;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SearchFilterPassNone;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SectionModel;
import selvira.jlaw.services.bookhttp.ServerApi;
import selvira.jlaw.services.bookhttp.ServerApiDoneListener;
import selvira.jlaw.services.bookhttp.ServerApiMethod;
import selvira.jlaw.services.bookhttp.SimpleBookModel;
import selvira.jlaw.services.judgementdb.DataSourceListener;
import selvira.jlaw.services.judgementdb.Judgement;
import selvira.jlaw.services.judgementdb.JudgementDataSource;
import selvira.jlaw.services.judgementdb.JudgementDataSourceAsync;
import selvira.jlaw.services.judgementhttp.HttpDataSourceListener;
import selvira.jlaw.services.judgementhttp.JudgementHttp;
import selvira.jlaw.services.judgementhttp.JudgementHttpDataSourceAsync;
import selvira.jlaw.services.storage.AsyncBookFromStorageListener;
import selvira.jlaw.services.storage.AsyncBookFromStorageReader;
import selvira.jlaw.services.storage.ObjectSerialization;

// Controler pattern to enable global access to app data
public class ApplicationController extends Observable implements ServerApiDoneListener, HttpDataSourceListener, AsyncFileDownloadListener, AsyncBookFromStorageListener, DataSourceListener, AsyncSearcherListener {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    static ApplicationController instance;
    /**
     * Per-object copy of the installation id, set from the static cache by createUniqueId.
     */
    public String uniqueId;
    /**
     * Open tabs in display order, with each tab's tabIndex kept equal to its position when tabs
     * are added. Only getLawListDone assigns it, so setTabLayout and setBookTabsMenuListener
     * expect it to be filled first.
     */
    public ArrayList<BookTab> openedTabs;
    /**
     * Results of the HTTP judgement query, replaced in httpQueryDone and emptied by
     * clearJudgements.
     */
    public ArrayList<JudgementHttp> httpJudgements;
    /**
     * Results of the local judgement database query, set by getJudgementDb.
     */
    public ArrayList<Judgement> dbJudgements;

    /**
     * Non-null only during a refreshData batch. While it is set, downloads advance the determinate
     * progressBar instead of the spinner, and getBookDone drops it once progress reaches 100.
     */
    public ProgressStepper progressStepper;

    public BookTabMenuListener bookTabMenuListener;
    public DataTracker tracker;
    public boolean isTwoPaneMode;
    public TabLayout tabLayout;
    public JudgementHttp selectedJudgement;
    public boolean firstStart = true;
    /**
     * Together with lawListDownloadInProgress, decides whether the loading panel is shown and
     * touch input is blocked.
     */
    public boolean migrateInProgress = false;
    public boolean lawListDownloadInProgress = false;
    public ViewPager sectionListViewPager;
    /**
     * Latest result of the per-section judgement query, stored by queryDone.
     */
    public transient ArrayList<Judgement> currentJudgements = null;
    /**
     * Orders books by upper-cased label, so case is ignored: "bgb" and "HGB" compare as "BGB" and
     * "HGB", and "bgb" sorts first.
     */
    public Comparator<SimpleBookModel> stringComparator = new Comparator<SimpleBookModel>() {
        @Override
        public int compare(SimpleBookModel a, SimpleBookModel b) {
            return a.label.toUpperCase().compareTo(b.label.toUpperCase());
        }
    };

    /**
     * The full law list from the cache file or the server. Entries get isDownloaded set when a
     * stored copy exists.
     */
    public ArrayList<SimpleBookModel> books;
    /**
     * Books stored on the device. An entry may be a plain SimpleBookModel that is only listed, or
     * a full BookModel with its sections loaded; getBookFromStorage, loadTabs and booksFromStorage
     * supply or swap in the full book.
     */
    public ArrayList<SimpleBookModel> offlineBooks;

    /**
     * Sections that passed the last section search across all offline books, set in
     * onSearchResult.
     */
    ArrayList<SectionModel> filteredSections;
    /**
     * Whether the pending GETSECTION request came from a deep link; getSectionDone reads and
     * resets it.
     */
    private boolean isDeepLink = false;
    /**
     * When set, the next law list from the server overwrites the cached file even though it
     * exists.
     */
    private boolean updateLawlist;
    /**
     * Set by refreshData so that the judgement database is downloaded again once the last book of
     * the batch has arrived.
     */
    private boolean downloadDbAgain;
    private String searchQuery;
    /**
     * Serialized law list cache, stored under the app files directory.
     */
    private File lawListFile;
    /**
     * Directory holding one serialized book per file, named after the book's file name with ".xml"
     * replaced by ".ser".
     */
    private File localBookStorage;
    private String storagePath;
    Context context;

    NetworkInfo activeNetworkInfo;
    ConnectivityManager connectivityManager;

    /**
     * Judgement database file, named by the judgement_fileName string resource.
     */
    private File dbFile;

    /**
     * Filter applied to every book listing. It is replaced only by a filter of a different class.
     */
    private SearchFilter<SimpleBookModel> globalFilter;
    /**
     * Filter for the user's book search, replaced on every set call.
     */
    private SearchFilter<SimpleBookModel> searchFilter;
    /**
     * Starts as pass-none, so no sections match before a section search is set.
     */
    private SearchFilter<SectionModel> sectionFilter;

    /**
     * Position in openedTabs of the selected tab. It becomes -1 when setSelectedBookTab gets a tab
     * that is not in the list, and getSelectedBookTab treats that as no selection.
     */
    private int selectedBookTabIndex;
    private ProgressBar indeterminateProgressBar;

    private ProgressBar progressBar;

    /**
     * Static cache of the installation id, shared by all instances, so preferences are read only
     * while it is still null.
     */
    private static String uniqueID = null;
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Full-screen loading panel, which also contains the loadingPanelText view.
     */
    private RelativeLayout loadingProgressBar;

    /**
     * Uses the cached law list when the file exists and deserializes to non-null, passing it
     * synchronously to getLawListDone; otherwise it asks the server. The download flag is raised
     * only when no file exists, so only then does the blocking loading panel appear.
     */
    public void getLawListFile() {
        ServerApi api = new ServerApi(this);
        if (this.lawListFile.exists()) {
            try {
                ObjectSerialization<ArrayList<SimpleBookModel>> serialization = new ObjectSerialization<ArrayList<SimpleBookModel>>(this.lawListFile);
                ArrayList<SimpleBookModel> lawList = serialization.deserialize();
                if (lawList != null) {
                    getLawListDone(lawList);
                } else {
                    // The cache read gave null, so fall back to the server.
                    api.execute(ServerApiMethod.GETLAWLIST);
                }
            } catch (Exception e) {
                // A failed cache read also falls back to the server.
                api.execute(ServerApiMethod.GETLAWLIST);
                Log.e("", e.toString());
            }

        } else {
            setLawListDownloadInProgress(true);
            api.execute(ServerApiMethod.GETLAWLIST);
        }
    }

    /**
     * Calls both cycle methods so the panel and touch block follow the new value: raising either
     * flag shows them, and clearing one hides them only if the other flag is also clear.
     */
    public void setMigrateInProgress(boolean migrateInProgress) {
        this.migrateInProgress = migrateInProgress;
        startLoadingCycle();
        endLoadingCycle();
    }

    public void setLawListDownloadInProgress(boolean isInProgress) {
        this.lawListDownloadInProgress = isInProgress;
        startLoadingCycle();
        endLoadingCycle();
    }

    /**
     * While either flag is set, shows the loading panel and makes the window ignore touches.
     */
    public void startLoadingCycle() {
        if (this.lawListDownloadInProgress || this.migrateInProgress) {
            if (this.loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Runs only when both flags are clear. It hides the panel, records START_ON_INSTALL_V2 as
     * false in the default preferences and lets touches through again.
     */
    public void endLoadingCycle() {
        if (this.lawListDownloadInProgress == false && this.migrateInProgress == false) {
            if (this.loadingProgressBar != null) {
                this.loadingProgressBar.setVisibility(View.INVISIBLE);
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("START_ON_INSTALL_V2", false);
            editor.apply();

            ((Activity) this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    /**
     * Returns the installation id from the static cache, else from the stored preference, else as
     * a new random UUID that is then stored. It also copies the id into the uniqueId field.
     */
    public synchronized String createUniqueId() {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = this.context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes synchronously, so the id is on disk before it is returned.
                editor.commit();
            }
        }
        return this.uniqueId = uniqueID;
    }

    /**
     * A held StandardActivity is replaced only by a newer StandardActivity. Any other held context
     * is swapped for the caller's.
     */
    public static ApplicationController getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationController(context);
        }else if (!(instance.context instanceof StandardActivity) || context instanceof StandardActivity){
            instance.context = context;
        }
        return instance;
    }

    /**
     * context is set and createUniqueId runs before DataTracker is built, because the tracker
     * needs the id. The async storage reader reports to booksFromStorage, which only swaps entries
     * already in offlineBooks. offlineBooks starts empty here, so nothing is swapped unless
     * getLawListDone has filled the list first.
     */
    public ApplicationController(Context context) {
        this.storagePath = context.getFilesDir().getAbsolutePath();
        this.filteredSections = new ArrayList<SectionModel>();
        this.lawListFile = new File(storagePath + "/lawlist.ser");
        this.localBookStorage = new File(storagePath + "/books");
        this.globalFilter = new SearchFilterPassAll<SimpleBookModel>();
        this.searchFilter = new SearchFilterPassAll<SimpleBookModel>();
        this.sectionFilter = new SearchFilterPassNone<SectionModel>();
        this.context = context;
        createUniqueId();
        this.tracker = new DataTracker(this.uniqueId);
        isTwoPaneMode = false;
        updateLawlist = false;

        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.searchQuery = "";
        this.dbFile = context.getFileStreamPath(context.getString(R.string.judgement_fileName));

        books = new ArrayList<SimpleBookModel>();
        offlineBooks = new ArrayList<SimpleBookModel>();

        AsyncBookFromStorageReader asyncBookFromStorageReader = new AsyncBookFromStorageReader(this.storagePath);
        asyncBookFromStorageReader.setDelegate(this);
        asyncBookFromStorageReader.execute();
    }

    /**
     * Keeps the layout for tabs opened later and attaches it to every tab already open.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        for (BookTab tab : this.openedTabs) {
            tab.setTabLayout(this.tabLayout);
        }
    }

    /**
     * Forces an observer notification without changing any state.
     */
    public void updateView(){
        setChanged();
        notifyObservers();
    }

    public boolean dbFileExists(){
        return this.dbFile.exists();
    }

    /**
     * Affects only tabs already open. New tabs take the listener stored by setBookTabMenuListener
     * instead.
     */
    public void setBookTabsMenuListener(BookTabMenuListener bookTabMenuListener) {
        for (BookTab tab : this.openedTabs) {
            tab.setTabMenuDelegate(bookTabMenuListener);
        }
    }

    // ***** book tab region start

    private void setSelectedBookTab(BookTab bookTab) {
        // indexOf gives -1 when the tab is not in openedTabs.
        this.selectedBookTabIndex = this.openedTabs.indexOf(bookTab);
    }

    /**
     * Returns null when there are no tabs or the stored index is out of range.
     */
    public BookTab getSelectedBookTab() {
        if (this.openedTabs.size() > 0 && this.selectedBookTabIndex >= 0 && this.selectedBookTabIndex < this.openedTabs.size()) {
            return this.openedTabs.get(this.selectedBookTabIndex);
        }
        return null;
    }

    // ***** book tab region end

    public void setGlobalSimpleBookFilter(SearchFilter<SimpleBookModel> searchFilter) {
        // Only classes are compared, so a new filter of the same class as the current one is
        // ignored, and observers are told only when the filter is swapped.
        if (this.globalFilter.getClass() != searchFilter.getClass()) {
            this.globalFilter = searchFilter;
            setChanged();
            notifyObservers();
        }
    }

    public void setSearchSimpleBookFilter(SearchFilter<SimpleBookModel> searchFilter) {
        this.searchFilter = searchFilter;
        setChanged();
        notifyObservers();
    }

    /**
     * Refreshes activeNetworkInfo on each call. The result is true only when there is an active
     * network that is connected.
     */
    public boolean isNetworkAvailable() {
        this.activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        return this.activeNetworkInfo != null && this.activeNetworkInfo.isConnected();
    }

    /**
     * Returns false when the book is not in offlineBooks. Unless openAlways is set, an existing
     * tab with an equal book is reused. The loop does not break, so the last match wins, and
     * sectionModel is then selected on the reused tab.
     */
    public boolean openTab(SimpleBookModel simpleBook, SectionModel sectionModel, boolean openAlways) {
        BookModel book = getBookFromStorage(simpleBook);
        if (book == null) {
            return false;
        }
        // The new tab already has the section selected before the duplicate check. If an equal tab
        // exists, this one is discarded.
        BookTab tab = new BookTab(book);
        if (this.bookTabMenuListener != null) {
            tab.setTabMenuDelegate(this.bookTabMenuListener);
        }
        if (sectionModel != null)
            tab.selectSection(sectionModel);

        if (!openAlways) {
            if (this.openedTabs.size() > 0) {
                boolean alreadyExists = false;
                for (BookTab openTab : this.openedTabs) {
                    if (openTab.bookEquals(tab)) {
                        alreadyExists = true;
                        tab = this.openedTabs.get(this.openedTabs.indexOf(openTab));
                    }
                }
                if (!alreadyExists) {
                    this.openedTabs.add(tab);
                    // The new tab is last, so its index is size - 1; for example, the third tab
                    // gets 2.
                    tab.tabIndex = this.openedTabs.size() - 1;
                } else if (sectionModel != null) {
                    tab.selectSection(sectionModel);
                }
            } else {
                this.openedTabs.add(tab);
                tab.tabIndex = this.openedTabs.size() - 1;
            }
        } else {
            this.openedTabs.add(tab);
            tab.tabIndex = this.openedTabs.size() - 1;
        }

        if (this.tabLayout != null) {
            tab.setTabLayout(this.tabLayout);
        }
        // The tab becomes selected and is passed to observers as the notification argument.
        setSelectedBookTab(tab);
        setChanged();
        notifyObservers(tab);
        return true;
    }

    /**
     * Inserts the new tab right after the selected tab and renumbers every tabIndex. For example,
     * with tabs A, B, C and B selected at 1, the new tab goes to 2 and C moves to 3. With no
     * selection, indexOf(null) gives -1, so the tab goes to position 0. The tab is marked scoped,
     * which queryDone uses to choose the menu state.
     */
    public BookTab openTabViaLink(SimpleBookModel simpleBook, SectionModel sectionModel) {
        BookModel book = getBookFromStorage(simpleBook);
        BookTab newTab = new BookTab(book);
        if (this.bookTabMenuListener != null) {
            newTab.setTabMenuDelegate(this.bookTabMenuListener);
        }
        if (sectionModel != null)
            newTab.selectSection(sectionModel);
        int selectedTabIndex = this.openedTabs.indexOf(getSelectedBookTab());
        this.openedTabs.add(selectedTabIndex+1, newTab);
        int index = 0;
        for (BookTab tab : this.openedTabs) {
            tab.tabIndex = index;
            index++;
        }

        if (this.tabLayout != null) {
            newTab.setTabLayout(this.tabLayout);
        }
        newTab.isScoped=true;
        setSelectedBookTab(newTab);
        setChanged();
        notifyObservers(newTab);
        return newTab;
    }

    /**
     * Queries only for the selected tab and only when the database file exists. It passes the book
     * label and the selected section number, and the rows arrive in queryDone.
     */
    public void searchJudgements(BookTab tab) {
        if (tab.equals(getSelectedBookTab())) {
            if (this.getDbFile().exists()){
                JudgementDataSourceAsync judgementDataSourceAsync = new JudgementDataSourceAsync(this, this);
                judgementDataSourceAsync.execute(tab.book.label, tab.getSelectedSection().number);
            }
        }
    }

    @Override
    public void queryDone(ArrayList<Judgement> judgements) {
        this.currentJudgements = judgements;
        BookTab tab = getSelectedBookTab();
        BookTabMenuState newState = BookTabMenuState.VIEWMODE;
        if (this.isTwoPaneMode || tab.isScoped) {
            if (this.currentJudgements != null && this.currentJudgements.size() > 0) {
                newState = BookTabMenuState.VIEWMODEWITHJUDGEMENT;
            }
        } else if (!this.isTwoPaneMode && !tab.isScoped) {
            newState = BookTabMenuState.LISTMODE;
        }
        tab.tabMenu.changeState(newState);
    }

    /**
     * Returns whether tabs.ser was deleted. The result is also false when the file did not exist.
     */
    public boolean removeTabsCache() {
        File tabFile = new File(storagePath + "/tabs.ser");
        if (tabFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds tabs from tabs.ser written by saveTabs. Each tab is matched to an offline book by
     * file name. A plain list entry is read from storage and written back into offlineBooks, so
     * later lookups get the full book. Only tabs whose book is non-null after this step are
     * returned. A missing or empty file gives an empty list.
     */
    public ArrayList<BookTab> loadTabs() {
        File tabFile = new File(storagePath + "/tabs.ser");
        ArrayList<BookTab> result = new ArrayList<BookTab>();
        ArrayList<BookTab> savedTabs = new ArrayList<BookTab>();

        if (tabFile.exists()) {
            ObjectSerialization<ArrayList<BookTab>> serialization = new ObjectSerialization<ArrayList<BookTab>>(tabFile);
            // deserialize may return null; the check below covers that.
            savedTabs = serialization.deserialize();
        }
        if (savedTabs != null && savedTabs.size() > 0) {
            for (int tabNumber = 0; tabNumber < savedTabs.size(); tabNumber++) {
                BookTab tab = savedTabs.get(tabNumber);
                for (int bookIndex = 0; bookIndex < this.offlineBooks.size(); bookIndex++) {
                    SimpleBookModel book = this.offlineBooks.get(bookIndex);
                    if (book.fileName.equals(tab.bookFileName)) {
                        if (book instanceof BookModel) {
                            tab.book = (BookModel) book;
                        } else {
                            tab.book = getBookFromStorage(book);
                            this.offlineBooks.set(bookIndex, tab.book);
                        }
                        break;
                    }
                }
                if (tab.book != null) {
                    // Gives the book a back-reference to this controller before the tab is used.
                    tab.book.setApplicationController(this);
                    result.add(tab);
                }
            }
        }
        return result;
    }

    /**
     * Writes the whole openedTabs list to tabs.ser, which loadTabs reads back.
     */
    public void saveTabs() {
        File tabFile = new File(storagePath + "/tabs.ser");
        new ObjectSerialization<ArrayList<BookTab>>(tabFile).serialize(this.openedTabs);
    }

    /**
     * The call is ignored when the new filter has the same class as the current one. The only
     * exception is SectionFilterByContainsString, where a query that is not the same object
     * (compared with ==) is installed. Any change re-runs the search over all offline books.
     */
    public void setSectionFilter(SearchFilter sectionFilter) {
        if (this.sectionFilter.getClass() == sectionFilter.getClass()) {
            if (sectionFilter instanceof SectionFilterByContainsString) {
                if (this.sectionFilter instanceof SectionFilterByContainsString) {
                    if (((SectionFilterByContainsString) this.sectionFilter).query == ((SectionFilterByContainsString) sectionFilter).query) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        this.sectionFilter = sectionFilter;
        filterSectionsOfAllBooks();
    }

    /**
     * Collects the sections of every offline entry that is a full BookModel, so plain entries add
     * nothing, and filters them off the calling thread. The outcome arrives in onSearchResult. The
     * spinner is shown unless the filter is pass-none.
     */
    private void filterSectionsOfAllBooks() {
        if (this.indeterminateProgressBar != null && !(this.sectionFilter instanceof SearchFilterPassNone)) {
            this.indeterminateProgressBar.setVisibility(View.VISIBLE);
        }
        ArrayList<SectionModel> modelsToBeFiltered = new ArrayList<SectionModel>();
        if (this.offlineBooks != null && this.offlineBooks.size() > 0) {
            for (SimpleBookModel book : this.offlineBooks) {
                if (book instanceof BookModel) {
                    BookModel b = (BookModel) book;
                    modelsToBeFiltered.addAll(b.sections);
                }
            }
        }
        AsyncSearcher<SectionModel> asyncSearcher = new AsyncSearcher<SectionModel>(this, this.sectionFilter);
        asyncSearcher.execute(modelsToBeFiltered.toArray(new SectionModel[]{}));
    }

    @Override
    public void onSearchResult(ArrayList resultModels, SearchFilter filter) {
        if (this.indeterminateProgressBar != null) {
            this.indeterminateProgressBar.setVisibility(View.INVISIBLE);
        }
        this.filteredSections = resultModels;
        setChanged();
        notifyObservers();
    }

    /**
     * During a refreshData batch, where progressStepper is set, the determinate bar is shown;
     * otherwise the spinner is shown. The server reply arrives in getBookDone.
     */
    public void downloadBook(String filename) {
        if (progressStepper == null) {
            if (indeterminateProgressBar != null) {
                indeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
        ServerApi api = new ServerApi(this);
        api.setParam("filename=" + filename);
        api.execute(ServerApiMethod.GETBOOK);
    }

    /**
     * Same as downloadBook, but the book is identified by its label.
     */
    public void downloadBookByBookLabel(String bookLabel) {
        if (progressStepper == null) {
            this.indeterminateProgressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        ServerApi api = new ServerApi(this);
        api.setParam("book=" + bookLabel);
        api.execute(ServerApiMethod.GETBOOK);
    }

    /**
     * Joins the labels with ";", so {"A","B","C"} becomes "A;B;C", and requests them all in one
     * GETBOOKS call. At least one label is needed. The reply arrives in getBooksDone, which ends
     * the migration.
     */
    public void downloadBookByBookLabel(String[] bookLabels) {
        ServerApi api = new ServerApi(this);
        StringBuilder sb = new StringBuilder(bookLabels[0]);
        for (int i = 1; i < bookLabels.length; i++) {
            sb.append(";");
            sb.append(bookLabels[i]);
        }
        api.setParam(sb.toString());
        api.execute(ServerApiMethod.GETBOOKS);
    }

    /**
     * Clears isDownloaded on the first matching law list entry, removes matching offline entries
     * and tabs, deletes the stored file, then notifies observers.
     */
    public void deleteOfflineBook(String filename) {
        for (SimpleBookModel book : this.books) {
            if (book.fileName.equals(filename)) {
                this.books.get(this.books.indexOf(book)).isDownloaded = false;
                break;
            }
        }
        for (int x = 0; x < this.offlineBooks.size(); x++) {
            if (this.offlineBooks.get(x).fileName.equals(filename)) {
                this.offlineBooks.remove(x);
            }
        }
        // The iterator's remove allows removal during the walk without a
        // ConcurrentModificationException.
        Iterator<BookTab> iterator = this.openedTabs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().bookFileName.equals(filename)) {
                iterator.remove();
            }
        }
        // The stored file name is the book file name with ".xml" replaced by ".ser".
        new File(this.localBookStorage.getAbsoluteFile() + "/" + filename.replace(".xml", ".ser")).delete();
        setChanged();
        notifyObservers();
    }

    @Override
    public void getLawListDone(ArrayList<SimpleBookModel> lawList) {

        this.books = lawList;
        if (this.books == null) {
            return;
        }

        if (this.lawListFile.exists() == false || this.updateLawlist) {
            this.updateLawlist = false;
            new ObjectSerialization<ArrayList<SimpleBookModel>>(this.lawListFile).serialize(lawList);
        }

        if (this.offlineBooks == null || this.offlineBooks.size() == 0) {
            this.offlineBooks = getSimpleBooksFromStorage();
        }

        // Tabs are restored only after offlineBooks is filled, because loadTabs resolves each
        // tab's book from that list. A later law list (a refresh) keeps the open tabs.
        if (this.openedTabs == null) {
            this.openedTabs = loadTabs();
        }
        // Flags each law list entry that equals an offline book as downloaded.
        if (this.offlineBooks != null && this.offlineBooks.size() > 0) {
            for (SimpleBookModel offlineBook : this.offlineBooks) {
                for (SimpleBookModel onlineBook : this.books) {
                    if (offlineBook.equals(onlineBook)) {
                        onlineBook.isDownloaded = true;
                        break;
                    }
                }
            }
        }

        // Also hides the loading panel and re-enables touch, unless a migration is still running.
        setLawListDownloadInProgress(false);

        setChanged();
        notifyObservers();

    }

    /**
     * Runs the query in the background, and the results arrive in httpQueryDone.
     */
    public void getJudgementHttp(String query) {
        JudgementHttpDataSourceAsync asyncJudgements = new JudgementHttpDataSourceAsync(this);
        asyncJudgements.execute(query);
    }

    /**
     * Unlike the HTTP query, this one runs on the calling thread before observers are told.
     */
    public void getJudgementDb(String query) {
        JudgementDataSource dataSource = new JudgementDataSource(this.dbFile);
        this.dbJudgements = dataSource.getJudgementsOptimized(query);
        setChanged();
        notifyObservers();
    }

    /**
     * Resets both result lists to empty without notifying observers.
     */
    public void clearJudgements() {
        this.dbJudgements = new ArrayList<Judgement>();
        this.httpJudgements = new ArrayList<JudgementHttp>();
    }

    /**
     * Returns null when the book is not in offlineBooks. A full BookModel entry is returned as it
     * is. Otherwise the book is deserialized from its .ser file, and the list entry stays
     * unchanged.
     */
    public BookModel getBookFromStorage(SimpleBookModel book) {
        int index = this.offlineBooks.indexOf(book);
        if (index == -1) return null;
        SimpleBookModel bookFromStorage = this.offlineBooks.get(index);
        if(bookFromStorage instanceof BookModel){
            return (BookModel) bookFromStorage;
        }else {
            File bookFile = new File(this.localBookStorage.getAbsoluteFile() + "/" + book.fileName.replace(".xml", ".ser"));
            ObjectSerialization<BookModel> serialization = new ObjectSerialization<BookModel>(bookFile);
            return serialization.deserialize();
        }
    }

    /**
     * Builds the offline list from the files in the books directory. Each name is mapped back to
     * ".xml" and looked up in the law list. The law list entries themselves are returned, flagged
     * as downloaded. The result is empty when the directory is missing, because listFiles then
     * gives null.
     */
    private ArrayList<SimpleBookModel> getSimpleBooksFromStorage() {
        ArrayList<SimpleBookModel> result = new ArrayList<>();

        File bookDirectory = new File(this.storagePath + "/books");
        File[] files = bookDirectory.listFiles();

        if (files == null) return result;
        SimpleBookModel simpleBookModel;
        for (File file : files) {
            simpleBookModel = new SimpleBookModel();
            simpleBookModel.fileName = file.getName().replace(".ser", ".xml");
            int index = this.books.indexOf(simpleBookModel);
            // stored files that are no longer in the law list get deleted
            simpleBookModel = index == -1 ? null : this.books.get(index);
            if (simpleBookModel != null) {
                simpleBookModel.isDownloaded = true;
                result.add(simpleBookModel);
            } else {
                file.delete();
            }
        }
        return result;
    }

    @Override
    public void getBookDone(BookModel book) {
        if (this.progressStepper != null) {
            int nextProgressPercentage = this.progressStepper.stepProgress();
            this.progressBar.setProgress(nextProgressPercentage);
            if (this.progressStepper.getProgress() == 100) {
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                    this.progressBar.setProgress(0);
                }
                this.progressStepper = null;
            }
        } else {
            if (this.indeterminateProgressBar != null) {
                this.indeterminateProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        // Waits until the stepper is gone, so the judgement download starts only after the last
        // book of the batch.
        if (this.downloadDbAgain) {
            if (this.progressStepper == null) {
                judgementDownload();
                this.downloadDbAgain = false;
            }
        }
        File bookDirectory = new File(this.storagePath + "/books");
        if (!bookDirectory.exists()) {
            bookDirectory.mkdir();
        }
        // A null book still counts toward progress, but nothing is stored.
        if (book == null)return;
        File bookFile = new File(bookDirectory.getAbsoluteFile() + "/" + book.fileName.replace(".xml", ".ser"));
        new ObjectSerialization<BookModel>(bookFile).serialize(book);


        if (this.openedTabs != null){
            for (BookTab tab : this.openedTabs) {
                // Dummy books come from getSectionDone and hold a single section.
                if(tab != null && tab.book.dummyBook && tab.book.label.equals(book.label))
                {
                    tab.book = book;
                }
            }
        }

        // Only a book in the law list is added to offlineBooks and triggers a notification, and
        // the loop stops at the first match.
        for (SimpleBookModel simpleBookModel : this.books) {
            if (simpleBookModel.equals(book)) {
                this.books.get(this.books.indexOf(simpleBookModel)).isDownloaded = true;
                this.offlineBooks.add(book);
                setChanged();
                notifyObservers();
                break;
            }
        }
    }

    /**
     * Keeps books that pass the given filter, the global filter and the search filter, sorted by
     * stringComparator. The result is empty when there is no law list yet.
     */
    public ArrayList<SimpleBookModel> getSimpleBooks(SearchFilter<SimpleBookModel> currentSearchFilter) {
        ArrayList<SimpleBookModel> result = new ArrayList<SimpleBookModel>();
        if (this.books != null) {
            for (SimpleBookModel book : this.books) {
                if (currentSearchFilter.accept(book) && this.globalFilter.accept(book) && this.searchFilter.accept(book)) {
                    result.add(book);
                }
            }
            Collections.sort(result, this.stringComparator);
        }

        return result;
    }

    /**
     * Downloads the judgement archive into the files directory under the database file name,
     * showing progress on progressBar. downloadDone hides the bar afterwards.
     */
    public void judgementDownload() {
        AsyncFileDownload fileDownload = new AsyncFileDownload(this.progressBar, this.storagePath);
        DownloadFileModel downloadFileModel = new DownloadFileModel("http://downloads.example/xmlDB/rechtsprechung.zip", this.dbFile.getName());
        fileDownload.setDelegate(this);
        fileDownload.execute(downloadFileModel);
    }

    @Override
    public void httpQueryDone(ArrayList<JudgementHttp> judgements) {
        if (this.indeterminateProgressBar != null) {
            this.indeterminateProgressBar.setVisibility(View.INVISIBLE);
        }
        this.httpJudgements = judgements;
        setChanged();
        notifyObservers();
    }

    @Override
    public void downloadDone(String filePath) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Downloads every offline book again, with a stepper sized to their number, and clears
     * offlineBooks so getBookDone re-adds them as they arrive. With no offline books but refreshDb
     * set, the database download starts at once. In both cases the law list is requested again,
     * with updateLawlist set so the cache gets overwritten.
     */
    public void refreshData(boolean refreshDb) {
        if (this.offlineBooks.size() > 0) {
            // A copy is needed because offlineBooks is cleared before the loop walks it.
            ArrayList<SimpleBookModel> oldBooks = (ArrayList<SimpleBookModel>) this.offlineBooks.clone();
            this.progressBar.setProgress(0);
            this.progressStepper = new ProgressStepper(this.offlineBooks.size());
            this.downloadDbAgain = refreshDb;
            this.offlineBooks.clear();
            for (SimpleBookModel book : oldBooks) {
                downloadBook(book.fileName);
            }
        } else if (refreshDb) {
            this.downloadDbAgain = false;
            judgementDownload();
        }

        this.updateLawlist = true;
        ServerApi api = new ServerApi(this);
        api.execute(ServerApiMethod.GETLAWLIST);
    }

    /**
     * A deep link uses the full loading panel with its text cleared. An in-app request uses the
     * spinner. The parameter looks like "book=X&paragraph=5".
     */
    public void loadSectionFromServer(String bookLabel, String paragraph,boolean isDeepLink) {
        // Stored so that getSectionDone knows which loading UI to close and whether to open the
        // section list.
        this.isDeepLink = isDeepLink;
        ServerApi api = new ServerApi(this);
        api.setParam("book=" + bookLabel + "&paragraph=" + paragraph);
        if (loadingProgressBar != null && isDeepLink) {
            TextView loadingPanelText = (TextView) loadingProgressBar.findViewById(R.id.loadingPanelText);
            loadingPanelText.setText("");
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            if (this.indeterminateProgressBar != null && this.isDeepLink ==false) {
                this.indeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        }
        api.execute(ServerApiMethod.GETSECTION);
    }

    @Override
    public void getSectionDone(SectionModel section) {
        BookModel bookModel = new BookModel();
        if (section != null) {
            bookModel.label = section.bookLabel;
            bookModel.sections.add(section);
            bookModel.dummyBook = true;
            this.offlineBooks.add(bookModel);
            openTabViaLink(bookModel, section);
            if (this.isDeepLink) {
                this.isDeepLink = false;
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
                Intent intent = new Intent(this.context, SectionListActivity.class);
                this.context.startActivity(intent);
            }
        } else {
            // Anchored to the activity's content view, so the context must be an Activity.
            Snackbar.make(((Activity)this.context).findViewById(android.R.id.content), "Der ausgewählte Paragraph konnte nicht gefunden werden.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }
        // loadSectionFromServer clears the panel text for deep links, so the default download
        // message is restored here.
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
            TextView loadingPanelText = (TextView) loadingProgressBar.findViewById(R.id.loadingPanelText);
            if (loadingPanelText != null) {
                loadingPanelText.setText("Die Gesetze und die Gesetzesliste werden heruntergeladen. \nDies kann je nach Internetverbindung einige Minuten dauern.");
            }
        }
        if (this.indeterminateProgressBar != null) {
            this.indeterminateProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void getBooksDone(ArrayList<BookModel> bookList) {
        for (BookModel book : bookList) {
            getBookDone(book);
        }
        setMigrateInProgress(false);
    }

    @Override
    public void booksFromStorage(ArrayList<BookModel> books) {
        int index = 0;
        for (BookModel book : books) {
            index = this.offlineBooks.indexOf(book);
            if (index != -1) {
                this.offlineBooks.set(index, book);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public File getDbFile() {
        return this.dbFile;
    }

    public ArrayList<SectionModel> getFilteredSectionsOfAllBooks() {
        return this.filteredSections;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setBookTabMenuListener(BookTabMenuListener bookTabMenuListener) {
        this.bookTabMenuListener = bookTabMenuListener;
    }

    public void setIndeterminateProgressBar(ProgressBar indeterminateProgressBar) {
        this.indeterminateProgressBar = indeterminateProgressBar;
    }

    public void setLoadingProgressBar(RelativeLayout loadingProgressBar) {
        this.loadingProgressBar = loadingProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setSectionListViewPager(ViewPager sectionListViewPager) {
        this.sectionListViewPager = sectionListViewPager;
    }

    /**
     * Sets the index without a range check; getSelectedBookTab checks it when reading.
     */
    public void setSelectedBookTab(int selectedBookTabIndex) {
        this.selectedBookTabIndex = selectedBookTabIndex;
    }
}
