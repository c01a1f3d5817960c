/*
 * Turns a section's plain content into styled, tappable text for an Android TextView.
 * createLinksInContent wraps each link range in an anchor whose href is the book and number joined
 * by a semicolon and HTML-encoded. getText parses that HTML and swaps each URL span for a
 * ClickableSpan. setText puts the result on the wrapped view. A tap hands the href string back to
 * the listener given at construction.
 */
package selvira.jlaw.services.bookLinker;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import selvira.jlaw.services.bookhttp.LinkModel;
import selvira.jlaw.services.bookhttp.SectionModel;

public class LinkerTextView {
    private LinkedTextViewListener delegate;
    private TextView textView;

    public LinkerTextView(TextView textView, LinkedTextViewListener del) {
        this.textView = textView;
        this.delegate = del;
    }
	public void setText(SectionModel sectionModel) {
        this.textView.setText(getText(sectionModel));
    }
    public SpannableStringBuilder getText(SectionModel sectionModel){
        final String contentHtml = createLinksInContent(sectionModel.content, sectionModel.getLinksSorted());

        // Newlines are replaced by a break tag before parsing, because HTML parsing treats raw
        // newlines as plain whitespace.
        Spanned contentSpanned = Html.fromHtml(contentHtml.replace("\n", "<br \\>"));
        SpannableStringBuilder ssb = new SpannableStringBuilder(contentSpanned);
        // replace the plain URL spans with clickable spans that report to the delegate
        for (final URLSpan u: ssb.getSpans(0, ssb.length(), URLSpan.class)){
            // Start and end are read before removing the span, since a removed span no longer
            // reports its position.
            int start = ssb.getSpanStart(u);
            int end   = ssb.getSpanEnd(u);
            ssb.removeSpan(u);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    delegate.linkedTextViewClicked(u.getURL());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return (ssb);
    }



    /**
     * Offsets in each link are character positions in the original content. A tag inserted before
     * a position shifts the text behind it, so the order of linksSorted decides where later tags
     * land.
     */
    public String createLinksInContent(String content, List<LinkModel> linksSorted) {
        StringBuilder contentBuilder = new StringBuilder(content);
        int contentLength = content.length();
        for (LinkModel link : linksSorted){
            // A link with a negative start, an end before its start, or an end past the content is
            // skipped, so insert never gets an out-of-range offset.
            if (link.start < 0 || link.end < link.start || link.end > contentLength) {
                continue;
            }
            if (!link.book.equals("notexisting")){
                // The closing tag goes in first at end. This leaves every position up to end
                // unchanged, so start is still correct for the opening tag.
                contentBuilder.insert(link.end, "</a>");
                contentBuilder.insert(link.start, "<a href='" + TextUtils.htmlEncode(link.book + ";" + link.number) + "'>");
            }

        }
        return contentBuilder.toString();
    }
}
