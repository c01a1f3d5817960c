/*
 * A law book as parsed from the server, adding sections, outline units, alternative labels and
 * display fields to the list entry. Setting a different filter creates an AsyncSearcher over an
 * array copy of the sections, with this book as its listener. onSearchResult stores the filtered
 * list and, when it changed, refreshes the section pager's adapter. getFilteredSections falls back
 * to all sections when no filtered result is stored. Transient, JsonIgnore fields keep this
 * runtime state out of serialization.
 */
package selvira.jlaw.services.bookhttp;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.services.AsyncSearcher;
import selvira.jlaw.services.AsyncSearcherListener;

public class BookModel extends SimpleBookModel implements AsyncSearcherListener {

    @JsonIgnore
    public Date CREATED_ON;

    @JsonIgnore
    public Date UPDATED_ON;

    public boolean dummyBook;

    /**
     * Starts as a pass-all filter, so the first setSectionFilter call with any other instance
     * triggers a search.
     */
    @JsonIgnore
    private transient SearchFilter sf = new SearchFilterPassAll();

    public ArrayList<String> alternativeLabels = new ArrayList<String>();

    public ArrayList<SectionModel> sections = new ArrayList<SectionModel>();

    public List<OutlineUnitModel> outlineUnits = new ArrayList();

    public String ownTitle ="";
    public String lawShortCut = "";

    @JsonIgnore
    public transient ArrayList<SectionModel> filteredSections = new ArrayList<SectionModel>();


    @JsonIgnore
    public void setSectionFilter(SearchFilter sf) {
        // Filters are compared by reference. Passing the same instance again does nothing, while a
        // new but equivalent instance reruns the search.
        if (this.sf != sf) {
            this.sf = sf;
            filterSections(sf);
        }
    }
    /**
     * Nothing is returned here. The sections are copied into an array and handed to the searcher,
     * which gets this book as its listener.
     */
    public void filterSections(SearchFilter sf) {
        AsyncSearcher asyncSearcher = new AsyncSearcher(this, sf);
        SectionModel[] sectionsArray = new SectionModel[sections.size()];
        sectionsArray = sections.toArray(sectionsArray);
        asyncSearcher.execute(sectionsArray);
    }

    @JsonIgnore
    public ArrayList<SectionModel> getFilteredSections() {
        // An empty result counts as no result, so a filter that matches nothing makes this return
        // all sections.
        if (filteredSections == null || filteredSections.size() == 0) {
            return sections;
        } else {
            return filteredSections;
        }
    }


    /**
     * Filters synchronously into a new list and leaves the stored filteredSections untouched.
     */
    @JsonIgnore
    public ArrayList<SectionModel> getFilteredSections(
            SearchFilter sectionFilter) {
        ArrayList<SectionModel> filteredSections = new ArrayList<SectionModel>();
        for (SectionModel section : sections) {
            if (sectionFilter.accept(section)) {
                filteredSections.add(section);
            }
        }
        return filteredSections;
    }

    /**
     * Returns the first section that is not an outline heading. It returns null when the list is
     * empty or holds only headings.
     */
    @JsonIgnore
    public SectionModel getFirstSection() {
        for (SectionModel sm : sections) {
            if(!sm.isOutlineUnitSection())
                return sm;
        }
        return null;
    }

    /**
     * Joins the path with " > ". For example, ["A", "B"] gives "A > B", and a null or empty path
     * gives "".
     */
    @JsonIgnore
    public String getOutlineUnitPath(SectionModel section) {
        StringBuilder path = new StringBuilder();
        if (section.outlineUnitPath != null && section.outlineUnitPath.size() > 0) {
            path.append(section.outlineUnitPath.get(0));
            for (int i = 1; i < section.outlineUnitPath.size(); i++) {
                path.append(" > ");
                path.append(section.outlineUnitPath.get(i));
            }
        }
        return path.toString();

    }

    @Override
    @JsonIgnore
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SimpleBookModel)) {
            return false;
        }

        SimpleBookModel bm = (SimpleBookModel) obj;

        // Books are equal when their labels are equal, whatever their titles or file names. A
        // plain SimpleBookModel can therefore equal a BookModel.
        if (this.label.equals(bm.label))
            return true;
        else
            return false;
    }

    @Override
    public void onSearchResult(ArrayList filteredSections, SearchFilter sf) {

        // A null list, such as a transient field left unset by Java deserialization, takes the
        // result directly without notifying the adapter.
        if (this.filteredSections == null) {
            this.filteredSections = filteredSections;
            return;
        }

        // The list and the pager are updated only for a non-null result that differs under list
        // equality, which compares sections pairwise with SectionModel.equals.
        if (filteredSections != null && !this.filteredSections.equals(filteredSections)) {
            this.filteredSections = filteredSections;
            // Each link in the chain is checked, so a book without a controller, pager or adapter
            // just stores the result.
            if (applicationController != null
                    && applicationController.sectionListViewPager != null
                    && applicationController.sectionListViewPager.getAdapter() != null) {
                applicationController.sectionListViewPager.getAdapter().notifyDataSetChanged();
            }
        }

    }

    @JsonIgnore
    public SearchFilter getSectionFilter() {
        return sf;
    }


    /**
     * Set through setApplicationController. Without it, results are still stored but no view is
     * refreshed.
     */
    @JsonIgnore
    private transient ApplicationController applicationController;

    public void setApplicationController(ApplicationController applicationController){
        this.applicationController = applicationController;
    }

}
