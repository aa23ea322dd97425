package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The state machine behind GameCanvas2: it holds the screens, takes every frame and key, and
 * creates the table screen.
 */
public class GameCanvas {
	public static int logoTimer;
	public static int loadProgress;
	public static int state = -1;
	public static int previousState = -1;
	static GameCanvas2 canvas;

	// ---- screens: the numbers that the table passes to changeScene ----
	/** The main menu, entered after the logo (state 0 sets it up). */
	public static final int SCREEN_MAIN = 4;
	/** Settings: sound on/off and hints on/off. */
	public static final int SCREEN_SETTINGS = 5;
	/** The game menu: the in-game menu (menuPage 2) or the help pages (menuPage 3). */
	public static final int SCREEN_MENU = 6;
	/** Records: the six best sums of three seats (tab 0) or four seats (tab 1). */
	public static final int SCREEN_RECORDS = 7;
	/** The table. */
	public static final int SCREEN_TABLE = 8;
	/** The mode choice of the main menu: game type 0, 1 or 2 for the seats chosen. */
	public static final int SCREEN_TYPE = 9;
	/** View switch: turns the table between portrait and landscape, then goes back. */
	public static final int SCREEN_VIEW = 15;
	/** menuPage of the in-game menu. */
	public static final int PAGE_GAME = 2;
	/** menuPage of the help pages. */
	public static final int PAGE_HELP = 3;

	// ---- modes ----
	/** 1 three seats (LandlordGame), 2 four seats with two decks (LandlordTable2). */
	public static int gameMode = 1;
	/** Game type: 0 quick game, 1 scenes (money unlocks scenes), 2 challenge (one round of 5000). */
	public static int playMode = 0;
	/** The table is drawn 320x240 and turned onto the portrait screen. */
	public static boolean landscape = false;
	/** 1 when the table was started to show its records only; leaving it then ends the table. */
	public static int launchMode = 0;
	/** Page of the game menu screen (PAGE_GAME, PAGE_HELP). */
	public static int menuPage = 0;
	/** Argument of the last changeScene: the records tab, the menu cursor. */
	public static int sceneArg = 0;
	/** A saved run of this game type is continued (the table loads its saved hand). */
	public static boolean resumeSaved = false;

	// ---- settings ----
	public static boolean hintEnabled = true;
	public static boolean showHud = true;
	public static int showMoney = 1;
	private static final int SAVE_TUTORIAL = (0 << 4) | 1;
	private static final int SAVE_RUN = (2 << 4) | 1;
	private static final int SAVE_SOUND = (29 << 4) | 1;
	private static final int SAVE_HINT = (30 << 4) | 1;
	private static final int SAVE_RECORDS_1 = (32 << 4) | 4;
	private static final int SAVE_RECORDS_2 = (56 << 4) | 4;
	private static final int SAVE_HISTORY = (80 << 4) | 2;
	private static final int SAVE_TOTAL = (90 << 4) | 1;
	private static final int SAVE_MONEY = (93 << 4) | 4;

	// ---- the table and its counters ----
	public LandlordTable table;
	/**
	 * tier is 2 once billing confirmed the item of the running game type (the full game: rounds go
	 * on, scenes unlock, the skill levels), else 0; stage counts the rounds that startMode kept.
	 */
	public int tier, stage;
	/** The last five challenge results in thousands, newest first, and their capped sum. */
	public int[] scoreHistory = new int[5];
	public int scoreTotal;

	// ---- keys ----
	/** The key of the frame as the table reads it; cleared when the table changes state. */
	public static int pressedKey = 0;
	/** Handshakes of the table with the message box: the box was confirmed or cancelled. */
	public static boolean keyConfirmed, keyCancelled;
	/** Which key closes a message: 0 fire or 5, 1 the 0 key. */
	public int closeKeyMode = 0;

	// ---- image banks (ImageBank: name, preloaded images, cache) ----
	public static ImageBank backBank;
	public ImageBank images, uiSprites, uiImages, effectSprite, iconSheet, iconSprites, iconBank,
			tileImages, tileSprites, cardImages, sceneImages, sharedSheet, tableSheet, actBank;
	public static ImageBank markBank;
	public ImageBank roleSheet0, roleSheet1, roleSheet2, roleSheet3, roleSheet4, roleSheet5, roleSheet6,
			roleSheet7, roleSheet8, roleSheet9, roleSheet10, roleSheet11;
	/** The own tile counts of the twelve characters, in the order of their banks 01 to 12. */
	private static final int[] roleCounts = { 24, 18, 15, 20, 17, 28, 21, 26, 18, 36, 27, 29 };

	// ---- sounds: /a<id>, below 100 MIDI, below 200 WAV ----
	public static SoundClip musicTitle, musicBidding, soundReady, keySound, moveCue, passCue,
			cardCue, errorCue, bidCue, startCue, cardSound, bombSound, chimeSound,
			turnSoundSelf, turnSoundOther;

	// ---- message box ----
	/** The box is up (a message or a confirm). */
	public boolean messageActive;
	/** The box has finished opening and takes keys. */
	public static boolean messageShown;
	/** The box is opening. */
	public boolean busy;
	/** Choice of a confirm with two options: 0 yes, 1 no. */
	public int selectedOption;
	private boolean confirmChoice;
	private String messageTitle;
	private String[] messageLines;
	private int messageTimer;
	private int messageKind;
	private int messageColor;
	private int messageOpen;

	// ---- soft keys of the frame ----
	private static String leftSoftKey, rightSoftKey;
	private static int leftSoftColor, rightSoftColor;

