/*
 * Filter that accepts every item; it is the default section filter of a BookModel.
 */
package selvira.jlaw.services.bookhttp;

public class SearchFilterPassAll<T> implements SearchFilter<T> {

	@Override
	public boolean accept(T obj) {
		return true;
	}

}
