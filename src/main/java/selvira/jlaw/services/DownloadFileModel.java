/*
 * Holds a download's source URL and the file name its extracted entries are written under.
 */
package selvira.jlaw.services;

public class DownloadFileModel {
  public String url;
  public String name;

  public DownloadFileModel(String url, String name) {
    this.url = url;
    this.name = name;
  }
}
