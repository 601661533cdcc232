package app.screen;

import game.MainCanvas;
import game.SpriteCache;
import game.menu.Hud;
import ui.Input;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The talk menu of a map character. Its script adds entries, talks (addTalk) and functions
 * (addFunction), each an ActionItem naming the script action it runs; the first entry opens the
 * menu, which then takes over the map frame. Up and down move the cursor, confirm runs the
 * entry under it (ActionItem closes the menu first), back closes the menu. current().close()
 * closes the menu, or the item window (ItemDialog) when no menu is open. softKeys is the panel
 * frame with soft keys that the item window draws (sheet 5004001).
 */
public class TalkRegistry {
    public static Input softKeys = new Input(SpriteCache.loadSprite(5004001));
    private static final int ROW_HEIGHT = 24;
    private static final int HIGHLIGHT_WIDTH = 140;
    private static TalkRegistry instance;
    private Vector entries = new Vector();
    private int cursor;
    private boolean active;

    public static TalkRegistry getInstance() {
        if (instance == null) {
            instance = new TalkRegistry();
        }
        return instance;
    }

    /**
     * The window manager; close() closes the window open now.
     */
    public static TalkRegistry current() {
        return getInstance();
    }

    /**
     * A bar of the given colour centred on (x, y), behind an entry's label.
     */
    public static void drawHighlight(Graphics g, int x, int y, int rgb) {
        int h = Fonts.lineHeight + 4;
        g.setColor(rgb);
        g.fillRect(x - HIGHLIGHT_WIDTH / 2, y - h / 2, HIGHLIGHT_WIDTH, h);
    }

    /**
     * A talk entry: choosing it runs the dialogue script talkId.
     */
    public void addTalk(String name, int talkId) {
        ActionItem entry = new ActionItem(name, talkId);
        entry.type = 1;
        this.add(entry);
    }

    public void addFunction(String name, int actionId) {
        this.add(new ActionItem(name, actionId));
    }

    private void add(MenuEntry entry) {
        this.entries.addElement(entry);
        this.active = true;
    }

    public boolean isActive() {
        return this.active;
    }

    public void update() {
        int n = this.entries.size();
        if (MainCanvas.isUpPressed()) {
            this.cursor = (this.cursor + n - 1) % n;
        } else if (MainCanvas.isDownPressed()) {
            this.cursor = (this.cursor + 1) % n;
        }
        if (Input.isConfirmPressed()) {
            Hud.clearKeys();
            ((MenuEntry) this.entries.elementAt(this.cursor)).activate();
        } else if (Input.isBackPressed()) {
            Hud.clearKeys();
            this.close();
        }
    }

    /**
     * The entries stack up from the bottom of the screen, above the soft keys; the chosen one is
     * framed.
     */
    public void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        int n = this.entries.size();
        int x = SceneController.centerX;
        int top = SceneController.screenHeight - 40 - n * ROW_HEIGHT;
        g.setColor(0x0C2A34);
        g.fillRect(x - HIGHLIGHT_WIDTH / 2 - 6, top - 6, HIGHLIGHT_WIDTH + 12, n * ROW_HEIGHT + 12);
        for (int i = 0; i < n; ++i) {
            int y = top + i * ROW_HEIGHT + ROW_HEIGHT / 2;
            ((MenuEntry) this.entries.elementAt(i)).paintLabel(g, x, y);
            if (i == this.cursor) {
                int h = Fonts.lineHeight + 4;
                g.setColor(0xFFFF00);
                g.drawRect(x - HIGHLIGHT_WIDTH / 2 - 2, y - h / 2 - 2, HIGHLIGHT_WIDTH + 3, h + 3);
            }
        }
        Hud.draw(g, (byte) 1);
        Hud.draw(g, (byte) 2);
    }

    /**
     * Closes the window open now: the menu while it is open (dropping its entries), otherwise
     * the item window, the only other window that closes through here.
     */
    public void close() {
        if (this.active) {
            this.entries.removeAllElements();
            this.cursor = 0;
            this.active = false;
        } else {
            ItemDialog.getInstance().close();
        }
    }

    /**
     * Puts the cursor on the first entry and drops the key press now held. A character's script
     * builds its menu at once, in the frame of the press that began the talk, so this keeps that
     * press from also choosing an entry.
     */
    public void clear() {
        this.cursor = 0;
        Hud.clearKeys();
    }
}
