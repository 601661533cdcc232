package engine.kit.story.talk;

import java.util.Vector;

/**
 * The timeline of a map's story subtitles: once started, each subtitle shows for its number of
 * ticks (one advance a tick), then the next; after the last one nothing shows.
 */
public class ScriptModel {
    private final Vector subtitles = new Vector();
    private final Vector durations = new Vector();
    private boolean started;
    private int index;
    private int ticksLeft;

    /**
     * Appends a subtitle of the given lines, shown for ticks ticks.
     */
    public void add(String[] lines, int ticks) {
        this.subtitles.addElement(lines);
        this.durations.addElement(new Integer(ticks));
    }

    public void start() {
        this.started = true;
        this.index = 0;
        if (this.index < this.subtitles.size()) {
            this.ticksLeft = duration(this.index);
        }
    }

    /**
     * One tick; does nothing before start or after the last subtitle.
     */
    public void advance() {
        if (!isShowing()) {
            return;
        }
        --this.ticksLeft;
        if (this.ticksLeft <= 0) {
            ++this.index;
            if (this.index < this.subtitles.size()) {
                this.ticksLeft = duration(this.index);
            }
        }
    }

    public boolean isShowing() {
        return this.started && this.index < this.subtitles.size();
    }

    /**
     * The lines of the subtitle showing now.
     */
    public String[] current() {
        return (String[]) this.subtitles.elementAt(this.index);
    }

    private int duration(int i) {
        return ((Integer) this.durations.elementAt(i)).intValue();
    }
}
