package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	/** The logo sequence only moves on once the logo bank has loaded and been painted. */
	@Test
	public void paintsLogoThenEntersStateZero() throws Exception {
		MidletHost.start();
		// The MIDlet may have moved on past state 0: loadProgress stays at 10. State 0 is set in
		// the same frame as loadProgress reaches 10, after a collection.
		MidletHost.await("unnamed.GameCanvas", "loadProgress", 10, 20000);
		for (long end = System.currentTimeMillis() + 2000; state() < 0 && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertTrue(state() >= 0);
	}

	private static int state() throws Exception {
		return ((Integer) MidletHost.get("unnamed.GameCanvas", "state")).intValue();
	}
}