	// ---- screens ----
	private int cursor;
	private int loadTicks;
	private Image landscapeBuffer;
	private static final String[] mainItems = { "三人斗地主", "四人斗地主", "游戏帮助", "游戏设置", "排行榜", "退出游戏" };
	private static final String[] typeItems = { "快速游戏", "场景模式", "挑战模式" };
	private static final String[] gameItems0 = { "继续游戏", "游戏帮助", "游戏设置", "回主菜单", "退出游戏" };
	private static final String[] gameItems1 = { "继续游戏", "游戏帮助", "选择场景", "游戏设置", "回主菜单", "退出游戏" };
	private static final String[] gameItems2 = { "继续游戏", "游戏帮助", "排行榜", "游戏设置", "回主菜单", "退出游戏" };
	private static final String[] helpTitles = { "游戏规则", "牌型", "按键", "模式" };
	private static final String[] helpTexts = {
			"三人用一副牌，四人用两副牌。叫分最高者当地主，收下底牌，先出牌。地主先出完牌则地主胜，农民任一家先出完则农民胜。",
			"单张、对子、三张、三带一、三带二、顺子、连对、飞机、四带二。炸弹和火箭可压任何牌，并使倍数翻倍。",
			"方向键选牌，5键出牌，右软键提示，左软键菜单，*键切换视角。精神槽满后按3键发动搓牌。",
			"快速游戏：随机场景。场景模式：资产达标解锁新场景。挑战模式：以5000元挑战一圈的极限。" };

	// ---- screen size and orientation ----
	/**
	 * True while the table is laid out 320x240 (landscape view, switched with *); the phone's own
	 * screen is always 240x320 portrait.
	 */
	public static boolean isLargeScreen() {
		return landscape;
	}

	/** Width of the view the table draws into. */
	public int getCanvasWidth() {
		return landscape ? 320 : 240;
	}

	/** Height of the view the table draws into. */
	public int getCanvasHeight() {
		return landscape ? 240 : 320;
	}

	/** Width and height of one character of the small font (the only font used). */
	public static int[] getCharSize(int font) {
		return new int[] { GameCanvas2.smallFont.charWidth('斗'), GameCanvas2.smallFont.getHeight() };
	}

	// ---- screens ----
	public static void changeScene(int s) {
		changeScene(s, 0);
	}

	/** Goes to screen s; arg is the records tab or the starting cursor of a menu. */
	public static void changeScene(int s, int arg) {
		sceneArg = arg;
		setState(s);
		if (current != null) {
			current.cursor = s == SCREEN_RECORDS ? 0 : arg;
			current.loadTicks = 0;
		}
	}

	/** The instance that GameCanvas2 drives, for the static screen calls. */
	private static GameCanvas current;

	/** Opens a bank; a missing resource is logged and gives null. */
	private static ImageBank openBank(String name, int count, int cache) {
		try {
			return new ImageBank(name, count, cache);
		} catch (Throwable t) {
			Logger.log("ImageBank " + name, t.toString());
			return null;
		}
	}

	/** Opens the banks the table draws from, once. */
	private void openBanks() {
		if (images != null)
			return;
		images = openBank("images", 48, 48);
		uiSprites = openBank("uisprites", 72, 72);
		uiImages = openBank("uiimages", 68, 68);
		effectSprite = openBank("effect", 73, 73);
		iconSheet = openBank("iconsheet", 4, 4);
		iconSprites = openBank("iconsprites", 13, 13);
		iconBank = openBank("icons", 73, 73);
		tileImages = openBank("tiles", 12, 12);
		tileSprites = openBank("tilesprites", 9, 9);
		cardImages = openBank("cards", 12, 12);
		markBank = openBank("mark", 1, 1);
		backBank = openBank("back", 13, 13);
		sceneImages = openBank("map", 11, 8);
		sharedSheet = openBank("ee", 12, 5);
		tableSheet = openBank("ps", 13, 4);
		actBank = openBank("act", 88, 20);
		ImageBank[] roles = new ImageBank[12];
		for (int i = 0; i < 12; i++) {
			roles[i] = openBank((i < 9 ? "0" : "") + (i + 1), roleCounts[i], roleCounts[i]);
		}
		roleSheet0 = roles[0];
		roleSheet1 = roles[1];
		roleSheet2 = roles[2];
		roleSheet3 = roles[3];
		roleSheet4 = roles[4];
		roleSheet5 = roles[5];
		roleSheet6 = roles[6];
		roleSheet7 = roles[7];
		roleSheet8 = roles[8];
		roleSheet9 = roles[9];
		roleSheet10 = roles[10];
		roleSheet11 = roles[11];
	}

	/** A sound /a<id>; a missing or unplayable one gives null, which plays as silence. */
	private static SoundClip openSound(int id) {
		try {
			return new SoundClip(id);
		} catch (Throwable t) {
			Logger.log("Sound " + id, t.toString());
			return null;
		}
	}

	private static void openSounds() {
		musicTitle = openSound(1);
		musicBidding = openSound(2);
		soundReady = openSound(3);
		keySound = openSound(100);
		moveCue = openSound(101);
		passCue = openSound(102);
		cardCue = openSound(103);
		errorCue = openSound(104);
		bidCue = openSound(105);
		startCue = openSound(106);
		cardSound = openSound(107);
		bombSound = openSound(108);
		chimeSound = openSound(109);
		turnSoundSelf = openSound(110);
		turnSoundOther = openSound(111);
	}

