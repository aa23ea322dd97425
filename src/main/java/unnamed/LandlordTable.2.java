package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Table screen driven by currentState. paint draws the layers for the current state, and in
 * several states it also handles the key in GameCanvas2.lastInput. There are three seats, and only
 * seat 0 gets the timer and cursor.
 */
public class LandlordTable {
    private int currentState;
    public int cursor2 = -1;
    public int hoverIndex = -1;
    private int animFrame = 0;
    private int currentBidder = 0;
    private int phase = 0;
    private int cursor = 0;
    /**
     * Jitter in pixels written by drawAnimation: offsetX is in -1..1 and offsetY in -1..2.
     * paintTimer adds them to its position.
     */
    public int offsetX;
    public int offsetY;
    public Card panel;
    public static int baseY = 0;
    public int score = 0;
    private int highlightIndex = -1;
    public int drawProgress = 0;
    public byte extraCount = 0;
    private boolean finished;
    public int money = 0;
    public boolean bankrupt = false;
    public boolean bidding = false;
    public boolean[] bidFlags = new boolean[3];
    public int dealer = -1;
    public boolean[] selected = new boolean[15];
    public boolean animating = false;
    private int frameDelay = 10;
    private boolean loopAnim = false;
    private int animTarget = -1;
    private int animCounter = 0;
    private int animType = -1;
    public boolean[] cardFlags;
    private int[] handCodes;
    public int[] scores;
    private int[] cardValues;
    public static int LEFT_ACT = 0;
    public static int MIDDLE_ACT = 2;
    private int cardWidth;
    private int cardHeight;
    private int marginX;
    private int marginY;
    private int bidRound = 0;
    private int delayB = 0;
    private int delayC = 0;
    private int delayD = 0;
    GameCanvas game;
    public boolean canDeal = true;
    public boolean dirty = false;
    int anchorX = 0;
    int anchorY = 0;
    private int frameIndex2 = 0;
    private boolean showTrump;
    public int bidWinner = 0;
    public int actionIndex = 0;
    private int animPhase = 0;
    private boolean trickOver = false;
    private boolean introDone = false;
    private boolean cursorShown = false;
    private int resultState = 0;
    /**
     * Fixed positions for the three seats; the middle one sits 10 px lower.
     */
    final int[] seatXs = {70, 120, 170};
    final int[] buttonY = {100, 110, 100};
    public int activeSeat = 0;
    public int nextScene;

    /**
     * Resets round state and the panel's deck and turn. It leaves currentState, money, score,
     * dealer, selected and the animation counters (animFrame, frameIndex2, animType) as they were.
     */
    public void reset2() {
        panel.initView();
        phase = 0;
        highlightIndex = -1;
        currentBidder = 0;
        panel.choosePlayers(0);
        panel.resetDeck();
        panel.beginTurn();
        cursor = 0;
        cursorShown = false;
        bidRound = 0;
        delayB = 0;
        delayC = 0;
        delayD = 0;
        cardWidth = 0;
        cardHeight = 0;
        marginX = 0;
        marginY = 0;
        finished = false;
        animPhase = 0;
        bankrupt = false;
        panel.getLabelX();
    }

