package game.data;

import app.resource.IntMap;

/**
 * Holds the battle placement, spawn-set and item-description tables that Tables looks up.
 * init() reads the plain text tables of pack "/r27" (format as in TemplateRegistry), prepare()
 * makes the single instance, and reset() builds its records afresh from the rows read, before
 * a save is loaded.
 *
 * level.txt  id|level|kindLevels|bossLevel                                   (LevelTemplate)
 * spawn.txt  id|kinds                                                        (SpawnSet)
 * item.txt   id|name|category|description|useText|equipText|infoText|leftIconId|rightIconId|
 *            propertyNames (texts)|propertyMax|componentIds|componentCounts  (ItemInfo)
 */
public class GameData {
    private static GameData instance;
    private static String[][] levelRows;
    private static String[][] setRows;
    private static String[][] itemRows;
    IntMap levels = new IntMap();
    IntMap sets = new IntMap();
    IntMap items = new IntMap();

    public static void init() {
        levelRows = TemplateRegistry.readTable("/r27", "level.txt");
        setRows = TemplateRegistry.readTable("/r27", "spawn.txt");
        itemRows = TemplateRegistry.readTable("/r27", "item.txt");
    }

    public static void prepare() {
        if (instance == null) {
            instance = new GameData();
        }
    }

    public static GameData getInstance() {
        return instance;
    }

    public void reset() {
        this.levels.clear();
        for (int i = 0; i < levelRows.length; ++i) {
            String[] r = levelRows[i];
            LevelTemplate t = new LevelTemplate();
            t.level = Integer.parseInt(r[1]);
            t.kindLevels = TemplateRegistry.toInts(r[2]);
            t.bossLevel = Integer.parseInt(r[3]);
            this.levels.put(Integer.parseInt(r[0]), t);
        }
        this.sets.clear();
        for (int i = 0; i < setRows.length; ++i) {
            SpawnSet set = new SpawnSet();
            set.kinds = TemplateRegistry.toInts(setRows[i][1]);
            this.sets.put(Integer.parseInt(setRows[i][0]), set);
        }
        this.items.clear();
        for (int i = 0; i < itemRows.length; ++i) {
            String[] r = itemRows[i];
            ItemInfo item = new ItemInfo();
            item.name = r[1];
            item.category = Integer.parseInt(r[2]);
            item.description = r[3];
            item.useText = r[4];
            item.equipText = r[5];
            item.infoText = r[6];
            item.leftIconId = Integer.parseInt(r[7]);
            item.rightIconId = Integer.parseInt(r[8]);
            item.propertyNames = TemplateRegistry.toTexts(r[9]);
            item.propertyMax = TemplateRegistry.toShorts(r[10]);
            item.componentIds = TemplateRegistry.toInts(r[11]);
            item.componentCounts = TemplateRegistry.toInts(r[12]);
            this.items.put(Integer.parseInt(r[0]), item);
        }
    }
}
