/*
 * Opens the pause menu in play and checks its rows, and that resuming lets ticks advance again.
 * The help and exit screens return to the pause menu with the right soft key. The main menu row,
 * confirmed with the left soft key, leaves play for the main menu.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class PauseTest {
    @Test
    public void pauseMenuResumesShowsHelpAndLeavesToTheMainMenu() {
        toMainMenu();
        GameScene scene = play();
        // The enemy is sent away so no fight changes life, energy or the player's state during the
        // test.
        sendAway(enemy(scene));
        press(LEFT_SOFT);
        menuAt(13);
        assertTrue(GameCanvas.pauseMenuOpen);
        // resume, buy energy (energy is not full, life is), help, main menu, exit
        assertEquals("14 34 17 15 16", menuCodes());
        press(FIRE);
        await("resumed", () -> !GameCanvas.pauseMenuOpen);
        int ticks = scene.ticks;
        await("play goes on", () -> scene.ticks > ticks);

        press(LEFT_SOFT);
        menuAt(13);
        choose(2);
        menuAt(17);
        int paused = scene.ticks;
        press(RIGHT_SOFT);
        menuAt(13);
        // The tick count is unchanged after viewing help, so play stays frozen while the pause
        // menu's screens are open.
        assertEquals(paused, scene.ticks);
        // Four rows down is exit (16) and three rows down is main menu (15).
        choose(4);
        menuAt(16);
        press(RIGHT_SOFT);
        menuAt(13);
        choose(3);
        menuAt(15);
        press(LEFT_SOFT);
        await("main menu", () -> GameCanvas.activeScreen instanceof MenuScreen && MenuScreen.state == 4);
        assertFalse(GameCanvas.pauseMenuOpen);
    }
}
