/*
 * Drives the main screen as a user would, under Robolectric, against a stub server started once
 * for the class, with a new controller for each test. Most tests start the screen through the
 * statically imported StandardScreen helpers. They then act on the downloaded page (0) or the
 * all-books page (1), answer dialogs, and poll controller flags with TestSupport.waitFor until
 * background downloads finish. The tests cover the first start and the migration of a version-one
 * collection, later starts from cached files, category filtering, downloading and deleting. They
 * also cover the menu, deep links, the rate dialog and the crash path to the log-sending screen.
 */
package selvira.jlaw.activities.standard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.SendLogActivity;
import selvira.jlaw.activities.TestSupport;
import selvira.jlaw.activities.section.SectionListActivity;
import selvira.jlaw.activities.settings.SettingsActivity;
import selvira.jlaw.models.Book;
import selvira.jlaw.models.BookCollection;
import selvira.jlaw.services.bookhttp.SimpleBookModel;
import selvira.jlaw.services.storage.ObjectSerialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvira.jlaw.activities.standard.StandardScreen.*;

/**
 * The main screen's jobs as a user starts them, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardActivityTest {
    /**
     * One stub server serves every test in the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Before
    public void setUp() {
        // Each test gets a new controller.
        TestSupport.resetController();
    }

    @Test
    public void firstStartDownloadsLawListAndDefaultBooksBehindTheLoadingPanel() {
        // The activity is only created here, so the loading state is checked before the rest of
        // the lifecycle runs.
        ActivityController<StandardActivity> controller = Robolectric.buildActivity(StandardActivity.class).create();
        StandardActivity activity = controller.get();
        View panel = activity.findViewById(R.id.loadingPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // FLAG_NOT_TOUCHABLE keeps the window from taking touches while the panel shows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        controller.start().resume().visible();
        ApplicationController c = activity.applicationController;
        // Done when both the law list download and the migration have finished.
        TestSupport.waitFor(() -> !c.lawListDownloadInProgress && !c.migrateInProgress);

        // The panel is gone and touches are accepted again.
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The law list is cached as lawlist.ser, the downloaded page lists the first-start books,
        // and the books folder holds five files.
        assertTrue(new File(activity.getFilesDir(), "lawlist.ser").exists());
        assertEquals(Arrays.asList(FIRST_START_BOOKS), ids(page(activity, 0)));
        assertEquals(5, new File(activity.getFilesDir(), "books").list().length);
    }

    @Test
    public void firstStartKeepsTheBooksOfVersionOneWhenAsked() throws Exception {
        // A version-one collection holding ZPO is on disk, so the first start asks whether to keep
        // those books.
        StandardActivity activity = startWithVersionOneBooks();
        assertTrue(dialogMessage().contains("bereits heruntergeladenen B\u00fccher behalten"));
        answerYes();
        ApplicationController c = activity.applicationController;
        TestSupport.waitFor(() -> !c.lawListDownloadInProgress && !c.migrateInProgress);

        // Keeping them adds ZPO to the five defaults, and the version-one file is removed
        // afterwards.
        assertEquals(Arrays.asList("BGB", "PatG", "StGB", "UrhG", "UWG", "ZPO"), ids(page(activity, 0)));
        assertFalse(activity.getFileStreamPath("bookcollection.ser").exists());
    }

    @Test
    public void firstStartOffersTheJudgementsWhenTheOldBooksAreDeclined() throws Exception {
        startWithVersionOneBooks();
        // Declining the old books moves straight on to the judgement offer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialogMessage().contains("Urteile (~10mb) jetzt herunterladen"));
    }

    @Test
    public void recreatedMainScreenIsTheOneTheControllerServes() {
        // After recreation, the controller must point at the new instance and keep a single
        // observer, so the old instance no longer listens.
        notFirstStart();
        ActivityController<StandardActivity> screen = Robolectric.buildActivity(StandardActivity.class).setup();
        screen.recreate();
        ApplicationController c = screen.get().applicationController;
        assertSame(screen.get(), c.getContext());
        assertEquals(1, c.countObservers());
    }

    /**
     * Writes a serialized BookCollection with one book, ZPO, to bookcollection.ser. An unstarted
     * activity only supplies the file path; start() then runs the real screen.
     */
    private static StandardActivity startWithVersionOneBooks() throws Exception {
        BookCollection collection = new BookCollection();
        Book zpo = new Book("ZPO", "Zivilprozessordnung");
        zpo.label = "ZPO";
        collection.addBook(zpo);
        File v1 = Robolectric.buildActivity(StandardActivity.class).get().getFileStreamPath("bookcollection.ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(v1))) {
            out.writeObject(collection);
        }
        return start();
    }

    @Test
    public void laterStartReadsTheCachedLawListAndOffersTheJudgements() {
        // A cached law list with one made-up book, which the stub server's list does not contain.
        SimpleBookModel cached = new SimpleBookModel();
        cached.label = "NurImCache";
        cached.fileName = "cache.xml";
        File lawList = new File(Robolectric.buildActivity(StandardActivity.class).get().getFilesDir(), "lawlist.ser");
        new ObjectSerialization<ArrayList<SimpleBookModel>>(lawList).serialize(new ArrayList<>(Arrays.asList(cached)));
        notFirstStart();

        StandardActivity activity = start();

        // Read synchronously in onCreate: the server's list would hold other books.
        assertFalse(activity.applicationController.lawListDownloadInProgress);
        // Page 1 is the list of all books.
        assertEquals(Arrays.asList("NurImCache"), ids(page(activity, 1)));
        assertTrue(dialogMessage().contains("Urteile (~10mb) jetzt herunterladen"));
    }

    @Test
    public void allPageFiltersByCategoryButtons() {
        StandardActivity activity = firstStart();
        page(activity, 1);
        // The category buttons in lin_layout show on the all-books page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_layout).getVisibility());

        List<String> expected = Arrays.asList("BayBO", "BGB", "DSGVO", "PatG", "StGB", "UrhG", "UWG", "ZPO");
        // labels strips the downloaded marker, so downloaded and other books compare alike. Each
        // button narrows the eight books to its category, and All restores them.
        assertEquals(expected, labels(page(activity, 1)));
        click(activity, R.id.buttonBund);
        assertEquals(Arrays.asList("BGB", "PatG", "StGB", "UrhG", "UWG", "ZPO"), labels(page(activity, 1)));
        click(activity, R.id.buttonEu);
        assertEquals(Arrays.asList("DSGVO"), labels(page(activity, 1)));
        click(activity, R.id.buttonOther);
        assertEquals(Arrays.asList("BayBO"), labels(page(activity, 1)));
        click(activity, R.id.buttonAll);
        assertEquals(expected, labels(page(activity, 1)));
    }

    @Test
    public void downloadFromAllShowsUnderDownloadedAndSurvivesARestart() {
        StandardActivity activity = firstStart();
        RecyclerView all = page(activity, 1);
        // Before the download, the ZPO row shows the bare label. After the click, ZPO appears on
        // the downloaded page and its row on page 1 gains DOWNLOADED_MARKER.
        assertEquals("ZPO", text(row(all, "ZPO"), R.id.id));
        row(all, "ZPO").performClick();
        TestSupport.waitFor(() -> ids(page(activity, 0)).contains("ZPO"));
        assertEquals("ZPO" + BookRecyclerAdapter.DOWNLOADED_MARKER, text(row(page(activity, 1), "ZPO"), R.id.id));

        // A new controller and screen must read ZPO back from storage.
        TestSupport.resetController();
        StandardActivity restarted = start();
        TestSupport.waitFor(() -> restarted.applicationController.books.size() > 0);
        assertTrue(ids(page(restarted, 0)).contains("ZPO"));
    }

    @Test
    public void longClickDeletesADownloadedBook() {
        StandardActivity activity = firstStart();
        // A long press asks for confirmation naming the book. Answering yes removes BGB from page
        // 0, shows it unmarked on page 1 and deletes its stored file.
        row(page(activity, 0), "BGB").performLongClick();
        assertTrue(dialogMessage().contains("BGB"));
        answerYes();

        assertEquals(Arrays.asList("PatG", "StGB", "UrhG", "UWG"), ids(page(activity, 0)));
        assertEquals("BGB", text(row(page(activity, 1), "BGB"), R.id.id));
        assertFalse(new File(activity.getFilesDir(), "books/BJNR001950896.ser").exists());
    }

    @Test
    public void clickOnADownloadedBookOpensItInTheReader() {
        StandardActivity activity = firstStart();
        // Opening a downloaded book selects its tab and starts the reader.
        row(page(activity, 0), "StGB").performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("StGB", activity.applicationController.getSelectedBookTab().book.label);
    }

    @Test
    public void menuUpdatesBooksAndOpensTheOtherScreens() {
        StandardActivity activity = firstStart();
        File files = activity.getFilesDir();
        // Every book file and the law list are dated 1000 ms after the epoch, so any rewrite
        // during the update shows as a later modification time.
        List<File> refreshed = new ArrayList<>(Arrays.asList(new File(files, "books").listFiles()));
        refreshed.add(new File(files, "lawlist.ser"));
        for (File f : refreshed) {
            assertTrue(f.setLastModified(1000));
        }

        // StGB is opened first so the test can check that the update keeps the selected tab.
        row(page(activity, 0), "StGB").performClick();
        shadowOf(activity).clickMenuItem(R.id.action_updateBooks);
        assertTrue(dialogMessage().contains("Gesetze werden aktualisiert"));
        answerYes();
        File db = activity.applicationController.getDbFile();
        View bar = activity.findViewById(R.id.myProgressBar);
        // The update counts as done when the judgement database exists and the progress bar has
        // stopped showing.
        TestSupport.waitFor(() -> db.exists() && bar.getVisibility() != View.VISIBLE);
        for (File f : refreshed) {
            assertTrue(f.getName(), f.lastModified() > 1000);
        }
        assertEquals(5, activity.applicationController.offlineBooks.size());
        assertEquals("StGB", activity.applicationController.getSelectedBookTab().book.label);

        assertStarts(activity, R.id.action_settings, "selvira.jlaw.activities.settings.SettingsActivity");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference textSize = (ListPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("detail_text_size");
        // Choosing the first entry of the text-size list stores "10".
        textSize.setValueIndex(0);
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(settings).getString("detail_text_size", ""));
        assertStarts(activity, R.id.action_termsOfUse, "selvira.jlaw.activities.TermsOfUseActivity");
        assertStarts(activity, R.id.action_impressum, "selvira.jlaw.activities.ImpressumActivity");
        shadowOf(activity).clickMenuItem(R.id.action_shareApp);
        // Sharing starts a chooser whose EXTRA_INTENT is a send intent whose text names the app
        // package.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("selvira.jlaw"));
    }

    @Test
    public void deepLinkOpensTheSectionOrTellsItIsMissing() {
        notFirstStart();
        StandardActivity activity = Robolectric.buildActivity(StandardActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jlaw://law/BGB/823"))).setup().get();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SectionListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("\u00a7 823", activity.applicationController.getSelectedBookTab().getSelectedSection().number);

        TestSupport.resetController();
        // An unknown number shows a not-found message, leaves the loading text as it was and
        // starts no activity.
        StandardActivity missing = Robolectric.buildActivity(StandardActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jlaw://law/BGB/9999"))).setup().get();
        View content = missing.findViewById(android.R.id.content);
        TestSupport.waitFor(() -> shows(content, "konnte nicht gefunden werden"));
        assertEquals("Die Gesetze und die Gesetzesliste werden heruntergeladen. \nDies kann je nach Internetverbindung einige Minuten dauern.",
                ((TextView) missing.findViewById(R.id.loadingPanelText)).getText().toString());
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void rateDialogShowsOnceItsCriteriaAreMet() {
        notFirstStart();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The install date is set four days back: 4 × 24 × 60 × 60 × 1000 ms.
        app.getSharedPreferences("RateThisApp", 0).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();

        StandardActivity activity = start();

        // With that date, the rate dialog shows on this start.
        assertEquals(activity.getString(R.string.rate_message), dialogMessage());
    }

    @Test
    public void uncaughtExceptionLeadsToSendLogActivity() {
        StandardActivity activity = firstStart();
        // A default handler must be set once the screen is up; calling it starts the crash path.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertNotNull(handler);

        // handleUncaughtException ends with System.exit(1); a security manager (still allowed on
        // Java 17) vetoes the exit so the intent started before it can be checked.
        SecurityManager vetoExit = new SecurityManager() {
            // Allowing every other permission lets setSecurityManager(null) in the finally block
            // succeed.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(vetoExit);
        try {
            // The handler runs on the test thread, so the intent it starts is recorded before the
            // exit is vetoed.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("kaputt"));
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("selvira.jlaw.activities.SendLogActivity", started.getComponent().getClassName());
        // The extra carries the exception's toString.
        assertEquals("java.lang.IllegalStateException: kaputt", started.getStringExtra("ERRORMESSAGE"));

        // The log screen shows the message. Its button sends the message through a chooser that
        // wraps a send intent with the message as text.
        SendLogActivity sendLog = Robolectric.buildActivity(SendLogActivity.class, started).setup().get();
        View content = sendLog.findViewById(android.R.id.content);
        assertTrue(shows(content, "kaputt"));
        StandardScreen.button(content, sendLog.getString(R.string.send_log_button)).performClick();
        Intent send = shadowOf(sendLog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("java.lang.IllegalStateException: kaputt", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Downloaded rows carry DOWNLOADED_MARKER in their id, and removing it leaves the bare label.
     */
    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (String id : ids(list)) {
            labels.add(id.replace(BookRecyclerAdapter.DOWNLOADED_MARKER, ""));
        }
        return labels;
    }

    private static void click(StandardActivity activity, int buttonId) {
        ((Button) activity.findViewById(buttonId)).performClick();
        // Gives the list a moment to apply the new category.
        TestSupport.settle(20);
    }

    /**
     * Clicks a menu item and checks which activity it started.
     */
    private static void assertStarts(StandardActivity activity, int itemId, String activityClass) {
        shadowOf(activity).clickMenuItem(itemId);
        assertEquals(activityClass, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
