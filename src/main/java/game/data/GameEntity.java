package game.data;

/**
 * Data of the battle hero (TemplateRegistry.entities, id 1): the three parameters BattleScreen
 * hands to its controller (setParams), walk speed, the attack value and critical rate of each of
 * the four attacks, draw depth, body width and height, and for each view frame id whether the
 * overlay sheet is drawn behind the body (so one entry for every frame the body sheet has).
 */
public class GameEntity {
    public int jumpPower;
    public int gravity;
    public int fallLimit;
    public int walkSpeed;
    public short[] attackValues;
    public short[] critRates;
    public int depth;
    public int width;
    public int height;
    public boolean[] overlayBehind;
}
