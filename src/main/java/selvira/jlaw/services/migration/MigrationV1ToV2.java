/*
 * Reads the old serialized book collection, builds a list of book labels to fetch again and hands
 * that list to the application controller for download. The old file is then deleted. The
 * controller's migrate-in-progress flag is set at the start and is not cleared in this class.
 */
package selvira.jlaw.services.migration;

import java.io.File;
import java.util.ArrayList;

import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.models.Book;
import selvira.jlaw.models.BookCollection;
import selvira.jlaw.services.storage.ObjectSerialization;

public class MigrationV1ToV2 implements Migration {
    File file;
    ApplicationController applicationController;
    ObjectSerialization<BookCollection> serializer;

    public MigrationV1ToV2(File file, ApplicationController applicationController) {
        this.file = file;
        this.applicationController = applicationController;
        serializer = new ObjectSerialization<BookCollection>(file);
    }

    @Override
    public void migrate(boolean keepBooks) {
        applicationController.setMigrateInProgress(true);

        // Deserialization can yield null, for example when the file is unreadable; the check below
        // then skips the old labels.
        BookCollection bookCollection = serializer.deserialize();
        ArrayList<String> bookLabelList = new ArrayList<String>();

        // When keepBooks is false or nothing was read, the list stays empty, so only the five
        // default labels are requested.
        if (bookCollection != null && keepBooks) {
            for (Book b : bookCollection.getBooks()) {
                bookLabelList.add(b.label);
            }
        }

        String[] keys = new String[]{"bgb", "patg", "stgb", "urhg", "uwg"};
        for (String key : keys) {
            // The contains check avoids duplicates: old labels [stgb, xyz] give [stgb, xyz, bgb,
            // patg, urhg, uwg].
            if (!bookLabelList.contains(key)) {
                bookLabelList.add(key);
            }
        }

        applicationController.downloadBookByBookLabel(bookLabelList.toArray(new String[0]));
        // The old file has been read, so it is removed now; a later start finds none.
        file.delete();
    }
}
