/*
 * Sets the text size of several TextViews from one base size, each scaled by its own factor;
 * initialize must be called to apply it.
 */
package selvira.jlaw.elements;

import java.util.ArrayList;

public class DynamicTextSize
{
    private int textSize;
    ArrayList<DynamicTextSizeModel> model;

    public DynamicTextSize(int textSize, ArrayList<DynamicTextSizeModel> model)
    {
        this.textSize = textSize;
        this.model = model;
    }

    public void initialize()
    {
        for (DynamicTextSizeModel modelElement : model)
        {
            // Each size is scalefactor times the base size, so 1.5 with a base of 12 gives 18.
            modelElement.element.setTextSize((modelElement.scalefactor * textSize));
        }
    }
}
