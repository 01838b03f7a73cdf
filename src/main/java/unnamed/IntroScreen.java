/*
 * Plain white intro screen: start records the time, and the first tick whose elapsed time is not
 * negative loads the saved game and has the canvas show screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen
extends BaseScreen {
    private final int[] colors = new int[]{0xFFFFFF, 0x700A31};
    private long startTime = 0L;

    public IntroScreen(GameCanvas canvas, int initialState) {
        super(canvas, initialState);
    }

    public final void start() {
        this.startTime = System.currentTimeMillis();
        this.started = true;
    }

    public final void onHide() {
        // Hiding drops pending input and raises the canvas flag for a resume prompt.
        Input.clear();
        GameCanvas.showingResumePrompt = true;
    }

    public final void onShow() {
    }

    public final void dispose() {
        Clock.collectGarbage();
    }

    public final void paint(Graphics graphics) {
        GraphicsUtil.fillRectColor(graphics, this.colors[0], 0, 0, 176, 208);
    }

    public final void update() {
    }

    public final void tick() {
        if (System.currentTimeMillis() - this.startTime >= 0L) {
            this.startTime = System.currentTimeMillis();
            SaveStore.loadGame();
            this.canvas.showScreen(2);
        }
    }
}
