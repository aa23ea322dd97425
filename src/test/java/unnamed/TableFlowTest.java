package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of a round driven as the host drives the program: keys into GameCanvas2, frames
 * painted by the MIDlet. Each test starts from the main menu and a new table, so the order does
 * not matter. The purchase check before play passes because the tests write its paid bits.
 */
public class TableFlowTest {
	static final int UP = -1, LEFT = -3, FIRE = -5, SOFT_RIGHT = -7;

	static Object gc() throws Exception {
		return MidletHost.get("unnamed.GameCanvas2", "stateMachine");
	}

	static Object table() throws Exception {
		return MidletHost.field(gc(), "table");
	}

	static Object panel() throws Exception {
		return MidletHost.field(table(), "panel");
	}

	static Object of(Object o, String name) throws Exception {
		return MidletHost.field(o, name);
	}

	static int num(Object o, String name) throws Exception {
		return ((Number) of(o, name)).intValue();
	}

	static int state() throws Exception {
		return num(table(), "currentState");
	}

	static String message() throws Exception {
		String[] lines = (String[]) of(gc(), "messageLines");
		return Boolean.TRUE.equals(of(gc(), "messageActive")) && lines != null && lines.length > 0 ? lines[0] : "";
	}

	/** Back to the main menu, with the purchase bits paid (only tests may do that). */
	@Before
	public void mainMenu() throws Exception {
		MidletHost.start();
		for (int i = 0; i < 1000 && table() == null && !Integer.valueOf(4).equals(MidletHost.get("unnamed.GameCanvas", "state")); i++)
			Thread.sleep(20);
		if (table() != null)
			MidletHost.call(gc(), "leaveGame");
		MidletHost.call(MidletHost.type("unnamed.GameCanvas"), "changeScene", Integer.valueOf(4));
		MidletHost.await("unnamed.GameCanvas", "state", 4, 5000);
		paid(0x0e);
	}

	/** Writes the paid bits of the purchase (bit n: item n) into the save record. */
	static void paid(int bits) throws Exception {
		MidletHost.call(MidletHost.type("unnamed.GameCanvas2"), "writeSaveByte", Byte.valueOf((byte) bits),
				MidletHost.get("unnamed.GameCanvas", "paidItems"));
	}

	/** A restart: the save buffer is gone and state 0 reads the record store again. */
	static void restart() throws Exception {
		MidletHost.set(MidletHost.type("unnamed.GameCanvas2"), "saveData", null);
		MidletHost.call(MidletHost.type("unnamed.GameCanvas"), "changeScene", Integer.valueOf(0));
		MidletHost.await("unnamed.GameCanvas", "state", 4, 5000);
	}

	/** The table left for the main menu, where the other tests start. */
	@After
	public void leave() throws Exception {
		mainMenu();
	}

	/** Main menu, three or four seats, quick game. */
	static void startTable(int seats) throws Exception {
		startTable(seats, 0);
	}

	/** Main menu, three or four seats, game type 0, 1 or 2. */
	static void startTable(int seats, int type) throws Exception {
		if (seats == 4)
			MidletHost.key(-2, 1);
		MidletHost.key(FIRE, 2);
		assertEquals(9, MidletHost.get("unnamed.GameCanvas", "state"));
		for (int i = 0; i < type; i++)
			MidletHost.key(-2, 1);
		MidletHost.key(FIRE, 3);
		assertEquals(8, MidletHost.get("unnamed.GameCanvas", "state"));
	}

	/** Waits for table state target, pressing key (0: none) between looks. */
	static void until(int target, int key, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (state() != target) {
			assertTrue("table state " + state() + ", not " + target, System.currentTimeMillis() < end);
			if (key != 0)
				MidletHost.key(key, 1);
			else
				Thread.sleep(70);
		}
	}

