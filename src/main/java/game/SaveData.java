/*
 * Persists game state as named byte records through PixelMath.read and PixelMath.write. Each save
 * method encodes fields with a DataOutputStream over a byte buffer, and each load method decodes
 * the same fields in the same order. A null read means the store holds nothing yet, and the load
 * then falls back to defaults or leaves state as it is. Every exception is caught and printed, so
 * a failed load or save leaves whatever state was already set. The player record spans several
 * singletons, so savePlayer and loadPlayer must keep their sections in matching order.
 */
package game;

import app.screen.FlagChecker;
import engine.kit.core.math.PixelMath;
import game.battle.BattleScreen;
import game.battle.GameSnapshot;
import ui.Hud;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveData {
    public static byte optionValue;
    public static boolean optionFlag;
    private SaveData() {
    }
    /**
     * Shared snapshot read and written by the player record; its mapIndex and mapLayer are reset
     * to -1 and 0 after every loadPlayer.
     */
    public static GameSnapshot playerState = new GameSnapshot();
    public static void loadOptions() {
        try {
            byte[] rec = PixelMath.read("option");
            // Defaults 60 and true are kept only in memory until saveOptions writes them.
            if (rec == null) {
                optionValue = 60;
                optionFlag = true;
                return;
            }
            ByteArrayInputStream bin = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(bin);
            // If a read throws here, fields already read keep their new values and the rest keep
            // their old ones.
            optionValue = in.readByte();
            optionFlag = in.readBoolean();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void saveOptions() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            out.writeByte(optionValue);
            out.writeBoolean(optionFlag);
            // DataOutputStream writes straight through to the byte buffer, so toByteArray already
            // holds every byte before close.
            PixelMath.write("option", bout.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void loadPlayer() {
        try {
            byte[] rec = PixelMath.read("playerData");
            if (rec == null) {
                // With no saved player the stage is reloaded, and the map index and layer get the
                // same reset as after a load.
                BattleScreen.getInstance().reloadStage();
                playerState.mapIndex = -1;
                playerState.mapLayer = 0;
                return;
            }
            ByteArrayInputStream bin = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(bin);
            // Sections are read in the order savePlayer writes them; changing either side makes
            // existing records decode wrongly.
            playerState.readFrom(in);
            BattleScreen.getInstance().animation.load(in);
            FlagChecker.getInstance().load(in);
            BattleScreen.getInstance().loadState(in);
            BattleScreen.getInstance().extraCounter.setValue(in.readShort());
            BattleScreen.getInstance().controller.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a successful read and after a caught failure, so mapIndex is -1 after every
        // call.
        playerState.mapIndex = -1;
        playerState.mapLayer = 0;
    }
    public static void savePlayer() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            playerState.writeTo(out);
            BattleScreen.getInstance().animation.save(out);
            FlagChecker.getInstance().save(out);
            BattleScreen.getInstance().writeSlots(out);
            // writeShort keeps only the low 16 bits, so the counter round-trips only for values in
            // short range.
            out.writeShort(BattleScreen.getInstance().extraCounter.getValue());
            BattleScreen.getInstance().controller.save(out);
            PixelMath.write("playerData", bout.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Held only in memory until saveHasRecord; loadHasRecord sets it false when no record exists.
     */
    private static boolean hasRecordFlag;
    public static void loadHasRecord() {
        try {
            byte[] rec = PixelMath.read("hasRecord");
            if (rec == null) {
                hasRecordFlag = false;
                return;
            }
            ByteArrayInputStream bin = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(bin);
            hasRecordFlag = in.readBoolean();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void saveHasRecord() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            out.writeBoolean(hasRecordFlag);
            PixelMath.write("hasRecord", bout.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setHasRecordFlag(boolean b) {
        hasRecordFlag = b;
    }
    public static boolean getHasRecordFlag() {
        return hasRecordFlag;
    }
    public static void loadBag() {
        try {
            byte[] rec = PixelMath.read("bag");
            if (rec == null) {
                // No saved bag leaves the Hud contents unchanged.
                return;
            }
            ByteArrayInputStream bin = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(bin);
            Hud.getInstance().load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void saveBag() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            Hud.getInstance().save(out);
            PixelMath.write("bag", bout.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A store that was never written (no bag saved yet, say) is skipped, so the other deletes and
     * the resets below still run. The "option" store is never deleted here.
     */
    public static void deleteAllRecords() {
        try {
            String[] stores = {"bag", "playerData", "hasRecord"};
            for (int i = 0; i < stores.length; ++i) {
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                } catch (RecordStoreNotFoundException e) {
                }
            }
            // Once the stores are gone, in-memory state is rebuilt as well: a new snapshot, a
            // cleared Hud and flag checker, then battle and stage setup.
            playerState = new GameSnapshot();
            BattleScreen b = BattleScreen.getInstance();
            Hud.getInstance().clear();
            FlagChecker.getInstance().clear();
            BattleScreen.getInstance().initBattle();
            BattleScreen.initSkillSlots();
            b.reloadStage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Run before a map is entered: drops the unsaved map index and layer of playerState, as
     * loadPlayer does after every load. The saved map, position and flags are kept.
     */
    public static void clearAll() {
        playerState.mapIndex = -1;
        playerState.mapLayer = 0;
    }
}
