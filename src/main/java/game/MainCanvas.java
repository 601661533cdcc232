/*
 * MainCanvas is the top-level screen of the game and works as a state machine keyed by a byte
 * stage. setStage runs a one-time entry action for the new stage, and updateStage and drawStage
 * dispatch on the same code every frame, both from render. The constructor picks the first stage
 * (intro, sound prompt or title) from GameConfig.state. Stage 4 then advances loadStep by 5 per
 * frame, running each initializer at its own step before the main menu, stage 5, takes over. A
 * paused flag overrides every stage. Sprites, input and key areas kept in static fields are shared
 * with the rest of the game.
 */
package game;

import app.screen.FlagChecker;
import app.screen.ItemDetailScreen;

import audio.SoundEngine;
import app.command.ScriptDispatcher;

import controls.ControlManager;
import ui.Input;

import game.data.GameData;
import game.layout.Backdrop;
import game.layout.ItemRing;
import game.layout.LayoutRegistry;
import game.layout.SelectionLayout;
import game.menu.Banner;
import game.widget.MenuButton;
import game.menu.Hud;
import game.menu.Icon;
import game.menu.SelectorPanel;
import game.data.TemplateRegistry;
import game.intro.IntroScreen;
import game.intro.TitleScreen;
import game.notice.TrialNoticeScreen;

import lib.engine.core.geom.Rect;
import app.graphics.SpriteInfo;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import engine.mobile.core.gfx.Texture;
import lib.engine.core.keys.Flags;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;
import app.screen.Fonts;
import app.screen.GameScreen;
import app.screen.SceneController;
import lib.engine.core.text.Device;
import engine.kit.core.text.LineLayout;
import lib.engine.web.WebView;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every static input helper below goes through getInstance, so at least one canvas must have been
 * constructed before they are called.
 */
public final class MainCanvas extends GameScreen {

    /**
     * Set by the constructor; getInstance returns the most recently constructed canvas.
     */
    private static MainCanvas instance;
    /**
     * The current state code. setStage assigns it and runs the entry action; returnToMainMenu
     * assigns it directly and skips any entry action.
     */
    private byte stage;
    /**
     * Holds whatever Banner.getInstance() returned when this canvas was built; the pause and
     * confirm code call Banner.getInstance() again instead.
     */
    Banner messageBox = Banner.getInstance();
    /**
     * Stays null until initScripts runs at load step 30, so loadSoundEffect depends on loading
     * having passed that step.
     */
    private static SoundEngine sound;
    /**
     * Set by queueMusic and cleared by updateMusic once the controller reports that music is no
     * longer idle.
     */
    private boolean musicPending;
    /**
     * While true, updateStage only polls the pause button and drawStage only draws the pause
     * screen, whatever the stage is.
     */
    private boolean paused;
    /**
     * Frame n of this sprite is the image for menu command n. It is assigned at load step 60, and
     * drawMenuItems falls back to text while it is null.
     */
    public static Sprite itemSprites;
    /**
     * Drawn over the selected row in drawMenuItems.
     */
    public static Sprite cursorSprite;
    public RenderCanvas numberFont;
    /**
     * Assigned in setupSelection and drawn as the header image of the pause menu panel.
     */
    public Texture helpText;
    /**
     * Equal to the screen's center Y. The closing text scrolls up until helpScrollY reaches this
     * value.
     */
    private static short helpMaxScroll;
    private Sprite helpSprite;
    /**
     * Exists only from entering stage 2 until resetToMenu clears it.
     */
    private Sprite loadingSprite;
    /**
     * Computed lazily by getMenuRect, then reused by every panel that is built afterwards.
     */
    private Rect menuRect;
    private SelectorPanel selector;
    /**
     * The flag is static, so loadSprites runs only once per process even if another canvas is
     * constructed later.
     */
    private static boolean spritesLoaded = false;
    /**
     * Created in loadSprites at load step 20. Each panel's init and exit path calls setButtons on
     * it to change which soft-key buttons it shows.
     */
    public static Input input;
    public boolean pauseFlag;
    /**
     * Chooses both the backdrop the selector and paged panels draw and where returnToMenu sends
     * control.
     */
    public boolean openedFromGame;
    public static Sprite confirmIcon;
    private boolean coreAssetsLoaded = false;
    private SelectorPanel pagedPanel;
    private LineLayout storyLayout;
    private SelectorPanel optionsPanel;
    /**
     * Keeps releasePauseState from reopening the pause menu while it is already open.
     */
    public boolean pauseMenuOpen = false;
    /**
     * True while the return-to-main-menu confirmation is shown. Arrow keys are ignored and the two
     * soft keys either confirm the return or dismiss the banner.
     */
    public boolean inputLocked = false;
    /**
     * The command codes shown in the pause menu. The itemRing index selects a code, and that code
     * indexes both the itemSprites frames and menuLabels.
     */
    private static byte[] menuCommands;
    /**
     * The cursor over menuCommands, taken from selectionLayout.
     */
    private ItemRing itemRing;
    private SelectionLayout selectionLayout;
    /**
     * Runs from 0 to 100 in steps of 5 while stage 4 is active, and doubles as the percentage
     * passed to drawProgressBar.
     */
    private byte loadStep;
    /**
     * These three flags make their init methods idempotent, so reloading through stage 4 does not
     * build the systems twice.
     */
    private boolean scriptsLoaded = false;
    private boolean layoutsLoaded = false;
    private boolean visualsLoaded = false;
    public static boolean firstRun;
    /**
     * Labels come in repeated pairs so that a command byte can index the array directly. For
     * example, command 14 and command 15 both map to the same label.
     */
    private static final String[] menuLabels = new String[]{"开始游戏", "开始游戏", "继续游戏", "继续游戏", "设置", "设置", "帮助", "帮助", "关于", "关于", "退出", "退出", "重新开始", "重新开始", "返回菜单", "返回菜单", "更多游戏", "更多游戏"};
    /**
     * 1 shows the story banner and 2 shows the scrolling closing text. Only setSubState changes
     * it.
     */
    private byte subState;
    /**
     * Starts at the screen height and decreases each frame toward helpMaxScroll.
     */
    private short helpScrollY;
    /**
     * Uses the screen size known at construction and serves as the area in which the story text is
     * laid out.
     */
    private Rect softKeyArea = new Rect(0, 0, SceneController.screenWidth, SceneController.screenHeight);
    /**
     * Touch areas tested by the soft-key helpers. initKeyAreas swaps them when the platform swaps
     * its soft keys.
     */
    public static Rect leftKeyArea;
    public static Rect rightKeyArea;
    public static Rect fullScreenArea;
    /**
     * A cursor over the rows of GameConfig.levelMaps used in stage 22. It is created once and kept
     * afterwards.
     */
    private ItemRing sequenceCursor;
    /**
     * Present only when GameConfig.useBuffer is set. Each frame is drawn here and then copied to
     * the screen.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    public WebView webView;
    /**
     * Created at load step 10 and dropped by clearMainMenu. Every menu delegate at the end of the
     * class needs it to be non-null.
     */
    private MainMenu mainMenu;

