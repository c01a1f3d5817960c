/*
 * Callback the hosting activity implements to hear a book tab's scroll position.
 */
package selvira.jlaw.activities.section;

public interface SectionPagerFragmentListener{
    /**
     * position is "BOTTOM" at the end of the scroll view and "UNDEFINED" otherwise.
     */
    void onScrollChanged(BookTab bookTab, String position);
}
