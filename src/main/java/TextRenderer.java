import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the bitmap font that FrameSetLoader loads from /ui/Font12.dat: one 16x16 one-bit
 * glyph per character, looked up by its char code, 2 bytes per row, most significant bit leftmost.
 */
public final class TextRenderer {
    private static int textColor;
    private static int outlineColor;

    /**
     * The outline is drawn only when its colour differs from the text colour.
     */
    public static void setColors(int text, int outline) {
        textColor = text;
        outlineColor = outline;
    }

    /**
     * A character from 0x80 up advances size pixels, a lower one size / 2; a line is size pixels
     * high. The anchor works as Graphics anchors do; 0 means TOP|LEFT.
     */
    public static void drawString(Graphics g, int size, String s, int x, int y, int anchor) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            // Estimated width, e.g. size 12 with one ASCII and one 0x80-or-above character: 6 + 12
            // = 18.
            width += s.charAt(i) >= 0x80 ? size : size / 2;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= size / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= size;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            byte[] glyph = FrameSetLoader.getFrame(c);
            // The four shifted copies go first so the text colour lies on top.
            if (outlineColor != textColor) {
                g.setColor(outlineColor);
                drawGlyph(g, glyph, x - 1, y);
                drawGlyph(g, glyph, x + 1, y);
                drawGlyph(g, glyph, x, y - 1);
                drawGlyph(g, glyph, x, y + 1);
            }
            g.setColor(textColor);
            // A glyph is always 16x16 whatever the size; size only sets the advance and the anchor
            // offsets.
            drawGlyph(g, glyph, x, y);
            x += c >= 0x80 ? size : size / 2;
        }
    }

    /**
     * Each run of set pixels in a row is filled as one rectangle.
     */
    private static void drawGlyph(Graphics g, byte[] glyph, int x, int y) {
        for (int row = 0; row < 16; row++) {
            int start = -1;
            // col runs to 16 inclusive, where set is always false, so a run reaching the right
            // edge is still filled.
            for (int col = 0; col <= 16; col++) {
                // Example: col 9 reads byte row * 2 + 1 with mask 0x80 >> 1 = 0x40.
                boolean set = col < 16 && (glyph[row * 2 + col / 8] & (0x80 >> (col % 8))) != 0;
                if (set && start < 0) {
                    start = col;
                } else if (!set && start >= 0) {
                    g.fillRect(x + start, y + row, col - start, 1);
                    start = -1;
                }
            }
        }
    }
}
