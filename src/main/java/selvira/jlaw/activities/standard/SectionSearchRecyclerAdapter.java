/*
 * Binds each matching section to a row of the layout the caller picks, showing number and trimmed
 * book label above the title. A click looks up the section's book by label in
 * ApplicationController.offlineBooks at that moment. It then opens the section through
 * openTabViaLink before starting SectionListActivity. A hit whose book is no longer found does
 * nothing.
 */
package selvira.jlaw.activities.standard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.section.SectionListActivity;
import selvira.jlaw.services.bookhttp.SectionModel;
import selvira.jlaw.services.bookhttp.SimpleBookModel;

/**
 * Lists the sections of the downloaded books that match the search. A click opens the section in
 * a new tab of its book and shows the reader.
 */
public class SectionSearchRecyclerAdapter
        extends RecyclerView.Adapter<SectionSearchRecyclerAdapter.ViewHolder> {

    ApplicationController applicationController;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private final List<SectionModel> mValues;
    /**
     * Layout resource inflated for every row; it must contain views with ids id and content, which
     * the holder looks up.
     */
    private final int rowLayout;

    public SectionSearchRecyclerAdapter(List<SectionModel> sections, int rowLayout, ApplicationController applicationController) {
        mValues = sections;
        this.rowLayout = rowLayout;
        this.applicationController = applicationController;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listener uses the section bound to this row when
        // clicked.
        holder.mItem = mValues.get(position);

        // Shows e.g. "§ 823 BGB" above the title.
        holder.mIdView.setText(holder.mItem.number + " " + holder.mItem.bookLabel.trim());
        holder.mContentView.setText(holder.mItem.title);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up on click, not at bind time, so it reflects the downloaded books as
                // they are then.
                SimpleBookModel book = findOfflineBook(holder.mItem.bookLabel);
                // The hits come from the downloaded books; one deleted since the search is skipped.
                if (book == null) {
                    return;
                }
                // The tab is opened before the reader starts, so SectionListActivity finds it
                // among the controller's tabs.
                applicationController.openTabViaLink(book, holder.mItem);
                Context context = v.getContext();
                context.startActivity(new Intent(context, SectionListActivity.class));
            }
        });
    }

    /**
     * The downloaded book with the given label, or null.
     */
    private SimpleBookModel findOfflineBook(String bookLabel) {
        // Returns the first book whose label equals the section's untrimmed bookLabel exactly;
        // surrounding spaces count here, unlike in the trimmed label shown in the row.
        for (SimpleBookModel book : applicationController.offlineBooks) {
            if (book.label.equals(bookLabel)) {
                return book;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up the two text views once per inflated row, so binds reuse them.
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
