package lib.engine.core.text;

/**
 * Device mode switch. MainCanvas sets mode 2 as the last step of its constructor; nothing in the
 * code reads the mode back, so the class only keeps it.
 */
public class Device {

    private static int mode;

    public static void setMode(int m) {
        mode = m;
    }
}
