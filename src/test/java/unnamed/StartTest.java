package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class StartTest {
    @Test
    public void startsAtTheSoundQuestionThenTitleAndMainMenu() {
        launch();
        assertEquals("开启声音？", GameCanvas.getString(0));
        // LEFT_SOFT answers the sound question, and that turns sound on.
        toMainMenu(LEFT_SOFT);
        assertTrue(GameCanvas.soundPlayer.enabled);
        // with no save yet, the saved level falls back to 1
        assertEquals(1, GameCanvas.unlockedLevels);
    }
}
