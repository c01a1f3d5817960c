package selvira.jlaw.elements;

import android.view.MotionEvent;
import android.view.View;

public class Swipeable implements Bindable
{
    private OnSwipeTouch onSwipeTouch;

    public Swipeable(OnSwipeTouch onSwipeTouchListener)
    {
        onSwipeTouch = onSwipeTouchListener;
    }

    @Override
    public void handleTouch(View v, MotionEvent event)
    {
        onSwipeTouch.onTouch(v, event);
    }

    /**
     * Makes the same call as handleTouch, but hands the listener's result back.
     */
    public boolean callSwipe(View v, MotionEvent event)
    {
        return onSwipeTouch.onTouch(v, event);
    }
}
