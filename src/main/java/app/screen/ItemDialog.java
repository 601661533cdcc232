package app.screen;

import game.GameController;
import game.SceneManager;
import game.battle.BattleScreen;
import game.data.ItemInfo;
import ui.Hud;

import javax.microedition.lcdui.Graphics;

/**
 * The item window (GameController state 7): one item description (ItemInfo) shown through an
 * ItemDetailScreen, in the mode Hud.showItem sets before GameController.showItemDetail opens it:
 * 1 use, 2 view, 3 equip. The screen shows the description's use, view (info) or equip text and
 * lists the items it names (componentIds, componentCounts). Confirming in use mode puts those
 * items into the bag and takes the shown item out of it, where the bag holds it; confirming in
 * equip mode puts them on the hero. Closing returns the game to map play.
 *
 * propertyValues is read only by a screen built to show the full description with property
 * lines (ItemDetailScreen(true)); this window builds its screen with false, so nothing fills it.
 */
public class ItemDialog
{
    private static ItemDialog instance;
    ItemInfo item;
    int[] propertyValues;
    private byte mode;
    private ItemDetailScreen screen;

    public static ItemDialog getInstance()
    {
        if (instance == null)
            instance = new ItemDialog();
        return instance;
    }

    private ItemDialog() {}

    public void setMode(byte mode)
    {
        this.mode = mode;
    }

    public byte getMode()
    {
        return mode;
    }

    public void show(ItemInfo info)
    {
        this.item = info;
        screen = new ItemDetailScreen(false);
        screen.show(this);
    }

    public void update()
    {
        screen.update();
    }

    public void paint(Graphics g)
    {
        screen.paint(g);
    }

    void useItem()
    {
        for (int i = 0; i < item.componentIds.length; ++i)
            Hud.getInstance().addItem(SceneManager.makeHandle(item.componentIds[i]), item.componentCounts[i]);
        Hud.getInstance().takeShown();
    }

    void equipItem()
    {
        for (int i = 0; i < item.componentIds.length; ++i)
            BattleScreen.getInstance().animation.equip(SceneManager.makeHandle(item.componentIds[i]));
    }

    /**
     * TalkRegistry.current().close() lands here when no talk menu is open.
     */
    void close()
    {
        GameController.getInstance().returnToMap();
    }
}
