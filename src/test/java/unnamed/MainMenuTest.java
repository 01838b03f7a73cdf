package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class MainMenuTest {
    @Test
    public void itemsToggleSoundOpenTextsAndConfirmExit() {
        toMainMenu();
        assertFalse(GameCanvas.soundPlayer.enabled);
        // new game, sound, help, about, exit; no "more games" without URL_ECAP_GMG
        assertEquals("20 7 6 8 9", menuCodes());
        press(DOWN);
        press(FIRE);
        assertTrue(GameCanvas.soundPlayer.enabled);
        press(DOWN);
        press(FIRE);
        menuAt(6);
        press(RIGHT_SOFT);
        menuAt(4);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        menuAt(8);
        press(RIGHT_SOFT);
        menuAt(4);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        menuAt(9);
        press(RIGHT_SOFT);
        menuAt(4);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        menuAt(9);
        press(LEFT_SOFT);
        await("game loop ended", () -> !GameCanvas.running && GameCanvas.instance.thread == null);
    }
}
