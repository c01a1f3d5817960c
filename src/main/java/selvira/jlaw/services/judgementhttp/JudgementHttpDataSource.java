/*
 * Fetches judgement search results over HTTP and turns the JSON reply into JudgementHttp objects.
 * getJudgementsOptimized drives the flow. getJSONString downloads the body for the URL-encoded
 * query, and getJudgements maps each entry of response.docs. getSnippeds then fills each
 * judgement's highlighted fragments from the top-level highlighting object, keyed by document
 * path.
 */
package selvira.jlaw.services.judgementhttp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JudgementHttpDataSource {

	/**
	 * The encoded query is appended directly after q=, so this prefix must end with that
	 * parameter.
	 */
	String url = "http://judgements.example/proxy.php?q=";
	
	public ArrayList<JudgementHttp> getJudgementsOptimized(String query){
	
		String content = getJSONString(query);
				
		try{			
			JSONObject jsonObject = new JSONObject(content);
			
			JSONObject responseObject = jsonObject.getJSONObject("response");
			
			ArrayList<JudgementHttp> list = getJudgements(responseObject);
			
			for(JudgementHttp j : list ){
				j.snippeds = getSnippeds(jsonObject, j.path);				
			}
			
			return list;			
		}catch (Exception ex){
			Log.e("JudgementHttpDataSource", ex.getMessage());			
		}
	
		// A failed download returns an empty string, and any network or JSON error ends here, so
		// callers must treat null as no result rather than as an empty list.
		return null;
	}
	
	public ArrayList<JudgementHttp> getJudgements(JSONObject response) throws Exception{

		ArrayList<JudgementHttp> list = new ArrayList<JudgementHttp>();

		JSONArray docs = response.getJSONArray("docs");

		/*
			{"gericht":"EuGH",
			"datum":"2013-09-19T00:00:00Z",
			"aktenzeichen":"(Urteil) - EUGH: C-216/12 (2013)",
			"pfad":"...\\Rechtsprechung\\EuGH\\target\\62012J0216 EUGH.html",*/
		
		int lengthOfDocs = docs.length();
		
		for(int i = 0; i <  lengthOfDocs; i++){

			JSONObject jsonJudgementObj = docs.getJSONObject(i);

			JudgementHttp judgement = new JudgementHttp();
			judgement.court = jsonJudgementObj.getString("gericht");
			judgement.fulltext = jsonJudgementObj.getString("volltext");
			judgement.referenceNumber = jsonJudgementObj.getString("aktenzeichen");
			
			//Get Date
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date;
			try{
				// parse reads only the leading yyyy-MM-dd part and ignores the trailing text, so
				// 2013-09-19T00:00:00Z becomes midnight of 19 September 2013 in local time.
				date = formatter.parse(jsonJudgementObj.getString("datum"));
			}catch(Exception e){
				// A null date makes getMetaData fall back to the reference number alone.
				date = null;
			}
			
			judgement.date = date;
			judgement.extract = jsonJudgementObj.getString("extract");
			judgement.path = jsonJudgementObj.getString("pfad");
			judgement.score = jsonJudgementObj.getDouble("score");
			judgement.typ = jsonJudgementObj.getString("entscheidungstyp");
			
			list.add(judgement);      
		}

		return list;	
	}

	public ArrayList<String> getSnippeds(JSONObject json, String path) throws Exception{

		ArrayList<String> list = new ArrayList<String>();

		JSONObject highlighting = json.getJSONObject("highlighting");
		
		// Highlighting is keyed by document path, so every path in docs needs an entry here, or
		// the exception aborts the whole search.
		JSONObject pathObject = highlighting.getJSONObject(path);
	
		JSONArray snippeds = null;
		// A document without highlighted fulltext leaves snippeds null and yields an empty list.
		try{
			snippeds = pathObject.getJSONArray("volltext");			
			
		}catch(Exception e){}
		
		if(snippeds != null){			
			int snippetCount = snippeds.length();
	
			for(int i = 0; i <  snippetCount; i++){
	
				list.add(snippeds.getString(i));
			}
		}
				
		return list;		
	}
	   
	public String getJSONString(String query) {
		String jsonResult = "";
		
		try {
			// Encode the query so it can't add further parameters to the request
			query = URLEncoder.encode(query, "UTF-8");
			
			URL urlObj = new URL(url + query);
			HttpURLConnection urlConn = (HttpURLConnection) urlObj.openConnection();
			// Reads time out after 10 seconds and connection attempts after 15; either raises an
			// exception that is logged below.
			urlConn.setReadTimeout(10000);
			urlConn.setConnectTimeout(15000);
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			
			urlConn.connect();
			
			InputStream is = urlConn.getInputStream();
			
			// Read the input stream into a String
			jsonResult = convertInputStreamToString(is);
			is.close();

		} catch (Exception ex) {
			Log.e("", ex.getMessage());
		}
		return jsonResult;
	}

	public String convertInputStreamToString(InputStream inputStream) throws IOException {
		char[] buffer = new char[2048];
		
		StringBuilder sb = new StringBuilder();
		int charsRead;
		
		final InputStreamReader reader = new InputStreamReader( inputStream, "UTF-8" );
		
		// read returns -1 at end of stream; each pass appends only the charsRead characters
		// actually filled, up to 2048.
		while ((charsRead = reader.read(buffer, 0, buffer.length)) >= 0) {
		    sb.append(buffer, 0, charsRead);
		}
		    
		return sb.toString();
	}
	
}
