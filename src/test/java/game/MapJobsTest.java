package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.kit.core.math.PixelMath;
import engine.kit.view.FontMetrics;
import game.actor.Hero;
import game.battle.BattleScreen;
import game.battle.MovingActor;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The first in-game jobs on the shipped maps (src/main/resources r3, r5, r13, r29): a new game
 * from the main menu to map 1_1, walking, the NPC's portrait dialogue, and the exit to the town
 * map 1_2. Each test starts a new game as a player does; from play it first goes back to the main
 * menu through the pause menu.
 */
public class MapJobsTest {

    /** Entry point 1 of map 1_1, cell (10, 10): the cell's centre x and its bottom edge. */
    private static final int START_X = 10 * 16 + 8;
    private static final int START_Y = 11 * 16;

    private GameController game;

    @Before
    public void newGame() {
        game = GameController.getInstance();
        Phone.newGame();
    }

    private static MovingActor hero() {
        return GameController.scenes.mainObject;
    }

    private FontMetrics camera() {
        return (FontMetrics) Phone.field(game, "mapCamera");
    }

    @Test
    public void aNewGameStartsTheHeroOnTheFirstMapWithThePrologueGear() {
        assertTrue(game.isMapAt(1, 1));
        assertTrue(hero() instanceof Hero);
        assertEquals(START_X, hero().getX());
        assertEquals(START_Y, hero().getY());
        assertTrue(hero().view != null);
        final BattleScreen player = BattleScreen.getInstance();
        assertEquals(99, player.animator.level);
        assertEquals(204, player.animation.getSlot(1).template.id);
        assertTrue(BattleScreen.skillSlots[2].isLearned());
    }

    @Test
    public void walkingMovesTheHeroAndTheCameraFollows() {
        final int cameraX = camera().x();
        final int cameraY = camera().y();
        Phone.hold(Phone.action(Canvas.RIGHT), 10);
        final int moved = hero().getX() - START_X;
        assertTrue("moved " + moved, moved >= 15);
        assertEquals(cameraX + moved, camera().x());
        Phone.hold(Phone.action(Canvas.DOWN), 10);
        assertTrue(hero().getY() > START_Y + 15);
        assertEquals(cameraY + hero().getY() - START_Y, camera().y());
        Phone.hold(Phone.action(Canvas.DOWN), 60);     // into the bottom edge: no slide,
        assertEquals(START_X + moved, hero().getX());
        assertEquals(30 * 16 + 1, hero().getY());      // his box's bottom on the map's
        assertEquals(30 * 16 - 320, camera().y());      // and the camera inside the map
    }

    @Test
    public void theNpcTalksInAPortraitDialogueUntilItIsClosed() {
        final StageScene dialogue = (StageScene) Phone.field(game, "dataManager");
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the dialogue text", new Phone.Check() {
            public boolean ok() {
                return ((Byte) Phone.field(dialogue, "phase")).byteValue() == 2;
            }
        });
        assertFalse(game.isMapActive());
        assertEquals(2000001, ((PortraitInfo) Phone.field(dialogue, "currentRecord")).spriteId);
        assertTrue(Phone.field(dialogue, "sprite") != null);
        assertEquals("少侠，前面就是城镇了。一路小心。", MenuJobsTest.text(dialogue.getEntities().currentPage()));
        Phone.press(Phone.SOFT_LEFT);                   // stops the typing, if still typing
        Phone.press(Phone.SOFT_LEFT);                   // no further page: the board slides out
        Phone.waitFor("the board to slide out and play to go on", new Phone.Check() {
            public boolean ok() {
                return !dialogue.isActive() && game.isMapActive();
            }
        });
    }

    @Test
    public void theExitLeadsToTheTownAndSavesTheGame() throws Exception {
        assertTrue(PixelMath.read("playerData") == null);
        Phone.hold(Phone.action(Canvas.UP), 25);
        Phone.toPlay(1, 2);
        assertEquals(START_X, hero().getX());
        assertEquals(21 * 16, hero().getY());
        assertTrue(SaveData.getHasRecordFlag());
        final byte[] saved = PixelMath.read("playerData");
        assertEquals(1, saved[0]);                      // the map the exit leads to, 1_2
        assertEquals(2, saved[1]);
    }
}
