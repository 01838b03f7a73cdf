/*
 * Abstract base for game objects that hold a position, a state byte with its start time, removal
 * and death flags, and a FrameCursor body that supplies animation frames and hit and solid boxes.
 * Subclasses implement update, draw and isFinished. The helpers here turn the body's
 * frame-relative boxes into world boxes by adding posX and posY, and test overlap through
 * GameCanvas.collides. Movement goes through tryMove, which applies a step only when the GameScene
 * accepts the new point. markDead and applyState stamp times from Clock.now(), so timerStart and
 * stateTime are both measured on that clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameSprite {
	public int drawOffsetX = 0;
	public int drawOffsetY = 0;
	public int type = -1;
	public int ownerIndex = -1;
	public int category = 0;
	public int posX;
	public int posY;
	public boolean removalRequested = false;
	public boolean dead = false;
	public byte state = 0;
	public byte stateBeforeHit = 0;
	public long stateTime = 0L;
	public boolean timerActive;
	public long timerStart;
	public byte blinkPhase = 0;
	public GameScene world;
	public FrameCursor body = null;
	
	public GameSprite(GameScene world, SpriteData spriteData) {
		this.world = world;
		body = new FrameCursor(spriteData);
	}
	
	public abstract void update();
	
	public abstract void draw(Graphics graphics);
	
	public abstract boolean isFinished();
	
	public final void requestRemoval() {
		removalRequested = true;
	}
	
	/**
	 * Also starts the timer at the current time, so timerStart records the moment of death.
	 */
	public final void markDead() {
		dead = true;
		startTimer(Clock.now());
	}
	
	/**
	 * Records when the state began and rewinds the body animation so the new state plays from its
	 * first frame; any exception is printed and ignored.
	 */
	public final void applyState(byte state) {
		try {
			this.state = state;
			stateTime = Clock.now();
			body.resetFrame();
			return;
		} catch (Exception error) {
			error.printStackTrace();
			return;
		}
	}
	
	/**
	 * Box layout is {x, y, width, height}; the body's offsets are relative to the sprite, e.g.
	 * posX 100 with a hit X of -8 gives box[0] = 92.
	 */
	public final int[] getHitBox() {
		int[] box = new int[4];
		box[0] = posX + body.getHitX();
		box[1] = posY + body.getHitY();
		box[2] = body.getHitWidth();
		box[3] = body.getHitHeight();
		return box;
	}
	
	public final int[] getSolidBox() {
		int[] box = new int[4];
		box[0] = posX + body.getBoxX();
		box[1] = posY + body.getBoxY();
		box[2] = body.getBoxWidth();
		box[3] = body.getBoxHeight();
		return box;
	}
	
	/**
	 * Compares the solid box against the tile map's view rectangle after mapping world to screen:
	 * viewX + worldX - scrollX, e.g. viewX 0, scrollX 40, box x 100 gives 60.
	 */
	public final boolean isInView(TileMap tileMap) {
		int[] tileRect = new int[]{tileMap.viewX, tileMap.viewY, tileMap.viewW, tileMap.viewH};
		int[] solidBox;
		// shift the sprite box into the tile map's coordinate space
		(solidBox = getSolidBox())[0] = tileMap.viewX + solidBox[0] - tileMap.scrollX;
		solidBox[1] = tileMap.viewY + solidBox[1] - tileMap.scrollY;
		return GameCanvas.collides(tileRect, solidBox);
	}
	
	public final boolean overlaps(GameSprite other) {
		return GameCanvas.collides(other.getSolidBox(), getSolidBox());
	}
	
	public final void startTimer(long startTime) {
		timerActive = true;
		timerStart = startTime;
	}
	
	public final boolean isRightOf(GameSprite other) {
		if(posX > other.posX) {
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean isBelow(GameSprite other) {
		if(posY > other.posY) {
			return true;
		} else {
			return false;
		}
	}
	
	public final int getDistanceX(int targetX) {
		return MathUtil.absValue(targetX - posX);
	}
	
	public final int getDistanceY(int targetY) {
		return MathUtil.absValue(targetY - posY);
	}
	
	public final int getDistance(GameSprite other) {
		return MathUtil.distance(posX, posY, other.posX, other.posY);
	}
	
	public final void advanceBody() {
		body.advance();
	}
	
	public final boolean advanceBodyOrEnd() {
		return body.advanceOrEnd();
	}
	
	public final int getBodyStep() {
		return body.subFrame;
	}
	
	public final boolean isBodyOnLastFrame() {
		return body.isLastFrame();
	}
	
	public final boolean isMirrored() {
		return body.mirrored;
	}
	
	public final void setMirrored(boolean mirrored) {
		body.mirrored = mirrored;
	}
	
	/**
	 * Flips the mirroring and returns the new value: true when the body was unmirrored before the
	 * call.
	 */
	public final boolean toggleMirrored() {
		boolean mirrored = body.mirrored;
		body.mirrored = !mirrored;
		if(!mirrored) {
			return true;
		}
		return false;
	}
	
	/**
	 * Takes one step along the angle from the current position toward the target; the X and Y
	 * radii scale each axis separately.
	 */
	public final boolean stepToward(int targetX, int targetY, int stepX, int stepY) {
		return tryMove(MathUtil.angleBetween(posX, posY, targetX, targetY), stepX, stepY);
	}
	
	/**
	 * Uses strict less-than on both axes, so a distance exactly equal to the range counts as not
	 * near.
	 */
	public final boolean isNear(int targetX, int targetY, int rangeX, int rangeY) {
		if(getDistanceX(targetX) < rangeX && getDistanceY(targetY) < rangeY) {
			return true;
		}
		return false;
	}
	
	/**
	 * The move is all or nothing: if the scene rejects the new point, the position stays unchanged
	 * and false is returned, which callers can use to detect blocking.
	 */
	public final boolean tryMove(int angle, int radiusX, int radiusY) {
		int newX = posX + MathUtil.offsetX(angle, radiusX);
		int newY = posY + MathUtil.offsetY(angle, radiusY);
		if(world.isInsideBounds(this, newX, newY)) {
			posX = newX;
			posY = newY;
			return true;
		}
		return false;
	}
}
