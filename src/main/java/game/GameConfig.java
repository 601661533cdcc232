package game;

import app.screen.SceneController;
import game.data.TemplateRegistry;

import java.util.Vector;

/**
 * The game's settings and texts, filled by load() before the first screen.
 *
 * Settings come from the MIDlet's application properties (JAD or manifest); an absent property
 * takes the default in brackets:
 *   Channel       the build channel, read into state (the first screen) and variant (the
 *                 logo) [0]. 0 is the ordinary start (logo first); 2 the operator portal ("more
 *                 games"); 1, 7, 11, 12 start at the sound prompt, and 1 and 8 have no game logo.
 *                 mode is the trial build, 5, whatever the properties say: the game starts
 *                 with all three skills and shows the trial notice after the boss.
 *   Use-Buffer    draw through an off-screen image [false]
 *   Trial-Mode    pause and resume handle the music, the menu plays its music at once and the
 *                 pause menu has settings [false]
 *   Level-Option  the settings panel has the volume row [true]
 *   Skip-Intro    the main menu has settings even without vibration [false]
 *   Fast-Mode     the intro goes on to the sound prompt instead of the loading screen [false]
 *   Enable-Sound  music and sound effects [true]
 *   Force-Touch   key hints are shown on touch screens too [false]
 *   Extra-Item    the main menu has no "about" entry (outside channel 2) [false]
 *   Platform      the phone's platform, SceneController.platformId [0]: 31 draws through an
 *                 off-screen image, 9 shows a warning in landscape, 18 changes the map clip
 *                 and the menu buttons
 * Boolean properties are "true" or "false".
 *
 * Texts are plain UTF-8 files of pack "/r28", one text line a line:
 *   help.txt    the help pages, separated by a blank line
 *   about.txt   the "about" lines
 *   story.txt   the story texts, separated by a blank line; the last is the closing text
 *   tips.txt    the loading-screen tips, separated by a blank line
 *   skills.txt  table (format as in TemplateRegistry) name|description, one row a skill type
 *   maps.txt    table mapId|subId, the maps of the level picker
 */
public class GameConfig {
    public static int state;
    public static int mode;
    public static int variant;
    public static boolean useBuffer;
    public static boolean trialMode;
    public static boolean levelOptionEnabled;
    public static boolean skipIntro;
    public static boolean fastMode;
    public static boolean enableSound;
    public static boolean forceTouch;
    private static boolean extraItem;
    public static String[][] helpPages;
    public static String[] aboutLines;
    public static String[][] storyTexts;
    public static String[][] tips;
    public static String[] skillNames;
    public static String[] skillDescriptions;
    public static byte[][] levelMaps;

    public static void load() {
        state = intProperty("Channel", 0);
        mode = 5;
        variant = state;
        useBuffer = booleanProperty("Use-Buffer", false);
        trialMode = booleanProperty("Trial-Mode", false);
        levelOptionEnabled = booleanProperty("Level-Option", true);
        skipIntro = booleanProperty("Skip-Intro", false);
        fastMode = booleanProperty("Fast-Mode", false);
        enableSound = booleanProperty("Enable-Sound", true);
        forceTouch = booleanProperty("Force-Touch", false);
        extraItem = booleanProperty("Extra-Item", false);
        SceneController.platformId = intProperty("Platform", 0);

        helpPages = paragraphs(TemplateRegistry.readLines("/r28", "help.txt"));
        aboutLines = TemplateRegistry.readLines("/r28", "about.txt");
        storyTexts = paragraphs(TemplateRegistry.readLines("/r28", "story.txt"));
        tips = paragraphs(TemplateRegistry.readLines("/r28", "tips.txt"));
        String[][] skills = TemplateRegistry.readTable("/r28", "skills.txt");
        skillNames = new String[skills.length];
        skillDescriptions = new String[skills.length];
        for (int i = 0; i < skills.length; ++i) {
            skillNames[i] = skills[i][0];
            skillDescriptions[i] = skills[i][1];
        }
        String[][] maps = TemplateRegistry.readTable("/r28", "maps.txt");
        levelMaps = new byte[maps.length][];
        for (int i = 0; i < maps.length; ++i) {
            levelMaps[i] = new byte[]{Byte.parseByte(maps[i][0]), Byte.parseByte(maps[i][1])};
        }
    }

    public static boolean hasExtraItem() {
        return extraItem;
    }

    private static int intProperty(String key, int absent) {
        String value = GameMidlet.getInstance().getAppProperty(key);
        return value == null ? absent : Integer.parseInt(value.trim());
    }

    private static boolean booleanProperty(String key, boolean absent) {
        String value = GameMidlet.getInstance().getAppProperty(key);
        return value == null ? absent : value.trim().equals("true");
    }

    /**
     * The runs of non-blank lines, each run one text.
     */
    private static String[][] paragraphs(String[] lines) {
        Vector texts = new Vector();
        Vector run = new Vector();
        for (int i = 0; i <= lines.length; ++i) {
            if (i < lines.length && lines[i].trim().length() > 0) {
                run.addElement(lines[i]);
            } else if (run.size() > 0) {
                String[] text = new String[run.size()];
                run.copyInto(text);
                texts.addElement(text);
                run.removeAllElements();
            }
        }
        String[][] result = new String[texts.size()][];
        texts.copyInto(result);
        return result;
    }
}
