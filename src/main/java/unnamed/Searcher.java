/*
 * Opens the document store and, for each search, the named index file under the same base path,
 * choosing a primary or secondary index by the file's four-byte header. An exact trie hit becomes
 * Results that read documents lazily from the postings. On a miss, up to 16 candidates left by the
 * walk are scored with the matcher and kept sorted by score. Only one index walker is kept open at
 * a time.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Unified access for lexicon and document retrieval.
 */
public final class Searcher {

    /**
     * Shared by every Results returned; DocumentStore.read is synchronized and caches recent
     * documents.
     */
    private DocumentStore thezaurus; // document store for resources
    private Hashtable cache;
    private final String basePath;
    private TrieWalker current;

    public Searcher(final String target) throws IOException {
        basePath = target;
        thezaurus = new DocumentStore(basePath);
        cache = new Hashtable();
    }

    /**
     * @param handle the document handle
     * @return the document stored at that handle
     */
    public PropertyMap getDocument(final long handle) throws IOException {
        return thezaurus.read(handle);
    }

    public Results search(final String indexName, final String query, final TextMatcher matcher) throws IOException {
        TrieWalker index = (TrieWalker) cache.get(indexName);
        // A cached walker is reused only when it is already the current one; otherwise the current
        // one is closed and the index is opened again from disk, replacing the cache entry.
        if (index != current) { if (current != null) current.close(); index = null; }
        current = index;
        if (index == null) {
            try {
                // Reads only the header to pick the index type, then closes this probe before the
                // index opens its own readers.
                SegmentedInput test = new SegmentedInput(basePath + "/" + indexName);
                byte[] buf = new byte[4];
                test.readBytes(buf);
                if (Resources.bytesEqual(buf, PrimaryIndex.MAGIC)) {
                    test.close();
                    index = new PrimaryIndex(basePath, indexName, matcher);
                } else if (Resources.bytesEqual(buf, SecondaryIndex.MAGIC)) {
                    test.close();
                    index = new SecondaryIndex(basePath, indexName, matcher);
                } else {
                    test.close();
                    // An unknown header means there is no index and no results.
                    return null;
                }
                cache.put(indexName, index);
            } catch (IOException ioe) {
                // if unsuccessful, return a null index
                return null;
            }
        }
        current = index;
        final ChunkSource found = index.lookup(query);
        if (found == null) {
            // Reuse the last matches set from this walker
            final ChunkSource matches = index.currentMatches();
            // Fuzzy scoring reads every candidate document, so it is skipped when the walk left
            // more than 16.
            if (matches == null || matches.getCount() > 16) return null;
            Results r = new Results() {
                private Vector entries = new Vector(),
                        scores = new Vector(),
                        positions = new Vector();

                {
                    char data[] = matcher.normalize(query);
                    for (int i = 0; i < matches.getCount(); i++) {
                        try {
                            PropertyMap doc = getDocument(matches.getOffset(i));
                            String entry = (String) doc.get(indexName);
                            int score = matcher.match(entry, data);
                            if (score == Integer.MAX_VALUE) continue; // no match
                            // keep entries sorted by ascending score
                            int index = 0;
                            // Stops after the last score not above the new one, so equal scores
                            // keep their arrival order: inserting 5 into scores 3, 5 lands at
                            // index 2.
                            while (index < scores.size()
                                      && ((Integer) scores.elementAt(index)).intValue() <= score) index++;
                            entries.insertElementAt(doc, index);
                            scores.insertElementAt(new Integer(score), index);
                            positions.insertElementAt(new Integer(matches.getPosition(i)), index);
                        } catch (Exception e) {
                            // A candidate that fails to load or score is skipped, and the others
                            // are still collected.
                            e.printStackTrace();
                        }
                    }
                }

                // interface methods

                public PropertyMap get(int index) throws IOException {
                    return (PropertyMap) entries.elementAt(index);
                }

                public int position(int index) {
                    return ((Integer) positions.elementAt(index)).intValue();
                }

                public int size() {
                    return scores.size();
                }
            };
            // Empty fuzzy results are reported as null, the same as a missing index.
            if (r.size() == 0) return null; // no results
            return r;
        }
        // Intialize this results object with this key
        return new Results() {
            private ChunkSource postings = found;

            public PropertyMap get(final int index) throws IOException {
                // Reads the document on each call; repeated reads are served from the store's
                // cache.
                return getDocument(postings.getOffset(index));
            }

            public int position(final int index) {
                return postings.getPosition(index);
            }

            public int size() {
                return postings.getCount();
            }
        };
    }

}
