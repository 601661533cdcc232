package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.resource.IntMap;
import app.screen.FlagChecker;
import app.screen.SceneController;
import engine.kit.core.math.PixelMath;
import engine.kit.core.text.LineLayout;
import game.menu.Banner;
import game.battle.GameSnapshot;
import game.battle.MovingActor;
import ui.Hud;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import org.junit.Before;
import org.junit.Test;

/**
 * Save, continue, tasks, the ending and map objects on the town map 1_2 (src/main/resources r5,
 * r3, r13, r29 1201-1203, r9): the keeper next to the entry gives two 回气散 (502), sets event
 * flag 1201 and begins task 1 (and, once it is over, ends it with thanks); the taoist to the left
 * ends the game; a chest above the entry and a zone to the right. Each test starts a new game and walks through map 1_1's exit to the town.
 * Continue is reached within this JVM by going back to the main menu (the pause menu's 返回菜单,
 * which saves), with the saved state first cleared in memory, so what Continue shows comes from
 * the record stores.
 */
public class SaveAndEndingJobsTest {

    private GameController game;

    @Before
    public void newGameToTheTown() {
        game = GameController.getInstance();
        Phone.newGame();
        Phone.hold(Phone.action(Canvas.UP), 25);
        Phone.toPlay(1, 2);
    }

    /** FIRE next to an NPC, then its dialogue read; returns the first page. */
    static String talk() {
        Phone.pressAction(Canvas.FIRE);
        return read();
    }

    /** Waits for the portrait dialogue's text and reads it to the end; returns the first page. */
    static String read() {
        final GameController game = GameController.getInstance();
        final StageScene dialogue = (StageScene) Phone.field(game, "dataManager");
        Phone.waitFor("the dialogue's text", new Phone.Check() {
            public boolean ok() {
                return ((Byte) Phone.field(dialogue, "phase")).byteValue() == 2;
            }
        });
        final String page = MenuJobsTest.text(dialogue.getEntities().currentPage());
        Phone.waitFor("the dialogue's pages to be read and play to go on", new Phone.Check() {
            public boolean ok() {
                if (((Byte) Phone.field(dialogue, "phase")).byteValue() == 2) {
                    Phone.press(Phone.SOFT_LEFT);       // stops the typing, or pages on, or closes
                }
                return game.isMapActive();
            }
        });
        return page;
    }

    /** Holds LEFT until the hero is at x or left of it. */
    static void walkLeftTo(final int x) {
        Phone.walk(Canvas.LEFT, "the hero at x " + x, new Phone.Check() {
            public boolean ok() {
                return hero().getX() <= x;
            }
        });
    }

    private static MovingActor hero() {
        return GameController.scenes.mainObject;
    }

    /** Continue brings the hero back to the town at the spot where the game was saved. */
    @Test
    public void continueReturnsToTheSavedMapAndSpot() {
        walkLeftTo(120);
        final int x = hero().getX();
        final int y = hero().getY();
        Phone.toMainMenuFromPlay();
        SaveData.playerState = new GameSnapshot();
        MenuJobsTest.choose(3);
        Phone.toPlay(1, 2);
        assertEquals(x, hero().getX());
        assertEquals(y, hero().getY());
    }

    /**
     * The keeper's gift and event flag are written by the save and read back by Continue;
     * his script, run again, sees the flag: other words and no second gift.
     */
    @Test
    public void theBagAndTheFlagsComeBackWithContinue() {
        assertTrue(talk().startsWith("客官，这两包回气散送你。"));
        assertEquals(2, Phone.count(502));
        Phone.toMainMenuFromPlay();
        Hud.getInstance().clear();
        SaveData.playerState = new GameSnapshot();
        MenuJobsTest.choose(3);
        Phone.toPlay(1, 2);
        assertEquals(2, Phone.count(502));
        assertEquals(1, SaveData.playerState.hasFlag(1201));
        assertEquals("客官又来了，回气散可还够用？", talk());
        assertEquals(2, Phone.count(502));
    }

    /**
     * The keeper's script begins task 1, whose notice the map shows; the task is saved, and
     * after Continue the map shows it again on entry.
     */
    @Test
    public void aTaskBegunByAScriptIsShownAndKeptOverContinue() {
        final FlagChecker tasks = FlagChecker.getInstance();
        talk();
        assertEquals("击败山贼 0/3", Phone.field(tasks, "notice"));
        assertFalse(tasks.check(1));
        Phone.toMainMenuFromPlay();
        tasks.clearFlag(1);
        tasks.reset();
        MenuJobsTest.choose(3);
        Phone.toPlay(1, 2);
        assertEquals("击败山贼 0/3", Phone.field(tasks, "notice"));
        assertTrue(((Integer) Phone.field(tasks, "noticeTimer")).intValue() > 0);
    }

    /**
     * Walking out of the town saves the game: the records then hold map 1_1 (entered at the
     * exit's entry point, no saved spot), the keeper's flag and the gift.
     */
    @Test
    public void theExitSavesWhatWasGainedInTown() throws Exception {
        talk();
        Phone.hold(Phone.action(Canvas.DOWN), 25);
        Phone.toPlay(1, 1);
        final GameSnapshot saved = new GameSnapshot();
        saved.readFrom(new DataInputStream(new ByteArrayInputStream(PixelMath.read("playerData"))));
        assertEquals(1, saved.kind);
        assertEquals(1, saved.level);
        assertEquals(Integer.MIN_VALUE, saved.lastSaveA);
        assertEquals(1, saved.hasFlag(1201));
        Hud.getInstance().clear();
        SaveData.loadBag();
        assertEquals(2, Phone.count(502));
    }

