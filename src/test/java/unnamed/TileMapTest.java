/*
 * Builds a TileMap on a fresh GameScene with breaks at 320 and 640, a map 960 wide, a walk band
 * from 128 to 256 and a 176-pixel-wide viewport. It checks how scrolling is bounded by the breaks
 * reached so far (breakIndex). It also covers the 12-pixel step toward a target and the clamping
 * helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;

public class TileMapTest {
    /**
     * A sprite that only has an x position, never updates or draws and never finishes; it serves
     * as the target.
     */
    static class Dot extends GameSprite {
        Dot(int x) { super(null, null); posX = x; }
        public void update() {}
        public void draw(Graphics g) {}
        public boolean isFinished() { return false; }
    }

    private TileMap map;

    @Before
    public void setUp() {
        map = new TileMap(new GameScene(null, 0));
        map.breaks = new int[] {320, 640};
        map.maxMapX = 960;
        map.minWalkY = 128;
        map.maxWalkY = 256;
        map.setViewport(0, 0, 176, 208);
    }

    @Test
    public void scrollStopsAtNextBreakAndNeverGoesBackPastLastReachedBreak() {
        // With breakIndex 0, the next break is 320, so the scroll stops where the 176-wide view
        // ends there: 320 - 176 = 144.
        map.jumpTo(new Dot(1000));
        assertEquals(320 - 176, map.scrollX); // view's right edge at the first break
        assertEquals(0, map.minScroll);
        assertEquals(320, map.maxScroll);

        map.breakIndex = 1;
        // Once past the first break, the current scroll (144) becomes the floor, so going back
        // cannot uncover earlier map.
        map.jumpTo(new Dot(0)); // behind the break: the current scroll is the floor
        assertEquals(144, map.scrollX);
        assertEquals(144, map.minScroll);
        map.jumpTo(new Dot(1000));
        assertEquals(640 - 176, map.scrollX);
        // Jumping on sets the floor to the break just passed (320) and the ceiling to the next one
        // (640).
        assertEquals(320, map.minScroll);
        assertEquals(640, map.maxScroll);
        map.jumpTo(new Dot(0));
        assertEquals(320, map.scrollX);

        map.breakIndex = 2; // all breaks used: the map width bounds the scroll
        map.jumpTo(new Dot(5000));
        assertEquals(960 - 176, map.scrollX);
        assertEquals(960, map.maxScroll);
    }

    @Test
    public void moveTowardStepsAtMost12PixelsAndLandsOnTarget() {
        // The target scroll is posX - 88, half the view width; 500 - 88 = 412 is far, so one call
        // moves by 12.
        map.moveToward(new Dot(500));
        assertEquals(12, map.scrollX);
        map.moveToward(new Dot(500));
        assertEquals(24, map.scrollX);
        // 125 - 88 = 37 and the scroll is at 24, 13 away, so it moves 12 to 36.
        map.moveToward(new Dot(88 + 37)); // 13 away: one step
        assertEquals(36, map.scrollX);
        map.moveToward(new Dot(88 + 37)); // within 12: lands exactly
        assertEquals(37, map.scrollX);
        // Target 0 from 37 steps back by 12 to 25.
        map.moveToward(new Dot(88));
        assertEquals(25, map.scrollX);
        map.scrollX = 140;
        // 140 + 12 would pass the first break's limit of 144, so it stops there.
        map.moveToward(new Dot(5000));
        assertEquals(320 - 176, map.scrollX);
    }

    @Test
    public void outOfBoundsIsAnyXUntilABreakIsReachedThenOnlyPastIt() {
        // With no break reached, x 0 counts as out and x -1 does not; after the first break, 320
        // is in and 321 is out.
        assertTrue(map.isOutOfBounds(new Dot(0)));
        assertFalse(map.isOutOfBounds(new Dot(-1)));
        map.breakIndex = 1;
        assertFalse(map.isOutOfBounds(new Dot(320)));
        assertTrue(map.isOutOfBounds(new Dot(321)));
    }

    @Test
    public void limitsAndClamps() {
        map.minScroll = 100;
        map.maxScroll = 320;
        // The scroll limit is half-open: 100 is inside, 320 (maxScroll) is outside, while clampX
        // lets both ends through.
        assertTrue(map.isOutsideLimits(99));
        assertFalse(map.isOutsideLimits(100));
        assertFalse(map.isOutsideLimits(319));
        assertTrue(map.isOutsideLimits(320));
        assertEquals(100, map.clampX(99));
        assertEquals(320, map.clampX(320));
        assertEquals(320, map.clampX(321));
        assertEquals(0, map.clampMapX(-5));
        assertEquals(100, map.clampMapX(100));
        assertEquals(500, map.clampMapX(500));
        // clampMapX bounds to 0..maxMapX and clampWalkY to the 128..256 band.
        assertEquals(960, map.clampMapX(1000));
        assertEquals(128, map.clampWalkY(100));
        assertEquals(200, map.clampWalkY(200));
        assertEquals(256, map.clampWalkY(300));
    }
}
