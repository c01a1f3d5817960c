/*
 * One node of a book's outline, with a label, a title, its own sections and nested units. The
 * getters return the live lists, not copies.
 */
package selvira.jlaw.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OutlineUnit implements Serializable
{
    private String label;
    private String title;
    private List<OutlineUnit> outlineUnits;
    private List<Section> sections;

    public OutlineUnit(String label, String title)
    {
        this.label = label;
        this.title = title;

        sections = new ArrayList<>();
        outlineUnits = new ArrayList<>();
    }

    public void addOutlineUnit(OutlineUnit outlineUnit)
    {
        outlineUnits.add(outlineUnit);
    }

    public boolean hasOutlineUnits()
    {
        return !outlineUnits.isEmpty();
    }

    public void addSection(Section section)
    {
        sections.add(section);
    }

    /**
     * The delimiter is a regular expression passed to split. For "Part 1" with " " and 1 it
     * returns "1"; an id at or past the number of parts throws IllegalArgumentException.
     */
    public String getLabel(String delimiter, int id)
    {
        if (label.split(delimiter).length <= id)
        {
            throw new IllegalArgumentException("Index out of Range");
        }

        return label.split(delimiter)[id];
    }

    public String getLabel()
    {
        return label;
    }

    public List<OutlineUnit> getOutlineUnits()
    {
        return outlineUnits;
    }

    public List<Section> getSections()
    {
        return sections;
    }

    public String getTitle()
    {
        return title;
    }
}
