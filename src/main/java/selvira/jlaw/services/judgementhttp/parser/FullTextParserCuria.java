package selvira.jlaw.services.judgementhttp.parser;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selvira.jlaw.services.judgementhttp.JudgementHttpDataSource;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches a judgement page from curia.europa.eu and keeps its document text as HTML in fulltext.
 * The parsers of the other sources extend it (Bayern with its own doInBackground, NRW with its
 * own removeTag); onPostExecute hands fulltext to the listener for all of them ("" when the page
 * could not be read).
 */
public class FullTextParserCuria extends AsyncTask<String, String, String> {

	FulltextParserListener delegate = null;

	protected String fulltext = "";

	public FullTextParserCuria(FulltextParserListener listener) {
		delegate = listener;
	}

	@Override
	protected String doInBackground(String... uri) {

		String content = getPageString(uri[0]);

		try{
			Document doc = Jsoup.parse(content);

			// The print page holds the judgement in this div; a page without it (NRW) is taken
			// whole and left to removeTag
			Element documentContent = doc.getElementById("document_content");
			if (documentContent != null) {
				fulltext = removeTag(documentContent.html());
			} else {
				fulltext = removeTag(doc.body().html());
			}
		}
		catch(Exception e){
			Log.e("DEBUG", "Das Urteil konnte nicht aufgerufen werden");
		}

		return "";
	}

	/**
	 * Drops the head, scripts, styles and images, which Html.fromHtml would otherwise show as
	 * text or as placeholders.
	 */
	public String removeTag(String str) {

		Pattern pattern = Pattern.compile("(?s)<head.*?</head>|<script.*?</script>|<style.*?</style>|<img[^>]*>", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);

		Matcher matcher = pattern.matcher(str);

		return matcher.replaceAll("");
	}

	/**
	 * The page at url as a string, or "" when it can't be read.
	 */
	public String getPageString(String url) {
		String result = "";

		try {
			URL urlObj = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) urlObj.openConnection();
			urlConn.setReadTimeout(10000);
			urlConn.setConnectTimeout(15000);
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);

			urlConn.connect();

			InputStream is = urlConn.getInputStream();

			result = new JudgementHttpDataSource().convertInputStreamToString(is);
			is.close();

		} catch (Exception ex) {
			Log.e("FullTextParserCuria", String.valueOf(ex.getMessage()));
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (delegate != null) {
			delegate.queryDone(fulltext);
		}
	}
}
