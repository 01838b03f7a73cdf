/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui), which no package serves: draws an
 * image turned (90, 180, 270 counter-clockwise) or flipped (FLIP_HORIZONTAL, FLIP_VERTICAL)
 * through MIDP 2's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 90: transform = Sprite.TRANS_ROT270; break;
            case 180: transform = Sprite.TRANS_ROT180; break;
            case 270: transform = Sprite.TRANS_ROT90; break;
            case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
            case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
            // A flip ORed with a turn draws untransformed here, while Nokia's DirectGraphics
            // applies both.
            default: transform = Sprite.TRANS_NONE; break;
        }
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