    /**
     * The order matters: GameConfig.load must run before initScreen reads useBuffer, and the key
     * areas depend on the screen size known at this point.
     */
    public MainCanvas() {
        firstRun = true;
        instance = this;
        ResourceLoader.setCaching(true);
        Fonts.setFont(Fonts.defaultFont);
        GameConfig.load();
        this.initKeyAreas();
        this.initScreen();
        SaveData.loadOptions();
        SpriteCache.loadSheet("/r1", 5003001, null, (byte)1, true);
        SpriteCache.loadSheet("/r1", 5003001, null, (byte)2, true);
        Hud.setBanner(SpriteCache.loadSprite(5003001));
        // States 0, 5, 6 and 8 start at the intro (stage 16). States 1, 7, 11 and 12 start at the
        // sound prompt (stage 2), whose entry loads the prompt sprite. State 2 and every other
        // value start at the title (stage 32).
        switch (GameConfig.state) {
            case 0:
            case 8:
                this.setStage((byte)16);
                break;
            case 1:
            case 7:
            case 11:
            case 12:
                this.setStage((byte)2);
                break;
            case 2:
                this.setStage((byte)32);
                break;
            case 5:
            case 6:
                this.setStage((byte)16);
                break;
            default:
                this.setStage((byte)32);
        }

        Device.setMode(2);
    }

    /**
     * Looks up "<id>.sse" in /r29, so id 12 reads "12.sse". A non-positive id or a missing entry
     * returns -1. Otherwise the entry is loaded, played, made current with -1 and started. The
     * caller gets the effect id back, not the sound handle.
     */
    public static int loadSoundEffect(int effectId) {
        if (effectId <= 0) {
            return -1;
        } else {
            ResourceEntry resource = (new ResourceLoader("/r29")).getEntry((new StringBuffer()).append(effectId).append(".sse").toString());
            if (resource == null) {
                return -1;
            } else {
                int handle = sound.load(resource);
                playEffect(handle);
                sound.setCurrent(-1);
                sound.start(handle);
                return effectId;
            }
        }
    }

    /**
     * A negative handle is skipped without any call to the engine.
     */
    private static void playEffect(int handle) {
        if (handle >= 0) {
            sound.play(handle, 5);
        }

    }

