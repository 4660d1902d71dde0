/*
 * Checks pausing: pauseApp, or hiding the canvas behind another screen, puts the game in state 16.
 * Showing the canvas again keeps state 16, and the next key returns to the screen that was left.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void pauseKeepsTheFirstStateAndAnyKeyResumes() throws Exception {
		Host host = Host.atMainMenu();
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(16, host.state());
		Display display = Display.getDisplay(host.midlet);
		Displayable canvas = display.getCurrent();
		display.setCurrent(new Form(""));
		Thread.sleep(300);
		display.setCurrent(canvas);
		Thread.sleep(300);
		assertEquals(16, host.state());
		host.press(-2);
		assertEquals(3, host.state());
	}

	@Test
	public void hidingTheCanvasPausesIt() throws Exception {
		Host host = Host.atMainMenu();
		host.press(-2, -2, -2, -5);
		Display display = Display.getDisplay(host.midlet);
		Displayable canvas = display.getCurrent();
		display.setCurrent(new Form(""));
		Thread.sleep(300);
		assertEquals(16, host.state());
		display.setCurrent(canvas);
		// Key 53 is '5'; any key resumes, here back to the help menu (8).
		host.press(53);
		assertEquals(8, host.state());
	}
}
