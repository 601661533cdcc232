package engine.kit.story.talk;

import app.resource.ResourceLoader;
import app.screen.Fonts;
import app.screen.SceneController;
import engine.mobile.core.text.TextSplitter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Loads a map's story file into a ScriptModel and draws the subtitle showing: its lines centred
 * in a box filled with Fonts.bgColor, in Fonts.textColor and the current font.
 *
 * Story file: the entry named by the map in pack "/r14", big-endian as DataInputStream reads it:
 *   short count
 *   count times: short ticks (how long the subtitle shows), UTF text (the subtitle; '\n' breaks
 *                a line, and longer lines are wrapped to the screen)
 */
public class ScriptPlayer {
    private static final String PACK = "/r14";
    /** Space between the box and its text, and between the box and the screen edges. */
    private static final int PAD = 4;

    private final ScriptModel model;

    public ScriptPlayer(ScriptModel model) {
        this.model = model;
    }

    /**
     * Reads storyFile, wrapping each subtitle to the screen in font fontId. A file that is
     * missing or cannot be read is reported and leaves the model with what was read.
     */
    public void load(String storyFile, int fontId) {
        int currentFont = Fonts.getFontId();
        Fonts.setFont(fontId);
        Font font = Fonts.getFont();
        Fonts.setFont(currentFont);
        int width = SceneController.screenWidth - 4 * PAD;
        try {
            byte[] bytes = new ResourceLoader(PACK).getEntry(storyFile).getBytes();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            int count = in.readShort();
            for (int i = 0; i < count; ++i) {
                int ticks = in.readShort();
                this.model.add(TextSplitter.split(in.readUTF(), width, font, 0, 0), ticks);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the subtitle box with (x, y) at the anchor's point of it.
     */
    public void paint(Graphics g, int x, int y, int anchor) {
        String[] lines = this.model.current();
        Font font = Fonts.getFont();
        g.setFont(font);
        int lineHeight = font.getHeight();
        int w = 0;
        for (int i = 0; i < lines.length; ++i) {
            w = Math.max(w, font.stringWidth(lines[i]));
        }
        w += 2 * PAD;
        int h = lines.length * lineHeight + 2 * PAD;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        g.setColor(Fonts.bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(Fonts.textColor);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x + w / 2, y + PAD + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
