/*
 * A* search node holding a grid cell, its parent link and its costs. Moving from the parent costs
 * 10 straight or 14 diagonal, added to the parent's cost. The heuristic is Manhattan distance
 * times 10. computeCost and computeHeuristic must run before computeTotal. computeIndex gives the
 * cell's row-major slot.
 */
package game.actor;

/**
 * A* pathfinding node
 */
public class PathNode {
    public int index;
    public int totalCost;
    public int heuristic;
    public int cost;
    public PathNode parent;
    public int x;
    public int y;

    public PathNode(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void computeCost() {
        if (parent != null) {
            int dx = Math.abs(x - parent.x);
            int dy = Math.abs(y - parent.y);
            int moveCost;
            if (dx == 1 && dy == 1) {
                moveCost = 14; // diagonal
            } else {
                moveCost = 10; // straight
            }
            cost = parent.cost + moveCost;
        } else {
            cost = 0;
        }
    }

    public void computeHeuristic(int targetX, int targetY) {
        // Example: from (2,3) to (5,7) gives (3 + 4) * 10 = 70.
        heuristic = (Math.abs(x - targetX) + Math.abs(y - targetY)) * 10;
    }

    public void computeTotal() {
        totalCost = cost + heuristic;
    }

    public void computeIndex(int mapWidth) {
        // Example: with mapWidth 20, cell (3,2) gets index 2 * 20 + 3 = 43.
        index = y * mapWidth + x;
    }
}
