/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui), which no package serves: a canvas
 * that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /**
     * addCommand still works here, while Nokia's FullCanvas throws.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
