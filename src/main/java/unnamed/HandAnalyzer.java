package unnamed;

// Per-player hand analyzer: decomposes a hand into groups, computes the highest rank per play kind,
// and picks the cards to lead or follow.
public class HandAnalyzer extends BitCounter {

	// Current hand bitmap, and the cards picked to play
	public long remaining = 0, chosen = 0;
	// Card counts of the hand and of the picked cards
	public int cardCount = 0, chosenCount =0;
	// 16 structural groups: [0]=jokers (bits 52-53), [1]=top-rank cards (bits 48-51),
	// [2]=four of a kind, [3]=triples, [4]=pairs, [5]=singles, [6-8]=triple sequences,
	// [9-11]=pair sequences, [12-15]=single sequences
	public long groups[] = new long[16];
	// Per-rank scores used to choose sequences
	public int scores[] = new int[12];
	// Group category counts (aggregates of groups array)
	public int groupCounts[] = new int[9];
	// Highest rank this player holds per play kind: -1 = none, 15 = has a bomb, 16 = has the rocket
	public int limits[] = new int[7];
	// Total number of active groups
	public int groupTotal = 0;
	// Group count once triples take kickers
	public int remainingGroups = 0;

	// Reference to game state
	LandlordGame game;

	public void resetState() {
		// Clear groups, scores and counts
		fillLongs(groups, 0);
		fillInts(scores, 0);
		fillInts(groupCounts, 0);
		// -1 marks "none" for every kind.
		fillInts(limits, -1);
		remaining = 0;
		groupTotal = 0;
		remainingGroups = 0;
	}

	public void update() {
		// Reload state from hand and recompute all groups
		load();
		analyze();
	}

	private int seat = 0;

	public HandAnalyzer(LandlordGame lg, int seat) {
		this.game = lg;
		this.seat = seat;
	}

	public void load() {
		// Load current hand bitmap and compute card count
		this.remaining = game.handCards[this.seat];
		this.cardCount = countBits(remaining);
		chosen = 0;
		chosenCount = 0;
	}

	/**
	 * limits is indexed by play kind as playKind returns it: 0 bombs, 1 triple runs, 2 triples, 3
	 * pair runs, 4 pairs, 5 single runs, 6 singles.
	 */
	public void computeLimits() {
		// Remove the played cards from the hand and compute the highest rank per play kind

		// Seat 0 takes its play from the game
		if (this.seat == 0) {
			chosen = game.lastPlays[0];
		}
		// Seat 0 takes its hand from the game
		if (this.seat == 0) {
			remaining = game.handCards[0];
		}

		// This subtraction removes the played cards only when chosen is a subset of remaining.
		remaining -= chosen;
		game.handCards[this.seat] = remaining;
		game.lastPlays[this.seat] = chosen;

		cardCount = countBits(remaining);
		chosenCount = countBits(chosen);
		game.cardCounts[this.seat] = cardCount;
		game.handCounts[this.seat] = chosenCount;
		// Analysis runs on the hand after the play, so limits describe the cards still held.
		analyze();
		// Early exit: the rocket beats everything
		if (groups[0] >> 52 == 3) {
			limits[0] = 16;
			limits[1] = 16;
			limits[2] = 16;
			limits[3] = 16;
			limits[4] = 16;
			limits[5] = 16;
			limits[6] = 16;
			return;
		}
		// Highest four of a kind
		limits[0] = maxCountIndex(groups[2], 4);
		// A four of a kind beats every other kind
		if (limits[0] > -1) {
			limits[0] = 15;
			limits[1] = 15;
			limits[2] = 15;
			limits[3] = 15;
			limits[4] = 15;
			limits[5] = 15;
			limits[6] = 15;
			return;
		}
		// Other limits
		limits[1] = maxCountIndex(groups[6] + groups[7] + groups[8], 3);
		// Triples here include those inside triple runs, and three or more top-rank cards.
		limits[2] = maxCountIndex(groups[6] + groups[7] + groups[8] + groups[3] + groups[1], 3);
		limits[3] = maxCountIndex(groups[9] + groups[10] + groups[11], 2);
		// Jokers are excluded so they never count as a pair.
		limits[4] = maxCountIndex(remaining - groups[0], 2);
		limits[5] = maxCountIndex(groups[12] + groups[13] + groups[14] + groups[15], 1);
		// A lone joker gives 13 for bit 52 and 14 for bit 53, above every rank. The case of both
		// jokers has already returned.
		if ((groups[0] >> 52 & 3)>0) {
			limits[6] = 12 + (int) ((groups[0] >> 52 & 3));
		} else
			limits[6] = maxCountIndex(remaining- groups[0], 1);
	}

	public void analyze() {
		// Run full hand analysis: decompose groups and count them
		decompose();
		computeGroupCounts();
	}

	public void pick(int play, int leader) {
		// Route to lead pick (leader == -1) or follow pick
		if (leader == -1)
			pickByPriority();
		else
			pickFollow(play, leader);
	}

	/**
	 * Finishing and unbeatable-group checks run before partner help and blocking.
	 */
	private void pickByPriority() {
		// Leader priority cascade: try each strategy until one succeeds
		if (tryFinish())
			return;
		if (tryRocketLead())
			return;
		if (tryUnbeatable())
			return;
		if (tryFourAndKickers())
			return;
		if (tryHelpPartner())
			return;
		if (tryBlockOpponent())
			return;
		if (tryFarmerLead())
			return;
		if (tryTwoGroups())
			return;
		if (tryThreeGroups())
			return;
		if (tryBeforeLandlord())
			return;
		pickSecondary();
	}

	private void pickFollow(int play, int leader) {
		// Follow a lead: special cases first, then beat the lead by its kind
		if (tryFinishFollow(play))
			return;
		if (tryRocketAnswer(leader, play))
			return;
		if (tryBombAnswer(leader, play))
			return;
		if (tryPassPartner(leader, play))
			return;
		if (tryStopNext(play))
			return;
		// Extract leader metadata
		int leaderRank = (play >> 4) & 0xF;
		int leaderLength = (play >> 8) & 0xF;
		long mask = 0, min = 0;
		// Find the other non-landlord seat
		int other = -1;
		// other is the first seat after this one that is not the landlord. When this seat is the
		// landlord, that is simply the next seat.
		for (int i = 1; i < 3; i++) {
			if ((this.seat + i) % 3 == game.landlord)
				continue;
			other = (this.seat + i) % 3;
			break;
		}
		long kickers = -1;
		int type = play & 0xf;
		switch (type) {
			case 1: {
				// Beat a single
				if (tryBeatSingle(leaderRank, leader, other))
					return;
			}
			break;
			case 2: {
				// Beat a pair
				if (tryBeatPair(leaderRank, leader, other))
					return;
			}
			break;
			case 3: {
				// Beat a triple - try lone triples first, then triple sequences
				mask = findNibbles(groups[3], 3, leaderRank, 12, false, 0);
				if (mask == -1)
					mask = findNibbles(groups[6] + groups[7] + groups[8], 3, leaderRank, 12, false, 0);
				// Safety 7 allows fours, four top-rank cards and the rocket.
				if (tryCandidates(mask, leader, other, 7, play))
					return;
			}
			break;
			case 4: {
				// Triple with single kicker - find triple + single kicker
				long mask2 = -1;
				mask = findNibbles(groups[3], 3, leaderRank, 12, false, 0);
				if (mask == -1)
					mask = findNibbles(groups[6] + groups[7] + groups[8], 3, leaderRank, 12, false, 0);
				kickers = findRun(groups[5], 0, 12, 0, 1);
				// mask2 stays -1 unless both the triple and the kicker were found, which sends
				// tryCandidates to its fallbacks.
				if (mask != -1 && kickers != -1)
					mask2 = mask + kickers;
				if (tryCandidates(mask2, leader, other, 7, play))
					return;
			}
			break;
			case 5: {
				// Triple with pair kicker - find triple + pair kicker
				long mask2 = -1;
				mask = findNibbles(groups[3], 3, leaderRank, 12, false, 0);
				if (mask == -1)
					mask = findNibbles(groups[6] + groups[7] + groups[8], 3, leaderRank, 12, false, 0);
				kickers = findRun(groups[4], 0, 12, 0, 1);
				if (mask != -1 && kickers != -1)
					mask2 = mask + kickers;
				if (tryCandidates(mask2, leader, other, 7, play))
					return;
			}
			break;
			case 6: {
				// Beat single sequence - same length, higher run
				if (tryCandidates(findRunAt(groups[12] + groups[13] + groups[14] + groups[15], 1, leaderLength, leaderRank, 12, 0), leader, other, 7, play))
					return;
			}
			break;
			case 7: {
				// Beat pair sequence - same length, higher run
				if (tryCandidates(findRunAt(groups[9] + groups[10] + groups[11], 2, leaderLength, leaderRank, 12, 0), leader, other, 7, play))
					return;
			}
			break;
			case 8: {
				// Beat triple sequence - same length, higher run
				if (tryCandidates(findRunAt(groups[6] + groups[7] + groups[8], 3, leaderLength, leaderRank, 12, 0), leader, other, 7, play))
					return;
			}
			break;
			case 9: {
				// Triple sequence with kicker - find triple run + singles kicker
				long mask2 = findRunAt(groups[6] + groups[7] + groups[8], 3, leaderLength, leaderRank, 12, 0);
				// The kickers are as many single ranks as the lead's length field, and they need
				// not be adjacent.
				kickers = findRun(groups[5], 0, 12, 0, leaderLength);
				long merge = -1;
				if (mask2 != -1 && kickers != -1)
					merge = mask2 + kickers;
				if (tryCandidates(merge, leader, other, 7, play))
					return;
			}
			break;
			case 10: {
				// Triple sequence with pair kicker - find triple run + pairs kicker
				long mask2 = findRunAt(groups[6] + groups[7] + groups[8], 3, leaderLength, leaderRank, 12, 0);
				kickers = findRun(groups[4], 0, 12, 0, leaderLength);
				long merge = -1;
				if (mask2 != -1 && kickers != -1)
					merge = mask2 + kickers;
				if (tryCandidates(merge, leader, other, 7, play))
					return;
			}
			break;
			case 11: case 12: {
				// No search of our own for these kinds: only bombs
				if (tryCandidate(-1, leader, other, 7))
					return;
			}
			break;
			case 13: {
				// Bomb lead: beat it with a higher four of a kind
				mask = findNibbles(groups[2] + groups[1], 4, leaderRank, 13, false, 0);
				if (tryCandidate(mask, leader, other, 4))
					return;
			}
			break;
		}
		// Nothing found: pass
		chosen = 0;
	}

