package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.command.CommandQueue;
import engine.mobile.core.gfx.Sprite;
import engine.mobile.core.gfx.Texture;
import game.battle.BattleScreen;
import game.battle.ItemAction;
import game.battle.PlayerUnit;
import game.battle.actor.ActorAnimator;
import game.actor.FramePlayer;
import game.actor.Monster;
import game.data.TemplateRegistry;
import ui.Hud;
import ui.ItemSlot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts under every in-game job, on the started MIDlet: sheets and animations from the sprite
 * cache, a script run through the engine and the command queue, the templates the battle reads,
 * and the bag saved and loaded.
 */
public class CoreJobsTest {

    @BeforeClass
    public static void start() {
        Phone.toMainMenu();
    }

    /** The battle-start help, loaded from /r1 at start, plays once to its end as state 32 awaits it. */
    @Test
    public void aSheetFromAPackPlaysItsAnimationToTheEnd() {
        final Sprite help = SpriteCache.loadSprite(5003008);
        assertNotNull(help);
        final short[] steps = help.frames.animations[0];
        for (int i = 1; i < steps.length; ++i) {
            help.tick();
            assertFalse(help.isFinished());
            assertEquals(steps[i], help.getFrame());
        }
        help.tick();
        assertTrue(help.isFinished());
        assertEquals(steps[0], help.getFrame());
    }

    /** A frame with a palette (/r26) is the sheet in the palette's colours; frame 0 keeps the png's. */
    @Test
    public void aPaletteFrameRecoloursTheSheet() {
        final int own = pixel(SpriteCache.getImage(5010004, 0));
        SpriteCache.loadSheet("/r1", 5010004, new int[] {0, 999}, (byte) 1, false);
        try {
            assertEquals(own, pixel(SpriteCache.getImage(5010004, 0)));
            assertEquals(0xFF0000, pixel(SpriteCache.getImage(5010004, 999)) & 0xFFFFFF);
        } finally {
            SpriteCache.releaseSpriteFrame(5010004, 0);
            SpriteCache.releaseSpriteFrame(5010004, 999);
        }
    }

    private static int pixel(Texture texture) {
        final int[] argb = new int[1];
        texture.getImage().getRGB(argb, 0, 1, 0, 0, 1, 1);
        return argb[0];
    }

    /**
     * /r29/9901.sse (test resources): "if (!isEventOver(901)) { beginScript(2); overEvent(901);
     * addProp(getRandomInt(501, 502), getRandomInt(2, 3)); overScript(); }", run as the game runs an
     * event's script. Its commands wait in the queue that the map loop runs in battle phase 2; the
     * second run finds the event over and queues nothing.
     */
    @Test
    public void aScriptQueuesCommandsThatSetTheFlagAndGiveTheItem() {
        final byte phase = GameController.getInstance().getBattlePhase();
        final int potions = Phone.count(501);
        assertEquals(0, SaveData.playerState.hasFlag(901));
        assertEquals(9901, MainCanvas.loadSoundEffect(9901));
        assertEquals(0, SaveData.playerState.hasFlag(901));
        assertEquals(2, GameController.getInstance().getBattlePhase());
        assertTrue(CommandQueue.getInstance().processAll());
        assertEquals(1, SaveData.playerState.hasFlag(901));
        assertEquals(potions + 2, Phone.count(501));

        MainCanvas.loadSoundEffect(9901);
        assertTrue(CommandQueue.getInstance().isEmpty());
        GameController.getInstance().setBattlePhase(phase);
    }

    /**
     * The battle's reads of the templates: an enemy's attributes are the growth table its
     * template names (/r2 template.txt, frames.txt), and the hero's attack rises by the
     * difference of his sword's stat rows (stats.txt) when the sword goes from +0 to +1.
     */
    @Test
    public void theBattleReadsAnEnemysAndAnItemsValuesFromTheTemplates() {
        final PlayerUnit enemy = new PlayerUnit();
        enemy.initData(1);
        final int[] growth = TemplateRegistry.toInts(row("frames.txt", Integer.parseInt(row("template.txt", 1)[1]))[1]);
        assertEquals(growth[0], enemy.animator.getAttr(0));
        assertEquals(growth[8], enemy.animator.getAttr(8));

        final ActorAnimator hero = BattleScreen.getInstance().animator;
        final ItemAction sword = BattleScreen.getInstance().animation.getSlot(0);
        final String[] stats = row("stats.txt", sword.template.appearance.paletteId);
        final int attack = hero.getAttr(0) - TemplateRegistry.toInts(stats[1])[0];
        sword.variant = 1;
        hero.reset();
        assertEquals(attack + TemplateRegistry.toInts(stats[2])[0], hero.getAttr(0));
        sword.variant = 0;
        hero.reset();
    }

