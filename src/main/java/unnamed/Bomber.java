package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bonus item a dying enemy drops (category 2). Type 0 restores life and type 1 energy, 200 each, when
 * the player presses fire next to it; it then shows its effect and asks to be removed.
 */
public final class Bomber extends GameSprite {
    /**
     * Set once by collect and never cleared; the update after that removes the item.
     */
    public boolean collected = false;

    public Bomber(GameScene world, SpriteData frames, int type, int startX, int startY) {
        super(world, frames);
        this.category = 2;
        // Type picks both the frame and the bonus.
        this.type = type;
        this.posX = startX;
        this.posY = startY;
        // The frame index is the type, so the sprite data needs a frame for each bonus type.
        this.body.setFrame(type);
        this.body.resetFrame();
    }

    /**
     * Takes effect once; later calls do nothing. Uses the item effect frames of ieSprites (Pickup
     * kinds 7 and 8 give frames 0 and 1).
     */
    public final void collect() {
        if (this.collected) {
            return;
        }
        this.collected = true;
        if (this.type == 0) {
            this.world.player.heal(200);
        } else {
            this.world.player.addEnergy(200);
        }
        // The slot is used as returned, so a free effect slot must exist whenever a bonus is
        // collected.
        int slot = this.world.findFreeEffectSlot();
        this.world.effects[slot] = new Pickup(this.world, this.world.ieSprites, this.posX, this.posY, 7 + this.type, false);
    }

    /**
     * Loops the item animation; once collected the item asks to be removed.
     */
    public final void update() {
        this.body.advance();
        // Removal waits for the next update, so the effect spawned in collect is already in place.
        if (this.collected) {
            this.requestRemoval();
        }
    }

    public final void draw(Graphics g) {
        TileMap stage = this.world.stage;
        // Map position shifted by the viewport origin and back by the scroll: posX 100, viewX 0,
        // scrollX 40, drawOffsetX -8 draws at 52.
        int drawX = (this.posX + stage.viewX - stage.scrollX) + this.drawOffsetX;
        int drawY = (this.posY + stage.viewY - stage.scrollY) + this.drawOffsetY;
        this.body.draw(g, drawX, drawY);
    }

    public final boolean isFinished() {
        return this.removalRequested;
    }
}
