/*
 * Serializes a list of book tabs to one file on a background thread. The other AsyncTask callbacks
 * do nothing.
 */
package selvira.jlaw.services.storage;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import selvira.jlaw.activities.section.BookTab;

public class AsyncBookTabSaver extends AsyncTask<String, String, String> {

    /**
     * The list is held by reference, so it is written as it stands when the background step runs,
     * not when the task was built.
     */
    ArrayList<BookTab> bookTabs;
    protected File fileToSave;

    public AsyncBookTabSaver(File fileToSave, ArrayList<BookTab> bookTabs) {
        this.bookTabs = bookTabs;
        this.fileToSave = fileToSave;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        saveBookTabs();
        return null;
    }

    protected String saveBookTabs() {
        ObjectSerialization<ArrayList<BookTab>> serialization = new ObjectSerialization<ArrayList<BookTab>>(fileToSave);

        // Any outcome of the write is not reported back; onPostExecute ignores it.
        serialization.serialize(bookTabs);
        return null;
    }

    @Override
    protected void onPostExecute(String str) {

    }

    @Override
    protected void onProgressUpdate(String... text) {

    }
}
