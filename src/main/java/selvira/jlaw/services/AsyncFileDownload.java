/*
 * Downloads a zip from the model's URL on a background thread into appPath/file.zip, extracts the
 * entries whose names contain ".sqlite3" under the model's name, and deletes the zip. If
 * appPath/judgementsDB.sqlite3 then exists, it builds a virtual table in it through
 * JudgementDataSource. Progress percentages travel as strings from downloadFile to
 * onProgressUpdate, which drives the ProgressBar. The bar is shown before the run and hidden after
 * it, and then the listener gets dbFilePath, which is written on the background thread and read on
 * the UI thread.
 */
package selvira.jlaw.services;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import selvira.jlaw.services.judgementdb.JudgementDataSource;

public class AsyncFileDownload extends AsyncTask<DownloadFileModel, String, String> {

  private AsyncFileDownloadListener delegate = null;
  /**
   * Stays null when the download fails before the path is set, and the listener then receives
   * null.
   */
  protected String dbFilePath;
  protected ProgressBar bar;
  protected String appPath;

  public AsyncFileDownload(ProgressBar bar, String appPath) {
    this.bar = bar;
    this.appPath = appPath;
  }

  @Override
  protected String doInBackground(DownloadFileModel... downloads) {
    // Only the first model is processed; any further arguments are ignored.
    downloadFile(downloads[0]);
    return null;
  }

  protected String downloadFile(DownloadFileModel download) {
    try {
      URL url = new URL(download.url); //Create Download URl

      URLConnection connection = url.openConnection();
      connection.connect();

      int fileLength = connection.getContentLength();

      // download the file
      InputStream input = new BufferedInputStream(url.openStream(), 8192);
      File zipFile = new File(appPath + "/file.zip");
      OutputStream output = new FileOutputStream(zipFile);

      byte data[] = new byte[1024];
      long total = 0;
      int count;
      while ((count = input.read(data)) != -1) {
        total += count;
        // Percentage of bytes read so far, e.g. 512 of 2048 bytes gives (512*100)/2048 = 25,
        // published as "25".
        String progress = String.valueOf((int) ((total * 100) / fileLength));
        publishProgress(progress);
        output.write(data, 0, count);
        // Cancellation is checked after each chunk is written, so a partly downloaded zip still
        // goes on to be unzipped.
        if (isCancelled()) {
          break;
        }
      }

      output.flush();
      output.close();
      input.close();

      FileUnzip zip = new FileUnzip();
      // Every entry whose name contains ".sqlite3" is written under download.name, so the last such
      // entry wins.
      zip.unzipFile(zipFile, new ArrayList<String>(Arrays.asList(".sqlite3")), download.name,
          new ArrayList<String>());
      zipFile.delete();
      // The path is fixed under appPath and does not depend on download.name.
      dbFilePath = appPath + "/judgementsDB.sqlite3";

      File dbFile = new File(dbFilePath);
      if (dbFile.exists()) {
      new JudgementDataSource(dbFile).createVirtualTable();
      }
    } catch (Exception e) {
      // Any failure in download, unzip or table creation is only logged, and onPostExecute still
      // runs.
      Log.e("Error: ", String.valueOf(e.getMessage()));
    }

    return null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    bar.setVisibility(View.VISIBLE);
  }

  protected void onProgressUpdate(String... progress) {
    // Parses the percentage string published by downloadFile.
    bar.setProgress(Integer.parseInt(progress[0]));
  }

  @Override
  protected void onPostExecute(String unused) {
    bar.setVisibility(View.INVISIBLE);
    if (this.delegate != null) {
      this.delegate.downloadDone(dbFilePath);
    }
  }

  public void setDelegate(AsyncFileDownloadListener delegate) {
    this.delegate = delegate;
  }

}
