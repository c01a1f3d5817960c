/*
 * Drives the reading screen end to end under Robolectric. Before each test, the main screen starts
 * against the stub server and the setup waits until the five first-start books are stored offline.
 * A test then opens a book tab through the shared ApplicationController and builds
 * SectionListActivity. The helpers find books, sections, list rows and views of the selected tab.
 * They also send taps, one-finger flings and a two-finger pinch through the window's root view, so
 * the activity's own touch handling sees them. pump runs after every action so background work and
 * posted UI updates finish before the next assertion; tab and menu checks read the controller as
 * well as the views.
 */
package selvira.jlaw.activities.section;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.JudgementActivity;
import selvira.jlaw.activities.TestSupport;
import selvira.jlaw.activities.standard.StandardActivity;
import selvira.jlaw.services.bookhttp.BookModel;
import selvira.jlaw.services.bookhttp.SectionModel;
import selvira.jlaw.services.bookhttp.SimpleBookModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader as a user drives it, with the first-start books downloaded from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListActivityTest {
    /**
     * The shared application state. Tests read tabs, books and judgements from it and swap it for
     * the new one after a simulated restart.
     */
    ApplicationController controller;
    StandardActivity standard;
    /**
     * The latest reading screen, kept so a test can take its lifecycle to the end.
     */
    ActivityController<SectionListActivity> screen;

    @Before
    public void downloadBooks() throws Exception {
        // The stub server must be up before the main screen starts its first-start downloads.
        // resetController gives every test a new controller.
        TestSupport.startStubServer();
        TestSupport.resetController();
        standard = Robolectric.buildActivity(StandardActivity.class).setup().get();
        controller = standard.applicationController;
        // Setup is done only when saved tabs are loaded, no migration is running and all five
        // first-start books are offline.
        TestSupport.waitFor(() -> controller.openedTabs != null && !controller.migrateInProgress
                && controller.offlineBooks.size() == 5);
    }

    /** Opens the book's tab at the section (or its first) and starts the reading screen. */
    SectionListActivity open(String label, String number) {
        BookModel book = book(label);
        // A null number lets the tab pick its own first section. Otherwise the number is resolved
        // to the book's SectionModel first.
        controller.openTab(book, number == null ? null : section(book, number), false);
        // Built after openTab so the activity finds the tab already selected.
        screen = Robolectric.buildActivity(SectionListActivity.class).setup();
        pump();
        return screen.get();
    }

    /**
     * Offline entries are expected to be full BookModels. A missing label fails the test with that
     * label as the message.
     */
    BookModel book(String label) {
        for (SimpleBookModel b : controller.offlineBooks) {
            if (b.label.equals(label)) {
                return (BookModel) b;
            }
        }
        throw new AssertionError(label);
    }

    /**
     * Returns the first section with this number, or fails naming it.
     */
    static SectionModel section(BookModel book, String number) {
        for (SectionModel s : book.sections) {
            if (s.number.equals(number)) {
                return s;
            }
        }
        throw new AssertionError(number);
    }

    /**
     * Lets background work settle, then runs what the UI posted to the main looper during the next
     * 100 ms. Every action in these tests is followed by it.
     */
    static void pump() {
        TestSupport.settle(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Views are looked up in the selected tab's page, so lookups follow tab switches.
     */
    View tabView() {
        return controller.getSelectedBookTab().view;
    }

    String shown(int id) {
        return ((TextView) tabView().findViewById(id)).getText().toString();
    }

    RecyclerView list() {
        return tabView().findViewById(R.id.section_list);
    }

    /** The list row of the section with this number (or outline unit label). */
    View row(String number) {
        ArrayList<SectionModel> sections = controller.getSelectedBookTab().book.getFilteredSections();
        // The number must be in the current filtered list. With duplicates, the last match wins.
        int position = -1;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).number.equals(number)) {
                position = i;
            }
        }
        // Scrolling to the row first makes the RecyclerView bind a holder for it; rows outside the
        // visible area have none.
        list().scrollToPosition(position);
        pump();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(String number) {
        row(number).performClick();
        pump();
    }

    /** A finger across the middle of the view's visible part (x from its left), as the window gets it. */
    static void fling(View view, float fromX, float toX) {
        // Coordinates are in window space because the events go to the root view. x is offset from
        // the visible left edge, and y stays at the vertical centre.
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // fling(page, 250, 20) sends down at left+250, move at left+135 and up at left+20 within
        // 40 ms, a swipe to the left.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.left + fromX, seen.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, seen.left + (fromX + toX) / 2, seen.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, seen.left + toX, seen.centerY(), 0));
        pump();
    }

    /** A thumb held on the left of the view's visible middle while a finger spreads from 180 to 300 px away, sent through the window. */
    public static void pinch(View view) {
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // Each row holds the two pointers' x offsets for one step. The first stays at 10 while the
        // second moves from 190 to 310, so their distance grows from 180 to 300. The last row
        // repeats the final position for the lift.
        float[][] xs = {{10, 190}, {10, 215}, {10, 240}, {10, 265}, {10, 290}, {10, 310}, {10, 310}};
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Puts pointer index 1 into the action's index bits, so the pointer-down and pointer-up
        // events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
        // The first finger goes down alone as a plain ACTION_DOWN before the second joins it.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seen.left + 10, seen.centerY(), 0));
        for (int step = 0; step < xs.length; step++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = seen.left + xs[step][i];
                coords[i].y = seen.centerY();
            }
            // Steps are 20 ms apart. The remaining arguments give zero meta and button state, unit
            // precision, and zero device, edge flags, source and flags.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (step + 1), actions[step], 2, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The first finger lifts last, at t+200, after the second finger's pointer-up at t+140.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, seen.left + 10, seen.centerY(), 0));
        pump();
    }

    /**
     * A small screen, where one flipper switches between list and page. The xlarge test further
     * down shows both side by side.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void readBook() {
        // commit writes synchronously, so the reader sees text size 40 and hidden sections
        // switched off when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("detail_text_size", "40").putBoolean("hidden_sections_switch", false).commit();
        SectionListActivity activity = open("BGB", null);

        // The list: outline units and sections, without the ceased § 3.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 10);
        ViewFlipper flipper = tabView().findViewById(R.id.sectionOrSectionListFlipper);
        // Child 0 of the flipper is the section list, and child 1 is the section page.
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(controller.getSelectedBookTab().book.getFilteredSections().contains(section(book("BGB"), "§ 3")));

        tap("§ 823");
        assertEquals(1, ((ViewFlipper) tabView().findViewById(R.id.sectionOrSectionListFlipper)).getDisplayedChild());
        assertEquals("Schadensersatzpflicht", shown(R.id.section_title));
        assertEquals("Buch 2: Recht der Schuldverhältnisse > Titel 27: Unerlaubte Handlungen", shown(R.id.section_path));
        assertTrue(shown(R.id.section_detail).startsWith("(1) Wer vorsätzlich"));
        // The stored preference comes through as a detail text size of 40.
        assertEquals(40f, ((TextView) tabView().findViewById(R.id.section_detail)).getTextSize(), 0.01);

        View page = tabView().findViewById(R.id.section_detail);
        // A leftward swipe on the text moves to the next listed section, from § 823 to § 852.
        fling(page, 250, 20);
        assertEquals("§ 852", controller.getSelectedBookTab().getSelectedSection().number);
        assertTrue(shown(R.id.section_detail).startsWith("Hat der Ersatzpflichtige"));
        // a swipe that starts on the title
        fling(tabView().findViewById(R.id.section_title), 20, 250);
        // From 20 to 250 is a rightward swipe, which goes back to § 823.
        assertEquals("Schadensersatzpflicht", shown(R.id.section_title));

        // At the bottom of the text the seek bar shows, elsewhere it hides.
        NestedScrollView scroll = tabView().findViewById(R.id.section_scroll_view);
        // Scrolling past the end clamps to the bottom of the text.
        scroll.scrollTo(0, 100000);
        pump();
        assertEquals(View.VISIBLE, tabView().findViewById(R.id.section_selector).getVisibility());
        scroll.scrollTo(0, 0);
        pump();
        assertEquals(View.GONE, tabView().findViewById(R.id.section_selector).getVisibility());

        // The seek bar steps through all sections without outline units: index 3 is § 433.
        SeekBar seekBar = tabView().findViewById(R.id.section_selector);
        // The title changes without pumping, so moving the seek bar selects the section at once.
        seekBar.setProgress(3);
        assertEquals("Vertragstypische Pflichten beim Kaufvertrag", shown(R.id.section_title));

        // Spreading two fingers keeps the section but enlarges its text beyond the 40 set earlier.
        pinch(tabView().findViewById(R.id.section_detail));
        assertEquals("Vertragstypische Pflichten beim Kaufvertrag", shown(R.id.section_title));
        float zoomed = ((TextView) tabView().findViewById(R.id.section_detail)).getTextSize();
        assertTrue(zoomed > 40f);
    }

    /**
     * Several page fragments may be attached. This returns the one whose root view is the selected
     * tab's page.
     */
    SectionPagerFragment fragment(SectionListActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SectionPagerFragment && ((SectionPagerFragment) f).rootView == tabView()) {
                return (SectionPagerFragment) f;
            }
        }
        throw new AssertionError("no page");
    }

    /**
     * Returns null when no snackbar text view is in the window.
     */
    static String snackbar(View root) {
        TextView text = root.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void linksOpenTheirTargets() {
        SectionListActivity activity = open("UrhG", "§ 102");
        TextView text = tabView().findViewById(R.id.section_detail);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // § 102 of UrhG holds exactly one link, covering the phrase that names § 852 of BGB.
        assertEquals(1, links.length);
        assertEquals("§ 852 des Bürgerlichen Gesetzbuchs", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        pump();
        // Downloaded: a new tab right after the current one shows BGB § 852.
        assertEquals(2, controller.openedTabs.size());
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals("BGB § 852", controller.getSelectedBookTab().title);
        assertEquals("Herausgabeanspruch nach Eintritt der Verjährung", shown(R.id.section_title));

        // Not downloaded: ZPO § 935 comes from the server into a third tab.
        controller.openTab(book("UWG"), section(book("UWG"), "§ 12"), false);
        pump();
        // Selecting UWG § 12 adds a further tab. Its first link points to ZPO § 935, which is not
        // offline.
        assertEquals("UWG § 12", controller.getSelectedBookTab().title);
        text = tabView().findViewById(R.id.section_detail);
        spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        // The title changes only once the server has delivered the book, so it is polled.
        TestSupport.waitFor(() -> controller.getSelectedBookTab().title.equals("ZPO § 935"));
        pump();
        // UrhG, BGB § 852, UWG § 12 and ZPO § 935 make four tabs.
        assertEquals(4, controller.openedTabs.size());
        // The pager follows the selected tab's index.
        assertEquals(controller.getSelectedBookTab().tabIndex, activity.mViewPager.getCurrentItem());
        assertTrue(shown(R.id.section_detail).length() > 0);

        // A section the book does not have.
        fragment(activity).linkedTextViewClicked("BGB;999");
        pump();
        // The page's link handler takes the same "book;number" href as a span click. An unknown
        // number shows this snackbar instead of opening a tab.
        assertEquals("Der ausgewählte Paragraph § 999 existiert nicht.", snackbar(tabView()));
    }

    @Test
    public void longPressOpensSectionInNewTab() {
        SectionListActivity activity = open("BGB", null);
        // A long press opens § 433 in a new tab at position 1 and shows its page straight away
        // instead of the list.
        row("§ 433").performLongClick();
        pump();
        assertEquals(2, controller.openedTabs.size());
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals("BGB § 433", controller.getSelectedBookTab().title);
        assertEquals(1, ((ViewFlipper) tabView().findViewById(R.id.sectionOrSectionListFlipper)).getDisplayedChild());
        assertEquals("Vertragstypische Pflichten beim Kaufvertrag", shown(R.id.section_title));
    }

    @Test
    public void judgementsOfASection() {
        View bar = standard.findViewById(R.id.myProgressBar);
        // The judgement database must be on disk before the menu can offer judgements. The
        // progress bar turning invisible marks the end of that download.
        controller.judgementDownload();
        TestSupport.waitFor(() -> controller.dbFileExists() && bar.getVisibility() == View.INVISIBLE);
        SectionListActivity activity = open("BGB", null);
        // The menu is a static field of the activity, filled once the activity has built it.
        MenuItem item = SectionListActivity.sectionListMenu.findItem(R.id.judgementsItem);
        // Hidden while the list shows. It appears after a section opens, and the outline entry is
        // hidden at that point.
        assertFalse(item.isVisible());
        tap("§ 823");
        TestSupport.waitFor(item::isVisible);
        assertFalse(SectionListActivity.sectionListMenu.findItem(R.id.outlineItem).isVisible());

        // Opening the judgements shows one row for each judgement the controller loaded for § 823.
        activity.onOptionsItemSelected(item);
        pump();
        RecyclerView judgements = activity.findViewById(R.id.section_judgement_list);
        assertEquals(View.VISIBLE, judgements.getVisibility());
        assertTrue(controller.currentJudgements.size() > 0);
        assertEquals(controller.currentJudgements.size(), judgements.getAdapter().getItemCount());
        // A row click starts JudgementActivity with the judgement's document number as an extra.
        // Starting that activity with the intent loads the same judgement into its static field.
        judgements.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JudgementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(controller.currentJudgements.get(0).getDoknr(), started.getStringExtra(JudgementActivity.JUDGEMENT_ID));
        Robolectric.buildActivity(JudgementActivity.class, started).setup();
        assertEquals(controller.currentJudgements.get(0).getDoknr(), JudgementActivity.judgement.getDoknr());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void outlineAndSearchInBook() {
        // 11 rows here, one more than readBook's 10, which switched hidden sections off.
        SectionListActivity activity = open("BGB", null);
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 11);
        // The outline lists the five outline units only. Tapping Titel 27 returns to the full
        // list, scrolled so that position 8 is the first visible row.
        shadowOf(activity).clickMenuItem(R.id.outlineItem);
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 5);
        tap("Titel 27");
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 11);
        pump();
        assertEquals(8, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());

        MenuItem search = SectionListActivity.sectionListMenu.findItem(R.id.searchInBookItem);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Verjährung", true);
        // "Verjährung" leaves one hit.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 1);
        // a second search with as many hits shows its own
        ((SearchView) search.getActionView()).setQuery(" Kaufvertrag ", true);
        // The count stays at 1, so the wait is on the first entry's number instead.
        TestSupport.waitFor(() -> controller.getSelectedBookTab().book.getFilteredSections().get(0).number.equals("§ 433"));
        // The stored query is trimmed and lower-cased, while the highlight keeps the text's own
        // case.
        assertEquals("kaufvertrag", SectionListActivity.searchQuery);
        tap("§ 433");
        Spanned text = (Spanned) ((TextView) tabView().findViewById(R.id.section_detail)).getText();
        BackgroundColorSpan[] hits = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, hits.length);
        assertEquals("Kaufvertrag", text.subSequence(text.getSpanStart(hits[0]), text.getSpanEnd(hits[0])).toString());

        // Up returns to the list; closing the search shows every section again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up flips back to the list without finishing the activity.
        assertEquals(0, ((ViewFlipper) tabView().findViewById(R.id.sectionOrSectionListFlipper)).getDisplayedChild());
        assertFalse(activity.isFinishing());
        search.collapseActionView();
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 11);
        // Collapsing the search clears the stored query and lists all 11 entries again.
        assertEquals("", SectionListActivity.searchQuery);
    }

    @Test
    public void tabsSurviveARestart() {
        // Two tabs, UWG § 8 and BGB § 823, are open in that order before the reader shuts down.
        controller.openTab(book("UWG"), section(book("UWG"), "§ 8"), false);
        open("BGB", "§ 823");
        // The new controller is expected to read the saved tabs back in the same order.
        screen.pause().stop().destroy();

        TestSupport.resetController();
        StandardActivity again = Robolectric.buildActivity(StandardActivity.class).setup().get();
        assertNotSame(controller, again.applicationController);
        controller = again.applicationController;
        assertEquals(2, controller.openedTabs.size());
        assertEquals("UWG § 8", controller.openedTabs.get(0).title);
        assertEquals("BGB § 823", controller.openedTabs.get(1).title);
        // Opening BGB again without a section lands on the existing tab at index 1. That tab keeps
        // § 823 rather than the book's first section.
        controller.openTab(book("BGB"), null, false);
        SectionListActivity activity = Robolectric.buildActivity(SectionListActivity.class).setup().get();
        pump();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals("Schadensersatzpflicht", shown(R.id.section_title));
    }

    @Test
    public void pagesKeepTheirTabWhenTheViewIsMadeAgainOrTheTabIsGone() {
        SectionListActivity activity = open("BGB", "§ 823");
        SectionPagerFragment page = fragment(activity);
        // Detaching and reattaching destroys and rebuilds the page's view. Afterwards the page is
        // expected to hold two bindables.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(2, page.bindables.size());

        // Index 5 names no open tab, so the page falls back to the first tab.
        SectionPagerFragment gone = SectionPagerFragment.newInstance(5);
        activity.getSupportFragmentManager().beginTransaction().add(gone, null).commitNow();
        assertSame(controller.openedTabs.get(0), gone.mBookTab);
    }

    /**
     * Landscape xlarge puts the controller into two-pane mode, showing the list and the first
     * section, § 1, together.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsListAndSection() {
        SectionListActivity activity = open("BGB", null);
        assertTrue(controller.isTwoPaneMode);
        assertEquals("Beginn der Rechtsfähigkeit", shown(R.id.section_title));
        // a swipe in the middle of the section view, below its one line of text
        fling(tabView().findViewById(R.id.section_scroll_view), 600, 100);
        // The swipe moved on to § 2.
        assertEquals("Eintritt der Volljährigkeit", shown(R.id.section_title));
        // The selected row is painted with the selector colour. The highlight follows a tap from §
        // 1 to § 823, and § 1 is then no longer selected.
        int highlight = activity.getResources().getColor(R.color.selector);
        assertEquals(highlight, ((ColorDrawable) row("§ 1").getBackground()).getColor());
        tap("§ 823");
        assertEquals("Schadensersatzpflicht", shown(R.id.section_title));
        assertEquals(highlight, ((ColorDrawable) row("§ 823").getBackground()).getColor());
        assertFalse(row("§ 1").isSelected());
        // Unlike the small screen, the outline entry stays visible while a section is shown.
        assertTrue(SectionListActivity.sectionListMenu.findItem(R.id.outlineItem).isVisible());
    }

    @Test
    public void readingTimeIsReported() throws Exception {
        // The log file path comes from the jlaw.trackerLog system property. Only bytes appended
        // after its starting length are examined.
        File log = new File(System.getProperty("jlaw.trackerLog"));
        long before = log.length();
        SectionListActivity activity = open("BGB", null);
        tap("§ 433");
        // The test stays 3.1 s on each section before leaving it.
        Thread.sleep(3100);
        // swiped away: § 433 is reported and § 823 timed from now
        fling(tabView().findViewById(R.id.section_detail), 250, 20);
        TestSupport.waitFor(() -> log.length() > before);
        // The new entry names the book as "gesetzbuch" and the number without § as "paragraph".
        String line = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) before);
        assertTrue(line, line.contains("\"gesetzbuch\": \"BGB\"") && line.contains("\"paragraph\": \"433\""));
        long swiped = log.length();
        Thread.sleep(3100);
        // The first back press returns from the section to the list and reports § 823. The second
        // back press finishes the activity.
        activity.onBackPressed();
        assertEquals(0, ((ViewFlipper) tabView().findViewById(R.id.sectionOrSectionListFlipper)).getDisplayedChild());
        TestSupport.waitFor(() -> log.length() > swiped);
        line = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) swiped);
        assertTrue(line, line.contains("\"paragraph\": \"823\""));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
