package unnamed;

import java.io.IOException;

/**
 * A chunk source that is build on a long array.  
 * Used by the {@link SecondaryIndex} class
 */
public final class ArrayChunkSource implements ChunkSource {
	public long values[];

	public ArrayChunkSource(SecondaryIndex link, long offsets[]) {
		// Trailing zero offsets are treated as unused and dropped. An empty or all-zero array
		// throws ArrayIndexOutOfBoundsException.
		int i=offsets.length;
		do {
			i--;
		} while (offsets[i] == 0);
		if (i != (offsets.length-1)) {
			//chop off final zeros
			this.values=new long[i+1];
			// Without trailing zeros, the passed array itself is kept.
			System.arraycopy(offsets, 0, this.values, 0, i+1);
		} 
		else {this.values=offsets;}
	}

	public final int getCount() {
		return this.values.length;
	}

	public final int getPosition(int index) {
		throw new RuntimeException("operation not supported");
	}

	public final long getOffset(int index) throws IOException {
		return this.values[index];
	}
}