	private void pickSecondary() {
		// Secondary leader: try from groups, then cascade from low pairs+low singles, then any
		if (pickFromGroups()) {
			return;
		}
		long mask = findLowSingleOrPair(0, 0, true, true);
		if (mask != -1) {
			chosen = mask;
			return;
		}
		if (pickAny())
			return;
	}

	private boolean pickAny() {
		if (groups[1] != 0) {
			chosen = groups[1];
			return true;
		}
		// Both jokers are held back until nothing else remains.
		if (groups[0] > 0 && (groups[0] >> 52 & 3) != 3) {
			chosen = groups[0];
			return true;
		}
		if (groups[2] > 0) {
			chosen = findRun(groups[2], 0, 12, 0, 1);
			return true;
		}
		if (groups[0] > 0) {
			chosen = groups[0];
			return true;
		}
		return false;
	}

	private boolean pickFromGroups() {
		// Lead a single sequence, a pair sequence, a triple sequence with kickers, or a triple with a kicker
		for (int i = 12; i < 16; i++) {
			if (groups[i] > 0) {
				chosen = groups[i];
				return true;
			}
		}
		for (int i = 9; i < 12; i++) {
			if (groups[i] > 0) {
				chosen = groups[i];
				return true;
			}
		}
		for (int i = 6; i < 9; i++) {
			if (groups[i] > 0) {
				chosen = groups[i];
				// One kicker rank per triple in the run.
				long mask = findKickers(countBits(groups[i]) / 3);
				if (mask != -1) {
					// Kicker ranks lie outside the triple run, so adding and or-ing give the same
					// mask.
					chosen += mask;
				}
				return true;
			}
		}
		if (groups[3] != 0) {
			chosen = findRun(groups[3], 0, 12, 0, 1);
			long mask = findKickers(1);
			if (mask != -1) {
				chosen |= mask;
			}
			return true;
		}
		return false;
	}

	/**
	 * Each band must supply all 'length' kicker ranks. Lower bands of singles, then pairs, are
	 * tried before wider ones.
	 */
	private long findKickers(int length) {
		long mask = -1;
		mask = findRun(groups[5], 0, 7, 0, length);
		if (mask != -1)return mask;
		mask = findRun(groups[4], 0, 5, 0, length);
		if (mask != -1) return mask;
		mask = findRun(groups[5], 0, 10, 0, length);
		if (mask != -1) return mask;
		mask = findRun(groups[4], 0, 8, 0, length);
		if (mask != -1) return mask;
		mask = findRun(groups[5], 0, 12, 0, length);
		if (mask != -1) return mask;
		mask = findRun(groups[4], 0, 12, 0, length);
		if (mask != -1) return mask;
		return -1;
	}

	private long findLowSingleOrPair(int singleFloor, int pairFloor, boolean useSingles, boolean usePairs) {
		// Lowest single or pair at or above the given ranks, alternating between singles and pairs by rank band
		long mask = 0L;

		// Low singles
		if (useSingles) {
			// Bands alternate: singles 0-6, pairs 0-4, singles 7-10, pairs 5-7, singles 11, pairs
			// 8-11. Each band's start is raised to the floor rank, so a negative floor acts as 0.
			mask = findRun(groups[5], 0 > singleFloor ? 0 : singleFloor, 7, 0, 1);
			if (mask != -1) {
				return mask;
			}
		}
		// Low pairs
		if (usePairs) {
			mask = findRun(groups[4], 0 > pairFloor ? 0 : pairFloor, 5, 0, 1);
			if (mask != -1) {
				return mask;
			}
		}
		// Middle singles
		if (useSingles) {
			mask = findRun(groups[5], 7 > singleFloor ? 7 : singleFloor, 11, 0, 1);
			if (mask != -1) {
				return mask;
			}
		}
		// Middle pairs
		if (usePairs) {
			mask = findRun(groups[4], 5 > pairFloor ? 5 : pairFloor, 8, 0, 1);
			if (mask != -1) {
				return mask;
			}
		}
		// High singles
		if (useSingles) {
			mask = findRun(groups[5], 11 > singleFloor ? 11 : singleFloor, 12, 0, 1);
			if (mask != -1) {
				return mask;
			}
		}
		// High pairs
		if (usePairs) {
			mask = findRun(groups[4], 8 > pairFloor ? 8 : pairFloor, 12, 0, 1);
			if (mask != -1) {
				return mask;
			}
		}
		return -1;
	}

	private long findRun(long hand, int rmin, int rmax, int direction, int count) {
		// Collect the first 'count' non-empty ranks in [rmin,rmax), upward (direction 0) or downward (1)
		if (hand == 0) {
			return -1;
		}
		int c = 0;
		long d = 0;
		if (direction == 0) {
			for (int i = rmin; i < rmax; i++) {
				if ((hand >> i * 4 & 0xf) > 0) {
					// Every card of each found rank is taken, and the ranks need not be adjacent.
					// Fewer than 'count' non-empty ranks in range gives -1.
					d |= hand & (15L << i * 4);
					c++;
					if (c == count) {
						return d;
					}
				}
			}
		}
		else if (direction == 1) {
			for (int i = rmax - 1; i >= rmin; i--) {
				if ((hand >> i * 4 & 0xf) > 0) {
					d |= hand & (15L << i * 4);
					c++;
					if (c == count) {
						return d;
					}
				}
			}
		}
		return -1;
	}

	private void fillLongs(long[] target, int value) {
		// Fill long array with single value
		for (int i = 0; i < target.length; i++) {
			target[i] = value;
		}
	}

