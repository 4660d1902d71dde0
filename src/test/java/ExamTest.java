/*
 * Plays the exam from the notice screen. exam() gets there through a won ride with twelve
 * attendances. play() gets past the tutorial and the seat roulette until the clock runs. Each test
 * then forces hitCount, timeLeft or lateCount to reach an ending, and promotion is checked in
 * gradeIndex, attendanceCount and the saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExamTest {

	/** A won ride with 12 attendances: the notice says the exam is due; any key starts it. */
	static Host exam() throws Exception {
		Host host = Host.atMainMenu();
		DayEndTest.endDay(host, true, 12, 0);
		assertEquals(30, host.state());
		host.press(-5);
		assertEquals(22, host.state());
		return host;
	}

	/** Skips the tutorial, spins and stops the seat roulette, and waits for the clock to run. */
	static void play(Host host) throws Exception {
		host.waitUntil("canvas.examScreen.state", (byte) 1, 10000);
		// examScreen.state is a byte field, so it is compared with a Byte; an Integer 1 would
		// never be equal.
		for (int i = 0; i < 10 && Byte.valueOf((byte) 1).equals(host.get("canvas.examScreen.state")); i++) {
			host.press(42);
		}
		long end = System.currentTimeMillis() + 20000;
		while (!Byte.valueOf((byte) 4).equals(host.get("canvas.examScreen.state"))) {
			assertTrue(System.currentTimeMillis() < end);
			// State 8 waits for OK to stop the roulette; any other state but 4 is waited out, for
			// at most 20 seconds in all.
			if (Byte.valueOf((byte) 8).equals(host.get("canvas.examScreen.state"))) host.press(-5);
			else Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	/** Waits for a classmate with a raised question and returns the seat. */
	private static int raisedSeat(Host host) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			int[][] seats = (int[][]) host.get("canvas.examScreen.moleTable");
			int mine = ((Number) host.get("canvas.examScreen.currentSeat")).intValue();
			for (int s = 0; s < 9; s++) {
				// A raised question is a seat among 0 to 8, other than the player's, with a
				// nonzero first column and a positive second one.
				if (s != mine && seats[s][0] != 0 && seats[s][1] > 0) return s;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no raised question");
	}

	@Test
	public void passingTheExamPromotesAndTheNextDayStartsAtTheNewGrade() throws Exception {
		Host host = exam();
		assertEquals(true, host.get("canvas.examScreen.gameState.tutorial"));
		play(host);
		int seat = raisedSeat(host);
		// Key 49 is '1', so seat 3 is held with key 52; while it is held, the player's own seat
		// shows 1 in its second column.
		host.hold(49 + seat);
		int mine = ((Number) host.get("canvas.examScreen.currentSeat")).intValue();
		assertEquals(1, ((int[][]) host.get("canvas.examScreen.moleTable"))[mine][1]);
		host.release(49 + seat);
		// Setting hitCount to totalHits ends the exam as won.
		host.set("canvas.examScreen.hitCount", host.get("canvas.examScreen.totalHits"));
		host.waitFor(31, 20000);
		assertEquals(true, host.get("canvas.isWin"));
		assertEquals(1, host.intStat("gradeIndex"));
		// A pass moves the grade from 0 to 1 and resets the attendances to 0, both in memory and
		// in slots 9 and 7.
		assertEquals(0, host.intStat("attendanceCount"));
		assertEquals(0, ((int[]) host.stat("GameCanvas", "flagsEnabled"))[8]);
		assertEquals(1, host.saved(9));
		assertEquals(0, host.saved(7));
		assertEquals(4, host.saved(3));
		assertEquals(0, host.saved(109));
		host.press(-5);
		assertEquals(28, host.state());
		host.press(-5);
		assertEquals(21, host.state());
		assertEquals(1, host.get("canvas.wakeUpScreen.data.level"));
	}

	@Test
	public void runningOutOfTimeFailsAndKeepsTheGrade() throws Exception {
		Host host = exam();
		play(host);
		host.set("canvas.examScreen.timeLeft", 0);
		host.waitFor(31, 20000);
		assertEquals(false, host.get("canvas.isWin"));
		assertEquals(0, host.intStat("gradeIndex"));
		assertEquals(12, host.intStat("attendanceCount"));
		assertEquals(0, host.saved(9));
		assertEquals(4, host.saved(3));
	}

	/** Five lates give the warning (2), six the refusal (1); neither promotes a pass. */
	@Test
	public void fiveOrSixLatesRefuseThePromotionOfAPass() throws Exception {
		for (int lates = 5; lates <= 6; lates++) {
			Host host = exam();
			play(host);
			host.setStat("lateCount", lates);
			host.set("canvas.examScreen.hitCount", host.get("canvas.examScreen.totalHits"));
			host.waitFor(31, 20000);
			assertEquals(true, host.get("canvas.isWin"));
			// gradeResult is 7 minus the lates: 2 for five and 1 for six; in both cases the grade
			// and the twelve attendances stay.
			assertEquals(7 - lates, host.get("canvas.gradeResult"));
			assertEquals(0, host.intStat("gradeIndex"));
			assertEquals(12, host.intStat("attendanceCount"));
		}
	}

	@Test
	public void inGameMenuResumesTheExam() throws Exception {
		Host host = exam();
		play(host);
		host.press(-6);
		assertEquals(19, host.state());
		host.press(-5);
		assertEquals(22, host.state());
		assertEquals((byte) 4, host.get("canvas.examScreen.state"));
	}
}