    private static String[] row(String table, int id) {
        final String[][] rows = TemplateRegistry.readTable("/r2", table);
        for (int i = 0; i < rows.length; ++i) {
            if (Integer.parseInt(rows[i][0]) == id) {
                return rows[i];
            }
        }
        throw new AssertionError(table + " has no record " + id);
    }

    /** The bag saved to its record, cleared and loaded back keeps each stack, variants apart. */
    @Test
    public void theBagSavedAndLoadedKeepsItsItems() {
        final Hud bag = Hud.getInstance();
        bag.clear();
        bag.addItem(SceneManager.makeHandle(502), 2);
        bag.addItem(SceneManager.makeHandle(502), 1);
        bag.addItem(SceneManager.makeHandle(1), 1);
        final ItemAction upgraded = SceneManager.makeHandle(1);
        upgraded.variant = 2;
        bag.addItem(upgraded, 1);
        SaveData.saveBag();
        bag.clear();
        assertEquals(0, Phone.count(502));

        SaveData.loadBag();
        assertEquals(3, Phone.count(502));
        final Vector swords = bag.findAll(1);
        assertEquals(2, swords.size());
        assertEquals(0, ((ItemSlot) swords.elementAt(0)).getItem().variant);
        assertEquals(2, ((ItemSlot) swords.elementAt(1)).getItem().variant);
    }

    /** A path round a wall takes the shorter way once a cheaper route to a cell turns up. */
    @Test
    public void aPathTakesTheShortestWayRoundAWall() {
        final short w = 1 << 12;
        final PathGridView grid = new PathGridView(16, 16);
        grid.setTiles(null, new short[][] {{0, 0, 0, 0, 0, 0, 0}, {0, 0, w, 0, w, 0, 0}, {w, 0, 0, 0, w, 0, 0}});
        assertEquals(8, grid.findPath(1, 1, 5, 2, false, false).size());
    }

    /**
     * A mode-2 patrol snaps from its last point to its first and goes on from there, and walked
     * backwards it reaches the first point before it snaps to the last.
     */
    @Test
    public void aPatrolInMode2SnapsToTheOtherEndAndGoesOnFromThere() {
        final short[][] points = {{0, 0}, {32, 0}, {64, 0}};
        final Monster forward = new Monster();
        final FramePlayer ahead = patrol(forward, points, 1, true);
        int most = 32;
        for (int i = 0; i < 200 && !(most == 64 && forward.getX() == 0); ++i) {
            ahead.update();
            most = Math.max(most, forward.getX());
        }
        assertEquals(0, forward.getX());
        for (int i = 0; i < 3; ++i) {
            ahead.update();
            assertTrue(forward.getX() + " lies between the first two points", forward.getX() <= 32);
        }

        final Monster back = new Monster();
        final FramePlayer behind = patrol(back, points, 2, false);
        int least = 64;
        for (int i = 0; i < 200 && !(least < 64 && back.getX() == 64); ++i) {
            behind.update();
            least = Math.min(least, back.getX());
        }
        assertEquals(0, least);
    }

    /** A mode-2 patrol with no wait, the monster standing on its start point. */
    private static FramePlayer patrol(Monster monster, short[][] points, int start, boolean forward) {
        monster.setPosition(points[start][0], points[start][1]);
        final FramePlayer player = new FramePlayer(monster);
        player.setSpeed(5, 0, (byte) 2);
        player.setFrames(points, start, forward);
        return player;
    }

    /** A map monster saved with the map and loaded back keeps the entry frame its data gave it. */
    @Test
    public void aMonsterSavedAndLoadedKeepsItsEntryFrame() throws Exception {
        final ByteArrayOutputStream record = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(record);
        out.writeShort(1);
        out.writeInt(5010004);
        out.writeInt(5010004);
        out.writeByte(-1);                              // no entry frame
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(1);
        out.writeShort(40);
        out.writeShort(40);
        out.writeUTF("山贼");
        out.writeBoolean(true);
        out.writeShort(0);
        final Monster monster = new Monster();
        monster.loadLegacy(new DataInputStream(new ByteArrayInputStream(record.toByteArray())));
        monster.view = SpriteCache.loadSprite(5010004);
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        monster.save(new DataOutputStream(saved));
        final Monster loaded = new Monster();
        loaded.loadLegacy(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
        assertEquals((byte) -1, Phone.field(loaded, "entryFrame"));
    }
}