	private void fillLongRange(long[] target, long value, int min, int max) {
		// Fill long array range
		for (int i = min; i < max; i++) {
			target[i] = value;
		}
	}

	private void fillInts(int[] target, int value) {
		// Fill int array with single value
		for (int i = 0; i < target.length; i++) {
			target[i] = value;
		}
	}

	/**
	 * Ranks 0-4, 5-7, 8-10 and 11 score triples 3, 4, 5 and 9, and pairs 2, 3, 4 and 5.
	 */
	private int sizeScore(int row, int column) {
		// Score of a lone triple (column 3) or pair by rank: higher ranks score more
		if (row <= 4) {
			return (column == 3) ? 3 : 2;
		} else if (row <= 7) {
			return (column == 3) ? 4 : 3;
		} else if (row <= 10) {
			return (column == 3) ? 5 : 4;
		} else {
			return (column == 3) ? 9 : 5;
		}
	}

	private int countMatching(long mask, int pattern, long filter) {
		// Sum the scores of ranks in mask whose card count in filter is flagged in pattern
		if (mask == -1)
			return 0;
		int c = 0;
		// Only ranks 0-11 are scored; top-rank cards and jokers never add.
		for (int p = 0; p < 12; p++) {
			if ((mask >> (p << 2) & 0xf) > 0) {
				int ob = 0;
				for (int ol = 0; ol < 4; ol++) {
					if ((filter >> (p * 4 + ol) & 1) > 0) {
						ob++;
					}
				}
				// pattern is a set of counts written as bits. Bit n set means ranks holding
				// exactly n cards in filter are scored, so 4 selects pairs, 8 triples and 12 both.
				if ((1 << ob & pattern) > 0) {
					c += scores[p];
				}
			}
		}
		return c;
	}

	private void computeScores() {
		// Score each rank by its triple, pair or single - ranks inside runs of triples or pairs score more
		fillInts(scores, 0);
		for (int i = 0; i < 12; i++) {
			// Triples scoring
			if ((groups[3] >> (i << 2) & 0xf) > 0) {
				// count is 1 plus the number of triple runs of length 2 or more in groups[3] that
				// start or end at this rank. With triples at ranks 3, 4 and 5, rank 3 has the runs
				// 3-4 and 3-5, so count is 3 and its score is 12 + 10 = 22.
				int count = 1;
				// Runs starting at this rank
				for (int l = 2; l < 13 - i; l++) {
					long r = findRunAt(groups[3], 3, l, i, i + l, 0);
					if (r != -1) {
						count++;
					}
				}
				// Runs ending at this rank
				for (int l = 2; l < i + 1; l++) {
					long r = findRunAt(groups[3], 3, l, i - l + 1, i + 1, 0);
					if (r != -1) {
						count++;
					}
				}
				if (count == 1) {
					scores[i] = sizeScore(i, 3);
				} else {
					scores[i] = 12 + (count - 2) * 10;
				}
			}
			// Pairs scoring
			if ((groups[4] >> (i << 2) & 0xf) > 0) {
				int count = 1;
				// Pair runs need at least three ranks, so l starts at 3. A pair that only starts
				// one three-pair run scores 10.
				for (int l = 3; l < 13 - i; l++) {
					long r = findRunAt(groups[4], 2, l, i, i + l, 0);
					if (r != -1) {
						count++;
					}
				}
				for (int l = 3; l < i + 1; l++) {
					long r = findRunAt(groups[4], 2, l, i - l + 1, i + 1, 0);
					if (r != -1) {
						count++;
					}
				}
				if (count == 1) {
					scores[i] = sizeScore(i, 2);
				} else {
					scores[i] = 10 + (count - 2) * 5;
				}
			}
			// Singles scoring
			if ((groups[5] >> (i << 2) & 0xf) > 0) {
				scores[i] = 1;
			}
		}
	}

	private long findNibbles(long hand, int floor, int low, int high, boolean atLeast, int direction) {
		// Generic: find nibbles with rank-count >= floor (atLeast=true) or == floor (atLeast=false)
		// direction=0 forward, direction=1 reverse
		if (direction == 0) {
			for (int i = low; i < high; i++) {
				int c = 0;
				for (int j = 0; j < 4; j++) {
					if ((hand >> (i * 4 + j) & 1) > 0) {
						c++;
					}
				}
				if (atLeast) {
					if (c >= floor)
						return 15L << (i * 4) & hand;
				} else {
					if (c == floor)
						return 15L << (i * 4) & hand;
				}
			}
		}
		else {
			for (int i = high - 1; i >= low; i--) {
				int c = 0;
				for (int j = 0; j < 4; j++) {
					if ((hand >> (i * 4 + j) & 1) > 0) {
						c++;
					}
				}
				if (atLeast) {
					if (c >= floor)
						return 15L << (i * 4) & hand;
				} else {
					if (c == floor)
						return 15L << (i * 4) & hand;
				}
			}
		}
		return -1;
	}

	private long packCounts(long hand) {
		// Pack per-rank card counts into consecutive nibbles (count ones per rank at 4-boundaries)
		// Used by findRunAt to build pattern masks

		long sum = 0;
		long bs = 0;
		// Each 4-bit step covers one rank, and the last step starts at bit 52, so it covers the
		// two jokers. A rank's count is rewritten as that many low bits: a nibble 1010 (two cards)
		// becomes 0011. This lets one mask test the counts of many ranks at once.
		for (int i = 0; i < 54; i += 4) {
			int c = 0;
			for (int j = 0; j < 4; j++) {
				if ((hand >> (i + j) & 1) > 0) {
					c++;
				}
			}
			bs = 0;
			for (int j = 0; j < c; j++) {
				bs |= 1L << j;
			}
			sum |= bs << i;
		}
		return sum;
	}

	private long intersect(long pattern, long filter) {
		// Intersect pattern against filter: keep lowest cardCount[i] bits in filter per rank
		if (filter == -1 || pattern == -1)
			return -1;
		long s = 0;
		// Fourteen nibbles are scanned, so the joker nibble (rank 13) is covered too.
		for (int i = 0; i < 14; i++) {
			if ((pattern >> (i << 2) & 15) != 0) {
				int c = 0;
				int t = 0;
				for (int j = 0; j < 4; j++) {
					if ((pattern >> (i * 4 + j) & 1) > 0) {
						c++;
					}
				}
				// From each matched rank, take the lowest-suited cards of filter until the
				// pattern's count for that rank is reached. A rank with fewer cards in filter than
				// in the pattern gives only the cards it has.
				for (int j = 0; j < 4; j++) {
					if ((filter >> (i * 4 + j) & 1) == 0)
						continue;
					s |= 1L << (i * 4 + j);
					t++;
					if (t >= c)
						break;
				}
			}
		}
		return s;
	}

	private long findRunAt(long hand, int floor, int length, int low, int high, int direction) {
		// Find 'length' consecutive ranks with >= floor cards in range [low,high)
		// Uses packCounts + intersect to locate positions, then maps back via filter
		if (floor <= 0 || floor > 4)
			return -1;
		if (high - low < length) return -1;
		long counts = packCounts(hand);
		// Pattern: low 'floor' bits set within each nibble
		long bits = 0;
		for (int i = 0; i < floor; i++) {
			bits |= 1L << i;
		}
		long pattern = 0;
		// The floor bits repeat in 'length' adjacent nibbles. Floor 2 with length 3 gives 0x333,
		// which matches any three adjacent ranks holding at least two cards each.
		for (int i = 0; i < length; i++) {
			pattern |= bits << (i << 2);
		}
		// window stays -1 when no window matches, and intersect passes -1 through, so a miss
		// returns -1.
		long window = -1;
		if (direction == 0) {
			// Find first matching window position forward
			for (int i = low; i < high + 1 - length; i++) {
				if ((counts >> (i << 2) & pattern) == pattern) {
					window = pattern << (i << 2);
					break;
				}
			}
		}
		else {
			// Find first matching window position reverse
			for (int i = high - length; i >= low; i--) {
				if ((counts >> (i << 2) & pattern) == pattern) {
					window = pattern << (i << 2);
					break;
				}
			}
		}
		// Intersect against actual hand bits to recover suit positions
		return intersect(window, hand);
	}

