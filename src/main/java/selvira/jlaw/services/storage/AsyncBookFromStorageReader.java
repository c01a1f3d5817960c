/*
 * Loads every serialized book file under appPath/books on a background thread and marks each
 * loaded book as downloaded. After the task finishes, it passes the collected list to a delegate
 * on the UI thread. Files that fail to deserialize are deleted.
 */
package selvira.jlaw.services.storage;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import selvira.jlaw.services.bookhttp.BookModel;

public class AsyncBookFromStorageReader extends AsyncTask<String, String, String> {
    /**
     * Must be set before the task completes; otherwise the loaded books are silently dropped.
     */
    private AsyncBookFromStorageListener delegate = null;
    ArrayList<BookModel> books = new ArrayList<BookModel>();
    protected String appPath;

    public AsyncBookFromStorageReader(String appPath) {
        this.appPath = appPath;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        loadBooksFromStorage();
        return null;
    }

    protected String loadBooksFromStorage() {
        File directory = new File(appPath + "/books");

        File[] files = directory.listFiles();
        // listFiles returns null when the directory is missing or is not a directory; the delegate
        // then gets an empty list.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            ObjectSerialization<BookModel> serialization = new ObjectSerialization<>(file);

            BookModel book = serialization.deserialize();

            if (book != null) {
                // The book came from local storage, so it is already on the device.
                book.isDownloaded = true;
                books.add(book);
            } else {
                // Unreadable files are removed so later loads no longer try them.
                file.delete();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String str) {
        if (this.delegate != null) {

            delegate.booksFromStorage(books);
        }
    }

    @Override
    protected void onProgressUpdate(String... text) {

    }

    public void setDelegate(AsyncBookFromStorageListener delegate) {
        this.delegate = delegate;
    }
}