	/** Waits until seat 0 is to act in play: message boxes that wait for a key are closed. */
	static void seatZeroTurn(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!(state() == 7 && num(table(), "currentPlayer") == 0 && num(table(), "phase") == 0
				&& !Boolean.TRUE.equals(of(gc(), "messageActive")) && !Boolean.TRUE.equals(of(gc(), "busy")))) {
			assertTrue("seat 0 never got its turn, state " + state(), System.currentTimeMillis() < end);
			if (state() == 9)
				return;
			if (Boolean.TRUE.equals(of(gc(), "messageActive")) && num(gc(), "messageTimer") < 0)
				MidletHost.key(FIRE, 2);
			else
				Thread.sleep(70);
		}
	}

	/** Seat 0 is to play and nothing waits: no message box, no tutorial. */
	static boolean myTurn() throws Exception {
		return state() == 7 && num(table(), "currentPlayer") == 0 && num(table(), "phase") == 0
				&& !Boolean.TRUE.equals(of(gc(), "messageActive")) && !Boolean.TRUE.equals(of(gc(), "busy"))
				&& !Boolean.TRUE.equals(of(table(), "tutorialActive"));
	}

	/**
	 * Plays any round by keys until table state stop (or seat 0's turn to play, if turn): fire
	 * answers bids, choices and messages, seat 0 plays the hint, the result goes on to the score
	 * table.
	 */
	static void playUntil(int stop, boolean turn, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (state() != stop) {
			assertTrue("table state " + state() + ", not " + stop, System.currentTimeMillis() < end);
			if (myTurn()) {
				if (turn)
					return;
				MidletHost.key(SOFT_RIGHT, 1);
				boolean chosen = false;
				for (byte b : (byte[]) of(panel(), "hand"))
					chosen |= b < 0;
				if (!chosen)
					MidletHost.key(UP, 1);
				MidletHost.key(FIRE, 2);
			} else if (state() != 9 || num(table(), "resultPhase") >= 2)
				MidletHost.key(FIRE, 2);
			else
				Thread.sleep(70);
		}
	}

	/**
	 * A new three- or four-seat table to its first play: the deal, seat 0 calls 3 (it calls first
	 * at a new table), grabs back if another seat grabs, and shows its hand.
	 */
	static void bidAndShowHand(int seats) throws Exception {
		startTable(seats);
		BaseGameView p = new BaseGameView(panel());
		assertEquals(seats, p.num("playerCount"));
		until(3, FIRE, 10000);
		MidletHost.key(FIRE, 1);
		until(5, 0, 10000);
		for (int i = 0; i < seats; i++)
			assertEquals(p.num("handSize"), p.ints("cardCounts")[i]);
		while (num(table(), "currentPlayer") != 0 || num(table(), "phase") != 0)
			Thread.sleep(70);
		MidletHost.key(LEFT, 1);
		MidletHost.key(FIRE, 1);
		assertEquals("seat 0 called 3", 3, p.ints("ranks")[0]);
		until(40, 0, 10000);
		assertEquals("the caller is landlord while the others may grab", 0, p.num("landlord"));
		assertEquals("no grab choice left from before", -1, p.ints("bidLevels")[0]);
		while (state() == 40) {
			if (num(table(), "currentPlayer") == 0 && num(table(), "animFrame") == 0 && num(table(), "introPhase") > 6
					&& !Boolean.TRUE.equals(of(gc(), "messageActive")))
				MidletHost.key(FIRE, 1);
			else
				Thread.sleep(70);
		}
		until(41, 0, 10000);
		int lord = p.num("landlord");
		assertEquals(0, lord);
		assertEquals(p.num("handSize") + p.num("extraSize"), p.ints("cardCounts")[0]);
		for (int i = 1; i < seats; i++)
			assertEquals(p.num("handSize"), p.ints("cardCounts")[i]);
		int multiplier = p.num("multiplier");
		while (num(table(), "animFrame") != 0 || Boolean.TRUE.equals(of(gc(), "messageActive")))
			Thread.sleep(70);
		MidletHost.key(FIRE, 1);
		assertEquals("showing the hand doubles", 2 * multiplier, p.num("multiplier"));
		assertTrue(message(), message().indexOf("明牌") >= 0);
		until(7, 0, 10000);
		assertEquals("the landlord leads", 0, num(table(), "currentPlayer"));
	}

	/** Reads the model's fields by name, whichever model the table keeps. */
	static class BaseGameView {
		final Object p;

		BaseGameView(Object p) {
			this.p = p;
		}

		int num(String f) throws Exception {
			return TableFlowTest.num(p, f);
		}

		int[] ints(String f) throws Exception {
			return (int[]) of(p, f);
		}
	}

	@Test
	public void mainMenuOpensThreeAndFourSeatTables() throws Exception {
		for (int seats = 3; seats <= 4; seats++) {
			mainMenu();
			startTable(seats);
			assertEquals(seats == 3 ? "unnamed.LandlordGame" : "unnamed.LandlordTable2", panel().getClass().getName());
			until(3, 0, 10000);
			assertEquals(seats == 3 ? 17 : 25, num(panel(), "handSize"));
		}
	}

	@Test
	public void threeSeatBiddingAndShowHand() throws Exception {
		bidAndShowHand(3);
	}

	@Test
	public void fourSeatBiddingAndShowHand() throws Exception {
		bidAndShowHand(4);
	}

	@Test
	public void playThatBreaksTheRulesIsRefused() throws Exception {
		bidAndShowHand(3);
		seatZeroTurn(20000);
		MidletHost.key(FIRE, 1);
		assertEquals("the leader may not pass", "不能过牌！", message());
		seatZeroTurn(5000);
		while (num(table(), "cursor") != 0)
			MidletHost.key(LEFT, 0);
		MidletHost.key(UP, 0);
		MidletHost.key(LEFT, 0);
		MidletHost.key(UP, 0);
		MidletHost.key(FIRE, 1);
		assertEquals("highest and lowest card are no pattern", "不能出此牌！", message());
		assertEquals(20, ((int[]) of(panel(), "cardCounts"))[0]);
		assertEquals(7, state());
		assertEquals(0, num(table(), "currentPlayer"));
	}

	@Test
	public void roundPlaysToItsResult() throws Exception {
		bidAndShowHand(3);
		playUntil(9, false, 120000);
		int[] counts = (int[]) of(panel(), "cardCounts"), deltas = (int[]) of(panel(), "scoreDeltas");
		int lord = num(panel(), "landlord"), stake = ((int[]) of(panel(), "ranks"))[lord] * num(panel(), "multiplier");
		assertTrue("a hand is empty", counts[0] == 0 || counts[1] == 0 || counts[2] == 0);
		boolean lordWon = counts[lord] == 0;
		assertEquals((lordWon ? 2 : -2) * stake, deltas[lord]);
		assertEquals(0, deltas[0] + deltas[1] + deltas[2]);
		while (num(table(), "resultPhase") < 2)
			Thread.sleep(70);
		MidletHost.key(FIRE, 2);
		assertEquals("the score table", 23, state());
	}

	@Test
	public void saveRecordSurvivesARestart() throws Exception {
		Class<?> c2 = MidletHost.type("unnamed.GameCanvas2");
		int soundSave = ((Integer) MidletHost.get("unnamed.GameCanvas", "SAVE_SOUND")).intValue();
		byte before = ((Byte) MidletHost.call(c2, "readSaveByte", Integer.valueOf(soundSave))).byteValue();
		for (int i = 0; i < 3; i++)
			MidletHost.key(-2, 1);
		MidletHost.key(FIRE, 2);
		assertEquals("settings", 5, MidletHost.get("unnamed.GameCanvas", "state"));
		MidletHost.key(FIRE, 2);
		MidletHost.key(SOFT_RIGHT, 2);
		byte after = ((Byte) MidletHost.call(c2, "readSaveByte", Integer.valueOf(soundSave))).byteValue();
		assertEquals("sound switched", 1 - before, after);
		byte[] saved = ((byte[]) MidletHost.get("unnamed.GameCanvas2", "saveData")).clone();
		restart();
		assertArrayEquals(saved, (byte[]) MidletHost.get("unnamed.GameCanvas2", "saveData"));
		assertEquals(after == 0 ? 80 : 0, MidletHost.get("unnamed.GameCanvas2", "soundLevel"));
		// the setting back as it was
		for (int i = 0; i < 3; i++)
			MidletHost.key(-2, 1);
		MidletHost.key(FIRE, 2);
		MidletHost.key(FIRE, 2);
		MidletHost.key(SOFT_RIGHT, 2);
		assertEquals(before, ((Byte) MidletHost.call(c2, "readSaveByte", Integer.valueOf(soundSave))).byteValue());
	}
}
