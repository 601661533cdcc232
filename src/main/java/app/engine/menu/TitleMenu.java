package app.engine.menu;

import app.screen.Fonts;
import app.screen.GameScreen;
import game.layout.ItemRing;
import game.menu.Hud;
import lib.engine.core.keys.Flags;

import javax.microedition.lcdui.Graphics;

/**
 * The title menu of stage 32: whether to play with sound, as a two-entry list, sound on (the
 * first entry) and sound off. UP and DOWN move the selection; FIRE or the confirm soft key
 * chooses, which ends the menu. isContinue() is true for sound on: TitleScreen then calls
 * turnSoundOn, which keeps the saved volume, and otherwise turnSoundOff, which mutes.
 * Built with ask false (GameConfig.fastMode off), the question is skipped as IntroScreen skips
 * its sound prompt: the menu is done at once, with sound on.
 */
public class TitleMenu {
    private static final String[] labels = {"开启声音", "关闭声音"};
    private ItemRing ring = new ItemRing(labels.length);
    private boolean done;
    private int x;
    private int y;
    private int width;

    public TitleMenu(boolean ask) {
        this.done = !ask;
    }

    /**
     * The entries are centred on x from y down; the selected one sits on a bar width wide.
     */
    public void setLayout(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void updateTitle() {
        if (this.done) {
            return;
        }
        if (GameScreen.keys.isPressed(Flags.UP)) {
            this.ring.movePrev();
            GameScreen.keys.release(Flags.UP);
        } else if (GameScreen.keys.isPressed(Flags.DOWN)) {
            this.ring.moveNext();
            GameScreen.keys.release(Flags.DOWN);
        } else if (GameScreen.keys.isPressed(Flags.FIRE) || Hud.confirmButton.isClicked()) {
            Hud.clearKeys();
            this.done = true;
        }
    }

    public void render(Graphics g) {
        Fonts.clear(g);
        int rowHeight = Fonts.lineHeight + 6;
        for (int i = 0; i < labels.length; ++i) {
            int rowY = this.y + i * rowHeight;
            int color = 0xFFFFFF;
            if (i == this.ring.getSelected()) {
                g.setColor(0x404040);
                g.fillRect(this.x - this.width / 2, rowY, this.width, rowHeight);
                color = 0xFFFF00;
            }
            Fonts.drawText(g, labels[i], this.x, rowY + 3, color, 0, Graphics.TOP | Graphics.HCENTER);
        }
        Hud.draw(g, (byte) 1);
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isContinue() {
        return this.ring.getSelected() == 0;
    }
}
