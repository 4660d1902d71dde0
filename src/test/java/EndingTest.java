/*
 * Checks that twelve attendances at gradeIndex 11 show the ending (29) and save grade 12.
 * Afterwards OK on the hub stays on the hub, and the diary still opens from it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {

	@Test
	public void twelveAttendancesInTheLastYearShowTheEndingThenTheHub() throws Exception {
		Host host = Host.atMainMenu();
		host.setStat("gradeIndex", 11);
		DayEndTest.endDay(host, true, 12, 0);
		assertEquals(29, host.state());
		assertEquals(12, host.intStat("gradeIndex"));
		assertEquals(6, host.saved(3));
		assertEquals(12, host.saved(9));
		host.press(-5);
		assertEquals(27, host.state());
		host.press(-5);
		assertEquals(27, host.state());
		assertEquals(6, host.saved(3));
		host.press(-3, -5);
		assertEquals(6, host.state());
		host.press(-5);
		assertEquals(27, host.state());
	}
}
