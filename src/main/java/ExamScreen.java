/*
 * Runs one timed minigame screen: a settings menu, a step-by-step loader, an optional scripted
 * tutorial, a seat roulette, and play on a 3x3 grid of seats. In play, the player copies from
 * neighbouring students while a teacher's gaze sweeps the rows. The host canvas calls paint every
 * frame. paint picks a draw method by state; that method renders into an off-screen buffer and
 * also advances the state's animations and game logic, and the buffer is then copied to the
 * screen. handleKey and onIdle route input by the same state. Shared fields tie the methods
 * together: stage is reused as a step counter in every state, moleTable holds per-seat status,
 * teacherState holds the gaze pattern and its timing, and copyProgress drives the cheat gauge. A
 * normal run goes through menu 0, loading 6, tutorial 1 or straight to the roulette 8, teacher
 * intro 2, countdown 9 and play 4, then goal 3 or time up 5, and finally 7 after results are
 * written to GameState and the images are released.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen state lives in instance fields, and paint, handleKey and onIdle are the entry points;
 * every private method is reached from them. Each frame's logic runs inside the paint path. When
 * paused is true, counters and timers guarded by !paused stay put, while drawing still goes on.
 */
public class ExamScreen
{
    /**
     * One generator shared by every instance, created in the static block at the end of the class
     * and read only through randomBelow.
     */
    static Random random;
    /**
     * Set from outside. While true, handleKey and onIdle ignore input and every counter, timer and
     * state change guarded by !paused holds still, but frames are still drawn.
     */
    public boolean paused;
    /**
     * Screen phase used by paint and handleKey: 0 settings menu, 6 loading, 1 tutorial script, 8
     * seat roulette, 2 teacher intro, 9 countdown, 4 play, 3 goal reached in mode 0, 5 time up, 7
     * finished and images released.
     */
    public byte state;
    /**
     * 0 when GameState.roundType is 0, otherwise 1. In mode 1, filling the goal gauge adds time
     * and restarts the counts instead of ending the round.
     */
    private int mode;
    /**
     * Highlighted settings row, 0..2: round type, level, tutorial toggle. It starts on the level
     * row.
     */
    private int menuIndex;
    /**
     * Set by drawGame once the goal gauge reaches 140. In mode 1 it is cleared again in the same
     * frame when the round restarts.
     */
    private boolean roundWon;
    /**
     * Set by drawHud when timeLeft reaches 0 during play; drawGame consumes it on the same frame
     * and clears it.
     */
    private boolean finishRequested;
    /**
     * Copied from GameState.tutorial in loadLevel; drawLoad uses it to go to the tutorial (state
     * 1) or straight to the roulette (state 8).
     */
    private boolean showTutorial;
    /**
     * True when time ran out while the teacher was already in the caught pattern 10; it picks
     * which of two closing messages drawTeacherTalk shows.
     */
    private boolean summonedToOffice;
    /**
     * Off-screen image that every draw helper writes into through backGraphics; paint copies it to
     * the real Graphics. releaseImages sets it to null.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Step counter reused by every state: the loading step in state 6, the script step in state 1,
     * the roulette step in state 8, the frame count between spawn attempts in state 4, and the
     * countdown in state 9. Each state change sets it again.
     */
    private int stage;
    /**
     * Branch flag for tutorial stage 26. At 0, seat 2's mark is shown and the script moves to 27;
     * at 1, seat 6's mark is shown and it jumps to 29.
     */
    private int subStage;
    /**
     * Time in ms of the last one-second clock tick in drawHud. It is reset when play begins and
     * when a mode 1 round is extended, so the next tick comes a full second later.
     */
    private long lastTickTime;
    /**
     * Written only by updateFrameTimer.
     */
    private long lastFrameTime;
    private int screenWidth;
    private int screenHeight;
    /**
     * Anchor constants copied from GameCanvas. imageAnchor is used by nearly every image and text
     * call, sceneAnchor for the roulette figure and frameAnchor for the desk image at the
     * bottom-right corner.
     */
    private int imageAnchor;
    private int textAnchor;
    private int hintAnchor;
    private int frameAnchor;
    private int sceneAnchor;
    /**
     * Level 1..12, which is GameState.level + 1. It selects the per-level config keys, and levels
     * 11 and 12 also select different clock and score keys.
     */
    private int level;
    /**
     * Score of this round. It is added into GameState.bonus when the round ends, and drawHud
     * prints up to nine digits of it.
     */
    private int bonusScore;
    /**
     * The clock in drawHud counts down only while this equals 1; it comes from one of the three
     * TIMEDOWNON keys.
     */
    private int timeLimit;
    /**
     * Player's seat, 0..8 in row-major order with 0 at top left. During play it is the roulette
     * result; in the tutorial it is fixed at 4.
     */
    private int currentSeat;
    /**
     * Seat being copied from. It is reset to 0 whenever a copy ends, fails or is cancelled, so 0
     * also means none.
     */
    private int targetSeat;
    /**
     * Cheat gauge, rising by gaugeUp per unpaused frame while copying; the copy is settled in
     * drawHammer once it reaches gaugeMax.
     */
    private int copyProgress;
    /**
     * Successful copies this round. The goal gauge used by drawGame, drawHud and the round end is
     * 140 * hitCount / totalHits + missCount.
     */
    private int hitCount;
    private int missCount;
    /**
     * Answer quality of the current copy: 1 good, -1 bad, 0 none. It is set when the copied
     * student's outcome is rolled and read when the gauge fills.
     */
    private int copyResult;
    /**
     * Number of completed mode 1 rounds; it indexes unlimitedTimeAdd, with indexes above 5 using
     * entry 5.
     */
    private int roundCount;
    /**
     * Pattern last passed to drawTeacherSprite. It is kept so that in the caught pattern 10
     * drawBubble can shade the cells of the pattern that saw the player.
     */
    private int teacherSprite;
    /**
     * Frames spent in the closing scene of state 3 or 5. The round ends when it reaches 20 or 25,
     * and the fade runs while it is between 20 and 24.
     */
    private int talkTimer;
    /**
     * Tutorial seats in row-major order: [0] kind (0 for the player), [1] frame toggle, [2] pose,
     * [3] frames until the next pose roll. Cell [4][4] also serves as the stage 16 countdown.
     */
    private int[][] promoGrid;
    /**
     * [0] 0/1 bob of the dialog figure, [1] tutorial highlight sweep, [2] per-stage frame counter
     * shared by the tutorial animations, [3] stage 33 counter.
     */
    private int[] animCounters;
    /**
     * Outcome 0..3 of the student last copied from; it picks the scoreImo entry added when the
     * gauge fills.
     */
    private int chosenAction;
    /**
     * Board origin and seat cell size in pixels. The constructor re-centres offsetX for screens
     * wider than 176 pixels.
     */
    private int offsetX;
    private int offsetY;
    private int cellWidth;
    private int cellHeight;
    /**
     * Seconds left, shown as minutes:seconds. It never goes below 0 and is capped at 999 when time
     * is added.
     */
    private int timeLeft;
    /**
     * Successful copies needed to fill the goal gauge, read from the level config.
     */
    private int totalHits;
    private int levelTime;
    /**
     * Seconds taken off when caught (timeDownPenalty) and when a copy brings a bad answer
     * (timeDownXPenalty); neither subtraction goes below 0.
     */
    private int timeDownPenalty;
    private int timeDownXPenalty;
    /**
     * Cheat gauge width in pixels, gain per frame, and value at which a copy is settled.
     */
    private int gaugeWidth;
    private int gaugeUp;
    private int gaugeMax;
    /**
     * Extra frames the gaze needs to reach each further row; the second row is seen after one
     * delay and the third after two.
     */
    private int visualDelay;
    /**
     * Frames between spawn attempts in spawnMole, and the percent chance that an attempt makes a
     * student available.
     */
    private int questionTiming;
    private int questionPercent;
    /**
     * Length in frames of the caught pattern 10, both after a catch and in the time-up scene.
     */
    private int cheatMissFrame;
    /**
     * Milliseconds after a student becomes available before its mark starts counting toward going
     * idle again.
     */
    private int cheatTime;
    /**
     * Warning frames at the start of each watching pattern, during which the mark shows and no
     * seat can be seen.
     */
    private int teacherVisualDelay;
    /**
     * Roulette settings: mode 1 picks random seats, any other value steps through them in order;
     * speed is the number of frames per step.
     */
    private int seatSelectMode;
    private int seatSelectSpeed;
    /**
     * [0] moleImages index of the player's copying body, [1] holeImages index of the head and the
     * offset set drawHammer uses, [2] 0/1 bob added to the head's y position.
     */
    private int[] seatCoords;
    /**
     * [0] gaze pattern (-1 intro, 0..1 not watching, 2..9 watching, 10 caught), [1] pattern length
     * in frames, [2] frames into the pattern, [3] pose, [4] frame the pose began, [5] speech line
     * (0 none), [6] speech interval counter, [7] speech start ms.
     */
    private int[] teacherState;
    /**
     * Per seat in row-major order: [0] kind (0 player, 1..4 student), [1] status, [2] frame
     * toggle, [3] pose, [4] frame counter, [5] speech line + 1, [6] speech counter, [7] speech
     * start ms, [8] availability blink step, [9] availability start ms.
     */
    private int[][] moleTable;
    /**
     * Clock blink: [0] frames per phase (fewer as time runs low), [1] phase 0/1 that selects the
     * clock images, [2] frames in the current phase.
     */
    private int[] hammerAnim;
    /**
     * [0] current combo, [1] best combo this round, [2] display phase. The display phase is 0 when
     * hidden, 1 or 2 right after a success, and otherwise the ms it started.
     */
    private int[] comboState;
    /**
     * Counts of students of kinds 1..2 and kinds 3..4 placed by setupRound; reaching 4 in one
     * group forces the other group.
     */
    private int[] moleCounts;
    /**
     * Roulette figure: [0] sprite index, [1] frame counter.
     */
    private int[] npcAnim;
    /**
     * [0] highlighted seat, [1] previous random pick, [2] frames since the last step or since the
     * stop, capped at 999.
     */
    private int[] seatSelect;
    /**
     * Seconds added per completed mode 1 round, indexed by roundCount up to 5.
     */
    private int[] unlimitedTimeAdd;
    /**
     * Percent weights for choosing gaze patterns 0..9, summed in order against a roll of 0..99.
     */
    private int[] teacherPatternPercent;
    /**
     * Pattern lengths in frames. The supervisor table is used for watching patterns (2 and up) and
     * the other table for 0..1, each picked through its own percent table.
     */
    private int[] supervisorTime;
    private int[] otherTime;
    private int[] supervisorPercent;
    private int[] otherPercent;
    /**
     * Percent weights of seats 0..7 for spawning. They sum to 100, so the first loop in spawnMole
     * always reaches a seat.
     */
    private int[] moleWeights;
    /**
     * [0] percent chance per check, [1] frames between checks, [2] ms a line stays up. teacherTalk
     * is for the teacher, npcTalk for each idle student.
     */
    private int[] teacherTalk;
    private int[] npcTalk;
    /**
     * One row per outcome 0..3: [0] share of gaugeMax, in steps of ten percent, that copyProgress
     * must reach; [1] weight in percent.
     */
    private int[][] cheatNpc;
    /**
     * Score for a good copy. scoreImo is the extra by outcome, and scoreCombo holds [0] the combo
     * threshold and [1] the bonus added on each success at or above it.
     */
    private int scoreOk;
    private int[] scoreImo;
    private int[] scoreCombo;
    private int[] vibrationTime;
    private Image[] tileImages;
    private Image[] cellImages;
    private Image titleImage;
    private Image[] effectImages;
    private Image[] moleImages;
    private Image[] holeImages;
    private Image[] moleUpImages;
    private Image[] hitImages;
    private Image[] teacherImages;
    private Image[] markImages;
    private Image[] hudImages;
    private Image[] digitImages;
    private Image[] teacherTalkImages;
    private Image[] hudBarImages;
    private Image[] gaugeImages;
    private Image hudIcon;
    private Image deskImage;
    private Image[] dialogImages;
    private Image[] npcImages;
    private Image[] npcSprites;
    private Image scoreIcon;
    private Image examIcon;
    private Image slashImage;
    /**
     * Read when the tutorial starts and dropped when it fades out.
     */
    private String[] subtitleLines;
    /**
     * Student lines, two per entry. The fifth entry's second line is empty, and drawMoles draws it
     * as a single line.
     */
    private String[][] npcTexts;
    /**
     * Teacher lines: entries 0..2 are random remarks during play, and entries 3..5 are scoldings
     * after a catch.
     */
    private String[][] teacherTexts;
    /**
     * Host canvas that owns shared image sets, the question data and the switch to other screens.
     */
    GameCanvas canvas;
    /**
     * Settings read at the start and results written at the end of the round.
     */
    public GameState gameState;
    
    /**
     * Creates the back buffer at screen size and takes anchors and sizes from GameCanvas. With
     * cTutorial false it opens on the settings menu (state 0). With cTutorial true it skips the
     * menu and starts loading at once, the same way the -5 key does in handleNavKey.
     */
    public ExamScreen(final GameCanvas canvas, final GameState gameState, final boolean cTutorial) {
        this.paused = false;
        this.state = 0;
        this.mode = 0;
        this.menuIndex = 1;
        this.roundWon = false;
        this.finishRequested = false;
        this.showTutorial = true;
        this.summonedToOffice = false;
        this.backGraphics = null;
        this.stage = 0;
        this.subStage = 0;
        this.lastTickTime = 0L;
        this.lastFrameTime = 0L;
        this.level = 1;
        this.bonusScore = 0;
        this.timeLimit = 1;
        this.currentSeat = 0;
        this.targetSeat = 0;
        this.copyProgress = 0;
        this.hitCount = 0;
        this.missCount = 0;
        this.copyResult = 0;
        this.roundCount = 0;
        this.teacherSprite = 0;
        this.talkTimer = 0;
        // Nine seats by ten values; only columns 0..3 are used by the tutorial, except the [4][4]
        // countdown.
        this.promoGrid = new int[9][10];
        this.animCounters = new int[] { 0, 0, 0, 0, 0, 0 };
        this.chosenAction = 0;
        this.offsetX = 16;
        this.offsetY = 90;
        this.cellWidth = 56;
        this.cellHeight = 35;
        this.timeLeft = 0;
        this.totalHits = 0;
        this.levelTime = 0;
        this.timeDownPenalty = 0;
        this.timeDownXPenalty = 0;
        this.gaugeWidth = 0;
        this.gaugeUp = 0;
        this.gaugeMax = 0;
        this.visualDelay = 0;
        this.questionTiming = 0;
        this.questionPercent = 0;
        this.cheatMissFrame = 0;
        this.cheatTime = 0;
        this.teacherVisualDelay = 0;
        this.seatSelectMode = 0;
        this.seatSelectSpeed = 0;
        this.seatCoords = new int[3];
        this.teacherState = new int[8];
        this.moleTable = new int[9][10];
        this.hammerAnim = new int[3];
        this.comboState = new int[] { 0, 0, 0 };
        this.moleCounts = new int[] { 0, 0 };
        this.npcAnim = new int[] { 0, 0 };
        this.seatSelect = new int[] { 0, 0, 0 };
        this.unlimitedTimeAdd = new int[6];
        this.teacherPatternPercent = new int[10];
        this.supervisorTime = new int[6];
        this.otherTime = new int[6];
        this.supervisorPercent = new int[6];
        this.otherPercent = new int[6];
        this.moleWeights = new int[] { 12, 13, 12, 12, 13, 12, 13, 13 };
        this.teacherTalk = new int[3];
        this.npcTalk = new int[3];
        this.cheatNpc = new int[4][4];
        this.scoreOk = 0;
        this.scoreImo = new int[5];
        this.scoreCombo = new int[2];
        this.vibrationTime = new int[2];
        this.tileImages = new Image[2];
        this.cellImages = new Image[2];
        this.titleImage = null;
        this.effectImages = new Image[2];
        this.moleImages = new Image[11];
        this.holeImages = new Image[14];
        this.moleUpImages = new Image[4];
        this.hitImages = new Image[4];
        this.teacherImages = new Image[8];
        this.markImages = new Image[8];
        this.hudImages = new Image[3];
        this.digitImages = new Image[10];
        this.teacherTalkImages = new Image[10];
        this.hudBarImages = new Image[4];
        this.gaugeImages = new Image[4];
        this.hudIcon = null;
        this.deskImage = null;
        this.dialogImages = new Image[5];
        this.npcImages = new Image[3];
        this.npcSprites = new Image[9];
        this.scoreIcon = null;
        this.examIcon = null;
        this.slashImage = null;
        this.npcTexts = new String[][] { { "\u4e3a\u4ec0\u4e48\u6b63\u786e", "\u7684\u7b54\u6848\u662f2?" }, { "\u6240\u6709\u7684\u95ee\u9898\u662f", "\u6765\u81ea\u6211\u4eec\u8fd8\u6ca1\u6709\u5b66\u7684\u8bfe\u7a0b" }, { "\u5929\u554a\uff01\u6211\u77e5\u9053\u8fd9\u4e2a\u95ee\u9898", "\u4f46\u7b54\u6848\u662f\u4ec0\u4e48" }, { "\u6211\u9700\u8981\u4fdd\u6301\u89c6\u529b", "\u591a\u505a\u773c\u4fdd\u5065\u64cd" }, { "Zzz...", "" } };
        this.teacherTexts = new String[][] { { "\u7528\u4f60\u7684\u77e5\u8bc6", "\u89e3\u51b3\u95ee\u9898\uff01" }, { "\u5982\u679c\u8ba9\u6293\u4f4f\u4f60", "\u4f60\u5c06\u4f1a\u88ab\u4e94\u9a6c\u5206\u5c38\uff01" }, { "\u8fd9\u4e2a\u95ee\u9898\u5f88", "\u7b80\u5355\u5bf9\u5427\uff1f" }, { "\u4f60\u6709\u75c5\u554a\uff01", "\u4f60\u5728\u505a\u4ec0\u4e48\uff1f" }, { "\u4f60\u592a\u574f\u4e86...", "\u4f60\u5728\u8003\u8bd5\u4e2d\u505a\u5f0a\uff1f" }, { "\u5982\u679c\u4f60\u518d\u72af", "\u4f60\u4f1a\u6b7b\u6389\u7684\uff01" } };
        this.canvas = canvas;
        this.gameState = gameState;
        this.screenWidth = GameCanvas.screenWidth;
        this.screenHeight = GameCanvas.screenHeight;
        this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        this.imageAnchor = GameCanvas.anchorTopLeft;
        this.textAnchor = GameCanvas.anchorTopCenter;
        this.hintAnchor = GameCanvas.anchorBottomLeft;
        this.sceneAnchor = GameCanvas.anchorBottomCenter;
        this.frameAnchor = GameCanvas.anchorBottomRight;
        // Centres the 176-pixel board: a 240-pixel screen gives 16 + 32 = 48, and a 176-pixel
        // screen keeps 16.
        this.offsetX = 16 + (this.screenWidth - 176) / 2;
        if (!cTutorial) {
            this.state = 0;
        }
        else {
            this.stage = 0;
            this.state = 6;
            // The question is loaded first; loadLevel at stage 0 then reads the settings and
            // config before drawLoad steps through the images.
            canvas.loadQuestion();
            this.loadLevel();
        }
    }
    
