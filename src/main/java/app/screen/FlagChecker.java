package app.screen;

import app.resource.IntMap;
import engine.mobile.core.gfx.Sprite;
import game.battle.MovingActor;
import game.data.TemplateRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * Task tracker. Scripts begin a task (setFlag), ask whether it is over (check) and end it
 * (clearFlag). A task counts the actors registered while it runs, that is enemies defeated and
 * characters talked to, whose ticker group and id (ticker.mode, ticker.width, the first two
 * parts of the command target triple) match its definition; it is over once the count reaches
 * its target. Starting, advancing or finishing a task, and entering a map while one runs, shows a
 * notice with the icon sprite for NOTICE_FRAMES frames.
 *
 * Definitions: "/r27/task.txt", table format as in TemplateRegistry:
 *   id|group|unitId|count|title
 * Saved state (save/load): short n, then n times short taskId, short count so far.
 */
public class FlagChecker {
    public static Sprite sprite;
    private static final int NOTICE_FRAMES = 24;
    private static FlagChecker instance;
    private int[] taskIds;
    private int[] groups;
    private int[] unitIds;
    private int[] targets;
    private String[] titles;
    // Running tasks: task id -> Integer count so far.
    private IntMap running = new IntMap();
    private String notice;
    private int noticeTimer;

    private FlagChecker() {
        String[][] rows = TemplateRegistry.readTable("/r27", "task.txt");
        int n = rows.length;
        this.taskIds = new int[n];
        this.groups = new int[n];
        this.unitIds = new int[n];
        this.targets = new int[n];
        this.titles = new String[n];
        for (int i = 0; i < n; ++i) {
            this.taskIds[i] = Integer.parseInt(rows[i][0]);
            this.groups[i] = Integer.parseInt(rows[i][1]);
            this.unitIds[i] = Integer.parseInt(rows[i][2]);
            this.targets[i] = Integer.parseInt(rows[i][3]);
            this.titles[i] = rows[i][4];
        }
    }

    public static FlagChecker getInstance() {
        if (instance == null) {
            instance = new FlagChecker();
        }
        return instance;
    }

    public void setFlag(int taskId) {
        this.running.put(taskId, new Integer(0));
        this.showNotice(taskId);
    }

    public void clearFlag(int taskId) {
        this.running.remove(taskId);
    }

    /**
     * True while the task runs and its count has reached the target.
     */
    public boolean check(int taskId) {
        Integer count = (Integer) this.running.get(taskId);
        int def = this.indexOf(taskId);
        return count != null && def >= 0 && count.intValue() >= this.targets[def];
    }

    public void register(MovingActor actor) {
        Enumeration keys = this.running.keys();
        while (keys.hasMoreElements()) {
            int taskId = ((Integer) keys.nextElement()).intValue();
            int def = this.indexOf(taskId);
            int count = ((Integer) this.running.get(taskId)).intValue();
            if (def >= 0 && count < this.targets[def] && this.groups[def] == actor.ticker.mode && this.unitIds[def] == actor.ticker.width) {
                this.running.put(taskId, new Integer(count + 1));
                this.showNotice(taskId);
            }
        }
    }

    /**
     * On entering a map, shows the running task with the lowest id, over or not: the map is where
     * a count that a battle advanced, or its end, is seen until a script ends the task.
     */
    public void start() {
        int shown = -1;
        Enumeration keys = this.running.keys();
        while (keys.hasMoreElements()) {
            int taskId = ((Integer) keys.nextElement()).intValue();
            if (shown < 0 || taskId < shown) {
                shown = taskId;
            }
        }
        if (shown >= 0) {
            this.showNotice(shown);
        }
    }

    public void update() {
        if (this.noticeTimer > 0) {
            --this.noticeTimer;
        }
    }

    public void paint(Graphics g) {
        if (this.noticeTimer <= 0 || this.notice == null) {
            return;
        }
        int y = 30;
        if (sprite != null) {
            sprite.paint(g, SceneController.centerX - Fonts.getFont().stringWidth(this.notice) / 2 - 12, y + Fonts.lineHeight / 2);
        }
        Fonts.drawText(g, this.notice, SceneController.centerX, y, 0xFFFF00, 0, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Drops the notice on screen. The running tasks stay: this runs on every map load, and a
     * task ends only through clearFlag or a load.
     */
    public void reset() {
        this.notice = null;
        this.noticeTimer = 0;
    }

    /**
     * Ends every running task too, for a game whose records are deleted (new game, ending).
     */
    public void clear() {
        this.running.clear();
        this.reset();
    }

    public void save(DataOutputStream out) throws Exception {
        out.writeShort(this.running.size());
        Enumeration keys = this.running.keys();
        while (keys.hasMoreElements()) {
            Integer taskId = (Integer) keys.nextElement();
            out.writeShort(taskId.intValue());
            out.writeShort(((Integer) this.running.get(taskId.intValue())).intValue());
        }
    }

    public void load(DataInputStream in) throws Exception {
        this.running.clear();
        int n = in.readShort();
        for (int i = 0; i < n; ++i) {
            int taskId = in.readShort();
            this.running.put(taskId, new Integer(in.readShort()));
        }
    }

    /**
     * The notice reads "title count/target", e.g. "击败野狼 2/3".
     */
    private void showNotice(int taskId) {
        int def = this.indexOf(taskId);
        if (def < 0) {
            return;
        }
        int count = ((Integer) this.running.get(taskId)).intValue();
        this.notice = this.titles[def] + " " + count + "/" + this.targets[def];
        this.noticeTimer = NOTICE_FRAMES;
    }

    private int indexOf(int taskId) {
        for (int i = 0; i < this.taskIds.length; ++i) {
            if (this.taskIds[i] == taskId) {
                return i;
            }
        }
        return -1;
    }
}
