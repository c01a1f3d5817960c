/*
 * Runs end-to-end tests of the main screen's search against a stub server. From the assertions,
 * page 0 lists books, page 1 sections and page 2 judgements. The first test searches all three
 * pages after a first start and checks that clicks open the section list or a judgement. The
 * second downloads the judgement database, removes the network, and expects hits from the local
 * file. Queries are submitted through the SearchView, and results are polled with waitFor because
 * they arrive later.
 */
package selvira.jlaw.activities.standard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import selvira.jlaw.R;
import selvira.jlaw.activities.JudgementActivity;
import selvira.jlaw.activities.TestSupport;
import selvira.jlaw.activities.section.BookTab;
import selvira.jlaw.activities.section.SectionListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvira.jlaw.activities.standard.StandardScreen.*;

/**
 * The search pages and the judgement database download, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardSearchTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once before all tests of the class, so both tests share it.
        TestSupport.startStubServer();
    }

    @Before
    public void setUp() {
        // Reset before each test, so a test does not start from the other's controller.
        TestSupport.resetController();
    }

    @Test
    public void searchFindsBooksSectionsAndOnlineJudgements() {
        StandardActivity activity = firstStart();
        SearchView searchView = openSearch(activity);

        RecyclerView judgements = page(activity, 2);
        // Before any query, the judgement page holds one placeholder row, "Suche", with a prompt
        // to enter a keyword.
        assertEquals(Arrays.asList("Suche"), ids(judgements));
        assertEquals("Geben Sie ein Schlagwort zum Suchen ein!", text(row(judgements, 0), R.id.content).trim());

        page(activity, 0);
        searchView.setQuery("stgb", true);
        // "stgb" narrows the book page to a single row, and the next query replaces it.
        TestSupport.waitFor(() -> ids(page(activity, 0)).size() == 1);
        assertTrue(ids(page(activity, 0)).get(0).startsWith("StGB"));
        searchView.setQuery("Urheber", true);
        TestSupport.waitFor(() -> ids(page(activity, 0)).get(0).startsWith("UrhG"));

        // ZPO has "Verfügung" too, but is not downloaded.
        searchView.setQuery("Verf\u00fcgung", true);
        TestSupport.waitFor(() -> ids(page(activity, 1)).size() > 0);
        assertEquals(Arrays.asList("\u00a7 12 UWG"), ids(page(activity, 1)));
        // Clicking the section hit selects a tab on UWG at § 12 and starts the section list.
        row(page(activity, 1), 0).performClick();
        BookTab tab = activity.applicationController.getSelectedBookTab();
        assertEquals("UWG", tab.book.label);
        assertEquals("\u00a7 12", tab.getSelectedSection().number);
        assertEquals(SectionListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        searchView.setQuery("Musikaufnahmen", true);
        // Waits both for the placeholder to go and for at least one hit to arrive.
        TestSupport.waitFor(() -> !ids(page(activity, 2)).contains("Suche") && ids(page(activity, 2)).size() > 0);
        View hit = row(page(activity, 2), 0);
        assertTrue(text(hit, R.id.id).contains("I ZR 901/14"));
        // Online hits mark the query with a background color, while offline hits below use a
        // foreground color.
        assertEquals("Musikaufnahmen", highlighted(hit, BackgroundColorSpan.class));
        hit.performClick();
        assertEquals(JudgementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedJudgementDatabaseIsSearchedWithoutNetwork() {
        notFirstStart();
        StandardActivity activity = start();
        // On a later start the activity offers the judgement download in a dialog, and yes starts
        // it.
        assertTrue(dialogMessage().contains("Urteile"));
        answerYes();
        View bar = activity.findViewById(R.id.myProgressBar);
        File db = new File(activity.getFilesDir(), "judgementsDB.sqlite3");
        // The database counts as ready only once the file exists and the progress bar is hidden
        // again.
        TestSupport.waitFor(() -> db.exists() && bar.getVisibility() != View.VISIBLE);
        assertTrue(activity.applicationController.dbFileExists());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the hit below can only come from the downloaded database.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SearchView searchView = openSearch(activity);
        page(activity, 2);
        searchView.setQuery("Lizenzanalogie", true);
        TestSupport.waitFor(() -> ids(page(activity, 2)).size() > 0);

        View hit = row(page(activity, 2), 0);
        assertEquals("BGH, Urteil vom 11.06.2015, I ZR 901/14", text(hit, R.id.id));
        assertEquals("Lizenzanalogie", highlighted(hit, ForegroundColorSpan.class));
        hit.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JudgementActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the judgement's id as an extra.
        assertEquals("KORE300012015", started.getStringExtra(JudgementActivity.JUDGEMENT_ID));
    }

    /** Taps the toolbar's search item, as a user does. */
    private static SearchView openSearch(StandardActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the search item's action as a tap does, which expands its SearchView before it is
        // read.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        TestSupport.settle(20);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    /**
     * Returns the text under the first span of the given type, and fails if the content has none.
     */
    private static String highlighted(View row, Class<?> spanType) {
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.content)).getText();
        Object[] spans = content.getSpans(0, content.length(), spanType);
        assertTrue(spans.length > 0);
        return content.subSequence(content.getSpanStart(spans[0]), content.getSpanEnd(spans[0])).toString();
    }
}
