package engine.kit.tiles;

/**
 * Screen sway (a shake), not audio: walks a table of {dx, dy} offsets, one entry per update, for
 * a set number of updates. setFrame(n) sets the number, apply() starts the sway.
 */
public class Sound {

    private final byte[][] offsets;
    private int frame;
    private int step;
    private boolean enabled;

    public Sound(final byte[][] offsets) {
        this.offsets = offsets;
    }

    public void setFrame(final int n) {
        this.frame = n;
    }

    public void apply() {
        this.step = 0;
        this.enabled = this.frame > 0;
    }

    /**
     * Updates left to sway.
     */
    public int getFrame() {
        return this.frame;
    }

    public void update() {
        if (!this.enabled) {
            return;
        }
        ++this.step;
        if (--this.frame <= 0) {
            this.enabled = false;
        }
    }

    public void reset() {
        this.enabled = false;
        this.frame = 0;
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
