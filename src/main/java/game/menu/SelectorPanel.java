/*
 * Runs one of three menu panels, chosen by the factory used: createSelector builds a settings
 * panel (mode 1), createPaged builds text pages turned with left and right (mode 2), and
 * createFromLines builds one auto-scrolling text (mode 3). update sends each frame to the current
 * mode's input handler, and draw paints the header and then the matching body. The settings panel
 * loads SaveData.optionFlag and optionValue when built and writes them back only on confirm.
 */
package game.menu;

import lib.engine.core.geom.Rect;
import engine.mobile.core.gfx.RenderCanvas;
import app.screen.SceneController;
import engine.kit.core.text.LineLayout;
import game.GameConfig;
import game.GameController;
import game.GameMidlet;
import game.MainCanvas;
import game.SaveData;
import game.layout.ItemRing;
import game.layout.SelectionLayout;
import ui.Input;

import javax.microedition.lcdui.Graphics;

public class SelectorPanel {

	private byte mode;
	private Icon header;
	private SelectionLayout layout;
	public static int arrowOffset = 50;
	private Icon leftLabel;
	private Icon rightLabel;
	private Icon leftValue;
	private Icon rightValue;
	/**
	 * Lists the rows shown, in order: 0 for the toggle row and 1 for the level row. It is indexed
	 * by the cursor's selected row.
	 */
	private byte[] options;
	private ItemRing cursor;
	private boolean toggled;
	private LineLayout view;
	private byte index;
	private String[][] pageLines;
	private byte page;
	private RenderCanvas footer;
	private Rect bounds = new Rect();

	private SelectorPanel() {
	}

	private void applyBounds(Rect bounds) {
		this.bounds.copyFrom(bounds);
		if (this.header != null) {

		}
	}

	public void update() {
		switch (this.mode) {
			case 1:
				this.handleInput();
				break;
			case 2:
				this.handlePagedInput();
				break;
			case 3:
				this.confirm();
				break;
		}

	}

	public void draw(Graphics g, int x, int y) {
		// The header is centred on the panel bounds, 20 below the given y.
		int headerY = y + 20;
		int centerX = this.bounds.centerX();
		this.header.setPosition(centerX, headerY);
		this.header.paint(g);
		switch (this.mode) {
			case 1:
				this.drawSlots(g, x, y);
				break;
			case 2:
				this.drawPaged(g, x, y);
				break;
			case 3:
				this.drawLines(g, x, y);
		}

	}

	public static SelectorPanel createFromLines(String[] lines, Icon header, Rect bounds) {
		SelectorPanel panel = new SelectorPanel();
		panel.view = Banner.createLayout(lines, bounds, (byte) 2);
		panel.header = header;
		panel.applyBounds(bounds);
		panel.mode = 3;
		return panel;
	}

	private void confirm() {
		Banner.autoScroll(this.view, -2);
		// Mode 3 scrolls by -2 each update until confirm leads back to the main menu.
		if (Input.isConfirmPressed()) {
			Hud.clearKeys();
			MainCanvas.getInstance().returnToMainMenu();
		}

	}

	private void drawLines(Graphics g, int x, int y) {
		Banner.draw(g, this.view, this.bounds.x, this.bounds.y);
	}

	public static SelectorPanel createSelector(Rect bounds, Icon header, Icon rightLabel, Icon leftLabel, Icon rightValue, Icon leftValue) {
		SelectorPanel panel = new SelectorPanel();
		panel.header = header;
		panel.rightLabel = rightLabel;
		panel.leftLabel = leftLabel;
		panel.rightValue = rightValue;
		panel.leftValue = leftValue;
		panel.mode = 1;
		panel.init(bounds);
		return panel;
	}

	private void applySettings() {
		SaveData.optionFlag = this.toggled;
		// The step becomes 0 to 80 in steps of 16 (step 3 stores 48), which fits in a byte.
		SaveData.optionValue = (byte) this.indexToPixel(this.index);
	}

