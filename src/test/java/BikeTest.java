/*
 * Drives the bike ride through Host: riding() reaches it from a wake-up round lost on time, skips
 * its tutorial and waits for the running state. Each test then forces one field of the scene to
 * end or steer the ride. Results are read from the canvas's round state, from GameCanvas's statics
 * and from the saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BikeTest {

	/** Any key on a lost wake-up's result panel starts the ride; * skips its tutorial. */
	static Host riding() throws Exception {
		Host host = WakeUpTest.lostRound();
		host.press(-5);
		assertEquals(24, host.state());
		// The ride's timeLimit is 126, the same roundScore the lost wake-up round leaves in
		// WakeUpTest.
		assertEquals(126, host.get("canvas.bikeScene.gameState.timeLimit"));
		// The scene holds GameCanvas's boardCells array itself, not a copy, so a change on either
		// side shows in both.
		assertSame(host.stat("GameCanvas", "boardCells"), host.get("canvas.bikeScene.gameState.cells"));
		assertEquals(true, host.get("canvas.bikeScene.tutorial"));
		for (int i = 0; i < 20 && Boolean.TRUE.equals(host.get("canvas.bikeScene.tutorial")); i++) {
			host.press(42);
		}
		// bikeScene.state is an int field, so only an Integer 5 equals it; OK is pressed until it
		// does, at most 40 times.
		for (int i = 0; i < 40 && !Integer.valueOf(5).equals(host.get("canvas.bikeScene.state")); i++) {
			host.press(-5);
		}
		host.waitUntil("canvas.bikeScene.state", 5, 5000);
		return host;
	}

	private static int coinsPicked(Host host) throws Exception {
		int[] pieces = (int[]) host.get("canvas.roundState.pieces");
		// Weights the three counts by coin value: counts 2, 1 and 3 give 20 + 50 + 300 = 370.
		return pieces[0] * 10 + pieces[1] * 50 + pieces[2] * 100;
	}

	@Test
	public void reachingTheGateWithTheMissionDoneAddsAnAttendanceAndSaves() throws Exception {
		Host host = riding();
		int coins = host.intStat("coins");
		int score = host.intStat("score");
		int stage = ((Number) host.get("canvas.bikeScene.stageIndex")).intValue();
		int mapSize = ((int[]) host.get("canvas.bikeScene.mapSizes"))[stage];
		host.set("canvas.bikeScene.missionDone", true);
		// A buildingCount five past the current stage's map size, with missionDone set, ends the
		// ride as won.
		host.set("canvas.bikeScene.buildingCount", mapSize + 5);
		host.waitFor(25, 20000);
		assertEquals(true, host.get("canvas.isWin"));
		assertEquals(1, host.intStat("attendanceCount"));
		assertEquals(0, host.intStat("lateCount"));
		int life = ((Number) host.get("canvas.roundState.score")).intValue();
		int bonus = ((Number) host.get("canvas.roundState.bonus")).intValue();
		assertEquals(score + life + bonus, host.intStat("score"));
		// A won ride adds the remaining life and the bonus to the score, and adds 500 coins plus
		// the picked coins' value to the purse.
		assertEquals(coins + 500 + coinsPicked(host), host.intStat("coins"));
		assertEquals(0, ((int[]) host.stat("GameCanvas", "flagsEnabled"))[0]);
		assertEquals(1, host.saved(7));
		assertEquals(host.intStat("coins"), host.saved(4));
		assertEquals(0, host.saved(101));
		host.press(-5);
		assertEquals(26, host.state());
		host.press(-5);
		assertEquals(27, host.state());
	}

	@Test
	public void runningOutOfLifeMakesThePupilLate() throws Exception {
		Host host = riding();
		int score = host.intStat("score");
		// Zero life loses the ride: it counts a late instead of an attendance, leaves the score as
		// it was, and slot 8 saves the late.
		host.set("canvas.bikeScene.lifeLevel", 0);
		host.waitFor(25, 20000);
		assertEquals(false, host.get("canvas.isWin"));
		assertEquals(0, host.intStat("attendanceCount"));
		assertEquals(1, host.intStat("lateCount"));
		assertEquals(score, host.intStat("score"));
		assertEquals(1, host.saved(8));
		assertEquals(0, host.saved(7));
	}

	@Test
	public void riderSteersBoostsAndTheMenuResumesTheRide() throws Exception {
		Host host = riding();
		// the boost's immunity, so that no passer-by the ride spawns stops the steering
		host.set("canvas.bikeScene.imoTimer", 0);
		int x = ((Number) host.get("canvas.bikeScene.bikeX")).intValue();
		host.hold(-3);
		host.release(-3);
		assertTrue(((Number) host.get("canvas.bikeScene.bikeX")).intValue() < x);
		host.press(-6);
		assertEquals(19, host.state());
		host.press(-5);
		assertEquals(24, host.state());
		assertEquals(5, host.get("canvas.bikeScene.state"));
		host.set("canvas.bikeScene.emotionLevel", host.get("canvas.bikeScene.maxEmotion"));
		host.press(48);
		long end = System.currentTimeMillis() + 3000;
		// Full emotion and key 0 start a boost; boostTimer is polled for up to 3 seconds because
		// the game sets it on its own frames.
		while (((Number) host.get("canvas.bikeScene.boostTimer")).intValue() == 0) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
