/*
 * Calls the first enemy's spawnBonus until a bonus item appears, stands the player on it and
 * presses fire to collect it. Next it picks up a type 4 weapon. Finally it checks that dropping
 * weapons adds none while two already lie on the ground.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class PickupTest {
    @Test
    public void bonusDropRestoresAndWeaponIsPickedUp() {
        toMainMenu();
        GameScene scene = play();
        Fighter player = scene.player;
        Actor enemy = enemy(scene);
        Bomber bonus = null;
        // The bonus is sought among the actors after every call, up to 100 times.
        for (int i = 0; i < 100 && bonus == null; i++) {
            enemy.spawnBonus(scene.stage);
            for (int j = 0; j < scene.actors.length; j++) {
                if (scene.actors[j] instanceof Bomber) {
                    bonus = (Bomber) scene.actors[j];
                }
            }
        }
        assertNotNull(bonus);
        sendAway(enemy);
        await("idle", () -> player.state == 0);
        // Life 500 and energy 0 make the +200 show plainly as 700 or 200, whichever type dropped.
        player.life = 500;
        player.energy = 0;
        player.posX = bonus.posX;
        player.posY = bonus.posY;
        press(FIRE);
        // press waits two frames after the release, so the pickup has run by this check.
        assertTrue(bonus.collected);
        if (bonus.type == 0) {
            assertEquals(700, player.life);
        } else {
            assertEquals(200, player.energy);
        }
        Bomber opened = bonus;
        await("bonus leaves", () -> !java.util.Arrays.asList(scene.actors).contains(opened));

        await("idle", () -> player.state == 0);
        scene.spawnWeapon(4, player.posX, player.posY);
        press(FIRE);
        assertTrue(player.hasHeldItem);
        assertEquals(4, player.heldType);

        // with two weapons on the ground, a dropped one is not put down as a third
        scene.spawnWeapon(4, player.posX + 60, player.posY);
        scene.spawnWeapon(4, player.posX + 60, player.posY);
        for (int i = 0; i < 20; i++) {
            player.heldType = 4;
            player.dropItem();
        }
        int weapons = 0;
        for (int i = 0; i < scene.actors.length; i++) {
            // Hazard actors are counted as the weapons lying on the ground.
            weapons += scene.actors[i] instanceof Hazard ? 1 : 0;
        }
        assertEquals(2, weapons);
    }
}
