package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
    public final void paint(Graphics graphics, int percent) {
        try {
            GraphicsUtil.fillRectColor(graphics, 0, 0, 0, 176, 208);
            LoadingScreen.drawProgress(graphics, percent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void drawProgress(Graphics graphics, int percent) {
        int barX = 36;
        int barY = 98;
        int barW = 103;
        int barH = 6;
        // 41/4096 is about 1/100, so fillW is close to the percentage itself: percent 100 gives
        // 100 pixels, which fits inside the 103-wide frame minus its 2-pixel inset.
        int fillW = 100 * percent * 41 >> 12;
        // Label sits just above the bar at the screen's horizontal centre.
        NumberPainter.drawString(graphics, GameCanvas.getString(13), GameCanvas.textFont, 88, 96, 33, 0xFFFFFF);
        GraphicsUtil.drawRectColor(graphics, 0xFFFFFF, barX, barY, barW, barH);
        GraphicsUtil.fillRectColor(graphics, 0xFFFFFF, barX + 2, barY + 2, fillW, barH - 3);
    }
}
