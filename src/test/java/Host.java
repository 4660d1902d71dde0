import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the MIDlet School in MicroEmulator's headless host, as org.microemu.app.Headless does,
 * with the record store in memory. The host loads the MIDlet's classes in a class loader of its
 * own for every start, so the tests reach the game's fields by name. Keys go through the host's
 * event queue, in turn with the paints.
 */
class Host {
	private static Common emulator;

	final MIDlet midlet;
	/** Taken at the start: once the MIDlet has exited, Display.getDisplay no longer finds it. */
	private final Display display;

	private Host() {
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
	}

	/** Starts the MIDlet with an empty record store. */
	static Host start() throws Exception {
		boot();
		((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
		return restart();
	}

	/** Starts the MIDlet again; the host destroys the running one and keeps the record store. */
	static Host restart() throws Exception {
		boot();
		emulator.initMIDlet(true);
		return new Host();
	}

	private static synchronized void boot() throws Exception {
		if (emulator != null) return;
		System.setProperty("java.awt.headless", "true");
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		emulator = (Common) f.get(new Headless());
		List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320", "School"));
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
	}

	/** Starts the MIDlet and waits through the logo and the intro, then presses OK on "press start". */
	static Host atMainMenu() throws Exception {
		Host host = start();
		host.waitFor(2, 20000);
		host.press(-5);
		host.waitFor(3, 2000);
		return host;
	}

	/** A static field of one of the MIDlet's classes. */
	Object stat(String className, String field) throws Exception {
		return field(midlet.getClass().getClassLoader().loadClass(className), field).get(null);
	}

	int intStat(String field) throws Exception {
		return ((Number) stat("GameCanvas", field)).intValue();
	}

	void setStat(String field, Object value) throws Exception {
		field(midlet.getClass().getClassLoader().loadClass("GameCanvas"), field).set(null, value);
	}

	/** A field of an object of the MIDlet, through a dotted path such as "canvas.wakeUpScreen". */
	Object get(String path) throws Exception {
		Object o = midlet;
		for (String name : path.split("\\.")) {
			o = field(o.getClass(), name).get(o);
		}
		return o;
	}

	/** Sets the field at a dotted path. */
	void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		Object o = get(path.substring(0, dot));
		field(o.getClass(), path.substring(dot + 1)).set(o, value);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method of the game's canvas by name. */
	Object call(String method, Object... args) throws Exception {
		Object canvas = get("canvas");
		for (Method m : canvas.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** One value of the saved record, read through the game's own SchoolStore. */
	int saved(int slot) throws Exception {
		Object store = midlet.getClass().getClassLoader().loadClass("SchoolStore").newInstance();
		return ((int[]) field(store.getClass(), "values").get(store))[slot];
	}

	int state() throws Exception {
		return intStat("screenState");
	}

	/** Presses and releases each key, leaving the game a few frames for each. */
	void press(int... keys) throws Exception {
		for (int key : keys) {
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			display.keyPressed(key);
			display.keyReleased(key);
			settle();
		}
	}

	/** Waits until the host has handled what is queued, then leaves the game a few frames. */
	private void settle() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(2, TimeUnit.SECONDS);
		Thread.sleep(250);
	}

	/** Holds a key down until release. */
	void hold(int key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		settle();
	}

	void release(int key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		settle();
	}

	/** Waits until the field at path holds value. */
	void waitUntil(String path, Object value, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!value.equals(get(path))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(path + " is " + get(path) + ", waited for " + value);
			}
			Thread.sleep(20);
		}
	}

	void waitFor(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state() + ", waited for " + state);
			}
			Thread.sleep(20);
		}
	}
}
