package ui;

import app.screen.Fonts;
import app.screen.SceneController;
import game.MainCanvas;
import game.SpriteCache;
import game.battle.ItemAction;
import game.layout.GridLayout;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up option list for one equipment piece (BattleMenu state 3), centred on the screen: the
 * item's icon, name and upgrade level out of max, then the options in the order they were
 * added. Up and down move the choice; confirm tells the owner the chosen option id. The owner
 * handles back.
 */
public class DetailPanel
{
    // Labels by option id: 0 shows the item in ItemPanel, 3 asks to upgrade it. Ids 1 and 2 are
    // never added.
    private static final String[] optionNames = { "查看", null, null, "升级" };
    private static final int WIDTH = 120;
    private Selectable owner;
    private byte[] options = new byte[0];
    private int selected;
    private ItemAction item;
    private String levelText;
    private GridLayout frame;

    public DetailPanel(Selectable owner)
    {
        this.owner = owner;
    }

    public void addOption(byte id)
    {
        byte[] grown = new byte[options.length + 1];
        System.arraycopy(options, 0, grown, 0, options.length);
        grown[options.length] = id;
        options = grown;
    }

    public void show(ItemAction item, int level, int maxLevel)
    {
        this.item = item;
        this.levelText = "等级：" + level + "/" + maxLevel;
        this.selected = 0;
        // Room for the icon row, the level line and one line per option.
        int height = 30 + Fonts.lineHeight * (options.length + 1) + 10;
        frame = GridLayout.create(SpriteCache.loadSprite(5004010), WIDTH, height, 2, 2, 2, 2);
        frame.setViewOffset(SceneController.centerX - WIDTH / 2, SceneController.centerY - height / 2);
    }

    public void update()
    {
        if (MainCanvas.isUpPressed())
        {
            if (selected > 0)
                --selected;
        }
        else if (MainCanvas.isDownPressed())
        {
            if (selected < options.length - 1)
                ++selected;
        }
        else if (Input.isConfirmPressed())
            owner.onMenuItem(options[selected]);
    }

    public void paint(Graphics g)
    {
        frame.paintWithCursor(g, true, 0x0C697C);
        int x = frame.getOffsetX() + 8;
        int y = frame.getOffsetY() + 6;
        item.drawAt(g, x + 11, y + 22);
        g.setColor(0xFFFFFF);
        g.drawString(item.template.name, x + 28, y + 4, Graphics.TOP | Graphics.LEFT);
        y += 30;
        g.drawString(levelText, x, y, Graphics.TOP | Graphics.LEFT);
        y += Fonts.lineHeight;
        for (int i = 0; i < options.length; ++i, y += Fonts.lineHeight)
        {
            // The chosen option sits on a highlight bar.
            if (i == selected)
            {
                g.setColor(0x306A76);
                g.fillRect(x - 2, y, WIDTH - 12, Fonts.lineHeight);
            }
            g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(optionNames[options[i]], frame.getOffsetX() + WIDTH / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
