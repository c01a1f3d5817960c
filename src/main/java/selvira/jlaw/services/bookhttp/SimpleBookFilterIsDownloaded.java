/*
 * Keeps only books whose isDownloaded flag is set.
 */
package selvira.jlaw.services.bookhttp;

public class SimpleBookFilterIsDownloaded implements SearchFilter<SimpleBookModel> {

	@Override
	public boolean accept(SimpleBookModel obj) {
		if (obj.isDownloaded) {
			return true;
		}
		return false;
	}

}
