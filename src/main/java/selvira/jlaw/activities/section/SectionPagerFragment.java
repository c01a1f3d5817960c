/*
 * Shows one opened book tab: a list of its sections and the text of the selected section, either
 * in one pane switched by a flipper or in two panes side by side. The tab index comes from the
 * fragment arguments. onCreate resolves that index against the ApplicationController's openedTabs
 * and sets the book's section filter. onCreateView then prints the section, wires zoom and swipe
 * touch handling and the seek bar, sets the tab menu state and scrolls the list to the selected
 * section. Seek bar, swipes and text links share one pattern: end the tracker's read timer for the
 * section being left, select the new section, then print it again. The host activity must
 * implement SectionPagerFragmentListener, which receives scroll-position reports.
 */
package selvira.jlaw.activities.section;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.elements.Bindable;
import selvira.jlaw.elements.DynamicTextSize;
import selvira.jlaw.elements.DynamicTextSizeModel;
import selvira.jlaw.elements.OnSwipeTouch;
import selvira.jlaw.elements.OnTouchBinder;
import selvira.jlaw.elements.PageTurningAnimation;
import selvira.jlaw.elements.ScaleListener;
import selvira.jlaw.elements.Swipeable;
import selvira.jlaw.elements.SwipeableFragmentViewPager;
import selvira.jlaw.elements.Zoomable;
import selvira.jlaw.services.DividerItemDecoration;
import selvira.jlaw.services.bookLinker.LinkedTextViewListener;
import selvira.jlaw.services.bookLinker.LinkerTextView;
import selvira.jlaw.services.bookhttp.BookModel;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SectionFilterCeased;
import selvira.jlaw.services.bookhttp.SectionFilterOnlyOutlineUnits;
import selvira.jlaw.services.bookhttp.SectionFilterWithoutOutlineUnits;
import selvira.jlaw.services.bookhttp.SectionModel;

/**
 * Implements LinkedTextViewListener so that the LinkerTextView built in printSectionView can hand
 * clicked references to linkedTextViewClicked.
 */
public class SectionPagerFragment extends Fragment implements LinkedTextViewListener {
    ApplicationController applicationController;
    public BookTab mBookTab;
    public View rootView;
    public View recyclerView;
    ScaleGestureDetector mScaleDetector;
    ActionBar actionBar = null;
    /**
     * Replaced in initializeMasterDetail by the "detail_text_size" preference before any zoom
     * listener reads it.
     */
    int defaultTextSize = 14;
    public ViewFlipper flipper;
    /**
     * Sections the seek bar steps through; filled in onCreate only when at least one tab is open.
     */
    ArrayList<SectionModel> sectionsWithoutOutlineUnits = null;
    PageTurningAnimation animation = new PageTurningAnimation();
    private static final String ARG_SECTION_NUMBER = "section_number";
    public SectionPagerFragmentListener delegate;
    /**
     * Touch handlers in insertion order: the Zoomable first (only when zooming is enabled), then
     * the Swipeable. printSectionView's movement method relies on this order by index.
     */
    ArrayList<Bindable> bindables = new ArrayList<>();

    public SectionPagerFragment() {
    }

