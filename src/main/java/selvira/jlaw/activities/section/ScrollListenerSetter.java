/*
 * Attaches a scroll-change listener to a NestedScrollView, called by SectionPagerFragment to
 * report scroll position to its host.
 */
package selvira.jlaw.activities.section;

import android.view.View;

import androidx.core.widget.NestedScrollView;

final class ScrollListenerSetter {
    public static void setListener(NestedScrollView view, View.OnScrollChangeListener scrollListener)
    {
        view.setOnScrollChangeListener(scrollListener);
    }
}
