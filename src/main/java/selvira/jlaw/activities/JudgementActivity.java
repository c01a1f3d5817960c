/*
 * Shows one judgement document in a two-page tabbed pager, taking it either from local database
 * rows (when the intent carries a document number) or from the online result held by
 * ApplicationController. onCreate fills the static fields judgementHttp, judgement and
 * mainSentences, and each page's PlaceholderFragment reads them in onCreateView. From its section
 * number and which of those fields are set, a page renders text at once, pulls text through
 * FullTextParser, or starts a DynamicLoader whose dynamicLoaderDone callback fills the text later.
 * Pages store the plain text they show in the static currentJudgementString, and the share menu
 * item sends that string.
 */
package selvira.jlaw.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import selvira.jlaw.R;
import selvira.jlaw.elements.Bindable;
import selvira.jlaw.elements.DynamicTextSize;
import selvira.jlaw.elements.DynamicTextSizeModel;
import selvira.jlaw.elements.OnTouchBinder;
import selvira.jlaw.elements.ScaleListener;
import selvira.jlaw.elements.Zoomable;
import selvira.jlaw.services.judgementdb.DynamicLoader;
import selvira.jlaw.services.judgementdb.DynamicLoaderListener;
import selvira.jlaw.services.judgementdb.Judgement;
import selvira.jlaw.services.judgementdb.JudgementComplete;
import selvira.jlaw.services.judgementdb.JudgementDataSource;
import selvira.jlaw.services.judgementdb.MainSentence;
import selvira.jlaw.services.judgementhttp.JudgementHttp;
import selvira.jlaw.services.judgementhttp.parser.FullTextParser;
import selvira.jlaw.services.judgementhttp.parser.FulltextParserListener;

import org.jsoup.Jsoup;

/**
 * Hosts the toolbar, the tab strip and the pager. Which judgement is shown depends on the statics
 * set in onCreate, not on state held by fragment instances.
 */
