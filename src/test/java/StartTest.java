/*
 * Checks the start: state 0 passes to 2 by itself, OK opens the main menu, and five month images
 * are loaded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoAndIntroPassThenOkOpensTheMainMenu() throws Exception {
		Host host = Host.start();
		assertEquals(0, host.state());
		host.waitFor(2, 20000);
		host.press(-5);
		host.waitFor(3, 2000);
		assertEquals(5, ((Object[]) host.stat("GameCanvas", "monthImages")).length);
	}
}
