package ui;

import engine.kit.core.math.PixelMath;
import game.MainCanvas;
import game.battle.BattleScreen;
import game.battle.ItemAction;
import game.layout.GridLayout;
import game.layout.ItemRing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The lower half of the equipment page: the bag's equipment as a row of icons with their counts.
 * Modes: 0 it has the input, 1 it shows the selected item in ItemPanel, 2 the equipment slots
 * above have the input. In mode 0 LEFT and RIGHT move the cursor (wrapping), confirm shows the
 * item (mode 1, until confirm or back), UP hands the input back to the slots and back leaves the
 * page. refresh re-reads the bag and shows the row.
 *
 * panel is the shared 160x180 frame the item and skill panels draw in (built by LayoutRegistry).
 */
public class Overlay {
    public static GridLayout panel;
    private static final int COLUMNS = 6;
    private static final int PITCH = 26;
    private static Overlay instance;
    private boolean visible;
    private byte mode = 2;
    private Vector entries = new Vector();
    private ItemRing ring = new ItemRing(0);

    public static Overlay getInstance() {
        if (instance == null) {
            instance = new Overlay();
        }
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void update() {
        switch (this.mode) {
            case 0:
                if (MainCanvas.isUpPressed()) {
                    game.menu.Hud.clearKeys();
                    this.mode = 2;
                    BattleMenu.getInstance().enterSelect();
                } else if (Input.isBackPressed()) {
                    game.menu.Hud.clearKeys();
                    BattleMenu.getInstance().exit();
                } else if (this.entries.size() > 0) {
                    if (MainCanvas.isLeftPressed()) {
                        this.ring.movePrev();
                    } else if (MainCanvas.isRightPressed()) {
                        this.ring.moveNext();
                    } else if (Input.isConfirmPressed()) {
                        game.menu.Hud.clearKeys();
                        ItemPanel.getInstance().setItem(((ItemSlot) this.entries.elementAt(this.ring.getSelected())).getItem(), false);
                        this.mode = 1;
                    }
                }
                break;
            case 1:
                if (Input.isConfirmPressed() || Input.isBackPressed()) {
                    game.menu.Hud.clearKeys();
                    ItemPanel.getInstance().reset();
                    this.mode = 0;
                }
                break;
        }
    }

    /**
     * Raises the item's upgrade level by one, up to its highest; the hero's stats follow.
     */
    public void upgrade(ItemAction item) {
        if (item.variant < item.getMaxLevel()) {
            ++item.variant;
            BattleScreen.getInstance().animator.reset();
        }
    }

    /**
     * The row of icons from (x + 20, y + 20), PITCH apart; the cursor marks the selected one while
     * the row has the input.
     */
    public void paint(Graphics g, int x, int y) {
        if (!this.visible) {
            return;
        }
        int first = this.ring.getFirst();
        for (int i = first; i <= this.ring.getLast(); ++i) {
            ItemSlot slot = (ItemSlot) this.entries.elementAt(i);
            int iconX = x + 20 + (i - first) * PITCH;
            int iconY = y + 20;
            slot.paint(g, iconX, iconY);
            Hud.countFont.drawDigits(g, PixelMath.toDigits(slot.getCount()), iconX + 10, iconY + 10, 0, Graphics.BOTTOM | Graphics.RIGHT);
            if (this.mode == 0 && i == this.ring.getSelected()) {
                Hud.cursor().paint(g, iconX, iconY);
            }
        }
    }

    /**
     * Takes the equipment stacks of the bag, in bag order, and shows the row.
     */
    public void refresh() {
        this.entries.removeAllElements();
        Vector slots = Hud.getInstance().slots;
        for (int i = 0; i < slots.size(); ++i) {
            ItemSlot slot = (ItemSlot) slots.elementAt(i);
            if (slot.getItem().template.isEquipment()) {
                this.entries.addElement(slot);
            }
        }
        this.ring = new ItemRing(this.entries.size(), COLUMNS);
        this.visible = true;
    }
}
