/*
 * Plays a level through the Phone key helpers and checks the player character against the
 * assertions. Held direction keys must change posX or posY the matching way, and left or right
 * sets or clears body.mirrored. Fire must lower an enemy's life, both normally and once
 * scene.actors has no null slot. The '0' key must spend energy and enter an effect state.
 */
package unnamed;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class PlayerTest {
    @Test
    public void walksTurnsHitsAndSpendsEnergy() {
        toMainMenu();
        GameScene scene = play();
        Fighter player = scene.player;
        Actor enemy = enemy(scene);
        sendAway(enemy);
        int y = player.posY;
        hold(UP, 300);
        assertTrue(player.posY < y);
        await("stop on release", () -> player.state == 0);
        y = player.posY;
        hold(DOWN, 300);
        assertTrue(player.posY > y);
        int x = player.posX;
        hold(LEFT, 500);
        assertTrue(player.body.mirrored);
        assertTrue(player.posX < x);
        x = player.posX;
        hold(RIGHT, 500);
        assertFalse(player.body.mirrored);
        assertTrue(player.posX > x);

        int life = enemy.life;
        // One press may not land, so fire up to ten times and stop as soon as the life changes.
        for (int i = 0; i < 10 && enemy.life == life; i++) {
            faceOff(scene, enemy);
            press(FIRE);
        }
        assertTrue(enemy.life < life);

        // with every actor slot taken, the enemy lowest on the screen sorts into the last slot,
        // and is hit there too
        while (Arrays.asList(scene.actors).contains(null)) {
            // Each spawned weapon should fill one slot; the loop ends when the array has no null
            // left.
            scene.spawnWeapon(4, player.posX + 100, 0);
        }
        life = enemy.life;
        for (int i = 0; i < 10 && enemy.life == life; i++) {
            faceOff(scene, enemy);
            // Two pixels below the player makes the enemy lowest on screen.
            enemy.posY = player.posY + 2;
            press(FIRE);
        }
        assertTrue(enemy.life < life);

        await("idle", () -> player.state == 0);
        player.energy = 450;
        press('0');
        // 450 - 250 means the move costs 200 energy.
        assertEquals(250, player.energy);
        assertTrue(player.isEffectState());
    }
}
