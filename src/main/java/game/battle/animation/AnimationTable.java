package game.battle.animation;

import app.resource.IntMap;
import game.data.TemplateRegistry;

/**
 * The stat tables of the equipment items, read on first use from "stats.txt" of pack "/r2", in
 * the table format TemplateRegistry reads, one record a table:
 *   id|values at +0|values at +1|...
 * Each values field is a list of 14 numbers, one field per upgrade level of the item. The value
 * indexes are the attribute indexes ActorAnimator lists.
 */
public class AnimationTable {
    private static IntMap tables;

    /**
     * The 14 stat values of table tableId at upgrade level variant.
     */
    public static int[] build(byte variant, int tableId) {
        return rows(tableId)[variant];
    }

    /**
     * The highest upgrade level table tableId has values for.
     */
    public static int getMaxLevel(int tableId) {
        return rows(tableId).length - 1;
    }

    private static int[][] rows(int tableId) {
        if (tables == null) {
            tables = new IntMap();
            String[][] records = TemplateRegistry.readTable("/r2", "stats.txt");
            for (int i = 0; i < records.length; i++) {
                String[] r = records[i];
                int[][] levels = new int[r.length - 1][];
                for (int k = 1; k < r.length; k++) {
                    levels[k - 1] = TemplateRegistry.toInts(r[k]);
                }
                tables.put(Integer.parseInt(r[0]), levels);
            }
        }
        return (int[][]) tables.get(tableId);
    }
}
