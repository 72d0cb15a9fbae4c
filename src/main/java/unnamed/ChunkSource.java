/*
 * Interface giving a count, plus a per-index long offset that may throw IOException and an int
 * position.
 */
package unnamed;

import java.io.IOException;

public interface ChunkSource {
	public int getCount();
	public long getOffset(int index) throws IOException;
	public int getPosition(int index);
}
