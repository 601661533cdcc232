package game.layout;

import lib.engine.core.geom.Rect;

/**
 * Builds a command from the values of a data record: the first value is the command type and the
 * rest become its args, booleans as 1 or 0: {x, y, width, height, flag, colorIndex, focused}.
 */
public class DataCommands {

    public static BoolUtil create(int type, Rect bounds, boolean flag, int colorIndex, boolean focused) {
        BoolUtil cmd = new BoolUtil(type);
        cmd.args = new int[]{bounds.x, bounds.y, bounds.width, bounds.height, BoolUtil.toInt(flag), colorIndex, BoolUtil.toInt(focused)};
        return cmd;
    }
}
