/*
 * Plays a scripted scene from command messages. The public *Message builders pack their arguments
 * into a BoolUtil with a type code, handleMessage starts that command, and canProceed reports
 * whether it has finished. update runs the CommandQueue, the Sound object and unit positions while
 * in state 2, then types text one line at a time. draw paints the background, dialog, units and
 * banner clipped to the grid's screen rectangle, then the text box. The FontMetrics grid maps
 * world positions to the screen and is reshaped by slide commands through the SlideAnimator
 * cursors. One shared instance is reached through getInstance.
 */
package anim;

import app.screen.Fonts;
import app.screen.SceneController;
import lib.core.ui.geom.Point;
import lib.engine.core.geom.Rect;
import engine.kit.midp.gfx.DialogBox;
import engine.mobile.core.gfx.Sprite;
import engine.kit.core.text.LineLayout;
import lib.core.ui.text.TextLine;
import engine.mobile.core.text.TextSplitter;
import engine.kit.view.FontMetrics;
import engine.kit.tiles.Sound;

import app.command.CommandQueue;

import game.GameController;
import game.SpriteCache;
import game.StageScene;
import game.layout.BoolUtil;
import game.menu.Banner;

import javax.microedition.lcdui.Graphics;

public class BattleScene {
    private static BattleScene instance;
    private StageScene menu;

    /**
     * Parallel per-unit arrays built by loadUnits, all indexed by the unit slot that commands pass
     * in args[0].
     */
    private boolean[] unitActive;
    /**
     * Hold each unit's world position, which updateUnits copies into its sprite every frame.
     */
    private SlideAnimator[] animators;
    private Sprite[] units;
    private int offsetX;
    private int offsetY;
    private int bgColor = 0;
    /**
     * 0 idles, 1 turns into 2 on the next update, and 2 runs commands and units.
     */
    private byte state;
    /**
     * Banner value from 0 to 100 in steps of 10, driven by the show-unit command and drawn only
     * while above zero.
     */
    private int timer;
    private FontMetrics grid;
    /**
     * Animates the grid size for command 610.
     */
    private SlideAnimator cursor;
    /**
     * cursorA slides the grid's world origin (603, and 612 with its flag), and cursorB slides the
     * grid's screen position (612).
     */
    private SlideAnimator cursorA;
    private SlideAnimator cursorB;
    /**
     * flag selects a stepped show or hide, and flag2 says whether the unit is being shown rather
     * than hidden.
     */
    private boolean flag;
    private boolean flag2;
    private boolean busy;
    private DialogBox dialog;
    private boolean dialogIsTop;
    /**
     * Polls left for the wait command 607.
     */
    private int counter;
    private Sound sound;
    /**
     * Anchor points chosen by setRects, rectA in the getRect rectangle and rectB in the screen
     * rectangle.
     */
    private Point rectA;
    private Point rectB;
    /**
     * Sprite ids passed to SpriteCache, kept so clearUnits can release them.
     */
    private int[] unitIds;

    /**
     * One TextLine and one wrapped layout per split line, and a line gets its layout only when
     * typing reaches it.
     */
    private TextLine[] textLines;
    private LineLayout[] textPieces;
    private Rect textBox = new Rect();
    /**
     * typeIndex is the line now typing, and typeScroll is how many pixels the text has been moved
     * up.
     */
    private int typeIndex;
    private int typeScroll;

    /**
     * Row pitch for both scrolling and drawing text, the font's line height plus two pixels.
     */
    private static final int LINE_HEIGHT = Fonts.lineHeight + 2;

    public static BattleScene getInstance() {
        if (instance == null) {
            instance = new BattleScene();
        }
        return instance;
    }

    /**
     * Creates all cursors, the Sound and an empty grid, so commands can run before any viewport
     * message.
     */
    private BattleScene() {
        cursorA = new SlideAnimator();
        grid = new FontMetrics();
        sound = new Sound(GameController.swayDataA);
        rectA = new Point();
        rectB = new Point();
        cursor = new SlideAnimator();
        cursorB = new SlideAnimator();
        // These offsets are added to the x and y built by viewportMessage and screenSlideMessage.
        if (SceneController.screenType == 12) {
            offsetX = 40;
        } else if (SceneController.screenType == 13) {
            offsetX = 60;
            offsetY = 20;
        }
    }