	private void setToggle(boolean value) {
		if (value) {
			// Frame 0 is used for true and frame 1 for false. Turning the toggle on also calls
			// vibrate(500).
			this.leftValue.setFrame(0);
			GameMidlet.getInstance().vibrate(500);
		} else {
			this.leftValue.setFrame(1);
		}

		this.toggled = value;
	}

	// Steps wrap around between 0 and 5.
	private void setIndex(int value) {
		// The cast to byte happens first, so -1 becomes 5 and 6 becomes 0. rightValue uses frames
		// 2 to 7 for steps 0 to 5, and the level goes to setVolumeLevel at once, before any
		// confirm.
		this.index = (byte) value;
		if (this.index < 0) {
			this.index = 5;
		} else if (this.index > 5) {
			this.index = 0;
		}

		this.rightValue.setFrame(this.index + 2);
		GameController.setVolumeLevel(this.indexToPixel(this.index));
	}

	// Maps a stored value in 0..80 back onto a step in 0..5.
	private int pixelToIndex(int pixel) {
		// Integer division rounds down, so a stored 50 reads as step 3, the same as 48.
		return 5 * pixel / 80;
	}

	// Maps a step in 0..5 onto the stored 0..80 range.
	private static int indexToPixel(int step) {
		return step * 80 / 5;
	}

	private void init(Rect bounds) {
		this.applyBounds(bounds);
		// Both setters need leftValue and rightValue, which createSelector assigns before it calls
		// init.
		this.setToggle(SaveData.optionFlag);
		this.setIndex(this.pixelToIndex(SaveData.optionValue));
		int rowGap = 20;
		if (SceneController.toggleOptionEnabled && GameConfig.levelOptionEnabled) {
			this.options = new byte[]{0, 1};
		} else if (SceneController.toggleOptionEnabled && !GameConfig.levelOptionEnabled) {
			this.options = new byte[]{0};
		} else if (!SceneController.toggleOptionEnabled && GameConfig.levelOptionEnabled) {
			this.options = new byte[]{1};
		}

		// Both rows are sized from the level row's label and value heights.
		int rowHeight = this.rightValue.getBounds().height + this.rightLabel.getBounds().height;
		this.layout = new SelectionLayout(this.bounds, this.options.length, rowHeight, rowGap);
		this.cursor = this.layout.getRing();
	}

	private void applySelection() {
		this.applySettings();
		GameController.setVolumeLevel(SaveData.optionValue);
		MainCanvas.getInstance().returnToMenu();
	}

	/**
	 * On the toggle row, left and right both flip the value. On the level row, they step up or
	 * down with wrap-around.
	 */
	protected void increment() {
		switch (this.options[this.cursor.getSelected()]) {
			case 0:
				this.setToggle(!this.toggled);
				break;
			case 1:
				this.setIndex(this.index + 1);
		}

	}

	protected void decrement() {
		switch (this.options[this.cursor.getSelected()]) {
			case 0:
				this.setToggle(!this.toggled);
				break;
			case 1:
				this.setIndex(this.index - 1);
		}

	}

	private void handleInput() {
		if (MainCanvas.isUpPressed()) {
			this.cursor.movePrev();
		} else if (MainCanvas.isDownPressed()) {
			this.cursor.moveNext();
		}

		// Only one of right, left and confirm is handled per update, in that order. The four icons
		// tick on every update whatever the input.
		if (Hud.rightKey.isClicked()) {
			this.increment();
		} else if (Hud.leftKey.isClicked()) {
			this.decrement();
		} else if (Input.isConfirmPressed()) {
			Hud.clearKeys();
			this.applySelection();
		}

		this.leftLabel.tick();
		this.leftValue.tick();
		this.rightValue.tick();
		this.rightLabel.tick();
	}

