package unnamed;

import java.util.function.BooleanSupplier;

import main.ExeMIDlet;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Runs the MIDlet in MicroEmulator's headless host (one per test JVM) and presses its keys. */
final class Phone {
    /**
     * The same codes Input maps: -1 to -4 arrows, -5 fire, -6 and -7 the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game, with extra host arguments such as --propertiesjad, and waits for the sound question. */
    static void launch(String... args) {
        // The host starts only once; later calls just wait for the sound question.
        if (ExeMIDlet.canvas == null) {
            String[] all = new String[args.length + 2];
            // Host options first, the MIDlet class name last.
            all[0] = "--usesystemclassloader";
            System.arraycopy(args, 0, all, 1, args.length);
            all[all.length - 1] = "main.ExeMIDlet";
            Headless.main(all);
        }
        await("sound question", () -> GameCanvas.activeScreen instanceof MenuScreen && MenuScreen.state == 0);
    }

    static void await(String what, BooleanSupplier condition) {
        // 15 seconds at most, polled every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown so an interrupted wait fails the test instead of going on early.
            throw new RuntimeException(e);
        }
    }

    /** Holds a key for a few frames, then lets it go. */
    static void press(int key) {
        hold(key, 100);
    }

    static void hold(int key, long ms) {
        // Goes through the canvas's key events, which feed Input.
        ExeMIDlet.canvas.keyPressed(key);
        sleep(ms);
        ExeMIDlet.canvas.keyReleased(key);
        sleep(100);
        // a slow frame (the MIDI failing to open) would otherwise take this key and the next together
        long end = System.currentTimeMillis() + 15000;
        long frame = ExeMIDlet.canvas.frameStartTime;
        // Waits for two more frames so the next press lands in a frame of its own. It stops early
        // if the game loop ends or after 15 seconds.
        for (int frames = 0; frames < 2 && GameCanvas.running && System.currentTimeMillis() < end; sleep(5)) {
            if (ExeMIDlet.canvas.frameStartTime != frame) {
                frame = ExeMIDlet.canvas.frameStartTime;
                frames++;
            }
        }
    }

    /** Moves the highlight down the given number of rows and picks that row. */
    static void choose(int rows) {
        for (int i = 0; i < rows; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void menuAt(int state) {
        await("menu state " + state, () -> MenuScreen.state == state);
    }

    /** Answers the sound question with no and passes the title. */
    static void toMainMenu() {
        toMainMenu(RIGHT_SOFT);
    }

    /** Answers the sound question with the soft key given (left yes, right no) and passes the title. */
    static void toMainMenu(int answer) {
        launch();
        // the host's first show event clears input once, so the answer is pressed until taken
        for (int i = 0; i < 5 && MenuScreen.state != 3; i++) {
            press(answer);
        }
        menuAt(3);
        press(FIRE);
        menuAt(4);
    }

    /** From the main menu of a first start: new game, level 1, start, past the hint, in play. */
    static GameScene play() {
        press(FIRE);
        menuAt(5);
        press(FIRE);
        menuAt(25);
        press(LEFT_SOFT);
        await("play hint", () -> GameCanvas.activeScreen instanceof GameScene && MenuScreen.state == 27);
        press(LEFT_SOFT);
        await("play", () -> !GameCanvas.fullRedraw);
        return (GameScene) GameCanvas.activeScreen;
    }

    /** The action codes of the menu's rows. */
    static String menuCodes() {
        try {
            java.lang.reflect.Field f = ItemList.class.getDeclaredField("items");
            f.setAccessible(true);
            StringBuilder codes = new StringBuilder();
            // Rows that are not TextItems add no code.
            for (Object item : (java.util.Vector) f.get(MenuScreen.menu)) {
                codes.append(item instanceof TextItem ? ((TextItem) item).action + " " : "");
            }
            return codes.toString().trim();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Forgets the progress and flags held in memory, then starts over as the MIDlet does. */
    static void restart() {
        // Static fields outlive the MIDlet in this JVM, so the flags are reset by hand before
        // settings are reloaded.
        GameCanvas.unlockedLevels = 0;
        GameCanvas.hasSave = false;
        GameCanvas.sleeping = GameCanvas.gameOver = GameCanvas.won = GameCanvas.lost = GameCanvas.paused = false;
        GameCanvas.muted = GameCanvas.debugMode = GameCanvas.keyLocked = GameCanvas.needsLayout = GameCanvas.hasFocus = false;
        SettingsStore.loadSettings();
        GameCanvas.instance.showScreen(1);
        launch();
    }

    static Actor enemy(GameScene scene) {
        // Returns the first Actor in slot order.
        for (int i = 0; i < scene.actors.length; i++) {
            if (scene.actors[i] instanceof Actor) {
                return (Actor) scene.actors[i];
            }
        }
        throw new AssertionError("no enemy on the stage");
    }

    /** Knocks every enemy on the stage down for good, as a finishing blow does. */
    static void clearWave(GameScene scene) {
        for (Object sprite : scene.actors) {
            if (sprite instanceof Actor) {
                Actor enemy = (Actor) sprite;
                enemy.engaged = true;
                // Damage equal to the remaining life takes it to 0; state 5 is the fall awaited
                // elsewhere.
                enemy.damage(enemy.life);
                enemy.setState((byte) 5);
            }
        }
    }

    /** Puts the enemy out of sight, where it waits without engaging. */
    static void sendAway(Actor enemy) {
        enemy.engaged = false;
        // 5000 lies beyond the map.
        enemy.posX = 5000;
    }

    /** Waits until an engaged enemy is not walking or dodging (states 1 and 7), then puts it in front of the player, on its row, facing it. */
    static void faceOff(GameScene scene, Actor enemy) {
        await("enemy at rest", () -> !enemy.engaged || enemy.state != 1 && enemy.state != 7);
        // 30 to the right on the same row, with the player facing right toward it.
        enemy.posX = scene.player.posX + 30;
        enemy.posY = scene.player.posY;
        scene.player.body.mirrored = false;
    }
}
