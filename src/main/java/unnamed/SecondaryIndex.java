package unnamed;

import java.io.IOException;
import java.util.Stack;

/**A secondary index: a prefix trie whose nodes each hold a fixed number of
 * offsets of the keys sharing the prefix of that node.
 */
public final class SecondaryIndex extends TrieWalker {
	/**
	 * Every index file must start with these four bytes.
	 */
	public static final byte MAGIC[]={(byte)'d',(byte)'w',(byte)'s',(byte)'x'};
	public int count;
	public TrieNode root;
	
	public SecondaryIndex(String baseName,
			String indexPath, TextMatcher matcher) throws IOException {
		this.matcher=matcher;
		this.reader=new SegmentedInput(baseName+'/'+indexPath);
		
		//check the header and compute the node size
		byte header[]=new byte[4];
		this.reader.readBytes(header);
		if (! Resources.bytesEqual(header, MAGIC)) {
			// The reader is closed before throwing.
			this.reader.close();
			throw new IllegalArgumentException("Passed index is not a well written secondary index");
		}
		this.count=reader.readInt();
		// A node block is count 4-byte offsets, a 4-byte base, and one bitmap bit per alphabet
		// letter rounded up to bytes. For example, count 10 with 30 letters gives 40+4+4=48.
		this.blockSize=4*this.count+4+(this.matcher.alphabet().length+7)/8;
		
		//load the root node
		this.root=new TrieNode();
		readNode(this.root);
		
		//initializes the cursor
		this.reset();
	}
	
	public final void readNode(TrieNode node) throws IOException {
		// Offsets are read as signed 32-bit ints, so a high-bit value becomes negative.
		node.offsets=new long[this.count];
		for (int i=0; i<node.offsets.length;i++) {
			node.offsets[i]=this.reader.readInt();
		}
		node.base=this.reader.readInt();
		node.bits=new int[(this.matcher.alphabet().length+7)/8];
		for (int i=0; i<node.bits.length; i++) {
			// Each int holds one bitmap byte, 0..255, or -1 at end of stream.
			int v=this.reader.read();
			node.bits[i]=v;
		}
	}
	
	public final void reset() {
		this.nodes=new Stack();
		this.path="";
		this.lastMatches=null;
		// The root stays at the bottom of the stack, and backtrack never pops it.
		nodes.push(this.root);
	}
	
	public final ChunkSource lookup(String query) throws IOException {
		long[] offsets=this.walk(query);
		if (offsets==null) {return null;}
		// ArrayChunkSource drops trailing zero offsets.
		return new ArrayChunkSource(this, offsets);
	}
	
	public final ChunkSource currentMatches() { 
		if (this.lastMatches==null) {return null;}
		else {return new ArrayChunkSource(this, this.lastMatches); }
	}
}
