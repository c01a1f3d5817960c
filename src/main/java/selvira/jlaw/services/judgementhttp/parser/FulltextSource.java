package selvira.jlaw.services.judgementhttp.parser;

public enum FulltextSource {
	/**
	 * from curia.europa.eu
	 */
    CURIA,
    /**
     * From gesetze-bayern.de
     */
    BAYERN,
    /**
     * from nrwe.de
     */
    NRW,
    /**
     * This source is our own database.
     */
    NOTHING
}
