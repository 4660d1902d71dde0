/*
 * Runs one road round on a MIDP canvas as a state machine: loading, intro, mission card,
 * countdown, play, goal, game over and tutorial end. paint is called once per frame; it draws the
 * current state, advances frameCounter and calls spawnRow, updateNpcs, checkCollisions and the
 * draw helpers, while keyPressed and keyReleased set the rider's motion mode. setState frees the
 * old state's images, resets per-state fields and, on entering play, sizes the NPC, item, block
 * and draw-queue tables and fills the building ring. Sprites go through enqueueDraw so that
 * flushDrawQueue paints them in screen-y order. When a round ends, setState copies the results
 * into the shared GameState and saves them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All round data lives in plain fields and parallel arrays rather than per-object state. paint,
 * keyPressed and keyReleased are synchronized on the instance, so a key event never changes the
 * rider, timers or state while a frame is being drawn.
 */
public class BikeScene {
	// -- Graphics anchor combinations --
	final byte anchorTopLeft;
	final byte anchorTopCenter;
	final byte anchorTopRight;
	final byte anchorMidLeft;
	final byte anchorCenter;
	final byte anchorMidRight;
	final byte anchorBottomLeft;
	final byte anchorBottomCenter;
	final byte anchorBottomRight;

	// -- scene states --
	final byte stateLoading;
	final byte stateIntro;
	final byte stateMission;
	final byte stateCountdown;
	final byte statePlaying;
	final byte stateGoal;
	final byte stateGameOver;
	final byte stateTutorialEnd;

	// -- indices into the inventory of the game state --
	int jumpSlot;
	int dashSlot;
	int boosterSlot;
	int spareSlot;
	int luckySlot;
	int dexSlot;
	int thrillSlot;
	int staminaSlot;

	// -- item kinds --
	final byte itemDrink;
	final byte itemChocolate;
	final byte itemJunkFood;
	final byte itemStar1;
	final byte itemStar5;
	final byte itemStar10;
	final byte itemMoney10;
	final byte itemMoney50;
	final byte itemMoney100;
	final byte itemConfuse;
	final byte itemFreeze;
	final byte itemNone;

	// -- rider motion modes --
	final byte moveStraight;
	final byte moveRight;
	final byte moveLeft;
	final byte moveRightArmed;
	final byte moveLeftArmed;
	final byte moveDashRight;
	final byte moveUp;
	final byte moveDown;
	final byte moveSkid;
	final byte moveDashLeft;
	final byte moveJump;
	/**
	 * The same 50-pixel margin appears as a literal where the rider is clamped to halfWidth - 50
	 * and where NPCs are kept 50 pixels inside the road edges.
	 */
	final int roadMargin;

	// -- road block kinds --
	final byte blockBarrier;
	final byte blockDebris;
	final byte blockManhole;
	final byte blockSand;
	final byte blockOil;
	final byte blockCone;
	final byte blockConeDown;
	final byte blockNone;

	String[] npcTalkTexts;
	// spawn positions beside a building
	final short[][] spawnSlots;
	final short baseOffset;
	final byte bubblePadding;
	final byte emoteRise;

	// -- NPC behaviours --
	final byte npcWalkLeft;
	final byte npcWalkRight;
	final byte npcApproach;
	final byte npcApproachAlt;
	final byte npcIdle;
	final byte npcIdleAlt;
	final byte npcChase;
	final byte npcEmpty;
	final byte queueItem;
	final byte npcKnocked;
	final byte sideMargin;
	final byte bannerLength;
	/**
	 * Indexed [facing][pose], where pose 0 is straight, 1 right and 2 left. Each entry gives the
	 * {dx, dy} of the rider's bubble sprite relative to the rider's foot point in drawRider.
	 */
	final short[][][] bubbleOffsets;
	/**
	 * One entry per NPC kind 0 to 10. It is subtracted from an NPC's foot y to place its speech
	 * text above its head.
	 */
	final byte[] npcHeadHeights;
	/**
	 * X offsets used while the booster banner slides in: entries 0 and 1 give the widths of the
	 * two rules on banner frame 1, and entry 2 shifts the banner text on frame 5.
	 */
	final byte[] bannerSlide;
	final byte flashLength;
	final int comboFrames;
	final int jumpFrames;
	final byte queueBlock;
	final byte speechAnchor;
	final byte introEndFrame;
	final byte labelOffset;
	final byte hintFrames;
	/**
	 * Text lines of /res/c0 that drawTutorialDialog shows in pages; the field is set to null once
	 * the tutorial is left.
	 */
	String[] tutorialTexts;
	// tutorial pages: {first line, line count}
	int[][] tutorialPages;
	final byte tileSize;
	final byte stripeStep;
	final byte gateHalfWidth;
	/**
	 * {x, y} for the four cheering NPCs at the goal. x is added to halfWidth - 88 and y is shifted
	 * by the goal offset, and crowdOrder decides which NPC kind stands at which spot.
	 */
	final short[][] crowdPositions;
	String[] messageCache;

	// -- loaded from /res/Bicycleinfo.txt --
	int frameRate;
	/**
	 * Emotion gain per combo band, read in checkCollisions; the bands reach index 8, so at least
	 * nine entries are needed.
	 */
	int[] comboScores;
	/**
	 * Per stage, cumulative thresholds from 0 to 99 over NPC kinds. spawnRow takes the first kind
	 * whose threshold is above a roll of randomInt(100); with thresholds {30, 60, ...}, a roll of
	 * 45 gives kind 1.
	 */
	int[][] npcSpawnRows;
	/**
	 * Cumulative thresholds used the same way to pick an NPC behaviour from 0 to 9 for kinds 0 to
	 * 8.
	 */
	int[] airRates;
	/**
	 * Row 0 holds the left-side NPC count per building and row 1 the right-side count, with one
	 * column per stage; their sum times lcdPerBuild sizes npcData and npcTalk.
	 */
	int[][] npcPerBuild;
	/**
	 * Full road width in pixels. roadWidth >> 1 is the distance from the centre line to either
	 * edge, and it bounds NPC x, spawn positions and scrollX.
	 */
	int roadWidth;
	/**
	 * Per stage, cumulative thresholds over the 11 item kinds; a roll past all of them gives kind
	 * 11, which means no item.
	 */
	int[][] itemSpawnRows;
	/**
	 * Items per stage. When it is 0, itemRows and itemData are never allocated, so every item path
	 * tests this count before touching them.
	 */
	int[] totalItems;
	/**
	 * Row 0 is the life change and row 1 the emotion change for each item kind, applied and
	 * clamped in checkCollisions.
	 */
	int[][] itemEffects;
	int[][] blockSpawnRows;
	int[] totalBlocks;
	/**
	 * Life lost per block kind, indexed [stage][kind], when the rider crashes into a barrier,
	 * manhole or cone.
	 */
	int[][] blockEffects;
	int[][] npcTalkRows;
	/**
	 * Stage length in building rows. The goal sequence starts once buildingCount reaches mapSizes
	 * + 5, and item and block placement spreads over this length.
	 */
	int[] mapSizes;
	/**
	 * Pixels scrolled per frame while a boost runs; during the tutorial the fixed value 35 is used
	 * instead.
	 */
	int boosterSpeed;
	int defaultSpeed;
	/**
	 * Boost length in frames, indexed by boosterLevel; the tutorial uses 20.
	 */
	int[] boosterFrames;
	/**
	 * Vertical gap added between consecutive buildings in the ring.
	 */
	int termBuilding;
	/**
	 * Height of each building type 0 to 3; it stacks the ring and scales spawn y values.
	 */
	int[] buildingHeights;
	/**
	 * Per-frame steering step, indexed by frames since the key press and capped at index 2, so it
	 * needs three entries; moveBonus is added to each step.
	 */
	int[] bikeMoveSteps;
	/**
	 * Per-frame dash step, indexed by frames since the press and capped at index 1.
	 */
	int[] bikeDashSteps;
	/**
	 * Row 0 for most stages, row 1 for stage 11. Columns 0, 1, 2, 4 and 6 are the per-frame steps
	 * for behaviours walk left, walk right, approach, drift and chase. Column 2 is also the x and
	 * y tolerance in updateNpcFacing.
	 */
	int[][] aniPerMove;
	/**
	 * Upper bounds for the gauges: emotionLevel stays in 0..maxEmotion and lifeLevel in
	 * 0..maxLife. A full emotion gauge lets KEY_NUM0 start the boost banner.
	 */
	int maxEmotion;
	int maxLife;
	/**
	 * Vertical reach of an NPC hit when the NPC stands lower on screen than the rider;
	 * crashAreaTerm is subtracted from the horizontal reach.
	 */
	int crashAreaHeight;
	int crashAreaTerm;
	/**
	 * Extra margin around the NPC hit box. Passing inside it without touching counts as a narrow
	 * miss and feeds the combo.
	 */
	int threatLength;
	/**
	 * Multiplied by the matching inventory counts in setState(2) to give scoreBonus, moveBonus,
	 * emotionBonus and lifeBonus.
	 */
	int luckySkill;
	int dexSkill;
	int thrillSkill;
	int staminaSkill;
	/**
	 * Life lost on a wall crash; index 0 for ordinary stages and 1 for stage 11.
	 */
	int[] wallCrash;
	/**
	 * Margins that keep bikeY between -halfHeight + moveUpLimit and halfHeight - moveDownLimit
	 * after each unpaused frame.
	 */
	int moveUpLimit;
	int moveDownLimit;
	/**
	 * Number of building rows kept in the ring buffers buildingTypes and buildingY; it also
	 * multiplies the per-building NPC count.
	 */
	int lcdPerBuild;
	/**
	 * Per stage, the spawn test for each NPC position is randomInt(100) <= value, so a value of 50
	 * gives 51 chances in 100.
	 */
	int[] makeNpcChance;
	/**
	 * Number of rows at the start, and near the end in mode 0, that get a building but no NPCs,
	 * items or blocks.
	 */
	int noNpcZone;
	/**
	 * Pixels the rider rises per frame during the first 8 boost frames and falls per frame during
	 * the last 8.
	 */
	int boosterMoveUp;
	int boosterMoveDown;
	/**
	 * Percent chances, tested one after the other, of the rider showing emote 1 or emote 2 after
	 * hitting an NPC; the second roll happens only when the first misses.
	 */
	int emotion1Chance;
	int emotion2Chance;
	/**
	 * Per stage, cumulative thresholds over the nine missions used in setState(3); missionData
	 * holds the target count for each [stage][mission].
	 */
	int[][] missionEnter;
	int[][] missionData;
	/**
	 * Hit box of sand and oil patches: half the width is the horizontal reach, and the height is
	 * used when the patch is lower on screen than the rider.
	 */
	int sandWidth;
	int sandHeight;
	int oilWidth;
	int oilHeight;
	int sandSpeed;
	/**
	 * Entry 0 is added to each sideways step while on oil; entry 1 is added to the forward speed
	 * cap and used as the acceleration per frame.
	 */
	int[] oilSpeeds;
	/**
	 * Extra outward offsets for the type-3 building, which is drawn with the left-side image on
	 * both sides of the road.
	 */
	int treeTermLeft;
	int treeTermRight;
	/**
	 * Grace period in seconds after a boost ends. imoTimer counts up to imoFrame * frameRate, and
	 * walls, NPCs and blocks are only tested once it is full.
	 */
	int imoFrame;
	/**
	 * Score per pickup, [0] for ordinary stages and [1] for stage 11; minusLife is the life lost
	 * per NPC hit, indexed the same way.
	 */
	int[] addedScore;
	int[] minusLife;
	int manholeWidth;
	/**
	 * Sprite width per NPC kind, used for the horizontal hit reach.
	 */
	int[] npcSizes;

	int screenWidth;
	int screenHeight;
	int halfWidth;
	int halfHeight;
	/**
	 * setState adds 2 and each paint subtracts 1. keyPressed only acts at 0 and then adds 1, so at
	 * most one key press is taken per frame and keys are ignored for the first frames of a new
	 * state.
	 */
	int inputLock;
	boolean started;
	int state;
	/**
	 * 0 during normal play; 2 while a tutorial popup waits for its key, which paint draws and
	 * keyPressed dismisses.
	 */
	int popupMode;
	int subTimer;
	/**
	 * Freezes rider movement, timers, scrolling and frameCounter. Mission completion sets it until
	 * missionTimer reaches 4, and tutorial popups set it until dismissed.
	 */
	boolean paused;
	/**
	 * Frame period in milliseconds: 10 until setState(2) sets 1000 / frameRate, for example 50 at
	 * 20 frames per second.
	 */
	int frameDelay;
	boolean stateReady;
	public GameCanvas canvas;
	public GameState gameState;
	Graphics graphics;
	Random random;

	Image roadTile;
	Image boostTile;
	Image[][] buildingImages;
	Image[] riderFrames;
	Image[] boostFrames;
	Image[][] npcFrames;
	Image[] dashFrames;
	Image[] emoteIcons;
	Image[] spareFrames;
	Image[] itemImages;
	Image pickupImage;
	Image[] blockImages;
	Image[] dialogFrame;
	Image[] hintIcons;
	Image[] hintKeys;
	Image[] goalImages;
	Image backgroundImage;
	/**
	 * Forward speed in tenths of a pixel per frame. A crash or jump sets it to 0, and it then
	 * grows by 4 per frame up to ten times the cruise speed; scrolling uses speed / 10.
	 */
	int speed;
	/**
	 * Frames left in a boost. While it is non-zero, item pickups and crashes are skipped, and
	 * scroll, road tile and the rider's height follow the boost profile.
	 */
	int boostTimer;
	int boosterLevel;
	/**
	 * Ring buffers of lcdPerBuild rows: the building type (-1 past the map end, which draws
	 * nothing) and the road y of each building's base.
	 */
	int[] buildingTypes;
	int[] buildingY;
	// rows: x, y, kind, behaviour, frame, direction
	int[][] npcData;
	/**
	 * Frames spent in the current state; setState resets it and paint advances it. The intro,
	 * tutorial script and loading steps key off exact values.
	 */
	int frameCounter;
	/**
	 * Horizontal road offset. paint shifts the road instead of the rider while the offset stays
	 * within ±(roadWidth/2 - halfWidth).
	 */
	int scrollX;
	/**
	 * Distance scrolled up the road; it is compared with building and object y values to decide
	 * visibility and when to spawn the next row.
	 */
	int scrollY;
	/**
	 * Starts at scrollY % 80 when the goal begins and grows with the scroll; once it reaches
	 * screenHeight the rider rides off the top.
	 */
	int goalScroll;
	/**
	 * Next ring slot to fill. It is also the oldest row, so paint spawns a new row when this
	 * slot's building has scrolled below the screen.
	 */
	int buildingCursor;
	/**
	 * Rows spawned so far. It selects item and block rows, drives the goal check and gives the HUD
	 * progress as buildingCount - 5.
	 */
	int buildingCount;
	int motionMode;
	/**
	 * Rider foot offset from the screen centre; the rider is drawn at halfWidth + bikeX and
	 * halfHeight + bikeY.
	 */
	int bikeX;
	int bikeY;
	/**
	 * frameCounter value when the current motion began; the step tables are indexed by the frames
	 * elapsed since then.
	 */
	int motionStartFrame;
	int emotionLevel;
	/**
	 * Starts at gameState.timeLimit. Items, crashes and bonuses change it within 0..maxLife, and
	 * reaching 0 ends the round once the crash animation has played.
	 */
	int lifeLevel;
	/**
	 * Life value at the previous HUD draw, so drawHud can flag a drop or a rise for one frame.
	 */
	int lastLife;
	int skidFrames;
	int recoverTimer;
	/**
	 * The effect timers count up to a cap and an effect is active while its timer is below it:
	 * confusion 5 s, freeze 3 s, crash 3 s and the imoFrame grace. Starting an effect means
	 * setting its timer to 0.
	 */
	int confuseTimer;
	int freezeTimer;
	int crashTimer;
	int imoTimer;
	/**
	 * 0 or 1: which way the rider falls after a crash and which bubble offset is used. A narrow
	 * miss sets it from the rider's side of the NPC.
	 */
	int facing;
	int scoreBonus;
	int moveBonus;
	int emotionBonus;
	int lifeBonus;
	/**
	 * Narrow misses since the last crash, capped at 99; bestCombo keeps its maximum for the round
	 * result.
	 */
	int comboCount;
	int shownCombo;
	int bestCombo;
	/**
	 * Frames since the combo count changed: 0 draws the number in style 1, 1 to 5 in style 0, and
	 * 6 hides it.
	 */
	int comboDisplay;
	int scoreTotal;
	// rows: talk mode, text index, timer, talk kind
	int[][] npcTalk;
	/**
	 * Kinds 0 to 8 select an emote icon above the rider; 20 to 28 select the text shown after an
	 * item pickup. emoteTimer counts down the frames it stays visible.
	 */
	int emoteKind;
	int emoteTimer;
	/**
	 * Frames the rider's bubble sprite stays queued after a narrow miss.
	 */
	int bubbleTimer;
	/**
	 * Each item's half-row. Item i appears beside building row r when itemRows[i] equals 2r (left
	 * side) or 2r + 1 (right side).
	 */
	int[] itemRows;
	/**
	 * Rows: x, y, kind, and a pickup flash counter that cycles 1, 2, 3 and back to 0 after a
	 * pickup.
	 */
	int[][] itemData;
	/**
	 * Same half-row scheme as itemRows; blockData holds x, y, kind and an unused-state field that
	 * is reset to 0.
	 */
	int[] blockRows;
	int[][] blockData;
	boolean inManhole;
	/**
	 * 15 means no banner. 0 to 14 animate the boost banner, and the boost itself starts on frame
	 * 14.
	 */
	int bannerFrame;
	/**
	 * 0 to 2 are the rising frames of a jump and 3 means not jumping; paint advances it by one per
	 * unpaused frame.
	 */
	int jumpFrame;
	/**
	 * From gameState.roundType; 0 is the normal run with missions and a finite stage, the tutorial
	 * forces 0, and other modes wrap buildingCount.
	 */
	int gameMode;
	boolean tutorial;
	int tutorialStep;
	int blinkFrame;
	int starCount;
	// entries: {kind, frame, x, y, anchor}, sorted by y
	int[][] drawQueue;
	int drawCount;
	int stageIndex;
	/**
	 * Counts of the 10, 50 and 100 money items picked up, handed to gameState.pieces at the end.
	 */
	int[] collected;
	/**
	 * -1 until the mission card picks one; 0 to 5 collect item kinds 3 to 8, 6 and 7 collect kinds
	 * 0 and 1, and 8 is a combo target.
	 */
	int missionIndex;
	/**
	 * Frames since the last mission progress, capped at 2 * frameRate. Below 5 it shows the
	 * completion panel and blocks steering input.
	 */
	int missionTimer;
	boolean missionDone;
	int missionProgress;
	/**
	 * Set during checkCollisions while the rider overlaps sand or oil, and cleared again at the
	 * start of each call.
	 */
	boolean onSand;
	boolean onOil;
	int[] crowdOrder;
	int pickupIndex;
	/**
	 * Makes drawSpeech use red; set only around one speech call.
	 */
	boolean redText;
	/**
	 * Scratch holder for images drawn once and not kept in a table.
	 */
	Image tempImage;

