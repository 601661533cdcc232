package ui;

import engine.mobile.core.gfx.Sprite;
import game.MainCanvas;
import game.layout.GridLayout;
import game.menu.Hud;

import javax.microedition.lcdui.Graphics;

/**
 * A 176x204 menu panel framed with the frame sheet (5004001) and the soft keys it offers, plus the
 * static confirm and back tests the panels read.
 *
 * draw(g, x, y, n) fills the panel with colour n of its screen (0-3 the character page tabs,
 * 4 the pause menu and help, 5 settings, 6 about, 9 item details), 85% opaque over what is
 * already drawn, frames it, then draws the Hud soft-key slots set by setButtons (-1 for none).
 */
public class Input {
    private static final int[] FILLS = {0x102040, 0x201838, 0x103028, 0x302010, 0x040D42, 0x0C2A4C, 0x2A1C08, 0x181818, 0x181818, 0x0C3A44};
    private GridLayout frame;
    private byte leftKey = -1;
    private byte rightKey = -1;

    public Input(Sprite frameSprite) {
        this.frame = GridLayout.create(frameSprite, 176, 204, 2, 2, 2, 2);
    }

    public void setButtons(byte left, byte right) {
        this.leftKey = left;
        this.rightKey = right;
    }

    public void draw(Graphics g, int x, int y, int n) {
        this.frame.setViewOffset(x, y);
        this.frame.paintAt(g, FILLS[n], 85);
        if (this.leftKey >= 0) {
            Hud.draw(g, this.leftKey);
        }
        if (this.rightKey >= 0) {
            Hud.draw(g, this.rightKey);
        }
    }

    /**
     * The left soft key (or a tap on its corner) or FIRE.
     */
    public static boolean isConfirmPressed() {
        return MainCanvas.isLeftSoftPressed() || MainCanvas.isFirePressed();
    }

    /**
     * The right soft key (or a tap on its corner) or the clear key.
     */
    public static boolean isBackPressed() {
        return MainCanvas.isRightSoftPressed() || MainCanvas.isCancelPressed();
    }
}
