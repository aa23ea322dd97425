/*
 * Runs one card-table screen: it draws deal and turn animations and turns key codes into bidding,
 * play and cuo moves on the shared Deck in board. Each handler is called again and again, and its
 * progress lives in counters kept between calls: frameTick for the animations, turnPhase for the
 * pause after each seat acts, cuoStage for the cuo sequence and tutorialStep or levelUpStage for
 * notices. A key handler acts on seat 0 only while turnPhase is 0 and no message or animation is
 * showing; once a seat acts it sets turnPhase to 1. Later calls then count turnPhase up until
 * nextPlayer or evaluateCurrent hands the turn on. The cuo move rolls for success, commits a rank
 * to the card under cardCursor, and may raise skillLevel, which is written to the save.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Card table screen: deal animations, bidding and play input, and the cuo move that turns a
 * hand card into a chosen rank, with its level-ups.
 */
public class CardTable {
    /**
     * Length of cardNames and cardSelected; the cuo loops copy and clear exactly this many rank
     * entries.
     */
    private static final int MAX_CARD_TYPES = 15;
    private int currentState;
    public int nextState = -1;
    public int previousState = -1;
    private int frameTick = 0;
    private int currentSeat = 0;
    /**
     * 0 means the current seat may act. Any other value counts a pause: the bidding handler wraps
     * it at 10, and the play handler wraps it at 9, or at 14 during a long pause.
     */
    private int turnPhase = 0;
    /**
     * Position in seat 0's hand, kept in 0..handCounts[0]-1 by the left/right keys.
     * scrollCardIndex moves it by whole rows, and the cuo commit changes the card at this
     * position.
     */
    private int cardCursor = 0;
    private int actionIndex = 0;
    public int offsetX;
    public int offsetY;
    public Deck board;
    public int leaderRank = 0;
    /**
     * Hand index that drawIntro writes into board.revealIndex, every other call and then for good.
     */
    private int selectedCard = -1;
    /**
     * Set back to 0 at cuo stage 28, whether or not the roll succeeded.
     */
    public int spiritGauge = 0;
    /**
     * Counts cuo moves toward the next skillLevel; it is saved through setPosition at 260 after
     * every counted move.
     */
    public int levelProgress = 0;
    /**
     * Adds 5 points per level to the 55% cuo success rate and indexes rankTitles; saved as a byte
     * at 321.
     */
    public byte skillLevel = 0;
    private boolean levelUpPending = false;
    /**
     * While set, seat 0's keys drive cuoStage instead of normal play, and the level-up notice
     * waits.
     */
    private boolean cuoActive;
    public int coins = 0;
    /**
     * Selects between the animated strip (image 0) and a static icon in drawActionIcon. It also
     * decides which message key 48 shows.
     */
    private boolean doubled = false;
    public boolean gameLost = false;
    public boolean blinking = false;
    public boolean[] bonusClaimed = new boolean[3];
    /**
     * One flag per rank, copied from board.getSelection at cuo stage 0. A rank can be picked only
     * if its flag is true; all flags are cleared when the refresh ends.
     */
    public boolean[] cardSelected = new boolean[15];
    public boolean cuoDone = false;
    private final String[] bonusValuesLow = {"4", "20", "50"};
    /**
     * Rank labels for the cuo picker; cuoCursor indexes them and wraps at both ends of this array.
     */
    private final String[] cardNames = {"大王", "小王", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5",
            "4", "3"};
    private Sprite leftBank;
    private Sprite rightBank;
    public boolean[] enabled;
    /**
     * A seat's entry is reset to 0 when seat 0 passes or when another seat starts its turn.
     */
    private int[] overlayFrames;
    public static int seatLeft = 0;
    public static int CENTER_SLOT = 2;
    GameCore game;
    private int idleCounter = 0;
    private boolean inputLocked = false;
    int anchorX = 0;
    int anchorY = 0;
    /**
     * animOffsets[k] is the sum of animWidths before k (0, 3, 7, 14, 25), so the five frame
     * regions sit back to back in the strip image. animDy gives each frame's vertical bob.
     */
    private final int[] animWidths = {3, 4, 7, 11, 7};
    private final int[] animOffsets = {0, 3, 7, 14, 25};
    private final int[] animDy = {5, 4, 3, 0, 3};
    /**
     * Indexed by animStep 0..7. Steps 0..4 play frames 0 to 4 once, and steps 5, 6 and 7 pick
     * frames 3, 4 and 2 for the idle flicker.
     */
    private final int[] animOrder = {0, 1, 2, 3, 4, 3, 4, 2};
    private int animStep = 0;
    private int animSubStep = 0;
    private boolean animDone = false;
    private boolean introDone = false;
    public int confirmAction = 0;
    private int cursorSlot = 0;
    /**
     * 0 copies the selection, 1 waits for a rank, and 2 and above count up by one per call through
     * the roll, commit and refresh.
     */
    private int cuoStage = 0;
    public boolean showBanner = true;
    public int tutorialStep = 0;
    private int levelUpStage = 0;
    public boolean longPause = false;
    private int blinkPhase = 0;
    /**
     * False while the hand closes up, true while it opens again after the deck is rebuilt.
     */
    private boolean spacingRising = false;
    /**
     * Starts at 32 on compact screens and 12 otherwise. The cuo refresh always returns it to 12.
     */
    private int cardSpacing = GameCore.isCompact() ? 32 : 12;
    /**
     * Rank index 0..14 into cardNames, chosen at cuo stage 1.
     */
    private int cuoCursor = 0;
    /**
     * Cuo input moves on only while this is 3. Cancelling sets it to 1, and finishing the refresh
     * sets it to 0.
     */
    public int animPhase = 0;
    public int blinkLeft;

