/*
 * Draws a scrolling board grid for an actor. onEnter sizes the board, shifts the frames by (0,
 * cell size) with alignment 36 and places the actor. It then limits movement to the board size,
 * builds the view and model, and sets the start direction. paint refreshes the model and draws it
 * clipped to a rectangle whose bottom edge sits on frame 0's y.
 */
package game.entity;

import anim.BoardModel;
import engine.kit.view.FontMetrics;
import app.screen.Fonts;
import engine.mobile.core.gfx.Sprite;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import lib.engine.core.geom.Rect;

public class BoardActor extends BaseActor {
    private short gridCols;
    private short gridRows;
    private short onCode;
    private short offCode;
    private short fillCode;
    private short lineCode;
    private boolean showGrid;
    private boolean showBorder;
    private boolean clipToView;
    private short boardWidth;
    private short boardHeight;
    private byte startState;
    private FontMetrics boardView;
    private BoardModel boardModel;

    public BoardActor() {
        this.ticker.width = 45;
        this.kind = 0;
    }

    /**
     * Base fields come first, then these board fields in this order.
     */
    public void readData(DataInputStream input) throws Exception {
        super.readData(input);
        gridCols = input.readShort();
        gridRows = input.readShort();
        onCode = input.readShort();
        offCode = input.readShort();
        fillCode = input.readShort();
        lineCode = input.readShort();
        showGrid = input.readBoolean();
        showBorder = input.readBoolean();
        clipToView = input.readBoolean();
        boardWidth = input.readShort();
        boardHeight = input.readShort();
        startState = input.readByte();
    }

    public void onEnter() {
        // measureBoard must run before setClipArea and buildBoard, which both use the final board
        // size.
        measureBoard();
        layoutAt(36);
        placeCurrent();
        setClipArea();
        buildBoard();
        setDirection(startState);
    }

    /**
     * A negative stored size means take view frame 0's width or height; otherwise the size is a
     * level value, converted unless the actor is fixed. A width of -1 with a frame 0 width of 32
     * gives 32.
     */
    private void measureBoard() {
        Rect frame0 = view.getFrameBounds(0);
        if (boardWidth < 0) {
            boardWidth = (short) frame0.width;
        } else if (!fixed) {
            boardWidth = (short) level.toLevelX(boardWidth);
        }
        if (boardHeight < 0) {
            boardHeight = (short) frame0.height;
        } else if (!fixed) {
            boardHeight = (short) level.toLevelY(boardHeight);
        }
    }

    private void setClipArea() {
        Rect clip = new Rect(0, 0, boardWidth, boardHeight);
        movement.setArea(clip);
    }

    private void buildBoard() {
        this.boardView = new FontMetrics(0, 0, boardWidth, boardHeight);
        this.boardView.setFillCode(fillCode);
        this.boardView.setLineCode(lineCode);
        this.boardView.setShowGrid(showGrid);
        this.boardView.setShowBorder(showBorder);
        this.boardModel = new BoardModel();
        Rect f0 = this.view.getFrameBounds(0);
        this.boardModel.setWidth(f0.width);
        this.boardModel.setHeight(f0.height);
        // Every cell of the gridCols by gridRows grid is set to tile 1 of a one-sprite set holding
        // the actor's own view.
        short[][] grid = new short[gridCols][gridRows];
        for (int y = 0; y < gridCols; y++) {
            for (int x = 0; x < gridRows; x++) {
                grid[y][x] = 1;
            }
        }
        Sprite[] sprites0 = new Sprite[1];
        sprites0[0] = this.view;
        this.boardModel.setTiles(sprites0, grid);
        this.boardModel.attachView(this.boardView);
        // The board view joins the level metrics only when grid or border drawing is on.
        if (this.showGrid || this.showBorder) {
            this.level.getMetrics().addView(this.boardView);
        }
    }

    /**
     * The two codes scroll the board view across and down by that much each tick; 0 holds it.
     */
    protected void onUpdate() {
        if (onCode != 0) {
            boardView.scrollX(onCode);
        }
        if (offCode != 0) {
            boardView.scrollY(offCode);
        }
    }

    public void paint(Graphics g) {
        if (!isVisibleFlag()) {
            return;
        }
        // Clipped boards draw even when not visible; unclipped ones also need isVisible.
        if (!isClipped() && !isVisible()) {
            return;
        }
        boardModel.refresh();
        int px = frames[0][0];
        int py = frames[0][1];
        // Unclipped boards convert frame 0 through the level metrics into screen coordinates;
        // clipped ones use frame 0 unchanged.
        if (!clipToView) {
            FontMetrics metrics = level.getMetrics();
            px = metrics.toScreenX(frames[0][0]);
            py = metrics.toScreenY(frames[0][1]);
        }
        // The caller's clip is saved so that drawing stays within the board rectangle above py,
        // and it is restored afterwards.
        Fonts.saveClip(g);
        g.clipRect(px, py - boardHeight, boardWidth, boardHeight);
        boardModel.drawAt(g, px, py);
        g.setClip(px, py - boardHeight, boardWidth, boardHeight);
        Fonts.restoreClip(g);
    }

    /**
     * Shows frame startFrame-1 whatever the direction.
     */
    protected void applyMove(byte dir, byte result) {
        view.setFrame(frameOffset(0));
    }

    public boolean isClipped() {
        return clipToView;
    }
}
