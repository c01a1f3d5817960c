package selvira.jlaw.services.bookhttp;

import java.util.ArrayList;

public interface ServerApiDoneListener {
	/**
	 * Called on the UI thread once the law list request has finished.
	 * 
	 * @param lawListResult
	 *            the loaded law list, or null on failure
	 */
	void getLawListDone(ArrayList<SimpleBookModel> lawListResult);

	void getSectionDone(SectionModel sectionResult);
	void getBookDone(BookModel bookResult);
	void getBooksDone(ArrayList<BookModel> booksResult);
}
