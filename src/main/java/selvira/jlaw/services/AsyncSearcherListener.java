/*
 * Callback that receives the items a search kept and the filter that chose them.
 */
package selvira.jlaw.services;

import java.util.ArrayList;

import selvira.jlaw.services.bookhttp.SearchFilter;

public interface AsyncSearcherListener<T> {
  public void onSearchResult(ArrayList<T> result, SearchFilter filter);
}
