/*
 * Draws a black wipe over a rectangle in columns of cellSize pixels. Each advance moves the edge
 * column step by speed, and draw fills everything left of the edge plus a band of shrinking
 * squares to its right.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Ripple {
    private int step;
    private int originX, originY;
    private int areaWidth, areaHeight;
    private int cellSize;
    private int columnCount, rowCount;
    private boolean finished;
    private int speed;
    public Ripple(int x, int y, int aW, int aH, int size, int dir) {
        originX = x;
        originY = y;
        areaWidth = aW;
        areaHeight = aH;
        cellSize = size;
        // The +1 counts a partial cell at the far edge, so width 100 and cell 16 give 7 columns.
        columnCount = areaWidth / cellSize + 1;
        rowCount = areaHeight / cellSize + 1;
        speed = dir;
        if (speed > 0) {
            step = 0;
        } else {
            step = columnCount;
        }
    }
    public void advance() {
        step += speed;
        // The margin of cellSize columns matches the width of the band of squares drawn past the
        // edge.
        if (step > columnCount + cellSize || step < 0 - cellSize) {
            finished = true;
        }
    }
    public boolean isFinished() {
        return finished;
    }
    public void draw(Graphics g) {
        int r, g_blue, b_blue;
        r = g_blue = b_blue = 0;
        g.setColor(r, g_blue, b_blue);
        g.fillRect(originX, originY, step * cellSize, areaHeight);
        // squares that shrink column by column past the filled edge
        for (int i = cellSize; i >= 0; i--) {
            // Column step+i gets a square cellSize-i wide, centered in its cell: with cellSize 8,
            // column step is full, step+1 gets 7 and step+8 gets 0.
            int spotSize = cellSize - i;
            for (int ry = 0; ry < rowCount; ry++) {
                int centerX = originX + (step + i) * cellSize + cellSize / 2;
                int centerY = originY + ry * cellSize + cellSize / 2;
                int drawX = centerX - spotSize / 2;
                int drawY = centerY - spotSize / 2;
                g.fillRect(drawX, drawY, spotSize, spotSize);
            }
        }
    }
}
