/*
 * Keeps books whose type equals other in any letter case, such as Other.
 */
package selvira.jlaw.services.bookhttp;

public class SimpleBookFilterIsOther implements SearchFilter<SimpleBookModel> {

	@Override
	public boolean accept(SimpleBookModel obj) {
		if (obj.bookType.toLowerCase().equals("other")) {
			return true;
		}
		return false;
	}

}
