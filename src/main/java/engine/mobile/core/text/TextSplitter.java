package engine.mobile.core.text;

import engine.kit.core.text.LineLayout;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps text into lines no wider than a width in a font. A line breaks at '\n' or before the
 * character that would pass the width (any character, as Chinese text has no spaces); a line
 * always takes at least one character.
 */
public class TextSplitter {
    private final Font font;

    public TextSplitter(Font font) {
        this.font = font;
    }

    /**
     * text wrapped to width in this splitter's font.
     */
    public LineLayout wrap(String text, int width) {
        String[] lines = split(text, width, this.font, 0, 0);
        int[] widths = new int[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            widths[i] = this.font.stringWidth(lines[i]);
        }
        return new LineLayout(lines, widths);
    }

    /**
     * The lines of text from index start on, each at most width pixels wide in font. With
     * maxLines above 0 only the first maxLines lines are returned.
     */
    public static String[] split(String text, int width, Font font, int start, int maxLines) {
        Vector lines = new Vector();
        int lineStart = start;
        int lineWidth = 0;
        int length = text.length();
        for (int i = start; i < length; ++i) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (lineWidth + w > width && i > lineStart) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (lineStart < length) {
            lines.addElement(text.substring(lineStart));
        }
        int count = lines.size();
        if (maxLines > 0 && count > maxLines) {
            count = maxLines;
        }
        String[] result = new String[count];
        for (int i = 0; i < count; ++i) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }
}
