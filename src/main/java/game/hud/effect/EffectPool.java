/*
 * Keeps one shared pool of ten floating text labels and fifteen floating number sprites for the
 * HUD, reusing entries instead of creating one per effect. allocate must run before showLabel or
 * spawnSprite, since both pick an entry from the arrays it builds. After release, updateAll and
 * drawAll do nothing. An entry counts as idle when its isFlipped flag is set.
 */
package game.hud.effect;

import engine.kit.core.math.PixelMath;
import engine.kit.view.FontMetrics;
import game.SpriteCache;
import game.battle.MovingActor;
import game.battle.Sprite;

import javax.microedition.lcdui.Graphics;

public class EffectPool {
	private static EffectPool instance;
	private FloatingText[] labels;
	private FloatingSprite[] sprites;

	private EffectPool() {
	}

	public static EffectPool getInstance() {
		if (instance == null) {
			instance = new EffectPool();
		}

		return instance;
	}

	public void allocate() {
		this.labels = new FloatingText[10];

		for (int i = 0; i < this.labels.length; ++i) {
			this.labels[i] = new FloatingText();
		}

		this.sprites = new FloatingSprite[15];
		// The renderer is static on FloatingSprite, so it is set once here and shared by all
		// fifteen sprites.
		FloatingSprite.setRenderer(SpriteCache.loadSprite(2100001));

		for (int i = 0; i < this.sprites.length; ++i) {
			this.sprites[i] = new FloatingSprite();
			// New sprites start flipped so that findIdle treats them as free.
			this.sprites[i].setFlipped(true);
		}

	}

	public void release() {
		this.labels = null;
		this.sprites = null;
	}

	public void showLabel(String text, int x, int y, int color, int maxWidth, int style) {
		FloatingText label = (FloatingText) this.findIdle(this.labels);
		label.setup(text, x, y, color, maxWidth, style);
	}

	public void updateAll() {
		this.updateArray(this.labels);
		this.updateArray(this.sprites);
	}

	private void updateArray(Sprite[] items) {
		if (items != null) {
			int index = items.length;

			while(true) {
				--index;
				if (index < 0) {
					return;
				}

				items[index].update();
			}
		}
	}

	private void drawArray(Graphics g, Sprite[] items) {
		if (items != null) {
			int index = items.length;

			while(true) {
				--index;
				if (index < 0) {
					return;
				}

				items[index].paint(g);
			}
		}
	}

	public void drawAll(Graphics g) {
		this.drawArray(g, this.labels);
		// Sprites are drawn after labels, so they appear over them. Within each array, higher
		// indices paint first.
		this.drawArray(g, this.sprites);
	}

	// Returns the first inactive entry, or reuses the first one when all are busy.
	private Sprite findIdle(Sprite[] items) {
		for (int i = 0; i < items.length; ++i) {
			if (items[i].isFlipped()) {
				return items[i];
			}
		}

		return items[0];
	}

	public void spawnSprite(int poseIndex, int x, int y, byte kind) {
		// Positions arrive in the level's map space and are converted to screen coordinates here,
		// before the sprite starts.
		x = this.computeX(x);
		y = this.computeY(y);
		FloatingSprite sprite = (FloatingSprite) this.findIdle(this.sprites);
		sprite.start(poseIndex, kind, x, y);
	}

	private int computeY(int y) {
		FontMetrics metrics = MovingActor.level.getMetrics();
		return metrics.toScreenY(y) - PixelMath.scale(30);
	}

	private int computeX(int x) {
		FontMetrics metrics = MovingActor.level.getMetrics();
		return metrics.toScreenX(x) + PixelMath.scale(30) - 15;
	}
}
