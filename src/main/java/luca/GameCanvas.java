/*
 * Runs the whole game on one canvas. A thread started by start() loops in run(). In MODE_UI each
 * pass calls updateUi and repaints. In MODE_GAME each pass applies held keys to the hero, steps
 * scripted events, advances the stage and paces the frame to frameInterval. keyPressed and
 * keyReleased only set and clear bits in keyState; the loop reads and clears those bits, so all
 * input is acted on by the loop thread. render draws either the current scene or the stage with
 * its HUD and overlays, and for the loading bar it also switches scene or enters game mode.
 * Progress, items and levels persist in one record of the "luca_inf" record store, written by
 * saveGame and read back by loadGame in the same field order.
 */
package luca;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.anim.data.Archive;
import engine.util.math.fixed.FixedMath;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set by the constructor to this canvas. loadResources passes it to the stage, hero and event
	 * runner it builds, and being public and static it gives other classes a path back to the
	 * canvas.
	 */
	public static GameCanvas instance;
	private LucaMidlet midlet;
	public GameData stage;
	public Bullet hero;
	private boolean running;
	private Image backBuffer;
	private Graphics backGraphics;
	private Image splashImage;
	public MidiPlayer midi;

	/**
	 * Hands out consecutive numbers in declaration order. The scene constants below get 0 through
	 * 26 and the game states get 27 through 30, so a scene value never equals a game-state value.
	 * Inserting or moving a declaration renumbers everything after it. MODE_UI and MODE_GAME are
	 * separate literals, 1 and 2, and they overlap scene numbers.
	 */
	private static int stateCounter = 0;
	/**
	 * Selects which half of run and render does the work. MODE_UI runs updateUi and draws scene
	 * screens. MODE_GAME runs the stage loop and draws the HUD. setScene always sets MODE_UI.
	 * enterGame and the resume choices of the pause and options screens set MODE_GAME.
	 */
	private int mode;
	private static int MODE_UI = 1;
	private static int MODE_GAME = 2;

	/**
	 * Current screen while in MODE_UI, holding one of the SCENE_ values. setScene changes it and
	 * resets that screen's cursor. The timed transitions in updateUi and the loading bar in render
	 * assign it directly, skipping that setup.
	 */
	private int scene;
	private static int SCENE_LOGO = stateCounter++;
	private static int SCENE_LOGO_WAIT = stateCounter++;
	private static int SCENE_FADE_TITLE = stateCounter++;
	private static int SCENE_TITLE = stateCounter++;
	private static int SCENE_ANIME_START = stateCounter++;
	private static int SCENE_LOAD_BAR = stateCounter++;
	private static int SCENE_ANIME_END = stateCounter++;
	private static int SCENE_INTRO = stateCounter++;
	private static int SCENE_MENU = stateCounter++;
	private static int SCENE_NEW_GAME = stateCounter++;
	private static int SCENE_STAGE_INTRO = stateCounter++;
	private static int SCENE_UNUSED = stateCounter++;
	public static final int SCENE_MAP = stateCounter++;
	private static int SCENE_SUBMENU = stateCounter++;
	private static int SCENE_SKILL_LEVEL = stateCounter++;
	private static int SCENE_HELP = stateCounter++;
	private static int SCENE_CREDITS = stateCounter++;
	private static int SCENE_EXIT = stateCounter++;
	private static int SCENE_EXIT_CONFIRM = stateCounter++;
	private static int SCENE_PAUSE = stateCounter++;
	private static int SCENE_QUIT = stateCounter++;
	private static int SCENE_OPTIONS = stateCounter++;
	private static int SCENE_INFO = stateCounter++;
	private static int SCENE_UPGRADE = stateCounter++;
	private static int SCENE_ITEMS = stateCounter++;
	private static int SCENE_RESULT = stateCounter++;
	private static int SCENE_MESSAGE = stateCounter++;
	/**
	 * Values for gameState while in MODE_GAME. GAME_PLAY and GAME_EVENT advance the stage every
	 * frame. GAME_PAUSED only repaints. Any other value, such as GAME_IDLE, makes the loop sleep
	 * without repainting.
	 */
	public static final int GAME_IDLE = stateCounter++;
	public static final int GAME_PLAY = stateCounter++;
	private static int GAME_PAUSED = stateCounter++;
	public static final int GAME_EVENT = stateCounter++;

	/**
	 * Menu cursors and their item counts. Every list wraps: stepping past the last item returns to
	 * 0, and stepping below 0 goes to count minus 1. mainCount is 7 although mainIcons holds 10
	 * entries, because entries 7 and 8 are the music-on and music-off icons drawn for item 3.
	 */
	private int mainCursor;
	private int mainCount = 7;
	public int chapter;
	private int submenuCursor;
	private int submenuCount = 4;
	private int skillCursor;
	private int skillCount = 4;
	private int optionCursor;
	private int optionCount = 3;
	private int upgradeCursor;
	private int upgradeCount = 4;
	private int itemCursor;
	private int itemCount = 4;
	private int gridColumn;
	/**
	 * Columns of the skill-level grid. The value equals the three cells each chapter has in
	 * progress, and render reads progress[chapter][gridColumn] for each row.
	 */
	private int gridColumns = 3;
	private int helpCursor;
	private int helpCount = 5;

	public Archive menuArchive;
	public Animation menuSprite;
	private Archive animeArchive;
	private Animation animeSprite;
	public Archive logoArchive;
	public Animation logoFront;
	public Animation logoBack;
	public Animation logoLeft;
	public Animation logoRight;
	/**
	 * Set by the first key pressed in the intro scene. While it is set, logoLeft plays in place of
	 * logoBack, and the first full loop of logoLeft moves on to the main menu.
	 */
	private boolean introPlayingLeft;
	public Animation logoFlash;
	/**
	 * True from entering the intro until logoFlash has looped once. While it is true, render draws
	 * only the flash animation.
	 */
	private boolean introFlashing;
	private Archive menuRoot;
	public Animation menuButtons;
	private Animation cursorSprite;
	private Animation panelSprite;
	public Archive questArchive;
	public Animation questFront;
	public Animation questMid;
	public Animation questBack;
	/**
	 * Horizontal shift of the chapter map art. It is 0 for chapters 0 to 2 and -240, one screen
	 * width, for chapters 3 to 5.
	 */
	private int panelOffsetX;
	private Archive mainArchive;
	private Animation mainSprite;
	private Animation levelMark1;
	private Animation levelMark2;
	private Animation levelMark3;
	private Animation levelMark4;
	/**
	 * Skill-ready flags recomputed by updateSkillReady from the hero's anger. Each flag gates both
	 * the update and the drawing of its levelMark animation.
	 */
	private boolean levelMarkOn1;
	private boolean levelMarkOn2;
	private boolean levelMarkOn3;
	private boolean levelMarkOn4;
	public Archive addArchive;
	public Archive pickArchive;
	/**
	 * Start time of the current timed screen. The logo, fade and anime scenes compare it against
	 * 2000 or 2500 ms.
	 */
	private long sceneTimerMs;
	/**
	 * 1 keeps the MIDI playing and 0 stops it. The menu, the pause screen and every game frame
	 * call play or stop to match it. hideNotify forces it to 0.
	 */
	public int musicMode;
	/**
	 * Percent shown by the loading bar, and the percent it may climb to. loadResources raises
	 * loadTarget in steps up to 100. The loading scene adds 1 to loadCurrent per frame until it
	 * reaches loadTarget. render leaves the bar only when loadCurrent is exactly 100.
	 */
	public int loadCurrent;
	public int loadTarget;
	/**
	 * Destination of the loading bar at 100. SCENE_ANIME_END or SCENE_MENU become the scene. Any
	 * other value enters game mode; the stage load stores MODE_GAME, which is neither of the two.
	 */
	private int loadNextScene;
	private int[] mainIcons;
	private int[] submenuIcons;
	private int[] skillIcons;
	private int[] optionIcons;
	/**
	 * Current GAME_ state. pauseGame saves it in prevGameState before switching to GAME_PAUSED, so
	 * resumeGame can restore it.
	 */
	public int gameState;
	/**
	 * Sub-step of a running event. At 1 the loop pans the camera toward cameraTargetX and
	 * cameraTargetY. At 2 it runs the dialog page. Both paths set it back to 0 when the pan
	 * arrives or the dialog closes.
	 */
	public int eventPhase;
	private int prevGameState;
	private String leftSoftText;
	private String rightSoftText;
	private String moreGamesUrl;
	public int[] modeUnlocks;
	public int breadCount;
	public int alcoholCount;
	public int tigereyeCount;
	public int reservedCount;
	public int turquoiseCount;
	/**
	 * Violence-state seconds carried between stages and saved. finishStage and the quit path copy
	 * them from violenceLeftMs and violenceTotalMs.
	 */
	public int violenceLeftSec;
	public int violenceTotalSec;
	// pressed keys as bit flags from mapKey
	public int keyState;
	/**
	 * Divides hero and actor speeds and delays after a slow-motion spell. It is 3 during the
	 * speed-up phase and returns to 1 when that phase ends.
	 */
	public int timeDivisor = 1;
	/**
	 * Values the HP, anger, violence and combo bars were last drawn from, together with the widths
	 * computed for them. render reuses a stored width while its inputs are unchanged, so it skips
	 * the FixedMath divisions on most frames.
	 */
	private int lastHp;
	private int lastMaxHp;
	private int hpBarLength;
	private int lastAnger;
	private int lastMaxAnger;
	private int angerBarLength;
	private int lastViolenceLeft;
	private int lastViolenceTotal;
	private int violenceBarLength;
	private int lastGaugeValue;
	private int lastGaugeMax;
	private int gaugeBarLength;
	public boolean cheatHold;
	public boolean autoMode;
	public boolean ready;
	public boolean comboPopup;
	public int comboIconOffset;
	public int gaugeValue;
	public int gaugeMax;
	public int comboTier;
	public String comboText;
	public boolean comboTextShown;
	public long comboShowMs;
	/**
	 * How long after comboShowMs the combo popup stays up once comboTextShown is set.
	 */
	private long noticeMs = 2000L;
	private int[] comboIcons;
	private String infoTextA;
	private String[] skillTips;
	private String[] skillUpgradeTexts;
	private String[] itemTips;
	public String[] messagePrefixes;
	/**
	 * Ring buffer of pickup messages. messageHead is the oldest entry on screen and messageTail
	 * the next free slot, so equal values mean the buffer is empty. messageTimes holds each
	 * entry's post time, which render uses to drop the head after messageDurationMs.
	 */
	public String[] messageQueue;
	public long[] messageTimes;
	public int messageHead;
	public int messageTail;
	private int messageX;
	private int messageY;
	private int messageLineH;
	private int messageLines;
	private long messageDurationMs;
	/**
	 * Slow-motion spell. When slowDurationMs has passed since slowStartMs, the loop clears
	 * slowActive and slowFrames and resumes from pause. If slowPending is set at that point, a
	 * speed-up phase of speedDurationMs with timeDivisor 3 follows. While paused with slowFrames
	 * set, only the hero updates.
	 */
	public boolean slowActive;
	public long slowStartMs;
	public int slowDurationMs;
	public boolean slowFrames;
	public int pendingCount;
	public boolean slowPending;
	public boolean speedUp;
	public long speedStartMs;
	public int speedDurationMs;
	public boolean speedReset;
	public int backColor;
	/**
	 * Stage countdown. While timerRunning is set, gameplay time is taken from timerLeftMs, and
	 * dropping below 0 ends the stage through finishStage. render shows timerLeftMs / 1000 + 1
	 * above the hero, so 9500 ms shows 10.
	 */
	public boolean timerRunning;
	public int timerLeftMs;
	/**
	 * Modal text boxes showing messageText. While either is on, every key except 5 or fire is
	 * discarded, and one of those two closes it. Closing a prompt also starts the next tutorial
	 * step or leaves the result screen.
	 */
	public boolean promptOn;
	public boolean infoOn;
	/**
	 * Shows the yes/no tutorial question. The loop discards all other keys while it waits for one
	 * of the two corner keys.
	 */
	public boolean guideRequested;
	public String messageText;
	/**
	 * Cell picker shown over the chapter map. cellCursor is the picked cell, and finishStage
	 * records results there.
	 */
	private boolean cellSelectOpen;
	public int[] scaleSteps;
	public int cellCursor;
	/**
	 * Indexed by chapter (6) and cell (3). Entry [0] is the cell's state: -1 locked, 0 open but
	 * not yet cleared, 1 to 5 the best grade. Entry [1] counts clears. The scans in initProgress
	 * and on the map stop at the first 0, so that entry marks the frontier chapter or cell to play
	 * next.
	 */
	private int[][][] progress;
	/**
	 * Index of the last chapter cleared in order, or -1 before the first. The map lets the player
	 * move at most one chapter past it.
	 */
	private int maxClearedChapter;
	/**
	 * One less than the index of the chapter's first cell whose state is 0, or the last index when
	 * no cell is 0. The cell cursor may go up to lastUnlockedCell + 1. Example: states {3, 0, -1}
	 * give 0, so cells 0 and 1 are selectable.
	 */
	private int lastUnlockedCell;
	/**
	 * Violence-state timing in ms. The loop subtracts gameplay time from violenceLeftMs while it
	 * holds at least one whole second. Once it falls under a second, both values are zeroed and
	 * the hero's violent flag is cleared.
	 */
	public long violenceTotalMs;
	public long violenceLeftMs;
	/**
	 * HP added by one bread and anger added by one alcohol. Each is capped at the hero's maximum.
	 */
	private int hpRestore;
	private int mpRestore;
	public boolean unlockedAll;
	/**
	 * Starts at -1 so the first stage load advances it to 0. Each load then steps through
	 * loadingTips and wraps.
	 */
	private int tipIndex;
	private String[] loadingTips;
	public Archive alertArchive;
	private Archive shareArchive;
	public static Animation shareSprite;
	public boolean newPlayer;
	public Archive portraitArchive;
	public Animation portraitSprite;
	public static int[][] mapIconIds;
	public static int[][] mapIconIdsAlt;
	public long lastInputMs;
	public long hintDelayMs;
	public int comboCount;
	public Archive comboArchive;
	private Animation comboSprite;
	public boolean comboPopAOn;
	public Animation comboPopA;
	public boolean comboPopBOn;
	public Animation comboPopB;
	public boolean comboPopCOn;
	public Animation comboPopC;
	private Archive numArchive;
	private Animation numSprite;
	private Archive levArchive;
	private Animation levSprite;
	private Archive expArchive;
	private Animation expSprite;
	private EventPlayer eventRunner;
	private int eventIndex;
	private int eventStep;
	public boolean eventReady;
	public boolean cameraDone;
	public boolean waitDone;
	public int cameraTargetX;
	public int cameraTargetY;
	/**
	 * Pixels the camera moves per frame on each axis during an event pan.
	 */
	private int cameraSpeed;
	public int dialogIndex;
	/**
	 * Wrapped line count of the current dialog text, returned by drawOutlinedText when render
	 * draws it.
	 */
	private int dialogLineCount;
	public int dialogLine;
	private int dialogPageLines;
	/**
	 * Script wait. waitDone becomes true once waitDurationMs has passed since waitStartMs.
	 */
	public int waitDurationMs;
	public long waitStartMs;
	public static int[][][] battlerPositions;
	public static Animation battleSprite;
	public static int battleFlag;
	public static int scrollLimit;
	public static int[][] scrollSteps;
	public static int maxBattlers;
	public static int[][][] cellTable;
	public int[] bossTypeIds;
	public int[][] bossDrops;
	/**
	 * Result-screen reveal. battleX is 0 while rows appear and 1 once everything is shown and OK
	 * is accepted. battleY counts revealed steps, rising by one each battleStartMs (1000 ms) after
	 * battleStepMs.
	 */
	private int battleX;
	private int battleY;
	private long battleStartMs;
	private long battleStepMs;
	private int[] pageIcons;
	private int[] rankIcons;
	private int[] gradeIcons;
	private int[] resultIcons;
	/**
	 * playTimeMs is stamped on each game frame that counts as play time and is 0 otherwise. At the
	 * end of the frame, the ms since the stamp are added to playStartMs and taken off the
	 * countdowns.
	 */
	private long playStartMs;
	private long playTimeMs;
	/**
	 * Stage statistics for the result screen. finishStage counts explored areas and monsters.
	 * hitCount rises on each use of the key 7 skill, and killCount on each use of the key 9 skill.
	 */
	public int clearedCount;
	public int totalBattles;
	public int monsterLimit;
	public int monsterCount;
	public int hitCount;
	public int killCount;
	public int bestCombo;
	public int comboHits;
	/**
	 * Five grades from 1 to 5 that finishStage computes, one per result row. render draws
	 * rankIcons[grade - 1] for each.
	 */
	public int[] scoreGrades;
	public int totalGrade;
	public int resultChapter;
	/**
	 * Cell that was played, copied from cellCursor. It picks one of resultIcons.
	 */
	private int resultMode;
	private String savedText;
	/**
	 * Stage-intro sequence driven by updateUi. introPhase 0 to 3 selects the step. introLastMs and
	 * introDelayMs pace it. introStep is the pixels moved per tick. curtainWidth is the black
	 * margin on each side. introOffsetA and introOffsetB move two layers of art.
	 */
	private int introPhase;
	private long introLastMs;
	private long introDelayMs;
	private int introStep;
	private boolean introTextOn;
	private int introTextY;
	private int curtainWidth;
	private int introOffsetA;
	private int introOffsetB;
	private String[] introTexts;
	public Archive guideArchive;
	public Animation guideSpriteRef;
	public boolean guideOn;
	private boolean tutorialOn;
	/**
	 * Whole keyState values the current tutorial page accepts. Any other value, including two keys
	 * held together, is cleared each frame. tutorialStartMs stays 0 until the first accepted
	 * action, and tutorialHoldMs is how long the page then runs before it ends.
	 */
	private int[] tutorialKeys;
	private boolean tutorialWaiting;
	private long tutorialStartMs;
	private long tutorialHoldMs;
	public int guidePage;
	public String[] guideTexts;
	private boolean minimapVisible;
	public boolean dialogShown;
	/**
	 * Characters of the current dialog page revealed so far. One more appears each time
	 * dialogCharDelayMs (50 ms) passes since dialogTickMs, and dialogShown is set once the page is
	 * full.
	 */
	public int dialogChars;
	public long dialogTickMs;
	private long dialogCharDelayMs;
	public String resourcePath;
	/**
	 * Screen metrics fixed by the constructor for a 240 by 320 display. fontWidth is the pixel
	 * advance per character. fontHeight (22) is passed to TextDrawer in the argument where
	 * setupScrollText passes its column count, so centerX - fontWidth * fontHeight / 2 is the left
	 * edge of a 220-pixel text block, at x 10.
	 */
	public static int screenW;
	public static int screenH;
	public static int centerX;
	public static int centerY;
	private static int fontHeight;
	private static int fontWidth;
	public static int lineH;
	/**
	 * Size of the stage view handed to GameData in loadResources.
	 */
	private int worldViewW;
	private int worldViewH;
	/**
	 * Scrolling text box laid out by setupMessageBox. msgTextY is the top of the text, moved by
	 * msgScrollStep per scroll at most once per msgScrollMs. The thumb fields place the scroll bar
	 * drawn on the box's right edge.
	 */
	private int msgX;
	private int msgY;
	private int msgTextY;
	private int msgLines;
	private int msgBoxH;
	private int msgTotalLines;
	private int msgScrollStep;
	private int msgTrackH;
	private int msgThumbW;
	private int msgThumbY;
	private int msgThumbH;
	private boolean msgScrollReady;
	private long msgLastScrollMs;
	private long msgScrollMs;
	/**
	 * Positions, line counts and scroll interval (boxTime, in ms) passed to setupMessageBox for
	 * the help and loading box, the credits and the skill grid.
	 */
	private int boxX;
	private int boxY;
	private int boxLines;
	private int creditX;
	private int creditY;
	private int creditBoxLines;
	private int boxTime;
	private int gridBoxX;
	private int gridBoxY;
	private int gridBoxLines;
	/**
	 * In stage-intro phase 1, set once the art has looped and the scrolling text has been laid
	 * out.
	 */
	private boolean popupShown;
	/**
	 * Vertically scrolling text inside a clip rectangle, laid out by setupScrollText. The text
	 * starts at the rectangle's bottom edge and moves up toastStep pixels every toastIntervalMs
	 * until its top passes toastTop.
	 */
	private int toastCols;
	private int toastW;
	private int toastH;
	private int toastX;
	private int toastY;
	private int toastTop;
	private int toastTextY;
	private int toastStep;
	private long toastIntervalMs;
	private long toastLastMs;
	private int breadNumX;
	private int breadNumY;
	private int alcoholNumX;
	private int alcoholNumY;
	/**
	 * HUD bar rectangles. Each Full value is the width at which render draws the inner stripes one
	 * pixel wider.
	 */
	private int hpBarX;
	private int hpBarY;
	private int hpBarW;
	private int hpBarH;
	private int hpBarFull;
	private int mpBarX;
	private int mpBarY;
	private int mpBarW;
	private int mpBarH;
	private int mpBarFull;
	private int timerBarX;
	private int timerBarY;
	private int timerBarW;
	private int timerBarH;
	private int timerBarFull;
	/**
	 * Combo gauge anchored at comboRight. It grows leftward up to comboMaxW, which render
	 * recomputes from comboTier.
	 */
	private int comboRight;
	private int comboTop;
	private int comboMaxW;
	private int comboH;
	private int comboMsgX;
	private int comboMsgY;
	private int tipY;
	public int battleTarget;
	private String[] helpTexts;
	private String[] creditLines;
	private String[] chapterTexts;
	public boolean flashOn;
	public int flashColor;
	public long flashStartMs;
	public long flashDurationMs;
	public boolean flashTextOn;
	public int flashTextColor;
	public int flashTextIndex;
	private String[] overlayTexts;
	public boolean pendingSelect;
	private int endingBg;
	private int endingFg;
	private int endingPage;
	private String[] endingTexts;
	private static String labelYes;
	private static String labelNo;
	private static String labelOk;
	private static String labelReturn;
	private static String labelSkip;
	private static String labelSystem;
	private static String labelMenu;
	private static String labelNextPage;
	private static String labelSend;
	private static String labelMessage;
	private static String labelQuit;
	/**
	 * Row height and gap of vertical menus. A list of n rows is n * 25 + (n - 1) * 5 pixels tall
	 * and centred, so four rows span 115 pixels and start 57 above centerY, 30 pixels apart.
	 */
	private int menuRowH;
	private int menuRowGap;
	/**
	 * Level counted from 0; screens show playerLevel + 1. Each Base field plus playerLevel times
	 * its Step gives the current figure, and playerLevel + 1 times the Step gives the next-level
	 * figure on the info screen.
	 */
	public int playerLevel;
	public int playerExp;
	public int hpBase;
	public int hpPerLevel;
	public int mpBase;
	public int mpPerLevel;
	public int levelBonus;
	/**
	 * Unspent upgrade points. Spending one in the upgrade screen raises clashLevel, shockLevel,
	 * skillLevel or musouLevel by one.
	 */
	public int playerUpgrade;
	public int clashLevel;
	public int clashBase;
	public int clashStep;
	public int clashCap;
	/**
	 * Anger costs of the four skills. Key 1 costs clashCost, key 3 costs shockCost, key 7 costs
	 * skillCost + playerLevel * skillCostStep, and key 9 costs stormCost + playerLevel *
	 * stormCostStep. At playerLevel 3, key 7 costs 250 + 30 = 280 and key 9 costs 500 + 60 = 560.
	 */
	private int clashCost;
	private int clashCostStep;
	public int shockLevel;
	public int shockBase;
	public int shockStep;
	public int shockCap;
	private int shockCost;
	private int shockCostStep;
	public int skillLevel;
	public int skillBaseD;
	public int skillStepD;
	public int skillCapD;
	private int skillRangeBase;
	public int skillRangeStep;
	private int skillCost;
	private int skillCostStep;
	public int musouLevel;
	public int stormBase;
	public int stormStep;
	public int stormCap;
	public int stormRangeBase;
	public int stormRangeStep;
	private int stormCost;
	private int stormCostStep;
	private int bangBase;
	private int bangStep;
	public int angerBase;
	public int angerStep;
	public int angerBaseB;
	public int angerStepB;
	private int levelNumX;
	private int levelNumY;
	private int expNumX;
	private int expMaxX;
	private int expNumY;
	private int cellCursorX;
	private int cellCursorY;
	private int cellCursorStep;
	private int infoLevelX;
	private int infoLevelY;
	private int infoCursorX;
	private int infoCursorY;
	private int infoCurX;
	private int infoNextX;
	private int infoRowY;
	private int infoRowGap;
	private int infoExpX;
	private int infoExpMaxX;
	private int infoExpY;
	private int expBarX;
	private int expBarY;
	private int expBarW;
	private int expBarH;
	private int upPointsX;
	private int upPointsY;
	private int upClashX;
	private int upClashY;
	private int upShockX;
	private int upShockY;
	private int upSkillX;
	private int upSkillY;
	private int upMusouX;
	private int upMusouY;
	private int upCursorX;
	private int upCursorY;
	private int upCursorStep;
	private int upDetailLvX;
	private int upDetailCurX;
	private int upDetailNextX;
	private int upDetailY;
	private int upDetailGap;
	private int itemCursorX;
	private int itemCursorY;
	private int itemCursorStep;
	private int itemCountX;
	private int itemCountY;
	private int itemCountGap;
	private boolean skillMenuOpen;
	private int skillMenuCursor;
	private int skillMenuCount;
	private boolean itemMenuOpen;
	private int itemMenuCursor;
	private int itemMenuCount;
	/**
	 * Target ms per game and menu frame, 50, so about 20 frames a second. idleInterval is the
	 * sleep per loop pass while the game state is idle.
	 */
	static int frameInterval;
	private static int idleInterval;
	/**
	 * Frame timing. frameDelta is the ms since the previous frame ended, and frameWorkMs is the ms
	 * this frame took. fpsCount counts passes in the one-second window that starts at fpsWindowMs.
	 * tickMs paces the 100 ms slot sort.
	 */
	private long frameStartMs;
	private long frameWorkMs;
	private long lastFrameMs;
	private long frameDelta;
	private long fpsWindowMs;
	private int fpsCount;
	private long tickMs;
	// Used only by the stage class: its black overlay, the bonus time of skill hits, the enemy
	// level of hard mode, and the references it drops at stage load and unload.
	public boolean blackout;
	public long bonusTime;
	public boolean hardMode;
	public int enemyLevel;
	public int enemyLevelMax;
	public int stageStep;
	public Object tileCache;
	public Object spriteCache;
	public static Object stageCache;
	public Object menuImages, menuFrames, menuIcons, menuTexts, menuOffsets, menuAnimations;
	public Object panelIds, panelTypes, panelX, panelY, panelWidths, panelHeights;

	static {
		mapIconIds = new int[][]{{60, 61, 62, 63, 64, 65, 66, 67}, {68, 69, 70, 71, 72, 73, 74, 75}};
		mapIconIdsAlt = new int[][]{{76, 77, 78, 79, 80, 81, 82, 83}, {84, 85, 86, 87, 88, 89, 90, 91}};
		battlerPositions = new int[][][]{{{17}, {14, 28}, {10, 19, 30}, {22}, {1, 6, 31, 36}},
				{{8, 23}, {10, 26}, {3, 16, 19, 30}, {12, 33}, {1, 6, 9, 17, 20, 28, 31, 36}}};
		battleFlag = 0;
		scrollLimit = 80;
		scrollSteps = new int[][]{{0, 40, 80, 120, 160, 200, 240}, {0, 40, 80, 120, 160, 200, 240}};
		maxBattlers = 10;
		cellTable = new int[10][36][2];
		// Both loop intervals are shared statics set once here. frameInterval is also the fixed
		// step given to stage.update.
		frameInterval = 50;
		idleInterval = 50;
	}

	/**
	 * Fills tuning values, texts and layout, makes this canvas the shared instance in full-screen
	 * mode on the logo scene, and loads the splash. It then reads the save, derives progress and
	 * loads the menu archive. Resource failures are swallowed: a missing splash leaves splashImage
	 * null, and a failed menu.anu leaves the three menu animations null.
	 */
	public GameCanvas(LucaMidlet midlet) {
		comboIcons = new int[]{2, 3, 4};
		infoTextA = "Physical strength, \nanger limit and attack\npower will upgrade \nafter upgrading role \nlevel!";
		skillTips = new String[]{"Enhance Whirly Dash \nattack damage by \nupgrading Dash!",
				"Enhance Sword Impact \nattack damage by \nupgrading Sword!",
				"Enhance Edge Whirlwind\nattack damage and by \nupgrading Whirlwind.\nRange gets wider!",
				"Enhance Holy Storm \nattack damage by \nupgrading Storm. Range\ngets wider!"};
		skillUpgradeTexts = new String[]{"You have upgraded your\nDash. Whirly Dash \nattack damage enhances",
				"You have upgraded your\nSword. Sword Impact\nattack damage enhances",
				"You have upgraded your\nWhirlwind. Edge \nWhirlwind attack \ndamage enhances. Range\ngets wider!",
				"You have upgraded your\nStorm. Holy Storm \nattack damage enhances.Range gets wider!"};
		itemTips = new String[]{"Bread can be taken \nalong. Each adds 100 \npoints to physical \nstrength.",
				"Alcohol can be taken\nalong. Each adds 100 \npoints to Anger limit.",
				"Max physical strength\nrises 100 points on \ncollecting one!",
				"Bang rate rises 1% on\ncollecting one!"};
		messagePrefixes = new String[]{"A Bread got ", "HP refreshed half ", "HP refreshed max ", "A cup of Alcohol got ",
				"Anger refreshed half ", "Anger refreshed max ", "Violence 30 seconds ", "A Tigereye got ", "",
				"A Turquoise got ", "Experience got ", "HP rises 100 points ", "Anger rises 100 points ",
				"Rise to levels "};
		messageQueue = new String[10];
		messageTimes = new long[10];
		pendingCount = 0;
		backColor = 12255232;
		scaleSteps = new int[]{1, 2, 4};
		// Only cell 0 of chapter 0 starts open (0); every other cell starts locked (-1). loadGame
		// overwrites this table when a save exists.
		progress = new int[][][]{{{0, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
				{{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}}};
		maxClearedChapter = -1;
		lastUnlockedCell = -1;
		hpRestore = 100;
		mpRestore = 100;
		tipIndex = -1;
		loadingTips = new String[]{"Every time you \nenter a level, a\nrandom map will be\ncreated,which makes\nthe game more fun.",
				"Edge Whirlwind can\nshock the enemies\naround into sky.\nUsed to join normal\ndouble hit and Holy\nStorm,it can \nproduce super \ndouble strike!",
				"The map on the top\nright corner of the\nscreen indicates\nthe position and \nthe surroundings of\nLuca.",
				"Every time you \nenter a level, a\nrandom map will be\ncreated,which makes\nthe game more fun.",
				"Edge Whirlwind can\nshock the enemies\naround into sky.\nUsed to join normal\ndouble hit and Holy\nStorm,it can \nproduce super \ndouble strike!",
				"The map on the top\nright corner of the\nscreen indicates\nthe position and \nthe surroundings of\nLuca.",
				"", "", ""};
		newPlayer = false;
		hintDelayMs = 5000L;
		comboCount = 1;
		cameraSpeed = 5;
		dialogPageLines = 2;
		bossTypeIds = new int[]{181, 282, 381, 483, 582, 684};
		// Saved table of 6 by 3 ints, the first data saveGame writes and loadGame reads back.
		bossDrops = new int[][]{{10, 10, 10}, {10, 10, 10}, {15, 15, 15}, {15, 15, 15}, {25, 25, 25}, {25, 25, 25}};
		pageIcons = new int[]{35, 36, 37, 38, 39};
		rankIcons = new int[]{40, 41, 42, 43, 44};
		gradeIcons = new int[]{45, 46, 47, 48, 49};
		resultIcons = new int[]{32, 33, 34};
		savedText = "Current saved";
		introTexts = new String[]{"", "", "", ""};
		// One line per tutorial page (page n is guideTexts[n - 1]): the keys that page waits for.
		guideTexts = new String[]{"Press 5, then 2 or Up to walk up.", "Press 5, then 8 or Down to walk down.",
				"Press 5, then 4 or Left to walk left.", "Press 5, then 6 or Right to walk right.",
				"Press 5, then 5 or Fire to attack.", "Press 5 to close.", "Press 5 for the next page.",
				"Press 5, then 9 for Holy Storm.", "Press 5 for the next page.", "Press 5 for the next page.",
				"Press 5 for the next page.", "Press 5 for the next page.", "Press 5 for the next page.",
				"Press 5 for the next page.", "Press 5, then 1 for Whirly Dash.", "Press 5 for the next page.",
				"Press 5 for the next page.", "Press 5 for the next page.", "Press 5 for the next page.",
				"Press 5, then 7 for Edge Whirlwind.", "Press 5, then * to eat bread.", "Press 5, then # to drink alcohol.",
				"Press 5 to close.", "Press 5 to close.", "Press 5 to close.", "Press 5 to close."};
		dialogCharDelayMs = 50L;
		helpTexts = new String[]{"Introduction\n\nYoung warrior\nwants to beat\nGloom Dragon who\nattempts to\ndestroy the\nuniverse. Also He\nhas to look for\nhis brother\nmissing mystically.",
				"Controls\n\nLeft Soft Key:Open Menu\nRight Soft Key:\nOpen Upgrade Menu\nNum 2/8/4/6 Key or\nJoystick: Move\n*Key: Eat Bread\n#Key:Drink Alcohol\nNum 5 Key: Skip\nTalking\nNum 5 Key: Attack\n\nNum 1 Key: Whirly\nDash\nAttack using \nWhirly Dash.\nEnabled again in 5\nseconds.\n\nNum 3 Key: Sword\nImpact\nmit Sword Impact\nto assault ahead\nafter building\nstrength. Anger\nrises 200 points\nin case building\nstrength is broken\n\nNum 7 Key: Edge\nWhirlwind\nEdge Whirlwind can\nshock the enemies\naround into sky.\nUsed to join normal\ndouble hit and\nHoly Storm, it can\nproduce super\ndouble strike.\nNum 9 Key: Holy\nStorm\nPress Left/Right\nKey to change\ndirection during\ndouble attack.",
				"Properties\n\nPhysical Strength:\nPhysical Strength\nLimit\nAnger: Anger Limit\nDamage: Damage of\nAttack\nBang: Bang happens\nduring attacking.\nBang causes more\ndamage.\nViolence State:\nPower of Attack\ndoubles. Rate of\nBang doubles.Speed\nof Anger decrease\nslows by 50%.Speed\nof Anger recovery\ndoubles on\nattacking/being\nattacked \nProps\nBread: Adds 100\npoints to physical\nstrength, can be\ntaken along. Press\n*key to eat\nChicken Leg: Adds\nup to 50% to\nPhysical Strength\nHam: Adds up to\n100% to Physical\nStrength\nAlcohol: Adds 100\npoints to Anger,\ncan be taken along\n.Press # key to\ndrink\nWine:Adds up to\n50% to Anger\nFirewater: Adds up\nto 100% to Anger\nViolence Drug:Gets\ninto Violence\nState for 30\nseconds\nTigereye: Total\n100 pieces.\nIncrease the limit\nof Physical\nStrength by 100\npoints on\ncollecting one.\nTurquoise: Total\n100 pieces.\nIncrease the rate\nof Bang during\nattacking by 1% on\ncollecting one.",
				"Level Comments\n\nYou will get\ncomments on your\nperformance after\nfinishing every\nlevel. Comments\nwould be better in\ncase you explore\nall areas, kill\nmore enemies, use\nmore Edge\nWhirlwind and Holy\nStorm, and do more\ndouble hit.\nDifficulty\nChallenge\nThere are 3\ndifficulty modes\nincluding easy\nmode,hard mode and\nutmost mode. In\nevery level, once\nfinishing a mode,\nyou may challenge\nthe higher mode.\nHigher the mode is\n,More Tigereye and\nTurquoise drop.",
				"Random Map\n\nEvery time you\nenter a level, a\nrandom map will be\ncreated. Dozens of\nroutes and hidden\nareas are for\nexploration. More\nareas you explore,\nBetter comments\nyour get."};
		creditLines = new String[]{"Luca and Dragon", "V1.0.0", "", "(c)2011 Example Games", "All rights reserved.", "",
				"Help and Support:", "support@games.example", "www.games.example", "", "Developed by:", "Example Studio"};
		chapterTexts = new String[]{"Quiet village is under attack from the army of monsters. Young Luca doesn\u2019t withdraw with villagers. He himself faces the enemies bravely.",
				"Luca come to seabed to find Sword of Creation which is held by Gloom Dragon, the head of aquatic race. Facing strong enemy, can Luca seize the sword and continue to rescue his brother and even save the universe?",
				"Luca has got the Sword of Creation. But he finds more armies of monsters are proceeding to the village. To save villagers, he comes back to the village and fights against Maneating Flower King!",
				"Luca come to Lava Hole. He wants to hand Sword of Creation to Mystic Wizard. But he is under attack from many monsters. Can Luca beat evil Hell Demon? What fate would Sword of Creation bring to Luca?",
				"Luca comes to seabed again. He needs to find another treasure - Genesis Grail. Monsters of aquatic race are attacking him madly. More enigmas will be revealed after he gets Genesis Grail!",
				"Luca has come back to Lava Hole with Genesis Grail. Does his brother fall into darkness? Can Luca beat Gloom Dragon using Sword of Creation and save the universe? The answer will be revealed soon."};
		overlayTexts = new String[0];
		endingTexts = new String[]{"Luca beat his mad\nbrother and seal evil\nGloom Dragon again\nwith Genesis Grail.\nThe universe recovers\nto peace. But Luca\nwill continue to\nsearch for the way to\nrestore his brother,\nand explore the secret\nof the world. Please\npay attention to the\nsequel!",
				""};
		hpBase = 100;
		hpPerLevel = 10;
		mpBase = 100;
		mpPerLevel = 10;
		levelBonus = 5;
		clashBase = 50;
		clashStep = 5;
		clashCap = 5;
		clashCost = 200;
		clashCostStep = 0;
		shockBase = 50;
		shockStep = 5;
		shockCap = 5;
		shockCost = 200;
		shockCostStep = 0;
		skillBaseD = 50;
		skillStepD = 5;
		skillCapD = 5;
		skillRangeBase = 160;
		skillRangeStep = 2;
		skillCost = 250;
		skillCostStep = 10;
		stormBase = 120;
		stormStep = 12;
		stormCap = 5;
		stormRangeBase = 160;
		stormRangeStep = 2;
		stormCost = 500;
		stormCostStep = 20;
		bangBase = 0;
		bangStep = 1;
		angerBase = 1000;
		angerStep = 100;
		angerBaseB = 1000;
		angerStepB = 100;
		// Prefix of every resource path, so names such as "sp.png" and "menu.anu" resolve inside
		// this folder.
		resourcePath = "/211_240x320_N7370/";
		screenW = 240;
		screenH = 320;
		centerX = screenW / 2;
		centerY = screenH / 2;
		fontHeight = 22;
		fontWidth = 10;
		lineH = 20;
		worldViewW = 240;
		worldViewH = 320;
		boxX = 20;
		boxY = 80;
		boxLines = 10;
		creditX = 20;
		creditY = 80;
		creditBoxLines = 10;
		gridBoxX = 20;
		gridBoxY = 80;
		gridBoxLines = 10;
		boxTime = 200;
		// One help-box scroll moves the text by one line.
		msgScrollStep = lineH;
		menuRowH = 25;
		menuRowGap = 5;
		breadNumX = 168;
		breadNumY = 306;
		alcoholNumX = 198;
		alcoholNumY = 306;
		hpBarX = 24;
		hpBarY = 14;
		hpBarW = 101;
		hpBarH = 6;
		hpBarFull = 101;
		mpBarX = 24;
		mpBarY = 23;
		mpBarW = 91;
		mpBarH = 6;
		mpBarFull = 91;
		timerBarX = 24;
		timerBarY = 32;
		timerBarW = 81;
		timerBarH = 4;
		timerBarFull = 81;
		comboRight = 212;
		comboTop = 273;
		comboMaxW = 50;
		comboH = 6;
		// Combo text sits 10 pixels left of the gauge's right edge and one line plus a pixel above
		// its top, at 202 and 252.
		comboMsgX = comboRight - 10;
		comboMsgY = comboTop - lineH - 1;
		// Top of the dialog text: 320 - 40 - 5 = 275, two lines plus a 5-pixel margin above the
		// bottom edge.
		tipY = screenH - (lineH << 1) - 5;
		messageX = 2;
		messageY = 80;
		messageLineH = lineH;
		messageLines = 3;
		messageDurationMs = 2000L;
		levelNumX = 19;
		levelNumY = 42;
		expNumX = 46;
		expMaxX = 91;
		expNumY = 42;
		cellCursorX = 80;
		cellCursorY = 288;
		cellCursorStep = 53;
		infoLevelX = 121;
		infoLevelY = 86;
		infoCursorX = centerX;
		infoCursorY = 81;
		infoCurX = 89;
		infoNextX = 158;
		infoRowY = 120;
		infoRowGap = 25;
		infoExpX = 101;
		infoExpMaxX = 158;
		infoExpY = 220;
		expBarX = 48;
		expBarY = 250;
		expBarW = 145;
		expBarH = 7;
		upPointsX = 203;
		upPointsY = 46;
		upClashX = 203;
		upClashY = 70;
		upShockX = 203;
		upShockY = 107;
		upSkillX = 203;
		upSkillY = 144;
		upMusouX = 203;
		upMusouY = 181;
		upCursorX = centerX;
		upCursorY = 65;
		upCursorStep = 37;
		upDetailLvX = 193;
		upDetailCurX = 81;
		upDetailNextX = 148;
		upDetailY = 230;
		upDetailGap = 22;
		itemCursorX = centerX;
		itemCursorY = 65;
		itemCursorStep = 37;
		itemCountX = 203;
		itemCountY = 70;
		itemCountGap = 37;
		this.midlet = midlet;
		instance = this;
		// Full-screen mode is set before any drawing, so screenW and screenH cover the whole
		// canvas.
		setFullScreenMode(true);
		mode = MODE_UI;
		scene = SCENE_LOGO;
		// The game state starts idle; enterGame later sets GAME_PLAY when a stage load finishes.
		setGameState(GAME_IDLE);
		try {
			// The old image reference is dropped and memory is collected before the new PNG is
			// decoded. An IOException leaves splashImage null, and the logo scene then draws plain
			// black.
			splashImage = null;
			System.gc();
			splashImage = Image.createImage(new StringBuffer().append(resourcePath).append("sp.png").toString());
		} catch (IOException e1) {}
		running = true;
		lastFrameMs = System.currentTimeMillis();
		sceneTimerMs = System.currentTimeMillis();
		mainIcons = new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
		submenuIcons = new int[]{11, 12, 13, 14};
		skillIcons = new int[]{16, 17, 18, 19, 20, 21};
		optionIcons = new int[]{23, 24, 25};
		modeUnlocks = new int[]{1, 1, 1};
		moreGamesUrl = "http://games.example/go";
		// loadGame must run before initProgress. initProgress derives maxClearedChapter, chapter,
		// lastUnlockedCell and cellCursor from progress as loaded.
		loadGame(0);
		initProgress();
		slowDurationMs = 5000;
		speedDurationMs = 5000;
		timerLeftMs = 10000;
		battleStartMs = 1000L;
		minimapVisible = true;
		labelYes = "Yes";
		labelNo = "No";
		labelOk = "OK";
		labelReturn = "Return";
		labelSkip = "Skip";
		labelSystem = "System";
		labelMenu = "Menu";
		labelNextPage = "Next page";
		labelSend = "Send";
		labelMessage = "Message";
		labelQuit = "Quit";
		try {
			// The title, menu buttons, cursors, soft-key labels and HUD frames all come from this
			// archive. The three animations share it and each keeps the action it was last given
			// with setAction.
			menuRoot = Archive.load(new StringBuffer().append(resourcePath).append("menu.anu").toString(), false, ResourceLoader.getInstance());
			menuButtons = new Animation(menuRoot, 0, 0);
			cursorSprite = new Animation(menuRoot, 0, 0);
			panelSprite = new Animation(menuRoot, 0, 0);
			return;
		} catch (Exception e1) {
			return;
		}
	}

	/**
	 * Starts the loop thread. run ends when running becomes false or when any exception escapes a
	 * pass.
	 */
	public final void start() {
		Thread thread;
		(thread = new Thread(this)).start();
	}

	/**
	 * Loads the archives for the intro, logo, map, HUD digits, level marks, combo and item art. It
	 * then builds the stage (GameData), the hero (a Bullet linked into the stage) and the event
	 * runner, plus a back buffer when needed. loadTarget is raised along the way for the loading
	 * bar. An archive failure is printed and skips the rest of that try block, but the stage is
	 * still built.
	 */
	public final void loadResources() {
		loadCurrent = loadTarget;
		loadTarget = 10;
		try {
			animeArchive = Archive.load(new StringBuffer().append(resourcePath).append("anime.anu").toString(), false, ResourceLoader.getInstance());
			animeSprite = new Animation(animeArchive, 0, 0);
			logoArchive = Archive.load(new StringBuffer().append(resourcePath).append("logo.anu").toString(), false, ResourceLoader.getInstance());
			logoFront = new Animation(logoArchive, 0, 0);
			logoBack = new Animation(logoArchive, 1, 0);
			logoLeft = new Animation(logoArchive, 2, 0);
			logoRight = new Animation(logoArchive, 3, 0);
			logoFlash = new Animation(logoArchive, 15, 0);
			questArchive = Archive.load(new StringBuffer().append(resourcePath).append("quest.anu").toString(), false, ResourceLoader.getInstance());
			questFront = new Animation(questArchive, 0, 0);
			questMid = new Animation(questArchive, 0, 0);
			questBack = new Animation(questArchive, 0, 0);
			new Animation(questArchive, 0, 0);
			mainArchive = Archive.load(new StringBuffer().append(resourcePath).append("main.anu").toString(), false, ResourceLoader.getInstance());
			mainSprite = new Animation(mainArchive, 0, 0);
			numArchive = Archive.load(new StringBuffer().append(resourcePath).append("num.anu").toString(), false, ResourceLoader.getInstance());
			numSprite = new Animation(numArchive, 0, 0);
			levArchive = Archive.load(new StringBuffer().append(resourcePath).append("lev.anu").toString(), false, ResourceLoader.getInstance());
			levSprite = new Animation(levArchive, 0, 0);
			levelMark1 = new Animation(levArchive, 12, 0);
			levelMark2 = new Animation(levArchive, 13, 0);
			levelMark3 = new Animation(levArchive, 14, 0);
			levelMark4 = new Animation(levArchive, 15, 0);
			expArchive = Archive.load(new StringBuffer().append(resourcePath).append("exp.anu").toString(), false, ResourceLoader.getInstance());
			expSprite = new Animation(expArchive, 0, 0);
			comboArchive = Archive.load(new StringBuffer().append(resourcePath).append("combo.anu").toString(), false, ResourceLoader.getInstance());
			comboSprite = new Animation(comboArchive, 0, 0);
			comboPopA = new Animation(comboArchive, 10, 0);
			comboPopB = new Animation(comboArchive, 11, 0);
			comboPopC = new Animation(comboArchive, 12, 0);
			shareArchive = Archive.load(new StringBuffer().append(resourcePath).append("share.anu").toString(), false, ResourceLoader.getInstance());
			shareSprite = new Animation(shareArchive, 0, 0);
			alertArchive = Archive.load(new StringBuffer().append(resourcePath).append("alert.anu").toString(), false, ResourceLoader.getInstance());
			pickArchive = Archive.load(new StringBuffer().append(resourcePath).append("pick.anu").toString(), false, ResourceLoader.getInstance());
			addArchive = Archive.load(new StringBuffer().append(resourcePath).append("add.anu").toString(), false, ResourceLoader.getInstance());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// No work happens between these steps, so loadCurrent jumps straight to 68 with target 80
		// before the stage is built.
		loadCurrent = loadTarget;
		loadTarget = 20;
		loadCurrent = loadTarget;
		loadTarget = 30;
		loadCurrent = loadTarget;
		loadTarget = 40;
		loadCurrent = loadTarget;
		loadTarget = 50;
		loadCurrent = loadTarget;
		loadTarget = 60;
		loadCurrent = loadTarget;
		loadTarget = 68;
		loadCurrent = loadTarget;
		loadTarget = 80;
		// The hero needs the stage, and stage.hero links back to it. The event runner needs both,
		// so this order matters.
		stage = new GameData(instance, worldViewW, worldViewH);
		hero = new Bullet(instance, stage);
		stage.hero = hero;
		eventRunner = new EventPlayer(instance, stage);
		loadCurrent = loadTarget;
		loadTarget = 90;
		try {
			// A back buffer exists only when the platform does not double-buffer; paint() uses it
			// once it is made.
			if (!isDoubleBuffered()) {
				backBuffer = Image.createImage(screenW, screenH);
				backGraphics = backBuffer.getGraphics();
				backGraphics.setFont(TextDrawer.font);
			}
		} catch (Exception e1) {
			System.out.println(new StringBuffer().append("Exception: ").append(e1).toString());
			e1.printStackTrace();
		}
		loadCurrent = loadTarget;
		// The last 10 percent is left to the loading scene, which adds one per frame; render acts
		// only when loadCurrent reaches exactly 100.
		loadTarget = 100;
	}

	/**
	 * In MODE_GAME one pass handles, in order: the tutorial question, the ending choice, prompts,
	 * the tutorial key filter, dialog, hero input, script steps, camera pan, stage update, frame
	 * pacing, slow and speed timers, HUD animations and countdowns. In MODE_UI it calls updateUi
	 * and repaints. Both paths wait on this object for the rest of frameInterval.
	 */
	public final void run() {
		try {
			while (running) {
				if (mode == MODE_GAME) {
					frameStartMs = System.currentTimeMillis();
					frameDelta = System.currentTimeMillis() - lastFrameMs;
					// The left-corner key (0x20000, whose label render draws at the bottom-left)
					// accepts: it loads guide.anu and opens tutorial page 1 as a prompt. The
					// right-corner key (0x40000) declines. Every other key is dropped, so the hero
					// ignores input while the question is up.
					if (guideRequested) {
						if ((keyState & 0x20000) != 0) {
							keyState &= ~0x20000;
							guideRequested = false;
							guideOn = true;
							guidePage = 1;
							// guidePage counts from 1, so the text of page n is guideTexts[n - 1].
							messageText = guideTexts[guidePage - 1];
							promptOn = true;
							try {
								guideArchive = Archive.load(new StringBuffer().append(resourcePath).append("guide.anu").toString(),
										false, ResourceLoader.getInstance());
								guideSpriteRef = new Animation(guideArchive, 0, 0);
							} catch (Exception e1) {}
						} else if ((keyState & 0x40000) != 0) {
							keyState &= ~0x40000;
							guideRequested = false;
							guideOn = false;
						} else {
							keyState = 0;
						}
					}
					// A two-way choice. Accept picks ending page 0 and event 90513; decline picks
					// page 1 and event 90514. Any other key is dropped. endingPage later picks the
					// ending screen's text and colours.
					if (pendingSelect) {
						if ((keyState & 0x20000) != 0) {
							keyState &= ~0x20000;
							pendingSelect = false;
							endingPage = 0;
							startEvent(90513);
						} else if ((keyState & 0x40000) != 0) {
							keyState &= ~0x40000;
							pendingSelect = false;
							endingPage = 1;
							startEvent(90514);
						} else {
							keyState = 0;
						}
					}
					// Only 5 (0x400) or fire (0x10) closes the prompt, and every other key is
					// discarded. Closing starts the step for the page just read. Pages 1 to 5, 8,
					// 15, 20, 21 and 22 open a key exercise. Pages 7, 9 to 14 and 16 to 19 go
					// straight to the next page's prompt.
					if (promptOn) {
						if ((keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
							keyState = 0;
						} else {
							keyState &= ~0x400;
							keyState &= ~0x10;
							promptOn = false;
							switch (guidePage) {
								case 1:
									// Prints a trace line for the page; the output has no effect
									// on play.
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[1]~!");
									tutorialOn = true;
									// Page 1 accepts key 2 (128) or up (1) alone. The page ends
									// 250 ms after the first accepted press. Pages 2 to 4 do the
									// same for down, left and right.
									tutorialKeys = new int[]{128, 1};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 250L;
									break;
								case 2:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[2]~!");
									tutorialOn = true;
									tutorialKeys = new int[]{8192, 2};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 250L;
									break;
								case 3:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[3]~!");
									tutorialOn = true;
									tutorialKeys = new int[]{512, 4};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 250L;
									break;
								case 4:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[4]~!");
									tutorialOn = true;
									tutorialKeys = new int[]{2048, 8};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 250L;
									break;
								case 5:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[5]~!");
									tutorialOn = true;
									// Page 5 accepts attack (5 or fire) and every direction, and
									// runs 5000 ms after the first action.
									tutorialKeys = new int[]{1024, 16, 128, 1, 8192, 2, 512, 4, 2048, 8};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 5000L;
									break;
								case 7:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[7]~!");
									guidePage++;
									messageText = guideTexts[guidePage - 1];
									promptOn = true;
									break;
								case 8:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[8]~!");
									tutorialOn = true;
									// Page 8 adds key 9 (16384) to the directions.
									tutorialKeys = new int[]{16384, 128, 1, 8192, 2, 512, 4, 2048, 8};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 5000L;
									break;
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[14]~!");
									guidePage++;
									messageText = guideTexts[guidePage - 1];
									promptOn = true;
									break;
								case 15:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[15]~!");
									tutorialOn = true;
									// Page 15 adds key 1 (64) to attack and the directions, and
									// runs 1000 ms.
									tutorialKeys = new int[]{64, 1024, 16, 128, 1, 8192, 2, 512, 4, 2048, 8};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 1000L;
									break;
								case 16:
								case 17:
								case 18:
								case 19:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[19]~!");
									guidePage++;
									messageText = guideTexts[guidePage - 1];
									promptOn = true;
									break;
								case 20:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[20]~!");
									tutorialOn = true;
									// Page 20 adds key 7 (4096) to attack and the directions.
									tutorialKeys = new int[]{4096, 1024, 16, 128, 1, 8192, 2, 512, 4, 2048, 8};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 5000L;
									break;
								case 21:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[21]~!");
									tutorialOn = true;
									// Page 21 accepts only star (32768) and page 22 only pound
									// (65536); each runs 500 ms.
									tutorialKeys = new int[]{32768};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 500L;
									break;
								case 22:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[22]~!");
									tutorialOn = true;
									tutorialKeys = new int[]{65536};
									tutorialWaiting = true;
									tutorialStartMs = 0L;
									tutorialHoldMs = 500L;
									break;
								case 23:
								case 24:
								case 25:
								case 26:
									System.out.println("\u6559\u7a0b\u6d4b\u8bd5\u70b9[26]~!");
									break;
								default:
									break;
							}
						}
					}
					// Same gating as the prompt, except closing the info box only hides it.
					if (infoOn) {
						if ((keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
							keyState = 0;
						} else {
							keyState &= ~0x400;
							keyState &= ~0x10;
							infoOn = false;
						}
					}
					// The whole keyState must equal one listed value. Holding up and 5 together
					// gives 1 | 1024 = 1025, which matches no entry and is cleared. An empty state
					// also matches nothing and stays 0.
					if (tutorialOn) {
						int allowed = 0;
						for (int i2 = 0; i2 < tutorialKeys.length; i2++) {
							if (keyState == tutorialKeys[i2]) {
								allowed = 1;
								break;
							}
						}
						if (allowed == 0) {
							keyState = 0;
						}
						// tutorialStartMs stays 0 until the input branches below see an action.
						// Once tutorialHoldMs more has passed, the page ends. Pages 1 to 4, 21 and
						// 22 then open the next page's prompt; the others only end. Example: press
						// up at time t on page 1, and at t + 251 ms the page-2 prompt appears.
						if (tutorialWaiting) {
							guideSpriteRef.update();
							if (tutorialStartMs > 0L && System.currentTimeMillis() - tutorialStartMs > tutorialHoldMs) {
								tutorialOn = false;
								tutorialWaiting = false;
								switch (guidePage) {
									case 1:
									case 2:
									case 3:
									case 4:
									case 21:
									case 22:
										guidePage++;
										messageText = guideTexts[guidePage - 1];
										promptOn = true;
										break;
									default:
										break;
								}
							}
						}
					}
					// While the hero is in state 8, all input is dropped for the frame.
					if (hero.state == 8) {
						keyState = 0;
					}
					if (gameState == GAME_EVENT) {
						if (eventPhase == 2) {
							// cols takes fontHeight as the characters per dialog line. A page is
							// two lines, or one when dialogLine is the text's last line, so with
							// 22 columns a full page holds 44 characters.
							int cols = fontHeight;
							int pageLines;
							if (dialogLine == dialogLineCount - 1) {
								pageLines = 1;
							} else {
								pageLines = 2;
							}
							// Typewriter reveal: one more character at most every
							// dialogCharDelayMs, until the page is full.
							if (!dialogShown) {
								if (dialogChars < cols * pageLines) {
									if (System.currentTimeMillis() - dialogTickMs > dialogCharDelayMs) {
										dialogTickMs = System.currentTimeMillis();
										dialogChars++;
									}
								} else {
									dialogShown = true;
								}
							}
							if ((keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
								keyState &= ~0x400;
								keyState &= ~0x10;
								if (!dialogShown) {
									dialogShown = true;
									dialogChars = cols * pageLines;
								} else if (dialogLine + dialogPageLines < dialogLineCount) {
									dialogLine += dialogPageLines;
									dialogShown = false;
									dialogChars = 0;
									dialogTickMs = System.currentTimeMillis();
								} else {
									dialogLine = 0;
									eventPhase = 0;
									eventReady = true;
									portraitArchive = null;
									portraitSprite = null;
									System.gc();
								}
							}
						}
						// Every key is discarded during an event, so the hero input below sees
						// nothing.
						keyState = 0;
					}
					// The first pressed key in this order wins: left corner (pause menu), right
					// corner (options), attack, up, down, left, right, then skills and items. Only
					// the corner, skill and item bits are cleared. Held direction and attack keys
					// therefore act again every frame.
					if ((keyState & 0x20000) != 0) {
						keyState &= ~0x20000;
						pauseGame();
						setScene(SCENE_PAUSE, 0);
					} else if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						pauseGame();
						setScene(SCENE_OPTIONS, 0);
					} else if ((keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
						if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
							if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
								if ((keyState & 0x200) == 0 && (keyState & 4) == 0) {
									if ((keyState & 0x800) == 0 && (keyState & 8) == 0) {
										// The key 1 skill is allowed from states 1, 2, 3 or 11
										// with anger of at least clashCost. Anger is spent and the
										// ready marks refreshed before the hero switches to state
										// 12. The press counts as the tutorial's first action even
										// when the skill cannot fire.
										if ((keyState & 0x40) != 0) {
											keyState &= ~0x40;
											if (hero.state == 1 || hero.state == 2 || hero.state == 3 || hero.state == 11) {
												if (hero.anger >= clashCost) {
													hero.anger = hero.anger - clashCost;
													updateSkillReady();
													hero.state = 12;
													hero.stateInit = false;
													hero.setAnimation(0, 0);
												}
											}
											if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
												tutorialStartMs = System.currentTimeMillis();
											}
										} else if ((keyState & 0x100) != 0) {
											// The key 3 skill follows the same rules with
											// shockCost and hero state 13.
											keyState &= ~0x100;
											if (hero.state == 1 || hero.state == 2 || hero.state == 3 || hero.state == 11) {
												if (hero.anger >= shockCost) {
													hero.anger = hero.anger - shockCost;
													updateSkillReady();
													hero.state = 13;
													hero.stateInit = false;
													hero.setAnimation(0, 0);
												}
											}
											if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
												tutorialStartMs = System.currentTimeMillis();
											}
										} else if ((keyState & 0x1000) != 0) {
											// The key 7 skill is also allowed from state 17, and
											// its cost rises with playerLevel. hitCount counts
											// each use for the result screen.
											keyState &= ~0x1000;
											if ((hero.state == 1 || hero.state == 2 || hero.state == 3 || hero.state == 11
													|| hero.state == 17) && hero.anger >= skillCost + playerLevel * skillCostStep) {
												hero.anger = hero.anger - skillCost - playerLevel * skillCostStep;
												updateSkillReady();
												hero.state = 15;
												hero.stateInit = false;
												hero.setAnimation(0, 0);
												hitCount++;
											}
											if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
												tutorialStartMs = System.currentTimeMillis();
											}
										} else if ((keyState & 0x4000) != 0) {
											// The key 9 skill is also allowed from states 12, 14
											// and 15, and it costs the most. killCount counts each
											// use for the result screen.
											keyState &= ~0x4000;
											if ((hero.state == 1 || hero.state == 2 || hero.state == 3 || hero.state == 11
													|| hero.state == 12 || hero.state == 14 || hero.state == 15)
													&& hero.anger >= stormCost + playerLevel * stormCostStep) {
												hero.anger = hero.anger - stormCost - playerLevel * stormCostStep;
												updateSkillReady();
												hero.state = 16;
												hero.stateInit = false;
												hero.setAnimation(0, 0);
												killCount++;
											}
											if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
												tutorialStartMs = System.currentTimeMillis();
											}
										} else if ((keyState & 0x8000) != 0) {
											// Star eats one bread, but only with bread in stock
											// and HP below maximum. hpRestore is added and capped,
											// so hp 950 of 1000 becomes 1000. The hero's effect
											// plays action 1.
											keyState &= ~0x8000;
											if (breadCount > 0 && hero.hp < hero.stats.maxHp) {
												hero.hp += hpRestore;
												if (hero.hp > hero.stats.maxHp) {
													hero.hp = hero.stats.maxHp;
												}
												breadCount--;
												updateSkillReady();
												hero.effectOn = true;
												hero.effect.setAction(1, true, true);
											}
											if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
												tutorialStartMs = System.currentTimeMillis();
											}
										} else if ((keyState & 0x10000) != 0) {
											// Pound drinks one alcohol into anger with the same
											// rules, playing effect action 2.
											keyState &= ~0x10000;
											if (alcoholCount > 0 && hero.anger < hero.stats.maxAnger) {
												hero.anger += mpRestore;
												if (hero.anger > hero.stats.maxAnger) {
													hero.anger = hero.stats.maxAnger;
												}
												alcoholCount--;
												updateSkillReady();
												hero.effectOn = true;
												hero.effect.setAction(2, true, true);
											}
											if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
												tutorialStartMs = System.currentTimeMillis();
											}
										} else if ((keyState & 0x20) != 0) {
											// Key 0 (32) is consumed without any action.
											keyState &= ~0x20;
										} else if (keyState == 0) {
											// With no key held, a walking hero (state 2) returns
											// to state 1, and an attacking hero (state 11) records
											// that the attack key was released.
											if (hero.state == 2) {
												hero.state = 1;
											}
											if (hero.state == 11) {
												hero.attackReleased = true;
											}
										}
									} else {
										// Right: from state 1 the hero faces right and starts
										// walking (state 2, facing taken from faceH). During a
										// state-17 chain that is not on its last step, it only
										// turns the chain with comboTurn 1.
										if (hero.state == 1) {
											hero.faceH = 1;
											hero.spriteFacing = 1;
											hero.moveDirection = 6;
											hero.facing = hero.faceH;
											hero.state = 2;
											hero.stateInit = false;
											System.currentTimeMillis();
										} else if (hero.state == 17 && hero.comboStep != hero.comboChain.length - 1) {
											hero.faceH = 1;
											hero.spriteFacing = 1;
											hero.moveDirection = 6;
											hero.comboTurn = 1;
										}
										if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
											tutorialStartMs = System.currentTimeMillis();
										}
									}
								} else {
									// Left mirrors right, with faceH and comboTurn set to 2.
									if (hero.state == 1) {
										hero.faceH = 2;
										hero.spriteFacing = 2;
										hero.moveDirection = 6;
										hero.facing = hero.faceH;
										hero.state = 2;
										hero.stateInit = false;
										System.currentTimeMillis();
									} else if (hero.state == 17 && hero.comboStep != hero.comboChain.length - 1) {
										hero.faceH = 2;
										hero.spriteFacing = 2;
										hero.moveDirection = 6;
										hero.comboTurn = 2;
									}
									if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
										tutorialStartMs = System.currentTimeMillis();
									}
								}
							} else {
								// Down starts a walk only from state 1, with faceV and
								// moveDirection 3. It does not turn a chain.
								if (hero.state == 1) {
									hero.faceV = 3;
									hero.moveDirection = 3;
									hero.spriteFacing = 5;
									hero.facing = hero.faceV;
									hero.state = 2;
									hero.stateInit = false;
								}
								if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
									tutorialStartMs = System.currentTimeMillis();
								}
							}
						} else {
							// Up starts a walk only from state 1, with faceV and moveDirection 4.
							if (hero.state == 1) {
								hero.faceV = 4;
								hero.moveDirection = 4;
								hero.spriteFacing = 5;
								hero.facing = hero.faceV;
								hero.state = 2;
								hero.stateInit = false;
							}
							if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
								tutorialStartMs = System.currentTimeMillis();
							}
						}
					} else {
						// Attack from state 1 or 2 starts state 11 with the released and chained
						// flags cleared. If the key was let go and pressed again with no chain
						// recorded, frameIndex is set one past frameCount.
						if (hero.state == 1 || hero.state == 2) {
							hero.state = 11;
							hero.stateInit = false;
							hero.setAnimation(0, 0);
							hero.attackReleased = false;
							hero.attackChained = false;
						}
						if (hero.state == 11 && hero.attackReleased && !hero.attackChained) {
							hero.frameIndex = hero.frameCount + 1;
						}
						if (guideOn && tutorialOn && tutorialWaiting && tutorialStartMs == 0L) {
							tutorialStartMs = System.currentTimeMillis();
						}
					}
					// Only unpaused play with no prompt or info box open counts toward the
					// countdowns at the end of the pass.
					if (gameState == GAME_PLAY && !promptOn && !infoOn) {
						playTimeMs = System.currentTimeMillis();
					} else {
						playTimeMs = 0L;
					}
					if (gameState == GAME_EVENT) {
						// Script steps run one per frame while all three flags hold. The camera
						// pan below sets cameraDone, the wait check sets waitDone, and closing the
						// dialog sets eventReady, so any step that clears one of them holds the
						// script until that part finishes.
						if (eventReady && cameraDone && waitDone) {
							if (eventStep > stage.scripts[eventIndex].steps.length - 1) {
								gameState = GAME_PLAY;
								// After the last step, a targeted battle group releases its first
								// wave. If that wave's current entry has a wait of 0, the entry
								// spawns counts actors from the group's track (3 gives three
								// spawnFromTrack calls) and the wave advances to its next entry.
								if (battleTarget >= 0 && stage.groups[battleTarget].waves.length > 0) {
									StageEntry wave;
									if ((wave = stage.groups[battleTarget].waves[0]).waits[wave.index] == 0) {
										if (wave.counts[wave.index] > 0) {
											for (int i1 = 0; i1 < wave.counts[wave.index]; i1++) {
												stage.spawnFromTrack(stage.groups[battleTarget]);
											}
										}
										wave.index++;
									}
									battleTarget = -1;
								}
							} else {
								eventRunner.execute(stage.scripts[eventIndex].steps[eventStep]);
								eventStep++;
							}
						}
						switch (eventPhase) {
							case 1:
								{
									// camera pans toward the target, counting axes that arrived
									int arrived = 0;
									// Each axis moves cameraSpeed pixels per frame and snaps once
									// within that distance. Example: x 100 toward 112 goes to 105,
									// then 110, then snaps to 112.
									if (stage.cameraX < cameraTargetX - cameraSpeed) {
										stage.cameraX += cameraSpeed;
									} else if (stage.cameraX > cameraTargetX + cameraSpeed) {
										stage.cameraX -= cameraSpeed;
									} else {
										stage.cameraX = cameraTargetX;
										arrived++;
									}
									if (stage.cameraY < cameraTargetY - cameraSpeed) {
										stage.cameraY += cameraSpeed;
									} else if (stage.cameraY > cameraTargetY + cameraSpeed) {
										stage.cameraY -= cameraSpeed;
									} else {
										stage.cameraY = cameraTargetY;
										arrived++;
									}
									if (arrived == 2) {
										eventPhase = 0;
										cameraDone = true;
									}
									break;
								}
							default:
								break;
						}
						// The script's wait finishes once its duration has passed, independent of
						// the camera.
						if (!waitDone && System.currentTimeMillis() - waitStartMs > waitDurationMs) {
							waitDone = true;
						}
					}
					// The stage always advances by the fixed frameInterval, not by the measured
					// frame time.
					if (gameState == GAME_PLAY || gameState == GAME_EVENT) {
						stage.update((long) frameInterval);
					}
					// During a paused slow-motion spell only the hero moves, and it uses the real
					// frame delta.
					if (gameState == GAME_PAUSED && slowFrames) {
						hero.update(frameDelta);
					}
					// When idle, the loop neither updates nor repaints. It sleeps idleInterval and
					// adds that time to the hero's and each actor's sprite elapsed counters.
					if (gameState != GAME_PLAY && gameState != GAME_EVENT && gameState != GAME_PAUSED) {
						synchronized (this) {
							wait(idleInterval);
						}
						if (hero != null && hero.sprite != null) {
							hero.sprite.elapsed += (long) idleInterval;
						}
						if (stage.actors != null) {
							for (Entity node = stage.actors.first(); node != null; node = node.next()) {
								Bullet actor;
								(actor = (Bullet) node).sprite.elapsed += (long) idleInterval;
							}
						}
						lastFrameMs = System.currentTimeMillis();
						frameWorkMs = lastFrameMs - frameStartMs;
					} else {
						// The frame is padded to frameInterval. Work taking 18 ms leads to a 32 ms
						// wait; work at or over 50 ms leads to none.
						repaint();
						lastFrameMs = System.currentTimeMillis();
						frameWorkMs = System.currentTimeMillis() - frameStartMs;
						if (frameWorkMs < frameInterval) {
							synchronized (this) {
								wait(frameInterval - frameWorkMs);
							}
						}
					}
					// Ending a slow spell resumes the saved game state. A pending speed-up then
					// starts a 2000 ms phase that divides the stage's base speeds and delays by 3
					// for the hero and every actor, so a base speed of 7 becomes 2 by integer
					// division, and sets each animation clock's timeScale to 3.
					if (slowActive && System.currentTimeMillis() - slowStartMs > slowDurationMs) {
						slowActive = false;
						slowFrames = false;
						resumeGame();
						if (slowPending) {
							slowPending = false;
							System.out.println("Slow Now");
							speedUp = true;
							speedStartMs = System.currentTimeMillis();
							speedDurationMs = 2000;
							timeDivisor = 3;
							stage.hero.speedX = stage.playerSpeedX / timeDivisor;
							stage.hero.speedY = stage.playerSpeedY / timeDivisor;
							stage.hero.animDelay = stage.animDelay / timeDivisor;
							stage.hero.moveDelay = stage.moveDelay / timeDivisor;
							stage.hero.hitDelay = stage.hitDelay / timeDivisor;
							stage.hero.sprite.clock.timeScale = timeDivisor;
							speedReset = false;
							for (Entity node = stage.actors.first(); node != null; node = node.next()) {
								Bullet actor;
								(actor = (Bullet) node).speedX = stage.enemySpeedX / timeDivisor;
								actor.speedY = stage.enemySpeedY / timeDivisor;
								actor.animDelay = stage.animDelay / timeDivisor;
								actor.moveDelay = stage.moveDelay / timeDivisor;
								actor.hitDelay = stage.hitDelay / timeDivisor;
								actor.sprite.clock.timeScale = timeDivisor;
							}
						}
					}
					// When the speed-up ends, the stage's base values are restored for the hero
					// and every actor, and the divisor and timeScale return to 1.
					if (speedUp && System.currentTimeMillis() - speedStartMs > speedDurationMs) {
						speedUp = false;
						speedReset = false;
						timeDivisor = 1;
						stage.hero.speedX = stage.playerSpeedX;
						stage.hero.speedY = stage.playerSpeedY;
						stage.hero.animDelay = stage.animDelay;
						stage.hero.moveDelay = stage.moveDelay;
						stage.hero.hitDelay = stage.hitDelay;
						stage.hero.sprite.clock.timeScale = timeDivisor;
						for (Entity node = stage.actors.first(); node != null; node = node.next()) {
							Bullet actor;
							(actor = (Bullet) node).speedX = stage.enemySpeedX;
							actor.speedY = stage.enemySpeedY;
							actor.animDelay = stage.animDelay / timeDivisor;
							actor.moveDelay = stage.moveDelay / timeDivisor;
							actor.hitDelay = stage.hitDelay / timeDivisor;
							actor.sprite.clock.timeScale = timeDivisor;
						}
					}
					// Each combo pop plays once: after its first full loop it is rewound and
					// switched off.
					if (comboPopAOn) {
						comboPopA.update();
						if (comboPopA.clock.loopCount > 0) {
							comboPopA.rewind();
							comboPopAOn = false;
						}
					}
					if (comboPopBOn) {
						comboPopB.update();
						if (comboPopB.clock.loopCount > 0) {
							comboPopB.rewind();
							comboPopBOn = false;
						}
					}
					if (comboPopCOn) {
						comboPopC.update();
						if (comboPopC.clock.loopCount > 0) {
							comboPopC.rewind();
							comboPopCOn = false;
						}
					}
					if (levelMarkOn1) {
						levelMark1.update();
					}
					if (levelMarkOn2) {
						levelMark2.update();
					}
					if (levelMarkOn3) {
						levelMark3.update();
					}
					if (levelMarkOn4) {
						levelMark4.update();
					}
					// spent is the ms since playTimeMs was stamped, which covers the stage update,
					// repaint and wait of this pass. It is added to playStartMs and taken from the
					// stage countdown. Falling below 0 stops the timer and ends the stage.
					if (gameState == GAME_PLAY && playTimeMs > 0L) {
						long spent = System.currentTimeMillis() - playTimeMs;
						playStartMs += spent;
						if (timerRunning && timerLeftMs >= 0) {
							timerLeftMs = (int) (timerLeftMs - spent);
							if (timerLeftMs < 0) {
								timerRunning = false;
								finishStage();
							}
						}
						// Violence time is only taken while at least one whole second remains.
						// Once fewer than 1000 ms are left, both totals are zeroed and the hero's
						// violent flag is cleared.
						if (violenceLeftMs / 1000L > 0L) {
							violenceLeftMs -= spent;
							if (violenceLeftMs / 1000L < 1L) {
								violenceLeftMs = 0L;
								violenceTotalMs = 0L;
								hero.violent = false;
							}
						}
					}
				} else if (mode == MODE_UI) {
					frameStartMs = System.currentTimeMillis();
					frameDelta = System.currentTimeMillis() - lastFrameMs;
					updateUi(frameDelta);
					repaint();
					lastFrameMs = System.currentTimeMillis();
					frameWorkMs = System.currentTimeMillis() - frameStartMs;
					if (frameWorkMs < frameInterval) {
						synchronized (this) {
							wait(frameInterval - frameWorkMs);
						}
					}
				}
				// fpsCount counts loop passes and restarts every second.
				if (System.currentTimeMillis() - fpsWindowMs > 1000L) {
					fpsWindowMs = System.currentTimeMillis();
					fpsCount = 0;
				} else {
					fpsCount++;
				}
				// Every 100 ms or more, game mode re-sorts the stage's slots.
				if (System.currentTimeMillis() - tickMs > 100L) {
					tickMs = System.currentTimeMillis();
					if (mode == MODE_GAME && stage != null) {
						stage.sortSlots();
					}
				}
			}
			return;
		} catch (Exception e1) {
			System.out.println(new StringBuffer().append("Exception: ").append(e1).toString());
			e1.printStackTrace();
			return;
		}
	}

	/**
	 * Advances the UI by one frame. The prompt, the info box and the three pick overlays take keys
	 * first and clear keyState, so the scene below ignores that frame's keys. Then the current
	 * scene's timers, animations and keys are handled, mostly returning after the first key acted
	 * on. 5, fire or the left-corner key (0x20000) confirm, and the right-corner key (0x40000)
	 * returns.
	 */
	private void updateUi(long elapsed) {
		if (mode == MODE_UI) {
			if (promptOn) {
				if ((keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
					keyState = 0;
				} else {
					keyState &= ~0x400;
					keyState &= ~0x10;
					promptOn = false;
					// Closing the result screen's "saved" prompt goes to the ending text if the
					// played chapter was the last one; otherwise it goes to the map at chapter,
					// which finishStage may already have moved on.
					if (scene == SCENE_RESULT) {
						System.gc();
						if (resultChapter == progress.length - 1) {
							setScene(SCENE_MESSAGE, endingPage);
						} else {
							setScene(SCENE_MAP, chapter);
						}
					}
				}
			}
			if (infoOn) {
				if ((keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
					keyState = 0;
				} else {
					keyState &= ~0x400;
					keyState &= ~0x10;
					infoOn = false;
				}
			}
			// Cell picker over the map: left and right move the cursor, confirm opens the stage
			// submenu, and return closes the picker.
			if (cellSelectOpen) {
				cursorSprite.update();
				if ((keyState & 0x200) == 0 && (keyState & 4) == 0) {
					if ((keyState & 0x800) == 0 && (keyState & 8) == 0) {
						if ((keyState & 0x20000) == 0 && (keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								cellSelectOpen = false;
							}
						} else {
							// Confirm opens the stage submenu with cellCursor left on the picked
							// cell.
							keyState &= ~0x20000;
							keyState &= ~0x400;
							keyState &= ~0x10;
							cellSelectOpen = false;
							setScene(SCENE_SUBMENU, 0);
						}
					} else {
						// Right stops at lastUnlockedCell + 1 and never passes the chapter's last
						// cell.
						keyState &= ~0x800;
						keyState &= ~8;
						if (cellCursor < lastUnlockedCell + 1) {
							cellCursor++;
							if (cellCursor == progress[chapter].length) {
								cellCursor--;
							}
						}
					}
				} else {
					// Left stops at cell 0.
					keyState &= ~0x200;
					keyState &= ~4;
					if (cellCursor > 0) {
						cellCursor--;
					}
				}
				// Cleared so the map scene below does not act on the same key this frame.
				keyState = 0;
			}
			if (skillMenuOpen) {
				cursorSprite.update();
				if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
					if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
						if ((keyState & 0x20000) == 0 && (keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								skillMenuOpen = false;
							}
						} else {
							keyState &= ~0x20000;
							keyState &= ~0x400;
							keyState &= ~0x10;
							// Option 0 shows the tip for the highlighted skill. Option 1 spends
							// one upgrade point on that skill, saves at once and shows the upgrade
							// text; with no points left it does nothing.
							switch (skillMenuCursor) {
								case 0:
									messageText = skillTips[upgradeCursor];
									infoOn = true;
									break;
								case 1:
									if (playerUpgrade > 0) {
										playerUpgrade--;
										switch (upgradeCursor) {
											case 0:
												clashLevel++;
												break;
											case 1:
												shockLevel++;
												break;
											case 2:
												skillLevel++;
												break;
											case 3:
												musouLevel++;
												break;
											default:
												break;
										}
										saveGame(0);
										messageText = skillUpgradeTexts[upgradeCursor];
										infoOn = true;
									}
									break;
								default:
									break;
							}
						}
					} else {
						keyState &= ~0x2000;
						keyState &= ~2;
						skillMenuCursor++;
						if (skillMenuCursor > skillMenuCount - 1) {
							skillMenuCursor = 0;
						}
					}
				} else {
					keyState &= ~0x80;
					keyState &= ~1;
					skillMenuCursor--;
					if (skillMenuCursor < 0) {
						skillMenuCursor = skillMenuCount - 1;
					}
				}
				keyState = 0;
			}
			if (itemMenuOpen) {
				cursorSprite.update();
				if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
					if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
						if ((keyState & 0x20000) == 0 && (keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								itemMenuOpen = false;
							}
						} else {
							keyState &= ~0x20000;
							keyState &= ~0x400;
							keyState &= ~0x10;
							switch (itemMenuCursor) {
								case 0:
									messageText = itemTips[itemCursor];
									infoOn = true;
									break;
								case 1:
									switch (itemCursor) {
										case 0:
											// Bread and alcohol can only be used here while a
											// stage is paused, that is when this screen was
											// reached from the in-game options; restore and
											// capping match the star and pound keys.
											if (gameState == GAME_PAUSED && breadCount > 0 && hero.hp < hero.stats.maxHp) {
												hero.hp += hpRestore;
												if (hero.hp > hero.stats.maxHp) {
													hero.hp = hero.stats.maxHp;
												}
												breadCount--;
												updateSkillReady();
												hero.effectOn = true;
												hero.effect.setAction(1, true, true);
											}
											break;
										case 1:
											if (gameState == GAME_PAUSED && alcoholCount > 0 && hero.anger < hero.stats.maxAnger) {
												hero.anger += mpRestore;
												if (hero.anger > hero.stats.maxAnger) {
													hero.anger = hero.stats.maxAnger;
												}
												alcoholCount--;
												updateSkillReady();
												hero.effectOn = true;
												hero.effect.setAction(2, true, true);
											}
											break;
										default:
											break;
									}
									break;
								default:
									break;
							}
						}
					} else {
						keyState &= ~0x2000;
						keyState &= ~2;
						itemMenuCursor++;
						if (itemMenuCursor > itemMenuCount - 1) {
							itemMenuCursor = 0;
						}
					}
				} else {
					keyState &= ~0x80;
					keyState &= ~1;
					itemMenuCursor--;
					if (itemMenuCursor < 0) {
						itemMenuCursor = itemMenuCount - 1;
					}
				}
				keyState = 0;
			}
			// Help scrolling is limited to one step per msgScrollMs; this re-arms it.
			if (System.currentTimeMillis() - msgLastScrollMs > msgScrollMs) {
				msgScrollReady = true;
			}
			// The first logo stays 2500 ms. Then the second splash image is loaded and the
			// fade-title scene begins.
			if (scene == SCENE_LOGO) {
				if (System.currentTimeMillis() - sceneTimerMs > 2500L) {
					try {
						splashImage = null;
						System.gc();
						splashImage = Image.createImage(new StringBuffer().append(resourcePath).append("jx.png").toString());
					} catch (IOException e1) {}
					scene = SCENE_FADE_TITLE;
					sceneTimerMs = System.currentTimeMillis();
					return;
				}
			} else if (scene == SCENE_LOGO_WAIT) {
				// This waiting logo scene moves on after 2000 ms, loading the same second image.
				if (System.currentTimeMillis() - sceneTimerMs > 2000L) {
					try {
						splashImage = null;
						System.gc();
						splashImage = Image.createImage(new StringBuffer().append(resourcePath).append("jx.png").toString());
					} catch (IOException e1) {}
					scene = SCENE_FADE_TITLE;
					sceneTimerMs = System.currentTimeMillis();
					return;
				}
			} else if (scene == SCENE_FADE_TITLE) {
				// After 2000 ms on the second image, the title question appears.
				if (System.currentTimeMillis() - sceneTimerMs > 2000L) {
					scene = SCENE_TITLE;
					sceneTimerMs = System.currentTimeMillis();
					return;
				}
			} else if (scene == SCENE_TITLE) {
				// The title question sets music on for the left-corner key and off for the
				// right-corner key. Either way the MIDI player is created and Loader 1 is started,
				// with the loading bar heading for SCENE_ANIME_END.
				if ((keyState & 0x20000) != 0) {
					keyState &= ~0x20000;
					musicMode = 1;
					try {
						midi = null;
						midi = new MidiPlayer(new StringBuffer().append(resourcePath).append("back.mid").toString(), "audio/midi", 100, 50);
					} catch (Exception e1) {}
					loadCurrent = 0;
					loadTarget = 0;
					loadNextScene = SCENE_ANIME_END;
					new Loader(midlet, 1).begin();
					scene = SCENE_LOAD_BAR;
					return;
				}
				if ((keyState & 0x40000) != 0) {
					keyState &= ~0x40000;
					musicMode = 0;
					try {
						midi = null;
						midi = new MidiPlayer(new StringBuffer().append(resourcePath).append("back.mid").toString(), "audio/midi", 100, 50);
					} catch (Exception e1) {}
					loadCurrent = 0;
					loadTarget = 0;
					loadNextScene = SCENE_ANIME_END;
					new Loader(midlet, 1).begin();
					scene = SCENE_LOAD_BAR;
					return;
				}
			} else if (scene == SCENE_ANIME_START) {
				// After a 2000 ms pause, the anime plays once, is released, and the same load as
				// the title starts.
				if (System.currentTimeMillis() - sceneTimerMs > 2000L) {
					animeSprite.update();
					if (animeSprite.getLoops() > 0) {
						animeSprite.rewind();
						animeArchive = null;
						animeSprite = null;
						System.gc();
						loadCurrent = 0;
						loadTarget = 0;
						loadNextScene = SCENE_ANIME_END;
						new Loader(midlet, 1).begin();
						scene = SCENE_LOAD_BAR;
						return;
					}
				}
			} else if (scene == SCENE_LOAD_BAR) {
				// The bar climbs one percent per frame toward loadTarget. Example: from 68 toward
				// 80 takes 12 frames, about 600 ms; render acts once it reaches 100.
				if (loadCurrent < loadTarget) {
					loadCurrent++;
					return;
				}
			} else if (scene == SCENE_ANIME_END) {
				// The opening animation plays once and is released, and then the logo intro starts
				// with its flash.
				animeSprite.update();
				if (animeSprite.getLoops() > 0) {
					animeSprite.rewind();
					animeArchive = null;
					animeSprite = null;
					System.gc();
					scene = SCENE_INTRO;
					sceneTimerMs = System.currentTimeMillis();
					introFlashing = true;
					return;
				}
			} else if (scene == SCENE_INTRO) {
				// logoBack loops until a key is pressed. The flash plays once over it.
				logoBack.update();
				if (introPlayingLeft) {
					logoLeft.update();
					if (logoLeft.getLoops() > 0) {
						logoLeft.rewind();
						introPlayingLeft = false;
						if (newPlayer) {
							setScene(SCENE_MENU, 0);
						} else {
							setScene(SCENE_MENU, 1);
						}
					}
				}
				if (introFlashing) {
					logoFlash.update();
					if (logoFlash.getLoops() > 0) {
						logoFlash.rewind();
						introFlashing = false;
					}
				}
				// Any mapped key except 0 starts logoLeft; a second press while it plays is
				// ignored.
				if ((keyState & 0x20000) != 0 || (keyState & 0x40000) != 0 || (keyState & 0x80) != 0 || (keyState & 1) != 0 || (keyState & 0x2000) != 0
						|| (keyState & 2) != 0 || (keyState & 0x200) != 0 || (keyState & 4) != 0 || (keyState & 0x800) != 0 || (keyState & 8) != 0
						|| (keyState & 0x400) != 0 || (keyState & 0x10) != 0 || (keyState & 0x40) != 0 || (keyState & 0x100) != 0
						|| (keyState & 0x1000) != 0 || (keyState & 0x4000) != 0 || (keyState & 0x8000) != 0 || (keyState & 0x10000) != 0) {
					keyState = 0;
					if (!introPlayingLeft) {
						introPlayingLeft = true;
						return;
					}
				}
			} else if (scene == SCENE_MENU) {
				// Music follows musicMode on every menu frame.
				if (musicMode == 1) {
					midi.play();
				} else {
					midi.stop();
				}
				logoRight.update();
				// The main menu moves with left and right. Confirm acts on the item, and return is
				// ignored.
				if ((keyState & 0x200) == 0 && (keyState & 4) == 0) {
					if ((keyState & 0x800) == 0 && (keyState & 8) == 0) {
						if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
							keyState &= ~0x20000;
							keyState &= ~0x400;
							keyState &= ~0x10;
							switch (mainCursor) {
								case 0:
									// New game goes straight to the map when there is no save yet;
									// otherwise it asks for confirmation first.
									if (newPlayer) {
										setScene(SCENE_MAP, 0);
										return;
									}
									setScene(SCENE_NEW_GAME, 0);
									return;
								case 1:
									setScene(SCENE_MAP, chapter);
									return;
								case 2:
									setScene(SCENE_SKILL_LEVEL, 0);
									return;
								case 3:
									// Item 3 toggles music and starts or stops the player at once.
									if (musicMode == 0) {
										musicMode = 1;
										midi.play();
										return;
									}
									if (musicMode == 1) {
										musicMode = 0;
										midi.stop();
										return;
									}
									break;
								case 4:
									setScene(SCENE_HELP, 0);
									return;
								case 5:
									setScene(SCENE_CREDITS, 0);
									return;
								case 6:
									setScene(SCENE_EXIT, 0);
									break;
								default:
									break;
							}
							return;
						}
					} else {
						keyState &= ~0x800;
						keyState &= ~8;
						mainCursor++;
						if (mainCursor > mainCount - 1) {
							mainCursor = 0;
							return;
						}
					}
				} else {
					keyState &= ~0x200;
					keyState &= ~4;
					mainCursor--;
					if (mainCursor < 0) {
						mainCursor = mainCount - 1;
						return;
					}
				}
			} else if (scene == SCENE_NEW_GAME) {
				// Confirming a new game wipes progress. Return goes back to the menu.
				if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
					keyState &= ~0x20000;
					keyState &= ~0x400;
					keyState &= ~0x10;
					// A new game resets every saved field but unlockedAll to defaults, deletes the
					// record, and then reloads. With the store deleted, loadGame finds no record and
					// only sets newPlayer.
					bossDrops = new int[][]{{10, 10, 10}, {10, 10, 10}, {15, 15, 15}, {15, 15, 15}, {25, 25, 25}, {25, 25, 25}};
					modeUnlocks = new int[]{1, 1, 1};
					breadCount = 0;
					alcoholCount = 0;
					tigereyeCount = 0;
					reservedCount = 0;
					turquoiseCount = 0;
					violenceLeftSec = 0;
					violenceTotalSec = 0;
					playerLevel = 0;
					playerExp = 0;
					playerUpgrade = 0;
					skillLevel = 0;
					musouLevel = 0;
					clashLevel = 0;
					shockLevel = 0;
					progress = new int[][][]{{{0, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
							{{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
							{{-1, 0}, {-1, 0}, {-1, 0}}};
					maxClearedChapter = -1;
					lastUnlockedCell = -1;
					chapter = 0;
					deleteSave(0);
					loadGame(0);
					setScene(SCENE_MAP, 0);
					return;
				}
				if ((keyState & 0x40000) != 0) {
					keyState &= ~0x40000;
					setScene(SCENE_MENU, 0);
					return;
				}
			} else if (scene == SCENE_STAGE_INTRO) {
				// Stage-intro sequence: a curtain opens, art plays with scrolling text, more art
				// plays, then two layers slide before the map appears.
				switch (introPhase) {
					case 0:
						if (System.currentTimeMillis() - introLastMs > introDelayMs) {
							introLastMs = System.currentTimeMillis();
							// The curtain shrinks from 120 pixels per side, one pixel every 50 ms,
							// which takes about 6 s. The text appears at 100. At 0 the delay
							// becomes 2000 ms, so phase 1 starts two seconds later.
							if (curtainWidth > 0) {
								curtainWidth -= introStep;
								if (curtainWidth == 100) {
									introTextOn = true;
								}
								if (curtainWidth == 0) {
									introDelayMs = 2000L;
								}
								break;
							}
							menuSprite.setAction(1, false, true);
							introPhase = 1;
						}
						break;
					case 1:
						menuSprite.update();
						// After the art's first loop, the intro text scrolls upward 2 pixels every
						// 50 ms inside a 120-pixel window. When its top passes toastTop, phase 2
						// starts with the next action.
						if (menuSprite.getLoops() > 0 && !popupShown) {
							popupShown = true;
							setupScrollText(introTexts[introPhase], centerX, 100, 12, 120);
						}
						if (popupShown && System.currentTimeMillis() - toastLastMs > toastIntervalMs) {
							toastLastMs = System.currentTimeMillis();
							toastTextY -= toastStep;
							if (toastTextY < toastTop) {
								introLastMs = System.currentTimeMillis();
								introDelayMs = 2000L;
								introTextOn = false;
								introTextY = 220;
								menuSprite.setAction(2, false, true);
								introPhase = 2;
							}
						}
						break;
					case 2:
						// Phase 2 shows the text after 2000 ms and moves to phase 3 when the art
						// finishes its loop.
						if (System.currentTimeMillis() - introLastMs > introDelayMs) {
							introLastMs = System.currentTimeMillis();
							introTextOn = true;
						}
						menuSprite.update();
						if (menuSprite.getLoops() > 0) {
							menuSprite.rewind();
							introLastMs = System.currentTimeMillis();
							introDelayMs = 50L;
							introTextOn = false;
							introTextY = 220;
							introPhase = 3;
						}
						break;
					case 3:
						// Every 50 ms offsetB rises by one up to 40, and offsetA rises on even
						// values of offsetB, reaching 20. At 40 the text shows for 10000 ms before
						// the map opens and the intro art is released.
						if (System.currentTimeMillis() - introLastMs > introDelayMs) {
							introLastMs = System.currentTimeMillis();
							if (introOffsetB < 40) {
								introOffsetB += introStep;
								if (introOffsetB % 2 == 0) {
									introOffsetA += introStep;
								}
								if (introOffsetB == 40) {
									introTextOn = true;
									introDelayMs = 10000L;
								}
								break;
							}
							setScene(SCENE_MAP, chapter);
							menuArchive = null;
							menuSprite = null;
							System.gc();
						}
						break;
					default:
						break;
				}
				// Confirm keys are swallowed here; only the return key skips to the map.
				if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
					keyState &= ~0x20000;
					keyState &= ~0x400;
					keyState &= ~0x10;
					return;
				}
				if ((keyState & 0x40000) != 0) {
					keyState &= ~0x40000;
					setScene(SCENE_MAP, chapter);
					menuArchive = null;
					menuSprite = null;
					System.gc();
					return;
				}
			} else if (scene != SCENE_UNUSED) {
				// Chapter map: the chapter text scrolls, left and up go to the previous chapter,
				// right and down to the next, confirm opens the cell picker, and return goes to
				// the menu.
				if (scene == SCENE_MAP) {
					questMid.update();
					questBack.update();
					// The chapter text restarts from the bottom once it has scrolled past its top.
					if (System.currentTimeMillis() - toastLastMs > toastIntervalMs) {
						toastTextY -= toastStep;
						if (toastTextY < toastTop) {
							toastTextY = toastY + toastH;
						}
						toastLastMs = System.currentTimeMillis();
					}
					panelSprite.update();
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0 && (keyState & 0x200) == 0 && (keyState & 4) == 0) {
						if ((keyState & 0x800) == 0 && (keyState & 8) == 0 && (keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x20000) == 0 && (keyState & 0x400) == 0 && (keyState & 0x10) == 0) {
								if ((keyState & 0x40000) != 0) {
									keyState &= ~0x40000;
									if (newPlayer) {
										setScene(SCENE_MENU, 0);
										return;
									}
									setScene(SCENE_MENU, 1);
									return;
								}
							} else {
								// The scan finds the first cell with state 0. With states {3, 3,
								// 0} it stops at 2, so lastUnlockedCell is 1 and the cursor starts
								// on cell 2. With no 0 cell, the cursor starts on the last cell.
								keyState &= ~0x20000;
								keyState &= ~0x400;
								keyState &= ~0x10;
								cellSelectOpen = true;
								lastUnlockedCell = 0;
								while (lastUnlockedCell < progress[chapter].length && progress[chapter][lastUnlockedCell][0] != 0) {
									lastUnlockedCell++;
								}
								lastUnlockedCell--;
								cellCursor = lastUnlockedCell + 1;
								if (lastUnlockedCell == progress[chapter].length - 1) {
									cellCursor = lastUnlockedCell;
									return;
								}
							}
						} else {
							// Moving forward is allowed only while chapter is at most
							// maxClearedChapter, and it wraps to 0 after the last chapter.
							keyState &= ~0x800;
							keyState &= ~8;
							keyState &= ~0x2000;
							keyState &= ~2;
							if (chapter < maxClearedChapter + 1) {
								chapter++;
								if (chapter == progress.length) {
									chapter = 0;
								}
								setupScrollText(chapterTexts[chapter], 120, 120, 5, 100);
							}
							switch (chapter) {
								case 0:
									panelOffsetX = 0;
									break;
								case 1:
									panelOffsetX = 0;
									break;
								case 2:
									panelOffsetX = 0;
									break;
								case 3:
									panelOffsetX = -240;
									break;
								case 4:
									panelOffsetX = -240;
									break;
								case 5:
									panelOffsetX = -240;
									break;
								default:
									break;
							}
							lastUnlockedCell = 0;
							while (lastUnlockedCell < progress[chapter].length && progress[chapter][lastUnlockedCell][0] != 0) {
								lastUnlockedCell++;
							}
							lastUnlockedCell--;
							cellCursor = lastUnlockedCell + 1;
							if (lastUnlockedCell == progress[chapter].length - 1) {
								cellCursor = lastUnlockedCell;
								return;
							}
						}
					} else {
						// Moving back from chapter 0 wraps to the last chapter only when every
						// chapter has been cleared.
						keyState &= ~0x80;
						keyState &= ~1;
						keyState &= ~0x200;
						keyState &= ~4;
						if (chapter > 0) {
							chapter--;
							setupScrollText(chapterTexts[chapter], 120, 120, 5, 100);
						} else if (maxClearedChapter == progress.length - 1) {
							chapter = maxClearedChapter;
							setupScrollText(chapterTexts[chapter], 120, 120, 5, 100);
						}
						switch (chapter) {
							case 0:
								panelOffsetX = 0;
								break;
							case 1:
								panelOffsetX = 0;
								break;
							case 2:
								panelOffsetX = 0;
								break;
							case 3:
								panelOffsetX = -240;
								break;
							case 4:
								panelOffsetX = -240;
								break;
							case 5:
								panelOffsetX = -240;
								break;
							default:
								break;
						}
						lastUnlockedCell = 0;
						while (lastUnlockedCell < progress[chapter].length && progress[chapter][lastUnlockedCell][0] != 0) {
							lastUnlockedCell++;
						}
						lastUnlockedCell--;
						cellCursor = lastUnlockedCell + 1;
						if (lastUnlockedCell == progress[chapter].length - 1) {
							cellCursor = lastUnlockedCell;
							return;
						}
					}
				} else if (scene == SCENE_SUBMENU) {
					// Stage submenu: info, upgrade, items, or start the stage.
					cursorSprite.update();
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
						if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
								keyState &= ~0x20000;
								keyState &= ~0x400;
								keyState &= ~0x10;
								switch (submenuCursor) {
									case 0:
										setScene(SCENE_INFO, 0);
										return;
									case 1:
										setScene(SCENE_UPGRADE, 0);
										return;
									case 2:
										setScene(SCENE_ITEMS, 0);
										return;
									case 3:
										{
											// Starting a stage picks the next loading tip, starts
											// Loader 2 and sets up an empty tip box. The loading
											// bar then enters game mode, since MODE_GAME is
											// neither of the two scenes the bar switches to.
											tipIndex++;
											if (tipIndex > loadingTips.length - 1) {
												tipIndex = 0;
											}
											loadCurrent = 0;
											loadTarget = 0;
											loadNextScene = MODE_GAME;
											new Loader(midlet, 2).begin();
											setupMessageBox("", boxX, boxY, boxLines, boxTime);
											scene = SCENE_LOAD_BAR;
											break;
										}
									default:
										break;
								}
								return;
							}
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								setScene(SCENE_MAP, chapter);
								return;
							}
						} else {
							keyState &= ~0x2000;
							keyState &= ~2;
							submenuCursor++;
							if (submenuCursor > submenuCount - 1) {
								submenuCursor = 0;
								return;
							}
						}
					} else {
						keyState &= ~0x80;
						keyState &= ~1;
						submenuCursor--;
						if (submenuCursor < 0) {
							submenuCursor = submenuCount - 1;
							return;
						}
					}
				} else if (scene == SCENE_SKILL_LEVEL) {
					// Skill grid: left and right move between the three cell columns and wrap.
					panelSprite.update();
					if ((keyState & 0x200) != 0 || (keyState & 4) != 0) {
						keyState &= ~0x200;
						keyState &= ~4;
						if (gridColumn > 0) {
							gridColumn--;
							return;
						}
						gridColumn = gridColumns - 1;
						return;
					}
					if ((keyState & 0x800) != 0 || (keyState & 8) != 0) {
						keyState &= ~0x800;
						keyState &= ~8;
						if (gridColumn < gridColumns - 1) {
							gridColumn++;
							return;
						}
						gridColumn = 0;
						return;
					}
					if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						setScene(SCENE_MENU, 2);
						return;
					}
				} else if (scene == SCENE_HELP) {
					// Left and right change the help page with wrap and reset its scroll box.
					panelSprite.update();
					if ((keyState & 0x200) != 0 || (keyState & 4) != 0) {
						keyState &= ~0x200;
						keyState &= ~4;
						if (helpCursor > 0) {
							helpCursor--;
						} else {
							helpCursor = helpCount - 1;
						}
						setupMessageBox(helpTexts[helpCursor], boxX, boxY, boxLines, boxTime);
						return;
					}
					if ((keyState & 0x800) != 0 || (keyState & 8) != 0) {
						keyState &= ~0x800;
						keyState &= ~8;
						if (helpCursor < helpCount - 1) {
							helpCursor++;
						} else {
							helpCursor = 0;
						}
						setupMessageBox(helpTexts[helpCursor], boxX, boxY, boxLines, boxTime);
						return;
					}
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
						if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								if (gameState == GAME_PAUSED) {
									setScene(SCENE_PAUSE, 2);
									return;
								}
								setScene(SCENE_MENU, 4);
								return;
							}
						} else {
							// Scrolling down stops with the text's top at msgY + 4 - (total -
							// lines) * lineH. Example: box at 80 with 10 lines and a 25-line text
							// gives a limit of 84 - 300 = -216. One step from 84 to 64 moves the
							// thumb to 82 + 20 * 10 / 25 = 90. At the limit the thumb is pinned to
							// the track's end.
							if (!msgScrollReady) {
								return;
							}
							msgScrollReady = false;
							msgLastScrollMs = System.currentTimeMillis();
							if (msgTotalLines > msgLines && msgTextY > msgY + 4 - (msgTotalLines - msgLines) * lineH) {
								msgTextY -= msgScrollStep;
								if (msgTextY < msgY + 4 - (msgTotalLines - msgLines) * lineH) {
									msgTextY = msgY + 4 - (msgTotalLines - msgLines) * lineH;
								}
								msgThumbY = msgY + 2 + (msgY + 4 - msgTextY) * msgLines / msgTotalLines;
								if (msgTextY == msgY + 4 - (msgTotalLines - msgLines) * lineH) {
									msgThumbY = msgY + 2 + msgTrackH - msgThumbH;
									return;
								}
							}
						}
					} else {
						// Scrolling up stops with the text's top back at msgY + 4.
						if (!msgScrollReady) {
							return;
						}
						msgScrollReady = false;
						msgLastScrollMs = System.currentTimeMillis();
						if (msgTotalLines > msgLines && msgTextY < msgY + 4) {
							msgTextY += msgScrollStep;
							if (msgTextY > msgY + 4) {
								msgTextY = msgY + 4;
							}
							msgThumbY = msgY + 2 + (msgY + 4 - msgTextY) * msgLines / msgTotalLines;
							return;
						}
					}
				} else if (scene == SCENE_CREDITS) {
					// Credits only return to the menu, with the cursor on item 5.
					if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						setScene(SCENE_MENU, 5);
						return;
					}
				} else if (scene == SCENE_EXIT) {
					// Confirming exit stops the loop and exits the MIDlet.
					if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
						keyState &= ~0x20000;
						keyState &= ~0x400;
						keyState &= ~0x10;
						running = false;
						midlet.exit();
						return;
					}
					if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						setScene(SCENE_MENU, 6);
						return;
					}
				} else if (scene == SCENE_EXIT_CONFIRM) {
					// Confirm opens moreGamesUrl before exiting; return exits without opening it.
					if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
						keyState &= ~0x20000;
						keyState &= ~0x400;
						keyState &= ~0x10;
						midlet.openUrl(moreGamesUrl);
						running = false;
						midlet.exit();
						return;
					}
					if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						running = false;
						midlet.exit();
						return;
					}
				} else if (scene == SCENE_PAUSE) {
					// Pause menu, driven by skillCursor and skillCount: 0 resume, 1 music toggle,
					// 2 help, 3 quit stage.
					if (musicMode == 1) {
						midi.play();
					} else {
						midi.stop();
					}
					cursorSprite.update();
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
						if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
								keyState &= ~0x20000;
								keyState &= ~0x400;
								keyState &= ~0x10;
								switch (skillCursor) {
									case 0:
										// Resume restores the saved game state and switches
										// straight to MODE_GAME, leaving scene as it is.
										resumeGame();
										mode = MODE_GAME;
										return;
									case 1:
										if (musicMode == 0) {
											musicMode = 1;
											midi.play();
											return;
										}
										if (musicMode == 1) {
											musicMode = 0;
											midi.stop();
											return;
										}
										break;
									case 2:
										setScene(SCENE_HELP, 0);
										return;
									case 3:
										setScene(SCENE_QUIT, 0);
										break;
									default:
										break;
								}
								return;
							}
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								resumeGame();
								mode = MODE_GAME;
								return;
							}
						} else {
							keyState &= ~0x2000;
							keyState &= ~2;
							skillCursor++;
							if (skillCursor > skillCount - 1) {
								skillCursor = 0;
								return;
							}
						}
					} else {
						keyState &= ~0x80;
						keyState &= ~1;
						skillCursor--;
						if (skillCursor < 0) {
							skillCursor = skillCount - 1;
							return;
						}
					}
				} else if (scene == SCENE_QUIT) {
					// Quit confirmation: return goes back to the pause menu on item 3.
					if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
						keyState &= ~0x20000;
						keyState &= ~0x400;
						keyState &= ~0x10;
						gameState = GAME_IDLE;
						// Quitting mid-stage tears the stage down like finishStage, but records no
						// results, and stops the countdown to the stage's end.
						timerRunning = false;
						stage.unload();
						// clearNodes needs the hero still in slot 0 of entities2.
						stage.clearNodes();
						stage.entities2[0] = null;
						stage.sortSlots();
						hero.sprite = null;
						hero.release();
						violenceLeftSec = (int) (violenceLeftMs / 1000L);
						violenceTotalSec = (int) (violenceTotalMs / 1000L);
						if (newPlayer) {
							setScene(SCENE_MENU, 0);
							return;
						}
						setScene(SCENE_MENU, 1);
						return;
					}
					if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						setScene(SCENE_PAUSE, 3);
						return;
					}
				} else if (scene == SCENE_OPTIONS) {
					// Options menu opened with the right-corner key during play: info, upgrade or
					// items. Return resumes the game.
					cursorSprite.update();
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
						if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
								keyState &= ~0x20000;
								keyState &= ~0x400;
								keyState &= ~0x10;
								switch (optionCursor) {
									case 0:
										setScene(SCENE_INFO, 0);
										return;
									case 1:
										setScene(SCENE_UPGRADE, 0);
										return;
									case 2:
										setScene(SCENE_ITEMS, 0);
										break;
									default:
										break;
								}
								return;
							}
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								resumeGame();
								mode = MODE_GAME;
								return;
							}
						} else {
							keyState &= ~0x2000;
							keyState &= ~2;
							optionCursor++;
							if (optionCursor > optionCount - 1) {
								optionCursor = 0;
								return;
							}
						}
					} else {
						keyState &= ~0x80;
						keyState &= ~1;
						optionCursor--;
						if (optionCursor < 0) {
							optionCursor = optionCount - 1;
							return;
						}
					}
				} else if (scene == SCENE_INFO) {
					// Info screen: confirm shows the level-up explanation, and return goes back to
					// whichever menu opened it.
					panelSprite.update();
					cursorSprite.update();
					if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
						keyState &= ~0x20000;
						keyState &= ~0x400;
						keyState &= ~0x10;
						messageText = infoTextA;
						infoOn = true;
						return;
					}
					if ((keyState & 0x40000) != 0) {
						keyState &= ~0x40000;
						if (gameState == GAME_PAUSED) {
							setScene(SCENE_OPTIONS, 0);
							return;
						}
						setScene(SCENE_SUBMENU, 0);
						return;
					}
				} else if (scene == SCENE_UPGRADE) {
					// Upgrade list: up and down pick a skill. Confirm opens the two-option menu
					// handled at the top of updateUi.
					panelSprite.update();
					if (!skillMenuOpen) {
						cursorSprite.update();
					}
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
						if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
								keyState &= ~0x20000;
								keyState &= ~0x400;
								keyState &= ~0x10;
								skillMenuOpen = true;
								skillMenuCursor = 0;
								skillMenuCount = 2;
								return;
							}
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								if (gameState == GAME_PAUSED) {
									setScene(SCENE_OPTIONS, 1);
									return;
								}
								setScene(SCENE_SUBMENU, 1);
								return;
							}
						} else {
							keyState &= ~0x2000;
							keyState &= ~2;
							upgradeCursor++;
							if (upgradeCursor > upgradeCount - 1) {
								upgradeCursor = 0;
								return;
							}
						}
					} else {
						keyState &= ~0x80;
						keyState &= ~1;
						upgradeCursor--;
						if (upgradeCursor < 0) {
							upgradeCursor = upgradeCount - 1;
							return;
						}
					}
				} else if (scene == SCENE_ITEMS) {
					// Items list: bread and alcohol get a two-option menu (tip, use); the two
					// collectibles get only a tip.
					if (!itemMenuOpen) {
						cursorSprite.update();
					}
					if ((keyState & 0x80) == 0 && (keyState & 1) == 0) {
						if ((keyState & 0x2000) == 0 && (keyState & 2) == 0) {
							if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
								keyState &= ~0x20000;
								keyState &= ~0x400;
								keyState &= ~0x10;
								itemMenuOpen = true;
								switch (itemCursor) {
									case 0:
									case 1:
										itemMenuCursor = 0;
										itemMenuCount = 2;
										return;
									case 2:
									case 3:
										itemMenuCursor = 0;
										itemMenuCount = 1;
										break;
									default:
										break;
								}
								return;
							}
							if ((keyState & 0x40000) != 0) {
								keyState &= ~0x40000;
								if (gameState == GAME_PAUSED) {
									setScene(SCENE_OPTIONS, 2);
									return;
								}
								setScene(SCENE_SUBMENU, 2);
								return;
							}
						} else {
							keyState &= ~0x2000;
							keyState &= ~2;
							itemCursor++;
							if (itemCursor > itemCount - 1) {
								itemCursor = 0;
								return;
							}
						}
					} else {
						keyState &= ~0x80;
						keyState &= ~1;
						itemCursor--;
						if (itemCursor < 0) {
							itemCursor = itemCount - 1;
							return;
						}
					}
				} else if (scene == SCENE_RESULT) {
					// Rows appear one per second. battleY climbs to pageIcons.length + 1, which is
					// 6; the sixth step reveals the total grade, and then battleX becomes 1.
					switch (battleX) {
						case 0:
							if (System.currentTimeMillis() - battleStepMs > battleStartMs) {
								if (battleY < pageIcons.length + 1) {
									battleY++;
									battleStepMs = System.currentTimeMillis();
									break;
								}
								battleX = 1;
							}
							break;
						default:
							break;
					}
					if ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0) {
						keyState &= ~0x20000;
						keyState &= ~0x400;
						keyState &= ~0x10;
						// OK is accepted only after the full reveal. It saves and shows the
						// "Current saved" prompt, whose closing leaves the screen.
						switch (battleX) {
							case 1:
								saveGame(0);
								messageText = savedText;
								promptOn = true;
								break;
							default:
								break;
						}
						return;
					}
				} else if (scene == SCENE_MESSAGE && ((keyState & 0x20000) != 0 || (keyState & 0x400) != 0 || (keyState & 0x10) != 0)) {
					// The ending text closes to the chapter map.
					keyState &= ~0x20000;
					keyState &= ~0x400;
					keyState &= ~0x10;
					setScene(SCENE_MAP, chapter);
				}
			}
		}
	}

	/**
	 * Draws directly when the platform double-buffers, or until loadResources has made backBuffer
	 * (the logo, title and loading bar come first); otherwise renders into backBuffer and copies
	 * it in one blit to avoid flicker.
	 */
	protected final void paint(Graphics graphics) {
		if (!isDoubleBuffered() && backGraphics != null) {
			render(backGraphics);
			graphics.drawImage(backBuffer, 0, 0, 20);
			return;
		}
		render(graphics);
	}

	/**
	 * Clears to black, then draws the frame. In MODE_UI it draws the scene, then the cell picker,
	 * skill and item menus, prompt and info boxes, and last the corner key labels, matched by
	 * comparing leftSoftText and rightSoftText with the label strings. In MODE_GAME it draws the
	 * stage, tutorial hints, countdown, combo gauge, HUD bars and numbers, minimap, pickup
	 * messages, dialog and boxes. A full-screen flash can cover either mode.
	 */
	private void render(Graphics graphics) {
		graphics.setFont(TextDrawer.font);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenW, screenH);
		if (mode == MODE_UI) {
			// Corner labels are reset every frame. Each scene sets its own, and an open prompt or
			// info box removes them.
			leftSoftText = null;
			rightSoftText = null;
			if (scene == SCENE_LOGO) {
				// Anchor 3 is HCENTER | VCENTER, so the splash is centred on the given point.
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenW, screenH);
				if (splashImage != null) {
					graphics.drawImage(splashImage, centerX, screenH / 3, 3);
				}
			} else if (scene == SCENE_LOGO_WAIT) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, screenW, screenH);
				if (splashImage != null) {
					graphics.drawImage(splashImage, centerX, centerY, 3);
				}
			} else if (scene == SCENE_FADE_TITLE) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, screenW, screenH);
				if (splashImage != null) {
					graphics.drawImage(splashImage, centerX, centerY, 3);
				}
			} else if (scene == SCENE_TITLE) {
				menuButtons.setAction(6, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				leftSoftText = labelYes;
				rightSoftText = labelNo;
			} else if (scene == SCENE_ANIME_START) {
				animeSprite.paint(graphics, centerX, centerY);
			} else if (scene == SCENE_LOAD_BAR) {
				int barY;
				// A stage load also draws the tip box. The tip is centred vertically around
				// centerY + 15 from its wrapped line count.
				if (loadNextScene != SCENE_ANIME_END && loadNextScene != SCENE_MENU) {
					barY = screenH - 8;
					graphics.setColor(12294502);
					graphics.fillRect(msgX, msgY, screenW - (msgX << 1), msgBoxH);
					graphics.setColor(5579298);
					graphics.fillRect(msgX + 1, msgY + 1, screenW - (msgX << 1) - 2, msgBoxH - 2);
					graphics.setColor(12294502);
					graphics.fillRect(msgX + 2, msgY + 2, screenW - (msgX << 1) - 4, msgBoxH - 4);
					graphics.setColor(16777215);
					TextDrawer.drawText(graphics, loadingTips[tipIndex], centerX, centerY + 15 - lineH * TextDrawer.countLines(loadingTips[tipIndex], fontWidth, fontHeight) / 2, 17, fontWidth, fontHeight);
				} else {
					barY = screenH - 8;
				}
				graphics.setColor(3355443);
				graphics.fillRect(0, barY, screenW, 8);
				// The bar is centred, with its width derived through FixedMath from loadCurrent
				// and the ratio of 100 to screenW.
				int barW = FixedMath.div(loadCurrent, FixedMath.div(100, screenW));
				graphics.setColor(16759552);
				graphics.fillRect(centerX - barW / 2, barY, barW, 8);
				graphics.setColor(16768341);
				graphics.fillRect(centerX - barW / 2, barY, barW, 2);
				graphics.setColor(12290048);
				graphics.fillRect(centerX - barW / 2, barY + 6, barW, 2);
				// At exactly 100 the scene change or game entry happens here, during painting, not
				// in updateUi.
				if (loadCurrent == 100) {
					if (loadNextScene != SCENE_ANIME_END && loadNextScene != SCENE_MENU) {
						enterGame();
					} else {
						scene = loadNextScene;
						sceneTimerMs = System.currentTimeMillis();
					}
				}
			} else if (scene == SCENE_ANIME_END) {
				animeSprite.paint(graphics, centerX, centerY);
			} else if (scene == SCENE_INTRO) {
				// The intro shows only the flash until it ends, then the logo with either the idle
				// or the exit animation.
				if (introFlashing) {
					logoFlash.paint(graphics, centerX, centerY);
				} else {
					logoFront.setAction(0, false, true);
					logoFront.paint(graphics, centerX, centerY);
					if (introPlayingLeft) {
						logoLeft.paint(graphics, centerX, centerY);
					} else {
						logoBack.paint(graphics, centerX, centerY);
					}
				}
			} else if (scene == SCENE_MENU) {
				logoFront.setAction(0, false, true);
				logoFront.paint(graphics, centerX, centerY);
				logoRight.paint(graphics, centerX, centerY);
				// Item 3 shows the music-on icon (entry 7) or the music-off icon (entry 8) instead
				// of its own.
				int icon = mainIcons[mainCursor];
				if (mainCursor == 3) {
					if (musicMode == 1) {
						icon = mainIcons[mainCount];
					} else if (musicMode == 0) {
						icon = mainIcons[mainCount + 1];
					}
				}
				logoFront.setAction(icon, false, true);
				logoFront.paint(graphics, centerX, centerY);
			} else if (scene == SCENE_NEW_GAME) {
				menuButtons.setAction(7, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				leftSoftText = labelOk;
				rightSoftText = labelReturn;
			} else if (scene == SCENE_STAGE_INTRO) {
				switch (introPhase) {
					case 0:
						menuSprite.setAction(0, false, true);
						menuSprite.paint(graphics, centerX, centerY);
						graphics.setColor(0);
						// The curtain is two black bars, each curtainWidth wide, drawn from the
						// left and right edges.
						graphics.fillRect(0, 0, curtainWidth, screenH);
						graphics.fillRect(screenW - curtainWidth, 0, curtainWidth, screenH);
						if (introTextOn) {
							graphics.setColor(16777215);
							TextDrawer.drawText(graphics, introTexts[introPhase], centerX - fontWidth * fontHeight / 2, introTextY, 20, fontWidth, fontHeight);
						}
						break;
					case 1:
						menuSprite.paint(graphics, centerX, centerY);
						if (popupShown) {
							graphics.setClip(toastX, toastY, toastW, toastH);
							graphics.setColor(16777215);
							// The text is clipped to the scroll window and wrapped at toastCols
							// columns.
							TextDrawer.drawText(graphics, introTexts[introPhase], toastX, toastTextY, 20, fontWidth, toastCols);
							graphics.setClip(0, 0, screenW, screenH);
						}
						break;
					case 2:
						menuSprite.paint(graphics, centerX, centerY);
						if (introTextOn) {
							graphics.setColor(16777215);
							TextDrawer.drawText(graphics, introTexts[introPhase], centerX - fontWidth * fontHeight / 2, introTextY, 20, fontWidth, fontHeight);
						}
						break;
					case 3:
						menuSprite.setAction(3, false, true);
						// Two layers move apart: one down by introOffsetA and one up by
						// introOffsetB, with everything below y 200 blacked out.
						menuSprite.paint(graphics, centerX, centerY + introOffsetA);
						menuSprite.setAction(4, false, true);
						menuSprite.paint(graphics, centerX, centerY - introOffsetB);
						graphics.setColor(0);
						graphics.fillRect(0, 200, screenW, screenH - 200);
						if (introTextOn) {
							graphics.setColor(16777215);
							TextDrawer.drawText(graphics, introTexts[introPhase], centerX - fontWidth * fontHeight / 2, introTextY, 20, fontWidth, fontHeight);
						}
						break;
					default:
						break;
				}
				rightSoftText = labelSkip;
			} else if (scene != SCENE_UNUSED) {
				if (scene == SCENE_MAP) {
					// Chapters below 3 draw the middle, back and front art in that order; later
					// chapters draw back, front, then middle. Actions are 2c + 1, 2c + 2 and 23 +
					// c, so chapter 4 uses 9, 10 and 27. The chapter title 13 + c and the cell
					// marker 20 + lastUnlockedCell are drawn last.
					questFront.setAction(0, false, true);
					questFront.paint(graphics, screenW, centerY);
					if (chapter < 3) {
						questMid.setAction((chapter << 1) + 1, false, true);
						questMid.paint(graphics, screenW + panelOffsetX, centerY);
						questBack.setAction((chapter << 1) + 2, false, true);
						questBack.paint(graphics, screenW + panelOffsetX, centerY);
						questFront.setAction(23 + chapter, false, true);
						questFront.paint(graphics, screenW + panelOffsetX, centerY);
					} else {
						questBack.setAction((chapter << 1) + 2, false, true);
						questBack.paint(graphics, screenW + panelOffsetX, centerY);
						questFront.setAction(23 + chapter, false, true);
						questFront.paint(graphics, screenW + panelOffsetX, centerY);
						questMid.setAction((chapter << 1) + 1, false, true);
						questMid.paint(graphics, screenW + panelOffsetX, centerY);
					}
					questFront.setAction(13 + chapter, false, true);
					questFront.paint(graphics, centerX, centerY);
					questFront.setAction(20 + lastUnlockedCell, false, true);
					questFront.paint(graphics, centerX, centerY);
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_SUBMENU) {
					menuButtons.setAction(10, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					// Rows are centred on centerY using the menu row height and gap.
					int listH = submenuCount * menuRowH + (submenuCount - 1) * menuRowGap;
					for (int i2 = 0; i2 < submenuCount; i2++) {
						menuButtons.setAction(submenuIcons[i2], false, true);
						menuButtons.paint(graphics, centerX, centerY - listH / 2 + (menuRowH + menuRowGap) * i2);
						if (i2 == submenuCursor) {
							cursorSprite.setAction(5, false, true);
							cursorSprite.paint(graphics, centerX, centerY - listH / 2 + (menuRowH + menuRowGap) * i2);
						}
					}
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_SKILL_LEVEL) {
					menuButtons.setAction(63, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					menuButtons.setAction(65 + gridColumn, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					graphics.setColor(16777215);
					// One row per chapter, 25 pixels apart from y 100. A cell state of 0 or less
					// draws icon 68, and grade g draws rankIcons[g - 1].
					for (int i1 = 0; i1 < progress.length; i1++) {
						int rank;
						if ((rank = progress[i1][gridColumn][0]) <= 0) {
							menuButtons.setAction(68, false, true);
							menuButtons.paint(graphics, centerX - 25, 100 + i1 * 25);
						} else {
							menuButtons.setAction(rankIcons[rank - 1], false, true);
							menuButtons.paint(graphics, centerX - 25, 100 + i1 * 25);
						}
					}
					panelSprite.setAction(64, false, true);
					panelSprite.paint(graphics, centerX, centerY);
					rightSoftText = labelReturn;
				} else if (scene == SCENE_HELP) {
					// Help text uses a narrower 18-column wrap, restored to 22 afterwards;
					// setupMessageBox counts its lines with the same 18.
					fontHeight = 18;
					// The panel is drawn with the box as three nested rectangles, and the text is
					// clipped to the box's inner area.
					menuButtons.setAction(69, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					graphics.setColor(12294502);
					graphics.fillRect(msgX, msgY, screenW - (msgX << 1), msgBoxH);
					graphics.setColor(5579298);
					graphics.fillRect(msgX + 1, msgY + 1, screenW - (msgX << 1) - 2, msgBoxH - 2);
					graphics.setColor(12294502);
					graphics.fillRect(msgX + 2, msgY + 2, screenW - (msgX << 1) - 4, msgBoxH - 4);
					graphics.setClip(msgX + 2, msgY + 4, screenW - (msgX << 1) - 4, msgBoxH - 8);
					graphics.setColor(16777215);
					TextDrawer.drawText(graphics, helpTexts[helpCursor], centerX - fontWidth * fontHeight / 2, msgTextY, 20, fontWidth, fontHeight);
					graphics.setClip(0, 0, screenW, screenH);
					graphics.setColor(5579298);
					// The scroll track runs along the box's right edge, and the thumb uses the
					// height and position computed by setupMessageBox and the scroll code.
					graphics.fillRect(screenW - msgX - 1 - msgThumbW, msgY + 1, msgThumbW, msgBoxH - 2);
					graphics.setColor(13412966);
					graphics.fillRect(screenW - msgX - msgThumbW, msgThumbY, msgThumbW - 2, msgThumbH);
					graphics.setColor(15654297);
					graphics.fillRect(screenW - msgX - msgThumbW, msgThumbY, 1, msgThumbH);
					graphics.setColor(12294502);
					graphics.fillRect(screenW - msgX - 3, msgThumbY, 1, msgThumbH);
					// Page numbers are drawn as "current of total", right-aligned then
					// left-aligned around x 120.
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, helpCursor + 1, 112, 60, 24);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, helpCount, 127, 60, 20);
					panelSprite.setAction(64, false, true);
					panelSprite.paint(graphics, centerX, centerY);
					fontHeight = 22;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_CREDITS) {
					// Credits are plain text, one line every lineH pixels from the top-left.
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenW, screenH);
					graphics.setColor(16777215);
					for (int i1 = 0; i1 < creditLines.length; i1++) {
						graphics.drawString(creditLines[i1], 5, 3 + i1 * lineH + 2, 0);
					}
					rightSoftText = labelReturn;
				} else if (scene == SCENE_EXIT) {
					menuButtons.setAction(8, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_EXIT_CONFIRM) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenW, screenH);
					if (splashImage != null) {
						graphics.drawImage(splashImage, centerX, centerY, 3);
					}
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_PAUSE) {
					// The pause list is laid out like the other menus. Row 1 swaps in the music-on
					// or music-off icon, skillIcons entry 4 or 5.
					menuButtons.setAction(15, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					int listH = skillCount * menuRowH + (skillCount - 1) * menuRowGap;
					for (int i2 = 0; i2 < skillCount; i2++) {
						int icon = skillIcons[i2];
						if (i2 == 1) {
							if (musicMode == 1) {
								icon = skillIcons[skillCount];
							} else if (musicMode == 0) {
								icon = skillIcons[skillCount + 1];
							}
						}
						menuButtons.setAction(icon, false, true);
						menuButtons.paint(graphics, centerX, centerY - listH / 2 + (menuRowH + menuRowGap) * i2);
						if (i2 == skillCursor) {
							cursorSprite.setAction(5, false, true);
							cursorSprite.paint(graphics, centerX, centerY - listH / 2 + (menuRowH + menuRowGap) * i2);
						}
					}
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_QUIT) {
					menuButtons.setAction(9, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_OPTIONS) {
					menuButtons.setAction(22, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					int listH = optionCount * menuRowH + (optionCount - 1) * menuRowGap;
					for (int i2 = 0; i2 < optionCount; i2++) {
						menuButtons.setAction(optionIcons[i2], false, true);
						menuButtons.paint(graphics, centerX, centerY - listH / 2 + (menuRowH + menuRowGap) * i2);
						if (i2 == optionCursor) {
							cursorSprite.setAction(5, false, true);
							cursorSprite.paint(graphics, centerX, centerY - listH / 2 + (menuRowH + menuRowGap) * i2);
						}
					}
					leftSoftText = labelOk;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_INFO) {
					// Each stat row shows the current figure, Base + level * Step, and the
					// next-level figure, Base + (level + 1) * Step. Example: at playerLevel 2,
					// angerBase 1000 with angerStep 100 shows 1200 and 1300.
					menuButtons.setAction(26, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					panelSprite.setAction(27, false, true);
					panelSprite.paint(graphics, centerX, centerY);
					cursorSprite.setAction(61, false, true);
					cursorSprite.paint(graphics, infoCursorX, infoCursorY);
					TextDrawer.drawNumber(graphics, expSprite, 2, 2, playerLevel + 1, infoLevelX, infoLevelY, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, angerBase + playerLevel * angerStep, infoCurX, infoRowY, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, angerBase + (playerLevel + 1) * angerStep, infoNextX, infoRowY, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, angerBaseB + playerLevel * angerStepB, infoCurX, infoRowY + infoRowGap, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, angerBaseB + (playerLevel + 1) * angerStepB, infoNextX, infoRowY + infoRowGap, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, mpBase + playerLevel * mpPerLevel, infoCurX, infoRowY + (infoRowGap << 1), 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, mpBase + (playerLevel + 1) * mpPerLevel, infoNextX, infoRowY + (infoRowGap << 1), 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 3, 0 + turquoiseCount * bangStep, infoCurX, infoRowY + infoRowGap * 3, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, playerExp, infoExpX, infoExpY, 20);
					TextDrawer.drawNumber(graphics, expSprite, 2, 4, hpBase + playerLevel * hpPerLevel, infoExpMaxX, infoExpY, 20);
					graphics.setColor(0);
					graphics.fillRect(expBarX - 2, expBarY - 2, expBarW + 4, expBarH + 4);
					graphics.setColor(16777215);
					graphics.drawRect(expBarX - 1, expBarY - 1, expBarW + 1, expBarH + 1);
					// The bar fills in proportion to playerExp over the drawn maximum, hpBase +
					// playerLevel * hpPerLevel (120 at level 2), using FixedMath.
					int fillW = FixedMath.mul(FixedMath.div(playerExp, hpBase + playerLevel * hpPerLevel), expBarW);
					graphics.setColor(16759552);
					graphics.fillRect(expBarX, expBarY, fillW, expBarH);
					graphics.setColor(16768341);
					graphics.fillRect(expBarX, expBarY, fillW, 1);
					graphics.setColor(12290048);
					graphics.fillRect(expBarX, expBarY + expBarH - 1, fillW, 1);
					leftSoftText = labelMessage;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_UPGRADE) {
					// The cursor sits upCursorStep (37) pixels lower per row, starting from 65.
					menuButtons.setAction(28, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					if (!skillMenuOpen) {
						cursorSprite.setAction(62, false, true);
						cursorSprite.paint(graphics, upCursorX, upCursorY + upgradeCursor * upCursorStep);
					}
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, playerUpgrade, upPointsX, upPointsY, 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, clashLevel + 1, upClashX, upClashY, 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, shockLevel + 1, upShockX, upShockY, 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, skillLevel + 1, upSkillX, upSkillY, 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, musouLevel + 1, upMusouX, upMusouY, 17);
					switch (upgradeCursor) {
						case 0:
							menuButtons.setAction(88, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							panelSprite.setAction(89, false, true);
							panelSprite.paint(graphics, centerX, centerY);
							// The detail panel shows the level, the key that fires this skill in
							// the game loop (1, 3, 7 or 9), and damage now and next. Example:
							// clashLevel 2 shows 50 + 2 * 5 = 60, then 65.
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, clashLevel + 1, upDetailCurX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, 1, upDetailLvX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, clashBase + clashLevel * clashStep, upDetailCurX, upDetailY + upDetailGap, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, clashBase + (clashLevel + 1) * clashStep, upDetailNextX, upDetailY + upDetailGap, 20);
							break;
						case 1:
							menuButtons.setAction(88, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							panelSprite.setAction(89, false, true);
							panelSprite.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, shockLevel + 1, upDetailCurX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, 3, upDetailLvX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, shockBase + shockLevel * shockStep, upDetailCurX, upDetailY + upDetailGap, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, shockBase + (shockLevel + 1) * shockStep, upDetailNextX, upDetailY + upDetailGap, 20);
							break;
						case 2:
							menuButtons.setAction(90, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							panelSprite.setAction(91, false, true);
							panelSprite.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, skillLevel + 1, upDetailCurX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, 7, upDetailLvX, upDetailY, 20);
							// The two area skills also show range: 160 + level * 2 now and at the
							// next level.
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, skillBaseD + skillLevel * skillStepD, upDetailCurX, upDetailY + upDetailGap, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, skillBaseD + (skillLevel + 1) * skillStepD, upDetailNextX, upDetailY + upDetailGap, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, skillRangeBase + skillLevel * skillRangeStep, upDetailCurX, upDetailY + (upDetailGap << 1), 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, skillRangeBase + (skillLevel + 1) * skillRangeStep, upDetailNextX, upDetailY + (upDetailGap << 1), 20);
							break;
						case 3:
							menuButtons.setAction(90, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							panelSprite.setAction(91, false, true);
							panelSprite.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, musouLevel + 1, upDetailCurX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, 9, upDetailLvX, upDetailY, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, stormBase + musouLevel * stormStep, upDetailCurX, upDetailY + upDetailGap, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, stormBase + (musouLevel + 1) * stormStep, upDetailNextX, upDetailY + upDetailGap, 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, stormRangeBase + musouLevel * stormRangeStep, upDetailCurX, upDetailY + (upDetailGap << 1), 20);
							TextDrawer.drawNumber(graphics, expSprite, 2, 4, stormRangeBase + (musouLevel + 1) * stormRangeStep, upDetailNextX, upDetailY + (upDetailGap << 1), 20);
							break;
						default:
							break;
					}
					leftSoftText = labelMessage;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_ITEMS) {
					menuButtons.setAction(30, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					if (!itemMenuOpen) {
						cursorSprite.setAction(62, false, true);
						// The item cursor sits 67 pixels right of centre, 37 pixels lower per row.
						cursorSprite.paint(graphics, itemCursorX + 67, itemCursorY + itemCursor * itemCursorStep);
					}
					switch (itemCursor) {
						case 0:
							menuButtons.setAction(95, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, breadCount, 110, 229, 17);
							break;
						case 1:
							menuButtons.setAction(96, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, alcoholCount, 110, 229, 17);
							break;
						case 2:
							menuButtons.setAction(97, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, tigereyeCount, 110, 229, 17);
							break;
						case 3:
							menuButtons.setAction(98, false, true);
							menuButtons.paint(graphics, centerX, centerY);
							TextDrawer.drawNumber(graphics, expSprite, 2, 1, turquoiseCount, 110, 229, 17);
							break;
						default:
							break;
					}
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, breadCount, itemCountX, itemCountY, 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, alcoholCount, itemCountX, itemCountY + itemCountGap, 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, tigereyeCount, itemCountX, itemCountY + (itemCountGap << 1), 17);
					TextDrawer.drawNumber(graphics, expSprite, 2, 1, turquoiseCount, itemCountX, itemCountY + itemCountGap * 3, 17);
					leftSoftText = labelMessage;
					rightSoftText = labelReturn;
				} else if (scene == SCENE_RESULT) {
					// The kill count shown never exceeds the monster total.
					if (monsterLimit > monsterCount) {
						monsterLimit = monsterCount;
					}
					menuButtons.setAction(31, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					menuButtons.setAction(resultIcons[resultMode], false, true);
					menuButtons.paint(graphics, centerX, centerY);
					switch (battleX) {
						case 0:
						case 1:
							// Only rows already revealed are drawn, each with its figures and its
							// grade icon 25 pixels lower per row from y 100.
							for (int i1 = 0; i1 < battleY && i1 < pageIcons.length; i1++) {
								menuButtons.setAction(pageIcons[i1], false, true);
								menuButtons.paint(graphics, centerX, centerY);
								switch (i1) {
									case 0:
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, clearedCount, 146, 103, 24);
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, totalBattles, 159, 103, 20);
										break;
									case 1:
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, monsterLimit, 146, 128, 24);
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, monsterCount, 159, 128, 20);
										break;
									case 2:
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, hitCount, 153, 153, 17);
										break;
									case 3:
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, killCount, 153, 178, 17);
										break;
									case 4:
										TextDrawer.drawNumber(graphics, expSprite, 2, 1, bestCombo, 153, 203, 17);
										break;
									default:
										break;
								}
								menuButtons.setAction(rankIcons[scoreGrades[i1] - 1], false, true);
								menuButtons.paint(graphics, centerX + 20, 100 + i1 * 25);
							}
							if (battleY > pageIcons.length) {
								// The total grade appears once battleY passes the five rows.
								menuButtons.setAction(gradeIcons[totalGrade - 1], false, true);
								menuButtons.paint(graphics, centerX, centerY);
							}
							break;
						default:
							break;
					}
					if (battleX == 1) {
						leftSoftText = labelOk;
					}
				} else if (scene == SCENE_MESSAGE) {
					// Page 0 is light text on black, and page 1 uses the same text colour on a
					// coloured background.
					switch (endingPage) {
						case 0:
							endingBg = 0;
							endingFg = 16777215;
							break;
						case 1:
							endingBg = 12255232;
							endingFg = 16777215;
							break;
						default:
							break;
					}
					graphics.setColor(endingBg);
					graphics.fillRect(0, 0, screenW, screenH);
					graphics.setColor(endingFg);
					TextDrawer.drawText(graphics, endingTexts[endingPage], centerX, centerY - lineH * TextDrawer.countLines(endingTexts[endingPage], fontWidth, fontHeight) / 2, 17, fontWidth, fontHeight);
				}
			}
			// The cell cursor sits at x = 54 + cellCursor * 53, so cells 0 to 2 fall at 54, 107
			// and 160.
			if (cellSelectOpen) {
				cursorSprite.setAction(62, false, true);
				cursorSprite.paint(graphics, cellCursorX - 26 + cellCursor * cellCursorStep, cellCursorY);
			}
			if (skillMenuOpen) {
				menuButtons.setAction(92, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				menuButtons.setAction(93, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				cursorSprite.setAction(94, false, true);
				// Option rows are 39 pixels apart; the one-option item menu puts its single row at
				// 145.
				cursorSprite.paint(graphics, 138, 130 + skillMenuCursor * 39);
			}
			if (itemMenuOpen) {
				menuButtons.setAction(92, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				if (itemMenuCount == 2) {
					menuButtons.setAction(99, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					cursorSprite.setAction(94, false, true);
					cursorSprite.paint(graphics, 138, 130 + itemMenuCursor * 39);
				}
				if (itemMenuCount == 1) {
					menuButtons.setAction(100, false, true);
					menuButtons.paint(graphics, centerX, centerY);
					cursorSprite.setAction(94, false, true);
					cursorSprite.paint(graphics, 138, 145 + itemMenuCursor * 39);
				}
			}
			if (promptOn) {
				menuButtons.setAction(51, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				graphics.setColor(16777215);
				TextDrawer.drawText(graphics, messageText, centerX, centerY - lineH * TextDrawer.countLines(messageText, fontWidth, fontHeight) / 2, 17, fontWidth, fontHeight);
				leftSoftText = null;
				rightSoftText = null;
			}
			if (infoOn) {
				menuButtons.setAction(52, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				graphics.setColor(16777215);
				TextDrawer.drawText(graphics, messageText, centerX - fontWidth * fontHeight / 2, centerY - lineH * TextDrawer.countLines(messageText, fontWidth, fontHeight) / 2, 20, fontWidth, fontHeight);
				leftSoftText = null;
				rightSoftText = null;
			}
			// Labels are matched by equals against the label strings; a label with no matching art
			// is not drawn.
			if (leftSoftText != null) {
				if (leftSoftText.equals(labelYes)) {
					menuButtons.setAction(1, false, true);
					menuButtons.paint(graphics, 0, screenH);
				} else if (leftSoftText.equals(labelOk)) {
					menuButtons.setAction(3, false, true);
					menuButtons.paint(graphics, 0, screenH);
				} else if (leftSoftText.equals(labelNextPage)) {
					menuButtons.setAction(56, false, true);
					menuButtons.paint(graphics, 0, screenH);
				} else if (leftSoftText.equals(labelSend)) {
					menuButtons.setAction(57, false, true);
					menuButtons.paint(graphics, 0, screenH);
				} else if (leftSoftText.equals(labelMessage)) {
					menuButtons.setAction(58, false, true);
					menuButtons.paint(graphics, 0, screenH);
				}
			}
			if (rightSoftText != null) {
				if (rightSoftText.equals(labelNo)) {
					menuButtons.setAction(2, false, true);
					menuButtons.paint(graphics, screenW, screenH);
				} else if (rightSoftText.equals(labelReturn)) {
					menuButtons.setAction(4, false, true);
					menuButtons.paint(graphics, screenW, screenH);
				} else if (rightSoftText.equals(labelSkip)) {
					menuButtons.setAction(55, false, true);
					menuButtons.paint(graphics, screenW, screenH);
				} else if (rightSoftText.equals(labelQuit)) {
					menuButtons.setAction(4, false, true);
					menuButtons.paint(graphics, screenW, screenH);
				}
			}
		} else if (mode == MODE_GAME) {
			// In play, the corners show System (pause menu) and Menu (options), matching the
			// loop's handling of the two corner keys.
			leftSoftText = labelSystem;
			rightSoftText = labelMenu;
			if (musicMode == 1) {
				midi.play();
			} else {
				midi.stop();
			}
			stage.render(graphics);
			if (guideRequested) {
				menuButtons.setAction(50, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				leftSoftText = labelYes;
				rightSoftText = labelNo;
			}
			// Pages 1 to 4 draw an arrow over the hero, placed at the world position minus the
			// camera plus the view offset. The other exercise pages draw a key hint near the
			// bottom edge.
			if (tutorialOn && tutorialWaiting) {
				switch (guidePage) {
					case 1:
					case 2:
					case 3:
					case 4:
						guideSpriteRef.setAction(guidePage - 1, false, true);
						guideSpriteRef.paint(graphics, hero.posX - stage.cameraX + stage.viewOffsetX, hero.posY - stage.cameraY + stage.viewOffsetY);
						break;
					case 5:
						guideSpriteRef.setAction(4, false, true);
						guideSpriteRef.paint(graphics, centerX, screenH - 20);
						break;
					case 8:
						guideSpriteRef.setAction(5, false, true);
						guideSpriteRef.paint(graphics, centerX, screenH - 20);
						break;
					case 15:
						guideSpriteRef.setAction(6, false, true);
						guideSpriteRef.paint(graphics, centerX, screenH - 20);
						break;
					case 20:
						guideSpriteRef.setAction(7, false, true);
						guideSpriteRef.paint(graphics, centerX, screenH - 20);
						break;
					case 21:
						guideSpriteRef.setAction(7, false, true);
						guideSpriteRef.paint(graphics, centerX, screenH - 20);
						break;
					case 22:
						guideSpriteRef.setAction(10, false, true);
						guideSpriteRef.paint(graphics, centerX, screenH - 20);
						break;
					default:
						break;
				}
			}
			if (timerRunning) {
				menuButtons.setAction(54, false, true);
				// The countdown bubble floats 69 pixels above the hero, with the seconds drawn
				// right-aligned 36 pixels left and 81 pixels up.
				menuButtons.paint(graphics, hero.posX - stage.cameraX + stage.viewOffsetX, hero.posY - stage.cameraY + stage.viewOffsetY - 69);
				TextDrawer.drawNumber(graphics, expSprite, 2, 1, timerLeftMs / 1000 + 1, hero.posX - stage.cameraX + stage.viewOffsetX - 36, hero.posY - stage.cameraY + stage.viewOffsetY - 81, 24);
			}
			if (comboPopup) {
				// The gauge's maximum width doubles for each tier above 1: tier 1 gives 50, tier 3
				// gives 200.
				comboMaxW = 50;
				for (int i1 = 0; i1 < comboTier - 1; i1++) {
					comboMaxW <<= 1;
				}
				mainSprite.setAction(comboIcons[comboTier - 1], false, true);
				mainSprite.paint(graphics, centerX, centerY);
				int gaugeW;
				// The width is recomputed only when gaugeValue or gaugeMax changes, and it is
				// capped at comboMaxW.
				if (lastGaugeValue == gaugeValue && lastGaugeMax == gaugeMax) {
					gaugeW = this.gaugeBarLength;
				} else {
					int unit = FixedMath.div(gaugeMax, comboMaxW);
					if ((gaugeW = FixedMath.div(gaugeValue, unit)) > comboMaxW) {
						gaugeW = comboMaxW;
					}
					lastGaugeValue = gaugeValue;
					lastGaugeMax = gaugeMax;
					this.gaugeBarLength = gaugeW;
				}
				if (gaugeValue > 0) {
					graphics.setColor(10083601);
					graphics.fillRect(comboRight - gaugeW, comboTop, gaugeW, comboH);
					graphics.setColor(13430272);
					graphics.fillRect(comboRight - gaugeW, comboTop + 1, gaugeW, comboH - 2);
					graphics.setColor(16777215);
					graphics.fillRect(comboRight - gaugeW, comboTop + 2, gaugeW, 1);
					graphics.setColor(15662882);
					graphics.fillRect(comboRight - gaugeW, comboTop + 3, gaugeW, 1);
				}
				// The combo text is drawn only while comboTextShown is false. Once it is set, the
				// whole popup closes noticeMs (2000 ms) after comboShowMs.
				if (comboTextShown) {
					if (System.currentTimeMillis() - comboShowMs > noticeMs) {
						comboPopup = false;
						comboTextShown = false;
					}
				} else {
					graphics.setColor(16777215);
					graphics.drawString(comboText, comboMsgX, comboMsgY, 24);
				}
				mainSprite.setAction(comboIconOffset + 5, false, true);
				mainSprite.paint(graphics, centerX, centerY);
			}
			mainSprite.setAction(1, false, true);
			mainSprite.paint(graphics, centerX, centerY);
			int barW = 0;
			// unit = maxHp divided by the bar width, then width = hp divided by unit, capped at
			// hpBarW. A unit of 0 or less leaves the width at 0.
			if (lastHp == hero.hp && lastMaxHp == hero.stats.maxHp) {
				barW = hpBarLength;
			} else {
				int unit;
				if ((unit = FixedMath.div(hero.stats.maxHp, hpBarW)) > 0) {
					barW = FixedMath.div(hero.hp, unit);
				}
				if (barW > hpBarW) {
					barW = hpBarW;
				}
				lastHp = hero.hp;
				lastMaxHp = hero.stats.maxHp;
				hpBarLength = barW;
			}
			if (hero.hp > 0) {
				graphics.setColor(10083601);
				graphics.fillRect(hpBarX, hpBarY, barW, hpBarH);
				// Below full width the inner stripes match the bar. At full width they are drawn
				// one pixel wider.
				if (barW < hpBarFull) {
					graphics.setColor(13430272);
					graphics.fillRect(hpBarX, hpBarY + 1, barW, hpBarH - 2);
					graphics.setColor(16777215);
					graphics.fillRect(hpBarX, hpBarY + 2, barW, 1);
					graphics.setColor(15662882);
					graphics.fillRect(hpBarX, hpBarY + 3, barW, 1);
				} else {
					graphics.setColor(13430272);
					graphics.fillRect(hpBarX, hpBarY + 1, barW + 1, hpBarH - 2);
					graphics.setColor(16777215);
					graphics.fillRect(hpBarX, hpBarY + 2, barW + 1, 1);
					graphics.setColor(15662882);
					graphics.fillRect(hpBarX, hpBarY + 3, barW + 1, 1);
				}
			}
			// The anger bar uses the same caching and FixedMath sizing against mpBarW.
			if (lastAnger == hero.anger && lastMaxAnger == hero.stats.maxAnger) {
				barW = angerBarLength;
			} else {
				int unit;
				if ((unit = FixedMath.div(hero.stats.maxAnger, mpBarW)) > 0) {
					barW = FixedMath.div(hero.anger, unit);
				}
				if (barW > mpBarW) {
					barW = mpBarW;
				}
				lastAnger = hero.anger;
				lastMaxAnger = hero.stats.maxAnger;
				angerBarLength = barW;
			}
			if (hero.anger > 0) {
				graphics.setColor(1131724);
				graphics.fillRect(mpBarX, mpBarY, barW, mpBarH);
				if (barW < mpBarFull) {
					graphics.setColor(2267630);
					graphics.fillRect(mpBarX, mpBarY + 1, barW, mpBarH - 2);
					graphics.setColor(16777215);
					graphics.fillRect(mpBarX, mpBarY + 2, barW, 1);
					graphics.setColor(8965375);
					graphics.fillRect(mpBarX, mpBarY + 3, barW, 1);
				} else {
					graphics.setColor(2267630);
					graphics.fillRect(mpBarX, mpBarY + 1, barW + 1, mpBarH - 2);
					graphics.setColor(16777215);
					graphics.fillRect(mpBarX, mpBarY + 2, barW + 1, 1);
					graphics.setColor(8965375);
					graphics.fillRect(mpBarX, mpBarY + 3, barW + 1, 1);
				}
			}
			// The violence bar is cached on whole seconds, so it changes at most once a second;
			// with no violence time the cache is reset to zero.
			if (lastViolenceLeft == violenceLeftMs / 1000L && lastViolenceTotal == violenceTotalMs / 1000L) {
				barW = violenceBarLength;
			} else if (violenceLeftMs > 0L && violenceTotalMs > 0L) {
				int leftSec = (int) violenceLeftMs / 1000;
				int totalSec;
				if ((barW = FixedMath.div(leftSec, FixedMath.div(totalSec = (int) violenceTotalMs / 1000, timerBarW))) > timerBarW) {
					barW = timerBarW;
				}
				lastViolenceLeft = leftSec;
				lastViolenceTotal = totalSec;
				violenceBarLength = barW;
			} else {
				lastViolenceLeft = 0;
				lastViolenceTotal = 0;
				violenceBarLength = 0;
			}
			if (violenceLeftMs / 1000L > 0L) {
				graphics.setColor(7803306);
				graphics.fillRect(timerBarX, timerBarY, barW, timerBarH);
				if (barW < timerBarFull) {
					graphics.setColor(15636991);
					graphics.fillRect(timerBarX, timerBarY + 1, barW, 1);
					graphics.setColor(11150028);
					graphics.fillRect(timerBarX, timerBarY + 2, barW, 1);
				} else {
					graphics.setColor(15636991);
					graphics.fillRect(timerBarX, timerBarY + 1, barW + 1, 1);
					graphics.setColor(11150028);
					graphics.fillRect(timerBarX, timerBarY + 2, barW + 1, 1);
				}
			}
			menuButtons.setAction(86, false, true);
			menuButtons.paint(graphics, centerX, centerY);
			levSprite.setAction(10, false, true);
			levSprite.paint(graphics, centerX, centerY);
			TextDrawer.drawNumber(graphics, levSprite, 1, 2, playerLevel + 1, levelNumX, levelNumY, 17);
			TextDrawer.drawNumber(graphics, levSprite, 1, 4, playerExp, expNumX, expNumY, 20);
			TextDrawer.drawNumber(graphics, levSprite, 1, 4, hpBase + playerLevel * hpPerLevel, expMaxX, expNumY, 20);
			if (minimapVisible) {
				// The minimap is placed in the top-right corner, one cell plus the border and half
				// a cell from the right and top edges.
				stage.drawAround(graphics, screenW - (stage.minimapCellW + stage.minimapBorder + stage.minimapCellW / 2 + 1), stage.minimapCellH + stage.minimapBorder + stage.minimapCellH / 2 + 1);
			}
			// The combo counter appears only from 3 hits. The second and third pop effects play
			// only below 1001.
			if (comboCount > 2) {
				TextDrawer.drawNumber(graphics, comboSprite, 3, 1, comboCount, screenW - 75, stage.minimapCellH * 3 + (stage.minimapBorder << 1) + 2, 24);
				if (comboPopAOn) {
					comboPopA.paint(graphics, screenW - 2, stage.minimapCellH * 3 + (stage.minimapBorder << 1) + 2);
				}
				if (comboCount < 1001) {
					if (comboPopBOn) {
						comboPopB.paint(graphics, screenW, stage.minimapCellH * 3 + (stage.minimapBorder << 1) + 2);
					}
					if (comboPopCOn) {
						comboPopC.paint(graphics, screenW, stage.minimapCellH * 3 + (stage.minimapBorder << 1) + 2);
					}
				}
			}
			// The bottom HUD (item counts and skill-ready marks) is hidden while the tutorial, a
			// choice or a box is open.
			if (!guideRequested && !pendingSelect && !promptOn && !infoOn && !tutorialOn) {
				mainSprite.setAction(0, false, true);
				mainSprite.paint(graphics, centerX, centerY);
				levSprite.setAction(10, false, true);
				levSprite.paint(graphics, centerX, centerY);
				TextDrawer.drawNumber(graphics, numSprite, 0, 2, breadCount, breadNumX, breadNumY, 20);
				TextDrawer.drawNumber(graphics, numSprite, 0, 2, alcoholCount, alcoholNumX, alcoholNumY, 20);
				if (levelMarkOn1) {
					levelMark1.paint(graphics, centerX, centerY);
				}
				if (levelMarkOn2) {
					levelMark2.paint(graphics, centerX, centerY);
				}
				if (levelMarkOn3) {
					levelMark3.paint(graphics, centerX, centerY);
				}
				if (levelMarkOn4) {
					levelMark4.paint(graphics, centerX, centerY);
				}
			}
			// Corner labels are hidden while a box or tutorial exercise is up.
			if (!promptOn && !infoOn && !tutorialOn) {
				if (leftSoftText != null) {
					if (leftSoftText.equals(labelYes)) {
						menuButtons.setAction(1, false, true);
						menuButtons.paint(graphics, 0, screenH);
					} else if (leftSoftText.equals(labelSystem)) {
						menuButtons.setAction(59, false, true);
						menuButtons.paint(graphics, 0, screenH);
					}
				}
				if (rightSoftText != null) {
					if (rightSoftText.equals(labelNo)) {
						menuButtons.setAction(2, false, true);
						menuButtons.paint(graphics, screenW, screenH);
					} else if (rightSoftText.equals(labelMenu)) {
						menuButtons.setAction(60, false, true);
						menuButtons.paint(graphics, screenW, screenH);
					}
				}
			}
			// queued pickup messages, oldest first, wrapping around the ring buffer
			if (messageHead != messageTail) {
				graphics.setColor(16777215);
				for (int i2 = 0; i2 < messageLines; i2++) {
					int wrap = 0;
					// Entries past the array end wrap: with head 9, the second line reads index 9
					// + 1 - 10 = 0. Drawing stops at the tail.
					if (messageHead + i2 > messageQueue.length - 1) {
						wrap = -messageQueue.length;
					}
					if (messageHead + i2 + wrap == messageTail) {
						break;
					}
					graphics.drawString(messageQueue[messageHead + i2 + wrap], messageX, messageY + messageLineH * i2, 20);
				}
				// At most one entry expires per frame, measured from its own post time.
				if (System.currentTimeMillis() - messageTimes[messageHead] > messageDurationMs) {
					messageHead++;
					if (messageHead == messageQueue.length) {
						messageHead = 0;
					}
				}
			}
			if (gameState == GAME_EVENT && eventPhase == 2) {
				menuButtons.setAction(53, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				int textTop = this.tipY;
				// The portrait is drawn only when the story line asks for one and its animation is
				// loaded.
				if (stage.storyLines[dialogIndex].portrait > 0 && portraitSprite != null) {
					portraitSprite.paint(graphics, centerX, centerY);
				}
				int cols = fontHeight;
				graphics.setColor(16777215);
				// The reveal clips each line to the characters shown so far. With 30 characters,
				// the first clip is 300 pixels wide, so the full line shows, and the second line
				// shows 8 characters in an 80-pixel clip.
				graphics.setClip(centerX - fontWidth * cols / 2, textTop, fontWidth * dialogChars, lineH);
				dialogLineCount = TextDrawer.drawOutlinedText(graphics, stage.storyLines[dialogIndex].text, centerX - fontWidth * cols / 2, textTop - dialogLine * lineH, 20, fontWidth, cols, 16777215, 5579298);
				if (dialogChars > cols) {
					graphics.setClip(centerX - fontWidth * cols / 2, textTop + lineH, fontWidth * (dialogChars - cols), lineH);
					dialogLineCount = TextDrawer.drawOutlinedText(graphics, stage.storyLines[dialogIndex].text, centerX - fontWidth * cols / 2, textTop - dialogLine * lineH, 20, fontWidth, cols, 16777215, 5579298);
				}
				graphics.setClip(0, 0, screenW, screenH);
			}
			if (promptOn) {
				menuButtons.setAction(51, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				graphics.setColor(16777215);
				TextDrawer.drawText(graphics, messageText, centerX, centerY - lineH * TextDrawer.countLines(messageText, fontWidth, fontHeight) / 2, 17, fontWidth, fontHeight);
				leftSoftText = null;
				rightSoftText = null;
			}
			if (infoOn) {
				menuButtons.setAction(52, false, true);
				menuButtons.paint(graphics, centerX, centerY);
				graphics.setColor(16777215);
				TextDrawer.drawText(graphics, messageText, centerX - fontWidth * fontHeight / 2, centerY - lineH * TextDrawer.countLines(messageText, fontWidth, fontHeight) / 2, 20, fontWidth, fontHeight);
				leftSoftText = null;
				rightSoftText = null;
			}
		}
		// The flash covers the whole screen in flashColor. When it expires it sets cameraDone, so
		// a script step waiting on the camera also waits for the flash.
		if (flashOn) {
			if (System.currentTimeMillis() - flashStartMs > flashDurationMs) {
				flashOn = false;
				flashTextOn = false;
				cameraDone = true;
			}
			graphics.setColor(flashColor);
			graphics.fillRect(0, 0, screenW, screenH);
			if (flashTextOn) {
				graphics.setColor(flashTextColor);
				TextDrawer.drawText(graphics, overlayTexts[flashTextIndex], centerX, centerY - lineH * TextDrawer.countLines(overlayTexts[flashTextIndex], fontWidth, fontHeight) / 2, 17, fontWidth, fontHeight);
			}
		}
		// Leaves the colour white for whatever draws next.
		graphics.setColor(16777215);
	}

	/**
	 * Sets the key's bit. Unmapped keys map to 0 and change nothing.
	 */
	protected final void keyPressed(int keyCode) {
		int bit = mapKey(keyCode);
		keyState |= bit;
	}

	/**
	 * Clears the key's bit. The loop also clears most bits itself after acting on them, so one
	 * press acts once. Direction and attack bits stay set while held.
	 */
	protected final void keyReleased(int keyCode) {
		int bit = mapKey(keyCode);
		keyState &= ~bit;
	}

	protected final void pointerPressed(int x, int y) {}

	protected final void pointerReleased(int x, int y) {}

	/**
	 * Stores the new state. The clock call's result is not kept.
	 */
	private void setGameState(int nextState) {
		this.gameState = nextState;
		System.currentTimeMillis();
	}

	/**
	 * Called by render when a stage load reaches 100: game mode starts in play.
	 */
	private void enterGame() {
		mode = MODE_GAME;
		gameState = GAME_PLAY;
	}

	/**
	 * Moves the stage camera back to the world origin.
	 */
	public final void resetCamera() {
		stage.cameraX = 0;
		stage.cameraY = 0;
	}

	/**
	 * Repeated calls keep the first saved state, so resumeGame restores the state from before the
	 * pause rather than GAME_PAUSED.
	 */
	public final void pauseGame() {
		if (gameState == GAME_PAUSED) {
			return;
		}
		prevGameState = gameState;
		setGameState(GAME_PAUSED);
	}

	/**
	 * Does nothing unless paused.
	 */
	private void resumeGame() {
		if (gameState != GAME_PAUSED) {
			return;
		}
		setGameState(prevGameState);
	}

	/**
	 * Called when the canvas leaves the screen. Music stops and musicMode is left at 0, so it
	 * stays off afterwards. A stage in play pauses into the pause menu.
	 */
	public final void hideNotify() {
		if (musicMode == 1) {
			musicMode = 0;
			midi.stop();
		}
		if (mode == MODE_GAME && gameState == GAME_PLAY) {
			pauseGame();
			setScene(SCENE_PAUSE, 0);
		}
	}

	/**
	 * Clears all keys on return, so keys pressed or released while hidden cannot stay set.
	 */
	public final void showNotify() {
		keyState = 0;
	}

	/**
	 * Digit codes 48 to 57 map to single bits from 32 up to 16384, with 42 (star) to 32768 and 35
	 * (pound) to 65536. Two pairs of codes map to the corner bits 0x20000 and 0x40000. Anything
	 * else goes through getGameAction: UP gives 1, LEFT 4, RIGHT 8, DOWN 2, FIRE 16, and other
	 * actions give 0. Digits are checked first, so key 2 gives 128, not the UP bit.
	 */
	private int mapKey(int keyCode) {
		switch (keyCode) {
			case -42:
			case 42:
				return 32768;
			case -22:
			case -7:
				return 262144;
			case -21:
			case -6:
				return 131072;
			case 35:
				return 65536;
			case 48:
				return 32;
			case 49:
				return 64;
			case 50:
				return 128;
			case 51:
				return 256;
			case 52:
				return 512;
			case 53:
				return 1024;
			case 54:
				return 2048;
			case 55:
				return 4096;
			case 56:
				return 8192;
			case 57:
				return 16384;
			default:
				switch (getGameAction(keyCode)) {
					case 1:
						return 1;
					case 2:
						return 4;
					case 5:
						return 8;
					case 6:
						return 2;
					case 8:
						return 16;
					default:
						return 0;
				}
		}
	}

	/**
	 * Always returns to MODE_UI. It then sets the new scene's cursor or initial state; most scenes
	 * return right after their own setup.
	 */
	public final void setScene(int nextScene, int cursor) {
		mode = MODE_UI;
		this.scene = nextScene;
		if (this.scene == SCENE_MENU) {
			this.mainCursor = cursor;
			return;
		}
		if (this.scene == SCENE_PAUSE) {
			skillCursor = cursor;
			return;
		}
		if (this.scene == SCENE_OPTIONS) {
			optionCursor = cursor;
			return;
		}
		// For the stage intro, cursor becomes the starting phase and all animation state is reset
		// before scena.anu is loaded. A load failure leaves menuSprite as it was.
		if (this.scene == SCENE_STAGE_INTRO) {
			introPhase = cursor;
			introLastMs = System.currentTimeMillis();
			introDelayMs = 50L;
			introStep = 1;
			introTextOn = false;
			introTextY = 200;
			curtainWidth = centerX;
			introOffsetA = 0;
			introOffsetB = 0;
			popupShown = false;
			try {
				menuArchive = Archive.load(new StringBuffer().append(resourcePath).append("scena.anu").toString(), false, ResourceLoader.getInstance());
				menuSprite = new Animation(menuArchive, 0, 0);
				return;
			} catch (Exception e1) {
				return;
			}
		}
		// The map takes the chapter from cursor and resets the chapter text scroll and panel
		// offset.
		if (this.scene == SCENE_MAP) {
			chapter = cursor;
			setupScrollText(chapterTexts[chapter], 120, 120, 5, 100);
			switch (chapter) {
				case 0:
					panelOffsetX = 0;
					return;
				case 1:
					panelOffsetX = 0;
					return;
				case 2:
					panelOffsetX = 0;
					return;
				case 3:
					panelOffsetX = -240;
					return;
				case 4:
					panelOffsetX = -240;
					return;
				case 5:
					panelOffsetX = -240;
					break;
				default:
					break;
			}
			return;
		}
		if (this.scene == SCENE_SUBMENU) {
			submenuCursor = cursor;
			return;
		}
		// The result scene gets no setup here. finishStage sets its reveal fields right after
		// calling setScene.
		if (this.scene != SCENE_RESULT) {
			if (this.scene == SCENE_SKILL_LEVEL) {
				gridColumn = cursor;
				setupMessageBox("", gridBoxX, gridBoxY, gridBoxLines, boxTime);
				return;
			}
			if (this.scene == SCENE_HELP) {
				helpCursor = cursor;
				setupMessageBox(helpTexts[helpCursor], boxX, boxY, boxLines, boxTime);
				return;
			}
			if (this.scene == SCENE_CREDITS) {
				setupMessageBox("", creditX, creditY, creditBoxLines, boxTime);
			}
		}
	}

	/**
	 * Writes one record: 18 ints of bossDrops, 14 counter and level ints, 36 ints of progress,
	 * then a boolean, which is 273 bytes. loadGame must read the same order. Any I/O or
	 * record-store error skips the save silently, and the store is closed either way.
	 */
	private void saveGame(int slot) {
		RecordStore store = null;
		String storeName = "luca_inf";
		try {
			// Deleting first leaves the recreated store empty, so setRecord(1) throws
			// InvalidRecordIDException and addRecord writes the data as record 1, the first ID in
			// a new store. deleteRecordStore needs the store to exist; loadGame, run at
			// construction and after a new game, creates it.
			RecordStore.deleteRecordStore(storeName);
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			for (int i2 = 0; i2 < bossDrops.length; i2++) {
				for (int i3 = 0; i3 < bossDrops[i2].length; i3++) {
					out.writeInt(bossDrops[i2][i3]);
				}
			}
			out.writeInt(breadCount);
			out.writeInt(alcoholCount);
			out.writeInt(tigereyeCount);
			out.writeInt(reservedCount);
			out.writeInt(turquoiseCount);
			out.writeInt(violenceLeftSec);
			out.writeInt(violenceTotalSec);
			out.writeInt(playerLevel);
			out.writeInt(playerExp);
			out.writeInt(playerUpgrade);
			out.writeInt(skillLevel);
			out.writeInt(musouLevel);
			out.writeInt(clashLevel);
			out.writeInt(shockLevel);
			System.out.println(new StringBuffer().append("playerUpgrade = ").append(playerUpgrade).toString());
			System.out.println(new StringBuffer().append("playerSkillLv = ").append(skillLevel).toString());
			System.out.println(new StringBuffer().append("playerMusouLv = ").append(musouLevel).toString());
			System.out.println(new StringBuffer().append("playerClashLv = ").append(clashLevel).toString());
			System.out.println(new StringBuffer().append("playerShockLv = ").append(shockLevel).toString());
			System.out.println(new StringBuffer().append("playerExp = ").append(playerExp).toString());
			System.out.println(new StringBuffer().append("playerLv = ").append(playerLevel).toString());
			for (int i2 = 0; i2 < progress.length; i2++) {
				for (int i3 = 0; i3 < progress[i2].length; i3++) {
					for (int i4 = 0; i4 < progress[i2][i3].length; i4++) {
						out.writeInt(progress[i2][i3][i4]);
					}
				}
			}
			out.writeBoolean(unlockedAll);
			// A completed write, or even an attempt that reaches this point, marks the player as
			// having a save.
			newPlayer = false;
			out.flush();
			byte[] data = stream.toByteArray();
			try {
				store.setRecord(1, data, 0, data.length);
			} catch (InvalidRecordIDException e1) {
				store.addRecord(data, 0, data.length);
			}
			out.close();
			stream.close();
		} catch (IOException e1) {
		} catch (RecordStoreException e1) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e1) {}
		}
		System.out.println("\u5b58\u6863\u5b8c\u6210");
	}

	/**
	 * Reads the record in saveGame's order. The store is opened with create set, so a missing one
	 * is created empty. getRecord(1) then throws, which is a RecordStoreException, and newPlayer
	 * is set. A short record raises EOFException partway through, leaving earlier fields read and
	 * later ones as they were.
	 */
	private void loadGame(int slot) {
		RecordStore store = null;
		String storeName = "luca_inf";
		try {
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
			DataInputStream in = new DataInputStream(stream);
			for (int i2 = 0; i2 < bossDrops.length; i2++) {
				for (int i3 = 0; i3 < bossDrops[i2].length; i3++) {
					bossDrops[i2][i3] = in.readInt();
				}
			}
			breadCount = in.readInt();
			alcoholCount = in.readInt();
			tigereyeCount = in.readInt();
			reservedCount = in.readInt();
			turquoiseCount = in.readInt();
			violenceLeftSec = in.readInt();
			violenceTotalSec = in.readInt();
			playerLevel = in.readInt();
			playerExp = in.readInt();
			playerUpgrade = in.readInt();
			skillLevel = in.readInt();
			musouLevel = in.readInt();
			clashLevel = in.readInt();
			shockLevel = in.readInt();
			System.out.println(new StringBuffer().append("playerUpgrade = ").append(playerUpgrade).toString());
			System.out.println(new StringBuffer().append("playerSkillLv = ").append(skillLevel).toString());
			System.out.println(new StringBuffer().append("playerMusouLv = ").append(musouLevel).toString());
			System.out.println(new StringBuffer().append("playerClashLv = ").append(clashLevel).toString());
			System.out.println(new StringBuffer().append("playerShockLv = ").append(shockLevel).toString());
			System.out.println(new StringBuffer().append("playerExp = ").append(playerExp).toString());
			System.out.println(new StringBuffer().append("playerLv = ").append(playerLevel).toString());
			for (int i2 = 0; i2 < progress.length; i2++) {
				for (int i3 = 0; i3 < progress[i2].length; i3++) {
					for (int i4 = 0; i4 < progress[i2][i3].length; i4++) {
						progress[i2][i3][i4] = in.readInt();
					}
				}
			}
			unlockedAll = in.readBoolean();
			in.close();
			stream.close();
		} catch (IOException e1) {
		} catch (RecordStoreException e1) {
			// no saved record yet
			newPlayer = true;
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e1) {}
		}
		System.out.println("\u8bfb\u53d6\u5b58\u6863\u5b8c\u6210~");
	}

	/**
	 * Deletes the whole store; a failure such as a missing store is ignored.
	 */
	private static void deleteSave(int slot) {
		String storeName = "luca_inf";
		try {
			RecordStore.deleteRecordStore(storeName);
			return;
		} catch (RecordStoreException e1) {
			return;
		}
	}

	/**
	 * The box height is lines * lineH + 8, so 10 lines give 208 pixels and a 204-pixel track. The
	 * thumb shrinks to track * lines / total when the text is longer: 25 lines give 81 pixels.
	 * Otherwise it fills the track.
	 */
	private void setupMessageBox(String text, int x, int y, int lines, int durationMs) {
		this.msgX = x;
		this.msgY = y;
		msgTextY = this.msgY + 4;
		this.msgLines = lines;
		msgBoxH = this.msgLines * lineH + 8;
		// Counted with the 18-column wrap render draws the help text with (the only text given).
		msgTotalLines = TextDrawer.countLines(text, fontWidth, 18);
		msgTrackH = msgBoxH - 4;
		msgThumbW = 6;
		msgThumbY = this.msgY + 2;
		if (msgTotalLines > this.msgLines) {
			msgThumbH = msgTrackH * this.msgLines / msgTotalLines;
		} else {
			msgThumbH = msgTrackH;
		}
		msgScrollMs = durationMs;
	}

	/**
	 * The clip width is fontWidth * cols, for example 12 columns give 120 pixels. The text starts
	 * at y + height, the box's bottom, and toastTop = y - lineH * lines is where its top ends
	 * after scrolling, so a 6-line text at y 100 stops below -20. toastLastMs 0 lets the first
	 * step happen at once.
	 */
	private void setupScrollText(String text, int x, int y, int cols, int height) {
		this.toastX = x;
		this.toastY = y;
		this.toastCols = cols;
		toastW = fontWidth * this.toastCols;
		this.toastH = height;
		toastTop = this.toastY - lineH * TextDrawer.countLines(text, fontWidth, this.toastCols);
		toastTextY = this.toastY + this.toastH;
		toastIntervalMs = 50L;
		toastStep = 2;
		toastLastMs = 0L;
	}

	/**
	 * Ends a stage when the countdown runs out. It tears the stage down, counts explored areas and
	 * monsters, grades the five result rows, updates progress, and opens the result screen with
	 * its reveal restarted.
	 */
	private void finishStage() {
		gameState = GAME_IDLE;
		// clearNodes needs the hero still in slot 0 of entities2.
		stage.clearNodes();
		stage.entities2[0] = null;
		stage.sortSlots();
		hero.sprite = null;
		hero.release();
		violenceLeftSec = (int) (violenceLeftMs / 1000L);
		violenceTotalSec = (int) (violenceTotalMs / 1000L);
		// Every explored area adds one to clearedCount; totalBattles is the chapter's stage count.
		for (int i1 = 0; i1 < stage.explored.length; i1++) {
			if (stage.explored[i1]) {
				clearedCount++;
			}
		}
		totalBattles = stage.levelStageIds[chapter].length;
		for (int i1 = 0; i1 < stage.levelStageIds[chapter].length; i1++) {
			// Direct placements whose type is an actor add one monster each.
			for (int i2 = 0; i2 < stage.entityCounts[i1]; i2++) {
				MapCell placement = stage.entriesC[i1][i2];
				if (GameData.isActorId(placement.typeId)) {
					monsterCount++;
				}
			}
			System.out.println(new StringBuffer().append(stage.levelStageIds[chapter][i1]).append(" Enemy Num: ").append(monsterCount).toString());
			// entry walks each stage's record list in file order: one record per blocker, two per
			// group header, one per wave record, and one per group member. wave ends as the entry
			// linked by the group's last wave record, and only that entry's total is added.
			int entry = 0;
			for (int i3 = 0; i3 < stage.blockerCounts[i1]; i3++) {
				entry++;
			}
			for (int i3 = 0; i3 < stage.groupCounts[i1]; i3++) {
				entry++;
				entry++;
				StageEntry wave = null;
				for (int i4 = 0; i4 < stage.groupWaveCounts[i1][i3]; i4++) {
					MapCell spawn = stage.entities[i1][entry++];
					wave = stage.entries[indexOf(spawn.linkId, stage.mapIds)];
				}
				if (wave != null) {
					monsterCount += wave.total;
				}
				for (int i4 = 0; i4 < stage.groupSizes[i1][i3]; i4++) {
					entry++;
				}
			}
			System.out.println(new StringBuffer().append(stage.levelStageIds[chapter][i1]).append(" Enemy Num: ").append(monsterCount).toString());
		}
		// unload drops the placement tables counted above.
		stage.unload();
		// monsterCount is raised to the kill count if needed, so the kill ratio never exceeds 100
		// percent.
		if (monsterLimit > monsterCount) {
			monsterCount = monsterLimit;
		}
		// Percent rows map 1 to 20 onto 1, 21 to 40 onto 2, and up to 81 to 100 onto 5: 7 of 10
		// gives (70 - 1) / 20 + 1 = 4. Count rows use steps of 2, capped at 5: 3 uses give 2, 0
		// uses give (-1) / 2 + 1 = 1. bestCombo uses steps of 50, so 120 gives 3.
		scoreGrades[0] = (clearedCount * 100 / totalBattles - 1) / 20 + 1;
		scoreGrades[1] = (monsterLimit * 100 / monsterCount - 1) / 20 + 1;
		scoreGrades[2] = (hitCount - 1) / 2 + 1;
		if (scoreGrades[2] > 5) {
			scoreGrades[2] = 5;
		}
		scoreGrades[3] = (killCount - 1) / 2 + 1;
		if (scoreGrades[3] > 5) {
			scoreGrades[3] = 5;
		}
		scoreGrades[4] = (bestCombo - 1) / 50 + 1;
		if (scoreGrades[4] > 5) {
			scoreGrades[4] = 5;
		}
		int sum = 0;
		for (int i2 = 0; i2 < scoreGrades.length; i2++) {
			sum += scoreGrades[i2];
		}
		// The five grades sum to between 5 and 25. Sums below 8, 13, 18 and 23 give totals 1 to 4,
		// and anything higher gives 5; a sum of 14 gives 3.
		if (sum < 8) {
			totalGrade = 1;
		} else if (sum < 13) {
			totalGrade = 2;
		} else if (sum < 18) {
			totalGrade = 3;
		} else if (sum < 23) {
			totalGrade = 4;
		} else {
			totalGrade = 5;
		}
		resultChapter = chapter;
		resultMode = cellCursor;
		// Clearing the frontier chapter records the grade in its cell 0, opens its cell 1, and
		// moves chapter on, opening the next chapter's cell 0; after the last chapter, chapter
		// returns to 0. Any other clear records the grade in the played cell and, if that was the
		// frontier cell, opens the next one and moves the cursor onto it.
		if (maxClearedChapter < progress.length - 1) {
			if (chapter == maxClearedChapter + 1) {
				maxClearedChapter++;
				if (progress[chapter][0][0] < totalGrade) {
					progress[chapter][0][0] = totalGrade;
				}
				progress[chapter][0][1]++;
				progress[chapter][1][0] = 0;
				if (maxClearedChapter == progress.length - 1) {
					chapter = 0;
				} else {
					chapter++;
					progress[chapter][0][0] = 0;
				}
			} else {
				if (progress[chapter][cellCursor][0] < totalGrade) {
					progress[chapter][cellCursor][0] = totalGrade;
				}
				progress[chapter][cellCursor][1]++;
				if (cellCursor == lastUnlockedCell + 1) {
					lastUnlockedCell++;
					if (lastUnlockedCell < progress[chapter].length - 1) {
						cellCursor++;
						if (progress[chapter][cellCursor][0] < 0) {
							progress[chapter][cellCursor][0] = 0;
						}
					}
				}
			}
		} else {
			if (progress[chapter][cellCursor][0] < totalGrade) {
				progress[chapter][cellCursor][0] = totalGrade;
			}
			progress[chapter][cellCursor][1]++;
			if (cellCursor == lastUnlockedCell + 1) {
				lastUnlockedCell++;
				if (lastUnlockedCell < progress[chapter].length - 1) {
					cellCursor++;
					if (progress[chapter][cellCursor][0] < 0) {
						progress[chapter][cellCursor][0] = 0;
					}
				}
			}
		}
		// The reveal restarts from nothing, with its first row due one second later.
		setScene(SCENE_RESULT, 0);
		battleX = 0;
		battleY = 0;
		battleStepMs = System.currentTimeMillis();
	}

	/**
	 * Sets each ready flag when anger covers that skill's cost. Example: anger 260 at playerLevel
	 * 1 readies keys 1, 3 and 7 (7 costs 260) but not 9 (520).
	 */
	public final void updateSkillReady() {
		levelMarkOn1 = false;
		if (hero.anger >= clashCost) {
			levelMarkOn1 = true;
		}
		levelMarkOn2 = false;
		if (hero.anger >= shockCost) {
			levelMarkOn2 = true;
		}
		levelMarkOn3 = false;
		if (hero.anger >= skillCost + playerLevel * skillCostStep) {
			levelMarkOn3 = true;
		}
		levelMarkOn4 = false;
		if (hero.anger >= stormCost + playerLevel * stormCostStep) {
			levelMarkOn4 = true;
		}
	}

	/**
	 * An id found in stage.pendingEvents is ignored. Otherwise the script is looked up by id, and
	 * the three flags start true so its first step runs on the next frame. The hero and every
	 * actor not in states 5, 6 or 7 are reset to state 1.
	 */
	public final void startEvent(int eventId) {
		if (indexOf(eventId, stage.pendingEvents) >= 0) {
			return;
		}
		gameState = GAME_EVENT;
		eventPhase = 0;
		eventIndex = indexOf(eventId, stage.scriptIds);
		eventStep = 0;
		eventReady = true;
		cameraDone = true;
		waitDone = true;
		hero.state = 1;
		hero.stateInit = false;
		hero.setAnimation(0, 0);
		for (Entity node = stage.actors.first(); node != null; node = node.next()) {
			Bullet actor;
			if ((actor = (Bullet) node).state != 5 && actor.state != 6 && actor.state != 7) {
				actor.state = 1;
				actor.stateInit = false;
				actor.setAnimation(0, 0);
			}
		}
	}

	/**
	 * Linear search returning the first matching index, or -1 when absent or the array is empty.
	 */
	public static final int indexOf(int value, int[] arr) {
		for (int i2 = 0; i2 < arr.length; i2++) {
			if (value == arr[i2]) {
				return i2;
			}
		}
		return -1;
	}

	private void initProgress() {
		// maxClearedChapter becomes one less than the first chapter whose cell 0 is 0, and chapter
		// becomes that chapter; when every chapter is graded, both end at the last chapter.
		// Example: cell-0 states {3, 2, 0, -1, -1, -1} give maxClearedChapter 1 and chapter 2. The
		// same scan over that chapter's cells sets lastUnlockedCell and cellCursor.
		maxClearedChapter = 0;
		while (maxClearedChapter < progress.length && progress[maxClearedChapter][0][0] != 0) {
			maxClearedChapter++;
		}
		maxClearedChapter--;
		chapter = maxClearedChapter + 1;
		if (maxClearedChapter == progress.length - 1) {
			chapter = maxClearedChapter;
		}
		lastUnlockedCell = 0;
		while (lastUnlockedCell < progress[chapter].length && progress[chapter][lastUnlockedCell][0] != 0) {
			lastUnlockedCell++;
		}
		lastUnlockedCell--;
		cellCursor = lastUnlockedCell + 1;
		if (lastUnlockedCell == progress[chapter].length - 1) {
			cellCursor = lastUnlockedCell;
		}
	}
}
