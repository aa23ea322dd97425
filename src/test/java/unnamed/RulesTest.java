/*
 * Checks the pattern codes of getCardRank and evaluateHand, canBeatLastPlay, and the multiplier,
 * bomb and rocket counters that a beating bomb or rocket raises. Each beats helper puts the
 * candidate in seat 0's play and the play to beat in another seat, so canBeatLastPlay compares the
 * two. A beats call with a last play of 0 tests a lead.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The play patterns, their ranking and what beats what, in both models. */
public class RulesTest {

	@BeforeClass
	public static void host() throws Exception {
		RoundTest.seedRandom();
	}

	/** Three-seat card: rank 0 is a 3 ... 12 a 2, four suits; 52 and 53 the jokers. */
	static long c(int rank, int... suits) {
		long v = 0;
		for (int s : suits)
			v |= 1L << (rank * 4 + s);
		return v;
	}

	static long run(int from, int to, int... suits) {
		long v = 0;
		for (int r = from; r <= to; r++)
			v |= c(r, suits);
		return v;
	}

	/**
	 * Bits 52 and 53, both jokers together.
	 */
	private static final long ROCKET = 3L << 52;

	@Test
	public void threeSeatPatternsAreRecognisedAndRanked() {
		LandlordGame g = new LandlordGame();
		// In the expected codes the low four bits hold the pattern type: 1 single, 2 pair, 3
		// triple, 4 and 5 triple with a single or a pair, 6 run, 7 and 8 runs of pairs and
		// triples, 13 bomb, 14 rocket. Above them sits rank plus one, and for runs the length,
		// e.g. 0x516 is a five-card run from rank 0.
		assertEquals(0x11, g.getCardRank(c(0, 0)));
		assertEquals(0xf1, g.getCardRank(1L << 53));
		assertEquals(0x32, g.getCardRank(c(2, 0, 1)));
		assertEquals(0x33, g.getCardRank(c(2, 0, 1, 2)));
		assertEquals(4, g.getCardRank(c(2, 0, 1, 2) | c(5, 0)) & 0xf);
		assertEquals(5, g.getCardRank(c(2, 0, 1, 2) | c(5, 0, 3)) & 0xf);
		assertEquals(0x516, g.getCardRank(run(0, 4, 1)));
		assertEquals(7, g.getCardRank(run(0, 2, 0, 1)) & 0xf);
		assertEquals(8, g.getCardRank(run(3, 4, 0, 1, 2)) & 0xf);
		assertEquals(0x3d, g.getCardRank(c(2, 0, 1, 2, 3)));
		assertEquals(14, g.getCardRank(ROCKET));
		// not a pattern: a broken run, a pair of different ranks, a run through the 2
		assertEquals(-1, g.getCardRank(run(0, 3, 0) | c(5, 0)));
		assertEquals(-1, g.getCardRank(c(0, 0) | c(1, 0)));
		assertEquals(-1, g.getCardRank(run(8, 12, 0)));
		assertEquals(-1, g.getCardRank(0));
	}

	private static boolean beats(LandlordGame g, long mine, long last) {
		// Clearing first keeps a play from an earlier call from counting as the last play.
		g.clearLastPlays();
		g.lastPlays[2] = last;
		g.lastPlays[0] = mine;
		return g.canBeatLastPlay();
	}

	@Test
	public void threeSeatWhatBeatsWhat() {
		LandlordGame g = new LandlordGame();
		assertTrue(beats(g, c(3, 0, 1), c(2, 0, 1)));
		assertFalse(beats(g, c(2, 2, 3), c(2, 0, 1)));
		assertFalse(beats(g, c(1, 0, 1), c(2, 0, 1)));
		assertFalse("a single does not beat a pair", beats(g, c(12, 0), c(2, 0, 1)));
		assertTrue(beats(g, run(1, 5, 0), run(0, 4, 1)));
		assertFalse("a run must have the same length", beats(g, run(1, 6, 0), run(0, 4, 1)));
		// No bomb has beaten anything yet, so the multiplier is still 1.
		assertEquals(1, g.multiplier);

		assertTrue("a bomb beats a run", beats(g, c(0, 0, 1, 2, 3), run(0, 4, 1)));
		assertEquals(2, g.multiplier);
		assertTrue("a higher bomb beats a bomb", beats(g, c(9, 0, 1, 2, 3), c(8, 0, 1, 2, 3)));
		assertFalse(beats(g, c(7, 0, 1, 2, 3), c(8, 0, 1, 2, 3)));
		assertTrue("the rocket beats a bomb", beats(g, ROCKET, c(12, 0, 1, 2, 3)));
		assertFalse("nothing beats the rocket", beats(g, c(12, 0, 1, 2, 3), ROCKET));
		assertEquals(2, g.bombCount);
		assertEquals(1, g.rocketCount);
		// Two beating bombs and one rocket give 1 << 3.
		assertEquals(8, g.multiplier);

		assertTrue("any pattern may lead", beats(g, run(0, 2, 0, 1), 0));
		assertFalse("a set that is no pattern is refused", beats(g, c(0, 0) | c(1, 0), 0));
	}

