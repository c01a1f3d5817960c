/*
 * Shows judgement search results, each row with a metadata heading and a content text. The content
 * is either the result's snippets, with inline span markup turned into yellow background
 * highlights, or, when there are no snippets, the headnotes stored in a local database for the
 * judgement's reference number. Tapping a row stores the judgement as the controller's selected
 * judgement and opens the judgement activity. Placeholder rows, whose metadata contains
 * "searchplaceholder", are labelled "Suche" and open nothing.
 */
package selvira.jlaw.activities.standard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.JudgementActivity;
import selvira.jlaw.services.judgementdb.JudgementDataSource;
import selvira.jlaw.services.judgementdb.MainSentence;
import selvira.jlaw.services.judgementhttp.JudgementHttp;

public class JudgementHttpRecyclerAdapter
        extends RecyclerView.Adapter<JudgementHttpRecyclerAdapter.ViewHolder> {

    ApplicationController applicationController;
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private List<JudgementHttp> mValues;

    public JudgementHttpRecyclerAdapter(List<JudgementHttp> judgements, ApplicationController applicationController) {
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
        holder.mItem = mValues.get(position);

        JudgementHttp doc = mValues.get(position);

        if (doc.getMetaData().contains("searchplaceholder")) {
            holder.mIdView.setText("Suche");
        } else {
            holder.mIdView.setText(doc.getMetaData());
        }

        if (mValues.get(position).snippeds.size() > 0) {
            // A row reused from a headnote entry drops its two-line limit.
            holder.mContentView.setMaxLines(Integer.MAX_VALUE);
            holder.mContentView.setEllipsize(null);

            // Each snippet is followed by a newline. Any failure while building the text is caught
            // and ignored, leaving the view's earlier text in place.
            try {
                StringBuilder sb = new StringBuilder();
                for (final String snippet : mValues.get(position).snippeds) {
                    sb.append(snippet + "\n");
                }

                // highlight markup in the snippets, rendered as yellow background spans
                final String HIGHLIGHT_BEGIN = "<span  style='background-color: yellow;'>";
                final String HIGHLIGHT_END = "</span>";

                SpannableStringBuilder highlighted = new SpannableStringBuilder();

                // The first piece is plain text before any highlight. Each later piece holds
                // highlighted text up to the end marker, then plain text. E.g. "a" + begin + "x" +
                // end + "b" splits into ["a", "x" + end + "b"], giving "axb" with only "x"
                // highlighted.
                String[] pieces = sb.toString().split(HIGHLIGHT_BEGIN);
                ArrayList<String> remainingPieces = new ArrayList<String>(Arrays.asList(pieces));

                if (pieces.length > 0) {
                    highlighted.append(remainingPieces.get(0));
                    remainingPieces.remove(0);
                    for (String s : remainingPieces) {
                        if (!s.equals("")) {
                            String[] highlightAndRest = s.split(HIGHLIGHT_END);
                            if (highlightAndRest.length > 0) {
                                highlighted.append(highlightAndRest[0]);
                                // The span runs from the length before the append to the length
                                // after: "a" then "x" spans [1,2).
                                highlighted.setSpan(new BackgroundColorSpan(Color.YELLOW), highlighted.length() - highlightAndRest[0].length(), highlighted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (highlightAndRest.length > 1) {
                                highlighted.append(highlightAndRest[1]);
                            }
                        }
                    }
                    holder.mContentView.setText(highlighted);
                }

            } catch (Exception e) {

            }
        } else {


            // Without a reference number no headnotes are looked up and the content text stays
            // empty.
            holder.mContentView.setText("");
            if (!(mValues.get(position).referenceNumber == null || mValues.get(position).referenceNumber.equals(""))) {

                // A new data source is opened on the controller's database file at every bind;
                // each headnote becomes one line.
                JudgementDataSource judgementDataSource = new JudgementDataSource(applicationController.getDbFile());
                List<MainSentence> headnotes = judgementDataSource.getMainSentences(mValues.get(position).referenceNumber);

                StringBuilder sb = new StringBuilder();

                for (MainSentence headnote : headnotes) {
                    sb.append(headnote.getLeitsatz());
                    sb.append("\n");
                }
                holder.mContentView.setText(sb.toString());

            }

            // Headnote rows are capped at two lines with a trailing ellipsis; snippet rows lift
            // this cap when a holder is reused.
            holder.mContentView.setMaxLines(2);
            holder.mContentView.setEllipsize(TextUtils.TruncateAt.END);

        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = v.getContext();
                Intent intent = new Intent(context, JudgementActivity.class);

                // Set even for placeholder rows. The judgement is handed over through this
                // controller field, while the id extra is an empty string.
                applicationController.selectedJudgement = holder.mItem;
                if (!holder.mItem.getMetaData().contains("searchplaceholder")) {
                    intent.putExtra(JudgementActivity.JUDGEMENT_ID, "");
                    context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        if (mValues != null) {
            return mValues.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the row's metadata and content views and the bound judgement for the click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public JudgementHttp mItem;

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
