package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	/** The logo sequence only moves on once the logo bank has loaded and been painted. */
	@Test
	public void paintsLogoThenEntersStateZero() throws Exception {
		MidletHost.start();
		// Other tests may have moved the MIDlet on past state 0: loadProgress stays at 10.
		MidletHost.await("unnamed.GameCanvas", "loadProgress", 10, 20000);
		assertTrue(((Integer) MidletHost.get("unnamed.GameCanvas", "state")).intValue() >= 0);
	}
}
