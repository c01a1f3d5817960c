/*
 * Entry in the server's law list, holding label, title, file name, type and a downloaded flag.
 */
package selvira.jlaw.services.bookhttp;

import java.io.Serializable;

public class SimpleBookModel implements Serializable {

    public String _id;
    public String label = "";
    public String title = "";
    public String fileName = "";
    public String bookType = "";
    public boolean isDownloaded;



    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SimpleBookModel)) {
            return false;
        }
        SimpleBookModel bm = (SimpleBookModel) obj;

        // Books are equal when both label and title match, or, failing that, when their file names
        // match. Two books with different labels but the same file name therefore count as equal.
        if (bm.label != null && bm.title != null && label.equals(bm.label) && title.equals(bm.title))
            return true;
        else if (fileName.equals(bm.fileName)) {
            return true;
        } else {
            return false;
        }

    }
}
