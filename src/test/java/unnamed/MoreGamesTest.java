/*
 * Starts the headless phone with a descriptor that sets URL_ECAP_GMG. It checks that the URL
 * reaches ExeMIDlet.Url and that the main menu gains the more games row, code 22, after help.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;

import main.ExeMIDlet;

import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

public class MoreGamesTest {
    @Test
    public void descriptorPropertyAddsMoreGames() throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Game\nMIDlet-Version: 1.0.0\nURL_ECAP_GMG: http://localhost/\n");
        out.close();
        // Phone.launch starts the host only when no canvas exists yet, so the descriptor counts
        // only if this is the JVM's first launch.
        launch("--propertiesjad", jad.getPath());
        toMainMenu();
        assertEquals("http://localhost/", ExeMIDlet.Url);
        assertEquals("20 7 6 22 8 9", menuCodes());
    }
}
