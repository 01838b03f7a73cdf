package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class StartTest {
    @Test
    public void startsAtTheSoundQuestionThenTitleAndMainMenu() {
        launch();
        assertEquals("开启声音？", GameCanvas.getString(0));
        for (int i = 0; i < 5 && MenuScreen.state != 3; i++) {
            press(LEFT_SOFT);
        }
        menuAt(3);
        assertTrue(GameCanvas.soundPlayer.enabled);
        press(FIRE);
        menuAt(4);
    }
}
