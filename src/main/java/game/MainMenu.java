/*
 * Drives the main menu: an intro sequence of states, then a three-slot item selector that slides
 * sideways. loadSprites must run before enterMenu, because setState and layoutItems use bg2Sprite.
 * enterMenu builds menuOrder from the config and settings, picks the starting item from the
 * saved-record flag and picks the first state. Each frame, update advances the state and paint
 * draws it. In SCREEN_WAIT_PRESS, updateScroll reads the keys, animates scrollOffset and, on
 * confirm, sends the selected menuOrder value to MainCanvas.handleKeyEvent.
 */
package game;

import lib.engine.core.keys.Flags;
import engine.mobile.core.gfx.Texture;
import engine.mobile.core.gfx.Sprite;
import app.graphics.SpriteInfo;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;
import app.screen.Fonts;
import app.screen.GameScreen;
import app.screen.SceneController;
import game.layout.ItemRing;
import game.menu.Banner;
import game.menu.Hud;
import lib.engine.core.geom.Rect;

import javax.microedition.lcdui.Graphics;

public class MainMenu {

    /**
     * Set in enterMenu to 1 when a saved record exists and to 0 otherwise.
     */
    private int musicFlag;
    private Sprite bgSprite;
    private Sprite bg2Sprite;
    private Sprite logoSprite;
    /**
     * Current SCREEN_* value, changed through setState so that each state's entry action runs.
     */
    private byte state;
    private Rect initialRect = new Rect(0, 0, SceneController.screenWidth, 0);
    final static byte SCREEN_INTRO = 1;
    final static byte SCREEN_INTRO2 = 2;
    final static byte SCREEN_INTRO3 = 3;
    final static byte SCREEN_INTRO4 = 4;
    final static byte SCREEN_INTRO5 = 5;
    final static byte SCREEN_WAIT_PRESS = 6;
    /**
     * Static, so every instance shares it and each enterMenu call replaces it. Entries are item
     * codes, indexed by selectorRing position.
     */
    private static byte[] menuOrder;
    /**
     * Selected position in menuOrder. enterMenu creates it with menuOrder.length entries.
     */
    private ItemRing selectorRing;
    private Sprite arrowSprite;
    /**
     * A column one item wide around the centre slot. Icons outside it are clipped, so the
     * neighbours show only while they slide in during a scroll.
     */
    private Rect clipArea;
    /**
     * PHASE_* value. Only PHASE_IDLE reads input.
     */
    private byte phase;
    final static byte PHASE_IDLE = 1;
    final static byte PHASE_SCROLL_DOWN = 2;
    final static byte PHASE_SCROLL_UP = 3;
    /**
     * Shared y for the item icons and the arrows, 5 px above the bottom edge.
     */
    private int iconY;
    private int leftItemX;
    private int centerItemX;
    private int rightItemX;
    /**
     * Pixel shift added to all three slots while sliding. It returns to 0 when a move completes.
     */
    private int scrollOffset;
    /**
     * Item slots sit itemHeight + 10 = 77 px apart.
     */
    final int itemHeight = 67;
    /**
     * Number of update frames SCREEN_INTRO3 waits before moving on.
     */
    final int transitionFrames = 5;
    private int frameCounter;
    /**
     * Banner y in SCREEN_INTRO. It falls from 100 in steps of 2 and reaches 2 after 49 updates.
     */
    private int logoY;

    public MainMenu() {
        this.reset();
    }

