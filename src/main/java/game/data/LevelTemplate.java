package game.data;

/**
 * Placement of a battle: the entry point of the hero (level), one for each spawned kind, in the
 * order of the battle's SpawnSet (kindLevels), and one for the boss (bossLevel).
 */
public class LevelTemplate {
    public int level;
    public int[] kindLevels;
    public int bossLevel;
}
