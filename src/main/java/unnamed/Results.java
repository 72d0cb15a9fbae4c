package unnamed;

import java.io.IOException;

/**
 * An interface encapsulating access to a set of results represented by records in a document
 * index.
 */
public interface Results {

	public int size();
	
	/**
	 * position gives the entry's place in the index offset table, not its rank.
	 */
	public PropertyMap get(int index) throws IOException;
	
	public int position(int index);
	
}
