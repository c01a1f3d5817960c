/*
 * Pairs a TextView with the factor DynamicTextSize applies to its base text size.
 */
package selvira.jlaw.elements;

import android.widget.TextView;

public class DynamicTextSizeModel
{
    TextView element;
    float scalefactor;

    public DynamicTextSizeModel(TextView element, float scalefactor)
    {
        this.element = element;
        this.scalefactor = scalefactor;
    }
}
