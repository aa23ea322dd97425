package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The rules model that the table keeps as its board: LandlordGame (three seats, one deck) or
 * LandlordTable2 (four seats, two decks). It holds the state that both models share and declares
 * what the table calls on either of them.
 */
public abstract class BaseGame {
	/** Joker drawing style (1 in the four-seat game). */
	public int jokerStyle;
	public int playerCount;
	/** Cards dealt to each seat (17 or 25). */
	public int handSize;
	/** Bottom cards left for the landlord (3 or 8). */
	public int extraSize;
	/** Seat whose turn to bid comes last; moves on each round. */
	public int dealer;
	public int multiplier;
	/** The landlord's seat, -1 while none. */
	public int landlord;
	/** 1 spring, -1 anti-spring, 0 none. */
	public int springFlag;
	public int bombCount;
	public int rocketCount;

	/** Score each seat called, -1 before it has called. */
	public int[] ranks;
	/** Grab and double choice of each seat. */
	public int[] bidLevels;
	public int[] scoreDeltas;
	public int[] scores;
	/** Cards each seat holds. */
	public int[] cardCounts;
	/** Cards in each seat's last play: -1 not yet, 0 pass. */
	public int[] handCounts;
	/** Plays each seat made this round. */
	public int[] playCounts;
	/** Seat 0's hand, one code per slot; bit 7 marks a selected card. */
	public byte[] hand;

	public abstract void newRound();

	/** Sets every seat's grab choice (bidLevels) to -1, before the grabbing starts. */
	public abstract void clearBidLevels();

	public abstract void dealCards(int mode);

	public abstract void encodeHand();

	public abstract void shuffleCards();

	public abstract void restoreCard();

	public abstract void restoreShuffled();

	public abstract void settleRound();

	public abstract void chooseRank(int seat);

	public abstract void chooseBidLevel(int seat);

	public abstract boolean isBidding(int seat);

	public abstract void resetPlayer(int seat);

	public abstract void finishPlayer(int seat);

	public abstract void playTurn(byte seat, int action);

	public abstract void clearLastPlays();

	public abstract void clearLastPlay(int seat);

	public abstract boolean hasLastPlay(int seat);

	public abstract boolean hasHand(int seat);

	public abstract int rankOfLastPlay(int seat);

	public abstract void decodeHand();

	public abstract boolean canBeatLastPlay();

	public abstract void compactHand();

	public abstract void pickBestPlay();

	public abstract boolean hasSelection();

	public abstract void applyHint();

	public abstract int findCardIndex();

	public abstract int findLastCardIndex();

	public abstract void noop();

	public abstract boolean[] getMissingRanks();

	public abstract void replaceCard(int handIndex, int rank, boolean success);

	public abstract byte selectCard(byte code);

	public abstract byte unselectCard(byte code);

	public abstract int getSuit(byte code);

	public abstract int getValue(byte code);

	public abstract void updateScores(int seat);

	public abstract void drawBottomCards(Graphics g, int style, int x, int y, int span);

	public abstract void drawCards(Graphics g, int style, int x, int y, int seat, int rowLimit, int gap,
			boolean fromPlay, boolean vertical, boolean flip);
}
