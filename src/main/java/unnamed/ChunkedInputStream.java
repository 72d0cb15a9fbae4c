package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Presents consecutive chunks as one stream: after chunkSize bytes it opens the next chunk from
 * the provider and reports every consumed byte through advance.
 */
public final class ChunkedInputStream extends InputStream {
    private InputStream stream;
	private final SegmentedInput provider;
	private int remaining;
    private int chunkSize;
	
	public ChunkedInputStream(InputStream stream, SegmentedInput provider, int chunkSize)
	{
        this.stream = stream;
        this.provider = provider;
        remaining = chunkSize; 
        this.chunkSize = chunkSize;
	}
	
    /**
     * The new chunk counts as fully unread.
     */
    public final void setStream(InputStream chunk) {
        stream = chunk;
        remaining = chunkSize;
    }
    
    @Override
    public final int available() throws IOException {
        return stream.available();
    }
    @Override
    public final void close() throws IOException {
        stream.close();
    }
    
    @Override
    public final boolean equals(Object that) {
        return stream.equals(that);
    }
    
    @Override
    public final int hashCode() {
        return stream.hashCode();
    }
    
    @Override
    public final void mark(int readlimit){
        stream.mark(readlimit);
    }
    @Override
    public final boolean markSupported() {
        return false;
    }
    
    @Override
    public final int read() throws IOException {
        final int retVal = stream.read();
        provider.advance(1);
        remaining--;
        // An exhausted chunk is replaced at once rather than on the next read.
        if (remaining == 0) {
            stream = provider.openNextChunk();
            remaining = chunkSize;
        }
        return retVal;
    }
    @Override
    public final int read(byte[] b) throws IOException {
        // A request longer than this chunk's rest fills that tail first; with remaining 3 and
        // b.length 10, 3 bytes come from here and 7 from later chunks.
        if (b.length > remaining) {
        	new DataInputStream(stream).readFully(b, 0, remaining);
            final int offset = remaining;
            final byte[] carry = new byte[b.length - remaining]; 
            provider.advance(remaining);
            stream = provider.openNextChunk();
            remaining = chunkSize;
            // Reading the carry through this stream, not the new chunk, lets it span several
            // chunks.
            new DataInputStream(this).readFully(carry);
            System.arraycopy(carry, 0, b, offset, carry.length);
            if (remaining == 0) {
                stream = provider.openNextChunk();
                remaining = chunkSize;
            }
            return b.length;
        }
    	
        final int retVal = stream.read(b);
        provider.advance(retVal);
        remaining -= retVal;
        if (remaining == 0) {
            stream = provider.openNextChunk();
            remaining = chunkSize;
        }
        return retVal;
    }
    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (len > remaining) {
            new DataInputStream(stream).readFully(b, off, remaining);
            final int offset = remaining;
            final byte[] carry = new byte[len - remaining];
            provider.advance(remaining);
            stream = provider.openNextChunk();
            remaining = chunkSize;
            new DataInputStream(this).readFully(carry);
            System.arraycopy(carry, 0, b, off + offset, carry.length);
            if (remaining == 0) {
                stream = provider.openNextChunk();
                remaining = chunkSize;
            }
            return len;
        }
        final int retVal = stream.read(b, off, len);
        provider.advance(retVal);
        remaining -= retVal;
        if (remaining == 0) {
            stream = provider.openNextChunk();
            remaining = chunkSize;
        }
        return retVal;
    }
    
    @Override
    public final void reset() throws IOException {
        // After rewinding, the whole chunk counts as unread again.
        stream.reset();
        remaining = chunkSize;
    }
    @Override
    public final long skip(long n) throws IOException {
        long retVal = 0;
        // Skips the rest of this chunk, moves on, then recurses; with remaining 1 and n 6, it
        // skips 1 here and 5 further on.
        if (remaining < n) {
            retVal += stream.skip(remaining);
            provider.advance(remaining);
            stream = provider.openNextChunk();
            remaining = chunkSize;
            retVal += skip(n - retVal);
            
        } else {
            remaining -= n;
            provider.advance(n);
            retVal += stream.skip(n);
        }
        if (remaining == 0) {
            stream = provider.openNextChunk();
            remaining = chunkSize;
        }
        return retVal; 
    }
    
    @Override
    public final String toString() {
        return stream.toString();
    }
}
