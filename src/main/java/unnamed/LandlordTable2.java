package unnamed;

import javax.microedition.lcdui.Graphics;

public class LandlordTable2 extends BaseGame {

	// Cards per seat (index 4: bottom cards) by rank; each suit takes two
	// bits, rank 13 holds the jokers
	public int[][] handBits;
	public int[][] meldBits;
	public int[] hintCards;
	public byte[] deck;
	public HandSolver[] seats = new HandSolver[4];
	public String[] statLabels = new String[4];
	public int[] stats = new int[3];

	private int[] bitCounts = new int[14];
	private byte lastReplaced = 0;

	public LandlordTable2() {
		hintCards = new int[14];
		jokerStyle = 1;
		playerCount = 4;
		// 25 cards for each of 4 seats plus 8 bottom cards use all 108 cards of two 54-card decks.
		handSize = 25;
		extraSize = 8;
		// One row per seat, plus row playerCount (4) for the bottom cards.
		handBits = new int[playerCount + 1][14];
		for (int i = 0; i < playerCount + 1; ++i)
			handBits[i] = new int[14];

		meldBits = new int[playerCount][14];
		for (int i = 0; i < playerCount; ++i)
			meldBits[i] = new int[14];

		bidLevels = new int[4];
		hand = new byte[handSize + extraSize];

		deck = new byte[handSize + extraSize];
		ranks = new int[playerCount];
		scoreDeltas = new int[playerCount];
		handCounts = new int[playerCount];

		cardCounts = new int[playerCount];
		scores = new int[playerCount];
		playCounts = new int[playerCount];
		for (int i = 0; i < playerCount; ++i)
			scores[i] = 100;
		for (int i = 0; i < playerCount; ++i)
			handCounts[i] = -1;

		// newRound() increments dealer modulo playerCount, so this start wraps to seat 0.
		dealer = playerCount - 1;
		multiplier = 1;
		for (byte i = 0; i < playerCount; ++i)
			cardCounts[i] = handSize;
		landlord = -1;

		clearHandBits();
		clearLastPlays();
		clearHand();
		clearDeck();
		resetRanks();

		for (int i = 0; i < playerCount; ++i)
			seats[i] = new HandSolver(this, i);
		jokerStyle = 1;
	}

	public void resetPlayer(int seat) {
		seats[seat].prepare();
	}

	public void finishPlayer(int seat) {
		seats[seat].evaluate();
	}

	public int rankOfLastPlay(int seat) {
		return evaluateHand(meldBits[seat]);
	}

	public void newRound() {
		clearHandBits();
		clearLastPlays();
		clearHand();
		clearDeck();
		resetRanks();

		landlord = -1;
		for (int i = 0; i < playerCount; ++i)
			handCounts[i] = -1;
		for (int i = 0; i < playerCount; ++i)
			cardCounts[i] = 0;
		++dealer;
		dealer %= playerCount;
		multiplier = 1;
		for (int i = 0; i < playerCount; ++i) {
			seats[i].reset();
			playCounts[i] = 0;
		}
		springFlag = 0;
		bombCount = 0;
		rocketCount = 0;
		for (int i = 0; i < stats.length; ++i)
			stats[i] = 0;
	}

	public void clearBidLevels() {
		for (int i = 0; i < 4; ++i)
			bidLevels[i] = -1;
	}

	public void clearHandBits() {
		for (int i = 0; i < handBits.length; ++i)
			for (int j = 0; j < handBits[i].length; ++j)
				handBits[i][j] = 0;
	}

	public boolean hasHand(int seat) {
		for (int i = 0; i < handBits[seat].length; ++i)
			if (handBits[seat][i] != 0)
				return true;
		return false;
	}

	public void resetRanks() {
		for (byte i = 0; i < playerCount; ++i)
			ranks[i] = -1;
		for (byte i = 0; i < playerCount; ++i)
			scoreDeltas[i] = 0;
	}

	public void clearLastPlays() {
		for (int i = 0; i < meldBits.length; ++i)
			for (int j = 0; j < meldBits[i].length; ++j)
				meldBits[i][j] = 0;
	}

	public void clearLastPlay(int seat) {
		// An out-of-range seat, including -1, is ignored.
		if ((seat > playerCount - 1) || (seat < 0))
			return;
		else {
			for (int i = 0; i < meldBits[seat].length; ++i)
				meldBits[seat][i] = 0;
		}
	}

	public boolean hasLastPlay(int seat) {
		if ((seat > playerCount - 1) || (seat < 0))
			return false;
		else {
			for (int i = 0; i < meldBits[seat].length; ++i)
				if (meldBits[seat][i] != 0)
					return true;
			return false;
		}
	}

	public void pickBestPlay() {
		hintCards = computeHint();
	}

	public void applyHint() {
		applyMask(hintCards);
	}

	public boolean hasSelection() {
		for (int i = 0; i < 14; ++i)
			if (hintCards[i] != 0)
				return true;
		return false;
	}

	private void clearHand() {
		for (int i = 0; i < handSize + extraSize; ++i)
			hand[i] = 0;
	}

	private void clearDeck() {
		for (int i = 0; i < handSize + extraSize; ++i)
			deck[i] = 0;
	}

	public void dealCards(int seat) {
		int toSeat = 0;
		int rounds = 0;
		// Two 54-bit masks (2^54 - 1), one per deck. Bit n is card n, where n >> 2 is the rank and
		// n & 3 the suit, so cards 52 and 53 are the two joker kinds.
		long[] piles = { 18014398509481983L, 18014398509481983L };
		// Every 4 accepted draws give seats 0-3 one card each. handSize passes deal 25 x 4 = 100
		// of the 108 cards and leave 8 for the bottom. A draw that hits a card already dealt is
		// simply retried.
		while (rounds < handSize) {
			int cardIndex = GameCanvas2.randomInt(0, 53);
			int pileIndex = GameCanvas2.randomInt(0, 1);
			if (((piles[pileIndex] >> cardIndex) & 1) > 0) {
				// Card still available
				piles[pileIndex] ^= (1L << cardIndex);
				setBit(toSeat, cardIndex);
				++toSeat;
				if (toSeat == 4) {
					toSeat = 0;
					++rounds;
				}
			}
		}
		// Remaining cards go to the bottom pile
		for (int pileIndex = 0; pileIndex < 2; ++pileIndex) {
			int cardIndex = 0;
			for (; cardIndex < 54; ++cardIndex) 
				if (((piles[pileIndex] >> cardIndex) & 1) > 0) // Deal rest
			      setBit(4, cardIndex);
		}
	}

	private void setBit(int pos, int cardIndex) {
		// Each suit owns two bits. The first copy takes the lower bit and the copy from the other
		// deck takes the upper one, so a suit reading 0b01 holds one copy and 0b11 holds both.
		int bitIndex = (cardIndex & 3) << 1;
		if ((handBits[pos][cardIndex >> 2] & (1 << bitIndex)) != 0)
			++bitIndex;
		handBits[pos][cardIndex >> 2] |= (1 << bitIndex);
	}

