/*
 * Runs the state and rules of a three-seat landlord card game. Each seat's cards and current play
 * are 54-bit masks: bit 4r+s is rank index r in suit s, and bits 52 and 53 are the two jokers.
 * dealCards hands out 51 cards and leaves three in deck, which settleRound gives to the landlord
 * seat. Seat 0's cards are also kept as one encoded byte per slot in hand; encodeHand, decodeHand,
 * markCards and replaceCard convert between those bytes and the masks, and bit 7 of a byte marks a
 * selected slot. getCardRank turns a mask into a packed pattern code that canBeatLastPlay
 * compares, the pick methods search a seat's mask for plays of a given shape, and the bidding and
 * scoring methods update ranks, bidLevels, multiplier and scores.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LandlordGame extends BaseGame {
	/**
	 * One 54-bit card mask per seat. dealCards adds bits with or and settleRound adds with +, so
	 * the masks must be cleared before a deal.
	 */
	public long[]			handCards;
	/**
	 * The cards each seat last put down, in the same mask layout; 0 means no play. Slot 0 is
	 * rebuilt from seat 0's selected slots by decodeHand. The following logic reads slot 2 first,
	 * then slot 1.
	 */
	public long[]			lastPlays;
	/**
	 * Cards not yet dealt. After dealCards it holds exactly the three cards left over, which
	 * settleRound adds to the landlord and drawBottomCards shows. The bidding methods count it
	 * together with a seat's hand.
	 */
	public long deck;
	/**
	 * Mask chosen by pickBestPlay; 0 means no hint, as hasSelection reports.
	 */
	public long selectedPlay;

	/**
	 * Copy of the encoded hand that shuffleCards scrambles; restoreShuffled and restoreCard copy
	 * it back into hand.
	 */
	public byte[]			shuffledCards;
	public HandAnalyzer[] players = new HandAnalyzer[3];
	/**
	 * statLabels and roundStats are filled together by updateScores. Labels 0 to 2 go with
	 * roundStats 0 to 2 (the landlord's ranks value, rocketCount, bombCount), and label 3 depends
	 * only on springFlag.
	 */
	public String[] statLabels = new String[4];
	public int[] roundStats = new int[3];
	/**
	 * Encoded byte of the card last put in by replaceCard, searched for by findLastCardIndex.
	 */
	private byte lastCard = 0;

	/**
	 * The arrays are allocated before the clear and reset calls because those calls index them,
	 * and the analyzers are created after every array exists. dealer starts at 2, so the first
	 * newRound moves it to seat 0. Every seat starts with 100 points.
	 */
	public LandlordGame() {
		jokerStyle = 0;
		playerCount = 3;
		handSize = 17;
		extraSize = 3;
		bidLevels = new int[3];
		handCards = new long[3];
		lastPlays = new long[3];
		hand = new byte[20];
		shuffledCards = new byte[20];
		ranks = new int[3];
		scoreDeltas = new int[3];
		handCounts = new int[3];
		cardCounts = new int[3];
		scores = new int[3];
		playCounts = new int[3];
		this.scores[0] = this.scores[1] = this.scores[2] = 100;
		handCounts[0] = handCounts[1] = handCounts[2] = -1;
		dealer = 2;
		multiplier = 1;

		for (byte i = 0; i < 3; i++) {
			cardCounts[i] = 17;
		}

		landlord = -1;

		clearBidLevels();
		clearHands();
		clearLastPlays();
		clearEncoded();
		clearShuffled();
		resetCounters();

		for (int i = 0; i < 3; i++) {
			players[i] = new HandAnalyzer(this, i);
		}
	}

	public void resetPlayer(int idx)
	{
		players[idx].update();
	}
	public void finishPlayer(int idx)
	{
		players[idx].computeLimits();
	}

	/**
	 * Pattern code from getCardRank for that seat's last play; -1 when the play is empty or not a
	 * known shape.
	 */
	public int rankOfLastPlay(int idx)
	{
		return getCardRank(lastPlays[idx]);
	}

	/**
	 * Resets per-round state for the next deal. dealer moves to the next seat modulo 3, so 2 goes
	 * to 0. cardCounts become 0 here, unlike the 17 set by the constructor and by settleRound.
	 * bidLevels and scores are left unchanged.
	 */
	public void newRound() {
		clearHands();
		clearLastPlays();
		clearEncoded();
		clearShuffled();
		resetCounters();
		landlord = -1;
		handCounts[0] = handCounts[1] = handCounts[2] = -1;
		cardCounts[0] = cardCounts[1] = cardCounts[2] = 0;
		dealer++;
		dealer %= 3;
		multiplier = 1;
		for (int i = 0; i < 3; i++)
		{
			players[i].resetState();
			playCounts[i] = 0;
		}
		springFlag = 0;
		bombCount = 0;
		rocketCount = 0;
		for (int i = 0; i < roundStats.length; i++)
			roundStats[i] = 0;
	}

	public void clearBidLevels() {
		for (int i = 0; i < 3; i++) {
			bidLevels[i] = -1;
		}
	}

	public void clearHands() {
		for (byte i = 0; i < 3; i++) {
			handCards[i] = 0;
		}
	}
	public boolean hasHand(int idx)
	{
		if (handCards[idx] == 0)
			return false;
		return true;
	}
	/**
	 * ranks go back to -1, which maxRankOfOthers and chooseRank treat as lower than any bid.
	 */
	public void resetCounters() {
		for (byte i = 0; i < 3; i++) {
			ranks[i] = -1;
			scoreDeltas[i] = 0;
		}
	}

	public void clearLastPlays() {
		for (byte i = 0; i < 3; i++)
			lastPlays[i] = 0;
	}

	/**
	 * Indices outside 0 to 2 are ignored rather than thrown on.
	 */
	public void clearLastPlay(int idx) {
		if (idx > 2 || idx < 0)
			return;
		lastPlays[idx] = 0;
	}

	public boolean hasLastPlay(int idx) {
		if (idx > 2 || idx < 0)
			return false;
		return lastPlays[idx] != 0;
	}

	/**
	 * Computes a hint for seat 0 and keeps it in selectedPlay. applyHint marks those cards in
	 * hand, so this must run first.
	 */
	public void pickBestPlay()
	{
		selectedPlay = chooseHintPlay();
	}

	public void applyHint()
	{
		markCards(selectedPlay);
	}

	public boolean hasSelection()
	{
		if (selectedPlay == 0) return false;
		return true;
	}
	/**
	 * Draws random cards by rejection: a draw already taken from deck is retried. The loop runs
	 * until each seat has 17 cards, dealt in turn 0, 1, 2, 0 and so on. Each card's bit is cleared
	 * from deck as it is added to a hand, which keeps deck and hands disjoint and leaves the three
	 * extra cards in deck.
	 */
	public void dealCards(int mode) {
		byte seat = 0;
		byte rounds = 0;

		// all 54 cards start in the deck
		deck = (1L << 54) - 1;
		while (rounds < 17) {
			int card = GameCanvas2.randomInt(0, 53);
			if (((deck >> card) & 1) > 0) {
				deck &= ~(1L << card);
				addCardToHand(seat, card);
				seat++;
				if (seat == 3) {
					seat = 0;
					rounds++;
				}
			}
		}
		if (mode < 6)
			return;
	}

	private void addCardToHand(int idx, int card) {
		handCards[idx] |= 1L << card;
	}

	/**
	 * Copies back the first handSize slots. With handSize 17, these are the slots that
	 * shuffleCards scrambled.
	 */
	public void restoreShuffled() {
		for (int i = 0; i < handSize; i++) {
			hand[i] = shuffledCards[i];
		}
	}

	/**
	 * Copies back one slot at index cardCounts[0]; nothing at 17 or above.
	 */
	public void restoreCard() {
		if (cardCounts[0] >= 17) {
			return;
		}
		hand[cardCounts[0]] = shuffledCards[cardCounts[0]];
	}

	/**
	 * Rebuilds hand from seat 0's mask, highest bit first. Each byte holds the suit in bits 0 to 1
	 * and the rank index plus 1 in bits 3 to 6; the jokers use low bits 4 and 5 with values 14 and
	 * 15. Example: bit 13 (rank index 3, suit 1) becomes 1 | 4 << 3 = 0x21. Bytes are or-ed in,
	 * which is why clearEncoded runs first.
	 */
	public void encodeHand() {
		clearEncoded();
		int n = 0;
		for (int i = 54; i >= 0; i--)
			if ((handCards[0] >> i & 1) > 0) {
				if (i == 52) {
					hand[n] |= 0x74;
					n++;
				}
				else if (i == 53) {
					hand[n] |= 0x7d;
					n++;
				}
				else {
					hand[n] |= i & 0x03;
					hand[n] |= (((i / 4) + 1) << 3);
					n++;
				}
			}
	}

	/**
	 * Rebuilds lastPlays[0] from the slots whose bit 7 is set, which makes the byte negative;
	 * other slots are skipped. Low bits 4 and 5 map back to bits 52 and 53, and any other byte
	 * maps to (value - 1) * 4 + suit. canBeatLastPlay reads this mask, so this must run before it.
	 */
	public void decodeHand() {
		lastPlays[0] = 0;

		for (int i = 0; i < 20; i++)
			if (hand[i] < 0) {
				if ((hand[i] & 0x07) == 4)
					lastPlays[0] |= 1L << 52;
				else if ((hand[i] & 0x07) == 5)
					lastPlays[0] |= 1L << 53;
				else
					lastPlays[0] |= 1L << (((hand[i] >> 3 & 0x0f) - 1) * 4 + (hand[i] & 0x03));
			}
	}

	/**
	 * Treats seat 0 as the current seat. If neither seat 2 nor seat 1 has a play on the table, all
	 * plays are cleared and the analyzer picks with -1, -1. Otherwise it gets the pattern code and
	 * seat of the play to follow, checking seat 2 before seat 1. The analyzer's chosen mask is
	 * read before load is called on it.
	 */
	public long chooseHintPlay() {
		int current = 0;
		if (lastPlays[(current + 2) % 3] <= 0 && lastPlays[(current + 1) % 3] <= 0) {
			clearLastPlays();
			players[0].pick(-1, -1);
		}
		else {
			int rel = (current + 2) % 3;
			long lastHand = lastPlays[rel];
			if (lastHand == 0) {
				rel = (current + 1) % 3;
				lastHand = lastPlays[rel];
			}
			int lastRank = getCardRank(lastHand);
			players[current].pick(lastRank, rel);
		}
		long result = players[current].chosen;
		players[current].load();
		return result;
	}
	

	/**
	 * Only sets marks on slots whose card is in cards; earlier marks are never cleared.
	 */
	public void markCards(long cards) {
		int i;

		for (i = 0; i < 20; i++) {
			if (hand[i] == 0)
				continue;
			int cur;
			// Decodes the slot the same way decodeHand does. Both tests mask off bit 7, so an
			// already selected slot decodes the same as an unselected one.
			if ((hand[i] & 0x07) == 4)
				cur = 52;
			else if ((hand[i] & 0x07) == 5)
				cur = 53;
			else
				cur = ((hand[i] >> 3 & 0x0f) - 1) * 4 + (hand[i] & 0x03);

			if (((cards >> cur) & 1) > 0) {
				hand[i] = selectCard(hand[i]);
			}
		}
	}

	/**
	 * Returns the first nonempty slot whose card is in selectedPlay. It returns 0 when none
	 * matches, which looks the same as a match in slot 0.
	 */
	public int findCardIndex() {
		int i;
		long cards = selectedPlay;

		for (i = 0; i < 20; i++) {
			if (hand[i] == 0)
				continue;
			int cur;
			if ((hand[i] & 0x07) == 4)
				cur = 52;
			else if ((hand[i] & 0x07) == 5)
				cur = 53;
			else
				cur = ((hand[i] >> 3 & 0x0f) - 1) * 4 + (hand[i] & 0x03);

			if (((cards >> cur) & 1) > 0) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * action 0 and action 2 only forward to the seat's analyzer; any other value runs a pick. When
	 * the chosen mask is both jokers, or four cards filling one rank nibble, rocketCount or
	 * bombCount goes up and multiplier doubles. Example: four cards of rank index 5 give (chosen
	 * >> 20) & 0xf = 0xf.
	 */
	public void playTurn(byte current, int action) {
		if (action == 0) {
			players[current].update();
			return;
		}
		if (action == 2) {
			players[current].computeLimits();
			return;
		}
		// Same following rule as chooseHintPlay, for any seat.
		if (lastPlays[(current + 2) % 3] <= 0 && lastPlays[(current + 1) % 3] <= 0) {
			clearLastPlays();
			players[current].pick(-1, -1);
		}
		else {
			int rel = (current + 2) % 3;
			long lastHand = lastPlays[rel];
			if (lastHand == 0) {
				rel = (current + 1) % 3;
				lastHand = lastPlays[rel];
			}
			int lastRank = getCardRank(lastHand);
			players[current].pick(lastRank, rel);
		}
		if (players[current].chosen != 0) {
			if (players[current].chosen == 0x30000000000000L) // both jokers
			{
				rocketCount++;
				multiplier *= 2;
			}
			if (BitCounter.countBits(players[current].chosen) == 4) {
				for (int i = 0; i < 13; i++) {
					if (((players[current].chosen >> (i << 2)) & 0x0f) == 0xf) {
						bombCount++;
						multiplier *= 2;
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the lowest three of a kind above the floor set by rank and returns its suit bits, or
	 * -1. Example: rank 5 gives minimum 0x700, so only nibble 3 and up qualify.
	 */
	public long pickTriple(byte current, int rank) {
		long map = normalizeCards(handCards[current]);
		long minimum = 0;

		if (rank > 2)
			minimum = 7l << (rank - 3) * 4;

		long base = findPattern(3, 1, map);
		// Each pass tests the lowest remaining triple. If it is not above minimum, its bits are
		// subtracted from map and the next triple is searched. A rank of four (0xf) minus 7 leaves
		// 8, which normalizeCards turns into a single, so the search moves up.
		while (base > -1) {
			if (base > minimum) {
				int i;

				// Takes the first three cards the seat actually holds in the triple's nibble,
				// lowest suit first.
				for (i = 0; i < 52; i += 4) {
					if (((base >> i) & 1) > 0) {
						int k = i;
						long picked = 0;
						byte counter = 0;

						while (k < i + 4) {
							if (((handCards[current] >> k) & 1) > 0) {
								counter++;
								picked |= 1L << k;
								if (counter == 3)
									return picked;
							}
							k++;
						}
						break;
					}
				}
			}
			map = normalizeCards(map - base);
			base = findPattern(3, 1, map);
		}
		return -1;
	}

	/**
	 * Adds the lowest-numbered card outside the triple, from any rank, including a fourth card of
	 * the triple's own rank. The subtraction acts as a bit clear because picked is a subset of the
	 * hand.
	 */
	public long pickTripleWithSingle(byte current, int rank) {
		long picked = pickTriple(current, rank);

		if (picked == -1)
			return picked;

		int k;
		long rest = handCards[current] - picked;
		for (k = 0; k < 54; k++) {
			if (((rest >> k) & 1) > 0) {
				return picked | 1L << k;
			}
		}

		return -1;
	}

	/**
	 * Adds the first two suits held in the lowest rank that still has two cards once the triple is
	 * removed. Returns -1 when no triple above the floor exists.
	 */
	public long pickTripleWithPair(byte current, int rank) {
		long picked = pickTriple(current, rank);
		if (picked == -1)
			return picked;

		long rest = handCards[current] - picked;
		long pairs = findPattern(2, 1, normalizeCards(rest));

		if (picked == -1)
			return picked;

		int k;
		for (k = 0; k < 54; k += 4) {
			if (((pairs >> k) & 1) > 0) {
				int l = k;
				byte counter = 0;

				while (l < k + 4) {
					if (((rest >> l) & 1) > 0) {
						counter++;
						picked |= 1L << l;
						if (counter == 2) {
							return picked;
						}
					}
					l++;
				}
			}
		}
		return -1;
	}

	/**
	 * Run of count single ranks above the floor. minimum has one bit per nibble from rank - 3, so
	 * comparing masks of the same shape compares start positions. Loops stop at bit 48, like
	 * findPattern, which never puts a run on nibble 12.
	 */
	public long pickSequence(byte current, int rank, int count) {
		long map = normalizeCards(handCards[current]);
		long minimum = 0;

		if (rank > 2) {
			int i;

			for (i = 0; i < count; i++) {
				minimum |= 1L << (rank - 3 + i) * 4;
			}
		}

		long base = findPattern(1, count, map);
		while (base > -1) {
			if (base > minimum) {
				int l, i;
				byte counter = 0;
				long picked = 0;

				// Takes one card per rank of the run, the lowest suit held, until count cards are
				// collected.
				for (i = 0; i < 48; i += 4) {
					if (((base >> i) & 1) > 0) {
						for (l = i; l < i + 4; l++) {
							if (((handCards[current] >> l) & 1) > 0) {
								picked |= 1L << l;
								break;
							}
						}
						counter++;
						if (counter == count)
							return picked;
					}
				}
			}
			// A run that is not high enough loses its lowest rank from map, so the next
			// findPattern call finds a run starting at a higher rank. Example: with rank indices 0
			// to 6 held and count 5, the run at nibble 0 is dropped and the next one starts at
			// nibble 1.
			for (int k = 0; k < 54; k++) {
				if (((base >> k) & 1) > 0) {
					map &= ~(15L << k);
					break;
				}
			}
			map = normalizeCards(map);
			base = findPattern(1, count, map);
		}
		return -1;
	}

	/**
	 * Same search as pickSequence, but with two cards per rank: minimum has 3 in each nibble, and
	 * the first two suits held in each rank are taken.
	 */
	public long pickPairSequence(byte current, int rank, int count) {
		long map = normalizeCards(handCards[current]);
		long minimum = 0;

		if (rank > 2) {
			int i;

			for (i = 0; i < count; i++) {
				minimum |= 3l << (rank - 3 + i) * 4;
			}
		}

		long base = findPattern(2, count, map);
		while (base > -1) {
			if (base > minimum) {
				int l, i;
				byte counter = 0;
				long picked = 0;

				for (i = 0; i < 48; i += 4) {
					if (((base >> i) & 1) > 0) {
						byte j = 0;
						for (l = i; l < i + 4; l++) {
							if (((handCards[current] >> l) & 1) > 0) {
								j++;
								picked |= 1L << l;
								if (j == 2)
									break;
							}
						}
						counter++;
						if (counter == count)
							return picked;
					}
				}
			}
			for (int k = 0; k < 54; k++) {
				if (((base >> k) & 1) > 0) {
					map &= ~(15L << k);
					break;
				}
			}
			map = normalizeCards(map);
			base = findPattern(2, count, map);
		}
		return -1;
	}

	/**
	 * Same search as pickSequence, but with three cards per rank: minimum has 7 in each nibble,
	 * and the first three suits held in each rank are taken.
	 */
	public long pickTripleSequence(byte current, int rank, int count) {
		long map = normalizeCards(handCards[current]);
		long minimum = 0;

		if (rank > 2) {
			int i;

			for (i = 0; i < count; i++) {
				minimum |= 7l << (rank - 3 + i) * 4;
			}
		}

		long base = findPattern(3, count, map);
		while (base > -1) {
			if (base > minimum) {
				int l, i;
				byte counter = 0;
				long picked = 0;

				for (i = 0; i < 48; i += 4) {
					if (((base >> i) & 1) > 0) {
						byte j = 0;
						for (l = i; l < i + 4; l++) {
							if (((handCards[current] >> l) & 1) > 0) {
								j++;
								picked |= 1L << l;
								if (j == 3)
									break;
							}
						}
						counter++;
						if (counter == count)
							return picked;
					}
				}
			}
			for (int k = 0; k < 54; k++) {
				if (((base >> k) & 1) > 0) {
					map &= ~(15L << k);
					break;
				}
			}
			map = normalizeCards(map);
			base = findPattern(3, count, map);
		}
		return -1;
	}

	/**
	 * Adds count cards, lowest-numbered first, from anything outside the triple run. Returns -1
	 * when fewer than count cards remain.
	 */
	public long pickTripleWithSingles(byte current, int rank, int count) {
		long picked = pickTripleSequence(current, rank, count);
		if (picked == -1)
			return -1;

		int k;
		long rest = handCards[current] - picked;

		byte counter = 0;
		for (k = 0; k < 54; k++) {
			if (((rest >> k) & 1) > 0) {
				counter++;
				picked |= 1L << k;
				if (counter == count)
					return picked;
			}
		}

		return -1;
	}

	/**
	 * Adds one pair per triple. rest is recomputed after each pair so a taken pair is not found
	 * again.
	 */
	public long pickTripleWithPairs(byte current, int rank, int count) {
		long picked = pickTripleSequence(current, rank, count);
		if (picked == -1)
			return -1;

		long rest = handCards[current] - picked;

		byte counter = 0;
		long pairs = findPattern(2, 1, normalizeCards(rest));
		while (pairs > -1) {
			int k;

			for (k = 0; k < 54; k += 4) {
				if (((pairs >> k) & 1) > 0) {
					int l = k;
					byte j = 0;
					while (l < k + 4) {
						if (((rest >> l) & 1) > 0) {
							picked |= 1L << l;
							j++;
							if (j == 2) {
								counter++;
								if (counter == count)
									return picked;
								break;
							}
						}
						l++;
					}
					break;
				}
			}
			rest = handCards[current] - picked;
			pairs = findPattern(2, 1, normalizeCards(rest));
		}
		return -1;
	}

	/**
	 * Moves nonempty slots left over empty ones within the first cardCounts[0] slots and keeps
	 * their order. Each empty slot takes the next nonempty slot after it, which is then zeroed.
	 * The method returns once an empty slot has nothing nonempty after it. Example: 0x21, 0, 0x30
	 * becomes 0x21, 0x30, 0.
	 */
	public void compactHand() {
		int i, j;
		for (i = 0; i < cardCounts[0]; i++) {
			if (hand[i] == 0) {
				for (j = i + 1; j < cardCounts[0]; j++) {
					if (hand[j] != 0) {
						hand[i] = hand[j];
						hand[j] = 0;
						break;
					}
					if (j == cardCounts[0] - 1)
						return;
				}
			}
		}
	}

	/**
	 * Compares seat 0's play in lastPlays[0] with the play to follow, lastPlays[2] or else
	 * lastPlays[1], using getCardRank codes. In a code, the low nibble is the shape, bits 4 to 7
	 * the value and bits 8 to 11 the run length. A rocket (14) beats anything. A bomb (13) beats
	 * any lower shape or a lower bomb. Otherwise shape and length must match and the value must be
	 * higher. Example: pair 0x52 beats pair 0x32. An accepted rocket or bomb bumps its counter and
	 * doubles multiplier, so call this once per play.
	 */
	public boolean canBeatLastPlay() {
		if (lastPlays[2] > 0 || lastPlays[1] > 0) {
			long lastHand = lastPlays[2];
			if (lastHand == 0)
				lastHand = lastPlays[1];

			int lastRank = getCardRank(lastHand);
			int nowRank = getCardRank(lastPlays[0]);

			if ((nowRank & 0x0f) == 14) {
				rocketCount++;
				multiplier *= 2;
				return true;
			}
			if ((lastRank & 0x0f) == 14)
				return false;
			if ((nowRank & 0x0f) == 13) {
				if ((lastRank & 0x0f) < 13) {
					bombCount++;
					multiplier *= 2;
					return true;
				}
				else {
					if (((nowRank >> 4) & 0xf) > ((lastRank >> 4) & 0xf)) {
						bombCount++;
						multiplier *= 2;
						return true;
					}
					return false;
				}
			}
			else if ((lastRank & 0x0f) == (nowRank & 0x0f)) {
				if (((nowRank >> 8) & 0xf) == ((lastRank >> 8) & 0xf) && ((nowRank >> 4) & 0xf) > ((lastRank >> 4) & 0xf)) {
					return true;
				}
				return false;
			}
			return false;
		}
		else {
			// With nothing to follow, any recognised shape is accepted; nowRank is -1 for an empty
			// or unknown play.
			int nowRank = getCardRank(lastPlays[0]);
			if (nowRank > 0) {
				int type = nowRank & 0x0f;
				if (type == 14 || type == 13) {
					if (type == 14)
						rocketCount++;
					else
						bombCount++;
					multiplier *= 2;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns a packed code or -1. Counts 0 to 4 are settled directly. For longer plays, the rank
	 * array lists the shape codes that can have that many cards; they are tried in order and the
	 * first one rankByPattern accepts wins. Counts 13, 17, 19 and above 20 have no candidates and
	 * give -1. Example: three pairs of rank indices 0 to 2 fail rankStraight and match
	 * rankPairStraight as 3 << 8 | 0x17 = 0x317.
	 */
	public int getCardRank(long cards)
	{
		byte i;
		long base = 0, fix = 0;
		byte[] rank = new byte[8];

		cards = normalizeCards(cards);
		int cardcount = countCards(cards);

		for (i = 0; i < 8; i++)
			rank[i] = 0;
		switch (cardcount) {
		case 0:
			return -1;
		case 1:
			return rankByValue(cards, 1);
		case 2:
			// Checked before the pair search. A rocket returns 14 with no value bits.
			if (((cards >> 52) & 3) == 3) // both jokers
			{
				return 14;
			}
			base = findPattern(2, 1, cards);
			if (base == -1)
				return -1;
			else
				return rankByValue(base, 2);
		case 3:
			base = findPattern(3, 1, cards);
			if (base == -1)
				return -1;
			else
				return rankByValue(base, 3);
		case 4:
			// The triple test also passes for four of a kind because normalizeCards packs it as
			// 0xf. The four-card test then decides between a bomb (code 13) and a triple with one
			// card (code 4).
			base = findPattern(3, 1, cards);
			if (base == -1)
				return -1;
			else {
				fix = findPattern(4, 1, cards);
				if (fix == -1)
					return rankByValue(base, 4);
				else
					return rankByValue(fix, 13);
			}
		case 5:
			rank[0] = 5;
			rank[1] = 6;
			break;
		case 6:
			rank[0] = 6;
			rank[1] = 7;
			rank[2] = 8;
			rank[3] = 11;
			break;
		case 7:
			rank[0] = 6;
			break;
		case 8:
			rank[0] = 6;
			rank[1] = 7;
			rank[2] = 9;
			rank[3] = 12;
			break;
		case 9:
			rank[0] = 6;
			rank[1] = 8;
			break;
		case 10:
			rank[0] = 6;
			rank[1] = 7;
			rank[2] = 10;
			break;
		case 11:
			rank[0] = 6;
			break;
		case 12:
			rank[0] = 6;
			rank[1] = 7;
			rank[2] = 8;
			rank[3] = 9;
			break;
		case 14:
			rank[0] = 7;
			break;
		case 15:
			rank[0] = 8;
			rank[1] = 10;
			break;
		case 16:
			rank[0] = 7;
			rank[1] = 9;
			break;
		case 18:
			rank[0] = 7;
			rank[1] = 8;
			break;
		case 20:
			rank[0] = 7;
			rank[1] = 9;
			rank[2] = 10;
			break;
		default:
			break;
		}

		for (i = 0; i < 8; i++) {
			if (rank[i] == 0)
				break;
			if ((fix = rankByPattern(cards, rank[i])) == -1)
				continue;
			else
				return (int)fix;
		}
		return -1;
	}

	/**
	 * Codes without a case give 1; getCardRank only passes codes 5 to 12.
	 */
	private int rankByPattern(long cards, int code) {
		switch (code) {
		case 5:
			return rankTripleWithPair(cards);
		case 6:
			return rankStraight(cards);
		case 7:
			return rankPairStraight(cards);
		case 8:
			return rankTripleStraight(cards);
		case 9:
			return rankPlaneWithSingles(cards);
		case 10:
			return rankPlaneWithPairs(cards);
		case 11:
			return rankFourWithSingles(cards);
		case 12:
			return rankFourWithPairs(cards);
		default:
			return 1;
		}
	}

	/**
	 * Accepts a triple plus exactly one pair and nothing else, as code 5 valued by the triple.
	 * Example: three cards of rank index 0 and two of index 1 give 0x15.
	 */
	private int rankTripleWithPair(long cards) {
		// a triple with a pair
		long base, base2, fix = 0;

		base = findPattern(3, 1, cards);
		if (base == -1)
			return -1;

		base2 = cards - base;
		base2 = normalizeCards(base2);

		fix = findPattern(2, 1, base2);
		if (fix == -1)
			return -1;

		base2 -= fix;
		if (base2 == 0)
			return rankByValue(base, 5);
		return -1;
	}

	/**
	 * Tries run lengths from 12 down to 5. The first run found must use every card, so a repeated
	 * rank or a joker gives -1. Example: five single cards of rank indices 0 to 4 give 5 << 8 |
	 * 0x16 = 0x516.
	 */
	private int rankStraight(long cards) {
		// a run of single cards
		int i;
		long base, base2;

		base2 = cards;
		for (i = 12; i >= 5; i--) {
			base = findPattern(1, i, cards);
			if (base != -1) {
				base2 -= base;
				if (base2 == 0)
					return (i << 8) | rankByValue(base, 6);
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Accepts a run of i triples, for i from 5 down to 2, plus exactly i other cards, as code 9.
	 * The leftover is only counted, not checked for shape, so it may hold pairs, jokers or a
	 * fourth card of a triple's rank.
	 */
	private int rankPlaneWithSingles(long cards) {
		// a run of triples with one single card each
		int i, k;
		long base, base2;

		base2 = cards;
		for (i = 5; i >= 2; i--) {
			base = findPattern(3, i, base2);

			if (base != -1) {
				base2 -= base;
				if (base2 == 0)
					return -1;
				else {
					k = countCards(base2);
					if (k == i)
						return (i << 8) | rankByValue(base, 9);
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Runs of 10 down to 3 pairs that must use every card; code 7 with the length in bits 8 and
	 * up.
	 */
	private int rankPairStraight(long cards) {
		// a run of pairs
		int i;
		long base, base2;

		base2 = cards;
		for (i = 10; i >= 3; i--) {
			base = findPattern(2, i, base2);

			if (base != -1) {
				base2 -= base;
				if (base2 == 0)
					return (i << 8) | rankByValue(base, 7);
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Runs of 6 down to 2 triples that must use every card; code 8 with the length in bits 8 and
	 * up.
	 */
	private int rankTripleStraight(long cards) {
		// a run of triples
		int i;
		long base, base2;

		base2 = cards;
		for (i = 6; i >= 2; i--) {
			base = findPattern(3, i, base2);

			if (base != -1) {
				base2 -= base;
				if (base2 == 0)
					return (i << 8) | rankByValue(base, 8);
				return -1;
			}
		}
		return -1;
	}

	/**
	 * After the triple run is found, each pass removes the previous match and finds the next pair,
	 * i times. The last pair is still in base2 when the loop ends, so base2 - fix must then be 0,
	 * which means exactly i pairs. Four leftover cards of one rank normalize back to a pair after
	 * one pair is removed, so they can count as two pairs.
	 */
	private int rankPlaneWithPairs(long cards) {
		// a run of triples with one pair each
		int i, j;
		long base, base2, fix = 0;

		base2 = cards;
		for (i = 4; i >= 2; i--) {
			base = findPattern(3, i, base2);
			if (base != -1) {
				if (base2 - base == 0)
					return -1;
				fix = base;
				for (j = i; j >= 1; j--) {
					base2 = normalizeCards(base2 - fix);
					fix = findPattern(2, 1, base2);
					if (fix == -1)
						return -1;
				}
				if (base2 - fix == 0)
					return (i << 8) | rankByValue(base, 10);
				else
					return -1;
			}
		}
		return -1;
	}

	/**
	 * Four of a kind plus exactly two other cards of any kind, as code 11 valued by the four.
	 */
	private int rankFourWithSingles(long cards) {
		// four of a kind with two single cards
		long base, base2;

		base2 = cards;
		base = findPattern(4, 1, base2);
		if (base != -1) {
			base2 -= base;
			if (base2 == 0)
				return -1;
			else {
				int m = countCards(base2);

				if (m == 2)
					return rankByValue(base, 11);
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Uses the same pair stripping as rankPlaneWithPairs with two pairs after the four, as code
	 * 12.
	 */
	private int rankFourWithPairs(long cards) {
		// four of a kind with two pairs
		int j;
		long base, base2, fix = 0;

		base2 = cards;
		base = findPattern(4, 1, base2);
		if (base != -1) {
			if (base2 - base == 0)
				return -1;

			fix = base;
			for (j = 0; j < 2; j++) {
				base2 = normalizeCards(base2 - fix);
				fix = findPattern(2, 1, base2);
				if (fix == -1)
					return -1;
			}

			base2 -= fix;
			if (base2 == 0)
				return rankByValue(base, 12);
			return -1;
		}
		return -1;
	}

	/**
	 * Packs the lowest card's value (rank index plus 1, or 14 and 15 for bits 52 and 53) into bits
	 * 4 to 7 above the shape code. + binds tighter than << and << tighter than |, so bit 9 with
	 * suffix 2 gives (2 + 1) << 4 | 2 = 0x32.
	 */
	private int rankByValue(long cards, int suffix) {
		for (byte i = 0; i < 52; i++)
			if (((cards >> i) & 1) > 0)
				return (i / 4) + 1 << 4 | suffix;
		if (((cards >> 52) & 1) > 0)
			return 0xe << 4 | suffix;
		if (((cards >> 53) & 1) > 0)
			return 0xf << 4 | suffix;
		return -1;
	}

	// Finds the lowest run of "steps" ranks that each hold at least "count" cards.
	private long findPattern(int count, int steps, long cards) {
		long base = 0;
		int i, k;
		byte end;

		byte submap = 0;

		// submap gets count low bits, for example 0b111 for count 3, and base repeats it in steps
		// adjacent nibbles.
		for (i = 0; i < count; i++)
			submap = (byte) ((submap << 1) | 1);

		for (k = 0; k < steps; k++) {
			base <<= 4;
			base |= submap;
		}

		// A one-rank search also tests nibble 13, where the jokers sit, so a pair search can match
		// bits 52 and 53 together.
		if (steps != 1)
			end = (byte) (13 - steps);
		else
			end = 14;

		for (i = 0; i < end; i++) {
			// Only low bits are tested, so cards must be normalized first; raw suits 1 and 2 of
			// one rank would not match a count of 2.
			if ((base & cards) == base) {
				return base;
			}
			base <<= 4;
		}
		return -1;
	}

	public byte countCards(long cards) {
		byte count = 0;
		byte i;
		for (i = 0; i < 54; i++)
			if (((cards >> i) & 1) > 0)
				count++;
		return count;
	}

	// Packs the cards of each rank into the low bits of its nibble.
	private long normalizeCards(long cards) {
		byte j;
		byte caseval;
		long fix = 0;

		for (j = 0; j < 13; j++) {
			fix = 0;
			caseval = (byte) ((cards >> (j * 4)) & 0xf);
			switch (caseval) {
			case 0:
				break;
			case 15:
				fix = 0xf;
				break;
			case 1:
			case 2:
			case 4:
			case 8:
				fix = 1;
				break;
			case 3:
			case 5:
			case 6:
			case 9:
			case 10:
			case 12:
				fix = 3;
				break;
			case 7:
			case 11:
			case 13:
			case 14:
				fix |= 7;
				break;
			}
			cards = (cards & ~(15L << j * 4)) | (fix << (j * 4));
		}
		return cards;
	}

	/**
	 * Clears bit 7, the selection mark that decodeHand and findLastCardIndex depend on.
	 */
	public byte unselectCard(byte enc_code) {
		return (byte) (enc_code & 0x7f);
	}

	/**
	 * Sets bit 7, which makes the byte negative; decodeHand tests for that.
	 */
	public byte selectCard(byte enc_code) {
		return (byte) (enc_code | 0x80);
	}

	/**
	 * Moves all 20 slots to shuffledCards and empties hand. It then swaps each of the first 17
	 * slots with a slot from randomInt(0, 16), so slots 17 to 19 are copied but not mixed.
	 */
	public void shuffleCards() {
		int i;

		for (i = 0; i < 20; i++) {
			shuffledCards[i] = hand[i];
			hand[i] = 0;
		}

		byte temp;
		int randomNumber = 0;
		for (int k = 0; k < 17; k++) {
			randomNumber = GameCanvas2.randomInt(0, 16);
			temp = shuffledCards[k];
			shuffledCards[k] = shuffledCards[randomNumber];
			shuffledCards[randomNumber] = temp;
		}
	}

	private void clearEncoded() {
		for (int i = 0; i < 20; i++)
			hand[i] = 0;
	}

	private void clearShuffled() {
		for (int i = 0; i < 20; i++)
			shuffledCards[i] = 0;
	}

	/**
	 * The bid winner in landlord takes the three cards left in deck, so it must be a seat,
	 * not -1. Hands and deck are disjoint here, so += acts as a bitwise or. Seat 0 is re-encoded
	 * to hold 20 cards.
	 */
	public void settleRound() {
		cardCounts[0] = cardCounts[1] = cardCounts[2] = 17;
		handCards[landlord] += deck;
		if (landlord == 0) {
			clearEncoded();
			encodeHand();
			cardCounts[0] = 20;
		}
		else
			cardCounts[landlord] = 20;
	}

	/**
	 * On an encoded byte, returns suit 0 to 3, or 4 and 5 for the two jokers.
	 */
	public int getSuit(byte h) {
		return h & 0x07;
	}

	/**
	 * Returns the rank index plus 1, or 14 and 15 for jokers. The 0x0f mask drops the selection
	 * bit.
	 */
	public int getValue(byte h) {
		return (h >> 3) & 0x0f;
	}

	/**
	 * Highest ranks entry of the other two seats; -1 while both still hold the reset value.
	 */
	private int maxRankOfOthers(int id) {
		int max = -1;
		for (int i = 1; i < 3; i++)
			if (ranks[(id - i + 3) % 3] > max)
				max = ranks[(id - i + 3) % 3];
		return max;
	}

	/**
	 * Sets ranks[id] from the count BitCounter gives over bits 48 to 54 of the seat's cards
	 * together with deck, then forces 0 unless the result beats both other seats. Example: a
	 * non-dealer with count 3 draws randomInt(1, 2), and if another seat already has 2, a draw of
	 * 2 still becomes 0. Counts above 6 keep the old value until that last test.
	 */
	public void chooseRank(int id) {
		switch (BitCounter.countBitsInRange(handCards[id] + deck, 48, 54)) {
		case 0:
			ranks[id] = 0;
			break;
		case 1:
			ranks[id] = GameCanvas2.randomInt(0, 1);
			break;
		case 2:
			ranks[id] = GameCanvas2.randomInt(0, 2);
			break;
		case 3:
			ranks[id] = GameCanvas2.randomInt(dealer == id ? 0 : 1, 2);
			break;
		case 4:
		case 5:
		case 6:
			if (maxRankOfOthers(id) == 3)
				ranks[id] = 0;
			else
				ranks[id] = 3;
			break;
		default:
			break;
		}

		if (ranks[id] <= maxRankOfOthers(id))
			ranks[id] = 0;
	}

	/**
	 * bidLevels becomes 1 when randomInt(1, 10) exceeds the threshold for the count, and 2
	 * otherwise. The thresholds are 9, 8, 7 and 5 for counts 0 to 3, so a higher count makes 1
	 * likelier. Counts 4 to 6 give 1 outright.
	 */
	public void chooseBidLevel(int id) {
		switch (BitCounter.countBitsInRange(handCards[id] + deck, 48, 54)) {
		case 0:
			bidLevels[id] = 1 + ((GameCanvas2.randomInt(1, 10) > 9) ? 0 : 1);
			break;
		case 1:
			bidLevels[id] = 1 + ((GameCanvas2.randomInt(1, 10) > 8) ? 0 : 1);
			break;
		case 2:
			bidLevels[id] = 1 + ((GameCanvas2.randomInt(1, 10) > 7) ? 0 : 1);
			break;
		case 3:
			bidLevels[id] = 1 + ((GameCanvas2.randomInt(1, 10) > 5) ? 0 : 1);
			break;
		case 4:
		case 5:
		case 6:
			bidLevels[id] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * True for the same counts, 4 to 6, that make chooseRank aim for 3 and chooseBidLevel give 1.
	 */
	public boolean isBidding(int id) {
		boolean result = false;
		switch (BitCounter.countBitsInRange(handCards[id] + deck, 48, 54)) {
		case 4:
		case 5:
		case 6:
			result = true;
		default:
			break;
		}
		return result;
	}

	/**
	 * id is the seat that went out, and a bid of 0 counts as 1. Seat landlord gains or loses
	 * twice the stake and each other seat the opposite of one stake, so the deltas sum to zero.
	 * Example: bid 3 and multiplier 4 give +24 and -12 each.
	 */
	public void updateScores(int id) {
		if (landlord == -1)
			return;
		if (ranks[landlord] == 0)
			ranks[landlord] = 1;
		if (id == landlord) {
			// Doubles again when both other seats' counters are 0 (springFlag 1). If landlord
			// lost, it doubles when its own counter is at most 1 (springFlag -1).
			if (playCounts[(landlord + 1) % 3] == 0 &&
				playCounts[(landlord + 2) % 3] == 0)
			{
				springFlag = 1;
				multiplier *= 2;
			}
		}
		else {
			if (playCounts[landlord] <= 1)
			{
				springFlag = -1;
				multiplier *= 2;
			}
		}

		// The doubling above has already changed multiplier, so a second call in the same round
		// would double it again and apply the scores twice.
		if (id == landlord) {
			for (byte i = 0; i < 3; i++) {
				if (i == landlord) {
					scores[i] += ranks[landlord] * multiplier * 2;
					scoreDeltas[i] = ranks[landlord] * multiplier * 2;
				}
				else {
					scores[i] -= ranks[landlord] * multiplier;
					scoreDeltas[i] = -ranks[landlord] * multiplier;
				}
			}
		}
		else {
			for (byte i = 0; i < 3; i++) {
				if (i == landlord) {
					scores[i] -= ranks[landlord] * multiplier * 2;
					scoreDeltas[i] = -ranks[landlord] * multiplier * 2;
				}
				else {
					scores[i] += ranks[landlord] * multiplier;
					scoreDeltas[i] = ranks[landlord] * multiplier;
				}
			}
		}
		// Labels 0 to 2 are fixed; label 3 stays empty unless springFlag is 1 or -1.
		statLabels[0] = "叫分";
		statLabels[1] = "火箭";
		statLabels[2] = "炸弹";
		statLabels[3] = "";
		switch (springFlag)
		{
			case -1: statLabels[3] = "反春"; break;
			case 1: statLabels[3] = "春天"; break;
		}
		roundStats[0] = ranks[landlord];
		roundStats[1] = rocketCount;
		roundStats[2] = bombCount;
	}

	/**
	 * Draws the cards left in deck in bit order, stepping x by delta. Bit 52 is drawn as suit 1
	 * and bit 53 as suit 0, both with value 13; other cards use suit i & 3 and rank index i / 4.
	 */
	public void drawBottomCards(Graphics gc, int style, int x, int y, int delta) {
		int i;
		for (i = 0; i < 54; i++) {
			if (((deck >> i) & 1) > 0) {
				if (i == 52) {
					GameCanvas.drawCard(gc, style, 1, 13, x, y);
					x += delta;
				}
				else if (i == 53) {
					GameCanvas.drawCard(gc, style, 0, 13, x, y);
					x += delta;
				}
				else {
					GameCanvas.drawCard(gc, style, i & 0x03, i / 4, x, y);
					x += delta;
				}
			}
		}
	}

	/**
	 * Counts the bits of the seat's last play when selection is set, and of its hand otherwise.
	 */
	public int countSetCards(int id, boolean selection) {
		int count = 0;
		long v;
		if (selection)
			v = lastPlays[id];
		else
			v = handCards[id];
		for (int i = 0; i < 54; i++)
			if (((v >> i) & 1) > 0)
				count++;
		return count;
	}

	/**
	 * Lays out a seat's hand or last play in lines of at most mod cards, centred on x for rows or
	 * on y for columns (direction true), drawing cards in bit order. A hand's count comes from
	 * cardCounts, not from the mask, so centering follows cardCounts. A full line wraps half a
	 * card lower for rows, or one card width to the side for columns: right with inverse, left
	 * without. mod must not be 0.
	 */
	public void drawCards(Graphics gc, int style, int x, int y, int seat, int mod, int delta, boolean selection, boolean direction, boolean inverse) {
		int c = selection ? countSetCards(seat, true) : cardCounts[seat];
		int mrem = c % mod;
		int lines = c / mod + (mrem == 0 ? 0 : 1);

		int cx = GameCanvas.getCardSize(style)[0];
		int cy = GameCanvas.getCardSize(style)[1];

		int tmpx = x;
		int tmpy = y;

		// The start offset is half the span of a line. With cx 20, delta 10 and 10 cards: x - (9 *
		// 10 + 20) / 2 = x - 55.
		if (direction && c < mod)
			tmpy = y - (((c - 1) * delta + cy) / 2);
		else if (direction)
			tmpy = y - (((mod - 1) * delta + cy) / 2);
		else if (c < mod)
			tmpx = x - (((c - 1) * delta + cx) / 2);
		else
			tmpx = x - (((mod - 1) * delta + cx) / 2);

		int i, pos = 1, line = 1;
		long v;
		if (selection)
			v = lastPlays[seat];
		else
			v = handCards[seat];

		for (i = 0; i < 54; i++) {
			if (((v >> i) & 1) > 0) {
				// pos is bumped before the test, so a line wraps right after its mod-th card.
				pos++;
				if (i == 52) {
					GameCanvas.drawCard(gc, style, 1, 13, tmpx, tmpy);

					if (direction)
						tmpy += delta;
					else
						tmpx += delta;

					if (pos > mod) {
						line++;
						pos = 1;
						if (direction) {
							if (inverse)
								tmpx += cx;
							else
								tmpx -= cx;
						}
						else {
							tmpy += cy / 2;
						}

						if (direction) {
							// Only the last line, when it is partial, is centred on mrem.
							if (line >= lines && mrem != 0)
								tmpy = y - (((mrem - 1) * delta + cy) / 2);
							else
								tmpy = y - (((mod - 1) * delta + cy) / 2);
						}
						else {
							if (line >= lines && mrem != 0)
								tmpx = x - (((mrem - 1) * delta + cx) / 2);
							else
								tmpx = x - (((mod - 1) * delta + cx) / 2);
						}
					}
				}
				else if (i == 53) {
					GameCanvas.drawCard(gc, style, 0, 13, tmpx, tmpy);

					if (direction)
						tmpy += delta;
					else
						tmpx += delta;

					if (pos > mod) {
						line++;
						pos = 1;
						if (direction) {
							if (inverse)
								tmpx += cx;
							else
								tmpx -= cx;
						}
						else {
							tmpy += cy / 2;
						}

						if (direction) {
							if (line >= lines && mrem != 0)
								tmpy = y - (((mrem - 1) * delta + cy) / 2);
							else
								tmpy = y - (((mod - 1) * delta + cy) / 2);
						}
						else {
							if (line >= lines && mrem != 0)
								tmpx = x - (((mrem - 1) * delta + cx) / 2);
							else
								tmpx = x - (((mod - 1) * delta + cx) / 2);
						}
					}
				}
				else {
					GameCanvas.drawCard(gc, style, i & 0x03, i / 4, tmpx, tmpy);

					if (direction)
						tmpy += delta;
					else
						tmpx += delta;

					if (pos > mod) {
						line++;
						pos = 1;

						if (direction) {
							if (inverse)
								tmpx += cx;
							else
								tmpx -= cx;
						}
						else {
							tmpy += cy / 2;
						}
						if (direction) {
							if (line >= lines && mrem != 0)
								tmpy = y - (((mrem - 1) * delta + cy) / 2);
							else
								tmpy = y - (((mod - 1) * delta + cy) / 2);
						}
						else {
							if (line >= lines && mrem != 0)
								tmpx = x - (((mrem - 1) * delta + cx) / 2);
							else
								tmpx = x - (((mod - 1) * delta + cx) / 2);
						}
					}
				}
			}
		}
	}

	public void noop()
	{
		int i;
		for (i = 0; i < 14; i++)
		{

		}
	}

	/**
	 * flags[0] and flags[1] mean seat 0 lacks bit 53 or 52. flags[2 + n] means it lacks some card
	 * of nibble 12 - n. The index is replaceCard's rank argument.
	 */
	public boolean[] getMissingRanks()
	{
		boolean[] flags = new boolean[15];
		long cbuf = handCards[0];

		for (int i = 53; i >= 52; i--)
		{
			if (((cbuf >> i) & 1) == 0)
			{
				if (i == 53)
					flags[0] = true;
				else if (i == 52)
					flags[1] = true;
			}
		}

		int z;

		for (int i = 51; i >= 0; i -= 4)
		{
			z = 0;
			for (int k = i; k > i - 4; k--)
			{
				if (((cbuf >> k) & 1) == 0)
					z++;
			}
			// Example: when seat 0 lacks a card among bits 48 to 51, i is 51 and flags[12 - 12 +
			// 2], which is flags[2], is set. Nibble 0 maps to flags[14].
			if (z > 0)
				flags[12 - i / 4 + 2] = true;
		}

		return flags;
	}

	/**
	 * Returns {seat, target} when seat 1 or 2 holds target. Returns {-1, -1} when target counts as
	 * free or neither of those seats holds it. Seat 0 is not searched.
	 */
	private int[] findOwnerOf(int target, int left) {
		int i;
		int[] response = new int[2];
		response[0] = response[1] = -1;

		long free = getFreeCards();
		if (((free >> target) & 1) == 1) {
			response[0] = -1;
			response[1] = -1;
			return response;
		}

		for (i = 1; i < 3; i++) {
			if (((handCards[i] >> target) & 1) == 1) {
				response[0] = i;
				response[1] = target;
				return response;
			}
		}
		return response;
	}

	/**
	 * Bits that no hand holds and that are not in lastPlays[1] or lastPlays[2]. Deck cards,
	 * lastPlays[0] and bits 54 to 63 count as free.
	 */
	private long getFreeCards() {
		long free = 0;
		long cloned = handCards[0] | handCards[1] | handCards[2];
		free = ~cloned;

		free = free & (~lastPlays[1]);
		free = free & (~lastPlays[2]);
		return free;
	}

	/**
	 * Swaps hand[handIndex] for another card. rank 0 and 1 name bits 53 and 52; higher values
	 * name nibble 14 - rank. With success a card of that group is taken, in a suit seat 0
	 * lacks. Otherwise a random card seat 0 lacks, outside that group, is taken.
	 */
	public void replaceCard(int handIndex, int rank, boolean success) {
		int fromIndex = 0, toIndex = 0;

		// Decodes the old slot to its mask bit, the same way markCards does.
		if ((hand[handIndex] & 0x07) == 4)
			fromIndex = 52;
		else if ((hand[handIndex] & 0x07) == 5)
			fromIndex = 53;
		else
			fromIndex = ((hand[handIndex] >> 3 & 0x0f) - 1) * 4 + (hand[handIndex] & 0x03);

		int rnd = GameCanvas2.randomInt(0, 3);
		if (rank > 1) {
			// Ends only if seat 0 lacks some suit of that nibble, as getMissingRanks reports.
			while (((handCards[0] >> (52 - (rank - 1) * 4) + rnd) & 1) == 1)
				rnd = GameCanvas2.randomInt(0, 3);
		}

		if (success) {
			int targetCard = 0;
			if (rank == 0)
				targetCard = 53;
			else if (rank == 1)
				targetCard = 52;
			else
				targetCard = (52 - (rank - 1) * 4) + rnd;

			toIndex = targetCard;
		}
		else {
			do {
				do {
					toIndex = GameCanvas2.randomInt(0, 53);
				} while (((handCards[0] >> toIndex) & 1) == 1);
			} while (rank == 0 ? toIndex == 53 : rank == 1 ? toIndex == 52 : toIndex >= (52 - (rank - 1) * 4) && toIndex <= (52 - (rank - 1) * 4 + 3));
		}

		Logger.log("newIndex = " + toIndex);
		hand[handIndex] = (byte) encodeCard(toIndex);
		// encodeCard sets no selection bit, so findLastCardIndex finds this byte only while the
		// slot stays unselected.
		lastCard = hand[handIndex];
		handCards[0] |= 1L << toIndex;
		handCards[0] &= ~(1L << fromIndex);
		// Seat 0's mask already holds the new card, so findOwnerOf never reports it as free and
		// only reports seat 1 or 2. A seat that held the new card gets the old card in exchange,
		// which keeps the hands disjoint; otherwise the old card simply leaves seat 0.
		int owner = findOwnerOf(toIndex, rnd)[0];
		if (owner != -1)
		{
			handCards[owner] |= 1L << fromIndex;
			handCards[owner] &= ~(1L << toIndex);
		}
	}

	/**
	 * Encodes one mask bit into the byte layout that encodeHand writes, without the selection bit.
	 * Example: bit 50 (rank index 12, suit 2) gives 2 | 13 << 3 = 0x6a.
	 */
	public int encodeCard(int value)
	{
		int result = 0;
		if (value == 52)
		{
			result |= 0x74;
		}
		else if (value == 53)
		{
			result |= 0x7d;
		}
		else
		{
			result = result | (value & 0x03) | (((value / 4) + 1) << 3);
		}
		return result;
	}

	/**
	 * Matches the exact byte, so a slot is found only while its selection bit is clear; returns 0
	 * when no slot matches.
	 */
	public int findLastCardIndex() {
		for (int i = 0; i < 20; i++)
		{
			if (hand[i] == lastCard)
				return i;
		}
		return 0;
	}
}
