/*
 * Static drawing helpers over MIDP Graphics and the Nokia DirectGraphics extension. A region draw
 * clips to the destination rectangle, then draws the whole image shifted so the wanted source
 * region falls inside the clip. drawImageRotated hands transform 0 to drawImageAligned; for other
 * codes it maps them to DirectGraphics values and calls resetClip afterwards. drawImageAligned
 * leaves the clip set to the drawn region.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    public static void fillRectColor(Graphics g, int color, int x, int y, int w, int h){
        g.setColor(color);
        g.fillRect(x,y,w,h);
    }

    public static void drawRectColor(Graphics g, int color, int x, int y, int w, int h)
    {
        g.setColor(color);
        g.drawRect(x,y,w,h);
    }

    public static 
    void setClipRect(Graphics graphics, int x, int y, int w, int h)
    {

        graphics.setClip(x, y, w, h);
    }

    public static
    void resetClip(Graphics graphics)
    {

        // Sets a fixed 176 by 208 rectangle at the origin, not any clip saved earlier.
        setClipRect( graphics,0, 0, 176, 208); 
    }

    public static 
    void drawImageAligned(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
        // Anchor bits follow the Graphics constants. 8 (RIGHT) or 1 (HCENTER) moves x left by the
        // full or half width, and 32 (BOTTOM) or 2 (VCENTER) moves y up by the full or half
        // height. Example: width 20, x 50 and HCENTER give x 40.
        if((anchor & 8) == 8) {
            x -= width;
        } else if((anchor & 1) == 1) {
            x -= width >> 1;
        }
        if((anchor & 0x20) == 32 ) {
            y -= height;
        } else if((anchor & 2) == 2) {
            y -= height >> 1;
        }

        setClipRect(graphics, x, y, width, height);
        // Drawing at (x - srcX, y - srcY) with TOP|LEFT (20) puts source pixel (srcX, srcY) at (x,
        // y), and the clip hides the rest.
        graphics.drawImage(image, x - srcX, y - srcY, 20);

    }

    /**
     * Draws an image region through DirectGraphics.
     * transform: 0 none, 1 vertical flip, 2 horizontal flip, 3 rotate 180, 5 rotate 270, 6 rotate 90
     */
    public static 
    void drawImageRotated(Graphics graphics,Image image, int srcX,int srcY,int width,int height,int x,int y,int transform,int anchor)
    {
        if(transform == 0) {
            drawImageAligned(graphics,image, srcX, srcY, width, height, x, y, anchor);
            return;
        }
        int drawW = 0;
        int regionX = 0;
        int regionY = 0;
        int drawH = 0;
        switch(transform)
        {
            // Codes not listed below draw the region untransformed.
            default:
                regionX = srcX;
                regionY = srcY;
                drawH = height;
                drawW = width;
                transform = 0;
                break;

            // A 90-degree turn swaps the drawn width and height, and the region origin is where
            // the source rectangle lands in the rotated whole image. Example: image 100 wide, srcX
            // 10 and width 20 give regionY 70.
            case 6:
                regionX = srcY;
                regionY = image.getWidth() - width - srcX;
                drawH = width;
                drawW = height;
                transform = 90;
                break;

            // Example: image 100 by 80 and source (10, 5) sized 20 by 30 give region (70, 45).
            case 3:
                regionX = image.getWidth() - width - srcX;
                regionY = image.getHeight() - height - srcY;
                drawH = height;
                drawW = width;
                transform = 180;
                break;

            case 2:
                regionX = image.getWidth() - width - srcX;
                regionY = srcY;
                drawH = height;
                drawW = width;
                // 90, 180 and 270 are the DirectGraphics rotation values.
                transform = DirectGraphics.FLIP_HORIZONTAL;
                break;

            case 5:
                regionX = image.getHeight() - height - srcY;
                regionY = srcX;
                drawH = width;
                drawW = height;
                transform = 270;
                break;

            case 1:
                regionX = srcX;
                regionY = image.getHeight() - height - srcY;
                drawH = height;
                drawW = width;
                transform = DirectGraphics.FLIP_VERTICAL;
                break;
        }
        // Anchoring uses the size after the transform.
        if((anchor & 8) == 8) {
            x -= drawW;
        } else if((anchor & 1) == 1) {
            x -= drawW >> 1;
        }
        if((anchor & 0x20) == 32) {
            y -= drawH;
        } else if((anchor & 2) == 2) {
            y -= drawH >> 1;
        }
        setClipRect(graphics,x, y, drawW, drawH);
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics);
        directgraphics.drawImage(image, x - regionX, y - regionY, 20, transform);
        resetClip(graphics);

    }



}
