/*
 * Runs one round of a tap game: a sleeping character moves between six seats, and the player
 * presses the keypad key for a seat to swing at it, collect items and fill a gauge. setState loads
 * the images for each numbered state and sets its counters, and leaveState frees some of them.
 * paint both draws a frame and advances the game by one frame: it moves the swing phases, spawns
 * actors and items, ticks the timers and decides win or loss. keyPressed only changes fields that
 * the next paint reads, and both methods are synchronized on the instance, so a key is never
 * handled in the middle of a frame. The round's results are copied into the shared GameState when
 * state 5 or 6 is entered.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主玩法逻辑与绘制。
 */
public class GameScreen {

    // ==================== 常量 ====================

    final byte codeA = 1, codeB = 2, codeC = 3, codeD = 4, codeE = 5, codeF = 6, codeG = 7;

    // GameState.cells 中的下标
    int skillKind1Slot, skillKind2Slot, skillKind3Slot, skillKind4Slot, moreSkillSlot, moreAttackSlot, hitBonusSlot, correctSkillSlot, spiritSkillSlot;

    final byte codeH = 0, codeI = 1, codeJ = 2, codeK = 3, codeL = 4, codeM = 5, codeN = 6, codeO = 7, codeP = 8, codeQ = 9, codeR = 10, codeS = 11;

    final byte codeT = 0, codeU = 1, codeV = 2, codeW = 3, codeX = 4, codeY = 5;

    final byte codeCapA = 15, codeCapB = 16, codeCapC = 15;

    final int panelGap = 44;

    final int panelRows = 3;

    final byte codeCapD = 0, codeCapE = 1, codeCapF = 2, codeCapG = 3, codeCapH = 4, codeCapI = 5;

    final byte codeCapJ = 0, codeCapK = 1, codeCapL = 2;

    /**
     * One x,y pair for each seat 0..5, used to place item icons and practice hints. Each x is
     * added to centerX - 88, so it is measured from a left edge 88 pixels left of the screen
     * centre.
     */
    final int[][] actionPos = {
            {22, 46}, {140, 45}, {26, 100}, {138, 98}, {25, 139}, {138, 131}
    };
    final byte codeCapM = 10;
    /**
     * Seat anchor points, with x measured from centerX - 88 like actionPos. Entries 0..5 are the
     * six seats, and entry 6 is only reached when the hit face is drawn for pose 6.
     */
    final int[][] seatPos = {
            {22, 39}, {133, 45}, {26, 96}, {129, 94}, {29, 136}, {128, 126}, {75, 52}
    };

    /**
     * Indexed [attackKind][side]. The x,y offset added to a seat's anchor for the wind-up image
     * drawn in phase 0; side is 0 for the left column of seats and 1 for the right.
     */
    final int[][][] handOffsets = {
            {{-58, 2}, {33, -1}}, {{-30, -32}, {37, -21}}, {{-37, -48}, {-2, -48}},
            {{-44, -63}, {20, -63}}, {{-42, 63}, {-20, 63}}, {{-33, -50}, {5, -50}}
    };

    /**
     * Indexed [attackKind][attackFrame][side]. The first pair places the impact effect and the
     * second places the swinging image. Kind 5 has a third pair for its extra image. At frame 3
     * the effect x,y is -1000, which puts it off screen.
     */
    final int[][][][] armOffsets = {
            {{{-16, -13, -35, 2}, {-16, -13, 13, -1}}, {{-26, -25, -37, 2}, {-26, -25, 11, -1}},
                    {{-25, -25, -37, 2}, {-25, -25, 11, -1}}, {{-1000, -1000, -50, 2}, {-1000, -1000, 30, -1}}},
            {{{-16, -13, -34, 5}, {-16, -13, -16, 13}}, {{-26, -25, -34, 3}, {-26, -25, -16, 11}},
                    {{-25, -25, -34, 4}, {-25, -25, -16, 12}}, {{-1000, -1000, -34, 4}, {-1000, -1000, -16, 12}}},
            {{{-15, -13, -37, -36}, {-15, -13, -2, -36}}, {{-21, -16, -37, -36}, {-21, -16, -2, -36}},
                    {{-20, -14, -37, -41}, {-20, -14, -2, -41}}, {{-1000, -1000, -37, -41}, {-1000, -1000, -2, -41}}},
            {{{-16, -13, -57, 2}, {-16, -13, -16, 2}}, {{-26, -25, -57, -8}, {-26, -25, -16, -8}},
                    {{-25, -25, -57, -28}, {-25, -25, -16, -28}}, {{-1000, -1000, -57, -36}, {-1000, -1000, -16, -36}}},
            {{{-13, -3, -41, 25}, {-27, -3, -21, 25}}, {{-21, -7, -41, 23}, {-35, -7, -21, 23}},
                    {{-21, -13, -41, 26}, {-35, -13, -21, 26}}, {{-1000, -1000, -41, 26}, {-1000, -1000, -21, 26}}},
            {{{-24, -25, -36, -50, -37, -51}, {-23, -25, 8, -50, 29, -51}},
                    {{14, 8, -40, -50, -41, -51}, {-61, 8, 12, -50, 33, -51}},
                    {{17, -16, -46, -50, -47, -51}, {-64, -16, 18, -50, 39, -51}},
                    {{-1000, -1000, -59, -50, -60, -51}, {-1000, -1000, 31, -50, 52, -51}}}
    };

    /**
     * Horizontal jitter indexed by attackFrame 0..3, added to the character and to the hit face
     * while a swing shows.
     */
    final int[] shakeOffsets = {0, -2, 1, 0};

    final byte codeCapN = 6, codeCapO = 21, codeCapP = 34, codeCapQ = 33, codeCapR = 6, codeCapS = 3, codeCapT = 8;

    /**
     * Eight positions for the burst sprites of the special mode, measured from centerX - 88 and
     * centerY - 100.
     */
    final int[][] holeCoords = {
            {23, 104}, {37, 76}, {54, 121}, {73, 90}, {103, 75}, {116, 110}, {151, 80}, {153, 129}
    };

    /**
     * Row 0 gives the x of one outro sprite, row 1 the x of a second and row 2 the y of a third.
     * paint picks the column as min(3, outroStep - 2) or min(3, outroStep - 7), so each sprite
     * moves for four frames and then holds still.
     */
    final byte[][] cheerOffsets = {
            {11, 4, 1, 0}, {75, 77, 80, 81}, {85, 80, 77, 71}
    };

    /**
     * Lines read from /res/a0 in the constructor; drawTextLines(String[], int, int) shows slices
     * of them in practice mode.
     */
    String[] speechLines;

    /**
     * Indexed by scriptIndex: {first line, line count} into speechLines for the practice text
     * panel. The key-press steps 2, 4..8, 11, 13 and 15 show an icon instead of text and hold {0,
     * 0}.
     */
    int[][] speechOffsets = {
            {0, 1}, {2, 2}, {0, 0}, {5, 5}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {11, 5}, {16, 2}, {0, 0}, {19, 5}, {0, 0}, {25, 6}, {0, 0}, {32, 3}, {36, 3}, {40, 4}, {45, 5}, {51, 5}, {57, 4}
    };

    final byte codeCapU = 80;

    /**
     * One line each, picked by talkIndex (0..6) from rollAttack and shown beside the awake actor
     * while talkTimer runs.
     */
    final String[][] talkTexts = {
            {"啊哈..."}, {"再给我5分钟"}, {"我起床啦"}, {"别打啦"}, {"Zzz..."}, {"熟睡中..."}, {"ZzZ..."}
    };

    /**
     * Maps a seat 0..5 to a speechIcons slot; each value is one of the slots that paint fills
     * while frameCount is 8.
     */
    final byte[] itemPicIndex = {1, 3, 4, 6, 7, 9};

    boolean paused = false;
    /**
     * Index of the holeStates entry filled by the next special-mode key press. It moves on by 0..3
     * places modulo 8, so the same hole can be picked twice in a row.
     */
    int holeCursor = 0;
    /**
     * How many items of kinds 6, 7 and 8 were picked up this round.
     */
    int[] coinCounts = new int[3];


    /**
     * 从 /res/Awakeinfo.txt 读取游戏配置。
     */
    public void loadConfig() {
        ConfigFile cfg = new ConfigFile();
        // A non-zero result from loadFile skips all reading, so every config field keeps its
        // default of 0 or null.
        if (cfg.loadFile("/res/Awakeinfo.txt") != 0) {
            return;
        }
        fps = cfg.getInt("FPS");
        emotionPerCombo = cfg.getInt("EMOTION_PER_COMBO");

        // Each array is sized from its _LEN key before the matching _DATA key fills it, so the
        // length key must be read first. timeLimits holds seconds per character and becomes
        // timeLimit in state 2.
        timeLimits = new int[cfg.getInt("TIMELIMIT_LEN")];
        cfg.getIntArray("TIMELIMIT_DATA", timeLimits);

        // Full sleep gauge per character. energy starts here, and life is always derived as
        // maxLife * energy / sleepGauges[characterIndex].
        sleepGauges = new int[cfg.getInt("SLEEPGAGE_LEN")];
        cfg.getIntArray("SLEEPGAGE_DATA", sleepGauges);

        // Each table is built from a _ROW and _COL size, and then row i is read from a key ending
        // in _i. itemEnter rows are cumulative percentages per character that spawnEventItem
        // checks against a 0..99 roll.
        int itemRows = cfg.getInt("ITEMENTER_ROW");
        itemEnter = new int[itemRows][cfg.getInt("ITEMENTER_COL")];
        for (int i = 0; i < itemRows; i++) {
            cfg.getIntArray("ITEMENTER_DATA_" + i, itemEnter[i]);
        }

        // Cumulative percentages per character for spawnSkillItem's five item kinds; a roll above
        // all of them means no item.
        int skillRows = cfg.getInt("SKILLITEMENTER_ROW");
        skillItemEnter = new int[skillRows][cfg.getInt("SKILLITEMENTER_COL")];
        for (int i = 0; i < skillRows; i++) {
            cfg.getIntArray("SKILLITEMENTER_DATA_" + i, skillItemEnter[i]);
        }

        // Per character; it divides timeLimit to give spawnBase, the spacing between skill items
        // in seconds.
        totalSkillItems = new int[cfg.getInt("TOTALSKILLITEM_LEN")];
        cfg.getIntArray("TOTALSKILLITEM_DATA", totalSkillItems);

        // Columns are item kinds. Row 0 is taken from life on pickup, row 1 is added to emotion,
        // and row 3 is the number of frames an item stays on screen.
        int effectRows = cfg.getInt("ITEMEFFECT_ROW");
        itemEffects = new int[effectRows][cfg.getInt("ITEMEFFECT_COL")];
        for (int i = 0; i < effectRows; i++) {
            cfg.getIntArray("ITEMEFFECT_DATA_" + i, itemEffects[i]);
        }

        // Row 0 is used after a hit and row 1 after a miss; each row holds cumulative percentages
        // for rollAttack.
        int talkRows = cfg.getInt("EMOTIONTALK_ROW");
        emotionTalk = new int[talkRows][cfg.getInt("EMOTIONTALK_COL")];
        for (int i = 0; i < talkRows; i++) {
            cfg.getIntArray("EMOTIONTALK_DATA_" + i, emotionTalk[i]);
        }

        // skillFrame is the base length of the special mode in seconds. correctSkill and
        // spiritSkill are multiplied by data.cells levels to give the per-hit bonuses.
        skillFrame = cfg.getInt("SKILLFRAME");
        maxEmotion = cfg.getInt("MAXEMOTION");
        maxLife = cfg.getInt("MAXLIFE");
        correctSkill = cfg.getInt("CORRECTSKILL");
        spiritSkill = cfg.getInt("SPIRITSKILL");

        // Indexed by attack kind: column 0 is the energy drained per hit, column 1 the emotion
        // gained, and column 2 the kind's lifetime in seconds once it is picked up.
        int attackRows = cfg.getInt("ATTACKEFFECT_ROW");
        attackEffects = new int[attackRows][cfg.getInt("ATTACKEFFECT_COL")];
        for (int i = 0; i < attackRows; i++) {
            cfg.getIntArray("ATTACKEFFECT_DATA_" + i, attackEffects[i]);
        }

        // Seconds a skill item stays on screen.
        skillItemFrame = cfg.getInt("SKILLITEMFRAME");

        // Seconds of waiting used by spawnEvent: index 0..6 by pose after waking, 7 after a first
        // pose-7 roll, and 8 while asleep.
        posDelay = new int[cfg.getInt("POSDELAY_LEN")];
        cfg.getIntArray("POSDELAY_DATA", posDelay);

        // Seven cumulative percentages per character, used by spawnEvent to pick the next pose.
        int posRows = cfg.getInt("POSRATE_ROW");
        posRates = new int[posRows][cfg.getInt("POSRATE_COL")];
        for (int i = 0; i < posRows; i++) {
            cfg.getIntArray("POSRATE_DATA_" + i, posRates[i]);
        }

        // Indexed by attack kind: column 0 is the wind-up length in frames, column 1 the swing
        // length, and column 2 the idle frames before a new press is accepted.
        int attackFrameRows = cfg.getInt("ATTACKFRAME_ROW");
        attackFrames = new int[attackFrameRows][cfg.getInt("ATTACKFRAME_COL")];
        for (int i = 0; i < attackFrameRows; i++) {
            cfg.getIntArray("ATTACKFRAME_DATA_" + i, attackFrames[i]);
        }

        // Seconds added to timeLimit when the gauge empties in stage s; row s - 1 is used, at
        // column min(5, refillCount).
        int addedTimeRows = cfg.getInt("ADDEDTIME_ROW");
        addedTimes = new int[addedTimeRows][cfg.getInt("ADDEDTIME_COL")];
        for (int i = 0; i < addedTimeRows; i++) {
            cfg.getIntArray("ADDEDTIME_DATA_" + i, addedTimes[i]);
        }

        // Per character: how much energy comes back and how often, in frames, for the regain check
        // during state 6.
        addedSleep = new int[cfg.getInt("ADDEDSLEEP_LEN")];
        cfg.getIntArray("ADDEDSLEEP_DATA", addedSleep);
        addedSleepFrames = new int[cfg.getInt("ADDEDSLEEPFRAME_LEN")];
        cfg.getIntArray("ADDEDSLEEPFRAME_DATA", addedSleepFrames);

        // specialAttack and specialScore apply to each key press in the special mode. moreAttack
        // and moreSkill are seconds added for each data.cells level.
        specialAttack = cfg.getInt("SPECIALATTACK");
        specialScore = cfg.getInt("SPECIALSCORE");
        moreAttack = cfg.getInt("MOREATTACK");
        moreSkill = cfg.getInt("MORESKILL");

        // Two entries each: index 1 is used when characterIndex is 11, and index 0 otherwise.
        addedAttackScore = new int[2];
        cfg.getIntArray("ADDEDATTACKSCORE", addedAttackScore);
        addedItemScore = new int[2];
        cfg.getIntArray("ADDEDITEMSCORE", addedItemScore);
        // Seconds taken off timeLimit on each miss, per character.
        minusTime = new int[cfg.getInt("MINUSTIME_LEN")];
        cfg.getIntArray("MINUSTIME_DATA", minusTime);

        // When it is 1 and characterIndex is 11, the clock and the time-out check use
        // altFrameCount instead of frameCount.
        flag = cfg.getInt("FLAG");
    }