    /**
     * Stores the state, then runs its entry action. INTRO starts the menu music if none is playing
     * and resets the banner. INTRO2 and INTRO3 reset the frame counter. WAIT_PRESS lays out the
     * selector.
     */
    private void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case SCREEN_INTRO:
                if (GameController.isMusicIdle()) {
                    GameController.playMusic("menu.mid", -1);
                }
                // Frame 0 is shown during the banner drop; INTRO2 then switches to frame 1 and
                // waits for it to finish.
                this.bg2Sprite.setFrame(0);
                logoY = 100;
                break;
            case SCREEN_INTRO2:
                this.bg2Sprite.setFrame(1);
                this.frameCounter = transitionFrames;
                break;
            case SCREEN_INTRO3:
                this.frameCounter = transitionFrames;
                break;
            case SCREEN_WAIT_PRESS: {
                layoutItems();
                break;
            }
        }
    }

    /**
     * menuOrder depends on the flags. Value 5 appears only when vibration is enabled or skipIntro
     * is set, 17 only for variant 2, and 9 is dropped when hasExtraItem() is true outside variant
     * 2. Each value is later passed to handleKeyEvent and itemSprites.drawFrame.
     */
    public void enterMenu() {
        if (!SceneController.vibrationEnabled && !GameConfig.skipIntro) {
            if (GameConfig.variant != 2) {
                if (GameConfig.hasExtraItem() == true) {
                    menuOrder = new byte[]{1, 3, 7, 11};
                } else {
                    menuOrder = new byte[]{1, 3, 7, 9, 11};
                }
            } else {
                menuOrder = new byte[]{1, 3, 17, 7, 9, 11};
            }
        } else {
            if (GameConfig.variant != 2) {
                if (GameConfig.hasExtraItem() == true) {
                    menuOrder = new byte[]{1, 3, 5, 7, 11};
                } else {
                    menuOrder = new byte[]{1, 3, 5, 7, 9, 11};
                }
            } else {
                menuOrder = new byte[]{1, 3, 17, 5, 7, 9, 11};
            }
        }
        // The ring size must equal menuOrder.length, because paintItems and the confirm handler
        // index menuOrder with the ring's positions.
        selectorRing = new ItemRing(menuOrder.length);
        //有記錄就設為1，沒有就設為0
        int index;
        if (SaveData.getHasRecordFlag() == true) {
            index = 1;
            musicFlag = 1;
        } else {
            index = 0;
            musicFlag = 0;
        }
        selectorRing.setIndex(index);
        // The intro plays only on the first load (firstRun), otherwise the menu opens straight on the
        // items. With music off, the logo drop of SCREEN_INTRO is skipped.
        if (MainCanvas.firstRun == true) {
            if (SceneController.musicEnabled == true) {
                this.setState(SCREEN_INTRO);
            } else {
                this.setState(SCREEN_INTRO2);
            }
        } else {
            this.setState(SCREEN_WAIT_PRESS);
        }
    }

    /**
     * Loads the arrow sprite and both background sprites from the /r1 pack. Each image is paired
     * with its sprite data by position, resources[0..5]. Variants 1 and 8 get no logo, so
     * logoSprite stays null for them.
     */
    public void loadSprites() {
        ResourceLoader loader = new ResourceLoader("/r1");
        ResourceEntry arrowImageEntry = null;
        ResourceEntry spriteInfoEntry = null;
        ResourceEntry[] resources = loader.loadEntries(new String[]{
                    "mainMenuJianTou.png", "mainMenuJianTou.sprite",
                    "mainMenuBg.png", "mainMenuBg.sprite",
                    "mainMenuBg2.png", "mainMenuBg2.sprite",});
        this.arrowSprite = new Sprite(resources[0].toImage(), new SpriteInfo(resources[1]));
        this.bgSprite = new Sprite(resources[2].toImage(), new SpriteInfo(resources[3]));
        this.bg2Sprite = new Sprite(resources[4].toImage(), new SpriteInfo(resources[5]));
        if (GameConfig.variant != 1 && GameConfig.variant != 8) {
            ResourceEntry[] gameLogo = loader.loadEntries(new String[]{
            "gameLogo.png",
            "gameLogo.sprite"
                    });
            Texture gameLogoImage = gameLogo[0].toImage();
            SpriteInfo gameLogoSpriteInfo = new SpriteInfo(gameLogo[1]);
            this.logoSprite = new Sprite(gameLogoImage, gameLogoSpriteInfo);
        }

    }

    /**
     * Entry action of SCREEN_WAIT_PRESS, reached either after the intro or directly when it is
     * skipped. It therefore also starts the menu music when none is playing.
     */
    private void layoutItems() {
        if (GameController.isMusicIdle()) {
            GameController.playMusic("menu.mid", -1);
        }
        // These "Y" values are horizontal positions, because paintItems passes them as x. With
        // centerX 120: centerItemX = 120 - 33 = 87, and the neighbours sit at 10 and 164.
        centerItemX = SceneController.centerX - itemHeight / 2;
        clipArea = new Rect(centerItemX, 0, itemHeight, SceneController.screenHeight);
        // Neighbouring slots sit itemHeight + 10 px to each side of the centre slot.
        leftItemX = centerItemX - itemHeight - 10;
        rightItemX = centerItemX + itemHeight + 10;
        iconY = SceneController.screenHeight - 5;
        phase = PHASE_IDLE;
        // Shows the final background and logo frames, so skipping the intro leaves the same
        // picture as playing it.
        this.bg2Sprite.setFrame(2);
        if (this.logoSprite != null) {
            this.logoSprite.setFrame(1);
        }
    }

    private void reset() {
    }

    /**
     * Advances the current state once per frame. Sprite ticking for the backgrounds happens in
     * paintContent, not here.
     */
    public void update() {
        switch (state) {
            case SCREEN_INTRO: {
                logoY -= 2;
                if (logoY <= 2) {
                    logoY = 2;
                    this.setState(SCREEN_INTRO2);
                }
                break;
            }
            case SCREEN_INTRO2: {
                // paintContent ticks bg2Sprite, so this finish check depends on painting
                // continuing each frame.
                if (this.bg2Sprite.isFinished()) {
                    this.bg2Sprite.setFrame(2);
                    this.setState(SCREEN_INTRO3);
                }
                break;
            }
            case SCREEN_INTRO3: {
                --frameCounter;
                if (frameCounter <= 0) {
                    // Variants 1 and 8 have no logo, so they skip the logo animation of
                    // SCREEN_INTRO4.
                    if (GameConfig.variant == 1 || GameConfig.variant == 8) {
                        this.setState(SCREEN_WAIT_PRESS);
                    } else {
                        this.setState(SCREEN_INTRO4);
                    }
                }
                break;
            }
            case SCREEN_INTRO4: {
                // Reached only for variants other than 1 and 8, which are the ones loadSprites
                // gave a logoSprite, so it is non-null here.
                if (this.logoSprite.isFinished()) {
                    this.setState(SCREEN_WAIT_PRESS);
                }
                this.logoSprite.tick();
                break;
            }
            case SCREEN_WAIT_PRESS: {
                updateScroll();
                break;
            }
        }
    }

    /**
     * While idle, up starts a slide to the right that ends in movePrev, and down starts a slide to
     * the left that ends in moveNext. Presses made during a slide are ignored until it finishes.
     */
    private void updateScroll() {
        switch (phase) {
            case PHASE_IDLE: {
                if (GameScreen.input.isPressed(Flags.up)) {
                    phase = PHASE_SCROLL_DOWN;
                    break;
                }
                if (GameScreen.input.isPressed(Flags.down)) {
                    phase = PHASE_SCROLL_UP;
                    break;
                }
                // Uses the current ring position, so a confirm is only possible once any slide has
                // settled back to offset 0.
                if (Hud.confirmButton.isClicked()) {
                    final int currentIndex = selectorRing.getSelected();
                    final byte selectedFunction = menuOrder[currentIndex];
                    MainCanvas.getInstance().handleKeyEvent(selectedFunction);
                    break;
                }
                break;
            }
            case PHASE_SCROLL_DOWN: {
                scrollOffset += 8;
                // Slots are 77 px apart, so with steps of 8 the move completes after 10 frames, at
                // offset 80. Only then does the ring change and the offset reset.
                if (centerItemX + scrollOffset >= rightItemX) {
                    scrollOffset = 0;
                    selectorRing.movePrev();
                    phase = PHASE_IDLE;
                    break;
                }
                break;
            }
            case PHASE_SCROLL_UP: {
                scrollOffset -= 8;
                if (centerItemX + scrollOffset <= leftItemX) {
                    scrollOffset = 0;
                    selectorRing.moveNext();
                    phase = PHASE_IDLE;
                    break;
                }
                break;
            }
        }
        // The logoSprite null check covers variant 8, which has no logo but is not excluded by the
        // variant test.
        if ((GameConfig.variant != 1 && this.logoSprite != null)) {
            this.logoSprite.tick();
        }
    }

    /**
     * Every state draws both backgrounds and ticks their animations, which is what lets the INTRO2
     * finish check in update succeed.
     */
    public void paintContent(Graphics g) {
        Fonts.clear(g);
        switch (state) {
            case SCREEN_INTRO: {
                this.bgSprite.paint(g, SceneController.centerX, SceneController.centerY);
                this.bgSprite.tick();
                this.bg2Sprite.paint(g, SceneController.centerX, SceneController.screenHeight);
                this.bg2Sprite.tick();
                // Drawn at logoY, which update lowers each frame during SCREEN_INTRO.
                Banner.draw(g, 0, logoY);
                break;
            }
            case SCREEN_INTRO2: {
                this.bgSprite.paint(g, SceneController.centerX, SceneController.centerY);
                this.bgSprite.tick();
                this.bg2Sprite.paint(g, SceneController.centerX, SceneController.screenHeight);
                this.bg2Sprite.tick();
                break;
            }
            case SCREEN_INTRO3: {
                this.bgSprite.paint(g, SceneController.centerX, SceneController.centerY);
                this.bgSprite.tick();
                this.bg2Sprite.paint(g, SceneController.centerX, SceneController.screenHeight);
                this.bg2Sprite.tick();
                break;

            }
            case SCREEN_INTRO4:
            case SCREEN_INTRO5: {
                this.bgSprite.paint(g, SceneController.centerX, SceneController.centerY);
                this.bgSprite.tick();
                this.bg2Sprite.paint(g, SceneController.centerX, SceneController.screenHeight);
                this.bg2Sprite.tick();
                if (GameConfig.variant != 1) {
                    this.paintLogo(g);
                }
                break;
            }
            case SCREEN_WAIT_PRESS: {
                this.bgSprite.paint(g, SceneController.centerX, SceneController.centerY);
                this.bgSprite.tick();
                this.bg2Sprite.paint(g, SceneController.centerX, SceneController.screenHeight);
                this.bg2Sprite.tick();
                if (GameConfig.variant != 1) {
                    this.paintLogo(g);
                }
                this.paintItems(g, menuOrder);
                break;
            }
        }
    }

    /**
     * The HUD, including its confirm button, is drawn only in SCREEN_WAIT_PRESS, the one state in
     * which updateScroll reads that button.
     */
    public void paint(Graphics g) {
        this.paintContent(g);
        if (this.state == SCREEN_WAIT_PRESS) {
            Hud.draw(g, (byte) 1);
        }
    }

    /**
     * Draws the selected item and its two ring neighbours, then the arrows.
     */
    private void paintItems(final Graphics g, final byte[] order) {
        final int count = selectorRing.getCount();
        final int currentIndex = selectorRing.getSelected();
        int upperIdx;
        // Neighbours wrap around the ring. With 5 items and position 4, the upper neighbour is 0
        // and the lower is 3.
        if (currentIndex == count - 1) {
            upperIdx = 0;
        } else {
            upperIdx = currentIndex + 1;
        }
        int lowerIdx;
        if (currentIndex == 0) {
            lowerIdx = count - 1;
        } else {
            lowerIdx = currentIndex - 1;
        }
        final byte upperFunction = order[upperIdx];
        final byte lowerFunction = order[lowerIdx];
        final byte currentFunction = order[currentIndex];
        
        // The clip is narrowed to the centre column for the icons and restored before the arrows,
        // so the arrows are never clipped.
        Fonts.saveClip(g);
        g.setClip(clipArea.x, clipArea.y, clipArea.width, clipArea.height);
        // Slot x values are left edges, so adding itemHeight / 2 centres each icon. With
        // centerItemX 87, the centre icon is drawn at x 120.
        MainCanvas.itemSprites.drawFrame(g, currentFunction, 0, centerItemX + scrollOffset + itemHeight / 2, iconY);
        MainCanvas.itemSprites.drawFrame(g, upperFunction, 0, rightItemX + scrollOffset + itemHeight / 2, iconY);
        MainCanvas.itemSprites.drawFrame(g, lowerFunction, 0, leftItemX + scrollOffset + itemHeight / 2, iconY);
        Fonts.restoreClip(g);
        
        final int arrowY = iconY;
        // The arrows sit on the two edges of the clip column: 87 and 154 for centerX 120.
        final int rightArrowX = clipArea.x + clipArea.width;
        int leftArrowX = clipArea.x;
        arrowSprite.drawFrame(g, 0, 0, leftArrowX, arrowY);
        arrowSprite.drawFrame(g, 1, 0, rightArrowX, arrowY);
    }

    private void paintLogo(final Graphics g) {
        if (this.logoSprite == null) {
            return;
        }
        // Centred horizontally, 120 px above the bottom of the screen.
        this.logoSprite.paint(g, SceneController.centerX, SceneController.screenHeight - 120);
    }
}