    /**
     * Platform 31 always gets the off-screen buffer. The buffer is created once, and the scroll
     * limit for the closing text is fixed at the screen center.
     */
    private void initScreen() {
        if (SceneController.platformId == 31) {
            GameConfig.useBuffer = true;
        }

        if (GameConfig.useBuffer) {
            this.initOffscreen();
        }

        helpMaxScroll = (short)SceneController.centerY;
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    /**
     * In full-screen mode, hiding the canvas triggers the pause logic. In other modes onExit does
     * this instead.
     */
    protected void hideNotify() {
        if (SceneController.fullScreenMode) {
            this.releasePauseState();
        }
    }

    /**
     * Keys are reset so that a key held while the canvas is hidden does not fire on return. In
     * trial mode, sound is stopped and music is queued so that updateMusic can restart it later.
     */
    private void releasePauseState() {
        keys.reset();
        if (GameConfig.trialMode) {
            GameController.stopAllSounds();
            this.queueMusic();
        }

        this.pause();
        // The pause menu opens only during an active battle in stage 8, and only if it is not
        // already open.
        if (!this.pauseMenuOpen && this.getStage() == 8 && GameController.getInstance().isBattleActive()) {
            this.enterPauseMenu();
        }

    }

    /**
     * The check happens at call time. If music is not allowed at that moment, nothing is queued.
     */
    public void queueMusic() {
        if (this.canPlayMusic()) {
            this.musicPending = true;
        }

    }

    private void pause() {
        this.paused = true;
    }

    /**
     * Only the pause button ends the pause; any other input is ignored while paused.
     */
    private void updatePause() {
        if (Hud.pauseButton.isClicked()) {
            this.resume();
        }

    }

    private void drawPause(Graphics graphics) {
        Fonts.clear(graphics);
        Fonts.drawText(graphics, "暂停", SceneController.centerX, SceneController.centerY, 15790136, 8402984, 65);
        Hud.draw(graphics, (byte)4);
    }

    /**
     * In trial mode, queued music gets its first restart attempt right away instead of waiting for
     * the next frame.
     */
    public void resume() {
        this.paused = false;
        if (GameConfig.trialMode) {
            this.updateMusic();
        }

    }

    /**
     * Despite the name, the only effect is clearing key state.
     */
    private void pauseAudio() {
        keys.reset();
    }

    /**
     * Mirrors hideNotify: in full-screen mode, showing the canvas clears key state.
     */
    protected void showNotify() {
        if (SceneController.fullScreenMode) {
            this.pauseAudio();
        }

    }

    /**
     * The superclass setup runs first. Outside full-screen mode, entering clears key state here,
     * while showNotify handles full-screen mode.
     */
    public void onEnter() {
        super.onEnter();
        if (!SceneController.fullScreenMode) {
            this.pauseAudio();
        }

    }

    /**
     * Outside full-screen mode, leaving the canvas pauses it. The inherited pending field is
     * cleared both here and in onDestroy.
     */
    public void onExit() {
        if (!SceneController.fullScreenMode) {
            this.releasePauseState();
        }

        pending = null;
    }

    public void onDestroy() {
        pending = null;
    }

    /**
     * While music is pending, each frame replays the current track (playBgmIndex(-1)) while the
     * music is idle and canPlayMusic still holds. The pending flag is cleared only when
     * GameController.isMusicIdle() returns false, that is once the track plays.
     */
    public void updateMusic() {
        if (this.musicPending) {
            if (GameController.isMusicIdle()) {
                if (this.canPlayMusic()) {
                    GameController.playBgmIndex(-1);
                }
            } else {
                this.musicPending = false;
            }
        }

    }

    /**
     * Music needs a current track name, not "die.mid", a stage that isMusicBlocked allows, and a
     * non-title controller state.
     */
    private boolean canPlayMusic() {
        String musicName = GameController.currentBgm();
        return musicName != null && !musicName.equals("die.mid") && !this.isMusicBlocked() && !GameController.getInstance().isTitleState();
    }

    /**
     * Stages 1, 2, 4 and 16 set blocked and fall through to the shared return, so they return
     * true. Every other stage returns false. For example, loading (stage 4) blocks music and
     * gameplay (stage 8) does not.
     */
    private boolean isMusicBlocked() {
        boolean blocked = false;
        switch (this.getStage()) {
            case 1:
            case 2:
            case 4:
            case 16:
                blocked = true;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            default:
                return blocked;
        }
    }

    /**
     * The field is assigned before the switch so that entry actions already see the new stage.
     * Stages without a case (for example 8 or 27) change only the state code.
     */
    public void setStage(byte stage) {
        this.stage = stage;
        switch (this.stage) {
            case 2:
                this.loadSoundAssets();
                break;
            case 4:
                this.resetLoadStep();
                break;
            case 5:
                this.enterMainMenu();
                break;
            case 9:
                this.initSelector();
                break;
            case 10:
                this.initPagedPanel();
                break;
            case 11:
                this.initOptionsPanel();
                break;
            case 13:
                this.showQuitConfirm();
                break;
            case 16:
                IntroScreen.getInstance().init();
                break;
            case 20:
                // Entered from a script command inside the map's update, which goes on using the
                // map this frame: the map is torn down on leaving (restartWithNewSave), not here.
                GameController.stopAllSounds();
                // The saved records are wiped before the story sequence starts at substate 1.
                SaveData.deleteAllRecords();
                this.enterFirstSubState();
                break;
            case 22:
                this.initItemRing();
                break;
            case 25:
                // Stage 25 needs no entry work, because confirmNewGame shows the confirmation
                // banner before switching to it.
                this.idle();
                break;
            case 32:
                TitleScreen.getInstance().init();
                break;
            case 33:
                this.initWebView();
        }

    }

    public byte getStage() {
        return this.stage;
    }

    /**
     * In trial mode, the music queue is polled every frame even outside the game. Stages without a
     * case have no per-frame logic.
     */
    protected void updateStage() {
        if (this.paused) {
            this.updatePause();
        } else {
            if (GameConfig.trialMode) {
                this.updateMusic();
            }

            switch (this.stage) {
                case 2:
                    this.updateLoading();
                    break;
                case 4:
                    this.updateLoadSteps();
                    break;
                case 5:
                    this.updateMainMenu();
                    break;
                case 8:
                    GameController.getInstance().update();
                    break;
                case 9:
                    // selector, pagedPanel and optionsPanel are built only by their setStage
                    // entries, so these stages must be entered through setStage.
                    this.selector.update();
                    break;
                case 10:
                    this.pagedPanel.update();
                    break;
                case 11:
                    this.optionsPanel.update();
                    break;
                case 13:
                    this.handleSoftInput();
                    break;
                case 16:
                    IntroScreen.getInstance().update();
                    break;
                case 17:
                case 18:
                case 19:
                case 21:
                case 24:
                case 26:
                case 28:
                case 29:
                case 30:
                case 31:
                default:
                    break;
                case 20:
                    this.updateSubState();
                    break;
                case 22:
                    this.handleItemInput();
                    break;
                case 23:
                    TrialNoticeScreen.getInstance().update();
                    break;
                case 25:
                    this.handleChoice();
                    break;
                case 27:
                    this.onConfirm();
                    break;
                case 32:
                    TitleScreen.getInstance().update();
                    break;
                case 33:
                    this.updateWebView();
            }

        }
    }

    /**
     * In stage 27, the confirm button dismisses the message and goes straight back to the main
     * menu state.
     */
    private void onConfirm() {
        if (Hud.confirmButton.isClicked()) {
            this.returnToMainMenu();
        }

    }

    /**
     * Game logic runs inside render, one update per paint. Hud.layout runs first so that the
     * buttons tested during the update match the current screen.
     */
    protected void render(Graphics graphics) {
        Font font = Fonts.getFont();
        if (font != null) {
            graphics.setFont(font);
        }

        // Platform 9 in landscape only shows a warning and skips updating
        boolean landscape = false;
        // Platform 9 in landscape skips both the update and the stage drawing, so game state is
        // frozen until the device is rotated back.
        if (SceneController.platformId == 9 && this.getWidth() > this.getHeight()) {
            landscape = true;
        }

        if (!landscape) {
            Hud.layout();
            this.updateStage();
        }

        if (landscape) {
            this.drawLandscapeWarning(graphics);
        } else if (GameConfig.useBuffer) {
            this.drawOffscreen(graphics);
        } else {
            this.drawStage(graphics);
        }

        // In state 5 this extra layer is drawn last, on top of whatever the stage drew.
        if (GameConfig.state == 5) {
            TrialNoticeScreen.drawBackground(graphics);
        }

    }

    /**
     * The clip is saved and restored around the full-screen fill so that later drawing is not
     * limited. The two lines sit 2 pixels above and below the center.
     */
    private void drawLandscapeWarning(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        Fonts.saveClip(graphics);
        Fonts.drawBox(graphics, 0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        String firstLine = "游戏不支持横屏";
        String secondLine = "请关闭键盘竖屏游戏";
        int centerX = width >> 1;
        int centerY = height >> 1;
        int textColor = 15790136;
        int outlineColor = 8402984;
        Fonts.drawText(graphics, firstLine, centerX, centerY - 2, textColor, outlineColor, 33);
        Fonts.drawText(graphics, secondLine, centerX, centerY + 2, textColor, outlineColor, 17);
        Fonts.restoreClip(graphics);
    }

    /**
     * Panel stages center a 176x204 area. On a 240x320 screen, for example, the origin is (32,
     * 58).
     */
    private void drawStage(Graphics graphics) {
        if (this.paused) {
            this.drawPause(graphics);
        } else {
            switch (this.stage) {
                case 2:
                    this.drawSoundPrompt(graphics);
                    break;
                case 4:
                    this.drawLoadingScreen(graphics);
                    break;
                case 5:
                    this.drawMainMenu(graphics);
                    break;
                case 8:
                    GameController.getInstance().render(graphics);
                    break;
                case 9:
                    this.drawSelectorPage(graphics, (SceneController.screenWidth - 176) / 2, (SceneController.screenHeight - 204) / 2);
                    break;
                case 10:
                    this.drawPagedPanel(graphics, (SceneController.screenWidth - 176) / 2, (SceneController.screenHeight - 204) / 2);
                    break;
                case 11:
                    this.drawOptionsPanel(graphics, (SceneController.screenWidth - 176) / 2, (SceneController.screenHeight - 204) / 2);
                    break;
                case 13:
                    // Stage 13 draws the menu, the quit message and both HUD buttons, then reaches
                    // the shared break.
                    this.drawWithMessageAndHud(graphics);
                case 14:
                case 15:
                case 17:
                case 18:
                case 19:
                case 21:
                case 24:
                case 26:
                case 28:
                case 29:
                case 30:
                case 31:
                default:
                    break;
                case 16:
                    IntroScreen.getInstance().draw(graphics);
                    break;
                case 20:
                    this.drawSubState(graphics);
                    break;
                case 22:
                    this.drawItemRing(graphics);
                    break;
                case 23:
                    TrialNoticeScreen.getInstance().draw(graphics);
                    break;
                case 25:
                    this.drawConfirmDialog(graphics);
                    break;
                case 27:
                    this.drawMessage(graphics);
                    break;
                case 32:
                    TitleScreen.getInstance().draw(graphics);
                    break;
                case 33:
                    this.drawWebView(graphics);
            }

        }
    }

    private void drawMessage(Graphics graphics) {
        this.drawMainMenuContent(graphics);
        this.messageBox.draw(graphics);
        Hud.draw(graphics, (byte)1);
    }

    private void idle() {
    }

    /**
     * Confirm discards all records and starts a new game; back returns to the menu without
     * changing anything.
     */
    private void handleChoice() {
        if (Hud.confirmButton.isClicked()) {
            this.startNewGame();
        } else if (Hud.backButton.isClicked()) {
            this.returnToMainMenu();
        }

    }

    /**
     * The has-record flag is cleared and saved before the level starts, so Continue stays
     * unavailable until something is saved again.
     */
    public void startNewGame() {
        SaveData.deleteAllRecords();
        SaveData.setHasRecordFlag(false);
        SaveData.saveHasRecord();
        GameController.getInstance().startLevel(1, 1);
    }

    private void drawConfirmDialog(Graphics graphics) {
        this.drawMainMenuContent(graphics);
        Banner.getInstance().draw(graphics);
        Hud.draw(graphics, (byte)1);
        Hud.draw(graphics, (byte)2);
    }

    /**
     * Touch devices and trial mode get a four-entry pause menu that includes command 4; other
     * devices get three entries. The row height comes from frame 0 of itemSprites, so this needs
     * load step 60 to have run first.
     */
    private void setupSelection() {
        if (SceneController.touchEnabled || GameConfig.trialMode) {
            menuCommands = new byte[]{2, 4, 6, 14};
        } else {
            menuCommands = new byte[]{2, 6, 14};
        }

        Rect layoutRect = new Rect(0, 0, 176, 174);
        this.selectionLayout = new SelectionLayout(layoutRect, menuCommands.length, itemSprites.getFrameBounds(0).height, 5);
        this.itemRing = this.selectionLayout.getRing();
        this.helpText = SpriteCache.getFirstImage(5004022);
    }

    /**
     * The entries come back in request order: index 0 is the image and index 1 is its sprite data.
     */
    private void loadSoundAssets() {
        ResourceEntry[] resources = (new ResourceLoader("/r1")).loadEntries(new String[]{"sound.png", "sound.sprite"});
        Texture texture = resources[0].toImage();
        SpriteInfo palette = new SpriteInfo(resources[1]);
        this.loadingSprite = new Sprite(texture, palette);
        this.loadingSprite.setFrame(0);
    }

    /**
     * Stage 2 waits for a choice. Either button sets the volume, drops the prompt sprite and
     * moves to loading stage 4.
     */
    private void updateLoading() {
        if (Hud.confirmButton.isClicked()) {
            this.turnSoundOn();
            this.resetToMenu();
        } else if (Hud.backButton.isClicked()) {
            this.turnSoundOff();
            this.resetToMenu();
        }

    }

    /**
     * A stored option value of 0 is replaced by 60 before it becomes the volume level. turnSoundOff
     * instead forces 0.
     */
    public void turnSoundOn() {
        if (SaveData.optionValue == 0) {
            SaveData.optionValue = 60;
        }

        GameController.setVolumeLevel(SaveData.optionValue);
        this.resetToMenu();
    }

    public void turnSoundOff() {
        SaveData.optionValue = 0;
        GameController.setVolumeLevel(SaveData.optionValue);
        this.resetToMenu();
    }

    /**
     * Despite the name, this leads to the loading stage. Entering stage 4 resets loadStep to 0.
     */
    public void resetToMenu() {
        this.clearLoadingSprite();
        this.setStage((byte)4);
    }

    private void clearLoadingSprite() {
        this.loadingSprite = null;
    }

    /**
     * The prompt and the hint are drawn over the sprite at the center. The hint sits one font line
     * plus 2 pixels below the prompt.
     */
    private void drawSoundPrompt(Graphics graphics) {
        Fonts.clear(graphics);
        int textY = SceneController.centerY;
        this.loadingSprite.paint(graphics, SceneController.centerX, textY);
        Fonts.drawText(graphics, "是否开启声音？", SceneController.centerX, textY, 16768644, 4528909, 17);
        Fonts.drawText(graphics, "开启声音，增强游戏体验。", SceneController.centerX, textY + Fonts.lineHeight + 2, 5030088, 1451067, 17);
        Hud.draw(graphics, (byte)1);
        Hud.draw(graphics, (byte)2);
    }

    /**
     * The rect is 140x140, centered horizontally and 34 pixels below the top of the 204-high
     * panel. On a 240x320 screen this gives left 50 and top 92.
     */
    private Rect getMenuRect() {
        if (this.menuRect == null) {
            int left = (SceneController.screenWidth - 140) / 2;
            int top = (SceneController.screenHeight - 204) / 2 + 34;
            this.menuRect = new Rect(left, top, 140, 140);
        }

        return this.menuRect;
    }

    private void initSelector() {
        Icon firstItem = new Icon(5003003, 0);
        Icon secondItem = new Icon(5003003, 3);
        Icon thirdItem = new Icon(5003003, 4);
        Icon fourthItem = new Icon(5003007, 0);
        Icon fifthItem = new Icon(5003007, 2);
        // The icons are passed in the order first, third, second, fourth, fifth, so the order on
        // screen differs from the order they were declared in.
        this.selector = SelectorPanel.createSelector(this.getMenuRect(), firstItem, thirdItem, secondItem, fourthItem, fifthItem);
        input.setButtons((byte)-1, (byte)4);
    }

    /**
     * Opened from the game, the panel sits over the game HUD; opened from the menu, it sits over
     * the menu.
     */
    private void drawSelectorPage(Graphics graphics, int x, int y) {
        if (this.openedFromGame) {
            GameController.getInstance().renderHud(graphics);
        } else {
            this.drawMainMenuContent(graphics);
        }

        input.draw(graphics, x, y, 5);
        this.selector.draw(graphics, x, y);
    }

    /**
     * The sheets are loaded in two passes with types 1 and 2, and the second list is a subset of
     * the first. The number font made here is needed later by initPagedPanel.
     */
    private void loadSprites() {
        if (!spritesLoaded) {
            SpriteCache.loadSheetsOfType("/r16", new int[]{5004001, 5004003, 5004004, 5004005, 5004006, 5004007, 5004008, 5004009, 5004010, 5004011, 5004013, 5004014, 5004015, 5004017, 5004018, 310001, 310002, 310013, 310015, 310004, 310005, 5004019, 5004020, 5004021, 5004022}, (int[][])null, (byte)1, true);
            SpriteCache.loadSheetsOfType("/r16", new int[]{5004001, 5004003, 5004004, 5004010, 5004011, 5004013, 5004014, 310002, 310015, 310004, 310005, 5004015, 5004017, 310001, 5004018, 5004020, 5004021}, (int[][])null, (byte)2, true);
            input = new Input(SpriteCache.loadSprite(5004001));
            confirmIcon = SpriteCache.loadSprite(310015);
            ItemDetailScreen.loadAssets();
            GameController.numberFont = RenderCanvas.create(SpriteCache.getFirstImage(5004007), 1, 10);
            spritesLoaded = true;
        }
    }

    /**
     * The item and cursor sprites set here are read by setupSelection at load step 70, which is
     * why this step runs earlier.
     */
    private void loadCoreAssets() {
        if (!this.coreAssetsLoaded) {
            SpriteCache.loadSheets("/r1", new int[]{100002, 100003, 100004, 5003008, 5003003, 5003004, 5003007, 5010001, 5010002, 5010003, 5010004, 5010005, 5010006, 5010007, 5010008, 5010009}, (int[][])null, true);
            itemSprites = SpriteCache.loadSprite(100002);
            cursorSprite = SpriteCache.loadSprite(100003);
            SpriteCache.loadSheetsOfType("/r1", new int[]{100001}, (int[][])null, (byte)1, true);
            FlagChecker.sprite = SpriteCache.loadSprite(5010007);
            GameController.barSprite = SpriteCache.loadSprite(5010003);
            GameController.iconSprite = SpriteCache.getFirstImage(5004006);
            Hud.setIcon(SpriteCache.loadSprite(5003004));
            SpriteCache.loadSheets("/r11", new int[]{701001}, (int[][])null, true);
            Backdrop.setSprite(SpriteCache.loadSprite(5010008));
            GameController.helpPanel = new MenuButton(SpriteCache.loadSprite(5010009), 0, 1, false);
            // The help panel button also reacts to the SELECT key.
            GameController.helpPanel.setKey(Flags.SELECT);
            this.coreAssetsLoaded = true;
        }

    }

    /**
     * openedFromGame records whether the panel was opened from the game. If it was, control returns
     * to play in stage 8; otherwise it returns to the menu.
     */
    public void returnToMenu() {
        // Restores the button setup used by the pause menu before leaving the panel.
        input.setButtons((byte)1, (byte)4);
        if (this.openedFromGame) {
            this.setStage((byte)8);
        } else {
            this.returnToMainMenu();
        }

    }

    /**
     * This depends on GameController.numberFont, which is created at load step 20.
     */
    private void initPagedPanel() {
        Icon titleItem = new Icon(5003003, 1);
        this.pagedPanel = SelectorPanel.createPaged(GameConfig.helpPages, titleItem, this.getMenuRect(), GameController.numberFont);
        input.setButtons((byte)-1, (byte)4);
    }

    public void drawPagedPanel(Graphics graphics, int x, int y) {
        if (this.openedFromGame) {
            GameController.getInstance().renderHud(graphics);
        } else {
            this.drawMainMenuContent(graphics);
        }

        input.draw(graphics, x, y, 4);
        this.pagedPanel.draw(graphics, x, y);
    }

    void initOptionsPanel() {
        Icon titleItem = new Icon(5003003, 2);
        this.optionsPanel = SelectorPanel.createFromLines(GameConfig.aboutLines, titleItem, this.getMenuRect());
        input.setButtons((byte)-1, (byte)4);
    }

    /**
     * Unlike the selector and paged panels, this one always uses the menu backdrop.
     */
    private void drawOptionsPanel(Graphics graphics, int x, int y) {
        this.drawMainMenuContent(graphics);
        input.draw(graphics, x, y, 6);
        this.optionsPanel.draw(graphics, x, y);
    }

    /**
     * The menu and the web view are dropped before gameplay starts in stage 8.
     */
    public void enterGame() {
        this.clearMainMenu();
        this.webView = null;
        this.setStage((byte)8);
    }

    /**
     * Opens the pause menu over stage 8 without changing the stage. The cursor is reset and the
     * pause menu's soft-key setup is applied.
     */
    public void enterPauseMenu() {
        this.pauseMenuOpen = true;
        this.itemRing.reset();
        this.pauseFlag = false;
        input.setButtons((byte)1, (byte)4);
    }

    /**
     * Only one key is handled per frame, checked in the order left, right, left soft, right soft.
     * The arrow keys do nothing while the confirmation banner locks input.
     */
    public void handleKeyInput() {
        if (keys.isPressed(Flags.LEFT)) {
            if (!this.inputLocked) {
                this.itemRing.movePrev();
            }
        } else if (keys.isPressed(Flags.RIGHT)) {
            if (!this.inputLocked) {
                this.itemRing.moveNext();
            }
        } else if (isLeftSoftPressed()) {
            // Clears the HUD's key state so that the same press is not handled again by a HUD
            // button.
            Hud.clearKeys();
            if (this.inputLocked) {
                // A left soft key while locked confirms the return and hands control to the
                // controller's returnToStart.
                GameController.getInstance().returnToStart();
            } else {
                this.handleDialogChoice();
            }
        } else if (isRightSoftPressed()) {
            Hud.clearKeys();
            if (this.inputLocked) {
                this.inputLocked = false;
            } else {
                // A right soft key while unlocked closes the pause menu, returns to the map and
                // resumes stage 8.
                GameController.getInstance().returnToMap();
                this.setStage((byte)8);
                this.pauseMenuOpen = false;
            }
        }

    }

    /**
     * True for the hardware left soft key or for a new touch inside leftKeyArea, which is the
     * bottom-right corner when soft keys are swapped.
     */
    public static boolean isLeftSoftPressed() {
        return GameScreen.keys.isPressed(Flags.SOFT_LEFT) || getInstance().checkKeyArea(leftKeyArea, 0);
    }

    public static boolean isRightSoftPressed() {
        return GameScreen.keys.isPressed(Flags.SOFT_RIGHT) || getInstance().checkKeyArea(rightKeyArea, 0);
    }

    public static boolean isFirePressed() {
        return GameScreen.keys.isPressed(Flags.FIRE);
    }

    public static boolean isCancelPressed() {
        return GameScreen.keys.isPressed(Flags.CANCEL);
    }

    public static boolean isRightPressed() {
        return GameScreen.keys.isPressed(Flags.RIGHT);
    }

    public static boolean isLeftPressed() {
        return GameScreen.keys.isPressed(Flags.LEFT);
    }

    public static boolean isUpPressed() {
        return GameScreen.keys.isPressed(Flags.UP);
    }

    public static boolean isDownPressed() {
        return GameScreen.keys.isPressed(Flags.DOWN);
    }

    /**
     * The three game keys are combined into one mask, and a touch in the right key area also
     * counts.
     */
    public static boolean isGameActionPressed() {
        return GameScreen.keys.isPressed(Flags.GAME_A | Flags.GAME_B | Flags.GAME_C) || getInstance().checkKeyArea(rightKeyArea, 0);
    }

    public static boolean isVerticalPressed() {
        return GameScreen.keys.isPressed(Flags.UP | Flags.DOWN) || getInstance().checkKeyArea(leftKeyArea, 0);
    }

    /**
     * The ring index is mapped through menuCommands. On a device without touch, the list is {2, 6,
     * 14}, so index 1 gives code 6 and opens the help pages from the game.
     */
    public void handleDialogChoice() {
        int index = this.itemRing.getSelected();
        switch (menuCommands[index]) {
            case 2:
                GameController.getInstance().returnToMap();
                this.pauseMenuOpen = false;
                break;
            case 3:
            default:
                break;
            case 4:
                this.openSelector(true);
                break;
            case 5:
                this.pauseMenuOpen = false;
                break;
            case 6:
                this.openPagedSelector(true);
                break;
            case 14:
                this.inputLocked = true;
                // The banner is drawn by drawMenuPanel for as long as inputLocked stays true.
                Banner.getInstance().show("确定返回主菜单吗？");
        }

    }

    /**
     * Draws the 176x204 pause panel centered on screen, with the header image 7 pixels below its
     * top and the item list starting 20 pixels below its top.
     */
    public void drawMenuPanel(Graphics graphics) {
        int left = (SceneController.screenWidth - 176) / 2;
        int top = (SceneController.screenHeight - 204) / 2;
        input.draw(graphics, left, top, 4);
        Fonts.drawImage(graphics, this.helpText, SceneController.centerX, top + 7, 17);
        this.drawMenuAt(graphics, left, top + 20);
        if (this.inputLocked) {
            Banner.getInstance().draw(graphics);
        }

    }

    private void resetLoadStep() {
        this.loadStep = 0;
    }

    /**
     * The sound engine and the script dispatcher are linked both ways here, and the dispatcher is
     * given this canvas.
     */
    private void initScripts() {
        if (!this.scriptsLoaded) {
            sound = new SoundEngine();
            sound.init();
            ScriptDispatcher listener = new ScriptDispatcher(sound);
            listener.canvas = this;
            sound.setDispatcher(listener);
            TemplateRegistry.load();
            Hud.clearKeys();
            this.scriptsLoaded = true;
        }

    }

    private void initLayouts() {
        if (!this.layoutsLoaded) {
            GameData.init();
            this.initMessageBox();
            LayoutRegistry.getInstance().load();
            this.layoutsLoaded = true;
        }

    }

    /**
     * Each color key is paired with the color at the same position, five of each.
     */
    private void initMessageBox() {
        this.messageBox.reset();
        String[] colorKeys = new String[]{"y1", "y2", "y3", "y4", "y5"};
        Banner.setColors(new int[]{16770462, 9568140, 13213439, 10420206, 16740207}, colorKeys);
    }

    /**
     * Most of gameplay is prepared here, from the menu layout to battle state and the saved
     * player.
     */
    private void initGameVisuals() {
        if (!this.visualsLoaded) {
            Hud.clearKeys();
            GameController.getInstance().initScreenFlash();
            this.setupSelection();
            FlagChecker.getInstance().reset();
            GameData.prepare();
            GameData.getInstance().reset();
            this.visualsLoaded = true;
            game.battle.BattleScreen.getInstance().initBattle();
            game.battle.BattleScreen.initSkillSlots();
            SaveData.loadPlayer();
            ControlManager.getInstance().start();
        }

    }

    // Loading runs one step per frame in increments of 5 up to 100
    private void updateLoadSteps() {
        if (this.loadStep == 100) {
            this.finishLoading();
        } else {
            switch (this.loadStep) {
                case 5:
                    GameController.resumeSounds();
                    if (GameConfig.trialMode) {
                        GameController.playLayered("/r4", "menu.mid", 1);
                        GameController.setVolumeLevel(SaveData.optionValue);
                    }
                    break;
                case 10:
                    this.mainMenu = new MainMenu();
                    break;
                case 20:
                    this.loadSprites();
                    break;
                case 30:
                    this.initScripts();
                    break;
                case 40:
                    this.initLayouts();
                    break;
                case 50:
                    this.loadMainMenuSprites();
                    break;
                case 55:
                    SaveData.loadHasRecord();
                    break;
                case 60:
                    this.loadCoreAssets();
                    break;
                case 65:
                    ControlManager.getInstance().prepare();
                    break;
                case 70:
                    this.initGameVisuals();
            }

            this.loadStep += 5;
        }

    }

    public void drawLoadingScreen(Graphics graphics) {
        Fonts.clear(graphics);
        this.drawProgressBar(graphics, this.loadStep);
    }

    /**
     * enterMainMenu runs twice, once directly and once more through setStage(5). Both branches
     * enter stage 5, but only the first completed load clears firstRun.
     */
    private void finishLoading() {
        this.enterMainMenu();
        if (firstRun) {
            this.setStage((byte)5);
            firstRun = false;
        } else {
            this.setStage((byte)5);
        }

    }

    /**
     * The fill width scales with percent, so 45 gives 120 * 45 / 100 = 54 pixels. The bar sits 52
     * pixels above the bottom of the screen.
     */
    private void drawProgressBar(Graphics graphics, int percent) {
        int barWidth = 120;
        int barHeight = 2;
        int fillWidth = barWidth * percent / 100;
        int fillHeight = 2;
        int trackColor = 11305563;
        int fillColor = 14996656;
        int barX = (SceneController.screenWidth - barWidth) / 2;
        int barY = SceneController.screenHeight - 52;
        graphics.setColor(trackColor);
        graphics.fillRect(barX, barY, barWidth, barHeight);
        graphics.setColor(fillColor);
        graphics.fillRect(barX, barY, fillWidth, fillHeight);
    }

    public void drawMenuAt(Graphics graphics, int x, int y) {
        this.drawMenuItems(graphics, this.selectionLayout, menuCommands, x, y);
    }

    /**
     * Draws only the ring's visible window from first to last, one row per spacing step, starting
     * at the layout's offset. Each row shows the frame or label for its command byte, and the
     * cursor is drawn over the selected row.
     */
    public void drawMenuItems(Graphics graphics, SelectionLayout layout, byte[] commands, int x, int y) {
        ItemRing ring = layout.getRing();
        int first = ring.getFirst();
        int last = ring.getLast();
        int selected = ring.getSelected();
        x += layout.getX();
        y += layout.getY();
        int spacing = layout.getSpacing();

        for(int i = first; i <= last; ++i) {
            byte command = commands[i];
            if (itemSprites != null) {
                itemSprites.drawFrame(graphics, command, 0, x, y);
            } else {
                graphics.setColor(16776960);
                // MIDP anchor 33 centers the text horizontally and places its bottom at y.
                graphics.drawString(menuLabels[command], x, y, 33);
            }

            if (i == selected) {
                cursorSprite.drawFrame(graphics, 0, 0, x, y);
            }

            y += spacing;
        }

    }

    /**
     * Only odd codes and 17 trigger actions. Every even code up to 16 falls into the empty
     * default.
     */
    public void handleKeyEvent(int command) {
        switch (command) {
            case 1:
                this.confirmNewGame();
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            default:
                break;
            case 3:
                // Without a saved record, Continue shows a message in stage 27. With a record, the
                // player is loaded and the saved kind and level are started.
                if (!SaveData.getHasRecordFlag()) {
                    this.messageBox.show("开始游戏后才能继续游戏");
                    this.setStage((byte)27);
                } else {
                    SaveData.loadPlayer();
                    GameController.getInstance().startLevel(SaveData.playerState.kind, SaveData.playerState.level);
                }
                break;
            case 5:
                this.openSelector(false);
                break;
            case 7:
                this.openPagedSelector(false);
                break;
            case 9:
                this.setStage((byte)11);
                break;
            case 11:
                // In state 2, entering stage 33 creates the web view through setStage before hide
                // is called on it.
                if (GameConfig.state != 2) {
                    this.openDialog();
                } else {
                    this.setStage((byte)33);
                    this.webView.hide();
                }
                break;
            case 17:
                this.initWebView();
                this.webView.goBack();
        }

    }

    /**
     * With a saved record, the player must confirm in stage 25 first; otherwise level 1, 1 starts
     * at once.
     */
    private void confirmNewGame() {
        if (SaveData.getHasRecordFlag()) {
            Banner.getInstance().show("新游戏会清空所有记录，是否继续？");
            this.setStage((byte)25);
        } else {
            GameController.getInstance().startLevel(1, 1);
        }

    }

    public void openSelector(boolean fromGame) {
        this.openedFromGame = fromGame;
        this.setStage((byte)9);
    }

    public void openPagedSelector(boolean fromGame) {
        this.openedFromGame = fromGame;
        this.setStage((byte)10);
    }

    private void openDialog() {
        this.setStage((byte)13);
    }

    /**
     * Options are saved before the application quits.
     */
    public void quitGame() {
        SaveData.saveOptions();
        GameController.resumeSounds();
        GameMidlet.getInstance().quit();
    }

    public void startLoading() {
        this.setStage((byte)4);
    }

    /**
     * The direct assignment skips the stage 5 entry action, so the main menu carries on in
     * whatever state it already had.
     */
    public void returnToMainMenu() {
        this.stage = 5;
    }

    /**
     * Substate 1 builds the story layout from the last story text over the full-screen area;
     * substate 2 starts the scroll at the screen bottom. The field is updated only after this
     * setup.
     */
    private void setSubState(byte subState) {
        switch (subState) {
            case 1:
                this.storyLayout = Banner.createLayout(GameConfig.storyTexts[GameConfig.storyTexts.length - 1], this.softKeyArea, (byte)0);
                Banner.find(this.storyLayout).setMode((byte)3);
                break;
            case 2:
                this.helpScrollY = (short)SceneController.screenHeight;
        }

        this.subState = subState;
    }

    /**
     * Whatever GameConfig.state is, the sequence always begins at substate 1.
     */
    private void enterFirstSubState() {
        if (GameConfig.state != 1) {
            ;
        }

        this.setSubState((byte)1);
    }

    private void updateSubState() {
        switch (this.subState) {
            case 1:
                this.updateItemBanner();
                break;
            case 2:
                this.updateScrollY();
        }

    }

    /**
     * When the banner finishes, the substate switches to 2, but the story layout is still
     * auto-scrolled once in that same frame.
     */
    private void updateItemBanner() {
        if (Banner.find(this.storyLayout).isDone()) {
            this.setSubState((byte)2);
        }

        Banner.autoScroll(this.storyLayout, -2);
    }

    /**
     * The text moves 2 pixels up per frame. A repeated LEFT makes it 4 and a repeated RIGHT makes
     * it move 2 down. It is clamped at helpMaxScroll, and once it stops, any key restarts with a
     * new save. On a 320-high screen, reaching 160 at the base speed takes 80 frames.
     */
    private void updateScrollY() {
        if (this.helpScrollY > helpMaxScroll) {
            int step = -2;
            if (keys.isRepeated(Flags.LEFT)) {
                step -= 2;
            } else if (keys.isRepeated(Flags.RIGHT)) {
                step += 4;
            }

            this.helpScrollY += step;
            if (this.helpScrollY <= helpMaxScroll) {
                this.helpScrollY = helpMaxScroll;
            }
        } else if (keys.anyPressed()) {
            this.clearHelp();
            GameController.getInstance().restartWithNewSave();
        }

    }

    private void clearHelp() {
        this.helpSprite = null;
    }

    /**
     * The closing text is anchored horizontally centered with its bottom at helpScrollY.
     */
    private void drawSubState(Graphics graphics) {
        switch (this.subState) {
            case 1:
                Fonts.clear(graphics);
                Banner.draw(graphics, this.storyLayout, 0, 0);
                break;
            case 2:
                if (this.helpSprite == null) {
                    Fonts.fillBackground(graphics, 0);
                    Fonts.drawText(graphics, "祝您游戏愉快!", SceneController.centerX, this.helpScrollY, 16766720, 0, 33);
                } else {
                    Fonts.fillBackground(graphics, 16777215);
                    this.helpSprite.paint(graphics, SceneController.centerX, this.helpScrollY);
                }
        }

    }

    private void showQuitConfirm() {
        this.messageBox.show("确定退出游戏吗？");
    }

    /**
     * Stage 13 works as the quit confirmation: the left soft key quits and the right soft key
     * returns to the menu.
     */
    private void handleSoftInput() {
        if (isLeftSoftPressed()) {
            this.quitGame();
        } else if (isRightSoftPressed()) {
            this.returnToMainMenu();
        }

    }

    private void drawWithMessageAndHud(Graphics graphics) {
        this.drawMainMenuContent(graphics);
        this.messageBox.draw(graphics);
        Hud.draw(graphics, (byte)1);
        Hud.draw(graphics, (byte)2);
    }

    /**
     * Both soft-key areas are 50x50 squares in the bottom corners. swapSoftKeys exchanges which
     * corner counts as left.
     */
    private void initKeyAreas() {
        Rect bottomLeft = new Rect(0, SceneController.screenHeight - 50, 50, 50);
        Rect bottomRight = new Rect(SceneController.screenWidth - 50, SceneController.screenHeight - 50, 50, 50);
        if (SceneController.swapSoftKeys) {
            leftKeyArea = bottomRight;
            rightKeyArea = bottomLeft;
        } else {
            leftKeyArea = bottomLeft;
            rightKeyArea = bottomRight;
        }

        fullScreenArea = new Rect(0, 0, SceneController.screenWidth, SceneController.screenHeight);
    }

    /**
     * The mode chooses the touch event required: 0 pressed, 1 held, 2 released, 3 repeated, 4 long
     * press. Any other mode skips the event check and tests containment alone. The method is true
     * only when the event matches and the touch point lies inside area.
     */
    public boolean checkKeyArea(Rect area, int mode) {
        switch (mode) {
            case 0:
                if (!GameScreen.touch.isPressed(Flags.ACTION)) {
                    return false;
                }
                break;
            case 1:
                if (!GameScreen.touch.isHeld(Flags.ACTION)) {
                    return false;
                }
                break;
            case 2:
                if (!GameScreen.touch.isReleased(Flags.ACTION)) {
                    return false;
                }
                break;
            case 3:
                if (!GameScreen.touch.isRepeated(Flags.ACTION)) {
                    return false;
                }
                break;
            case 4:
                if (!GameScreen.touch.isLongPressed(Flags.ACTION)) {
                    return false;
                }
        }

        boolean inside = false;
        if (GameScreen.touch.contains(area)) {
            inside = true;
        }

        return inside;
    }

    /**
     * The cursor is created on the first visit to stage 22 and keeps its selection when the stage
     * is entered again.
     */
    private void initItemRing() {
        if (this.sequenceCursor == null) {
            this.sequenceCursor = new ItemRing(GameConfig.levelMaps.length, 12);
        }

    }

    private void handleItemInput() {
        if (keys.isPressed(Flags.RIGHT)) {
            this.sequenceCursor.moveNext();
        } else if (keys.isPressed(Flags.LEFT)) {
            this.sequenceCursor.movePrev();
        } else if (Hud.confirmButton.isClicked()) {
            this.confirmItem();
        }

    }

    /**
     * Each levelMaps row has the map id at [0], the sub id at [1]. The player state is reset after
     * startLevel.
     */
    public void confirmItem() {
        int index = this.sequenceCursor.getSelected();
        byte mapId = GameConfig.levelMaps[index][0];
        byte subId = GameConfig.levelMaps[index][1];
        GameController.getInstance().startLevel(mapId, subId);
        SaveData.playerState.reset();
    }

    /**
     * The block of rows is centered on the banner's center Y using the total row count. With 10
     * rows and a center of 160, for example, top is 60. Labels read "map_sub", such as "3_2", and
     * anchor 65 centers each label horizontally on its baseline.
     */
    private void drawItemRing(Graphics graphics) {
        Fonts.clear(graphics);
        ItemRing ring = this.sequenceCursor;
        int rowHeight = 20;
        int top = this.messageBox.getCenterY(0) - ring.getCount() * rowHeight / 2;
        int first = ring.getFirst();
        int last = ring.getLast();
        int selected = ring.getSelected();
        int centerX = SceneController.centerX;

        for(int i = first; i <= last; ++i) {
            int rowY = top + (i - first) * rowHeight;
            int color = i == selected ? '\uff00' : 16777215;
            byte mapId = GameConfig.levelMaps[i][0];
            byte subId = GameConfig.levelMaps[i][1];
            String label = (new StringBuffer()).append("").append(mapId).append("_").append(subId).toString();
            graphics.setColor(color);
            graphics.drawString(label, centerX, rowY, 65);
        }

        Hud.draw(graphics, (byte)1);
    }

    public void clearMainMenu() {
        this.mainMenu = null;
    }

    /**
     * The buffer matches the screen size and is created only once.
     */
    private void initOffscreen() {
        if (this.offscreenImage == null) {
            this.offscreenImage = Image.createImage(SceneController.screenWidth, SceneController.screenHeight);
            this.offscreenGraphics = this.offscreenImage.getGraphics();
        }

    }

    /**
     * The stage is drawn into the buffer, which is then copied to the screen's top-left corner
     * (anchor 20 is TOP|LEFT).
     */
    private void drawOffscreen(Graphics graphics) {
        this.drawStage(this.offscreenGraphics);
        graphics.drawImage(this.offscreenImage, 0, 0, 20);
    }

    /**
     * Created once, with the view 20 pixels shorter than the screen and set up with full-screen
     * off and the platform's soft-key swap.
     */
    private void initWebView() {
        if (this.webView == null) {
            boolean fullScreen = false;
            String url = "http://portal.example/games/more";
            Rect viewRect = new Rect();
            viewRect.x = 0;
            viewRect.width = SceneController.screenWidth;
            viewRect.y = 0;
            viewRect.height = SceneController.screenHeight - 20;
            this.webView = new WebView(viewRect, url);
            this.webView.setup(SceneController.screenWidth, SceneController.screenHeight, fullScreen, SceneController.swapSoftKeys);
        }

    }

    /**
     * show is called on every frame that stage 33 is active.
     */
    private void updateWebView() {
        this.webView.show();
    }

    private void drawWebView(Graphics graphics) {
        this.webView.draw(graphics);
    }

    /**
     * These delegate to mainMenu, which exists only from load step 10 until clearMainMenu.
     */
    private void enterMainMenu() {
        this.mainMenu.enterMenu();
    }

    private void updateMainMenu() {
        this.mainMenu.update();
    }

    private void drawMainMenuContent(Graphics graphics) {
        this.mainMenu.paintContent(graphics);
    }

    private void drawMainMenu(Graphics graphics) {
        this.mainMenu.paint(graphics);
    }

    private void loadMainMenuSprites() {
        this.mainMenu.loadSprites();
    }

}
