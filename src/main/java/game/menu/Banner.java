package game.menu;

import app.screen.Fonts;
import app.screen.GameScreen;
import app.screen.SceneController;
import engine.kit.core.math.PixelMath;
import engine.kit.core.text.LineLayout;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.text.TextSplitter;
import lib.core.ui.text.TextLine;
import lib.engine.core.geom.Rect;
import lib.engine.core.keys.Flags;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The message box and the text and box helpers the menus draw with.
 *
 * Instance (getInstance): a box centred on the screen that shows one message (show) until reset;
 * the answer comes from the Hud soft keys. update/isVisible are a blink clock: visible for
 * BLINK frames, then hidden for BLINK.
 *
 * Static text: createLayout wraps lines into a box and gives the layout a Scroller (find), which
 * draw applies. The scroll mode is set at creation or by setMode:
 *   2  autoScroll moves the text, when it is taller than the box, and starts it again from the
 *      bottom edge once it has left the top;
 *   3  the text starts below the box, autoScroll always moves it, and the scroller is done once
 *      the last line has left the top;
 *   any other mode keeps the text still, moved only by handleScroll (UP and DOWN).
 * Text may hold colour escapes: a backslash and a key from setColors ("\y1") switches the colour
 * for the rest of the line; lines start white.
 */
public class Banner {
    private static final int BLINK = 4;
    private static final int PAD = 6;

    /** Wraps text in the default font. */
    public static TextSplitter font = new TextSplitter(Fonts.getFont());
    /** The most lines a battle message is split into. */
    public static int lineLimit = 20;
    /** The typewriter of the portrait dialogue, and the one map scripts type with (fileName). */
    public static TextLine defaultPath = new TextLine();
    public TextLine fileName = new TextLine();

    private static int[] colors = new int[0];
    private static String[] colorKeys = new String[0];
    private static Hashtable scrollers = new Hashtable();
    private static Banner instance;

    private LineLayout message;
    private int blink;

    public static Banner getInstance() {
        if (instance == null) {
            instance = new Banner();
        }
        return instance;
    }

    /**
     * The message wraps to the box's inner width.
     */
    public void show(String text) {
        this.message = font.wrap(text, SceneController.screenWidth - 40 - 2 * PAD);
    }

    public void reset() {
        this.message = null;
        this.blink = 0;
    }

    /**
     * Draws the message box, if a message is set: a translucent box as high as its lines, centred
     * on the screen, with the lines centred in it.
     */
    public void draw(Graphics g) {
        if (this.message == null) {
            return;
        }
        int lines = this.message.getLineCount();
        Rect box = new Rect(20, 0, SceneController.screenWidth - 40, lines * Fonts.lineHeight + 2 * PAD);
        box.y = this.getCenterY(box.height);
        draw(g, box, 0, 70, true);
        g.setColor(0xFFFFFF);
        g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
        for (int i = 0; i < lines; ++i) {
            drawLine(g, this.message.getLine(i), SceneController.centerX - this.message.getLineWidth(i) / 2, box.y + PAD + i * Fonts.lineHeight);
        }
    }

    /**
     * The top at which a block height pixels high is centred on the box.
     */
    public int getCenterY(int height) {
        return SceneController.centerY - height / 2;
    }

    public void update() {
        ++this.blink;
    }

    public boolean isVisible() {
        return this.blink % (2 * BLINK) < BLINK;
    }

    /**
     * keys[i] (without the backslash) switches the colour to colors[i].
     */
    public static void setColors(int[] colors, String[] keys) {
        Banner.colors = colors;
        Banner.colorKeys = keys;
    }

