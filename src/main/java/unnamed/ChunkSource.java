package unnamed;

import java.io.IOException;

public interface ChunkSource {
	public int getSegmentCount();
	public long advance(int amount) throws IOException;
	public int getSegmentLength(int seg);
}
