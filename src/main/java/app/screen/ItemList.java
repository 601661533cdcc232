/*
 * A horizontal row of ItemSlot entries with wrap-around left/right selection, plus an optional
 * group of digit icons on the left and on the right. setEntries must be called before
 * moveSelection, getSelected or paint, since each of them reads entries.length. The static
 * arrowIcon and iconSet are shared by every instance and are set by ItemDetailScreen.loadAssets.
 */
package app.screen;

import app.screen.SceneController;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import engine.kit.core.math.PixelMath;
import game.MainCanvas;
import game.battle.ItemAction;
import ui.Hud;
import ui.ItemSlot;

import javax.microedition.lcdui.Graphics;

/** 物品列表 */
public class ItemList
{
    // 边框
    private Sprite header;

    // 动画资源 - 静态
    public static Sprite arrowIcon;
    /**
     * arrowIcon and iconSet are used only when right icons exist, so they must be loaded before
     * such a list is painted.
     */
    public static RenderCanvas iconSet;

    // 物品
    private ItemSlot entries[];
    private int selectedIndex;


    // 左右两侧的图标
    public int leftIconId;
    public int rightIconId;
    private int leftIcons[];
    private int rightIcons[];

    // ===========================
    // =========== 初始化 =========
    // ===========================
    public ItemList(Sprite _framer)
    {
        this.header = _framer;
    }

    public void setEntries(ItemSlot items[])
    {
        this.entries = items;
    }

    public void setIconIds(int attackIcon, int diffIcon)
    {
        // 左侧图标
        this.leftIconId = attackIcon;
        // An ID of 0 means no icon group, and paint skips it; any other ID is split into a digit
        // array once here instead of on every paint.
        if (leftIconId == 0)
            leftIcons = null;
        else
            leftIcons = PixelMath.toDigits(leftIconId);

        // 右侧图标
        this.rightIconId = diffIcon;
        if (rightIconId == 0)
            rightIcons = null;
        else
            rightIcons = PixelMath.toDigits(rightIconId);
    }

    public ItemSlot[] getEntries() { return entries; }

    public void resetSelection()
    {
        selectedIndex = 0;
    }

    // ===========================
    // =========== 事件 ===========
    // ===========================
    public void moveSelection()
    {
        // 空列表，什么也不做
        if (entries.length == 0)
            return;
        // Selection wraps: left on slot 0 goes to the last slot, right on the last goes to 0. Left
        // wins when both keys are pressed.
        if (MainCanvas.isLeftPressed())
        {
            --selectedIndex;
            if (selectedIndex < 0)
                selectedIndex = entries.length - 1;
        }
        else if (MainCanvas.isRightPressed())
        {
            ++selectedIndex;
            if (selectedIndex >= entries.length)
                selectedIndex = 0;
        }
    }

    public ItemAction getSelected()
    {
        // Returns null for an empty row; otherwise the result is the action of the selected slot.
        if (entries.length == 0)
            // 空数组
            return null;
        return entries[selectedIndex].getItem();
    }

    // ===========================
    // =========== 绘制 ===========
    // ===========================
    public void paint(Graphics g, int x, int y)
    {
        // 底层板
        if (header != null)
            header.paint(g, SceneController.centerX, y + 18);

        // 物品
        int itemX = x + 27;
        int itemY = y + 59;
        // Slots start at x + 27 and are 22 px apart, so the third slot sits at x + 71; each count
        // is bottom-anchored 2 px above the slot's y.
        for (int i = 0; i < entries.length; ++i, itemX += 22)
        {
            // 物品按钮
            entries[i].setPosition(itemX, itemY);
            entries[i].paint(g);

            // 物品数量
            Hud.countFont.drawDigits(g,
                PixelMath.toDigits(entries[i].getCount()),
                itemX,
                itemY - 2,
                0,
                Graphics.BOTTOM | Graphics.HCENTER
                );

            // 光标
            if (selectedIndex == i)
                Hud.cursor().paint(g, itemX, itemY);
        }
        // The left group is drawn at (x + 15, y + 32). The right group is drawn at (x + 107, y +
        // 32), where frame 3 of the arrow sprite and then the digits share that point.
        itemX = x + 15;
        itemY = y + 32;
        if (leftIcons != null)
            Hud.drawIcons(g,
                leftIcons,
                itemX,
                itemY
                );
        if (rightIcons != null)
        {
            itemX = x + 107;
            itemY = y + 32;
            arrowIcon.drawFrame(g,
                3,
                0,
                itemX,
                itemY
                );

            // 图标
            iconSet.drawDigits(g,
                rightIcons,
                itemX,
                itemY,
                0,
                Graphics.BOTTOM | Graphics.LEFT
                );
        }
    }
}
