/*
 * Runs one server request off the UI thread and hands the result to a listener. The caller sets
 * the query string with setParam, then executes the task with one ServerApiMethod. doInBackground
 * reads JSON straight from a URL with Jackson and stores it in the field for that method.
 * onPostExecute, run on the UI thread, passes that field to the listener's matching callback.
 * Failures are logged and give a null result, or a shorter list for GETBOOKS.
 */
package selvira.jlaw.services.bookhttp;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class ServerApi extends AsyncTask<ServerApiMethod, String, String> {

	private String serverBaseAddress = "http://appserver.example:3001/";

	private ServerApiMethod method;
	/**
	 * Query string that follows "law?". For GETBOOKS it is instead a semicolon-separated list of
	 * book names.
	 */
	private String params;

	private ServerApiDoneListener delegate;

	/**
	 * There is one result field per method, and a run fills only the one matching its method.
	 */
	private ArrayList<SimpleBookModel> lawListResult;
	private SectionModel sectionResult;
	private BookModel bookResult;
	private ArrayList<BookModel> booksResult;

	public ServerApi(ServerApiDoneListener delegate) {
		this.delegate = delegate;
	}
 	@Override // this is running on a different Thread
	protected String doInBackground(ServerApiMethod... methods) {
		// Only the first argument is used; any further methods are ignored.
		this.method = methods[0];
		switch (method) {
		case GETLAWLIST:
			this.lawListResult = getLawList();
			break;
		case GETSECTION:
			this.sectionResult = getSection();
			break;
		case GETBOOK:
			this.bookResult = getBook();
			// params is cleared after a book request but kept after a section request.
			params="";
			break;
		case GETBOOKS:
			this.booksResult = getBooks();
			params="";
			break;
		default:
			break;
		}
		// The return value is unused; results reach onPostExecute through the fields.
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		// Without a listener the result is dropped.
		if (delegate == null) {
			return;
		}
		switch (method) {
		case GETLAWLIST:
			delegate.getLawListDone(lawListResult);
			break;
		case GETSECTION:
			delegate.getSectionDone(sectionResult);
			break;
		case GETBOOK:
			delegate.getBookDone(bookResult);
			break;
		case GETBOOKS:
			delegate.getBooksDone(booksResult);
			break;
		default:
			break;
		}

	}
	private BookModel getBook() {
		String completeAddress = "law?" + params;
		ObjectMapper objectMapper = new ObjectMapper();

		BookModel book = null;
		try {
			// Only spaces are encoded, as %20. Only the first parsed book is used, so an empty
			// array throws inside the try and the method returns null.
			BookModel[] books = objectMapper.readValue(new URL(serverBaseAddress + completeAddress.replace(" ", "%20")), BookModel[].class);
			book = books[0];
		} catch (Exception e) {
			Log.e("", e.toString());
		}
		return book;
	}
	private ArrayList<BookModel> getBooks() {
		// For example, params "A;B" makes the requests law?book=A and law?book=B. A book that
		// fails is logged and left out, so the list can be shorter than the names.
		String[] bookNames = params.split(";");
		ArrayList<BookModel> books = new ArrayList<>();
		for (String bookName : bookNames) {
			String completeAddress = "law?" + "book="+ bookName;
			ObjectMapper objectMapper = new ObjectMapper();

			BookModel book = null;
			try {
				BookModel[] booksArray = objectMapper.readValue(new URL(serverBaseAddress + completeAddress.replace(" ", "%20")), BookModel[].class);
				book = booksArray[0];
				books.add(book);
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
		return books;
	}
	private ArrayList<SimpleBookModel> getLawList() {
		ObjectMapper objectMapper = new ObjectMapper();
		SimpleBookModel[] bookmodels = null;
		try {
			bookmodels = objectMapper.readValue(new URL(serverBaseAddress + "law/list"), SimpleBookModel[].class);
			return new ArrayList<SimpleBookModel>(Arrays.asList(bookmodels));
		} catch (Exception e) {
			Log.e("", e.toString());
			// Failure gives getLawListDone null rather than an empty list.
			return null;
		}
	}

	private SectionModel getSection() {
		String completeAddress = "law?" + params;
		ObjectMapper objectMapper = new ObjectMapper();

		SectionModel sm = null;
		try {
			ServerApiSectionResult[] sectionResults = objectMapper.readValue(new URL(serverBaseAddress + completeAddress.replace(" ", "%20")),
                    ServerApiSectionResult[].class);
			// A missing or empty response gives null instead of throwing.
			if (sectionResults != null && sectionResults.length > 0 && sectionResults[0].sections != null && sectionResults[0].sections.length > 0) {
				sm = sectionResults[0].sections[0];
			}
		} catch (Exception e) {
			Log.e("", e.toString());
		}
		return sm;
	}

	/**
	 * Must be set before execute, since doInBackground reads it on the worker thread.
	 */
	public void setParam(String param) {
		this.params = param;
	}
}