    private void initGrid(int x, int y, int px, int py, int w, int h) {
        // Replaces the grid, so any earlier size, position or origin is dropped.
        grid = new FontMetrics(x, y, w, h);
        grid.moveTo(px, py);
    }

    private void updateUnits() {
        int count;
        // Does nothing before loadUnits or after clearUnits.
        if (units == null) {
            return;
        }
        count = units.length;

        for (int i = 0; i < count; i++) {
            if (unitActive[i]) {
                // Hidden units are not updated, so they keep their last position and frame.
                units[i].setPosition(animators[i].getCurX(), animators[i].getCurY());
                units[i].tick();
            }
        }
    }

    public void setState(byte state) {
        switch (state) {
        }
        this.state = state;
    }

    public void update() {
        // Unknown states do nothing, but typing below still advances.
        switch (state) {
            case 0:
                break;
            case 1:
                setState((byte) 2);
                break;
            case 2:
                CommandQueue.getInstance().processAll();
                sound.update();
                updateUnits();
                break;
        }
        advanceTyping();
    }

    // Dispatches a scripted command by its type code
    public void handleMessage(BoolUtil msg) {
        // Unknown type codes are ignored. Codes without a case in canProceed finish on their first
        // poll.
        switch (msg.type) {
            case 601:
                loadUnits(msg);
                break;
            case 602:
                applyMove(msg);
                break;
            case 603:
                startOriginSlide(msg);
                break;
            case 604:
                setBgColor(msg);
                break;
            case 605:
                placeUnit(msg);
                break;
            case 606:
                startShowUnit(msg);
                break;
            case 607:
                setCounter(msg);
                break;
            case 608:
                startShake(msg);
                break;
            case 609:
                setUnitFrame( msg);
                break;
            case 610:
                setRects(msg);
                break;
            case 611:
                showDialog(msg);
                break;
            case 612:
                startScreenSlide(msg);
                break;
            case 613:
                loadText(msg);
                break;
            case 614:
                GameController.getInstance().setState((byte) 35);
                setState((byte) 2);
                break;
            case 615:
                clearUnits();
                GameController.getInstance().setState((byte) 2);
                break;
            case 620:
                returnToGame(msg);
                break;
        }
    }