    /**
     * The index stored here is read again in onCreate, onCreateView and the seek bar listener to
     * look up the tab in openedTabs.
     */
    public static SectionPagerFragment newInstance(int sectionNumber) {
        SectionPagerFragment fragment = new SectionPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails immediately with a readable message if the activity cannot receive scroll
            // reports, rather than later at the first scroll.
            this.delegate = (SectionPagerFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SectionPagerFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applicationController = ApplicationController.getInstance(getContext());

        // With no tabs open there is nothing to show, so the whole back stack is popped and no tab
        // is chosen.
        if (applicationController.openedTabs == null || applicationController.openedTabs.size() == 0) {

            FragmentManager manager = getFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // A stale index, for example 5 after closing tabs down to 3, falls back to the first tab.
        if (sectionNumber >= applicationController.openedTabs.size()) {
            sectionNumber = 0;
        }

        Log.e("BUG", "" + sectionNumber);
        Log.e("BUG", "" + applicationController.openedTabs.size());

        if (applicationController.openedTabs.size() > 0) {
            this.mBookTab = applicationController.openedTabs.get(sectionNumber);
            this.mBookTab.tabIndex = sectionNumber;
            // Defaults to true, so hidden sections show unless the user turns the switch off.
            boolean hiddenSectionsEnabled = sp.getBoolean("hidden_sections_switch", true);
            this.sectionsWithoutOutlineUnits = mBookTab.book.getFilteredSections(new SectionFilterWithoutOutlineUnits());
            // Search and outline-only filters are left in place so a rebuilt fragment keeps them;
            // otherwise the switch chooses between SectionFilterCeased and a pass-all filter.
            if (!(mBookTab.book.getSectionFilter() instanceof SectionFilterByContainsString)
                    && !(mBookTab.book.getSectionFilter() instanceof SectionFilterOnlyOutlineUnits)) {
                if (!hiddenSectionsEnabled) {
                    mBookTab.book.setSectionFilter(new SectionFilterCeased());
                } else {
                    mBookTab.book.setSectionFilter(new SearchFilterPassAll<SectionModel>());
                }
            }
        }
        // May be null; printSectionView then sets the activity title instead.
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.section_fragment, container, false);
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // Falls back to the first tab as onCreate does.
        if (sectionNumber >= applicationController.openedTabs.size()) {
            sectionNumber = 0;
        }
        this.mBookTab = applicationController.openedTabs.get(sectionNumber);
        this.mBookTab.view = rootView;
        // The outer pager no longer pages by swipe; tabs are switched through setCurrentItem, as
        // openNewSection does.
        SwipeableFragmentViewPager pager = (SwipeableFragmentViewPager) getActivity().findViewById(R.id.container);
        pager.setPagingEnabled(false);
        recyclerView = rootView.findViewById(R.id.section_list);
        // Only the two-pane layout contains the detail container, and the result is stored on the
        // shared controller, not on this fragment.
        if (rootView.findViewById(R.id.section_detail_container) != null) {
            this.applicationController.isTwoPaneMode = true;
        } else {
            this.applicationController.isTwoPaneMode = false;
        }

        this.initializeMasterDetail();
        setOnScrollListener((NestedScrollView) rootView.findViewById(R.id.section_scroll_view));
        // Single pane: child 1 of the flipper shows the section when the tab is scoped, child 0
        // shows the list. The read timer runs only for the tab that is currently selected.
        if (!this.applicationController.isTwoPaneMode) {
            flipper = (ViewFlipper) rootView.findViewById(R.id.sectionOrSectionListFlipper);
            if (mBookTab.isScoped) {
                if (mBookTab == applicationController.getSelectedBookTab())
                    this.applicationController.tracker.startReadTimer();
                flipper.setDisplayedChild(1);
            } else {

                flipper.setDisplayedChild(0);

            }
        } else {
            // In two panes the section is on screen next to the list, so the tab is always treated
            // as scoped.
            this.mBookTab.isScoped = true;
            if (mBookTab == applicationController.getSelectedBookTab())
                this.applicationController.tracker.startReadTimer();
        }
        // The menu belongs to the selected tab only. The judgement variant is chosen when
        // currentJudgements is non-empty; printSectionView has just filled it through
        // searchJudgements.
        if (applicationController.getSelectedBookTab().equals(mBookTab)) {
            if (applicationController.isTwoPaneMode) {
                if (this.applicationController.currentJudgements != null && this.applicationController.currentJudgements.size() > 0)
                    mBookTab.tabMenu.changeState(BookTabMenuState.VIEWMODEWITHJUDGEMENT);
                else
                    mBookTab.tabMenu.changeState(BookTabMenuState.VIEWMODE);
            } else {
                if (mBookTab.isScoped) {
                    if (this.applicationController.currentJudgements != null && this.applicationController.currentJudgements.size() > 0)
                        mBookTab.tabMenu.changeState(BookTabMenuState.VIEWMODEWITHJUDGEMENT);
                    else
                        mBookTab.tabMenu.changeState(BookTabMenuState.VIEWMODE);
                } else {
                    mBookTab.tabMenu.changeState(BookTabMenuState.LISTMODE);
                }
            }
        }
        // Positions the list at the selected section's index within the filtered sections.
        if (mBookTab.getSelectedSection() != null) {
            int index = mBookTab.book.getFilteredSections().indexOf(mBookTab.getSelectedSection());
            this.scrollTo(index);
        }
        setupRecyclerView((RecyclerView) recyclerView, mBookTab, this);

        return rootView;
    }

    public void setOnScrollListener(NestedScrollView view) {
        if (view != null) {

            ScrollListenerSetter.setListener(view, new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom is reached when scrollY equals the content height minus the
                    // viewport height. For example, with 2000 px of content in an 800 px view,
                    // "BOTTOM" is reported at scrollY 1200; every other change reports
                    // "UNDEFINED".
                    if (scrollY == (((NestedScrollView) v).getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))
                        delegate.onScrollChanged(mBookTab, "BOTTOM");
                    else {
                        delegate.onScrollChanged(mBookTab, "UNDEFINED");
                    }
                }

            });
        }
    }


    /**
     * Ruft den textview anhand der id auf und setzt die Section View
     *
     * @param rootView
     */
    public void printSectionView(final View rootView, int animationDirection, boolean animate) {
        // Runs first so that currentJudgements matches this tab when onCreateView picks the menu
        // state.
        applicationController.searchJudgements(this.mBookTab);
        SectionModel selected = this.mBookTab.getSelectedSection();
        // Only swipes animate; the first print and the seek bar pass false.
        if (animate) {
            RelativeLayout swipeLayout = (RelativeLayout) rootView.findViewById(R.id.section_detail_layout);
            this.animation.animate(swipeLayout, getContext(), animationDirection);
        }
        final TextView textView = (TextView) rootView.findViewById(R.id.section_detail);
        textView.setMovementMethod(new LinkMovementMethod() {

            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer,
                                        MotionEvent event) {
                // Index 1 holds the Swipeable only when a Zoomable was added first; the Zoomable at
                // index 0 gets the event too, as the text view keeps it from the container's
                // binder. With zooming off the list has one entry and nothing is forwarded.
                if(bindables.size()>1) {
                    // The text view receives the touch itself, so the handlers bound on the parent
                    // layout are fed by hand here. super still runs afterwards to handle link
                    // clicks.
                    bindables.get(0).handleTouch(rootView, event);
                    Swipeable swipeable = (Swipeable) bindables.get(1);
                    if (swipeable != null)
                        swipeable.callSwipe(rootView, event);
                }
                super.onTouchEvent(widget, buffer, event);

                return false;
            }
        });
        try {

            // LinkerTextView turns references into clickable links; any exception falls back to
            // the plain content, without links or search highlighting.
            LinkerTextView linkerTextView = new LinkerTextView(textView, this);
            SpannableStringBuilder spannableStringBuilder = linkerTextView.getText(selected);
            spannableStringBuilder = spanText(spannableStringBuilder, SectionListActivity.searchQuery);
            textView.setText(spannableStringBuilder);

        } catch (Exception e) {
            textView.setText(selected.content);
        }
        TextView pathTextView = (TextView) rootView.findViewById(R.id.section_path);
        pathTextView.setText(selected.getPath());
        // The title view is hidden when the title is null or empty, so the layout does not show an
        // empty gap.
        if (selected.title == null || selected.title.equals("")) {
            rootView.findViewById(R.id.section_title).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.section_title).setVisibility(View.VISIBLE);
        }
        TextView titleTextView = (TextView) rootView.findViewById(R.id.section_title);
        titleTextView.setText(selected.title);

        // Only the fragment of the selected tab sets the screen title, so background tabs do not
        // overwrite it.
        if (mBookTab.book.label.equals(this.applicationController.getSelectedBookTab().book.label)) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (actionBar != null)
                actionBar.setTitle(mBookTab.book.label);
            else
                activity.setTitle(mBookTab.book.label);
        }
    }

    public SpannableStringBuilder spanText(SpannableStringBuilder text, String search) {
        if (!search.equals("")) {
            BackgroundColorSpan bcs = null;
            // Highlights every occurrence of the search term
            int startpos = -1;
            // The text is lowercased but the search term is not, so only a lowercase term can
            // match. Each search starts one character after the previous hit, so overlaps count:
            // "aa" in "aaa" highlights from 0 and from 1. The search term must not be null.
            while ((startpos = text.toString().toLowerCase().indexOf(search, startpos + 1)) != -1) {

                bcs = new BackgroundColorSpan(Color.YELLOW);
                text.setSpan(bcs, startpos, startpos + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return text;

    }


    /**
     * Nachdem ein Link angeklickt wurde, wird entweder ein neuer tab geoeffnet oder der bestehende tab genutzt
     *
     * @param sectionReference
     */
    @Override
    public void linkedTextViewClicked(String sectionReference) {
        BookTab selectedTab = applicationController.getSelectedBookTab();
        // Closes the reading time of the section being left before another section is opened.
        applicationController.tracker.endReadTimer(selectedTab.getSelectedSection().bookLabel, selectedTab.getSelectedSection().number);
        this.openNewSection(sectionReference);
    }

    /**
     * @param sectionReference Is the string which indicates which section to open e.g. SGB I;20
     */
    public void openNewSection(String sectionReference) {
        // A reference has the form "label;number", for example "SGB I;20" → label "SGB I", number
        // "20". A reference without ";" does nothing unless its label is "notexisting".
        String[] referenceParts = sectionReference.split(";");

        if (referenceParts[0].equals("notexisting")) {
            Snackbar.make(rootView, "Das Gesetzbuch auf das verwiesen wird ist nicht in dieser App enthalten.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            if (referenceParts.length > 1) {
                // A BookModel holding only the label serves as the key for indexOf over the
                // offline books.
                BookModel surrogateBook = new BookModel();
                surrogateBook.label = referenceParts[0];
                int offlineBookIndex = applicationController.offlineBooks.indexOf(surrogateBook);
                if (offlineBookIndex != -1) {
                    // Offline section numbers are compared with "§ " in front, so "20" becomes "§
                    // 20".
                    referenceParts[1] = "§ " + referenceParts[1];
                    BookModel offlineExistingBook = (BookModel) applicationController.offlineBooks.get(offlineBookIndex);
                    if (offlineExistingBook != null) {

                        SectionModel linkedSection = null;
                        // The first section whose number matches is taken.
                        for (SectionModel offlineSection : offlineExistingBook.sections) {
                            if (offlineSection.number.equals(referenceParts[1])) {
                                linkedSection = offlineSection;
                                break;
                            }
                        }
                        if (linkedSection != null) {
                            // openTabViaLink returns the tab that shows the section, and the pager
                            // then switches to that tab's index.
                            BookTab bookTab = applicationController.openTabViaLink(offlineExistingBook, linkedSection);
                            if (applicationController.sectionListViewPager != null)
                                applicationController.sectionListViewPager.setCurrentItem(bookTab.tabIndex);
                        } else {
                            Snackbar.make(rootView, "Der ausgewählte Paragraph " + referenceParts[1] + " existiert nicht.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } else {
                        Snackbar.make(rootView, "Sie müssen das Gesetzbuch: " + referenceParts[0] + " herunterladen.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // A book that is not offline is fetched from the server with the bare number,
                    // without the "§ " prefix.
                    applicationController.loadSectionFromServer(surrogateBook.label, referenceParts[1], false);
                }
            }
        }
    }


    /**
     * Setups the section content at masterdetail
     */
    public void initializeMasterDetail() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String textSizeString = sp.getString("detail_text_size", "18");
        // Pinch zoom starts from the size the setting gives the section text (factor 1.0).
        this.defaultTextSize = Integer.valueOf(textSizeString);
        // A view made again binds afresh; the old entries belong to the old view.
        bindables.clear();
        // Without a selected section or a book, no text, touch handling or seek bar is set up, but
        // text sizes below are still applied.
        if (this.mBookTab.getSelectedSection() != null && mBookTab.book != null) {
            printSectionView(this.rootView, 1, false);

            // Initialize scale detector
            boolean zoomingEnabled = sp.getBoolean("zoom_active_switch", true);
            if (zoomingEnabled) {
                TextView textView = (TextView) rootView.findViewById(R.id.section_detail);
                mScaleDetector = new ScaleGestureDetector(textView.getContext(), new ScaleListener(textView, this.defaultTextSize));
                Zoomable zoomable = new Zoomable(mScaleDetector);
                bindables.add(zoomable);
            }
            // Swipes are caught on the section view inside the scroll view, which fills it in
            // either layout mode; the scroll view itself would take every touch.
            View view = rootView.findViewById(R.id.section_detail_layout);
            // getOnSwipeTouch returns null when the view is missing.
            Swipeable swipeable = new Swipeable(this.getOnSwipeTouch(view));
            bindables.add(swipeable);
            // The whole list is bound to the layout, so a pinch and a swipe both see each touch.
            OnTouchBinder touchBinder = new OnTouchBinder(view);
            touchBinder.bind(bindables);
            this.initSeekBar(rootView, this.sectionsWithoutOutlineUnits);

        }

        // Each factor scales the size setting. With the default of 18, the title is 1.3 × 18 =
        // 23.4 and the path is 0.6 × 18 = 10.8.
        ArrayList<DynamicTextSizeModel> dynamicTextSizeModels = new ArrayList<>();
        DynamicTextSizeModel contentText = new DynamicTextSizeModel((TextView) this.rootView.findViewById(R.id.section_detail), 1.0f);
        dynamicTextSizeModels.add(contentText);
        DynamicTextSizeModel titleText = new DynamicTextSizeModel((TextView) this.rootView.findViewById(R.id.section_title), 1.3f);
        dynamicTextSizeModels.add(titleText);
        DynamicTextSizeModel pathText = new DynamicTextSizeModel((TextView) this.rootView.findViewById(R.id.section_path), 0.6f);
        dynamicTextSizeModels.add(pathText);
        DynamicTextSize dynamicTextSize = new DynamicTextSize(Integer.valueOf(textSizeString), dynamicTextSizeModels);
        dynamicTextSize.initialize();
    }


    public void setupRecyclerView(RecyclerView recyclerView, BookTab bookTab, SectionPagerFragment sectionPagerFragment) {
        // Each call adds another divider decoration; onCreateView calls it once for each freshly
        // inflated view.
        recyclerView.setAdapter(new SectionRecyclerAdapter(bookTab, sectionPagerFragment));
        float density = recyclerView.getResources().getDisplayMetrics().density;
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.seperator), true, true, density));
    }

    private void initSeekBar(View rootView, ArrayList<SectionModel> sections) {
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.section_selector);
        // The maximum is size − 1, so each progress value indexes a section directly: 50 sections
        // give progress 0 to 49.
        seekBar.setMax(sections.size() - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Fires on every progress step, including ones not made by the user. Each step
                // ends the timer for the section left and prints the new one without animation.
                // Timing restarts only when the drag stops.
                this.progress = progressValue;
                int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
                // Looks the tab up again by the argument index, with no fallback to 0 here.
                mBookTab = applicationController.openedTabs.get(sectionNumber);
                applicationController.tracker.endReadTimer(mBookTab.getSelectedSection().bookLabel, mBookTab.getSelectedSection().number);
                mBookTab.selectSection(sections.get(this.progress));
                printSectionView(rootView, 0, false);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
                mBookTab = applicationController.openedTabs.get(sectionNumber);
                applicationController.tracker.startReadTimer();
                // The position is taken in the filtered list, which can differ from the seek bar's
                // list without outline units.
                int index = mBookTab.book.getFilteredSections().indexOf(mBookTab.getSelectedSection());
                scrollTo(index);

                // Once a section is chosen, the seek bar is hidden again.
                seekBar.setVisibility(View.GONE);

            }
        });

    }

    public void scrollTo(int index) {
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.section_list);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Offset 0 puts the item at the top of the list. Posted, as a position asked for while the
        // list lays out its rows is dropped when that layout completes.
        recyclerView.post(() -> linearLayoutManager.scrollToPositionWithOffset(index, 0));

    }

    private OnSwipeTouch getOnSwipeTouch(final View view) {

        // A left swipe moves to the next section and a right swipe to the previous one, passing
        // animation directions 1 and 2. Nothing happens when the neighbouring number is null or
        // empty.
        if (view != null)
            return new OnSwipeTouch(view.getContext()) {
                public void onSwipeLeft() {
                    String nextNumber = mBookTab.getSelectedSection().nextNumber;
                    if (nextNumber != null && !nextNumber.equals("")) {
                        applicationController.tracker.endReadTimer(mBookTab.getSelectedSection().bookLabel, mBookTab.getSelectedSection().number);
                        mBookTab.selectSection(nextNumber);
                        execute(1);
                    }


                }

                public void onSwipeRight() {

                    String prevNumber = mBookTab.getSelectedSection().previousNumber;
                    if (prevNumber != null && !prevNumber.equals("")) {
                        applicationController.tracker.endReadTimer(mBookTab.getSelectedSection().bookLabel, mBookTab.getSelectedSection().number);
                        mBookTab.selectSection(prevNumber);
                        execute(2);
                    }
                }

                // As with the seek bar, the section left was reported and the new one is timed.
                public void execute(int animationDirection) {
                    applicationController.tracker.startReadTimer();
                    printSectionView(view, animationDirection, true);
                }

            };
        else
            return null;
    }


}
