/*
 * Nested outline node holding a title, a label, child units and the sections under it.
 */
package selvira.jlaw.services.bookhttp;

import java.util.List;

public class OutlineUnitModel {

    private String title;
    private String label;
    private List<OutlineUnitModel> outlineUnits;
    private List<SectionModel> sections;
}