    /**
     * Sets lastFrameTime to now when it is unset or more than 30 ms old; both arguments leave the
     * result unchanged. It does nothing while paused.
     */
    public void updateFrameTimer(final int n, final boolean b) {
        long currentTimeMillis = 0L;
        if (this.paused) {
            return;
        }
        currentTimeMillis = System.currentTimeMillis();
        if (this.lastFrameTime == 0L || currentTimeMillis - this.lastFrameTime > 30L) {
            this.lastFrameTime = currentTimeMillis;
        }
    }
    
    /**
     * Draws one frame into the back buffer through the current state's draw method, which also
     * advances that state's logic, then copies the buffer to g at (0, 0). If an exception is
     * thrown, its trace is printed and the copy is skipped for that frame.
     */
    public void paint(final Graphics g) {
        try {
            switch (this.state) {
                case 0: {
                    this.drawNothing();
                    break;
                }
                case 1: {
                    this.drawIntro();
                    break;
                }
                case 6: {
                    this.drawLoad();
                    break;
                }
                // Nothing new is drawn in states 7 and 100. In state 7 releaseImages has already
                // dropped the buffer, so nothing is copied either.
                case 7:
                case 100: {
                    break;
                }
                case 8: {
                    this.drawTransition();
                    break;
                }
                // States 2, 3, 4, 5 and 9 all share the play view and its per-frame logic.
                default: {
                    this.drawGame();
                    break;
                }
            }
            // The buffer is null after releaseImages.
            if (this.backBuffer != null) {
                g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Routes a key press by state to the menu, tutorial, play or roulette handler; other states
     * ignore keys, as does key code 0. Synchronized on this instance so two key events are not
     * handled at once.
     */
    public synchronized void handleKey(final int keyCode) {
        if (this.paused) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        switch (this.state) {
            case 0: {
                this.handleNavKey(keyCode);
                break;
            }
            case 1: {
                this.handleLevelKey(keyCode);
                break;
            }
            case 4: {
                this.handleActionKey(keyCode);
                break;
            }
            case 8: {
                this.handleConfirmKey(keyCode);
                break;
            }
        }
    }
    
    /**
     * Yields the thread, then during play calls resolveHit, which cancels a copy in progress;
     * other states are left untouched.
     */
    public void onIdle(final int keyCode) {
        Thread.yield();
        if (this.paused) {
            return;
        }
        if (this.state == 4) {
            this.resolveHit(keyCode);
        }
    }
    
    private void drawImage(final Image image, final int x, final int y) {
        this.backGraphics.drawImage(image, x, y, this.imageAnchor);
    }
    
    private void drawImageAt(final Image image, final int x, final int y, final int anchor) {
        this.backGraphics.drawImage(image, x, y, anchor);
    }
    
    /**
     * Draws the width-by-height region of src that starts at (x_src, y_src) by placing the whole
     * image so that region lands at (x_dest, y_dest) and clipping to it. The clip is then reset to
     * the full screen. drawHud uses it to show only the filled part of the goal bar.
     */
    private void drawClipped(final Image src, final int x_src, final int y_src, final int width, final int height, final int x_dest, final int y_dest) {
        this.backGraphics.setClip(x_dest, y_dest, width, height);
        this.backGraphics.drawImage(src, x_dest - x_src, y_dest - y_src, this.imageAnchor);
        this.backGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    /**
     * Sets colour and the canvas font on every call, so callers never need to restore graphics
     * state.
     */
    private void drawText(final String str, final int x, final int y, final int anchor, final int red, final int green, final int blue) {
        backGraphics.setColor(red, green, blue);
        backGraphics.setFont(GameCanvas.font);
        backGraphics.drawString(str, x, y, anchor);
    }
    
    private void drawFrame(final int x, final int y, final int width, final int height, final int red, final int green, final int blue) {
        backGraphics.setColor(red, green, blue);
        backGraphics.drawRect(x, y, width, height);
    }
    
    private void fillRect(final int x, final int y, final int width, final int height, final int red, final int green, final int blue) {
        backGraphics.setColor(red, green, blue);
        backGraphics.fillRect(x, y, width, height);
    }

    // Non-negative random value below bound, or 0 when bound is not positive.
    private int randomBelow(final int bound) {
        // The unsigned shift clears the sign bit, so the remainder is 0..bound-1 even when nextInt
        // is negative.
        return (bound > 0) ? ((ExamScreen.random.nextInt() >>> 1) % bound) : 0;
    }
    
    // Decimal digit of value at the given place (1, 10, 100, ...).
    private int digitAt(final int value, final int place) {
        // Example: digitAt(1234, 10) takes 1234 % 100 = 34, then 34 / 10 = 3. A place larger than
        // the value gives 0, which drawHud uses to skip leading zeros.
        if (value == 0) {
            return 0;
        }
        final int lowDigits = value % (place * 10);
        if (lowDigits == 0) {
            return 0;
        }
        return lowDigits / place;
    }
    
    /**
     * Acts only while the player's status is 1 (copying). It clears the player's and target's
     * statuses, the gauge, the target and the answer, so the copy ends with no score and no
     * penalty. Other statuses, such as caught (2), are left alone.
     */
    private void resolveHit(final int keyCode) {
        if (this.moleTable[this.currentSeat][1] == 1) {
            this.moleTable[this.currentSeat][1] = 0;
            this.moleTable[this.targetSeat][1] = 0;
            this.copyProgress = 0;
            this.targetSeat = 0;
            this.copyResult = 0;
        }
    }
    
    /**
     * Settings keys. -4 and -3 step the highlighted row's value up or down with wrap-around, -1
     * and -2 move between rows 0..2 with wrap-around, and -5 starts loading.
     */
    private void handleNavKey(final int keyCode) {
        switch (keyCode) {
            case -4: {
                if (this.menuIndex == 0) {
                    // Round type cycles 0, 1, 2, 0. Types 1 and 2 set the level to 10 and 11,
                    // which loadLevel turns into levels 11 and 12.
                    this.gameState.roundType = ((this.gameState.roundType < 2) ? (this.gameState.roundType + 1) : 0);
                    if (this.gameState.roundType == 1) {
                        this.gameState.level = 10;
                        break;
                    }
                    if (this.gameState.roundType == 2) {
                        this.gameState.level = 11;
                        break;
                    }
                    break;
                }
                else if (this.menuIndex == 1) {
                    // The level row only responds for round type 0; there it cycles 0..11.
                    if (this.gameState.roundType != 0) {
                        break;
                    }
                    this.gameState.level = ((this.gameState.level < 11) ? (this.gameState.level + 1) : 0);
                    break;
                }
                else {
                    if (this.menuIndex != 2) {
                        break;
                    }
                    this.gameState.tutorial = !this.gameState.tutorial;
                    break;
                }
            }
            case -3: {
                if (this.menuIndex == 0) {
                    // Backward version of the same cycle: 0 wraps to 2.
                    this.gameState.roundType = ((this.gameState.roundType > 0) ? (this.gameState.roundType - 1) : 2);
                    if (this.gameState.roundType == 1) {
                        this.gameState.level = 10;
                        break;
                    }
                    if (this.gameState.roundType == 2) {
                        this.gameState.level = 11;
                        break;
                    }
                    break;
                }
                else if (this.menuIndex == 1) {
                    if (this.gameState.roundType != 0) {
                        break;
                    }
                    // Backward level cycle: 0 wraps to 11.
                    this.gameState.level = ((this.gameState.level > 0) ? (this.gameState.level - 1) : 11);
                    break;
                }
                else {
                    if (this.menuIndex != 2) {
                        break;
                    }
                    this.gameState.tutorial = !this.gameState.tutorial;
                    break;
                }
            }
            // Same start as the constructor's direct path: stage 0 makes loadLevel read the
            // settings and config before drawLoad begins.
            case -5: {
                this.stage = 0;
                this.state = 6;
                this.canvas.loadQuestion();
                this.loadLevel();
                break;
            }
            case -1: {
                // Example: moving up from row 0 wraps to row 2.
                this.menuIndex = ((this.menuIndex == 0) ? 2 : (this.menuIndex - 1));
                break;
            }
            case -2: {
                this.menuIndex = ((this.menuIndex == 2) ? 0 : (this.menuIndex + 1));
                break;
            }
        }
    }
    
    /**
     * Tutorial keys. Confirm (5 or -5) advances only at stages that wait on a dialog or on the
     * figure's cheer; timed stages advance from their draw code. Keys 1 and 3 start the scripted
     * copies, and star jumps to the closing fade at 37.
     */
    private void handleLevelKey(final int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM5:
            case -5: {
                // The list holds the stages at which drawIntro shows a dialog or a cheer, so a
                // press never cuts an animation short.
                if (this.stage <= 3 || this.stage == 5 || this.stage == 7 || this.stage == 10 || this.stage == 11 || this.stage == 14 || this.stage == 17 || this.stage == 18 || this.stage == 22 || this.stage == 23 || this.stage == 25 || (this.stage >= 27 && this.stage <= 31) || this.stage == 35 || this.stage == 36) {
                    // Stage -1 passes the stage <= 3 test and goes to the board sweep at 4. Stage
                    // -2 becomes -1 through the plain increment below.
                    if (this.stage == -1) {
                        this.stage = 4;
                    }
                    else if (this.stage == 22) {
                        // Stage 22 skips 23: the gauge and the shared frame counter are zeroed for
                        // the mark shown over the player at 24.
                        this.animCounters[2] = (this.copyProgress = 0);
                        this.stage = 24;
                    }
                    else if (this.stage == 27) {
                        // Stage 27 returns to 26 with subStage 1, so drawBoard next shows seat 6's
                        // mark and then jumps to 29.
                        this.stage = 26;
                        this.subStage = 1;
                    }
                    else if (this.stage == 29) {
                        ++this.stage;
                        this.subStage = 0;
                    }
                    else if (this.stage == 30) {
                        // Stage 30 skips 31 and goes to 32, which waits for key 1 to start the
                        // copy the teacher catches.
                        this.stage = 32;
                    }
                    else {
                        ++this.stage;
                    }
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM1: {
                // The player at seat 4 copies from seat 0, the top-left student. chooseTarget sets
                // the pose for that pair, and stage 20 or 33 then runs the copying animation.
                if (this.stage == 19 || this.stage == 32) {
                    this.currentSeat = 4;
                    this.targetSeat = 0;
                    this.animCounters[2] = (this.copyProgress = 0);
                    this.chooseTarget();
                    ++this.stage;
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM3: {
                // The player at seat 4 copies from seat 2, the top-right student, and stage 13
                // runs the animation.
                if (this.stage == 12) {
                    this.currentSeat = 4;
                    this.targetSeat = 2;
                    this.animCounters[2] = (this.copyProgress = 0);
                    this.chooseTarget();
                    ++this.stage;
                    break;
                }
                break;
            }
            case Canvas.KEY_STAR: {
                // Jumps to the fade that drawDialog runs through stages 37 to 40.
                if (this.stage < 37) {
                    this.stage = 37;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Roulette keys. Any key at stage 1 starts the roulette. At stage 2 a key stops it, and
     * seatSelect[2] is zeroed so the blink at stage 3 counts frames from the stop.
     */
    private void handleConfirmKey(final int keyCode) {
        if (this.stage == 1) {
            ++this.stage;
        }
        else if (this.stage == 2) {
            this.seatSelect[2] = 0;
            ++this.stage;
        }
    }
    
    private void handleActionKey(final int keyCode) {
        switch (keyCode) {
            // Hands control to canvas screen 19, storing 8 and the current state in the canvas
            // fields read there.
            case -6: {
                this.canvas.pendingScreen = 8;
                this.canvas.pendingChoice = this.state;
                GameCanvas.screenState = 19;
                break;
            }
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9: {
                // Keys 1..9 map to seats 0..8 in row-major order: 1 is top left, 5 the centre, 9
                // bottom right.
                int seat = 0;
                if (keyCode == Canvas.KEY_NUM1) {
                    seat = 0;
                }
                else if (keyCode == Canvas.KEY_NUM2) {
                    seat = 1;
                }
                else if (keyCode == Canvas.KEY_NUM3) {
                    seat = 2;
                }
                else if (keyCode == Canvas.KEY_NUM4) {
                    seat = 3;
                }
                else if (keyCode == Canvas.KEY_NUM5) {
                    seat = 4;
                }
                else if (keyCode == Canvas.KEY_NUM6) {
                    seat = 5;
                }
                else if (keyCode == Canvas.KEY_NUM7) {
                    seat = 6;
                }
                else if (keyCode == Canvas.KEY_NUM8) {
                    seat = 7;
                }
                else if (keyCode == Canvas.KEY_NUM9) {
                    seat = 8;
                }
                // A copy starts only if the pressed seat holds a student (kind not 0) whose status
                // is above 0, and the player is idle (status 0). The player then becomes 1
                // (copying) and the target 2, and drawMoles rolls the target's outcome on its next
                // frame.
                if (this.moleTable[seat][0] != 0 && this.moleTable[seat][1] > 0 && this.moleTable[this.currentSeat][1] == 0) {
                    this.moleTable[this.currentSeat][1] = 1;
                    this.targetSeat = seat;
                    this.moleTable[this.targetSeat][1] = 2;
                    this.chooseTarget();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * At stage 0 it reads the menu choices from GameState and loads the level config. At stage 1
     * it does nothing. At later stages it loads that stage's batch of images, one batch per frame
     * from drawLoad.
     */
    private void loadLevel() {
        if (this.stage == 0) {
            if (this.gameState.roundType == 0) {
                this.mode = 0;
            }
            else if (this.gameState.roundType == 1) {
                this.mode = 1;
            }
            else if (this.gameState.roundType == 2) {
                this.mode = 1;
            }
            // GameState.level 0..11 becomes level 1..12.
            this.level = this.gameState.level + 1;
            this.showTutorial = this.gameState.tutorial;
            // Clock blink phase and counter restart; the blink period is set again each frame by
            // drawHud.
            this.hammerAnim[1] = (this.hammerAnim[2] = 0);
            this.hammerAnim[0] = 0;
            // mode must be set before this call, because the add-time table is read only in mode
            // 1.
            this.loadLevelConfig();
        }
        else if (this.stage != 1) {
            this.loadImages(2);
        }
    }
    
    /**
     * Reads the level's numbers from /res/promotion.txt. Per-level keys end in the level number,
     * so level 3 reads "LEVELTIME_3". If loadFile returns anything but 0, nothing is read and
     * every field keeps its previous value. A garbage collection is requested either way.
     */
    private void loadLevelConfig() {
        final ConfigFile configFile = new ConfigFile();
        if (configFile.loadFile("/res/promotion.txt") == 0) {
            this.totalHits = configFile.getInt("LEVELEXAMNUM_" + this.level);
            this.levelTime = configFile.getInt("LEVELTIME_" + this.level);
            this.timeDownPenalty = configFile.getInt("LEVELTIMEDOWN_" + this.level);
            this.timeDownXPenalty = configFile.getInt("LEVELTIMEDOWNX_" + this.level);
            // The clock starts at the full level time.
            this.timeLeft = this.levelTime;
            if (this.mode == 1) {
                configFile.getIntArray("UNLIMITEDMODEADDTIME_" + this.level, this.unlimitedTimeAdd);
            }
            this.gaugeWidth = configFile.getInt("GAUGEWIDTH");
            this.gaugeUp = configFile.getInt("GAUGEUP");
            this.gaugeMax = configFile.getInt("LEVELGAUGEMAX_" + this.level);
            this.visualDelay = configFile.getInt("LEVELVISUALDELAY_" + this.level);
            configFile.getIntArray("LEVELTEACHERPATTERNPERCENT_" + this.level, this.teacherPatternPercent);
            configFile.getIntArray("SUPERVISORTIME", this.supervisorTime);
            configFile.getIntArray("OTHERTIME", this.otherTime);
            configFile.getIntArray("LEVELSUPERVISORTIMEPERCENT_" + this.level, this.supervisorPercent);
            configFile.getIntArray("LEVELOTHERTIMEPERCENT_" + this.level, this.otherPercent);
            this.questionTiming = configFile.getInt("LEVELQUESTIONTIMING_" + this.level);
            this.questionPercent = configFile.getInt("LEVELQUESTIONPERCENT_" + this.level);
            this.cheatMissFrame = configFile.getInt("CHEATMISSFRAME");
            configFile.getIntArray("TEACHERTALK", this.teacherTalk);
            configFile.getIntArray("NPCTALK", this.npcTalk);
            configFile.getIntArray("CHEATNPC_1", this.cheatNpc[0]);
            configFile.getIntArray("CHEATNPC_2", this.cheatNpc[1]);
            configFile.getIntArray("CHEATNPC_3", this.cheatNpc[2]);
            configFile.getIntArray("CHEATNPC_4", this.cheatNpc[3]);
            // Levels 1..11 use the first score set; level 12 uses the set whose keys carry a "2".
            if (this.level < 12) {
                this.scoreOk = configFile.getInt("SCOREOK");
                this.scoreImo[0] = configFile.getInt("SCOREIMO_0");
                this.scoreImo[1] = configFile.getInt("SCOREIMO_1");
                this.scoreImo[2] = configFile.getInt("SCOREIMO_2");
                this.scoreImo[3] = configFile.getInt("SCOREIMO_3");
                this.scoreImo[4] = configFile.getInt("SCOREIMO_4");
                configFile.getIntArray("SCORECOMBO", this.scoreCombo);
            }
            else {
                this.scoreOk = configFile.getInt("SCOREOK2");
                this.scoreImo[0] = configFile.getInt("SCOREIMO2_0");
                this.scoreImo[1] = configFile.getInt("SCOREIMO2_1");
                this.scoreImo[2] = configFile.getInt("SCOREIMO2_2");
                this.scoreImo[3] = configFile.getInt("SCOREIMO2_3");
                this.scoreImo[4] = configFile.getInt("SCOREIMO2_4");
                configFile.getIntArray("SCORECOMBO2", this.scoreCombo);
            }
            this.cheatTime = configFile.getInt("CHEATTIME");
            configFile.getIntArray("VIBRATIONTIME", this.vibrationTime);
            this.teacherVisualDelay = configFile.getInt("TEACHERVISUALDELAY");
            this.seatSelectMode = configFile.getInt("SEATSELECTMODE");
            this.seatSelectSpeed = configFile.getInt("SEATSELECTSPEED_" + this.level);
            // Levels 1..10, level 11 and level 12 each read their own clock switch.
            if (this.level < 11) {
                this.timeLimit = configFile.getInt("TIMEDOWNON");
            }
            else if (this.level == 11) {
                this.timeLimit = configFile.getInt("TIMEDOWNON1");
            }
            else {
                this.timeLimit = configFile.getInt("TIMEDOWNON2");
            }
        }
        System.gc();
    }
    
    /**
     * Prepares the board after the roulette. The teacher ends at pattern -1 with a 30-frame length
     * and a zero counter, which drawBubble shows as the intro. Each seat gets a kind, pose and
     * timers, and the player sits at the roulette's seat.
     */
    private void setupRound() {
        int roll = 0;
        this.teacherState[0] = this.randomBelow(10);
        if (this.teacherState[0] >= 2) {
            roll = this.randomBelow(6);
            this.teacherState[1] = this.supervisorTime[roll];
        }
        else {
            roll = this.randomBelow(6);
            this.teacherState[1] = this.otherTime[roll];
        }
        this.teacherState[2] = this.randomBelow(this.teacherState[1]);
        this.teacherState[3] = 0;
        this.teacherState[4] = this.teacherState[2];
        this.teacherState[5] = 0;
        // Random start for the teacher's speech counter, so the first remark does not come at a
        // fixed frame.
        this.teacherState[6] = this.randomBelow(this.teacherTalk[1]);
        this.teacherState[7] = 0;
        // These three writes replace the random pattern, length and counter set above, so every
        // round opens with the intro pattern -1.
        this.teacherState[0] = -1;
        this.teacherState[1] = 30;
        this.teacherState[2] = 0;
        this.currentSeat = this.seatSelect[0];
        for (int i = 0; i < 9; ++i) {
            if (i == this.currentSeat) {
                // The player's seat has kind 0 and one of three poses, the same range drawMoles
                // re-rolls from.
                this.moleTable[i][0] = 0;
                roll = this.randomBelow(3);
                this.moleTable[i][3] = roll;
            }
            else {
                // Keeps the kinds mixed: once four students of kinds 1..2 are placed, the rest are
                // 3..4, and the other way round. Example: if the first four picks are all 1 or 2,
                // the last four are 3 or 4.
                if (this.moleCounts[0] >= 4) {
                    roll = this.randomBelow(2);
                    this.moleTable[i][0] = 3 + roll;
                }
                else if (this.moleCounts[1] >= 4) {
                    roll = this.randomBelow(2);
                    this.moleTable[i][0] = 1 + roll;
                }
                else {
                    roll = this.randomBelow(4);
                    this.moleTable[i][0] = 1 + roll;
                }
                if (this.moleTable[i][0] <= 2) {
                    ++this.moleCounts[0];
                }
                else {
                    ++this.moleCounts[1];
                }
                roll = this.randomBelow(2);
                this.moleTable[i][3] = roll;
            }
            // Every seat starts idle, with a random frame, a pose counter of 0..2 and a random
            // speech counter.
            this.moleTable[i][1] = 0;
            roll = this.randomBelow(2);
            this.moleTable[i][2] = roll;
            roll = this.randomBelow(3);
            this.moleTable[i][4] = roll;
            this.moleTable[i][5] = (this.moleTable[i][7] = 0);
            roll = this.randomBelow(this.npcTalk[1]);
            this.moleTable[i][6] = roll;
        }
    }
    
    /**
     * During play, stage counts frames. Every questionTiming frames, one attempt makes a student
     * available (status 1) with chance questionPercent. The counter goes back to 0 after each
     * attempt, whether or not a student was made available.
     */
    private void spawnMole() {
        int pick = 0;
        int weightSum = 0;
        int questionRoll = 0;
        ++this.stage;
        if (this.stage < this.questionTiming) {
            return;
        }
        questionRoll = this.randomBelow(100);
        // The roll is 0..99 and is tested with <=, so a percent of 30 passes on 31 of 100 rolls.
        if (questionRoll <= this.questionPercent) {
            // Running weights choose among seats 0..7. Example: a pick of 30 passes the running
            // sums 12 and 25 and stops at 37, seat 2.
            pick = this.randomBelow(100);
            for (int i = 0; i < 8; ++i) {
                weightSum += this.moleWeights[i];
                if (pick < weightSum) {
                    // The first choice needs a student with status 0 or below; the player's seat
                    // or a busy seat falls through to the scan below.
                    if (this.moleTable[i][0] != 0 && this.moleTable[i][1] <= 0) {
                        this.moleTable[i][1] = 1;
                        this.moleTable[i][8] = 1;
                        // Blink step 1 and the start time are what drawMoles uses to show the mark
                        // and later return the seat to idle.
                        this.moleTable[i][9] = (int)System.currentTimeMillis();
                        break;
                    }
                    // Chosen seat is busy: take the next free student seat instead.
                    pick = i;
                    // Scans each of the nine seats once, wrapping from 8 to 0, and stops at the
                    // first idle student; if none is idle, nothing becomes available.
                    do {
                        if (this.moleTable[pick][0] != 0 && this.moleTable[pick][1] == 0) {
                            this.moleTable[pick][1] = 1;
                            this.moleTable[pick][8] = 1;
                            this.moleTable[pick][9] = (int)System.currentTimeMillis();
                            break;
                        }
                        ++pick;
                        if (pick >= 9) {
                            pick = 0;
                        }
                    } while (pick != i);
                    break;
                }
            }
        }
        this.stage = 0;
    }
    
    /**
     * Looks up the player's copying pose for the pair (currentSeat, targetSeat). seatCoords[0]
     * selects the body image and seatCoords[1] the head image and the offsets drawHammer uses.
     * Example: player 4 copying from seat 0 gives (3, 6). A pair with no case, such as a seat with
     * itself, keeps the previous values. The bob phase is reset either way.
     */
    private void chooseTarget() {
        switch (this.currentSeat) {
            case 0: {
                switch (this.targetSeat) {
                    case 1:
                    case 2: {
                        this.seatCoords[0] = 5;
                        this.seatCoords[1] = 4;
                        break;
                    }
                    case 3:
                    case 6: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 9;
                        break;
                    }
                    case 4:
                    case 7:
                    case 8: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 5;
                        break;
                    }
                    case 5: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 4;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.targetSeat) {
                    case 0: {
                        this.seatCoords[0] = 4;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 2: {
                        this.seatCoords[0] = 5;
                        this.seatCoords[1] = 4;
                        break;
                    }
                    case 3:
                    case 6: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 8;
                        break;
                    }
                    case 4:
                    case 7: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 9;
                        break;
                    }
                    case 5:
                    case 8: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 5;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.targetSeat) {
                    case 0:
                    case 1: {
                        this.seatCoords[0] = 4;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 3: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 4:
                    case 6:
                    case 7: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 8;
                        break;
                    }
                    case 5:
                    case 8: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 9;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.targetSeat) {
                    case 0: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 2;
                        break;
                    }
                    case 1:
                    case 2: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 3;
                        break;
                    }
                    case 4:
                    case 5: {
                        this.seatCoords[0] = 5;
                        this.seatCoords[1] = 4;
                        break;
                    }
                    case 6: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 9;
                        break;
                    }
                    case 7: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 5;
                        break;
                    }
                    case 8: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 4;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.targetSeat) {
                    case 0: {
                        this.seatCoords[0] = 3;
                        this.seatCoords[1] = 6;
                        break;
                    }
                    case 1: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 2;
                        break;
                    }
                    case 2: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 3;
                        break;
                    }
                    case 3: {
                        this.seatCoords[0] = 4;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 5: {
                        this.seatCoords[0] = 5;
                        this.seatCoords[1] = 4;
                        break;
                    }
                    case 6: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 8;
                        break;
                    }
                    case 7: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 9;
                        break;
                    }
                    case 8: {
                        this.seatCoords[0] = 1;
                        this.seatCoords[1] = 5;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (this.targetSeat) {
                    case 0:
                    case 1: {
                        this.seatCoords[0] = 3;
                        this.seatCoords[1] = 6;
                        break;
                    }
                    case 2: {
                        this.seatCoords[0] = 3;
                        this.seatCoords[1] = 2;
                        break;
                    }
                    case 3:
                    case 4: {
                        this.seatCoords[0] = 4;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 6: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 7: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 8;
                        break;
                    }
                    case 8: {
                        this.seatCoords[0] = 0;
                        this.seatCoords[1] = 9;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (this.targetSeat) {
                    case 0:
                    case 3: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 2;
                        break;
                    }
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 3;
                        break;
                    }
                    case 7:
                    case 8: {
                        this.seatCoords[0] = 5;
                        this.seatCoords[1] = 4;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (this.targetSeat) {
                    case 0:
                    case 3: {
                        this.seatCoords[0] = 3;
                        this.seatCoords[1] = 6;
                        break;
                    }
                    case 1:
                    case 4: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 2;
                        break;
                    }
                    case 2:
                    case 5: {
                        this.seatCoords[0] = 2;
                        this.seatCoords[1] = 3;
                        break;
                    }
                    case 6: {
                        this.seatCoords[0] = 4;
                        this.seatCoords[1] = 7;
                        break;
                    }
                    case 8: {
                        this.seatCoords[0] = 5;
                        this.seatCoords[1] = 4;
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (this.targetSeat) {
                    case 0:
                    case 1:
                    case 3:
                    case 4: {
                        this.seatCoords[0] = 3;
                        this.seatCoords[1] = 6;
                        break;
                    }
                    case 2:
                    case 5: {
                        this.seatCoords[0] = 3;
                        this.seatCoords[1] = 2;
                        break;
                    }
                    case 6:
                    case 7: {
                        this.seatCoords[0] = 4;
                        this.seatCoords[1] = 7;
                        break;
                    }
                }
                break;
            }
        }
        this.seatCoords[2] = 0;
    }
    
    /**
     * Tests whether the current gaze pattern sees the player's seat. A pattern's first row is seen
     * at once; the second row is seen after teacherVisualDelay + visualDelay frames and the third
     * after twice visualDelay. drawGame calls it only while the player is copying and the warning
     * has passed. Example: with teacherVisualDelay 5 and visualDelay 4, pattern 3 sees seat 3 from
     * frame 9 on.
     */
    private void tryTriggerCombo() {
        boolean caught = false;
        switch (this.teacherState[0]) {
            case 2: {
                if (this.currentSeat == 0) {
                    caught = true;
                    break;
                }
                break;
            }
            case 3: {
                if (this.currentSeat == 0 || (this.currentSeat == 3 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay)) {
                    caught = true;
                    break;
                }
                break;
            }
            case 4: {
                if (this.currentSeat == 0 || this.currentSeat == 1 || (this.currentSeat == 3 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) || (this.currentSeat == 6 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay * 2)) {
                    caught = true;
                    break;
                }
                break;
            }
            case 5: {
                if (this.currentSeat == 1 || (this.currentSeat == 4 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) || (this.currentSeat == 6 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay * 2) || (this.currentSeat == 7 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay * 2)) {
                    caught = true;
                    break;
                }
                break;
            }
            case 6: {
                if (this.currentSeat == 1 || (this.currentSeat == 4 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) || (this.currentSeat == 7 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay * 2) || (this.currentSeat == 8 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay * 2)) {
                    caught = true;
                    break;
                }
                break;
            }
            case 7: {
                if (this.currentSeat == 1 || this.currentSeat == 2 || (this.currentSeat == 5 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) || (this.currentSeat == 8 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay * 2)) {
                    caught = true;
                    break;
                }
                break;
            }
            case 8: {
                if (this.currentSeat == 2 || (this.currentSeat == 5 && this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay)) {
                    caught = true;
                    break;
                }
                break;
            }
            case 9: {
                if (this.currentSeat == 2) {
                    caught = true;
                    break;
                }
                break;
            }
        }
        if (caught) {
            // On a catch the teacher switches to pattern 10 for cheatMissFrame frames with a
            // scolding picked from 0..2 (teacherTexts 3..5), and the player's status becomes 2,
            // the caught pose.
            this.teacherState[0] = 10;
            this.teacherState[1] = this.cheatMissFrame;
            this.teacherState[2] = 0;
            this.teacherState[5] = this.randomBelow(3);
            this.moleTable[this.currentSeat][1] = 2;
            // Subtracts the penalty without going below 0: 12 seconds left with a 15-second
            // penalty gives 0.
            this.timeLeft = ((this.timeLeft - this.timeDownPenalty >= 0) ? (this.timeLeft -= this.timeDownPenalty) : 0);
            // Both the running combo and its display are cleared; the best combo in comboState[1]
            // is kept.
            this.comboState[2] = (this.comboState[0] = 0);
            // A good result (copyResult 1) on a full gauge scores one hit. The score adds scoreOk
            // plus the scoreImo entry for the outcome: 0, 1, 3 or 4 for outcomes 0..3. The combo
            // rises, capped at 999, and adds scoreCombo[1] once it reaches scoreCombo[0]. The best
            // combo is kept in comboState[1].
            this.copyResult = 0;
        }
    }

    /**
     * In state 0 nothing is drawn here, so the buffer keeps whatever it held before.
     */
    private void drawNothing() {}
    
    /**
     * One loading step per frame, chosen by this.stage (2..14). Step 2 also loads the canvas's
     * game-over image, and step 14 its ready/go and combo-digit images, which play draws through
     * the canvas. The argument is not what selects the step.
     */
    private void loadImages(final int n) {
        // Steps 9 and 15 match no case and load nothing. Later steps may rely on images loaded by
        // earlier ones only after they have run.
        switch (this.stage) {
            case 2: {
                this.canvas.loadGameOver();
                break;
            }
            case 3: {
                this.titleImage = this.canvas.loadPackImage("1f", 37);
                this.hudImages[0] = this.canvas.loadPackImage("aa", 1);
                this.hudImages[1] = this.canvas.loadPackImage("aa", 2);
                this.hudImages[2] = GameCanvas.loadImage("/res/abz_0");
                this.effectImages[1] = this.canvas.loadPackImage("1f", 35);
                break;
            }
            case 4: {
                this.hudBarImages[0] = this.canvas.loadPackImage("abb", 0);
                this.hudBarImages[1] = this.canvas.loadPackImage("abb", 1);
                this.hudBarImages[2] = this.canvas.loadPackImage("abb", 2);
                this.hudBarImages[3] = this.canvas.loadPackImage("1f", 6);
                break;
            }
            case 5: {
                this.gaugeImages[0] = this.canvas.loadPackImage("abb", 5);
                this.gaugeImages[1] = this.canvas.loadPackImage("abb", 6);
                this.gaugeImages[2] = this.canvas.loadPackImage("abb", 3);
                this.gaugeImages[3] = this.canvas.loadPackImage("abb", 4);
                break;
            }
            case 6: {
                this.hudIcon = this.canvas.loadPackImage("aa", 10);
                break;
            }
            case 7: {
                this.tileImages[0] = this.canvas.loadPackImage("1f", 36);
                this.tileImages[1] = this.canvas.loadPackImage("1f", 5);
                this.cellImages[0] = this.canvas.loadPackImage("1f", 4);
                this.cellImages[1] = this.canvas.loadPackImage("1f", 43);
                break;
            }
            case 8: {
                this.npcSprites[0] = this.canvas.loadPackImage("1f", 47);
                this.npcSprites[1] = GameCanvas.loadImage("/pic/dy.dat_0");
                this.npcSprites[2] = GameCanvas.loadImage("/pic/dw.dat_0");
                this.npcSprites[3] = GameCanvas.loadImage("/pic/dy.dat_0");
                this.npcSprites[4] = GameCanvas.loadImage("/pic/dw.dat_1");
                this.npcSprites[5] = GameCanvas.loadImage("/res/dc_0");
                this.npcSprites[6] = GameCanvas.loadImage("/res/dd_0");
                this.npcSprites[7] = GameCanvas.loadImage("/res/dd_1");
                this.npcSprites[8] = GameCanvas.loadImage("/res/dd_2");
                break;
            }
            case 10: {
                this.holeImages[0] = this.canvas.loadPackImage("1f", 22);
                this.holeImages[1] = this.canvas.loadPackImage("1f", 23);
                this.holeImages[2] = this.canvas.loadPackImage("1f", 28);
                this.holeImages[3] = this.canvas.loadPackImage("1f", 29);
                this.holeImages[4] = this.canvas.loadPackImage("abd", 0);
                this.holeImages[5] = this.canvas.loadPackImage("1f", 30);
                this.holeImages[6] = this.canvas.loadPackImage("1f", 31);
                this.holeImages[7] = this.canvas.loadPackImage("abd", 1);
                this.holeImages[8] = this.canvas.loadPackImage("1f", 32);
                this.holeImages[9] = this.canvas.loadPackImage("1f", 33);
                this.holeImages[10] = this.canvas.loadPackImage("1f", 24);
                this.holeImages[11] = this.canvas.loadPackImage("1f", 25);
                break;
            }
            case 11: {
                this.moleImages[0] = this.canvas.loadPackImage("1f", 11);
                this.moleImages[1] = this.canvas.loadPackImage("1f", 12);
                this.moleImages[2] = this.canvas.loadPackImage("1f", 14);
                this.moleImages[3] = this.canvas.loadPackImage("1f", 15);
                this.moleImages[4] = this.canvas.loadPackImage("1f", 16);
                this.moleImages[5] = this.canvas.loadPackImage("1f", 17);
                this.moleImages[6] = this.canvas.loadPackImage("1f", 18);
                this.moleImages[7] = this.canvas.loadPackImage("1f", 19);
                this.moleImages[8] = this.canvas.loadPackImage("1f", 20);
                this.moleImages[9] = this.canvas.loadPackImage("1f", 21);
                this.digitImages[0] = this.canvas.loadPackImage("n", 0);
                this.digitImages[1] = this.canvas.loadPackImage("n", 1);
                this.digitImages[2] = this.canvas.loadPackImage("n", 2);
                this.digitImages[3] = this.canvas.loadPackImage("n", 3);
                this.digitImages[4] = this.canvas.loadPackImage("n", 4);
                this.digitImages[5] = this.canvas.loadPackImage("n", 5);
                this.digitImages[6] = this.canvas.loadPackImage("n", 6);
                this.digitImages[7] = this.canvas.loadPackImage("n", 7);
                this.digitImages[8] = this.canvas.loadPackImage("n", 8);
                this.digitImages[9] = this.canvas.loadPackImage("n", 9);
                break;
            }
            case 12: {
                this.teacherTalkImages[0] = this.canvas.loadPackImage("abl", 7);
                this.teacherTalkImages[1] = this.canvas.loadPackImage("abl", 8);
                this.teacherTalkImages[2] = this.canvas.loadPackImage("abl", 9);
                this.teacherTalkImages[3] = this.canvas.loadPackImage("abl", 10);
                this.teacherTalkImages[4] = this.canvas.loadPackImage("abl", 11);
                this.teacherTalkImages[5] = this.canvas.loadPackImage("abl", 12);
                this.teacherTalkImages[6] = this.canvas.loadPackImage("abl", 13);
                this.teacherTalkImages[7] = this.canvas.loadPackImage("abl", 14);
                this.teacherTalkImages[8] = this.canvas.loadPackImage("abl", 15);
                this.teacherTalkImages[9] = this.canvas.loadPackImage("abl", 16);
                break;
            }
            case 13: {
                this.hitImages[0] = this.canvas.loadPackImage("1f", 7);
                this.hitImages[1] = this.canvas.loadPackImage("1f", 8);
                this.hitImages[2] = this.canvas.loadPackImage("1f", 9);
                this.hitImages[3] = this.canvas.loadPackImage("1f", 10);
                this.moleUpImages[0] = this.canvas.loadPackImage("1f", 0);
                this.moleUpImages[1] = this.canvas.loadPackImage("1f", 1);
                this.moleUpImages[2] = this.canvas.loadPackImage("1f", 2);
                this.moleUpImages[3] = this.canvas.loadPackImage("1f", 3);
                this.teacherImages[0] = this.canvas.loadPackImage("1f", 38);
                this.teacherImages[1] = this.canvas.loadPackImage("1f", 39);
                this.teacherImages[2] = this.canvas.loadPackImage("1f", 40);
                this.teacherImages[3] = this.canvas.loadPackImage("1f", 41);
                this.teacherImages[4] = this.canvas.loadPackImage("1f", 42);
                this.markImages[0] = this.canvas.loadPackImage("aa", 3);
                this.markImages[1] = this.canvas.loadPackImage("aa", 4);
                this.markImages[2] = this.canvas.loadPackImage("aa", 5);
                this.markImages[3] = this.canvas.loadPackImage("aa", 6);
                this.markImages[4] = this.canvas.loadPackImage("aa", 7);
                this.markImages[5] = this.canvas.loadPackImage("aa", 8);
                this.markImages[6] = this.canvas.loadPackImage("aa", 9);
                this.markImages[7] = this.canvas.loadPackImage("1f", 34);
                break;
            }
            case 14: {
                this.moleImages[10] = this.canvas.loadPackImage("1f", 13);
                this.teacherImages[5] = this.canvas.loadPackImage("1f", 44);
                this.teacherImages[6] = this.canvas.loadPackImage("1f", 45);
                this.teacherImages[7] = this.canvas.loadPackImage("1f", 46);
                this.holeImages[12] = this.canvas.loadPackImage("1f", 26);
                this.holeImages[13] = this.canvas.loadPackImage("1f", 27);
                this.scoreIcon = this.canvas.loadPackImage("aa", 0);
                this.examIcon = GameCanvas.loadImage("/pic/test0");
                this.slashImage = GameCanvas.loadImage("/pic/slash");
                this.canvas.loadAaImages();
                this.canvas.loadDigitImages();
                break;
            }
        }
    }
    
    /**
     * Drops every image reference held here, asks the canvas to free its game-over, aa and digit
     * image sets, and drops the back buffer. Callers set state 7 first, and paint draws nothing in
     * that state.
     */
    private void releaseImages() {
        this.tileImages = null;
        this.cellImages = null;
        this.titleImage = null;
        this.moleImages = null;
        this.holeImages = null;
        this.effectImages = null;
        this.moleUpImages = null;
        this.hitImages = null;
        this.teacherImages = null;
        this.markImages = null;
        this.hudImages = null;
        this.digitImages = null;
        this.teacherTalkImages = null;
        this.hudBarImages = null;
        this.gaugeImages = null;
        this.hudIcon = null;
        this.deskImage = null;
        this.dialogImages = null;
        this.npcImages = null;
        this.npcSprites = null;
        this.examIcon = null;
        this.slashImage = null;
        this.canvas.releaseGameOver();
        this.canvas.releaseAaImages();
        this.canvas.releaseDigits();
        this.backBuffer = null;
        System.gc();
    }
    
    /**
     * Draws the tutorial scene for the current stage and advances the timed stages. Layers go in
     * order: background, the highlight sweep (stages 4..6), the teacher (8 and up), plain cells,
     * board sprites (7 and up), the cheer, the flash (8), hint and HUD (below 37), and the dialog.
     */
    private void drawIntro() {
        // While stage is -2, the first dialog, every frame re-reads the text and rebuilds the
        // tutorial seats. The player is fixed at seat 4 (kind 0), the students get fixed kinds,
        // and the poses and countdowns are random.
        if (this.stage == -2) {
            this.subtitleLines = this.canvas.readTextLines("/res/promotion_t");
            this.promoGrid[0][0] = 1;
            this.promoGrid[1][0] = 4;
            this.promoGrid[2][0] = 3;
            this.promoGrid[3][0] = 2;
            this.promoGrid[4][0] = 0;
            this.promoGrid[5][0] = 3;
            this.promoGrid[6][0] = 1;
            this.promoGrid[7][0] = 2;
            this.promoGrid[8][0] = 4;
            for (int i = 0; i < 9; ++i) {
                this.promoGrid[i][1] = this.randomBelow(2);
                this.promoGrid[i][2] = this.randomBelow(3);
                this.promoGrid[i][3] = this.randomBelow(20);
            }
        }
        this.drawBackground();
        // Stages 4..6: a highlight walks over cells 0..4, one per frame, and stops on the centre
        // cell, index 4, the seat the tutorial gives the player.
        if (this.stage >= 4 && this.stage <= 6) {
            int cell = 0;
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    if (this.stage != 6 && this.animCounters[1] == cell) {
                        this.fillRect(this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight, 32, 29, 255, 162, 162);
                    }
                    this.drawImage(this.cellImages[0], this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight);
                    this.fillRect(this.offsetX + j * this.cellWidth + 1, this.offsetY + i * this.cellHeight + 1, 30, 11, 249, 209, 128);
                    if (this.stage != 6 && this.animCounters[1] == cell) {
                        this.drawFrame(this.offsetX + j * this.cellWidth - 1, this.offsetY + i * this.cellHeight - 1, 33, 31, 227, 16, 24);
                        this.drawFrame(this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight, 31, 29, 227, 16, 24);
                        this.drawImageAt(this.npcSprites[0], this.offsetX + j * this.cellWidth + 4, this.offsetY + i * this.cellHeight - 2, this.imageAnchor);
                    }
                    ++cell;
                }
            }
            // Stage 6 shows the player seated in the centre cell for five frames, then moves to 7.
            if (this.stage == 6) {
                this.drawImage(this.moleUpImages[0], this.offsetX + this.cellWidth + 5, this.offsetY + this.cellHeight - 1);
                this.drawImage(this.moleImages[9], this.offsetX + this.cellWidth + 3, this.offsetY + this.cellHeight + 16);
                this.drawImage(this.holeImages[2], this.offsetX + this.cellWidth + 8, this.offsetY + this.cellHeight - 17);
                ++this.animCounters[2];
                if (this.animCounters[2] == 5) {
                    ++this.stage;
                    this.animCounters[2] = 0;
                }
            }
            if (this.animCounters[1] < 4) {
                ++this.animCounters[1];
            }
            else if (this.stage == 4 && this.animCounters[1] == 4) {
                ++this.stage;
            }
        }
        if (this.stage >= 8) {
            this.drawStage();
        }
        // Outside stages 4..6 the plain cells are drawn here, after any shading drawStage put
        // down.
        if (this.stage != 4 && this.stage != 5 && this.stage != 6) {
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    this.drawImage(this.cellImages[0], this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight);
                    this.fillRect(this.offsetX + j * this.cellWidth + 1, this.offsetY + i * this.cellHeight + 1, 30, 11, 249, 209, 128);
                }
            }
        }
        if (this.stage >= 7) {
            this.drawBoard();
        }
        if (this.stage == 5 || this.stage == 12 || this.stage == 19 || this.stage == 32) {
            this.drawCheer();
        }
        // Stage 8 fills the screen white, black and white over three frames, then moves to 9.
        if (this.stage == 8) {
            if (this.animCounters[2] == 0 || this.animCounters[2] == 2) {
                this.fillRect(0, 0, this.screenWidth, this.screenHeight, 255, 255, 255);
            }
            else {
                this.fillRect(0, 0, this.screenWidth, this.screenHeight, 0, 0, 0);
            }
            ++this.animCounters[2];
            if (this.animCounters[2] >= 3) {
                this.animCounters[2] = 0;
                ++this.stage;
            }
        }
        // The hint starts with '*', the key that handleLevelKey uses to jump to 37.
        if (this.stage < 37) {
            this.drawText("*\u8df3\u8fc7", 2, this.screenHeight - 20, this.hintAnchor, 0, 0, 0);
            this.drawHud();
        }
        // Dialog stages. They match the confirm-key list in handleLevelKey, without 5 (a cheer)
        // and with the fade stages from 37.
        if (this.stage <= 3 || this.stage == 7 || this.stage == 10 || this.stage == 11 || this.stage == 14 || this.stage == 17 || this.stage == 18 || this.stage == 22 || this.stage == 23 || this.stage == 25 || (this.stage >= 27 && this.stage <= 31) || this.stage >= 35) {
            this.drawDialog();
        }
    }
    
    /**
     * Draws the teacher in the tutorial and runs its scripted sweeps; teacherX centres the
     * 176-pixel layout like the rest of the board.
     */
    private void drawStage() {
        int teacherX = 0;
        int teacherY = 0;
        teacherX = 33 + (this.screenWidth - 176) / 2;
        teacherY = 33;
        // Stage 9 lasts 51 frames: 5 frames of the idle pose, then 15 frames each with column 0,
        // column 1 and column 2 shaded, then stage 10.
        if (this.stage == 9) {
            if (this.animCounters[2] < 5) {
                this.drawImage(this.teacherImages[3], teacherX + 55, teacherY + 22);
            }
            else if (this.animCounters[2] < 20) {
                this.drawImage(this.teacherImages[0], teacherX + 51, teacherY + 22);
                this.fillRect(this.offsetX, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
            }
            else if (this.animCounters[2] < 35) {
                this.drawImage(this.teacherImages[1], teacherX + 51, teacherY + 22);
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
            }
            else if (this.animCounters[2] < 50) {
                this.drawImage(this.teacherImages[2], teacherX + 51, teacherY + 22);
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
            }
            ++this.animCounters[2];
            if (this.animCounters[2] >= 51) {
                this.animCounters[2] = 0;
                ++this.stage;
            }
        }
        else if (this.stage == 33) {
            this.drawImage(this.markImages[6], teacherX + 44, teacherY + 17);
            this.drawImage(this.teacherImages[1], teacherX + 51, teacherY + 22);
            ++this.animCounters[3];
            if (this.animCounters[3] > 4) {
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
            }
            if (this.animCounters[3] > 6) {
                this.animCounters[3] = (this.animCounters[2] = 0);
                ++this.stage;
            }
        }
        else if (this.stage == 34) {
            this.drawImage(this.teacherImages[5], teacherX + 51, teacherY + 22);
            this.drawImage(this.teacherImages[7], teacherX + 51 + 26, teacherY + 22 + 15);
            this.drawText("\u4f60\u8fd9\u574f\u86cb\uff01", teacherX + 75, teacherY - 5, this.textAnchor, 0, 0, 0);
            this.drawText("\u4f60\u505a\u4e86\u4ec0\u4e48\uff1f", teacherX + 75, teacherY - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
            ++this.animCounters[2];
            if (this.animCounters[2] > 10) {
                ++this.stage;
            }
        }
        else {
            // Every other stage shows the idle pose.
            this.drawImage(this.teacherImages[3], teacherX + 55, teacherY + 22);
        }
    }
    
    /**
     * Draws the tutorial seats from promoGrid. According to stage, the player's seat shows
     * copying, caught, success or idle, and the students show the marks the dialogs refer to.
     * Every seat's pose countdown runs down and is re-rolled once it drops below 0.
     */
    private void drawBoard() {
        int dx = 0;
        int dy = 0;
        int imageBase = 0;
        int cell = 0;
        for (int j = 0; j < 3; ++j) {
            for (int k = 0; k < 3; ++k) {
                if (this.promoGrid[cell][0] == 0) {
                    // Copying stages. drawHammer draws the gauge here and advances stages 13, 15,
                    // 20 and 21 by itself.
                    if (this.stage == 13 || this.stage == 15 || this.stage == 20 || this.stage == 21 || this.stage == 33) {
                        this.drawHammer(this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight);
                    }
                    else {
                        if (this.stage == 34) {
                            this.drawImage(this.moleImages[8], this.offsetX + k * this.cellWidth - 8 + 5, this.offsetY + j * this.cellHeight - 20);
                            this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 3 + 5, this.offsetY + j * this.cellHeight + 16);
                            this.drawImage(this.moleImages[10], this.offsetX + k * this.cellWidth + 2 + 5, this.offsetY + j * this.cellHeight - 38);
                        }
                        else if (this.stage == 16) {
                            this.drawImage(this.moleImages[6 + this.promoGrid[cell][1]], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - 17);
                            this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 3 + 5, this.offsetY + j * this.cellHeight + 16);
                            this.drawImage(this.holeImages[2], this.offsetX + k * this.cellWidth + 2 + 5, this.offsetY + j * this.cellHeight - 17 + this.promoGrid[cell][1]);
                            if (this.promoGrid[cell][1] == 0) {
                                this.drawImage(this.holeImages[10], this.offsetX + k * this.cellWidth + 16 + 5, this.offsetY + j * this.cellHeight - 19);
                            }
                            else if (this.promoGrid[cell][1] == 1) {
                                this.drawImage(this.holeImages[11], this.offsetX + k * this.cellWidth + 5 + 22, this.offsetY + j * this.cellHeight - 23);
                            }
                            this.drawImage(this.markImages[0], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 38);
                            if (!this.paused) {
                                this.promoGrid[cell][1] = ((this.promoGrid[cell][1] == 1) ? 0 : 1);
                                --this.promoGrid[4][4];
                                if (this.promoGrid[4][4] < 0) {
                                    ++this.stage;
                                }
                            }
                        }
                        else {
                            this.drawImage(this.moleUpImages[0 + this.promoGrid[cell][1]], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - 1);
                            this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 5 + 3, this.offsetY + j * this.cellHeight + 16);
                            if (this.promoGrid[cell][2] == 2) {
                                dx = 4;
                                dy = 16;
                            }
                            else {
                                dx = 3;
                                dy = 15;
                            }
                            this.drawImage(this.holeImages[this.promoGrid[cell][2]], this.offsetX + k * this.cellWidth + 5 + dx, this.offsetY + j * this.cellHeight - dy);
                        }
                    }
                    // Stage 24 shows a mark over the player for six frames, then moves to 25. Only
                    // the player's seat counts here, so the counter rises once per frame.
                    if (this.stage == 24) {
                        this.drawImage(this.markImages[1], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                        ++this.animCounters[2];
                        if (this.animCounters[2] > 5) {
                            this.animCounters[2] = 0;
                            ++this.stage;
                        }
                    }
                }
                else {
                    // Kinds 3..4 use body images 2..3; kinds 1..2 use 0..1, drawn one pixel
                    // higher.
                    imageBase = ((this.promoGrid[cell][0] >= 3) ? 2 : 0);
                    this.drawImage(this.moleUpImages[imageBase + this.promoGrid[cell][1]], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - ((imageBase == 0) ? 1 : 0));
                    switch (this.promoGrid[cell][0]) {
                        case 1: {
                            dx = 4;
                            dy = 14;
                            break;
                        }
                        case 2: {
                            dx = 3;
                            dy = 18;
                            break;
                        }
                        case 3: {
                            dx = 1;
                            dy = 13;
                            break;
                        }
                        case 4: {
                            dx = 1;
                            dy = 13;
                            break;
                        }
                    }
                    this.drawImage(this.hitImages[this.promoGrid[cell][0] - 1], this.offsetX + k * this.cellWidth + 5 + dx, this.offsetY + j * this.cellHeight - dy);
                    // Stage 12 marks seat 2 as available, matching the key 3 copy in
                    // handleLevelKey; stages 18, 19 and 32 mark seat 0 for key 1.
                    if (this.stage == 12 && cell == 2) {
                        this.drawImage(this.markImages[7], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                    }
                    else if ((this.stage == 18 || this.stage == 19 || this.stage == 32) && cell == 0) {
                        this.drawImage(this.markImages[7], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                    }
                    else if ((this.stage == 21 || this.stage == 22) && cell == 0) {
                        this.drawImage(this.markImages[3], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                    }
                    else if (this.stage == 26 && (cell == 2 || cell == 6)) {
                        if (cell == 2 && this.subStage == 0) {
                            this.drawImage(this.markImages[5], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                            ++this.animCounters[2];
                        }
                        if (cell == 6 && this.subStage == 1) {
                            this.drawImage(this.markImages[4], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                            ++this.animCounters[2];
                        }
                        if (this.animCounters[2] > 10) {
                            this.animCounters[2] = 0;
                            if (this.subStage == 0) {
                                ++this.stage;
                            }
                            else if (this.subStage == 1) {
                                this.stage = 29;
                            }
                        }
                    }
                }
                // Per-seat idle timer: when it drops below 0 the seat gets a new frame, pose and a
                // countdown of 0..19 frames.
                --this.promoGrid[cell][3];
                if (this.promoGrid[cell][3] < 0) {
                    this.promoGrid[cell][1] = this.randomBelow(2);
                    this.promoGrid[cell][2] = this.randomBelow(3);
                    this.promoGrid[cell][3] = this.randomBelow(20);
                }
                ++cell;
            }
        }
    }
    
    /**
     * Dialog box with the helper figure. Box height = lineOffsets[n] + 24, where n is the line
     * count minus one; six lines give 82 + 24 = 106 pixels, and text starts at dialogY -
     * lineOffsets[n]. Stages 37..40 also fade out, then hand over to seat selection (state 8).
     */
    private void drawDialog() {
        String[] array = null;
        int n = 0;
        // The dialog is centred horizontally like the board and placed 90 pixels above the bottom
        // edge.
        final int dialogX = 98 + (this.screenWidth - 176) / 2;
        final int dialogY = this.screenHeight - 90;
        final int[] lineOffsets = { 7, 22, 37, 52, 67, 82, 97 };
        // n is the last line's index, so n + 1 lines are drawn and lineOffsets[n] sets the box
        // height.
        switch (this.stage) {
            case -2: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u8fd9\u662f\u4e2a\u6284\u5199\u5176\u4ed6";
                array[1] = "\u5b66\u751f\u8003\u9898\u7684\u6e38\u620f";
                array[2] = "\u6bcf\u6b21\u4f5c\u5f0a\u6210\u529f,\u6211";
                array[3] = "\u4eec\u5c31\u80fd\u63d0\u9ad8\u95ee\u9898";
                array[4] = "\u6807\u5c3a.\u8981\u52aa\u529b\u628a\u6807";
                array[5] = "\u5c3a\u5347\u5230\u6ee1!";
                break;
            }
            case -1: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u8981\u597d\u597d\u89c2\u5bdf\u8001\u5e08";
                array[1] = "\u7684\u89c6\u7ebf\u518d\u884c\u52a8,\u9996";
                array[2] = "\u5148\u6311\u9009\u6211\u4eec\u7684\u4f4d";
                array[3] = "\u7f6e,\u75285\u952e\u6216\u786e\u8ba4";
                array[4] = "\u6309\u94ae\u6211\u4eec\u5c31\u53ef\u4ee5";
                array[5] = "\u6311\u9009\u5750\u7684\u4f4d\u7f6e\u4e86";
                break;
            }
            case 7: {
                n = 1;
                array = new String[n + 1];
                array[0] = "\u6211\u4eec\u5148\u4e86\u89e3\u4e0b\u8001";
                array[1] = "\u5e08\u662f\u600e\u4e48\u76d1\u63a7\u7684.";
                break;
            }
            case 10: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u8001\u5e08\u7684\u89c6\u7ebf\u4e3b\u8981";
                array[1] = "\u4e3a\u4e2d\u592e,\u5de6\u4fa7,\u53f3";
                array[2] = "\u4fa7\u7b493\u4e2a\u6a21\u5f0f\uff0c\u4f46";
                array[3] = "\u5076\u5c14\u89c6\u7ebf\u8303\u56f4\u4f1a";
                array[4] = "\u6269\u5927,\u6240\u4ee5\u4e00\u5b9a\u8981";
                array[5] = "\u5c0f\u5fc3.\u73b0\u5728\u6211\u4eec\u4f5c";
                break;
            }
            case 11: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u5f0a\u65f6\u8981\u6ce8\u610f,\u4e0d\u8981";
                array[1] = "\u88ab\u8001\u5e08\u53d1\u73b0,\u53ef\u4f5c";
                array[2] = "\u5f0a\u7684\u5b66\u751f\u5934\u4e0a\u6709";
                array[3] = "\u706f\u6ce1\u56fe\u6807\u6211\u4eec\u5c31";
                array[4] = "\u53ef\u4ee5\u5728\u4ed6\u7684\u4f4d\u7f6e";
                array[5] = "\u4e0a\u8f93\u5165\u76f8\u5e94\u7684\u952e";
                break;
            }
            case 14: {
                n = 2;
                array = new String[n + 1];
                array[0] = "\u597d~ \u7ee7\u7eed\u70b9\u51fb";
                array[1] = "\u6309\u94ae\u8ba9\u4f5c\u5f0a\u6761";
                array[2] = "\u5145\u6ee1\u5427\u3002";
                break;
            }
            case 17: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u4e0d\u9519!\u5c31\u90a3\u6837\u6284\u5c31";
                array[1] = "\u53ef\u4ee5\u4e86.\u4f46\u6839\u636e\u7b54";
                array[2] = "\u9898\u5b66\u751f\u7684\u72b6\u6001\u95ee";
                array[3] = "\u9898\u6807\u5c3a\u4f1a\u51cf\u5c11\u6216";
                array[4] = "\u8005\u4f5c\u5f0a\u4f1a\u5931\u8d25,\u6240";
                array[5] = "\u4ee5\u4f5c\u5f0a\u65f6\u8981\u597d\u597d";
                break;
            }
            case 18: {
                n = 1;
                array = new String[n + 1];
                array[0] = "\u89c2\u5bdf\u5b66\u751f\u7684\u72b6\u6001,";
                array[1] = "\u8981\u4e0d\u518d\u6765\u4e00\u6b21?";
                break;
            }
            case 22: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u7b49\u7b49!\u73b0\u5728\u90a3\u4e2a\u540c";
                array[1] = "\u5b66\u6b63\u5728\u505a\u9519\u8bef\u7684";
                array[2] = "\u9898.\u5982\u679c\u8981\u6284\u5199\u8fd9";
                array[3] = "\u4e2a\u540c\u5b66\u7684\u8bdd\u95ee\u9898";
                array[4] = "\u6807\u5c3a\u5c06\u4f1a\u51cf\u5c11,\u653e";
                array[5] = "\u4e0b\u6309\u94ae\u53d6\u6d88\u4f5c\u5f0a.";
                break;
            }
            case 25: {
                n = 3;
                array = new String[n + 1];
                array[0] = "\u4f5c\u5f0a\u7684\u540c\u5b66\u6709";
                array[1] = "\u4e9b\u6284\u7684\u662f\u9519\u8bef";
                array[2] = "\u7b54\u6848\uff0c\u6709\u4e9b\u662f";
                array[3] = "\u4e0d\u4f1a\u505a\u7684\u9898\u3002";
                break;
            }
            case 27: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u5982\u679c\u6284\u5199\u731c\u7b54\u6848";
                array[1] = "\u7684\u5b66\u751f\u7684\u7b54\u6848\u5bf9";
                array[2] = "\u9519\u7684\u6982\u7387\u662f\u4e00\u534a";
                array[3] = "\u4e00\u534a\u3002\u5982\u679c\u6284\u4e86";
                array[4] = "\u9519\u8bef\u7684\u7b54\u6848\u95ee\u9898";
                array[5] = "\u6807\u5c3a\u5c06\u51cf\u5c11\u3002";
                break;
            }
            case 29: {
                n = 5;
                array = new String[n + 1];
                array[0] = "\u8fd9\u6837\u7684\u5b66\u751f,\u5373\u4f7f";
                array[1] = "\u6211\u4eec\u7684\u4f5c\u5f0a\u6761\u662f";
                array[2] = "\u6ee1\u7684\u4e5f\u4e0d\u80fd\u6284\u4ed6";
                array[3] = "\u7684.\u91cd\u8981\u7684\u662f\u8001\u5e08";
                array[4] = "\u89c6\u7ebf,\u5bdf\u89c9\u5230\u5f02\u5e38";
                array[5] = "\u5c31\u4f1a\u51fa\u73b0\u611f\u53f9\u53f7";
                break;
            }
            case 30: {
                n = 1;
                array = new String[n + 1];
                array[0] = "\u8981\u5c0f\u5fc3,\u4f5c\u5f0a\u65f6\u6700";
                array[1] = "\u597d\u4e0d\u8981\u88ab\u53d1\u73b0\u3002";
                break;
            }
            case 35: {
                n = 4;
                array = new String[n + 1];
                array[0] = "\u54c7\u585e...\u4f60\u770b\u554a!";
                array[1] = "\u6211\u544a\u8bc9\u4f60\u8981\u5c0f\u5fc3";
                array[2] = "\u4e86\u5427?\u5982\u679c\u4e0d\u597d\u597d";
                array[3] = "\u76ef\u7740\u8001\u5e08\u7684\u884c\u52a8,";
                array[4] = "\u5c31\u4f1a\u88ab\u53d1\u73b0\u7684\u3002";
                break;
            }
            case 36:
            case 37:
            case 38:
            case 39:
            case 40: {
                n = 1;
                array = new String[n + 1];
                array[0] = "\u8fd9\u6b21\u80fd\u505a\u597d\u5427\uff1f";
                array[1] = "\u597d\u597d\u6284\u5199\u5427~";
                break;
            }
        }
        final int boxHeight = lineOffsets[n] + 24;
        this.drawImageAt(this.dialogImages[0], dialogX - 96, dialogY - boxHeight + 31, this.imageAnchor);
        this.drawImageAt(this.dialogImages[1], dialogX + 49, dialogY - boxHeight + 31, this.imageAnchor);
        this.drawImageAt(this.dialogImages[2], dialogX - 96, dialogY + 31, this.imageAnchor);
        this.drawImageAt(this.dialogImages[3], dialogX + 49, dialogY + 31, this.imageAnchor);
        // Two pairs of black and white rectangles form the box body between the four corner
        // images: a 172-pixel-wide pair and a 118-pixel-wide pair, the white one inset by two
        // pixels to leave a border.
        this.fillRect(dialogX - 96, dialogY - boxHeight + 27 + 31, 172, dialogY - (dialogY - boxHeight + 27), 0, 0, 0);
        this.fillRect(dialogX - 94, dialogY - boxHeight + 27 + 31, 168, dialogY - (dialogY - boxHeight + 27), 255, 255, 255);
        this.fillRect(dialogX - 96 + 27, dialogY - boxHeight + 31, 118, dialogY + 27 - (dialogY - boxHeight), 0, 0, 0);
        this.fillRect(dialogX - 96 + 27, dialogY - boxHeight + 2 + 31, 118, dialogY + 27 - (dialogY - boxHeight) - 4, 255, 255, 255);
        this.drawImageAt(this.dialogImages[4], dialogX - 62, dialogY + 56, this.imageAnchor);
        // Lines are spaced by the canvas line height, starting lineOffsets[n] above dialogY and
        // shifted down 31 pixels like the box.
        for (int i = 0; i < n + 1; ++i) {
            this.drawText(array[i], dialogX - 70 - 12, dialogY - lineOffsets[n] + i * GameCanvas.lineHeight + 31, this.imageAnchor, 0, 0, 0);
        }
        // Stages 27 and 29 repeat the marks drawBoard shows on seats 2 and 6 at stage 26.
        if (this.stage == 27) {
            this.drawImageAt(this.markImages[5], dialogX - 70, dialogY - 76, this.imageAnchor);
        }
        else if (this.stage == 29) {
            this.drawImageAt(this.markImages[4], dialogX - 70, dialogY - 76, this.imageAnchor);
        }
        this.drawImageAt(this.npcImages[0], dialogX + 34 + 5 - 29, dialogY + 10 + 60, this.imageAnchor);
        this.drawImageAt(this.npcImages[2], dialogX + 38 + 5 - 29, dialogY + 13 + 60, this.imageAnchor);
        // The top figure image moves 2 pixels up and down as animCounters[0] toggles every
        // unpaused frame.
        this.drawImageAt(this.npcImages[1], dialogX + 39 + 5 - 29, dialogY - this.animCounters[0] * 2 + 2 + 60, this.imageAnchor);
        // The desk image is anchored by its bottom-right corner to the screen's bottom-right
        // corner.
        this.drawImageAt(this.deskImage, GameCanvas.screenWidth, GameCanvas.screenHeight, this.frameAnchor);
        if (!this.paused) {
            this.animCounters[0] = ((this.animCounters[0] == 1) ? 0 : 1);
        }
        if (!this.paused) {
            if (this.stage >= 37) {
                // The fade draws letterbox steps 1..4 over stages 37..40.
                this.canvas.drawLetterbox(this.backGraphics, 4, this.stage - 36);
                if (this.stage < 40) {
                    ++this.stage;
                }
                else if (this.stage == 40) {
                    this.fillRect(0, 0, this.screenWidth, this.screenHeight, 0, 0, 0);
                    this.stage = 0;
                    this.state = 8;
                    this.subtitleLines = null;
                }
            }
        }
    }
    
    /**
     * Shows the figure at the lower right during stages 5, 12, 19 and 32, which wait for a key.
     * The middle image depends on the stage, and the top image bobs with animCounters[0].
     */
    private void drawCheer() {
        this.drawImageAt(this.npcImages[0], this.screenWidth / 2 + 20 + 3, this.screenHeight - 78 - 63, this.imageAnchor);
        if (this.stage == 5) {
            this.drawImageAt(this.npcImages[2], this.screenWidth / 2 + 24 + 3, this.screenHeight - 75 - 63, this.imageAnchor);
        }
        else if (this.stage == 12) {
            this.drawImageAt(this.teacherTalkImages[3], this.screenWidth / 2 + 26 + 3, this.screenHeight - 76 - 63, this.imageAnchor);
        }
        else if (this.stage == 19 || this.stage == 32) {
            this.drawImageAt(this.teacherTalkImages[1], this.screenWidth / 2 + 26 + 3, this.screenHeight - 76 - 63, this.imageAnchor);
        }
        this.drawImageAt(this.npcImages[1], this.screenWidth / 2 + 25 + 3, this.screenHeight - 86 - this.animCounters[0] * 2 - 63, this.imageAnchor);
        if (!this.paused) {
            this.animCounters[0] = ((this.animCounters[0] == 1) ? 0 : 1);
        }
    }
    
    /**
     * Runs one loading step per unpaused frame and draws progress through the canvas as stage out
     * of 15. Steps 1..14 go through loadLevel. At 15 the dialog, desk and figure images load, and
     * the screen moves to the tutorial (state 1, stage -2) or straight to the roulette (state 8,
     * stage 0).
     */
    private void drawLoad() {
        this.canvas.drawHud(this.backGraphics, this.stage, 15);
        if (this.stage < 15 && !this.paused) {
            ++this.stage;
            this.loadLevel();
        }
        else if (!this.paused) {
            System.gc();
            this.deskImage = this.canvas.loadPackImage("br", 5);
            this.dialogImages[0] = this.canvas.loadPackImage("br", 0);
            this.dialogImages[1] = this.canvas.loadPackImage("br", 1);
            this.dialogImages[3] = this.canvas.loadPackImage("br", 2);
            this.dialogImages[2] = this.canvas.loadPackImage("br", 3);
            this.dialogImages[4] = this.canvas.loadPackImage("br", 4);
            this.npcImages[2] = this.canvas.loadPackImage("abl", 4);
            this.npcImages[0] = this.canvas.loadPackImage("abl", 5);
            this.npcImages[1] = this.canvas.loadPackImage("abl", 6);
            this.stage = (this.showTutorial ? -2 : 0);
            this.state = (this.showTutorial ? ((byte)1) : 8);
            // The canvas's loading images are freed once loading has finished.
            this.canvas.releaseHudImages();
        }
    }
    
    /**
     * State 8, the seat roulette. Stage 0 walks the figure in, 1 waits for a key, 2 runs the
     * roulette, 3 blinks the chosen seat and 4 shows a reaction. Stages 5..7 flash white, black
     * and white, then setupRound runs and the screen moves to state 2.
     */
    private void drawTransition() {
        if (this.stage == 5 && !this.paused) {
            this.fillRect(0, 0, this.screenWidth, this.screenHeight, 255, 255, 255);
            ++this.stage;
            return;
        }
        if (this.stage == 6 && !this.paused) {
            this.fillRect(0, 0, this.screenWidth, this.screenHeight, 0, 0, 0);
            ++this.stage;
            return;
        }
        // Any stage from 7 ends the roulette; setupRound reads seatSelect[0] as the player's seat.
        if (this.stage >= 7 && !this.paused) {
            this.fillRect(0, 0, this.screenWidth, this.screenHeight, 255, 255, 255);
            this.stage = 0;
            this.state = 2;
            this.setupRound();
            return;
        }
        this.drawBackground();
        // Layer 1, under the cells, advances the roulette and fills the highlighted cell.
        if (this.stage >= 2) {
            this.drawSelector(1);
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                this.drawImage(this.cellImages[0], this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight);
                this.fillRect(this.offsetX + j * this.cellWidth + 1, this.offsetY + i * this.cellHeight + 1, 30, 11, 249, 209, 128);
            }
        }
        // The red frame is drawn before the figure for front-row seats 0..2 and after it for seats
        // 3..8, so the figure covers only front-row frames.
        if (this.stage >= 2 && this.seatSelect[0] <= 2) {
            this.drawSelector(2);
        }
        // Stages 2 and 3 hide the figure while the roulette runs and blinks.
        if (this.stage != 2) {
            if (this.stage != 3) {
                this.drawGuide();
            }
        }
        if (this.stage >= 2 && this.seatSelect[0] > 2) {
            this.drawSelector(2);
        }
        this.drawHud();
    }

    /**
     * Layer 1 steps the roulette and fills the highlighted cell; layer 2 draws the red frame and
     * the head sprite. Any other layer does nothing.
     */
    private void drawSelector(final int layer) {
        int seat = 0;
        if (layer == 1) {
            if (!this.paused) {
                // The counter stops at 999, so it cannot overflow while stage 1 waits for a key.
                this.seatSelect[2] = ((this.seatSelect[2] < 999) ? (this.seatSelect[2] + 1) : this.seatSelect[2]);
                // Only stage 2 steps, once every seatSelectSpeed frames.
                if (this.stage == 2 && this.seatSelect[2] >= this.seatSelectSpeed) {
                    if (this.seatSelectMode == 1) {
                        // Random mode rolls again until the seat differs from the previous pick,
                        // so the highlight always moves; with nine seats the loop ends.
                        do {
                            this.seatSelect[0] = this.randomBelow(9);
                        } while (this.seatSelect[0] == this.seatSelect[1]);
                        this.seatSelect[1] = this.seatSelect[0];
                    }
                    else {
                        // Sequential mode goes 0, 1, ..., 8 and back to 0.
                        this.seatSelect[0] = ((this.seatSelect[0] < 8) ? (this.seatSelect[0] + 1) : 0);
                    }
                    this.seatSelect[2] = 0;
                }
            }
            for (int k = 0; k < 3; ++k) {
                for (int l = 0; l < 3; ++l) {
                    // Both layers stop at the highlighted seat's cell, where the seat counter
                    // equals its row-major index.
                    if (this.seatSelect[0] == seat) {
                        this.fillRect(this.offsetX + l * this.cellWidth, this.offsetY + k * this.cellHeight, 32, 29, 255, 162, 162);
                        ++seat;
                        return;
                    }
                    ++seat;
                }
            }
        }
        else {
            if (layer != 2) {
                return;
            }
            for (int k = 0; k < 3; ++k) {
                for (int l = 0; l < 3; ++l) {
                    if (this.seatSelect[0] == seat) {
                        this.drawFrame(this.offsetX + l * this.cellWidth - 1, this.offsetY + k * this.cellHeight - 1, 33, 31, 227, 16, 24);
                        this.drawFrame(this.offsetX + l * this.cellWidth, this.offsetY + k * this.cellHeight, 31, 29, 227, 16, 24);
                        if (this.stage == 2 || this.stage == 4) {
                            this.drawImageAt(this.npcSprites[0], this.offsetX + l * this.cellWidth + 4, this.offsetY + k * this.cellHeight - 2, this.imageAnchor);
                        }
                        // Stage 3 shows the head sprite on odd counts only. The first odd count at
                        // 15 or more after the stop moves on to 4 and clears the figure counters.
                        // Example: a count of 15 shows the head and advances.
                        if (this.stage == 3 && (this.seatSelect[2] + 1) % 2 == 0) {
                            this.drawImageAt(this.npcSprites[0], this.offsetX + l * this.cellWidth + 4, this.offsetY + k * this.cellHeight - 2, this.imageAnchor);
                            if (this.seatSelect[2] >= 15 && !this.paused) {
                                this.npcAnim[1] = 0;
                                this.npcAnim[0] = 0;
                                ++this.stage;
                            }
                        }
                        return;
                    }
                    ++seat;
                }
            }
        }
    }
    
    /**
     * Draws the roulette figure for stages 0, 1 and 4, since drawTransition skips 2 and 3; baseY
     * is the figure's bottom edge.
     */
    private void drawGuide() {
        int x = 0;
        int centerX = 0;
        final int baseY = 156;
        switch (this.stage) {
            case 0: {
                // Walk-in: x grows 8 pixels per frame from 0 with a four-frame cycle over sprites
                // 1..4, stopping at the screen centre and moving to stage 1. Example: on a
                // 176-pixel screen x reaches 88 when the counter is 11.
                x = 8 * this.npcAnim[1];
                if (x >= this.screenWidth / 2 && !this.paused) {
                    x = this.screenWidth / 2;
                    ++this.stage;
                }
                this.drawImageAt(this.npcSprites[this.npcAnim[0] + 1], x, baseY, this.sceneAnchor);
                if (!this.paused) {
                    this.npcAnim[0] = ((this.npcAnim[0] < 3) ? (this.npcAnim[0] + 1) : 0);
                    ++this.npcAnim[1];
                    break;
                }
                break;
            }
            case 4: {
                if (!this.paused) {
                    ++this.npcAnim[1];
                }
                // Reaction by the chosen row. The front row (0..2) and middle row (3..5) each use
                // one sprite and last 15 frames. The back row (6..8) changes sprite after 5
                // frames, adds a mark and lasts 20 frames.
                if (this.seatSelect[0] <= 2) {
                    centerX = this.screenWidth / 2;
                    this.drawImageAt(this.npcSprites[6], centerX, baseY, this.sceneAnchor);
                    final int textWidth = GameCanvas.font.stringWidth("\u600e\u4e48\u662f\u524d\u9762\u7684\u4f4d\u7f6e\u5462\uff1f") - 6;
                    this.drawText("\u4e0d\u884c\uff01\u600e\u4e48\u662f", centerX + 9, baseY - 83, this.textAnchor, 0, 0, 0);
                    this.drawText("\u524d\u9762\u7684\u4f4d\u7f6e\u5462\uff1f", centerX + 9, baseY - 83 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                    if (this.npcAnim[1] >= 15 && !this.paused) {
                        ++this.stage;
                        break;
                    }
                    break;
                }
                else if (this.seatSelect[0] <= 5) {
                    centerX = this.screenWidth / 2;
                    this.drawImageAt(this.npcSprites[5], centerX, baseY, this.sceneAnchor);
                    final int textWidth = GameCanvas.font.stringWidth("\u547c~\u5f97\u6709\u8fd9\u79cd\u7a0b\u5ea6\u7684") - 6;
                    this.drawText("\u547c~\u5f97\u6709\u8fd9\u79cd\u7a0b\u5ea6", centerX + 9, baseY - 83, this.textAnchor, 0, 0, 0);
                    this.drawText("\u7684\u969c\u788d\u624d\u523a\u6fc0\u5417\uff1f", centerX + 9, baseY - 83 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                    if (this.npcAnim[1] >= 15 && !this.paused) {
                        ++this.stage;
                        break;
                    }
                    break;
                }
                else {
                    if (this.npcAnim[1] < 5 && !this.paused) {
                        this.npcAnim[0] = 7;
                    }
                    else if (!this.paused) {
                        this.npcAnim[0] = 8;
                    }
                    centerX = this.screenWidth / 2;
                    this.drawImageAt(this.npcSprites[this.npcAnim[0]], centerX, baseY, this.sceneAnchor);
                    this.drawImage(this.markImages[0], centerX + 10, baseY - 51);
                    final int textWidth = GameCanvas.font.stringWidth("\u4e0a\u5e1d\u8fd8\u662f\u516c\u5e73\u7684\uff01") - 6;
                    this.drawText("\u963f\u8428~\u4e0a\u5e1d", centerX + 9, baseY - 83, this.textAnchor, 0, 0, 0);
                    this.drawText("\u8fd8\u662f\u516c\u5e73\u7684\uff01", centerX + 9, baseY - 83 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                    if (this.npcAnim[1] >= 20 && !this.paused) {
                        ++this.stage;
                        break;
                    }
                    break;
                }
            }
            case 1: {
                centerX = this.screenWidth / 2;
                this.drawImageAt(this.npcSprites[5], centerX, baseY, this.sceneAnchor);
                final int textWidth = GameCanvas.font.stringWidth("\u8981\u6311\u5230\u554a...") - 6;
                this.drawText("\u4e00\u5b9a\u8981\u6311\u5230", centerX + 9, baseY - 83, this.textAnchor, 0, 0, 0);
                this.drawText("\u597d\u4f4d\u7f6e\u554a...", centerX + 9, baseY - 83 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                // Stage 1 waits for a key; the figure drawn at fixed coordinates below bobs 2
                // pixels as the counter toggles.
                if (!this.paused) {
                    this.npcAnim[1] = ((this.npcAnim[1] >= 1) ? 0 : 1);
                }
                this.drawImageAt(this.npcImages[0], 103, 115, this.imageAnchor);
                this.drawImageAt(this.npcImages[2], 107, 118, this.imageAnchor);
                this.drawImageAt(this.npcImages[1], 108, 107 - this.npcAnim[1] * 2, this.imageAnchor);
                break;
            }
        }
    }
    
    /**
     * Play view for states 2, 3, 4, 5 and 9. It also runs the frame's game logic in a fixed order:
     * teacher, cells, seats, speech, combo, game-over overlay, HUD and clock, spawning, catch
     * test, goal test, time up, countdown and closing fade.
     */
    private void drawGame() {
        this.drawBackground();
        this.drawBubble();
        this.drawGrid();
        this.drawMoles();
        // drawMoles may have ended the round, freed the images and set state 7; nothing more may
        // be drawn after that.
        if (this.state == 7) {
            return;
        }
        if (this.state == 4 || this.state == 5) {
            this.drawTeacherTalk();
            // drawTeacherTalk can end the round the same way in state 5.
            if (this.state == 7) {
                return;
            }
        }
        // The combo count shows from 2 upward while its display phase is not 0.
        if (this.comboState[0] > 1 && this.comboState[2] != 0) {
            this.drawCombo();
        }
        if (this.state == 5) {
            // In state 5 the canvas's game-over overlay is drawn over the board.
            this.canvas.drawGameOver(this.backGraphics);
        }
        this.drawHud();
        if (this.state == 4 && !this.paused) {
            // Spawning runs only in play and only while unpaused.
            this.spawnMole();
        }
        // The catch test runs only while the teacher watches (pattern 2 or above; 10 also passes
        // this test), the player copies, and the warning frames are over.
        if (this.teacherState[0] >= 2 && this.moleTable[this.currentSeat][1] == 1 && this.teacherState[2] >= this.teacherVisualDelay && !this.paused) {
            this.tryTriggerCombo();
        }
        // The gauge reaches 140 once hitCount equals totalHits; for example 10 of 10 gives 140 *
        // 10 / 10 = 140. missCount is added on top.
        if (140 * this.hitCount / this.totalHits + this.missCount >= 140) {
            this.roundWon = true;
        }
        if (this.roundWon) {
            // Mode 0 ends with the goal scene, which drawMoles draws for state 3.
            if (this.mode == 0 && this.state != 7) {
                this.state = 3;
            }
            else if (this.mode == 1) {
                // Mode 1 starts a new round: counts and answer restart and
                // unlimitedTimeAdd[roundCount] is added, using entry 5 from roundCount 5 on.
                // Example: roundCount 7 uses entry 5.
                final int timeIndex = (this.roundCount > 5) ? 5 : this.roundCount;
                this.missCount = (this.hitCount = (this.copyResult = 0));
                this.roundWon = false;
                this.timeLeft += this.unlimitedTimeAdd[timeIndex];
                if (this.timeLeft > 999) {
                    this.timeLeft = 999;
                }
                // The next clock tick comes a full second after the extension.
                this.lastTickTime = System.currentTimeMillis();
                ++this.roundCount;
            }
        }
        else if (this.finishRequested) {
            this.state = 5;
            if (this.teacherState[0] == 10) {
                this.summonedToOffice = true;
            }
            else {
                this.summonedToOffice = false;
            }
            this.teacherState[0] = 10;
            this.teacherState[1] = this.cheatMissFrame;
            this.teacherState[2] = 0;
            this.moleTable[this.currentSeat][1] = 2;
            this.finishRequested = false;
        }
        // State 9 countdown: drawBubble sets stage to 23, and it drops by one each frame. While
        // stage is 22 down to 5 the canvas image is drawn; at 4 play begins and the clock tick
        // restarts.
        if (!this.paused && this.state == 9) {
            --this.stage;
            if (this.stage > 4) {
                this.canvas.drawClippedImage(this.backGraphics, 22, 9, 8, 5, 22, 8, this.stage);
            }
            else if (this.stage <= 4) {
                this.stage = 0;
                this.state = 4;
                this.lastTickTime = System.currentTimeMillis();
            }
        }
        // Closing fade in state 5: letterbox steps 1..5 while talkTimer is 20..24, before
        // drawTeacherTalk ends the round at 25.
        if (!this.paused && this.state == 5 && this.talkTimer >= 20 && this.talkTimer <= 24) {
            this.canvas.drawLetterbox(this.backGraphics, 4, this.talkTimer - 19);
        }
    }
    
    /**
     * Tiles the floor in 8-by-30 steps, then paints grey bands across the top 73 rows and down
     * both 15-pixel sides, followed by the board frame, title and desk tiles. marginX centres the
     * 176-pixel layout.
     */
    private void drawBackground() {
        final int marginX = 0 + (this.screenWidth - 176) / 2;
        for (int i = 0; i < this.screenHeight + 30; i += 30) {
            for (int j = 0; j < this.screenWidth + 8; j += 8) {
                this.drawImage(this.tileImages[0], j, i);
            }
        }
        this.fillRect(0, 0, this.screenWidth, 31, 255, 255, 255);
        this.fillRect(0, 31, this.screenWidth, 15, 237, 237, 237);
        this.fillRect(0, 46, this.screenWidth, 10, 227, 227, 227);
        this.fillRect(0, 56, this.screenWidth, 9, 217, 217, 217);
        this.fillRect(0, 65, this.screenWidth, 7, 186, 186, 186);
        this.fillRect(0, 72, this.screenWidth, 1, 76, 76, 76);
        this.fillRect(0, 0, 3, this.screenHeight, 237, 237, 237);
        this.fillRect(3, 0, 3, this.screenHeight, 227, 227, 227);
        this.fillRect(6, 0, 4, this.screenHeight, 217, 217, 217);
        this.fillRect(10, 0, 4, this.screenHeight, 186, 186, 186);
        this.fillRect(14, 0, 1, this.screenHeight, 76, 76, 76);
        this.fillRect(this.screenWidth - 3, 0, 3, this.screenHeight, 237, 237, 237);
        this.fillRect(this.screenWidth - 6, 0, 3, this.screenHeight, 227, 227, 227);
        this.fillRect(this.screenWidth - 10, 0, 4, this.screenHeight, 217, 217, 217);
        this.fillRect(this.screenWidth - 14, 0, 4, this.screenHeight, 186, 186, 186);
        this.fillRect(this.screenWidth - 15, 0, 1, this.screenHeight, 76, 76, 76);
        this.fillRect(34, 68, this.screenWidth - 66, 40, 76, 76, 76);
        this.fillRect(35, 69, this.screenWidth - 68, 34, 255, 255, 255);
        this.fillRect(35, 104, this.screenWidth - 68, 3, 162, 162, 162);
        this.drawImage(this.titleImage, marginX + 38, 37);
        // The extra cell image is hidden during the roulette and in the tutorial until stage 8.
        if (this.state != 8 && (this.state != 1 || this.stage > 7)) {
            this.drawImage(this.cellImages[1], 70 + marginX, 65);
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                // The desk tiles sit 5 pixels below each seat cell.
                this.drawImage(this.tileImages[1], this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight + 5);
            }
        }
    }
    
    /**
     * Draws the combo count through the canvas. On consecutive unpaused frames comboState[2] goes
     * from 1 to 2 to the current ms as an int, then returns to 0 once more than 2000 ms have
     * passed, which hides the count.
     */
    private void drawCombo() {
        this.canvas.drawNumber(this.backGraphics, this.comboState[0], this.comboState[2], 42);
        if (this.comboState[2] == 1 && !this.paused) {
            this.comboState[2] = 2;
        }
        else if (this.comboState[2] == 2 && !this.paused) {
            this.comboState[2] = (int)System.currentTimeMillis();
        }
        else if ((int)System.currentTimeMillis() - this.comboState[2] > 2000 && !this.paused) {
            this.comboState[2] = 0;
        }
    }
    
    /**
     * Teacher speech during play. Random remarks use teacherTexts 0..2 through teacherState[5] =
     * 1..3, each of two lines. While caught (pattern 10) the scolding lines 3..5 are shown
     * instead.
     */
    private void drawTeacherTalk() {
        // Speech is drawn beside the teacher; talkX centres the 176-pixel layout.
        final int talkX = 51 + (this.screenWidth - 176) / 2;
        final int talkY = 38;
        if (this.teacherState[0] == 10) {
            if (this.state == 5 && !this.summonedToOffice) {}
            if (this.state == 4) {
                this.drawText(this.teacherTexts[3 + this.teacherState[5]][0], talkX + 75, talkY - 5, this.textAnchor, 0, 0, 0);
                this.drawText(this.teacherTexts[3 + this.teacherState[5]][1], talkX + 75, talkY - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
            }
            else if (this.state == 5) {
                if (this.summonedToOffice) {
                    this.drawText("\u6765\u8001\u5e08\u7684\u529e\u516c\u5ba4", talkX + 75, talkY - 5, this.textAnchor, 0, 0, 0);
                    this.drawText("\u8ddf\u6211\u6765\uff01\uff01\uff01", talkX + 75, talkY - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                }
                else {
                    this.drawText("\u7ed9\u6211\u770b\u4f60\u7684\u8bd5\u5377", talkX + 75, talkY - 5, this.textAnchor, 0, 0, 0);
                    this.drawText("\u4f60\u5f97\u52300\u5206\uff01", talkX + 75, talkY - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                }
                if (this.talkTimer == 0) {
                    this.updateFrameTimer(82, false);
                }
                if (!this.paused) {
                    ++this.talkTimer;
                }
                // After 25 frames the round ends. The gauge is clamped to 0..140, then best combo,
                // added score, time left and whether the gauge was full go to GameState. Images
                // are freed and the canvas moves to screen 31 with upgrade set 2; drawMoles uses
                // set 1 when the goal is reached.
                if (this.talkTimer >= 25 && !this.paused) {
                    this.state = 7;
                    int gauge = 140 * this.hitCount / this.totalHits + this.missCount;
                    if (gauge >= 140) {
                        gauge = 140;
                    }
                    else if (gauge < 0) {
                        gauge = 0;
                    }
                    this.gameState.bestCombo = this.comboState[1];
                    this.gameState.bonus += this.bonusScore;
                    this.gameState.timeLeft = this.timeLeft;
                    this.gameState.won = (gauge == 140);
                    this.releaseImages();
                    this.canvas.updateAttendState();
                    this.canvas.prepareNextRound();
                    this.canvas.loadUpgradeImages(2);
                    GameCanvas.screenState = 31;
                    this.stage = 0;
                    return;
                }
            }
        }
        else if (this.teacherState[5] > 0) {
            // Both branches draw the two lines of entry teacherState[5] - 1, which is 0..2.
            if (this.teacherState[5] - 1 == 2) {
                this.drawText(this.teacherTexts[this.teacherState[5] - 1][0], talkX + 75, talkY - 5, this.textAnchor, 0, 0, 0);
                this.drawText(this.teacherTexts[2][1], talkX + 75, talkY - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
            }
            else {
                this.drawText(this.teacherTexts[this.teacherState[5] - 1][0], talkX + 75, talkY - 5, this.textAnchor, 0, 0, 0);
                this.drawText(this.teacherTexts[this.teacherState[5] - 1][1], talkX + 75, talkY - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
            }
            // A remark disappears after teacherTalk[2] ms, and its speech counter restarts.
            if ((int)System.currentTimeMillis() - this.teacherState[7] > this.teacherTalk[2] && !this.paused) {
                this.teacherState[7] = 0;
                this.teacherState[6] = 0;
                this.teacherState[5] = 0;
            }
        }
        if (!this.paused) {
            ++this.teacherState[6];
        }
        // Every teacherTalk[1] frames, a roll below teacherTalk[0] starts remark 1..3; no remark
        // starts while the teacher is in the caught pattern. Example: with 30 and 60, every 60
        // frames there is a 30 percent chance.
        if (this.teacherState[6] >= this.teacherTalk[1] && this.teacherState[0] != 10 && !this.paused) {
            if (this.randomBelow(100) < this.teacherTalk[0]) {
                this.teacherState[5] = this.randomBelow(3) + 1;
                this.teacherState[6] = 0;
                this.teacherState[7] = (int)System.currentTimeMillis();
            }
            else {
                this.teacherState[6] = 0;
            }
        }
    }
    
    /**
     * Draws the HUD and, during play, runs the one-second clock; running out of time sets
     * finishRequested for drawGame. n2 moves the top HUD 5 pixels left, and the time digits can
     * shake when little time is left.
     */
    private void drawHud() {
        int n = 0;
        int n2 = -5;
        int shakeRange = 0;
        int shakeShift = 0;
        if (this.state == 4 && !this.paused) {
            if (System.currentTimeMillis() - this.lastTickTime >= 1000L) {
                // Each full second counts as one tick. The tick time is updated even when
                // timeLimit is off, so ticks never pile up.
                if (this.timeLimit == 1) {
                    --this.timeLeft;
                }
                this.lastTickTime = System.currentTimeMillis();
            }
            if (this.timeLeft <= 0) {
                this.timeLeft = 0;
                this.finishRequested = true;
            }
            // Less time left: faster blinking and stronger shaking of the clock.
            if (this.timeLeft > 50) {
                this.hammerAnim[0] = 16;
            }
            else if (this.timeLeft > 30) {
                this.hammerAnim[0] = 10;
            }
            else if (this.timeLeft > 20) {
                this.hammerAnim[0] = 6;
            }
            else if (this.timeLeft > 10) {
                this.hammerAnim[0] = 2;
                shakeRange = 2;
                shakeShift = 1;
            }
            else if (this.timeLeft >= 0) {
                this.hammerAnim[0] = 1;
                shakeRange = 4;
                shakeShift = 2;
            }
        }
        else if (this.state == 5) {
            // State 5 always shows 0 seconds.
            this.timeLeft = 0;
        }
        this.fillRect(0, this.screenHeight - 20, this.screenWidth, 2, 0, 0, 0);
        this.fillRect(0, this.screenHeight - 18, this.screenWidth, 32, 255, 255, 255);
        this.drawImage(this.hudBarImages[0], n2 + 31, 4);
        // Bar width = 198 * gauge / 140, capped at 198. Example: 5 of 10 hits gives a gauge of 70
        // and a 99-pixel bar. Beyond 135 pixels the excess is also painted pale yellow, starting
        // at n2 + 168.
        n = 198 * (140 * this.hitCount / this.totalHits + this.missCount) / 140;
        if (n > 198) {
            n = 198;
        }
        // A negative width draws no bar.
        if (n >= 0) {
            this.drawClipped(this.hudBarImages[1], 0, 0, n, 3, n2 + 33, 7);
            if (n > 135) {
                this.fillRect(n2 + 168, 7, n - 135, 3, 255, 255, 170);
            }
        }
        this.drawImage(this.hudBarImages[2], n2 + 5, 1);
        this.drawImage(this.hudBarImages[3], n2 + 7, 3);
        // The effect image shows only while the player's status is 4, after a bad answer.
        if (this.moleTable[this.currentSeat][1] != 3 && this.moleTable[this.currentSeat][1] == 4) {
            this.drawImage(this.effectImages[1], n2 + 10, 3);
        }
        // Shake offset = randomBelow(shakeRange) - shakeShift. With shakeRange 4 and shakeShift 2
        // it ranges over -2..1; with shakeRange 0 it is always 0.
        final int gauge0Dx = this.randomBelow(shakeRange) - shakeShift;
        // The clock parts are offset separately, so each one shakes on its own.
        final int gauge0Dy = this.randomBelow(shakeRange) - shakeShift;
        // hammerAnim[1] picks one of two images for each clock part and flips with the blink.
        this.drawImage(this.gaugeImages[0 + this.hammerAnim[1]], n2 + 114 + gauge0Dx, 15 + gauge0Dy);
        final int gauge2Dx = this.randomBelow(shakeRange) - shakeShift;
        final int gauge2Dy = this.randomBelow(shakeRange) - shakeShift;
        this.drawImage(this.gaugeImages[2 + this.hammerAnim[1]], n2 + 133 + gauge2Dx, 10 + gauge2Dy);
        final int minutesDx = this.randomBelow(shakeRange) - shakeShift;
        final int minutesDy = this.randomBelow(shakeRange) - shakeShift;
        // Minutes are timeLeft / 60. At 30 seconds or less the clock turns red and the minute
        // reads 0. Example: 95 seconds shows 1:35.
        if (this.timeLeft > 30) {
            this.drawText(this.timeLeft / 60 + "", n2 + 142 + minutesDx, 17 + minutesDy, this.imageAnchor, 0, 0, 0);
        }
        else {
            this.drawText("0", n2 + 142 + minutesDx, 17 + minutesDy, this.imageAnchor, 255, 0, 0);
        }
        final int colonDx = this.randomBelow(shakeRange) - shakeShift;
        final int colonDy = this.randomBelow(shakeRange) - shakeShift;
        if (this.timeLeft > 30) {
            this.drawText(":", n2 + 147 + colonDx, 17 + colonDy, this.imageAnchor, 0, 0, 0);
        }
        else {
            this.drawText(":", n2 + 147 + colonDx, 17 + colonDy, this.imageAnchor, 255, 0, 0);
        }
        final int tensDx = this.randomBelow(shakeRange) - shakeShift;
        final int tensDy = this.randomBelow(shakeRange) - shakeShift;
        if (this.timeLeft > 30) {
            this.drawText(this.digitAt(this.timeLeft % 60, 10) + "", n2 + 152 + tensDx, 17 + tensDy, this.imageAnchor, 0, 0, 0);
        }
        else if (this.timeLeft > 0) {
            // Seconds are timeLeft % 60, split into tens and ones with digitAt.
            this.drawText(this.digitAt(this.timeLeft % 60, 10) + "", n2 + 152 + tensDx, 17 + tensDy, this.imageAnchor, 255, 0, 0);
        }
        else {
            this.drawText("0", n2 + 152 + tensDx, 17 + tensDy, this.imageAnchor, 255, 0, 0);
        }
        final int onesDx = this.randomBelow(shakeRange) - shakeShift;
        final int onesDy = this.randomBelow(shakeRange) - shakeShift;
        if (this.timeLeft > 30) {
            this.drawText(this.digitAt(this.timeLeft % 60, 1) + "", n2 + 159 + onesDx, 17 + onesDy, this.imageAnchor, 0, 0, 0);
        }
        else if (this.timeLeft > 0) {
            this.drawText(this.digitAt(this.timeLeft % 60, 1) + "", n2 + 159 + onesDx, 17 + onesDy, this.imageAnchor, 255, 0, 0);
        }
        else {
            this.drawText("0", n2 + 159 + onesDx, 17 + onesDy, this.imageAnchor, 255, 0, 0);
        }
        // The blink phase flips each time the counter reaches hammerAnim[0] frames.
        if (this.state == 4 && !this.paused) {
            ++this.hammerAnim[2];
            if (this.hammerAnim[2] >= this.hammerAnim[0]) {
                this.hammerAnim[1] = ((this.hammerAnim[1] == 1) ? 0 : 1);
                this.hammerAnim[2] = 0;
            }
        }
        this.drawImage(this.scoreIcon, n2 + 25, 18);
        this.drawImage(this.examIcon, n2 + 19, 14);
        // Successes and total, each drawn as one digit below 10 and two digits from 10, separated
        // by the slash image.
        n = n2 + 72;
        if (this.hitCount >= 10) {
            this.drawImage(this.digitImages[this.digitAt(this.hitCount, 10)], n, 20);
            n += 10;
            this.drawImage(this.digitImages[this.digitAt(this.hitCount, 1)], n, 20);
        }
        else {
            this.drawImage(this.digitImages[this.digitAt(this.hitCount, 1)], n, 20);
        }
        n += 10;
        this.drawImage(this.slashImage, n, 18);
        n += 7;
        if (this.totalHits >= 10) {
            this.drawImage(this.digitImages[this.digitAt(this.totalHits, 10)], n, 20);
            n += 10;
            this.drawImage(this.digitImages[this.digitAt(this.totalHits, 1)], n, 20);
        }
        else {
            this.drawImage(this.digitImages[this.digitAt(this.totalHits, 1)], n, 20);
        }
        this.drawImage(this.hudImages[0], n2 + 124, this.screenHeight - 12);
        // The second bottom-bar image is clipped to its first 50 by 6 pixels.
        this.drawClipped(this.hudImages[1], 0, 0, 50, 6, n2 + 124, this.screenHeight - 10);
        this.drawImage(this.hudImages[2], n2 + 106, this.screenHeight - 18);
        this.drawImage(this.hudIcon, n2 + 4, this.screenHeight - 15);
        n = n2 + 62;
        // Score digits, skipping leading zeros.
        boolean started = false;
        // Example: 1205 starts at place 1000 and draws 1, 2, 0, 5. A score of 0 still draws one 0,
        // because place 1 always starts the output.
        for (int place = 100000000; place >= 1; place /= 10) {
            if ((!started && this.digitAt(this.bonusScore, place) > 0) || place == 1) {
                started = true;
            }
            if (started) {
                this.drawImage(this.digitImages[this.digitAt(this.bonusScore, place)], n, this.screenHeight - 15);
                n += 10;
            }
        }
    }
    
    /**
     * Draws the teacher for the current pattern and the warning or caught mark, then advances the
     * frame counter. During play, once the pattern has run its length, it rolls the next pattern
     * and its length.
     */
    private void drawBubble() {
        int poseFrames = 0;
        int percentSum = 0;
        final int n3 = 33 + (this.screenWidth - 176) / 2;
        final int n4 = 33;
        switch (this.teacherState[0]) {
            case 0: {
                if (this.teacherState[3] == 0) {
                    this.drawImage(this.teacherImages[0], n3 + 51, n4 + 22);
                    poseFrames = 2;
                }
                else if (this.teacherState[3] == 1 || this.teacherState[3] == 3) {
                    this.drawImage(this.teacherImages[1], n3 + 51, n4 + 22);
                    poseFrames = 2;
                }
                else if (this.teacherState[3] == 2) {
                    this.drawImage(this.teacherImages[2], n3 + 51, n4 + 22);
                    poseFrames = 5;
                }
                // Poses cycle 0, 1, 2, 3 (1 and 3 share an image). Each pose holds for poseFrames
                // frames after teacherState[4], the frame at which it began.
                if (this.teacherState[2] - this.teacherState[4] >= poseFrames && !this.paused) {
                    this.teacherState[3] = ((this.teacherState[3] == 3) ? 0 : (this.teacherState[3] + 1));
                    this.teacherState[4] = this.teacherState[2] + 1;
                    break;
                }
                break;
            }
            // Pattern 1 alternates pose 0 for 8 frames and pose 1 for 2 frames.
            case 1: {
                if (this.teacherState[3] == 0) {
                    this.drawImage(this.teacherImages[3], n3 + 55, n4 + 22);
                    poseFrames = 8;
                }
                else {
                    this.drawImage(this.teacherImages[4], n3 + 51, n4 + 22);
                    poseFrames = 2;
                }
                if (this.teacherState[2] - this.teacherState[4] >= poseFrames && !this.paused) {
                    this.teacherState[3] = ((this.teacherState[3] == 1) ? 0 : 1);
                    this.teacherState[4] = this.teacherState[2] + 1;
                    break;
                }
                break;
            }
            // Patterns 2..9 use one of three facing images (2..4 image 0, 5..6 image 1, 7..9 image
            // 2) and shade the cells they can see.
            case 2: {
                this.drawImage(this.teacherImages[0], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 3: {
                this.drawImage(this.teacherImages[0], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 4: {
                this.drawImage(this.teacherImages[0], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 5: {
                this.drawImage(this.teacherImages[1], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 6: {
                this.drawImage(this.teacherImages[1], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 7: {
                this.drawImage(this.teacherImages[2], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 8: {
                this.drawImage(this.teacherImages[2], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            case 9: {
                this.drawImage(this.teacherImages[2], n3 + 51, n4 + 22);
                this.drawTeacherSprite(this.teacherState[0]);
                break;
            }
            // Caught: the extra image alternates between two images, held 2 and 8 frames. During
            // play the cells of the pattern that saw the player stay fully shaded.
            case 10: {
                if (this.teacherState[3] == 0) {
                    this.drawImage(this.teacherImages[5], n3 + 51, n4 + 22);
                    this.drawImage(this.teacherImages[6], n3 + 51 + 26, n4 + 22 - 1);
                    poseFrames = 2;
                }
                else {
                    this.drawImage(this.teacherImages[5], n3 + 51, n4 + 22);
                    this.drawImage(this.teacherImages[7], n3 + 51 + 26, n4 + 22 + 15);
                    poseFrames = 8;
                }
                if (this.teacherState[2] - this.teacherState[4] >= poseFrames && !this.paused) {
                    this.teacherState[3] = ((this.teacherState[3] == 1) ? 0 : 1);
                    this.teacherState[4] = this.teacherState[2] + 1;
                }
                if (this.state == 4) {
                    this.drawTeacherSprite(this.teacherSprite);
                    break;
                }
                break;
            }
            // Intro pattern -1: two fixed lines for 20 frames. The teacher then turns to pattern 1
            // with a random length from the other table, and state 9 starts the countdown from 23.
            case -1: {
                this.drawImage(this.teacherImages[1], n3 + 51, n4 + 22);
                this.drawText("\u88ab\u6211\u53d1\u73b0\u4f5c\u5f0a", n3 + 75, n4 - 5, this.textAnchor, 0, 0, 0);
                this.drawText("\u7684\u8bdd\u4f1a\u5b8c\u86cb\u7684", n3 + 75, n4 - 5 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                if (this.teacherState[2] >= 20 && !this.paused) {
                    this.teacherState[0] = 1;
                    this.teacherState[1] = this.otherTime[this.randomBelow(6)];
                    this.teacherState[2] = 0;
                    this.state = 9;
                    this.stage = 23;
                    break;
                }
                break;
            }
        }
        // During play the caught mark shows. Otherwise a watching pattern shows the warning mark
        // while its counter is at or below teacherVisualDelay.
        if (this.teacherState[0] == 10 && this.state == 4) {
            this.drawImage(this.markImages[4], n3 + 44, n4 + 17);
        }
        else if (this.teacherState[0] >= 2 && this.teacherState[2] <= this.teacherVisualDelay) {
            this.drawImage(this.markImages[6], n3 + 44, n4 + 17);
        }
        if (!this.paused) {
            ++this.teacherState[2];
        }
        // Only during play: when the frame count reaches the length, a caught pattern first ends
        // the player's copy and clears any speech.
        if (this.teacherState[2] >= this.teacherState[1] && this.state == 4 && !this.paused) {
            if (this.teacherState[0] == 10) {
                this.moleTable[this.currentSeat][1] = 0;
                this.moleTable[this.targetSeat][1] = 0;
                this.copyProgress = 0;
                this.targetSeat = 0;
                this.teacherState[7] = 0;
                this.teacherState[6] = 0;
                this.teacherState[5] = 0;
            }
            // Pick the next gaze pattern and its duration from the level's percentages.
            int roll = this.randomBelow(100);
            // Example: weights 20, 20, 10 with a roll of 45 give running sums 20, 40, 50, so
            // pattern 2. If no running sum passes the roll, the previous pattern stays.
            for (int i = 0; i < 10; ++i) {
                percentSum += this.teacherPatternPercent[i];
                if (roll < percentSum) {
                    this.teacherState[0] = i;
                    break;
                }
            }
            // A new watching pattern shows its warning mark on this frame.
            if (this.teacherState[0] >= 2) {
                this.drawImage(this.markImages[6], n3 + 44, n4 + 17);
            }
            percentSum = 0;
            // The length comes from the supervisor tables for watching patterns and from the other
            // tables otherwise, picked with the same running-sum method.
            roll = this.randomBelow(100);
            for (int i = 0; i < 10; ++i) {
                if (this.teacherState[0] >= 2) {
                    percentSum += this.supervisorPercent[i];
                }
                else {
                    percentSum += this.otherPercent[i];
                }
                if (roll < percentSum) {
                    if (this.teacherState[0] >= 2) {
                        this.teacherState[1] = this.supervisorTime[i];
                        break;
                    }
                    this.teacherState[1] = this.otherTime[i];
                    break;
                }
            }
            // Pose and frame counters restart, so poses and delays count from the new pattern's
            // start.
            this.teacherState[4] = 0;
            this.teacherState[3] = 0;
            this.teacherState[2] = 0;
        }
    }
    
    /**
     * Shades the cells a pattern covers, using the same seats and delays tryTriggerCombo tests, so
     * shaded cells are the ones that can be seen. In the caught pattern 10 every delay counts as
     * passed. The pattern is also stored in teacherSprite.
     */
    private void drawTeacherSprite(final int teacherSprite) {
        this.teacherSprite = teacherSprite;
        switch (teacherSprite) {
            // Pattern 2 covers only seat 0, after the warning frames.
            case 2: {
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay) {
                    break;
                }
                this.fillRect(this.offsetX, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 3: {
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay) {
                    this.fillRect(this.offsetX, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay + this.visualDelay) {
                    break;
                }
                this.fillRect(this.offsetX, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 4: {
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay) {
                    this.fillRect(this.offsetX, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                    this.fillRect(this.offsetX + this.cellWidth, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) {
                    this.fillRect(this.offsetX, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay + this.visualDelay * 2) {
                    break;
                }
                this.fillRect(this.offsetX, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 5: {
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay + this.visualDelay * 2) {
                    break;
                }
                this.fillRect(this.offsetX, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 6: {
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay + this.visualDelay * 2) {
                    break;
                }
                this.fillRect(this.offsetX + this.cellWidth, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 7: {
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                    this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay + this.visualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay + this.visualDelay * 2) {
                    break;
                }
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY + this.cellHeight * 2, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 8: {
                if (this.teacherState[0] == 10 || this.teacherState[2] >= this.teacherVisualDelay) {
                    this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                }
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay + this.visualDelay) {
                    break;
                }
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY + this.cellHeight, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            case 9: {
                if (this.teacherState[0] != 10 && this.teacherState[2] < this.teacherVisualDelay) {
                    break;
                }
                this.fillRect(this.offsetX + this.cellWidth * 2, this.offsetY, this.cellWidth, this.cellHeight, 146, 182, 255);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Plain cell images; drawMoles draws the seats on top.
     */
    private void drawGrid() {
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                this.drawImage(this.cellImages[0], this.offsetX + j * this.cellWidth, this.offsetY + i * this.cellHeight);
            }
        }
    }
    
    /**
     * Draws all nine seats in row-major order and runs their per-seat logic: player result timing,
     * student speech, availability blinking and copy outcomes.
     */
    private void drawMoles() {
        int i = 0;
        int n = 0;
        int n2 = 0;
        int outcome = 0;
        int poseCount = 0;
        int n5 = 0;
        for (int j = 0; j < 3; ++j) {
            for (int k = 0; k < 3; ++k) {
                if (this.moleTable[i][0] == 0) {
                    // Goal reached in mode 0: the player's seat shows two fixed lines for 20
                    // frames. The round then ends like drawTeacherTalk's time-up ending, but with
                    // upgrade set 1.
                    if (this.state == 3) {
                        this.drawImage(this.moleUpImages[0], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - 1);
                        this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 5 + 3, this.offsetY + j * this.cellHeight + 16);
                        // The text moves 30 pixels left for the right column and 10 pixels right
                        // for the left column so it stays on screen.
                        if (this.currentSeat == 2 || this.currentSeat == 5 || this.currentSeat == 8) {
                            this.drawImage(this.holeImages[7], this.offsetX + k * this.cellWidth + 5 - 1, this.offsetY + j * this.cellHeight - 18 + this.moleTable[i][2]);
                            n5 = -30;
                        }
                        else if (this.currentSeat == 0 || this.currentSeat == 3 || this.currentSeat == 6) {
                            this.drawImage(this.holeImages[4], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 18 + this.moleTable[i][2]);
                            n5 = 10;
                        }
                        else {
                            this.drawImage(this.holeImages[4], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 18 + this.moleTable[i][2]);
                            n5 = 0;
                        }
                        final int textWidth = GameCanvas.font.stringWidth("\u8fd8\u662f\u89c6\u529b! \u563b\u563b") - 6;
                        this.drawText("\u6bd4\u5b9e\u529b\u66f4\u91cd\u8981\u7684", this.offsetX + k * this.cellWidth + 5 + 15 + n5, this.offsetY + j * this.cellHeight - 43, this.textAnchor, 0, 0, 0);
                        this.drawText("\u8fd8\u662f\u89c6\u529b!\u563b\u563b", this.offsetX + k * this.cellWidth + 5 + 15 + n5, this.offsetY + j * this.cellHeight - 43 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                        if (this.talkTimer == 0) {
                            this.updateFrameTimer(13, false);
                        }
                        if (!this.paused) {
                            this.moleTable[i][2] = ((this.moleTable[i][2] == 1) ? 0 : 1);
                            ++this.talkTimer;
                        }
                        if (this.talkTimer >= 20 && !this.paused) {
                            this.state = 7;
                            int gauge = 140 * this.hitCount / this.totalHits + this.missCount;
                            if (gauge >= 140) {
                                gauge = 140;
                            }
                            else if (gauge < 0) {
                                gauge = 0;
                            }
                            this.gameState.bestCombo = this.comboState[1];
                            this.gameState.bonus += this.bonusScore;
                            this.gameState.timeLeft = this.timeLeft;
                            this.gameState.won = (gauge == 140);
                            this.releaseImages();
                            this.canvas.updateAttendState();
                            this.canvas.prepareNextRound();
                            this.canvas.loadUpgradeImages(1);
                            GameCanvas.screenState = 31;
                            this.stage = 0;
                            return;
                        }
                    }
                    else if (this.moleTable[i][1] == 0) {
                        this.drawImage(this.moleUpImages[0 + this.moleTable[i][2]], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - 1);
                        this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 5 + 3, this.offsetY + j * this.cellHeight + 16);
                        if (this.moleTable[i][3] == 2) {
                            n = 3;
                            n2 = 16;
                        }
                        else {
                            n = 3;
                            n2 = 15;
                        }
                        this.drawImage(this.holeImages[this.moleTable[i][3]], this.offsetX + k * this.cellWidth + 5 + n, this.offsetY + j * this.cellHeight - n2);
                        if (this.moleTable[i][3] == 0) {
                            // Counter values 0 and 6 and counter values 1..5 show different extra
                            // images; any other value shows none.
                            if (this.moleTable[i][4] == 0 || this.moleTable[i][4] == 6) {
                                this.drawImage(this.holeImages[12], this.offsetX + k * this.cellWidth + 5 + n - 5, this.offsetY + j * this.cellHeight - n2 + 5);
                            }
                            else if (this.moleTable[i][4] > 0 && this.moleTable[i][4] < 6) {
                                this.drawImage(this.holeImages[13], this.offsetX + k * this.cellWidth + 5 + n - 9, this.offsetY + j * this.cellHeight - n2 + 1);
                            }
                        }
                        else if (this.moleTable[i][3] == 1) {
                            if (this.moleTable[i][4] == 0 || this.moleTable[i][4] == 6) {
                                this.drawImage(this.holeImages[12], this.offsetX + k * this.cellWidth + 5 + n + 20, this.offsetY + j * this.cellHeight - n2 + 5);
                            }
                            else if (this.moleTable[i][4] > 0 && this.moleTable[i][4] < 6) {
                                this.drawImage(this.holeImages[13], this.offsetX + k * this.cellWidth + 5 + n + 19, this.offsetY + j * this.cellHeight - n2 + 1);
                            }
                        }
                        poseCount = 3;
                    }
                    else if (this.moleTable[i][1] == 1) {
                        this.drawHammer(this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight);
                    }
                    else if (this.moleTable[i][1] == 2) {
                        this.drawImage(this.moleImages[8], this.offsetX + k * this.cellWidth + 5 - 8, this.offsetY + j * this.cellHeight - 20);
                        this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 5 + 3, this.offsetY + j * this.cellHeight + 16);
                        this.drawImage(this.moleImages[10], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 38);
                    }
                    else if (this.moleTable[i][1] == 3) {
                        this.drawImage(this.moleImages[6 + this.moleTable[i][2]], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - 17);
                        this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 5 + 3, this.offsetY + j * this.cellHeight + 16);
                        this.drawImage(this.holeImages[2], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 17 + this.moleTable[i][2]);
                        if (this.moleTable[i][2] == 0) {
                            this.drawImage(this.holeImages[10], this.offsetX + k * this.cellWidth + 5 + 16, this.offsetY + j * this.cellHeight - 19);
                        }
                        else if (this.moleTable[i][2] == 1) {
                            this.drawImage(this.holeImages[11], this.offsetX + k * this.cellWidth + 5 + 22, this.offsetY + j * this.cellHeight - 23);
                        }
                        this.drawImage(this.markImages[0], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 38);
                        if (!this.paused) {
                            this.moleTable[i][2] = ((this.moleTable[i][2] == 1) ? 0 : 1);
                            if (this.moleTable[i][4] == 5) {
                                this.moleTable[this.currentSeat][1] = 0;
                            }
                        }
                    }
                    else if (this.moleTable[i][1] == 4 || this.moleTable[i][1] == 5) {
                        this.drawImage(this.moleUpImages[0], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - 1);
                        this.drawImage(this.moleImages[9], this.offsetX + k * this.cellWidth + 5 + 3, this.offsetY + j * this.cellHeight + 16);
                        this.drawImage(this.holeImages[2], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 17);
                        if (this.moleTable[i][1] == 4) {
                            this.drawImage(this.markImages[3], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 38);
                        }
                        else if (this.moleTable[i][1] == 5) {
                            this.drawImage(this.markImages[2], this.offsetX + k * this.cellWidth + 5 + 2, this.offsetY + j * this.cellHeight - 38);
                        }
                        if (this.moleTable[i][4] == 5 && !this.paused) {
                            this.moleTable[this.currentSeat][1] = 0;
                        }
                    }
                }
                else {
                    // Kinds 1..2 use body images 0..1, drawn one pixel higher; kinds 3..4 use
                    // images 2..3.
                    n2 = ((this.moleTable[i][0] >= 3) ? 2 : 0);
                    this.drawImage(this.moleUpImages[n2 + this.moleTable[i][2]], this.offsetX + k * this.cellWidth + 5, this.offsetY + j * this.cellHeight - ((n2 == 0) ? 1 : 0));
                    switch (this.moleTable[i][0]) {
                        case 1: {
                            n = 4;
                            n2 = 14;
                            break;
                        }
                        case 2: {
                            n = 3;
                            n2 = 18;
                            break;
                        }
                        case 3: {
                            n = 1;
                            n2 = 13;
                            break;
                        }
                        case 4: {
                            n = 1;
                            n2 = 13;
                            break;
                        }
                    }
                    // The head image is hitImages[kind - 1], placed with the per-kind offsets
                    // above.
                    this.drawImage(this.hitImages[this.moleTable[i][0] - 1], this.offsetX + k * this.cellWidth + 5 + n, this.offsetY + j * this.cellHeight - n2);
                    if (this.moleTable[i][1] == 0 && this.state == 4) {
                        if (this.moleTable[i][5] > 0) {
                            // Speech text is drawn only for a seat whose x is exactly 112 pixels;
                            // the speech timers below run for every idle student during play.
                            if (this.offsetX + k * this.cellWidth + 5 == 112) {
                                // Entry index 4 has an empty second line, so it is drawn as one
                                // line, 7 pixels lower.
                                if (this.moleTable[i][5] - 1 == 4) {
                                    this.drawText(this.npcTexts[this.moleTable[i][5] - 1][0], this.offsetX + k * this.cellWidth + 5 + 15, this.offsetY + j * this.cellHeight - 36, this.textAnchor, 0, 0, 0);
                                }
                                else {
                                    this.drawText(this.npcTexts[this.moleTable[i][5] - 1][0], this.offsetX + k * this.cellWidth + 5 + 15, this.offsetY + j * this.cellHeight - 43, this.textAnchor, 0, 0, 0);
                                    this.drawText(this.npcTexts[this.moleTable[i][5] - 1][1], this.offsetX + k * this.cellWidth + 5 + 15, this.offsetY + j * this.cellHeight - 43 + GameCanvas.lineHeight, this.textAnchor, 0, 0, 0);
                                }
                            }
                            if ((int)System.currentTimeMillis() - this.moleTable[i][7] > this.npcTalk[2] && !this.paused) {
                                this.moleTable[i][7] = 0;
                                this.moleTable[i][6] = 0;
                                this.moleTable[i][5] = 0;
                            }
                        }
                        if (!this.paused) {
                            ++this.moleTable[i][6];
                        }
                        // Every npcTalk[1] frames, a roll below npcTalk[0] starts one of the five
                        // lines.
                        if (this.moleTable[i][6] >= this.npcTalk[1] && !this.paused) {
                            if (this.randomBelow(100) < this.npcTalk[0]) {
                                this.moleTable[i][5] = this.randomBelow(5) + 1;
                                this.moleTable[i][6] = 0;
                                this.moleTable[i][7] = (int)System.currentTimeMillis();
                            }
                            else {
                                this.moleTable[i][6] = 0;
                            }
                        }
                    }
                    else if (this.moleTable[i][1] == 1) {
                        // Available student: the mark shows on the odd steps 1, 3 and 5. Once
                        // cheatTime ms have passed since the student became available, the step
                        // rises every unpaused frame, and at 6 the student is idle again.
                        if (this.moleTable[i][8] == 1 || this.moleTable[i][8] == 3 || this.moleTable[i][8] == 5) {
                            this.drawImage(this.markImages[7], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                        }
                        if ((int)System.currentTimeMillis() - this.moleTable[i][9] > this.cheatTime && !this.paused) {
                            ++this.moleTable[i][8];
                        }
                        if (this.moleTable[i][8] == 6 && !this.paused) {
                            this.moleTable[i][1] = 0;
                        }
                    }
                    else if (this.moleTable[i][1] == 2 && !this.paused) {
                        // Decide how the copied student reacts, weighted by the cheat gauge.
                        n2 = this.randomBelow(100);
                        // n5 holds the running weight, starting from the value it had before this
                        // seat.
                        outcome = 0;
                        while (outcome < 4) {
                            n5 += this.cheatNpc[outcome][1];
                            // An outcome is taken only if the gauge has reached its threshold,
                            // gaugeMax / 10 * (cheatNpc[o][0] / 10), and its running weight passes
                            // the roll. Example: gaugeMax 100 and cheatNpc[0][0] 55 give 10 * 5 =
                            // 50. If no outcome fits, the status stays 2 and is rolled again next
                            // frame.
                            if (this.copyProgress >= this.gaugeMax / 10 * (this.cheatNpc[outcome][0] / 10) && n2 < n5) {
                                break;
                            }
                            ++outcome;
                        }
                        if (outcome < 4) {
                            // Outcome 2: no answer, and the teacher turns at once to a watching
                            // pattern that covers the player: 4 for seats 0, 1, 3 and 6; 7 for 2,
                            // 5 and 8; 5 for 4 and 7. Its length comes from the supervisor tables
                            // and its counters restart, so the warning frames run first.
                            if (outcome == 2) {
                                this.copyResult = 0;
                                if (this.currentSeat == 0 || this.currentSeat == 1 || this.currentSeat == 3 || this.currentSeat == 6) {
                                    this.teacherState[0] = 4;
                                }
                                else if (this.currentSeat == 2 || this.currentSeat == 5 || this.currentSeat == 8) {
                                    this.teacherState[0] = 7;
                                }
                                else if (this.currentSeat == 4 || this.currentSeat == 7) {
                                    this.teacherState[0] = 5;
                                }
                                n5 = 0;
                                n2 = this.randomBelow(100);
                                for (int m = 0; m < 10; ++m) {
                                    n5 += this.supervisorPercent[m];
                                    if (n2 < n5) {
                                        this.teacherState[1] = this.supervisorTime[m];
                                        break;
                                    }
                                }
                                this.teacherState[4] = 0;
                                this.teacherState[3] = 0;
                                this.teacherState[2] = 0;
                            }
                            else if (outcome == 1) {
                                // Outcome 1 is a coin flip between a good answer (+1) and a bad
                                // answer (-1). Outcome 0 is always good and outcome 3 always bad.
                                // drawHammer reads copyResult when the gauge fills.
                                this.copyResult = ((this.randomBelow(100) > 50) ? 1 : -1);
                            }
                            else if (outcome == 0) {
                                this.copyResult = 1;
                            }
                            else if (outcome == 3) {
                                this.copyResult = -1;
                            }
                            // Status 3 + outcome (3..6) marks the student as settled, and statuses
                            // 4..6 get a mark below. The outcome is kept for scoring in
                            // drawHammer.
                            this.moleTable[i][1] = 3 + outcome;
                            this.chosenAction = outcome;
                        }
                    }
                    if (this.moleTable[i][1] == 4) {
                        this.drawImage(this.markImages[5], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                    }
                    else if (this.moleTable[i][1] == 5) {
                        this.drawImage(this.markImages[4], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                    }
                    else if (this.moleTable[i][1] == 6) {
                        this.drawImage(this.markImages[3], this.offsetX + k * this.cellWidth + 5 + 10, this.offsetY + j * this.cellHeight - 27);
                    }
                    // Students re-roll their pose from 0..1.
                    poseCount = 2;
                }
                if (!this.paused) {
                    ++this.moleTable[i][4];
                }
                // Re-rolls the idle pose once a seat's frame counter reaches 3 for other students
                // or 7 for the player. The player's seat is left alone while it shows a result
                // (states 3, 4, 5). poseCount is 3 for the player seat (poses 0..2) and 2 for the
                // others (poses 0..1), matching the ranges setupRound uses.
                if (((i != this.currentSeat && this.moleTable[i][4] >= 3) || (i == this.currentSeat && this.moleTable[i][4] >= 7)) && (i != this.currentSeat || this.moleTable[i][1] != 3) && (i != this.currentSeat || (this.moleTable[i][1] != 4 && this.moleTable[i][1] != 5)) && this.state == 4 && !this.paused) {
                    this.moleTable[i][2] = this.randomBelow(2);
                    this.moleTable[i][3] = this.randomBelow(poseCount);
                    this.moleTable[i][4] = 0;
                }
                ++i;
            }
        }
    }
    
    /**
     * Draws the player copying, using the seatCoords set by chooseTarget: body, head and cheat
     * gauge. It also advances the gauge and settles the copy once the gauge is full.
     */
    private void drawHammer(final int x, final int y) {
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int fillWidth = 0;
        // n3 and n6 offset the body image, and n4 and n5 the head image and the gauge drawn above
        // it.
        switch (this.seatCoords[1]) {
            case 2: {
                if (this.seatCoords[0] == 2) {
                    n3 = 3;
                    n6 = -11;
                    n4 = 16;
                    n5 = -26;
                    break;
                }
                if (this.seatCoords[0] == 3) {
                    n3 = -7;
                    n6 = -11;
                    n4 = -12;
                    n5 = -26;
                    break;
                }
                break;
            }
            case 3: {
                n3 = 3;
                n6 = -11;
                n4 = 16;
                n5 = -27;
                break;
            }
            case 4: {
                if (this.seatCoords[0] == 5) {
                    n3 = 3;
                    n6 = 0;
                    n4 = 21;
                    n5 = -15;
                    break;
                }
                if (this.seatCoords[0] == 1) {
                    n3 = 1;
                    n6 = -4;
                    n4 = 14;
                    n5 = -8;
                    break;
                }
                break;
            }
            case 5: {
                n3 = 1;
                n6 = -4;
                n4 = 13;
                n5 = -8;
                break;
            }
            case 6: {
                n3 = -7;
                n6 = -11;
                n4 = -13;
                n5 = -27;
                break;
            }
            case 7: {
                if (this.seatCoords[0] == 4) {
                    n3 = -9;
                    n6 = 0;
                    n4 = -19;
                    n5 = -15;
                    break;
                }
                if (this.seatCoords[0] == 0) {
                    n3 = 0;
                    n6 = -4;
                    n4 = -12;
                    n5 = -8;
                    break;
                }
                break;
            }
            case 8: {
                n3 = 0;
                n6 = -4;
                n4 = -11;
                n5 = -8;
                break;
            }
            case 9: {
                if (this.seatCoords[0] == 0) {
                    n3 = 0;
                    n6 = -4;
                    n4 = -10;
                    n5 = -6;
                    break;
                }
                if (this.seatCoords[0] == 1) {
                    n3 = 1;
                    n6 = -4;
                    n4 = 11;
                    n5 = -6;
                    break;
                }
                break;
            }
        }
        // Body images from index 2 up get the shared seat image behind them.
        if (this.seatCoords[0] >= 2) {
            this.drawImage(this.moleImages[9], x + 3, y + 16);
        }
        this.drawImage(this.moleImages[this.seatCoords[0]], x + n3, y + n6);
        this.drawImage(this.holeImages[this.seatCoords[1]], x + n4, y + n5 + this.seatCoords[2]);
        // Example: gaugeWidth 20, gaugeMax 100 and progress 45 give 9 yellow pixels inside a black
        // frame 2 pixels wider than the gauge.
        fillWidth = 0 + this.gaugeWidth * this.copyProgress / this.gaugeMax;
        this.fillRect(x + n4 - 8, y + n5 - 9, this.gaugeWidth + 2, 4, 0, 0, 0);
        this.fillRect(x + n4 - 7, y + n5 - 8, fillWidth, 2, 255, 255, 0);
        if (!this.paused) {
            // The head bobs between two positions, and the gauge rises by gaugeUp on each unpaused
            // frame.
            this.seatCoords[2] = ((this.seatCoords[2] == 0) ? 1 : 0);
            this.copyProgress += this.gaugeUp;
        }
        // Tutorial: a copying stage moves on after 5 frames (8 at stage 21), except stage 33,
        // which drawStage advances. The counter test is for equality, so a counter left past 5 by
        // an earlier stage does not fire again. Stage 15 therefore waits for a full gauge, then
        // starts the 10-frame countdown for stage 16.
        if (this.state == 1) {
            ++this.animCounters[2];
            if (this.stage != 33 && (this.animCounters[2] == 5 || (this.stage == 21 && this.animCounters[2] == 8))) {
                ++this.stage;
                return;
            }
            if (this.stage == 15 && this.copyProgress >= this.gaugeMax) {
                this.promoGrid[4][4] = 10;
                ++this.stage;
                this.updateFrameTimer(78, false);
                return;
            }
        }
        // On a full gauge with a good answer, the player shows the success animation (status 3)
        // with its counter zeroed, the target goes idle, and the combo display restarts at phase
        // 1.
        if (this.copyProgress >= this.gaugeMax && this.copyResult == 1 && !this.paused) {
            this.updateFrameTimer(78, false);
            this.moleTable[this.currentSeat][1] = 3;
            this.moleTable[this.targetSeat][1] = 0;
            this.copyProgress = 0;
            this.targetSeat = 0;
            this.moleTable[this.currentSeat][4] = 0;
            ++this.hitCount;
            this.copyResult = 0;
            this.bonusScore += this.scoreOk;
            if (this.chosenAction == 0) {
                this.bonusScore += this.scoreImo[0];
            }
            else if (this.chosenAction == 1) {
                this.bonusScore += this.scoreImo[1];
            }
            else if (this.chosenAction == 2) {
                this.bonusScore += this.scoreImo[3];
            }
            else if (this.chosenAction == 3) {
                this.bonusScore += this.scoreImo[4];
            }
            this.comboState[0] = ((this.comboState[0] < 999) ? (this.comboState[0] + 1) : 999);
            if (this.comboState[0] >= this.scoreCombo[0]) {
                this.bonusScore += this.scoreCombo[1];
            }
            this.comboState[2] = 1;
            if (this.comboState[0] > this.comboState[1]) {
                this.comboState[1] = this.comboState[0];
            }
        }
        else if (this.copyProgress >= this.gaugeMax && this.copyResult <= 0 && !this.paused) {
            if (this.copyResult == -1) {
                this.updateFrameTimer(70, false);
                this.hitCount = ((this.hitCount - 1 >= 0) ? (this.hitCount - 1) : 0);
                this.timeLeft = ((this.timeLeft - this.timeDownXPenalty >= 0) ? (this.timeLeft -= this.timeDownXPenalty) : 0);
            }
            this.moleTable[this.currentSeat][4] = 0;
            this.moleTable[this.targetSeat][1] = 0;
            this.copyProgress = 0;
            this.targetSeat = 0;
            this.comboState[0] = 0;
            this.comboState[2] = 0;
            if (this.chosenAction == 0) {
                this.bonusScore += this.scoreImo[0];
            }
            else if (this.chosenAction == 1) {
                this.bonusScore += this.scoreImo[2];
            }
            else if (this.chosenAction == 2) {
                this.bonusScore += this.scoreImo[3];
            }
            else if (this.chosenAction == 3) {
                this.bonusScore += this.scoreImo[4];
            }
            if (this.copyResult < 0) {
                this.moleTable[this.currentSeat][1] = 4;
            }
            else if (this.copyResult == 0) {
                this.moleTable[this.currentSeat][1] = 5;
            }
            this.copyResult = 0;
        }
    }
    
    static {
        // The shared generator is created once, when the class is loaded.
        ExamScreen.random = new Random();
    }
}
