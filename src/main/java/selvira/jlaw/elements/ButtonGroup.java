/*
 * Keeps a set of buttons in a LinearLayout so that at most one is selected: the selected button is
 * painted in the accent color with white text, and the others get the natural color with black
 * text. Clicks run selectButton first and only then notify the optional ButtonGroupListener. In
 * toggle mode, clicking the selected button again clears the selection.
 */
package selvira.jlaw.elements;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ButtonGroup
{
    ArrayList<Button> buttons;
    int colorAccent;
    int colorNatural;
    LinearLayout layout;
    boolean toggle;

    /**
     * Null only before the first selection or after a toggle-off.
     */
    Button buttonSelected = null;

    private ButtonGroupListener delegate = null;

    public ButtonGroup(LinearLayout layout, ArrayList<Button> btnList, int selected, int colorNatural, int colorAccent, boolean toggle)
    {
        buttons = btnList;
        this.colorAccent = colorAccent;
        this.colorNatural = colorNatural;
        this.toggle = toggle;
        this.layout = layout;

        // The initial selection is painted here and does not notify a listener; selected must be a
        // valid index into btnList.
        selectButton(btnList.get(selected));

        for (final Button button : btnList)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener is notified on every click, including one that toggled the
                    // selection off or, in non-toggle mode, changed nothing.
                    selectButton(button);
                    groupButtonClicked(button);
                }
            });
        }
    }

    public void show()
    {
        layout.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        layout.setVisibility(View.GONE);
    }

    private void groupButtonClicked(Button b)
    {
        if(delegate != null)
        {
            delegate.onGroupButtonClicked(b);
        }
    }

    /**
     * Selects in code exactly as a click would, including the listener callback.
     */
    public void clickButton(Button b)
    {
        selectButton(b);
        groupButtonClicked(b);
    }

    /**
     * Returns the view id of the selected button. It returns View.NO_ID when nothing is selected, which
     * only happens after a toggle-off.
     */
    public int getSelected()
    {
        if(buttonSelected != null)
        {
            return buttonSelected.getId();
        }
        else
        {
            return View.NO_ID;
        }
    }

    /**
     * Returns true only when a different button than the current one became selected. Re-selecting
     * the current button without toggle changes nothing and returns false.
     */
    private boolean selectButton(Button newSelectedButton)
    {
        boolean buttonNewlySelected = false;

        if (newSelectedButton == buttonSelected)
        {
            // toggle selection
            if (toggle)
            {
                newSelectedButton.setBackgroundColor(colorNatural);
                newSelectedButton.setTextColor(Color.BLACK);

                buttonSelected = null;
            }
        }
        else
        {

            // set button accent color and keep reference
            for (Button btn : buttons)
            {
                // One pass repaints all buttons so that no previous accent color is left behind.
                if (btn == newSelectedButton)
                {
                    btn.setBackgroundColor(colorAccent);
                    btn.setTextColor(Color.WHITE);

                    buttonSelected = newSelectedButton;

                    buttonNewlySelected = true;
                }
                else
                {
                    btn.setBackgroundColor(colorNatural);
                    btn.setTextColor(Color.BLACK);
                }
            }
        }

        return buttonNewlySelected;
    }

    public void setDelegate(ButtonGroupListener l)
    {
        delegate = l;
    }
}
