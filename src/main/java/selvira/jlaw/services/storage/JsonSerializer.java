/*
 * Writes objects to files as JSON and reads them back using Jackson. Any exception is logged and
 * swallowed.
 */
package selvira.jlaw.services.storage;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public class JsonSerializer<T> {
    public void writeFile(File f, T data) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The file is created first if it does not yet exist.
            if (!f.exists()) {
                f.createNewFile();
            }

            mapper.writeValue(f, data);
        } catch (Exception ex) {
            Log.e("", ex.toString());
        }
    }

    /**
     * Returns null when the file is missing or cannot be mapped to the given type; the error is
     * only logged.
     */
    public T readFile(File f, Class<T> type) {
        T data = null;
        try {
            ObjectMapper mapper = new ObjectMapper();

            data = mapper.readValue(f, type);

            return data;
        } catch (Exception ex) {
            Log.e("", ex.toString());
        }
        return data;
    }
}
