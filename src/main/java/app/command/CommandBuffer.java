/*
 * Builds a chain of BoolUtil commands inside a SlotList and hands the finished chain to
 * CommandQueue. A caller calls start with a capacity, then any number of add methods, and each of
 * them ends by passing its command to enqueue, which stores it at the next slot and links it to
 * the following index. commit then marks the last command with -1, submits the list, sets the
 * controller's battle phase to 2 and drops the buffer, so the next chain needs a new start. A
 * separate list of IDs gathered by recordId is emptied by drainIds, which addCurrentCommand uses.
 * The immediate flag that many builders set makes CommandQueue move on at once instead of polling
 * the command for completion.
 */
package app.command;

import game.GameController;
import game.battle.MovingActor;
import game.layout.BoolUtil;
import game.layout.DataCommands;
import game.layout.SlotList;
import lib.engine.core.geom.Rect;
import anim.BattleScene;

import java.util.Vector;

/** 事件命令缓冲区 */
public class CommandBuffer
{
    // 命令缓冲区
    private SlotList buffer;
    /**
     * Number of commands stored since start, which is also the slot index the next enqueue writes
     * to.
     */
    private int count;

    // 记录收集到的命令 ID
    private Vector pending = new Vector();
    /**
     * Boxes the ID because Vector holds only objects; IDs are kept in call order until drainIds
     * empties them.
     */
    public void recordId(int commandId)
    {
        pending.addElement(new Integer(commandId));
    }
    /**
     * Copies the pending IDs into an int array in insertion order and then empties the list, so
     * the next drain starts from nothing; with nothing recorded it returns a zero-length array.
     */
    public int[] drainIds()
    {
        int[] ids = new int[pending.size()];
        for (int i = 0; i < ids.length; ++i)
            ids[i] = ((Integer)pending.elementAt(i)).intValue();
        pending.removeAllElements();

        return ids;
    }

    // 单例
    private CommandBuffer() { }
    /**
     * Created on first use and then shared, so every caller adds to the same buffer and count.
     */
    private static CommandBuffer instance;
    public static CommandBuffer getInstance()
    {
        if (instance == null)
            instance = new CommandBuffer();

        return instance;
    }

    // - //
    public void start(int totalSize)
    {
        // 生成队列
        buffer = new SlotList(totalSize);
        // start must come before any enqueue; the first command then lands in slot 0, and a buffer
        // that was never committed is replaced.
        count  = 0;
    }

    // - 存入不同类型的事件 - //
    public void enqueue(BoolUtil cmd)
    {
        // Example: with count 2 the command goes to slot 2, its next becomes 3 and count becomes
        // 3. The last command points one past the end until commit replaces that link with -1, and
        // any next value a factory set is overwritten here.
        buffer.setSlot(count, cmd);
        // 指向下一个命令的 ID
        cmd.next = (short)(++count);
    }

    // 向 CommandQueue 提交 buffer
    public void commit()
    {
        // 修改最后一条命令指向的 ID 为 -1
        buffer.getSlot(count - 1).next = -1;
        // commit needs at least one command since start, because it rewrites slot count - 1; the
        // -1 link is how CommandQueue sees the end of the chain.
        CommandQueue.getInstance().enqueue(buffer);
        GameController.getInstance().setBattlePhase((byte) 2);
        // The SlotList now belongs to CommandQueue, so the reference is dropped and further add
        // calls need a fresh start.
        buffer = null;
    }

    /**
     * category and entityId pass through MovingActor.pixelX and pixelY (second argument 1) before
     * being stored. Type 109 gives 109 / 100 = 1, so CommandQueue sends it to the scene object
     * looked up by targetGroup, targetId and targetSlot; only targetGroup is set here.
     */
    public void addUnitCommand(int category, int entityId, int flags)
    {
        int unitType = MovingActor.pixelX(category, 1);
        int viewId   = MovingActor.pixelY(entityId, 1);
        BoolUtil cmd = new BoolUtil();
        cmd.type = 109;
        cmd.args = new int[]{unitType, viewId, flags};
        cmd.targetGroup = 1;
        enqueue(cmd);
    }

