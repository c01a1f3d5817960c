/*
 * Callback that receives the link string of a tapped span in LinkerTextView.
 */
package selvira.jlaw.services.bookLinker;

public interface LinkedTextViewListener {
    void linkedTextViewClicked(String link);
}
