package game.data;

/**
 * Look-ups in the battle placement, spawn-set and item-description tables that GameData holds.
 * Each returns null for an id the tables do not have.
 */
public class Tables {

    public static LevelTemplate getTemplate(int levelId) {
        return (LevelTemplate) GameData.getInstance().levels.get(levelId);
    }

    public static SpawnSet getSet(int setId) {
        return (SpawnSet) GameData.getInstance().sets.get(setId);
    }

    public static ItemInfo getItem(int id) {
        return (ItemInfo) GameData.getInstance().items.get(id);
    }
}
