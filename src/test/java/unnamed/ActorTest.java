/*
 * Checks that a kind 4 enemy whose approach spot would fall before the stage start walks to the
 * spot on the player's other side instead. It calls the private tryApproach method and reads
 * private fields through reflection. The scene and map are built without a canvas, with the
 * scroll, map and walk bounds set by hand.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.*;

public class ActorTest {
    @Test
    public void kind4ApproachBeforeTheStageStartWalksToThePlayersOtherSide() throws Exception {
        GameScene scene = new GameScene(null, 0);
        TileMap stage = new TileMap(scene);
        stage.maxScroll = 320;
        stage.maxMapX = 960;
        stage.minWalkY = 128;
        stage.maxWalkY = 256;
        Actor actor = new Actor(scene, null);
        actor.type = 4;
        field("sightRange").setInt(actor, 60);
        Method approach = Actor.class.getDeclaredMethod("tryApproach", TileMap.class, int.class, int.class, int.class, boolean.class, boolean.class);
        approach.setAccessible(true);
        // on the player's left, 20 - 60 lies before the stage start
        approach.invoke(actor, stage, 0, 20, 200, false, false);
        assertEquals(1, actor.state);
        assertTrue(field("wandering").getBoolean(actor));
        // The player is at x 20 with a sightRange of 60, so the left spot would be 20 - 60 = -40,
        // which is before 0. The target becomes 20 + 60 = 80.
        assertEquals(80, field("targetX").getInt(actor));
    }

    /**
     * Opens a private Actor field for reading and writing.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = Actor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
