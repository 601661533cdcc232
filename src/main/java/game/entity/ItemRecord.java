/*
 * Plain record of a rectangle and a kind byte, read as four shorts followed by one byte.
 */
package game.entity;

import java.io.DataInputStream;

public class ItemRecord {
    public short x, y;
    public short width, height;
    public byte kind;

    public void readData(DataInputStream input) throws Exception {
        x = input.readShort();
        y = input.readShort();
        width = input.readShort();
        height = input.readShort();
        kind = input.readByte();
    }
}
