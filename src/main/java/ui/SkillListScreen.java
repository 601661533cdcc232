/*
 * Lists three skills in a column, each with its icon, level digits and a progress bar, and lets
 * the player move a cursor up and down and open a skill's card in ItemPanel. The byte state picks
 * the mode: 1 moves the cursor, 2 shows the card until back clears ItemPanel, and 0 hands input
 * back to MainScreen. Levels and progress values are copied from BattleScreen.skillSlots in
 * onSelect, so the bars show the values from when the tab was last picked. The icons are painted
 * live from the slots each frame.
 */
package ui;

import game.MainCanvas;
import game.SpriteCache;
import game.battle.BattleScreen;
import game.battle.nothing.SkillSlot;
import game.layout.GridLayout;

import engine.kit.core.math.PixelMath;
import app.screen.Fonts;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import engine.mobile.core.gfx.Texture;

import javax.microedition.lcdui.Graphics;

public class SkillListScreen extends BasePage
{
  int selectedIndex;
  short[][] skillLinks;
  /**
   * Top-left of each row's frame relative to the page origin, with rows 50 and 49 pixels apart.
   */
  private static final short[][] skillPos = { { 25, 15 }, { 25, 65 }, { 25, 114 } };
  Texture levelLabel;
  RenderCanvas levelFont;
  Sprite cursor;
  GridLayout slotFrame;
  Sprite divider;
  byte state;
  /**
   * Each array has five entries, of which onSelect fills, and paint reads, only the first three.
   */
  int[][] skillIcons = new int[5][];
  int[] levels = new int[5];
  int[] maxLevels = new int[5];
  /**
   * Maps a list position to a BattleScreen.skillSlots index; position and index are equal here.
   */
  final int[] skillIndices = { 0, 1, 2 };

  public SkillListScreen() {
    initLayout();
  }
  void onEnter() {
    setState((byte)1);
    // Entering the page always restarts at the top skill.
    selectSkill(1);
  }

  void initLayout() {
    // each row: slot id, then the slot reached by up, down, left, right (-1: none)
    this.skillLinks = new short[][] { { 1, -1, 2, -1, -1 }, { 2, 1, 3, -1, -1 }, { 3, 2, -1, -1, -1 } };

    // Must come after skillLinks is built, since selectSkill searches it.
    selectSkill(1);
    this.levelLabel = SpriteCache.getFirstImage(5004006);
    this.levelFont = RenderCanvas.create(SpriteCache.getFirstImage(5004007), 1, 10);
    this.cursor = SpriteCache.loadSprite(310002);
    this.slotFrame = GridLayout.create(SpriteCache.loadSprite(5004010), 22, 22, 0, 0, 0, 0);
    this.divider = SpriteCache.loadSprite(5004015);
  }

  void setState(byte paramByte) {
    this.state = paramByte;
    switch (this.state) {
    case 0:
      MainScreen.getInstance().navigator.setButtons((byte)-1, (byte)-1);
      break;
    case 1:
      MainScreen.getInstance().navigator.setButtons((byte)1, (byte)4);
      break;
    case 2:
      MainScreen.getInstance().navigator.setButtons((byte)-1, (byte)4);
    }
  }

  void update() {
    switch (this.state) {
    case 1:
      handleInput();
      break;
    case 2:
      // In card mode only back is read; it clears ItemPanel before cursor mode resumes.
      if (!(Input.isBackPressed()))
        return;
      ItemPanel.getInstance().reset();
      setState((byte)1);
    }
  }

  private void handleInput() {
    if (MainCanvas.isUpPressed()) {
      // Up from the first skill has no link and leaves the page; down from the last skill does
      // nothing.
      if (!(moveLink(1)))
        exit();
    }
    else if (MainCanvas.isDownPressed()) {
      moveLink(2);
    }
    else if (Input.isBackPressed()) {
      exit();
    } else {
      if (!(Input.isConfirmPressed()))
        return;
      setState((byte)2);
      // The row id minus one gives the list position, and skillIndices maps that to the slot; id 2
      // opens skillSlots[1].
      ItemPanel.getInstance().setSkill(BattleScreen.skillSlots[this.skillIndices[(this.skillLinks[this.selectedIndex][0] - 1)]]);
    }
  }

