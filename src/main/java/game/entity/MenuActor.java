/*
 * Actor that sets the controller's map viewport to the area spanning frames 0 and 1 on command 1
 * and closes it on command 2. It paints nothing and reports that it cannot update.
 */
package game.entity;

import game.GameController;
import javax.microedition.lcdui.Graphics;

public class MenuActor extends BaseActor {

    public MenuActor() {
        this.ticker.width = 22;
        this.kind = 0;
    }

    public void onEnter() {
        layoutAt(20);
    }

    public void openMenu() {
        int levelW = level.getCellSize();
        int levelH = level.getCellSize();
        short sx = frames[0][0];
        short sy = frames[0][1];
        // The end corner adds one cell so frame 1's cell is included: frames (0,0) and (64,32)
        // with cell 16 give (0,0) to (80,48).
        int ex = frames[1][0] + levelW;
        int ey = frames[1][1] + levelH;
        GameController.getInstance().mapView.setViewport(sx, sy, ex, ey);
    }

    public void closeMenu() {
        GameController.getInstance().mapView.close();
    }

    public boolean onCommand(int code) {
        boolean handled = false;
        switch (code) {
        case 1:
            openMenu();
            handled = true;
            break;
        case 2:
            closeMenu();
            handled = true;
            break;
        }
        return handled;
    }

    public void paint(Graphics g) {
    }

    public boolean canUpdate() {
        return false;
    }
}
