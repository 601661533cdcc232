package lib.engine.core.keys;

/**
 * Key bits for the key state (GameScreen.keys / touch). One bit per key; a mask may hold several.
 * The callers name some bits in more than one way, so the other names are declared as equal
 * constants. GameScreen maps the phone's key codes onto these bits:
 *
 *   left soft key (-6)     SOFT_LEFT          right soft key (-7)   SOFT_RIGHT
 *   clear key (-8)         CANCEL             '5'                   FIRE_ALT
 *   '0'                    SELECT             '*'                   START
 *   '#'                    KEY_SLOT5          pointer down (touch)  ACTION
 *   game actions: UP, DOWN, LEFT, RIGHT, FIRE, GAME_A ('1'), GAME_B ('3'), GAME_C ('7'),
 *                 GAME_D ('9') = KEY_SLOT4
 */
public class Flags {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int FIRE = 1 << 4;
    public static final int SOFT_LEFT = 1 << 5;
    public static final int SOFT_RIGHT = 1 << 6;
    public static final int CANCEL = 1 << 7;
    public static final int GAME_A = 1 << 8;
    public static final int GAME_B = 1 << 9;
    public static final int GAME_C = 1 << 10;
    public static final int KEY_SLOT4 = 1 << 11;
    public static final int KEY_SLOT5 = 1 << 12;
    public static final int FIRE_ALT = 1 << 13;
    public static final int SELECT = 1 << 14;
    public static final int START = 1 << 15;
    public static final int ACTION = 1 << 16;

    // The same bits under the callers' other names.
    public static final int up = UP;
    public static final int down = DOWN;
    public static final int KEY_UP = UP;
    public static final int KEY_DOWN = DOWN;
    public static final int KEY_LEFT = LEFT;
    public static final int KEY_RIGHT = RIGHT;
    public static final int KEY_FIRE = FIRE;
    public static final int KEY_OK = SOFT_LEFT;
    public static final int KEY_BACK = CANCEL;
    public static final int leftSoftKey = SOFT_LEFT;
    public static final int rightSoftKey = SOFT_RIGHT;
    /** Interact key. */
    public static final int CONFIRM = FIRE;
    /** Battle moves: MAGIC steps up, GUARD steps down. */
    public static final int MAGIC = UP;
    public static final int GUARD = DOWN;
    /** Skill quick-slot keys 1, 3 and 7. */
    public static final int SKILL_1 = GAME_A;
    public static final int SKILL_2 = GAME_B;
    public static final int SKILL_3 = GAME_C;
    public static final int CAST = SKILL_1;
    public static final int HEAL = KEY_SLOT4;
    public static final int EXTRA = KEY_SLOT5;
}
