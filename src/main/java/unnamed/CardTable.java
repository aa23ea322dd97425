/*
 * Runs a card table as a numbered state machine. States are queued through changeState and its
 * wrappers and switched in updateState, which then runs the enter actions for the new state. Those
 * actions deal cards, start rounds, pick the next seat, unlock maps in the save data and open
 * dialogs. Per-seat arrays sized by getPlayerCount are shared by the turn logic and by the drawing
 * helpers, which slide value popups in from each seat and draw sprite-sheet digits. The
 * constructor and resetGame only queue state 1, so nothing starts until updateState is called.
 * startGame then picks a background and either loads or releases the image banks.
 */
package unnamed;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {

    /**
     * Width of a single glyph in MainCanvas.smallFont, measured once when the class loads, so that
     * font must already exist before CardTable is first touched.
     */
    public static final int GLYPH_WIDTH = MainCanvas.smallFont.stringWidth("\u6597");

    /**
     * Active state number; it changes only inside updateState.
     */
    private int currentState;
    /**
     * State waiting to be applied by updateState; -1 means nothing is queued.
     */
    public int nextState = -1;
    /**
     * State that was active before the last switch; several enter actions branch on it.
     */
    public int previousState = -1;
    private int frameTick = 0;
    private int subTick = 0;
    private int dealPhase = 0;
    private int currentSeat = 0;
    private int turnPhase = 0;
    private int drawIndex = 0;
    private int cardCursor = 0;
    private int actionIndex = 0;
    public int offsetX;
    public int offsetY;
    public GameState board;
    /**
     * Shared by every table because it is static.
     */
    public static int roundCounter = 0;
    public int leaderRank = 0;
    private int selectedCard = -1;

    // Coin stake options for the three-player and four-player modes
    public static int[] cardValuesA = new int[6];
    public static int[] cardValuesB = new int[6];

    /**
     * Together with levelProgress and skillLevel, these hold the player's progress values.
     */
    public int spiritGauge = 0;
    public int levelProgress = 0;
    public byte skillLevel = 0;
    private boolean levelUpPending = false;
    private boolean cuoActive;
    public static int bgIndex = 0;
    /**
     * Current coin count; state 23 copies it into baseScore and state 21 matches it against the
     * stake arrays.
     */
    public int coins = 0;
    private int baseScore = 0;
    private boolean doubled = false;
    public boolean gameLost = false;
    public boolean cuoDone = false;
    public boolean[] bonusClaimed = new boolean[3];
    /**
     * Index into cardValuesA or cardValuesB chosen in state 21, or -1 when no stake equals the
     * coins.
     */
    public int stakeIndex = -1;
    /**
     * One flag per entry in cardNames, which has 15 ranks.
     */
    public boolean[] cardSelected = new boolean[15];
    public boolean blinking = false;

    /**
     * Three tiers each, in step with the three bonusClaimed flags and the two bonus string arrays.
     */
    private final int[] lowCoinThresholds = {40000, 200000, 500000};

    private final int[] highCoinThresholds = {50000, 300000, 800000};

    private final String[] bonusValuesLow = {
            "4", "20", "50"
    };

    private final String[] bonusValuesHigh = {"5", "30", "80"};

    // Card rank labels, highest first
    private final String[] cardNames = {"\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5",
            "4", "3"};

    private BinFile leftBank;
    private BinFile rightBank;
    private BinFile middleBank;
    private BinFile eeFile;
    private BinFile actFile;
    private BinFile psFile;
    private BinFile mapFile;
    private Image backgroundImage;
    private Image bottomImage;
    private Image imageB;
    private Image imageC;
    private int pauseTicks = 0;
    private boolean mapOpen = false;
    private int delayTicks = 0;
    /**
     * Frames state 13 waits before it queues delayedState; set by queueStateLater, defaults to 10.
     */
    private int frameDelay = 10;
    private boolean delayedRunEnter = false;
    /**
     * State that state 13 queues once the delay runs out; -1 when none is pending.
     */
    private int delayedState = -1;
    private int delayCounter = 0;
    private int hintTicks = 0;

    // Whether the next state change runs its enter actions
    private boolean runEnterActions = true;
    private int animType = -1;

    // Per-player state arrays (indexed 0..playerCount-1)
    public boolean[] enabled;
    /**
     * Reset to 0 for a seat each time nextPlayer makes that seat the current one.
     */
    private int[] seatPatterns;
    public int[] scores;
    private boolean[] playerPassed;
    private int[] playerBid;
    /**
     * Value shown in each seat's popup, set through setPlayerBid; -1 after startGame or
     * resetPlayers.
     */
    private int[] playerTrump;
    /**
     * Used by drawRankBonus as each seat's popup slide distance in pixels, from 0 up to that
     * seat's target.
     */
    private int[] bets;
    /**
     * True while a seat's popup should slide in, false while it slides out.
     */
    private boolean[] playerActive;
    private int[] overlayFrames;

    /**
     * Seat indices used to fetch the left, right and centre player banks. They are static, so a
     * remap in startGame carries over to every table.
     */
    public static int seatLeft = 0;
    public static int RIGHT = 1;
    public static int CENTER_SLOT = 2;

    private int leftFrame;
    private int middleFrame;
    private int rightFrame;
    private int ownFrame;
    private int leftAct = 0;
    private int middleAct = 0;
    private int rightAct = 0;
    private int ownAct = 0;
    private int leftPrevState = leftAct;
    private int rightPrevState = middleAct;
    private int middlePrevState = rightAct;
    private int leftTick;
    private int rightTick;
    private int middleTick;
    GameLogic game;
    private int idleCounter = 0;
    private boolean inputLocked = false;
    private int roundEndStage = 0;

    /**
     * Seven frame slots per bank, allocated in resetGame.
     */
    private byte[][] leftImageIds;
    private byte[][] leftFlags;
    private short[][] leftOffsetX;
    private short[][] leftOffsetY;
    private byte[][] middleImageIds;
    private byte[][] middleFlags;
    private short[][] middleOffsetX;
    private short[][] middleOffsetY;
    private byte[][] rightImageIds;
    private byte[][] rightFlags;
    private short[][] rightOffsetX;
    private short[][] rightOffsetY;

    public boolean exitRequested = false;
    int anchorX = 0;
    int anchorY = 0;
    private int animFrame = 0;
    private boolean showOpponentHands;

    // Map screen positions and names
    private final int[] mapX = {110, 165, 212, 220};
    private final int[] mapY = {165, 130, 117, 45};
    private final String[] mapNames = {"\u8d4c\u6863", "\u5927\u8d4c\u573a", "\u8c6a\u534e\u8d4c\u8f6e", "UFO"};

    // Skill rank titles
    private final String[] rankTitles = {"\u521d\u7aa5\u95e8\u5f84", "\u534a\u751f\u4e0d\u719f", "\u5df2\u6709\u5c0f\u6210",
            "\u6e10\u5165\u4f73\u5883", "\u4e86\u7136\u4e8e\u80f8", "\u51fa\u7c7b\u62d4\u8403",
            "\u51fa\u795e\u5165\u5316", "\u4e3e\u4e16\u65e0\u53cc", "\u6df1\u4e0d\u53ef\u6d4b",
            "\u4e00\u4ee3\u5b97\u5e08"};
    private int mapIndex = 0;
    private int mapChoice = 0;
    private int[] diceFaces;

    /**
     * Offsets for the dice sprites, paired index by index with diceDy; diceFaces gets one entry
     * per offset.
     */
    private final int[] diceDx = {-60, 60, -56, -39, -15, 10, 25, 45, 50};
    private final int[] diceDy = {12, 12, -18, -9, -10, -7, -10, -8, -12};
    private int introPhase = 0;
    private int introTick = 0;
    private int bidOption = 0;
    private int lastWinner = -1;
    private int bidsMade = 0;
    private boolean bonusShown = false;

    private final int[] animWidths = {
            3, 4, 7, 11, 7
    };

    /**
     * Each offset is the running sum of the widths before it: 0, then 3, 3+4=7, 7+7=14 and
     * 14+11=25.
     */
    private final int[] animOffsets = {0, 3, 7, 14, 25};

    private final int[] animDy = {5, 4, 3, 0, 3};

    /**
     * Each entry indexes the five-entry animWidths, animOffsets and animDy arrays.
     */
    private final int[] animOrder = {
            0, 1, 2, 3, 4, 3, 4, 2
    };

    private int animStep = 0;
    private int animSubStep = 0;
    private boolean animDone = false;
    private boolean introDone = false;
    public int actionCount = 0;
    public int confirmAction = 0;
    private int cursorTick = 0;
    private int cursorSlot = 0;
    private int cuoStage = 0;
    private boolean cursorLocked = false;
    private int cursorDelay = 0;

    public boolean showBanner = true;

    public boolean showBorder = true;

    public int tutorialStep = 0;
    private int levelUpStage = 0;
    private boolean bannerVisible = false;
    public boolean longPause = false;
    private int blinkPhase = 0;

    boolean debugMode = false;
    private int[] tileFrames = new int[6];
    private boolean animationDone = false;
    private boolean spacingRising = false;
    /**
     * Starting card spacing: 32 on wide screens, otherwise 12.
     */
    private int cardSpacing = GameLogic.isWideScreen() ? 32 : 12;
    private boolean cursorVisible = false;
    Calendar clock = Calendar.getInstance();
    private boolean clockBeep = false;
    private int clockTicks = 0;
    private final int[] actionCodes = {1, 2, 8, 6, 50, 97, 98, 100, 101};
    private int codeIndex = 0;
    private boolean codeEnabled = false;
    private int blinkTick = 0;
    private int flipTick = 0;
    private int badgeSlideX = 0;
    private int scrollStep = 0;
    private int rowOffset = 0;

    private final String[] seatNames = {
            "\u5de6\u5bb6",
            "\u53f3\u5bb6",
            "\u5bf9\u5bb6",
            "\u81ea\u5df1"
    };
    private int resultStage = 0;
    private int cashOutStep = 0;
    private int fadeTick = 0;
    private int fadeAlpha = 255;
    private String messageLine1 = "";
    private String messageLine2 = "";
    private int lineHeight = 24;
    boolean loadingMiddle = false;
    private int iconFrame = 0;
    private boolean effectActive = false;
    private int effectFrame = 0;
    private int cuoCursor = 0;
    public int frameIndex = 0;
    public int animPhase = 0;
    public int activeSeat = 0;
    public int blinkLeft;
    public int blinkRight;


    /**
     * The board type depends on GameLogic.mode, and it must exist before resetGame sizes the
     * arrays.
     */
    public CardTable(GameLogic logic) {
        game = logic;

        if (GameLogic.mode == 2) {
            board = new HumanPlayer();
        } else {
            board = new AiPlayer();
        }

        // Queues state 1; startGame runs only on the next updateState call.
        resetGame();
    }

    /**
     * Loads the table assets that releaseImages frees and drops the ps bank that releaseImages
     * opens, so the two methods swap the table's assets with the ps bank.
     */
    public void loadImages() {
        if (psFile != null) {
            psFile.clearCache();
            psFile = null;
        }

        // The back file is read only while bottomImage is null. A later change of bgIndex
        // therefore shows a new background only after releaseImages has cleared bottomImage.
        if (bottomImage == null) {
            BinFile bin = null;

            try {
                // The first three images in the file are fixed, and the backgrounds follow in
                // order.
                bin = new BinFile("back", 0, 0);
                bottomImage = bin.loadImage();
                imageB = bin.loadImage();
                imageC = bin.loadImage();

                // Read on until the background for the current bgIndex
                for (int i = 0; i < bgIndex + 1; i++) {
                    backgroundImage = null;
                    backgroundImage = bin.loadImage();
                }

                bin.close();
                bin = null;
            } catch (Exception ignored) {
            }
        }

        // Release previous player panel images before loading fresh ones
        leftBank = null;
        middleBank = null;
        rightBank = null;

        // Banks are chosen through the seat constants, which startGame may remap when bgIndex is
        // 0.
        leftBank = getPlayerAt(seatLeft);

        // The centre seat exists only in the four-player mode 2.
        if (GameLogic.mode == 2) {
            middleBank = getPlayerAt(CENTER_SLOT);
        }

        rightBank = getPlayerAt(RIGHT);

        try {
            // These banks are opened once and kept until releaseImages clears them.
            if (eeFile == null) {
                eeFile = new BinFile("ee", 12, 5);
                eeFile.close();
            }

            if (actFile == null) {
                actFile = new BinFile("act", 88, 20);
                actFile.close();
            }
        } catch (Exception ignored) {
        }

        // Act data for bank 1, the centre seat, is loaded only in mode 2; banks 2 and 0 are always
        // loaded.
        if (GameLogic.mode == 2) {
            loadActData(1);
        }

        loadActData(2);
        loadActData(0);
    }

    /**
     * Clears the cached data of every player bank and of the ee and act files, drops all table
     * images, then opens the ps bank.
     */
    public void releaseImages() {
        if (rightBank != null) {
            rightBank.clearCache();
            rightBank = null;
        }

        if (leftBank != null) {
            leftBank.clearCache();
            leftBank = null;
        }

        if (middleBank != null) {
            middleBank.clearCache();
            middleBank = null;
        }

        if (eeFile != null) {
            eeFile.clearCache();
            eeFile = null;
        }

        if (actFile != null) {
            actFile.clearCache();
            actFile = null;
        }

        if (backgroundImage != null) {
            backgroundImage = null;
        }

        if (bottomImage != null) {
            bottomImage = null;
        }

        if (imageB != null) {
            imageB = null;
        }

        if (imageC != null) {
            imageC = null;
        }

        // The ps bank is opened only if missing, and open errors are ignored.
        if (psFile == null) {
            try {
                psFile = new BinFile("ps", 13, 4);
                psFile.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Puts the turn machinery back to its starting values and reallocates every per-seat array for
     * 3 or 4 seats. Any reference kept to an old array stops tracking the table.
     */
    public void resetGame() {
        GameLog.log("Init()");
        GameLog.log("num = " + getPlayerCount());

        frameTick = 0;
        subTick = 0;
        dealPhase = 0;
        currentSeat = 0;
        turnPhase = 0;
        drawIndex = 0;
        cardCursor = 0;
        selectedCard = -1;
        // Defaults restored so that the next state switch runs its enter actions and any delayed
        // switch is cancelled.
        runEnterActions = true;
        frameDelay = 10;
        delayedRunEnter = false;
        delayedState = -1;
        delayCounter = 0;
        hintTicks = 0;
        delayTicks = 0;
        roundEndStage = 0;
        // playerTrump and bets start at zero here; startGame later sets playerTrump to -1.
        enabled = new boolean[getPlayerCount()];
        seatPatterns = new int[getPlayerCount()];
        bets = new int[getPlayerCount()];
        playerTrump = new int[getPlayerCount()];
        playerActive = new boolean[getPlayerCount()];
        scores = new int[getPlayerCount()];
        playerPassed = new boolean[getPlayerCount()];
        playerBid = new int[getPlayerCount()];
        overlayFrames = new int[getPlayerCount()];

        for (int i = 0; i < getPlayerCount(); i++) {
            seatPatterns[i] = 0;
        }

        leftImageIds = new byte[7][];
        leftFlags = new byte[7][];
        leftOffsetX = new short[7][];
        leftOffsetY = new short[7][];
        middleImageIds = new byte[7][];
        middleFlags = new byte[7][];
        middleOffsetX = new short[7][];
        middleOffsetY = new short[7][];
        rightImageIds = new byte[7][];
        rightFlags = new byte[7][];
        rightOffsetX = new short[7][];
        rightOffsetY = new short[7][];

        // Queued only; updateState must run before state 1's startGame takes effect.
        enterState(1);
    }

    /**
     * Returns a per-variant constant; any GameLogic.variant other than 0 or 1 gets the third
     * value.
     */
    public int getSpeedLimit() {
        int val = 0;
        if (GameLogic.variant == 0) {
            val = 344865;
        } else if (GameLogic.variant == 1) {
            val = 5518881;
        } else {
            val = 5519137;
        }
        return val;
    }

    /**
     * Variants 1 and above share the same step of 6, and variant 0 uses 5.
     */
    public int getSpeedStep() {
        int val = 0;
        if (GameLogic.variant == 0) {
            val = 5;
        } else if (GameLogic.variant == 1) {
            val = 6;
        } else {
            val = 6;
        }
        return val;
    }

    /**
     * Mode 2 seats four players and every other mode seats three. Every per-seat array is sized
     * from this, so changing GameLogic.mode needs resetGame or resetPlayers before the arrays are
     * used again.
     */
    private int getPlayerCount() {
        return GameLogic.mode == 2 ? 4 : 3;
    }

    /**
     * Replaces the board with a new one for the current mode and rebuilds the per-seat arrays
     * without touching the state machine. board.seatRanks must have room for getPlayerCount
     * entries.
     */
    public void resetPlayers() {
        board = null;

        if (GameLogic.mode == 2) {
            board = new HumanPlayer();
        } else {
            board = new AiPlayer();
        }

        enabled = new boolean[getPlayerCount()];
        seatPatterns = new int[getPlayerCount()];
        bets = new int[getPlayerCount()];
        playerTrump = new int[getPlayerCount()];
        playerActive = new boolean[getPlayerCount()];
        scores = new int[getPlayerCount()];
        playerPassed = new boolean[getPlayerCount()];
        playerBid = new int[getPlayerCount()];
        overlayFrames = new int[getPlayerCount()];

        for (int i = 0; i < getPlayerCount(); i++) {
            enabled[i] = false;
            seatPatterns[i] = 0;
            bets[i] = 0;
            playerTrump[i] = -1;
            playerActive[i] = false;
            scores[i] = 0;
            playerPassed[i] = false;
            playerBid[i] = 0;
            overlayFrames[i] = 0;
            board.seatRanks[i] = -1;
        }

        // The last seat index, e.g. 3 in four-player mode, is the seat state 5 starts its round
        // from.
        board.lastSeat = getPlayerCount() - 1;
        board.seatFlags[0] = 0;
    }

    // ---------------------------------------------------------------
    // Value popups that slide in from each seat position
    // ---------------------------------------------------------------

    private void drawRankBonus(Graphics graphics) {
        // Final slide distance for the side seats 1 and 2.
        int slideTarget = 32;
        int targetC;
        int targetD;
        int targetA;
        int targetB;

        // The targets for seats 0 and 3 depend on screen height. On a narrow 320-pixel screen
        // targetA is 160 - 75 + 8 = 93, and targetB equals it.
        if (GameLogic.isWideScreen()) {
            targetC = 320;
            targetD = getScreenHeight() / 2 + 10;
            targetA = getScreenHeight() / 2 - 45;
            targetB = 110;
        } else {
            targetC = 240;
            targetD = getScreenHeight() / 2 - 7 - 8 + 0;
            targetA = getScreenHeight() / 2 - 75 + 8;
            targetB = targetA + 0;
        }

        // Each popup moves a fifth of its full distance per tick
        int divisor = 5;

        // Each call moves every seat one step toward its target, or back toward 0, before drawing
        // it.
        for (int i = 0; i < getPlayerCount(); i++) {
            if (playerActive[i]) {
                // Integer division sets the step. Side seats move 32 / 5 = 6 pixels, reaching 6,
                // 12, 18, 24, 30, then 36, which the clamp below cuts to 32 on the sixth tick.
                if ((i == 1 || i == 2) && bets[i] < slideTarget) {
                    bets[i] += slideTarget / divisor; 
                }

                if (i == 0  && bets[i] < targetA) {
                    bets[i] += targetA / divisor;
                }

                if (i == 3 && bets[i] < targetB) {
                    bets[i] += targetB / divisor;
                }
            } else {
                if ((i == 1 || i == 2) && bets[i] > 0) {
                    bets[i] -= slideTarget / divisor;
                }

                if (i == 0 && bets[i] > 0) {
                    bets[i] -= targetA / divisor;
                }

                if (i == 3 && bets[i] > 0) {
                    bets[i] -= targetB / divisor;
                }
            }

            // Clamp to valid range
            if (bets[i] < 0) {
                bets[i] = 0;
            }

            if ((i == 1 || i == 2) && bets[i] > slideTarget) {
                bets[i] = slideTarget;
            }

            if (i == 0 && bets[i] > targetA) {
                bets[i] = targetA;
            }

            if (i == 3 && bets[i] > targetB) {
                bets[i] = targetB;
            }

            // A seat whose offset is back at 0 is not drawn at all.
            if (bets[i] > 0) {
                int bet = playerTrump[i];

                int popupWidth = 0;
                if (Math.abs(bet) > 99) {
                    popupWidth = 30;
                } else if (Math.abs(bet) > 9) {
                    popupWidth = 24;
                } else {
                    popupWidth = 16;
                }

                game.sprites.getImage(40);

                // Draw the popup frame, then the signed value on it
                switch (i) {
                    // Seat 0 rises from the bottom edge, seats 1 and 2 slide in from the left and
                    // right edges, and seat 3 drops from the top.
                    case 0:
                        graphics.drawImage(game.sprites.sheet, getScreenWidth() / 2, getScreenHeight() - bets[i], Graphics.HCENTER | Graphics.TOP);
                        drawSignedNumber(bet, targetC / 2, getScreenHeight() - bets[i] + 3);
                        break;
                    case 1:
                        graphics.drawImage(game.sprites.sheet, bets[i], targetD, Graphics.RIGHT | Graphics.TOP);
                        drawSignedNumber(bet, bets[i] - slideTarget / 2, targetD + 3);
                        break;
                    case 2:
                        graphics.drawImage(game.sprites.sheet, getScreenWidth() - bets[i], targetD, Graphics.LEFT | Graphics.TOP);
                        drawSignedNumber(bet, getScreenWidth() - bets[i] + slideTarget / 2, targetD + 3);
                        break;
                    case 3:
                        graphics.drawImage(game.sprites.sheet, getScreenWidth() / 2, bets[i] - 15, Graphics.HCENTER | Graphics.TOP);
                        drawSignedNumber(bet, targetC / 2, bets[i] - 15 + 3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws a non-negative number centred on x, taking glyphs of the given spacing width and
     * height 9 from sprite 38 when highlight is set, otherwise from sprite 39. A negative number
     * draws nothing, because neither loop condition holds.
     */
    private void drawDigits(int number, int x, int y, int spacing, boolean highlight) {
        Image digitImage = null;

        if (highlight) {
            digitImage = game.sprites.getImage(38);
        } else {
            digitImage = game.sprites.getImage(39);
        }

        // Compute digit count to center the number
        int digitCount = 1;
        int workingValue = number;
        while (workingValue / 10 > 0) {
            workingValue /= 10;
            ++digitCount;
        }

        // Draw digits right to left, starting from the rightmost position
        int drawX = x + (digitCount - 1) * spacing / 2;
        int digitIdx = 0;
        // The digitIdx check lets a zero still draw a single 0.
        while (number > 0 || (number == 0 && digitIdx == 0)) {
            // The source column is the digit times spacing, so the sheet holds the digits 0 to 9
            // side by side.
            GameLogic.drawRegion(digitImage, drawX - digitIdx * spacing, y, number % 10 * spacing, 0, spacing, 9, 17);
            number /= 10;
            ++digitIdx;
        }
    }

    /**
     * Draws pos as exactly two 5-by-7 digits, with the ones at x+1 and the tens at x-5, taken from
     * the sprite-39 row bgIndex*7. For 47 the source columns are 35 and 20. Values under 10 get a
     * leading 0, and pos should stay below 100 so the tens column stays within 0 to 9.
     */
    public void drawNumber(Graphics graphics, int pos, int x, int y) {
        // Fixed-width 2-digit number: tens and ones with explicit x offsets
        Image digitImage = game.sprites.getImage(39);
        GameLogic.drawRegion(graphics, digitImage, x + 1, y, pos % 10 * 5, bgIndex * 7, 5, 7);
        GameLogic.drawRegion(graphics, digitImage, x - 5, y, pos / 10 == 0 ? 0 : pos / 10 * 5, bgIndex * 7, 5, 7);
    }

    // Draw a number with a + or - sign in front of it
    private void drawSignedNumber(int value, int x, int y) {
        // Glyph size in sprite 38. Columns 0 to 9 hold digits, column 10 is the plus sign and
        // column 11 the minus sign.
        int spriteWidth = 7;
        int spriteHeight = 8;
        int sign = 0;

        if (value > 0) {
            sign = 1;
        } else if (value < 0) {
            sign = -1;
        }

        int absValue = Math.abs(value);
        int digitCount = 1;
        int numCheck = absValue;
        while (numCheck / 10 > 0) {
            numCheck /= 10;
            ++digitCount;
        }

        Image digitImage = game.sprites.getImage(38);
        // The ones digit is placed first. For -23 there are two digits, so it goes at x - 7 + 21/2
        // = x+3.
        GameLogic.drawRegion(digitImage, x - spriteWidth + (digitCount + 1) * spriteWidth / 2, y,
                absValue % 10 * spriteWidth, 0, spriteWidth, spriteHeight);

        int digitValue = absValue / 10;
        // Higher digits follow leftward, e.g. the 2 of -23 at x-4. drawX ends one glyph further
        // left, at x-11, where the sign is drawn.
        int drawX = x - spriteWidth * 2 + (digitCount + 1) * spriteWidth / 2;
        while (digitValue > 0) {
            GameLogic.drawRegion(digitImage, drawX, y, digitValue % 10 * spriteWidth, 0, spriteWidth, spriteHeight);
            digitValue /= 10;
            drawX -= spriteWidth;
        }

        // Zero gets no sign, only the single 0 digit.
        if (sign == 1) {
            GameLogic.drawRegion(digitImage, drawX, y, 10 * spriteWidth, 0, spriteWidth, spriteHeight);
        }

        if (sign == -1) {
            GameLogic.drawRegion(digitImage, drawX, y, 11 * spriteWidth, 0, spriteWidth, spriteHeight);
        }
    }

    /**
     * Drives the slide direction used by drawRankBonus.
     */
    private void setPlayerAnim(int seat, boolean active) {
        playerActive[seat] = active;
    }

    /**
     * Sets the value drawRankBonus prints for that seat.
     */
    private void setPlayerBid(int seat, int bet) {
        playerTrump[seat] = bet;
    }

    /**
     * Stores the request and, only when applyNow is set, switches at once. Otherwise the switch
     * waits for the next updateState, and a second request before then overwrites the first.
     */
    private void changeState(int newState, boolean runEnter, boolean applyNow) {
        runEnterActions = runEnter;
        nextState = newState;

        if (applyNow) {
            updateState();
        }
    }

    // Queue a state change that runs its enter actions
    private void enterState(int newState) {
        changeState(newState, true, false);
    }

    private void queueState(int newState, boolean runEnter) {
        changeState(newState, runEnter, false);
    }

    // Switch to the waiting state 13, which queues newState after delay frames
    private void queueStateLater(int newState, int delay, boolean runEnter) {
        delayedRunEnter = runEnter;
        frameDelay = delay;
        delayedState = newState;

        enterState(13);
    }

    /**
     * Applies the queued state. previousState is recorded first because the enter actions below
     * branch on it.
     */
    public void updateState() {
        if (nextState < 0) {
            return;
        }

        previousState = currentState;
        currentState = nextState;

        nextState = -1;
        // Any pending input action is dropped at every switch, including switches made without
        // enter actions.
        GameLogic.pendingAction = 0;

        if (!runEnterActions) {
            return;
        }

        onStateEnter();

        // A case that calls enterState only queues the next state. For example, entering 2 queues
        // 3, which starts on the following updateState.
        switch (currentState) {
            case 1:
                startGame();
                break;
            case 2: {
                currentSeat = 0;
                frameTick = 0;
                enterState(3);
                break;
            }
            case 3: {
                MainCanvas.stopMusic();
                currentSeat = 0;
                frameTick = 0;
                spacingRising = false;

                // When the intro has already run, every seat's flag is set to the board default
                // and the deck is shuffled, so the deal animation is marked finished.
                if (introDone) {
                    for (int i = 0; i < getPlayerCount(); i++) {
                        board.seatFlags[i] = board.defaultAction;
                    }

                    board.shuffle();
                    animationDone = true;
                } else {
                    animationDone = false;
                }

                if (GameLogic.isWideScreen()) {
                    cardSpacing = 12;
                } else {
                    cardSpacing = 12;
                }

                break;
            }
            case 4: {
                // Mode 2 starts this state's tick counter at 10 instead of 0.
                if (GameLogic.mode == 2) {
                    frameTick = 10;
                } else {
                    frameTick = 0;
                }

                break;
            }
            case 5: {
                MainCanvas.stopMusic();
                frameTick = 0;
                // currentState is already 5 here, so when lastSeat is 0 nextPlayer also sets
                // dealPhase to 3.
                startRound(board.lastSeat);

                for (int i = 0; i < getPlayerCount(); i++) {
                    board.seatRanks[i] = -1;
                }

                cursorSlot = 0;
                break;
            }
            case 6: {
                frameTick = 0;
                subTick = 0;

                break;
            }
            case 7: {
                resetAnimations(0);

                // Only entries from states 41 or 35 reset the tutorial step. Seat 0 also resets
                // the board and the cursor when a save exists.
                if (previousState == 41 || previousState == 35) {
                    if (currentSeat == 0) {
                        if (GameLogic.hasSave) {
                            board.resetPlayers();
                            cursorToSelection();
                        }
                    }

                    tutorialStep = 0;
                }

                break;
            }
            case 8: {
                GameLogic.lastAction = 2;
                game.changeScreen(6, 0);
                break;
            }
            case 9: {
                // Returning from the state-25 dialog skips the effect and the round reset.
                if (previousState != 25) {
                    MainCanvas.playEffect(GameLogic.saveSlot);
                    resetRound();
                }
                break;
            }
            case 11: {
                game.showMessage("流局！按5键重新发牌！", -1);
                break;
            }
            case 12: {
                // Deals every hand and starts at board.firstSeat before the tick counter restarts.
                dealCards();
                frameTick = 0;
                break;
            }
            case 13: {
                delayCounter = 0;
                break;
            }
            case 14: {
                game.showDialog("确定要过牌?", true);
                break;
            }
            case 15: {
                frameTick = 0;
                animFrame = 0;
                break;
            }
            case 17: {
                frameTick = 0;
                subTick = 0;
                introDone = false;
                game.clearInput();

                // From these states a new round is set up on entry. From state 1 it is not,
                // because startGame has already called initRound.
                if (previousState == 9 || previousState == 23 || previousState == 36 || previousState == 11) {
                    initRound();
                }

                if (GameSettings.soundEnabled && previousState == 5) {
                    initRound();
                }
                break;
            }
            case 21: {
                game.changeScreen(7, GameLogic.mode == 1 ? 0 : 1);
                confirmAction = 0;
                stakeIndex = -1;

                // Returning from state 23 preselects the stake that equals the current coins. With
                // no match stakeIndex stays -1.
                if (previousState == 23) {
                    // Stake table for the current mode: cardValuesA for mode 1, cardValuesB
                    // otherwise.
                    int[] stakes = GameLogic.mode == 1 ? cardValuesA : cardValuesB;

                    for (int i = 0; i < 6; i++) {
                        if (coins == stakes[i]) {
                            stakeIndex = i;
                            break;
                        }
                    }
                }
                break;
            }
            case 23: {
                MainCanvas.playMusic(GameLogic.seedValue);
                resultStage = 0;
                rowOffset = 0;
                // Coins at the start of the result sequence are kept as the base for this stage.
                baseScore = coins;
                break;
            }
            case 25: {
                game.showDialog("当前牌局将不被保存，是否继续？", false);
                break;
            }
            case 34: {
                frameTick = 0;
                break;
            }
            case 35: {
                game.showMessage("终结局", -1);
                break;
            }
            case 36: {
                cashOutStep = 0;
                break;
            }
            case 37: {
                frameTick = 0;
                game.refreshScreen();
                break;
            }
            case 39: {
                // The map file is opened once and kept.
                if (mapFile == null) {
                    try {
                        mapFile = new BinFile("map", 11, 8);
                        mapFile.close();
                    } catch (Exception ignored) {
                    }
                }

                mapIndex = 0;
                mapOpen = false;
                frameTick = 0;

                // Below these rank and count limits no map is unlocked and handleUpdate takes
                // over.
                if (game.mapRank < 2 && game.mapCount < 3) {
                    handleUpdate();
                    break;
                }

                // Checks tiers 1 to 3 in order and handles only the first tier that can be
                // afforded and is unclaimed, then returns. A claimed tier is never shown again.
                for (byte bonusIndex = 1; bonusIndex < 4; bonusIndex++) {
                    // Unlock the first newly reachable map
                    if (canAfford(bonusIndex) && !bonusClaimed[bonusIndex - 1]) {
                        bonusClaimed[bonusIndex - 1] = true;

                        MainCanvas.setSavePacked(1, 337, bonusIndex - 1);

                        // New map level achieved
                        if (MainCanvas.getSaveByte(385) < bonusIndex) {
                            MainCanvas.setSaveByte(bonusIndex, 385);
                        }

                        MainCanvas.saveData();
                        mapOpen = true;
                        mapIndex = bonusIndex;
                        return;
                    }
                }

                return;
            }
            case 40: {
                MainCanvas.playEffect(GameLogic.seedMax);
                // One random face per dice offset, nine in all.
                diceFaces = new int[diceDx.length];

                for (int i = 0; i < diceDx.length; i++) {
                    diceFaces[i] = MainCanvas.randomInt(0, 2);
                }

                introPhase = 0;
                introTick = 0;
                board.dealNext();
                currentSeat = board.firstSeat;
                lastWinner = board.firstSeat;
                leaderRank = board.seatRanks[board.firstSeat];
                // Play begins with the seat after the first seat, wrapping around; with three
                // players a first seat of 2 gives seat 0.
                currentSeat = (currentSeat + 1) % getPlayerCount();
                frameTick = 0;
                subTick = 0;
                bidOption = 0;
                bidsMade = 0;
                bonusShown = false;

                break;
            }
            case 41: {
                // The flag for board.firstSeat is set on each entry, so flags from earlier entries
                // add up.
                enabled[board.firstSeat] = true;

                doubled = false;
                mapChoice = 0;
                frameTick = 0;
                animStep = 0;
                animSubStep = 0;
                animDone = false;

                int done = 0;

                for (int i = 0; i < getPlayerCount(); i++) {
                    if (enabled[i]) {
                        done++;
                    }
                }

                // cuoDone becomes true only once every seat's flag is set. With three seats this
                // needs three entries with different first seats.
                if (done == getPlayerCount()) {
                    cuoDone = true;
                    break;
                }

                cuoDone = false;
                break;
            }
            default:
                break;
        }
    }


    /**
     * Counts ticks for this state's drawing. Ticks 1-2, 3-4 and 5-6 draw tile frames 0, 1 and 2,
     * and later ticks draw the finished row. On the 11th call it queues state 41, so frameTick
     * must be zeroed beforehand.
     */
    private void drawStateTicks(Graphics graphics) {
        ++frameTick;
        switch (frameTick) {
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
        }

        if (frameTick > 10) {
            enterState(41);
        }
    }

    // ---------------------------------------------------------------
    // Card deal / state machine
    // ---------------------------------------------------------------

    // Deal cards to all seats and start from the first seat
    private void dealCards() {
        // Hands are cleared first, so a redeal never keeps old cards.
        board.clearHands();

        for (int i = 0; i < getPlayerCount(); i++) {
            board.dealTo(i);
            board.collect(i);
            board.sortHand();
            // -1 marks a seat that has not acted yet.
            board.actions[i] = -1;
        }

        startRound(board.firstSeat);
    }

    // Begin a round with the given seat as first player
    private void startRound(int seat) {
        // turnPhase is set to 2 first, but nextPlayer turns it back to 0 when the starting seat is
        // 0.
        currentSeat = seat;
        turnPhase = 2;
        nextPlayer(0);
    }

    // Step to the next seat when step > 0 and reset that seat's turn state
    private void nextPlayer(int step) {
        if (step > 0) {
            // Wraps around the table: with four players seat 3 is followed by seat 0.
            currentSeat++;
            currentSeat %= getPlayerCount();
        }

        delayTicks = 0;
        // The incoming seat starts its turn with a zero pattern and a zero delay.
        seatPatterns[currentSeat] = 0;

        if (currentSeat == 0) {
            turnPhase = 0;
        }

        // In state 5, reaching seat 0 restarts the tick counter and moves the deal to phase 3.
        if (currentState == 5 && currentSeat == 0) {
            frameTick = 0;
            dealPhase = 3;
        }

        // In state 7 the board is told which seat plays, and that seat's action is cleared.
        if (currentState == 7) {
            board.selectSeat(currentSeat);
            board.actions[currentSeat] = -1;
        }
    }

    public void onStateEnter() {
        switch (previousState) {
            default:
                return;
        }
    }

    /**
     * Enter action for state 1. It clears the seat popups, sets up the first round, chooses a
     * background by variant and queues the next state before assets are loaded.
     */
    private void startGame() {
        board.seatFlags[0] = 0;
        // Matches resetPlayers: the last seat leads the first round from state 5.
        board.lastSeat = getPlayerCount() - 1;

        for (int i = 0; i < bets.length; i++) {
            bets[i] = 0;
        }

        for (int i = 0; i < playerTrump.length; i++) {
            playerTrump[i] = -1;
        }

        for (int i = 0; i < playerActive.length; i++) {
            playerActive[i] = false;
        }

        initRound();

        if (GameLogic.variant == 0) {
            GameLog.log("canUseMap = " + MainCanvas.getSaveByte(385));

            // Variant 0 draws bgIndex from MainCanvas.randomInt(0, unlockedMax), with the
            // save-byte value capped at 3 first.
            byte unlockedMax = MainCanvas.getSaveByte(385);
            if (unlockedMax > 3) {
                unlockedMax = 3;
            }

            bgIndex = MainCanvas.randomInt(0, unlockedMax);
            enterState(17);
        } else if (GameLogic.variant == 1) {
            // Variant 1 uses the map picked on the map screen, and seat assignment starts at three
            // times that index.
            bgIndex = mapIndex;
            assignSeats(bgIndex * 3);
            enterState(17);
        } else {
            byte unlockedMax = MainCanvas.getSaveByte(385);
            bgIndex = MainCanvas.randomInt(0, unlockedMax);

            if (unlockedMax > 3) {
                unlockedMax = 3;
            }

            assignSeats(bgIndex * 3);
            // Any other variant starts with 5000 coins and goes to state 34 instead of 17.
            coins = 5000;
            enterState(34);
        }

        // On background 0 outside variant 0 the seat indices are remapped. Because they are static
        // and this method never sets them back, later tables keep the remap.
        if (bgIndex == 0 && GameLogic.variant != 0) {
            CENTER_SLOT = 0;
            seatLeft = 1;
            RIGHT = 2;
        }

        middleAct = 0;
        leftAct = 0;
        rightAct = 0;

        // Wide screens load the table images and banks here; other screens release them and open
        // the ps bank instead.
        if (GameLogic.isWideScreen()) {
            loadImages();
        } else {
            releaseImages();
        }

        GameLog.log("bgIndex = " + bgIndex);
    }

}
