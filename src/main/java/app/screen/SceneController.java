package app.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Screen size, screen centre and the platform and mode flags, all static. The callers read the
 * same value under several names (width = screenWidth = MODE_A, originX = centerX, ...), so each
 * name is declared and setScreen keeps them equal. The static initialiser sets the 240x320 screen
 * the code's comments assume, so the sizes are valid before MainCanvas's field initialisers run;
 * GameScreen's constructor then sets the real full-screen canvas size.
 */
public class SceneController {

    public static int screenWidth;
    public static int width;
    /** Returned to scripts by getSystem(0). */
    public static int MODE_A;
    public static int screenHeight;
    public static int height;
    /** Returned to scripts by getSystem(1). */
    public static int MODE_B;
    public static int centerX;
    public static int originX;
    public static int screenCenterX;
    public static int halfWidth;
    public static int centerY;
    public static int originY;
    public static int screenCenterY;
    public static boolean isLandscape;

    /** Layout of the title menu: centred, in the lower quarter, as wide as the screen. */
    public static int titleX;
    public static int titleY;
    public static int titleWidth;

    /** Edge selector for the right edge, the MIDP anchor constant. */
    public static final int RIGHT = Graphics.RIGHT;

    /**
     * Platform id. 31 forces the off-screen buffer, 9 in landscape shows a warning and 18 changes
     * the map clip and the menu buttons; 0 is none of these.
     */
    public static int platformId = 0;
    /** Screen class; 12 and 13 centre small maps and offset the battle scene. 0 is neither. */
    public static int screenMode = 0;
    public static int screenType = 0;

    public static boolean fullScreenMode = true;
    public static boolean swapSoftKeys = false;
    public static boolean touchEnabled;
    public static boolean hasTouch;
    public static boolean vibrationEnabled = true;
    /** The settings panel shows the on/off (vibration) row. */
    public static boolean toggleOptionEnabled = true;
    /** When false the main menu skips the intro logo drop. */
    public static boolean musicEnabled = true;
    /** The game state is still drawn under the open pause menu. */
    public static boolean fastMode = true;
    /** Keeps the third flag of battle-scene message 606. */
    public static boolean dualMode = false;
    public static boolean active = false;

    static {
        setScreen(240, 320, false);
    }

    /**
     * Sets the screen size, every name derived from it, and whether the screen takes touches.
     */
    static void setScreen(int w, int h, boolean touch) {
        screenWidth = w;
        width = w;
        MODE_A = w;
        screenHeight = h;
        height = h;
        MODE_B = h;
        centerX = w / 2;
        originX = centerX;
        screenCenterX = centerX;
        halfWidth = centerX;
        centerY = h / 2;
        originY = centerY;
        screenCenterY = centerY;
        isLandscape = w > h;
        titleX = centerX;
        titleY = h * 3 / 4;
        titleWidth = w;
        touchEnabled = touch;
        hasTouch = touch;
    }
}
