/*
 * Runs the command chains that CommandBuffer submits, a little at a time, from the game loop.
 * processAll steps every pending SlotList once and removes those that report done. processItem
 * dispatches commands from the selected slot: it follows immediate commands along their next links
 * within one call, and for a waiting command it polls with dispatchWithResult until the poll
 * returns true. Both dispatchers route by type / 100: 0 goes to GameController, 1 to 5 to a scene
 * object found by target fields, and 6 to BattleScene.
 */
package app.command;

import game.GameController;
import game.layout.BoolUtil;
import game.layout.SlotList;
import anim.BattleScene;

import java.util.Vector;

/* 事件循环 */
public final class CommandQueue
{
    // - 待处理的命令队列 - //
    private Vector pending = new Vector();

    // - 单例 - //
    private CommandQueue() { }
    private static CommandQueue instance;
    public static CommandQueue getInstance()
    {
        if (instance == null)
            instance = new CommandQueue();

        return instance;
    }
    public void clear()
    {
        pending.removeAllElements();
    }
    public boolean processAll()
    {
        int length = pending.size();
        // Walking from the last index down means removeElement on a finished list does not shift
        // entries still to be visited; lists added during the walk sit beyond the starting count
        // and wait for the next call.
        while (--length >= 0)
        {
            SlotList queue = (SlotList)pending.elementAt(length);
            processItem(queue);
            // 执行完毕
            if (queue.isDone())
                pending.removeElement(queue);
        }
        // True once every submitted chain has finished.
        return isEmpty();
    }
    public boolean isEmpty()
    {
        return pending.size() == 0;
    }

    // 每个队列调用一次
    private boolean processItem(SlotList queue)
    {
        if (queue == null)
            return true;
        // State is read once per call. A nonzero value skips dispatch, because the command already
        // ran, and only state 1 leads to polling below.
        byte state = queue.getState();
        BoolUtil action;
        while (true)
        {
            action = queue.getSelected();
            if (state != 0)
                break;
            dispatch(action);
            queue.markBusy();
            if (action.immediate)
            {
                // 跳转到下一条命令
                short _slot = action.next;
                // A link outside 0 to slot count - 1, including the -1 written by commit, ends the
                // chain. Example: three commands all immediate run slots 0, 1 and 2 in one call,
                // then slot 2's -1 marks the list done.
                if (_slot >= 0 && _slot < queue.getSlotCount())
                {
                    queue.select(_slot);
                    continue;
                }
                // -1 或超出区间，代表执行完毕
                queue.markDone();
                return true;
            }
            // 该命令需要等待，改为检查其是否完成
            state = 1;
            // A waiting command dispatched in this call is polled at once below, so one that
            // finishes immediately still advances now.
            break;
        }
        // advance starts false, so any state other than 1 leaves the selection unchanged and
        // returns false.
        boolean advance = false;
        if (state == 1)
            advance = dispatchWithResult(action, advance);
        if (advance)
        {
            // 为 true 时，跳转到下一条命令
            short _slot = action.next;
            // -1 或超出区间，代表执行完毕
            if (_slot < 0 || _slot >= queue.getSlotCount())
            {
                queue.markDone();
                return true;
            }
            // Only the selection moves here; the next command is dispatched on a later processAll
            // call.
            queue.select(_slot);
        }
        // 在处理某条命令时被阻塞，将处理权返回事件循环
        return false;
    }

    // - 分发 - //
    private void dispatch(BoolUtil cmd)
    {
        // Integer division picks the handler: 77 gives 0 (GameController), 133 gives 1 (scene
        // object), 614 gives 6 (BattleScene). Types of 700 and above match no case and do nothing.
        switch (cmd.type / 100)
        {
        case 0:
            GameController.getInstance().handleEvent(cmd);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            GameController.scenes.findByKind(cmd.targetGroup, cmd.targetId, cmd.targetSlot).runMoveStep(cmd);
            break;
        case 6:
            BattleScene.getInstance().handleMessage(cmd);
            break;
        }
    }

    // - 分发并返回是否可继续 - //
    private boolean dispatchWithResult(BoolUtil cmd, boolean result)
    {
        // For a type with no case the incoming result is returned unchanged; processItem passes
        // false, so such a command never advances.
        switch (cmd.type / 100)
        {
        case 0:
            result = GameController.getInstance().checkEvent(cmd);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            result = GameController.scenes.findByKind(cmd.targetGroup, cmd.targetId, cmd.targetSlot).checkCmd(cmd);
            break;
        case 6:
            result = BattleScene.getInstance().canProceed(cmd);
            break;
        }
        return result;
    }

    // ===========================
    // =========== 队列 ===========
    // ===========================
    public void enqueue(SlotList _queue)
    {
        // Appended at the end, so it is first stepped on the next processAll call.
        pending.addElement(_queue);
    }
}
