/*
 * Callback run after a group button's click has updated the selection.
 */
package selvira.jlaw.elements;

import android.widget.Button;

public interface ButtonGroupListener
{
    void onGroupButtonClicked(Button button);
}
