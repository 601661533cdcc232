package game.data;

/**
 * Template of a map-battle enemy (PlayerUnit), one row of the template table that
 * TemplateRegistry reads. charId picks its growth table, startX/startY and baseDir its start,
 * rank the hit-box frame; cellX/cellY are its /r7 image and .sprite sheet ids and value (when
 * above 0) the palette variant of the image sheet. A flipped (elite) template scales its exp and
 * gold by TemplateRegistry.flipScale.
 */
public class Template {
    public int charId;
    public int startX;
    public int startY;
    public byte baseDir;
    public int speed;
    public int rank;
    public boolean flip;
    public int range;
    public int cooldown;
    public int baseDamage;
    public int moveSpeed;
    public int cellX;
    public int cellY;
    public short value;
}
