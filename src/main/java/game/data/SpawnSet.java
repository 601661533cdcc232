package game.data;

/**
 * The battle-unit kinds (1..5) spawned together in a battle.
 */
public class SpawnSet {
    public int[] kinds;
}
