/*
 * Displays a cached sprite as an actor that switches between two frames chosen by setSlot. Slot n
 * gives frames 2n and 2n+1, so slot 3 uses 6 and 7. applyMove shows the first frame when leaving
 * state 1 and the second when leaving state 2.
 */
package game.hud.effect;

import game.SpriteCache;
import game.battle.MovingActor;

import javax.microedition.lcdui.Graphics;

public class SpriteItem extends MovingActor {
	private int firstIndex;
	private int secondIndex;

	public SpriteItem(int spriteId) {
		this.view = SpriteCache.loadSprite(spriteId);
	}

	public void setSlot(int slot) {
		this.firstIndex = doubleIndex(slot);
		this.secondIndex = this.firstIndex + 1;
	}

	public void playSequence() {
		this.changeState((byte) 2, (byte) 3);
	}

	public void update() {
		if (!this.isVisibleFlag()) {
			return;
		}
		this.setMoving(false);
		switch (this.getDirection()) {
			case 2:
				this.tryAction((byte) 1);
				break;
		}

		// The sprite's own animation advances only while the actor is not moving.
		if (!this.isMoving()) {
			this.view.tick();
		}

	}

	private static final int doubleIndex(int index) {
		return index * 2;
	}

	protected void applyMove(byte previousState, byte currentState) {
		switch (previousState) {
			case 1:
				this.view.setFrame(this.firstIndex);
				break;
			case 2:
				this.view.setFrame(this.secondIndex);
				break;
		}

	}

	public void paint(Graphics g) {
		if (this.isVisibleFlag()) {
			this.view.paint(g, this.getX(), this.getY());
		}

	}
}
