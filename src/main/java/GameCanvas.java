/*
 * Runs the whole game as a state machine on the static screenState byte. run ticks updateTick
 * about every 80 ms and requests a repaint; paint and keyPressed then switch on the same state to
 * pick a draw method and a key handler. Each handler loads the images the next state draws,
 * releases the current ones and sets screenState. Progress lives in static fields that the read
 * and save helpers copy to and from a SchoolStore, which exists only between newGameData and
 * clearSave. The wake-up, exam and bike scenes are separate objects, and the update result methods
 * fold their outcome back into score, coins and the counters.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can start a thread on run. updateTick runs on that
 * thread, while the platform calls paint and the key methods, so both sides read and write the
 * same static fields.
 */
public class GameCanvas extends Canvas implements GameTexts, Runnable{
	/**
	 * Used only to call openHelpPage and exit from the menu and exit-dialog handlers.
	 */
	School school;//游戏的主类
	/**
	 * Created and started at the end of construction, after initGame has loaded images and data.
	 */
	Thread thread;
	/**
	 * Non-null only between newGameData and clearSave. Every read and save helper dereferences it,
	 * so those helpers must run inside that window, in the order loadAllData and saveAllData use.
	 */
	static SchoolStore store;
	/**
	 * loadQuestion and prepareWakeup each create a fresh generator and set it back to null after
	 * one draw, so this field is null between those calls.
	 */
	static Random random;//随机数生成器，用于游戏中的随机事件

	/**
	 * Non-null while a wake-up round exists. startWakeUp builds it only when null;
	 * updateWakeUpResult (type 0) and handleGameOverKey drop it so the next round starts fresh.
	 */
	public GameScreen wakeUpScreen;  //战斗界面
	/**
	 * Built by startRide only when null. leaveRide and handleGameOverKey drop it; paint,
	 * keyPressed and keyReleased use it in state 24 without a null check.
	 */
	public BikeScene bikeScene;
	/**
	 * Scratch GameState. It carries settings into a scene constructor and, after a round, holds
	 * the scene's result while the update methods read it.
	 */
	public GameState roundState;  //游戏状态类
	/**
	 * Built by startExam when null and dropped by leaveExamResult or handleGameOverKey. States 22
	 * paint and keys go straight to it.
	 */
	public ExamScreen examScreen;
	
	/**
	 *  绘制基本的文字和图形
	 */
	static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	//字体高度
	static int fontHeight = GameCanvas.font.getHeight();
	//文本行高度
	static int lineHeight;
	//字符宽度
	static int charWidth = GameCanvas.font.stringWidth("伟");

	//锚点：用于控制图像和文本绘制时的位置对齐方式
	static int anchorTopLeft;
	/**
	 * Like anchorTopLeft above, these stay 0 until loadMenuImages ORs the Graphics flags together
	 * during initGame, so no drawing may happen before initGame has run.
	 */
	static int anchorVcenterLeft;
	static int anchorBottomLeft;
	static int anchorTopCenter;
	static int anchorCenter;
	static int anchorBottomCenter;
	static int anchorTopRight;
	static int anchorVcenterRight;
	static int anchorBottomRight;
	
    //屏幕宽高
	static int screenWidth, screenHeight;

	//帧计数器frameCounter可用来控制动画、逻辑更新等操作的执行节奏
	static int frameCounter;

	//当前界面状态，默认为0
	static byte screenState = 0;
	
	/**
	 * logoImages is reused by many screens: splash, intro, start list, options and help menu each
	 * replace it with an array of their own size. Draw methods index it by fixed slots, so a
	 * state's load call must match its draw method. menuImages holds the four frame tiles that
	 * drawTiledBackground lays out; monthImages holds the main menu rows.
	 */
	static Image []logoImages, bonusImages, monthImages, menuImages;

    //选中菜单项索引
	static int selectedIndex = 0, selectedMenu = 0;

	//背景图像
	static Image backImage;

	//菜单图像
	static Image menuImage;

	// 定义了一些颜色常量
	static int gridColor = 11974314;
	static int scoreColor = 8854644;
	static int textColor = 6315136;
	/**
	 * The A–F fill and border pairs give each menu row index its own highlight colour: row 0 uses
	 * A, row 1 B, row 2 C and so on. The fill covers the row and the border colour paints the 10
	 * px tab at its right end.
	 */
	static int selectedFillColorA = 15660659;
	static int selectedBorderColorA = 15002959;
	static int selectedFillColorB = 11597435;
	static int selectedBorderColorB = 5696581;
	static int fillColorC = 16364467;
	static int borderColorC = 16351625;
	static int fillColorD = 9827816;
	static int borderColorD = 7398632;
	static int fillColorE = 16369128;
	static int borderColorE = 16355816;
	static int fillColorF = 10137320;
	static int borderColorF = 7440104;

    //定义游戏设置标志
	static int soundSetting = 0, speedSetting = 0, boardCells[];
	/**
	 * Holds the rounded value of 1000 / fps from setFrameDelay. It stays 1 until readBasicStats
	 * applies the speed setting.
	 */
	static long frameDelay = 1L;
	/**
	 * Set by readFlags from slot 3 and forced true by updateWakeUpResult. It gates the first entry
	 * of the start list, the reset panel in state 15 and the state 15 branch of updateTick.
	 */
	static boolean saveFound;

    //用于记录游戏状态
	static int coins, score, totalHits, attendanceCount, lateCount,
			gradeIndex;

