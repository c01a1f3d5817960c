/*
 * Checks the reading screen's model rules without starting an activity. The static builders
 * assemble SectionModel and BookModel fixtures, and bgb() yields seven entries: the outline units
 * Buch 1 and Titel 1, ordinary sections, and § 3 and § XXXX, which the ceased filter drops. Every
 * test builds fresh fixtures, so no state passes between tests. The Robolectric runner supplies
 * the Android views and span classes. Only the last filter check waits on a result that arrives
 * later.
 */
package selvira.jlaw.activities.section;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.TestSupport;
import selvira.jlaw.models.Book;
import selvira.jlaw.models.OutlineUnit;
import selvira.jlaw.models.Section;
import selvira.jlaw.services.bookLinker.LinkerTextView;
import selvira.jlaw.services.bookhttp.BookModel;
import selvira.jlaw.services.bookhttp.LinkModel;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SectionFilterCeased;
import selvira.jlaw.services.bookhttp.SectionFilterOnlyOutlineUnits;
import selvira.jlaw.services.bookhttp.SectionFilterWithoutOutlineUnits;
import selvira.jlaw.services.bookhttp.SectionModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader's rules: tab selection and equality, menu states, link insertion, book filters and
 * outline-unit paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    /**
     * Builds a section whose link list is an empty ArrayList, so tests can replace or extend it.
     * The trailing strings become the outline-unit path, and a call without them gives an empty
     * path.
     */
    static SectionModel section(String label, String number, String title, String content, String... path) {
        SectionModel s = new SectionModel();
        s.bookLabel = label;
        s.number = number;
        s.title = title;
        s.content = content;
        s.outlineUnitPath = Arrays.asList(path);
        s.links = new ArrayList<>();
        return s;
    }

    /**
     * Appends the sections in argument order to the list the new BookModel already holds. That
     * order is the book's order in every filter assertion below.
     */
    static BookModel book(String label, String fileName, SectionModel... sections) {
        BookModel book = new BookModel();
        book.label = label;
        book.fileName = fileName;
        book.sections.addAll(Arrays.asList(sections));
        return book;
    }

    /**
     * Seven entries in this order. The two with empty label and content are the outline units. The
     * content of § 433 carries KAUFVERTRAG in capitals for the case-insensitive search.
     */
    static BookModel bgb() {
        return book("BGB", "bgb.xml",
                section("", "Buch 1", "Allgemeiner Teil", ""),
                section("BGB", "§ 1", "Beginn der Rechtsfähigkeit", "Die Rechtsfähigkeit beginnt."),
                section("BGB", "§ 2", "Volljährigkeit", "Mit 18 Jahren."),
                section("BGB", "§ 3", "(weggefallen)", ""),
                section("BGB", "§ XXXX", "", ""),
                section("", "Titel 1", "Kauf", ""),
                section("BGB", "§ 433", "Pflichten", "Durch den KAUFVERTRAG wird der Verkäufer verpflichtet."));
    }

    /**
     * Reduces sections to their numbers so results compare as ordered lists.
     */
    static List<String> numbers(List<SectionModel> sections) {
        List<String> result = new ArrayList<>();
        for (SectionModel s : sections) {
            result.add(s.number);
        }
        return result;
    }

    @Test
    public void bookTabSelectionAndEquality() {
        // Material's TabLayout reads theme attributes, so it needs a context wrapped in the app
        // theme.
        TabLayout tabs = new TabLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // One tab at position 0, whose text the book tab rewrites on each selection.
        tabs.addTab(tabs.newTab());
        BookTab tab = new BookTab(bgb());
        tab.setTabLayout(tabs);
        // A new book tab starts on the first real section. Buch 1 is an outline unit, so § 1 is
        // chosen and the title becomes label plus number.
        assertEquals("§ 1", tab.getSelectedSection().number);
        assertEquals("BGB § 1", tab.title);
        tab.selectSection("§ 433");
        assertEquals("BGB § 433", tabs.getTabAt(0).getText());
        // An unknown number leaves the previous selection, § 433, in place.
        tab.selectSection("§ 999");
        assertEquals("§ 433", tab.getSelectedSection().number);
        // A book of outline units only has no selected section. An empty book titles its tab with
        // the bare label.
        assertNull(new BookTab(book("X", "x.xml", section("", "Teil 1", "Nur Gliederung", ""))).getSelectedSection());
        assertEquals("X", new BookTab(book("X", "x.xml")).title);

        BookTab same = new BookTab(bgb());
        assertTrue(tab.equals(same));
        // tabIndex is part of equals but not of bookEquals, which compares the books alone.
        same.tabIndex = 1;
        assertFalse(tab.equals(same));
        assertTrue(tab.bookEquals(same));
        // Another file of the same label counts as the same book.
        assertTrue(tab.equals(new BookTab(book("BGB", "other.xml"))));
        assertFalse(tab.equals(new BookTab(book("StGB", "stgb.xml"))));
        // Null gives false from both comparisons rather than an exception.
        assertFalse(tab.equals(null));
        assertFalse(tab.bookEquals(null));
    }

    @Test
    public void bookTabMenuReportsRealChangesOnly() {
        // Each delegate callback is recorded as "from>to".
        List<String> calls = new ArrayList<>();
        BookTabMenu menu = new BookTabMenu();
        menu.initState();
        // Changes made before the delegate is set are not reported.
        menu.changeState(BookTabMenuState.VIEWMODE);
        menu.setDelegate((from, to) -> calls.add(from + ">" + to));
        menu.changeState(BookTabMenuState.LISTMODE);
        // The repeated LISTMODE and the null state add nothing. The final initState adds the third
        // entry, whose from and to both print VIEWMODEWITHJUDGEMENT.
        menu.changeState(BookTabMenuState.LISTMODE);
        menu.changeState(null);
        menu.changeState(BookTabMenuState.VIEWMODEWITHJUDGEMENT);
        menu.initState();
        assertEquals(Arrays.asList("VIEWMODE>LISTMODE", "LISTMODE>VIEWMODEWITHJUDGEMENT",
                "VIEWMODEWITHJUDGEMENT>VIEWMODEWITHJUDGEMENT"), calls);
    }

    /**
     * start and end are character offsets into the content, with end exclusive. In the test below,
     * 5..11 spans "§§ 935".
     */
    static LinkModel link(String book, String number, int start, int end) {
        LinkModel link = new LinkModel();
        link.book = book;
        link.number = number;
        link.start = start;
        link.end = end;
        return link;
    }

    @Test
    public void linksAreInsertedWithinBounds() {
        List<String> clicked = new ArrayList<>();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        LinkerTextView linker = new LinkerTextView(view, clicked::add);
        SectionModel s = section("UWG", "§ 12", "", "nach §§ 935 und 940 ZPO sowie § 4 UKlaG");
        // The content is 39 characters long. 30..99 runs past it, -1..3 starts before it and 8..4
        // ends before it starts. Only the ZPO links at 5..11 and 16..19 are expected in the
        // output; the "notexisting" link over 26..29 is left out as well.
        s.links = Arrays.asList(link("ZPO", "935", 5, 11), link("ZPO", "940", 16, 19),
                link("notexisting", "4", 26, 29), link("ZPO", "1", -1, 3), link("ZPO", "2", 8, 4),
                link("ZPO", "3", 30, 99));
        // Links become anchors whose href is "book;number", the same string the click callback
        // later receives.
        assertEquals("nach <a href='ZPO;935'>§§ 935</a> und <a href='ZPO;940'>940</a> ZPO sowie § 4 UKlaG",
                linker.createLinksInContent(s.content, s.getLinksSorted()));

        // getText turns the anchors into clickable spans, while its plain text stays equal to the
        // original content.
        Spanned text = linker.getText(s);
        assertEquals(s.content, text.toString());
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            // Clicking each span hands its href to the callback given to the LinkerTextView.
            span.onClick(view);
        }
        assertTrue(clicked.containsAll(Arrays.asList("ZPO;935", "ZPO;940")));
        linker.setText(s); // the view keeps the clickable spans
        assertEquals(2, ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class).length);
    }

    @Test
    public void bookFiltersAndFirstSection() {
        BookModel book = bgb();
        // The first section skips the leading outline unit. A book made only of outline units has
        // no first section.
        assertEquals("§ 1", book.getFirstSection().number);
        assertNull(book("X", "x.xml", section("", "Teil 1", "", "")).getFirstSection());
        // The ceased filter drops § 3 and § XXXX but keeps the outline units. The two outline-unit
        // filters split the seven entries into two and five.
        assertEquals(Arrays.asList("Buch 1", "§ 1", "§ 2", "Titel 1", "§ 433"), numbers(book.getFilteredSections(new SectionFilterCeased())));
        assertEquals(Arrays.asList("Buch 1", "Titel 1"), numbers(book.getFilteredSections(new SectionFilterOnlyOutlineUnits())));
        assertEquals(5, book.getFilteredSections(new SectionFilterWithoutOutlineUnits()).size());
        // Case and surrounding blanks don't matter; outline units never match.
        assertEquals(Arrays.asList("§ 433"), numbers(book.getFilteredSections(new SectionFilterByContainsString(" Kauf "))));

        // Until a filter result arrives every section is listed.
        assertEquals(7, book.getFilteredSections().size());
        // The filter result arrives later, so the count is polled until only the two outline units
        // remain.
        book.setSectionFilter(new SectionFilterOnlyOutlineUnits());
        TestSupport.waitFor(() -> book.getFilteredSections().size() == 2);
    }

    @Test
    public void outlineUnitPaths() {
        BookModel model = bgb();
        // The path entries are joined with " > ", and an empty path gives an empty string.
        assertEquals("Buch 2: Schuldrecht > Titel 27: Unerlaubte Handlungen",
                model.getOutlineUnitPath(section("BGB", "§ 823", "", "", "Buch 2: Schuldrecht", "Titel 27: Unerlaubte Handlungen")));
        assertEquals("", model.getOutlineUnitPath(section("BGB", "§ 1", "", "")));

        // The Book model derives paths from its outline-unit tree instead. Each unit reads "label:
        // title" with line breaks in the title turned into spaces, so "Allgemeiner\nTeil" prints
        // as "Allgemeiner Teil".
        Book book = new Book();
        Section top = new Section();
        Section inUnit = new Section();
        Section nested = new Section();
        // top sits directly in the book, outside any unit, so its path is empty.
        book.addSection(top);
        OutlineUnit unit = new OutlineUnit("Buch 1", "Allgemeiner\nTeil");
        unit.addSection(inUnit);
        OutlineUnit sub = new OutlineUnit("Abschnitt 1", "Personen");
        sub.addSection(nested);
        // sub nests inside unit, which gives nested a two-level path.
        unit.addOutlineUnit(sub);
        book.addOutlineUnit(unit);
        assertEquals("", book.getOutlineUnitPath(top));
        assertEquals("Buch 1: Allgemeiner Teil", book.getOutlineUnitPath(inUnit));
        assertEquals("Buch 1: Allgemeiner Teil > Abschnitt 1: Personen", book.getOutlineUnitPath(nested));
        // A section that was never added anywhere also gets an empty path.
        assertEquals("", book.getOutlineUnitPath(new Section()));
    }
}
