/*
 * Lets the first enemy fight until the player loses life. It then sets the enemy's life to 1 and
 * presses fire until the enemy falls, dies and leaves the actor array. faceOff is repeated each
 * round because both fighters move.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class EnemyTest {
    @Test
    public void enemyEngagesHurtsThePlayerThenFallsAndDies() {
        toMainMenu();
        GameScene scene = play();
        Fighter player = scene.player;
        Actor enemy = enemy(scene);
        player.life = player.maxLife;
        long end = System.currentTimeMillis() + 20000;
        // The loop stops after 20 seconds. If no hit lands by then, the life assertion fails
        // instead of the test hanging.
        while (player.life == player.maxLife && System.currentTimeMillis() < end) {
            faceOff(scene, enemy);
            sleep(10);
        }
        assertTrue(enemy.engaged);
        assertTrue(player.life < player.maxLife);
        // the hurt (cell 2) or fall (cell 9) animation plays, not the idle or walk cells
        assertTrue(player.body.frame >= 2);

        // With one life, any hit that lands is fatal. Each of up to 20 presses first waits until
        // the player is idle or walking, so that fire can start an attack.
        enemy.life = 1;
        for (int i = 0; i < 20 && enemy.life > 0; i++) {
            await("player free", () -> player.state == 0 || player.state == 1);
            faceOff(scene, enemy);
            press(FIRE);
        }
        await("enemy falls", () -> enemy.state == 5 || enemy.state == 8);
        await("enemy dies", () -> enemy.dead);
        await("enemy removed", () -> enemy.isFinished() && !java.util.Arrays.asList(scene.actors).contains(enemy));
    }
}
