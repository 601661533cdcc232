package engine.kit.core.text;

import app.resource.IntMap;
import app.screen.Fonts;
import engine.mobile.core.text.TextSplitter;

/**
 * The dialogue texts by id, and the pager of the one open text: open wraps it to the page width
 * and cuts it into pages of as many lines as fit the page height.
 */
public class TextPanel {
    private final IntMap texts = new IntMap();
    private TextSplitter splitter;
    private int width;
    private int height;
    private LineLayout[] pages;
    private int page;

    /**
     * Keeps lines, the lines of text id; each one starts a new line when shown.
     */
    public void addText(int id, String[] lines) {
        this.texts.put(id, lines);
    }

    /**
     * Sets the page size. A null splitter wraps in the current font.
     */
    public void setup(TextSplitter splitter, int width, int height) {
        this.splitter = splitter != null ? splitter : new TextSplitter(Fonts.getFont());
        this.width = width;
        this.height = height;
    }

    /**
     * Pages text id and shows its first page.
     */
    public void open(int id) {
        String[] lines = getEntries(id);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(lines[i]);
        }
        LineLayout all = this.splitter.wrap(text.toString(), this.width);
        int perPage = Math.max(1, this.height / Fonts.lineHeight);
        int count = all.getLineCount();
        this.pages = new LineLayout[(count + perPage - 1) / perPage];
        for (int p = 0; p < this.pages.length; ++p) {
            int first = p * perPage;
            int n = Math.min(perPage, count - first);
            String[] pageLines = new String[n];
            int[] widths = new int[n];
            for (int i = 0; i < n; ++i) {
                pageLines[i] = all.getLine(first + i);
                widths[i] = all.getLineWidth(first + i);
            }
            this.pages[p] = new LineLayout(pageLines, widths);
        }
        this.page = 0;
    }

    public LineLayout currentPage() {
        return this.pages[this.page];
    }

    public boolean hasNextPage() {
        return this.pages != null && this.page + 1 < this.pages.length;
    }

    public void nextPage() {
        ++this.page;
    }

    public void close() {
        this.pages = null;
        this.page = 0;
    }

    /**
     * The lines of text id, or null when there is no such text.
     */
    public String[] getEntries(int id) {
        return (String[]) this.texts.get(id);
    }

    /**
     * Line index of text id.
     */
    public String getText(int id, int index) {
        return getEntries(id)[index];
    }
}
