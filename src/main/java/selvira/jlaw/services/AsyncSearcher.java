/*
 * Runs a SearchFilter over the task's items on a background thread, keeping the accepted items in
 * input order. When the task finishes, every registered non-null listener gets the result list and
 * the filter on the UI thread. Listeners can be added through addDelegate until onPostExecute
 * runs.
 */
package selvira.jlaw.services;

import android.os.AsyncTask;

import java.util.ArrayList;

import selvira.jlaw.services.bookhttp.SearchFilter;

public class AsyncSearcher<T> extends AsyncTask <T, Integer, Long> {

  ArrayList<T> result;
  ArrayList<AsyncSearcherListener<T>> delegates = new ArrayList<AsyncSearcherListener<T>>();
  SearchFilter searchFilter;

  public AsyncSearcher(AsyncSearcherListener<T> delegate, SearchFilter<T> filter) {
    this.searchFilter = filter;
    this.delegates.add(delegate);
  }

  public void addDelegate(AsyncSearcherListener delegate) {
    this.delegates.add(delegate);
  }

  @Override
  protected Long doInBackground(T... items) {
    result = new ArrayList<T>();
    long i = 0;
    int itemCount = items.length;
    for (T t: items) {
      i++;
      // progress is based on the index of the current element
      float p = (float) (i - 1) / (float) itemCount ;
      publishProgress((int) (p*100));
      if (this.searchFilter.accept(t)) {
        result.add(t);
      }
      if (isCancelled()) {
        break;
      }
    }
    // Counts the items examined, including the one at which cancellation stopped the loop.
    return i;
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);
  }

  @Override
  protected void onPostExecute(Long result) {
    // After cancellation AsyncTask calls onCancelled instead, so listeners get no result.
    for (AsyncSearcherListener<T> delegate: delegates){
      if (delegate != null) {
        delegate.onSearchResult(this.result, this.searchFilter);
      }
    }
    super.onPostExecute(result);
  }

}