	private long findBestPairRun(long candidate, long hand) {
		// Find the pair sequence whose pair scores most outweigh the triple scores it breaks
		// Scan all set lengths, evaluate each, return highest-scoring candidate
		long b = 0;
		int highScore = 0;
		for (int l = 10; l >= 3; l--) {
			long max = 0;
			int maxScore = 0;
			for (int i = 0; i < 13 - l; i++) {
				long d = findRunAt(candidate, 2, l, i, i + l, 0);
				if (d != -1) {
					// c sums the scores of the triples the window would break, and s is the pair
					// scores minus c. Only a positive s is kept.
					int c = countMatching(d, 8, hand);
					int s = countMatching(d, 4, hand) - c;
					// A strict comparison keeps the first window on a tie, and the longer length,
					// since lengths go from long to short. If nothing scores above zero, the
					// method returns 0, not -1.
					if (s > maxScore) {
						max = d;
						maxScore = s;
					}
				}
			}
			if (maxScore > highScore) {
				b = max;
				highScore = maxScore;
			}
		}
		return b;
	}

	private long findBestRun(long candidate, long hand) {
		// Find the single sequence that breaks the fewest scored pairs and triples
		// Scan all run lengths (5-12), return highest-scoring candidate
		long b = 0;
		int highScore = 0;
		for (int l = 12; l >= 5; l--) {
			long max = 0;
			int maxScore = 0;
			// i + l stays at most 12, so sequences use ranks 0-11 only.
			for (int i = 0; i < 13 - l; i++) {
				long d = findRunAt(candidate, 1, l, i, i + l, 0);
				if (d != -1) {
					// The score is the run length minus the scores of the pairs and triples it
					// would break. A five-card run through a lone pair at rank 2 scores 5 - 2 = 3.
					int c = l - countMatching(d, 12, hand);
					if (c > maxScore) {
						max = d;
						maxScore = c;
					}
				}
			}
			if (maxScore > highScore) {
				b = max;
				highScore = maxScore;
			}
		}
		return b;
	}

	private void splitGroups(long hand) {
		// Classify hand into groups: [0]=jokers, [1]=top-rank cards, [2]=four of a kind,
		// [3]=triples, [4]=pairs, [5]=singles
		fillLongRange(groups, 0, 0, 6);
		long remaining = hand;
		// Group 0: jokers (bits 52-53)
		groups[0] = hand & (3L << 52);
		// Group 1: top-rank cards (bits 48-51)
		groups[1] = hand & (15L << 48);
		// Jokers and top-rank cards are kept out of the counted ranks, so they never form fours,
		// triples, pairs or singles here.
		remaining = hand & ~(3L << 52);
		remaining = remaining & ~(15L << 48);
		// Counts are matched exactly, 4 then 3 then 2, into groups[2], [3] and [4], so each rank
		// lands in exactly one group.
		for (int i = 4; i > 1; i--) {
			long found = findNibbles(remaining, i, 0, 12, false, 0);
			while (found != -1) {
				groups[2 + (4 - i)] |= found;
				remaining &= ~found;
				found = findNibbles(remaining, i, 0, 12, false, 0);
			}
		}
		// Everything else goes to group 5 (singles)
		groups[5] = remaining;
	}

	private void computeGroupCounts() {
		// Count the groups, and how many remain once triples take kickers
		int tripleSeqCount = 0;
		for (int i = 6; i < 9; i++) {
			if (groups[i] != 0) {
				tripleSeqCount++;
			}
		}
		groupCounts[6] = tripleSeqCount;
		int pairSeqCount = 0;
		for (int i = 9; i < 12; i++) {
			if (groups[i] != 0) {
				pairSeqCount++;
			}
		}
		groupCounts[7] = pairSeqCount;
		int singleSeqCount = 0;
		for (int i = 12; i < 16; i++) {
			if (groups[i] != 0) {
				singleSeqCount++;
			}
		}
		groupCounts[8] = singleSeqCount;
		// Each single is one bit, each pair two and each triple three, so bit counts divide into
		// group counts. Top-rank cards and jokers count as one group each, whatever their number.
		groupCounts[5] = countBitsInRange(groups[5], 0, 48);
		groupCounts[4] = countBitsInRange(groups[4], 0, 48) >> 1;
		groupCounts[3] = countBitsInRange(groups[3], 0, 48) / 3;
		groupCounts[2] = countBitsInRange(groups[2], 0, 48) >> 2;
		groupCounts[1] = groups[1] == 0 ? 0 : 1;
		groupCounts[0] = groups[0] == 0 ? 0 : 1;

		groupTotal = 0;
		for (int i = 0; i < 9; i++) {
			groupTotal += groupCounts[i];
		}
		// remainingGroups starts at groupTotal and drops by one each time a triple or a triple run
		// absorbs a kicker.
		remainingGroups = groupTotal;
		int singleCount = groupCounts[5];
		int pairCount = groupCounts[4];
		// A lone joker can serve as a single kicker.
		if (countBitsInRange(groups[0], 52, 54) == 1) {
			singleCount++;
		}
		if (countBitsInRange(groups[1], 48, 52) == 1) {
			singleCount += 1;
		} else if (countBitsInRange(groups[1], 48, 52) == 2) {
			pairCount += 1;
		} else if (countBitsInRange(groups[1], 48, 52) == 3) {
			if (pairCount > 0) {
				pairCount -= 1;
				remainingGroups -= 1;
			} else if (singleCount > 0) {
				singleCount -= 1;
				remainingGroups -= 1;
			}
		}
		for (int i = 0; i < groupCounts[6]; i++) {
			// A triple run takes one kicker per triple, either all pairs or all singles. A run of
			// two triples plus two singles gives groupTotal 3 and remainingGroups 2.
			int required = countBitsInRange(groups[6 + i], 0, 48) / 3;
			if (pairCount >= required) {
				pairCount -= required;
				remainingGroups -= 1;
			} else if (singleCount >= required) {
				singleCount -= required;
				remainingGroups -= 1;
			}
		}
		// Lone triples take a pair before a single. One triple, one pair and one single give
		// groupTotal 3 and remainingGroups 2.
		for (int i = 0; i < groupCounts[3]; i++) {
			if (pairCount > 0) {
				pairCount -= 1;
				remainingGroups -= 1;
			} else if (singleCount > 0) {
				singleCount -= 1;
				remainingGroups -= 1;
			}
		}
	}

	private void decompose() {
		// Decompose hand into 16 groups: sequences first, then the basic groups of what is left
		long remainingHand = remaining;
		// All 16 groups are cleared, so sequence slots left unfilled stay 0.
		fillLongRange(groups, 0, 0, groups.length);
		// Loop 1: extract up to four single sequences
		for (int i = 0; i < 4; i++) {
			// The remainder is reclassified and rescored on every pass, so each run is chosen
			// against the counts left by the runs already taken.
			splitGroups(remainingHand);
			computeScores();
			// Summing groups 3-5 equals their union, because splitGroups keeps them disjoint.
			// Fours, top-rank cards and jokers therefore never enter a single sequence.
			long best = findBestRun(groups[3] + groups[4] + groups[5], remainingHand);
			if (best == -1)
				break;
			groups[12 + i] = best;
			remainingHand -= best;
		}
		// Loop 2: extract up to three pair sequences
		for (int i = 0; i < 3; i++) {
			splitGroups(remainingHand);
			computeScores();
			// Pair sequences draw only on triples and pairs, so a triple can give two of its cards
			// to one.
			long best = findBestPairRun(groups[3] + groups[4], remainingHand);
			if (best == -1)
				break;
			groups[9 + i] = best;
			remainingHand -= best;
		}
		// Loop 3: extract triple sequences by decreasing length
		int runCount = 0;
		// Longer triple runs are tried first. Once a run is removed its ranks hold no cards, so
		// later windows cannot reuse them.
		for (int i = 6; i >= 2; i--) {
			for (int k = 0; k < 13 - i; k++) {
				// groups[0]-[2] hold the jokers, top-rank cards and fours of the remainder, none
				// of which a pair sequence takes. Subtracting them keeps those cards out of triple
				// runs.
				long seq = findRunAt(remainingHand - groups[0] - groups[1] - groups[2], 3, i, k, k + i, 0);
				if (seq != -1) {
					// Runs are stored in order from groups[6]; computeGroupCounts relies on this
					// when it reads groups[6 + i].
					groups[6 + runCount] = seq;
					remainingHand -= seq;
					runCount++;
				}
			}
		}
		// Groups 0-5 are rebuilt from whatever no sequence took.
		splitGroups(remainingHand);
	}

