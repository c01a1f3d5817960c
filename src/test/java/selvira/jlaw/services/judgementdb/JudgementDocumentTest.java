/*
 * Feeds judgement XML through JudgementLexer and JudgementParser, and one tatbestand element
 * straight into TokenFacts, and checks the text each section becomes. The lexer reads from a file,
 * so write() first puts each XML string into a temporary one. The parser takes a lexer and fills a
 * JudgementComplete's tenor, facts, reasonDecision and reason fields.
 */
package selvira.jlaw.services.judgementdb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A judgement document's XML through JudgementLexer, JudgementParser and the tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class JudgementDocumentTest {

    /**
     * UTF-8 is needed for umlauts such as in Kläger; the file is removed when the JVM exits.
     */
    private static File write(String xml) throws Exception {
        File file = File.createTempFile("judgement", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void parserKeepsEachKnownSectionAndSkipsUnknownOnes() throws Exception {
        // Known sections tenor, tatbestand, entscheidungsgruende and gruende, with the unknown
        // abweichendemeinung and anhang in between.
        File file = write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dokument>\n<doknr>X1</doknr>\n"
                + "<tenor>\n<p>Die Klage wird abgewiesen.</p>\n<p>Der Kläger trägt die Kosten.</p>\n</tenor>\n"
                + "<abweichendemeinung><p>Anders</p></abweichendemeinung>\n"
                + "<tatbestand>\n<dl><dt><a>1</a></dt><dd><p>Der Kläger kaufte ein Auto.</p></dd></dl>\n</tatbestand>\n"
                + "<entscheidungsgruende>\n<sup>2</sup>\n<p>Die Klage ist unbegründet.</p>\n<p>Ohne Nummer.</p>\n</entscheidungsgruende>\n"
                + "<gruende>\n<p>Alte Gründe.</p>\n</gruende>\n<anhang>Anhang</anhang>\n</dokument>\n");
        JudgementComplete judgement = new JudgementParser(new JudgementLexer(file)).getJudgement();
        // Paragraphs are joined by one blank line, and the whitespace around the section is
        // dropped.
        assertEquals("Die Klage wird abgewiesen.\n\nDer Kläger trägt die Kosten.", judgement.tenor);
        // The number in the tatbestand's dt/a becomes a <sup> prefix.
        assertEquals("<sup>1</sup>Der Kläger kaufte ein Auto.", judgement.facts);
        // Here the number comes from a bare <sup> before the paragraphs and prefixes only the
        // first one.
        assertEquals("<sup>2</sup>Die Klage ist unbegründet.\n\nOhne Nummer.", judgement.reasonDecision);
        // gruende and entscheidungsgruende stay apart even though one name ends with the other.
        assertTrue(judgement.reason.contains("Alte Gründe.") && !judgement.reason.contains("unbegründet"));

        // the lexer hands out one token per known section, then EOF
        JudgementLexer lexer = new JudgementLexer(file);
        // One token per known section in document order; the two unknown sections yield none.
        Class<?>[] kinds = {TokenTenor.class, TokenFacts.class, TokenReasonDecision.class, TokenReason.class, TokenEOF.class};
        for (Class<?> kind : kinds) {
            assertEquals(kind, lexer.nextToken().getClass());
        }

        // a document with no known section leaves every part empty
        JudgementComplete empty = new JudgementParser(new JudgementLexer(write(
                "<dokument>\n<doknr>X2</doknr>\n<anhang>Anhang</anhang>\n</dokument>"))).getJudgement();
        // Missing sections stay null rather than empty strings.
        assertNull(empty.tenor);
        assertNull(empty.facts);
        assertNull(empty.reasonDecision);
        assertNull(empty.reason);

        // sections without whitespace between them
        assertEquals("T", new JudgementParser(new JudgementLexer(write(
                "<dokument><gruende><p>G</p></gruende><tenor><p>T</p></tenor></dokument>"))).getJudgement().tenor);
    }

    @Test
    public void factsIndentByStyleAndKeepSubscripts() throws Exception {
        // Margins of 72, 90, 162 and 20 pt expect one, two, three and no tabs; the last dl has no
        // dt and so gets no number.
        String xml = "<norm><tatbestand>"
                + "<dl><dt><a>1</a></dt><dd><p style=\"margin-left:72pt\">Erstens<br/>weiter</p></dd></dl>"
                + "<dl><dt><a>2</a></dt><dd><p style=\"margin-left:90pt\">CO<sub>2</sub> <strong>fett</strong></p></dd></dl>"
                + "<dl><dt><a>3</a></dt><dd><p style=\"margin-left:162pt\">tief<br/>tiefer</p></dd></dl>"
                + "<dl><dt><a>4</a></dt><dd><p style=\"margin-left:20pt\">flach<br/>bleibt</p></dd></dl>"
                + "<dl><dd><p style=\"margin-left:72pt\">ohne Nummer</p></dd></dl>"
                + "</tatbestand></norm>";
        // Parsed in memory with the JDK DOM builder, since TokenFacts takes an Element rather than
        // a file.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element norm = doc.getDocumentElement();
        // isThis must accept the norm element that wraps the tatbestand.
        assertTrue(TokenFacts.isThis(norm));
        // Each line, including those after <br/>, starts with its paragraph's tabs; <sub> stays as
        // markup, while <strong> leaves only its text after the same tabs.
        assertEquals("<sup>1</sup>\tErstens\n\tweiter\n\n"
                + "<sup>2</sup>\t\tCO<sub>2</sub>\t\t fett\n\n"
                + "<sup>3</sup>\t\t\ttief\n\t\t\ttiefer\n\n"
                + "<sup>4</sup>flach\nbleibt\n\n"
                + "ohne Nummer", new TokenFacts(norm).getValue());
    }
}
