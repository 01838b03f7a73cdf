/*
 * Plays the first level and clears the first wave, which must open the next stop. Walking 20
 * pixels past the first break must spawn enemies beyond it and lift maxScroll to the map width. It
 * checks an enemy is drawn at its map position minus the scroll. Clearing again and walking past
 * the map end must open purchase level 3.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class WaveTest {
    @Test
    public void clearedWaveOpensTheNextStopAndTheExitAsksForTheUnlock() {
        toMainMenu();
        GameScene scene = play();
        TileMap stage = scene.stage;
        clearWave(scene);
        await("next stop open", () -> stage.breakIndex == 1 && scene.pendingSpawn);
        scene.player.posX = stage.breaks[0] + 20;
        await("next wave", () -> !scene.pendingSpawn);
        assertEquals(stage.maxMapX, stage.maxScroll);
        assertTrue(enemy(scene).posX > stage.breaks[0]);
        // once the view has scrolled, an enemy is drawn where it stands on the map
        await("view scrolled", () -> stage.scrollX > 100);
        Actor enemy = enemy(scene);
        // 88 is half the 176-pixel view, so the enemy stands at the view's horizontal centre.
        enemy.posX = stage.scrollX + 88;
        Image shot = Image.createImage(176, 208);
        enemy.draw(shot.getGraphics());
        int[] pixel = new int[1];
        // Reads the shot's pixel 20 rows above the enemy's screen y at that centre column.
        shot.getRGB(pixel, 0, 1, 88, enemy.posY - stage.scrollY - 20, 1, 1);
        // A new mutable image starts all white, so any other colour means the enemy drew there.
        assertNotEquals(0xFFFFFFFF, pixel[0]);
        clearWave(scene);
        await("exit open", () -> scene.exiting);
        assertFalse(GameCanvas.sleeping);
        scene.player.posX = stage.maxMapX + 10;
        menuAt(28);
        assertEquals(3, SmsPurchase.level);
        assertEquals(0, GameCanvas.score);
        assertEquals(1, scene.subState);
    }
}
