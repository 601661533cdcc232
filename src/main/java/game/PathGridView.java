/*
 * A tile grid view that paints itself in up to three horizontal bands and finds A* paths over its
 * cells. paintGrid splits the camera view at bodyTop and bodyBottom, which setClipRange derives
 * from rows. The head and tail bands go to drawSegment, while the body band is handed to the
 * Painter callback, shifted by offsets from an optional provider. findPath tests cells with
 * isWalkable, which asks matchFlags whether a tile value matches a bit mask. It keeps its open and
 * closed lists of PathNode in Vectors that are searched linearly.
 */
package game;

import anim.CanvasView;
import anim.Painter;
import engine.kit.tiles.Sound;
import app.screen.Fonts;
import game.actor.PathNode;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PathGridView extends CanvasView {

    /**
     * When null, paintGrid draws the whole view as one segment and notifyCallback does nothing.
     */
    private Painter callback;
    private int bodyTop;
    private int bodyBottom;
    
    
    /**
     * Band switches read by paintGrid. The constructor sets all three to true.
     */
    public boolean drawHead;
    public boolean drawBody;
    public boolean drawTail;
    /**
     * When set and enabled, its offsets move the clip origin of every band and translate the
     * callback's drawing.
     */
    private Sound offsetProvider;

    public PathGridView(final int cols, final int rows) {
        super(cols, rows);
        this.enableAll();
    }

    public void setCallback(final Painter callback) {
        this.callback = callback;
    }

    /**
     * Converts an inclusive row range to pixel bounds. With cellHeight 16, rows 2..4 give 32 and 80.
     */
    public void setClipRange(final int minRow, final int maxRow) {
        this.bodyTop = minRow * this.cellHeight;
        this.bodyBottom = (maxRow + 1) * this.cellHeight;
    }

    private void enableAll() {
        this.drawHead = true;
        this.drawBody = true;
        this.drawTail = true;
    }

    public void notifyCallback() {
        if (this.callback != null) {
            this.callback.refresh();
        }
    }

    public void setOffsetProvider(final Sound offsetProvider) {
        this.offsetProvider = offsetProvider;
    }

    /**
     * The head band runs from y to bodyTop, the body band from bodyTop to bodyBottom and is
     * painted by the callback, and the tail band runs from bodyBottom to the bottom. Each band is
     * skipped when its flag is false.
     */
    public void paintGrid(final Graphics g) {
        // Band limits are computed from x() and y(), while the clip rectangles start from getX()
        // and getY().
        final int x = super.camera.x();
        final int y = super.camera.y();
        final int w = super.camera.getWidth();
        final int h = super.camera.getHeight();
        int clipX = super.camera.getX();
        int clipY = super.camera.getY();
        int offX = 0;
        int offY = 0;
        if (this.offsetProvider != null && this.offsetProvider.isEnabled()) {
            offX = this.offsetProvider.offsetX();
            offY = this.offsetProvider.offsetY();
            clipX += offX;
            clipY += offY;
        }
        if (this.callback != null) {
            final int headX = x;
            final int headY = y;
            final int headW = w;
            // headH is zero or negative when the view starts at or below bodyTop, and the head
            // is then not drawn.
            final int headH = this.bodyTop - headY;
            int headClipX = clipX;
            int headClipY = clipY;
            if (this.drawHead && headH > 0) {
                this.drawSegment(g, headX, headY, headW, headH, headClipX, headClipY);
            }
            final int bodyX = x;
            final int bodyY = Math.max(y, this.bodyTop);
            final int bodyW = w;
            final int bodyH = this.bodyBottom - this.bodyTop;
            int bodyClipX = clipX;
            // The body clip starts headH below the clip top. For view y 10 and bodyTop 32, headH
            // is 22, and the body is clipped from clipY + 22.
            int bodyClipY = clipY + headH;
            if (this.drawBody) {
                Fonts.saveClip(g);
                g.clipRect(bodyClipX, bodyClipY, bodyW, bodyH);
                // The translation is undone right after the callback, so the tail band is drawn
                // without the offset.
                g.translate(offX, offY);
                this.callback.paint(g, this, bodyX, bodyY);
                g.translate(-offX, -offY);
                Fonts.restoreClip(g);
            }
            final int tailX = x;
            // Distance from the view top to bodyBottom. With y 10 and bodyBottom 80, the tail
            // starts at y 80 and covers h - 70 pixels.
            final int tailH = this.bodyBottom - y;
            final int tailY = y + tailH;
            final int tailW = w;
            final int tailRemain = h - tailH;
            int tailClipX = clipX;
            int tailClipY = clipY + tailH;
            // tailRemain is positive only when the view reaches below bodyBottom.
            if (this.drawTail && tailRemain > 0) {
                this.drawSegment(g, tailX, tailY, tailW, tailRemain, tailClipX, tailClipY);
            }
        } else {
            this.drawSegment(g, x, y, w, h, clipX, clipY);
        }
    }

    public void detach() {
        super.detach();
        this.callback = null;
    }

    /**
     * Mask 25 is bits 0x1, 0x8 and 0x10, so by matchFlags the tiles 0, 3 and 4 count as walkable.
     */
    public boolean isWalkable(final int col, final int row) {
        return this.matchFlags(col, row, 25) != 0;
    }

    /**
     * Returns the bit of the first test that matches, or 0 if none does. Tiles 0 to 5 map to bits
     * 1, 2, 4, 8, 16, 32, tile 6 maps to 128 and tile 7 maps to 64.
     */
    public int matchFlags(final int col, final int row, final int flags) {
        final int tile = this.tileAt(col, row);
        if ((flags & 0x1) != 0x0 && tile == 0) {
            return 1;
        }
        if ((flags & 0x4) != 0x0 && tile == 2) {
            return 4;
        }
        if ((flags & 0x2) != 0x0 && tile == 1) {
            return 2;
        }
        if ((flags & 0x20) != 0x0 && tile == 5) {
            return 32;
        }
        if ((flags & 0x10) != 0x0 && tile == 4) {
            return 16;
        }
        if ((flags & 0x8) != 0x0 && tile == 3) {
            return 8;
        }
        if ((flags & 0x40) != 0x0 && tile == 7) {
            return 64;
        }
        if ((flags & 0x80) != 0x0 && tile == 6) {
            return 128;
        }
        return 0;
    }

    // A* search between two cells; the returned path runs from the end cell back to the start cell
    public Vector findPath(int startCol, int startRow, int endCol, int endRow, final boolean allowDiagonal, final boolean pixelCoords) {
        final Vector outOpenSet = new Vector();
        final Vector outClosedSet = new Vector();
        final Vector path = new Vector();
        // With pixelCoords, all four values are pixel positions and are converted to cells first.
        if (pixelCoords) {
            startCol = this.toCellX(startCol);
            startRow = this.toCellY(startRow);
            endCol = this.toCellX(endCol);
            endRow = this.toCellY(endRow);
        }
        // Out-of-range cells, an unwalkable target and an unchanged cell all return an empty path,
        // the same result as when no route exists.
        if (!this.inBounds(startCol, startRow) || !this.inBounds(endCol, endRow)) {
            return path;
        }
        if (!this.isWalkable(endCol, endRow)) {
            return path;
        }
        if (startCol == endCol && startRow == endRow) {
            return path;
        }
        PathNode startNode = new PathNode(startCol, startRow);
        startNode.computeIndex(this.getColumns());
        startNode.parent = null;
        startNode.computeCost();
        startNode.computeHeuristic(endCol, endRow);
        startNode.computeTotal();
        outOpenSet.addElement(startNode);
        PathNode endNode = new PathNode(endCol, endRow);
        endNode.computeIndex(this.getColumns());
        // Index of the target cell. Each pass checks the open list for it.
        int finalIndex = endNode.index;
        boolean found = false;
        while (outOpenSet.size() > 0) {
            // The start node is the first node polled and is moved straight to the closed list.
            startNode = this.pollLowestCost(outOpenSet);
            outOpenSet.removeElement(startNode);
            outClosedSet.addElement(startNode);
            // Scans the 3x3 block around the node. The node's own cell is already closed, so it is
            // skipped.
            for (int dy = startNode.y - 1; dy <= startNode.y + 1; ++dy) {
                for (int dx = startNode.x - 1; dx <= startNode.x + 1; ++dx) {
                    // Without allowDiagonal, this rejects the four corner cells and leaves only
                    // the orthogonal neighbours.
                    if (allowDiagonal || (dx == startNode.x - 1 ? (dy != startNode.y - 1 && dy != startNode.y + 1) : (dx != startNode.x + 1 || (dy != startNode.y - 1 && dy != startNode.y + 1)))) {
                        if (this.inBounds(dx, dy) && this.isWalkable(dx, dy)) {
                            endNode = new PathNode(dx, dy);
                            endNode.computeIndex(this.getColumns());
                            if (this.findClosedNode(outClosedSet, endNode.index) == null) {
                                boolean ok = true;
                                // A diagonal step is allowed only when both orthogonal cells
                                // beside that corner are walkable, so paths never cut a blocked
                                // corner.
                                if (dx == startNode.x - 1) {
                                    if (dy == startNode.y - 1) {
                                        if (!this.isWalkable(startNode.x - 1, startNode.y) || !this.isWalkable(startNode.x, startNode.y - 1)) {
                                            ok = false;
                                        }
                                    } else if (dy == startNode.y + 1 && (!this.isWalkable(startNode.x - 1, startNode.y) || !this.isWalkable(startNode.x, startNode.y + 1))) {
                                        ok = false;
                                    }
                                } else if (dx == startNode.x + 1) {
                                    if (dy == startNode.y - 1) {
                                        if (!this.isWalkable(startNode.x + 1, startNode.y) || !this.isWalkable(startNode.x, startNode.y - 1)) {
                                            ok = false;
                                        }
                                    } else if (dy == startNode.y + 1 && (!this.isWalkable(startNode.x + 1, startNode.y) || !this.isWalkable(startNode.x, startNode.y + 1))) {
                                        ok = false;
                                    }
                                }
                                if (ok) {
                                    // A cell new to the open list gets the current node as its
                                    // parent and has its cost, heuristic and total computed.
                                    if (this.findOpenNode(outOpenSet, endNode.index) == null) {
                                        outOpenSet.addElement(endNode);
                                        endNode.parent = startNode;
                                        endNode.computeCost();
                                        endNode.computeHeuristic(endCol, endRow);
                                        endNode.computeTotal();
                                    } else {
                                        endNode = this.findOpenNode(outOpenSet, endNode.index);
                                        // Prices the route through the current node. The open node
                                        // is reparented only if that route is cheaper; its
                                        // heuristic is unchanged, so only cost and total are
                                        // recomputed.
                                        final PathNode tempNode = new PathNode(dx, dy);
                                        tempNode.parent = startNode;
                                        tempNode.computeCost();
                                        if (tempNode.cost < endNode.cost) {
                                            endNode.parent = startNode;
                                            endNode.computeCost();
                                            endNode.computeTotal();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The search stops as soon as the target cell enters the open list, before it is ever
            // polled.
            endNode = this.findOpenNode(outOpenSet, finalIndex);
            if (endNode != null) {
                found = true;
                break;
            }
        }
        if (found) {
            startNode = endNode;
            // Follows parent links until the start node, whose parent is null.
            do {
                path.addElement(startNode);
                startNode = startNode.parent;
            } while (startNode != null);
        }
        return path;
    }

    /**
     * Linear search by cell index. Returns null when no entry matches.
     */
    private PathNode findOpenNode(final Vector openSet, final int targetIndex) {
        PathNode result = null;
        final int size = openSet.size();
        for (int i = 0; i < size; ++i) {
            final PathNode node = (PathNode) openSet.elementAt(i);
            if (node.index == targetIndex) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * Same linear search as findOpenNode, over the closed list.
     */
    private PathNode findClosedNode(final Vector closedSet, final int targetIndex) {
        PathNode result = null;
        final int size = closedSet.size();
        for (int i = 0; i < size; ++i) {
            final PathNode node = (PathNode) closedSet.elementAt(i);
            if (node.index == targetIndex) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first node with the smallest totalCost, so earlier entries win ties. The caller
     * must ensure the list is not empty; findPath only calls this while its size is above 0.
     */
    private PathNode pollLowestCost(final Vector openSet) {
        PathNode lowest = (PathNode) openSet.elementAt(0);
        final int size = openSet.size();
        for (int i = 1; i < size; ++i) {
            final PathNode node = (PathNode) openSet.elementAt(i);
            if (node.totalCost < lowest.totalCost) {
                lowest = node;
            }
        }
        return lowest;
    }
}