	public void restoreShuffled() {
		for (int i = 0; i < handSize; ++i)
			hand[i] = deck[i];
	}

	public void restoreCard() {
		// cardCounts[0] is the next slot to reveal. Nothing happens once all handSize tiles are
		// shown.
		if (cardCounts[0] >= handSize)
			return;
		hand[cardCounts[0]] = deck[cardCounts[0]];
	}

	// Sort out hand cards
	public void encodeHand() {
		clearHand();
		int pos = 0;
		for (int i = 13; i >= 0; --i)
			if (handBits[0][i] != 0)
				for (int j = 7; j >= 0; --j) {
					if (((handBits[0][i] >> j) & 1) > 0) {
						// Tile byte layout: rank + 1 in bits 3-6 and the hand bit index in bits
						// 0-2. The + 1 keeps every card non-zero, because 0 marks an empty slot.
						// The largest value, (14 << 3) | 7 = 119, leaves bit 7 free for selectCard().
						// Cards are emitted highest rank and highest bit first.
						hand[pos] |= j;
						hand[pos] |= ((i + 1) << 3);
						++pos;
					}
				}
	}

	// Moves the flagged tiles into the first seat's melds
	public void decodeHand() {
		int counter = 0;
		int i = 0;
		for (i = 0; i < handSize + extraSize; ++i) {
			// Flagged tiles have bit 7 set, so they read as negative bytes. The & 0x0F strips the
			// sign extension from >> 3. Flagged tiles stay in hand; only meldBits[0] and
			// handCounts[0] change.
			if (hand[i] >= 0)
				continue;
			++counter;
			int rank = ((hand[i] >> 3) & 0x0F) - 1;
			int bit = hand[i] & 7;
			if (rank == 13)
				meldBits[0][13] |= (1 << bit);
			else
				meldBits[0][rank] |= (1 << bit);
		}
		handCounts[0] = counter;
	}

	/**
	 * Only the low 8 bits are counted, enough for one rank's two bits per suit.
	 */
	private int bitCount(final int n) {
		int counter = 0;
		for (int i = 0; i < 8; ++i)
			if (((n >> i) & 1) > 0)
				++counter;
		return counter;
	}

	public int[] computeHint() {
		int seat = 0;
		int lead = 1;
		for (int i = 1; i < playerCount; ++i) {
			if (handCounts[(seat + i) % playerCount] > 0)
				lead = 0;
		}
		if (lead != 0) {
			clearLastPlays();
			seats[seat].choosePlay(-1, -1);
		} else {
			// Follow the last seat that played
			int lastSeat = (seat + 3) % playerCount;
			int count = handCounts[lastSeat];
			if (count == 0) {
				lastSeat = (seat + 2) % playerCount;
				count = handCounts[lastSeat];
			}
			if (count == 0) {
				lastSeat = (seat + 1) % playerCount;
				count = handCounts[lastSeat];
			}

			seats[seat].choosePlay(evaluateHand(meldBits[lastSeat]), lastSeat);
		}

		int[] hint = HandSolver.copyArray(seats[seat].result);

		seats[seat].loadHand();
		return hint;
	}

	private void subtractCounts(int[] counts, int[] arr) {
		if (arr == null)
			return;
		for (int idx = 0; idx < counts.length; ++idx)
			counts[idx] -= arr[idx];
	}

	private boolean sameCounts(int[] original, int[] newCounts) {
		for (int i = 0; i < original.length; ++i) {
			if (original[i] != newCounts[i])
				return false;
		}
		return true;
	}

	private int tryTriplePair(int[] arr) {
		int[] original = HandSolver.copyArray(arr);
		int[] newCounts = findRun(3, 1, original);
		int[] pairCounts = null;
		if (newCounts == null)
			return -1;
		subtractCounts(original, newCounts);
		// Subtracting a count mask leaves high bits behind. For example, four cards 0b1111 minus a
		// triple 0b0111 leaves 0b1000. Repacking turns that into 0b0001 before the pair search.
		original = packCounts(original);
		pairCounts = findRun(2, 1, original);
		if (pairCounts == null)
			return -1;
		// The pair must be all that remains, so the five cards split exactly 3 + 2.
		if (sameCounts(original, pairCounts))
			return encodeResult(newCounts, 5);
		return -1;
	}

	private int trySingleRun(int[] arr) {
		int[] original = HandSolver.copyArray(arr);
		int[] newCounts = null;
		int i = 12;
		// Tries run lengths from 12 down to 5. The first run found must hold every card.
		for (; i >= 5; --i) {
			newCounts = findRun(1, i, original);
			if (newCounts != null)
				break;
		}
		if (newCounts == null)
			return -1;
		if (sameCounts(original, newCounts))
			return encodeResult(newCounts, 6) | (i << 8);
		return -1;
	}

	private int tryPairRun(int[] arr) {
		int[] original = HandSolver.copyArray(arr);
		int[] newCounts = null;
		int i = 10;
		// Pair runs are tried from 10 ranks down to 3.
		for (; i >= 3; --i) {
			newCounts = findRun(2, i, original);
			if (newCounts != null)
				break;
		}
		if (newCounts == null)
			return -1;
		if (sameCounts(original, newCounts))
			return encodeResult(newCounts, 7) | (i << 8);
		return -1;
	}

	private int tryTripleRun(int[] arr) {
		int[] original = HandSolver.copyArray(arr);
		int[] newCounts = null;
		int i = 11;
		// Triple runs are tried from 11 ranks down to 2.
		for (; i >= 2; --i) {
			newCounts = findRun(3, i, original);
			if (newCounts != null)
				break;
		}
		if (newCounts == null)
			return -1;
		if (sameCounts(original, newCounts))
			return encodeResult(newCounts, 8) | (i << 8);
		return -1;
	}

	private int tryTriplesWithPairs(int[] arr) {
		int[] original = HandSolver.copyArray(arr);
		int[] newCounts = null;
		int i = 4;
		for (; i >= 2; --i) {
			newCounts = findRun(3, i, original);
			if (newCounts != null)
				break;
		}
		if (newCounts == null)
			return -1;
		// Bare triples are type 8; this type needs pairs left over.
		if (sameCounts(original, newCounts))
			return -1;

		int[] pair = HandSolver.copyArray(newCounts);
		// Remove the triples, then one pair for each triple
		for (int pIdx = i; pIdx >= 1; --pIdx) {
			subtractCounts(original, pair);
			original = packCounts(original);
			pair = findRun(2, 1, original);
			if (pair == null)
				return -1;
		}
		// pair is the i-th pair and original is what remained before it. So this holds only for
		// exactly i triples plus i pairs, e.g. 3 + 3 + 2 + 2 = 10 cards.
		if (sameCounts(original, pair))
			return encodeResult(newCounts, 10) | (i << 8);
		return -1;
	}

