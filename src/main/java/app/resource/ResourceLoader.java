package app.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads named entries from a resource pack. A pack "/rN" is the folder rN at the root of the
 * class path (src/main/resources/rN/ in the source tree); each entry is one plain file in it,
 * read whole by its file name. With caching on, an entry read once is kept and handed to every
 * later loader that asks for the same pack and name.
 */
public class ResourceLoader {
    private static boolean caching;
    private static final Hashtable cache = new Hashtable();
    private final String packPath;

    public ResourceLoader(String packPath) {
        this.packPath = packPath;
    }

    public static void setCaching(boolean on) {
        caching = on;
    }

    /**
     * The entry called name, or null when the pack has no such file or it cannot be read.
     */
    public ResourceEntry getEntry(String name) {
        String path = this.packPath + "/" + name;
        ResourceEntry entry = (ResourceEntry) cache.get(path);
        if (entry != null) {
            return entry;
        }
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            entry = new ResourceEntry(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
        if (caching) {
            cache.put(path, entry);
        }
        return entry;
    }

    /**
     * The entries for names, in the same order; a missing name gives null in its place.
     */
    public ResourceEntry[] loadEntries(String[] names) {
        ResourceEntry[] entries = new ResourceEntry[names.length];
        for (int i = 0; i < names.length; ++i) {
            entries[i] = getEntry(names[i]);
        }
        return entries;
    }
}