	private int maxCountIndex(long hand, int min) {
		// Highest rank holding at least 'min' cards
		if (hand == 0)
			return -1;
		// The scan starts at rank 12, so top-rank cards count and jokers never do.
		for (int i = 12; i >= 0; i--) {
			if (countBitsInRange(hand, i << 2, (i << 2) + 4) >= min) {
				return i;
			}
		}
		return -1;
	}

	private boolean canPlayAll() {
		// Check whether the whole hand can be played at once
		if (groupTotal == 1) {
			return true;
		}
		if (groupCounts[3] == 1) {
			// Triple + 1 single
			if (cardCount - 3 == 1) {
				return true;
			}
			// Triple + a pair or two top-rank cards
			if (cardCount - 3 == 2 && (groupCounts[4] == 1 || countBitsInRange(groups[1], 48, 52) == 2)) {
				return true;
			}
		}
		if (countBitsInRange(groups[1], 48, 52) == 3) {
			// Three top-rank cards + 1 single
			if (cardCount - 3 == 1) {
				return true;
			}
			// Three top-rank cards + a pair
			if (cardCount - 3 == 2 && groupCounts[4] == 1) {
				return true;
			}
		}
		for (int i = 6; i < 9; i++) {
			int groupLimit = countBitsInRange(groups[i], 0, 48) / 3;
			if (groupLimit == 0) {
				continue;
			}
			// Triple sequence + 1 single per triple
			if (cardCount - groupLimit * 3 == groupLimit) {
				return true;
			}
			// Triple sequence + 1 pair per triple
			if (cardCount - groupLimit * 3 == groupLimit * 2 && groupCounts[4] + (countBitsInRange(groups[1], 48, 52) == 2 ? 1 : 0) == groupLimit) {
				return true;
			}
			// Only the first non-empty triple run is checked.
			return false;
		}
		return false;
	}

	/**
	 * groupIndex here is a play kind from playKind, the same index as limits.
	 */
	private int highestRank(int groupIndex, long hand) {
		// Highest rank of the cards for the given play kind
		if (hand == 0) {
			return -1;
		}
		switch (groupIndex) {
			case 0: {
				if ((hand >> 52 & 3) == 3) {
					return 16;
				} else {
					return maxCountIndex(hand, 4);
				}
			}
			case 1: case 2: {
				return maxCountIndex(hand, 3);
			}
			case 3: case 4: {
				return maxCountIndex(hand, 2);
			}
			case 5: case 6: {
				// A lone joker gives 13 (bit 52) or 14 (bit 53), as in computeLimits.
				if ((hand >> 52 & 3) > 0) {
					return 12 + (int) (hand >> 52 & 3);
				} else {
					return maxCountIndex(hand, 1);
				}
			}
		}
		return -1;
	}

	private int playKind(int groupIndex, long hand) {
		// Play kind of a group (index into limits)
		if (hand == 0) {
			return -1;
		}
		switch (groupIndex) {
			case 0: {
				// Both jokers count as the bomb kind; a lone joker counts as a single.
				if (hand >> 52 == 3) {
					return 0;
				} else {
					return 6;
				}
			}
			case 1: {
				// One to four top-rank cards map to single, pair, triple and bomb.
				int count = countBitsInRange(hand, 48, 52);
				if (count == 1) {
					return 6;
				}
				if (count == 2) {
					return 4;
				}
				if (count == 3) {
					return 2;
				}
				if (count == 4) {
					return 0;
				}
				return 0;
			}
			case 2: {
				// four of a kind
				return 0;
			}
			case 3: {
				// triple
				return 2;
			}
			case 4: {
				// pair
				return 4;
			}
			case 5: {
				// single
				return 6;
			}
			case 9: case 10: case 11: {
				// pair sequences
				return 3;
			}
			case 12: case 13: case 14: case 15: {
				// single sequences
				return 5;
			}
			case 6: case 7: case 8: {
				// triple sequences
				return 1;
			}
		}
		return -1;
	}

	private boolean isUnbeatable(int groupIndex, long hand) {
		// Whether no opponent can beat this group
		if (hand == 0) {
			return false;
		}
		// Several fours, triples, pairs or singles are not one play, so such a group is never
		// counted as unbeatable.
		if (groupIndex >= 2 && groupIndex <= 5 && countBits(hand) / (6 - groupIndex) > 1) {
			return false;
		}
		int handLimit = playKind(groupIndex, hand);
		int index = highestRank(handLimit, hand);
		// A farmer compares only against the landlord; the landlord must match or top both
		// farmers. An equal rank counts as unbeatable.
		if (game.landlord != this.seat) {
			return index >= game.players[game.landlord].limits[handLimit];
		} else {
			return index >= game.players[(this.seat + 2) % 3].limits[handLimit] && index >= game.players[(this.seat + 1) % 3].limits[handLimit];
		}
	}

	private long findIn(int groupIndex, long source, int low, int high, int direction) {
		// Find groups matching kind at specified rank range and direction
		if (groupIndex < 2 || groupIndex > 5) {
			return -1;
		}
		// The exact counts are 4, 3, 2 and 1 for groups 2, 3, 4 and 5. A rank holding more or
		// fewer cards does not match.
		long d = findNibbles(source, 6 - groupIndex, low, high, false, direction);
		if (d > 0) {
			return d;
		}
		return -1;
	}

	private boolean tryFeedPartner(int partner) {
		// Feed the partner, which has one group left, a low play of its kind
		int i = -1;
		long m = 0L;
		// The partner's first non-empty basic group among 0-5 is used, and c is the lowest rank in
		// it.
		for (int i3 = 0; i3 < 6; i3++) {
			if (game.players[partner].groups[i3] > 0) {
				i = i3;
				break;
			}
		}
		// A partner left with only a sequence gets no help here.
		if (i == -1)
			return false;
		int c = 0;
		for (int i3 = 0; i3 < 12; i3++) {
			if ((game.players[partner].groups[i] >> i3 * 4 & 15) > 0) {
				c = i3;
				break;
			}
		}
		switch (i) {
			case 0: {
				if ((game.players[partner].groups[0] >> 52 & 3) == 3) {
					return false;
				}
				// Partner holds a joker: lead our lowest card
				if ((m = findNibbles(remaining, 1, 0, 13, true, 0)) != -1) {
					chosen = m;
					return true;
				}
				break;
			}
			// Single below the partner's rank
			case 5: {
				if ((m = findNibbles(remaining, 1, 0, c, true, 0)) != -1) {
					chosen = m;
					return true;
				}
				break;
			}
			// Triple below the partner's rank, else a pair
			case 3: {
				// If no triple is found, control falls through to the pair search of case 4.
				if ((m = findNibbles(remaining, 3, 0, c, true, 0)) != -1) {
					chosen = m;
					return true;
				}
			}
			// Pair below the partner's rank
			case 4: {
				if ((m = findNibbles(remaining, 2, 0, c, true, 0)) != -1) {
					chosen = m;
					return true;
				}
				break;
			}
			case 1: {
				switch (countBitsInRange(game.players[partner].groups[1], 48, 52)) {
					case 1: {
						if ((m = findNibbles(remaining, 1, 0, 12, true, 0)) != -1) {
							chosen = m;
							return true;
						}
						return false;
					}
					case 2: {
						if ((m = findNibbles(remaining, 2, 0, 12, true, 0)) != -1) {
							chosen = m;
							return true;
						}
						return false;
					}
					case 3: {
						if ((m = findNibbles(remaining, 3, 0, 12, true, 0)) != -1) {
							chosen = m;
							return true;
						}
						return false;
					}
				}
				break;
			}
		}
		return false;
	}

