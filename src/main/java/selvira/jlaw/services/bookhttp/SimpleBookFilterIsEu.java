/*
 * Keeps books whose type equals eu in any letter case, such as EU.
 */
package selvira.jlaw.services.bookhttp;

public class SimpleBookFilterIsEu implements SearchFilter<SimpleBookModel> {

	@Override
	public boolean accept(SimpleBookModel obj) {
		if (obj.bookType.toLowerCase().equals("eu")) {
			return true;
		}
		return false;
	}

}
