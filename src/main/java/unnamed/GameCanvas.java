/*
 * Runs the game's main loop and holds the state that screens, input and drawing share through
 * static fields. The constructor loads the font, images and music, builds a screen-sized
 * off-screen buffer and opens screen 1. startThread must then be called so that run() ticks about
 * every 40 ms: it updates input and the active screen, then repaints and waits for the paint.
 * paint() draws the active screen into the buffer and copies it to the display. switchScreen()
 * disposes the old screen before building the new one, and exitGame() releases everything once the
 * loop ends. loadStrings must run before getString, which reads texts.length.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.ExeMIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean pauseMenuOpen = false;
    public static boolean showingResumePrompt = false;
    public static boolean fullRedraw = false;
    public static long startTime = 0;
    public static int screenId = -1;
    public static boolean sleeping = false;
    public static boolean gameOver = false;
    public static boolean won = false;
    public static boolean lost = false;
    public static boolean paused = false;
    public static boolean muted = false;
    public static boolean debugMode = false;
    public static boolean keyLocked = false;
    public static boolean needsLayout = false;
    public static boolean hasFocus = false;
    public static boolean shopHintShown = false;
    public static boolean soundLoaded = false;
    public static boolean running = true;
    public static String[] texts = null;
    public static TextFont textFont = null;
    public static int lineHeight = 0;
    public static int bgmTrack = 0;
    public static int winTrack = 1;
    public static int loseTrack = 2;
    public String[] musicFiles = {"/m.mid", "/win.mid", "/lose.mid"};
    public int[][] musicTable = {{bgmTrack, 0, 0}, {winTrack, 0, 1}, {loseTrack, 0, 1}};
    public boolean[] musicLoops = {true, false, false};
    public static SoundPlayer soundPlayer = null;
    public static Image arrowImage;
    public static Image boxImage;
    public static Image backgroundImage = null;
    public static int cornerWidth = 0;
    public static int boxTop = 0;
    public static int boxWidth = 0;
    public static int boxMiddleHeight = 0;
    public static int panelWidth = 0;
    public static int arrowHeight = 0;
    public static int arrowFrameWidth = 0;
    public int leftSoftkeyX = 0;
    public int leftSoftkeyAnchor = 0;
    public int rightSoftkeyX = 0;
    public int rightSoftkeyAnchor = 0;
    public static BaseScreen activeScreen = null;
    public static int frameCount = 0;
    public static int score = 0;
    public static int lives = 0;
    public static int unlockedLevels = 0;
    public static boolean hasSave = false;
    public LoadingScreen loadingScreen = null;
    public Thread thread = null;
    public static GameCanvas instance = null;
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    public static ExeMIDlet midlet = null;
    public long frameStartTime = 0;

    /**
     * The thread reads the static running flag, so setting running to false is what ends the loop.
     */
    public final void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    private void stopThread() {
        // Only the reference is dropped; the thread is not interrupted.
        this.thread = null;
        Clock.collectGarbage();
    }

    public GameCanvas(ExeMIDlet midlet) {
// Any failure is printed and leaves the fields assigned after it unset, so a missing image also
// leaves the buffer and sound player null.
try {
        GameCanvas.midlet = midlet;
        instance = this;
        this.leftSoftkeyX = 0;
        rightSoftkeyX = 176;
        // The right softkey label anchors at x 176 with RIGHT, so it ends flush with the screen's
        // right edge.
        this.leftSoftkeyAnchor = Graphics.LEFT;
        this.rightSoftkeyAnchor = Graphics.RIGHT;
        textFont = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        lineHeight = textFont.getHeight();
        arrowImage = Image.createImage("/arrow.png");
        boxImage = Image.createImage("/box.png");
        backgroundImage = Image.createImage("/240.png");
        // The box image's top part is a square corner piece as wide as the image, and the edge
        // strip below it fills the rest of its height.
        boxTop = cornerWidth = boxWidth = boxImage.getWidth();
        boxMiddleHeight = boxImage.getHeight() - cornerWidth;
        // The arrow image holds four frames side by side, so each frame is a quarter of its width.
        arrowFrameWidth = arrowImage.getWidth() >> 2;
        arrowHeight = arrowImage.getHeight();
        // 172 is the 176-pixel screen less 4 pixels, so with a 16-pixel box the text
        // panel is 172 - 32 = 140 pixels wide.
        panelWidth = 172 - (boxImage.getWidth() * 2);
        // Screens draw into this buffer, which matches the 176 x 208 display.
        this.buffer = Image.createImage(176, 208);
        this.bufferGraphics = this.buffer.getGraphics();
        soundPlayer = new SoundPlayer(this.musicFiles, this.musicTable, this.musicLoops, true);
        showScreen(1);
} catch (Exception e) { e.printStackTrace(); }
    }

    public final void paint(Graphics g) {
try {
        if (showingResumePrompt) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            // The resume prompt is centred at x 88, half of the 176-pixel screen, and drawn in white
            // on black.
            NumberPainter.drawLines(g, NumberPainter.wrapText(getString(24), textFont, panelWidth), textFont, 88, 198, 33, 16777215);
            return;
        }
        if (activeScreen != null) {
            activeScreen.paint(this.bufferGraphics);
        }
        // Anchor 20 is TOP|LEFT, so the buffer covers the whole screen. The resume prompt above
        // paints straight onto g instead, so the buffer keeps the last game frame.
        g.drawImage(this.buffer, 0, 0, 20);
} catch (Exception e) { e.printStackTrace(); }
    }

    public final void run() {
try {
        this.frameStartTime = Clock.now();
        while (running) {
            Clock.now();
            updateGame();
            // The frame time is recorded after the update, just before the repaint.
            this.frameStartTime = Clock.now();
            repaint();
            serviceRepaints();
            Clock.sleep(40L);
        }
        exitGame();
} catch (Exception e) { e.printStackTrace(); }
    }

    private static void updateGame() {
try {
        // While the resume prompt shows, input and game state are frozen; the first key press
        // clears it.
        if (showingResumePrompt) {
            return;
        }
        Input.update();
        if (activeScreen != null) {
            activeScreen.update();
            activeScreen.tick();
        }
} catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The resource is a big-endian short count followed by that many UTF strings. If reading fails
     * partway, texts keeps the array it already allocated, with null in every slot not yet read.
     */
    public final void loadStrings(String path) {
try {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        texts = new String[in.readShort()];
        for (int i = 0; i < texts.length; ++i) {
            texts[i] = in.readUTF();
        }
        in.close();
        Clock.collectGarbage();
} catch (Exception e) { e.printStackTrace(); }
    }

    public static String getString(int index) {
        // An index outside the table yields an empty string instead of an exception.
        if (index >= 0 && index < texts.length) {
            return texts[index];
        }
        return "";
    }

    public final void showScreen(int screenId) {
        switchScreen(screenId, -1);
    }

    public final void switchScreen(int screenId, int initialState) {
        // Input is cleared both before and after the switch, so keys pressed on the old screen or
        // during setup don't reach the new screen.
        Input.clear();
        if (activeScreen != null) {
            // The outgoing screen is disposed before it is dropped.
            activeScreen.dispose();
        }
        activeScreen = null;
        Clock.collectGarbage();
        switch (screenId) {
            // Ids 1, 2 and 3 map to the intro, the menu and the game scene. initialState is handed
            // to the new screen's constructor, and showScreen passes -1.
            case 1: activeScreen = new IntroScreen(this, initialState); break;
            case 2: activeScreen = new MenuScreen(this, initialState); break;
            case 3: activeScreen = new GameScene(this, initialState); break;
        }
        activeScreen.restart();
        Input.clear();
        // The repaint is forced so the new screen appears before the next loop tick.
        repaint();
        serviceRepaints();
    }

    public final void exitGame() {
try {
        activeScreen.dispose();
        Clock.collectGarbage();
        if (soundPlayer != null) {
            soundPlayer.releaseResources();
            soundPlayer = null;
        }
        stopThread();
        midlet.destroyApp(true);
} catch (Exception e) { e.printStackTrace(); }
    }

    public final void keyPressed(int keyCode) {
        // A key that dismisses the prompt is not passed on to Input.
        if (showingResumePrompt) {
            showingResumePrompt = false;
            return;
        }
        Input.keyDown(keyCode);
    }

    public final void keyReleased(int keyCode) {
        Input.keyUp(keyCode);
    }

    public final void hideNotify() {
try {
        hideActive();
} catch (Exception e) { e.printStackTrace(); }
    }

    public final void showNotify() {
try {
        showActive();
} catch (Exception e) { e.printStackTrace(); }
    }

    private static void hideActive() {
        if (activeScreen != null) {
            activeScreen.onHide();
        }
    }

    private void showActive() {
        if (activeScreen != null) {
            activeScreen.onShow();
        }
        // The repaint is forced so the screen is redrawn as soon as the canvas becomes visible
        // again.
        repaint();
        serviceRepaints();
    }

    /**
     * Each box is {x, y, width, height}. The boxes overlap when the gap between their centres is
     * no more than the sum of their half-sizes on both axes, and touching edges count. For
     * example, {0,0,10,10} and {8,0,10,10} have centres 5 and 13, a gap of 8 against a limit of
     * 10, so they collide. Odd sizes lose their last pixel in the shift.
     */
    public static boolean collides(int[] box1, int[] box2) {
        int halfWidth1 = box1[2] >> 1;
        int halfHeight1 = box1[3] >> 1;
        int halfWidth2 = box2[2] >> 1;
        int halfHeight2 = box2[3] >> 1;
        int centerX1 = box1[0] + halfWidth1;
        int centerY1 = box1[1] + halfHeight1;
        int centerX2 = box2[0] + halfWidth2;
        int centerY2 = box2[1] + halfHeight2;
        int deltaX = MathUtil.absValue(centerX2 - centerX1);
        int deltaY = MathUtil.absValue(centerY2 - centerY1);
        if (deltaX <= halfWidth1 + halfWidth2 && deltaY <= halfHeight1 + halfHeight2) {
            return true;
        }
        return false;
    }

    public static void drawArrow(Graphics g, int frame, int x, int y, int anchor) {
        // The frame picks the column within the strip: the source x is arrowFrameWidth * frame.
        GraphicsUtil.drawImageAligned(g, arrowImage, arrowFrameWidth * frame, 0, arrowFrameWidth, arrowHeight, x, y, anchor);
    }

    public static final void drawBackground(Graphics g) {
        int tileW = backgroundImage.getWidth();
        int tileH = backgroundImage.getHeight();
        // One extra tile is added to each count to cover the remainder. A 64-pixel tile gives 176
        // / 64 + 1 = 3 columns, or 192 pixels.
        int cols = 176 / tileW + 1;
        int rows = 208 / tileH + 1;
        for (int ci = 0; ci < cols; ++ci) {
            for (int ri = 0; ri < rows; ++ri) {
                GraphicsUtil.drawImageAligned(g, backgroundImage, 0, 0, tileW, tileH, tileW * ci, tileH * ri, 20);
            }
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Edges are tiled from the middle strip: cols pieces along the top and bottom, starting at
     * borderX, and rows pieces down the left and right, starting at borderY. The four corners are
     * drawn last over the edge ends, and the clip is reset after every piece.
     */
    public static void drawBox(Graphics g, int cols, int rows, int x, int y, int borderX, int borderY, int width, int height, boolean topArrow, boolean bottomArrow, int arrowCenterX, int arrowTopY, int arrowBottomY) {
        int i = 0;
        int ci;
        for (ci = 0; ci < cols; ++ci) {
            GraphicsUtil.drawImageAligned(g, boxImage, 0, boxTop, boxWidth, boxMiddleHeight, borderX + boxWidth * ci, y, 20);
            GraphicsUtil.resetClip(g);
            GraphicsUtil.drawImageRotated(g, boxImage, 0, boxTop, boxWidth, boxMiddleHeight, borderX + boxWidth * ci, y + height, 1, 36);
            GraphicsUtil.resetClip(g);
        }
        for (ci = 0; ci < rows; ++ci) {
            GraphicsUtil.drawImageRotated(g, boxImage, 0, boxTop, boxWidth, boxMiddleHeight, x, borderY + boxWidth * ci, 6, 20);
            GraphicsUtil.resetClip(g);
            GraphicsUtil.drawImageRotated(g, boxImage, 0, boxTop, boxWidth, boxMiddleHeight, x + width, borderY + boxWidth * ci, 5, 24);
            GraphicsUtil.resetClip(g);
        }
        GraphicsUtil.drawImageAligned(g, boxImage, 0, 0, cornerWidth, boxTop, x, y, 20);
        GraphicsUtil.resetClip(g);
        GraphicsUtil.drawImageRotated(g, boxImage, 0, 0, cornerWidth, boxTop, x + width, y, 2, 24);
        GraphicsUtil.resetClip(g);
        GraphicsUtil.drawImageRotated(g, boxImage, 0, 0, cornerWidth, boxTop, x, y + height, 1, 36);
        GraphicsUtil.resetClip(g);
        GraphicsUtil.drawImageRotated(g, boxImage, 0, 0, cornerWidth, boxTop, x + width, y + height, 3, 40);
        GraphicsUtil.resetClip(g);
        if (topArrow) {
            // Frame 0 anchored HCENTER|BOTTOM sits just above arrowTopY. Frame 1 below is anchored
            // HCENTER|TOP, so it hangs just below arrowBottomY.
            drawArrow(g, i, arrowCenterX, arrowTopY, 33);
        }
        if (bottomArrow) {
            drawArrow(g, 1, arrowCenterX, arrowBottomY, 17);
        }
    }
}
