/*
 * Plays the wake-up round that a new game opens with. newGame starts it from the main menu,
 * skipTutorial presses * until practice mode ends, wakeHim answers each pose with its key, and
 * lostRound runs the clock out by moving frameCount; BikeTest builds on lostRound. Other tests
 * write a save, restart the MIDlet and check what the start menu does with it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WakeUpTest {

	/** Keys 1, 3, 4, 6, 7 and 9 hit poses 0..5. */
	private static final int[] SEAT_KEYS = { 49, 51, 52, 54, 55, 57 };

	/** Main menu, start menu, the highlighted row (new game when there is no save). */
	static Host newGame() throws Exception {
		Host host = Host.atMainMenu();
		host.press(-5, -5);
		host.waitFor(21, 2000);
		return host;
	}

	/** Skips the tutorial with * and waits until the round runs. */
	static void skipTutorial(Host host) throws Exception {
		// The tutorial also runs in state 4, with practiceMode set, so state 4 is awaited both
		// before and after the * presses.
		host.waitUntil("canvas.wakeUpScreen.state", 4, 10000);
		for (int i = 0; i < 10 && Boolean.TRUE.equals(host.get("canvas.wakeUpScreen.practiceMode")); i++) {
			host.press(42);
		}
		host.waitUntil("canvas.wakeUpScreen.state", 4, 15000);
		Thread.sleep(500);
	}

	/** Hits the boy's pose until the round ends, minding the mirrored keys. */
	static void wakeHim(Host host) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		// Loops while state 21 lasts, for up to 90 seconds; a null screen means the round was
		// already released.
		while (host.state() == 21 && System.currentTimeMillis() < end) {
			Object battle = host.get("canvas.wakeUpScreen");
			if (battle == null) break;
			int pose = ((Number) host.get("canvas.wakeUpScreen.actorIndex")).intValue();
			int fps = ((Number) host.get("canvas.wakeUpScreen.fps")).intValue();
			// Keys are mirrored while mirrorTimer is below five seconds of frames: at 10 fps that
			// is below 50, and pose 1 is then hit with SEAT_KEYS[4], key 55.
			boolean mirrored = ((Number) host.get("canvas.wakeUpScreen.mirrorTimer")).intValue() < 5 * fps;
			if (pose < 6) host.press(SEAT_KEYS[mirrored ? 5 - pose : pose]);
			else Thread.sleep(50);
		}
		host.waitFor(23, 10000);
	}

	/** A new game's first round, lost on time: the result panel (state 23). */
	static Host lostRound() throws Exception {
		Host host = newGame();
		skipTutorial(host);
		int limit = ((Number) host.get("canvas.wakeUpScreen.timeLimit")).intValue();
		int fps = ((Number) host.get("canvas.wakeUpScreen.fps")).intValue();
		// Puts the frame counter 14 frames past the limit: a 60-second limit at 10 fps gives 614,
		// so the round ends as lost.
		host.set("canvas.wakeUpScreen.frameCount", limit * fps + 14);
		host.waitFor(23, 10000);
		return host;
	}

	@Test
	public void newGameStartsTheWakeUpGameWithItsTutorial() throws Exception {
		Host host = newGame();
		assertEquals(0, host.get("canvas.wakeUpScreen.data.level"));
		assertEquals(true, host.get("canvas.wakeUpScreen.practiceMode"));
		assertSame(host.stat("GameCanvas", "boardCells"), host.get("canvas.wakeUpScreen.data.cells"));
	}

	@Test
	public void newGameOverASaveWarnsThenResetsTheRecord() throws Exception {
		Host host = Host.atMainMenu();
		host.setStat("coins", 700);
		host.call("saveAllData");
		host.call("saveStatus", 2);
		host = Host.restart();
		host.waitFor(2, 20000);
		// OK twice reaches the start menu, -2 moves to the new-game row, and OK there shows the
		// warning (15) because a save exists.
		host.press(-5, -5, -2, -5);
		Thread.sleep(500);
		assertEquals(15, host.state());
		host.press(-5);
		host.waitFor(21, 2000);
		assertEquals(0, host.intStat("coins"));
		assertEquals(0, host.saved(4));
		assertEquals(0, host.saved(3));
	}

	@Test
	public void wakingHimUpWinsTheRoundAndSavesIt() throws Exception {
		Host host = newGame();
		skipTutorial(host);
		host.set("canvas.wakeUpScreen.emotion", host.get("canvas.wakeUpScreen.maxEmotion"));
		// With full emotion, key 0 brings introStep below 16.
		host.press(48);
		assertTrue(((Number) host.get("canvas.wakeUpScreen.introStep")).intValue() < 16);
		wakeHim(host);
		assertEquals(true, host.get("canvas.isWin"));
		// A won round scores 180, and its bonus becomes the whole score of a new game.
		assertEquals(180, host.get("canvas.roundScore"));
		int score = host.intStat("score");
		assertTrue(score > 0);
		assertEquals(host.get("canvas.roundBonus"), score);
		assertNull(host.get("canvas.wakeUpScreen"));
		assertEquals(0, ((int[]) host.stat("GameCanvas", "flagsEnabled"))[6]);
		assertEquals(2, host.saved(3));
		assertEquals(score, host.saved(5));
		assertEquals(host.intStat("coins"), host.saved(4));
		assertEquals(0, host.saved(107));
	}

	@Test
	public void timeRunningOutLosesTheRoundWithoutItsScore() throws Exception {
		Host host = lostRound();
		assertEquals(false, host.get("canvas.isWin"));
		// A round lost on time keeps a roundScore of 126 but adds nothing to the score.
		assertEquals(126, host.get("canvas.roundScore"));
		assertEquals(0, host.intStat("score"));
		assertEquals(5, host.saved(3));
		assertEquals(0, host.saved(107));
	}

	@Test
	public void continueStartsTheWakeUpGameAtTheSavedGrade() throws Exception {
		Host host = Host.atMainMenu();
		host.setStat("gradeIndex", 3);
		host.setStat("coins", 700);
		host.setStat("score", 1200);
		host.call("saveAllData");
		host.call("saveStatus", 2);
		host = Host.restart();
		host.waitFor(2, 20000);
		host.press(-5, -5);
		// With a save, the first row is highlighted, and it continues at saved grade 3 with the
		// saved coins and score.
		assertEquals(0, host.intStat("selectedIndex"));
		host.press(-5);
		host.waitFor(21, 2000);
		assertEquals(3, host.get("canvas.wakeUpScreen.data.level"));
		assertEquals(700, host.intStat("coins"));
		assertEquals(1200, host.intStat("score"));
	}

	@Test
	public void inGameMenuResumesShowsHelpAndQuits() throws Exception {
		Host host = newGame();
		skipTutorial(host);
		host.press(-6);
		assertEquals(19, host.state());
		host.press(-5);
		assertEquals(21, host.state());
		assertEquals(4, host.get("canvas.wakeUpScreen.state"));
		// Help opened from the in-game menu returns to the in-game menu (19) on back.
		host.press(-6, -2, -5);
		assertEquals(8, host.state());
		host.press(-7);
		assertEquals(19, host.state());
		host.press(-2, -2, -5);
		assertEquals(17, host.state());
		// The third row leads to state 17, where OK quits to the main menu and releases the scene.
		host.press(-5);
		assertEquals(3, host.state());
		assertNull(host.get("canvas.wakeUpScreen"));
		// help from the main menu now returns to the main menu
		host.press(-2, -2, -2, -5, -7);
		assertEquals(3, host.state());
		assertFalse(host.stat("GameCanvas", "monthImages") == null);
	}
}
