package selvira.jlaw.services.judgementdb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

import selvira.jlaw.services.FileDownload;
import selvira.jlaw.services.FileUnzip;

/**
 * Downloads a judgement archive by its document number, unzips it and parses the XML into a
 * JudgementComplete, reporting progress to an optional bar.
 */
public class DynamicLoader extends AsyncTask<String, String, String> {

    private JudgementComplete judgement;

    // View zum Setzen der Status Bar
    protected ProgressBar bar;
    protected Context context;
    /**
     * Set before execute; receives the parsed judgement, or null when a step before parsing
     * completes throws.
     */
    public DynamicLoaderListener delegate = null;

    // Konstruktor mit der StatusBar und dem Kontext
    public DynamicLoader(ProgressBar bar, Context context) {
        this.bar = bar;
        this.context = context;
    }

    /**
     * Only the first argument is read: the document number.
     */
    @Override
    protected String doInBackground(String... strings) {

        // Starte Prozess zum Runterladen und Filtern des Urteils
       processDownload(strings[0]);

        return null;
    }

    // Prozess zum Downloaden und Filtern des Urteils
    protected String processDownload(String codeDoknr){

        // The document number is both the URL suffix and the local file name the download is
        // looked up under.
        FileDownload fd = new FileDownload(this.context);
        FileUnzip fz = new FileUnzip();

        try {

            // Lade Urteil von geg. URL
            fd.downloadFile(System.getProperty("jlaw.judgementDocsUrl", "https://www.rechtsprechung-im-internet.de/jportal/docs/bsjrs/")+"jb-"+codeDoknr+".zip", codeDoknr);

            // Setze Progress auf 50
            publishProgress("50");

            // Downloaded file
            File downloadedFile = this.context.getFileStreamPath(codeDoknr);

            // Entpacke Datei
            String fileNameXML = fz.unzipFile(downloadedFile);

            // Setze Progress auf 75
            publishProgress("75");

            // XML Datei
            File xmlFile = this.context.getFileStreamPath(fileNameXML);

            // Filter Urteil
            judgement = new JudgementParser(new JudgementLexer(xmlFile)).getJudgement();

            // Setze Progress auf 90
            publishProgress("90");

            // The files are removed only after parsing; an exception earlier skips both deletes.
            xmlFile.delete();

            // Setze Progress auf 95
            publishProgress("95");

            downloadedFile.delete();

            // Setze Progress auf 100
            publishProgress("100");

        } catch(Exception e){
            // Errors are logged, not rethrown, so onPostExecute still runs and passes on whatever
            // judgement was set.
            if(e.getMessage() != null) {
                Log.e("Error:", e.getMessage());
            }
        }

        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Setze die Visiblität der StatusBar bevor es ausgeführt wird
        if(bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {

        // Setze den Update des Progresses
        if(bar != null) {
            // Progress travels as a string and is parsed back to int; only 50, 75, 90, 95 and 100
            // are published.
            bar.setProgress(Integer.parseInt(values[0]));
        }
    }

    @Override
    protected void onPostExecute(String o) {
        // Setze die StatusBar wieder zurück auf Progress 0 und setze die Visibilität auf Invis
        if(bar != null) {
            // Hide and reset so the bar starts at 0 on the next run.
            bar.setVisibility(View.INVISIBLE);
            bar.setProgress(0);
        }

        // Return Judgement to delegate
        if(delegate != null){
            delegate.dynamicLoaderDone(judgement);
        }
    }
}
