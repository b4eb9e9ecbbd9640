package emulator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs a test class inside MicroEmulator, headless, as the emulator runs a MIDlet suite: the
 * game's classes are instrumented by the emulator's class preprocessor (so that they read the
 * suite's resources through the emulator), and the device, the record stores (in memory) and
 * the media are the emulator's. The test class is loaded beside the game's classes.
 */
public class Emulator extends BlockJUnit4ClassRunner {

	/**
	 * Made once per JVM under the lock in classes().
	 */
	static Suite suite;
	/**
	 * Set only by notifyDestroyed below; nothing here clears it.
	 */
	public static boolean destroyed;

	/** What the game printed (MicroEmulator routes a MIDlet's System.out to its log). */
	public static final List<String> printed = new Vector<String>();

	public Emulator(Class<?> test) throws Exception {
		// Loaded through the suite, so the test's references to game classes reach the
		// instrumented ones.
		super(classes().loadClass(test.getName()));
	}

	static synchronized ClassLoader classes() throws Exception {
		if (suite == null) {
			// The emulator is started first, so the bridge and record store manager exist before
			// any game class runs.
			start("--rms", "memory");
			Logger.addAppender(new LoggerAppender() {
				public void append(LoggingEvent event) {
					// Messages raised from the emulator's own classes are left out, keeping only
					// what the game printed.
					if (event.getLocation() != null && !event.getLocation().getClassName().startsWith("org.microemu")) {
						printed.add(event.getMessage());
					}
				}
			});
			suite = new Suite();
			// Resources are read through the suite, the path getResourceAsStream below takes.
			MIDletResourceLoader.classLoader = suite;
		}
		return suite;
	}

	/** The test's and the game's classes in one loader; everything else from the test class path. */
	static final class Suite extends URLClassLoader {
		final InstrumentationConfig config = new InstrumentationConfig();

		Suite() throws Exception {
			// test-classes comes first, so a class found in both folders is taken from it.
			super(new URL[] { new File("target/test-classes").toURI().toURL(), new File("target/classes").toURI().toURL() },
					Emulator.class.getClassLoader());
		}

		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class<?> c = findLoadedClass(name);
			// Classes in neither folder, such as JUnit, the emulator and the JDK, go to the parent
			// loader.
			URL file = findResource(name.replace('.', '/') + ".class");
			// the harness itself stays one class, shared with the runner
			if (c == null && (file == null || name.startsWith("emulator."))) {
				return super.loadClass(name, resolve);
			}
			// findLoadedClass keeps a second request from defining the same class twice, which
			// defineClass would refuse.
			if (c == null) {
				try {
					InputStream in = file.openStream();
					byte[] b;
					// Test classes are defined as they are; only the game's classes are
					// instrumented.
					if (file.getPath().contains("/test-classes/")) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						for (int n; (n = in.read()) != -1;) {
							out.write(n);
						}
						b = out.toByteArray();
					} else {
						b = ClassPreprocessor.instrument(in, config);
					}
					in.close();
					c = defineClass(name, b, 0, b.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	/** The emulator with the given command line; it records when a MIDlet ends itself. */
	public static Common start(String... args) {
		final DisplayComponent display = new NoUiDisplayComponent();
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		// The context and the display need each other, so the context reads the display from this
		// slot once it is filled.
		final DeviceDisplay[] device = new DeviceDisplay[1];
		EmulatorContext context = new EmulatorContext() {
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return device[0]; }
			public FontManager getDeviceFontManager() { return fonts; }
			// MIDP names start with "/", which ClassLoader resource names do not take, so it is
			// cut off.
			public InputStream getResourceAsStream(String name) { return MIDletResourceLoader.classLoader.getResourceAsStream(name.substring(1)); }
			public boolean platformRequest(String url) { return false; }
		};
		device[0] = new J2SEDeviceDisplay(context);
		Common common = new Common(context) {
			public void notifyDestroyed(MIDletContext midlet) {
				destroyed = true;
				// The super call still runs, so the emulator returns to its launcher, as StartTest
				// checks.
				super.notifyDestroyed(midlet);
			}
		};
		common.initParams(new ArrayList<String>(Arrays.asList(args)),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		return common;
	}

	/** A MIDlet context for the calling thread, as the emulator makes one before it creates a MIDlet. */
	public static void enterMIDlet() {
		// Only the calling thread gets this context, and the record store manager is bound to the
		// running emulator.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
	}
}
