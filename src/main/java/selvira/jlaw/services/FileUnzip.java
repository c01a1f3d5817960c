/*
 * Extracts selected entries of a zip into the zip's own parent directory. A file entry is written
 * only if its name contains at least one filter substring and none of the exclude substrings,
 * matched as plain substrings and not as extensions. Directory entries are created without
 * filtering. The return value is the name of the last file opened for writing. Any exception ends
 * extraction and is only logged.
 */
package selvira.jlaw.services;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * Class to unzip a file
 */

public class FileUnzip {
  /**
   * Default: entries containing ".xml", no excludes, original entry names.
   */
  public String unzipFile(File zipFile){
    ArrayList<String> filter = new ArrayList<String>();
    filter.add(".xml");
    ArrayList<String> excludes = new ArrayList<String>();
    return unzipFile(zipFile, filter, null, excludes);
  }

  // Returns the name of the last file written (or being written when an error occurred)
  public String unzipFile(File zipFile, ArrayList<String> filter, String targetName,
      ArrayList<String> excludes) {

    FileInputStream streamIn;
    String lastWrittenName = "";
    try {
      streamIn = new FileInputStream(zipFile);
      ZipInputStream in = new ZipInputStream(streamIn);
      // get the zipped file list entry
      ZipEntry ze = null;

      while ((ze = in.getNextEntry()) != null) {

        String name = "";
        byte[] buffer = new byte[1024];

        if (ze.isDirectory()) {
          File dir = new File(zipFile.getParent(), ze.getName());
          if (!dir.exists())
            dir.mkdirs();
        } else {

          boolean verified = true;
          for (String exclude : excludes) {
            if (ze.getName().contains(exclude)) {
              verified = false;
            }
          }

          boolean isAccepted = false;
          for (String allowed : filter) {
            if (ze.getName().contains(allowed)) {
              isAccepted = true;
            }
          }

          if (!isAccepted || !verified) {
            continue;
          }

          // With targetName set, all accepted entries go to the same file and the last one wins.
          if (targetName != null && !targetName.equals("")) {
            name = targetName;
          } else {
            name = ze.getName();
          }

          File target = new File(zipFile.getParent() + File.separator + name);
          // Entries whose canonical path resolves outside the zip's directory, such as "../x.xml",
          // are skipped.
          if (!isInsideDirectory(new File(String.valueOf(zipFile.getParent())), target)) {
            Log.e("Error: ", "Skipping zip entry outside target directory: " + name);
            continue;
          }

          FileOutputStream fout = new FileOutputStream(target);
          lastWrittenName = name;
          int len;
          // ZipInputStream returns -1 at the end of the current entry, so this copies only one
          // entry.
          while ((len = in.read(buffer)) != -1) {
            fout.write(buffer, 0, len);
          }
          in.closeEntry();
          fout.close();
        }
      }
      in.close();

    } catch (Exception ex) {
      Log.e("Error: ", ex.getMessage());
    }
    return lastWrittenName;
  }

  /**
   * A separator is appended so that a base of "/data/app" does not match "/data/app2/f".
   */
  private static boolean isInsideDirectory(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return target.getCanonicalPath().startsWith(basePath);
  }

}
