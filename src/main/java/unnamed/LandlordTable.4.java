package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The card table screen. It draws the call alarm, the intro and stacked cards, and handles the
 * menu, bid and play keys. balanced is 0 while a seat may act and counts frames after each bid or
 * play.
 */
public class LandlordTable
{
    private int savedState;
    public int highlightIndex = -1;
    public int highlightSeat = -1;
    private int animFrame = 0;
    private int currentSeat = 0;
    private int balanced = 0;
    private int cursorCard = 0;
    private int scrollOffset = 0;
    public int xDealer;
    public int yDealer;
    public Card panel;
    public int turnIndex = 0;
    private int hiddenSeat = -1;
    public int skillStage = 0;
    public int skillExp = 0;
    public byte skillLevel = 0;
    private boolean levelUpPending = false;
    private boolean skillActive;
    public int multiplier = 0;
    private boolean alarmOn = false;
    public boolean paused = false;
    public boolean finished = false;
    public boolean[] seatReady = new boolean[3];
    /**
     * Holds one flag per entry of RANK_NAMES; the two arrays must keep the same length, 15.
     */
    public boolean[] rankAllowed = new boolean[15];
    public boolean cuoSuccess = false;
    private final String[] RANK_NAMES = {"\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5",
            "4", "3"};
    private int frameCount = 0;
    private int waitCount = 0;
    public boolean [] usrSel;
    private int cardPosIndex[];
    private int[] waitTimers;
    public static int LEFT_ACT = 0;
    public static int MIDDLE_ACT = 2;
    private int baseX;
    private int baseY;
    Game game;
    private int aiDelay = 0;
    private boolean playerActed = false;
    int drawY = 0;
    private final int[] TEXT_LENGTH = {3, 4, 7, 11, 7};
    private final int[] TEXT_START = {0, 3, 7, 14, 25};
    private final int[] TEXT_INIT_Y = {5, 4, 3, 0, 3};
    private final int[] strategyCount = {0, 1, 2, 3, 4, 3, 4, 2};
    private int callStrategy = 0;
    private int callTimer = 0;
    private boolean isActing = false;
    private boolean introShowed = false;
    public int nextAct = 0;
    private int bidSelected = 0;
    private int cuoStep = 0;
    public boolean firstGame = true;
    public int tutorialStep = 0;
    private int levelUpStep = 0;
    public boolean slowTurn = false;
    private boolean handRising = false;
    private int handOffset = Game.isCompact() ? 32 : 12;
    final int[] SEAT_OFFSETS = {100, 110, 100};
    private int rankCursor = 0;
    public int skillMode = 0;
    public int energy;

