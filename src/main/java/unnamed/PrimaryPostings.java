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

    public int getSegmentCount() {
        return end - start;
    }

    public long advance(int seg) throws IOException {
        return PrimaryIndex.offsetOf(owner, getSegmentLength(seg));
    }

    public int getSegmentLength(int seg) {
        return seg + start;
    }
}