    /**
     * Draws the action icon for a seat. When doubled is set, it draws one frame of a strip and
     * advances the strip animation by one call's worth; otherwise it draws the whole image. A
     * negative seat draws nothing.
     */
    private void drawActionIcon(Graphics g, int seatIdx) {
        if (seatIdx < 0) return;

        // game.images.image is read after this call and the returned value is not used, so this
        // call must stay before the drawing below.
        game.images.getImage(doubled ? 0 : (GameCore.isCompact() ? 20 : 21));
        int x = 0;
        int y = 0;
        int anchor = 0;

        // Seat 2 takes seat 3's position unless playerMode is 2, where it has its own spot.
        // Compact screens use fixed coordinates; the others are placed from half the screen
        // height.
        switch (seatIdx) {
        case 0:
            if (GameCore.isCompact()) {
                x = doubled ? 7 : 9;
                y = getScreenHeight() - 18;
            }
            else {
                x = getScreenHeight() / 2 - 16 - 7;
                y = getScreenHeight() / 2 + 15 + 3 + 16 - 4;
            }
            // 1 | 16 is Graphics.HCENTER | TOP, so x is the icon's horizontal centre.
            anchor = 1 | 16;
            break;

        case 1:
            if (GameCore.isCompact()) {
                x = 70;
                y = 87 - (doubled ? 5 : 10);
            }
            else {
                x = getScreenHeight() / 2 - 15 - 3 - 16;
                y = getScreenHeight() / 2 + 16 + 1;
            }
            anchor = 1 | 16;
            break;

        case 2:
            if (GameCore.playerMode == 2) {
                if (GameCore.isCompact()) {
                    x = getScreenHeight() / 2 - 30;
                    y = 87 - (doubled ? 5 : 10);
                }
                else {
                    x = getScreenHeight() / 2 - 16 - 7;
                    y = getScreenHeight() / 2 - 15 - 3 - 16 - 3;
                }
                anchor = 1 | 16;
                break;
            }
            // fall through

        case 3:
            if (GameCore.isCompact()) {
                x = getScreenHeight() - 70;
                y = 87 - (doubled ? 5 : 10);
            }
            else {
                x = getScreenHeight() / 2 + 15 + 3 + 16;
                y = getScreenHeight() / 2 + 16 + 1;
            }
            anchor = 1 | 16;
            break;

        default:
            break;
        }

        if (doubled) {
            // Only centred icons bob. Seats outside 0..3 keep anchor 0 and skip this shift.
            if (anchor == (1 | 16)) y = y + animDy[animOrder[animStep]];

            GameCore.blitAnchored(game.images.image, x + offsetX,
                                  y + offsetY - (GameCore.isCompact() ? 0 : 8),
                                  0, animOffsets[animOrder[animStep]],
                                  13, animWidths[animOrder[animStep]], anchor);
            // Intro run: animSubStep toggles 1, 0, 1, 0, and animStep rises on each 1, so each
            // step shows for two calls. From 0, animStep reaches 7 on the 13th call; animDone is
            // then set and the idle cycle takes over.
            if (animDone == false) {
                animSubStep++;
                animSubStep = animSubStep % 2;
                if (animSubStep == 1) animStep++;
                if (animStep >= 7)
                {
                    animDone = true;
                    animStep = 7;
                    animSubStep = 0;
                }
            } else {
                // Idle cycle of 50 calls: at animSubStep 45 and 46 frame 3 shows, at 47 and 48
                // frame 4 shows, and at every other value frame 2 shows. This gives a short
                // flicker once per cycle.
                int cycles = 50;
                animSubStep++;
                animSubStep = animSubStep % cycles;
                if (animSubStep == (cycles - 4) || animSubStep == (cycles - 5)) animStep = 5; else
                if (animSubStep == (cycles - 2) || animSubStep == (cycles - 3)) animStep = 6; else
                animStep = 7;
            }

        } else g.drawImage(game.images.image, x + offsetX,
                               y + offsetY - (GameCore.isCompact() ? 0 : 8), anchor);
    }

