package game.layout;

import engine.kit.core.text.LineLayout;
import game.menu.Banner;
import lib.engine.core.geom.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * A text box of a fixed size: setText wraps the text to its width (with Banner's colour escapes
 * and '\n' breaks), and text taller than the box scrolls up through it in a loop, one pixel per
 * update.
 */
public class LabelBlock {
    private Rect box;
    private LineLayout text;

    public LabelBlock(int width, int height) {
        this.box = new Rect(0, 0, width, height);
    }

    public void setText(String text) {
        this.text = Banner.createLayout(new String[]{text}, this.box, (byte) 2);
    }

    /**
     * Once a frame, before paint.
     */
    public void update() {
        Banner.autoScroll(this.text, -1);
    }

    /**
     * Draws the box placed at (x, y) by a Graphics anchor.
     */
    public void paint(Graphics g, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.box.width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.box.width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.box.height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.box.height;
        }
        Banner.draw(g, this.text, x, y);
    }
}
