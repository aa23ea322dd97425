/*
 * Plays five seeded rounds on each model and checks invariants after every step. dealAndBid
 * redeals until a bid wins, play loops turns while checking after each one that held plus played
 * cards still add up to the total, and settle checks the score changes. The Cards strategy lets
 * the same checks read either the three-seat long masks or the four-seat per-rank arrays.
 * seedRandom is shared: the other test classes call it from their own setup, so it must bring up
 * the host before it touches any canvas field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A whole round on each model, called as the table calls it: deal, bid, the landlord takes the
 * bottom cards, then every seat plays (seat 0 by the hint, the others by their AI) until one
 * hand is empty, and the scores settle.
 */
public class RoundTest {

	@BeforeClass
	public static void seedRandom() throws Exception {
		// The headless host has to be up before GameCanvas2 is touched through reflection.
		Host.setUp();
		Field f = GameCanvas2.class.getDeclaredField("random");
		f.setAccessible(true);
		// Replaces the static random with a fixed seed of 7, so every run draws the same sequence
		// from that field and any failing round can be reproduced.
		f.set(null, new Random(7));
	}

	interface Cards {
		/** Cards held by each seat and played so far, as one count per seat plus the played count. */
		int held(BaseGame g, int seat);
		int played(BaseGame g, int seat);
	}

	/**
	 * Three-seat hands and plays are one long bitmask per seat, so counting set bits gives the
	 * card count.
	 */
	static final Cards THREE = new Cards() {
		public int held(BaseGame g, int seat) {
			return BitCounter.countBits(((LandlordGame) g).handCards[seat]);
		}
		public int played(BaseGame g, int seat) {
			return BitCounter.countBits(((LandlordGame) g).lastPlays[seat]);
		}
	};

	/**
	 * Four-seat hands and plays are per-rank int arrays with one bit per physical card, so all
	 * fourteen entries are counted.
	 */
	static final Cards FOUR = new Cards() {
		public int held(BaseGame g, int seat) {
			return BitCounter.countBitsArray(((LandlordTable2) g).handBits[seat]);
		}
		public int played(BaseGame g, int seat) {
			return BitCounter.countBitsArray(((LandlordTable2) g).meldBits[seat]);
		}
	};

	/** Deals and bids until some seat calls; returns with the landlord holding the bottom cards. */
	private static void dealAndBid(BaseGame g, int total, Cards cards) {
		// Redeals while nobody bids: max starts at 0, so a seat only becomes landlord with a rank
		// above 0.
		do {
			g.newRound();
			g.dealCards(0);
			g.encodeHand();
			g.clearLastPlays();
			g.shuffleCards();
			for (int i = 0; i < g.playerCount; i++)
				g.cardCounts[i] = g.handSize;
			g.restoreShuffled();
			int dealt = 0;
			for (int i = 0; i < g.playerCount; i++) {
				assertEquals(g.handSize, cards.held(g, i));
				dealt += cards.held(g, i);
			}
			// Every card but the bottom ones is dealt, so the held total is the whole deck less
			// extraSize.
			assertEquals(total - g.extraSize, dealt);
			for (int i = 0; i < g.playerCount; i++)
				g.ranks[i] = -1;
			g.landlord = -1;
			int max = 0;
			// Bidding starts with the seat after the dealer and ends with the dealer. The strict
			// comparison lets an earlier seat keep a tied bid.
			for (int k = 1; k <= g.playerCount; k++) {
				int seat = (g.dealer + k) % g.playerCount;
				g.chooseRank(seat);
				if (g.ranks[seat] > max) {
					max = g.ranks[seat];
					g.landlord = seat;
				}
			}
		} while (g.landlord < 0);
		g.settleRound();
		// After settleRound the landlord holds the bottom cards too, both in the bits and in
		// cardCounts.
		assertEquals(g.handSize + g.extraSize, cards.held(g, g.landlord));
		assertEquals(g.handSize + g.extraSize, g.cardCounts[g.landlord]);
	}