    /**
     * Type 133 also goes to a scene object, picked by mode, flags and ptr as group, id and slot;
     * the anchor and type travel in args, and immediate lets the chain continue without waiting.
     */
    public void addDrawCommand(int mode, int flags, int ptr, int anchorX, int anchorY, int type)
    {
        BoolUtil cmd = new BoolUtil(133);
        cmd.args = new int[]{anchorX, anchorY, type};
        cmd.targetGroup    = mode;
        cmd.targetId    = flags;
        cmd.targetSlot   = ptr;
        cmd.immediate  = true;
        enqueue(cmd);
    }

    /**
     * The command comes ready-made from GameController.makeMsgEvent, so whether the chain waits on
     * it depends on that factory.
     */
    public void addCommandById(int commandId)
    {
        BoolUtil action = GameController.getInstance().makeMsgEvent(commandId);
        enqueue(action);
    }

    public void addSelectCommand(int category)
    {
        // Type 77 is below 100, so GameController.handleEvent runs it; it is not immediate, so the
        // chain waits until checkEvent reports it finished.
        BoolUtil cmd = new BoolUtil(77);
        cmd.args = new int[]{category};
        enqueue(cmd);
    }
    public void addScreenCommand(int type, int category, int objectId, int objectSlot, int mode, int duration)
    {
        BoolUtil cmd = MovingActor.makeCmd7(
            130,
            type,
            category,
            objectId,
            objectSlot,
            mode,
            duration
            );
        // A zero duration means nothing to wait for, so the queue continues in the same pass; any
        // other duration leaves the command waiting on checkCmd.
        if (duration == 0)
            // 立即继续
            cmd.immediate = true;
        enqueue(cmd);
    }
    public void addRegionCommand(int type, int entityId, int flags, int mode, int duration)
    {
        // Same zero-duration rule as addScreenCommand, with type 135 and one parameter fewer
        // through makeCmd6.
        BoolUtil cmd = MovingActor.makeCmd6(
            135,
            type,
            entityId,
            flags,
            mode,
            duration
            );
        if (duration == 0)
            // 立即继续
            cmd.immediate = true;
        enqueue(cmd);
    }
    public void addFlaggedCommand(int type, int entityId, int flags, int mode, int duration)
    {
        BoolUtil cmd = MovingActor.makeCmd5(
            type,
            entityId,
            flags,
            mode,
            duration
            );
        // Unlike the two builders above, this one is always immediate, whatever duration is.
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addLookupCommand(int entityId)
    {
        BoolUtil cmd = GameController.getInstance().makeFadeEvent(entityId);
        enqueue(cmd);
    }

    public void addCancelCommand(int category)
    {
        // Type 37 is not immediate, so the chain blocks on it until GameController.checkEvent
        // returns true.
        BoolUtil cmd = new BoolUtil(37);
        cmd.args = new int[]{category};
        enqueue(cmd);
    }

    public void addPauseCommand(int category)
    {
        // Types 38, 39, 40, 41, 28, 30 and 31 in this group are all immediate, so a run of them
        // executes within a single processAll call.
        BoolUtil cmd = new BoolUtil(38);
        cmd.args = new int[]{category};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addPairCommand(int freq, int volume)
    {
        BoolUtil cmd = new BoolUtil(39);
        cmd.args = new int[]{freq, volume};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addTagCommand(int category)
    {
        BoolUtil cmd = new BoolUtil(40);
        cmd.args = new int[]{category};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addMarkCommand(int category)
    {
        BoolUtil cmd = new BoolUtil(41);
        cmd.args = new int[]{category};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addStateCommand(int category)
    {
        BoolUtil cmd = new BoolUtil(28);
        cmd.args = new int[]{category};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addQuadCommand(int x, int y, int vx, int vy)
    {
        BoolUtil cmd = new BoolUtil(30);
        cmd.args = new int[]{x, y, vx, vy};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addToggleCommand(int category)
    {
        BoolUtil cmd = new BoolUtil(31);
        cmd.args = new int[]{category};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addPairLookup(int objectId, int category)
    {
        BoolUtil cmd = GameController.getInstance().makeDelayEvent(objectId, category);
        enqueue(cmd);
    }
    public void addIndexCommand(int type, int category)
    {
        BoolUtil cmd = GameController.getInstance().makeShakeEvent(type, category);
        enqueue(cmd);
    }

    public void addRectCommand(int viewId, int viewX, int viewY, int flags)
    {
        BoolUtil cmd = GameController.getInstance().makeMoveToEvent(viewId, viewX, viewY, flags);
        enqueue(cmd);
    }

    public void addTripleCommand(int category, int objectId, int category1)
    {
        BoolUtil cmd = GameController.getInstance().makeMoveEvent(category, objectId, category1);
        enqueue(cmd);
    }
    public void addTripleIndexCommand(int category, int objectId, int flags)
    {
        BoolUtil cmd = GameController.getInstance().makeCheckEvent(category, objectId, flags);
        enqueue(cmd);
    }

    public void addSpecialCommand(int prevId, int subId, int mode, int nextId)
    {
        // The first three parameters go into the target fields rather than into args, and nextId
        // is only an argument: the link to the next command is always set by enqueue.
        BoolUtil cmd   = new BoolUtil(134);
        cmd.args = new int[]{nextId};
        cmd.targetGroup    = prevId;
        cmd.targetId    = subId;
        cmd.targetSlot   = mode;
        cmd.immediate  = true;
        enqueue(cmd);
    }

    public void addQuadIdCommand(int first, int second, int third, int fourth)
    {
        BoolUtil cmd = new BoolUtil(32);
        cmd.args = new int[]{first, second, third, fourth};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addTripleFlagCommand(int first, int second, int third)
    {
        BoolUtil cmd = new BoolUtil(33);
        cmd.args = new int[]{first, second, third};
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addLongCommand(int commandId)
    {
        BoolUtil cmd = GameController.getInstance().makeGiveEvent(commandId);
        enqueue(cmd);
    }
    public void addOverEventCommand(int eventId)
    {
        BoolUtil cmd = new BoolUtil(78);
        cmd.immediate = true;
        cmd.args = new int[]{eventId};
        enqueue(cmd);
    }

    public void addElseCommand(int mode)
    {
        BoolUtil cmd = GameController.getInstance().makeDelayEvent2(mode);
        enqueue(cmd);
    }
    public void addShakeCommand()
    {
        // Type 35 carries no args and is not immediate, so the chain waits on it.
        BoolUtil cmd = new BoolUtil(35);
        enqueue(cmd);
    }
    public void addSixArgCommand(int mode, int ptr, int entityId, int slot, int flags, int sign)
    {
        BoolUtil cmd = GameController.getInstance().makeSpawnEvent(
            mode,
            ptr,
            entityId,
            slot,
            flags,
            sign
            );
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addSevenArgCommand(int cmdMode, int ptr, int entityId, int slot, int flags, int sign, int mode)
    {
        BoolUtil cmd = GameController.getInstance().makeProjectileEvent(
            cmdMode,
            ptr,
            entityId,
            slot,
            flags,
            sign,
            mode
            );
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addFourArgCommand(int cmdMode, int flags, int type, int type2)
    {
        BoolUtil cmd = MovingActor.makeCmd4(
            cmdMode,
            flags,
            type,
            type2
            );
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addFlagCommand(int entityId)
    {
        BoolUtil cmd = GameController.getInstance().makeWaitEvent(entityId);
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addEnterFightCommand(int monsterId)
    {
        // Not immediate: the chain pauses on this command until GameController reports it done.
        BoolUtil cmd = new BoolUtil(36);
        cmd.args = new int[]{monsterId};
        enqueue(cmd);
    }
    public void addPlainPairCommand(int type, int category)
    {
        // BattleScene factories build this and the following commands; they stay as returned, so
        // those factories decide whether the chain waits.
        BoolUtil cmd = BattleScene.getInstance().returnToGameMessage(
            type,
            category
            );
        enqueue(cmd);
    }
    public void addPlainSingleCommand(int value)
    {
        BoolUtil cmd = BattleScene.getInstance().textMessage(value);
        enqueue(cmd);
    }

    public void addPlainLookupCommand(int type, int value)
    {
        BoolUtil cmd = BattleScene.getInstance().unitFrameMessage(type, value);
        enqueue(cmd);
    }
    public void addPlainTripleCommand(int a, int b, int c)
    {
        BoolUtil cmd = BattleScene.getInstance().placeUnitMessage(a, b, c);
        enqueue(cmd);
    }
    public void addPlainCharCommand(int value)
    {
        BoolUtil cmd = BattleScene.getInstance().bgColorMessage(value);
        enqueue(cmd);
    }
    public void addCurrentCommand()
    {
        // Consumes every ID recorded since the previous drain, so recordId calls must come before
        // this command is added, and the list is empty afterwards.
        BoolUtil cmd = BattleScene.getInstance().loadUnitsMessage(drainIds());
        enqueue(cmd);
    }
    public void addVoidCommand(int type)
    {
        BoolUtil cmd = BattleScene.getInstance().shakeMessage(type);
        enqueue(cmd);
    }
    public void addMovieStartCommand()
    {
        // Types 614 and 615 divide to 6, so BattleScene.handleMessage handles them; both are
        // immediate.
        BoolUtil cmd = new BoolUtil(614);
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addMovieOverCommand()
    {
        BoolUtil cmd = new BoolUtil(615);
        cmd.immediate = true;
        enqueue(cmd);
    }
    public void addCommandFromData(int slotId, Rect bounds, boolean flag, int colorIndex, boolean focused)
    {
        // DataCommands.create builds the command from the slot, bounds, colour index and flags,
        // and it is enqueued without changes.
        BoolUtil cmd = DataCommands.create(slotId, bounds, flag, colorIndex, focused);
        enqueue(cmd);
    }
    public void addBoolIntCommand(boolean negate, int x, int y)
    {
        BoolUtil cmd = BattleScene.getInstance().gradientMessage(negate, x, y);
        enqueue(cmd);
    }

    public void addIntBoolsCommand(int id, boolean isMoved, boolean is)
    {
        BoolUtil cmd = BattleScene.getInstance().showUnitMessage(
            id,
            isMoved,
            is
            );
        enqueue(cmd);
    }
    public void addSixPlainCommand(int a, int b, int c, int d, int e, int f)
    {
        BoolUtil cmd = BattleScene.getInstance().viewportMessage(
            a,
            b,
            c,
            d,
            e,
            f
            );
        enqueue(cmd);
    }
    public void addFivePlainCommand(int a, int b, int c, int d, int e)
    {
        BoolUtil cmd = BattleScene.getInstance().rangeMessage(
            a,
            b,
            c,
            d,
            e
            );
        enqueue(cmd);
    }
    public void addBoolCommand(int group, int ptr, int entityId, int type, boolean value)
    {
        BoolUtil cmd = BattleScene.getInstance().screenSlideMessage(
            group,
            ptr,
            entityId,
            type,
            value
            );
        enqueue(cmd);
    }

    public void addFourPlainCommand(int a, int b, int c, int d)
    {
        BoolUtil cmd = BattleScene.getInstance().originSlideMessage(
            a,
            b,
            c,
            d
            );
        enqueue(cmd);
    }

    public void addPlainCommand(int value)
    {
        BoolUtil cmd = BattleScene.getInstance().waitMessage(value);
        enqueue(cmd);
    }
}
