/*
 * Drives the pay-to-play dialog of SmsDialog directly, without a running MIDlet: each test makes a
 * GameCanvas in state 9 with the paid bits cleared and billing unpaid. A failed purchase check on
 * mode 3 followed by prepareDefault opens the dialog. Each frame() runs one updateSuspended pass
 * with one key, so confirm, retry and back are sent as single frames. Sends run on
 * GameCanvas.smsSender, so tests join that thread before they read SendState.status.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SmsDialogTest {
	/**
	 * The lastInput value for a frame with no key; it is put back after every frame so a key
	 * counts only once.
	 */
	static final int NO_KEY = 0x0FFFFFFF;
	GameCanvas game;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		GameCanvas2.loadRecords();
		// Clearing every paid bit makes prepareMode(3) fail, which each failCheck needs.
		GameCanvas2.writeSaveByte((byte) 0, GameCanvas.paidItems);
		GameCanvas2.graphics = Host.screen();
		game = new GameCanvas(null);
		// These fields are static and outlive a test, so each test starts with no dialog and with
		// billing unpaid.
		GameCanvas.smsDialog = null;
		GameCanvas.setState(9);
		billing.SmsBilling.paid = false;
	}

	@After
	public void tearDown() {
		billing.SmsBilling.paid = false;
		// Without this reset a test that ends mid-dialog would leave the next test suspended or
		// holding a key.
		GameCanvas2.setSuspended(false);
		GameCanvas2.lastInput = NO_KEY;
	}

	/** One suspended frame with key pressed this frame, as GameCanvas2.paint gives it. */
	void frame(int key) {
		GameCanvas2.lastInput = key;
		game.updateSuspended();
		GameCanvas2.lastInput = NO_KEY;
	}

	int dialogState() throws Exception {
		Field f = SmsDialog.class.getDeclaredField("state");
		f.setAccessible(true);
		return f.getInt(GameCanvas.smsDialog);
	}

	void waitSend() throws InterruptedException {
		// join waits at most 2 s and does not fail if the thread is still running, so the status
		// checks that follow would read a stale value.
		GameCanvas.smsSender.join(2000);
	}

	/** The check fails, the failure path opens the dialog with the canvas suspended. */
	SmsDialog failCheck() {
		assertFalse(game.prepareMode(3));
		game.prepareDefault();
		assertNotNull(GameCanvas.smsDialog);
		return GameCanvas.smsDialog;
	}

	@Test
	public void failedCheckOpensTheDialog() throws Exception {
		failCheck();
		assertEquals(3, GameCanvas.pendingItem);
		frame(NO_KEY);
		assertEquals(0, dialogState());
	}

	/** A pause from hideNotify stays pending while the dialog opens; reactivating resumes. */
	@Test
	public void pauseStaysPendingWhileTheDialogOpens() throws Exception {
		Field paused = GameCanvas2.class.getDeclaredField("paused");
		paused.setAccessible(true);
		// The field is static, so null stands in for the instance.
		paused.setBoolean(null, true);
		try {
			failCheck();
			assertTrue(paused.getBoolean(null));
			GameCanvas2.setActive(true);
			assertFalse(paused.getBoolean(null));
		} finally {
			// Resetting in finally keeps a failed assertion from leaving the game paused for later
			// tests.
			paused.setBoolean(null, false);
		}
	}

	@Test
	public void confirmFailsThenRetrySendsAgainAndBackLeaves() throws Exception {
		failCheck();
		frame(-6);                      // confirm: send
		assertEquals(1, dialogState());
		waitSend();
		assertEquals(-1, SendState.status);
		frame(NO_KEY);                  // failure screen stays up
		assertNotNull(GameCanvas.smsDialog);
		Thread first = GameCanvas.smsSender;
		frame(-6);                      // retry sends again
		assertEquals(1, dialogState());
		// A different Thread object shows that retry started a new send instead of reusing the
		// finished one.
		assertNotSame(first, GameCanvas.smsSender);
		waitSend();
		assertEquals(-1, SendState.status);
		frame(-7);                      // back: the dialog closes, the game goes to the main menu
		assertNull(GameCanvas.smsDialog);
		assertEquals(4, GameCanvas.state);
		assertFalse(game.prepareMode(3));
	}

	@Test
	public void emptyTitleIsDrawnWithoutTitleLine() throws Exception {
		final List<String> drawn = new ArrayList<String>();
		final List<Integer> ys = new ArrayList<Integer>();
		final Graphics real = Host.screen();
		// Records each string and its y value and forwards the other drawing calls to the host
		// screen.
		GameCanvas2.graphics = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.add(s);
				ys.add(y);
			}
			public void setColor(int c) { real.setColor(c); }
			public void setFont(javax.microedition.lcdui.Font f) { real.setFont(f); }
			public void setClip(int x, int y, int w, int h) { real.setClip(x, y, w, h); }
			public void drawLine(int x1, int y1, int x2, int y2) { real.drawLine(x1, y1, x2, y2); }
			public void drawRect(int x, int y, int w, int h) { real.drawRect(x, y, w, h); }
			public void fillRect(int x, int y, int w, int h) { real.fillRect(x, y, w, h); }
		};
		GameCanvas.smsDialog = new SmsDialog(game);
		GameCanvas.smsDialog.open("", "body");
		frame(NO_KEY);
		assertEquals("body", drawn.get(0));
		// Without a title the body sits at y 32; with a title the body moves down to 32 + 24 + 10
		// = 66.
		assertEquals(32, ys.get(0).intValue());
		drawn.clear();
		ys.clear();
		GameCanvas.smsDialog.open("title", "body");
		frame(NO_KEY);
		assertEquals("title", drawn.get(0));
		assertEquals("body", drawn.get(1));
		assertEquals(32 + 24 + 10, ys.get(1).intValue());
	}

	@Test
	public void paidPurchasePassesTheCheckAndIsSaved() throws Exception {
		billing.SmsBilling.paid = true;
		failCheck();
		frame(-6);
		waitSend();
		assertEquals(1, SendState.status);
		frame(-6);                      // continue the game
		assertNull(GameCanvas.smsDialog);
		assertTrue(game.prepareMode(3));
		assertFalse(game.prepareMode(1));
		// After the in-memory paid bits are cleared, prepareMode(3) passes again only if
		// loadRecords reads the purchase back from the record store.
		GameCanvas2.writeSaveByte((byte) 0, GameCanvas.paidItems);
		GameCanvas2.loadRecords();      // what was saved comes back from the record store
		assertTrue(game.prepareMode(3));
	}
}