	private void drawSlots(Graphics g, int x, int y) {
		int centerX = this.bounds.centerX();
		int start = this.cursor.getFirst();
		int end = this.cursor.getLast();

		// Only rows in the ring's visible window are drawn. Each label sits 5 above its row top,
		// and its value sits one value-height plus 5 below it.
		for (int i = start; i <= end; ++i) {
			int top = this.layout.getRowY(i);
			if (this.options[i] == 0) {
				this.leftLabel.setPosition(centerX, top - 5);
				this.leftLabel.paint(g);
				int valY = top + this.leftValue.getBounds().height + 5;
				this.leftValue.setPosition(centerX, valY);
				this.leftValue.paint(g);
				if (this.cursor.getSelected() == i) {
					// The arrows sit arrowOffset to each side of the selected value, half a
					// value-height above valY.
					Hud.drawArrow(g, (byte) 3, centerX - arrowOffset, valY - this.leftValue.getBounds().height / 2);
					Hud.drawArrow(g, (byte) 4, centerX + arrowOffset, valY - this.leftValue.getBounds().height / 2);
				}
			} else {
				this.rightLabel.setPosition(centerX, top - 5);
				this.rightLabel.paint(g);
				int valY = top + this.rightValue.getBounds().height + 5;
				this.rightValue.setPosition(centerX, valY);
				this.rightValue.paint(g);
				if (this.cursor.getSelected() == i) {
					Hud.drawArrow(g, (byte) 3, centerX - arrowOffset, valY - this.rightValue.getBounds().height / 2);
					Hud.drawArrow(g, (byte) 4, centerX + arrowOffset, valY - this.rightValue.getBounds().height / 2);
				}
			}
		}

	}

	public static SelectorPanel createPaged(String[][] pages, Icon header, Rect bounds, RenderCanvas footer) {
		SelectorPanel panel = new SelectorPanel();
		panel.pageLines = pages;
		panel.header = header;
		panel.applyBounds(bounds);
		panel.page = 0;
		panel.loadPage();
		panel.footer = footer;
		panel.mode = 2;
		return panel;
	}

	private void handlePagedInput() {
		Banner.handleScroll(this.view);
		if (MainCanvas.isLeftPressed()) {
			// Page turns stop at the first and last page rather than wrapping.
			if (this.page > 0) {
				--this.page;
				this.loadPage();
			}
		} else if (MainCanvas.isRightPressed() && this.page < this.pageLines.length - 1) {
			++this.page;
			this.loadPage();
		}

		if (Input.isConfirmPressed()) {
			Hud.clearKeys();
			MainCanvas.getInstance().returnToMenu();
		}

	}

	private void loadPage() {
		// Each page change builds a fresh layout and calls reset on what Banner.find returns for
		// it.
		this.view = Banner.createLayout(this.pageLines[this.page], this.bounds, (byte) 0);
		Banner.find(this.view).reset();
	}

	private void drawPaged(Graphics g, int x, int y) {
		Banner.draw(g, this.view, this.bounds.x, this.bounds.y);
		// Side arrows appear only when a page exists in that direction. Up and down arrows appear
		// only when the text can scroll that way.
		if (this.page > 0) {
			Hud.drawArrow(g, (byte) 3, this.bounds.x, this.bounds.centerY());
		}

		if (this.page < this.pageLines.length - 1) {
			Hud.drawArrow(g, (byte) 4, this.bounds.x + this.bounds.width, this.bounds.centerY());
		}

		if (Banner.isScrollable(this.view)) {
			if (Banner.canScrollUp(this.view)) {
				Hud.drawArrow(g, (byte) 1, this.bounds.centerX(), this.bounds.y - 2);
			}

			if (Banner.canScrollDown(this.view)) {
				Hud.drawArrow(g, (byte) 2, this.bounds.centerX(), this.bounds.y + this.bounds.height);
			}
		}

		// The page number is passed 1-based with the page count, so the first of three pages
		// passes 1 and 3.
		Banner.drawPageNumber(g, this.footer, this.page + 1, this.pageLines.length, this.bounds.centerX(), this.bounds.y + this.bounds.height + 10);
	}
}
