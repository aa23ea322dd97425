package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {
    public int selectedGroup = -1;
    public int groupCursor = -1;
    private int frameIndex = 0;
    private int animNum = 0;// 用于发牌动画卡帧率
    private int idleTimer = 0;
    private int currentSlot = 0;
    private int phase = 0;
    private int recordedPosition = 0;
    public int offsetX;
    public int offsetY;
    public CardPanel panel;
    public static int flashTimer = 0;
    public int score = 0;
    private int dealerSlot = -1;
    public int numPlayers = 0;
    public int turnCount = 0;
    public byte status = 0;
    public static int cardStyle = 0;
    public int multiplier = 0;
    public boolean finished = false;
    public boolean[] bid = new boolean[3];
    public int state = -1;
    public boolean[] rankFlags = new boolean[15];
    public boolean ivs = false;
    private final int[] scoreLevels = {50000, 300000, 800000};
    /**
     * There are 15 names from the highest card down to 3, matching the 15 entries of rankFlags.
     */
    private final String[] rankNames = {"大王", "小王",
            "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5", "4", "3"};
    private int menuIndex = -1;
    public boolean[] bombRocked;
    // 每个座位的牌型：低4位为类型，4-7位为点数，8-11位为长度
    private int[] playTypes;
    public static int levelOne = 1;
    public static int levelTwo = 2;
    private int round = 0;
    private int timeSec = 0;
    private int timer = 0;
    private int countDown = 0;
    GameCanvas game;
    public boolean paused = false;
    int pointerX = 0;
    int pointerY = 0;
    public int viewX = 0;
    public int viewY = 0;
    private int bidCursor = 0;
    public boolean moveCursor = false;
    private int animOffset = 0;
    private int[] dealSteps = new int[6];
    private boolean gameStart = false;
    private boolean gameStartAnim = false;
    private final int[] titleMenuItems = {1, 2, 8, 6, 50, 97, 98, 100, 101};
    private int titleMenuIdx = 0;
    private boolean animMode = false;
    private boolean bombEffect = false;

    private void drawYelloWindow(Graphics g, int itemIdx) {
        // Item 0 or a hidden cursor draws nothing and leaves the animation frame unchanged.
        if (itemIdx == 0 || !moveCursor)
            return;
        int x = 0;
        int y = 0;
        Image cus = game.images.load(46 + animOffset % 2);
        int cusW = cus.getWidth();
        int cusH = cus.getHeight();
        // 绘制光标
        switch (mapSlotIndex(itemIdx)) {
            case 0:
                x = getScreenWidth() / 2 - 15 - 3 - 32 - cusW + 3;
                y = getScreenHeight() / 2 - 16;
                Dealer.drawImage(cus, x + offsetX, y + offsetY - 8, 20);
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
        // animOffset cycles 0 to 7: the cursor image alternates between 46 and 47, and 0 to 3 dots
        // are drawn 4 pixels apart.
        for (int i = 0; i < animOffset / 2; i++)
            g.fillRect(x + 4 + i * 4 + offsetX, y + 4 + offsetY - 8, 2, 2);
        animOffset++;
        animOffset %= 8;

    }


    private boolean hasPrev() {
        for (int i = 0; i < panel.handSize + panel.bottomCount; i++) {
            if (panel.cards[i] < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * If any card is marked (negative), this only clears the marks and shows no hint. The scan
     * covers handSize + bottomCount cards, while absoult clears the whole array.
     */
    public void suggestPlay(boolean clear) {
        for (int i = 0; i < panel.handSize + panel.bottomCount; i++) {
            if (panel.cards[i] < 0) {
                absoult();
                return;
            }
        }
        if (!GameCanvas.hintEnabled) {
            game.showMessage("提示未开启！", 10);
            return;
        }
        if (clear) panel.resetSelection();
        if (!panel.findHint()) {
            game.showMessage("建议按5过牌！", 10);
            return;
        }
        panel.applyHint();
        recordPosition();
    }

    /**
     * Marked cards are stored negative; unmark turns each one back into its plain value.
     */
    public void absoult() {
        for (int i = 0; i < panel.cards.length; i++) {
            if (panel.cards[i] < 0) {
                panel.cards[i] = panel.unmark(panel.cards[i]);
            }
        }
    }

    private void 审牌() {
        // Cleared first so that a pass leaves type 0; doRound then hits its default branch and
        // zeroes every delay.
        playTypes[currentSlot] = 0;
        if (currentSlot != 0) {
            panel.animateSeat((byte) currentSlot, 2);
        }
        if (panel.hasPlayed(currentSlot)) {
            if (currentSlot != 0) {
                panel.playCounts[currentSlot]++;
                if (!GameCanvas.isLargeScreen())
                    doWait(currentSlot, 1);
            }
            playTypes[currentSlot] = panel.playType(currentSlot);
            if ((playTypes[currentSlot] & 15) >= 13)
                Dealer.playSound(GameCanvas.bombSound);
            else
                Dealer.playSound(GameCanvas.cardSound);
            menuIndex = -1;
            switch (playTypes[currentSlot] & 15) {
                // 单张2 单张A
                case 1:
                    if (((playTypes[currentSlot] >> 4) & 15) > 13) {
                        menuIndex = 1;
                        addProgress(5);
                    }
                    break;
                case 2:
                    if (((playTypes[currentSlot] >> 4) & 15) == 13) {
                        menuIndex = 2;
                        addProgress(5);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    menuIndex = 8;
                    addProgress(6);
                    break;
                case 6:
                    menuIndex = 8;
                    break;
                case 7:
                    if (((playTypes[currentSlot] >> 8) & 15) >= 3) {
                        menuIndex = 8;
                        addProgress(8);
                    }
                    break;
                case 8:
                    if (((playTypes[currentSlot] >> 8) & 15) > 2) {
                        menuIndex = 8;
                        addProgress(8);
                    }
                    break;
                case 9:
                case 10:
                    menuIndex = 6;
                    addProgress(10);
                    break;
                case 11:
                case 12:
                    menuIndex = 50;
                    addProgress(10);
                    break;
                case 13:// 炸弹
                    // In gameMode 1 every bomb gets the same effect whatever its length; the
                    // length ladder below applies only to other modes.
                    if (GameCanvas.gameMode == 1) {
                        menuIndex = 100;
                        bombEffect = true;
                        addProgress(16);
                        break;
                    }
                    // The packed value is low 4 bits type, bits 4-7 rank, bits 8-11 length. A
                    // length-4 bomb of rank 5 is 13 | 5<<4 | 4<<8 = 1117. Lengths outside 4..8 set
                    // no menuIndex and add no progress.
                    int len = (playTypes[currentSlot] >> 8) & 15;
                    if (len == 4) {
                        menuIndex = 101;
                        addProgress(8);
                    } else if (len == 5) {
                        menuIndex = 97;
                        addProgress(12);
                    } else if (len == 6) {
                        menuIndex = 98;
                        bombEffect = true;
                        addProgress(14);
                    } else if (len == 7) {
                        menuIndex = 100;
                        bombEffect = true;
                        addProgress(16);
                    } else if (len == 8) {
                        menuIndex = 100;
                        bombEffect = true;
                        addProgress(20);
                    }
                    break;
                case 14:// 火箭
                    if (GameCanvas.gameMode == 1)
                        menuIndex = 101;
                    else
                        menuIndex = 100;
                    bombEffect = true;
                    addProgress(20);
                    break;
            }
            // Test mode overrides the chosen animation with the current entry of titleMenuItems,
            // which lists the menuIndex values set above.
            if (GameSettings.testMode && animMode) {
                menuIndex = titleMenuItems[titleMenuIdx];
            }
            if (menuIndex != -1) {
                doRound();
            }
            // Only the human seat reaches this: an out-of-cards or cannot-continue finish with no
            // play animation still gets menuIndex 127, so it goes through state 15.
            if (currentSlot == 0 && menuIndex == -1 && (panel.cardCounts[currentSlot] <= 0 || !panel.canContinue(currentSlot)))
                menuIndex = 127;

            // Returning here skips doRound and accout below, so they run directly only for a pass
            // or for a play with no animation.
            if (menuIndex != -1) {
                enterState(15); // 动画播放
                return;
            }
        }
        doRound();
        accout();
    }

    public void doWait(int index, int doWait) {
        if (!GameCanvas.isLargeScreen()) return;
        switch (index) {
            case 0:
                countDown = doWait;
                break;
            case 1:
                round = doWait;
                break;
            case 2:
                if (GameCanvas.gameMode == 1)
                    timer = doWait;
                else
                    timeSec = doWait;
                break;
            case 3:
                if (GameCanvas.gameMode == 2)
                    timer = doWait;
                break;
        }
    }

    /**
     * The delay for seat 0 goes to countDown and seat 1 to round. In gameMode 2, seat 2 goes to
     * timeSec and seat 3 to timer; otherwise seat 2 goes to timer and seat 3 is ignored. Nothing
     * is set on small screens.
     */
    public void setDelay(int index, int doWait) {
        if (!GameCanvas.isLargeScreen()) return;
        switch (index) {
            case 0:
                countDown = doWait;
                break;
            case 1:
                round = doWait;
                break;
            case 2:
                if (GameCanvas.gameMode == 2)
                    timeSec = doWait;
                else
                    timer = doWait;
                break;
            case 3:
                if (GameCanvas.gameMode == 2)
                    timer = doWait;
                break;
        }
    }

    private void doRound() {
        boolean largeScreen = GameCanvas.isLargeScreen();
        if (!largeScreen)
            return;
        int no = playTypes[currentSlot];
        int playerCount = getPlayerCount();
        // Only single and pair plays above rank 12 and triples above rank 11 set delays; every
        // other type from 4 to 14 always does, and anything else clears them all.
        switch (no & 15) {
            case 1:
            case 2:
                if (((no >> 4) & 15) > 12) {
                    if (largeScreen) {
                        setDelay(currentSlot, 2);
                    }
                    for (int i = 1; i < playerCount; i++) {
                        // This is true when the seat is on the same side as the current player,
                        // both landlord or both not: partners get delay 2 and opponents 3 or 4.
                        // Adding playerCount before % keeps the index non-negative, so with 3
                        // players and slot 0, i=1 gives seat 2 and i=2 gives seat 1.
                        if (!(((currentSlot + playerCount - i) % playerCount == panel.landlord) != (currentSlot == panel.landlord))) {
                            setDelay((currentSlot + playerCount - i) % playerCount, 2);
                        } else {
                            setDelay((currentSlot + playerCount - i) % playerCount, Dealer.random(0, 1) == 0 ? 4 : 3);
                        }

                    }
                }
                break;
            case 3:
                if (((no >> 4) & 15) > 11) {
                    if (largeScreen) {
                        setDelay(currentSlot, 2);
                    }
                    for (int i = 1; i < getPlayerCount(); i++) {
                        if (!(((currentSlot + playerCount - i) % playerCount == panel.landlord) != (panel.landlord == currentSlot))) {
                            setDelay((currentSlot + playerCount - i) % playerCount, 2);
                        } else {
                            setDelay((currentSlot + playerCount - i) % playerCount, Dealer.random(0, 1) == 0 ? 4 : 3);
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
                    setDelay(currentSlot, 2);
                }
                for (int i = 1; i < playerCount; i++) {
                    if (!(((currentSlot + playerCount - i) % playerCount == panel.landlord) != (panel.landlord == currentSlot))) {
                        setDelay((currentSlot + playerCount - i) % playerCount, 2);
                    } else {
                        setDelay((currentSlot + playerCount - i) % playerCount, 3);
                    }
                }
                break;
            case 13://炸弹
                if (largeScreen)
                    setDelay(currentSlot, 2);
                else
                    setDelay(currentSlot, 1);
                for (int i = 1; i < playerCount; i++) {
                    if (!(((currentSlot + playerCount - i) % playerCount == panel.landlord) != (currentSlot == panel.landlord))) {
                        setDelay((currentSlot + playerCount - i) % playerCount, 2);
                    } else {
                        setDelay((currentSlot + playerCount - i) % playerCount, 4);
                    }
                }
                break;
            case 14://火箭
                if (largeScreen)
                    setDelay(currentSlot, 2);
                else
                    setDelay(currentSlot, 1);
                for (int i = 1; i < playerCount; i++) {
                    if (!(((currentSlot + playerCount - i) % playerCount == panel.landlord) != (currentSlot == panel.landlord))) {
                        setDelay((currentSlot + playerCount - i) % playerCount, 2);
                    } else {
                        setDelay((currentSlot + playerCount - i) % playerCount, 4);
                    }
                }
                break;
            default:
                resetDelays(0);
                break;
        }

    }

    private void accout() {
        // The same seat keeps play only while it has cards and can continue; otherwise the round
        // is finished for it.
        if (panel.cardCounts[currentSlot] > 0
                && panel.canContinue(currentSlot)) {
            advancePlayer(1);
            if (currentSlot != 0) {
                panel.animateSeat((byte) currentSlot, 0);
            } else {
                // With hints on, the human's selection is cleared before its position is recorded.
                if (GameCanvas.hintEnabled) {
                    resetDeck();
                }
                recordPosition();
            }
        } else {
            panel.finishRound((byte) currentSlot);
            startRaise(9, 15, true);

        }
    }

    public void resetDelays(int value) {
        round = value;
        timeSec = value;
        timer = value;
        countDown = value;
    }

    private void recordPosition() {
        recordedPosition = panel.selectionIndex();
    }

    public void resetDeck() {
        panel.resetSelection();
    }

    private void chooseBid() {
        // Bidding ends when every seat has bid (-1 means not yet), with seat 3 also required in
        // gameMode 2, or at once when the current seat bids 3.
        if ((((GameCanvas.gameMode == 1) || (GameCanvas.gameMode == 2 && panel.bids[3] > -1)) && panel.bids[0] > -1 && panel.bids[1] > -1
                && panel.bids[2] > -1)
                || panel.bids[currentSlot] == 3) {
            if (panel.bids[currentSlot] == 3) {
                panel.landlord = currentSlot;
            } else {
                int max = -1;
                int maxCP = -1;
                // The strict > keeps the lowest seat index among equal top bids.
                for (int i = 0; i < getPlayerCount(); i++)
                    if (panel.bids[i] > max) {
                        max = panel.bids[i];
                        maxCP = i;
                    }
                panel.landlord = maxCP;
            }
            // A top bid of 0 means every seat passed, so no landlord is set and state 11 is
            // entered.
            if (panel.bids[panel.landlord] == 0) {
                panel.landlord = -1;
                if (currentSlot == 0) {
                    enterState(11);
                } else
                    enterState(11);
                return;
            }
            // The winner is kept in dealerSlot and panel.landlord goes back to -1 before
            // startRaise.
            dealerSlot = panel.landlord;
            panel.landlord = -1;
            startRaise(6, 10, true);
        } else
            phase++;
    }

    public void onKeyPressed() {
        switch (Dealer.keyCode) {
        }

    }

    public void onShow() {
    }

    private int rankTier() {
        // In gameMode 2 the thresholds are 8 and 16 cards, otherwise 6 and 12. Fewer cards give a
        // higher tier, for example 10 cards in mode 1 gives 2.
        if (panel.cardCounts[0] < (GameCanvas.gameMode == 2 ? 8 : 6))
            return 3;
        if (panel.cardCounts[0] < (GameCanvas.gameMode == 2 ? 16 : 12))
            return 2;
        return 1;
    }

    private void drawHandRow(Graphics g) {
        // 绘制手牌
        int width = GameCanvas.cardSize(0)[0];
        int height = GameCanvas.cardSize(0)[1];
        int offsetX = 0;
        int offestY = 0;
        int signDiv = cardSpacing;
        int maxSignLen = (GameCanvas.isLargeScreen() ? 17 : 17);
        // Up to 17 cards sit in one row. More cards split into two rows: cards from 17 on go 32
        // pixels higher, and the first 17 stay on the base row.
        if (panel.cardCounts[0] <= maxSignLen) {
            // A row spans (n - 1) * spacing + cardWidth. For 17 cards at spacing 12 that is 192 +
            // cardWidth, centred on the screen.
            int sX = (getScreenWidth()
                    - ((Math.min(panel.handSize, maxSignLen) - 1)
                    * signDiv + width)) / 2 + offsetX;
            int sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge
                    : ScreenLayout.handY) + offestY;
            drawItemRow(
                    g,
                    0,
                    panel.cardCounts[0]
                            - ((currentSlot == 0 && (frameIndex % 3 >= 0 && frameIndex % 5 <= 0)) ? 1
                            : 0), sX, sY);
        } else {
            int sX = (getScreenWidth() - ((panel.handSize - maxSignLen - 1)
                    * signDiv + width)) / 2 + offsetX;
            int sY = (GameCanvas.isLargeScreen() ? ScreenLayout.handYLarge
                    : ScreenLayout.handY)
                    - (GameCanvas.isLargeScreen() ? 32 : 32) + offestY;
            drawItemRow(
                    g,
                    maxSignLen,
                    panel.cardCounts[0]
                            - ((currentSlot == 0 && (frameIndex % 3 >= 0 && frameIndex % 5 <= 0)) ? 1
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
        // The deck stack is shifted down 2 pixels per tier below 3.
        drawCardStack(g, 0, rankTier(), centerX, centerY + (3 - rankTier()) * 2, false, 0);
        drawHandRow(g);
        if (gameStart)
            return;
        for (int i = 0; i < 6; i++) {
            // The six steps trail each other by 3 frames, mod 6. Java's % keeps the sign, so
            // frameIndex 0 with i=1 gives -3, which drawSeatCards rejects as step < 0.
            dealSteps[i] = frameIndex - i * 3;
            dealSteps[i] %= 6;
            drawSeatCards(g, currentSlot, dealSteps[i]);
        }
        animNum++;
        if (animNum % 1 == 0) {
            if (panel.cardCounts[getPlayerCount() - 1] < panel.handSize)
                frameIndex++;
        }
        animNum %= 1;
    }


    private int cardSpacing = (GameCanvas.isLargeScreen() ? 32 : 12);

    /**
     * 初始布局动画效果
     **/
    private void updateIntro() {
        if (gameStart) {
            if (panel.cardCounts[0] < panel.handSize)
                return;
            if (gameStartAnim) {
                cardSpacing++;
                if (cardSpacing >= (GameCanvas.isLargeScreen() ? 12 : 12)) {
                    cardSpacing = (GameCanvas.isLargeScreen() ? 12 : 12);
                    enterState(4);
                    gameStartAnim = false;
                }

            }
            // The spacing shrinks to 0, the hand is sorted at that collapsed point, and then the
            // spacing grows back to 12 before state 4 starts play.
            if (!gameStartAnim) {
                cardSpacing--;
                if (cardSpacing <= 0) {//这个是动画执行完才能操作
                    cardSpacing = 0;
                    panel.sortHand();
                    gameStartAnim = true;
                }
            }
        }
        if (!gameStart) {//这个是即时操作
            switch (Dealer.keyCode) {
                case -7:
                case -6:
                case -5:
                // 53 is the MIDP code for the 5 key. These keys skip the deal by filling every
                // seat's count to handSize at once.
                case 53:
                    for (int i = 0; i < getPlayerCount(); i++) {
                        panel.cardCounts[i] = panel.handSize;
                    }
                    panel.finishDeal();
                    gameStart = true;
                    break;
            }
        }
        if (gameStart)
            return;
        // One card per seat is dealt every third frame, and only while seat 0 is current. Counts
        // are clamped to handSize, and the deal ends when the last seat is full.
        if (animNum % 1 == 0 && currentSlot == 0 && frameIndex % 3 == 0) {
            if (currentSlot == 0) {
                panel.dealStep();
            }
            for (int i = 0; i < getPlayerCount(); i++) {
                panel.cardCounts[i]++;
                if (panel.cardCounts[i] >= panel.handSize)
                    panel.cardCounts[i] = panel.handSize;
            }
            if (panel.cardCounts[getPlayerCount() - 1] >= panel.handSize)
                gameStart = true;
        }
    }

    // 发牌动画
    private void drawSeatCards(Graphics g, int slot, int step) {
        if (panel.cardCounts[getPlayerCount() - 1] >= panel.handSize)
            return;
        if (step < 0 || step > 6)
            return;

        int anchorX = 0;
        int anchorY = 0;
        if (slot == 0) {
            int width = GameCanvas.cardSize(0)[0];
            int height = GameCanvas.cardSize(0)[1];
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
            // Steps 0 to 3 move the card as a stack from the deck towards its slot. Step 4 also
            // draws a card back at the slot, and steps 4 and 5 draw the face with a small settling
            // offset.
            if (step <= 3) {
                drawCardStack(g, 0, 1, anchorX + GameCanvas.cardOffset(0, step - 2), anchorY, step == 1,
                        step <= 1 ? 0 : step - 1);
            } else {
                if (step == 4)
                    GameCanvas.drawCardBack(g, 0, sX - width / 2 + 4
                            + 4, sY + 4 + 4);
                // This needs at least one card already counted for seat 0; otherwise the index is
                // -1.
                byte card = panel.cards[panel.cardCounts[0] - 1];
                int kind = panel.suitOf(card);
                int val = panel.rankOf(card);
                // The panel's suit and rank are mapped to drawCard's kind and value. Suits below 4
                // drop the rank by one; in rankMode 1, rank 14 also flips kind between 0 and 1;
                // kinds 4 and 5 both draw at value 13.
                if (kind < 4) {
                    if (panel.rankMode == 1 && val == 14) {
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
        // The per-step offset is truncated before it is multiplied. From 0 to 10 with div 4 the
        // offset is 2, so step 4 lands on 8, not 10; only step > div returns the exact end point.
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
        int y = (GameCanvas.landscape ? 115 : 200);

        for (int i = 1; i < getPlayerCount(); i++) {
            drawBidBadge(g, i, panel.bids[i]);
        }
        if (currentSlot != 0)
            return;
        int max = 0;
        for (int i = 1; i < getPlayerCount(); i++) {
            if (panel.bids[i] > max) {
                max = panel.bids[i];
            }
        }
        // The - binds tighter than >>, so this centres a row of 40-pixel slots: width 240 with max
        // 1 gives (240 - 120) >> 1 = 60.
        int startX = getScreenWidth() - (35 + 5) * (4 - max) >> 1;
        int disX = 0;
        Image cus = game.buttonImages.load(8 + cardStyle);
        // Shows 4 - max buttons: the first is a pass (0) and the rest count up from max+1. With
        // max 1 the buttons read 0, 2, 3.
        for (int i = 0; i < (4 - max); i++) {
            boolean selected = false;
            if (i == bidCursor)
                selected = true;
            g.drawImage(cus, startX + i * 40, y, 20);
            drawArrowButton(g, selected, startX + i * 40 + (i == 0 ? 4 : 7), y + 6,
                    i == 0 ? 0 : max + disX);
            disX++;
        }
        game.images.load(12);
        g.drawImage(game.images.loaded, startX + bidCursor * 40, y + 14, 20);
    }


    private void drawBidBadge(Graphics g, int slot, int maxCP) {
        // A negative bid means this seat has not bid yet, so no badge is drawn.
        if (maxCP < 0)
            return;
        game.images.load(26);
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
                g.drawImage(game.images.loaded, x, y, 17);
                drawArrowButton(g, false, x - this.badgeWidth(panel.bids[1]) / 2, y + 5, panel.bids[1]);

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
                    Dealer.drawImage(game.images.loaded, x, y, 17);
                    drawArrowButton(g, false, x - this.badgeWidth(panel.bids[2]) / 2, y + 5, panel.bids[2]);
                } else {
                    if (GameCanvas.isLargeScreen()) {
                        x = getScreenWidth() / 2;
                        y = 95;
                    } else {
                        x = getScreenWidth() / 2;
                        y = getScreenHeight() / 2 - 15 - 3 - 32 - 34;
                        y -= 8;
                    }
                    // In gameMode 2, seat 2 sits top centre and only the first 34x26 region of the
                    // badge image is drawn.
                    GameCanvas.drawRegion(g, game.images.loaded, x - (34 / 2), y, 0, 0, 34, 26);
                    drawArrowButton(g, false, x - this.badgeWidth(panel.bids[2]) / 2, y + 5, panel.bids[2]);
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
                Dealer.drawImage(game.images.loaded, x, y, 17);
                drawArrowButton(g, false, x - this.badgeWidth(panel.bids[3]) / 2, y + 5, panel.bids[3]);
                break;
        }

    }

    /**
     * This is the label width used to centre the bid text under the badge; bids outside 0 to 3
     * give 0.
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


}
