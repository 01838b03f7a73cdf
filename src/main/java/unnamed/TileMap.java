/*
 * Loads a level's tile grid, stage breaks and starting objects from a stream, draws the visible
 * part of the map with 32-pixel tiles, and moves a horizontal camera that follows a sprite within
 * stage limits. load fills tiles and breaks and, through the GameScene, builds the player and
 * enemies. setViewport and setBuffered set the drawing area, and paint draws either straight to
 * the screen or through a wrap-around off-screen buffer. jumpTo and moveToward change scrollX from
 * a sprite's position, and the bounds they compute (minScroll, maxScroll) also feed the clamp and
 * test methods. breakIndex is the shared stage counter that ties those bounds to the breaks.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Horizontal dead-zone width in pixels, set by setViewport to half the view width (176 gives
     * 88).
     */
    public int margin = 0;
    private int cols;
    private int rows = 0;
    private int tileW;
    public int tileH = 0;
    /**
     * Map x of the view's left edge; changed by jumpTo and moveToward and read by paint.
     */
    public int scrollX;
    public int scrollY = 0;
    /**
     * Scroll x wanted by computeTarget, bounded by clampScroll before it is used.
     */
    private int target;
    /**
     * Tile numbers in row-major order with cols entries per row; tileIndex maps a cell to this
     * array.
     */
    private byte[] tiles = null;
    public int viewX = 0;
    public int viewY = 0;
    public int viewW = 0;
    public int viewH = 0;
    /**
     * Camera limits from updateBounds: minScroll is the left limit, and maxScroll is the map x the
     * view's right edge may reach.
     */
    public int minScroll = 0;
    /**
     * Vertical walking band used by clampWalkY; load sets it to the bottom four tile rows.
     */
    public int minWalkY = 0;
    public int maxScroll = 0;
    public int maxWalkY = 0;
    public int minMapX = 0;
    public int maxMapX = 0;
    /**
     * Scroll position at the last buffered draw; drawWrapped subtracts it to get how far the view
     * moved.
     */
    private int lastX;
    private int lastY = 0;
    /**
     * Buffer column and row that hold the view's top-left map pixel; the buffer is circular, so
     * column (wrapX + k) modulo viewW shows map x scrollX + k.
     */
    private int wrapX = 0;
    private int wrapY = 0;
    /**
     * Makes the next drawWrapped repaint the whole buffer; createBuffer sets it because a new
     * image has no map content.
     */
    private boolean forceRedraw = false;
    public Image tileImage = null;
    private Image buffer;
    private Graphics bufferGraphics;
    private boolean buffered = false;
    private GameScene scene = null;
    /**
     * Map x, in pixels, of each stage break read by load, in file order.
     */
    public int[] breaks = null;
    /**
     * Current stage: updateBounds takes breaks[breakIndex - 1] as the left bound and
     * breaks[breakIndex] as the right one.
     */
    public int breakIndex = 0;
    private int otherCount = 0;

    public TileMap(GameScene gameScene) {
        this.scene = gameScene;
    }

    /**
     * Reads, in order: column and row counts, cols * rows tile bytes, a short break count followed
     * by three byte arrays of that length (kind, tile column, extra), an object count followed by
     * arrays of a skipped byte, tile column and tile row, then one record per object. A null
     * stream leaves the map as it was; a read error is printed and leaves it partly loaded.
     */
    public final void load(DataInputStream dataInputStream) {
        try {
            if (dataInputStream == null) {
                return;
            }
            this.cols = dataInputStream.readByte();
            this.rows = dataInputStream.readByte();
            this.tileW = 32;
            this.tileH = 32;
            // Places the view's top so the bottom of the map meets the bottom of a 208-pixel-high
            // screen; 8 rows give 8 * 32 - 208 = 48.
            this.scrollY = this.rows * this.tileH - 208;
            this.minMapX = 0;
            this.maxMapX = this.cols * this.tileW;
            // The walking band spans the bottom four tile rows: with 8 rows, y runs from 128 to
            // 256.
            this.minWalkY = (this.rows - 4) * this.tileH;
            this.maxWalkY = this.rows * this.tileH;
            // Levels 0 and 1 get a 16-pixel larger lower limit for clampWalkY.
            if (GameCanvas.frameCount == 0 || GameCanvas.frameCount == 1) {
                this.minWalkY += 16;
            }
            this.tiles = null;
            this.tiles = new byte[this.cols * this.rows];
            for (int i = 0; i < this.tiles.length; ++i) {
                this.tiles[i] = dataInputStream.readByte();
            }
            short count = dataInputStream.readShort();
            this.otherCount = 0;
            this.breakIndex = 0;
            byte[] kinds = new byte[count];
            // The first pass only counts kind-0 entries, reusing breakIndex as the counter, so
            // breaks can be sized before the positions are read.
            for (int i = 0; i < count; ++i) {
                kinds[i] = dataInputStream.readByte();
                if (kinds[i] == 0) {
                    ++this.breakIndex;
                    continue;
                }
                ++this.otherCount;
            }
            this.breaks = new int[this.breakIndex];
            // The counter restarts so breaks fills in order; each position is a tile column, so
            // column 10 gives map x 320.
            this.breakIndex = 0;
            byte[] positions = new byte[count];
            for (int i = 0; i < count; ++i) {
                positions[i] = dataInputStream.readByte();
                if (kinds[i] != 0) continue;
                this.breaks[this.breakIndex++] = positions[i] * this.tileW;
            }
            // The third array is read only to keep the stream aligned with the object data after
            // it.
            byte[] extra = new byte[count];
            for (int i = 0; i < count; ++i) {
                extra[i] = dataInputStream.readByte();
            }
            // Loading ends in stage 0, which is also the stage passed to spawnEnemiesForStage.
            this.breakIndex = 0;
            Clock.collectGarbage();
            byte objectCount = dataInputStream.readByte();
            // One slot for every object but one: this fits when the file holds exactly one type-5
            // object, the player, which is not stored in enemies.
            this.scene.enemies = new Actor[objectCount - 1];
            int enemyIndex = 0;
            for (int i = 0; i < objectCount; ++i) {
                dataInputStream.readByte();
            }
            byte[] objectX = new byte[objectCount];
            for (int i = 0; i < objectCount; ++i) {
                objectX[i] = dataInputStream.readByte();
            }
            byte[] objectY = new byte[objectCount];
            for (int i = 0; i < objectCount; ++i) {
                objectY[i] = dataInputStream.readByte();
            }
            // Each record starts with a type byte: 0 reads kind, life and variant and has the
            // scene build the enemy; 1 to 4 read a life byte and build an Actor with that type's
            // sprite set; 5 places the player and reads no life byte.
            for (byte obj = 0; obj < objectCount; ++obj) {
                byte value = 0;
                byte type;
                if ((type = dataInputStream.readByte()) == 0) {
                    byte enemyKind = dataInputStream.readByte();
                    value = dataInputStream.readByte();
                    byte enemyVariant = dataInputStream.readByte();
                    this.scene.enemies[enemyIndex] = this.scene.createEnemy(enemyKind, enemyVariant);
                } else if (type == 1) {
                    value = dataInputStream.readByte();
                    this.scene.enemies[enemyIndex] = new Actor(this.scene, this.scene.fatSprites);
                } else if (type == 2) {
                    value = dataInputStream.readByte();
                    this.scene.enemies[enemyIndex] = new Actor(this.scene, this.scene.bitchSprites);
                } else if (type == 3) {
                    value = dataInputStream.readByte();
                    this.scene.enemies[enemyIndex] = new Actor(this.scene, this.scene.motoSprites);
                } else if (type == 4) {
                    value = dataInputStream.readByte();
                    this.scene.enemies[enemyIndex] = new Actor(this.scene, this.scene.jokerSprites);
                } else if (type == 5) {
                    this.scene.player = new Fighter(this.scene, this.scene.heroSprites);
                    // Objects stand at the bottom centre of their tile: column 3, row 5 give posX
                    // 3 * 32 + 16 = 112 and posY 5 * 32 + 32 = 192.
                    this.scene.player.posX = objectX[obj] * this.tileW + (this.tileW >> 1);
                    this.scene.player.posY = objectY[obj] * this.tileH + this.tileH;
                }
                if (type != 5) {
                    // Life bytes are scaled by 100, so 5 gives maxLife 500; fullHeal then fills
                    // it, and start receives the record type.
                    this.scene.enemies[enemyIndex].maxLife = value * 100;
                    this.scene.enemies[enemyIndex].fullHeal();
                    this.scene.enemies[enemyIndex].posX = objectX[obj] * this.tileW + (this.tileW >> 1);
                    this.scene.enemies[enemyIndex].posY = objectY[obj] * this.tileH + this.tileH;
                    this.scene.enemies[enemyIndex].start(type, (byte)0);
                    ++enemyIndex;
                }
                // Four trailing bytes per record are read and dropped to reach the next record.
                dataInputStream.readByte();
                for (int i = 0; i < 3; ++i) {
                    dataInputStream.readByte();
                }
            }
            this.scene.spawnEnemiesForStage(this.breakIndex);
            dataInputStream.close();
            Clock.collectGarbage();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * margin follows the new width; the buffer is rebuilt only when buffering is on and the size
     * changed, so moving the view alone keeps the buffered pixels.
     */
    public final void setViewport(int x, int y, int w, int h) {
        boolean resized = this.buffered && (this.viewW != w || this.viewH != h);
        this.viewX = x;
        this.viewY = y;
        this.viewW = w;
        this.viewH = h;
        this.margin = this.viewW * 50 / 100;
        if (resized) {
            this.createBuffer();
        }
    }

    /**
     * Returns -1 for a cell outside the grid so drawTiles can skip it.
     */
    private int tileIndex(int col, int row) {
        if (col < 0 || col >= this.cols || row < 0 || row >= this.rows) {
            return -1;
        }
        return this.cols * row + col;
    }

    /**
     * Also returns -1 for an index outside the array.
     */
    private byte tileAt(int index) {
        if (index < 0 || index >= this.tiles.length) {
            return -1;
        }
        return this.tiles[index];
    }

    public final void paint(Graphics graphics) {
        try {
            // The clip is reset and read back so it can be restored at the end, because drawTiles
            // and drawWrapped leave a per-tile or per-quadrant clip behind.
            GraphicsUtil.resetClip(graphics);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();
            if (this.buffered) {
                this.drawWrapped(graphics, this.scrollX, this.scrollY);
            } else {
                // Unbuffered path: the screen clip is trimmed at the viewport's right and bottom
                // edges and raised to its top-left corner, and tiles are drawn straight to the
                // screen.
                int x = clipX;
                int y = clipY;
                int w = clipW;
                int h = clipH;
                if (x < this.viewX) {
                    x = this.viewX;
                }
                if (y < this.viewY) {
                    y = this.viewY;
                }
                if (x + w > this.viewX + this.viewW) {
                    w -= x + w - (this.viewX + this.viewW);
                }
                if (y + h > this.viewY + this.viewH) {
                    h -= y + h - (this.viewY + this.viewH);
                }
                this.drawTiles(graphics, this.scrollX, this.scrollY, x, y, w, h);
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Scrolls a wrap-around buffer: only the newly exposed strips are redrawn, then the four quadrants are blitted.
    private void drawWrapped(Graphics graphics, int mapx, int mapy) {
        Graphics buf = this.bufferGraphics;
        int dx = mapx - this.lastX;
        int dy = mapy - this.lastY;
        // A full repaint is needed for a new buffer or when the move exceeds the view in either
        // axis, since then no buffered pixel can be reused; the wrap offsets restart at 0 so
        // buffer and screen line up.
        if (this.forceRedraw || Math.abs(dx) > this.viewW || Math.abs(dy) > this.viewH) {
            this.forceRedraw = false;
            this.drawTiles(buf, mapx, mapy, 0, 0, this.viewW, this.viewH);
            this.wrapX = 0;
            this.wrapY = 0;
        } else {
            // The horizontal pass runs first and still uses lastY for map rows, because the buffer
            // rows keep the old vertical position until the vertical pass; each strip is drawn in
            // two pieces split at wrapY, as the rows wrap too.
            int newWrapX = this.wrapX + dx;
            if (dx > 0) {
                int stripX = mapx + this.viewW - dx;
                // The new columns run past the buffer's right edge and are split: viewW 176, wrapX
                // 170 and dx 12 draw 6 columns at 170..176 and 6 at 0..6, and wrapX becomes 6.
                if (newWrapX > this.viewW) {
                    this.drawTiles(buf, stripX, this.lastY, this.wrapX, this.wrapY, this.viewW - this.wrapX, this.viewH - this.wrapY);
                    this.drawTiles(buf, stripX, this.lastY + this.viewH - this.wrapY, this.wrapX, 0, this.viewW - this.wrapX, this.wrapY);
                    int nextStripX = stripX + (this.viewW - this.wrapX);
                    this.drawTiles(buf, nextStripX, this.lastY, 0, this.wrapY, newWrapX - this.viewW, this.viewH - this.wrapY);
                    this.drawTiles(buf, nextStripX, this.lastY + this.viewH - this.wrapY, 0, 0, newWrapX - this.viewW, this.wrapY);
                    newWrapX -= this.viewW;
                } else {
                    // The strip fits: the dx new columns overwrite buffer columns wrapX to wrapX +
                    // dx, which held the columns that just left the view on the left.
                    this.drawTiles(buf, stripX, this.lastY, this.wrapX, this.wrapY, dx, this.viewH - this.wrapY);
                    this.drawTiles(buf, stripX, this.lastY + this.viewH - this.wrapY, this.wrapX, 0, dx, this.wrapY);
                }
            } else if (dx < 0) {
                // Moving left past buffer column 0: wrapX 4 and dx -10 draw 4 columns at 0..4,
                // then 6 at 170..176 starting at map x mapx, leaving wrapX 170.
                if (newWrapX < 0) {
                    int stripX = this.lastX - this.wrapX;
                    this.drawTiles(buf, stripX, this.lastY, 0, this.wrapY, this.wrapX, this.viewH - this.wrapY);
                    this.drawTiles(buf, stripX, this.lastY + this.viewH - this.wrapY, 0, 0, this.wrapX, this.wrapY);
                    int nextStripX = stripX + newWrapX;
                    this.drawTiles(buf, nextStripX, this.lastY, this.viewW + newWrapX, this.wrapY, -newWrapX, this.viewH - this.wrapY);
                    this.drawTiles(buf, nextStripX, this.lastY + this.viewH - this.wrapY, this.viewW + newWrapX, 0, -newWrapX, this.wrapY);
                    newWrapX = this.viewW + newWrapX;
                } else {
                    // The strip fits: the -dx new columns go to buffer columns newWrapX up to the
                    // old wrapX.
                    this.drawTiles(buf, mapx, this.lastY, newWrapX, this.wrapY, -dx, this.viewH - this.wrapY);
                    this.drawTiles(buf, mapx, this.lastY + this.viewH - this.wrapY, newWrapX, 0, -dx, this.wrapY);
                }
            }
            this.wrapX = newWrapX;
            // The vertical pass mirrors the horizontal one but uses the new mapx and wrapX, so its
            // strips match the columns the buffer now holds; each strip is split at wrapX into two
            // pieces.
            int newWrapY = this.wrapY + dy;
            if (dy > 0) {
                int stripY = mapy + this.viewH - dy;
                // The new rows run past the buffer's bottom: they fill rows wrapY..viewH, then
                // 0..newWrapY - viewH, and wrapY drops by viewH.
                if (newWrapY > this.viewH) {
                    this.drawTiles(buf, mapx, stripY, this.wrapX, this.wrapY, this.viewW - this.wrapX, this.viewH - this.wrapY);
                    this.drawTiles(buf, mapx + this.viewW - this.wrapX, stripY, 0, this.wrapY, this.wrapX, this.viewH - this.wrapY);
                    int nextStripY = stripY + (this.viewH - this.wrapY);
                    this.drawTiles(buf, mapx, nextStripY, this.wrapX, 0, this.viewW - this.wrapX, newWrapY - this.viewH);
                    this.drawTiles(buf, mapx + this.viewW - this.wrapX, nextStripY, 0, 0, this.wrapX, newWrapY - this.viewH);
                    newWrapY -= this.viewH;
                } else {
                    this.drawTiles(buf, mapx, stripY, this.wrapX, this.wrapY, this.viewW - this.wrapX, dy);
                    this.drawTiles(buf, mapx + this.viewW - this.wrapX, stripY, 0, this.wrapY, this.wrapX, dy);
                }
            } else if (dy < 0) {
                // Moving up past row 0: fills rows 0..wrapY, then the last -newWrapY buffer rows,
                // and wrapY becomes viewH + newWrapY.
                if (newWrapY < 0) {
                    int stripY = this.lastY - this.wrapY;
                    this.drawTiles(buf, mapx, stripY, this.wrapX, 0, this.viewW - this.wrapX, this.wrapY);
                    this.drawTiles(buf, mapx + this.viewW - this.wrapX, stripY, 0, 0, this.wrapX, this.wrapY);
                    int nextStripY = stripY + newWrapY;
                    this.drawTiles(buf, mapx, nextStripY, this.wrapX, this.viewH + newWrapY, this.viewW - this.wrapX, -newWrapY);
                    this.drawTiles(buf, mapx + this.viewW - this.wrapX, nextStripY, 0, this.viewH + newWrapY, this.wrapX, -newWrapY);
                    newWrapY = this.viewH + newWrapY;
                } else {
                    this.drawTiles(buf, mapx, mapy, this.wrapX, newWrapY, this.viewW - this.wrapX, -dy);
                    this.drawTiles(buf, mapx + this.viewW - this.wrapX, mapy, 0, newWrapY, this.wrapX, -dy);
                }
            }
            this.wrapY = newWrapY;
        }
        // The buffer part right of wrapX and below wrapY goes to the view's top-left, the part
        // left of wrapX to its right side and the part above wrapY to its bottom, so the circular
        // buffer appears unwrapped; with wrapX 6 the left quadrant is 170 pixels wide.
        int leftW = this.viewW - this.wrapX;
        int topH = this.viewH - this.wrapY;
        // Restores the buffer's full clip after drawTiles narrowed it to single tiles.
        buf.setClip(0, 0, this.viewW, this.viewH);
        graphics.setClip(this.viewX, this.viewY, leftW, topH);
        graphics.drawImage(this.buffer, this.viewX - this.wrapX, this.viewY - this.wrapY, 20);
        graphics.setClip(this.viewX + leftW, this.viewY, this.wrapX, topH);
        graphics.drawImage(this.buffer, leftW + this.viewX, this.viewY - this.wrapY, 20);
        graphics.setClip(this.viewX, topH + this.viewY, leftW, this.wrapY);
        graphics.drawImage(this.buffer, this.viewX - this.wrapX, topH + this.viewY, 20);
        graphics.setClip(this.viewX + leftW, topH + this.viewY, this.wrapX, this.wrapY);
        graphics.drawImage(this.buffer, leftW + this.viewX, topH + this.viewY, 20);
        // Saved after drawing so the next call measures its move from this position.
        this.lastX = mapx;
        this.lastY = mapy;
    }

    /**
     * Draws the map area starting at (mapx, mapy) into the screen rectangle at (screenx, screeny)
     * of the given size, as up to three row bands (partial top, full rows, partial bottom), each
     * with up to three column kinds (partial left, full, partial right), every tile clipped to its
     * piece.
     */
    private void drawTiles(Graphics graphics, int mapx, int mapy, int screenx, int screeny, int width, int height) {
        int fullCols = 0;
        int lastColW = 0;
        int fullRows = 0;
        int lastRowH = 0;
        // offsetX is how far mapx lies into its tile, and a nonzero offset leaves a partial first
        // column; mapx 40 and width 176 give offset 8, firstColW 24, 4 full columns and lastColW
        // 24, which adds up to 176.
        int offsetX = MathUtil.mod(mapx, this.tileW);
        int offsetY = MathUtil.mod(mapy, this.tileH);
        int firstColW = 0;
        if (offsetX > 0) {
            firstColW = this.tileW - offsetX;
        }
        int firstRowH = 0;
        if (offsetY > 0) {
            firstRowH = this.tileH - offsetY;
        }
        // An area narrower than the rest of the first tile becomes one partial column, with no
        // full or last columns.
        if (firstColW > width) {
            firstColW = width;
        } else {
            int rest = width - firstColW;
            fullCols = MathUtil.divide(rest, this.tileW);
            lastColW = MathUtil.mod(rest, this.tileW);
        }
        if (firstRowH > height) {
            firstRowH = height;
        } else {
            int rest = height - firstRowH;
            fullRows = MathUtil.divide(rest, this.tileH);
            lastRowH = MathUtil.mod(rest, this.tileH);
        }
        int rowStart;
        // index walks across a row and rowStart moves it down by cols for each band; while index
        // is negative the cells are skipped but drawX still advances.
        int index = rowStart = this.tileIndex(MathUtil.divide(mapx, this.tileW), MathUtil.divide(mapy, this.tileH));
        int drawX = screenx;
        int drawY = screeny;
        // Reaching an index past the last tile ends the whole draw, since every later cell in
        // row-major order lies further on.
        int lastIndex = this.tiles.length - 1;
        if (firstRowH > 0) {
            if (firstColW > 0) {
                if (index >= 0) {
                    if (index > lastIndex) {
                        return;
                    }
                    byte tile = this.tileAt(index);
                    ++index;
                    graphics.setClip(drawX, drawY, firstColW, firstRowH);
                    // The tile is placed offsetX and offsetY up and left of the clip so only its
                    // lower-right part shows; anchor 20 is Graphics.TOP | Graphics.LEFT.
                    this.drawTile(graphics, tile, drawX - offsetX, drawY - offsetY, 20);
                }
                drawX += firstColW;
            }
            for (int col = 0; col < fullCols; ++col) {
                if (index >= 0) {
                    if (index > lastIndex) {
                        return;
                    }
                    byte tile = this.tileAt(index);
                    ++index;
                    graphics.setClip(drawX, drawY, this.tileW, firstRowH);
                    this.drawTile(graphics, tile, drawX, drawY - offsetY, 20);
                }
                drawX += this.tileW;
            }
            // The last partial column does not advance index, because rowStart resets it for the
            // next band.
            if (lastColW > 0 && index >= 0) {
                if (index > lastIndex) {
                    return;
                }
                byte tile = this.tileAt(index);
                graphics.setClip(drawX, drawY, lastColW, firstRowH);
                this.drawTile(graphics, tile, drawX, drawY - offsetY, 20);
            }
            drawY += firstRowH;
            index = rowStart += this.cols;
        }
        for (int row = 0; row < fullRows; ++row) {
            drawX = screenx;
            if (firstColW > 0) {
                if (index >= 0) {
                    if (index > lastIndex) {
                        return;
                    }
                    byte tile = this.tileAt(index);
                    ++index;
                    graphics.setClip(drawX, drawY, firstColW, this.tileH);
                    this.drawTile(graphics, tile, drawX - offsetX, drawY, 20);
                }
                drawX += firstColW;
            }
            for (int col = 0; col < fullCols; ++col) {
                if (index >= 0) {
                    if (index > lastIndex) {
                        return;
                    }
                    byte tile = this.tileAt(index);
                    ++index;
                    graphics.setClip(drawX, drawY, this.tileW, this.tileH);
                    this.drawTile(graphics, tile, drawX, drawY, 20);
                }
                drawX += this.tileW;
            }
            if (lastColW > 0 && index >= 0) {
                if (index > lastIndex) {
                    return;
                }
                byte tile = this.tileAt(index);
                graphics.setClip(drawX, drawY, lastColW, this.tileH);
                this.drawTile(graphics, tile, drawX, drawY, 20);
            }
            drawY += this.tileH;
            index = rowStart += this.cols;
        }
        if (lastRowH > 0) {
            drawX = screenx;
            if (firstColW > 0) {
                if (index >= 0) {
                    if (index > lastIndex) {
                        return;
                    }
                    byte tile = this.tileAt(index);
                    ++index;
                    graphics.setClip(drawX, drawY, firstColW, lastRowH);
                    this.drawTile(graphics, tile, drawX - offsetX, drawY, 20);
                }
                drawX += firstColW;
            }
            for (int col = 0; col < fullCols; ++col) {
                if (index >= 0) {
                    if (index > lastIndex) {
                        return;
                    }
                    byte tile = this.tileAt(index);
                    ++index;
                    graphics.setClip(drawX, drawY, this.tileW, lastRowH);
                    this.drawTile(graphics, tile, drawX, drawY, 20);
                }
                drawX += this.tileW;
            }
            if (lastColW > 0 && index >= 0) {
                if (index > lastIndex) {
                    return;
                }
                byte tile = this.tileAt(index);
                graphics.setClip(drawX, drawY, lastColW, lastRowH);
                this.drawTile(graphics, tile, drawX, drawY, 20);
            }
        }
    }

    /**
     * The tile image is a grid of 32-pixel cells read left to right, then top to bottom: a
     * 256-wide image holds 8 per row, so tile 11 comes from (96, 32).
     */
    private void drawTile(Graphics graphics, int tile, int x, int y, int anchor) {
        int tilesPerRow = this.tileImage.getWidth() / this.tileW;
        int srcX = tile % tilesPerRow * this.tileW;
        int srcY = tile / tilesPerRow * this.tileH;
        GraphicsUtil.drawImageAligned(graphics, this.tileImage, srcX, srcY, this.tileW, this.tileH, x, y, anchor);
    }

    /**
     * Enabling with an empty viewport only sets the flag; the next setViewport then sees a size
     * change and makes the buffer. Disabling drops the image, so paint goes back to direct
     * drawing.
     */
    public final void setBuffered(boolean enable) {
        if (enable && !this.buffered) {
            if (this.viewW > 0 && this.viewH > 0) {
                this.createBuffer();
            }
            this.buffered = true;
        } else if (!enable && this.buffered) {
            this.buffer = null;
            this.buffered = false;
        }
    }

    /**
     * The old image is released before the new one is allocated, and the offsets restart so the
     * next drawWrapped repaints fully from the current scroll position.
     */
    private void createBuffer() {
        try {
            this.buffer = null;
            this.buffer = Image.createImage(this.viewW, this.viewH);
            this.bufferGraphics = this.buffer.getGraphics();
            this.forceRedraw = true;
            this.lastX = this.scrollX;
            this.lastY = this.scrollY;
            this.wrapX = 0;
            this.wrapY = 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the sprite inside the band margin..viewW - margin from the view's left edge, scrolling
     * just enough to put it on the nearer edge; with margin 88 and viewW 176 both edges are the
     * centre, so a sprite at 300 with scrollX 100 gives 212.
     */
    private int computeTarget(GameSprite sprite) {
        int desired = 0;
        if (sprite.posX - this.scrollX < this.margin) {
            desired = sprite.posX - this.margin;
        } else if (sprite.posX - this.scrollX > this.viewW - this.margin) {
            desired = sprite.posX - (this.viewW - this.margin);
        } else {
            desired = this.scrollX;
        }
        return desired;
    }

    /**
     * Moves the camera in one step; updateBounds runs again afterwards because minScroll depends
     * on scrollX, which clampScroll read before the move.
     */
    public final void jumpTo(GameSprite sprite) {
        this.target = this.computeTarget(sprite);
        this.clampScroll();
        this.scrollX = this.target;
        this.updateBounds();
    }

    /**
     * The left limit is the smaller of scrollX and breaks[breakIndex - 1], and stage 0 starts at
     * 0; the right limit is the next break or, past the last one, the map width. breaks {320,
     * 640}, breakIndex 1 and scrollX 400 give minScroll 320 and maxScroll 640.
     */
    private void updateBounds() {
        if (this.breakIndex > 0) {
            this.minScroll = this.scrollX;
            if (this.minScroll > this.breaks[this.breakIndex - 1]) {
                this.minScroll = this.breaks[this.breakIndex - 1];
            }
        } else {
            this.minScroll = 0;
        }
        this.maxScroll = this.maxMapX;
        if (this.breakIndex <= this.breaks.length - 1) {
            this.maxScroll = this.breaks[this.breakIndex];
        }
    }

    /**
     * Eases toward the clamped target by at most 12 pixels a call and snaps once within 12:
     * scrollX 100 and target 130 give 112, then 124, then 130.
     */
    public final void moveToward(GameSprite sprite) {
        this.target = this.computeTarget(sprite);
        this.clampScroll();
        if (MathUtil.absValue(this.target - this.scrollX) > 12) {
            if (this.target < this.scrollX) {
                this.scrollX -= 12;
                if (this.scrollX < this.target) {
                    this.scrollX = this.target;
                }
            } else {
                this.scrollX += 12;
                if (this.scrollX > this.target) {
                    this.scrollX = this.target;
                }
            }
        } else {
            this.scrollX = this.target;
        }
    }

    /**
     * Bounds are refreshed first; the target must keep the view's right edge at or before
     * maxScroll, so maxScroll 640 and viewW 176 cap it at 464.
     */
    private void clampScroll() {
        this.updateBounds();
        int limit = this.maxScroll - this.viewW;
        if (this.target < this.minScroll) {
            this.target = this.minScroll;
        } else if (this.target > limit) {
            this.target = limit;
        }
    }

    /**
     * In stage 0 it returns true for any x of 0 or more; in later stages only for x beyond
     * breaks[breakIndex - 1].
     */
    public final boolean isOutOfBounds(GameSprite sprite) {
        int x = sprite.posX;
        if (this.breakIndex == 0) {
            if (x >= 0) {
                return true;
            }
            return false;
        }
        if (x > this.breaks[this.breakIndex - 1]) {
            return true;
        }
        return false;
    }

    /**
     * Half-open range: minScroll counts as inside, maxScroll does not.
     */
    public final boolean isOutsideLimits(int mapx) {
        if (mapx >= this.minScroll && mapx < this.maxScroll) {
            return false;
        }
        return true;
    }

    /**
     * Both tests use the original value, giving the closed range minScroll to maxScroll.
     */
    public final int clampX(int mapx) {
        int result = mapx;
        if (mapx < this.minScroll) {
            result = this.minScroll;
        }
        if (mapx > this.maxScroll) {
            result = this.maxScroll;
        }
        return result;
    }

    public final int clampWalkY(int y) {
        int result = y;
        if (y < this.minWalkY) {
            result = this.minWalkY;
        }
        if (y > this.maxWalkY) {
            result = this.maxWalkY;
        }
        return result;
    }

    /**
     * Limits x to the map width, 0 to cols * 32.
     */
    public final int clampMapX(int x) {
        int result = x;
        if (x < this.minMapX) {
            result = this.minMapX;
        }
        if (x > this.maxMapX) {
            result = this.maxMapX;
        }
        return result;
    }

    public final boolean isBeforeStart(GameSprite sprite) {
        int x;
        if ((x = sprite.posX) >= this.minScroll) {
            return false;
        }
        return true;
    }

    /**
     * True within 20 pixels of maxScroll and for any x past it, since the difference is then
     * negative.
     */
    public final boolean isNearEnd(int mapx) {
        if (this.maxScroll - mapx < 20) {
            return true;
        }
        return false;
    }

    /**
     * True within 20 pixels of minScroll and for any x left of it.
     */
    public final boolean isNearStart(int mapx) {
        if (mapx - this.minScroll < 20) {
            return true;
        }
        return false;
    }
}
