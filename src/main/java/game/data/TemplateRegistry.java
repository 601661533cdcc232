package game.data;

import app.resource.IntMap;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;
import game.battle.MovingActor;
import game.battle.action.ActorFrames;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The game's template tables, read once by load() from the plain text files of pack "/r2".
 *
 * Table format (also used by GameData and FlagChecker): UTF-8 text, one record a line, fields
 * separated by '|', a list field holding numbers separated by ','; an empty list field is an
 * empty list. Blank lines and lines starting with '#' are skipped. The first field of every
 * table is the record's id.
 *
 * registry.txt  name|value, for flipScale, rewardTable, scaleX, offsetX, scaleY, offsetY, and the
 *               battle's motion: gravity, fallLimit and friction (MovingActor.moveMode,
 *               jumpMode, speedStep)
 * template.txt  id|charId|startX|startY|baseDir|speed|rank|flip(0/1)|range|cooldown|
 *               baseDamage|moveSpeed|cellX|cellY|value                      (Template)
 * action.txt    id|name|labels|icon|range|actionType|percent|power|price, and for equipment
 *               also |spriteId|variant|paletteId|quality|stars   (ActionTemplate; labels is a
 *               list of texts separated by ',', the first being the description; icon is the
 *               sheet id of the item's icon)
 * unit.txt      id|speed|frameSetId|column|row|layer|actionArg|jumpTarget|faceArg|
 *               hpHighPercent|hpLowPercent|frameIds|extraIds|powers|xs|ys   (UnitData)
 * frames.txt    id|base|growth: attribute values at level 1 and their rise per level
 *               (ActorFrames)
 * entity.txt    id|jumpPower|gravity|fallLimit|walkSpeed|attackValues|critRates|depth|width|
 *               height|overlayBehind (list of 0/1, one per view frame)  (GameEntity)
 * layout.txt    id|templateIds                                             (Layout)
 * group.txt     id|itemIds                                                 (TemplateGroup)
 */
public class TemplateRegistry {
    public static IntMap entities = new IntMap();
    public static int flipScale;
    public static int rewardTable;
    public static int scaleX;
    public static int offsetX;
    public static int scaleY;
    public static int offsetY;
    private static IntMap templates = new IntMap();
    private static IntMap actions = new IntMap();
    private static IntMap units = new IntMap();
    private static IntMap frames = new IntMap();
    private static IntMap layouts = new IntMap();
    private static IntMap groups = new IntMap();

    public static void load() {
        loadRegistry();
        loadTemplates();
        loadActions();
        loadUnits();
        loadFrames();
        loadEntities();
        loadLayouts();
        loadGroups();
    }

    public static Template findTemplate(int id) {
        return (Template) templates.get(id);
    }

    /**
     * The appearance of the equipment item with this template id; null for other items.
     */
    public static Tile getTile(int id) {
        return getTemplate(id).appearance;
    }

    public static Layout findLayout(int id) {
        return (Layout) layouts.get(id);
    }

    public static TemplateGroup findGroup(int id) {
        return (TemplateGroup) groups.get(id);
    }

    public static ActionTemplate getTemplate(int id) {
        return (ActionTemplate) actions.get(id);
    }

    public static UnitData getUnit(int id) {
        return (UnitData) units.get(id);
    }

    public static ActorFrames getFrames(int id) {
        return (ActorFrames) frames.get(id);
    }

    private static void loadRegistry() {
        String[][] rows = readTable("/r2", "registry.txt");
        for (int i = 0; i < rows.length; ++i) {
            String name = rows[i][0];
            int value = Integer.parseInt(rows[i][1]);
            if (name.equals("flipScale")) {
                flipScale = value;
            } else if (name.equals("rewardTable")) {
                rewardTable = value;
            } else if (name.equals("scaleX")) {
                scaleX = value;
            } else if (name.equals("offsetX")) {
                offsetX = value;
            } else if (name.equals("scaleY")) {
                scaleY = value;
            } else if (name.equals("offsetY")) {
                offsetY = value;
            } else if (name.equals("gravity")) {
                MovingActor.moveMode = (byte) value;
            } else if (name.equals("fallLimit")) {
                MovingActor.jumpMode = (byte) value;
            } else if (name.equals("friction")) {
                MovingActor.speedStep = (byte) value;
            }
        }
    }

    private static void loadTemplates() {
        String[][] rows = readTable("/r2", "template.txt");
        for (int i = 0; i < rows.length; ++i) {
            String[] r = rows[i];
            Template t = new Template();
            t.charId = Integer.parseInt(r[1]);
            t.startX = Integer.parseInt(r[2]);
            t.startY = Integer.parseInt(r[3]);
            t.baseDir = Byte.parseByte(r[4]);
            t.speed = Integer.parseInt(r[5]);
            t.rank = Integer.parseInt(r[6]);
            t.flip = Integer.parseInt(r[7]) != 0;
            t.range = Integer.parseInt(r[8]);
            t.cooldown = Integer.parseInt(r[9]);
            t.baseDamage = Integer.parseInt(r[10]);
            t.moveSpeed = Integer.parseInt(r[11]);
            t.cellX = Integer.parseInt(r[12]);
            t.cellY = Integer.parseInt(r[13]);
            t.value = Short.parseShort(r[14]);
            templates.put(Integer.parseInt(r[0]), t);
        }
    }

    private static void loadActions() {
        String[][] rows = readTable("/r2", "action.txt");
        for (int i = 0; i < rows.length; ++i) {
            String[] r = rows[i];
            ActionTemplate a = new ActionTemplate();
            a.id = Integer.parseInt(r[0]);
            a.name = r[1];
            a.labels = toTexts(r[2]);
            a.descriptorData = Integer.parseInt(r[3]);
            a.range = Integer.parseInt(r[4]);
            a.actionType = Integer.parseInt(r[5]);
            a.percent = Integer.parseInt(r[6]);
            a.power = Integer.parseInt(r[7]);
            a.price = Integer.parseInt(r[8]);
            if (r.length > 9) {
                a.appearance = new Tile();
                a.appearance.spriteId = Integer.parseInt(r[9]);
                a.appearance.variant = Integer.parseInt(r[10]);
                a.appearance.paletteId = Integer.parseInt(r[11]);
                a.rarity = new ActionTemplate.Rarity();
                a.rarity.quality = Integer.parseInt(r[12]);
                a.rarity.stars = Integer.parseInt(r[13]);
            }
            actions.put(a.id, a);
        }
    }

    private static void loadUnits() {
        String[][] rows = readTable("/r2", "unit.txt");
        for (int i = 0; i < rows.length; ++i) {
            String[] r = rows[i];
            UnitData u = new UnitData();
            u.speed = Integer.parseInt(r[1]);
            u.frameSetId = Integer.parseInt(r[2]);
            u.column = Integer.parseInt(r[3]);
            u.row = Integer.parseInt(r[4]);
            u.layer = Integer.parseInt(r[5]);
            u.actionArg = Integer.parseInt(r[6]);
            u.jumpTarget = Integer.parseInt(r[7]);
            u.faceArg = Integer.parseInt(r[8]);
            u.hpHighPercent = Integer.parseInt(r[9]);
            u.hpLowPercent = Integer.parseInt(r[10]);
            u.frameIds = toInts(r[11]);
            u.extraIds = toInts(r[12]);
            u.powers = toInts(r[13]);
            u.xs = toInts(r[14]);
            u.ys = toInts(r[15]);
            units.put(Integer.parseInt(r[0]), u);
        }
    }

    private static void loadFrames() {
        String[][] rows = readTable("/r2", "frames.txt");
        for (int i = 0; i < rows.length; ++i) {
            String[] r = rows[i];
            frames.put(Integer.parseInt(r[0]), new ActorFrames(toInts(r[1]), toInts(r[2])));
        }
    }

    private static void loadEntities() {
        String[][] rows = readTable("/r2", "entity.txt");
        for (int i = 0; i < rows.length; ++i) {
            String[] r = rows[i];
            GameEntity e = new GameEntity();
            e.jumpPower = Integer.parseInt(r[1]);
            e.gravity = Integer.parseInt(r[2]);
            e.fallLimit = Integer.parseInt(r[3]);
            e.walkSpeed = Integer.parseInt(r[4]);
            e.attackValues = toShorts(r[5]);
            e.critRates = toShorts(r[6]);
            e.depth = Integer.parseInt(r[7]);
            e.width = Integer.parseInt(r[8]);
            e.height = Integer.parseInt(r[9]);
            int[] behind = toInts(r[10]);
            e.overlayBehind = new boolean[behind.length];
            for (int k = 0; k < behind.length; ++k) {
                e.overlayBehind[k] = behind[k] != 0;
            }
            entities.put(Integer.parseInt(r[0]), e);
        }
    }

    private static void loadLayouts() {
        String[][] rows = readTable("/r2", "layout.txt");
        for (int i = 0; i < rows.length; ++i) {
            Layout l = new Layout();
            l.templateIds = toInts(rows[i][1]);
            layouts.put(Integer.parseInt(rows[i][0]), l);
        }
    }

    private static void loadGroups() {
        String[][] rows = readTable("/r2", "group.txt");
        for (int i = 0; i < rows.length; ++i) {
            groups.put(Integer.parseInt(rows[i][0]), new TemplateGroup(toInts(rows[i][1])));
        }
    }

    /**
     * The lines of a UTF-8 text entry, without their line ends (a line end closing the text
     * starts no further line); null when the pack has no such entry.
     */
    public static String[] readLines(String pack, String name) {
        ResourceEntry entry = new ResourceLoader(pack).getEntry(name);
        if (entry == null) {
            return null;
        }
        String text;
        try {
            text = new String(entry.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(entry.getBytes());
        }
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].endsWith("\r")) {
                lines[i] = lines[i].substring(0, lines[i].length() - 1);
            }
        }
        return lines;
    }

    /**
     * The records of a table entry (format in the top comment), each split into its trimmed
     * fields; no records when the entry is missing.
     */
    public static String[][] readTable(String pack, String name) {
        String[] lines = readLines(pack, name);
        Vector rows = new Vector();
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i].trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    String[] fields = split(line, '|');
                    for (int k = 0; k < fields.length; ++k) {
                        fields[k] = fields[k].trim();
                    }
                    rows.addElement(fields);
                }
            }
        }
        String[][] result = new String[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    /**
     * The numbers of a list field, "3,4,5" giving {3, 4, 5} and "" no numbers.
     */
    public static int[] toInts(String field) {
        if (field.length() == 0) {
            return new int[0];
        }
        String[] parts = split(field, ',');
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /**
     * The texts of a list field, "a,b" giving {"a", "b"} and "" no texts.
     */
    static String[] toTexts(String field) {
        if (field.length() == 0) {
            return new String[0];
        }
        return split(field, ',');
    }

    static short[] toShorts(String field) {
        int[] ints = toInts(field);
        short[] values = new short[ints.length];
        for (int i = 0; i < ints.length; ++i) {
            values[i] = (short) ints[i];
        }
        return values;
    }

    /**
     * The parts of text between the separators; n separators always give n + 1 parts.
     */
    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