	/** State 0, once after the logo: the save record, the settings, the records and the sounds. */
	private void startUp() {
		GameCanvas2.loadRecords();
		GameCanvas2.soundLevel = GameCanvas2.readSaveByte(SAVE_SOUND) == 0 ? 80 : 0;
		hintEnabled = GameCanvas2.readSaveByte(SAVE_HINT) == 0;
		for (int i = 0; i < 6; i++) {
			LandlordTable.savedScoresMode1[i] = GameCanvas2.readSaveValue(SAVE_RECORDS_1, i);
			LandlordTable.savedScoresMode2[i] = GameCanvas2.readSaveValue(SAVE_RECORDS_2, i);
		}
		for (int i = 0; i < 5; i++) {
			scoreHistory[i] = GameCanvas2.readSaveValue(SAVE_HISTORY, i);
		}
		scoreTotal = GameCanvas2.readSaveValue(SAVE_TOTAL, 0);
		openSounds();
		GameCanvas2.playSound(musicTitle);
		changeScene(SCREEN_MAIN);
	}

	/**
	 * Starts a table of mode (1 three seats, 2 four seats) and game type (0, 1, 2). Types 1 and 2
	 * continue the saved run of their type when there is one.
	 */
	public void startGame(int mode, int type) {
		gameMode = mode;
		playMode = type;
		launchMode = 0;
		openBanks();
		GameCanvas2.stopSound();
		resumeSaved = type != 0 && GameCanvas2.readSaveValue(SAVE_RUN, type - 1) != 0;
		tier = prepareMode(type == 0 ? 1 : type == 1 ? 3 : 2) ? 2 : 0;
		stage = 0;
		table = null;
		System.gc();
		table = new LandlordTable(this);
		if (resumeSaved) {
			table.money = GameCanvas2.readSaveValue(SAVE_MONEY, type - 1);
			if (type == 1) {
				// The run's unlocked scenes (save 337), skill level (321) and its draws (260).
				for (int i = 0; i < 3; i++)
					table.unlockedScenes[i] = GameCanvas2.readSaveValue(337, i) != 0;
				table.cuoLevel = GameCanvas2.readSaveByte(321);
				table.cuoExp = GameCanvas2.readSaveValue(260, 0);
			}
		} else if (type == 1) {
			table.money = 5000;
		}
		changeScene(SCREEN_TABLE);
	}

	/** Leaves the table for the main menu. */
	public void leaveGame() {
		table = null;
		closeMessage();
		GameCanvas2.stopSound();
		GameCanvas2.playSound(musicTitle);
		changeScene(SCREEN_MAIN);
	}

	/** The view is put back in place. */
	public void resetView() {
		if (table != null) {
			table.offsetX = 0;
			table.offsetY = 0;
		}
	}

	/** The cash-out starts the run again: its rounds are counted anew, the purchase stays. */
	public void resetMatch() {
		stage = 0;
	}

	/** The table is done with its rounds: the results are kept. */
	public void endGame() {
		saveScores();
	}

	/**
	 * Keeps the running game of type slot + 1 once a round is counted: its money with seat 0's
	 * result of the round, and that a run is saved.
	 */
	public void startMode(int slot) {
		stage++;
		if (table != null) {
			GameCanvas2.writeSaveValue(table.money + table.scores[0], SAVE_MONEY, slot);
		}
		GameCanvas2.writeSaveValue(1, SAVE_RUN, slot);
		GameCanvas2.saveRecords();
	}

	/** Keeps the records of mode 1 (three seats) or 2 (four seats). */
	public void saveMode(int mode) {
		int[] scores = mode == 1 ? LandlordTable.savedScoresMode1 : LandlordTable.savedScoresMode2;
		for (int i = 0; i < 6; i++) {
			GameCanvas2.writeSaveValue(scores[i], mode == 1 ? SAVE_RECORDS_1 : SAVE_RECORDS_2, i);
		}
		GameCanvas2.saveRecords();
	}

	/** Keeps the challenge history and its sum. */
	public void saveScores() {
		for (int i = 0; i < 5; i++) {
			GameCanvas2.writeSaveValue(scoreHistory[i], SAVE_HISTORY, i);
		}
		GameCanvas2.writeSaveValue(scoreTotal, SAVE_TOTAL, 0);
		GameCanvas2.saveRecords();
	}

	/** The key as the table reads it: the Canvas key codes pass unchanged. */
	public int translateKey(int key) {
		return key;
	}

	private static boolean isUp(int k) {
		return k == -1 || k == 50;
	}

	private static boolean isDown(int k) {
		return k == -2 || k == 56;
	}

	private static boolean isLeft(int k) {
		return k == -3 || k == 52;
	}

	private static boolean isRight(int k) {
		return k == -4 || k == 54;
	}

	private static boolean isFire(int k) {
		return k == -5 || k == 53 || k == -6;
	}

	private void updateScreens() {
		current = this;
		switch (state) {
		case 0:
			startUp();
			break;
		case SCREEN_MAIN:
			// The table leaves for the main menu by changeScene(4): the game is left with it.
			if (table != null)
				leaveGame();
			break;
		case SCREEN_VIEW:
			landscape = !landscape;
			landscapeBuffer = null;
			setState(previousState);
			break;
		case SCREEN_TABLE:
			if (table != null)
				table.processState();
			break;
		}
		updateMessage();
	}

