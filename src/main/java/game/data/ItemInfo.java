package game.data;

/**
 * The description of an item shown in the item window: its name and text, for category 2 the
 * names and maxima of its properties, the texts for use, equip and view mode, the ids of its
 * two list icons, and the items it is made of (template ids and counts).
 */
public class ItemInfo {
    public String name;
    public String description;
    public int category;
    public String[] propertyNames;
    public short[] propertyMax;
    public String useText;
    public String equipText;
    public String infoText;
    public int leftIconId;
    public int rightIconId;
    public int[] componentIds;
    public int[] componentCounts;
}
