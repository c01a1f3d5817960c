/*
 * Contract for objects that receive every touch event of a view bound through OnTouchBinder.
 */
package selvira.jlaw.elements;

import android.view.MotionEvent;
import android.view.View;

public interface Bindable
{
    void handleTouch(View view, MotionEvent event);
}
