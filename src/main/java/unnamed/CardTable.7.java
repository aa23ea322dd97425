/*
 * Draws the end-of-round screens of a card table and handles the keys pressed while they are
 * shown. The screens are a header with counters, a blinking turn indicator, a settlement animation
 * with seat badges and hints, and a results table whose coin column counts up frame by frame.
 * Drawing methods advance their own tick counters on every call, so each call is one animation
 * frame. The shared frameTick times stage changes in both the settlement and the results table.
 * Key handlers mostly run in two phases: one call sets a pending flag and closes a message, and a
 * later call acts on that flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {

	/**
	 * State that handleEndKey returns to when game.pendingAction is not 0.
	 */
	public int previousState = -1;

	/**
	 * Shared frame counter. Settlement stage 0 counts it to 15, and results stages 1 and 2 count
	 * it to 5. Each resets it to 0 when its stage advances.
	 */
	private int frameTick = 0;

	public int offsetX;

	public int offsetY;

	public GameState board;

	public int leaderRank = 0;

	/**
	 * Six-entry record tables: cardValuesA is used when tableType is 1, cardValuesB otherwise. A
	 * new coin total is written into index 5 and the array is then passed to sortDescending.
	 */
	public static int[] cardValuesA = new int[6];

	public static int[] cardValuesB = new int[6];

	/**
	 * Chooses the header image (11 + bgIndex), the indicator sprite column, the indicator colour
	 * and, in playMode 1, the stake per point.
	 */
	public static int bgIndex = 0;

	public int coins = 0;

	/**
	 * Coins held before this round. clearRound and the bonus check both add seatScores[0] *
	 * pointValue to it.
	 */
	private int baseScore = 0;

	public boolean gameLost = false;

	public boolean cuoDone = false;

	/**
	 * One flag per bonus level. A level sends play to state 39 only while its flag is false.
	 */
	public boolean[] bonusClaimed = new boolean[3];

	public int stakeIndex = -1;

	public boolean[] cardSelected = new boolean[15];

	public boolean blinking = false;

	/**
	 * Bonus thresholds for levels 1–3 when tableType is 1. highCoinThresholds is used for every
	 * other table type.
	 */
	private final int[] lowCoinThresholds = {
			40000,
			200000,
			500000
	};

	private final int[] highCoinThresholds = {
			50000,
			300000,
			800000
	};

	private BinFile leftBank;

	private BinFile rightBank;

	/**
	 * Coin amount shown for each seat in the results table. It moves one pointValue per frame
	 * toward seatScores[seat] * pointValue, and clearRound zeroes it.
	 */
	public int[] scores;

	private int[] bets;

	GameLogic game;

	/**
	 * Settlement stage: 0 sets animations and bids, 1 slides the badge in (portrait only), 2 shows
	 * the winner. handleExitKey accepts keys only from stage 2.
	 */
	private int roundEndStage = 0;

	public boolean exitRequested = false;

	int anchorX = 0;

	int anchorY = 0;

	public int confirmAction = 0;

	public boolean showBanner = true;

	public boolean showBorder = true;

	private int blinkTick = 0;

	private int flipTick = 0;

	/**
	 * Row labels of the results table, indexed by seatIndex rather than by board seat.
	 */
	private final String[] seatNames = {
			"左家",
			"右家",
			"对家",
			"自己"
	};

	private int badgeSlideX = 0;

	private int rowOffset = 0;

	private int cashOutStep = 0;

	private void drawHeader(Graphics graphics) {
		// getImage loads into binFile.currentImage, which the following draw calls use. Anchor 20
		// is TOP|LEFT and 24 is TOP|RIGHT, so each copy sits 3 px past its screen edge. The left
		// copy is drawn only for tableType 1.
		game.binFile.getImage(11 + bgIndex);
		if(GameLogic.tableType == 1) {
			graphics.drawImage(game.binFile.currentImage, -3 + this.offsetX, 0 + this.offsetY, 20);
		}

		graphics.drawImage(game.binFile.currentImage, getScreenWidth() + 3 + this.offsetX, 0 + this.offsetY, 24);
		game.binFile.getImage(58);
		graphics.drawImage(game.binFile.currentImage, getScreenWidth() - 44 + this.offsetX, 0 + this.offsetY, 20);
		// currentSeat is -1 when no seat is active, and seatDone cannot be indexed with it.
		if(this.board.currentSeat > -1) {
			this.drawDigits(this.board.seatDone[this.board.currentSeat], getScreenWidth() - 12 + this.offsetX, 1 + this.offsetY, 7, true);
			this.drawDigits(this.board.dealerDone, getScreenWidth() - 12 + this.offsetX, 10 + this.offsetY, 7, true);
		}
	}

	/**
	 * Width of one CJK glyph in the small font, used as the column unit for all text placement. It
	 * is computed when the class is initialised, so GameCanvas.smallFont must already exist then.
	 */
	public static final int GLYPH_WIDTH = GameCanvas.smallFont.stringWidth("斗");

	private void drawTurnIndicator(Graphics graphics, int x, int y) {
		// The tick grows on every call and each branch wraps it with its own modulus, so switching
		// branch can start the new cycle midway.
		this.blinkTick++;
		if(!this.hasPendingTiles()) {
			this.game.binFile.getImage(24);
			GameLogic.drawRegion(graphics, this.game.binFile.currentImage, x, y + 1, bgIndex * 10, 0, 10, 7);
			int color = 0;
			switch (bgIndex) {
				case 0:
					color = 16742400;
					break;
				case 1:
					color = 16187549;
					break;
				case 2:
					color = 44023;
					break;
				case 3:
					// If bgIndex is outside 0–3, the colour stays 0.
					color = 7783718;
			}

			graphics.setColor(color);
			this.blinkTick %= 20;

			// blinkTick / 5 gives 0–3 dots. For example, tick 12 draws two dots, at x + 12 and x +
			// 15.
			for(int i = 0; i < this.blinkTick / 5; ++i) {
				graphics.fillRect(x + 12 + 3 * i, y + 5, 2, 2);
			}
		} else {
			this.game.binFile.getImage(25);
			GameLogic.drawRegion(graphics, this.game.binFile.currentImage, x, y + 6, 0, bgIndex * 2, 21, 2);
			this.game.binFile.getImage(23);
			// Ticks 0–5 draw the three pips at y and ticks 6–10 at y + 1, a one-pixel bob over an
			// 11-frame cycle.
			this.blinkTick %= 11;

			for(int i = 0; i < 3; ++i) {
				GameLogic.drawRegion(graphics, this.game.binFile.currentImage, x + i * 8, y + (this.blinkTick < 6 ? 0 : 1), bgIndex * 5, 0, 5, 5);
			}
		}

	}

	private void drawBackdrop(Graphics graphics) {
	}

	private void onKeyPress(int key) {
		// Any of the confirm keys closes the message and enters state 21. Other keys do nothing.
		switch(key) {
			case -7:
			case -6:
			case -5:
			case '5':
				this.game.closeMessage();
				if(this.hasBeatenRecord()) {
					this.enterState(21);
					return;
				}

				this.enterState(21);
			default:
		}
	}

	private void drawSettlement(Graphics graphics) {
		int badgeY = 0;
		int slideX = 0;
		// The slot of the current seat fixes both the badge slide target slideX and the badge row
		// badgeY.
		int slot = this.mapSlotRow(this.board.currentSeat);
		switch(slot) {
			case 0:
				slideX = getScreenWidth() / 2 + 15 + 3 + 16 + 13;
				badgeY = getScreenHeight() / 2 - 30;
				break;
			case 1:
				slideX = getScreenWidth() / 2 + 13;
				badgeY = getScreenHeight() / 2 - 15 - 3 - 45;
				break;
			case 2:
				slideX = getScreenWidth() / 2 - 15 - 3 - 16 + 13;
				badgeY = getScreenHeight() / 2 - 30;
				break;
			case 3:
				slideX = getScreenWidth() / 2 + 13;
				badgeY = getScreenHeight() / 2;
		}

		// The badge or hint is drawn only in portrait, from stage 1 on. A negative score for the
		// current seat shows the sliding badge, and any other score shows the seat hint.
		if(this.roundEndStage >= 1 && !GameLogic.isLandscape()) {
			if(this.board.seatScores[this.board.currentSeat] < 0) {
				this.drawSeatBadge(graphics, badgeSlideX + getScreenWidth() + 13, badgeY - 8, false);
			} else {
				this.drawSeatHint(graphics, slot);
			}
		}

		switch(this.roundEndStage) {
			case 0:
				for(int i = 0; i < this.getPlayerCount(); ++i) {
					this.setPlayerAnim(i, true);
					this.setPlayerBid(i, this.board.seatScores[i]);
				}

				// For tableType 2, the bids of players 2 and 3 are swapped after the loop,
				// overwriting what the loop set for them.
				if(GameLogic.tableType == 2) {
					this.setPlayerBid(2, this.board.seatScores[3]);
					this.setPlayerBid(3, this.board.seatScores[2]);
				}

				++this.frameTick;
				if(this.frameTick >= 15) {
					this.frameTick = 0;
					// Landscape skips stage 1, so the badge never slides there.
					if(GameLogic.isLandscape()) {
						this.roundEndStage = 2;
					} else {
						this.roundEndStage = 1;
					}
				}
				break;
			case 1:
				this.badgeSlideX -= 10;
				// badgeSlideX falls 10 px per frame until it reaches -slideX. The badge at badgeSlideX
				// + width + 13 therefore travels left from past the right edge. For example, in
				// portrait slot 0, slideX is 120 + 47 = 167, so the badge stops at x = 86.
				if(this.badgeSlideX <= -slideX) {
					this.badgeSlideX = -slideX;
					this.roundEndStage = 2;
				}
				break;
			case 2:
				String resultText;
				// A negative score for the current seat means the farmers won. The current seat
				// then gets animation 4 and every other seat gets 2; a landlord win reverses
				// these.
				if(this.board.seatScores[this.board.currentSeat] < 0) {
					resultText = "农民胜出";
					this.setAnimation(this.board.currentSeat, 4);

					for(int i = 0; i < this.getPlayerCount(); ++i) {
						if(i != this.board.currentSeat) {
							this.setAnimation(i, 2);
						}
					}
				} else {
					resultText = "地主胜出";
					this.setAnimation(this.board.currentSeat, 2);

					for(int i = 0; i < this.getPlayerCount(); ++i) {
						if(i != this.board.currentSeat) {
							this.setAnimation(i, 4);
						}
					}
				}

				GameLogic.drawText(graphics, resultText, getScreenWidth() / 2, getScreenHeight() - 22 - 5, 17, 16777215, 147813);
				this.drawIndicator(graphics, getScreenWidth() / 2 + 2 * GLYPH_WIDTH + 15, getScreenHeight() - 5 - 8, 17, 5);
		}

	}

	/**
	 * above picks anchor 33 (BOTTOM|HCENTER) with the badge frame 14 px above y. Otherwise anchor
	 * 17 (TOP|HCENTER) is used with the frame 14 px below y.
	 */
	private void drawSeatBadge(Graphics graphics, int x, int y, boolean above) {
		this.game.binFile.getImage(65);
		int posX;
		if(!above) {
			posX = 0;
			// badgeFrame cycles 0–3, so badgeFrame / 2 picks one of two 25 px frames, and each
			// frame is shown for two calls.
			GameLogic.drawRegion(graphics, this.game.binFile.currentImage, x, y + 14, this.badgeFrame / 2 * 25, posX, 25, 15, 17);
		} else {
			posX = 0;
			GameLogic.drawRegion(graphics, this.game.binFile.currentImage, x, y - 14, this.badgeFrame / 2 * 25, posX, 25, 15, 33, 3);
		}

		graphics.drawImage(this.game.binFile.getImage(66), x, y, above?33:17);
		++this.badgeFrame;
		this.badgeFrame %= 4;
	}

	private int badgeFrame = 0;

	private void drawSeatHint(Graphics graphics, int posX) {
		// image alternates between 16 and 17 every 5 ticks, and image2 cycles 54–57 every 2 ticks.
		// image2 is drawn while flipTick ≤ 7 and image from tick 4, so both show on ticks 4–7.
		Image image = this.game.binFile.getImage(16 + this.flipTick / 5 % 2);
		image.getWidth();
		image.getHeight();
		Image image2 = this.game.binFile.getImage(54 + this.flipTick / 2 % 4);
		int centerY;
		int tickB;
		// posX holds the slot. image2 sits 20 px outward from the hint: left for slot 0, up for 1,
		// right for 2 and down for 3. Anchor 3 is HCENTER|VCENTER.
		switch(posX) {
			case 0:
				tickB = getScreenWidth() / 2 - 15 - 3 - 16;
				centerY = getScreenHeight() / 2 + 16 - 8;
				if(this.flipTick <= 7) {
					graphics.drawImage(image2, tickB - 20, centerY, 1 | 2);
				}

				if(this.flipTick >= 4) {
					graphics.drawImage(image, tickB, centerY, 1 | 2);
				}
				break;
			case 1:
				tickB = getScreenWidth() / 2;
				centerY = getScreenHeight() / 2 - 8 - 8;
				if(this.flipTick <= 7) {
					graphics.drawImage(image2, tickB, centerY - 20, 1 | 2);
				}

				if(this.flipTick >= 4) {
					graphics.drawImage(image, tickB, centerY, 32 | 1);
				}
				break;
			case 2:
				tickB = getScreenWidth() / 2 + 15 + 3 + 16;
				centerY = getScreenHeight() / 2 + 16 - 8;
				if(this.flipTick <= 7) {
					graphics.drawImage(image2, tickB + 20, centerY, 1 | 2);
				}

				if(this.flipTick >= 4) {
					graphics.drawImage(image, tickB, centerY, 1 | 2);
				}
				break;
			case 3:
				tickB = getScreenWidth() / 2;
				centerY = getScreenHeight() / 2 + 15 + 3 + 32;
				centerY -= 8;
				if(this.flipTick <= 7) {
					graphics.drawImage(image2, tickB, centerY + 20, 1 | 2);
				}

				if(this.flipTick >= 4) {
					graphics.drawImage(image, tickB, centerY, 1 | 2);
				}
		}

		++this.flipTick;
		// flipTick stops at 9, so the animation freezes with only image 17 drawn.
		if(this.flipTick >= 9) {
			this.flipTick = 9;
		}

	}

	public static int RIGHT = 1;

	public int nextState = -1;

	// Stage of the result table: 0 counting, 1 saving, 2 waiting, 3 input
	private int resultStage = 0;

	private void drawScoreTable(Graphics graphics) {
		int pointValue = 100;
		// The stake per point follows bgIndex only in playMode 1: 100, 200, 500 or 1000. Every
		// other mode counts 100 per point.
		if(GameLogic.playMode == 1) {
			switch (bgIndex) {
				case 0:
					pointValue = 100;
					break;
				case 1:
					pointValue = 200;
					break;
				case 2:
					pointValue = 500;
					break;
				case 3:
					pointValue = 1000;
			}
		}

		int boardHeight = 130;
		// The shade opens 15 px per side per call: 0, 15, 30, 45, 60. On the fifth call rowOffset
		// passes 65 and is clamped, and only from then on is the table content drawn.
		GameLogic.drawShade(graphics, getScreenHeight() / 2 - this.rowOffset, this.rowOffset * 2);
		this.rowOffset += 15;
		if(this.rowOffset >= boardHeight / 2) {
			this.rowOffset = boardHeight / 2;
			// x is a quarter of the space left beside an 8-glyph box. The three columns start at x
			// + g, 2x + 3g and width − x − 2g.
			int boxWidth = 8 * GLYPH_WIDTH;
			int x = (getScreenWidth() - boxWidth) / 4;
			int y = getScreenHeight() / 2 - boardHeight / 2 + 10;
			GameLogic.drawText(graphics, "人物", x + GLYPH_WIDTH, y, 17, 16777215, 147813);
			GameLogic.drawText(graphics, "分数", x * 2 + GLYPH_WIDTH * 3, y, 17, 16777215, 147813);
			GameLogic.drawText(graphics, "本局金钱", getScreenWidth() - x - GLYPH_WIDTH * 2, y, 17, 16777215, 147813);
			y += 22;

			int seatIndex = 0;
			int seatScore = 0;
			int seatCoins = 0;
			int doneCount = 0;
			// Rows are shown in a fixed order: left seat 1, then right seat (2 for tableType 1,
			// else 3), then for tableType 2 the opposite seat 2, and seat 0 last. The counting
			// below uses the loop index directly, not this mapping.
			for(int seat = 0; seat < this.getPlayerCount(); ++seat) {
				switch (seat) {
					case 0:
						seatIndex = 0;
						seatScore = this.board.seatScores[1];
						seatCoins = this.scores[1];
						break;
					case 1:
						seatIndex = 1;
						if(GameLogic.tableType == 1) {
							seatScore = this.board.seatScores[2];
							seatCoins = this.scores[2];
						} else {
							seatScore = this.board.seatScores[3];
							seatCoins = this.scores[3];
						}
						break;
					case 2:
						if(GameLogic.tableType == 2) {
							seatIndex = 2;
							seatScore = this.board.seatScores[2];
							seatCoins = this.scores[2];
						} else {
							seatIndex = 3;
							seatScore = this.board.seatScores[0];
							seatCoins = this.scores[0];
						}
						break;
					case 3:
						if(GameLogic.tableType == 2) {
							seatIndex = 3;
							seatScore = this.board.seatScores[0];
							seatCoins = this.scores[0];
						}
				}
				GameLogic.drawText(graphics, this.seatNames[seatIndex], x + GLYPH_WIDTH, y, 17, 16777215, 147813);
				GameLogic.drawText(graphics, seatScore > 0 ? "+" + seatScore : "" + seatScore, x * 2 + GLYPH_WIDTH * 3, y, 17, 16777215, 147813);
				GameLogic.drawText(graphics, "" + (seatCoins > 0 ? "+" : "") + seatCoins, getScreenWidth() - x - GLYPH_WIDTH * 2, y, 17, 16777215, 147813);

				y += 22;
				// Each seat's value steps toward its target and is clamped there, and doneCount
				// counts clamped seats. For example, a score of 3 at 200 per point reads 200, 400,
				// then 600. A score of 0 clamps to 0 on the first frame.
				if(this.board.seatScores[seat] > 0) {
					this.scores[seat] += pointValue;
					if(this.scores[seat] >= this.board.seatScores[seat] * pointValue) {
						this.scores[seat] = this.board.seatScores[seat] * pointValue;
						++doneCount;
					}
				} else {
					this.scores[seat] -= pointValue;
					if(this.scores[seat] <= this.board.seatScores[seat] * pointValue) {
						this.scores[seat] = this.board.seatScores[seat] * pointValue;
						++doneCount;
					}
				}
			}

			if(this.resultStage == 0) {
				if(GameLogic.playMode != 0) {
					GameLogic.drawText(graphics, "赌注:" + pointValue + "元/分", getScreenWidth() / 2, getScreenHeight() / 2 + boardHeight / 2 + 5, 17, 16761088, 11542);
				}

				if(doneCount >= this.getPlayerCount()) {
					GameCanvas.stopMusic();
					// When every seat has finished counting in a stake mode, a combined total of 0
					// or less marks the game lost.
					if(GameLogic.playMode != 0 && this.coins + this.scores[0] <= 0) {
						this.gameLost = true;
					}

					if(GameLogic.playMode == 1 && !this.gameLost || GameLogic.playMode == 2 && !this.gameLost && !this.cuoDone) {
						this.resultStage = 1;
					} else {
						this.resultStage = 2;
					}
				}
			}

			if(this.resultStage == 1) {
				++this.frameTick;
				// startRound runs once, on the first frame of stage 1, with playMode − 1.
				if(this.frameTick == 1) {
					this.game.startRound(GameLogic.playMode - 1);
				}
				if(this.frameTick >= 5) {
					this.frameTick = 0;
					this.resultStage = 2;
				}
			}

			if(this.resultStage >= 1 && GameLogic.playMode != 0) {
				if(GameLogic.playMode == 1) {
					GameLogic.drawText(graphics, this.gameLost ? "游戏已失败！" : "游戏已存储！", getScreenWidth() / 2, getScreenHeight() / 2 + boardHeight / 2 + 5, 17, 16761088, 11542);
				} else if(GameLogic.playMode == 2) {
					if(this.gameLost) {
						GameLogic.drawText(graphics, "游戏已失败！", getScreenWidth() / 2, getScreenHeight() / 2 + boardHeight / 2 + 5, 17, 16761088, 11542);
					} else if(!this.cuoDone) {
						GameLogic.drawText(graphics, "游戏已存储！", getScreenWidth() / 2, getScreenHeight() / 2 + boardHeight / 2 + 5, 17, 16761088, 11542);
					}
				}
			}

			if(this.resultStage == 2) {
				++this.frameTick;
				if(this.frameTick >= 5) {
					this.frameTick = 0;
					this.resultStage = 3;
				}
			}

			if(this.resultStage == 3) {
				int reached;
				if(GameLogic.playMode == 1) {
					if(this.gameLost) {
						this.clearRound(pointValue);
						this.enterState(36);
						return;
					}

					reached = 0;
					int[] thresholds = GameLogic.tableType == 1?this.lowCoinThresholds: this.highCoinThresholds;

					// Only the first unclaimed level that is reached matters. For example, with
					// baseScore 38000, a score of 3 at 1000 per point gives 41000, which reaches
					// level 1 on the low table.
					for(int level = 1; level < 4; ++level) {
						if(this.baseScore + this.board.seatScores[0] * pointValue >= thresholds[level - 1] && !this.bonusClaimed[level - 1]) {
							reached = 1;
							break;
						}
					}

					if(reached != 0) {
						this.clearRound(pointValue);
						this.enterState(39);
						return;
					}
				}

				if(this.cuoDone && GameLogic.playMode == 2) {
					if(!this.gameLost) {
						GameLogic.setLeftSoftKey("排行榜", 16777215);
					}
				} else if((GameLogic.playMode == 0 || !this.gameLost && GameLogic.playMode != 0) && (this.game.roundCount >= 2 || this.game.levelCount > 2)) {
					GameLogic.setLeftSoftKey("继续", 16777215);
				}

				GameLogic.setRightSoftKey("返回", 16777215);
			}

			if(this.resultStage == 0) {
				this.drawIndicator(graphics, getScreenWidth() - 15, getScreenHeight() / 2 + boardHeight / 2 + 15, 17, 5);
				// During counting, the select key jumps every seat straight to its final amount,
				// which ends the count on the next frame.
				switch (GameCanvas.keyHeld) {
					case -5:
					case '5':
						GameCanvas.stopMusic();

						for(int seat = 0; seat < this.getPlayerCount(); ++seat) {
							this.scores[seat] = this.board.seatScores[seat] * pointValue;
						}
					default:
				}
			}

			if(this.resultStage >= 3) {
				switch (this.game.mapKey(GameCanvas.keyHeld)) {
					case -7:
						// Early rounds leave the results without clearRound and go straight to
						// screen 4.
						if(this.game.roundCount < 2 && this.game.levelCount <= 2) {
							this.handleUpdate();
							GameLogic.switchTo(4);
							return;
						}

						this.clearRound(pointValue);
						if(GameLogic.playMode == 1) {
							if(!this.gameLost) {
								this.enterState(39);
							} else {
								GameCanvas.setSavePacked(0, 33, GameLogic.playMode - 1);

								GameCanvas.saveData();
								GameLogic.switchTo(4);
							}
						} else if(GameLogic.playMode == 2) {
							if(this.cuoDone || this.gameLost) {
								GameCanvas.setSavePacked(0, 33, GameLogic.playMode - 1);

								GameCanvas.saveData();
							}

							GameLogic.switchTo(4);
						} else if(GameLogic.playMode == 0) {
							GameLogic.switchTo(4);
						}

						this.gameLost = false;
						break;
					case -6:
					case -5:
					case '5':
						if(this.game.roundCount < 2 && this.game.levelCount <= 2) {
							this.handleUpdate();
							return;
						}

						if(!this.gameLost && GameLogic.playMode != 0 || GameLogic.playMode == 0) {
							this.clearRound(pointValue);
							// cuoDone in playMode 2 ends the run. If the coins beat any record
							// they replace entry 5, and the sorted table is stored with saveCoins.
							if(this.cuoDone && GameLogic.playMode == 2) {
								this.reset();
								if(this.hasBeatenRecord()) {
									if(GameLogic.tableType == 1) {
										cardValuesA[5] = this.coins;
										this.sortDescending(cardValuesA);
									} else {
										cardValuesB[5] = this.coins;
										this.sortDescending(cardValuesB);
									}

									this.game.saveCoins(GameLogic.tableType);
								}

								this.exitRequested = true;
								this.enterState(21);
								GameCanvas.setSavePacked(0, 33, GameLogic.playMode - 1);

								GameCanvas.saveData();
								break;
							}

							this.enterState(17);
						}
						break;
					// Key 48 ('0') works only while GameSettings.enabled is set. It replaces coins
					// with 50000 and records that value.
					case 48:
						if(GameSettings.enabled) {
							this.coins = 50000;
							if(GameLogic.tableType == 1) {
								cardValuesA[5] = this.coins;
								this.sortDescending(cardValuesA);
							} else {
								cardValuesB[5] = this.coins;
								this.sortDescending(cardValuesB);
							}

							this.game.saveCoins(GameLogic.tableType);
							this.enterState(21);
						}
				}

			}
		}
	}

	/**
	 * Commits the round: coins are taken from seatScores, not from the animated scores, so a
	 * skipped count gives the same total. Then the per-seat scores and every bet are zeroed.
	 */
	private void clearRound(int pointValue) {
		this.coins = this.baseScore + this.board.seatScores[0] * pointValue;

		int i;
		for(i = 0; i < this.getPlayerCount(); ++i) {
			this.scores[i] = 0;
		}
        for(i = 0; i < this.bets.length; ++i) {
            this.bets[i] = 0;
        }
    }

	private void drawCashOut(Graphics graphics) {
		// Step 0 shows the message once, and step 1 waits for a confirm key. Steps 2 and 3 each
		// wait until inputLocked is false before showing the next message or leaving.
		switch (this.cashOutStep) {
			case 0:
				this.game.showMessage("您已经输光了！", -1);
				this.cashOutStep = 1;
				break;
			case 1:
				GameLogic.setLeftSoftKey("取现", 16777215);
				switch (this.game.mapKey(GameCanvas.keyHeld)) {
					case -6:
					case -5:
					case '5':
						if(!this.game.canAfford(6)) {
							this.resetGame2();
						}
						break;
				}
				break;
			case 2:
				if(!this.game.inputLocked) {
					if(this.game.roundCount < 2 && this.game.levelCount < 3) {
						this.game.showMessage("取现10W！", 20);
					} else {
						this.game.showMessage("取现10W杀回牌桌！", 20);
					}
					this.cashOutStep = 3;
				}
				break;
			case 3:
				// After the cash-out message, early rounds (roundCount < 2 and levelCount < 3)
				// return to screen 4, and later ones enter state 1.
				if(!this.game.inputLocked)
					if(this.game.roundCount < 2 && this.game.levelCount < 3) {
						this.handleUpdate();
						GameLogic.switchTo(4);
					} else {
						this.enterState(1);
					}
		}
	}

	/**
	 * Returns true when coins strictly exceed any of the six entries of the current table, so a
	 * tie with every entry returns false.
	 */
	private boolean hasBeatenRecord() {
		for(int i = 0; i < 6; ++i) {
			int record;
			if(GameLogic.tableType == 1) {
				record = cardValuesA[i];
			} else {
				record = cardValuesB[i];
			}

			if(this.coins > record) {
				return true;
			}
		}

		return false;
	}

	private void handleExitKey(int key) {
		if(this.roundEndStage >= 2) {
			switch(key) {
				case -7:
					GameCanvas.getSaveByte(GameLogic.stateCode);
					break;
				case -6:
				case -5:
				case '5':
					this.enterState(23);
					GameCanvas.getSaveByte(GameLogic.stateCode);
			}

		}
	}

	/**
	 * While gameOver is set, a confirm key only marks pendingMenu. The dispatch happens on a later
	 * call, once gameOver is false.
	 */
	private void handleEndKey(int key) {
		if(this.game.gameOver) {
			switch(key) {
				case -6:
				case -5:
				case '5':
					GameCanvas.getSaveByte(GameLogic.stateCode);
					this.game.closeMenu();
					this.game.pendingMenu = true;
					break;
				default:
			}
		} else if(this.game.pendingMenu) {
			// pendingAction 0 dispatches on confirmAction. Any other value goes to previousState. Both
			// flags are cleared afterwards, so this runs only once.
			if(this.game.pendingAction == 0) {
				if(this.confirmAction == 1) {
					this.enterState(39);
				} else if(this.confirmAction == 2) {
					this.game.switchTo(4);
				} else if(this.confirmAction == 3) {
					this.game.endGame();
					GameCanvas.requestExit();
				}
			} else {
				this.enterState(this.previousState);
			}

			this.game.pendingMenu = false;
			this.confirmAction = 0;
		}
	}

	/**
	 * While a message is shown, a confirm key sets pendingMenu and closes it. The next call enters
	 * state 7 and checks a cost of 1, 3 or 2 for playMode 0, 1 or other; when canAfford fails,
	 * rewind is called.
	 */
	private void handleStartKey(int key) {
		int cost;
		if(this.game.inputLocked) {
			switch(key) {
				case -6:
				case -5:
				case '5':
					this.game.pendingMenu = true;
					this.game.closeMessage();
					GameCanvas.getSaveByte(GameLogic.stateCode);
					break;
				default:
			}
		} else if(this.game.pendingMenu) {
			this.enterState(7);
			this.game.pendingMenu = false;
			if(GameLogic.playMode == 0) {
				cost = 1;
			} else if(GameLogic.playMode == 1) {
				cost = 3;
			} else {
				cost = 2;
			}

			if(!this.game.canAfford(cost)) {
				this.game.rewind();
			}
		}

	}

	/**
	 * The right soft key queues screen 8 and a confirm key queues state 17. Each queued action
	 * runs once the message is closed and then clears its flag.
	 */
	private void handlePromptKey(int key) {
		if(this.game.inputLocked) {
			switch(key) {
				case -7:
					this.game.pendingSave = true;
					this.game.closeMessage();
					GameCanvas.getSaveByte(GameLogic.stateCode);
					break;
				case -6:
				case -5:
				case '5':
					this.game.pendingMenu = true;
					this.game.closeMessage();
					GameCanvas.getSaveByte(GameLogic.stateCode);
					break;
				default:
			}
		} else {
			if(this.game.pendingMenu) {
				this.enterState(17);
				this.game.pendingMenu = false;
			}

			if(this.game.pendingSave) {
				this.game.switchTo(8);
				this.game.pendingSave = false;
			}
		}

	}

	// Screen width, wider in landscape
	public int getScreenWidth() {
		return GameLogic.isLandscape() ? 320 : 240;
	}

	/**
	 * Height is the mirror of getScreenWidth: 240 in landscape, 320 in portrait.
	 */
	public int getScreenHeight() {
		return GameLogic.isLandscape() ? 240 : 320;
	}
}
