package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test host: sets up MicroEmulator's default device headless, with the record store in memory,
 * so that Font, Image, Graphics and RecordStore work without starting a MIDlet.
 */
public class Host {
	private static boolean ready;

	public static synchronized void setUp() throws Exception {
		if (ready) return;
		System.setProperty("java.awt.headless", "true");
		Headless headless = new Headless();
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common common = (Common) f.get(headless);
		List<String> params = new ArrayList<String>();
		params.add("--rms");
		params.add("memory");
		DeviceEntry entry = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
		common.initParams(params, entry, J2SEDevice.class);
		ready = true;
	}

	/** A 240x320 screen's Graphics, set as GameCanvas2.graphics as paint() does for a frame. */
	public static Graphics screen() throws Exception {
		setUp();
		Graphics g = Image.createImage(240, 320).getGraphics();
		GameCanvas2.graphics = g;
		return g;
	}
}
