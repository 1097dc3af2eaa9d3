package libchampman;

/**
 * Stand-in only: reads the journal of the native engine stand-in (stubs/native/champman.c),
 * one line "name arg arg ..." per native call the Java shell made.
 */
public final class Journal {
    static {
        System.loadLibrary("champman");
    }

    private Journal() {
    }

    /** Returns every line recorded since the last call and clears the journal. */
    public static native String take();
}