	/** Plays the round to its end and returns the seat that went out. */
	private static int play(BaseGame g, int total, Cards cards) {
		g.encodeHand();
		for (int i = 0; i < g.playerCount; i++) {
			g.resetPlayer(i);
			g.finishPlayer(i);
			g.compactHand();
			g.handCounts[i] = -1;
		}
		int seat = g.landlord, played = 0;
		// The cap of 1000 turns turns a stuck AI into a test failure instead of a hang.
		for (int turn = 0; turn < 1000; turn++) {
			g.clearLastPlay(seat);
			g.handCounts[seat] = -1;
			// Seat 0 plays through the hint path and must produce a legal play. When there is no
			// selection, setting handCounts to 0 makes it pass.
			if (seat == 0) {
				g.pickBestPlay();
				if (g.hasSelection()) {
					g.applyHint();
					g.decodeHand();
					assertTrue("the hint is a legal play", g.hasLastPlay(0) && g.canBeatLastPlay());
					// Entries that applyHint left negative are reset to 0 before compactHand packs
					// the hand.
					for (int i = 0; i < g.hand.length; i++)
						if (g.hand[i] < 0)
							g.hand[i] = 0;
					g.compactHand();
					g.finishPlayer(0);
					g.playCounts[0]++;
				} else {
					g.handCounts[0] = 0;
				}
			} else {
				// Other seats run phases 1 and 2 here. Phase 0 runs at the end of the previous
				// turn, when the seat becomes next to move.
				g.playTurn((byte) seat, 1);
				g.playTurn((byte) seat, 2);
				if (g.hasLastPlay(seat)) {
					g.playCounts[seat]++;
					assertTrue("a play has a pattern", g.rankOfLastPlay(seat) > 0);
				}
			}
			if (g.hasLastPlay(seat))
				played += cards.played(g, seat);
			int held = 0;
			for (int i = 0; i < g.playerCount; i++) {
				held += cards.held(g, i);
				assertEquals(cards.held(g, i), g.cardCounts[i]);
			}
			// Conservation: the cards still held plus every card played so far must equal the deck
			// size after each turn.
			assertEquals("every card stays accounted for", total, held + played);
			if (g.cardCounts[seat] <= 0 || !g.hasHand(seat))
				return seat;
			seat = (seat + 1) % g.playerCount;
			if (seat != 0)
				g.playTurn((byte) seat, 0);
		}
		fail("the round did not end");
		return -1;
	}

	private static void settle(BaseGame g, int winner) {
		int before = 0;
		for (int i = 0; i < g.playerCount; i++)
			before += g.scores[i];
		g.updateScores(winner);
		// Worked example: four seats, bid 2, multiplier 4 gives a stake of 8. The landlord moves
		// by 24 and each farmer by 8 the other way, so the deltas sum to 0.
		int stake = g.ranks[g.landlord] * g.multiplier, sum = 0;
		assertTrue(stake > 0);
		// The multiplier doubles once for each bomb, for each rocket and for a spring, e.g. one
		// bomb and one rocket give 4.
		assertEquals(g.multiplier, 1 << (g.bombCount + g.rocketCount + (g.springFlag != 0 ? 1 : 0)));
		boolean lordWon = winner == g.landlord;
		for (int i = 0; i < g.playerCount; i++) {
			sum += g.scoreDeltas[i];
			if (i == g.landlord)
				assertEquals((lordWon ? 1 : -1) * stake * (g.playerCount - 1), g.scoreDeltas[i]);
			else
				assertEquals((lordWon ? -1 : 1) * stake, g.scoreDeltas[i]);
		}
		assertEquals(0, sum);
		int after = 0;
		for (int i = 0; i < g.playerCount; i++)
			after += g.scores[i];
		assertEquals(before, after);
	}

	@Test
	public void threeSeatRoundPlaysToItsEnd() {
		LandlordGame g = new LandlordGame();
		for (int round = 0; round < 5; round++) {
			dealAndBid(g, 54, THREE);
			int winner = play(g, 54, THREE);
			// Only the three-seat model is checked for an empty mask here. The four-seat winner is
			// covered by the count checks in play.
			assertEquals(0, g.handCards[winner]);
			settle(g, winner);
		}
	}

	@Test
	public void fourSeatRoundPlaysToItsEnd() {
		LandlordTable2 g = new LandlordTable2();
		for (int round = 0; round < 5; round++) {
			dealAndBid(g, 108, FOUR);
			int winner = play(g, 108, FOUR);
			settle(g, winner);
		}
	}
}
