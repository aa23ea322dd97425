/*
 * Draws and runs several card-table screens once per frame: the scene-selection map with its
 * unlock animation, an intro slide with spinning dice, the landlord-grabbing round, the lord's
 * open-hand doubling choice, per-seat bid labels and seat markers. Each update method both paints
 * and polls one key, and keeps its progress in shared counters, mainly frameTick and subTick,
 * which resetRound clears between phases. Drawing reads an image pack's image field right after a
 * getImage call, so each getImage selects the frame drawn next. Leaving a phase goes through
 * enterState or GameCore.setScene, and each accepted doubling multiplies board.multiplier by 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {

	/**
	 * Measured once at class load. Box widths below multiply it by a label's glyph count, so the
	 * two-glyph "进入" box is GLYPH_WIDTH * 2 + 6 wide.
	 */
	public static final int GLYPH_WIDTH = GameUtil.smallFont.stringWidth("斗");// 每个汉字的宽度
	private int currentState;
	public int nextState = -1;
	public int previousState = -1;
	private int frameTick = 0;
	private int subTick = 0;
	/**
	 * Wraps modulo getPlayerCount, so after the last seat it returns to 0.
	 */
	private int currentSeat = 0;// 当前叫地主的玩家
	private int actionIndex = 0;
	public int offsetX;// 绘制时的X偏移
	public int offsetY;// 绘制时的Y偏移
	public Deck board;
	public int leaderRank = 0;
	private int selectedCard = -1;// 抢到地主的玩家
	public int spiritGauge = 0;
	public byte skillLevel = 0;
	public static int bgIndex = 0;
	public int coins = 0;
	private boolean doubled = false;// 分数是否翻倍
	public boolean cuoDone = false;
	/**
	 * Index i unlocks scene i + 1, and scene 0 needs no flag. Index 2 also adds the UFO scene as a
	 * fourth choice on the map.
	 */
	public boolean[] bonusClaimed = new boolean[3];// 场景解锁标志
	public int stakeIndex = -1;
	public boolean[] cardSelected = new boolean[15];
	public boolean blinking = false;
	/**
	 * Unlock thresholds for scenes 1 to 3, indexed by mapIndex - 1. The low set is shown when
	 * GameCore.difficulty is 1, the high set otherwise.
	 */
	private final String[] bonusValuesLow = { "4", "20", "50" };
	private final String[] bonusValuesHigh = { "5", "30", "80" };
	private Card mapFile;// 场景选择界面的图像包
	private boolean mapOpen = false;// 是否正在播放场景解锁动画
	public boolean[] enabled;
	public int[] seatValues;
	public static int RIGHT = 1;
	public static int CENTER_SLOT = 2;
	private int leftAct = 0;
	private int middleAct = 0;
	private int rightAct = 0;

	GameCore game;
	private int roundEndStage = 0;
	/**
	 * Marker anchors per scene index, in the same order as mapNames. In portrait the drawing adds
	 * the -40/+50 background shift to them.
	 */
	private final int[] mapX = { 110, 165, 212, 220 };
	private final int[] mapY = { 165, 130, 117, 45 };
	private final String[] mapNames = { "赌档", "大赌场", "豪华赌轮", "UFO" };
	private int mapIndex = 0;
	private int mapChoice = 0;
	private int[] diceFaces;
	/**
	 * Offsets of each spinning die from the intro image, one pair per entry of diceFaces, so these
	 * arrays must be at least as long as diceFaces.
	 */
	private final int[] diceDx = { -60, 60, -56, -39, -15, 10, 25, 45, 50 };
	private final int[] diceDy = { 12, 12, -18, -9, -10, -7, -10, -8, -12 };
	private int introPhase = 0;
	private int introTick = 0;
	private int bidOption = 0;

	/**
	 * Bid labels are drawn starting with the seat after this one, and it fixes where the grab
	 * round ends.
	 */
	private int lastWinner = -1;
	/**
	 * Answers given in the current grab round, compared against the player count to decide when
	 * the round is over.
	 */
	private int bidsMade = 0;
	/**
	 * Set once any seat grabs. It moves the round's end seat and adds one to the required answer
	 * count.
	 */
	private boolean bonusShown = false;

	public int tutorialStep = 0;
	private int flipTick = 0;
	private int badgeSlideX = 0;
	private boolean effectActive = false;
	public int cursorKey;

	private void drawScene(Graphics g) {
		Image img = mapFile.getImage(2);
		int localOffsetX = 0;
		int localOffsetY;
		// The portrait branch shifts the background by 40 horizontally and 50 vertically.
		// localOffsetX/Y carry the same shift to every marker so they stay on the map.
		if (GameCore.isLandscape()) {
			localOffsetY = 0;
			GameCore.drawBackground(g, img, 0, 0, 0, -localOffsetY,
					this.getScreenWidth(), this.getScreenHeight());
		} else {
			localOffsetX = -40;// 竖屏时背景及其上的元素整体偏移
			localOffsetY = 50;
			GameCore.drawBackground(g, img, 0, localOffsetY, -localOffsetX, 0,
					this.getScreenWidth(), this.getScreenHeight());
		}

		// Only the UFO marker, index 3, is pushed 20 pixels lower, and only in landscape.
		int topOffset = GameCore.isLandscape() ? 20 : 0;
		if (mapOpen) {// 场景解锁动画

			// The UFO flies in from beyond the top-right corner. Its step is frameTick / 2 capped
			// at 5, so it reaches step 5 at frameTick 10 and holds there. interpolate is called
			// twice to get x and then y.
			if (mapIndex == 3) {// UFO
				int startX = this.getScreenWidth() + 22;
				int startY = -8;
				int endX = this.mapX[3] + localOffsetX;
				int endY = this.mapY[3] + localOffsetY + topOffset;
				img = mapFile.getImage(6);
				g.drawImage(mapFile.image,
						this.interpolate(startX, startY, endX, endY, 4,
								(frameTick / 2 > 5) ? 5 : frameTick / 2)[0],
						this.interpolate(startX, startY, endX, endY, 4,
								(frameTick / 2 > 5) ? 5 : frameTick / 2)[1],
						Graphics.HCENTER | Graphics.VCENTER);

				// Frames 13 to 15 show burst images 7 to 9 at the anchor, and frame 18 posts the
				// message. After frame 20 the animation closes only once the message is gone
				// (game.finished false), and frameTick is reset for the map cycle.
				if (frameTick >= 13 && frameTick < 16) {
					img = mapFile.getImage(7 + frameTick - 13);
					g.drawImage(mapFile.image, endX, endY,
							Graphics.HCENTER | Graphics.VCENTER);
				} else if (frameTick == 18) {
					this.game.showMessage("隐藏场景已解锁！", 20);
				} else if (frameTick > 20 && !this.game.finished) {
					this.mapOpen = false;
					frameTick = 0;
				}

			} else {
				// For ordinary scenes, frames 0 to 2 show images 7 to 9 and frame 4 posts the
				// message. Closing waits for the message, as with the UFO.
				if (frameTick < 3) {
					img = mapFile.getImage(7 + frameTick);// 解锁动画帧
					g.drawImage(mapFile.image, this.mapX[mapIndex]
							+ localOffsetX, this.mapY[mapIndex]
							+ localOffsetY, Graphics.HCENTER | Graphics.VCENTER);
				} else if (frameTick == 4) {
					this.game.showMessage("新场景已解锁！", 20);
				} else if (frameTick > 4 && !this.game.finished) {
					this.mapOpen = false;
					frameTick = 0;
				}
			}
			// Counts on every frame, including while waiting for the message to end.
			frameTick++;

		} else {
			// 绘制地图
			// UFO场景解锁后可选场景为四个,否则三个
			int mapCount = 3;
			// With the UFO scene unlocked, mapCount becomes 4, so left and right cycling can reach
			// index 3.
			if (this.bonusClaimed[2]) {
				mapCount = 4;
				img = mapFile.getImage(6);
				g.drawImage(mapFile.image, this.mapX[3] + localOffsetX,
						this.mapY[3] + localOffsetY + topOffset,
						Graphics.HCENTER | Graphics.VCENTER);

				img = mapFile.getImage(10);
				g.drawImage(mapFile.image, 153 + localOffsetX, 162
						+ localOffsetY, 20);
			}

			// frameTick runs 0 to 5 here, so frameTick / 3 switches between images 0 and 1 every
			// three frames.
			img = mapFile.getImage(0 + frameTick / 3);// 选中场景的两帧动画
			g.drawImage(mapFile.image, this.mapX[mapIndex] + localOffsetX,
					this.mapY[mapIndex] + localOffsetY
							+ ((mapIndex == 3) ? topOffset : 0), 17);
			frameTick++;
			frameTick %= 6;

			// Distance of the level badge above the screen bottom.
			int morePadding;
			if (!GameCore.isLandscape()) {
				morePadding = 58;
			} else {
				morePadding = 56;
			}

			img = mapFile.getImage(3);
			g.drawImage(mapFile.image, this.getScreenWidth(), this.getScreenHeight()
					- morePadding, Graphics.RIGHT | Graphics.BOTTOM);

			// Shows the 1-based level, e.g. skillLevel 0 gives "1." followed by its label.
			String levelText = new StringBuffer().append(skillLevel + 1)
					.append(".").append(this.getRankTitle(skillLevel)).toString();
			// The dark box is the text width plus 6, right-aligned to the screen edge.
			int strW = GameUtil.smallFont.stringWidth(levelText);
			g.setColor(0x2030);
			g.fillRoundRect(this.getScreenWidth() - strW - 6, this.getScreenHeight()
					- morePadding, strW + 6, 28, 2, 2);
			g.setColor(0x269AD2);
			// Portrait draws full-width bars at the top (0 to 50) and at y 290 to 320. Landscape
			// draws separate rounded boxes behind the scene title, "进入" and "回主菜单".
			if (!GameCore.isLandscape()) {
				g.fillRect(0, 0, this.getScreenWidth(), 50);
				g.fillRect(0, 290, 240, 30);
				g.setColor(0x115A8C);
				g.drawRect(0, 0, this.getScreenWidth() - 1, 50);
				g.drawRect(0, 290, 239, 30);
			} else {
				// The first 30 pixels hold the lock or scene icon drawn at x 3 to 7. The title
				// text starts at x 30 with room for six glyphs.
				g.fillRoundRect(0, 0, 30 + GLYPH_WIDTH * 6 + 5, 28, 2, 2);
				if (GameCore.isLandscape()) {
					g.fillRoundRect(320 - 6 - GLYPH_WIDTH * 2, 0, GLYPH_WIDTH
							* 2 + 6, 28, 2, 2);
				} else {
					g.fillRoundRect(0, this.getScreenHeight() - 22 - 6,
							GLYPH_WIDTH * 2 + 6, 28, 2, 2);
				}
				g.fillRoundRect(this.getScreenWidth() - 6 - GLYPH_WIDTH * 4, this
						.getScreenHeight()
						- 22 - 6, GLYPH_WIDTH * 4 + 6, 28, 2, 2);

			}

			// Drawn orange when skillLevel is the last rank (rankTitles.length - 1), otherwise
			// yellow.
			GameCore.drawText(
					g,
					levelText,
					this.getScreenWidth() - 3,
					this.getScreenHeight() - morePadding + 3,
					Graphics.RIGHT | Graphics.TOP,
					(this.skillLevel == this.rankTitles.length - 1) ? 0xFF7200
							: 0xFFC100, 0x2D16);

			if (GameCore.isLandscape()) {
				GameCore.drawText(g, "进入", 320 - 3 - GLYPH_WIDTH * 2, 3,
						Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x24165);
			} else {
				GameCore.drawText(g, "进入", 3, this.getScreenHeight() - 22 - 6
						+ 3, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x24165);

			}
			GameCore.drawText(g, "回主菜单", this.getScreenWidth() - 3, this.getScreenHeight()
					- 22 - 6 + 3, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF, 0x24165);

			// A locked scene shows icon 4 and its asset threshold in 万. An unlocked scene, or
			// scene 0, shows icon 5 and the scene name.
			if (mapIndex != 0) {
				if (!this.bonusClaimed[mapIndex - 1]) {
					img = mapFile.getImage(4);
					g.drawImage(mapFile.image, 7, 7, Graphics.TOP | Graphics.LEFT);
					GameCore
							.drawText(
									g,
									new StringBuffer()
											.append("资产达到")
											.append(GameCore.difficulty == 1 ? bonusValuesLow[mapIndex - 1]
													: bonusValuesHigh[mapIndex - 1])
											.append("万").toString(), 30, 3,
									Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0x24165);
				} else {
					img = mapFile.getImage(5);
					g.drawImage(mapFile.image, 3, 7, Graphics.TOP | Graphics.LEFT);
					GameCore.drawText(g, mapNames[mapIndex], 30, 3, Graphics.TOP
							| Graphics.LEFT, 0xFFFFFF, 0x24165);
				}
			} else {
				img = mapFile.getImage(5);
				g.drawImage(mapFile.image, 3, 7, Graphics.TOP | Graphics.LEFT);
				GameCore.drawText(g, mapNames[mapIndex], 30, 3, Graphics.TOP | Graphics.LEFT,
						0xFFFFFF, 0x24165);
			}

			drawScore(g, 2, 28, Graphics.TOP | Graphics.LEFT);

			// 在这里进入场景
			int k = this.game.pollKey(GameUtil.keyAction);
			// 53, 50, 52, 54 and 56 are the MIDP number-key codes for 5, 2, 4, 6 and 8, and 42 is
			// the star key. Confirm, next and previous each also accept negative device key codes.
			switch (k) {
			case -6:
			case -5:
			case 53:
				GameUtil.playSound(GameCore.keyConfirm);
				// Example: mapIndex 2 can be entered only when bonusClaimed[1] is set.
				if (mapIndex == 0 || this.bonusClaimed[mapIndex - 1]) {
					this.enterState(1);
					// mapFile is released and nulled on leaving, so drawScene must not run again
					// until it is loaded anew.
					mapFile.release();
					this.mapFile = null;
				} else {
					this.game.showMessage("场景未解锁！", 10);
				}
				break;
			case -4:
			case -1:
			case 50:
			case 54:
				GameUtil.playSound(GameCore.keyNext);
				mapIndex++;
				// Wraps forward, so with mapCount 3, index 2 goes back to 0.
				if (mapIndex > mapCount - 1) {
					mapIndex = 0;
				}
				break;
			// 向左移动到前一个场景
			case -3:
			case -2:
			case 52:
			case 56:
				GameUtil.playSound(GameCore.keyNext);
				mapIndex--;
				if (mapIndex < 0) {
					mapIndex = mapCount - 1;
				}
				break;
			case 42:
				// Unlike entering or the -7 key, this path does not release mapFile.
				GameCore.setScene(15);
				break;
			case -7:
				GameCore.setScene(4);
				mapFile.release();
				this.mapFile = null;
				break;
			}

		}

	}

	private void updateBidding(Graphics g) {
		// A lord seat of 0 means the local player makes the open-hand choice. Other seats are
		// decided by board.canAfford.
		int lord = this.board.lordSeat;

		// A nonzero frameTick means the choice was made. Once any message is gone, play moves on:
		// mode 2 with cuoDone goes to state 35. Otherwise it goes to state 7 and checks payment
		// with kind 1, 3 or 2 for modes 0, 1 and any other, calling game.advance when canPay
		// fails. Nothing is drawn on this frame.
		if (!this.game.finished && this.frameTick != 0) {
			frameTick = 0;
			if (GameCore.gameMode == 2 && this.cuoDone) {
				this.enterState(35);
			} else {
				this.enterState(7);
				int kind = 1;
				if (GameCore.gameMode == 0) {
					kind = 1;
				} else if (GameCore.gameMode == 1) {
					kind = 3;
				} else {
					kind = 2;
				}
				if (!this.game.canPay(kind)) {
					this.game.advance();

				}
			}
			return;
		}

		if (frameTick == 0) {
			int yShift = 0;
			int baseY = 0;
			if (lord == 0) {
				// 我是地主
				if (GameCore.isLandscape()) {
					baseY = 115 - 0;
				} else {
					baseY = 16 - 8 + 15 + getScreenHeight() / 2 - yShift;
				}
				// 两个选项,用户按方向切换
				int pad = 0;
				int chipSize = 35;
				int chipCenter = 35 / 2 - 1;
				boolean landscape = GameCore.isLandscape();

				if (landscape) {
					pad = 25;
				} else {
					pad = 10;
				}
				Image buttonImage = this.game.cards.getImage(27 + bgIndex);
				Image labelImage = this.game.cards.getImage(59);

				for (int i = 0; i < 2; i++) {
					g.drawImage(buttonImage, this.getScreenWidth() / 2 - chipSize - pad + i
							* (chipSize + pad * 2), baseY, 20);
					int offsetx = 0;
					int offsety = 0;
					int width = 0;
					int height = 0;
					offsetx = i == 0 ? 0 : 25;
					offsety = 0;
					width = 25;
					// Sheet 59 holds option 0 at x 0 and option 1 at x 25. The highlighted option
					// uses the 14-pixel row at y 13, the other the 13-pixel row at y 0.
					if (i == mapChoice) {
						offsety = 13;
						height = 14;
					} else {
						offsety = 0;
						height = 13;
					}
					GameCore.drawRegion(g, labelImage, this.getScreenWidth() / 2 - chipSize - pad
							+ i * (chipSize + pad * 2) + chipCenter, baseY + 7,
							offsetx, offsety, width, height, Graphics.HCENTER | Graphics.TOP);
				}
				// Image 15 marks the selected button, at the same x as that button.
				g.drawImage(this.game.cards.getImage(15), this.getScreenWidth() / 2 - chipSize - pad + mapChoice
						* (chipSize + pad * 2), baseY + 14, 20);

				int key = this.game.pollKey(GameUtil.keyAction);

				switch (key) {
				case -6:
				case -5:
				case 53:
					GameUtil.playSound(GameCore.keyConfirm);
					switch (mapChoice) {
					// Doubles the multiplier and posts a message. The frameTick increment below
					// lets the check at the top move on once the message ends.
					case 0:
						// 要
						this.game.showMessage("你选择明牌，分数翻倍", 15);
						this.board.multiplier = this.board.multiplier * 2;
						this.doubled = true;
						this.effectActive = true;
						break;
					// Declining makes the same transition as the top of the method, but right away
					// instead of on a later frame.
					case 1:
						// 不要
						this.doubled = false;
						if (GameCore.gameMode == 2 && this.cuoDone)

						{
							this.enterState(35);
						} else {
							this.enterState(7);
							int kind = 1;
							if (GameCore.gameMode == 0) {
								kind = 1;
							} else if (GameCore.gameMode == 1) {
								kind = 3;
							} else {
								kind = 2;
							}
							if (!this.game.canPay(kind)) {
								this.game.advance();

							}
						}
						break;
					}
					this.frameTick++;
					break;

				case -4:
				case 54:
					GameUtil.playSound(GameCore.keyNext);
					mapChoice++;
					if (mapChoice > 1) {// 总共两个命令选项:要、不要
						mapChoice = 0;
					}
					break;

				case -3:
				case 52:

					GameUtil.playSound(GameCore.keyNext);
					mapChoice--;
					if (mapChoice < 0) {
						mapChoice = 1;
					}
					break;
				}
			} else {
				// The AI lord shows its hand, doubling the multiplier, only when
				// board.canAfford(lord) holds.
				if (this.board.canAfford(lord)) {
					this.game.showMessageAt("地主明牌,底分翻倍", -1, 1);
					this.board.multiplier = this.board.multiplier * 2;
					this.doubled = true;
					this.effectActive = true;
				} else {
					this.doubled = false;
				}
				frameTick++;

			}
		} else {
			// 结束

			if (this.game.finished) {

				int key = this.game.pollKey(GameUtil.keyAction);
				switch (key) {

				case -6:
				case -5:
				case 53:

					// 确定
					this.game.endIntro();

					break;
				}
			}

		}

	}

	/**
	 * Returns true on the frame that draws phase 6. Phases 0 to 2 advance one per frame with
	 * introTick held at 0. Phase 3 stays centred for 10 ticks while the dice spin. Because
	 * introTick then stays at 10, phases 4 to 6 also advance one per frame. Image 43 or 44
	 * alternates every three ticks.
	 */
	private boolean playIntro(Graphics g) {
		boolean done = false;
		this.game.cards.getImage(43 + introTick / 3 % 2);
		int startX = 0;
		int startY = getScreenHeight() / 2 + 20;
		// Each phase moves the image a sixth of the screen width, from x 0 to the full width.
		switch (introPhase) {
		case 0:
			startX = 0;
			break;
		case 1:
			startX = this.getScreenWidth() / 6;
			break;
		case 2:
			startX = this.getScreenWidth() / 3;
			break;
		case 3:
			startX = this.getScreenWidth() / 2;
			break;
		case 4:
			startX = this.getScreenWidth() * 2 / 3;
			break;
		case 5:
			startX = this.getScreenWidth() * 5 / 6;
			break;
		case 6:
			startX = this.getScreenWidth();
			GameUtil.flushScreen();
			break;
		}

		if (introPhase <= 6) {
			g.drawImage(this.game.cards.image, startX, startY, Graphics.HCENTER | Graphics.TOP);
		}
		if (introPhase < 3) {
			introTick = 0;
			introPhase++;
		} else {
			if (introPhase == 3) {
				introTick++;
				// Each die's face cycles 0, 1, 2 every three ticks and shows images 45 to 47.
				for (int i = 0; i < this.diceFaces.length; ++i) {
					this.game.cards.getImage(45 + this.diceFaces[i]);
					g.drawImage(this.game.cards.image, startX + this.diceDx[i],
							startY + this.diceDy[i], Graphics.HCENTER | Graphics.VCENTER);
					if (introTick % 3 == 0) {
						++this.diceFaces[i];
						this.diceFaces[i] %= 3;
					}
				}
			}
		}

		if (introTick >= 10) {
			++introPhase;
		}

		if (introPhase > 6) {
			done = true;
		}

		return done;
	}

	// 抢地主流程
	private void updateSeatBids(Graphics g) {
		// Nothing else is drawn or decided until the intro is done.
		if (!this.playIntro(g)) {
			return;
		}

		int startSeat = this.lastWinner;

		// A bid of 0 draws no label, so only seats that have answered show one.
		for (int k = 0; k < this.getPlayerCount(); ++k) {
			int seat = (startSeat + k + 1) % this.getPlayerCount();
			this.drawBidLabel(g, seat, this.board.bids[seat]);
		}

		// Bidding pauses while a message is showing.
		if (this.game.finished) {
			return;
		}
		// frameTick 0 means currentSeat is being asked. Seat 0 chooses with the two buttons, and
		// any other seat is decided by board.decideBid.
		if (frameTick == 0) {
			if (currentSeat == 0) {
				int baseY = 16 - 8 + 15 + getScreenHeight() / 2;
				// 两个选项,用户按方向切换
				int pad = 0;
				int chipSize = 35;
				int chipCenter = 35 / 2 - 1;
				boolean landscape = GameCore.isLandscape();

				if (landscape) {
					pad = 25;
				} else {
					pad = 10;
				}
				Image buttonImage = this.game.cards.getImage(27 + bgIndex);
				Image labelImage = this.game.cards.getImage(60);

				for (int i = 0; i < 2; i++) {
					g.drawImage(buttonImage, this.getScreenWidth() / 2 - chipSize - pad + i
							* (chipSize + pad * 2), baseY, 20);
					int offsetx = 0;
					int offsety = 0;
					int width = 0;
					int height = 0;
					offsety = 0;
					height = 13;

					// Sheet 60 uses a 12-wide slice at x 13 for option 0 and the full 25 width at
					// x 0 for option 1. Rows are picked as in updateBidding.
					if (i == bidOption) {
						offsetx = i == 0 ? 13 : 0;
						width = i == 0 ? 12 : 25;
						offsety = 13;
						height = 14;
					} else {
						offsetx = i == 0 ? 13 : 0;
						width = i == 0 ? 12 : 25;
						offsety = 0;
						height = 13;
					}
					GameCore.drawRegion(g, labelImage, this.getScreenWidth() / 2 - chipSize - pad
							+ i * (chipSize + pad * 2) + chipCenter, baseY + 7,
							offsetx, offsety, width, height, Graphics.HCENTER | Graphics.TOP);
				}
				g.drawImage(this.game.cards.getImage(15), this.getScreenWidth() / 2 - chipSize - pad + bidOption
						* (chipSize + pad * 2), baseY + 14, 20);

				int key = this.game.pollKey(GameUtil.keyAction);

				switch (key) {
				case -6:
				case -5:
				case 53:
					GameUtil.playSound(GameCore.keyConfirm);
					// A bid of 1 means grab and 2 means pass. Choosing grab sets bonusShown at
					// once, which the end-of-round check relies on.
					switch (bidOption) {
					case 0:

						this.board.bids[0] = 1;
						this.effectActive = true;
						bonusShown = true;
						break;
					case 1:
						this.board.bids[0] = 2;
						break;

					}
					bidsMade++;
					frameTick++;// 进入下一轮查询

					break;

				case -4:
				case 54:
					GameUtil.playSound(GameCore.keyNext);
					bidOption++;
					if (bidOption > 1) {// 总共两个命令选项:抢、不抢
						bidOption = 0;
					}
					break;

				case -3:
				case 52:

					GameUtil.playSound(GameCore.keyNext);
					bidOption--;
					if (bidOption < 0) {
						bidOption = 1;
					}
					break;
				}
			} else {
				this.board.decideBid(currentSeat);

				frameTick++;// 进入下一轮查询
				bidsMade++;
			}
		} else

		{
			// Both this increment and the one at the bottom run while subTick is 0. So the wait
			// goes 1, 3, 5, and the result is announced on the third frame.
			if (frameTick < 5) { // 等待
				frameTick++;
			} else {
				if (frameTick == 5) { // 宣布结果

					// A grab doubles the multiplier, makes this seat the lord with leaderRank as
					// its score, and posts a message on the first subTick only. The seat is held
					// for 15 ticks, against 10 for a pass.
					if (this.board.bids[currentSeat] == 1) {
						if (subTick == 0) {
							bonusShown = true;
							this.board.multiplier = this.board.multiplier * 2;
							this.board.lordSeat = currentSeat;

							selectedCard = currentSeat;
							this.board.seatScores[currentSeat] = this.leaderRank;

							String seatName = "";
							// Seat 2's name depends on whether GameCore.difficulty is 2. Seat 3
							// always gets the same name.
							switch (currentSeat) {
							case 0:
								seatName = "玩家";
								break;
							case 1:
								seatName = "左家";
								break;
							case 2:
								if (GameCore.difficulty == 2) {
									seatName = "对家";

								} else {
									seatName = "右家";

								}
								break;
							case 3:
								seatName = "右家";
								break;

							}
							game.showMessage(new StringBuffer().append(seatName)
									.append("抢地主，分数翻倍").toString(), 15);

							this.effectActive = true;
						}
						subTick++;
						// frameTick stays at 5 during these ticks, because the bottom increment
						// only runs once subTick is back to 0.
						if (subTick >= 15) {
							subTick = 0;
							currentSeat++;
							currentSeat = currentSeat % this.getPlayerCount();
						}

					} else {
						if (subTick == 0) {
							GameUtil.playSound(GameCore.keyBack);

						}
						subTick++;
						if (subTick >= 10) {
							subTick = 0;
							currentSeat++;
							currentSeat = currentSeat % this.getPlayerCount();
						}

					}

					// 轮回到起始座位且所有人都已表态时,结束抢地主
					int firstSeat = startSeat + 1;
					// The round ends when the turn comes back around. If anyone grabbed, that is
					// the seat after lastWinner with bidsMade equal to players. Otherwise it is
					// lastWinner's own seat with bidsMade equal to players minus 1. For 3 players
					// and lastWinner 1, that is seat 2 after 3 bids or seat 1 after 2 bids.
					if (!this.bonusShown)
					{
						firstSeat += -1;
					}
					firstSeat = firstSeat % this.getPlayerCount();

					if (currentSeat == firstSeat) {
						if (bidsMade == this.getPlayerCount()
								- (this.bonusShown ? 0 : 1)) {
							// 从上一家往前找最后一个抢地主的玩家
							currentSeat--;
							for (int k = 0; k < this.getPlayerCount(); ++k) {

								int seat = (currentSeat - k + this
										.getPlayerCount())
										% this.getPlayerCount();
								if (this.board.bids[seat] == 1) {
									this.board.lordSeat = seat;

									selectedCard = seat;
									this.board.seatScores[seat] = this.leaderRank;
									break;
								}

							}
							Logger.log(new StringBuffer().append("game.lord = ")
									.append(this.board.lordSeat).toString());
							Logger.log(new StringBuffer().append(
									"game.fen[lord] = ").append(
									this.board.seatScores[this.board.lordSeat]).toString());

							this.enterState(12);
						}
					}
				}

			}
			// After an announcement, frameTick climbs from 6 to 10 one frame at a time and then
			// resets to 0 to ask the next seat.
			if (this.subTick == 0) {
				frameTick++;
			}
			if (this.frameTick >= 10) {
				frameTick = 0;
			}

		}

	}

	private void drawBidLabel(Graphics g, int seat, int value) {
		String tip = "";
		// A value of 0 or less draws nothing. A value of 1 shows the grab label, and any other
		// positive value the pass label.
		if (value <= 0) {
			return;
		}
		if (value == 1) {
			tip = "抢地主！";
		} else {
			tip = "不抢！";
		}
		int tipX = 0;
		int tipY = 0;
		int tipWidth = GameUtil.smallFont.stringWidth(tip) + 6;
		int tipHeight = 28;

		// Seat 0 is bottom centre, and seats 1 and 3 are at a quarter and three quarters of the
		// width. Seat 2 takes seat 3's spot when difficulty is 1, otherwise the top centre.
		switch (seat) {
		case 0:
			tipX = this.getScreenWidth() / 2 - tipWidth / 2;
			if (GameCore.isLandscape()) {
				tipY = 140;

			} else {
				tipY = this.getScreenHeight() / 2 - 8 + 15 + 3
						+ 32 + 10;
			}

			break;
		case 1:
			tipX = this.getScreenWidth() / 4 - tipWidth / 2;

			if (GameCore.isLandscape()) {
				tipY = 110;
			} else {
				tipY = this.getScreenHeight() / 2 - 8 - tipHeight / 2;
			}
			break;
		case 2:
			if (GameCore.difficulty == 1) {
				tipX = this.getScreenWidth() * 3 / 4 - tipWidth / 2;
				if (GameCore.isLandscape()) {
					tipY = 110;
				} else {
					tipY = this.getScreenHeight() / 2 - 8 - tipHeight / 2;
				}

			} else {
				tipX = this.getScreenWidth() / 2 - tipWidth / 2;
				if (GameCore.isLandscape()) {
					tipY = 100;
				} else {
					tipY = this.getScreenHeight() / 2 - 8 - 15 - 3 - 32
							- tipHeight - 10;
				}

			}

			break;
		case 3:
			tipX = this.getScreenWidth() * 3 / 4 - tipWidth / 2;
			if (GameCore.isLandscape()) {
				tipY = 110;
			} else {
				tipY = this.getScreenHeight() / 2 - 8 - tipHeight / 2;
			}

			break;
		}
		GameCore.drawPanel(g, tipX, tipY, tipWidth, tipHeight);
		g.setColor(0x0);
		g.drawString(tip, tipX + tipWidth / 2, tipY + 3, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Clears the per-phase counters. introPhase, introTick, bidsMade and currentSeat are left as
	 * they are.
	 */
	private void resetRound() {
		if (GameCore.gameMode == 1) {
		}
		roundEndStage = 0;
		frameTick = 0;
		subTick = 0;
		this.leftAct = 0;
		this.rightAct = 0;
		this.middleAct = 0;
		this.flipTick = 0;
		this.badgeSlideX = 0;
	}

	public void drawSoundIcon(Graphics g) {
		this.game.cards.getImage(22);
		// Anchored top-right 22 pixels down in landscape and bottom-left in portrait, both shifted
		// by offsetX/offsetY.
		if (GameCore.isLandscape()) {
			// Frames are 7x8 and sit side by side, so bgIndex selects the one at x
			// 7*bgIndex.
			GameCore.drawRegion(g, this.game.cards.image, this.getScreenWidth() - 1
					+ offsetX, 22 + offsetY, 7 * bgIndex, 0, 7, 8,
					Graphics.TOP | Graphics.RIGHT);
		} else {
			GameCore.drawRegion(g, this.game.cards.image, 1 + offsetX,
					this.getScreenHeight() - 1 + offsetY, 7 * bgIndex, 0, 7,
					8, Graphics.BOTTOM | Graphics.LEFT);

		}
	}

	private void drawSeatMarkers(Graphics g) {
		// Markers are drawn only in gameMode 2, and only for seats whose enabled flag is set.
		if (GameCore.gameMode != 2) {
			return;
		}

		this.game.cards.getImage(37);
		int x = 0;
		int y = 0;
		for (int seat = 0; seat < this.getPlayerCount(); seat++) {
			if (this.enabled[seat]) {
				// mapSlotRow picks one of four screen slots for the seat. A value outside 0 to 3
				// reuses the previous seat's x and y.
				switch (this.mapSlotRow(seat)) {
				case 0:
					if (GameCore.isLandscape()) {
						x = 22;
						y = 176;
					} else {
						x = this.getScreenWidth() / 2 - 15 - 3 - 32 - 5;
						y = this.getScreenHeight() / 2 - 10;
					}
					break;
				case 1:
					if (GameCore.isLandscape()) {
						x = this.getScreenWidth() / 2 - 15;
						y = 100;
					} else {
						x = this.getScreenWidth() / 2 + 16 + 5;
						y = this.getScreenHeight() / 2 - 15 - 3 - 32;
					}
					break;
				case 2:
					if (GameCore.isLandscape()) {
						x = this.getScreenWidth() - 22;
						y = 176;
					} else {

						x = this.getScreenWidth() / 2 + 15 + 3 + 32 + 5;
						y = this.getScreenHeight() / 2 - 10;
					}

					break;
				case 3:
					if (GameCore.isLandscape()) {
						x = 10;
						y = this.getScreenHeight() - 30;
					} else {

						x = this.getScreenWidth() / 2 - 16 - 5;
						y = this.getScreenHeight() / 2 + 15 + 1;
					}

					break;
				}
				// Anchor 17 is HCENTER | TOP. In portrait each marker is raised 8 pixels.
				g
						.drawImage(
								this.game.cards.image,
								x + offsetX,
								y
										+ offsetY
										- (GameCore.isLandscape() ? 0
												: 8), 17);
			}
		}
	}

}