	private void drawScreens(Graphics g) {
		int key = GameCanvas2.lastInput;
		switch (state) {
		case SCREEN_MAIN:
			keysMain(key);
			if (state == SCREEN_MAIN)
				drawMenu(g, "斗地主", mainItems);
			break;
		case SCREEN_TYPE:
			keysType(key);
			if (state == SCREEN_TYPE)
				drawMenu(g, gameMode == 2 ? mainItems[1] : mainItems[0], typeItems);
			break;
		case SCREEN_SETTINGS:
			keysSettings(key);
			if (state == SCREEN_SETTINGS)
				drawMenu(g, mainItems[3], new String[] { "音效：" + (GameCanvas2.soundLevel > 0 ? "开" : "关"),
						"提示：" + (hintEnabled ? "开" : "关") });
			break;
		case SCREEN_MENU:
			if (menuPage == PAGE_HELP) {
				keysHelp(key);
				if (state == SCREEN_MENU && menuPage == PAGE_HELP)
					drawHelp(g);
			} else {
				keysGameMenu(key);
				if (state == SCREEN_MENU && menuPage != PAGE_HELP)
					drawMenu(g, "菜单", gameItems());
			}
			break;
		case SCREEN_RECORDS:
			keysRecords(key);
			if (state == SCREEN_RECORDS)
				drawRecords(g);
			break;
		case SCREEN_TABLE:
			if (table == null) {
				changeScene(SCREEN_MAIN);
				break;
			}
			drawTable(g);
			break;
		default:
			GameCanvas2.fillScreen(0);
			break;
		}
	}

	private void keysMain(int key) {
		if (isUp(key)) {
			cursor = GameCanvas2.wrapDecrement(cursor, mainItems.length, true);
			GameCanvas2.playSoundOnce(moveCue);
		} else if (isDown(key)) {
			cursor = GameCanvas2.wrapIncrement(cursor, mainItems.length, true);
			GameCanvas2.playSoundOnce(moveCue);
		} else if (isFire(key)) {
			int item = cursor;
			switch (item) {
			case 0:
			case 1:
				gameMode = item + 1;
				changeScene(SCREEN_TYPE);
				break;
			case 2:
				menuPage = PAGE_HELP;
				changeScene(SCREEN_MENU);
				break;
			case 3:
				changeScene(SCREEN_SETTINGS);
				break;
			case 4:
				changeScene(SCREEN_RECORDS, 0);
				break;
			case 5:
				GameCanvas2.requestStop();
				break;
			}
		} else if (key == -7) {
			GameCanvas2.requestStop();
		}
	}

	private void keysType(int key) {
		if (isUp(key)) {
			cursor = GameCanvas2.wrapDecrement(cursor, typeItems.length, true);
		} else if (isDown(key)) {
			cursor = GameCanvas2.wrapIncrement(cursor, typeItems.length, true);
		} else if (isFire(key)) {
			GameCanvas2.playSoundOnce(keySound);
			startGame(gameMode, cursor);
		} else if (key == -7) {
			changeScene(SCREEN_MAIN, gameMode - 1);
		}
	}

	/** Back from settings, help or records: to the in-game menu while a table runs. */
	private void back() {
		if (table != null) {
			menuPage = PAGE_GAME;
			changeScene(SCREEN_MENU);
		} else {
			changeScene(SCREEN_MAIN);
		}
	}

	private void keysSettings(int key) {
		if (isUp(key) || isDown(key)) {
			cursor = 1 - cursor;
		} else if (isFire(key) || isLeft(key) || isRight(key)) {
			if (cursor == 0) {
				if (GameCanvas2.soundLevel > 0) {
					GameCanvas2.stopSound();
					GameCanvas2.soundLevel = 0;
				} else {
					GameCanvas2.soundLevel = 80;
					if (table == null)
						GameCanvas2.playSound(musicTitle);
				}
				GameCanvas2.writeSaveByte((byte) (GameCanvas2.soundLevel > 0 ? 0 : 1), SAVE_SOUND);
			} else {
				hintEnabled = !hintEnabled;
				GameCanvas2.writeSaveByte((byte) (hintEnabled ? 0 : 1), SAVE_HINT);
			}
			GameCanvas2.saveRecords();
		} else if (key == -7) {
			back();
		}
	}

	private void keysHelp(int key) {
		if (isLeft(key) || isUp(key)) {
			cursor = GameCanvas2.wrapDecrement(cursor, helpTexts.length, true);
		} else if (isRight(key) || isDown(key)) {
			cursor = GameCanvas2.wrapIncrement(cursor, helpTexts.length, true);
		} else if (key == -7 || isFire(key)) {
			back();
		}
	}

	private String[] gameItems() {
		return playMode == 0 ? gameItems0 : (playMode == 1 ? gameItems1 : gameItems2);
	}

	/** The in-game menu: the chosen item goes to the table's handleMenuKey. */
	private void keysGameMenu(int key) {
		int count = gameItems().length;
		if (isUp(key)) {
			cursor = GameCanvas2.wrapDecrement(cursor, count, true);
		} else if (isDown(key)) {
			cursor = GameCanvas2.wrapIncrement(cursor, count, true);
		} else if (isFire(key) || key == -7) {
			int item = key == -7 ? 0 : cursor;
			if (item == 1)
				menuPage = PAGE_HELP;
			table.handleMenuKey(item);
			if (state == SCREEN_MENU && menuPage == PAGE_GAME)
				changeScene(SCREEN_TABLE);
		}
	}

	private void keysRecords(int key) {
		if (isLeft(key) || isRight(key)) {
			sceneArg = 1 - sceneArg;
		} else if (key == -7 || isFire(key)) {
			// A finished challenge (dirty) leaves; from the in-game menu it goes back there.
			if (previousState == SCREEN_TABLE && table != null && table.dirty) {
				leaveGame();
			} else {
				back();
			}
		}
	}

