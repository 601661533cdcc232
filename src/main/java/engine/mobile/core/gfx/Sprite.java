package engine.mobile.core.gfx;

import app.graphics.SpriteInfo;
import lib.engine.core.geom.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * An animated frame sprite: a sheet image drawn through a SpriteInfo, with its own current
 * animation, step, transform and position (many Sprites may share one image and info).
 *
 * setFrame(n) selects animation n and restarts it. Each tick() shows the next entry of the
 * animation; after the last entry the animation starts over and isFinished() is true until the
 * next tick, so it reports every completed run (an empty or missing animation is always
 * finished). Drawing never advances. The transform is 0 or Sprite.TRANS_MIRROR (2), which
 * mirrors the frame and its rects about the anchor.
 */
public class Sprite {

    public final SpriteInfo frames;
    private final Texture image;
    private int animation;
    private int step;
    private boolean finished;
    private int transform;
    private int x;
    private int y;
    private boolean soundOn = true;

    public Sprite(final Texture image, final SpriteInfo info) {
        this.image = image;
        this.frames = info;
        this.setFrame(0);
    }

    private short[] steps() {
        if (this.animation < 0 || this.animation >= this.frames.animations.length) {
            return null;
        }
        return this.frames.animations[this.animation];
    }

    /**
     * Selects animation n and restarts it.
     */
    public void setFrame(final int n) {
        this.animation = n;
        this.reset();
    }

    public int getType() {
        return this.animation;
    }

    /**
     * Restarts the current animation.
     */
    public void reset() {
        final short[] steps = this.steps();
        this.step = 0;
        this.finished = steps == null || steps.length == 0;
    }

    public void tick() {
        final short[] steps = this.steps();
        if (steps == null || steps.length == 0) {
            this.finished = true;
            return;
        }
        this.finished = false;
        if (++this.step >= steps.length) {
            this.step = 0;
            this.finished = true;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Takes note of a completed run: isFinished() is false until the animation ends again.
     */
    public void finishStep() {
        this.finished = false;
    }

    /**
     * The frame id now shown, or -1 while the animation is empty.
     */
    public int getFrame() {
        final short[] steps = this.steps();
        if (steps == null || steps.length == 0) {
            return -1;
        }
        return steps[this.step];
    }

    public int getTransform() {
        return this.transform;
    }

    public void setAnimType(final int transform) {
        this.transform = transform;
    }

    /**
     * While off, the sprite draws nothing (the blink of a hit actor).
     */
    public void setSoundOn(final boolean on) {
        this.soundOn = on;
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void paint(final Graphics g) {
        this.paint(g, this.x, this.y);
    }

    /**
     * Draws the current frame with the current transform, anchored at (x, y).
     */
    public void paint(final Graphics g, final int x, final int y) {
        this.drawFrame(g, this.getFrame(), this.transform, x, y);
    }

    /**
     * Draws frame id frame anchored at (x, y); an unknown frame draws nothing.
     */
    public void drawFrame(final Graphics g, final int frame, final int transform, final int x, final int y) {
        if (!this.soundOn || frame < 0 || frame >= this.frames.frames.length) {
            return;
        }
        final short[] f = this.frames.frames[frame];
        if (f[2] <= 0 || f[3] <= 0) {
            return;
        }
        int dx = f[4];
        if (transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR) {
            dx = -dx - f[2];
        }
        g.drawRegion(this.image.getImage(), f[0], f[1], f[2], f[3], transform, x + dx, y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame ids side by side, spacing pixels apart, the whole row placed at (x, y) by a
     * Graphics anchor (0 is TOP | LEFT).
     */
    public void drawFrames(final Graphics g, final int[] ids, final int x, final int y, final int spacing, final int anchor) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < ids.length; ++i) {
            final short[] f = this.frames.frames[ids[i]];
            width += f[2] + (i > 0 ? spacing : 0);
            height = Math.max(height, f[3]);
        }
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            left -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left -= width;
        }
        for (int i = 0; i < ids.length; ++i) {
            final short[] f = this.frames.frames[ids[i]];
            int top = y;
            if ((anchor & Graphics.VCENTER) != 0) {
                top -= f[3] / 2;
            } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
                top -= f[3];
            }
            this.drawFrame(g, ids[i], 0, left - f[4], top - f[5]);
            left += f[2] + spacing;
        }
    }

    /**
     * The area frame id frame covers, relative to the anchor.
     */
    public Rect getFrameBounds(final int frame) {
        final short[] f = this.frames.frames[frame];
        return new Rect(f[4], f[5], f[2], f[3]);
    }

    public Rect getBounds() {
        return this.getFrameBounds(this.getFrame());
    }

    /**
     * The area the current frame covers on screen: getBounds placed at the sprite's position and
     * mirrored with the transform.
     */
    public Rect getArea() {
        final Rect rect = this.getBounds();
        if (this.transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR) {
            rect.x = -rect.x - rect.width;
        }
        rect.x += this.x;
        rect.y += this.y;
        return rect;
    }

    /**
     * Rect number index of the current frame, placed at the sprite's position; null if the frame
     * has none.
     */
    public Rect getRect(final int index) {
        return this.getRect(this.getFrame(), index);
    }

    /**
     * Rect number index of frame id frame, placed at the sprite's position and mirrored with the
     * transform; null if the frame has none.
     */
    public Rect getRect(final int frame, final int index) {
        final Rect rect = this.frames.getRect(frame, index);
        if (rect == null) {
            return null;
        }
        if (this.transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR) {
            rect.x = -rect.x - rect.width;
        }
        rect.x += this.x;
        rect.y += this.y;
        return rect;
    }
}
