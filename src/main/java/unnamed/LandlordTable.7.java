package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {
    /**
     * Computed once when the class loads from the width of one glyph, so GameCanvas2.smallFont
     * must already be set by then. All text columns are spaced in this unit.
     */
    public static final int cachedGlyphWidth = GameCanvas2.smallFont.stringWidth("\u6597");
    private int currentState;
    public int mouseOverCard = -1;
    public int mouseAblePlayerCard = -1;
    private int counter = 0;
    public int offsetX;
    public int offsetY;
    public BaseGame panel;
    public int statusValue = 0;
    public static int[] money_keeps1 = new int[6];
    public static int[] money_keeps2 = new int[6];
    public byte winCompanionFlag = 0;
    public static int cardStyle = 0;
    public int money = 0;
    private int baseMoney = 0;
    public boolean penniless = false;
    public boolean challengeFinished = false;
    public boolean[] milestoneReached = new boolean[3];
    public int landlordId = -1;
    public boolean[] mark = new boolean[15];
    public boolean sortCard = false;
    /**
     * One target per milestoneReached slot, in ascending order. Mode 1 uses the first table and
     * any other mode the second.
     */
    private final int[] moneyTargetsMode1 = {40000, 200000, 500000};
    private final int[] moneyTargetsMode2 = {50000, 300000, 800000};
    public boolean[] isPlayerCard;
    public int[] roundMoney;
    private int[] cachedKeys;
    public static int LEFT_ACT = 0;
    public static int RIGHT_ACT = 1;
    public static int MIDDLE_ACT = 2;
    private int taskCount;
    private int taskTotal;
    private int leftActValue = 0;
    private int middleActValue = 0;
    private int rightActValue = 0;
    GameCanvas front;
    private int resultPhase = 0;
    public boolean rankingEntered = false;
    int char_off_x = 0;
    int char_off_y = 0;
    public int winner = 0;
    public boolean actionLadlordTask = true;
    public boolean actionTask = true;
    private final int[] actionIds = {1, 2, 8, 6, 50, 97, 98, 100, 101};
    private int actionIndex = 0;
    private boolean showActionId = false;
    private int spinFrame = 0;
    private int markerFrame = 0;
    private int slideOffset = 0;
    private int blink_count = 0;
    private int curtainHeight = 0;
    /**
     * Indexed by the row index in paintScoreTable, from 0 to 3.
     */
    private final String[] seatNames = {"\u5de6\u5bb6", "\u53f3\u5bb6", "\u5bf9\u5bb6", "\u81ea\u5df1"};
    private int endingPhase = 0;
    private int brokePhase = 0;
    final int[] slotPositions = {110, 160, 210};

    private void paintTable(Graphics g) {
        boolean landlordScene = GameCanvas.isLandlordMode();
        if (landlordScene) {
            int color = 0;
            switch (cardStyle) {
                case 0 ->
                    color = 0x302000;
                case 1 ->
                    color = 0x301000;
                case 2 ->
                    color = 0x002030;
                case 3 ->
                    color = 0x103000;
            }
            g.setColor(color);
            g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            front.cardBank.getImage(cardStyle);
            g.drawImage(front.cardBank.currentImage, (getScreenWidth() >> 1) + offsetX, offsetY, Graphics.TOP | Graphics.HCENTER);
            if (GameCanvas.mode == 2) {
                // The act layer is reloaded only when setVariantIfChanged reports a change.
                if (setVariantIfChanged(1, middleActValue)) {
                    loadAct(1);
                }
                // In mode 2 the middle act is drawn in two layers, one before and one after the
                // bottom-cards image, so that image sits between them.
                drawActLayer(g, 1, getScreenWidth() / 2 + offsetX, 108 + getActLayout(MIDDLE_ACT, middleActValue)[4] + offsetY, Graphics.LEFT | Graphics.BOTTOM, false, 1);
            }
            // bottom cards area
            g.drawImage(GameCanvas.imageBank.getImage(10), (getScreenWidth() >> 1) + offsetX, getScreenHeight() + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
            if (GameCanvas.mode == 2) {
                drawActLayer(g, 1, getScreenWidth() / 2 + offsetX, 108 + getActLayout(MIDDLE_ACT, middleActValue)[4] + offsetY, Graphics.LEFT | Graphics.BOTTOM, true, 0);
            }
            if (setVariantIfChanged(0, leftActValue)) {
                loadAct(0);
            }
            drawActLayer(g, 0, offsetX - getActLayout(LEFT_ACT, leftActValue)[3], 172 + offsetY, Graphics.LEFT | Graphics.BOTTOM, false, 0);
            if (setVariantIfChanged(2, rightActValue)) {
                loadAct(2);
            }
            drawActLayer(g, 2, getScreenWidth() + getActLayout(RIGHT_ACT, rightActValue)[3] + offsetX, 172 + offsetY, Graphics.RIGHT | Graphics.BOTTOM, true, 0);
            int offy1 = 141;
            GameCanvas.imageBank.getImage(11);
            g.drawImage(GameCanvas.imageBank.currentImage, offsetX, offy1 + offsetY, Graphics.LEFT | Graphics.TOP);
            GameCanvas.imageBank.getImage(12);
            g.drawImage(GameCanvas.imageBank.currentImage, 320 + offsetX, offy1 + offsetY, Graphics.RIGHT | Graphics.TOP);
            // remaining card counts of the other seats
            for (int i = 1; i < getPlayerCount(); i++) {
                int numX = 0;
                int numY = 0;
                switch (mapSlotIndex(i)) {
                    case 0:
                        numX = 25 + offsetX;
                        numY = 45 + offsetY;
                        drawSmallNumber(g, panel.playerCardLength[1], numX, numY);
                        break;
                    case 1:
                        numX = getScreenWidth() / 2 + 30 + offsetX;
                        numY = 37 + offsetY;
                        drawSmallNumber(g, panel.playerCardLength[2], numX, numY);
                        break;
                    case 2:
                        numX = getScreenWidth() - 25 + offsetX;
                        numY = 45 + offsetY;
                        drawSmallNumber(g, GameCanvas.mode == 1 ? panel.playerCardLength[2] : panel.playerCardLength[3], numX, numY);
                        break;
                }
            }
        } else {
            paintNormalTable(g);
        }
        // The clock is hidden in the listed states. In landlord mode 1 it is also hidden in states
        // 23 and 9.
        if (GameCanvas.showHud && currentState != 34 && currentState != 17 && currentState != 3 && currentState != 4 && currentState != 36
                && (!landlordScene || GameCanvas.mode != 1 || currentState != 23 && currentState != 9)) {
            // The clock is centred only in landlord mode 1. It drops to y 22 only in mode 1
            // outside landlord mode.
            drawClock(g, (landlordScene && GameCanvas.mode == 1 ? getScreenWidth() / 2 : 21) + offsetX,
                    (GameCanvas.mode == 1 ? landlordScene ? 2 : 22 : 2) + offsetY);
        }
        switch (GameCanvas2.lastInput) {
            case 42:
                GameCanvas.changeScene(15);
                break;
        }
        if (Flags.muted) {
            if (showActionId) {
                g.setColor(0xff00ff);
                g.drawString("ID:" + actionIds[actionIndex], getScreenWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
            }
            switch (GameCanvas2.lastInput) {
                case 35 -> {
                    showActionId = !showActionId;
                    addProgress(22);
                }
                case 55 -> {
                    actionIndex++;
                    // Wrapping keeps actionIndex inside actionIds.
                    if (actionIndex > actionIds.length - 1) {
                        actionIndex = 0;
                    }
                }
            }
        }
    }

    private void paintHeader(Graphics g) {
        front.cardBank.getImage(4 + cardStyle);
        // The left header image is drawn only in mode 1. The right one is always drawn.
        if (GameCanvas.mode == 1) {
            g.drawImage(front.cardBank.currentImage, -3 + offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(front.cardBank.currentImage, getScreenWidth() + 3 + offsetX, offsetY, Graphics.RIGHT | Graphics.TOP);
        front.iconBank.getImage(57);
        g.drawImage(front.iconBank.currentImage, getScreenWidth() - 44 + offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        // currentSeat indexes playerTask, so the numbers are skipped while it is -1.
        if (panel.currentSeat > -1) {
            drawNumber(panel.playerTask[panel.currentSeat], getScreenWidth() - 12 + offsetX, 1 + offsetY, 7, true);
            drawNumber(panel.lastBid, getScreenWidth() - 12 + offsetX, 10 + offsetY, 7, true);
        }
    }

    private void paintTimer(Graphics g, int x, int y) {
        spinFrame++;
        if (!hasPendingCard()) {
            front.iconBank.getImage(23);
            GameCanvas.drawRegion(g, front.iconBank.currentImage, x, y + 1, cardStyle * 10, 0, 10, 7);
            int color = 0;
            switch (cardStyle) {
                case 0 ->
                    color = 0xff7800;
                case 1 ->
                    color = 0xf7009d;
                case 2 ->
                    color = 0x00abf7;
                case 3 ->
                    color = 0x76c526;
            }
            g.setColor(color);
            // spinFrame is shared with the other branch, so switching branches changes its
            // modulus. Here 20 frames give 0 to 3 dots, one more every five frames. Frames 15 to
            // 19 show three dots, 3 pixels apart.
            spinFrame = spinFrame % 20;
            for (int i = 0; i < spinFrame / 5; i++) {
                g.fillRect(x + 12 + i * 3, y + 5, 2, 2);
            }
        } else {
            // three jumping dots over a base line
            front.iconBank.getImage(24);
            GameCanvas.drawRegion(g, front.iconBank.currentImage, x, y + 6, 0, cardStyle * 2, 21, 2);
            front.iconBank.getImage(22);
            // With 11 frames, frames 0 to 5 draw the dots at y and frames 6 to 10 draw them one
            // pixel lower. All three dots move together.
            spinFrame = spinFrame % 11;
            for (int i = 0; i < 3; i++) {
                GameCanvas.drawRegion(g, front.iconBank.currentImage, x + i * 8, y + (spinFrame < 6 ? 0 : 1), cardStyle * 5, 0, 5, 5);
            }
        }
    }

    private void paintEmpty(Graphics g) {
    }

    private void handleKey(int code) {
        switch (code) {
            case -7:
            case -6:
            case -5:
            case 53:
                // endGame runs before the state change.
                front.endGame();
                if (isNewRecord()) {
                    enterState(21);
                } else {
                    enterState(21);
                }
                break;
        }
    }

    private void paintSeatMarker(Graphics g, int playerIndex) {
        // The avatar and card frames are picked from markerFrame. Because markerFrame stops at 9,
        // the avatar settles on image 14 once markerFrame reaches 5.
        Image iconAvatar = front.iconBank.getImage(13 + markerFrame / 5 % 2);
        Image card = front.iconBank.getImage(52 + markerFrame / 2 % 4);
        int offx1 = 0;
        int offy1 = 0;
        switch (playerIndex) {
            case 0: {
                offx1 = getScreenWidth() / 2 - 15 - 3 - 16;
                offy1 = getScreenHeight() / 2 + 16 - 8;
                // The card shows for frames 0 to 7 and the avatar from frame 4, so they overlap on
                // frames 4 to 7. After that only the avatar remains.
                if (markerFrame <= 7) {
                    g.drawImage(card, offx1 - 20, offy1, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, offx1, offy1, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
            case 1: {
                offx1 = getScreenWidth() / 2;
                offy1 = getScreenHeight() / 2 - 8 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, offx1, offy1 - 20, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, offx1, offy1, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            }
            case 2: {
                offx1 = getScreenWidth() / 2 + 15 + 3 + 16;
                offy1 = getScreenHeight() / 2 + 16 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, offx1 + 20, offy1, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, offx1, offy1, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
            case 3: {
                offx1 = getScreenWidth() / 2;
                offy1 = getScreenHeight() / 2 + 15 + 3 + 32 - 8;
                if (markerFrame <= 7) {
                    g.drawImage(card, offx1, offy1 + 20, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (markerFrame >= 4) {
                    g.drawImage(iconAvatar, offx1, offy1, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
        }
        markerFrame++;
        // markerFrame is clamped rather than wrapped, so the animation plays once. It is not reset
        // here.
        if (markerFrame >= 9) {
            markerFrame = 9;
        }
    }

    private void paintBlinkArrow(Graphics g, int x, int y, boolean isReverse) {
        front.iconBank.getImage(71);
        if (!isReverse) {
            GameCanvas.drawRegion(g, front.iconBank.currentImage, x, y + 14, (blink_count / 2) * 25, 0, 25, 15, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameCanvas.drawRegion(g, front.iconBank.currentImage, x, y - 14, (blink_count / 2) * 25, 0, 25, 15, Graphics.BOTTOM | Graphics.HCENTER, 3);
        }
        g.drawImage(front.iconBank.getImage(72), x, y, isReverse ? Graphics.BOTTOM | Graphics.HCENTER : Graphics.HCENTER | Graphics.TOP);
        // blink_count cycles 0 to 3, and each 25-pixel frame is shown for two calls.
        blink_count++;
        blink_count = blink_count % 4;
    }

    private void paintResult(Graphics g) {
        int height = 0;
        int width = 0;
        int index = mapSlotIndex(panel.currentSeat);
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
        if (resultPhase >= 1 && !GameCanvas.isLandlordMode()) {
            if (panel.playerScore[panel.currentSeat] < 0) {
                // The arrow's final x is slideOffset + screen width + 13 = screen width + 13 -
                // width. For slot 0 with a 240-pixel screen, width is 167, so the arrow stops at x
                // 86. That is half the width minus 34, the same x paintSeatMarker uses for seat 0.
                paintBlinkArrow(g, slideOffset + getScreenWidth() + 13, height - 8, false);
            } else {
                paintSeatMarker(g, index);
            }
        }
        // 0: update the seats, 1: slide the arrow in, 2: show the winning side
        switch (resultPhase) {
            case 0: {
                for (int i = 0; i < getPlayerCount(); i++) {
                    setSeatActive(i, true);
                    setSeatValue(i, panel.playerScore[i]);
                }
                // In mode 2, seat slots 2 and 3 show panel seats 3 and 2. This mirrors the mapping
                // used for the card counts and the score rows.
                if (GameCanvas.mode == 2) {
                    setSeatValue(2, panel.playerScore[3]);
                    setSeatValue(3, panel.playerScore[2]);
                }
                counter++;
                // The seats hold for 15 frames. Landlord mode then skips the arrow slide and goes
                // directly to phase 2.
                if (counter >= 15) {
                    counter = 0;
                    if (GameCanvas.isLandlordMode()) {
                        resultPhase = 2;
                    } else {
                        resultPhase = 1;
                    }
                }
                break;
            }
            case 1: {
                // The arrow slides left 10 pixels per frame until it reaches -width, then phase 2
                // starts.
                slideOffset -= 10;
                if (slideOffset <= -width) {
                    slideOffset = -width;
                    resultPhase = 2;
                }
                break;
            }
            case 2: {
                String s;
                // A negative score for the current seat selects the first text. It also gives that
                // seat delay 4 and the others delay 2, and the delays are reversed otherwise. This
                // runs again on every frame of phase 2.
                if (panel.playerScore[panel.currentSeat] < 0) {
                    s = "\u519c\u6c11\u80dc\u51fa";
                    setDelay(panel.currentSeat, 4);
                    for (int i = 0; i < getPlayerCount(); i++) {
                        if (i != panel.currentSeat) {
                            setDelay(i, 2);
                        }
                    }
                } else {
                    s = "\u5730\u4e3b\u80dc\u51fa";
                    setDelay(panel.currentSeat, 2);
                    for (int i = 0; i < getPlayerCount(); i++) {
                        if (i != panel.currentSeat) {
                            setDelay(i, 4);
                        }
                    }
                }
                GameCanvas.drawShadowText(g, s, getScreenWidth() / 2, getScreenHeight() - 18 - 5, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x024165);
                drawBlink(g, getScreenWidth() / 2 + cachedGlyphWidth * 2 + 15, getScreenHeight() - 5 - 8, Graphics.HCENTER | Graphics.TOP, 5);
                break;
            }
        }
    }

    private void paintScoreTable(Graphics g) {
        // The stake per point depends on cardStyle only in play mode 1. Every other mode uses 100.
        int taskScore = 100;
        if (GameCanvas.playMode == 1) {
            switch (cardStyle) {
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

        GameCanvas.drawCurtain(g, getScreenHeight() / 2 - curtainHeight, 2 * curtainHeight);

        curtainHeight += 15;

        // The curtain grows 15 per frame and stops at maxH / 2 = 55. The sequence is 0, 15, 30,
        // 45, then 60 clamped to 55, so the table first appears on the fourth call.
        if (curtainHeight >= maxH / 2) {
            curtainHeight = maxH / 2;
            // Column layout is in glyph units. The columns are separated by a quarter of the space
            // left after eight glyphs.
            int itemw = 8 * cachedGlyphWidth;
            int offx = (getScreenWidth() - itemw) / 4;
            int offy = getScreenHeight() / 2 - maxH / 2 + 10;
            GameCanvas.drawShadowText(g, "\u4eba\u7269", offx + cachedGlyphWidth, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
            GameCanvas.drawShadowText(g, "\u5206\u6570", offx * 2 + cachedGlyphWidth * (3), offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
            GameCanvas.drawShadowText(g, "\u672c\u5c40\u91d1\u94b1", getScreenWidth() - offx - cachedGlyphWidth * 2, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
            offy += 18;
            int index = 0;
            int score = 0;
            int reword = 0;
            int count_npc = 0;
            for (int i = 0; i < getPlayerCount(); i++) {
                // Rows are drawn in seat-name order, so panel seat 0 is always the last row. The
                // counting below still walks panel indices directly, so a row's text and the seat
                // counted in the same pass can differ.
                switch (i) {
                    case 0: {
                        index = 0;
                        score = panel.playerScore[1];
                        reword = roundMoney[1];
                        break;
                    }
                    case 1: {
                        index = 1;
                        if (GameCanvas.mode == 1) {
                            score = panel.playerScore[2];
                            reword = roundMoney[2];
                        } else {
                            score = panel.playerScore[3];
                            reword = roundMoney[3];
                        }
                        break;
                    }
                    case 2: {
                        if (GameCanvas.mode == 2) {
                            index = 2;
                            score = panel.playerScore[2];
                            reword = roundMoney[2];
                        } else {
                            index = 3;
                            score = panel.playerScore[0];
                            reword = roundMoney[0];
                        }
                        break;
                    }
                    case 3: {
                        if (GameCanvas.mode == 2) {
                            index = 3;
                            score = panel.playerScore[0];
                            reword = roundMoney[0];
                        }
                        break;
                    }
                }
                GameCanvas.drawShadowText(g, seatNames[index], offx + cachedGlyphWidth, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
                GameCanvas.drawShadowText(g, score > 0 ? "+" + score : "" + score, offx * 2 + cachedGlyphWidth * (3), offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);
                GameCanvas.drawShadowText(g, (reword > 0 ? "+" : "") + reword, getScreenWidth() - offx - cachedGlyphWidth * 2, offy, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x024165);

                offy += 18;
                // count the money of each seat towards its final value
                if (panel.playerScore[i] > 0) {
                    roundMoney[i] += taskScore;
                    // Each seat's money moves by taskScore per frame toward playerScore *
                    // taskScore and is clamped there. With score 3 and taskScore 200 it reads 200,
                    // 400 and then 600 on the third frame. A score of 0 takes the else branch and
                    // is clamped back to 0 on the first frame.
                    if (roundMoney[i] >= panel.playerScore[i] * taskScore) {
                        roundMoney[i] = panel.playerScore[i] * taskScore;
                        count_npc++;
                    }
                } else {
                    roundMoney[i] -= taskScore;
                    if (roundMoney[i] <= panel.playerScore[i] * taskScore) {
                        roundMoney[i] = panel.playerScore[i] * taskScore;
                        count_npc++;
                    }
                }
            }
            if (endingPhase == 0) {
                if (GameCanvas.playMode != 0) {
                    GameCanvas.drawShadowText(g, "\u8d4c\u6ce8:" + taskScore + "\u5143/\u5206", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                }
                // count_npc counts the seats already at their target on this frame, so it reaches
                // the player count only when every seat has finished counting.
                if (count_npc >= getPlayerCount()) {
                    GameCanvas2.stopSound();
                    // A seat with no money left is decided from money plus seat 0's counted round
                    // money, and only outside play mode 0.
                    if (GameCanvas.playMode != 0 && money + roundMoney[0] <= 0) {
                        penniless = true;
                    }
                    // Phase 1 is entered only when the game continues: mode 1 and not broke, or
                    // mode 2 and neither broke nor finished. Every other case goes straight to
                    // phase 2.
                    if ((GameCanvas.playMode == 1 && !penniless) || (GameCanvas.playMode == 2 && !penniless && !challengeFinished)) {
                        endingPhase = 1;
                    } else {
                        endingPhase = 2;
                    }
                }
            }
            if (endingPhase == 1) {
                counter++;
                // startMode runs once, on the first frame of phase 1. Phase 2 follows after five
                // frames, and counter is reset for its next user.
                if (counter == 1) {
                    front.startMode(GameCanvas.playMode - 1);
                }
                if (counter >= 5) {
                    counter = 0;
                    endingPhase = 2;
                }
            }
            if (endingPhase >= 1 && GameCanvas.playMode != 0) {
                if (GameCanvas.playMode == 1) {
                    GameCanvas.drawShadowText(g, penniless ? "\u6e38\u620f\u5df2\u5931\u8d25\uff01" : "\u6e38\u620f\u5df2\u5b58\u50a8\uff01", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                } else if (GameCanvas.playMode == 2) {
                    if (penniless) {
                        GameCanvas.drawShadowText(g, "\u6e38\u620f\u5df2\u5931\u8d25\uff01", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                    } else if (!challengeFinished) {
                        GameCanvas.drawShadowText(g, "\u6e38\u620f\u5df2\u5b58\u50a8\uff01", getScreenWidth() / 2, getScreenHeight() / 2 + maxH / 2 + 5, Graphics.HCENTER | Graphics.TOP, 0xffc100, 0x002d16);
                    }
                }
            }
            if (endingPhase == 2) {
                if (GameCanvas.playMode == 1) {
                    if (penniless) {
                        resetScores(taskScore);
                        enterState(36);
                        return;
                    }
                    int count = 0;
                    int[] temp = GameCanvas.mode == 1 ? moneyTargetsMode1 : moneyTargetsMode2;
                    for (int i = 1; i < 4; i++) {
                        // Each target is checked only while its milestoneReached flag is false.
                        // The first unreached target that the projected money meets sends play to
                        // state 39.
                        if (baseMoney + panel.playerScore[0] * taskScore >= temp[i - 1] && !milestoneReached[i - 1]) {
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
                if (challengeFinished && GameCanvas.playMode == 2) {
                    if (!penniless) {
                        GameCanvas.drawButton("\u6392\u884c\u699c", 0xffffff);
                    }
                } else if ((GameCanvas.playMode == 0 || (!penniless && GameCanvas.playMode != 0)) && (front.tier >= 2 || front.stage > 2)) {
                    GameCanvas.drawButton("\u7ee7\u7eed", 0xffffff);
                }
                GameCanvas.drawSoftKey("\u8fd4\u56de", 0xffffff);
            }
            if (endingPhase == 0) {
                drawBlink(g, getScreenWidth() - 15, getScreenHeight() / 2 + maxH / 2 + 15, Graphics.HCENTER | Graphics.TOP, 5);
                switch (GameCanvas2.lastInput) {
                    case -5:
                    case 53: {
                        // skip the counting animation
                        GameCanvas2.stopSound();
                        for (int i = 0; i < getPlayerCount(); i++) {
                            // Setting every target directly is enough. The next frame's step
                            // overshoots by taskScore, is clamped back, and counts each seat as
                            // done.
                            roundMoney[i] = panel.playerScore[i] * taskScore;
                        }
                        break;
                    }
                }
            }
            if (endingPhase >= 2) {
                switch (front.mapKey(GameCanvas2.lastInput)) {
                    case -7: {
                        // In early tiers and stages this path leaves without resetScores, so
                        // roundMoney keeps its counted values.
                        if (front.tier < 2 && front.stage <= 2) {
                            syncState();
                            GameCanvas.changeScene(4);
                            return;
                        }
                        resetScores(taskScore);
                        if (GameCanvas.playMode == 1) {
                            if (!penniless) {
                                enterState(39);
                            } else {
                                // Save value 33 is written with playMode - 1 only when the run
                                // ends: broke in mode 1, or finished or broke in mode 2.
                                GameCanvas2.writeSaveValue(0, 33, GameCanvas.playMode - 1);
                                GameCanvas2.saveRecords();
                                GameCanvas.changeScene(4);
                            }
                        } else if (GameCanvas.playMode == 2) {
                            if (challengeFinished || penniless) {
                                GameCanvas2.writeSaveValue(0, 33, GameCanvas.playMode - 1);
                                GameCanvas2.saveRecords();
                            }
                            GameCanvas.changeScene(4);
                        } else if (GameCanvas.playMode == 0) {
                            GameCanvas.changeScene(4);
                        }
                        penniless = false;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if (front.tier < 2 && front.stage <= 2) {
                            syncState();
                            return;
                        }
                        if ((!penniless && GameCanvas.playMode != 0) || GameCanvas.playMode == 0) {
                            // resetScores must run before isNewRecord, because it is what stores
                            // the round's result in money.
                            resetScores(taskScore);
                            if (challengeFinished && GameCanvas.playMode == 2) {
                                recordScore();
                                if (isNewRecord()) {
                                    if (GameCanvas.mode == 1) {
                                        // Slot 5 is overwritten with the new money and the list is
                                        // re-sorted descending. A record therefore replaces the
                                        // smallest of the six kept values.
                                        money_keeps1[5] = money;
                                        sortDescending(money_keeps1);
                                    } else {
                                        money_keeps2[5] = money;
                                        sortDescending(money_keeps2);
                                    }
                                    front.saveMode(GameCanvas.mode);
                                }

                                rankingEntered = true;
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
                        if (Flags.muted) {
                            money = 50000;
                            if (GameCanvas.mode == 1) {
                                money_keeps1[5] = money;
                                sortDescending(money_keeps1);
                            } else {
                                money_keeps2[5] = money;
                                sortDescending(money_keeps2);
                            }
                            front.saveMode(GameCanvas.mode);
                            enterState(21);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void resetScores(int taskScore) {
        // money is rebuilt from baseMoney plus seat 0's score at this stake, not from the counted
        // roundMoney. Both the per-seat round money and every cached key are cleared.
        money = baseMoney + panel.playerScore[0] * taskScore;
        for (int i = 0; i < getPlayerCount(); i++) {
            roundMoney[i] = 0;
        }
        for (int i = 0; i < cachedKeys.length; i++) {
            cachedKeys[i] = 0;
        }
    }

    private void paintEnding(Graphics g) {
        switch (brokePhase) {
            case 0: {
                front.showText("\u60a8\u5df2\u7ecf\u8f93\u5149\u4e86\uff01", -1);
                brokePhase = 1;
                break;
            }
            case 1: {
                GameCanvas.drawButton("\u53d6\u73b0", 0xffffff);
                switch (front.mapKey(GameCanvas2.lastInput)) {
                    case -6:
                    case -5:
                    case 53: {
                        // beginTurn runs only when item 6 is absent.
                        if (!front.hasItem(6)) {
                            beginTurn();
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Phases 2 and 3 each wait until front.pending clears before showing the next text
                // or leaving.
                if (!front.pending) {
                    if (front.tier < 2 && front.stage < 3) {
                        front.showText("\u53d6\u73b010W\uff01", 20);
                    } else {
                        front.showText("\u53d6\u73b010W\u6740\u56de\u724c\u684c\uff01", 20);
                    }
                    brokePhase = 3;
                }
                break;
            }
            case 3: {
                if (!front.pending) {
                    // Early tiers with stage below 3 return to scene 4. Otherwise play restarts
                    // from state 1.
                    if (front.tier < 2 && front.stage < 3) {
                        syncState();
                        GameCanvas.changeScene(4);
                    } else {
                        enterState(1);
                    }
                }
                break;
            }
        }
    }

    private boolean isNewRecord() {
        for (int i = 0; i < 6; i++) {
            // The comparison is strict, so money equal to a kept value is not a record. Any of the
            // six slots can qualify.
            if (money > (GameCanvas.mode == 1 ? money_keeps1[i] : money_keeps2[i])) {
                return true;
            }
        }
        return false;
    }

    private void handleResultKey(int code) {
        // Keys are ignored until the result has reached phase 2. On confirm, the state is entered
        // before the save byte is read.
        if (resultPhase >= 2) {
            switch (code) {
                case -7: {
                    GameCanvas2.readSaveByte(GameCanvas.saveSlot);
                    break;
                }
                case -6:
                case -5:
                case 53: {
                    enterState(23);
                    GameCanvas2.readSaveByte(GameCanvas.saveSlot);
                    break;
                }
            }
        }
    }
}
