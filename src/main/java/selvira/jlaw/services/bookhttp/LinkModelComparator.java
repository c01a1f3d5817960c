/*
 * Orders LinkModel values by their start field, largest first; equal starts compare as equal.
 */
package selvira.jlaw.services.bookhttp;

import java.util.Comparator;

public class LinkModelComparator implements Comparator<LinkModel> {

    @Override
    public int compare(LinkModel lhs, LinkModel rhs) {
        if (lhs.start > rhs.start){
            return -1;
        }else if (lhs.start < rhs.start){
            return 1;
        }
        return 0;
    }
}
