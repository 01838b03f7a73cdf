/*
 * Checks GameCanvas.collides on boxes given as x, y, width and height, where boxes that only touch
 * at an edge still hit.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollisionTest {
    @Test
    public void boxesHitWhenOverlappingOrTouchingOnBothAxes() {
        int[] box = {0, 0, 10, 40};
        assertTrue(GameCanvas.collides(box, new int[] {5, 20, 10, 40}));
        // The box at 0 with width 10 reaches x 10, so a box starting at 10 hits and one at 11
        // misses. Height 40 gives the same edge at y 40, and a box at -11 ends at -1.
        assertTrue(GameCanvas.collides(box, new int[] {10, 0, 10, 40}));
        assertFalse(GameCanvas.collides(box, new int[] {11, 0, 10, 40}));
        assertTrue(GameCanvas.collides(box, new int[] {0, 40, 10, 40}));
        assertFalse(GameCanvas.collides(box, new int[] {0, 41, 10, 40}));
        assertFalse(GameCanvas.collides(box, new int[] {-11, 0, 10, 40}));
        assertFalse(GameCanvas.collides(box, new int[] {5, 60, 10, 40}));
    }
}
