package game.menu;

import app.screen.GameScreen;
import engine.mobile.core.gfx.Sprite;
import game.MainCanvas;
import game.widget.MenuButton;
import lib.engine.core.geom.Rect;
import lib.engine.core.keys.Flags;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar: one button per soft-key slot, drawn centred on its corner touch area, and the
 * four arrow buttons. Odd slots are the left soft key (Flags.SOFT_LEFT or a tap on
 * MainCanvas.leftKeyArea), even slots the right one (SOFT_RIGHT, rightKeyArea):
 *   1 confirm, 2 back, 3 next (dialogue), 4 return, 5 menu (map), 6 pages (map).
 * layout() updates every button once a frame; clearKeys() consumes the press that was acted on.
 *
 * Banner sheet (setBanner, 5003001): frame 0 is the banner that Banner.draw(g, x, y) shows; slot
 * s is frame 2s-1, and frame 2s while pressed.
 * Icon sheet (setIcon, 5003004): arrow d (1 up, 2 down, 3 left, 4 right) is frame d-1. The
 * left and right arrows also answer the LEFT and RIGHT keys.
 */
public class Hud {
    static Sprite banner;
    private static MenuButton[] keys = new MenuButton[6];
    private static MenuButton[] arrows = new MenuButton[4];
    public static MenuButton confirmButton;
    public static MenuButton backButton;
    public static MenuButton confirmKey;
    public static MenuButton pauseButton;
    public static MenuButton menuKey;
    public static MenuButton pageKey;
    public static MenuButton leftKey;
    public static MenuButton rightKey;

    public static void setBanner(Sprite sheet) {
        banner = sheet;
        for (int slot = 1; slot <= keys.length; ++slot) {
            keys[slot - 1] = new MenuButton(sheet, 2 * slot - 1, 2 * slot, false);
            keys[slot - 1].setKey(slot % 2 == 1 ? Flags.SOFT_LEFT : Flags.SOFT_RIGHT);
        }
        confirmButton = keys[0];
        backButton = keys[1];
        confirmKey = keys[2];
        pauseButton = keys[3];
        menuKey = keys[4];
        pageKey = keys[5];
    }

    public static void setIcon(Sprite sheet) {
        for (int dir = 1; dir <= arrows.length; ++dir) {
            arrows[dir - 1] = new MenuButton(sheet, dir - 1, dir - 1, false);
        }
        leftKey = arrows[2];
        leftKey.setKey(Flags.LEFT);
        rightKey = arrows[3];
        rightKey.setKey(Flags.RIGHT);
    }

    /**
     * Runs every frame before the stage update. The arrows exist only from setIcon (load step 60)
     * on.
     */
    public static void layout() {
        for (int slot = 1; slot <= keys.length; ++slot) {
            Rect area = slot % 2 == 1 ? MainCanvas.leftKeyArea : MainCanvas.rightKeyArea;
            keys[slot - 1].setPosition(area.centerX(), area.centerY());
            keys[slot - 1].update();
        }
        for (int i = 0; i < arrows.length; ++i) {
            if (arrows[i] != null) {
                arrows[i].update();
            }
        }
    }

    /**
     * Drops every key and touch press and clears the buttons, so the press just acted on is not
     * read again.
     */
    public static void clearKeys() {
        GameScreen.keys.reset();
        GameScreen.touch.reset();
        layout();
    }

    /**
     * Draws the button of soft-key slot.
     */
    public static void draw(Graphics g, byte slot) {
        keys[slot - 1].paint(g);
    }

    public static MenuButton getKey(byte slot) {
        return keys[slot - 1];
    }

    /**
     * Draws arrow dir (1 up, 2 down, 3 left, 4 right) anchored at (x, y), which is also where it
     * takes taps.
     */
    public static void drawArrow(Graphics g, byte dir, int x, int y) {
        MenuButton arrow = arrows[dir - 1];
        arrow.setPosition(x, y);
        arrow.paint(g);
    }
}
