package selvira.jlaw.services.judgementdb;

import android.os.AsyncTask;

import java.util.ArrayList;

import selvira.jlaw.activities.ApplicationController;

/**
 * Runs getJudgementsByNorm off the UI thread; execute with the law code and then the paragraph.
 */
public class JudgementDataSourceAsync extends AsyncTask<String, String, String> {

    DataSourceListener delegate = null;
    ArrayList<Judgement> judgements = new ArrayList<>();
    ApplicationController applicationController;

    public JudgementDataSourceAsync(DataSourceListener delegate, ApplicationController app)
    {
        this.delegate = delegate;
        this.applicationController = app;
    }

    @Override
    protected String doInBackground(String... strings) {

        JudgementDataSource data = new JudgementDataSource(null, applicationController.getDbFile());

        judgements = data.getJudgementsByNorm(strings[0], strings[1]);

        return "";
    }

    /**
     * delegate must be non-null; judgements starts as an empty list, so the callback never gets null.
     */
    @Override
    protected void onPostExecute(String result) {

        // Rufe queryDone mit der Liste der Urteile auf
        delegate.queryDone(judgements);
    }
}
