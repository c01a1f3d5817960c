/*
 * Fills a list with a book tab's filtered sections, drawing outline-unit sections as header rows
 * and all other sections as selectable entries. The section list is taken once in the constructor,
 * and the first holder created in two-pane mode seeds the highlighted position. Binding a row sets
 * its text and layout, scrolls to a pending outline-unit target, and wires its clicks. An outline
 * click widens the filter or refreshes the view. A section click selects that section in the
 * fragment's tab, restarts the read timer and prints the section. A long click opens the section
 * in a linked tab.
 */
package selvira.jlaw.activities.section;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.services.bookhttp.SearchFilterPassAll;
import selvira.jlaw.services.bookhttp.SectionFilterOnlyOutlineUnits;
import selvira.jlaw.services.bookhttp.SectionModel;

public class SectionRecyclerAdapter
        extends RecyclerView.Adapter<SectionRecyclerAdapter.ViewHolder> {

    /**
     * Row source, taken from the tab's filtered sections when the adapter is built; every position
     * in binding and in selectedPos indexes this list.
     */
    private final List<SectionModel> mValues;
    private final BookTab bookTab;
    /**
     * Assigned in onCreateViewHolder from the holder's context; onBindViewHolder and the click
     * listeners read it, relying on a holder having been created first.
     */
    ApplicationController applicationController;
    /**
     * Position of the highlighted row in two-pane mode. It is NO_POSITION (-1) until seeded, and
     * indexOf also yields -1 when the section is absent.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private SectionPagerFragment fragment;
    /**
     * Ensures the initial selection is computed only for the first holder created, not for every
     * holder.
     */
    private boolean oneTimeChooseOfFirstParagraph = true;

    public SectionRecyclerAdapter(BookTab bookTab, SectionPagerFragment fragment) {
        mValues = bookTab.book.getFilteredSections();
        this.bookTab = bookTab;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_list_content, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        applicationController = ApplicationController.getInstance(holder.mView.getContext());
        // The loop picks the first section that is not an outline unit. If every section is one,
        // mItem stays null. The later bind overwrites mItem anyway.
        if (applicationController.isTwoPaneMode && mValues.size() > 0 && oneTimeChooseOfFirstParagraph) {
            for (SectionModel s : mValues) {
                if (!s.isOutlineUnitSection()) {
                    holder.mItem = s;
                    break;
                }
            }
            oneTimeChooseOfFirstParagraph = false;
            // The tab's current section wins over the first plain section: for [outline, §1, §2]
            // with no current section, selectedPos becomes 1.
            if (bookTab.currentSection != null) {
                selectedPos = mValues.indexOf(bookTab.currentSection);
            } else {
                selectedPos = mValues.indexOf(holder.mItem);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        final SectionListActivity context = (SectionListActivity) holder.mView.getContext();

        // Selection state is set only in two-pane mode; the background choice further down reads
        // this flag back through isSelected.
        if (applicationController.isTwoPaneMode) {
            holder.itemView.setSelected(selectedPos == position);
        }

        // A pending outline-unit target is cleared when it is read, so only the first bind after it
        // is set scrolls. Its index is looked up in a fresh filtered list.
        SectionModel section = bookTab.getScrollToViaOutlineUnit();
        if (section != null) {
            int index = bookTab.book.getFilteredSections().indexOf(section);
            fragment.scrollTo(index);
        }

        if (bookTab.book.getSectionFilter() instanceof SectionFilterOnlyOutlineUnits) {
            TextView tvContent = (TextView) holder.mView.findViewById(R.id.content);
            tvContent.setSingleLine(false);
        }

        if (holder.mItem.isOutlineUnitSection()) {
            holder.mView.setEnabled(true);
            holder.mView.setBackgroundColor(context.getResources().getColor(R.color.colorOutlineUnit));
            holder.mIdView.setText(" ");
            // Density converts dp to pixels: at density 2.0 the 24dp left margin becomes 48px.
            float scale = context.getResources().getDisplayMetrics().density;
            // Zero width gives the id view no horizontal room, so the outline unit's number and
            // title show only in the content view.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (24 * scale), (int) (16 * scale), 0, (int) (16 * scale));
            holder.mIdView.setLayoutParams(layoutParams);

            holder.mContentView.setText(holder.mItem.number + ": " + holder.mItem.title);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the controller's currently selected tab rather than the adapter's own
                    // tab.
                    BookTab bookTab = applicationController.getSelectedBookTab();

                    // In outline-only mode the filter is switched to pass-all and the clicked unit
                    // becomes the pending scroll target. Otherwise the target is set and
                    // updateView is called, so the next bind scrolls to it.
                    if (bookTab.book.getSectionFilter() instanceof SectionFilterOnlyOutlineUnits) {
                        bookTab.book.setSectionFilter(new SearchFilterPassAll<SectionModel>());
                        bookTab.setScrollToViaOutlineUnit(holder.mItem);
                    } else {
                        bookTab.setScrollToViaOutlineUnit(holder.mItem);
                        applicationController.updateView();
                    }
                }
            });
        } else {

            holder.mView.setEnabled(true);
            // Shows the section number and the trimmed book label, e.g. "12" with label " ABC "
            // gives "12 ABC".
            holder.mIdView.setText(mValues.get(position).number + " " +
                    bookTab.book.label.trim());

            if (!holder.itemView.isSelected()) {
                holder.mView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.mView.setBackgroundColor(context.getResources().getColor(R.color.selector));
            }

            float scale = context.getResources().getDisplayMetrics().density;

            // Fixed 80dp id column with 16dp margins; the right margin of 4 is in raw pixels, not
            // scaled.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (16 * scale), (int) (16 * scale), 4, (int) (16 * scale));

            holder.mIdView.setLayoutParams(layoutParams);

            String title = mValues.get(position).title;

            // if title is empty we use the first 120 characters of the section content as title.
            if (title == null || title.equals("")) {
                String content = mValues.get(position).content;
                // Only content longer than 120 characters is cut, stripped of "(1)" markers and
                // given "..."; shorter content is used whole, just trimmed.
                if (content.length() > 120) {
                    content = content.substring(0, 120);
                    content = content.replace("(1)", "");
                    content += "...";
                }
                title = content.trim();
            }
            holder.mContentView.setText(title);

            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returns false, so the long-press event is left unconsumed.
                    BookTab linkedTab = applicationController.openTabViaLink(bookTab.book, holder.mItem);
                    if (applicationController.sectionListViewPager != null) {
                        applicationController.sectionListViewPager.setCurrentItem(linkedTab.tabIndex);
                    }
                    return false;
                }
            });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionListActivity context = (SectionListActivity) v.getContext();
                    // Resets the shared judgements menu item to its unchecked state whenever a
                    // section is picked.
                    MenuItem item = SectionListActivity.sectionListMenu.findItem((R.id.judgementsItem));
                    if (item != null) {
                        item.setIcon(context.getResources().getDrawable(R.drawable.ic_action_judgements));
                        item.setChecked(false);
                    }

                    // Both the old and new positions are re-notified so each rebinds with its new
                    // selection state. The read timer is ended using getSelectedSection before
                    // selectSection replaces it, so the time is booked to the section being left.
                    if (applicationController.isTwoPaneMode) {
                        notifyItemChanged(selectedPos);
                        selectedPos = holder.getLayoutPosition();
                        notifyItemChanged(selectedPos);
                        applicationController.tracker.endReadTimer(fragment.mBookTab.getSelectedSection().bookLabel,fragment.mBookTab.getSelectedSection().number);
                        fragment.mBookTab.selectSection(holder.mItem);
                        applicationController.tracker.startReadTimer();
                        fragment.printSectionView(fragment.rootView, 1, false);
                    } else {

                            // Single-pane mode does not end a previous timer; it shows the section
                            // in flipper child 1 and switches the tab menu to view mode.
                            fragment.mBookTab.selectSection(holder.mItem);
                            applicationController.tracker.startReadTimer();
                            fragment.printSectionView(fragment.rootView, 1, false);

                        fragment.flipper.setDisplayedChild(1);
                        fragment.mBookTab.tabMenu.changeState(BookTabMenuState.VIEWMODE);
                        fragment.mBookTab.isScoped = true;
                    }
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's id and content views; mItem is the section last bound to the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public SectionModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
