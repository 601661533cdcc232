package game.data;

/**
 * Look of an equipment item: the sprite sheet it puts on the hero (body sheet in /r6 and /r25,
 * overlay sheet in /r18), the palette variant of that sheet, and the stat table the item's
 * values come from (0 = none). It is the appearance part of an ActionTemplate row, so
 * TemplateRegistry.getTile(id) and ActionTemplate.appearance give the same object.
 */
public class Tile {
    public int spriteId;
    public int variant;
    public int paletteId;
}
