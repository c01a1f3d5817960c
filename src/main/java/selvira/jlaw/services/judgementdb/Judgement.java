/*
 * Holds the metadata of one judgement as read from the database. JudgementDataSource builds it
 * with the document number and then fills the other fields through the setters, one cursor row at
 * a time. Every field except the document number can stay null, and toString then prints such
 * fields as "null".
 */
package selvira.jlaw.services.judgementdb;

import java.util.Date;

public class Judgement {

    private String doknr;
    private String gertyp;
    private String spruchkoerper;
    private String normen;
    /**
     * Set only by the full-text search, where it holds a match excerpt with HTML font tags around
     * the hits.
     */
    private String snipped;
    /**
     * Null when the stored date text could not be parsed as yyyy-MM-dd.
     */
    private Date entsch_datum;
    private String aktenzeichen;
    private String doktyp;
    private String titelzeile;


    public Judgement(String doknr) {
        this.doknr = doknr;
    }

    /**
     * Joins the fields with "; " in a fixed order. The snippet is left out, and the date prints in
     * Date's default form.
     */
    public String toString() {
        return doknr
                + "; " + gertyp
                + "; " + spruchkoerper
                + "; " + entsch_datum
                + "; " + aktenzeichen
                + "; " + doktyp
                + "; " + titelzeile
                + "; " + normen;
    }

    public String getAktenzeichen() {
        return aktenzeichen;
    }
    public String getDoknr() {
        return doknr;
    }
    public String getDoktyp() {
        return doktyp;
    }
    public Date getEntsch_datum() {
        return entsch_datum;
    }
    public String getGertyp() {
        return gertyp;
    }
    public String getNormen() {
        return normen;
    }
    public String getSnipped () {
        return snipped;
    }
    public String getSpruchkoerper() {
        return spruchkoerper;
    }
    public String getTitelzeile() {
        return titelzeile;
    }


    public void setAktenzeichen(String aktenzeichen) {
        this.aktenzeichen = aktenzeichen;
    }
    public void setDoknr(String doknr) {
        this.doknr = doknr;
    }
    public void setDoktyp(String doktyp) {
        this.doktyp = doktyp;
    }
    public void setEntsch_datum(Date entsch_datum) {
        this.entsch_datum = entsch_datum;
    }
    public void setGertyp(String gertyp) {
        this.gertyp = gertyp;
    }
    public void setNormen(String normen) {
        this.normen = normen;
    }
    public void setSnipped(String snippet) { this.snipped = snippet; }
    public void setSpruchkoerper(String spruchkoerper) {
        this.spruchkoerper = spruchkoerper;
    }
    public void setTitelzeile(String titelzeile) {
        this.titelzeile = titelzeile;
    }


}
