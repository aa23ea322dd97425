package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The main menu's own screens and the pause, driven by keys through GameCanvas2. */
public class ScreensTest {
	Object game;

	@Before
	public void toMainMenu() throws Exception {
		MidletHost.start();
		MidletHost.await("unnamed.GameCanvas", "state", 4, 20000);
		game = MidletHost.get("unnamed.GameCanvas2", "stateMachine");
		Field f = game.getClass().getDeclaredField("cursor");
		f.setAccessible(true);
		f.setInt(game, 0);
	}

	int state() throws Exception {
		return ((Integer) MidletHost.get("unnamed.GameCanvas", "state")).intValue();
	}

	void pick(int item) throws Exception {
		for (int i = 0; i < item; i++) MidletHost.key(-2, 1);
		MidletHost.key(-5, 2);
	}

	@Test
	public void helpAndRecordsOpenAndGoBack() throws Exception {
		pick(2);
		assertEquals(6, state());
		MidletHost.key(-7, 2);
		assertEquals(4, state());
		pick(4);
		assertEquals(7, state());
		MidletHost.key(-7, 2);
		assertEquals(4, state());
	}

	/** Sound off mutes every clip (level 0) and is kept in the save record; on again restores it. */
	@Test
	public void settingsTurnSoundOffAndOn() throws Exception {
		pick(3);
		assertEquals(5, state());
		MidletHost.key(-5, 2);
		assertEquals(0, ((Integer) MidletHost.get("unnamed.GameCanvas2", "soundLevel")).intValue());
		Object saved = MidletHost.call(MidletHost.type("unnamed.GameCanvas2"), "readSaveByte", Integer.valueOf(29 << 4 | 1));
		assertEquals((byte) 1, ((Byte) saved).byteValue());
		MidletHost.key(-5, 2);
		assertEquals(80, ((Integer) MidletHost.get("unnamed.GameCanvas2", "soundLevel")).intValue());
		MidletHost.key(-7, 2);
		assertEquals(4, state());
	}

	/** hideNotify pauses; only the left soft key (-6) resumes, other keys leave it paused. */
	@Test
	public void pauseResumesOnLeftSoftKeyOnly() throws Exception {
		MidletHost.call(MidletHost.canvas(), "hideNotify");
		MidletHost.key(-5, 2);
		assertTrue(((Boolean) MidletHost.get("unnamed.GameCanvas2", "paused")).booleanValue());
		assertEquals(4, state());
		MidletHost.key(-6, 2);
		assertFalse(((Boolean) MidletHost.get("unnamed.GameCanvas2", "paused")).booleanValue());
	}
}
