package audio;

import app.command.ScriptDispatcher;
import app.resource.ResourceEntry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The script interpreter (not audio, despite the name): runs /r29/<id>.sse programs, whose
 * statements are calls of the dispatcher's natives. A native reads the arguments of its call with
 * getInt/getString and returns a value with pushInt onto the script's int stack; a later argument
 * or a conditional jump takes it from there.
 *
 * .sse format, big-endian (DataInputStream):
 *   short count                    number of statements, numbered 0..count-1
 *   count statements, each a byte op and its operands:
 *     0 END                        stop (running past the last statement stops too)
 *     1 CALL  UTF name             native of that name (any case; unknown names do nothing)
 *             byte argc, then argc arguments, each a byte kind and its value:
 *               0 int value        an int
 *               1 UTF value        a string
 *               2 (nothing)        an int popped from the stack; several pops keep their order,
 *                                  so f(g(), h()) is CALL g, CALL h, CALL f(pop, pop)
 *     2 JUMP  short target         go to statement target
 *     3 IFNOT short target         pop an int; if it is 0 go to statement target
 * A returned value nothing takes stays on the stack; "IFNOT <next statement>" drops it.
 * For example "if (!isEventOver(7)) { beginScript(1); talk(3); overScript(); }" is
 *   0 CALL isEventOver(int 7)   1 IFNOT 3   2 END
 *   3 CALL beginScript(int 1)   4 CALL talk(int 3)   5 CALL overScript()   6 END
 *
 * load parses a program into a free handle; play gives it a stack of n ints; start runs it to the
 * end on the calling thread and frees the handle. getInt, getString and pushInt work on the
 * current program, the one start is running; setCurrent(-1) means none.
 */
public class SoundEngine {
    private static final int OP_CALL = 1;
    private static final int OP_JUMP = 2;
    private static final int OP_IFNOT = 3;

    private ScriptDispatcher dispatcher;
    private Vector programs;
    private int current;

    /** One loaded program and its run state. */
    private static class Program {
        byte[] ops;
        // CALL: the native's method id; JUMP and IFNOT: the target statement.
        int[] operands;
        // CALL: the arguments, an Integer, a String or null for a popped int.
        Object[][] callArgs;
        int[] stack;
        int sp;
        Object[] args;
    }

    public void init() {
        programs = new Vector();
        current = -1;
    }

    public void setDispatcher(ScriptDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns the handle of the parsed program, or -1 if the entry does not parse. Native names
     * are resolved here, so the dispatcher must be set first.
     */
    public int load(ResourceEntry script) {
        Program p = new Program();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(script.getBytes()));
            int count = in.readShort();
            p.ops = new byte[count];
            p.operands = new int[count];
            p.callArgs = new Object[count][];
            for (int i = 0; i < count; ++i) {
                p.ops[i] = in.readByte();
                if (p.ops[i] == OP_CALL) {
                    p.operands[i] = dispatcher.getMethodId(in.readUTF().toUpperCase());
                    Object[] args = new Object[in.readByte()];
                    for (int j = 0; j < args.length; ++j) {
                        byte kind = in.readByte();
                        if (kind == 0) {
                            args[j] = new Integer(in.readInt());
                        } else if (kind == 1) {
                            args[j] = in.readUTF();
                        }
                    }
                    p.callArgs[i] = args;
                } else if (p.ops[i] == OP_JUMP || p.ops[i] == OP_IFNOT) {
                    p.operands[i] = in.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        int handle = programs.indexOf(null);
        if (handle < 0) {
            handle = programs.size();
            programs.addElement(p);
        } else {
            programs.setElementAt(p, handle);
        }
        return handle;
    }

    /**
     * Gives the program a stack of depth ints for the values natives return.
     */
    public void play(int handle, int depth) {
        Program p = (Program) programs.elementAt(handle);
        p.stack = new int[depth];
        p.sp = 0;
    }

    public void setCurrent(int handle) {
        current = handle;
    }

    /**
     * Runs the program from its first statement to its end, then frees the handle. A negative
     * handle (a script that did not load) runs nothing.
     */
    public void start(int handle) {
        if (handle < 0) {
            return;
        }
        int previous = current;
        current = handle;
        Program p = (Program) programs.elementAt(handle);
        int pc = 0;
        while (pc >= 0 && pc < p.ops.length) {
            int op = p.ops[pc];
            int operand = p.operands[pc];
            Object[] callArgs = p.callArgs[pc];
            ++pc;
            if (op == OP_CALL) {
                p.args = takeArgs(p, callArgs);
                dispatcher.execute(handle, operand);
            } else if (op == OP_JUMP) {
                pc = operand;
            } else if (op == OP_IFNOT) {
                if (p.stack[--p.sp] == 0) {
                    pc = operand;
                }
            } else {
                break;
            }
        }
        programs.setElementAt(null, handle);
        current = previous;
    }

    /**
     * The call's arguments with each popped int in place: the last pop takes the top of the stack.
     */
    private static Object[] takeArgs(Program p, Object[] callArgs) {
        Object[] args = new Object[callArgs.length];
        int pops = 0;
        for (int j = 0; j < callArgs.length; ++j) {
            if (callArgs[j] == null) {
                ++pops;
            }
        }
        p.sp -= pops;
        int next = p.sp;
        for (int j = 0; j < callArgs.length; ++j) {
            args[j] = callArgs[j] != null ? callArgs[j] : new Integer(p.stack[next++]);
        }
        return args;
    }

    public int getInt(int argIndex) {
        return ((Integer) currentProgram().args[argIndex]).intValue();
    }

    public String getString(int argIndex) {
        return (String) currentProgram().args[argIndex];
    }

    public void pushInt(int value) {
        Program p = currentProgram();
        p.stack[p.sp++] = value;
    }

    private Program currentProgram() {
        return (Program) programs.elementAt(current);
    }
}
