/*
 * Runs the in-game side of the program as one shared controller. A byte state picks what update
 * and render do each frame, and setState runs each state's entry work before storing the new
 * value. A map is entered through enterMap, loaded over twenty frames in state 1, started by
 * finishLoading and startMap, then faded in through transition state 13 before play in state 2 or
 * the battle help state 32. Script commands arrive as BoolUtil objects: handleEvent starts one,
 * and checkEvent polls it until it reports done. The sound players, the scene manager, the pending
 * item slots and three sway tables are static and shared across maps.
 */
package game;

import anim.BattleScene;
import app.command.CommandQueue;
import engine.kit.midp.audio.SoundPlayer;
import lib.engine.core.geom.Rect;
import engine.kit.midp.gfx.DialogBox;
import engine.mobile.core.gfx.Texture;
import engine.mobile.core.gfx.RenderCanvas;
import engine.mobile.core.gfx.Sprite;
import app.graphics.SpriteInfo;
import lib.engine.core.keys.Flags;
import app.resource.IntMap;
import engine.kit.core.math.PixelMath;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;
import app.screen.GameScreen;
import app.screen.Fonts;
import app.screen.SceneController;
import engine.kit.core.text.LineLayout;
import engine.kit.story.talk.ScriptModel;
import engine.kit.story.talk.ScriptPlayer;
import anim.CanvasView;
import engine.kit.view.FontMetrics;
import engine.kit.tiles.Sound;
import engine.kit.tiles.TileLayer;
import game.battle.BattleScreen;
import game.battle.ItemAction;
import game.battle.SpriteHolder;
import game.battle.MovingActor;
import game.battle.Projectile;
import game.battle.actor.SkillController;
import game.data.ItemInfo;
import game.data.LevelTemplate;
import game.data.SpawnSet;
import game.data.Tables;
import game.hud.effect.EffectPool;
import game.hud.effect.SpriteItem;
import game.hud.effect.TextScroller;
import game.layout.BoolUtil;
import game.layout.GridLayout;
import game.layout.ShopLayout;
import game.actor.Pet;
import game.entity.NamedActor;
import game.menu.Banner;
import game.widget.MenuButton;
import app.screen.FlagChecker;
import app.screen.ItemList;
import app.screen.TalkRegistry;
import ui.Hud;
import ui.Input;
import app.screen.ItemDialog;
import ui.ItemSlot;
import ui.ItemPanel;
import ui.MainScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameController
{
    /**
     * Single instance, created lazily by getInstance; the constructor is private.
     */
    private static GameController instance;
    /**
     * Current state id. Both update and render switch on it, and setState runs the entry work for
     * states 1, 3, 6, 13, 16, 31, 32 and 34 before assigning it.
     */
    private byte state;
    /**
     * Frames left in state 34. It is set to 10 on entry and decremented each update, so goToStart
     * runs on the eleventh update, when the value drops below 0.
     */
    private int stateTimer;
    /**
     * The music and effect players exist only when GameConfig.enableSound is on at class load.
     * Otherwise they stay null, and every sound method checks for that.
     */
    private static SoundPlayer bgmPlayer;
    private static SoundPlayer sfxPlayer;
    /**
     * Gate for effects and indexed music. playMusic still starts a track while this is false, but
     * pauses it at once.
     */
    private static boolean soundEnabled;
    /**
     * Offsets from originX and the bottom edge for the five bottom slots. Entries 0 to 2 hold
     * skill slots, 3 the status item and 4 the other item, and keySprite frame i marks slot i.
     */
    public final int[][] slotOffsets = {
        { -36, -4 }, { -13, -4 }, { 10, -4 }, { 33, -4 }, { 56, -4 }
    };
    /**
     * Index into BattleScreen.skillSlots for the skill drawn at each of the first three slot
     * positions.
     */
    public final int[] slotIndices = { 0, 1, 2 };
    /**
     * First HUD slot with id 501, used by the slot 4 key or touch; refreshPendingItems fills it.
     */
    public static ItemSlot pendingStatus;
    /**
     * First HUD slot with id 502, used by the slot 5 key or touch.
     */
    public static ItemSlot pendingItem;
    /**
     * Phase read by updateStageState: 1 updates every actor and 2 runs the command queue.
     * isMapActive also requires phase 1.
     */
    private byte battleState;
    /**
     * Phase that was held before the last setBattlePhase call.
     */
    private byte prevBattleState;
    /**
     * Loading progress from 0 to 100 in steps of 5. updateIntro runs one load step per value, and
     * paintLoading clips the bar to this percentage.
     */
    private byte introPhase;
    /**
     * Tip text laid out for the loading screen, chosen at random in enterIntro.
     */
    private LineLayout introScene;
    /**
     * Box for the tip text: 5 pixels in from the left, 3 down, as wide as the screen minus 10 and
     * 90 high.
     */
    private static Rect introRect;
    /**
     * Loading screen sprite. enterMap loads it, and finishLoading drops it once the map starts.
     */
    private Sprite loadingSprite;
    /**
     * Level label image for the battle status panel. This field and the HUD sprites below it are
     * loaded at load step 80 and dropped by releaseVisuals.
     */
    private Texture levelSprite;
    private Sprite hpSprite;
    private Sprite skillSprite;
    private RenderCanvas levelNumbers;
    /**
     * Clip rectangles for the health and experience gauges, taken from hpSprite rects 0 and 1 at
     * load time. The gauge drawing narrows their width by each counter's ratio.
     */
    private Rect hpRect;
    private Rect expRect;
    /**
     * Recomputed each frame in renderStatusPanel, after the skill sprite is placed.
     */
    private Rect skillRect;
    private Sprite skillBgSprite;
    public Sprite keySprite;
    final int gridCols = 5;
    final int gridRows = 5;
    /**
     * Top-right button bound to the back key. Outside battle, a click opens the overview map in
     * state 31.
     */
    private MenuButton dialogBox;
    /**
     * Second button on the same sprite and position, bound to the fire key. It uses frames 0 and
     * 1, where dialogBox uses 2 and 3.
     */
    private MenuButton dialogCursor;
    /**
     * Saved position read from the map file. When present, applySaveState uses saveX, saveY and
     * saveDir to pick the main object, and startMap passes saveFlag to scenes.isFlagSet.
     */
    private boolean hasSaveData;
    private short saveX;
    private short saveY;
    private short saveDir;
    private short saveFlag;
    /**
     * Optional extra file named in the map file; it is loaded into the scene manager after the map
     * file.
     */
    private String subtitle;
    /**
     * Script name from the map file, loaded into dataManager at load step 95. It is null when the
     * file names none.
     */
    private String mapScriptAlt;
    /**
     * Script runner for the map. It is replaced with a new StageScene each time a map file is
     * read, and set to null by resetGameState.
     */
    public StageScene dataManager;
    /**
     * These two strings come from the map header and name the tile image and tile data entries in
     * /r5.
     */
    public String playerName;
    public String playerTitle;
    /**
     * First and last map rows drawn through a TileLayer. Both 0 means all rows; both negative
     * means no layer.
     */
    private short clipStart;
    private short clipEnd;
    /**
     * Tile image cut into 16-pixel cells, and the first layer of tile indices for the map.
     */
    private RenderCanvas tileSprite;
    private short[][] tileData;
    /**
     * Tile map with 16-pixel cells, also shared with actors through MovingActor.level.
     */
    public PathGridView mapView;
    /**
     * Layer built by setupMapView when clip rows are in use; it stays null otherwise.
     */
    private TileLayer mapLayer;
    /**
     * True when centerMapCamera shrank the camera because the map is narrower or shorter than the
     * screen.
     */
    private boolean centered;
    /**
     * Camera rectangle in screen pixels. Rendering clips to it, the follower moves its view, and
     * the letterbox bars are measured from it.
     */
    public FontMetrics mapCamera;
    /**
     * Three tables of eight x, y offsets each. swayA moves the tile map; swayB and swayC move
     * battle layers in renderHud.
     */
    public static final byte[][] swayDataA;
    public static final byte[][] swayDataB;
    public static final byte[][] swayDataC;
    public static Sound swayA;
    public static Sound swayB;
    public static Sound swayC;
    /**
     * Camera follower, built in startMap and dropped by resetGameState.
     */
    private ViewFollower viewFollower;
    /**
     * Id pair of the loaded map. It picks the map file and the music, and tells saves where the
     * player is.
     */
    public byte mapId;
    public byte mapSubId;
    /**
     * True on battle maps. enterMapWithFlag sets it, and scenes.hasPrimary replaces it when the
     * map file is read.
     */
    public boolean battleMode;
    /**
     * Id of the kind 14 named actor whose destination is pending. While it is above 0, updateScene
     * stops after updating effects.
     */
    private int waitCount;
    /**
     * Value taken from the named actor's label width and passed to the main object's enterLevel on
     * arrival; startMap clears it.
     */
    public static int pendingValue;
    /**
     * Height in pixels of the top and bottom black bars, grown and shrunk by script commands 1 and
     * 2.
     */
    private short barSize;
    /**
     * Progress bar state for script command 3: screen y, a value from 0 to 100, the draw direction
     * and whether it shows.
     */
    private int progressY;
    private byte progressValue;
    private boolean progressFlipped;
    private boolean progressActive;
    /**
     * Two colors alternated on each rendered frame while flashActive is set; flashCounter counts
     * those frames for command 34.
     */
    private int flashColorA;
    private int flashColorB;
    private boolean flashActive;
    private int flashCounter;
    /**
     * Frames left for script command 6, set by handleEvent and counted down by checkEvent.
     */
    public int countdown;
    /**
     * Border painter for the shake effect. initScreenFlash must run before startShake, because
     * renderShake reads the painter's thickness.
     */
    private DialogBox screenFlash;
    /**
     * Shake frame counter. 0 means off; otherwise it grows each rendered frame until it reaches
     * the border thickness.
     */
    private short shakeTimer;
    /**
     * Chooses the ripple built in initTransition and the action updateTransition takes when the
     * ripple ends.
     */
    private byte transitionStep;
    /**
     * Ripple drawn over the screen in state 13, advanced once per rendered frame.
     */
    private Ripple transition;
    /**
     * Story text player for the map, built at load step 75 when the map file names a story file.
     */
    private ScriptModel storyScript;
    private ScriptPlayer storyPlayer;
    private String storyFile;
    /**
     * Map to return to after a battle, stored by setBattle and used by transition step 7.
     */
    private byte savedMapId;
    private byte savedMapSubId;
    /**
     * Pet that started the current battle. It survives resetGameState, so the battle map's
     * startMap can read its fields; resetBattleVars clears it.
     */
    public Pet currentBattle;
    /**
     * Reward group, gold, experience and item id gathered for the results panel. They are static
     * and cleared by resetBattleVars, which sets the item id to -1.
     */
    private static int battleReward;
    private static int battleGold;
    private static int battleExp;
    private static int battleItemId;
    public static boolean mapLoaded;
    /**
     * Set when the results panel is confirmed. finishBattle then moves to state 34, which leaves
     * the battle.
     */
    private boolean exitRequested;
    /**
     * Frames before the results panel opens. The overlay shows it as seconds of 8 frames each, and
     * updateResultTimer opens state 30 when it reaches 0.
     */
    private int resultTimer;
    /**
     * Results panel list, title and sub-state. Sub-state 1 browses entries; sub-state 2 shows the
     * selected entry in ItemPanel.
     */
    private ItemList panelWindow;
    public Sprite panelTitle;
    private byte panelState;
    /**
     * Inner panel and outer frame of the results window, both built in setupBattleUI.
     */
    private GridLayout shopPanel;
    private GridLayout shopFrame;
    /**
     * Static button shown on the results panel when it has entries; a click opens the selected
     * entry's detail.
     */
    public static MenuButton helpPanel;
    /**
     * Actor shown in the top-right focus bar for 50 frames after setFocusItem. The static fields
     * below hold the bar's sprites, frame, timer and x.
     */
    private static MovingActor focusItem;
    public static Sprite barSprite;
    public static Texture iconSprite;
    public static RenderCanvas numberFont;
    private static int focusItemSlot;
    private static int focusTimer;
    private static int focusItemX;
    /**
     * Overview map for state 31. menuCursor draws mapView at a chosen cell size through
     * menuCamera, with scroll and zoom buttons.
     */
    private MapView menuCursor;
    private FontMetrics menuCamera;
    private MenuButton[] menuButtons;
    private MenuButton menuConfirm;
    private MenuButton menuCancel;
    private Sprite helpIcon;
    /**
     * Digit sprites for a number popup on battle maps. They are null on other maps, since only
     * initShopSprites creates them.
     */
    private SpriteItem[] messageBoxes;
    private int messageTimer;
    /**
     * Scrolling text panel, created at load step 90 and filled by script command 37.
     */
    private TextScroller textPanel;
    /**
     * Scene objects, actors, effects and layers of the loaded map. resetGameState replaces it with
     * a new, empty manager.
     */
    public static SceneManager scenes;
    
    /**
     * Returns the single controller, creating it on the first call. Creation builds the camera
     * from SceneController screen sizes, so those must be set first.
     */
    public static GameController getInstance() {
        if (GameController.instance == null) {
            GameController.instance = new GameController();
        }
        return GameController.instance;
    }
    
    /**
     * Builds the first script runner, the sway tables, the map view and an empty scene manager.
     * The two flash colors set here are the pair renderBlink alternates.
     */
    private GameController() {
        this.dataManager = new StageScene();
        this.flashActive = false;
        this.flashColorA = 16711680;
        this.flashColorB = 16777215;
        // initSway must run before initMapView, which hands swayA to the map view as its offset
        // source.
        this.initSway();
        this.initMapView();
        GameController.scenes = new SceneManager();
    }
    
    /**
     * Runs once from the static initializer, before any instance exists. It leaves both players
     * null when sound is off in GameConfig.
     */
    private static void initSound() {
        if (!GameConfig.enableSound) {
            return;
        }
        GameController.bgmPlayer = new SoundPlayer(true);
        GameController.sfxPlayer = new SoundPlayer(false);
        setSoundEnabled(true);
    }
    
    /**
     * Turning sound on asks the canvas to queue music; turning it off pauses both players. The
     * stored flag then gates playSfx and playBgmIndex.
     */
    public static void setSoundEnabled(final boolean enable) {
        if (!GameConfig.enableSound) {
            return;
        }
        if (enable) {
            MainCanvas.getInstance().queueMusic();
        }
        else {
            stopAllSounds();
        }
        GameController.soundEnabled = enable;
    }
    
    public static boolean isSoundReady() {
        return true;
    }
    
    /**
     * Loads the map's music list and effect list from /r4 with a volume of 1 for each file, then
     * applies the saved volume, which also sets soundEnabled.
     */
    private void startMapMusic() {
        if (GameController.bgmPlayer != null) {
            final String[] files = getBgmFiles(this.mapId, this.mapSubId);
            final int[] volumes = new int[files.length];
            PixelMath.fill(volumes, 1);
            GameController.bgmPlayer.load("/r4", files, volumes);
        }
        if (GameController.sfxPlayer != null) {
            final String[] files = getSfxFiles(this.mapId, this.mapSubId);
            final int[] volumes = new int[files.length];
            PixelMath.fill(volumes, 1);
            GameController.sfxPlayer.load("/r4", files, volumes);
        }
        setVolumeLevel(SaveData.optionValue);
    }
    
    /**
     * Example: level 30 gives music 30 and effects 50. Level 0 keeps effects at 0 rather than 20,
     * and setSoundEnabled(false) then pauses both players.
     */
    public static void setVolumeLevel(final int level) {
        final int musicLevel = level;
        // effects play 20 steps louder than the music
        final int effectLevel = (level > 0) ? (level + 20) : level;
        if (GameController.bgmPlayer != null) {
            GameController.bgmPlayer.setVolume(musicLevel);
        }
        if (GameController.sfxPlayer != null) {
            GameController.sfxPlayer.setVolume(effectLevel);
        }
        setSoundEnabled(level > 0);
    }
    
    /**
     * Pauses both players; resumeSounds undoes this. Nothing is unloaded.
     */
    public static void stopAllSounds() {
        pauseBgm();
        stopSfx();
    }
    
    public static void pauseBgm() {
        if (GameController.bgmPlayer != null) {
            GameController.bgmPlayer.pause();
        }
    }
    
    public static void stopSfx() {
        if (GameController.sfxPlayer != null) {
            GameController.sfxPlayer.pause();
        }
    }
    
    public static void resumeSounds() {
        if (GameController.bgmPlayer != null) {
            GameController.bgmPlayer.resume();
        }
        if (GameController.sfxPlayer != null) {
            GameController.sfxPlayer.resume();
        }
    }
    
    /**
     * Picks the map's track by mapId; the list always has die.mid as element 1, and startMap loops
     * element 0. Example: mapId 5 gives s1.mid, mapId 3 gives s2.mid, and any id of 10 or more
     * gives fighting.mid.
     */
    private static String[] getBgmFiles(final int mapId, final int mapSubId) {
        String name;
        if (mapId == 1 || mapId == 2 || mapId == 5) {
            name = "s1.mid";
        }
        else if (mapId >= 10) {
            name = "fighting.mid";
        }
        else if (mapId == 4 || mapId == 8) {
            name = "s4.mid";
        }
        else if (mapId == 6) {
            name = "s3.mid";
        }
        else {
            name = "s2.mid";
        }
        return new String[] { name, "die.mid" };
    }
    
    /**
     * Returns the same six effect files for every map.
     */
    private static String[] getSfxFiles(final int mapId, final int mapSubId) {
        final String name = "1.wav";
        final String name2 = "2.wav";
        final String name3 = "3.wav";
        final String name4 = "4.wav";
        final String name5 = "5.wav";
        final String name6 = "6.wav";
        return new String[] { name, name2, name3, name4, name5, name6 };
    }
    
    /**
     * Plays nothing while sound is off; loops goes to the player unchanged.
     */
    public static void playSfx(final String path, final int loops) {
        if (!GameController.soundEnabled) {
            return;
        }
        if (GameController.sfxPlayer != null) {
            GameController.sfxPlayer.play(path, loops);
        }
    }
    
    /**
     * Starts the track even when sound is off, then pauses it right away, so the player holds the
     * current track for a later resume.
     */
    public static void playMusic(final String path, final int loops) {
        if (GameController.bgmPlayer != null) {
            GameController.bgmPlayer.play(path, loops);
        }
        if (!GameController.soundEnabled && GameController.bgmPlayer != null) {
            GameController.bgmPlayer.pause();
        }
    }
    
    /**
     * Also true when there is no music player at all.
     */
    public static boolean isMusicIdle() {
        return GameController.bgmPlayer == null || GameController.bgmPlayer.isIdle();
    }
    
    public static void playBgmIndex(final int index) {
        if (!GameController.soundEnabled) {
            return;
        }
        if (GameController.bgmPlayer != null) {
            GameController.bgmPlayer.playIndex(index);
        }
    }
    
    /**
     * Returns null when there is no music player.
     */
    public static String currentBgm() {
        return (GameController.bgmPlayer != null) ? GameController.bgmPlayer.getCurrent() : null;
    }
    
    /**
     * Plays two tracks together; unlike playMusic, it ignores soundEnabled.
     */
    public static void playLayered(final String path, final String path2, final int loops) {
        if (GameController.bgmPlayer != null) {
            GameController.bgmPlayer.playLayered(path, path2, loops);
        }
    }
    
    public byte getState() {
        return this.state;
    }
    
    /**
     * The entry work runs before the new value is stored. State 3 resets the game but keeps the
     * map ids, which resetGameState would otherwise zero. State 34 arms the exit countdown.
     */
    public void setState(final byte state) {
        switch (state) {
            case 1: {
                this.enterIntro();
                break;
            }
            case 3: {
                final byte mapId = this.mapId;
                final byte mapSubId = this.mapSubId;
                this.resetGameState();
                this.mapId = mapId;
                this.mapSubId = mapSubId;
                break;
            }
            case 6: {
                this.doNothing();
                break;
            }
            case 13: {
                this.initTransition();
                break;
            }
            case 16: {
                MainScreen.getInstance().enterPages();
                break;
            }
            case 31: {
                this.resetMenuView();
                break;
            }
            case 32: {
                this.initHelp();
                break;
            }
            case 34: {
                this.stateTimer = 10;
                break;
            }
            default: {
                break;
            }
        }
        this.state = state;
    }
    
    /**
     * Steps one frame. An open pause menu takes all input and skips both the state work and the
     * sway tables. Otherwise the state's update runs, then the sway tables advance.
     */
    public void update() {
        if (MainCanvas.getInstance().pauseMenuOpen) {
            MainCanvas.getInstance().handleKeyInput();
            return;
        }
        switch (this.state) {
            // State 5 is a one-frame hop into transition step 3.
            case 5: {
                this.onTitleChoice();
                break;
            }
            case 2: {
                this.updateMap();
                break;
            }
            // States 14 and 19 run the scene without map controls, talk, flag checks or battle
            // checks.
            case 14:
            case 19: {
                this.updateScene();
                break;
            }
            // State 21 updates only the main object and effects; other actors and the camera stay
            // still.
            case 21: {
                GameController.scenes.mainObject.update();
                EffectPool.getInstance().updateAll();
                GameController.scenes.clearAll();
                break;
            }
            case 1: {
                this.updateIntro();
                break;
            }
            case 7: {
                ItemDialog.getInstance().update();
                break;
            }
            // State 20 starts the map on its first update.
            case 20: {
                this.finishLoading();
                break;
            }
            case 13: {
                this.updateTransition();
                break;
            }
            case 31: {
                this.updateMenu();
                break;
            }
            case 30: {
                this.updatePanel();
                break;
            }
            case 16: {
                MainScreen.getInstance().update();
                break;
            }
            // State 34 keeps effects and overlays moving while the countdown runs, then goes
            // through transition step 7 back to the map saved before the battle.
            case 34: {
                this.updateEffects();
                --this.stateTimer;
                if (this.stateTimer < 0) {
                    this.exitRequested = false;
                    this.goToStart();
                    break;
                }
                break;
            }
            // While the help sprite plays, the main object is held in phase 1 and only its view
            // animates. Play resumes on the map when the sprite finishes.
            case 32: {
                GameController.scenes.mainObject.setPhase((byte)1);
                GameController.scenes.mainObject.view.tick();
                this.helpIcon.tick();
                if (this.helpIcon.isFinished()) {
                    this.returnToMap();
                    break;
                }
                break;
            }
            case 6: {
                this.updateMenuChoice();
                break;
            }
            // State 35 hands the whole frame to the battle scene.
            case 35: {
                BattleScene.getInstance().update();
                break;
            }
            default: {
                break;
            }
        }
        this.updateSway();
    }
    
    /**
     * Draws the current state, except while the pause menu is open, where it draws only in fast
     * mode. Over an open pause menu on canvas stage 8, the HUD and the menu panel are drawn
     * afterwards.
     */
    public void render(final Graphics g) {
        boolean b = !MainCanvas.getInstance().pauseMenuOpen || SceneController.fastMode;
        if (b) {
            switch (this.state) {
                case 5: {
                    this.renderMenu(g);
                    break;
                }
                // Scene states draw, inside the saved clip, effects, actors, kinds, the main
                // object and the effect pool. The overlays and the progress bar go on top.
                case 14:
                case 19: {
                    Fonts.saveClip(g);
                    Fonts.clear(g);
                    GameController.scenes.drawNewEffects(g);
                    MovingActor.drawAll(g, GameController.scenes.actors);
                    MovingActor.drawAll(g, GameController.scenes.kinds);
                    GameController.scenes.mainObject.paint(g);
                    GameController.scenes.drawActors(g);
                    EffectPool.getInstance().drawAll(g);
                    Fonts.restoreClip(g);
                    this.renderOverlays(g);
                    this.renderProgress(g);
                    break;
                }
                case 21: {
                    Fonts.saveClip(g);
                    Fonts.clear(g);
                    GameController.scenes.drawNewEffects(g);
                    MovingActor.drawAll(g, GameController.scenes.actors);
                    MovingActor.drawAll(g, GameController.scenes.kinds);
                    GameController.scenes.mainObject.paint(g);
                    GameController.scenes.drawActors(g);
                    EffectPool.getInstance().drawAll(g);
                    Fonts.restoreClip(g);
                    this.renderOverlays(g);
                    this.renderProgress(g);
                    break;
                }
                case 1: {
                    this.paintLoading(g, 0, 0);
                    break;
                }
                case 2: {
                    this.renderHud(g);
                    break;
                }
                case 7: {
                    this.renderHud(g);
                    ItemDialog.getInstance().paint(g);
                    break;
                }
                case 20: {
                    Fonts.clear(g);
                    break;
                }
                case 13: {
                    this.renderTransition(g);
                    break;
                }
                case 31: {
                    this.renderShop(g);
                    break;
                }
                case 30: {
                    this.renderPanelOverlay(g);
                    break;
                }
                case 16: {
                    MainScreen.getInstance().paint(g, 30, 60);
                    break;
                }
                case 34: {
                    this.renderHud(g);
                    break;
                }
                case 32: {
                    this.renderHud(g);
                    this.helpIcon.paint(g, SceneController.originX, SceneController.originY);
                    break;
                }
                case 6: {
                    this.renderContinueQuery(g);
                    break;
                }
                case 35: {
                    BattleScene.getInstance().draw(g);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (MainCanvas.getInstance().pauseMenuOpen && MainCanvas.getInstance().getStage() == 8) {
            this.renderHud(g);
            MainCanvas.getInstance().drawMenuPanel(g);
        }
    }
    
    /**
     * Re-entering the loaded map restarts it in place from the files already loaded. Any other map
     * resets everything, shows the loading screen and starts loading in state 1.
     */
    private void enterMap(final int mapId, final int mapSubId) {
        if (this.mapId == mapId && this.mapSubId == mapSubId) {
            this.restartMap();
        }
        else {
            this.resetGameState();
            this.mapId = (byte)mapId;
            this.mapSubId = (byte)mapSubId;
            this.loadLoadingScreen();
            this.setState((byte)1);
        }
    }
    
    /**
     * Draws the empty bar frame, then the full bar clipped to introPhase percent of its height.
     * Once loading reaches 100, a prompt asks for a key.
     */
    public void paintLoading(final Graphics g, final int x, final int y) {
        Fonts.clear(g);
        this.loadingSprite.paint(g, SceneController.originX, SceneController.originY);
        this.loadingSprite.drawFrame(g, 1, 0, SceneController.originX, SceneController.originY);
        final Rect rect = this.loadingSprite.getRect(0, 0);
        // Example: a bar 40 pixels high at phase 35 gets a 14-pixel fill.
        rect.height = rect.height * this.introPhase / 100;
        Fonts.saveClip(g);
        Fonts.clipTo(g, rect);
        this.loadingSprite.drawFrame(g, 0, 0, SceneController.originX, SceneController.originY);
        Fonts.restoreClip(g);
        if (this.introPhase >= 100) {
            final Banner banner = Banner.getInstance();
            banner.update();
            if (banner.isVisible()) {
                // The prompt is drawn only while the banner reports it visible, so it blinks with
                // the banner's update.
                g.setColor(6093311);
                g.drawString("按任意键继续", SceneController.originX, SceneController.screenHeight - 35, 33);
            }
        }
        // The tip text is drawn on every loading frame, over the bar.
        Banner.draw(g, this.introScene, 5, 3);
    }
    
    /**
     * Loads loading.png and its sprite data from /r12 and centers the sprite; the entry order
     * follows the names array.
     */
    public void loadLoadingScreen() {
        final ResourceLoader file = new ResourceLoader("/r12");
        final String[] names = { "loading.png", "loading.sprite" };
        ResourceEntry[] entries = null;
        entries = file.loadEntries(names);
        this.loadingSprite = new Sprite(entries[0].toImage(), new SpriteInfo(entries[1]));
        this.loadingSprite.setPosition(SceneController.originX, SceneController.originY);
    }
    
    private void releaseLoading() {
        this.loadingSprite = null;
    }
    
    /**
     * Restarts the current map without reading any file. It clears the actor, kind and effect
     * lists, reloads the bag, places the main object at the saved position again and runs
     * startMap.
     */
    private void restartMap() {
        GameController.scenes.actors.removeAllElements();
        GameController.scenes.kinds.removeAllElements();
        GameController.scenes.pendingEffects.removeAllElements();
        GameController.scenes.effects.removeAllElements();
        SaveData.loadBag();
        this.applySaveState();
        this.startMap();
    }
    
    /**
     * An active talk takes the whole frame. Otherwise the scene updates, and controls are read
     * only while the map is active. Flag checks then run, battle maps check whether the battle is
     * cleared, and the results countdown ticks.
     */
    private void updateMap() {
        if (TalkRegistry.getInstance().isActive()) {
            TalkRegistry.getInstance().update();
            return;
        }
        this.updateScene();
        if (this.isMapActive()) {
            this.updateMapControls();
        }
        FlagChecker.getInstance().update();
        if (this.battleMode) {
            this.finishBattle();
        }
        this.updateResultTimer();
    }
    
    /**
     * Controls need a visible main object. Each handled click clears the keys, so the next control
     * does not see the same press.
     */
    private void updateMapControls() {
        if (!GameController.scenes.mainObject.isVisibleFlag()) {
            return;
        }
        if (game.menu.Hud.menuKey.isClicked()) {
            MainCanvas.getInstance().enterPauseMenu();
            game.menu.Hud.clearKeys();
        }
        if (game.menu.Hud.pageKey.isClicked()) {
            this.setState((byte)16);
            game.menu.Hud.clearKeys();
        }
        this.checkItemKeys();
        // The overview map button works only outside battle.
        if (!this.battleMode) {
            this.dialogBox.update();
            if (this.dialogBox.isClicked()) {
                this.setState((byte)31);
                game.menu.Hud.clearKeys();
            }
        }
    }
    
    /**
     * Slots 4 and 5 answer keys or touches on skillBg rects 3 and 4. hasFlag needs skillBgSprite,
     * loaded at intro step 80 and cleared by releaseVisuals.
     */
    private void checkItemKeys() {
        if (GameScreen.keys.isPressed(Flags.KEY_SLOT4) || this.hasFlag(3)) {
            this.useStatusItem();
        }
        if (GameScreen.keys.isPressed(Flags.KEY_SLOT5) || this.hasFlag(4)) {
            this.useItem();
        }
    }
    
    /**
     * Drops the slot if the HUD no longer holds it, and looks for another. After a use that
     * returns true it looks again, so a spent slot can be replaced by the next 502 slot.
     */
    public void useItem() {
        if (GameController.pendingItem != null) {
            if (!Hud.getInstance().contains(GameController.pendingItem)) {
                GameController.pendingItem = null;
                refreshPendingItems();
            }
            else if (GameController.pendingItem.use()) {
                refreshPendingItems();
            }
        }
    }
    
    public void useStatusItem() {
        if (GameController.pendingStatus != null) {
            if (!Hud.getInstance().contains(GameController.pendingStatus)) {
                GameController.pendingStatus = null;
                refreshPendingItems();
            }
            else if (GameController.pendingStatus.use()) {
                refreshPendingItems();
            }
        }
    }
    
    /**
     * Takes the first HUD slot with id 501 as the status item and the first with 502 as the other
     * item. An empty search leaves the field as it was, so a previous slot stays until a caller
     * clears it.
     */
    public static void refreshPendingItems() {
        final Vector vector = Hud.getInstance().findAll(501);
        if (vector.size() > 0) {
            GameController.pendingStatus = (ItemSlot)vector.elementAt(0);
        }
        final Vector vector1 = Hud.getInstance().findAll(502);
        if (vector1.size() > 0) {
            GameController.pendingItem = (ItemSlot)vector1.elementAt(0);
        }
    }
    
    private void paintSoftKeys(final Graphics g) {
        game.menu.Hud.pageKey.paint(g);
        game.menu.Hud.menuKey.paint(g);
    }
    
    /**
     * Actors update first, then effects. While a map change is pending, everything after the
     * effects is skipped. The last step sets the shared actor bounds from the camera rectangle.
     */
    private void updateScene() {
        this.updateStageState();
        GameController.scenes.clearLists();
        EffectPool.getInstance().updateAll();
        if (this.isWaiting()) {
            return;
        }
        boolean avail = true;
        // A running map script updates here each frame, before the overlays.
        if (this.dataManager.isActive()) {
            this.dataManager.update();
            if (this.dataManager.hasSideActive()) {
                avail = false;
            }
        }
        GameController.scenes.clearAll();
        this.updateOverlays();
        this.viewFollower.update();
        MovingActor.expandBounds(this.mapCamera.getRect());
    }
    
    /**
     * Frame work for the exit countdown: effects, scene clearing and overlays, with no actor or
     * camera update.
     */
    private void updateEffects() {
        EffectPool.getInstance().updateAll();
        GameController.scenes.clearAll();
        this.updateOverlays();
    }
    
    /**
     * Draws the map clipped to the camera. Off battle, the tiles come first and then the scene's
     * layers. In battle, a fixed back-to-front order puts layerFour behind the tiles and shakes
     * layers four, six, seven and nine with the sway tables.
     */
    public void renderHud(final Graphics g) {
        Fonts.saveClip(g);
        Fonts.clear(g);
        g.setClip(this.mapCamera.getX(), this.mapCamera.getY(), this.mapCamera.getWidth(), this.mapCamera.getHeight());
        if (!this.battleMode) {
            this.mapView.paint(g);
            GameController.scenes.drawLayers(g);
        }
        else {
            MovingActor.drawAllView(g, GameController.scenes.layerFour, GameController.swayB);
            this.mapView.paint(g);
            MovingActor.drawAll(g, GameController.scenes.layerFive);
            MovingActor.drawAllView(g, GameController.scenes.layerSix, GameController.swayC);
            MovingActor.drawAllView(g, GameController.scenes.layerSeven, GameController.swayC);
            GameController.scenes.drawNewEffects(g);
            MovingActor.drawAll(g, GameController.scenes.actors);
            MovingActor.drawVisible(g, GameController.scenes.kinds);
            GameController.scenes.mainObject.paint(g);
            MovingActor.drawAll(g, GameController.scenes.layerEight);
            GameController.scenes.drawActors(g);
            MovingActor.drawAllView(g, GameController.scenes.layerNine, GameController.swayC);
        }
        Fonts.restoreClip(g);
        this.renderOverlays(g);
        this.renderProgress(g);
        // Soft keys show only while the map accepts input.
        if (this.isMapActive()) {
            this.paintSoftKeys(g);
        }
    }
    
    /**
     * While the script's side panel is up, no actor updates. Phase 1 updates everything. Phase 2
     * updates only a hero main object (scripts walk it) and returns to phase 1 once the command
     * queue is idle. Any other phase updates nothing here.
     */
    private void updateStageState() {
        if (this.dataManager.isActive() && this.dataManager.hasSideActive()) {
            return;
        }
        final byte phase = this.getBattlePhase();
        if (phase == 1) {
            if (GameController.scenes.hasAnyObject()) {
                GameController.scenes.mainObject.update();
            }
            MovingActor.updateAll(GameController.scenes.kinds);
            MovingActor.updateAll(GameController.scenes.actors);
        }
        else if (phase == 2) {
            if (CommandQueue.getInstance().processAll()) {
                this.setBattlePhase((byte)1);
            }
            if (GameController.scenes.hasSecondary) {
                GameController.scenes.mainObject.update();
            }
        }
    }
    
    /**
     * True only in state 2 with phase 1, no pause menu and no script side panel. Controls, soft
     * keys and isBattleActive all depend on it.
     */
    public boolean isMapActive() {
        if (MainCanvas.getInstance().pauseMenuOpen) {
            return false;
        }
        if (this.dataManager.isActive() && this.dataManager.hasSideActive()) {
            return false;
        }
        if (this.state != 2 || this.battleState != 1) {
            return false;
        }
        return true;
    }
    
    private void doNothing() {
    }
    
    /**
     * Continue query in state 6: confirm restarts the current map, and back saves and leaves for
     * the start stage.
     */
    private void updateMenuChoice() {
        if (game.menu.Hud.confirmButton.isClicked()) {
            this.restartMap();
        }
        else if (game.menu.Hud.backButton.isClicked()) {
            this.returnToStart();
        }
    }
    
    private void renderContinueQuery(final Graphics g) {
        Fonts.clear(g);
        g.setColor(16776960);
        g.drawString("是否继续游戏？", SceneController.originX, SceneController.originY, 17);
        game.menu.Hud.draw(g, (byte)1);
        game.menu.Hud.draw(g, (byte)2);
    }
    
    /**
     * Per-frame overlay work: the text panel, the story script, the focus bar timeout and the
     * digit popup.
     */
    private void updateOverlays() {
        this.textPanel.update();
        this.stopStory();
        updateFocus();
        this.updateMessageBoxes();
    }
    
    /**
     * Draws overlays back to front: story text, results countdown, flag checker (off battle only),
     * focus bar, effects, battle status, letterbox, text panel, script, shake border, talk, dialog
     * button, digits, and last the blink fill over everything.
     */
    private void renderOverlays(final Graphics g) {
        if (this.isMapActive()) {
        }
        this.renderStoryText(g);
        // The countdown is shown in whole seconds of 8 frames. Example: a resultTimer of 45 shows
        // 5, and values below 8 show nothing.
        final int seconds = this.resultTimer / 8;
        if (seconds > 0) {
            Fonts.drawText(g, seconds + "秒后获得道具", SceneController.originX, SceneController.originY - 50, 16776960, 0, 17);
            Fonts.drawText(g, "请清理背包！", SceneController.originX, SceneController.originY + Fonts.lineHeight - 48, 16776960, 0, 17);
        }
        if (!this.battleMode) {
            FlagChecker.getInstance().paint(g);
        }
        renderFocusItem(g);
        EffectPool.getInstance().drawAll(g);
        this.renderStatusPanel(g);
        this.renderBlackBars(g);
        this.textPanel.draw(g, SceneController.originY);
        this.dataManager.draw(g);
        this.renderShake(g);
        TalkRegistry.getInstance().paint(g);
        if (!this.battleMode && this.battleState == 1) {
            this.dialogBox.paint(g);
        }
        this.renderMessages(g);
        this.renderBlink(g);
    }
    
    /**
     * Battle-only panel. Each gauge draws its full frame clipped to value times width over max.
     * Example: 30 of 120 on a 60-pixel gauge shows 15 pixels. Key hints show only without touch,
     * or when forceTouch is set.
     */
    private void renderStatusPanel(final Graphics g) {
        if (!this.battleMode) {
            return;
        }
        final int x = 70;
        final int y = 16;
        Fonts.drawImage(g, this.levelSprite, x, y, 36);
        this.levelNumbers.drawDigits(g, PixelMath.toDigits(BattleScreen.getInstance().animator.level), x + this.levelSprite.getWidth(), y, 0, 36);
        this.hpSprite.drawFrame(g, 0, 0, 5, 5);
        Fonts.saveClip(g);
        g.setClip(this.hpRect.x, this.hpRect.y, BattleScreen.getInstance().actCounter.getValue() * this.hpRect.width / BattleScreen.getInstance().actCounter.getMax(), this.hpRect.height);
        this.hpSprite.drawFrame(g, 1, 0, 5, 5);
        Fonts.restoreClip(g);
        Fonts.saveClip(g);
        g.setClip(this.expRect.x, this.expRect.y, BattleScreen.getInstance().bcCounter.getValue() * this.expRect.width / BattleScreen.getInstance().bcCounter.getMax(), this.expRect.height);
        this.hpSprite.drawFrame(g, 2, 0, 5, 5);
        Fonts.restoreClip(g);
        final int w = 64;
        final int h = 25;
        this.skillSprite.setPosition(w, h);
        // The skill sprite is placed at 64, 25 before its rect is read, so the clip matches where
        // frame 1 is drawn.
        this.skillRect = this.skillSprite.getRect(0, 0);
        this.skillSprite.drawFrame(g, 0, 0, w, h);
        Fonts.saveClip(g);
        g.setClip(this.skillRect.x, this.skillRect.y, BattleScreen.getInstance().controller.getCurrent() * this.skillRect.width / BattleScreen.getInstance().controller.getCapacity(), this.skillRect.height);
        this.skillSprite.drawFrame(g, 1, 0, w, h);
        Fonts.restoreClip(g);
        ShopLayout.paint(g);
        this.skillBgSprite.paint(g);
        // The three skill slots, and the two item slots below, are drawn 9 pixels left of and 1
        // pixel below their key hint positions.
        for (int i = 0; i < 3; ++i) {
            BattleScreen.skillSlots[this.slotIndices[i]].paint(g, SceneController.originX + this.slotOffsets[i][0] - 9, SceneController.screenHeight + this.slotOffsets[i][1] + 1, true, false);
        }
        if (GameController.pendingStatus != null) {
            GameController.pendingStatus.paint(g, SceneController.originX + this.slotOffsets[3][0] - 9, SceneController.screenHeight + this.slotOffsets[3][1] + 1);
        }
        if (GameController.pendingItem != null) {
            GameController.pendingItem.paint(g, SceneController.originX + this.slotOffsets[4][0] - 9, SceneController.screenHeight + this.slotOffsets[4][1] + 1);
        }
        if (!GameConfig.forceTouch && SceneController.hasTouch) {
            return;
        }
        for (int i = 0; i < this.slotOffsets.length; ++i) {
            this.keySprite.drawFrame(g, i, 0, SceneController.originX + this.slotOffsets[i][0], SceneController.screenHeight + this.slotOffsets[i][1]);
        }
    }
    
    /**
     * Tests whether the canvas reports a press inside rect flagId of the skill background sprite,
     * with area mode 0.
     */
    public boolean hasFlag(final int flagId) {
        final Rect rect = this.skillBgSprite.getRect(flagId);
        return MainCanvas.getInstance().checkKeyArea(rect, 0);
    }
    
    /**
     * Keeps the previous phase before storing the new one.
     */
    public void setBattlePhase(final byte battleState) {
        this.prevBattleState = this.battleState;
        this.battleState = battleState;
    }
    
    public byte getBattlePhase() {
        return this.battleState;
    }
    
    /**
     * Prepares the loading screen: clears queued commands, resets progress and lays out a random
     * tip.
     */
    public void enterIntro() {
        CommandQueue.getInstance().clear();
        this.introPhase = 0;
        GameController.introRect = new Rect(5, 3, SceneController.screenWidth - 10, 90);
        final int n = PixelMath.randomInRange(0, GameConfig.tips.length);
        this.introScene = Banner.createLayout(GameConfig.tips[n], GameController.introRect, (byte)5);
    }
    
    /**
     * Runs one load step per update, then adds 5, so progress reaches 100 after 20 updates. Values
     * with no case, such as 0, 15 and 85, only advance. At 100 it waits for any key or a touch
     * anywhere, then state 20 starts the map.
     */
    private void updateIntro() {
        if (this.introPhase != 100) {
            switch (this.introPhase) {
                // Step 5 reads the map file, which later steps depend on: the tile names at step
                // 10, the story file at 75 and the script name at 95.
                case 5: {
                    resumeSounds();
                    this.loadMapScene();
                    if (GameConfig.enableSound) {
                        this.startMapMusic();
                        setVolumeLevel(SaveData.optionValue);
                        break;
                    }
                    break;
                }
                // The tiles need the names that step 5 read from the header.
                case 10: {
                    this.loadTileData();
                    break;
                }
                // The view needs the tiles from step 10. This step also builds the overview map
                // and centers the camera.
                case 20: {
                    this.setupMapView();
                    break;
                }
                case 30: {
                    SaveData.playerState.loadSlot(this.mapId, this.mapSubId);
                    break;
                }
                case 35: {
                    MainScreen.getInstance().init();
                    break;
                }
                case 40: {
                    SceneManager.registerResources();
                    break;
                }
                case 55: {
                    GameController.scenes.registerIds();
                    break;
                }
                case 60: {
                    GameController.scenes.initAll();
                    break;
                }
                case 65: {
                    GameController.scenes.registerLists();
                    break;
                }
                // Battle maps load the popup sprites and allocate effects; every map reloads the
                // bag.
                case 70: {
                    if (this.battleMode) {
                        this.initShopSprites();
                        EffectPool.getInstance().allocate();
                    }
                    SaveData.loadBag();
                    break;
                }
                case 75: {
                    this.startStory();
                    GameController.scenes.fillEffectPool();
                    break;
                }
                // The HUD sprites must be loaded before startMap, which reads skillBgSprite on a
                // battle map.
                case 80: {
                    this.loadMenuSprites();
                    GameController.scenes.resetActors();
                    break;
                }
                case 90: {
                    // The text panel must exist before the first overlay update, which startMap
                    // runs through updateMap.
                    this.textPanel = new TextScroller();
                    this.applySaveState();
                    break;
                }
                case 95: {
                    // Talks are cleared before the map's script loads, and flag checks restart
                    // from scratch.
                    TalkRegistry.getInstance().clear();
                    this.loadScriptIfAny();
                    FlagChecker.getInstance().reset();
                    break;
                }
                default: {
                    break;
                }
            }
            this.introPhase += 5;
        }
        else if (GameScreen.keys.anyPressed() || MainCanvas.getInstance().checkKeyArea(MainCanvas.fullScreenArea, 0)) {
            this.setState((byte)20);
        }
    }
    
    /**
     * State 20 starts the map, then drops the loading sprite; its render only clears the screen.
     */
    private void finishLoading() {
        this.startMap();
        this.releaseLoading();
    }
    
    /**
     * Loads the HUD sprites from /r12 in the order of the names array, and builds the two
     * top-right buttons from sprite 5010006.
     */
    private void loadMenuSprites() {
        final ResourceLoader file = new ResourceLoader("/r12");
        final String[] names = { "lv.png", "lvNums.png", "hsp.png", "hsp.sprite", "skillBg.png", "skillBg.sprite", "skillKey.png", "skillKey.sprite", "exp.png", "exp.sprite" };
        ResourceEntry[] entry = null;
        entry = file.loadEntries(names);
        this.levelSprite = entry[0].toImage();
        this.levelNumbers = RenderCanvas.create(entry[1].toImage(), 1, 10);
        this.hpSprite = new Sprite(entry[2].toImage(), new SpriteInfo(entry[3]));
        this.hpSprite.setPosition(5, 5);
        this.hpRect = this.hpSprite.getRect(0, 0);
        this.expRect = this.hpSprite.getRect(0, 1);
        this.skillBgSprite = new Sprite(entry[4].toImage(), new SpriteInfo(entry[5]));
        this.skillBgSprite.setPosition(SceneController.originX, SceneController.screenHeight);
        this.keySprite = new Sprite(entry[6].toImage(), new SpriteInfo(entry[7]));
        this.skillSprite = new Sprite(entry[8].toImage(), new SpriteInfo(entry[9]));
        this.dialogBox = new MenuButton(SpriteCache.loadSprite(5010006), 2, 3, false);
        this.dialogBox.setKey(Flags.KEY_BACK);
        this.dialogBox.setPosition(SceneController.screenWidth - 42, 22);
        this.dialogCursor = new MenuButton(SpriteCache.loadSprite(5010006), 0, 1, false);
        this.dialogCursor.setKey(Flags.KEY_FIRE);
        this.dialogCursor.setPosition(SceneController.screenWidth - 42, 22);
    }
    
    /**
     * Drops the battle HUD images; the dialog buttons stay.
     */
    public void releaseVisuals() {
        this.levelSprite = null;
        this.hpSprite = null;
        this.levelNumbers = null;
        this.skillBgSprite = null;
        this.keySprite = null;
        this.skillSprite = null;
    }
    
    private void loadMapScene() {
        this.loadMapInfo(GameController.scenes, this.mapId, this.mapSubId);
    }
    
    /**
     * Reads m<mapId>_<mapSubId>.gdf, then loads the extra file it names, if any.
     */
    private void loadMapInfo(final SceneManager sceneManager, final int mapId, final int mapSubId) {
        final String buildMapFileName = buildMapFileName(mapId, mapSubId);
        if (buildMapFileName != null) {
            this.readMapFile(sceneManager, buildMapFileName);
        }
        if (this.subtitle != null) {
            sceneManager.loadFile(this.subtitle);
        }
    }
    
    /**
     * Reads the map file from /r5 in a fixed order that must match the file: story file name,
     * header, view offsets, script name, extra file, save data, then objects, actors, effects and
     * boxes.
     */
    private void readMapFile(final SceneManager sceneManager, final String fileName) {
        ResourceEntry entry = null;
        DataInputStream stream = null;
        try {
            entry = new ResourceLoader("/r5").getEntry(fileName);
            stream = new DataInputStream(new ByteArrayInputStream(entry.getBytes()));
            this.storyFile = stream.readUTF();
            this.readHeader(stream);
            ViewFollower.readOffsets(stream);
            this.readMapScript(stream);
            this.readSubtitle(stream);
            this.readSaveFlags(stream);
            sceneManager.readObjects(stream);
            sceneManager.readActors(stream);
            sceneManager.readEffects(stream);
            sceneManager.readBoxes(stream);
            // Replaces the battle flag that was given to enterMapWithFlag.
            this.battleMode = GameController.scenes.hasPrimary;
            stream.close();
            stream = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Four shorts follow only when the flag is true.
     */
    private void readSaveFlags(final DataInputStream dataInputStream) throws Exception {
        this.hasSaveData = dataInputStream.readBoolean();
        if (this.hasSaveData) {
            this.saveX = dataInputStream.readShort();
            this.saveY = dataInputStream.readShort();
            this.saveDir = dataInputStream.readShort();
            this.saveFlag = dataInputStream.readShort();
        }
    }
    
    /**
     * A short above 0 means a UTF name follows. A value of 0 or less leaves the field null and
     * reads nothing more.
     */
    private void readSubtitle(final DataInputStream dataInputStream) throws Exception {
        final short short1 = dataInputStream.readShort();
        this.subtitle = ((short1 > 0) ? dataInputStream.readUTF() : null);
    }
    
    /**
     * Same layout as readSubtitle. Each map read also installs a fresh StageScene, so no script
     * state carries over from the previous map.
     */
    private void readMapScript(final DataInputStream dataInputStream) throws Exception {
        final short short1 = dataInputStream.readShort();
        this.mapScriptAlt = ((short1 > 0) ? dataInputStream.readUTF() : null);
        this.dataManager = new StageScene();
    }
    
    /**
     * Loads the map's script from /r13, then points it at the default path and then at the
     * banner's file.
     */
    private void loadScriptIfAny() {
        if (this.mapScriptAlt == null) {
            return;
        }
        this.dataManager.loadScript("/r13", this.mapScriptAlt);
        this.dataManager.initBoard();
        this.dataManager.setMenu(Banner.defaultPath);
        this.dataManager.setMenu(Banner.getInstance().fileName);
    }
    
    /**
     * After this, dataManager stays null until load step 5 reads the next map file, so frames that
     * use it must not run before then.
     */
    private void clearMapScript(final boolean b) {
        if (b && this.dataManager != null) {
            this.dataManager.reset();
        }
        this.dataManager = null;
        this.mapScriptAlt = null;
    }
    
    /**
     * Points the script at the default path, then runs handle handleId in mode b and returns the
     * script's result.
     */
    public boolean runScript(final int handleId, final byte b) {
        this.dataManager.setMenu(Banner.defaultPath);
        return this.dataManager.select(handleId, b);
    }
    
    /**
     * Frees everything tied to the loaded map: camera and tiles, scene manager, battle state,
     * temporary sprites, HUD images, script, sound, effects and follower. It then zeros the map
     * ids.
     */
    public void resetGameState() {
        GameController.focusItem = null;
        // A results countdown cut short by leaving the battle must not open the panel later.
        this.resultTimer = 0;
        this.clearMapView(true);
        GameController.scenes = new SceneManager();
        BattleScreen.getInstance().clearState();
        SpriteCache.clearTemp();
        this.releaseVisuals();
        this.clearMapScript(true);
        stopAllSounds();
        EffectPool.getInstance().release();
        this.viewFollower = null;
        this.mapId = 0;
        this.mapSubId = 0;
        BattleScene.getInstance().clearUnits();
        System.gc();
    }
    
    /**
     * Example: 3 and 1 give 3_1.
     */
    public static String buildMapKey(final int mapId, final int mapSubId) {
        final StringBuffer obj = new StringBuffer();
        obj.append(mapId);
        obj.append('_');
        obj.append(mapSubId);
        return obj.toString();
    }
    
    /**
     * Example: 3 and 1 give m3_1.gdf, the entry name in /r5.
     */
    public static String buildMapFileName(final int mapId, final int mapSubId) {
        final StringBuffer obj = new StringBuffer();
        obj.append("m");
        obj.append(buildMapKey(mapId, mapSubId));
        obj.append(".gdf");
        return obj.toString();
    }
    
    /**
     * Builds a full-screen camera and a view with 16-pixel cells on it, with swayA as the view's
     * offset source, and shares the view with actors.
     */
    private void initMapView() {
        this.mapCamera = new FontMetrics(0, 0, SceneController.screenWidth, SceneController.screenHeight);
        (this.mapView = new PathGridView(16, 16)).setViewport(this.mapCamera);
        this.mapView.setOffsetProvider(GameController.swayA);
        MovingActor.level = this.mapView;
    }
    
    /**
     * Reads the two tile resource names and the clip row range.
     */
    private void readHeader(final DataInputStream dataInputStream) throws Exception {
        this.playerName = dataInputStream.readUTF();
        this.playerTitle = dataInputStream.readUTF();
        this.clipStart = dataInputStream.readShort();
        this.clipEnd = dataInputStream.readShort();
    }
    
    /**
     * Cuts the tile image into 16 by 16 cells and keeps the first layer of the parsed tile data.
     */
    private void loadTileData() {
        final ResourceLoader file = new ResourceLoader("/r5");
        final String[] names = { this.playerName, this.playerTitle };
        ResourceEntry[] entry = null;
        entry = file.loadEntries(names);
        this.tileSprite = RenderCanvas.createGrid(entry[0].toImage(), 16, 16);
        this.tileData = CanvasView.parse(entry[1])[0];
    }
    
    /**
     * Gives the view its tiles. Unless both clip rows are negative or the platform id is 18, it
     * also adds a TileLayer as wide as the screen and as tall as the clipped rows. Example: rows 0
     * to 29 of 16 pixels give 480, cut to 320 on a 320-pixel screen.
     */
    private void setupMapView() {
        this.mapView.setTiles(this.tileSprite, this.tileData);
        if ((this.clipStart >= 0 || this.clipEnd >= 0) && SceneController.platformId != 18) {
            final int width = SceneController.screenWidth;
            // Both rows at 0 means the whole map, so the range becomes 0 to the last row.
            if (this.clipStart == 0 && this.clipEnd == 0) {
                this.clipStart = 0;
                this.clipEnd = (short)(this.mapView.getRows() - 1);
            }
            int n = (this.clipEnd - this.clipStart + 1) * this.mapView.getCellSize();
            if (n > SceneController.screenHeight) {
                n = SceneController.screenHeight;
            }
            this.mapLayer = new TileLayer(width, n);
            this.mapView.setLayer(this.mapLayer);
            this.mapView.setClipRange(this.clipStart, this.clipEnd);
        }
        else {
            this.mapView.setLayer((TileLayer)null);
        }
        this.initMenu();
        this.centerMapCamera();
    }
    
    /**
     * Shrinks the camera to the map when the map is smaller, and centers it. Example: a 200-pixel
     * map on a 240-pixel camera at x 0 moves x to 20 and sets the width to 200.
     */
    private void centerMapCamera() {
        this.centered = false;
        int x = this.mapCamera.getX();
        int y = this.mapCamera.getY();
        int width = this.mapCamera.getWidth();
        int height = this.mapCamera.getHeight();
        final int n = this.mapView.getWidth();
        if (n < width) {
            x += (width - n) / 2;
            width = n;
            this.centered = true;
        }
        final int n2 = this.mapView.getMapHeight();
        if (n2 < height) {
            y += (height - n2) / 2;
            height = n2;
            this.centered = true;
        }
        this.mapCamera.setPosition(x, y);
        this.mapCamera.setSize(width, height);
        this.mapView.setViewport(this.mapCamera);
        MovingActor.level = this.mapView;
    }
    
    /**
     * The camera is always reset. Tiles are dropped only when dropTiles is true.
     */
    private void clearMapView(final boolean dropTiles) {
        if (dropTiles) {
            this.tileSprite = null;
            this.tileData = null;
            this.mapView.detach();
            this.mapLayer = null;
        }
        this.mapCamera.reset();
    }
    
    private void initSway() {
        GameController.swayA = new Sound(GameController.swayDataA);
        GameController.swayB = new Sound(GameController.swayDataB);
        GameController.swayC = new Sound(GameController.swayDataC);
    }
    
    /**
     * Advances all three tables once per frame, from update.
     */
    private void updateSway() {
        GameController.swayA.update();
        GameController.swayB.update();
        GameController.swayC.update();
    }
    
    /**
     * In screen modes 12 and 13 only, rebuilds the camera from the screen origin: full screen, or
     * the map size centered when the map is smaller. Unlike centerMapCamera, it does not add to
     * the current position.
     */
    public void updateMapCamera() {
        if (SceneController.screenMode == 13 || SceneController.screenMode == 12) {
            int offsetX = 0;
            int offsetY = 0;
            int width = SceneController.screenWidth;
            int height = SceneController.screenHeight;
            final int n2 = this.mapView.getWidth();
            if (n2 < width) {
                width = n2;
                offsetX = (SceneController.screenWidth - width) / 2;
            }
            final int mapHeight = this.mapView.getMapHeight();
            if (mapHeight < height) {
                height = mapHeight;
                offsetY = (SceneController.screenHeight - height) / 2;
            }
            this.mapCamera.setPosition(offsetX, offsetY);
            this.mapCamera.setSize(width, height);
        }
    }
    
    /**
     * The order matters. The camera follower must exist before follow(). loadCounters runs before
     * applyBattleResult, which may spawn enemies. The camera is placed and one map tick is run, so
     * the first frame is already positioned. The map track, element 0 of the file list, then loops
     * (-1). Finally goToLoad fades in through state 13, step 2.
     */
    private void startMap() {
        GameController.mapLoaded = false;
        GameScreen.keys.reset();
        this.resetBar();
        this.clearProgress();
        this.stopShake();
        this.updateSwayAll();
        this.flashActive = false;
        this.exitRequested = false;
        this.waitCount = 0;
        this.battleState = 1;
        this.prevBattleState = 1;
        (this.viewFollower = new ViewFollower(this.mapCamera, this.mapView)).snapToTarget = !this.battleMode;
        GameController.scenes.mainObject.onEnter();
        // A map with save data runs its saved scene event each time it starts.
        if (this.hasSaveData) {
            GameController.scenes.isFlagSet(this.saveFlag);
        }
        BattleScreen.getInstance().loadCounters();
        this.applyBattleResult();
        this.viewFollower.follow(GameController.scenes.mainObject, true);
        this.updateMapCamera();
        this.viewFollower.update();
        MovingActor.expandBounds(this.mapCamera.getRect());
        this.updateMap();
        this.mapView.invalidate();
        playMusic(getBgmFiles(this.mapId, this.mapSubId)[0], -1);
        FlagChecker.getInstance().start();
        this.goToLoad();
        GameController.pendingValue = 0;
    }
    
    /**
     * A saved x of 0 or below keeps the default main object. findByKind must find the saved
     * actor, since refreshMap is called on it.
     */
    private void applySaveState() {
        if (this.hasSaveData && this.saveX > 0) {
            GameController.scenes.mainObject = GameController.scenes.findByKind(this.saveX, this.saveY, this.saveDir);
        }
        GameController.scenes.mainObject.refreshMap();
    }
    
    /**
     * Clears the battle record; the item id uses -1 for none.
     */
    private void resetBattleVars() {
        this.currentBattle = null;
        GameController.battleReward = 0;
        GameController.battleGold = 0;
        GameController.battleExp = 0;
        GameController.battleItemId = -1;
    }
    
    public boolean isMapAt(final int mapId, final int mapSubId) {
        return this.mapId == mapId && this.mapSubId == mapSubId;
    }
    
    /**
     * True in state 1, the loading state.
     */
    public boolean isTitleState() {
        return this.getState() == 1;
    }
    
    /**
     * True under the same conditions as isMapActive, which already requires state 2.
     */
    public boolean isBattleActive() {
        if (!this.isMapActive()) {
            return false;
        }
        if (this.getState() != 2) {
            return false;
        }
        return true;
    }
    
    /**
     * Puts all three sway tables on frame n and applies them. With b set, it also vibrates for
     * swayA's frame times vibrateUnit. Example: frame 3 with a unit of 20 gives 60.
     */
    public void setSway(final int n, final boolean b) {
        setSwayOne(GameController.swayA, n);
        setSwayOne(GameController.swayB, n);
        setSwayOne(GameController.swayC, n);
        if (b) {
            vibrateWhenOn(GameController.swayA.getFrame() * GameScreen.vibrateUnit);
        }
    }
    
    /**
     * Sets and applies one frame right away, without waiting for the next update.
     */
    public static void setSwayOne(final Sound sound, final int frame) {
        sound.setFrame(frame);
        sound.apply();
    }
    
    /**
     * Returns all three sway tables to their start; startMap calls this so no shake carries into a
     * new map.
     */
    public void updateSwayAll() {
        GameController.swayA.reset();
        GameController.swayB.reset();
        GameController.swayC.reset();
    }
    
    /**
     * Vibrates only when the saved option flag is on.
     */
    public static void vibrateWhenOn(final int duration) {
        if (SaveData.optionFlag) {
            GameMidlet.getInstance().vibrate(duration);
        }
    }
    
    public boolean isWaiting() {
        return this.waitCount > 0;
    }
    
    /**
     * Finds the kind 14 actor whose id equals waitCount.
     */
    public NamedActor getNamedActor() {
        return (NamedActor)GameController.scenes.findByKindAndId(14, this.waitCount);
    }
    
    /**
     * Sends the player to the named actor's destination: its align x and y are the map id pair,
     * and its label width is the value for enterLevel. On the current map this applies at once and
     * clears the wait. Otherwise the wait stays set, and map 2_2 first starts a stage. The change
     * then goes straight to returnToPrevMap from state 35, or through state 5 and transition step
     * 3.
     */
    public void waitForActor(final int waitCount) {
        SaveData.playerState.reset();
        this.resetBattleVars();
        this.waitCount = waitCount;
        final NamedActor nk = this.getNamedActor();
        final int alignX = nk.getAlignX();
        final int alignY = nk.getAlignY();
        GameController.pendingValue = nk.getLabelWidth();
        final SceneManager scenes = GameController.scenes;
        if (this.isMapAt(alignX, alignY)) {
            scenes.mainObject.enterLevel(GameController.pendingValue);
            GameController.pendingValue = 0;
            this.waitCount = 0;
        }
        else {
            if (alignX == 2 && alignY == 2) {
                BattleScreen.getInstance().startStage();
            }
            if (this.state == 35) {
                this.returnToPrevMap();
            }
            else {
                this.startMapChange();
            }
        }
    }
    
    /**
     * Back to play: canvas stage 8, state 2.
     */
    public void returnToMap() {
        MainCanvas.getInstance().setStage((byte)8);
        this.setState((byte)2);
    }
    
    /**
     * Leaves play for start stage 4: saves, frees the map and clears the canvas pause and input
     * flags.
     */
    public void returnToStart() {
        this.resetBattleVars();
        this.saveProgress(false);
        this.resetGameState();
        this.currentBattle = null;
        MainCanvas.getInstance().pauseFlag = false;
        MainCanvas.getInstance().inputLocked = false;
        MainCanvas.getInstance().pauseMenuOpen = false;
        MainCanvas.getInstance().openedFromGame = false;
        MainCanvas.getInstance().setStage((byte)4);
        ShopLayout.reset();
    }
    
    /**
     * Same exit as returnToStart, but deletes every saved record instead of saving.
     */
    public void restartWithNewSave() {
        this.resetBattleVars();
        SaveData.deleteAllRecords();
        this.resetGameState();
        this.currentBattle = null;
        MainCanvas.getInstance().pauseFlag = false;
        MainCanvas.getInstance().inputLocked = false;
        MainCanvas.getInstance().pauseMenuOpen = false;
        MainCanvas.getInstance().openedFromGame = false;
        MainCanvas.getInstance().setStage((byte)4);
        ShopLayout.reset();
    }
    
    public void enterMapSimple(final int mapId, final int mapSubId) {
        this.enterMapWithFlag(mapId, mapSubId, false);
    }

    /**
     * Starts play on a map from the menus: the canvas leaves the menu for play stage 8.
     */
    public void startLevel(final int mapId, final int mapSubId) {
        MainCanvas.getInstance().enterGame();
        this.enterMapSimple(mapId, mapSubId);
    }
    
    /**
     * Pauses music, calls SaveData.clearAll, clears queued commands, then enters the map. The flag
     * is replaced once the map file is read.
     */
    public void enterMapWithFlag(final int mapId, final int mapSubId, final boolean battleMode) {
        this.battleMode = battleMode;
        pauseBgm();
        SaveData.clearAll();
        CommandQueue.getInstance().clear();
        this.enterMap(mapId, mapSubId);
    }
    
    /**
     * Saves with the named actor's destination as the stored map, then enters that map.
     */
    public void returnToPrevMap() {
        final NamedActor destination = this.getNamedActor();
        final int mapId = destination.getAlignX();
        final int mapSubId = destination.getAlignY();
        destination.getLabelWidth();
        this.saveProgress(true);
        this.enterMap(mapId, mapSubId);
    }
    
    /**
     * Writes the slot for the current map, marks that a record exists and saves the bag. It then
     * stores the map state, which also writes the player record.
     */
    public void saveProgress(final boolean toDestination) {
        SaveData.playerState.saveSlot(this.mapId, this.mapSubId);
        SaveData.setHasRecordFlag(true);
        SaveData.saveHasRecord();
        SaveData.saveBag();
        this.saveMapState(toDestination);
    }
    
    public void saveState() {
        this.saveMapState(false);
    }
    
    /**
     * Battle maps never write a position into playerState, but the player record is still saved.
     * With toDestination true the named actor's destination is stored, otherwise the current map,
     * position and facing are stored. In both cases only map ids below 10 are stored.
     */
    private void saveMapState(final boolean toDestination) {
        BattleScreen.getInstance().saveCounters();
        if (!this.battleMode) {
            if (toDestination) {
                final NamedActor namedActor = this.getNamedActor();
                if (namedActor != null) {
                    final int alignX = namedActor.getAlignX();
                    final int alignY = namedActor.getAlignY();
                    final int labelWidth = namedActor.getLabelWidth();
                    if (alignX < 10) {
                        SaveData.playerState.kind = (byte)alignX;
                        SaveData.playerState.level = (byte)alignY;
                        SaveData.playerState.mapIndex = (short)labelWidth;
                    }
                }
            }
            else if (this.mapId < 10) {
                SaveData.playerState.kind = this.mapId;
                SaveData.playerState.level = this.mapSubId;
                SaveData.playerState.lastSaveA = GameController.scenes.mainObject.getX();
                SaveData.playerState.lastSaveB = GameController.scenes.mainObject.getY();
                SaveData.playerState.stateFlags = (byte)GameController.scenes.mainObject.view.getType();
            }
        }
        SaveData.savePlayer();
    }
    
    /**
     * Starts the action of one script command; checkEvent later polls the same command type until
     * it reports done. Types without a case here do nothing.
     */
    public void handleEvent(final BoolUtil command) {
        switch (command.type) {
            case 3: {
                this.startProgress(command);
                break;
            }
            case 34: {
                this.startBlink(command);
                break;
            }
            case 23: {
                this.setSpriteFlag(command);
                break;
            }
            case 5: {
                this.applyFade(command);
                break;
            }
            case 14: {
                this.addActorFromEvent(command);
                break;
            }
            case 15: {
                this.moveActor(command);
                break;
            }
            case 16: {
                this.setActorMoveTo(command);
                break;
            }
            case 7: {
                this.handleChoice(command);
                break;
            }
            case 39: {
                // Type 39 adds args[1] of the item built from handle args[0] to the HUD.
                final ItemAction makeHandle = SceneManager.makeHandle(command.args[0]);
                Hud.getInstance().addItem(makeHandle, command.args[1]);
                break;
            }
            case 19: {
                this.spawnActor(command);
                break;
            }
            case 6: {
                this.setCountdown(command);
                break;
            }
            case 12: {
                this.applySpawn(command);
                break;
            }
            case 20: {
                this.setActorVisibility(command);
                break;
            }
            case 10: {
                this.addItem(command);
                break;
            }
            case 36: {
                // Type 36 starts a battle with the kind 13 pet whose id is args[0].
                this.setBattle((Pet)GameController.scenes.findByKind(13, 0, command.args[0]));
                break;
            }
            case 13: {
                this.spawnProjectile(command);
                break;
            }
            case 41: {
                FlagChecker.getInstance().clearFlag(command.args[0]);
                break;
            }
            case 40: {
                FlagChecker.getInstance().setFlag(command.args[0]);
                break;
            }
            case 33: {
                // Types 32 and 33 set or clear the primary marker sprite of an actor.
                this.clearMapTile(command.args[0], command.args[1], command.args[2]);
                break;
            }
            case 32: {
                this.setMapTile(command.args[0], command.args[1], command.args[2], command.args[3]);
                break;
            }
            case 31: {
                GameController.scenes.removeById(command.args[0]);
                break;
            }
            case 30: {
                GameController.scenes.spawnEffect(command.args[0], command.args[1], command.args[2], command.args[3]);
                break;
            }
            case 78: {
                // Type 78 sets a player flag; type 77 loads a sound effect.
                SaveData.playerState.setFlag(command.args[0]);
                break;
            }
            case 77: {
                MainCanvas.loadSoundEffect(command.args[0]);
                break;
            }
            case 37: {
                // Type 37 fills the text panel from the script's entry list; a null list leaves
                // the panel alone.
                final String[] entries2 = this.dataManager.getEntities().getEntries(command.args[0]);
                if (entries2 != null) {
                    this.textPanel.setLines(entries2);
                    break;
                }
                break;
            }
            case 28: {
                this.waitForActor((short)command.args[0]);
                break;
            }
            case 81: {
                ShopLayout.handleOpen(command);
                break;
            }
            case 82: {
                ShopLayout.handleClose(command);
                break;
            }
            case 38: {
                // Type 38 adds args[0] experience through the skill controller.
                BattleScreen.getInstance().controller.addExperience(command.args[0], -1);
                break;
            }
            case 35: {
                // Type 35 puts all sway tables on frame 1, without vibration.
                this.setSway(1, false);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Polls a running command and returns true when it is done. Types without a case finish at
     * once; type 37 finishes when the text panel stops.
     */
    public boolean checkEvent(final BoolUtil command) {
        byte b = 0;
        switch (command.type) {
            case 6: {
                b = (byte)(this.countdownTick(command) ? 1 : 0);
                break;
            }
            case 1: {
                b = (byte)(this.updateBarGrow(command) ? 1 : 0);
                break;
            }
            case 7: {
                b = (byte)(this.alwaysTrue(command) ? 1 : 0);
                break;
            }
            case 2: {
                b = (byte)(this.updateBarShrink(command) ? 1 : 0);
                break;
            }
            case 16: {
                b = (byte)(this.waitMoveDone(command) ? 1 : 0);
                break;
            }
            case 15: {
                b = (byte)(this.checkMoveDone(command) ? 1 : 0);
                break;
            }
            case 5: {
                b = (byte)(this.checkScriptDone(command) ? 1 : 0);
                break;
            }
            case 34: {
                b = (byte)(this.checkBlink(command) ? 1 : 0);
                break;
            }
            case 10: {
                b = (byte)(this.alwaysDone(command) ? 1 : 0);
                break;
            }
            case 23: {
                b = (byte)(this.alwaysTrueD(command) ? 1 : 0);
                break;
            }
            case 3: {
                b = (byte)(this.updateProgress(command) ? 1 : 0);
                break;
            }
            case 19: {
                b = (byte)(this.addActorDone(command) ? 1 : 0);
                break;
            }
            case 37: {
                b = (byte)(this.textPanel.isRunning() ? 0 : 1);
                break;
            }
            case 81: {
                b = (byte)(ShopLayout.checkOpen(command) ? 1 : 0);
                break;
            }
            case 82: {
                b = (byte)(ShopLayout.checkClose(command) ? 1 : 0);
                break;
            }
            default: {
                b = 1;
                break;
            }
            case 14: {
                b = (byte)(this.alwaysTrueC(command) ? 1 : 0);
                break;
            }
        }
        return b != 0;
    }
    
    /**
     * Builds a type 1 command, which grows the letterbox bars by step on each poll until limit.
     * Example: limit 20 and step 4, starting from 0, finish on the fifth poll.
     */
    public BoolUtil makeDelayEvent(final int limit, final int step) {
        final BoolUtil command = new BoolUtil();
        command.type = 1;
        command.args = new int[2];
        command.args[0] = limit;
        command.args[1] = step;
        return command;
    }
    
    /**
     * Overshoot is clamped to the limit on the finishing poll.
     */
    private boolean updateBarGrow(final BoolUtil command) {
        final int n = command.args[0];
        final int n2 = command.args[1];
        this.barSize += n2;
        if (this.barSize >= n) {
            this.barSize = (short)n;
            return true;
        }
        return false;
    }
    
    /**
     * Builds a type 2 command, which shrinks the bars by step on each poll down to limit. Example:
     * from 20 to 0 with step 5 takes four polls.
     */
    public BoolUtil makeShakeEvent(final int limit, final int step) {
        final BoolUtil command = new BoolUtil();
        command.type = 2;
        command.args = new int[2];
        command.args[0] = limit;
        command.args[1] = step;
        return command;
    }
    
    private boolean updateBarShrink(final BoolUtil command) {
        final int n = command.args[0];
        final int n2 = command.args[1];
        this.barSize -= n2;
        if (this.barSize <= n) {
            this.barSize = (short)n;
            return true;
        }
        return false;
    }
    
    private void resetBar() {
        this.barSize = 0;
    }
    
    /**
     * The top bar covers the area above the camera plus barSize. The bottom bar runs from barSize
     * above the camera's bottom edge to the bottom of the screen. Example: a camera from 0 to 320
     * on a 320-pixel screen with barSize 20 gives bands 0 to 20 and 300 to 320.
     */
    private void renderBlackBars(final Graphics g) {
        if (this.barSize > 0) {
            final int y = this.mapCamera.getY();
            final int n = y + this.mapCamera.getHeight();
            g.setColor(0);
            g.fillRect(0, 0, SceneController.screenWidth, this.barSize + y);
            g.fillRect(0, n - this.barSize, SceneController.screenWidth, this.barSize + SceneController.screenHeight - n);
        }
    }
    
    /**
     * Command 3 starts here, with screen y in args[0] and the flip flag in args[2]; args[1] is the
     * step that updateProgress reads.
     */
    private void startProgress(final BoolUtil command) {
        this.progressY = command.args[0];
        this.progressFlipped = BoolUtil.toBool(command.args[2]);
        this.progressValue = 0;
        this.progressActive = true;
    }
    
    /**
     * Adds the step on each poll and clamps at 100, hiding the bar when done. Example: step 30
     * gives 30, 60 and 90, then 100 on the fourth poll.
     */
    private boolean updateProgress(final BoolUtil command) {
        final int step = command.args[1];
        this.progressValue += step;
        if (this.progressValue >= 100) {
            this.progressValue = 100;
            this.progressActive = false;
            return true;
        }
        return false;
    }
    
    private void clearProgress() {
        this.progressActive = false;
    }
    
    /**
     * Unflipped, the bar is drawn as 100 minus the value, so it empties as the command runs.
     */
    private void renderProgress(final Graphics g) {
        if (this.progressActive) {
            Banner.drawProgress(g, this.progressFlipped ? this.progressValue : (100 - this.progressValue), this.progressY);
        }
    }
    
    /**
     * The counter advances once per rendered frame, picking flashColorA on even counts and
     * flashColorB on odd ones.
     */
    private void renderBlink(final Graphics g) {
        if (this.flashActive) {
            ++this.flashCounter;
            Fonts.fillBackground(g, (this.flashCounter % 2 == 0) ? this.flashColorA : this.flashColorB);
        }
    }
    
    /**
     * Builds a type 34 command; the blink runs until the counter passes frames. Example: 6 ends at
     * the first poll after seven rendered frames.
     */
    public BoolUtil makeDelayEvent2(final int frames) {
        final BoolUtil command = new BoolUtil(34);
        command.args = new int[1];
        command.args[0] = frames;
        return command;
    }
    
    private void startBlink(final BoolUtil command) {
        this.flashCounter = 0;
        this.flashActive = true;
    }
    
    private boolean checkBlink(final BoolUtil command) {
        final boolean b = this.flashCounter > command.args[0];
        if (b) {
            this.flashActive = false;
        }
        return b;
    }
    
    public BoolUtil makeFadeEvent(final int handleId) {
        final BoolUtil command = new BoolUtil();
        command.type = 5;
        command.args = new int[1];
        command.args[0] = handleId;
        return command;
    }
    
    /**
     * Runs script handle args[0] in mode 3; checkScriptDone then polls until the script is
     * inactive.
     */
    private void applyFade(final BoolUtil command) {
        this.runScript(command.args[0], (byte)3);
    }
    
    /**
     * Updates the script on each poll and reports done once it is no longer active.
     */
    private boolean checkScriptDone(final BoolUtil command) {
        this.dataManager.update();
        return !this.dataManager.isActive();
    }
    
    /**
     * Builds a type 6 command. handleEvent loads the frame count, and each poll subtracts one.
     * Example: 3 finishes on the third poll.
     */
    public BoolUtil makeGiveEvent(final int frames) {
        final BoolUtil command = new BoolUtil();
        command.type = 6;
        command.args = new int[1];
        command.args[0] = frames;
        return command;
    }
    
    private void setCountdown(final BoolUtil command) {
        this.countdown = command.args[0];
    }
    
    private boolean countdownTick(final BoolUtil command) {
        boolean done = false;
        --this.countdown;
        if (this.countdown <= 0) {
            done = true;
        }
        return done;
    }
    
    public BoolUtil makeWaitEvent(final int choice) {
        final BoolUtil command = new BoolUtil();
        command.type = 7;
        command.args = new int[1];
        command.args[0] = choice;
        return command;
    }
    
    /**
     * Choice 1 sends the canvas to stage 20, 2 enters state 19 and 4 enters state 35. Any other
     * value, 3 included, does nothing.
     */
    private void handleChoice(final BoolUtil command) {
        final short n = (short)command.args[0];
        if (n == 1) {
            MainCanvas.getInstance().setStage((byte)20);
        }
        else if (n == 2) {
            this.setState((byte)19);
        }
        else if (n != 3 && n == 4) {
            this.setState((byte)35);
        }
    }
    
    private boolean alwaysTrue(final BoolUtil command) {
        return true;
    }
    
    /**
     * Builds a type 10 command, which passes its id to scenes.isFlagSet and finishes at once.
     */
    public BoolUtil makeMsgEvent(final int eventId) {
        final BoolUtil command = new BoolUtil();
        command.type = 10;
        command.args = new int[1];
        command.args[0] = eventId;
        return command;
    }
    
    private void addItem(final BoolUtil c) {
        final int eventId = c.args[0];
        GameController.scenes.isFlagSet(eventId);
    }
    
    private boolean alwaysDone(final BoolUtil command) {
        return true;
    }
    
    public BoolUtil makeSpawnEvent(final int a1, final int a2, final int a3, final int a4, final int a5, final int a6) {
        final BoolUtil command = new BoolUtil();
        command.type = 12;
        command.args = new int[6];
        command.args[0] = a1;
        command.args[1] = a2;
        command.args[2] = a3;
        command.args[3] = a4;
        command.args[4] = a5;
        command.args[5] = a6;
        return command;
    }
    
    /**
     * Spawns an effect from six args; args[4] goes in as the byte argument between args[1] and
     * args[2]. A frame count of 0 becomes 1.
     */
    private void applySpawn(final BoolUtil c) {
        final int n1 = c.args[0];
        final int n = c.args[1];
        final int n2 = c.args[2];
        final int n3 = c.args[3];
        final int n4 = c.args[4];
        int n5 = c.args[5];
        if (n5 == 0) {
            n5 = 1;
        }
        GameController.scenes.createEffect(n1, n, (byte)n4, n2, n3).setFrames(n5);
    }
    
    public BoolUtil makeProjectileEvent(final int a1, final int a2, final int a3, final int a4, final int a5, final int a6, final int a7) {
        final BoolUtil command = new BoolUtil();
        command.type = 13;
        command.args = new int[7];
        command.args[0] = a1;
        command.args[1] = a2;
        command.args[2] = a3;
        command.args[3] = a4;
        command.args[4] = a5;
        command.args[5] = a6;
        command.args[6] = a7;
        return command;
    }
    
    /**
     * Attaches an effect to the actor found from args 2 to 4; args[1] is also written to the
     * projectile's ticker width. A frame count of 0 becomes 1.
     */
    private void spawnProjectile(final BoolUtil c) {
        final int n1 = c.args[0];
        final int n2 = c.args[1];
        final int n3 = c.args[2];
        final int n4 = c.args[3];
        final int n5 = c.args[4];
        final int n6 = c.args[5];
        int n7 = c.args[6];
        if (n7 == 0) {
            n7 = 1;
        }
        final MovingActor target = GameController.scenes.findByKind(n3, n4, n5);
        final Projectile projectile = GameController.scenes.createEffectOn(n1, n2, (byte)n6, target);
        projectile.ticker.width = (short)n2;
        projectile.setFrames(n7);
    }
    
    public BoolUtil makeMoveEvent(final int a1, final int a2, final int a3) {
        final BoolUtil command = new BoolUtil();
        command.type = 14;
        command.args = new int[3];
        command.args[0] = a1;
        command.args[1] = a2;
        command.args[2] = a3;
        return command;
    }
    
    /**
     * Type 14 makes the camera follow the actor named by args 0 to 2, with the snap flag set.
     */
    private void addActorFromEvent(final BoolUtil command) {
        final MovingActor actor = this.getActor(command.args, 0);
        this.viewFollower.follow(actor, true);
    }
    
    private boolean alwaysTrueC(final BoolUtil command) {
        return true;
    }
    
    public BoolUtil makeCheckEvent(final int a1, final int a2, final int a3) {
        final BoolUtil command = new BoolUtil();
        command.type = 15;
        command.args = new int[3];
        command.args[0] = a1;
        command.args[1] = a2;
        command.args[2] = a3;
        return command;
    }
    
    /**
     * Type 15 scrolls the camera to args[0], args[1] at speed args[2]; checkMoveDone finishes on
     * arrival.
     */
    private void moveActor(final BoolUtil c) {
        final int n = c.args[0];
        final int n2 = c.args[1];
        final int n3 = c.args[2];
        this.viewFollower.scrollTo(n, n2, n3, false);
    }
    
    private boolean checkMoveDone(final BoolUtil command) {
        return this.viewFollower.isArrived();
    }
    
    public BoolUtil makeMoveToEvent(final int a1, final int a2, final int a3, final int a4) {
        final BoolUtil command = new BoolUtil();
        command.type = 16;
        command.args = new int[4];
        command.args[0] = a1;
        command.args[1] = a2;
        command.args[2] = a3;
        command.args[3] = a4;
        return command;
    }
    
    /**
     * Type 16 scrolls to the actor's cell at speed args[3]; on arrival, waitMoveDone makes the
     * camera follow that actor.
     */
    private void setActorMoveTo(final BoolUtil c) {
        final int speed = c.args[3];
        final MovingActor actor = this.getActor(c.args, 0);
        final int targetOffset = this.viewFollower.cellLeft(actor);
        final int centerOffset = this.viewFollower.centerOffset(actor);
        this.viewFollower.scrollTo(targetOffset, centerOffset, speed, false);
    }
    
    private boolean waitMoveDone(final BoolUtil command) {
        final boolean arrived = this.viewFollower.isArrived();
        if (arrived) {
            final MovingActor actor = this.getActor(command.args, 0);
            this.viewFollower.follow(actor, true);
        }
        return arrived;
    }
    
    /**
     * Reads three ints starting at position n and passes them to findByKind. Example: {7, 0, 3}
     * from position 0 looks up findByKind(7, 0, 3).
     */
    public MovingActor getActor(final int[] array, int n) {
        final int n1 = array[n++];
        final int n2 = array[n++];
        final int n3 = array[n];
        return GameController.scenes.findByKind(n1, n2, n3);
    }
    
    /**
     * Type 19 swaps another actor in for the main object, which must be a BattleScreen here. The
     * main object is hidden, and the actor takes its position and facing with the state in
     * args[3]; the camera then follows the actor.
     */
    private void spawnActor(final BoolUtil c) {
        final int n1 = c.args[0];
        final int n = c.args[1];
        final int n2 = c.args[2];
        final int n3 = c.args[3];
        final BattleScreen battleScreen = (BattleScreen)GameController.scenes.mainObject;
        final MovingActor actor = GameController.scenes.findByKind(n1, n, n2);
        battleScreen.setVisible(false);
        final byte direction = battleScreen.getDirection();
        final int x = battleScreen.getX();
        final int y = battleScreen.getY();
        actor.setState((byte)n3, direction);
        actor.setPosition(x, y);
        actor.setVisible(true);
        this.viewFollower.follow(actor, false);
    }
    
    private boolean addActorDone(final BoolUtil command) {
        return true;
    }
    
    /**
     * Type 20: an args[3] of 2 toggles visibility, and other values go through BoolUtil.toBool. A
     * missing actor is skipped.
     */
    private void setActorVisibility(final BoolUtil c) {
        final int n1 = c.args[0];
        final int n = c.args[1];
        final int n2 = c.args[2];
        final MovingActor actor = GameController.scenes.findByKind(n1, n, n2);
        boolean visible;
        if (c.args[3] == 2) {
            visible = actor != null && !actor.isVisibleFlag();
        }
        else {
            visible = BoolUtil.toBool(c.args[3]);
        }
        if (actor != null) {
            actor.setVisible(visible);
        }
    }
    
    /**
     * Type 23 sets animation type 2 when args[3] is true and 0 otherwise; a missing actor is
     * skipped.
     */
    private void setSpriteFlag(final BoolUtil c) {
        final int n1 = c.args[0];
        final int n = c.args[1];
        final int n2 = c.args[2];
        final boolean flipped = BoolUtil.toBool(c.args[3]);
        final MovingActor object = GameController.scenes.findByKind(n1, n, n2);
        if (object != null) {
            object.view.setAnimType(flipped ? 2 : 0);
        }
    }
    
    private boolean alwaysTrueD(final BoolUtil command) {
        return true;
    }
    
    /**
     * Starts the border shake at 1; renderShake grows it each frame.
     */
    public void startShake() {
        this.shakeTimer = 1;
    }
    
    public void stopShake() {
        this.shakeTimer = 0;
    }
    
    /**
     * Builds the border painter and its two colors; call this before startShake.
     */
    public void initScreenFlash() {
        final int colorA = 5111808;
        final int colorB = 15728640;
        this.screenFlash = new DialogBox(6, true);
        this.screenFlash.setColors(colorA, colorB);
    }
    
    /**
     * Draws the border pushed shakeTimer pixels off screen on each side, then advances the timer
     * and stops once it reaches the thickness. Example: a thickness of 6 draws five frames, at
     * timer values 1 to 5.
     */
    private void renderShake(final Graphics g) {
        if (this.shakeTimer > 0) {
            final int thickness = this.screenFlash.getThickness();
            final int top = -this.shakeTimer;
            final int bottom = SceneController.screenHeight - thickness + this.shakeTimer;
            final int left = -this.shakeTimer;
            final int right = SceneController.screenWidth - thickness + this.shakeTimer;
            this.screenFlash.drawHorizontal(g, 0, top, SceneController.screenWidth, false);
            this.screenFlash.drawHorizontal(g, 0, bottom, SceneController.screenWidth, true);
            this.screenFlash.drawVertical(g, left, 0, SceneController.screenHeight, false);
            this.screenFlash.drawVertical(g, right, 0, SceneController.screenHeight, true);
            ++this.shakeTimer;
            if (this.shakeTimer >= thickness) {
                this.shakeTimer = 0;
            }
        }
    }
    
    /**
     * On the next update, state 5 moves to transition step 3, which ends in returnToPrevMap.
     */
    public void startMapChange() {
        this.setState((byte)5);
    }
    
    private void onTitleChoice() {
        this.goToTitle();
    }
    
    private void renderMenu(final Graphics g) {
        this.renderHud(g);
    }
    
    /**
     * Step 2 fades in a freshly started map.
     */
    public void goToLoad() {
        this.transitionStep = 2;
        this.setState((byte)13);
    }
    
    /**
     * Step 3 leads to returnToPrevMap. Steps 4, 6 and 7 lead to the continue query, the battle map
     * and the saved map.
     */
    public void goToTitle() {
        this.transitionStep = 3;
        this.setState((byte)13);
    }
    
    public void goToMap() {
        this.transitionStep = 4;
        this.setState((byte)13);
    }
    
    public void goToBattle() {
        this.transitionStep = 6;
        this.setState((byte)13);
    }
    
    public void goToStart() {
        this.transitionStep = 7;
        this.setState((byte)13);
    }
    
    private void initDefaultTransition() {
        this.transition = new Ripple(0, 0, SceneController.screenWidth, SceneController.screenHeight, 16, 2);
    }
    
    /**
     * Every step gets a new ripple. The default is replaced, for steps 2 to 7, by one built with
     * 10 instead of 16; step 2 uses a last argument of -2 where the others use 2.
     */
    private void initTransition() {
        this.initDefaultTransition();
        switch (this.transitionStep) {
            case 2: {
                this.transition = new Ripple(0, 0, SceneController.screenWidth, SceneController.screenHeight, 10, -2);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                this.transition = new Ripple(0, 0, SceneController.screenWidth, SceneController.screenHeight, 10, 2);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Acts only once the ripple ends. Each step then leaves state 13, so the action runs once.
     */
    private void updateTransition() {
        if (this.transition.isFinished()) {
            switch (this.transitionStep) {
                case 2: {
                    // Non-battle maps start the story script and play. Battle maps set the entry
                    // pose (action 120) and show the help sprite in state 32 first. Because
                    // isSoundReady returns true, the fallback to state 2 is never taken.
                    if (!this.battleMode) {
                        this.updateStory();
                        this.setState((byte)2);
                        break;
                    }
                    if (isSoundReady()) {
                        GameController.scenes.mainObject.setDirection((byte)120);
                        this.setState((byte)32);
                        break;
                    }
                    this.setState((byte)2);
                    break;
                }
                case 3: {
                    this.returnToPrevMap();
                    break;
                }
                case 4: {
                    this.setState((byte)6);
                    break;
                }
                case 5: {
                    this.setState((byte)3);
                    break;
                }
                case 6: {
                    // Saves the current map, then enters the pet's battle map as a battle. The pet
                    // stays in currentBattle across the reset, so applyBattleResult can read it.
                    this.currentBattle.onFinish();
                    this.saveProgress(false);
                    this.enterMapWithFlag(this.currentBattle.battleMapId, this.currentBattle.battleMapSubId, true);
                    this.currentBattle.clearView();
                    break;
                }
                case 7: {
                    // Saves, then re-enters the map stored by setBattle as a non-battle map.
                    this.saveProgress(false);
                    this.enterMapWithFlag(this.savedMapId, this.savedMapSubId, false);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Step 2 draws the new map under the ripple; other steps draw only the ripple.
     */
    private void renderTransition(final Graphics g) {
        switch (this.transitionStep) {
            case 2: {
                this.renderHud(g);
                break;
            }
            default: {
                break;
            }
        }
        this.renderRipple(g);
    }
    
    private void renderRipple(final Graphics g) {
        this.transition.advance();
        this.transition.draw(g);
    }
    
    /**
     * A missing name, or a single space, means no story. Otherwise the player loads the file with
     * the current font.
     */
    private void startStory() {
        if (!this.hasStoryFile()) {
            return;
        }
        this.storyScript = new ScriptModel();
        (this.storyPlayer = new ScriptPlayer(this.storyScript)).load(this.storyFile, Fonts.getFontId());
    }
    
    private boolean hasStoryFile() {
        return this.storyFile != null && !this.storyFile.equals(" ");
    }
    
    /**
     * Starts the story when play begins at the end of transition step 2.
     */
    private void updateStory() {
        if (!this.hasStoryFile()) {
            return;
        }
        this.storyScript.start();
    }
    
    /**
     * Advances the story script once per overlay update.
     */
    private void stopStory() {
        if (!this.hasStoryFile()) {
            return;
        }
        this.storyScript.advance();
    }
    
    /**
     * Draws the story with font 2 and its own colors just above the screen center, then restores
     * font 0.
     */
    private void renderStoryText(final Graphics g) {
        if (!this.hasStoryFile()) {
            return;
        }
        if (!this.storyScript.isShowing()) {
            return;
        }
        Fonts.setFont(2);
        Fonts.setBgColor(16766038);
        Fonts.setTextColor(5913891);
        final int x = SceneController.originX;
        final int y = SceneController.originY - 4;
        this.storyPlayer.paint(g, x, y, 33);
        Fonts.setFont(0);
    }
    
    /**
     * Battle maps only, at load step 70: loads two sheets from /r21 and builds the digit popup.
     */
    public void initShopSprites() {
        SpriteCache.loadSheets("/r21", new int[] { 2100001, 2100002 }, (int[][])null, false);
        this.initMessageBoxes();
    }
    
    /**
     * Remembers the current map so that transition step 7 can return there. The pet's map-file
     * fields hold the battle: its map, reward group, placement and layout (battleId), spawn set,
     * boss kind, bonus scene event and enemy level. onFinish hides the pet for its duration.
     */
    public void setBattle(final Pet currentBattle) {
        this.currentBattle = currentBattle;
        this.currentBattle.onFinish();
        this.savedMapId = this.mapId;
        this.savedMapSubId = this.mapSubId;
        GameController.battleItemId = currentBattle.enemyLevel;
        this.goToBattle();
    }
    
    /**
     * Runs on every startMap but acts only while a battle is pending. kindLevels is indexed in
     * parallel with the spawn set's kinds, so it needs at least as many entries. A boss is spawned
     * only for a boss kind above 0.
     */
    private void applyBattleResult() {
        if (this.currentBattle != null) {
            GameController.battleReward = this.currentBattle.rewardGroup;
            final LevelTemplate template = Tables.getTemplate(this.currentBattle.battleId);
            GameController.scenes.mainObject.enterLevel(template.level);
            System.out.println(this.currentBattle.spawnSetId);
            final SpawnSet set = Tables.getSet(this.currentBattle.spawnSetId);
            if (set != null) {
                System.out.println("有");
                for (int i = 0; i < set.kinds.length; i++) {
                    GameController.scenes.createKind(set.kinds[i], this.currentBattle.enemyLevel).enterLevel(template.kindLevels[i]);
                }
            }
            if (this.currentBattle.bossKind > 0) {
                GameController.scenes.createKind(this.currentBattle.bossKind, this.currentBattle.enemyLevel).enterLevel(template.bossLevel);
            }
            BattleScreen.getInstance().enterLevel(template.level);
            // Map 11 at level 99 opens the shop only once; player flag 999 records it.
            // skillBgSprite is already loaded by then, at load step 80.
            if (this.mapId == 11 && template.level == 99 && SaveData.playerState.hasFlag(999) == 0) {
                ShopLayout.open(this.skillBgSprite.getType());
                SaveData.playerState.setFlag(999);
            }
        }
        refreshPendingItems();
    }
    
    /**
     * With a reward group above 0, the results countdown starts at 45 frames. Battle gold becomes
     * the panel's left icon id and battle experience its right icon id, with the item id as group.
     * A bonus event id goes to scenes.isFlagSet. Clearing the record also nulls currentBattle, so
     * later calls return at once.
     */
    public void grantBattleRewards() {
        if (this.currentBattle == null) {
            return;
        }
        if (GameController.battleReward > 0) {
            this.setupBattleUI(45, GameController.battleReward, GameController.battleGold, GameController.battleExp, GameController.battleItemId);
        }
        if (this.currentBattle.bonusEventId > 0) {
            GameController.scenes.isFlagSet(this.currentBattle.bonusEventId);
        }
        this.resetBattleVars();
    }
    
    /**
     * Checked on every map update in battle mode: rewards once the scene reports the battle
     * cleared, and the exit once the results panel has been confirmed.
     */
    public void finishBattle() {
        if (GameController.scenes.isBattleCleared()) {
            this.grantBattleRewards();
        }
        if (this.exitRequested) {
            this.setState((byte)34);
        }
    }
    
    /**
     * Adds to the totals shown on the results panel; resetBattleVars zeroes them.
     */
    public static void addBattleExp(final int n) {
        GameController.battleExp += n;
    }
    
    public static void addBattleGold(final int n) {
        GameController.battleGold += n;
    }
    
    /**
     * Sets the countdown and builds the results window. The title uses frame 1 when rightIconId is
     * 0, there is one entry per item id from group rewardId, and the right icon id is resolved
     * through SkillController with groupId and the hero level.
     */
    public void setupBattleUI(final int resultTimer, final int rewardId, final int leftIconId, int rightIconId, final int groupId) {
        this.resultTimer = resultTimer;
        this.panelTitle = SpriteCache.loadSprite(5004018);
        if (rightIconId == 0) {
            this.panelTitle.setFrame(1);
        }
        else {
            this.panelTitle.setFrame(0);
        }
        this.panelWindow = new ItemList(null);
        final ItemSlot[] entries = buildEntries(rewardId);
        this.panelWindow.setEntries(entries);
        if (rightIconId != 0) {
            rightIconId = SkillController.resolve(rightIconId, groupId, BattleScreen.getInstance().animator.level);
        }
        this.panelWindow.setIconIds(leftIconId, rightIconId);
        this.setPanelState((byte)1);
        this.shopPanel = GridLayout.create(SpriteCache.loadSprite(5004010), 170, 60, 2, 2, 2, 2);
        final SpriteInfo spriteInfo = SpriteCache.getSpriteInfo(5004001);
        final Texture firstImage = SpriteCache.getFirstImage(5004001);
        this.shopFrame = GridLayout.create(new Sprite(firstImage, spriteInfo), 176, 115, 2, 2, 2, 2);
        // The frame is centered: on a 240-pixel-wide screen, (240 - 176) / 2 gives 32. The inner
        // panel then sits 3 pixels right of and 29 below the frame.
        this.shopFrame.setViewOffset((SceneController.screenWidth - 176) / 2, (SceneController.screenHeight - 115) / 2);
        this.shopPanel.setViewOffset(this.shopFrame.getOffsetX() + 3, this.shopFrame.getOffsetY() + 29);
        int offset;
        if (SceneController.isLandscape) {
            offset = 159;
        }
        else {
            offset = 17;
        }
        // The confirm icon sits 159 pixels from the frame's left edge in landscape and 17
        // otherwise, level with the help button.
        MainCanvas.confirmIcon.setPosition(offset + this.shopFrame.getOffsetX(), this.shopFrame.getOffsetY() + this.shopFrame.getScrollY() - 3);
    }
    
    /**
     * Groups the reward group's actions by template id and makes one HUD slot per id, with the
     * group size as its count. Example: ids 5, 5 and 9 give two slots with counts 2 and 1, in the
     * map's enumeration order.
     */
    public static ItemSlot[] buildEntries(final int n) {
        final ItemAction[] makeHandles = SceneManager.createHandles(n);
        final IntMap multiMap = new IntMap();
        for (int i = 0; i < makeHandles.length; ++i) {
            final ItemAction action = makeHandles[i];
            if (multiMap.get(action.template.id) == null) {
                final Vector vector = new Vector();
                vector.addElement(action);
                multiMap.put(action.template.id, vector);
            }
            else {
                ((Vector)multiMap.get(action.template.id)).addElement(action);
            }
        }
        final ItemSlot[] array = new ItemSlot[multiMap.size()];
        final Enumeration elements = multiMap.elements();
        int n2 = 0;
        while (elements.hasMoreElements()) {
            final Vector vector2 = (Vector)elements.nextElement();
            array[n2] = Hud.createSlot((ItemAction)vector2.elementAt(0), vector2.size());
            ++n2;
        }
        return array;
    }
    
    /**
     * Runs only from updateMap; reaching 0 opens the results panel in state 30.
     */
    private void updateResultTimer() {
        if (this.resultTimer > 0) {
            --this.resultTimer;
            if (this.resultTimer == 0) {
                this.setState((byte)30);
            }
        }
    }
    
    /**
     * Entering sub-state 2 shows the selected entry in the item panel.
     */
    private void setPanelState(final byte panelState) {
        this.panelState = panelState;
        switch (this.panelState) {
            case 2: {
                ItemPanel.getInstance().setItem(this.panelWindow.getSelected(), false);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Sub-state 2 closes the detail on fire, back or OK. In sub-state 1, confirm applies the
     * results: the right icon goes to extraCounter, the left icon goes in as experience and the
     * entries become HUD items. It then returns to the map with exitRequested set, and clears keys
     * and touch so the press is not reused.
     */
    private void updatePanel() {
        switch (this.panelState) {
            case 2: {
                if (!MainCanvas.isFirePressed() && !Input.isBackPressed() && !GameScreen.keys.isPressed(Flags.KEY_OK)) {
                    break;
                }
                this.setPanelState((byte)1);
                ItemPanel.getInstance().reset();
                break;
            }
            case 1: {
                if (MainCanvas.isFirePressed() || MainCanvas.getInstance().checkKeyArea(MainCanvas.confirmIcon.getArea(), 0)) {
                    this.exitRequested = true;
                    BattleScreen.getInstance().extraCounter.setValue(this.panelWindow.rightIconId);
                    BattleScreen.getInstance().controller.addExperience(this.panelWindow.leftIconId, -1);
                    Hud.getInstance().setItems(this.panelWindow.getEntries());
                    this.returnToMap();
                    game.menu.Hud.clearKeys();
                    GameScreen.keys.reset();
                    GameScreen.touch.reset();
                }
                GameController.helpPanel.update();
                // A help click opens the detail when an entry is selected. Either way, it skips
                // moving the selection in that frame.
                if (GameController.helpPanel.isClicked()) {
                    if (this.panelWindow.getSelected() != null) {
                        this.setPanelState((byte)2);
                    }
                    break;
                }
                this.panelWindow.moveSelection();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws the results window over the map HUD; the help button shows only when there are
     * entries.
     */
    private void renderPanelOverlay(final Graphics g) {
        this.renderHud(g);
        this.shopFrame.paintWithCursor(g, true, 16100608);
        this.shopPanel.paintWithCursor(g, true, 3761438);
        this.panelWindow.paint(g, this.shopPanel.getOffsetX(), this.shopPanel.getOffsetY());
        this.panelTitle.paint(g, SceneController.originX, this.shopFrame.getOffsetY() + 20);
        MainCanvas.confirmIcon.paint(g);
        if (this.panelWindow.getEntries().length != 0) {
            GameController.helpPanel.setPosition(SceneController.originX, this.shopFrame.getOffsetY() + this.shopFrame.getScrollY() - 3);
            GameController.helpPanel.paint(g);
        }
        ItemPanel.getInstance().paint(g, MainScreen.getInstance().offsetX, MainScreen.getInstance().offsetY);
    }
    
    /**
     * Shows the actor's bar at x screenWidth minus 70, y 20, using its frame from getZero, for 50
     * frames.
     */
    public static void setFocusItem(final MovingActor focusItem) {
        GameController.focusItemX = SceneController.screenWidth - 70;
        GameController.focusItem = focusItem;
        GameController.focusItemSlot = focusItem.getZero();
        GameController.barSprite.setPosition(GameController.focusItemX, 20);
        GameController.focusTimer = 50;
    }
    
    /**
     * Clears the focus actor when its timer runs out or when it reports flipped.
     */
    private static void updateFocus() {
        if (GameController.focusTimer > 0) {
            --GameController.focusTimer;
            if (GameController.focusTimer == 0) {
                GameController.focusItem = null;
            }
        }
        if (GameController.focusItem != null && GameController.focusItem.isFlipped()) {
            GameController.focusItem = null;
        }
    }
    
    /**
     * The fill width is 61 times getPadX over getPadY. Example: 30 of 60 gives 30 pixels. The
     * level digits are drawn left of the bar.
     */
    private static void renderFocusItem(final Graphics g) {
        if (GameController.focusItem != null) {
            GameController.barSprite.drawFrame(g, GameController.focusItemSlot, 0, GameController.focusItemX, 20);
            Fonts.saveClip(g);
            final int n2 = 61 * GameController.focusItem.getPadX() / GameController.focusItem.getPadY();
            Fonts.drawBox(g, GameController.focusItemX + 3, 0, n2, SceneController.screenHeight);
            GameController.barSprite.drawFrame(g, 18, 0, GameController.focusItemX, 20);
            Fonts.restoreClip(g);
            Fonts.drawImage(g, GameController.iconSprite, GameController.focusItemX - 16, 20, 40);
            final int[] toDigits = PixelMath.toDigits(GameController.focusItem.animator.level);
            GameController.numberFont.drawDigits(g, toDigits, GameController.focusItemX - 18, 20, 0, 36);
        }
    }
    
    /**
     * Gives the marker of the actor named by the first three args a primary sprite from 5010002 at
     * the given frame. With no such actor, nothing changes.
     */
    public void setMapTile(final int n, final int n2, final int n3, final int frame) {
        final SpriteHolder marker = this.getMarker(n, n2, n3);
        if (marker != null) {
            final Sprite loadSprite = SpriteCache.loadSprite(5010002);
            loadSprite.setFrame(frame);
            marker.setPrimary(loadSprite);
        }
    }
    
    /**
     * Removes that marker's primary sprite.
     */
    public void clearMapTile(final int n, final int n2, final int n3) {
        final SpriteHolder marker = this.getMarker(n, n2, n3);
        if (marker != null) {
            marker.setPrimary(null);
        }
    }
    
    /**
     * Same as setMapTile, but sets the view sprite from 5010001.
     */
    public void setMapTileAlt(final int n, final int n2, final int n3, final byte b) {
        final SpriteHolder marker = this.getMarker(n, n2, n3);
        if (marker != null) {
            final Sprite loadSprite = SpriteCache.loadSprite(5010001);
            loadSprite.setFrame(b);
            marker.setView(loadSprite);
        }
    }
    
    public void clearMapTileAlt(final int n, final int n2, final int n3) {
        final SpriteHolder marker = this.getMarker(n, n2, n3);
        if (marker != null) {
            marker.setView((Sprite)null);
        }
    }
    
    /**
     * Returns the owner of the actor found, or null when there is none.
     */
    private SpriteHolder getMarker(final int n, final int n2, final int n3) {
        SpriteHolder marker = null;
        final MovingActor actorAt = GameController.scenes.findByKind(n, n2, n3);
        if (actorAt != null) {
            marker = actorAt.getOwner();
        }
        return marker;
    }
    
    public boolean isPaused() {
        return false;
    }
    
    /**
     * Builds the overview map: a view of mapView with 6-pixel cells on its own camera, four edge
     * buttons for scrolling, and zoom buttons placed according to whether the platform id is 18.
     */
    private void initMenu() {
        this.menuCamera = new FontMetrics(0, 0, SceneController.screenWidth, SceneController.screenHeight);
        (this.menuCursor = new MapView(6, 6)).setMap(this.mapView);
        this.menuCursor.setViewport(this.menuCamera);
        final Sprite loadSprite = SpriteCache.loadSprite(5010004);
        (this.menuButtons = new MenuButton[4])[0] = new MenuButton(loadSprite, 11, 11, false);
        this.menuButtons[1] = new MenuButton(loadSprite, 12, 12, false);
        this.menuButtons[2] = new MenuButton(loadSprite, 13, 13, false);
        this.menuButtons[3] = new MenuButton(loadSprite, 14, 14, false);
        this.menuButtons[0].setPosition(SceneController.originX, 2);
        this.menuButtons[0].setKey(Flags.KEY_UP);
        this.menuButtons[1].setPosition(SceneController.originX, SceneController.screenHeight - 2);
        this.menuButtons[1].setKey(Flags.KEY_DOWN);
        this.menuButtons[2].setPosition(2, SceneController.originY);
        this.menuButtons[2].setKey(Flags.KEY_LEFT);
        this.menuButtons[3].setPosition(SceneController.screenWidth - 2, SceneController.originY);
        this.menuButtons[3].setKey(Flags.KEY_RIGHT);
        this.menuConfirm = new MenuButton(SpriteCache.loadSprite(5010005), 2, 3, false);
        this.menuCancel = new MenuButton(SpriteCache.loadSprite(5010005), 0, 1, false);
        this.menuConfirm.setKey(Flags.KEY_FIRE);
        this.menuCancel.setKey(Flags.KEY_BACK);
        if (SceneController.platformId == 18) {
            this.menuCancel.setPosition(SceneController.screenWidth - 2, 22);
            this.menuConfirm.setPosition(71, 22);
        }
        else {
            this.menuCancel.setPosition(SceneController.screenWidth - 2, 36);
            this.menuConfirm.setPosition(SceneController.screenWidth - 2, 18);
        }
    }
    
    /**
     * Entering state 31 sets 8-pixel cells and places the view on the main object.
     */
    private void resetMenuView() {
        this.menuCursor.setSize(8, 8);
        this.menuCursor.placeEntity(GameController.scenes.mainObject);
    }
    
    /**
     * Confirm shrinks the cells by one, down to 1; cancel grows them, up to 16. Example: 8 becomes
     * 7 or 9. Only one 10-pixel scroll runs per frame, with up checked first. The pause button
     * returns to the map only when no direction is active.
     */
    private void updateMenu() {
        this.menuConfirm.update();
        this.menuCancel.update();
        if (this.menuConfirm.isClicked()) {
            int cellSize = this.menuCursor.getCellSize() - 1;
            if (cellSize <= 1) {
                cellSize = 1;
            }
            this.menuCursor.setSize(cellSize, cellSize);
        }
        else if (this.menuCancel.isClicked()) {
            int cellSize = this.menuCursor.getCellSize() + 1;
            if (cellSize >= 16) {
                cellSize = 16;
            }
            this.menuCursor.setSize(cellSize, cellSize);
        }
        int n = 0;
        while (n < this.menuButtons.length) {
            this.menuButtons[n].update();
            ++n;
        }
        if (GameScreen.keys.isHeld(Flags.KEY_UP) || this.menuButtons[0].isClicked()) {
            this.menuCamera.scrollY(-10);
        }
        else if (GameScreen.keys.isHeld(Flags.KEY_DOWN) || this.menuButtons[1].isClicked()) {
            this.menuCamera.scrollY(10);
        }
        else if (GameScreen.keys.isHeld(Flags.KEY_LEFT) || this.menuButtons[2].isClicked()) {
            this.menuCamera.scrollX(-10);
        }
        else if (GameScreen.keys.isHeld(Flags.KEY_RIGHT) || this.menuButtons[3].isClicked()) {
            this.menuCamera.scrollX(10);
        }
        else if (game.menu.Hud.pauseButton.isClicked()) {
            game.menu.Hud.clearKeys();
            this.returnToMap();
        }
    }
    
    private void renderShop(final Graphics g) {
        Fonts.fillBackground(g, 2760513);
        if (this.menuCursor.isMaxZoom()) {
            final int cellSize = this.menuCursor.getCellSize() << 1;
            g.setColor(1642540);
            for (int i = 0; i <= SceneController.screenWidth; i += cellSize) {
                Fonts.drawVLine(g, i);
            }
            for (int j = 0; j <= SceneController.screenHeight; j += cellSize) {
                Fonts.drawHLine(g, j);
            }
        }
        this.menuCursor.paint(g);
        this.menuCursor.drawEntities(g, GameController.scenes.allRecords);
        this.menuCursor.drawEntities(g, GameController.scenes.layerThree);
        this.menuCursor.drawEntities(g, GameController.scenes.layerOne);
        this.menuCursor.drawEntity(g, GameController.scenes.mainObject);
        for (int k = 0; k < this.menuButtons.length; ++k) {
            this.menuButtons[k].paint(g);
        }
        this.menuConfirm.paint(g);
        this.menuCancel.paint(g);
        game.menu.Hud.draw(g, (byte)4);
    }
    
    /**
     * Shows the item's detail dialog in state 7, drawn over the HUD.
     */
    public void showItemDetail(final int skillId) {
        final ItemInfo item = Tables.getItem(skillId);
        ItemDialog.getInstance().show(item);
        this.setState((byte)7);
    }
    
    /**
     * State 32 entry: loads the help sprite that update plays before returning to the map.
     */
    private void initHelp() {
        this.helpIcon = SpriteCache.loadSprite(5003008);
    }
    
    /**
     * Leaves through transition step 4, which ends in the continue query of state 6.
     */
    public void goToMapFromMenu() {
        Hud.getInstance().findAll(510);
        this.goToMap();
    }
    
    /**
     * Places three digit boxes at x 10, 25 and 40, y 110, and a fourth at x 88, y 120 showing slot
     * 10.
     */
    private void initMessageBoxes() {
        this.messageBoxes = new SpriteItem[4];
        for (int i = 0; i < this.messageBoxes.length; ++i) {
            (this.messageBoxes[i] = new SpriteItem(2100002)).setVisible(false);
        }
        this.messageBoxes[3].setSlot(10);
        final int n = 110;
        int n2 = 10;
        this.messageBoxes[0].setPosition(n2, n);
        n2 += 15;
        this.messageBoxes[1].setPosition(n2, n);
        n2 += 15;
        this.messageBoxes[2].setPosition(n2, n);
        n2 += 48;
        this.messageBoxes[3].setPosition(n2, n + 10);
    }
    
    /**
     * Clamping to 999 keeps at most three digits, so the start index stays at 0 or above. Example:
     * two digits fill boxes 1 and 2. Box 1 gets toDigits[0] and box 2 gets toDigits[1]. The last
     * box is always shown, and 0 shows nothing.
     */
    public void setMessageNumber(int n) {
        final int length = this.messageBoxes.length;
        for (int i = 0; i < length; ++i) {
            this.messageBoxes[i].setVisible(false);
        }
        if (n == 0) {
            return;
        }
        if (n >= 999) {
            n = 999;
        }
        // Restarting the timer gives the popup 25 frames before updateMessageBoxes resets the
        // turn.
        this.messageTimer = 0;
        final int[] toDigits = PixelMath.toDigits(n);
        int n3 = length - toDigits.length - 1;
        for (int j = 0; j < toDigits.length; ++j, ++n3) {
            this.messageBoxes[n3].setVisible(true);
            this.messageBoxes[n3].setSlot(toDigits[j]);
        }
        this.messageBoxes[length - 1].setVisible(true);
        for (int k = 0; k < length; ++k) {
            this.messageBoxes[k].playSequence();
        }
    }
    
    /**
     * Every 25 frames the timer resets and BattleScreen's turn is set to 0.
     */
    private void updateMessageBoxes() {
        if (this.messageBoxes == null) {
            return;
        }
        ++this.messageTimer;
        if (this.messageTimer > 24) {
            this.messageTimer = 0;
            BattleScreen.getInstance().setTurn(0);
        }
        for (int i = 0; i < this.messageBoxes.length; ++i) {
            this.messageBoxes[i].update();
        }
    }
    
    /**
     * Paints from the last box to the first.
     */
    private void renderMessages(final Graphics g) {
        if (this.messageBoxes == null) {
            return;
        }
        int i = this.messageBoxes.length;
        while (--i >= 0) {
            this.messageBoxes[i].paint(g);
        }
    }
    
    static {
        // Sound is set up when the class loads. Each sway table holds eight x, y offset pairs.
        initSound();
        swayDataA = new byte[][] { { 0, -2 }, { 0, 2 }, { 0, -2 }, { 0, 2 }, { 0, -2 }, { 0, 2 }, { 0, -2 }, { 0, 2 } };
        swayDataB = new byte[][] { { -4, 0 }, { 0, 4 }, { 4, 0 }, { -4, -4 }, { -4, 0 }, { 0, 4 }, { 4, 0 }, { -4, -4 } };
        swayDataC = new byte[][] { { -2, -2 }, { 2, 2 }, { 0, 2 }, { 0, -2 }, { 0, 2 }, { 0, -2 }, { 0, 2 }, { 0, -2 } };
    }
}
