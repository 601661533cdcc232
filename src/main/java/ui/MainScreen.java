/*
 * Hosts the four-page menu: a tab bar across the top with the current BasePage below it, switched
 * by a two-state machine. In state 1, left and right move the tab ring and swap in the matching
 * page, down enters the page if canEnter allows it, and back leaves the menu for the map. In state
 * 2, each frame goes to currentPage.update until the page calls reset. init must run before any
 * other call, since the constructor builds nothing.
 */
package ui;

import game.GameController;
import game.MainCanvas;
import game.SpriteCache;
import game.battle.BattleScreen;
import game.layout.ItemRing;
import game.layout.TabLayout;
import game.menu.Hud;

import app.screen.SceneController;
import engine.mobile.core.gfx.Sprite;

import javax.microedition.lcdui.Graphics;

public class MainScreen
{
  private static MainScreen instance;
  private ItemRing tabs;
  private BasePage[] pages;
  private BasePage currentPage;
  private byte state;
  Input navigator;
  private static byte[] tabIds;
  private Sprite tabImage;
  private TabLayout tabGrid;
  public int offsetX;
  public int offsetY;
  static final int[] tabSlotStart = { 1, 5, 9, 13 };
  int frameStep;

  public static MainScreen getInstance() {
    if (instance == null)
      instance = new MainScreen();
    return instance;
  }

  private MainScreen() {}

  void setState(byte paramByte) {
    this.state = paramByte;
    switch (paramByte) {
    case 1:
      this.navigator.setButtons((byte)-1, (byte)4);
      break;
    case 2:
      // Entering a page runs its onEnter, so the page can set its own starting state.
      this.currentPage.onEnter();
      break;
    }
  }

  public void enterPages() {
    setState((byte)1);
    this.currentPage = this.pages[0];
    this.currentPage.onSelect();
    this.tabs.reset();
    Overlay.getInstance().setVisible(false);
  }

  public void init() {
    // Centres a 176x204 area; a 240x320 screen gives offsetX 32 and offsetY 58.
    this.offsetX = ((SceneController.screenWidth - 176) / 2);
    this.offsetY = ((SceneController.screenHeight - 204) / 2);
    this.navigator = new Input(SpriteCache.loadSprite(5004001));
    this.tabImage = SpriteCache.loadSprite(5004004);
    this.pages = new BasePage[4];
    this.pages[0] = new HeroScreen();
    this.pages[1] = BattleMenu.getInstance();
    this.pages[2] = new SkillListScreen();
    this.pages[3] = new ShopScreen();
    tabIds = new byte[] { 0, 1, 2, 3 };
    int i = this.tabImage.getFrameBounds(0).width;
    int j = 2;
    // Each tab takes frame 0's width plus a 2-pixel gap, so four 30-pixel tabs span 128 pixels.
    int k = (i + j) * tabIds.length;
    this.tabGrid = new TabLayout(this.offsetX + 10, this.offsetX + 10 + k, this.offsetY + 5, tabIds.length, i, j);

    this.tabs = this.tabGrid.createRing();
    selectPage();
    setState((byte)1);
  }

  private void selectPage() {
    // The tab index picks the page directly, so the order of pages must match tabIds.
    this.currentPage = this.pages[this.tabs.getSelected()];
    this.currentPage.onSelect();
  }

  public void update() {
    switch (this.state) {
    case 1:
      handleInput();
      break;
    case 2:
      this.currentPage.update();
    }
  }

  public void paint(Graphics paramGraphics, int paramInt1, int paramInt2) {
    GameController.getInstance().renderHud(paramGraphics);
    this.navigator.draw(paramGraphics, this.offsetX, this.offsetY, this.tabs.getSelected());
    paintTabs(paramGraphics, paramInt1, paramInt2);
    // Page content starts 26 pixels below the menu top, under the tab bar; ItemPanel is painted
    // last so it covers the page.
    this.currentPage.paint(paramGraphics, this.offsetX, this.offsetY + 26);
    ItemPanel.getInstance().paint(paramGraphics, this.offsetX, this.offsetY + 20);
  }

  void handleInput() {
    if (MainCanvas.isLeftPressed()) {
      this.tabs.movePrev();
      selectPage();
    }
    else if (MainCanvas.isRightPressed()) {
      this.tabs.moveNext();
      selectPage();
    }
    else if (MainCanvas.isDownPressed()) {
      if (this.currentPage.canEnter())
        setState((byte)2);
    }
    else if (Input.isBackPressed())
      exit();
  }

  public void exit()
  {
    GameController.getInstance().returnToMap();
    Hud.clearKeys();
    GameController.scenes.mainObject.refreshMap();
    BattleScreen.getInstance().getMenu().setPrimary(null);
  }

  private void paintTabs(Graphics paramGraphics, int paramInt1, int paramInt2) {
    int first = this.tabs.getFirst();
    int last = this.tabs.getLast();
    int selected = this.tabs.getSelected();
    int y = this.tabGrid.getY();
    for (int tab = first; tab <= last; ++tab) {
      int x = this.tabGrid.getItemX(tab);
      int tabId = tabIds[tab];
      // Each tab owns a block of frames starting at its tabSlotStart entry minus one: the first is
      // the idle look, and the next three animate the selected tab, so tab 1 uses frame 4 when
      // idle and 5 to 7 when selected.
      int frame = (tab == selected) ? tabSlotStart[tabId] + this.frameStep : tabSlotStart[tabId] - 1;
      this.tabImage.drawFrame(paramGraphics, frame, 0, x, y);
    }
    // The highlight animates only while the tabs have focus; while a page is entered it holds its
    // first frame.
    if (this.state == 1)
      ++this.frameStep;
    else
      this.frameStep = 0;
    // frameStep advances after drawing and wraps once it passes 2, so the drawn frames cycle 0, 1,
    // 2.
    if (this.frameStep <= 2)
      return;
    this.frameStep = 0;
  }

  public void reset()
  {
    // Pages call this to hand input back to the tab bar.
    setState((byte)1);
  }
}
