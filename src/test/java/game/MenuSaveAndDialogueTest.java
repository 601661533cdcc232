package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screen.Fonts;
import engine.kit.core.text.LineLayout;
import game.layout.GridLayout;
import game.layout.ItemRing;
import lib.core.ui.text.TextLine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/**
 * On the running MIDlet: the main menu's ring, the "option" record, and the portrait dialogue
 * typing a long sentence.
 */
public class MenuSaveAndDialogueTest {

    /** The sentence of record 1 in src/test/resources/r13/dialogueTest. */
    private static final String SENTENCE = "少侠请留步，前方山路崎岖难行，妖兽昼伏夜出，你若执意要去，须先到镇上的铁匠铺买一把好剑，再去药铺备足伤药，否则只怕有去无回。";

    private MainCanvas canvas;

    @Before
    public void toMenu() {
        canvas = Phone.toMainMenu();
    }

    /** Taps a key on the main menu, waits out the scroll and returns the selected item. */
    private int tap(int gameAction) {
        final Object menu = Phone.field(canvas, "mainMenu");
        Phone.pressAction(gameAction);
        Phone.waitFor("the scroll to end", new Phone.Check() {
            public boolean ok() {
                return ((Byte) Phone.field(menu, "phase")).byteValue() == MainMenu.PHASE_IDLE;
            }
        });
        return ((ItemRing) Phone.field(menu, "selectorRing")).getSelected();
    }

    /** Each tap moves the menu one item; up from the first item gives the last, down from the last the first. */
    @Test
    public void eachTapMovesTheMenuOneItemAndWrapsAtBothEnds() {
        final ItemRing ring = (ItemRing) Phone.field(Phone.field(canvas, "mainMenu"), "selectorRing");
        final int count = ((byte[]) Phone.field(MainMenu.class, "menuOrder")).length;
        for (int i = ring.getSelected(); i > 0; --i) {
            assertEquals(i - 1, tap(Canvas.UP));
        }
        assertEquals(count - 1, tap(Canvas.UP));
        assertEquals(0, tap(Canvas.DOWN));
    }

    /** Without an "option" record the options are 60 and on; saved options read back as saved. */
    @Test
    public void optionsDefaultWithoutARecordAndReadBackAsSaved() throws Exception {
        try {
            RecordStore.deleteRecordStore("option");
        } catch (RecordStoreNotFoundException e) {
            // none yet
        }
        SaveData.optionValue = 5;
        SaveData.optionFlag = false;
        SaveData.loadOptions();
        assertEquals(60, SaveData.optionValue);
        assertTrue(SaveData.optionFlag);

        SaveData.optionValue = 30;
        SaveData.optionFlag = false;
        SaveData.saveOptions();
        SaveData.optionValue = 0;
        SaveData.optionFlag = true;
        SaveData.loadOptions();
        assertEquals(30, SaveData.optionValue);
        assertFalse(SaveData.optionFlag);
    }

    /**
     * The portrait dialogue (StageScene, side 2) wraps the sentence to its panel, types each page to
     * its end and pages on by itself until the whole sentence has shown and the panel slides out.
     */
    @Test
    public void aLongSentenceIsWrappedToThePanelAndTypedToTheEnd() {
        final StageScene scene = new StageScene();
        scene.loadScript("/r13", "dialogueTest");
        scene.initBoard();
        final TextLine typewriter = new TextLine();
        scene.setMenu(typewriter);
        assertTrue(scene.select(1, (byte) 2));
        final int width = ((GridLayout) Phone.field(scene, "board")).getViewBounds().width;
        final Graphics g = Image.createImage(240, 320).getGraphics();
        final StringBuffer shown = new StringBuffer();
        LineLayout page = null;
        for (int frame = 0; frame < 1000 && scene.isActive(); ++frame) {
            scene.update();
            if (typewriter.getLayout() != page) {
                page = typewriter.getLayout();
                for (int i = 0; i < page.getLineCount(); ++i) {
                    assertTrue(Fonts.getFont().stringWidth(page.getLine(i)) <= width);
                    shown.append(page.getLine(i));
                }
            }
            scene.draw(g);
        }
        assertFalse(scene.isActive());
        assertTrue(page.getLineCount() > 1);
        assertEquals(SENTENCE, shown.toString());
    }
}
