package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class representing a persistent, caching document store.
 * This is the actual class storing the contents of the thezaurus
 */
public final class DocumentStore {
    /**
     * The header is followed by a key count and then that many UTF strings; their order fixes the
     * field order of every document record.
     */
    private SegmentedInput file;
    private Vector keys;
    private PropertyMap cachedDocs[];
    private long cachedKeys[];
    public static final byte[] MAGIC = {'d', 'a', 'w', 'y' };

    public DocumentStore(String thezaurus) throws IOException {
        file = new SegmentedInput(thezaurus);

        // Document files start with a four byte header followed by the field keys
        try {
            byte[] header = new byte[4];
            file.readBytes(header);
            if (! Resources.bytesEqual( header, MAGIC )) {
                file.close();
                throw new IllegalArgumentException("not a valid documents file!");
            }
            int kcount = file.readInt();
            keys = new Vector(kcount);
            while (kcount-- > 0) {
                keys.addElement(file.readUTF());
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
        // Both arrays form a 40-slot most-recently-used cache: slot 0 holds the newest document
        // and the last slot is dropped when a new one is read.
        cachedDocs = new PropertyMap[40];
        cachedKeys = new long[40];
    }

    /**
     * Retrieves a document from the thezaurus.
     */
    public synchronized PropertyMap read(long position) throws IOException {
        // fetch from cache or retrieve document
        for (int i = 0; i < cachedKeys.length; i++) {
            if (cachedKeys[i] == position) {
                // push this to the beginning
                PropertyMap entry = cachedDocs[i];
                // On a hit, the entries in front of slot i shift back one place so that the hit
                // moves to slot 0.
                for (; i > 0; i--) {
                    cachedDocs[i] = cachedDocs[i-1];
                    cachedKeys[i] = cachedKeys[i-1];
                }
                cachedDocs[0] = entry;
                cachedKeys[0] = position;
                return entry;
            }
        }
        // retrieve document
        file.seek(position);
        PropertyMap doc = new PropertyMap();
        // read as many strings (fields) as there are keys
        for (Enumeration e = keys.elements(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            String val = file.readUTF();
            // Empty field values are not stored, so such keys are absent from the returned map.
            if (val.length() > 0)
                doc.put(key, val);
        }
        // push this to the beginning
        for (int i = cachedDocs.length - 1; i > 0; i--) {
            cachedDocs[i] = cachedDocs[i - 1];
            cachedKeys[i] = cachedKeys[i - 1];
        }
        cachedDocs[0] = doc;
        cachedKeys[0] = position;
        return doc;
    }
}
