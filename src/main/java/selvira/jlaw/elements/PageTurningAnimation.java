/*
 * Slides a page layout horizontally into place across the full window width. The context must be
 * an Activity, because the window width is read through its WindowManager.
 */
package selvira.jlaw.elements;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class PageTurningAnimation
{
    public void animate(RelativeLayout pageLayout, Context c, int mode)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Mode 0 runs no animation.
        if(mode != 0)
        {
            // 1 slides in from the right, any other mode from the left
            int startposition = -width;
            if(mode == 1)
            {
                // Starting one window width to the right, for example 1080 pixels, the page moves
                // to 0 over 100 ms.
                startposition = width;
            }

            TranslateAnimation anim = new TranslateAnimation(startposition, 0, 0, 0);
            anim.setDuration(100);
            // setFillAfter keeps the page at its end position once the animation stops.
            anim.setFillAfter(true);
            pageLayout.startAnimation(anim);

            TranslateAnimation animation2 = new TranslateAnimation(startposition, 0, 0, 0);
            animation2.setDuration(100);
            animation2.setFillAfter(true);
            pageLayout.startAnimation(animation2);
        }
    }
}
