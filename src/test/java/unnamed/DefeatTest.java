/*
 * Kills the player with a Missile and checks the revival offer: menu 28 with SmsPurchase level 2.
 * Declining it gives the fail screen, and fire then goes back to the main menu.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class DefeatTest {
    @Test
    public void defeatOffersARevivalThenShowsTheFailScreen() {
        toMainMenu();
        GameScene scene = play();
        Fighter player = scene.player;
        sendAway(enemy(scene));
        // Life is set low so the single missile hit leaves it at 0, as asserted below.
        player.life = 40;
        scene.addActor(new Missile(scene, scene.grenadeSprites, player.posX, player.posY, (byte) 4, false));
        menuAt(28);
        assertEquals(0, player.life);
        assertEquals(2, SmsPurchase.level);
        // The right soft key declines the revival.
        press(RIGHT_SOFT);
        await("fail screen", () -> scene.subState == 4);
        press(FIRE);
        await("main menu", () -> GameCanvas.activeScreen instanceof MenuScreen && MenuScreen.state == 4);
    }
}