	private void drawTitle(Graphics g, String title) {
		g.setColor(0x0B3A1E);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x14602F);
		g.fillRect(0, 0, 240, 30);
		drawShadowText(g, title, 120, 8, Graphics.HCENTER | Graphics.TOP, 0xFFC100, 0x002D16);
	}

	private void drawMenu(Graphics g, String title, String[] items) {
		drawTitle(g, title);
		int h = GameCanvas2.smallFont.getHeight() + 10;
		int y = 160 - items.length * h / 2;
		for (int i = 0; i < items.length; i++) {
			if (i == cursor) {
				g.setColor(0xFFC100);
				g.fillRoundRect(50, y + i * h - 2, 140, h - 4, 6, 6);
			}
			drawShadowText(g, items[i], 120, y + i * h, Graphics.HCENTER | Graphics.TOP,
					i == cursor ? 0x002D16 : 0xFFFFFF, i == cursor ? 0xFFE680 : 0x002D16);
		}
		setLeftSoftKey("确定", 0xFFFFFF);
		setRightSoftKey(state == SCREEN_MAIN ? "退出" : "返回", 0xFFFFFF);
		drawSoftKeys(g, 240, 320);
	}

	private void drawHelp(Graphics g) {
		drawTitle(g, helpTitles[cursor] + " " + (cursor + 1) + "/" + helpTexts.length);
		String[] lines = wrap(helpTexts[cursor], 220);
		int h = GameCanvas2.smallFont.getHeight() + 2;
		for (int i = 0; i < lines.length; i++) {
			drawShadowText(g, lines[i], 10, 40 + i * h, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x002D16);
		}
		drawArrow(g, 8, 300, Graphics.LEFT | Graphics.VCENTER, 0, 0);
		drawArrow(g, 232, 300, Graphics.RIGHT | Graphics.VCENTER, 1, 0);
		setRightSoftKey("返回", 0xFFFFFF);
		drawSoftKeys(g, 240, 320);
	}

	private void drawRecords(Graphics g) {
		drawTitle(g, mainItems[4] + " - " + (sceneArg == 0 ? mainItems[0] : mainItems[1]));
		int[] scores = sceneArg == 0 ? LandlordTable.savedScoresMode1 : LandlordTable.savedScoresMode2;
		int h = GameCanvas2.smallFont.getHeight() + 8;
		for (int i = 0; i < scores.length; i++) {
			drawShadowText(g, (i + 1) + ".", 50, 50 + i * h, Graphics.LEFT | Graphics.TOP, 0xFFC100, 0x002D16);
			drawShadowText(g, "￥" + scores[i], 190, 50 + i * h, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF, 0x002D16);
		}
		drawArrow(g, 8, 300, Graphics.LEFT | Graphics.VCENTER, 0, 0);
		drawArrow(g, 232, 300, Graphics.RIGHT | Graphics.VCENTER, 1, 0);
		setRightSoftKey("返回", 0xFFFFFF);
		drawSoftKeys(g, 240, 320);
	}

	/**
	 * The table draws into the 240x320 screen, or in landscape into a 320x240 buffer that is then
	 * turned onto the screen; the message box and the soft keys go on top.
	 */
	private void drawTable(Graphics g) {
		pressedKey = GameCanvas2.lastInput;
		keysMessage(pressedKey);
		Graphics tg = g;
		if (landscape) {
			if (landscapeBuffer == null)
				landscapeBuffer = Image.createImage(320, 240);
			tg = landscapeBuffer.getGraphics();
			tg.setFont(GameCanvas2.smallFont);
			tg.setClip(0, 0, 320, 240);
			GameCanvas2.graphics = tg;
		}
		table.paint(tg);
		if (state == SCREEN_TABLE) {
			drawMessageBox(tg);
			drawSoftKeys(tg, getCanvasWidth(), getCanvasHeight());
		}
		if (landscape) {
			GameCanvas2.graphics = g;
			g.setClip(0, 0, 240, 320);
			g.drawRegion(landscapeBuffer, 0, 0, 320, 240, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		leftSoftKey = null;
		rightSoftKey = null;
	}

	// ---- message box ----
	public void showMessage(String text, int timeout) {
		showMessage(null, text, timeout, 0, 0xFFFFFF);
	}

	/** A message of a kind: 1 a notice, 2 a rank notice, 3 a panel titled text with the key help. */
	public void showMessage(String text, int timeout, int kind) {
		if (kind == 3) {
			showMessage(text, helpTexts[2], timeout, kind, 0xFFFFFF);
		} else {
			showMessage(null, text, timeout, kind, 0xFFC100);
		}
	}

	/**
	 * Opens the box with an optional title over the text, in color. A timeout above 0 closes it
	 * after that many frames; -1 keeps it until closeMessage.
	 */
	public void showMessage(String title, String text, int timeout, int kind, int color) {
		messageTitle = title;
		messageLines = wrap(text, 200);
		messageTimer = timeout;
		messageKind = kind;
		messageColor = color;
		confirmChoice = false;
		openBox();
	}

	/** A question: the player picks yes or no (selectedOption 0 or 1), starting at yes if yesFirst. */
	public void showConfirm(String text, boolean yesFirst) {
		showMessage(null, text, -1, 0, 0xFFFFFF);
		confirmChoice = true;
		selectedOption = yesFirst ? 0 : 1;
	}

	private void openBox() {
		messageActive = true;
		messageShown = false;
		busy = true;
		messageOpen = 0;
	}

	/** Closes the box, whatever it shows. */
	private void hideMessage() {
		messageActive = false;
		messageShown = false;
		busy = false;
		messageLines = null;
		messageTitle = null;
	}

	/** The choice of the last confirm is taken: the selection goes back to yes. */
	public void resetMessageBox() {
		selectedOption = 0;
	}

	private void updateMessage() {
		if (!messageActive)
			return;
		if (messageOpen < 2) {
			messageOpen++;
			return;
		}
		busy = false;
		messageShown = true;
		if (messageTimer > 0 && --messageTimer == 0)
			hideMessage();
	}

	private void keysMessage(int key) {
		if (!messageActive || !messageShown || !confirmChoice)
			return;
		if (isLeft(key))
			selectedOption = 0;
		else if (isRight(key))
			selectedOption = 1;
	}

	private void drawMessageBox(Graphics g) {
		if (!messageActive || messageLines == null)
			return;
		int w = getCanvasWidth();
		int lh = GameCanvas2.smallFont.getHeight() + 2;
		int lines = messageLines.length + (messageTitle != null ? 1 : 0) + (confirmChoice ? 1 : 0);
		int bw = 216;
		int bh = lines * lh + 12;
		if (messageOpen < 2)
			bh = bh * (messageOpen + 1) / 3;
		int bx = (w - bw) / 2;
		int by = getCanvasHeight() - 40 - bh;
		drawBox(g, bx, by, bw, bh);
		if (messageOpen < 2)
			return;
		int y = by + 6;
		if (messageTitle != null) {
			drawShadowText(g, messageTitle, w / 2, y, Graphics.HCENTER | Graphics.TOP, messageColor, 0x002D16);
			y += lh;
		}
		for (int i = 0; i < messageLines.length; i++) {
			drawShadowText(g, messageLines[i], bx + 8, y, Graphics.LEFT | Graphics.TOP,
					messageTitle != null ? 0xFFFFFF : messageColor, 0x002D16);
			y += lh;
		}
		if (confirmChoice) {
			drawShadowText(g, "是", w / 2 - 30, y, Graphics.HCENTER | Graphics.TOP,
					selectedOption == 0 ? 0xFFC100 : 0x808080, 0x002D16);
			drawShadowText(g, "否", w / 2 + 30, y, Graphics.HCENTER | Graphics.TOP,
					selectedOption == 1 ? 0xFFC100 : 0x808080, 0x002D16);
		}
		if (messageTimer < 0 && (GameCanvas2.frameCount & 4) == 0)
			drawArrow(g, bx + bw - 8, by + bh - 4, Graphics.RIGHT | Graphics.BOTTOM, 3, 0);
	}

	/** Breaks text into lines no wider than width in the small font, as TextWrapper measures them. */
	private static String[] wrap(String text, int width) {
		if (text == null)
			text = "";
		byte[] lengths = TextWrapper.wrap(text, width, 127);
		String[] result = new String[lengths[0]];
		for (int i = 0, start = 0; i < result.length; start += lengths[++i])
			result[i] = text.substring(start, start + lengths[i + 1]);
		return result;
	}

	// ---- soft keys ----
	/** Labels the left soft key for this frame. */
	public static void setLeftSoftKey(String text, int color) {
		leftSoftKey = text;
		leftSoftColor = color;
	}

	/** Labels the right soft key for this frame. */
	public static void setRightSoftKey(String text, int color) {
		rightSoftKey = text;
		rightSoftColor = color;
	}

	private static void drawSoftKeys(Graphics g, int w, int h) {
		if (leftSoftKey != null)
			drawShadowText(g, leftSoftKey, 2, h - 2, Graphics.LEFT | Graphics.BOTTOM, leftSoftColor, 0);
		if (rightSoftKey != null)
			drawShadowText(g, rightSoftKey, w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM, rightSoftColor, 0);
		leftSoftKey = null;
		rightSoftKey = null;
	}

	/** The blinking arrow that marks the key going on, anchored at x, y. */
	public void drawSoftKey(Graphics g, int x, int y, int anchor) {
		if ((GameCanvas2.frameCount & 4) == 0 && (GameCanvas2.idleFrames & 4) == 0)
			return;
		drawArrow(g, x, y, anchor, 1, 0);
	}

	// ---- draw helpers ----
	/** Text with a one-pixel shadow down and right. */
	public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color, int shadowColor) {
		g.setFont(GameCanvas2.smallFont);
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** Text with a one-pixel outline all round. */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
		g.setFont(GameCanvas2.smallFont);
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** The w x h part of img at sx, sy, drawn with its top left corner at x, y. */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		if (img == null || g == null)
			return;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** The same, placed by anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BOTTOM). */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= h / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;
		drawRegion(g, img, x, y, sx, sy, w, h);
	}

	/**
	 * The same, turned by a Sprite transform and placed by anchor; the part is cut to the image so
	 * a part reaching past its edge draws what is there.
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor,
			int transform) {
		if (img == null || g == null)
			return;
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		if (sx + w > img.getWidth())
			w = img.getWidth() - sx;
		if (sy + h > img.getHeight())
			h = img.getHeight() - sy;
		if (w <= 0 || h <= 0)
			return;
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	/** drawRegion on the frame's graphics. */
	public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h) {
		drawRegion(GameCanvas2.graphics, img, x, y, sx, sy, w, h);
	}

	/** drawRegion on the frame's graphics, placed by anchor. */
	public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		drawRegion(GameCanvas2.graphics, img, x, y, sx, sy, w, h, anchor);
	}

	/** A white speech bubble with a dark border. */
	public static void drawBubble(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFFFFF);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(0x404040);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
	}

	/** Half-transparent black, laid in strips over the cards that do not take keys. */
	private static Image shade;

	/** Dims x..x+w, y..y+h: the hand while it is not the player's to play. */
	public void drawPanel(Graphics g, int x, int y, int w, int h) {
		if (shade == null) {
			int[] argb = new int[320 * 8];
			for (int i = 0; i < argb.length; i++)
				argb[i] = 0x80000000;
			shade = Image.createRGBImage(argb, 320, 8, true);
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int row = 0; row < h; row += 8)
			g.drawImage(shade, x, y + row, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** A dark green box with a light border, behind messages. */
	private static void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x0B3A1E);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(0x7FBF5F);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
	}

	/** A black band with gold edges, across x..x+w. */
	public void drawBanner(Graphics g, int x, int y, int w, int h) {
		g.setColor(0);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFC100);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
	}

	/** A black band of height h over the whole width from y. */
	public static void drawCurtain(Graphics g, int y, int h) {
		g.setColor(0);
		g.fillRect(0, y, 320, h);
	}

	/**
	 * A small triangle pointing left (dir 0), right (1), up (2) or down (3), placed by anchor in an
	 * 8x8 cell; style 1 draws it grey.
	 */
	public void drawArrow(Graphics g, int x, int y, int anchor, int dir, int style) {
		if ((anchor & Graphics.HCENTER) != 0)
			x -= 4;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= 8;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= 4;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= 8;
		g.setColor(style == 1 ? 0x808080 : 0xFFC100);
		switch (dir) {
		case 0:
			g.fillTriangle(x, y + 4, x + 7, y, x + 7, y + 8);
			break;
		case 1:
			g.fillTriangle(x + 8, y + 4, x + 1, y, x + 1, y + 8);
			break;
		case 2:
			g.fillTriangle(x + 4, y, x, y + 7, x + 8, y + 7);
			break;
		default:
			g.fillTriangle(x + 4, y + 8, x, y + 1, x + 8, y + 1);
			break;
		}
	}

	/** Fills the whole view: kind 0 the table green, any other black. */
	public void drawBackground(int kind) {
		Graphics g = GameCanvas2.graphics;
		g.setColor(kind == 0 ? 0x0B3A1E : 0);
		g.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
	}

	/**
	 * The loading screen before a table state: draws the bar and returns false for a few frames,
	 * then true once loading is done.
	 */
	public static boolean drawLoading(Graphics g, int kind) {
		GameCanvas gc = current;
		if (gc == null || gc.loadTicks >= 4)
			return true;
		gc.loadTicks++;
		int w = gc.getCanvasWidth();
		int h = gc.getCanvasHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		drawShadowText(g, "载入中...", w / 2, h / 2 - 20, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x404040);
		g.setColor(0x404040);
		g.drawRect(w / 2 - 50, h / 2, 100, 6);
		g.setColor(0xFFC100);
		g.fillRect(w / 2 - 49, h / 2 + 1, 98 * gc.loadTicks / 4, 5);
		return false;
	}

	/** Width and height of the chip of type 0-3. */
	public static int[] getSlotSize(int type) {
		return type < 2 ? new int[] { 20, 12 } : new int[] { 24, 14 };
	}

	/** The shadow under a chip stack of type 0-3, its top left corner at x, y. */
	public static void drawSlotHeader(Graphics g, int type, int x, int y) {
		int[] size = getSlotSize(type);
		g.setColor(0x06200F);
		g.fillRect(x, y, size[0], size[1]);
	}

	/** The back of a card of size type, its top left corner at x, y. */
	public static void drawCardBack(Graphics g, int type, int x, int y) {
		int[] size = getCardSize(type);
		g.setColor(0x1F4FA0);
		g.fillRoundRect(x, y, size[0], size[1], 4, 4);
		g.setColor(0xFFFFFF);
		g.drawRoundRect(x, y, size[0] - 1, size[1] - 1, 4, 4);
		g.drawRect(x + 2, y + 2, size[0] - 5, size[1] - 5);
	}

	/** How far the n-th card of a spread of size type sits from the first. */
	public static int cardOffset(int type, int n) {
		return n * (getCardSize(type)[0] / 3);
	}


	public GameCanvas(GameCanvas2 canvas) {
		GameCanvas.canvas = canvas;
		current = this;
	}

	public static void setState(int s) {
		previousState = state;
		state = s;
	}

	public void update() {
		updateScreens();
	}

	public void draw(Graphics g) {
		drawScreens(g);
	}

	public void onKeyPressed(int code) {
		if (smsDialog != null) return;
	}

	public void onKeyReleased(int code) {
	}

	public void onResume() {
	}

	public void updateSuspended() {
		updateSms();
	}

	/** The pause screen: shown until the left soft key resumes. */
	public static void drawPaused() {
		GameCanvas2.fillScreen(0);
		Graphics g = GameCanvas2.graphics;
		drawShadowText(g, "游戏暂停", 120, 140, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x404040);
		drawShadowText(g, "按左软键继续", 120, 170, Graphics.HCENTER | Graphics.TOP, 0xFFC100, 0x404040);
		drawShadowText(g, "继续", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF, 0x404040);
	}

	// purchase: the SMS dialog and the check
	/** Save byte 108 (packed position 108, one byte): bit n set once billing confirmed item n. */
	public static final int paidItems = (108 << 4) | 1;
	/** The purchase screen while it is open, else null. */
	public static SmsDialog smsDialog;
	/** The item that the last failed check asks to buy. */
	public static int pendingItem;
	/** The thread that waits for billing on the last send. */
	static Thread smsSender;

	/**
	 * The check before a hand: item n (1, 3 or 2 for game type 0, 1 or 2) passes only once billing
	 * confirmed its purchase, as kept in the save record; otherwise n waits for prepareDefault.
	 */
	public boolean prepareMode(int n) {
		if ((GameCanvas2.readSaveByte(paidItems) & (1 << n)) != 0) return true;
		pendingItem = n;
		return false;
	}

	/** The failure path of the check: SmsDialog asks to buy the pending item by SMS. */
	public void prepareDefault() {
		smsDialog = new SmsDialog(this);
		smsDialog.open("\u8d2d\u4e70\u6e38\u620f", "\u672c\u6a21\u5f0f\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5f00\u901a\u3002\u6309\u786e\u5b9a\u53d1\u9001\uff0c\u6309\u53d6\u6d88\u8fd4\u56de\u3002");
	}

	/**
	 * The check before a bought feature (4 the skill, 6 the cash-out): blocked, with the purchase
	 * opened, until billing confirmed item n.
	 */
	public boolean checkBlocked(int n) {
		if (prepareMode(n)) return false;
		prepareDefault();
		return true;
	}

	/** Confirm in the dialog: sends the SMS and waits for billing in a thread. */
	public void openMenu() {
		SendState.status = 0;
		SendState.progress = 0;
		final int item = pendingItem;
		smsSender = new Thread() {
			public void run() {
				int result = billing.SmsBilling.purchase(item) ? 1 : -1;
				SendState.progress = result;
				SendState.status = result;
			}
		};
		smsSender.start();
	}

	/** Retry after a failed send: the SMS is sent again and billing waited for anew. */
	public void onSendBack() {
		openMenu();
	}

	/** Billing confirmed: the item is kept in the save record and the hand goes on. */
	public void onSendSuccess() {
		GameCanvas2.writeSaveByte((byte) (GameCanvas2.readSaveByte(paidItems) | (1 << pendingItem)), paidItems);
		GameCanvas2.saveRecords();
		tier = 2;
		smsDialog = null;
	}

	/**
	 * Cancel or back in the dialog: nothing was bought, so the hand is not played and the game goes
	 * back to the main menu (screen 4, as the table's quit confirm). False when no dialog is open.
	 */
	public boolean closeSms() {
		if (smsDialog == null) return false;
		smsDialog = null;
		setState(4);
		return true;
	}

	/** Closes the open SMS dialog, otherwise the message box. */
	public void closeMessage() {
		if (closeSms())
			return;
		hideMessage();
	}

	/** The frames of a suspended canvas go to the open dialog. */
	void updateSms() {
		if (smsDialog != null) smsDialog.render();
	}

	public int getWidth() {
		return 240;
	}

	public int getHeight() {
		return 320;
	}

	/** The phone has keys, no touch screen. */
	public static boolean isTouch() {
		return false;
	}

	public void beginDraw() {
		GameCanvas2.graphics.setClip(0, 0, 240, 320);
		GameCanvas2.graphics.setFont(GameCanvas2.smallFont);
	}

	public void endDraw() {
		GameCanvas2.graphics.setClip(0, 0, 240, 320);
	}

	/** A soft key label in the bottom left corner; y is how far it sits above the bottom. */
	public void drawLeftKey(String text, int color, int y) {
		GameCanvas2.graphics.setFont(GameCanvas2.smallFont);
		GameCanvas2.graphics.setColor(color);
		GameCanvas2.graphics.drawString(text, 2, 318 - y, Graphics.LEFT | Graphics.BOTTOM);
	}

	/** A soft key label in the bottom right corner; y is how far it sits above the bottom. */
	public void drawRightKey(String text, int color, int y) {
		GameCanvas2.graphics.setFont(GameCanvas2.smallFont);
		GameCanvas2.graphics.setColor(color);
		GameCanvas2.graphics.drawString(text, 238, 318 - y, Graphics.RIGHT | Graphics.BOTTOM);
	}

	// cards: drawn for the models and the table
	/** Width and height of a card of each size type: 0 hand, 1 small, 2 bottom, 3 raised or played. */
	private static final int[][] cardSizes = { { 27, 36 }, { 12, 17 }, { 18, 24 }, { 30, 40 } };
	/** Card faces: image n is the blank face of size type n. */
	public static ImageBank cardFaces;
	private static final String[] cardRanks = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
	private static final String[] cardSuits = { "\u2660", "\u2665", "\u2663", "\u2666" };

	public static int[] getCardSize(int type) {
		return cardSizes[type];
	}

	/**
	 * Draws one card face with its top left corner at x, y: value 0-12 is 3 to 2 in suit 0-3
	 * (spades, hearts, clubs, diamonds; hearts and diamonds red), value 13 a joker, suit 1 the
	 * big (red) one.
	 */
	public static void drawCard(Graphics g, int type, int suit, int value, int x, int y) {
		int[] size = cardSizes[type];
		if (cardFaces == null)
			cardFaces = new ImageBank("card", 4, 4);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, size[0], size[1]);
		g.drawImage(cardFaces.getImage(type), x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawRect(x, y, size[0] - 1, size[1] - 1);
		boolean red = value == 13 ? suit == 1 : (suit & 1) == 1;
		g.setColor(red ? 0xCC0000 : 0);
		g.setFont(GameCanvas2.smallFont);
		if (value == 13) {
			g.drawString("\u738b", x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.drawString(cardRanks[value], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		if (type != 1)
			g.drawString(cardSuits[suit & 3], x + 2, y + 1 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
	}
}