    //用于记录游戏的保存状态
	static int[][] savedGrid = { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Each array has nine entries. statsA is stored in slots 19–27, statsB in 28–36 and
	 * flagsEnabled in 101–109. flagsEnabled[6] and [8] are set back to 0 after a wake-up round and in
	 * prepareNextRound, so each lasts a single round.
	 */
	static int[] statsA = { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, statsB = { 0, 0,
			0, 0, 0, 0, 0, 0, 0 }, flagsEnabled = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	/**
	 * digitImages has twelve slots filled by loadDigitImages. Slots 0–9 are digit glyphs indexed
	 * by digit value, slot 10 comes from pack aa index 0 and slot 11 from the combo image;
	 * drawNumber and the combo layouts of drawPrize read them.
	 */
	Image gameOverImage, digitImages[], panelImages[], adImages[], questionImages[], lifeDigitImages[];

	/**
	 * loadQuestion sets this back to 0. drawHud then raises it on every paint and holds it at 100.
	 */
	int progressPercent;

	//问题文本
	String questionText;

	/**
	 * Tells the item menu which scene to resume: 0 is the bike scene (state 24), 6 the wake-up game (21)
	 * and 8 the exam (22). pendingChoice is written back into that scene's resumeState as a
	 * byte.
	 */
	public int pendingScreen = 0;

	public int pendingChoice = 0;

	private final int panelWidth = 180;

	//主角索引
	private byte characterIndex = 0;

	//游戏的类型，本局限时
	public int roundType, roundScore;
	
	//各天数对应的关卡等级
	private int[] levelByGrade = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10 };
	
	//显示教程标志
	private boolean showTutorial = true;
	
	//是否是胜利游戏标志
	protected boolean isWin;
	
	//本局获得的硬币，奖励分
	private int roundPoints, roundBonus;

	//是否刷新了记录标志
	boolean hasLevelUp = false;
	
	/**
	 * popupImages is shared by the result, wake, stats, alarm, notice and upgrade screens. Each
	 * load method allocates a new array of its own length, so a draw method must only run after
	 * its matching load. numberImages holds the ten digits for drawNumberRight.
	 */
	private Image[] popupImages, numberImages;

	public int[] unlockFlags = { 1, 1, 1, 1, 1, 1 };
	
	int[] stepDurations = { 16, 4, 12, 18, 4, 6, 6 };
	
	//是否是短游戏标志
	boolean shortRound = false;
	
	private final int maxTime =  500;

	/**
	 * Fourteen slots filled by loadFinalImages. 0–9 are digits from pack n; 10–13 come from packs
	 * bm and aa, and drawPrize reads them by those fixed slots.
	 */
	public Image []numberSmallImages;
	
	public Image [] rowImages;

	public Image slashImage;
	
	private Image comboImage;

	/**
	 * Copied from the round state in updateRoundResult; when true that method adds a flat 500
	 * coins.
	 */
	private boolean hasBonus;

	/** 
	 * 游戏动画变量
	 */
	int animPhase = 0, animTick = 0, animMode = 2;
	/**
	 * Filled by prepareNextRound. gradeRow and rankNumber describe gradeIndex, and nextGradeRow
	 * and nextDayCol describe gradeIndex + 1. drawUpgradeScreen shows nextDayCol, and
	 * loadUpgradeImages uses gradeRow to pick a row image.
	 */
	int rankNumber, gradeRow, gradeLevel, nextDay, nextDayCol, nextGradeRow;
	/**
	 * The shop's two overlays. confirmOpen shows the purchase question; resultOpen shows the
	 * outcome named by resultCode. drawPurchaseResult closes both once its frame count passes 10.
	 */
	boolean confirmOpen = false, resultOpen = false;
	int resultCode = 0;
	/**
	 * Index into skillNames, skillDescriptions and skillCosts. The shop handler wraps it modulo
	 * the skillNames length and resets it to 0 when leaving the shop.
	 */
	public static int selectedItem = 0;
	Image exitImage;
	/**
	 * 0 shows the yes/no question and 1 the second page with exitImage. handleExitKey moves it
	 * from 0 to 1 and loads the image at that step.
	 */
	byte exitPhase = 0;

	/**
	 * pendingState names the state to return to from a shared screen: 3 is the main menu, 19 the
	 * item menu and 27 the hub. stateBeforeHide is set by hideNotify, and any key in state 16
	 * restores it.
	 */
	public byte pendingState, stateBeforeHide;

	/**
	 * Loaded once in initGame and drawn inside every popup frame by drawPanelFrame.
	 */
	static Image popupImage;

	/**
	 * State of the one open pack. packStream is the resource stream, packOffsets the byte offset
	 * of each image and packPosition where the stream currently sits. All three are static, so
	 * only one pack can be open at a time; loadPackImage opens and closes it around each image.
	 */
	static InputStream packStream = null;
	public static int[] packOffsets = null;
	public static int packPosition = 0;
	/**
	 * 0 means no notice, 1 six or more late days, 2 exactly five, 3 a promotion exam.
	 * handleRoundEnd and prepareNextRound set it; drawNoticeText and handleUpgradeKey read it.
	 */
	private int gradeResult;
	/**
	 * Rotation index 0–2 used by drawIntro to cycle the three middle images.
	 */
	static int logoFrame;
	/**
	 * Set true by handleRoundEnd when attendance has reached 12 and the round was won. It makes
	 * results 1 and 2 show a notice instead of going straight to the hub.
	 */
	boolean upgraded = false;
	/**
	 * Sixteen slots filled by loadBcImages in the order drawAnimation expects; slot 15 is the
	 * header image drawn first in each phase.
	 */
	Image [] cardImages;

	/**
	 * initGame runs before the thread starts, so the first updateTick and paint already see the
	 * anchors, images and loaded save data.
	 */
	public GameCanvas(School school) {
		this.school = school;
		setFullScreenMode(true); //全屏
		initGame();
		thread = new Thread(this);
		thread.start();
		frameCounter = 0; //帧计数器
	}
	
	/**
	 * Screen size is fixed at 240×320 instead of being read from the canvas, and every pixel
	 * offset in this class assumes it.
	 */
	public void initGame() {
		screenWidth = 240;
		screenHeight = 320;
		// With a 16 px font lineHeight becomes 20; with a 24 px font it stays 24.
		GameCanvas.lineHeight = GameCanvas.fontHeight > 20 ? GameCanvas.fontHeight : 20;
			
		// loadMenuImages must come first because it sets the anchor values every draw uses.
		// loadAllData then restores the save, and popupImage is loaded for the panel frame.
		loadMenuImages();
		loadAllData();
		popupImage = loadImage("/pic/popup");	
	}

	/**
	 * Builds the wake-up scene only once; while wakeUpScreen is non-null, a repeat call keeps the
	 * existing scene. roundState only carries values into the constructor and is dropped
	 * afterwards.
	 */
	private void startWakeUp() {
		if (wakeUpScreen == null) {
			roundState = new GameState();
			roundState.roundType = roundType;
			// Types 1 and 2 use fixed levels 10 and 11 and leave tutorial unset, so only type 0
			// follows the grade table and its tutorial flag.
			switch (roundType) {
			case 0:			
				// levelByGrade has 12 entries, so gradeIndex must stay within 0–11 for round type 0.
				roundState.level = levelByGrade[gradeIndex];				
				// updateWakeUpResult resets flagsEnabled[6] to 0 after the wake-up round.
				if (flagsEnabled[6] == 1) {
					roundState.tutorial = true;
				} else {
					roundState.tutorial = false;				
				}
				break;
			case 1:
				roundState.level = 10;
				break;
			case 2:
				roundState.level = 11;
				break;
			}
			// The wake-up scene gets 180 for every round type.
			roundState.timeLimit = 180;
			roundState.cells = boardCells;
			wakeUpScreen = new GameScreen(this, roundState,
					showTutorial);
			// The scene has already received the settings. updateWakeUpResult later reads the
			// result from wakeUpScreen.data, not from this field.
			roundState = null;
		}
	}

	/**
	 * Same as startWakeUp but for the exam scene, with flagsEnabled[8] as the tutorial switch.
	 * prepareNextRound resets that flag.
	 */
	private void startExam() {
		if (examScreen == null) {
			roundState = new GameState();
			roundState.roundType = roundType;
			switch (roundType) {
			case 0:			
				roundState.level = levelByGrade[gradeIndex];				
				
				if (flagsEnabled[8] == 1) {
					roundState.tutorial = true;
				} else {
					roundState.tutorial = false;				
				}
				break;
			case 1:
				roundState.level = 10;
				break;
			case 2:
				roundState.level = 11;
				break;
			}
			// As with the wake-up scene, exam rounds get 180 for every round type.
			roundState.timeLimit = 180;
			roundState.cells = boardCells;
			examScreen = new ExamScreen(this, roundState,
					showTutorial);
			// updateAttendState later reads the exam result back from examScreen.gameState.
			roundState = null;
		}
	}

	/**
	 * Unlike startWakeUp, this keeps roundState set, because startRide passes it to the bike scene
	 * constructor.
	 */
	private void prepareRoundState() {	
		roundState = new GameState();
		roundState.roundType = roundType;

			switch (roundType) {
			case 0:
				roundState.level = levelByGrade[gradeIndex];				
				// characterIndex is private and only set by its initializer, so this reads
				// flagsEnabled[0].
				if (flagsEnabled[characterIndex] == 1) {
					roundState.tutorial = true;
				} else {
					roundState.tutorial = false;				
				}
				// shortRound forces a 90 limit and is cleared right after, so it affects only the
				// next bike round.
				if(shortRound){
					roundState.timeLimit = 90; //游戏限时
				}
				else{
					// roundScore is 180 after a won wake-up round and 126 after a lost one (see
					// updateWakeUpResult).
					roundState.timeLimit = roundScore;
				}
				shortRound = false;
				break;
			case 1:
				roundState.timeLimit = 180;
				roundState.level = 10;
				break;
			case 2:
				roundState.timeLimit = 180;
				roundState.level = 11;
				break;
			}
				
		roundState.cells = boardCells;
	}

	/**
	 * Order matters: the store must exist before any read, and allocTiles must create the board
	 * array before readTiles fills it. clearSave drops the store at the end, so later reads need a
	 * new newGameData.
	 */
	public static void loadAllData() {
		newGameData();
		allocTiles();
		readBasicStats();
		readFlags();
		readCounters();
		readTiles();
		readCounterA();
		readCounterB();
		readEquipment();
		clearSave();
	}

	/**
	 * Writes counters, board, stats and flags into a fresh store. Slots 0, 1 and 3 (sound, speed
	 * and status) are written by none of these helpers; saveStatus writes slot 3 on its own.
	 */
	public static void saveAllData() {
		newGameData();
		saveCounters();
		saveTiles();
		saveCounterA();
		saveCounterB();
		saveItems();
		flushSave();
		clearSave();
	}

	/**
	 * Slots 4–9 hold coins, score, totalHits, attendanceCount, lateCount and gradeIndex in that
	 * order; readCounters uses the same mapping.
	 */
	private static void saveCounters() {
		GameCanvas.store.values[4] = coins;
		GameCanvas.store.values[5] = score;
		GameCanvas.store.values[6] = totalHits;
		GameCanvas.store.values[7] = attendanceCount;
		GameCanvas.store.values[8] = lateCount;
		GameCanvas.store.values[9] = gradeIndex;
	}

	private static void saveItems() {
			GameCanvas.store.values[101] = GameCanvas.flagsEnabled[0];
			GameCanvas.store.values[102] = GameCanvas.flagsEnabled[1];
			GameCanvas.store.values[103] = GameCanvas.flagsEnabled[2];
			GameCanvas.store.values[104] = GameCanvas.flagsEnabled[3];
			GameCanvas.store.values[105] = GameCanvas.flagsEnabled[4];
			GameCanvas.store.values[106] = GameCanvas.flagsEnabled[5];
			GameCanvas.store.values[107] = GameCanvas.flagsEnabled[6];
			GameCanvas.store.values[108] = GameCanvas.flagsEnabled[7];
			GameCanvas.store.values[109] = GameCanvas.flagsEnabled[8];
	}

	/**
	 * Writes only slot 3 into a fresh store. readFlags later treats any value of 1 or more there
	 * as saveFound.
	 */
	public void saveStatus(int status) {
		// Builds and drops its own store. It must not run between another newGameData and
		// flushSave, because it would replace that store. Callers such as prepareWakeup call it
		// before saveAllData, not inside it.
		newGameData();
		GameCanvas.store.values[3] = status;
		flushSave();
		clearSave();
	}

	/**
	 * Board cells go to slots 37–100. The grid rows then go to 85–92 and 93–100, the same slots as
	 * cells 48–63, so the store keeps the grid values there. readTiles reads in the same order, so
	 * after a round trip cells 48–63 equal the grid values.
	 */
	private static void saveTiles() {
		for (int i = 0; i < 64; i++) {
			GameCanvas.store.values[37 + i] = GameCanvas.boardCells[i];
		}
		for (int i = 0; i < 8; i++) {
			GameCanvas.store.values[37 + i + 48] = GameCanvas.savedGrid[0][i];
			GameCanvas.store.values[37 + i + 56] = GameCanvas.savedGrid[1][i];
		}
	}

	private static void saveCounterA() {
		for (int i = 0; i < 9; i++) {
			GameCanvas.store.values[19 + i] = GameCanvas.statsA[i];
		}
	}

	private static void saveCounterB() {
		for (int i = 0; i < 9; i++) {
			GameCanvas.store.values[28 + i] = GameCanvas.statsB[i];
		}
	}

	/**
	 * Calls save(true) on the current store, so newGameData must have run and clearSave must not
	 * have.
	 */
	public static void flushSave() {
		GameCanvas.store.save(true);
	}

	/**
	 * Every call replaces the previous store object; nothing written to the old one is kept unless
	 * it was flushed.
	 */
	public static void newGameData() {
		GameCanvas.store = new SchoolStore();
	}

	/**
	 * Acts on the store the latest newGameData created. handlePanelKey calls it just after
	 * newGameData so every read that follows copies the reset values.
	 */
	public void readSave() {
		GameCanvas.store.resetDefaults();
	}

	/**
	 * Replaces the array. A GameState whose cells were set before a reload still refers to the
	 * previous array.
	 */
	public static void allocTiles() {
		GameCanvas.boardCells = new int[64];
	}

	/**
	 * The short casts keep only the low 16 bits of each stored int. A speedSetting outside 0–2
	 * leaves frameDelay as it was, because applyDifficulty's default does nothing.
	 */
	public static void readBasicStats() {
		GameCanvas.soundSetting = (short) GameCanvas.store.values[0];		
		GameCanvas.speedSetting = (short) GameCanvas.store.values[1];		
		applyDifficulty();
	}

	/**
	 * Speeds 0, 1 and 2 map to 20, 15 and 10 fps, which setFrameDelay turns into 50, 67 and 100.
	 */
	private static void applyDifficulty() {
		switch (speedSetting) {
		case 0:
			GameCanvas.setFrameDelay(20);
			break;
		case 1:
			GameCanvas.setFrameDelay(15);
			break;
		case 2:
			GameCanvas.setFrameDelay(10);
			break;
		default:
			break;
		}

	}

	/**
	 * Clamps fps to 1–1000 and stores 1000 / fps rounded. 10000 / fps keeps one extra digit, and
	 * a last digit above 5 rounds up. Example: fps = 15 gives 666, the last digit is 6, so the
	 * result is 67; fps = 20 gives 500, so 50. A last digit of exactly 5 rounds down.
	 */
	protected static void setFrameDelay(int fps) {
		if (fps > 1000) {
			fps = 1000;
		} else if (fps <= 0) {
			fps = 1;
		}
		GameCanvas.frameDelay = 10000 / fps;
		if (GameCanvas.frameDelay % 10L > 5L) {
			GameCanvas.frameDelay = GameCanvas.frameDelay / 10L + 1L;
		} else
			GameCanvas.frameDelay = GameCanvas.frameDelay / 10L;
	}

	public static void readFlags() {
		// Any stored status of 1 or more turns saveFound on. saveStatus writes values from 2 to 6 in
		// the flows of this class.
		if (GameCanvas.store.values[3] >= 1) {
			GameCanvas.saveFound = true;
		} else
			GameCanvas.saveFound = false;
	}

	public static boolean isSaveFound() {
		return GameCanvas.saveFound;
	}

	public static void setSaveFound(boolean enabled) {
		GameCanvas.saveFound = enabled;
	}

	/**
	 * Inverse of saveCounters: copies slots 4–9 back into the six static counters.
	 */
	public static void readCounters() {
		GameCanvas.coins = GameCanvas.store.values[4];
		GameCanvas.score = GameCanvas.store.values[5];
		GameCanvas.totalHits = GameCanvas.store.values[6];
		GameCanvas.attendanceCount = GameCanvas.store.values[7];
		GameCanvas.lateCount = GameCanvas.store.values[8];
		GameCanvas.gradeIndex = GameCanvas.store.values[9];
	}

	/**
	 * Reads in the same order as saveTiles, so savedGrid comes from slots 85–100 and cells 48–63
	 * hold the same values.
	 */
	public static void readTiles() {
		for (int i = 0; i < 64; i++) {
			GameCanvas.boardCells[i] = GameCanvas.store.values[37 + i];
		}
		for (int i = 0; i < 8; i++) {
			GameCanvas.savedGrid[0][i] = GameCanvas.store.values[37 + i + 48];
			GameCanvas.savedGrid[1][i] = GameCanvas.store.values[37 + i + 56];
		}
	}

	public static void readCounterA() {
		for (int i = 0; i < 9; i++) {
			GameCanvas.statsA[i] = GameCanvas.store.values[19 + i];
		}
	}

	public static void readCounterB() {
		for (int i = 0; i < 9; i++) {
			GameCanvas.statsB[i] = GameCanvas.store.values[28 + i];
		}
	}

	public static void readEquipment() {
	
			GameCanvas.flagsEnabled[0] = GameCanvas.store.values[101];
			GameCanvas.flagsEnabled[1] = GameCanvas.store.values[102];
			GameCanvas.flagsEnabled[2] = GameCanvas.store.values[103];
			GameCanvas.flagsEnabled[3] = GameCanvas.store.values[104];
			GameCanvas.flagsEnabled[4] = GameCanvas.store.values[105];
			GameCanvas.flagsEnabled[5] = GameCanvas.store.values[106];
			GameCanvas.flagsEnabled[6] = GameCanvas.store.values[107];
			GameCanvas.flagsEnabled[7] = GameCanvas.store.values[108];
			GameCanvas.flagsEnabled[8] = GameCanvas.store.values[109];
	}

	public static void clearSave() {
		GameCanvas.store = null;
	}

	/**
	 * Replaces the three-image splash set with the nine images drawIntro needs. drawIntro uses 2,
	 * 1 and 3 before frame 20, rotates 4–6 until frame 50, then shows 8, 1 and 7 around the
	 * background in slot 0.
	 */
	private static void loadLogoImages(int type) {  
		logoImages = new Image[9];
			GameCanvas.logoImages[0] = loadImage("/Logo/logobg");		
			GameCanvas.logoImages[1] = loadImage("/Logo/logo2");		
			GameCanvas.logoImages[2] = loadImage("/Logo/logo0");
			GameCanvas.logoImages[3] = loadImage("/Logo/logo1");		
			GameCanvas.logoImages[4] = loadImage("/Logo/logo20");
			GameCanvas.logoImages[5] = loadImage("/Logo/logo21");
			GameCanvas.logoImages[6] = loadImage("/Logo/logo22");
			GameCanvas.logoImages[7] = loadImage("/Logo/sp");
			GameCanvas.logoImages[8] = loadImage("/Logo/cp");		
	}

	/**
	 * Appends .png to the path. On IOException it logs and returns null, so a missing file shows
	 * up later as a null image handed to drawImage.
	 */
	public static Image loadImage(String filename) {
		try {
			return Image.createImage(new StringBuffer().append(filename)
					.append(".png").toString());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(new StringBuffer().append("Error:").append(
					filename).toString());
		}
		return null;
	}


	/**
	 * Each call opens the pack, reads its offset table, decodes one image and closes the stream.
	 * Loading n images from one pack therefore rereads the header n times.
	 */
	public Image loadPackImage(String filename, int index) {
		openPack(filename);
		Image image = loadPackImageData(filename, index);
		closePack();
		return image;
	}

	/**
	 * Pack layout as read here: a little-endian count N, then N + 1 offsets, and image i spans
	 * offsets[i] to offsets[i + 1]. Example: N = 2 gives three offsets and a 16-byte header.
	 * packPosition is then set to offsets[0], treating the stream as sitting at the first image,
	 * which holds when that offset equals the header size.
	 */
	protected void openPack(String name) {
		try {
			packStream = getClass().getResourceAsStream(
					new StringBuffer().append("/pic/").append(name).append(
							".dat").toString());
			int totalFrames = readPackInt() + 1;
			packOffsets = new int[totalFrames];
			for (int i = 0; i < totalFrames; i++) {
				packOffsets[i] = readPackInt();
			}
		} catch (Exception e) {

		}
		packPosition = packOffsets[0];
	}

	/**
	 * Skips by reading into a 1000-byte scratch buffer, 1000 bytes at most per pass, each pass
	 * read in full.
	 */
	protected static void skipBytes(int bytes) {
		byte[] readData = new byte[1000];
		try {
			while (bytes > 0) {
				int readingLength = bytes > 1000 ? 1000 : bytes;
				// readFully consumes exactly readingLength bytes or throws; the empty catch then
				// ends the skip.
				new DataInputStream(packStream).readFully(readData, 0, readingLength);
				bytes -= readingLength;
			}

		} catch (Exception e) {

		}
		readData = null;
	}

	/**
	 * Moves the stream to offsets[index] and reads the whole image into pixelData. A target ahead
	 * is reached by skipping the gap; a target behind needs the resource reopened and skipped from
	 * byte 0, because the stream cannot seek back. Example: position 500 and target 300 reopen and
	 * skip 300. Afterwards packPosition is offsets[index + 1], the end of what was just read.
	 */
	protected void readPackBytes(String filename, int index, byte[] pixelData) {
		try {
			if (packPosition <= packOffsets[index]) {
				if (packPosition < packOffsets[index]) {
					skipBytes(packOffsets[index] - packPosition);
				}
			} else {
				packStream.close();
				packStream = null;
				packStream = getClass().getResourceAsStream(
						new StringBuffer().append("/pic/").append(filename)
								.append(".dat").toString());
				skipBytes(packOffsets[index]);
			}
			new DataInputStream(packStream).readFully(pixelData);
			packPosition = packOffsets[index + 1];
		} catch (Exception e) {

		}
	}

	/**
	 * The byte count is the gap between consecutive offsets, so index must be below the pack's
	 * count. createImage decodes the bytes in any format the platform supports.
	 */
	protected Image loadPackImageData(String name, int index) {
		byte[] pixels = new byte[packOffsets[index + 1] - packOffsets[index]];
		readPackBytes(name, index, pixels);
		Image image = Image.createImage(pixels, 0, pixels.length);
		pixels = null;
		return image;
	}

	/**
	 * Afterwards packOffsets is null, so another loadPackImageData needs a new openPack first.
	 */
	protected void closePack() {
		packOffsets = null;
		try {
			packStream.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Example: bytes 01 02 00 00 give 1 + (2 << 8) = 513, and bytes 10 00 00 00 give 16.
	 */
	protected int readPackInt() {
		try {
			int value = 0;
			byte[] bytes = new byte[4];
			new DataInputStream(packStream).readFully(bytes);
			//小端序读取4字节整数
			for (int i = 0; i < 4; i++) {
				value += (bytes[i] & 255) << (i << 3);
			}
			return value;
		} catch (Throwable t) {

			// Passes a read failure up unchecked; openPack's and readPackBytes' catch blocks
			// absorb it.
			throw rethrow(t);
		}
	}

	//把受检异常原样抛出，无需在方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw rethrow(t) to satisfy the
		// compiler.
		throw (T) thrown;
	}
	
	/**
	 * Sets the nine anchors first, because every draw reads them. It then loads backImage and a
	 * seven-slot splash array whose slots 0, 1 and 6 drawLogo uses.
	 */
	private static void loadMenuImages() {
		anchorTopLeft = Graphics.TOP | Graphics.LEFT;
		anchorVcenterLeft = Graphics.VCENTER | Graphics.LEFT;
		anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
		anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
		anchorCenter = Graphics.VCENTER | Graphics.HCENTER;
		anchorBottomCenter = Graphics.BOTTOM | Graphics.HCENTER;
		anchorTopRight = Graphics.TOP | Graphics.RIGHT;
		anchorVcenterRight = Graphics.VCENTER | Graphics.RIGHT;
		anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
		GameCanvas.backImage = GameCanvas.loadImage("/pic/back");		
		logoImages = new Image[7];
		GameCanvas.logoImages[0] = GameCanvas.loadImage("/pic/bl.dat_1");		
		GameCanvas.logoImages[1] = GameCanvas.loadImage("/Logo/sanxing");
		GameCanvas.logoImages[6] = GameCanvas.loadImage("/pic/bl.dat_0");
		
	}

	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Three phases by frameCounter, which updateTick advances in state 1. Below 20 a fixed row is
	 * drawn, from 20 to 49 the three middle images rotate places, and from 50 the final row is
	 * shown. The ±52 or 53 px offsets place three images side by side around the centre.
	 */
	private static void drawIntro(Graphics g) {
		fillBackground(g, 0);		
		g.drawImage(logoImages[0], screenWidth >> 1, 
					screenHeight >> 1, anchorCenter);		
	
		if(frameCounter < 20){
			g.drawImage(logoImages[2], (screenWidth - logoImages[2].getWidth()) / 2, 
						(screenHeight - logoImages[2].getHeight()) / 2, 0);
			
			g.drawImage(logoImages[1], (screenWidth - logoImages[1].getWidth()) / 2 - 53, 
						(screenHeight - logoImages[1].getHeight()) / 2, 0);
	
			g.drawImage(logoImages[3], (screenWidth - logoImages[3].getWidth()) / 2 + 53, 
						(screenHeight - logoImages[3].getHeight()) / 2, 0);
		}
		else if(frameCounter >= 20 && frameCounter < 50){
			
			// logoFrame moves only on even frames, so each arrangement holds for two ticks: frames
			// 20, 22 and 24 give 1, 2 and 0.
			if (frameCounter % 2 == 0) {
				logoFrame = (++logoFrame) % 3;
			}
			
			switch (logoFrame) {
				case 0: //左  中  右
					g.drawImage(logoImages[4], 
								(screenWidth - logoImages[4].getWidth()) / 2 - 52, 
								(screenHeight - logoImages[4].getHeight()) / 2, 0);
	
					g.drawImage(logoImages[5], 
								(screenWidth - logoImages[5].getWidth()) / 2, 
								(screenHeight - logoImages[5].getHeight()) / 2, 0);
	
					g.drawImage(logoImages[6], 
							(screenWidth - logoImages[6].getWidth()) / 2 + 52, 
							(screenHeight - logoImages[6].getHeight()) / 2, 0);
	
					break;
				case 1:
					g.drawImage(logoImages[5], 
								(screenWidth - logoImages[5].getWidth()) / 2 -52, 
								(screenHeight - logoImages[5].getHeight()) / 2, 0);
	
					g.drawImage(logoImages[6], 
								(screenWidth - logoImages[6].getWidth()) / 2, 
								(screenHeight - logoImages[6].getHeight()) / 2, 0);
					
					g.drawImage(logoImages[4], 
							(screenWidth - logoImages[4].getWidth()) / 2 + 52, 
							(screenHeight - logoImages[4].getHeight()) / 2, 0);
					
					break;
				case 2:
					g.drawImage(logoImages[6], 
								(screenWidth - logoImages[6].getWidth()) / 2 - 52, 
								(screenHeight - logoImages[6].getHeight()) / 2, 0);
					
					g.drawImage(logoImages[4], 
							(screenWidth - logoImages[4].getWidth()) / 2, 
							(screenHeight - logoImages[4].getHeight()) / 2, 0);
					
					g.drawImage(logoImages[5], 
							(screenWidth - logoImages[5].getWidth()) / 2 + 52, 
							(screenHeight - logoImages[5].getHeight()) / 2, 0);
					
					break;
			}
		}
		else if(frameCounter >= 50){
			
			g.drawImage(logoImages[8], (screenWidth - logoImages[8].getWidth()) / 2 - 52, 
						(screenHeight - logoImages[8].getHeight()) / 2, 0);
			
			g.drawImage(logoImages[1], (screenWidth - logoImages[1].getWidth()) / 2, 
						(screenHeight - logoImages[1].getHeight()) / 2, 0);
	
			g.drawImage(logoImages[7], (screenWidth - logoImages[7].getWidth()) / 2 + 52, 
						(screenHeight - logoImages[7].getHeight()) / 2, 0);
						
		}	
	}

	/**
	 * Splash for state 0, which has no updateTick case, so this paint method counts its own
	 * frames. After 21 paints it loads the nine intro images and moves to state 1. It sets
	 * logoImages to null before reloading inside paint.
	 */
	private static void drawLogo(Graphics g) {//绘制logo图片
		frameCounter++;
		fillBackground(g, 0);//将背景填充为黑色
		// Centres the logo in the upper half: with a 100 px image, (160 - 100) / 2 = 30.
		int startY = (screenHeight / 2 - 
					logoImages[0].getHeight()) / 2;
		g.drawImage(logoImages[0], screenWidth >> 1, startY, anchorTopCenter);
		// Slot 6 overlaps the bottom 18 px of the slot 0 image.
		g.drawImage(logoImages[6], screenWidth >> 1, startY + 
					logoImages[0].getHeight() - 18, anchorTopCenter);	
		g.drawImage(logoImages[1], screenWidth >> 1, 
					(screenHeight >> 1) + 5, anchorTopCenter);
		if (frameCounter > 20) {
			 frameCounter = 0;
			 logoImages = null;
			 loadLogoImages(0);	
		 	 screenState = 1;
		 }	
		
	}

	
	/**
	 * Sets font and colour on g each call, and the colour stays set for whatever is drawn after.
	 */
	public static void drawText(String text, Graphics g, int x, int y,  int color, int anchor) {
		g.setFont(GameCanvas.font);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
	

	
	/**
	 * Two title images for state 2, loaded by updateTick just before it leaves state 1.
	 */
	private static void loadBonusImages() {
		GameCanvas.bonusImages = new Image[2];
		for (int i = 0; i < GameCanvas.bonusImages.length; i++) {
			GameCanvas.bonusImages[i] = loadImage(new StringBuffer()
					.append("/pic/bl.dat_").append(i).toString());
			
		}
	}

	/**
	 * Stacks image 1 above image 0 with 20 px between them and centres the pair vertically: startY
	 * = (320 - h0 - h1 - 40) / 2.
	 */
	private static void drawPressStart(Graphics g) {
		fillBackground(g, 0xFFFFFF);
		int startY = (screenHeight - 
					bonusImages[0].getHeight() -
					bonusImages[1].getHeight() - 40)
					/ 2;		
		g.drawImage(bonusImages[0], screenWidth >> 1, 
					startY + bonusImages[1].getHeight() + 20, anchorTopCenter);

		g.drawImage(bonusImages[1], screenWidth >> 1, 
					startY, anchorTopCenter);

		// Visible on counts 6–9 of every 10 frames, so the prompt blinks.
		if ((frameCounter % 10) > 5) {
			drawText("按确定键进入游戏!", g, screenWidth >> 1,
					screenHeight - 5, 0, anchorBottomCenter);			
		}
	}

	private static void releaseBonusImages() {
		for (int i = 0; i < GameCanvas.bonusImages.length; i++) {
			GameCanvas.bonusImages[i] = null;
			
		}
	}

	/**
	 * Also loads the frame tiles, because the main menu needs both; releaseMonthImages drops both
	 * together.
	 */
	private static void loadMonthImages() { 
		loadBnImages();
		monthImages = new Image[5]; //菜单中选项
		for (int i = 0; i < monthImages.length; i++) {
			monthImages[i] = loadImage(new StringBuffer()
					.append("/pic/m").append(i).toString());			
		}
	}

	public static void releaseMonthImages() {
		releaseBnImages();
		for (int i = 0; i < monthImages.length; i++) {
			monthImages[i] = null;
		}
	}

	public static void loadBnImages() {
		menuImages = new Image[4];
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = loadImage(new StringBuffer()
					.append("/pic/bn.dat_").append(i).toString());
		}
	}

	/**
	 * Replaces logoImages with five images from the "be" pack. handleHelpMenuKey wraps its selection
	 * by this length.
	 */
	public void loadBeImages() {
		loadBnImages();
		logoImages = new Image[5];
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = loadPackImage("be", i);
		}
	}

	/**
	 * Also resets selectedIndex, so the next list opens at its first row.
	 */
	public static void releaseBeImages() {
		releaseBnImages();
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		logoImages = null;
		selectedIndex = 0;
	}

	public static void reloadBnImages() {
		loadBnImages();

	}

	/**
	 * Drops only the frame tiles; logoImages stays as it is until the caller's next load replaces
	 * it.
	 */
	public static void resetBeState() {
		releaseBnImages();
		selectedIndex = 0;
	}

	/**
	 * Used when leaving the options screen in state 7; clears logoImages and the frame tiles and
	 * resets the row.
	 */
	public static void releaseImagesD() {
		releaseBnImages();
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		logoImages = null;
		selectedIndex = 0;
	}

	/**
	 * Three images for state 4: slots 0 and 1 are the two rows, and slot 2 is drawn over row 0
	 * when a save exists (see drawListG).
	 */
	public void loadBwImages() {
		loadBnImages();
		logoImages = new Image[3];
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = loadPackImage("bw", i);
		}
	}

	public static void releaseBwImages() {
		releaseBnImages();
		for (int i = 0; i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		logoImages = null;
		selectedIndex = 0;
	}

	/**
	 * Rows start below the top tile at the height of menuImages[0], each lineHeight tall. The loop
	 * draws length + 1 rules so every row has a top and bottom line. The highlight spans from the
	 * left tile edge to 15 px from the right, followed by a 10 px tab, and labels sit
	 * bottom-centred on each row's lower rule.
	 */
	public static void drawHelpMenu(Graphics g) {
		fillBackground(g,0xFFFFFF); 
		drawTiledBackground(g);

		g.setColor(gridColor);
		for (int i = 0; i <= logoImages.length; i++) { 
			g.drawLine(menuImages[0].getWidth(), 
						menuImages[0].getHeight()
						+ i * lineHeight, screenWidth - 5,
						menuImages[0].getHeight()
						+ i * lineHeight);
		}

		switch (selectedIndex) {
		case 0:
			g.setColor(selectedFillColorA);
			break;
		case 1:
			g.setColor(selectedFillColorB);
			break;
		case 2:
			g.setColor(fillColorC);
			break;
		case 3:
			g.setColor(fillColorD);
			break;
		case 4:
			g.setColor(fillColorE);
			break;
		}
		g.fillRect(menuImages[0].getWidth(), 
				menuImages[0].getHeight() + 
				(selectedIndex * lineHeight), 
				screenWidth - 5 - 10 - menuImages[0].getWidth(), lineHeight);

		switch (selectedIndex) {
		case 0:
			g.setColor(selectedBorderColorA);
			break;
		case 1:
			g.setColor(selectedBorderColorB);
			break;
		case 2:
			g.setColor(borderColorC);
			break;
		case 3:
			g.setColor(borderColorD);
			break;
		case 4:
			g.setColor(borderColorE);
			break;
		}
		g.fillRect(screenWidth - 15, 
				menuImages[0].getHeight()
				+ (selectedIndex * lineHeight), 10, lineHeight);
		
		for (int i = 0; i < logoImages.length; i++) {
			g.drawImage(logoImages[i], screenWidth >> 1,
					menuImages[0].getHeight() + (lineHeight) 
					+ (i * lineHeight),anchorBottomCenter);
		}
		
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);

	}

	/**
	 * Draws the left column: top cap, bottom cap and enough middle tiles to fill the gap, with the
	 * count rounded up. Example with 40 px caps and 50 px tiles: 320 - 80 = 240, 240 / 50 = 4
	 * remainder 40, so 5 tiles. Slot 3 is then tiled along the bottom and 8 px above the top edge;
	 * that count rounds down, so a partial last tile is not drawn.
	 */
	public static void drawTiledBackground(Graphics g) {

		int remainingH = screenHeight - menuImages[0].getHeight()
				- menuImages[2].getHeight();
		int tileHeight = menuImages[1].getHeight();
		int heightRatio = remainingH / tileHeight;
		if (heightRatio * tileHeight < remainingH) {
			heightRatio++;
		}

		g.drawImage(menuImages[0], 0, 0, anchorTopLeft);

		g.drawImage(menuImages[2], 0, screenHeight, anchorBottomLeft);

		for (int i = 0; i < heightRatio; i++) {
			g.drawImage(menuImages[1], 0, menuImages[0].getHeight()
					+ (i * menuImages[1].getHeight()), anchorTopLeft);

		}

		int widthRatio = screenWidth / menuImages[3].getWidth();

		for (int i = 0; i < widthRatio; i++) {
			g.drawImage(menuImages[3], menuImages[0].getWidth()
					+ (i * menuImages[3].getWidth()), screenHeight,
					anchorBottomLeft);

			g.drawImage(menuImages[3], menuImages[0].getWidth()
					+ (i * menuImages[3].getWidth()), -8, anchorTopLeft);
		}

	}

	public static void releaseBnImages() {
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
	}

