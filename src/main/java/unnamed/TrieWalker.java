package unnamed;

import java.io.IOException;
import java.util.Stack;

/**A trie walker tracks the position of a trie where the root has been previously
 * recorded. */
public abstract class TrieWalker {
	public TextMatcher matcher;
	
	public SegmentedInput reader;
	
	public Stack nodes;
	public String path;
	public long current[];
	public long lastMatches[];
	
	public int blockSize;
	
	/**Walks the trie along the normalized query, reusing the part of the
	 * path shared with the previous walk.*/
	public final long[] walk(String query) throws IOException  {
		char input[]=this.matcher.normalize(query);
		if (input==null) {
			// A query with no usable characters returns the walker to the root.
			this.reset();
			return null;
		}
		char oldPath[]=this.path.toCharArray();
		int i;
		for (i=0; i<input.length && i<oldPath.length; i++) {
			if (input[i] != oldPath[i]) {
				break;
			}
		}
		for (int j=oldPath.length-i; j>0; j--) {
			backtrack();
		}
		for (int j=i; j<input.length; j++) {
			// After a missing edge, step still pushes an unread node whose base is 0. Deeper steps
			// then return null while stack depth and path length stay aligned.
			current=step(input[j]);
		}
		return this.current;
	}
	
	/**Performs a walk in this index from a given query*/
	public abstract ChunkSource lookup(String query) throws IOException;
	/**Tries to follow the edge associated to the current character*/
	private long[] step(char c) throws IOException {
		TrieNode top=(TrieNode) nodes.peek();
		TrieNode nextNode=new TrieNode();
		nodes.push(nextNode);
		this.path=this.path+c;
		if (top.base==0) {
			//leaf node
			nextNode.offsets=null;
			return nextNode.offsets;
		}
		int i=0;
		// Finds c's position in the alphabet, which is its bit number in the bitmap.
		for (i=0; i<matcher.alphabet().length; i++) {
			if (matcher.alphabet()[i] == c) {break;}
		}
		// Bit i sits in byte i>>3 at bit i&7. For example, letter 10 is byte 1, bit 2.
		int index=i>>3;
		int offset=i&7;
		int value=top.bits[index]>>offset;
		if ((value&1)==1) {
			//edge found
			int bitsValue=top.bits[index];
			// Counts set bits below bit i to get the child's rank among siblings. For i=10, the
			// mask 0xff>>6=0x03 keeps bits 0 and 1 of byte 1, then all of byte 0 is counted.
			int mask=0x00ff>>(8-offset);
			bitsValue=bitsValue&mask;
			int count=0;
			int byteIndex=index;
			boolean loop=true;
			while (loop) {
				if (bitsValue==0) {
					//move to the previous byte of the bitmap
					byteIndex=byteIndex-1;
					if (byteIndex>=0) {bitsValue=top.bits[byteIndex];}
					else {loop=false;}
				}
				else {
					if ((bitsValue&1)==1) {count++;}
					bitsValue=bitsValue>>1;
				}
			}
			// Child blocks are stored back to back, so the rank times blockSize gives the child's
			// address.
			long targetPosition=top.base+count*this.blockSize;
			reader.seek(targetPosition);
			this.readNode(nextNode);
			// lastMatches keeps the deepest non-null offsets seen on the path.
			if (nextNode.offsets!=null) {this.lastMatches=nextNode.offsets;}
			return nextNode.offsets;
		}
		else {
			//not found
			return null;
		}
	}
	
	/**Reads a node from the reader*/
	public abstract void readNode(TrieNode nextNode) throws IOException;
	
	private void backtrack() {
		// The root is never popped; the path is trimmed by one character either way.
		if (this.nodes.size()>1) { nodes.pop(); }
		if (this.path.length()>0) {this.path=this.path.substring(0, this.path.length()-1);}
		// current now reflects the node left on top.
		current=((TrieNode) nodes.peek()).offsets;
		if (current!=null) {this.lastMatches=current;}
	}

	public final void close() throws IOException {this.reader.close();}
	/**Resets the walker to its root*/
	public abstract void reset();
	public abstract ChunkSource currentMatches();
}
