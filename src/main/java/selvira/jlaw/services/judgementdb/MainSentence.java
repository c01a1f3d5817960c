/*
 * Holds one Leitsatz row: its id, the document number of its judgement and the sentence text,
 * filled by JudgementDataSource.getMainSentences.
 */
package selvira.jlaw.services.judgementdb;

public class MainSentence {

    private int id;
    private String dokNr;
    private String leitsatz;

    public MainSentence(int id) {
        this.id = id;
    }

    public String getDokNr() {
        return dokNr;
    }
    public int getId() {
        return id;
    }
    public String getLeitsatz() {
        return leitsatz;
    }

    public void setDokNr(String dokNr) {
        this.dokNr = dokNr;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setLeitsatz(String leitsatz) {
        this.leitsatz = leitsatz;
    }
}
