package game.data;

/**
 * Data of a battle-unit kind (BattleUnit ids 1..5), one row of the unit table that
 * TemplateRegistry reads. frameSetId picks its growth table; column/row are the image and
 * .sprite sheet ids its view resolves from, frameIds/extraIds the /r8 sheets loaded for it
 * (images, .sprite data). layer is the frame whose first rect is its hit box (-1 = current).
 * powers/xs/ys hold the damage, width and height of its attack effects, one entry an effect
 * (entries 0 and 1 are used). hpHighPercent/hpLowPercent split its health into three bands.
 */
public class UnitData {
    public int speed;
    public int frameSetId;
    public int column;
    public int row;
    public int layer;
    public int actionArg;
    public int jumpTarget;
    public int faceArg;
    public int hpHighPercent;
    public int hpLowPercent;
    public int[] frameIds;
    public int[] extraIds;
    public int[] powers;
    public int[] xs;
    public int[] ys;
}