  private boolean moveLink(int paramInt) {
    // Column 1 is up and column 2 is down; the left and right columns are all -1.
    short s = this.skillLinks[this.selectedIndex][paramInt];
    if (s != -1) {
      this.selectedIndex = (s - 1);
      return true;
    }
    return false;
  }

  public void selectSkill(int paramInt) {
    // An unknown id leaves selectedIndex unchanged; with duplicate ids the last match wins.
    for (int i = 0; i < this.skillLinks.length; ++i)
      if (this.skillLinks[i][0] != paramInt)
        continue;
      else
        this.selectedIndex = i;
  }

  public void exit()
  {
    setState((byte)0);
    MainScreen.getInstance().reset();
  }

  public void onSelect() {
    for (int i = 0; i < 3; ++i) {
      SkillSlot localSkillSlot = BattleScreen.skillSlots[this.skillIndices[i]];
      // skillIcons holds each skill's level split into digits for levelFont.
      this.skillIcons[i] = PixelMath.toDigits(localSkillSlot.level);
      this.levels[i] = localSkillSlot.progress.getValue();
      this.maxLevels[i] = localSkillSlot.progress.getMax();
    }
  }

  void paint(Graphics paramGraphics, int paramInt1, int paramInt2) {
    short selectedId = this.skillLinks[this.selectedIndex][0];
    for (int i = 0; i < 3; ++i) {
      int x = paramInt1 + skillPos[i][0];
      int y = paramInt2 + skillPos[i][1];
      this.slotFrame.setViewOffset(x, y);
      this.slotFrame.paintWithCursor(paramGraphics, true, 1254228);
      BattleScreen.skillSlots[this.skillIndices[i]].paint(paramGraphics, x + 11, y + 21, false, false);
      paintLevelBar(paramGraphics, x + 20, y + 20, this.skillIcons[i], this.levels[i], this.maxLevels[i]);
      // The cursor is drawn, and ticked, only on the selected row while the page is in cursor
      // state 1.
      if ((i != selectedId - 1) || (this.state != 1))
        continue;
      this.cursor.paint(paramGraphics, x + 11, y + 22);
      this.cursor.tick();
    }
    // The dividers at y + 55 and y + 111 fall between the three rows at 15, 65 and 114.
    this.divider.drawFrame(paramGraphics, 0, 0, paramInt1 + 35, paramInt2 + 55);
    this.divider.drawFrame(paramGraphics, 0, 0, paramInt1 + 35, paramInt2 + 111);
  }

  void paintLevelBar(Graphics paramGraphics, int paramInt1, int paramInt2, int[] paramArrayOfInt, int paramInt3, int paramInt4) {
    paramInt1 += 5;
    int i = 45;
    paramGraphics.setColor(721948);
    paramGraphics.fillRect(paramInt1, paramInt2 - 1, i, 3);
    paramGraphics.setColor(16711716);
    // The fill width is value * 45 / max with integer division, so 30 of 60 gives 22 pixels. max
    // must be non-zero, and the fill stays inside the 45-pixel track only while value is at most
    // max.
    paramGraphics.fillRect(paramInt1, paramInt2 - 1, paramInt3 * i / paramInt4, 3);
    Fonts.drawImage(paramGraphics, this.levelLabel, paramInt1, paramInt2 - 5, 36);
    // The level digits start 2 pixels right of the label image.
    this.levelFont.drawDigits(paramGraphics, paramArrayOfInt, paramInt1 + this.levelLabel.getWidth() + 2, paramInt2 - 5, 0, 36);
  }
}