	/** Four-seat cards of one rank: two bits per suit, one for each deck. */
	private static int[] four(int rank, int bits) {
		int[] a = new int[14];
		a[rank] = bits;
		return a;
	}

	/**
	 * All seats are first marked as having no play, then only seat 3 gets a play with its card
	 * count, so it is the play to beat.
	 */
	private static boolean beats(LandlordTable2 g, int[] mine, int[] last) {
		for (int i = 0; i < 4; i++)
			g.handCounts[i] = -1;
		g.meldBits[0] = mine;
		g.meldBits[3] = last;
		g.handCounts[3] = g.countCardsIn(last);
		return g.canBeatLastPlay();
	}

	@Test
	public void fourSeatBombsAndRockets() {
		LandlordTable2 g = new LandlordTable2();
		assertEquals(0x11, g.evaluateHand(four(0, 1)));
		assertEquals(0x52, g.evaluateHand(four(4, 3)));
		assertEquals(0x61d, g.evaluateHand(four(0, 0x3f)));
		assertEquals(14, g.evaluateHand(four(13, 0x0f)) & 0xf);
		// Single cards of ranks 0 and 2 form no pattern.
		assertEquals(-1, g.evaluateHand(new int[] { 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));

		assertTrue(beats(g, four(5, 3), four(4, 3)));
		assertFalse(beats(g, four(3, 3), four(4, 3)));
		assertTrue("four of a kind beats a pair", beats(g, four(0, 0x55), four(4, 3)));
		assertEquals("a bomb of four does not double", 1, g.multiplier);
		assertTrue("a longer bomb beats a higher shorter one", beats(g, four(0, 0x3f), four(9, 0x1f)));
		assertFalse(beats(g, four(12, 0x1f), four(0, 0x3f)));
		assertEquals(2, g.multiplier);
		assertTrue("the rocket beats the biggest bomb", beats(g, four(13, 0x0f), four(12, 0xff)));
		assertFalse(beats(g, four(12, 0xff), four(13, 0x0f)));
		assertEquals(4, g.multiplier);
		// Only the six-card bomb counted: the four of a kind beat the pair without raising
		// bombCount.
		assertEquals(1, g.bombCount);
		assertEquals(1, g.rocketCount);
	}

	@Test
	public void fourSeatTriplesWithPairsTakeThePairBesideATriple() {
		LandlordTable2 g = new LandlordTable2();
		// five cards of rank 3 give a triple and a pair; rank 4 a triple, rank 8 the other pair
		g.handBits[1] = new int[] { 0, 0, 0, 0x1f, 0x07, 0, 0, 0, 0x03, 0, 0, 0, 0, 0 };
		int[] last = { 0, 0x07, 0x07, 0, 0, 0, 0x03, 0x03, 0, 0, 0, 0, 0, 0 };
		int n = g.evaluateHand(last);
		assertEquals(0x22a, n);
		// as HandSolver.tryTableSelect asks the table
		int[] pick = g.findTriplesWithPairs((byte) 1, (n >> 4 & 15) + 2, n >> 8 & 15);
		assertNotNull(pick);
		// Ten cards are two triples and two pairs. pick[3] being 0x1f shows all five rank-3 cards
		// used, as a triple plus a pair.
		assertEquals(10, g.countCardsIn(pick));
		assertEquals(0x1f, pick[3]);
		assertTrue(beats(g, pick, last));
	}
}
