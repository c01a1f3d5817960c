/*
 * Predicate that decides whether an item, such as a section or a book, passes a filter.
 */
package selvira.jlaw.services.bookhttp;

public interface SearchFilter<T> {
	
	public boolean accept(T obj);

}
