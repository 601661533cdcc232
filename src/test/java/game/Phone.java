package game;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts game.GameMidlet in MicroEmulator's Headless mode inside this JVM (record
 * stores in memory, the MIDlet on the system class loader so the tests see its statics) and works
 * its keys through the emulator's display, as the phone's keypad does.
 */
public final class Phone {

    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    /** One frame of the game loop, in ms. */
    public static final int FRAME = 125;

    private Phone() {
    }

    /** Starts the MIDlet once per JVM and returns its canvas. */
    public static synchronized MainCanvas start() {
        if (MainCanvas.getInstance() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.GameMidlet"});
        }
        waitFor("the MIDlet to start", new Check() {
            public boolean ok() {
                return MainCanvas.getInstance() != null && MIDletBridge.getMIDletAccess() != null;
            }
        });
        return MainCanvas.getInstance();
    }

    /** Starts the MIDlet and waits for the main menu (stage 5) after the intro and loading bar. */
    public static MainCanvas toMainMenu() {
        final MainCanvas canvas = start();
        waitForStage(5);
        return canvas;
    }

    /** The key code of a game action (Canvas.UP, FIRE, ...) on this phone. */
    public static int action(int gameAction) {
        return MainCanvas.getInstance().getKeyCode(gameAction);
    }

    /** Presses a key for two frames and lets it go. */
    public static void press(int keyCode) {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        frames(2);
        display.keyReleased(keyCode);
        frames(2);
    }

    public static void pressAction(int gameAction) {
        press(action(gameAction));
    }

    public static void frames(int n) {
        try {
            Thread.sleep((long) n * FRAME);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitForStage(final int stage) {
        waitFor("stage " + stage, new Check() {
            public boolean ok() {
                return MainCanvas.getInstance().getStage() == stage;
            }
        });
    }

    public interface Check {
        boolean ok();
    }

    /** Waits up to 20 seconds for the check, then fails. */
    public static void waitFor(String what, Check check) {
        final long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            frames(1);
        }
    }
}
