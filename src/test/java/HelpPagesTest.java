/*
 * Opens each row of the help menu into its text and pages backward and then forward to prove that
 * the pages wrap. It then backs out to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpPagesTest {

	/** Rows 0..4 open states 9..13; each turns through its own text and wraps after its last page. */
	@Test
	public void eachHelpRowPagesItsOwnTextAndBackLeadsToTheMenu() throws Exception {
		Host host = Host.atMainMenu();
		host.press(-2, -2, -2, -5);
		assertEquals(8, host.state());
		String[] texts = { "helpText", "storyText", "gradeText", "controlsHelp", "creditsText" };
		for (int row = 0; row < texts.length; row++) {
			// Back returns to the help menu on its first row, so each row is reached again with
			// row presses of -2.
			for (int i = 0; i < row; i++) host.press(-2);
			host.press(-5);
			assertEquals(9 + row, host.state());
			int pages = ((Object[]) host.stat("GameTexts", texts[row])).length;
			host.press(-1);
			// A text of 3 pages shows index 2 after up, and OK then wraps it to 0.
			assertEquals(pages - 1, host.intStat("selectedIndex"));
			host.press(-5);
			assertEquals(0, host.intStat("selectedIndex"));
			host.press(-7);
			assertEquals(8, host.state());
		}
		host.press(-7);
		assertEquals(3, host.state());
	}
}
