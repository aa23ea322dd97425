/*
 * Drives one card-table screen as a state machine. paintFrame is called once per painted frame and
 * branches on currentState, drawing the table, seat markers, header, tiles and hands in layers. In
 * several states it also reads the mapped key code or advances a timer. Timed states lead into
 * others: state 13 waits frameDelay paints and then queues a stored state, and state 15 plays an
 * effect animation that ends by entering state 7 and resolving the current seat. initRound clears
 * per-round state and reshuffles the board, while assignSeats randomises three static seat numbers
 * that every instance shares.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CardTable {

    /**
     * Chooses which branch paintFrame runs; values with no branch of their own paint nothing.
     */
    private int currentState;

    public int nextState = -1;

    /**
     * State 17 reads this and skips its load check when the value is 34.
     */
    public int previousState = -1;

    /**
     * Paint counter: state 34 uses it to time its prompt, and the effect animation uses it to pace
     * its frames; neither path shown here sets it back to 0.
     */
    private int frameTick = 0;

    /**
     * Seat whose turn it is. 0 is the local player, and the cursor, turn indicator and selection
     * panel appear only while this is 0.
     */
    private int currentSeat = 0;

    private int turnPhase = 0;

    private int cardCursor = 0;

    /**
     * offsetX and offsetY are shake offsets. The effect animation writes them on each frame, and
     * state 7 adds them to the turn indicator's position.
     */
    public int offsetX;

    public int offsetY;

    public Deck board;

    /**
     * Static, so every instance shares this count.
     */
    public static int roundCounter = 0;

    public int leaderRank = 0;

    private int selectedCard = -1;

    public int spiritGauge = 0;

    public byte skillLevel = 0;

    /**
     * While true, state 7 hides the turn indicator and sound icon but still draws the cursor.
     * initRound clears it.
     */
    private boolean cuoActive;

    public int coins = 0;

    public boolean gameLost = false;

    public boolean cuoDone = false;

    public boolean[] bonusClaimed = new boolean[3];

    public int stakeIndex = -1;

    public boolean[] cardSelected = new boolean[15];

    public boolean blinking = false;

    /**
     * Coin levels for tiers 1 to 3. isTierUnlocked reads this array when priceVersion is 1 and
     * highCoinThresholds for any other price version.
     */
    private final int[] lowCoinThresholds = {40000, 200000, 500000};

    private final int[] highCoinThresholds = {50000, 300000, 800000};

    private final String[] bonusValuesLow = {"4", "20", "50"};

    /**
     * Number of paints that state 13 waits before it queues delayedState.
     */
    private int frameDelay = 10;

    /**
     * Passed to queueState together with delayedState when state 13's wait ends.
     */
    private boolean delayedRunEnter = false;

    private int delayedState = -1;

    private int delayCounter = 0;

    /**
     * Selects the effect that animationFinished draws; it is set back to -1 when an effect ends.
     */
    private int animType = -1;

    public boolean[] enabled;

    /**
     * The entry for the current seat is cleared to 0 when an effect animation ends.
     */
    private int[] seatPatterns;

    public int[] scores;

    /**
     * seatLeft, RIGHT and CENTER_SLOT are static seat numbers, so all instances share them. They
     * start as 0, 1 and 2, and only assignSeats changes them.
     */
    public static int seatLeft = 0;

    public static int RIGHT = 1;

    public static int CENTER_SLOT = 2;

    /**
     * Per-seat frame and action counters; initRound sets all eight to 0.
     */
    private int leftFrame;

    private int middleFrame;

    private int rightFrame;

    private int ownFrame;

    private int leftAct = 0;

    private int middleAct = 0;

    private int rightAct = 0;

    private int ownAct = 0;

    GameCore game;

    /**
     * When set, state 21 quits on its next paint.
     */
    public boolean exitRequested = false;

    int anchorX = 0;

    int anchorY = 0;

    public int winAmount = 0;

    public int loseAmount = 0;

    private int cuoStage = 0;

    public boolean showBanner = true;

    public int tutorialStep = 0;

    /**
     * Together with showBanner, this gates the banner in state 7. While it is set, the turn
     * indicator and cursor are not drawn.
     */
    private boolean bannerVisible = false;

    /**
     * Once set, state 3 stops drawing its soft keys.
     */
    private boolean animationDone = false;

    private boolean cursorVisible = false;

    private int resultStage = 0;

    /** Randomly assigns three distinct seat numbers from base to base + 1. */
    private void assignSeats(int base) {
        // The first draw is kept. Each later seat is drawn again from the same range until it
        // differs from the seats already chosen, so the loops end only once three distinct values
        // have appeared.
        seatLeft = GameUtil.randomInt(base, base + 2);
        CENTER_SLOT = GameUtil.randomInt(base, base + 2);
        while (CENTER_SLOT == seatLeft) {
            CENTER_SLOT = GameUtil.randomInt(base, base + 2);
        }
        RIGHT = GameUtil.randomInt(base, base + 2);
        // The loop body is empty; the update clause draws RIGHT again until it matches neither
        // seatLeft nor CENTER_SLOT.
        for (; RIGHT == seatLeft || RIGHT == CENTER_SLOT;
                RIGHT = GameUtil.randomInt(base, base + 2)) {
            ;
        }
        Logger.log((new StringBuffer()).append("player_left = ").append(seatLeft).toString());
        Logger.log((new StringBuffer()).append("player_middle = ").append(CENTER_SLOT).toString());
        Logger.log((new StringBuffer()).append("player_right = ").append(RIGHT).toString());
    }

    /**
     * Resets the turn, cursor, selection, cuo flags and per-seat animation counters, and clears
     * hands and played cards; the shuffle comes only after those clears. Coins, spiritGauge,
     * roundCounter and the seat numbers are not touched, so they carry over from one round to the
     * next.
     */
    public void initRound() {
        board.reset();
        turnPhase = 0;
        selectedCard = -1;
        currentSeat = 0;
        board.setTurn(0);
        board.clearHands();
        board.clearPlayed();
        cardCursor = 0;
        cursorVisible = false;
        leftAct = 0;
        middleAct = 0;
        rightAct = 0;
        ownAct = 0;
        leftFrame = 0;
        middleFrame = 0;
        rightFrame = 0;
        ownFrame = 0;
        cuoActive = false;
        cuoStage = 0;
        gameLost = false;
        board.shuffle();
    }

    /**
     * Index of the effect frame being drawn. It advances every second paint and wraps at the
     * effect's frame limit, so it is back at 0 when an effect ends.
     */
    private int animFrame = 0;

    /**
     * When true, states 7 and 15 draw each opponent's hand face up, in stacked rows.
     */
    private boolean showOpponentHands;

    // Draws one frame of the current effect animation; after two passes it resets and returns to state 7.
    private void animationFinished(Graphics graphics) {
        // On tall screens every effect is drawn 15 pixels lower.
        int yShift = 0;
        if (GameCore.isTallScreen()) {
            yShift = 15;
        }
        // frameLimit stays 0 for effect types that have no case of their own. lift is a vertical
        // offset subtracted from y positions.
        int frameLimit = 0;
        int lift = 0;
        switch (animType) {
            case 127:
                frameLimit = 3;
                break;

            // Three columns 35 pixels apart, with the side columns 15 pixels lower. From frame 5
            // the lift grows by an eighth of the screen height per frame: a 320-pixel screen gives
            // 320/2/4 = 40 per step, so frame 6 is lifted by 80.
            case 98:
                frameLimit = 11;
                if (animFrame > 4) {
                    lift = getScreenHeight() / 2 / 4 * (animFrame - 4);
                }
                // tileRow picks the bottom piece's sprite frame (45 + tileRow) and rowShift moves
                // that piece down. Frames 6, 8, 9 and 10 do not set offsetY, so it keeps the value
                // from the previous frame.
                int tileRow = 0;
                int rowShift = 0;
                switch (animFrame) {
                    case 0:
                    case 2:
                        tileRow = 0;
                        offsetY = 1;
                        break;

                    case 1:
                    case 3:
                        tileRow = 1;
                        offsetY = 0;
                        break;

                    case 4:
                        tileRow = 2;
                        rowShift = 14;
                        offsetY = 1;
                        break;

                    case 5:
                    case 7:
                        tileRow = 3;
                        rowShift = 8;
                        offsetY = 0;
                        break;

                    case 6:
                        tileRow = 5;
                        break;

                    case 8:
                        tileRow = 4;
                        rowShift = 7;
                        break;

                    case 9:
                        tileRow = 6;
                        break;

                    case 10:
                        tileRow = 7;
                        break;
                }
                for (int i = 0; i < 3; i++) {
                    game.effectSprite.setFrame(40);
                    // The lift is subtracted twice in this y and in the next one, so the top two
                    // pieces rise at twice the lift while the bottom piece stays in place. Anchor
                    // 17 is TOP|HCENTER.
                    graphics.drawImage(
                        game.effectSprite.image,
                        getScreenWidth() / 2 - 35 + i * 35,
                        getScreenHeight() / 2 - lift - 8 + yShift - 25 - lift + (i != 1 ? 15 : 0),
                        17
                    );
                    // The middle piece uses frame 41 until animFrame reaches 5; after that it uses
                    // 44 on odd frames and 43 on even frames.
                    game.effectSprite.setFrame(animFrame >= 5 ? 43 + animFrame % 2 : 41);
                    graphics.drawImage(
                        game.effectSprite.image,
                        getScreenWidth() / 2 - 35 + i * 35,
                        getScreenHeight() / 2 - lift - 8 + yShift - 25 + 45 - lift + (i != 1 ? 15 : 0),
                        17
                    );
                    game.effectSprite.setFrame(45 + tileRow);
                    // Anchor 33 is BOTTOM|HCENTER, so rowShift moves this piece's bottom edge.
                    graphics.drawImage(
                        game.effectSprite.image,
                        getScreenWidth() / 2 - 35 + i * 35,
                        getScreenHeight() / 2 - 8 + yShift - 25 + 45 + 18 + rowShift + (i != 1 ? 15 : 0),
                        33
                    );
                }

                break;

            // Frames 0 to 7 show sprite frames 0 to 7 at the centre. Frame 8 adds a burst of ten
            // particles, and frame 9 shows eight scattered particles without the centre image.
            case 1:
                frameLimit = 10;
                if (animFrame <= 7) {
                    game.effectSprite.setFrame(0 + animFrame);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 8) + yShift, 3);
                } else if (animFrame == 8) {
                    game.effectSprite.setFrame(8);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 8) + yShift, 3);
                    // ax and ay hold paired offsets from the screen centre. The loop runs over
                    // ax.length, so ay must be at least as long. Particles 0 to 2 use sprite frame
                    // 9, 3 to 6 use 10, and 7 to 9 use 11.
                    int ax[] = {-24, -18, 38, -56, -38, 44, 11, -47, 21, 35};
                    int ay[] = {-38, 40, 24, -1, 26, -17, -44, -24, 37, -40};
                    for (int r = 0; r < ax.length; r++) {
                        game.effectSprite.setFrame(r >= 3 ? r < 7 ? 10 : 11 : 9);
                        graphics.drawImage(
                            game.effectSprite.image,
                            getScreenWidth() / 2 + ax[r],
                            (getScreenHeight() / 2 + ay[r] - 8) + yShift,
                            3
                        );
                    }
                    ax = null;
                    ay = null;
                } else if (animFrame == 9) {
                    // The first four particles use sprite frame 10 and the rest use 11.
                    int ax[] = {-33, -15, 52, 60, -55, -58, 30, 30};
                    int ay[] = {-50, 60, 30, -35, -30, 35, 55, -53};
                    for (int r = 0; r < ax.length; r++) {
                        game.effectSprite.setFrame(r >= 4 ? 11 : 10);
                        graphics.drawImage(
                            game.effectSprite.image,
                            getScreenWidth() / 2 + ax[r],
                            (getScreenHeight() / 2 + ay[r] - 8) + yShift,
                            3
                        );
                    }
                    ax = null;
                    ay = null;
                }
                // The shake moves down one pixel on frames 2, 4 and 6 and is 0 on all other
                // frames.
                if (animFrame == 2 || animFrame == 4 || animFrame == 6) {
                    offsetY = 1;
                } else {
                    offsetY = 0;
                }
                break;

            // Six sprite frames, 12 to 17, with offsetY set to 1 at frame 1 and to -1 at frame 3.
            case 2:
                frameLimit = 6;
                if (animFrame == 1) {
                    offsetY = 1;
                } else if (animFrame == 3) {
                    offsetY = -1;
                } else {
                    offsetY = 0;
                }
                game.effectSprite.setFrame(12 + animFrame);
                graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 8) + yShift, 3);
                break;

            case 3:
            case 4:
            case 5:
            case 7:
            default:
                break;

            // Frames 0 to 3 raise the row by 1, 2, 3 and 5 pixels. From frame 4 the lift is
            // screenHeight/2/4 times (animFrame - 3), so a 320-pixel screen gives lifts of 40, 80,
            // 120 and 160.
            case 6:
                frameLimit = 8;
                switch (animFrame) {
                    case 0:
                        lift = 1;
                        offsetY = 1;
                        break;

                    case 1:
                        lift = 2;
                        offsetY = 0;
                        break;

                    case 2:
                        lift = 3;
                        offsetY = 1;
                        break;

                    case 3:
                        lift = 5;
                        offsetY = -1;
                        break;
                }
                if (animFrame > 3) {
                    offsetY = 0;
                    lift = getScreenHeight() / 2 / 4 * (animFrame - 3);
                }
                // Each of the three columns, 50 pixels apart, gets a centred top piece (frame 18).
                // Below it, anchored by its top edge 12 pixels lower, is a piece that alternates
                // between frames 19 and 20.
                game.effectSprite.setFrame(18);
                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(
                        game.effectSprite.image,
                        getScreenWidth() / 2 - 50 + 50 * i,
                        ((getScreenHeight() / 2 - lift) - 8) + yShift + (i == 1 ? 0 : 15),
                        3
                    );
                }

                game.effectSprite.setFrame(19 + animFrame % 2);
                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(
                        game.effectSprite.image,
                        getScreenWidth() / 2 - 50 + 50 * i,
                        ((getScreenHeight() / 2 - lift) + 12 - 8) + yShift + (i == 1 ? 0 : 15),
                        17
                    );
                }

                break;

            // Tall screens stop after 7 frames. Other screens run 8 frames and draw frame 28
            // underneath on frames 3 to 6. Frame 7 has no lift case, so its lift stays 0.
            case 8:
                frameLimit = GameCore.isTallScreen() ? 7 : 8;
                if (!GameCore.isTallScreen() && animFrame >= 3 && animFrame < 7) {
                    game.effectSprite.setFrame(28);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 8) + yShift, 3);
                }
                // The sprite frame is 21 + animFrame, which gives frames 21 to 28.
                game.effectSprite.setFrame(21 + animFrame);
                switch (animFrame) {
                    case 0:
                    case 1:
                    case 2:
                        lift = 11;
                        break;

                    case 3:
                        lift = 15;
                        break;

                    case 4:
                        lift = 10;
                        break;

                    case 5:
                        lift = 9;
                        break;

                    case 6:
                        lift = 8;
                        break;
                }
                graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - lift - 8) + yShift, 3);
                if (animFrame == 0 || animFrame == 2) {
                    offsetY = 1;
                } else {
                    offsetY = 0;
                }
                break;

            // Pieces are placed around the point (screenWidth - 24, 3 * screenHeight / 4), moved 4
            // pixels right and down on frame 1 only. Anchor 20 is TOP|LEFT.
            case 97:
                frameLimit = 9;
                if (animFrame == 1) {
                    game.effectSprite.setFrame(30);
                    graphics.drawImage(
                        game.effectSprite.image,
                        (getScreenWidth() - 24) + (animFrame != 1 ? 0 : 4),
                        (getScreenHeight() * 3) / 4 + (animFrame != 1 ? 0 : 4),
                        3
                    );
                }
                game.effectSprite.setFrame(29);
                graphics.drawImage(
                    game.effectSprite.image,
                    (getScreenWidth() - 24) + (animFrame != 1 ? 0 : 4),
                    (getScreenHeight() * 3) / 4 + (animFrame != 1 ? 0 : 4),
                    20
                );
                if (animFrame == 2) {
                    game.effectSprite.setFrame(31);
                    // Frame 31 sits on a 45-degree diagonal up and to the left of the anchor
                    // point. With width 240 and height 320 the anchor is (216, 240) and 3*240/4 =
                    // 180, so this piece lands at (185, 209), 31 pixels left and 31 up.
                    graphics.drawImage(
                        game.effectSprite.image,
                        (getScreenWidth() * 3) / 4 + 5,
                        ((getScreenHeight() * 3) / 4 - (getScreenWidth() - 24 - (getScreenWidth() * 3) / 4)) + 5,
                        3
                    );
                } else if (animFrame == 3) {
                    game.effectSprite.setFrame(32);
                    // lift is 0 in this case, so these draws sit 8 pixels above the centre, plus
                    // yShift.
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + 13, (getScreenHeight() / 2 - lift - 8) + yShift, 3);
                }
                if (animFrame == 2 || animFrame == 3) {
                    game.effectSprite.setFrame(33 + (animFrame - 2));
                    graphics.drawImage(
                        game.effectSprite.image,
                        (getScreenWidth() - 24) + (animFrame != 1 ? 0 : 4),
                        (getScreenHeight() * 3) / 4 + (animFrame != 1 ? 0 : 4),
                        3
                    );
                }
                // Frames 4 to 8 show sprite frames 35 to 39 at the centre. Frames 4 to 7 shake
                // diagonally, and frame 8 sets both offsets back to 0.
                if (animFrame > 3) {
                    game.effectSprite.setFrame(35 + (animFrame - 4));
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + 0, (getScreenHeight() / 2 - lift - 8) + yShift, 3);
                    if (animFrame == 4 || animFrame == 6) {
                        offsetX = -1;
                        offsetY = 1;
                    } else if (animFrame == 5 || animFrame == 7) {
                        offsetX = 1;
                        offsetY = -1;
                    } else {
                        offsetX = 0;
                        offsetY = 0;
                    }
                }
                break;

            // Sprite frames 53 to 58, anchored by their bottom centre and raised 5 pixels on frame
            // 4. Frames 2 and 4 shake diagonally.
            case 50:
                frameLimit = 6;
                game.effectSprite.setFrame(53 + animFrame);
                graphics.drawImage(
                    game.effectSprite.image,
                    getScreenWidth() / 2,
                    (getScreenHeight() / 2 + 15 - 10 - 8) + yShift - (animFrame != 4 ? 0 : 5),
                    33
                );
                if (animFrame == 2 || animFrame == 4) {
                    offsetX = -1;
                    offsetY = 1;
                } else {
                    offsetX = 0;
                    offsetY = 0;
                }
                break;

            // Frames 0 to 3 fill the whole screen, alternating colour 0x156b with white, and draw
            // a piece at the top that is raised 45 pixels on frame 0 and 20 on frame 1. Frames 4
            // to 7 show sprite frames 62 to 65 at the centre. Frames 8 to 10 spread bursts of 12,
            // 16 and 18 particles.
            case 100:
            case 101:
                frameLimit = 11;
                if (animFrame == 0 || animFrame == 2) {
                    graphics.setColor(0x156b);
                    graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                    game.effectSprite.setFrame(59);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, 0 + (animFrame != 0 ? 0 : -45), 17);
                } else if (animFrame == 1 || animFrame == 3) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                    game.effectSprite.setFrame(60);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, 0 + (animFrame != 1 ? 0 : -20), 17);
                } else if (animFrame > 3 && animFrame < 8) {
                    game.effectSprite.setFrame(61 + (animFrame - 3));
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 3 - 8) + yShift, 3);
                } else if (animFrame == 8) {
                    game.effectSprite.setFrame(65);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 3 - 8) + yShift, 3);
                    int ax[] = {-19, -32, -7, 29, 16, -4, -22, -37, -19, 13, 20, 36};
                    int ay[] = {-24, 7, 14, 10, -21, -34, -6, -15, 14, 19, -10, -22};
                    for (int r = 0; r < ax.length; r++) {
                        // Particles 0 to 4 use frame 66 and the rest use 67; the next two bursts
                        // use 67 and 68 instead.
                        game.effectSprite.setFrame(r > 4 ? 67 : 66);
                        graphics.drawImage(
                            game.effectSprite.image,
                            getScreenWidth() / 2 + ax[r],
                            (getScreenHeight() / 2 + ay[r] - 3 - 8) + yShift,
                            3
                        );
                    }

                    ax = null;
                    ay = null;
                } else if (animFrame == 9) {
                    game.effectSprite.setFrame(66);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, (getScreenHeight() / 2 - 3 - 8) + yShift, 3);
                    int ax[] = {
                        -29, -44, 17, 55, 19, -9, -54, -62, -23, -32, 4, 30, 54, 28, 47,
                        30
                    };
                    int ay[] = {-16, 20, 35, 2, -48, -20, -26, 1, 26, 40, 48, 30, 23,
                                -16, -20, -30};
                    for (int r = 0; r < ax.length; r++) {
                        game.effectSprite.setFrame(r > 4 ? 68 : 67);
                        graphics.drawImage(
                            game.effectSprite.image,
                            getScreenWidth() / 2 + ax[r],
                            (getScreenHeight() / 2 + ay[r] - 3 - 8) + yShift,
                            3
                        );
                    }

                    ax = null;
                    ay = null;
                } else if (animFrame == 10) {
                    int ax[] = {
                        -86, -82, 44, 98, 6, -52, -89, -105, -51, -66, -24, 20, 62,
                        78, 99, 64, 97, 52
                    };
                    int ay[] = {-55, 52, 53, 2, -69, -41, -26, 8, 27, 70, 80, 75, 10,
                                66, 46, -40, -50, -65};
                    for (int r = 0; r < ax.length; r++) {
                        game.effectSprite.setFrame(r > 4 ? 68 : 67);
                        graphics.drawImage(
                            game.effectSprite.image,
                            getScreenWidth() / 2 + ax[r],
                            (getScreenHeight() / 2 + ay[r] - 3 - 8) + yShift,
                            3
                        );
                    }

                    ax = null;
                    ay = null;
                }
                // The shake is 2 at frame 6 and -1 at frame 7.
                if (animFrame == 6) {
                    offsetY = 2;
                } else if (animFrame == 7) {
                    offsetY = -1;
                } else {
                    offsetY = 0;
                }
                break;
        }
        // Each animFrame is drawn on two paints in a row. With frameLimit 3: paints 1 and 2 draw
        // frame 0, paints 3 and 4 draw frame 1, and paints 5 and 6 draw frame 2. On paint 6,
        // frameTick is 6, which is at least 2*3-1, so animFrame wraps to 0 and the effect ends.
        // The end test runs only on even ticks.
        frameTick++;
        if (frameTick % 2 == 0) {
            animFrame++;
            animFrame %= frameLimit;
            if (frameTick >= 2 * frameLimit - 1) {
                // Clears the effect type and the current seat's pattern, then switches to state 7,
                // and only after that resolves the seat's play.
                animType = -1;
                seatPatterns[currentSeat] = 0;
                enterState(7);
                resolveCurrent();
            }
        }
    }

    /** Renders the current game state. */
    public void paintFrame(Graphics graphics) {
        // States 5, 7, 9, 14, 25, 34, 35 and 37 read input while painting, through
        // game.mapKey(GameUtil.keyCode). State 11 reads GameUtil.keyCode directly.
        switch (currentState) {
            case 17:
                // The load check is skipped when the previous state was 34, which runs its own
                // check.
                if (previousState != 34) {
                    if (!GameCore.isLoaded(graphics, 0))
                        return;
                }
                paintScreen(graphics);
                drawShuffleAnimation(graphics);
                game.drawSoftKeys(GameUtil.screenGraphics, getScreenWidth() - 23, getScreenHeight() - 11, 20);
                break;

            case 5:
                // Here and in state 9 the key is handled before anything is drawn; states 25, 35
                // and 37 handle it after drawing.
                handleCardKey(game.mapKey(GameUtil.keyCode));
                paintScreen(graphics);
                drawSeatMarkers(graphics);
                drawHeader(GameUtil.screenGraphics);
                drawItemList(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                drawHand(graphics);
                break;

            case 36:
                if (!GameCore.isLoaded(graphics, 0))
                    return;
                paintScreen(graphics);
                drawCashOut(graphics);
                break;

            case 11:
                paintScreen(graphics);
                drawHeader(GameUtil.screenGraphics);
                drawItemList(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                // Closing takes two steps. Key code 53 (the '5' key) or -5 closes the dialog and
                // sets dialogDone. On a later frame, with the dialog gone, that flag moves the
                // screen to state 17 and is cleared.
                if (game.dialogVisible) {
                    if (GameUtil.keyCode == 53 || GameUtil.keyCode == -5) {
                        game.closeDialog();
                        GameCore.dialogDone = true;
                    }
                } else if (GameCore.dialogDone) {
                    enterState(17);
                    GameCore.dialogDone = false;
                }
                break;

            case 23:
                paintScreen(graphics);
                drawScore(graphics, getScreenWidth() / 2, 1, 17);
                // This is true on any screen that is not tall, and on tall screens only while
                // resultStage is below 3.
                if (GameCore.isTallScreen() && resultStage < 3 || !GameCore.isTallScreen()) {
                    drawHeader(graphics);
                    drawTileRow(graphics, 3, 13, true, 0);
                }
                drawScoreTable(graphics);
                break;

            case 34:
                if (!GameCore.isLoaded(graphics, 0))
                    return;
                // The message is shown only on the paint where frameTick is 0. Keys are ignored
                // until five paints have passed.
                if (frameTick == 0) {
                    game.showMessage(
                        "\u6BCF\u4EBA\u81F3\u5C11\u5F53\u4E00\u6B21\u5730\u4E3B\u4E3A\u4E00\u5708\uFF0C\u6311\u6218\u81EA\u5DF1\u4E00\u5708\u8D62\u94B1\u7684\u6781\u9650\uFF01",
                        -1
                    );
                }
                frameTick++;
                paintScreen(graphics);
                if (frameTick >= 5) {
                    handlePromptKey(game.mapKey(GameUtil.keyCode));
                }
                break;

            // States 40 and 41 differ only in the tile-row flag and in calling updateSeatBids or
            // updateBidding.
            case 40:
                paintScreen(graphics);
                drawSeatMarkers(graphics);
                drawHeader(GameUtil.screenGraphics);
                drawEffect(graphics, getScreenWidth() - 12, 15, 3);
                drawItemList(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                updateSeatBids(graphics);
                break;

            case 41:
                paintScreen(graphics);
                drawSeatMarkers(graphics);
                drawHeader(GameUtil.screenGraphics);
                drawEffect(graphics, getScreenWidth() - 12, 15, 3);
                drawItemList(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                updateBidding(graphics);
                break;

            case 4:
                paintScreen(graphics);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawItemList(graphics);
                drawIntroIcons(graphics);
                break;

            case 6:
                paintScreen(graphics);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawItemList(graphics);
                drawIntro(graphics);
                break;

            case 12:
                paintScreen(graphics);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawItemList(graphics);
                drawStateTicks(graphics);
                break;

            case 25:
                paintScreen(graphics);
                drawActionIcon(graphics, selectedCard);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                paintTable(graphics);
                handleEndKey(game.mapKey(GameUtil.keyCode));
                break;

            case 21:
                // Either an exit request or exitMode 1 quits without painting.
                if (exitRequested) {
                    game.quit();
                    break;
                }
                if (GameCore.exitMode == 1) {
                    game.quit();
                    break;
                }
                paintScreen(graphics);
                break;

            case 35:
                paintScreen(graphics);
                drawActionIcon(graphics, selectedCard);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawItemList(graphics);
                handleStartKey(game.mapKey(GameUtil.keyCode));
                break;

            case 9:
                handleExitKey(game.mapKey(GameUtil.keyCode));
                paintScreen(graphics);
                drawScore(graphics, getScreenWidth() / 2, 1, 17);
                drawHeader(graphics);
                drawEmpty(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawRankBonus(graphics);
                drawSettlement(graphics);
                break;

            case 2:
                paintScreen(graphics);
                break;

            case 37:
                paintScreen(graphics);
                drawBackdrop(graphics);
                onKeyPress(game.mapKey(GameUtil.keyCode));
                break;

            case 8:
                paintScreen(graphics);
                drawActionIcon(graphics, selectedCard);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawEmpty(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                paintTable(graphics);
                drawPlaceholder(graphics);
                break;

            case 7:
                paintScreen(graphics);
                handleStateKey(game.mapKey(GameUtil.keyCode));
                drawActionIcon(graphics, selectedCard);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawEmpty(graphics);
                drawEffect(graphics, getScreenWidth() - 12, 15, 3);
                // The banner needs both showBanner and bannerVisible. Tall screens draw it through
                // drawImageTransformed and place the indicator at different offsets.
                if (showBanner && bannerVisible) {
                    game.bannerSprite.setFrame(35);
                    if (GameCore.isTallScreen()) {
                        GameUtil.drawImageTransformed(game.bannerSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8, 3, 6);
                        drawIndicator(graphics, getScreenWidth() / 2 + 40, getScreenHeight() / 2 + 15, 17, 5);
                    } else {
                        graphics.drawImage(game.bannerSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8, 3);
                        drawIndicator(graphics, getScreenWidth() / 2 + 38, getScreenHeight() / 2 + 20, 17, 5);
                    }
                }
                drawTileRow(graphics, 3, 13, true, 0);
                // Draw order sets the overlap: the selection panel with true first, then the
                // opponent slots, then the item list, then local slot 0 on top, and finally the
                // panel with false.
                if (currentSeat == 0) {
                    drawSelectionPanel(graphics, true);
                }
                for (int i = 1; i < getPlayerCount(); i++) {
                    drawSlot(i, graphics);
                }
                drawItemList(graphics);
                drawSlot(0, graphics);
                if (currentSeat == 0) {
                    drawSelectionPanel(graphics, false);
                }
                // Opponent p's open hand is drawn at y = (p - 1) * (fontSize(0)[1] + 32) on tall
                // screens, or with + 12 on other screens. rowY is always 0, so opponent 1 is at
                // the top.
                if (showOpponentHands) {
                    int rowY = 0;
                    for (int p = 1; p < getPlayerCount(); p++) {
                        drawOpenHand(
                            graphics,
                            getScreenWidth() / 2,
                            rowY + (p - 1) * (GameCore.fontSize(GameCore.isTallScreen() ? 0 : 0)[1] + (GameCore.isTallScreen() ? 32 : 12)),
                            p
                        );
                    }
                }

                if (!GameCore.isTallScreen())
                    drawBlinkingArrow(graphics, currentSeat);
                // The turn indicator appears only on the local player's turn, with cards in hand
                // and no dialog or banner showing, and its position includes the animation's shake
                // offsets. While cuoActive is set, only the cursor is drawn.
                if (currentSeat == 0 && board.handCounts[0] != 0 && !game.dialogVisible && !bannerVisible) {
                    if (!cuoActive) {
                        drawTurnIndicator(graphics, getScreenWidth() - 21 + offsetX, getScreenHeight() - 8 + offsetY);
                        drawSoundIcon(graphics);
                    }
                    drawCursor(graphics);
                }
                break;

            case 39:
                if (!GameCore.isLoaded(graphics, 0))
                    return;
                drawScene(graphics);
                break;

            case 13:
                // This state paints nothing. After frameDelay paints, 10 by default, it queues
                // the stored state and resets the counter.
                delayCounter++;
                if (delayCounter >= frameDelay) {
                    delayCounter = 0;
                    queueState(delayedState, delayedRunEnter);
                }
                break;

            case 15:
                paintScreen(graphics);
                drawActionIcon(graphics, selectedCard);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawEffect(graphics, getScreenWidth() - 12, 15, 3);
                drawEmpty(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                paintTable(graphics);
                // Plays the effect; its last paint switches the screen to state 7.
                animationFinished(graphics);
                if (showOpponentHands) {
                    int rowY = 0;
                    // Same rows as in state 7, but with a 12-pixel gap on every screen.
                    for (int p = 1; p < getPlayerCount(); p++) {
                        drawOpenHand(
                            graphics,
                            getScreenWidth() / 2,
                            rowY + (p - 1) * (GameCore.fontSize(GameCore.isTallScreen() ? 0 : 0)[1] + (GameCore.isTallScreen() ? 12 : 12)),
                            p
                        );
                    }
                }
                break;

            case 14:
                // Only while confirmKeysEnabled is set, keys 53, -5 and -6 submit
                // GameCore.requestId, close the confirm box and set dialogDone.
                if (game.confirmVisible) {
                    if (GameCore.confirmKeysEnabled) {
                        switch (game.mapKey(GameUtil.keyCode)) {
                            case 53:
                            case -5:
                            case -6:
                                GameUtil.submit(GameCore.requestId);
                                game.closeConfirm();
                                GameCore.dialogDone = true;
                                break;
                        }
                    }
                } else if (GameCore.dialogDone) {
                    if (game.confirmChoice == 0) {
                        board.stakes[0] = 0;
                        turnPhase = 1;
                    }
                    enterState(7);
                    GameCore.dialogDone = false;
                }
                paintScreen(graphics);
                drawActionIcon(graphics, selectedCard);
                drawSeatMarkers(graphics);
                drawHeader(graphics);
                drawEmpty(graphics);
                for (int i = 0; i < getPlayerCount(); i++) {
                }
                drawTileRow(graphics, 3, 13, true, 0);
                paintTable(graphics);
                break;

            case 3:
                paintScreen(graphics);
                updateDealing();
                drawFrame(graphics);
                drawHeader(graphics);
                // The soft keys disappear once animationDone is set.
                if (!animationDone)
                    game.drawSoftKeys(GameUtil.screenGraphics, getScreenWidth() - 23, getScreenHeight() - 11, 20);
                break;

            case 10:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            default:
                break;
        }
    }

    /**
     * Uses the same slot order as state 7: opponents 1 to getPlayerCount() - 1 first, then the
     * item list, then local slot 0 last so it overlaps them.
     */
    private void paintTable(Graphics graphics) {
        for (int i = 1; i < getPlayerCount(); i++) {
            drawSlot(i, graphics);
        }
        drawItemList(graphics);
        drawSlot(0, graphics);
    }

    /**
     * Draws the same layers as state 25 but reads no key.
     */
    public void paintPlayfield(Graphics graphics) {
        paintScreen(graphics);
        drawActionIcon(graphics, selectedCard);
        drawSeatMarkers(graphics);
        drawHeader(graphics);
        drawTileRow(graphics, 3, 13, true, 0);
        paintTable(graphics);
    }

    /** Whether the coins reach the threshold of the given tier; tier 0 is always open. */
    private boolean isTierUnlocked(int tier) {
        // priceVersion 1 selects the lower thresholds and any other value the higher ones. Tier n,
        // from 1 to 3, needs coins >= thresholds[n - 1], so reaching the value exactly counts.
        // Tiers outside 0 to 3 return false. For example, 250000 coins unlock tier 2 under
        // priceVersion 1 (threshold 200000) but not otherwise (threshold 300000).
        boolean unlocked = false;
        int[] thresholds = null;
        if (GameCore.priceVersion == 1) {
            thresholds = lowCoinThresholds;
        } else {
            thresholds = highCoinThresholds;
        }
        switch (tier) {
            case 0:
                unlocked = true;
                break;

            case 1:
                if (coins >= thresholds[0]) {
                    unlocked = true;
                }
                break;

            case 2:
                if (coins >= thresholds[1]) {
                    unlocked = true;
                }
                break;

            case 3:
                if (coins >= thresholds[2]) {
                    unlocked = true;
                }
                break;
        }
        return unlocked;
    }

    /**
     * There is no range check, so an index outside rankTitles throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getRankTitle(int index) {
        return rankTitles[index];
    }

}
