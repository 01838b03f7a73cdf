package unnamed;

/**
 * Time source and memory release for the game; every member is static.
 */
public final class Clock {

    /**
     * Milliseconds from System.currentTimeMillis, so differences between two calls are elapsed
     * milliseconds.
     */
    public static long now() {
        // Wall-clock time, so a change of the phone's clock also shifts a measured difference.
        return System.currentTimeMillis();
    }

    /**
     * An interrupted sleep simply ends early.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Called right after references are dropped or a stream is closed; no state is kept.
     */
    public static void collectGarbage() {
        // System.gc is only a hint; memory need not be freed when it returns.
        System.gc();
    }
}
