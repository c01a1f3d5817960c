package selvira.jlaw.elements;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class OnTouchBinder
{
    public View view = null;

    public OnTouchBinder(View v)
    {
        view = v;
    }

    /**
     * Each touch goes first to the view's own handler, then to every bindable in list order.
     * The handler's result is returned, so the framework does not run the handler again for an
     * event it consumed. Without a view, nothing is bound.
     */
    public void bind(final List<Bindable> bindables)
    {
        if (view != null)
        {
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean handled = view.onTouchEvent(event);

                    for (Bindable bindable : bindables)
                    {
                        bindable.handleTouch(v, event);
                    }

                    return handled;
                }
            });
        }
    }
}
