/*
 * Filter that rejects every item, whatever its element type.
 */
package selvira.jlaw.services.bookhttp;

public class SearchFilterPassNone<T> implements SearchFilter<T> {

	@Override
	public boolean accept(T obj) {
		return false;
	}

}
