/*
 * Starts a new game and walks the hero right, then down into the zone until the game reaches state
 * 35. It then reads the scene's private fields through Phone.field: the unit count, and the text
 * joined from every line's layout once typing has run through all lines. Last, it waits for map
 * play to come back and holds a key to show the hero walks again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anim.BattleScene;
import game.battle.MovingActor;
import lib.core.ui.text.TextLine;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * On shipped data (src/main/resources r3 m1_1.scn, r13 m1_1.dlg, r17, r29 1801): the zone
 * over cells 18..21 x 18..21 of map 1_1 runs script 1801, a cut-scene (game state 35) that loads
 * two units, types its text, waits and gives play back.
 */
public class CutSceneJobsTest {

    @Test
    public void aZoneOnTheFirstMapPlaysACutSceneAndPlayGoesOn() {
        final GameController game = GameController.getInstance();
        Phone.newGame();
        final MovingActor hero = GameController.scenes.mainObject;
        Phone.walk(Canvas.RIGHT, "the hero above the zone", new Phone.Check() {
            public boolean ok() {
                // 19 * 16 = 304, within the zone's columns 18..21 at 16 pixels a cell, so the walk
                // down then crosses the zone.
                return hero.getX() >= 19 * 16;
            }
        });
        Phone.walk(Canvas.DOWN, "the cut-scene", new Phone.Check() {
            public boolean ok() {
                return game.getState() == 35;
            }
        });
        final BattleScene scene = BattleScene.getInstance();
        Phone.waitFor("the text", new Phone.Check() {
            public boolean ok() {
                // The units and lines are read only after textLines is set.
                return Phone.field(scene, "textLines") != null;
            }
        });
        assertEquals(2, ((Object[]) Phone.field(scene, "units")).length);
        final TextLine[] lines = (TextLine[]) Phone.field(scene, "textLines");
        Phone.waitFor("the text typed out", new Phone.Check() {
            public boolean ok() {
                // typeIndex counts the typed lines, so equality with lines.length marks the end of
                // typing.
                return ((Integer) Phone.field(scene, "typeIndex")).intValue() == lines.length;
            }
        });
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            text.append(MenuJobsTest.text(lines[i].getLayout()));
        }
        assertEquals("山风骤起，林中传来喊杀之声。老者望着城镇的方向，叹道：山贼又下山了。", text.toString());
        Phone.waitFor("play", new Phone.Check() {
            public boolean ok() {
                return game.isMapActive();
            }
        });
        final int y = hero.getY();
        // Four frames of the up key must lower y, which shows the keys move the hero again after
        // the scene.
        Phone.hold(Phone.action(Canvas.UP), 4);
        assertTrue(hero.getY() < y);
    }
}
