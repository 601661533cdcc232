package app.screen;

import engine.mobile.core.gfx.Texture;
import lib.engine.core.geom.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text, fill and clip helpers. Font ids: 0 (defaultFont) is the medium system font, 2 the
 * large one used for story text. saveClip and restoreClip keep a stack, so the pairs may nest.
 */
public class Fonts {

    public static final int defaultFont = 0;
    /** Height of the current font in px. */
    public static int lineHeight;
    /** Colours for story text, set before the story player draws. */
    public static int bgColor;
    public static int textColor;

    private static int fontId;
    private static Font font;

    private static final int[] clipStack = new int[4 * 16];
    private static int clipDepth;

    static {
        setFont(defaultFont);
    }

    public static void setFont(int id) {
        fontId = id;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, id == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
    }

    public static Font getFont() {
        return font;
    }

    public static int getFontId() {
        return fontId;
    }

    public static void setBgColor(int rgb) {
        bgColor = rgb;
    }

    public static void setTextColor(int rgb) {
        textColor = rgb;
    }

    /**
     * Fills the whole screen black.
     */
    public static void clear(Graphics g) {
        fillBackground(g, 0);
    }

    public static void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, SceneController.screenWidth, SceneController.screenHeight);
    }

    /**
     * Text with a one-pixel outline: the outline colour is drawn around it, then the text.
     */
    public static void drawText(Graphics g, String s, int x, int y, int rgb, int outlineRgb, int anchor) {
        g.setColor(outlineRgb);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Text with a shadow one pixel down and right.
     */
    public static void drawShadowed(Graphics g, String s, int x, int y, int rgb, int shadowRgb, int anchor) {
        g.setColor(shadowRgb);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Plain text with its top-left corner at (x, y).
     */
    public static void drawString(Graphics g, String s, int x, int y, int rgb) {
        g.setColor(rgb);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImage(Graphics g, Texture texture, int x, int y, int anchor) {
        g.drawImage(texture.getImage(), x, y, anchor);
    }

    /**
     * Pushes the current clip.
     */
    public static void saveClip(Graphics g) {
        int i = clipDepth * 4;
        clipStack[i] = g.getClipX();
        clipStack[i + 1] = g.getClipY();
        clipStack[i + 2] = g.getClipWidth();
        clipStack[i + 3] = g.getClipHeight();
        clipDepth++;
    }

    /**
     * Pops the clip pushed by the matching saveClip and sets it again.
     */
    public static void restoreClip(Graphics g) {
        clipDepth--;
        int i = clipDepth * 4;
        g.setClip(clipStack[i], clipStack[i + 1], clipStack[i + 2], clipStack[i + 3]);
    }

    public static void clipTo(Graphics g, Rect r) {
        g.setClip(r.x, r.y, r.width, r.height);
    }

    /**
     * Sets the clip to the box (it draws nothing).
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * A full-height line at x in the current colour.
     */
    public static void drawVLine(Graphics g, int x) {
        g.drawLine(x, 0, x, SceneController.screenHeight - 1);
    }

    /**
     * A full-width line at y in the current colour.
     */
    public static void drawHLine(Graphics g, int y) {
        g.drawLine(0, y, SceneController.screenWidth - 1, y);
    }
}
