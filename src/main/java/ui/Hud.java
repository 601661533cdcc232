package ui;

import app.screen.ItemDialog;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import game.GameController;
import game.SpriteCache;
import game.battle.ItemAction;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The bag (inventory) singleton: the player's items as ItemSlot stacks, one stack per item
 * template id and variant, in the order they were first added. Its static side holds what
 * lists of bag entries draw with: the count font, the selection cursor and the icon digits.
 *
 * The "bag" record (SaveData.saveBag/loadBag), DataOutputStream order:
 *   short  n                  number of stacks
 *   n times:
 *     short templateId        ItemAction.writeRef (-1 for none)
 *     byte  variant
 *     short count
 */
public class Hud
{
    private static Hud instance;
    Vector slots = new Vector();
    private ItemAction shown;

    /** Digits drawn over each entry to show its count. */
    public static RenderCanvas countFont = RenderCanvas.create(SpriteCache.getFirstImage(5004007), 1, 10);
    private static Sprite cursorSprite = SpriteCache.loadSprite(310002);
    // Frame 15 of the stat-icon sheet is the money icon, as in ItemPanel's price line.
    private static Sprite iconSprite = SpriteCache.loadSprite(5004003);

    public static Hud getInstance()
    {
        if (instance == null)
            instance = new Hud();
        return instance;
    }

    private Hud() {}

    public static ItemSlot createSlot(ItemAction item, int count)
    {
        return new ItemSlot(item, count);
    }

    /**
     * Adds count items to the stack of the same template and variant, or starts a new stack.
     */
    public void addItem(ItemAction item, int count)
    {
        for (int i = 0; i < slots.size(); ++i)
        {
            ItemSlot slot = (ItemSlot) slots.elementAt(i);
            if (slot.getItem().template.id == item.template.id && slot.getItem().variant == item.variant)
            {
                slot.count += count;
                return;
            }
        }
        slots.addElement(createSlot(item, count));
    }

    /**
     * Puts every entry of a list (the battle rewards) into the bag.
     */
    public void setItems(ItemSlot[] entries)
    {
        for (int i = 0; i < entries.length; ++i)
            addItem(entries[i].getItem(), entries[i].getCount());
    }

    /**
     * The stacks whose item template id is kind, in bag order.
     */
    public Vector findAll(int kind)
    {
        Vector found = new Vector();
        for (int i = 0; i < slots.size(); ++i)
        {
            ItemSlot slot = (ItemSlot) slots.elementAt(i);
            if (slot.getItem().template.id == kind)
                found.addElement(slot);
        }
        return found;
    }

    /**
     * False once the stack has been used up or the bag was cleared or reloaded.
     */
    public boolean contains(ItemSlot slot)
    {
        return slots.contains(slot);
    }

    public void clear()
    {
        slots.removeAllElements();
    }

    /**
     * Opens the item window (GameController state 7) on item, in ItemDialog mode (1 use, 2 view,
     * 3 equip).
     */
    public void showItem(ItemAction item, int mode)
    {
        shown = item;
        ItemDialog.getInstance().setMode((byte) mode);
        GameController.getInstance().showItemDetail(item.template.id);
    }

    /**
     * Takes one of the item last shown in the item window out of the bag, if the bag holds it; the
     * stack leaves the bag at 0.
     */
    public void takeShown()
    {
        for (int i = 0; i < slots.size(); ++i)
        {
            ItemSlot slot = (ItemSlot) slots.elementAt(i);
            if (slot.getItem() == shown)
            {
                slot.take();
                return;
            }
        }
    }

    public void save(DataOutputStream out) throws Exception
    {
        out.writeShort(slots.size());
        for (int i = 0; i < slots.size(); ++i)
        {
            ItemSlot slot = (ItemSlot) slots.elementAt(i);
            ItemAction.writeRef(slot.getItem(), out);
            out.writeShort(slot.getCount());
        }
    }

    /**
     * Replaces the contents with the stacks of the record.
     */
    public void load(DataInputStream in) throws Exception
    {
        clear();
        int n = in.readShort();
        for (int i = 0; i < n; ++i)
        {
            ItemAction item = ItemAction.readRef(in);
            slots.addElement(createSlot(item, in.readShort()));
        }
    }

    /**
     * The shared selection cursor, stepped one frame per call so it animates while a list draws
     * it each frame.
     */
    public static Sprite cursor()
    {
        cursorSprite.tick();
        return cursorSprite;
    }

    /**
     * Draws a money amount: the money icon ending at x, then the digits from x, bottom at y.
     */
    public static void drawIcons(Graphics g, int[] digits, int x, int y)
    {
        iconSprite.drawFrame(g, 15, 0, x, y);
        countFont.drawDigits(g, digits, x + 2, y, 0, Graphics.BOTTOM | Graphics.LEFT);
    }
}
