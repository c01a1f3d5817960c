/*
 * Builds one tab's book list. The section number that newInstance stores in the arguments decides
 * which books the ApplicationController supplies to the RecyclerView and which row layout they
 * use. Tab 0 lists downloaded books. Tab 1 lists all books and shows or hides the activity's
 * static filter button row as the list scrolls. The lists are fetched once per view creation, so
 * updates rely on the pager adapter recreating the fragment.
 */
package selvira.jlaw.activities.standard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.services.DividerItemDecoration;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SimpleBookFilterIsDownloaded;
import selvira.jlaw.services.bookhttp.SimpleBookModel;

/**
 * A fragment showing the book list of one tab.
 */
public class StandardPagerFragment extends Fragment {

    ApplicationController applicationController;

    /** The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * travels in the arguments instead.
     */
    public StandardPagerFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number. */
    public static StandardPagerFragment newInstance(int sectionNumber) {
        StandardPagerFragment fragment = new StandardPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.standard_fragment, container, false);
        View standardView = rootView.findViewById(R.id.standard_book_list);

        // Assumes the fragment was built through newInstance; any number other than 0 or 1 returns
        // the view with no adapter set.
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        
        this.applicationController = ApplicationController.getInstance(getContext());

        switch (sectionNumber) {
            case 0:
                setupRecyclerView((RecyclerView)standardView,
                        applicationController.getSimpleBooks(new SimpleBookFilterIsDownloaded()),
                        R.layout.standard_offline_booklist_content);
                break;
            case 1:
                RecyclerView bookList = (RecyclerView)standardView;
                bookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Vertical movement must beat horizontal by more than 100 px. With dx 0,
                        // dy 150 hides the buttons (100 < 150) and dy -150 shows them (-100 >
                        // -150), while dy 50 does neither. The null checks cover the static field
                        // not being set yet.
                        if (dx + 100 < dy) {
                            if(StandardActivity.buttonGroup != null) {
                                StandardActivity.buttonGroup.hide();
                            }
                        } else if (dx - 100 > dy) {
                            if(StandardActivity.buttonGroup != null) {
                                StandardActivity.buttonGroup.show();
                            }
                        }
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
                setupRecyclerView(bookList,
                        applicationController.getSimpleBooks(new SearchFilterPassAll<SimpleBookModel>()),
                        R.layout.standard_online_booklist_content);
                break;
        }
        return rootView;
    }

    /**
     * Each call sets a new adapter and adds one more divider decoration. It is called once per
     * freshly inflated view, so each list gets a single divider.
     */
    public void setupRecyclerView(@NonNull RecyclerView recyclerView, List<SimpleBookModel> data, int layoutResource) {
        recyclerView.setAdapter(new BookRecyclerAdapter(
                data,
                layoutResource,
                applicationController));

        // Screen density is passed to the decoration together with the separator drawable.
        float density = recyclerView.getResources().getDisplayMetrics().density;

        DividerItemDecoration decoration = new DividerItemDecoration(
                ContextCompat.getDrawable(
                        recyclerView.getContext(),
                        R.drawable.seperator
                ),
                true,
                true,
                density
        );

        recyclerView.addItemDecoration(decoration);
    }
}