	/**
	 * Classifies a set of cards. Returns the pattern type in bits 0-3, the
	 * lowest rank in bits 4-7 and the run length in bits 8-11, or -1.
	 */
	public int evaluateHand(int[] arr) {
		// Bits 4-7 hold the lowest rank index + 1, or 14 and 15 for the two joker kinds. Example:
		// a pair at rank index 3 gives (4 << 4) | 2 = 0x42. A 6-card bomb at rank 0 gives (6 << 8)
		// | (1 << 4) | 13 = 0x61D.
		int casePtr = 0;
		byte[] candidates = new byte[8];
		// Matching works on counts, not suits. packCounts() packs each rank's count into its low
		// bits, so sameCounts() can compare a found pattern with the whole set.
		int[] original = packCounts(HandSolver.copyArray(arr));
		int[] newCounts = null;
		int numCards = countCardsIn(original);
		for (byte i = 0; i < 8; ++i) {
			candidates[i] = 0;
		}
		
		// Types: 1 single, 2 pair, 3 triple, 5 triple with pair, 6 run of singles, 7 run of pairs,
		// 8 run of triples, 10 triples each with a pair, 13 bomb, 14 all four jokers. For a bomb,
		// bits 8-11 hold its card count, 4-8. Sizes with no case yield -1.
		switch (numCards) {
		case 0:
			return -1;

		case 1:
			return encodeResult(original, 1);

		case 2:
			// Joker pairs
			if ((original[13] & 3) == 3)
				return encodeResult(original, 2);

			if (((original[13] >> 2) & 3) == 3)
				return encodeResult(original, 2);

			newCounts = findRun(2, 1, original);
			if (newCounts == null)
				return -1;
			return encodeResult(newCounts, 2);

		case 3:
			newCounts = findRun(3, 1, original);
			if (newCounts == null)
				return -1;
			else
				return encodeResult(newCounts, 3);

		case 4:
			// 如果当前是四王的情况
			if (original[13] == 0x0F)
				return encodeResult(original, 14);

			// 判断炸弹
			newCounts = findRun(4, 1, original);
			if (newCounts != null)
				return encodeResult(newCounts, 13) | (4 << 8);
			return -1;

		case 6:
			newCounts = findRun(6, 1, original);
			if (newCounts != null) {
				return encodeResult(newCounts, 13) | (6 << 8);
			}
			candidates[casePtr++] = 6;
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 8;
			break;

		case 5:
			newCounts = findRun(5, 1, original);
			if (newCounts != null)
				return encodeResult(newCounts, 13) | (5 << 8);
			candidates[casePtr++] = 5;
			candidates[casePtr++] = 6;
			break;

		case 7:
			newCounts = findRun(7, 1, original);
			if (newCounts != null)
				return encodeResult(newCounts, 13) | (7 << 8);
			candidates[casePtr++] = 6;
			break;

		case 8:
			newCounts = findRun(8, 1, original);
			if (newCounts != null)
				return encodeResult(newCounts, 13) | (8 << 8);
			candidates[casePtr++] = 6;
			candidates[casePtr++] = 7;
			break;

		case 9:
			candidates[casePtr++] = 6;
			candidates[casePtr++] = 8;
			break;

		case 10:
			candidates[casePtr++] = 6;
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 10;
			break;

		case 11:
			candidates[casePtr++] = 6;
			break;

		case 12:
			candidates[casePtr++] = 6;
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 8;
			break;

		case 14:
			candidates[casePtr++] = 7;
			break;

		case 15:
			candidates[casePtr++] = 8;
			candidates[casePtr++] = 10;
			break;

		case 16:
			candidates[casePtr++] = 7;
			break;

		case 18:
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 8;
			break;

		case 20:
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 10;
			break;

		case 21:
			candidates[casePtr++] = 8;
			break;

		case 22:
			candidates[casePtr++] = 7;
			break;

		case 24:
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 8;
			break;

		case 25:
			candidates[casePtr++] = 10;
			break;

		case 26:
			candidates[casePtr++] = 7;
			break;

		case 27:
			candidates[casePtr++] = 8;
			break;

		case 28:
			candidates[casePtr++] = 7;
			break;

		case 30:
			candidates[casePtr++] = 7;
			candidates[casePtr++] = 8;
			candidates[casePtr++] = 10;
			break;

		case 32:
			candidates[casePtr++] = 7;
			break;

		case 33:
			candidates[casePtr++] = 8;
			break;

		default:
			break;
		}

		// Candidates are tried in the listed order and the first match wins. For example, 10 cards
		// may be a 10-card run, five pairs in a row, or two triples with two pairs.
		for (byte i = 0; i < 8 && candidates[i] != 0; ++i) {
			int code = evaluateWith(original, candidates[i]);
			if (code != -1)
				return code;
		}
		return -1;
	}

	private int evaluateWith(int[] arr, int type) {
		switch (type) {
		case 5:
			return tryTriplePair(arr);

		case 6:
			return trySingleRun(arr);

		case 7:
			return tryPairRun(arr);

		case 8:
			return tryTripleRun(arr);

		case 10:
			return tryTriplesWithPairs(arr);

		default:
			return 1;
		}
	}

	private int encodeResult(int[] arr, int type) {
		for (int i = 0; i < 13; i += 1) {
			if (arr[i] > 0)
				return (((i + 1) << 4) | type);
		}
		if ((arr[13] & 3) > 0)
			return (0xE0 | type);
		if (((arr[13] >> 2) & 3) > 0)
			return (0xF0 | type);
		// Reached only when arr holds no card.
		return -1;
	}

	private void countBits(int[] arr) {
		for (int i = 0; i < 14; i += 1) {
			bitCounts[i] = bitCount(arr[i]);
		}
	}

	// Finds the lowest run of countLen consecutive ranks holding at least
	// minCount cards each, i.e. 2 = pair / 3 = triple / 4 = bomb
	private int[] findRun(final int minCount, final int countLen,
			final int[] arr) {
		int i = 0;
		int j = 12;
		int k = 1;
		int answerIndex = -1;
		countBits(arr);
		// bitCounts[13] counts the jokers
		if ((countLen == 1) && (minCount == 2) && (bitCounts[13] >= 2)) {
			int[] newCounts = null;
			if ((arr[13] & 3) == 3) {
				newCounts = new int[14];
				newCounts[13] |= 3;
				return newCounts;
			} else if (((arr[13] >> 2) & 3) == 3) {
				newCounts = new int[14];
				newCounts[13] |= 12;
				return newCounts;
			}
		}
		// Runs longer than one may only use ranks 0-11, since the run must end below index 12. A
		// single-rank search also reaches rank 12, but never the jokers in rank 13.
		if (countLen == 1) {
			j = 13;
		}

		k = 0;

		if (j - i < countLen) {
			return null;
		}

		for (i += k; i < j + 1 - countLen; ++i) {
			k = 1;
			for (int f = i; f < i + countLen; ++f)
				if (bitCounts[f] < minCount) {
					k = 0;
					break;
				}
			if (k != 0) {
				answerIndex = i;
				break;
			}
		}

		if (answerIndex != -1) {
			int[] processed = new int[14];
			// A rank holding more than minCount cards still contributes exactly minCount, taken
			// from its lowest set bits.
			for (int f = answerIndex; f < answerIndex + countLen; ++f) {
				int takenBits = 0;
				for (int p = 0; p < 8; ++p) {
					if (((arr[f] >> p) & 1) > 0) {
						processed[f] |= (1 << p);
						++takenBits;
						if (takenBits >= minCount) {
							break;
						}
					}
				}
			}
			return processed;
		}
		return null;
	}

