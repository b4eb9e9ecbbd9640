import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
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

/**
 * Runs a test class inside MicroEmulator, headless, as the emulator runs a MIDlet suite: the
 * test's classes and the game's are loaded and instrumented by the emulator's MIDlet class
 * loader, and the device, the record stores (in memory) and the resources are the emulator's.
 */
public class Emulator extends BlockJUnit4ClassRunner {

	static MIDletClassLoader loader;
	static boolean destroyed;

	public Emulator(Class<?> test) throws Exception {
		super(classes().loadClass(test.getName()));
	}

	static synchronized MIDletClassLoader classes() throws Exception {
		if (loader == null) {
			start("--rms", "memory");
			loader = new MIDletClassLoader(Emulator.class.getClassLoader());
			loader.addURL(new File("target/test-classes").toURI().toURL());
			loader.addURL(new File("target/classes").toURI().toURL());
			MIDletResourceLoader.classLoader = loader;
		}
		return loader;
	}

	/** The emulator with the given command line; it records when a MIDlet ends itself. */
	static Common start(String... args) {
		final DisplayComponent display = new NoUiDisplayComponent();
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		final DeviceDisplay[] device = new DeviceDisplay[1];
		EmulatorContext context = new EmulatorContext() {
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return device[0]; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		device[0] = new J2SEDeviceDisplay(context);
		Common common = new Common(context) {
			public void notifyDestroyed(MIDletContext midlet) {
				destroyed = true;
				super.notifyDestroyed(midlet);
			}
		};
		common.initParams(new ArrayList<String>(Arrays.asList(args)),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		return common;
	}

	/** A MIDlet context for the calling thread, as the emulator makes one before it creates a MIDlet. */
	static void enterMIDlet() {
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
	}
}
