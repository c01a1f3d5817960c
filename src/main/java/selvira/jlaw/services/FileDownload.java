package selvira.jlaw.services;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's files directory, where context.getFileStreamPath finds it by
 * its name.
 */
public class FileDownload {

    protected Context context;

    public FileDownload(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier file of that name. Runs on the caller's thread; a failed request
     * (for example a 404) throws, and the caller decides what to do about it.
     */
    public void downloadFile(String url, String fileName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);

        InputStream input = null;
        OutputStream output = null;
        try {
            // getInputStream throws for an error status, so nothing is written then
            input = new BufferedInputStream(connection.getInputStream(), 8192);
            output = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);

            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            connection.disconnect();
        }
    }
}
