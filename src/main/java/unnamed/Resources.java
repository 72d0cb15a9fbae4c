/*
 * Holds one shared instance for loading classpath resources, plus a helper that compares byte
 * arrays and is used to check four-byte file headers.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Resources {
    
    public static final Resources INSTANCE = new Resources();
    
    private Resources() {
        
    }
    
    public final InputStream getResource(String name) throws IOException {
        return this.getClass().getResourceAsStream(name);
    }
    
    /**
     * Checks if two byte[] are equal in content.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        // Arrays of different lengths are never equal; otherwise the loop stops at the first
        // differing byte, and reaching the end means every byte matched.
        if (a.length != b.length) return false;
        int i = 0;
        while (i < a.length && a[i] == b[i]) i++;
        if (i == a.length) return true;
        return false;
    }
}