    /**
     * Shuffle animation: each call draws one of six poses of card stacks around the centre, chosen
     * by frameTick % 6. After frameTick passes 20, or on a key, it enters state 3.
     */
    private void drawShuffleAnimation(Graphics g) {
        // A key value other than 0xFFFFFFF skips the intro. The pose for this call is still drawn
        // below.
        if (GameUtil.lastKey != 0xFFFFFFF) {
            introDone = true;
            enterState(3);
        }

        // Half of getScreenHeight() serves as the horizontal centre here and in the other draw
        // methods.
        int centerX = getScreenHeight() >> 1;
        // Compact screens draw the stacks near y 105; the others draw them near the top, at y 5.
        int centerY = GameCore.isCompact() ? 105 : 5;

        // The turn sound is queued only on the call that sees frameTick at 0.
        if (frameTick == 0) {
            GameUtil.queueSound(GameCore.SOUND_TURN);
        }

        // frameTick rises before the switch, so from 0 the first pose drawn is case 1. Case 0, the
        // single six-card stack, comes only every sixth call.
        frameTick++;
        switch (frameTick % 6) {
            case 0:
                drawCardStack(g, 0, 6,
                              centerX, centerY, false, 0);
                break;

            case 1:
                drawCardStack(g, 0, 2,
                              centerX, centerY + 8, false, 0);
                drawCardStack(g, 0, 2,
                              centerX + 10, centerY, true, 0);
                drawCardStack(g, 0, 2,
                              centerX - 10, centerY - 4, true, 0);
                break;

            case 2:
                drawCardStack(g, 0, 2,
                              centerX, centerY + 8, false, 0);
                drawCardStack(g, 0, 2,
                              centerX + 11, centerY - 5, true, 0);
                drawCardStack(g, 0, 2,
                              centerX - 23, centerY + 9, true, 0);
                break;

            case 3:
                drawCardStack(g, 0, 2,
                              centerX - 23 + 7, centerY + 9, true, 0);
                drawCardStack(g, 0, 2,
                              centerX, centerY + 8 - 7, true, 0);
                drawCardStack(g, 0, 2,
                              centerX + 11, centerY - 5, true, 0);
                break;

            case 4:
                drawCardStack(g, 0, 2,
                              centerX - 23 + 7 - 4, centerY + 9, true, 0);
                drawCardStack(g, 0, 2,
                              centerX, centerY + 8 - 7, true, 0);
                drawCardStack(g, 0, 2,
                              centerX + 11 + 10, centerY - 5, true, 0);
                break;

            case 5:
                drawCardStack(g, 0, 2,
                              centerX - 23 + 7 - 4 + 8, centerY + 9 - 4, true, 0);
                drawCardStack(g, 0, 2,
                              centerX, centerY + 8 - 7 - 4, true, 0);
                drawCardStack(g, 0, 2,
                              centerX + 11 + 10 - 4, centerY - 5 + 12, true, 0);
                break;

            default:
                break;
        }

        // Starting from 0, the check first passes when frameTick is 21, after 21 poses have been
        // drawn.
        if (frameTick > 20) enterState(3);
    }

    /**
     * Draws a stack of cardCount cards whose top card's top edge is at topY and centred on cx.
     * Each card below the top one shows as a 2-pixel strip. A count of 0 or less draws nothing.
     */
    private void drawCardStack(Graphics g, int stackId, int cardCount,
                               int cx, int topY, boolean showSlot, int skinOffset) {
        if (cardCount <= 0) return;

        int tile = 0;
        // Stacks 0 and 1 share tile 0, stack 2 uses 3 and stack 3 uses 6; any other id falls back
        // to 0. skinOffset is then added.
        switch (stackId) {
        case 0:
        case 1:
            tile = 0;
            break;
        case 2:
            tile = 3;
            break;
        case 3:
            tile = 6;
            break;
        default:
            break;
        }
        int tileId = tile + skinOffset;

        int w = GameCore.slotSize(stackId)[0];
        int h = GameCore.slotSize(stackId)[1];

        // The slot icon is lowered by 2 pixels for each card after the first, so it stays below
        // the deepest strip.
        if (showSlot) {
            GameCore.drawSlotIcon(g, stackId,
                                  cx - w/2 + 4, topY + 4 + (cardCount - 1) * 2);
        }

        game.tiles.getImage(tileId);
        // Example with cardCount 6: five strips go at topY+h, +2, +4, +6 and +8, each copied from
        // tile row h-2. The two side lines run from topY+h-1 to topY+h+8. Stack 2 gets the strips
        // but no side lines.
        if (cardCount > 1) {
            if (stackId != 2) {
                g.setColor(0xB9AB80);
                g.drawLine(cx - w/2,     topY + h - 1,
                           cx - w/2,     topY + h + cardCount * 2 - 4);
                g.drawLine(cx + w/2 - 1, topY + h - 1,
                           cx + w/2 - 1, topY + h + cardCount * 2 - 4);
            }

            for (int i = 0; i < cardCount - 1; i++) {
                GameCore.blitRegion(g, game.tiles.image,
                                    cx - w/2, topY + h + i * 2, 0,
                                    h - 2, w, 2);
            }
        }

        // The full top card is drawn last, over the strips, with anchor 20 (TOP | LEFT).
        g.drawImage(game.tiles.image, cx - w/2, topY, 20);
    }

