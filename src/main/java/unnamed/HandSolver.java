package unnamed;

/**
 * Chooses the cards one seat plays. One instance per seat: the constructor takes
 * the shared {@link LandlordTable2} and the seat number, while {@link #reset()},
 * {@link #prepare()} and {@link #evaluate()} group the seat's hand and update
 * its scores.
 */
public class HandSolver extends BitCounter {

	// Cards held by this seat, one bit field per rank index.
	public int[] hand = new int[14];

	// Cards chosen to play.
	public int[] result = new int[14];

	// Number of cards in the hand and in the chosen play.
	public int cardCount = 0;
	public int resultCount = 0;

	// The hand split into groups:
	// group 0 holds the bits at index 13, group 1 the bits at index 12,
	// groups 2, 3, 4, 5 hold ranks held four, three, two and one times,
	// groups 6 to 10 hold runs of triples,
	// groups 11 to 15 hold runs of pairs,
	// groups 16 to 22 hold runs of singles.
	public int[][] groups = new int[23][14];

	// Value of each rank, see computeValues().
	public int[] values = new int[12];

	// Number of plays of each kind of group.
	public int[] groupCounts = new int[9];

	// Highest rank this seat holds for each kind of play.
	public int[] scores = new int[7];

	// Number of plays needed to empty the hand, and that number less the plays
	// that can be carried along with others.
	public int groupTotal = 0;
	public int remainingGroups = 0;

	/**
	 * Never written, so a copy of it is an empty play.
	 */
	private int[] emptyPlay = new int[14];

	LandlordTable2 table;
	private int seat;
	private int[] bitCounts = new int[14];


	public HandSolver(LandlordTable2 table, int seat)
	{
		this.table = table;
		this.seat = seat;
		for (int i = 0; i < this.groups.length; i++)
		{
			groups[i] = new int[14];
		}
	}
	
	/**
	 * Resets the seat's hand, play and scoring state.
	 * 
	 */
	public void reset()
	{
		clearGroups(this.groups, 0);
		fillArray(values, 0);
		fillArray(this.groupCounts, 0);
		// -1 marks a kind of play the seat does not hold.
		fillArray(this.scores, -1);
		fillArray(this.hand, 0);
		fillArray(this.result, 0);
		this.groupTotal = 0;
		this.remainingGroups = 0;
	}
	
	/**
	 * Loads the seat's hand from the table into {@link #hand} and counts its cards.
	 * 
	 */
	public void loadHand()
	{
		// The copy keeps later edits to hand from reaching the table's array until evaluate stores
		// it.
		this.hand = copyArray(this.table.handBits[this.seat]);
		this.cardCount = countBitsArray(this.hand);
		
		fillArray(this.result, 0);	// Resets results.
		
		this.resultCount = 0;
	}

	/**
	 * Removes the chosen cards from the hand.
	 * 
	 */
	public void subtractResult()
	{
		for(int i = 0; i < 14; i++)
		{
			// Plain subtraction clears exactly the played bits only when result[i] holds a subset
			// of hand[i]'s bits; any other bit borrows across fields.
			this.hand[i] -= this.result[i];
		}
	}

	/**
	 * Loads the seat's current hand into {@link #hand} and groups it.
	 * 
	 */
	public void prepare()
	{
		this.loadHand();
		this.groupHand();
	}

	/**
	 * Removes the chosen play from the hand, stores hand and play at the table,
	 * regroups the hand and updates {@link #scores}.
	 * 
	 */
	public void evaluate()
	{	
		// Seat 0 takes its play and hand from the table.
		if(this.seat == 0) {
			// For seat 0 both the play and the hand it came from are read back from the table
			// before the subtraction. Other seats use result and hand as this instance holds them.
			this.result = copyArray(this.table.meldBits[0]);
		}
				
		if(this.seat == 0) {
			this.hand = copyArray(this.table.handBits[0]);
		}
		
		this.subtractResult();
		this.table.handBits[this.seat] = copyArray(this.hand);
		this.table.meldBits[this.seat] = copyArray(this.result);
		
		this.cardCount = countBitsArray(this.hand);
		this.resultCount = countBitsArray(this.result);
		
		this.table.cardCounts[this.seat] = this.cardCount;
		this.table.handCounts[this.seat] = this.resultCount;
		
		// Regroup the hand.
		this.groupHand();
		
		// All four index-13 bits held.
		if (this.groups[0][13] == 15) {
			// Scores above 12 mark special plays: 16 for all four index-13 bits, 15 for a quad, 14
			// and 13 for a complete high or low half of index 13. They outrank every rank index in
			// comparisons such as canDiscard. These early returns skip the per-kind scores below.
			this.scores[0] = 16;
			this.scores[1] = 16;
			this.scores[2] = 16;
			this.scores[3] = 16;
			this.scores[4] = 16;
			this.scores[5] = 16;
			this.scores[6] = 16;
			return;
		}
		
		// A rank held four times.
		this.scores[0] = this.findIndexAtLeast(this.groups[2], 4);
		if (this.scores[0] > -1) {
			this.scores[0] = 15;
			this.scores[1] = 15;
			this.scores[2] = 15;
			this.scores[3] = 15;
			this.scores[4] = 15;
			this.scores[5] = 15;
			this.scores[6] = 15;

			return;
		}
		
		// Runs of triples.
		this.scores[1] = this.findIndexAtLeast(addArrays(addThreeArrays(this.groups[6], this.groups[7], this.groups[8]), addArrays(this.groups[9], this.groups[10])), 3);
		
		// Triples, including runs of triples.
		this.scores[2] = this.findIndexAtLeast(addThreeArrays(addThreeArrays(this.groups[6], this.groups[7], this.groups[8]), addThreeArrays(this.groups[9], this.groups[10], this.groups[1]), this.groups[3]), 3);
	
		// Runs of pairs.
		this.scores[3] = this.findIndexAtLeast(addArrays(addThreeArrays(this.groups[11], this.groups[12], this.groups[13]), addArrays(this.groups[14], this.groups[15])), 2);
		
		// Pairs outside group 0.
		this.scores[4] = this.findIndexAtLeast(subArrays(this.hand, this.groups[0]), 2);
		
		// Runs of singles.
		this.scores[5] = this.findIndexAtLeast(addThreeArrays(addThreeArrays(this.groups[16], this.groups[17], this.groups[18]), addThreeArrays(this.groups[19], this.groups[20], this.groups[21]), this.groups[22]), 1);
	
		// With any index-13 bit held, a complete high half lifts the pair and single scores to 14,
		// and otherwise a complete low half lifts them to 13.
		if ((this.groups[0][13] & 15) > 0) {
			if (((this.groups[0][13] >> 2) & 3) == 3) {
				this.scores[4] = 14;
			} else if (((this.groups[0][13]) & 3) == 3) {
				this.scores[4] = 13;
			}
			if (((this.groups[0][13] >> 2) & 3) == 3) {
				this.scores[6] = 14;
			} else if (((this.groups[0][13]) & 3) == 3) {
				this.scores[6] = 13;
			}
			return;
		} else {
			// Singles outside group 0.
			this.scores[6] = this.findIndexAtLeast(subArrays(this.hand, this.groups[0]), 1);
			return;
		}
	}
	
