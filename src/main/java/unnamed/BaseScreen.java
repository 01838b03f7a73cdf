/*
 * Abstract screen run by the canvas: subclasses supply start, show and hide handling, disposal,
 * painting and the two per-frame hooks update and tick, while the shared public fields hold the
 * owning canvas, a tick counter, the initial state and phase counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for each screen; restart runs start between two garbage collections.
 */
public abstract class BaseScreen {
    public final GameCanvas canvas;
    public int ticks;
    public int initialState;
    public int phase = 0;
    public int subState = 0;
    public boolean started;

    public BaseScreen(GameCanvas canvas, int initialState) {
        this.started = false;
        this.ticks = 0;
        this.canvas = canvas;
        this.initialState = initialState;
        this.ticks = 0;
    }

    public abstract void start();

    public abstract void onHide();

    public abstract void onShow();

    public abstract void dispose();

    public abstract void paint(Graphics graphics);

    public abstract void update();

    public abstract void tick();

    public final void restart() {
        Clock.collectGarbage();
        this.start();
        Clock.collectGarbage();
    }
}
