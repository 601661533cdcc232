package engine.kit.tiles;

/**
 * Screen sway (a shake), not audio: walks a table of {dx, dy} offsets, one entry per update, for
 * a set number of updates. setFrame(n) sets the number, apply() starts the sway.
 */
public class Sound {

    private final byte[][] offsets;
    private int ticksLeft;
    private int step;
    private boolean enabled;

    public Sound(final byte[][] offsets) {
        this.offsets = offsets;
    }

    public void setFrame(final int n) {
        this.ticksLeft = n;
    }

    public void apply() {
        this.step = 0;
        this.enabled = this.ticksLeft > 0;
    }

    /**
     * Updates left to sway.
     */
    public int getFrame() {
        return this.ticksLeft;
    }

    public void update() {
        if (!this.enabled) {
            return;
        }
        ++this.step;
        if (--this.ticksLeft <= 0) {
            this.enabled = false;
        }
    }

    public void reset() {
        this.enabled = false;
        this.ticksLeft = 0;
        this.step = 0;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int offsetX() {
        return this.offsets[this.step % this.offsets.length][0];
    }

    public int offsetY() {
        return this.offsets[this.step % this.offsets.length][1];
    }
}
