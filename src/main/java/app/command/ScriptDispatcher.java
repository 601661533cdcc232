/*
 * Binds script function names to numeric ids and runs the call for a given id, serving as the call
 * handler handed to the SoundEngine. The constructor fills a name-to-id Hashtable and then
 * registers itself with the engine through setDispatcher. A caller maps a name to its id with
 * getMethodId and runs it with execute. In execute, arguments are read from the engine by position
 * with getInt and getString, and any result goes back through pushInt. A few ids act at once:
 * console output, canvas drawing, sleeping, random numbers, coordinate conversion, flag queries
 * and talk registration. Most ids only append a command to the CommandBuffer singleton, whose
 * start, commit and recordId are reached through ids 12, 13 and 100.
 */
package app.command;

import app.screen.FlagChecker;
import app.screen.TalkRegistry;
import audio.SoundEngine;

import app.screen.SceneController;
import engine.kit.core.math.PixelMath;

import game.MainCanvas;
import game.SaveData;

import game.layout.BoolUtil;
import game.battle.MovingActor;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public class ScriptDispatcher {
    /**
     * Never assigned in this class; it must be set from outside before a script reaches ids 4, 6
     * or 8, which draw through it.
     */
    public MainCanvas canvas;
    /**
     * Source of call arguments and target of return values; the constructor also hands this
     * dispatcher back to it.
     */
    protected SoundEngine engine;
    /**
     * Created by the first registerMethod call; keys are upper-cased names and values are Integer
     * ids. If no registration ran it stays null, and getMethodId then returns -1 for every name.
     */
    private Hashtable methodTable = null;
    /**
     * Scratch slot shared by registerMethod and getMethodId; its value carries no meaning between
     * calls.
     */
    private Integer cachedId;

    public ScriptDispatcher(SoundEngine engine) {
        this.engine = engine;
        // The ids are not contiguous: 1 to 50, then 100 for putStack, then 139 to 154 for the
        // movie calls. Each has a matching case in execute, so a new name needs both a
        // registration here and a case there.
        try {
            registerMethod("getTime", 1);
            registerMethod("print", 2);
            registerMethod("println", 3);
            registerMethod("repaint", 4);
            registerMethod("sleep", 5);
            registerMethod("drawLine", 6);
            registerMethod("getSystem", 7);
            registerMethod("drawString", 8);
            registerMethod("getRandomInt", 9);
            registerMethod("screenXToWorldX", 10);
            registerMethod("screenYToWorldY", 11);
            registerMethod("beginScript", 12);
            registerMethod("overScript", 13);
            registerMethod("playerMoveTo", 14);
            registerMethod("talk", 15);
            registerMethod("objMoveTo", 16);
            registerMethod("isTaskOver", 17);
            registerMethod("addTalk", 18);
            registerMethod("addFuntion", 19);
            registerMethod("transport", 20);
            registerMethod("createNpc", 21);
            registerMethod("deleteNpc", 22);
            registerMethod("screenAppear", 23);
            registerMethod("screenDisappear", 24);
            registerMethod("focusToObj", 25);
            registerMethod("focusAtObj", 26);
            registerMethod("focusToPoint", 27);
            registerMethod("objSetDir", 28);
            registerMethod("showFace", 29);
            registerMethod("deleteFace", 30);
            registerMethod("isEventOver", 31);
            registerMethod("overEvent", 32);
            registerMethod("wait", 33);
            registerMethod("shanPing", 34);
            registerMethod("shake", 35);
            registerMethod("createStaticEffect", 36);
            registerMethod("setObjUsable", 37);
            registerMethod("setGameState", 38);
            registerMethod("enterFight", 39);
            registerMethod("createDynamicEffect", 40);
            registerMethod("objSetAction", 41);
            registerMethod("objSetState", 42);
            registerMethod("objSetXY", 43);
            registerMethod("trig", 44);
            registerMethod("loadScript", 45);
            registerMethod("systemText", 46);
            registerMethod("addExp", 47);
            registerMethod("addProp", 48);
            registerMethod("beginTask", 49);
            registerMethod("overTask", 50);
            registerMethod("movieLoad", 139);
            registerMethod("movieInitViewport", 140);
            registerMethod("movieMoveViewportInWorld", 141);
            registerMethod("movieMoveViewportInScreen", 142);
            registerMethod("movieText", 143);
            registerMethod("movieLevelToGame", 144);
            registerMethod("movieSetBgColor", 145);
            registerMethod("movieSetSpxXY", 146);
            registerMethod("movieWait", 147);
            registerMethod("movieShake", 148);
            registerMethod("movieSetSpxAction", 149);
            registerMethod("movieSetVieportSize", 150);
            registerMethod("movieSetJianBian", 151);
            registerMethod("movieSetSpxIsShow", 152);
            registerMethod("movieStart", 153);
            registerMethod("movieOver", 154);
            registerMethod("putStack", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when registration failed, so the engine receives this dispatcher in every
        // case.
        engine.setDispatcher(this);
    }

    // Names are stored upper-cased; a repeated name or id is rejected.
    protected void registerMethod(String name, int id) throws Exception {
        // Lazy creation lets registerMethod run before any other setup of the table.
        if (methodTable == null) {
            methodTable = new Hashtable();
        }

        // Example: "addFuntion" is stored as "ADDFUNTION" with id 19.
        name = name.toUpperCase();
        if (methodTable.containsKey(name)) {
            throw new Exception(new StringBuffer().append("方法重名").append(name).toString());
        }
        cachedId = new Integer(id);
        // Hashtable.contains tests values, not keys, so this catches a second name given an id
        // already in use; it scans the whole table.
        if (methodTable.contains(cachedId)) {
            throw new Exception(new StringBuffer().append("方法重号").append(id).toString());
        }
        // Reached only after both checks pass, so the table never maps two names to one id or one
        // name to two ids.
        methodTable.put(name, cachedId);
    }

    /**
     * Looks the name up exactly as given, without upper-casing it, so only upper-case names match:
     * getMethodId("ADDFUNTION") gives 19, while "addFuntion" gives -1. -1 also comes back when the
     * table was never created.
     */
    public int getMethodId(String name) {
        if (methodTable != null) {
            cachedId = (Integer) methodTable.get(name);
            if (cachedId != null) {
                return cachedId;
            }
        }
        return -1;
    }

    /**
     * Runs the action chosen by method. An id with no case does nothing and pushes no result. Ids
     * 1, 7, 9, 10, 11, 17 and 31 push exactly one int, and the others push nothing.
     */
    public void execute(int id, int method) {
        int arg0;
        int arg1;
        int arg2;
        int arg3;
        int arg4;
        // Locals declared in one case stay in scope for every case below it in the source. Later
        // cases reuse arg and n from case 7, o to r from case 36, and boolFlag and boolVal from
        // case 142, so moving or deleting those cases would break compilation of the cases that
        // follow.
        switch (method) {

        case 1:
            long time = System.currentTimeMillis();
            // The cast keeps only the low 32 bits of the millisecond clock, so the value wraps and
            // can be negative; only the difference between two nearby readings is meaningful.
            engine.pushInt((int) time);
            break;

        case 2:
            String printStr = engine.getString(0);
            // Ids 2 and 3 both write their string argument to standard output; 3 adds a line
            // break.
            System.out.print(printStr);
            break;

        case 3:
            String printlnStr = engine.getString(0);
            System.out.println(printlnStr);
            break;

        case 4:
            ((Canvas) canvas).repaint();
            break;

        case 5:
            int sleepTime = engine.getInt(0);
            try {
                // Blocks the thread running execute for the given number of milliseconds. An
                // interruption or a negative value is caught and printed, and the script carries
                // on.
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 6:
            arg0 = engine.getInt(0);
            arg1 = engine.getInt(1);
            arg2 = engine.getInt(2);
            arg3 = engine.getInt(3);
            arg4 = engine.getInt(4);
            // Argument order is x1, y1, x2, y2, color. The color is set first because Graphics
            // keeps it for the draw call.
            canvas.graphics.setColor(arg4);
            canvas.graphics.drawLine(arg0, arg1, arg2, arg3);
            break;

        case 7:
            int arg = engine.getInt(0);
            int n = 0;
            // Selector 0 maps to MODE_A and 1 to MODE_B; any other selector pushes 0.
            switch (arg) {
                case 0:
                    n = SceneController.MODE_A;
                    break;

                case 1:
                    n = SceneController.MODE_B;
                    break;

            }
            engine.pushInt(n);
            break;

        case 8:
            String str = engine.getString(0);
            int x = engine.getInt(1);
            int y = engine.getInt(2);
            int color = engine.getInt(3);
            canvas.graphics.setColor(color);
            // MIDP Graphics treats an anchor of 0 as TOP|LEFT, so (x, y) is the top-left corner of
            // the text.
            canvas.graphics.drawString(str, x, y, 0);
            break;

        case 9:
            int min = engine.getInt(0);
            int max = engine.getInt(1);
            // Arguments are min then max; whether max itself can be returned is decided inside
            // PixelMath.
            int randomInt = PixelMath.randomInRange(min, max);
            engine.pushInt(randomInt);
            break;

        case 10:
            arg = engine.getInt(0);
            // Relies on MovingActor.level being loaded. The level's metrics do the conversion, one
            // axis per id: 10 for x and 11 for y.
            n = MovingActor.level.getMetrics().screenToWorldX(arg);
            engine.pushInt(n);
            break;

        case 11:
            arg = engine.getInt(0);
            n = MovingActor.level.getMetrics().screenToWorldY(arg);
            engine.pushInt(n);
            break;

        case 12:
            int scriptId = engine.getInt(0);
            // Ids 12, 13 and 100 drive the CommandBuffer itself: start with a script id, commit,
            // and recordId. The other queuing ids append to it, and this dispatcher does not check
            // the order in which they arrive.
            CommandBuffer.getInstance().start(scriptId);
            break;

        case 13:
            CommandBuffer.getInstance().commit();
            break;

        case 100:
            int stackValue = engine.getInt(0);
            // putStack hands its single value to recordId at once; nothing is pushed back.
            CommandBuffer.getInstance().recordId(stackValue);
            break;

        case 14:
            arg0 = engine.getInt(0);
            arg1 = engine.getInt(1);
            arg2 = engine.getInt(2);
            CommandBuffer.getInstance().addUnitCommand(arg0, arg1, arg2);
            break;

        case 17:
            arg = engine.getInt(0);
            FlagChecker checker = FlagChecker.getInstance();
            // Immediate query, not queued: BoolUtil turns the check result into an int, which is
            // pushed back for the script.
            boolean result = checker.check(arg);
            int resultInt = BoolUtil.toInt(result);
            engine.pushInt(resultInt);
            break;

        case 18:
            String taskName = engine.getString(0);
            int s = engine.getInt(1);
            TalkRegistry talkRegistry = TalkRegistry.getInstance();
            // Talk and function entries go straight into the TalkRegistry singleton at call time,
            // bypassing the command buffer.
            talkRegistry.addTalk(taskName, s);
            break;

        case 19:
            String callName = engine.getString(0);
            int tag = engine.getInt(1);
            TalkRegistry funcRegistry = TalkRegistry.getInstance();
            funcRegistry.addFunction(callName, tag);
            break;

        case 15:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addLookupCommand(arg);
            break;

        case 16:
            arg0 = engine.getInt(0);
            arg1 = engine.getInt(1);
            arg2 = engine.getInt(2);
            arg3 = engine.getInt(3);
            int arg4val = engine.getInt(4);
            int arg5 = engine.getInt(5);
            // Queued, not performed here: the six arguments are passed on in the order they were
            // read.
            CommandBuffer.getInstance().addDrawCommand(arg0, arg1, arg2, arg3, arg4val, arg5);
            break;

        case 20:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addStateCommand(arg);
            break;

        case 21:
            arg = engine.getInt(0);
            arg1 = engine.getInt(1);
            arg2 = engine.getInt(2);
            arg3 = engine.getInt(3);
            CommandBuffer.getInstance().addQuadCommand(arg, arg1, arg2, arg3);
            break;

        case 32:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addOverEventCommand(arg);
            break;

        case 33:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addLongCommand(arg);
            break;

        case 36:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            int o = engine.getInt(2);
            int p = engine.getInt(3);
            int q = engine.getInt(4);
            int r = engine.getInt(5);
            CommandBuffer.getInstance().addSixArgCommand(arg, n, o, p, q, r);
            break;

        case 40:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            q = engine.getInt(4);
            r = engine.getInt(5);
            int stackIndex = engine.getInt(6);
            // Ids 36 and 40 differ only in a seventh argument, which 40 reads from index 6 and
            // passes last.
            CommandBuffer.getInstance().addSevenArgCommand(arg, n, o, p, q, r, stackIndex);
            break;

        case 34:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addElseCommand(arg);
            break;

        case 44:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addCommandById(arg);
            break;

        case 45:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addSelectCommand(arg);
            break;

        case 46:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addCancelCommand(arg);
            break;

        case 47:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addPauseCommand(arg);
            break;

        case 48:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            CommandBuffer.getInstance().addPairCommand(arg, n);
            break;

        case 49:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addTagCommand(arg);
            break;

        case 50:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addMarkCommand(arg);
            break;

        case 22:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addToggleCommand(arg);
            break;

        case 23:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            CommandBuffer.getInstance().addPairLookup(arg, n);
            break;

        case 24:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            CommandBuffer.getInstance().addIndexCommand(arg, n);
            break;

        case 25:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            CommandBuffer.getInstance().addRectCommand(arg, n, o, p);
            break;

        case 26:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            CommandBuffer.getInstance().addTripleCommand(arg, n, o);
            break;

        case 27:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            CommandBuffer.getInstance().addTripleIndexCommand(arg, n, o);
            break;

        case 28:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            CommandBuffer.getInstance().addSpecialCommand(arg, n, o, p);
            break;

        case 29:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            CommandBuffer.getInstance().addQuadIdCommand(arg, n, o, p);
            break;

        case 30:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            CommandBuffer.getInstance().addTripleFlagCommand(arg, n, o);
            break;

        case 31:
            arg = engine.getInt(0);
            // Unlike most ids here, this one reads saved player state at once and pushes hasFlag's
            // int result directly, with no boolean conversion.
            n = SaveData.playerState.hasFlag(arg);
            engine.pushInt(n);
            break;

        case 38:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addFlagCommand(arg);
            break;

        case 39:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addEnterFightCommand(arg);
            break;

        case 41:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            q = engine.getInt(4);
            CommandBuffer.getInstance().addRegionCommand(arg, n, o, p, q);
            break;

        case 42:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            q = engine.getInt(4);
            r = engine.getInt(5);
            CommandBuffer.getInstance().addScreenCommand(arg, n, o, p, q, r);
            break;

        case 43:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            q = engine.getInt(4);
            CommandBuffer.getInstance().addFlaggedCommand(arg, n, o, p, q);
            break;

        case 37:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            CommandBuffer.getInstance().addFourArgCommand(arg, n, o, p);
            break;

        case 35:
            // Takes no arguments; ids 35, 139, 153 and 154 read nothing from the engine.
            CommandBuffer.getInstance().addShakeCommand();
            break;

        case 139:
            CommandBuffer.getInstance().addCurrentCommand();
            break;

        case 140:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            q = engine.getInt(4);
            r = engine.getInt(5);
            // Movie ids 140 to 152 read one to six arguments and pass them on unchanged, except
            // for the int-to-boolean conversions in 142, 151 and 152.
            CommandBuffer.getInstance().addSixPlainCommand(arg, n, o, p, q, r);
            break;

        case 141:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            CommandBuffer.getInstance().addFourPlainCommand(arg, n, o, p);
            break;

        case 142:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            int boolFlag = engine.getInt(4);
            // Any nonzero int counts as true and only 0 gives false; ids 151 and 152 use the same
            // rule.
            boolean boolVal = boolFlag != 0;
            CommandBuffer.getInstance().addBoolCommand(arg, n, o, p, boolVal);
            break;

        case 143:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addPlainSingleCommand(arg);
            break;

        case 144:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            CommandBuffer.getInstance().addPlainPairCommand(arg, n);
            break;

        case 145:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addPlainCharCommand(arg);
            break;

        case 146:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            CommandBuffer.getInstance().addPlainTripleCommand(arg, n, o);
            break;

        case 147:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addPlainCommand(arg);
            break;

        case 148:
            arg = engine.getInt(0);
            CommandBuffer.getInstance().addVoidCommand(arg);
            break;

        case 149:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            CommandBuffer.getInstance().addPlainLookupCommand(arg, n);
            break;

        case 150:
            arg = engine.getInt(0);
            n = engine.getInt(1);
            o = engine.getInt(2);
            p = engine.getInt(3);
            q = engine.getInt(4);
            CommandBuffer.getInstance().addFivePlainCommand(arg, n, o, p, q);
            break;

        case 151:
            // Here the flag comes first, at index 0, and the two ints follow at indexes 1 and 2.
            boolFlag = engine.getInt(0);
            boolVal = boolFlag != 0;
            arg = engine.getInt(1);
            n = engine.getInt(2);
            CommandBuffer.getInstance().addBoolIntCommand(boolVal, arg, n);
            break;

        case 152:
            arg = engine.getInt(0);
            boolFlag = engine.getInt(1);
            boolVal = boolFlag != 0;
            // boolFlag is reused for the second flag, so boolVal must be computed before this
            // overwrite.
            boolFlag = engine.getInt(2);
            boolean boolVal2 = boolFlag != 0;
            CommandBuffer.getInstance().addIntBoolsCommand(arg, boolVal, boolVal2);
            break;

        case 153:
            CommandBuffer.getInstance().addMovieStartCommand();
            break;

        case 154:
            CommandBuffer.getInstance().addMovieOverCommand();
            break;

        }
    }
}
