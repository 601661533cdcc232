/*
 * Shows one short-lived label that rises from a position and is redrawn at its current screen
 * position each frame. setup stores the text and its look and activates the label. update moves it
 * up and retires it after ten updates, and paint picks a drawing path from ticker.mode and style.
 */
package game.hud.effect;

import lib.core.ui.geom.Point;
import engine.mobile.core.gfx.RenderCanvas;
import app.screen.Fonts;
import engine.kit.view.FontMetrics;
import game.GameController;
import game.battle.Sprite;

import javax.microedition.lcdui.Graphics;

class FloatingText extends Sprite {
	private int value;
	private int posX;
	private int posY;
	private short lifeTimer;
	private RenderCanvas icon;
	private int[] iconData;
	private String text;
	private int color;
	private int maxWidth;
	private int style;
	private Point anchor = new Point();

	FloatingText() {
		// Starting flipped makes a fresh label count as idle in EffectPool.findIdle.
		this.setFlipped(true);
	}

	void setup(String text, int x, int y, int color, int maxWidth, int style) {
		// Mode 2 routes paint to drawText.
		this.ticker.mode = 2;
		this.text = text;
		this.color = color;
		this.maxWidth = maxWidth;
		this.style = style;
		this.place(x, y);
	}

	private void place(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.setFlipped(false);
		// Ten updates at two units each lift the label twenty units, before screen conversion, and
		// then it is flipped back to idle.
		this.lifeTimer = 10;
	}

	// Drifts upwards until the timer runs out.
	public void update() {
		if (this.isFlipped()) {
			return;
		}
		this.posY -= 2;
		--this.lifeTimer;
		if (this.lifeTimer <= 0) {
			this.setFlipped(true);
		}

	}

	public void paint(Graphics g) {
		if (this.isFlipped()) {
			return;
		}
		switch (this.ticker.mode) {
			case 1:
				this.drawValue(g);
				break;
			case 2:
				this.drawText(g);
		}

	}

	private void drawText(Graphics g) {
		this.refreshAnchor();
		// Style 0 draws plain text. Styles 1 and 2 also pass maxWidth and centre the text with its
		// bottom on the anchor. Any other style draws nothing.
		switch (this.style) {
			case 0:
				Fonts.drawString(g, this.text, this.anchor.x, this.anchor.y, this.color);
				break;
			case 1:
				Fonts.drawShadowed(g, this.text, this.anchor.x, this.anchor.y, this.color,
					this.maxWidth, Graphics.HCENTER | Graphics.BOTTOM);
				break;
			case 2:
				Fonts.drawText(g, this.text, this.anchor.x, this.anchor.y, this.color,
					this.maxWidth, Graphics.HCENTER | Graphics.BOTTOM);
		}

	}

	private void refreshAnchor() {
		// The conversion is redone on every paint, so the label follows its position while the
		// view moves.
		FontMetrics fm = GameController.getInstance().mapView.getMetrics();
		this.anchor.x = fm.toScreenX(this.posX);
		this.anchor.y = fm.toScreenY(this.posY);
	}

	private void drawValue(Graphics g) {
		this.refreshAnchor();
		if (this.icon != null) {
			this.icon.drawDigits(g, this.iconData, this.anchor.x, this.anchor.y, 0, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			g.drawString(this.value > 0 ? "+" + this.value : "-" + this.value,
				this.anchor.x, this.anchor.y, Graphics.HCENTER | Graphics.BOTTOM);
		}

	}
}