    // Returns true once the command has finished running
    public boolean canProceed(BoolUtil msg) {
        boolean result;
        // Each call advances the named animation by one step. For example waitMessage(3) sets
        // counter 3, and the polls see 2, 1 and then 0, so the third one returns true.
        switch (msg.type) {
            case 603:
                result = tickOriginSlide( msg);
                break;
            case 606:
                result = tickShowUnit( msg);
                break;
            case 607:
                result = tickCounter( msg);
                break;
            case 610:
                result = updateCursor( msg);
                break;
            case 612:
                result = tickScreenSlide( msg);
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    private void loadUnits(BoolUtil msg) {
        int count;
        int i;
        // Old sprites and text are released first, so loading twice does not keep earlier sheets.
        clearUnits();
        count = msg.args.length;
        units = new Sprite[count];
        unitIds = new int[count];
        unitActive = new boolean[count];
        animators = new SlideAnimator[count];
        i = 0;
        // Every unit starts hidden with a new animator, and it shows only after command 606.
        while (i < count) {
            unitIds[i] = msg.args[i];
            unitActive[i] = false;
            animators[i] = new SlideAnimator();
            i++;
        }
        // Sheets of types 1 and 2 are loaded for every id before any sprite is taken from the
        // cache.
        SpriteCache.loadSheetsOfType("/r17", unitIds, null, (byte) 1, false);
        SpriteCache.loadSheetsOfType("/r17", unitIds, null, (byte) 2, false);
        i = 0;
        while (i < count) {
            units[i] = SpriteCache.loadSprite(unitIds[i]);
            i++;
        }
    }

    public void clearUnits() {
        // Nulling unitIds lets a second call skip the release.
        if (unitIds != null) {
            SpriteCache.releaseSprites(unitIds);
            unitIds = null;
        }
        // Nulling textLines stops both typing and text drawing.
        textLines = null;
        textPieces = null;
        units = null;
        unitActive = null;
    }

    /**
     * Only the first two args get the screen offset. The args map to FontMetrics(x, y, w, h) with
     * world origin (i2, i3), as initGrid applies them.
     */
    public BoolUtil viewportMessage(int x, int y, int i2, int i3, int i4, int i5) {
        BoolUtil msg = new BoolUtil(602);
        msg.args = new int[6];
        msg.args[0] = x + offsetX;
        msg.args[1] = y + offsetY;
        msg.args[2] = i2;
        msg.args[3] = i3;
        msg.args[4] = i4;
        msg.args[5] = i5;
        return msg;
    }

    /**
     * Args follow the viewportMessage layout, with the screen offset already added.
     */
    private void applyMove(BoolUtil msg) {
        initGrid(msg.args[0], msg.args[1], msg.args[2], msg.args[3], msg.args[4], msg.args[5]);
    }

    /**
     * Args are mode, a pair for cursor.jumpTo, and the target width and height, as setRects reads
     * them.
     */
    public BoolUtil rangeMessage(int i, int i1, int i2, int i3, int i4) {
        BoolUtil msg = new BoolUtil(610);
        msg.args = new int[5];
        msg.args[0] = i;
        msg.args[1] = i1;
        msg.args[2] = i2;
        msg.args[3] = i3;
        msg.args[4] = i4;
        return msg;
    }

    private void setRects(BoolUtil msg) {
        // The cursor grows or shrinks from the current screen size to args[3], args[4]. The mode
        // picks corners: 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left, 5 centres. For
        // example a screen rect (10, 20, 100, 50) in mode 3 gives rectB (110, 70).
        Rect first = grid.getRect();
        Rect second = grid.screenRect();
        cursor.jumpTo(msg.args[1], msg.args[2]);
        cursor.slideTo(second.width, second.height, msg.args[3], msg.args[4]);
        switch (msg.args[0]) {
            case 1:
                rectA.x = first.x;
                rectA.y = first.y;
                rectB.x = second.x;
                rectB.y = second.y;
                return;
            case 2:
                rectA.x = first.x + first.width;
                rectA.y = first.y;
                rectB.x = second.x + second.width;
                rectB.y = second.y;
                return;
            case 3:
                rectA.x = first.x + first.width;
                rectA.y = first.y + first.height;
                rectB.x = second.x + second.width;
                rectB.y = second.y + second.height;
                return;
            case 4:
                rectA.x = first.x;
                rectA.y = first.y + first.height;
                rectB.x = second.x;
                rectB.y = second.y + second.height;
                return;
            case 5:
                rectA.x = first.centerX();
                rectA.y = first.centerY();
                rectB.x = second.centerX();
                rectB.y = second.centerY();
                return;
            default:
                return;
        }
    }

    /**
     * Returns true when the cursor has finished. Mode 2 moves only the horizontal edges, 4 only
     * the vertical ones, 3 both points, and mode 1 only the size. Mode 5 subtracts half the
     * cursor: rectA.x 100 with cursor x 40 gives 80.
     */
    private boolean updateCursor(BoolUtil msg) {
        // The new size is applied in every mode, and mode 1 has no case, so the position stays
        // fixed. In mode 3 rectB.x 110 with width 60 gives x 50, so the right edge stays at 110.
        boolean moving = cursor.advance();
        grid.setSize(cursor.getCurX(), cursor.getCurY());
        switch (msg.args[0]) {
            case 2:
                grid.setX(rectA.x - cursor.getCurX());
                grid.setPosition(rectB.x - cursor.getCurX(), grid.getY());
                break;
            case 3:
                grid.moveTo(rectA.x - cursor.getCurX(), rectA.y - cursor.getCurY());
                grid.setPosition(rectB.x - cursor.getCurX(), rectB.y - cursor.getCurY());
                break;
            case 4:
                grid.setY(rectA.y - cursor.getCurY());
                grid.setPosition(grid.getX(), rectB.y - cursor.getCurY());
                break;
            case 5:
                grid.moveTo(rectA.x - (cursor.getCurX() / 2), rectA.y - (cursor.getCurY() / 2));
                grid.setPosition(rectB.x - (cursor.getCurX() / 2), rectB.y - (cursor.getCurY() / 2));
                break;
        }
        return moving;
    }

    /**
     * cursorB slides the grid's screen position from where it is to args[0], args[1]. A nonzero
     * args[4] also slides the world origin toward the same target, after toScreenX/Y.
     */
    private void startScreenSlide(BoolUtil msg) {
        // Reads the start point before anything moves, so the slide begins from the grid's current
        // screen position.
        int cursorX = grid.getX();
        int cursorY = grid.getY();
        cursorB.jumpTo(msg.args[2], msg.args[3]);
        cursorB.slideTo(cursorX, cursorY, msg.args[0], msg.args[1]);
        if (toBool(msg.args[4])) {
            cursorA.jumpTo(msg.args[2], msg.args[3]);
            int sx = grid.x();
            int sy = grid.y();
            int ex = grid.toScreenX(msg.args[0]);
            int ey = grid.toScreenY(msg.args[1]);
            cursorA.slideTo(sx, sy, ex, ey);
        }
    }

    /**
     * Completion depends on cursorB alone, and cursorA is stepped alongside it when args[4] is
     * set.
     */
    private boolean tickScreenSlide(BoolUtil msg) {
        int x;
        int y;
        int ax;
        int ay;
        boolean moving = cursorB.advance();
        x = cursorB.getCurX();
        y = cursorB.getCurY();
        grid.setPosition(x, y);
        if (toBool(msg.args[4])) {
            cursorA.advance();
            ax = cursorA.getCurX();
            ay = cursorA.getCurY();
            grid.moveTo(ax, ay);
        }
        return moving;
    }

    public BoolUtil originSlideMessage(int i, int i1, int i2, int i3) {
        BoolUtil msg = new BoolUtil(603);
        msg.args = new int[4];
        msg.args[0] = i;
        msg.args[1] = i1;
        msg.args[2] = i2;
        msg.args[3] = i3;
        return msg;
    }

    /**
     * Slides the origin from where the grid has it now to args[0], args[1].
     */
    private void startOriginSlide(BoolUtil msg) {
        cursorA.jumpTo(msg.args[2], msg.args[3]);
        cursorA.slideTo(grid.x(), grid.y(), msg.args[0], msg.args[1]);
    }

    /**
     * Returns true once cursorA has finished moving the grid's world origin.
     */
    private boolean tickOriginSlide(BoolUtil msg) {
        boolean moving = cursorA.advance();
        grid.moveTo(cursorA.getCurX(), cursorA.getCurY());
        return moving;
    }

    private void setBgColor(BoolUtil msg) {
        bgColor = msg.args[0];
    }

    /**
     * The boolean goes in args[4] as 1 or 0 and is read back by toBool.
     */
    public BoolUtil screenSlideMessage(int i, int i1, int i2, int i3, boolean z) {
        BoolUtil msg = new BoolUtil(612);
        msg.args = new int[5];
        msg.args[0] = i + offsetX;
        msg.args[1] = i1 + offsetY;
        msg.args[2] = i2;
        msg.args[3] = i3;
        msg.args[4] = toInt(z);
        return msg;
    }

    public BoolUtil placeUnitMessage(int i, int i1, int i2) {
        BoolUtil msg = new BoolUtil(605);
        msg.args = new int[3];
        msg.args[0] = i;
        msg.args[1] = i1;
        msg.args[2] = i2;
        return msg;
    }

    /**
     * Builds command 611, which showDialog reads as the top flag followed by the two colours.
     */
    public BoolUtil gradientMessage(boolean z, int i, int i1) {
        BoolUtil msg = new BoolUtil(611);
        msg.args = new int[3];
        msg.args[0] = toInt(z);
        msg.args[1] = i;
        msg.args[2] = i1;
        return msg;
    }

    /**
     * Each call replaces any earlier dialog.
     */
    private void showDialog(BoolUtil msg) {
        dialogIsTop = toBool(msg.args[0]);
        if (dialogIsTop) {
            dialog = new DialogBox(SceneController.screenWidth, true);
        } else {
            dialog = new DialogBox(SceneController.screenHeight, true);
        }
        dialog.setColors(msg.args[1], msg.args[2]);
    }

    /**
     * The unit index must be below the count given to loadUnits. The position is in world units,
     * reaches the sprite on the next updateUnits, and is converted to the screen in drawUnits.
     */
    private void placeUnit(BoolUtil msg) {
        animators[msg.args[0]].setPosition(msg.args[1], msg.args[2]);
    }

    private boolean toBool(int value) {
        return value != 0;
    }

    private int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Outside dual mode the stepped flag is forced off, so the unit shows or hides at once.
     */
    public BoolUtil showUnitMessage(int i, boolean z, boolean z1) {
        BoolUtil msg = new BoolUtil(606);
        msg.args = new int[3];
        msg.args[0] = i;
        msg.args[1] = toInt(z);
        if (SceneController.dualMode) {
            msg.args[2] = toInt(z1);
        } else {
            msg.args[2] = toInt(false);
        }
        return msg;
    }

    /**
     * Showing marks the unit visible at once and starts the banner at 100. Hiding leaves the unit
     * visible until the command finishes.
     */
    private void startShowUnit(BoolUtil msg) {
        busy = true;
        flag2 = toBool(msg.args[1]);
        if (flag2) {
            unitActive[msg.args[0]] = flag2;
            timer = 100;
        } else {
            timer = 0;
        }
        flag = toBool(msg.args[2]);
    }

    /**
     * When stepped, showing counts 100 down to 0 and hiding counts 0 up to 100, 10 per poll, so
     * either takes ten polls. Unstepped, it finishes on the first poll.
     */
    private boolean tickShowUnit(BoolUtil msg) {
        boolean ready = false;
        if (flag) {
            if (flag2) {
                timer -= 10;
                if (timer <= 0) {
                    timer = 0;
                    ready = true;
                }
            } else {
                timer += 10;
                if (timer >= 100) {
                    timer = 100;
                    ready = true;
                }
            }
        } else {
            if (flag2) {
                timer = 0;
            } else {
                timer = 100;
            }
            ready = true;
        }
        if (ready) {
            unitActive[msg.args[0]] = flag2;
            busy = false;
        }
        return ready;
    }

    public BoolUtil waitMessage(int i) {
        BoolUtil msg = new BoolUtil(607);
        msg.args = new int[1];
        msg.args[0] = i;
        return msg;
    }

    private void setCounter(BoolUtil msg) {
        counter = msg.args[0];
    }

    /**
     * A count of zero or less finishes on the first poll.
     */
    private boolean tickCounter(BoolUtil msg) {
        counter--;
        if (counter <= 0) {
            return true;
        }
        return false;
    }

    private void startShake(BoolUtil msg) {
        sound.setFrame(msg.args[0]);
        sound.apply();
    }

    private void setUnitFrame(BoolUtil msg) {
        units[msg.args[0]].setFrame(msg.args[1]);
    }

    /**
     * The clip confines dialog, units and banner to the grid's screen rectangle. It is restored
     * before the text so the text box is not cut by the grid.
     */
    public void draw(Graphics graphics) {
        Fonts.fillBackground(graphics, bgColor);
        Fonts.saveClip(graphics);
        Rect rect = grid.screenRect();
        Fonts.clipTo(graphics, rect);
        drawDialog(graphics);
        drawUnits(graphics);
        drawHud(graphics, rect);
        Fonts.restoreClip(graphics);
        drawTyping(graphics);
    }

    private void drawDialog(Graphics graphics) {
        if (dialog == null) {
            return;
        }
        // The top dialog is drawn vertically over the screen height, and the other one
        // horizontally over the screen width.
        if (dialogIsTop) {
            dialog.drawVertical(graphics, 0, 0, SceneController.screenHeight, false);
        } else {
            dialog.drawHorizontal(graphics, 0, 0, SceneController.screenWidth, false);
        }
    }

    private void drawHud(Graphics graphics, Rect rect) {
        if (timer > 0) {
            Banner.draw(graphics, rect, 0, timer, true);
        }
    }

    /**
     * Sprite positions are world units, so they are converted through the grid at draw time.
     */
    private void drawUnits(Graphics graphics) {
        if (units == null) {
            return;
        }
        int count = units.length;
        for (int i = 0; i < count; i++) {
            if (unitActive[i]) {
                Sprite sprite = units[i];
                sprite.paint(graphics, grid.toScreenX(sprite.getX()), grid.toScreenY(sprite.getY()));
            }
        }
    }

    public BoolUtil returnToGameMessage(int i, int i1) {
        BoolUtil msg = new BoolUtil(620);
        msg.args = new int[2];
        msg.args[0] = i;
        msg.args[1] = i1;
        return msg;
    }

    /**
     * Drops units, text and the data reference before leaving for the title.
     */
    private void returnToGame(BoolUtil msg) {
        clearUnits();
        menu = null;
        GameController.getInstance().goToTitle();
    }

    public BoolUtil textMessage(int i) {
        BoolUtil msg = new BoolUtil(613);
        msg.args = new int[1];
        msg.args[0] = i;
        return msg;
    }

    // Places the text box below the last visible unit, or at the default spot
    private void placeTextBox() {
        // For example a last visible sprite 100 pixels tall on a 240 by 320 screen gives a box at
        // (10, 140) that is 220 by 160. With no unit showing the box is 220 by 260 at (10, 40).
        int index = -1;
        for (int i = 0; i < unitActive.length; i++) {
            if (unitActive[i]) {
                index = i;
            }
        }
        if (index >= 0) {
            int y = 40 + units[index].getBounds().height;
            textBox.set(10, y, SceneController.screenWidth - 20, (SceneController.screenHeight - y) - 20);
        } else {
            textBox.set(10, 40, SceneController.screenWidth - 20, SceneController.screenHeight - 60);
        }
    }

    private void loadText(BoolUtil msg) {
        placeTextBox();
        // With no data manager the command stops here, after the box has been placed, and any
        // earlier text stays.
        menu = GameController.getInstance().dataManager;
        if (menu == null) {
            return;
        }
        // A missing entry clears any text already shown.
        if (menu.getEntities().getEntries(msg.args[0]) == null) {
            textLines = null;
            textPieces = null;
            return;
        }
        // Splits the entry's text at index 0 to fit the box width, within Banner.lineLimit lines.
        String[] lines = TextSplitter.split(menu.getEntities().getText(msg.args[0], 0), textBox.width, Fonts.getFont(), 0, Banner.lineLimit);
        int length = lines.length;
        textLines = new TextLine[length];
        textPieces = new LineLayout[length];
        // The first line starts with these codes, and each later line takes its codes from the
        // line before it.
        byte[] codes = {-1, -2};
        for (int i = 0; i < length; i++) {
            textPieces[i] = Banner.font.wrap(lines[i], textBox.width);
            textLines[i] = new TextLine();
            textLines[i].setCodes(codes);
        }
        // Only the first line gets a layout, so the other lines draw nothing until typing reaches
        // them.
        textLines[0].setLayout(textPieces[0]);
        typeIndex = 0;
        typeScroll = 0;
    }

    private void advanceTyping() {
        if (textLines == null) {
            return;
        }
        if (typeIndex >= textLines.length) {
            return;
        }
        // A line starts only after the one before it has finished.
        if (textLines[typeIndex].isFinished()) {
            typeIndex++;
            // Scrolls one row once the next line would pass the box bottom. For example with a
            // 14-pixel pitch and a 40-pixel box, reaching index 2 gives 42 - 0 > 40, so typeScroll
            // becomes 14.
            if ((typeIndex + 1) * LINE_HEIGHT - typeScroll > textBox.height) {
                typeScroll += LINE_HEIGHT;
            }
            if (typeIndex < textLines.length) {
                textLines[typeIndex].setLayout(textPieces[typeIndex]);
                textLines[typeIndex].setCodes(textLines[typeIndex - 1].getCodes());
            }
        }
    }

    private void drawTyping(Graphics graphics) {
        if (textLines == null) {
            return;
        }
        Fonts.saveClip(graphics);
        Fonts.clipTo(graphics, textBox);
        // Rows start above the box by the scroll amount, and the clip hides the rows moved out.
        int y = textBox.y - typeScroll;
        int x = textBox.x;
        for (int i = 0; i < textLines.length; i++) {
            if (textLines[i].getLayout() != null) {
                textLines[i].draw(graphics, x, y, 20, null);
            }
            // Rows without a layout still take up their height, so lines keep fixed slots.
            y += LINE_HEIGHT;
        }
        Fonts.restoreClip(graphics);
    }

    public BoolUtil unitFrameMessage(int i, int i1) {
        BoolUtil msg = new BoolUtil(609);
        msg.args = new int[2];
        msg.args[0] = i;
        msg.args[1] = i1;
        return msg;
    }

    public BoolUtil placeUnitMessage(int i, int i1, int i2, boolean unusedOverloadGuard) {
        return placeUnitMessage(i, i1, i2);
    }

    public BoolUtil bgColorMessage(int i) {
        BoolUtil msg = new BoolUtil(604);
        msg.args = new int[1];
        msg.args[0] = i;
        return msg;
    }

    public BoolUtil shakeMessage(int i) {
        BoolUtil msg = new BoolUtil(608);
        msg.args = new int[1];
        msg.args[0] = i;
        return msg;
    }

    /**
     * Stores the caller's array as it is, one sprite id per unit slot.
     */
    public BoolUtil loadUnitsMessage(int[] args) {
        BoolUtil msg = new BoolUtil(601);
        msg.args = args;
        return msg;
    }
}
