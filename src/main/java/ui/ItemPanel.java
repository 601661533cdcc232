/*
 * Draws the shared info layer that MainScreen paints after the current page: a two-column
 * comparison of two items, a single item's card, a skill card, a detail banner and a tip banner.
 * Callers fill it through setCompare, setItem or setSkill. Each of these precomputes title lines,
 * digit arrays and stat rows, so the paint methods only lay them out. paint runs every frame and
 * tries each part in turn, each guarded by its own flag, so later parts draw over earlier ones.
 * reset clears the card flags but leaves the tip alone. paintTooltip is a separate static helper
 * that draws an item's name near a point.
 */
package ui;

import game.GameConfig;
import game.SpriteCache;
import game.battle.ItemAction;
import game.battle.nothing.SkillSlot;
import game.layout.GridLayout;
import game.layout.LabelBlock;
import game.menu.Banner;

import engine.kit.core.math.PixelMath;
import app.screen.Fonts;
import app.screen.SceneController;
import lib.engine.core.geom.Rect;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import engine.mobile.core.gfx.Texture;
import engine.kit.core.text.LineLayout;
import engine.mobile.core.text.TextSplitter;

import javax.microedition.lcdui.Graphics;

public class ItemPanel
{
  private static ItemPanel instance;
  private GridLayout frame;
  private Texture badge;
  private static Rect bounds = new Rect();
  private static LineLayout panelImage;
  private static LabelBlock descBox;
  private static boolean hasDetail;
  private boolean showTip;
  private boolean hasCompare;
  ItemAction[] items;
  /**
   * Title colours for quality 1 to 4, indexed by quality minus one; qualityNames uses the same
   * index.
   */
  private static int[] rarityColors = { 16777215, 65394, 65520, 16743451 };
  private int titleColor;
  /**
   * numFont frame numbers for 1 to 5 stars, indexed by stars minus one.
   */
  private int[] starIcons = { 17, 16, 18, 19, 20 };
  private int rarityIndex;
  private int[] propIcons;
  /**
   * One entry per stat row: the numFont frame number plus one, or -1 for a row that is never
   * drawn.
   */
  private static final int[] slotIconIds = { 5, -1, 6, -1, 7, 10, 8, 12, 9, 13, 2, 3 };
  /**
   * Stat rows of the single item, as returned by HeroScreen.splitStats.
   */
  private int[][] slotStats = new int[12][];
  static final String[] qualityNames = { "（普通）", "（精良）", "（罕见）", "（传说）" };
  boolean forSale;
  Sprite numFont;
  RenderCanvas iconFont;
  RenderCanvas slotFont;
  RenderCanvas buttonFont;
  private static final Rect defaultRect = new Rect(0, 0, 80, 30);
  public boolean visible;
  private SkillSlot selectedSkill;
  private int skillIndex;
  private int[] skillStats;
  /**
   * Stat rows for the two compared items, indexed by column.
   */
  private int[][][] itemStats = new int[2][12][];
  private boolean hasItem;
  private ItemAction item;
  private String[] descLines;

  private ItemPanel() {
    loadResources();
  }

  private void loadResources() {
    this.numFont = SpriteCache.loadSprite(5004003);
    this.iconFont = RenderCanvas.create(SpriteCache.getFirstImage(5004005), 1, 12);
    this.slotFont = RenderCanvas.create(SpriteCache.getFirstImage(5004009), 1, 13);
    this.buttonFont = RenderCanvas.create(SpriteCache.getFirstImage(310013), 1, 10);
    this.frame = GridLayout.create(SpriteCache.loadSprite(5004010), 174, 177, 5, 5, 5, 5);
    this.badge = SpriteCache.getFirstImage(5004019);
  }

  public static ItemPanel getInstance() {
    if (instance == null)
      instance = new ItemPanel();
    return instance;
  }

  public void paint(Graphics paramGraphics, int paramInt1, int paramInt2) {
    // Everything is drawn 18 pixels above the given y; MainScreen passes offsetY + 20, so the
    // panel top lands at offsetY + 2.
    paramInt2 -= 18;
    paintCompare(paramGraphics, paramInt1, paramInt2);
    paintItem(paramGraphics, paramInt1, paramInt2);
    paintSkill(paramGraphics, paramInt1, paramInt2);
    if (hasDetail) {
      Overlay.panel.setViewOffset(8 + paramInt1, paramInt2);
      Overlay.panel.paintAt(paramGraphics, 265538, 85);
      Rect localRect = Overlay.panel.getViewBounds();
      Banner.draw(paramGraphics, panelImage, localRect.x, localRect.y);
    }
    // The tip is drawn last so it stays over any card.
    if (this.showTip)
      Banner.getInstance().draw(paramGraphics);
  }

