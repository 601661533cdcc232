package lib.core.ui.text;

import app.screen.Fonts;
import engine.kit.core.text.LineLayout;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Typewriter text: shows a LineLayout one more character each time it is drawn, until all of it
 * shows.
 *
 * The codes are the colour codes the text is drawn in, codes[0] for the text and codes[1] for its
 * outline; they are handed on from one line to the next. Code -1 is white and -2 black.
 */
public class TextLine {
    private static final int[] COLOURS = {0xFFFFFF, 0x000000};

    private LineLayout layout;
    private int shown;
    private int total;
    private byte[] codes = {-1, -2};

    /**
     * Starts typing layout from its first character.
     */
    public void setLayout(LineLayout layout) {
        this.layout = layout;
        this.shown = 0;
        this.total = 0;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            this.total += layout.getLine(i).length();
        }
    }

    /**
     * The layout being typed, or null before one is set.
     */
    public LineLayout getLayout() {
        return this.layout;
    }

    /**
     * True when every character shows.
     */
    public boolean isFinished() {
        return this.shown >= this.total;
    }

    /**
     * Shows all of the text at once.
     */
    public void stop() {
        this.shown = this.total;
    }

    public void setCodes(byte[] codes) {
        this.codes = codes;
    }

    public byte[] getCodes() {
        return this.codes;
    }

    /**
     * Draws the characters shown so far, line under line from (x, y) with anchor, in font (null:
     * the Graphics' font), then reveals one more.
     */
    public void draw(Graphics g, int x, int y, int anchor, Font font) {
        Font previous = g.getFont();
        if (font != null) {
            g.setFont(font);
        }
        int lineHeight = g.getFont().getHeight();
        int rgb = COLOURS[-1 - this.codes[0]];
        int outlineRgb = COLOURS[-1 - this.codes[1]];
        int left = this.shown;
        for (int i = 0; i < this.layout.getLineCount() && left > 0; ++i) {
            String line = this.layout.getLine(i);
            Fonts.drawText(g, line.substring(0, Math.min(left, line.length())), x, y + i * lineHeight, rgb, outlineRgb, anchor);
            left -= line.length();
        }
        g.setFont(previous);
        if (this.shown < this.total) {
            ++this.shown;
        }
    }
}
