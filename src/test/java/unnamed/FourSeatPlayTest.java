package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a four-seat computer seat (HandSolver) plays, called as the table calls it: each seat's
 * hand grouped by resetPlayer and finishPlayer, then playTurn 0 and 1 for the seat to move.
 */
public class FourSeatPlayTest {

	@BeforeClass
	public static void host() throws Exception {
		RoundTest.seedRandom();
	}

	/** Four-seat cards as rank, bits pairs: two bits per suit, one for each deck. */
	private static int[] cards(int... rankBits) {
		int[] a = new int[14];
		for (int i = 0; i < rankBits.length; i += 2)
			a[rankBits[i]] |= rankBits[i + 1];
		return a;
	}

	/** A table in the middle of a round: the seats hold these hands, nobody has played yet. */
	private static LandlordTable2 table(int landlord, int[][] hands) {
		LandlordTable2 g = new LandlordTable2();
		g.landlord = landlord;
		for (int i = 0; i < 4; i++) {
			g.handBits[i] = hands[i];
			g.resetPlayer(i);
			g.finishPlayer(i);
		}
		return g;
	}

	private static int[] turn(LandlordTable2 g, int seat) {
		g.playTurn((byte) seat, 0);
		g.playTurn((byte) seat, 1);
		return g.seats[seat].result;
	}

	@Test
	public void aFarmerLeads() {
		// The next farmer (seat 2) holds only a run of singles: seat 1 still leads a card.
		LandlordTable2 g = table(3, new int[][] {
				cards(0, 2, 2, 2, 7, 0x0c),
				cards(5, 3, 6, 1, 8, 1, 10, 1),
				cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1),
				cards(9, 1, 11, 3, 12, 1) });
		assertEquals(1, g.seats[2].groupTotal);
		assertEquals(1, BitCounter.countBitsArray(turn(g, 1)));

		// All but one of seat 1's plays are safe from the landlord: it leads its top single, the
		// ace, which the landlord cannot beat, and not its low single.
		g = table(3, new int[][] {
				cards(1, 1, 3, 1, 6, 3),
				cards(0, 4, 10, 0x0c, 11, 4),
				cards(1, 2, 3, 2, 7, 3),
				cards(2, 1, 4, 3, 5, 1, 8, 1, 9, 3) });
		assertArrayEquals(cards(11, 4), turn(g, 1));

		// Seat 2 sits right before the landlord, who holds singles up to the 8 (rank 5) and a
		// pair: seat 2 leads its single above them, not its lowest single.
		g = table(3, new int[][] {
				cards(6, 1, 7, 3, 10, 1),
				cards(6, 2, 9, 1, 11, 3),
				cards(0, 0x0c, 1, 4, 2, 0x0c, 3, 4, 8, 4),
				cards(2, 1, 4, 3, 5, 1) });
		assertArrayEquals(cards(8, 4), turn(g, 2));
	}

	@Test
	public void aFarmerBeatsTheLandlordsTriple() {
		// The landlord (seat 1) plays three 6s (rank 3); seat 2 holds three 9s and many plays.
		LandlordTable2 g = table(1, new int[][] {
				cards(5, 1, 7, 3, 10, 1),
				cards(0, 1, 9, 3, 11, 1),
				cards(0, 2, 2, 1, 4, 3, 6, 7, 9, 4),
				cards(1, 1, 8, 3, 12, 1) });
		g.meldBits[1] = cards(3, 7);
		g.handCounts[1] = 3;
		assertArrayEquals(cards(6, 7), turn(g, 2));
	}
}