	private int[] findRunFrom(final int minCount, final int countLen,
			final int fromCardValue, final int[] arr) {
		// Same search as findRun(), but it starts at rank fromCardValue and has no joker-pair
		// shortcut.
		int j = 12;
		int k = 1;
		int answerIndex = -1;
		countBits(arr);

		if (countLen == 1) {
			j = 13;
		}

		k = 0;

		if (j - fromCardValue < countLen) {
			return null;
		}

		for (int i = fromCardValue + k; i < j + 1 - countLen; ++i) {
			k = 1;
			for (int f = i; f < i + countLen; ++f)
				if (bitCounts[f] < minCount) {
					k = 0;
					break;
				}
			if (k != 0) {
				answerIndex = i;
				break;
			}
		}

		if (answerIndex != -1) {
			int[] processed = new int[14];
			for (int f = answerIndex; f < answerIndex + countLen; ++f) {
				int takenBits = 0;
				for (int p = 0; p < 8; ++p) {
					if (((arr[f] >> p) & 1) > 0) {
						processed[f] |= (1 << p);
						++takenBits;
						if (takenBits >= minCount) {
							break;
						}
					}
				}
			}
			return processed;
		}
		return null;
	}

	public int countCardsIn(int[] arr) {
		int counter = 0;
		for (int i = 0; i < arr.length; ++i) {
			counter += bitCount(arr[i]);
		}
		return counter;
	}

	// Packs the card count of each rank into its low bits
	private int[] packCounts(int[] arr) {
		// Example: rank bits 0b01010001 (three cards) become 0b111. A joker kind holding only its
		// upper copy (0b10) moves to the lower bit, so each kind reads 0b01 or 0b11.
		int[] processed = new int[14];
		for (int i = 0; i < 13 ; ++i) {
			int counter = bitCount(arr[i]);
			int f = 0;
			for (int p = 0; p < counter; ++p)
				f |= (1 << p);
			processed[i] |= f;
		}
		// check lower 2 bits for jokers
		if ((arr[13] & 3) == 2)
			processed[13] |= 1;
		else
			processed[13] |= (arr[13] & 3);
		if (((arr[13] >> 2) & 3) == 2)
			processed[13] |= 4;
		else
			processed[13] |= (((arr[13] >> 2) & 3) << 2);
		return processed;
	}

	/**
	 * Flags each hand tile whose bit is set in the given card map.
	 * @param arr
	 */
	public void applyMask(int[] arr) {
		int i = 0;
		for (i = 0; i < handSize + extraSize; ++i) {
			if (hand[i] == 0)
				continue;
			int rank = (hand[i] >> 3) & 0xF;
			--rank;
			int bit = hand[i] & 7;
			if (((arr[rank] >> bit) & 1) > 0)
				hand[i] = selectCard(hand[i]);
		}
	}

	private int[] maskCounts(int[] filterCounts, int inCounts[]) {
		int[] interim = new int[filterCounts.length];
		// Take as many real cards of each rank as the filter counts
		for (int i = 0; i < interim.length; ++i) {
			if (filterCounts[i] > 0) {
				int requireBits = bitCount(filterCounts[i]);
				int counter = 0;
				for (int j = 0; j < 8; ++j) {
					if (((inCounts[i] >> j) & 1) > 0) {
						interim[i] |= (1 << j);
						++counter;
						if (counter == requireBits) {
							break;
						}
					}
				}
			}
		}
		return interim;
	}

	public byte unselectCard(byte value) {
		return (byte) (value & 0x7F);
	}

	public byte selectCard(byte value) {
		return (byte) (value | 0x80);
	}

	public void shuffleCards() {
		// 33 and 25 equal handSize + extraSize and handSize. Only the first 25 slots are shuffled,
		// so the last 8 keep their order.
		for (int i = 0; i < 33; ++i) {
			deck[i] = hand[i];
			hand[i] = 0;
		}

		byte tmpCard;
		int pos = 0;
		for (int i = 0; i < 25; ++i) {
			pos = GameCanvas2.randomInt(0, 24);
			tmpCard = deck[i];
			deck[i] = deck[pos];
			deck[pos] = tmpCard;
		}
	}

