/*
 * Accepts a book only when its type is "bayern", in any letter case.
 */
package selvira.jlaw.services.bookhttp;

public class SimpleBookFilterIsBayern implements SearchFilter<SimpleBookModel> {
    @Override
    public boolean accept(SimpleBookModel param) {
        // Lowercasing first lets "Bayern" or "BAYERN" match the lowercase literal.
        return param.bookType.toLowerCase().equals("bayern");
    }
}
