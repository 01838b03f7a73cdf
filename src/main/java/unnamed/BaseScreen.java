package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for each screen; restart runs start between two Clock updates so load time is not seen as
 * elapsed game time.
 */
public abstract class BaseScreen {
    public final GameCanvas canvas;
    public int ticks;
    public int screenId;
    public int phase = 0;
    public int subState = 0;
    public boolean started;

    public BaseScreen(GameCanvas canvas, int screenId) {
        // started stays false until a subclass start sets it.
        this.started = false;
        this.ticks = 0;
        this.canvas = canvas;
        this.screenId = screenId;
        this.ticks = 0;
    }

    public abstract void start();

    public abstract void finish();

    public abstract void onHide();

    public abstract void onShow();

    public abstract void paint(Graphics graphics);

    public abstract void update();

    public abstract void tick();

    public final void restart() {
        Clock.update();
        this.start();
        Clock.update();
    }
}
