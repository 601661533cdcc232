package game.widget;

import app.screen.GameScreen;
import engine.mobile.core.gfx.Sprite;
import lib.engine.core.geom.Rect;
import lib.engine.core.keys.Flags;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite button at a position: it shows normalFrame, or pressedFrame while its key or a touch
 * on it is down. update() reads the key and pointer state once a frame; isClicked() then tells
 * whether the key was pressed or the button's frame tapped. mirrored draws the frames mirrored.
 */
public class MenuButton {
    private Sprite sheet;
    private int normalFrame;
    private int pressedFrame;
    private boolean mirrored;
    private long key;
    private int x;
    private int y;
    private boolean pressed;
    private boolean clicked;

    public MenuButton(Sprite sheet, int normalFrame, int pressedFrame, boolean mirrored) {
        this.sheet = sheet;
        this.normalFrame = normalFrame;
        this.pressedFrame = pressedFrame;
        this.mirrored = mirrored;
    }

    /**
     * The Flags bits that press the button; 0 leaves it to touches.
     */
    public void setKey(long key) {
        this.key = key;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
        Rect area = this.sheet.getFrameBounds(this.normalFrame);
        if (this.mirrored) {
            area.x = -area.x - area.width;
        }
        area.x += this.x;
        area.y += this.y;
        boolean onButton = GameScreen.touch.contains(area);
        this.clicked = GameScreen.keys.isPressed(this.key) || onButton && GameScreen.touch.isPressed(Flags.ACTION);
        this.pressed = GameScreen.keys.isHeld(this.key) || onButton && GameScreen.touch.isHeld(Flags.ACTION);
    }

    public boolean isClicked() {
        return this.clicked;
    }

    public void paint(Graphics g) {
        // Transform 2 is the MIDP mirror.
        this.sheet.drawFrame(g, this.pressed ? this.pressedFrame : this.normalFrame, this.mirrored ? 2 : 0, this.x, this.y);
    }
}
