package game.hud.effect;

import lib.engine.core.geom.Rect;
import app.screen.Fonts;
import app.screen.SceneController;
import engine.kit.core.text.LineLayout;
import game.SpriteCache;
import game.layout.GridLayout;
import game.menu.Banner;

import javax.microedition.lcdui.Graphics;

public class TextScroller {
	public static int   width = 176;
	private LineLayout  textLayout;
	private LineLayout  currentLine;
	private int         lineIndex;
	private boolean     running;

	private GridLayout  scrollbar;
	private byte        state;
	private int         stateTimer;
	private Rect        area        = new Rect();

	public TextScroller() {
		// The static width is overwritten by each new instance, so every instance wraps to the
		// latest screen width minus 30.
		width = SceneController.screenWidth - 30;
		scrollbar = GridLayout.create(SpriteCache.loadSprite(100004), Fonts.lineHeight + 6, 30, 3, 3, 3, 3);
	}

	private void setState(byte state) {
		this.state = state;
		switch (state) {
			case 1:
				scrollbar.setScrollPosition(10, 30);
				break;
			case 2:
				stateTimer = 40;
				scrollbar.setScrollPosition(scrollDistance(), 30);
				break;
		}
	}

	public void setText(String text) {
		textLayout = Banner.font.wrap(text, width);
		lineIndex = 0;
		running = true;
		prepareLine();
	}

	public void setLines(String[] lines) {
		setText(Banner.join(lines));
	}

	private void prepareLine() {
		area.set(SceneController.screenCenterX - textLayout.getLineWidth(lineIndex), SceneController.screenCenterY, textLayout.getLineWidth(lineIndex), 30);
		currentLine = Banner.createLayout(new String[]{textLayout.getLine(lineIndex)}, area, (byte) 0);
		setState((byte) 1);
	}

	// State 1 opens the panel, 2 holds the line, 3 closes it and moves on.
	public void update() {
		if (!running) {
			return;
		}
		switch (state) {
			case 1:
				scrollbar.setScrollPosition(scrollbar.getScrollX() + 20, 30);
				// The panel grows by 20 per update, up to the line width plus 20. For a 100-wide
				// line it goes from 10 to 130 after six updates and is clamped to 120.
				if (scrollbar.getScrollX() >= scrollDistance()) {
					scrollbar.setScrollPosition(scrollDistance(), 30);
					setState((byte) 2);
				}
				break;
			case 2:
				// The line is held for 40 updates, a count set on entering state 2.
				stateTimer--;
				if (stateTimer <= 0) {
					setState((byte) 3);
				}
				break;
			case 3:
				scrollbar.setScrollPosition(scrollbar.getScrollX() - 20, 30);
				if (scrollbar.getScrollX() <= 10) {
					scrollbar.setScrollPosition(10, 30);
					lineIndex++;
					if (lineIndex >= textLayout.getLineCount()) {
						running = false;
					} else {
						prepareLine();
					}
				}
				break;
		}
	}

	public boolean isRunning() {
		return running;
	}

	private int scrollDistance() {
		return textLayout.getLineWidth(lineIndex) + 20;
	}

	public void draw(Graphics g, int originY) {
		if (!running) {
			return;
		}
		// Subtracting half the scroll width from the centre keeps the panel centred as it grows
		// and shrinks.
		scrollbar.setViewOffset(SceneController.screenCenterX - scrollbar.getScrollX() / 2, originY - scrollbar.getScrollY() / 2);
		scrollbar.paintAt(g, 0, 60);
		if (state == 2) {
			Banner.draw(g, currentLine, SceneController.screenCenterX - textLayout.getLineWidth(lineIndex) / 2, originY - Fonts.lineHeight / 2);
		}
	}
}