	/**
	 * Each array's size is read from a _LEN key, or from _ROW and _COL keys, before its data.
	 * Two-dimensional tables are filled one row at a time from keys ending in the row number, such
	 * as NPCENTER_DATA_0. Nothing is assigned unless loadFile returns 0, so a failed load leaves
	 * every table null.
	 */
	public void loadConfig()
	{
		ConfigFile cf = new ConfigFile();
		int ret;

		ret = cf.loadFile("/res/Bicycleinfo.txt");

		if(ret == 0) {
			frameRate = cf.getInt("FPS");
			int len1 = cf.getInt("EMOTION_PER_COMBO_LEN");
			comboScores = new int[len1];
			cf.getIntArray("EMOTION_PER_COMBO_DATA", comboScores);

			int rows, cols;

			rows = cf.getInt("NPCENTER_ROW");
			cols = cf.getInt("NPCENTER_COL");
			npcSpawnRows = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("NPCENTER_DATA_" + i, npcSpawnRows[i]);
			}

			airRates = new int[cf.getInt("AIRATE_LEN")];
			cf.getIntArray("AIRATE_DATA", airRates);

			rows = cf.getInt("NPCPERBUILD_ROW");
			cols = cf.getInt("NPCPERBUILD_COL");
			npcPerBuild = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("NPCPERBUILD_DATA_" + i, npcPerBuild[i]);
			}

			roadWidth = cf.getInt("MAPWIDTH");

