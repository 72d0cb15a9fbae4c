/*
 * Matches digit queries: normalize keeps only 0-9 and '#', and match scores an entry by prefix,
 * lower being better.
 */
package unnamed;

public final class DigitMatcher implements TextMatcher {
	public final int match(String entry, char[] query) {
		if (query == null) {return 0;}
		String pref = new String(query);
		// The score is the leftover length: entry "12345" with query "12" gives 3, while an entry
		// not starting with the query gets Integer.MAX_VALUE.
		if (entry.startsWith(pref)) {return entry.length() - pref.length();} 
		else {return Integer.MAX_VALUE;}
	}

	public final char[] normalize(String source) {
		char[] output = new char[source.length()];
		int count = 0;
		char[] array = source.toCharArray();
		for (int i = 0; i < array.length; i++) {
			char c = array[i];
			if ((c >= '0' && c<= '9') || c=='#') {
				output[count] = c;
				count++;
			}
		}
		if (count == 0) {return null;}
		char[] res = new char[count];
		System.arraycopy(output, 0, res, 0, count);
		return res;
	}

	public final char[] alphabet() {return digits;}
	public static final char digits[]={'#','0','1','2','3','4','5','6','7','8','9'};
}
