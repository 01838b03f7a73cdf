/*
 * Plays level 1 through its last section and boss on the headless phone. Sections and waves are
 * forced by setting scene fields and knocking enemies down, not by playing. It then checks the
 * unlocked level count in memory, in the "kungfu" record store, and again after a restart that
 * reloads the settings.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class BossTest {
    @Test
    public void beatingTheBossSavesAndOpensTheNextLevel() throws Exception {
        toMainMenu();
        GameScene scene = play();
        // close the curtain on the third section, as leaving a section does
        GameCanvas.score = 2;
        scene.curtainOpening = false;
        scene.curtainHeight = 0;
        scene.subState = 2;
        // With score 2, the curtain closed and subState 2, the scene moves on to section 3.
        // fullRedraw stays set until the left soft key starts play.
        await("last section", () -> GameCanvas.score == 3 && GameCanvas.fullRedraw);
        press(LEFT_SOFT);
        await("play", () -> !GameCanvas.fullRedraw);
        clearWave(scene);
        await("boss stop open", () -> scene.pendingSpawn);
        // Putting the player 20 past the first break reaches the boss stop, which then brings out
        // the boss.
        scene.player.posX = scene.stage.breaks[0] + 20;
        await("boss", () -> scene.bossAlive);
        clearWave(scene);
        await("won", () -> scene.subState == 3);
        press(FIRE);
        await("level select", () -> GameCanvas.activeScreen instanceof MenuScreen && MenuScreen.state == 5);
        // Winning level 1 opens level 2, and level select shows one row with code -1 for each open
        // level.
        assertEquals(2, GameCanvas.unlockedLevels);
        assertEquals("-1 -1", menuCodes());
        RecordStore store = RecordStore.openRecordStore("kungfu", false);
        // Record 1 holds the unlocked count as four big-endian bytes, here 2.
        assertArrayEquals(new byte[] {0, 0, 0, 2}, store.getRecord(1));
        store.closeRecordStore();

        // restart clears the flags held in memory, so the count checked next must come back from
        // the record store.
        restart();
        assertEquals(2, GameCanvas.unlockedLevels);
        toMainMenu();
        // continue, level select, sound, help, about, exit
        assertEquals("21 5 7 6 8 9", menuCodes());
    }
}
