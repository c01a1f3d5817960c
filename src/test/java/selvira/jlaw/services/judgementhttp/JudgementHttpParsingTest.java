/*
 * Checks how FullTextParser maps a stored file path to its source and web address, how
 * FulltextParserNRW strips an NRW page, and how JudgementHttpDataSource turns a search answer into
 * JudgementHttp objects and snippet lists. The path tests build their JudgementHttp through at(),
 * which sets only path and fulltext. The JSON test passes the response object and the whole answer
 * separately, since highlighting sits beside response.
 */
package selvira.jlaw.services.judgementhttp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import selvira.jlaw.services.judgementhttp.parser.FullTextParser;
import selvira.jlaw.services.judgementhttp.parser.FulltextParserNRW;
import selvira.jlaw.services.judgementhttp.parser.FulltextSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The online search's answer and the full-text sources it points to.
 */
@RunWith(RobolectricTestRunner.class)
public class JudgementHttpParsingTest {
    /**
     * Backslash-separated prefix; the folder after it selects the source.
     */
    private static final String BASE = "C:\\Users\\Developer\\workspace\\tikaImport\\io\\Rechtsprechung\\";

    /**
     * The fixed fulltext "Volltext" is what the own-document case expects back.
     */
    private static JudgementHttp at(String path) {
        JudgementHttp judgement = new JudgementHttp();
        judgement.path = path;
        judgement.fulltext = "Volltext";
        return judgement;
    }

    @Test
    public void fullTextSourceAndAddressFollowThePath() {
        // The EuGH folder maps to CURIA, and the docid in the file name becomes the docid
        // parameter of a German print address.
        FullTextParser curia = new FullTextParser(at(BASE + "EuGH\\target\\docid=139407.html"), null);
        assertEquals(FulltextSource.CURIA, curia.fulltextIsFrom());
        assertEquals("http://curia.europa.eu/juris/document/document_print.jsf?doclang=DE&docid=139407", curia.getURL());

        // The RTF file name without its extension becomes the document id in the address.
        FullTextParser bayern = new FullTextParser(at(BASE + "Bayern\\Entscheidungen-Bayern\\RTF\\Y-300-Z-BECKRS-B-2016-N-90101.RTF"), null);
        assertEquals(FulltextSource.BAYERN, bayern.fulltextIsFrom());
        assertEquals("http://www.gesetze-bayern.de/Content/Document/Y-300-Z-BECKRS-B-2016-N-90101", bayern.getURL());

        // The part of the path after the NRW folder, with backslashes turned into slashes, becomes
        // the address.
        FullTextParser nrw = new FullTextParser(at(BASE + "NRW\\www.justiz.nrw.de\\nrwe\\olgs\\hamm\\j2014\\I_9_U_901_13_Urteil.html"), null);
        assertEquals(FulltextSource.NRW, nrw.fulltextIsFrom());
        assertEquals("http://www.justiz.nrw.de/nrwe/olgs/hamm/j2014/I_9_U_901_13_Urteil.html", nrw.getURL());

        // our own documents: no address; the stored text comes back and the path gives the doknr
        JudgementHttp own = at(BASE + "Rechtsprechung-im-Internet\\target\\KORE300012015.xml");
        // After these calls docNr holds the file name without ".xml".
        FullTextParser ownParser = new FullTextParser(own, null);
        assertEquals(FulltextSource.NOTHING, ownParser.fulltextIsFrom());
        // A source without an address gives an empty string rather than null.
        assertEquals("", ownParser.getURL());
        assertEquals("Volltext", ownParser.getFulltext());
        assertEquals("KORE300012015", own.docNr);
    }

    @Test
    public void nrwCleanUpDropsCommentsScreenOnlyParagraphsAndLogo() {
        // A page with a multi-line comment, the logo link to nrwe.de, two screen-class paragraphs
        // and an ordinary link.
        String page = "<body>\n<!-- Kopf\nbereich -->\n<a href=\"http://www.nrwe.de\"><img src=\"/logo.gif\"></a>\n"
                + "<p class=\"screen\">Druckversion</p>\n<h1>OLG Hamm</h1>\n<p>Tenor</p>\n"
                + "<p class=\"screen\">Zur&uuml;ck</p>\n<a href=\"http://example.org\">Link</a>\n</body>";
        // Each removed part leaves its surrounding newlines, which gives the run of empty lines;
        // the example.org link stays, so only the logo link goes.
        assertEquals("<body>\n\n\n\n<h1>OLG Hamm</h1>\n<p>Tenor</p>\n\n<a href=\"http://example.org\">Link</a>\n</body>",
                new FulltextParserNRW(null).removeTag(page));
    }

    @Test
    public void searchAnswerBecomesJudgementsWithSnippets() throws Exception {
        // Two hits: one with an ISO date and highlight lines, one with an unreadable date, an
        // empty extract and an empty highlight entry.
        JSONObject answer = new JSONObject("{\"response\":{\"docs\":["
                + "{\"gericht\":\"EuGH\",\"volltext\":\"Text A\",\"aktenzeichen\":\"C-1/12\",\"datum\":\"2013-09-19T00:00:00Z\","
                + "\"extract\":\"Satz\",\"pfad\":\"p1\",\"score\":2.5,\"entscheidungstyp\":\"Urteil\"},"
                + "{\"gericht\":\"BGH\",\"volltext\":\"Text B\",\"aktenzeichen\":\"I ZR 1/14\",\"datum\":\"unbekannt\","
                + "\"extract\":\"\",\"pfad\":\"p2\",\"score\":1,\"entscheidungstyp\":\"Beschluss\"}]},"
                + "\"highlighting\":{\"p1\":{\"volltext\":[\"a <span>b</span>\",\"c\"]},\"p2\":{}}}");
        JudgementHttpDataSource source = new JudgementHttpDataSource();
        ArrayList<JudgementHttp> judgements = source.getJudgements(answer.getJSONObject("response"));
        assertEquals(2, judgements.size());
        JudgementHttp first = judgements.get(0);
        // Court, decision type, date as dd.MM.yyyy and file number are joined by ", ":
        // 2013-09-19T00:00:00Z gives 19.09.2013.
        assertEquals("EuGH, Urteil, 19.09.2013, C-1/12", first.getMetaData());
        assertEquals("p1", first.path);
        // Delta 0 means the score must come through exactly.
        assertEquals(2.5, first.score, 0);
        assertEquals("Text A", first.fulltext);
        // an unreadable date is left out and the metadata shrink to the file number
        assertNull(judgements.get(1).date);
        assertEquals("I ZR 1/14", judgements.get(1).getMetaData());

        // Snippets are looked up by the hit's path under highlighting and keep their markup.
        assertEquals(2, source.getSnippeds(answer, "p1").size());
        assertEquals("a <span>b</span>", source.getSnippeds(answer, "p1").get(0));
        // An empty highlight entry gives an empty list, not an exception.
        assertEquals(0, source.getSnippeds(answer, "p2").size());
    }
}
