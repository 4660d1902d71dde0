/*
 * Buys through the shop's confirm dialog. shopWith sets the coins, attendances and lates before
 * opening the shop. buy selects a row, confirms, reads resultCode and closes the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ShopTest {

	private static Host shopWith(int coins, int attendances, int lates) throws Exception {
		Host host = Host.atMainMenu();
		host.setStat("coins", coins);
		host.setStat("attendanceCount", attendances);
		host.setStat("lateCount", lates);
		host.press(-2, -5);
		assertEquals(5, host.state());
		return host;
	}

	private static int buy(Host host, int item) throws Exception {
		for (int i = 0; i < item; i++) host.press(-2);
		// The first OK opens the dialog and the second accepts; resultCode must be read before -7
		// closes the result.
		host.press(-5, -5);
		int result = ((Number) host.get("canvas.resultCode")).intValue();
		host.press(-7);
		return result;
	}

	@Test
	public void lateRemovalAndAttendanceAreSavedAtOnce() throws Exception {
		Host host = shopWith(6000, 3, 2);
		assertEquals(1, buy(host, 0));
		assertEquals(1, buy(host, 1));
		// The two items take 5000 of the 6000 coins; after Host.restart the same three values come
		// back from the record store.
		assertEquals(1000, host.intStat("coins"));
		assertEquals(1, host.intStat("lateCount"));
		assertEquals(4, host.intStat("attendanceCount"));
		host.press(-7);
		assertEquals(3, host.state());

		host = Host.restart();
		assertEquals(1000, host.intStat("coins"));
		assertEquals(1, host.intStat("lateCount"));
		assertEquals(4, host.intStat("attendanceCount"));
	}

	@Test
	public void refusalsShowTheirOwnResultAndChargeNothing() throws Exception {
		Host host = shopWith(0, 0, 1);
		// Result 0 with no coins, 2 for removing a late when there is none, and 3 for an
		// attendance at 11; none of these refusals takes any coins.
		assertEquals(0, buy(host, 0));
		host.setStat("coins", 9000);
		host.setStat("lateCount", 0);
		assertEquals(2, buy(host, 0));
		host.setStat("attendanceCount", 11);
		assertEquals(3, buy(host, 1));
		assertEquals(9000, host.intStat("coins"));
		assertEquals(11, host.intStat("attendanceCount"));
	}

	@Test
	public void backClosesAnOpenDialogFirst() throws Exception {
		Host host = shopWith(0, 0, 0);
		host.press(-5);
		host.press(-7);
		assertEquals(5, host.state());
		assertFalse((Boolean) host.get("canvas.confirmOpen"));
		host.press(-7);
		assertEquals(3, host.state());
	}
}
