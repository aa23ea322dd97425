package unnamed;

import static org.junit.Assert.*;
import static unnamed.RulesTest.c;
import static unnamed.RulesTest.run;

import org.junit.BeforeClass;
import org.junit.Test;

/** The computer seats of the three-seat game, called as the table calls them (playTurn). */
public class ThreeSeatPlayTest {

	@BeforeClass
	public static void host() throws Exception {
		RoundTest.seedRandom();
	}

	private static final long SMALL_JOKER = 1L << 52, BIG_JOKER = 1L << 53;

	/** A round in progress: each seat analysed as after its last play, nothing on the table. */
	private static LandlordGame table(int landlord, long seat0, long seat1, long seat2) {
		LandlordGame g = new LandlordGame();
		g.landlord = landlord;
		g.handCards[0] = seat0;
		g.handCards[1] = seat1;
		g.handCards[2] = seat2;
		g.clearLastPlays();
		for (int i = 0; i < 3; i++) {
			g.resetPlayer(i);
			g.finishPlayer(i);
		}
		return g;
	}

	/** The seat's turn as LandlordTable runs it, returning the cards it picks. */
	private static long turn(LandlordGame g, int seat) {
		g.playTurn((byte) seat, 0);
		g.playTurn((byte) seat, 1);
		return g.players[seat].chosen;
	}

	@Test
	public void leaderPicksItsLead() {
		// Seat 1 leads with the landlord next, which holds a bomb, a single J and a pair of 8s:
		// the lead is a single above the landlord's, the K, not the 3.
		LandlordGame g = table(2, c(1, 0) | c(3, 0) | c(7, 0, 1),
				c(0, 0) | c(4, 0) | c(10, 0) | c(2, 0, 1),
				c(6, 0, 1, 2, 3) | c(8, 0) | c(5, 0, 1));
		assertEquals(c(10, 0), turn(g, 1));

		// The small joker is not unbeatable while the landlord holds the big one: the run goes
		// first.
		g = table(2, c(7, 0, 1) | c(9, 0) | c(11, 0),
				SMALL_JOKER | run(0, 4, 0),
				BIG_JOKER | run(1, 5, 1) | c(8, 2, 3));
		assertEquals(run(0, 4, 0), turn(g, 1));

		// The partner's last group is a run: the leader still leads.
		g = table(2, run(0, 4, 0),
				c(6, 0) | c(8, 0) | c(10, 0) | c(9, 0, 1),
				c(7, 0, 1, 2, 3) | c(5, 1) | c(11, 1, 2));
		long lead = turn(g, 1);
		assertTrue(lead != 0 && (lead & ~g.handCards[1]) == 0);

		// All but one of seat 1's plays are safe from the landlord, who holds singles up to the
		// Q and a pair of 7s: seat 1 leads its ace, not its low 3.
		g = table(2, c(1, 0) | c(3, 0) | c(6, 0, 1),
				c(0, 0) | c(10, 0, 1) | c(11, 0),
				c(2, 1) | c(5, 1) | c(8, 1) | c(9, 1) | c(4, 2, 3));
		assertEquals(c(11, 0), turn(g, 1));
	}

	@Test
	public void landlordAnswersAPlaneWithPairs() {
		// Seat 1 played 333444+KK+AA and holds one card; the landlord's pairs 9, 10 and J lie
		// in suits 2 and 3, in a pair run.
		LandlordGame g = table(2, c(2, 0) | c(5, 0) | c(9, 0, 1),
				c(12, 0),
				run(3, 4, 0, 1, 2) | run(6, 8, 2, 3));
		g.lastPlays[1] = run(0, 1, 0, 1, 2) | c(10, 0, 1) | c(11, 0, 1);
		assertEquals(run(3, 4, 0, 1, 2) | run(6, 7, 2, 3), turn(g, 2));
	}
}