	/**
	 * action 0 runs prepare(), action 2 runs evaluate(), and any other value plays a turn for seat.
	 */
	public void playTurn(byte seat, int action) {
		if (action == 0) {
			seats[seat].prepare();

		} else if (action == 2) {
			seats[seat].evaluate();

		} else {
			int lastCode = 0;
			int lead = 1;
			for (int i = 1; i < 4; ++i) {
				if (handCounts[(seat + i) % playerCount] > 0) {
					lead = 0;
					break;
				}
			}
			if (lead != 0) {
				// player leads the cards
				clearLastPlays();
				seats[seat].choosePlay(-1, -1);
			} else {
				// Follow the last seat that played
				int lastSeat = (seat + 3) % playerCount;
				int count = handCounts[lastSeat];
				if (count == 0) {
					lastSeat = (seat + 2) % playerCount;
					count = handCounts[lastSeat];
				}
				if (count == 0) {
					lastSeat = (seat + 1) % playerCount;
					count = handCounts[lastSeat];
				}

				lastCode = evaluateHand(meldBits[lastSeat]);
				seats[seat].choosePlay(lastCode, lastSeat);
			}

			int counter = BitCounter.countBitsArray(seats[seat].result);
			if (counter != 0) {
				// Determine if potential rocket or bomb
				if (seats[seat].result[13] == 0x0F && counter == 4) {
					++rocketCount;
					multiplier *= 2;
				}

				// A bomb here is 6 or more cards that all lie in one rank 0-12.
				if (counter >= 6) {
					for (int i = 0; i < 13; ++i) {
						if (BitCounter.countBits(seats[seat].result[i]) == counter) {
							++bombCount;
							multiplier *= 2;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Finds three cards of the lowest rank from minValue up.
	 * 
	 * @param seat
	 * @param minValue
	 * @return
	 */
	public int[] findTriples(int seat, int minValue) {
		// minValue is two above the rank index, so minValue 2 starts at rank 0 and smaller values
		// index below 0. Takes the lowest three bits of the first rank holding three cards; jokers
		// are never searched.
		int[] result = new int[14];
		int bit = 0;
		int listCounter = 0;
		for (int rank = minValue - 2; rank < 13; ++rank) {
			if (bitCount(handBits[seat][rank]) < 3)
				continue;
			// current triple found
			for (bit = 0; bit < 8; ++bit) {
				if (((handBits[seat][rank] >> bit) & 1) > 0) {
					result[rank] |= (1 << bit);
					++listCounter;
					if (listCounter == 3)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Finds a triple plus a pair.
	 * 
	 * @param seat
	 * @param minValue
	 * @return
	 */
	public int[] findTriplePair(int seat, int minValue) {
		int[] result = findTriples(seat, minValue);
		if (result == null)
			return result;
		// result's bits are a subset of the hand, so subtracting clears exactly those bits.
		int[] rest = HandSolver.copyArray(handBits[seat]);
		subtractCounts(rest, result);
		int[] pair = findRun(2, 1, packCounts(rest));
		if (pair != null) {
			int taken = 0;
			for (int rank = 0; rank < 14; ++rank) {
				if (pair[rank] > 0) {
					for (int bit = 0; bit < 8; ++bit) {
						if ((((rank == 13 ? pair[13] : rest[rank]) >> bit) & 1) > 0) {
							result[rank] |= (1 << bit);
							++taken;
							if (taken == 2)
								return result;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * @param seat
	 * @param minValue
	 *            Lowest card involved.
	 * @param runLength
	 *            consecutive single cards
	 * @return
	 */
	public int[] findSingleRun(int seat, int minValue, int runLength) {
		// findRunFrom() works on counts; maskCounts() maps them back onto the hand's own bits.
		int[] newCounts = findRunFrom(1, runLength, minValue - 2,
				packCounts(handBits[seat]));
		if (newCounts == null)
			return newCounts;
		else {
			newCounts = maskCounts(newCounts, handBits[seat]);
			return newCounts;
		}
	}

	/**
	 * @param seat
	 * @param minValue
	 *            Lowest card involved.
	 * @param runLength
	 *            (connected) pairs of cards only
	 * @return
	 */
	public int[] findPairRun(int seat, int minValue, int runLength) {
		int[] newCounts = findRunFrom(2, runLength, minValue - 2,
				packCounts(handBits[seat]));
		if (newCounts == null)
			return newCounts;
		else {
			newCounts = maskCounts(newCounts, handBits[seat]);
			return newCounts;
		}
	}

	/**
	 * @param seat
	 * @param minValue
	 *            Lowest card involved.
	 * @param runLength
	 *            triples only
	 * @return
	 */
	public int[] findTripleRun(int seat, int minValue, int runLength) {
		int[] newCounts = findRunFrom(3, runLength, minValue - 2,
				packCounts(handBits[seat]));
		if (newCounts == null)
			return newCounts;
		else {
			newCounts = maskCounts(newCounts, handBits[seat]);
			return newCounts;
		}
	}

	public int[] findTriplesWithPairs(int seat, int minValue, int runLength) {
		int[] result = findTripleRun(seat, minValue, runLength);
		if (result == null) {
			return result;
		}
		int[] rest = HandSolver.copyArray(handBits[seat]);
		subtractCounts(rest, result);

		int pairsFound = 0;

		// find a pair for each triple from the remaining cards
		for (int rank = 0; rank < 14; ++rank) {
			if (bitCount(rest[rank]) >= 2) {
				if (rank != 13) {
					int counter = 0;
					for (int bit = 0; bit < 8; ++bit) {
						if (((rest[rank] >> bit) & 1) > 0) {
							result[rank] |= (1 << bit);
							++counter;
							if (counter == 2)
								break;
						}
					}
					++pairsFound;
					if (pairsFound == runLength)
						return result;
				} else {
					// take one pair (if any from joker)
					if ((rest[13] & 3) == 3) {
						result[13] |= 3;
						++pairsFound;
						if (pairsFound == runLength)
							return result;
					}
					if (((rest[13] >> 2) & 3) == 3) {
						result[13] |= 12;
						++pairsFound;
						if (pairsFound == runLength)
							return result;
					}
				}
			}
		}
		return null;
	}

	// Moves remaining tiles forward to fill empty slots
	public void compactHand() {
		// Each empty slot takes the nearest later tile, so tile order is kept. Slots at or past
		// cardCounts[0] are untouched.
		int ptr = 0;
		int valuePtr = 0;
		for (ptr = 0; ptr < cardCounts[0]; ++ptr) {
			if (hand[ptr] == 0) {
				// backfill immediately
				for (valuePtr = ptr + 1; valuePtr < cardCounts[0]; ++valuePtr) {
					if (hand[valuePtr] != 0) {
						// found
						hand[ptr] = hand[valuePtr];
						hand[valuePtr] = 0;
						break;
					}
					// nothing left to move forward
					if (valuePtr == cardCounts[0] - 1)
						return;
				}
			}
		}
	}

	/**
	 * Each true result for a rocket, or for a bomb of 6 or more cards, doubles multiplier and
	 * bumps a counter, so call this once per play. Bombs of 4 or 5 cards never double.
	 */
	public boolean canBeatLastPlay() {
		int seat = 0;
		int lead = 1;
		for (int i = 1; i < 4; ++i) {
			if (handCounts[i] > 0) {
				lead = 0;
				break;
			}
		}
		if (lead != 0) {
			int opRanking = evaluateHand(meldBits[seat]);
			Logger.log("canBeatLastPlay().first.tmp = " + opRanking);
			
			if (opRanking > 0) {
				if (((opRanking & 0x0F) == 14) || ((opRanking & 0x0F) == 13)) {
					if ((opRanking & 0x0F) == 14) {
						++rocketCount;
						multiplier *= 2;
					} else if (((opRanking >> 8) & 0x0F) >= 6) {
						++bombCount;
						multiplier *= 2;
					}
				}
				return true;
			} else
				return false;
		} else {
			// Follow the last seat that played
			int lastSeat = 0;
			// Seat (seat + 3), the one that played just before, is checked first.
			for (int offset = 3; offset > 0; --offset) {
				if (handCounts[(seat + offset) % playerCount] > 0) {
					lastSeat = offset;
					break;
				}
			}

			int opRanking = evaluateHand(meldBits[lastSeat]);
			int myRanking = evaluateHand(meldBits[seat]);

			// A rocket beats everything
			if ((myRanking & 0x0F) == 14) {
				++rocketCount;
				multiplier *= 2;
				return true;
			}

			if ((opRanking & 0x0F) == 14)
				return false;

			if ((myRanking & 0x0F) == 13) {
				if ((opRanking & 0x0F) < 13) {
					if ((myRanking >> 8 & 0x0F) >= 6) {
						++bombCount;
						multiplier *= 2;
					}
					return true;
				} else // Bomb against bomb
				if ((((myRanking >> 4) & 0x0F) > ((opRanking >> 4) & 0x0F) && (((myRanking >> 8) & 0x0F) == ((opRanking >> 8) & 0x0F)))
						|| (((myRanking >> 8) & 0x0F) > ((opRanking >> 8) & 0x0F))) {
					if ((myRanking >> 8 & 0x0F) >= 6) {
						++bombCount;
						multiplier *= 2;
					}
					return true;
				} else
					return false;
			}

			// Other patterns beat only the same type with the same run length and a higher rank
			// field. This means nothing but a bomb or rocket beats a bomb.
			if ((((opRanking & 0x0F) == (myRanking & 0x0F)))
					&& ((((myRanking >> 8) & 0x0F) == ((opRanking >> 8) & 0x0F)))
					&& ((((myRanking >> 4) & 0x0F) > ((opRanking >> 4) & 0x0F))))
				return true;
			else
				return false;
		}
	}

	public int findCardIndex() {
		int rank = 0;
		int bit = 0;
		for (int i = 0; i < handSize + extraSize; ++i) {
			if (hand[i] == 0)
				continue;
			rank = ((hand[i] >> 3) & 0x0F);
			--rank;
			bit = hand[i] & 7;
			if (((hintCards[rank] >> bit) & 1) > 0)
				return i;
		}
		// 0 also means no chosen tile was found.
		return 0;
	}

	/**
	 * When one side is null, the other array itself is returned. Otherwise copies are added suit
	 * by suit into a new array, each going to the suit's lower bit first.
	 */
	private int[] mergeCounts(final int[] first, final int[] second) {
		if (first == null)
			return second;
		if (second == null)
			return first;

		int[] newCounts = new int[14];
		for (int i = 0; i < 14; ++i) {
			for (int b = 0; b < 8; b += 2) {
				newCounts[i] |= (((first[i] >> b) & 3) << b);
				// process merging
				if (((second[i] >> b) & 1) == 1)
					newCounts[i] |= 1 << (((newCounts[i] >> b) & 1) == 1 ? b + 1
							: b);
				if (((second[i] >> (b + 1)) & 1) == 1)
					newCounts[i] |= 1 << (((newCounts[i] >> b) & 1) == 1 ? b + 1
							: b);
			}
		}
		return newCounts;
	}

	// Gives the bottom cards to the current seat
	public void settleRound() {
		// landlord must already be 0-3. handBits[4] is merged, not cleared, so the bottom cards
		// stay drawable. For seat 0 the hand is encoded again and all handSize + extraSize = 33
		// tiles become visible.
		for (int i = 0; i < playerCount; ++i)
			cardCounts[i] = handSize;
		handBits[landlord] = mergeCounts(handBits[landlord],
				handBits[4]);
		if (landlord == 0) {
			clearHand();
			encodeHand();
			cardCounts[0] = handSize + extraSize;
		} else {
			cardCounts[landlord] = handSize + extraSize;
		}
	}

	public int getSuit(byte code) {
		// Bits 2k and 2k + 1 both give suit k.
		return ((code) & 7) / 2;
	}

	public int getValue(byte code) {
		// Returns rank + 1 (1-14); subtract one for a handBits index.
		return (code >> 3) & 0xF;
	}

	private int maxRankBefore(int seatId) {
		int rank = -1;
		for (int j = 1; j < playerCount; ++j) {
			if (ranks[(seatId - j + playerCount) % playerCount] > rank)
				rank = ranks[(seatId - j + playerCount) % playerCount];
		}
		return rank;
	}

	// Picks a seat's bid from its highest cards; it must beat the earlier bids
	public void chooseRank(int seatId) {
		// Strength is the number of rank-12 cards plus jokers in the hand merged with the bottom
		// cards, from 0 to 12.
		int[] counts = mergeCounts(handBits[seatId], handBits[4]);
		int strength = bitCount(counts[12]) + bitCount(counts[13]);
		switch (strength) {
		case 4:
		case 5:
			ranks[seatId] = GameCanvas2.randomInt(0, 2);
			break;
		case 6:
		case 7:
			ranks[seatId] = GameCanvas2.randomInt(dealer == seatId ? 0
					: 1, 2);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			if (this.maxRankBefore(seatId) == 3) {
				ranks[seatId] = 0;
			} else {
				ranks[seatId] = 3;
			}
			break;
		case 0:
			ranks[seatId] = 0;
			break;
		case 1:
		case 2:
		case 3:
			ranks[seatId] = GameCanvas2.randomInt(0, 1);
			break;
		}
		// Seats still at -1 from resetRanks() never raise the bar, so only seats that have already
		// bid count. A bid that does not beat the highest becomes 0.
		if (ranks[seatId] <= maxRankBefore(seatId))
			ranks[seatId] = 0;
	}

	// 叫分栈随机数
	// 机器的自动分数随机，借助手牌系数适当调整
	public void chooseBidLevel(int seatId) {
		// Uses the same strength count. More strong cards make 1 likelier, and 8 or more always
		// give 1.
		int[]counts = mergeCounts(handBits[seatId], handBits[4]);
		int strength = bitCount(counts[12]) + bitCount(counts[13]); 
		switch (strength) {
		case 0:
			bidLevels[seatId] = GameCanvas2.randomInt(1, 10) > 9 ? 1
					: 2;
			break;
		case 1:
		case 2:
		case 3:
			bidLevels[seatId] = GameCanvas2.randomInt(1, 10) > 8 ? 1
					: 2;
			break;
		case 4:
		case 5:
			bidLevels[seatId] = GameCanvas2.randomInt(1, 10) > 7 ? 1 : 2;
			break;
		case 6:
		case 7:
			bidLevels[seatId] = GameCanvas2.randomInt(1, 10) > 5 ? 1 : 2;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			bidLevels[seatId] = 1;
			break;
		}
	}

	// True when the seat holds many of the highest cards
	public boolean isBidding(int seatId) {
		// True for a strength of 8 or more, the same threshold at which chooseRank() bids 3.
		boolean bidding = false;
		int[] counts = mergeCounts(handBits[seatId], handBits[4]);
		int strength = bitCount(counts[12]) + bitCount(counts[13]);
		switch (strength) {
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			bidding = true;
			break;
		}
		return bidding;
	}

	// Settles the scores once seatId has won the round
	public void updateScores(int seatId) {
		// The stake is landlord's bid (ranks[landlord], raised to at least 1) times
		// multiplier. landlord gains or loses three stakes and each other seat one, so the
		// deltas sum to zero. Example: bid 2 with multiplier 4 gives +24 and -8 for each of the
		// three others.
		if (landlord == -1)
			return;
		if (ranks[landlord] == 0)
			ranks[landlord] = 1;
		if (seatId == landlord) {
			int next1 = (landlord + 1) % playerCount;
			int next2 = (landlord + 2) % playerCount;
			int next3 = (landlord + 3) % playerCount;
			// Spring means landlord wins while no other seat has played. The reverse case is
			// landlord losing after at most one play. Either way multiplier doubles before
			// scoring.
			if ((playCounts[next1] == 0) && (playCounts[next2] == 0)
					&& (playCounts[next3] == 0)) {
				springFlag = 1;
				multiplier *= 2;
			}
		} else if (playCounts[landlord] <= 1) { // cards not dropped
			springFlag = -1;
			multiplier *= 2;
		}
		if (seatId == landlord) {
			for (byte i = 0; i < playerCount; ++i) {
				if (i == landlord) {
					scores[i] += 3 * ranks[landlord] * multiplier;
					scoreDeltas[i] = 3 * ranks[landlord] * multiplier;
				} else {
					scores[i] -= ranks[landlord] * multiplier;
					scoreDeltas[i] = 0 - ranks[landlord] * multiplier;
				}
			}
		} else {
			for (byte i = 0; i < playerCount; ++i) {
				if (i == landlord) {
					scores[i] = scores[i] - (3 * ranks[landlord] * multiplier);
					scoreDeltas[i] = 0 - (3 * ranks[landlord] * multiplier);
				} else {
					scores[i] += ranks[landlord] * multiplier;
					scoreDeltas[i] = ranks[landlord] * multiplier;
				}
			}
		}

		// statLabels[0-2] name stats[0-2]; statLabels[3] shows the spring state.
		statLabels[0] = "叫分";
		statLabels[1] = "火箭";
		statLabels[2] = "炸弹";
		statLabels[3] = "";
		switch (springFlag) {
		case -1:
			statLabels[3] = "反春";
			break;
		case 1:
			statLabels[3] = "春天";
			break;
		default:
			break;
		}
		stats[0] = ranks[landlord];
		stats[1] = rocketCount;
		stats[2] = bombCount;
	}

	// Draws the bottom cards in one line
	public void drawBottomCards(Graphics g, int style, int posX, int posY, int span) {
		for (int rank = 0; rank < 14; rank++) {
			if (rank == 13) {
				// Jokers use only four bits
				for (int b = 0; b < 4; b++) {
					if ((handBits[4][rank] >> b & 1) > 0) {
						// Bits 0-1 are drawn with suit 1 and bits 2-3 with suit 0.
						GameCanvas.drawCard(g, style, (b < 2 ? 1 : 0), 13,
								posX, posY);
						posX += span;
					}
				}
			} else {
				for (int b = 0; b < 8; ++b) {
					if ((handBits[4][rank] >> b & 1) > 0) {
						GameCanvas.drawCard(g, style, (b >> 1), rank, posX,
								posY);
						posX += span;
					}
				}
			}
		}
	}

	// Counts the cards in a seat's melds (fromMelds = true) or hand
	public int countCards(int seat, boolean fromMelds) {
		int[] cards = null;
		int counter = 0;
		if (fromMelds)
			cards = meldBits[seat];
		else
			cards = handBits[seat];
		for (int i = 0; i < cards.length; ++i) {
			for (int k = 0; k < 8; ++k) {
				if (((cards[i] >> k) & 1) > 0)
					++counter;
			}
		}
		return counter;
	}

	// Draws a seat's hand or melds centred on the given point, rowLimit cards a row
	public void drawCards(Graphics g, final int style, int posX, int posY,
			final int seat, final int rowLimit, final int gap,
			final boolean fromMelds, final boolean vertical, final boolean flip) {
		// For a hand, the count comes from cardCounts[seat], not from the cards held. rowLimit
		// must be non-zero.
		int counter = (fromMelds ? countCards(seat, true) : cardCounts[seat]);
		int lastRow = counter % rowLimit;
		int rowCount = (counter / rowLimit + (lastRow == 0 ? 0 : 1));

		int posOrigX = 0, posOrigY = 0;
		int counterX = 1, counterY = 1;
		int cardWidth = GameCanvas.getCardSize(style)[0];
		int cardHeight = GameCanvas.getCardSize(style)[1];
		posOrigX = posX;
		posOrigY = posY;
		if (vertical) {
			if (counter < rowLimit)
				posY = posOrigY - ((gap * (counter - 1) + cardHeight) / 2);
			else
				posY = posOrigY - ((gap * (rowLimit - 1) + cardHeight) / 2);
		} else {
			// Centres the row. With gap 10, cardWidth 30 and 5 cards the row is 70 wide, so it
			// starts 35 left of posX.
			if (counter < rowLimit)
				posX = posOrigX - ((gap * (counter - 1) + cardWidth) / 2);
			else
				posX = posOrigX - ((gap * (rowLimit - 1) + cardWidth) / 2);
		}

		int[] cards = fromMelds ? meldBits[seat] : handBits[seat];
		for (int i = 0; i < 14; i++) {
			int bits = cards[i];
			if (bits <= 0)
				continue;

			if (i == 13) {
				for (int b = 0; b < 4; b++) {
					if ((bits >> b & 1) > 0) {
						GameCanvas.drawCard(g, style, (b < 2 ? 1 : 0), 13,
								posX, posY);
						if (vertical)
							posY += gap;
						else
							posX += gap;

						counterX++;
						if (counterX > rowLimit) {
							counterX = 1;
							counterY++;
							// Horizontal rows overlap by half a card height. A vertical layout
							// instead steps one card width left, or right with flip.
							if (vertical) {
								if (!flip)
									posX -= cardWidth;
								else
									posX += cardWidth;
							} else {
								posY += (cardHeight / 2);
							}
							if (vertical) {
								if (counterY >= rowCount && lastRow != 0)
									posY = posOrigY - (((lastRow - 1) * gap + cardHeight) / 2);
								else
									posY = posOrigY - ((gap * (rowLimit - 1) + cardHeight) / 2);
							} else {
								// The last, partial row is recentred on its card count, lastRow.
								if (counterY >= rowCount && lastRow != 0)
									posX = posOrigX - (((lastRow - 1) * gap + cardWidth) / 2);
								else
									posX = posOrigX - ((gap * (rowLimit - 1) + cardWidth) / 2);
							}
						}
					}
				}
			} else {
				for (int b = 0; b < 8; b++) {
					if ((bits >> b & 1) > 0) {
						GameCanvas.drawCard(g, style, (b >> 1), i, posX, posY);

						if (vertical)
							posY += gap;
						else
							posX += gap;

						counterX++;
						if (counterX > rowLimit) {
							counterX = 1;
							counterY++;
							if (vertical) {
								if (!flip)
									posX -= cardWidth;
								else
									posX += cardWidth;
							} else {
								posY += (cardHeight / 2);
							}
							if (vertical) {
								if (counterY >= rowCount && lastRow != 0)
									posY = posOrigY - (((lastRow - 1) * gap + cardHeight) / 2);
								else
									posY = posOrigY - ((gap * (rowLimit - 1) + cardHeight) / 2);
							} else {
								if (counterY >= rowCount && lastRow != 0)
									posX = posOrigX - (((lastRow - 1) * gap + cardWidth) / 2);
								else
									posX = posOrigX - ((gap * (rowLimit - 1) + cardWidth) / 2);
							}
						}
					}
				}
			}
		}

	}
	
	public void noop() {
		
	}
	
	/**
	 * flags[0] and flags[1] are true when seat 0 lacks a copy of the joker kind in bits 2-3 or
	 * 0-1. flags[t] for t >= 2 covers rank 14 - t, so flags[2] is rank 12. These indices match
	 * replaceCard()'s type.
	 */
	public boolean[] getMissingRanks() {
		boolean[] flags = new boolean[15];
		int[] counts = handBits[0];
		int missing = 0;
		for (int j = 3; j >= 2; --j) {
			if (((counts[13] >> j) & 1) == 0)
				++missing;
		}
		if (missing > 0)
			flags[0] = true;

		missing = 0;
		for (int j = 1; j >= 0; --j) {
			if (((counts[13] >> j) & 1) == 0)
				++missing;
		}
		if (missing > 0)
			flags[1] = true;

		for (int i = 12; i >= 0; --i) {
			missing  = 0;
			for (int j=0; j<8; ++j) {
				if ((counts[i] >> j & 1) == 0)
					++missing;
			}
			if (missing >0)
				flags[12-i+2] = true;
		}
		return flags;
	}
	
	/**
	 * @param rank
	 * @param bit
	 * @return 元素0 : 玩家编号，-1表示无 元素1 : 卡片位移编号，-1表示无
	 */
	private int [] findSpare(int rank, int bit) {
		// Returns {seat, bit}. When several seats hold the card, the last one checked wins.
		// bit must be the suit's lower bit.
		int[] arr = new int[2];
		arr[0] = -1;
		arr[1] = -1;

		int[] free = occupancy();
		// Only search the other seats when neither slot is free
		if (((free[rank] >> bit) & 1) == 1
				|| ((free[rank] >> (bit + 1)) & 1) == 1) {
			arr[0] = -1;
			arr[1] = -1;
		} else {
			for (int playerIndex = 1; playerIndex < 4; ++playerIndex) {
				for (int bitIndex = 0; bitIndex < 2; ++bitIndex) {
					if (((handBits[playerIndex][rank] >> (bit + bitIndex)) & 1) == 1) {
						arr[0] = playerIndex;
						arr[1] = bit + bitIndex;
					}
				}
			}
		}
		return arr;
	}
	
	/**
	 * Free card slots of each rank across all hands and melds.
	 * @return
	 */
	private int[] occupancy() {
		// Counts hands and melds of seats 0-3 only; the bottom cards in handBits[4] are not
		// counted. A set bit in the result marks a free slot, and rank 13 keeps only 4 bits.
		int[] arr = new int[14];
		int[] held = new int[14];
		for (int playerIndex = 0; playerIndex < 4; ++playerIndex) {
			for (int val = 0; val < 14; ++val) {
				for (int bitIndex = 0; bitIndex < ((val == 13) ? 4 : 8); ++bitIndex) {
					if (((handBits[playerIndex][val] >> bitIndex) & 1) != 0)
						if (((held[val] >> bitIndex) & 1) > 0)
							held[val] |= (1 << (bitIndex + 1));
						else
							held[val] |= (1 << bitIndex);
					if (((meldBits[playerIndex][val] >> bitIndex) & 1) != 0)
						if (((held[val] >> bitIndex) & 1) > 0)
							held[val] |= (1 << (bitIndex + 1));
						else
							held[val] |= (1 << bitIndex);
				}
			}
		}
		for (int val = 0; val < 14; ++val) {
			arr[val] |= ~(held[val] & 0xFF);
			if (val == 13)
				arr[val] &= 0x0F;
			else
				arr[val] &= 0xFF;
		}
		held = null;
		return arr;
	}

	/**
	 * Replaces a card in the first seat's hand.
	 * @param cardIndex
	 * @param type
	 * @param success
	 */
	public void replaceCard(int cardIndex, int type, boolean success) {
		// cardIndex indexes hand. With success, the new card is the one type names, as in
		// getMissingRanks(). The loop only ends on a copy seat 0 lacks, so type must have a true
		// flag. Without success, a random absent card other than that one is chosen.
		int oldRank = (hand[cardIndex] >> 3) & 0x0F;
		--oldRank;
		int oldBit = hand[cardIndex] & 7;
		int newIndex = 0;
		int newBit = 0;

		if (success) {
			newBit = (type == 0 ? 2 :
				(type == 1 ? 0 : GameCanvas2.randomInt(0, 3) * 2));
			newIndex = (type == 0 ? 13 : (type == 1 ? 13 : 12 - type +2 ));
			while (true) {
				if (((handBits[0][newIndex] >> newBit) & 1) == 1) {
					++newBit;
					// stepped beyond allowed range
					if (newIndex != 13 && newBit > 7 || newIndex == 13 && newBit > 3)
						newBit = 0;
					continue;
				}
				break;
			}
		} else {
			// Random replace
			while (true) {
				newIndex = GameCanvas2.randomInt(0, 13);
				if (newIndex == 13)
					newBit = GameCanvas2.randomInt(0, 1) * 2; 
				else
					newBit = GameCanvas2.randomInt(0, 3) * 2;
				if (((handBits[0][newIndex] >> newBit) & 1) == 0)
					if (newIndex != (type == 0 ? 13 : (type == 1 ? 13 : 12 - type+2)))
						break;
			}
		}

		Logger.log("newIndex = " + newIndex);
		// Recode into byte form
		hand[cardIndex] = (byte) encodeCard(newIndex, newBit);
		lastReplaced = hand[cardIndex];

		handBits[0][newIndex] |= (1 << newBit);
		handBits[0][oldRank] &= ~(1 << oldBit);
		if ((newBit % 2 != 0))
			--newBit;
		// If no slot of the new card's suit is free, a seat 1-3 holding it swaps. That seat takes
		// the old card and gives up the new one.
		int[] arr = findSpare(newIndex, newBit);
		if (arr[0] != -1) {
			if (((handBits[arr[0]][oldRank] >> oldBit) & 1) == 1)
				++oldBit;
			handBits[arr[0]][oldRank] |= (1 << oldBit);
			// Change the opposite slot
			handBits[arr[0]][newIndex] &= ~(1 << findSpare(newIndex, newBit)[1]);
		}
	}

	/**
	 * Same layout as encodeHand(); encodeCard(3, 5) = (4 << 3) | 5 = 37.
	 */
	public int encodeCard(int rank, int bit) {
		int code = 0;
		code |= ((rank + 1) << 3);
		code |= bit;
		return code;
	}

	/**
	 * Returns 0 when lastReplaced is gone, the same as a match in slot 0.
	 */
	public int findLastCardIndex() {
		for (int i=0; i < extraSize + handSize; ++i) { 
			if (hand[i] == lastReplaced)
				return i;
		}
		return 0;
	}
}
