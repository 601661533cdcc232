/*
 * Actor with three view frames chosen by direction. startWaiting sets direction 2. When that
 * frame's animation finishes, onUpdate opens the battle UI with the stored timeout and moves to
 * direction 3. isWaiting is true in both 2 and 3.
 */
package game.entity;

import game.GameController;
import java.io.DataInputStream;

public class ChoiceActor extends BaseActor {
    private boolean flagOn;
    private int timeout;

    public ChoiceActor() {
        this.ticker.width = 9;
        this.kind = 1;
    }

    public void readData(DataInputStream input) throws Exception {
        super.readData(input);
        flagOn = input.readBoolean();
        timeout = input.readInt();
    }

    public void onEnter() {
        // Alignment 33 shifts the frames by half a cell across and one cell down.
        layoutAt(33);
        placeCurrent();
        setDirection((byte) 1);
        removeFromGrid(endFrame);
    }

    /**
     * Directions 1 to 3 show frames startFrame-1 to startFrame+1; any other direction leaves the
     * frame unchanged.
     */
    protected void applyMove(byte dir, byte result) {
        switch (dir) {
        case 1:
            view.setFrame(frameOffset(0));
            break;
        case 2:
            view.setFrame(frameOffset(1));
            break;
        case 3:
            view.setFrame(frameOffset(2));
            break;
        }
    }

    /**
     * Moving to 3 right after setupBattleUI makes the event fire once per startWaiting.
     */
    protected void onUpdate() {
        switch (getDirection()) {
        case 2:
            if (view.isFinished()) {
                GameController.getInstance().setupBattleUI(1, timeout, 0, 0, 0);
                setDirection((byte) 3);
            }
            break;
        }
    }

    public boolean isWaiting() {
        byte dir = getDirection();
        return dir == 2 || dir == 3;
    }

    public boolean isRunning() {
        return !isWaiting();
    }

    public void startWaiting() {
        setDirection((byte) 2);
    }
}
