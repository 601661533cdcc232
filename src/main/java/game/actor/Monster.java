/*
 * Patrolling map monster: it reads its settings and path from a stream, keeps path points as pixel
 * coordinates, and on entry hands the path to a FramePlayer that slides it between points. update
 * dispatches on aiState: state 1 patrols, state 2 chases target, and states 3 and 4 call hooks
 * that subclasses can override. onEnter must run before patrolling updates, because it creates
 * framePlayer and the marker sprite that paintMap uses. paint draws the name in the scene, and
 * paintMap draws the name, marker and overlay on the map view.
 */
package game.actor;

import engine.mobile.core.gfx.Sprite;
import game.MainCanvas;
import game.MapView;
import game.SpriteCache;
import game.battle.MovingActor;
import app.screen.FlagChecker;
import app.screen.TalkRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Monster extends GameCharacter {
    protected byte entryFrame;
    private short[][] points;
    private byte startIndex;
    protected byte loopMode;
    private int kind;
    protected byte aiState;
    protected int timer;
    private short scriptId;
    protected MovingActor target;
    public FramePlayer framePlayer;
    private Sprite marker;

    public Monster() {
        this.ticker.mode = 12;
    }

    /**
     * Creates a one-point path if there is none. Otherwise it overwrites only the first point and
     * keeps the rest, converting the cell to pixels.
     */
    public void setPoint(int cellX, int cellY) {
        if (this.points == null) {
            this.points = new short[1][2];
        }
        this.points[0][0] = (short) cellToX(cellX);
        this.points[0][1] = (short) cellToY(cellY);
    }

    protected void setState(byte b) {
        this.aiState = b;
        switch (b) {
        }
    }

    /**
     * Reads the same field order that save writes. Path values are read as cells and converted
     * with cellToX/cellToY, truncated to short. The point count is a signed byte, so a negative
     * count makes the array allocation throw.
     */
    public void load(DataInputStream dataInputStream) throws Exception {
        this.ticker.height = dataInputStream.readShort();
        this.ticker.setColumn(dataInputStream.readInt());
        this.ticker.setRow(dataInputStream.readInt());
        this.entryFrame = dataInputStream.readByte();
        this.kind = dataInputStream.readByte();
        this.scriptId = dataInputStream.readShort();
        this.loopMode = dataInputStream.readByte();
        this.points = new short[dataInputStream.readByte()][2];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i][0] = dataInputStream.readShort();
            this.points[i][0] = (short) cellToX(this.points[i][0]);
            this.points[i][1] = dataInputStream.readShort();
            this.points[i][1] = (short) cellToY(this.points[i][1]);
        }
        this.name = dataInputStream.readUTF();
        setVisible(dataInputStream.readBoolean());
        this.animId = dataInputStream.readShort();
    }

    /**
     * Same layout as load, but path values are kept exactly as read, which is the form save writes
     * them in.
     */
    public void loadLegacy(DataInputStream dataInputStream) throws Exception {
        this.ticker.height = dataInputStream.readShort();
        this.ticker.setColumn(dataInputStream.readInt());
        this.ticker.setRow(dataInputStream.readInt());
        this.entryFrame = dataInputStream.readByte();
        this.kind = dataInputStream.readByte();
        this.scriptId = dataInputStream.readShort();
        this.loopMode = dataInputStream.readByte();
        this.points = new short[dataInputStream.readByte()][2];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i][0] = dataInputStream.readShort();
            this.points[i][1] = dataInputStream.readShort();
        }
        this.name = dataInputStream.readUTF();
        setVisible(dataInputStream.readBoolean());
        this.animId = dataInputStream.readShort();
    }

    /**
     * A null name is replaced by an empty string first, because writeUTF does not accept null.
     */
    public void save(DataOutputStream dataOutputStream) throws Exception {
        dataOutputStream.writeShort(this.ticker.height);
        dataOutputStream.writeInt(this.ticker.getColumn());
        dataOutputStream.writeInt(this.ticker.getRow());
        dataOutputStream.writeByte(this.entryFrame);
        dataOutputStream.writeByte(this.kind);
        dataOutputStream.writeShort(this.scriptId);
        dataOutputStream.writeByte(this.loopMode);
        dataOutputStream.writeByte(this.points.length);
        // the first path point is stored as the current position
        dataOutputStream.writeShort(getX());
        dataOutputStream.writeShort(getY());
        // Starts at 1 because point 0 was already written from getX()/getY().
        for (int i = 1; i < this.points.length; i++) {
            dataOutputStream.writeShort(this.points[i][0]);
            dataOutputStream.writeShort(this.points[i][1]);
        }
        if (this.name == null) {
            this.name = "";
        }
        dataOutputStream.writeUTF(this.name);
        dataOutputStream.writeBoolean(isVisible());
        dataOutputStream.writeShort(this.animId);
    }

    /**
     * setPrevPos gets the start point before the FramePlayer is built, and that player's animator
     * starts from the actor's getX()/getY() at construction. The player then gets speed 5, no wait
     * between points, and the stored loop mode.
     */
    public void onEnter() {
        refreshView();
        setDirection((byte) 1);
        // A negative entryFrame leaves the view frame as it is.
        if (this.entryFrame >= 0) {
            view.setFrame(this.entryFrame);
        }
        removeFromGrid(0);
        setPrevPos(this.points[this.startIndex][0], this.points[this.startIndex][1]);
        setState((byte) 1);
        this.marker = SpriteCache.loadSprite(5010004);
        this.marker.setFrame(1);
        this.framePlayer = new FramePlayer(this);
        this.framePlayer.setSpeed(5, 0, this.loopMode);
        this.framePlayer.setFrames(this.points, this.startIndex, true);
        loadVisible();
    }

    public void update() {
        switch (this.aiState) {
            case (byte) 1:
                // With more than one point, the FramePlayer moves the actor and moveInDirection(2)
                // follows. A single-point monster stays put and tries action 1 instead.
                if (this.points.length > 1) {
                    this.framePlayer.update();
                    moveInDirection((byte) 2);
                    break;
                }
                tryAction((byte) 1);
                break;
            case (byte) 2:
                chaseTarget(this.target);
                break;
            case (byte) 3:
                onStateThree();
                break;
            case (byte) 4:
                onStateFour();
                break;
        }
        // checkMoving runs only while moving, but resetView runs after every state.
        if (this.moving) {
            checkMoving();
        }
        resetView();
    }

    /**
     * Empty hooks for states 3 and 4, for subclasses to fill in.
     */
    protected void onStateThree() {
    }

    protected void onStateFour() {
    }

    public void release() {
        // Only a positive scriptId runs a script and registers the monster. Zero or negative does
        // nothing.
        if (this.scriptId > 0) {
            MainCanvas.loadSoundEffect(this.scriptId);
            FlagChecker.getInstance().register(this);
            TalkRegistry.getInstance().clear();
        }
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.name != null) {
            if (!this.name.equals("")) {
                graphics.setColor(this.alpha);
                // Anchor 17 is Graphics.HCENTER|Graphics.TOP, so the name is centred on the screen
                // x, 3 pixels below getScreenY().
                graphics.drawString(this.name, getScreenX(), getScreenY() + 3, 17);
            }
        }
    }

    public void paintMap(Graphics graphics, MapView mapView, int x, int y) {
        // A monster with a null or empty name draws nothing on the map, not even its marker.
        if (this.name != null) {
            if (!this.name.equals("")) {
                // The name appears only while zoom is locked. The marker is painted and ticked
                // while zoom is ready; otherwise a 2x2 square centred on (x, y) is drawn.
                if (mapView.isZoomLocked()) {
                    graphics.setColor(15915666);
                    graphics.drawString(this.name, x, y + 3, 17);
                }
                if (mapView.isZoomReady()) {
                    this.marker.paint(graphics, x, y);
                    this.marker.tick();
                } else {
                    graphics.setColor(65280);
                    graphics.fillRect(x - 1, y - 1, 2, 2);
                }
                if (this.overlay.secondary != null) {
                    // The secondary overlay is drawn 4 pixels above the point and ticked on each
                    // map paint.
                    this.overlay.secondary.paint(graphics, x, y - 4);
                    this.overlay.secondary.tick();
                }
            }
        }
    }

    public int getStepSizeX() {
        // While chasing (aiState 2) the step is 8 on both axes; every other state uses the
        // parent's step size.
        if (this.aiState == (byte) 2) {
            return 8;
        }
        return super.getStepSizeX();
    }

    public int getStepSizeY() {
        if (this.aiState == (byte) 2) {
            return 8;
        }
        return super.getStepSizeY();
    }
}
