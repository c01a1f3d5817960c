/*
 * Builds one page of a search pager, where the section number stored in the fragment's arguments
 * picks what the page's single RecyclerView shows: 1 lists books, 2 lists sections across all
 * books, and 3 lists court judgements. All data comes from the ApplicationController singleton,
 * which is fetched in onCreateView before any setup method runs. Each setup method pairs the list
 * with its own adapter and adds a divider decoration.
 */
package selvira.jlaw.activities.standard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.services.DividerItemDecoration;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SectionModel;
import selvira.jlaw.services.bookhttp.SimpleBookModel;
import selvira.jlaw.services.judgementdb.Judgement;
import selvira.jlaw.services.judgementhttp.JudgementHttp;

public class StandardSearchPagerFragment extends Fragment
{
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Assigned in onCreateView and handed to every adapter, so the setup methods must only run
     * after onCreateView has set it.
     */
    ApplicationController applicationController;

    /**
     * Fragments are re-created by the framework through this no-argument constructor, so page data
     * travels in the arguments bundle instead of constructor parameters.
     */
    public StandardSearchPagerFragment()
    {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static StandardSearchPagerFragment newInstance(int sectionNumber)
    {
        // The section number goes into the arguments bundle because that bundle is restored when
        // the fragment is re-created, while plain fields are not.
        StandardSearchPagerFragment fragment = new StandardSearchPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the pager's container attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.standard_search_fragment, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.standard_book_list);

        // getArguments() is only filled when the fragment was made through newInstance; an
        // instance built otherwise would fail here.
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        applicationController = ApplicationController.getInstance(getContext());

        switch (sectionNumber)
        {
            case 1:
                // Page 1 lists the books the controller returns with a SearchFilterPassAll filter.
                List<SimpleBookModel> books = applicationController.getSimpleBooks(new SearchFilterPassAll<SimpleBookModel>());

                // init book recycler view
                setupBookRecyclerView(recyclerView, books, R.layout.standard_search_books_content);
                break;

            case 2:

                // Page 2 lists the controller's filtered sections of all books.
                List<SectionModel> sections = applicationController.getFilteredSectionsOfAllBooks();

                // init section recycler view
                setupSectionRecyclerView(recyclerView, sections, R.layout.standard_search_sections_content);

                break;
            case 3:

                // With an empty query, earlier HTTP results stay visible if there are any;
                // otherwise a single made-up entry is shown.
                if(applicationController.getSearchQuery().equals(""))
                {
                    ArrayList<JudgementHttp> shownJudgements;
                    if(applicationController.httpJudgements == null || applicationController.httpJudgements.size() == 0)
                    {
                        // Its court is set to the marker "searchplaceholder" and its only snippet
                        // prompts the user to enter a keyword, so the page is not blank before the
                        // first search.
                        JudgementHttp placeholder = new JudgementHttp();
                        placeholder.court = "searchplaceholder";
                        placeholder.snippeds.add("Geben Sie ein Schlagwort zum Suchen ein!");
                        shownJudgements = new ArrayList<>();
                        shownJudgements.add(placeholder);
                    }
                    else
                    {
                        // The controller's list itself goes to the adapter; no copy is made.
                        shownJudgements = applicationController.httpJudgements;
                    }


                    setupJudgementHttpRecyclerView(recyclerView, shownJudgements);
                }
                else
                {
                    // if the decisions exist in the online db
                    if(applicationController.httpJudgements != null && applicationController.httpJudgements.size() != 0)
                    {
                        setupJudgementHttpRecyclerView(recyclerView, applicationController.httpJudgements);
                    }
                    else if(applicationController.dbJudgements != null && applicationController.dbJudgements.size() != 0)
                    {
                        setupJudgementDbRecyclerView(recyclerView, applicationController.dbJudgements);
                    }
                }




                break;

            // Any other section number also returns the inflated view with no adapter attached.
            default:
                break;
        }


        return rootView;
    }

    /**
     * Every setup method calls addItemDecoration, which appends; running a setup twice on the same
     * RecyclerView would stack a second divider.
     */
    public void setupBookRecyclerView(RecyclerView recycler, List<SimpleBookModel> books, int layout)
    {
        BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(books, layout, applicationController);
        recycler.setAdapter(bookRecyclerAdapter);

        Drawable divider = ContextCompat.getDrawable(recycler.getContext(), R.drawable.seperator);
        // The screen density is passed to the decoration together with the separator drawable and
        // two flags, both set to true.
        float density = recycler.getResources().getDisplayMetrics().density;
        boolean includesFirstItem = true;
        boolean includeLastItem = true;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider, includesFirstItem, includeLastItem, density);
        recycler.addItemDecoration(itemDecoration);
    }

    public void setupSectionRecyclerView(RecyclerView recycler, List<SectionModel> sections, int layout)
    {
        SectionSearchRecyclerAdapter sectionSearchRecyclerAdapter = new SectionSearchRecyclerAdapter(sections, layout, applicationController);
        recycler.setAdapter(sectionSearchRecyclerAdapter);

        Drawable divider = ContextCompat.getDrawable(recycler.getContext(), R.drawable.seperator);
        float density = recycler.getResources().getDisplayMetrics().density;
        boolean includesFirstItem = true;
        boolean includeLastItem = true;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider, includesFirstItem, includeLastItem, density);
        recycler.addItemDecoration(itemDecoration);
    }

    public void setupJudgementHttpRecyclerView(RecyclerView recycler, ArrayList<JudgementHttp> judgementHttps)
    {
        JudgementHttpRecyclerAdapter judgementsRecyclerAdapter = new JudgementHttpRecyclerAdapter(judgementHttps, applicationController);
        recycler.setAdapter(judgementsRecyclerAdapter);

        Drawable divider = ContextCompat.getDrawable(recycler.getContext(), R.drawable.seperator);
        float density = recycler.getResources().getDisplayMetrics().density;
        boolean includesFirstItem = true;
        boolean includeLastItem = true;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider, includesFirstItem, includeLastItem, density);
        recycler.addItemDecoration(itemDecoration);
    }

    public void setupJudgementDbRecyclerView(RecyclerView recycler, ArrayList<Judgement> judgements)
    {
        JudgementRecyclerAdapter judgementsRecyclerAdapter = new JudgementRecyclerAdapter(judgements, applicationController);
        recycler.setAdapter(judgementsRecyclerAdapter);

        Drawable divider = ContextCompat.getDrawable(recycler.getContext(), R.drawable.seperator);
        float density = recycler.getResources().getDisplayMetrics().density;
        boolean includesFirstItem = true;
        boolean includeLastItem = true;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider, includesFirstItem, includeLastItem, density);
        recycler.addItemDecoration(itemDecoration);
    }
}
