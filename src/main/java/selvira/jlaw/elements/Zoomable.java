/*
 * Feeds each touch event to a ScaleGestureDetector, which in turn calls its own scale listener.
 */
package selvira.jlaw.elements;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomable implements Bindable
{
    private ScaleGestureDetector gestureDetector;

    public Zoomable(ScaleGestureDetector gd)
    {
        gestureDetector = gd;
    }

    @Override
    public void handleTouch(View v, MotionEvent event)
    {
        // The detector's return value is dropped, because Bindable has no way to report it.
        gestureDetector.onTouchEvent(event);
    }
}
