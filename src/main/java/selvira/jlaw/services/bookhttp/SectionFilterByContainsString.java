/*
 * Keeps non-heading sections whose content, title or number contains the query, ignoring letter
 * case and the query's outer whitespace.
 */
package selvira.jlaw.services.bookhttp;

public class SectionFilterByContainsString implements SearchFilter<SectionModel> {

    public String query;

    public SectionFilterByContainsString(String query) {
        // The query is normalized once here, so accept only lowercases the section fields.
        this.query = query.trim().toLowerCase();
    }

    @Override
    public boolean accept(SectionModel obj) {

        if (!obj.isOutlineUnitSection() &&
                (obj.content.toLowerCase().contains(query) || obj.title.toLowerCase().contains(query) || obj.number.toLowerCase().contains(query))) {
            return true;
        }
        return false;
    }

}
