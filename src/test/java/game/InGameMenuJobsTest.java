package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screen.ItemDetailScreen;
import app.screen.ItemDialog;
import engine.kit.core.math.PixelMath;
import engine.kit.view.FontMetrics;
import game.battle.BattleScreen;
import game.battle.ItemAction;
import game.layout.ItemRing;
import ui.BattleMenu;
import ui.Hud;
import ui.ItemPanel;
import ui.ItemSlot;
import ui.MainScreen;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The in-game menus on map 1_1, each reached from play as a player does: the pause menu (menu
 * soft key), the character menu (page soft key) with its hero, equipment and bag, skills and shop
 * pages, the item window (confirm on an item shown from the bag tab), and the map overview (the
 * clear key). Each test starts a new game with an empty bag.
 */
public class InGameMenuJobsTest {

    private GameController game;
    private MainCanvas canvas;

    @Before
    public void newGame() {
        game = GameController.getInstance();
        Phone.newGame();
        canvas = MainCanvas.getInstance();
        Hud.getInstance().clear();
    }

    private void waitForPlay() {
        Phone.waitFor("play on the map", new Phone.Check() {
            public boolean ok() {
                return game.isMapActive() && !canvas.pauseMenuOpen;
            }
        });
    }

    /** The character menu's selected tab: 0 hero, 1 equipment and bag, 2 skills, 3 shop. */
    private static int tab() {
        return ((ItemRing) Phone.field(MainScreen.getInstance(), "tabs")).getSelected();
    }

    @Test
    public void thePauseMenuOpensSettingsAndHelpAndAsksBeforeReturningToTheMainMenu() {
        Phone.hold(Phone.SOFT_LEFT, 2);                 // a press over two frames opens it once
        assertTrue(canvas.pauseMenuOpen);
        assertEquals(0, ((ItemRing) Phone.field(canvas, "itemRing")).getSelected());
        // MicroEmulator has touch, so 设置 is listed: 继续游戏, 设置, 帮助, 返回菜单
        assertEquals(4, ((byte[]) Phone.field(MainCanvas.class, "menuCommands")).length);
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(9);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(8);
        assertTrue(canvas.pauseMenuOpen);
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(10);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(8);
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("确定返回主菜单吗？", MenuJobsTest.message());
        Phone.press(Phone.SOFT_RIGHT);                  // no: the question goes, the menu stays
        assertFalse(((Boolean) Phone.field(canvas, "inputLocked")).booleanValue());
        assertTrue(canvas.pauseMenuOpen);
        Phone.pressAction(Canvas.RIGHT);                // round to 继续游戏
        Phone.press(Phone.SOFT_LEFT);
        waitForPlay();
        Phone.toMainMenuFromPlay();
    }

