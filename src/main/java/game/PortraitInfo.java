package game;

/**
 * The portrait of one dialogue record, as StageScene keeps it by record id.
 *
 * Dialogue file: a plain file in the /r13 pack (src/main/resources/r13/), named by the map, read
 * with DataInputStream (big-endian, strings in modified UTF-8 with a 2-byte length):
 *   short  recordCount
 *   recordCount times:
 *     short  id           the record id scripts open the dialogue by
 *     UTF    memo         a note for the writer; not kept
 *     short  lineCount
 *     UTF    line         lineCount times: the text, paged to fit the dialogue board
 *     int    spriteId     portrait sheet /r20/<spriteId>.png + .sprite; 0 or less for none
 *     UTF    side         "left" shows the portrait on the left, anything else on the right
 *     boolean flipped     draw the portrait mirrored
 *     byte   expression   the portrait's animation
 */
public class PortraitInfo {
    public int spriteId;
    /** 1 or 2: 60 px from the left edge; 3 or 4: 60 px from the right edge. */
    public byte position;
    public boolean flipped;
    /** The sprite animation shown. */
    public byte action;
}
