/*
 * Shows one item from an ItemDialog in a centred 176×204 panel: a title, a text block and a row of
 * component slots drawn by ItemList. loadAssets fills the static sprites that show and
 * ItemList.paint read, and show must run before update or paint because it creates the layout,
 * text and list. In list mode, update passes key presses to the dialog according to its mode (use,
 * equip or view), then checks whether the help panel was clicked. A click with a slot selected
 * switches to detail mode, where ItemPanel shows that component until confirm or back returns to
 * the list.
 */
package app.screen;

import app.screen.Fonts;
import app.screen.SceneController;
import lib.engine.core.geom.Rect;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import game.GameController;
import game.SceneManager;
import game.SpriteCache;
import game.battle.ItemAction;
import game.layout.GridLayout;
import game.layout.LabelBlock;
import ui.Hud;
import ui.Input;
import ui.ItemPanel;
import ui.ItemSlot;

import javax.microedition.lcdui.Graphics;

/**
 * 物品详情界面 - 显示物品的详细信息
 */
public class ItemDetailScreen
{
    // 父级 Dialog
    private ItemDialog dialog;

    // 区域
    private LabelBlock summaryArea;
    /**
     * Frame and view area that hold the text block; the text is sized to and drawn at its view
     * bounds.
     */
    private GridLayout detailLayout;

    // Layout 原点
    private int layoutX;
    /**
     * Top-left corner of the 176×204 panel; every drawing position is offset from this point.
     */
    private int layoutY;

    // 按钮列表
    private ItemSlot itemButtons[];

    // 为 true 时显示物品说明和属性
    private boolean fromDialog;

    // 动画资源 - 静态
    private static Sprite frameSprite;


    // =========== 界面模式 ===========
    public static final byte MODE_LIST    = 1;  // 列表模式
    /**
     * Starts in MODE_LIST, which show sets before anything else reads it.
     */
    public static final byte MODE_DETAIL  = 2;  // 详情模式
    private byte mode;
    public byte getMode() { return mode; }

    // List 组件
    private ItemList itemList;

    // ===========================
    // =========== 初始化 =========
    // ===========================
    public ItemDetailScreen(boolean _fromDialog)
    {
        fromDialog = _fromDialog;
    }

    public void show(ItemDialog _dialog)
    {
        // ------------------- 界面变量相关 -------------------
        this.dialog = _dialog;
        // Centres the panel: on a 240×320 screen, layoutX = (240 - 176) / 2 = 32 and layoutY =
        // (320 - 204) / 2 = 58.
        this.layoutX = (SceneController.screenWidth - 176) / 2;
        this.layoutY = (SceneController.screenHeight - 204) / 2;

        // 基础区域
        detailLayout   = GridLayout.create(SpriteCache.loadSprite(5004010), 170, 90, 2, 2, 2, 2);
        // The text frame sits 3 px in from the left and 28 px below the top, leaving room for the
        // title.
        detailLayout.setViewOffset(layoutX + 3, layoutY + 28);
        summaryArea = new LabelBlock(detailLayout.getViewBounds().width, detailLayout.getViewBounds().height);

        // 物品说明文字
        String name;
        // When fromDialog is true the text is the description. For category 2 it also gets one
        // line per property, built from the \y1 and \y2 markup, the name, the current value and
        // the maximum. Example: name "Atk", value 5, max 10 gives "\y1Atk：\y25/10".
        if (fromDialog)
        {
            StringBuffer sf = new StringBuffer(this.dialog.item.description);
            if (this.dialog.item.category == 2)
            {
                String[] prtyName = this.dialog.item.propertyNames;
                short[] prtyMax   = this.dialog.item.propertyMax;
                // propertyValues and propertyMax are read by the same index as propertyNames, so
                // both must be at least as long.
                for (int i = 0; i < prtyName.length; ++i)
                {
                    sf.append('\n')
                      .append("\\y1" + prtyName[i] + "：")
                      .append("\\y2" + this.dialog.propertyValues[i] + '/' + prtyMax[i]);
                }
            }
            name = sf.toString();
        }
        else
        {
            // Dialog mode 1 shows the use text, mode 3 the equip text, and any other mode the info
            // text.
            if (this.dialog.getMode() == 1)
                name = this.dialog.item.useText;
            else if (this.dialog.getMode() == 3)
                name = this.dialog.item.equipText;
            else
                name = this.dialog.item.infoText;
        }
        summaryArea.setText(name);

        // ------------------- 在装备栏中的图标和按钮 -------------------
        // 装备按钮
        buildItemWidgets();

        // 装备列表
        setMode(MODE_LIST);
        // setMode(MODE_LIST) can run before itemList exists because list mode does not touch the
        // list; MODE_DETAIL would need it.
        itemList = new ItemList(frameSprite);
        itemList.resetSelection();
        itemList.setEntries(itemButtons);
        itemList.setIconIds(this.dialog.item.leftIconId, this.dialog.item.rightIconId);
    }

