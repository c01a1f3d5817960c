/*
 * One law section, identified by its number, title, content and book label; all four fields start
 * as empty strings.
 */
package selvira.jlaw.models;

import java.io.Serializable;

public class Section implements Serializable
{
    public String number;  // e.g. "30"
    public String title;  // e.g. "Zu Butter"
    public String content;  // the rest
    public String bookLabel;  // e.g. "MilchFiHoG"

    public Section()
    {
        this.number = "";
        this.title = "";
        this.content = "";
        this.bookLabel = "";
    }

    public int hashCode()
    {
        int h = number.hashCode();
        // 961 is 31 squared, so content weighs as if an empty term came between it and the number.
        // Overflow wraps silently.
        h = 961 * h + content.hashCode();
        h = 31 * h + title.hashCode();
        h = 31 * h + bookLabel.hashCode();
        return h;
    }

    public String toString()
    {
        String output = "";
        output += number + " " + bookLabel;
        output += "\n\n" + title;
        output += "\n\n" + content;

        return output;
    }
}
