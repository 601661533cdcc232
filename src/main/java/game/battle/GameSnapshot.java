/*
 * Keeps one game state record (header numbers, a set of flag ids and a map of byte blobs) and
 * turns it to and from a data stream. saveSlot packs the current monsters and pets from
 * GameController.scenes into a blob under a key made from group and index, and loadSlot rebuilds
 * them from that blob. writeTo and readFrom share one field order, with flags and blobs written
 * last, so a change to one must be matched in the other.
 */
package game.battle;

import game.GameController;
import game.actor.Monster;
import game.actor.Pet;

import app.resource.IntMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class GameSnapshot {
   public byte kind;
   public byte level;
   public int gold;
   public int seed;
   public int tick;
   public int lastSaveA;
   public int lastSaveB;
   public byte stateFlags;
   public IntMap blobs;
   public IntMap flags;
   public short mapIndex;
   public short mapLayer;

   public GameSnapshot() {
      // Both save markers start at Integer.MIN_VALUE, the same value reset restores.
      this.lastSaveA = Integer.MIN_VALUE;
      this.lastSaveB = Integer.MIN_VALUE;
      this.blobs = new IntMap();
      this.flags = new IntMap();
   }

   /**
    * Clears only stateFlags and the two save markers; gold, seed, tick, flags and blobs keep their
    * values.
    */
   public void reset() {
      this.stateFlags = 0;
      this.lastSaveB = Integer.MIN_VALUE;
      this.lastSaveA = Integer.MIN_VALUE;
   }

   public void saveSlot(int group, int index) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         Vector monsters = GameController.scenes.spawnedObjects;
         // Each list is written as a short count followed by its entries, the layout loadSlot
         // reads back.
         out.writeShort(monsters.size());

         int p;
         for(int m = 0; m < monsters.size(); ++m) {
            ((Monster)monsters.elementAt(m)).save(out);
         }

         Vector pets = GameController.scenes.boxes;
         out.writeShort(pets.size());

         for(p = 0; p < pets.size(); ++p) {
            ((Pet)pets.elementAt(p)).save(out);
         }

         // The blob is stored only after both lists are written; if any save throws, the catch
         // below prints the error and the slot's blob is left as it was.
         byte[] data = bytes.toByteArray();
         int key = this.slotKey(group, index);
         this.blobs.put(key, data);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void loadSlot(int group, int index) {
      try {
         int key = this.slotKey(group, index);
         byte[] data = (byte[])this.blobs.get(key);
         if(data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            // Monsters are cleared before reading, so a read that fails part way leaves only those
            // built so far; if no blob exists for the key, nothing is touched.
            GameController.scenes.spawnedObjects.removeAllElements();

            short remaining;
            for(remaining = in.readShort(); remaining > 0; --remaining) {
               Monster monster = new Monster();
               monster.loadLegacy(in);
               GameController.scenes.spawnedObjects.addElement(monster);
            }

            // The stored pet count is skipped; the existing pets are refilled in order.
            Vector pets = GameController.scenes.boxes;
            in.readShort();

            for(int p = 0; p < pets.size(); ++p) {
               ((Pet)pets.elementAt(p)).loadLegacy(in);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private int slotKey(int group, int index) {
      // Example: group 3 and index 42 give key 30042.
      return group * 10000 + index;
   }

   public int hasFlag(int id) {
      // Only the presence of a key counts; the stored Integer is not read here.
      return this.flags.get(id) != null?1:0;
   }

   public void setFlag(int id) {
      this.flags.put(id, new Integer(1));
   }

   public void writeTo(DataOutputStream out) throws Exception {
      out.writeByte(this.kind);
      out.writeByte(this.level);
      out.writeInt(this.gold);
      out.writeInt(this.seed);
      out.writeInt(this.tick);
      out.writeInt(this.lastSaveA);
      out.writeInt(this.lastSaveB);
      out.writeByte(this.stateFlags);
      // Only flag keys are written, and readFrom restores each through setFlag, so their values
      // come back as 1.
      out.writeInt(this.flags.size());
      Enumeration keys = this.flags.keys();

      while(keys.hasMoreElements()) {
         out.writeInt(((Integer)keys.nextElement()).intValue());
      }

      this.writeBlobs(out);
   }

   public void readFrom(DataInputStream in) throws Exception {
      this.kind = in.readByte();
      this.level = in.readByte();
      this.gold = in.readInt();
      this.seed = in.readInt();
      this.tick = in.readInt();
      this.lastSaveA = in.readInt();
      this.lastSaveB = in.readInt();
      this.stateFlags = in.readByte();
      // Flags and blobs read here are added to the existing maps without clearing them first.
      int count = in.readInt();

      for(int i = 0; i < count; ++i) {
         this.setFlag(in.readInt());
      }

      this.readBlobs(in);
   }

   private void writeBlobs(DataOutputStream out) throws Exception {
      Enumeration keys = this.blobs.keys();
      // Layout is a short count of blobs, then for each an int key, an int length and that many
      // bytes.
      out.writeShort(this.blobs.size());

      while(keys.hasMoreElements()) {
         Integer key = (Integer)keys.nextElement();
         out.writeInt(key.intValue());
         byte[] data = (byte[])this.blobs.get(key);
         out.writeInt(data.length);
         out.write(data);
      }

   }

   public void readBlobs(DataInputStream in) throws Exception {
      short count = in.readShort();

      for(int i = 0; i < count; ++i) {
         int key = in.readInt();
         byte[] data = new byte[in.readInt()];
         in.read(data);
         this.blobs.put(key, data);
      }

   }
}
