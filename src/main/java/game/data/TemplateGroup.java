package game.data;

/**
 * A list of item template ids, such as a reward list; an id may repeat.
 */
public class TemplateGroup {
    private int[] ids;

    TemplateGroup(int[] ids) {
        this.ids = ids;
    }

    public int[] getIds() {
        return this.ids;
    }
}
