package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.battle.BattleScreen;
import game.battle.BattleUnit;
import game.battle.BossStage;
import game.battle.nothing.SkillSlot;
import app.resource.IntMap;
import app.screen.FlagChecker;
import ui.Hud;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The fight jobs on the shipped data: the bandit pets of map 1_1 (r5/m1_1.gdf) lead to battle
 * map 10_1: the one left of the start to a battle unit (spawn set 1) and a boss (kind 3), the
 * three on row 16 (ids 1701-1703) to that battle unit alone. Each test starts a new game, walks
 * the hero into a bandit and plays the battle with the phone's keys.
 */
public class BattleJobsTest {

    private GameController game;
    private BattleScreen hero;

    @Before
    public void newGameToBattle() {
        game = GameController.getInstance();
        Phone.newGame();
        hero = BattleScreen.getInstance();
    }

    private static void waitFor(String what, Phone.Check check) {
        Phone.waitFor(what, check);
    }

    /**
     * Once the hero's grace after entering is over, walks him left into the cell of the bandit
     * with the boss, to the battle.
     */
    private void encounter() {
        toTheEndOfTheGrace();
        Phone.hold(Phone.action(Canvas.LEFT), 14);
        toTheBattle();
    }

    private static void toTheEndOfTheGrace() {
        waitFor("the end of the hero's grace", new Phone.Check() {
            public boolean ok() {
                return GameController.scenes.mainObject.canInteract();
            }
        });
    }

    /** Walks the hero down to row 16 and right into the next bandit there, to the battle. */
    private void meetABandit() {
        Phone.walk(Canvas.DOWN, "row 16", new Phone.Check() {
            public boolean ok() {
                return GameController.scenes.mainObject.getY() >= 17 * 16;
            }
        });
        toTheEndOfTheGrace();
        Phone.walk(Canvas.RIGHT, "a bandit", new Phone.Check() {
            public boolean ok() {
                return !game.isMapActive();
            }
        });
        toTheBattle();
    }

    /** Waits for play on the battle map, until the hero stands after his entry pose. */
    private void toTheBattle() {
        Phone.toPlay(10, 1);
        waitFor("the hero to stand", new Phone.Check() {
            public boolean ok() {
                return BattleScreen.getInstance().getDirection() == 1;
            }
        });
    }

    private static Vector enemies() {
        return GameController.scenes.kinds;
    }

    private static BattleUnit enemy(Class kind) {
        for (int i = 0; i < enemies().size(); ++i) {
            if (kind.isInstance(enemies().elementAt(i))) {
                return (BattleUnit) enemies().elementAt(i);
            }
        }
        throw new AssertionError("no " + kind.getName());
    }

    /** Faces the enemy, closes in and attacks until the check holds. */
    private void strike(BattleUnit target, Phone.Check until) {
        final long end = System.currentTimeMillis() + 30000;
        while (!until.ok()) {
            assertTrue("striking the enemy in time", System.currentTimeMillis() < end);
            if (!game.isMapActive() || hero.isBusy()) {
                Phone.frames(1);
                continue;
            }
            final int dx = target.getX() - hero.getX();
            final int toward = Phone.action(dx < 0 ? Canvas.LEFT : Canvas.RIGHT);
            if (Math.abs(dx) > 40) {
                Phone.hold(toward, 2);
            } else if (hero.getState() != (dx < 0 ? 3 : 4)) {
                Phone.press(toward);
            } else {
                Phone.pressAction(Canvas.FIRE);
                Phone.frames(3);
            }
        }
    }