	/**
	 * Counts the set bits in the lowest two bits of a value.
	 * 
	 * @param x packed value
	 * @return 0, 1 or 2
	 */
	private int countCode(int x)
	{
		switch (x & 3)
		{
		case 0: 
			return 0;
		case 1:
			return 1;
		case 2:
			return 1;
		case 3:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Adds two packed values field by field over four 2-bit fields: a field
	 * counting one becomes 1, a field counting two becomes 3.
	 * 
	 * @param a packed value
	 * @param b packed value to add into {@code a}
	 * @return the combined value
	 */
	private int addCodes(int a, int b)
	{
		// These early returns hand back the other value as it is, so it keeps any bits above bit 7
		// and a lone high bit in a field such as 0b10; only the loop below rewrites fields into
		// the 01 and 11 forms.
		if(a == 0) {
			return b;
		}
		if(b == 0) {
			return a;
		}
		int c = 0;
		int t = 0;
		// Each rank packs its cards as four 2-bit fields, and only the count per field survives: a
		// total of 1 becomes 01, 2 becomes 11, and 3 or 4 leaves the field empty. Example: a =
		// 0b0001 and b = 0b0100 give 0b0101; a = 0b01 and b = 0b10 give 0b11. Bits above bit 7 are
		// dropped.
		for(int i = 0; i < 8; i+= 2) {
			t = this.countCode(a >> i) + this.countCode(b >> i);
			if(t == 1) {
				c |= 1 << i;
			} else if(t == 2) {
				c |= 3 << i;
			}
		}
		
		return c;
	}

	/**
	 * Subtracts two packed values field by field over four 2-bit fields; fields
	 * that would go below zero become empty.
	 * 
	 * @param a packed value to subtract {@code b} from
	 * @param b packed value to subtract
	 * @return {@code a} minus {@code b}
	 */
	private int subCodes(int a, int b)
	{
		if(b == 0) {
			return a;
		}
		int c = 0;
		int t = 0;
		// Which bit was removed is not tracked, only the count: a = 0b11 minus b = 0b10 leaves
		// 0b01, the low bit, not the high one.
		for(int i = 0; i < 8; i+= 2) {
			t = this.countCode(a >> i) - this.countCode(b >> i);
			if(t == 1) {
				c |= 1 << i;
			} else if(t == 2) {
				c |= 3 << i;
			}
		}
		
		return c;
	}

	/**
	 * Adds two packed arrays element by element.
	 * 
	 * @param a first packed array (or null)
	 * @param b second packed array (or null)
	 * @return a new array combining both, or a copy of the other one if one is null
	 */
	private int[] addArrays(int[] a, int[] b)
	{
		// When both are null, the result is null.
		if (a == null) {
			return copyArray(b);
		}
		if (b == null) {
			return copyArray(a);
		}
		int[] c = new int[a.length];
		
		for(int i = 0; i < a.length; i++) {
			c[i] = this.addCodes(a[i], b[i]);
		}
		
		return c;
	}

	/**
	 * Adds three packed arrays element by element.
	 * 
	 * @param a first packed array
	 * @param b second packed array
	 * @param c third packed array
	 * @return addArrays(addArrays(a, b), c)
	 */
	private int[] addThreeArrays(int[] a, int[] b, int[] c)
	{
		return addArrays(addArrays(a, b), c);
	}

	/**
	 * Subtracts packed arrays element by element.
	 * 
	 * @param a first packed array
	 * @param b packed array to remove from {@code a} (or null)
	 * @return a new array equal to a minus b
	 */
	private int[] subArrays(int[] a, int[] b)
	{
		if (b == null) {
			return copyArray(a);
		}
		
		int[] c = new int[a.length];
		
		for(int i = 0; i < a.length; i++) {
			c[i] = this.subCodes(a[i], b[i]);
		}
		
		return c;
	}

	/**
	 * Groups the current hand and counts the plays it needs.
	 * 
	 */
	public void groupHand()
	{
		this.buildGroups();

		this.computeGroupCounts();
	}
	
	/**
	 * Chooses the play for this seat.
	 * 
	 * @param prevPlay code of the play to answer
	 * @param prevSeat seat that made that play, or -1 for a free lead
	 */
	public void choosePlay(int prevPlay, int prevSeat)
	{
		if (prevSeat == -1) {
			// Free lead.
			chooseDefault();
		} else {
			// Answer the previous play.
			chooseByMeld(prevPlay, prevSeat);
		}
	}
	
	/**
	 * Picks the play for a free lead: tries the strategies in order and falls
	 * back to {@link #chooseLast()}.
	 * 
	 */
	private void chooseDefault()
	{
		if (this.tryShortcut()) {
			return;
		}
		
		if (this.tryFullHand()) {
			return;
		}
		
		if (this.trySafePlays()) {
			return;
		}
		
		if (this.tryThreeWithBomb()) {
			return;
		}

		if (this.tryLeadForPartner()) {
			return;
		}
		
		if (this.tryNearDone()) {
			return;
		}
		
		if (this.tryDefensive()) {
			return;
		}
			
		if (this.tryTwoLeft()) {
			return;
		}
	
		if (this.tryLast()) {
			return;
		}
		
		if (this.tryBeforeLandlord()) {
			return;
		}
		this.chooseLast();
	}
	
	/**
	 * Picks a play that answers an earlier play. {@code prevPlay} holds the kind of
	 * play in bits 0-3, its rank in bits 4-7 and its length in bits 8-11. If no
	 * answer is found the result is cleared.
	 * 
	 * @param prevPlay code of the previous play
	 * @param prevSeat seat that made the previous play
	 */
	private void chooseByMeld(int prevPlay, int prevSeat)
	{
		int length;
		
		if (this.tryWholeHand(prevPlay)) {
			return;
		}
		
		if (this.tryFinishing(prevSeat, prevPlay)) {
			return;
		}
		
		if (this.tryHold(prevSeat, prevPlay)) {
			return;
		}
				
		if (this.tryNext(prevPlay)) {
			return;
		}
		
		int prevRank = (prevPlay >> 4) & 15;
		
		length = (prevPlay >> 8) & 15;
		
		// The first following seat that is not the landlord.
		int next = -1;
		for (int i = 1; i < this.table.playerCount; i++) {
			if (((this.seat + i) % this.table.playerCount) != this.table.landlord) {
				next = (this.seat + i) % this.table.playerCount;
				break;
			}
		}
		
		switch (prevPlay & 15)
		{
		case 1:
			// Single.
			if (this.tryAnswerSingle(prevRank, prevSeat, next)) {
				return;
			}
			break;
		case 2:
			// Pair.
			if (this.tryAnswerPair(prevRank, prevSeat, next)) {
				return;
			}
			break;
		case 3:
			// Triple.
			int[] pick = this.pickCount(this.groups[3], 3, prevRank, 12, false, 0);
			
			if (pick == null) {
				pick = this.pickCount(addArrays(addThreeArrays(this.groups[6], this.groups[7], this.groups[8]), addArrays(this.groups[9], this.groups[10])), 3, prevRank, 12, false, 0);
			}
			if (this.tryCandidateWithCount(pick, prevSeat, next, 7, prevPlay)) {
				return;
			}
			break;
		case 5:
			// Triple with a pair.
			pick = this.pickCount(this.groups[3], 3, prevRank, 12, false, 0);
			
			if (pick == null) {
				pick = this.pickCount(addArrays(addThreeArrays(this.groups[6], this.groups[7], this.groups[8]), addArrays(this.groups[9], this.groups[10])), 3, prevRank, 12, false, 0);
			}
			
			int[] pairPick = this.pickRanks(this.groups[4], 0, 12, 0, 1);
			
			// A triple with a pair needs both parts. If either is missing, pick is cleared, so
			// only a bomb or the table search can answer.
			if (pick != null && pairPick != null) {
				pick = addArrays(pick, pairPick);
			} else {
				pick = null;
			}
			
			if (this.tryCandidateWithCount(pick, prevSeat, next, 7, prevPlay)) {
				return;
			}
			break;
		case 6:
			// Run of singles.
			pick = pickWithin(addThreeArrays(addThreeArrays(this.groups[16], this.groups[17], this.groups[18]), addThreeArrays(this.groups[19], this.groups[20], this.groups[21]), this.groups[22]), 1, length, prevRank, 12, 0);
			if (this.tryCandidateWithCount(pick, prevSeat, next, 7, prevPlay)) {
				return;
			}
			break;
		case 7:
			// Run of pairs.
			pick = pickWithin(addArrays(addThreeArrays(this.groups[11], this.groups[12], this.groups[13]), addArrays(this.groups[14], this.groups[15])), 2, length, prevRank, 12, 0);
			if (this.tryCandidateWithCount(pick, prevSeat, next, 7, prevPlay)) {
				return;
			}
			break;
		case 8:
			// Run of triples.
			pick = pickWithin(addArrays(addThreeArrays(this.groups[6], this.groups[7], this.groups[8]), addArrays(this.groups[9], this.groups[10])), 3, length, prevRank, 12, 0);
			if (this.tryCandidateWithCount(pick, prevSeat, next, 7, prevPlay)) {
				return;
			}
			break;
		case 10:
			// Run of triples with pairs.
			pick = pickWithin(addArrays(addThreeArrays(this.groups[6], this.groups[7], this.groups[8]), addArrays(this.groups[9], this.groups[10])), 3, length, prevRank, 12, 0);
			pairPick = pickRanks(this.groups[4], 0, 12, 0, length);
			if (pick != null && pairPick != null) {
				pick = addArrays(pick, pairPick);
			} else {
				pick = null;
			}
			if (this.tryCandidateWithCount(pick, prevSeat, next, 7, prevPlay)) {
				return;
			}
			break;
		case 13:
			// Only the all-four index-13 bomb (mask 4) may answer a bomb here.
			pick = pickCount(addArrays(this.groups[1], this.groups[2]), length, prevRank, 13, false, 0);
			while (pick == null && length < 8) {
				length++;
				pick = pickCount(addArrays(this.groups[1], this.groups[2]), length, 0, 13, false, 0);
			}
			if (this.tryCandidate(pick, prevSeat, next, 4)) {
				return;
			}
			break;
		default:
			break;
		}
		
		// When nothing was chosen, the play is empty.
		fillArray(this.result, 0);
	}
	
	/**
	 * Final fallback for a free lead: a formed group, then the lowest single or
	 * pair, then an isolated group.
	 * 
	 */
	private void chooseLast()
	{
		if (this.chooseFormed()) {
			return;
		}
		
		int[] pick = this.searchWindows(0, 0, true, true);
		if (pick != null) {			
			this.result = pick;
			return;
		}
		if (this.chooseIsolated()) {
			return;
		}
		
	}
	
	/**
	 * Picks the cards of group 1, part of group 0, or the lowest rank of group 2.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean chooseIsolated()
	{
		// Smallest counts first: one card at index 12 or in an index-13 half, then two, then
		// three. Next comes the lowest quad, then index 12 with more than three, and last all of
		// group 0.
		if (this.countBitsArray(this.groups[1]) == 1) {
			this.result = copyArray(this.groups[1]);
			return true;
		}
		if (this.countBits(this.groups[0][13] & 3) == 1) {
			this.result = copyArray(this.groups[0]);
			// Keeps only the low half of index 13; group 0 holds nothing at other indexes.
			this.result[13] = this.groups[0][13] & 3;
			return true;
		}
		if (this.countBits((this.groups[0][13] >> 2) & 3) == 1) {
			this.result = copyArray(this.groups[0]);
			this.result[13] = ((this.groups[0][13] >> 2) & 3) << 2;
			return true;
		}
		if (this.countBitsArray(this.groups[1]) == 2) {
			this.result = copyArray(this.groups[1]);
			return true;
		}
		if (this.countBits(this.groups[0][13] & 3) == 2) {
			this.result = copyArray(this.groups[0]);
			this.result[13] = this.groups[0][13] & 3;
			return true;
		}
		if (this.countBits((this.groups[0][13] >> 2) & 3) == 2) {
			this.result = copyArray(this.groups[0]);
			this.result[13] = ((this.groups[0][13] >> 2) & 3) << 2;
			return true;
		}
		if (this.countBitsArray(this.groups[1]) == 3) {
			this.result = copyArray(this.groups[1]);
			return true;
		}

		if (this.countBitsArray(this.groups[2]) > 0) {
			this.result = pickRanks(this.groups[2], 0, 12, 0, 1);
			return true;
		}
		
		if (this.countBitsArray(this.groups[1]) > 3) {
			this.result = this.groups[1];
			return true;
		}

		if (this.countBitsArray(this.groups[0]) > 0) {
			this.result = copyArray(this.groups[0]);
			return true;
		}
		return false;
	}
	
	/**
	 * Picks a formed group: a run of singles, a run of pairs, a run of triples
	 * with attached pairs, or the lowest triple with an attached pair.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean chooseFormed()
	{
		// Runs of singles come first, then runs of pairs, then runs of triples.
		for (int i = 16; i < this.groups.length; i++) {
			if (this.countBitsArray(this.groups[i]) > 0) {
				this.result = this.groups[i];
				return true;
			}
		}
		for (int i = 11; i < 16; i++) {
			if (this.countBitsArray(this.groups[i]) > 0) {
				this.result = this.groups[i];
				return true;
			}
		}
	
		for (int i = 6; i < 11; i++) {
			if (this.countBitsArray(this.groups[i]) > 0) {
				this.result = copyArray(this.groups[i]);
				// One pair goes with each triple in the run, so a run of six cards takes two
				// pairs. With too few pairs, the run is played alone.
				int[] pick = pickLowPairs(countBitsArray(this.groups[i]) / 3);
				if (pick != null) {
					this.result = addArrays(this.result, pick);
				}
				return true;
			}
		}
		
		if (this.countBitsArray(this.groups[3]) != 0) {
			this.result = this.pickRanks(this.groups[3], 0, 12, 0, 1);
			int[] pick = pickLowPairs(1);
			if (pick != null) {
				this.result = addArrays(this.result, pick);
			}
			return true;
		}
		return false;
	}

	/**
	 * Picks {@code count} pairs, preferring low ranks.
	 * 
	 * @param count number of pairs to pick
	 * @return the chosen pairs, or null if there are not enough
	 */
	private int[] pickLowPairs(int count) {
		int[] pick;
		
		// The bands nest, so this prefers all pairs below rank 5, then below rank 8. Example:
		// needing two pairs with pairs at ranks 3 and 9 falls through to the full range and
		// returns both.
		pick = pickRanks(groups[4], 0, 5, 0, count);
		if (pick != null) {
			return pick;
		}
		
		pick = pickRanks(groups[4], 0, 8, 0, count);
		if (pick != null) {
			return pick;
		}
		
		pick = pickRanks(groups[4], 0, 12, 0, count);
		if (pick != null) {
			return pick;
		}
		return null;
	}

	/**
	 * Looks for the lowest single or pair, alternating between singles and pairs
	 * over three rank bands.
	 * 
	 * @param singleFrom lowest rank for singles
	 * @param pairFrom lowest rank for pairs
	 * @param singles whether to search singles
	 * @param pairs whether to search pairs
	 * @return the chosen cards, or null if none is found
	 */
	private int[] searchWindows(int singleFrom, int pairFrom, boolean singles, boolean pairs) {
		if (singles) {
			// The lower bound is clamped to 0, so -1 for no rank searches from the bottom. A bound
			// at or above a band's end skips that band. The bands alternate: singles 0-6, pairs
			// 0-4, singles 7-10, pairs 5-7, single 11, pairs 8-11.
			int[] pick = pickRanks(groups[5], 0 > singleFrom ? 0 : singleFrom, 7, 0, 1);
			if (pick != null) {
				return pick;
			}
		}
		if (pairs) {
			int[] pick = pickRanks(groups[4], 0 > pairFrom ? 0 : pairFrom, 5, 0, 1);
			if (pick != null) {
				return pick;
			}
		}
		if (singles) {
			int[] pick = pickRanks(groups[5], 7 > singleFrom ? 7 : singleFrom, 11, 0, 1);
			if (pick != null) {
				return pick;
			}		
		}
		if (pairs) {	
			int[] pick = pickRanks(groups[4], 5 > pairFrom ? 5 : pairFrom, 8, 0, 1);
			if (pick != null) {
				return pick;
			}
		}
		if (singles) {
			int[] pick = pickRanks(groups[5], 11 > singleFrom ? 11 : singleFrom, 12, 0, 1);
			if (pick != null) {
				return pick;
			}
		}
		if (pairs) {
			int[] pick = pickRanks(groups[4], 8 > pairFrom ? 8 : pairFrom, 12, 0, 1);
			if (pick != null) {
				return pick;
			}
		}
		
		return null;

	}
	
	/**
	 * Picks the first {@code need} non-empty ranks of a range.
	 * 
	 * @param arr group to pick from
	 * @param from start index of the range
	 * @param upto end index (exclusive) of the range
	 * @param dir 0 scans the range ascending, 1 descending
	 * @param need number of ranks to pick
	 * @return the picked ranks, or null if fewer than {@code need} are found
	 */
	private int[] pickRanks(int[] arr, int from, int upto, int dir, int need) {
		// Each picked rank is copied whole, so a pick from group 4 gives both cards of each pair.
		// Finding fewer than need ranks returns null.
		int found = 0;
		int[] picked = new int[14];
		if (dir == 0) {
			for(int i = from; i < upto; i++) {
				if (arr[i] > 0) {
					picked[i] = arr[i];
					found++;
					if (found == need)
						return picked;
				}
			}
		} else if (dir == 1) {
			for(int i = upto - 1; i >= from; i--) {
				if (arr[i] > 0) {
					picked[i] = arr[i];
					found++;
					if (found == need)
						return picked;
				}
			}
		}
		
		return null;
	}

	/**
	 * Sets every element of an int array to a constant value.
	 * 
	 * @param arr the array to modify
	 * @param val the value to assign to every element
	 */
	private void fillArray(int[] arr, int val) {
		for(int i = 0; i < arr.length; i++) {
			arr[i] = val;
		}
	}

	/**
	 * Sets every element of a 2D int array to zero.
	 * 
	 * @param arr the 2D array to modify
	 * @param val not used
	 */
	private void clearGroups(int[][] arr, int val)
	{
		for (int i = 0; i < arr.length; i++) {
			for (int b = 0; b < arr[i].length; b++) {
				arr[i][b] = 0;
			}
		}
	}

	/**
	 * Sets a range of an int array's elements to a constant value.
	 * 
	 * @param arr the array to modify
	 * @param val the value to assign
	 * @param from start index of the range
	 * @param upto end index (exclusive) of the range
	 */
	private void fillRange(int[] arr, int val, int from, int upto)
	{
		for(int i = from; i < upto; i++) {
			arr[i] = val;
		}
	}
	
	/**
	 * Base value of a rank that is not part of a run, by rank band.
	 * 
	 * @param i rank index
	 * @param type 3 for a triple, otherwise a pair
	 * @return the base value
	 */
	private int groupScore(int i, int type) {
		if (i <= 4) {	
			return type == 3 ? 3 : 2;
		} else if (i <= 7) {
			return type == 3 ? 4 : 3;
		} else if (i <= 10) {
			return type == 3 ? 5 : 4;
		} else {
			return type == 3 ? 9 : 5;
		}
	}

	/**
	 * Sums {@link #values} over the ranks 0-11 set in {@code arr} whose bit count
	 * in {@code fields} is one of the counts allowed by the mask {@code countMask}
	 * (bit n of the mask allows a count of n).
	 * 
	 * @param arr ranks to sum over
	 * @param countMask mask of allowed bit counts
	 * @param fields cards whose bit counts are checked
	 * @return the summed values, or 0 if {@code arr} is null
	 */
	private int sumValues(int[] arr, int countMask, int[] fields)
	{
		if (arr == null) {
			return 0;
		}
			
		int val = 0;
		int count = 0;
		for (int i = 0; i < 12; i++) {
			if (arr[i] > 0) {
				count = 0;
				for (int n = 0; n < 8; n++) {
					if ((fields[i] >> n & 1) > 0) {
						count++;
					}
				}
				if ((1 << count & countMask) > 0) {
					val += this.values[i];
				}
			}
		}

		return val;
	}

	/**
	 * Computes {@link #values}: triples and pairs get a base value from
	 * {@link #groupScore}, or a higher value that grows with the number of runs
	 * through that rank; singles get 1.
	 */
	private void computeValues() {
		fillArray(values, 0);
		
		int runs = 0;
		int len = 0;

		for (int i = 0; i < 12; i++) {
			if (this.groups[3][i] > 0) {
				// Count the runs of triples through this rank.
				runs = 1;
				len = 2;
				
				// Forward runs start at rank i, and i + len stays at most 12, keeping them within
				// ranks 0 to 11. The second loop counts runs that end at i.
				while (len < (13 - i)) {
					if (this.pickWithin(this.groups[3], 3, len, i, i+len, 0) != null) {
						runs++;
					}
					len++;
				}
				
				len = 2;
				while (len < (i + 1)) {
					if (this.pickWithin(this.groups[3], 3, len, i - len + 1, i+1, 0) != null) {
						runs++;
					}
					len++;
				}
		
				// Example: triples at ranks 4, 5 and 6. Rank 4 finds the runs 4-5 and 4-6, so runs
				// is 3 and its value is 12 + 10 = 22. A triple in no run keeps its groupScore.
				if (runs == 1) {
					this.values[i] = this.groupScore(i, 3);
				} else {
					this.values[i] = 12;
					
					// 10 more for each further run.
					while (runs > 2) {
						runs--;
						this.values[i] += 10;
					}
				}
			}
			if (this.groups[4][i] > 0) {
				// Count the runs of pairs through this rank.
				runs = 1;
				len = 3;
				while (len < (13 - i)) {
					if (this.pickWithin(this.groups[4], 2, len, i, i+len, 0) != null) {
						runs++;
					}
					len++;
				}
				
				len = 3;
				while (len < (i + 1)) {
					if (this.pickWithin(this.groups[4], 2, len, i - len + 1, i+1, 0) != null) {
						runs++;
					}
					len++;
				}
				
				// Runs of pairs need at least three ranks. One run gives 10, two give 15, three
				// give 20.
				if (runs == 1) {
					this.values[i] = this.groupScore(i, 2);
				} else {
					this.values[i] = 10;
					
					// 5 more for each further run.
					while (runs > 2) {
						runs--;
						this.values[i] += 5;
					}
				}
			}
			
			if (this.groups[5][i] > 0) {
				this.values[i] = 1;
			}
		}

	}
	
	/**
	 * Finds the first rank in a range with exactly (or at least) {@code type}
	 * bits set.
	 * 
	 * @param arr cards to search
	 * @param type number of bits required
	 * @param from start of the range (inclusive)
	 * @param upto end of the range (exclusive)
	 * @param atleast true if at least that many bits must be set, otherwise
	 *        exactly that many
	 * @param dir 0 scans ascending, otherwise descending
	 * @return an int[] holding only that rank, or null if none is found
	 */
	private int[] pickCount(int[] arr, int type, int from, int upto, boolean atleast, int dir)
	{
		// Bits come only from bits 0 to 7, and the returned array holds the one rank found with
		// all its bits, not just type of them. Example: atleast with type 2 on 0b0111 returns
		// 0b0111.
		int[] picked = new int[14];
		int bits = 0;
		if (dir == 0) {
			for (int i = from; i < upto; i++) {
				bits = 0;
				for (int b = 0; b < 8; b++) {
					if ((arr[i] >> b & 1) > 0) {
						picked[i] |= 1 << b;
						bits++;
					}
				}
				if (atleast) {
					if (bits >= type) {
						return picked;
					} else {
						picked[i] = 0;
					}
				} else {
					if (bits == type) {
						return picked;
					} else {
						picked[i] = 0;
					}
				}
			}
		} else {
			for (int i = upto - 1; i >= from; i--) {
				bits = 0;
				for (int b = 0; b < 8; b++) {
					if ((arr[i] >> b & 1) > 0) {
						picked[i] |= 1 << b;
						bits++;
					}
				}
				if (atleast) {
					if (bits >= type) {
						return picked;
					} else {
						picked[i] = 0;
					}
				} else {
					if (bits == type) {
						return picked;
					} else {
						picked[i] = 0;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Caches the bit count of each rank into {@link #bitCounts}.
	 * 
	 * @param arr the cards to read
	 */
	private void fillBitCounts(int[] arr)
	{
		for (int i = 0; i < 14; i++)
		{
			// Reads indexes 0 to 13, so arr needs at least 14 entries.
			this.bitCounts[i] = countBits(arr[i]);
		}
	}

	/**
	 * Finds {@code len} consecutive ranks within a range that each hold at least
	 * {@code type} bits, and takes {@code type} bits from each.
	 * 
	 * @param arr cards to search
	 * @param type bits needed per rank (1 to 4)
	 * @param len number of consecutive ranks
	 * @param from start of the range
	 * @param upto end of the range (exclusive)
	 * @param dir 0 scans ascending, otherwise descending
	 * @return the chosen bits, or null if no such run is found
	 */
	public int[] pickWithin(int[] arr, int type, int len, int from, int upto, int dir) {
		int[] picked = new int[14];
		boolean match = false;
		int start = -1;
		int bits = 0;
		
		// bitCounts is one array per instance, refilled on every call, so one call's counts are
		// gone once the next call starts.
		fillBitCounts(arr);
		
		if(type <= 0 || type > 4) return null;
		
		if((upto - from) < len) return null;
		
		if (dir == 0) {
			// Start positions run from from to upto - len, so the whole run fits inside [from,
			// upto).
			for(int x = from; x < upto + 1 - len; x++) {
				match = true;
				
				for(int n = x; n < x + len; n++) {
					if (this.bitCounts[n] < type) {
						match = false;
						break;
					}
				}
				
				if (match) {
					start = x;
					break;
				}
			}
		} else {
			for(int x = upto - len; x >= from; x--) {
				match = true;

				for(int n = x; n < x + len; n++) {
					if (this.bitCounts[n] < type) {
						match = false;
						break;
					}
				}
				
				if (match) {
					start = x;
					break;
				}
			}
		}
		
		if (start != -1) {
			for(int x = start; x < start + len; x++) {
				bits = 0;
				for (int n = 0; n < 8; n++) {
					if ((arr[x] >> n & 1) > 0) {
						bits++;
						picked[x] |= 1 << n;
						// Takes the lowest type set bits of each rank in the run. Example: type 2
						// on 0b1011 takes 0b0011.
						if (bits >= type) break;
					}
				}
			}
			return picked;
		}
		
		return null;					
	}

	/**
	 * Finds the run of pairs (3 to 10 long) that gains the most value: the values
	 * of ranks held exactly twice minus those held exactly three times.
	 * 
	 * @param arr cards to search for runs
	 * @param fields cards whose bit counts are weighed
	 * @return a copy of the best run, or null if none gains value
	 */
	private int[] bestPairRun(int[] arr, int[] fields)
	{
		int[] bestRun = null;

		int tripleValue = 0;
		int gain = 0;
		int best = 0;

		int[] run;
		
		// Lengths 10 down to 3, with i + length at most 12, keep every run inside ranks 0 to 11.
		for (int len = 10; len >= 3; len--) {
			for (int i = 0; i < 13 - len; i++) {
				run = this.pickWithin(arr, 2, len, i, i + len, 0);
				if (run != null) {
					// Mask 8 sums ranks held three times in fields and mask 4 ranks held twice. The
					// gain is the value of the pairs the run uses less the value of the triples it
					// would break. Example: counts 2, 3, 2 with values 10, 3, 10 give 20 - 3 = 17.
					tripleValue = sumValues(run, 8, fields);
					gain = sumValues(run, 4, fields) - tripleValue;
					// The comparison is strict and best starts at 0, so a run must gain something.
					// On a tie the run found first stays, which is the longer one and then the
					// lower one.
					if (gain > best) {
						bestRun = copyArray(run);
						best = gain;
					}
				}
			}
		}

		return bestRun;
	}	

	/**
	 * Finds the run of singles (5 to 12 long) whose length exceeds the value of
	 * the ranks in it held two or three times by the most.
	 * 
	 * @param arr cards to search for runs
	 * @param fields cards whose bit counts are weighed
	 * @return a copy of the best run, or null if none is found
	 */
	private int[] bestSingleRun(int[] arr, int[] fields)
	{
		int[] bestRun = null;

		int score = 0;
		int bestScore = 0;

		int[] run;
		
		for (int len = 12; len >= 5; len--) {
			for (int i = 0; i < 13 - len; i++) {
				run = this.pickWithin(arr, 1, len, i, i + len, 0);
				if (run != null) {
					// Mask 12 weighs ranks held two or three times. Example: a run of 5 over ranks
					// 0 to 4 where rank 2 is a pair of value 2 scores 5 - 2 = 3. Only a score
					// above 0 is kept.
					score = len - sumValues(run, 12, fields);
					if (score > bestScore) {
						bestRun = copyArray(run);
						bestScore = score;
					}
				}
			}
		}

		return bestRun;
	}	

	/**
	 * Splits cards into groups 0 to 5: the bits at index 13, the bits at index
	 * 12, and ranks held four, three, two and one times.
	 * 
	 * @param arr the cards to split
	 */
	private void decompose(int[] arr)
	{
		for (int i = 0; i < 6; i++) {
			fillRange(this.groups[i], 0, 0, this.groups[i].length);
		}
		
		int[] rest;
		rest = copyArray(arr);
		
		int[] pick;
		
		// Index 13 keeps at most four bits and index 12 at most eight. Both are then cleared from
		// rest, so the rank split below sees only ranks 0 to 11.
		this.groups[0][13] = (rest[13]) & 15;
		this.groups[1][12] = (rest[12]) & 255;
		rest[13] = 0;
		rest[12] = 0;
		
		pick = null;

		// i = 4, 3, 2 fill groups 2, 3 and 4. Only the first quad search accepts four or more
		// bits; every later search needs an exact count. Whatever is left becomes group 5.
		for (int i = 4; i > 1; i--) {
			pick = this.pickCount(rest, i, 0, 12, i == 4, 0);
			while (pick != null) {
				this.groups[2 + (4 - i)] = addArrays(this.groups[2 + (4 - i)], pick);
				rest = subArrays(rest, pick);
				pick = this.pickCount(rest, i, 0, 12, false, 0);
			}
		}
		
		this.groups[5] = rest;

	}

	/**
	 * Counts the plays of each kind into {@link #groupCounts}, sets
	 * {@link #groupTotal} to their sum and {@link #remainingGroups} to that sum less
	 * the pairs and singles that can be attached to triples.
	 * 
	 */
	private void computeGroupCounts()
	{
		// Runs of triples.
		int count = 0;
		for (int i = 6; i < 11; i++) {
			if (this.countBitsArray(this.groups[i]) != 0) {
				count++;
			}
		}
		this.groupCounts[6] = count;
		
		// Runs of pairs.
		count = 0;
		for (int i = 11; i < 16; i++) {
			if (this.countBitsArray(this.groups[i]) != 0) {
				count++;
			}
		}
		this.groupCounts[7] = count;
		
		// Runs of singles.
		count = 0;
		for (int i = 16; i < 23; i++) {
			if (this.countBitsArray(this.groups[i]) != 0) {
				count++;
			}
		}
		this.groupCounts[8] = count;
		
		// Number of singles.
		this.groupCounts[5] = countBitsInArrayRange(this.groups[5], 0, 12);
		// Number of pairs.
		this.groupCounts[4] = countBitsInArrayRange(this.groups[4], 0, 12) >> 1;
		// Number of triples.
		this.groupCounts[3] = countBitsInArrayRange(this.groups[3], 0, 12) / 3;
		// Number of quads.
		this.groupCounts[2] = countBitsInArrayRange(this.groups[2], 0, 13) >> 2;
		// Whether index 12 is held.
		this.groupCounts[1] = countBitsInArrayRange(this.groups[1], 12, 13) == 0 ? 0 : 1;
		
		// Plays made from index 13.
		this.groupCounts[0] = 0;
		
		// All four bits are one play. Otherwise each non-empty half is a play: 0b0101 counts two,
		// 0b0011 counts one. Shift binds tighter than &, so x >> 2 & 3 is the high half.
		if (this.groups[0][13] == 0) {
			this.groupCounts[0] = 0;
		} else if (this.groups[0][13] == 15) {
			this.groupCounts[0] = 1;
		} else {
			if((this.groups[0][13] & 3) != 0) {
				this.groupCounts[0]++;
			}
			
			if((this.groups[0][13] >> 2 & 3) != 0) {
				this.groupCounts[0]++;
			}
		}
		
		this.groupTotal = 0;
		for (int i = 0; i < this.groupCounts.length; i++) {
			this.groupTotal += this.groupCounts[i];
		}
		
		this.remainingGroups = groupTotal;
		
		// Pairs available for attaching.
		int pairs = this.groupCounts[4];
	
		if ((this.groups[0][13] & 15) != 15) {
			if ((this.groups[0][13] & 3) == 3)
			{
				pairs++;
			}
			if ((this.groups[0][13] >> 2 & 3) == 3)
			{
				pairs++;
			}
		}
	
		// Index 12 held twice adds a pair. Held three times it is a triple of its own, which takes
		// one pair and lowers remainingGroups by one.
		switch (this.countBitsInArrayRange(this.groups[1], 12, 13))
		{
		case 2:
			pairs++;
			break;
		case 3:
			if (pairs > 0) {
				pairs--;
				this.remainingGroups--;
			}
			break;
		default:
			break;
		}
		
		// Each run of n triples takes n attachments at once or none. Example: with 2 pairs
		// available, a run of three triples takes none and still counts as a play.
		for (int i = 0; i < this.groupCounts[6]; i++) {
			int triples = this.countBitsInArrayRange(this.groups[6 + i], 0, 12) / 3;
			
			if(pairs >= triples) {
				pairs -= triples;
				this.remainingGroups--;
			}
		}
		
		// Each triple takes one pair. Example: one triple, two pairs and one single give
		// groupTotal 4 and pairs 2; the triple takes a pair, so remainingGroups is 3.
		for (int i = 0; i < this.groupCounts[3]; i++) {
			if(pairs > 0) {
				pairs--;
				this.remainingGroups--;
			}
		}
	}

	/**
	 * Groups the hand: takes out up to seven runs of singles, then up to five
	 * runs of pairs, then runs of triples, and splits the rest with
	 * {@link #decompose}.
	 * 
	 */
	private void buildGroups()
	{
		int[] free = copyArray(this.hand);
	
		for (int i = 0; i < this.groups.length; i++) {
			fillRange(this.groups[i], 0, 0, this.groups[i].length);
		}
		
		int[] pick = null;

		// Runs of singles.
		for (int run = 0; run < 7; run++) {
			// decompose and computeValues run again on each pass because the values depend on what
			// is still free.
			decompose(free);
		
			computeValues();
			
			if ((pick = bestSingleRun(addThreeArrays(this.groups[3], this.groups[4], this.groups[5]), free)) != null) {
				this.groups[16 + run] = pick;
			} else {
				break;
			}
			free = subArrays(free, pick);
			
		}
		
		// Runs of pairs.
		for (int run = 0; run < 5; run++) {
			decompose(free);
		
			computeValues();
			
			if ((pick = bestPairRun(addArrays(this.groups[3], this.groups[4]), free)) != null) {
				this.groups[11 + run] = pick;
			} else {
				break;
			}
			free = subArrays(free, pick);
			
		}
		
		// Runs of triples, longest first.
		int tripleRuns = 0;
		
		for (int i = 11; i >= 2; i--) {
			for (int n = 0; n < 13 - i; n++) {
				// Index 13, index 12 and quads are kept out of the search so a quad is not split
				// as a triple. Groups 0 to 2 still match free here because the run loops above
				// only draw on groups 3 to 5.
				pick = this.pickWithin(subArrays(free, addThreeArrays(this.groups[0], this.groups[1], this.groups[2])), 3, i, n, n+i, 0);
				if (pick != null) {
					// Runs of triples fill consecutive groups from 6 with no gaps.
					// computeGroupCounts depends on this when it reads groups 6 + i. The inner
					// loop keeps scanning after a hit, so one length can yield several runs.
					this.groups[6 + tripleRuns] = pick;
					free = subArrays(free, pick);
					tripleRuns++;
				}
			}
		}
		
		decompose(free);
	
	}

	/**
	 * Returns the highest index from 12 down whose entry has at least {@code count}
	 * bits set.
	 * 
	 * @param cards cards to scan
	 * @param count number of bits required
	 * @return the index found, or -1 if none
	 */
	private int findIndexAtLeast(int[] cards, int count) {
		// Index 13 is never scanned; its special scores are set by the callers.
		for (int i = 12; i >= 0; i--) {
			if (cards[i] > 0) {
				if (countBits((long) cards[i]) >= count) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Checks whether the low or the high two bits at index 13 are both set.
	 * 
	 * @param cards cards to check
	 * @return true if either pair of bits is complete
	 */
	private boolean hasJokerPair(int[] cards) {
		if ((cards[13] & 3) == 3)
			return true;
		if ((cards[13] >> 2 & 3) == 3)
			return true;
		return false;
	}

	/**
	 * Counts the complete bit pairs at index 13, returning 0 when both are
	 * complete.
	 * 
	 * @param cards cards to check
	 * @return 0 or 1
	 */
	private int countJokerPairs(int[] cards) {
		int ret = 0;
		if ((cards[13] & 3) == 3)
			ret++;
		if ((cards[13] >> 2 & 3) == 3)
			ret++;
		// Both halves complete means all four index-13 bits. Those play as one bomb rather than
		// two pairs, so they count as none.
		if(ret == 2) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Decides whether the whole hand can be played at once.
	 * 
	 * @return true if it can
	 */
	private boolean canPlayAll() {
		int need = 0;

		if (this.groupTotal == 1) {
			return true;
		}
		// A triple with one pair attached.
		if (this.groupCounts[3] == 1 && (((this.cardCount - 3 == 2) && (this.groupCounts[4] == 1 || this.countBitsInArrayRange(this.groups[1], 12, 13) == 2)) || hasJokerPair(this.groups[0]))) {
			return true;
		}
		// Index 12 held three times with one pair attached.
		if (this.countBitsInArrayRange(this.groups[1], 12, 13) == 3 && (this.cardCount - 3 == 2) && (this.groupCounts[4] == 1 || hasJokerPair(this.groups[0]))) {
			return true;
		}
		
		// A run of triples with one pair per triple attached.
		for (int i = 6; i < 11; i++) {
			need = this.countBitsInArrayRange(this.groups[i], 0, 12) / 3;
			
			if (need != 0) {
				// A run of n triples with n pairs uses 5n cards. Example: two triples need 10
				// cards and 2 pairs, taken from group 4, an index-12 pair or index-13 halves. The
				// first non-empty run group decides the result, true or false.
				if ((this.cardCount - need * 3 == need * 2) && (this.groupCounts[4] + ((this.countBitsInArrayRange(this.groups[1], 12, 13) == 2) ? 1 : 0) + countJokerPairs(this.groups[0]) == need)) {
					return true;
				} else {
					return false;
				}
			}
		}
			
		return false;
	}

	/**
	 * Returns the highest rank of a group for a kind of play (an index into
	 * {@link #scores}).
	 * 
	 * @param kind kind of play
	 * @param cards cards of the group
	 * @return the rank found, or -1 if the group is empty
	 */
	private int topRank(int kind, int[] cards)
	{
		if (this.countBitsArray(cards) == 0) {
			return -1;
		}
		
		switch (kind)
		{
		case 0:
			if ((cards[13] & 15) == 15) {
			    return 16;
			}
			return this.findIndexAtLeast(cards, 4);
		case 1:
		case 2:
			return this.findIndexAtLeast(cards, 3);
		case 3:
		case 4:
			if((cards[13] & 15) > 0) {
				if (((cards[13] >> 2) & 3) == 3)
				{
					return 14;
				} else if (((cards[13]) & 3) == 3)
				{
					return 13;
				}
			}
			return this.findIndexAtLeast(cards, 2);
		case 5:
		case 6:
			if((cards[13] & 15) > 0) {
				if (((cards[13] >> 2) & 3) > 0)
				{
					return 14;
				} else if (((cards[13]) & 3) > 0)
				{
					return 13;
				}
			}
			return this.findIndexAtLeast(cards, 1);
		default:
			return -1;
		}
	}
	
	/**
	 * Maps a group index to the kind of play it makes (an index into
	 * {@link #scores}).
	 * 
	 * @param group group index
	 * @param cards cards of the group
	 * @return the kind of play, or -1 if the group is empty
	 */
	private int kindOf(int group, int[] cards)
	{
		int count = 0;
		if (this.countBitsArray(cards) == 0) {
			return -1;
		}
		
		// Score kinds, in the order evaluate fills scores: 0 bombs, 1 runs of triples, 2 triples,
		// 3 runs of pairs, 4 pairs, 5 runs of singles, 6 singles.
		switch (group)
		{
		case 0:
			if ((cards[13] & 15) == 15) {
			    return 0;
			}
			return 6;
		case 1:
			// Index 12 maps by how many bits it holds: 1 is a single, 2 a pair, 3 a triple, 4 or
			// more a bomb.
			count = countBitsInArrayRange(cards, 12, 13);
			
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
		case 2:
			return 0;
		case 3:
			return 2;
		case 4:
			return 4;
		case 5:
			return 6;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			return 1;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			return 3;
			
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			return 5;
		default:
			return -1;
		}
	}
	
	/**
	 * Checks whether a group cannot be beaten: its rank is at least the
	 * landlord's score for that kind of play, or, for the landlord, every other
	 * seat's score.
	 * 
	 * @param group group index
	 * @param cards cards of the group
	 * @return true if the group can be played safely
	 */
	private boolean canDiscard(int group, int[] cards)
	{
		if (this.countBitsArray(cards) == 0) {
			return false;
		}
		
		if (group >= 2 && group <= 5) {
			if (this.countBitsArray(cards) / (6 - group) > 1) {
				return false;
			}
		}
		
		int kind = kindOf(group, cards);
		
		int rank = topRank(kind, cards);
		
		if(this.table.landlord != this.seat) {
			return rank >= this.table.seats[this.table.landlord].scores[kind];
		}
		
		// The landlord compares against the three seats after it, taken modulo playerCount.
		return rank >= this.table.seats[((this.seat + 2) % this.table.playerCount)].scores[kind] && rank >= this.table.seats[((this.seat + 1) % this.table.playerCount)].scores[kind] && rank >= this.table.seats[((this.seat + 3) % this.table.playerCount)].scores[kind];
	}

	/**
	 * Picks one rank of group 2 to 5 with exactly the group's number of bits.
	 * 
	 * @param group group index
	 * @param cards cards to pick from
	 * @param from start of the range
	 * @param upto end of the range (exclusive)
	 * @param dir 0 scans ascending, otherwise descending
	 * @return the picked rank, or null
	 */
	private int[] pickTypeRange(int group, int[] cards, int from, int upto, int dir)
	{
		int[] pick = null;
		
		if (group >= 2 && group <= 5) {
			// 6 - group maps group 2 to four cards, group 3 to three, group 4 to two and group 5 to
			// one, the exact counts those groups hold.
			pick = pickCount(cards, 6 - group, from, upto, false, dir);
			if (pick != null) {
				return pick;
			}
		}
		
		return null;
	}

	/**
	 * Picks a play lower than the lowest play of seat {@code target}'s first non-empty
	 * group; only groups 0, 1 and 3 to 5 give one.
	 * 
	 * @param target seat to play against
	 * @return true if a play was chosen
	 */
	private boolean tryLeadLow(int target)
	{
		int group = -1;
		int count = -1;
		int lowRank = 0;

		for (int i = 0; i < this.groups.length; i++) {
			if (this.countBitsArray(this.table.seats[target].groups[i]) > 0) {
				group = i;
				break;
			}
		}

		for (int i = 0; i < 12; i++) {
			if (this.table.seats[target].groups[group][i] > 0) {
				lowRank = i;
				break;
			}
		}
		
		switch (group)
		{
		case 0:
			if ((this.table.seats[target].groups[0][13] & 15) == 15) {
				return false;
			}
			// When seat target holds a complete index-13 half, lead the lowest pair of ranks 0 to
			// 12; otherwise lead the lowest single.
			if (((this.table.seats[target].groups[0][13]) & 3) == 3 || ((this.table.seats[target].groups[0][13] >> 2) & 3) == 3)
			{
				int[] pick = this.pickCount(this.hand, 2, 0, 13, true, 0);
				if (pick != null) {
					this.result = pick;
					return true;
				}
			}
			int[] pick = this.pickCount(this.hand, 1, 0, 13, true, 0);
			
			if(pick != null) {
				this.result = pick;
				return true;
			}
			
			break;
		case 1:
			count = countBitsArray(this.table.seats[target].groups[1]);
			switch(count)
			{
			case 1:
			case 2:
			case 3:
				// Matches the number of cards seat target holds at index 12, taken from any rank 0
				// to 11.
				pick = this.pickCount(this.hand, count, 0, 12, true, 0);
				if (pick != null) {
					this.result = pick;
					return true;
				} else {
					return false;
				}
			default:
				return false;
			}
		case 3:
			// Triples below its lowest rank, else the pairs below.
			pick = this.pickCount(this.hand, 3, 0, lowRank, true, 0);
			if (pick != null) {
				this.result = pick;
				return true;
			}
		// No break here: with no lower triple, the search falls through to pairs.
		case 4:
			// Pairs below its lowest rank.
			pick = this.pickCount(this.hand, 2, 0, lowRank, true, 0);
			if (pick != null) {
				this.result = pick;
				return true;
			}
			break;
		case 5:
			// Singles below its lowest rank.
			pick = this.pickCount(this.hand, 1, 0, lowRank, true, 0);
			if (pick != null) {
				this.result = pick;
				return true;
			}
			break;
		}
		
		return false;
	}

	/**
	 * Plays against seat {@code target} when its first group makes pairs or singles,
	 * staying above that seat's score for the kind of play.
	 * 
	 * @param target seat to play against
	 * @return true if a play was chosen
	 */
	private boolean tryPickOther(int target)
	{
		int kind = 0;
		int top = 0;
		int[] pick;
		for (int i = 0; i < this.groups.length; i++) {
			if (this.countBitsArray(this.table.seats[target].groups[i]) > 0) {
				kind = kindOf(i, this.table.seats[target].groups[i]);
				top = this.table.seats[target].scores[kind];
				
				break;
			}
		}
		
		if (kind != 4 && kind != 6) {
			return false;
		}
	
		// With one card left at seat target, singles start at its score top. With two cards left,
		// pairs start at top, and after that a single below top is tried.
		if (this.table.seats[target].cardCount == 1) {
			if (this.chooseFormed()) {
				return true;
			}
			
			pick = searchWindows(top, 0, true, true);
			if (pick != null) {			
				this.result = pick;
				return true;
			}
			if (this.chooseIsolated()) {
				return true;
			}
		}
		
		if (this.table.seats[target].cardCount == 2) {
			if (this.chooseFormed()) {
				return true;
			}
			
			pick = searchWindows(0, top, true, true);
			if (pick != null) {			
				this.result = pick;
				return true;
			}
			
			pick = this.pickCount(this.hand, 1, 0, top, true, 0);
			if (pick != null) {
				this.result = pick;
				return true;
			}
			if (this.chooseIsolated()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Plays the whole hand when it can be played at once.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryShortcut()
	{
		if (this.groupTotal == 1) {
			this.result = copyArray(this.hand);
			return true;
		}
		if (this.remainingGroups == 1 && this.canPlayAll()) {
			this.result = copyArray(this.hand);
			return true;
		}
		
		return false;
	}

	/**
	 * With two plays left, plays group 0 when all four of its bits are held.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryFullHand()
	{
		if (this.groupTotal == 2 || this.remainingGroups == 2) {
			if ((this.groups[0][13] & 15) == 15) {
				this.result = copyArray(this.groups[0]);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Looks for groups that cannot be beaten; if all but at most one play are
	 * such, keeps the last one found, otherwise clears the result.
	 * 
	 * @return true if enough safe plays were found
	 */
	private boolean trySafePlays() {
		int safe = 0;
		int[] rest;
		int[] pick;
		for (int i = 0; i < this.groups.length; i++) {
			
			if (i >= 2 && i <= 5 && this.groupCounts[i] > 1) {
				rest = copyArray(this.groups[i]);
				// Tries the highest rank first (direction 1) and drops unsafe ranks until a safe
				// one is found or none is left.
				pick = pickTypeRange(i, rest, 0, 12, 1);
				while (pick != null && !this.canDiscard(i, pick)) {
					rest = subArrays(rest, pick);
					pick = pickTypeRange(i, rest, 0, 12, 1);
				}
				if (pick != null) {
					this.result = pick;
					safe++;
				}
			} else if (this.countBitsArray(this.groups[i]) != 0 && (i != 0 || this.groupCounts[i] == 1) && this.canDiscard(i, this.groups[i])) {
				this.result = copyArray(this.groups[i]);
				safe++;
			}
		}

		// Succeeds when every play but at most one is safe. result then holds the last safe play
		// found.
		if (safe + 1 >= this.groupTotal) {
			return true;
		}
		
		this.result = copyArray(emptyPlay);
		
		return false;
	}

	/**
	 * With three plays left and all four index-13 bits or a safe quad held,
	 * plays through {@link #chooseLast()}.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryThreeWithBomb()
	{
		if (this.groupTotal == 3) {
			if ((this.groups[0][13] & 15) == 15) {
				this.chooseLast();
				return true;
			}
			
			if(this.groupCounts[2] == 1) {
				if (this.canDiscard(2, this.groups[2])) {
					this.chooseLast();
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * For a seat other than the landlord: when the next non-landlord seat has one
	 * play left, leads low for it through {@link #tryLeadLow}.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryLeadForPartner()
	{
		if ((this.seat != this.table.landlord)) {
			int partner = 0;

			for (int i = 1; i < 4; i++) {
				if (((this.seat + i) % this.table.playerCount) != this.table.landlord) {
					partner = (this.seat + i) % this.table.playerCount;
					break;
				}
			}
			
			// Acts when that seat has one play left, unless the landlord sits right after this
			// seat and could also finish.
			if (this.table.seats[partner].groupTotal == 1 && (((this.seat + 1) % this.table.playerCount) != this.table.landlord || this.table.seats[this.table.landlord].groupTotal > 1)) {
				return this.tryLeadLow(partner);
			}
		}
		
		return false;
	}

	/**
	 * When an opposing seat has one play left, plays against it through
	 * {@link #tryPickOther}.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryNearDone()
	{
		int i = 0;
		int target = -1;

		for (i = 1; i < 4; i++) {
			if (this.table.seats[(this.seat + i) % this.table.playerCount].groupTotal == 1) {
				target = (this.seat + i) % this.table.playerCount;
				break;
			}
		}
	
		if (target != -1) {
			// Acts only against the landlord, or as the landlord against anyone.
			if (((this.table.landlord == target) || (this.seat == this.table.landlord))) {
				return this.tryPickOther(target);
			}
		}
		
		return false;
	}

	/**
	 * For a seat other than the landlord: plays a formed group, or a kind of play
	 * (single or pair) the landlord has none of.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryDefensive()
	{
		boolean landlordNoPairs;
		boolean landlordNoSingles;
		int[] pick = null;

		if (this.seat != this.table.landlord) {
			if (this.chooseFormed()) {
				return true;
			}
						
			landlordNoPairs = countBitsArray(this.table.seats[this.table.landlord].groups[4]) == 0;
				
			landlordNoSingles = countBitsArray(this.table.seats[this.table.landlord].groups[5]) == 0;
				
			// A landlord without pairs gets pairs only, and one without singles gets singles only.
			// When both hold, the single search runs last and its result, even null, is the one
			// used.
			if (landlordNoPairs) {
				pick = searchWindows(0, 0, false, true);
			}
			if (landlordNoSingles) {
				pick = searchWindows(0, 0, true, false);
			}
			
		} else {
			return false;
		}
		if (pick != null) {
			this.result = pick;
			return true;
		}
		
		return false;
	}

	/**
	 * With two plays left, plays a formed group or the first non-empty simple
	 * group.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryTwoLeft()
	{
		if (this.groupTotal == 2) {
			if (this.chooseFormed()) {
				return true;
			}
			
			if (this.countBitsArray(this.groups[0]) != 0) {
				if (this.groups[0][13] == 15) {
					this.result = copyArray(this.groups[0]);
					return true;
				}
			}
		
			if (this.countBitsArray(this.groups[1]) != 0) {
				this.result = copyArray(this.groups[1]);
				return true;
			}
			
			if (this.countBitsArray(this.groups[2]) != 0) {
				int[] pick = pickTypeRange(2, this.groups[2], 0, 12, 1);
				if (pick != null) {
					this.result = pick;
					return true;
				}
			}

			if (this.countBitsArray(this.groups[4]) != 0)
			{
				int[] pick = pickTypeRange(4, this.groups[4], 0, 12, 1);
				if(pick != null) {
					this.result = pick;
					return true;
				}
			}
			if (this.countBitsArray(this.groups[5]) != 0)
			{
				int[] pick = pickTypeRange(5, this.groups[5], 0, 12, 1);
				if(pick != null) {
					this.result = pick;
					return true;
				}
			}
	
		}
		
		return false;
	}

	/**
	 * With three plays left made of pairs and singles, leads the lowest of the
	 * kind held more often, or group 1.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryLast() {

		if (this.groupTotal == 3) {
			if (this.countBitsArray(this.groups[0]) == 0 && this.countBitsArray(this.groups[1]) == 0) {
				if (this.groupCounts[4] == 1 && this.groupCounts[5] == 2) {
					this.result = pickTypeRange(5, this.groups[5], 0, 12, 0);
					return true;
				} else if (this.groupCounts[4] == 2 && this.groupCounts[5] == 1) {
					this.result = pickTypeRange(4, this.groups[4], 0, 12, 0);
					return true;
				}
			} else {
				int twoCount = this.countBitsInArrayRange(groups[1], 12, 13);
				int jokerCount = this.countBitsInArrayRange(this.groups[0], 13, 14);
					
				if (this.groupCounts[4] == 1 && this.groupCounts[5] == 1) {
					if (twoCount >= 2)
					{
						this.result = pickTypeRange(4, this.groups[4], 0, 12, 0);
						return true;
					} else {
						this.result = pickTypeRange(5, this.groups[5], 0, 12, 0);
						return true;
					}
				} else if (this.groupCounts[4] == 1 && twoCount > 0  && jokerCount > 0) {
					this.result = this.groups[1];
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * For the seat right before the landlord: plays a formed group, a pair when
	 * the landlord lacks singles or pairs, or else the lowest single or pair
	 * above the landlord's highest.
	 * 
	 * @return true if a play was chosen
	 */
	private boolean tryBeforeLandlord()
	{
		if (((this.seat + 1) % this.table.playerCount) == this.table.landlord) {
			int[] pick = null;
			
			if (this.chooseFormed()) {
				return true;
			}
			
			if (this.countBitsArray(this.table.seats[this.table.landlord].groups[5]) == 0)
			{
				pick = pickTypeRange(4, this.groups[4], 0, 12, 0);
				if (pick != null) {
					this.result = pick;
					return true;
				}
			} else {
				if (this.countBitsArray(this.table.seats[this.table.landlord].groups[4]) == 0) {
					pick = pickTypeRange(4, this.groups[4], 0, 12, 0);
					if (pick != null) {
						this.result = pick;
						return true;
					}
				} else {
					int singleRank = this.findIndexAtLeast(this.table.seats[this.table.landlord].groups[5], 1);
					int pairRank = this.findIndexAtLeast(this.table.seats[this.table.landlord].groups[4], 2);

					pick = searchWindows(singleRank, pairRank, true, true);					
					if (pick != null) {
						this.result = pick;
						return true;
					}				
					
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * With one play left, plays the whole hand if it beats the previous play.
	 * 
	 * @param prevPlay code of the previous play
	 * @return true if a play was chosen
	 */
	private boolean tryWholeHand(int prevPlay)
	{
		int handCode = 0;
		
		if ((this.groupTotal == 1)) {
			handCode = this.table.evaluateHand(this.hand);
			// Kinds 5 and 10 match no case, so the whole hand is never played against them here.
			switch (prevPlay & 15)
			{
			case 1:
			case 2:
			case 3:
				// Singles, pairs and triples are beaten by the same kind with a higher rank, or by
				// kind 13 or 14 at any rank.
				if ((handCode & 15) == (prevPlay & 15)) {
					if ((((handCode >> 4) & 15) > (prevPlay >> 4 & 15))) {
						this.result = copyArray(this.hand);
						return true;
					}
				}
				if ((handCode & 15) == 13 || (handCode & 15) == 14) {
					this.result = copyArray(this.hand);
					return true;
				}
				break;
			case 6:
			case 7:
			case 8:
				if ((handCode & 15) == (prevPlay & 15)) {
					if ((((handCode >> 4) & 15) > (prevPlay >> 4 & 15))) {
						if ((prevPlay >> 8 & 15) == (handCode >> 8 & 15)) {
							this.result = copyArray(this.hand);
							return true;
						}
					}
				}
				if ((handCode & 15) == 13 || (handCode & 15) == 14) {
					this.result = copyArray(this.hand);
					return true;
				}
				break;
			case 13:
				if ((handCode & 15) == (prevPlay & 15)) {
					// && binds tighter than ||. A longer play of kind 13 therefore wins whatever
					// its rank, while one of equal length needs a higher rank.
					if ((((handCode >> 4) & 15) > (prevPlay >> 4 & 15)) && ((handCode >> 8 & 15) == (prevPlay >> 8 & 15)) || ((handCode >> 8 & 15) > (prevPlay >> 8 & 15))) {
						this.result = copyArray(this.hand);
						return true;
					}
				}
				if ((handCode & 15) == 14) {
					this.result = copyArray(this.hand);
					return true;
				}
				break;
			}

		}
		
		return false;
	}

	/**
	 * With two plays left, plays group 0 when all four of its bits are held.
	 * 
	 * @param prevSeat seat that made the previous play (not used)
	 * @param prevPlay code of the previous play (not used)
	 * @return true if a play was chosen
	 */
	private boolean tryFinishing(int prevSeat, int prevPlay)
	{

		if ((this.groupTotal == 2 || this.remainingGroups == 2)) {
			if ((this.groups[0][13] & 15) == 15) {
				this.result = copyArray(this.groups[0]);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Passes on a teammate's larger play while this seat still has many plays
	 * left.
	 * 
	 * @param prevSeat seat that made the previous play
	 * @param prevPlay code of the previous play
	 * @return true if passing was chosen
	 */
	private boolean tryHold(int prevSeat, int prevPlay)
	{
		// Other seats pass once they have more than two plays left; seat 0 would need more than
		// 100.
		int limit = this.seat == 0 ? 100 : 2;
		
		if ((this.seat != this.table.landlord && (prevSeat != this.table.landlord))) {
			// Kind codes above 2 cover everything but singles and pairs, so those two are always
			// answered.
			if (((prevPlay & 15) > 2 && this.groupTotal > limit)) {
				this.result = copyArray(emptyPlay);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Plays a candidate, or a bomb, depending on who made the previous play and
	 * how many plays that seat has left.
	 * 
	 * @param candidate play to make, or null
	 * @param prevSeat seat that made the previous play
	 * @param nextFarmer first following non-landlord seat
	 * @param bombMask mask of bombs allowed, see {@link #tryBomb}
	 * @return true if a play was chosen
	 */
	private boolean tryCandidate(int[] candidate, int prevSeat, int nextFarmer, int bombMask)
	{
		int limit = 5;
		
		// Against the play of seat nextFarmer, the candidate is played only while few plays are
		// left. Against any other seat, a candidate or a bomb is played once that seat's
		// remainingGroups is at most the limit.
		if ((this.seat != this.table.landlord) && (prevSeat == nextFarmer)) {
			limit = this.seat == 0 ? 100 : 2;
			if (this.groupTotal <= limit) {
				if (candidate != null) {
					this.result = copyArray(candidate);
					return true;
				}
			}
		} else {
			limit = this.seat == 0 ? 100 : 5;
			if (this.table.seats[prevSeat].remainingGroups <= limit) {
				if (candidate != null) {
					this.result = copyArray(candidate);
					return true;
				} else if (this.tryBomb(bombMask)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Like {@link #tryCandidate}, but against an opponent always plays the
	 * candidate and otherwise also asks the table for a matching play.
	 * 
	 * @param candidate play to make, or null
	 * @param prevSeat seat that made the previous play
	 * @param nextFarmer first following non-landlord seat
	 * @param bombMask mask of bombs allowed, see {@link #tryBomb}
	 * @param prevPlay code of the previous play
	 * @return true if a play was chosen
	 */
	private boolean tryCandidateWithCount(int[] candidate, int prevSeat, int nextFarmer, int bombMask, int prevPlay)
	{
		int limit = 5;
		
		if ((this.seat != this.table.landlord) && (prevSeat == nextFarmer)) {
			if (this.groupTotal <= 2) {
				if (candidate != null) {
					this.result = copyArray(candidate);
					return true;
				}
			}
		} else {
			if (candidate != null) {
				this.result = copyArray(candidate);
				return true;
			} else {
				limit = this.seat == 0 ? 100 : 5;
				if (this.table.seats[prevSeat].remainingGroups <= limit) {
					if (this.tryBomb(bombMask)) {
						return true;
					}
					else if (this.tryTableSelect(prevPlay)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Plays a bomb: bit 0 of the mask allows a quad, bit 1 index 12 held four
	 * times, bit 2 all four bits of index 13.
	 * 
	 * @param bombMask mask of bombs allowed
	 * @return true if a play was chosen
	 */
	private boolean tryBomb(int bombMask)
	{
		int[] pick;
		
		if ((bombMask & 1) == 1) {
			pick = this.pickCount(this.groups[2], 4, 0, 12, true, 0);
			if (pick != null) {
				this.result = pick;
				return true;
			}
		}
		if ((bombMask >> 1 & 1) == 1) {
			if (this.countBitsInArrayRange(this.groups[1], 12, 13) >= 4) {
				this.result = copyArray(this.groups[1]);
				return true;
			}
		}
		if ((bombMask >> 2 & 1) == 1) {
			if ((this.groups[0][13] & 15) == 15) {
				this.result = copyArray(this.groups[0]);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Asks the table for a play of the same kind that beats the previous play.
	 * 
	 * @param prevPlay code of the previous play
	 * @return true if a play was chosen
	 */
	private boolean tryTableSelect(int prevPlay) {
		int[] pick = null;
		
		switch (prevPlay & 15)
		{
		case 3:
			pick = this.table.findTriples(this.seat, (prevPlay >> 4 & 15) + 2);
			break;
		case 5:
			pick = this.table.findTriplePair(this.seat, (prevPlay >> 4 & 15) + 2);
			break;
		case 6:
			pick = this.table.findSingleRun(this.seat, (prevPlay >> 4 & 15) + 2, prevPlay >> 8 & 15);
			break;
		case 7:
			pick = this.table.findPairRun(this.seat, (prevPlay >> 4 & 15) + 2, prevPlay >> 8 & 15);
			break;
		case 8:
			pick = this.table.findTripleRun(this.seat, (prevPlay >> 4 & 15) + 2, prevPlay >> 8 & 15);
			break;
		case 10:
			pick = this.table.findTriplesWithPairs(this.seat, (prevPlay >> 4 & 15) + 2, prevPlay >> 8 & 15);
			break;
		}
		
		if (pick != null) {
			this.result = pick;
			return true;
		}
		
		return false;
	}

	/**
	 * When the given seat has few plays left, plays a bomb or the lowest
	 * {@code count} cards of a rank from {@code from} up.
	 * 
	 * @param seat seat to check
	 * @param bombMask mask of bombs allowed
	 * @param from lowest rank to play
	 * @param count number of cards to play
	 * @return true if a play was chosen
	 */
	private boolean tryRange(int seat, int bombMask, int from, int count)
	{
		int limit = this.seat == 0 ? 100 : 3;
		
		if (this.table.seats[seat].remainingGroups <= limit) {
			if (this.tryBomb(bombMask)) {
				return true;
			}
			int[] pick = pickCombo(this.hand, from, 14, count, 0);
			// For a single from 14, a high-half bit replaces pickCombo's pick. With both high bits
			// held, bit 3 wins because the loop keeps the last one.
			if(from == 14 && count == 1) {
				for(int i = 2; i < 4; i++) {
					if(((this.groups[0][13] >> i) & 1) > 0) {
						pick = copyArray(emptyPlay);
						pick[13] = 1 << i;
					}
				}
			}
			if (pick != null) {
				this.result = pick;
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Picks {@code count} cards of one rank from {@code from} up; for a single,
	 * falls back to one index-13 bit.
	 * 
	 * @param cards cards to pick from
	 * @param from lowest rank
	 * @param count number of cards
	 * @param dir 0 scans ascending, 1 descending
	 * @return the picked cards, or null
	 */
	private int[] pickPlan(int[] cards, int from, int count, int dir)
	{
		int []pick = pickCombo(cards, from, 13, count, dir);
		
		if (pick != null) {
			return pick;
		}
		pick = copyArray(emptyPlay);
		
		if (count == 1) {
			// All four bits held are left alone, which keeps the bomb for tryBomb. When from is
			// 14, only the high half is drawn from.
			if ((this.groups[0][13] & 15) > 0 && (this.groups[0][13] & 15) != 15) {
				if (from < 14) {
					int wilds = 0;
					
					// Skip the low bits when both are held and a high bit is too.
					if (((this.groups[0][13] & 3) == 3) && ((this.groups[0][13] >> 2) & 3) > 0) {
						wilds = 2;
					}
					
					for (int i = wilds; i < 4; i++) {
						if (((this.groups[0][13] >> i) & 1) > 0) {
							pick[13] = 1 << i;
							return pick;
						}
					}
				}
				if (from == 14 && ((this.groups[0][13] >> 2) & 3) != 0) {
					for (int i = 2; i < 4; i++) {
						if (((this.groups[0][13] >> i) & 1) > 0) {
							pick[13] = 1 << i;
							return pick;
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Plays the candidate, or else tries {@link #tryRange}.
	 * 
	 * @param candidate play to make, or null
	 * @param from lowest rank
	 * @param seat seat to check
	 * @param count number of cards
	 * @return true if a play was chosen
	 */
	private boolean tryPlan(int[] candidate, int from, int seat, int count)
	{
		if (candidate != null) {
			this.result = copyArray(candidate);
			return true;
		} else if (this.tryRange(seat, 7, from, count)) {
			return true;
		}
		return false;
	}

	/**
	 * Picks {@code count} cards of the first rank in a range that has them; when
	 * the range reaches past index 13, falls back to bits of index 13.
	 * 
	 * @param arr cards to pick from
	 * @param from start of the range
	 * @param upto end of the range (exclusive)
	 * @param count number of cards
	 * @param dir 0 scans ascending, 1 descending
	 * @return the picked cards, or null
	 */
	private int[] pickCombo(int[] arr, int from, int upto, int count, int dir)
	{
		boolean special = false;
		int[] pick;
		
		if (from > 13) {
			return null;
		}
		
		// An end beyond 13 turns on the index-13 fallback below: a single bit, or a complete half
		// for two cards.
		if(upto > 13) {
			upto = 13;
			special = true;
		}
		pick = copyArray(emptyPlay);
		int bits = 0;
		if (dir == 0) {
			for (int i = from; i < upto; i++) {
				// pick is cleared for each rank, so bits from a rank with too few cards do not
				// carry into the next, and the result always holds one rank. Example: count 2 with
				// arr[5] = 0b0101 returns 0b0101 at index 5.
				fillArray(pick, 0);
				bits = 0;
				if (arr[i] > 0) {
					for (int b = 0; b < 8; b++) {
						if ((arr[i] >> b & 1) > 0) {
							bits++;
							pick[i] |= 1 << b;
							if (bits == count) {
								return pick;
							}
						}
					}
				}
			}
		} 
		if (dir == 1) {
			for (int i = upto -1; i >= from; i--) {
				fillArray(pick, 0);
				bits = 0;
				if (arr[i] > 0) {
					for (int b = 0; b < 8; b++) {
						if ((arr[i] >> b & 1) > 0) {
							bits++;
							pick[i] |= 1 << b;
							if (bits == count) {
								return pick;
							}
						}
					}
				}
			}
		}

		if (special) {
			for (int i = 0; i < 14; i++) {
				pick[i] = 0;
			}
			if (dir == 0) {
				if (count == 1) {
					for (int i = 0; i < 4; i++) {
						if (((arr[13] >> i) & 1) > 0) {
							pick[13] |= 1 << i;
							return pick;
						}
					}
				} else if (count == 2) {
					if (((arr[13] & 3) == 3)) {
						pick[13] |= 3;
						return pick;
					}
					if (((arr[13] >> 2 & 3) == 3)) {
						pick[13] |= 3 << 2;
						return pick;
					}
				}
			} else if (dir == 1) {
				if (count == 1) {
					for (int i = 3; i >= 0; i--) {
						if (((arr[13] >> i) & 1) > 0) {
							pick[13] |= 1 << i;
							return pick;
						}
					}
				} else if (count == 2) {
					if (((arr[13] >> 2 & 3) == 3)) {
						pick[13] |= 3 << 2;
						return pick;
					}
					if (((arr[13] & 3) == 3)) {
						pick[13] |= 3;
						return pick;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * For a seat other than the landlord, when {@code prevSeat} equals {@code nextFarmer} and
	 * two or fewer plays are left, plays the candidate.
	 * 
	 * @param candidate play to make, or null
	 * @param prevSeat seat that made the previous play
	 * @param nextFarmer first following non-landlord seat
	 * @return true if a play was chosen
	 */
	private boolean tryPending(int[] candidate, int prevSeat, int nextFarmer) {
		if (this.seat != this.table.landlord && prevSeat == nextFarmer && this.groupTotal <= 2 && candidate != null) {
			this.result = copyArray(candidate);
			return true;
		}
		
		return false;
	}

	/**
	 * Answers a single, depending on the positions of this seat, the seat that
	 * played and the landlord.
	 * 
	 * @param prevRank rank of the previous play
	 * @param prevSeat seat that made the previous play
	 * @param nextFarmer first following non-landlord seat
	 * @return true if a play was chosen
	 */
	private boolean tryAnswerSingle(int prevRank, int prevSeat, int nextFarmer)
	{
		int[] combos = addThreeArrays(this.groups[5], this.groups[1], this.groups[0]);
		
		int[] pendingCandidate = pickPlan(combos, prevRank, 1, 0);
		
		if (prevSeat == this.table.landlord) {
			if (this.seat == ((prevSeat + 1) % this.table.playerCount) || (this.seat == ((prevSeat + 2) % this.table.playerCount)))
			{
				if (tryPlan(pendingCandidate, prevRank, prevSeat, 1)) {
					return true;
				}
			}
			if (this.seat == ((prevSeat + 3) % this.table.playerCount)) {
				int[] pick = pickCombo(this.groups[5], prevRank > 7 ? prevRank : 7, 12, 1, 0);
				if (pick != null) {
					this.result = pick;
					return true;
				}
				int[] pick2 = pickCombo(this.groups[5], prevRank, 12, 1, 1);
				if (pick2 != null) {
					this.result = pick2;
					return true;
				}
					
				if (pendingCandidate != null) {
					this.result = pendingCandidate;
					return true;
				}
			}
				
		}
		int landlordTop = -1;
		if (prevSeat == ((this.table.landlord + 1) % this.table.playerCount)) {
			if ((this.seat == this.table.landlord) && (tryPlan(pendingCandidate, prevRank, prevSeat, 1))) {
				return true;
			} else if ((this.seat == ((this.table.landlord + 2) % this.table.playerCount)) || (this.seat == ((this.table.landlord + 3) % this.table.playerCount))) {
				if (tryPending(pendingCandidate, prevSeat, nextFarmer)) {
					return true;
				}
				
				landlordTop = topRank(6, this.table.seats[this.table.landlord].groups[5]);
				
				if (landlordTop >= prevRank) {
					int[] pick = pickCombo(this.groups[5], landlordTop, 12, 1, 0);
					if (pick != null) {
						this.result = pick;
						return true;
					}
					
					if (prevRank < 8) {
						int[] pick2 = pickCombo(this.groups[5], prevRank > 7 ? prevRank : 7, 12, 1, 1);
						if (pick2 != null) {
							this.result = pick2;
							return true;
						}
					}
				}

			}
		}

		if (prevSeat == ((this.table.landlord + 2) % this.table.playerCount)) {
			if (this.seat == this.table.landlord) {
				if (tryPlan(pendingCandidate, prevRank, prevSeat, 1)) {
					return true;
				}
			}
			if ((this.seat == ((this.table.landlord + 1) % this.table.playerCount))) {
				if (tryPending(pendingCandidate, prevSeat, nextFarmer)) {
					return true;
				}
			}
		}
		if (prevSeat == ((this.table.landlord + 3) % this.table.playerCount)) {
			if (this.seat == this.table.landlord) {
				if (tryPlan(pendingCandidate, prevRank, prevSeat, 1)) {
					return true;
				}
			}
			if (this.seat == ((this.table.landlord + 1) % this.table.playerCount) || (this.seat == ((this.table.landlord + 2) % this.table.playerCount))) {
				if (tryPending(pendingCandidate, prevSeat, nextFarmer)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Answers a pair, depending on the positions of this seat, the seat that
	 * played and the landlord.
	 * 
	 * @param prevRank rank of the previous play
	 * @param prevSeat seat that made the previous play
	 * @param nextFarmer first following non-landlord seat
	 * @return true if a play was chosen
	 */
	private boolean tryAnswerPair(int prevRank, int prevSeat, int nextFarmer)
	{
		int[] combos = addArrays(addThreeArrays(this.groups[4], this.groups[11], this.groups[12]), addThreeArrays(this.groups[13], this.groups[14], this.groups[15]));
		
		int[] pendingCandidate = pickPlan(subArrays(combos, this.groups[1]), prevRank, 2, 0);
		
		if (prevSeat == this.table.landlord) {
			if (this.seat == ((prevSeat + 1) % this.table.playerCount))
			{
				if (tryPlan(pendingCandidate, prevRank, prevSeat, 2)) {
					return true;
				}
			}
			if (this.seat == ((prevSeat + 2) % this.table.playerCount) || (this.seat == ((prevSeat + 3) % this.table.playerCount))) {
				int[] pick = pickCombo(combos, prevRank > 7 ? prevRank : 7, 12, 2, 0);
				if (pick != null) {
					this.result = pick;
					return true;
				}
				pick = pickCombo(combos, prevRank, 12, 2, 1);
				if (pick != null) {
					this.result = pick;
					return true;
				}
					
				if (pendingCandidate != null) {
					this.result = pendingCandidate;
					return true;
				}
			}
				
		}
		
		if (prevSeat == ((this.table.landlord + 1) % this.table.playerCount)) {
			if ((this.seat == this.table.landlord) && (tryPlan(pendingCandidate, prevRank, prevSeat, 2))) {
				return true;
			} else if ((this.seat == ((this.table.landlord + 2) % this.table.playerCount)) || (this.seat == ((this.table.landlord + 3) % this.table.playerCount))) {
				int landlordTop = -1;
			
				if (tryPending(pendingCandidate, prevSeat, nextFarmer)) {
					return true;
				}
				
				landlordTop = topRank(4, addArrays(addThreeArrays(this.table.seats[this.table.landlord].groups[4], this.table.seats[this.table.landlord].groups[11], this.table.seats[this.table.landlord].groups[12]), this.table.seats[this.table.landlord].addThreeArrays(this.table.seats[this.table.landlord].groups[13], this.table.seats[this.table.landlord].groups[14], this.table.seats[this.table.landlord].groups[15])));

				if (landlordTop >= prevRank) {
					int[] pick = pickCombo(combos, landlordTop, 12, 2, 0);
					if (pick != null) {
						this.result = pick;
						return true;
					}
					if (prevRank < 8) {
						int[] pick2 = pickCombo(combos, prevRank > 7 ? prevRank : 7, 12, 2, 1);
						if (pick2 != null) {
							this.result = pick2;
							return true;
						}
					}
				}

			}
		}

		if (prevSeat == ((this.table.landlord + 2) % this.table.playerCount)) {
			if (this.seat == this.table.landlord) {
				if (tryPlan(pendingCandidate, prevRank, prevSeat, 2)) {
					return true;
				}
			}
			if ((this.seat == ((this.table.landlord + 1) % this.table.playerCount))) {
				if (tryPending(pendingCandidate, prevSeat, nextFarmer)) {
					return true;
				}
			}
		}
		if (prevSeat == ((this.table.landlord + 3) % this.table.playerCount)) {
			if (this.seat == this.table.landlord) {
				if (tryPlan(pendingCandidate, prevRank, prevSeat, 2)) {
					return true;
				}
			}
			if (this.seat == ((this.table.landlord + 1) % this.table.playerCount) || (this.seat == ((this.table.landlord + 2) % this.table.playerCount))) {
				if (tryPending(pendingCandidate, prevSeat, nextFarmer)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Looks at the next seat's hand: a teammate's better finishing play is left
	 * alone; otherwise, when the next seat's hand would beat the previous single
	 * or pair, plays above that hand's rank or a bomb.
	 * 
	 * @param prevPlay code of the previous play
	 * @return true if a play was chosen
	 */
	private boolean tryNext(int prevPlay) {
		int limit = 5;

		if ((((this.seat + 1) % this.table.playerCount) != this.table.landlord) && (this.seat != this.table.landlord)) {
			if (this.table.seats[(this.seat + 1) % this.table.playerCount].groupTotal == 1) {
				int nextCode = this.table.evaluateHand(this.table.handBits[(this.seat + 1) % this.table.playerCount]);
				
				if ((nextCode & 15) == (prevPlay & 15)) {
					if (((nextCode >> 4) & 15) > (prevPlay >> 4 & 15)) {
						return false;
					}
				}
			}
		} else {
			limit = this.seat == 0 ? 100 : 5;
			if (this.table.seats[(this.seat + 1) % this.table.playerCount].groupTotal <= limit) {
				if ((prevPlay & 15) == 1 || (prevPlay & 15) == 2 || (prevPlay & 15) == 3) {
					int nextCode = this.table.evaluateHand(this.table.handBits[(this.seat + 1) % this.table.playerCount]);
					
					if ((nextCode & 15) == (prevPlay & 15)) {
						if ((prevPlay & 15) == 1) {
							if (((nextCode >> 4) & 15) > (prevPlay >> 4 & 15)) {
								int[] pick = pickPlan(this.hand, nextCode >> 4 & 15, 1, 0);
								if (pick != null) {
									this.result = pick;
									return true;
								} else if (this.tryBomb(7)) {
									return true;
								}
							}
						}
						if ((prevPlay & 15) == 2) {
							if (((nextCode >> 4) & 15) > (prevPlay >> 4 & 15)) {
								int[] pick = pickPlan(this.hand, nextCode >> 4 & 15, 2, 0);
								if (pick != null) {
									this.result = pick;
									return true;
								} else if (this.tryBomb(7)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Creates a new identical array instance.
	 * 
	 * @param arr the array to copy
	 * @return a new array with the same length and values as arr, or null
	 */
	public static int[] copyArray(int[] arr)
	{
		if (arr == null)
			return arr;
		int[] copy = new int[arr.length];
		
		for (int i = 0; i < arr.length; i++)
		{
			copy[i] = arr[i];
		}
		
		return copy;
	}


}
