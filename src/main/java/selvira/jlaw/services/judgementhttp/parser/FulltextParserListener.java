/*
 * Callback through which a fulltext parser hands back the finished text.
 */
package selvira.jlaw.services.judgementhttp.parser;

public interface FulltextParserListener {
    void queryDone(String fulltext);
}
