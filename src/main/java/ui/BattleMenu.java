/*
 * Runs the equipment-slot page as a state machine in the byte field state: four item slots in a
 * 2x2 grid, with the Overlay area drawn below them. setState and update switch on the same codes.
 * State 1 hands control to Overlay, 2 moves a cursor over the slots through the links table, and 3
 * shows detailPanel for the chosen item. State 4 shows the item in ItemPanel, 5 asks to confirm an
 * upgrade and 6 waits for the upgrade notice to be dismissed. States 3 to 6 return to 2 by plain
 * assignment, which skips setState and so keeps the current slot instead of jumping back to slot
 * 3.
 */
package ui;

import game.GameController;
import game.MainCanvas;
import game.SpriteCache;
import game.battle.BattleScreen;
import game.battle.ItemAction;
import game.layout.GridLayout;

import engine.mobile.core.gfx.Sprite;

import javax.microedition.lcdui.Graphics;

public class BattleMenu extends BasePage implements Selectable
{
  private static BattleMenu instance;
  private DetailPanel detailPanel;
  public byte state;
  int selected;
  short[][] links;
  /**
   * Pixel positions of slots 1 to 4 relative to the page origin; the index is the slot id minus
   * one.
   */
  private static final int[][] slotPos = { { 48, 20 }, { 130, 20 }, { 48, 46 }, { 130, 46 } };
  Sprite bgImage;
  GridLayout frame;
  Sprite cursorImage;

  public static BattleMenu getInstance()
  {
    if (instance == null)
      instance = new BattleMenu();
    return instance;
  }

  private BattleMenu() {
    initPanels();
  }

  void initPanels() {
    this.detailPanel = new DetailPanel(this);
    // Option ids 0 and 3 are the two codes onMenuItem reacts to.
    this.detailPanel.addOption((byte)0);
    this.detailPanel.addOption((byte)3);
    initLayout();
  }

  void onEnter() {
    setState((byte)1);
  }

  void setState(byte paramByte) {
    this.state = paramByte;
    ItemAction localItemAction;
    switch (this.state) {
    case 1:
      Overlay.getInstance().setMode((byte)0);
      break;
    case 2:
      MainScreen.getInstance().navigator.setButtons((byte)1, (byte)4);
      // Entering selection through setState always puts the cursor back on slot 3, the lower-left
      // one.
      selectSlot(3);
      break;
    case 3:
      localItemAction = getSelectedItem();
      this.detailPanel.show(localItemAction, localItemAction.variant, localItemAction.getMaxLevel());
      MainScreen.getInstance().navigator.setButtons((byte)1, (byte)4);
      break;
    case 4:
      MainScreen.getInstance().navigator.setButtons((byte)1, (byte)4);
      break;
    case 5:
      ItemPanel.getInstance().showTip("您是否要升级这件装备？");
      break;
    default:
      break;
    }
  }

  void update()
  {
    switch (this.state) {
    case 1:
      Overlay.getInstance().update();
      break;
    case 2:
      handleInput();
      break;
    case 3:
      this.detailPanel.update();
      if (Input.isBackPressed())
        this.state = 2;
      break;
    case 4:
      if ((!(Input.isBackPressed())) && (!(Input.isConfirmPressed())))
        break;
      ItemPanel.getInstance().reset();
      ItemPanel.getInstance().hideTip();
      this.state = 2;
      break;
    case 5:
      if (Input.isConfirmPressed()) {
        // The upgrade runs first, then the notice state is set, and only then is progress saved.
        Overlay.getInstance().upgrade(getSelectedItem());
        setState((byte)6);
        GameController.getInstance().saveProgress(false);
      } else if (Input.isBackPressed()) {
        ItemPanel.getInstance().hideTip(); this.state = 2;
      } break;
    case 6:
      if ((Input.isConfirmPressed()) || 
        (Input.isBackPressed())) {
        ItemPanel.getInstance().hideTip(); this.state = 2;
      }
      break;
    }
  }

  private ItemAction getSelectedItem() {
    // Slot ids in links are 1-based, so id 3 reads animation slot 2; callers check the result for
    // null, as for an empty slot.
    return BattleScreen.getInstance().animation.getSlot(this.links[this.selected][0] - 1);
  }

  public void enterSelect() {
    setState((byte)2);
  }

