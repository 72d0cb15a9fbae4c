/*
 * Contract for query matching: normalizing text, scoring entries and giving the alphabet.
 */
package unnamed;

public interface TextMatcher {
	int match(String source, char letters[]);
	public char[] normalize(String source);
	public char[] alphabet();
}
