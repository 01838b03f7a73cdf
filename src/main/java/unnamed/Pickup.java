/*
 * Places an animated sprite at a world position. Its starting frame is picked from the kind it is
 * given, and it does nothing on update. The owner advances it through isComplete and draws it
 * scrolled into view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One-shot animated sprite; isComplete reports when its animation has ended.
 */
public final class Pickup extends GameSprite {

    public Pickup(GameScene world, SpriteData frames, int startX, int startY, int kind, boolean mirrored) {
        super(world, frames);
        // Kind is kept in type before the frame is picked from it.
        this.type = kind;
        this.posX = startX;
        this.posY = startY;
        // Kinds 7 and 8 start at frames 0 and 1, kinds 9 and 10 start at frame 0, and any other
        // kind uses its own value as the frame index.
        switch (kind) {
            case 7: case 8:
                this.body.setFrame(kind - 7);
                break;
            case 9: case 10:
                this.body.setFrame(0);
                break;
            default:
                this.body.setFrame(kind);
                break;
        }
        this.body.mirrored = mirrored;
        this.body.resetFrame();
    }

    public final void update() {
    }

    public final boolean isComplete() {
        // Each call advances the animation one step, so calling it more than once per tick speeds
        // it up.
        return this.body.advanceOrEnd();
    }

    public final void draw(Graphics g) {
        TileMap stage = this.world.stage;
        // World coordinates become screen coordinates here. For example, posX 300 with viewX 0 and
        // scrollX 250 draws at x 50.
        int drawX = (this.posX + stage.viewX - stage.scrollX) + this.drawOffsetX;
        int drawY = (this.posY + stage.viewY - stage.scrollY) + this.drawOffsetY;
        this.body.draw(g, drawX, drawY);
    }

    public final boolean isFinished() {
        return this.removalRequested;
    }
}
