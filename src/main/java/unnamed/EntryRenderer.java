/*
 * Draws one dictionary entry right to left onto a Graphics context and estimates how tall it will
 * be. A bold header made of the word, the entry's location and separators is drawn right-aligned
 * at the given width. The "meaning" text is then wrapped at spaces in the plain font, either
 * beside the header or beneath it. The public mode field picks the header layout and must be set
 * before drawEntry runs. measureEntry gives a cheap height guess without drawing, while drawEntry
 * returns the height it actually used, so callers can lay out pages before painting.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class EntryRenderer {
    /**
     * Plain and bold variants share the face and size of the font passed to initFonts, and both
     * must be set before drawing or measuring.
     */
    public Font plainFont;
    private Font boldFont;
    /**
     * Looked up by the number before '#' in a location, minus one, so surah number 1 maps to index
     * 0.
     */
    public static final String surahNames[] = {
        "\u0627\u0644\u0641\u0627\u062a\u062D\u0629", "\u0627\u0644\u0628\u0642\u0631\u0629", "\u0622\u0644 \u0639\u0645\u0631\u0627\u0646", "\u0627\u0644\u0646\u0633\u0627\u0621", "\u0627\u0644\u0645\u0627\u0626\u062F\u0629", "\u0627\u0644\u0623\u0646\u0639\u0627\u0645", "\u0627\u0644\u0623\u0639\u0631\u0627\u0641", "\u0627\u0644\u0623\u0646\u0641\u0627\u0644", "\u0627\u0644\u062A\u0648\u0628\u0629",
        "\u064A\u0648\u0646\u0633", "\u0647\u0648\u062F", "\u064A\u0648\u0633\u0641", "\u0627\u0644\u0631\u0651\u0639\u062F", "\u0625\u0628\u0631\u0627\u0647\u064A\u0645", "\u0627\u0644\u062D\u062C\u0631", "\u0627\u0644\u0646\u0651\u062D\u0644", "\u0627\u0644\u0625\u0633\u0631\u0627\u0621", "\u0627\u0644\u0643\u0647\u0641", "\u0645\u0631\u064A\u0645", "\u0637\u0640\u0640\u0647", "\u0627\u0644\u0623\u0646\u0628\u064A\u0627\u0621", "\u0627\u0644\u062D\u062C", "\u0627\u0644\u0645\u0624\u0645\u0646\u0648\u0646", "\u0627\u0644\u0646\u0651\u0648\u0631", "\u0627\u0644\u0641\u0631\u0642\u0627\u0646", "\u0627\u0644\u0634\u0639\u0631\u0627\u0621", "\u0627\u0644\u0646\u0645\u0644", "\u0627\u0644\u0642\u0635\u0635", "\u0627\u0644\u0639\u0646\u0643\u0628\u0648\u062A", "\u0627\u0644\u0631\u0648\u0645", "\u0644\u0642\u0645\u0627\u0646", "\u0627\u0644\u0633\u0651\u062C\u062F\u0629", "\u0627\u0644\u0623\u062D\u0632\u0627\u0628", "\u0633\u0628\u0623", "\u0641\u0627\u0637\u0631", "\u064A\u0633", "\u0627\u0644\u0635\u0651\u0640\u0627\u0641\u0627\u062A", "\u0635", "\u0627\u0644\u0632\u0645\u0631", "\u063A\u0627\u0641\u0631 (\u0627\u0644\u0645\u0624\u0645\u0646)", "\u0641\u0635\u0651\u0640\u0644\u062A (\u062D\u0645 \u0627\u0644\u0633\u062C\u062F\u0629)", "\u0627\u0644\u0634\u0648\u0631\u0649", "\u0627\u0644\u0632\u062E\u0631\u0641", "\u0627\u0644\u062F\u0651\u062E\u0627\u0646", "\u0627\u0644\u062C\u0627\u062B\u064A\u0629", "\u0627\u0644\u0623\u062D\u0642\u0627\u0641", "\u0627\u0644\u0642\u062A\u0627\u0644 (\u0645\u062D\u0645\u062F)", "\u0627\u0644\u0641\u062A\u062D", "\u0627\u0644\u062D\u062C\u0631\u0627\u062A", "\u0642", "\u0627\u0644\u0630\u0627\u0631\u064A\u0627\u062A", "\u0627\u0644\u0637\u0648\u0631", "\u0627\u0644\u0646\u062C\u0645", "\u0627\u0644\u0642\u0645\u0631",
        "\u0627\u0644\u0631\u062D\u0645\u0646", "\u0627\u0644\u0648\u0627\u0642\u0639\u0629", "\u0627\u0644\u062D\u062F\u064A\u062F", "\u0627\u0644\u0645\u062C\u0627\u062F\u0644\u0629", "\u0627\u0644\u062D\u0634\u0631", "\u0627\u0644\u0645\u0645\u062A\u062D\u0646\u0629", "\u0627\u0644\u0635\u0641", "\u0627\u0644\u062C\u0645\u0639\u0629", "\u0627\u0644\u0645\u0646\u0627\u0641\u0642\u0648\u0646", "\u0627\u0644\u062A\u063A\u0627\u0628\u0646", "\u0627\u0644\u0637\u0644\u0627\u0642", "\u0627\u0644\u062A\u062D\u0631\u064A\u0645", "\u0627\u0644\u0645\u0644\u0643 \u0623\u0648 \u062A\u0628\u0627\u0631\u0643", "\u0627\u0644\u0642\u0644\u0645", "\u0627\u0644\u062D\u0627\u0642\u0629", "\u0627\u0644\u0645\u0639\u0627\u0631\u062C", "\u0646\u0648\u062D", "\u0627\u0644\u062C\u0646\u0651", "\u0627\u0644\u0645\u0632\u0645\u0644", "\u0627\u0644\u0645\u062F\u062B\u0631",
        "\u0627\u0644\u0642\u064A\u0627\u0645\u0629", "\u0627\u0644\u0625\u0646\u0633\u0627\u0646", "\u0627\u0644\u0645\u0631\u0633\u0644\u0627\u062A", "\u0627\u0644\u0646\u0628\u0623", "\u0627\u0644\u0646\u0627\u0632\u0639\u0627\u062A", "\u0639\u0628\u0633", "\u0627\u0644\u062A\u0643\u0648\u064A\u0631", "\u0627\u0644\u0625\u0646\u0641\u0637\u0627\u0631", "\u0627\u0644\u0645\u0637\u0641\u0640\u0641\u0640\u064A\u0646", "\u0627\u0644\u0627\u0646\u0634\u0642\u0627\u0642", "\u0627\u0644\u0628\u0631\u0648\u062C", "\u0627\u0644\u0637\u0627\u0631\u0642", "\u0627\u0644\u0623\u0639\u0644\u0649", "\u0627\u0644\u063A\u0627\u0634\u064A\u0629", "\u0627\u0644\u0641\u062C\u0631", "\u0627\u0644\u0628\u0644\u062F", "\u0627\u0644\u0634\u0645\u0633", "\u0627\u0644\u0644\u064A\u0644", "\u0627\u0644\u0636\u062D\u0649", "\u0627\u0644\u0634\u0631\u062D", "\u0627\u0644\u062A\u064A\u0646",
        "\u0627\u0644\u0639\u0644\u0642", "\u0627\u0644\u0642\u062F\u0631", "\u0627\u0644\u0628\u064A\u0646\u0629", "\u0627\u0644\u0632\u0644\u0632\u0644\u0629", "\u0627\u0644\u0639\u0627\u062F\u064A\u0627\u062A", "\u0627\u0644\u0642\u0627\u0631\u0639\u0629", "\u0627\u0644\u062A\u0643\u0627\u062B\u0631", "\u0627\u0644\u0639\u0635\u0631", "\u0627\u0644\u0647\u0645\u0632\u0629", "\u0627\u0644\u0641\u064A\u0644", "\u0642\u0631\u064A\u0634", "\u0627\u0644\u0645\u0627\u0639\u0648\u0646", "\u0627\u0644\u0643\u0648\u062B\u0631", "\u0627\u0644\u0643\u0627\u0641\u0631\u0648\u0646", "\u0627\u0644\u0646\u0635\u0631", "\u0627\u0644\u0645\u0633\u062F", "\u0627\u0644\u0625\u062E\u0644\u0627\u0635", "\u0627\u0644\u0641\u0644\u0642", "\u0627\u0644\u0646\u0627\u0633"
    };

    /**
     * 1 puts the header on its own line with the meaning below it; 2 keeps the header and the
     * start of the meaning on one line.
     */
    public int mode;
    /**
     * Supplies the background and foreground colours used for every clear and draw.
     */
    private Display display;

    public EntryRenderer(Display d, Font font) {
        initFonts(font);
        display = d;
    }

    /**
     * Returns the height consumed, from the top of the entry to the bottom of its last meaning
     * line; the caller translates the Graphics by this amount before drawing the next entry.
     */
    public int drawEntry(PropertyMap doc, Graphics g, int width) {
        // x is the right edge of the free space: text is drawn right-aligned against it, and x
        // moves left as chunks are placed.
        int x = width ;
        int y = 0;
        String location = (String) doc.get("location");
        // A location looks like "2#255": hashPos is 1, so the ayah number parses as 255 and, in
        // mode 1, the surah number as 2.
        int hashPos = location.indexOf('#');
        int ayahNumber = Integer.parseInt(location.substring(hashPos + 1));

        String[] chunks = null;
        boolean newLine = false;
        // Chunks are listed in reading order and drawn from the right, so chunk 0 ends at the
        // right margin.
        if (mode == 1) {
            chunks = new String[4];
            chunks[0] = (String) doc.get("word");
            chunks[1] = "-";
            int surahNumber = Integer.parseInt(location.substring(0, hashPos));
            String surahName = surahNames[surahNumber - 1];
            chunks[2] =  surahName + ':';
            chunks[3] =  "" + ayahNumber ;
            // Mode 1 moves the meaning to a fresh full-width line below the header.
            newLine = true;
        } else if (mode == 2) {
            chunks = new String[4];
            chunks[0] = "" + ayahNumber;
            chunks[1] = "|";
            chunks[2] = (String) doc.get("word");
            chunks[3] = ": ";
            // Mode 2 leaves x where the header ended, so the first meaning line only gets the
            // width to the left of the header.
            newLine = false;
        }

        // draw word in boldFont
        g.setFont(boldFont);
        // Each band is cleared to the background before text goes on it, because drawing text
        // alone does not erase what was painted there before.
        g.setColor(display.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, width, boldFont.getHeight());
        g.setColor(display.getColor(Display.COLOR_FOREGROUND));
        for (int i=0; i<chunks.length; i++) {
            String s = chunks[i];
            int w = boldFont.stringWidth(s);
            // Anchor 0 is the top-left corner, so drawing at x-w makes the chunk's right edge
            // touch x.
            g.drawString(s, x-w, 0, 0);
            x -= w;
        }

        if (newLine) {
            y += boldFont.getHeight();
            x = width;
            g.setColor(display.getColor(Display.COLOR_BACKGROUND));
            g.fillRect(0, y, width, plainFont.getHeight());
            g.setColor(display.getColor(Display.COLOR_FOREGROUND));
        }
        // draw description in plainFont, wrapping at spaces
        g.setFont(plainFont);
        String str = (String) doc.get("meaning");
        int start = 0;
        int end = 0, w;

        // Each pass lays out one line: words are taken from end while their total width stays
        // below x, then start..end is drawn and the following space is skipped.
        while (true) {
            w = 0;
            while (end < str.length()) {
                // Searching from end + 1 lets a chunk begin with the space at end, so each chunk
                // after the first carries its own leading space and the measured widths add up to
                // the line's width.
                int nextSpace = str.indexOf(' ', end + 1);
                if (nextSpace == -1) nextSpace = str.length();
                int chunkSize = plainFont.stringWidth(str.substring(end, nextSpace));
                // The test is strictly less than x: with x at 100 and w at 60, a 40-pixel chunk is
                // pushed to the next line.
                if (w + chunkSize < x) {
                    w += chunkSize;
                    end = nextSpace;
                } else break;
            }
            // Right-aligned at x-w, where w is the width of the words accepted on this line.
            g.drawSubstring(str, start, end - start, x-w, y, 0);
            // Steps over the space that ended the line, or past the end of the string on the last
            // line.
            end++;
            start = end;
            // An empty meaning draws one empty line and returns here on the first pass.
            if (end >= str.length()) {
                // y is the top of the last drawn line, so the bold font's height is added to cover
                // that line.
                return y + boldFont.getHeight();
            } else {
                y += plainFont.getHeight();
                // draw a line break, advance marker
                x = width;
                g.setColor(display.getColor(Display.COLOR_BACKGROUND));
                g.fillRect(0, y, width, plainFont.getHeight());
                g.setColor(display.getColor(Display.COLOR_FOREGROUND));
            }
        }
    }

    /**
     * Asks the platform for plain and bold fonts with the same face and size as f; call it again
     * when the font changes so that drawing and measuring stay in step.
     */
    public void initFonts(Font f) {
        plainFont = Font.getFont(f.getFace(), Font.STYLE_PLAIN, f.getSize());
        boldFont = Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize());
    }

    /**
     * Estimates lines by dividing the width of word, meaning and location joined together, plus
     * five 'x' characters of slack, by the available width. Integer division drops the partial
     * line, and the added bold height stands in for it. A joined width of 500 at width 200 gives 2
     * plain lines plus one bold line.
     */
    public int measureEntry(PropertyMap doc, int width) {
        String key = (String) doc.get("word");
        String desc = (String) doc.get("meaning");
        String loc = (String) doc.get("location");
        String test = key + desc + loc + "xxxxx";
        return plainFont.stringWidth(test) / width * plainFont.getHeight() + boldFont.getHeight();
    }

}
