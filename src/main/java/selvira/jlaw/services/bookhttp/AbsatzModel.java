/*
 * Holds one paragraph's text together with its list of sentences.
 */
package selvira.jlaw.services.bookhttp;

import java.util.ArrayList;

public class AbsatzModel {
    public String absatz;
    public ArrayList<String> sentences;
}
