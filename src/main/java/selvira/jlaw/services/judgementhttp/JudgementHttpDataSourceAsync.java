/*
 * Runs the judgement search off the UI thread. doInBackground fetches results for the first query
 * into the judgements field. onPostExecute then runs on the UI thread and passes them to the
 * listener, and they may be null if the fetch failed.
 */
package selvira.jlaw.services.judgementhttp;

import android.os.AsyncTask;

import java.util.ArrayList;

public class JudgementHttpDataSourceAsync extends AsyncTask<String, String, String>{
	
	HttpDataSourceListener delegate = null;
	ArrayList<JudgementHttp> judgements= new ArrayList<JudgementHttp>();
	
    public JudgementHttpDataSourceAsync(HttpDataSourceListener listener){ 
        delegate = listener;
    }
	
     @Override
     protected String doInBackground(String... queries) {
    	 JudgementHttpDataSource dataSource = new JudgementHttpDataSource();
         judgements = dataSource.getJudgementsOptimized(queries[0]);         
         return "";
     }

     @Override
     protected void onPostExecute(String result) {
    	 if(delegate != null) delegate.httpQueryDone(judgements);     
     }
}
