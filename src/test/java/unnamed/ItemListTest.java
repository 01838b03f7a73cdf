/*
 * Drives an ItemList of six text items directly, feeding Input by hand, so no canvas or game
 * thread runs. With a three-row page, the highlight moves only at the list's ends. In between, it
 * stays on the middle row while the window scrolls.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ItemListTest {
    private ItemList list;

    @Before
    public void setUp() {
        GameCanvas.textFont = new TextFont(null);
        MenuScreen.rowsPerPage = 3;
        MenuScreen.cellWidth = 16;
        GameCanvas.boxWidth = 8;
        Input.clear();
        list = new ItemList(new MenuScreen(null, 0));
        for (int i = 0; i < 6; i++) {
            // The items carry codes 10 to 14, except the last, which has -1.
            list.addItem(new TextItem(list, "item" + i, i == 5 ? -1 : 10 + i));
        }
        list.setLeftItem(new TextItem(list, "ok", 98));
        list.setRightItem(new TextItem(list, "back", 99));
        list.setRichItems();
    }

    /** Holds the key over two frames, then releases it; returns the first frame's result. */
    private int press(int key) {
        // The second update, with the key still down, clears the pressed flag. The second
        // handleInput then sees the key held but not newly pressed. keyUp and a final update leave
        // no flag for the next press.
        Input.keyDown(key);
        Input.update();
        int result = list.handleInput();
        Input.update();
        list.handleInput();
        Input.keyUp(key);
        Input.update();
        return result;
    }

    private void step(int key, int row, int code) {
        press(key);
        assertEquals("highlighted row", row, list.selectedIndex);
        // Key -5 is fire, which returns the highlighted item's code.
        assertEquals("selected item code", code, press(-5));
    }

    @Test
    public void highlightMovesAtEndsAndStaysMidWhileWindowScrolls() {
        // Up on row 0 stays put. Down reaches row 1 (code 11), the next downs keep row 1 while
        // codes 12 to 14 scroll in, and the last item takes row 2.
        step(-1, 0, 10);
        step(-2, 1, 11);
        step(-2, 1, 12);
        step(-2, 1, 13);
        step(-2, 1, 14);
        // Choosing the last item returns the left soft key's code 98 in place of its own -1.
        step(-2, 2, 98); // last item has code -1: left soft key's code
        step(-2, 2, 98);
        step(-1, 1, 14);
        step(-1, 1, 13);
        step(-1, 1, 12);
        step(-1, 1, 11);
        step(-1, 0, 10);
        step(-1, 0, 10);
    }

    @Test
    public void softKeysReturnSelectedAndRightCodes() {
        press(-2);
        // After moving down to code 11, the left soft key returns the highlighted code and the
        // right soft key returns its own item's code.
        assertEquals(11, press(-6));
        assertEquals(99, press(-7));
        // With no key flags left, handleInput returns -1.
        assertEquals(-1, list.handleInput());
    }
}