  public void hideTip() {
    this.showTip = false;
  }

  public void showTip(String paramString) {
    // A null message hides the tip instead of showing an empty one.
    if (paramString == null) {
      this.showTip = false;
      return;
    }
    this.showTip = true;
    Banner.getInstance().show(paramString);
  }

  public void reset() {
    // Only the flags and the current item and skill are cleared; stat arrays and descBox stay
    // until the next set call overwrites them.
    hasDetail = false;
    hasItem = false;
    this.item = null;
    this.visible = false;
    this.selectedSkill = null;
    this.hasCompare = false;
  }

  public void setCompare(ItemAction paramItemAction1, ItemAction paramItemAction2) {
    this.items = new ItemAction[2];
    // Both items must be non-null, since their stats are read right away.
    this.hasCompare = true;
    this.items[0] = paramItemAction1;
    this.items[1] = paramItemAction2;
    int[] arrayOfInt = this.items[0].getStats();
    this.itemStats[0] = HeroScreen.splitStats(arrayOfInt);
    arrayOfInt = this.items[1].getStats();
    this.itemStats[1] = HeroScreen.splitStats(arrayOfInt);
  }

  private void paintCompare(Graphics paramGraphics, int paramInt1, int paramInt2) {
    if (!(this.hasCompare))
      return;
    this.frame.setViewOffset(1 + paramInt1, paramInt2);
    this.frame.paintAt(paramGraphics, 265538, 85);
    paramGraphics.setColor(16514946);
    // Vertical divider at x + 88, between the left column at x and the right column at x + 85.
    paramGraphics.drawLine(1 + paramInt1 + 87, 1 + paramInt2, 1 + paramInt1 + 87, paramInt2 + 175);
    // Only the left column, items[0], gets the badge.
    paintItemColumn(paramGraphics, paramInt1, paramInt2, this.items[0], true, this.itemStats[0]);
    paintItemColumn(paramGraphics, paramInt1 + 85, paramInt2, this.items[1], false, this.itemStats[1]);
  }

  void paintItemColumn(Graphics paramGraphics, int paramInt1, int paramInt2, ItemAction paramItemAction, boolean paramBoolean, int[][] paramArrayOfInt) {
    int i = 85;
    paramInt1 += 3;
    paramInt2 += 25;
    // The column is 85 wide, so the item is drawn at x + 3 + 42, its middle by integer division.
    paramItemAction.drawAt(paramGraphics, paramInt1 + i / 2, paramInt2);
    if (paramBoolean)
      Fonts.drawImage(paramGraphics, this.badge, paramInt1 + i / 2 + 20, paramInt2, 36);
    paramInt1 += 3;
    paramInt2 += 20;
    int j = 15;
    this.numFont.drawFrame(paramGraphics, 22, 0, paramInt1 + this.numFont.getFrameBounds(22).width, paramInt2);
    this.iconFont.drawDigits(paramGraphics, PixelMath.toDigits(paramItemAction.template.power), this.numFont.getFrameBounds(22).width + paramInt1, paramInt2, 0, 36);
    // Moves down by the power label's height plus half of the 15-pixel row spacing, which is 7 by
    // integer division.
    paramInt2 += this.numFont.getFrameBounds(22).height + j / 2;
    this.numFont.drawFrame(paramGraphics, 14, 0, paramInt1 + this.numFont.getFrameBounds(14).width, paramInt2);
    paintStats(paramGraphics, paramInt1, paramInt2, j, paramArrayOfInt, 0, 0);
  }

  private static final int getTitleColor(ItemAction paramItemAction) {
    int i;
    if (paramItemAction.template.isEquipment())
      i = rarityColors[(paramItemAction.template.rarity.quality - 1)];
    else
      i = 65478;
    return i;
  }

  public void setItem(ItemAction paramItemAction, boolean paramBoolean) {
    this.item = paramItemAction;
    this.forSale = paramBoolean;
    if (paramItemAction.template.isEquipment()) {
      // The title is the name, then "+variant" only when variant is non-zero, then the quality
      // suffix, wrapped to 150 pixels; variant 2 at quality 1 gives the name + "+2" + the first
      // qualityNames entry.
      this.descLines = TextSplitter.split(new StringBuffer().append(paramItemAction.template.name).append((paramItemAction.variant == 0) ? "" : new StringBuffer().append("+").append(paramItemAction.variant).toString()).append(qualityNames[(paramItemAction.template.rarity.quality - 1)]).toString(), 150, Fonts.getFont(), 0, 0);
      // stars must be 1 to 5 so that it can index starIcons at paint time.
      this.rarityIndex = (paramItemAction.template.rarity.stars - 1);
      this.propIcons = PixelMath.toDigits(paramItemAction.template.power);
      this.slotStats = HeroScreen.splitStats(this.item.getStats());
    } else {
      this.descLines = TextSplitter.split(paramItemAction.template.name, 150, Fonts.getFont(), 0, 0);
      // Non-equipment items get a 136x82 text box holding their first label; bounds is static and
      // shared with setSkill, which resizes it.
      bounds.set(0, 0, 136, 82);
      descBox = new LabelBlock(bounds.width, bounds.height);
      descBox.setText(paramItemAction.getLabels()[0]);
    }
    this.titleColor = getTitleColor(paramItemAction);
    this.hasItem = true;
  }

