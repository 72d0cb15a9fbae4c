package unnamed;

/**Class TrieNode is used to gather together all the 
 * information contained in a node of a trie.
 * */
public final class TrieNode {
	/**
	 * base is the file position of the first child block, and 0 marks a leaf.
	 */
	public long base;
	/**
	 * One int per bitmap byte, one bit per alphabet letter, least significant bit first.
	 */
	public int bits[];
	public long offsets[];
}