	private boolean tryBlock(int opponent) {
		// Opponent with one single or pair left: lead around its rank
		int i = 0;
		int type = 0;
		int c = 0;
		long s = 0L;
		for (int i3 = 0; i3 < 16; i3++) {
			if (game.players[opponent].groups[i3] > 0) {
				i = i3;
				type = playKind(i, game.players[opponent].groups[i]);
				// c is the opponent's highest rank for its kind, used as the floor of the singles
				// or pairs search.
				c = game.players[opponent].limits[type];
				break;
			}
		}
		// Single or pair
		if (type == 4 || type == 6) {
			if (game.players[opponent].cardCount == 1) {
				if (pickFromGroups()) {
					return true;
				}
				if ((s = findLowSingleOrPair(c, 0, true, true)) != -1) {
					chosen = s;
					return true;
				}
				if (pickAny()) {
					return true;
				}
			}
			if (game.players[opponent].cardCount == 2) {
				if (pickFromGroups()) {
					return true;
				}
				if ((s = findLowSingleOrPair(0, c, true, true)) != -1) {
					chosen = s;
					return true;
				}
				if ((s = findNibbles(remaining, 1, 0, c, true, 0)) != -1) {
					chosen = s;
					return true;
				}
				if (pickAny()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryFinishFollow(int play) {
		// With one group left, play the whole hand if it beats the lead
		if (groupTotal == 1) {
			int handRank = game.getCardRank(remaining);
			switch (play & 0xf) {
				case 1: {
					// The answer must be the same kind at a higher rank field, and for runs (kinds
					// 6-8) the same length too. Kinds 13 and 14 answer any of these leads. Kinds
					// 4, 5 and 9-12 get no whole-hand answer.
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)) {
						chosen = remaining;
						return true;
					}
					else if ((handRank & 0xf) == 13 || (handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
				case 2: {
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)) {
						chosen = remaining;
						return true;
					}
					else if ((handRank & 0xf) == 13 || (handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
				case 3: {
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)) {
						chosen = remaining;
						return true;
					}
					else if ((handRank & 0xf) == 13 || (handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
				case 6: {
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)
							&& (play >> 8 & 0xf) == (handRank >> 8 & 0xf)) {
						chosen = remaining;
						return true;
					}
					else if ((handRank & 0xf) == 13 || (handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
				case 7: {
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)
							&& (play >> 8 & 0xf) == (handRank >> 8 & 0xf)) {
						chosen = remaining;
						return true;
					}
					else if ((handRank & 0xf) == 13 || (handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
				case 8: {
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)
							&& (play >> 8 & 0xf) == (handRank >> 8 & 0xf)) {
						chosen = remaining;
						return true;
					}
					else if ((handRank & 0xf) == 13 || (handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
				case 13: {
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)) {
						chosen = remaining;
						return true;
					}
					if ((handRank & 0xf) == 14) {
						chosen = remaining;
						return true;
					}
				}
				break;
			}
		}
		return false;
	}

	private boolean tryRocketAnswer(int leader, int play) {
		// With two groups left, answer with the rocket
		if (groupTotal == 2 || remainingGroups == 2) {
			if ((groups[0] >> 52 & 3) == 3) {
				chosen = groups[0];
				return true;
			}
		}
		return false;
	}

	private boolean tryBombAnswer(int leader, int play) {
		// With two groups left, answer with a bomb of four top-rank cards or a high enough four of a kind
		if (groupTotal == 2 || remainingGroups == 2) {
			if (countBitsInRange(groups[1], 48, 52) == 4 && (play & 0xf) != 14) {
				chosen = groups[1];
				return true;
			}
			if (groups[2] > 0 && (play & 0xf) != 14) {
				// Direction 1 returns the highest four of a kind.
				long mask = findIn(2, groups[2], 0, 12, 1);
				if (mask != -1 && maxCountIndex(mask, 1) + 1 > (play >> 4 & 0xf)) {
					chosen = mask;
					return true;
				}
			}

		}
		return false;
	}

	private boolean tryPassPartner(int leader, int play) {
		// The partner led something bigger than a pair and we have more than two groups: pass
		if (this.seat == game.landlord || leader == game.landlord || (play & 0xf) <= 2 || groupTotal <= 2)
			return false;
		chosen = 0;
		return true;
	}

	private boolean tryCandidate(long mask, int leader, int other, int safety) {
		// Play the candidate or a bomb when the leader is close to finishing; against the partner only when we are
		if (this.seat == game.landlord || leader != other)
		{
			// The candidate or a bomb is used only when the leader has fewer than three groups
			// left after kickers.
			if (game.players[leader].remainingGroups < 3) {
				if (mask != -1) {
					chosen = mask;
					return true;
				}
				if (tryBombs(safety)) {
					return true;
				}
			}
		}
		else if (groupTotal <= 2) {
			if (mask != -1) {
				chosen = mask;
				return true;
			}
		}
		return false;
	}

	private boolean tryCandidates(long mask, int leader, int other, int safety, int play) {
		// Play the candidate; if the leader is close to finishing, fall back on bombs or the game's search
		if (this.seat == game.landlord || leader != other) {
			if (mask != -1) {
				chosen = mask;
				return true;
			}
			// Unlike tryCandidate, any candidate is played at once, and the fallbacks start only
			// when the leader has fewer than two groups left.
			if (game.players[leader].remainingGroups < 2) {
				if (tryBombs(safety)) {
					return true;
				}

				if (tryGameSearch(play)) {
					return true;
				}
			}
		}
		else if (groupTotal <= 2) {
			if (mask != -1) {
				chosen = mask;
				return true;
			}
		}
		return false;
	}

	private boolean tryBombs(int safetyFlags) {
		// Fall back on the bombs allowed by the flags: four of a kind (1), four top-rank cards (2), rocket (4)
		long mask = 0L;
		if ((safetyFlags & 1) == 1 && (mask = findNibbles(groups[2], 4, 0, 12, false, 0)) != -1) {
			chosen = mask;
			return true;
		}
		if ((safetyFlags >> 1 & 1) == 1 && countBitsInRange(groups[1], 48, 52) == 4) {
			chosen = groups[1];
			return true;
		}
		if ((safetyFlags >> 2 & 1) == 1 && ((groups[0] >> 52 & 3) == 3)) {
			chosen = groups[0];
			return true;
		}
		return false;
	}

	private boolean tryGameSearch(int play) {
		// Fall back on the game's search for a play of the lead's kind
		long mask = 0L;
		if ((play & 0xf) == 3)
			mask = game.pickTriple((byte) this.seat, (play >> 4 & 0xf) + 2);
		if ((play & 0xf) == 4)
			mask = game.pickTripleWithSingle((byte) this.seat, (play >> 4 & 0xf) + 2);
		if ((play & 0xf) == 5)
			mask = game.pickTripleWithPair((byte) this.seat, (play >> 4 & 0xf) + 2);
		if ((play & 0xf) == 6)
			mask = game.pickSequence((byte) this.seat, (play >> 4 & 0xf) + 2, play >> 8 & 0xf);
		if ((play & 0xf) == 7)
			mask = game.pickPairSequence((byte) this.seat, (play >> 4 & 0xf) + 2, play >> 8 & 0xf);
		if ((play & 0xf) == 8)
			mask = game.pickTripleSequence((byte) this.seat, (play >> 4 & 0xf) + 2, play >> 8 & 0xf);
		if ((play & 0xf) == 9)
			mask = game.pickTripleWithSingles((byte) this.seat, (play >> 4 & 0xf) + 2, play >> 8 & 0xf);
		if ((play & 0xf) == 10)
			mask = game.pickTripleWithPairs((byte) this.seat, (play >> 4 & 0xf) + 2, play >> 8 & 0xf);
		// Kinds outside 3-10 would leave mask at 0 and report success with an empty play. Callers
		// pass only kinds 3 to 10.
		if (mask != -1) {
			chosen = mask;
			return true;
		}
		return false;
	}

	private boolean tryStopLeader(int leader, int safetyFlags, int rmax, int count) {
		// Leader close to finishing: beat it with a bomb or any higher cards of the hand
		if (game.players[leader].remainingGroups < 2) {
			long mask = 0L;
			if (tryBombs(safetyFlags))
				return true;
			// This search runs through rank 13, so jokers count here. For a single at rank 14, the
			// bit-53 joker replaces any result.
			mask = findSubset(remaining, rmax, 14, count, 0);
			if (rmax == 14 && count == 1 && (groups[0] >> 53 & 1) > 0) {
				mask = 1L << 53;
			}
			if (mask != -1) {
				chosen = mask;
				return true;
			}
		}
		return false;
	}

	private long findCardsFrom(long candidate, int rmax, int count, int direction) {
		// Take 'count' cards of a rank from rmax up; singles may fall back on a lone joker
		long mask = 0L;
		// Ranks stop below 13, so jokers are reached only through the branch below.
		if ((mask = findSubset(candidate, rmax, 13, count, direction)) != -1) {
			return mask;
		}
		// Singles: use a joker unless both jokers are held
		if (count == 1 && (groups[0] >> 52 & 3) > 0 && (groups[0] >> 52 & 3) != 3) {
			if (rmax < 14) {
				for (int i = 52; i < 54; i++) {
					if ((groups[0] >> i & 1) > 0)
						return 1L << i;
				}
			}
			// A lead at rank field 14 can only be met by the bit-53 joker.
			if (rmax == 14 && (groups[0] >> 53 & 1) != 0) {
				mask = 1L << 53;
				return mask;
			}
		}
		return -1;
	}

	private boolean tryCandidateOrStop(long candidate, int rmax, int leader, int count) {
		// Play the candidate, else beat the leader outright if it is close to finishing
		if (candidate != -1) {
			chosen = candidate;
			return true;
		}
		if (tryStopLeader(leader, 7, rmax, count)) {
			return true;
		}
		return false;
	}

	private long findSubset(long candidate, int rmin, int rmax, int count, int direction) {
		// Take 'count' cards from the first rank in [rmin,rmax) that holds that many, upward (0) or downward (1)
		long mask = 0L;
		int n = 0;
		if (direction == 0) {
			for (int i = rmin; i < rmax; i++) {
				mask = 0L;
				n = 0;
				if ((candidate >> (i << 2) & 15) > 0) {
					// Cards are taken from the lowest suit bit up. A rank with fewer than 'count'
					// cards is skipped, and its partial mask is reset at the next rank.
					for (int j = 0; j < 4; j++) {
						if ((candidate >> (i * 4 + j) & 1) > 0) {
							n++;
							mask |= 1L << (i * 4 + j);
							if (n == count) {
								return mask;
							}
						}
					}
				}
			}
		}
		if (direction == 1) {
			for (int i = rmax - 1; i >= rmin; i--) {
				mask = 0L;
				n = 0;
				if ((candidate >> (i << 2) & 15) > 0) {
					for (int j = 0; j < 4; j++) {
						if ((candidate >> (i * 4 + j) & 1) > 0) {
							n++;
							mask |= 1L << (i * 4 + j);
							if (n == count) {
								return mask;
							}
						}
					}
				}
			}
		}
		return -1;
	}

	private boolean tryOverPartner(long candidate, int leader, int other) {
		// Beat the partner only when we are nearly done
		if (this.seat != game.landlord && leader == other && groupTotal <= 2) {
			if (candidate != -1) {
				chosen = candidate;
				return true;
			}
		}
		return false;
	}

	private boolean tryBeatSingle(int rmax, int leader, int other) {
		// Beat a single, depending on who led and where the landlord sits
		long mask = findCardsFrom(groups[5] + groups[1] + groups[0], rmax, 1, 0);
		if (leader == game.landlord) {
			if (this.seat == (leader + 1) % 3 && tryCandidateOrStop(mask, rmax, leader, 1))
				return true;
			if (this.seat == (leader + 2) % 3) {
				long m = -1;
				// The seat after the other farmer first tries a single of rank 7 or above, then
				// its highest single at or above the lead.
				if ((m = findSubset(groups[5], rmax > 7 ? rmax : 7, 12, 1, 0)) != -1) {
					chosen = m;
					return true;
				}
				if ((m = findSubset(groups[5], rmax, 12, 1, 1)) != -1) {
					chosen = m;
					return true;
				}
				if (mask != -1) {
					chosen = mask;
					return true;
				}
			}
		}
		if (leader == (game.landlord + 1) % 3) {
			if (this.seat == game.landlord && tryCandidateOrStop(mask, rmax, leader, 1))
				return true;
			if (this.seat == (game.landlord + 2) % 3) {
				if (tryOverPartner(mask, leader, other)) {
					return true;
				}
				// This is the landlord's highest lone single; groups[5] never holds jokers.
				int r = highestRank(6, game.players[game.landlord].groups[5]);
				if (r >= rmax) {
					long m = -1;
					if ((m = findSubset(groups[5], r, 12, 1, 0)) != -1) {
						chosen = m;
						return true;
					}
					if (rmax < 8) {
						if ((m = findSubset(groups[5], rmax > 7 ? rmax : 7, 12, 1, 1)) != -1) {
							chosen = m;
							return true;
						}
					}
				}
			}
		}
		if (leader == (game.landlord + 2) % 3) {
			if (this.seat == game.landlord && tryCandidateOrStop(mask, rmax, leader, 1))
				return true;
			if (this.seat == (game.landlord + 1) % 3) {
				if (tryOverPartner(mask, leader, other)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryBeatPair(int rmax, int leader, int other) {
		// Beat a pair, depending on who led and where the landlord sits
		long candidate = groups[4] + groups[9] + groups[10] + groups[11];
		long mask = findCardsFrom(candidate + groups[1], rmax, 2, 0);
		if (leader == game.landlord) {
			if (this.seat == (leader + 1) % 3 && tryCandidateOrStop(mask, rmax, leader, 2))
				return true;
			if (this.seat == (leader + 2) % 3) {
				long m = -1;
				if ((m = findSubset(candidate, rmax > 7 ? rmax : 7, 12, 2, 0)) != -1) {
					chosen = m;
					return true;
				}
				if ((m = findSubset(candidate, rmax, 12, 2, 1)) != -1) {
					chosen = m;
					return true;
				}
				if (mask != -1) {
					chosen = mask;
					return true;
				}
			}
		}
		if (leader == (game.landlord + 1) % 3) {
			if (this.seat == game.landlord && tryCandidateOrStop(mask, rmax, leader, 2))
				return true;
			if (this.seat == (game.landlord + 2) % 3) {
				if (tryOverPartner(mask, leader, other)) {
					return true;
				}
				int r = highestRank(4, game.players[game.landlord].groups[4] + game.players[game.landlord].groups[9]
						+ game.players[game.landlord].groups[10] + game.players[game.landlord].groups[11]);
				if (r >= rmax) {
					long m = -1;
					if ((m = findSubset(candidate, r, 12, 2, 0)) != -1) {
						chosen = m;
						return true;
					}
					if (rmax < 8) {
						if ((m = findSubset(candidate, rmax > 7 ? rmax : 7, 12, 2, 1)) != -1) {
							chosen = m;
							return true;
						}
					}
				}
			}
		}
		if (leader == (game.landlord + 2) % 3) {
			if (this.seat == game.landlord && tryCandidateOrStop(mask, rmax, leader, 2))
				return true;
			if (this.seat == (game.landlord + 1) % 3) {
				if (tryOverPartner(mask, leader, other)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryStopNext(int play) {
		// If the next player is an opponent with one group that beats the lead, play above it
		if ((this.seat + 1) % 3 == game.landlord || this.seat == game.landlord) {
			if (game.players[(this.seat + 1) % 3].groupTotal == 1) {
				if ((play & 0xf) == 1 || (play & 0xf) == 2 || (play & 0xf) == 3) {
					int handRank = game.getCardRank(game.handCards[(this.seat + 1) % 3]);
					if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)) {
						long mask = 0;
						if ((play & 0xf) == 1) {
							// The play must reach that opponent's own rank, so its last group
							// cannot follow.
							if ((mask = findCardsFrom(remaining, handRank >> 4 & 0xf, 1, 0)) != -1) {
								chosen = mask;
								return true;
							}
							if (tryBombs(7)) {
								return true;
							}
						}
						if ((play & 0xf) == 2) {
							if ((mask = findCardsFrom(remaining, handRank >> 4 & 0xf, 2, 0)) != -1) {
								chosen = mask;
								return true;
							}
							if (tryBombs(7)) {
								return true;
							}
						}
					}
				}
			}
		} else if (game.players[(this.seat + 1) % 3].groupTotal == 1){
			int handRank = game.getCardRank(game.handCards[(this.seat + 1) % 3]);
			if ((handRank & 0xf) == (play & 0xf) && (handRank >> 4 & 0xf) > (play >> 4 & 0xf)) {
				return false;
			}
		}
		return false;
	}

	private boolean tryFinish() {
		// If hand is winnable, play all remaining cards
		if (groupTotal == 1) {
			chosen = remaining;
			return true;
		}
		if (remainingGroups == 1 && canPlayAll()) {
			chosen = remaining;
			return true;
		}
		return false;
	}

	private boolean tryRocketLead() {
		// With two groups left, play the rocket first
		if (groupTotal == 2 || remainingGroups == 2) {
			if ((groups[0] >> 52 & 3) == 3) {
				chosen = groups[0];
				return true;
			}
		}
		return false;
	}

	private boolean tryUnbeatable() {
		// If all groups but one are unbeatable, lead one of them
		int c = 0;
		for (int i1 = 0; i1 < 16; i1++) {
			long mask = 0;
			if (i1 >= 2 && i1 <= 5 && groupCounts[i1] > 1) {
				long source = groups[i1];
				mask = findIn(i1, source, 0, 12, 1);
				// Direction 1 tries the highest group of the kind first.
				while (mask > 0 && !isUnbeatable(i1, mask)) {
					source -= mask;
					mask = findIn(i1, source, 0, 12, 1);
				}
				if (mask > 0) {
					chosen = mask;
					c += 1;
				}
				continue;
			}
			if (groups[i1] != 0 && isUnbeatable(i1, groups[i1])) {
				chosen = groups[i1];
				c += 1;
			}
		}
		// This succeeds when every group but at most one is unbeatable. chosen then holds the last
		// unbeatable group found.
		if (c + 1 >= groupTotal) {
			return true;
		}
		chosen = 0;
		return false;
	}

	private boolean tryFourAndKickers() {
		// With three groups left: keep the rocket, or play a four of a kind with its kickers unless it is unbeatable
		if (groupTotal == 3) {
			if ((groups[0] >> 52 & 3) == 3) {
				pickSecondary();
				return true;
			}
			if (groupCounts[2] == 1) {
				boolean canGoOut = false;
				// A four of a kind with two singles, two pairs, or a pair plus top-rank cards can
				// go out together. If the four is unbeatable it is kept, and something else is
				// led.
				if (cardCount - 4 == 2) {
					canGoOut = true;
				} else if (cardCount - 4 == 4 && groupCounts[4] == 2) {
					canGoOut = true;
				} else if (cardCount - 4 == 4 && groupCounts[1] == 1 && groupCounts[4] == 1) {
					canGoOut = true;
				}
				if (canGoOut) {
					if (isUnbeatable(2, groups[2])) {
						pickSecondary();
						return true;
					}
					chosen = remaining;
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryHelpPartner() {
		// Help the partner when it has one group left
		if (this.seat != game.landlord) {
			int partner = 0;
			for (int i1 = 1; i1 < 3; i1++) {
				if ((this.seat + i1) % 3 == game.landlord) {
					continue;
				}
				partner = (this.seat + i1) % 3;
				break;
			}
			if (game.players[partner].groupTotal == 1) {
				// Help is skipped when the landlord plays next and is itself down to one group.
				if ((this.seat + 1) % 3 != game.landlord || game.players[game.landlord].groupTotal > 1) {
					if (tryFeedPartner(partner)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean tryBlockOpponent() {
		// Block an opponent that has one group left
		int i = -1;
		for (int i2 = 1; i2 < 3; i2++) {
			if (game.players[(this.seat + i2) % 3].groupTotal == 1) {
				i = (this.seat + i2) % 3;
				break;
			}
		}
		if (i != -1) {
			// This acts only when that seat is an opponent.
			if (game.landlord == i || this.seat == game.landlord) {
				if (tryBlock(i))
					return true;
			}
		}
		return false;
	}

	private boolean tryFarmerLead() {
		// Farmers lead a sequence, or a kind the landlord does not hold
		long mask = 0L;
		if (this.seat != game.landlord) {
			if (pickFromGroups())
				return true;
			// Landlord has no pairs: lead a pair
			if (game.players[game.landlord].groups[4] == 0) {
				mask = findLowSingleOrPair(0, 0, false, true);
			}
			// Landlord has no singles: lead a single
			if (game.players[game.landlord].groups[5] == 0) {
				mask = findLowSingleOrPair(0, 0, true, false);
			}
			if (mask > 0) {
				chosen = mask;
				return true;
			}
		}
		return false;
	}

	private boolean tryTwoGroups() {
		// With two groups left, lead the strongest group
		long mask = 0L;
		if (groupTotal == 2) {
			if (pickFromGroups()) {
				return true;
			}
			if (groups[0] != 0) {
				chosen = groups[0];
				return true;
			}
			if (groups[1] != 0) {
				chosen = groups[1];
				return true;
			}
			if (groups[2] != 0) {
				if ((mask = findIn(2, groups[2], 0, 12, 1)) != -1) {
					chosen = mask;
					return true;
				}
			}
			if (groups[4] != 0) {
				if ((mask = findIn(4, groups[4], 0, 12, 1)) != -1) {
					chosen = mask;
					return true;
				}
			}
			if (groups[5] != 0) {
				if ((mask = findIn(5, groups[5], 0, 12, 1)) != -1) {
					chosen = mask;
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryThreeGroups() {
		// With three groups left, lead the lowest of the kind held twice
		if (groupTotal == 3) {
			if (groups[0] == 0 && groups[1] == 0) {
				if (groupCounts[4] == 1 && groupCounts[5] == 2) {
					chosen = findIn(5, groups[5], 0, 12, 0);
					return true;
				} else if (groupCounts[4] == 2 && groupCounts[5] == 1) {
					chosen = findIn(4, groups[4], 0, 12, 0);
					return true;
				}
			} else {
				int topCount = countBitsInRange(groups[1], 48, 52);
				int jokerCount = countBitsInRange(groups[0], 52, 54);
				if (groupCounts[4] == 1 && groupCounts[5] == 1) {
					if (topCount >= 2) {
						chosen = findIn(4, groups[4], 0, 12, 0);
						return true;
					} else {
						chosen = findIn(5, groups[5], 0, 12, 0);
						return true;
					}
				}
				if (groupCounts[4] == 1 && topCount > 0 && jokerCount > 0) {
					chosen = groups[1];
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryBeforeLandlord() {
		// When the landlord plays next: lead a sequence, a low pair if the landlord lacks a kind,
		// else a single or pair at or above the landlord's highest
		long mask = 0L;
		if ((this.seat + 1) % 3 == game.landlord) {
			if (pickFromGroups())
				return true;
			// Landlord has no singles: lead a low pair
			if (game.players[game.landlord].groups[5] == 0) {
				mask = findIn(4, groups[4], 0, 12, 0);
				if (mask != -1) {
					chosen = mask;
					return true;
				}
			} else if (game.players[game.landlord].groups[4] == 0) {
				mask = findIn(4, groups[4], 0, 12, 0);
				if (mask != -1) {
					chosen = mask;
					return true;
				}
			}
			else {
				// maxCountIndex gives -1 for an empty group, which findLowSingleOrPair raises to 0.
				mask = findLowSingleOrPair(maxCountIndex(game.players[game.landlord].groups[5], 1), maxCountIndex(game.players[game.landlord].groups[4], 2), true,
						true);
				if (mask != -1) {
					chosen = mask;
					return true;
				}
			}
		}
		return false;
	}
}