  void paint(Graphics paramGraphics, int paramInt1, int paramInt2) {
    paintSlots(paramGraphics, paramInt1, paramInt2);
    Overlay.getInstance().paint(paramGraphics, paramInt1, paramInt2 + 85);
    if (this.state == 3)
      this.detailPanel.paint(paramGraphics);
  }

  private void paintSlots(Graphics paramGraphics, int paramInt1, int paramInt2) {
    int count = slotPos.length;
    // selectedId is 1-based and is compared with slot + 1 in the loop below.
    int selectedId = this.links[this.selected][0];
    this.bgImage.drawFrame(paramGraphics, 0, 0, paramInt1 + 63, paramInt2 + 2);
    for (int slot = 0; slot < count; ++slot) {
      int x = paramInt1 + slotPos[slot][0];
      int y = paramInt2 + slotPos[slot][1];
      ItemAction item = BattleScreen.getInstance().animation.getSlot(slot);
      if (item != null) {
        item.setPosition(x, y + 11);
        item.drawAt(paramGraphics, x, y + 11);
      }
      // The 22x22 frame is shifted 11 pixels up and left, so it spans x-11 to x+11 and y-11 to
      // y+11 around the slot point.
      this.frame.setViewOffset(x - 11, y - 11);
      this.frame.paintWithCursor(paramGraphics, false, 1254228);
      // The cursor is drawn, and its animation ticked, only on the selected slot and only in
      // selection state 2.
      if ((slot != selectedId - 1) || (this.state != 2))
        continue;
      this.cursorImage.paint(paramGraphics, x, y + 11);
      this.cursorImage.tick();
    }
  }

  private void initLayout()
  {
    // each row: slot id, then the slot reached by up, down, left, right (-1: none)
    this.links = new short[][] { { 1, -1, 3, 2, 2 }, { 2, -1, 4, 1, 1 }, { 3, 1, -1, 4, 4 }, { 4, 2, -1, 3, 3 } };

    // Must run after links is built, since selectSlot searches it.
    selectSlot(3);
    this.bgImage = SpriteCache.loadSprite(5004011);
    this.cursorImage = SpriteCache.loadSprite(310002);
    this.frame = GridLayout.create(SpriteCache.loadSprite(5004010), 22, 22, 0, 0, 0, 0);
  }

  private void handleInput()
  {
    if (MainCanvas.isLeftPressed()) {
      moveLink(3);
    } else if (MainCanvas.isRightPressed()) {
      moveLink(4);
    } else if (MainCanvas.isUpPressed()) {
      // Up from the top row has no link, so it leaves the page; down from the bottom row hands
      // control to the overlay (state 1).
      if (!(moveLink(1)))
        exit();
    }
    else if (MainCanvas.isDownPressed()) {
      if (!(moveLink(2)))
        setState((byte)1);
    }
    else if (Input.isBackPressed()) {
      exit();
    } else {
      if (!(Input.isConfirmPressed()))
        return;
      // Confirm opens the details only when the selected slot holds an item.
      if (getSelectedItem() == null)
        return;
      setState((byte)3);
    }
  }

  private boolean moveLink(int paramInt) {
    // paramInt picks the column: 1 up, 2 down, 3 left, 4 right. Row index equals slot id minus
    // one, so right from slot 3 reads 4 and selects row 3.
    short s = this.links[this.selected][paramInt];
    if (s != -1) {
      this.selected = (s - 1);
      return true;
    }
    return false;
  }

  public void selectSlot(int paramInt) {
    // Linear search for the row with the given id; an unknown id leaves selected unchanged, and
    // with duplicate ids the last match wins.
    for (int i = 0; i < this.links.length; ++i)
      if (this.links[i][0] != paramInt)
        continue;
      else
        this.selected = i;
  }

  public void exit()
  {
    // State 0 has no case in update, so the page goes idle while MainScreen.reset gives input back
    // to the tab bar.
    setState((byte)0);
    MainScreen.getInstance().reset();
  }

  public void onMenuItem(int paramInt) {
    switch (paramInt) {
    case 0:
      setState((byte)4);
      // Passing false makes ItemPanel show the full price rather than the sell price.
      ItemPanel.getInstance().setItem(getSelectedItem(), false);
      break;
    case 3:
      setState((byte)5);
    }
  }

  public void onSelect()
  {
    Overlay.getInstance().refresh();
  }
}
