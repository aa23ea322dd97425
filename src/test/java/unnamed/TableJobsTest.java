package unnamed;

import static org.junit.Assert.*;
import static unnamed.TableFlowTest.*;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scene select, the skill, the in-game menu, records, the ending and the save record, driven by
 * keys as TableFlowTest does; each test starts from the main menu with the modes paid.
 */
public class TableJobsTest {
	static final int RIGHT = -4, DOWN = -2, SOFT_LEFT = -6;

	@Before
	@After
	public void mainMenu() throws Exception {
		new TableFlowTest().mainMenu();
	}

	static Object save(String method, int packed, int index) throws Exception {
		Class<?> c2 = MidletHost.type("unnamed.GameCanvas2");
		return index < 0 ? MidletHost.call(c2, method, packed) : MidletHost.call(c2, method, packed, index);
	}

	static int gameState() throws Exception {
		return ((Integer) MidletHost.get("unnamed.GameCanvas", "state")).intValue();
	}

	/** Waits for GameCanvas screen s. */
	static void screen(String what, int s) throws Exception {
		waitFor(what + ": screen " + s + ", not " + gameState(), () -> gameState() == s);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(70))
			assertTrue(what, System.currentTimeMillis() < end);
	}

	static void menuItem(int item) throws Exception {
		MidletHost.key(SOFT_LEFT, 2);
		screen("the in-game menu", 6);
		for (int i = 0; i < item; i++)
			MidletHost.key(DOWN, 1);
		MidletHost.key(FIRE, 2);
	}

	/** Job 3: money past a threshold unlocks a scene; a locked scene says so, an unlocked one is played. */
	@Test
	public void sceneSelectUnlocksByMoney() throws Exception {
		startTable(3, 1);
		MidletHost.set(table(), "unlockedScenes", new boolean[3]);
		MidletHost.set(table(), "money", Integer.valueOf(50000));
		playUntil(0, true, 60000);
		menuItem(2);
		until(25, 0, 3000);
		MidletHost.key(LEFT, 1);
		MidletHost.key(FIRE, 3);
		until(39, 0, 3000);
		assertTrue("4万 unlocks scene 1", ((boolean[]) of(table(), "unlockedScenes"))[0]);
		assertEquals(1, ((Number) save("readSaveValue", 337, 0)).intValue());
		assertTrue(((Byte) save("readSaveByte", 385, -1)).byteValue() >= 1);
		waitFor("the unlock shown", () -> !Boolean.TRUE.equals(of(table(), "showingUnlock")));
		MidletHost.key(RIGHT, 1);
		MidletHost.key(FIRE, 1);
		assertEquals("场景未解锁！", message());
		MidletHost.key(LEFT, 1);
		MidletHost.key(FIRE, 1);
		until(17, 0, 3000);
		assertEquals(1, MidletHost.get("unnamed.LandlordTable", "sceneIndex"));
	}

	/** Job 6: with the gauge full, key 3 turns the card at the cursor into the chosen rank; a level is gained. */
	@Test
	public void cuoTurnsACardAndLevelsUp() throws Exception {
		paid(0x1e);
		startTable(3, 1);
		MidletHost.set(table(), "cuoLevel", Byte.valueOf((byte) 0));
		MidletHost.set(table(), "cuoExp", Integer.valueOf(1));
		playUntil(0, true, 60000);
		MidletHost.set(table(), "spiritGauge", Integer.valueOf(22));
		waitFor("the gauge full", () -> num(table(), "cuoState") == 1);
		int count = ((int[]) of(panel(), "cardCounts"))[0];
		MidletHost.key(51, 2);
		assertEquals(3, num(table(), "cuoState"));
		waitFor("the ranks to choose", () -> num(table(), "animPhase") == 1);
		boolean[] allowed = (boolean[]) of(table(), "allowedRanks");
		int rank = 0;
		for (; !allowed[rank]; rank++)
			MidletHost.key(RIGHT, 0);
		MidletHost.key(FIRE, 2);
		waitFor("the skill done", () -> num(table(), "cuoState") == 0);
		assertEquals(count, ((int[]) of(panel(), "cardCounts"))[0]);
		byte card = ((byte[]) of(panel(), "hand"))[num(table(), "cursor")];
		if (Boolean.TRUE.equals(of(table(), "cuoSuccess")))
			assertEquals("the chosen rank", 15 - rank, card >> 3 & 15);
		assertEquals(1, num(table(), "cuoLevel"));
		assertEquals((byte) 1, save("readSaveByte", 321, -1));
		waitFor("the level-up message", () -> message().equals("2.半生不熟"));
	}

	/**
	 * Job 7: * turns the view; the in-game menu goes on, shows the records and comes back; the
	 * quit confirm starts at no, and yes leaves the game.
	 */
	@Test
	public void gameMenuViewSwitchAndQuitConfirm() throws Exception {
		startTable(3, 2);
		playUntil(0, true, 60000);
		MidletHost.key(42, 2);
		assertEquals(Boolean.TRUE, MidletHost.get("unnamed.GameCanvas", "landscape"));
		assertEquals(320, MidletHost.call(table(), "getScreenWidth"));
		MidletHost.key(42, 2);
		assertEquals(Boolean.FALSE, MidletHost.get("unnamed.GameCanvas", "landscape"));
		menuItem(0);
		until(7, 0, 3000);
		menuItem(2);
		screen("the records", 7);
		MidletHost.key(-7, 2);
		screen("back in the menu", 6);
		MidletHost.key(FIRE, 2);
		until(7, 0, 3000);
		menuItem(4);
		waitFor("the quit confirm", () -> message().equals("当前牌局将不被保存，是否继续？"));
		MidletHost.key(FIRE, 1);
		screen("no: back to the menu", 6);
		MidletHost.key(-7, 2);
		until(7, 0, 3000);
		menuItem(4);
		MidletHost.key(LEFT, 1);
		MidletHost.key(FIRE, 1);
		screen("yes: the main menu", 4);
		waitFor("the game is left", () -> table() == null);
	}

	/** Job 8: the last round of a challenge keeps its money in the records, shown and read back after a restart. */
	@Test
	public void challengeEndSavesTheRecord() throws Exception {
		startTable(3, 2);
		until(34, 0, 5000);
		MidletHost.set(table(), "beenLandlord", new boolean[] { true, true, true });
		MidletHost.set(table(), "money", Integer.valueOf(1000000));
		playUntil(23, false, 180000);
		waitFor("counted", () -> num(table(), "resultState") == 2);
		MidletHost.key(FIRE, 1);
		screen("the records", 7);
		int money = num(table(), "money");
		int[] records = (int[]) MidletHost.get("unnamed.LandlordTable", "savedScoresMode1");
		int slot = 0;
		while (records[slot] != money)
			assertTrue("kept in the records", ++slot < 6);
		assertEquals(money, save("readSaveValue", 32 << 4 | 4, slot));
		records[slot] = 0;
		restart();
		assertEquals(money, records[slot]);
	}

	/** Job 8: money run out ends in "您已经输光了！"; the cash-out is bought, then goes back to the table with 10W. */
	@Test
	public void moneyRunOutEndsInTheCashOut() throws Exception {
		Class<?> billing = MidletHost.type("billing.SmsBilling");
		startTable(3, 1);
		playUntil(9, false, 180000);
		MidletHost.set(table(), "money", Integer.valueOf(-100 * ((int[]) of(panel(), "scoreDeltas"))[0]));
		until(23, FIRE, 10000);
		until(36, 0, 60000);
		waitFor("the ending", () -> message().equals("您已经输光了！"));
		MidletHost.key(FIRE, 2);
		assertEquals(6, MidletHost.get("unnamed.GameCanvas", "pendingItem"));
		assertNotNull("the purchase", MidletHost.get("unnamed.GameCanvas", "smsDialog"));
		try {
			MidletHost.set(billing, "paid", Boolean.TRUE);
			MidletHost.key(SOFT_LEFT, 1);
			waitFor("sent", () -> Integer.valueOf(1).equals(MidletHost.get("unnamed.SendState", "status")));
			MidletHost.key(SOFT_LEFT, 2);
		} finally {
			MidletHost.set(billing, "paid", Boolean.FALSE);
		}
		assertNull(MidletHost.get("unnamed.GameCanvas", "smsDialog"));
		MidletHost.key(FIRE, 2);
		waitFor("the cash-out", () -> message().equals("取现10W杀回牌桌！"));
		until(17, 0, 10000);
		assertEquals(100000, num(table(), "money"));
	}

	/** Job 9: the run's money after a round and the scene it unlocked come back after a restart. */
	@Test
	public void runSurvivesARestart() throws Exception {
		startTable(3, 1);
		MidletHost.set(table(), "unlockedScenes", new boolean[3]);
		MidletHost.set(table(), "money", Integer.valueOf(100000));
		playUntil(23, false, 180000);
		until(39, 0, 60000);
		waitFor("scene 1 unlocked", () -> ((boolean[]) of(table(), "unlockedScenes"))[0]);
		int money = num(table(), "money");
		assertEquals("the money after the round is kept", money, save("readSaveValue", 93 << 4 | 4, 0));
		restart();
		startTable(3, 1);
		assertEquals(money, num(table(), "money"));
		assertTrue("scene 1 is kept", ((boolean[]) of(table(), "unlockedScenes"))[0]);
	}
}
