/*
 * Checks where the statistics screen at the end of a ride leads. endDay forces that screen with
 * chosen progress and presses OK. The other tests follow the hub's exits to the diary, the shop
 * and the next day.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class DayEndTest {

	/** Puts the game on the stats screen of a ride's end with the given progress, then presses a key. */
	static void endDay(Host host, boolean won, int attendances, int lates) throws Exception {
		host.call("loadAttendImages");
		host.set("canvas.isWin", won);
		host.setStat("attendanceCount", attendances);
		host.setStat("lateCount", lates);
		// screenState is a byte field, and reflection will not narrow an Integer into it, so the
		// value is cast.
		host.setStat("screenState", (byte) 26);
		host.press(-5);
	}

	/** The after-school hub as the end of a plain day leaves it. */
	private static Host hub() throws Exception {
		Host host = Host.atMainMenu();
		endDay(host, true, 3, 0);
		assertEquals(27, host.state());
		return host;
	}

	@Test
	public void dayEndLeadsToTheNoticeOrTheHub() throws Exception {
		Host host = Host.atMainMenu();
		endDay(host, true, 3, 0);
		assertEquals(27, host.state());
		endDay(host, true, 12, 0);
		// Twelve attendances lead to the notice (30). gradeResult is 3 with no lates, 2 at five
		// lates and 1 at six. A lost ride goes to the hub whatever the counts.
		assertEquals(30, host.state());
		assertEquals(3, host.get("canvas.gradeResult"));
		assertEquals(3, host.saved(3));
		endDay(host, true, 12, 5);
		assertEquals(30, host.state());
		assertEquals(2, host.get("canvas.gradeResult"));
		endDay(host, true, 12, 6);
		assertEquals(30, host.state());
		assertEquals(1, host.get("canvas.gradeResult"));
		endDay(host, false, 12, 6);
		assertEquals(27, host.state());
		assertEquals(1, host.get("canvas.gradeResult"));
	}

	@Test
	public void goingHomeShowsTheDiaryThenTheNextDay() throws Exception {
		Host host = hub();
		host.setStat("gradeIndex", 2);
		host.press(-5);
		assertEquals(28, host.state());
		host.press(-5);
		assertEquals(21, host.state());
		assertEquals(2, host.get("canvas.wakeUpScreen.data.level"));
	}

	@Test
	public void theDiaryOpensFromTheHubAndGoesBack() throws Exception {
		Host host = hub();
		host.press(-3, -5);
		assertEquals(6, host.state());
		host.press(-5);
		assertEquals(27, host.state());
	}

	@Test
	public void theShopOpensFromTheHubAndGoesBack() throws Exception {
		Host host = hub();
		host.press(-4, -5);
		assertEquals(5, host.state());
		host.press(-7);
		assertEquals(27, host.state());
		// The card images are still loaded after leaving the shop.
		assertNotNull(host.get("canvas.cardImages"));
	}
}
