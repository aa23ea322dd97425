package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	/** The logo sequence only moves on once the logo bank has loaded and been painted. */
	@Test
	public void paintsLogoThenEntersStateZero() throws Exception {
		MidletHost.start();
		MidletHost.await("unnamed.GameCanvas", "state", 0, 20000);
		assertEquals(10, ((Integer) MidletHost.get("unnamed.GameCanvas", "loadProgress")).intValue());
	}
}