	/**
	 * Same layout as drawHelpMenu, driven by selectedMenu, with colours for rows 0–5.
	 */
	private static void drawMainMenu(Graphics g) {//绘制菜单界面  整体面板
		fillBackground(g,0xFFFFFF);                      
		drawTiledBackground(g);
		
		g.setColor(gridColor);    
		for (int i = 0; i <= monthImages.length; i++) {
			g.drawLine(GameCanvas.menuImages[0].getWidth(), 
						GameCanvas.menuImages[0].getHeight() + 
						i * GameCanvas.lineHeight, GameCanvas.screenWidth - 5,
						GameCanvas.menuImages[0].getHeight() + 
						i * GameCanvas.lineHeight);
		}

		switch (selectedMenu) { //选中行的填充色
		case 0:
			g.setColor(selectedFillColorA);
			break;
		case 1:
			g.setColor(selectedFillColorB);
			break;
		case 2:
			g.setColor(fillColorC);
			break;
		case 3:
			g.setColor(fillColorD);
			break;
		case 4:
			g.setColor(fillColorE);
			break;
		case 5:
			g.setColor(fillColorF);
			break;
		}
		g.fillRect(GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					(selectedMenu * GameCanvas.lineHeight), 
					GameCanvas.screenWidth - 5 - 10 - GameCanvas.menuImages[0].getWidth(),
					GameCanvas.lineHeight);

		switch (selectedMenu) { //选中行右侧色块的颜色
		case 0:
			g.setColor(selectedBorderColorA);
			break;
		case 1:
			g.setColor(selectedBorderColorB);
			break;
		case 2:
			g.setColor(borderColorC);
			break;
		case 3:
			g.setColor(borderColorD);
			break;
		case 4:
			g.setColor(borderColorE);
			break;
		case 5:
			g.setColor(borderColorF);
			break;
		}
		g.fillRect(GameCanvas.screenWidth - 15, 
					GameCanvas.menuImages[0].getHeight() + 
					(selectedMenu * GameCanvas.lineHeight),
					10, GameCanvas.lineHeight);
		// Each label is centred at screenWidth / 2 and bottom-aligned on its row's lower rule,
		// matching the help menu layout.
		for (int i = 0; i < GameCanvas.monthImages.length; i++) {
			g.drawImage(monthImages[i], GameCanvas.screenWidth >> 1,
					GameCanvas.menuImages[0].getHeight() + GameCanvas.lineHeight 
					+ (i * GameCanvas.lineHeight),anchorBottomCenter);			
		}
	}

	/**
	 * Help page viewer for state 9. Entry 0 of helpText[selectedIndex] is a centred title in
	 * scoreColor and the rest are left-aligned body lines. The rule count comes from page 0, so
	 * every page is drawn with page 0's row count. The footer shows the page as [n/total].
	 */
	public static void drawListA(Graphics g) {
		fillBackground(g,0xFFFFFF);
		drawTiledBackground(g);
		
		g.setColor(gridColor);
		for (int i = 0; i <= helpText[0].length; i++) {
			g.drawLine(GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight, GameCanvas.screenWidth - 5,
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight);
		}
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
		
		drawText(helpText[selectedIndex][0], g,
				GameCanvas.screenWidth >> 1, 
				GameCanvas.menuImages[0].getHeight() + 
				GameCanvas.lineHeight, 
				GameCanvas.scoreColor, anchorBottomCenter);
		
		for (int i = 1; i < helpText[selectedIndex].length; i++) {
			drawText(helpText[selectedIndex][i], g,
					GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
					GameCanvas.textColor,anchorBottomLeft);
		}
	
		drawText(new StringBuffer().append("[").append(selectedIndex + 1).append("/")
				.append(helpText.length).append("]").toString(), g,
				screenWidth >> 1, screenHeight - menuImages[3].getHeight(), 0, anchorBottomCenter);
	}

	/**
	 * Same layout as drawListA, paging through storyText for state 10.
	 */
	public static void drawListB(Graphics g) {
		fillBackground(g,0xFFFFFF);
		drawTiledBackground(g);
		
		g.setColor(gridColor);
		for (int i = 0; i <= storyText[0].length; i++) {
			g.drawLine(GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight, GameCanvas.screenWidth - 5,
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight);
		}
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
		
		drawText(storyText[selectedIndex][0], g,
				GameCanvas.screenWidth >> 1, 
				GameCanvas.menuImages[0].getHeight() + 
				GameCanvas.lineHeight, 
				GameCanvas.scoreColor, anchorBottomCenter);
		
		for (int i = 1; i < storyText[selectedIndex].length; i++) {
			drawText(storyText[selectedIndex][i], g,
					GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
					GameCanvas.textColor,
					anchorBottomLeft);
		}
	
		drawText(new StringBuffer().append("[").append(selectedIndex + 1).append("/")
				.append(storyText.length).append("]").toString(), g,
				screenWidth >> 1, screenHeight - menuImages[3].getHeight(), 0, anchorBottomCenter);
	}

	/**
	 * Same layout as drawListA, paging through gradeText for state 11.
	 */
	public static void drawListC(Graphics g) {
		fillBackground(g,0xFFFFFF);
		drawTiledBackground(g);
		
		g.setColor(gridColor);
		for (int i = 0; i <= gradeText[0].length; i++) {
			g.drawLine(GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight, GameCanvas.screenWidth - 5,
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight);
		}
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
		
		drawText(gradeText[selectedIndex][0], g,
				GameCanvas.screenWidth >> 1, 
				GameCanvas.menuImages[0].getHeight() + 
				GameCanvas.lineHeight, 
				GameCanvas.scoreColor, anchorBottomCenter);
		
		for (int i = 1; i < gradeText[selectedIndex].length; i++) {
			drawText(gradeText[selectedIndex][i], g,
					GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
					GameCanvas.textColor,anchorBottomLeft);
		}
	
		drawText(new StringBuffer().append("[").append(selectedIndex + 1).append("/")
				.append(gradeText.length).append("]").toString(), g,
				screenWidth >> 1, screenHeight - menuImages[3].getHeight(), 0, anchorBottomCenter);
	}

	/**
	 * Like drawListA for creditsText in state 13, except the first line is left-aligned in
	 * textColor instead of a centred title.
	 */
	public static void drawListD(Graphics g) {
		fillBackground(g,0xFFFFFF);
		drawTiledBackground(g);
		
		g.setColor(gridColor);
		for (int i = 0; i <= creditsText[0].length; i++) {
			g.drawLine(GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight, GameCanvas.screenWidth - 5,
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight);
		}
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
		
		drawText(creditsText[selectedIndex][0], g,
				GameCanvas.menuImages[0].getWidth(), 
				GameCanvas.menuImages[0].getHeight() + 
				GameCanvas.lineHeight, 
				GameCanvas.textColor,anchorBottomLeft);
		
		for (int i = 1; i < creditsText[selectedIndex].length; i++) {
			drawText(creditsText[selectedIndex][i], g,
					GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
					GameCanvas.textColor,anchorBottomLeft);
		}
	
			drawText(new StringBuffer().append("[").append(selectedIndex + 1).append("/")
					.append(creditsText.length).append("]").toString(), g,
					screenWidth >> 1, screenHeight - menuImages[3].getHeight(), 0, anchorBottomCenter);
	}

		/**
		 * Same frame as drawListA for controlsHelp in state 12, with rows in alternating colours.
		 * On pages before the last, odd rows use textColor and even rows black. On the last page
		 * row 1 uses textColor and rows 2 onward black.
		 */
		public static void drawListE(Graphics g) {
			fillBackground(g,0xFFFFFF);
			drawTiledBackground(g);
		
		g.setColor(gridColor);
		for (int i = 0; i <= controlsHelp[0].length; i++) {
			g.drawLine(GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight, GameCanvas.screenWidth - 5,
					GameCanvas.menuImages[0].getHeight() + 
					i * GameCanvas.lineHeight);
		}
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
		
		drawText(controlsHelp[selectedIndex][0], g,
				GameCanvas.screenWidth >> 1, 
				GameCanvas.menuImages[0].getHeight() + 
				GameCanvas.lineHeight, 
				GameCanvas.scoreColor, anchorBottomCenter);
		if(selectedIndex != controlsHelp.length-1 ){
			for (int i = 1; i < controlsHelp[selectedIndex].length; i+=2) {
				drawText(controlsHelp[selectedIndex][i], g,
						GameCanvas.menuImages[0].getWidth(), 
						GameCanvas.menuImages[0].getHeight() + 
						GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
						GameCanvas.textColor,anchorBottomLeft);
			}
		}else{
			drawText(controlsHelp[selectedIndex][1], g,
					GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					GameCanvas.lineHeight  + 1 * GameCanvas.lineHeight, 
					GameCanvas.textColor,anchorBottomLeft);
			
			for (int i = 2; i < controlsHelp[selectedIndex].length; i++) {
				drawText(controlsHelp[selectedIndex][i], g,
						GameCanvas.menuImages[0].getWidth(), 
						GameCanvas.menuImages[0].getHeight() + 
						GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
						0x000000,anchorBottomLeft);
			}
		}
		
		for (int i = 2; i < controlsHelp[selectedIndex].length; i+=2) {
			drawText(controlsHelp[selectedIndex][i], g,
					GameCanvas.menuImages[0].getWidth(), 
					GameCanvas.menuImages[0].getHeight() + 
					GameCanvas.lineHeight + i * GameCanvas.lineHeight, 
					0x000000,anchorBottomLeft);
		}
	
		drawText(new StringBuffer().append("[").append(selectedIndex + 1).append("/")
				.append(controlsHelp.length).append("]").toString(), g,
				screenWidth >> 1, screenHeight - menuImages[3].getHeight(), 0, anchorBottomCenter);
	}

			/**
			 * Options screen with two rows and a fixed D highlight colour on either row. It reads
			 * logoImages up to slot 6: sound values 0–1 pick slots 5–6 and speed values 0–2 pick
			 * slots 0–2, so the loaded set must have at least seven images.
			 */
			public static void drawListF(Graphics g) {
				fillBackground(g,0xFFFFFF);
				drawTiledBackground(g);
				
				g.setColor(gridColor);
				for (int i = 0; i < 3; i++) {
					g.drawLine(menuImages[0].getWidth(), 
							menuImages[0].getHeight() + i * lineHeight, screenWidth - 5,
							menuImages[0].getHeight() + i * lineHeight);
				}
				
				g.setColor(fillColorD);
				g.fillRect(GameCanvas.menuImages[0].getWidth(), 
						GameCanvas.menuImages[0].getHeight() + 
						(selectedIndex * GameCanvas.lineHeight), 
						GameCanvas.screenWidth - 5 - 10 - GameCanvas.menuImages[0].getWidth(), 
						GameCanvas.lineHeight);
				g.setColor(borderColorD);
				g.fillRect(GameCanvas.screenWidth - 15, 
						GameCanvas.menuImages[0].getHeight() + 
						(selectedIndex * GameCanvas.lineHeight),
						10, GameCanvas.lineHeight);
				g.drawImage(logoImages[3], 
							menuImages[0].getWidth() + 7,
							menuImages[0].getHeight() + lineHeight,	anchorBottomLeft);		
	
			
							g.drawImage(logoImages[4], 
							GameCanvas.menuImages[0].getWidth(),
							GameCanvas.menuImages[0].getHeight() + (lineHeight) * 2
							 , anchorBottomLeft);
			
			g.drawImage(logoImages[soundSetting + 5],
					GameCanvas.screenWidth - 15,
					GameCanvas.menuImages[0].getHeight() + lineHeight,
					anchorBottomRight);		
			
				g.drawImage(logoImages[speedSetting], 
						GameCanvas.screenWidth - 22,
						GameCanvas.menuImages[0].getHeight() + (lineHeight) * 2, anchorBottomRight);
	
			g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
	}

	/**
	 * Two rows; the image in slot 2 is drawn over row 0 only when isSaveFound().
	 */
	public static void drawListG(Graphics g) {
		fillBackground(g,0xFFFFFF);
		drawTiledBackground(g);
		
		g.setColor(gridColor);
		for (int i = 0; i < 3; i++) {
			g.drawLine(menuImages[0].getWidth(), 
					menuImages[0].getHeight() + i * lineHeight, screenWidth - 5,
					menuImages[0].getHeight() + i * lineHeight);
		}
		
		switch (selectedIndex) {
		case 0:
			g.setColor(selectedFillColorA);
			break;
		case 1:
			g.setColor(selectedFillColorB);			
			break;
		}
		g.fillRect(GameCanvas.menuImages[0].getWidth(), 
				GameCanvas.menuImages[0].getHeight() + 
				(selectedIndex * GameCanvas.lineHeight), 
				GameCanvas.screenWidth - 5 - 10 - GameCanvas.menuImages[0].getWidth(), 
				GameCanvas.lineHeight);
		switch (selectedIndex) {
		case 0:
			g.setColor(selectedBorderColorA);
			break;
		case 1:
			g.setColor(selectedBorderColorB);			
			break;
		}
		g.fillRect(GameCanvas.screenWidth - 15, 
				GameCanvas.menuImages[0].getHeight() + 
				(selectedIndex * GameCanvas.lineHeight),
				10, GameCanvas.lineHeight);
		
		for (int i = 0; i < 2; i++) {
			g.drawImage(logoImages[i], screenWidth >> 1,
					menuImages[0].getHeight() + (lineHeight) + (i * lineHeight),
					anchorBottomCenter);
		}
		
		if(GameCanvas.isSaveFound()){
			
			g.drawImage(logoImages[2], screenWidth >> 1,
					menuImages[0].getHeight() + (lineHeight), anchorBottomCenter);
		}
		
		g.drawImage(backImage, screenWidth, screenHeight, anchorBottomRight);
	}

	/**
	 * Draws the yes/no panel only when a save exists. Without one, state 15 is blank white until
	 * updateTick moves straight on to the wake-up round.
	 */
	public static void drawResetWarning(Graphics g) {
		fillBackground(g,0xFFFFFF);
		if (GameCanvas.isSaveFound()) {
			drawYesNo(g);
		}
	}

	public void loadGameOver() {
		gameOverImage = loadImage("/pic/gameover");
	}

	public void drawGameOver(Graphics g) {
		g.drawImage(gameOverImage, GameCanvas.screenWidth
				/ 2 - 95, GameCanvas.screenHeight
				/ 2 - 29, anchorTopLeft);
	}