			rows = cf.getInt("ITEMENTER_ROW");
			cols = cf.getInt("ITEMENTER_COL");
			itemSpawnRows = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("ITEMENTER_DATA_" + i, itemSpawnRows[i]);
			}

			totalItems = new int[cf.getInt("TOTALITEM_LEN")];
			cf.getIntArray("TOTALITEM_DATA", totalItems);

			rows = cf.getInt("ITEMEFFECT_ROW");
			cols = cf.getInt("ITEMEFFECT_COL");
			itemEffects = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("ITEMEFFECT_DATA_" + i, itemEffects[i]);
			}

			rows = cf.getInt("BLOCKENTER_ROW");
			cols = cf.getInt("BLOCKENTER_COL");
			blockSpawnRows = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("BLOCKENTER_DATA_" + i, blockSpawnRows[i]);
			}

			totalBlocks = new int[cf.getInt("TOTALBLOCK_LEN")];
			cf.getIntArray("TOTALBLOCK_DATA", totalBlocks);

			rows = cf.getInt("BLOCKEFFECT_ROW");
			cols = cf.getInt("BLOCKEFFECT_COL");
			blockEffects = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("BLOCKEFFECT_DATA_" + i, blockEffects[i]);
			}

			rows = cf.getInt("NPCTALK_ROW");
			cols = cf.getInt("NPCTALK_COL");
			npcTalkRows = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("NPCTALK_DATA_" + i, npcTalkRows[i]);
			}

			mapSizes = new int[cf.getInt("MAPSIZE_LEN")];
			cf.getIntArray("MAPSIZE_DATA", mapSizes);

			boosterSpeed = cf.getInt("BOOSTERSPEED");
			defaultSpeed = cf.getInt("DEFAULTSPEED");

			boosterFrames = new int[cf.getInt("BOOSTERFRAME_LEN")];
			cf.getIntArray("BOOSTERFRAME_DATA", boosterFrames);

			termBuilding = cf.getInt("TERMBUILDING");

			buildingHeights = new int[cf.getInt("BUILDINGHEIGHT_LEN")];
			cf.getIntArray("BUILDINGHEIGHT_DATA", buildingHeights);

			bikeMoveSteps = new int[cf.getInt("BICYCLEMOVE_LEN")];
			cf.getIntArray("BICYCLEMOVE_DATA", bikeMoveSteps);

			bikeDashSteps = new int[cf.getInt("BICYCLEDASH_LEN")];
			cf.getIntArray("BICYCLEDASH_DATA", bikeDashSteps);

			rows = cf.getInt("ANIPERMOVE_ROW");
			cols = cf.getInt("ANIPERMOVE_COL");
			aniPerMove = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("ANIPERMOVE_DATA_" + i, aniPerMove[i]);
			}

			maxEmotion = cf.getInt("MAXEMOTION");
			maxLife = cf.getInt("MAXLIFE");
			crashAreaHeight = cf.getInt("CRASHAREAHEIGHT");
			crashAreaTerm = cf.getInt("CRASHAREATERM");
			threatLength = cf.getInt("THREATLENGTH");
			luckySkill = cf.getInt("LUCKYSKILL");
			dexSkill = cf.getInt("DEXSKILL");
			thrillSkill = cf.getInt("THRILLSKILL");
			staminaSkill = cf.getInt("STAMINASKILL");

			// Fixed two-entry arrays: index 0 for ordinary stages and 1 for stage 11, matching the
			// stageIndex == 11 ? 1 : 0 lookups elsewhere.
			wallCrash = new int[2];
			cf.getIntArray("WALLCRASH", wallCrash);

			moveUpLimit = cf.getInt("MOVEUPLIMIT");
			moveDownLimit = cf.getInt("MOVEDOWNLIMIT");
			lcdPerBuild = cf.getInt("LCDPERBUILD");

			makeNpcChance = new int[cf.getInt("MAKENPC_LEN")];
			cf.getIntArray("MAKENPC_DATA", makeNpcChance);

			noNpcZone = cf.getInt("NONPC");
			boosterMoveUp = cf.getInt("BOOSTERMOVEUP");
			boosterMoveDown = cf.getInt("BOOSTERMOVEDOWN");
			emotion1Chance = cf.getInt("EMOTION1");
			emotion2Chance = cf.getInt("EMOTION2");

			rows = cf.getInt("MISSIONENTER_ROW");
			cols = cf.getInt("MISSIONENTER_COL");
			missionEnter = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("MISSIONENTER_DATA_" + i, missionEnter[i]);
			}

			rows = cf.getInt("MISSIONDATA_ROW");
			cols = cf.getInt("MISSIONDATA_COL");
			missionData = new int[rows][cols];

			for(int i = 0; i < rows; i++) {
				cf.getIntArray("MISSIONDATA_DATA_" + i, missionData[i]);
			}

			sandWidth = cf.getInt("SANDWIDTH");
			sandHeight = cf.getInt("SANDHEIGHT");
			oilWidth = cf.getInt("OILWIDTH");
			oilHeight = cf.getInt("OILHEIGHT");
			sandSpeed = cf.getInt("SANDSPEED");

			oilSpeeds = new int[2];
			oilSpeeds[0] = cf.getInt("OILSPEED0");
			oilSpeeds[1] = cf.getInt("OILSPEED1");

			treeTermLeft = cf.getInt("TREETERM_LEFT");
			treeTermRight = cf.getInt("TREETERM_RIGHT");
			imoFrame = cf.getInt("IMOFRAME");

			addedScore = new int[2];
			cf.getIntArray("ADDEDSCORE", addedScore);

			minusLife = new int[2];
			cf.getIntArray("MINUSLIFE", minusLife);

			manholeWidth = cf.getInt("MANHOLEWIDTH");
			npcSizes = new int[cf.getInt("NPCSIZE_LEN")];
			cf.getIntArray("NPCSIZE_DATA", npcSizes);
		}
	}

	/**
	 * Fixes the constants, copies the tutorial flag, stage and round mode from gameState, reads
	 * both text files and enters loading state 1. The config tables are not read here; they are
	 * filled on loading frame 10.
	 */
	public BikeScene(GameCanvas canvas, GameState gameState, boolean restart)
	{
		anchorTopLeft = 20;
		anchorTopCenter = 17;
		anchorTopRight = 24;
		anchorMidLeft = 6;
		anchorCenter = 3;
		anchorMidRight = 10;
		anchorBottomLeft = 36;
		anchorBottomCenter = 33;
		anchorBottomRight = 40;
		stateLoading = 1;
		stateIntro = 2;
		stateMission = 3;
		stateCountdown = 4;
		statePlaying = 5;
		stateGoal = 6;
		stateGameOver = 7;
		stateTutorialEnd = 8;
		itemDrink = 0;
		itemChocolate = 1;
		itemJunkFood = 2;
		itemStar1 = 3;
		itemStar5 = 4;
		itemStar10 = 5;
		itemMoney10 = 6;
		itemMoney50 = 7;
		itemMoney100 = 8;
		itemConfuse = 9;
		itemFreeze = 10;
		itemNone = 11;
		moveStraight = 0;
		moveRight = 1;
		moveLeft = 2;
		moveRightArmed = 3;
		moveLeftArmed = 4;
		moveDashRight = 5;
		moveUp = 7;
		moveDown = 8;
		moveSkid = 9;
		moveDashLeft = 6;
		moveJump = 10;
		roadMargin = 50;
		blockBarrier = 0;
		blockDebris = 1;
		blockManhole = 2;
		blockSand = 3;
		blockOil = 4;
		blockCone = 5;
		blockConeDown = 6;
		blockNone = 7;
		spawnSlots = new short[][]{{15, 84}, {26, 32}, {57, 67}, {66, 15}, {98, 47}, {120, 77}, {132, 16}, {158, 54},
				{188, 22}, {190, 75}};
		baseOffset = -12;
		bubblePadding = 5;
		emoteRise = 54;
		npcWalkLeft = 0;
		npcWalkRight = 1;
		npcApproach = 2;
		npcApproachAlt = 3;
		npcIdle = 4;
		npcIdleAlt = 5;
		npcChase = 6;
		npcEmpty = 10;
		queueItem = 20;
		npcKnocked = 30;
		sideMargin = 50;
		bannerLength = 15;
		bubbleOffsets = new short[][][]{{{-2, -35}, {5, -34}, {-8, -32}}, {{2, -35}, {8, -32}, {-5, -34}}};
		npcHeadHeights = new byte[]{45, 48, 57, 49, 51, 54, 52, 50, 51, 48, 52};
		bannerSlide = new byte[]{51, 33, 61};
		flashLength = 15;
		comboFrames = 6;
		jumpFrames = 3;
		queueBlock = 21;
		speechAnchor = 33;
		introEndFrame = 30;
		labelOffset = 34;
		hintFrames = 6;
		tutorialPages = new int[][]{{0, 2}, {2, 4}, {0, 0}, {6, 5}, {11, 2}, {0, 0}, {13, 3}, {16, 6}, {22, 4}, {0, 0},
				{26, 4}, {30, 5}, {35, 2}};
		tileSize = 80;
		stripeStep = 2;
		gateHalfWidth = 42;
		crowdPositions = new short[][]{{22, 63}, {40, 30}, {113, 109}, {157, 63}};
		started = false;
		random = new Random();
		collected = new int[3];
		this.canvas = canvas;
		this.gameState = gameState;
		frameDelay = 10;
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		jumpSlot = 30;
		dashSlot = 31;
		boosterSlot = 32;
		spareSlot = 33;
		luckySlot = 34;
		dexSlot = 35;
		thrillSlot = 36;
		staminaSlot = 37;
		tutorial = gameState.tutorial;
		stageIndex = gameState.level;
		gameMode = gameState.roundType;
		tutorialTexts = canvas.readTextLines("/res/c0");
		messageCache = new String[42];
		npcTalkTexts = canvas.readTextLines("/res/c2");
		// state is still 0 here, so releaseState falls to its default case and frees nothing.
		setState(1);
	}

	/**
	 * Leaving play outside the tutorial keeps the play images, because the goal and game-over
	 * states still draw NPCs, items and the rider. States 6 and 7 fall through to the shared end
	 * block; every other state returns before it. Exceptions are only printed, so a failed load
	 * leaves the new state set but half prepared.
	 */
	public void setState(int newState)
	{
		// Adds two frames of key lockout so a key held over a state change does not act on the new
		// state.
		inputLock += 2;
		try {
			if (tutorial || state != 5) {
				releaseState();
			}
			state = newState;
			popupMode = 0;
			subTimer = 0;
			stateReady = false;
			frameCounter = 0;
			switch (state) {
				case 1:
					canvas.loadQuestion();
					canvas.loadDigitImages();
					return;
				case 2:
					canvas.loadPanelImages();
					frameDelay = 1000 / frameRate;
					stateReady = true;
					boostTimer = 0;
					boosterLevel = gameState.cells[boosterSlot] + gameState.cells[boosterSlot];
					scoreBonus = gameState.cells[luckySlot] * luckySkill;
					moveBonus = gameState.cells[dexSlot] * dexSkill;
					emotionBonus = gameState.cells[thrillSlot] * thrillSkill;
					lifeBonus = gameState.cells[staminaSlot] * staminaSkill;
					motionMode = 0;
					bikeX = 0;
					bikeY = screenHeight;
					motionStartFrame = 0;
					emotionLevel = 0;
					lifeLevel = gameState.timeLimit;
					lastLife = lifeLevel;
					// Timers start at their caps, which means no effect is running; for example, a
					// crashTimer of exactly 3 * frameRate is the resting value that drawRider and
					// checkCollisions test for.
					recoverTimer = 2 * frameRate;
					confuseTimer = 5 * frameRate;
					freezeTimer = 3 * frameRate;
					crashTimer = 3 * frameRate;
					imoTimer = imoFrame * frameRate;
					inManhole = false;
					comboCount = 0;
					shownCombo = 0;
					bestCombo = 0;
					scoreTotal = gameState.bonus;
					// 6 hides the combo number, 15 means no banner and 3 means no jump.
					comboDisplay = 6;
					emoteKind = 0;
					emoteTimer = 0;
					bannerFrame = 15;
					jumpFrame = 3;
					starCount = 0;
					tutorialStep = 0;
					// Speed is kept in tenths, so a cruise of 8 pixels per frame is stored as 80;
					// the tutorial always cruises at 10.
					speed = (tutorial ? 10 : defaultSpeed) * 10;
					if (tutorial) {
						gameMode = 0;
						// The tutorial skips the mission card and countdown. The nested call
						// builds the play tables with state already 5, and the assignments after
						// it still run.
						setState(5);
					} else {
						dialogFrame = null;
						hintIcons = null;
						hintKeys = null;
					}
					scrollX = 0;
					scrollY = 0;
					buildingCursor = 0;
					buildingCount = 0;
					missionProgress = 0;
					missionTimer = 2 * frameRate;
					missionDone = false;
					missionIndex = -1;
					return;
				case 3:
					{
						canvas.loadFinalImages();
						// Picks the first mission whose cumulative threshold exceeds a 0..99 roll;
						// with thresholds {20, 40, ...}, a roll of 30 gives mission 1. A roll past
						// all nine leaves 9, which no mission switch handles.
						int roll = randomInt(100);
						int mission;
						for (mission = 0; mission < 9 && roll >= missionEnter[stageIndex][mission]; mission++) {}
						missionIndex = mission;
						return;
					}
				case 4:
				case 5:
					{
						// The tables are built on entry to the countdown. Entering play from it
						// outside the tutorial returns early so they are not rebuilt; the tutorial
						// enters play straight from the intro, so it builds them here.
						if (state == 4) {
							canvas.loadAaImages();
						}
						if (!tutorial && state == 5) {
							return;
						}
						stateReady = true;
						buildingTypes = new int[lcdPerBuild];
						buildingY = new int[lcdPerBuild];
						// Kind 10 marks every slot as empty until spawnRow fills it.
						npcData = new int[6][lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex])];
						npcTalk = new int[4][lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex])];
						for (int i = 0; i < lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]); i++) {
							npcData[2][i] = 10;
						}
						if (totalItems[stageIndex] != 0) {
							// Spreads items over the stage in half-rows. With mapSizes 100 and 5
							// items, spacing is 10, and item 2 lands on a half-row between 40 and
							// 59, beside building rows 20 to 29.
							int spacing = mapSizes[stageIndex] / (totalItems[stageIndex] + 5);
							itemRows = new int[totalItems[stageIndex]];
							itemData = new int[4][totalItems[stageIndex]];
							for (int i = 0; i < totalItems[stageIndex]; i++) {
								itemRows[i] = i * spacing * 2 + randomInt(spacing * 2);
								itemData[2][i] = 11;
								itemData[3][i] = 0;
							}
						}
						// Blocks use the same spread; the divisor is always at least 5, and
						// randomInt returns 0 when spacing is 0.
						int spacing = mapSizes[stageIndex] / (totalBlocks[stageIndex] + 5);
						blockRows = new int[totalBlocks[stageIndex]];
						blockData = new int[4][totalBlocks[stageIndex]];
						for (int i = 0; i < totalBlocks[stageIndex]; i++) {
							blockRows[i] = i * spacing * 2 + randomInt(spacing * 2);
							blockData[2][i] = 7;
						}
						drawQueue = new int[3 + lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex])
								+ totalItems[stageIndex] + totalBlocks[stageIndex]][5];
						// Fills the whole ring so buildings cover the screen before play begins.
						for (int i = 0; i < lcdPerBuild; i++) {
							spawnRow();
						}
						return;
					}
				case 6:
					{
						// random order of the four cheering NPCs at the goal
						crowdOrder = new int[4];
						// Rejection sampling: a pick already among the first count entries is
						// drawn again, so the four entries end as a permutation of 0 to 3.
						int count = 0;
						while (count < 4) {
							while (true) {
								int pick = randomInt(4);
								int j;
								for (j = 0; j < count && pick != crowdOrder[j]; j++) {}
								if (count <= 0 || j == count) {
									crowdOrder[count] = pick;
									count++;
									break;
								}
							}
						}
						// Start the goal offset at the road-tile phase, so the goal art lines up
						// with the 80-pixel road tiles.
						goalScroll = scrollY % 80;
						goalImages = new Image[3];
						goalImages[0] = canvas.loadPackImage("abc", 0);
						goalImages[1] = canvas.loadPackImage("abc", 1);
						goalImages[2] = canvas.loadPackImage("abc", 2);
						break;
					}
				case 7:
					break;
				default:
					return;
			}
			// Only the goal and game-over states reach this point. gameState.score takes the
			// remaining life and won is true only for the goal state.
			canvas.loadGameOver();
			gameState.hits = starCount;
			gameState.bestCombo = bestCombo;
			gameState.pieces = collected;
			gameState.bonus = scoreTotal;
			gameState.score = lifeLevel;
			gameState.won = state == 6;
			gameState.tutorial = tutorial;
			gameState.hasBonus = missionDone;
			canvas.roundState = gameState;
			GameCanvas.flagsEnabled[0] = 0;
			canvas.updateRoundResult();
			GameCanvas.saveAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees only what the state being left loaded. The rider frames and road tile are kept across
	 * states, and states 2, 3, 6 and 7 free nothing here.
	 */
	public void releaseState()
	{
		try {
			switch (state) {
				case 1:
					canvas.releaseHudImages();
					break;
				case 4:
					canvas.releaseAaImages();
					break;
				case 5:
					boostFrames = null;
					npcFrames = null;
					emoteIcons = null;
					spareFrames = null;
					itemImages = null;
					pickupImage = null;
					blockImages = null;
					canvas.releaseDigits();
					canvas.releaseFinalImages();
					backgroundImage = null;
					dialogFrame = null;
					hintIcons = null;
					hintKeys = null;
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frame groups in npcFrames: 3 to 6 walk left, 7 to 10 walk right and 11 to 14 face forward.
	 * Approach behaviours choose a group from where the rider is; chase also rewrites the
	 * two-digit direction in npcData[5].
	 */
	public void updateNpcFacing(int npc)
	{
		switch (npcData[3][npc] % 100) {
			case 0:
				npcData[4][npc] = 3;
				break;
			case 1:
				npcData[4][npc] = 7;
				break;
			case 2:
			case 3:
				// halfWidth + bikeX is the rider's screen x and the bracketed sum is the NPC's.
				// With a tolerance of 3, a rider at 120 and an NPC at 100 differ by 20, so the NPC
				// turns right (frame 7).
				if (halfWidth + bikeX - (npcData[0][npc] + scrollX + halfWidth) >= aniPerMove[stageIndex == 11 ? 1 : 0][2]) {
					npcData[4][npc] = 7;
					break;
				}
				if (halfWidth + bikeX - (npcData[0][npc] + scrollX + halfWidth) <= -aniPerMove[stageIndex == 11 ? 1 : 0][2]) {
					npcData[4][npc] = 3;
					break;
				}
				npcData[4][npc] = 11;
				break;
			case 4:
			case 5:
				npcData[4][npc] = 11;
				break;
			case 6:
				// npcData[5] packs the chase direction as two digits, tens for y and units for x.
				// Each digit is 0, 1 or 2, and updateNpcs subtracts 1 to get a step of -1, 0 or
				// +1; 11 means standing still.
				npcData[5][npc] = 11;
				npcData[4][npc] = 3;
				// Compares the rider's screen y with the NPC's; the x test that adjusts the units
				// digit runs only in the second branch.
				if (halfHeight + bikeY - (screenHeight - npcData[1][npc] + scrollY) >= aniPerMove[stageIndex == 11 ? 1 : 0][2]) {
					npcData[5][npc] += 10;
					npcData[4][npc] = 11;
					break;
				}
				if (halfHeight + bikeY - (screenHeight - npcData[1][npc] + scrollY) <= -aniPerMove[stageIndex == 11 ? 1 : 0][2]) {
					npcData[5][npc] += 10;
					npcData[4][npc] = 11;
					if (halfWidth + bikeX - (npcData[0][npc] + scrollX + halfWidth) >= aniPerMove[stageIndex == 11 ? 1 : 0][2]) {
						npcData[5][npc]++;
						npcData[4][npc] = 7;
						break;
					}
					if (halfWidth + bikeX - (npcData[0][npc] + scrollX + halfWidth) <= -aniPerMove[stageIndex == 11 ? 1 : 0][2]) {
						npcData[5][npc]--;
						npcData[4][npc] = 3;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fills the ring slot at buildingCursor: a random building type whose base sits above the
	 * previous slot, then left NPCs, items and blocks, right ones, and an optional mission item.
	 * Finally it advances the cursor and buildingCount. paint calls it when the oldest row scrolls
	 * off, and setState calls it lcdPerBuild times when the tables are built.
	 */
	public void spawnRow()
	{
		// Spawn slots already taken beside this building, so NPCs, items and blocks on one side
		// never share a position; ten entries match the ten slots.
		int[] usedSlots = new int[10];
		buildingTypes[buildingCursor] = randomInt(4);
		// Base y is the previous slot's y plus the gap plus the previous building's height; for
		// example 300 + 10 + 90 gives 400. max(0, …) maps type -1 to height index 0.
		buildingY[buildingCursor] = buildingY[(buildingCursor + lcdPerBuild - 1) % lcdPerBuild] + termBuilding
				+ buildingHeights[max(0, buildingTypes[(buildingCursor + lcdPerBuild - 1) % lcdPerBuild])];
		// Rows past the end of the map get type -1, which drawBuildings leaves blank.
		if (buildingCount > mapSizes[stageIndex] + 2) {
			buildingTypes[buildingCursor] = -1;
		}
		if (gameMode == 0) {
			// In mode 0, the first noNpcZone rows and the rows near the end get only a building.
			if (buildingCount < noNpcZone || buildingCount > mapSizes[stageIndex] - noNpcZone + 5) {
				buildingCount++;
				buildingCursor = (buildingCursor + 1) % lcdPerBuild;
				return;
			}
		} else {
			// Other modes advance the count before placing anything and wrap it back to noNpcZone
			// + 1 at mapSizes - noNpcZone.
			buildingCount++;
			if (buildingCount == mapSizes[stageIndex] - noNpcZone) {
				buildingCount = noNpcZone + 1;
			}
			if (buildingCount < noNpcZone) {
				buildingCursor = (buildingCursor + 1) % lcdPerBuild;
				return;
			}
		}
		// NPCs on the left side
		for (int i = 0; i < npcPerBuild[0][stageIndex]; i++) {
			// The tutorial and the goal state spawn no NPCs. The test is <=, so a chance of 50
			// passes 51 rolls out of 100.
			if (!tutorial && state != 6 && randomInt(100) <= makeNpcChance[stageIndex]) {
				int slot;
				int j;
				// Draws slots until one differs from those chosen for the earlier NPCs on this
				// side; the first NPC takes any slot.
				do {
					slot = randomInt(10);
					for (j = 0; j < i && usedSlots[j] != slot; j++) {}
				} while (i > 0 && j != i);
				usedSlots[i] = slot;
				// With 2 left and 2 right NPCs per building and cursor 3, the left NPCs use slots
				// 12 and 13 and the right ones 14 and 15.
				int npc = buildingCursor * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]) + i;
				// Integer arithmetic pulls the slot inward as the road widens. With roadWidth 400
				// and slot x 98: -200 + 148 - 98*200/528 (37) gives -89.
				npcData[0][npc] = -(roadWidth >> 1) + (50 + spawnSlots[slot][0]) - spawnSlots[slot][0] * (roadWidth >> 1) / 528;
				// Places the NPC below the building's base y by the slot's y scaled to the
				// building's height; a height of 89 uses the slot value unchanged.
				npcData[1][npc] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
				int roll = randomInt(100);
				int kind;
				for (kind = 0; kind < 10 && roll >= npcSpawnRows[stageIndex][kind]; kind++) {}
				// A roll past all ten thresholds gives kind 10, the empty marker, so the slot
				// stays blank.
				npcData[2][npc] = kind;
				switch (npcData[2][npc]) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						{
							int behaviourRoll = randomInt(100);
							int behaviour;
							for (behaviour = 0; behaviour < 10 && behaviourRoll >= airRates[behaviour]; behaviour++) {}
							npcData[3][npc] = behaviour;
							break;
						}
					case 9:
						// Kind 9 only walks left or right.
						npcData[3][npc] = randomInt(2);
						break;
					default:
						break;
				}
				// Variants 5 and 3 are folded into 4 and 2, so only the base behaviours are
				// stored.
				if (npcData[3][npc] == 5) {
					npcData[3][npc] = 4;
				}
				if (npcData[3][npc] == 3) {
					npcData[3][npc] = 2;
				}
				// Resets the frame, sets the facing group and clears the talk kind so the NPC
				// greets once it comes into view.
				npcData[4][npc] = 0;
				updateNpcFacing(npc);
				npcTalk[3][npc] = 0;
			}
		}
		// items on the left side
		if (totalItems[stageIndex] != 0 && !tutorial) {
			for (int i = 0; i < itemRows.length; i++) {
				// Left-side items use even half-rows: 2 * buildingCount.
				if (itemRows[i] == buildingCount * 2) {
					int slot;
					int j;
					do {
						slot = randomInt(10);
						// Avoids the slots of all left NPC positions. Entries for positions whose
						// NPC did not spawn are still 0, so slot 0 is also avoided then.
						for (j = 0; j < npcPerBuild[0][stageIndex] && usedSlots[j] != slot; j++) {}
					} while (j != npcPerBuild[0][stageIndex]);
					usedSlots[npcPerBuild[0][stageIndex]] = slot;
					itemData[0][i] = -(roadWidth >> 1) + (50 + spawnSlots[slot][0]) - spawnSlots[slot][0] * (roadWidth >> 1) / 528;
					itemData[1][i] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
					int roll = randomInt(100);
					int kind;
					// A roll past all eleven thresholds gives kind 11, which is never drawn or
					// picked up.
					for (kind = 0; kind < 11 && roll >= itemSpawnRows[stageIndex][kind]; kind++) {}
					itemData[2][i] = kind;
					itemData[3][i] = 0;
				}
			}
		}
		// blocks on the left side
		for (int i = 0; i < totalBlocks[stageIndex]; i++) {
			if (blockRows[i] == buildingCount * 2 && !tutorial) {
				int slot;
				int j;
				do {
					slot = randomInt(10);
					// Blocks also avoid the slot recorded for an item at index npcPerBuild[0].
					for (j = 0; j < npcPerBuild[0][stageIndex] + 1 && usedSlots[j] != slot; j++) {}
				} while (j != npcPerBuild[0][stageIndex] + 1);
				blockData[0][i] = -(roadWidth >> 1) + (50 + spawnSlots[slot][0]) - spawnSlots[slot][0] * (roadWidth >> 1) / 528;
				blockData[1][i] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
				int roll = randomInt(100);
				int kind;
				for (kind = 0; kind < blockSpawnRows[stageIndex].length && roll >= blockSpawnRows[stageIndex][kind]; kind++) {}
				// A roll past every threshold maps to 7, the empty block.
				blockData[2][i] = kind == blockSpawnRows[stageIndex].length ? 7 : kind;
				blockData[3][i] = 0;
			}
		}
		// NPCs on the right side
		for (int i = 0; i < npcPerBuild[1][stageIndex]; i++) {
			if (!tutorial && state != 6 && randomInt(100) <= makeNpcChance[stageIndex]) {
				int slot;
				int j;
				do {
					slot = randomInt(10);
					for (j = 0; j < i && usedSlots[j] != slot; j++) {}
				} while (i > 0 && j != i);
				usedSlots[i] = slot;
				// Right-side NPCs follow the left ones within the building's group of slots.
				int npc = buildingCursor * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]) + npcPerBuild[0][stageIndex] + i;
				// The left-side formula mirrored, so the same slot lands at the same distance from
				// the right edge.
				npcData[0][npc] = (roadWidth >> 1) - (50 + spawnSlots[slot][0]) + spawnSlots[slot][0] * (roadWidth >> 1) / 528;
				npcData[1][npc] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
				int roll = randomInt(100);
				int kind;
				for (kind = 0; kind < 10 && roll >= npcSpawnRows[stageIndex][kind]; kind++) {}
				npcData[2][npc] = kind;
				switch (npcData[2][npc]) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						{
							int behaviourRoll = randomInt(100);
							int behaviour;
							for (behaviour = 0; behaviour < 10 && behaviourRoll >= airRates[behaviour]; behaviour++) {}
							npcData[3][npc] = behaviour;
							break;
						}
					case 9:
						npcData[3][npc] = randomInt(2);
						break;
					default:
						break;
				}
				if (npcData[3][npc] == 5) {
					npcData[3][npc] = 4;
				}
				if (npcData[3][npc] == 3) {
					npcData[3][npc] = 2;
				}
				npcData[4][npc] = 0;
				updateNpcFacing(npc);
				npcTalk[3][npc] = 0;
			}
		}
		// items on the right side
		if (totalItems[stageIndex] != 0 && !tutorial) {
			for (int i = 0; i < itemRows.length; i++) {
				// Right-side items use odd half-rows: 2 * buildingCount + 1.
				if (itemRows[i] == buildingCount * 2 + 1) {
					int slot;
					int j;
					do {
						slot = randomInt(10);
						for (j = 0; j < npcPerBuild[1][stageIndex] && usedSlots[j] != slot; j++) {}
					} while (j != npcPerBuild[1][stageIndex]);
					usedSlots[npcPerBuild[1][stageIndex]] = slot;
					itemData[0][i] = (roadWidth >> 1) - (50 + spawnSlots[slot][0]) + spawnSlots[slot][0] * (roadWidth >> 1) / 528;
					itemData[1][i] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
					int roll = randomInt(100);
					int kind;
					for (kind = 0; kind < 11 && roll >= itemSpawnRows[stageIndex][kind]; kind++) {}
					itemData[2][i] = kind;
					itemData[3][i] = 0;
				}
			}
		}
		// blocks on the right side
		for (int i = 0; i < totalBlocks[stageIndex]; i++) {
			if (blockRows[i] == buildingCount * 2 + 1 && !tutorial) {
				int slot;
				int j;
				do {
					slot = randomInt(10);
					for (j = 0; j < npcPerBuild[1][stageIndex] + 1 && usedSlots[j] != slot; j++) {}
				} while (j != npcPerBuild[1][stageIndex] + 1);
				blockData[0][i] = (roadWidth >> 1) - (50 + spawnSlots[slot][0]) + spawnSlots[slot][0] * (roadWidth >> 1) / 528;
				blockData[1][i] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
				int roll = randomInt(100);
				int kind;
				for (kind = 0; kind < blockSpawnRows[stageIndex].length && roll >= blockSpawnRows[stageIndex][kind]; kind++) {}
				blockData[2][i] = kind == blockSpawnRows[stageIndex].length ? 7 : kind;
				blockData[3][i] = 0;
			}
		}
		// mission item placed in the first item slot
		if (missionIndex >= 0 && missionIndex < 8) {
			// Only in mode 0 outside the tutorial. With mapSizes 100 and a target of 4, a mission
			// item appears on every row divisible by 20, overwriting item 0 wherever it was.
			if (gameMode == 0 && !tutorial && buildingCount % (mapSizes[stageIndex] / (missionData[stageIndex][missionIndex] + 1)) == 0) {
				int slot = randomInt(10);
				if (randomInt(2) == 0) {
					itemData[0][0] = -(roadWidth >> 1) + (50 + spawnSlots[slot][0]) - spawnSlots[slot][0] * (roadWidth >> 1) / 528;
				} else {
					itemData[0][0] = (roadWidth >> 1) - (50 + spawnSlots[slot][0]) + spawnSlots[slot][0] * (roadWidth >> 1) / 528;
				}
				itemData[1][0] = buildingY[buildingCursor] - spawnSlots[slot][1] * buildingHeights[max(0, buildingTypes[buildingCursor])] / 89;
				// Missions 0 to 5 collect item kinds 3 to 8, and missions 6 and 7 collect kinds 0
				// and 1.
				switch (missionIndex) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						itemData[2][0] = 3 + missionIndex;
						break;
					case 6:
					case 7:
						itemData[2][0] = missionIndex - 6;
						break;
					default:
						break;
				}
				itemData[3][0] = 0;
			}
		}
		if (gameMode == 0) {
			buildingCount++;
		} else {
			buildingCount++;
			if (buildingCount == mapSizes[stageIndex] - noNpcZone) {
				buildingCount = noNpcZone + 1;
			}
		}
		buildingCursor = (buildingCursor + 1) % lcdPerBuild;
	}

	/**
	 * Clears the sand and oil flags and, when not boosting, tests items first. Walls, NPCs and
	 * blocks are tested only when neither a crash nor the post-boost grace is running. Each test
	 * is a box overlap: |dx| < reachX and |dy| < reachY between the rider's foot point and the
	 * object's.
	 */
	public void checkCollisions()
	{
		onSand = false;
		onOil = false;
		// During a boost nothing is picked up and nothing crashes.
		if (boostTimer > 0) {
			return;
		}
		for (int i = 0; i < totalItems[stageIndex]; i++) {
			// Only entries within half a screen of the visible area are tested; consumed items
			// (kind 11) and flashing ones are skipped.
			if (itemData[3][i] == 0 && itemData[2][i] != 11 && itemData[0][i] + scrollX + halfWidth > -halfWidth
					&& itemData[0][i] + scrollX + halfWidth < screenWidth + halfWidth && screenHeight - itemData[1][i] + scrollY > -halfHeight) {
				int reachX = 0;
				switch (motionMode) {
					case 0:
					case 3:
					case 4:
					case 7:
					case 8:
					case 9:
					case 10:
						// + binds tighter than >>, so reach is half the summed widths: (20 + 30)
						// >> 1 is 25. Rider frame pairs are 0-1 straight, 2-3 right and 4-5 left,
						// alternating every two frames.
						reachX = itemImages[itemData[2][i]].getWidth() + riderFrames[0 + frameCounter % 4 / 2].getWidth() >> 1;
						break;
					case 1:
					case 5:
						reachX = itemImages[itemData[2][i]].getWidth() + riderFrames[2 + frameCounter % 4 / 2].getWidth() >> 1;
						break;
					case 2:
					case 6:
						reachX = itemImages[itemData[2][i]].getWidth() + riderFrames[4 + frameCounter % 4 / 2].getWidth() >> 1;
						break;
					default:
						break;
				}
				// Sprites are anchored at their feet. When the item is higher on screen, the
				// rider's height is the overlap span; otherwise the item's height is.
				int reachY = screenHeight - itemData[1][i] + scrollY < halfHeight + bikeY
						? riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getHeight() : itemImages[itemData[2][i]].getHeight();
				if (abs(halfWidth + bikeX - (itemData[0][i] + scrollX + halfWidth)) < reachX
						&& abs(halfHeight + bikeY - (screenHeight - itemData[1][i] + scrollY)) < reachY) {
					pickupIndex = -1;
					// Kind 2 shows emote 4 and the other collectible kinds emote 0, then a
					// one-second pickup text, kinds 20 to 28 in paint.
					if (itemData[2][i] <= 8) {
						if (itemData[2][i] == 2) {
							triggerEmote(-1, 4);
						} else {
							triggerEmote(-1, 0);
						}
						switch (itemData[2][i]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
								emoteKind = itemData[2][i] + 20;
								emoteTimer = 1 * frameRate;
								break;
							default:
								break;
						}
					}
					// Life is clamped to 0..maxLife and lifeBonus is added on every pickup: life
					// 50, effect -10 and bonus 2 give 42.
					lifeLevel = min(maxLife, max(0, lifeLevel + itemEffects[0][itemData[2][i]] + lifeBonus));
					emotionLevel = min(maxEmotion, max(0, emotionLevel + itemEffects[1][itemData[2][i]]));
					scoreTotal += addedScore[stageIndex == 11 ? 1 : 0] + scoreBonus;
					switch (itemData[2][i]) {
						case 3:
							starCount++;
							break;
						case 4:
							starCount += 5;
							break;
						case 5:
							starCount += 10;
							break;
						case 6:
							collected[0]++;
							break;
						case 7:
							collected[1]++;
							break;
						case 8:
							collected[2]++;
							break;
						case 9:
							// Setting a timer to 0 starts the effect; paint counts it back up to
							// its cap.
							confuseTimer = 0;
							triggerEmote(-1, 5);
							break;
						case 10:
							freezeTimer = 0;
							triggerEmote(-1, 6);
							break;
						default:
							break;
					}
					// Counting an item completes the mission when progress equals the target.
					// Completion pauses play, and resetting missionTimer shows the panel until
					// paint unpauses at 4 frames.
					switch (missionIndex) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							if (itemData[2][i] - 3 == missionIndex && !missionDone) {
								missionProgress++;
								if (missionProgress == missionData[stageIndex][missionIndex]) {
									missionDone = true;
									paused = true;
								}
								missionTimer = 0;
							}
							break;
						case 6:
						case 7:
							if (itemData[2][i] + 6 == missionIndex && !missionDone) {
								missionProgress++;
								if (missionProgress == missionData[stageIndex][missionIndex]) {
									missionDone = true;
									paused = true;
								}
								missionTimer = 0;
							}
							break;
						default:
							break;
					}
					// Marks the entry empty and starts its pickup flash, which drawItems plays
					// through counter values 1 to 3.
					itemData[2][i] = 11;
					itemData[3][i] = 1;
				}
			}
		}
		// Skipped while a crash animation or the post-boost grace runs, so one impact cannot be
		// counted twice.
		if (crashTimer == 3 * frameRate && imoTimer == imoFrame * frameRate) {
			// crash into the side walls
			if (abs(bikeX) > halfWidth - 50) {
				// Starts a crash: crashTimer 0 begins the animation, speed drops to 0, the rider
				// is pushed back to the limit and falls away from the wall.
				recoverTimer = 0;
				crashTimer = 0;
				inManhole = false;
				speed = 0;
				motionStartFrame = frameCounter;
				if (bikeX > 0) {
					bikeX = halfWidth - 50;
				} else {
					bikeX = 50 - halfWidth;
				}
				facing = bikeX > 0 ? 0 : 1;
				lifeLevel = min(maxLife, max(0, lifeLevel - wallCrash[stageIndex == 11 ? 1 : 0] + lifeBonus));
				comboCount = 0;
				motionMode = 0;
				triggerEmote(-1, 3);
			}
			for (int i = 0; i < lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]); i++) {
				if (npcData[2][i] != 10 && npcData[0][i] + scrollX + halfWidth > -halfWidth && npcData[0][i] + scrollX + halfWidth < screenWidth + halfWidth
						&& screenHeight - npcData[1][i] + scrollY > -halfHeight) {
					if (boostTimer > 0 && abs(halfWidth + bikeX - (npcData[0][i] + scrollX + halfWidth)) < boostFrames[7].getWidth()) {
						npcData[2][i] = 10;
					} else {
						// crashAreaTerm narrows the horizontal reach; when the NPC is higher on
						// screen, the vertical reach is the rider's height less 5.
						int reachX = (npcSizes[npcData[2][i]] + riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getWidth() >> 1)
								- crashAreaTerm;
						int reachY = screenHeight - npcData[1][i] + scrollY < halfHeight + bikeY
								? riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getHeight() - 5 : crashAreaHeight;
						if (abs(halfWidth + bikeX - (npcData[0][i] + scrollX + halfWidth)) < reachX
								&& abs(halfHeight + bikeY - (screenHeight - npcData[1][i] + scrollY)) < reachY) {
							// hit an NPC
							recoverTimer = 0;
							crashTimer = 0;
							inManhole = false;
							speed = 0;
							motionStartFrame = frameCounter;
							// Facing first follows which side of the NPC the rider is on, then the
							// rider's side of the road overrides it unless bikeX is exactly 0.
							facing = halfWidth + bikeX < npcData[0][i] + scrollX + halfWidth ? 1 : 0;
							if (bikeX > 0) {
								facing = 0;
							}
							if (bikeX < 0) {
								facing = 1;
							}
							lifeLevel = min(maxLife, max(0, lifeLevel - minusLife[stageIndex == 11 ? 1 : 0] + lifeBonus));
							// Behaviour 30 with counter 8 drives the knock-back in updateNpcs, and
							// npcData[5] stores the direction to fly.
							npcData[3][i] = 30;
							npcData[4][i] = 8;
							npcData[5][i] = facing;
							triggerEmote(i, 1);
							comboCount = 0;
							motionMode = 0;
							if (randomInt(100) < emotion1Chance) {
								triggerEmote(-1, 1);
							} else if (randomInt(100) < emotion2Chance) {
								triggerEmote(-1, 2);
							}
						} else if (npcData[3][i] < 10 && abs(halfWidth + bikeX - (npcData[0][i] + scrollX + halfWidth)) < reachX + threatLength
								&& abs(halfHeight + bikeY - (screenHeight - npcData[1][i] + scrollY)) < reachY + threatLength) {
							// narrow miss counts towards the combo
							facing = halfWidth + bikeX < npcData[0][i] + scrollX + halfWidth ? 1 : 0;
							// +20 (frame 1 in drawNpcs) when the rider passes on the NPC's right,
							// +10 (frame 0) on its left. The counter of frameRate / 2 frames times
							// how long the NPC stays startled.
							npcData[3][i] += facing == 0 ? 20 : 10;
							npcData[4][i] = frameRate >> 1;
							triggerEmote(i, 4);
							bubbleTimer = 1 * frameRate;
							triggerEmote(-1, 0);
							comboCount = min(99, comboCount + 1);
							bestCombo = max(bestCombo, comboCount);
							if (missionIndex == 8 && comboCount == missionData[stageIndex][missionIndex] && !missionDone) {
								missionDone = true;
								paused = true;
								missionTimer = 0;
							}
							// Combos 1 and 2 give nothing. From 3 on, each miss adds 10 points and
							// a band's emotion: 3 uses comboScores[0], 4-5 [1], 6-9 [2], and so on
							// up to [8] above 50.
							if (comboCount <= 2) {
								scoreTotal += 0;
							} else if (comboCount <= 3) {
								scoreTotal += 10;
								emotionLevel += comboScores[0];
							} else if (comboCount <= 5) {
								scoreTotal += 10;
								emotionLevel += comboScores[1];
							} else if (comboCount <= 9) {
								scoreTotal += 10;
								emotionLevel += comboScores[2];
							} else if (comboCount <= 15) {
								scoreTotal += 10;
								emotionLevel += comboScores[3];
							} else if (comboCount <= 20) {
								scoreTotal += 10;
								emotionLevel += comboScores[4];
							} else if (comboCount <= 30) {
								scoreTotal += 10;
								emotionLevel += comboScores[5];
							} else if (comboCount <= 40) {
								scoreTotal += 10;
								emotionLevel += comboScores[6];
							} else if (comboCount <= 50) {
								scoreTotal += 10;
								emotionLevel += comboScores[7];
							} else {
								scoreTotal += 10;
								emotionLevel += comboScores[8];
							}
							emotionLevel = min(maxEmotion, emotionLevel);
							scoreTotal += scoreBonus;
							// emotionBonus is only added while the gauge is below full, and
							// filling it shows emote 4.
							if (emotionLevel < maxEmotion) {
								emotionLevel = min(maxEmotion, emotionLevel + emotionBonus);
								if (emotionLevel == maxEmotion) {
									triggerEmote(-1, 4);
								}
							}
						}
					}
				}
			}
			for (int i = 0; i < totalBlocks[stageIndex]; i++) {
				if (blockData[2][i] != 7 && blockData[0][i] + scrollX + halfWidth > -halfWidth && blockData[0][i] + scrollX + halfWidth < screenWidth + halfWidth
						&& screenHeight - blockData[1][i] + scrollY > -halfHeight) {
					int reachX = 0;
					int reachY = 0;
					// Kinds 1 and 6 keep a reach of 0, so debris and fallen cones never register a
					// hit.
					switch (blockData[2][i]) {
						case 0:
						case 5:
							reachX = 20 + riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getWidth() >> 1;
							reachY = screenHeight - blockData[1][i] + scrollY < halfHeight + bikeY
									? riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getHeight() : 30;
							break;
						case 2:
							reachX = manholeWidth + riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getWidth() >> 1;
							reachY = screenHeight - blockData[1][i] + scrollY < halfHeight + bikeY
									? riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getHeight() : 22;
							break;
						case 3:
							reachX = sandWidth >> 1;
							reachY = screenHeight - blockData[1][i] + scrollY < halfHeight + bikeY
									? riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getHeight() : sandHeight;
							break;
						case 4:
							reachX = oilWidth >> 1;
							reachY = screenHeight - blockData[1][i] + scrollY < halfHeight + bikeY
									? riderFrames[(motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2].getHeight() : oilHeight;
							break;
						default:
							break;
					}
					if (abs(halfWidth + bikeX - (blockData[0][i] + scrollX + halfWidth)) < reachX
							&& abs(halfHeight + bikeY - (screenHeight - blockData[1][i] + scrollY)) < reachY) {
						recoverTimer = 0;
						// A manhole snaps the rider's foot point onto the manhole for the fall
						// animation.
						inManhole = blockData[2][i] == 2;
						onSand = blockData[2][i] == 3;
						onOil = blockData[2][i] == 4;
						if (inManhole) {
							bikeX = blockData[0][i] + scrollX;
							bikeY = screenHeight - blockData[1][i] + scrollY - halfHeight;
						}
						// Sand and oil only set their flags. Other blocks crash the rider and cost
						// blockEffects[stage][kind] life.
						if (!onSand && !onOil) {
							crashTimer = 0;
							speed = 0;
							motionStartFrame = frameCounter;
							facing = halfWidth + bikeX < blockData[0][i] + scrollX + halfWidth ? 1 : 0;
							if (bikeX > 0) {
								facing = 0;
							}
							if (bikeX < 0) {
								facing = 1;
							}
							lifeLevel = min(maxLife, max(0, lifeLevel - blockEffects[stageIndex][blockData[2][i]] + lifeBonus));
							comboCount = 0;
							motionMode = 0;
						}
						triggerEmote(-1, 3);
						// A cone falls over (5 becomes 6); a barrier or debris disappears.
						if (blockData[2][i] == 5) {
							blockData[2][i]++;
						} else if (blockData[2][i] < 2) {
							blockData[2][i] = 7;
						}
					}
				}
			}
		}
	}

	/**
	 * Passes a life flash code: 1 after a drop, 2 after a rise, 0 when unchanged and 9 in the
	 * game-over state. Progress is max(0, buildingCount - 5) out of mapSizes.
	 */
	public void drawHud()
	{
		canvas.drawScreenTop(graphics, lifeLevel, state != 7 ? lastLife != lifeLevel ? lastLife > lifeLevel ? 1 : 2 : 0 : 9,
				state != 7 ? frameCounter % 4 : frameCounter, tutorial, emotionLevel, max(0, buildingCount - 5),
				mapSizes[stageIndex], scoreTotal);
		lastLife = lifeLevel;
	}

	/**
	 * Builds a box from four corner images with white fills and 2-pixel black borders. Its height
	 * allows at least three lines, so a two-line page is as tall as a three-line one. Box and text
	 * are shifted 10 pixels right, and the key icon underneath bobs with blinkFrame.
	 */
	public void drawTutorialDialog(String[] texts, int first, int count)
	{
		int halfBox = 78;
		int top = screenHeight - 80 - max(3, count) * GameCanvas.lineHeight;
		graphics.translate(10, 0);
		drawImage(dialogFrame[1], halfWidth - halfBox - 20, top - 10, anchorTopLeft);
		drawImage(dialogFrame[2], halfWidth + halfBox, top - 10, anchorTopRight);
		drawImage(dialogFrame[3], halfWidth - halfBox - 20, top + max(3, count) * GameCanvas.lineHeight + 20, anchorBottomLeft);
		drawImage(dialogFrame[4], halfWidth + halfBox, top + max(3, count) * GameCanvas.lineHeight + 20, anchorBottomRight);
		fillRect(16777215, halfWidth - halfBox - 20 + dialogFrame[1].getWidth(), top - 10, halfBox + 10 - dialogFrame[1].getWidth() << 1,
				max(3, count) * GameCanvas.lineHeight + 30);
		fillRect(0, halfWidth - halfBox - 20 + dialogFrame[1].getWidth(), top - 10, halfBox + 10 - dialogFrame[1].getWidth() << 1, 2);
		fillRect(0, halfWidth - halfBox - 20 + dialogFrame[1].getWidth(), top + max(3, count) * GameCanvas.lineHeight + 20 - 2,
				halfBox + 10 - dialogFrame[1].getWidth() << 1, 2);
		fillRect(16777215, halfWidth - halfBox - 20, top - 10 + dialogFrame[1].getHeight(), halfBox + 10 << 1,
				max(3, count) * GameCanvas.lineHeight + 30 - (dialogFrame[1].getWidth() << 1));
		fillRect(0, halfWidth - halfBox - 20, top - 10 + dialogFrame[1].getHeight(), 2,
				max(3, count) * GameCanvas.lineHeight + 30 - (dialogFrame[1].getWidth() << 1));
		fillRect(0, halfWidth + halfBox - 2, top - 10 + dialogFrame[1].getHeight(), 2,
				max(3, count) * GameCanvas.lineHeight + 30 - (dialogFrame[1].getWidth() << 1));
		drawImage(dialogFrame[5], halfWidth, top + max(3, count) * GameCanvas.lineHeight + 20 - 2, anchorTopLeft);
		for (int i = 0; i < count; i++) {
			drawString(texts[first + i], 0, halfWidth - halfBox, top + i * GameCanvas.lineHeight, anchorTopLeft);
		}
		graphics.translate(-10, 0);
		drawImage(hintIcons[0], halfWidth + halfBox - 50 - 11, top + 60 + max(3, count) * GameCanvas.lineHeight - 3, anchorTopLeft);
		drawImage(hintIcons[2], halfWidth + halfBox - 46 - 11, top + 60 + max(3, count) * GameCanvas.lineHeight, anchorTopLeft);
		drawImage(hintIcons[1], halfWidth + halfBox - 45 - 11,
				top + 60 + max(3, count) * GameCanvas.lineHeight - 5 + (blinkFrame % 2 == 0 ? 1 : 0), anchorBottomLeft);
	}

	/**
	 * The offset sets how far the goal scene has scrolled in; the wall bands and sky stripes are
	 * placed from halfHeight + offset - screenHeight, shifted by the 100 added first. The posts
	 * sit 42 pixels either side of the centre, and the crowd rises one pixel per frame while
	 * cycling frames 11 to 14.
	 */
	public void drawGoal(int offset)
	{
		offset += 100;
		fillRect(14408703, 0, 0, screenWidth, halfHeight + (offset - screenHeight) + 70);
		for (int y = 0; y < halfHeight + (offset - screenHeight) + 70; y += 2) {
			fillRect(14408618, 0, y, screenWidth, 1);
		}
		drawImage(goalImages[2], halfWidth - 42, halfHeight + (offset - screenHeight) - 7, anchorTopRight);
		fillRect(0, 0, halfHeight + (offset - screenHeight) + 4, halfWidth - 42 - 32, 70);
		fillRect(11842740, 0, halfHeight + (offset - screenHeight) + 6, halfWidth - 42 - 32, 9);
		fillRect(11974314, 0, halfHeight + (offset - screenHeight) + 16, halfWidth - 42 - 32, 56);
		fillRect(9736877, 0, halfHeight + (offset - screenHeight) + 66, halfWidth - 42 - 32, 7);
		drawImage(goalImages[2], halfWidth + 42, halfHeight + (offset - screenHeight) - 7, anchorTopLeft);
		fillRect(0, halfWidth + 42 + 32, halfHeight + (offset - screenHeight) + 4, screenWidth, 70);
		fillRect(11842740, halfWidth + 42 + 32, halfHeight + (offset - screenHeight) + 6, screenWidth, 9);
		fillRect(11974314, halfWidth + 42 + 32, halfHeight + (offset - screenHeight) + 16, screenWidth, 56);
		fillRect(9736877, halfWidth + 42 + 32, halfHeight + (offset - screenHeight) + 66, screenWidth, 7);
		drawImage(goalImages[0], 5, halfHeight + goalImages[0].getHeight() + 23 + (offset - screenHeight), anchorTopLeft);
		drawImage(goalImages[1], screenWidth - 18, halfHeight + goalImages[0].getHeight() + 15 + (offset - screenHeight), anchorTopLeft);
		for (int i = 0; i < 4; i++) {
			int npcKind = 1;
			// crowdOrder entries map to NPC kinds 1, 2, 8 and 6, all of which are loaded during
			// the loading state.
			switch (crowdOrder[i]) {
				case 0:
					npcKind = 1;
					break;
				case 1:
					npcKind = 2;
					break;
				case 2:
					npcKind = 8;
					break;
				case 3:
					npcKind = 6;
					break;
				default:
					break;
			}
			drawImage(npcFrames[npcKind][11 + frameCounter % 8 / 2], halfWidth - 88 + crowdPositions[i][0],
					crowdPositions[i][1] + (offset - screenHeight + 80) - frameCounter, anchorBottomCenter);
		}
	}

	// npc < 0 shows an emote over the rider, otherwise starts the NPC's talk bubble
	public void triggerEmote(int npc, int kind)
	{
		// The roll is drawn on every call but used only for NPC talk lines.
		int roll = randomInt(100);
		if (npc < 0) {
			switch (kind) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Emotes 0 to 4 last one second but never replace a confusion or freeze icon
					// that is still showing.
					if (emoteTimer != 0 && (this.emoteKind == 5 || this.emoteKind == 6)) {
						return;
					}
					emoteTimer = 1 * frameRate;
					this.emoteKind = kind;
					break;
				case 5:
					this.emoteKind = kind;
					// Confusion and freeze icons last as long as their effects: 5 and 3 seconds.
					emoteTimer = 5 * frameRate;
					break;
				case 6:
					this.emoteKind = kind;
					emoteTimer = 3 * frameRate;
					break;
				default:
					break;
			}
		} else {
			npcTalk[0][npc] = kind == 6 ? 0 : 1;
			int line;
			for (line = 0; line < 4 && roll >= npcTalkRows[kind == 4 ? 0 : kind == 1 ? 1 : 2][line]; line++) {}
			npcTalk[1][npc] = npcData[2][npc] + line * 10;
			npcTalk[2][npc] = (line == 4 ? 0 : 1 + (kind == 6 ? randomInt(2) : 1)) * frameRate;
			// Talk kinds 1 to 3 are all non-zero, so a greeted NPC is not greeted again.
			npcTalk[3][npc] = 1 + (kind == 4 ? 0 : kind == 1 ? 1 : 2);
		}
	}

	public void drawSpeech(String[] lines, int x, int y, int style)
	{
		// One line is centred 15 pixels above y; two lines sit just above and below that point.
		// Any other count draws nothing.
		switch (lines.length) {
			case 1:
				drawString(lines[0], redText ? 16711680 : 0, x, y - 15, anchorCenter);
				break;
			case 2:
				drawString(lines[0], redText ? 16711680 : 0, x, y - 15, anchorBottomCenter);
				drawString(lines[1], redText ? 16711680 : 0, x, y + 1 - 15, anchorTopCenter);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves each NPC that is near the screen: startled and knocked NPCs count down their timers,
	 * the others step by behaviour and advance their walk frame. Sideways moves pause while a
	 * boost runs, and every NPC except a knocked one is clamped 50 pixels inside the road.
	 */
	public void updateNpcs()
	{
		for (int i = 0; i < lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]); i++) {
			if (npcData[2][i] != 10 && npcData[0][i] + scrollX + halfWidth > -halfWidth && npcData[0][i] + scrollX + halfWidth < screenWidth + halfWidth
					&& screenHeight - npcData[1][i] + scrollY > -halfHeight) {
				if (npcData[3][i] % 100 >= 10) {
					npcData[4][i] = max(0, npcData[4][i] - 1);
					if (npcData[3][i] % 100 < 30) {
						if (npcData[4][i] == 0) {
							// When the startle ends, the base behaviour returns plus 100, which
							// keeps the raw value out of the narrow-miss test.
							npcData[3][i] %= 10;
							npcData[3][i] += 100;
							updateNpcFacing(i);
						}
					} else {
						// knocked NPC flies off
						switch (npcData[4][i]) {
							case 2:
							case 3:
							case 4:
								// The counter falls from 8. On counts 4, 3 and 2 the NPC moves
								// that many pixels sideways and 5 up the road, 9 pixels sideways
								// in total.
								npcData[0][i] += npcData[5][i] == 0 ? -npcData[4][i] : npcData[4][i];
								npcData[1][i] += 5;
								break;
							default:
								break;
						}
					}
				} else {
					switch (npcData[3][i] % 100) {
						case 0:
							if (boostTimer == 0) {
								npcData[0][i] -= aniPerMove[stageIndex == 11 ? 1 : 0][0];
							}
							// Walkers turn around 50 pixels inside either road edge.
							if (npcData[0][i] <= 50 - (roadWidth >> 1)) {
								npcData[3][i] = 1;
								updateNpcFacing(i);
							}
							break;
						case 1:
							if (boostTimer == 0) {
								npcData[0][i] += aniPerMove[stageIndex == 11 ? 1 : 0][1];
							}
							if (npcData[0][i] >= (roadWidth >> 1) - 50) {
								npcData[3][i] = 0;
								updateNpcFacing(i);
							}
							break;
						case 2:
						case 3:
							// Approachers step sideways only while in a walking group, not the
							// forward-facing one (11 and up), and the group gives the direction.
							if (npcData[4][i] < 11 && boostTimer == 0) {
								if (npcData[4][i] < 7) {
									npcData[0][i] -= aniPerMove[stageIndex == 11 ? 1 : 0][2];
									if (npcData[0][i] <= 50 - (roadWidth >> 1)) {
										updateNpcFacing(i);
									}
								} else {
									npcData[0][i] += aniPerMove[stageIndex == 11 ? 1 : 0][2];
									if (npcData[0][i] >= (roadWidth >> 1) - 50) {
										updateNpcFacing(i);
									}
								}
							}
							// Approachers also move up the road every frame, even during a boost.
							npcData[1][i] += aniPerMove[stageIndex == 11 ? 1 : 0][2];
							break;
						case 4:
						case 5:
							npcData[1][i] += aniPerMove[stageIndex == 11 ? 1 : 0][4];
							break;
						case 6:
							if (boostTimer == 0) {
								// Each digit minus 1 gives the step sign, as packed by
								// updateNpcFacing.
								npcData[0][i] += (npcData[5][i] % 10 - 1) * aniPerMove[stageIndex == 11 ? 1 : 0][6];
							}
							if (npcData[0][i] <= 50 - (roadWidth >> 1)) {
								updateNpcFacing(i);
							} else if (npcData[0][i] >= (roadWidth >> 1) - 50) {
								updateNpcFacing(i);
							}
							npcData[1][i] += (npcData[5][i] / 10 % 10 - 1) * aniPerMove[stageIndex == 11 ? 1 : 0][6];
							break;
						default:
							break;
					}
					// advance the walk frame within its group of four
					npcData[4][i] = ((npcData[4][i] - 3) % 4 + 1) % 4 + (npcData[4][i] - 3) / 4 * 4 + 3;
				}
			}
			if (npcData[3][i] % 100 != 30) {
				npcData[0][i] = max(50 - (roadWidth >> 1), min(npcData[0][i], (roadWidth >> 1) - 50));
			}
		}
	}

	// inserts a sprite into the draw queue, kept sorted by y
	public void enqueueDraw(int kind, int frame, int x, int y, int anchor)
	{
		// Finds the first entry whose y is greater, so equal y values keep their arrival order. It
		// then carries the new entry down the tail, swapping one slot at a time up to index
		// drawCount; inserting y 20 into 10, 30 gives 10, 20, 30.
		int[] held = new int[5];
		int i;
		for (i = 0; i < drawCount && drawQueue[i][3] <= y; i++) {}
		for (; i < drawCount + 1; i++) {
			held[0] = drawQueue[i][0];
			held[1] = drawQueue[i][1];
			held[2] = drawQueue[i][2];
			held[3] = drawQueue[i][3];
			held[4] = drawQueue[i][4];
			drawQueue[i][0] = kind;
			drawQueue[i][1] = frame;
			drawQueue[i][2] = x;
			drawQueue[i][3] = y;
			drawQueue[i][4] = anchor;
			kind = held[0];
			frame = held[1];
			x = held[2];
			y = held[3];
			anchor = held[4];
		}
		drawCount++;
	}

	/**
	 * Visible items are queued as kind 20 so they sort against NPCs and the rider. The pickup
	 * flash is drawn at once, and an item more than half a screen below the bottom is marked empty
	 * so it is not drawn or picked up again.
	 */
	public void drawItems()
	{
		if (totalItems[stageIndex] != 0) {
			for (int i = 0; i < itemRows.length; i++) {
				if (itemData[2][i] != 11 && itemData[0][i] + scrollX + halfWidth > -halfWidth && itemData[0][i] + scrollX + halfWidth < screenWidth + halfWidth
						&& screenHeight - itemData[1][i] + scrollY > -halfHeight) {
					enqueueDraw(20, itemData[2][i], itemData[0][i] + scrollX + halfWidth, screenHeight - itemData[1][i] + scrollY, anchorBottomCenter);
				}
				if (itemData[3][i] > 0) {
					drawImage(pickupImage, itemData[0][i] + scrollX + halfWidth, screenHeight - itemData[1][i] + scrollY, anchorBottomCenter);
					itemData[3][i] = (itemData[3][i] + 1) % 4;
				}
				if (screenHeight - itemData[1][i] + scrollY > screenHeight + halfHeight) {
					itemData[2][i] = 11;
				}
			}
		}
	}

	/**
	 * Upright obstacles are queued for depth sorting, while the flat manhole, sand and oil are
	 * drawn at once beneath every queued sprite. A block half a screen below the bottom is
	 * emptied.
	 */
	public void drawBlocks()
	{
		for (int i = 0; i < totalBlocks[stageIndex]; i++) {
			if (blockData[2][i] != 7 && blockData[0][i] + scrollX + halfWidth > -halfWidth && blockData[0][i] + scrollX + halfWidth < screenWidth + halfWidth
					&& screenHeight - blockData[1][i] + scrollY > -halfHeight) {
				switch (blockData[2][i]) {
					case 0:
					case 1:
					case 5:
					case 6:
						enqueueDraw(21, blockData[2][i], blockData[0][i] + scrollX + halfWidth, screenHeight - blockData[1][i] + scrollY, anchorBottomCenter);
						break;
					case 2:
						drawImage(blockImages[2], blockData[0][i] + scrollX + halfWidth - 11, screenHeight - blockData[1][i] + scrollY, anchorBottomCenter);
						break;
					case 3:
						drawImage(blockImages[6], blockData[0][i] + scrollX + halfWidth, screenHeight - blockData[1][i] + scrollY, anchorBottomCenter);
						break;
					case 4:
						drawImage(blockImages[5], blockData[0][i] + scrollX + halfWidth, screenHeight - blockData[1][i] + scrollY, anchorBottomCenter);
						break;
					default:
						break;
				}
			}
			if (screenHeight - blockData[1][i] + scrollY > screenHeight + halfHeight) {
				blockData[2][i] = 7;
			}
		}
	}

	/**
	 * Walks the ring from the newest row back to the one after the cursor, so the highest
	 * buildings are drawn first and nearer ones overlap them. The cursor slot, the oldest row, is
	 * not drawn.
	 */
	public void drawBuildings()
	{
		for (int i = (buildingCursor + (lcdPerBuild - 1)) % lcdPerBuild; i != buildingCursor; i = (i + (lcdPerBuild - 1)) % lcdPerBuild) {
			switch (buildingTypes[i]) {
				case 0:
				case 1:
				case 2:
					drawImage(buildingImages[0][buildingTypes[i]], halfWidth - (roadWidth >> 1) + scrollX, screenHeight - buildingY[i] + scrollY, anchorBottomLeft);
					drawImage(buildingImages[1][buildingTypes[i]], halfWidth + (roadWidth >> 1) + scrollX, screenHeight - buildingY[i] + scrollY, anchorBottomRight);
					break;
				case 3:
					// Type 3 reuses the left-side image on both sides, moved outward by the tree
					// offsets; row 1 of buildingImages has no type-3 image.
					drawImage(buildingImages[0][buildingTypes[i]], halfWidth - (roadWidth >> 1) + scrollX - treeTermLeft, screenHeight - buildingY[i] + scrollY, anchorBottomLeft);
					drawImage(buildingImages[0][buildingTypes[i]], halfWidth + (roadWidth >> 1) + scrollX + treeTermRight, screenHeight - buildingY[i] + scrollY, anchorBottomRight);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts a greeting the first time an NPC is fully on screen, then queues every NPC near the
	 * screen with a frame chosen by its state.
	 */
	public void drawNpcs()
	{
		for (int i = 0; i < lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]); i++) {
			if (npcData[2][i] != 10 && npcData[0][i] + scrollX + halfWidth > 0 && npcData[0][i] + scrollX + halfWidth < screenWidth
					&& screenHeight - npcData[1][i] + scrollY > 0 && npcTalk[3][i] < 1) {
				triggerEmote(i, 6);
			}
			if (npcData[2][i] != 10 && npcData[0][i] + scrollX + halfWidth > -halfWidth && npcData[0][i] + scrollX + halfWidth < screenWidth + halfWidth
					&& screenHeight - npcData[1][i] + scrollY > -halfHeight) {
				int frame;
				if (npcData[3][i] % 100 == 30) {
					// A knocked NPC shows frame 2 once its counter ends, otherwise 1 - direction;
					// kind 9 instead slides 10 pixels sideways and 15 up the road every drawn
					// frame.
					frame = npcData[4][i] == 0 ? 2 : 1 - npcData[5][i];
					if (npcData[2][i] == 9) {
						npcData[0][i] -= npcData[5][i] == 0 ? 10 : -10;
						npcData[1][i] += 15;
						frame = 2;
					}
				} else if (npcData[3][i] % 100 >= 10) {
					// Startled values 10 and 20 give frames 0 and 1.
					frame = npcData[3][i] % 100 / 10 - 1;
				} else {
					frame = npcData[4][i];
				}
				enqueueDraw(npcData[2][i], frame, npcData[0][i] + scrollX + halfWidth, screenHeight - npcData[1][i] + scrollY, anchorBottomCenter);
			}
		}
	}

	/**
	 * Three paths: normal riding while no crash runs, the crash animation, and the manhole fall.
	 * Rider sprites are queued as kind 22 so they sort with NPCs; shadow-like images are drawn at
	 * once underneath. Animation steps change every two crashTimer frames, and rider moves are
	 * skipped while paused.
	 */
	public void drawRider()
	{
		if (crashTimer == 3 * frameRate) {
			int pose = 0;
			switch (motionMode) {
				case 0:
				case 3:
				case 4:
				case 7:
				case 8:
				case 9:
				case 10:
					// Image 8 is drawn under the rider except from the fourth boost frame onward
					// and while on oil without a boost.
					if ((tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer < 4 || boostTimer == 0 && !onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY + 2, anchorBottomCenter);
					}
					enqueueDraw(22, 0 + frameCounter % 4 / 2, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					break;
				case 1:
				case 5:
					if ((tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer < 4 || boostTimer == 0 && !onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY + 2, anchorBottomRight);
					}
					enqueueDraw(22, 2 + frameCounter % 4 / 2, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					pose = 1;
					break;
				case 2:
				case 6:
					if ((tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer < 4 || boostTimer == 0 && !onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY + 2, anchorBottomLeft);
					}
					enqueueDraw(22, 4 + frameCounter % 4 / 2, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					pose = 2;
					break;
				default:
					break;
			}
			if (bubbleTimer > 0 && crashTimer == 3 * frameRate) {
				// The bubble is queued 100 pixels lower so it sorts after everything near the
				// rider; flushDrawQueue moves it back before drawing.
				enqueueDraw(22, 13 + facing, halfWidth + bikeX + bubbleOffsets[facing][pose][0],
						halfHeight + bikeY + bubbleOffsets[facing][pose][1] + 100, 33);
			}
		} else if (!inManhole) {
			// crash animation
			switch (crashTimer) {
				case 0:
				case 1:
					tempImage = canvas.loadPackImage("abi", 0);
					drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY - 54, anchorCenter);
					if (!onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					}
					enqueueDraw(22, 6, halfWidth + bikeX, halfHeight + bikeY - 2, anchorBottomCenter);
					break;
				case 2:
				case 3:
					tempImage = canvas.loadPackImage("abi", 1);
					drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY - 54, anchorCenter);
					if (!paused) {
						bikeY++;
					}
					if (!onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					}
					enqueueDraw(22, 6, halfWidth + bikeX, halfHeight + bikeY - 2, anchorBottomCenter);
					break;
				case 4:
				case 5:
					tempImage = canvas.loadPackImage("abi", 2);
					drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY - 54, anchorCenter);
					enqueueDraw(22, facing == 0 ? 10 : 12, halfWidth + bikeX, halfHeight + bikeY, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					enqueueDraw(22, facing == 0 ? 9 : 11, halfWidth + bikeX, halfHeight + bikeY - 3, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					if (!paused) {
						bikeY++;
					}
					break;
				case 6:
				case 7:
					if (!paused) {
						bikeX += facing == 0 ? 2 : -2;
					}
					enqueueDraw(22, facing == 0 ? 10 : 12, halfWidth + bikeX, halfHeight + bikeY, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					enqueueDraw(22, facing == 0 ? 9 : 11, halfWidth + bikeX + (facing == 0 ? -15 : 15), halfHeight + bikeY - 3, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					break;
				case 8:
				case 9:
					if (!paused) {
						bikeX += facing == 0 ? 2 : -2;
					}
					enqueueDraw(22, facing == 0 ? 10 : 12, halfWidth + bikeX, halfHeight + bikeY, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					enqueueDraw(22, facing == 0 ? 9 : 11, halfWidth + bikeX + (facing == 0 ? -18 : 18), halfHeight + bikeY - 3, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					break;
				default:
					// After frame 9 the rider blinks, drawn on even crashTimer values only, until
					// the timer reaches its cap.
					if (crashTimer % 2 == 0) {
						if (!onOil) {
							drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
						}
						enqueueDraw(22, (motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					}
					break;
			}
		} else {
			// falling into a manhole and climbing out
			switch (crashTimer) {
				case 0:
				case 1:
					enqueueDraw(22, 6, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					speed = 0;
					return;
				case 2:
				case 3:
					enqueueDraw(22, 7, halfWidth + bikeX, halfHeight + bikeY - 4, anchorBottomCenter);
					speed = 0;
					return;
				case 4:
				case 5:
					tempImage = canvas.loadPackImage("abe", 2);
					drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY - 4, anchorBottomCenter);
					speed = 0;
					return;
				case 6:
				case 7:
					return;
				case 8:
				case 9:
					graphics.setClip(0, halfHeight + bikeY - 4, screenWidth, 0);
					enqueueDraw(22, 0, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				// Frames 10 and 11 leave the switch for the shared climb-out drawing after it; the
				// 25-pixel lift is undone by the 21 and 2 pixels added on later frames.
				case 10:
					if (!paused) {
						bikeY -= 25;
					}
					break;
				case 11:
					break;
				// Cases 12, 14 and 16 have no break, so their movement step runs on the first
				// frame of each pair and both frames then draw the same pose.
				case 12:
					if (!paused) {
						bikeY -= 2;
					}
				case 13:
					if (!onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorTopCenter);
					}
					enqueueDraw(22, 0, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					tempImage = canvas.loadPackImage("abe", 2);
					drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY, anchorTopCenter);
					return;
				case 14:
					if (!paused) {
						bikeY += 21;
					}
				case 15:
					if (!onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorCenter);
					}
					enqueueDraw(22, 0, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					return;
				case 16:
					if (!paused) {
						bikeY += 2;
					}
				case 17:
					tempImage = canvas.loadPackImage("abi", 1);
					drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY - 7, anchorCenter);
					if (!onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY + 2, anchorBottomCenter);
					}
					enqueueDraw(22, 0, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					return;
				default:
					if (crashTimer % 2 == 0) {
						if (!onOil) {
							drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY + 2, anchorBottomCenter);
						}
						enqueueDraw(22, (motionMode > 2 ? 0 : motionMode) * 2 + frameCounter % 4 / 2, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					}
					return;
			}
			enqueueDraw(22, 0, halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
			tempImage = canvas.loadPackImage("abe", 2);
			drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY, anchorCenter);
		}
	}

	/**
	 * Draws the queue in y order: kind 20 items, kind 21 blocks (mapped to their images), kind 22
	 * rider frames, and NPC kinds 0 to 9 from npcFrames. Clearing drawCount empties the queue for
	 * the next frame.
	 */
	public void flushDrawQueue()
	{
		for (int i = 0; i < drawCount; i++) {
			switch (drawQueue[i][0]) {
				case 20:
					drawImage(itemImages[drawQueue[i][1]], drawQueue[i][2], drawQueue[i][3], drawQueue[i][4]);
					break;
				case 21:
					switch (drawQueue[i][1]) {
						case 0:
							drawImage(blockImages[0], drawQueue[i][2], drawQueue[i][3], drawQueue[i][4]);
							// continue moves on to the next queued entry from inside the nested
							// switch.
							continue;
						case 5:
							drawImage(blockImages[3], drawQueue[i][2], drawQueue[i][3], drawQueue[i][4]);
							continue;
						case 6:
							drawImage(blockImages[4], drawQueue[i][2], drawQueue[i][3], drawQueue[i][4]);
							continue;
						default:
							continue;
					}
				case 22:
					// bubbles were queued 100 lower so they sort above the rider
					if (drawQueue[i][1] == 13 || drawQueue[i][1] == 14) {
						drawQueue[i][3] -= 100;
					}
					drawImage(riderFrames[drawQueue[i][1]], drawQueue[i][2], drawQueue[i][3], drawQueue[i][4]);
					break;
				default:
					drawImage(npcFrames[drawQueue[i][0]][drawQueue[i][1]], drawQueue[i][2], drawQueue[i][3], drawQueue[i][4]);
					break;
			}
		}
		drawCount = 0;
	}

	/**
	 * Tiles are 80 pixels; the extra columns and rows cover the offset, including negative
	 * remainders of scrollX. With scrollY 170, rows start at -70, 10, 90 and so on. The boost tile
	 * is used only during play.
	 */
	public void drawRoad()
	{
		for (int i = 0; i < screenWidth / 80 + 3; i++) {
			for (int j = 0; j < screenHeight / 80 + 2; j++) {
				drawImage(boostTimer > 0 && state == 5 ? boostTile : roadTile, 80 * i + scrollX % 80 - 80, 80 * j + scrollY % 80 - 80, anchorTopLeft);
			}
		}
	}

	/**
	 * Draws and advances the current state each frame, then lowers inputLock. Unless paused, it
	 * advances frameCounter, except during play while the boost banner runs. Exceptions are
	 * printed so one bad frame does not stop the loop.
	 */
	public synchronized void paint(Graphics graphics)
	{
		this.graphics = graphics;
		try {
			Thread.yield();
			switch (state) {
				case 1:
					// The loading screen shows progress through canvas.drawHud while frames 1 to
					// 10 load images and the config; frame 11 starts the intro once frameRate is
					// known.
					clearScreen(16777215);
					canvas.drawHud(graphics, frameCounter, 10);
					// resources are loaded one step per frame
					switch (frameCounter) {
						case 1:
							blockImages = new Image[7];
							blockImages[0] = canvas.loadPackImage("ab1", 2);
							blockImages[2] = canvas.loadPackImage("ab1", 3);
							blockImages[5] = canvas.loadPackImage("ab1", 4);
							blockImages[6] = canvas.loadPackImage("ab1", 5);
							blockImages[3] = canvas.loadPackImage("abe", 0);
							blockImages[4] = canvas.loadPackImage("abe", 1);
							// Each NPC kind has 15 frames: 0 to 2 for startled and knocked poses,
							// 3 to 6 walking left, 7 to 10 walking right and 11 to 14 facing
							// forward.
							npcFrames = new Image[9][];
							break;
						case 2:
							// Rider frames: 0 to 5 are riding pairs (straight, right, left), 6 and
							// 7 crash and manhole poses, 8 the image drawn beneath the rider, 9 to
							// 12 the lying poses and 13 and 14 the bubble.
							riderFrames = new Image[15];
							riderFrames[14] = canvas.loadPackImage("abd", 0);
							riderFrames[13] = canvas.loadPackImage("abd", 1);
							riderFrames[8] = canvas.loadPackImage("1b", 7);
							riderFrames[10] = canvas.loadPackImage("1b", 8);
							riderFrames[12] = canvas.loadPackImage("1b", 9);
							riderFrames[0] = canvas.loadPackImage("1b", 10);
							riderFrames[1] = canvas.loadPackImage("1b", 11);
							riderFrames[2] = canvas.loadPackImage("1b", 12);
							riderFrames[3] = canvas.loadPackImage("1b", 13);
							riderFrames[4] = canvas.loadPackImage("1b", 14);
							riderFrames[5] = canvas.loadPackImage("1b", 15);
							riderFrames[11] = canvas.loadPackImage("1b", 16);
							riderFrames[9] = canvas.loadPackImage("1b", 17);
							riderFrames[6] = canvas.loadPackImage("1b", 18);
							riderFrames[7] = canvas.loadPackImage("1b", 19);
							roadTile = canvas.loadPackImage("1b", 20);
							spareFrames = new Image[7];
							emoteIcons = new Image[8];
							for (int i = 0; i < emoteIcons.length - 1; i++) {
								emoteIcons[i] = canvas.loadPackImage("aa", i + 3);
							}
							emoteIcons[7] = canvas.loadPackImage("1f", 34);
							break;
						case 3:
							npcFrames[5] = new Image[15];
							npcFrames[5][0] = GameCanvas.loadImage("/res/di_6");
							npcFrames[5][1] = GameCanvas.loadImage("/res/do_2");
							npcFrames[5][2] = GameCanvas.loadImage("/res/do_3");
							npcFrames[5][3] = GameCanvas.loadImage("/res/dm_0");
							npcFrames[5][4] = GameCanvas.loadImage("/res/dl_11");
							npcFrames[5][5] = GameCanvas.loadImage("/res/dm_0");
							npcFrames[5][6] = GameCanvas.loadImage("/res/dl_12");
							npcFrames[5][7] = GameCanvas.loadImage("/res/ea_1");
							npcFrames[5][8] = GameCanvas.loadImage("/res/dn_13");
							npcFrames[5][9] = GameCanvas.loadImage("/res/ea_1");
							npcFrames[5][10] = GameCanvas.loadImage("/res/dn_14");
							npcFrames[5][11] = GameCanvas.loadImage("/res/eg_7");
							npcFrames[5][12] = GameCanvas.loadImage("/res/dp_17");
							npcFrames[5][13] = GameCanvas.loadImage("/res/eg_7");
							npcFrames[5][14] = GameCanvas.loadImage("/res/dp_18");
							npcFrames[3] = new Image[15];
							npcFrames[3][0] = GameCanvas.loadImage("/res/do_4");
							npcFrames[3][1] = GameCanvas.loadImage("/res/di_8");
							npcFrames[3][2] = GameCanvas.loadImage("/res/do_9");
							npcFrames[3][3] = GameCanvas.loadImage("/res/dm_4");
							npcFrames[3][4] = GameCanvas.loadImage("/res/dl_13");
							npcFrames[3][5] = GameCanvas.loadImage("/res/dm_4");
							npcFrames[3][6] = GameCanvas.loadImage("/res/dl_14");
							npcFrames[3][7] = GameCanvas.loadImage("/res/ea_5");
							npcFrames[3][8] = GameCanvas.loadImage("/res/dn_15");
							npcFrames[3][9] = GameCanvas.loadImage("/res/ea_5");
							npcFrames[3][10] = GameCanvas.loadImage("/res/dn_16");
							npcFrames[3][11] = GameCanvas.loadImage("/res/eg_8");
							npcFrames[3][12] = GameCanvas.loadImage("/res/dp_19");
							npcFrames[3][13] = GameCanvas.loadImage("/res/eg_8");
							npcFrames[3][14] = GameCanvas.loadImage("/res/dp_20");
							buildingImages = new Image[2][4];
							buildingImages[0][0] = canvas.loadPackImage("1b", 0);
							buildingImages[0][1] = canvas.loadPackImage("1b", 1);
							buildingImages[0][2] = canvas.loadPackImage("1b", 2);
							buildingImages[0][3] = canvas.loadPackImage("1b", 3);
							buildingImages[1][0] = canvas.loadPackImage("1b", 4);
							buildingImages[1][1] = canvas.loadPackImage("1b", 5);
							buildingImages[1][2] = canvas.loadPackImage("1b", 6);
							break;
						case 4:
							npcFrames[1] = new Image[15];
							npcFrames[1][0] = GameCanvas.loadImage("/res/di_2");
							npcFrames[1][1] = GameCanvas.loadImage("/res/di_1");
							npcFrames[1][2] = GameCanvas.loadImage("/res/ef_2");
							npcFrames[1][3] = GameCanvas.loadImage("/res/ed_1");
							npcFrames[1][4] = GameCanvas.loadImage("/res/eb_2");
							npcFrames[1][5] = GameCanvas.loadImage("/res/ed_1");
							npcFrames[1][6] = GameCanvas.loadImage("/res/eb_3");
							npcFrames[1][7] = GameCanvas.loadImage("/res/ee_1");
							npcFrames[1][8] = GameCanvas.loadImage("/res/ec_2");
							npcFrames[1][9] = GameCanvas.loadImage("/res/ee_1");
							npcFrames[1][10] = GameCanvas.loadImage("/res/ec_3");
							npcFrames[1][11] = GameCanvas.loadImage("/res/eg_4");
							npcFrames[1][12] = GameCanvas.loadImage("/res/dp_10");
							npcFrames[1][13] = GameCanvas.loadImage("/res/eg_4");
							npcFrames[1][14] = GameCanvas.loadImage("/res/dp_11");
							npcFrames[2] = new Image[15];
							npcFrames[2][0] = GameCanvas.loadImage("/res/di_0");
							npcFrames[2][1] = GameCanvas.loadImage("/res/ef_0");
							npcFrames[2][2] = GameCanvas.loadImage("/res/do_7");
							npcFrames[2][3] = GameCanvas.loadImage("/res/ed_2");
							npcFrames[2][4] = GameCanvas.loadImage("/res/eb_4");
							npcFrames[2][5] = GameCanvas.loadImage("/res/ed_2");
							npcFrames[2][6] = GameCanvas.loadImage("/res/eb_5");
							npcFrames[2][7] = GameCanvas.loadImage("/res/ee_2");
							npcFrames[2][8] = GameCanvas.loadImage("/res/ec_4");
							npcFrames[2][9] = GameCanvas.loadImage("/res/ee_2");
							npcFrames[2][10] = GameCanvas.loadImage("/res/ec_5");
							npcFrames[2][11] = GameCanvas.loadImage("/res/eg_6");
							npcFrames[2][12] = GameCanvas.loadImage("/res/dp_15");
							npcFrames[2][13] = GameCanvas.loadImage("/res/eg_6");
							npcFrames[2][14] = GameCanvas.loadImage("/res/dp_16");
							npcFrames[8] = new Image[15];
							npcFrames[8][0] = GameCanvas.loadImage("/res/dj_1");
							npcFrames[8][1] = GameCanvas.loadImage("/res/ef_1");
							npcFrames[8][2] = GameCanvas.loadImage("/res/do_8");
							npcFrames[8][3] = GameCanvas.loadImage("/res/ed_3");
							npcFrames[8][4] = GameCanvas.loadImage("/res/eb_6");
							npcFrames[8][5] = GameCanvas.loadImage("/res/ed_3");
							npcFrames[8][6] = GameCanvas.loadImage("/res/eb_7");
							npcFrames[8][7] = GameCanvas.loadImage("/res/ee_3");
							npcFrames[8][8] = GameCanvas.loadImage("/res/ec_6");
							npcFrames[8][9] = GameCanvas.loadImage("/res/ee_3");
							npcFrames[8][10] = GameCanvas.loadImage("/res/ec_7");
							npcFrames[8][11] = GameCanvas.loadImage("/res/eg_1");
							npcFrames[8][12] = GameCanvas.loadImage("/res/dp_4");
							npcFrames[8][13] = GameCanvas.loadImage("/res/dp_5");
							npcFrames[8][14] = GameCanvas.loadImage("/res/dp_3");
							break;
						case 5:
							npcFrames[0] = new Image[15];
							npcFrames[0][0] = GameCanvas.loadImage("/res/di_3");
							npcFrames[0][1] = GameCanvas.loadImage("/res/do_1");
							npcFrames[0][2] = GameCanvas.loadImage("/res/do_6");
							npcFrames[0][3] = GameCanvas.loadImage("/res/dm_2");
							npcFrames[0][4] = GameCanvas.loadImage("/res/dl_2");
							npcFrames[0][5] = GameCanvas.loadImage("/res/dm_2");
							npcFrames[0][6] = GameCanvas.loadImage("/res/dl_3");
							npcFrames[0][7] = GameCanvas.loadImage("/res/ea_3");
							npcFrames[0][8] = GameCanvas.loadImage("/res/dn_4");
							npcFrames[0][9] = GameCanvas.loadImage("/res/ea_3");
							npcFrames[0][10] = GameCanvas.loadImage("/res/dn_4");
							npcFrames[0][11] = GameCanvas.loadImage("/res/eg_0");
							npcFrames[0][14] = GameCanvas.loadImage("/res/dp_0");
							npcFrames[0][12] = GameCanvas.loadImage("/res/dp_1");
							npcFrames[0][13] = GameCanvas.loadImage("/res/dp_2");
							break;
						case 6:
							npcFrames[4] = new Image[15];
							npcFrames[4][0] = GameCanvas.loadImage("/res/do_0");
							npcFrames[4][1] = GameCanvas.loadImage("/res/di_0");
							npcFrames[4][2] = GameCanvas.loadImage("/res/do_5");
							npcFrames[4][3] = GameCanvas.loadImage("/res/dm_1");
							npcFrames[4][4] = GameCanvas.loadImage("/res/dl_0");
							npcFrames[4][5] = GameCanvas.loadImage("/res/dm_1");
							npcFrames[4][6] = GameCanvas.loadImage("/res/dl_1");
							npcFrames[4][7] = GameCanvas.loadImage("/res/ea_2");
							npcFrames[4][8] = GameCanvas.loadImage("/res/dn_2");
							npcFrames[4][9] = GameCanvas.loadImage("/res/ea_2");
							npcFrames[4][10] = GameCanvas.loadImage("/res/dn_3");
							npcFrames[4][11] = GameCanvas.loadImage("/res/eg_2");
							npcFrames[4][12] = GameCanvas.loadImage("/res/dp_6");
							npcFrames[4][13] = GameCanvas.loadImage("/res/eg_2");
							npcFrames[4][14] = GameCanvas.loadImage("/res/dp_7");
							npcFrames[6] = new Image[15];
							npcFrames[6][0] = GameCanvas.loadImage("/res/da_0");
							npcFrames[6][1] = GameCanvas.loadImage("/res/da_0");
							npcFrames[6][2] = GameCanvas.loadImage("/res/dj_2");
							npcFrames[6][3] = GameCanvas.loadImage("/res/ed_0");
							npcFrames[6][4] = GameCanvas.loadImage("/res/eb_0");
							npcFrames[6][5] = GameCanvas.loadImage("/res/ed_0");
							npcFrames[6][6] = GameCanvas.loadImage("/res/eb_1");
							npcFrames[6][7] = GameCanvas.loadImage("/res/ee_0");
							npcFrames[6][8] = GameCanvas.loadImage("/res/ec_0");
							npcFrames[6][9] = GameCanvas.loadImage("/res/ee_0");
							npcFrames[6][10] = GameCanvas.loadImage("/res/ec_1");
							npcFrames[6][11] = GameCanvas.loadImage("/res/eg_3");
							npcFrames[6][12] = GameCanvas.loadImage("/res/dp_8");
							npcFrames[6][13] = GameCanvas.loadImage("/res/eg_3");
							npcFrames[6][14] = GameCanvas.loadImage("/res/dp_9");
							break;
						case 9:
							itemImages = new Image[11];
							for (int i = 1; i < 10; i++) {
								itemImages[i - 1] = canvas.loadPackImage("abm", i);
							}
							itemImages[9] = GameCanvas.loadImage("/res/abx_1");
							itemImages[10] = GameCanvas.loadImage("/res/abx_0");
							pickupImage = canvas.loadPackImage("abm", 0);
							// The dialog and hint images are only needed for tutorial popups and
							// are dropped on entering the intro outside it.
							if (tutorial) {
								blinkFrame = 0;
								dialogFrame = new Image[6];
								dialogFrame[0] = canvas.loadPackImage("br", 5);
								dialogFrame[1] = canvas.loadPackImage("br", 0);
								dialogFrame[2] = canvas.loadPackImage("br", 1);
								dialogFrame[4] = canvas.loadPackImage("br", 2);
								dialogFrame[3] = canvas.loadPackImage("br", 3);
								dialogFrame[5] = canvas.loadPackImage("br", 4);
								hintIcons = new Image[4];
								hintIcons[3] = canvas.loadPackImage("abl", 3);
								hintIcons[2] = canvas.loadPackImage("abl", 4);
								hintIcons[0] = canvas.loadPackImage("abl", 5);
								hintIcons[1] = canvas.loadPackImage("abl", 6);
								hintKeys = new Image[10];
								hintKeys[0] = canvas.loadPackImage("abl", 7);
								hintKeys[5] = canvas.loadPackImage("abl", 12);
							}
							break;
						case 10:
							loadConfig();
							break;
						default:
							break;
					}
					if (frameCounter == 11) {
						setState(2);
					}
					break;
				case 2:
					drawRoad();
					// Scripted intro: the rider climbs 5 pixels per frame from below the screen
					// for 10 frames while two NPCs cheer. Fixed speech lines follow, and from
					// frame 21 the road scrolls. Frame 30 moves to the mission card in mode 0, or
					// the countdown otherwise.
					if (frameCounter < 10) {
						drawImage(npcFrames[6][11 + frameCounter % 8 / 2], -25 + scrollX + halfWidth, screenHeight - 60 + scrollY, anchorBottomCenter);
						drawImage(npcFrames[1][11 + frameCounter % 8 / 2], 25 + scrollX + halfWidth, screenHeight - 40 + scrollY, anchorBottomCenter);
						bikeY -= 5;
					} else if (frameCounter < 13) {
						drawImage(npcFrames[6][11 + frameCounter % 8 / 2], -25 + scrollX + halfWidth, screenHeight - 60 + scrollY, anchorBottomCenter);
						drawImage(npcFrames[1][0], 25 + scrollX + halfWidth + (frameCounter - 10) * 2, screenHeight - 40 + scrollY, anchorBottomCenter);
						String[] lines = new String[1];
						lines[0] = "\u5929\u554a\uff0c\u771f\u4ee4\u6211\u60ca\u8bb6";
						drawSpeech(lines, 25 + scrollX + halfWidth + (frameCounter - 10) * 2, screenHeight - 40 + scrollY - npcHeadHeights[1], 0);
						bikeY -= tutorial ? 10 : defaultSpeed;
					} else if (frameCounter < 15) {
						String[] lines = new String[1];
						lines[0] = "\u554a\u54c8!!!";
						drawImage(npcFrames[6][1], -25 + scrollX + halfWidth - (frameCounter - 13) * 2, screenHeight - 60 + scrollY, anchorBottomCenter);
						drawSpeech(lines, -25 + scrollX + halfWidth - (frameCounter - 13) * 2, screenHeight - 60 + scrollY - npcHeadHeights[6], 0);
						lines[0] = "\u5929\u554a\uff0c\u6211\u611f\u5230\u597d\u60ca\u8bb6";
						drawImage(npcFrames[1][0], 25 + scrollX + halfWidth + (frameCounter - 10) * 2, screenHeight - 40 + scrollY, anchorBottomCenter);
						drawSpeech(lines, 25 + scrollX + halfWidth + (frameCounter - 10) * 2, screenHeight - 40 + scrollY - npcHeadHeights[1], 0);
						bikeY -= tutorial ? 10 : defaultSpeed;
					} else if (frameCounter < 18) {
						drawImage(npcFrames[6][1], -25 + scrollX + halfWidth - (frameCounter - 13) * 2, screenHeight - 60 + scrollY, anchorBottomCenter);
						drawImage(npcFrames[1][0], 25 + scrollX + halfWidth + min(5, frameCounter - 10) * 2, screenHeight - 40 + scrollY, anchorBottomCenter);
						bikeY -= tutorial ? 10 : defaultSpeed;
					} else if (frameCounter < 21) {
						drawImage(npcFrames[6][0], -25 + scrollX + halfWidth - min(15, frameCounter - 13) * 2, screenHeight - 60 + scrollY, anchorBottomCenter);
						drawImage(npcFrames[1][0], 25 + scrollX + halfWidth + min(5, frameCounter - 10) * 2, screenHeight - 40 + scrollY, anchorBottomCenter);
						bikeY -= tutorial ? 10 : defaultSpeed;
					} else {
						drawImage(npcFrames[6][0], -25 + scrollX + halfWidth - min(15, frameCounter - 13) * 2, screenHeight - 60 + scrollY, anchorBottomCenter);
						drawImage(npcFrames[1][0], 25 + scrollX + halfWidth + min(5, frameCounter - 10) * 2, screenHeight - 40 + scrollY, anchorBottomCenter);
						scrollY += tutorial ? 10 : defaultSpeed;
					}
					drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					drawImage(riderFrames[0 + frameCounter % 4 / 2], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					if (frameCounter > 6 && frameCounter < 13) {
						String[] lines = new String[2];
						lines[0] = "\u554a!!!\u6211\u8fdf\u5230\u4e86";
						lines[1] = "\u8bf7\u4e0d\u8981\u6321\u6211\u7684\u8def...";
						drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 2);
					}
					drawHud();
					if (frameCounter == 30) {
						if (gameMode == 0) {
							setState(3);
							break;
						}
						setState(4);
					}
					break;
				case 3:
					drawRoad();
					drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					drawImage(riderFrames[0 + frameCounter % 4 / 2], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					scrollY += tutorial ? 10 : defaultSpeed;
					// Keeps scrollY inside one tile period, since the road repeats every 80 pixels
					// and no buildings are drawn yet.
					scrollY %= 80;
					switch (missionIndex) {
						case 0:
							canvas.drawPrize(graphics, 1, 1, itemImages[3 + missionIndex], "\u9ec4\u661f", missionData[stageIndex][missionIndex], 0);
							break;
						case 1:
							canvas.drawPrize(graphics, 1, 1, itemImages[3 + missionIndex], "\u7ea2\u661f", missionData[stageIndex][missionIndex], 0);
							break;
						case 2:
							canvas.drawPrize(graphics, 1, 1, itemImages[3 + missionIndex], "\u5f69\u8679\u661f", missionData[stageIndex][missionIndex], 0);
							break;
						case 3:
							canvas.drawPrize(graphics, 1, 1, itemImages[3 + missionIndex], "10\u5143", missionData[stageIndex][missionIndex], 0);
							break;
						case 4:
							canvas.drawPrize(graphics, 1, 1, itemImages[3 + missionIndex], "50\u5143", missionData[stageIndex][missionIndex], 0);
							break;
						case 5:
							canvas.drawPrize(graphics, 1, 1, itemImages[3 + missionIndex], "100\u5143", missionData[stageIndex][missionIndex], 0);
							break;
						case 6:
							canvas.drawPrize(graphics, 1, 1, itemImages[0], "\u5065\u529b\u5b9d", missionData[stageIndex][missionIndex], 0);
							break;
						case 7:
							canvas.drawPrize(graphics, 1, 1, itemImages[1], "\u5de7\u514b\u529b", missionData[stageIndex][missionIndex], 0);
							break;
						case 8:
							canvas.drawPrize(graphics, 1, 2, null, "\u8fde\u51fb", missionData[stageIndex][missionIndex], 0);
							break;
						default:
							break;
					}
					drawHud();
					// The mission card stays up for two seconds before the countdown.
					if (frameCounter > 2 * frameRate) {
						setState(4);
					}
					break;
				case 4:
					drawRoad();
					drawBuildings();
					drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					drawImage(riderFrames[0 + frameCounter % 4 / 2], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					scrollY += tutorial ? 10 : defaultSpeed;
					// The countdown graphic runs from frameCounter; play begins after frame 16.
					canvas.drawClippedImage(graphics, 8, 0, 16, 9, 1, 9, frameCounter);
					drawHud();
					if (frameCounter > 16) {
						setState(5);
					}
					break;
				case 5:
					// Play frame order: ground first, flat blocks, boost fade, buildings and NPC
					// queueing, row spawning, jump and boost motion, rider, queue flush, speech
					// and emotes, banner, then collisions, input motion, mission panel, HUD,
					// tutorial script, timers and end checks.
					drawRoad();
					drawItems();
					drawBlocks();
					if (boostTimer > 0) {
						// fade in at the start of the boost
						switch ((tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer) {
							case 0:
								fillRect(13355979, 0, 0, screenWidth, screenHeight);
								break;
							case 1:
								fillRect(11119017, 0, 0, screenWidth, screenHeight);
								break;
							case 2:
								fillRect(8816262, 0, 0, screenWidth, screenHeight);
								break;
							case 3:
								fillRect(5460819, 0, 0, screenWidth, screenHeight);
								break;
							default:
								break;
						}
					}
					drawBuildings();
					drawNpcs();
					// Once the oldest ring row is a screen height plus the gap below the view, it
					// is replaced by a new row ahead, worth 10 points plus scoreBonus.
					if (buildingY[buildingCursor] <= scrollY - screenHeight - termBuilding - 20) {
						scoreTotal += 10 + scoreBonus;
						spawnRow();
					}
					// A jump lifts the rider 4, 2 and then 1 pixel over three frames and draws
					// ramp images on the first two.
					switch (jumpFrame) {
						case 0:
							if (!paused) {
								bikeY -= 4;
							}
							tempImage = canvas.loadPackImage("ab1", 0);
							drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY + 12, anchorBottomCenter);
							break;
						case 1:
							if (!paused) {
								bikeY -= 2;
							}
							tempImage = canvas.loadPackImage("ab1", 1);
							drawImage(tempImage, halfWidth + bikeX, halfHeight + bikeY + 16, anchorBottomCenter);
							break;
						case 2:
							if (!paused) {
								bikeY--;
							}
							break;
						default:
							break;
					}
					if (boostTimer > 0 && !paused) {
						// The rider rises during the first 8 boost frames and sinks during the
						// last 8.
						if ((tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer < 8) {
							bikeY -= boosterMoveUp;
						}
						if (boostTimer < 8) {
							bikeY += boosterMoveDown;
						}
						switch ((tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer) {
							case 0:
							case 1:
							case 2:
								break;
							case 3:
								drawImage(boostFrames[0], halfWidth + bikeX, halfHeight + bikeY - 12 - 5, anchorCenter);
								break;
							default:
								drawImage(boostFrames[1 + frameCounter % 2], halfWidth + bikeX, halfHeight + bikeY - 12 - 5, anchorCenter);
								break;
						}
						// On the last boost frame the gauge empties, the boost images are dropped
						// and the post-boost grace starts.
						if (boostTimer == 1) {
							emotionLevel = 0;
							boostFrames = null;
							boostTile = null;
							imoTimer = 0;
						}
					}
					drawRider();
					flushDrawQueue();
					// NPC speech is drawn after the queue flush so text stays above every sprite.
					for (int i = 0; i < lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]); i++) {
						if (npcData[2][i] != 10 && npcTalk[2][i] > 0) {
							String[] lines;
							if (npcTalkTexts[npcTalk[1][i] * 2 + 1].length() == 0) {
								lines = new String[1];
								lines[0] = npcTalkTexts[npcTalk[1][i] * 2];
							} else {
								lines = new String[2];
								lines[0] = npcTalkTexts[npcTalk[1][i] * 2];
								lines[1] = npcTalkTexts[npcTalk[1][i] * 2 + 1];
							}
							drawSpeech(lines, npcData[0][i] + scrollX + halfWidth, screenHeight - npcData[1][i] + scrollY - npcHeadHeights[npcData[2][i]],
									npcData[3][i] % 100 == 30 ? 1 : 0);
						}
					}
					if (emoteTimer > 0) {
						String[] lines = new String[1];
						switch (emoteKind) {
							case 7:
								drawImage(emoteIcons[5], halfWidth + bikeX, halfHeight + bikeY - 50, anchorBottomCenter);
								break;
							case 8:
								drawImage(emoteIcons[6], halfWidth + bikeX, halfHeight + bikeY - 50, anchorBottomCenter);
								break;
							case 20:
								lines[0] = "\u751f\u547d\u529b\u63d0\u5347!";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 21:
								lines[0] = "\u4f53\u529b\u63d0\u5347!";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 22:
								redText = true;
								lines[0] = "\u4f53\u529b\u4e0b\u964d!";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								redText = false;
								break;
							case 23:
								lines[0] = "\u83b7\u5f971\u661f";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 24:
								lines[0] = "\u83b7\u5f975\u661f";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 25:
								lines[0] = "\u83b7\u5f9710\u661f";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 26:
								lines[0] = "\u83b7\u5f9710\u5143";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 27:
								lines[0] = "\u83b7\u5f9750\u5143";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							case 28:
								lines[0] = "\u83b7\u5f97100\u5143";
								drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50 - 15, 0);
								break;
							default:
								drawImage(emoteIcons[emoteKind], halfWidth + bikeX, halfHeight + bikeY - 50, anchorBottomCenter);
								break;
						}
					}
					// The booster banner slides in over 15 frames, drawn from separate image and
					// text pieces; updateNpcs and scrolling wait until it finishes.
					if (bannerFrame < 15) {
						// booster banner sliding in
						int topWidth = bannerFrame == 1 ? bannerSlide[0] : screenWidth;
						fillRect(0, screenWidth - topWidth, halfHeight - 100 + 52, topWidth, 2);
						int bottomWidth = bannerFrame == 1 ? bannerSlide[1] : screenWidth;
						fillRect(0, 0, halfHeight + 45, bottomWidth, 2);
						int stripAnchor = bannerFrame < 2 ? anchorTopRight : anchorTopLeft;
						tempImage = GameCanvas.loadImage("/res/abu_1");
						for (int i = 0; i < screenWidth / tempImage.getWidth() + 1; i++) {
							drawImage(tempImage, i * tempImage.getWidth(), halfHeight - 46, stripAnchor);
						}
						int capAnchor = bannerFrame < 3 ? anchorTopRight : anchorTopLeft;
						tempImage = GameCanvas.loadImage("/res/abu_0");
						drawImage(tempImage, 0, halfHeight - 46, capAnchor);
						if (bannerFrame > 4) {
							byte slide = bannerFrame == 5 ? bannerSlide[2] : 0;
							tempImage = canvas.loadPackImage("abt", 0);
							drawImage(tempImage, screenWidth - 24, halfHeight - 46, anchorTopRight);
							tempImage = canvas.loadPackImage("abt", 1);
							drawImage(tempImage, screenWidth, halfHeight - 46, anchorTopRight);
							drawString("\u795e\u5723\u4e4b\u5149", 0, screenWidth + slide - 19, halfHeight - 30, anchorTopRight);
							drawString("\u52a0\u901f\u542f\u52a8!", 0, screenWidth + slide - 19, halfHeight - 30 + GameCanvas.lineHeight, anchorTopRight);
						}
						// The boost itself starts on banner frame 14 and loads its images at that
						// point.
						if (bannerFrame == 14) {
							boostTimer = tutorial ? 20 : boosterFrames[boosterLevel];
							boostFrames = new Image[3];
							boostFrames[0] = canvas.loadPackImage("abk", 0);
							boostFrames[1] = canvas.loadPackImage("abk", 1);
							boostFrames[2] = canvas.loadPackImage("abk", 2);
							boostTile = canvas.loadPackImage("abk", 3);
						}
					}
					// Walls are not tested during a crash or the grace period, so the rider is
					// kept inside the margins here instead.
					if (crashTimer < 3 * frameRate || imoTimer < imoFrame * frameRate) {
						bikeX = min(halfWidth - 50, max(50 - halfWidth, bikeX));
					}
					checkCollisions();
					switch (motionMode) {
						case 1:
							if (!paused) {
								// Step size grows with how long the key has been held: pressed at
								// frame 100, frame 101 uses bikeMoveSteps[1], and from frame 102
								// on bikeMoveSteps[2].
								bikeX += bikeMoveSteps[min(frameCounter - motionStartFrame, 2)] + moveBonus + (onOil ? oilSpeeds[0] : 0);
							}
							break;
						case 2:
							if (!paused) {
								bikeX -= bikeMoveSteps[min(frameCounter - motionStartFrame, 2)] + moveBonus + (onOil ? oilSpeeds[0] : 0);
							}
							break;
						case 5:
							// Dash images are loaded, drawn and dropped within the same frame.
							dashFrames = new Image[2];
							dashFrames[0] = canvas.loadPackImage("abn", 0);
							dashFrames[1] = canvas.loadPackImage("abn", 1);
							drawImage(dashFrames[min(1, frameCounter - motionStartFrame)], halfWidth + bikeX, halfHeight + bikeY - 18, anchorBottomRight);
							if (!paused) {
								bikeX += bikeDashSteps[min(1, frameCounter - motionStartFrame)] + (onOil ? oilSpeeds[0] : 0);
							}
							dashFrames = null;
							break;
						case 6:
							dashFrames = new Image[2];
							dashFrames[0] = canvas.loadPackImage("abn", 2);
							dashFrames[1] = canvas.loadPackImage("abn", 3);
							drawImage(dashFrames[min(1, frameCounter - motionStartFrame)], halfWidth + bikeX, halfHeight + bikeY - 18, anchorBottomLeft);
							if (!paused) {
								bikeX -= bikeDashSteps[min(1, frameCounter - motionStartFrame)] + (onOil ? oilSpeeds[0] : 0);
							}
							dashFrames = null;
							break;
						case 7:
							if (!paused) {
								bikeY -= bikeMoveSteps[min(frameCounter - motionStartFrame, 2)] + moveBonus + (onOil ? oilSpeeds[0] : 0);
							}
							break;
						case 8:
							if (!paused) {
								bikeY += bikeMoveSteps[min(frameCounter - motionStartFrame, 2)] + moveBonus + (onOil ? oilSpeeds[0] : 0);
							}
							break;
						case 9:
							skidFrames = 3;
							if (!paused) {
								bikeY += 3;
							}
							// The skid lasts four frames after it starts.
							if (frameCounter - motionStartFrame == 4) {
								motionMode = 0;
							}
							break;
						case 10:
							// Jump mode lasts one frame; the jump itself continues through
							// jumpFrame.
							motionMode = 0;
							break;
						default:
							break;
					}
					if (missionIndex >= 0) {
						// Shows the completion panel while missionTimer is below 5 and unpauses at
						// 4, so play resumes a frame before the panel goes.
						if (missionDone && missionTimer < 5) {
							switch (missionIndex) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
									canvas.drawPrize(graphics, 3, 1, itemImages[3 + missionIndex], "", missionData[stageIndex][missionIndex],
											missionData[stageIndex][missionIndex]);
									break;
								case 6:
								case 7:
									canvas.drawPrize(graphics, 3, 1, itemImages[missionIndex - 6], "", missionData[stageIndex][missionIndex],
											missionData[stageIndex][missionIndex]);
									break;
								case 8:
									canvas.drawPrize(graphics, 3, 2, null, "", missionData[stageIndex][missionIndex], missionData[stageIndex][missionIndex]);
									break;
								default:
									break;
							}
							if (missionTimer == 4) {
								paused = false;
							}
						}
						if (!missionDone) {
							switch (missionIndex) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
									canvas.drawPrize(graphics, 2, 1, itemImages[3 + missionIndex], "", missionData[stageIndex][missionIndex], missionProgress);
									break;
								case 6:
								case 7:
									canvas.drawPrize(graphics, 2, 1, itemImages[missionIndex - 6], "", missionData[stageIndex][missionIndex], missionProgress);
									break;
								case 8:
									canvas.drawPrize(graphics, 2, 2, null, "", missionData[stageIndex][missionIndex],
											min(comboCount, missionData[stageIndex][missionIndex]));
									break;
								default:
									break;
							}
						}
					}
					drawHud();
					// Tutorial script: fixed NPC placements by frame range, popups on listed
					// frames, an automatic gauge fill and boost, a forced jump at 260, and the
					// exit at 293.
					if (tutorial) {
						// scripted NPCs of the tutorial run
						if (frameCounter < 40) {
							npcData[0][0] = 0;
							npcData[1][0] = 370;
							npcData[2][0] = 1;
							npcData[3][0] = 5;
							npcData[4][0] = 11;
							npcData[5][0] = 0;
						} else if (frameCounter < 130) {
							npcData[0][4] = -70;
							npcData[1][4] = 1200;
							npcData[2][4] = 1;
							npcData[3][4] = 5;
							npcData[4][4] = 11;
							npcData[5][4] = 0;
							npcData[0][5] = -10;
							npcData[1][5] = 1400;
							npcData[2][5] = 2;
							npcData[3][5] = 5;
							npcData[4][5] = 11;
							npcData[5][5] = 0;
							npcData[0][6] = -100;
							npcData[1][6] = 1000;
							npcData[2][6] = 3;
							npcData[3][6] = 5;
							npcData[4][6] = 11;
							npcData[5][6] = 0;
						} else if (frameCounter < 180) {
							npcData[0][4] = bikeX + npcSizes[1] - 2 - scrollX;
							npcData[1][4] = 2400;
							npcData[2][4] = 1;
							npcData[3][4] = 5;
							npcData[4][4] = 11;
							npcData[5][4] = 0;
						} else if (frameCounter < 240) {
							npcData[0][2] = -110;
							npcData[1][2] = 3000;
							npcData[2][2] = 1;
							npcData[3][2] = 5;
							npcData[4][2] = 11;
							npcData[5][2] = 0;
						}
						switch (frameCounter) {
							case 1:
							case 20:
							case 23:
							case 50:
							case 70:
							case 80:
							case 160:
							case 190:
							case 230:
							case 250:
							case 290:
							case 291:
							case 292:
								// A popup pauses frameCounter. keyPressed steps it past the popup
								// frame when dismissed, so 290, 291 and 292 give three pages in a
								// row.
								popupMode = 2;
								paused = true;
								break;
							case 24:
								motionMode = 2;
								break;
							case 28:
								motionMode = 0;
								break;
							case 52:
							case 53:
							case 54:
							case 55:
							case 56:
							case 57:
							case 58:
							case 59:
							case 60:
							case 61:
								// Ten frames of a tenth each fill the gauge; with maxEmotion 100
								// it reaches 100 by frame 61.
								emotionLevel = min(maxEmotion, emotionLevel + maxEmotion / 10);
								break;
							case 90:
								if (bannerFrame == 15) {
									bannerFrame = 0;
									motionMode = 0;
								}
								break;
							case 260:
								speed = 0;
								motionMode = 10;
								jumpFrame = 0;
								break;
							case 293:
								tutorial = false;
								setState(8);
								tutorialTexts = null;
								return;
							default:
								break;
						}
					}
					if (!paused) {
						// scroll the road instead of moving the rider while it can
						if (scrollX < (roadWidth >> 1) - halfWidth && bikeX < 0) {
							// The road absorbs sideways movement up to its limit and the rest
							// stays in bikeX. With roadWidth 400 and halfWidth 120 the limit is
							// 80; at scrollX 78, a move of -6 gives 84, so scrollX becomes 80 and
							// bikeX -4.
							scrollX -= bikeX;
							if (scrollX > (roadWidth >> 1) - halfWidth) {
								bikeX = (roadWidth >> 1) - halfWidth - scrollX;
								scrollX = (roadWidth >> 1) - halfWidth;
							} else {
								bikeX = 0;
							}
						}
						if (scrollX > halfWidth - (roadWidth >> 1) && bikeX > 0) {
							scrollX -= bikeX;
							if (scrollX < halfWidth - (roadWidth >> 1)) {
								bikeX = halfWidth - (roadWidth >> 1) - scrollX;
								scrollX = halfWidth - (roadWidth >> 1);
							} else {
								bikeX = 0;
							}
						}
						bikeY = max(-halfHeight + moveUpLimit, bikeY);
						bikeY = min(halfHeight - moveDownLimit, bikeY);
						// An armed dash expires three frames after the key release armed it.
						if ((motionMode == 3 || motionMode == 4) && frameCounter - motionStartFrame >= 3) {
							motionMode = 0;
						}
						if (bannerFrame >= 15) {
							updateNpcs();
						}
						confuseTimer = min(5 * frameRate, confuseTimer + 1);
						freezeTimer = min(3 * frameRate, freezeTimer + 1);
						crashTimer = min(3 * frameRate, crashTimer + 1);
						imoTimer = min(imoFrame * frameRate, imoTimer + 1);
						emoteTimer = max(0, emoteTimer - 1);
						bubbleTimer = max(0, bubbleTimer - 1);
						bannerFrame = min(15, bannerFrame + 1);
						if (bannerFrame >= 15) {
							// After the fourth boost frame the scroll uses the boost speed;
							// otherwise it is speed / 10, capped by the sand or cruise speed plus
							// any oil gain.
							scrollY += (tutorial ? 20 : boosterFrames[boosterLevel]) - boostTimer > 4 && boostTimer > 0 ? tutorial ? 35 : boosterSpeed
									: min(onSand ? sandSpeed : (tutorial ? 10 : defaultSpeed) + (onOil ? oilSpeeds[1] : 0), speed / 10);
						}
						// Speed regains 4 tenths per frame, or the oil gain times 10 on oil, up to
						// ten times the cap; from 0 to a cap of 80 takes 20 frames.
						speed = min((onSand ? sandSpeed : (tutorial ? 10 : defaultSpeed) + (onOil ? oilSpeeds[1] : 0)) * 10,
								speed + (onOil ? oilSpeeds[1] * 10 : 4));
						boostTimer = max(0, boostTimer - 1);
						for (int i = 0; i < lcdPerBuild * (npcPerBuild[0][stageIndex] + npcPerBuild[1][stageIndex]); i++) {
							npcTalk[2][i] = max(0, npcTalk[2][i] - 1);
						}
						jumpFrame = min(3, jumpFrame + 1);
					}
					missionTimer = min(2 * frameRate, missionTimer + 1);
					// At the goal row the rider is steered until it is within ±45 pixels of the
					// centre, counting its width, and then the goal state begins.
					if (buildingCount >= mapSizes[stageIndex] + 5) {
						// steer to the middle before the goal
						if (bikeX + riderFrames[0].getWidth() > 45) {
							motionMode = 2;
						} else if (bikeX - riderFrames[0].getWidth() < -45) {
							motionMode = 1;
						} else {
							motionMode = 0;
							setState(6);
						}
					}
					// Life 0 ends the round only after the crash animation has run 6 frames
					// (manhole) or 10 frames.
					if (lifeLevel == 0 && crashTimer >= (inManhole ? 6 : 10)) {
						setState(7);
					}
					if (comboCount == 0) {
						shownCombo = 0;
						comboDisplay = 6;
					}
					// A changed combo restarts the display: one frame in style 1, five in style 0,
					// then hidden at 6.
					if (comboCount != shownCombo) {
						comboDisplay = 0;
					}
					switch (comboDisplay) {
						case 0:
							canvas.drawNumber(graphics, comboCount, 1, 78);
							shownCombo = comboCount;
							break;
						case 6:
							break;
						default:
							canvas.drawNumber(graphics, comboCount, 0, 78);
							break;
					}
					comboDisplay = min(6, comboDisplay + 1);
					switch (popupMode) {
						case 2:
							// Dialog steps draw text pages; steps 2, 5 and 9 draw bobbing key
							// hints next to the rider instead.
							switch (tutorialStep) {
								case 0:
								case 1:
								case 3:
								case 4:
								case 6:
								case 7:
								case 8:
								case 10:
								case 11:
								case 12:
									drawTutorialDialog(tutorialTexts, tutorialPages[tutorialStep][0], tutorialPages[tutorialStep][1]);
									drawImage(dialogFrame[0], screenWidth, screenHeight, anchorBottomRight);
									break;
								case 2:
									drawImage(hintIcons[0], halfWidth + bikeX - 40, halfHeight + bikeY - 30, anchorTopLeft);
									drawImage(hintIcons[3], halfWidth + bikeX - 36, halfHeight + bikeY - 28, anchorTopLeft);
									drawImage(hintIcons[1], halfWidth + bikeX - 35, halfHeight + bikeY - 30 - (blinkFrame % 2 == 0 ? 1 : 0), anchorBottomLeft);
									break;
								case 5:
									drawImage(hintIcons[0], halfWidth + bikeX - 40, halfHeight + bikeY - 30, anchorTopLeft);
									drawImage(hintKeys[0], halfWidth + bikeX - 34, halfHeight + bikeY - 28, anchorTopLeft);
									drawImage(hintIcons[1], halfWidth + bikeX - 35, halfHeight + bikeY - 30 - (blinkFrame % 2 == 0 ? 1 : 0), anchorBottomLeft);
									break;
								case 9:
									drawImage(hintIcons[0], halfWidth + bikeX - 40, halfHeight + bikeY - 30, anchorTopLeft);
									drawImage(hintIcons[2], halfWidth + bikeX - 36, halfHeight + bikeY - 27, anchorTopLeft);
									drawImage(hintIcons[1], halfWidth + bikeX - 35, halfHeight + bikeY - 32 - (blinkFrame % 2 == 0 ? 1 : 0), anchorBottomLeft);
									break;
								default:
									break;
							}
							blinkFrame = (blinkFrame + 1) % 100;
							break;
						default:
							break;
					}
					break;
				case 6:
					{
						drawRoad();
						drawItems();
						drawBlocks();
						drawBuildings();
						drawNpcs();
						// The goal keeps spawning rows; no NPCs are added in this state.
						if (buildingY[buildingCursor] <= scrollY - screenHeight - termBuilding - 20) {
							scoreTotal += 10 + scoreBonus;
							spawnRow();
						}
						drawRider();
						drawGoal(goalScroll - halfHeight - 50);
						// The goal art scrolls in until goalScroll reaches screenHeight. The rider
						// then rides up, and the max clamp makes it reach exactly -screenHeight,
						// which the check below needs.
						if (goalScroll < screenHeight) {
							scrollY += tutorial ? 10 : defaultSpeed;
							goalScroll += tutorial ? 10 : defaultSpeed;
						} else {
							bikeY = max(-screenHeight, bikeY - bikeMoveSteps[2]);
						}
						flushDrawQueue();
						String[] lines = new String[1];
						lines[0] = "\u8dd1\u554a\u8dd1\u554a~";
						drawSpeech(lines, halfWidth + bikeX, halfHeight + bikeY - 50, 1);
						if (!paused) {
							updateNpcs();
							crashTimer = min(3 * frameRate, crashTimer + 1);
							bubbleTimer = max(0, bubbleTimer - 1);
						}
						drawHud();
						// Hands over to canvas screen state 25 with the goal-result images loaded.
						if (bikeY == -screenHeight) {
							GameCanvas.loadBnImages();
							canvas.loadBaImages();
							GameCanvas.frameCounter = 0;
							GameCanvas.screenState = 25;
							canvas.releasePanelImages();
						}
						break;
					}
				case 7:
					drawRoad();
					drawItems();
					drawBlocks();
					drawBuildings();
					drawNpcs();
					if (!inManhole) {
						drawImage(riderFrames[facing == 0 ? 10 : 12], halfWidth + bikeX, halfHeight + bikeY, facing == 0 ? anchorBottomRight : anchorBottomLeft);
						drawImage(riderFrames[facing == 0 ? 9 : 11], halfWidth + bikeX + (facing == 0 ? -18 : 18), halfHeight + bikeY - 3, facing == 0 ? anchorBottomRight : anchorBottomLeft);
					}
					flushDrawQueue();
					canvas.drawGameOver(graphics);
					drawHud();
					// The letterbox closes over frames 20 to 25, and frame 26 hands over to screen
					// state 25 with the failure images.
					if (frameCounter >= 20) {
						canvas.drawLetterbox(graphics, 4, frameCounter - 20);
					}
					if (frameCounter >= 26) {
						GameCanvas.loadBnImages();
						canvas.loadBfImages();
						GameCanvas.frameCounter = 0;
						GameCanvas.screenState = 25;
						canvas.releaseGameOver();
						canvas.releasePanelImages();
					}
					break;
				case 8:
					drawRoad();
					if (!onOil) {
						drawImage(riderFrames[8], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					}
					drawImage(riderFrames[0 + frameCounter % 4 / 2], halfWidth + bikeX, halfHeight + bikeY, anchorBottomCenter);
					drawHud();
					canvas.drawLetterbox(graphics, 4, frameCounter);
					// After a six-frame letterbox the intro starts again, now with tutorial false,
					// so the real run follows.
					if (frameCounter >= 6) {
						setState(2);
					}
					break;
				default:
					break;
			}
			// Lowering inputLock here, together with the +1 in keyPressed, limits input to one key
			// press per painted frame.
			inputLock = max(0, inputLock - 1);
			if (paused) {
				return;
			}
			if (state != 5 || bannerFrame == 15) {
				// Wrapping keeps the counter from overflowing; play also holds it still while the
				// banner runs, so the tutorial's frame script waits.
				frameCounter = (frameCounter + 1) % 10000000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when inputLock is 0. During the intro the fire key skips ahead. During play, keys
	 * are ignored while frozen, boosting, crashing, at the goal, during the banner, on oil or
	 * while the mission panel shows; otherwise they set the motion mode. In a tutorial popup, keys
	 * dismiss the current step.
	 */
	public synchronized void keyPressed(int key)
	{
		if (inputLock == 0 && key != 0) {
			inputLock++;
			handled: switch (state) {
				case 2:
					switch (key) {
						case -5:
							{
								// Puts the rider where the intro would have left it before
								// skipping to the next state.
								bikeY = screenHeight - 10 * (tutorial ? 10 : defaultSpeed);
								if (gameMode == 0) {
									setState(3);
									break;
								}
								setState(4);
								break;
							}
						default:
							break;
					}
					break;
				case 5:
					switch (popupMode) {
						case 0:
							switch (key) {
								case -6:
									// Hands control to canvas screen state 19 and records the
									// current state in pendingChoice.
									canvas.pendingScreen = 0;
									canvas.pendingChoice = state;
									GameCanvas.screenState = 19;
									return;
								default:
									if (freezeTimer >= 3 * frameRate && boostTimer <= 0) {
										// Steering is refused for 18 crash frames after a manhole
										// and 10 after other crashes, matching the animation
										// lengths.
										if (inManhole && crashTimer < 18) {
											return;
										}
										if (!inManhole && crashTimer < 10) {
											return;
										}
										if (buildingCount >= mapSizes[stageIndex] + 5) {
											return;
										}
										if (bannerFrame < 15) {
											return;
										}
										// During the tutorial, normal play takes no keys; only
										// KEY_STAR leaves it.
										if (tutorial) {
											if (key == Canvas.KEY_STAR) {
												tutorial = false;
												paused = false;
												setState(8);
												tutorialTexts = null;
											}
											return;
										}
										if (onOil) {
											return;
										}
										if (missionTimer < 5) {
											return;
										}
										// controls are reversed while confused
										if (confuseTimer < 5 * frameRate) {
											switch (key) {
												case -4:
												case Canvas.KEY_NUM6:
													key = -3;
													break;
												case -3:
												case Canvas.KEY_NUM4:
													key = -4;
													break;
												case -2:
												case Canvas.KEY_NUM8:
													key = -1;
													break;
												case -1:
												case Canvas.KEY_NUM2:
													key = -2;
													break;
												case Canvas.KEY_NUM0:
													key = Canvas.KEY_NUM5;
													break;
												case Canvas.KEY_NUM5:
													key = Canvas.KEY_NUM0;
													break;
												default:
													break;
											}
										}
										switch (key) {
											case -5:
											case Canvas.KEY_NUM5:
												// A jump needs a jump item and full speed, so it
												// cannot be chained right after a crash or another
												// jump.
												if (gameState.cells[jumpSlot] != 0 && speed
														== (onSand ? sandSpeed : (tutorial ? 10 : defaultSpeed) + (onOil ? oilSpeeds[1] : 0)) * 10) {
													speed = 0;
													motionMode = 10;
													jumpFrame = 0;
												}
												break;
											case -4:
											case Canvas.KEY_NUM6:
												motionStartFrame = frameCounter;
												// A press in the same direction while armed (mode 3
												// or 4) turns into a dash.
												if (motionMode == 3) {
													motionMode = 5;
													break;
												}
												motionMode = 1;
												break;
											case -3:
											case Canvas.KEY_NUM4:
												motionStartFrame = frameCounter;
												if (motionMode == 4) {
													motionMode = 6;
													break;
												}
												motionMode = 2;
												break;
											case -2:
											case Canvas.KEY_NUM8:
												motionStartFrame = frameCounter;
												motionMode = 8;
												break;
											case -1:
											case Canvas.KEY_NUM2:
												motionStartFrame = frameCounter;
												motionMode = 7;
												break;
											case Canvas.KEY_NUM0:
												// The boost banner starts only with a full gauge.
												if (emotionLevel != maxEmotion) {
													break;
												}
												bannerFrame = 0;
												motionMode = 0;
												break;
											default:
												break;
										}
										break handled;
									}
									return;
							}
						case 2:
							switch (key) {
								case -6:
									if (state == 1) {
										return;
									}
									canvas.pendingScreen = 0;
									canvas.pendingChoice = state;
									GameCanvas.screenState = 19;
									return;
								case Canvas.KEY_STAR:
									tutorial = false;
									paused = false;
									setState(8);
									return;
								default:
									switch (tutorialStep) {
										case 0:
										case 1:
										case 3:
										case 4:
										case 6:
										case 7:
										case 8:
										case 10:
										case 11:
										case 12:
											if (key == -5) {
												popupMode = 0;
												paused = false;
												// paint does not advance frameCounter while paused,
												// so this step moves past the popup frame and the
												// same popup does not open again.
												frameCounter++;
												tutorialStep++;
											}
											break;
										case 2:
											if (key == -3) {
												popupMode = 0;
												paused = false;
												frameCounter++;
												tutorialStep++;
											}
											break;
										case 5:
											if (key == Canvas.KEY_NUM0) {
												popupMode = 0;
												paused = false;
												frameCounter++;
												tutorialStep++;
											}
											break;
										case 9:
											if (key != Canvas.KEY_NUM5 && key != -5) {
												break;
											}
											popupMode = 0;
											paused = false;
											frameCounter++;
											tutorialStep++;
											break;
										default:
											break;
									}
									break handled;
							}
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * With a dash item and no crash, releasing a steer key within two frames of the press arms a
	 * dash (mode 1 becomes 3, 2 becomes 4). For example, pressing right at 100 and releasing at
	 * 101 arms it, and pressing right again by 103 dashes. Any other release ends steering.
	 */
	public synchronized void keyReleased(int key)
	{
		switch (state) {
			case 5:
				if (buildingCount >= mapSizes[stageIndex] + 5 || motionMode == 9 || boostTimer > 0 || tutorial || onOil) {
					break;
				}
				if (gameState.cells[dashSlot] != 0 && (crashTimer == 3 * frameRate || onOil)) {
					switch (popupMode) {
						case 0:
							// a quick release arms the dash for the next press
							if (motionMode != 1 && motionMode != 2 || frameCounter - motionStartFrame >= 2) {
								if (!onOil) {
									motionMode = 0;
								}
								return;
							}
							motionMode += 2;
							motionStartFrame = frameCounter;
							return;
						default:
							return;
					}
				}
				motionMode = 0;
				break;
			default:
				break;
		}
	}

	public void clearScreen(int color)
	{
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	public void fillRect(int color, int x, int y, int width, int height)
	{
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Null images are skipped, so images that are released or not yet loaded draw nothing.
	 */
	public void drawImage(Image image, int x, int y, int anchor)
	{
		try {
			if (image == null) {
				return;
			}
			graphics.drawImage(image, x, y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawString(String text, int color, int x, int y, int anchor)
	{
		graphics.setColor(color);
		// strings can't be anchored at VCENTER: move up 7 px and anchor at TOP instead
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= 7;
			// VCENTER 2 plus 14 gives TOP 16, so anchorCenter 3 becomes 17 (TOP with HCENTER)
			// after the 7-pixel lift.
			anchor += 14;
		}
		graphics.setFont(GameCanvas.font);
		graphics.drawString(text, x, y, anchor);
	}

	public int max(int first, int second)
	{
		return first > second ? first : second;
	}

	public int min(int first, int second)
	{
		return first < second ? first : second;
	}

	public int abs(int value)
	{
		return value < 0 ? -value : value;
	}

	/**
	 * A bound of 0 or less returns 0, which covers a zero spacing when items or blocks are spread
	 * over a short map.
	 */
	public int randomInt(int bound)
	{
		return bound <= 0 ? 0 : abs(random.nextInt()) % bound;
	}
}