    /**
     * Runs the menu entry chosen at index i. Difficulty 0 has five entries. Difficulties 1 and 2
     * add an entry at index 2, so the sound entry and the two confirm entries move down by one.
     * Any other difficulty does nothing.
     */
    public void handleMenuKey(int i) {
        if (GameCore.difficulty == 0) {
            switch(i) {
            case 0:
                enterState(7);
                break;

            case 1:
                GameCore.playSound(6);
                break;

            case 2:
                GameCore.playSound(5);
                break;

            case 3:
                confirmAction = 2;
                enterState(25);
                break;

            case 4:
                confirmAction = 3;
                enterState(25);
                break;

            default:
                break;
            }
        }
        if (GameCore.difficulty == 1 || GameCore.difficulty == 2) {
            switch(i) {

            case 0:
                enterState(7);
                break;

            case 1:
                GameCore.playSound(6);
                break;

            case 2:
                // The extra entry opens state 21 at difficulty 2; at difficulty 1 it asks for
                // confirmation with confirmAction 1.
                if (GameCore.difficulty == 2) {
                    enterState(21);
                }
                else {
                    confirmAction = 1;
                    enterState(25);
                }
                break;

            case 3:
                GameCore.playSound(5);
                break;

            case 4:
                confirmAction = 2;
                enterState(25);
                break;

            case 5:
                confirmAction = 3;
                enterState(25);
                break;

            default:
                break;
            }
        }
    }

    private void drawPlaceholder(Graphics g) {
    }

    /**
     * Any of the four confirm keys leaves for state 1. 53 is the MIDP key code for '5'; other keys
     * are ignored.
     */
    public void handleKeyInput(Graphics g) {
        switch (game.translateKey(GameUtil.lastKey)) {
        case -7:
        case -6:
        case -5:
        case 53:
            GameUtil.queueSound(GameCore.SOUND_CONFIRM);
            enterState(1);
            GameCore.playSound(8);
            break;
        default:
            break;
        }
    }

    /**
     * In-place exchange sort: after pass i, a[i] holds the largest of a[i..]. Example {3, 7, 5}:
     * i=0 swaps 7 forward to give {7, 3, 5}, then i=1 swaps 5 and 3 to give {7, 5, 3}. Equal
     * values are never swapped, and an empty array is left as is.
     */
    public static void sortDescending(int[] a) {
        int swap = 0;
        for (int i = 0; i < a.length; ++i) {
            for (int j = i + 1; j < a.length; ++j) {
                if (a[j] > a[i])  {
                    swap = a[j];
                    a[j] = a[i];
                    a[i] = swap;
                }
            }
        }
    }

    /**
     * Intro after the deal: it draws the tile row each call and blinks the revealed card.
     */
    private void drawIntro(Graphics g) {
        // Parity is read before frameTick rises, so revealIndex alternates between selectedCard
        // and -1.
        board.revealIndex = (frameTick % 2 == 0) ? selectedCard : -1;
        frameTick++;
        switch (frameTick) {
            case 1:
            case 2:
                drawTileRow(g, 3, 13, false, 0);
                break;
            case 3:
            case 4:
                drawTileRow(g, 3, 13, false, 0);
                break;
            default:
                drawTileRow(g, 3, 13, false, 0);
                break;
        }
        // If frameTick started at 0, this passes on the eleventh call. The card is then left
        // revealed and state 40 entered.
        if (frameTick > 10) {
            board.revealIndex = selectedCard;
            enterState(40);
        }
    }

