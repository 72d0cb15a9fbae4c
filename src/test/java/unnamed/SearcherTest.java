/*
 * Checks Searcher on the dictionary resources under /kaleemat. search takes an index name, a query
 * and a matcher, and returns Results or null. Several tests send queries in a row to see how the
 * walk state from one search serves the next. DocumentStore, SecondaryIndex and SegmentedInput are
 * also tested on their own. shortReadsReadTheSame runs every other test again through a class
 * loader whose resource streams give at most 8 bytes per read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The dictionary's readers, on the shipped sample and a small secondary index in the test resources. */
public class SearcherTest {
    /**
     * JUnit builds a new instance for each test, so walk state carries over only between the
     * searches of one method.
     */
    final Searcher searcher;
    final TextMatcher arabic = new ArabicMatcher();
    final TextMatcher digits = new DigitMatcher();

    public SearcherTest() throws Exception {
        searcher = new Searcher("/kaleemat");
    }

    static List<String> fields(Results results, String name) throws Exception {
        List<String> out = new ArrayList<>();
        // A null answer counts as an empty list.
        for (int i = 0; results != null && i < results.size(); i++) {
            out.add((String) results.get(i).get(name));
        }
        return out;
    }

    @Test
    public void walkReusesThePreviousPathForwardAndBack() throws Exception {
        assertEquals(3, searcher.search("word", "الرح", arabic).size());
        // Each query extends or shortens the last one, so every search begins from the previous
        // path.
        assertEquals(List.of("الرَّحِيمِ"), fields(searcher.search("word", "الرحي", arabic), "word"));
        assertEquals(List.of("الرَّحْمَٰنِ", "الرَّحْمَٰنِ الرَّحِيمِ"),
                fields(searcher.search("word", "الرحم", arabic), "word"));
        assertEquals(List.of("الصِّرَاطَ الْمُسْتَقِيمَ", "الصَّمَدُ"),
                fields(searcher.search("word", "الص", arabic), "word"));
        // إيّاك normalizes to the same letters as إِيَّاكَ, found at 1#005.
        assertEquals(List.of("1#005"), fields(searcher.search("word", "إيّاك", arabic), "location"));
    }

    @Test
    public void failedWalkFallsBackToTheLastMatchesOnlyWhenFew() throws Exception {
        // "لم ي" is a path of the trie; the rest stands inside the entry, not at its start
        Results inner = searcher.search("word", "لم يولد", arabic);
        assertEquals(List.of("لَمْ يَلِدْ وَلَمْ يُولَدْ"), fields(inner, "word"));
        assertEquals(List.of("112#003"), fields(inner, "location"));
        // لم يكن fails on the path and finds no inner match either, so the answer is null.
        assertNull(searcher.search("word", "لم يكن", arabic));
        // back at the root, the last matches are every entry: more than 16, so no inner search
        assertNull(searcher.search("word", "عبد", arabic));
    }

    @Test
    public void switchingIndexesOpensAClosedWalkerAnew() throws Exception {
        assertEquals(3, searcher.search("word", "الر", arabic).size());
        // The location index takes over, which closes the word index's walker.
        assertEquals(13, searcher.search("location", "1#", digits).size());
        // the word index's walker was closed on the switch: its next read must not meet a closed stream
        assertEquals(3, searcher.search("word", "الرح", arabic).size());
        Results verse = searcher.search("location", "2#255", digits);
        assertEquals(6, verse.size());
        // The first entry's position is 23.
        assertEquals(23, verse.position(0));
    }

    @Test
    public void secondaryIndexServesUpToItsCountOfDocuments() throws Exception {
        assertEquals(List.of("الرَّحْمَٰنِ", "الرَّحْمَٰنِ الرَّحِيمِ", "الرَّحِيمِ"),
                fields(searcher.search("secondary", "الرح", arabic), "word"));
        // The broader query ال returns four entries, against three for الرح.
        assertEquals(4, searcher.search("secondary", "ال", arabic).size());
    }

    @Test
    public void wrongMagicAndQueriesWithNoLettersGiveNothing() throws Exception {
        // A path that holds no index gives null rather than an exception.
        assertNull(searcher.search("word/_offsets", "1", digits));
        // The constructors reject a resource whose magic does not fit their kind of file.
        assertThrows(IllegalArgumentException.class, () -> new DocumentStore("/kaleemat/word"));
        assertThrows(IllegalArgumentException.class, () -> new SecondaryIndex("/kaleemat", "word", arabic));
        // No letter survives normalization, so there is nothing to search and the answer is null.
        assertNull(searcher.search("word", "123abc", arabic));
        assertNull(searcher.search("location", "سورة", digits));
    }

    @Test
    public void readsCrossChunkEndsAndSeekBothWays() throws Exception {
        // The three chunk files, joined in order, give the reference bytes that SegmentedInput
        // must read as one stream.
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            try (InputStream chunk = getClass().getResourceAsStream("/kaleemat/word/_offsets/" + i)) {
                whole.write(chunk.readAllBytes());
            }
        }
        java.io.DataInputStream expected = new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(whole.toByteArray()));
        SegmentedInput in = new SegmentedInput("/kaleemat/word/_offsets");
        int[] ints = new int[whole.size() / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
            assertEquals(expected.readInt(), ints[i]);
        }
        // Seeks backward to every fifth int from the end, so every seek is a step back.
        for (int i = ints.length - 1; i >= 0; i -= 5) {
            in.seek(i * 4L);
            assertEquals(ints[i], in.readInt());
        }
        byte[] span = new byte[100];
        in.seek(10);
        in.readFully(span);
        // The 100 bytes from offset 10 must equal the same span of the joined chunks.
        assertArrayEquals(java.util.Arrays.copyOfRange(whole.toByteArray(), 10, 110), span);
        in.seek(40);
        in.skipBytes(10);   // across the end of the first chunk: a later seek counts from 50
        in.seek(60);
        // Offset 60 holds int 60 / 4 = 15.
        assertEquals(ints[15], in.readInt());
    }

    /** A phone's resource stream may give fewer bytes than asked for: the readers' tests pass all the same. */
    @Test
    public void shortReadsReadTheSame() throws Exception {
        // The locations of both the main classes and the test classes, so this loader can define
        // all of them again itself.
        java.net.URL[] classes = {Searcher.class.getProtectionDomain().getCodeSource().getLocation(),
                SearcherTest.class.getProtectionDomain().getCodeSource().getLocation()};
        ClassLoader shortReads = new java.net.URLClassLoader(classes, SearcherTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes outside the unnamed package come from the parent. Those inside it, this
                // test among them, are defined afresh so that their resource reads go through this
                // loader.
                if (!name.startsWith("unnamed.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    // A class already defined by this loader is reused, under its loading lock, so
                    // each class is defined only once.
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return new java.io.FilterInputStream(super.getResourceAsStream(name)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws java.io.IOException {
                        // Each bulk read is cut to at most 8 bytes, so readers that assume a full
                        // buffer from one read would fail.
                        return super.read(b, off, Math.min(len, 8));
                    }
                };
            }
        };
        // The copy loaded here uses this loader's Searcher and readers.
        Class<?> again = shortReads.loadClass(SearcherTest.class.getName());
        for (java.lang.reflect.Method test : again.getMethods()) {
            // This method is skipped so that it does not run itself again. Every other test runs
            // on a new instance, and any failure arrives as an InvocationTargetException.
            if (test.isAnnotationPresent(Test.class) && !test.getName().equals("shortReadsReadTheSame")) {
                test.invoke(again.getConstructor().newInstance());
            }
        }
    }
}
