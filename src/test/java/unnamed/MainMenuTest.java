package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class MainMenuTest {
    @Test
    public void itemsToggleSoundOpenTextsAndConfirmExit() {
        toMainMenu();
        // toMainMenu answers the sound question with no.
        assertFalse(GameCanvas.soundPlayer.enabled);
        // new game, sound, help, about, exit; no "more games" without URL_ECAP_GMG
        assertEquals("20 7 6 8 9", menuCodes());
        // Row 1 is sound; picking it toggles sound and stays in the menu.
        choose(1);
        assertTrue(GameCanvas.soundPlayer.enabled);
        // the highlight stays on the sound row
        choose(1);
        // One row below sound is help, state 6.
        menuAt(6);
        press(RIGHT_SOFT);
        menuAt(4);
        choose(3);
        menuAt(8);
        press(RIGHT_SOFT);
        menuAt(4);
        choose(4);
        menuAt(9);
        press(RIGHT_SOFT);
        menuAt(4);
        // Exit asks again: right soft went back, left soft confirms and stops the game loop.
        choose(4);
        menuAt(9);
        press(LEFT_SOFT);
        await("game loop ended", () -> !GameCanvas.running && GameCanvas.instance.thread == null);
    }
}
