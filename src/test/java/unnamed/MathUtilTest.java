/*
 * Pins down MathUtil's integer geometry. offsetX and offsetY turn an angle in degrees and a length
 * into x and y steps, with y growing downward. angleBetween gives the angle from one point to
 * another, distance is an approximation, and randomInRange is inclusive whichever bound comes
 * first.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void offsetsPointAlongAngleWithScreenYDown() {
        // Each case is an angle, the expected x and the expected y for length 10. 90 gives y -10
        // because screen y grows downward, and 360 and -90 act like 0 and 270.
        int[][] cases = {{0, 10, 0}, {90, 0, -10}, {180, -10, 0}, {270, 0, 10}, {360, 10, 0}, {-90, 0, 10}};
        for (int[] c : cases) {
            assertEquals("x at " + c[0], c[1], MathUtil.offsetX(c[0], 10));
            assertEquals("y at " + c[0], c[2], MathUtil.offsetY(c[0], 10));
        }
        // 1.5 rounds away from zero
        assertEquals(2, MathUtil.offsetX(60, 3));
        assertEquals(-2, MathUtil.offsetY(30, 3));
        // A length of 0 gives 0 at any angle.
        assertEquals(0, MathUtil.offsetX(0, 0));
        assertEquals(0, MathUtil.offsetY(90, 0));
    }

    @Test
    public void angleBetweenCountsUpAsPositiveAndOffsetsPointBack() {
        // From 5,5, a point 10 to the right is at 0 degrees and a point 10 up is at 90.
        assertEquals(0, MathUtil.angleBetween(5, 5, 15, 5));
        assertEquals(90, MathUtil.angleBetween(5, 5, 5, -5));
        assertEquals(180, MathUtil.angleBetween(5, 5, -5, 5));
        assertEquals(270, MathUtil.angleBetween(5, 5, 5, 15));
        assertEquals(45, MathUtil.angleBetween(0, 0, 10, -10));
        assertEquals(135, MathUtil.angleBetween(0, 0, -10, -10));
        assertEquals(225, MathUtil.angleBetween(0, 0, -10, 10));
        assertEquals(315, MathUtil.angleBetween(0, 0, 10, 10));
        // Each target is 50 away (30, 40, 50) in a different quadrant. Feeding the returned angle
        // back through the offsets with length 50 must give exactly ±30 and ±40, so the angle has
        // to be accurate for every quadrant.
        int[][] targets = {{30, -40}, {-30, -40}, {-30, 40}, {30, 40}};
        for (int[] t : targets) {
            int a = MathUtil.angleBetween(100, 100, 100 + t[0], 100 + t[1]);
            assertEquals("x toward " + t[0] + "," + t[1], t[0], MathUtil.offsetX(a, 50));
            assertEquals("y toward " + t[0] + "," + t[1], t[1], MathUtil.offsetY(a, 50));
        }
    }

    @Test
    public void distanceIsOctagonalApproximation() {
        // The exact distance 5 comes out as 6, and swapping the two points gives the same value.
        assertEquals(6, MathUtil.distance(0, 0, 3, 4));
        assertEquals(6, MathUtil.distance(3, 4, 0, 0));
        assertEquals(11, MathUtil.distance(0, 0, -8, 8)); // 16 - 4 - 2 + 1
        // A purely horizontal distance of 5 comes out exactly.
        assertEquals(5, MathUtil.distance(0, 0, 5, 0));
    }

    @Test
    public void randomInRangeIsInclusiveInEitherArgumentOrder() {
        // Equal bounds return that value.
        assertEquals(5, MathUtil.randomInRange(5, 5));
        int[][] ranges = {{3, 7}, {7, 3}};
        for (int[] r : ranges) {
            boolean low = false, high = false;
            // In 300 draws over five values, missing an end is very unlikely, so both 3 and 7 must
            // appear for either argument order.
            for (int i = 0; i < 300; i++) {
                int v = MathUtil.randomInRange(r[0], r[1]);
                assertTrue("out of range: " + v, v >= 3 && v <= 7);
                low |= v == 3;
                high |= v == 7;
            }
            assertTrue(low && high);
        }
    }
}
