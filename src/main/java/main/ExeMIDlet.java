/*
 * Entry point: on the first start it reads the application name, version and an optional link
 * property, loads settings, then creates the game canvas, loads its text strings, starts its
 * thread and shows it. The canvas and the app info sit in static fields for other code to read,
 * and WebRequest opens the stored link.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SettingsStore;

public class ExeMIDlet
extends MIDlet {
    public static GameCanvas canvas = null;
    private boolean firstStart = true;
    public static String Version = null;
    public static String GameName = null;
    public static String Url = null;
    public static final String LINK_PARAM = "URL_ECAP_GMG";
    public static boolean SUPPORT_GMG = false;

    public void startApp() {
        // Setup runs only once; firstStart is cleared even when setup threw, so a later resume
        // does not retry it.
        if (this.firstStart) {
            try {
                this.GetAppInfo();
                SettingsStore.loadSettings();
                ExeMIDlet.canvas = new GameCanvas(this);
                ExeMIDlet.canvas.loadStrings("/txt.lng");
                ExeMIDlet.canvas.startThread();
                Display.getDisplay(this).setCurrent(ExeMIDlet.canvas);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.firstStart = false;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    public void GetAppInfo() {
        try {
            ExeMIDlet.GameName = this.getAppProperty("MIDlet-Name");
            ExeMIDlet.Version = this.getAppProperty("MIDlet-Version");
            ExeMIDlet.Url = this.getAppProperty(LINK_PARAM);
            // The link feature is switched on only when that application property is present.
            if (ExeMIDlet.Url != null) {
                SUPPORT_GMG = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void WebRequest() {
        try {
            this.platformRequest(ExeMIDlet.Url);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