    public static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(lines[i]);
        }
        return text.toString();
    }

    /**
     * lines wrapped to the box's width, scrolled in the box's height by mode.
     */
    public static LineLayout createLayout(String[] lines, Rect box, byte mode) {
        LineLayout layout = font.wrap(join(lines), box.width);
        Scroller scroller = new Scroller(box.width, box.height, layout.getLineCount() * Fonts.lineHeight);
        scroller.setMode(mode);
        scrollers.put(layout, scroller);
        return layout;
    }

    public static Scroller find(LineLayout layout) {
        return (Scroller) scrollers.get(layout);
    }

    public static void autoScroll(LineLayout layout, int step) {
        find(layout).autoScroll(step);
    }

    /**
     * UP and DOWN scroll the text a line, within its length.
     */
    public static void handleScroll(LineLayout layout) {
        Scroller scroller = find(layout);
        if (GameScreen.keys.isPressed(Flags.UP) && canScrollUp(layout)) {
            scroller.offset += Fonts.lineHeight;
        } else if (GameScreen.keys.isPressed(Flags.DOWN) && canScrollDown(layout)) {
            scroller.offset -= Fonts.lineHeight;
        }
    }

    public static boolean isScrollable(LineLayout layout) {
        Scroller scroller = find(layout);
        return scroller.textHeight > scroller.height;
    }

    public static boolean canScrollUp(LineLayout layout) {
        return find(layout).offset < 0;
    }

    public static boolean canScrollDown(LineLayout layout) {
        Scroller scroller = find(layout);
        return scroller.offset + scroller.textHeight > scroller.height;
    }

    /**
     * Draws the layout in its box, with the box's top-left corner at (x, y).
     */
    public static void draw(Graphics g, LineLayout layout, int x, int y) {
        Scroller scroller = find(layout);
        Fonts.saveClip(g);
        g.clipRect(x, y, scroller.width, scroller.height);
        for (int i = 0; i < layout.getLineCount(); ++i) {
            int lineY = y + scroller.offset + i * Fonts.lineHeight;
            if (lineY + Fonts.lineHeight > y && lineY < y + scroller.height) {
                drawLine(g, layout.getLine(i), x, lineY);
            }
        }
        Fonts.restoreClip(g);
    }

    /**
     * Draws "page/pages" in the digit font, the slash at cx.
     */
    public static void drawPageNumber(Graphics g, RenderCanvas font, int page, int pages, int cx, int y) {
        font.drawDigits(g, PixelMath.toDigits(page), cx - 4, y, 0, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0xFFFFFF);
        g.drawString("/", cx, y, Graphics.TOP | Graphics.HCENTER);
        font.drawDigits(g, PixelMath.toDigits(pages), cx + 4, y, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills r with color: with translucent, alpha percent opaque over what is drawn; otherwise
     * solid.
     */
    public static void draw(Graphics g, Rect r, int color, int alpha, boolean translucent) {
        if (!translucent) {
            g.setColor(color);
            g.fillRect(r.x, r.y, r.width, r.height);
            return;
        }
        // Cut to the clip first: MicroEmulator's drawRGB throws for pixels off the image, as when
        // a panel slides in from the screen edge.
        int left = Math.max(r.x, g.getClipX());
        int top = Math.max(r.y, g.getClipY());
        int width = Math.min(r.x + r.width, g.getClipX() + g.getClipWidth()) - left;
        int bottom = Math.min(r.y + r.height, g.getClipY() + g.getClipHeight());
        if (width <= 0) {
            return;
        }
        int[] row = new int[width];
        PixelMath.fill(row, (alpha * 255 / 100) << 24 | (color & 0xFFFFFF));
        for (int y = top; y < bottom; ++y) {
            g.drawRGB(row, 0, width, left, y, width, 1, true);
        }
    }

    /**
     * A progress bar across the screen at y, percent filled.
     */
    public static void drawProgress(Graphics g, int percent, int y) {
        Rect bar = new Rect(20, y, SceneController.screenWidth - 40, 6);
        draw(g, bar, 0, 50, true);
        g.setColor(0xFFFFFF);
        g.drawRect(bar.x, bar.y, bar.width - 1, bar.height - 1);
        g.fillRect(bar.x, bar.y, bar.width * percent / 100, bar.height);
    }

    /**
     * The banner picture (frame 0 of the Hud's banner sheet) anchored at (x, y).
     */
    public static void draw(Graphics g, int x, int y) {
        Hud.banner.drawFrame(g, 0, 0, x, y);
    }

    /**
     * One line, with its colour escapes applied, top-left at (x, y).
     */
    private static void drawLine(Graphics g, String line, int x, int y) {
        g.setColor(0xFFFFFF);
        int start = 0;
        int i = line.indexOf('\\');
        while (i >= 0) {
            int key = keyAt(line, i + 1);
            if (key < 0) {
                i = line.indexOf('\\', i + 1);
                continue;
            }
            String part = line.substring(start, i);
            g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
            x += g.getFont().stringWidth(part);
            g.setColor(colors[key]);
            start = i + 1 + colorKeys[key].length();
            i = line.indexOf('\\', start);
        }
        g.drawString(line.substring(start), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The index of the colour key that starts at from, or -1.
     */
    private static int keyAt(String line, int from) {
        for (int k = 0; k < colorKeys.length; ++k) {
            if (line.startsWith(colorKeys[k], from)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * The scroll state of one layout: the box size, the text height and where the text's top sits
     * relative to the box's top.
     */
    public static class Scroller {
        private int width;
        private int height;
        private int textHeight;
        private byte mode;
        private int offset;
        private boolean done;

        Scroller(int width, int height, int textHeight) {
            this.width = width;
            this.height = height;
            this.textHeight = textHeight;
        }

        public void setMode(byte mode) {
            this.mode = mode;
            this.reset();
        }

        /**
         * Back to the start: the top of the box, or below it in mode 3.
         */
        public void reset() {
            this.offset = this.mode == 3 ? this.height : 0;
            this.done = false;
        }

        public boolean isDone() {
            return this.done;
        }

        void autoScroll(int step) {
            if (this.mode == 3) {
                this.offset += step;
                this.done = this.offset + this.textHeight <= 0;
            } else if (this.mode == 2 && this.textHeight > this.height) {
                this.offset += step;
                if (this.offset + this.textHeight <= 0) {
                    this.offset = this.height;
                }
            }
        }
    }
}
