package selvira.jlaw.services.storage;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads one object to and from a file with Java serialization. Errors are logged and
 * swallowed, so callers never see an exception.
 */
public class ObjectSerialization<T> {
    private File file;

    public ObjectSerialization(File file) {
        this.file = file;
    }

    public void serialize(T object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.file))) {
            out.writeObject(object);
        } catch (Exception ex) {
            Log.e("", ex.toString());
        }
    }

    /**
     * Returns null when the file is missing or cannot be read as a T.
     */
    @SuppressWarnings("unchecked")
    public T deserialize() {
        if (!this.file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(this.file))) {
            return (T) in.readObject();
        } catch (Exception ex) {
            Log.e("", ex.toString());
        }
        return null;
    }
}
