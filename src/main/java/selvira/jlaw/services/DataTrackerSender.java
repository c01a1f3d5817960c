/*
 * Sends one reading record as a GET query to the tracker endpoint on a background thread. Before
 * the URL is built, the paragraph is reduced by getNumber to its numbers, ranges and lists. The
 * response body is read fully and logged. Any failure is logged and nothing is retried.
 */
package selvira.jlaw.services;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataTrackerSender extends AsyncTask<String, String, String> {
    
    @Override
    protected String doInBackground(String... params) {
        // Parameters must come in the order pseudonym, lawbook, paragraph, reading time, as
        // DataTracker builds them.
        sendReadTime(params[0], params[1], params[2], params[3]); 
        return "";
    }
    
    public String getUrl(String pseudonym, String lawbook, String paragraph,
            String readingTimeInSec) {
        String device = Build.DEVICE;// Smartphone Type wie Transformer
        int os = Build.VERSION.SDK_INT; // Android Version wie 8
        String number = getNumber(paragraph);
        // fall back to the original paragraph if no number was found
        if (!number.equals("")) {
            paragraph = number;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("http://tracker.example/tracker.php?");
        sb.append("device=" + device + "&");
        // Only lawbook and paragraph are URI-encoded; device and pseudonym are appended as they
        // are.
        sb.append("gesetzbuch=" + Uri.encode(lawbook) + "&");
        sb.append("paragraph=" + Uri.encode(paragraph) + "&");
        sb.append("pseudonym=" + pseudonym + "&");
        sb.append("os=" + os + "&");
        sb.append("readingTimeInSec=" + readingTimeInSec);
        return sb.toString();
    }
    /**
     * Keeps digits, '-' and ',', plus the single character right after a digit run, after turning
     * "bis" into '-' and "u." into ','. For example "§§ 12a u. 14" becomes "§§ 12a , 14", then
     * "12" is kept, 'a' follows a digit and is kept, the spaces are dropped and ',' and "14" are
     * kept, giving "12a,14".
     */
    private String getNumber(String paragraph) {
        String result = "";
        paragraph = paragraph.replace("bis", "-");
        paragraph = paragraph.replace("u.", ",");
        char[] charArray = paragraph.toCharArray();
        boolean lastdigit = false;

        for (char c : charArray) {
            if (Character.isDigit(c) && (c != '-') && (c != ',')) {
                result += c;
                lastdigit = true;
            } else if (c == '-') {
                result += "-";
            } else if (c == ',') {
                result += ",";
            } else if (lastdigit) {
                result += c;
                lastdigit = false;
            }
        }
        return result;
    }
    
    private void sendReadTime(String pseudonym, String lawbook, String paragraph,
            String readingTimeInSec) {
        try {
            URL url = new URL(getUrl(pseudonym, lawbook, paragraph, readingTimeInSec));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect waits up to 15 s and each read up to 10 s before throwing, which the catch
            // below logs.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);            

            // Starts the query
            conn.connect();
            InputStream stream = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = convertInputStreamToString(stream);
            stream.close();
            Log.d("HTTPDATATRACKER:", contentAsString + ";;" + lawbook + ";" + paragraph);

        } catch (Exception e) {
            Log.e("", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Decodes the stream as UTF-8 in 4096-char chunks until end of stream.
     */
    private static String convertInputStreamToString(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer)))
            writer.write(buffer, 0, n);
        return writer.toString();
    }
}
