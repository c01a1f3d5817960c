/*
 * Reads judgement rows from an SQLite database file into Judgement and MainSentence objects, and
 * can build and search an FTS4 full-text table over titles and Leitsätze. Each public method opens
 * the file through openDatabase, runs its statements, copies cursor rows by fixed column indexes
 * and closes the database again before returning normally. No connection is kept between calls.
 * The three judgement queries share one row mapping: unparsable dates become null, and rows
 * without a document number are dropped.
 */
package selvira.jlaw.services.judgementdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JudgementDataSource {

    // Logcat tag
    private static final String LOG_TAG = "JudgementDataSource";

    // Database fields

    public static final String JUDGEMENT_TABLE = "rechtsprechung";
    public static final String SECTION_TABLE = "normen";
    public static final String MAINSENTENCE_TABLE = "leitsaetze";

    /**
     * Replaced by every openDatabase call and closed by closeDatabase, so it is only valid between
     * those two calls within one method.
     */
    private SQLiteDatabase database;
    private File databaseFile;

    Context context;

    public JudgementDataSource(Context context, File databaseFile) {
        Log.d(LOG_TAG,  "Die Datenbank wurde geöffnet");
        this.context = context;
        this.databaseFile = databaseFile;
    }

    public JudgementDataSource(File databaseFile) {
        Log.d(LOG_TAG,  "Die Datenbank wurde geöffnet");
        this.databaseFile = databaseFile;
    }


    /**
     * Opens the file read-write without a create flag, so SQLite throws on a missing file instead
     * of creating an empty database. Write access is needed by createVirtualTable.
     */
    private void openDatabase() {
        database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    // Getter Judgements zu einer Norm
    public ArrayList<Judgement> getJudgementsByNorm(String gesetz, String par) {

        ArrayList<Judgement> judgements = new ArrayList<Judgement>();

        openDatabase();

        // Removes every § and outer whitespace, so "§ 823 " is looked up as "823".
        String paragraph = par.replace("§", "").trim();

        Cursor cursor ;

        // Joins each judgement with its norm rows and keeps those whose paragraph and gesetzbuch
        // match the bound values, newest decision date first. The eight selected columns are read
        // by index 0 to 7 below. A null gesetz is bound as the text "null".
        cursor = database.rawQuery("SELECT r.doknr, gertyp, spruchkoerper, entsch_datum, aktenzeichen, doktyp, titelzeile, normen FROM rechtsprechung as r, normen as n WHERE r.doknr == n.doknr AND n.paragraph == ? AND gesetzbuch == ? order by  entsch_datum desc", new String[]{paragraph, String.valueOf(gesetz)});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Judgement judgement = new Judgement(cursor.getString(0));

                judgement.setGertyp(cursor.getString(1));
                judgement.setSpruchkoerper(cursor.getString(2));
                try {
                    // A null date, or one not in yyyy-MM-dd form, throws here; the row keeps a
                    // null date instead of being dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    judgement.setEntsch_datum(sdf.parse(cursor.getString(3)));
                } catch (Exception ex) {
                    judgement.setEntsch_datum(null);
                }
                judgement.setAktenzeichen(cursor.getString(4));
                judgement.setDoktyp(cursor.getString(5));
                judgement.setTitelzeile(cursor.getString(6));
                judgement.setNormen(cursor.getString(7));
                // Rows whose document number is null or only whitespace are skipped.
                if(judgement.getDoknr() != null) {

                    if (!judgement.getDoknr().trim().equals("")) {
                        judgements.add(judgement);
                    }
                }


                cursor.moveToNext();
            }
        }

        cursor.close();
        closeDatabase();

        return judgements;
    }
    /**
     * Builds the FTS4 table vt_rechtsprechung, whose text column holds the title plus every
     * Leitsatz of the judgement, joined by "; ", and then merges the index with the optimize
     * command. The inner join leaves out judgements with no Leitsatz. If the table already exists,
     * the CREATE fails and the catch skips the insert, so a second call adds no duplicate rows.
     */
    public void createVirtualTable () {
        openDatabase();

        try {
            database.execSQL("CREATE VIRTUAL TABLE 'vt_rechtsprechung' USING fts4 ( 'doknr','text' );");
            database.execSQL("insert into 'vt_rechtsprechung' (doknr,text) select rechtsprechung.doknr, (titelzeile  || '; '|| group_concat(leitsatz, '; ')) from Rechtsprechung join leitsaetze on rechtsprechung.doknr = leitsaetze.doknr group by leitsaetze.doknr, titelzeile;");
            database.execSQL("INSERT INTO vt_rechtsprechung(vt_rechtsprechung) VALUES('optimize');");

        } catch (Exception ex){
            Log.e("DATABASE ERROR:", ex.getMessage());
        }

        closeDatabase();
    }

    // Volltextsuche über die virtuelle Tabelle
    public ArrayList<Judgement> getJudgementsOptimized(String query) {

        ArrayList<Judgement> judgements = new ArrayList<Judgement>();

        openDatabase();

        Cursor cursor ;

        // Appending * turns the last word into a prefix term, so "miet" also finds "mietvertrag".
        // The snippet wraps hits in the given font tags, joins parts with "... ", searches any
        // column (-1) and spans up to 64 tokens. At most 50 rows are returned, newest first.
        cursor = database.rawQuery("select snippet(vt_rechtsprechung,'<font color=\"#037AFE\">','</font>','... ',-1,64) as snippet,* from  vt_rechtsprechung join rechtsprechung on vt_rechtsprechung.doknr = rechtsprechung.doknr where text match ? order by  entsch_datum desc limit 50;", new String[]{query + "*"});
        // getCount runs the query; text that is no valid match expression, e.g. with an unbalanced
        // quote, finds nothing.
        try {
            cursor.getCount();
        } catch (Exception ex) {
            cursor.close();
            closeDatabase();
            return judgements;
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Column 0 is the snippet and 1 and 2 are the virtual table's doknr and text. The
                // rechtsprechung columns start at 3, so its gertyp is read at 4 and normen at 10.
                Judgement judgement = new Judgement(cursor.getString(1));

                judgement.setGertyp(cursor.getString(4));
                judgement.setSpruchkoerper(cursor.getString(5));
                judgement.setSnipped(cursor.getString(0));
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    judgement.setEntsch_datum(sdf.parse(cursor.getString(6)));
                } catch (Exception ex) {
                    judgement.setEntsch_datum(null);
                }
                judgement.setAktenzeichen(cursor.getString(7));
                judgement.setDoktyp(cursor.getString(8));
                judgement.setTitelzeile(cursor.getString(9));
                judgement.setNormen(cursor.getString(10));
                if(judgement.getDoknr() != null) {

                    if (!judgement.getDoknr().trim().equals("")) {
                        judgements.add(judgement);
                    }
                }


                cursor.moveToNext();
            }
        }

        cursor.close();
        closeDatabase();

        return judgements;
    }

    // Getter Judgements
    public ArrayList<Judgement> getJudgements(String where, String additional) {

        ArrayList<Judgement> judgements = new ArrayList<Judgement>();

        openDatabase();

        // WHERE is prefixed only when where is non-empty. Both strings go into the SQL text
        // unchanged, so any values in them must already be quoted and escaped, as getJudgement
        // does.
        if(where != null && !where.equals("")) {
            where = " WHERE " + where;
        } else {
            where = "";
        }

        Cursor cursor ;

        // SELECT * ties the indexes below to the table's column order: doknr, gertyp,
        // spruchkoerper, entsch_datum, aktenzeichen, doktyp, titelzeile, normen.
        cursor = database.rawQuery("SELECT * FROM " + JUDGEMENT_TABLE + " "  + where + " " + additional, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Judgement judgement = new Judgement(cursor.getString(0));

                judgement.setGertyp(cursor.getString(1));
                judgement.setSpruchkoerper(cursor.getString(2));
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    judgement.setEntsch_datum(sdf.parse(cursor.getString(3)));
                } catch (Exception ex) {
                    judgement.setEntsch_datum(null);
                }
                judgement.setAktenzeichen(cursor.getString(4));
                judgement.setDoktyp(cursor.getString(5));
                judgement.setTitelzeile(cursor.getString(6));
                judgement.setNormen(cursor.getString(7));
                if(judgement.getDoknr() != null) {

                    if (!judgement.getDoknr().trim().equals("")) {
                        judgements.add(judgement);
                    }
                }


                cursor.moveToNext();
            }
        }

        cursor.close();
        closeDatabase();

        return judgements;
    }

    public Judgement getJudgement(String doknr) {
        // Doubles single quotes, so a'b becomes 'a''b' in the SQL. get(0) throws
        // IndexOutOfBoundsException when no row matches, and a null doknr is searched as the text
        // null.
        return getJudgements("doknr = '" + String.valueOf(doknr).replace("'", "''") + "'", "LIMIT 1").get(0);
    }

    // Getter Mainsentences
    public ArrayList<MainSentence> getMainSentences(String doknr) {
        ArrayList<MainSentence> leitsaetze = new ArrayList<MainSentence>();

        openDatabase();

        // Columns are read as id, document number and text. There is no ORDER BY, so rows come in
        // whatever order SQLite returns.
        Cursor cursor = database.rawQuery("SELECT * FROM " + MAINSENTENCE_TABLE + " WHERE dokNr = ?", new String[]{String.valueOf(doknr)});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MainSentence leitsatz = new MainSentence(cursor.getInt(0));
                leitsatz.setDokNr(cursor.getString(1));
                leitsatz.setLeitsatz(cursor.getString(2));

                leitsaetze.add(leitsatz);

                cursor.moveToNext();
            }
        }

        cursor.close();
        closeDatabase();

        return leitsaetze;
    }

    /**
     * Needs a preceding openDatabase; the shared handle is closed but not cleared.
     */
    private void closeDatabase() {
        Log.d(LOG_TAG,  "Die Datenbank wurde geschlossen.");
        database.close();
    }
}
