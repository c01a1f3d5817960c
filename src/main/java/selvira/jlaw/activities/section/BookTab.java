/*
 * Holds the state of one open book tab: its book, selected section, title, a pending outline
 * scroll target and its menu. The transient fields (book, view, scroll target, tab layout) are
 * left null after Java deserialization, so bookFileName is the part that survives. The constructor
 * picks the first section and sets the title. Title changes reach the on-screen tab only after
 * setTabLayout has been called.
 */
package selvira.jlaw.activities.section;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;

import selvira.jlaw.services.bookhttp.BookModel;
import selvira.jlaw.services.bookhttp.SectionFilterByContainsString;
import selvira.jlaw.services.bookhttp.SectionModel;

public class BookTab implements Serializable
{   
    public transient BookModel book;
    public String bookFileName;
    public transient View view;
    public String title;
    public SectionModel currentSection;
    private transient SectionModel scrollToViaOutlineUnit;
    public boolean isScoped;
    public int tabIndex;
    private transient TabLayout tabLayout;
    public BookTabMenu tabMenu;
    
    /**
     * The visible tab text changes only after setTabLayout, and only if tabIndex names an existing
     * tab; otherwise just the field is set.
     */
    private void setTitle(String title) {
        this.title = title;
        if(tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if(tab != null) {
                tab.setText(this.title);
            }
        }
    }
    
    /**
     * Search mode is not stored; it is inferred from the type of the book's current section
     * filter, so book must be non-null.
     */
    public boolean searchModeOn() {
        return book.getSectionFilter() instanceof SectionFilterByContainsString;
    }
    
    public void setTabMenuDelegate(BookTabMenuListener delegate) {
        this.tabMenu.setDelegate(delegate);
    }
    
    public void selectSection(SectionModel section) {
        currentSection = section;
        if(currentSection == null) {
            return;
        }
        
        setTitle(book.label + " " + currentSection.number);
    }
    
    /**
     * Every section is checked, so if several share the number the last one wins. If none match,
     * currentSection keeps its previous value and the title is rebuilt from that.
     */
    public void selectSection(String unitNumber) {
        for (SectionModel section : book.sections)
        {
            if(section.number.equals(unitNumber))
                currentSection = section;
        }
        
        if(currentSection == null) {
            return;
        }
        
        setTitle(book.label + " " + currentSection.number);
    }
    
    /**
     * Unlike equals, this ignores tabIndex, so two tabs of the same book match even at different
     * positions. File names are compared first, and BookModel.equals is used only when both books
     * are loaded.
     */
    public boolean bookEquals(BookTab obj) {
        if(obj == null)
            return false;
        
        if(this.bookFileName.equals(obj.bookFileName))
            return true;
        if(this.book != null && obj.book != null)
            return this.book.equals(obj.book);
        
        return false;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        
        boolean isEqual = false;
        if(obj instanceof BookTab) {
            BookTab booktab = (BookTab)obj;
            // Both the book and the tab position must match. A tab equals another only if it is
            // the same book at the same index.
            if(this.bookFileName.equals(booktab.bookFileName) && tabIndex == booktab.tabIndex)
                return true;
            if(this.book != null && booktab.book != null)
                isEqual = this.book.equals(booktab.book) && tabIndex == booktab.tabIndex;
        }
        return isEqual;
    }
    
    /**
     * One-shot read: the pending unit is cleared, so a second call returns null until
     * setScrollToViaOutlineUnit is called again.
     */
    public SectionModel getScrollToViaOutlineUnit() {
        SectionModel temp = scrollToViaOutlineUnit;
        scrollToViaOutlineUnit = null;
        return temp;
    }
    
    public SectionModel getSelectedSection() {
       return currentSection;
    }
    
    public void setScrollToViaOutlineUnit(SectionModel unit) {
        scrollToViaOutlineUnit = unit;
    }
    
    public BookTab(BookModel book)
    {
        this.book = book;
        bookFileName = book.fileName;
        // currentSection is always null at this point, so the first section is selected, which
        // sets the title to label plus number.
        if(getSelectedSection() == null)
            selectSection(book.getFirstSection());
        
        // This applies only when no first section was found, since otherwise the title is already
        // set. The tab then shows just the book label.
        if(this.title == null || this.title.equals(""))
            setTitle(this.book.label);
        // The menu starts with no state and no delegate, so nothing is notified until both are
        // set.
        tabMenu = new BookTabMenu();
    }
    
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }
}
