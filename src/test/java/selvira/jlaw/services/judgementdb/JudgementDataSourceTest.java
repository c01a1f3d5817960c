/*
 * Builds a temporary SQLite file with the rechtsprechung, normen and leitsaetze tables holding
 * three judgements, then checks JudgementDataSource's lookups by norm, by doknr, of main sentences
 * and through its full-text index. The @Before method rebuilds the file for each test and closes
 * it before JudgementDataSource opens it, so both tests start from the same three rows.
 */
package selvira.jlaw.services.judgementdb;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Queries on a small judgement database of the downloaded layout.
 */
@RunWith(RobolectricTestRunner.class)
public class JudgementDataSourceTest {
    /**
     * Database file rebuilt before each test.
     */
    private File file;

    @Before
    public void createDatabase() throws Exception {
        file = File.createTempFile("judgements", ".sqlite3");
        // The temp file only supplies a unique name; it is deleted so that openOrCreateDatabase
        // starts with no file at that path.
        file.delete();
        file.deleteOnExit();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE rechtsprechung (doknr TEXT PRIMARY KEY, gertyp TEXT, spruchkoerper TEXT, entsch_datum TEXT,"
                + " aktenzeichen TEXT, doktyp TEXT, titelzeile TEXT, normen TEXT)");
        db.execSQL("CREATE TABLE normen (doknr TEXT, paragraph TEXT, gesetzbuch TEXT)");
        db.execSQL("CREATE TABLE leitsaetze (id INTEGER PRIMARY KEY, doknr TEXT, leitsatz TEXT)");
        // Each row holds doknr, court type, decision date, file number, title, section number and
        // code.
        String[][] rows = {
                {"OLD", "BGH", "2008-03-04", "VI ZR 1/07", "Haftung beim Kaufvertrag", "823", "BGB"},
                {"NEW", "BGH", "2015-06-11", "I ZR 2/14", "Schadensersatz nach Kündigung", "823", "BGB"},
                {"PAT", "OLG", "2016-02-18", "6 U 3/15", "Kaufpreis für ein Patent", "139", "PatG"}};
        for (String[] r : rows) {
            // The normen column is built from section and code, e.g. "§ 823 BGB"; spruchkoerper
            // and doktyp are the same fixed values for every row.
            db.execSQL("INSERT INTO rechtsprechung VALUES (?,?,'1. Senat',?,?,'Urteil',?,?)",
                    new Object[]{r[0], r[1], r[2], r[3], r[4], "§ " + r[5] + " " + r[6]});
            // normen stores the bare number "823", while the norm query is tested with and without
            // "§ ".
            db.execSQL("INSERT INTO normen VALUES (?,?,?)", new Object[]{r[0], r[5], r[6]});
        }
        // OLD gets two main sentences, NEW one and PAT none; the full-text test relies on PAT
        // having none.
        db.execSQL("INSERT INTO leitsaetze (doknr, leitsatz) VALUES ('OLD', 'Der Verkäufer haftet.'), ('OLD', 'Auch für Gehilfen.'),"
                + " ('NEW', 'Die Kündigung war wirksam.')");
        db.close();
    }

    @Test
    public void normQueryFindsJudgementsOfThatSectionNewestFirst() {
        JudgementDataSource source = new JudgementDataSource(file);
        // Both spellings of the section must give the same two hits.
        for (String section : new String[]{"§ 823", "823"}) {
            ArrayList<Judgement> found = source.getJudgementsByNorm("BGB", section);
            assertEquals(2, found.size());
            // NEW, decided 2015, comes before OLD, decided 2008, so results are ordered by date,
            // newest first.
            assertEquals("NEW", found.get(0).getDoknr());
            assertEquals("OLD", found.get(1).getDoknr());
            assertEquals("VI ZR 1/07", found.get(1).getAktenzeichen());
        }
        // 823 appears only under BGB, so the code must narrow the match as well.
        assertEquals(0, source.getJudgementsByNorm("PatG", "823").size());
        assertEquals("Kaufpreis für ein Patent", source.getJudgement("PAT").getTitelzeile());
        assertEquals(2, source.getMainSentences("OLD").size());
    }

    @Test
    public void fullTextSearchMatchesTitleAndMainSentencesByPrefix() {
        JudgementDataSource source = new JudgementDataSource(file);
        source.createVirtualTable();
        source.createVirtualTable(); // a second build is refused and changes nothing

        // "Kauf" is a prefix of both Kaufvertrag and Kaufpreis, yet only OLD matches.
        ArrayList<Judgement> found = source.getJudgementsOptimized("Kauf");
        assertEquals(1, found.size()); // PAT has no main sentence, so it is not indexed
        assertEquals("OLD", found.get(0).getDoknr());
        assertEquals("BGH", found.get(0).getGertyp());
        assertEquals("Urteil", found.get(0).getDoktyp());
        // The highlight wraps the whole word Kaufvertrag, not just the typed prefix.
        assertTrue(found.get(0).getSnipped(), found.get(0).getSnipped().contains("<font color=\"#037AFE\">Kaufvertrag</font>"));

        // "wirksam" occurs only in NEW's main sentence, so main sentences are searched as well as
        // titles.
        assertEquals("NEW", source.getJudgementsOptimized("wirksam").get(0).getDoknr());
        // "Patent" appears only in PAT's title, and PAT is not in the index.
        assertEquals(0, source.getJudgementsOptimized("Patent").size());
        assertEquals(0, source.getJudgementsOptimized("\"Kauf").size()); // an unbalanced quote finds nothing
    }
}