    // ==================== 成员 ====================
    Graphics canvasGraphics;

    // 屏幕
    int screenWidth, screenHeight, centerX, centerY;

    // 状态
    int inputCooldown;
    /**
     * state picks the branch in paint and keyPressed. subState 2 is a practice pause that waits
     * for a key.
     */
    int state, subState;
    int phaseCounter;
    /**
     * Milliseconds per frame: 10 until state 2 sets it to 1000 / fps, so fps 20 gives 50.
     */
    int frameDelay;
    boolean entered;
    /**
     * Frames left in the special mode. While it is positive, key presses fill holes instead of
     * picking seats.
     */
    int effectTimer;

    // 计数
    int frameCount, altFrameCount;

    // 情绪与生命
    int emotion;
    /**
     * Frames since the last hit, capped at 2 * fps; below the cap the HUD shows the hit face.
     */
    int blinkTimer; // 闪烁计时器
    int maxBarWidth;
    int hudY;

    // 配置
    int fps;
    int emotionPerCombo;
    int[] timeLimits;
    int[] sleepGauges;
    int[][] itemEnter;
    int[][] skillItemEnter;
    int[] totalSkillItems;
    int[][] itemEffects;
    int[][] emotionTalk;
    int skillFrame;
    int maxEmotion;
    int maxLife;
    int correctSkill;
    int spiritSkill;
    int[][] attackEffects;
    int skillItemFrame;
    int[] posDelay;
    int[][] posRates;
    int[][] attackFrames;
    int[][] addedTimes;
    int[] addedSleep;
    int[] addedSleepFrames;
    int specialAttack;
    int specialScore;
    int moreAttack;
    int moreSkill;
    int[] addedAttackScore;
    int[] addedItemScore;
    int[] minusTime;
    int flag;


    /**
     * Frames since a mirror or lock item was picked up, capped at 5 * fps and 3 * fps. A pickup
     * sets one to 0, and its effect lasts while it is below its cap.
     */
    int mirrorTimer, lockTimer;

    /**
     * Extra points and extra emotion per hit, fixed when state 2 starts from data.cells levels
     * times correctSkill and spiritSkill.
     */
    int correctBonus, spiritBonus;

    /**
     * Hits in a row, capped at 99. A miss resets it to 0.
     */
    int comboCount;

    // 上次显示的连击数
    int shownCombo;

    int bestCombo;

    // 玩家数据
    public GameState data;
    /**
     * comboShowStep counts frames of the combo display from 0 to 6, and 6 means hidden. points
     * starts from data.bonus.
     */
    int comboShowStep, points;
    /**
     * talkIndex selects a talkTexts entry, and talkTimer counts down the frames left to show it.
     */
    int talkIndex, talkTimer;

    // 游戏标志
    boolean practiceMode, roundOver;
    /**
     * specialArmed records a first pose-7 roll. pose6Kept records that the last roll of pose 6 was
     * allowed.
     */
    boolean specialArmed, pose6Kept;
    /**
     * Sleep gauge. Hits and the special mode drain it; at 0 the round is won or the gauge is
     * refilled, depending on stageIndex.
     */
    int energy;
    /**
     * Set by a second press on the same seat during a swing; it skips swing frames and chains
     * straight into another wind-up.
     */
    boolean hitFlag;

    /**
     * Round length in seconds; the clock compares frameCount with timeLimit * fps. Misses shorten
     * it and refills lengthen it.
     */
    int timeLimit;
    /**
     * True only after a swing that landed on the actor's seat, which allows the impact effect and
     * the shake to be drawn.
     */
    boolean actionShown;
    int stageIndex;
    /**
     * Counter for the practice hints; its parity makes the pointer bob by one pixel.
     */
    int bobFrame;
    int starCount, characterIndex;
    int endStep; // 失败画面步骤（状态6结束动画）
    int clearStep; // 胜利画面步骤（状态5结束动画）

    /**
     * holeStates[0][i] is the animation step 0..3 of hole i, and 3 means hidden. holeStates[1][i]
     * picks the variant, 0 or 1.
     */
    int[][] holeStates;
    /**
     * Current step of the practice script; keyPressed moves it on and paint picks the hint to show
     * from it.
     */
    int scriptIndex;

    // 事件槽
    int[] eventSlot, skillSlot;
    /**
     * Frames until the next spawnEventItem or spawnSkillItem call; paint counts both down.
     */
    int eventDelay, skillDelay;

    /**
     * introStep runs 0..16 for the special-mode intro and outroStep runs 0..15 for its outro. 16
     * and 15 mean idle, and most play logic waits for both.
     */
    int introStep, outroStep;
    int hitBonus;
    /**
     * 0..6 means the actor is awake in that pose at that seat and can be hit. 10 + n means asleep,
     * with pose n to come when spawnEvent next wakes it. 7 is the intro pose.
     */
    int actorIndex;
    int spawnTimer;
    /**
     * attackKind chooses the animation set and the attackEffects row. nextKind is a kind waiting
     * to take over, with 0 meaning none.
     */
    int attackKind, nextKind;
    /**
     * attackPhase is 0 for the wind-up, 1 for the swing and 2 for idle; attackFrame counts frames
     * within a phase and is capped at 10.
     */
    int attackPhase, attackFrame;
    /**
     * Seat of the current swing, from the last seat key that started one.
     */
    int seat;
    /**
     * spawnBase is in seconds. resetTimer counts the frames left before a picked-up attack kind
     * goes back to 0.
     */
    int spawnBase, resetTimer;
    int refillCount;

    // ==================== 图片 ====================
    Image introPic, sleepIcon;
    /**
     * Scratch image that is loaded, drawn and set back to null within one draw step, so it never
     * holds an image from one frame to the next.
     */
    Image tempImage;
    Image[] characterImages, moodFaces, clockDigits, hudImages, effectImages, hitImages, poseImages, propImages, bubbleImages;

    Image[] frameSetA, frameSetB, frameSetC, frameSetD, frameSetE, frameSetF, speechPanel, speechTail, speechIcons;

    Image[] backgroundImages;
    GameCanvas game;


    /**
     * Copies the screen size and the GameState settings, reads the practice text, and enters state
     * 1, which starts loading resources over the next frames.
     */
    public GameScreen(GameCanvas game, GameState data, boolean practice) {
        this.game = game;
        this.data = data;
        // Frame delay used until state 2 works it out from the configured fps.
        frameDelay = 10;

        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        // Indexes into data.cells: 4 extends the special mode, 5 extends attack buffs, 6 is
        // hitBonus, 7..10 enable skill kinds 1..4, 11 scales correctSkill, and 12 scales
        // spiritSkill.
        moreSkillSlot = 4;
        moreAttackSlot = 5;
        hitBonusSlot = 6;
        correctSkillSlot = 11;
        spiritSkillSlot = 12;
        skillKind1Slot = 7;
        skillKind2Slot = 8;
        skillKind3Slot = 9;
        skillKind4Slot = 10;
        // Practice mode comes from GameState; states 5 and 6 write it back.
        practiceMode = data.tutorial;

        characterIndex = data.level;
        stageIndex = data.roundType;


        speechLines = game.readTextLines("/res/a0");
        // At this point state is still 0, so leaveState finds nothing to free.
        setState(1);


        // lineSpacing is assigned after setState(1); nothing that state 1 runs here uses it.
        this.lineSpacing = (byte) GameCanvas.fontHeight;
    }

    // 行间距常量
    final byte lineSpacing;

