/*
 * Loads a binary sprite description and draws animation frames from one image. The constructor
 * reads, in order: a discarded header, a table of image rectangles, frames built from positioned
 * parts, per-frame bounding and hit boxes, and cells that pair frame indices with tick counts.
 * drawCell, frameWidth and frameHeight resolve a cell and a step to a frame, then walk its parts
 * four shorts at a time: rectangle index, flip flags, x offset and y offset.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
To represent character in game
*/
public final class SpriteData
{
    /**
     * frames holds parts in groups of four shorts. bounds and hitBounds hold x, y, width and
     * height per frame. cellFrames and stepTicks are parallel per cell, giving each step's frame
     * index and tick count.
     */
    public short[][] frames, bounds, hitBounds, cellFrames, stepTicks;
    /**
     * Image rectangles, four shorts each: source x, source y, width, height.
     */
    private short[] rects;

    private Image image;

    /**
     * @param path ---相对路径
     * @param image --已加载Image对象
     */
    public SpriteData(String path, Image image) {
        DataInputStream dis = null;

        this.image = null;

        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream(path));
            dis.readShort();
            dis.readShort();
            dis.readInt();
            dis.readUTF();
            byte rectSize = 4;
            rects = new short[dis.readShort() * rectSize]; // 4 shorts per rect
            readShorts(dis, rects, 0, rects.length);

            short frameCount = dis.readShort();
            frames = new short[frameCount][];

            for (int f = 0; f < frames.length; f++) {
                int partCount = dis.readUnsignedShort();
                frames[f] = new short[partCount * rectSize];
                readShorts(dis, frames[f], 0, frames[f].length);
            }

            bounds = new short[frameCount][rectSize];
            hitBounds = new short[frameCount][rectSize];

            for (int i = 0; i < bounds.length; i++) {
                readShorts(dis, bounds[i], 0, rectSize);

                // Boxes are stored as two corners, and the subtraction turns the far corner into a
                // size. Example: 2, 3, 12, 20 becomes 2, 3, 10, 17.
                bounds[i][2] -= bounds[i][0];
                bounds[i][3] -= bounds[i][1];
            }

            for (int j = 0; j < hitBounds.length; j++) {
                readShorts(dis, hitBounds[j], 0, rectSize);

                hitBounds[j][2] -= hitBounds[j][0];
                hitBounds[j][3] -= hitBounds[j][1];
            }

            int cellCount = dis.readUnsignedShort();
            cellFrames = new short[cellCount][];
            stepTicks = new short[cellCount][];

            // Filled at the end only to move the stream forward. Its values are not kept.
            short[] trailer = new short[cellCount * rectSize];

            for (int k = 0; k < cellFrames.length; k++) {
                int cellLength = dis.readUnsignedShort();
                cellFrames[k] = new short[cellLength];
                stepTicks[k] = new short[cellLength];

                for (int l = 0; l < cellLength; l++) {
                    cellFrames[k][l] = dis.readShort();
                    stepTicks[k][l] = dis.readShort();
                }
            }

            // skip one byte per cell
            readBytes(dis, cellCount);

            readShorts(dis, trailer, 0, trailer.length);

            dis.close();
            Clock.collectGarbage();
            // Assigned last, so the image is set only when every read above succeeded.
            this.image = image;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final int frameWidth(int type, int frame) {
        short min_x = 0;    // 最小坐标值
        int len = 0;       //　最小坐标值+宽度
        // type picks a cell and frame picks a step in it. The step's value indexes frames.
        short[] ads = cellFrames[type];
        short[] data = frames[ads[frame]];

        //長度
        for (int i = 0; i < data.length; i += 4) {
            int rectIndex = (data[i] & USHORT_MASK) << 2; // == *4
            int rectWidth = rects[rectIndex + 2];
            int left = data[i + 2];
            int right = data[i + 2] + rectWidth;


            // Both extents start at 0, so the measured span always includes the origin. Example:
            // parts at x -5 (width 10) and x 8 (width 4) give -5 to 12, width 17; a single part at
            // x 3 (width 4) gives 7.
            if (min_x > left) {
                min_x = data[i + 2];
            }

            if (len < right) {
                len = data[i + 2] + rectWidth;
            }

        }

        return len -= min_x;
    }

