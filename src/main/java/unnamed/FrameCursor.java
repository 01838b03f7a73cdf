/*
 * Tracks a playback position inside a SpriteData animation: frame picks a sequence in cellFrames,
 * subFrame picks the step within it, and frameTicks counts the calls to advance that remain before
 * the step changes. advance and advanceOrEnd walk the steps of cellFrames[frame], reload
 * frameTicks from stepTicks on every step, and wrap to step 0 after the last one. The box and hit
 * getters look up bounds and hitBounds by the cell index stored at the current step, and flip X
 * when mirrored is set. Drawing and sizing pass the current frame and subFrame to SpriteData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameCursor
{
    public int frame;
    public int subFrame;
    public short frameTicks;
    private SpriteData data;
    public boolean mirrored;
    
    public FrameCursor(final SpriteData data) {
        this.data = null;
        this.mirrored = false;
        this.data = data;
    }
    
    public final int getWidth() {
        return this.data.frameWidth(this.frame, this.subFrame);
    }
    
    public final int getHeight() {
        return this.data.frameHeight(this.frame, this.subFrame);
    }
    
    /**
     * Exceptions from drawCell are printed and swallowed, so a failing cell does not stop the
     * caller's drawing pass.
     */
    public final void draw(final Graphics graphics, final int x, final int y) {
        try {
            this.data.drawCell(graphics, this.frame, this.subFrame, x, y, this.mirrored);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void resetFrame() {
        // Rewinds to step 0 and reloads that step's tick count from stepTicks.
        this.frameTicks = this.data.stepTicks[this.frame][this.subFrame = 0];
    }
    
    /**
     * Only the frame index is checked, against step 0. Setting the frame that is already current
     * returns early, so a running animation is not rewound.
     */
    public final void setFrame(final int newFrame) {
        if (this.data.isOutOfRange(newFrame, 0)) {
            return;
        }
        if (this.frame == newFrame) {
            return;
        }
        this.frame = newFrame;
        this.resetFrame();
    }
    
    /**
     * Unlike setFrame, this leaves frameTicks as it is, so the new step runs for whatever ticks
     * were left from the old one.
     */
    public final void setFrameAt(final int frame, final int subFrame) {
        if (this.data.isOutOfRange(frame, subFrame)) {
            return;
        }
        this.frame = frame;
        this.subFrame = subFrame;
    }
    
    public final int getFrameCount() {
        return this.data.cellFrames[this.frame].length;
    }
    
    private int currentIndex() {
        return this.data.cellFrames[this.frame][this.subFrame];
    }
    
    /**
     * Example with stepTicks {2, 1} over two steps: after resetFrame ticks is 2. The first call
     * leaves ticks at 1 on step 0. The second call reaches 0 and moves to step 1 with ticks 1. The
     * third call is on the last step, so it rewinds to step 0 with ticks 2. A stepTicks value of 0
     * or less moves on every call.
     */
    public final int advance() {
        if (--this.frameTicks <= 0) {
            if (this.subFrame >= this.data.cellFrames[this.frame].length - 1) {
                this.resetFrame();
            }
            else {
                ++this.subFrame;
                this.frameTicks = this.data.stepTicks[this.frame][this.subFrame];
            }
        }
        return this.subFrame;
    }
    
    public final boolean isLastFrame() {
        return this.subFrame == this.data.cellFrames[this.frame].length - 1;
    }
    
    /**
     * Same stepping as advance, but it returns true only on the call that wraps from the last step
     * back to step 0.
     */
    public final boolean advanceOrEnd() {
        if (--this.frameTicks <= 0) {
            if (this.subFrame >= this.data.cellFrames[this.frame].length - 1) {
                this.resetFrame();
                return true;
            }
            ++this.subFrame;
            this.frameTicks = this.data.stepTicks[this.frame][this.subFrame];
        }
        return false;
    }
    
    /**
     * When mirrored, the box is reflected about X = 0. A box at x 3 with width 10 spans 3 to 13;
     * mirrored it starts at -13 and spans -13 to -3.
     */
    public final int getBoxX() {
        if (this.mirrored) {
            return -this.data.bounds[this.currentIndex()][0] - this.data.bounds[this.currentIndex()][2];
        }
        return this.data.bounds[this.currentIndex()][0];
    }
    
    public final int getBoxY() {
        return this.data.bounds[this.currentIndex()][1];
    }
    
    public final int getBoxWidth() {
        return this.data.bounds[this.currentIndex()][2];
    }
    
    public final int getBoxHeight() {
        return this.data.bounds[this.currentIndex()][3];
    }
    
    /**
     * Mirrors the hit box the same way getBoxX mirrors the body box.
     */
    public final int getHitX() {
        if (this.mirrored) {
            return -this.data.hitBounds[this.currentIndex()][0] - this.data.hitBounds[this.currentIndex()][2];
        }
        return this.data.hitBounds[this.currentIndex()][0];
    }
    
    public final int getHitY() {
        return this.data.hitBounds[this.currentIndex()][1];
    }
    
    public final int getHitWidth() {
        return this.data.hitBounds[this.currentIndex()][2];
    }
    
    public final int getHitHeight() {
        return this.data.hitBounds[this.currentIndex()][3];
    }
}