    @Test
    public void theCharacterMenuShowsTheHeroTheBagAndUpgradesAnEquippedItem() {
        final ItemAction sword = SceneManager.makeHandle(1);
        Hud.getInstance().addItem(sword, 1);
        Phone.hold(Phone.SOFT_RIGHT, 2);
        assertEquals(16, game.getState());
        assertEquals(0, tab());
        final Object hero = ((Object[]) Phone.field(MainScreen.getInstance(), "pages"))[0];
        assertEquals(Arrays.toString(PixelMath.toDigits(BattleScreen.getInstance().animator.level)),
                Arrays.toString((int[]) Phone.field(hero, "levelDigits")));
        Phone.pressAction(Canvas.RIGHT);
        assertEquals(1, tab());
        final BattleMenu equipment = BattleMenu.getInstance();
        Phone.pressAction(Canvas.DOWN);                 // into the page: the bag row
        assertEquals(1, equipment.state);
        Phone.press(Phone.SOFT_LEFT);                   // the bag item's view
        assertSame(sword, Phone.field(ItemPanel.getInstance(), "item"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.pressAction(Canvas.UP);                   // to the equipment slots, then the weapon
        Phone.pressAction(Canvas.UP);
        assertEquals(2, equipment.state);
        final ItemAction weapon = BattleScreen.getInstance().animation.getSlot(0);
        Phone.press(Phone.SOFT_LEFT);                   // the options: 查看, 升级
        assertEquals(3, equipment.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, equipment.state);
        assertSame(weapon, Phone.field(ItemPanel.getInstance(), "item"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.pressAction(Canvas.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, equipment.state);
        assertEquals("您是否要升级这件装备？", MenuJobsTest.message());
        final int variant = weapon.variant;
        final int attack = BattleScreen.getInstance().animator.getAttr(0) - weapon.getStats()[0];
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(variant + 1, weapon.variant);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, equipment.state);
        Phone.press(Phone.SOFT_RIGHT);                  // leaves the page: back on the hero's tab
        Phone.pressAction(Canvas.LEFT);
        final int[] digits = PixelMath.toDigits(attack + weapon.getStats()[0]);
        assertEquals(Arrays.toString(digits), Arrays.toString(Arrays.copyOf(((int[][]) Phone.field(hero, "rows"))[0], digits.length)));
        Phone.press(Phone.SOFT_RIGHT);
        waitForPlay();
    }

    @Test
    public void theSkillsPageShowsASkillsDetail() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pressAction(Canvas.RIGHT);
        Phone.pressAction(Canvas.RIGHT);
        assertEquals(2, tab());
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.DOWN);                 // the second row
        Phone.press(Phone.SOFT_LEFT);
        assertSame(BattleScreen.skillSlots[1], Phone.field(ItemPanel.getInstance(), "selectedSkill"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        waitForPlay();
    }

    @Test
    public void theShopShowsTheBagWithSellPricesAndStaysShutWhileTheBagIsEmpty() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pressAction(Canvas.LEFT);                 // round to the last tab
        assertEquals(3, tab());
        Phone.pressAction(Canvas.DOWN);                 // an empty bag: not entered
        assertEquals((byte) 1, Phone.field(MainScreen.getInstance(), "state"));   // still on the tabs
        Phone.press(Phone.SOFT_RIGHT);
        waitForPlay();
        final ItemAction pill = SceneManager.makeHandle(502);
        Hud.getInstance().addItem(SceneManager.makeHandle(1), 1);
        Hud.getInstance().addItem(pill, 2);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pressAction(Canvas.LEFT);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertSame(pill, Phone.field(ItemPanel.getInstance(), "item"));
        assertTrue(((Boolean) Phone.field(ItemPanel.getInstance(), "forSale")).booleanValue());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        waitForPlay();
    }

    @Test
    public void theItemWindowShowsAComponentAndUsingItTradesTheItemForItsComponents() {
        Hud.getInstance().addItem(SceneManager.makeHandle(501), 1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pressAction(Canvas.LEFT);                 // the shop tab: the bag
        Phone.pressAction(Canvas.DOWN);
        Phone.press(Phone.SOFT_LEFT);                   // 聚气丹's view, then its item window
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(7, game.getState());
        assertEquals(1, ItemDialog.getInstance().getMode());
        Phone.press(Canvas.KEY_NUM0);                   // the detail button: the component's view
        final ItemDetailScreen screen = (ItemDetailScreen) Phone.field(ItemDialog.getInstance(), "screen");
        assertEquals(ItemDetailScreen.MODE_DETAIL, screen.getMode());
        assertEquals(502, ((ItemAction) Phone.field(ItemPanel.getInstance(), "item")).template.id);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(ItemDetailScreen.MODE_LIST, screen.getMode());
        Phone.press(Phone.SOFT_LEFT);                   // use: 回气散 x2 into the bag
        waitForPlay();
        assertEquals(2, ((ItemSlot) Hud.getInstance().findAll(502).elementAt(0)).getCount());
        assertTrue(Hud.getInstance().findAll(501).isEmpty());
    }

    @Test
    public void theMapOverviewZoomsScrollsAndReturns() {
        Phone.hold(-8, 2);                              // the clear key: the map button
        assertEquals(31, game.getState());
        final MapView overview = (MapView) Phone.field(game, "menuCursor");
        final FontMetrics camera = (FontMetrics) Phone.field(game, "menuCamera");
        assertEquals(8, overview.getCellSize());
        Phone.pressAction(Canvas.FIRE);
        assertEquals(7, overview.getCellSize());
        Phone.press(-8);
        Phone.press(-8);
        assertEquals(9, overview.getCellSize());
        final int x = camera.x();
        Phone.hold(Phone.action(Canvas.RIGHT), 2);
        assertTrue(camera.x() >= x + 20);
        Phone.press(Phone.SOFT_RIGHT);
        waitForPlay();
    }
}
