/*
 * Callback that receives the database path when a download finishes.
 */
package selvira.jlaw.services;

public interface AsyncFileDownloadListener {
  public void downloadDone(String dbFilePath);
}