    /**
     * Plays the one-off effect chosen by animType around screen centre. Besides drawing, it writes
     * offsetX and offsetY, the jitter that paintTimer adds in state 7; frames that don't set them
     * keep the last values. Anchors are Graphics constants: 1|2 is HCENTER|VCENTER, 1|0x10 is
     * HCENTER|TOP, 1|0x20 is HCENTER|BOTTOM and 4|0x10 is LEFT|TOP.
     */
    private void drawAnimation(Graphics graphics) {
        // Large screens draw every effect 15 px lower.
        int yShift = GameCanvas.isLargeScreen() ? 15 : 0;
        int frameCount = 0;
        int spare = 0;
        int yOffset = 0;
        switch (animType) {
            case 1:
                frameCount = 10;
                if (frameIndex2 <= 7) {
                    game.effectSprite.setFrame(0 + frameIndex2);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                } else if (frameIndex2 == 8) {
                    game.effectSprite.setFrame(8);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                    // Frame 8 bursts ten particles around the centre: the first three use sprite
                    // 9, the next four use 10 and the last three use 11.
                    int[] dxs = {-24, -18, 38, -56, -38, 44, 11, -47, 21, 35};
                    int[] dys = {-38, 40, 24, -1, 26, -17, -44, -24, 37, -40};
                    for (int idx = 0; idx < dxs.length; idx++) {
                        game.effectSprite.setFrame(idx < 3 ? 9 : idx >= 3 && idx < 7 ? 10 : 11);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 8 + yShift, 1 | 2);
                    }
                    dxs = null;
                    dys = null;
                } else if (frameIndex2 == 9) {
                    // Frame 9 drops the centre sprite and scatters eight particles.
                    int[] dxs = {-33, -15, 52, 60, -55, -58, 30, 30};
                    int[] dys = {-50, 60, 30, -35, -30, 35, 55, -53};
                    for (int idx = 0; idx < dxs.length; idx++) {
                        game.effectSprite.setFrame(idx < 4 ? 10 : 11);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 8 + yShift, 1 | 2);
                    }
                    dxs = null;
                    dys = null;
                }
                // Frames 2, 4 and 6 nudge the view down 1 px, and every other frame resets it,
                // giving a shake.
                if (frameIndex2 != 2 && frameIndex2 != 4 && frameIndex2 != 6) {
                    offsetY = 0;
                    break;
                }
                offsetY = 1;
                break;
            case 2:
                {
                    frameCount = 6;
                    if (frameIndex2 == 1) {
                        offsetY = 1;
                    } else if (frameIndex2 == 3) {
                        offsetY = -1;
                    } else {
                        offsetY = 0;
                    }
                    game.effectSprite.setFrame(12 + frameIndex2);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                    break;
                }
            case 6:
                {
                    frameCount = 8;
                    switch (frameIndex2) {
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
                    if (frameIndex2 > 3) {
                        offsetY = 0;
                        // From frame 4 the row climbs by h / 2 / 4 per frame. On a 208 px screen
                        // that is 26 px, reaching 104 px at frame 7.
                        yOffset = getScreenHeight() / 2 / 4 * (frameIndex2 - 3);
                    }
                    game.effectSprite.setFrame(18);
                    for (int idx = 0; idx < 3; idx++) {
                        // Three copies 50 px apart, with the outer two 15 px lower than the middle
                        // one.
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 - 50 + 50 * idx, getScreenHeight() / 2 - yOffset - 8 + yShift + (idx != 1 ? 15 : 0),
                                1 | 2);
                    }
                    game.effectSprite.setFrame(19 + frameIndex2 % 2);
                    for (int idx = 0; idx < 3; idx++) {
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 - 50 + 50 * idx,
                                getScreenHeight() / 2 + 12 - yOffset - 8 + yShift + (idx != 1 ? 15 : 0), 1 | 0x10);
                    }
                    break;
                }
            case 8:
                {
                    // Small screens get an eighth frame. On it, sprite 21 + 7 = 28, the same image
                    // drawn behind frames 3 to 6.
                    frameCount = GameCanvas.isLargeScreen() ? 7 : 8;
                    if (!GameCanvas.isLargeScreen() && frameIndex2 >= 3 && frameIndex2 < 7) {
                        game.effectSprite.setFrame(28);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8 + yShift, 1 | 2);
                    }
                    game.effectSprite.setFrame(21 + frameIndex2);
                    switch (frameIndex2) {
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
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                    if (frameIndex2 != 0 && frameIndex2 != 2) {
                        offsetY = 0;
                        break;
                    }
                    offsetY = 1;
                    break;
                }
            case 50:
                {
                    frameCount = 6;
                    game.effectSprite.setFrame(53 + frameIndex2);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 + 15 - 10 - 8 + yShift - (frameIndex2 == 4 ? 5 : 0), 1 | 0x20);
                    if (frameIndex2 != 2 && frameIndex2 != 4) {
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
                    frameCount = 9;
                    if (frameIndex2 == 1) {
                        game.effectSprite.setFrame(30);
                        // Only frame 1 enters here, so each ternary adds 4 and the sprite shifts 4
                        // px right and down on that frame alone.
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() - 24 + (frameIndex2 == 1 ? 4 : 0), getScreenHeight() * 3 / 4 + (frameIndex2 == 1 ? 4 : 0), 1 | 2);
                    }
                    game.effectSprite.setFrame(29);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() - 24 + (frameIndex2 == 1 ? 4 : 0), getScreenHeight() * 3 / 4 + (frameIndex2 == 1 ? 4 : 0), 4 | 0x10);
                    if (frameIndex2 == 2) {
                        game.effectSprite.setFrame(31);
                        // y sits above the 3/4 line by the gap between x = w - 24 and x = 3w/4.
                        // With w = 176 that gap is 152 - 132 = 20, so y = 3h/4 - 15.
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() * 3 / 4 + 5, getScreenHeight() * 3 / 4 - (getScreenWidth() - 24 - getScreenWidth() * 3 / 4) + 5, 1 | 2);
                    } else if (frameIndex2 == 3) {
                        game.effectSprite.setFrame(32);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + 13, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                    }
                    if (frameIndex2 == 2 || frameIndex2 == 3) {
                        game.effectSprite.setFrame(33 + frameIndex2 - 2);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() - 24 + (frameIndex2 == 1 ? 4 : 0), getScreenHeight() * 3 / 4 + (frameIndex2 == 1 ? 4 : 0), 1 | 2);
                    }
                    // Frames 4 and 6 shift by (-1, 1), frames 5 and 7 by (1, -1), and frame 8
                    // clears both. Frames 0 to 3 leave offsetX and offsetY as they were.
                    if (frameIndex2 > 3) {
                        game.effectSprite.setFrame(35 + frameIndex2 - 4);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                        if (frameIndex2 != 4 && frameIndex2 != 6) {
                            if (frameIndex2 != 5 && frameIndex2 != 7) {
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
                    frameCount = 11;
                    // From frame 5 the stack rises by h / 2 / 4 per frame, for example 26 px per
                    // frame on a 208 px screen.
                    if (frameIndex2 > 4) {
                        yOffset = getScreenHeight() / 2 / 4 * (frameIndex2 - 4);
                    }
                    int idx = 0;
                    int extraY = 0;
                    // idx picks sprite 45 + idx for the bottom layer, and extraY pushes it down.
                    // Frames 6, 8, 9 and 10 leave offsetY unchanged.
                    switch (frameIndex2) {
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
                        game.effectSprite.setFrame(40);
                        // The first two layers subtract yOffset twice, so they rise 2 × yOffset
                        // per frame, while the bottom layer does not use yOffset at all. Columns
                        // are 35 px apart, and the outer two sit 15 px lower.
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 - 35 + col * 35,
                                getScreenHeight() / 2 - yOffset - 8 + yShift - 25 - yOffset + (col == 1 ? 0 : 15), 1 | 0x10);
                        // The ternary binds last: frames before 5 use 41, and later ones use 43 +
                        // frameIndex2 % 2, alternating 43 and 44.
                        game.effectSprite.setFrame(frameIndex2 < 5 ? 41 : 43 + frameIndex2 % 2);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 - 35 + col * 35,
                                getScreenHeight() / 2 - yOffset - 8 + yShift - 25 + 45 - yOffset + (col == 1 ? 0 : 15), 1 | 0x10);
                        game.effectSprite.setFrame(45 + idx);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 - 35 + col * 35,
                                getScreenHeight() / 2 - 8 + yShift - 25 + 45 + 18 + extraY + (col == 1 ? 0 : 15), 1 | 0x20);
                    }
                    break;
                }
            case 100:
                {
                    frameCount = 6;
                    int idx = 0;
                    switch (frameIndex2) {
                        case 0:
                            idx = 0;
                            offsetY = 1;
                            break;
                        case 1:
                            // Frames 1 and 2 flood the screen white, then red (setColor takes
                            // 0xRRGGBB), and the sprite is skipped on those frames.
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
                    game.effectSprite.setFrame(59 + idx);
                    if (frameIndex2 != 1 && frameIndex2 != 2) {
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - yOffset - 8 + yShift, 1 | 2);
                    }
                    break;
                }
            case 101:
                frameCount = 11;
                // Frames 0 and 2 show sprite 63 on a solid fill, dropping from y -45 to 0. Frames
                // 1 and 3 show sprite 64 on white, from -20 to 0. Frames 4 to 7 use sprites 66 to
                // 69.
                if (frameIndex2 != 0 && frameIndex2 != 2) {
                    if (frameIndex2 != 1 && frameIndex2 != 3) {
                        if (frameIndex2 > 3 && frameIndex2 < 8) {
                            game.effectSprite.setFrame(65 + frameIndex2 - 3);
                            graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 3 - 8 + yShift, 1 | 2);
                        } else if (frameIndex2 == 8) {
                            game.effectSprite.setFrame(69);
                            graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 3 - 8 + yShift, 1 | 2);
                            int[] dxs = {-19, -32, -7, 29, 16, -4, -22, -37, -19, 13, 20, 36};
                            int[] dys = {-24, 7, 14, 10, -21, -34, -6, -15, 14, 19, -10, -22};
                            for (int idx = 0; idx < dxs.length; idx++) {
                                // The first five particles use the lower sprite number and the
                                // rest use the next one.
                                game.effectSprite.setFrame(idx <= 4 ? 70 : 71);
                                graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 3 - 8 + yShift, 1 | 2);
                            }
                            dxs = null;
                            dys = null;
                        } else if (frameIndex2 == 9) {
                            game.effectSprite.setFrame(70);
                            graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 3 - 8 + yShift, 1 | 2);
                            int[] dxs = {-29, -44, 17, 55, 19, -9, -54, -62, -23, -32, 4, 30, 54, 28, 47, 30};
                            int[] dys = {-16, 20, 35, 2, -48, -20, -26, 1, 26, 40, 48, 30, 23, -16, -20, -30};
                            for (int idx = 0; idx < dxs.length; idx++) {
                                game.effectSprite.setFrame(idx <= 4 ? 71 : 72);
                                graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 3 - 8 + yShift, 1 | 2);
                            }
                            dxs = null;
                            dys = null;
                        } else if (frameIndex2 == 10) {
                            // The last frame draws only the 18 scattered particles, with no
                            // central sprite.
                            int[] dxs = {-86, -82, 44, 98, 6, -52, -89, -105, -51, -66, -24, 20, 62, 78, 99, 64, 97, 52};
                            int[] dys = {-55, 52, 53, 2, -69, -41, -26, 8, 27, 70, 80, 75, 10, 66, 46, -40, -50, -65};
                            for (int idx = 0; idx < dxs.length; idx++) {
                                game.effectSprite.setFrame(idx <= 4 ? 71 : 72);
                                graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2 + dxs[idx], getScreenHeight() / 2 + dys[idx] - 3 - 8 + yShift, 1 | 2);
                            }
                            dxs = null;
                            dys = null;
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                        game.effectSprite.setFrame(64);
                        graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, frameIndex2 == 1 ? -20 : 0, 1 | 0x10);
                    }
                } else {
                    graphics.setColor(5483);
                    graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                    game.effectSprite.setFrame(63);
                    graphics.drawImage(game.effectSprite.image, getScreenWidth() / 2, frameIndex2 == 0 ? -45 : 0, 1 | 0x10);
                }
                // Frame 6 jolts down 2 px and frame 7 back up 1 px; all others clear offsetY.
                if (frameIndex2 == 6) {
                    offsetY = 2;
                    break;
                }
                if (frameIndex2 == 7) {
                    offsetY = -1;
                    break;
                }
                offsetY = 0;
                break;
            // Draws nothing. It is only a delay, ending after six paints before the turn is
            // finished.
            case 127:
                frameCount = 3;
                break;
            default:
                break;
        }
        // Each call is one paint, but the sprite frame advances only on every second call, so
        // every frame shows for two paints. frameIndex2 wraps modulo frameCount, so any animType
        // that reaches here must have set frameCount above zero, or the modulo throws
        // ArithmeticException.
        animFrame++;
        if (animFrame % 2 == 0) {
            frameIndex2++;
            frameIndex2 %= frameCount;
            // This is checked only on even counts. For frameCount 6 the test first passes at
            // animFrame 12 (>= 11), after frameIndex2 has wrapped back to 0, so all six frames got
            // two paints each. It assumes animFrame and frameIndex2 start at 0 for each animation,
            // and this method does not reset them.
            if (animFrame >= 2 * frameCount - 1) {
                // Ending clears animType, zeroes the current seat's handCodes entry and returns to
                // state 7 before finishTurn runs.
                animType = -1;
                handCodes[currentBidder] = 0;
                enterState(7);
                finishTurn();
            }
        }
    }

    /**
     * Called every frame; dispatches on currentState. Where a state reads GameCanvas2.lastInput,
     * the position of that call in the draw sequence decides whether its change shows this frame
     * or the next.
     */
    public void paint(Graphics graphics) {
        switch (currentState) {
            case 2:
                paintTable2(graphics);
                break;
            case 3:
                paintTable2(graphics);
                updateIntro();
                drawScene(graphics);
                paintHeader(graphics);
                if (!introDone) {
                    game.drawSoftKey(GameCanvas2.graphics, getScreenWidth() - 23, getScreenHeight() - 11, 20);
                }
                break;
            case 4:
                paintTable2(graphics);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawList(graphics);
                drawIntroBlink(graphics);
                break;
            case 5:
                // Input is handled before anything is drawn, so a bid made this frame is already
                // shown.
                handleBidInput(game.translateKey(GameCanvas2.lastInput));
                paintTable2(graphics);
                drawSeatMarkers(graphics);
                paintHeader(GameCanvas2.graphics);
                drawList(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                drawBidStatus(graphics);
                break;
            case 6:
                paintTable2(graphics);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawList(graphics);
                drawDealAnim(graphics);
                break;
            case 7:
                paintTable2(graphics);
                // Input is handled after the background but before the hand and markers, so those
                // reflect this frame's key.
                handleGameKey(game.translateKey(GameCanvas2.lastInput));
                drawCallBubble(graphics, highlightIndex);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                if (canDeal && trickOver) {
                    game.uiSprite.setFrame(30);
                    if (GameCanvas.isLargeScreen()) {
                        GameCanvas2.drawSprite(game.uiSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8, 1 | 2, 6);
                        drawMoneyText(graphics, getScreenWidth() / 2 + 40, getScreenHeight() / 2 + 15, 17, 5);
                    } else {
                        graphics.drawImage(game.uiSprite.image, getScreenWidth() / 2, getScreenHeight() / 2 - 8, 1 | 2);
                        drawMoneyText(graphics, getScreenWidth() / 2 + 38, getScreenHeight() / 2 + 20, 17, 5);
                    }
                }
                drawTileRow(graphics, 3, 13, true, 0);
                // When seat 0 is to act, the panel is drawn in two passes around the markers and
                // list. Seat 0's marker is drawn after the list so it stays on top, while seats 1
                // and up are drawn below it.
                if (currentBidder == 0) {
                    drawPanel(graphics, true);
                }
                for (int slot = 1; slot < getPlayerCount(); slot++) {
                    drawPlayerMarker(slot, graphics);
                }
                drawList(graphics);
                drawPlayerMarker(0, graphics);
                if (currentBidder == 0) {
                    drawPanel(graphics, false);
                }
                if (showTrump) {
                    int yBase = 0;
                    for (int seat = 1; seat < getPlayerCount(); seat++) {
                        // Opponent labels stack from y 0, one row per seat from 1 upward. Row
                        // height is the character height plus 32 px on large screens, or plus 12
                        // px otherwise.
                        drawLabel(graphics, getScreenWidth() / 2, yBase + (seat - 1) * (GameCanvas.getCharSize(GameCanvas.isLargeScreen() ? 0 : 0)[1] + (GameCanvas.isLargeScreen() ? 32 : 12)), seat);
                    }
                }
                if (!GameCanvas.isLargeScreen()) {
                    drawTurnMarker(graphics, currentBidder);
                }
                // The timer, corner icon and cursor show only on seat 0's turn, with cards left,
                // no dialog open and the trick not over. finished hides the timer and icon but
                // keeps the cursor.
                if (currentBidder == 0 && panel.handSizes[0] != 0 && !game.dialogShown && !trickOver) {
                    if (!finished) {
                        // offsetX and offsetY carry the shake left by drawAnimation.
                        paintTimer(graphics, getScreenWidth() - 21 + offsetX, getScreenHeight() - 8 + offsetY);
                        drawCornerIcon(graphics);
                    }
                    drawCursor(graphics);
                }
                break;
            case 8:
                paintTable2(graphics);
                drawCallBubble(graphics, highlightIndex);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                drawPlaceholder(graphics);
                break;
            case 9:
                handleResultKey(game.translateKey(GameCanvas2.lastInput));
                paintTable2(graphics);
                drawTopBanner(graphics, getScreenWidth() / 2, 1, 17);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeatBadges(graphics);
                paintResult(graphics);
                break;
            case 11:
                {
                    paintTable2(graphics);
                    paintHeader(GameCanvas2.graphics);
                    drawList(graphics);
                    drawTileRow(graphics, 3, 13, false, 0);
                    if (game.dialogShown) {
                        // The dialog closes only on 53 (Canvas.KEY_NUM5) or -5; other keys keep it
                        // open.
                        if (GameCanvas2.lastInput != 53 && GameCanvas2.lastInput != -5) {
                            break;
                        }
                        // actionDone is a static handshake. It is set here, read on a later paint
                        // once the dialog is gone, then cleared so state 17 is entered only once.
                        game.closeDialog();
                        GameCanvas canvas = game;
                        GameCanvas.actionDone = true;
                        break;
                    }
                    GameCanvas canvas = game;
                    if (GameCanvas.actionDone) {
                        enterState(17);
                        GameCanvas canvas2 = game;
                        GameCanvas.actionDone = false;
                    }
                    break;
                }
            case 12:
                paintTable2(graphics);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawList(graphics);
                drawStateAnimation(graphics);
                break;
            case 13:
                animCounter++;
                // Waits frameDelay paints (10 unless changed), then switches to animTarget.
                // Nothing is drawn meanwhile.
                if (animCounter >= frameDelay) {
                    animCounter = 0;
                    setStateDirect(animTarget, loopAnim);
                }
                break;
            case 14:
                if (game.promptShown) {
                    if (GameCanvas.promptReady) {
                        switch (game.translateKey(GameCanvas2.lastInput)) {
                            case -6:
                            case -5:
                            case 53:
                                {
                                    GameCanvas canvas = game;
                                    // The keys -6, -5 and 53 read the byte for GameCanvas.saveSlot
                                    // before closing the prompt. The result is applied on a later
                                    // paint through actionDone.
                                    GameCanvas2.readSaveByte(GameCanvas.saveSlot);
                                    game.closePrompt();
                                    GameCanvas canvas2 = game;
                                    GameCanvas.actionDone = true;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                } else {
                    GameCanvas canvas = game;
                    if (GameCanvas.actionDone) {
                        // Option 0 empties seat 0's money and sets phase 1 before play resumes in
                        // state 7.
                        if (game.selectedOption == 0) {
                            panel.money[0] = 0;
                            phase = 1;
                        }
                        enterState(7);
                        GameCanvas canvas2 = game;
                        GameCanvas.actionDone = false;
                    }
                }
                paintTable2(graphics);
                drawCallBubble(graphics, highlightIndex);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawEmptyPanel(graphics);
                for (int slot = 0; slot < getPlayerCount(); slot++) {}
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                break;
            case 15:
                paintTable2(graphics);
                drawCallBubble(graphics, highlightIndex);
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
                // Returns without drawing until loading is done, except when hoverIndex is 34.
                if (hoverIndex != 34 && !GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                paintTable2(graphics);
                drawMainMenu(graphics);
                game.drawSoftKey(GameCanvas2.graphics, getScreenWidth() - 23, getScreenHeight() - 11, 20);
                break;
            case 21:
                // Leaves the game at once when dirty is set or launchMode is 1; otherwise only the
                // background is drawn.
                if (dirty) {
                    game.leaveGame();
                    break;
                } else if (GameCanvas.launchMode == 1) {
                    game.leaveGame();
                    break;
                } else {
                    paintTable2(graphics);
                    break;
                }
            case 23:
                paintTable2(graphics);
                drawTopBanner(graphics, getScreenWidth() / 2, 1, 17);
                // On large screens the header and tiles drop out once resultState reaches 2. Small
                // screens always keep them.
                if (GameCanvas.isLargeScreen() && resultState < 2 || !GameCanvas.isLargeScreen()) {
                    paintHeader(graphics);
                    drawTileRow(graphics, 3, 13, true, 0);
                }
                paintScoreTable(graphics);
                break;
            case 25:
                paintTable2(graphics);
                drawCallBubble(graphics, highlightIndex);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawSeats(graphics);
                // Input is handled after drawing, so its effect shows next frame.
                handleMenuKey2(game.translateKey(GameCanvas2.lastInput));
                break;
            case 34:
                if (!GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                // The message is posted only on the paint where animFrame is 0, so that counter
                // must be 0 on entry. Keys are ignored until animFrame reaches 5.
                if (animFrame == 0) {
                    game.showMessage("\u6bcf\u4eba\u81f3\u5c11\u5f53\u4e00\u6b21\u5730\u4e3b\u4e3a\u4e00\u5708\uff0c\u6311\u6218\u81ea\u5df1\u4e00\u5708\u8d62\u94b1\u7684\u6781\u9650\uff01",
                            -1);
                }
                animFrame++;
                paintTable2(graphics);
                if (animFrame >= 5) {
                    handleRuleKey(game.translateKey(GameCanvas2.lastInput));
                }
                break;
            case 35:
                paintTable2(graphics);
                drawCallBubble(graphics, highlightIndex);
                drawSeatMarkers(graphics);
                paintHeader(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawList(graphics);
                handleBackKey(game.translateKey(GameCanvas2.lastInput));
                break;
            case 36:
                if (!GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                paintTable2(graphics);
                paintEnding(graphics);
                break;
            case 37:
                paintTable2(graphics);
                paintEmpty(graphics);
                handleKey(game.translateKey(GameCanvas2.lastInput));
                break;
            case 39:
                if (!GameCanvas.drawLoading(graphics, 0)) {
                    return;
                }
                drawSceneSelect(graphics);
                break;
            case 40:
                paintTable2(graphics);
                drawSeatMarkers(graphics);
                paintHeader(GameCanvas2.graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                drawList(graphics);
                drawTileRow(graphics, 3, 13, false, 0);
                drawBidding(graphics);
                break;
            case 41:
                paintTable2(graphics);
                drawSeatMarkers(graphics);
                paintHeader(GameCanvas2.graphics);
                drawFlash(graphics, getScreenWidth() - 12, 15, 1 | 2);
                drawList(graphics);
                drawTileRow(graphics, 3, 13, true, 0);
                drawHandleDoubleChoice(graphics);
                break;
            default:
                break;
        }
    }
}
