package ui;

import game.battle.ItemAction;

import javax.microedition.lcdui.Graphics;

/**
 * One stack of the bag, or one entry of an item list: an item and how many of it, drawn as the
 * item's icon. Made through Hud.createSlot.
 */
public class ItemSlot
{
    private ItemAction item;
    int count;
    private int x;
    private int y;

    ItemSlot(ItemAction item, int count)
    {
        this.item = item;
        this.count = count;
    }

    public ItemAction getItem()
    {
        return item;
    }

    public int getCount()
    {
        return count;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g)
    {
        paint(g, x, y);
    }

    public void paint(Graphics g, int x, int y)
    {
        item.drawAt(g, x, y);
    }

    /**
     * Applies one item of the stack. An action type that applyAction does not know leaves the item
     * unfinished, and the item is then kept. The stack leaves the bag when its last item is used.
     */
    public boolean use()
    {
        item.setFlipped(false);
        item.applyAction();
        if (!item.isFlipped())
            return false;
        take();
        return true;
    }

    /**
     * One item fewer in the stack; the stack leaves the bag at 0.
     */
    void take()
    {
        if (--count <= 0)
            Hud.getInstance().slots.removeElement(this);
    }
}