    /**
     * Bidding input. While turnPhase is 0, seat 0 picks a bid with cursorSlot and other seats bid
     * at once through submitBid. Otherwise the call counts the pause that follows each bid.
     */
    private void handleCardKey(int key) {
        int largestRemainingBid = 0;
        int i2;
        // Only seats 1 and up are scanned, so seat 0's earlier bid does not count.
        for (i2 = 1; i2 < getPlayerCount(); ++i2) {
            if (board.playerBids[i2] > largestRemainingBid) {
                largestRemainingBid = board.playerBids[i2];
            }
        }
        // i2 is the number of choices seat 0 has: pass, plus each bid above the current highest up
        // to 3.
        i2 = 4 - largestRemainingBid;
        if (this.turnPhase == 0) {
            if (this.currentSeat == 0) {
                switch(key) {
                case -7:
                    if (Settings.soundOn) {
                        GameCore.playSound(4);
                    }
                    break;

                case -6:
                case -5:
                case 53:
                    GameUtil.queueSound(GameCore.SOUND_CONFIRM);
                    // Slot 0 means pass (bid 0); slot k bids the highest bid plus k. Example:
                    // highest is 1, so i2 is 3 and slots 0, 1, 2 give bids 0, 2, 3. With the
                    // highest at 3, only pass remains.
                    if (cursorSlot == 0) {
                        board.playerBids[0] = 0;
                    }
                    else {
                        int maxBid = 0;
                        for (int seat = 1; seat < getPlayerCount(); seat++) {
                            if (board.playerBids[seat] > maxBid) {
                                maxBid = board.playerBids[seat];
                            }
                        }
                        board.playerBids[0] = cursorSlot + maxBid;
                    }
                    submitBid();
                    break;

                case -4:
                case 54:
                    GameUtil.queueSound(GameCore.SOUND_MOVE);
                    ++cursorSlot;
                    // cursorSlot wraps within 0..i2-1 in both directions.
                    if (cursorSlot >= i2) {
                        cursorSlot = 0;
                    }
                    break;

                case -3:
                case 52:
                    GameUtil.queueSound(GameCore.SOUND_MOVE);
                    --cursorSlot;
                    if (cursorSlot < 0)
                         cursorSlot = i2 - 1;
                    break;

                case 42:
                    if (Settings.soundOn) {
                    }
                    break;

                default:
                    break;
                }
            }  else {
                // Any seat but 0 bids without input on the first call of its turn.
                board.removeCard(currentSeat);
                GameUtil.queueSound(GameCore.SOUND_SELECT);
                submitBid();
            }
        }  else {
            // Phase 1 hands on to nextPlayer. If that resets turnPhase to 0, the new seat's turn
            // starts now; otherwise phases 2..9 form a pause before the wrap to 0.
            if (turnPhase == 1) {
                nextPlayer(1);
                if (turnPhase == 0) return;
            }

            turnPhase++;
            if (turnPhase >= 10) turnPhase = 0;
        }
    }

    /**
     * Moves cardCursor to the matching card in the next 17-card row of seat 0's hand, and from the
     * last row back to the first. Hands of 17 or fewer cards are left alone.
     */
    private void scrollCardIndex() {
        int offset;
        if (Settings.wideList) {
            offset = GameCore.isCompact() ? 17 : 17;
        }
        else {
            offset = 17;
        }
        if (board.handCounts[0] <= offset) return;

        int curCol = cardCursor / offset;
        // totalCols is the index of the last row: ceil(handCounts[0] / 17) - 1.
        int totalCols = board.handCounts[0] / offset + (board.handCounts[0] % offset == 0 ? 0 : 1) - 1;

        // From the second-to-last row the cursor is lined up by row centres with the shorter last
        // row and clamped to its ends. Example with 20 cards: the last row holds 17..19. Cursor 5
        // goes to 17, cursor 8 to 18 and cursor 10 to 19.
        if (curCol == totalCols - 1) {

            int partSize = board.handCounts[0] - totalCols * offset;
            int offsetDiff = offset * (totalCols - 1) + offset/2 - cardCursor;
            if (partSize/2 - offsetDiff < 0)        cardCursor = board.handCounts[0] - partSize;
            else if (partSize/2 - offsetDiff >= partSize) cardCursor = board.handCounts[0] - 1;
            else  {
                cardCursor = offset * totalCols + partSize/2 - offsetDiff;
                if (cardCursor == 33) cardCursor--;
            }
        } else if (curCol == totalCols) {
            // From the last row the cursor returns to row 0, lined up by centres. Example with 20
            // cards: the centre index is 18, so cursor 17 goes to 7 and cursor 19 goes to 9.
            int index = offset * totalCols + (board.handCounts[0] - totalCols * offset)/2;
            cardCursor = offset/2 - (index - cardCursor);
        }
        else {
            // Any earlier row just moves down one full row.
            cardCursor += offset;
        }
        Logger.log("curIndex =" + cardCursor);
    }

