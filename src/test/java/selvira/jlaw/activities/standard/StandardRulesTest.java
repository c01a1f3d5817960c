/*
 * Checks, under Robolectric and without a server, the controller and helper classes behind the
 * main screen. It covers text filters on books and sections, the controller's filtered book list
 * and its observer notice, section refiltering, books stored on disk and matched against a newly
 * arrived law list, tab placement, judgement row rebinding, progress stepping and zip extraction.
 * Each test gets a new controller built on a plain Activity in setUp. The factories at the end
 * fill only the model fields the tests read. Section refiltering finishes later than the call that
 * starts it, so those tests poll with TestSupport.waitFor or wait a fixed time before reading.
 */
package selvira.jlaw.activities.standard;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.TestSupport;
import selvira.jlaw.activities.section.BookTab;
import selvira.jlaw.services.FileUnzip;
import selvira.jlaw.services.ProgressStepper;
import selvira.jlaw.services.bookhttp.BookModel;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SearchFilterPassNone;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SectionModel;
import selvira.jlaw.services.bookhttp.SimpleBookFilterByContainsString;
import selvira.jlaw.services.bookhttp.SimpleBookFilterIsDownloaded;
import selvira.jlaw.services.bookhttp.SimpleBookFilterIsBund;
import selvira.jlaw.services.bookhttp.SimpleBookModel;
import selvira.jlaw.services.judgementhttp.JudgementHttp;
import selvira.jlaw.services.storage.ObjectSerialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the main screen's jobs rest on, without the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardRulesTest {
    /**
     * Each test gets its own directory for serialized files and zip archives, and it is removed
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both are rebuilt in setUp, so no test sees the activity or controller of another.
     */
    private Activity activity;
    private ApplicationController controller;

    @Before
    public void setUp() {
        // The reset comes before the new controller is built, and settle(50) comes after, so the
        // test starts only once the construction has been given time to run.
        TestSupport.resetController();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new ApplicationController(activity);
        TestSupport.settle(50);
    }

    @Test
    public void bookAndSectionFilters() {
        // The category filters are driven through the buttons in StandardActivityTest.
        SimpleBookModel stgb = simple("StGB", "Strafgesetzbuch", "stgb.xml", "bund");
        // The match ignores case and the surrounding spaces: the title "Strafgesetzbuch" holds no
        // " straf " with spaces, so the query must be trimmed. "stgb" hits the label "StGB", and
        // "bgb" is found in none of the label, the title or "stgb.xml".
        assertTrue(new SimpleBookFilterByContainsString(" STRAF ").accept(stgb));
        assertTrue(new SimpleBookFilterByContainsString("stgb").accept(stgb));
        assertFalse(new SimpleBookFilterByContainsString("bgb").accept(stgb));

        // "823" is found in the number, "SCHADEN" in the title regardless of case, and
        // "vorsätzlich" in the content. "852" appears in none of them.
        SectionModel s823 = section("BGB", "\u00a7 823", "Schadensersatzpflicht", "Wer vors\u00e4tzlich ...");
        assertTrue(new SectionFilterByContainsString("823").accept(s823));
        assertTrue(new SectionFilterByContainsString("SCHADEN").accept(s823));
        assertTrue(new SectionFilterByContainsString("vors\u00e4tzlich").accept(s823));
        assertFalse(new SectionFilterByContainsString("852").accept(s823));
        // Outline units (book label "") never match.
        assertFalse(new SectionFilterByContainsString("schaden").accept(section("", "Titel 27", "Schadensersatz", "")));
    }

    @Test
    public void simpleBooksPassAllThreeFiltersSortedByLabel() {
        // With no books set, the result is an empty list, not null.
        assertEquals(0, controller.getSimpleBooks(new SearchFilterPassAll<>()).size());
        SimpleBookModel zpo = simple("ZPO", "Zivilprozessordnung", "zpo.xml", "bund");
        SimpleBookModel bgb = simple("bgb", "B\u00fcrgerliches Gesetzbuch", "bgb.xml", "bund");
        SimpleBookModel dsgvo = simple("DSGVO", "Datenschutz-Grundverordnung", "dsgvo.xml", "eu");
        bgb.isDownloaded = true;
        // The list is assigned straight to the field, so no observer hears of it; the counter only
        // sees the filter setters below.
        controller.books = new ArrayList<>(Arrays.asList(zpo, bgb, dsgvo));
        int[] notified = {0};
        controller.addObserver((o, arg) -> notified[0]++);

        // Sorting by label ignores case: "bgb" comes before "DSGVO" and "ZPO", although plain
        // String order would put the lowercase label last.
        assertEquals(Arrays.asList(bgb, dsgvo, zpo), controller.getSimpleBooks(new SearchFilterPassAll<>()));
        // The second, separate instance of the same filter kind does not notify again, so the
        // count stays at 1.
        controller.setGlobalSimpleBookFilter(new SimpleBookFilterIsBund());
        controller.setGlobalSimpleBookFilter(new SimpleBookFilterIsBund());
        assertEquals(1, notified[0]);
        // The global filter drops DSGVO, whose type is "eu", and the passed filter is applied on
        // top of it.
        assertEquals(Arrays.asList(bgb, zpo), controller.getSimpleBooks(new SearchFilterPassAll<>()));
        // Both filters must pass: of the remaining bgb and zpo, only bgb is downloaded.
        assertEquals(Arrays.asList(bgb), controller.getSimpleBooks(new SimpleBookFilterIsDownloaded()));
        // The search filter adds a third condition: "zivil" matches only the ZPO title, and ZPO is
        // not downloaded, so the combination below is empty.
        controller.setSearchSimpleBookFilter(new SimpleBookFilterByContainsString("zivil"));
        assertEquals(Arrays.asList(zpo), controller.getSimpleBooks(new SearchFilterPassAll<>()));
        assertEquals(0, controller.getSimpleBooks(new SimpleBookFilterIsDownloaded()).size());
    }

    @Test
    public void sectionFilterRefiltersOnlyOnARealChange() {
        BookModel bgb = book("BGB", "bgb.xml", section("BGB", "\u00a7 823", "Schadensersatzpflicht", "..."),
                section("BGB", "\u00a7 852", "Herausgabeanspruch", "..."));
        controller.offlineBooks.add(bgb);
        String query = "823";

        // The list object is kept so later steps can tell by identity whether a refilter replaced
        // it.
        ArrayList<SectionModel> before = controller.getFilteredSectionsOfAllBooks();
        // Setting pass-none at the start is treated as no change: the same list object is still
        // there after settling.
        controller.setSectionFilter(new SearchFilterPassNone<>());
        assertSame(before, filteredAfterSettling());

        // A real query replaces the list with a new object some time later. Only § 823 has "823"
        // in it.
        controller.setSectionFilter(new SectionFilterByContainsString(query));
        TestSupport.waitFor(() -> controller.getFilteredSectionsOfAllBooks() != before);
        assertEquals(Arrays.asList(bgb.sections.get(0)), controller.getFilteredSectionsOfAllBooks());

        // The same query String object is skipped; an equal but other String refilters.
        ArrayList<SectionModel> hits = controller.getFilteredSectionsOfAllBooks();
        controller.setSectionFilter(new SectionFilterByContainsString(query));
        assertSame(hits, filteredAfterSettling());
        controller.setSectionFilter(new SectionFilterByContainsString(new String(query)));
        TestSupport.waitFor(() -> controller.getFilteredSectionsOfAllBooks() != hits);

        // Going back to pass-none is a real change from the string filter, and it empties the
        // list.
        controller.setSectionFilter(new SearchFilterPassNone<>());
        TestSupport.waitFor(() -> controller.getFilteredSectionsOfAllBooks().isEmpty());
    }

    @Test
    public void storedBooksRoundTripAndStaleFilesAreDeleted() throws Exception {
        // deserialize yields null, without throwing, both for bytes that are no serialized object
        // and for a file that does not exist.
        File garbage = tmp.newFile("garbage.ser");
        Files.write(garbage.toPath(), "no object".getBytes(StandardCharsets.UTF_8));
        assertNull(new ObjectSerialization<BookModel>(garbage).deserialize());
        assertNull(new ObjectSerialization<BookModel>(new File(tmp.getRoot(), "none.ser")).deserialize());

        BookModel bgb = book("BGB", "bgb.xml", section("BGB", "\u00a7 823", "Schadensersatzpflicht", "..."));
        // getBookDone needs the law list entry and an opened tab list. It stores the book under
        // files/books, with the name taken from "bgb.xml" as "bgb.ser".
        controller.books = new ArrayList<>(Arrays.asList(simple("BGB", "", "bgb.xml", "bund")));
        controller.openedTabs = new ArrayList<>();
        controller.getBookDone(bgb);
        File books = new File(activity.getFilesDir(), "books");
        assertTrue(new File(books, "bgb.ser").exists());
        // A stored book with no entry in the law list arrives next, to be cleaned up.
        new ObjectSerialization<BookModel>(new File(books, "alt.ser")).serialize(book("ALT", "alt.xml"));

        // A new process: the law list arrives, the stored books are matched against it.
        ApplicationController next = new ApplicationController(activity);
        SimpleBookModel listed = simple("BGB", "", "bgb.xml", "bund");
        // Matching puts the listed simple model itself into offlineBooks and marks it downloaded.
        // It deletes alt.ser, which has no entry, and stores the list as lawlist.ser.
        next.getLawListDone(new ArrayList<>(Arrays.asList(listed, simple("StGB", "", "stgb.xml", "bund"))));

        assertEquals(Arrays.asList(listed), next.offlineBooks);
        assertTrue(listed.isDownloaded);
        assertFalse(new File(books, "alt.ser").exists());
        assertTrue(new File(activity.getFilesDir(), "lawlist.ser").exists());
        // The book read back has sections equal to those stored. StGB was never stored, so the
        // lookup for it yields null.
        BookModel stored = next.getBookFromStorage(listed);
        assertEquals(bgb.sections, stored.sections);
        assertNull(next.getBookFromStorage(simple("StGB", "", "stgb.xml", "bund")));
    }

    @Test
    public void tabsOpenAtTheirPositions() {
        SectionModel s1 = section("A", "\u00a7 1", "Eins", "...");
        SectionModel s2 = section("B", "\u00a7 2", "Zwei", "...");
        SectionModel s3 = section("A", "\u00a7 3", "Drei", "...");
        BookModel a = book("A", "a.xml", s1, s3);
        BookModel b = book("B", "b.xml", s2);
        controller.offlineBooks.addAll(Arrays.asList(a, b));
        controller.openedTabs = new ArrayList<>();

        // With no tab selected a link tab goes to position 0.
        assertEquals(0, controller.openTabViaLink(b, s2).tabIndex);
        // Clearing removes the link tab so the positions below start from an empty list.
        controller.openedTabs.clear();

        // Each new tab is appended and selected, so after two opens the selection is at index 1.
        assertTrue(controller.openTab(a, null, false));
        assertTrue(controller.openTab(b, null, false));
        assertEquals(1, controller.openedTabs.indexOf(controller.getSelectedBookTab()));
        // A book that already has a tab, opened with a section, reuses that tab: the count stays
        // 2, the selection moves to index 0, and s3 is selected in it.
        assertTrue(controller.openTab(a, s3, false));
        assertEquals(2, controller.openedTabs.size());
        assertEquals(0, controller.openedTabs.indexOf(controller.getSelectedBookTab()));
        assertEquals(s3, controller.getSelectedBookTab().getSelectedSection());
        // Passing true opens a further tab even though book a already has one, so it lands at
        // index 2 with tabIndex 2.
        assertTrue(controller.openTab(a, null, true));
        assertEquals(3, controller.openedTabs.size());
        assertEquals(2, controller.getSelectedBookTab().tabIndex);
        // A book not among offlineBooks opens no tab and yields false.
        assertFalse(controller.openTab(simple("X", "", "x.xml", "bund"), null, false));

        // A link tab goes right after the selected tab; the later tabs shift.
        controller.setSelectedBookTab(0);
        BookTab linked = controller.openTabViaLink(b, s2);
        assertEquals(1, controller.openedTabs.indexOf(linked));
        assertTrue(linked.isScoped);
        assertEquals(s2, linked.getSelectedSection());
        assertEquals(linked, controller.getSelectedBookTab());
        // After the insert, every tabIndex must equal the tab's list position. [a, b, a] with a
        // link after index 0 becomes [a, b, b, a].
        List<String> order = new ArrayList<>();
        for (int i = 0; i < controller.openedTabs.size(); i++) {
            assertEquals(i, controller.openedTabs.get(i).tabIndex);
            order.add(controller.openedTabs.get(i).bookFileName);
        }
        assertEquals(Arrays.asList("a.xml", "b.xml", "b.xml", "a.xml"), order);
    }

    @Test
    public void reusedJudgementRowDropsTheTextOfTheRowBefore() {
        JudgementHttp withSnippet = new JudgementHttp();
        withSnippet.snippeds.add("alter Text");
        // The first item has a snippet and the second has none.
        JudgementHttpRecyclerAdapter adapter = new JudgementHttpRecyclerAdapter(Arrays.asList(withSnippet, new JudgementHttp()), controller);
        JudgementHttpRecyclerAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // The same holder is bound to the first item and then to the second, as happens when a row
        // is reused on scrolling.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("", holder.mContentView.getText().toString());
    }

    @Test
    public void progressStepperCountsPercentWithoutCap() {
        // Each step gives steps × 100 / 3 in integer division: 33, 66, 100, then 133, with no cap
        // at 100. getProgress reads the value without stepping.
        ProgressStepper stepper = new ProgressStepper(3);
        assertEquals(33, stepper.stepProgress());
        assertEquals(66, stepper.stepProgress());
        assertEquals(66, stepper.getProgress());
        assertEquals(100, stepper.stepProgress());
        assertEquals(133, stepper.stepProgress());
        // With 20 and 7, the first step yields 35, which equals 7 × 100 / 20.
        assertEquals(35, new ProgressStepper(20, 7).stepProgress());
    }

    @Test
    public void unzipKeepsFilteredEntriesInsideTheFolder() throws Exception {
        File folder = tmp.newFolder("zip");
        // The entries are one escaping the folder, two .xml files and a .txt file. Each holds its
        // own name as content.
        File zip = zip(new File(folder, "a.zip"), "../evil.xml", "a.xml", "b.txt", "skip.xml");
        FileUnzip unzip = new FileUnzip();

        // With the default filter only .xml entries inside the folder are written, so b.txt and
        // evil.xml stay absent. The name reported is the last entry written, here skip.xml.
        assertEquals("skip.xml", unzip.unzipFile(zip));
        assertTrue(new File(folder, "a.xml").exists());
        assertTrue(new File(folder, "skip.xml").exists());
        assertFalse(new File(folder, "b.txt").exists());
        assertFalse(new File(tmp.getRoot(), "evil.xml").exists());

        // An empty suffix list writes nothing and reports "".
        assertEquals("", unzip.unzipFile(zip, new ArrayList<>(), null, new ArrayList<>()));
        // skip.xml is deleted first, so its absence afterwards shows the exclusion by "skip" kept
        // it from being written; a.xml is then the last entry written.
        new File(folder, "skip.xml").delete();
        assertEquals("a.xml", unzip.unzipFile(zip, list(".xml"), null, list("skip")));
        assertFalse(new File(folder, "skip.xml").exists());

        File db = zip(new File(folder, "db.zip"), "one.sqlite3", "two.sqlite3");
        // With a fixed target name, both .sqlite3 entries go to that one file, and the later
        // overwrites the earlier. That is why the file ends up holding "two.sqlite3".
        assertEquals("judgementsDB.sqlite3", unzip.unzipFile(db, list(".sqlite3"), "judgementsDB.sqlite3", new ArrayList<>()));
        // The directory entry "sub/" is passed over, and c.xml is written into a subfolder under
        // the zip's folder.
        assertEquals("sub/c.xml", unzip.unzipFile(zip(new File(folder, "sub.zip"), "sub/", "sub/c.xml")));
        assertTrue(new File(folder, "sub/c.xml").exists());
        assertEquals("two.sqlite3", new String(Files.readAllBytes(new File(folder, "judgementsDB.sqlite3").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A fixed wait instead of a poll: it is used to prove that nothing changed, so there is no new
     * value to wait for.
     */
    private ArrayList<SectionModel> filteredAfterSettling() {
        TestSupport.settle(300);
        return controller.getFilteredSectionsOfAllBooks();
    }

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** Each entry holds its own name as content. */
    private static File zip(File file, String... names) throws Exception {
        // Closing the stream writes the zip's directory, and the archive can only be read after
        // that, so the file is returned only after the try block.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Sets just the fields the filters, sorting and matching read.
     */
    private static SimpleBookModel simple(String label, String title, String fileName, String type) {
        SimpleBookModel book = new SimpleBookModel();
        book.label = label;
        book.title = title;
        book.fileName = fileName;
        book.bookType = type;
        return book;
    }

    private static BookModel book(String label, String fileName, SectionModel... sections) {
        BookModel book = new BookModel();
        book.label = label;
        book.fileName = fileName;
        // Sections are added to the list a new BookModel already holds.
        book.sections.addAll(Arrays.asList(sections));
        return book;
    }

    private static SectionModel section(String bookLabel, String number, String title, String content) {
        SectionModel section = new SectionModel();
        section.bookLabel = bookLabel;
        section.number = number;
        section.title = title;
        section.content = content;
        return section;
    }
}
