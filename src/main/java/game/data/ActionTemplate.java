package game.data;

/**
 * Template of an item (equipment, potion), one row of the action table that TemplateRegistry
 * reads. actionType says what using it does (see ItemAction.applyAction), percent is the share it
 * restores, descriptorData the sheet id of its icon. An equipment row also carries its
 * appearance (Tile) and its rarity; other rows have neither.
 */
public class ActionTemplate {
    public int id;
    public String name;
    public String[] labels;
    public int descriptorData;
    public int range;
    public int actionType;
    public int percent;
    public int power;
    public int price;
    public Tile appearance;
    public Rarity rarity;

    /**
     * Quality 1..4 (colour and label of the name) and stars 1..5 of an equipment item.
     */
    public static class Rarity {
        public int quality;
        public int stars;
    }

    public boolean isEquipment() {
        return this.appearance != null;
    }

    public boolean hasPalette() {
        return this.appearance != null && this.appearance.paletteId > 0;
    }

    /**
     * An item sells for half its price.
     */
    public int getSellPrice() {
        return this.price / 2;
    }
}
