package unnamed;

/**
 * Folds Arabic letter variants to one base letter before matching. Scores are lower for better
 * matches, and Integer.MAX_VALUE means no match.
 */
public final class ArabicMatcher implements TextMatcher {
	private boolean prefixOnly;
	private static int base=1536;
	/**
	 * Indexed by code point minus base, so it covers 1536 to 1790. A zero entry means the
	 * character is dropped.
	 */
	private static final char charMap[]=new char[255];
	static {
		charMap[1569-base] = '\u0621';  // -- Hamza
		charMap[1574-base] = '\u0621';  // -- ئ
		charMap[1572-base] = '\u0621';  //ؤ
		charMap[1575-base] = '\u0627';  // -- Alef
		charMap[1570-base] = '\u0627';  // -- آ
		charMap[1571-base] = '\u0627';  // -- أ
		charMap[1573-base] = '\u0627';  // -- إ
		charMap[1576-base] = '\u0628';  // -- Beh
		charMap[1577-base] = '\u0647';  // -- Teh Marbota
		charMap[1578-base] = '\u062A';  // -- Teh
		charMap[1579-base] = '\u062B';  // -- Theh
		charMap[1580-base] = '\u062C';  // -- Jeem
		charMap[1581-base] = '\u062D';  // -- Hah
		charMap[1582-base] = '\u062E';  // -- Khah
		charMap[1583-base] = '\u062F';  // -- Dal
		charMap[1584-base] = '\u0630';  // -- Thal
		charMap[1585-base] = '\u0631';  // -- Reh
		charMap[1586-base] = '\u0632';  // -- Zain
		charMap[1587-base] = '\u0633';  // -- Sen
		charMap[1588-base] = '\u0634';  // -- Sheen
		charMap[1589-base] = '\u0635';  // -- Sad
		charMap[1590-base] = '\u0636';  // -- Dad
		charMap[1591-base] = '\u0637';  // -- Tah
		charMap[1592-base] = '\u0638';  // -- Zah
		charMap[1593-base] = '\u0639';  // -- Ain
		charMap[1594-base] = '\u063A';  // -- Ghain
		charMap[1601-base] = '\u0641';  // -- Feh
		charMap[1602-base] = '\u0642';  // -- Qaf
		charMap[1603-base] = '\u0643';  // -- Kaf
		charMap[1604-base] = '\u0644';  // -- Lam
		charMap[1605-base] = '\u0645';  // -- Meem
		charMap[1606-base] = '\u0646';  // -- Noon
		charMap[1607-base] = '\u0647';  // -- Heh
		charMap[1608-base] = '\u0648';  // -- Waw
		charMap[1610-base] = '\u064A';  // -- Yeh
		charMap[1609-base] = '\u064A';  // -- Alef Maksura
		// Code point 1568 maps to a space, so it separates words when match scores position.
		charMap[1568-base] = ' '; 
	}
	
	/** All the letters of the alphabet*/
	public static final char[] letters={'\u0627','\u0628','\u062A','\u062B','\u062C',
'\u062D','\u062E','\u062F','\u0630','\u0631','\u0632','\u0633','\u0634',
'\u0635','\u0636','\u0637','\u0638','\u0639','\u063A','\u0641','\u0642',
'\u0643','\u0644','\u0645','\u0646','\u0647','\u0648','\u064A','\u0621',
' '
	};
	
	/** Creates a matcher for Arabic character arrays. 
	 * If 'prefixOnly' is true, only entries directly starting with the 
	 * query prefix will match*/
	private ArabicMatcher(boolean prefixOnly) {this.prefixOnly=prefixOnly;}
	public ArabicMatcher() {this(false);}
	
	/**Returns a score for a prefix found in an entry, lower is better */
	public final int match(String entry, char[] prefix) {
		// A null prefix scores 0, the best score, so every entry matches.
		if (prefix==null) { return 0;}
		String filteredEntry=filterChars(entry);
		// An entry with no kept characters never matches.
		if (filteredEntry==null) {return Integer.MAX_VALUE;}
		String pref=new String(prefix);
		if (this.prefixOnly) {
			// The score is the number of characters left after the prefix. For example, a 5-char
			// entry with a 3-char prefix scores 2.
			if (filteredEntry.startsWith(pref)) {return filteredEntry.length()-pref.length();}
			else {return Integer.MAX_VALUE;}
		}
		else {
			int position=filteredEntry.indexOf(pref);
			if (position==-1) {return Integer.MAX_VALUE;}
			// Example: a 2-char prefix found at 3, with letters on both sides, gives 3*2*2=12,
			// plus 10-2=8 for a 10-char entry, so 20. Found at 0 and followed by a space, it gives
			// 0+8=8.
			int distance=position;
			if (position>0) {
				//not the 1st char
				if (filteredEntry.charAt(position-1) != ' ') {
					//not at the start of a word --> penalty
					distance=distance*2;
				}
			}
			if ((position+pref.length())<filteredEntry.length()) {
				//not at the end of the entry
				if (filteredEntry.charAt(position+pref.length())!=' ') { distance=distance*2;}
			}
			return distance+(filteredEntry.length()-pref.length());
		}
	}
	
	/**If possible, normalizes an input string 
	 * and prepares it for processing.
	 * Normalization maps letter variants to a base letter 
	 * and removes unusual characters */
	public final char[] normalize(String source) {
		String filteredString= filterChars(source);
		if (filteredString==null) {return null;}
		return filteredString.toCharArray();
	}
	
	/**Converts the given string, mapping letter variants to
	 * a base letter and removing unsuitable characters*/
	private static String filterChars(String source) {
		// Filtering never lengthens the text, so an output the size of the input is enough.
		char output[]=new char[source.length()];
		int count=0;
		char[] array=source.toCharArray();
		for (int i=0;i<array.length; i++) {
			char c=array[i];
			int index=c-base;
			// Characters outside the table are dropped, except the ASCII space.
			if(index<0 || index>=charMap.length) {
				if (c==' ') {
					output[count]=' ';
					count++;
				}
				continue;
			}
			char conv=charMap[index];
			if (conv!=0) {
				output[count]=conv;
				count++;
			}
		}
		// Returns null, not an empty string, when nothing is kept.
		if (count==0) {return null;}
		return new String(output,0,count);
	}

	/**
	 * This is the shared static array. Its order fixes each letter's bit in trie node bitmaps and
	 * the keypad layout.
	 */
	public final char[] alphabet() {return letters;}
}
