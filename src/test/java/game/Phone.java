package game;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ui.Hud;
import ui.ItemSlot;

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
    public static MainCanvas start() {
        return start(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.GameMidlet"});
    }

    /** Starts the MIDlet on a width x height screen with one application property, a JAD line "Name: value". */
    public static MainCanvas start(String width, String height, String property) throws IOException {
        final File jad = File.createTempFile("phone", ".jad");
        jad.deleteOnExit();
        final FileWriter out = new FileWriter(jad);
        out.write(property + "\n");
        out.close();
        return start(new String[] {"--appclassloader", "system", "--resizableDevice", width, height, "game.GameMidlet",
                "--propertiesjad", jad.getPath()});
    }

    private static synchronized MainCanvas start(String[] arguments) {
        if (MainCanvas.getInstance() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(arguments);
        }
        waitFor("the MIDlet to start", new Check() {
            public boolean ok() {
                return MainCanvas.getInstance() != null && MIDletBridge.getMIDletAccess() != null;
            }
        });
        return MainCanvas.getInstance();
    }

    /**
     * Starts the MIDlet and waits for the main menu (stage 5) after the intro and the loading
     * bar, until the menu's own intro is over and it takes keys.
     */
    public static MainCanvas toMainMenu() {
        final MainCanvas canvas = start();
        waitForStage(5);
        waitFor("the menu to take keys", new Check() {
            public boolean ok() {
                return ((Byte) field(field(canvas, "mainMenu"), "phase")).byteValue() == MainMenu.PHASE_IDLE;
            }
        });
        return canvas;
    }

    /**
     * From play or the menu, starts a new game as a player does (confirming over a record) and
     * waits for play on the first map.
     */
    public static void newGame() {
        final MainCanvas canvas = MainCanvas.getInstance();
        if (canvas != null && canvas.getStage() == 23) {
            press(SOFT_LEFT);                           // the trial notice's confirm
        }
        if (canvas != null && canvas.getStage() == 8) {
            toMainMenuFromPlay();
        }
        toMainMenu();
        MenuJobsTest.choose(1);
        if (SaveData.getHasRecordFlag()) {
            waitForStage(25);
            press(SOFT_LEFT);
        }
        toPlay(1, 1);
    }

    /** Once play goes on, the pause menu's 返回菜单 and its confirm: back to the main menu. */
    public static void toMainMenuFromPlay() {
        final GameController game = GameController.getInstance();
        waitFor("play", new Check() {
            public boolean ok() {
                return game.isMapActive();
            }
        });
        press(SOFT_LEFT);                               // the map's menu key: the pause menu
        pressAction(Canvas.LEFT);  // from 继续游戏 round to 返回菜单
        press(SOFT_LEFT);
        press(SOFT_LEFT);                               // "确定返回主菜单吗？"
        toMainMenu();
    }

    /** Waits for the loading screen of map m_s, presses a key at its prompt and waits for play. */
    public static void toPlay(final int m, final int s) {
        final GameController game = GameController.getInstance();
        waitFor("the prompt of map " + m + "_" + s, new Check() {
            public boolean ok() {
                return MainCanvas.getInstance().getStage() == 8 && game.getState() == 1 && game.isMapAt(m, s)
                        && ((Byte) field(game, "introPhase")).byteValue() == 100;
            }
        });
        pressAction(Canvas.FIRE);
        waitFor("play on map " + m + "_" + s, new Check() {
            public boolean ok() {
                return game.isMapActive();
            }
        });
    }

    /** Holds a direction key until the check holds, then lets it go. */
    public static void walk(int gameAction, String until, Check check) {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(action(gameAction));
        waitFor(until, check);
        display.keyReleased(action(gameAction));
        frames(2);
    }

    /** How many of an item the bag holds, over all its stacks. */
    public static int count(int itemId) {
        final Vector stacks = Hud.getInstance().findAll(itemId);
        int n = 0;
        for (int i = 0; i < stacks.size(); ++i) {
            n += ((ItemSlot) stacks.elementAt(i)).getCount();
        }
        return n;
    }

    /** The key code of a game action (Canvas.UP, FIRE, ...) on this phone. */
    public static int action(int gameAction) {
        return MainCanvas.getInstance().getKeyCode(gameAction);
    }

    /** Taps a key, down and up between two frames, and waits two frames. */
    public static void press(int keyCode) {
        hold(keyCode, 0);
    }

    /** Holds a key down for the given frames, lets it go and waits two frames. */
    public static void hold(int keyCode, int frames) {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        frames(frames);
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

    /** Reads a field the game keeps private (static when target is a Class). */
    public static Object field(Object target, String name) {
        try {
            final Class type = target instanceof Class ? (Class) target : target.getClass();
            final java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
