/*
 * Checks the main menu's exit and web-page rows. A static listener on MicroEmulator's Message
 * collects every text the host shows. Each test proves that the MIDlet ended by finding another
 * current MIDlet on the bridge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class ExitTest {

	/** What the host was asked to show; the headless host reports a platformRequest this way. */
	private static final List<String> messages = new CopyOnWriteArrayList<String>();

	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
	}

	private static boolean pageRequested() throws Exception {
		// Polls 50 times, 20 ms apart, which is about one second, for a shown text holding an http
		// address; the copy-on-write list can be read while the host adds to it.
		for (int i = 0; i < 50; i++) {
			for (String m : messages) {
				if (m.contains("http://")) return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void yesShowsTheExitPictureAndExitEndsTheMidlet() throws Exception {
		Host host = Host.atMainMenu();
		// Four presses of -2 reach the fifth row, whose OK opens the exit question (32); there -7
		// answers yes and -5 answers no.
		host.press(-2, -2, -2, -2, -5);
		assertEquals(32, host.state());
		host.press(-7);
		assertNotNull(host.get("canvas.exitImage"));
		host.press(-7);
		assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void noReturnsToTheMenu() throws Exception {
		Host host = Host.atMainMenu();
		host.press(-2, -2, -2, -2, -5, -5);
		assertEquals(3, host.state());
	}

	@Test
	public void confirmOnTheExitPictureOpensTheWebPageThenExits() throws Exception {
		// The list is static and still holds what earlier tests showed, so it is cleared first.
		messages.clear();
		Host host = Host.atMainMenu();
		host.press(-2, -2, -2, -2, -5, -7, -5);
		assertTrue(pageRequested());
		assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void webPageRowOpensThePageAndExits() throws Exception {
		messages.clear();
		Host host = Host.atMainMenu();
		host.press(-2, -2, -5);
		assertTrue(pageRequested());
		assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
