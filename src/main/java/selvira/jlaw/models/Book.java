/*
 * Models a law book as a tree made of its own top-level sections and of outline units, which nest
 * further units and sections. getSections flattens the tree depth-first into one list, puts an
 * OutlineUnitSection heading before each unit's sections, and caches the result in allSections on
 * first call. Search and the filters for ceased sections and headings work on such flat lists,
 * while getOutlineUnitPath walks the tree to build a breadcrumb of unit labels and titles for one
 * section.
 */
package selvira.jlaw.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Book implements Serializable
{
    public String title;
    public String label;
    public String ownTitle;
    public String lawShortCut;
    public ArrayList<OutlineUnit> outlineUnits;
    public ArrayList<Section> sections;

    /**
     * Null until the first getSections() call. It is not rebuilt afterwards, so sections or units
     * added later are missing from it.
     */
    public ArrayList<Section> allSections;

    public Book(String lawShortCut, String title)
    {
        this.lawShortCut = lawShortCut;
        this.title = title;
        outlineUnits = new ArrayList<>();
        sections = new ArrayList<>();
        label = "";
        ownTitle = "";
    }

    public Book()
    {
        title = "";
        lawShortCut = "";
        outlineUnits = new ArrayList<>();
        sections = new ArrayList<>();
        label = "";
        ownTitle = "";
    }

    public void addOutlineUnit(OutlineUnit outlineUnit)
    {
        outlineUnits.add(outlineUnit);
    }

    public void addSection(Section section)
    {
        sections.add(section);
    }

    public ArrayList<Section> getSections()
    {
        ArrayList<Section> all;

        // The cached list itself is returned, so changes a caller makes to it change the cache
        // too.
        if(allSections != null)
        {
            all = allSections;
        }
        else
        {
            // The book's own sections come first. Then, for each top-level unit, come its heading,
            // its sections and its sub-units, in that order.
            all = new ArrayList<>();

            all.addAll(this.sections);

            for (OutlineUnit outlineUnit : outlineUnits)
            {
                all.addAll(recursiveGetSections(outlineUnit));
            }

            allSections = all;
        }

        return all;
    }

    public ArrayList<Section> getSectionsWithoutCeasedSections(ArrayList<Section> list)
    {
        // A shallow copy is filtered, so the caller's list keeps its elements.
        ArrayList<Section> clone = (ArrayList<Section>) list.clone();
        return filterCeasedSections(clone);
    }

    /**
     * Drops only the heading entries and keeps the remaining sections in their order.
     */
    public ArrayList<Section> getSectionsWithoutOutlineUnits(ArrayList<Section> list)
    {
        ArrayList<Section> sections = new ArrayList<>();

        for (Section section : list)
        {
            if (!(section instanceof OutlineUnitSection))
            {
                sections.add(section);
            }
        }

        return sections;
    }

    public ArrayList<Section> getSections(String text)
    {
        ArrayList<Section> sections = new ArrayList<>();

        // The query is lowercased and trimmed. An empty query matches every non-heading section,
        // because contains("") is always true.
        text = text.toLowerCase().trim();

        for (Section section : getSections())
        {
            if (!(section instanceof OutlineUnitSection))
            {
                if (section.number.toLowerCase().contains(text) ||
                        section.title.toLowerCase().contains(text) ||
                        section.content.toLowerCase().contains(text))
                {
                    sections.add(section);
                }
            }
        }

        return sections;
    }

    private ArrayList<Section> recursiveGetSections(OutlineUnit outlineUnit)
    {
        ArrayList<Section> sections = new ArrayList<>();

        sections.add(new OutlineUnitSection(outlineUnit.getLabel(), outlineUnit.getTitle()));
        sections.addAll(outlineUnit.getSections());

        if (outlineUnit.hasOutlineUnits())
        {
            for (OutlineUnit subOutlineUnit : outlineUnit.getOutlineUnits())
            {
                sections.addAll(recursiveGetSections(subOutlineUnit));
            }
        }

        return sections;
    }

    private ArrayList<Section> filterCeasedSections(ArrayList<Section> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            Section section = list.get(i);
            // A section is dropped when its number contains "XXXX" or its title contains
            // "(weggefallen)".
            if (section.number.contains("XXXX") || section.title.contains("(weggefallen)"))
            {
                list.remove(section);
                // Stepping back re-checks index i, which now holds the element that followed the
                // removed one.
                i--;
            }
        }

        return list;
    }

    public String getOutlineUnitPath(Section section)
    {
        StringBuilder path = new StringBuilder();

        // Sections in the book's own list sit in no unit and get an empty path. contains uses
        // equals, which Section keeps from Object, so only the same instance matches.
        if (sections.contains(section))
        {
            return path.toString();
        }

        for (OutlineUnit outlineUnit : outlineUnits)
        {
            if (!path.toString().equals(""))
            {
                break;
            }

            path.append(getOutlineUnitPathRecursive(outlineUnit, section));

            if (!path.toString().equals(""))
            {
                break;
            }
        }

        // A found path always starts with " > ", so a '>' at index 1 marks that prefix, and three
        // deletions remove it. " > Part 1: General > Chapter 2: Scope" becomes "Part 1: General >
        // Chapter 2: Scope".
        if (path.toString().length() > 0 && path.toString().charAt(1) == '>')
        {
            // trim start
            path.deleteCharAt(0);
            path.deleteCharAt(0);
            path.deleteCharAt(0);
        }

        // trim line breaks in titles
        String trimmedPath = path.toString().replace("\n", " ");

        return trimmedPath;
    }

    /**
     * Returns " > label: title" segments from this unit down to the unit that directly holds the
     * section, or an empty string when the section is not below this unit. Direct children are
     * checked before recursing, and the first match ends the loop.
     */
    private String getOutlineUnitPathRecursive(OutlineUnit outlineUnit, Section section)
    {
        StringBuilder path = new StringBuilder();

        for (OutlineUnit subOutlineUnit : outlineUnit.getOutlineUnits())
        {
            if (!path.toString().equals(""))
            {
                break;
            }

            if (subOutlineUnit.getSections().contains(section))
            {
                path.append(" > ");
                path.append(subOutlineUnit.getLabel() + ": " + subOutlineUnit.getTitle());
                break;
            }

            if (outlineUnit.hasOutlineUnits())
            {
                String subPath = getOutlineUnitPathRecursive(subOutlineUnit, section);

                if (!subPath.equals(""))
                {
                    path.append(subPath);
                    break;
                }
            }
        }

        // A unit prepends its own segment when a descendant matched or when it holds the section
        // itself, so segments build up from the inside out.
        if (!path.toString().equals(""))
        {
            path.insert(0, outlineUnit.getLabel() + ": " + outlineUnit.getTitle());
            path.insert(0, " > ");
        }
        else if (outlineUnit.getSections().contains(section))
        {
            path.insert(0, outlineUnit.getLabel() + ": " + outlineUnit.getTitle());
            path.insert(0, " > ");
        }

        return path.toString();
    }
}
