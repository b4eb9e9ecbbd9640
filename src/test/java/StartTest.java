import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import emulator.Emulator;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class StartTest {

	// started as its users start it, with no licence data, the MIDlet ends at its splash
	@Test
	public void withoutLicenceDataTheMidletEndsAtItsSplash() throws Exception {
		// Not run under the Emulator runner: the emulator itself loads Midlet from target/classes,
		// with record stores in memory.
		Emulator.start("--rms", "memory", "--appclasspath", "target/classes", "Midlet").initMIDlet(true);

		assertTrue("the MIDlet destroys itself", Emulator.destroyed);
		assertTrue("the emulator is back at its launcher", MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		Displayable shown = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		// Once the MIDlet is destroyed nothing may be current, so null also passes.
		assertFalse("no GameCanvas2 is shown", shown != null && shown.getClass().getName().equals("GameCanvas2"));
	}
}
