package game.records;

/**
 * A scene record that decides whether the actors bound to it (by their animId) are shown.
 */
public class AnimRecord {
    protected boolean visible;

    public boolean isVisible() {
        return this.visible;
    }
}
