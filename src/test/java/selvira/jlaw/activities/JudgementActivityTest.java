/*
 * Drives JudgementActivity under Robolectric, opening it by a document number in the intent or,
 * for an online hit, with an empty number after storing a search hit in
 * ApplicationController.selectedJudgement. Each test starts from a fresh controller singleton.
 * Text arrives from AsyncTasks on real threads, so checks go through waitForTab, which idles the
 * main looper until a tab's label holds every expected part. Tabs are found by their fragments'
 * section_number argument, and sharing is read from the chooser intent that the share item starts.
 */
package selvira.jlaw.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.section.SectionListActivityTest;
import selvira.jlaw.services.AsyncFileDownload;
import selvira.jlaw.services.DownloadFileModel;
import selvira.jlaw.services.judgementhttp.JudgementHttp;
import selvira.jlaw.services.judgementhttp.JudgementHttpDataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The judgement screen against the stub server: tab 1 ("Extrakt") and tab 2 ("Volltext").
 */
@RunWith(RobolectricTestRunner.class)
public class JudgementActivityTest {
    private Application app;

    /**
     * startStubServer launches the process only on its first call in the JVM, so later test
     * classes reuse the running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startStubServer();
    }

    @Before
    public void setUp() {
        // The reset comes first, so getInstance builds a new controller for this test's
        // application instead of returning one left by an earlier test.
        TestSupport.resetController();
        app = RuntimeEnvironment.getApplication();
        ApplicationController.getInstance(app);
    }

    @Test
    public void ownOnlineHitAfter2009ShowsDownloadedDocumentAndOlderOneItsStoredText() {
        // With the database present, the 2015 hit must show the headed sections of its downloaded
        // document, while the older hit shows only stored text without a Leitsätze heading.
        downloadDatabase();
        JudgementActivity newer = openHit("Tauschbörse");
        waitForTab(newer, 1, "BGH, Urteil, 11.06.2015, I ZR 901/14:", "Haftung des Anschlussinhabers",
                "Leitsätze:", "Lizenzanalogie", "Tenor:", "Die Revision des Beklagten",
                "Tatbestand:", "1Die Klägerin ist Inhaberin", "Entscheidungsgründe:", "Das Berufungsgericht hat zu Recht");
        assertTrue(tab(newer, 2).startsWith("BGH, Urteil, 11.06.2015, I ZR 901/14\n\nDer Inhaber eines Internetanschlusses"));

        JudgementActivity older = openHit("Spielplatz");
        String text = waitForTab(older, 1, "Verkehrssicherungspflicht des Betreibers", "Auf die Revision der Klägerin",
                "Die Spielgeräte sind in kurzen Abständen");
        assertFalse(text.contains("Leitsätze:"));
    }

    @Test
    public void newerOnlineHitWithoutDatabaseShowsAndSharesTheDownloadedText() {
        // With this query set, the shown text must carry at least one BackgroundColorSpan, as
        // checked below.
        ApplicationController.getInstance(app).setSearchQuery("Revision");
        JudgementActivity activity = openHit("Tauschbörse");
        String text = waitForTab(activity, 1, "Tenor:", "Die Revision des Beklagten", "Tatbestand:", "Entscheidungsgründe:");
        assertFalse(text.contains("Leitsätze:"));
        Spanned shown = (Spanned) label(activity, 1).getText();
        assertTrue(shown.getSpans(0, shown.length(), BackgroundColorSpan.class).length > 0);
        assertTrue(share(activity).contains("Die Revision des Beklagten"));
    }

    @Test
    public void onlineHitOpenedOfflineShowsItsExtractAsFullText() {
        JudgementHttp hit = search("Tauschbörse");
        // The search runs before the shadow ConnectivityManager is left without an active network,
        // so the hit is fetched online while the activity opens with no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApplicationController.getInstance(app).selectedJudgement = hit;
        assertTrue(tab(open(""), 2).startsWith("BGH, Urteil, 11.06.2015, I ZR 901/14\n\nDer Inhaber eines Internetanschlusses"));
    }

    @Test
    public void olderHitAndStoredTextFallbackShareTheShownText() {
        JudgementActivity older = openHit("Spielplatz");
        // The shared text must equal tab 1 exactly, not merely contain it.
        assertEquals(waitForTab(older, 1, "Verkehrssicherungspflicht des Betreibers"), share(older));

        // the EuGH page is missing, so the stored full text is shown
        JudgementHttp hit = search("Geschäftspraxis");
        // A 0 right after "docid=" keeps the form of the path but names a document whose page is
        // missing.
        hit.path = hit.path.replace("docid=", "docid=0");
        ApplicationController.getInstance(app).selectedJudgement = hit;
        JudgementActivity fallback = open("");
        assertEquals(waitForTab(fallback, 1, "Irreführende Geschäftspraxis"), share(fallback));
    }

    @Test
    public void onlineHitsOfEughBayernAndNrwShowTheirCleanedPage() {
        // Each row holds the search word, a phrase tab 1 must show, then any number of strings
        // from the source site's frame, such as its name or navigation, that the cleaned page must
        // not contain; the inner loop reads these from index 2.
        String[][] cases = {
                {"Geschäftspraxis", "Die Richtlinie über unlautere Geschäftspraktiken", "CURIA"},
                {"Wärmetauscher", "Die Berufung der Beklagten", "BAYERN.RECHT", "Navigation umschalten", "Startseite", "Drucken", "Impressum"},
                {"Kapitalanlage", "Auf die Berufung des Klägers", "NRWE", "Druckversion", "Trefferliste"}};
        for (String[] c : cases) {
            String text = waitForTab(openHit(c[0]), 1, c[1], "Gründe");
            for (int i = 2; i < c.length; i++) {
                assertFalse(c[i] + " in " + text, text.contains(c[i]));
            }
        }
    }

    @Test
    public void databaseJudgementShowsTitleAndMainSentencesAndDownloadsFullText() {
        downloadDatabase();
        JudgementActivity activity = open("KORE300012015");
        assertEquals("BGH, I ZR 901/14", activity.getSupportActionBar().getTitle());
        // Tab 1 is read at once, without waiting, so it must already be filled from the database
        // when setup returns; only tab 2 waits for the download.
        assertTrue(tab(activity, 1).startsWith("BGH, Urteil, 11.06.2015, I ZR 901/14:\n\nHaftung des Anschlussinhabers"));
        assertTrue(tab(activity, 1).contains("Leitsätze:\n\nDer Inhaber eines Internetanschlusses"));
        waitForTab(activity, 2, "Leitsätze:", "Tenor:", "Der Beklagte trägt die Kosten", "Tatbestand:",
                "Entscheidungsgründe:", "Der Beklagte hat nicht dargelegt");
    }

    @Test
    public void shareSendsTheShownTextOrSaysThereIsNone() {
        List<Runnable> held = new ArrayList<>();
        // Runnables given to the AsyncTask executor are only collected in held, so the page fetch
        // has not run when share is tapped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        JudgementActivity activity = openHit("Geschäftspraxis");
        assertEquals("", share(activity));
        // Idling lets the no-text message reach the window before hasText searches it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), "Es ist kein Text zum Versenden vorhanden."));

        // The real executor is restored first so that later tasks run normally; then the held
        // runnables go to it and the delayed fetch finishes.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitForTab(activity, 1, "Die Richtlinie über unlautere Geschäftspraktiken");
        String sent = share(activity);
        assertTrue(sent, sent.contains("Irreführende Geschäftspraxis durch unvollständige Preisangaben")
                && sent.contains("Dies hat das nationale Gericht"));
    }

    @Test
    public void eachJudgementOpenedShowsItsOwnText() {
        downloadDatabase();
        JudgementActivity first = open("KORE305852008");
        // The database judgement is shown first, so the first online hit also follows a judgement
        // that already had text.
        waitForTab(first, 2, "Gründe:", "Sichtkontrolle");
        String[][] hits = {
                {"Tauschbörse", "Haftung des Anschlussinhabers", "Entscheidungsgründe:"},
                {"Geschäftspraxis", "Irreführende Geschäftspraxis durch", "Die Richtlinie über"},
                {"Wärmetauscher", "Patents für einen Wärmetauscher", "Die Berufung der Beklagten"},
                {"Kapitalanlage", "Betrugs beim Vertrieb einer Kapitalanlage", "Auf die Berufung des Klägers"}};
        // previous is the phrase of the judgement opened just before; the next hit's tabs and
        // shared text must not contain it, and it then moves on to that hit's phrase.
        String previous = "Verkehrssicherungspflicht";
        for (String[] hit : hits) {
            JudgementActivity activity = openHit(hit[0]);
            String text = waitForTab(activity, 1, hit[1], hit[2]);
            String shared = share(activity);
            assertFalse(text.contains(previous) || tab(activity, 2).contains(previous) || shared.contains(previous));
            assertTrue(shared.contains(hit[1]));
            previous = hit[1];
        }
    }

    @Test
    public void missingDocumentAndMissingTextShowTheFallbacks() {
        // The size is stored before any activity opens, so the pinch check at the end can compare
        // the zoomed size with 40.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("detail_text_size", "40").commit();
        downloadDatabase();
        waitForTab(open("EUGH-C-901-12"), 2, "Fehler beim Herunterladen.");

        // a hit with neither stored text nor a page to fetch
        JudgementHttp hit = search("Geschäftspraxis");
        // With no stored text and a missing page, neither source is left, so tab 1 must show the
        // fallback message.
        hit.fulltext = "";
        hit.path = hit.path.replace("docid=", "docid=0");
        ApplicationController.getInstance(app).selectedJudgement = hit;
        JudgementActivity activity = open("");
        waitForTab(activity, 1, "Das Urteil ist leider nicht verfügbar.");

        // a pinch-out on the text zooms from the set size
        TextView label = label(activity, 1);
        SectionListActivityTest.pinch(label);
        assertTrue(label.getTextSize() > 40f);
    }

    /** Fetches the judgement database as ApplicationController.judgementDownload does. */
    private void downloadDatabase() {
        // The host downloads.example reaches the stub server through the http proxy that
        // startStubServer set; the app's files directory is given as the target.
        AsyncFileDownload download = new AsyncFileDownload(new ProgressBar(app), app.getFilesDir().getAbsolutePath());
        download.execute(new DownloadFileModel("http://downloads.example/xmlDB/rechtsprechung.zip", "judgementsDB.sqlite3"));
        TestSupport.waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static JudgementHttp search(String word) {
        // Exactly one hit is required, so each search word used here must match a single judgement
        // that the stub server returns.
        ArrayList<JudgementHttp> hits = new JudgementHttpDataSource().getJudgementsOptimized(word);
        assertEquals(1, hits.size());
        return hits.get(0);
    }

    /** As a click on a hit of the online search does. */
    private JudgementActivity openHit(String word) {
        ApplicationController.getInstance(app).selectedJudgement = search(word);
        return open("");
    }

    private JudgementActivity open(String doknr) {
        Intent intent = new Intent(app, JudgementActivity.class).putExtra(JudgementActivity.JUDGEMENT_ID, doknr);
        return Robolectric.buildActivity(JudgementActivity.class, intent).setup().get();
    }

    private static String tab(JudgementActivity activity, int number) {
        TextView label = label(activity, number);
        // A tab whose fragment does not exist yet reads as "", so waitForTab can poll before the
        // tab is built.
        return label == null ? "" : label.getText().toString();
    }

    private static TextView label(JudgementActivity activity, int number) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == number) {
                return fragment.getView().findViewById(R.id.section_label);
            }
        }
        return null;
    }

    private static String waitForTab(JudgementActivity activity, int number, String... parts) {
        try {
            TestSupport.waitFor(() -> {
                for (String part : parts) {
                    if (!tab(activity, number).contains(part)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            fail("tab " + number + " shows: " + tab(activity, number));
        }
        return tab(activity, number);
    }

    /** Taps share; returns the text sent, or "" when nothing was sent. */
    private static String share(JudgementActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // No started activity means share sent nothing, for example when there is no text yet;
        // this returns "".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null) {
            return "";
        }
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT, and the text is that
        // intent's EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first walk of the view tree; only a TextView whose whole text equals the string
        // counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
