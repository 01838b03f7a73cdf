package unnamed;

/**
 * Key state as bit flags: keyDown/keyUp come from the canvas on the event thread, update()
 * latches them once a frame, before the screen's update.
 */
public final class Input {
    /**
     * down follows the keys live, and the Since fields gather events between frames. held, pressed
     * and released are the per-frame snapshot, read without the lock.
     */
    private static int down = 0;
    private static int pressedSince = 0;
    private static int releasedSince = 0;
    private static int held = 0;
    private static int pressed = 0;
    private static int released = 0;

    // 1 up, 2 down, 4 left, 8 right, 16 key 0, 16384 key *, 65536 left soft, 131072 right soft,
    // 262144 fire; arrows and 2/4/6/8 both move.
    private static int toBit(int keyCode) {
        switch (keyCode) {
            case -1: case '2': return 1;
            case -2: case '8': return 2;
            case -3: case '4': return 4;
            case -4: case '6': return 8;
            case '0': return 16;
            case '*': return 16384;
            case -6: return 65536;
            case -7: return 131072;
            case -5: case '5': return 262144;
        }
        return 0;
    }

    public static synchronized void keyDown(int keyCode) {
        // Unknown keys map to 0 and change nothing.
        int bit = toBit(keyCode);
        down |= bit;
        pressedSince |= bit;
    }

    public static synchronized void keyUp(int keyCode) {
        int bit = toBit(keyCode);
        down &= ~bit;
        releasedSince |= bit;
    }

    public static synchronized void update() {
        // A key that went down and up again since the last frame still counts as held once.
        held = down | pressedSince;
        // pressed and released hold only the events since the previous update, so each press is
        // reported on exactly one frame.
        pressed = pressedSince;
        released = releasedSince;
        pressedSince = 0;
        releasedSince = 0;
    }

    /**
     * bits may combine several keys; any one of them held is enough.
     */
    public static boolean isKeyDown(int bits) {
        return (held & bits) != 0;
    }

    public static boolean wasPressed(int bits) {
        return (pressed & bits) != 0;
    }

    public static boolean wasReleased(int bits) {
        return (released & bits) != 0;
    }

    public static boolean anyPressed() {
        return pressed != 0;
    }

    /**
     * A key still physically down counts as up until its next keyDown.
     */
    public static synchronized void clear() {
        down = 0;
        pressedSince = 0;
        releasedSince = 0;
        held = 0;
        pressed = 0;
        released = 0;
    }
}
