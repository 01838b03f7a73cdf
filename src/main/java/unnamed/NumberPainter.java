package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers: wraps text into lines and draws single strings, outlined strings and
 * blocks of lines with a TextFont.
 */
public final class NumberPainter {

    /**
     * Returns a new Vector of line Strings each call. Lines break at '\n' and before any character
     * that would pass width (the texts are Chinese, so any character may start a line); '\r' is
     * skipped.
     */
    public static Vector wrapText(String text, TextFont font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        // Empty text gives an empty Vector; null text throws.
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                // Each '\n' ends a line, so "a\n\nb" gives "a", "" and "b". A trailing '\n' adds
                // no empty last line.
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }
            if (c == '\r') {
                continue;
            }
            int charWidth = font.getCharWidth(c);
            // A line always takes at least one character, so a character wider than width still
            // advances.
            if (lineWidth + charWidth > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += charWidth;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }

    /**
     * anchor is passed to Graphics.drawString as given, so it must be a valid text anchor (no
     * VCENTER).
     */
    public static void drawString(Graphics g, String text, TextFont font, int x, int y, int anchor, int rgb) {
        g.setColor(rgb);
        // Colour and font remain set on g after return.
        font.applyFont(g);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws text in outlineRgb one pixel left, right, above and below, then in rgb on top.
     */
    public static void drawOutlinedString(Graphics g, String text, TextFont font, int x, int y, int anchor, int rgb, int outlineRgb) {
        g.setColor(outlineRgb);
        font.applyFont(g);
        // The outline goes first so the main text is painted over it.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the Strings of lines getLineHeight() apart. The vertical part of anchor places the
     * whole block: VCENTER centres it on y, BOTTOM ends it at y, anything else starts it at y. The
     * horizontal part is used for each line, drawn from its top. Other anchor bits are ignored.
     */
    public static void drawLines(Graphics g, Vector lines, TextFont font, int x, int y, int anchor, int rgb) {
        int count = lines.size();
        if (count == 0) {
            return;
        }
        int lineHeight = font.getLineHeight();
        // The block ends at the last line's glyphs, without the spacing below it.
        int blockHeight = (count - 1) * lineHeight + font.getHeight();
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            // The half rounds down: a 40-pixel block centred on y 100 starts at 80.
            top = y - (blockHeight >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - blockHeight;
        }
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        // A text anchor needs a horizontal part once TOP is set; none means LEFT.
        if (horizontal == 0) {
            horizontal = Graphics.LEFT;
        }
        // Each line is placed from its top, so VCENTER and BOTTOM never reach drawString.
        int lineAnchor = horizontal | Graphics.TOP;
        for (int i = 0; i < count; i++) {
            drawString(g, (String)lines.elementAt(i), font, x, top + i * lineHeight, lineAnchor, rgb);
        }
    }
}
