/*
 * Plain holder for one stage effect's id and settings; visible starts true, and the other fields
 * start at Java defaults.
 */
package game.battle;

import game.layout.SlotList;

public class StageConfig {
    public int id;

    public SlotList layout;

    public boolean enabled;

    public boolean visible = true;

    public short delay;

    public byte width;

    public byte height;

    public StageConfig(int id) {
        this.id = id;
    }
}
