package unnamed;

import javax.microedition.rms.RecordStore;

import main.ExeMIDlet;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class PurchaseTest {
    @Test
    public void sendFailsIntoTheFailureScreenAndAPaidFlagPersists() throws Exception {
        toMainMenu();
        GameScene scene = play();
        Fighter player = scene.player;
        sendAway(enemy(scene));
        // an energy attack with no energy offers energy
        press('0');
        menuAt(28);
        assertEquals(1, SmsPurchase.level);
        press(LEFT_SOFT);
        // A failed send shows screen 30 and grants nothing, so energy stays 0.
        menuAt(30);
        assertEquals(0, player.energy);
        press(RIGHT_SOFT);
        await("back in play", () -> !GameCanvas.fullRedraw);

        // a locked weapon offers its unlock; the test itself reports the send as paid
        await("idle", () -> player.state == 0);
        scene.spawnWeapon(0, player.posX, player.posY);
        press(FIRE);
        menuAt(28);
        assertEquals(7, SmsPurchase.level);
        // The unlock is offered before the pickup, so nothing is held yet.
        assertFalse(player.hasHeldItem);
        SmsPurchase.applyPurchase(scene, true);
        menuAt(31);
        assertTrue(GameCanvas.debugMode);
        // going on takes the bought weapon with the pickup move
        ExeMIDlet.canvas.keyPressed(LEFT_SOFT);
        await("weapon taken", () -> player.hasHeldItem && player.state == 3);
        ExeMIDlet.canvas.keyReleased(LEFT_SOFT);
        assertEquals(0, player.heldType);
        // With false no store is created, so this throws if the purchase saved nothing.
        RecordStore store = RecordStore.openRecordStore("tencent", false);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1, 0, 1, 1, 1}, store.getRecord(1));
        store.closeRecordStore();

        restart();
        assertTrue(GameCanvas.debugMode);
        assertFalse(GameCanvas.keyLocked);
    }
}
