/*
 * Keeps the runtime lists of one scene: player units, effects with a reusable pool, spawned
 * monsters, pets, battle units and nine layers of placed objects, plus lookup tables of events and
 * of object, item and tile definitions. loadFile fills the tables and layers from one binary
 * resource, read in a fixed order, while readActors, readObjects, readEffects and readBoxes take
 * more state from a caller's stream. The register methods and initAll then request sprite sheets
 * and call onEnter on what was loaded. clearLists and clearAll advance or prune entries, and
 * drawLayers paints the three record lists, each sorted by y, before the effects. Lookups by id
 * compare against ticker.height, which addActor and spawnEffect set from their slot argument.
 */
package game;

import app.resource.IntMap;
import engine.kit.core.math.PixelMath;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;
import app.screen.SceneController;
import engine.kit.tiles.Sound;

import game.battle.BattleScreen;
import game.battle.BattleUnit;
import game.battle.BonusStage;
import game.battle.BossStage;
import game.battle.ItemAction;
import game.battle.MovingActor;
import game.battle.PlayerUnit;
import game.battle.Projectile;
import game.battle.TownStage;
import game.actor.GameCharacter;
import game.actor.Hero;
import game.actor.Monster;
import game.actor.Pet;
import game.data.Layout;
import game.data.Template;
import game.data.TemplateGroup;
import game.data.TemplateRegistry;
import game.entity.BaseActor;
import game.entity.BoardActor;
import game.entity.ChoiceActor;
import game.entity.ItemRecord;
import game.entity.MenuActor;
import game.entity.NamedActor;
import game.entity.ObjectDef;
import game.entity.ScriptEvent;
import game.entity.StageActor;
import game.entity.TileDef;
import game.entity.TimerActor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SceneManager {
	/**
	 * PlayerUnit entries filled by readActors and addActor; a defeated unit stays here flipped
	 * rather than being removed.
	 */
	public Vector actors = new Vector();
	public Vector effects = new Vector();
	/**
	 * Gets the effects for which isPersistent is true; drawn separately by drawNewEffects.
	 */
	public Vector pendingEffects = new Vector();
	/**
	 * Fixed set of Projectiles of template 1001004 that are reused rather than created; a flipped
	 * entry counts as free.
	 */
	public Vector effectPool = new Vector();
	/**
	 * Sprite ids read by readIntArray and passed to registerIds.
	 */
	private int[] ids = new int[0];
	private IntMap flagTable = new IntMap();
	/**
	 * Tables J, G and K hold ObjectDef, ItemRecord and TileDef entries, filled by loadFile.
	 */
	private IntMap recordTableJ = new IntMap();
	private IntMap recordTableG = new IntMap();
	private IntMap recordTableK = new IntMap();
	public Vector layerOne = new Vector();
	public Vector layerTwo = new Vector();
	public Vector layerThree = new Vector();
	public Vector layerFour = new Vector();
	public Vector layerFive = new Vector();
	public Vector layerSix = new Vector();
	public Vector layerSeven = new Vector();
	public Vector layerEight = new Vector();
	public Vector layerNine = new Vector();
	/**
	 * Monster entries from readEffects and spawnEffect.
	 */
	public Vector spawnedObjects = new Vector();
	/**
	 * Pet entries from readBoxes; they are also added to allRecords so they get drawn.
	 */
	public Vector boxes = new Vector();
	/**
	 * BattleUnit entries created by createKind.
	 */
	public Vector kinds = new Vector();
	/**
	 * The three record lists are the draw lists of drawLayers, painted in the order primary, all,
	 * secondary.
	 */
	private Vector primaryRecords = new Vector();
	public Vector allRecords = new Vector();
	private Vector secondaryRecords = new Vector();
	/**
	 * Set by readObjects, where a hero read from the stream replaces the battle screen.
	 */
	public MovingActor mainObject;
	public boolean hasPrimary;
	public boolean hasSecondary;
	
	/**
	 * Dispatches on selector: 1 gives mainObject, 2 an actor by id, 3 the first battle unit
	 * (subType and id ignored), 6 a layered object by type code subType, 12 a spawned monster, 13
	 * a pet. Any other selector gives null.
	 */
	public MovingActor findByKind(int selector, int subType, int id) {
		MovingActor target = null;

		switch (selector) {
			case 1: {
				target = this.mainObject;
				return target;
			}
			case 2: {
				target = this.findInList(this.actors, id);
				return target;
			}
			case 3: {
				if (this.kinds.size() > 0) {
					target = (MovingActor)this.kinds.elementAt(0);
				}

				return target;
			}
			case 6: {
				target = this.findByKindAndId(subType, id);
				return target;
			}
			case 12: {
				target = this.findInList(this.spawnedObjects, id);
				return target;
			}
			case 13: {
				target = this.findInList(this.boxes, id);
				return target;
			}
			default:
				return target;
		}
	}
	
	public boolean hasAnyObject() {
		return this.hasPrimary || this.hasSecondary;
	}
	
	/**
	 * The stream holds a flag followed by battle screen config, then a flag followed by hero
	 * state. When both flags are set the hero wins as mainObject, because it is assigned second;
	 * only the hero joins allRecords.
	 */
	public void readObjects(DataInputStream in) throws Exception {
		this.hasPrimary = in.readBoolean();
		BattleScreen temp = BattleScreen.getInstance();
		if (this.hasPrimary) {
			temp.loadConfig(in);
			this.mainObject = temp;
		}

		this.hasSecondary = in.readBoolean();
		Hero hero = new Hero();
		if (this.hasSecondary) {
			hero.readState(in);
			this.allRecords.addElement(hero);
			this.mainObject = hero;
		}

	}
	
	/**
	 * Returns two lists, x cells then y cells, gathered from every unflipped actor whose cellX and
	 * cellY are both positive, plus every template in the current battle's layout. Meanwhile
	 * cellMap gains, for each cellX, the set of positive value ids seen under it.
	 */
	private Vector[] collectIds(IntMap cellMap) {
		Vector xList = new Vector();
		Vector yList = new Vector();
		int n = this.actors.size();

		for (int i = 0; i < n; ++i) {
			PlayerUnit act = (PlayerUnit)this.actors.elementAt(i);
			if (!act.isFlipped()) {
				Template d = act.data;
				int x = d.cellX;
				int y = d.cellY;
				if (x > 0 && y > 0) {
					this.addMapping(cellMap, d);
					PixelMath.addInt(xList, x);
					PixelMath.addInt(yList, y);
				}
			}
		}

		// Without a current battle only the actors contribute.
		Pet temp = GameController.getInstance().currentBattle;
		Layout list;
		if (temp != null) {
			list = TemplateRegistry.findLayout(temp.battleId);
			this.collectLayoutIds(xList, yList, cellMap, list);
		}

		return new Vector[]{xList, yList};
	}
	
	/**
	 * Unlike actors, layout templates are not filtered on positive cells.
	 */
	private void collectLayoutIds(Vector xList, Vector yList, IntMap cellMap, Layout list) {
		if (list != null) {
			int i = 0;

			for (int n = list.templateIds.length; i < n; ++i) {
				Template d = TemplateRegistry.findTemplate(list.templateIds[i]);
				PixelMath.addInt(xList, d.cellX);
				PixelMath.addInt(yList, d.cellY);
				this.addMapping(cellMap, d);
			}
		}

	}
	
	/**
	 * Groups value ids by cellX in a nested IntMap keyed by the id itself, so a repeated id is
	 * stored once; ids of zero or below are skipped.
	 */
	private void addMapping(IntMap cellMap, Template d) {
		int cell = d.cellX;
		short valueId = d.value;
		if (valueId > 0) {
			IntMap inner = (IntMap)cellMap.get(cell);
			if (inner == null) {
				inner = new IntMap();
				inner.put(valueId, new Integer(valueId));
				cellMap.put(cell, inner);
			} else {
				inner.put(valueId, new Integer(valueId));
			}
		}

	}
	
	/**
	 * The count is a signed short, so a zero or negative count reads no actors. Each unit is
	 * marked unflipped before readFrom runs.
	 */
	public void readActors(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			PlayerUnit a = new PlayerUnit();
			a.setFlipped(false);
			a.readFrom(in);
			this.actors.addElement(a);
		}
	}
	
	/**
	 * The slot goes into ticker.height, which findInList later matches as the id. It is set after
	 * refreshView and before onEnter.
	 */
	public PlayerUnit addActor(int templateId, int slot) {
		PlayerUnit temp = new PlayerUnit();
		temp.initData(templateId);
		temp.refreshView();
		temp.ticker.height = (short)slot;
		temp.onEnter();
		temp.updateVisible();
		this.actors.addElement(temp);
		return temp;
	}
	
	/**
	 * Loads /r7 type 1 sheets for the x cells, each paired with the value ids grouped under that
	 * x, then type 2 sheets for the y cells with no extra info. For example, an x of 5 whose
	 * templates carried values 2 and 3 gets infosTwo entry {2, 3}, in the IntMap's key order. An x
	 * with no positive value keeps a null row.
	 */
	public void registerLists() {
		IntMap cellMap = new IntMap();
		Vector[] lists = this.collectIds(cellMap);
		int[] xs = PixelMath.toIntArray(lists[0]);
		int[][] infosTwo = new int[xs.length][];

		int i;
		for (i = 0; i < xs.length; ++i) {
			IntMap inner = (IntMap)cellMap.get(xs[i]);
			if (inner != null) {
				infosTwo[i] = new int[inner.size()];
				int index = 0;
				Enumeration keys = inner.keys();

				while (keys.hasMoreElements()) {
					Integer key = (Integer)keys.nextElement();
					infosTwo[i][index] = key.intValue();
					++index;
				}
			}
		}

		SpriteCache.loadSheetsOfType("/r7", xs, infosTwo, (byte)1, false);
		SpriteCache.loadSheetsOfType("/r7", PixelMath.toIntArray(lists[1]), (int[][])null, (byte)2, false);
	}
	
	/**
	 * Repeats the refreshView and onEnter pair on every actor, as resetAll does for the layers.
	 */
	public void resetActors() {
		int i = 0;

		for (int n = this.actors.size(); i < n; ++i) {
			PlayerUnit a = (PlayerUnit)this.actors.elementAt(i);
			a.refreshView();
			a.onEnter();
		}

	}
	
	/**
	 * Linear scan that returns the first entry whose ticker.height equals targetId, or null, so
	 * duplicate slots resolve to the earliest added.
	 */
	public MovingActor findInList(Vector list, int targetId) {
		int i = 0;

		for (int n = list.size(); i < n; ++i) {
			MovingActor curr = (MovingActor)list.elementAt(i);
			if (curr.ticker.height == targetId) {
				return curr;
			}
		}

		return null;
	}
	
	/**
	 * Nine pooled projectiles, each created flipped so acquirePooled sees it as free.
	 */
	public void fillEffectPool() {
		for (int i = 0; i < 9; ++i) {
			Projectile temp = Projectile.create(1001004, 0, (byte)3, 0, 0);
			temp.setFlipped(true);
			this.effectPool.addElement(temp);
		}

	}
	
	/**
	 * Restarts the first free pooled entry. When none is free, entry 0 is restarted even while
	 * still in use, so the pool must already be filled by fillEffectPool, otherwise elementAt(0)
	 * throws.
	 */
	private Projectile acquirePooled(byte kind, int x, int y) {
		int i = 0;

		for (int n = this.effectPool.size(); i < n; ++i) {
			Projectile e = (Projectile)this.effectPool.elementAt(i);
			if (e.isFlipped()) {
				e.restart(kind, x, y);
				return e;
			}
		}

		// no free entry: reuse the first one
		Projectile efe = (Projectile)this.effectPool.elementAt(0);
		efe.restart(kind, x, y);
		return efe;
	}
	
	/**
	 * Template 0 yields null and nothing is added. 1001004 is served from the pool and is not
	 * added to effects. Any other id creates a new Projectile whose list is chosen by
	 * isPersistent.
	 */
	public Projectile createEffect(int templateId, int mode, byte kind, int x, int y) {
		if (templateId == 0) {
			return null;
		} else if (templateId == 1001004) {
			return this.acquirePooled(kind, x, y);
		} else {
			Projectile temp = Projectile.create(templateId, mode, kind, x, y);
			temp.updateVisible();
			if (this.isPersistent(templateId)) {
				this.pendingEffects.addElement(temp);
			} else {
				this.effects.addElement(temp);
			}

			return temp;
		}
	}
	
	/**
	 * Same routing as createEffect without the pool path, for an effect created by createFollowing
	 * with the target actor.
	 */
	public Projectile createEffectOn(int effectId, int kind, byte flags, MovingActor target) {
		if (effectId == 0) {
			return null;
		} else {
			Projectile temp = Projectile.createFollowing(effectId, kind, flags, target);
			temp.updateVisible();
			if (this.isPersistent(effectId)) {
				this.pendingEffects.addElement(temp);
			} else {
				this.effects.addElement(temp);
			}

			return temp;
		}
	}
	
	private boolean isPersistent(int templateId) {
		return false;
	}
	
	/**
	 * Dead entries are pruned from both effect lists; pooled entries are only updated and never
	 * removed, since they are reused.
	 */
	public void clearAll() {
		MovingActor.removeDead(this.pendingEffects);
		MovingActor.removeDead(this.effects);
		MovingActor.updateAll(this.effectPool);
	}
	
	public void drawNewEffects(Graphics g) {
		MovingActor.drawAll(g, this.pendingEffects);
	}
	
	/**
	 * Pooled effects are painted before the others, so the others overlap them.
	 */
	public void drawActors(Graphics g) {
		MovingActor.drawAll(g, this.effectPool);
		MovingActor.drawAll(g, this.effects);
	}
	
	/**
	 * Three sheets from /r10 are always loaded, then a second set picked by battleMode. Outside
	 * battle the shared MovingActor.renderer is set from sprite 1100010 only after its sheet was
	 * requested in the line before.
	 */
	public static void registerResources() {
		int[] ids = new int[]{1001004, 1100009, 1100007};
		SpriteCache.loadSheets("/r10", ids, (int[][])null, false);
		if (GameController.getInstance().battleMode) {
			ids = new int[]{1100011, 1001001, 1001005, 1001007, 1100012};
			SpriteCache.loadSheets("/r10", ids, (int[][])null, false);
		} else {
			ids = new int[]{1100010, 1000001, 1000002, 1000003, 1000004, 1000005, 1000006, 1000007, 1000008, 1000009, 1000015};
			SpriteCache.loadSheets("/r10", ids, (int[][])null, false);
			MovingActor.renderer = SpriteCache.loadSprite(1100010);
		}

	}
	
	/**
	 * Builds an ItemAction for one template, refreshed and facing direction 2.
	 */
	public static ItemAction makeHandle(int templateId) {
		ItemAction temp = new ItemAction(templateId);
		temp.refreshView();
		temp.setDirection((byte)2);
		return temp;
	}
	
	/**
	 * Returns null for an unknown group, or else one handle per id in the group's order.
	 */
	public static ItemAction[] createHandles(int groupId) {
		TemplateGroup group = TemplateRegistry.findGroup(groupId);
		if (group != null) {
			int[] ids = group.getIds();
			int n = ids.length;
			ItemAction[] result = new ItemAction[n];

			for (int i = 0; i < n; ++i) {
				result[i] = makeHandle(ids[i]);
			}

			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * The six reads must keep this order, because they walk one stream laid out in it. Any
	 * exception is printed and stops the load, leaving the tables filled only up to the failing
	 * section.
	 */
	public void loadFile(String fileName) {
		try {
			ResourceLoader rl = new ResourceLoader("/r3");
			ResourceEntry res = rl.getEntry(fileName);
			byte[] buf = res.getBytes();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
			this.readRecordsI(in);
			this.readRecordsJ(in);
			this.readRecordsG(in);
			this.readRecordsK(in);
			this.readIntArray(in);
			this.readAllLists(in);
			in.close();
			in = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void readRecordsK(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			TileDef temp = new TileDef();
			temp.readData(in);
			this.recordTableK.put(temp.id, temp);
		}

	}
	
	private void readRecordsI(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			ScriptEvent e = new ScriptEvent();
			e.readData(in);
			this.flagTable.put(e.id, e);
		}

	}
	
	private void readRecordsJ(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			ObjectDef temp = new ObjectDef();
			temp.readData(in);
			this.recordTableJ.put(temp.id, temp);
		}

	}
	
	/**
	 * Item records are keyed by their x field rather than an id.
	 */
	private void readRecordsG(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			ItemRecord temp = new ItemRecord();
			temp.readData(in);
			this.recordTableG.put(temp.x, temp);
		}

	}
	
	private void readIntArray(DataInputStream in) throws Exception {
		short n = in.readShort();
		this.ids = new int[n];

		for (int i = 0; i < n; ++i) {
			this.ids[i] = in.readInt();
		}

	}
	
	/**
	 * Each entry starts with a short type code for createByType, so the stream may only carry the
	 * six codes handled there; any other gives null and readData then fails. Updatable entries are
	 * also sorted into a draw list by getFlags: 1 primary, 2 all, 3 secondary. Any other flag
	 * keeps the entry only in its layer.
	 */
	private void readObjectList(DataInputStream in, Vector list) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			BaseActor temp = createByType(in.readShort());
			temp.readData(in);
			list.addElement(temp);
			if (temp.canUpdate()) {
				switch (temp.getFlags()) {
					case 1:
						this.primaryRecords.addElement(temp);
						break;
					case 2:
						this.allRecords.addElement(temp);
						break;
					case 3:
						this.secondaryRecords.addElement(temp);
				}
			}
		}

	}
	
	private static BaseActor createByType(short type) {
		BaseActor temp = null;
		switch (type) {
			case 9:
				temp = new ChoiceActor();
				return temp;
			case 12:
				temp = new TimerActor();
				return temp;
			case 14:
				temp = new NamedActor();
				return temp;
			case 17:
				temp = new StageActor();
				return temp;
			case 22:
				temp = new MenuActor();
				return temp;
			case 45:
				temp = new BoardActor();
				return temp;
			default:
				return temp;
		}
	}
	
	/**
	 * Layers are read in stream order one, two, three, four, six, five, seven, eight, nine, then a
	 * tenth list. That list is not kept, yet its updatable entries still reach the draw lists
	 * inside readObjectList.
	 */
	private void readAllLists(DataInputStream in) throws Exception {
		this.readObjectList(in, this.layerOne);
		this.readObjectList(in, this.layerTwo);
		this.readObjectList(in, this.layerThree);
		this.readThreeLists(in, this.layerFour, this.layerSix, this.layerFive);
		this.readObjectList(in, this.layerSeven);
		this.readThreeLists(in, this.layerEight, this.layerNine, new Vector());
	}
	
	private void readThreeLists(DataInputStream in, Vector two, Vector three, Vector four) throws Exception {
		this.readObjectList(in, two);
		this.readObjectList(in, three);
		this.readObjectList(in, four);
	}
	
	/**
	 * The nine layers get refreshView and onEnter. Spawned monsters are then appended to
	 * allRecords, so calling this twice would list each one twice. Finally sheets are loaded from
	 * /r25 for monsters and pets.
	 */
	public void initAll() {
		this.resetAll(this.layerOne);
		this.resetAll(this.layerTwo);
		this.resetAll(this.layerThree);
		this.resetAll(this.layerFour);
		this.resetAll(this.layerFive);
		this.resetAll(this.layerSix);
		this.resetAll(this.layerSeven);
		this.resetAll(this.layerEight);
		this.resetAll(this.layerNine);

		int i;
		Monster t;
		for (i = 0; i < this.spawnedObjects.size(); ++i) {
			t = (Monster)this.spawnedObjects.elementAt(i);
			this.allRecords.addElement(t);
		}

		this.registerVectorResources(this.spawnedObjects, "/r25");
		this.registerVectorResources(this.boxes, "/r25");
		if (SceneController.active) {
		}

	}
	
	private void resetAll(Vector list) {
		int i = 0;

		for (int n = list.size(); i < n; ++i) {
			BaseActor obj = (BaseActor)list.elementAt(i);
			obj.refreshView();
			obj.onEnter();
		}

	}
	
	public ItemRecord getRecordG(int key) {
		return (ItemRecord)this.recordTableG.get(key);
	}
	
	public ObjectDef getRecordJ(int key) {
		return (ObjectDef)this.recordTableJ.get(key);
	}
	
	public TileDef getRecordK(int key) {
		return (TileDef)this.recordTableK.get(key);
	}
	
	/**
	 * Id 0 gives a new, unstored ObjectDef. Any other id is a table lookup that returns null when
	 * the key is absent.
	 */
	public ObjectDef getOrCreateRecordJ(int id) {
		ObjectDef temp = null;
		if (id == 0) {
			temp = new ObjectDef();
		} else {
			temp = this.getRecordJ(id);
		}

		return temp;
	}
	
	/**
	 * Maps the type codes of createByType to the layers searched: 17 tries layer four then six,
	 * and 45 tries eight then nine. Unknown codes give null.
	 */
	public MovingActor findByKindAndId(int kindOne, int id) {
		MovingActor target = null;

		switch (kindOne) {
			case 9: {
				target = this.findInList(this.layerOne, id);
				break;
			}
			case 12: {
				target = this.findInList(this.layerTwo, id);
				break;
			}
			case 14: {
				target = this.findInList(this.layerThree, id);
				break;
			}
			case 17: {
				target = this.findInList(this.layerFour, id);
				if (target == null) {
					target = this.findInList(this.layerSix, id);
				}
				break;
			}
			case 22: {
				target = this.findInList(this.layerSeven, id);
				break;
			}
			case 45: {
				target = this.findInList(this.layerEight, id);
				if (target == null) {
					target = this.findInList(this.layerNine, id);
				}
				break;
			}
			default:
				break;
		}

		return target;
	}
	
	/**
	 * Layers four, six, five and one are advanced with stepAll. The other lists only have dead
	 * entries pruned.
	 */
	public void clearLists() {
		MovingActor.stepAll(this.layerFour);
		MovingActor.stepAll(this.layerSix);
		MovingActor.stepAll(this.layerFive);
		MovingActor.stepAll(this.layerOne);
		MovingActor.removeDead(this.layerTwo);
		MovingActor.removeDead(this.layerThree);
		MovingActor.removeDead(this.layerEight);
		MovingActor.removeDead(this.layerNine);
		MovingActor.removeDead(this.boxes);
		MovingActor.removeDead(this.spawnedObjects);
	}
	
	public ScriptEvent getFlagState(int key) {
		return (ScriptEvent)this.flagTable.get(key);
	}
	
	/**
	 * A missing key gives false; otherwise the result is what the event's run() returns.
	 */
	public boolean isFlagSet(int key) {
		ScriptEvent temp = (ScriptEvent)this.flagTable.get(key);
		return temp != null ? temp.run() : false;
	}
	
	/**
	 * Loads both sheet types from /r9 for the same id array.
	 */
	public void registerIds() {
		SpriteCache.loadSheetsOfType("/r9", this.ids, (int[][])null, (byte)1, false);
		SpriteCache.loadSheetsOfType("/r9", this.ids, (int[][])null, (byte)2, false);
	}
	
	public void readEffects(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			Monster a = new Monster();
			a.load(in);
			this.spawnedObjects.addElement(a);
		}

	}
	
	public void readBoxes(DataInputStream in) throws Exception {
		short n = in.readShort();

		for (int i = 0; i < n; ++i) {
			Pet a = new Pet();
			a.load(in);
			this.allRecords.addElement(a);
			this.boxes.addElement(a);
		}

	}
	
	/**
	 * Collects each entry's ticker column and row, loads type 1 sheets for the columns and type 2
	 * for the rows, and only then calls onEnter on each entry.
	 */
	private void registerVectorResources(Vector list, String path) {
		Vector temp = new Vector();
		Vector temp2 = new Vector();

		int[] ids;
		for (int i = 0; i < list.size(); ++i) {
			Monster t = (Monster)list.elementAt(i);
			PixelMath.addInt(temp, t.ticker.getColumn());
			PixelMath.addInt(temp2, t.ticker.getRow());
		}

		ids = PixelMath.toIntArray(temp);
		SpriteCache.loadSheetsOfType(path, ids, (int[][])null, (byte)1, false);
		ids = PixelMath.toIntArray(temp2);
		SpriteCache.loadSheetsOfType(path, ids, (int[][])null, (byte)2, false);

		for (int i = 0; i < list.size(); ++i) {
			Monster t = (Monster)list.elementAt(i);
			t.onEnter();
		}

	}
	
	/**
	 * Loads the template's sheet from /r25 only when SpriteCache.loadSprite gives null for it. The
	 * new monster joins both spawnedObjects and allRecords, so it is updated and drawn.
	 */
	public void spawnEffect(int slot, int templateId, int x, int y) {
		System.out.println(templateId);
		Monster t = new Monster();
		if (SpriteCache.loadSprite(templateId) == null) {
			int[] ids = new int[]{templateId};
			SpriteCache.loadSheets("/r25", ids, (int[][])null, false);
		}

		t.ticker.height = (short)slot;
		t.ticker.setCell(templateId);
		t.setPoint(x, y);
		t.onEnter();
		this.spawnedObjects.addElement(t);
		this.allRecords.addElement(t);
	}
	
	/**
	 * Scans from the end, so when slots repeat it removes the most recently added match, and only
	 * that one, from both lists.
	 */
	public void removeById(int targetId) {
		int i = this.spawnedObjects.size();

		while (--i >= 0) {
			Monster a = (Monster)this.spawnedObjects.elementAt(i);
			if (targetId == a.ticker.height) {
				this.spawnedObjects.removeElement(a);
				this.allRecords.removeElement(a);
				break;
			}
		}

	}
	
	/**
	 * Returns the first spawned monster whose isNear test passes for this actor and mode, or null.
	 */
	public Monster findMatch(MovingActor actor, int mode) {
		int i = 0;

		for (int n = this.spawnedObjects.size(); i < n; ++i) {
			Monster t = (Monster)this.spawnedObjects.elementAt(i);
			if (t.isNear(actor, mode)) {
				return t;
			}
		}

		return null;
	}
	
	/**
	 * Kinds 1 and 2 give a BonusStage with visited true or false, kinds 3 and 4 a BossStage, and
	 * kind 5 a TownStage. Any other kind returns null and adds nothing. For a known kind, setUnit
	 * runs before the /r8 sheet loads read unitData, and onEnter follows them.
	 */
	public BattleUnit createKind(int kind, int layer) {
		BattleUnit m = null;
		switch (kind) {
			case 1: {
				BonusStage temp1 = new BonusStage();
				temp1.visited = true;
				m = temp1;
				break;
			}
			case 2: {
				BonusStage temp2 = new BonusStage();
				temp2.visited = false;
				m = temp2;
				break;
			}
			case 3: {
				m = new BossStage();
				break;
			}
			case 4: {
				m = new BossStage();
				break;
			}
			case 5: {
				m = new TownStage();
			}
		}

		if (m == null) {
			return null;
		} else {
			((BattleUnit)m).setUnit(kind, layer);
			SpriteCache.loadSheetsOfType("/r8", ((BattleUnit)m).unitData.frameIds, (int[][])null, (byte)1, false);
			SpriteCache.loadSheetsOfType("/r8", ((BattleUnit)m).unitData.extraIds, (int[][])null, (byte)2, false);
			((BattleUnit)m).onEnter();
			this.kinds.addElement(m);
			return (BattleUnit)m;
		}
	}
	
	public void drawLayers(Graphics g) {
		this.drawSorted(g, this.primaryRecords, GameController.swayC);
		this.drawSorted(g, this.allRecords, GameController.swayC);
		this.drawSorted(g, this.secondaryRecords, GameController.swayC);
		this.drawActors(g);
	}
	
	/**
	 * An empty list returns at once. Otherwise each entry refreshes its visibility, and visible
	 * ones get the shared viewport and are painted in the order sortRows gives on the y column.
	 */
	private void drawSorted(Graphics g, Vector list, Sound viewport) {
		if (list.size() <= 0) {
			return;
		} else {
			// pairs of (list index, y) sorted by y
			int[][] order = new int[list.size()][2];

			int i;
			MovingActor t;
			for (i = 0; i < order.length; ++i) {
				t = (MovingActor)list.elementAt(i);
				order[i][0] = i;
				order[i][1] = t.getY();
			}

			PixelMath.sortRows(order, 1, true);
			i = 0;

			while (true) {
				while (i < order.length) {
					t = (MovingActor)list.elementAt(order[i][0]);
					t.updateVisible();
					if (t.isVisible()) {
						t.viewport = viewport;
						t.paint(g);
					}

					++i;
				}

				return;
			}
		}
	}
	
	/**
	 * True only when there are no actors and no battle units.
	 */
	public boolean isEmpty() {
		if (!this.hasNoActors()) {
			return false;
		} else if (this.kinds.size() > 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * True once every actor and kind of the battle is down: a defeated one is flipped and stays in
	 * its list.
	 */
	public boolean isBattleCleared() {
		return allFlipped(this.actors) && allFlipped(this.kinds);
	}

	/**
	 * An empty list counts as all flipped, so a scene with no actors and no kinds counts as
	 * cleared.
	 */
	private static boolean allFlipped(Vector list) {
		for (int i = 0; i < list.size(); ++i) {
			if (!((MovingActor) list.elementAt(i)).isFlipped()) {
				return false;
			}
		}
		return true;
	}

	public boolean hasNoActors() {
		return this.actors.size() == 0;
	}
	
	/**
	 * mainObject must be set and be a GameCharacter here, otherwise the cast or the call fails.
	 */
	public void updateAll() {
		this.updateList(this.spawnedObjects);
		this.updateList(this.boxes);
		((GameCharacter)this.mainObject).resetOverlay();
	}
	
	private void updateList(Vector t) {
		for (int i = 0; i < t.size(); ++i) {
			GameCharacter m = (GameCharacter)t.elementAt(i);
			m.resetOverlay();
		}

	}
}