	/**
	 * 绘制游戏中黑边矩形边框
	 */
	public void drawLetterbox(Graphics g, int divisor, int factor) {		
		// Covers a border of factor / (2 × divisor) of each dimension on every side. Divisor 4 and
		// factor 1 give 240 / 8 = 30 px sides and 320 / 8 = 40 px top and bottom. The division
		// happens before the multiply, so divisor 7 gives 240 / 14 = 17, then × factor.
		int widthOffset = GameCanvas.screenWidth / (divisor * 2) * factor;
		int heightOffset = GameCanvas.screenHeight / (divisor * 2) * factor;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameCanvas.screenWidth, heightOffset);
		g.fillRect(0, GameCanvas.screenHeight - heightOffset, 
				GameCanvas.screenWidth, heightOffset);
		g.fillRect(0, 0, widthOffset, GameCanvas.screenHeight);
		g.fillRect(GameCanvas.screenWidth - widthOffset, 0, widthOffset, 
				GameCanvas.screenHeight);		
	}

	public void releaseGameOver() {
		gameOverImage = null;
	}

	public void loadAaImages() {
		adImages = new Image[2];
		adImages[0] = loadPackImage("aa", 11);	
		adImages[1] = loadPackImage("aa", 12);	
	}

	public void releaseAaImages() {
		adImages[0] = null;
		adImages[1] = null;
	}

	public void releaseDigits() {
		for (int i = 0; i < 5 * 2 + 2; i++) {
			digitImages[i] = null;		
		}	
	}

	/**
	 * Slot 10 is loaded first from pack aa, then the digits from pack by; each call opens and
	 * closes its pack on its own.
	 */
	public void loadDigitImages() {
		digitImages = new Image[5 * 2 + 2];
		digitImages[5 * 2] = loadPackImage("aa", 0);
		digitImages[0] = loadPackImage("by", 0);
		digitImages[1] = loadPackImage("by", 1);
		digitImages[2] = loadPackImage("by", 2);
		digitImages[3] = loadPackImage("by", 3);
		digitImages[4] = loadPackImage("by", 4);
		digitImages[5] = loadPackImage("by", 5);
		digitImages[6] = loadPackImage("by", 6);
		digitImages[7] = loadPackImage("by", 7);
		digitImages[8] = loadPackImage("by", 8);
		digitImages[9] = loadPackImage("by", 9);	
		digitImages[5 * 2 + 1] = loadImage("/pic/combo");	
	}

	/**
	 * Returns the digit at placeValue (1, 10, 100 and so on). 345 with 10 gives 345 % 100
	 * = 45, then 45 / 10 = 4. Expects value ≥ 0; negative values give negative digits.
	 */
	public int digitAt(int value, int placeValue) {
		int remainder = value;

		if (remainder == 0) {
			return 0;
		} else {
			remainder = remainder % (placeValue * 10);
			// A remainder of 0 returns 0 straight away: 1000 at place 10 gives 1000 % 100 = 0.
			if (remainder == 0) {
				return 0;
			} else
				return remainder / placeValue;
		}

	}

	/**
	 * Draws up to three digits around a fixed anchor at x = 152 (240 - 88), after the slot 10
	 * image and before the combo label. The hundreds and tens digits appear only when value
	 * reaches them, so 7 draws one digit and 45 two. Interval 1 moves digits 5 px left and the
	 * label 2 px right. From 1000 up only the last three digits show, since 1000 at place 100
	 * gives 0.
	 */
	public void drawNumber(Graphics g, int value, int interval, int y) {		
		int startX = GameCanvas.screenWidth - 88;
		int intervalOffset = 0;
		int comboOffset = 0;

		if (interval == 1) {
			intervalOffset = 5;
		}
		if (interval == 1) {
			comboOffset = 2;	
		}
		
		g.drawImage(digitImages[5 * 2], startX, y, anchorTopLeft);
		
		if (value >= 100) {
			g.drawImage(digitImages[digitAt(value, 100)], startX - 22 + 4 - intervalOffset, y, 
					anchorTopLeft);
		}
		
		if (value >= 10) {
			g.drawImage(digitImages[digitAt(value, 10)], startX - 9 + 4 - intervalOffset, y, anchorTopLeft);
		}
		if (value >= 1) {
			g.drawImage(digitImages[digitAt(value, 1)], startX + 6 - intervalOffset, y, anchorTopLeft);			
		}

		g.drawImage(digitImages[5 * 2 + 1], startX + 23 + comboOffset, y - 3, anchorTopLeft);
	}

	/**
	 * Shows adImages[0] while tick is within [firstStart, firstEnd], otherwise adImages[1] within
	 * [secondStart, secondEnd], otherwise nothing; where the ranges overlap the first wins.
	 */
	public void drawClippedImage(Graphics g, int firstEnd, int firstStart, int secondEnd, int secondStart, 
										int spareValue, int otherSpareValue, int tick) {
		
		if (tick <= firstEnd && tick >= firstStart) {			
				g.drawImage(adImages[0], GameCanvas.screenWidth / 2 - 68, GameCanvas.screenHeight / 2 - 36, anchorTopLeft);		
		} 
		else if(tick <= secondEnd && tick >= secondStart) {	
				g.drawImage(adImages[1], GameCanvas.screenWidth / 2 - 44, GameCanvas.screenHeight / 2 - 36, anchorTopLeft);
		}	
	}
	
	/**
	 * Shows only a clipWidth × clipHeight window of source at (clipLeft, clipTop). clipMod and
	 * clipOffset shift the image up and left so a different part falls in the window.
	 * drawBottomBar passes energy as clipWidth to reveal a bar energy px wide. The clip is then
	 * reset to the whole canvas plus 16 px.
	 */
	public void drawClippedImage(Graphics g, Image source,
			int clipLeft, int clipTop, int clipWidth, int clipHeight,
			int clipMod, int clipOffset) {
			g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
			g.drawImage(source, clipLeft - clipMod, clipTop - clipOffset, 
					anchorTopLeft);
			g.setClip(0, 0, getWidth(), getHeight() + 16);
	}

	/**
	 * dotCount is (240 - 43) / 6 + 1 = 33 dots, 6 px apart. litCount scales current / total to
	 * dots, multiplying by a million first to keep precision: current 50 and total 100 give 500000
	 * × 33 / 1000000 = 16. total must be non-zero, and current above about 2147 overflows the
	 * first product.
	 */
	private void drawProgressBar(Graphics g, int y, int current, int total) {//绘制进度条
		int dotCount = (GameCanvas.screenWidth - 25 - 18) / 6 + 1;
		int litCount = current * 1000000 / total * dotCount / 1000000;
		g.setColor(196, 196, 196);
		g.fillRect(25, y + 26, GameCanvas.screenWidth - 18 - 25, 3);

		for(int i = 0; i < dotCount; ++i) {
			if (i < litCount) {
				g.setColor(255, 0, 0);
			} else {
				g.setColor(98, 89, 58);
			}

			g.fillRect(21 + i * 6, y + 26, 3, 3);
		}

		g.setColor(255, 0, 0);	
		g.fillRect(20, y + 26, 5, 3);
		g.fillRect(21, y + 25, 3, 5);	
		g.drawImage(panelImages[26], 20, y + 21, anchorTopLeft);
		g.drawImage(panelImages[27], GameCanvas.screenWidth - 16, y + 20, anchorTopLeft);
	}

	protected void drawSkipButton(Graphics g, int y) {
		g.setColor(0);
		g.setFont(font);
		g.drawString("*跳过", 2, y - GameCanvas.fontHeight, anchorTopLeft);
	}

	/**
	 * The progress bar shows only for round type 0 outside states 21 and 22; otherwise the row
	 * moves down 6 px into that space. Energy up to 50 draws a bar energy px wide. From 50 up a
	 * two-frame icon alternates on even and odd ticks, unless characterIndex is 8. At exactly 50
	 * both parts are drawn.
	 */
	public void drawBottomBar(Graphics g, boolean showSkip, int tick, int energy, int progress, int progressMax, int points) {
		int barY = GameCanvas.screenHeight - 34;
		if (showSkip) {
			drawSkipButton(g, barY);
		}

		if (roundType == 0 && screenState != 21 && screenState != 22){
			drawProgressBar(g, barY, progress, progressMax);			
		} else {
			barY += 6;
		}
	
		g.drawImage(panelImages[19], 15, barY + 7, anchorTopLeft);				
		drawNumberI(g, points, 75, barY + 12, false);

		if (energy <= 50) {
			g.drawImage(panelImages[20], GameCanvas.screenWidth - 52, barY + 7, anchorTopLeft);
			drawClippedImage(g, panelImages[21],GameCanvas.screenWidth - 52, barY + 9, energy, 
								panelImages[21].getHeight(), 0, 0);
			
			g.drawImage(panelImages[22], GameCanvas.screenWidth - 70, barY + 4, anchorTopLeft);
		}

		if (characterIndex != 8 && energy >= 50) {			
			if (tick % 2 == 0) {
				g.drawImage(panelImages[24], GameCanvas.screenWidth - 78, barY - 6, anchorTopLeft);
			} else {
				g.drawImage(panelImages[25], GameCanvas.screenWidth - 78, barY - 7, anchorTopLeft);
			}
			g.drawImage(panelImages[23], GameCanvas.screenWidth - 70, barY + 4, anchorTopLeft);
		}		
		
		g.drawImage(menuImage, 0, GameCanvas.screenHeight, anchorBottomLeft);
	}

	/**
	 * Paints the whole screen, then a walker that moves along the bottom with progressPercent.
	 * Each call adds 100 / timeLimit in integer steps: timeLimit 30 adds 3 per frame, and a
	 * timeLimit above 100 adds 0. The caption shows for four ticks starting at timeLimit / 2 - 2,
	 * and the walker cycles four frames by tick % 4.
	 */
	public void drawHud(Graphics g, int tick, int timeLimit) {
		g.setFont(font);
		int textLimit = 4;
		int showTick = timeLimit / 2 - 2;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.drawImage(questionImages[3], GameCanvas.screenWidth >> 1, 20, anchorTopCenter);

		int progressWidth = (GameCanvas.screenWidth - 26) * progressPercent
				/ 100;
		for (int i = 6; i < progressWidth; i += 19) {
			g.drawImage(questionImages[12], i, GameCanvas.screenHeight - 26, anchorTopLeft);
		}
		int textY = GameCanvas.screenHeight - 31 - questionImages[8].getHeight()
				- 29 - 7;
		
		g.drawImage(questionImages[8 + tick % 4], 6 + progressWidth,
				GameCanvas.screenHeight - 31, anchorBottomCenter);
		
		if ((tick >= showTick) && ((tick - showTick) < textLimit)) {
			int textX = 10 + progressWidth;
			
			g.setColor(0, 0, 0);
			g.drawString(questionText, textX - 32, textY + 15, anchorTopLeft);
		}
		if (progressPercent >= 100) {
			progressPercent = 100;			
		} else {
			progressPercent += 100 / timeLimit;		
		}
		g.setColor(0, 0, 0);
				
		g.drawString(progressPercent + "%",  GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, anchorBottomRight);
	}

	/**
	 * Picks one of twelve captions. nextInt() >>> 1 clears the sign bit, so % 12 is never
	 * negative. All twelve choices load the same four walker frames, so only the caption text
	 * differs.
	 */
	public void loadQuestion() {//由drawHud板块调用
		GameCanvas.random = new Random();//随机挑选问题
			int questionIndex = (GameCanvas.random.nextInt() >>> 1) % 12;

			this.progressPercent = 0;//进度条
			this.questionImages = new Image[13];
			
			this.questionImages[3] = loadImage("/pic/bl.dat_1");
			questionImages[12] = loadImage("/pic/bl.dat_5");
			
			switch (questionIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				questionImages[8] = loadImage("/res/ea_3");
				questionImages[9] = loadImage("/res/dn_4");
				questionImages[10] = loadImage("/res/ea_3");
				questionImages[11] = loadImage("/res/dn_5");				
				break;
			}

			this.questionText = "";

			switch (questionIndex) {
			case 0:
				questionText = "走吧真有趣!";
				break;			
			case 1:
				questionText = "我真大胆~";
				break;
			case 2:
				questionText = "这喜剧有意思";
				break;
			case 3:
				questionText = "嗯...我好饿~";
				break;
			case 4:
				questionText = "喝太多酒后头痛";
				break;
			case 5:
				questionText = "兄弟!";
				break;
			case 6:
				questionText = "真无聊~";
				break;
			case 7:
				questionText = "好贵的物品！";
				break;
			case 8:
				questionText = "啊~我的背痛";
				break;
			case 9:
				questionText = "非常好的进展！";
				break;	
			case 10:
				questionText = "快跑!";
				break;
			case 11:
				questionText = "我妈妈非常惊慌";
				break;		
			}
			random = null;
	}

	public void releaseHudImages() {
		for (int i = 0; i < questionImages.length; i++) {
				questionImages[i] = null;
		}
		questionImages = null;
	}

	/**
	 * Reads a UTF-8 text resource into an array of lines, each ended by a newline; text after the
	 * last newline is not counted as a line. If anything throws, the error is logged and null is
	 * returned.
	 */
	public String[] readTextLines(String filename) {
		String[] lines = null;
		try {

			InputStream in = getClass().getResourceAsStream(new StringBuffer().append(filename).append(".txt").toString());
			int length = 0;

			int totalLineCount = 0;
			int currentLineIndex = 0;

			byte[] byteData = new byte[length];

			// Resource streams may report 0 or too few available bytes, so the file is read through
			// once to count its length, then closed and reopened for the real read.
			if (length == 0) {
				byte[] buffer = new byte[1024];
				int readLength = 0;
				int totalLength = 0;
				while ((readLength = in.read(buffer)) != -1) {
					totalLength += readLength;
				}
				byteData = new byte[totalLength];
				in.close();
				in = getClass().getResourceAsStream(new StringBuffer().append(filename).append(".txt").toString());
			}
			new DataInputStream(in).readFully(byteData);
			in.close();

			String data = new String(byteData, "UTF-8"); 

			
			if ((data.charAt(0) == 0xFEFF)) { //去掉文件头的BOM
				data = data.substring(1);
			}

			// After the BOM check, a leading NUL character is dropped too.
			byte[] bytesBuff = data.substring(0, 1).getBytes("UTF-8");

			if (bytesBuff != null && bytesBuff[0] == 0) {
				data = data.substring(1);
			}

			int dataLength = data.length();
			// First pass only counts newline characters, to size the array.
			for (int i = 0; i < dataLength;) {
				int lastlineIndex = dataLength;
				for (int j = i; j < dataLength; j++) { //按换行符统计行数
					if (data.charAt(j) == '\n' ) {
						lastlineIndex = j + 1;
						totalLineCount++;
						break;
					}
				}
				i = lastlineIndex;
			}
			lines = new String[totalLineCount];

			dataLength = data.length();
			for (int i = 0; i < dataLength;) {
				int lastLineIndex = dataLength;
				for (int j = i; j < dataLength; j++) {
					if (data.charAt(j) == '\n') {
						// Lines are taken to end in \r\n. For "ab\r\n" the \n is at 3, so j
						// becomes 5, the line is substring(0, 2) = "ab", and scanning resumes at
						// 4.
						j = j + 2;
						
						//去掉行尾的"\r\n"
						lines[currentLineIndex++] = data.substring(i, j - 3);
						lastLineIndex = j - 1;
						break;
					}
				}
				i = lastLineIndex;
			}
			
			in = null;
			data = null;
			byteData = null;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(new StringBuffer().append("Error:").append(
					filename).toString());
		}
		System.gc();
		return lines;
	}

	/**
	 * Draws a non-negative value as centre-anchored glyphs, left to right, starting at the highest
	 * power of ten not above value; place begins at 100,000,000, so up to nine digits. 305 draws
	 * 3, then 0, then 5. withPercent appends the slot 10 glyph, handles 0 and 100 on their own,
	 * and shifts one-digit values right by one glyph. Without it, 0 draws a single zero.
	 */
	private void drawNumberI(Graphics g, int value, int x, int y, boolean withPercent) {
		Image digitImage = null;
		int place = 100000000;
		int offSet = 1;

		int nextX;
		if (withPercent) {
			if (value == 0) {
				g.drawImage(lifeDigitImages[0], x, y, anchorCenter);
				nextX = x + lifeDigitImages[0].getWidth() + offSet;
				g.drawImage(lifeDigitImages[10], nextX, y, anchorCenter);
				return;
			}

			if (value == 100) {
				g.drawImage(lifeDigitImages[1], x - lifeDigitImages[1].getWidth(), y, anchorCenter);
				g.drawImage(lifeDigitImages[0], x, y, anchorCenter);
				nextX = x + lifeDigitImages[0].getWidth() + offSet;
				g.drawImage(lifeDigitImages[0], nextX, y, anchorCenter);
				nextX += lifeDigitImages[0].getWidth() + offSet;
				g.drawImage(lifeDigitImages[10], nextX, y, anchorCenter);
				return;
			}

			if (value < 10) {
				x += lifeDigitImages[0].getWidth() + offSet;				
			}

		} else if (value == 0) {
			g.drawImage(lifeDigitImages[0], x, y, anchorCenter);
			return;
		}

		while (true) {
			if (place <= value) {
				switch (value / place % 10) {
				case 0:
					digitImage = lifeDigitImages[0];
					break;
				case 1:
					digitImage = lifeDigitImages[1];
					break;
				case 2:
					digitImage = lifeDigitImages[2];					
					break;
				case 3:
					digitImage = lifeDigitImages[3];
					break;
				case 4:
					digitImage = lifeDigitImages[4];					
					break;
				case 5:
					digitImage = lifeDigitImages[5];					
					break;
				case 6:
					digitImage = lifeDigitImages[6];
					break;
				case 7:
					digitImage = lifeDigitImages[7];
					break;
				case 8:
					digitImage = lifeDigitImages[8];
					break;
				case 9:
					digitImage = lifeDigitImages[9];					
			}

				g.drawImage(digitImage, x, y, anchorCenter);

				x = x + digitImage.getWidth() + offSet;

				if (place == 1) {
					if (withPercent) {
						g.drawImage(lifeDigitImages[10], x, y, anchorCenter);
					}
					return;
				}
			}			
			
			place /= 10;
		}
	}

	/**
	 * position is a track offset from 0 to 180. The marker sits at x = 45 + position, and the
	 * readout shows 100 × position / 180, so 90 shows 50. The area right of the marker is painted
	 * white first. carState 9 plays a short sequence by tick; otherwise the icon alternates each
	 * tick and carState 0–2 picks the marker.
	 */
	public void drawTopBar(Graphics g, int position, int carState, int tick) {
		int topY = 8;
		g.setColor(255, 255, 255);//白色填充
		g.fillRect(0, 0, GameCanvas.screenWidth, 29);
		
		g.drawImage(panelImages[0], 0, 4, anchorTopLeft);
		g.drawImage(panelImages[6], 58, 10, anchorTopCenter);
		g.setColor(102, 102, 102); //灰色填充
		g.fillRect(0, 26, GameCanvas.screenWidth, 4);
		
		g.setColor(0);//分割线
		g.drawLine(0, 29, GameCanvas.screenWidth, 29);
	
		g.setColor(255, 255, 255);//白色填充
		g.fillRect(45 + position, 0, 240, 26);
		
		g.drawImage(panelImages[29], GameCanvas.screenWidth - 35,
				topY + 4, anchorTopRight);
		
		this.drawNumberI(g, 100 * position / 180, GameCanvas.screenWidth - 30, 
				topY + 7, true);
		
		if(carState == 9){
				// Ticks 0–1 show the moving marker, ticks 2–5 a still image, and later ticks
				// switch between two images every two ticks.
				if(tick <= 1){
					
					g.drawImage(panelImages[3], 28, 26, anchorBottomLeft);
			
					if ((tick % 4) == 0) {
						g.drawImage(panelImages[14], 45 + position, 27, anchorBottomCenter);
					} else if ((tick % 4) == 1) {
						g.drawImage(panelImages[15], 45 + position, 27, anchorBottomCenter);
					} else if ((tick % 4) == 2) {
						g.drawImage(panelImages[16], 45 + position, 27, anchorBottomCenter);
					} else if ((tick % 4) == 3) {
						g.drawImage(panelImages[15], 45 + position, 27, anchorBottomCenter);
					}
				}	
				else if(tick <= 5){
					
					g.drawImage(panelImages[4], 25, 28, anchorBottomLeft);
				}
				else{
				if((tick / 2) % 2 == 1){
					g.drawImage(panelImages[5], 25, 28, anchorBottomLeft);
				}
				else{
					g.drawImage(panelImages[4], 25, 28, anchorBottomLeft);
				}
			}
		}
		else{
			
			if ((tick % 2) == 0) {
				g.drawImage(panelImages[1], 28, 26, anchorBottomLeft);
			} else {					
				g.drawImage(panelImages[2], 28, 26, anchorBottomLeft);
			}
			
				if (carState == 0) {
					Image[] frames = new Image[3];
					
					if (position > 120) {
						frames[0] = panelImages[8];
						frames[1] = panelImages[9];
						frames[2] = panelImages[10];
					} else if (position > 60) {
						frames[0] = panelImages[11];
						frames[1] = panelImages[12];
						frames[2] = panelImages[13];
					} else if (position >= 0) {
						frames[0] = panelImages[14];
						frames[1] = panelImages[15];
						frames[2] = panelImages[16];
					} 
				
					// Frames run 0, 1, 2, 1, so the sprite swings back and forth. The frame set
					// depends on position: above 120, above 60, or 0 and up.
					switch (tick % 4) {
					case 0:
						g.drawImage(frames[0], 45 + position, 26,
								anchorBottomCenter);
						break;
					case 1:
						g.drawImage(frames[1], 45 + position, 26,
								anchorBottomCenter);					
						break;
					case 2:
						g.drawImage(frames[2], 45 + position, 26, anchorBottomCenter);					
						break;
					case 3:
						g.drawImage(frames[1], 45 + position, 26,
								anchorBottomCenter);					
						break;
				}
			} else if (carState == 1) {
				g.drawImage(panelImages[17], 45 + position, 26,
						anchorBottomCenter);
			} else if (carState == 2) {
				g.drawImage(panelImages[18], 45 + position, 26,
						anchorBottomCenter);
			}
		}
	}

	public void drawScreenTop(Graphics g, int position, int carState, int tick,
			boolean showSkip, int energy, int progress, int progressMax, int points) {
		drawTopBar(g, position, carState, tick);
		drawBottomBar(g, showSkip, tick, energy, progress, progressMax, points);
	}

	/**
	 * Fills panelImages by fixed slots: 0–18 from pack abp in mixed order, 19–21 from aa, 22–23 by
	 * mode, 24–27, and 29–34 from uilife; slot 28 stays null. lifeDigitImages gets digits 0–9 from
	 * pack n and an extra glyph in slot 10. A failure is logged and leaves the later slots null.
	 */
	public void loadPanelImages() {
		panelImages = new Image[35];
		lifeDigitImages = new Image[11];

		try{
			panelImages[0] = loadPackImage("abp", 0);
			panelImages[1] = loadPackImage("abp", 1);
			panelImages[11] = loadPackImage("abp", 2);
			panelImages[12] = loadPackImage("abp", 3);
			panelImages[13] = loadPackImage("abp", 4);
			panelImages[14] = loadPackImage("abp", 5);
			panelImages[15] = loadPackImage("abp", 6);
			panelImages[16] = loadPackImage("abp", 7);
			panelImages[17] = loadPackImage("abp", 8);
			panelImages[18] = loadPackImage("abp", 9);
			panelImages[2] = loadPackImage("abp", 10);
			panelImages[6] = loadPackImage("abp", 11);
			panelImages[7] = loadPackImage("abp", 12);
			panelImages[3] = loadPackImage("abp", 13);
			panelImages[4] = loadPackImage("abp", 14);
			panelImages[5] = loadPackImage("abp", 15);
			panelImages[8] = loadPackImage("abp", 16);
			panelImages[9] = loadPackImage("abp", 17);
			panelImages[10] = loadPackImage("abp", 18);
			panelImages[19] = loadPackImage("aa", 10);
			panelImages[20] = loadPackImage("aa", 1);
			panelImages[21] = loadPackImage("aa", 2);
			
			// && binds tighter than ||, so this reads (type 0 in state 21) or (type not 0 and
			// characterIndex 6).
			if (roundType == 0 && screenState == 21 || roundType != 0 && characterIndex == 6) {
				panelImages[22] = loadPackImage("1a", 12);
				panelImages[23] = loadPackImage("1a", 13);
			} else {
				panelImages[22] = loadImage("/res/abz_0");
				panelImages[23] = loadImage("/res/abz_1");
			}
				
			panelImages[24] = loadImage("/res/aby_0");
			panelImages[25] = loadImage("/res/aby_1");
			
			panelImages[26] = loadPackImage("abq", 0);
			panelImages[27] = loadPackImage("abq", 1);
			
			for (int i = 0; i < 10; i++) {
				lifeDigitImages[i] = loadPackImage("n",i);
			}
			lifeDigitImages[10] = loadImage("/pic/life22");
			
			for (int i = 0; i < 6; i++) {
				panelImages[29 + i] = loadPackImage("uilife", i);
			}
			
			menuImage = loadImage("/pic/menu");
			}catch(Exception e){
			e.printStackTrace();
			}
	}

	public void releasePanelImages() {
		for (int i = 0; i < panelImages.length; i++) {
			panelImages[i] = null;			
		}
		panelImages = null;
		
		for (int i = 0; i < lifeDigitImages.length; i++) {			
			lifeDigitImages[i] = null;
		}
		lifeDigitImages = null;
		menuImage = null;
	}

	/**
	 * drawPrize reads these by fixed slots: digits 0–9, then the bm and aa images in 10–13, the
	 * two row caps, the slash and the combo image.
	 */
	public void loadFinalImages() {
		numberSmallImages = new Image[14];
		rowImages = new Image[2];
		
		for(int i=0;i<10;i++){			
			numberSmallImages[i] = loadPackImage("n", i);			
		}

		numberSmallImages[10] = loadPackImage("bm", 2);		
		numberSmallImages[11] = loadPackImage("aa", 0);
		numberSmallImages[12] = loadPackImage("bm", 1);
		numberSmallImages[13] = loadPackImage("bm", 0);
		
		rowImages[0] = loadPackImage("abt", 0);
		rowImages[1] = loadPackImage("abt", 1);
		
		slashImage = loadImage("/pic/slash");
		comboImage = loadImage("/pic/mcombo");		
	}
	
	public void releaseFinalImages() {
		for(int i=0;i < 14;i++){
			
			if(numberSmallImages[i] != null){
				numberSmallImages[i] = null;
			}
		}
		
		if(rowImages[0] != null){			
			rowImages[0] = null;		
		}
		
		if(rowImages[1] != null){
			rowImages[1] = null;		
		}
		
		if(slashImage != null){
			slashImage = null;
		}	
		
		if(comboImage != null){
			comboImage = null;
		}
	}
	
	/**
	 * Mode 1 draws a prize banner, mode 2 a small gathered/amount counter near the top left, and
	 * mode 3 a task-complete banner. Modes other than 2 first paint a 95 px striped band. State 2
	 * picks the combo layout, which reads digitImages, so loadDigitImages must have run as well.
	 * Amounts above 99 show only their last two digits.
	 */
	public void drawPrize(Graphics g, int mode, int state,Image itemImage,String propString, int amount, int gathered) {		
		g.setFont(font);
		int textX = GameCanvas.screenWidth / 2 - 90;
		int textY = GameCanvas.screenHeight / 2 - 62;
		
		if(mode != 2){
			g.setColor(0, 0, 0);
			g.fillRect(0, textY, GameCanvas.screenWidth, 95);
			g.setColor(0xD8EAF6);
			g.fillRect(0, textY + 2, GameCanvas.screenWidth, 91);
			g.setColor(0xC3D6DD);
			for (int i = 0; i < 18; i++) {
				g.fillRect(0, textY + 5 + i * 5, GameCanvas.screenWidth, 2);
			}
		}
		
		if(mode == 1){//绘制得奖界面的内容
			
			//道具名称后的附加文字，目前都为空
			String suffix;
			if (propString.compareTo("黄星") == 0) {
				suffix = "";
			} else if (propString.compareTo("红星") == 0) {
				suffix = "";
			} else if (propString.compareTo("彩虹星") == 0) {
				suffix = "";
			} else if (propString.compareTo("10元") == 0) {
				suffix = "";
			} else if (propString.compareTo("50元") == 0) {
				suffix = "";
			} else if (propString.compareTo("100元") == 0) {
				suffix = "";
			} else if (propString.compareTo("健力宝") == 0) {
				suffix = "";
			} else if (propString.compareTo("巧克力") == 0) {
				suffix = "";
			} else if (propString.compareTo("连击") == 0) {
				suffix = "";
			} else {
				suffix = "";
			}
			
			g.drawImage(numberSmallImages[11], textX - 3, textY + 27, anchorTopLeft);
			g.drawImage(numberSmallImages[12], textX + 12, textY + 23, anchorTopLeft);
			
			if(state == 2){//连击
				if(amount > 9){
					g.drawImage(digitImages[digitAt(amount, 10)], textX + 20 - 28, textY + 47 + 6, anchorTopLeft);
				}
				g.drawImage(digitImages[digitAt(amount, 1)], textX + 35 - 28, textY + 47 + 6, anchorTopLeft);
				g.drawImage(digitImages[5 * 2 + 1], textX + 15 + 10, textY + 66 - 9, anchorTopLeft);
				
			}else{
				
				g.drawImage(itemImage, textX+19, textY+54,anchorTopLeft);
				g.drawImage(numberSmallImages[10], textX+35, textY+58,anchorTopLeft);
				if(amount>=10){
					g.drawImage(numberSmallImages[digitAt(amount, 10)], textX+46, textY+55,anchorTopLeft);
					g.drawImage(numberSmallImages[digitAt(amount, 1)], textX+56, textY+55,anchorTopLeft);
				}else{
					g.drawImage(numberSmallImages[digitAt(amount, 1)], textX+46, textY+55,anchorTopLeft);
				}
			}
			
			g.drawImage(rowImages[0], GameCanvas.screenWidth / 2 - 11, textY + 2, anchorTopLeft);
			g.drawImage(rowImages[1], GameCanvas.screenWidth / 2 + 96, textY + 2, anchorTopLeft);
			
			if(state == 2){
				g.setColor(0, 0, 0);
				// The full label is drawn in black, then the name alone is redrawn in red over its
				// start, so only the name is coloured.
				g.drawString(propString+suffix+amount+"个",GameCanvas.screenWidth / 2 + 30, textY + 23, anchorTopLeft);
				g.setColor(255, 0, 0);
				g.drawString(propString+"  ",GameCanvas.screenWidth / 2 + 30, textY + 23, anchorTopLeft);				
			}else{
				g.setColor(0, 0, 0);
				g.drawString(propString+suffix+amount+"个",GameCanvas.screenWidth / 2 + 30, textY + 23, anchorTopLeft);
				g.setColor(5, 111, 187);
				g.drawString(propString+"",GameCanvas.screenWidth / 2 + 30, textY + 23, anchorTopLeft);				
			}			
		}
		else if(mode == 2){
			
			g.drawImage(numberSmallImages[11], -22, 43, anchorTopLeft);
			
			// shiftX moves the numbers 16 px left when the combo image takes the place of the item
			// image.
			int shiftX = 0;
			if(state != 2){				
				g.drawImage(itemImage,11, 38, anchorTopLeft);
			}else{
				
				g.drawImage(comboImage,5, 32, anchorTopLeft);
				shiftX = -16;
			}
			
			int numX = 26;
			if(gathered >= 10){				
				g.drawImage(numberSmallImages[digitAt(gathered, 10)], numX + shiftX, 44, anchorTopLeft);
				numX += 10;
				g.drawImage(numberSmallImages[digitAt(gathered, 1)], numX + shiftX, 44, anchorTopLeft);
			}
			else{				
				g.drawImage(numberSmallImages[digitAt(gathered, 1)], numX + shiftX, 44, anchorTopLeft);
			}
			numX += 10;
			
			g.setFont(font);
			g.setColor(0);
			g.drawString("/",numX + shiftX,43,anchorTopLeft);
			
			// After the slash the cursor moves by charWidth, one full-width character.
			numX += charWidth;
			if(amount >= 10){				
				g.drawImage(numberSmallImages[digitAt(amount, 10)], numX + shiftX, 44, anchorTopLeft);
				numX += 10;
				g.drawImage(numberSmallImages[digitAt(amount, 1)], numX + shiftX, 44, anchorTopLeft);
			}
			else{
				
				g.drawImage(numberSmallImages[digitAt(amount, 1)], numX + shiftX, 44, anchorTopLeft);
			}			
		}
		else if(mode == 3){//绘制任务完成界面的内容
			
			g.drawImage(numberSmallImages[11], textX - 3, textY + 27, anchorTopLeft);
			g.drawImage(numberSmallImages[12], textX + 12, textY + 15, anchorTopLeft);
			g.drawImage(numberSmallImages[13], textX + 7, textY + 30, anchorTopLeft);
			
			if(state == 2){//连击
				if(amount > 9){
					g.drawImage(digitImages[digitAt(amount, 10)], textX + 20 - 28, textY + 47 + 6, anchorTopLeft);
				}
				g.drawImage(digitImages[digitAt(amount, 1)], textX + 35 - 28, textY + 47 + 6, anchorTopLeft);
				g.drawImage(digitImages[5 * 2 + 1], textX + 15 + 10, textY + 66 - 9, anchorTopLeft);
				
			}else{
				
				g.drawImage(itemImage, textX+19, textY+54,anchorTopLeft);
				g.drawImage(numberSmallImages[10], textX+35, textY+58,anchorTopLeft);
				if(amount>=10){
					g.drawImage(numberSmallImages[digitAt(amount, 10)], textX+46, textY+55,anchorTopLeft);
					g.drawImage(numberSmallImages[digitAt(amount, 1)], textX+56, textY+55,anchorTopLeft);
				}else{
					g.drawImage(numberSmallImages[digitAt(amount, 1)], textX+46, textY+55,anchorTopLeft);
				}
					
			}
			
			g.drawImage(rowImages[0], GameCanvas.screenWidth / 2 - 11, textY + 2, anchorTopLeft);
			g.drawImage(rowImages[1], GameCanvas.screenWidth / 2 + 96, textY + 2, anchorTopLeft);
			
			g.setColor(0, 0, 0);
			g.drawString("任务完成！",GameCanvas.screenWidth / 2 + 40, textY + 32, anchorTopLeft);
		}
	}
	
	
	/**
	 * Takes the result from the wake-up scene. flagsEnabled[6] is 0 after every round, and saveFound
	 * is forced on.
	 */
	public void updateWakeUpResult() {
		roundState = wakeUpScreen.data;
		isWin = roundState.won;

		if(flagsEnabled[6] == 1){
			flagsEnabled[6] = 0;				
		}
		setSaveFound(true);
		
		switch (roundType) {
		case 0:
			if (isWin) {
				roundBonus = roundState.bonus;
				roundScore = 180;
				score += roundBonus;
			} else{
				roundScore = 126;
			}

			// Pieces are worth 10, 50 and 100: pieces {3, 1, 2} give 30 + 50 + 200 = 280 coins.
			roundPoints = roundState.pieces[0] * 10
					+ roundState.pieces[1] * 50
					+ roundState.pieces[2] * 100;
			GameCanvas.coins += roundPoints;
			GameCanvas.totalHits += roundState.hits;
			// Saves and loads the result images before state 23 is shown, and only then drops the
			// wake-up scene.
			prepareWakeup();
			screenState = 23;
			wakeUpScreen = null;
			break;
		case 1:
			screenState = 20;
			roundBonus = roundState.bonus;
			roundPoints = roundState.pieces[0] * 10
					+ roundState.pieces[1] * 50
					+ roundState.pieces[2] * 100;
			GameCanvas.totalHits += roundState.hits;
			
			hasLevelUp = false;
						
			// Types 1 and 2 compare with slot 6 of statsA or statsB here, while updateRoundResult
			// uses characterIndex as the slot.
			if ( GameCanvas.statsA[6] < roundBonus) {
				hasLevelUp = true;
			} 

			GameCanvas.coins += roundPoints;			
			break;
		case 2:
			screenState = 20;
			roundBonus = roundState.bonus;
			roundPoints = roundState.pieces[0] * 10
					+ roundState.pieces[1] * 50
					+ roundState.pieces[2] * 100;
			GameCanvas.totalHits += roundState.hits;
			
			hasLevelUp = false;
						
			if (GameCanvas.statsB[6] < roundBonus) {
				hasLevelUp = true;
			} 

			GameCanvas.coins += roundPoints;			
			break;			
		}			
	}

	private void loadNImages() {
		numberImages = new Image[10];
		
		for (int i = 0; i < numberImages.length; i++) {
			numberImages[i] = loadPackImage("by", i);			
		}
	}

	public void releaseNImages() {
		for (int i = 0; i < numberImages.length; i++) {
			numberImages[i] = null;
		}
		numberImages = null;
	}

	//从个位开始向左逐位绘制数字
	public void drawNumberRight(Graphics g, int value, int x, int y) {		
		int remaining = value;
		int offsetX = 0;

		if (value > 9) {		
			while (remaining != 0) {
				int digit;
				if (remaining > 9) {
					// remaining % (remaining / 10 * 10) is the last digit: 123 % 120 = 3.
					int tens = remaining / 10 * 10;
					digit = remaining % tens;
				} else {
					digit = remaining;
				}
				g.drawImage(numberImages[digit], x - offsetX * 10, y, anchorCenter);
				remaining /= 10;
				offsetX++;
			}
		} else {
			g.drawImage(numberImages[value], x, y, anchorCenter);
		}
	}

	/**
	 * Saves before anything else: status 2 for a win or 5 for a loss, then every field. It then
	 * loads the images for the result panel in state 23.
	 */
	public void prepareWakeup() {	
			if(isWin){
				
				saveStatus(2);			
			}
			else{			
				saveStatus(5);			
			}
			saveAllData();
		
		popupImages = new Image[9];
		popupImages[0] = loadImage("/pic/wakebig");
		
		
		// selectedIndex is reused as the message pick k in 0–2; drawMenuResult shows entries k and
		// k + 3.
		random = new Random();
		selectedIndex = (random.nextInt() >>> 1) % 3; 
		
		if (!isWin) {
			popupImages[1] = loadImage("/pic/losebig");				
		} else {
			popupImages[1] = loadImage("/pic/winbig");					
		}
		
		popupImages[2] = loadImage("/pic/wakeup_next");
		
		popupImages[3] = loadImage("/pic/endlife");
		popupImages[4] = loadImage("/pic/popup");

		popupImages[5] = loadImage("/pic/con1");
		popupImages[6] = loadImage("/pic/point");
		popupImages[7] = loadPackImage("abm", 9);
		popupImages[8] = loadImage("/pic/coin");
		
		loadNImages();
		random = null;		
	}

	public void releaseScenePanels() {
		for (int i = 0; i < popupImages.length; i++) {
			popupImages[i] = null;
		}
		popupImages = null;
		releaseNImages();
		selectedIndex = 0;
	}

	//绘制评估面板
	protected void drawMenuResult(Graphics g) {
		fillBackground(g,0xFFFFFF); //填充背景

		int startY = 30;
		
		g.drawImage(popupImages[0], GameCanvas.screenWidth >> 1, startY + 3, anchorTopRight);
		g.drawImage(popupImages[1], GameCanvas.screenWidth >> 1, startY, anchorTopLeft);
		
		g.drawImage(popupImages[2], GameCanvas.screenWidth >> 1, startY + 30, anchorTopCenter);
		
		g.drawImage(popupImages[3], 20, startY + 50, anchorTopLeft);
		g.drawImage(popupImages[4], GameCanvas.screenWidth, GameCanvas.screenHeight, anchorBottomRight);
		
		g.drawImage(popupImages[5], 20, GameCanvas.screenHeight >> 1, anchorTopLeft);			
		g.drawImage(popupImages[6], 20 + popupImages[5].getWidth(), GameCanvas.screenHeight >> 1, 
						anchorTopLeft);		
		drawNumberRight(g, GameCanvas.score, GameCanvas.screenWidth - 20, (GameCanvas.screenHeight >> 1) + 7);
		
		g.drawImage(popupImages[7], 20, (GameCanvas.screenHeight >> 1) + 30, anchorTopLeft);
		g.drawImage(popupImages[8], 20 + popupImages[7].getWidth(), (GameCanvas.screenHeight >> 1) + 30, 
						anchorTopLeft);		
		drawNumberRight(g, GameCanvas.coins , GameCanvas.screenWidth - 20, (GameCanvas.screenHeight >> 1) + 37);
		
		if (isWin) {
			drawText(sleepComplaints[selectedIndex], g,
							GameCanvas.screenWidth >> 1, GameCanvas.screenHeight
							- fontHeight - 5, 0, anchorBottomCenter);
			
			drawText(sleepComplaints[selectedIndex+3], g,
							GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 5,
							0, anchorBottomCenter);
			
			drawNumberRight(g, 100, GameCanvas.screenWidth - 20, startY + 57);
		} else {
			drawText(lateMessages[selectedIndex], g,
							GameCanvas.screenWidth >> 1, GameCanvas.screenHeight
							- fontHeight - 5, 0, anchorBottomCenter);
		
			drawText(lateMessages[selectedIndex+3], g,
							GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 5,
							0, anchorBottomCenter);
											
			drawNumberRight(g,70, GameCanvas.screenWidth - 20,
							startY + 57);		
		}			
	}

	/**
	 * Twelve-frame loss animation. index picks one of six poses, each held for two frames (0–1,
	 * 2–3, up to 10–11). Coordinates are in a 156 px wide frame that drawWakeScreen centres with
	 * translate.
	 */
	private void drawFaceA(Graphics g, Image[] images, int index) {

		g.drawImage(images[8], 55, 71, anchorBottomCenter);
		g.drawImage(images[9], 121, 76, anchorBottomCenter);
		g.drawImage(images[0], 88, 168, anchorBottomCenter);

		if (index < 2) {
			g.drawImage(images[4], 56, 38, anchorBottomCenter);
			g.drawImage(images[5], 94, 38, anchorBottomCenter);
			g.drawImage(images[7], 81, 123, anchorBottomCenter);
			g.drawImage(images[4], 111, 130, anchorBottomCenter);
		} else if (index < 4) {
			g.drawImage(images[4], 64, 44, anchorBottomCenter);
			g.drawImage(images[4], 102, 44, anchorBottomCenter);
			g.drawImage(images[6], 72, 125, anchorBottomCenter);
			g.drawImage(images[4], 111, 130, anchorBottomCenter);			
		} else if (index < 6) {
			g.drawImage(images[4], 58, 47, anchorBottomCenter);
			g.drawImage(images[5], 96, 47, anchorBottomCenter);
			g.drawImage(images[7], 81, 123, anchorBottomCenter);
			g.drawImage(images[5], 111, 130, anchorBottomCenter);		
		} else if (index < 8) {
			g.drawImage(images[4], 62, 49, anchorBottomCenter);
			g.drawImage(images[5], 100, 49, anchorBottomCenter);
			g.drawImage(images[7], 81, 123, anchorBottomCenter);
			g.drawImage(images[5], 111, 130, anchorBottomCenter);
			g.drawImage(images[1], 69, 162, anchorBottomCenter);
		} else if (index < 10) {
			g.drawImage(images[5], 62, 49, anchorBottomCenter);
			g.drawImage(images[4], 100, 49, anchorBottomCenter);
			g.drawImage(images[7], 81, 123, anchorBottomCenter);
			g.drawImage(images[5], 111, 130, anchorBottomCenter);
			g.drawImage(images[2], 61, 165, anchorBottomCenter);
		} else if (index < 12) {
			g.drawImage(images[5], 62, 49, anchorBottomCenter);
			g.drawImage(images[4], 100, 49, anchorBottomCenter);
			g.drawImage(images[7], 81, 123, anchorBottomCenter);
			g.drawImage(images[5], 111, 130, anchorBottomCenter);
			g.drawImage(images[3], 41, 162, anchorBottomCenter);
		}
	}

	/**
	 * Five-frame win animation, one pose per index 0–4; any other index draws only the base image.
	 */
	private void drawFaceB(Graphics g, Image[] images, int index) {
	
		g.drawImage(images[0], 88, 168, anchorBottomCenter);
		
		if(index == 0){	
			g.drawImage(images[7], 42, 53, anchorCenter);
			g.drawImage(images[8], 71, 53, anchorCenter);
			g.drawImage(images[9], 107, 53, anchorCenter);
			g.drawImage(images[10], 140, 53, anchorCenter);	
			

			g.drawImage(images[3], 83, 166, anchorBottomCenter);
			g.drawImage(images[1], 88, 89, anchorTopCenter);

		}
		else if(index == 1){
			g.drawImage(images[7], 44, 53, anchorCenter);
			g.drawImage(images[8], 71, 53, anchorCenter);
			g.drawImage(images[9], 107, 51, anchorCenter);
			g.drawImage(images[10], 141, 52, anchorCenter);
							
			g.drawImage(images[4], 73, 166, anchorBottomCenter);
			g.drawImage(images[1], 88, 89, anchorTopCenter);
		}
		else if(index == 2){
			g.drawImage(images[7], 41, 51, anchorCenter);
			g.drawImage(images[8], 72, 51, anchorCenter);
			g.drawImage(images[9], 108, 54, anchorCenter);
			g.drawImage(images[10], 142, 50, anchorCenter);		
			
			g.drawImage(images[5], 88, 166, anchorBottomCenter);
			g.drawImage(images[1], 88, 89, anchorTopCenter);
		}
		else if(index == 3){
			g.drawImage(images[7], 38, 54, anchorCenter);
			g.drawImage(images[8], 72, 48, anchorCenter);
			g.drawImage(images[9], 108, 56, anchorCenter);
			g.drawImage(images[10], 142, 48, anchorCenter);
					
			g.drawImage(images[6], 103, 166, anchorBottomCenter);
			g.drawImage(images[2], 88, 89, anchorTopCenter);
		}
		else if(index == 4){
			g.drawImage(images[7], 41, 56, anchorCenter);
			g.drawImage(images[8], 74, 48, anchorCenter);
			g.drawImage(images[9], 110, 53, anchorCenter);
			g.drawImage(images[10], 144, 51, anchorCenter);
					
			g.drawImage(images[4], 93, 166, anchorBottomCenter);
			g.drawImage(images[2], 88, 89, anchorTopCenter);
		}
		
	}

	/**
	 * Eleven images in slots 0–10; pack index 2 goes to slot 7, and indices 3–7 go to slots 2–6.
	 */
	public void loadBaImages() {
		popupImages = new Image[11];
		popupImages[0] = loadPackImage("ba", 0);
		popupImages[1] = loadPackImage("ba", 1);
		popupImages[7] = loadPackImage("ba", 2);
		popupImages[2] = loadPackImage("ba", 3);
		popupImages[3] = loadPackImage("ba", 4);
		popupImages[4] = loadPackImage("ba", 5);
		popupImages[5] = loadPackImage("ba", 6);
		popupImages[6] = loadPackImage("ba", 7);
		popupImages[8] = loadPackImage("ba", 8);
		popupImages[9] = loadPackImage("ba", 9);
		popupImages[10] = loadPackImage("ba", 10);		
	}
	
	public void loadBfImages() {
		popupImages = new Image[10];
		
		for (int i = 0; i < popupImages.length; i++) {					
			popupImages[i] = loadPackImage("bf", i);		
		}		
	}
	
	/**
	 * For round type 0, the round score is always added; the bonus and a month are added only on a
	 * win, and a loss adds one to lateCount up to 12. hasBonus adds a flat 500 coins.
	 */
	public void updateRoundResult() {
		isWin = roundState.won;

		switch (roundType) {
		case 0:
			roundScore = roundState.score;
			roundBonus = roundState.bonus;
			score += roundScore;

			if (isWin) {
				score += roundBonus;	
				attendanceCount++;
			} 
			else if (lateCount < 12) {
				lateCount++;
			}
			hasBonus = roundState.hasBonus;
			
			if (hasBonus) {
				coins += 500;
			}
			
			roundPoints = roundState.pieces[0] * 10
					+ roundState.pieces[1] * 50
					+ roundState.pieces[2] * 100;
			coins += roundPoints;
			totalHits += roundState.hits;
			break;
		case 1:
			roundBonus = roundState.bonus;			
			hasLevelUp = false;
			
			// Types 1 and 2 add coins and hits but not score. hasLevelUp is true only when the
			// bonus is above statsA or statsB at characterIndex.
			if (statsA[characterIndex] < roundBonus) {
				hasLevelUp = true;
			} 
			
			roundPoints = roundState.pieces[0] * 10
					+ roundState.pieces[1] * 50
					+ roundState.pieces[2] * 100;
			coins += roundPoints;
			totalHits += roundState.hits;
			break;
		case 2:
			roundBonus = roundState.bonus;
			hasLevelUp = false;
			
			if (statsB[characterIndex] < roundBonus) {
				hasLevelUp = true;
			} 

			roundPoints = roundState.pieces[0] * 10
					+ roundState.pieces[1] * 50
					+ roundState.pieces[2] * 100;
			coins += roundPoints;			
			totalHits += roundState.hits;
			break;
		
		}
		
		
	}
	
	/**
	 * Each paint plays one frame and wraps frameCounter at 5 for a win or 12 for a loss. The wrap
	 * tests only equality, so frameCounter must be below the limit on entry. offsetX is (240 -
	 * 156) / 2 = 42.
	 */
	private void drawWakeScreen(Graphics g) {
		fillBackground(g,0xFFFFFF); 

		drawTiledBackground(g);	
		if (isWin) {
			frameCounter++;

			if (frameCounter == 5) { 
					frameCounter = 0;
			}
			
			int offsetX = ((GameCanvas.screenWidth - 156) / 2);

			g.translate(offsetX, 0);
			
			drawFaceB(g, popupImages, frameCounter);
		
			g.translate(-offsetX, 0);
		} else {
			frameCounter++;
			if (frameCounter == 12) {
					frameCounter = 0;
			}
			
			int offsetX = ((GameCanvas.screenWidth - 156) / 2);
			g.translate(offsetX, 0);

			drawFaceA(g, popupImages, frameCounter);
		
			g.translate(-offsetX, 0);
		}			
	}
	
	
	/**
	 * drawStats reads these nine slots; slots 7 and 8 are the two result images it chooses between
	 * by isWin.
	 */
	public void loadAttendImages() {		 
		popupImages = new Image[9];
		popupImages[0] = loadImage("/pic/attend");
		popupImages[1] = loadImage("/pic/lifestyle3");

		popupImages[2] = loadImage("/pic/con1");
		popupImages[3] = loadImage("/pic/point");
		popupImages[4] = loadPackImage("abm", 9);
		popupImages[5] = loadImage("/pic/coin");
		
		popupImages[6] = loadImage("/pic/attand0");
		popupImages[7] = loadImage("/pic/winbig");
		popupImages[8] = loadImage("/pic/losebig");	
		
		loadNImages();
	}

	public void releaseAttendImages() {
		for (int i = 0; i < popupImages.length; i++) {
			popupImages[i] = null;
		}
		popupImages = null;
		
		releaseNImages();
	}
	
	/**
	 * Same lower half as drawMenuResult (score and coins), with attendanceCount and lateCount rows
	 * at the top and a result image at the bottom.
	 */
	public void drawStats(Graphics g) {

		fillBackground(g, 0xFFFFFF);		
		
		int startY = 30;

		g.drawImage(popupImages[0], 20, startY, anchorTopLeft);
		
		drawNumberRight(g, attendanceCount , GameCanvas.screenWidth - 20, startY + 7);
		
		g.drawImage(popupImages[1], 20, startY + 30, anchorTopLeft);
		
		drawNumberRight(g, lateCount , GameCanvas.screenWidth - 20, startY + 37);
		
		g.drawImage(popupImages[2], 20, GameCanvas.screenHeight >> 1, anchorTopLeft);			
		g.drawImage(popupImages[3], 20 + popupImages[2].getWidth(), GameCanvas.screenHeight >> 1, 
				anchorTopLeft);		
		drawNumberRight(g, GameCanvas.score, GameCanvas.screenWidth - 20, (GameCanvas.screenHeight >> 1) + 7);
		
		g.drawImage(popupImages[4], 20, (GameCanvas.screenHeight >> 1) + 30, anchorTopLeft);
		g.drawImage(popupImages[5], 20 + popupImages[4].getWidth(), (GameCanvas.screenHeight >> 1) + 30, 
						anchorTopLeft);		
		drawNumberRight(g, GameCanvas.coins , GameCanvas.screenWidth - 20, (GameCanvas.screenHeight >> 1) + 37);
		
			g.drawImage(popupImages[6], 20, GameCanvas.screenHeight -30, anchorTopLeft);
		if(isWin){
			g.drawImage(popupImages[7], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 30, anchorTopRight);	
		}else{			
			g.drawImage(popupImages[8], GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 32, anchorTopRight);			
		}
	}
	
	/**
	 * Pack index 0 goes to slot 15, 1–2 to slots 0–1, 3–7 to slots 10–14, and 8–15 to slots 2–9.
	 */
	public void loadBcImages() {
		cardImages = new Image[16];
		cardImages[15] = loadPackImage("bc", 0);
		cardImages[0] = loadPackImage("bc", 1);
		cardImages[1] = loadPackImage("bc", 2);
		
		cardImages[10] = loadPackImage("bc", 3);
		cardImages[11] = loadPackImage("bc", 4);
		cardImages[12] = loadPackImage("bc", 5);
		cardImages[13] = loadPackImage("bc", 6);
		cardImages[14] = loadPackImage("bc", 7);		
		
		cardImages[2] = loadPackImage("bc", 8);
		cardImages[3] = loadPackImage("bc", 9);
		cardImages[4] = loadPackImage("bc", 10);
		cardImages[5] = loadPackImage("bc", 11);
		cardImages[6] = loadPackImage("bc", 12);
		cardImages[7] = loadPackImage("bc", 13);
		cardImages[8] = loadPackImage("bc", 14);
		cardImages[9] = loadPackImage("bc", 15);		
	}
	
	/**
	 * Phase 0 is an intro that slides pieces in, one step every two ticks, then switches to phase
	 * 1. Phase 1 draws the three panels and loops the demo chosen by animMode: mode 0 runs nine
	 * ticks, mode 1 six and mode 2 three, each resetting animTick on its last frame. Each mode
	 * clips to its own panel after a translate; the clip is reset before the caption is drawn.
	 */
	private void drawAnimation(Graphics g) {/*绘制入场动画及三个选项的演示*/
		fillBackground(g,0xFFFFFF); 		
		if (animPhase == 0) {
			animTick++;
			if (animTick < 3) {
				g.drawImage(cardImages[1], 27, 65, anchorTopRight);
				g.drawImage(cardImages[15], 7, 5, anchorTopRight);
			} else if (animTick < 5) {
				g.drawImage(cardImages[1], 78, 65, anchorTopRight);
				g.drawImage(cardImages[15], 37, 5, anchorTopRight);
			} else if (animTick < 7) {
				g.drawImage(cardImages[1], 78, 65, anchorTopRight);
				g.drawImage(cardImages[15], 67, 5, anchorTopRight);
				g.drawImage(cardImages[6], 141, 65, anchorTopLeft);
			} else if (animTick < 9) {
				g.drawImage(cardImages[1], 78, 65, anchorTopRight);
				g.drawImage(cardImages[15], 96, 5, anchorTopRight);
				g.drawImage(cardImages[6], 92, 65, anchorTopLeft);
			} else if (animTick < 11) {
				g.drawImage(cardImages[1], 78, 65, anchorTopRight);
				g.drawImage(cardImages[15], 127, 5, anchorTopRight);
				g.drawImage(cardImages[6], 92, 65, anchorTopLeft);
				g.drawImage(cardImages[11], 92, 191, anchorTopLeft);
			} else if (animTick < 13) {
				g.drawImage(cardImages[1], 78, 65, anchorTopRight);
				g.drawImage(cardImages[15], 157, 5, anchorTopRight);
				g.drawImage(cardImages[6], 92, 65, anchorTopLeft);
				g.drawImage(cardImages[11], 92, 150, anchorTopLeft);
			} else if (animTick < 15) {
				g.drawImage(cardImages[1], 78, 65, anchorTopRight);
				g.drawImage(cardImages[15], 157, 5, anchorTopRight);
				g.drawImage(cardImages[6], 92, 65, anchorTopLeft);
				g.drawImage(cardImages[11], 92, 123, anchorTopLeft);
				// Ticks 13 and 14 share the last pose; at 14 the counter resets and phase 1
				// begins.
				if (animTick == 14) {
					animTick = 0;
					animPhase = 1;
				}
			}
		} else if (animPhase == 1) {
			g.drawImage(cardImages[15], screenWidth >> 1, 5, anchorTopCenter);
			// Centres a 176 px layout: (240 - 176) / 2 = 32.
			int offsetX = (screenWidth - 176) / 2;
			g.translate(offsetX, 0);
			g.drawImage(cardImages[1], 78, 65, anchorTopRight);
			g.drawImage(cardImages[6], 92, 65, anchorTopLeft);
			g.drawImage(cardImages[11], 92, 123, anchorTopLeft);
			animTick++;
			if (animMode == 0) {
				// Each mode's translate is undone after its switch, so the next draw starts from
				// the centred origin again.
				g.translate(0, 12);
				switch (animTick) {
				case 1:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[2], 4, 121, anchorTopLeft);
					g.drawImage(cardImages[3], 29, 114, anchorTopLeft);
					g.drawImage(cardImages[4], 58, 125, anchorTopLeft);
					break;
				case 2:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[2], -10, 123, anchorTopLeft);
					g.drawImage(cardImages[3], 12, 115, anchorTopLeft);
					g.drawImage(cardImages[4], 48, 126, anchorTopLeft);
					break;
				case 3:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[3], -3, 119, anchorTopLeft);
					g.drawImage(cardImages[4], 39, 125, anchorTopLeft);
					break;
				case 4:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[3], -15, 117, anchorTopLeft);
					g.drawImage(cardImages[4], 28, 126, anchorTopLeft);
					g.drawImage(cardImages[2], 63, 120, anchorTopLeft);
					break;
				case 5:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[3], -25, 117, anchorTopLeft);
					g.drawImage(cardImages[4], 21, 127, anchorTopLeft);
					g.drawImage(cardImages[2], 58, 120, anchorTopLeft);
					break;
				case 6:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[4], 1, 127, anchorTopLeft);
					g.drawImage(cardImages[2], 41, 119, anchorTopLeft);
					break;
				case 7:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[4], -8, 124, anchorTopLeft);
					g.drawImage(cardImages[2], 31, 120, anchorTopLeft);
					g.drawImage(cardImages[3], 66, 123, anchorTopLeft);
					break;
				case 8:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[4], -14, 126, anchorTopLeft);
					g.drawImage(cardImages[2], 19, 120, anchorTopLeft);
					g.drawImage(cardImages[3], 54, 116, anchorTopLeft);
					break;
				case 9:
					g.setClip(4, 50, 77, 91);
					g.drawImage(cardImages[0], 4, 50, anchorTopLeft);
					g.drawImage(cardImages[4], -25, 126, anchorTopLeft);
					g.drawImage(cardImages[2], 9, 119, anchorTopLeft);
					g.drawImage(cardImages[3], 39, 113, anchorTopLeft);
					animTick = 0;
					break;
				}
				g.translate(0, -12);
			} else if (animMode == 1) {
				g.translate(-1, -26);
				switch (animTick) {
				case 1:
					g.setClip(90, 88, 83, 53);
					g.drawImage(cardImages[5], 90, 88, anchorTopLeft);
					break;
				case 2:
					g.setClip(90, 88, 83, 53);
					g.drawImage(cardImages[5], 90, 88, anchorTopLeft);
					g.drawImage(cardImages[8], 142, 118, anchorBottomLeft);
					break;
				case 3:
					g.setClip(90, 88, 83, 53);
					g.drawImage(cardImages[5], 90, 88, anchorTopLeft);
					g.drawImage(cardImages[7], 137, 121, anchorBottomLeft);
					g.drawImage(cardImages[9], 139, 119, anchorBottomLeft);
					break;
				case 4:
					g.setClip(90, 88, 83, 53);
					g.drawImage(cardImages[5], 90, 88, anchorTopLeft);
					g.drawImage(cardImages[7], 137, 121, anchorBottomLeft);
					g.drawImage(cardImages[8], 145, 116, anchorBottomLeft);
					break;
				case 5:
					g.setClip(90, 88, 83, 53);
					g.drawImage(cardImages[5], 90, 88, anchorTopLeft);
					g.drawImage(cardImages[7], 137, 121, anchorBottomLeft);
					g.drawImage(cardImages[9], 140, 120, anchorBottomLeft);
					break;
				case 6:
					g.setClip(90, 88, 83, 53);
					g.drawImage(cardImages[5], 90, 88, anchorTopLeft);
					g.drawImage(cardImages[7], 137, 121, anchorBottomLeft);
					animTick = 0;
					break;
				}
				g.translate(1, 26);
			} else if (animMode == 2) {
				g.translate(40, -29);
				switch (animTick) {
				case 1:
					g.setClip(47, 147, 83, 32);
					g.drawImage(cardImages[10], 47, 147, anchorTopLeft);
					g.drawImage(cardImages[12], 50, 152, anchorTopLeft);
					g.drawImage(cardImages[13], 77, 147, anchorTopLeft);
					g.drawImage(cardImages[14], 107, 148, anchorTopLeft);
					break;
				case 2:
					g.setClip(47, 147, 83, 32);
					g.drawImage(cardImages[10], 47, 147, anchorTopLeft);
					g.drawImage(cardImages[12], 53, 147, anchorTopLeft);
					g.drawImage(cardImages[13], 77, 162, anchorTopLeft);
					g.drawImage(cardImages[14], 104, 152, anchorTopLeft);
					break;
				case 3:
					g.setClip(47, 147, 83, 32);
					g.drawImage(cardImages[10], 47, 147, anchorTopLeft);
					g.drawImage(cardImages[13], 53, 151, anchorTopLeft);
					g.drawImage(cardImages[12], 77, 152, anchorTopLeft);
					g.drawImage(cardImages[14], 114, 147, anchorTopLeft);
					animTick = 0;
					break;
				}
				g.translate(-40, 29);
			}
			g.translate(-offsetX, 0);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		drawText(sideMenuItems[animMode], g, screenWidth >> 1, screenHeight - 20, 0, anchorTopCenter);
	}

	//绘制弹出面板的边框和底色
	public static void drawPanelFrame(Graphics g) {
		// Draws in a space shifted by (-42, -50), so the frame rectangle at (50, 60) lands at (8,
		// 10) from the caller's origin. Callers already translate by (screenWidth - 176) / 2,
		// which puts it at x = 40 on a 240 px screen. The shift is undone at the end, leaving the
		// caller's translation as it was.
		g.translate(-42, -50);
		g.setColor(0, 0, 0);
		g.drawRect(50, 60, 158, 200);
		g.drawRect(51, 61, 156, 198);
		g.setColor(255, 255, 255);
		g.fillRect(52, 62, 155, 96);
		g.setColor(249, 249, 249);
		g.fillRect(52, 158, 155, 32);
		g.setColor(245, 245, 245);
		g.fillRect(52, 190, 155, 32);
		g.setColor(241, 241, 241);
		g.fillRect(52, 222, 155, 37);
		g.setColor(109, 73, 170);
		g.drawRect(118, 34, 21, 11);
		g.setColor(181, 107, 255);
		g.fillRect(119, 35, 20, 11);
		g.setColor(150, 150, 150);
		g.drawRect(118, 46, 21, 32);
		g.setColor(241, 241, 241);
		g.fillRect(119, 46, 20, 32);
		g.setColor(150, 150, 150);
		g.drawLine(120, 60, 137, 60);
		g.drawImage(popupImage, 135, 196, anchorTopLeft);
		g.translate(42, 50);
	}
	
	/**
	 * Eight images for drawLifeStatus plus the digit set. Slots 1–3 are the per-row images, and
	 * 4–5 go beside the numbers.
	 */
	public void loadGameAlarm00() {/*警报界面图片*/
		popupImages = new Image[8];
		popupImages[0] = loadImage("/pic/gamealarm");
		popupImages[1] = loadImage("/pic/lifestyle8");
		popupImages[2] = loadImage("/pic/lifestyle9");
		popupImages[3] = loadImage("/pic/lifestyle10");
		popupImages[4] = loadImage("/pic/profile4");
		popupImages[5] = loadImage("/pic/profile5");
		popupImages[6] = loadImage("/pic/attand0");
		popupImages[7] = loadImage("/pic/lifestyle3");
		loadNImages();
	}
	
	public void releaseAlarm00() {
		for (int i = 0; i < popupImages.length; i++) {
			popupImages[i] = null;
		}
		popupImages = null;
		
		releaseNImages();
	}
	
	public void drawLifeStatus(Graphics g) {
		fillBackground(g,0xFFFFFF); 

		int offsetX = (GameCanvas.screenWidth - 176) / 2;
		g.translate(offsetX, 0);
    
		drawPanelFrame(g);

		int dayNumber = 0;		
		int row = 0;
		
		// gradeIndex 0–5 map to row 0 with numbers 1–6, 6–8 to row 1, 9–11 to row 2, and 12 onwards
		// to row 3, with numbers starting at 1 in each band. gradeIndex 7 gives row 1, number 2. Row
		// 3 draws no row image.
		if (gradeIndex < 6) {
			dayNumber = gradeIndex + 1;
			row = 0;
		} else if (gradeIndex < 9) {
			dayNumber = gradeIndex - 6 + 1;			
			row = 1;
		} else if (gradeIndex < 12) {
			dayNumber = gradeIndex - 9 + 1;			
			row = 2;
		}else{
			dayNumber = gradeIndex - 12 + 1;			
			row = 3;			
		}
		
		g.drawImage(popupImages[0], 88, 13, anchorTopCenter);
			
		g.drawImage(popupImages[5], 133, 65, anchorTopCenter);			
		drawNumberRight(g, dayNumber , 106, 76);
			
		g.drawImage(popupImages[6], 53, 101, anchorTopCenter);
		
		g.drawImage(popupImages[7], 55, 134, anchorTopCenter);		
				
		 drawNumberRight(g, attendanceCount , 106, 108);
		 drawNumberRight(g, lateCount , 106, 142);
		
			
			if(row == 0){				
				g.drawImage(popupImages[1], 54, 83, anchorBottomCenter);
				g.drawImage(popupImages[4], 83, 85, anchorBottomCenter);				
			}
			else if(row == 1){
				g.drawImage(popupImages[2], 57, 83, anchorBottomCenter);
				g.drawImage(popupImages[4], 79, 85, anchorBottomCenter);				
			}
			else if(row == 2){
				g.drawImage(popupImages[3], 50, 83, anchorBottomCenter);
				g.drawImage(popupImages[4], 83, 85, anchorBottomCenter);				
			}
		g.translate(-offsetX, 0);
	}

	/**
	 * Types 1 and 2 load the same pair and type 3 a different one. drawNoticeText picks its text
	 * by gradeResult, so the type passed here must agree with gradeResult.
	 */
	public void loadGameNotice(int type) {
		System.out.println("LoadGameNotice:" + type);
		popupImages = new Image[2];
		switch (type) {
		case 1:
		case 2:
			popupImages[0] = loadImage("/pic/lifestyle3");
			popupImages[1] = loadImage("/pic/warn");
			break;
		case 3:
			popupImages[0] = loadImage("/pic/test0_s");
			popupImages[1] = loadImage("/pic/test1");
			break;
		}
	}

	/**
	 * Only the frame is drawn when gradeResult is 0.
	 */
	public void drawNoticeText(Graphics g) {
		fillBackground(g, 0xFFFFFF);
		int offsetX = (GameCanvas.screenWidth - 176) / 2;
		g.translate(offsetX, 0);
		drawPanelFrame(g);
		g.translate(-offsetX, 0);
		switch (gradeResult) {
		case 1:
			g.drawImage(popupImages[0], screenWidth >> 1, 30, anchorTopCenter);
			g.drawImage(popupImages[1], screenWidth >> 1, 30, anchorTopLeft);
			drawText("太迟了现在", g, screenWidth >> 1, 60, 0xFF0000, anchorTopCenter);
			drawText("已经超过6次!", g, screenWidth >> 1, 60 + fontHeight, 0xFF0000, anchorTopCenter);
			drawText("如果成为没法", g, screenWidth >> 1, 60 + fontHeight * 2, 0, anchorTopCenter);
			drawText("升学的学生在", g, screenWidth >> 1, 60 + fontHeight * 3, 0, anchorTopCenter);
			drawText("食堂,你可以", g, screenWidth >> 1, 60 + fontHeight * 4, 0, anchorTopCenter);
			drawText("卖掉你的物品!", g, screenWidth >> 1, 60 + fontHeight * 5, 0, anchorTopCenter);
			break;
		case 2:
			g.drawImage(popupImages[0], screenWidth >> 1, 30, anchorTopCenter);
			g.drawImage(popupImages[1], screenWidth >> 1, 30, anchorTopLeft);
			drawText("太迟了现在", g, screenWidth >> 1, 60, 0xFF0000, anchorTopCenter);
			drawText("已经超过5次!", g, screenWidth >> 1, 60 + fontHeight, 0xFF0000, anchorTopCenter);
			drawText("如果你迟到", g, screenWidth >> 1, 60 + fontHeight * 2, 0, anchorTopCenter);
			drawText("超过6次你", g, screenWidth >> 1, 60 + fontHeight * 3, 0, anchorTopCenter);
			drawText("就会被留级", g, screenWidth >> 1, 60 + fontHeight * 4, 0, anchorTopCenter);
			break;
		case 3:
			g.drawImage(popupImages[0], screenWidth >> 1, 20, anchorTopCenter);
			g.drawImage(popupImages[1], screenWidth >> 1, 20 + popupImages[0].getHeight(), anchorTopCenter);
			drawText("为了升级,你", g, screenWidth >> 1, screenHeight >> 1, 0, anchorTopCenter);
			drawText("必须参加测验", g, screenWidth >> 1, screenHeight / 2 + fontHeight, 0, anchorTopCenter);
			drawText("考试.加油!", g, screenWidth >> 1, screenHeight / 2 + fontHeight * 2, 0, anchorTopCenter);
			break;
		}
	}
	
	/**
	 * Round type 0 adds the exam bonus to score; types 1 and 2 only compare the bonus with the
	 * stored stats.
	 */
	public void updateAttendState() {
		
		roundState = examScreen.gameState;
		isWin = roundState.won;

		switch (roundType) {
		case 0:
				roundBonus = roundState.bonus;
				score += roundBonus;
			break;
		case 1: 
			
			roundBonus = roundState.bonus;			
			hasLevelUp = false;
			
			if (statsA[characterIndex] < roundBonus) {
				hasLevelUp = true;
			} 
			
			break;
		case 2:
			
			roundBonus = roundState.bonus;			
			hasLevelUp = false;
			
			if (statsB[characterIndex] < roundBonus) {
				hasLevelUp = true;
			} 
			break;
		}	
	}
	
	/**
	 * Recomputes the grade row and number for gradeIndex and for gradeIndex + 1, using the same bands
	 * as drawLifeStatus, then saves everything and writes status 4.
	 */
	public void prepareNextRound() {
		this.nextGradeRow = 0;
		this.nextDayCol = 0;
		this.nextDay = 0;
		this.gradeLevel = 0;
		this.gradeRow = 0;
		this.rankNumber = 0;

		if (flagsEnabled[8] == 1) {
			flagsEnabled[8] = 0;
		}
		if (GameCanvas.attendanceCount >= 12) {
			if (isWin) {
				// With 12 attendances and a win: lateCount 5 gives 2, 6 or more gives 1, and below
				// 5 gives 3 with a grade step and attendance reset to 0. Example with lateCount 5:
				// the first test sets 2, the second fails and so does the else-if, so 2 stands.
				if (lateCount >= 5) {
					gradeResult = 2;
				}
				if (lateCount >= 6) {
					gradeResult = 1;					
				}
				else if (lateCount < 5) {
					gradeResult = 3;
					++gradeIndex;
					attendanceCount = 0;

				}
			} else {
				gradeResult = 0;
			}
		}
		
		// gradeLevel is lateCount + 1, capped at 9.
		if(lateCount < 9){
				gradeLevel = lateCount + 1;
		}
		else{
				gradeLevel = 9;
		}
		
		if (gradeIndex < 6) {
			rankNumber = gradeIndex + 1;
			gradeRow = 0;
		} else if (gradeIndex < 9) {
			rankNumber = gradeIndex - 6 + 1;			
			gradeRow = 1;
		} else if (gradeIndex < 12) {
			rankNumber = gradeIndex - 9 + 1;			
			gradeRow = 2;
		}else{
			rankNumber = gradeIndex - 12 + 1;			
			gradeRow = 3;			
		}
				
		// nextDayCol in the first band is nextDay itself: gradeIndex 2 gives nextDay 3 and column
		// 3, while gradeIndex 6 gives nextDay 7, row 1, column 1.
		nextDay = gradeIndex + 1;
		
		if (nextDay < 6) {
			nextDayCol = nextDay;
			nextGradeRow = 0;
		} else if (nextDay < 9) {
			nextDayCol = (nextDay - 6);			
			nextGradeRow = 1;
		} else if (nextDay < 12) {
			nextDayCol = (nextDay - 9);			
			nextGradeRow = 2;
		}else{
			nextDayCol = (nextDay - 12);			
			nextGradeRow = 3;			
		}
		// saveAllData runs first and saveStatus after it, each with its own store, so status 4 is
		// the last value written.
		saveAllData();
		saveStatus(4);
	}
	
	/**
	 * The row image's file number is 8 + gradeRow, so prepareNextRound must run first to set
	 * gradeRow. A state other than 1 or 2 leaves all six slots null.
	 */
	public void loadUpgradeImages(int state) {
		popupImages = new Image[6];
		
		switch(state){
		case 1:
				popupImages[0] = loadImage("/pic/upglade0");
				popupImages[1] = loadImage("/pic/upglade1");
				popupImages[2] = loadImage("/pic/upglade4");
				popupImages[3] = loadImage("/pic/lifestyle" + (8 + gradeRow));			
				popupImages[4] = loadImage("/pic/profile4");			
				popupImages[5] = loadImage("/pic/profile5");
				break;
		case 2:
				popupImages[0] = loadImage("/pic/upglade5");
				popupImages[1] = loadImage("/pic/upglade0");
				popupImages[2] = loadImage("/pic/upglade7");
				popupImages[3] = loadImage("/pic/lifestyle" + (8 + gradeRow));			
				popupImages[4] = loadImage("/pic/profile4");			
				popupImages[5] = loadImage("/pic/profile5");
				break;
		}
		
		loadNImages();
	}
	
	public void releaseUpgradeImages() {
		for (int i = 0; i < popupImages.length; i++) {
			popupImages[i] = null;
		}
		popupImages = null;
		
		releaseNImages();
	}
	
	/**
	 * Shows nextDayCol as the number. The win and loss layouts differ in where the first three
	 * images go.
	 */
	public void drawUpgradeScreen(Graphics g) {/*绘制晋升界面*/
		fillBackground(g,0xFFFFFF); 

		int offsetX = (GameCanvas.screenWidth - 176) / 2;
		g.translate(offsetX, 0);
    
		drawPanelFrame(g);
		
		g.translate(-offsetX, 0);
		
			if(isWin){
						
				g.drawImage(popupImages[0], GameCanvas.screenWidth >> 1, 30, anchorTopCenter);	
				g.drawImage(popupImages[1], GameCanvas.screenWidth >> 1, 55, anchorTopCenter);				
				g.drawImage(popupImages[2], GameCanvas.screenWidth >> 1, 80, anchorTopCenter);
			
				g.drawImage(popupImages[3], GameCanvas.screenWidth >> 1, 107, anchorTopRight);
				g.drawImage(popupImages[4], GameCanvas.screenWidth >> 1, 107 - 2, anchorTopLeft);
				
				drawNumberRight(g, nextDayCol, GameCanvas.screenWidth >> 1, 137);
				
				g.drawImage(popupImages[5], GameCanvas.screenWidth >> 1, 130, anchorTopLeft);
			}
			else{							
						
						g.drawImage(popupImages[0], GameCanvas.screenWidth >> 1, 35, anchorTopRight);								
						g.drawImage(popupImages[1], GameCanvas.screenWidth >> 1, 30, anchorTopLeft);
						
						g.drawImage(popupImages[2], GameCanvas.screenWidth >> 1, 55, anchorTopCenter);
					
						g.drawImage(popupImages[3], GameCanvas.screenWidth >> 1, 107, anchorTopRight);
						g.drawImage(popupImages[4], GameCanvas.screenWidth >> 1, 105, anchorTopLeft);					
						
						drawNumberRight(g, nextDayCol, GameCanvas.screenWidth >> 1, 137);
						
						g.drawImage(popupImages[5], GameCanvas.screenWidth >> 1, 130, anchorTopLeft);
					}
				}
	
	/**
	 * State 6: the status panel with the back image in the bottom-right corner.
	 */
	public void drawWithPanel(Graphics g) {	
		drawLifeStatus(g);
		
		g.drawImage(backImage, GameCanvas.screenWidth, GameCanvas.screenHeight,
				anchorBottomRight);			
	}
			
	/**
	 * Timed transitions. State 1 leaves after 60 ticks. State 2 keeps counting for the blinking
	 * prompt and wraps at 10000. State 15 waits while isSaveFound() is true and otherwise starts the
	 * wake-up round at once. State 20 collects its result.
	 */
	private void updateTick() {
			
		switch (GameCanvas.screenState) {			
		case 1:
			GameCanvas.frameCounter++;
			if (GameCanvas.frameCounter >= 60) {
				// The title images are loaded before the state changes, so drawPressStart has them
				// on its first frame.
				loadBonusImages();	
				GameCanvas.screenState = 2;
				GameCanvas.frameCounter = 0;
				
				logoImages = null;
			}
			break;
		case 2:	
			// Keeps the counter bounded; drawPressStart uses it only modulo 10.
			GameCanvas.frameCounter = ++GameCanvas.frameCounter % 10000;			
			break;
		case 15:
			if (GameCanvas.isSaveFound()) {
				break;
			}
			startWakeUp();
			screenState = 21;
			break;
		case 20:
			updateWakeUpResult();
			break;
		}		
	}

	/**
	 * Uses the same centred panel as the other popups and lists the resetWarning lines from y =
	 * 30. The two labels sit at the panel's left and right, 206 px down, with no highlight;
	 * handlePanelKey treats any select code as yes and -7 as no.
	 */
	public static void drawYesNo(Graphics g) {
		
		int offsetX = (GameCanvas.screenWidth - 176) / 2;
		
		g.translate(offsetX, 0);
		
		drawPanelFrame(g);
		
		g.translate(-offsetX, 0);

		for (int i = 0; i < GameTexts.resetWarning.length; i++) {
			drawText(GameTexts.resetWarning[i], g,
					GameCanvas.screenWidth >> 1, 30 + i * fontHeight, 0,anchorTopCenter);
		}
		
		int yesX = 14 + offsetX;
		int noX = 160 + offsetX;
		int selY = 206;

		drawText("是", g, yesX, selY, 0, anchorBottomLeft);
		drawText("否", g, noX, selY, 0, anchorBottomRight);
	}
	
	/**
	 * Shows one item at a time: counter, name, description, price (skillCosts × 100) and coins.
	 * The confirm dialog and then the result box are drawn over it while their flags are set.
	 */
	public void drawShop(Graphics g) {/*绘制商店界面*/
		fillBackground(g,0xFFFFFF);
		
		g.setColor(0x56AE);
		g.fillRoundRect(5, 5, screenWidth - 10, screenHeight - 10, 20, 20);		
		g.setColor(13757183);
		g.fillRoundRect(8, 8, screenWidth - 16, screenHeight - 16, 20, 20);
		
		drawText("小 卖 部", g, GameCanvas.screenWidth >> 1,
				0 + 15, textColor,anchorTopCenter);
		
		g.setColor(0x56AE);
		g.fillRect(8, 20 + fontHeight , GameCanvas.screenWidth - 16, 2);
		
		drawText("道具" + (selectedItem + 1) + "/" + GameTexts.skillNames.length, g,
				GameCanvas.screenWidth >> 1,
				0 + 30 + fontHeight, 0,anchorTopCenter);
		
		g.setColor(0x56AE);
		g.fillRect(8, 40 + fontHeight * 2 , GameCanvas.screenWidth - 16, 2);
		
		drawText(GameTexts.skillNames[(selectedItem)], g,
				GameCanvas.screenWidth >> 1,
				0 + 45 + fontHeight * 2, 0,anchorTopCenter);
		
		g.setColor(0x56AE);
		g.fillRect(8, 50 + fontHeight * 3 , GameCanvas.screenWidth - 16, 2);
		//技能介绍
		drawText(GameTexts.skillDescriptions[(selectedItem)], g,
				GameCanvas.screenWidth >> 1,
				0 + 60 + fontHeight * 3, textColor,anchorTopCenter);
		
		drawText("花费:" + (skillCosts[(selectedItem)] * 100), g,
				GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 25
						- fontHeight, 0,anchorBottomRight);
	
		g.setColor(0x56AE);
		g.fillRect(8, GameCanvas.screenHeight - 20 - fontHeight, GameCanvas.screenWidth - 16, 2);
		//持有硬币
		drawText("持有硬币:" + coins, g,
				GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight - 10, 0,anchorBottomCenter);
		
		g.drawImage(backImage, GameCanvas.screenWidth, GameCanvas.screenHeight,
				anchorBottomRight);
				
		if (confirmOpen) { //购买确认是否
			drawPurchaseDialog(g);
			
		}
		if (resultOpen) {
			drawPurchaseResult(g, resultCode);
			
		}		
	}
	
	/**
	 * Both choice labels are drawn in black, then the selected one again in red; selectedIndex 0
	 * is the yes side.
	 */
	protected void drawPurchaseDialog(Graphics g) {/*确定购买渲染*/
		g.setColor(0);
		g.fillRect(0, GameCanvas.screenHeight / 2 - 40, GameCanvas.screenWidth,
				80);
		g.setColor(0xFFFFFF);
		g.fillRect(0, GameCanvas.screenHeight / 2 - 38, GameCanvas.screenWidth,
				76);		
		if (confirmOpen) {
			drawText(((GameTexts.skillCosts[(selectedItem)]) * 100) + "硬币", g,
					GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38, 0,anchorTopCenter);
			drawText("确定购买吗?", g, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38 + fontHeight, 0,
					anchorTopCenter);
			
			drawText("是", g, 
							(GameCanvas.screenWidth/2-5), 
							GameCanvas.screenHeight / 2 - 38 + fontHeight * 2, 
							0, anchorTopRight);
			drawText("否", g, 
							(GameCanvas.screenWidth/2+5), 
							GameCanvas.screenHeight / 2 - 38 + fontHeight * 2,							
							0, 
							anchorTopLeft);
			
			if (selectedIndex == 0) {
				drawText("是", g, 
						(GameCanvas.screenWidth/2-5), 
						GameCanvas.screenHeight / 2 - 38 + fontHeight * 2, 
						0xFF0000, anchorTopRight);
			}
			else if (selectedIndex == 1) {
				drawText("否", g, 
						(GameCanvas.screenWidth/2+5), 
						GameCanvas.screenHeight / 2 - 38 + fontHeight * 2,							
						0xFF0000, 
						anchorTopLeft);
			}			
		}
	}

	/**
	 * resultCode 0 is too few coins, 1 a purchase, 2 item 0 refused and 3 item 1 refused. The
	 * method counts frameCounter on each paint and closes both overlays after 11 paints, since
	 * handleShopKey sets frameCounter to 0 when it opens the box.
	 */
	public void drawPurchaseResult(Graphics g, int resultType) {/*结果渲染   购买成功，失败和出勤超过数目*/
		g.setColor(0);
		g.fillRect(0, GameCanvas.screenHeight / 2 - 40, GameCanvas.screenWidth,
				80);
		g.setColor(0xFFFFFF);
		g.fillRect(0, GameCanvas.screenHeight / 2 - 38, GameCanvas.screenWidth,
				76);		
		switch (resultType) {
		case 0:
			drawText("金币不足!", g, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38 + fontHeight, 0,anchorTopCenter);
			break;
		case 1:
			drawText("购买成功!", g, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38 + fontHeight, 0,anchorTopCenter);
			break;
		case 2:
			drawText("迟到0次", g, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38 + fontHeight,	0, anchorTopCenter);
			drawText("不能够买", g, GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight / 2 - 38 + fontHeight * 2,							
					0, anchorTopCenter);
			break;
		case 3:
			drawText("出席超过11次", g, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38 + fontHeight, 0,anchorTopCenter);
			drawText("不能够买", g, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight / 2 - 38 + fontHeight * 2,	0, anchorTopCenter);
			break;
		}
		++frameCounter;
		if (frameCounter > 10) {
			confirmOpen = false;
			resultOpen = false;
		}
	}

	/**
	 * Item menu for state 19. Rows are fontHeight + 2 px tall starting at y = 40, and rows 0–3
	 * each have their own highlight colours.
	 */
	public void drawItemMenu(Graphics g) {/*绘制系统选项*/
		fillBackground(g,0xFFFFFF);

		g.setColor(0);
		g.fillRect(8, 8, screenWidth - 16, screenHeight - 16);	
		g.setColor(0xFFFFFF);
		g.fillRect(10, 10, screenWidth - 20, screenHeight - 20);
		
		g.setColor(textColor);
		for (int i = 0; i <= GameTexts.mainMenuItems.length; i++) {
			g.drawLine(10, 40 + i * (fontHeight + 2),
						GameCanvas.screenWidth - 10,
						40 + i * (fontHeight + 2));
		}

		switch (selectedIndex) {
		case 0:
			g.setColor(selectedFillColorA);
			break;
		case 1:
			g.setColor(selectedFillColorB);
			break;
		case 2:
			g.setColor(fillColorC);
			break;
		case 3:
			g.setColor(fillColorD);
			break;
		}
		
		g.fillRect(10, 41 + selectedIndex * (fontHeight + 2),					
				GameCanvas.screenWidth - 10 - 10,fontHeight);

		switch (selectedIndex) {
		case 0:
			g.setColor(selectedBorderColorA);
			break;
		case 1:
			g.setColor(selectedBorderColorB);			
			break;
		case 2:
			g.setColor(borderColorC);
			break;
		case 3:
			g.setColor(borderColorD);
			break;
		}
		g.fillRect(GameCanvas.screenWidth - 10 - 10,
						 41 + selectedIndex * (fontHeight + 2), 10,					
						fontHeight);
		
		for (int i = 0; i < GameTexts.mainMenuItems.length; i++) {
			drawText(GameTexts.mainMenuItems[i], g,
					GameCanvas.screenWidth >> 1, 
					41 + i * (fontHeight + 2),
					0, anchorTopCenter);
		}
		
		g.drawImage(backImage, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10,
				anchorBottomRight);
	}

	protected void drawPausePrompt(Graphics g) {
		fillBackground(g,0);
		drawText("请打开手机软键盘进行游戏!", g,
				GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
				0xFFFFFF, anchorTopCenter);
		drawText("确定", g, 5, GameCanvas.screenHeight - 5, 0xFFFFFF,
				anchorBottomLeft);
	}

	/**
	 * State 16, entered from hideNotify; any key restores stateBeforeHide.
	 */
	protected void drawPaused(Graphics g) {
		fillBackground(g,0);
		drawText("游戏暂停中", g, GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 0xFF0000, anchorBottomCenter);
		drawText("按任意键继续", g, GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 0xFF0000, anchorTopCenter);
	}

	protected void drawQuitPrompt(Graphics g) {
		fillBackground(g,0);
		drawText("确定要回到主菜单?", g, GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 0xFFFFFF, anchorBottomCenter);
		drawText("是", g, 5, GameCanvas.screenHeight - 5, 0xFFFFFF,
				anchorBottomLeft);
		drawText("否", g, GameCanvas.screenWidth - 5,
				GameCanvas.screenHeight - 5, 0xFFFFFF, anchorBottomRight);
	}

		/**
		 * Each state needs its data loaded by the transition that set it. States 21, 22 and 24
		 * delegate to wakeUpScreen, examScreen and bikeScene, which must be non-null.
		 */
		protected void paint(Graphics g) {
			
			switch (GameCanvas.screenState) {	
			case -1:
				drawPausePrompt(g);
				break;
			case 0:
				drawLogo(g);
				break;
			case 1:
				drawIntro(g);
				break;
			case 2:
				drawPressStart(g);
				break;
			case 3:
				drawMainMenu(g);
				break;
			case 4:
				drawListG(g);
				break;	
			case 5:
				drawShop(g);
				break;
			case 6:
				drawWithPanel(g);
				break;
			case 7:
				drawListF(g);
				break;
			case 8:
				drawHelpMenu(g);
				break;
			case 9:
				drawListA(g);
				break;
			case 10:
				drawListB(g);
				break;
			case 11:
				drawListC(g);
				break;
			case 12:
				drawListE(g);
				break;
			case 13:
				drawListD(g);
				break;
			case 15:
				drawResetWarning(g);
				break;
			case 16:
				drawPaused(g);
				break;
			case 17:
				drawQuitPrompt(g);
				break;
			case 19:
				drawItemMenu(g);
				break;
			case 21:
				wakeUpScreen.paint(g);
				break;
			case 22:
				examScreen.paint(g);
				break;
			case 23:
				drawMenuResult(g);
				break;
			case 24:
				bikeScene.paint(g);
				break;
			case 25:
				drawWakeScreen(g);
				break;
			case 26:
				drawStats(g);
				break;
			case 27:
				drawAnimation(g);
				break;
			// States 28 and 29 draw the same panel and differ only in key handling: handleRetryKey
			// against handleDiaryKey. States with no case here draw nothing on that frame.
			case 28:
			case 29:
				drawLifeStatus(g);
				break;
			case 30:
				drawNoticeText(g);
				break;
				
			case 31:
				drawUpgradeScreen(g);
				break;
			case 32:
				drawExitDialog(g);
				break;
			}
		}

		/**
		 * In phase 0, -7 moves to phase 1 and the select codes go back to the state in
		 * pendingState. In phase 1, -7 exits and the select codes call openHelpPage and then exit.
		 */
		public void drawExitDialog(Graphics g) {
			fillBackground(g,0); 

			switch (exitPhase) {
			case 0:
				drawText("确定要退出吗?", g, GameCanvas.screenWidth >> 1, 
						GameCanvas.screenHeight >> 1, 0xFFFFFF, anchorTopCenter);
				drawText("是", g, GameCanvas.screenWidth - 5, 
						GameCanvas.screenHeight - 5, 0xFFFFFF, anchorBottomRight);
				drawText("否", g, 5, GameCanvas.screenHeight - 5, 0xFFFFFF,												anchorBottomLeft);
				break;
			case 1:
				g.drawImage(exitImage, GameCanvas.screenWidth >> 1,	GameCanvas.screenHeight >> 1, anchorCenter);
				drawText("确认", g, 5, GameCanvas.screenHeight - 5, 0xFFFFFF, anchorBottomLeft);
				drawText("退出", g, GameCanvas.screenWidth - 5, 
						GameCanvas.screenHeight - 5, 0xFFFFFF, anchorBottomRight);
				break;
			}
		}

		protected void handleIntroKey(int keyCode) {
		}

		/**
		 * State 2: -6, -5 or KEY_NUM5 open the main menu, swapping the title images for the menu
		 * ones. These three codes act as select in every handler of this class.
		 */
		protected void handleLogoKey(int keyCode) {
			switch (keyCode) {
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				frameCounter = 0;
				screenState = 3;				
				releaseBonusImages();
				loadMonthImages();
				break;
			}
		}

		/**
		 * Handles state 4. Entry 0 can be chosen only when isSaveFound(); otherwise handleSelectKey
		 * starts the cursor at 1 and it cannot move.
		 */
		protected void handleStartKey(int keyCode) {
			switch (keyCode) {
			case -7:/*退出，回到菜单界面*/
				releaseBwImages();
				loadMonthImages();
				screenState = 3;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (selectedIndex) {
				case 0:
					if (GameCanvas.isSaveFound()) {
						releaseBwImages();
						startWakeUp();
						screenState = 21;
					}
					
					break;				
				case 1:
					releaseBwImages();
					// Row 1 goes to the reset panel; without a save, updateTick starts the round
					// right away.
					screenState = 15;
					break;
				}
				break;
			case -4:
			case -2:
				if (GameCanvas.isSaveFound()) {
					// Wrap arithmetic used throughout: stepping forward is (i + 1) % n, and
					// stepping back adds n before subtracting 1, so the value never goes negative.
					// With n = 2, 0 becomes (0 + 2 - 1) % 2 = 1.
					selectedIndex = ++selectedIndex % 2;
				}
				break;
			case -3:
			case -1:
				if (GameCanvas.isSaveFound()) {
					selectedIndex += 2;
					selectedIndex = --selectedIndex % 2;
				}
				break;
			}
		}

		/**
		 * State 7. -7 returns to the item menu when pendingState is 19, otherwise to the main
		 * menu. The select codes and -4 step the selected setting forward and -3 back; sound has
		 * two values and speed three. Changes stay in the static fields, and applyDifficulty is
		 * not called here.
		 */
		protected void handleOptionsKey(int keyCode) {
			switch (keyCode) {
			case -7:
						if(pendingState == 19){
							releaseImagesD();
							screenState = pendingState;
							pendingState = 0;
				}
				else{		
					releaseImagesD();
						loadMonthImages();
						screenState = 3;
					}
				selectedIndex = 0;
				break;
			case -6:
			case -5:
			case -4:
			case Canvas.KEY_NUM5:
				switch (selectedIndex) {
				case 0:
					GameCanvas.soundSetting = ++GameCanvas.soundSetting % 2;

					break;
				case 1:
					GameCanvas.speedSetting = ++GameCanvas.speedSetting % 3;
				
					break;
				}
				break;
			case -3:
				switch (selectedIndex) {
				case 0:
					GameCanvas.soundSetting += 2;
					GameCanvas.soundSetting = --GameCanvas.soundSetting % 2;
					break;
				case 1:
					GameCanvas.speedSetting += 3;
					GameCanvas.speedSetting = --GameCanvas.speedSetting % 3;
					break;
				}
				break;
			case -2:
				selectedIndex = ++selectedIndex % 2;
				break;
			case -1:
				selectedIndex += 2;
				selectedIndex = --selectedIndex % 2;
			}
		}

		/**
		 * Main menu. Row 0 opens the start list with the cursor on row 0 only when a save exists.
		 * Row 1 opens the shop returning to 3, row 2 calls openHelpPage then exit, row 3 opens the
		 * help menu and row 4 the exit dialog. Arrow codes wrap by monthImages.length.
		 */
		protected void handleSelectKey(int keyCode) {
			switch (keyCode) {
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (selectedMenu) {
				case 0:
					releaseMonthImages();
					loadBwImages();
					selectedIndex = (GameCanvas.isSaveFound()) ? 0 : 1;
					screenState = 4;
					break;
				case 1:
					pendingState = 3;
					screenState = 5;
					releaseMonthImages();
					break;
				case 2:
					school.openHelpPage();
					school.exit();
					break;
				case 3:
					releaseMonthImages();
					loadBeImages();
					screenState = 8;
					break;
					
				case 4:
					releaseMonthImages();
					
					pendingState = 3;
					screenState = 32;
					break;
				}
				break;
			case -4:
			case -2:
				selectedMenu = ++selectedMenu % monthImages.length;
				break;
			case -3:
			case -1:
				selectedMenu += monthImages.length;
				selectedMenu = --selectedMenu % monthImages.length;
				break;
			}
		}
		/**
		 * State 8. Select maps row i to state 9 + i (9–13) after swapping the be images for the
		 * frame tiles. -7 returns to the item menu when pendingState is 19, otherwise to the main
		 * menu.
		 */
		protected void handleHelpMenuKey(int keyCode) {
			switch (keyCode) {
			case -7:
				if (pendingState == 19) {
					selectedIndex = 0;
					releaseBeImages();
					screenState = 19;
					pendingState = 0;
					break;
				}
				selectedIndex = 0;
				releaseBeImages();
				loadMonthImages();
				screenState = 3;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (selectedIndex) {
				case 0:
					releaseBeImages();
					reloadBnImages();
					screenState = 9;
					break;
				case 1:
					releaseBeImages();
					reloadBnImages();
					screenState = 10;
					break;
				case 2:
					releaseBeImages();
					reloadBnImages();
					screenState = 11;
					break;			
				case 3:
					releaseBeImages();
					reloadBnImages();
					screenState = 12;
					break;	
				case 4:
					releaseBeImages();
					reloadBnImages();
					screenState = 13;
					break;	
				}
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % logoImages.length;
				break;
			case -3:
			case -1:
				selectedIndex += logoImages.length;
				selectedIndex = --selectedIndex % logoImages.length;
				break;
			}
		}

		/**
		 * State 9. Select and the forward codes both move to the next page, the back codes wrap
		 * backwards, and -7 returns to the help menu and reloads its images. The modulus is
		 * helpText.length, matching the array drawListA indexes.
		 */
		protected void handleListKey(int keyCode) {
			switch (keyCode) {
			case -7:
				resetBeState();
				loadBeImages();
				screenState = 8;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				selectedIndex = ++selectedIndex % helpText.length;
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % helpText.length;
				break;
			case -3:
			case -1:
				selectedIndex += helpText.length;
				selectedIndex = --selectedIndex % helpText.length;
				break;
			}
		}

		/**
		 * Same as handleListKey for storyText in state 10.
		 */
		protected void handleListKeyB(int keyCode) {
			switch (keyCode) {
			case -7:
				resetBeState();
				loadBeImages();
				screenState = 8;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				selectedIndex = ++selectedIndex % storyText.length;
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % storyText.length;
				break;
			case -3:
			case -1:
				selectedIndex += storyText.length;
				selectedIndex = --selectedIndex % storyText.length;
				break;
			}
		}

		/**
		 * Same as handleListKey for gradeText in state 11.
		 */
		protected void handleListKeyC(int keyCode) {
			switch (keyCode) {
			case -7:
				resetBeState();
				loadBeImages();
				screenState = 8;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				selectedIndex = ++selectedIndex % gradeText.length;
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % gradeText.length;
				break;
			case -3:
			case -1:
				selectedIndex += gradeText.length;
				selectedIndex = --selectedIndex % gradeText.length;
				break;
			}
		}

		/**
		 * Same as handleListKey for controlsHelp in state 12.
		 */
		protected void handleListKeyD(int keyCode) {
			switch (keyCode) {
			case -7:
				resetBeState();
				loadBeImages();
				screenState = 8;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				selectedIndex = ++selectedIndex % controlsHelp.length;
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % controlsHelp.length;
				break;
			case -3:
			case -1:
				selectedIndex += controlsHelp.length;
				selectedIndex = --selectedIndex % controlsHelp.length;
				break;
			}
		}

		/**
		 * Same as handleListKey for creditsText in state 13.
		 */
		protected void handleListKeyE(int keyCode) {
			switch (keyCode) {
			case -7:
				resetBeState();
				loadBeImages();
				screenState = 8;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				selectedIndex = ++selectedIndex % creditsText.length;
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % creditsText.length;
				break;
			case -3:
			case -1:
				selectedIndex += creditsText.length;
				selectedIndex = --selectedIndex % creditsText.length;
				break;
			}
		}

		/**
		 * State 23. Any key leaves the result panel. The bike scene is built only once and takes
		 * roundState from prepareRoundState.
		 */
		protected void startRide(int keyCode) {
			 releaseScenePanels();
			 if (bikeScene == null) {
			 prepareRoundState();
			 bikeScene = new BikeScene(this,
			 roundState, showTutorial);
			 }
			screenState = 24;
		}

		/**
		 * State 25. Any key drops the bike scene and shows the stats screen (state 26).
		 */
		protected void leaveRide(int keyCode) {
			bikeScene = null;			
			loadAttendImages();
			screenState = 26;
		}

		/**
		 * State 26. nextDay is taken before gradeIndex can change below.
		 */
		protected void handleRoundEnd(int keyCode) {
			releaseAttendImages();
			int nextDay = gradeIndex + 1;	
			
			upgraded = false;
			gradeResult = 0;
			
			// attendanceCount is clamped to 12. A win at that point marks an upgrade and writes status
			// 3.
			if(attendanceCount >= 12){
				attendanceCount = 12;
				
				if (isWin) {
					gradeResult = 3;
					
					saveStatus(3);
					
					upgraded = true;
					// gradeIndex steps here only when it is already 11 or more.
					if(gradeIndex >= 11){
							gradeIndex++;
					}
				}else{
					gradeResult = 0;		
				}
			}
			
			
			// Lateness overrides what was set above: 6 or more gives 1 and exactly 5 gives 2,
			// replacing a 3. Example: 12 attendances, a win and lateCount 5 end with result 2 and
			// upgraded true, which leads to notice 2.
			if (lateCount >= 6) {
				gradeResult = 1;					
			}
			else if (lateCount == 5) {
				gradeResult = 2;
			}
			
			System.out.println("gradeResult = " + gradeResult);			
			if(roundType == 0){     
				
				// nextDay was taken before any increment, so this holds when gradeIndex was 11 and
				// attendance is full; it writes status 6 and shows the final panel.
				if(nextDay == 12 && attendanceCount == 12){
					
					screenState = 29;	
					saveStatus(6);
					saveAllData();				
					// The ending shows the final diary; any key then leads to the hub.
					loadGameAlarm00();
					loadBcImages();
					pendingState = 27;
					
				}
				else{				
					if(gradeResult == 3){				
						loadGameNotice(3);
						screenState = 30;
						saveStatus(3);
					}
					else if(gradeResult == 1){
						if(upgraded){
							
							loadGameNotice(1);
							screenState = 30;			
							saveStatus(3);			
						}
						else{			
							loadBcImages();
							screenState = 27;
						}
					}
					else if(gradeResult == 2){
						if(upgraded){
							
							loadGameNotice(2);
							screenState = 30;		
							saveStatus(3);						
						}
						else{		
							loadBcImages();
							screenState = 27;		
						}
					}
					else{		
						loadBcImages();		
						screenState = 27;			
					}
				}
			}
		}
		
		/**
		 * State 30. Result 3 starts the exam scene; anything else goes to the animated menu
		 * (state 27).
		 */
		protected void handleUpgradeKey(int keyCode) {
			if(gradeResult == 3){
				startExam();
				screenState = 22;
			}
			else{					
				loadBcImages();
				screenState = 27;
			}
			
		}

		/**
		 * State 27. -4 and -3 cycle animMode through 0–2 and restart the demo. Confirm opens the
		 * shop for mode 0 and the alarm panel for mode 1. For mode 2 it opens the status panel in
		 * state 28, or only writes status 6 once gradeIndex reaches 12.
		 */
		protected void handleHubKey(int keyCode) {
			
			switch (keyCode){
			case -4:
  					// animTick restarts only in phase 1; during the intro it keeps counting so the
  					// intro can finish.
  					if (animPhase == 1) {
						animTick = 0;
					}
					animMode++;
					if (animMode > 2) {
						animMode = 0;
					}
					break;
				case -3:					
					if (animPhase == 1) {
						animTick = 0;
					}
					animMode--;
					if (animMode < 0) {
						animMode = 2;
					}
					break;	
				case Canvas.KEY_NUM5:	
				case -5:
					if (animMode == 0) {						
							pendingState = screenState;
							screenState = 5;			
					} 
					else if (animMode == 1) { 	
						
						pendingState = screenState;					
						loadGameAlarm00();
						screenState = 6;
						
					} else if (gradeIndex >= 12) {
						saveStatus(6);
					} else {
						loadGameAlarm00();								
						screenState = 28;
					}
					break;
				}
		}

		/**
		 * State 28. Any key starts a wake-up round from the status panel.
		 */
		protected void handleRetryKey(int keyCode) {
			releaseAlarm00();
			startWakeUp();
			screenState = 21;			
		}
		
		/**
		 * State 31. Any key drops the exam scene and the upgrade images and returns to the status
		 * panel in state 28.
		 */
		protected void leaveExamResult(int keyCode) {
			examScreen = null;
			releaseUpgradeImages();
			loadGameAlarm00();
			screenState = 28;	
		}
		
		/**
		 * State 15, which reacts only while isSaveFound(). Confirm refills every saved field from a
		 * fresh store after its resetDefaults, writes that store back, and starts a type 0 wake-up round.
		 */
		protected void handlePanelKey(int keyCode) {
			if (isSaveFound()) {

				switch (keyCode) {
				case -7:
					loadBwImages();
					screenState = 4;
					break;
				case Canvas.KEY_NUM5:
				case -6:
				case -5:
						//重新读取游戏数据
						newGameData();
						
						// readSave acts on the store newGameData just created, and every read
						// copies from it before flushSave writes it back.
						readSave();
						readBasicStats();
						readFlags();
						readCounters();
						readTiles();
						readCounterA();
						readCounterB();
						readEquipment();
						flushSave();						
						clearSave();
						
						this.roundType = 0;
						startWakeUp();
						screenState = 21;
						break;
				}
			}
		}

		/**
		 * States 6 and 29. From the hub or the ending (pendingState 27) any key returns to the
		 * hub; otherwise it returns to the main menu.
		 */
		protected void handleDiaryKey(int keyCode) {
			if (pendingState == 27) {
				releaseAlarm00();	
				screenState = pendingState;
				pendingState = 0;
			} else {
				releaseAlarm00();
				loadMonthImages();
				screenState = 3;
			}
		}
	
		/**
		 * -7 first closes any open overlay; with none open it returns to the main menu
		 * (pendingState 3) or the hub (27). Select opens the dialog, then on yes checks the price:
		 * 250 coins and cost 2 give 250 - 200 = 50 ≥ 0, so the purchase goes through.
		 */
		protected void handleShopKey(int keyCode) {
			switch (keyCode) {
			case -7:
				if (!confirmOpen && !resultOpen) {
					if (!confirmOpen && !resultOpen) {
						switch (pendingState) {
						case 3:
							loadMonthImages();
							screenState = 3;
							selectedItem = 0;
							selectedIndex = 0;
							frameCounter = 0;
							break;
						}
					}
				} else {
					confirmOpen = false;
					resultOpen = false;
					selectedIndex = 0;
					frameCounter = 0;
					break;
				}

				// Reached only when no overlay was open, because the overlay branch breaks out of
				// the switch.
				if (pendingState == 27) {
					selectedItem = 0;
					selectedIndex = 0;
					frameCounter = 0;	
						
					screenState = pendingState;
					pendingState = 0;
				} 
				break;
			case Canvas.KEY_NUM5:
			case -5:
			case -6:
				if (confirmOpen) {
					if (confirmOpen && !resultOpen) {
						if (selectedIndex == 0) {
							if (coins - GameTexts.skillCosts[selectedItem] * 100 >= 0) {

								switch (selectedItem) {
								case 0:
									// Item 0 needs lateCount above 0 and item 1 needs attendanceCount
									// below 11; both save at once. Items 2–6 only deduct coins.
									if ( GameCanvas.lateCount > 0) {
										GameCanvas.coins -= GameTexts.skillCosts[selectedItem] * 100;
										resultCode = 1;
										resultOpen = true;
										frameCounter = 0;
										
										GameCanvas.lateCount--;
										
										saveAllData();
									} else {
										resultCode = 2;
										resultOpen = true;
										frameCounter = 0;
									}
									break;
								case 1:		
									if(GameCanvas.attendanceCount < 11){										
										GameCanvas.coins -= GameTexts.skillCosts[selectedItem] * 100;
										resultCode = 1;
										resultOpen = true;
										frameCounter = 0;
										GameCanvas.attendanceCount++;
										
										saveAllData();
									}
									else{									
										resultCode = 3;
										resultOpen = true;
										frameCounter = 0;
									}
									
									break;
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
									coins -= GameTexts.skillCosts[selectedItem] * 100;

									resultCode = 1;
									resultOpen = true;
									frameCounter = 0;
									break;
								}
							} else {
								resultCode = 0;
								resultOpen = true;
								frameCounter = 0;
							}
						} else {
							confirmOpen = false;
							resultOpen = false;
							selectedIndex = 0;									
						}
					}
				} else {
					confirmOpen = true;					
				}
				break;
			case -2:
			case -4:
				if (!confirmOpen) {
					selectedItem = ++selectedItem % GameTexts.skillNames.length;
				} else {
					// While the dialog is open, the arrow codes move between yes and no instead of
					// between items.
					selectedIndex = ++selectedIndex % 2;
				}
				break;
			case -1:
			case -3:
				if (!confirmOpen) {				
					selectedItem += GameTexts.skillNames.length;
					selectedItem = --selectedItem % GameTexts.skillNames.length;
				} else {
					selectedIndex += 2;
					selectedIndex = --selectedIndex % 2;
				}
				break;
			}
		}

		/**
		 * State 19. -7 and row 0 both resume the paused scene chosen by pendingScreen, so that
		 * scene object must be non-null. Row 1 opens the help menu with pendingState 19 so its -7
		 * comes back here, and row 2 asks to quit in state 17.
		 */
		protected void handleItemsKey(int keyCode) {
			switch (keyCode) {
			case -7:
				//返回打开系统选项前的界面
				switch (pendingScreen) {
				case 0:
					screenState = 24;
					bikeScene.state = (byte) pendingChoice;
					break;
				case 6:
					screenState = 21;
					wakeUpScreen.state = (byte) pendingChoice;
					break;
				case 8:
					screenState = 22;
					examScreen.state = (byte) pendingChoice;
					break;
				}
				selectedIndex = 0;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (selectedIndex) {
				case 0:
					switch (pendingScreen) {
					case 0:
						screenState = 24;
						bikeScene.state = (byte) pendingChoice;
						break;
					case 6:
						screenState = 21;
						wakeUpScreen.state = (byte) pendingChoice;
						break;
					case 8:
						screenState = 22;
						examScreen.state = (byte) pendingChoice;
						break;
					}
					break;
				case 1:
					loadBeImages();
					pendingState = 19;
					screenState = 8;
					selectedIndex = 0;
					break;
				case 2:
					screenState = 17;
					break;
				}
				break;
			case -4:
			case -2:
				selectedIndex = ++selectedIndex % GameTexts.mainMenuItems.length;
				break;
			case -3:
			case -1:
				selectedIndex += GameTexts.mainMenuItems.length;
				selectedIndex = --selectedIndex % GameTexts.mainMenuItems.length;
				break;
			}
		}

		/**
		 * State 17. -7 returns to the item menu. The select codes drop all three scenes, so the
		 * next round builds new ones, and return to the main menu.
		 */
		protected void handleGameOverKey(int keyCode) {
			switch (keyCode) {
			case -7:
				screenState = 19;
				break;
			case -6:
			case -5:
				if (wakeUpScreen != null) {
					wakeUpScreen = null;
				}
				if (examScreen != null) {
					examScreen = null;
				}
				if (bikeScene != null) {
					bikeScene = null;
				}
				loadMonthImages();
				screenState = 3;
				selectedIndex = 0;
				break;
			}
		}

		/**
		 * Phase 0 loads exitImage when it moves to phase 1, so drawExitDialog has it from the next
		 * frame on.
		 */
		protected void handleExitKey(int keyCode) {
			switch (keyCode) {
			case -7:
				if (exitPhase == 0) {
					exitPhase = 1;
					exitImage = loadImage("/Logo/exitwap");
				} else if (exitPhase == 1) {
					school.exit();
				}
				break;
			case -5:
			case -6:
			case Canvas.KEY_NUM5:
				if (exitPhase == 0) {
					if (pendingState == 3) {
						loadMonthImages();	
						screenState = 3;
					} else if (pendingState == 19) {
						screenState = 19;
					}
				} else if (exitPhase == 1) {				
					school.openHelpPage();
					school.exit();					
				}
				break;
			}
		}

		/**
		 * Dispatch by state mirrors paint. States 1, 14, 18 and 20 have no case and ignore keys;
		 * in state -1 only -6 or -5 move on to state 0.
		 */
		protected void keyPressed(int keyCode) {
			switch (GameCanvas.screenState) {
			case -1:
				if (keyCode == -6 || keyCode == -5) {
					GameCanvas.screenState = 0;
				}
				break;
			case 0:
				this.handleIntroKey(keyCode);
				break;
			case 2:
				handleLogoKey(keyCode);
				break;
			case 3:
				handleSelectKey(keyCode);
				break;
			case 4:
				handleStartKey(keyCode);
				break;
			case 5:
				handleShopKey(keyCode);
				break;
			case 6:
			case 29:
				handleDiaryKey(keyCode);
				break;
			case 7:
				handleOptionsKey(keyCode);
				break;
			case 8:
				handleHelpMenuKey(keyCode);
		        break;
			case 9:
				handleListKey(keyCode);
				break;
			case 10:
				handleListKeyB(keyCode);
				break;
			case 11:
				handleListKeyC(keyCode);
				break;
			case 12:
				handleListKeyD(keyCode);
				break;
			case 13:
				handleListKeyE(keyCode);
				break;
			case 15:
				handlePanelKey(keyCode);
				break;
			case 16:
				screenState = stateBeforeHide;
				break;
			case 17:
				handleGameOverKey(keyCode);
				break;
			case 19:
				handleItemsKey(keyCode);
				break;
			case 21:
				wakeUpScreen.keyPressed(keyCode);
				break;
			case 22:
				examScreen.handleKey(keyCode);
				break;
			case 23:
				startRide(keyCode);
				break;
			case 24:
				bikeScene.keyPressed(keyCode);
				break;
			case 25:
				leaveRide(keyCode);
				break;
			case 26:
				handleRoundEnd(keyCode);
				break;
			case 27:
				handleHubKey(keyCode);
				break;
			case 28:
				handleRetryKey(keyCode);
				break;
				
			case 30:
				handleUpgradeKey(keyCode);
				break;
			
			case 31:
				leaveExamResult(keyCode);
				break;
				
			case 32:
				handleExitKey(keyCode);
				break;				
			}
		}

		/**
		 * Only the exam and bike scenes receive key releases.
		 */
		protected void keyReleased(int keyCode) {
			switch (GameCanvas.screenState) {
			case 22:
				examScreen.onIdle(keyCode);
				break;
			case 24:
				bikeScene.keyReleased(keyCode);
				break;
			default:
				break;
			}

		}
		
	protected void showNotify() {
    	
    }
	
	/**
	 * Saves the interrupted state only once. A second hide while already in 16 must not store 16,
	 * or any key would restore the pause screen itself.
	 */
	protected void hideNotify() {
    	if (screenState != 16) {
    		stateBeforeHide = screenState;
    		screenState = 16;
    	}
	}

	/**
	 * A fixed 80 ms sleep gives about 12 ticks per second. repaint only queues a paint request, so
	 * updateTick and paint may interleave.
	 */
	public void run() {/*游戏循环更新*/
		while (true) {
			updateTick();
			
			this.repaint(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			
			try {
				Thread.sleep(80L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
