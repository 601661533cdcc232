package game.entity;

import java.io.DataInputStream;

/**
 * Section K of a scene file (SceneManager.loadFile), keyed by id. Nothing reads more of it than
 * the id, so the record is that alone. Record layout: short id.
 */
public class TileDef {
    public short id;

    public void readData(DataInputStream input) throws Exception {
        id = input.readShort();
    }
}
