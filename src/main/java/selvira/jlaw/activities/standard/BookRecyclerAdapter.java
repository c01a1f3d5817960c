package selvira.jlaw.activities.standard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.section.SectionListActivity;
import selvira.jlaw.services.bookhttp.SimpleBookModel;

/**
 * Lists books with label and title. The row layout decides the behaviour: in the downloaded list
 * a click opens the book and a long click offers to delete it; in the other lists a click
 * downloads a book that is not downloaded yet and opens one that is, and downloaded books are
 * marked with a check mark in the accent colour.
 */
public class BookRecyclerAdapter
        extends RecyclerView.Adapter<BookRecyclerAdapter.ViewHolder> {

    /**
     * Appended to the label of a downloaded book outside the downloaded list.
     */
    public static final String DOWNLOADED_MARKER = " \u2713";

    ApplicationController applicationController;
    private final List<SimpleBookModel> mValues;
    private final int rowLayout;

    public BookRecyclerAdapter(List<SimpleBookModel> books, int rowLayout, ApplicationController applicationController) {
        mValues = books;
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
        holder.mItem = mValues.get(position);
        Context context = holder.mView.getContext();
        final boolean offlineList = rowLayout == R.layout.standard_offline_booklist_content;

        holder.mContentView.setText(holder.mItem.title);
        // Rows are recycled, so the marker and its colour are set or reset on every bind.
        if (!offlineList && holder.mItem.isDownloaded) {
            holder.mIdView.setText(holder.mItem.label + DOWNLOADED_MARKER);
            holder.mIdView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.mIdView.setText(holder.mItem.label);
            holder.mIdView.setTextColor(Color.BLACK);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offlineList || holder.mItem.isDownloaded) {
                    openBook(v.getContext(), holder.mItem);
                } else {
                    applicationController.downloadBook(holder.mItem.fileName);
                }
            }
        });

        if (offlineList) {
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    askToDelete(v.getContext(), holder.mItem);
                    return true;
                }
            });
        } else {
            holder.mView.setOnLongClickListener(null);
        }
    }

    /**
     * Opens the book in a tab (an existing tab of the same book is reused) and shows the reader.
     * Nothing happens when the book cannot be read from storage.
     */
    private void openBook(Context context, SimpleBookModel book) {
        if (applicationController.openTab(book, null, false)) {
            context.startActivity(new Intent(context, SectionListActivity.class));
        }
    }

    private void askToDelete(Context context, final SimpleBookModel book) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    applicationController.deleteOfflineBook(book.fileName);
                }
            }
        };

        new AlertDialog.Builder(context)
                .setMessage("M\u00f6chten Sie " + book.label + " l\u00f6schen?")
                .setPositiveButton("Ja", dialogClickListener)
                .setNegativeButton("Nein", dialogClickListener).show();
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public SimpleBookModel mItem;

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
