/*
 * Holds four parsed text sections of a judgement; missing sections stay null.
 */
package selvira.jlaw.services.judgementdb;

public class JudgementComplete {
    public String facts;
    public String reasonDecision;
    public String reason;
    public String tenor;
}
