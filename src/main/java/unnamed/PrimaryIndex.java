/*
 * Opens a primary trie index and its companion offsets file, checks the header and loads the root
 * node. It answers lookups as ranges of positions wrapped in PrimaryPostings. The walking itself
 * is inherited from TrieWalker; this class supplies node decoding, the reset state and offset
 * reads.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

/**
 * @see TrieWalker
 */
public final class PrimaryIndex extends TrieWalker {
    public static final byte[] MAGIC = { 'd', 'w', 'p', 'x' };
    private SegmentedInput offsets;
    
    public TrieNode rootNode;
    
    public PrimaryIndex(String basePath, String indexName, TextMatcher matcher) throws IOException {
        this.matcher = matcher;
        reader = new SegmentedInput(basePath + "/" + indexName);
        // The offsets file sits at indexName + "/_offsets" under the base path and holds one
        // 4-byte integer per position.
        offsets = new SegmentedInput(basePath + "/" + indexName + "/_offsets");
        byte[] header = new byte[4];
        reader.readBytes(header);
        if (! Resources.bytesEqual( header, MAGIC )) {
            // broken index file
            reader.close();
            offsets.close();
            throw new IllegalArgumentException("Passed index is not a well written primary index");
        }
        // Each node record is three 4-byte integers plus one bit per alphabet letter, rounded up
        // to whole bytes; a 28-letter alphabet gives 12 + 4 = 16 bytes.
        blockSize = 12 + (matcher.alphabet().length + 7 ) /8;
        rootNode = new TrieNode();
        readNode(rootNode);
        reset();
    }

    /**
     * Puts the walk back at the root with an empty path and no matches; it must run before a new
     * word is walked.
     */
    public void reset() {
        nodes = new Stack();
        path = "";
        nodes.push(rootNode);
        lastMatches = null;
    }
    
    public void readNode(TrieNode n) throws IOException {
        n.offsets = new long[2];
        n.offsets[0] = reader.readInt();
        n.offsets[1] = reader.readInt();
        n.base = reader.readInt();
        // One entry per byte of the bitmap, each read as a single byte.
        n.bits = new int[( matcher.alphabet().length + 7 ) /8];
        for (int i=0; i<n.bits.length; i++)
            n.bits[i] = reader.read();
    }
    
    public ChunkSource lookup( String word ) throws IOException {
        long[] ptr = walk( word );
        if ( ptr == null ) return null;
        // walk returns a start and end pair of positions, or null when the word is not found.
        return new PrimaryPostings( this, (int) ptr[0], (int) ptr[1]);
    }
    
    long readOffset(int index) throws IOException {
        // Positions are 4 bytes apart, so position 10 is read from byte 40.
        offsets.seek( index * 4 );
        return offsets.readInt();
    }
    
    public ChunkSource currentMatches() {
        if (lastMatches == null) return null;
        return new PrimaryPostings(this, (int) lastMatches[0], (int) lastMatches[1]);
    }

}