  private void paintItem(Graphics paramGraphics, int paramInt1, int paramInt2) {
    if (!(this.hasItem))
      return;
    if (this.item == null)
      return;
    paramInt1 += 8;
    int y = paramInt2;
    Overlay.panel.setViewOffset(paramInt1, y);
    Overlay.panel.paintAt(paramGraphics, 265538, 85);
    paramInt1 += 5;
    y += 10;
    int i = 30;
    int j = 15;
    // Content starts 13 pixels in from the given x (8 for the panel, 5 more); the icon is drawn at
    // content x + 70.
    this.item.drawAt(paramGraphics, paramInt1 + 80 - 10, y + 20);
    y += 20;
    if (this.item.template.isEquipment()) {
      paramGraphics.setColor(this.titleColor);
      for (int k = 0; k < this.descLines.length; ++k) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each wrapped line starts at the left edge,
        // and y steps down by the font line height.
        paramGraphics.drawString(this.descLines[k], paramInt1, y, 20);
        y += Fonts.lineHeight;
      }
      this.numFont.drawFrame(paramGraphics, 13, 0, paramInt1 + i, y + j);
      this.numFont.drawFrame(paramGraphics, this.starIcons[this.rarityIndex], 0, paramInt1 + i + 2, y + j);
      this.numFont.drawFrame(paramGraphics, 22, 0, paramInt1 + i + 95, y + j);
      this.iconFont.drawDigits(paramGraphics, this.propIcons, paramInt1 + i + 95 + 2, y + j, 0, 36);
      y += 20;
      this.numFont.drawFrame(paramGraphics, 14, 0, paramInt1 + i, y + j);
      paintStats(paramGraphics, paramInt1, y + j, j, this.slotStats, 0, 0);
    } else {
      paramGraphics.setColor(this.titleColor);
      for (int k = 0; k < this.descLines.length; ++k) {
        // Anchor 17 is TOP | HCENTER, so non-equipment titles are centred on x + 70, under the
        // icon.
        paramGraphics.drawString(this.descLines[k], paramInt1 + 80 - 10, y, 17);
        y += Fonts.lineHeight;
      }
      descBox.update();
      descBox.paint(paramGraphics, paramInt1, y, 20);
    }
    // The price row is placed from the original top (paramInt2 + 173), not from the running y, so
    // it stays at the panel bottom however many title lines were drawn.
    this.numFont.drawFrame(paramGraphics, 15, 0, paramInt1 + 160 - 50, paramInt2 + 180 - 7);
    // forSale picks the sell price; otherwise the template's full price is shown.
    this.buttonFont.drawDigits(paramGraphics, PixelMath.toDigits(this.forSale ? this.item.template.getSellPrice() : this.item.template.price), paramInt1 + 160 - 50 + 2, paramInt2 + 180 - 7, 0, 36);
  }

  private void paintStats(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int[][] paramArrayOfInt, int paramInt4, int paramInt5) {
    // Expects 12 rows, matching slotIconIds, and each row must have at least one element.
    for (int i = 0; i < paramArrayOfInt.length; ++i) {
      // rows 5 and 11 are drawn in swapped order
      int k = i == 5 ? 11 : i;
      // Trace: i = 5 gives k = 11; i = 11 first gives k = 11, and this second test turns it into
      // 5; every other row keeps k = i.
      if (i == k)
        k = i == 11 ? 5 : i;
      // skip rows without an icon or without a value
      if ((slotIconIds[k] == -1) || ((paramArrayOfInt[k][0] == 0) && (paramArrayOfInt[k].length == 1)) || ((paramArrayOfInt[k][0] == 10) && (paramArrayOfInt[k][(paramArrayOfInt[k].length - 1)] == 0)) || ((paramArrayOfInt[k][0] == 0) && (paramArrayOfInt[k][(paramArrayOfInt[k].length - 1)] == 0)))
        continue;
      // Skipped rows add no height, because y advances only for rows that are drawn.
      int m = slotIconIds[k] - 1;
      int j = this.numFont.getFrameBounds(m).width;
      this.numFont.drawFrame(paramGraphics, m, 0, paramInt1 + j, paramInt2 + paramInt3);
      int l = paramInt2 + paramInt5;
      int i1 = paramInt1 + j + 2 + paramInt4;
      // Row 0 puts its digits 12 pixels lower and 21 pixels further left, and the extra 12 carries
      // into the next row: with spacing 15 and y 100, the row 0 icon is at 115, its digits at 127
      // and the next row's icon at 142.
      if (k == 0) {
        l += 12;
        i1 -= 21;
      }
      this.slotFont.drawDigits(paramGraphics, paramArrayOfInt[k], i1, l + paramInt3, 0, 36);
      // The next row starts from this row's digit line.
      paramInt2 = l + paramInt3;
    }
  }

  public void setSkill(SkillSlot paramSkillSlot) {
    this.visible = true;
    this.selectedSkill = paramSkillSlot;
    // type is 1-based; minus one, it indexes GameConfig.skillNames and skillDescriptions.
    this.skillIndex = (this.selectedSkill.type - 1);
    bounds.set(0, 0, 136, 70);
    // Built by HeroScreen.concat from three parts: the digits of the progress value, a single 10
    // entry and the digits of the maximum, drawn as one run by statFont.
    this.skillStats = HeroScreen.concat(PixelMath.toDigits(this.selectedSkill.progress.getValue()), new int[] { 10 }, PixelMath.toDigits(this.selectedSkill.progress.getMax()));
    descBox = new LabelBlock(bounds.width, bounds.height);
    descBox.setText(GameConfig.skillDescriptions[this.skillIndex]);
  }

  private void paintSkill(Graphics paramGraphics, int paramInt1, int paramInt2) {
    if (!(this.visible))
      return;
    if (this.selectedSkill == null)
      return;
    paramInt1 += 8;
    Overlay.panel.setViewOffset(paramInt1, paramInt2);
    Overlay.panel.paintAt(paramGraphics, 265538, 85);
    paramInt1 += 10;
    paramInt2 += 10;
    this.selectedSkill.paint(paramGraphics, paramInt1 + 80 - 10, paramInt2 + 20, false, true);
    paramInt2 += 20;
    paramGraphics.setColor(16777215);
    paramGraphics.drawString(GameConfig.skillNames[this.skillIndex], paramInt1, paramInt2, 20);
    // The level text follows the skill name after a 5-pixel gap, measured with Fonts.getFont.
    paramGraphics.drawString(new StringBuffer().append("等级：").append(this.selectedSkill.level).toString(), paramInt1 + Fonts.getFont().stringWidth(GameConfig.skillNames[this.skillIndex]) + 5, paramInt2, 20);
    paramInt2 += Fonts.lineHeight;
    this.numFont.drawFrame(paramGraphics, 3, 0, paramInt1 + 30, paramInt2 + Fonts.lineHeight);
    HeroScreen.statFont.drawDigits(paramGraphics, this.skillStats, paramInt1 + 30, paramInt2 + Fonts.lineHeight, 0, 36);
    paramInt2 += 22;
    descBox.update();
    descBox.paint(paramGraphics, paramInt1, paramInt2, 20);
  }

  public static void paintTooltip(Graphics paramGraphics, ItemAction paramItemAction, int paramInt1, int paramInt2) {
    if (paramItemAction == null)
      return;
    // Same name text as setItem's title, but without the quality suffix.
    String str = new StringBuffer().append(paramItemAction.template.name).append((paramItemAction.variant == 0) ? "" : new StringBuffer().append("+").append(paramItemAction.variant).toString()).toString();
    int i = paramGraphics.getFont().stringWidth(str);
    int j = Fonts.lineHeight + 2;
    // Past the horizontal middle of the screen, the text moves left by its own width so it ends at
    // the given x instead of running off the right edge.
    if (paramInt1 > SceneController.halfWidth)
      paramInt1 -= i;
    // Moves above the point when its bottom would pass 30 pixels above the bottom of the centred
    // 204-pixel area; with screen height 320 and line height 14 the limit is 232, so y 220 (bottom
    // 236) moves up by 36 to 184.
    if (paramInt2 + j > 204 + (SceneController.screenHeight - 204) / 2 - 30)
      paramInt2 -= j + 20;
    // The background box reaches one pixel past the text on each side.
    Banner.draw(paramGraphics, new Rect(paramInt1 - 1, paramInt2 - 1, i + 2, j), 0, 60, true);
    paramGraphics.setColor(getTitleColor(paramItemAction));
    paramGraphics.drawString(str, paramInt1, paramInt2, 20);
  }
}
