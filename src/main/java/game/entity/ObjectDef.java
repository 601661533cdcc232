package game.entity;

import game.records.AnimRecord;

import java.io.DataInputStream;

/**
 * Section J of a scene file (SceneManager.loadFile): the show state of a group of actors, keyed
 * by id, which the actors name as their animId. Record layout: short id, boolean visible.
 */
public class ObjectDef extends AnimRecord {
    public short id;

    public void readData(DataInputStream input) throws Exception {
        id = input.readShort();
        visible = input.readBoolean();
    }
}
