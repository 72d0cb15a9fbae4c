/*
 * Presents a slice from start up to end of a primary index's offsets file as a ChunkSource. With
 * start 5 and end 9 it holds 4 entries, and entry 2 is position 7, whose document offset is read
 * through the owning index.
 */
package unnamed;

import java.io.IOException;

/**
 * A <code>ChunkSource</code> implementation for a primary index file.
 */
public final class PrimaryPostings implements ChunkSource {
    private final int start, end;
    public final PrimaryIndex owner;

    public PrimaryPostings(PrimaryIndex owner, int s, int e) {
        this.owner = owner;
        start = s;
        end = e;
    }

    // interface methods

    public int getCount() {
        return end - start;
    }

    public long getOffset(int index) throws IOException {
        return owner.readOffset(getPosition(index));
    }

    public int getPosition(int index) {
        return index + start;
    }
}
