package selvira.jlaw.models;

// section model for showing an outlineUnit as result in a list
// needed for performing search, where you search also for outlineUnits containing the search text

public class OutlineUnitSection extends Section
{
    /**
     * content and bookLabel keep the empty values set by Section's constructor.
     */
    public OutlineUnitSection(String label, String title)
    {
        this.number = label;
        this.title = title;
    }
}
