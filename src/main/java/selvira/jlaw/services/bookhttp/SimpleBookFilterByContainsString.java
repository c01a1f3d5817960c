/*
 * Keeps books whose label or title contains the query, ignoring case. The query is trimmed and
 * lowercased once, in the constructor.
 */
package selvira.jlaw.services.bookhttp;

public class SimpleBookFilterByContainsString implements SearchFilter<SimpleBookModel> {

    private String query;
    public SimpleBookFilterByContainsString(String query) {
        this.query = query.trim().toLowerCase();
    }

    @Override
    public boolean accept(SimpleBookModel obj) {

        if (obj.label.toLowerCase().contains(query) || obj.title.toLowerCase().contains(query)) {
            return true;
        }
        return false;
    }

}
