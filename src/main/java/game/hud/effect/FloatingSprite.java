/*
 * Animates one rising number through four phases. start sets the digits, position and kind, update
 * steps the phase, and paint draws the digits shifted by a per-phase frame offset and raised by a
 * per-phase position offset. All instances share one renderer from setRenderer, which must be set
 * before any paint. A set flipped flag marks the sprite as finished and makes update and paint
 * return at once.
 */
package game.hud.effect;

import engine.kit.core.math.PixelMath;
import game.battle.Sprite;

import javax.microedition.lcdui.Graphics;

public class FloatingSprite extends Sprite {
	private static final byte[] framesSecond = new byte[]{1, 3, 1, 3};
	private static final byte[] framesFirst  = new byte[]{0, 2, 0, 2};
	private static final byte[] framesThird  = new byte[]{1, 3, 1, 3};
	private byte[] frames;
	private int[] basePoints;
	private int[] points;
	private byte kind;
	private static engine.mobile.core.gfx.Sprite renderer;
	private byte phase;
	private int countdown;
	private static final byte[][] offsets = new byte[][]{{0, -3}, {0, -5}, {0, -12}, {0, -25}};
	private static final byte[] delays = new byte[]{0, 0, 0, 3};

	// Phases are numbered from 1, the tables from 0.
	private void setPhase(byte value) {
		this.phase = value;
		// Only phase 4 waits. After start, three updates move through phases 1 to 4 and leave
		// countdown at 2, and the third update after that sets flipped.
		this.countdown = delays[this.phase - 1];
	}

	public static void setRenderer(engine.mobile.core.gfx.Sprite spriteRenderer){
		renderer = spriteRenderer;
	}

	public void start(int poseIndex, byte spriteKind, int x, int y){

		this.kind = spriteKind;
		switch (this.kind){
			case 1:
				this.frames = framesFirst;
				break;
			case 2:
				this.frames = framesSecond;
				break;
			case (byte) 3:
				this.frames = framesThird;
				break;
		}

		// Two arrays are kept so that paint rebuilds points from the unchanged basePoints each
		// time, rather than adding the offset again on every paint.
		this.basePoints = PixelMath.toDigits(poseIndex);
		this.points = PixelMath.toDigits(poseIndex);
		this.setPosition(x, y);
		this.setPhase((byte) 1);
		this.setFlipped(false);
	}

	public void update() {
		if (this.isFlipped()) {
			return;
		}
		switch (this.phase) {
			case 1:
				if (this.countdown <= 0) {
					this.setPhase((byte) 2);
				}
				break;
			case 2:
				if (this.countdown <= 0) {
					this.setPhase((byte) 3);
				}
				break;
			case 3:
				if (this.countdown <= 0) {
					this.setPhase((byte) 4);
				}
				break;
			case 4:
				if (this.countdown <= 0) {
					this.setFlipped(true);
				}
				break;
		}

		--this.countdown;
	}

	public void paint(Graphics g){
		if (this.isFlipped()) {
			return;
		}
		int slot = this.phase - 1;
		// Kind 1 alternates offsets 0 and 20 across phases. Kinds 2 and 3 alternate 10 and 30.
		int offset = this.frames[slot] * 10;
		for (int i = 0; i < this.points.length; ++i) {
			this.points[i] = this.basePoints[i] + offset;
		}
		renderer.drawFrames(g, this.points, this.x + offsets[slot][0], this.y + offsets[slot][1], 1, Graphics.LEFT | Graphics.BOTTOM);
		// Kinds 2 and 3 add frame 40 or 41 twenty pixels above the digits.
		switch (this.kind) {
			case 2:
				renderer.drawFrame(g, 40, 0, this.x + offsets[slot][0], this.y + offsets[slot][1] - 20);
				break;
			case 3:
				renderer.drawFrame(g, 41, 0, this.x + offsets[slot][0], this.y + offsets[slot][1] - 20);
				break;
		}
	}
}
