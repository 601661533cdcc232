package game;

import engine.kit.core.geom.AxisScale;
import anim.CanvasView;
import game.battle.MovingActor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapView extends CanvasView {
	private AxisScale xAxis = new AxisScale();
	private AxisScale yAxis = new AxisScale();
	private PathGridView grid;
	// sizes the view to the grid and syncs both axis scales
	public void setMap(PathGridView mp) {
		grid = mp;
		int columns = grid.getColumns();
		int rows = grid.getRows();
		// Content size in pixels is the grid size times the cell size, e.g. 20 columns of 16
		// pixels give 320.
		int contentWidth = columns * cellWidth;
		int contentHeight = rows * cellHeight;
		setGridSize(columns, rows);
		setContentSize(contentWidth, contentHeight);
		xAxis.setScales(getScaleX(), grid.getScaleX());
		yAxis.setScales(getScaleY(), grid.getScaleY());
	}
	public void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		// Before setMap the grid is null, and updateViewport reads it, so a resize is ignored
		// until a map is set.
		if (grid != null) {
			updateViewport();
		}
	}
	/**
	 * Converts the view center to a cell before resyncing the scales, so the cell comes from the
	 * scales in use before the resize and the same map point stays centered afterwards.
	 */
	private void updateViewport() {
		// view-center pixel
		int cx = camera.x() + camera.getWidth() / 2;
		int cy = camera.y() + camera.getHeight() / 2;
		// map point under the view center
		int col = xAxis.toCell(cx);
		int row = yAxis.toCell(cy);
		// sync scales
		xAxis.setScales(getScaleX(), grid.getScaleX());
		yAxis.setScales(getScaleY(), grid.getScaleY());
		// back to pixels, then offset so that the same point stays at the view center
		int sx = xAxis.toPixel(col) - camera.getWidth() / 2;
		int sy = yAxis.toPixel(row) - camera.getHeight() / 2;
		camera.moveTo(sx, sy);
	}
	// fills every non-empty cell
	protected void paintCell(Graphics g, int col, int row, int dx, int dy) {
		if (grid.tileAt(col, row) != 0) {
			g.setColor(0x5143B8);
			g.fillRect(dx, dy, cellWidth, cellHeight);
		}
	}
	private int screenXOf(MovingActor mi) {
		// Map position becomes a content pixel, then the camera turns it into a screen pixel.
		int sx = xAxis.toPixel(mi.getX());
		return camera.toScreenX(sx);
	}
	private int screenYOf(MovingActor mi) {
		int sy = yAxis.toPixel(mi.getY());
		return camera.toScreenY(sy);
	}
	// draw single MovingActor using its own sprite motor
	public void drawEntity(Graphics g, MovingActor mi) {
		int dx = screenXOf(mi);
		int dy = screenYOf(mi);
		mi.paintMap(g, this, dx, dy);
	}
	// draw all MovingActors
	public void drawEntities(Graphics g, Vector list) {
		for (int i = 0; i < list.size(); i++) {
			MovingActor mi = (MovingActor) list.elementAt(i);
			drawEntity(g, mi);
		}
	}
	/**
	 * These three checks share one test: the horizontal scale is at least 4.
	 */
	public boolean isMaxZoom() {
		return getScaleX() >= 2 * 2;
	}
	public boolean isZoomReady() {
		return getScaleX() >= 2 * 2;
	}
	public boolean isZoomLocked() {
		return getScaleX() >= 2 * 2;
	}
	public MapView(int width, int height) {
		super(width, height);
	}
	public void placeEntity(MovingActor mi) {
		// map → screen, then center the point in the view
		int cx = mi.getX();
		int cy = mi.getY();
		int sx = xAxis.toPixel(cx) - camera.getWidth() / 2;
		int sy = yAxis.toPixel(cy) - camera.getHeight() / 2;
		camera.moveTo(sx, sy);
	}
}