    public final int frameHeight(int type, int frame) {
        short min_x = 0;
        int len = 0;
        short[] ads = cellFrames[type];
        short[] data = frames[ads[frame]];

        //get height
        for (int i = 0; i < data.length; i += 4) {
            int rectIndex = (data[i] & USHORT_MASK) << 2;
            int rectHeight = rects[rectIndex + 3];
            int top = data[i + 3];
            int bottom = data[i + 3] + rectHeight;

            // Same measure as frameWidth, taken on the y offset and the rectangle height.
            if (min_x > top) {
                min_x = data[i + 3];
            }
            if (len < bottom) {
                len = data[i + 3] + rectHeight;
            }
        }

        return len -= min_x;
    }

    /**
     * draw frame
     * @param g
     * @param type
     * @param frame
     * @param x
     * @param y
     * @param mirrored
     */

    public final void drawCell(Graphics g, int type, int frame, int x, int y, boolean mirrored) {
        short[] ads = null;
        int k = 0;

        try {
            ads = cellFrames[type];
            k = ads[frame];

            // The caller's clip is saved because each part draw changes the clip and then resets
            // it to a fixed rectangle. It is put back after the loop.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            int i = 0;

            for (ads = frames[k], i = 0; i < ads.length; i += 4) {
                // Part fields are read unsigned through USHORT_MASK, and the rectangle index times
                // 4 is its start in rects.
                k = (ads[i] & USHORT_MASK) << 2;

                int flags = ads[i + 1] & USHORT_MASK;
                int srcX = rects[k];
                int srcY = rects[k + 1];
                int w = rects[k + 2];
                int h = rects[k + 3];
                // Flag bit 0 flips a part horizontally and bit 1 flips it vertically. Mirroring
                // the whole sprite toggles each part's horizontal flip.
                boolean flipH = mirrored ^ (flags & 1) != 0;
                boolean flipV = (flags & 2) != 0;
                int drawX = x;
                int drawY = y;

                // Mirroring reflects the x offset about x, and a flipped part is pulled back by
                // its size so it covers the mirrored span. Example: x 100, offset 10 and width 6,
                // mirrored, give drawX 84, covering 84 to 90, the mirror of 110 to 116.
                if (mirrored) {
                    drawX -= ads[i + 2];
                } else {
                    drawX += ads[i + 2];
                }

                drawY += ads[i + 3];
                drawX -= flipH ? w : 0;
                drawY -= flipV ? h : 0;

                int rid = flipFlags(flipH, flipV); // flip code
                // Anchor 20 is TOP|LEFT, so GraphicsUtil applies no further alignment.
                GraphicsUtil.drawImageRotated(g, image, srcX, srcY, w, h, drawX, drawY, rid, 20);
            }

            GraphicsUtil.setClipRect(g, clipX, clipY, clipW, clipH);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Turns the flip booleans into GraphicsUtil codes: 2 for horizontal, 1 for vertical, 3 for
     * both (the same as a 180-degree turn) and 0 for none.
     */
    private static int flipFlags(boolean flipH, boolean flipV) {
        if (flipH || flipV) {
            if (flipH && (!flipV)) {
                return 2;
            } else if ((!flipH) && flipV) {
                return 1;
            } else {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Checks only the cell and step indices, not the frame index stored in the step.
     */
    public final boolean isOutOfRange(int type, int frame) {
        if (type < 0) {
            return true;
        }
        if (type >= cellFrames.length) {
            return true;
        }
        if (frame < 0) {
            return true;
        }
        if (frame >= cellFrames[type].length) {
            return true;
        }

        return false;
    }

    /**
     * The constructor calls this only to move past one byte per cell.
     */
    private static byte[] readBytes(DataInputStream is, int n) throws Exception {
        byte bytes[] = new byte[n];

        is.read(bytes, 0, n);

        return bytes;
    }

    /**
     * Reads count big-endian shorts into dest starting at offset.
     */
    private static void readShorts(DataInputStream dis, short dest[], int offset, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            dest[i + offset] = dis.readShort();
        }
    }

    /**
     * Equals 65535, so masking reads a short as unsigned.
     */
    private static final int USHORT_MASK = Short.MAX_VALUE * 2 + 1;

}