public class JudgementActivity extends AppCompatActivity {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * The online judgement, copied from ApplicationController.selectedJudgement in onCreate. It is
     * nulled when a database document number is supplied, so the fragments then take the database
     * branches.
     */
    public static JudgementHttp judgementHttp = null;
    /**
     * Database judgement and its main sentences. They are static so both pages can read them, and
     * dynamicLoaderDone may replace them with freshly read rows.
     */
    public static Judgement judgement = null;
    public static ArrayList<MainSentence> mainSentences = null;
    /**
     * Intent extra key whose value is the database document number.
     */
    public static final String JUDGEMENT_ID = "judgement_doknr";
    ApplicationController applicationController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.judgement_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.applicationController = ApplicationController.getInstance(this);
        // With no extras, or an empty document number, this selected online judgement remains the
        // source and the title is set from its court and reference number only when extras exist.
        judgementHttp = this.applicationController.selectedJudgement;
        // Left over from the judgement shown before; kept, they would show its text here.
        judgement = null;
        mainSentences = null;
        PlaceholderFragment.currentJudgementString = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String judgementDocNr = extras.getString(JUDGEMENT_ID);
            // An empty document number is treated the same as an absent one.
            if (judgementDocNr != null && !judgementDocNr.equals("")) {
                judgementHttp = null;
                // The database file comes from ApplicationController, and the same data source
                // supplies both the judgement and its main sentences by that judgement's document
                // number.
                JudgementDataSource judgementDataSource = new JudgementDataSource(this, this.applicationController.getDbFile());
                judgement = judgementDataSource.getJudgement(judgementDocNr);
                ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    // Title joins getGertyp and getAktenzeichen with a comma.
                    String title = judgement.getGertyp() + ", " + judgement.getAktenzeichen();
                    supportActionBar.setDisplayHomeAsUpEnabled(true);
                    supportActionBar.setTitle(title);
                }
                mainSentences = judgementDataSource.getMainSentences(judgement.getDoknr());
            } else if (judgementHttp != null) {
                ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    String title = judgementHttp.court + ", " + judgementHttp.referenceNumber;
                    supportActionBar.setDisplayHomeAsUpEnabled(true);
                    supportActionBar.setTitle(title);
                }
            }
        }
        // The adapter is attached only after the statics are set, because its pages read them when
        // they create their views.
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        this.mViewPager = (ViewPager) findViewById(R.id.view_pager_container);
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(this.mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_judgement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity, action_settings is consumed with true and nothing else, and
        // every other id, share included, also reaches the superclass handler.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id != R.id.action_settings) {
            if (id == R.id.share) {
                // currentJudgementString is static, cleared in onCreate and set once a tab shows
                // the judgement's text.
                if (PlaceholderFragment.currentJudgementString != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, PlaceholderFragment.currentJudgementString);
                    shareIntent.setType("text/plain");
                    // The chooser lets the user pick any app that accepts plain text.
                    startActivity(Intent.createChooser(shareIntent, "Versenden mit"));
                } else {
                    // Shown when no page has yet set a text, for example while a loader is still
                    // running.
                    Snackbar.make(findViewById(android.R.id.content), "Es ist kein Text zum Versenden vorhanden.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        } else {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fixed two pages. Page position p creates a fragment with section number p + 1, so position 0
     * ("Extrakt") is section 1 and position 1 ("Volltext") is section 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Extrakt";
                case 1:
                    return "Volltext";
                default:
                    return null;
            }
        }
    }

    /**
     * One page of the pager. It picks its content from its section number and the activity's
     * statics, and it is the delegate for both the FullTextParser and the DynamicLoader, so text
     * can arrive after onCreateView has returned.
     */
    public static class PlaceholderFragment extends Fragment implements DynamicLoaderListener, FulltextParserListener {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private View rootView = null;
        /**
         * Shared by every instance. The last page to set it decides what the share action sends.
         */
        public static String currentJudgementString;
        /**
         * Result of the most recent DynamicLoader run and null before one finishes.
         */
        public JudgementComplete judgementComplete = null;
        private TextView textView = null;
        ApplicationController applicationController;
        /**
         * Document number that dynamicLoaderDone uses for its database re-read. It stays empty on
         * paths that start no loader.
         */
        public String currentDokNr = "";
        public int defaultTextSize = 14;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * The section number is stored in the arguments bundle, which the fragment manager keeps
         * when it recreates the fragment. onCreateView reads it back from there.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.applicationController = ApplicationController.getInstance(getContext());
            this.rootView = inflater.inflate(R.layout.judgement_fragment, container, false);
            this.textView = (TextView) this.rootView.findViewById(R.id.section_label);
            ArrayList<Bindable> bindables = new ArrayList<>();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The preference is stored as a string. A non-numeric value makes parseInt throw out
            // of onCreateView. Pinch zoom starts from the size it gives the text (factor 1.0).
            this.defaultTextSize = Integer.parseInt(sharedPreferences.getString("detail_text_size", "18"));
            // Zoom is on unless the user switched it off.
            boolean zoomActive = sharedPreferences.getBoolean("zoom_active_switch", true);
            if (zoomActive) {
                // ScaleListener works on the same text view and receives the preference size as
                // its base.
                ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleListener(this.textView, this.defaultTextSize));
                bindables.add(new Zoomable(scaleGestureDetector));
            }
            // The binder gets the list even when zoom is off and the list is empty.
            OnTouchBinder onTouchBinder = new OnTouchBinder(this.rootView.findViewById(R.id.judgement_scroll_view));
            onTouchBinder.bind(bindables);
            ArrayList<DynamicTextSizeModel> list = new ArrayList<>();
            // The label registered here is the same view as textView, at factor 1.0, so it follows
            // the base size directly.
            list.add(new DynamicTextSizeModel((TextView) this.rootView.findViewById(R.id.section_label), 1.0f));
            DynamicTextSize dynamicTextSize = new DynamicTextSize(this.defaultTextSize, list);
            dynamicTextSize.initialize();
            // Section 1 or 2, as set by newInstance.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            switch (sectionNumber) {
                case 1:
                    // Section 1 uses the database rows only when both judgement and mainSentences
                    // are set. Otherwise it works from judgementHttp, and any exception there,
                    // including a null judgementHttp, goes to the catch below.
                    if (JudgementActivity.judgement == null || JudgementActivity.mainSentences == null) {
                        try {
                            String fulltext = new FullTextParser(JudgementActivity.judgementHttp, this).getFulltext();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                            // Worked cases: a judgement year up to 2009, or an empty parsed text,
                            // keeps the HTTP text. For example, year 2009 with non-empty text
                            // renders judgementHttp.fulltext, using the returned string only as a
                            // check, while year 2009 with empty text sets nothing. A later year
                            // with non-empty text goes to the loader instead.
                            if (Integer.parseInt(simpleDateFormat.format(JudgementActivity.judgementHttp.date)) <= 2009 || fulltext == null || fulltext.equals("")) {
                                if (fulltext != null && !fulltext.equals("")) {
                                    this.textView.setText(spanText(JudgementActivity.judgementHttp.fulltext, this.applicationController.getSearchQuery()));
                                    // Plain text of what the view now shows, highlight spans
                                    // dropped.
                                    currentJudgementString = this.textView.getText().toString();
                                }
                            } else {
                                // newer judgements are loaded in full from the database service
                                DynamicLoader dynamicLoader = new DynamicLoader(null, this.applicationController.getContext());
                                dynamicLoader.delegate = this;
                                // Stored before execute so that dynamicLoaderDone re-reads the
                                // database rows for the same document.
                                this.currentDokNr = JudgementActivity.judgementHttp.docNr;
                                // The result arrives later in dynamicLoaderDone. Until then
                                // the text view stays empty.
                                dynamicLoader.execute(JudgementActivity.judgementHttp.docNr);
                            }
                            // Leaves the switch so the catch path below is not reached after
                            // success.
                            break;
                        } catch (Exception e) {
                            if (JudgementActivity.judgementHttp != null && JudgementActivity.judgementHttp.fulltext != null && !JudgementActivity.judgementHttp.fulltext.equals("")) {
                                // The converted text is written back into the shared judgementHttp
                                // object, so later calls such as queryDone find no newlines left
                                // to replace.
                                JudgementActivity.judgementHttp.fulltext = JudgementActivity.judgementHttp.fulltext.replace("\n", "<br \\>");
                                this.textView.setText(spanText(JudgementActivity.judgementHttp.fulltext, this.applicationController.getSearchQuery()));
                            } else {
                                this.textView.setText("Das Urteil ist leider nicht verfügbar.");
                            }
                        }
                    } else {
                        // Database extract: the title line, the title text and the main sentences
                        // rendered as HTML with no search highlighting, and currentJudgementString
                        // is left unchanged.
                        this.textView.setText(Html.fromHtml(getTitleAndMainSentence(JudgementActivity.judgement, JudgementActivity.mainSentences).replace("\n", "<br/>")));
                        break;
                    }
                    break;
                case 2:
                    // The loader path takes its document number from JudgementActivity.judgement;
                    // without one, the online judgement's extract is shown even offline.
                    if (JudgementActivity.judgement != null && (!this.applicationController.isNetworkAvailable() || JudgementActivity.mainSentences != null)) {
                        DynamicLoader dynamicLoader = new DynamicLoader(null, this.applicationController.getContext());
                        // Set before execute, since dynamicLoaderDone re-reads the database by
                        // this number.
                        this.currentDokNr = JudgementActivity.judgement.getDoknr();
                        dynamicLoader.delegate = this;
                        dynamicLoader.execute(JudgementActivity.judgement.getDoknr());
                        // This text is replaced once dynamicLoaderDone runs.
                        this.textView.setText("Der Volltext wird momentan heruntergeladen.");
                        break;
                    } else {
                        // Concatenating the Spanned from Html.fromHtml with a String keeps only
                        // its plain text, so the extract loses its HTML styling here.
                        this.textView.setText(JudgementActivity.judgementHttp.getMetaData() + "\n\n" + Html.fromHtml(JudgementActivity.judgementHttp.extract));
                        break;
                    }
            }
            return this.rootView;
        }

        // Renders the HTML text and highlights every occurrence of the search query in yellow.
        public SpannableStringBuilder spanText(String text, String queryText) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Matching runs on the rendered text, so span offsets refer to what is displayed, not
            // to the HTML source.
            ssb.append(Html.fromHtml(text));
            // queryText must be non-null. An empty query means no highlighting.
            if (!queryText.equals("")) {
                int lastIndex = -1;
                while (true) {
                    // Text and query are both lowercased, so the search ignores case.
                    // Searching from lastIndex + 1 also finds overlapping hits; for example, "aa"
                    // in "aaa" marks offsets 0 and 1.
                    lastIndex = ssb.toString().toLowerCase().indexOf(queryText.toLowerCase(), lastIndex + 1);
                    if (lastIndex == -1) {
                        break;
                    }
                    // Each span covers exactly the query's length from the hit offset, and the
                    // loop stops once indexOf returns -1.
                    ssb.setSpan(new BackgroundColorSpan(Color.YELLOW), lastIndex, queryText.length() + lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return ssb;
        }

        @Override
        public void queryDone(String rawText) {
            // A null or empty result falls back to the stored HTTP fulltext.
            if (rawText == null || rawText.equals("")) {
                if (JudgementActivity.judgementHttp.fulltext != null && !JudgementActivity.judgementHttp.fulltext.equals("")) {
                    JudgementActivity.judgementHttp.fulltext = JudgementActivity.judgementHttp.fulltext.replace("\n", "<br \\>");
                    this.textView.setText(spanText(JudgementActivity.judgementHttp.fulltext, this.applicationController.getSearchQuery()));
                    currentJudgementString = this.textView.getText().toString();
                    return;
                }
                this.textView.setText("Das Urteil ist leider nicht verfügbar.");
                return;
            }
            // The search query is highlighted in the received text just as in the other paths.
            this.textView.setText(spanText(rawText, this.applicationController.getSearchQuery()));
            // keep paragraph breaks from closing div tags in the plain text used for sharing
            currentJudgementString = Jsoup.parse(rawText.replace("</div>", "placeholder")).text().replaceAll("placeholder", "\n");
        }

        @Override
        public void dynamicLoaderDone(JudgementComplete judgementComplete) {
            this.judgementComplete = judgementComplete;
            // The database rows are re-read only when the network is available and the database
            // is there. Otherwise the existing static judgement and mainSentences are used.
            if (this.applicationController.isNetworkAvailable() && this.applicationController.dbFileExists()) {
                JudgementDataSource judgementDataSource = new JudgementDataSource(null, this.applicationController.getDbFile());
                // These are the activity's statics, so the re-read rows also replace what the
                // other page reads if it creates its view later.
                JudgementActivity.judgement = judgementDataSource.getJudgement(this.currentDokNr);
                JudgementActivity.mainSentences = judgementDataSource.getMainSentences(this.currentDokNr);
            }
            // A null result means the load failed and only the error text is shown.
            if (this.judgementComplete != null) {
                StringBuilder html = new StringBuilder();
                // Without a database row there is no heading; the full text stands alone.
                if (JudgementActivity.judgement != null) {
                    html.append(getTitleAndMainSentence(JudgementActivity.judgement, JudgementActivity.mainSentences));
                    html.append("<br/>");
                }
                html.append(getFullText(this.judgementComplete));
                // Newlines become break tags before rendering because Html.fromHtml treats raw
                // newlines as ordinary whitespace.
                this.textView.setText(spanText(html.toString().replace("\n", "<br/>"), this.applicationController.getSearchQuery()));
                // The share text reverses that. Break tags go back to newlines, newlines are
                // hidden behind a marker while HTML is stripped, then restored. For example,
                // "Tenor:</font>\n\nX" ends as "Tenor:\n\nX".
                currentJudgementString = Html.fromHtml(html.toString().replace("<br/>", "\n").replaceAll("\n", "backspaceplaceholder")).toString().replaceAll("backspaceplaceholder", "\n");
                return;
            }
            this.textView.setText("Fehler beim Herunterladen.");
        }

        /**
         * Builds the full text from up to four parts in a fixed order: Tenor, Tatbestand,
         * Entscheidungsgründe, Gründe. Null or empty parts are skipped, so an empty result object
         * gives "". Each part is a blue heading, the part's text and three newlines. Breaks are
         * plain newlines, which callers convert.
         */
        public String getFullText(JudgementComplete judgementComplete) {
            StringBuilder html = new StringBuilder();
            if (judgementComplete.tenor != null && !judgementComplete.tenor.equals("")) {
                html.append("<font color='#037AFE'>Tenor:</font>\n\n");
                html.append(judgementComplete.tenor);
                html.append("\n\n\n");
            }
            if (judgementComplete.facts != null && !judgementComplete.facts.equals("")) {
                html.append("<font color='#037AFE'>Tatbestand:</font>\n\n");
                html.append(judgementComplete.facts);
                html.append("\n\n\n");
            }
            if (judgementComplete.reasonDecision != null && !judgementComplete.reasonDecision.equals("")) {
                html.append("<font color='#037AFE'>Entscheidungsgründe:</font>\n\n");
                html.append(judgementComplete.reasonDecision);
                html.append("\n\n\n");
            }
            if (judgementComplete.reason != null && !judgementComplete.reason.equals("")) {
                html.append("<font color='#037AFE'>Gründe:</font>\n\n");
                html.append(judgementComplete.reason);
                html.append("\n\n\n");
            }
            return html.toString();
        }

        /**
         * The heading line joins court type, document type, the decision date as dd.MM.yyyy and
         * the reference number, followed by the title line. A Leitsätze block, with each sentence
         * followed by a blank line, is added only for a non-null, non-empty list. Breaks are plain
         * newlines for the caller to convert.
         */
        public String getTitleAndMainSentence(Judgement judgement, ArrayList<MainSentence> mainSentences) {
            StringBuilder html = new StringBuilder();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String title = judgement.getGertyp() + ", " + judgement.getDoktyp() + ", " + simpleDateFormat.format(judgement.getEntsch_datum()) + ", " + judgement.getAktenzeichen();
            html.append("<font color='#037AFE'>" + title + ":</font>");
            html.append("\n\n");
            html.append(judgement.getTitelzeile());
            html.append("\n\n\n");
            if (mainSentences != null && mainSentences.size() > 0) {
                html.append("<font color='#037AFE'>Leitsätze:</font>\n\n");
                Iterator<MainSentence> it = mainSentences.iterator();
                while (it.hasNext()) {
                    MainSentence mainSentence = it.next();
                    html.append(mainSentence.getLeitsatz());
                    html.append("\n\n");
                }
            }
            return html.toString();
        }
    }
}
