package game.data;

/**
 * The extra enemy templates of a battle (found by the battle's id), whose sheets are preloaded
 * with those of the map's own units.
 */
public class Layout {
    public int[] templateIds;
}
