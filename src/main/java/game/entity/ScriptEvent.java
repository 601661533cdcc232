package game.entity;

import game.GameController;
import game.MainCanvas;
import java.io.DataInputStream;

/**
 * A list of steps run together. runsLeft limits runs: -1 is unlimited, positive counts down, and 0
 * or other negatives disable the event.
 */
public class ScriptEvent {
    public short id;
    public short runsLeft;
    public short stepCount;
    public short[] stepIds;
    public short[] stepArgs;
    public byte[] stepKinds;
    public boolean ready = true;
    protected short flagId;

    /**
     * flagId 0 or below, or a flag that is not found, leaves the event ready.
     */
    public void refreshReady() {
        ready = true;
        if (flagId > 0) {
            ScriptEvent flag = GameController.scenes.getFlagState(flagId);
            if (flag != null) {
                ready = flag.isEnabled();
            }
        }
    }

    public void readData(DataInputStream input) throws Exception {
        id = input.readShort();
        runsLeft = input.readShort();
        stepCount = input.readShort();
        stepIds = new short[stepCount];
        stepArgs = new short[stepCount];
        stepKinds = new byte[stepCount];
        for (int i = 0; i < stepCount; i++) {
            stepIds[i] = input.readShort();
            stepArgs[i] = input.readShort();
            stepKinds[i] = input.readByte();
        }
        // flagId follows the steps. ready is computed only here, so later flag changes need
        // refreshReady.
        flagId = input.readShort();
        refreshReady();
    }

    /**
     * Returns false when not ready or disabled. The counter drops only when at least one step was
     * handled.
     */
    public boolean run() {
        if (!ready) {
            return false;
        }
        boolean has = false;
        if (isEnabled()) {
            for (int i = 0; i < stepCount; i++) {
                // Step id 51 runs the script given by the argument. Every other id is
                // looked up as an actor and sent stepKinds as the command.
                if (stepIds[i] == 51) {
                    MainCanvas.loadSoundEffect(stepArgs[i]);
                    has = true;
                } else {
                    // findByKindAndId must return a BaseActor here, or the cast throws.
                    BaseActor target = (BaseActor) GameController.scenes
                            .findByKindAndId(stepIds[i], stepArgs[i]);
                    if (target != null) {
                        has |= target.onCommand(stepKinds[i]);
                    }
                }
            }
            if (has) {
                countDown();
            }
        }
        return has;
    }

    public boolean isEnabled() {
        // runsLeft 2 allows two handled runs before the event disables itself.
        if (runsLeft != -1 && runsLeft <= 0) {
            return false;
        }
        return true;
    }

    public void countDown() {
        if (runsLeft > 0) {
            runsLeft--;
        }
    }
}
