/*
 * Scales a TextView's text size with pinch gestures, multiplying the detector's per-step factor
 * into a running factor that is kept between 0.5 and 3.0.
 */
package selvira.jlaw.elements;

import android.view.ScaleGestureDetector;
import android.widget.TextView;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    private float mScaleFactor = 1.f;
    private TextView textView;
    private int defaultTextSize;


    public ScaleListener(TextView tview, int textSize)
    {
        textView = tview;
        defaultTextSize = textSize;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // The detector's factor covers only the latest step, so steps multiply: 1.2 and then 1.2
        // give 1.44.
        mScaleFactor *= detector.getScaleFactor();

        // Don't let the object get too small or too large.
        mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 3.0f));

        // With a default size of 16, the range is 8 to 48.
        textView.setTextSize(defaultTextSize * mScaleFactor);

        // Returning true tells the detector the step was consumed, so the next factor is measured
        // from this point.
        return true;
    }
}
