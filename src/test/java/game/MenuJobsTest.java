/*
 * Drives the main menu through its keys. choose finds a command's position in the menu's order,
 * scrolls the ring there and confirms. Each test checks the stage reached and the message or panel
 * text shown, then returns to stage 5, the main menu. Every test begins from a menu that takes
 * keys, reached through Phone.toMainMenu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.kit.core.text.LineLayout;
import game.layout.ItemRing;
import game.menu.Banner;
import ui.Hud;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The main-menu jobs, run on the real MIDlet in MicroEmulator and worked with its keys. */
public class MenuJobsTest {

    private MainCanvas canvas;

    @Before
    public void toMenu() {
        canvas = Phone.toMainMenu();
    }

    /** Scrolls the menu ring to a command and presses the left soft key, as a player does. */
    static void choose(int command) {
        final byte[] order = (byte[]) Phone.field(MainMenu.class, "menuOrder");
        final ItemRing ring = (ItemRing) Phone.field(Phone.field(MainCanvas.getInstance(), "mainMenu"), "selectorRing");
        // The target stays -1 when the command is absent, and the assertion below turns that into
        // a failure; if a command appears twice, the last position wins.
        int target = -1;
        for (int i = 0; i < order.length; ++i) {
            if (order[i] == command) {
                target = i;
            }
        }
        assertTrue("command " + command + " is in the menu", target >= 0);
        // Only DOWN is pressed, so reaching an item above the current one relies on the ring
        // wrapping past its end. The 11-frame wait lets each scroll finish before the selection is
        // read again.
        while (ring.getSelected() != target) {
            Phone.pressAction(Canvas.DOWN);
            Phone.frames(11);
        }
        Phone.press(Phone.SOFT_LEFT);
    }

    /** The text of the message box, its wrapped lines joined. */
    static String message() {
        return text((LineLayout) Phone.field(Banner.getInstance(), "message"));
    }

    static String text(LineLayout layout) {
        final StringBuffer text = new StringBuffer();
        // The lines are joined with no separator, so the result matches the unwrapped sentence.
        for (int i = 0; i < layout.getLineCount(); ++i) {
            text.append(layout.getLine(i));
        }
        return text.toString();
    }

    @Test
    public void continueWithoutARecordAsksForANewGameFirst() {
        SaveData.setHasRecordFlag(false);
        choose(3);
        Phone.waitForStage(27);
        assertEquals("开始游戏后才能继续游戏", message());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(5);
    }

    @Test
    public void newGameOverARecordAsksFirstAndBackKeepsIt() {
        SaveData.setHasRecordFlag(true);
        choose(1);
        Phone.waitForStage(25);
        assertEquals("新游戏会清空所有记录，是否继续？", message());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(5);
        assertTrue(SaveData.getHasRecordFlag());
    }

    /** A new game over a record that holds no bag yet still empties the bag. */
    @Test
    public void aNewGameOverARecordWithNoBagSavedStartsWithAnEmptyBag() {
        SaveData.setHasRecordFlag(true);
        // Saves the record flag with no bag, so the item added next exists only in memory.
        SaveData.saveHasRecord();
        Hud.getInstance().addItem(SceneManager.makeHandle(501), 1);     // picked up, never saved
        choose(1);
        Phone.waitForStage(25);
        Phone.press(Phone.SOFT_LEFT);
        Phone.toPlay(1, 1);
        assertEquals(0, Phone.count(501));
        // Leaves play for the main menu so that later tests start from it.
        Phone.toMainMenuFromPlay();
    }

    @Test
    public void helpPagesTurnAndConfirmReturns() {
        choose(7);
        Phone.waitForStage(10);
        final Object panel = Phone.field(canvas, "pagedPanel");
        assertEquals((byte) 0, Phone.field(panel, "page"));
        Phone.pressAction(Canvas.RIGHT);
        assertEquals((byte) 1, Phone.field(panel, "page"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(5);
    }

    @Test
    public void aboutShowsTheAboutLinesAndConfirmReturns() {
        choose(9);
        Phone.waitForStage(11);
        final StringBuffer about = new StringBuffer();
        // The expected text is the about lines joined the same way text joins the layout's wrapped
        // lines.
        for (int i = 0; i < GameConfig.aboutLines.length; ++i) {
            about.append(GameConfig.aboutLines[i]);
        }
        assertEquals(about.toString(), text((LineLayout) Phone.field(Phone.field(canvas, "optionsPanel"), "view")));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(5);
    }
}