    /**
     * The taoist's script sets game state 1: the last story paragraph scrolls up, then
     * "祝您游戏愉快!" rises to the centre (faster with LEFT held), and a key leads through the
     * loading bar to the main menu with the records, the bag, the flags and the tasks cleared.
     */
    @Test
    public void theEndingScrollsTheStoryAndReturnsToTheMenu() throws Exception {
        talk();                                         // the keeper's gift, flag and task
        walkLeftTo(90);
        talk();
        final MainCanvas canvas = MainCanvas.getInstance();
        assertEquals(20, canvas.getStage());
        final LineLayout story = (LineLayout) Phone.field(canvas, "storyLayout");
        assertTrue(MenuJobsTest.text(story).startsWith("山贼伏诛，村庄重归安宁。"));
        final Object scroller = Banner.find(story);
        final int offset = ((Integer) Phone.field(scroller, "offset")).intValue();
        Phone.frames(4);
        assertTrue(((Integer) Phone.field(scroller, "offset")).intValue() < offset);
        waitLong("the closing line", new Phone.Check() {
            public boolean ok() {
                return ((Byte) Phone.field(canvas, "subState")).byteValue() == 2;
            }
        });
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.action(Canvas.LEFT));
        Phone.waitFor("the closing line at the centre", new Phone.Check() {
            public boolean ok() {
                return ((Short) Phone.field(canvas, "helpScrollY")).shortValue() == SceneController.centerY;
            }
        });
        display.keyReleased(Phone.action(Canvas.LEFT));
        Phone.frames(2);
        Phone.pressAction(Canvas.FIRE);
        Phone.waitForStage(4);
        Phone.toMainMenu();
        assertFalse(SaveData.getHasRecordFlag());
        assertNull(PixelMath.read("playerData"));
        assertEquals(0, Phone.count(502));
        assertEquals(0, SaveData.playerState.hasFlag(1201));
        assertEquals(0, ((IntMap) Phone.field(FlagChecker.getInstance(), "running")).size());
    }

    /**
     * FIRE on the chest above the entry opens it to the reward panel of item list 1 (two
     * 回气散, one 聚气丹), and FIRE takes them; the open chest gives nothing more. Stepping into
     * the zone to its right runs the zone's scene event, whose step runs script 1203 (a few
     * words); the event runs once, so stepping in again does nothing.
     */
    @Test
    public void aChestGivesItsRewardAndAZoneRunsItsEventOnce() {
        Phone.walk(Canvas.UP, "the hero on the chest's cell", new Phone.Check() {
            public boolean ok() {
                return hero().getY() < 17 * 16;
            }
        });
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("the reward panel", new Phone.Check() {
            public boolean ok() {
                return game.getState() == 30;
            }
        });
        Phone.pressAction(Canvas.FIRE);
        Phone.waitFor("play on the map", new Phone.Check() {
            public boolean ok() {
                return game.isMapActive();
            }
        });
        assertEquals(2, Phone.count(502));
        assertEquals(1, Phone.count(501));
        Phone.pressAction(Canvas.FIRE);
        Phone.frames(8);
        assertEquals(2, game.getState());
        assertEquals(2, Phone.count(502));

        final StageScene dialogue = (StageScene) Phone.field(game, "dataManager");
        final Phone.Check inTheZoneOrTalking = new Phone.Check() {
            public boolean ok() {
                return hero().getX() >= 14 * 16 || dialogue.isActive();
            }
        };
        Phone.walk(Canvas.RIGHT, "the zone", inTheZoneOrTalking);
        assertEquals("城门外山贼出没，少侠小心。", read());
        walkLeftTo(12 * 16);
        Phone.walk(Canvas.RIGHT, "the zone again", inTheZoneOrTalking);
        Phone.frames(4);
        assertFalse(dialogue.isActive());
    }

    /**
     * The zone in column 16 opens the viewport window of cells (15, 5) to (29, 24): walking
     * left, the hero stops at its left side, and the camera shows only the window.
     */
    @Test
    public void anOpenWindowHoldsTheHeroAndTheCamera() {
        Phone.walk(Canvas.UP, "the hero above the zone", new Phone.Check() {
            public boolean ok() {
                return hero().getY() < 13 * 16;
            }
        });
        Phone.walk(Canvas.RIGHT, "the window", new Phone.Check() {
            public boolean ok() {
                return game.mapView.getMinX() > 0;
            }
        });
        Phone.hold(Phone.action(Canvas.LEFT), 20);
        assertEquals(15 * 16 + 6, hero().getX());       // his box's left side on the window's
        assertEquals(15 * 16, game.mapCamera.x());
        assertEquals(5 * 16, game.mapCamera.y());
    }

    /** Phone.waitFor with a longer limit, for the story text's scroll (about 25 seconds). */
    private static void waitLong(String what, Phone.Check check) {
        for (int i = 0; i < 60 * 8 && !check.ok(); ++i) {
            Phone.frames(1);
        }
        assertTrue(what, check.ok());
    }
}
