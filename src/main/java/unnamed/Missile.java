package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fired projectile that flies across the stage, drops to the ground and explodes, damaging the player on contact.
 */
public final class Missile extends GameSprite {
    public FrameCursor explosion = null;
    public boolean landed = false;
    public byte trajectory = 0;   // 0=arc shot, 1=straight shot, 2 and 3=aimed at the player
    public int angle;
    public int bounceStep = 0;
    public int bounceHeight;
    public int fallStep = 0;

    public Missile(GameScene world, SpriteData frames, int startX, int startY,
                   byte kind, boolean mirrored) {
        super(world, frames);
        this.category = 3;
        this.posX = startX;
        // The kind passed in is mapped onto trajectory here; any other kind leaves trajectory at 0 (arc
        // shot) and drawOffsetY unchanged.
        this.posY = startY;
        switch (kind) {
            case 1: case 2:
                this.drawOffsetY = -40;
                this.trajectory = 0;
                break;
            case 3:
                this.drawOffsetY = -40;
                this.trajectory = 1;
                break;
            case 4:
                this.trajectory = 2;
                break;
            case 5:
                this.drawOffsetY = -40;
                this.trajectory = 3;
                break;
        }

        // Compute initial angle
        if (this.trajectory == 1) {
            // straight shot
            if (mirrored) {
                this.angle = 180;
            } else {
                this.angle = 0;
            }
        } else if (this.trajectory == 2 || this.trajectory == 3) {
            // aimed at player: compute direction toward current player position
            this.angle = MathUtil.angleBetween(
                    startX, startY, world.player.posX, world.player.posY);
        } else {
            // arc shot: random angle between the directions to the stage's bottom-left and top-left corners
            this.angle = MathUtil.randomInRange(
                    MathUtil.angleBetween(startX, startY, world.stage.minScroll, world.stage.maxWalkY),
                    MathUtil.angleBetween(startX, startY, world.stage.minScroll, world.stage.minWalkY));
            // Randomizing between the two left-corner directions fans the shot leftward; adding
            // 180 turns that fan to the right when the shot is not mirrored.
            if (!mirrored) {
                this.angle += 180;
            }
        }

        this.bounceStep = 0;
        this.fallStep = 0;
        // Starting bounce height is a random value from -40 to -20, so arcs differ from shot to
        // shot.
        this.bounceHeight = MathUtil.randomInRange(-40, -20);
        this.explosion = new FrameCursor(world.bombExploreSprites);
        this.body.mirrored = mirrored;
        this.body.resetFrame();
        this.explosion.resetFrame();
    }

    public final void update() {
try {
        // First phase: collision check and flight movement
        Fighter player = this.world.player;
        // Contact damage is only checked while the player can act, so a player already in hit stun
        // is not hit again by the same missile.
        if (player.canAct()) {
            int yDist = getDistanceY(player.posY);
            int[] hitbox = null;

            // Once landed, the hit area follows the explosion frame rather than the flying body,
            // so it grows and shrinks with the blast.
            if (this.landed) {
                // Hit area taken from the current explosion frame
                hitbox = new int[4];
                hitbox[0] = this.posX + this.explosion.getHitX();
                hitbox[1] = this.posY + this.explosion.getHitY();
                hitbox[2] = this.explosion.getHitWidth();
                hitbox[3] = this.explosion.getHitHeight();
            } else {
                hitbox = getHitBox();
            }
            // The box is shifted by drawOffsetX and drawOffsetY to line up with the draw offset used in
            // draw(), where drawOffsetY is the vertical lift.
            hitbox[0] += this.drawOffsetX;
            hitbox[1] += this.drawOffsetY;

            boolean overlap = GameCanvas.collides(hitbox, player.getSolidBox());
            // Boxes overlapping on screen is not enough; the two must also be within 10 units on
            // the ground axis, so a shot passing above or below the player misses.
            if (overlap && yDist < 10) {
                player.damage(40);
                player.addEnergy(80);
                boolean facing = player.isRightOf(this);
                player.body.mirrored = facing;
                player.setState2((byte) 5);
                // Marking the missile landed after a hit switches it to the explosion phase so it
                // cannot hit again in flight.
                this.landed = true;
            }
        }

        if (!this.landed) {
            this.advanceBody();
            boolean grounded = false;
            // Trajectory 2 never runs the bounce, so grounded stays false and it never lands by
            // falling; it flies on until it leaves the stage.
            if (this.trajectory != 2) {
                grounded = this.updateBounce();
            }
            // Landing needs both the upward bounce to be over and the fall to bring drawOffsetY back to
            // 0 or below.
            if (grounded && this.reachedGround()) {
                this.landed = true;
                // The explosion animation starts from its first frame on landing.
                this.explosion.setFrame(0);
            }
            this.move(this.angle, 8, 8);
        } else {
            // Second phase: the explosion animation
            if (!this.explosion.advanceOrEnd()) {
                // While the explosion still has frames left, nothing more happens this tick; when
                // it ends the missile asks to be removed.
                return;
            }
            this.requestRemoval();
        }
} catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns true once the bounce term is no longer negative; until then it lifts the missile by
     * that term and steps the bounce on.
     */
    private boolean updateBounce() {
        if (FixedMath.mulAddFixed(this.bounceHeight, 4, this.bounceStep) >= 0) {
            return true;
        }
        this.drawOffsetY += FixedMath.addFixed(
                FixedMath.mulAddFixed(this.bounceHeight, 4, this.bounceStep), 4);
        this.bounceStep++;
        return false;
    }

    private boolean reachedGround() {
        // Fall speed grows with fallStep; drawOffsetY is clamped to 0 on the first tick it goes
        // positive, and that tick reports landing.
        this.drawOffsetY += FixedMath.addFixed(FixedMath.mulAddFixed(0, 4, this.fallStep), 4);
        this.fallStep++;
        if (this.drawOffsetY > 0) {
            this.drawOffsetY = 0;
            return true;
        }
        return false;
    }

    private void move(int angle, int xScale, int yScale) {
        int newX = this.posX + MathUtil.offsetX(angle, xScale);
        int newY = this.posY + MathUtil.offsetY(angle, yScale);
        this.posX = newX;
        this.posY = newY;

        // Leaving any edge of the stage bounds flags the missile for removal.
        if (this.posY < this.world.stage.minWalkY || this.posY > this.world.stage.maxWalkY
                || this.posX < this.world.stage.minScroll || this.posX > this.world.stage.maxScroll) {
            this.requestRemoval();
        }
    }

    public final void draw(Graphics g) {
try {
        TileMap s = this.world.stage;
        int drawX = this.posX + s.viewX - s.scrollX + this.drawOffsetX;
        int drawY = this.posY + s.viewY - s.scrollY + this.drawOffsetY;
        // The shadow is drawn at the ground spot, with the drawOffsetX and drawOffsetY offsets taken back
        // out, so it stays on the floor while the missile rises.
        g.drawImage(this.world.shadowImage1,
                drawX - this.drawOffsetX, drawY - this.drawOffsetY, 3);
        if (this.landed) {
            this.explosion.draw(g, drawX, drawY);
        } else {
            this.body.draw(g, drawX, drawY);
        }
} catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * True once removal has been requested, which happens after the explosion ends or the missile
     * leaves the stage.
     */
    public final boolean isFinished() {
        return this.removalRequested;
    }
}
