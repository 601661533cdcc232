/*
 * Actor that shifts its frames by (0, cell size) with alignment 36, places itself, enters
 * direction 1 and adds itself to the grid. Direction 1 shows frame startFrame-1.
 */
package game.entity;

import java.io.DataInputStream;

public class StageActor extends BaseActor {

    public StageActor() {
        this.ticker.width = 17;
        this.kind = 0;
    }

    public void readData(DataInputStream input) throws Exception {
        super.readData(input);
    }

    public void onEnter() {
        layoutAt(36);
        placeCurrent();
        setDirection((byte) 1);
        addToGrid();
    }

    protected void applyMove(byte dir, byte result) {
        switch (dir) {
        case 1:
            view.setFrame(frameOffset(0));
            break;
        }
    }
}
