/*
 * Runs a card table's deal, bidding and play on a shared Deck held in board, and draws each phase.
 * Dealing is driven by frameTick: drawFrame draws flying tiles and advances the tick, and
 * updateDealing deals a card every third tick, then squeezes and restores the hand spacing before
 * entering state 4. During bidding, submitBid closes the round and picks the winner, while
 * drawHand, drawCounter and drawDigit draw the bid buttons and other seats' bids. During play,
 * evaluateCurrent classifies the current seat's play, chooses an animation code and energy gain,
 * and markSurrounding sets per-side reaction states before resolveCurrent ends the seat or passes
 * the turn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {

	public int nextState = -1,
			previousState = -1;

	/**
	 * Dealing clock: drawFrame advances it while the last seat's hand is short, updateDealing
	 * deals when it is a multiple of 3, and drawFrame spaces the six flying tiles by it.
	 */
	private int frameTick = 0;
	private int subTick = 0;
	/**
	 * Seat whose turn it is; seat 0 is handled as the local player, getting the cursor, hints and
	 * bid buttons.
	 */
	private int currentSeat = 0;
	/**
	 * Advanced by submitBid each time a bid does not close the bidding round.
	 */
	private int turnPhase = 0;
	private int drawIndex = 0;
	private int cardCursor = 0;
	/**
	 * Added to every position drawTileRow draws.
	 */
	public int offsetX,
			offsetY;

	public Deck board;

	public static int roundCounter = 0;

	public int leaderRank = 0;

	/**
	 * submitBid stores the winning bidder's seat here and then clears board.landlordSeat back to
	 * -1.
	 */
	private int selectedCard = -1;
	public int spiritGauge = 0;
	public int levelProgress = 0;
	public byte skillLevel = 0;
	public static int bgIndex = 0;
	public int coins = 0;
	public boolean locked = false;
	public boolean[] bonusClaimed = new boolean[3];
	public int stakeIndex = -1;
	public boolean[] cardSelected = new boolean[15];
	public boolean blinking = false;
	private int animType = -1;
	public boolean[] enabled;
	/**
	 * Last pattern code per seat from board.lastPattern: the low nibble is the type, and bits 4 to
	 * 7 and 8 to 11 are details that evaluateCurrent and markSurrounding test.
	 */
	private int[] seatPatterns;
	public static int RIGHT = 1;
	public static int CENTER_SLOT = 2;
	/**
	 * Per-side reaction states written by setAnimation, setAnimationAlt and resetAnimations;
	 * markSurrounding uses values 0 to 4.
	 */
	private int leftAct = 0;
	private int middleAct = 0;
	private int rightAct = 0;
	private int ownAct = 0;
	GameCore game;
	public boolean exitRequested = false;

	int anchorX = 0,
	anchorY = 0;

	public int confirmAction = 0,
			menuY = 0;

	private int cursorSlot = 0;

	/**
	 * One frame per flying tile, recomputed on each drawFrame call; values may be negative.
	 */
	private int[] tileFrames = new int[6];

	/**
	 * Set when the last seat reaches handSize or the deal is skipped by key; it stops the tile
	 * drawing and starts the spacing squeeze.
	 */
	private boolean animationDone = false;
	/**
	 * False while updateDealing shrinks cardSpacing, and true after board.collect, while it grows
	 * back.
	 */
	private boolean spacingRising = false;

	/**
	 * Hand card spacing. updateDealing shrinks it to 0 and restores it to 12 after the deal.
	 */
	private int cardSpacing = GameCore.isWideScreen() ? 32 : 12;

	/**
	 * Each entry is an animType value the pattern switch in evaluateCurrent can produce; in test
	 * mode with codeEnabled, entry codeIndex replaces the computed one.
	 */
	private final int[] actionCodes = {1, 2, 8, 6, 50, 97, 98, 100, 101};
	private int codeIndex = 0;
	private boolean codeEnabled = false;
	boolean loadingMiddle = false;
	private boolean effectActive = false;

	/**
	 * Returns true as soon as any slot among the first handSize + reserveCount cards is negative.
	 */
	private boolean hasPendingTiles() {
		for (int i = 0; i < this.board.handSize + this.board.reserveCount; ++i) {
			if (this.board.cards[i] >= 0) continue;
			return true;
		}
		return false;
	}

	/**
	 * Any negative slot in the hand and reserve range makes this normalize the cards and return
	 * without a hint, so hints only run on a fully resolved hand.
	 */
	public void endTurn(boolean clear) {
		for (int i = 0; i < this.board.handSize + this.board.reserveCount; ++i) {
			if (this.board.cards[i] >= 0) continue;
			this.resolveTiles();
			return;
		}
		if (GameCore.hintEnabled) {
			if (clear) {
				this.board.resetSelection();
			}
			if (!this.board.findHint()) {
				// No hint found, so the player is told to press 5 to pass.
				this.game.showMessage("建议按5过牌！", 10);
				return;
			}
			this.board.applyHint();
			this.cursorToSelection();
			return;
		}
		this.game.showMessage("提示未开启！", 10);
	}

	/**
	 * Covers the whole cards array, not only the hand and reserve range that endTurn scans.
	 */
	public void resolveTiles() {
		for (int i = 0; i < this.board.cards.length; ++i) {
			if (this.board.cards[i] >= 0) continue;
			this.board.cards[i] = this.board.normalize(this.board.cards[i]);
		}
	}

	/**
	 * The pattern is cleared first, so a seat that fails tryPlay keeps 0, which markSurrounding
	 * maps to a reset of every reaction state.
	 */
	private void evaluateCurrent() {
		this.seatPatterns[this.currentSeat] = 0;
		if (this.currentSeat != 0) {
			this.board.setSeatState((byte)this.currentSeat, 2);
		}
		if (this.board.tryPlay(this.currentSeat)) {
			if (this.currentSeat != 0) {
				this.board.playCounts[this.currentSeat]++;
				if (!GameCore.isWideScreen()) {
					this.setAnimation(this.currentSeat, 1);
				}
			}
			this.seatPatterns[this.currentSeat] = this.board.lastPattern(this.currentSeat);
			// Types 13 and 14 get the special sound; every other type gets the normal one.
			if ((this.seatPatterns[this.currentSeat] & 15) >= 13) {
				GameUtil.playSound(GameCore.soundSpecial);
			} else {
				GameUtil.playSound(GameCore.soundNormal);
			}
			this.animType = -1;
			// the low nibble holds the pattern type, the higher nibbles its details
			switch (this.seatPatterns[this.currentSeat] & 15) {
				case 1: {
					// Type 1 animates only when its detail is above 13: pattern 0xE1 has type 1,
					// detail 14, so it gives animType 1 and 5 energy.
					if (!((this.seatPatterns[this.currentSeat] >> 4 & 15) > 13)) break;
					this.animType = 1;
					this.addEnergy(5);
					break;
				}
				case 2: {
					if (!((this.seatPatterns[this.currentSeat] >> 4 & 15) == 13)) break;
					this.animType = 2;
					this.addEnergy(5);
					break;
				}
				case 3:
				case 4: {
					this.animType = 8;
					this.addEnergy(6);
					break;
				}
				case 5: {
					this.animType = 8;
					this.addEnergy(6);
					break;
				}
				case 6: {
					this.animType = 8;
					break;
				}
				case 7: {
					// Types 7 and 8 animate only when bits 8 to 11 are at least 3; 0x301 shifted
					// right by 8 gives 3, which passes.
					if (!((this.seatPatterns[this.currentSeat] >> 8 & 15) >= 3)) break;
					this.animType = 8;
					this.addEnergy(8);
					break;
				}
				case 8: {
					if (!((this.seatPatterns[this.currentSeat] >> 8 & 15) > 2)) break;
					this.animType = 8;
					this.addEnergy(8);
					break;
				}
				case 9:
				case 10: {
					this.animType = 6;
					this.addEnergy(10);
					break;
				}
				case 11:
				case 12: {
					this.animType = 50;
					this.addEnergy(10);
					break;
				}
				case 13: {
					if (GameCore.gameMode == 1) {
						this.animType = 100;
						this.effectActive = true;
						this.addEnergy(16);
					} else {
						// Outside mode 1 the length in bits 8 to 11 picks the animation: length 6
						// gives 98, 14 energy and the effect flag, and a length outside 4 to 8
						// leaves animType at -1.
						int len = this.seatPatterns[this.currentSeat] >> 8 & 15;
						if (len == 4) {
							this.animType = 101;
							this.addEnergy(8);
						} else if (len == 5) {
							this.animType = 97;
							this.addEnergy(12);
						} else if (len == 6) {
							this.animType = 98;
							this.effectActive = true;
							this.addEnergy(14);
						} else if (len == 7) {
							this.animType = 100;
							this.effectActive = true;
							this.addEnergy(16);
						} else if (len == 8) {
							this.animType = 100;
							this.effectActive = true;
							this.addEnergy(20);
						}
					}
					break;
				}
				case 14: {
					if (GameCore.gameMode == 1) {
						this.animType = 101;
					} else {
						this.animType = 100;
					}
					this.effectActive = true;
					this.addEnergy(20);
					break;
				}
				default:
					break;
			}
			if (Settings.testMode && this.codeEnabled) {
				this.animType = this.actionCodes[this.codeIndex];
			}
			if (this.animType != -1) {
				this.markSurrounding();
			}
			// A local play that empties the hand or ends the seat still needs state 15 when no
			// pattern animation was chosen, so 127 is used as the code for it.
			if (this.currentSeat == 0 && this.animType == -1 && (this.board.cardCounts[this.currentSeat] <= 0 || !this.board.canContinue(this.currentSeat))) {
				this.animType = 127;
			}
			// Any chosen animation hands control to state 15 and skips resolveCurrent here.
			if (this.animType != -1) {
				this.enterState(15);
				return;
			}
		}
		// Reached when nothing was played or no animation was chosen; the pattern is 0 after a
		// failed play, so markSurrounding resets all reaction states before the turn moves on.
		this.markSurrounding();
		this.resolveCurrent();
	}

	/**
	 * Writes a state only on wide screens. Seat 2 is the right side in mode 1 and the middle
	 * otherwise, and seat 3 is written only in mode 2, as the right side.
	 */
	public void setAnimation(int seat, int state) {
		if (!GameCore.isWideScreen()) return;
		switch (seat) {
			case 0: {
				this.ownAct = state;
				break;
			}
			case 1: {
				this.leftAct = state;
				break;
			}
			case 2: {
				if (GameCore.gameMode == 1) {
					this.rightAct = state;
					break;
				}
				this.middleAct = state;
				break;
			}
			case 3: {
				if (GameCore.gameMode != 2) break;
				this.rightAct = state;
			}
		}
	}

	/**
	 * Same as setAnimation, except that seat 2 writes middleAct in mode 2 and rightAct
	 * otherwise.
	 */
	public void setAnimationAlt(int seat, int state) {
		if (!GameCore.isWideScreen()) return;
		switch (seat) {
			case 0: {
				this.ownAct = state;
				break;
			}
			case 1: {
				this.leftAct = state;
				break;
			}
			case 2: {
				if (GameCore.gameMode == 2) {
					this.middleAct = state;
					break;
				}
				this.rightAct = state;
				break;
			}
			case 3: {
				if (GameCore.gameMode != 2) break;
				this.rightAct = state;
			}
		}
	}


	/**
	 * Has effect only on wide screens, so the current seat always gets state 2 from the wide
	 * branches. Types 1 and 2 react only when their detail is above 12, and type 3 only when it is
	 * above 11; below those limits every state is left as it was.
	 */
	private void markSurrounding() {
		boolean wide = GameCore.isWideScreen();
		if (!wide) return;
		int pattern = this.seatPatterns[this.currentSeat];
		int playerCount = this.getPlayerCount();
		switch (pattern & 15) {
			case 1:
			case 2: {
				if (!((pattern >> 4 & 15) > 12)) break;
				if (wide) {
					this.setAnimationAlt(this.currentSeat, 2);
				}
				for (int i = 1; i < playerCount; ++i) {
					// Walks the other seats backwards from the current one. Adding playerCount before
					// subtracting keeps the modulo non-negative: with three players and seat 0
					// current, i=1 gives seat 2 and i=2 gives seat 1. A seat on the same side of
					// the landlord as the current seat gets 2, and a seat on the other side gets 3
					// or 4.
					if ((((this.currentSeat + playerCount - i) % playerCount != this.board.landlordSeat ? 1 : 0) == (this.currentSeat != this.board.landlordSeat ? 1 : 0) ? 1 : 0) != 0) {
						this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 2);
						continue;
					}
					this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, GameUtil.random(0, 1) == 0 ? 4 : 3);
				}
				break;
			}
			case 3: {
				// Same side test as above: a seat and the current seat match when both are, or
				// both are not, the landlord seat.
				if (!((pattern >> 4 & 15) > 11)) break;
				if (wide) {
					this.setAnimationAlt(this.currentSeat, 2);
				}
				for (int i = 1; i < this.getPlayerCount(); ++i) {
					if ((((this.currentSeat + playerCount - i) % playerCount != this.board.landlordSeat ? 1 : 0) == (this.board.landlordSeat != this.currentSeat ? 1 : 0) ? 1 : 0) != 0) {
						this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 2);
						continue;
					}
					this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, GameUtil.random(0, 1) == 0 ? 4 : 3);
				}
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12: {
				if (wide) {
					this.setAnimationAlt(this.currentSeat, 2);
				}
				for (int i = 1; i < playerCount; ++i) {
					if ((((this.currentSeat + playerCount - i) % playerCount != this.board.landlordSeat ? 1 : 0) == (this.board.landlordSeat != this.currentSeat ? 1 : 0) ? 1 : 0) != 0) {
						this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 2);
						continue;
					}
					// For types 4 to 12 the other side always gets 3, with no random choice
					// between 3 and 4.
					this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 3);
				}
				break;
			}
			case 13: {
				if (wide) {
					this.setAnimationAlt(this.currentSeat, 2);
				} else {
					this.setAnimationAlt(this.currentSeat, 1);
				}
				for (int i = 1; i < playerCount; ++i) {
					if ((((this.currentSeat + playerCount - i) % playerCount != this.board.landlordSeat ? 1 : 0) == (this.currentSeat != this.board.landlordSeat ? 1 : 0) ? 1 : 0) != 0) {
						this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 2);
						continue;
					}
					// Types 13 and 14 always give the other side 4.
					this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 4);
				}
				break;
			}
			case 14: {
				if (wide) {
					this.setAnimationAlt(this.currentSeat, 2);
				} else {
					this.setAnimationAlt(this.currentSeat, 1);
				}
				for (int i = 1; i < playerCount; ++i) {
					if ((((this.currentSeat + playerCount - i) % playerCount != this.board.landlordSeat ? 1 : 0) == (this.currentSeat != this.board.landlordSeat ? 1 : 0) ? 1 : 0) != 0) {
						this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 2);
						continue;
					}
					this.setAnimationAlt((this.currentSeat + playerCount - i) % playerCount, 4);
				}
				break;
			}
			// Pattern 0, the value after a failed play, ends here as well as any type above 14.
			default: {
				this.resetAnimations(0);
			}
		}
	}

	/**
	 * A seat with no cards, or one the board says cannot continue, is ended and state 9 is queued;
	 * otherwise the turn passes. An AI seat's state is reset to 0, and the local seat gets a fresh
	 * selection when hints are on and a cursor placed on the selection's page.
	 */
	private void resolveCurrent() {
		if (this.board.cardCounts[this.currentSeat] <= 0 || !this.board.canContinue(this.currentSeat)) {
			this.board.endSeat((byte)this.currentSeat);
			this.queueStateLater(9, 15, true);
		} else {
			this.nextPlayer(1);
			if (this.currentSeat != 0) {
				this.board.setSeatState((byte)this.currentSeat, 0);
			} else {
				if (GameCore.hintEnabled) {
					this.refreshDeck();
				}
				this.cursorToSelection();
			}
		}
	}

	public void resetAnimations(int state) {
		this.leftAct = state;
		this.middleAct = state;
		this.rightAct = state;
		this.ownAct = state;
	}

	private void cursorToSelection() {
		this.cardCursor = this.board.getPage();
	}

	public void refreshDeck() {
		this.board.resetSelection();
	}

	/**
	 * The round closes when the current seat bid 3, or when every seat has bid (seats 0 to 2 in
	 * mode 1, and seat 3 too in mode 2); in any other mode only a bid of 3 closes it. With bids 1,
	 * 2, 2 and no 3, seat 1 wins.
	 */
	private void submitBid() {
		if (!(GameCore.gameMode != 1 && (GameCore.gameMode != 2 || this.board.bids[3] <= -1) || this.board.bids[0] <= -1 || this.board.bids[1] <= -1 || this.board.bids[2] <= -1) || this.board.bids[this.currentSeat] == 3) {
			if (this.board.bids[this.currentSeat] == 3) {
				this.board.landlordSeat = this.currentSeat;
			} else {
				int highestBid = -1;
				int winner = -1;
				for (int i = 0; i < this.getPlayerCount(); ++i) {
					// The comparison is strict, so on a tie the lowest seat keeps the win. highestBid
					// starts at -1, so a bid of 0 still counts.
					if (this.board.bids[i] <= highestBid) continue;
					highestBid = this.board.bids[i];
					winner = i;
				}
				this.board.landlordSeat = winner;
			}
			// A winning bid of 0 means nobody bid, so there is no landlord and state 11 is
			// entered.
			if (this.board.bids[this.board.landlordSeat] == 0) {
				this.board.landlordSeat = -1;
				if (this.currentSeat == 0) {
					this.enterState(11);
				} else {
					this.enterState(11);
				}
				return;
			}
			this.selectedCard = this.board.landlordSeat;
			this.board.landlordSeat = -1;
			boolean landlord = true;
			this.queueStateLater(6, 10, landlord);
			return;
		}
		++this.turnPhase;
	}

	public void pollInput() {
		switch (GameUtil.lastKey) {
			default:
				return;
		}
	}

	public void idle() {
	}

	/**
	 * Grades the local hand: outside mode 2, 12 or more cards give 1, 6 to 11 give 2 and fewer
	 * than 6 give 3, and mode 2 uses 16 and 8. drawFrame and drawTile add (3 - tier) * 2 to the
	 * stack y, so tier 1 draws 4 pixels lower than tier 3.
	 */
	private int computeTier() {
		if (this.board.cardCounts[0] >= (GameCore.gameMode == 2 ? 8 : 6)) {
			if (this.board.cardCounts[0] >= (GameCore.gameMode == 2 ? 16 : 12)) {
				return 1;
			}
			return 2;
		}
		return 3;
	}

	/**
	 * The row is centered on handSize rather than on the cards already dealt, so cards land in
	 * fixed slots. With 17 slots, spacing 12 and card width w, the row spans 192 + w pixels. A
	 * hand above 17 puts slot 17 onward in a second row 32 pixels higher.
	 */
	private void drawRow(Graphics g) {
		int cardWidth = GameCore.cardSize(0)[0];
		int cardHeight = GameCore.cardSize(0)[1];
		int spacing = this.cardSpacing;
		int perRow = (GameCore.isWideScreen() ? 17 : 17);
		int width = cardWidth;
		if (this.board.cardCounts[0] <= perRow) {
			int x = (this.getScreenWidth() - ((Math.min(this.board.handSize, perRow) - 1) * spacing + width)) / 2;
			int baseY = GameCore.isWideScreen() ? GameConfig.handY : GameConfig.handYCompact;
			// While seat 0 is current, one card fewer is drawn on ticks where frameTick is a
			// multiple of 5.
			this.drawItems(g, 0, this.board.cardCounts[0] - (this.currentSeat == 0 ? this.frameTick % 3 >= 0 && this.frameTick % 5 <= 0 ? 1 : 0 : 0), x, baseY);
		} else {
			int x = (this.getScreenWidth() - ((this.board.handSize - perRow - 1) * spacing + width)) / 2;
			int baseY = (GameCore.isWideScreen() ? GameConfig.handY : GameConfig.handYCompact) - (GameCore.isWideScreen() ? 32 : 32);
			this.drawItems(g, perRow, this.board.cardCounts[0] - (this.currentSeat == 0 ? this.frameTick % 3 >= 0 && this.frameTick % 5 <= 0 ? 1 : 0 : 0), x, baseY);
			this.drawItems(g, 0, perRow, (this.getScreenWidth() - ((perRow - 1) * spacing + width)) / 2, GameCore.isWideScreen() ? GameConfig.handY : GameConfig.handYCompact);
		}
	}

	/**
	 * The stack and hand are always drawn; the flying tiles and the tick advance stop once
	 * animationDone is set.
	 */
	private void drawFrame(Graphics g) {
		int centerX = this.getScreenWidth() >> 1;
		int stackY = GameCore.isWideScreen() ? 105 : 5;
		this.drawCardStack(g, 0, this.computeTier(), centerX, stackY + (3 - this.computeTier()) * 2, false, 0);
		this.drawRow(g);
		if (this.animationDone) {
			return;
		}
		// Six tiles follow each other three ticks apart. Java's % keeps the sign, so early ticks
		// give negative frames (frameTick 2, tile 1 gives -1), and drawTile ignores those.
		for (int tile = 0; tile < 6; ++tile) {
			this.tileFrames[tile] = this.frameTick - tile * 3;
			this.tileFrames[tile] %= 6;
			this.drawTile(g, this.currentSeat, this.tileFrames[tile]);
		}
		++this.subTick;
		// frameTick stops once the last seat holds a full hand, which freezes the tile frames.
		if (this.subTick % 1 == 0 && this.board.cardCounts[this.getPlayerCount() - 1] < this.board.handSize) {
			++this.frameTick;
		}
		this.subTick %= 1;
	}

	/**
	 * Called once per update. After the deal, each call changes cardSpacing by one: it falls to 0,
	 * board.collect runs, then it rises to 12 and state 4 is entered. This requires the local hand
	 * to be full first.
	 */
	private void updateDealing() {
		if (this.animationDone) {
			if (this.board.cardCounts[0] < this.board.handSize) {
				return;
			}
			if (this.spacingRising) {
				++this.cardSpacing;
				if (this.cardSpacing >= (GameCore.isWideScreen() ? 12 : 12)) {
					this.cardSpacing = GameCore.isWideScreen() ? 12 : 12;
					this.enterState(4);
					this.spacingRising = false;
				}
			} else {
				--this.cardSpacing;
				if (this.cardSpacing <= 0) {
					this.cardSpacing = 0;
					this.board.collect();
					this.spacingRising = true;
				}
			}
		}
		if (!this.animationDone) {
			switch (GameUtil.lastKey) {
				case -7:
				case -6:
				case -5:
				// Key 53 is the 5 key; it and the negative codes skip the animation by filling
				// every count and dealing the rest at once.
				case 53: {
					for (int i = 0; i < this.getPlayerCount(); ++i) {
						this.board.cardCounts[i] = this.board.handSize;
					}
					this.board.dealAll();
					this.animationDone = true;
					break;
				}
				default:
					break;
			}
		}
		if (this.animationDone) {
			return;
		}
		// One card per seat every third tick, each count clamped to handSize; the deal ends when
		// the last seat is full.
		if (this.subTick % 1 == 0 && this.currentSeat == 0 && this.frameTick % 3 == 0) {
			if (this.currentSeat == 0) {
				this.board.dealNext();
			}
			for (int i = 0; i < this.getPlayerCount(); ++i) {
				this.board.cardCounts[i]++;
				if (this.board.cardCounts[i] >= this.board.handSize) {
					this.board.cardCounts[i] = this.board.handSize;
				}
			}
			if (this.board.cardCounts[this.getPlayerCount() - 1] >= this.board.handSize) {
				this.animationDone = true;
			}
		}
	}

	/**
	 * Draws one flying card from the stack to the next free slot of the local hand. Steps 0 to 3
	 * move a one-card stack along a 4-step path. Step 4 adds a card back under the face, and steps
	 * 4 and 5 nudge the face before it settles.
	 */
	private void drawTile(Graphics g, int seat, int step) {
		if (this.board.cardCounts[this.getPlayerCount() - 1] >= this.board.handSize) {
			return;
		}
		if (step >= 0 && step <= 6) {
			if (seat == 0) {
				int cardWidth = GameCore.cardSize(0)[0];
				int cardHeight = GameCore.cardSize(0)[1];
				// Uses a fixed spacing of 12, not cardSpacing, so targets match drawRow only when
				// cardSpacing is 12.
				int spacing = GameCore.isWideScreen() ? 12 : 12;
				int rowGap = GameCore.isWideScreen() ? 32 : 32;
				int fromX = this.getScreenWidth() / 2;
				int fromY = (GameCore.isWideScreen() ? 105 : 5) + (3 - this.computeTier()) * 2 + 2;
				int perRow = GameCore.isWideScreen() ? 17 : 17;
				int width = cardWidth;
				int toX;
				int toY;
				if (this.board.cardCounts[0] <= perRow) {
					// Target is the slot just after the cards already counted: with 3 cards, 3 *
					// 12 = 36 pixels from the row's left edge.
					toX = (this.getScreenWidth() - ((Math.min(this.board.handSize, perRow) - 1) * spacing + width)) / 2 + this.board.cardCounts[0] * spacing;
					toY = GameCore.isWideScreen() ? GameConfig.handY : GameConfig.handYCompact;
				} else {
					toX = (this.getScreenWidth() - ((this.board.handSize - perRow - 1) * spacing + width)) / 2 + (this.board.cardCounts[0] - perRow) * spacing;
					toY = (GameCore.isWideScreen() ? GameConfig.handY : GameConfig.handYCompact) - rowGap;
				}
				int x = interpolate(fromX, fromY, toX, toY, 4, step)[0];
				int y = interpolate(fromX, fromY, toX, toY, 4, step)[1];
				if (step <= 3) {
					this.drawCardStack(g, 0, 1, x + GameCore.offsetOf(0, step - 2), y, step == 1, step <= 1 ? 0 : step - 1);
				} else {
					if (step == 4) {
						GameCore.drawCardBack(g, 0, toX - cardWidth / 2 + 4 + 4, toY + 4 + 4);
					}
					byte card = this.board.cards[this.board.cardCounts[0] - 1];
					int suit = this.board.suitOf(card);
					int rank = this.board.rankOf(card);
					// Maps the deck's suit and rank to the drawing call: suits below 4 lower the
					// rank by one, and in rankMode 1 a rank of 14 also swaps suit 0 and 1. Suits 4
					// and 5 draw as rank 13 in suit 1 and 0.
					if (suit < 4) {
						if (this.board.rankMode == 1 && rank == 14) {
							suit = 1 - suit;
							rank--;
						} else {
							rank--;
						}
					} else if (suit == 4) {
						suit = 1;
						rank = 13;
					} else if (suit == 5) {
						suit = 0;
						rank = 13;
					}
					GameCore.drawCard(g, 0, suit, rank, toX - cardWidth / 2 + (step == 4 ? 4 : step == 5 ? -2 : 0),
							toY + (step == 4 ? 4 : step == 5 ? -3 : 0));
				}
			}
			return;
		}
	}

	/**
	 * Moves linearly from (beginX, beginY) toward (endX, endY) in the given number of steps and
	 * returns {x, y} for step. A step below 1 gives the start, and a step above steps gives the
	 * end. Each axis delta is divided by steps before it is multiplied, so integer division can
	 * leave the last step short: 0 to 10 in 4 steps moves 2 per step and reaches 8 at step 4, not
	 * 10.
	 */
	public static int[] interpolate(int beginX, int beginY, int endX, int endY, int steps, int step) {
		if (step < 1) {
			int[] point = new int[2];
			point[0] = beginX;
			point[1] = beginY;
			return point;
		}
		if (step > steps) {
			int[] point = new int[2];
			point[0] = endX;
			point[1] = endY;
			return point;
		}
		endX -= beginX;
		endY -= beginY;
		beginX += step * (endX /= steps);
		beginY += step * (endY /= steps);
		int[] point = new int[2];
		point[0] = beginX;
		point[1] = beginY;
		return point;
	}

	private void drawEmpty(Graphics graphics) {
	}

	/**
	 * Draws the bidding view: each other seat's bid first, and then, only on seat 0's turn, 4 -
	 * highestBid buttons 40 pixels apart. Shift binds after subtraction, so width 240 and highest
	 * bid 1 give three buttons from x = (240 - 120) >> 1 = 60. A highest bid of 3 leaves no
	 * buttons. Seat 0's own bid is not counted in highestBid.
	 */
	private void drawHand(Graphics g) {
		int y = GameCore.wideLayout ? 115 : 200;
		for (int i = 1; i < this.getPlayerCount(); ++i) {
			this.drawCounter(g, i, this.board.bids[i]);
		}
		if (this.currentSeat != 0) {
			return;
		}
		int highestBid = 0;
		int seat = 1;
		while (seat < this.getPlayerCount()) {
			if (this.board.bids[seat] > highestBid) {
				highestBid = this.board.bids[seat];
			}
			++seat;
		}
		int startX = this.getScreenWidth() - 40 * (4 - highestBid) >> 1;
		Image image = this.game.images.load(27 + bgIndex);
		int button = 0;
		while (button < 4 - highestBid) {
			boolean selected = button == this.cursorSlot;
			g.drawImage(image, startX + button * 40, y, 20);
			// The first button always shows 0, and any other button shows highestBid + button. A
			// highest bid of 1 therefore offers 0, 2 and 3.
			this.drawDigit(g, selected, startX + button * 40 + (button == 0 ? 4 : 7), y + 6, button == 0 ? 0 : highestBid + button);
			++button;
		}
		this.game.images.load(15);
		// Marker drawn 14 pixels below the button at cursorSlot; anchor 20 is TOP | LEFT.
		g.drawImage(this.game.images.current, startX + this.cursorSlot * 40, y + 14, 20);
		image = null;
	}

	/**
	 * A negative value means the seat has not bid, and nothing is drawn. The digit itself is read
	 * from bids[side], not from number. Anchor 17 is TOP | HCENTER, so x is the badge's center.
	 */
	private void drawCounter(Graphics g, int side, int number) {
		if (number < 0) {
			return;
		}
		this.game.images.load(31);
		int x = 0;
		int y = 0;
		switch (side) {
			case 1: {
				if (GameCore.isWideScreen()) {
					x = 40;
					y = 105;
				} else {
					x = this.getScreenWidth() / 2 - 15 - 3 - 32 - 5;
					y = this.getScreenHeight() / 2 - 16 - 26 - 8;
				}
				g.drawImage(this.game.images.current, x, y, 17);
				this.drawDigit(g, false, x - this.widthOf(this.board.bids[1]) / 2, y + 5, this.board.bids[1]);
				break;
			}
			case 2: {
				if (GameCore.gameMode == 1) {
					if (GameCore.isWideScreen()) {
						x = 280;
						y = 105;
					} else {
						x = this.getScreenWidth() / 2 + 15 + 3 + 32 + 5;
						y = this.getScreenHeight() / 2 - 16 - 26 - 8;
					}
					GameUtil.drawImageMirrored(this.game.images.current, x, y, 17);
					this.drawDigit(g, false, x - this.widthOf(this.board.bids[2]) / 2, y + 5, this.board.bids[2]);
					break;
				}
				if (GameCore.isWideScreen()) {
					x = this.getScreenWidth() / 2;
					y = 95;
				} else {
					x = this.getScreenWidth() / 2;
					y = this.getScreenHeight() / 2 - 15 - 3 - 32 - 34 - 8;
				}
				// Outside mode 1 seat 2 sits above the center, drawn from a 34 by 26 region of the
				// image centered on x.
				GameCore.drawRegion(g, this.game.images.current, x - 17, y, 0, 0, 34, 26);
				this.drawDigit(g, false, x - this.widthOf(this.board.bids[2]) / 2, y + 5, this.board.bids[2]);
				break;
			}
			case 3: {
				if (GameCore.isWideScreen()) {
					x = 280;
					y = 105;
				} else {
					x = this.getScreenWidth() / 2 + 15 + 3 + 32 + 5;
					y = this.getScreenHeight() / 2 - 16 - 26 - 8;
				}
				GameUtil.drawImageMirrored(this.game.images.current, x, y, 17);
				this.drawDigit(g, false, x - this.widthOf(this.board.bids[3]) / 2, y + 5, this.board.bids[3]);
			}
		}
	}

	/**
	 * Returns the pixel width drawDigit uses, so callers can center on x: 0 is one 24-wide glyph,
	 * 1 is 5 + 13 = 18, and 2 and 3 are 7 + 13 = 20. Any other value gives 0.
	 */
	private int widthOf(int score) {
		int width = 0;
		switch (score) {
			case 0: {
				width = 24;
				break;
			}
			case 1: {
				width = 18;
				break;
			}
			case 2: {
				width = 20;
				break;
			}
			case 3: {
				width = 20;
			}
		}
		return width;
	}

	/**
	 * Image 32 holds normal glyphs and 33 selected ones. Digits 1 to 3 are a narrow glyph followed
	 * by a shared glyph at source x 24 (25 when selected), and 0 is a single glyph. A value
	 * outside 0 to 3 draws nothing.
	 */
	private void drawDigit(Graphics g, boolean selected, int x, int y, int digit) {
		this.game.images.load(!selected ? 32 : 33);
		if (!selected) {
			switch (digit) {
				case 0: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 0, 0, 24, 13);
					break;
				}
				case 1: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 37, 0, 5, 13);
					GameCore.drawRegion(g, this.game.images.current, x + 5, y, 24, 0, 13, 13);
					break;
				}
				case 2: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 42, 0, 7, 13);
					GameCore.drawRegion(g, this.game.images.current, x + 7, y, 24, 0, 13, 13);
					break;
				}
				case 3: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 49, 0, 7, 13);
					GameCore.drawRegion(g, this.game.images.current, x + 7, y, 24, 0, 13, 13);
				}
			}
		} else {
			switch (digit) {
				case 0: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 0, 0, 25, 14);
					break;
				}
				case 1: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 39, 0, 5, 14);
					GameCore.drawRegion(g, this.game.images.current, x + 5, y, 25, 0, 14, 14);
					break;
				}
				case 2: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 44, 0, 7, 13);
					GameCore.drawRegion(g, this.game.images.current, x + 7, y, 25, 0, 14, 14);
					break;
				}
				case 3: {
					GameCore.drawRegion(g, this.game.images.current, x, y, 51, 0, 7, 13);
					GameCore.drawRegion(g, this.game.images.current, x + 7, y, 25, 0, 14, 14);
				}
			}
		}
	}

	/**
	 * Draws nothing in mode 2. Otherwise it either draws reserveCount copies of sprite 3 +
	 * backStyle at y 1, spacing pixels apart, or, when pile is set, hands the row to
	 * board.drawBottom.
	 */
	private void drawTileRow(Graphics g, int dx, int spacing, boolean pile, int backStyle) {
		if (GameCore.gameMode == 2) return;
		int startX = dx;
		int rowY = 1;
		if (!pile) {
			this.game.sprites.load(3 + backStyle);
			for (int j = 0; j < this.board.reserveCount; ++j) {
				g.drawImage(this.game.sprites.current, dx + j * spacing + this.offsetX, rowY + this.offsetY, 20);
			}
			return;
		}
		this.board.drawBottom(g, 2, dx + this.offsetX, rowY + this.offsetY, spacing);
	}

}