    private void whileHeld(int keyCode, Phone.Check during) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Phone.frames(3);
        final boolean ok = during.ok();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Phone.frames(2);
        assertTrue(ok);
    }

    private void waitForState(String what, final int state) {
        waitFor(what, new Phone.Check() {
            public boolean ok() {
                return game.getState() == state;
            }
        });
    }

    /** Strikes every enemy until it is down. */
    private void defeatAll() {
        final BattleUnit[] units = new BattleUnit[enemies().size()];
        enemies().copyInto(units);
        for (int i = 0; i < units.length; ++i) {
            final BattleUnit unit = units[i];
            strike(unit, new Phone.Check() {
                public boolean ok() {
                    return unit.isFlipped();
                }
            });
        }
    }

    /**
     * A bandit with no boss starts the battle; the hero uses the items of both HUD slots
     * (HP to half, then BC back after a skill), guards and strikes the enemy down; the results
     * panel offers the reward group, and accepting it brings him back to map 1_1 with the items in
     * the bag.
     */
    @Test
    public void aBanditLeadsToAFightWhoseRewardsComeBackToTheMap() {
        Hud.getInstance().addItem(SceneManager.makeHandle(501), 1);
        Hud.getInstance().addItem(SceneManager.makeHandle(502), 1);
        meetABandit();
        assertTrue(game.battleMode);
        assertEquals(1, enemies().size());
        assertEquals(hero.actCounter.getMax(), hero.actCounter.getValue());

        Phone.pressAction(Canvas.GAME_D);               // slot 4: 聚气丹, HP to half
        assertEquals(0, Phone.count(501));
        assertEquals(hero.actCounter.getMax() / 2, hero.actCounter.getValue());

        final int bc = hero.bcCounter.getValue();
        Phone.pressAction(Canvas.GAME_A);
        waitForState("the skill", 21);
        waitFor("the skill's end", new Phone.Check() {
            public boolean ok() {
                return game.isMapActive() && !hero.isBusy();
            }
        });
        assertEquals(bc - BattleScreen.skillSlots[0].getCost(), hero.bcCounter.getValue());
        Phone.press('#');                               // slot 5: 回气散, BC up by 30 %
        assertEquals(0, Phone.count(502));
        final int max = hero.bcCounter.getMax();
        assertEquals(Math.min(max, bc - BattleScreen.skillSlots[0].getCost() + max * 30 / 100), hero.bcCounter.getValue());

        whileHeld(Phone.action(Canvas.DOWN), new Phone.Check() {
            public boolean ok() {
                return hero.getDirection() == 34;
            }
        });

        defeatAll();
        waitForState("the results panel", 30);
        assertEquals(2, ((app.screen.ItemList) Phone.field(game, "panelWindow")).getEntries().length);
        Phone.pressAction(Canvas.FIRE);
        Phone.toPlay(1, 1);
        assertEquals(2, Phone.count(502));
        assertEquals(1, Phone.count(501));
    }

    /**
     * At 0 HP the hero falls and "是否继续游戏？" asks; yes fights the battle again from the
     * start, no leaves for the main menu.
     */
    @Test
    public void defeatAsksWhetherToContinue() {
        encounter();
        final BattleUnit boss = enemy(BossStage.class);
        hero.actCounter.setValue(1);                     // one more hit of the boss fells him
        waitForState("the continue query", 6);
        assertTrue(hero.actCounter.getValue() <= 0);
        Phone.press(Phone.SOFT_LEFT);
        waitFor("the battle again", new Phone.Check() {
            public boolean ok() {
                return game.isMapActive();
            }
        });
        assertTrue(game.isMapAt(10, 1));
        assertEquals(hero.actCounter.getMax(), hero.actCounter.getValue());
        assertEquals(2, enemies().size());
        assertFalse(enemies().contains(boss));

        hero.actCounter.setValue(1);
        waitForState("the continue query", 6);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForStage(5);
    }

    /**
     * The keeper's task 击败山贼 counts each of the three bandits of row 16 beaten, as a met
     * bandit stays away; back on the map its notice shows the count, and after the third win its
     * end, until the keeper, talked to again, thanks the hero and ends the task.
     */
    @Test
    public void theKeepersTaskEndsWithTheThirdBanditBeaten() {
        Phone.hold(Phone.action(Canvas.UP), 25);
        Phone.toPlay(1, 2);
        SaveAndEndingJobsTest.talk();                   // the keeper begins task 1
        Phone.hold(Phone.action(Canvas.DOWN), 25);
        Phone.toPlay(1, 1);
        for (int won = 1; won <= 3; ++won) {
            meetABandit();
            defeatAll();
            waitForState("the results panel", 30);
            Phone.pressAction(Canvas.FIRE);
            Phone.toPlay(1, 1);
            assertEquals("击败山贼 " + won + "/3", Phone.field(FlagChecker.getInstance(), "notice"));
        }
        assertTrue(FlagChecker.getInstance().check(1));
        SaveAndEndingJobsTest.walkLeftTo(168);
        Phone.walk(Canvas.UP, "the town", new Phone.Check() {
            public boolean ok() {
                return game.isMapAt(1, 2);
            }
        });
        Phone.toPlay(1, 2);
        assertEquals("山贼已除，多谢少侠！", SaveAndEndingJobsTest.talk());
        assertEquals(0, ((IntMap) Phone.field(FlagChecker.getInstance(), "running")).size());
    }

    /**
     * In the trial build (GameConfig.mode 5, every start) the boss's end shows the trial
     * notice (stage 23), whose confirm key leaves for the main menu.
     */
    @Test
    public void inTheTrialBuildTheBossEndShowsTheNotice() {
        encounter();
        final BattleUnit boss = enemy(BossStage.class);
        strike(boss, new Phone.Check() {
            public boolean ok() {
                return MainCanvas.getInstance().getStage() == 23;
            }
        });
        assertTrue(boss.isFlipped());
        Phone.frames(4);
        assertEquals(23, MainCanvas.getInstance().getStage());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForStage(5);
    }

    /**
     * A skill cools down while it runs; a hit takes the damage the rules compute (the
     * hero's attack less the enemy's defence) off the enemy's HP, and an enemy dies at 0 HP.
     */
    @Test
    public void aSkillCoolsDownAndAHitTakesTheComputedDamage() {
        encounter();
        final SkillSlot skill = BattleScreen.skillSlots[0];
        assertTrue(skill.isReady());
        Phone.pressAction(Canvas.GAME_A);
        waitForState("the skill", 21);
        assertFalse(skill.isReady());
        waitFor("the skill's end", new Phone.Check() {
            public boolean ok() {
                return game.isMapActive() && !hero.isBusy();
            }
        });
        Phone.frames(2);
        assertTrue(skill.isReady());

        final BattleUnit boss = enemy(BossStage.class);
        final int hp = boss.getPadX();
        strike(boss, new Phone.Check() {
            public boolean ok() {
                return boss.getPadX() != hp;
            }
        });
        assertEquals(hero.animator.getAttr(0) - boss.animator.getAttr(1), hp - boss.getPadX());
        assertTrue(boss.getPadX() > 0);
        assertFalse(boss.isFlipped());
        strike(boss, new Phone.Check() {
            public boolean ok() {
                return boss.getPadX() <= 0;
            }
        });
        waitFor("the boss's fall", new Phone.Check() {
            public boolean ok() {
                return boss.isFlipped();
            }
        });
    }
}
