/*
 * Accepts a SimpleBookModel only when its bookType, ignoring case, is "bund".
 */
package selvira.jlaw.services.bookhttp;

public class SimpleBookFilterIsBund implements SearchFilter<SimpleBookModel> {

	@Override
	public boolean accept(SimpleBookModel obj) {
		if (obj.bookType.toLowerCase().equals("bund")) {
			return true;
		}
		return false;
	}

}