    private void drawAlert(Graphics graphics, int seat) {
        if (seat < 0) {
            return;
        }
        // This only selects game.images.currentImage. Both the framed alarm and the plain icon
        // below read that image.
        game.images.getImage(alarmOn ? 0 : (Game.isCompact() ? 17 : 18));
        int x_coord = 0;
        int y_coord = 0;
        int anchor = 0;

        switch (seat) {
            case 0:
                if (Game.isCompact())
                {
                    x_coord = alarmOn ? 7 : 9;
                    y_coord = getScreenHeight() - 18;
                } else
                {
                    x_coord = getScreenWidth() / 2 - 16 - 7;
                    y_coord = getScreenHeight() / 2 + 15 + 3 + 16 - 4;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            case 1:
                if (Game.isCompact())
                {
                    x_coord = 70;
                    y_coord = 87 - (alarmOn ? 5 : 10);
                } else
                {
                    x_coord = getScreenWidth() / 2 - 15 - 3 - 16;
                    y_coord = getScreenHeight() / 2 + 16 + 1;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            case 2:
                // In game mode 2, seat 2 is drawn at its own position. In every other mode it
                // shares seat 3's position.
                if (Game.gameMode == 2)
                {
                    if (Game.isCompact())
                    {
                        x_coord = getScreenWidth() / 2 - 30;
                        y_coord = 87 - (alarmOn ? 5 : 10);
                    } else
                    {
                        x_coord = getScreenWidth() / 2 - 16 - 7;
                        y_coord = getScreenHeight() / 2 - 15 - 3 - 16 - 3;
                    }
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    break;
                }
                if (Game.isCompact())
                {
                    x_coord = getScreenWidth() - 70;
                    y_coord = 87 - (alarmOn ? 5 : 10);
                } else
                {
                    x_coord = getScreenWidth() / 2 + 15 + 3 + 16;
                    y_coord = getScreenHeight() / 2 + 16 + 1;
                }
                anchor = Graphics.HCENTER | Graphics.TOP;
                break;
            case 3:
                if (Game.isCompact())
                {
                    x_coord = getScreenWidth() - 70;
                    y_coord = 87 - (alarmOn ? 5 : 10);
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

        if (alarmOn) {
            // A seat beyond 3 leaves the anchor at 0, so no row offset is added for it.
            if (anchor == (Graphics.HCENTER | Graphics.TOP)) {
                y_coord += TEXT_INIT_Y[strategyCount[callStrategy]];
            }
            // The three TEXT tables are read with the same row, strategyCount[callStrategy].
            // TEXT_START is the running sum of TEXT_LENGTH (0, 3, 7, 14, 25), so each row
            // continues where the one before it ends.
            Game.drawFrame(game.images.currentImage, x_coord + xDealer, y_coord + yDealer - (Game.isCompact() ? 0 : 8), 0,
                    TEXT_START[strategyCount[callStrategy]], 13, TEXT_LENGTH[strategyCount[callStrategy]],
                    anchor);
            // While the alarm rises, callStrategy advances on every second frame, so it reaches 7
            // after 13 frames. From then on it stays at row 2 of the tables, except near the end
            // of each 50-frame cycle.
            if (!isActing) {
                callTimer++;
                callTimer %= 2;
                if (callTimer == 1) callStrategy++;
                if (callStrategy >= 7) {
                    isActing = true;
                    callStrategy = 7;
                    callTimer = 0;
                }
            } else {
                // blink the last frames once per cycle
                int ALARM_RHY = 50;
                callTimer++;
                callTimer %= ALARM_RHY;
                // Frames 45-46 of each cycle show step 5 and frames 47-48 show step 6. Every other
                // frame shows step 7.
                if (callTimer == ALARM_RHY - 4 || callTimer == ALARM_RHY - 5) callStrategy = 5;
                else if (callTimer == ALARM_RHY - 2 || callTimer == ALARM_RHY - 3) callStrategy = 6;
                else callStrategy = 7;
            }
        } else {
            graphics.drawImage(game.images.currentImage, x_coord + xDealer, y_coord + yDealer - (Game.isCompact() ? 0 : 8), anchor);
        }
    }

    private void drawWelcomeAnim(Graphics graphics) {
        // Any key code other than this value ends the intro early. The current frame is still
        // drawn after the state changes.
        if (Tools.keyCode != 268435455)
        {
            this.introShowed = true;
            enterState(3);
        }
        int x_coord = getScreenWidth() >> 1;
        int y_coord = Game.isCompact() ? 105 : 5;

        // The start sound plays only on the first call, because animFrame is incremented right
        // after this.
        if (animFrame == 0) {
            Tools.playSound(Game.SOUND_START);
        }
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
        // The intro runs 21 frames, which is three and a half turns of the 6-frame cycle.
        if (animFrame > 20) { enterState(3); } // end
    }
    // xMid, middel of card
    // yTop, top of card
    private void drawCard(Graphics graphics, int type, int cardFlags, int xMid, int yTop, boolean space, int cardMark) {
        // cardFlags is the height of the stack. A value of 0 or less draws nothing.
        if (cardFlags <= 0) return;
        int imageIndex = 0;

        switch (type) {
            case 0: imageIndex = 0; break;
            case 1: imageIndex = 3; break;
            case 2: imageIndex = 6; break;
            case 3: imageIndex = 9; break;
            default: break;
        }
        // Types 0-3 start at images 0, 3, 6 and 9, and cardMark offsets within that start. For
        // example, type 1 with mark 2 gives image 5.
        imageIndex += cardMark;
        int cardWidth = Game.getSlotSize(type)[0];
        int card_height = Game.getSlotSize(type)[1];
        if (space)
        {
            // horizontal offset, vertical offset
            Game.drawSlotHeader(graphics, type, xMid - cardWidth / 2 + 4, yTop + 4 + (cardFlags - 1) * 2);
        }
        game.tileImages.getImage(imageIndex);

        if (cardFlags > 1) {
            // draw left, right link line
            if (type != 2) {
                graphics.setColor(0xb9ab80);
                graphics.drawLine(xMid - cardWidth / 2, yTop + card_height - 1, xMid - cardWidth / 2, yTop + card_height + cardFlags * 2 - 4);
                graphics.drawLine(xMid + cardWidth / 2 - 1, yTop + card_height - 1, xMid + cardWidth / 2 - 1, yTop + card_height + cardFlags * 2 - 4);
            }
            // Each layer below the top copies the last 2 pixel rows of the card. With cardFlags 3,
            // strips go at yTop + h and yTop + h + 2, and the side lines end at yTop + h + 2.
            for (int i = 0; i < cardFlags - 1; i++) {
                Game.drawTile(graphics, game.tileImages.currentImage, xMid - cardWidth / 2, yTop + card_height + i * 2, 0, card_height - 2, cardWidth, 2);
            }
        }
        // The face is drawn last so that it covers the strips and lines.
        graphics.drawImage(game.tileImages.currentImage, xMid - cardWidth / 2, yTop, Graphics.LEFT | Graphics.TOP);
    }
    public void handleMenuKey(int keyCode) {

        if (Game.gameType == 0)
        {
            switch (keyCode) {
                case 0:
                    enterState(7);
                    break;
                case 1:
                {
                    Game.changeScene(6);
                    break;
                }
                case 2:
                {
                    Game.changeScene(5);
                    break;
                }
                // State 25 is entered with the same value for several items, so nextAct is what
                // tells them apart. It is set before the state change.
                case 3:
                {
                    this.nextAct = 2;
                    enterState(25);
                    break;
                }
                case 4:
                {
                    this.nextAct = 3;
                    enterState(25);
                    break;
                }
                default:
                    break;
            }
        }
        // In types 1 and 2, the extra item 2 pushes the later items down by one compared with type
        // 0. In type 2, item 2 opens state 21 instead.
        if (Game.gameType == 1 || Game.gameType == 2)
        {
            switch (keyCode) {
                case 0:
                    enterState(7);
                    break;
                case 1:
                {
                    Game.changeScene(6);
                    break;
                }
                case 2:
                {
                    if (Game.gameType == 2)
                    {
                        enterState(21);
                        break;
                    }
                    this.nextAct = 1;
                    enterState(25);
                    break;
                }
                case 3:
                {
                    Game.changeScene(5);
                    break;
                }
                case 4:
                {
                    this.nextAct = 2;
                    enterState(25);
                    break;
                }
                case 5:
                {
                    this.nextAct = 3;
                    enterState(25);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void drawIdle(Graphics graphics) {}

    public void handleSoftKey(Graphics graphics1)
    {
        switch (game.keyToAction(Tools.keyCode))
        {
            case -7:
            case -6:
            case -5:
            case 53:
            {
                Tools.playSound(Game.SOUND_SELECT);
                enterState(1);
                Game.changeScene(8);
                break;
            }
            default:
                break;
        }
    }

    // sort decending order
    public static void sortDescending(int a[]) {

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
    private void drawYeSengAnim(Graphics graphics) {
        // blink the hidden seat's cards on every other frame
        panel.HIDDEN_INDEX = (animFrame % 2 == 0) ? hiddenSeat : -1;
        animFrame++;
        switch (animFrame) {
            case 1:
            case 2:
                drawBottomCardPick(graphics, 3, 13, false, 0);
                break;
            case 3:
            case 4:
                drawBottomCardPick(graphics, 3, 13, false, 0);
                break;
            default:
                drawBottomCardPick(graphics, 3, 13, false, 0);
                break;
        }
        if (animFrame > 10) {
            panel.HIDDEN_INDEX = hiddenSeat;
            enterState(40);
        }
    }

    private void handleBidKey(int keyCode)
    {
        int max = 0;
        for (int i = 1; i < getPlayerCount(); i++) {
            if (panel.usrCards[i] > max) {
                max = panel.usrCards[i];
            }
        }
        // The player's choices are pass plus the steps that keep the bid at 3 or below. If the
        // highest call is 1, maxBid is 3: bidSelected 0, 1 and 2 give bids 0, 2 and 3. If someone
        // has already called 3 or more, only pass remains.
        int maxBid = 4 - max;

        if (balanced == 0) {
            if (currentSeat == 0) {
                switch (keyCode) {
                    case -7:
                        if (Settings.menuKeysEnabled) {
                            Game.changeScene(4);
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                    {
                        Tools.playSound(Game.SOUND_SELECT);

                        // bidSelected 0 stands for passing. Any other value is added on top of the
                        // highest call from seats 1 and up.
                        if (bidSelected == 0) panel.usrCards[0] = 0;
                        else {
                            // bid above the highest call so far
                            int highest = 0;
                            for (int i = 1; i < getPlayerCount(); i++) {
                                if (panel.usrCards[i] > highest) {
                                    highest = panel.usrCards[i];
                                }
                            }
                            panel.usrCards[0] = bidSelected + highest;
                        }
                        chooseBid();
                        break;
                    }
                    case -4:
                    case 54:
                    {
                        Tools.playSound(Game.SOUND_MOVE);
                        bidSelected++;
                        if (bidSelected >= maxBid)
                        {
                            bidSelected = 0;
                        }
                        break;
                    }
                    case -3:
                    case 52:
                    {
                        Tools.playSound(Game.SOUND_MOVE);
                        bidSelected--;
                        if (bidSelected < 0)
                        {
                            bidSelected = maxBid - 1;
                        }
                        break;
                    }
                    case 42:
                        if (Settings.menuKeysEnabled) {}
                        break;
                    default:
                        break;
                }
            } else {
                // Other seats bid through the AI as soon as it is their turn and no delay is
                // running.
                panel.aiBid(currentSeat);
                Tools.playSound(Game.SOUND_BID);
                chooseBid();
            }
        } else {
            // After a bid, balanced serves as a delay counter. At 1 it calls finishTurn once. If
            // finishTurn has set it back to 0, the counter stops. Otherwise it runs up to 10 and
            // resets, which takes 9 calls.
            if (balanced == 1) {
                finishTurn(1);
                if (balanced == 0) {
                    return;
                }
            }
            balanced++;
            if (balanced >= 10) {
                balanced = 0;
            }
        }
    }

    private void isFirst() {
        // check against edge. At edge just round back to head
        int mod;
        if (Settings.bigScreen) mod = Game.isCompact() ? 17 : 17;
        else mod = 17;
        // A hand that fits in one row has nowhere to move down to, so the cursor stays put.
        if (panel.cardsNum[0] <= mod) return;
        int end = this.cursorCard / mod;

        // The number of rows, rounded up: 20 cards make 2 rows and 34 make 2 rows, while 35 make
        // 3.
        int down = panel.cardsNum[0] / mod + (panel.cardsNum[0] % mod != 0 ? 1 : 0);
        if (end == (down - 2))
        {
            int lastLineCardNum = panel.cardsNum[0] - (down - 1) * mod;

            // The cursor keeps its distance from the middle of its row when it drops onto the
            // last, shorter row. With 20 cards the rows hold 17 and 3. Cursor 8 gives last 0 and
            // lands on 17 + 3/2 = 18. Cursor 0 gives 1 - 8 < 0 and clamps to 17, the first card of
            // the last row. Cursor 16 gives 1 + 8 >= 3 and clamps to 19, the last card.
            int last = (down - 2) * mod + (mod / 2) - this.cursorCard;
            if (lastLineCardNum / 2 - last < 0)
            {
                this.cursorCard = panel.cardsNum[0] - lastLineCardNum;
            } else if (lastLineCardNum / 2 - last >= lastLineCardNum)
            {
                this.cursorCard = panel.cardsNum[0] - 1;
            } else
            {
                this.cursorCard = (down - 1) * mod + lastLineCardNum / 2 - last;

                if (this.cursorCard == 33)
                {
                    this.cursorCard--;
                }

            }
        } else if (end == (down - 1))
        {
            // On the last row the cursor wraps to row 0, again lined up by the middle. With 20
            // cards, lastMod is 17 + 3/2 = 18, so cursor 18 maps to 8 - 0 = 8 and cursor 17 maps
            // to 7.
            int lastMod = (down - 1) * mod + ((panel.cardsNum[0] - (down - 1) * mod) / 2);
            int offSet = mod / 2 - (lastMod - this.cursorCard);
            this.cursorCard = offSet;
        } else
        {
            // On any row that is neither the last nor the one above it, the cursor just moves one
            // full row down.
            this.cursorCard += mod;
        }
        Log.log("curIndex =" + this.cursorCard);
    }

    private void handlePlayKey(int keyCode) {
        // first game: step through the tutorial messages
        if (firstGame) {
            // Even steps show the next message once none is active. Odd steps wait for -5 or 53 to
            // close it. While firstGame is set, the return below keeps every play key from
            // reaching the table.
            switch (tutorialStep) {
                case 0:
                    game.openPanel("\u64cd\u4f5c\u8bf4\u660e", -1, 3);
                    tutorialStep = 1;
                    break;
                case 1:
                    if (Game.messageShown) {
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
                    if (Game.messageShown) {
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
                    if (Game.messageShown) {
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
                        // Byte slot 1 is saved as 1 and committed, so the tutorial is marked as
                        // seen.
                        firstGame = false;
                        Tools.saveByte((byte) 1, 1);
                        Tools.commitSave();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // announce a raised skill level
        if (!skillActive && levelUpPending) {
            if (levelUpStep == 0) {
                game.showNotice("\u6413\u724c\u7b49\u7ea7\u63d0\u5347\u4e3a",
                        (skillLevel + 1) + "." + LEVEL_NAMES[skillLevel], -1, 2,
                        skillLevel == LEVEL_NAMES.length - 1 ? 0xff7200 : 0xffc100);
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
        if (balanced == 0) {
            if (currentSeat == 0) {
                // closeKeyMode decides which key closes a message: 53 or -5 in mode 0, and 48 in
                // mode 1.
                if (game.closeKeyMode == 0 && (keyCode == 53 || keyCode == -5) || game.closeKeyMode == 1 && keyCode == 48) {
                    game.closeMessage();
                }
                panel.resetSelection(0);
                panel.playState[0] = -1;
                if (!game.messageActive && !game.busy) {
                    if (skillActive) {
                        if (skillMode == 3) {
                            // Once the rank is confirmed, cuoStep works as a frame counter. It
                            // advances once per call, rolls the outcome at 15, replaces the card
                            // at 22 and resets skillStage at 28. After 28 it runs the hand
                            // animation.
                            if (cuoStep > 1) {
                                cuoStep++;
                            }
                            if (cuoStep == 1) {
                                // choosing the rank to draw
                                switch (keyCode) {
                                    case -7:
                                        skillMode = 1;
                                        cuoStep = 0;
                                        skillActive = false;
                                        rankCursor = 0;
                                        break;
                                    case -6:
                                    case -5:
                                    case 53:
                                        // Only ranks flagged in rankAllowed can be confirmed. That
                                        // array is filled from getAvailableRanks while cuoStep is
                                        // still 0.
                                        if (rankAllowed[rankCursor]) {
                                            cuoStep++;
                                            break;
                                        }
                                        game.showMessage("\u4e0d\u80fd\u9009\u62e9\u8fd9\u5f20\u724c", 10);
                                        break;
                                    case -4:
                                    case 54:
                                        rankCursor++;
                                        if (rankCursor > RANK_NAMES.length - 1) {
                                            rankCursor = 0;
                                        }
                                        break;
                                    case -3:
                                    case 52:
                                        rankCursor--;
                                        if (rankCursor < 0) {
                                            rankCursor = RANK_NAMES.length - 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (cuoStep == 0) {
                                for (int i = 0; i < 15; i++) {
                                    rankAllowed[i] = panel.getAvailableRanks()[i];
                                }
                                cuoStep = 1;
                            } else if (cuoStep == 15) {
                                // success chance grows with the skill level
                                int chance = 55 + skillLevel * 5;
                                if (chance >= 100) {
                                    chance = 100;
                                }
                                if (Tools.random(1, 100) <= chance) {
                                    cuoSuccess = true;
                                } else {
                                    cuoSuccess = false;
                                }
                                if (!cuoSuccess) {
                                    game.showMessage("\u6413\u724c\u5931\u624b\u4e86\uff01", 10);
                                }
                                Log.log("bCuoSuccess = " + cuoSuccess);
                            } else if (cuoStep == 22) {
                                panel.replaceCard(cursorCard, rankCursor, cuoSuccess);
                                // Experience is only earned in game type 1, below the top level,
                                // and after at least 2 wins in a row or 3 wins in total.
                                if (Game.gameType == 1 && skillLevel < LEVEL_NAMES.length - 1 && (game.consecutiveWins >= 2 || game.totalWins >= 3)) {
                                    skillExp++;
                                    // A level is gained once skillExp / 2 > skillLevel, that is at
                                    // skillExp = 2 * skillLevel + 2. From level 0 that takes 2
                                    // draws and from level 2 it takes 6. skillExp is zeroed first,
                                    // so the saveInt below stores 0 after a level-up.
                                    if (skillExp / 2 + 1 > skillLevel + 1) {
                                        levelUpPending = true;
                                        skillLevel++;
                                        skillExp = 0;
                                        Tools.saveByte(skillLevel, 321);
                                    }
                                    Tools.saveInt(skillExp, 260, 0);
                                    Tools.commitSave();
                                }
                            } else if (cuoStep == 28) {
                                skillStage = 0;
                            } else if (cuoStep > 28) {
                                // lower the hand, rearrange it, then raise it again
                                if (handRising) {
                                    handOffset++;
                                    if (handOffset >= (Game.isCompact() ? 12 : 12)) {
                                        handOffset = Game.isCompact() ? 12 : 12;
                                        handRising = false;
                                        skillActive = false;
                                        skillMode = 0;
                                        cuoStep = 0;
                                        rankCursor = 0;
                                        for (int i = 0; i < 15; i++) {
                                            rankAllowed[i] = false;
                                        }
                                    }
                                }
                                if (!handRising) {
                                    handOffset--;
                                    if (handOffset <= 0) {
                                        handOffset = 0;
                                        panel.regroup();
                                        panel.unselectCard(0);
                                        panel.arrange();
                                        cursorCard = panel.firstIndex();
                                        handRising = true;
                                    }
                                }
                            }
                        }
                    } else {
                        switch (keyCode) {
                            case -7:
                                showPauseMenu(false);
                                break;
                            case -6:
                                enterState(8);
                                break;
                            case -5:
                            case 53:
                            {
                                panel.collectSelected();
                                if (panel.hasCards(0)) {
                                    if (panel.isValidPlay()) {
                                        showEffect(3);
                                        if (!Game.isCompact()) {
                                            shiftView(0, 1);
                                        }
                                        for (int i = 0; i < panel.handCount + panel.extraCount; i++) {
                                            if (panel.hand[i] < 0) {
                                                panel.hand[i] = 0;
                                            }
                                        }
                                        panel.playSelected();
                                        balanced = 1;
                                        panel.selectCard(0);
                                        panel.playCount[0]++;
                                        break;
                                    }
                                    game.showMessage("\u4e0d\u80fd\u51fa\u6b64\u724c\uff01", 10);
                                    Tools.playSound(Game.SOUND_ERROR);
                                    panel.resetSelection(0);
                                    refreshHand();
                                    break;
                                }
                                // passing is allowed only when someone else has played
                                if (Game.gameMode != 1 && (Game.gameMode != 2 || panel.hasCards(3)) || panel.hasCards(1) || panel.hasCards(2)) {
                                    waitTimers[0] = 0;
                                    panel.playState[0] = -1;
                                    panel.playState[0] = 0;
                                    balanced = 1;
                                    break;
                                }
                                game.showMessage("\u4e0d\u80fd\u8fc7\u724c\uff01", 10);
                                Tools.playSound(Game.SOUND_ERROR);
                                panel.resetSelection(0);
                                panel.playState[0] = -1;
                                return;
                            }
                            case -4:
                            case 54:
                            {
                                Tools.playSound(Game.SOUND_CARD);
                                cursorCard++;
                                // The cursor wraps at both ends of the player's hand, cardsNum[0].
                                if (cursorCard >= panel.cardsNum[0]) {
                                    cursorCard = 0;
                                }
                                break;
                            }
                            case -3:
                            case 52:
                            {
                                Tools.playSound(Game.SOUND_CARD);
                                cursorCard--;
                                if (cursorCard < 0) {
                                    cursorCard = panel.cardsNum[0] - 1;
                                }
                                break;
                            }
                            case -2:
                            case 56:
                                // A negative hand entry marks a selected card. Down unselects only
                                // selected cards and up selects only unselected ones.
                                if (panel.hand[cursorCard] < 0) {
                                    panel.hand[cursorCard] = panel.unselectCard(panel.hand[cursorCard]);
                                    Tools.playSound(Game.SOUND_CARD);
                                }
                                break;
                            case -1:
                            case 50:
                                if (panel.hand[cursorCard] >= 0) {
                                    panel.hand[cursorCard] = panel.selectCard(panel.hand[cursorCard]);
                                    Tools.playSound(Game.SOUND_CARD);
                                }
                                break;
                            case 48:
                                // Another seat's cards can only be viewed when the player is not
                                // the hidden seat and the alarm is on.
                                if (panel.HIDDEN_INDEX == 0) {
                                    game.showMessage("\u65e0\u9700\u67e5\u770b\u81ea\u5df1", 15);
                                    break;
                                }
                                if (alarmOn) {
                                    game.openPanel("\u5730\u4e3b\u660e\u724c", -1, 1);
                                    break;
                                }
                                game.showMessage("\u5730\u4e3b\u672a\u4eae\u724c", 15);
                                break;
                            case 49:
                                isFirst();
                                break;
                            case 51:
                                if (!game.checkBlocked(4)) {
                                    useSkill();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // This is set on every call for seat 0, including while a message is up or the
                // skill runs.
                playerActed = true;
            } else {
                // When another seat plays, any skill sequence is dropped and that seat's wait
                // timer restarts.
                skillActive = false;
                cuoStep = 0;
                playerActed = false;
                aiDelay = 0;
                panel.aiPlay((byte) currentSeat, 1);
                balanced = 1;
                waitTimers[currentSeat] = 0;
            }
        } else {
            // After a play, balanced counts the pause before the next turn. It goes from 1 to 9
            // over 8 calls, or to 14 over 13 calls when slowTurn adds 5.
            if (balanced == 1) {
                // occasionally take a longer pause before the turn ends
                slowTurn = Tools.random(1, 100) <= 5;
                finishPlay();
                if (balanced == 0) {
                    return;
                }
            }
            balanced++;
            int extra = 0;
            if (slowTurn) {
                extra = 5;
            }
            if (balanced >= 9 + extra) {
                slowTurn = false;
                balanced = 0;
            }
        }
    }
}
