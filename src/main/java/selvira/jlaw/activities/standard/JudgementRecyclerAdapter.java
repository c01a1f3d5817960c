/*
 * Binds each judgement to a standard_search_judgement_content row. The id view gets a metadata
 * line built from the getters, and the content view gets either the parsed snippet or the title
 * line, capped at four lines. The list passed in is held by reference, and a click hands the row's
 * document number to JudgementActivity.
 */
package selvira.jlaw.activities.standard;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.JudgementActivity;
import selvira.jlaw.services.judgementdb.Judgement;

/**
 * Lists judgements from the local database: court, type, date and file number above the snippet
 * (its font tags rendered as HTML) or, without a snippet, the title line. A click opens the
 * judgement by its document number.
 */
public class JudgementRecyclerAdapter
        extends RecyclerView.Adapter<JudgementRecyclerAdapter.ViewHolder> {

    ApplicationController applicationController;
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never called.
     */
    private final ArrayList<Judgement> mValues;

    public JudgementRecyclerAdapter(ArrayList<Judgement> judgements, ApplicationController applicationController) {
        mValues = judgements;
        this.applicationController = applicationController;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.standard_search_judgement_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listener reads the judgement bound to this row at click
        // time, not one captured from an earlier bind of a recycled row.
        holder.mItem = mValues.get(position);
        Judgement judgement = holder.mItem;

        // e.g. "BGH, Urteil vom 01.02.2010, VI ZR 1/09"; a missing date is left out.
        StringBuilder meta = new StringBuilder();
        meta.append(judgement.getGertyp()).append(", ").append(judgement.getDoktyp());
        if (judgement.getEntsch_datum() != null) {
            // Locale.GERMANY with dd.MM.yyyy gives a two-digit day and month and a four-digit
            // year, whatever the device locale; a new formatter is built on each bind.
            meta.append(" vom ").append(new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(judgement.getEntsch_datum()));
        }
        meta.append(", ").append(judgement.getAktenzeichen());
        holder.mIdView.setText(meta.toString());

        // Only a null snippet falls back to the title line; an empty snippet gives an empty body.
        if (judgement.getSnipped() != null) {
            holder.mContentView.setText(Html.fromHtml(judgement.getSnipped(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.mContentView.setText(judgement.getTitelzeile());
        }
        // Set on every bind, so every row shows at most four lines ending in an ellipsis.
        holder.mContentView.setMaxLines(4);
        holder.mContentView.setEllipsize(TextUtils.TruncateAt.END);

        // Each bind sets a new listener, replacing the one left from the row's previous item.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, JudgementActivity.class);
                // Passed under JudgementActivity's JUDGEMENT_ID key, the key that activity exposes
                // for the document number.
                intent.putExtra(JudgementActivity.JUDGEMENT_ID, holder.mItem.getDoknr());
                context.startActivity(intent);
            }
        });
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
     * Looks up the two text views once per inflated row, so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public Judgement mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Appends the shown content text to the default description.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
