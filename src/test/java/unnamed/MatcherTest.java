/*
 * Checks the two matchers: normalize turns a query into a char array, or null when nothing usable
 * is left, and match scores an entry against it, lower being better and Integer.MAX_VALUE meaning
 * no match.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the two matchers that Kaleemat hands to the Searcher. */
public class MatcherTest {
    final ArabicMatcher arabic = new ArabicMatcher();
    final DigitMatcher digits = new DigitMatcher();

    @Test
    public void arabicNormalizesLetterVariantsAndDropsOtherCharacters() {
        // Diacritics are dropped and إ folds to ا.
        assertEquals("اياك نعبد", new String(arabic.normalize("إِيَّاكَ نَعْبُدُ")));
        // آ, أ and إ fold to ا, ؤ and ئ to ء, ة to ه and ى to ي; spaces stay.
        assertEquals("ااا ءء ه ي", new String(arabic.normalize("آأإ ؤئ ة ى")));
        // Tatweel, brackets and digits go, and the space before them stays.
        assertEquals("طه ", new String(arabic.normalize("طــه (20)")));
        // A query with no Arabic letters yields null.
        assertNull(arabic.normalize("Taha-20"));
    }

    @Test
    public void arabicScoresRankWholeWordThenPrefixThenWordStartThenInner() {
        assertEquals(0, arabic.match("الرَّحِيمِ", arabic.normalize("الرحيم")));
        assertEquals(2, arabic.match("الرَّحِيمِ", arabic.normalize("الرح")));
        assertEquals(7, arabic.match("الرحمن الرحيم", arabic.normalize("الرحمن")));
        assertEquals(10, arabic.match("إياك نعبد", arabic.normalize("نعبد")));
        assertEquals(18, arabic.match("إياك نعبد", arabic.normalize("عبد")));
        assertEquals(Integer.MAX_VALUE, arabic.match("إياك نعبد", arabic.normalize("نستعين")));
        // A location holds no Arabic letters, so it never matches.
        assertEquals(Integer.MAX_VALUE, arabic.match("2#255", arabic.normalize("الم")));
        // A null query matches any entry with score 0.
        assertEquals(0, arabic.match("إياك نعبد", null));
    }

    @Test
    public void digitsKeepNumbersAndHashAndMatchOnlyPrefixes() {
        // Only digits and # are kept, so spaces and letters drop out.
        assertEquals("2#5", new String(digits.normalize("سورة 2 # 5")));
        assertNull(digits.normalize("الفاتحة"));
        assertEquals(0, digits.match("2#255", digits.normalize("2#255")));
        assertEquals(3, digits.match("2#255", digits.normalize("2#")));
        // Matching is by prefix only: 2# lies inside 112#002 but not at its start.
        assertEquals(Integer.MAX_VALUE, digits.match("112#002", digits.normalize("2#")));
        assertEquals(0, digits.match("112#002", null));
    }
}