    /**
     * Play input for the current seat. Pending notices come first: the tutorial, then the level-up
     * notice. After that come seat 0's cuo or normal keys, other seats' turn start, and the pause
     * counting once a seat has acted.
     */
    private void handleStateKey(int key) {
        // While the tutorial is showing, every call returns here. Each message is shown once, then
        // a 53 or -5 key closes it, and the next one waits until messageVisible clears.
        if (showBanner) {
            switch(tutorialStep) {
                case 0: {
                    game.showMessage("操作说明", -1, 3);
                    tutorialStep = 1;
                    break;
                }

                case 1: {
                    // The closing key is accepted only while GameCore.soundEnabled is true.
                    if (GameCore.soundEnabled) {
                        switch(key) {
                            case 53:
                            case -5: {
                                game.nextMessage();
                                tutorialStep = 2;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }

                case 2: {
                    if (game.messageVisible == false) {
                        game.showToast("精神槽满格后按3键可发动搓牌大法。玩家或电脑打出强力牌型都可以激励玩家的精神值。", -1);
                        tutorialStep = 3;
                    }
                    break;
                }

                case 3: {
                    if (GameCore.soundEnabled) {
                        switch(key) {
                            case 53:
                            case -5: {
                                game.nextMessage();
                                tutorialStep = 4;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }

                case 4: {
                    if (game.messageVisible == false) {
                        game.showToast("*键可快速切换游戏视角！", -1);
                        tutorialStep = 5;
                    }
                    break;
                }

                case 5: {
                    if (GameCore.soundEnabled) {
                        switch(key) {
                            case 53:
                            case -5: {
                                game.nextMessage();
                                tutorialStep = 6;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }

                case 6: {
                    if (game.messageVisible == false) {
                        // Clearing the banner is written to the save as byte 1 at 1, so the
                        // tutorial is not shown again.
                        showBanner = false;
                        GameUtil.setByte((byte)1, 1);
                        GameUtil.flushSave();
                    }
                    break;
                }

                default:
                    break;
            }
            return;
        }

        // The level-up notice has three stages: stage 0 shows it, stage 1 waits for key 53 or -5,
        // and stage 2 waits for the message to close. All other input is ignored meanwhile.
        // cuoActive must be off, so the notice never interrupts a cuo sequence.
        if (cuoActive == false && levelUpPending) {
            if (levelUpStage == 0) {
                // The top title gets its own text colour.
                game.showTitledMessage("搓牌等级提升为",
                                       (skillLevel+1) + "." + rankTitles[skillLevel], -1, 2,
                                       (skillLevel == rankTitles.length-1) ? 16740864 : 16761088);
                levelUpStage = 1;
            }

            else if (levelUpStage == 1) {
                switch(key) {
                    case 53:
                    case -5: {
                        game.nextMessage();
                        levelUpStage = 2;
                        break;
                    }
                    default:
                        break;
                }
            }

            else if (levelUpStage == 2) {
                if (game.messageVisible == false) {
                    levelUpPending = false;
                    levelUpStage = 0;
                }
            }

            return;
        }

        if (turnPhase == 0) {
            if (currentSeat == 0) {
                // The message key is 53 or -5 in autoMode 0 and 48 in autoMode 1.
                if ((game.autoMode == 0 && (key == 53 || key == -5)) ||
                    (game.autoMode == 1 && key == 48)) {
                    game.nextMessage();
                }
                // Seat 0's selection on the board is cleared on every call before the key is read.
                this.board.deselect(0);
                this.board.selections[0] = -1;

                // Keys are ignored while a message is up or an animation runs, but inputLocked is
                // still set below.
                if (!game.messageVisible && game.animating == false) {

                    if (cuoActive) {

                        if (animPhase == 3) {

                            // cuo sequence: stage 1 picks a rank, 15 rolls for success,
                            // 22 applies it, past 28 animates the hand refresh
                            if (cuoStage > 1) cuoStage++;

                            // Confirming a rank moves the stage to 2, and from then on each call
                            // adds one by itself. The roll therefore comes 13 calls after the
                            // confirm.
                            if (cuoStage == 1) {

                                switch(key) {
                                // -7 cancels the cuo and returns to animPhase 1, clearing stage
                                // and cursor.
                                case -7:
                                    animPhase = 1;
                                    cuoStage = 0;
                                    cuoActive = false;
                                    cuoCursor = 0;
                                    break;

                                case -6:
                                case -5:
                                case 53:
                                    if (cardSelected[cuoCursor]) {
                                        cuoStage++;
                                    }
                                    else {
                                        game.showToast("不能选择这张牌", 10);
                                    }
                                    break;

                                case -4:
                                case 54:
                                    ++cuoCursor;
                                    if (cuoCursor > cardNames.length - 1)  cuoCursor = 0;
                                    break;

                                case -3:
                                case 52:
                                    --cuoCursor;
                                    if (cuoCursor < 0)  cuoCursor = cardNames.length - 1;
                                    break;

                                default:
                                    break;
                                }

                            }

                            else if (cuoStage == 0) {

                                for (int i = 0; i < MAX_CARD_TYPES; ++i) {
                                    cardSelected[i] = board.getSelection()[i];
                                }
                                cuoStage++;
                            }

                            else if (cuoStage == 15) {

                                // Example: at skillLevel 2 the rate is 65, so a roll of 1..65
                                // succeeds. From level 9 on the cap of 100 always succeeds. A
                                // failure only shows a toast here; the result is committed later.
                                int successRate = 55 + skillLevel * 5;
                                if (successRate >= 100) successRate = 100;
                                if (GameUtil.randomInt(1, 100) <= successRate) {
                                    cuoDone = true;
                                }
                                else {
                                    cuoDone = false;
                                }
                                if (cuoDone == false) game.showToast("搓牌失手了！", 10);

                                Logger.log("bCuoSuccess = "+ cuoDone);
                            }

                            else if (cuoStage == 22) {

                                // The roll result is applied here, seven frames after the roll, at
                                // hand cursor cardCursor with the chosen rank.
                                board.commitCard(cardCursor, cuoCursor, cuoDone);

                                // Progress counts only at difficulty 1, below the top title, and
                                // once cardsWon is at least 2 or roundsWon at least 3. Each commit
                                // counts, whether the roll succeeded or not.
                                if (GameCore.difficulty == 1 && skillLevel < rankTitles.length -1 && (game.cardsWon >= 2 || game.roundsWon >= 3)) {

                                    levelProgress++;
                                    // With integer division the test is levelProgress >= 2 *
                                    // skillLevel + 2. Level 0 needs 2 cuo moves, level 1 needs 4 and
                                    // level 2 needs 6, each counted from 0 after the last rise.
                                    if (levelProgress / 2 + 1 > skillLevel + 1) {
                                        levelUpPending = true;
                                        skillLevel++;
                                        levelProgress = 0;

                                        // skillLevel is saved at once so the rise survives a
                                        // restart; flushSave below writes both values.
                                        GameUtil.setByte(skillLevel, 321);
                                    }
                                    GameUtil.setPosition(levelProgress, 260, 0);
                                    GameUtil.flushSave();

                                }
                            }
                            else if (cuoStage == 28) {
                                // spiritGauge is zeroed once, at stage 28, before the refresh
                                // animation starts.
                                spiritGauge = 0;
                            }
                            else if (cuoStage > 28) {
                                // The refresh runs in two halves. cardSpacing shrinks by one per
                                // frame to 0 and the deck is rebuilt; then it grows back to 12 and
                                // the cuo state is cleared.
                                if (spacingRising) {
                                    cardSpacing++;
                                    if (cardSpacing >= (GameCore.isCompact() ? 12 : 12)) {
                                        cardSpacing = (GameCore.isCompact() ? 12 : 12);
                                        spacingRising = false;
                                        cuoActive = false;
                                        animPhase = 0;
                                        cuoStage = 0;
                                        cuoCursor = 0;

                                        for (int i = 0; i < MAX_CARD_TYPES; i++) {
                                            cardSelected[i] = false;
                                        }
                                    }
                                } else {
                                    cardSpacing--;
                                    if (cardSpacing <= 0) {
                                        cardSpacing = 0;
                                        // The deck is rebuilt while the hand is fully closed, and
                                        // cardCursor is placed at board.findStart before the hand
                                        // opens again.
                                        board.refreshDeck();
                                        board.flipped(0);
                                        board.prepareRound();
                                        cardCursor = board.findStart();
                                        spacingRising = true;
                                    }
                                }
                            }

                        }

                    }
                    else {

                        // Normal play for seat 0: -7 ends the turn, -6 opens state 8, and confirm
                        // plays or passes. The other keys move the cursor, flip cards, show the
                        // landlord's cards, scroll rows or trigger advancePhase.
                        switch(key) {
                        case -7:
                            endTurn(false);
                            break;

                        case -6:
                            enterState(8);
                            break;

                        case -5:
                        case  53:
                            board.updateSelection();

                            // A play is tried only when board.canPlay(0) holds. A valid play adds
                            // 3 energy and hands the turn on with turnPhase 1; an invalid one is
                            // refused with a toast and a redraw.
                            if (board.canPlay(0)) {
                                if (board.isValidPlay()) {
                                    addEnergy(3);

                                    if (!GameCore.isCompact()) setAnimation(0, 1);

                                    // Every negative card state among dealt and reserve cards is
                                    // set to 0 before the hand is sorted.
                                    for (int i = 0; i < board.dealtCount + board.reserveCount; ++i) {
                                        if (board.cardStates[i] < 0) {
                                            board.cardStates[i] = 0;
                                        }
                                    }
                                    board.sortHand();
                                    turnPhase = 1;
                                    board.unflipped(0);
                                    board.roundWins[0]++;
                                }
                                else {
                                    game.showToast("不能出此牌！", 10);
                                    board.deselect(0);
                                    refreshDeck();
                                }
                            } else if ((GameCore.playerMode != 1
                                    && (GameCore.playerMode != 2 || board.canPlay(3)))
                                    || board.canPlay(1) || board.canPlay(2)) {
                                // Passing is allowed when another seat can play, or when
                                // playerMode is not 1 and, in playerMode 2, seat 3 can play.
                                // selections[0] ends as 0 for a pass.
                                overlayFrames[0] = 0;
                                board.selections[0] = -1;
                                board.selections[0] = 0;
                                turnPhase = 1;
                            }
                            else {
                                game.showToast("不能过牌！", 10);
                                board.deselect(0);
                                board.selections[0] = -1;
                                // This return also skips setting inputLocked, so a refused pass
                                // leaves the lock as it was.
                                return;
                            }
                            break;

                        case -4:
                        case  54:
                            GameUtil.queueSound(GameCore.SOUND_CURSOR);

                            // Left and right wrap over seat 0's hand count.
                            ++cardCursor;
                            if (cardCursor >= board.handCounts[0]) {
                                cardCursor = 0;
                            }
                            break;

                        case -3:
                        case 52:
                            GameUtil.queueSound(GameCore.SOUND_CURSOR);

                            --cardCursor;
                            if (cardCursor < 0) {
                                cardCursor = board.handCounts[0] - 1;
                            }
                            break;

                        case -2:
                        case  56:
                            // Key 8 acts only on negative card states and key 2 only on
                            // non-negative ones, each through the matching Deck call.
                            if ( board.cardStates[cardCursor] < 0 ) {
                                board.cardStates[cardCursor] = board.flipped(board.cardStates[cardCursor]);
                                GameUtil.queueSound(GameCore.SOUND_CURSOR);
                            }
                            break;

                        case -1:
                        case 50:
                            if ( board.cardStates[cardCursor] >= 0 ) {
                                board.cardStates[cardCursor] = board.unflipped(board.cardStates[cardCursor]);
                                GameUtil.queueSound(GameCore.SOUND_CURSOR);
                            }
                            break;

                        case 48:
                            // revealIndex 0 means seat 0 is the one revealed, so there is nothing
                            // to show. Otherwise the message depends on doubled.
                            if (board.revealIndex == 0) {
                                game.showToast("无需查看自己", 15);
                            }
                            else {
                                if (doubled) {
                                    game.showMessage("地主明牌", -1, 1);
                                }
                                else {
                                    game.showToast("地主未亮牌", 15);
                                }
                            }
                            break;

                        case 49:
                            scrollCardIndex();
                            break;

                        case 51:
                            // Key 3 calls advancePhase only when item 4 is not held.
                            if (!game.hasItem(4)) {
                                advancePhase();
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
                // Set after any handled seat 0 input, including calls where a message or animation
                // blocked the keys.
                inputLocked = true;
            } else {
                // A seat other than 0 starts its turn on the first call: any cuo is dropped, the
                // lock and idle count are reset, board ownership is set and the pause begins.
                cuoActive = false;
                cuoStage = 0;
                this.inputLocked = false;
                this.idleCounter = 0;
                board.setOwner((byte)currentSeat, 1);
                this.turnPhase = 1;
                overlayFrames[currentSeat] = 0;
            }

        } else {

            if (turnPhase == 1) {
                // One turn in twenty takes a longer pause. This lengthens the wait from 9 to 14
                // phases and lets drawBlinkingArrow draw.
                longPause = (GameUtil.randomInt(1, 100) <= 5);
                evaluateCurrent();

                if (turnPhase == 0) return;
            }

            // After evaluateCurrent, phases 2..8 count a pause and 9 wraps to 0; a long pause runs
            // up to 13 and wraps at 14.
            turnPhase++;
            int extraPhases = 0;
            if (longPause) extraPhases = 5;
            if (turnPhase >= 9+extraPhases) {
                longPause = false;
                turnPhase = 0;
            }
        }
    }

    /**
     * Draws a thinking arrow beside a seat with a row of dots that grows and resets. Each call
     * advances blinkPhase through 0..7.
     */
    private void drawBlinkingArrow(Graphics g, int seatIdx) {
        // Seat 0 never gets the arrow. It shows only while longPause is set by the 5% roll in
        // handleStateKey.
        if (seatIdx == 0 || !longPause) return;
        int x = 0;
        int y = 0;
        int inset = 3;
        // Images 51 and 52 alternate on every call.
        Image img = game.images.getImage(51 + blinkPhase % 2);

        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        // mapSlotRow places the arrow left of, above or right of the table centre. The left
        // position is drawn through GameUtil.drawImageOverlay and the others through g directly.
        switch(mapSlotRow(seatIdx)) {
        case 0:
            x = getScreenHeight() / 2 - 15 - 3 - 32 - imgWidth + inset;
            y = getScreenHeight() / 2 - 16;
            GameUtil.drawImageOverlay(img, x + offsetX, y + offsetY - 8, 20);
            break;

        case 1:
            x = getScreenHeight() / 2 - 2;
            y = getScreenHeight() / 2 - 15 - 3 - 32 - imgHeight - 2;
            g.drawImage(img, x + offsetX, y + offsetY - 8, 20);
            break;

        case 2:
            x = getScreenHeight() / 2 + 15 + 3 + 32 - inset;
            y = getScreenHeight() / 2 - 16;
            g.drawImage(img, x + offsetX, y + offsetY - 8, 20);
            break;

        default:
            break;
        }

        g.setColor(0);
        // blinkPhase / 2 black 2x2 dots, 4 pixels apart. Example: phase 5 shows image 52 with two
        // dots, and phase 7 shows three dots before the wrap to 0.
        for (int i = 0; i < blinkPhase / 2; i++) {
            g.fillRect(x + 4 + i * 4 + offsetX, y + 4 + offsetY - 8, 2, 2);
        }
        blinkPhase++;
        blinkPhase = blinkPhase % 8;

        img = null;
    }

}
