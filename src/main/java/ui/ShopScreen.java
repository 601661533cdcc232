package ui;

import engine.kit.core.math.PixelMath;
import game.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Character menu tab 3, the shop: the bag's stacks in a grid of seven per row, each with its
 * count. The page cannot be entered while the bag is empty. Inside, the arrows move the cursor
 * (the grid scrolls by rows), confirm shows the chosen item in ItemPanel with its sell price
 * until back, or until confirm, which opens the item window (Hud.showItem, use mode) on it; back,
 * or up from the top row, returns to the tab bar.
 *
 * The window opens here because the game's other opener, action type 50 in
 * ItemAction.applyAction, shows the item after the used one in the equipment, and an item is
 * used only from the bag's quick slots (templates 501 and 502), which cannot be equipped.
 */
public class ShopScreen extends BasePage
{
    private static final int COLUMNS = 7;
    private static final int VISIBLE_ROWS = 6;
    private int selected;
    private int topRow;
    /** 0 outside the page, 1 choosing a stack, 2 the chosen item shown in ItemPanel. */
    private byte state;

    boolean canEnter()
    {
        return Hud.getInstance().slots.size() > 0;
    }

    public void onSelect()
    {
        selected = 0;
        topRow = 0;
    }

    void onEnter()
    {
        setState((byte) 1);
    }

    private void setState(byte state)
    {
        this.state = state;
        if (state == 1)
            MainScreen.getInstance().navigator.setButtons((byte) 1, (byte) 4);
        else
            MainScreen.getInstance().navigator.setButtons((byte) -1, (byte) 4);
    }

    void update()
    {
        switch (state)
        {
        case 1:
            handleInput();
            break;
        case 2:
            if (Input.isConfirmPressed() || Input.isBackPressed())
            {
                ItemPanel.getInstance().reset();
                setState((byte) 1);
                if (Input.isConfirmPressed())
                {
                    game.menu.Hud.clearKeys();
                    Hud.getInstance().showItem(((ItemSlot) Hud.getInstance().slots.elementAt(selected)).getItem(), 1);
                }
            }
            break;
        }
    }

    private void handleInput()
    {
        Vector slots = Hud.getInstance().slots;
        if (MainCanvas.isLeftPressed())
        {
            if (selected > 0)
                --selected;
        }
        else if (MainCanvas.isRightPressed())
        {
            if (selected < slots.size() - 1)
                ++selected;
        }
        else if (MainCanvas.isUpPressed())
        {
            if (selected < COLUMNS)
                exit();
            else
                selected -= COLUMNS;
        }
        else if (MainCanvas.isDownPressed())
        {
            if (selected + COLUMNS < slots.size())
                selected += COLUMNS;
        }
        else if (Input.isBackPressed())
            exit();
        else if (Input.isConfirmPressed())
        {
            // true: the panel shows the sell price.
            ItemPanel.getInstance().setItem(((ItemSlot) slots.elementAt(selected)).getItem(), true);
            setState((byte) 2);
        }
        int row = selected / COLUMNS;
        if (row < topRow)
            topRow = row;
        else if (row >= topRow + VISIBLE_ROWS)
            topRow = row - VISIBLE_ROWS + 1;
    }

    private void exit()
    {
        state = 0;
        MainScreen.getInstance().reset();
    }

    void paint(Graphics g, int x, int y)
    {
        Vector slots = Hud.getInstance().slots;
        int end = Math.min(slots.size(), (topRow + VISIBLE_ROWS) * COLUMNS);
        for (int i = topRow * COLUMNS; i < end; ++i)
        {
            // Stacks sit 22 px apart across and 26 px apart down.
            int ix = x + 22 + (i % COLUMNS) * 22;
            int iy = y + 30 + (i / COLUMNS - topRow) * 26;
            ItemSlot slot = (ItemSlot) slots.elementAt(i);
            slot.setPosition(ix, iy);
            slot.paint(g);
            Hud.countFont.drawDigits(g, PixelMath.toDigits(slot.getCount()), ix, iy - 2, 0, Graphics.BOTTOM | Graphics.HCENTER);
            if (state == 1 && i == selected)
                Hud.cursor().paint(g, ix, iy);
        }
    }
}
