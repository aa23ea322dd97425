/*
 * Runs one card-table screen as a numbered state machine. setState and its wrappers queue
 * nextState, processState applies it and runs that state's entry actions, and paint dispatches on
 * currentState on each call, drawing the table and polling GameCanvas2.lastInput through the
 * per-state key handlers. A round passes through dealing (3, 4), bidding (5, 6), grabbing (40,
 * 12), the show-hand choice (41), play (7, with 15 for play animations), the result (9) and the
 * score table (23); state 13 is a timed wait and 39 is scene selection. Hands, ranks, landlord and
 * multiplier live in panel, a LandlordGame or LandlordTable2 chosen by GameCanvas.gameMode, while
 * this class keeps the turn, the pause counters, money, the cuo gauge and every animation counter.
 * Per-seat arrays are sized by getPlayerCount (3 or 4) in reset and restart, so one of those must
 * run again after gameMode changes.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {
	/**
	 * Width of one glyph in GameCanvas2.smallFont, used to size the text boxes and columns in
	 * drawSceneSelect and paintScoreTable. As a static final it is measured once, when the class
	 * is first loaded, so the font must already exist by then.
	 */
	public static final int glyphWidth = GameCanvas2.smallFont.stringWidth("斗"); // 每个字符的宽度
	private int currentState; // 当前状态
	/**
	 * Queued state for processState to apply; any negative value means none is queued. Writing it
	 * directly, as paintSelectMenu does, bypasses setState and so keeps whatever runEntryActions
	 * last held.
	 */
	public int nextState = -1; // 待切换的状态
	/**
	 * Set by processState to the state being left. Entry actions test it to tell where a switch
	 * came from, and handleOkKey returns to it when a confirmation is declined.
	 */
	public int previousState = -1; // 上一个状态
	/**
	 * Frame counter shared by many states. Most entry actions zero it, and each paint routine
	 * counts it its own way: drawCursor folds it to 0/1, handleDoubleChoice treats non-zero as
	 * "choice made", drawBidding uses 0..9 as a question cycle. A new use must expect the others
	 * to have left it at any value.
	 */
	private int animFrame = 0; // 动画帧
	private int delayTicks = 0; // 延迟计数
	private int idleTicks = 0; // 空闲计数
	/**
	 * Seat whose turn it is. Seat 0 is the player at the keys; the other seats act through panel
	 * calls such as chooseRank, chooseBidLevel and playTurn.
	 */
	private int currentPlayer = 0; // 当前玩家
	/**
	 * Turn gate for bidding and play: 0 means the current seat may act now, 1 means it has just
	 * acted and the turn moves on at the next call, and higher values count a pause before the
	 * seat may act.
	 */
	private int phase = 0; // 阶段
	private int drawIndex = 0; // 绘制索引
	/**
	 * Index of the highlighted card among the non-zero cards of seat 0's hand, matched against
	 * drawIndex in drawItemRow; drawCursor wraps it into 0..cardCounts[0]-1 when the hand shrinks.
	 */
	private int cursor = 0; // 光标
	private int moveSoundId = 0;
	public int offsetX; // X偏移量
	public int offsetY; // Y偏移量
	public BaseGame panel; // 游戏面板
	public static int baseY = 0;
	/**
	 * Bid the landlord won the auction with, copied from panel.ranks when grabbing starts in state
	 * 40 and written into the ranks entry of any seat that grabs.
	 */
	public int lordBid = 0; // 地主叫的分
	/**
	 * Seat that won the bidding, or -1 before that. It is kept apart from panel.landlord, which
	 * chooseBid sets back to -1 and drawLordBlink toggles during state 6.
	 */
	private int lordSeat = -1; // 地主座位
	/**
	 * Six best money totals for gameMode 1, kept in descending order by sortDescending. A new
	 * record overwrites entry 5 and is then sorted into place; isNewRecord and the state 21 entry
	 * read them.
	 */
	public static int[] savedScoresMode1 = new int[6];
	/**
	 * Same six-entry record list for every gameMode other than 1.
	 */
	public static int[] savedScoresMode2 = new int[6];
	/**
	 * Gauge filled by strong plays through addSpirit and clamped to 0..22; reaching 22 arms the
	 * cuo in drawSpiritGauge, and startCuo empties it.
	 */
	public int spiritGauge = 0;
	/**
	 * Cuo draws counted towards the next cuoLevel, only in playMode 1 of the full game; stored as
	 * save value 260 and zeroed on each level gain.
	 */
	public int cuoExp = 0;
	/**
	 * Index into rankTitles, 0..9. Each level adds 5 points to the cuo success chance, and the
	 * level is stored at save byte 321.
	 */
	public byte cuoLevel = 0;
	/**
	 * Set when cuoLevel rises; handlePlayKey then shows the level-up message and takes no play
	 * input until it is dismissed.
	 */
	private boolean levelUpPending = false;
	/**
	 * True while the cuo card-replacement sequence runs: startCuo sets it and handlePlayKey clears
	 * it at the end or on cancel. It hides the timer and corner icon and makes drawHand draw the
	 * cursor card apart.
	 */
	private boolean cuoActive;
	/**
	 * Scene 0..3 of the current table. It picks the background and header images, the bid chip
	 * image, the timer colour and the source row or column of several sprite strips;
	 * drawCornerIcon, for one, reads x = sceneIndex * 7.
	 */
	public static int sceneIndex = 0; // 背景索引
	/**
	 * Player's money before the current round's counted winnings; drawMoneyText shows money +
	 * scores[0].
	 */
	public int money = 0;
	/**
	 * Copy of money taken when the score table (state 23) opens. resetScores rebuilds money from
	 * it, so the winnings counted in scores are added to money exactly once.
	 */
	private int moneyBefore = 0;
	/**
	 * Whether the landlord's hand is shown; choosing it doubles panel.multiplier and switches
	 * drawAlert to the animated strip.
	 */
	private boolean handShown = false;
	/**
	 * Set in the score table when money plus this round's winnings is 0 or less in playMode 1 or
	 * 2; it leads to the ending or a failed save.
	 */
	public boolean bankrupt = false;
	/**
	 * True when every seat's beenLandlord entry is set; in playMode 2 that makes the current round
	 * the last one.
	 */
	public boolean allBeenLandlord = false;
	/**
	 * Unlock flags for scenes 1, 2 and 3; entry i belongs to scene i + 1, and scene 0 needs none.
	 */
	public boolean[] unlockedScenes = new boolean[3];
	/**
	 * Saved-records slot holding the current money, searched on entering state 21 from state 23;
	 * -1 when no slot matches.
	 */
	public int recordSlot = -1;
	/**
	 * Flags for the 15 ranks in cardNames that the cuo may request, copied from
	 * panel.getMissingRanks() when the cuo opens.
	 */
	public boolean[] allowedRanks = new boolean[15];
	/**
	 * Outcome of the last cuo roll, passed to panel.replaceCard and read by drawHand to show the
	 * success sprites.
	 */
	public boolean cuoSuccess = false;
	/**
	 * Money needed to unlock scenes 1, 2 and 3 in gameMode 1; unlockMoneyHigh holds the targets
	 * for every other mode.
	 */
	private final int[] unlockMoneyLow = { 40000, 200000, 500000 };
	private final int[] unlockMoneyHigh = { 50000, 300000, 800000 };
	/**
	 * Targets shown on the scene select screen in units of 10000, so 40000 is shown as 4. Entry i
	 * goes with unlockMoneyLow[i], and the high labels with unlockMoneyHigh.
	 */
	private final String[] unlockLabelsLow = { "4", "20", "50" };
	private final String[] unlockLabelsHigh = { "5", "30", "80" };
	/**
	 * Names of the 15 ranks a cuo can request, from highest to lowest; cuoRank indexes this and
	 * allowedRanks in step.
	 */
	private final String[] cardNames = { "大王", "小王", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5", "4", "3" };
	private int pauseTicks = 0;
	/**
	 * True while drawSceneSelect plays the unlock animation for selectedRegion instead of taking
	 * input.
	 */
	private boolean showingUnlock = false;
	private int messageTick = 0;
	/**
	 * Number of paints state 13 waits before applying delayedState; enterStateLater sets it and
	 * reset restores 10.
	 */
	private int frameDelay = 10;
	private boolean delayedEntry = false; // 延迟后是否执行进入动作
	private int delayedState = -1; // 延迟后切换的状态
	private int delayCounter = 0; // 延迟计数
	private int animOffset = 0; // 动画偏移
	/**
	 * Copied from setState's runEntry; when false, processState switches state without running the
	 * entry actions.
	 */
	private boolean runEntryActions = true;
	/**
	 * Play animation for state 15, chosen from the play's type in reviewPlay; -1 means none and
	 * 127 is a plain three-frame pause with nothing drawn.
	 */
	private int animType = -1;
	/**
	 * Per-seat flag of having been landlord during this run, drawn as seat markers in playMode 2;
	 * all of them set makes allBeenLandlord true.
	 */
	public boolean[] beenLandlord;
	/**
	 * Per-seat packed code of the seat's last play from panel.rankOfLastPlay; 0 after a pass, at a
	 * new turn, or once the play's animation ends.
	 */
	private int[] handCodes;
	/**
	 * Per-seat money counted up or down in the score table, one taskScore per paint, towards
	 * scoreDeltas * taskScore; cleared by resetScores.
	 */
	public int[] scores;
	private boolean[] seatFolded;
	private int[] cardValues;
	/**
	 * Value shown on each seat's sliding badge; startGame and restart set -1.
	 */
	private int[] badgeValue;
	/**
	 * How far each seat's badge has slid in, in pixels, clamped per seat in drawSeatBadges.
	 */
	private int[] badgeSlide;
	private boolean[] badgeShown;
	/**
	 * Per-seat frame of the pass glow in drawPlayerMarker: frames 0..3 play once and it then rests
	 * at 4 until reset to 0 at the seat's next play or pass.
	 */
	private int[] glowFrame;
	/**
	 * Character shown at the left seat, 0..11. These three are static, so every table instance
	 * shares them; choosePlayers, startGame and paintSelectMenu change them.
	 */
	public static int leftAct = 0; // 左侧玩家
	public static int rightAct = 1; // 右侧玩家
	public static int middleAct = 2; // 中间玩家
	/**
	 * Current frame of each character's animation, used as the row of the loaded frame tables
	 * below.
	 */
	private int leftFrame;
	private int middleFrame;
	private int rightFrame;
	private int marginY;
	/**
	 * Pose level 0..4 of each character, set by setActLevel; getActLayout maps it to a frame count
	 * and resource, with levels 0 and 1 sharing one animation.
	 */
	private int leftLevel = 0;
	private int middleLevel = 0;
	private int rightLevel = 0;
	private int selfLevel = 0;
	/**
	 * Last level each character's frames were loaded for; setVariantIfChanged compares against
	 * these to decide on a reload. They start equal to the levels, both 0.
	 */
	private int leftCached = leftLevel;
	private int middleCached = middleLevel;
	private int rightCached = rightLevel;
	/**
	 * Tick counters that pace each character's frame changes in drawActLayer.
	 */
	private int leftTick;
	private int rightTick;
	private int middleTick;
	private int actionStep = 0;
	private boolean actionDone = false;
	GameCanvas game;
	private int resultPhase = 0;
	/**
	 * Frame tables of the left character, filled by loadAct: per frame, the tile ids, transform
	 * flags and x/y offsets of each tile. reset allocates seven rows, which fits the largest frame
	 * count (7) in getActLayout.
	 */
	private byte[][] leftImageIds;
	private byte[][] leftFlags;
	private short[][] leftX;
	private short[][] leftY;
	/**
	 * Same frame tables for the middle character; bit 2 of each flag picks the layer it is drawn
	 * in.
	 */
	private byte[][] middleImageIds;
	private byte[][] middleFlags;
	private short[][] middleX;
	private short[][] middleY;
	/**
	 * Same frame tables for the right character, which drawActLayer draws mirrored.
	 */
	private byte[][] rightImageIds;
	private byte[][] rightFlags;
	private short[][] rightX;
	private short[][] rightY;
	/**
	 * Set before state 21 after a finished playMode 2 run, so that paint in state 21 leaves the
	 * game instead of drawing the board.
	 */
	public boolean dirty = false;
	int anchorX = 0;
	int anchorY = 0;
	/**
	 * Sprite frame of the current play animation; state 15's entry zeroes it and drawAnimation
	 * wraps it by that animation's frame count.
	 */
	private int effectFrame = 0;
	private boolean showTrump;
	/**
	 * Map positions of the four scene markers on the scene select screen, with regionTitles giving
	 * their names; index 3 is the hidden scene and large screens draw it 20 pixels lower.
	 */
	private final int[] regionX = { 110, 165, 212, 220 };
	private final int[] regionY = { 165, 130, 117, 45 };
	private final String[] regionTitles = { "赌档", "大赌场", "豪华赌轮", "UFO" };
	/**
	 * Ten titles for cuoLevel 0..9; drawSceneSelect and the level-up message draw the last one in
	 * its own colour.
	 */
	private final String[] rankTitles = { "初窥门径", "半生不熟", "已有小成", "渐入佳境", "了然于胸", "出类拔萃",
			"出神入化", "举世无双", "深不可测", "一代宗师" };
	/**
	 * Scene highlighted on the select screen; startGame in playMode 1 takes it as sceneIndex.
	 */
	private int selectedRegion = 0;
	/**
	 * Show-hand choice in state 41: 0 shows the hand and doubles the score, 1 does not.
	 */
	private int showHandChoice = 0;
	/**
	 * Face of each of the nine dice in the grab intro, cycling 0..2; their positions come from
	 * dieOffsetX/Y around the shaker.
	 */
	private int[] dieFaces;
	private final int[] dieOffsetX = { -60, 60, -56, -39, -15, 10, 25, 45, 50 };
	private final int[] dieOffsetY = { 12, 12, -18, -9, -10, -7, -10, -8, -12 };
	/**
	 * Step of the grab intro in drawDiceIntro, finished once it passes 6; introFrame counts the
	 * hold at step 3.
	 */
	private int introPhase = 0;
	private int introFrame = 0;
	/**
	 * Player's grab choice in state 40: 0 grabs and 1 passes.
	 */
	private int grabChoice = 0;
	/**
	 * Seat that started the grabbing, the landlord from bidding; drawBidding uses it to tell when
	 * everyone has answered.
	 */
	private int firstBidder = -1;
	/**
	 * Number of seats that have answered in the grab round.
	 */
	private int bidCount = 0;
	/**
	 * Whether anyone grabbed; a grab also gives the first bidder one more answer.
	 */
	private boolean grabbed = false;
	/**
	 * Tables for the animated alarm strip in drawAlert: frameOrder picks a row, and the other
	 * three give that row's height, source y and extra y shift.
	 */
	private final int[] frameWidths = { 3, 4, 7, 11, 7 };
	private final int[] frameOffsets = { 0, 3, 7, 14, 25 };
	private final int[] frameYOffsets = { 5, 4, 3, 0, 3 };
	private final int[] frameOrder = { 0, 1, 2, 3, 4, 3, 4, 2 };
	/**
	 * Position in frameOrder for the alarm strip; animTick paces it and animDone marks that the
	 * rise has finished.
	 */
	private int animIndex = 0;
	private int animTick = 0;
	private boolean animDone = false;
	private boolean introShown = false;
	public int bidWinner = 0;
	/**
	 * Action for state 25 to run once confirmed: 1 goes to scene select, 2 to the main screen, 3
	 * stops the game.
	 */
	public int pendingAction = 0;
	private int tickCounter = 0;
	private int bidChoice = 0;
	private int animPhase = 0;
	private boolean pauseFlag = false;
	private int holdTicks = 0;
	/**
	 * First-game tutorial flag; while it is true handlePlayKey shows the help messages and takes
	 * no play input. Clearing it writes 1 to save byte 1.
	 */
	public boolean tutorialActive = true;
	public boolean canBet = true;
	/**
	 * Step of the tutorial: even steps open a message, odd steps wait for it to be dismissed, and
	 * 6 ends the tutorial.
	 */
	public int tutorialStep = 0;
	private int levelUpStep = 0;
	private boolean trickOver = false;
	/**
	 * Set for about one turn in twenty when a seat's pause starts; it adds 5 calls to the pause
	 * and shows the waiting cursor on small screens.
	 */
	public boolean longPause = false;
	/**
	 * Frame of the waiting cursor, 0..7.
	 */
	private int waitingFrame = 0;
	boolean redrawNeeded = false;
	/**
	 * Animation step of each of the six cards in flight during the deal.
	 */
	private int[] slotOffsets = new int[6];
	/**
	 * True once every seat holds its full hand in state 3.
	 */
	private boolean introDone = false;
	/**
	 * Direction of the hand squeeze-and-spread: false while cardSpacing shrinks to 0, true while
	 * it grows back to 12.
	 */
	private boolean handSpreading = false;
	/**
	 * Spacing between cards in state 3 and during a cuo, animated between 0 and 12; every other
	 * state draws cards a fixed 12 apart.
	 */
	private int cardSpacing = GameCanvas.isLargeScreen() ? 32 : 12;
	/**
	 * Set once drawCursor has drawn the arrow; it enables the raised highlight of the cursor card
	 * in drawItemRow.
	 */
	private boolean cursorShown = false;
	/**
	 * Reused for every clock read in drawClock.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Keeps the chime to one play during the minute when the clock reads :00.
	 */
	private boolean chimed = false;
	private int chimeTicks = 0;
	/**
	 * Animation types cycled in test mode: key 55 steps through them and key 35 toggles whether
	 * reviewPlay uses them.
	 */
	private final int[] actionCodes = { 1, 2, 8, 6, 50, 97, 98, 100, 101 };
	private int actionCodeIndex = 0;
	private boolean actionCodeMode = false;
	/**
	 * Animation counter of the timer dots in paintTimer.
	 */
	private int spinFrame = 0;
	/**
	 * Frame of the winner marker in paintSeatMarker; it stops at 9.
	 */
	private int markerFrame = 0;
	/**
	 * Offset of the result arrow, moved 10 pixels per paint towards -width in paintResult.
	 */
	private int arrowSlide = 0;
	/**
	 * Frame of the blinking arrow in paintBlinkArrow.
	 */
	private int blinkFrame = 0;
	/**
	 * Half-height of the score table curtain, growing 15 per paint up to 55.
	 */
	private int panelHeight = 0;
	/**
	 * Row labels of the score table, indexed by display row rather than by seat.
	 */
	private final String[] seatLabels = { "左家", "右家", "对家", "自己" };
	/**
	 * Score table progress: 0 counting, 1 saving, 2 waiting for keys.
	 */
	private int resultState = 0;
	/**
	 * Step of the bankrupt ending in paintEnding, 0..3.
	 */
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
	/**
	 * Set by loadAct while loading the middle character and cleared for the left and right;
	 * getActLayout picks the alternate resource id from it.
	 */
	boolean middleSet = false;
	/**
	 * Shared 0..3 counter of drawBlink.
	 */
	private int blinkPhase = 0;
	/**
	 * Set to play the four-frame flash of drawFlash once; drawFlash clears it.
	 */
	private boolean flashing = false;
	private int flashFrame = 0;
	/**
	 * Rank chosen on the cuo screen, an index into cardNames and allowedRanks.
	 */
	private int cuoRank = 0;
	/**
	 * 0..5 counter animating the gauge, advanced only by the overlay pass of drawSpiritGauge.
	 */
	public int gaugeFrame = 0;
	/**
	 * Cuo gauge state: 0 filling, 1 full and ready, 3 running; drawProgressBar also takes it as
	 * its colour type.
	 */
	public int cuoState = 0;
	/**
	 * Selected column on the opponent select screen: 0 left, then the opposite seat in gameMode 2,
	 * then right.
	 */
	public int opponentColumn = 0;
	/**
	 * Counters that bob the two markers of paintSelectMenu by one pixel on alternate paints.
	 */
	public int upperArrowTick;
	public int lowerArrowTick;

	public LandlordTable(GameCanvas canvas) {
		game = canvas;
		// The table panel depends on gameMode: 2 uses the four-seat LandlordTable2 and any other
		// value LandlordGame.
		if (GameCanvas.gameMode == 2) {
			panel = new LandlordTable2();
		} else {
			panel = new LandlordGame();
		}
		// reset only queues state 1; its entry actions, startGame included, run at the first
		// processState.
		reset();
	}

	public void initView() {
		// Clears the table sheet and reloads all three characters' frame sets. loadAct(1) comes
		// last, so middleSet ends true.
		game.tableSheet.clearCache();
		loadAct(0);
		loadAct(2);
		loadAct(1);
	}

	public void refreshSeats() {
		// Calls clearCache on the sheet of each seated character.
		getActSheet(leftAct).clearCache();
		getActSheet(middleAct).clearCache();
		getActSheet(rightAct).clearCache();
	}

	/**
	 * 初始化游戏状态
	 */
	public void reset() {
		Logger.log("Init()");
		Logger.log("num = " + getPlayerCount());
		animFrame = 0;
		delayTicks = 0;
		idleTicks = 0;
		currentPlayer = 0;
		phase = 0;
		drawIndex = 0;
		cursor = 0;
		lordSeat = -1;
		runEntryActions = true;
		frameDelay = 10;
		delayedEntry = false;
		delayedState = -1;
		delayCounter = 0;
		animOffset = 0;
		messageTick = 0;
		resultPhase = 0;

		// Every per-seat array is sized by getPlayerCount(), so gameMode must be set before this
		// runs. badgeValue starts at 0 here, while restart and startGame set -1.
		beenLandlord = new boolean[getPlayerCount()];
		handCodes = new int[getPlayerCount()];
		badgeSlide = new int[getPlayerCount()];
		badgeValue = new int[getPlayerCount()];
		badgeShown = new boolean[getPlayerCount()];
		scores = new int[getPlayerCount()];
		seatFolded = new boolean[getPlayerCount()];
		cardValues = new int[getPlayerCount()];
		glowFrame = new int[getPlayerCount()];

		int i = 0;
		for (; i < getPlayerCount(); i++) {
			handCodes[i] = 0;
		}

		// Seven frame rows per character, enough for the largest frame count in getActLayout;
		// loadAct allocates each row's tile arrays when it reads the frames.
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
		// Queued only, with entry actions; nothing switches until processState runs.
		enterState(1);
	}

	/**
	 * Returns one of three fixed values by playMode; every mode other than 0 and 1 shares the
	 * last.
	 */
	public int getBoardColor() {
		int i = 0;
		if (GameCanvas.playMode == 0) {
			i = 344865;
		} else if (GameCanvas.playMode == 1) {
			i = 5518881;
		} else {
			i = 5519137;
		}
		return i;
	}

	/**
	 * Returns 5 for playMode 0 and 6 for every other mode.
	 */
	public int getBoardRows() {
		int i = 0;
		if (GameCanvas.playMode == 0) {
			i = 5;
		} else if (GameCanvas.playMode == 1) {
			i = 6;
		} else {
			i = 6;
		}
		return i;
	}

	/**
	 * Four seats in gameMode 2, three otherwise. Seat 0 is always the player at the keys.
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

		// The panel is rebuilt for the current gameMode before the arrays, so panel.ranks exists
		// for the loop below.
		panel = null;
		if (GameCanvas.gameMode == 2) {
			panel = new LandlordTable2();
		} else {
			panel = new LandlordGame();
		}

		beenLandlord = new boolean[getPlayerCount()];
		handCodes = new int[getPlayerCount()];
		badgeSlide = new int[getPlayerCount()];
		badgeValue = new int[getPlayerCount()];
		badgeShown = new boolean[getPlayerCount()];
		scores = new int[getPlayerCount()];
		seatFolded = new boolean[getPlayerCount()];
		cardValues = new int[getPlayerCount()];
		glowFrame = new int[getPlayerCount()];

		for (int i = 0; i < getPlayerCount(); i++) {
			beenLandlord[i] = false;
			handCodes[i] = 0;
			badgeSlide[i] = 0;
			// -1 is the badge's empty value until a score is set.
			badgeValue[i] = -1;
			badgeShown[i] = false;
			scores[i] = 0;
			seatFolded[i] = false;
			cardValues[i] = 0;
			glowFrame[i] = 0;
			// ranks -1 marks a seat that has not bid yet; chooseBid waits for every entry to leave
			// -1.
			panel.ranks[i] = -1;
		}

		// The last seat deals, so bidding in state 5 starts from it.
		panel.dealer = getPlayerCount() - 1;
		panel.cardCounts[0] = 0;
	}

	/*
	 * 各席位倍数标签的滑入/滑出
	 */
	private void drawSeatBadges(Graphics graphics) {
		// Seats 1 and 2 slide in 32 pixels from the sides, seat 0 up from the bottom by
		// bottomSlide and seat 3 down from the top by topSlide; each paint moves a fifth of the
		// distance in or out.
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
		// Worked example on a small screen, height 320: bottomSlide is 160 - 75 + 8 = 93 and one
		// step is 93 / 5 = 18, so seat 0's badge reaches 90 after five paints and is clamped from
		// 108 to 93 on the sixth.
		int steps = 5;
		for (int seat = 0; seat < getPlayerCount(); seat++) {
			if (badgeShown[seat]) {
				if (seat == 1 || seat == 2)
					if (badgeSlide[seat] < sideSlide)
						badgeSlide[seat] += sideSlide / steps;
				if (seat == 0)
					if (badgeSlide[seat] < bottomSlide)
						badgeSlide[seat] += bottomSlide / steps;
				if (seat == 3)
					if (badgeSlide[seat] < topSlide)
						badgeSlide[seat] += topSlide / steps;
			} else {
				if (seat == 1 || seat == 2)
					if (badgeSlide[seat] > 0)
						badgeSlide[seat] -= sideSlide / steps;
				if (seat == 0)
					if (badgeSlide[seat] > 0)
						badgeSlide[seat] -= bottomSlide / steps;
				if (seat == 3)
					if (badgeSlide[seat] > 0)
						badgeSlide[seat] -= topSlide / steps;
			}
			// Clamping keeps the slide within 0..distance, because the steps do not divide the
			// distances exactly.
			if (badgeSlide[seat] < 0)
				badgeSlide[seat] = 0;
			if (seat == 1 || seat == 2)
				if (badgeSlide[seat] > sideSlide)
					badgeSlide[seat] = sideSlide;
			if (seat == 0)
				if (badgeSlide[seat] > bottomSlide)
					badgeSlide[seat] = bottomSlide;
			if (seat == 3)
				if (badgeSlide[seat] > topSlide)
					badgeSlide[seat] = topSlide;
			// Nothing is drawn while a badge is fully hidden.
			if (badgeSlide[seat] > 0) {
				int value = badgeValue[seat];
				int badgeWidth = 16;
				int magnitude = Math.abs(value);
				if (magnitude > 99) {
					badgeWidth = 30;
				} else if (magnitude > 9) {
					badgeWidth = 24;
				}
				// getImage(35) loads game.images.currentImage, which each drawImage below reads.
				game.images.getImage(35);
				switch (seat) {
				// Seat 0 sits at the bottom centre, 1 at the left, 2 at the right and 3 at the
				// top; the number goes 3 pixels below the badge's top edge.
				case 0:
					graphics.drawImage(game.images.currentImage, getScreenWidth() / 2, getScreenHeight() - badgeSlide[seat],
							1 | 16);
					drawSignedNumber(value, screenW / 2, getScreenHeight() - badgeSlide[seat] + 3);
					break;

				case 1:
					graphics.drawImage(game.images.currentImage, badgeSlide[seat], sideY, 8 | 16);
					drawSignedNumber(value, badgeSlide[seat] - sideSlide / 2, sideY + 3);
					break;

				case 2:
					graphics.drawImage(game.images.currentImage, getScreenWidth() - badgeSlide[seat], sideY, 4 | 16);
					drawSignedNumber(value, getScreenWidth() - badgeSlide[seat] + sideSlide / 2, sideY + 3);
					break;

				case 3:
					graphics.drawImage(game.images.currentImage, getScreenWidth() / 2, badgeSlide[seat] - 15,
							1 | 16);
					drawSignedNumber(value, screenW / 2, badgeSlide[seat] - 15 + 3);
					break;

				default:
					break;
				}
			}
		}

	}

	private void drawNumber(int num, int x, int y, int width, boolean useSmall) {
		// Draws a non-negative number centred on x with glyphs width wide and 9 high, from image
		// 33 when useSmall is set, otherwise image 34.
		Image image = null;
		if (useSmall) {
			image = game.images.getImage(33);
		} else {
			image = game.images.getImage(34);
		}
		// Counts the digits, then moves x right by half the extra width so the number is centred.
		// Example: 125 with width 7 has 3 digits, x moves 7 right, and 5, 2 and 1 are drawn at x,
		// x - 7 and x - 14.
		int len = 1;
		int temp = num;
		while (temp / 10 > 0) {
			len++;
			temp /= 10;
		}
		x = x + (len - 1) * width / 2;
		int digit;
		int position = 0;
		// The position test draws a single 0 for num 0; a negative num draws nothing.
		while (num > 0 || (num == 0 && position == 0)) {
			digit = num % 10;
			// Source x is digit * width, so the glyphs 0..9 sit side by side in the image.
			GameCanvas.drawRegion(image, x - position * width, y, digit * width, 0, width, 9, 17);
			num /= 10;
			position++;
		}
	}

	/**
	 * Two-digit field using 5x7 glyphs. The row in the image comes from sceneIndex * 7. Example: 47
	 * takes its units from source x 35 and its tens from source x 20. Only 0..99 fit.
	 */
	public void drawSmallNumber(Graphics graphics, int num, int x, int y) {
		Image image = game.images.getImage(34);
		GameCanvas.drawRegion(graphics, image, x + 1, y, num % 10 * 5, sceneIndex * 7, 5, 7);
		// The tens glyph is drawn even for a single digit, so 7 shows as 07.
		GameCanvas.drawRegion(graphics, image, x - 5, y, num / 10 == 0 ? 0 : num / 10 * 5, sceneIndex * 7, 5, 7);
	}

	private void drawSignedNumber(int num, int x, int y) {
		// Draws num centred on x from 7x8 glyphs of image 33, with glyph column 10 before a
		// positive value and 11 before a negative one; 0 gets no sign.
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
		image = game.images.getImage(33);

		// The units glyph goes at x - width + (len + 1) * width / 2. Example: -25 has len 2, so
		// that offset is 3 * 7 / 2 = 10: units at x + 3, tens at x - 4 and the sign glyph at x -
		// 11.
		GameCanvas.drawRegion(image, x - width + (len + 1) * width / 2, y, num % 10 * width, 0, width, height);
		num /= 10;
		int digit;
		int digitX = x - width * 2 + (len + 1) * width / 2;
		while (num > 0) {
			digit = num % 10;
			GameCanvas.drawRegion(image, digitX, y, digit * width, 0, width, height);
			num /= 10;
			digitX -= width;
		}
		if (sign == 1) {
			GameCanvas.drawRegion(image, digitX, y, 10 * width, 0, width, height);
		}
		if (sign == -1) {
			GameCanvas.drawRegion(image, digitX, y, 11 * width, 0, width, height);
		}
	}

	private void setBadgeShown(int seat, boolean flag) {
		badgeShown[seat] = flag;
	}

	private void setBadgeValue(int seat, int num) {
		badgeValue[seat] = num;
	}

	/**
	 * Queues state for processState. applyNow would run processState at once, but both wrappers
	 * below pass false, so a switch normally takes effect at the next processState.
	 */
	private void setState(int state, boolean runEntry, boolean applyNow) {
		runEntryActions = runEntry;
		nextState = state;
		if (applyNow) {
			processState();
		}
	}

	/**
	 * Queues state with its entry actions.
	 */
	private void enterState(int state) {
		setState(state, true, false);
	}

	/**
	 * Queues state and lets the caller choose whether its entry actions run; state 13 uses it with
	 * delayedEntry.
	 */
	private void setStateDirect(int state, boolean runEntry) {
		setState(state, runEntry, false);
	}

	/**
	 * Switches to state 13 now and to target after delay paints; runEntry decides whether target's
	 * entry actions run when it arrives. Example: nextTurn's enterStateLater(9, 15, true) leaves
	 * the final table on screen for 15 paints before the result.
	 */
	private void enterStateLater(int target, int delay, boolean runEntry) {
		delayedEntry = runEntry;
		frameDelay = delay;
		delayedState = target;
		enterState(13);
	}

	/**
	 * Applies a state queued by setState. A negative nextState means nothing is pending. The old
	 * state moves to previousState, which the entry actions below check to see where the switch came
	 * from, and the pending key press is cleared. With runEntryActions false the state still changes,
	 * but its entry actions are skipped.
	 */
	public void processState() {
		if (nextState < 0)
			return;
		previousState = currentState;
		currentState = nextState;
		nextState = -1;
		GameCanvas.pressedKey = 0;
		if (!runEntryActions) {
			return;
		}
		tickState();
		switch (currentState) {
		case 1:
			// State 1 starts a game; startGame deals and queues the following state itself.
			startGame();
			break;

		case 2:
			currentPlayer = 0;
			animFrame = 0;
			// State 2 passes straight on to the deal.
			enterState(3);
			break;

		case 3:
			GameCanvas2.stopSound();
			currentPlayer = 0;
			animFrame = 0;
			handSpreading = false;
			// If the welcome animation was skipped by a key (introShown), every hand is filled and
			// restored at once and no dealing animation plays; otherwise updateIntro deals card by
			// card.
			if (introShown) {
				for (int i = 0; i < getPlayerCount(); i++) {
					panel.cardCounts[i] = panel.handSize;
				}
				panel.restoreShuffled();
				introDone = true;
			} else {
				introDone = false;
			}
			// Both screen sizes start the deal with spacing 12.
			cardSpacing = GameCanvas.isLargeScreen() ? 12 : 12;
			break;

		case 4:
			// gameMode 2 starts the card-back intro at frame 10, past its last frame, so
			// drawIntroBlink moves on to bidding on its first call.
			if (GameCanvas.gameMode == 2) {
				animFrame = 10;
				break;
			}
			animFrame = 0;
			break;

		case 5:
			GameCanvas2.stopSound();
			animFrame = 0;
			// Bidding starts at the dealer. setCurrentPlayer leaves phase 2, so an AI dealer waits
			// 8 calls of handleBidKey before bidding.
			setCurrentPlayer(panel.dealer);
			for (int i = 0; i < getPlayerCount(); i++) {
				// -1 marks a seat that has not bid yet.
				panel.ranks[i] = -1;
			}
			bidChoice = 0;
			break;

		case 6:
			// State 6 blinks the bid winner; drawLordBlink counts animFrame from 0.
			animFrame = 0;
			delayTicks = 0;
			break;

		case 7:
			// Play starts with every character at level 0.
			resetActLevels(0);
			if (previousState == 41 || previousState == 35) {
				// With hints on, seat 0's first turn after states 41 or 35 gets its hint and the
				// cursor on it, as nextTurn gives every later turn.
				if (currentPlayer == 0 && GameCanvas.hintEnabled) {
					panel.pickBestPlay();
					cursorToHint();
				}
				tutorialStep = 0;
			}
			break;

		case 8:
			// State 8 opens the in-game menu screen.
			GameCanvas.menuPage = GameCanvas.PAGE_GAME;
			game.changeScene(GameCanvas.SCREEN_MENU, 0);
			break;

		case 9:
			// Returning from the confirm dialog (state 25) keeps the result already on screen; any
			// other entry plays GameCanvas.musicTitle and restarts the result animation.
			if (previousState != 25) {
				GameCanvas2.playSoundOnce(GameCanvas.musicTitle);
				resetResult();
				game.resetView();
			}
			break;

		case 11:
			// State 11 is a misdeal: every seat passed.
			game.showMessage("流局！按5键重新发牌！", -1);
			break;

		case 12:
			// State 12 settles the bidding and makes the landlord the current seat while the
			// bottom cards are revealed.
			resetRound();
			animFrame = 0;
			break;

		case 13:
			// State 13 restarts its wait count; paint does the waiting.
			delayCounter = 0;
			break;

		case 14:
			// State 14 asks seat 0 to confirm a pass; paint applies the answer.
			game.showConfirm("确定要过牌?", true);
			break;

		case 15:
			// State 15 plays a play animation; both counters start at 0, which drawAnimation's end
			// test relies on.
			animFrame = 0;
			effectFrame = 0;
			break;

		case 17:
			animFrame = 0;
			delayTicks = 0;
			// A new deal replays the welcome animation unless a key skips it again.
			introShown = false;
			game.closeMessage();
			// Coming from the result, the score table, the ending or a misdeal deals a fresh
			// round; with Flags.enabled, leaving bidding does too.
			if (previousState == 9 || previousState == 23 || previousState == 36 || previousState == 11)
				resetForDeal();
			if (Flags.enabled && previousState == 5)
				resetForDeal();
			break;

		case 21:
			// The records screen for gameMode 1 opens page 0, for other modes page 1.
			game.changeScene(GameCanvas.SCREEN_RECORDS, GameCanvas.gameMode == 1 ? 0 : 1);
			pendingAction = 0;
			recordSlot = -1;
			if (previousState == 23) {
				// Finds which saved slot holds the current money. recordSlot stays -1 when no slot
				// matches.
				int[] savedScores = GameCanvas.gameMode == 1 ? savedScoresMode1 : savedScoresMode2;

				for (int slot = 0; slot < 6; slot++)
					if (money == savedScores[slot]) {
						recordSlot = slot;
						break;
					}

			}
			break;

		case 23:
			GameCanvas2.playSound(GameCanvas.soundReady);
			resultState = 0;
			panelHeight = 0;
			// moneyBefore is the base resetScores rebuilds money from after counting.
			moneyBefore = money;
			break;

		case 25:
			// State 25 asks before abandoning the round; pendingAction says what happens on yes.
			game.showConfirm("当前牌局将不被保存，是否继续？", false);
			break;

		case 34:
			animFrame = 0;
			break;

		case 35:
			// State 35 announces the final round of a playMode 2 run.
			game.showMessage("终结局", -1);
			break;

		case 36:
			endingStep = 0;
			break;

		case 37:
			animFrame = 0;
			break;

		case 39:
			// Scene select starts on scene 0 with no unlock animation.
			selectedRegion = 0;
			showingUnlock = false;
			animFrame = 0;
			// Without the full game (GameCanvas.tier) the run is cleared and nothing unlocks.
			if (game.tier < 2 && game.stage < 3) {
				syncState();
				break;
			}
			// Unlocks at most one scene per entry, the lowest newly reached one, then returns so
			// its animation plays; any further scene unlocks on a later entry. Save value 337
			// holds the flags and save byte 385 the highest unlocked scene, which startGame reads
			// as the random scene range.
			for (byte level = 1; level < 4; level++) {
				if (hasReachedThreshold(level) && !unlockedScenes[level - 1]) {
					unlockedScenes[level - 1] = true;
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
			GameCanvas2.playSoundOnce(GameCanvas.musicBidding);
			// State 40 starts the grab round with nine random dice faces for the intro.
			dieFaces = new int[dieOffsetX.length];
			for (int i = 0; i < dieOffsetX.length; i++) {
				dieFaces[i] = GameCanvas2.randomInt(0, 2);
			}
			introPhase = 0;
			introFrame = 0;

			// The grab choices of the last round are cleared before the grabbing starts.
			panel.clearBidLevels();

			currentPlayer = panel.landlord;
			firstBidder = panel.landlord;
			lordBid = panel.ranks[panel.landlord];

			// Grabbing starts with the seat after the landlord from bidding.
			currentPlayer = (currentPlayer + 1) % getPlayerCount();

			animFrame = 0;
			delayTicks = 0;
			grabChoice = 0;
			bidCount = 0;
			grabbed = false;

			break;

		case 41:
			// State 41 marks the landlord as having served and resets the alarm and the show-hand
			// choice.
			beenLandlord[panel.landlord] = true;
			handShown = false;
			showHandChoice = 0;
			animFrame = 0;
			animIndex = 0;
			animTick = 0;
			animDone = false;
			int flagCount = 0;
			for (int i = 0; i < getPlayerCount(); i++) {
				if (beenLandlord[i])
					flagCount++;
			}
			// allBeenLandlord is true only when every seat has its beenLandlord flag set.
			if (flagCount == getPlayerCount()) {
				allBeenLandlord = true;
			} else {
				allBeenLandlord = false;
			}
			break;

		default:
			break;
		}
	}

	private void drawStateAnimation(Graphics graphics) {
		// State 12 paint: paints 1-2, 3-4 and 5-6 draw the bottom cards' backs with sprite offsets
		// 0, 1 and 2, later paints draw them face up, and paint 11 queues state 41.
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
		// Settles the bidding in the panel, resets each seat's play state and hides every
		// last-play marker (handCounts -1).
		panel.settleRound();
		for (int i = 0; i < getPlayerCount(); i++) {
			panel.resetPlayer(i);
			panel.finishPlayer(i);
			panel.compactHand();
			panel.handCounts[i] = -1;
		}

		// The landlord leads. For an AI landlord phase stays 2, so handlePlayKey counts it up to 9
		// over 7 calls before the first play; for seat 0 advancePlayer sets phase 0 and input is
		// taken at once.
		setCurrentPlayer(panel.landlord);
	}

	/**
	 * Makes player current without moving on; phase 2 starts a short pause that advancePlayer
	 * cancels for seat 0.
	 */
	private void setCurrentPlayer(int player) {
		currentPlayer = player;
		phase = 2;
		advancePlayer(0);
	}

	private void advancePlayer(int delta) {
		// delta > 0 moves to the next seat, wrapping after the last; 0 keeps the seat and only
		// resets its turn data.
		if (delta > 0) {
			currentPlayer++;
			currentPlayer %= getPlayerCount();
		}
		messageTick = 0;
		// The new seat's last play code is cleared before it acts.
		handCodes[currentPlayer] = 0;
		// Seat 0 gets phase 0 so its keys work at once; AI seats keep whatever pause count they
		// have.
		if (currentPlayer == 0) {
			phase = 0;
		}
		if (currentState == 5 && currentPlayer == 0) {
			animFrame = 0;
			idleTicks = 3;
		}
		// During play the new seat's previous play is cleared from the table and its marker
		// hidden.
		if (currentState == 7) {
			panel.clearLastPlay(currentPlayer);
			panel.handCounts[currentPlayer] = -1;
		}
	}

	public void tickState() {
		switch (previousState) {
		default:
			return;
		}
	}

	private void startGame() {
		// Starts a run: the last seat deals, badges are hidden and a fresh round is dealt before
		// the scene is chosen.
		panel.cardCounts[0] = 0;
		panel.dealer = getPlayerCount() - 1;
		for (int i = 0; i < badgeSlide.length; i++) {
			badgeSlide[i] = 0;
		}
		for (int i = 0; i < badgeValue.length; i++) {
			badgeValue[i] = -1;
		}
		for (int i = 0; i < badgeShown.length; i++) {
			badgeShown[i] = false;
		}
		resetForDeal();

		// playMode 0 draws a random scene among those unlocked, capped at 3, and keeps the current
		// characters. playMode 1 plays the scene chosen on the select screen, and playMode 2 a
		// random unlocked scene with 5000 money and the rules prompt of state 34. Modes 1 and 2
		// draw three distinct characters from the scene's block of three.
		if (GameCanvas.playMode == 0) {
			Logger.log("canUseMap = " + GameCanvas2.readSaveByte(385));
			byte unlocked = GameCanvas2.readSaveByte(385);
			if (unlocked > 3)
				unlocked = 3;
			sceneIndex = GameCanvas2.randomInt(0, unlocked);
			enterState(17);
		} else if (GameCanvas.playMode == 1) {
			sceneIndex = selectedRegion;
			choosePlayers(sceneIndex * 3);
			enterState(17);
		} else {
			byte unlocked = GameCanvas2.readSaveByte(385);
			sceneIndex = GameCanvas2.randomInt(0, unlocked);
			choosePlayers(sceneIndex * 3);
			money = 5000;
			enterState(34);
		}
		// Scene 0 outside playMode 0 seats characters 1, 0 and 2 at left, middle and right,
		// replacing choosePlayers' draw.
		if (sceneIndex == 0 && GameCanvas.playMode != 0) {
			middleAct = 0;
			leftAct = 1;
			rightAct = 2;
		}
		middleLevel = 0;
		leftLevel = 0;
		rightLevel = 0;
		// Only the large-screen table draws the animated characters, so only it loads their
		// frames.
		if (GameCanvas.isLargeScreen()) {
			loadAct(1);
			loadAct(2);
			loadAct(0);
		}

		Logger.log("bgIndex = " + sceneIndex);
	}

	/**
	 * The retry loops keep drawing until all three acts differ, so they only end if randomInt can
	 * return at least three distinct values in first..first+2. Callers pass sceneIndex * 3, giving each
	 * scene its own block, e.g. scene 2 starts at 6.
	 */
	private void choosePlayers(int first) {
		leftAct = GameCanvas2.randomInt(first, first + 2);
		middleAct = GameCanvas2.randomInt(first, first + 2);
		for (; middleAct == leftAct; middleAct = GameCanvas2.randomInt(first, first + 2)) {
		}
		rightAct = GameCanvas2.randomInt(first, first + 2);
		for (; rightAct == leftAct || rightAct == middleAct; rightAct = GameCanvas2.randomInt(first, first + 2)) {
		}

		Logger.log("player_left = " + leftAct);
		Logger.log("player_middle = " + middleAct);
		Logger.log("player_right = " + rightAct);
	}

    /**
     * Resets round state and the panel's deck and turn. It leaves currentState, money, lordBid,
     * recordSlot, allowedRanks and the animation counters (animFrame, effectFrame, animType) as they were.
     */
    public void resetForDeal() {
        panel.newRound();
        phase = 0;
        lordSeat = -1;
        currentPlayer = 0;
        panel.dealCards(0);
        panel.encodeHand();
        panel.clearLastPlays();
        cursor = 0;
        cursorShown = false;
        leftLevel = 0;
        middleLevel = 0;
        rightLevel = 0;
        selfLevel = 0;
        leftFrame = 0;
        middleFrame = 0;
        rightFrame = 0;
        marginY = 0;
        cuoActive = false;
        animPhase = 0;
        bankrupt = false;
        // shuffleCards runs after the hand was encoded; the deal in state 3 then brings cards back
        // through restoreCard, or restoreShuffled when the deal is skipped.
        panel.shuffleCards();
    }

    private void drawAnimation(Graphics graphics) {
        // Draws one frame of the animation chosen by animType. Cases also set offsetX/offsetY,
        // which every draw routine adds, so the whole table shakes; each case returns them to 0 on
        // its quiet frames. Large screens shift the effects 15 pixels down.
        int yShift = GameCanvas.isLargeScreen() ? 15 : 0;
        int frameCount = 0;
        int spare = 0;
        int yOffset = 0;
        switch (animType) {
            case 1:
                frameCount = 10;
                // animType 1: frames 0..7 show sprites 0..7, frame 8 adds ten sparks (sprites 9,
                // 10 or 11 by their place in the list) and frame 9 eight more; the table drops 1
                // pixel on frames 2, 4 and 6.
                if (effectFrame <= 7) {
                    game.effectSprite.getImage(0 + effectFrame);
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                } else if (effectFrame == 8) {
                    game.effectSprite.getImage(8);
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                    int[] dxs = {-24, -18, 38, -56, -38, 44, 11, -47, 21, 35};
                    int[] dys = {-38, 40, 24, -1, 26, -17, -44, -24, 37, -40};
                    for (int idx = 0; idx < dxs.length; idx++) {
                        game.effectSprite.getImage(idx < 3 ? 9 : idx >= 3 && idx < 7 ? 10 : 11);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 8 + yShift, 1 | 2);
                    }
                    dxs = null;
                    dys = null;
                } else if (effectFrame == 9) {
                    int[] dxs = {-33, -15, 52, 60, -55, -58, 30, 30};
                    int[] dys = {-50, 60, 30, -35, -30, 35, 55, -53};
                    for (int idx = 0; idx < dxs.length; idx++) {
                        game.effectSprite.getImage(idx < 4 ? 10 : 11);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 8 + yShift, 1 | 2);
                    }
                    dxs = null;
                    dys = null;
                }
                if (effectFrame != 2 && effectFrame != 4 && effectFrame != 6) {
                    offsetY = 0;
                    break;
                }
                offsetY = 1;
                break;
            case 2:
                {
                    // animType 2: sprites 12..17, one per frame, with a 1-pixel bob down on frame
                    // 1 and up on frame 3.
                    frameCount = 6;
                    if (effectFrame == 1) {
                        offsetY = 1;
                    } else if (effectFrame == 3) {
                        offsetY = -1;
                    } else {
                        offsetY = 0;
                    }
                    game.effectSprite.getImage(12 + effectFrame);
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                    break;
                }
            case 6:
                {
                    // animType 6: three sprite-18 figures with sprites 19/20 alternating below
                    // them. They lift 1..5 pixels over frames 0..3, then rise by a quarter of half
                    // the screen per frame: on a 240-high screen 30 pixels a frame, 120 by frame
                    // 7.
                    frameCount = 8;
                    switch (effectFrame) {
                        case 0:
                            yOffset = 1;
                            offsetY = 1;
                            break;
                        case 1:
                            yOffset = 2;
                            offsetY = 0;
                            break;
                        case 2:
                            yOffset = 3;
                            offsetY = 1;
                            break;
                        case 3:
                            yOffset = 5;
                            offsetY = -1;
                            break;
                        default:
                            break;
                    }
                    if (effectFrame > 3) {
                        offsetY = 0;
                        yOffset = getScreenHeight() / 2 / 4 * (effectFrame - 3);
                    }
                    game.effectSprite.getImage(18);
                    for (int idx = 0; idx < 3; idx++) {
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 - 50 + 50 * idx, getScreenHeight() / 2 - yOffset - 8 + yShift + (idx != 1 ? 15 : 0),
                                1 | 2);
                    }
                    game.effectSprite.getImage(19 + effectFrame % 2);
                    for (int idx = 0; idx < 3; idx++) {
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 - 50 + 50 * idx,
                                getScreenHeight() / 2 + 12 - yOffset - 8 + yShift + (idx != 1 ? 15 : 0), 1 | 0x10);
                    }
                    break;
                }
            case 8:
                {
                    // Large screens play 7 frames (sprites 21..27), small ones 8, with sprite 28
                    // behind frames 3..6 on small screens. Each frame has its own lift, and frame
                    // 7 has none.
                    frameCount = GameCanvas.isLargeScreen() ? 7 : 8;
                    if (!GameCanvas.isLargeScreen() && effectFrame >= 3 && effectFrame < 7) {
                        game.effectSprite.getImage(28);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                    }
                    game.effectSprite.getImage(21 + effectFrame);
                    switch (effectFrame) {
                        case 0:
                        case 1:
                        case 2:
                            yOffset = 11;
                            break;
                        case 3:
                            yOffset = 15;
                            break;
                        case 4:
                            yOffset = 10;
                            break;
                        case 5:
                            yOffset = 9;
                            break;
                        case 6:
                            yOffset = 8;
                            break;
                        default:
                            break;
                    }
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                    if (effectFrame != 0 && effectFrame != 2) {
                        offsetY = 0;
                        break;
                    }
                    offsetY = 1;
                    break;
                }
            case 50:
                {
                    // animType 50: sprites 53..58 anchored at their bottom, frame 4 raised 5
                    // pixels; frames 2 and 4 shake the table left and down.
                    frameCount = 6;
                    game.effectSprite.getImage(53 + effectFrame);
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 + 15 - 10 - 8 + yShift - (effectFrame == 4 ? 5 : 0), 1 | 0x20);
                    if (effectFrame != 2 && effectFrame != 4) {
                        offsetX = 0;
                        offsetY = 0;
                        break;
                    }
                    offsetX = -1;
                    offsetY = 1;
                    break;
                }
            case 97:
                {
                    // animType 97: sprite 29 sits at the lower right, with 30 on frame 1; frames 2
                    // and 3 add 31/33 and 32/34, and from frame 4 sprites 35..39 fill the centre
                    // while the table shakes on frames 4 to 7.
                    frameCount = 9;
                    if (effectFrame == 1) {
                        game.effectSprite.getImage(30);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() - 24 + (effectFrame == 1 ? 4 : 0), getScreenHeight() * 3 / 4 + (effectFrame == 1 ? 4 : 0), 1 | 2);
                    }
                    game.effectSprite.getImage(29);
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() - 24 + (effectFrame == 1 ? 4 : 0), getScreenHeight() * 3 / 4 + (effectFrame == 1 ? 4 : 0), 4 | 0x10);
                    if (effectFrame == 2) {
                        game.effectSprite.getImage(31);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() * 3 / 4 + 5, getScreenHeight() * 3 / 4 - (getScreenWidth() - 24 - getScreenWidth() * 3 / 4) + 5, 1 | 2);
                    } else if (effectFrame == 3) {
                        game.effectSprite.getImage(32);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 + 13, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                    }
                    if (effectFrame == 2 || effectFrame == 3) {
                        game.effectSprite.getImage(33 + effectFrame - 2);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() - 24 + (effectFrame == 1 ? 4 : 0), getScreenHeight() * 3 / 4 + (effectFrame == 1 ? 4 : 0), 1 | 2);
                    }
                    if (effectFrame > 3) {
                        game.effectSprite.getImage(35 + effectFrame - 4);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                        if (effectFrame != 4 && effectFrame != 6) {
                            if (effectFrame != 5 && effectFrame != 7) {
                                offsetX = 0;
                                offsetY = 0;
                                break;
                            }
                            offsetX = 1;
                            offsetY = -1;
                            break;
                        }
                        offsetX = -1;
                        offsetY = 1;
                    }
                    break;
                }
            case 98:
                {
                    // animType 98: three columns of stacked sprites, 40 on top, 41 (then 43/44
                    // alternating from frame 5) in the middle and 45 + idx at the bottom. From
                    // frame 5 the top two rows rise by a quarter of half the screen per frame;
                    // yOffset is subtracted twice in their y, so they climb twice that.
                    frameCount = 11;
                    if (effectFrame > 4) {
                        yOffset = getScreenHeight() / 2 / 4 * (effectFrame - 4);
                    }
                    int idx = 0;
                    int extraY = 0;
                    switch (effectFrame) {
                        case 0:
                        case 2:
                            idx = 0;
                            offsetY = 1;
                            break;
                        case 1:
                        case 3:
                            idx = 1;
                            offsetY = 0;
                            break;
                        case 4:
                            idx = 2;
                            extraY = 14;
                            offsetY = 1;
                            break;
                        case 5:
                        case 7:
                            idx = 3;
                            extraY = 8;
                            offsetY = 0;
                            break;
                        case 6:
                            idx = 5;
                            break;
                        case 8:
                            idx = 4;
                            extraY = 7;
                            break;
                        case 9:
                            idx = 6;
                            break;
                        case 10:
                            idx = 7;
                            break;
                        default:
                            break;
                    }
                    for (int col = 0; col < 3; col++) {
                        game.effectSprite.getImage(40);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 - 35 + col * 35,
                                getScreenHeight() / 2 - yOffset - 8 + yShift - 25 - yOffset + (col == 1 ? 0 : 15), 1 | 0x10);
                        // The ternary binds last: frames before 5 use 41, and later ones use 43 +
                        // effectFrame % 2, alternating 43 and 44.
                        game.effectSprite.getImage(effectFrame < 5 ? 41 : 43 + effectFrame % 2);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 - 35 + col * 35,
                                getScreenHeight() / 2 - yOffset - 8 + yShift - 25 + 45 - yOffset + (col == 1 ? 0 : 15), 1 | 0x10);
                        game.effectSprite.getImage(45 + idx);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 - 35 + col * 35,
                                getScreenHeight() / 2 - 8 + yShift - 25 + 45 + 18 + extraY + (col == 1 ? 0 : 15), 1 | 0x20);
                    }
                    break;
                }
            case 100:
                {
                    // animType 100: frame 0 shows sprite 59, frames 1 and 2 fill the whole screen
                    // with one solid colour each and draw no sprite, and frames 3..5 show sprites
                    // 60..62 at small lifts.
                    frameCount = 6;
                    int idx = 0;
                    switch (effectFrame) {
                        case 0:
                            idx = 0;
                            offsetY = 1;
                            break;
                        case 1:
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                            break;
                        case 2:
                            graphics.setColor(16711680);
                            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                            break;
                        case 3:
                            idx = 1;
                            offsetY = 0;
                            yOffset = 10;
                            break;
                        case 4:
                            idx = 2;
                            offsetY = 1;
                            yOffset = 2;
                            break;
                        case 5:
                            idx = 3;
                            offsetY = 0;
                            yOffset = 3;
                            break;
                        default:
                            break;
                    }
                    game.effectSprite.getImage(59 + idx);
                    if (effectFrame != 1 && effectFrame != 2) {
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                    }
                    break;
                }
            case 101:
                // animType 101, 11 frames: frames 0 and 2 fill the screen and drop sprite 63 from
                // -45 to 0, frames 1 and 3 do the same with sprite 64 from -20; frames 4..7 show
                // 66..69, then 8..10 scatter 12, 16 and 18 sparks.
                frameCount = 11;
                if (effectFrame != 0 && effectFrame != 2) {
                    if (effectFrame != 1 && effectFrame != 3) {
                        if (effectFrame > 3 && effectFrame < 8) {
                            game.effectSprite.getImage(65 + effectFrame - 3);
                            graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 3 - 8 + yShift, 1 | 2);
                        } else if (effectFrame == 8) {
                            game.effectSprite.getImage(69);
                            graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 3 - 8 + yShift, 1 | 2);
                            int[] dxs = {-19, -32, -7, 29, 16, -4, -22, -37, -19, 13, 20, 36};
                            int[] dys = {-24, 7, 14, 10, -21, -34, -6, -15, 14, 19, -10, -22};
                            for (int idx = 0; idx < dxs.length; idx++) {
                                game.effectSprite.getImage(idx <= 4 ? 70 : 71);
                                graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 3 - 8 + yShift, 1 | 2);
                            }
                            dxs = null;
                            dys = null;
                        } else if (effectFrame == 9) {
                            game.effectSprite.getImage(70);
                            graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 3 - 8 + yShift, 1 | 2);
                            int[] dxs = {-29, -44, 17, 55, 19, -9, -54, -62, -23, -32, 4, 30, 54, 28, 47, 30};
                            int[] dys = {-16, 20, 35, 2, -48, -20, -26, 1, 26, 40, 48, 30, 23, -16, -20, -30};
                            for (int idx = 0; idx < dxs.length; idx++) {
                                game.effectSprite.getImage(idx <= 4 ? 71 : 72);
                                graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 3 - 8 + yShift, 1 | 2);
                            }
                            dxs = null;
                            dys = null;
                        } else if (effectFrame == 10) {
                            int[] dxs = {-86, -82, 44, 98, 6, -52, -89, -105, -51, -66, -24, 20, 62, 78, 99, 64, 97, 52};
                            int[] dys = {-55, 52, 53, 2, -69, -41, -26, 8, 27, 70, 80, 75, 10, 66, 46, -40, -50, -65};
                            for (int idx = 0; idx < dxs.length; idx++) {
                                game.effectSprite.getImage(idx <= 4 ? 71 : 72);
                                graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 3 - 8 + yShift, 1 | 2);
                            }
                            dxs = null;
                            dys = null;
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                        game.effectSprite.getImage(64);
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, effectFrame == 1 ? -20 : 0, 1 | 0x10);
                    }
                } else {
                    graphics.setColor(5483);
                    graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                    game.effectSprite.getImage(63);
                    graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, effectFrame == 0 ? -45 : 0, 1 | 0x10);
                }
                if (effectFrame == 6) {
                    offsetY = 2;
                    break;
                }
                if (effectFrame == 7) {
                    offsetY = -1;
                    break;
                }
                offsetY = 0;
                break;
            case 127:
                // animType 127 draws nothing: its three frames, six paints, only delay the turn.
                frameCount = 3;
                break;
            default:
                break;
        }
        // Each call is one paint, but the sprite frame advances only on every second call, so
        // every frame shows for two paints. effectFrame wraps modulo frameCount, so any animType
        // that reaches here must have set frameCount above zero, or the modulo throws
        // ArithmeticException.
        animFrame++;
        if (animFrame % 2 == 0) {
            effectFrame++;
            effectFrame %= frameCount;
            // This is checked only on even counts. For frameCount 6 the test first passes at
            // animFrame 12 (>= 11), after effectFrame has wrapped back to 0, so all six frames got
            // two paints each. It assumes animFrame and effectFrame start at 0 for each animation,
            // and this method does not reset them.
            if (animFrame >= 2 * frameCount - 1) {
                // Ending clears animType, zeroes the current seat's handCodes entry and returns to
                // state 7 before nextTurn runs.
                animType = -1;
                handCodes[currentPlayer] = 0;
                enterState(7);
                nextTurn();
            }
        }
    }

    public void paint(Graphics graphics) {
        // Each call draws the current state and, for the interactive states, also handles this
        // call's key, so input and drawing share one pass. Layers go back to front: board,
        // markers, header, bottom cards, then hands and dialogs.
        switch (currentState) {
            case 2:
                paintBoard(graphics);
                break;
            // Deal: updateIntro advances it before drawScene draws it, and the soft key shows
            // until the hands are full.
            case 3:
                paintBoard(graphics);
                updateIntro();
                drawScene(graphics);
                paintHeader(graphics);
                if (!introDone) {
                    game.drawSoftKey(GameCanvas2.graphics, getScreenWidth() - 23, getScreenHeight() - 11, 20);
                }
                break;
            // The bottom cards' backs appear one by one before bidding.
            case 4:
                paintBoard(graphics);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                drawIntroBlink(graphics);
                break;
            case 5:
                // The bid key is handled before drawing, so the bid buttons already show this
                // call's choice.
                handleBidKey(game.translateKey(GameCanvas2.lastInput));
                paintBoard(graphics);
                drawSeatMarkers(graphics);
                paintHeader(GameCanvas2.graphics);
                drawHand(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                drawBidStatus(graphics);
                break;
            // The bid winner blinks, then grabbing starts in state 40.
            case 6:
                paintBoard(graphics);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                drawLordBlink(graphics);
                break;
            case 7:
                paintBoard(graphics);
                // The play key is handled right after the board, so the markers and hand drawn
                // below already reflect the move.
                handlePlayKey(game.translateKey(GameCanvas2.lastInput));
                drawAlert(graphics, lordSeat);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                if (tutorialActive && trickOver) {
                    game.effectSprite.getImage(30);
                    if (GameCanvas.isLargeScreen()) {
                        GameCanvas2.drawSprite(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 8, 1 | 2, 6);
                        drawBlink(graphics, getScreenWidth() / 2 + 40, getScreenHeight() / 2 + 15, 17, 5);
                    } else {
                        graphics.drawImage(game.effectSprite.currentImage, getScreenWidth() / 2, getScreenHeight() / 2 - 8, 1 | 2);
                        drawBlink(graphics, getScreenWidth() / 2 + 38, getScreenHeight() / 2 + 20, 17, 5);
                    }
                }
                drawTileRow(graphics, 3, 13, true, 0);
                // When seat 0 is to act, the gauge is drawn in two passes around the markers and
                // hand. Seat 0's marker is drawn after the hand so it stays on top, while seats 1
                // and up are drawn below it.
                if (currentPlayer == 0) {
                    drawSpiritGauge(graphics, true);
                }
                for (int slot = 1; slot < getPlayerCount(); slot++) {
                    drawPlayerMarker(slot, graphics);
                }
                drawHand(graphics);
                drawPlayerMarker(0, graphics);
                if (currentPlayer == 0) {
                    drawSpiritGauge(graphics, false);
                }
                if (showTrump) {
                    int yBase = 0;
                    for (int seat = 1; seat < getPlayerCount(); seat++) {
                        drawLabel(graphics, getScreenWidth() / 2, yBase + (seat - 1) * (GameCanvas.getCharSize(GameCanvas.isLargeScreen() ? 0 : 0)[1] + (GameCanvas.isLargeScreen() ? 32 : 12)), seat);
                    }
                }
                // Small screens show the waiting dots for an AI seat in a long pause.
                if (!GameCanvas.isLargeScreen()) {
                    drawWaitingCursor(graphics, currentPlayer);
                }
                // The timer, corner icon and cursor show only on seat 0's turn, with cards left,
                // no dialog open and the trick not over. cuoActive hides the timer and icon but
                // keeps the cursor.
                if (currentPlayer == 0 && panel.cardCounts[0] != 0 && !game.messageActive && !trickOver) {
                    if (!cuoActive) {
                        paintTimer(graphics, getScreenWidth() - 21 + offsetX, getScreenHeight() - 8 + offsetY);
                        drawCornerIcon(graphics);
                    }
                    drawCursor(graphics);
                }
                break;
            case 8:
                paintBoard(graphics);
                drawAlert(graphics, lordSeat);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                drawIdle(graphics);
                break;
            case 9:
                // Result: keys come first, though handleResultKey only acts once resultPhase
                // reaches 2.
                handleResultKey(game.translateKey(GameCanvas2.lastInput));
                paintBoard(graphics);
                drawMoneyText(graphics, getScreenWidth() / 2, 1, 17);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeatBadges(graphics);
                paintResult(graphics);
                break;
            // Misdeal: the message stays up until 5 or -5 closes it, then a fresh deal starts in
            // state 17.
            case 11:
                {
                    paintBoard(graphics);
                    paintHeader(GameCanvas2.graphics);
                    drawHand(graphics);
                    drawTileRow(graphics, 3, 13, false, 0);
                    if (game.messageActive) {
                        if (GameCanvas2.lastInput != 53 && GameCanvas2.lastInput != -5) {
                            break;
                        }
                        // GameCanvas.keyConfirmed is a static handshake. It is set here, read on a
                        // later paint once the dialog is gone, then cleared so state 17 is entered
                        // only once.
                        game.closeMessage();
                        GameCanvas.keyConfirmed = true;
                        break;
                    }
                    if (GameCanvas.keyConfirmed) {
                        enterState(17);
                        GameCanvas.keyConfirmed = false;
                    }
                    break;
                }
            case 12:
                paintBoard(graphics);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                drawStateAnimation(graphics);
                break;
            case 13:
                delayCounter++;
                // Waits frameDelay paints (10 unless changed), then switches to delayedState.
                // Nothing is drawn meanwhile.
                if (delayCounter >= frameDelay) {
                    delayCounter = 0;
                    setStateDirect(delayedState, delayedEntry);
                }
                break;
            case 14:
                if (game.messageActive) {
                    if (GameCanvas.messageShown) {
                        switch (game.translateKey(GameCanvas2.lastInput)) {
                            case -6:
                            case -5:
                            case 53:
                                {
                                    // The keys -6, -5 and 53 play the GameCanvas.keySound sound
                                    // before closing the prompt. The result is applied on a later
                                    // paint through GameCanvas.keyConfirmed.
                                    GameCanvas2.playSoundOnce(GameCanvas.keySound);
                                    game.closeMessage();
                                    GameCanvas.keyConfirmed = true;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                } else {
                    if (GameCanvas.keyConfirmed) {
                        // Option 0 makes seat 0 pass and sets phase 1 before play resumes in
                        // state 7.
                        if (game.selectedOption == 0) {
                            panel.handCounts[0] = 0;
                            phase = 1;
                        }
                        enterState(7);
                        GameCanvas.keyConfirmed = false;
                    }
                }
                paintBoard(graphics);
                drawAlert(graphics, lordSeat);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                for (int slot = 0; slot < getPlayerCount(); slot++) {}
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                break;
            // Animation state: the table is drawn as in play, then drawAnimation overlays the
            // effect and ends the state itself.
            case 15:
                paintBoard(graphics);
                drawAlert(graphics, lordSeat);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                drawEmptyPanel(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                drawAnimation(graphics);
                if (showTrump) {
                    int yBase = 0;
                    for (int seat = 1; seat < getPlayerCount(); seat++) {
                        drawLabel(graphics, getScreenWidth() / 2, yBase + (seat - 1) * (GameCanvas.getCharSize(GameCanvas.isLargeScreen() ? 0 : 0)[1] + (GameCanvas.isLargeScreen() ? 12 : 12)), seat);
                    }
                }
                break;
            case 17:
                // Returns without drawing until loading is done, except when previousState is 34.
                if (previousState != 34 && !GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                paintBoard(graphics);
                drawWelcomeAnim(graphics);
                game.drawSoftKey(GameCanvas2.graphics, getScreenWidth() - 23, getScreenHeight() - 11, 20);
                break;
            // The records state leaves the game at once after a finished run or when launchMode is
            // 1; otherwise only the board is drawn.
            case 21:
                if (dirty) {
                    game.leaveGame();
                    break;
                } else if (GameCanvas.launchMode == 1) {
                    game.leaveGame();
                    break;
                } else {
                    paintBoard(graphics);
                    break;
                }
            // On large screens the header and bottom cards disappear once counting has finished
            // (resultState 2).
            case 23:
                paintBoard(graphics);
                drawMoneyText(graphics, getScreenWidth() / 2, 1, 17);
                if (GameCanvas.isLargeScreen() && resultState < 2 || !GameCanvas.isLargeScreen()) {
                    paintHeader(graphics);
                    drawTileRow(graphics, 3, 13, true, 0);
                }
                paintScoreTable(graphics);
                break;
            case 25:
                paintBoard(graphics);
                drawAlert(graphics, lordSeat);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                handleOkKey(game.translateKey(GameCanvas2.lastInput));
                break;
            // Rules prompt of playMode 2: the message opens on the first paint, and keys are only
            // handled from the fifth paint on.
            case 34:
                if (!GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                if (animFrame == 0) {
                    game.showMessage("\u6bcf\u4eba\u81f3\u5c11\u5f53\u4e00\u6b21\u5730\u4e3b\u4e3a\u4e00\u5708\uff0c\u6311\u6218\u81ea\u5df1\u4e00\u5708\u8d62\u94b1\u7684\u6781\u9650\uff01",
                            -1);
                }
                animFrame++;
                paintBoard(graphics);
                if (animFrame >= 5) {
                    handlePromptKey(game.translateKey(GameCanvas2.lastInput));
                }
                break;
            case 35:
                paintBoard(graphics);
                drawAlert(graphics, lordSeat);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawHand(graphics);
                handleBackKey(game.translateKey(GameCanvas2.lastInput));
                break;
            // Bankrupt ending, drawn once loading has finished.
            case 36:
                if (!GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                paintBoard(graphics);
                paintEnding(graphics);
                break;
            case 37:
                paintBoard(graphics);
                paintEmpty(graphics);
                handleKey(game.translateKey(GameCanvas2.lastInput));
                break;
            // Scene select draws the whole screen itself, without the board.
            case 39:
                if (!GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                drawSceneSelect(graphics);
                break;
            // Grabbing: drawBidding runs the dice intro and then the grab round.
            case 40:
                paintBoard(graphics);
                drawSeatMarkers(graphics);
                paintHeader(GameCanvas2.graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                drawHand(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                drawBidding(graphics);
                break;
            // Show-hand choice after grabbing.
            case 41:
                paintBoard(graphics);
                drawSeatMarkers(graphics);
                paintHeader(GameCanvas2.graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                drawHand(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                handleDoubleChoice(graphics);
                break;
            default:
                break;
        }
    }

    private void drawSeats(Graphics g) {
        for (int i = 1; i < getPlayerCount(); i++) {
            drawPlayerMarker(i, g);
        }
        drawHand(g);
        // Seat 0 is drawn last, after the hand, so it is painted over everything else.
        drawPlayerMarker(0, g);
    }
    /**
     * Draws the table as state 25 does, without handling keys.
     */
    public void paintTable(Graphics g) {
        paintBoard(g);
        drawAlert(g, lordSeat);
        drawSeatMarkers(g);
        paintHeader(g);
        drawTileRow(g, 3, 13, true, 0);
        drawSeats(g);
    }
    /**
     * Scene 0 is always available. Scenes 1-3 need money at or above the matching tier. Any other
     * scene returns false.
     */
    private boolean hasReachedThreshold(int scene) {
        boolean reached = false;
        int[] thresholds = null;
        if (GameCanvas.gameMode == 1) {
            thresholds = unlockMoneyLow;
        } else {
            thresholds = unlockMoneyHigh;
        }
        switch (scene) {
            case 0:
                reached = true;
                break;
            case 1:
                if (money >= thresholds[0]) {
                    reached = true;
                }
                break;
            case 2:
                if (money >= thresholds[1]) {
                    reached = true;
                }
                break;
            case 3:
                if (money >= thresholds[2]) {
                    reached = true;
                }
                break;
        }
        return reached;
    }

    private String getRankTitle(int level) {
        return rankTitles[level];
    }
    private void drawSceneSelect(Graphics g) {
        int ox = 0;
        int oy = 50;
        int tx = 0;
        int Y = 0;
        int XX = 0;

        //绘制背景
        Image bgImage = game.sceneImages.getImage(2);
        // Large screens show the whole background; small ones draw it 50 pixels down, read from x
        // 40 of the source, and shift every marker 40 pixels left to match.
        if (GameCanvas.isLargeScreen()) {
            ox = 0;
            oy = 0;
            GameCanvas.drawRegion(g, bgImage, ox, 0, 0, -Y, getScreenWidth(), getScreenHeight());
        } else {
            ox = -40;
            oy = 50;
            tx = -ox;
            Y = 0;
            GameCanvas.drawRegion(g, bgImage, 0, oy, tx, Y, getScreenWidth(), getScreenHeight());
        }
        // Large screens shift the hidden scene's marker 20 pixels down.
        Y = GameCanvas.isLargeScreen() ? 20 : 0;

        // The unlock animation takes the place of the selection screen and its input until it
        // ends.
        if (showingUnlock) {
            if (selectedRegion == 3) {
                // The hidden scene flies in from past the top right corner, reaching its marker by
                // paint 10 as interpolatePoint steps every two paints; it flashes sprites 7..9 on
                // paints 13..15, opens the message on paint 18 and returns to selection once the
                // message closes after paint 20.
                int m = 22;
                int fromY = -8;
                int tox = regionX[3] + ox;
                int toy = regionY[3] + oy + Y;
                bgImage = game.sceneImages.getImage(6);
                g.drawImage(game.sceneImages.currentImage, interpolatePoint(getScreenWidth() + m, fromY, tox, toy, 4, animFrame / 2 > 5 ? 5 : animFrame / 2)[0], interpolatePoint(getScreenWidth() + m, fromY, tox, toy, 4, animFrame / 2 > 5 ? 5 : animFrame / 2)[1], g.HCENTER | g.VCENTER);
                if (animFrame >= 13 && animFrame < 16) {//飞入
                    bgImage = game.sceneImages.getImage(7 + animFrame - 13);
                    g.drawImage(game.sceneImages.currentImage, tox, toy, g.HCENTER | g.VCENTER);
                } else if (animFrame == 18) {
                    game.showMessage("隐藏场景已解锁！", 20);
                } else if (animFrame > 20) {
                    if (!game.messageActive) {
                        showingUnlock = false;
                        animFrame = 0;
                    }
                }
            } else {
                // Other scenes flash sprites 7..9 on their marker for three paints and open the
                // unlock message on paint 4.
                if (animFrame < 3) {
                    bgImage = game.sceneImages.getImage(7 + animFrame);
                    g.drawImage(game.sceneImages.currentImage, regionX[selectedRegion] + ox, regionY[selectedRegion] + oy, g.HCENTER | g.VCENTER);
                } else if (animFrame == 4) {
                    game.showMessage("新场景已解锁！", 20);
                } else if (animFrame > 4) {
                    if (!game.messageActive) {
                        showingUnlock = false;
                        animFrame = 0;
                    }
                }
            }
            animFrame++;
            return;
        }
        // The fourth region only becomes selectable after unlockedScenes[2] is set. Region i > 0 is
        // unlocked by unlockedScenes[i - 1].
        int regionCount = 3;
        if (unlockedScenes[2]) {
            regionCount = 4;
            //UFO标
            bgImage = game.sceneImages.getImage(6);
            g.drawImage(game.sceneImages.currentImage, regionX[3] + ox, regionY[3] + oy + Y, g.HCENTER | g.VCENTER);
            bgImage = game.sceneImages.getImage(10);
            g.drawImage(game.sceneImages.currentImage, 153 + ox, 162 + oy, g.LEFT | g.TOP);
        }
        //场景标
        bgImage = game.sceneImages.getImage(0 + animFrame / 3);
        g.drawImage(game.sceneImages.currentImage, regionX[selectedRegion] + ox, regionY[selectedRegion] + oy + (selectedRegion == 3 ? Y : 0), g.HCENTER | g.TOP);
        animFrame++;
        animFrame %= 6;

        //进入键、返回键
        XX = 0;
        Y = GameCanvas.isLargeScreen() ? 48 : 54;
        bgImage = game.sceneImages.getImage(3);
        g.drawImage(game.sceneImages.currentImage, getScreenWidth(), getScreenHeight() - Y, g.RIGHT | g.BOTTOM);
        // Level numbers shown start at 1. cuoLevel must be a valid index into rankTitles.
        String rankTitle = (cuoLevel + 1) + "." + getRankTitle(cuoLevel);
        g.setColor(0x2030);
        g.fillRoundRect(getScreenWidth() - GameCanvas2.smallFont.stringWidth(rankTitle) - 6, getScreenHeight() - Y, GameCanvas2.smallFont.stringWidth(rankTitle) + 6, 24, 2, 2);
        g.setColor(0x269AD2);

        // Small screens get full-width bars at top and bottom; large ones get rounded boxes behind
        // the scene name, the enter label and the back label.
        if (!GameCanvas.isLargeScreen()) {
            g.fillRect(0, 0, getScreenWidth(), 50);
            g.fillRect(0, 290, 240, 30);
            g.setColor(0x115A8C);
            g.drawRect(0, 0, getScreenWidth() - 1, 50);
            g.drawRect(0, 290, 239, 30);
        } else {
            g.fillRoundRect(0, 0, 30 + 6 * glyphWidth + 5, 24, 2, 2);//场景名
            g.fillRoundRect(GameCanvas.isLargeScreen() ? (320 - XX - 2 * glyphWidth - 6) : 0, GameCanvas.isLargeScreen() ? 0 : getScreenHeight() - 18 - 6, XX + 2 * glyphWidth + 6, 24, 2, 2);//“进入”
            g.fillRoundRect(getScreenWidth() - 4 * glyphWidth - 6, getScreenHeight() - 18 - 6, XX + 4 * glyphWidth + 6, 24, 2, 2);//“回主菜单”
        }
        GameCanvas.drawShadowText(g, rankTitle, getScreenWidth() - 3, getScreenHeight() - Y + 3, g.RIGHT | g.TOP, cuoLevel == rankTitles.length-1 ? 0xFF7200 : 0xFFC100, 11542);
        if (GameCanvas.isLargeScreen()) {
            GameCanvas.drawShadowText(g, "进入", 320 - XX - 2 * glyphWidth - 3, 3, g.LEFT | g.TOP, 0xffffff, 147813);
        } else {
            GameCanvas.drawShadowText(g, "进入", 3, getScreenHeight() - 18 - 6 + 3, g.LEFT | g.TOP, 0xffffff, 147813);
        }
        GameCanvas.drawShadowText(g, "回主菜单", getScreenWidth() - 3, getScreenHeight() - 18 - 6 + 3, g.RIGHT | g.TOP, 0xffffff, 147813);

        // An unlocked scene shows its name; a locked one shows its money target from the label
        // tables for the current gameMode.
        if (selectedRegion == 0 || unlockedScenes[selectedRegion - 1]) {
            bgImage = game.sceneImages.getImage(5);
            g.drawImage(game.sceneImages.currentImage, 3, 5, g.LEFT | g.TOP);
            GameCanvas.drawShadowText(g, regionTitles[selectedRegion], 3 + 27, 3, g.LEFT | g.TOP, 0xFFFFFF, 147813);
        } else {
            bgImage = game.sceneImages.getImage(4);
            g.drawImage(game.sceneImages.currentImage, 7, 5, g.LEFT | g.TOP);
            GameCanvas.drawShadowText(g, "资产达到" + (GameCanvas.gameMode == 1 ? unlockLabelsLow[selectedRegion - 1] : unlockLabelsHigh[selectedRegion - 1]) + "万", 3 + 27, 3, g.LEFT | g.TOP, 0xFFFFFF, 147813);
        }
        drawMoneyText(g, 2, 24, g.LEFT | g.TOP);//绘制资金

        switch (game.translateKey(GameCanvas2.lastInput)) {
            case Canvas.KEY_STAR:
                GameCanvas.changeScene(GameCanvas.SCREEN_VIEW);
                // The view turns on the next update: landscape draws the acts, portrait the ps sheet.
                if (GameCanvas.isLargeScreen()) refreshSeats(); else initView();
                break;
            // -7 leaves for the main screen and clears the scene images.
            case -7:
                GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                game.sceneImages.clearCache();
                break;
            // Keys -2, -3, 4 and 8 step to the previous region and -1, -4, 2 and 6 to the next,
            // both wrapping within regionCount.
            case -2:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM8:
                GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                selectedRegion--;
                if (selectedRegion < 0) {
                    selectedRegion = regionCount - 1;
                }
                break;
            case -1:
            case -4:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM6:
                GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                selectedRegion++;
                if (selectedRegion > regionCount - 1) {
                    selectedRegion = 0;
                }
                break;
            // Entering a locked scene only shows a message; an unlocked one restarts the table in
            // state 1 with this scene.
            case -5:
            case -6:
            case Canvas.KEY_NUM5:
                GameCanvas2.playSoundOnce(GameCanvas.keySound);
                if (selectedRegion == 0 || unlockedScenes[selectedRegion - 1]) {
                    enterState(1);
                    game.sceneImages.clearCache();
                } else {
                    game.showMessage("场景未解锁！", 10);
                }
                break;
        }
    }
    private void handleDoubleChoice(Graphics g) {
        // State 41: animFrame 0 means the choice is still open. Once a choice is made it is
        // non-zero, and the next call with no message open moves on to play.
        int player = panel.landlord;
        if (!game.messageActive && animFrame != 0) {
            animFrame = 0;
            // gameType 2 with allBeenLandlord set goes to state 35. Otherwise it goes to state 7, with
            // gameType 0/1/2 mapped to prepareMode 1/3/2, and prepareDefault is used if
            // prepareMode returns false.
            if (GameCanvas.playMode == 2 && allBeenLandlord == true) {
                enterState(35);
            } else {
                enterState(7);
                int baseY = 0;
                baseY = (GameCanvas.playMode == 0 ? 1 : (GameCanvas.playMode == 1 ? 3 : 2));
                if (!game.prepareMode(baseY)) {
                    game.prepareDefault();
                }
            }
        } else if (animFrame == 0) {
            if (player == 0) {//玩家加倍选择
                // The two options sit centred, chipSize + 2 * gap apart; image 59 is cut per
                // option, and the selected one reads the strip from y 13 with one row more.
                int baseY = (GameCanvas.isLargeScreen() ? 115 : getScreenHeight() / 2 + 15 + 16 - 8 - 0);
                int chipSize = 35;
                int gap = (GameCanvas.isLargeScreen() ? (chipSize-10) : 10);
                Image imchip = game.cardImages.getImage(8 + sceneIndex);
                Image imkuang = game.uiImages.getImage(59);
                for (int i = 0; i < 2; i++) {
                    g.drawImage(imchip, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2), baseY, g.LEFT | g.TOP);
                    int ah = 0;
                    int aw = 13;
                    if (i == showHandChoice) {
                        ah = 13;
                        aw = 14;
                    }
                    GameCanvas.drawRegion(g, imkuang, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2) + chipSize / 2 - 1, baseY + 7, i == 0 ? 0 : 25, ah, 25, aw, g.HCENTER | g.TOP);
                }

                imkuang = game.uiImages.getImage(12);
                g.drawImage(imkuang, getScreenWidth() / 2 - chipSize - gap + showHandChoice * (chipSize + gap * 2), baseY + 14, g.LEFT | g.TOP);

                // Keys 4/-3 and 6/-4 move between the two options, wrapping at both ends.
                switch (game.translateKey(GameCanvas2.lastInput)) {
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        GameCanvas2.playSoundOnce(GameCanvas.keySound);
                        switch (showHandChoice) {
                            case 0:
                                game.showMessage("你选择明牌，分数翻倍", 15);
                                // Showing the hand doubles the multiplier; the message must then
                                // close before play starts.
                                panel.multiplier *= 2;
                                handShown = true;
                                flashing = true;
                                break;
                            case 1:
                                handShown = false;
                                if (GameCanvas.playMode == 2 && allBeenLandlord == true) {
                                    enterState(35);
                                } else {
                                    enterState(7);
                                    baseY = 0;
                                    baseY = (GameCanvas.playMode == 0 ? 1 : (GameCanvas.playMode == 1 ? 3 : 2));
                                    if (!game.prepareMode(baseY)) {
                                        game.prepareDefault();
                                    }
                                }
                                break;
                        }
                        animFrame++;
                        break;
                    case Canvas.KEY_NUM4:
                    case -3:
                        GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                        showHandChoice--;
                        if (showHandChoice < 0) {
                            showHandChoice = 1;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                        showHandChoice++;
                        if (showHandChoice > 1) {
                            showHandChoice = 0;
                        }
                        break;
                }
            } else {
                // An AI landlord decides through panel.isBidding; showing doubles the multiplier
                // as it does for the player.
                if (panel.isBidding(player)) {
                    game.showMessage("地主明牌,底分翻倍", -1, 1);
                    panel.multiplier *= 2;
                    handShown = true;
                    flashing = true;
                } else {
                    handShown = false;
                }
                animFrame++;
            }
        } else if (game.messageActive) {
            // While the message is open, 5, -5 or -6 close it.
            switch (game.translateKey(GameCanvas2.lastInput)) {
                case Canvas.KEY_NUM5:
                case -6:
                case -5:
                    game.closeMessage();
                    break;
            }
        }
    }
    private boolean drawDiceIntro(Graphics g) {
        // Animates the shaker for the grab intro and returns true once done. Phases 0..2 move it
        // across the first half, one per call; phase 3 holds it at the centre for 10 calls while
        // the nine dice change face every third call; phases 4..6 carry it to the right edge, one
        // per call. So the 16th call returns true.
        boolean finished = false;
        // The shaker sprite alternates between 38 and 39 every three introFrame counts.
        Image im = game.uiImages.getImage(38 + introFrame / 3 % 2);
        int x = 0;
        int y = getScreenHeight() / 2 + 20;
        switch (introPhase) {
            case 0:
                x = 0;
                break;
            case 1:
                x = getScreenWidth() / 6;
                break;
            case 2:
                x = getScreenWidth() / 3;
                break;
            case 3:
                x = getScreenWidth() / 2;
                break;
            case 4:
                x = getScreenWidth() * 2 / 3;
                break;
            case 5:
                x = getScreenWidth() * 5 / 6;
                break;
            case 6:
                x = getScreenWidth();
                // The grab music stops as the shaker reaches the edge.
                GameCanvas2.stopSound();
                break;
        }
        if (introPhase <= 6) {
            g.drawImage(game.uiImages.currentImage, x, y, g.HCENTER | g.TOP);
        }

        if (introPhase < 3) {
            introFrame = 0;
            introPhase++;
        } else if (introPhase == 3) {
            introFrame++;
            for (int i = 0; i < dieFaces.length; i++) {
                im = game.uiImages.getImage(40 + dieFaces[i]);
                g.drawImage(game.uiImages.currentImage, x + dieOffsetX[i], y + dieOffsetY[i], g.HCENTER | g.VCENTER);
                if (introFrame % 3 == 0) {
                    dieFaces[i]++;
                    dieFaces[i] %= 3;
                }
            }
        }
        if (introFrame >= 10)
            introPhase++;
        if (introPhase > 6)
            finished = true;
        return finished;
    }
    private void drawBidding(Graphics g) {
        // Nothing of the grab round happens until the intro has finished.
        if (!drawDiceIntro(g)) {
            return;
        }
        // Answers are drawn in turn order, starting with the seat after the first bidder.
        int seed = firstBidder;
        for (int i = 0; i < getPlayerCount(); i++) {
            int player = (i + seed + 1) % getPlayerCount();
            drawBidResult(g, player, panel.bidLevels[player]);
        }
        // A message, such as a grab announcement, pauses the round.
        if (game.messageActive) {
            return;
        }
        // animFrame 0 asks the current seat: the player picks with keys and an AI seat answers at
        // once. Any answer moves animFrame to 1.
        if (animFrame == 0) {
            if (currentPlayer == 0) {
                int baseY = (getScreenHeight() / 2 + 15 + 16 - 8 - 0);
                int chipSize = 35;
                int gap = (GameCanvas.isLargeScreen() ? (chipSize-10) : 10);

                Image imchip = game.cardImages.getImage(8 + sceneIndex);
                Image imkuang = game.uiImages.getImage(60);
                for (int i = 0; i < 2; i++) {
                    g.drawImage(imchip, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2), baseY, g.LEFT | g.TOP);
                    int ah = 0;
                    int aw = 13;
                    if (i == grabChoice) {
                        ah = 13;
                        aw = 14;
                    }
                    GameCanvas.drawRegion(g, imkuang, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2) + chipSize / 2 - 1, baseY + 7, i == 0 ? 13 : 0, ah, i == 0 ? 12 : 25, aw, g.HCENTER | g.TOP);
                }

                imkuang = game.uiImages.getImage(12);
                g.drawImage(imkuang, getScreenWidth() / 2 - chipSize - gap + grabChoice * (chipSize + gap * 2), baseY + 14, g.LEFT | g.TOP);

                switch (game.translateKey(GameCanvas2.lastInput)) {
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        GameCanvas2.playSoundOnce(GameCanvas.keySound);
                        switch (grabChoice) {
                            // Grabbing sets bidLevels 1, passing sets 2.
                            case 0:
                                panel.bidLevels[0] = 1;
                                flashing = true;
                                grabbed = true;
                                break;
                            case 1:
                                panel.bidLevels[0] = 2;
                                break;
                        }
                        bidCount++;
                        animFrame++;
                        break;
                    case Canvas.KEY_NUM4:
                    case -3:
                        GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                        grabChoice--;
                        if (grabChoice < 0) {
                            grabChoice = 1;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                        grabChoice++;
                        if (grabChoice > 1) {
                            grabChoice = 0;
                        }
                        break;
                }
            } else {
                panel.chooseBidLevel(currentPlayer);
                animFrame++;
                bidCount++;
            }
        } else {
            // animFrame 1..4 is a short pause. At 5 the answer takes effect and animFrame holds
            // there for 15 calls after a grab or 10 after a pass, then the next seat is up;
            // animFrame runs 6..9 and wraps to 0 for the next question.
            if (animFrame < 5) {
                animFrame++;
            } else if (animFrame == 5) {
                // panel.bidLevels uses 1 for a grab and 2 for a pass. drawBidResult shows nothing for
                // 0 or below.
                if (panel.bidLevels[currentPlayer] == 1) {
                    // A grab doubles the multiplier and makes the grabber landlord at once, with
                    // the bid value taken in state 40.
                    if (delayTicks == 0) {
                        grabbed = true;
                        panel.multiplier *= 2;
                        panel.landlord = currentPlayer;
                        lordSeat = currentPlayer;
                        panel.ranks[currentPlayer] = lordBid;
                        String player = "";
                        switch (currentPlayer) {
                            case 0:
                                player = "玩家";
                                break;
                            case 1:
                                player = "左家";
                                break;
                            case 2:
                                if (GameCanvas.gameMode == 2) {
                                    player = "对家";
                                } else {
                                    player = "右家";
                                }
                                break;
                            case 3:
                                player = "右家";
                                break;
                        }
                        game.showMessage(player + "抢地主，分数翻倍", 15);
                        flashing = true;
                    }
                    delayTicks++;
                    if (delayTicks >= 15) {
                        delayTicks = 0;
                        currentPlayer++;
                        currentPlayer %= getPlayerCount();
                    }
                } else {
                    if (delayTicks == 0) {
                        GameCanvas2.playSoundOnce(GameCanvas.passCue);
                    }
                    delayTicks++;
                    if (delayTicks >= 10) {
                        delayTicks = 0;
                        currentPlayer++;
                        currentPlayer %= getPlayerCount();
                    }
                }
                // every seat has bid: the last seat that grabbed becomes the lord
                if (currentPlayer == (!grabbed ? seed : (seed + 1) % getPlayerCount()) && bidCount == (getPlayerCount() - (!grabbed ? 1 : 0))) {
                    // Example with 3 seats and first bidder 1: the round starts at seat 2. With no
                    // grab it ends when seat 1 is reached after 2 answers; with a grab seat 1
                    // answers too, so it ends at seat 2 after 3 answers. Stepping back one seat
                    // and searching backwards finds the latest grab, and adding getPlayerCount
                    // keeps a currentPlayer of -1 in range.
                    currentPlayer--;
                    for (int i = 0; i < getPlayerCount(); i++) {
                        int player = (currentPlayer - i + getPlayerCount()) % getPlayerCount();
                        if (panel.bidLevels[player] == 1) {
                            panel.landlord = player;
                            lordSeat = player;
                            panel.ranks[player] = lordBid;
                            break;
                        }
                    }
                    Logger.log("game.lord = " + panel.landlord);
                    Logger.log("game.fen[lord] = " + panel.ranks[panel.landlord]);
                    enterState(12);
                }
            }
            if (delayTicks == 0) {
                animFrame++;
            }
            if (animFrame >= 10) {
                animFrame = 0;
            }
        }
    }
    /**
     * Draws a bubble with the grab answer (1) or the pass answer (any other positive value) next
     * to the seat; 0 or below draws nothing. In gameMode 1 seat 2 sits at the right, otherwise at
     * the top.
     */
    private void drawBidResult(Graphics g, int seat, int result) {
        if (result <= 0) {
            return;
        }
        String bidText = "";
        bidText = (result == 1 ? "抢地主！" : "不抢！");
        int x = 0;
        int y = 0;
        int w = GameCanvas2.smallFont.stringWidth(bidText) + 6;
        int h = 24;
        switch (seat) {
            case 0:
                x = getScreenWidth() / 2 - w / 2;
                if (GameCanvas.isLargeScreen()) {
                    y = 140;
                } else {
                    y = getScreenHeight() / 2 - 8 + 15 + 3 + 32 + 10;
                }
                break;
            case 1:
                x = getScreenWidth() / 4 - w / 2;
                if (GameCanvas.isLargeScreen()) {
                    y = 110;
                } else {
                    y = getScreenHeight() / 2 - 8 - h / 2;
                }
                break;
            case 2:
                if (GameCanvas.gameMode == 1) {
                    x = getScreenWidth() * 3 / 4 - w / 2;
                    if (GameCanvas.isLargeScreen()) {
                        y = 110;
                    } else {
                        y = getScreenHeight() / 2 - 8 - h / 2;
                    }
                } else {
                    x = getScreenWidth() / 2 - w / 2;
                    if (GameCanvas.isLargeScreen()) {
                        y = 100;
                    } else {
                        y = getScreenHeight() / 2 - 15 - 3 - 32 - 8 - h - 10;
                    }
                }
                break;
            case 3:
                x = getScreenWidth() * 3 / 4 - w / 2;
                if (GameCanvas.isLargeScreen()) {
                    y = 110;
                } else {
                    y = getScreenHeight() / 2 - 8 - h / 2;
                }
                break;
        }
        GameCanvas.drawBubble(g, x, y, w, h);
        g.setColor(0);
        g.drawString(bidText, x + w / 2, y + 3, g.HCENTER | g.TOP);
    }
    /**
     * Prepares paintResult: its phase, counters, character levels, marker and arrow start over.
     */
    private void resetResult() {
        if (GameCanvas.playMode == 1) {
            
        }
        resultPhase = 0;
        animFrame = 0;
        delayTicks = 0;
        leftLevel = 0;
        rightLevel = 0;
        middleLevel = 0;
        markerFrame = 0;
        arrowSlide = 0;
    }
    public void drawCornerIcon(Graphics g) {
        Image icon = game.uiImages.getImage(19);
        if (GameCanvas.isLargeScreen()) {
            // Each sceneIndex takes a 7-pixel-wide cell of the strip; style 2 starts at x 14.
            GameCanvas.drawRegion(g, game.uiImages.currentImage, getScreenWidth() - 1 + offsetX, 22 + offsetY, sceneIndex * 7, 0, 7, 8, g.RIGHT | g.TOP);
        } else {
            GameCanvas.drawRegion(g, game.uiImages.currentImage, 1 + offsetX, getScreenHeight() - 1 + offsetY, sceneIndex * 7, 0, 7, 8, g.LEFT | g.BOTTOM);
        }
    }
    private void drawSeatMarkers(Graphics g) {
        // Seat markers are only drawn for gameType 2, and only for seats whose beenLandlord entry is
        // set.
        if (GameCanvas.playMode != 2) {
            return;
        }
        int baseX = 0;
        int baseY = 0;
        Image im = game.uiImages.getImage(32);
        for (int i = 0; i < getPlayerCount(); i++) {
            if (beenLandlord[i]) {
                // mapSlotIndex turns a seat into a screen slot: 0 left, 1 top, 2 right, 3 bottom.
                switch (mapSlotIndex(i)) {
                    case 0:
                        if (GameCanvas.isLargeScreen()) {
                            baseX = 22;
                            baseY = 176;
                            break;
                        }
                        baseX = getScreenWidth() / 2 - 15 - 3 - 32 - 5;
                        baseY = getScreenHeight() / 2 - 10;
                        break;
                    case 1:
                        if (GameCanvas.isLargeScreen()) {
                            baseX = getScreenWidth() / 2 - 15;
                            baseY = 100;
                            break;
                        }
                        baseX = getScreenWidth() / 2 + 16 + 5;
                        baseY = getScreenHeight() / 2 - 15 - 3 - 32;
                        break;
                    case 2:
                        if (GameCanvas.isLargeScreen()) {
                            baseX = getScreenWidth() - 22;
                            baseY = 176;
                            break;
                        }
                        baseX = getScreenWidth() / 2 + 15 + 3 + 32 + 5;
                        baseY = getScreenHeight() / 2 - 10;
                        break;
                    case 3:
                        if (GameCanvas.isLargeScreen()) {
                            baseX = 10;
                            baseY = getScreenHeight() - 30;
                        } else {
                            baseX = getScreenWidth() / 2 - 16 - 5;
                            baseY = getScreenHeight() / 2 + 15 + 1;
                        }
                        break;
                }
                g.drawImage(game.uiImages.currentImage, baseX + offsetX, baseY + offsetY - (GameCanvas.isLargeScreen() ? 0 : 8), g.HCENTER | g.TOP);
            }
        }
    }

    private void drawAlert(Graphics graphics, int seat) {
        // seat is lordSeat at every call here; -1, before bidding ends, draws nothing.
        if (seat < 0) {
            return;
        }
        // Image 0 is the animated strip used while the hand is shown; otherwise a static image, 17
        // on large and 18 on small screens.
        game.images.getImage(handShown ? 0 : (GameCanvas.isLargeScreen() ? 17 : 18));
        int x_coord = 0;
        int y_coord = 0;
        int anchor = 0;

        switch (seat) {
            case 0:
                if (GameCanvas.isLargeScreen())
                {
                    x_coord = handShown ? 7 : 9;
                    y_coord = getScreenHeight() - 18;
                } else
                {
                    x_coord = getScreenWidth() / 2 - 16 - 7;
                    y_coord = getScreenHeight() / 2 + 15 + 3 + 16 - 4;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            case 1:
                if (GameCanvas.isLargeScreen())
                {
                    x_coord = 70;
                    y_coord = 87 - (handShown ? 5 : 10);
                } else
                {
                    x_coord = getScreenWidth() / 2 - 15 - 3 - 16;
                    y_coord = getScreenHeight() / 2 + 16 + 1;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            // In gameMode 2 seat 2 sits at the top; in other modes it takes the right-hand spot
            // that seat 3 uses in gameMode 2.
            case 2:
                if (GameCanvas.gameMode == 2)
                {
                    if (GameCanvas.isLargeScreen())
                    {
                        x_coord = getScreenWidth() / 2 - 30;
                        y_coord = 87 - (handShown ? 5 : 10);
                    } else
                    {
                        x_coord = getScreenWidth() / 2 - 16 - 7;
                        y_coord = getScreenHeight() / 2 - 15 - 3 - 16 - 3;
                    }
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    break;
                }
                if (GameCanvas.isLargeScreen())
                {
                    x_coord = getScreenWidth() - 70;
                    y_coord = 87 - (handShown ? 5 : 10);
                } else
                {
                    x_coord = getScreenWidth() / 2 + 15 + 3 + 16;
                    y_coord = getScreenHeight() / 2 + 16 + 1;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            case 3:
                if (GameCanvas.isLargeScreen())
                {
                    x_coord = getScreenWidth() - 70;
                    y_coord = 87 - (handShown ? 5 : 10);
                } else
                {
                    x_coord = getScreenWidth() / 2 + 15 + 3 + 16;
                    y_coord = getScreenHeight() / 2 + 16 + 1;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            default:
                break;
        }

        if (handShown) {
            if (anchor == (Graphics.HCENTER | Graphics.TOP)) {
                y_coord += frameYOffsets[frameOrder[animIndex]];
            }
            // The three TEXT tables are read with the same row, frameOrder[animIndex].
            // frameOffsets is the running sum of frameWidths (0, 3, 7, 14, 25), so each row
            // continues where the one before it ends.
            GameCanvas.drawRegion(game.images.currentImage, x_coord + offsetX, y_coord + offsetY - (GameCanvas.isLargeScreen() ? 0 : 8), 0,
                    frameOffsets[frameOrder[animIndex]], 13, frameWidths[frameOrder[animIndex]],
                    anchor);
            // While the alarm rises, animIndex advances on every second frame, so it reaches 7
            // after 13 frames. From then on it stays at row 2 of the tables, except near the end
            // of each 50-frame cycle.
            if (!animDone) {
                animTick++;
                animTick %= 2;
                if (animTick == 1) animIndex++;
                if (animIndex >= 7) {
                    animDone = true;
                    animIndex = 7;
                    animTick = 0;
                }
            } else {
                // blink the last frames once per cycle
                int ALARM_CYCLE = 50;
                animTick++;
                animTick %= ALARM_CYCLE;
                if (animTick == ALARM_CYCLE - 4 || animTick == ALARM_CYCLE - 5) animIndex = 5;
                else if (animTick == ALARM_CYCLE - 2 || animTick == ALARM_CYCLE - 3) animIndex = 6;
                else animIndex = 7;
            }
        } else {
            graphics.drawImage(game.images.currentImage, x_coord + offsetX, y_coord + offsetY - (GameCanvas.isLargeScreen() ? 0 : 8), anchor);
        }
    }

    private void drawWelcomeAnim(Graphics graphics) {
        // Any input other than the value 268435455 skips the animation and sets introShown, so
        // state 3 deals every hand at once.
        if (GameCanvas2.lastInput != 268435455)
        {
            this.introShown = true;
            enterState(3);
        }
        int x_coord = getScreenWidth() >> 1;
        int y_coord = GameCanvas.isLargeScreen() ? 105 : 5;

        if (animFrame == 0) {
            GameCanvas2.playSoundOnce(GameCanvas.startCue);
        }
        // The six-frame shuffle repeats every six paints; after 20 paints the deal starts anyway.
        animFrame++;
        switch (animFrame % 6) {
            case 0: drawCard(graphics, 0, 6, x_coord, y_coord, false, 0); break;
            case 1:
                drawCard(graphics, 0, 2, x_coord, y_coord + 8, false, 0);
                drawCard(graphics, 0, 2, x_coord + 10, y_coord, true, 0);
                drawCard(graphics, 0, 2, x_coord - 10, y_coord - 4, true, 0);
                break;
            case 2:
                drawCard(graphics, 0, 2, x_coord, y_coord + 8, false, 0);
                drawCard(graphics, 0, 2, x_coord + 11, y_coord - 5, true, 0);
                drawCard(graphics, 0, 2, x_coord - 23, y_coord + 9, true, 0);
                break;
            case 3:
                drawCard(graphics, 0, 2, x_coord - 23 + 7, y_coord + 9, true, 0);
                drawCard(graphics, 0, 2, x_coord, y_coord + 8 - 7, true, 0);
                drawCard(graphics, 0, 2, x_coord + 11, y_coord - 5, true, 0);
                break;
            case 4:
                drawCard(graphics, 0, 2, x_coord - 23 + 7 - 4, y_coord + 9, true, 0);
                drawCard(graphics, 0, 2, x_coord, y_coord + 8 - 7, true, 0);
                drawCard(graphics, 0, 2, x_coord + 11 + 10, y_coord - 5, true, 0);
                break;
            case 5:
                drawCard(graphics, 0, 2, x_coord + 11 + 10 - 4, y_coord - 5 + 12, true, 0);
                drawCard(graphics, 0, 2, x_coord - 23 + 7 - 4 + 8, y_coord + 9 - 4, true, 0);
                drawCard(graphics, 0, 2, x_coord, y_coord + 8 - 7 - 4, true, 0);
                break;
            default:
                break;
        }
        if (animFrame > 20) { enterState(3); } // end
    }
    // xMid, middel of card
    // yTop, top of card
    private void drawCard(Graphics graphics, int type, int stackHeight, int xMid, int yTop, boolean space, int cardMark) {
        // stackHeight is the height of the stack. A value of 0 or less draws nothing.
        if (stackHeight <= 0) return;
        int imageIndex = 0;

        // Each type owns three consecutive images starting at 0, 3, 6 or 9, and cardMark picks
        // among them: type 1 with cardMark 2 uses image 5.
        switch (type) {
            case 0: imageIndex = 0; break;
            case 1: imageIndex = 3; break;
            case 2: imageIndex = 6; break;
            case 3: imageIndex = 9; break;
            default: break;
        }
        imageIndex += cardMark;
        // Slot sizes come from GameCanvas per type; the shadow drawn first sits 4 pixels right of
        // and below the top card, plus 2 per extra layer.
        int cardWidth = GameCanvas.getSlotSize(type)[0];
        int card_height = GameCanvas.getSlotSize(type)[1];
        if (space)
        {
            // horizontal offset, vertical offset
            GameCanvas.drawSlotHeader(graphics, type, xMid - cardWidth / 2 + 4, yTop + 4 + (stackHeight - 1) * 2);
        }
        game.tileImages.getImage(imageIndex);

        if (stackHeight > 1) {
            // draw left, right link line
            if (type != 2) {
                graphics.setColor(0xb9ab80);
                graphics.drawLine(xMid - cardWidth / 2, yTop + card_height - 1, xMid - cardWidth / 2, yTop + card_height + stackHeight * 2 - 4);
                graphics.drawLine(xMid + cardWidth / 2 - 1, yTop + card_height - 1, xMid + cardWidth / 2 - 1, yTop + card_height + stackHeight * 2 - 4);
            }
            // Each layer below the top copies the last 2 pixel rows of the card. With stackHeight 3,
            // strips go at yTop + h and yTop + h + 2, and the side lines end at yTop + h + 2.
            for (int i = 0; i < stackHeight - 1; i++) {
                GameCanvas.drawRegion(graphics, game.tileImages.currentImage, xMid - cardWidth / 2, yTop + card_height + i * 2, 0, card_height - 2, cardWidth, 2);
            }
        }
        graphics.drawImage(game.tileImages.currentImage, xMid - cardWidth / 2, yTop, Graphics.LEFT | Graphics.TOP);
    }
    /**
     * keyCode here is the chosen menu item, not a key. playMode 0 handles items 0..4, modes 1 and
     * 2 items 0..5; item 2 opens the records in playMode 2 and asks to change scene in playMode 1.
     */
    public void handleMenuKey(int keyCode) {

        if (GameCanvas.playMode == 0)
        {
            switch (keyCode) {
                case 0:
                    enterState(7);
                    break;
                case 1:
                {
                    GameCanvas.changeScene(GameCanvas.SCREEN_MENU);
                    break;
                }
                case 2:
                {
                    GameCanvas.changeScene(GameCanvas.SCREEN_SETTINGS);
                    break;
                }
                // State 25 is entered with the same value for several items, so pendingAction is what
                // tells them apart. It is set before the state change.
                case 3:
                {
                    this.pendingAction = 2;
                    enterState(25);
                    break;
                }
                case 4:
                {
                    this.pendingAction = 3;
                    enterState(25);
                    break;
                }
                default:
                    break;
            }
        }
        if (GameCanvas.playMode == 1 || GameCanvas.playMode == 2)
        {
            switch (keyCode) {
                case 0:
                    enterState(7);
                    break;
                case 1:
                {
                    GameCanvas.changeScene(GameCanvas.SCREEN_MENU);
                    break;
                }
                case 2:
                {
                    if (GameCanvas.playMode == 2)
                    {
                        enterState(21);
                        break;
                    }
                    this.pendingAction = 1;
                    enterState(25);
                    break;
                }
                case 3:
                {
                    GameCanvas.changeScene(GameCanvas.SCREEN_SETTINGS);
                    break;
                }
                case 4:
                {
                    this.pendingAction = 2;
                    enterState(25);
                    break;
                }
                case 5:
                {
                    this.pendingAction = 3;
                    enterState(25);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void drawIdle(Graphics graphics) {}

    /**
     * Any confirming key or -7 restarts the table in state 1 and switches to the table screen.
     */
    public void handleSoftKey(Graphics graphics)
    {
        switch (game.translateKey(GameCanvas2.lastInput))
        {
            case -7:
            case -6:
            case -5:
            case 53:
            {
                GameCanvas2.playSoundOnce(GameCanvas.keySound);
                enterState(1);
                GameCanvas.changeScene(GameCanvas.SCREEN_TABLE);
                break;
            }
            default:
                break;
        }
    }

    // sort decending order
    public static void sortDescending(int a[]) {

        // For each i, later entries larger than a[i] are swapped in, so after pass i a[i] holds
        // the largest of a[i..]. Example: {3, 9, 5} becomes {9, 3, 5} and then {9, 5, 3}. Equal
        // values are never swapped.
        for (int i = 0; i < a.length; i++) {
            for (int j = i + 1; j < a.length; j++) {
                // compare list[i] and list[j].
                if (a[j] > a[i]) {
                    // swap the elements!
                    int temp = a[j];
                    a[j] = a[i];
                    a[i] = temp;

                }
            }
        }
    }
    private void drawLordBlink(Graphics graphics) {
        // blink the landlord on every other frame
        panel.landlord = (animFrame % 2 == 0) ? lordSeat : -1;
        // State 6 paint: every branch draws the face-down bottom cards. The landlord flag blinks
        // for 10 paints, then is restored from lordSeat and grabbing starts in state 40; while it
        // is -1 paintHeader hides the bid and multiplier.
        animFrame++;
        switch (animFrame) {
            case 1:
            case 2:
                drawTileRow(graphics, 3, 13, false, 0);
                break;
            case 3:
            case 4:
                drawTileRow(graphics, 3, 13, false, 0);
                break;
            default:
                drawTileRow(graphics, 3, 13, false, 0);
                break;
        }
        if (animFrame > 10) {
            panel.landlord = lordSeat;
            enterState(40);
        }
    }

    private void handleBidKey(int keyCode)
    {
        // Highest call among seats 1 and up; seat 0's own earlier bid is not counted.
        int max = 0;
        for (int i = 1; i < getPlayerCount(); i++) {
            if (panel.ranks[i] > max) {
                max = panel.ranks[i];
            }
        }
        // The player's choices are pass plus the steps that keep the bid at 3 or below. If the
        // highest call is 1, maxBid is 3: bidChoice 0, 1 and 2 give bids 0, 2 and 3. If someone
        // has already called 3 or more, only pass remains.
        int maxBid = 4 - max;

        if (phase == 0) {
            if (currentPlayer == 0) {
                switch (keyCode) {
                    // -7 leaves to the main screen only when Flags.enabled is set.
                    case -7:
                        if (Flags.enabled) {
                            GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                    {
                        GameCanvas2.playSoundOnce(GameCanvas.keySound);

                        // bidChoice 0 stands for passing. Any other value is added on top of the
                        // highest call from seats 1 and up.
                        if (bidChoice == 0) panel.ranks[0] = 0;
                        else {
                            // bid above the highest call so far
                            int highest = 0;
                            for (int i = 1; i < getPlayerCount(); i++) {
                                if (panel.ranks[i] > highest) {
                                    highest = panel.ranks[i];
                                }
                            }
                            panel.ranks[0] = bidChoice + highest;
                        }
                        // chooseBid either ends the bidding or sets phase 1, which moves to the
                        // next seat on the next call.
                        chooseBid();
                        break;
                    }
                    case -4:
                    case 54:
                    {
                        GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                        bidChoice++;
                        if (bidChoice >= maxBid)
                        {
                            bidChoice = 0;
                        }
                        break;
                    }
                    case -3:
                    case 52:
                    {
                        GameCanvas2.playSoundOnce(GameCanvas.moveCue);
                        bidChoice--;
                        if (bidChoice < 0)
                        {
                            bidChoice = maxBid - 1;
                        }
                        break;
                    }
                    case 42:
                        if (Flags.enabled) {}
                        break;
                    default:
                        break;
                }
            } else {
                // AI seats bid through panel.chooseRank and go through the same chooseBid check.
                panel.chooseRank(currentPlayer);
                GameCanvas2.playSoundOnce(GameCanvas.bidCue);
                chooseBid();
            }
        } else {
            // After a bid, phase serves as a delay counter. At 1 it calls advancePlayer once. If
            // advancePlayer has set it back to 0, the counter stops. Otherwise it runs up to 10 and
            // resets, which takes 9 calls.
            if (phase == 1) {
                advancePlayer(1);
                if (phase == 0) {
                    return;
                }
            }
            phase++;
            if (phase >= 10) {
                phase = 0;
            }
        }
    }

    private void moveCursorDown() {
        // check against edge. At edge just round back to head
        int mod;
        if (Flags.enabled) mod = GameCanvas.isLargeScreen() ? 17 : 17;
        else mod = 17;
        // Hands of 17 cards or fewer have one row, so this key does nothing. Longer hands show
        // cards 0..16 in the bottom row and the rest above, and cursor / 17 tells the row.
        if (panel.cardCounts[0] <= mod) return;
        int end = this.cursor / mod;

        int down = panel.cardCounts[0] / mod + (panel.cardCounts[0] % mod != 0 ? 1 : 0);
        // From the bottom row the cursor jumps to the card above at the same distance from the row
        // centre, clamped to the short row. Example with 20 cards, 3 above: cursor 8 (the centre)
        // goes to 18, cursor 5 to 17 and cursor 12 to 19.
        if (end == (down - 2))
        {
            int lastLineCardNum = panel.cardCounts[0] - (down - 1) * mod;

            int last = (down - 2) * mod + (mod / 2) - this.cursor;
            if (lastLineCardNum / 2 - last < 0)
            {
                this.cursor = panel.cardCounts[0] - lastLineCardNum;
            } else if (lastLineCardNum / 2 - last >= lastLineCardNum)
            {
                this.cursor = panel.cardCounts[0] - 1;
            } else
            {
                this.cursor = (down - 1) * mod + lastLineCardNum / 2 - last;

                if (this.cursor == 33)
                {
                    this.cursor--;
                }

            }
        } else if (end == (down - 1))
        {
            // From the top row it goes back by the same centre distance: with 20 cards, cursor 19
            // maps to 8 + 1 = 9.
            int lastMod = (down - 1) * mod + ((panel.cardCounts[0] - (down - 1) * mod) / 2);
            int offSet = mod / 2 - (lastMod - this.cursor);
            this.cursor = offSet;
        } else
        {
            this.cursor += mod;
        }
        Logger.log("curIndex =" + this.cursor);
    }

    private void handlePlayKey(int keyCode) {
        // first game: step through the tutorial messages
        if (tutorialActive) {
            // Even steps show the next message once none is active. Odd steps wait for -5 or 53 to
            // close it. While tutorialActive is set, the return below keeps every play key from
            // reaching the table.
            switch (tutorialStep) {
                case 0:
                    game.showMessage("\u64cd\u4f5c\u8bf4\u660e", -1, 3);
                    tutorialStep = 1;
                    break;
                case 1:
                    if (GameCanvas.messageShown) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                game.closeMessage();
                                tutorialStep = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    if (!game.messageActive) {
                        game.showMessage("\u7cbe\u795e\u69fd\u6ee1\u683c\u540e\u63093\u952e\u53ef\u53d1\u52a8\u6413\u724c\u5927\u6cd5\u3002\u73a9\u5bb6\u6216\u7535\u8111\u6253\u51fa\u5f3a\u529b\u724c\u578b\u90fd\u53ef\u4ee5\u6fc0\u52b1\u73a9\u5bb6\u7684\u7cbe\u795e\u503c\u3002",
                                -1);
                        tutorialStep = 3;
                    }
                    break;
                case 3:
                    if (GameCanvas.messageShown) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                game.closeMessage();
                                tutorialStep = 4;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 4:
                    if (!game.messageActive) {
                        game.showMessage("*\u952e\u53ef\u5feb\u901f\u5207\u6362\u6e38\u620f\u89c6\u89d2\uff01", -1);
                        tutorialStep = 5;
                    }
                    break;
                case 5:
                    if (GameCanvas.messageShown) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                game.closeMessage();
                                tutorialStep = 6;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 6:
                    if (!game.messageActive) {
                        tutorialActive = false;
                        GameCanvas2.writeSaveByte((byte) 1, 1);
                        GameCanvas2.saveRecords();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // announce a raised skill level
        if (!cuoActive && levelUpPending) {
            if (levelUpStep == 0) {
                game.showMessage("\u6413\u724c\u7b49\u7ea7\u63d0\u5347\u4e3a",
                        (cuoLevel + 1) + "." + rankTitles[cuoLevel], -1, 2,
                        cuoLevel == rankTitles.length - 1 ? 0xff7200 : 0xffc100);
                levelUpStep = 1;
            } else if (levelUpStep == 1) {
                switch (keyCode) {
                    case -5:
                    case 53:
                        game.closeMessage();
                        levelUpStep = 2;
                        break;
                    default:
                        break;
                }
            } else if (levelUpStep == 2 && !game.messageActive) {
                levelUpPending = false;
                levelUpStep = 0;
            }
            return;
        }
        if (phase == 0) {
            if (currentPlayer == 0) {
                // With seat 0 to play, the configured close key dismisses a message, and seat 0's
                // marker and last play are cleared while it chooses.
                if (game.closeKeyMode == 0 && (keyCode == 53 || keyCode == -5) || game.closeKeyMode == 1 && keyCode == 48) {
                    game.closeMessage();
                }
                panel.clearLastPlay(0);
                panel.handCounts[0] = -1;
                // No input is taken while a message is open or the game is busy.
                if (!game.messageActive && !game.busy) {
                    if (cuoActive) {
                        if (cuoState == 3) {
                            // Once the rank is confirmed, animPhase works as a frame counter. It
                            // advances once per call, rolls the outcome at 15, replaces the card
                            // at 22 and resets spiritGauge at 28. After 28 it runs the hand
                            // animation.
                            if (animPhase > 1) {
                                animPhase++;
                            }
                            if (animPhase == 1) {
                                // choosing the rank to draw
                                switch (keyCode) {
                                    case -7:
                                        cuoState = 1;
                                        animPhase = 0;
                                        cuoActive = false;
                                        cuoRank = 0;
                                        break;
                                    case -6:
                                    case -5:
                                    case 53:
                                        // Only ranks flagged in allowedRanks can be confirmed. That
                                        // array is filled from panel.getMissingRanks() while animPhase is
                                        // still 0.
                                        if (allowedRanks[cuoRank]) {
                                            animPhase++;
                                            break;
                                        }
                                        game.showMessage("\u4e0d\u80fd\u9009\u62e9\u8fd9\u5f20\u724c", 10);
                                        break;
                                    case -4:
                                    case 54:
                                        cuoRank++;
                                        if (cuoRank > cardNames.length - 1) {
                                            cuoRank = 0;
                                        }
                                        break;
                                    case -3:
                                    case 52:
                                        cuoRank--;
                                        if (cuoRank < 0) {
                                            cuoRank = cardNames.length - 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (animPhase == 0) {
                                for (int i = 0; i < 15; i++) {
                                    allowedRanks[i] = panel.getMissingRanks()[i];
                                }
                                animPhase = 1;
                            } else if (animPhase == 15) {
                                // success chance grows with the skill level
                                int chance = 55 + cuoLevel * 5;
                                // Example: level 3 gives 70, so a roll of 1..70 succeeds; the top
                                // level reaches 55 + 5 * 9 = 100.
                                if (chance >= 100) {
                                    chance = 100;
                                }
                                if (GameCanvas2.randomInt(1, 100) <= chance) {
                                    cuoSuccess = true;
                                } else {
                                    cuoSuccess = false;
                                }
                                if (!cuoSuccess) {
                                    game.showMessage("\u6413\u724c\u5931\u624b\u4e86\uff01", 10);
                                }
                                Logger.log("bCuoSuccess = " + cuoSuccess);
                            } else if (animPhase == 22) {
                                // panel.replaceCard gets the cursor card, the chosen rank and the
                                // roll's outcome.
                                panel.replaceCard(cursor, cuoRank, cuoSuccess);
                                // Experience is only earned in game type 1, below the top level,
                                // and in the full game (GameCanvas.tier).
                                if (GameCanvas.playMode == 1 && cuoLevel < rankTitles.length - 1 && (game.tier >= 2 || game.stage >= 3)) {
                                    cuoExp++;
                                    // A level is gained once cuoExp / 2 > cuoLevel, that is at
                                    // cuoExp = 2 * cuoLevel + 2. From level 0 that takes 2
                                    // draws and from level 2 it takes 6. cuoExp is zeroed first,
                                    // so the writeSaveValue below stores 0 after a level-up.
                                    if (cuoExp / 2 + 1 > cuoLevel + 1) {
                                        levelUpPending = true;
                                        cuoLevel++;
                                        cuoExp = 0;
                                        GameCanvas2.writeSaveByte(cuoLevel, 321);
                                    }
                                    GameCanvas2.writeSaveValue(cuoExp, 260, 0);
                                    GameCanvas2.saveRecords();
                                }
                            } else if (animPhase == 28) {
                                spiritGauge = 0;
                            } else if (animPhase > 28) {
                                // lower the hand, rearrange it, then raise it again
                                if (handSpreading) {
                                    cardSpacing++;
                                    if (cardSpacing >= (GameCanvas.isLargeScreen() ? 12 : 12)) {
                                        cardSpacing = GameCanvas.isLargeScreen() ? 12 : 12;
                                        handSpreading = false;
                                        cuoActive = false;
                                        cuoState = 0;
                                        animPhase = 0;
                                        cuoRank = 0;
                                        for (int i = 0; i < 15; i++) {
                                            allowedRanks[i] = false;
                                        }
                                    }
                                } else {
                                    // Squeezes cardSpacing to 0, then resets and re-encodes seat
                                    // 0's hand, puts the cursor on panel.findLastCardIndex() and
                                    // spreads the cards back to 12, which ends the cuo.
                                    cardSpacing--;
                                    if (cardSpacing <= 0) {
                                        cardSpacing = 0;
                                        panel.noop();
                                        panel.resetPlayer(0);
                                        panel.encodeHand();
                                        cursor = panel.findLastCardIndex();
                                        handSpreading = true;
                                    }
                                }
                            }
                        }
                    } else {
                        switch (keyCode) {
                            case -7:
                                // -7 clears any marked cards, or else applies a hint.
                                suggestPlay(false);
                                break;
                            case -6:
                                // -6 opens the in-game menu (state 8).
                                enterState(8);
                                break;
                            case -5:
                            case 53:
                            {
                                // After decodeHand, panel.hasLastPlay(0) tells whether seat 0 has
                                // a play to lay; with one it must beat the table, without one the
                                // key passes.
                                panel.decodeHand();
                                if (panel.hasLastPlay(0)) {
                                    if (panel.canBeatLastPlay()) {
                                        // An accepted play adds 3 spirit. Marked cards are
                                        // negative in panel.hand, so setting them to 0 removes
                                        // them before compactHand closes the gaps.
                                        addSpirit(3);
                                        if (!GameCanvas.isLargeScreen()) {
                                            setPlayedActLevel(0, 1);
                                        }
                                        for (int i = 0; i < panel.handSize + panel.extraSize; i++) {
                                            if (panel.hand[i] < 0) {
                                                panel.hand[i] = 0;
                                            }
                                        }
                                        panel.compactHand();
                                        phase = 1;
                                        panel.finishPlayer(0);
                                        panel.playCounts[0]++;
                                        break;
                                    }
                                    // A play that does not beat the table is refused with the
                                    // error sound, its decoded play is cleared and a fresh hint is
                                    // picked.
                                    game.showMessage("\u4e0d\u80fd\u51fa\u6b64\u724c\uff01", 10);
                                    GameCanvas2.playSoundOnce(GameCanvas.errorCue);
                                    panel.clearLastPlay(0);
                                    pickHint();
                                    break;
                                }
                                // passing is allowed only when someone else has played
                                if (GameCanvas.gameMode != 1 && (GameCanvas.gameMode != 2 || panel.hasLastPlay(3)) || panel.hasLastPlay(1) || panel.hasLastPlay(2)) {
                                    glowFrame[0] = 0;
                                    panel.handCounts[0] = -1;
                                    panel.handCounts[0] = 0;
                                    phase = 1;
                                    break;
                                }
                                game.showMessage("\u4e0d\u80fd\u8fc7\u724c\uff01", 10);
                                GameCanvas2.playSoundOnce(GameCanvas.errorCue);
                                panel.clearLastPlay(0);
                                panel.handCounts[0] = -1;
                                return;
                            }
                            case -4:
                            case 54:
                            {
                                GameCanvas2.playSoundOnce(GameCanvas.cardCue);
                                // -4/54 and -3/52 move the cursor one card, wrapping at both ends.
                                cursor++;
                                if (cursor >= panel.cardCounts[0]) {
                                    cursor = 0;
                                }
                                break;
                            }
                            case -3:
                            case 52:
                            {
                                GameCanvas2.playSoundOnce(GameCanvas.cardCue);
                                cursor--;
                                if (cursor < 0) {
                                    cursor = panel.cardCounts[0] - 1;
                                }
                                break;
                            }
                            case -2:
                            case 56:
                                // -2/56 unmarks the cursor card and -1/50 marks it; marked cards
                                // are stored negative.
                                if (panel.hand[cursor] < 0) {
                                    panel.hand[cursor] = panel.unselectCard(panel.hand[cursor]);
                                    GameCanvas2.playSoundOnce(GameCanvas.cardCue);
                                }
                                break;
                            case -1:
                            case 50:
                                if (panel.hand[cursor] >= 0) {
                                    panel.hand[cursor] = panel.selectCard(panel.hand[cursor]);
                                    GameCanvas2.playSoundOnce(GameCanvas.cardCue);
                                }
                                break;
                            case 48:
                                // The landlord's cards can only be viewed when the player is not
                                // the landlord and the alarm is on.
                                if (panel.landlord == 0) {
                                    game.showMessage("\u65e0\u9700\u67e5\u770b\u81ea\u5df1", 15);
                                    break;
                                }
                                if (handShown) {
                                    game.showMessage("\u5730\u4e3b\u660e\u724c", -1, 1);
                                    break;
                                }
                                game.showMessage("\u5730\u4e3b\u672a\u4eae\u724c", 15);
                                break;
                            case 49:
                                moveCursorDown();
                                break;
                            // 3 starts a cuo unless checkBlocked(4) intercepts it; startCuo itself
                            // also needs a full gauge.
                            case 51:
                                if (!game.checkBlocked(4)) {
                                    startCuo();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                actionDone = true;
            } else {
                // AI seat: any cuo is cancelled and panel.playTurn(seat, 1) makes the move. For
                // turns reached through nextTurn, playTurn(seat, 0) has already run, and
                // reviewPlay later calls playTurn(seat, 2).
                cuoActive = false;
                animPhase = 0;
                actionDone = false;
                actionStep = 0;
                panel.playTurn((byte) currentPlayer, 1);
                phase = 1;
                glowFrame[currentPlayer] = 0;
            }
        } else {
            // After a play, phase counts the pause before the next turn. It goes from 1 to 9
            // over 8 calls, or to 14 over 13 calls when longPause adds 5.
            if (phase == 1) {
                // occasionally take a longer pause before the turn ends
                longPause = GameCanvas2.randomInt(1, 100) <= 5;
                // reviewPlay reads the play just made and either starts state 15, which moves the
                // turn on later, or moves to the next seat at once; when that seat is 0 its phase
                // is 0 and the pause stops here.
                reviewPlay();
                if (phase == 0) {
                    return;
                }
            }
            phase++;
            int extra = 0;
            if (longPause) {
                extra = 5;
            }
            if (phase >= 9 + extra) {
                longPause = false;
                phase = 0;
            }
        }
    }

    /**
     * Only AI seats in a long pause show it. Slot 0 (left) draws the cursor mirrored beside its
     * icon; slots 1 and 2 draw it unmirrored above and to the right.
     */
    private void drawWaitingCursor(Graphics g, int itemIdx) {
        if (itemIdx == 0 || !longPause)
            return;
        int x = 0;
        int y = 0;
        Image cus = game.images.getImage(46 + waitingFrame % 2);
        int cusW = cus.getWidth();
        int cusH = cus.getHeight();
        // 绘制光标
        switch (mapSlotIndex(itemIdx)) {
            case 0:
                x = getScreenWidth() / 2 - 15 - 3 - 32 - cusW + 3;
                y = getScreenHeight() / 2 - 16;
                GameCanvas2.drawSpriteFlipped(cus, x + offsetX, y + offsetY - 8, 20);
                break;
            case 1:
                x = getScreenWidth() / 2 - 2;
                y = getScreenHeight() / 2 - 15 - 3 - 32 - cusH - 2;
                g.drawImage(cus, x + offsetX, y + offsetY - 8, 20);
                break;
            case 2:
                x = getScreenWidth() / 2 + 15 + 3 + 32 - 3;
                y = getScreenHeight() / 2 - 16;
                g.drawImage(cus, x + offsetX, y + offsetY - 8, 20);
                break;
        }
        g.setColor(0);
        // waitingFrame cycles 0 to 7: the cursor image alternates between 46 and 47, and 0 to 3 dots
        // are drawn 4 pixels apart.
        for (int i = 0; i < waitingFrame / 2; i++)
            g.fillRect(x + 4 + i * 4 + offsetX, y + 4 + offsetY - 8, 2, 2);
        waitingFrame++;
        waitingFrame %= 8;

    }


    /**
     * True when any of the dealt and bottom card slots holds a negative (marked) card; paintTimer
     * switches its icon on this.
     */
    private boolean hasMarkedCards() {
        for (int i = 0; i < panel.handSize + panel.extraSize; i++) {
            if (panel.hand[i] < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * If any card is marked (negative), this only clears the marks and shows no hint. The scan
     * covers handSize + extraSize cards, while clearMarks clears the whole array.
     */
    public void suggestPlay(boolean pickAnew) {
        for (int i = 0; i < panel.handSize + panel.extraSize; i++) {
            if (panel.hand[i] < 0) {
                clearMarks();
                return;
            }
        }
        if (!GameCanvas.hintEnabled) {
            game.showMessage("提示未开启！", 10);
            return;
        }
        if (pickAnew) panel.pickBestPlay();
        if (!panel.hasSelection()) {
            game.showMessage("建议按5过牌！", 10);
            return;
        }
        panel.applyHint();
        cursorToHint();
    }

    /**
     * Unmarks every negative entry through unselectCard, across the whole hand array.
     */
    public void clearMarks() {
        for (int i = 0; i < panel.hand.length; i++) {
            if (panel.hand[i] < 0) {
                panel.hand[i] = panel.unselectCard(panel.hand[i]);
            }
        }
    }

    private void reviewPlay() {
        // Cleared first so that a pass leaves type 0; reactToPlay then hits its default branch and
        // zeroes every act level.
        handCodes[currentPlayer] = 0;
        // AI seats complete their move with playTurn(seat, 2); seat 0 has already played in
        // handlePlayKey.
        if (currentPlayer != 0) {
            panel.playTurn((byte) currentPlayer, 2);
        }
        if (panel.hasLastPlay(currentPlayer)) {
            if (currentPlayer != 0) {
                panel.playCounts[currentPlayer]++;
                if (!GameCanvas.isLargeScreen())
                    setPlayedActLevel(currentPlayer, 1);
            }
            // Play code layout: low 4 bits type, bits 4-7 rank, bits 8-11 length. Types 13 and up
            // get the bomb sound.
            handCodes[currentPlayer] = panel.rankOfLastPlay(currentPlayer);
            if ((handCodes[currentPlayer] & 15) >= 13)
                GameCanvas2.playSound(GameCanvas.bombSound);
            else
                GameCanvas2.playSound(GameCanvas.cardSound);
            animType = -1;
            switch (handCodes[currentPlayer] & 15) {
                // 单张2 单张A
                case 1:
                    // Example: type 1 with rank 14 has code 1 | 14 << 4 = 225; its rank exceeds
                    // 13, so animation 1 plays and 5 spirit is added. Type 1 plays of rank 13 or
                    // less play nothing.
                    if (((handCodes[currentPlayer] >> 4) & 15) > 13) {
                        animType = 1;
                        addSpirit(5);
                    }
                    break;
                // Type 2 animates only at rank 13.
                case 2:
                    if (((handCodes[currentPlayer] >> 4) & 15) == 13) {
                        animType = 2;
                        addSpirit(5);
                    }
                    break;
                // Types 3 to 6 always animate with 8; only 3 to 5 add spirit.
                case 3:
                case 4:
                case 5:
                    animType = 8;
                    addSpirit(6);
                    break;
                case 6:
                    animType = 8;
                    break;
                case 7:
                    // Types 7 and 8 animate only from length 3 upwards.
                    if (((handCodes[currentPlayer] >> 8) & 15) >= 3) {
                        animType = 8;
                        addSpirit(8);
                    }
                    break;
                case 8:
                    if (((handCodes[currentPlayer] >> 8) & 15) > 2) {
                        animType = 8;
                        addSpirit(8);
                    }
                    break;
                // Types 9 and 10 use animation 6, types 11 and 12 animation 50, each adding 10.
                case 9:
                case 10:
                    animType = 6;
                    addSpirit(10);
                    break;
                case 11:
                case 12:
                    animType = 50;
                    addSpirit(10);
                    break;
                case 13:// 炸弹
                    // In gameMode 1 every type-13 play uses animation 100 whatever its length.
                    if (GameCanvas.gameMode == 1) {
                        animType = 100;
                        flashing = true;
                        addSpirit(16);
                        break;
                    }
                    // The packed value is low 4 bits type, bits 4-7 rank, bits 8-11 length. A
                    // length-4 bomb of rank 5 is 13 | 5<<4 | 4<<8 = 1117. Lengths outside 4..8 set
                    // no animType and add no progress.
                    int len = (handCodes[currentPlayer] >> 8) & 15;
                    if (len == 4) {
                        animType = 101;
                        addSpirit(8);
                    } else if (len == 5) {
                        animType = 97;
                        addSpirit(12);
                    } else if (len == 6) {
                        animType = 98;
                        flashing = true;
                        addSpirit(14);
                    } else if (len == 7) {
                        animType = 100;
                        flashing = true;
                        addSpirit(16);
                    } else if (len == 8) {
                        animType = 100;
                        flashing = true;
                        addSpirit(20);
                    }
                    break;
                case 14:// 火箭
                    // Type 14 uses animation 101 in gameMode 1, otherwise 100, always with the
                    // flash and 20 spirit.
                    if (GameCanvas.gameMode == 1)
                        animType = 101;
                    else
                        animType = 100;
                    flashing = true;
                    addSpirit(20);
                    break;
            }
            // Test mode overrides the chosen animation with the current entry of actionCodes,
            // which lists the animType values set above.
            if (Flags.testMode && actionCodeMode) {
                animType = actionCodes[actionCodeIndex];
            }
            if (animType != -1) {
                reactToPlay();
            }
            // Only the human seat reaches this: an out-of-cards or cannot-continue finish with no
            // play animation still gets animType 127, so it goes through state 15.
            if (currentPlayer == 0 && animType == -1 && (panel.cardCounts[currentPlayer] <= 0 || !panel.hasHand(currentPlayer)))
                animType = 127;

            // Returning here skips reactToPlay and nextTurn below, so they run directly only for a pass
            // or for a play with no animation.
            if (animType != -1) {
                enterState(15); // 动画播放
                return;
            }
        }
        // A pass, or a play with no animation, updates the characters and moves on at once.
        reactToPlay();
        nextTurn();
    }

    /**
     * Same seat mapping as setActLevel when gameMode is 1 or 2.
     */
    public void setPlayedActLevel(int seat, int level) {
        if (!GameCanvas.isLargeScreen()) return;
        switch (seat) {
            case 0:
                selfLevel = level;
                break;
            case 1:
                leftLevel = level;
                break;
            case 2:
                if (GameCanvas.gameMode == 1)
                    rightLevel = level;
                else
                    middleLevel = level;
                break;
            case 3:
                if (GameCanvas.gameMode == 2)
                    rightLevel = level;
                break;
        }
    }

    /**
     * The act level for seat 0 goes to selfLevel and seat 1 to leftLevel. In gameMode 2, seat 2
     * goes to middleLevel and seat 3 to rightLevel; otherwise seat 2 goes to rightLevel and seat 3
     * is ignored. Nothing is set on small screens.
     */
    public void setActLevel(int seat, int level) {
        if (!GameCanvas.isLargeScreen()) return;
        switch (seat) {
            case 0:
                selfLevel = level;
                break;
            case 1:
                leftLevel = level;
                break;
            case 2:
                if (GameCanvas.gameMode == 2)
                    middleLevel = level;
                else
                    rightLevel = level;
                break;
            case 3:
                if (GameCanvas.gameMode == 2)
                    rightLevel = level;
                break;
        }
    }

    private void reactToPlay() {
        boolean largeScreen = GameCanvas.isLargeScreen();
        if (!largeScreen)
            return;
        int code = handCodes[currentPlayer];
        int playerCount = getPlayerCount();
        // Only single and pair plays above rank 12 and triples above rank 11 set act levels; every
        // other type from 4 to 14 always does, and anything else clears them all.
        switch (code & 15) {
            case 1:
            case 2:
                if (((code >> 4) & 15) > 12) {
                    if (largeScreen) {
                        setActLevel(currentPlayer, 2);
                    }
                    // Example with 4 seats, seat 2 playing and the landlord at seat 0: i = 1 is
                    // seat 1, on seat 2's side, level 2; i = 2 is seat 0, the landlord, 3 or 4; i
                    // = 3 is seat 3, level 2.
                    for (int i = 1; i < playerCount; i++) {
                        // This is true when the seat is on the same side as the current player,
                        // both landlord or both not: partners get level 2 and opponents 3 or 4.
                        // Adding playerCount before % keeps the index non-negative, so with 3
                        // players and slot 0, i=1 gives seat 2 and i=2 gives seat 1.
                        if (!(((currentPlayer + playerCount - i) % playerCount == panel.landlord) != (currentPlayer == panel.landlord))) {
                            setActLevel((currentPlayer + playerCount - i) % playerCount, 2);
                        } else {
                            setActLevel((currentPlayer + playerCount - i) % playerCount, GameCanvas2.randomInt(0, 1) == 0 ? 4 : 3);
                        }

                    }
                }
                break;
            case 3:
                if (((code >> 4) & 15) > 11) {
                    if (largeScreen) {
                        setActLevel(currentPlayer, 2);
                    }
                    for (int i = 1; i < getPlayerCount(); i++) {
                        if (!(((currentPlayer + playerCount - i) % playerCount == panel.landlord) != (panel.landlord == currentPlayer))) {
                            setActLevel((currentPlayer + playerCount - i) % playerCount, 2);
                        } else {
                            setActLevel((currentPlayer + playerCount - i) % playerCount, GameCanvas2.randomInt(0, 1) == 0 ? 4 : 3);
                        }
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                if (largeScreen) {
                    setActLevel(currentPlayer, 2);
                }
                for (int i = 1; i < playerCount; i++) {
                    if (!(((currentPlayer + playerCount - i) % playerCount == panel.landlord) != (panel.landlord == currentPlayer))) {
                        setActLevel((currentPlayer + playerCount - i) % playerCount, 2);
                    } else {
                        setActLevel((currentPlayer + playerCount - i) % playerCount, 3);
                    }
                }
                break;
            case 13://炸弹
                // Types 13 and 14 always put the opposing side at level 4 and the own side at 2.
                if (largeScreen)
                    setActLevel(currentPlayer, 2);
                else
                    setActLevel(currentPlayer, 1);
                for (int i = 1; i < playerCount; i++) {
                    if (!(((currentPlayer + playerCount - i) % playerCount == panel.landlord) != (currentPlayer == panel.landlord))) {
                        setActLevel((currentPlayer + playerCount - i) % playerCount, 2);
                    } else {
                        setActLevel((currentPlayer + playerCount - i) % playerCount, 4);
                    }
                }
                break;
            case 14://火箭
                if (largeScreen)
                    setActLevel(currentPlayer, 2);
                else
                    setActLevel(currentPlayer, 1);
                for (int i = 1; i < playerCount; i++) {
                    if (!(((currentPlayer + playerCount - i) % playerCount == panel.landlord) != (currentPlayer == panel.landlord))) {
                        setActLevel((currentPlayer + playerCount - i) % playerCount, 2);
                    } else {
                        setActLevel((currentPlayer + playerCount - i) % playerCount, 4);
                    }
                }
                break;
            default:
                resetActLevels(0);
                break;
        }

    }

    /**
     * A seat that still has cards and can play hands the turn on: an AI seat starts with
     * playTurn(seat, 0), seat 0 gets the cursor on its hint. Otherwise the round is over: scores
     * are updated and the result (state 9) follows after 15 paints.
     */
    private void nextTurn() {
        if (panel.cardCounts[currentPlayer] > 0
                && panel.hasHand(currentPlayer)) {
            advancePlayer(1);
            if (currentPlayer != 0) {
                panel.playTurn((byte) currentPlayer, 0);
            } else {
                // With hints on, seat 0's hint is picked before the cursor is placed on it.
                if (GameCanvas.hintEnabled) {
                    pickHint();
                }
                cursorToHint();
            }
        } else {
            panel.updateScores(currentPlayer);
            enterStateLater(9, 15, true);

        }
    }

    /**
     * Sets all four character levels to value; processState passes 0 when play starts.
     */
    public void resetActLevels(int value) {
        leftLevel = value;
        middleLevel = value;
        rightLevel = value;
        selfLevel = value;
    }

    private void cursorToHint() {
        cursor = panel.findCardIndex();
    }

    public void pickHint() {
        panel.pickBestPlay();
    }

    private void chooseBid() {
        // Bidding ends when every seat has bid (seat 3 only counts in gameMode 2) or when the
        // current seat bid 3. Otherwise phase++ passes the turn.
        if ((((GameCanvas.gameMode == 1) || (GameCanvas.gameMode == 2 && panel.ranks[3] > -1)) && panel.ranks[0] > -1 && panel.ranks[1] > -1
                && panel.ranks[2] > -1)
                || panel.ranks[currentPlayer] == 3) {
            if (panel.ranks[currentPlayer] == 3) {
                panel.landlord = currentPlayer;
            } else {
                // Highest bid wins; on a tie the lower seat keeps it, because only a larger value
                // replaces it. Example: bids {1, 2, 0} make seat 1 landlord.
                int max = -1;
                int maxCP = -1;
                for (int i = 0; i < getPlayerCount(); i++)
                    if (panel.ranks[i] > max) {
                        max = panel.ranks[i];
                        maxCP = i;
                    }
                panel.landlord = maxCP;
            }
            // If everyone passed, the winning bid is 0: no landlord, and state 11 deals again.
            if (panel.ranks[panel.landlord] == 0) {
                panel.landlord = -1;
                if (currentPlayer == 0) {
                    enterState(11);
                } else
                    enterState(11);
                return;
            }
            // The winner is kept in lordSeat and panel.landlord goes back to -1 before
            // enterStateLater.
            lordSeat = panel.landlord;
            panel.landlord = -1;
            enterStateLater(6, 10, true);
        } else
            phase++;
    }

    public void onKeyPressed() {
        switch (GameCanvas2.lastInput) {
        }

    }

    public void onShow() {
    }

    /**
     * Height of the deck stack during the deal, from seat 0's card count: 3 layers while it holds
     * fewer than 6 cards (8 in gameMode 2), 2 below 12 (16), then 1.
     */
    private int rankTier() {
        if (panel.cardCounts[0] < (GameCanvas.gameMode == 2 ? 8 : 6))
            return 3;
        if (panel.cardCounts[0] < (GameCanvas.gameMode == 2 ? 16 : 12))
            return 2;
        return 1;
    }

    /**
     * Draws seat 0's cards during the deal, centred on the width its full hand will take. The
     * local offsets are 0, so this row does not shake.
     */
    private void drawHandRow(Graphics g) {
        // 绘制手牌
        int width = GameCanvas.getCardSize(0)[0];
        int height = GameCanvas.getCardSize(0)[1];
        int offsetX = 0;
        int offestY = 0;
        int signDiv = cardSpacing;
        int maxSignLen = (GameCanvas.isLargeScreen() ? 17 : 17);
        if (panel.cardCounts[0] <= maxSignLen) {
            int sX = (getScreenWidth()
                    - ((Math.min(panel.handSize, maxSignLen) - 1)
                    * signDiv + width)) / 2 + offsetX;
            int sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge
                    : ScreenLayout.handY) + offestY;
            // While seat 0 is current and animFrame is a multiple of 5, one card fewer is drawn.
            drawItemRow(
                    g,
                    0,
                    panel.cardCounts[0]
                            - ((currentPlayer == 0 && (animFrame % 3 >= 0 && animFrame % 5 <= 0)) ? 1
                            : 0), sX, sY);
        } else {
            // Past 17 cards, cards from index 17 go in an upper row 32 pixels higher and the first
            // 17 below.
            int sX = (getScreenWidth() - ((panel.handSize - maxSignLen - 1)
                    * signDiv + width)) / 2 + offsetX;
            int sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge
                    : ScreenLayout.handY)
                    - (GameCanvas.isLargeScreen() ? 32 : 32) + offestY;
            drawItemRow(
                    g,
                    maxSignLen,
                    panel.cardCounts[0]
                            - ((currentPlayer == 0 && (animFrame % 3 >= 0 && animFrame % 5 <= 0)) ? 1
                            : 0), sX, sY);
            sX = (getScreenWidth() - ((maxSignLen - 1) * signDiv + width))
                    / 2 + offsetX;
            sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge : ScreenLayout.handY)
                    + offestY;
            drawItemRow(g, 0, maxSignLen, sX, sY);
        }
    }


    private void drawScene(Graphics g) {
        int centerX = getScreenWidth() >> 1;
        int centerY = GameCanvas.isLargeScreen() ? 105 : 5;
        // (3 - rankTier()) * 2 lowers a shorter stack so its bottom edge stays put: each layer
        // below the top adds 2 pixels, so the bottom is always at centreY + card height + 4.
        drawCard(g, 0, rankTier(), centerX, centerY + (3 - rankTier()) * 2, false, 0);
        drawHandRow(g);
        if (introDone)
            return;
        for (int i = 0; i < 6; i++) {
            // The six steps trail each other by 3 frames, mod 6. Java's % keeps the sign, so
            // animFrame 0 with i=1 gives -3, which drawSeatCards rejects as step < 0.
            slotOffsets[i] = animFrame - i * 3;
            slotOffsets[i] %= 6;
            drawSeatCards(g, currentPlayer, slotOffsets[i]);
        }
        delayTicks++;
        // The deal animation stops advancing once the last seat holds its full hand.
        if (delayTicks % 1 == 0) {
            if (panel.cardCounts[getPlayerCount() - 1] < panel.handSize)
                animFrame++;
        }
        delayTicks %= 1;
    }


    /**
     * 初始布局动画效果
     **/
    private void updateIntro() {
        if (introDone) {
            // After dealing, the hand squeezes to spacing 0, is re-encoded by panel.encodeHand,
            // spreads back to 12, and state 4 follows.
            if (panel.cardCounts[0] < panel.handSize)
                return;
            if (handSpreading) {
                cardSpacing++;
                if (cardSpacing >= (GameCanvas.isLargeScreen() ? 12 : 12)) {
                    cardSpacing = (GameCanvas.isLargeScreen() ? 12 : 12);
                    enterState(4);
                    handSpreading = false;
                }

            } else {
                cardSpacing--;
                if (cardSpacing <= 0) {//这个是动画执行完才能操作
                    cardSpacing = 0;
                    panel.encodeHand();
                    handSpreading = true;
                }
            }
        }
        if (!introDone) {//这个是即时操作
            // Any confirming key or -7 fills every hand at once and restores the shuffled cards.
            switch (GameCanvas2.lastInput) {
                case -7:
                case -6:
                case -5:
                case 53:
                    for (int i = 0; i < getPlayerCount(); i++) {
                        panel.cardCounts[i] = panel.handSize;
                    }
                    panel.restoreShuffled();
                    introDone = true;
                    break;
            }
        }
        if (introDone)
            return;
        // Every third animFrame each seat gets one card, seat 0's through restoreCard. With
        // 17-card hands the deal takes about 17 steps, roughly 51 frames.
        if (delayTicks % 1 == 0 && currentPlayer == 0 && animFrame % 3 == 0) {
            if (currentPlayer == 0) {
                panel.restoreCard();
            }
            for (int i = 0; i < getPlayerCount(); i++) {
                panel.cardCounts[i]++;
                if (panel.cardCounts[i] >= panel.handSize)
                    panel.cardCounts[i] = panel.handSize;
            }
            if (panel.cardCounts[getPlayerCount() - 1] >= panel.handSize)
                introDone = true;
        }
    }

    // 发牌动画
    private void drawSeatCards(Graphics g, int slot, int step) {
        if (panel.cardCounts[getPlayerCount() - 1] >= panel.handSize)
            return;
        if (step < 0 || step > 6)
            return;

        // Only seat 0's card is animated, flying in 4 steps from the deck centre to its next free
        // slot: cardCounts[0] * 12 pixels into the row, or into the upper row past 17 cards.
        int anchorX = 0;
        int anchorY = 0;
        if (slot == 0) {
            int width = GameCanvas.getCardSize(0)[0];
            int height = GameCanvas.getCardSize(0)[1];
            int signDiv = (GameCanvas.isLargeScreen() ? 12 : 12);
            int signDivH = GameCanvas.isLargeScreen() ? 32 : 32;
            int cX = (getScreenWidth() / 2);
            int topY = (GameCanvas.isLargeScreen() ? 105 : 5) + (3 - rankTier()) * 2;
            int cY = topY + 2;
            int sX = 0;
            int sY = 0;
            // 控制发牌最后的排版
            int maxSignLen = GameCanvas.isLargeScreen() ? 17 : 17;
            {
                if (panel.cardCounts[0] <= maxSignLen) {
                    sX = (getScreenWidth() - ((Math
                            .min(panel.handSize, maxSignLen) - 1)
                            * signDiv + width)) / 2
                            + (panel.cardCounts[0])
                            * signDiv;
                    sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge
                            : ScreenLayout.handY);
                } else {
                    sX = (getScreenWidth() - ((panel.handSize - maxSignLen - 1) * signDiv + width)) / 2
                            + (panel.cardCounts[0] - maxSignLen) * signDiv;
                    sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge
                            : ScreenLayout.handY)
                            - signDivH;
                }
            }

            anchorX = interpolatePoint(cX, cY, sX, sY, 4, step)[0];
            anchorY = interpolatePoint(cX, cY, sX, sY, 4, step)[1];
            // Steps 0..3 draw the card back with a per-step offset from GameCanvas.cardOffset,
            // step 1 also drawing the slot shadow; step 4 adds a shadow and shows the face, steps
            // 5 and 6 settle it into place.
            if (step <= 3) {
                drawCard(g, 0, 1, anchorX + GameCanvas.cardOffset(0, step - 2), anchorY, step == 1,
                        step <= 1 ? 0 : step - 1);
            } else {
                if (step == 4)
                    GameCanvas.drawCardBack(g, 0, sX - width / 2 + 4
                            + 4, sY + 4 + 4);
                // The card drawn is the last one dealt to seat 0.
                byte card = panel.hand[panel.cardCounts[0] - 1];
                int kind = panel.getSuit(card);
                int val = panel.getValue(card);
                // The panel's suit and rank are mapped to drawCard's kind and value. Suits below 4
                // drop the rank by one; in jokerStyle 1, rank 14 also flips kind between 0 and 1;
                // kinds 4 and 5 both draw at value 13.
                if (kind < 4) {
                    if (panel.jokerStyle == 1 && val == 14) {
                        kind = 1 - kind;
                        val--;
                    } else
                        val--;
                } else if (kind == 4) {
                    kind = 1;
                    val = 13;
                } else if (kind == 5) {
                    kind = 0;
                    val = 13;
                }
                GameCanvas.drawCard(g, 0, kind, val,
                        sX - width / 2 + (step == 4 ? 4 : step == 5 ? -2 : 0), sY +
                                (step == 4 ? 4 : step == 5 ? -3 : 0));
            }
        }

    }

    /**
     * Returns the point step/div of the way from begin to end, each axis moving in whole units: 0
     * to 10 in 4 steps moves 2 per step, so step 4 gives 8 and only a step above div snaps to the
     * end. Steps below 1 return begin.
     */
    public static int[] interpolatePoint(int beginX, int beginY, int endX,
            int endY, int div, int step) {
        int[] zb = new int[2];
        if (step < 1) {
            zb[0] = beginX;
            zb[1] = beginY;
            return zb;
        }
        if (step > div) {
            zb[0] = endX;
            zb[1] = endY;
            return zb;
        }
        int averageX = (endX - beginX) / div;
        int averageY = (endY - beginY) / div;
        zb[0] = beginX + step * averageX;
        zb[1] = beginY + step * averageY;
        return zb;
    }


    private void drawEmptyPanel(Graphics g) {
    }

    // 上方的叫地主标识
    private void drawBidStatus(Graphics g) {
        int y = (GameCanvas.isLargeScreen() ? 115 : 200);

        // Bids of seats 1 and up are drawn as badges; the buttons follow only on seat 0's turn.
        for (int i = 1; i < getPlayerCount(); i++) {
            drawBidBadge(g, i, panel.ranks[i]);
        }
        if (currentPlayer != 0)
            return;
        int max = 0;
        for (int i = 1; i < getPlayerCount(); i++) {
            if (panel.ranks[i] > max) {
                max = panel.ranks[i];
            }
        }
        // Subtraction binds before >>, so startX = (width - 40 * buttons) / 2. Example: width 240
        // and a highest bid of 1 give 3 buttons from x 60, showing pass, 2 and 3.
        int startX = getScreenWidth() - (35 + 5) * (4 - max) >> 1;
        int disX = 0;
        Image cus = game.cardImages.getImage(8 + sceneIndex);
        for (int i = 0; i < (4 - max); i++) {
            boolean selected = false;
            if (i == bidChoice)
                selected = true;
            g.drawImage(cus, startX + i * 40, y, 20);
            drawArrowButton(g, selected, startX + i * 40 + (i == 0 ? 4 : 7), y + 6,
                    i == 0 ? 0 : max + disX);
            disX++;
        }
        // Image 12 marks the chosen button.
        game.images.getImage(12);
        g.drawImage(game.images.currentImage, startX + bidChoice * 40, y + 14, 20);
    }


    /**
     * The third parameter is a seat's bid; below 0, no bid yet, nothing is drawn. The number is
     * centred using badgeWidth of that bid.
     */
    private void drawBidBadge(Graphics g, int slot, int maxCP) {
        if (maxCP < 0)
            return;
        game.images.getImage(26);
        int x = 0;
        int y = 0;
        switch (slot) {
            case 1:
                if (GameCanvas.isLargeScreen()) {
                    x = 40;
                    y = 105;
                } else {
                    x = getScreenWidth() / 2 - 15 - 3 - 32 - 5;
                    y = getScreenHeight() / 2 - 16 - 26 - 8;
                }
                g.drawImage(game.images.currentImage, x, y, 17);
                drawArrowButton(g, false, x - this.badgeWidth(panel.ranks[1]) / 2, y + 5, panel.ranks[1]);

                break;
            case 2:
                if (GameCanvas.gameMode == 1) {
                    if (GameCanvas.isLargeScreen()) {
                        x = 280;
                        y = 105;
                    } else {
                        x = getScreenWidth() / 2 + 15 + 3 + 32 + 5;
                        y = getScreenHeight() / 2 - 16 - 26 - 8;
                    }
                    GameCanvas2.drawSpriteFlipped(game.images.currentImage, x, y, 17);
                    drawArrowButton(g, false, x - this.badgeWidth(panel.ranks[2]) / 2, y + 5, panel.ranks[2]);
                } else {
                    if (GameCanvas.isLargeScreen()) {
                        x = getScreenWidth() / 2;
                        y = 95;
                    } else {
                        x = getScreenWidth() / 2;
                        y = getScreenHeight() / 2 - 15 - 3 - 32 - 34;
                        y -= 8;
                    }
                    // In gameMode 2 seat 2 sits at the top and its badge is cut from the first
                    // 34x26 of the image instead of being mirrored.
                    GameCanvas.drawRegion(g, game.images.currentImage, x - (34 / 2), y, 0, 0, 34, 26);
                    drawArrowButton(g, false, x - this.badgeWidth(panel.ranks[2]) / 2, y + 5, panel.ranks[2]);
                }
                break;
            case 3:
                if (GameCanvas.isLargeScreen()) {
                    x = 280;
                    y = 105;
                } else {
                    x = getScreenWidth() / 2 + 15 + 3 + 32 + 5;
                    y = getScreenHeight() / 2 - 16 - 26 - 8;
                }
                GameCanvas2.drawSpriteFlipped(game.images.currentImage, x, y, 17);
                drawArrowButton(g, false, x - this.badgeWidth(panel.ranks[3]) / 2, y + 5, panel.ranks[3]);
                break;
        }

    }

    /**
     * Widths 24, 18, 20 and 20 for bids 0..3; any other bid gives 0.
     */
    private int badgeWidth(int bid) {
        int len = 0;
        switch (bid) {
            case 0:
                len = 24; // 不叫
                break;
            case 1:
                len = 18; // 1分
                break;
            case 2:
                len = 20; // 2分
                break;
            case 3:
                len = 20; // 3分
                break;
        }
        return len;
    }

    /**
     * Draws a bid button: kind 0 is one region, kinds 1..3 a 5- or 7-pixel digit followed by a 13-
     * or 14-pixel suffix. pressed reads image 28 with its own source offsets, otherwise image 27.
     */
    private void drawArrowButton(Graphics graphics, boolean pressed, int x, int y, int kind) {
        game.uiSprites.getImage(!pressed ? 27 : 28);
        if (!pressed) {
            switch (kind) {
                case 0:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 0, 0, 25 - 1, 13);
                    break;
                case 1:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 38 - 1, 0, 5, 13);
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x + 5, y, 25 - 1, 0, 13, 13);
                    break;
                case 2:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 43 - 1, 0, 7, 13);
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x + 7, y, 25 - 1, 0, 13, 13);
                    break;
                case 3:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 50 - 1, 0, 7, 13);
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x + 7, y, 25 - 1, 0, 13, 13);
                    break;
            }
        } else {
            switch (kind) {
                case 0:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 0, 0, 51 / 2, 14);
                    break;
                case 1:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 39, 0, 5, 14);
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x + 5, y, 51 / 2, 0, 14, 14);
                    break;
                case 2:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 89 / 2, 0, 7, 13);
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x + 7, y, 51 / 2, 0, 14, 14);
                    break;
                case 3:
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x, y, 103 / 2, 0, 7, 13);
                    GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, x + 7, y, 51 / 2, 0, 14, 14);
                    break;
            }
        }
    }

    private void drawTileRow(Graphics graphics, int from, int width, boolean flag, int offset) {
        // Nothing is drawn in gameMode 2. Otherwise panel.extraSize card backs are drawn, width pixels
        // apart, or the blinking group when flag is set.
        if (GameCanvas.gameMode == 2) {
            return;
        }

        int len = from;
        int start = 1;
        if (!flag) {
            game.tileSprites.getImage(6 + offset);
            for (int i = 0; i < panel.extraSize; i++) {
                graphics.drawImage(game.tileSprites.currentImage, i * width + len + offsetX, start + offsetY, 20);
            }
        } else {
            panel.drawBottomCards(graphics, 2, len + offsetX, start + offsetY, width);
        }
    }

    private void drawCursor(Graphics graphics) {
        int screenwidth;
        int starty; //箭头 Y 坐标
        int entire;
        int gap;
        if (GameCanvas.isLargeScreen()) {
            screenwidth = 320;
            starty = 226;
            entire = 17;
            gap = 0;
        } else {
            entire = 17;
            screenwidth = 240;
            starty = 306;
            gap = 0;
        }
        int cardinterval = GameCanvas.isLargeScreen() ? 12 : 12;
        int cardwidth = GameCanvas.isLargeScreen() ? 32 : 32;

        // The cursor wraps if the hand has shrunk under it.
        if (this.cursor >= panel.cardCounts[0]) {
            this.cursor = 0;
        }
        if (this.cursor < 0) {
            this.cursor = panel.cardCounts[0] - 1;
        }

        // Arrow x for the bottom row, centred on the row's width: on a 240-wide screen with 10
        // cards and cursor 0 it is (240 - 120) / 2 - 3 + 4 = 61, drawn 4 pixels further left.
        int i = (screenwidth - cardinterval * (panel.cardCounts[0] > entire ? entire : panel.cardCounts[0]) >> 1) - 3 + this.cursor * cardinterval + 4;
        // 光标在第二行时
        if (this.cursor > entire - 1) {
            i = (screenwidth - (panel.cardCounts[0] - entire) * cardinterval >> 1) - 3 + (this.cursor - entire) * cardinterval + 4;
            starty -= cardwidth;
        }

        // animFrame is reused here as a 0/1 toggle between the two arrow frames.
        this.animFrame++;
        this.animFrame %= 2;
        game.uiSprites.getImage(43);
        GameCanvas.drawRegion(game.uiSprites.currentImage, i - (gap == 1 ? 6 : gap == 0 ? 4 : 7) + offsetX, starty + offsetY, this.animFrame * 11, 0, 11, 14);
        this.cursorShown = true;
    }

    public void drawHand(Graphics graphics) {
        int screenwidth;
        int viewy;
        int jumpValue;
        int boardgap;
        int cardheight;
        if (GameCanvas.isLargeScreen()) {
            screenwidth = 320;
            viewy = ScreenLayout.handYLandscape;
            jumpValue = 17;
            boardgap = 0;
            cardheight = 3;
        } else {
            jumpValue = 17;
            screenwidth = 240;
            viewy = ScreenLayout.handYPortrait;
            boardgap = 0;
            cardheight = 3;
        }
        // cardwidth (12) is the step between cards and cardinterval (32) the height between rows.
        int cardwidth = GameCanvas.isLargeScreen() ? 12 : 12;
        int cardinterval = GameCanvas.isLargeScreen() ? 32 : 32;
        int rowGap = GameCanvas.isLargeScreen() ? 17 : 17;

        this.drawIndex = 0;
        // rowWidth spans the bottom row of at most 17 cards.
        int rowWidth = cardwidth * ((panel.cardCounts[0] > jumpValue ? jumpValue : panel.cardCounts[0]) - 1) + GameCanvas.getCardSize(boardgap)[0];
        int len = (screenwidth - rowWidth) / 2;
        int slot = 0;
        int leftEnd = 0;
        // slot counts non-zero cards; leftEnd ends on the last index before the 18th card, so
        // drawing 0..leftEnd covers exactly the first 17 cards and the rest go in the upper row.
        for (int index = 0; index < panel.handSize + panel.extraSize; index++) {
            if (panel.hand[index] != 0) {
                slot++;
            }
            if (slot == jumpValue) {
                leftEnd = index;
            }
        }
        int imgSpacing = 0;
        int backY;
        int gap;
        // A non-zero currentPlayer outside state 3, or state 15, lowers the hand by 8, uses the
        // tighter 17-pixel row gap, and asks for the background panel.
        if (this.currentPlayer != 0) {
            if (this.currentState != 3) {
                imgSpacing = 1;
                backY = viewy + 8;
                gap = rowGap;
            } else {
                backY = viewy;
                gap = cardinterval;
            }
        } else if (this.currentState == 15) {
            imgSpacing = 1;
            backY = viewy + 8;
            gap = rowGap;
        } else {
            backY = viewy;
            gap = cardinterval;
        }

        // State 41 with a message open draws no background panel.
        if (this.currentState == 41 && this.game.messageActive) {
            imgSpacing = 0;
        }
        int overflow = 0; // 手牌是否分两行
        if (slot > jumpValue) {
            overflow = 1;
            int upperWidth = cardwidth * (panel.cardCounts[0] - jumpValue - 1) + GameCanvas.getCardSize(boardgap)[0];
            drawItemRow(graphics, leftEnd + 1, panel.handSize + panel.extraSize, (screenwidth - upperWidth >> 1) + offsetX, backY - gap + offsetY);
            drawItemRow(graphics, 0, leftEnd + 1, len + offsetX, backY + offsetY);
            if (imgSpacing != 0 && panel.cardCounts[0] > 0) {
                int upperHeight = GameCanvas.getCardSize(boardgap)[1];
                // The upper row's panel is cut to the row gap so it does not cover the lower row.
                if (backY - gap + upperHeight > backY) {
                    upperHeight = gap;
                }
                game.drawPanel(graphics, (screenwidth - upperWidth >> 1) + offsetX, backY - gap + offsetY, upperWidth, upperHeight);
                game.drawPanel(graphics, len + offsetX, backY + offsetY, rowWidth, GameCanvas.getCardSize(boardgap)[1]);
            }
            // During a cuo a panel covers both rows and the cursor card is drawn again on top of
            // it.
            if (this.cuoActive) {
                game.drawPanel(graphics, 0, backY - gap - 5, getScreenWidth(),
                        GameCanvas.getCardSize(boardgap)[1] + 5 + gap + 8);
                // animPhase timeline: up to 15 and from 22 to 27 the cursor card is drawn
                // normally. From 16 to 21 it is replaced by flip frames, two phases per frame.
                // From 22 to 24 sprites 66 to 68 are overlaid when the cuo succeeded.
                if (this.animPhase <= 15 || (this.animPhase >= 22 && this.animPhase < 28)) {
                    if (this.cursor < leftEnd + 1) {
                        drawItemRow(graphics, this.cursor, this.cursor + 1, len + this.cursor * cardwidth, backY);
                    } else {
                        drawItemRow(graphics, this.cursor, this.cursor + 1,
                                (screenwidth - (cardwidth * (panel.cardCounts[0] - jumpValue - 1) + GameCanvas.getCardSize(boardgap)[0]) >> 1) + (this.cursor - leftEnd - 1) * cardwidth, backY - gap);
                    }
                }
                int iconType = 0;
                switch (this.animPhase) {
                    case 16:
                    case 17:
                        iconType = 0;
                        break;
                    case 18:
                    case 19:
                        iconType = 1;
                        break;
                    case 20:
                    case 21:
                        iconType = 2;
                        break;
                    default:
                        break;
                }
                if (this.animPhase > 15 && this.animPhase < 22) {
                    if (this.cursor < leftEnd + 1) {
                        drawCardImage(graphics, len + this.cursor * cardwidth + GameCanvas.getCardSize(boardgap)[0] / 2, backY - (GameCanvas.getCardSize(cardheight)[1] - GameCanvas.getCardSize(boardgap)[1]) / 2, cardheight, iconType);
                    } else {
                        drawCardImage(graphics,
                                (screenwidth - (cardwidth * (panel.cardCounts[0] - jumpValue - 1) + GameCanvas.getCardSize(boardgap)[0]) >> 1) + (this.cursor - leftEnd - 1) * cardwidth
                                + GameCanvas.getCardSize(boardgap)[0] / 2, backY - gap - (GameCanvas.getCardSize(cardheight)[1] - GameCanvas.getCardSize(boardgap)[1]) / 2, cardheight, iconType);
                    }
                }
                if (this.cuoSuccess && this.animPhase >= 22 && this.animPhase <= 24) {
                    game.uiSprites.getImage(66 + (this.animPhase - 22));
                    if (this.cursor < leftEnd + 1) {
                        graphics.drawImage(game.uiSprites.currentImage, len + this.cursor * cardwidth + GameCanvas.getCardSize(boardgap)[0] / 2, backY + GameCanvas.getCardSize(cardheight)[1] / 2, 1 | 0x02);
                    } else {
                        graphics.drawImage(game.uiSprites.currentImage,
                                (screenwidth - (cardwidth * (panel.cardCounts[0] - jumpValue - 1) + GameCanvas.getCardSize(boardgap)[0]) >> 1) + (this.cursor - leftEnd - 1) * cardwidth
                                + GameCanvas.getCardSize(boardgap)[0] / 2, backY - gap + GameCanvas.getCardSize(cardheight)[1] / 2, 1 | 0x02);
                    }
                }
            }
        } else {
            drawItemRow(graphics, 0, panel.handSize + panel.extraSize, len + offsetX, backY + offsetY);
            if (imgSpacing != 0 && panel.cardCounts[0] > 0) {
                game.drawPanel(graphics, len + offsetX, backY + offsetY, rowWidth, GameCanvas.getCardSize(boardgap)[1]);
            }
            if (this.cuoActive) {
                game.drawPanel(graphics, 0, backY - 5, getScreenWidth(),
                        GameCanvas.getCardSize(boardgap)[1] + 5 + 8);

                if (this.animPhase <= 15 || (this.animPhase >= 22 && this.animPhase < 28)) {
                    drawItemRow(graphics, this.cursor, this.cursor + 1, len + this.cursor * cardwidth, backY);
                }

                int kind = 0;
                switch (this.animPhase) {
                    case 16:
                    case 17:
                        kind = 0;
                        break;
                    case 18:
                    case 19:
                        kind = 1;
                        break;
                    case 20:
                    case 21:
                        kind = 2;
                        break;
                    default:
                        break;
                }
                if (this.animPhase > 15 && this.animPhase < 22) {
                    drawCardImage(graphics, len + this.cursor * cardwidth + GameCanvas.getCardSize(boardgap)[0] / 2, backY - (GameCanvas.getCardSize(cardheight)[1] - GameCanvas.getCardSize(boardgap)[1]) / 2, cardheight, kind);
                }

                if (this.cuoSuccess && this.animPhase >= 22 && this.animPhase <= 24) {
                    game.uiSprites.getImage(66 + (this.animPhase - 22));
                    graphics.drawImage(game.uiSprites.currentImage, len + this.cursor * cardwidth + GameCanvas.getCardSize(boardgap)[0] / 2, backY + GameCanvas.getCardSize(cardheight)[1] / 2, 1 | 0x02);
                }
            }
        }
        // The row indicator is drawn only when the hand is split and currentPlayer is 0.
        if (overflow != 0 && currentPlayer == 0) {
            game.uiSprites.getImage(25);
            GameCanvas.drawRegion(graphics, game.uiSprites.currentImage, 1 + offsetX, backY - (GameCanvas.isLargeScreen() ? 20 : 25) + offsetY, sceneIndex * 9, 0, 9, 21);
        }
    }

    // 画出 start 到 end 之间的手牌
    private void drawItemRow(Graphics graphics, int start, int end, int origin, int verticalOffset) {
        // Draws cards start..end-1 from origin rightwards. Zero entries are empty slots and take
        // no space; drawIndex counts the drawn cards so it can be matched with cursor.
        int raisedSize = GameCanvas.isLargeScreen() ? 3 : 3;
        int cardinterval = GameCanvas.isLargeScreen() ? 12 : 12;
        int raisedY = verticalOffset - (raisedSize == 3 ? 8 : 5);
        this.drawIndex = start;

        for (int i = start; i < end; i++) {
            int size = GameCanvas.isLargeScreen() ? 0 : 0;
            int verticalOffsetFix = verticalOffset;
            if (panel.hand[i] != 0) {
                // 光标所在的牌放大抬高
                if (this.drawIndex == this.cursor && this.cursorShown && currentPlayer == 0 && this.currentState != 15 && !game.messageActive && !game.messageActive) {
                    verticalOffsetFix -= (GameCanvas.getCardSize(raisedSize)[1] - GameCanvas.getCardSize(size)[1]) / 2;
                    size = raisedSize;
                }
                // Suits below 4 are drawn with value - 1, and in jokerStyle 1 value 14 flips kind
                // between 0 and 1; suits 4 and 5 are drawn as kinds 1 and 0 at value 13. Negative
                // (marked) entries are drawn at size 3, raised 8 pixels, or 5 for suits 4 and 5.
                if (panel.getSuit(panel.hand[i]) < 4) {
                    if (panel.hand[i] < 0) {
                        if (panel.jokerStyle == 1 && panel.getValue(panel.hand[i]) == 14) {
                            GameCanvas.drawCard(graphics, raisedSize, 1 - panel.getSuit(panel.hand[i]), panel.getValue(panel.hand[i]) - 1, origin, raisedY);
                        } else {
                            GameCanvas.drawCard(graphics, raisedSize, panel.getSuit(panel.hand[i]), panel.getValue(panel.hand[i]) - 1, origin, raisedY);
                        }
                    } else if (panel.jokerStyle == 1 && panel.getValue(panel.hand[i]) == 14) {
                        GameCanvas.drawCard(graphics, size, 1 - panel.getSuit(panel.hand[i]), panel.getValue(panel.hand[i]) - 1, origin, verticalOffsetFix);
                    } else {
                        GameCanvas.drawCard(graphics, size, panel.getSuit(panel.hand[i]), panel.getValue(panel.hand[i]) - 1, origin, verticalOffsetFix);
                    }
                    // Cards advance 12 pixels during play, but spread to cardSpacing in state 3 or
                    // while the cuo runs.
                    if (this.currentState != 3 && !cuoActive) {
                        origin += cardinterval;
                    } else {
                        origin += cardSpacing;
                    }
                } else {
                    switch (panel.getSuit(panel.hand[i])) {
                        case 4:
                            if (panel.hand[i] < 0) {
                                GameCanvas.drawCard(graphics, raisedSize, 1, 13, origin, verticalOffset - 5);
                            } else {
                                GameCanvas.drawCard(graphics, size, 1, 13, origin, verticalOffsetFix);
                            }
                            if (this.currentState != 3 && !cuoActive) {
                                origin += cardinterval;
                                break;
                            }
                            origin += cardSpacing;
                            break;
                        case 5:
                            if (panel.hand[i] < 0) {
                                GameCanvas.drawCard(graphics, raisedSize, 0, 13, origin, verticalOffset - 5);
                            } else {
                                GameCanvas.drawCard(graphics, size, 0, 13, origin, verticalOffsetFix);
                            }
                            if (this.currentState != 3 && !cuoActive) {
                                origin += cardinterval;
                                break;
                            }
                            origin += cardSpacing;
                            break;
                        default:
                            break;
                    }
                }
                this.drawIndex++;
            }
        }
    }

    /**
     * 画座位的轮到提示或者牌标记
     *
     * @param id
     * @param g
     */
    private void drawPlayerMarker(int id, Graphics g) {
        // handCounts per seat: -1 draws nothing, 0 shows the pass marker with its glow, above 0
        // shows the seat's last play.
        int fc = panel.handCounts[id];
        if (fc < 0) {
            return;
        }
        int startX = this.animOffset * 3 + this.offsetX;
        int startY = this.animOffset * 3 + this.offsetY - 8;
        int[] positions;

        // Positions pack x in the low 16 bits and y in the high bits, so 0x00280050 would be x 80,
        // y 40. gameMode 2 swaps entries 2 and 3 of the table.
        if (fc == 0) {
            positions = new int[4];
            if (GameCanvas.isLargeScreen()) {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Layout.glowPosLandscape[i];
                }
                if (GameCanvas.gameMode == 2) {
                    positions[2] = Layout.glowPosLandscape[3];
                    positions[3] = Layout.glowPosLandscape[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Layout.glowPosPortrait[i];
                }
                if (GameCanvas.gameMode == 2) {
                    positions[2] = Layout.glowPosPortrait[3];
                    positions[3] = Layout.glowPosPortrait[2];
                }
            }
            this.game.uiSprites.getImage(37);
            g.drawImage(this.game.uiSprites.currentImage, startX + (positions[id] & 0xffff),
                    startY + (positions[id] >> 16), 1 | 0x02);

            // The glow plays frames 0..3 once, with the turn sound on frame 1; at 4 this returns
            // before counting, so it stays there until glowFrame is reset to 0.
            if (glowFrame[id] > 3) {
                return;
            }
            if (glowFrame[id] == 1) {
                if (id == 0) {
                    GameCanvas2.playSoundOnce(GameCanvas.turnSoundSelf);
                } else {
                    GameCanvas2.playSoundOnce(GameCanvas.turnSoundOther);
                }
            }
            this.game.uiSprites.getImage(5 + glowFrame[id]);
            g.drawImage(this.game.uiSprites.currentImage, startX + (positions[id] & 0xffff),
                    startY + (positions[id] >> 16), 1 | 0x02);

            glowFrame[id]++;
            glowFrame[id] %= 5;

        }

        if (fc > 0) {
            int x = 0;
            int y = 0;
            // Seat 0 lays up to 10 cards per row, the others 6.
            int rowLimit = id == 0 ? 10 : 6;

            positions = new int[4];
            if (GameCanvas.isLargeScreen()) {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Layout.markerPosLandscape[i];
                }
                if (GameCanvas.gameMode == 2) {
                    positions[2] = Layout.markerPosLandscape[3];
                    positions[3] = Layout.markerPosLandscape[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Layout.markerPosPortrait[i];
                }
                if (GameCanvas.gameMode == 2) {
                    positions[2] = Layout.markerPosPortrait[3];
                    positions[3] = Layout.markerPosPortrait[2];
                }
            }
            int dx = positions[id] & 0xffff;
            int dy = positions[id] >> 16;
            x = dx + startX;
            y = dy + startY;
            int yc = 12;
            if (GameCanvas.isLargeScreen()) {
                yc = 12;
            }
            if (panel.hasLastPlay(id)) {
                boolean vertical = false;
                boolean flip = false;
                // Side seats (seat 1, and the right seat: 2 in gameMode 1 or 3 in gameMode 2) lay
                // their cards vertically; seat 1 also flips them.
                if ((id == 1) || (GameCanvas.gameMode == 1 && id == 2) || (GameCanvas.gameMode == 2 && id == 3)) {
                    vertical = true;
                }
                if (id == 1) {
                    flip = true;
                }
                panel.drawCards(g, GameCanvas.isLargeScreen() ? 3 : 3, x, y, id, rowLimit, vertical ? (GameCanvas.isLargeScreen() ? 17 : 17) : yc, true, vertical, flip);
            }
        }
    }

    /**
     * Draws seat kind's cards in a row at size 1 through panel.drawCards.
     */
    public void drawLabel(Graphics g, int x, int y, int kind) {
        int bgWidth = GameCanvas.isLargeScreen() ? 12 : 12;
        int height;
        if (GameCanvas.isLargeScreen()) {
            height = 17;
        } else {
            height = 17;
        }
        panel.drawCards(g, 1, x, y, kind, height, bgWidth, false, false, false);
    }

    // 牌背
    private void drawIntroBlink(Graphics graphics) {
        // State 4: nothing for four paints, then up to three card backs appear one per paint, 13
        // pixels apart; after paint 8 bidding starts.
        if (animFrame < 4) {
            animFrame++;
            return;
        }

        if (animFrame <= 8) {
            //load back card
            game.tileSprites.getImage(6);
            for (int i = 0; i < 3; i++) {
                if (animFrame >= i + 4) {
                    graphics.drawImage(game.tileSprites.currentImage, 3 + i * 13, 1, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        animFrame++;
        if (animFrame > 8) {
            enterState(5);
        }
    }

    /**
     * 画钟表的方法
     */
    private void drawClock(Graphics g, int x, int y) {
        int skipcount = 8;
        int slots = 13;

        // Reads the device clock on each call.
        calendar.setTime(new Date());
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);

        // On minute 0 the chime plays once, and while chimeTicks is at most 210 the method returns
        // before drawing, so the clock is hidden.
        if (curMin == 0) {
            if (chimed == false) {
                GameCanvas2.playSoundOnce(GameCanvas.chimeSound);
                chimed = true;
            }
            this.chimeTicks++;
            if (this.chimeTicks <= 70 * 3) {
                if (this.chimeTicks % 5 >= 0 && this.chimeTicks % 5 < 5) {
                    return;
                }
            }
        } else {
            chimed = false;
        }
        game.uiSprites.getImage(36);
        // Digits are 8-pixel cells of sprite 36, with cell 10 as the separator; the hour digits
        // sit left of it and the minute digits right, the outer ones 1 pixel further apart.
        GameCanvas.drawRegion(g, game.uiSprites.currentImage, x - skipcount / 2, y, skipcount * 10, 0, skipcount, slots);
        GameCanvas.drawRegion(g, game.uiSprites.currentImage, x - skipcount / 2 - skipcount, y, skipcount * (curHour % 10), 0, skipcount, slots);
        GameCanvas.drawRegion(g, game.uiSprites.currentImage, x - skipcount / 2 - skipcount * 2 - 1, y, skipcount * ((curHour < 10) ? 0 : curHour / 10), 0, skipcount, slots);
        GameCanvas.drawRegion(g, game.uiSprites.currentImage, x + skipcount / 2, y, skipcount * ((curMin < 10) ? 0 : curMin / 10), 0, skipcount, slots);
        GameCanvas.drawRegion(g, game.uiSprites.currentImage, x + skipcount / 2 + skipcount + 1, y, skipcount * (curMin % 10), 0, skipcount, slots);
    }

    /**
     * Shows money plus seat 0's counted winnings, so the total moves while the score table counts;
     * nothing is drawn when GameCanvas.showMoney is 0.
     */
    private void drawMoneyText(Graphics g, int x, int y, int anchor) {
        if (GameCanvas.showMoney == 0) return;
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("￥");
        strBuf.append(money + scores[0]);
        GameCanvas.drawOutlinedText(g, strBuf.toString(), x, y, anchor, 0xFCF790, 0x901E14);
        strBuf = null;
    }

    /**
     * Screen slot of a seat: seat 0 is slot 3 (bottom), seat 1 slot 0 (left), seat 2 slot 1 (top)
     * in gameMode 2 or 2 (right) otherwise, seat 3 slot 2. Any other seat gives -1.
     */
    private int mapSlotIndex(int slot) {
        switch (slot) {
            case 0:
                return 3;
            case 1:
                return 0;
            case 2:
                return GameCanvas.gameMode == 2 ? 1 : 2;
            case 3:
                return 2;
        }

        return -1;
    }

    private void drawPlayers(Graphics g) {
        final int markerSize = 25;

        // Small-screen table: one corner image drawn four times, mirrored and rotated into each
        // quarter, then each seat's icon around the centre with its card count above it.
        Image mark = GameCanvas.markBank.getImage(0);
        g.drawImage(mark, 0, 0, 20);//左上
        GameCanvas2.drawSpriteFlipped(mark, 120, 0, 20);
        GameCanvas2.drawSpriteRotated(mark, 0, 160, 20);
        GameCanvas2.drawSprite(mark, 120, 160, 20, 3);
        int mw = 40 + 10 - 10 - 10;
        int mh = 40 + 10 - 10 - 10;
        for (int i = 0; i < getPlayerCount(); i++) {
            int iconHeight = 32;
            int iconWidth = 32;
            int x = 0;
            int y = 0;
            g.setColor(0);// info box bg color
            boolean length = false;
            switch (mapSlotIndex(i)) {
                case 0:  //左边
                    x = getScreenWidth() / 2 - mw / 2 - 3 - iconWidth + offsetX;
                    y = getScreenHeight() / 2 - iconHeight / 2 + offsetY - 8;
                    if (length) {
                        g.fillRect(x, y, markerSize, markerSize);
                    }
                    drawSeatIcon(g, leftAct, x, y, 20);
                    drawSmallNumber(g, panel.cardCounts[1], x + iconWidth / 2, y - 7);
                    break;
                case 1:  //自身
                    x = getScreenWidth() / 2 + offsetX;
                    y = getScreenHeight() / 2 - mh / 2 - 3 - iconWidth + offsetY - 8;
                    if (length) {
                        g.fillRect(x - 12, y, markerSize, markerSize);
                    }
                    drawSeatIcon(g, middleAct, x, y, 17);
                    drawSmallNumber(g, panel.cardCounts[2], x, y - 7);
                    break;
                case 2:  //右边
                    x = getScreenWidth() / 2 + mw / 2 + 3 + offsetX;
                    y = getScreenHeight() / 2 - iconHeight / 2 + offsetY - 8;
                    if (length) {
                        g.fillRect(x, y, markerSize, markerSize);
                    }
                    drawSeatIcon(g, rightAct, x, y, 20);
                    // The right icon counts seat 2's cards in gameMode 1 and seat 3's otherwise.
                    drawSmallNumber(g, GameCanvas.gameMode == 1 ? panel.cardCounts[2] : panel.cardCounts[3], x + iconWidth / 2, y - 7);
                    break;
                case 3:  //下方
                    x = getScreenWidth() / 2 + offsetX;
                    y = getScreenHeight() / 2 + mh / 2 + 3 + offsetY - 8;
                    if (length) {
                        g.fillRect(x - 12, y, markerSize, markerSize);
                    }
                    game.iconSprites.getImage(0);
                    g.drawImage(game.iconSprites.currentImage, x, y, 1 | 16);
                    break;
            }
        }
    }

    /**
     * The icon sprite index is 1 plus the act value, so leftAct, rightAct and middleAct select
     * sprites 1, 2 and 3.
     */
    private void drawSeatIcon(Graphics g, int act, int x, int y, int anchor) {
        game.iconSprites.getImage(1 + act);
        g.drawImage(game.iconSprites.currentImage, x, y, anchor);
    }

    private void paintBoard(Graphics g) {
        boolean landlordScene = GameCanvas.isLargeScreen();
        // Large screens draw the scene background and the animated characters; small ones draw the
        // icon layout of drawPlayers.
        if (landlordScene) {
            int color = 0;
            switch (sceneIndex) {
                case 0:
                    color = 0x302000; break;
                case 1:
                    color = 0x301000; break;
                case 2:
                    color = 0x002030; break;
                case 3:
                    color = 0x103000; break;
            }
            g.setColor(color);
            g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            GameCanvas.backBank.getImage(sceneIndex);
            g.drawImage(GameCanvas.backBank.currentImage, (getScreenWidth() >> 1) + offsetX, offsetY, Graphics.TOP | Graphics.HCENTER);
            // In gameMode 2 the middle character is drawn twice around the bottom-card image:
            // layer 0 before it without advancing the animation (arg 1), layer 1 after it, which
            // advances it. Its frames reload when middleLevel has changed.
            if (GameCanvas.gameMode == 2) {
                if (setVariantIfChanged(1, middleLevel)) {
                    loadAct(1);
                }
                drawActLayer(g, 1, getScreenWidth() / 2 + offsetX, 108 + getActLayout(middleAct, middleLevel)[4] + offsetY, Graphics.LEFT | Graphics.BOTTOM, false, 1);
            }
            // bottom cards area
            g.drawImage(GameCanvas.backBank.getImage(10), (getScreenWidth() >> 1) + offsetX, getScreenHeight() + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
            if (GameCanvas.gameMode == 2) {
                drawActLayer(g, 1, getScreenWidth() / 2 + offsetX, 108 + getActLayout(middleAct, middleLevel)[4] + offsetY, Graphics.LEFT | Graphics.BOTTOM, true, 0);
            }
            // Left and right reload their frames only when their level has changed; the right one
            // is drawn mirrored.
            if (setVariantIfChanged(0, leftLevel)) {
                loadAct(0);
            }
            drawActLayer(g, 0, offsetX - getActLayout(leftAct, leftLevel)[3], 172 + offsetY, Graphics.LEFT | Graphics.BOTTOM, false, 0);
            if (setVariantIfChanged(2, rightLevel)) {
                loadAct(2);
            }
            drawActLayer(g, 2, getScreenWidth() + getActLayout(rightAct, rightLevel)[3] + offsetX, 172 + offsetY, Graphics.RIGHT | Graphics.BOTTOM, true, 0);
            int tableY = 141;
            GameCanvas.backBank.getImage(11);
            g.drawImage(GameCanvas.backBank.currentImage, offsetX, tableY + offsetY, Graphics.LEFT | Graphics.TOP);
            GameCanvas.backBank.getImage(12);
            g.drawImage(GameCanvas.backBank.currentImage, 320 + offsetX, tableY + offsetY, Graphics.RIGHT | Graphics.TOP);
            // remaining card counts of the other seats
            for (int i = 1; i < getPlayerCount(); i++) {
                int numX = 0;
                int numY = 0;
                switch (mapSlotIndex(i)) {
                    case 0:
                        numX = 25 + offsetX;
                        numY = 45 + offsetY;
                        drawSmallNumber(g, panel.cardCounts[1], numX, numY);
                        break;
                    case 1:
                        numX = getScreenWidth() / 2 + 30 + offsetX;
                        numY = 37 + offsetY;
                        drawSmallNumber(g, panel.cardCounts[2], numX, numY);
                        break;
                    case 2:
                        numX = getScreenWidth() - 25 + offsetX;
                        numY = 45 + offsetY;
                        drawSmallNumber(g, GameCanvas.gameMode == 1 ? panel.cardCounts[2] : panel.cardCounts[3], numX, numY);
                        break;
                }
            }
        } else {
            drawPlayers(g);
        }
        // The clock is hidden during loading, dealing and the ending, and on the large gameMode 1
        // table during the result and score table.
        if (GameCanvas.showHud && currentState != 34 && currentState != 17 && currentState != 3 && currentState != 4 && currentState != 36
                && (!landlordScene || GameCanvas.gameMode != 1 || currentState != 23 && currentState != 9)) {
            drawClock(g, (landlordScene && GameCanvas.gameMode == 1 ? getScreenWidth() / 2 : 21) + offsetX,
                    (GameCanvas.gameMode == 1 ? landlordScene ? 2 : 22 : 2) + offsetY);
        }
        // Key 42 (*) switches to the view screen from any state that paints the board.
        switch (GameCanvas2.lastInput) {
            case 42:
                GameCanvas.changeScene(GameCanvas.SCREEN_VIEW);
                if (GameCanvas.isLargeScreen()) refreshSeats(); else initView();
                break;
        }
        if (Flags.testMode) {
            if (actionCodeMode) {
                g.setColor(0xff00ff);
                g.drawString("ID:" + actionCodes[actionCodeIndex], getScreenWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
            }
            switch (GameCanvas2.lastInput) {
                case 35: {
                    actionCodeMode = !actionCodeMode;
                    addSpirit(22);
                } break;
                case 55: {
                    actionCodeIndex++;
                    // Wrapping keeps actionCodeIndex inside actionCodes.
                    if (actionCodeIndex > actionCodes.length - 1) {
                        actionCodeIndex = 0;
                    }
                } break;
            }
        }
    }

    /**
     * Draws the scene's header image at the right edge, and in gameMode 1 also at the left, then
     * the bid value and multiplier.
     */
    private void paintHeader(Graphics g) {
        GameCanvas.backBank.getImage(4 + sceneIndex);
        if (GameCanvas.gameMode == 1) {
            g.drawImage(GameCanvas.backBank.currentImage, -3 + offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(GameCanvas.backBank.currentImage, getScreenWidth() + 3 + offsetX, offsetY, Graphics.RIGHT | Graphics.TOP);
        game.iconBank.getImage(57);
        g.drawImage(game.iconBank.currentImage, getScreenWidth() - 44 + offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        // panel.landlord indexes ranks, so the numbers are skipped while it is -1.
        if (panel.landlord > -1) {
            drawNumber(panel.ranks[panel.landlord], getScreenWidth() - 12 + offsetX, 1 + offsetY, 7, true);
            drawNumber(panel.multiplier, getScreenWidth() - 12 + offsetX, 10 + offsetY, 7, true);
        }
    }

    /**
     * With no card marked, shows the scene's timer icon with 0..3 dots, one more every 5 paints
     * over a 20-paint cycle; with cards marked, three dots over a base line that drop 1 pixel for
     * 5 of every 11 paints.
     */
    private void paintTimer(Graphics g, int x, int y) {
        spinFrame++;
        if (!hasMarkedCards()) {
            game.iconBank.getImage(23);
            GameCanvas.drawRegion(g, game.iconBank.currentImage, x, y + 1, sceneIndex * 10, 0, 10, 7);
            int color = 0;
            switch (sceneIndex) {
                case 0:
                    color = 0xff7800; break;
                case 1:
                    color = 0xf7009d; break;
                case 2:
                    color = 0x00abf7; break;
                case 3:
                    color = 0x76c526; break;
            }
            g.setColor(color);
            spinFrame = spinFrame % 20;
            for (int i = 0; i < spinFrame / 5; i++) {
                g.fillRect(x + 12 + i * 3, y + 5, 2, 2);
            }
        } else {
            // three jumping dots over a base line
            game.iconBank.getImage(24);
            GameCanvas.drawRegion(g, game.iconBank.currentImage, x, y + 6, 0, sceneIndex * 2, 21, 2);
            game.iconBank.getImage(22);
            spinFrame = spinFrame % 11;
            for (int i = 0; i < 3; i++) {
                GameCanvas.drawRegion(g, game.iconBank.currentImage, x + i * 8, y + (spinFrame < 6 ? 0 : 1), sceneIndex * 5, 0, 5, 5);
            }
        }
    }

    private void paintEmpty(Graphics g) {
    }

    /**
     * State 37: a confirming key or -7 ends the game and shows the records.
     */
    private void handleKey(int code) {
        switch (code) {
            case -7:
            case -6:
            case -5:
            case 53:
                game.endGame();
                if (isNewRecord()) {
                    enterState(21);
                } else {
                    enterState(21);
                }
                break;
        }
    }

    /**
     * Animates the winning seat's marker: card frames 52..55 show for markerFrame 0..7 and the
     * avatar from 4, so both overlap on 4..7. markerFrame then rests at 9, leaving avatar 14.
     */
    private void paintSeatMarker(Graphics g, int playerIndex) {
        Image iconAvatar = game.iconBank.getImage(13 + markerFrame / 5 % 2);
        Image card = game.iconBank.getImage(52 + markerFrame / 2 % 4);
        int markerX = 0;
        int markerY = 0;
        switch (playerIndex) {
            case 0: {
                markerX = getScreenWidth() / 2 - 15 - 3 - 16;
                markerY = getScreenHeight() / 2 + 16 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, markerX - 20, markerY, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, markerX, markerY, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
            case 1: {
                markerX = getScreenWidth() / 2;
                markerY = getScreenHeight() / 2 - 8 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, markerX, markerY - 20, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, markerX, markerY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            }
            case 2: {
                markerX = getScreenWidth() / 2 + 15 + 3 + 16;
                markerY = getScreenHeight() / 2 + 16 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, markerX + 20, markerY, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, markerX, markerY, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
            case 3: {
                markerX = getScreenWidth() / 2;
                markerY = getScreenHeight() / 2 + 15 + 3 + 32 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, markerX, markerY + 20, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, markerX, markerY, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
        }
        markerFrame++;
        if (markerFrame >= 9) {
            markerFrame = 9;
        }
    }

    private void paintBlinkArrow(Graphics g, int x, int y, boolean isReverse) {
        game.iconBank.getImage(71);
        if (!isReverse) {
            GameCanvas.drawRegion(g, game.iconBank.currentImage, x, y + 14, (blinkFrame / 2) * 25, 0, 25, 15, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCanvas.drawRegion(g, game.iconBank.currentImage, x, y - 14, (blinkFrame / 2) * 25, 0, 25, 15, Graphics.BOTTOM | Graphics.HCENTER, 3);
        }
        g.drawImage(game.iconBank.getImage(72), x, y, isReverse ? Graphics.BOTTOM | Graphics.HCENTER : Graphics.HCENTER | Graphics.TOP);
        // blinkFrame cycles 0 to 3, and each 25-pixel frame is shown for two calls.
        blinkFrame++;
        blinkFrame = blinkFrame % 4;
    }

    private void paintResult(Graphics g) {
        int height = 0;
        int width = 0;
        // The landlord's screen slot decides where the result marker goes.
        int index = mapSlotIndex(panel.landlord);
        switch (index) {
            case 0:
                width = getScreenWidth() / 2 + 15 + 3 + 16 + 13;
                height = getScreenHeight() / 2 - 30;
                break;
            case 1:
                width = getScreenWidth() / 2 + 13;
                height = getScreenHeight() / 2 - 15 - 3 - 45;
                break;
            case 2:
                width = getScreenWidth() / 2 - 15 - 3 - 16 + 13;
                height = getScreenHeight() / 2 - 30;
                break;
            case 3:
                width = getScreenWidth() / 2 + 13;
                height = getScreenHeight() / 2;
                break;
        }
        // Small screens show the arrow when the landlord's score change is negative, otherwise the
        // landlord's marker.
        if (resultPhase >= 1 && !GameCanvas.isLargeScreen()) {
            if (panel.scoreDeltas[panel.landlord] < 0) {
                // The arrow's final x is arrowSlide + screen width + 13 = screen width + 13 -
                // width. For slot 0 with a 240-pixel screen, width is 167, so the arrow stops at x
                // 86. That is half the width minus 34, the same x paintSeatMarker uses for seat 0.
                paintBlinkArrow(g, arrowSlide + getScreenWidth() + 13, height - 8, false);
            } else {
                paintSeatMarker(g, index);
            }
        }
        // 0: update the seats, 1: slide the arrow in, 2: show the winning side
        switch (resultPhase) {
            case 0: {
                // Phase 0 opens every badge with its seat's score change for 15 paints; gameMode 2
                // swaps badges 2 and 3 to match their screen spots.
                for (int i = 0; i < getPlayerCount(); i++) {
                    setBadgeShown(i, true);
                    setBadgeValue(i, panel.scoreDeltas[i]);
                }
                if (GameCanvas.gameMode == 2) {
                    setBadgeValue(2, panel.scoreDeltas[3]);
                    setBadgeValue(3, panel.scoreDeltas[2]);
                }
                animFrame++;
                if (animFrame >= 15) {
                    animFrame = 0;
                    if (GameCanvas.isLargeScreen()) {
                        resultPhase = 2;
                    } else {
                        resultPhase = 1;
                    }
                }
                break;
            }
            case 1: {
                // The arrow slides 10 pixels per paint until it reaches -width.
                arrowSlide -= 10;
                if (arrowSlide <= -width) {
                    arrowSlide = -width;
                    resultPhase = 2;
                }
                break;
            }
            case 2: {
                String s;
                // A negative score for the current seat selects the first text. It also gives that
                // seat act level 4 and the others level 2, and the levels are reversed otherwise. This
                // runs again on every frame of phase 2.
                if (panel.scoreDeltas[panel.landlord] < 0) {
                    s = "\u519c\u6c11\u80dc\u51fa";
                    setActLevel(panel.landlord, 4);
                    for (int i = 0; i < getPlayerCount(); i++) {
                        if (i != panel.landlord) {
                            setActLevel(i, 2);
                        }
                    }
                } else {
                    s = "\u5730\u4e3b\u80dc\u51fa";
                    setActLevel(panel.landlord, 2);
                    for (int i = 0; i < getPlayerCount(); i++) {
                        if (i != panel.landlord) {
                            setActLevel(i, 4);
                        }
                    }
                }
                GameCanvas.drawShadowText(g, s, getScreenWidth() / 2, getScreenHeight() - 18 - 5, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x024165);
                drawBlink(g, getScreenWidth() / 2 + glyphWidth * 2 + 15, getScreenHeight() - 5 - 8, Graphics.HCENTER | Graphics.TOP, 5);
                break;
            }
        }
    }

    private void paintScoreTable(Graphics g) {
        // The stake per point depends on sceneIndex only in play mode 1. Every other mode uses 100.
        int taskScore = 100;
        if (GameCanvas.playMode == 1) {
            switch (sceneIndex) {
                case 0:
                    taskScore = 100;
                    break;
                case 1:
                    taskScore = 200;
                    break;
                case 2:
                    taskScore = 500;
                    break;
                case 3:
                    taskScore = 1000;
                    break;
            }
        }
        int maxH = 110;

        // The curtain opens 15 pixels per paint in each direction; the table shows from the fourth
        // paint, at half-height 55.
        GameCanvas.drawCurtain(g, getScreenHeight() / 2 - panelHeight, 2 * panelHeight);

        panelHeight += 15;

        if (panelHeight >= maxH / 2) {
            panelHeight = maxH / 2;
            int itemw = 8 * glyphWidth;
            int offx = (getScreenWidth() - itemw) / 4;
            int offy = getScreenHeight() / 2 - maxH / 2 + 10;
            GameCanvas.drawShadowText(g, "\u4eba\u7269", offx + glyphWidth, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
            GameCanvas.drawShadowText(g, "\u5206\u6570", offx * 2 + glyphWidth * (3), offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
            GameCanvas.drawShadowText(g, "\u672c\u5c40\u91d1\u94b1", getScreenWidth() - offx - glyphWidth * 2, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
            offy += 18;
            int index = 0;
            int score = 0;
            int reword = 0;
            int settledSeats = 0;
            // Rows list left, right, then in gameMode 2 the opposite seat, then self; the counting
            // below uses i as a seat number, independent of the row order.
            for (int i = 0; i < getPlayerCount(); i++) {
                switch (i) {
                    case 0: {
                        index = 0;
                        score = panel.scoreDeltas[1];
                        reword = scores[1];
                        break;
                    }
                    case 1: {
                        index = 1;
                        if (GameCanvas.gameMode == 1) {
                            score = panel.scoreDeltas[2];
                            reword = scores[2];
                        } else {
                            score = panel.scoreDeltas[3];
                            reword = scores[3];
                        }
                        break;
                    }
                    case 2: {
                        if (GameCanvas.gameMode == 2) {
                            index = 2;
                            score = panel.scoreDeltas[2];
                            reword = scores[2];
                        } else {
                            index = 3;
                            score = panel.scoreDeltas[0];
                            reword = scores[0];
                        }
                        break;
                    }
                    case 3: {
                        if (GameCanvas.gameMode == 2) {
                            index = 3;
                            score = panel.scoreDeltas[0];
                            reword = scores[0];
                        }
                        break;
                    }
                }
                GameCanvas.drawShadowText(g, seatLabels[index], offx + glyphWidth, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
                GameCanvas.drawShadowText(g, score > 0 ? "+" + score : "" + score, offx * 2 + glyphWidth * (3), offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
                GameCanvas.drawShadowText(g, (reword > 0 ? "+" : "") + reword, getScreenWidth() - offx - glyphWidth * 2, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);

                offy += 18;
                // count the money of each seat towards its final value
                if (panel.scoreDeltas[i] > 0) {
                    scores[i] += taskScore;
                    if (scores[i] >= panel.scoreDeltas[i] * taskScore) {
                        scores[i] = panel.scoreDeltas[i] * taskScore;
                        settledSeats++;
                    }
                } else {
                    scores[i] -= taskScore;
                    if (scores[i] <= panel.scoreDeltas[i] * taskScore) {
                        scores[i] = panel.scoreDeltas[i] * taskScore;
                        settledSeats++;
                    }
                }
            }
            if (resultState == 0) {
                if (GameCanvas.playMode != 0) {
                    GameCanvas.drawShadowText(g, "\u8d4c\u6ce8:" + taskScore + "\u5143/\u5206", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                }
                // settledSeats counts the seats already at their target on this frame, so it reaches
                // the player count only when every seat has finished counting.
                if (settledSeats >= getPlayerCount()) {
                    GameCanvas2.stopSound();
                    // Money plus this round's winnings at 0 or less means bankruptcy in playMode 1
                    // and 2.
                    if (GameCanvas.playMode != 0 && money + scores[0] <= 0) {
                        bankrupt = true;
                    }
                    // Saving (phase 1) happens only when the run goes on: playMode 1 not bankrupt,
                    // or playMode 2 not bankrupt and not finished.
                    if ((GameCanvas.playMode == 1 && !bankrupt) || (GameCanvas.playMode == 2 && !bankrupt && !allBeenLandlord)) {
                        resultState = 1;
                    } else {
                        resultState = 2;
                    }
                }
            }
            if (resultState == 1) {
                animFrame++;
                // startMode runs once, on the first frame of phase 1. Phase 2 follows after five
                // frames, and animFrame is reset for its next user.
                if (animFrame == 1) {
                    game.startMode(GameCanvas.playMode - 1);
                }
                if (animFrame >= 5) {
                    animFrame = 0;
                    resultState = 2;
                }
            }
            // The saved or failed line shows from phase 1 in playMode 1 and 2; a finished, solvent
            // playMode 2 run shows neither.
            if (resultState >= 1 && GameCanvas.playMode != 0) {
                if (GameCanvas.playMode == 1) {
                    GameCanvas.drawShadowText(g, bankrupt ? "\u6e38\u620f\u5df2\u5931\u8d25\uff01" : "\u6e38\u620f\u5df2\u5b58\u50a8\uff01", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                } else if (GameCanvas.playMode == 2) {
                    if (bankrupt) {
                        GameCanvas.drawShadowText(g, "\u6e38\u620f\u5df2\u5931\u8d25\uff01", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                    } else if (!allBeenLandlord) {
                        GameCanvas.drawShadowText(g, "\u6e38\u620f\u5df2\u5b58\u50a8\uff01", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                    }
                }
            }
            if (resultState == 2) {
                if (GameCanvas.playMode == 1) {
                    // A bankrupt playMode 1 run goes to the ending in state 36.
                    if (bankrupt) {
                        resetScores(taskScore);
                        enterState(36);
                        return;
                    }
                    int count = 0;
                    int[] thresholds = GameCanvas.gameMode == 1 ? unlockMoneyLow : unlockMoneyHigh;
                    for (int i = 1; i < 4; i++) {
                        // Each target is checked only while its unlockedScenes flag is false.
                        // The first unreached target that the projected money meets sends play to
                        // state 39.
                        if (moneyBefore + panel.scoreDeltas[0] * taskScore >= thresholds[i - 1] && !unlockedScenes[i - 1]) {
                            count = 1;
                            break;
                        }
                    }
                    if (count != 0) {
                        resetScores(taskScore);
                        enterState(39);
                        return;
                    }
                }
                // Soft keys: records after a finished playMode 2 run, continue when another round
                // may follow in the full game, and back in every case.
                if (allBeenLandlord && GameCanvas.playMode == 2) {
                    if (!bankrupt) {
                        GameCanvas.setLeftSoftKey("\u6392\u884c\u699c", 0xffffff);
                    }
                } else if ((GameCanvas.playMode == 0 || (!bankrupt && GameCanvas.playMode != 0)) && (game.tier >= 2 || game.stage > 2)) {
                    GameCanvas.setLeftSoftKey("\u7ee7\u7eed", 0xffffff);
                }
                GameCanvas.setRightSoftKey("\u8fd4\u56de", 0xffffff);
            }
            if (resultState == 0) {
                drawBlink(g, getScreenWidth() - 15, getScreenHeight() / 2 + maxH / 2 + 15, Graphics.HCENTER | Graphics.TOP, 5);
                switch (GameCanvas2.lastInput) {
                    case -5:
                    case 53: {
                        // skip the counting animation
                        GameCanvas2.stopSound();
                        for (int i = 0; i < getPlayerCount(); i++) {
                            scores[i] = panel.scoreDeltas[i] * taskScore;
                        }
                        break;
                    }
                }
            }
            if (resultState >= 2) {
                switch (game.translateKey(GameCanvas2.lastInput)) {
                    case -7: {
                        // Without the full game this path leaves without resetScores, so
                        // scores keeps its counted values.
                        if (game.tier < 2 && game.stage <= 2) {
                            syncState();
                            GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                            return;
                        }
                        // resetScores folds the round into money before leaving.
                        resetScores(taskScore);
                        if (GameCanvas.playMode == 1) {
                            if (!bankrupt) {
                                enterState(39);
                            } else {
                                GameCanvas2.writeSaveValue(0, 33, GameCanvas.playMode - 1);
                                GameCanvas2.saveRecords();
                                GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                            }
                        } else if (GameCanvas.playMode == 2) {
                            if (allBeenLandlord || bankrupt) {
                                GameCanvas2.writeSaveValue(0, 33, GameCanvas.playMode - 1);
                                GameCanvas2.saveRecords();
                            }
                            GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                        } else if (GameCanvas.playMode == 0) {
                            GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                        }
                        bankrupt = false;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if (game.tier < 2 && game.stage <= 2) {
                            syncState();
                            return;
                        }
                        // A finished playMode 2 run records the score, enters it in the list when
                        // it beats an entry, and shows the records; otherwise a new round is dealt
                        // in state 17.
                        if ((!bankrupt && GameCanvas.playMode != 0) || GameCanvas.playMode == 0) {
                            resetScores(taskScore);
                            if (allBeenLandlord && GameCanvas.playMode == 2) {
                                recordScore();
                                if (isNewRecord()) {
                                    if (GameCanvas.gameMode == 1) {
                                        savedScoresMode1[5] = money;
                                        sortDescending(savedScoresMode1);
                                    } else {
                                        savedScoresMode2[5] = money;
                                        sortDescending(savedScoresMode2);
                                    }
                                    game.saveMode(GameCanvas.gameMode);
                                }

                                dirty = true;
                                enterState(21);
                                GameCanvas2.writeSaveValue(0, 33, GameCanvas.playMode - 1);
                                GameCanvas2.saveRecords();
                                break;
                            }
                            enterState(17);
                        }
                        break;
                    }
                    case 48: {
                        // Test mode: 0 sets money to 50000 and stores it as a record.
                        if (Flags.testMode) {
                            money = 50000;
                            if (GameCanvas.gameMode == 1) {
                                savedScoresMode1[5] = money;
                                sortDescending(savedScoresMode1);
                            } else {
                                savedScoresMode2[5] = money;
                                sortDescending(savedScoresMode2);
                            }
                            game.saveMode(GameCanvas.gameMode);
                            enterState(21);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void resetScores(int taskScore) {
        // money is rebuilt from moneyBefore plus seat 0's score at this stake, not from the counted
        // scores. Both the per-seat round money and every cached key are cleared.
        money = moneyBefore + panel.scoreDeltas[0] * taskScore;
        for (int i = 0; i < getPlayerCount(); i++) {
            scores[i] = 0;
        }
        for (int i = 0; i < badgeSlide.length; i++) {
            badgeSlide[i] = 0;
        }
    }

    private void paintEnding(Graphics g) {
        switch (endingStep) {
            // Bankrupt ending: step 0 opens the message, step 1 waits for the cash-out key, and
            // steps 2 and 3 follow.
            case 0: {
                game.showMessage("\u60a8\u5df2\u7ecf\u8f93\u5149\u4e86\uff01", -1);
                endingStep = 1;
                break;
            }
            case 1: {
                GameCanvas.setLeftSoftKey("\u53d6\u73b0", 0xffffff);
                switch (game.translateKey(GameCanvas2.lastInput)) {
                    case -6:
                    case -5:
                    case 53: {
                        // The cash-out runs only once item 6 is bought; until then the check opens the purchase.
                        // It closes the message, which phase 2 waits for.
                        if (!game.checkBlocked(6)) {
                            game.closeMessage();
                            beginTurn();
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Phases 2 and 3 each wait until game.messageActive clears before showing the next text
                // or leaving.
                if (!game.messageActive) {
                    if (game.tier < 2 && game.stage < 3) {
                        game.showMessage("\u53d6\u73b010W\uff01", 20);
                    } else {
                        game.showMessage("\u53d6\u73b010W\u6740\u56de\u724c\u684c\uff01", 20);
                    }
                    endingStep = 3;
                }
                break;
            }
            case 3: {
                if (!game.messageActive) {
                    // Without the full game this returns to scene 4. Otherwise play restarts
                    // from state 1.
                    if (game.tier < 2 && game.stage < 3) {
                        syncState();
                        GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
                    } else {
                        enterState(1);
                    }
                }
                break;
            }
        }
    }

    /**
     * True when money beats any of the six saved totals; since the list is kept sorted descending,
     * that is the same as beating the last entry.
     */
    private boolean isNewRecord() {
        for (int i = 0; i < 6; i++) {
            if (money > (GameCanvas.gameMode == 1 ? savedScoresMode1[i] : savedScoresMode2[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * State 9: once the result text shows (resultPhase 2), a confirming key opens the score table;
     * -7 only plays the key sound.
     */
    private void handleResultKey(int code) {
        if (resultPhase >= 2) {
            switch (code) {
                case -7: {
                    GameCanvas2.playSoundOnce(GameCanvas.keySound);
                    break;
                }
                case -6:
                case -5:
                case 53: {
                    enterState(23);
                    GameCanvas2.playSoundOnce(GameCanvas.keySound);
                    break;
                }
            }
        }
    }

	/**
	 * The first press of a confirm key only closes the message box and sets keyConfirmed. The
	 * following call, with the box gone, acts on the chosen option. It then clears both
	 * keyConfirmed and pendingAction, so a confirmation fires once.
	 */
	private void handleOkKey(int keyCode) {
		if (game.messageActive) {
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				GameCanvas2.playSoundOnce(GameCanvas.keySound);
				game.closeMessage();
				GameCanvas.keyConfirmed = true;
				break;
			}
		} else if (GameCanvas.keyConfirmed) {
			// Choice 0 runs pendingAction: 1 goes to state 39, 2 shows screen 4, 3
			// quits. Any other choice returns to the previous state.
			if (game.selectedOption == 0) {
				game.resetMessageBox();
				if (this.pendingAction == 1) {
					enterState(39);
				} else if (this.pendingAction == 2) {
					GameCanvas.changeScene(GameCanvas.SCREEN_MAIN);
				} else if (this.pendingAction == 3) {
					GameCanvas2.requestStop();
				}
			} else {
				enterState(this.previousState);
			}
			GameCanvas.keyConfirmed = false;
			this.pendingAction = 0;
		}
	}

	/**
	 * State 35: confirming the final-round message starts play in state 7 and prepares the mode
	 * the same way handleDoubleChoice does.
	 */
	private void handleBackKey(int keyCode) {
		if (game.messageActive) {
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				GameCanvas.keyConfirmed = true;
				game.closeMessage();
				GameCanvas2.playSoundOnce(GameCanvas.keySound);
				break;
			}
		} else if (GameCanvas.keyConfirmed) {
			enterState(7);
			GameCanvas.keyConfirmed = false;
			int seat = GameCanvas.playMode == 0 ? 1 : GameCanvas.playMode == 1 ? 3 : 2;
			if (!game.prepareMode(seat)) {
				game.prepareDefault();
			}
		}
	}

	/**
	 * State 34: confirm starts the deal (state 17) and -7 returns to the table screen. The flags
	 * are set while the message closes and acted on at a later call, once it is gone.
	 */
	private void handlePromptKey(int keyCode) {
		if (game.messageActive) {
			switch (keyCode) {
			case -7:
				GameCanvas.keyCancelled = true;
				game.closeMessage();
				GameCanvas2.playSoundOnce(GameCanvas.keySound);
				break;
			case -6:
			case -5:
			case 53:
				GameCanvas.keyConfirmed = true;
				game.closeMessage();
				GameCanvas2.playSoundOnce(GameCanvas.keySound);
				break;
			}
		} else {
			if (GameCanvas.keyConfirmed) {
				enterState(17);
				GameCanvas.keyConfirmed = false;
			}
			if (GameCanvas.keyCancelled) {
				GameCanvas.changeScene(GameCanvas.SCREEN_TABLE);
				GameCanvas.keyCancelled = false;
			}
		}
	}

	/**
	 * Logical size: 320 x 240 on large screens, 240 x 320 otherwise.
	 */
	public int getScreenWidth() {
		if (GameCanvas.isLargeScreen()) {
			return 320;
		}
		return 240;
	}

	public int getScreenHeight() {
		if (GameCanvas.isLargeScreen()) {
			return 240;
		}
		return 320;
	}

	// 返回 {帧数, 循环起始帧, 资源编号, ?, ?}
	private int[] getActLayout(int act, int level) {
		// For each character 0..11 and level: [0] frame count, [1] frame to loop back to, [2]
		// resource in actBank, [3] horizontal inset for the side seats, [4] vertical shift for the
		// middle seat. Levels 0 and 1 share an entry, and middleSet picks an alternate resource 4
		// higher for characters 0 and 3..11. Example: character 3 at level 4 has 4 frames looping
		// from 2, resource 19 or 23. Any other character leaves all zeros.
		int[] args = new int[5];
		switch (act) {
		case 0:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 4 : 0;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 5 : 1;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 6 : 2;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 7 : 3;
				break;
			}
			args[3] = 7;
			args[4] = 0;
			break;
		case 1:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 8 : 8;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 9 : 9;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 10 : 10;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 11 : 11;
				break;
			}
			args[3] = 1;
			args[4] = 0;
			break;
		case 2:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 12 : 12;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 13 : 13;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 14 : 14;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 15 : 15;
				break;
			}
			args[3] = 5;
			args[4] = 0;
			break;
		case 3:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 20 : 16;
				break;
			case 2:
				args[0] = 5;
				args[1] = 0;
				args[2] = middleSet ? 21 : 17;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 22 : 18;
				break;
			case 4:
				args[0] = 4;
				args[1] = 2;
				args[2] = middleSet ? 23 : 19;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 4:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 28 : 24;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 29 : 25;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 30 : 26;
				break;
			case 4:
				args[0] = 3;
				args[1] = 1;
				args[2] = middleSet ? 31 : 27;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 5:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 36 : 32;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 37 : 33;
				break;
			case 3:
				args[0] = 3;
				args[1] = 0;
				args[2] = middleSet ? 38 : 34;
				break;
			case 4:
				args[0] = 4;
				args[1] = 2;
				args[2] = middleSet ? 39 : 35;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 6:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 44 : 40;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 45 : 41;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 46 : 42;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 47 : 43;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 7:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 52 : 48;
				break;
			case 2:
				args[0] = 6;
				args[1] = 0;
				args[2] = middleSet ? 53 : 49;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 54 : 50;
				break;
			case 4:
				args[0] = 4;
				args[1] = 0;
				args[2] = middleSet ? 55 : 51;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 8:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 60 : 56;
				break;
			case 2:
				args[0] = 4;
				args[1] = 0;
				args[2] = middleSet ? 61 : 57;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 62 : 58;
				break;
			case 4:
				args[0] = 7;
				args[1] = 0;
				args[2] = middleSet ? 63 : 59;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 9:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 68 : 64;
				break;
			case 2:
				args[0] = 4;
				args[1] = 0;
				args[2] = middleSet ? 69 : 65;
				break;
			case 3:
				args[0] = 4;
				args[1] = 2;
				args[2] = middleSet ? 70 : 66;
				break;
			case 4:
				args[0] = 4;
				args[1] = 0;
				args[2] = middleSet ? 71 : 67;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 10:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 76 : 72;
				break;
			case 2:
				args[0] = 5;
				args[1] = 0;
				args[2] = middleSet ? 77 : 73;
				break;
			case 3:
				args[0] = 3;
				args[1] = 0;
				args[2] = middleSet ? 78 : 74;
				break;
			case 4:
				args[0] = 4;
				args[1] = 0;
				args[2] = middleSet ? 79 : 75;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 11:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = middleSet ? 84 : 80;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 85 : 81;
				break;
			case 3:
				args[0] = 3;
				args[1] = 0;
				args[2] = middleSet ? 86 : 82;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = middleSet ? 87 : 83;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		}
		return args;
	}

	/**
	 * Image sheet of each character 0..11; any other value gives null.
	 */
	private ImageBank getActSheet(int act) {
		ImageBank sheet = null;
		switch (act) {
		case 0:
			sheet = game.roleSheet0;
			break;
		case 1:
			sheet = game.roleSheet1;
			break;
		case 2:
			sheet = game.roleSheet2;
			break;
		case 3:
			sheet = game.roleSheet3;
			break;
		case 4:
			sheet = game.roleSheet4;
			break;
		case 5:
			sheet = game.roleSheet5;
			break;
		case 6:
			sheet = game.roleSheet6;
			break;
		case 7:
			sheet = game.roleSheet7;
			break;
		case 8:
			sheet = game.roleSheet8;
			break;
		case 9:
			sheet = game.roleSheet9;
			break;
		case 10:
			sheet = game.roleSheet10;
			break;
		case 11:
			sheet = game.roleSheet11;
			break;
		}
		return sheet;
	}

	// 角色专用图块数，超出部分取公共图块
	private byte getActOffset(int act) {
		// Tile ids below this count come from the character's own sheet; higher ids come from
		// game.sharedSheet at id - count. Example: character 2 has 15, so id 20 reads shared tile
		// 5.
		int offset = 0;
		switch (act) {
		case 0:
			offset = 24;
			break;
		case 1:
			offset = 18;
			break;
		case 2:
			offset = 15;
			break;
		case 3:
			offset = 20;
			break;
		case 4:
			offset = 17;
			break;
		case 5:
			offset = 28;
			break;
		case 6:
			offset = 21;
			break;
		case 7:
			offset = 26;
			break;
		case 8:
			offset = 18;
			break;
		case 9:
			offset = 36;
			break;
		case 10:
			offset = 27;
			break;
		case 11:
			offset = 29;
			break;
		}
		return (byte) offset;
	}

	// type: 0 左 1 中 2 右（右边水平镜像绘制）
	private void drawActLayer(Graphics g, int type, int x, int y, int anc,
			boolean dir, int arg) {
		// Each frame lasts TICKS_PER_FRAME ticks, but the tick wraps at frames * 3 - 1, so the
		// spacing varies: with 2 frames the tick runs 0..4 and the frame changes at 3 and at 0,
		// after 3 and 2 calls in turn.
		final int TICKS_PER_FRAME = 3;
		Image tile = null;
		int offset = 0;
		int count = 0;
		int frameCount = 0;
		ImageBank sheet = null;
		int loopStart = 0;
		int offset3 = 0;
		switch (type) {
		case 0:
			leftTick++;
			leftTick %= (getActLayout(leftAct, leftLevel)[0] * TICKS_PER_FRAME) - 1;
			offset = getActOffset(leftAct);
			count = leftImageIds[leftFrame].length;
			sheet = getActSheet(leftAct);
			frameCount = getActLayout(leftAct, leftLevel)[0];
			loopStart = getActLayout(leftAct, leftLevel)[1];
			for (int i = 0; i < count; i++) {
				int sharedId = leftImageIds[leftFrame][i] - offset;
				if (sharedId < 0) {
					tile = sheet.getImage(leftImageIds[leftFrame][i]);
					offset3 = 1;
				} else {
					tile = game.sharedSheet.getImage(sharedId);
					offset3 = 1;
				}
				// Flag bits 0-1 choose the transform: 0 as is, 1 flipped, 2 rotated, 3 drawSprite
				// with 3.
				if ((leftFlags[leftFrame][i] & 0x03) == 0) {
					g.drawImage(tile, x + leftX[leftFrame][i], y
							+ leftY[leftFrame][i], anc);
				} else if ((leftFlags[leftFrame][i] & 0x03) == 1) {
					GameCanvas2.drawSpriteFlipped(tile, x + leftX[leftFrame][i], y
							+ leftY[leftFrame][i], anc);
				} else if ((leftFlags[leftFrame][i] & 0x03) == 2) {
					GameCanvas2.drawSpriteRotated(tile, x + leftX[leftFrame][i], y
							+ leftY[leftFrame][i], anc);
				} else if ((leftFlags[leftFrame][i] & 0x03) == 3) {
					GameCanvas2.drawSprite(tile, x + leftX[leftFrame][i],
							y + leftY[leftFrame][i], anc, 3);
				}
			}
			if (leftTick % TICKS_PER_FRAME == 0) {
				leftFrame++;
				if (leftFrame > frameCount - 1) {
					leftFrame = loopStart;
				}
			}
			// The modulo keeps the frame inside the current level's count after a level change
			// with fewer frames.
			leftFrame %= frameCount;
			break;
		case 1:
			offset = getActOffset(middleAct);
			count = middleImageIds[middleFrame].length;
			sheet = getActSheet(middleAct);
			frameCount = getActLayout(middleAct, middleLevel)[0];
			loopStart = getActLayout(middleAct, middleLevel)[1];
			for (int i = 0; i < count; i++) {
				int sharedId = middleImageIds[middleFrame][i] - offset;
				if (sharedId < 0) {
					tile = sheet.getImage(middleImageIds[middleFrame][i]);
					offset3 = 1;
				} else {
					tile = game.sharedSheet.getImage(sharedId);
					offset3 = 1;
				}
				offset3 = 0;
				// 第 3 位决定图块画在前层还是后层
				int layer = middleFlags[middleFrame][i] >> 2 & 1;
				// dir selects the layer: false draws layer-0 tiles, true layer-1 tiles, so two
				// calls build the middle character around whatever is drawn between them.
				if ((dir && layer == 1) || (!dir && layer == 0)) {
					if ((middleFlags[middleFrame][i] & 0x03) == 0) {
						g.drawImage(tile, x + middleX[middleFrame][i], y
								+ middleY[middleFrame][i], anc);
					} else if ((middleFlags[middleFrame][i] & 0x03) == 1) {
						GameCanvas2.drawSpriteFlipped(tile, x
								+ middleX[middleFrame][i], y
								+ middleY[middleFrame][i], anc);
					} else if ((middleFlags[middleFrame][i] & 0x03) == 2) {
						GameCanvas2.drawSpriteRotated(tile, x
								+ middleX[middleFrame][i], y
								+ middleY[middleFrame][i], anc);
					} else if ((middleFlags[middleFrame][i] & 0x03) == 3) {
						GameCanvas2.drawSprite(tile, x
								+ middleX[middleFrame][i], y
								+ middleY[middleFrame][i], anc, 3);
					}
				}
			}
			// arg 1 draws without advancing, so the two passes of one paint advance the animation
			// once.
			if (arg == 1) {
				return;
			}
			middleTick++;
			middleTick %= (getActLayout(middleAct, middleLevel)[0] * TICKS_PER_FRAME) - 1;
			if (middleTick % TICKS_PER_FRAME == 0) {
				middleFrame++;
				if (middleFrame > frameCount - 1) {
					middleFrame = loopStart;
				}
			}
			middleFrame %= frameCount;
			break;
		case 2:
			rightTick++;
			rightTick %= (getActLayout(rightAct, rightLevel)[0] * TICKS_PER_FRAME) - 1;
			offset = getActOffset(rightAct);
			count = rightImageIds[rightFrame].length;
			sheet = getActSheet(rightAct);
			frameCount = getActLayout(rightAct, rightLevel)[0];
			loopStart = getActLayout(rightAct, rightLevel)[1];
			for (int i = 0; i < count; i++) {
				int sharedId = rightImageIds[rightFrame][i] - offset;
				if (sharedId < 0) {
					tile = sheet.getImage(rightImageIds[rightFrame][i]);
					offset3 = 1;
				} else {
					tile = game.sharedSheet.getImage(sharedId);
					offset3 = 1;
				}
				// The right character is the mirror image: offsets are subtracted and each
				// transform is swapped with its mirrored pair, 0 with 1 and 2 with 3.
				if ((rightFlags[rightFrame][i] & 0x03) == 0) {
					GameCanvas2.drawSpriteFlipped(tile, x - rightX[rightFrame][i],
							y + rightY[rightFrame][i], anc);
				} else if ((rightFlags[rightFrame][i] & 0x03) == 1) {
					g.drawImage(tile, x - rightX[rightFrame][i], y
							+ rightY[rightFrame][i], anc);
				} else if ((rightFlags[rightFrame][i] & 0x03) == 2) {
					GameCanvas2.drawSprite(tile, x
							- rightX[rightFrame][i], y
							+ rightY[rightFrame][i], anc, 3);
				} else if ((rightFlags[rightFrame][i] & 0x03) == 3) {
					GameCanvas2.drawSpriteRotated(tile, x - rightX[rightFrame][i],
							y + rightY[rightFrame][i], anc);
				}
			}
			if (rightTick % TICKS_PER_FRAME == 0) {
				rightFrame++;
				if (rightFrame > frameCount - 1) {
					rightFrame = loopStart;
				}
			}
			rightFrame %= frameCount;
			break;
		}
	}

	/**
	 * Returns true and stores newValue when it differs from the cached level, telling paintBoard
	 * to reload. Index 0 uses leftCached, 1 rightCached and 2 middleCached; paintBoard passes 1
	 * with middleLevel and 2 with rightLevel, so each cache follows one character.
	 */
	private boolean setVariantIfChanged(int index, int newValue) {
		boolean equals = false;
		switch (index) {
		case 0:
			if (leftCached == newValue) {
				equals = false;
			} else {
				leftCached = newValue;
				equals = true;
			}
			break;
		case 1:
			if (rightCached == newValue) {
				equals = false;
			} else {
				rightCached = newValue;
				equals = true;
			}
			break;
		case 2:
			if (middleCached == newValue) {
				equals = false;
			} else {
				middleCached = newValue;
				equals = true;
			}
			break;
		}
		return equals;
	}

	public void loadAct(int type) {
		DataInputStream dis = null;
		// Loads one character's frames: 0 left, 2 right, 1 middle. The resource holds, per frame,
		// a tile count byte and then for each tile an id byte, a flag byte and x and y shorts; the
		// frame counter is reused as the row index and reset to 0 afterwards.
		int lines = 0;
		try {
			if (type == 0) {
				// middleSet must be set before the resource number is looked up, because it
				// selects the middle set for characters 0 and 3 to 11.
				middleSet = false;
				int resId = getActLayout(leftAct, leftLevel)[2];
				dis = new DataInputStream(game.actBank.seekStream(resId));
				int count = getActLayout(leftAct, leftLevel)[0];
				leftFrame = 0;
				while (leftFrame < count) {
					lines = dis.readByte();
					leftImageIds[leftFrame] = new byte[lines];
					leftFlags[leftFrame] = new byte[lines];
					leftX[leftFrame] = new short[lines];
					leftY[leftFrame] = new short[lines];
					for (int i = 0; i < lines; i++) {
						leftImageIds[leftFrame][i] = dis.readByte();
						leftFlags[leftFrame][i] = dis.readByte();
						leftX[leftFrame][i] = dis.readShort();
						leftY[leftFrame][i] = dis.readShort();
					}
					leftFrame++;
				}
				leftFrame = 0;
				Logger.log("load left act ok !!!!!!!!!!!!!!!");
			} else if (type == 2) {
				middleSet = false;
				int resId = getActLayout(rightAct, rightLevel)[2];
				dis = new DataInputStream(game.actBank.seekStream(resId));
				int count = getActLayout(rightAct, rightLevel)[0];
				rightFrame = 0;
				while (rightFrame < count) {
					lines = dis.readByte();
					rightImageIds[rightFrame] = new byte[lines];
					rightFlags[rightFrame] = new byte[lines];
					rightX[rightFrame] = new short[lines];
					rightY[rightFrame] = new short[lines];
					for (int i = 0; i < lines; i++) {
						rightImageIds[rightFrame][i] = dis.readByte();
						rightFlags[rightFrame][i] = dis.readByte();
						rightX[rightFrame][i] = dis.readShort();
						rightY[rightFrame][i] = dis.readShort();
					}
					rightFrame++;
				}
				rightFrame = 0;
				Logger.log("load right act ok !!!!!!!!!!!!!!!");
			} else if (type == 1) {
				middleSet = true;
				int resId = getActLayout(middleAct, middleLevel)[2];
				dis = new DataInputStream(game.actBank.seekStream(resId));
				int count = getActLayout(middleAct, middleLevel)[0];
				middleFrame = 0;
				while (middleFrame < count) {
					lines = dis.readByte();
					middleImageIds[middleFrame] = new byte[lines];
					middleFlags[middleFrame] = new byte[lines];
					middleX[middleFrame] = new short[lines];
					middleY[middleFrame] = new short[lines];
					for (int i = 0; i < lines; i++) {
						middleImageIds[middleFrame][i] = dis.readByte();
						middleFlags[middleFrame][i] = dis.readByte();
						middleX[middleFrame][i] = dis.readShort();
						middleY[middleFrame][i] = dis.readShort();
					}
					middleFrame++;
				}
				middleFrame = 0;
				Logger.log("load middle act ok !!!!!!!!!!!!!!!");
			}
		} catch (Exception e) {
			// A failure is only logged; rows already read stay in place.
			Logger.log(e.getMessage());
		} finally {
			try {
				// closeStream runs only if the stream was opened. It is skipped when
				// seekStream fails.
				if (dis != null) {
					dis.close();
					game.actBank.closeStream();
				}
			} catch (Exception e) {
				Logger.log(e.getMessage());
			}
		}
	}

	/**
	 * Draws a two-frame 14x8 arrow with a 6x9 mark bobbing 1 pixel above it; index 3 and 5 pick
	 * marks at source x 6 and 12, any other index x 0. blinkPhase is shared, so every extra call
	 * in a paint speeds the blink.
	 */
	public void drawBlink(Graphics g, int x, int y, int anchor, int index) {
		GameCanvas.drawRegion(g, game.iconSheet.getImage(2), x, y,
				blinkPhase / 2 * 14, 0, 14, 8, anchor);
		Image img = game.iconSheet.getImage(3);
		int offset = 0;
		switch (index) {
		case 3:
			offset = 6;
			break;
		case 5:
			offset = 12;
			break;
		}
		GameCanvas.drawRegion(g, img, x, y - 10 + blinkPhase / 2, offset, 0, 6, 9,
				anchor);
		blinkPhase++;
		blinkPhase %= 4;
		img = null;
	}

    /**
     * Plays images 64..67 once, each for two paints, after something sets flashing.
     */
    private void drawFlash(Graphics g, int x, int y, int anchor) {
        if (!this.flashing) {
            return;
        }
        this.game.uiImages.getImage(64 + this.flashFrame / 2);
        g.drawImage(this.game.uiImages.currentImage, x, y, anchor);
        ++this.flashFrame;
        if (this.flashFrame > 6) {
            this.flashing = false;
            this.flashFrame = 0;
        }
    }

    /**
     * Clamps spiritGauge to 0..22. 22 is the full inner width of the 24-pixel gauge drawn by
     * drawProgressBar: drawRect spans 23, leaving x+1..x+22 inside.
     */
    private void addSpirit(int i) {
        this.spiritGauge += i;
        if (this.spiritGauge >= 22) {
            this.spiritGauge = 22;
        } else if (this.spiritGauge <= 0) {
            this.spiritGauge = 0;
        }
    }

    /**
     * This is meant to run twice per frame. With gaugePass it draws the gauge; the other pass draws
     * the overlay and advances gaugeFrame. gaugeFrame cycles 0..5 and only moves in the second
     * pass, so calling it once per frame with only one flag would freeze or double the animation.
     */
    private void drawSpiritGauge(Graphics g, boolean gaugePass) {
        int gaugeY;
        int gaugeX;
        int centerX = this.getScreenWidth() / 2;
        if (GameCanvas.isLargeScreen()) {
            gaugeX = centerX + 85 + this.offsetX;
            gaugeY = 190 + this.offsetY;
        } else {
            gaugeX = centerX + 16 + 5 + this.offsetX;
            gaugeY = 197 + this.offsetY - 8;
        }
        // A full gauge moves cuoState to 1, which is the only state startCuo accepts.
        if (this.spiritGauge >= 22) {
            this.cuoState = 1;
        }
        if (gaugePass) {
            if (this.cuoState > 0) {
                // gaugeFrame % 4 picks one of four 25-pixel frame columns, % 2 picks one of two
                // 11-pixel rows, and / 2 gives the bar colour index 0..2. For example, gaugeFrame
                // 5 gives column 25, row 11 and index 2.
                GameCanvas.drawRegion(g, this.game.uiImages.getImage(10), gaugeX, gaugeY, this.gaugeFrame % 4 * 25, 0, 25, 28, 4 | 0x20);
                // cuoState 3 is set by startCuo. It stops the blink marker.
                if (this.cuoState != 3) {
                    this.drawBlink(g, gaugeX + 25 + 7, gaugeY - 5, 17, 3);
                }
                GameCanvas.drawRegion(g, this.game.uiImages.getImage(11), gaugeX + 1, gaugeY - 14, 0, this.cuoState > 0 ? this.gaugeFrame % 2 * 11 : 0, 23, 11);
            }
            this.drawProgressBar(g, gaugeX, gaugeY, 24, this.cuoState, this.spiritGauge, this.gaugeFrame / 2);
        }
        // the gauge pass ends here; the overlay pass below also advances the animation
        if (gaugePass) {
            return;
        }
        if (this.cuoState >= 2) {
            // For phases 2..14 the two images jitter by gaugeFrame % 2. From phase 15 on, they sit
            // 30 pixels apart on each side of centre.
            if (this.animPhase > 1) {
                g.drawImage(this.game.uiImages.getImage(15), centerX + (this.animPhase < 15 ? this.gaugeFrame % 2 : -30), this.getScreenHeight() / 2 + (this.animPhase < 15 ? this.gaugeFrame % 2 : 0) - 8, 1 | 2);
                g.drawImage(this.game.uiImages.getImage(16), centerX + 2 - (this.animPhase < 15 ? this.gaugeFrame % 2 : -30), this.getScreenHeight() / 2 - (this.animPhase < 15 ? this.gaugeFrame % 2 : 0) - 8, 1 | 2);
            }
            // During phases 2..14, two to five pairs of chips are scattered at random beside the
            // two images on every paint.
            if (this.animPhase > 1 && this.animPhase < 15) {
                int chipCount = GameCanvas2.randomInt(2, 5);
                for (int i = 0; i < chipCount; ++i) {
                    this.drawChip(g, GameCanvas2.randomInt(centerX - 30, centerX - 20), GameCanvas2.randomInt(this.getScreenHeight() / 2 - 25, this.getScreenHeight() / 2 + 25) - 8, GameCanvas2.randomInt(0, 5));
                    this.drawChip(g, GameCanvas2.randomInt(centerX + 20, centerX + 30), GameCanvas2.randomInt(this.getScreenHeight() / 2 - 25, this.getScreenHeight() / 2 + 25) - 8, GameCanvas2.randomInt(0, 5));
                }
            }
            if (this.animPhase == 1) {
                this.game.drawBanner(g, 0, this.getScreenHeight() / 2 - 8 - 9 - 2, this.getScreenWidth(), 22);
                // cuoRank indexes both cardNames and allowedRanks, which are both 15 long. Allowed
                // entries use the first colour pair.
                GameCanvas.drawOutlinedText(g, this.cardNames[this.cuoRank], centerX, this.getScreenHeight() / 2 - 8 - 9, 1 | 0x10, this.allowedRanks[this.cuoRank] ? 16773120 : 15569214, this.allowedRanks[this.cuoRank] ? 13699584 : 5970688);
                this.game.drawArrow(g, centerX - 18 - 5 - this.gaugeFrame % 2, this.getScreenHeight() / 2 - 8 - 9 + 4, 17, 0, 0);
                this.game.drawArrow(g, centerX + 18 + 5 + this.gaugeFrame % 2, this.getScreenHeight() / 2 - 8 - 9 + 4, 17, 1, 0);
                GameCanvas.setLeftSoftKey("\u786e\u5b9a", 16777215);
                GameCanvas.setRightSoftKey("\u53d6\u6d88", 16777215);
            }
        }
        this.gaugeFrame += 1;
        this.gaugeFrame %= 6;
    }

    /**
     * idx 0..5 picks a horizontal strip of image 31 by its start y and height; any other value
     * draws a strip of height 0.
     */
    private void drawChip(Graphics g, int dx, int dy, int idx) {
        int cy = 0;
        int ch = 0;
        switch (idx) {
            case 0: {
                cy = 0;
                ch = 3;
                break;
            }
            case 1: {
                cy = 3;
                ch = 5;
                break;
            }
            case 2: {
                cy = 8;
                ch = 7;
                break;
            }
            case 3: {
                cy = 15;
                ch = 11;
                break;
            }
            case 4: {
                cy = 26;
                ch = 9;
                break;
            }
            case 5: {
                cy = 35;
                ch = 15;
                break;
            }
            default: {
                break;
            }
        }
        // The drawn image is read from uiImages.currentImage after getImage, so the call has to come
        // first.
        this.game.uiImages.getImage(31);
        GameCanvas.drawRegion(g, this.game.uiImages.currentImage, dx, dy, 0, cy, 15, ch, 1 | 2);
    }

    /**
     * Draws the gauge as a frame, a shadow and a three-line bar. Types 1 and 3 colour the whole
     * bar by idx 0..2, type 2 uses one fixed pair, and types 0 and 2 then draw progress pixels
     * from the left.
     */
    public void drawProgressBar(Graphics g, int x, int y, int width, int type, int progress, int idx) {
        int col = 16777215;
        int barCol = 12387589;
        int hlCol = 16711680;
        switch (type) {
            case 1: {
                switch (idx) {
                    case 0: {
                        barCol = 12754269;
                        hlCol = 16772180;
                        break;
                    }
                    case 1: {
                        barCol = 14073234;
                        hlCol = 16773772;
                        break;
                    }
                    case 2: {
                        barCol = 16777215;
                        hlCol = 16777215;
                    }
                }
                break;
            }
            case 2: {
                barCol = 1472278;
                hlCol = 54237;
                break;
            }
            case 3: {
                switch (idx) {
                    case 0: {
                        barCol = 1365504;
                        hlCol = 3407857;
                        break;
                    }
                    case 1: {
                        barCol = 11073008;
                        hlCol = 12517372;
                        break;
                    }
                    case 2: {
                        barCol = 16777215;
                        hlCol = 16777215;
                    }
                }
            }
        }
        g.setColor(col);
        g.drawRect(x, y, width - 1, 4);
        g.setColor(0);
        g.drawLine(x + 1, y + 5, x + width, y + 5);
        g.drawLine(x + width, y + 1, x + width, y + 5);
        if (type == 0) {
            g.setColor(0);
            g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
            g.drawLine(x + 1, y + 1, x + 1, y + 5 - 2);
        } else {
            g.setColor(barCol);
            g.drawLine(x + 1, y + 1, x + 1 + width - 3, y + 1);
            g.drawLine(x + 1, y + 3, x + 1 + width - 3, y + 3);
            g.setColor(hlCol);
            g.drawLine(x + 1, y + 2, x + 1 + width - 3, y + 2);
        }
        if (type == 0 || type == 2) {
            if (progress > 0) {
                g.setColor(10775822);
                g.drawLine(x + 1, y + 1, x + 1 + progress - 1, y + 1);
                g.drawLine(x + 1, y + 3, x + 1 + progress - 1, y + 3);
                g.setColor(16770048);
                g.drawLine(x + 1, y + 2, x + 1 + progress - 1, y + 2);
            }
        }
    }

    /**
     * Image index is suit * 3 + type; drawHand passes suit 3 and types 0..2, giving images 9..11
     * for the flip.
     */
    public void drawCardImage(Graphics g, int x, int y, int suit, int type) {
        this.game.cardImages.getImage(suit * 3 + type);
        g.drawImage(this.game.cardImages.currentImage, x, y, 17);
    }

    public void startCuo() {
        // This does nothing unless the gauge has filled (cuoState 1). It then moves to state 3
        // and empties the gauge.
        if (this.cuoState == 1) {
            this.cardSpacing = GameCanvas.isLargeScreen() ? 12 : 12;
            this.cuoActive = true;
            this.spiritGauge = 0;
            this.cuoState = 3;
        }
    }

    /**
     * Cash-out from the bankrupt ending: the match is reset, money is set to 100000 and
     * paintEnding moves on to step 2.
     */
    public void beginTurn() {
        this.game.resetMatch();
        this.endingStep = 2;
        this.money = 100000;
    }

    /**
     * Shifts the first five entries of the score history down one and puts this run at the front:
     * (money - 5000) / 1000, or 0 when that is negative. Example: 23500 money scores 18.
     * scoreTotal adds it, is capped at 100, and both are saved.
     */
    public void recordScore() {
        for (int i = 4; i > 0; --i) {
            this.game.scoreHistory[i] = this.game.scoreHistory[i - 1];
        }
        if ((this.money - 5000) / 1000 < 0) {
            this.game.scoreHistory[0] = 0;
            this.game.scoreTotal += 0;
        } else {
            this.game.scoreHistory[0] = (this.money - 5000) / 1000;
            this.game.scoreTotal += (this.money - 5000) / 1000;
        }
        if (this.game.scoreTotal > 100) {
            this.game.scoreTotal = 100;
        }
        this.game.saveScores();
    }

    public void paintSelectMenu(Graphics g) {
        this.game.drawBackground(0);
        // Opponent select: -2/56 and -1/50 step the selected column's character with wrapIncrement
        // or wrapDecrement (limit 12) and reload it; -3/52 and -4/54 move between columns.
        switch (this.game.translateKey(GameCanvas2.lastInput)) {
            case -2: 
            case 56: {
                // opponentColumn is the selected column. Outside mode 2 there are only two columns, so
                // column 1 is the right opponent.
                switch (this.opponentColumn) {
                    case 0: {
                        leftAct = GameCanvas2.wrapIncrement(leftAct, 12, true);
                        this.loadAct(0);
                        break;
                    }
                    case 1: {
                        if (GameCanvas.gameMode == 2) {
                            middleAct = GameCanvas2.wrapIncrement(middleAct, 12, true);
                            // The middle character skips 1 and 2: stepping up onto them gives 3,
                            // stepping down gives 0.
                            switch (middleAct) {
                                case 1: 
                                case 2: {
                                    middleAct = 3;
                                }
                            }
                            this.loadAct(1);
                            break;
                        }
                        rightAct = GameCanvas2.wrapIncrement(rightAct, 12, true);
                        this.loadAct(2);
                        break;
                    }
                    case 2: {
                        rightAct = GameCanvas2.wrapIncrement(rightAct, 12, true);
                        this.loadAct(2);
                    }
                }
                break;
            }
            case -1: 
            case 50: {
                switch (this.opponentColumn) {
                    case 0: {
                        leftAct = GameCanvas2.wrapDecrement(leftAct, 12, true);
                        this.loadAct(0);
                        break;
                    }
                    case 1: {
                        if (GameCanvas.gameMode == 2) {
                            middleAct = GameCanvas2.wrapDecrement(middleAct, 12, true);
                            switch (middleAct) {
                                case 1: 
                                case 2: {
                                    middleAct = 0;
                                }
                            }
                            this.loadAct(1);
                            break;
                        }
                        rightAct = GameCanvas2.wrapDecrement(rightAct, 12, true);
                        this.loadAct(2);
                        break;
                    }
                    case 2: {
                        rightAct = GameCanvas2.wrapDecrement(rightAct, 12, true);
                        this.loadAct(2);
                    }
                }
                break;
            }
            case -3: 
            case 52: {
                this.opponentColumn = GameCanvas2.wrapDecrement(this.opponentColumn, GameCanvas.gameMode == 2 ? 3 : 2, true);
                break;
            }
            case -4: 
            case 54: {
                this.opponentColumn = GameCanvas2.wrapIncrement(this.opponentColumn, GameCanvas.gameMode == 2 ? 3 : 2, true);
                break;
            }
            case -5: 
            case -6: 
            case 53: {
                // Confirming resets the gauge state (spiritGauge, cuoState, gaugeFrame), so
                // drawSpiritGauge starts from an empty gauge in the next state.
                GameCanvas.setState(7);
                this.nextState = 1;
                this.spiritGauge = 0;
                this.cuoState = 0;
                this.gaugeFrame = 0;
                break;
            }
            case -7: {
                // -7 returns to the previous canvas state.
                GameCanvas.setState(GameCanvas.previousState);
                break;
            }
        }
        drawShadowText(g, "\u9009\u62e9\u5bf9\u624b", this.getScreenWidth() / 2, 25, 1 | 0x20, 0, 16777215);
        int clipDx = 0;
        int clipDw = 0;
        int portraitDy = 40;
        // Each character is drawn through its own clip window, and the clip is reset to the full
        // canvas after each.
        if (GameCanvas.isLargeScreen()) {
            g.setClip(45 + clipDx, 55, 40 + clipDw, 100);
        } else {
            g.setClip(16 + clipDx, 55 + portraitDy, 55 + clipDw, 100);
        }
        this.drawActLayer(g, 0, this.offsetX - this.getActLayout(leftAct, this.leftLevel)[3] + (GameCanvas.isLargeScreen() ? 50 : 30), 162 + (GameCanvas.isLargeScreen() ? 0 : portraitDy) + this.offsetY, 4 | 0x20, false, 0);
        g.setClip(0, 0, this.game.getCanvasWidth(), this.game.getCanvasHeight());
        if (GameCanvas.gameMode == 2) {
            if (GameCanvas.isLargeScreen()) {
                g.setClip(144 + clipDx, 55, 40 + clipDw, 100);
            } else {
                g.setClip(95 + clipDx, 55 + portraitDy, 55 + clipDw, 100);
            }
            this.drawActLayer(g, 1, this.getScreenWidth() / 2 + this.offsetX, 148 + (GameCanvas.isLargeScreen() ? 0 : portraitDy) + this.getActLayout(middleAct, this.middleLevel)[4] + this.offsetY, 4 | 0x20, false, 1);
            g.setClip(0, 0, this.game.getCanvasWidth(), this.game.getCanvasHeight());
        }
        if (GameCanvas.isLargeScreen()) {
            g.setClip(230 + clipDx, 55, 40 + clipDw, 100);
        } else {
            g.setClip(170 + clipDx, 55 + portraitDy, 55 + clipDw, 100);
        }
        this.drawActLayer(g, 2, this.getScreenWidth() + this.getActLayout(rightAct, this.rightLevel)[3] + this.offsetX - (GameCanvas.isLargeScreen() ? 50 : 30), 162 + (GameCanvas.isLargeScreen() ? 0 : portraitDy) + this.offsetY, 8 | 0x20, true, 0);
        g.setClip(0, 0, this.game.getCanvasWidth(), this.game.getCanvasHeight());
        drawShadowText(g, "\u5de6\u5bb6", GameCanvas.isLargeScreen() ? 65 : 38, 195 + (GameCanvas.isLargeScreen() ? 0 : portraitDy), 1 | 0x20, 16777215, 29116);
        if (GameCanvas.gameMode == 2) {
            drawShadowText(g, "\u5bf9\u5bb6", GameCanvas.isLargeScreen() ? 160 : 120, 195 + (GameCanvas.isLargeScreen() ? 0 : portraitDy), 1 | 0x20, 16777215, 29116);
        }
        drawShadowText(g, "\u53f3\u5bb6", GameCanvas.isLargeScreen() ? 251 : 195, 195 + (GameCanvas.isLargeScreen() ? 0 : portraitDy), 1 | 0x20, 16777215, 29116);
        // bobbing markers above and below the selected opponent
        this.game.drawArrow(g, this.getLabelX(), (GameCanvas.isLargeScreen() ? 50 : 50 + (GameCanvas.isLargeScreen() ? 0 : portraitDy)) + ((this.upperArrowTick++ % 2 == 1) ? 0 : 1), 1 | 0x20, 2, 0);
        this.game.drawArrow(g, this.getLabelX(), (GameCanvas.isLargeScreen() ? 170 : 170 + (GameCanvas.isLargeScreen() ? 0 : portraitDy)) + ((this.lowerArrowTick++ % 2 == 1) ? 1 : 0), 1 | 0x20, 3, 0);
        GameCanvas.setLeftSoftKey("\u786e\u5b9a", 16777215);
        GameCanvas.setRightSoftKey("\u8fd4\u56de", 16777215);
    }

    /**
     * x of the selected column's label: left, opposite (gameMode 2 only) or right; column 2 is
     * always the right seat.
     */
    public int getLabelX() {
        return this.opponentColumn == 0 ? (GameCanvas.isLargeScreen() ? 65 : 38) : (this.opponentColumn == 1 ? (GameCanvas.gameMode == 2 ? (GameCanvas.isLargeScreen() ? 160 : 120) : (GameCanvas.isLargeScreen() ? 251 : 195)) : (GameCanvas.isLargeScreen() ? 251 : 195));
    }

    /**
     * Draws the text four times in shadowColor, one pixel left, right, up and down, then in color
     * on top, giving a one-pixel outline.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color, int shadowColor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Clears the run's saved progress for the current playMode: save value 33, and in playMode 1
     * also the cuo level and experience and the three unlock flags. The callers run it when the
     * full game is not available; playMode 0 writes nothing.
     */
    private void syncState() {
        if (GameCanvas.playMode > 0) {
            GameCanvas2.writeSaveValue(0, 33, GameCanvas.playMode - 1);
            if (GameCanvas.playMode == 1) {
                this.cuoLevel = 0;
                this.cuoExp = 0;
                GameCanvas2.writeSaveValue(0, 321, GameCanvas.playMode - 1);
                GameCanvas2.writeSaveValue(0, 260, GameCanvas.playMode - 1);
                for (int i = 0; i < this.unlockedScenes.length; ++i) {
                    this.unlockedScenes[i] = false;
                    GameCanvas2.writeSaveValue(0, 337, i);
                }
            } else if (GameCanvas.playMode == 2) {
                // beenLandlord must already be assigned in slot mode 2. At most its first 4 entries
                // are written.
                for (int i = 0; i < Math.min(this.beenLandlord.length, 4); ++i) {
                    GameCanvas2.writeSaveValue(0, 401, i);
                }
            }
            GameCanvas2.saveRecords();
        }
    }
}
