/*
 * Goes from the main menu to level select, where only one level is open, then starts level 1. It
 * checks the map's scroll limit, that the player is among the actors and that the first enemy is
 * within scroll range. It also compares one drawn pixel with the tile sheet's pixel at 0,0, for
 * the stage and for a map loaded from dm00.mdb and drawn through the wrap buffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class LevelTest {
    @Test
    public void levelSelectShowsOnlyOpenLevelsThenLoadsIntoPlay() {
        toMainMenu();
        press(FIRE);
        menuAt(5);
        assertEquals(1, GameCanvas.unlockedLevels);
        assertEquals("-1", menuCodes());
        press(FIRE);
        menuAt(25);
        // The frame counter is still 0 while the start screen shows.
        assertEquals(0, GameCanvas.frameCount);
        press(LEFT_SOFT);
        await("level loading", () -> GameCanvas.activeScreen instanceof GameScene);
        GameScene scene = (GameScene) GameCanvas.activeScreen;
        await("play hint", () -> scene.subState == 1 && MenuScreen.state == 27);
        press(LEFT_SOFT);
        await("play", () -> !GameCanvas.fullRedraw);
        assertEquals(256, scene.stage.maxScroll);
        assertTrue(Arrays.asList(scene.actors).contains(scene.player));
        assertTrue(enemy(scene).posX < scene.stage.maxScroll);
        // the map is drawn with the level's tile sheet
        Image shot = Image.createImage(176, 208);
        scene.stage.paint(shot.getGraphics());
        int[] drawn = new int[1];
        int[] tile = new int[1];
        // The pixel at 88,200, near the bottom middle of the 176x208 shot, must equal the sheet's
        // pixel at 0,0.
        shot.getRGB(drawn, 0, 1, 88, 200, 1, 1);
        scene.stage.tileImage.getRGB(tile, 0, 1, 0, 0, 1, 1);
        assertEquals(tile[0], drawn[0]);
        // so is a map drawn through the wrap buffer, turned on before its viewport is set
        TileMap wrapped = new TileMap(new GameScene(null, 0));
        wrapped.load(new DataInputStream(getClass().getResourceAsStream("/dm00.mdb")));
        // The second map takes the stage's tile sheet, so both draws are compared with the same
        // source pixel.
        wrapped.tileImage = scene.stage.tileImage;
        wrapped.setBuffered(true);
        wrapped.setViewport(0, 0, 176, 208);
        shot = Image.createImage(176, 208);
        wrapped.paint(shot.getGraphics());
        shot.getRGB(drawn, 0, 1, 88, 200, 1, 1);
        assertEquals(tile[0], drawn[0]);
    }
}