    // ==================== 状态机入口 ====================
    public void setState(int newState) {
        // Adds two frames during which keys are ignored, so a key held across a state change is
        // not handled again by the new state.
        inputCooldown += 2;
        try {
            // Outside practice mode, leaving state 4 frees nothing, because states 5 and 6 still
            // draw with the state-4 images.
            if (practiceMode || state != 4) leaveState();

            state = newState;
            subState = 0;
            phaseCounter = 0;
            entered = false;

            switch (state) {
                case 1:
                    game.loadQuestion();
                    break;
                case 2:
                    game.loadPanelImages();
                    // With fps 20 this is 50 ms. A zero fps throws here, and the catch below
                    // leaves the state half set.
                    frameDelay = 1000 / fps;
                    entered = true;
                    effectTimer = 0;
                    // Bonuses grow with the data.cells level: with level 2 and correctSkill 5,
                    // each hit gives 10 extra points.
                    correctBonus = data.cells[correctSkillSlot] * correctSkill;
                    spiritBonus = data.cells[spiritSkillSlot] * spiritSkill;
                    hitBonus = data.cells[hitBonusSlot];
                    emotion = 0;
                    // The gauge starts full, so life starts at maxLife.
                    energy = sleepGauges[characterIndex];
                    life = max(0, maxLife * energy / sleepGauges[characterIndex]);
                    // blinkTimer and the two effect timers start at their caps, so the hit face
                    // and the mirror and lock effects begin switched off.
                    blinkTimer = 2 * fps;
                    maxBarWidth = 64;
                    hudY = screenWidth - 25;
                    mirrorTimer = 5 * fps;
                    lockTimer = 3 * fps;

                    comboCount = 0;
                    shownCombo = 0;
                    bestCombo = 0;
                    points = data.bonus;
                    // 6 keeps the combo number hidden until the first hit.
                    comboShowStep = 6;
                    talkIndex = 0;
                    talkTimer = 0;
                    eventSlot = new int[3];
                    skillSlot = new int[3];

                    // Kind 11 and kind 5 are the "no item" values for the event slot and the skill
                    // slot.
                    eventSlot[1] = 11;
                    skillSlot[1] = 5;

                    // The first event item and the first skill item come after 10 seconds.
                    eventDelay = 10 * fps;
                    skillDelay = 10 * fps;

                    introStep = 16;
                    outroStep = 15;
                    specialArmed = false;
                    pose6Kept = false;

                    timeLimit = timeLimits[characterIndex];
                    // Integer division: with timeLimit 60 and totalSkillItems 4, spawnBase is 60 /
                    // 6 = 10 seconds.
                    spawnBase = timeLimit / (totalSkillItems[characterIndex] + 2);
                    attackKind = 0;
                    loadAnimFrames();

                    nextKind = 0;
                    // Idle with attackFrame already at its cap of 10, so the first seat key is
                    // accepted.
                    attackPhase = 2;
                    attackFrame = 10;

                    holeStates = new int[2][8];
                    // Step 3 hides every hole.
                    for (int i = 0; i < 8; i++) holeStates[0][i] = 3;

                    // The nested setState(4) changes state, but the statements after this if still
                    // run because this case was already chosen; refillCount, actorIndex and the
                    // end steps below are therefore set in practice mode too.
                    if (practiceMode) setState(4);
                    else {
                        speechPanel = null;
                        speechTail = null;
                    }
                    refillCount = 0;
                    // Pose 7 draws the character in its intro pose.
                    actorIndex = 7;
                    loadImages(0);

                    // -1 keeps both end animations off until state 5 or 6 sets them to 0.
                    endStep = clearStep = -1;
                    break;

                case 3:
                    game.loadAaImages();
                    // Asleep with a random pose 0..5 to come; the first spawnEvent, made when
                    // state 3 ends, wakes the character into it.
                    actorIndex = 10 + randomInt(6);
                    loadImages(7);
                    break;

                case 4: // 对战：加载数字/HUD资源
                    entered = true;
                    game.loadDigitImages();
                    break;

                case 5: // 状态5：胜利结束画面
                case 6: // 状态6：失败结束画面
                    game.loadGameOver();
                    data.hits = starCount;
                    data.bestCombo = bestCombo;
                    // frameCount still holds the count of the state being left, because it is only
                    // reset after this switch. With timeLimit 60, fps 20 and frameCount 900 this
                    // gives (1200 - 900) / 20 = 15 seconds.
                    data.timeLeft = (timeLimit * fps - frameCount) / fps;
                    // The array itself is handed over, so later changes to coinCounts also show in
                    // data.pieces.
                    data.pieces = coinCounts;
                    data.bonus = points;
                    data.score = life;
                    data.won = (state == 5);
                    data.tutorial = practiceMode;
                    // Both steps start at 0, but paint only advances the one that matches state.
                    endStep = clearStep = 0;
                    // Freezes the timers and frameCount, so the play area stops moving while the
                    // end animation runs.
                    roundOver = true;
                    break;

                case 7:
                    loadImages(0);
                    break;
            }

            // Runs after the case code, which can still read the old count.
            frameCount = 0;
            altFrameCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the images that belong only to the state being left. Each case is the counterpart of
     * what that state's setup or paint loaded.
     */
    public void leaveState() {
        try {
            switch (state) {
                case 1:
                    game.releaseHudImages();
                    break;
                case 3:
                    game.releaseAaImages();
                    break;
                case 4:
                    effectImages = null;
                    sleepIcon = null;
                    game.releaseDigits();
                    introPic = null;
                    speechPanel = null;
                    speechTail = null;
                    speechIcons = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the character sprite(s) from pack "acg" for a pose. Type 7 loads the two frames that
     * the asleep animation alternates between; a type not listed leaves characterImages null.
     */
    public void loadImages(int type) {
        characterImages = null;
        switch (type) {
            case 0:
            case 1:
            case 4:
            case 5:
                characterImages = new Image[1];
                characterImages[0] = game.loadPackImage("acg", 1);
                break;
            case 2:
            case 3:
                characterImages = new Image[1];
                characterImages[0] = game.loadPackImage("acg", 0);
                break;
            case 6:
                characterImages = new Image[1];
                characterImages[0] = game.loadPackImage("acg", 4);
                break;
            case 7:
                characterImages = new Image[2];
                characterImages[0] = game.loadPackImage("acg", 2);
                characterImages[1] = game.loadPackImage("acg", 3);
                break;
        }
    }

    /**
     * Moves the actor between asleep and awake, and sets spawnTimer to the frames until the next
     * call.
     */
    public void spawnEvent() {
        int roll = randomInt(100), pose;
        // Asleep: wake into the pose encoded in actorIndex (13 becomes pose 3) for posDelay[pose]
        // plus 0..2 seconds. The 0..99 roll above is used up even here.
        if (actorIndex >= 10) {
            actorIndex -= 10;
            spawnTimer = (posDelay[actorIndex] + randomInt(3)) * fps;
            talkTimer = 0;
            loadImages(actorIndex);
            return;
        }

        // posRates rows are cumulative percentages. pose ends at the first column whose threshold
        // exceeds the 0..99 roll, or at 7 if none does.
        for (pose = 0; pose < 7 && roll >= posRates[characterIndex][pose]; pose++) {
        }

        // A roll of 6 is accepted only every other time: the first one sets pose6Kept, and the
        // next one is swapped for a random pose 0..5 and clears it.
        if (pose == 6) {
            if (!pose6Kept) {
                pose6Kept = true;
            } else {
                pose6Kept = false;
                pose = randomInt(6);
            }
        }
        // 特殊逻辑：pose==7
        if (pose == 7 && !specialArmed) {
            // A first pose-7 roll while the actor is in pose 6, or while state is 2, sends it to
            // sleep at once with a random pose to come. Otherwise the actor stays awake and only
            // the flag is set.
            if (actorIndex == 6 || state == 2) {
                actorIndex = 10 + randomInt(6);
                spawnTimer = posDelay[8] * fps;
                specialArmed = false;
                loadImages(7);
                return;
            } else {
                // Armed: the current pose stays for posDelay[7] seconds, and the next roll decides
                // what follows.
                specialArmed = true;
                spawnTimer = posDelay[7] * fps;
                return;
            }
        }
        // A second pose-7 roll puts the current pose to sleep and brings it back (pose 3 becomes
        // 13 and later wakes as 3). Any other roll puts the actor to sleep with the new pose to
        // come and clears its speech line.
        if (pose == 7 && specialArmed) actorIndex += 10;
        else {
            talkTimer = 0;
            actorIndex = pose + 10;
        }
        // Every sleep path waits posDelay[8] seconds and loads the two asleep frames.
        spawnTimer = posDelay[8] * fps;
        specialArmed = false;
        loadImages(7);
    }

    /**
     * Places an event item of a random kind; eventDelay is reset first, so the next try comes in
     * 10 seconds whatever happens.
     */
    public void spawnEventItem() {
        eventDelay = 10 * fps;
        int roll = randomInt(100), k;

        // Same cumulative scan as spawnEvent: k stops at the first threshold above the roll, and
        // 11 means none.
        for (k = 0; k < 11 && roll >= itemEnter[characterIndex][k]; k++) {
        }

        // The kind is stored even when it is 11, which leaves the slot empty.
        eventSlot[1] = k;
        if (k == 11) return;
        // Lifetime in frames from itemEffects row 3; paint counts it down and removes the item
        // when it reaches 0.
        eventSlot[2] = itemEffects[3][k];

        // One time in four the item goes on the actor's seat. Otherwise a random other seat is
        // drawn, and a seat already holding a skill item is swapped for actorIndex, which the loop
        // condition rejects, so the draw is repeated.
        if (randomInt(100) < 25) k = actorIndex;
        else {
            do {
                k = randomInt(6);
                if (skillSlot[1] != 5 && skillSlot[0] == k) k = actorIndex;
            } while (actorIndex == k);
        }
        // actorIndex can be 6 or above, so it is clamped to seat 5; an actorIndex of 13 places the
        // item on seat 5.
        eventSlot[0] = min(5, k);
    }

    public void spawnSkillItem() {
        // spawnBase seconds plus a jitter of -5..4 frames: with spawnBase 10 and fps 20 this is
        // 195..204 frames.
        skillDelay = spawnBase * fps + (randomInt(10) - 5);
        int roll = randomInt(100), k;

        for (k = 0; k < 5 && roll >= skillItemEnter[characterIndex][k]; k++) {
        }

        // Kinds 1..4 are multiplied by data.cells[7..10]. A slot value of 0 turns the roll into
        // kind 0, and a value of 1 keeps it.
        if (k > 0 && k < 5) k *= data.cells[k + skillKind1Slot - 1];
        skillSlot[1] = k;
        if (k == 5) return;
        // Lifetime in frames; paint counts it down and clears the item at 0.
        skillSlot[2] = skillItemFrame * fps;

        int target;
        // The same seat choice as spawnEventItem, here avoiding a seat that holds an event item.
        if (randomInt(100) < 25) target = actorIndex;
        else {
            do {
                target = randomInt(6);
                if (eventSlot[1] != 11 && eventSlot[0] == target) target = actorIndex;
            } while (actorIndex == target);
        }
        skillSlot[0] = min(5, target);
    }

    /**
     * Derived from energy as maxLife * energy / sleepGauges[characterIndex]: with maxLife 150, a
     * gauge of 300 and energy 120 it is 60. Item pickups go the other way and derive energy from
     * life.
     */
    int life;

    // ==================== HUD ====================
    public void drawHud() {
        // The clock is drawn only during play outside practice mode.
        if (state == 4 && !practiceMode) {
            // Subtracting fps - 1 rounds the remaining time up. With timeLimit 60 and fps 20,
            // frames 0..19 show 60 and frame 20 shows 59.
            int seconds = (timeLimit * fps - (state == 4 ? (characterIndex == 11 && flag == 1 ? altFrameCount : frameCount) - (fps - 1) : 0)) / fps;
            // Minutes and zero-padded seconds: 65 seconds becomes "1:05".
            String text = seconds / 60 + ":" + (seconds % 60 >= 10 ? "" : "0") + seconds % 60;
            // The clock sprite alternates every 4 frames, and every frame once 10 seconds or fewer
            // are left.
            drawImage(clockDigits[seconds > 10 ? frameCount % 8 / 4 : frameCount % 2], GameCanvas.screenWidth - 44, 16, GameCanvas.anchorTopRight);
            drawImage(hudImages[3 + (seconds > 10 ? frameCount % 8 / 4 : frameCount % 2)], GameCanvas.screenWidth, 12, GameCanvas.anchorTopRight);
            // The time turns red at 20 seconds or fewer.
            drawText(text, seconds > 20 ? 0 : 0xFF0000, GameCanvas.screenWidth - 10, 18, GameCanvas.anchorTopRight);
        }
        drawImage(hudImages[1], 31, 5, GameCanvas.anchorTopLeft);
        // The clip limits the bar to life * 145 / maxLife pixels: life 75 of 150 gives 72.
        canvasGraphics.setClip(28, 0, life * 145 / maxLife, screenHeight);
        fillRect(0xFF7D66, 29, 8, 145, 3);
        canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
        // A 2-pixel red mark sits at the end of the filled part.
        fillRect(0xFF0000, 27 + life * 145 / maxLife, 8, 2, 3);
        drawImage(hudImages[0], 2, 0, GameCanvas.anchorTopLeft);
        // The hit face shows for 2 seconds after blinkTimer is reset. After that the face is
        // chosen by life above 100 or above 50, which are fixed values and not fractions of
        // maxLife.
        if (blinkTimer < 2 * fps) {
            drawImage(moodFaces[3], 7, 5, GameCanvas.anchorTopLeft);
        } else if (life > 100) {
            drawImage(moodFaces[0], 7, 5, GameCanvas.anchorTopLeft);
        } else if (life > 50) {
            drawImage(moodFaces[1], 7, 5, GameCanvas.anchorTopLeft);
        } else {
            drawImage(moodFaces[2], 7, 5, GameCanvas.anchorTopLeft);
        }
        // blinkTimer only advances here, so it moves only on frames that draw the HUD.
        blinkTimer = min(2 * fps, blinkTimer + 1);
        // Attack kinds 1..5 show the same icons that paint uses for skill items of kinds 0..4.
        if (attackKind != 0) {
            fillRect(0, 37, 13, 24, 24);
            fillRect(0xB6DBFF, 38, 14, 22, 22);
            fillRect(0xDBF8FF, 39, 15, 20, 20);
            switch (attackKind - 1) {
                case 0:
                    tempImage = game.loadPackImage("1a", 7);
                    break;
                case 1:
                    tempImage = game.loadPackImage("1a", 8);
                    break;
                case 2:
                    tempImage = game.loadPackImage("1a", 10);
                    break;
                case 3:
                    tempImage = game.loadPackImage("1a", 9);
                    break;
                case 4:
                    tempImage = game.loadPackImage("1a", 11);
                    break;
            }
            drawImage(tempImage, 49, 25, GameCanvas.anchorCenter);
        }
        // An icon stays on the HUD while a key-mirror (mirrorTimer) or input-lock (lockTimer)
        // effect is running.
        if (mirrorTimer < 5 * fps) {
            tempImage = GameCanvas.loadImage("/res/abx_1");
            drawImage(tempImage, 38 + (attackKind != 0 ? 27 : 0), 16, GameCanvas.anchorTopLeft);
        }
        if (lockTimer < 3 * fps) {
            tempImage = GameCanvas.loadImage("/res/abx_0");
            drawImage(tempImage, 38 + (attackKind != 0 ? 27 : 0), 16, GameCanvas.anchorTopLeft);
        }
        tempImage = null;
        // Emotion is passed on scaled to 0..50.
        game.drawBottomBar(canvasGraphics, practiceMode, frameCount, emotion * 50 / maxEmotion, 0, 1, points);
    }

    // 练习模式的说明面板
    public void drawTextLines(String[] lines, int start, int count) {
        // The panel's height comes from max(3, count) lines, so short texts still get a three-line
        // box.
        int halfWidth = 78;
        // With lineSpacing 16 and 5 lines, the text starts 160 pixels above the bottom of the
        // screen.
        int top = screenHeight - 80 - max(3, count) * lineSpacing;
        // The panel and its text are drawn 10 pixels to the right; the pointer images below are
        // drawn after this is undone.
        canvasGraphics.translate(10, 0);
        drawImage(speechPanel[1], centerX - halfWidth - 20, top - 10, GameCanvas.anchorTopLeft);
        drawImage(speechPanel[2], centerX + halfWidth, top - 10, GameCanvas.anchorTopRight);
        drawImage(speechPanel[3], centerX - halfWidth - 20, top + max(3, count) * lineSpacing + 20, GameCanvas.anchorBottomLeft);
        drawImage(speechPanel[4], centerX + halfWidth, top + max(3, count) * lineSpacing + 20, GameCanvas.anchorBottomRight);
        // << binds more loosely than + and -, so the width is (halfWidth + 10 - cornerWidth) * 2:
        // a corner 10 pixels wide gives 156.
        fillRect(0xFFFFFF, centerX - halfWidth - 10 + speechPanel[1].getWidth() - 10, top - 10, halfWidth + 10 - speechPanel[1].getWidth() << 1,
                max(3, count) * lineSpacing + 30);
        fillRect(0, centerX - halfWidth - 20 + speechPanel[1].getWidth(), top - 10, halfWidth + 10 - speechPanel[1].getWidth() << 1, 2);
        fillRect(0, centerX - halfWidth - 20 + speechPanel[1].getWidth(), top + max(3, count) * lineSpacing + 20 - 2, halfWidth + 10 - speechPanel[1].getWidth() << 1, 2);
        fillRect(0xFFFFFF, centerX - halfWidth - 20, top - 10 + speechPanel[1].getHeight(), halfWidth + 10 << 1,
                max(3, count) * lineSpacing + 30 - (speechPanel[1].getWidth() << 1));
        fillRect(0, centerX - halfWidth - 20, top - 10 + speechPanel[1].getHeight(), 2, max(3, count) * lineSpacing + 30 - (speechPanel[1].getWidth() << 1));
        fillRect(0, centerX + halfWidth - 2, top - 10 + speechPanel[1].getHeight(), 2, max(3, count) * lineSpacing + 30 - (speechPanel[1].getWidth() << 1));
        drawImage(speechPanel[5], centerX, top + max(3, count) * lineSpacing + 18, GameCanvas.anchorTopLeft);
        // Draws lines[start] to lines[start + count - 1]; the caller must keep that range inside
        // the array.
        for (int i = 0; i < count; i++) {
            drawText(lines[start + i], 0, centerX - halfWidth, top + i * lineSpacing, GameCanvas.anchorTopLeft);
        }
        canvasGraphics.translate(-10, 0);
        drawImage(speechTail[0], centerX + halfWidth - 50 - 11, top + 60 + max(3, count) * lineSpacing - 3, GameCanvas.anchorTopLeft);
        drawImage(speechTail[2], centerX + halfWidth - 46 - 11, top + 60 + max(3, count) * lineSpacing, GameCanvas.anchorTopLeft);
        drawImage(speechTail[1], centerX + halfWidth - 45 - 11, top + 60 + max(3, count) * lineSpacing - 5 + (bobFrame % 2 == 0 ? 1 : 0), GameCanvas.anchorBottomLeft);
    }

    // 按概率选择一句台词，并设置显示时间
    public void rollAttack(int row) {
        // The column is the first one whose cumulative threshold is above a 0..99 roll, and 3
        // means no line.
        int roll = randomInt(100);
        int col;
        for (col = 0; col < 3 && roll >= emotionTalk[row][col]; col++) {
        }
        // Row 0 gives talkIndex 0..3 and row 1 gives 4..7, clamped to 6. talkIndex changes even
        // when col is 3, but then the timer is not restarted.
        talkIndex = min(6, row * 4 + col);
        if (col != 3) {
            talkTimer = 2 * fps;
        }
    }

    /**
     * Draws one or two lines centred on x, 15 pixels above y; an array with any other length draws
     * nothing.
     */
    public void drawTextLines(String[] lines, int x, int y, int unused) {
        switch (lines.length) {
            case 1:
                drawText(lines[0], 0, x, y - 15, GameCanvas.anchorCenter);
                break;
            case 2:
                drawText(lines[0], 0, x, y - 15, GameCanvas.anchorBottomCenter);
                drawText(lines[1], 0, x, y + 1 - 15, GameCanvas.anchorTopCenter);
                break;
        }
    }

    // 按当前攻击种类加载动画帧
    public void loadAnimFrames() {
        // Clears the previous kind's image sets and loads the set for attackKind. The array order
        // matters: phase 0 draws index side * 2 and the swing draws side * 2 + 1; kind 2 uses
        // frameSetE[side] for both, and kind 5 uses three images per side.
        frameSetA = null;
        frameSetB = null;
        hitImages = null;
        frameSetE = null;
        bubbleImages = null;
        frameSetC = null;
        frameSetF = null;
        switch (attackKind) {
            case 0:
                frameSetA = new Image[4];
                frameSetA[0] = game.loadPackImage("aca", 2);
                frameSetA[1] = game.loadPackImage("aca", 3);
                frameSetA[2] = game.loadPackImage("aca", 0);
                frameSetA[3] = game.loadPackImage("aca", 1);
                break;
            case 1:
                frameSetB = new Image[4];
                hitImages = new Image[4];
                frameSetB[2] = game.loadPackImage("ace", 0);
                frameSetB[3] = game.loadPackImage("ace", 1);
                frameSetB[0] = game.loadPackImage("ace", 2);
                frameSetB[1] = game.loadPackImage("ace", 3);
                hitImages[2] = game.loadPackImage("ace", 4);
                hitImages[3] = game.loadPackImage("ace", 5);
                hitImages[0] = game.loadPackImage("ace", 6);
                hitImages[1] = game.loadPackImage("ace", 7);
                break;
            case 2:
                frameSetE = new Image[2];
                frameSetE[1] = game.loadPackImage("acf", 3);
                frameSetE[0] = game.loadPackImage("acf", 4);
                bubbleImages = new Image[3];
                bubbleImages[0] = game.loadPackImage("acf", 0);
                bubbleImages[1] = game.loadPackImage("acf", 1);
                bubbleImages[2] = game.loadPackImage("acf", 2);
                break;
            case 3:
                frameSetD = new Image[4];
                frameSetD[0] = game.loadPackImage("acd", 2);
                frameSetD[1] = game.loadPackImage("acd", 3);
                frameSetD[2] = game.loadPackImage("acd", 0);
                frameSetD[3] = game.loadPackImage("acd", 1);
                break;
            case 4:
                frameSetC = new Image[7];
                frameSetC[4] = game.loadPackImage("acc", 0);
                frameSetC[5] = game.loadPackImage("acc", 1);
                frameSetC[6] = game.loadPackImage("acc", 2);
                frameSetC[2] = game.loadPackImage("acc", 3);
                frameSetC[3] = game.loadPackImage("acc", 4);
                frameSetC[0] = game.loadPackImage("acc", 5);
                frameSetC[1] = game.loadPackImage("acc", 6);
                break;
            case 5:
                frameSetF = new Image[6];
                frameSetF[3] = game.loadPackImage("acb", 0);
                frameSetF[0] = game.loadPackImage("acb", 1);
                frameSetF[4] = game.loadPackImage("acb", 2);
                frameSetF[5] = game.loadPackImage("acb", 3);
                frameSetF[1] = game.loadPackImage("acb", 4);
                frameSetF[2] = game.loadPackImage("acb", 5);
                break;
        }
    }

    // ==================== 背景 ====================
    public void drawBackground() {
        // White sky, a lavender floor from y 225, and white steps at the left edge of the floor.
        fillRect(0xFFFFFF, 0, 0, screenWidth, screenHeight);
        fillRect(0xDBDBFF, 0, 225, screenWidth, screenHeight);
        fillRect(0xFFFFFF, 0, 225, 25, 10);
        fillRect(0xFFFFFF, 0, 235, 20, 20);
        fillRect(0xFFFFFF, 0, 240, 15, 10);
        fillRect(0xFFFFFF, 0, 250, 9, 15);
        fillRect(0xFFFFFF, 0, 265, 3, 20);
        // The four background images are drawn 20 pixels higher, and the shift is undone
        // afterwards.
        canvasGraphics.translate(0, -20);
        drawImage(backgroundImages[1], centerX - 59, 72, GameCanvas.anchorTopRight);
        drawImage(backgroundImages[2], centerX + 53, 72, GameCanvas.anchorTopLeft);
        drawImage(backgroundImages[0], centerX, 0, GameCanvas.anchorTopCenter);
        drawImage(backgroundImages[3], centerX, 225, GameCanvas.anchorTopCenter);
        canvasGraphics.translate(0, 20);
    }

    // ==================== 绘制人物 ====================
    public void drawCharacter(int poseType) {
        // Everything is drawn 50 pixels higher. Poses 0..5 shake only during a swing that landed,
        // or in practice mode.
        canvasGraphics.translate(0, -50);
        switch (poseType) {
            case 0:
                drawImage(characterImages[0], centerX - 87 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 115, GameCanvas.anchorTopLeft);
                drawImage(poseImages[0], centerX - 87 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 82, GameCanvas.anchorTopLeft);
                break;
            case 1:
                drawImage(characterImages[0], centerX - 87 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 111, GameCanvas.anchorTopLeft);
                drawImage(poseImages[2], centerX + 16 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 86, GameCanvas.anchorTopLeft);
                break;
            case 2:
                drawImage(characterImages[0], centerX - 38 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 70, GameCanvas.anchorTopLeft);
                drawImage(poseImages[3], centerX - 71 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 121, GameCanvas.anchorTopLeft);
                break;
            case 3:
                drawImage(characterImages[0], centerX - 61 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 72, GameCanvas.anchorTopLeft);
                drawImage(poseImages[4], centerX + 12 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 115, GameCanvas.anchorTopLeft);
                drawImage(propImages[0], centerX - 53 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 135, GameCanvas.anchorTopLeft);
                break;
            case 4:
                drawImage(characterImages[0], centerX - 87 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 72, GameCanvas.anchorTopLeft);
                drawImage(poseImages[5], centerX - 78 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 125, GameCanvas.anchorTopLeft);
                break;
            case 5:
                drawImage(propImages[1], centerX - 19 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 72, GameCanvas.anchorTopLeft);
                drawImage(characterImages[0], centerX - 84 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 65, GameCanvas.anchorTopLeft);
                drawImage(poseImages[6], centerX + 15 + ((attackPhase == 1 && (actionShown || practiceMode)) ? shakeOffsets[attackFrame] : 0), 129, GameCanvas.anchorTopLeft);
                break;
            case 6:
                // Pose 6 never shakes.
                drawImage(characterImages[0], centerX - 78, 80, GameCanvas.anchorTopLeft);
                break;
            case 7:
                drawImage(characterImages[0], centerX - 87, 127, GameCanvas.anchorTopLeft);
                drawImage(poseImages[1], centerX - 33, 95, GameCanvas.anchorTopLeft);
                break;
            default:
                // Asleep poses switch frames every 3 frames (frameCount 3..5 shows frame 1), and
                // only while no special intro or outro is playing; characterImages must hold the
                // two frames from loadImages(7).
                if ((frameCount % 6 / 3) != 0 && introStep >= 16 && outroStep >= 15)
                    drawImage(characterImages[1], centerX - 67, 95, GameCanvas.anchorTopLeft);
                else
                    drawImage(characterImages[0], centerX - 67, 95, GameCanvas.anchorTopLeft);
                break;
        }
        canvasGraphics.translate(0, 50);
    }

    // ==================== 主绘制 ====================
    synchronized public void paint(Graphics g) {
        // Draws the current state and then advances it by one frame; in state 4 this is where
        // swings resolve, items spawn and timers tick.
        try {
            canvasGraphics = g;
            fillScreen(0xFFFFFF);
            switch (state) {
                case 1:
                    fillScreen(0xFFFFFF);
                    game.drawHud(canvasGraphics, frameCount, 10);
                    // State 1 spreads its loading over frames 1..10, one group per frame, and
                    // reads the config on frame 10.
                    switch (frameCount) {
                        case 1:
                            introPic = game.loadPackImage("aci", 0);
                            moodFaces = new Image[4];
                            moodFaces[0] = game.loadPackImage("1a", 14);
                            moodFaces[1] = game.loadPackImage("1a", 15);
                            moodFaces[2] = game.loadPackImage("1a", 16);
                            moodFaces[3] = game.loadPackImage("1a", 17);
                            propImages = new Image[2];
                            propImages[0] = game.loadPackImage("ach", 5);
                            propImages[1] = game.loadPackImage("ach", 8);
                            break;
                        case 2:
                            poseImages = new Image[7];
                            poseImages[0] = game.loadPackImage("ach", 0);
                            poseImages[1] = game.loadPackImage("ach", 1);
                            poseImages[2] = game.loadPackImage("ach", 2);
                            poseImages[3] = game.loadPackImage("ach", 3);
                            poseImages[4] = game.loadPackImage("ach", 4);
                            poseImages[5] = game.loadPackImage("ach", 6);
                            poseImages[6] = game.loadPackImage("ach", 7);
                            break;
                        case 3:
                            backgroundImages = new Image[4];
                            backgroundImages[0] = game.loadPackImage("bq", 1);
                            backgroundImages[1] = game.loadPackImage("bq", 2);
                            backgroundImages[2] = game.loadPackImage("bq", 3);
                            backgroundImages[3] = game.loadPackImage("bq", 4);
                            break;
                        case 7:
                            effectImages = new Image[5];
                            effectImages[0] = game.loadPackImage("abi", 0);
                            effectImages[1] = game.loadPackImage("abi", 1);
                            effectImages[2] = game.loadPackImage("abi", 2);
                            effectImages[3] = game.loadPackImage("aba", 0);
                            effectImages[4] = game.loadPackImage("aba", 1);
                            sleepIcon = game.loadPackImage("abm", 0);

                            hudImages = new Image[5];
                            hudImages[1] = game.loadPackImage("abb", 0);
                            hudImages[2] = game.loadPackImage("abb", 1);
                            hudImages[0] = game.loadPackImage("abb", 2);
                            hudImages[3] = game.loadPackImage("abb", 3);
                            hudImages[4] = game.loadPackImage("abb", 4);

                            clockDigits = new Image[2];
                            clockDigits[0] = game.loadPackImage("abb", 5);
                            clockDigits[1] = game.loadPackImage("abb", 6);
                            break;
                        case 8:
                            speechIcons = new Image[10];
                            speechIcons[0] = game.loadPackImage("abl", 7);
                            speechIcons[1] = game.loadPackImage("abl", 8);
                            speechIcons[3] = game.loadPackImage("abl", 10);
                            speechIcons[4] = game.loadPackImage("abl", 11);
                            speechIcons[6] = game.loadPackImage("abl", 13);
                            speechIcons[7] = game.loadPackImage("abl", 14);
                            speechIcons[9] = game.loadPackImage("abl", 16);
                            if (practiceMode) {
                                bobFrame = 0;
                                speechPanel = new Image[6];
                                speechPanel[0] = game.loadPackImage("br", 5);
                                speechPanel[1] = game.loadPackImage("br", 0);
                                speechPanel[2] = game.loadPackImage("br", 1);
                                speechPanel[4] = game.loadPackImage("br", 2);
                                speechPanel[3] = game.loadPackImage("br", 3);
                                speechPanel[5] = game.loadPackImage("br", 4);

                                speechTail = new Image[4];
                                speechTail[3] = game.loadPackImage("abl", 3);
                                speechTail[2] = game.loadPackImage("abl", 4);
                                speechTail[0] = game.loadPackImage("abl", 5);
                                speechTail[1] = game.loadPackImage("abl", 6);
                            }
                            break;
                        case 10:
                            loadConfig();
                            break;
                    }
                    // At frame 11 every group has been loaded and play setup begins.
                    if (frameCount == 11) setState(2);
                    break;
                case 2:
                    drawBackground();
                    // Frames 0..15 show the intro banner; for the next 2 seconds "呼...ZzZ" is
                    // typed out; after that the character sleeps.
                    if (frameCount < 16) {
                        drawCharacter(7);
                        drawHud();
                        fillRect(0, 0, centerY - 45, screenWidth, 95);
                        if (frameCount > 3) {
                            tempImage = game.loadPackImage("aci", 2);
                            drawImage(tempImage, 7 + frameCount % 2, centerY + 48, GameCanvas.anchorBottomLeft);
                        }
                        if (frameCount > 6) {
                            tempImage = game.loadPackImage("abt", 0);
                            drawImage(tempImage, screenWidth - 24, centerY - 43, GameCanvas.anchorTopRight);
                            tempImage = game.loadPackImage("abt", 1);
                            drawImage(tempImage, screenWidth, centerY - 43, GameCanvas.anchorTopRight);
                            drawText("不赶快", 0, screenWidth - 56, centerY - 35, GameCanvas.anchorTopCenter);
                            drawText("起来就", 0, screenWidth - 56, centerY - 17, GameCanvas.anchorTopCenter);
                            drawText("死定了！", 0, screenWidth - 56, centerY + 1, GameCanvas.anchorTopCenter);
                        }
                        tempImage = null;
                    } else if (frameCount < 16 + (2 * fps)) {
                        drawCharacter(7);
                        drawHud();
                        String[] lines = new String[1];
                        lines[0] = "呼...ZzZ";
                        // One character every 3 frames: at frameCount 22 the first (22 - 16) / 3 +
                        // 1 = 3 characters show.
                        lines[0] = lines[0].substring(0, min(lines[0].length(), (frameCount - 16) / 3 + 1));
                        drawTextLines(lines, centerX, 90, 0);
                        // The asleep frames are loaded one frame before drawCharacter(10) needs
                        // characterImages[1].
                        if (frameCount == 16 + (2 * fps) - 1) loadImages(7);
                    } else {
                        drawCharacter(10);
                        drawHud();
                    }
                    // Pressing one of key codes -5, -6 or -7 in keyPressed reaches state 3 sooner.
                    if (frameCount == 16 + (2 * fps)) setState(3);
                    break;
                case 3:
                    drawBackground();
                    // Alternates the two asleep frames every 3 frames while the clipped image
                    // plays.
                    drawImage(characterImages[frameCount % 6 / 3 == 0 ? 0 : 1], centerX - 67, 95, GameCanvas.anchorTopLeft);
                    game.drawClippedImage(canvasGraphics, 9, 1, 17, 10, 2, 10, frameCount);
                    drawHud();
                    // spawnEvent runs after setState(4) and sees the asleep actorIndex set when
                    // state 3 began, so it wakes the actor.
                    if (frameCount > 17) {
                        setState(4);
                        spawnEvent();
                    }
                    break;
                case 4: // 状态4：对战中
                case 5: // 状态5：胜利画面
                case 6: { // 状态6：失败画面
                    // In state 6, every addedSleepFrames frames while endStep is 1, energy may
                    // come back by addedSleep, up to the full gauge.
                    if (state == 6 && endStep == 1 && frameCount % addedSleepFrames[characterIndex] == addedSleepFrames[characterIndex] - 1) {
                        if (!roundOver && introStep == 16 && outroStep == 15 && effectTimer == 0) {
                            energy = min(sleepGauges[characterIndex], energy + addedSleep[characterIndex]);
                            life = max(0, maxLife * energy / sleepGauges[characterIndex]);
                        }
                    }

                    drawBackground();
                    drawCharacter(actorIndex);

                    // 0 for seats 0, 2 and 4 (keys 1, 4, 7) and 1 for seats 1, 3 and 5 (keys 3, 6,
                    // 9); it picks the left or right set of images and offsets.
                    int side = seat % 2;

                    // 根据 attackPhase 执行不同阶段的逻辑
                    switch (attackPhase) {
                        // Wind-up: a waiting kind is applied only at a phase boundary like this
                        // one, so a swing never changes images halfway.
                        case 0:
                            if (nextKind != 0) {
                                attackKind = nextKind;
                                nextKind = 0;
                                loadAnimFrames();
                            }
                            actionShown = false;
                            switch (attackKind) {
                                case 0:
                                    drawImage(frameSetA[side * 2], centerX - 88 + seatPos[seat][0] + handOffsets[attackKind][side][0], seatPos[seat][1] + handOffsets[attackKind][side][1], GameCanvas.anchorTopLeft);
                                    break;
                                case 1:
                                    drawImage(frameSetB[side * 2], centerX - 88 + seatPos[seat][0] + handOffsets[attackKind][side][0], seatPos[seat][1] + handOffsets[attackKind][side][1], GameCanvas.anchorTopLeft);
                                    break;
                                case 2:
                                    drawImage(frameSetE[side], centerX - 88 + seatPos[seat][0] + handOffsets[attackKind][side][0], seatPos[seat][1] + handOffsets[attackKind][side][1], GameCanvas.anchorTopLeft);
                                    break;
                                case 3:
                                    drawImage(frameSetD[side * 2], centerX - 88 + seatPos[seat][0] + handOffsets[attackKind][side][0], seatPos[seat][1] + handOffsets[attackKind][side][1], GameCanvas.anchorTopLeft);
                                    break;
                                case 4:
                                    drawImage(frameSetC[side * 2], centerX - 88 + seatPos[seat][0] + handOffsets[attackKind][side][0], seatPos[seat][1] + handOffsets[attackKind][side][1], GameCanvas.anchorTopLeft);
                                    break;
                                case 5:
                                    drawImage(frameSetF[side * 3], centerX - 88 + seatPos[seat][0] + handOffsets[attackKind][side][0], seatPos[seat][1] + handOffsets[attackKind][side][1], GameCanvas.anchorTopLeft);
                                    break;
                            }
                            // The wind-up lasts attackFrames[kind][0] frames: with 3, frames 0..2,
                            // then the swing. Outside practice it is set to -1 because the
                            // increment at the end of this paint brings it to 0.
                            if (attackFrame >= attackFrames[attackKind][0] - 1) {
                                attackPhase = 1;
                                attackFrame = practiceMode ? 0 : -1;
                            }
                            break;

                        case 1:
                            // The actor at the struck seat shows its hit face, shaken by
                            // shakeOffsets.
                            if (actorIndex == seat) {
                                switch (actorIndex) {
                                    case 0:
                                        tempImage = game.loadPackImage("1a", 0);
                                        break;
                                    case 1:
                                        tempImage = game.loadPackImage("1a", 2);
                                        break;
                                    case 2:
                                        tempImage = game.loadPackImage("1a", 3);
                                        break;
                                    case 3:
                                        tempImage = game.loadPackImage("1a", 4);
                                        break;
                                    case 4:
                                        tempImage = game.loadPackImage("1a", 5);
                                        break;
                                    case 5:
                                        tempImage = game.loadPackImage("1a", 6);
                                        break;
                                    case 6:
                                        tempImage = game.loadPackImage("1a", 1);
                                        break;
                                }
                                drawImage(tempImage, centerX - 88 + seatPos[actorIndex][0] + shakeOffsets[attackFrame], seatPos[actorIndex][1], GameCanvas.anchorTopLeft);
                                tempImage = null;
                            }

                            // Hit or miss is decided once per swing, on its first frame.
                            if (attackFrame == 0) {
                                if (actorIndex == seat) actionShown = true;

                                if (nextKind != 0) {
                                    attackKind = nextKind;
                                    nextKind = 0;
                                    loadAnimFrames();
                                }

                                int hit = 0;
                                if (actorIndex == seat) {
                                    comboCount = min(99, comboCount + 1);
                                    bestCombo = max(bestCombo, comboCount);
                                    // A hit: combo, points, emotion, energy and the hit face all
                                    // move, and the talk line is chosen from row 0.
                                    points += addedAttackScore[(characterIndex == 11 ? 1 : 0)] + correctBonus;
                                    emotion += emotionPerCombo;
                                    emotion += spiritBonus;
                                    // life is worked out again from energy after each drain so the
                                    // bar matches the gauge.
                                    energy = max(0, energy - attackEffects[attackKind][0]);
                                    life = max(0, maxLife * energy / sleepGauges[characterIndex]);
                                    emotion = min(maxEmotion, emotion + attackEffects[attackKind][1]);
                                    blinkTimer = 0; // 重置闪烁计时器以更新动画
                                    rollAttack(0);

                                    switch (attackKind) {
                                        default:
                                            hit = 1;
                                            break;
                                    }
                                } else {
                                    // A miss clears any chained press and chooses from the miss
                                    // row.
                                    hitFlag = false;
                                    actionShown = false;
                                    rollAttack(1);
                                }

                                // An item on the struck seat is collected even when the actor is
                                // elsewhere, and it counts as a hit for the combo.
                                if (eventSlot[0] == seat && eventSlot[1] != 11) {
                                    life = min(maxLife, max(0, life - itemEffects[0][eventSlot[1]]));
                                    // energy is taken back from life here: with life 60, a gauge
                                    // of 300 and maxLife 150 it is 120.
                                    energy = max(0, life * sleepGauges[characterIndex] / maxLife);
                                    emotion = min(maxEmotion, max(0, emotion + itemEffects[1][eventSlot[1]] + spiritBonus));
                                    points += addedItemScore[characterIndex == 11 ? 1 : 0];
                                    // Kinds 3..5 add stars and kinds 6..8 add to coinCounts. Kinds
                                    // 9 and 10 start the mirror and lock effects against the
                                    // player.
                                    switch (eventSlot[1]) {
                                        case 3:
                                            starCount += 1;
                                            break;
                                        case 4:
                                            starCount += 5;
                                            break;
                                        case 5:
                                            starCount += 10;
                                            break;
                                        case 6:
                                            coinCounts[0] += 1;
                                            break;
                                        case 7:
                                            coinCounts[1] += 1;
                                            break;
                                        case 8:
                                            coinCounts[2] += 1;
                                            break;
                                        case 9:
                                            mirrorTimer = 0;
                                            break;
                                        case 10:
                                            lockTimer = 0;
                                            break;
                                    }
                                    eventDelay = 10 * fps;
                                    eventSlot[1] = 11;
                                    // -1 starts the short spell during which the sleep icon shows
                                    // in the emptied slot, until the counter reaches -4.
                                    eventSlot[2] = -1;
                                    talkTimer = 0;
                                    hit = 1;
                                }

                                if (skillSlot[0] == seat && skillSlot[1] != 5) {
                                    // Skill kinds 0..4 become attack kinds 1..5. The new kind
                                    // takes effect at the next phase boundary. resetTimer is its
                                    // lifetime in frames, extended by
                                    // data.cells[moreAttackSlot] * moreAttack seconds.
                                    nextKind = skillSlot[1] + 1;
                                    resetTimer = (attackEffects[nextKind][2] + data.cells[moreAttackSlot] * moreAttack) * fps;
                                    skillDelay = spawnBase * fps + (randomInt(10) - 5);
                                    skillSlot[1] = 5;
                                    skillSlot[2] = -1;
                                    talkTimer = 0;
                                    hit = 1;
                                }

                                // No hit and no item: the combo is lost and minusTime seconds are
                                // taken off the round.
                                if (hit == 0) {
                                    comboCount = 0;
                                    timeLimit -= minusTime[characterIndex];
                                }
                            }

                            // Draws the swing for the current kind. The impact effect shows only
                            // after a hit, or in practice mode.
                            switch (attackKind) {
                                case 0:
                                    if (actionShown || practiceMode) {
                                        drawImage(effectImages[min(2, attackFrame)], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][0], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][1], GameCanvas.anchorTopLeft);
                                    }
                                    drawImage(frameSetA[side * 2 + 1], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][2], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][3], GameCanvas.anchorTopLeft);
                                    break;
                                case 1:
                                    if (actionShown || practiceMode) {
                                        drawImage(hitImages[side + min(1, max(0, attackFrame))], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][0], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][1], GameCanvas.anchorTopLeft);
                                    }
                                    // After frame 2, kind 1 goes back to its wind-up image.
                                    drawImage(frameSetB[side * 2 + 1 - (attackFrame > 2 ? 1 : 0)], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][2], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][3], GameCanvas.anchorTopLeft);
                                    break;
                                case 2:
                                    if (actionShown || practiceMode) {
                                        drawImage(bubbleImages[min(2, attackFrame)], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][0], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][1], GameCanvas.anchorTopLeft);
                                    }
                                    drawImage(frameSetE[side], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][2], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][3], GameCanvas.anchorTopLeft);
                                    break;
                                case 3:
                                    if (actionShown || practiceMode) {
                                        drawImage(effectImages[min(2, attackFrame)], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][0], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][1], GameCanvas.anchorTopLeft);
                                    }
                                    drawImage(frameSetD[side * 2 + 1], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][2], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][3], GameCanvas.anchorTopLeft);
                                    break;
                                case 4:
                                    if (actionShown || practiceMode) {
                                        drawImage(frameSetC[4 + min(2, attackFrame)], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][0], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][1], GameCanvas.anchorTopLeft);
                                    }
                                    drawImage(frameSetC[1 + side * 2], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][2], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][3], GameCanvas.anchorTopLeft);
                                    break;
                                case 5:
                                    if (actionShown || practiceMode) {
                                        // Kind 5 uses three images per side: wind-up and arm at
                                        // side * 3, a second arm at side * 3 + 1, and the effect
                                        // at side * 3 + 2.
                                        drawImage(frameSetF[1 + 1 + side * 3], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][0], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][1], GameCanvas.anchorTopLeft);
                                    }
                                    drawImage(frameSetF[0 + side * 3], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][2], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][3], GameCanvas.anchorTopLeft);
                                    drawImage(frameSetF[side * 3 + 1], centerX - 88 + seatPos[seat][0] + armOffsets[attackKind][attackFrame][side][4], seatPos[seat][1] + armOffsets[attackKind][attackFrame][side][5], GameCanvas.anchorTopLeft);
                                    break;
                            }

                            // A chained press skips ahead: from frame 0 by hitBonus, and a frame
                            // that is then 1 moves to 2. With hitBonus 1, frame 0 becomes 2.
                            if (hitFlag) {
                                if (attackFrame == 0) attackFrame += hitBonus;
                                if (attackFrame == 1) attackFrame += 1;
                            }

                            // A chained press that reaches the last swing frame goes straight to
                            // another wind-up at the same seat, skipping idle.
                            if (hitFlag && attackFrame == ((attackFrames[attackKind][1]) - 1)) {
                                attackPhase = 0;
                                attackFrame = practiceMode ? 0 : -1;
                                hitFlag = false;
                            }

                            // Without a chain, the swing ends in idle after attackFrames[kind][1]
                            // frames.
                            if (attackFrame >= attackFrames[attackKind][1] - 1) {
                                attackPhase = 2;
                                attackFrame = practiceMode ? 0 : -1;
                            }
                            break;

                        // Idle: the effect is hidden and a waiting kind is applied.
                        case 2:
                            actionShown = false;
                            if (nextKind != 0) {
                                attackKind = nextKind;
                                nextKind = 0;
                                loadAnimFrames();
                            }
                            break;
                    }

                    // The talk line sits 30 pixels right of a left-column seat or 10 pixels left
                    // of a right-column seat.
                    if (talkTimer > 0 && actorIndex < 10) {
                        drawTextLines(talkTexts[talkIndex], centerX - 88 + seatPos[actorIndex][0] + (actorIndex % 2 == 0 ? 30 : -10), seatPos[actorIndex][1], 0);
                    }

                    // Event item kinds 0..8 use pack "abm" images 1..9, and kinds 9 and 10 use the
                    // HUD's mirror and lock icons.
                    if (eventSlot[1] != 11) {
                        switch (eventSlot[1]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                tempImage = game.loadPackImage("abm", eventSlot[1] + 1);
                                break;
                            case 9:
                                tempImage = GameCanvas.loadImage("/res/abx_1");
                                break;
                            case 10:
                                tempImage = GameCanvas.loadImage("/res/abx_0");
                                break;
                        }
                        drawImage(tempImage, centerX - 88 + actionPos[eventSlot[0]][0], actionPos[eventSlot[0]][1], GameCanvas.anchorTopLeft);
                        tempImage = null;
                    } else if (eventSlot[2] < 0) {
                        drawImage(sleepIcon, centerX - 88 + actionPos[eventSlot[0]][0], actionPos[eventSlot[0]][1], GameCanvas.anchorTopLeft);
                    }

                    // Skill item icons are the same set the HUD uses for the current attack kind.
                    if (skillSlot[1] != 5) {
                        switch (skillSlot[1]) {
                            case 0:
                                tempImage = game.loadPackImage("1a", 7);
                                break;
                            case 1:
                                tempImage = game.loadPackImage("1a", 8);
                                break;
                            case 2:
                                tempImage = game.loadPackImage("1a", 10);
                                break;
                            case 3:
                                tempImage = game.loadPackImage("1a", 9);
                                break;
                            case 4:
                                tempImage = game.loadPackImage("1a", 11);
                                break;
                        }
                        drawImage(tempImage, centerX - 88 + actionPos[skillSlot[0]][0], actionPos[skillSlot[0]][1], GameCanvas.anchorTopLeft);
                        tempImage = null;
                    } else if (skillSlot[2] < 0) {
                        drawImage(sleepIcon, centerX - 88 + actionPos[skillSlot[0]][0], actionPos[skillSlot[0]][1], GameCanvas.anchorTopLeft);
                    }

                    // In the special mode the scene is covered and each struck hole plays a 3-step
                    // burst. The sprite is min(4, variant * 3 + step), so variant 0 shows sprites
                    // 0..2 and variant 1 shows 3, 4, 4.
                    if (effectTimer > 0 && !roundOver) {
                        fillRect(0xFFFFFF, 0, 0, screenWidth, screenHeight);
                        fillRect(0, 0, centerY - 45, screenWidth, 2);
                        fillRect(0, 0, centerY + 48, screenWidth, 2);
                        drawImage(introPic, centerX, centerY + 36, GameCanvas.anchorCenter);
                        for (int i = 0; i < 8; i++) {
                            if (holeStates[0][i] != 3) {
                                drawImage(effectImages[min(4, (holeStates[1][i] * 3 + holeStates[0][i]))], centerX - 88 + holeCoords[i][0], centerY - 100 + holeCoords[i][1], GameCanvas.anchorCenter);
                            }
                            // Each hole moves one step per frame until it reaches 3, the hidden
                            // step.
                            holeStates[0][i] = min(3, holeStates[0][i] + 1);
                        }
                        // On the last frame of the special mode the gauge is emptied and the outro
                        // starts.
                        if (effectTimer == 1) {
                            emotion = 0;
                            outroStep = 0;
                        }
                    }

                    // The special intro lasts 16 frames, and at step 14 the images are pushed off
                    // screen.
                    if (introStep < 16) {
                        fillRect(0, 0, centerY - 45, screenWidth, 95);
                        if (introStep > 3) {
                            tempImage = game.loadPackImage("aci", 2);
                            drawImage(tempImage, 7 + introStep % 2 - (introStep == 14 ? 34 : 0), centerY + 48, GameCanvas.anchorBottomLeft);
                        }
                        if (introStep > 6) {
                            tempImage = game.loadPackImage("abt", 0);
                            drawImage(tempImage, screenWidth + (introStep == 14 ? 66 : 0) - 24, centerY - 43, GameCanvas.anchorTopRight);
                            tempImage = game.loadPackImage("abt", 1);
                            drawImage(tempImage, screenWidth + (introStep == 14 ? 66 : 0), centerY - 43, GameCanvas.anchorTopRight);
                            drawText("我的宝贝", 0, screenWidth - 56 + (introStep == 14 ? 66 : 0), centerY - 35, GameCanvas.anchorTopCenter);
                            drawText("你睡的不", 0, screenWidth - 56 + (introStep == 14 ? 66 : 0), centerY - 17, GameCanvas.anchorTopCenter);
                            drawText("错嘛！", 0, screenWidth - 56 + (introStep == 14 ? 66 : 0), centerY + 1, GameCanvas.anchorTopCenter);
                        }

                        tempImage = null;
                        // At intro step 15 the special mode starts. Its length is skillFrame
                        // seconds plus data.cells[moreSkillSlot] * moreSkill seconds.
                        if (introStep == 15) {
                            effectTimer = (skillFrame + data.cells[moreSkillSlot] * moreSkill) * fps;
                            fillRect(0x808080, 0, centerY - 45, screenWidth, 95);
                        }
                    }

                    // The outro lasts 15 frames; at step 14 the actor is moved on outside practice
                    // mode, because no spawns happen during the outro.
                    if (outroStep < 15) {
                        if (outroStep == 0) fillRect(0x808080, 0, centerY - 45, screenWidth, 95);
                        else fillRect(0, 0, centerY - 45, screenWidth, 95);
                        fillRect(0, 0, centerY - 45, screenWidth, 2);
                        fillRect(0, 0, centerY + 48, screenWidth, 2);
                        if (outroStep >= 2) {
                            tempImage = game.loadPackImage("bq", 0);
                            drawImage(tempImage, centerX, centerY - 43, GameCanvas.anchorTopCenter);
                        }
                        if (outroStep >= 7) {
                            tempImage = game.loadPackImage("aci", 1);
                            drawImage(tempImage, centerX + 72, centerY - 100 + cheerOffsets[2][min(3, outroStep - 7)], GameCanvas.anchorTopLeft);
                        }
                        if (outroStep >= 2) {
                            tempImage = game.loadPackImage("aci", 3);
                            drawImage(tempImage, centerX - 88 + cheerOffsets[1][min(3, outroStep - 2)], centerY - 29, GameCanvas.anchorTopLeft);
                            tempImage = game.loadPackImage("aci", 2);
                            drawImage(tempImage, centerX - 88 + cheerOffsets[0][min(3, outroStep - 2)], centerY - 12, GameCanvas.anchorTopLeft);
                        }
                        tempImage = null;
                        if (outroStep == 4) {
                            drawVLine(0xFFFF00, centerX + 5, centerY + 30, centerY + 37);
                            drawHLine(0xFFFF00, centerX + 2, centerX + 8, centerY + 33);
                        }
                        if (outroStep == 5 || outroStep == 6) {
                            drawVLine(0xFFFF00, centerX + 5, centerY + 23, centerY + 44);
                            drawHLine(0xFFFF00, centerX, centerX + 10, centerY + 33);
                        }
                        if (outroStep == 14 && !practiceMode) {
                            spawnEvent();
                        }
                    }

                    // Spawning waits for no special intro or outro, no practice, and time still
                    // left.
                    if (spawnTimer == 0 && !practiceMode && introStep == 16 && outroStep == 15 && frameCount < (timeLimit * fps))
                        spawnEvent();
                    if (eventDelay == 0 && !practiceMode && introStep == 16 && outroStep == 15 && frameCount < (timeLimit * fps))
                        spawnEventItem();
                    if (skillDelay == 0 && !practiceMode && introStep == 16 && outroStep == 15 && frameCount < (timeLimit * fps))
                        spawnSkillItem();

                    // 0 means an item's lifetime ran out, and -4 ends the sleep icon after a
                    // pickup. The slot is emptied and its counter set to a positive value, so
                    // neither check fires again at once.
                    if (eventSlot[2] == 0 || eventSlot[2] == -4) {
                        eventDelay = 10 * fps;
                        eventSlot[1] = 11;
                        eventSlot[2] = eventDelay;
                    }
                    // The skill counter never goes below 0, so an expiry or a pickup empties the
                    // slot here once it reaches 0.
                    if (skillSlot[2] == 0 || skillSlot[2] == -4) {
                        skillDelay = spawnBase * fps + (randomInt(10) - 5);
                        skillSlot[1] = 5;
                        skillSlot[2] = skillDelay;
                    }
                    // A picked-up kind lapses only while idle, so a swing that is under way
                    // finishes with its kind.
                    if (resetTimer == 0 && attackPhase == 2 && attackKind != 0) {
                        attackKind = 0;
                        loadAnimFrames();
                    }

                    drawHud();

                    // Defeat: the game-over overlay draws every frame, the letterbox closes from
                    // step 20, and at step 26 control moves to screen 20.
                    if (endStep >= 0 && state == 6) {
                        game.drawGameOver(canvasGraphics);
                        endStep++;
                        if (endStep >= 20) {
                            game.drawLetterbox(canvasGraphics, 4, endStep - 20);
                        }
                        if (endStep >= 26) {
                            GameCanvas.screenState = 20;
                            game.releaseGameOver();
                            game.releasePanelImages();
                        }
                    }
                    // Victory: the letterbox closes over 6 frames, then control moves to screen
                    // 20.
                    if (clearStep >= 0 && state == 5) {
                        game.drawLetterbox(canvasGraphics, 4, clearStep);
                        clearStep++;
                        if (clearStep >= 6) {
                            GameCanvas.screenState = 20;
                            game.releasePanelImages();
                        }
                    }

                    // The practice script is keyed on frameCount. The pause frames set subState 2
                    // and roundOver, which stops frameCount until keyPressed moves it on.
                    if (practiceMode) {
                        switch (frameCount) {
                            case 10:
                            case 91:
                                actorIndex = 1;
                                loadImages(actorIndex);
                                break;
                            case 5:
                                actorIndex = 10;
                                loadImages(7);
                                break;
                            case 35:
                            case 174:
                                talkTimer = 0;
                                break;
                            // Frame 40 places the actor at seat 3 and then falls through to the
                            // pause.
                            case 40:
                                actorIndex = 3;
                                loadImages(actorIndex);
                            case 1:
                            case 15:
                            case 20:
                            case 50:
                            case 60:
                            case 70:
                            case 80:
                            case 100:
                            case 110:
                            case 120:
                            case 135:
                            case 150:
                            case 160:
                            case 175:
                            case 176:
                            case 198:
                            case 200:
                            case 250:
                            case 251:
                                subState = 2;
                                roundOver = true;
                                break;
                            case 47:
                                actorIndex = 5;
                                loadImages(actorIndex);
                                break;
                            case 57:
                                actorIndex = 0;
                                loadImages(actorIndex);
                                break;
                            case 67:
                                actorIndex = 2;
                                loadImages(actorIndex);
                                break;
                            case 77:
                                actorIndex = 4;
                                loadImages(actorIndex);
                                break;
                            case 125:
                            case 126:
                            case 127:
                            case 128:
                            case 129:
                            case 130:
                            case 131:
                            case 132:
                            case 133:
                            case 134:
                                // For ten frames the practice skill item is held at seat 0 with
                                // kind 3.
                                skillSlot[0] = 0;
                                skillSlot[1] = 3;
                                break;
                            case 140:
                                // Practice does not count resetTimer down, so kind 4 stays until
                                // frame 161 sets the timer to 0 and the next idle frame lapses it.
                                resetTimer = 100;
                                attackKind = 4;
                                loadAnimFrames();
                                break;
                            case 161:
                                resetTimer = 0;
                                break;
                            case 180:
                            case 181:
                            case 182:
                            case 183:
                            case 184:
                            case 185:
                            case 186:
                            case 187:
                            case 188:
                            case 189:
                                // Ten frames of +40 emotion each, clamped to maxEmotion.
                                emotion = min(maxEmotion, emotion + 40);
                                break;
                            case 205:
                                // The script starts the special intro itself, and only if it is
                                // not already running.
                                if (introStep == 16) {
                                    introStep = 0;
                                    attackPhase = 2;
                                    attackFrame = 10;
                                }
                                break;
                            case 252:
                                // The end of practice: the curtain state follows, and the rest of
                                // this frame is skipped.
                                practiceMode = false;
                                setState(7);
                                speechLines = null;
                                return;
                        }
                    }

                    // All countdowns and caps advance only while the round is live.
                    if (!roundOver) {
                        mirrorTimer = min(5 * fps, mirrorTimer + 1);
                        lockTimer = min(3 * fps, lockTimer + 1);
                        talkTimer = max(0, talkTimer - 1);
                        spawnTimer = max(0, spawnTimer - 1);
                        eventDelay = max(0, eventDelay - 1);
                        // The event counter is floored at -4 so the pickup icon can run out; the
                        // skill counter is floored at 0.
                        eventSlot[2] = max(-4, eventSlot[2] - 1);
                        skillDelay = max(0, skillDelay - 1);
                        skillSlot[2] = max(0, skillSlot[2] - 1);
                        introStep = min(16, introStep + 1);
                        outroStep = min(15, outroStep + 1);
                        attackFrame = min(10, attackFrame + 1);
                        // Practice leaves resetTimer to the script.
                        if (!practiceMode) resetTimer = max(0, resetTimer - 1);
                        effectTimer = max(0, effectTimer - 1);
                    }

                    // An empty gauge in stage 0 or 3 wins the round. In the other stages it
                    // refills the gauge and adds time.
                    if (energy == 0 && state != 5) {
                        if (stageIndex == 0 || stageIndex == 3) setState(5);
                        else {
                            // Stage 2 on its first refill adds addedTimes[1][0] seconds; from the
                            // sixth refill on, column 5 is always used.
                            timeLimit += addedTimes[stageIndex - 1][min(5, refillCount)];
                            refillCount++;
                            energy = sleepGauges[characterIndex];
                            life = max(0, maxLife * energy / sleepGauges[characterIndex]);
                        }
                    }

                    // Time runs out 15 frames after the clock shows zero, except when
                    // altFrameCount drives the clock. The HUD is drawn once more before the defeat
                    // state.
                    if (state == 4 && (characterIndex == 11 && flag == 1 ? altFrameCount : frameCount) >= (timeLimit * fps + ((characterIndex == 11 && flag == 1) ? 0 : 15))) {
                        drawHud();
                        setState(6);
                    }

                    // shownCombo holds the combo value last shown. A change restarts the display:
                    // one frame in style 1, then five in style 0, then hidden once comboShowStep
                    // reaches 6.
                    if (comboCount == 0) {
                        shownCombo = 0;
                        comboShowStep = 6;
                    }
                    if (comboCount != shownCombo) comboShowStep = 0;

                    // The combo number is drawn only during play.
                    if (state == 4) {
                        switch (comboShowStep) {
                            case 0:
                                game.drawNumber(canvasGraphics, comboCount, 1, 43);
                                shownCombo = comboCount;
                                break;
                            case 6:
                                break;
                            default:
                                game.drawNumber(canvasGraphics, comboCount, 0, 43);
                                break;
                        }
                    }

                    // Moves towards 6, the hidden value, after each frame shown.
                    comboShowStep = min(6, comboShowStep + 1);

                    // 练习模式的提示绘制
                    switch (subState) {

                        // In a practice pause the hint matches the script step: step 19 points at
                        // the screen centre for key 0, key steps point at the actor's seat, step
                        // 13 at the skill item's seat, and text steps open the panel.
                        case 2:
                            switch (scriptIndex) {
                                case 19:
                                    drawImage(speechTail[0], centerX, centerY, GameCanvas.anchorTopLeft);
                                    drawImage(speechIcons[0], centerX + 8, centerY + 2, GameCanvas.anchorTopCenter);
                                    drawImage(speechTail[1], centerX + 5, centerY - (bobFrame % 2 == 0 ? 1 : 0), GameCanvas.anchorBottomLeft);
                                    break;
                                case 2:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 11:
                                case 15:
                                    // The hint sits 30 pixels right of a left-column seat or 40
                                    // pixels left of a right-column seat.
                                    drawImage(speechTail[0], centerX - 88 + actionPos[actorIndex][0] + (actorIndex % 2 == 0 ? 30 : -40), actionPos[actorIndex][1], GameCanvas.anchorTopLeft);
                                    drawImage(speechIcons[itemPicIndex[actorIndex]], centerX - 88 + actionPos[actorIndex][0] + (actorIndex % 2 == 0 ? 30 : -40) + 8, actionPos[actorIndex][1] + 2, GameCanvas.anchorTopCenter);
                                    drawImage(speechTail[1], centerX - 88 + actionPos[actorIndex][0] + (actorIndex % 2 == 0 ? 30 : -40) + 5, actionPos[actorIndex][1] - (bobFrame % 2 == 0 ? 1 : 0), GameCanvas.anchorBottomLeft);
                                    break;
                                case 13:
                                    drawImage(speechTail[0], centerX - 88 + actionPos[skillSlot[0]][0] + (skillSlot[0] % 2 == 0 ? 30 : -40), actionPos[skillSlot[0]][1], GameCanvas.anchorTopLeft);
                                    drawImage(speechIcons[itemPicIndex[skillSlot[0]]], centerX - 88 + actionPos[skillSlot[0]][0] + (skillSlot[0] % 2 == 0 ? 30 : -34) + 8, actionPos[skillSlot[0]][1] + 2, GameCanvas.anchorTopCenter);
                                    drawImage(speechTail[1], centerX - 88 + actionPos[skillSlot[0]][0] + (skillSlot[0] % 2 == 0 ? 30 : -40) + 5, actionPos[skillSlot[0]][1] - (bobFrame % 2 == 0 ? 1 : 0), GameCanvas.anchorBottomLeft);
                                    break;
                                case 0:
                                case 1:
                                case 3:
                                case 9:
                                case 10:
                                case 12:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 20:
                                case 21:
                                    // The text comes from the speechLines slice that speechOffsets
                                    // gives for this step.
                                    drawTextLines(speechLines, speechOffsets[scriptIndex][0], speechOffsets[scriptIndex][1]);
                                    drawImage(speechPanel[0], screenWidth, screenHeight, GameCanvas.anchorBottomRight);
                                    break;
                            }
                            bobFrame = (bobFrame + 1) % 100;
                            break;
                    }
                    break;
                }
                case 7: // 状态7：练习过渡帘幕
                    // Curtain between practice and the real round; after 6 frames state 2 sets up
                    // a new round.
                    drawBackground();
                    drawCharacter(7);
                    drawHud();
                    game.drawLetterbox(canvasGraphics, 4, frameCount);
                    if (frameCount >= 6) setState(2);
                    break;
            }

            // Lets one more key through per frame.
            inputCooldown = max(0, inputCooldown - 1);
            if (!roundOver) {
                // During the special intro or outro in play, frameCount stays still, so the clock
                // and the spawns pause.
                if (state == 4 && (introStep != 16 || outroStep != 15)) {
                    return;
                }
                frameCount = (frameCount + 1) % 10000000;
            }
            // On practice step 11 the swing keeps moving while the hint waits for a key.
            if (roundOver && scriptIndex == 11) {
                attackFrame = min(10, attackFrame + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ==================== 输入处理 ====================
    synchronized public void keyPressed(int keyCode) {
        // Key code 0 and any key in the cooldown frame are dropped.
        if (inputCooldown != 0 || keyCode == 0) return;
        inputCooldown++;

        // Only states 2 and 4 take keys.
        switch (state) {
            case 2:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                        setState(3);
                        break;
                }
                break;
            case 4:
                switch (subState) {

                    case 2:
                        switch (keyCode) {
                            // Code -6 hands over to screen 19, leaving state in pendingChoice.
                            case -6:
                                game.pendingScreen = 6;
                                game.pendingChoice = state;
                                GameCanvas.screenState = 19;
                                break;
                            case Canvas.KEY_STAR: // * 键：退出练习
                                practiceMode = false;
                                roundOver = false;
                                setState(7);
                                return;
                        }
                        switch (scriptIndex) {
                            // Text steps move on with code -5. frameCount++ moves past the pause
                            // frame so the script does not pause on it again.
                            case 0:
                            case 1:
                            case 10:
                            case 12:
                            case 14:
                            case 16:
                            case 17:
                            case 18:
                            case 20:
                            case 21:
                                if (keyCode == -5) {
                                    subState = 0;
                                    roundOver = false;
                                    frameCount++;
                                    scriptIndex++;
                                }
                                break;
                            case 2:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 15:
                                // Key steps move on only when the pressed seat is the actor's
                                // seat; a wrong seat does nothing.
                                switch (keyCode) {
                                    case Canvas.KEY_NUM1:
                                    case Canvas.KEY_NUM3:
                                    case Canvas.KEY_NUM4:
                                    case Canvas.KEY_NUM6:
                                    case Canvas.KEY_NUM7:
                                    case Canvas.KEY_NUM9: {
                                        int pressedSeat = 0;
                                        if (keyCode == Canvas.KEY_NUM1) pressedSeat = 0;
                                        else if (keyCode == Canvas.KEY_NUM3) pressedSeat = 1;
                                        else if (keyCode == Canvas.KEY_NUM4) pressedSeat = 2;
                                        else if (keyCode == Canvas.KEY_NUM6) pressedSeat = 3;
                                        else if (keyCode == Canvas.KEY_NUM7) pressedSeat = 4;
                                        else if (keyCode == Canvas.KEY_NUM9) pressedSeat = 5;
                                        seat = pressedSeat;
                                        if (seat == actorIndex) {
                                            attackFrame = 0;
                                            attackPhase = 0;
                                            subState = 0;
                                            roundOver = false;
                                            frameCount++;
                                            scriptIndex++;
                                            // Practice drains energy with a floor of 1, so the
                                            // gauge can never empty and end the round.
                                            energy = max(1, energy - attackEffects[attackKind][0]);
                                            life = max(1, maxLife * energy / sleepGauges[characterIndex]);
                                            points += 10;
                                        }
                                    }
                                    break;
                                }
                                break;
                            // Step 3 jumps the script to frame 39, next to the frame-40 pause.
                            case 3:
                                if (keyCode == -5) {
                                    subState = 0;
                                    roundOver = false;
                                    frameCount = 39;
                                    scriptIndex++;
                                    bobFrame = 2 * fps;
                                }
                                break;
                            case 9:
                                if (keyCode == -5) {
                                    subState = 0;
                                    roundOver = false;
                                    scriptIndex++;
                                }
                                break;
                            case 11:
                                switch (keyCode) {
                                    case Canvas.KEY_NUM1:
                                    case Canvas.KEY_NUM3:
                                    case Canvas.KEY_NUM4:
                                    case Canvas.KEY_NUM6:
                                    case Canvas.KEY_NUM7:
                                    case Canvas.KEY_NUM9: {
                                        int pressedSeat = 0;
                                        if (keyCode == Canvas.KEY_NUM1) pressedSeat = 0;
                                        else if (keyCode == Canvas.KEY_NUM3) pressedSeat = 1;
                                        else if (keyCode == Canvas.KEY_NUM4) pressedSeat = 2;
                                        else if (keyCode == Canvas.KEY_NUM6) pressedSeat = 3;
                                        else if (keyCode == Canvas.KEY_NUM7) pressedSeat = 4;
                                        else if (keyCode == Canvas.KEY_NUM9) pressedSeat = 5;
                                        // Step 11 teaches chaining: presses during the wind-up are
                                        // ignored, and a second press on the same seat during the
                                        // swing sets hitFlag.
                                        if (attackPhase == 0) return;
                                        else if (attackPhase == 1) {
                                            // The script moves on once comboCount is above 6;
                                            // until then each counted press adds 1.
                                            if (attackFrame <= attackFrames[attackKind][1] && seat == pressedSeat && !hitFlag) {
                                                energy = max(1, energy - attackEffects[attackKind][0]);
                                                life = max(1, maxLife * energy / sleepGauges[characterIndex]);
                                                if (comboCount > 6) {
                                                    subState = 0;
                                                    roundOver = false;
                                                    frameCount++;
                                                    scriptIndex++;
                                                } else comboCount++;
                                                hitFlag = true;
                                            }
                                            return;
                                        } else if (attackPhase == 2) {
                                            // Idle presses wait attackFrames[kind][2] - 2 *
                                            // hitBonus frames: 8 - 2 * 1 = 6.
                                            if (attackFrame < attackFrames[attackKind][2] - hitBonus * 2) return;
                                        }
                                        seat = pressedSeat;
                                        if (seat == actorIndex) {
                                            attackFrame = 0;
                                            attackPhase = 0;
                                            energy = max(1, energy - attackEffects[attackKind][0]);
                                            life = max(1, maxLife * energy / sleepGauges[characterIndex]);
                                            if (comboCount > 6) {
                                                subState = 0;
                                                roundOver = false;
                                                frameCount++;
                                                scriptIndex++;
                                            } else comboCount++;
                                        }
                                    }
                                    break;
                                }
                                break;
                            case 13:
                                switch (keyCode) {
                                    case Canvas.KEY_NUM1:
                                    case Canvas.KEY_NUM3:
                                    case Canvas.KEY_NUM4:
                                    case Canvas.KEY_NUM6:
                                    case Canvas.KEY_NUM7:
                                    case Canvas.KEY_NUM9: {
                                        int pressedSeat = 0;
                                        if (keyCode == Canvas.KEY_NUM1) pressedSeat = 0;
                                        else if (keyCode == Canvas.KEY_NUM3) pressedSeat = 1;
                                        else if (keyCode == Canvas.KEY_NUM4) pressedSeat = 2;
                                        else if (keyCode == Canvas.KEY_NUM6) pressedSeat = 3;
                                        else if (keyCode == Canvas.KEY_NUM7) pressedSeat = 4;
                                        else if (keyCode == Canvas.KEY_NUM9) pressedSeat = 5;
                                        seat = pressedSeat;
                                        // Step 13 moves on only when the skill item's seat is
                                        // pressed, and the item is then removed.
                                        if (seat == skillSlot[0]) {
                                            attackFrame = 0;
                                            attackPhase = 0;
                                            subState = 0;
                                            roundOver = false;
                                            frameCount++;
                                            scriptIndex++;
                                            skillSlot[1] = 5;
                                        }
                                    }
                                    break;
                                }
                                break;
                            case 19:
                                // Step 19 waits for key 0, the special-mode key.
                                if (keyCode == Canvas.KEY_NUM0) {
                                    subState = 0;
                                    roundOver = false;
                                    frameCount++;
                                    scriptIndex++;
                                }
                                break;
                        }
                        break;
                    case 0:
                        switch (keyCode) {
                            // Code -6 is handled before the lock check, so it still works while
                            // input is locked.
                            case -6:
                                game.pendingScreen = 6;
                                game.pendingChoice = state;
                                GameCanvas.screenState = 19;
                                break;
                        }
                        // While lockTimer runs, all input is locked for 3 seconds.
                        if (lockTimer < 3 * fps) return;
                        // No play input during the special intro or outro, or once time is up.
                        if (introStep < 16 || outroStep < 15) return;
                        if ((characterIndex == 11 && flag == 1 ? altFrameCount : frameCount) >= timeLimit * fps) return;
                        // In practice mode, star leaves practice, and no other key does anything
                        // outside the special mode.
                        if (practiceMode) {
                            if (keyCode == Canvas.KEY_STAR) { // * 键：退出练习
                                practiceMode = false;
                                roundOver = false;
                                setState(7);
                                speechLines = null;
                                return;
                            }
                            // Inside the special mode in practice, a key fills a hole with energy
                            // floored at 1, then goes on to the handling below.
                            if (effectTimer <= 0) return;
                            holeStates[0][holeCursor] = 0;
                            holeStates[1][holeCursor] = randomInt(2);
                            holeCursor = (holeCursor + randomInt(4)) % 8;
                            energy = max(1, energy - specialAttack);
                            life = max(1, maxLife * energy / sleepGauges[characterIndex]);
                            points += specialScore;
                        }

                        // 左右反转按键
                        if (mirrorTimer < 5 * fps) {
                            // Swaps keys through the centre: 1 (seat 0) becomes 9 (seat 5) and 4
                            // (seat 2) becomes 6 (seat 3), so seats are mirrored left to right and
                            // top to bottom.
                            switch (keyCode) {
                                case Canvas.KEY_NUM1:
                                    keyCode = Canvas.KEY_NUM9;
                                    break;
                                case Canvas.KEY_NUM3:
                                    keyCode = Canvas.KEY_NUM7;
                                    break;
                                case Canvas.KEY_NUM4:
                                    keyCode = Canvas.KEY_NUM6;
                                    break;
                                case Canvas.KEY_NUM6:
                                    keyCode = Canvas.KEY_NUM4;
                                    break;
                                case Canvas.KEY_NUM7:
                                    keyCode = Canvas.KEY_NUM3;
                                    break;
                                case Canvas.KEY_NUM9:
                                    keyCode = Canvas.KEY_NUM1;
                                    break;
                            }
                        }
                        // Outside practice, any key in the special mode fills the next hole,
                        // drains specialAttack energy and scores specialScore, and seat handling
                        // is skipped.
                        if (effectTimer > 0 && !practiceMode) {
                            holeStates[0][holeCursor] = 0;
                            holeStates[1][holeCursor] = randomInt(2);
                            holeCursor = (holeCursor + randomInt(4)) % 8;
                            energy = max(0, energy - specialAttack);
                            life = max(0, maxLife * energy / sleepGauges[characterIndex]);
                            points += specialScore;
                            break;
                        }

                        switch (keyCode) {
                            case Canvas.KEY_NUM0: // 【0】键：情绪满时使用特技
                                // Key 0 needs the gauge exactly full; the swing is parked idle so
                                // the intro starts cleanly.
                                if (emotion == maxEmotion && !practiceMode) {
                                    introStep = 0;
                                    attackPhase = 2;
                                    attackFrame = 10;
                                }
                                break;

                            case Canvas.KEY_NUM1:
                            case Canvas.KEY_NUM3:
                            case Canvas.KEY_NUM4:
                            case Canvas.KEY_NUM6:
                            case Canvas.KEY_NUM7:
                            case Canvas.KEY_NUM9: {
                                // Keys 1 and 3 map to seats 0 and 1, 4 and 6 to seats 2 and 3, and
                                // 7 and 9 to seats 4 and 5, so even seats are the left column.
                                int pressedSeat = 0;
                                if (keyCode == Canvas.KEY_NUM1) pressedSeat = 0;
                                else if (keyCode == Canvas.KEY_NUM3) pressedSeat = 1;
                                else if (keyCode == Canvas.KEY_NUM4) pressedSeat = 2;
                                else if (keyCode == Canvas.KEY_NUM6) pressedSeat = 3;
                                else if (keyCode == Canvas.KEY_NUM7) pressedSeat = 4;
                                else if (keyCode == Canvas.KEY_NUM9) pressedSeat = 5;
                                // Here a press only starts a wind-up. Scoring happens in paint on
                                // the swing's first frame.
                                switch (attackPhase) {
                                    case 0:
                                        return;
                                    case 1:
                                        // Only the seat already being swung at can chain; another
                                        // seat is ignored until the swing is over.
                                        if (attackFrame <= attackFrames[attackKind][1] && seat == pressedSeat && !hitFlag)
                                            hitFlag = true;
                                        return;
                                    case 2:
                                        // A new swing needs attackFrames[kind][2] - 2 * hitBonus
                                        // idle frames, so a higher hitBonus allows faster presses.
                                        if (attackFrame < attackFrames[attackKind][2] - hitBonus * 2) return;
                                        break;
                                }
                                // The wind-up restarts at frame 0 for the pressed seat.
                                seat = pressedSeat;
                                attackFrame = 0;
                                attackPhase = 0;
                            }
                            break;
                        }
                        break;
                }
                break;
        }
    }

    // ==================== 基础绘制 ====================
    public void fillScreen(int color) {
        canvasGraphics.setColor(color);
        canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void fillRect(int color, int x, int y, int w, int h) {
        canvasGraphics.setColor(color);
        canvasGraphics.fillRect(x, y, w, h);
    }

    public void drawHLine(int color, int x1, int x2, int y) {
        canvasGraphics.setColor(color);
        canvasGraphics.drawLine(x1, y, x2, y);
    }

    /**
     * Draws from (x, y) to (x, endY).
     */
    public void drawVLine(int color, int x, int y, int endY) {
        canvasGraphics.setColor(color);
        canvasGraphics.drawLine(x, y, x, endY);
    }

    /**
     * Graphics.drawImage throws on a null image; the catch prints the exception and drawing goes
     * on with the rest of the frame.
     */
    public void drawImage(Image img, int x, int y, int anchor) {
        try {
            canvasGraphics.drawImage(img, x, y, anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawText(String text, int color, int x, int y, int anchor) {
        canvasGraphics.setColor(color);
        // MIDP's drawString does not accept VCENTER, so the anchor is changed to TOP (VCENTER 2 +
        // 14 = TOP 16) and y is moved up 7 pixels.
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= 7;
            anchor += 14;
        }
        canvasGraphics.setFont(GameCanvas.font);
        canvasGraphics.drawString(text, x, y, anchor);
    }

    public int max(int a, int b) { return a > b ? a : b; }

    public int min(int a, int b) { return a < b ? a : b; }

    public int randomInt(int maxVal) {
        if (GameCanvas.random == null) GameCanvas.random = new Random();
        // A Random is made only while the shared field is empty. The unsigned shift makes the
        // value non-negative, so the result is 0..maxVal-1, and 0 when maxVal <= 0.
        return maxVal <= 0 ? 0 : (GameCanvas.random.nextInt() >>> 1) % maxVal;
    }
}
