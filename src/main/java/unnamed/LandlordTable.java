package unnamed;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {
	/**
	 * Computed when the class loads, so GameCanvas2.smallFont must be set before this class is
	 * first used.
	 */
	public static final int glyphWidth = GameCanvas2.smallFont.stringWidth("斗"); // 每个字符的宽度
	private int currentState; // 当前状态
	public int cursor2 = -1; // 待切换的状态
	public int hoverIndex = -1; // 上一个状态
	private int animFrame = 0; // 动画帧
	private int delayTicks = 0; // 延迟计数
	private int idleTicks = 0; // 空闲计数
	private int currentBidder = 0; // 当前玩家
	private int phase = 0; // 阶段
	private int drawIndex = 0; // 绘制索引
	private int cursor = 0; // 光标
	private int moveSoundId = 0;
	public int offsetX; // X偏移量
	public int offsetY; // Y偏移量
	public BaseGame panel; // 游戏面板
	public static int baseY = 0;
	public int score = 0; // 分数
	private int highlightIndex = -1; // 高亮项目索引
	public static int[] savedScoresMode1 = new int[6];
	public static int[] savedScoresMode2 = new int[6];
	public int drawProgress = 0;
	public int cardCount = 0;
	public byte extraCount = 0;
	private boolean levelUpShown = false;
	private boolean finished;
	public static int cardStyle = 0; // 背景索引
	public int money = 0;
	private int baseScore = 0;
	private boolean alarmFlag = false;
	public boolean bankrupt = false;
	public boolean bidding = false;
	public boolean[] bidFlags = new boolean[3];
	public int dealer = -1;
	public boolean[] selected = new boolean[15];
	public boolean animating = false;
	private final int[] thresholdsA = { 40000, 200000, 500000 };
	private final int[] scoreTiers = { 50000, 300000, 800000 };
	private final String[] baseStakesLow = { "4", "20", "50" };
	private final String[] baseStakesHigh = { "5", "30", "80" };
	private final String[] cardNames = { "大王", "小王", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5", "4", "3" };
	private int pauseTicks = 0;
	private boolean showingUnlock = false;
	private int messageTick = 0;
	private int frameDelay = 10;
	private boolean loopAnim = false; // 循环动画
	private int animTarget = -1; // 动画目标
	private int animCounter = 0; // 动画计数
	private int animOffset = 0; // 动画偏移
	private boolean stateEnabled = true;
	private int animType = -1;
	public boolean[] cardFlags;
	private int[] handCodes;
	public int[] scores;
	private boolean[] seatFolded;
	private int[] cardValues;
	private int[] seatValue;
	private int[] bonusPoints;
	private boolean[] seatActive;
	private int[] frameIndex;
	public static int LEFT_ACT = 0; // 左侧玩家
	public static int RIGHT_ACT = 1; // 右侧玩家
	public static int MIDDLE_ACT = 2; // 中间玩家
	private int cardWidth;
	private int cardHeight;
	private int marginX;
	private int marginY;
	private int bidRound = 0;
	private int delayB = 0;
	private int delayC = 0;
	private int delayD = 0;
	private int leftCached = bidRound;
	private int middleCached = delayB;
	private int rightCached = delayC;
	private int leftTick2;
	private int rightTick;
	private int middleTick;
	private int actionStep = 0;
	private boolean actionDone = false;
	GameCanvas game;
	private int phase2 = 0;
	private byte[][] leftImageIds;
	private byte[][] leftFlags;
	private short[][] leftX;
	private short[][] leftY;
	private byte[][] middleImageIds;
	private byte[][] middleFlags;
	private short[][] middleX;
	private short[][] middleY;
	private byte[][] rightImageIds;
	private byte[][] rightFlags;
	private short[][] rightX;
	private short[][] rightY;
	public boolean dirty = false;
	int anchorX = 0;
	int anchorY = 0;
	private int frameIndex2 = 0;
	private boolean showTrump;
	private final int[] regionX = { 110, 165, 212, 220 };
	private final int[] regionY = { 165, 130, 117, 45 };
	private final String[] regionTitles = { "赌档", "大赌场", "豪华赌轮", "UFO" };
	private final String[] rankTitles = { "初窥门径", "半生不熟", "已有小成", "渐入佳境", "了然于胸", "出类拔萃",
			"出神入化", "举世无双", "深不可测", "一代宗师" };
	private int selectedRegion = 0;
	private int selectedChoice = 0;
	private int[] dieFaces;
	private final int[] dieOffsetX = { -60, 60, -56, -39, -15, 10, 25, 45, 50 };
	private final int[] dieOffsetY = { 12, 12, -18, -9, -10, -7, -10, -8, -12 };
	private int introPhase = 0;
	private int introFrame = 0;
	private int selectedBid = 0;
	private int firstBidder = -1;
	private int bidCount = 0;
	private boolean lordDecided = false;
	private final int[] frameWidths = { 3, 4, 7, 11, 7 };
	private final int[] frameOffsets = { 0, 3, 7, 14, 25 };
	private final int[] frameYOffsets = { 5, 4, 3, 0, 3 };
	private final int[] frameOrder = { 0, 1, 2, 3, 4, 3, 4, 2 };
	private int animIndex = 0;
	private int animTick = 0;
	private boolean animDone = false;
	private boolean introShown = false;
	public int bidWinner = 0;
	public int actionIndex = 0;
	private int tickCounter = 0;
	private int focusIndex = 0;
	private int animPhase = 0;
	private boolean pauseFlag = false;
	private int holdTicks = 0;
	public boolean canDeal = true;
	public boolean canBet = true;
	public int menuIndex = 0;
	private int levelUpStep = 0;
	private boolean trickOver = false;
	public boolean autoPlay = false;
	private int animFrame2 = 0;
	boolean redrawNeeded = false;
	private int[] slotOffsets = new int[6];
	private boolean introDone = false;
	private boolean introRising = false;
	/**
	 * The card gap is 32 on large screens and 12 otherwise; state 3 later sets it to 12 on both.
	 */
	private int cardSpacing = GameCanvas.isLargeScreen() ? 32 : 12;
	private boolean cursorShown = false;
	Calendar calendar = Calendar.getInstance();
	private boolean chimed = false;
	private int chimeTicks = 0;
	private final int[] actionCodes = { 1, 2, 8, 6, 50, 97, 98, 100, 101 };
	private int actionIndex2 = 0;
	private boolean autoMode = false;
	private int spinFrame = 0;
	private int cardCountA = 0;
	private int cardCountB = 0;
	private int blinkFrame = 0;
	private int panelHeight = 0;
	private final String[] seatLabels = { "左家", "右家", "对家", "自己" };
	private int resultState = 0;
	private int endingStep = 0;
	private int cursorPos = 0;
	private int textColor = 255;
	private String messageText = "";
	private String messageTitle = "";
	private int messageLimit = 20;
	public int[] chipCounts = new int[3];
	public int[] betCounts = new int[3];
	final int[] cornerXs = { 110, 160, 210 };
	final int[] cornerYs = { 70, 120, 170 };
	final int[] hintXs = { 110, 120, 130 };
	final int[] hintYs = { 150, 160, 170 };
	final int[] iconXs = { 70, 80, 70 };
	final int[] iconYs = { 100, 110, 100 };
	boolean wrapped = false;
	private int blinkPhase = 0;
	private boolean flashing = false;
	private int flashFrame = 0;
	private int cursorCard = 0;
	public int activeSeat = 0;
	public int menuState = 0;
	public int drawCount = 0;
	public int leftTick;
	public int nextScene;

	public LandlordTable(GameCanvas canvas) {
		game = canvas;
		if (GameCanvas.gameMode == 2) {
			panel = new LandlordTable2();
		} else {
			panel = new LandlordGame();
		}
		reset();
	}

	public void initView() {
		game.tableSheet.reload();
		loadAct(0);
		loadAct(2);
		loadAct(1);
	}

	public void refreshSeats() {
		getActSheet(LEFT_ACT).reload();
		getActSheet(MIDDLE_ACT).reload();
		getActSheet(RIGHT_ACT).reload();
	}

	/**
	 * 初始化游戏状态
	 */
	public void reset() {
		DebugLog.print("Init()");
		DebugLog.print("num = " + getPlayerCount());
		animFrame = 0;
		delayTicks = 0;
		idleTicks = 0;
		currentBidder = 0;
		phase = 0;
		drawIndex = 0;
		cursor = 0;
		highlightIndex = -1;
		stateEnabled = true;
		frameDelay = 10;
		loopAnim = false;
		animTarget = -1;
		animCounter = 0;
		animOffset = 0;
		messageTick = 0;
		phase2 = 0;

		cardFlags = new boolean[getPlayerCount()];
		handCodes = new int[getPlayerCount()];
		bonusPoints = new int[getPlayerCount()];
		seatValue = new int[getPlayerCount()];
		seatActive = new boolean[getPlayerCount()];
		scores = new int[getPlayerCount()];
		seatFolded = new boolean[getPlayerCount()];
		cardValues = new int[getPlayerCount()];
		frameIndex = new int[getPlayerCount()];

		int i = 0;
		for (; i < getPlayerCount(); i++) {
			handCodes[i] = 0;
		}

		leftImageIds = new byte[7][];
		leftFlags = new byte[7][];
		leftX = new short[7][];
		leftY = new short[7][];
		middleImageIds = new byte[7][];
		middleFlags = new byte[7][];
		middleX = new short[7][];
		middleY = new short[7][];
		rightImageIds = new byte[7][];
		rightFlags = new byte[7][];
		rightX = new short[7][];
		rightY = new short[7][];
		// The seat image tables hold 7 entries per side, filled lazily.
		enterState(1);
	}

	public int getBoardColor() {
		int i = 0;
		if (GameCanvas.gameType == 0) {
			i = 344865;
		} else if (GameCanvas.gameType == 1) {
			i = 5518881;
		} else {
			i = 5519137;
		}
		return i;
	}

	public int getBoardRows() {
		int i = 0;
		if (GameCanvas.gameType == 0) {
			i = 5;
		} else if (GameCanvas.gameType == 1) {
			i = 6;
		} else {
			i = 6;
		}
		return i;
	}

	/**
	 * Mode 2 is the four-seat game; every per-seat array depends on this count.
	 */
	private int getPlayerCount() {
		if (GameCanvas.gameMode == 2) {
			return 4;
		} else {
			return 3;
		}
	}

	/*
	 * 重建面板并重置各席位数据
	 */
	public void restart() {

		panel = null;
		if (GameCanvas.gameMode == 2) {
			panel = new LandlordTable2();
		} else {
			panel = new LandlordGame();
		}

		cardFlags = new boolean[getPlayerCount()];
		handCodes = new int[getPlayerCount()];
		bonusPoints = new int[getPlayerCount()];
		seatValue = new int[getPlayerCount()];
		seatActive = new boolean[getPlayerCount()];
		scores = new int[getPlayerCount()];
		seatFolded = new boolean[getPlayerCount()];
		cardValues = new int[getPlayerCount()];
		frameIndex = new int[getPlayerCount()];

		for (int i = 0; i < getPlayerCount(); i++) {
			cardFlags[i] = false;
			handCodes[i] = 0;
			bonusPoints[i] = 0;
			seatValue[i] = -1;
			seatActive[i] = false;
			scores[i] = 0;
			seatFolded[i] = false;
			cardValues[i] = 0;
			frameIndex[i] = 0;
			panel.bids[i] = -1;
		}

		panel.startSeat = getPlayerCount() - 1;
		panel.seatChips[0] = 0;
	}

	/*
	 * 各席位倍数标签的滑入/滑出
	 */
	private void drawSeatBadges(Graphics graphics) {
		int sideSlide = 32;
		int screenW;
		int sideY;
		int bottomSlide;
		int topSlide;
		if (GameCanvas.isLargeScreen()) {
			screenW = 320;
			sideY = getScreenHeight() / 2 + 10;
			bottomSlide = getScreenHeight() / 2 - 45;
			topSlide = 110;
		} else {
			screenW = 240;
			sideY = getScreenHeight() / 2 - 7 - 8;
			bottomSlide = getScreenHeight() / 2 - 75 + 8;
			topSlide = bottomSlide;
		}
		int steps = 5;
		for (int seat = 0; seat < getPlayerCount(); seat++) {
			if (seatActive[seat]) {
				if (seat == 1 || seat == 2)
					if (bonusPoints[seat] < sideSlide)
						bonusPoints[seat] += sideSlide / steps;
				if (seat == 0)
					if (bonusPoints[seat] < bottomSlide)
						bonusPoints[seat] += bottomSlide / steps;
				if (seat == 3)
					if (bonusPoints[seat] < topSlide)
						bonusPoints[seat] += topSlide / steps;
			} else {
				if (seat == 1 || seat == 2)
					if (bonusPoints[seat] > 0)
						bonusPoints[seat] -= sideSlide / steps;
				if (seat == 0)
					if (bonusPoints[seat] > 0)
						bonusPoints[seat] -= bottomSlide / steps;
				if (seat == 3)
					if (bonusPoints[seat] > 0)
						bonusPoints[seat] -= topSlide / steps;
			}
			// Clamping is needed because the step does not divide the limit evenly, and the badge
			// would overshoot.
			if (bonusPoints[seat] < 0)
				bonusPoints[seat] = 0;
			if (seat == 1 || seat == 2)
				if (bonusPoints[seat] > sideSlide)
					bonusPoints[seat] = sideSlide;
			if (seat == 0)
				if (bonusPoints[seat] > bottomSlide)
					bonusPoints[seat] = bottomSlide;
			if (seat == 3)
				if (bonusPoints[seat] > topSlide)
					bonusPoints[seat] = topSlide;
			if (bonusPoints[seat] > 0) {
				int value = seatValue[seat];
				int badgeWidth = 16;
				int magnitude = Math.abs(value);
				if (magnitude > 99) {
					badgeWidth = 30;
				} else if (magnitude > 9) {
					badgeWidth = 24;
				}
				game.images.load(35);
				// Seat 0 slides up from the bottom and seat 3 down from the top. Seat 1 is
				// right-anchored at the slide distance so it enters from the left edge; seat 2 is
				// left-anchored and enters from the right.
				switch (seat) {
				case 0:
					graphics.drawImage(game.images.current, getScreenWidth() / 2, getScreenHeight() - bonusPoints[seat],
							1 | 16);
					drawSignedNumber(value, screenW / 2, getScreenHeight() - bonusPoints[seat] + 3);
					break;

				case 1:
					graphics.drawImage(game.images.current, bonusPoints[seat], sideY, 8 | 16);
					drawSignedNumber(value, bonusPoints[seat] - sideSlide / 2, sideY + 3);
					break;

				case 2:
					graphics.drawImage(game.images.current, getScreenWidth() - bonusPoints[seat], sideY, 4 | 16);
					drawSignedNumber(value, getScreenWidth() - bonusPoints[seat] + sideSlide / 2, sideY + 3);
					break;

				case 3:
					graphics.drawImage(game.images.current, getScreenWidth() / 2, bonusPoints[seat] - 15,
							1 | 16);
					drawSignedNumber(value, screenW / 2, bonusPoints[seat] - 15 + 3);
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * Digits are drawn right to left, starting from the right-most cell after shifting x by half
	 * the extra width. Example: 123 with width 7 gives len 3, so x moves right by 7 and the digits
	 * land at x+7, x, x-7.
	 */
	private void drawNumber(int num, int x, int y, int width, boolean useSmall) {
		Image image = null;
		if (useSmall) {
			image = game.images.load(33);
		} else {
			image = game.images.load(34);
		}
		int len = 1;
		int temp = num;
		while (temp / 10 > 0) {
			len++;
			temp /= 10;
		}
		x = x + (len - 1) * width / 2;
		int digit;
		int position = 0;
		while (num > 0) {
			digit = num % 10;
			GameCanvas.drawClipAnchored(image, x - position * width, y, digit * width, 0, width, 9, 17);
			num /= 10;
			position++;
		}
	}

	/**
	 * Two-digit field using 5x7 glyphs. The row in the image comes from cardStyle * 7. Example: 47
	 * takes its units from source x 35 and its tens from source x 20. Only 0..99 fit.
	 */
	public void drawSmallNumber(Graphics graphics, int num, int x, int y) {
		Image image = game.images.load(34);
		GameCanvas.drawClipOn(graphics, image, x + 1, y, num % 10 * 5, cardStyle * 7, 5, 7);
		GameCanvas.drawClipOn(graphics, image, x - 5, y, num / 10 == 0 ? 0 : num / 10 * 5, cardStyle * 7, 5, 7);
	}

	/**
	 * Draws from 7x8 glyphs in image 33. Columns 0-9 are digits, 10 is the plus glyph and 11 the
	 * minus glyph; zero gets no sign. Example for -25: (len + 1) * width / 2 = 10, so the units
	 * digit goes at x+3, the tens at x-4 and the minus at x-11.
	 */
	private void drawSignedNumber(int num, int x, int y) {
		Image image = null;
		int width = 7;
		int height = 8;
		int sign = 0;
		if (num > 0) {
			sign = 1;
		} else if (num < 0) {
			sign = -1;
		}
		num = Math.abs(num);
		int len = 1;
		int temp = num;
		while (temp / 10 > 0) {
			len++;
			temp /= 10;
		}
		image = game.images.load(33);

		GameCanvas.drawClip(image, x - width + (len + 1) * width / 2, y, num % 10 * width, 0, width, height);
		num /= 10;
		int digit;
		int digitX = x - width * 2 + (len + 1) * width / 2;
		while (num > 0) {
			digit = num % 10;
			GameCanvas.drawClip(image, digitX, y, digit * width, 0, width, height);
			num /= 10;
			digitX -= width;
		}
		if (sign == 1) {
			GameCanvas.drawClip(image, digitX, y, 10 * width, 0, width, height);
		}
		if (sign == -1) {
			GameCanvas.drawClip(image, digitX, y, 11 * width, 0, width, height);
		}
	}

	private void setSeatActive(int seat, boolean flag) {
		seatActive[seat] = flag;
	}

	private void setSeatValue(int seat, int num) {
		seatValue[seat] = num;
	}

	/**
	 * Only queues the new state. Nothing happens until processState runs, either here when
	 * applyNow is true or later from the caller's loop.
	 */
	private void setState(int cursor, boolean flag, boolean applyNow) {
		stateEnabled = flag;
		cursor2 = cursor;
		if (applyNow) {
			processState();
		}
	}

	private void enterState(int cursor) {
		setState(cursor, true, false);
	}

	private void setStateDirect(int cursor, boolean flag1) {
		setState(cursor, flag1, false);
	}

	private void startRaise(int target, int delay, boolean loop) {
		loopAnim = loop;
		frameDelay = delay;
		animTarget = target;
		enterState(13);
	}

	/**
	 * Applies a state queued by setState. A negative cursor2 means nothing is pending. The old
	 * state moves to hoverIndex, which the entry actions below check to see where the switch came
	 * from, and the pending key press is cleared. With stateEnabled false the state still changes,
	 * but its entry actions are skipped.
	 */
	public void processState() {
		if (cursor2 < 0)
			return;
		hoverIndex = currentState;
		currentState = cursor2;
		cursor2 = -1;
		GameCanvas.pressedKey = 0;
		if (!stateEnabled) {
			return;
		}
		tickState();
		switch (currentState) {
		case 1:
			// Sets up the acts and then queues the next state itself, either 17 or 34 depending on
			// the game type.
			startGame();
			break;

		case 2:
			currentBidder = 0;
			animFrame = 0;
			enterState(3);
			break;

		case 3:
			GameCanvas2.stopSound();
			currentBidder = 0;
			animFrame = 0;
			introRising = false;
			if (introShown) {
				for (int i = 0; i < getPlayerCount(); i++) {
					panel.seatChips[i] = panel.initialChips;
				}
				panel.applyChips();
				introDone = true;
			} else {
				introDone = false;
			}
			cardSpacing = GameCanvas.isLargeScreen() ? 12 : 12;
			break;

		case 4:
			if (GameCanvas.gameMode == 2) {
				animFrame = 10;
				break;
			}
			animFrame = 0;
			break;

		case 5:
			GameCanvas2.stopSound();
			animFrame = 0;
			setCurrentPlayer(panel.startSeat);
			for (int i = 0; i < getPlayerCount(); i++) {
				panel.bids[i] = -1;
			}
			focusIndex = 0;
			break;

		case 6:
			animFrame = 0;
			delayTicks = 0;
			break;

		case 7:
			resetDelays(0);
			if (hoverIndex == 41 || hoverIndex == 35) {
				// A saved game is resumed only when seat 0 is current and a resume was requested,
				// and only after states 41 or 35.
				if (currentBidder == 0 && GameCanvas.resumeSaved) {
					panel.loadSavedGame();
					recordPosition();
				}
				menuIndex = 0;
			}
			break;

		case 8:
			GameCanvas.menuPage = 2;
			game.switchScreen(6, 0);
			break;

		case 9:
			// Returning from the confirm dialog of state 25 keeps the music and the round as they
			// are.
			if (hoverIndex != 25) {
				GameCanvas2.playMusic(GameCanvas.musicTitle);
				resetRound2();
				game.resetView();
			}
			break;

		case 11:
			game.showMessage("流局！按5键重新发牌！", -1);
			break;

		case 12:
			resetRound();
			animFrame = 0;
			break;

		case 13:
			animCounter = 0;
			break;

		case 14:
			game.showConfirm("确定要过牌?", true);
			break;

		case 15:
			animFrame = 0;
			frameIndex2 = 0;
			break;

		case 17:
			animFrame = 0;
			delayTicks = 0;
			introShown = false;
			game.hideDialog();
			// Coming from these states, or from 5 with quick restart on, starts a fresh round.
			if (hoverIndex == 9 || hoverIndex == 23 || hoverIndex == 36 || hoverIndex == 11)
				reset2();
			if (GameSettings.quickRestart && hoverIndex == 5)
				reset2();
			break;

		case 21:
			game.switchScreen(7, GameCanvas.gameMode == 1 ? 0 : 1);
			actionIndex = 0;
			dealer = -1;
			if (hoverIndex == 23) {
				// Finds which saved slot holds the current money. dealer stays -1 when no slot
				// matches.
				int[] savedScores = GameCanvas.gameMode == 1 ? savedScoresMode1 : savedScoresMode2;

				for (int slot = 0; slot < 6; slot++)
					if (money == savedScores[slot]) {
						dealer = slot;
						break;
					}

			}
			break;

		case 23:
			GameCanvas2.playSound(GameCanvas.soundReady);
			resultState = 0;
			panelHeight = 0;
			baseScore = money;
			break;

		case 25:
			game.showConfirm("当前牌局将不被保存，是否继续？", false);
			break;

		case 34:
			animFrame = 0;
			break;

		case 35:
			game.showMessage("终结局", -1);
			break;

		case 36:
			endingStep = 0;
			break;

		case 37:
			animFrame = 0;
			break;

		case 39:
			selectedRegion = 0;
			showingUnlock = false;
			animFrame = 0;
			// Too few wins and plays skip the unlock check entirely.
			if (game.winCount < 2 && game.playCount < 3) {
				syncState();
				break;
			}
			// Unlocks at most one new level per visit by returning after the first one. The stored
			// level in save byte 385 is only ever raised, never lowered.
			for (byte level = 1; level < 4; level++) {
				if (hasReachedThreshold(level) && !bidFlags[level - 1]) {
					bidFlags[level - 1] = true;
					GameCanvas2.writeSaveValue(1, 337, level - 1);
					if (GameCanvas2.readSaveByte(385) < level)
						GameCanvas2.writeSaveByte(level, 385);
					GameCanvas2.saveRecords();
					showingUnlock = true;
					selectedRegion = level;
					return;
				}
			}
			return;

		case 40:
			GameCanvas2.playMusic(GameCanvas.musicBidding);
			dieFaces = new int[dieOffsetX.length];
			for (int i = 0; i < dieOffsetX.length; i++) {
				dieFaces[i] = GameCanvas2.randomInt(0, 2);
			}
			introPhase = 0;
			introFrame = 0;

			// startBidding must run first because lordSeat and bids are read right after it.
			panel.startBidding();

			currentBidder = panel.lordSeat;
			firstBidder = panel.lordSeat;
			score = panel.bids[panel.lordSeat];

			// Bidding continues from the seat after the lord, wrapping. Example: 3 players with
			// lord 2 gives seat 0.
			currentBidder = (currentBidder + 1) % getPlayerCount();

			animFrame = 0;
			delayTicks = 0;
			selectedBid = 0;
			bidCount = 0;
			lordDecided = false;

			break;

		case 41:
			cardFlags[panel.lordSeat] = true;
			alarmFlag = false;
			selectedChoice = 0;
			animFrame = 0;
			animIndex = 0;
			animTick = 0;
			animDone = false;
			int flagCount = 0;
			for (int i = 0; i < getPlayerCount(); i++) {
				if (cardFlags[i])
					flagCount++;
			}
			// bidding is true only when every seat has its card flag set.
			if (flagCount == getPlayerCount()) {
				bidding = true;
			} else {
				bidding = false;
			}
			break;

		default:
			break;
		}
	}

	private void drawStateAnimation(Graphics graphics) {
		// Counts one per call: frames 1-2 draw row 0, 3-4 row 1, 5-6 row 2, and the rest draw the
		// final row. After frame 10 it moves to state 41.
		animFrame++;
		switch (animFrame) {
		case 1:
		case 2:
			drawTileRow(graphics, 3, 13, false, 0);
			break;

		case 3:
		case 4:
			drawTileRow(graphics, 3, 13, false, 1);
			break;

		case 5:
		case 6:
			drawTileRow(graphics, 3, 13, false, 2);
			break;

		default:
			drawTileRow(graphics, 3, 13, true, 0);
			break;
		}
		if (animFrame > 10)
			enterState(41);
	}

	private void resetRound() {
		panel.prepareDeck();
		for (int i = 0; i < getPlayerCount(); i++) {
			panel.clearHand(i);
			panel.dealHand(i);
			panel.advanceDeal();
			panel.lastPlays[i] = -1;
		}

		setCurrentPlayer(panel.lordSeat);
	}

	private void setCurrentPlayer(int player) {
		currentBidder = player;
		phase = 2;
		advancePlayer(0);
	}

	/**
	 * Any positive delta moves exactly one seat, wrapping at the player count. The new current
	 * seat's hand code is always cleared.
	 */
	private void advancePlayer(int delta) {
		if (delta > 0) {
			currentBidder++;
			currentBidder %= getPlayerCount();
		}
		messageTick = 0;
		handCodes[currentBidder] = 0;
		if (currentBidder == 0) {
			phase = 0;
		}
		// In state 5, reaching seat 0 restarts its animation.
		if (currentState == 5 && currentBidder == 0) {
			animFrame = 0;
			idleTicks = 3;
		}
		if (currentState == 7) {
			panel.beginTurn(currentBidder);
			panel.lastPlays[currentBidder] = -1;
		}
	}

	public void tickState() {
		switch (hoverIndex) {
		default:
			return;
		}
	}

	private void startGame() {
		panel.seatChips[0] = 0;
		panel.startSeat = getPlayerCount() - 1;
		for (int i = 0; i < bonusPoints.length; i++) {
			bonusPoints[i] = 0;
		}
		for (int i = 0; i < seatValue.length; i++) {
			seatValue[i] = -1;
		}
		for (int i = 0; i < seatActive.length; i++) {
			seatActive[i] = false;
		}
		reset2();

		if (GameCanvas.gameType == 0) {
			DebugLog.print("canUseMap = " + GameCanvas2.readSaveByte(385));
			// The unlocked count is capped at 3 here before picking the random card style.
			byte unlocked = GameCanvas2.readSaveByte(385);
			if (unlocked > 3)
				unlocked = 3;
			cardStyle = GameCanvas2.randomInt(0, unlocked);
			enterState(17);
		} else if (GameCanvas.gameType == 1) {
			cardStyle = selectedRegion;
			choosePlayers(cardStyle * 3);
			enterState(17);
		} else {
			byte unlocked = GameCanvas2.readSaveByte(385);
			cardStyle = GameCanvas2.randomInt(0, unlocked);
			choosePlayers(cardStyle * 3);
			money = 5000;
			enterState(34);
		}
		// Style 0 outside game type 0 uses a fixed act order, overriding the random one. These
		// fields are static, so every table sees the change.
		if (cardStyle == 0 && GameCanvas.gameType != 0) {
			MIDDLE_ACT = 0;
			LEFT_ACT = 1;
			RIGHT_ACT = 2;
		}
		delayB = 0;
		bidRound = 0;
		delayC = 0;
		if (GameCanvas.isLargeScreen()) {
			loadAct(1);
			loadAct(2);
			loadAct(0);
		}

		DebugLog.print("bgIndex = " + cardStyle);
	}

	/**
	 * The retry loops keep drawing until all three acts differ, so they only end if randomInt can
	 * return at least three distinct values in i..i+2. Callers pass cardStyle * 3, giving each
	 * style its own block, e.g. style 2 starts at 6.
	 */
	private void choosePlayers(int i) {
		LEFT_ACT = GameCanvas2.randomInt(i, i + 2);
		MIDDLE_ACT = GameCanvas2.randomInt(i, i + 2);
		for (; MIDDLE_ACT == LEFT_ACT; MIDDLE_ACT = GameCanvas2.randomInt(i, i + 2)) {
		}
		RIGHT_ACT = GameCanvas2.randomInt(i, i + 2);
		for (; RIGHT_ACT == LEFT_ACT || RIGHT_ACT == MIDDLE_ACT; RIGHT_ACT = GameCanvas2.randomInt(i, i + 2)) {
		}

		DebugLog.print("player_left = " + LEFT_ACT);
		DebugLog.print("player_middle = " + MIDDLE_ACT);
		DebugLog.print("player_right = " + RIGHT_ACT);
	}

}
