package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite whose update and draw(Graphics) do nothing. It is drawn only through the explicit
 * position overloads. type selects its hit cadence, hit effect and damage.
 */
public final class Hazard extends GameSprite
{
    public Hazard(final GameScene gameScene, final SpriteData spriteData, final int type) {
        super(gameScene, spriteData);
        this.type = type;
        this.category = 1;
    }
    
    @Override
    public final void update() {
    }
    
    @Override
    public final void draw(final Graphics graphics) {
    }
    
    public final void draw(final Graphics graphics, final int x, final int y) {
        try {
            this.body.draw(graphics, x, y);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void drawAt(final Graphics graphics) {
        this.body.draw(graphics, this.world.stage.viewX + this.posX - this.world.stage.scrollX + this.drawOffsetX, this.world.stage.viewY + this.posY - this.world.stage.scrollY + this.drawOffsetY);
    }
    
    public final boolean isFinished() {
        return this.removalRequested;
    }
    
    /**
     * Creatures with type 3 are never hit. Types 0 and 2 hit every call. Types 1, 3 and 4
     * hit once state reaches 3, 5 or 8, then reset state to 0, so the check has a side effect.
     */
    public final boolean canHit(final Creature creature) {
        if (creature.type == 3) {
            return false;
        }
        if (this.type == 0 || this.type == 2) {
            return true;
        }
        if (this.type == 4) {
            if (this.state >= 8) {
                this.state = 0;
                return true;
            }
        }
        else if (this.type == 3) {
            if (this.state >= 5) {
                this.state = 0;
                return true;
            }
        }
        else if (this.type == 1 && this.state >= 3) {
            this.state = 0;
            return true;
        }
        return false;
    }
    
    public final int getHitEffect() {
        // Types 0 and 3 use hit effect 2. All other types use hit effect 3.
        return (this.type == 0 || this.type == 3) ? 2 : 3;
    }
    
    /**
     * Types 0 to 2 deal 50, types 3 and 4 deal 30, and any other type deals 0.
     */
    public final int getDamage() {
        switch (this.type) {
            case 0: {
                return 50;
            }
            case 1: {
                return 50;
            }
            default: {
                switch (this.type) {
                    case 2: {
                        return 50;
                    }
                    default: {
                        switch (this.type) {
                            case 3: {
                                return 30;
                            }
                            case 4: {
                                return 30;
                            }
                            default: {
                                return 0;
                            }
                        }
                    }
                }
            }
        }
    }
}