    public static void loadAssets()
    {
        frameSprite  = SpriteCache.loadSprite(5004017);
        ItemList.arrowIcon = SpriteCache.loadSprite(5004003);
        ItemList.iconSet   = RenderCanvas.create(
                SpriteCache.getFirstImage(5004008),
                1,
                11
            );
    }

    // 为每个组成物品创建按钮
    private void buildItemWidgets()
    {
        // One slot per component ID, with its count from componentCounts at the same index; an
        // item with no components gets an empty array, which ItemList handles and which hides the
        // help panel.
        itemButtons = new ItemSlot[dialog.item.componentIds.length];
        for (int i = 0; i < itemButtons.length; ++i)
        {
            ItemAction eq = SceneManager.makeHandle(dialog.item.componentIds[i]);
            itemButtons[i] = Hud.createSlot(eq, dialog.item.componentCounts[i]);
        }
    }

    // =========================
    // =========== 模式 =========
    // =========================
    public void setMode(byte _mode)
    {
        switch (_mode)
        {
        case MODE_LIST:
            // The second soft-key set depends on fromDialog (4 if true, 2 if false), and the
            // shared ItemPanel is reset on each return to the list.
            TalkRegistry.softKeys.setButtons((byte) 1, fromDialog ? (byte) 4 : (byte) 2);
            ItemPanel.getInstance().reset();
            break;

        case MODE_DETAIL:
            {
                // Shows the currently selected component; refreshButtons enters this mode only
                // when getSelected is not null.
                ui.ItemPanel.getInstance().setItem(itemList.getSelected(), false);
            }
            break;
        }
        // mode is set after the side effects, so it still holds the old value while they run.
        mode = _mode;
    }

    // =========================
    // =========== 事件 =========
    // =========================
    public void update()
    {
        switch (mode)
        {
        case MODE_LIST:
            handleInput();
            break;

        case MODE_DETAIL:
            // In detail mode either key returns to the list, and list handling waits until the
            // next update.
            if (Input.isConfirmPressed() || Input.isBackPressed())
                setMode(MODE_LIST);
            break;
        }
    }

    private void handleInput()
    {
        // In mode 1 or 3, confirm uses or equips the item and closes the screen; in mode 2 either
        // key only closes it; in other modes the keys do nothing. refreshButtons runs in every
        // case, including right after a close.
        if (dialog.getMode() == 1)
        {
            if (Input.isConfirmPressed())
            {
                dialog.useItem();
                TalkRegistry.current().close();
            }
            else if (Input.isBackPressed())
                TalkRegistry.current().close();
        }
        else if (dialog.getMode() == 3)
        {
            if (Input.isConfirmPressed())
            {
                dialog.equipItem();
                TalkRegistry.current().close();
            }
            else if (Input.isBackPressed())
                TalkRegistry.current().close();
        }
        else if (dialog.getMode() == 2)
        {
            if (Input.isConfirmPressed())
                TalkRegistry.current().close();
            else if (Input.isBackPressed())
                TalkRegistry.current().close();
        }
        refreshButtons();
    }

    // =========================
    // =========== 绘制 =========
    // =========================
    public void paint(Graphics g)
    {
        // 背景 底板
        paintBackground(g);

        // 物品 名称
        paintTitle(g);

        // 物品 说明
        paintSummary(g);

        // 物品 列表
        itemList.paint(g, layoutX, layoutY + 118);

        // 详细属性
        if (mode == MODE_DETAIL)
        {
            // Drawn last so the detail panel covers the list and text beneath it.
            ItemPanel.getInstance().paint(g, layoutX, layoutY + 20);
        }
    }

    private void paintBackground(Graphics g)
    {
        // 背景
        TalkRegistry.softKeys.draw(g,
            layoutX,
            layoutY,
            9
            );

        // The help panel appears only when there are components, centred at the panel's bottom
        // edge (layoutY + 204 - 3).
        if (itemButtons.length > 0)
        {
            GameController.helpPanel.setPosition(SceneController.centerX, layoutY + 204 - 3);
            GameController.helpPanel.paint(g);
        }
    }

    private void paintTitle(Graphics g)
    {
        // 88 is half the 176 panel width, so the title is centred horizontally.
        int tx = layoutX + 88;
        int ty = layoutY + 3;
        Fonts.drawText(g, dialog.item.name, tx, ty, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
    }

    private void paintSummary(Graphics g)
    {
        // 装备说明 框
        detailLayout.paintWithCursor(g,
            true,
            0x0C697C
            );
        Rect rect = detailLayout.getViewBounds();

        // 装备说明 Text
        summaryArea.update();
        // The text block is updated just before painting, once per frame.
        summaryArea.paint(g, rect.x, rect.y, 20);
    }

    // =========================
    // =========== 刷新 =========
    // =========================
    public void refreshButtons()
    {
        // Applies left or right selection first, so a help-panel click in the same frame opens the
        // newly selected slot.
        itemList.moveSelection();

        GameController.helpPanel.update();
        if (GameController.helpPanel.isClicked() && itemList.getSelected() != null)
        {
            setMode(ItemDetailScreen.MODE_DETAIL);
        }
    }
}
