/*
 * Shows a page of search results inside a form as a custom item and pages through them with keys
 * and focus traversal. firstVisible and lastVisible mark the page, and -1 in both means there is
 * no page position, as after focus leaves. Paging down starts the next page after the last fully
 * drawn entry. Paging up sets lastVisible and needsLayout, and the next paint walks backwards with
 * estimated heights to find the new first entry. Drawing each entry is left to EntryRenderer.
 */
package unnamed;

import com.norradex.kaleemat.Kaleemat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public final class ResultItem extends CustomItem {

    private EntryRenderer renderer;
    private Results results;
    private boolean horizontal;
    private boolean vertical;
    private boolean focused;
    /**
     * lastVisible is the last entry drawn completely in the previous paint.
     */
    private int firstVisible, lastVisible;
    public Kaleemat host;
    private int itemHeight, itemWidth;
    /**
     * When true, paint derives firstVisible from lastVisible instead of using it as given.
     */
    private boolean needsLayout;

    public ResultItem(EntryRenderer r, int w, int h) {
        super(""); // not labeled
        renderer = r;
        itemWidth = w;
        itemHeight = h;
        // Traversal is only accepted when the platform supports horizontal or vertical movement
        // inside items.
        int modes = super.getInteractionModes();
        horizontal = (modes & TRAVERSE_HORIZONTAL) != 0;
        vertical = (modes & TRAVERSE_VERTICAL) != 0;
    }

    public final void setResults(Results res) {
        results = res;
        // A new result set starts at the top if the item has focus; otherwise it has no position
        // until focus arrives.
        firstVisible = (focused ? 0 : -1);
        lastVisible = (focused ? 0 : -1);
        super.invalidate();
        super.repaint();
    }

    // The item always reports its fixed size
    public final int getMinContentWidth() { return itemWidth; }
    public final int getMinContentHeight() { return itemHeight; }
    public final int getPrefContentWidth(int h) { return itemWidth; }
    public final int getPrefContentHeight(int w) { return itemHeight; }
    
    public final int getMinimumHeight() { return itemHeight; }
    public final int getMinimumWidth() { return itemWidth; }
    public final int getPreferredHeight() { return itemHeight; }
    public final int getPreferredWidth() { return itemWidth; }
    
    public final void sizeChanged(int w, int h) {
        itemWidth = w;
        itemHeight = h;
        super.sizeChanged(w, h);
    }

    public final void paint(Graphics g, int width, int height) {
        if (results == null) { // empty
            g.setColor(0xFF, 0xFF, 0xFF);
            g.fillRect(0, 0, width, height);
            return;
        }
        try {
            // determine which are visible
            int last, avail;
            if (needsLayout) {
                avail = 0;
                last = lastVisible;
                // Counts back from lastVisible, adding estimated heights, until the page is full;
                // the entry that overflows is left out, so the page starts just after it.
                while (last >= 0 && avail < height) {
                    PropertyMap doc = results.get(last);
                    avail += renderer.measureEntry(doc, itemWidth);
                    if (avail < height) last--;
                }
                firstVisible = Math.max(last + 1, 0);
            }

            avail = 0;
            int lastFull = Math.max(firstVisible, 0);
            // paint the actual entries
            last = Math.max(firstVisible, 0);
            // Each entry is drawn at the origin, and the Graphics is then moved down by its height
            // so that entries stack.
            while (avail < height && last < results.size()) {
                PropertyMap doc = results.get(last);
                int rendered = renderer.drawEntry(doc, g, width);
                avail += rendered;
                // Only entries that end above the bottom count as fully shown, so the next page
                // down repeats an entry that was cut off.
                if (avail < height) lastFull = last;
                g.translate(0, rendered);
                last++;
            }
            g.setColor(0xFF, 0xFF, 0xFF);
            // The origin now sits below the last entry, so this clears the unused space beneath
            // it; when entries overflow, the height is negative and nothing is filled.
            g.fillRect(0, 0, width, height - avail);
            lastVisible = lastFull;
            needsLayout = false;
        } catch (Exception e) {
            Kaleemat.instance.showError("Error in paint:" + e.toString());
        }
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2: // up
                // The entry now at the top becomes the last one of the previous page.
                lastVisible = firstVisible;
                needsLayout = true;
                repaint();
                break;
            case Canvas.KEY_NUM8: // down
                if (lastVisible < (results.size() - 1)) {
                    firstVisible = lastVisible + 1;
                }
                needsLayout = false;
                repaint();
                break;
            case Canvas.KEY_STAR:
            case Canvas.KEY_POUND:
                if (host != null) host.focusSearchField();
                break;
        }
    }


    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }


    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }


    public final boolean traverse(
    int dir,
    int viewportWidth,
    int viewportHeight,
    int[] visRect) {
        boolean first = !focused;
        focused = true;
        
        // Returning false lets focus leave the item.
        if (!horizontal && !vertical) return false;
        if (results == null || results.size() == 0) return false;
        switch (dir) {
            case Canvas.UP:
            case Canvas.LEFT:
                // When focus arrives from below, the last entry becomes lastVisible and the page
                // is laid out backwards from it.
                if (first && firstVisible == -1) {
                    // focus just entered from below
                    lastVisible = results.size() - 1;
                } else if (!first) {
                    if (firstVisible != 0) lastVisible = firstVisible;
                    else {
                        // Moving up from the first page gives focus away and clears the page
                        // position.
                        firstVisible = lastVisible = -1;
                        return false;
                    }
                }
                needsLayout = true;
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                // Focus arriving with no position starts at the first entry.
                if (firstVisible == -1) {
                    firstVisible = 0;
                } else if (!first) {
                    if (lastVisible < results.size() - 1) firstVisible = lastVisible + 1;
                    else {
                        firstVisible = lastVisible = -1;
                        return false;
                    }
                }
                needsLayout = false;
                break;
            default:
                break;
        }
        
        // Reports the visible rectangle as starting at y 1 and one pixel shorter.
        visRect[1] = 1;
        visRect[3] -= 1;
        repaint();
        return true;
    }


    /**
     * Sets the top entry directly, without a backward layout pass.
     */
    public final void setTopIndex(int index) {
        firstVisible = index;
        repaint();
    }


    public final void traverseOut() {
        focused = false;
    }

}
