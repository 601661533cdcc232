package ui;

import app.screen.Fonts;
import engine.kit.core.math.PixelMath;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import game.MainCanvas;
import game.SpriteCache;
import game.battle.BattleScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Character menu tab 0: the hero's level and attribute rows. It has nothing to choose, so inside
 * the page only back (or up) does anything: it returns to the tab bar.
 *
 * A stat vector (the hero's 14 attributes, or an item's 14 stat values) is shown as 12 rows of
 * digit glyphs (splitStats): values 0 and 1 form row 0 and values 2 and 3 form row 1, each as a
 * range "low glyph-10 high"; values 4 to 13 are rows 2 to 11. Rows are drawn with the icon
 * frames ItemPanel uses; rows 1 and 3 have no icon and are not shown.
 */
public class HeroScreen extends BasePage
{
    /** Digit font of the stat rows; glyph 10 is the separator. */
    static RenderCanvas statFont;
    // Icon per row (frame id + 1) on the stat-icon sheet, -1 for none; the same as ItemPanel's.
    private static final int[] rowIcons = { 5, -1, 6, -1, 7, 10, 8, 12, 9, 13, 2, 3 };
    private Sprite icons;
    private int[] levelDigits;
    private int[][] rows;

    public HeroScreen()
    {
        statFont = RenderCanvas.create(SpriteCache.getFirstImage(5004009), 1, 13);
        icons = SpriteCache.loadSprite(5004003);
    }

    static int[][] splitStats(int[] stats)
    {
        int[][] rows = new int[12][];
        rows[0] = concat(PixelMath.toDigits(stats[0]), new int[] { 10 }, PixelMath.toDigits(stats[1]));
        rows[1] = concat(PixelMath.toDigits(stats[2]), new int[] { 10 }, PixelMath.toDigits(stats[3]));
        for (int i = 2; i < 12; ++i)
            rows[i] = PixelMath.toDigits(stats[i + 2]);
        return rows;
    }

    static int[] concat(int[] a, int[] b, int[] c)
    {
        int[] all = new int[a.length + b.length + c.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        System.arraycopy(c, 0, all, a.length + b.length, c.length);
        return all;
    }

    /**
     * Reads the hero's level and attributes each time the tab gains focus.
     */
    public void onSelect()
    {
        BattleScreen hero = BattleScreen.getInstance();
        levelDigits = PixelMath.toDigits(hero.animator.level);
        int[] stats = new int[14];
        for (int i = 0; i < stats.length; ++i)
            stats[i] = hero.animator.getAttr(i);
        rows = splitStats(stats);
    }

    void onEnter()
    {
        MainScreen.getInstance().navigator.setButtons((byte) -1, (byte) 4);
    }

    void update()
    {
        if (MainCanvas.isUpPressed() || Input.isBackPressed())
            MainScreen.getInstance().reset();
    }

    /**
     * The level on top, then the shown rows in two columns of five.
     */
    void paint(Graphics g, int x, int y)
    {
        g.setColor(0xFFFFFF);
        g.drawString("等级：", x + 20, y + 8, Graphics.TOP | Graphics.LEFT);
        statFont.drawDigits(g, levelDigits, x + 20 + Fonts.getFont().stringWidth("等级："), y + 8 + Fonts.lineHeight, 0, Graphics.BOTTOM | Graphics.LEFT);
        int shown = 0;
        for (int i = 0; i < rows.length; ++i)
        {
            if (rowIcons[i] == -1)
                continue;
            int rx = x + 40 + (shown / 5) * 80;
            int ry = y + 50 + (shown % 5) * 24;
            icons.drawFrame(g, rowIcons[i] - 1, 0, rx, ry);
            statFont.drawDigits(g, rows[i], rx + 2, ry, 0, Graphics.BOTTOM | Graphics.LEFT);
            ++shown;
        }
    }
}
