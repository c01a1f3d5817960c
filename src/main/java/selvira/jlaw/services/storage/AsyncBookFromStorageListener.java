/*
 * Callback that receives the books loaded by the asynchronous storage reader.
 */
package selvira.jlaw.services.storage;

import java.util.ArrayList;

import selvira.jlaw.services.bookhttp.BookModel;

public interface AsyncBookFromStorageListener {
    void booksFromStorage(ArrayList<BookModel> result);
}
