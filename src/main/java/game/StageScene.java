/*
 * Shows scripted dialogue scenes. loadScript reads records that give each id its text pages and a
 * portrait, and select starts one of them. A running scene is a phase machine stepped by update
 * once per frame: it slides the board in, shows pages, pauses between pages, slides out and
 * returns to idle. How a page ends depends on the side byte given to select. initBoard and setMenu
 * must be called before a scene runs, since select, update and draw use the board and menu.
 */
package game;

import anim.SlideAnimator;
import app.screen.GameScreen;
import app.screen.SceneController;
import app.resource.ResourceLoader;
import app.resource.ResourceEntry;
import app.resource.IntMap;
import lib.engine.core.geom.Rect;
import engine.mobile.core.gfx.Sprite;
import app.graphics.SpriteInfo;
import lib.engine.core.keys.Flags;
import engine.kit.core.text.LineLayout;
import lib.core.ui.text.TextLine;
import engine.kit.core.text.TextPanel;
import engine.mobile.core.text.TextSplitter;
import game.layout.GridLayout;
import game.menu.Hud;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class StageScene {
    private TextPanel textPanel;
    private IntMap records;
    private Sprite sprite;
    private int spriteX;
    private PortraitInfo currentRecord;
    /**
     * Set by select: 1 waits for a left or right Hud choice, 2 advances pages by itself, and any
     * other value waits for confirm or back.
     */
    private byte side;
    private boolean hasLeft;
    private byte leftSlot;
    private short leftTarget;
    private boolean hasRight;
    private byte rightSlot;
    private short rightTarget;
    // 0 idle, 1 sliding in, 2 showing text, 3 waiting before next page, 4 sliding out
    private byte phase = 0;
    /**
     * Updates left before the next page in phase 3; openSelection sets it to 10.
     */
    private byte countdown;
    private TextLine menu;
    private TextSplitter menuListener;
    private SlideAnimator animator = new SlideAnimator();
    private GridLayout board;
    private int lastSpriteId;
    public void initBoard() {
        board = GridLayout.create(
                SpriteCache.loadSprite(100004),
                SceneController.width,
                80, 5, 5, 5, 5);
    }
    /**
     * Drops the panel, records, board and sprite. Only the constructor creates a panel and record
     * map, so select afterwards fails on the null map.
     */
    public void reset() {
        this.textPanel = null;
        this.records = null;
        this.board = null;
        this.sprite = null;
    }
    public StageScene() {
        textPanel = new TextPanel();
        records = new IntMap();
    }
    /**
     * Entry layout: a short record count, then per record a short id, a UTF memo, a short line
     * count with that many UTF lines, an int sprite id, a UTF side, a boolean flip flag and a byte
     * frame. Records read before an error stay registered.
     */
    public void loadScript(String path, String entry) {
        try {
            ResourceEntry entryData = new ResourceLoader(path).getEntry(entry);
            DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(entryData.getBytes()));
            short recordCount = in.readShort();
            for (int i = 0; i < recordCount; i++) {
                short recordId = in.readShort();
                String memo = in.readUTF();
                int lines = in.readShort();
                String[] text = new String[lines];
                for (int line = 0; line < lines; line++) {
                    text[line] = in.readUTF();
                }
                int spriteId = in.readInt();
                // "left" becomes 1 and any other text becomes 3; loadSprite maps these to the left
                // or right portrait x.
                byte side = (byte) parseSide(in.readUTF());
                boolean flipped = in.readBoolean();
                byte expression = in.readByte();
                textPanel.addText(recordId, text);
                addRecord(recordId, spriteId, side,
                        flipped, expression, memo);
            }
            in.close();
            in = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private int parseSide(String text) {
        int side = 3;
        if (text.equals("left")) {
            side = 1;
        }
        return side;
    }
    private void loadSprite(int spriteId) {
        if (lastSpriteId == spriteId) return;
        sprite = null;
        // The image and frame data come from /r20 as spriteId.png and spriteId.sprite. An id of 0
        // or below leaves sprite null, so no portrait is drawn.
        if (currentRecord.spriteId > 0) {
            ResourceEntry[] entries = (new ResourceLoader("/r20"))
                    .loadEntries(new String[] {
                            currentRecord.spriteId + ".png",
                            currentRecord.spriteId + ".sprite"
                    });
            this.sprite = new Sprite(entries[0].toImage(),
                    new SpriteInfo(entries[1]));
        }
        if (sprite != null) {
            this.sprite.setFrame(this.currentRecord.action);
            if (this.currentRecord.flipped) {
                this.sprite.setAnimType(2);
            }
            // Positions 1 and 2 put the portrait 60 px from the left edge, and 3 and 4 put it 60
            // px from the right. Any other value keeps the previous spriteX.
            switch (this.currentRecord.position) {
                case 1:
                case 2:
                    this.spriteX = 60;
                    break;
                case 3:
                case 4:
                    this.spriteX = SceneController.width - 60;
            }
        }
    }
    public void setMenu(TextLine panel) {
        this.menu = panel;
    }
    public void setListener(TextSplitter listener) {
        menuListener = listener;
    }
    public boolean hasSideActive() {
        return side == 1 || side == 3;
    }
    public boolean select(int stageId, byte side) {
        PortraitInfo record = (PortraitInfo) records.get(stageId);
        // Because phase is reset before the lookup, an unknown id also stops a running scene and
        // returns false.
        phase = 0;
        if (record == null) return false;
        currentRecord = record;
        this.side = side;
        // The board sits 20 px above the bottom: with a 320 px screen, y is 220 and its 80 px end
        // at 300.
        int y = SceneController.height - 80 - 20;
        board.setViewOffset(0, y);
        animator.jumpTo(20, 20);
        Rect region = board.getViewBounds();
        // The text panel is sized to the board's view bounds before the page is opened.
        textPanel.setup(menuListener, region.width, region.height);
        textPanel.open(stageId);
        loadSprite(currentRecord.spriteId);
        startMoveIn();
        return true;
    }
    public TextPanel getEntities() {
        return textPanel;
    }
    private void showMenuItems() {
        LineLayout lines = textPanel.currentPage();
        menu.setLayout(lines);
    }
    private void startMoveIn() {
        animator.slideTo(SceneController.width, board.getOffsetY(),
                0, board.getOffsetY());
        phase = 1;
    }
    private void startMoveOut() {
        animator.slideTo(0, board.getOffsetY(),
                -SceneController.width, board.getOffsetY());
        phase = 4;
    }
    public void retreat() {
        // Ignored when idle or already sliding out, so repeated calls don't restart the slide.
        if (!isActive()) return;
        if (phase != 4) {
            startMoveOut();
        }
    }
    /**
     * Returns to idle at once. The slide out calls this when it ends, while back and the choice
     * handlers call it directly with no slide.
     */
    public void endAction() {
        menu.stop();
        textPanel.close();
        phase = 0;
        sprite = null;
    }
    public void update() {
        if (!isActive()) return;
        switch (phase) {
            case 1:
                waitAndShow();
                break;
            case 2:
                runPhase();
                break;
            case 3:
                countDown();
                break;
            case 4:
                finishWhenDone();
        }
    }
    private void finishWhenDone() {
        if (animator.advance()) {
            endAction();
        }
    }
    private void countDown() {
        // With countdown 10, the pause lasts ten updates before the next page shows or the slide
        // out begins.
        --this.countdown;
        if (this.countdown <= 0) {
            if (this.textPanel.hasNextPage()) {
                this.textPanel.nextPage();
                this.showMenuItems();
                this.phase = 2;
            } else {
                this.startMoveOut();
            }
        }
    }
    private void waitAndShow() {
        if (this.animator.advance()) {
            this.showMenuItems();
            this.phase = 2;
        }
    }
    public boolean isActive() {
        return this.phase != 0;
    }
    private void runPhase() {
        if (side == 1) {
            handleSideChoice();
        } else if (side == 2) {
            openSelection();
        } else {
            handleInput();
        }
    }
    public void draw(Graphics g) {
        if (!isActive()) return;
        drawBoard(g);
        // Side 1 draws only the choice slots that are present; side 3 draws Hud slots 3 and 2.
        if (side == 1) {
            if (hasLeft) {
                Hud.draw(g, leftSlot);
            }
            if (hasRight) {
                Hud.draw(g, rightSlot);
            }
        } else if (side == 3) {
            Hud.draw(g, (byte)3);
            Hud.draw(g, (byte)2);
        }
    }
    private void handleSideChoice() {
        if (hasLeft && Hud.getKey(leftSlot).isClicked()) {
            // Releasing the soft key and clearing the Hud keys keeps the same press from acting
            // again after the scene ends.
            GameScreen.input.release(Flags.leftSoftKey);
            Hud.clearKeys();
            leaveWithLeft();
        }
        if (hasRight && Hud.getKey(rightSlot).isClicked()) {
            GameScreen.input.release(Flags.rightSoftKey);
            Hud.clearKeys();
            leaveWithRight();
        }
    }
    public void leaveWithLeft() {
        endAction();
        GameController.getInstance().runScript(leftTarget, (byte)3);
    }
    public void leaveWithRight() {
        endAction();
        GameController.getInstance().runScript(rightTarget, (byte)3);
    }
    private void openSelection() {
        // In side 2 the page turns on its own once the menu has finished, after a ten-update
        // pause.
        if (menu.isFinished()) {
            countdown = 10;
            phase = 3;
        }
    }
    private void handleInput() {
        if (Hud.confirmKey.isClicked()) {
            Hud.clearKeys();
            commitAction();
        } else if (Hud.backButton.isClicked()) {
            Hud.clearKeys();
            endAction();
        }
        GameScreen.input.reset();
    }
    public void commitAction() {
        GameScreen.input.release(Flags.leftSoftKey);
        // A press while the menu is still running only calls menu.stop. The next press turns the
        // page, or slides out after the last one.
        if (menu.isFinished()) {
            if (textPanel.hasNextPage()) {
                textPanel.nextPage();
                showMenuItems();
            } else {
                retreat();
            }
        } else {
            menu.stop();
        }
    }
    private void drawBoard(Graphics g) {
        // The board follows the animator each frame, which is what makes the slides visible.
        board.setViewOffset(animator.getCurX(), animator.getCurY());
        // The portrait and text appear only in phases 2 and 3, so both are hidden while sliding.
        // The portrait is painted first and the board over it.
        if ((phase == 2 || phase == 3) && sprite != null) {
            sprite.paint(g, spriteX, board.getOffsetY() + 2);
            sprite.tick();
        }
        board.paintAt(g, 0, 60);
        if (phase == 2 || phase == 3) {
            Rect r = board.getViewBounds();
            menu.draw(g, r.x, r.y, 20, null);
        }
    }
    private void addRecord(int stageId, int spriteNum, byte side,
                           boolean flipped, byte expression, String memo) {
        PortraitInfo info = new PortraitInfo();
        info.spriteId = spriteNum;
        info.position = side;
        info.flipped = flipped;
        info.action = expression;
        records.put(stageId, info);
    }
}
