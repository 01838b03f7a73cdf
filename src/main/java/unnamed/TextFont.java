/*
 * Wraps an LCDUI Font for measuring and drawing text; with a null font every size is 0 and
 * applyFont leaves the Graphics font unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFont {
    private int lineSpacing;
    private Font font = null;

    public TextFont(Font font) {
        this.font = font;
        this.lineSpacing = 2;
    }

    public final int getCharWidth(char c) {
        if (this.font != null) {
            return this.font.charWidth(c);
        }
        return 0;
    }

    public final int getHeight() {
        if (this.font != null) {
            return this.font.getHeight();
        }
        return 0;
    }

    /**
     * Adds the fixed 2-pixel spacing, so a font 14 pixels high gives 16.
     */
    public final int getLineHeight() {
        return this.lineSpacing + this.getHeight();
    }

    public final int getStringWidth(String s) {
        if (this.font != null) {
            return this.font.stringWidth(s);
        }
        return 0;
    }

    public final void applyFont(Graphics graphics) {
        if (this.font != null) {
            graphics.setFont(this.font);
        }
    }
}
