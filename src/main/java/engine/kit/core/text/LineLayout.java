package engine.kit.core.text;

/**
 * A block of text already wrapped into lines, with the pixel width of each line in the font it
 * was measured with.
 */
public class LineLayout {
    private final String[] lines;
    private final int[] widths;

    public LineLayout(String[] lines, int[] widths) {
        this.lines = lines;
        this.widths = widths;
    }

    public int getLineCount() {
        return this.lines.length;
    }

    public String getLine(int i) {
        return this.lines[i];
    }

    public int getLineWidth(int i) {
        return this.widths[i];
    }
}
