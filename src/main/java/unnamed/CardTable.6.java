/*
 * Draws a card-table screen with the MIDP lcdui Graphics API. It shows the background and seat
 * figures, each opponent's card count, the local hand in one or two overlapping rows, a two-frame
 * cursor, the cards each seat has placed, an hourly-chiming clock and a coin total. Nearly every
 * method reads the shared Deck in board and the GameLogic statics isLandscape and playMode, and
 * most positions are shifted by offsetX and offsetY. cursorVisible is set only by drawCursor, so
 * drawItems lifts no card until drawCursor has run at least once. frameTick is shared by the
 * cursor blink and the intro icon sequence, and cuoActive with cuoStage drives a staged overlay
 * drawn over the hand.
 */
package unnamed;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {
    private Image backgroundImage;
    private Image bottomImage, imageB, imageC;
    /**
     * Card whose load(n) fills its image field. drawPlayers loads frame 0 for the local seat, and
     * drawSprite loads 1 + seat for the others.
     */
    private Card psFile;
    /**
     * Screen state number that steers layout. In 3 cards are spread by cardSpacing and the clock
     * is hidden. In 15 the local hand is dropped, highlighted and never lifted under the cursor.
     * In 41 an open popup removes the highlight.
     */
    private int currentState;
    public int nextState = -1;
    public int previousState = -1;
    /**
     * Shared counter: drawCursor keeps it at 0 or 1, while drawIntroIcons counts it up past 8.
     */
    private int frameTick = 0;
    private int dealPhase = 0;
    /**
     * 0 means the local seat. Only then are the cursor card lifted and the row-wrap indicator
     * drawn, and a non-zero seat outside state 3 highlights the hand.
     */
    private int currentSeat = 0;
    /**
     * Number of non-zero cards passed so far in drawItems, compared with cardCursor to find the
     * card to lift.
     */
    private int drawIndex = 0;
    /**
     * Position among the visible hand cards, not an array index. drawCursor wraps it into
     * 0..handSizes[0]-1.
     */
    private int cardCursor = 0;
    /**
     * Horizontal shift added to most drawing positions, so the whole table can be moved as one.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Holds the cards array, handSizes per seat, slotStates and the card drawing used throughout.
     */
    public Deck board;
    public static int roundCounter = 0;
    public int levelProgress = 0;
    public byte skillLevel = 0;
    /**
     * When set, a full-width highlight band is drawn across the hand and the cursor card is
     * redrawn on top through the cuoStage steps. It also switches the card step from 12 to
     * cardSpacing.
     */
    private boolean cuoActive;
    /**
     * Picks the landscape background colour in paintScreen and the 9-pixel-wide frame of the wrap
     * indicator in drawItemList.
     */
    public static int bgIndex = 0;
    public int coins = 0;// local money
    public boolean gameLost = false;
    public boolean[] cardSelected = new boolean[15];
    public boolean blinking = false;
    /**
     * Multiplied by 3 and added to both x and y of every slot drawing, so placed cards slide
     * diagonally as it grows.
     */
    private int hintTicks = 0;
    public boolean[] enabled;
    public int[] scores;
    /**
     * Per-seat frame of the overlay on an empty slot. drawSlot draws frames 0 to 3 and plays a
     * sound on frame 1.
     */
    private int[] overlayFrames;
    /**
     * Sprite indices passed to drawSprite and getFrameParams for the left, right and centre
     * figures. They are not final, so they can be reassigned at run time.
     */
    public static int seatLeft = 0;
    public static int RIGHT = 1;
    public static int CENTER_SLOT = 2;
    /**
     * Act numbers of the three landscape figures. Each is checked with actChanged before drawing,
     * and loadActData reloads that figure when it reports a change.
     */
    private int leftAct = 0;
    private int middleAct = 0;
    private int rightAct = 0;

    GameLogic game;
    int tickCount = 0;
    public int pendingAction = 0;
    /**
     * Reused by drawClock on each call, reset to the current time each time.
     */
    Calendar clock = Calendar.getInstance();
    /**
     * Keeps the hourly chime to one play per full hour. clockTicks counts drawClock calls made
     * during a zero minute.
     */
    private boolean clockBeep = false;
    private int clockTicks = 0;
    /**
     * Debug codes cycled with key 7 and shown as "ID:" at the top of the screen while codeEnabled
     * is set.
     */
    private final int[] actionCodes = {1, 2, 8, 6, 50, 97, 98, 100, 101};
    private int codeIndex = 0;
    private boolean codeEnabled = false;

	private boolean cursorVisible = false;
    /**
     * Draws the cursor under the hand card at cardCursor, using the same one- or two-row layout as
     * the hand. It toggles frameTick to alternate the cursor image, and sets cursorVisible so
     * drawItems may lift the card.
     */
    private void drawCursor(Graphics graphics) {
        int screenWidth;
        int cursorY;
        int maxPerRow;
        int cursorStyle;
        // Only the screen width and baseline change with orientation. cursorY sits 14 pixels above
        // the bottom edge, the height of one cursor frame.
        if (GameLogic.isLandscape()) {
            screenWidth = 320;
            cursorY = 240 - 14;
            maxPerRow = 17;
            cursorStyle = 0;
        } else {
            maxPerRow = 17;
            screenWidth = 240;
            cursorY = 320 - 14;
            cursorStyle = 0;
        }
        int spacing = GameLogic.isLandscape() ? 12 : 12;
        int rowHeight = GameLogic.isLandscape() ? 32 : 32;
        // Keeps cardCursor in 0..handSize-1, wrapping at both ends. With an empty hand it ends up 0.
        if (cardCursor >= board.handSizes[0]) {
            cardCursor = 0;
        }
        if (cardCursor < 0) {
            cardCursor = board.handSizes[0] - 1;
        }
        // Lower-row position: a row of up to 17 cards is centred, then stepped by 12. Example: 10
        // cards in portrait gives (240 - 120) >> 1 = 60, and cardCursor 2 gives 60 - 3 + 24 + 4 =
        // 85. The 4 subtracted at draw time puts the frame at x 81.
        int cursorX = ((screenWidth - spacing * (board.handSizes[0] > maxPerRow ? maxPerRow : board.handSizes[0]) >> 1) - 3 + cardCursor * spacing) + 4;
        // cursor sits on the upper row once the hand wraps
        if (cardCursor > maxPerRow - 1) {
            // The upper row holds handSizes[0] - 17 cards, centred on their own. Example: 20 cards
            // in landscape with cardCursor 18 gives (320 - 36) >> 1 = 142, then x = 142 - 3 + 12 + 4
            // = 155, and y moves up by 32.
            cursorX = ((screenWidth - (board.handSizes[0] - maxPerRow) * spacing >> 1) - 3 + (cardCursor - maxPerRow) * spacing) + 4;
            cursorY -= rowHeight;
        }
        // Alternates 0 and 1 to pick one of two 11-pixel cursor frames. drawIntroIcons uses the same
        // field as its step counter.
        frameTick++;
        frameTick %= 2;
        // Image 48 holds the cursor frames side by side, so frame n starts at source x 11 * n.
        game.images.load(48);
        // cursorStyle is 0 in both branches above, so the frame is always drawn 4 pixels left of
        // cursorX.
        GameLogic.drawRegionBuffered(game.images.image, cursorX - (cursorStyle == 1 ? 6 : (cursorStyle == 0 ? 4 : 7)) + offsetX, cursorY + offsetY, 11 * frameTick, 0, 11, 14);
		cursorVisible = true;
    }

    /**
     * Draws the local hand. Up to 17 visible cards go in one centred row. Beyond that, the first
     * 17 stay in the lower row and the rest form a shorter upper row, also centred. It then adds
     * the turn highlight, the cuo band with its staged cursor-card effects, and the wrap
     * indicator.
     */
    public void drawItemList(Graphics g) {
        int screenWidth;
        int handY;
        int maxPerRow;
        int cardType;
        int selectedType;
        if (GameLogic.isLandscape()) {
            screenWidth = 320;
            handY = Layout.handYLandscape;
            maxPerRow = 17;
            cardType = 0;
            selectedType = 3;
        } else {
            maxPerRow = 17;
            screenWidth = 240;
            handY = Layout.handYPortrait;
            cardType = 0;
            selectedType = 3;
        }
        int spacing = GameLogic.isLandscape() ? 12 : 12;
        int rowHeight = GameLogic.isLandscape() ? 32 : 32;
        int shortRowHeight = GameLogic.isLandscape() ? 17 : 17;
        drawIndex = 0;
        // Width of the lower row: 12-pixel steps between cards plus one full card width. Example:
        // 10 cards gives 12 * 9 + card width.
        int rowWidth = spacing * ((board.handSizes[0] > maxPerRow ? maxPerRow : board.handSizes[0]) - 1) + GameLogic.getCardSize(cardType)[0];
        int rowX = (screenWidth - rowWidth) / 2;
        int visibleCount = 0;
        int splitIndex = 0;
        // splitIndex keeps being overwritten while the count stays at 17, so it ends at the index
        // just before the 18th non-zero card. Zero entries after the 17th card therefore stay in
        // the lower row. With 17 or fewer visible cards the value is not used.
        for (int index = 0; index < board.cardCount + board.extraCount; index++) {
            if (board.cards[index] != 0) {
                visibleCount++;
            }
            if (visibleCount == maxPerRow) {
                splitIndex = index;
            }
        }
        boolean highlighted = false;
        int baseY;
        int rowOffset;
        // Another seat's turn, outside state 3, or seat 0 in state 15, drops the hand 8 pixels and
        // highlights it, with the upper row only 17 pixels above. Otherwise the rows are 32 pixels
        // apart.
        if (currentSeat != 0) {
            if (currentState != 3) {
                highlighted = true;
                baseY = handY + 8;
                rowOffset = shortRowHeight;
            } else {
                baseY = handY;
                rowOffset = rowHeight;
            }
        } else if (currentState == 15) {
            highlighted = true;
            baseY = handY + 8;
            rowOffset = shortRowHeight;
        } else {
            baseY = handY;
            rowOffset = rowHeight;
        }
        // An open popup in state 41 cancels the highlight chosen above.
        if (currentState == 41 && game.popupShown) {
            highlighted = false;
        }
        boolean showArray = false;
        if (visibleCount > maxPerRow) {
            showArray = true;
            // The upper row's width comes from handSizes[0] - 17, laid out like rowWidth.
            int topWidth = spacing * (board.handSizes[0] - maxPerRow - 1) + GameLogic.getCardSize(cardType)[0];
            // The upper row is drawn first so the lower row, drawn next, covers the part of it
            // that the row gap leaves overlapped.
            drawItems(g, splitIndex + 1, board.cardCount + board.extraCount, (screenWidth - topWidth >> 1) + offsetX, (baseY - rowOffset) + offsetY);
            drawItems(g, 0, splitIndex + 1, rowX + offsetX, baseY + offsetY);
            if (highlighted && board.handSizes[0] > 0) {
                int highlightHeight = GameLogic.getCardSize(cardType)[1];
                // When a card is taller than the row gap, the upper highlight is cut to the gap so
                // it does not reach into the lower row.
                if (baseY - rowOffset + highlightHeight > baseY) {
                    highlightHeight = rowOffset;
                }
                game.drawHighlight(g, (screenWidth - topWidth >> 1) + offsetX, (baseY - rowOffset) + offsetY, topWidth, highlightHeight);
                game.drawHighlight(g, rowX + offsetX, baseY + offsetY, rowWidth, GameLogic.getCardSize(cardType)[1]);
            }
            if (cuoActive) {
                // The band spans the full screen width from 5 pixels above the upper row to 8
                // pixels below the lower row's cards.
                game.drawHighlight(g, 0, baseY - rowOffset - 5, getScreenWidth(), GameLogic.getCardSize(cardType)[1] + 5 + rowOffset + 8);
                // The cuo stages work as follows. Stages up to 15 and 22 to 27 redraw the cursor
                // card above the dimmed band. Stages 16 to 21 show marker frames 0, 1 and 2, two
                // stages each. Stages 22 to 24 add the blink image while blinking is set.
                if (cuoStage <= 15 || (cuoStage >= 22 && cuoStage < 28)) {
                    if (cardCursor < splitIndex + 1) {
                        // Redraws only the cursor card on top of the band, so it stands out from
                        // the dimmed hand.
                        drawItems(g, cardCursor, cardCursor + 1, rowX + cardCursor * spacing, baseY);
                    } else {
                        drawItems(g, cardCursor, cardCursor + 1, (screenWidth - (spacing * (board.handSizes[0] - maxPerRow - 1) + GameLogic.getCardSize(cardType)[0]) >> 1) + (cardCursor - splitIndex - 1) * spacing, baseY - rowOffset);
                    }
                }
                int markerFrame = 0;
                switch (cuoStage) {
                case 16:
                case 17:
                    markerFrame = 0;
                    break;
                case 18:
                case 19:
                    markerFrame = 1;
                    break;
                case 20:
                case 21:
                    markerFrame = 2;
                    break;
                default:
                    break;
                }
                if (cuoStage > 15 && cuoStage < 22) {
                    if (cardCursor < splitIndex + 1) {
                        // The marker is centred on the card horizontally. Vertically it is shifted
                        // up by half the height difference between the selected and normal card
                        // sizes, so the larger image stays centred on the row.
                        drawCardImage(g, rowX + cardCursor * spacing + GameLogic.getCardSize(cardType)[0] / 2, baseY - (GameLogic.getCardSize(selectedType)[1] - GameLogic.getCardSize(cardType)[1]) / 2, selectedType, markerFrame);
                    } else {
                        drawCardImage(g, (screenWidth - (spacing * (board.handSizes[0] - maxPerRow - 1) + GameLogic.getCardSize(cardType)[0]) >> 1) + (cardCursor - splitIndex - 1) * spacing + GameLogic.getCardSize(cardType)[0] / 2, baseY - rowOffset - (GameLogic.getCardSize(selectedType)[1] - GameLogic.getCardSize(cardType)[1]) / 2, selectedType, markerFrame);
                    }
                }
                if (blinking) {
                    if (cuoStage >= 22 && cuoStage <= 24) {
                        // Stages 22, 23 and 24 load images 62, 63 and 64.
                        game.images.load(62 + (cuoStage - 22));
                        if (cardCursor < splitIndex + 1) {
                            g.drawImage(game.images.image, rowX + cardCursor * spacing + GameLogic.getCardSize(cardType)[0] / 2, baseY + GameLogic.getCardSize(selectedType)[1] / 2, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            g.drawImage(game.images.image, (screenWidth - (spacing * (board.handSizes[0] - maxPerRow - 1) + GameLogic.getCardSize(cardType)[0]) >> 1) + (cardCursor - splitIndex - 1) * spacing + GameLogic.getCardSize(cardType)[0] / 2, baseY - rowOffset + GameLogic.getCardSize(selectedType)[1] / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }
        } else {
            // Single-row case: every entry is drawn in one pass starting at rowX.
            drawItems(g, 0, board.cardCount + board.extraCount, rowX + offsetX, baseY + offsetY);
            if (highlighted && board.handSizes[0] > 0) {
                game.drawHighlight(g, rowX + offsetX, baseY + offsetY, rowWidth, GameLogic.getCardSize(cardType)[1]);
            }
            if (cuoActive) {
                // Band height is the card height plus 13: 5 pixels above the row and 8 below.
                game.drawHighlight(g, 0, baseY - 5, getScreenWidth(), GameLogic.getCardSize(cardType)[1] + 5 + 8);
                if (cuoStage <= 15 || (cuoStage >= 22 && cuoStage < 28)) {
                    drawItems(g, cardCursor, cardCursor + 1, rowX + cardCursor * spacing, baseY);
                }
                int markerFrame = 0;
                switch (cuoStage) {
                case 16:
                case 17:
                    markerFrame = 0;
                    break;
                case 18:
                case 19:
                    markerFrame = 1;
                    break;
                case 20:
                case 21:
                    markerFrame = 2;
                    break;
                default:
                    break;
                }
                if (cuoStage > 15 && cuoStage < 22) {
                    drawCardImage(g, rowX + cardCursor * spacing + GameLogic.getCardSize(cardType)[0] / 2, baseY - (GameLogic.getCardSize(selectedType)[1] - GameLogic.getCardSize(cardType)[1]) / 2, selectedType, markerFrame);
                }
                if (blinking) {
                    if (cuoStage >= 22 && cuoStage <= 24) {
                        game.images.load(62 + (cuoStage - 22));
                        g.drawImage(game.images.image, rowX + cardCursor * spacing + GameLogic.getCardSize(cardType)[0] / 2, baseY + GameLogic.getCardSize(selectedType)[1] / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
        // The wrap indicator is shown only for seat 0, with its frame chosen by bgIndex in
        // 9-pixel steps.
        if (showArray && currentSeat == 0) {
            // Image 26 holds the indicator frames. It is drawn at the left edge, 20 pixels above
            // the row in landscape and 25 in portrait.
            game.images.load(26);
            GameLogic.drawRegion(g, game.images.image, 1 + offsetX, baseY - (GameLogic.isLandscape() ? 20 : 25) + offsetY, 9 * bgIndex, 0, 9, 21);
        }
    }

    /**
     * Draws entries from..to-1 of board.cards starting at x. Zero entries are skipped without
     * moving x. Suits below 4 draw at column rank - 1, while suits 4 and 5 always draw column 13
     * of suits 1 and 0. Negative entries use the selected card type and are drawn raised.
     */
    private void drawItems(Graphics g, int from, int to, int x, int y) {
        int selectedType = GameLogic.isLandscape() ? 3 : 3;
        int spacing = GameLogic.isLandscape() ? 12 : 12;
        // negative entries are drawn raised above the row
        int raisedY = y - (selectedType == 3 ? 8 : 5);
        // drawIndex counts only non-zero cards, so it lines up with cardCursor, which is a position
        // among visible cards and not an array index.
        drawIndex = from;
        for (int index = from; index < to; index++) {
            int cardType = GameLogic.isLandscape() ? 0 : 0;
            int cardY = y;
            if (board.cards[index] != 0) {
                // A card is lifted only when it is at the cursor, the cursor has been drawn, it is
                // seat 0's turn outside state 15, and no popup or menu is open. The lift is half
                // the height difference, so the larger image stays centred on the row.
                if (drawIndex == cardCursor && cursorVisible && currentSeat == 0 && currentState != 15 && !game.popupShown && !game.menuShown) {
                    cardY -= (GameLogic.getCardSize(selectedType)[1] - GameLogic.getCardSize(cardType)[1]) / 2;
                    cardType = selectedType;
                }
                if (board.getSuit(board.cards[index]) < 4) {
                    if (board.cards[index] < 0) {
                        // With jokerStyle 1, rank 14 is drawn with suit 1 - suit, which swaps
                        // suits 0 and 1.
                        if (board.jokerStyle == 1 && board.getRank(board.cards[index]) == 14) {
                            GameLogic.drawCard(g, selectedType, 1 - board.getSuit(board.cards[index]), board.getRank(board.cards[index]) - 1, x, raisedY);
                        } else {
                            GameLogic.drawCard(g, selectedType, board.getSuit(board.cards[index]), board.getRank(board.cards[index]) - 1, x, raisedY);
                        }
                    } else if (board.jokerStyle == 1 && board.getRank(board.cards[index]) == 14) {
                        GameLogic.drawCard(g, cardType, 1 - board.getSuit(board.cards[index]), board.getRank(board.cards[index]) - 1, x, cardY);
                    } else {
                        GameLogic.drawCard(g, cardType, board.getSuit(board.cards[index]), board.getRank(board.cards[index]) - 1, x, cardY);
                    }
                    // In state 3 or during a cuo, cards are spread by cardSpacing instead of
                    // the overlapping 12-pixel step.
                    if (currentState != 3 && !cuoActive) {
                        x += spacing;
                    } else {
                        x += cardSpacing;
                    }
                } else {
                    switch (board.getSuit(board.cards[index])) {
                    // Suit 4 and 5 entries that are negative rise only 5 pixels, not the 8 used
                    // for the other suits.
                    case 4:
                        if (board.cards[index] < 0) {
                            GameLogic.drawCard(g, selectedType, 1, 13, x, y - 5);
                        } else {
                            GameLogic.drawCard(g, cardType, 1, 13, x, cardY);
                        }
                        if (currentState != 3 && !cuoActive) {
                            x += spacing;
                        } else {
                            x += cardSpacing;
                        }
                        break;
                    case 5:
                        if (board.cards[index] < 0) {
                            GameLogic.drawCard(g, selectedType, 0, 13, x, y - 5);
                        } else {
                            GameLogic.drawCard(g, cardType, 0, 13, x, cardY);
                        }
                        if (currentState != 3 && !cuoActive) {
                            x += spacing;
                        } else {
                            x += cardSpacing;
                        }
                        break;
                    default:
                        break;
                    }
                }
                // Counted only for non-zero entries, so it keeps step with cardCursor.
                drawIndex++;
            }
        }
    }
    /**
     * Set once when the object is built, so it keeps the orientation in force at that moment: 32
     * in landscape, 12 in portrait.
     */
    private int cardSpacing = GameLogic.isLandscape() ? 32 : 12;
    /**
     * Draws what seat index has placed, going by board.slotStates. A negative state draws nothing.
     * State 0 draws an empty-slot marker and a short overlay animation. A positive state draws
     * that seat's cards through board.drawCards, but only when board.isSlotVisible agrees.
     */
    private void drawSlot(int index, Graphics g) {
        int slotState = board.slotStates[index];
        if (slotState < 0) {
            return;
        }
        // Example: hintTicks 2 moves the slot 6 pixels right and 6 down, on top of a fixed 8-pixel
        // lift.
        int shiftX = hintTicks * 3 + offsetX;
        int shiftY = hintTicks * 3 + offsetY - 8;
        if (slotState == 0) {
            // positions are packed as (y << 16) | x
            int[] emptySlots = new int[4];
            // In playMode 2, the positions of seats 2 and 3 are swapped.
            if (GameLogic.isLandscape()) {
                for (int i = 0; i < 4; i++) {
                    emptySlots[i] = ColorTable.emptySlotLandscape[i];
                }
                if (GameLogic.playMode == 2) {
                    emptySlots[2] = ColorTable.emptySlotLandscape[3];
                    emptySlots[3] = ColorTable.emptySlotLandscape[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    emptySlots[i] = ColorTable.emptySlotPortrait[i];
                }
                if (GameLogic.playMode == 2) {
                    emptySlots[2] = ColorTable.emptySlotPortrait[3];
                    emptySlots[3] = ColorTable.emptySlotPortrait[2];
                }
            }
            game.images.load(42);
            g.drawImage(game.images.image, (emptySlots[index] & 0xffff) + shiftX, (emptySlots[index] >> 16) + shiftY, Graphics.HCENTER | Graphics.VCENTER);
            // Frames 0 to 3 are drawn on successive calls. Once the value reaches 4, this return
            // comes before the increment, so it stays at 4 and the overlay plays only once.
            if (overlayFrames[index] > 3) {
                return;
            }
            // Frame 1 plays soundSelf for seat 0 and soundOther for any other seat.
            if (overlayFrames[index] == 1) {
                if (index == 0) {
                    GameUtil.playSound(GameLogic.soundSelf);
                } else {
                    GameUtil.playSound(GameLogic.soundOther);
                }
            }
            // Overlay frames 0 to 3 use images 4 to 7.
            game.images.load(4 + overlayFrames[index]);
            g.drawImage(game.images.image, (emptySlots[index] & 0xffff) + shiftX, (emptySlots[index] >> 16) + shiftY, Graphics.HCENTER | Graphics.VCENTER);
            overlayFrames[index]++;
            overlayFrames[index] %= 5;
        }
        if (slotState > 0) {
            // Passed to drawCards as its sixth argument: 10 for the local seat, 6 for the others.
            int seatSpacing = index == 0 ? 10 : 6;
            int[] cardSlots = new int[4];
            if (GameLogic.isLandscape()) {
                for (int i = 0; i < 4; i++) {
                    cardSlots[i] = ColorTable.cardSlotLandscape[i];
                }
                if (GameLogic.playMode == 2) {
                    cardSlots[2] = ColorTable.cardSlotLandscape[3];
                    cardSlots[3] = ColorTable.cardSlotLandscape[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    cardSlots[i] = ColorTable.cardSlotPortrait[i];
                }
                if (GameLogic.playMode == 2) {
                    cardSlots[2] = ColorTable.cardSlotPortrait[3];
                    cardSlots[3] = ColorTable.cardSlotPortrait[2];
                }
            }
            int slotX = cardSlots[index] & 0xffff;
            int slotY = cardSlots[index] >> 16;
            int drawX = slotX + shiftX;
            int drawY = slotY + shiftY;
            int spacing = GameLogic.isLandscape() ? 12 : 12;
            if (board.isSlotVisible(index)) {
                boolean vertical = false;
                boolean mirrored = false;
                // Seat 1, seat 2 in playMode 1 and seat 3 in playMode 2 are drawn vertically with
                // a 17-pixel step. Only seat 1 is also mirrored.
                if (index == 1 || (GameLogic.playMode == 1 && index == 2) || (GameLogic.playMode == 2 && index == 3)) {
                    vertical = true;
                }
                if (index == 1) {
                    mirrored = true;
                }
                board.drawCards(g, GameLogic.isLandscape() ? 3 : 3, drawX, drawY, index, seatSpacing, vertical ? (GameLogic.isLandscape() ? 17 : 17) : spacing, true, vertical, mirrored);
            }
        }
    }

    /**
     * Draws a seat's cards at x and y through board.drawCards with type 1. Both orientations pass
     * the same values.
     */
    public void drawOpenHand(Graphics g, int x, int y, int seat) {
        int spacing = GameLogic.isLandscape() ? 12 : 12;
        int cardType;
        if (GameLogic.isLandscape()) {
            cardType = 17;
        } else {
            cardType = 17;
        }
        board.drawCards(g, 1, x, y, seat, cardType, spacing, false, false, false);
    }

    private void drawIntroIcons(Graphics g) {
        // frameTick 0 to 3 is a pause. From 4 to 8, icon i appears from frame i + 4, 13 pixels
        // apart. Past 8 it queues state 5. This relies on frameTick starting low,
        // since drawCursor shares it.
        if (frameTick < 4) {
            frameTick++;
            return;
        }
        if (frameTick <= 8) {
            game.iconImages.load(3);
            for (int i = 0; i < 3; i++) {
                if (frameTick >= i + 4) {
                    // Anchor 20 is TOP | LEFT. Icons sit 13 pixels apart starting at x 3.
                    g.drawImage(game.iconImages.image, 3 + i * 13, 1, 20);
                }
            }
        }
        frameTick++;
        if (frameTick > 8) {
            // Once frameTick passes 8, every later call queues state 5 again until frameTick is
            // reset.
            enterState(5);
        }
    }

    /**
     * Draws the time as HH:MM from image 41, a strip of 8 by 13 digit cells where cell 10 is the
     * separator. Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE.
     */
    private void drawClock(Graphics g, int x, int y) {
        int digitWidth = 8;
        int digitHeight = 13;
        clock.setTime(new Date());
        int hour = clock.get(11);
        int minute = clock.get(12);
        // on the full hour: chime once, then blink for a while
        if (minute == 0) {
            if (!clockBeep) {
                GameUtil.playSound(GameLogic.soundChime);
                clockBeep = true;
            }
            clockTicks++;
            // For non-negative clockTicks the modulo test always holds. In the zero minute the
            // digits are therefore skipped on each of the first 210 calls, and drawn after that.
            if (clockTicks <= 210) {
                if (clockTicks % 5 >= 0 && clockTicks % 5 < 5) {
                    return;
                }
            }
        } else {
            clockBeep = false;
        }
        game.images.load(41);
        // The separator is centred on x, with digits placed outward from it and a 1-pixel gap
        // before the outer digits. Example: x 21 puts the hour tens at 0, hour units at 9,
        // separator at 17, minute tens at 25 and minute units at 34.
        GameLogic.drawRegion(g, game.images.image, x - digitWidth / 2, y, 10 * digitWidth, 0, digitWidth, digitHeight);
        GameLogic.drawRegion(g, game.images.image, x - digitWidth / 2 - digitWidth, y, (hour % 10) * digitWidth, 0, digitWidth, digitHeight);
        int hourTens = (hour < 10 ? 0 : hour / 10);
        GameLogic.drawRegion(g, game.images.image, x - digitWidth / 2 - digitWidth * 2 - 1, y, hourTens * digitWidth, 0, digitWidth, digitHeight);
        int minuteTens = (minute < 10 ? 0 : minute / 10);
        GameLogic.drawRegion(g, game.images.image, x + digitWidth / 2, y, minuteTens * digitWidth, 0, digitWidth, digitHeight);
        GameLogic.drawRegion(g, game.images.image, x + digitWidth / 2 + digitWidth + 1, y, (minute % 10) * digitWidth, 0, digitWidth, digitHeight);
    }

    /**
     * Draws the fullwidth yen sign followed by coins plus scores[0] in outlined text. Nothing is
     * drawn while GameLogic.tips is 0.
     */
    private void drawScore(Graphics g, int x, int y, int width) {
        if (GameLogic.tips == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("\uffe5");
        sb.append(coins + scores[0]);
        GameLogic.drawOutlinedText(g, sb.toString(), x, y, width, 16578448, 9444884);
    }

    /**
     * Maps a seat to a drawing position: 0 left, 1 top, 2 right, 3 the local figure. Seat 0 maps
     * to 3 and seat 1 to 0. Seat 2 goes to the top in playMode 2 and to the right otherwise, and
     * seat 3 goes to the right. Any other value gives -1, which matches no case in the callers.
     */
    private int mapSlotRow(int row) {
        int position = -1;
        switch (row) {
        case 0:
            position = 3;
            break;
        case 1:
            position = 0;
            break;
        case 2:
            if (GameLogic.playMode == 2) {
                position = 1;
            } else {
                position = 2;
            }
            break;
        case 3:
            position = 2;
            break;
        default:
            break;
        }
        return position;
    }

    /**
     * Portrait scene. One quarter image is tiled into the four 120 by 160 quarters, mirrored,
     * flipped or transformed. Each seat's figure is then placed around the screen centre, with its
     * card count 7 pixels above it.
     */
    private void drawPlayers(Graphics g) {
        Image image = GameLogic.tableImages.load(0);
        g.drawImage(image, 0, 0, 20);
        GameUtil.drawMirrored(image, 120, 0, 20);
        GameUtil.drawFlipped(image, 0, 160, 20);
        GameUtil.drawTransformed(image, 120, 160, 20, 3);
        int sideGap = 30;
        int vertGap = 30;
        for (int slot = 0; slot < getPlayerCount(); slot++) {
            int cardHeight = 32;
            int cardWidth = 32;
            g.setColor(0);
            boolean highlighted = false;
            // Anchor 20 is TOP | LEFT and 17 is HCENTER | TOP, so the top and bottom figures are
            // centred on x.
            switch (mapSlotRow(slot)) {
            case 0: {
                int x = getScreenWidth() / 2 - sideGap / 2 - 3 - cardWidth + offsetX;
                int y = getScreenHeight() / 2 - cardHeight / 2 + offsetY - 8;
                if (highlighted) {
                    g.fillRect(x, y, 25, 25);
                }
                drawSprite(g, seatLeft, x, y, 20);
                drawNumber(g, board.handSizes[1], x + cardWidth / 2, y - 7);
                break;
            }
            case 1: {
                int x = getScreenWidth() / 2 + offsetX;
                int y = getScreenHeight() / 2 - vertGap / 2 - 3 - cardWidth + offsetY - 8;
                if (highlighted) {
                    g.fillRect(x - 12, y, 25, 25);
                }
                drawSprite(g, CENTER_SLOT, x, y, 17);
                drawNumber(g, board.handSizes[2], x, y - 7);
                break;
            }
            case 2: {
                int x = getScreenWidth() / 2 + sideGap / 2 + 3 + offsetX;
                int y = getScreenHeight() / 2 - cardHeight / 2 + offsetY - 8;
                if (highlighted) {
                    g.fillRect(x, y, 25, 25);
                }
                drawSprite(g, RIGHT, x, y, 20);
                // The right-hand count follows mapSlotRow: seat 2 in playMode 1, seat 3 otherwise.
                drawNumber(g, GameLogic.playMode == 1 ? board.handSizes[2] : board.handSizes[3], x + cardWidth / 2, y - 7);
                break;
            }
            case 3: {
                int x = getScreenWidth() / 2 + offsetX;
                int y = getScreenHeight() / 2 + vertGap / 2 + 3 + offsetY - 8;
                if (highlighted) {
                    g.fillRect(x - 12, y, 25, 25);
                }
                psFile.load(0);
                g.drawImage(psFile.image, x, y, 17);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Loads psFile frame 1 + seat, so the seat constants 0, 1 and 2 use frames 1 to 3. Frame 0 is
     * the local figure.
     */
    private void drawSprite(Graphics g, int seat, int x, int y, int anchor) {
        psFile.load(1 + seat);
        g.drawImage(psFile.image, x, y, anchor);
    }

    /**
     * Paints the table. Landscape fills a coloured background and layers the background image, the
     * figures and panels, then the opponents' counts. Portrait hands off to drawPlayers. Both then
     * add the clock, handle the '*' key, and in debug mode the action-code overlay.
     */
    private void paintScreen(Graphics g) {
        boolean landscape = GameLogic.isLandscape();
        if (landscape) {
        	int bgColor = 0;
        	// The background colour follows bgIndex. Any value outside 0-3 leaves it black.
        	switch (bgIndex) {
			case 0:
				bgColor = 0x302000;
				break;
			case 1:
				bgColor = 0x301000;
				break;
			case 2:
				bgColor = 0x002030;
				break;
			case 3:
				bgColor = 0x103000;
				break;
			default:
				break;
			}
        	g.setColor(bgColor);
        	g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            g.drawImage(backgroundImage, (getScreenWidth() >> 1) + offsetX, 0 + offsetY, Graphics.HCENTER | Graphics.TOP);
            // In playMode 2 the centre figure is drawn once before bottomImage and once after it,
            // with different final arguments.
            if (GameLogic.playMode == 2) {
                if (actChanged(1, middleAct)) {
                    loadActData(1);
                }
                drawFrames(g, 1, (getScreenWidth() / 2) + offsetX, 108 + getFrameParams(CENTER_SLOT, middleAct)[4] + offsetY, Graphics.LEFT | Graphics.BOTTOM, false, 1);
            }
            g.drawImage(bottomImage, (getScreenWidth() >> 1) + offsetX, getScreenHeight() + offsetY + 0, Graphics.HCENTER | Graphics.BOTTOM);
            if (GameLogic.playMode == 2) {
                drawFrames(g, 1, (getScreenWidth() / 2) + offsetX, 108 + getFrameParams(CENTER_SLOT, middleAct)[4] + offsetY, Graphics.LEFT | Graphics.BOTTOM, true, 0);
            }
            if (actChanged(0, leftAct)) {
                loadActData(0);
            }
            // The left figure's x is pulled left by entry 3 of its frame parameters, and the right
            // figure is pushed out by the same entry. Both stand on y 172, anchored by their
            // bottom edge.
            drawFrames(g, 0, offsetX - getFrameParams(seatLeft, leftAct)[3], 172 + offsetY, Graphics.LEFT | Graphics.BOTTOM, false, 0);
            if (actChanged(2, rightAct)) {
                loadActData(2);
            }
            drawFrames(g, 2, getScreenWidth() + getFrameParams(RIGHT, rightAct)[3] + offsetX, 172 + offsetY, Graphics.RIGHT | Graphics.BOTTOM, true, 0);

            int panelY = 141;
            // Two panel images at y 141: one anchored at the left edge, the other right-anchored
            // at x 320.
            g.drawImage(imageB, 0 + offsetX, panelY + offsetY, 20);
            g.drawImage(imageC, 320 + offsetX, panelY + offsetY, Graphics.RIGHT | Graphics.TOP);

            // Starts at seat 1 so the local seat gets no count. Positions 0, 1 and 2 put the
            // counts at (25, 45), (centre + 30, 37) and (width - 25, 45).
            for (int slot = 1; slot < getPlayerCount(); slot++) {
                switch (mapSlotRow(slot)) {
                case 0: {
                    int x = 25 + offsetX;
                    int y = 45 + offsetY;
                    drawNumber(g, board.handSizes[1], x, y);
                    break;
                }
                case 1: {
                    int x = getScreenWidth() / 2 + 30 + offsetX;
                    int y = 37 + offsetY;
                    drawNumber(g, board.handSizes[2], x, y);
                    break;
                }
                case 2: {
                    int x = getScreenWidth() - 25 + offsetX;
                    int y = 45 + offsetY;
                    drawNumber(g, GameLogic.playMode == 1 ? board.handSizes[2] : board.handSizes[3], x, y);
                    break;
                }
                default:
                    break;
                }
            }
        } else {
            drawPlayers(g);
        }
        if (GameLogic.showClock) {
            // No clock in states 34, 17, 3, 4 or 36, nor in landscape playMode 1 during states 23
            // and 9.
            if (currentState == 34 || currentState == 17 || currentState == 3 || currentState == 4 || currentState == 36) {
                // no clock on these screens
            } else if (!landscape || GameLogic.playMode != 1 || (currentState != 23 && currentState != 9)) {
                // Landscape playMode 1 centres the clock at the top. Otherwise it is centred on x
                // 21, at y 22 for portrait playMode 1 and y 2 elsewhere.
                drawClock(g, (landscape && GameLogic.playMode == 1 ? getScreenWidth() / 2 : 21) + offsetX, (GameLogic.playMode == 1 ? (landscape ? 2 : 22) : 2) + offsetY);
            }
        }
        switch (GameUtil.keyCode) {
        // Key code 42 is '*', which switches to screen 15.
        case 42:
            GameLogic.changeScreen(15);
            break;
        default:
            break;
        }
        if (Settings.debug) {
            if (codeEnabled) {
                g.setColor(0xff00ff);
                // Shown in magenta, centred at the top using anchor HCENTER | TOP.
                g.drawString("ID:" + actionCodes[codeIndex], getScreenWidth() / 2, 1, 17);
            }
            // In debug mode, '#' (35) toggles the action-code overlay and calls addEnergy(22). '7'
            // (55) steps codeIndex through actionCodes, wrapping to 0.
            switch (GameUtil.keyCode) {
            case 35:
                codeEnabled = !codeEnabled;
                addEnergy(22);
                break;
            case 55:
                codeIndex++;
                if (codeIndex > actionCodes.length - 1) {
                    codeIndex = 0;
                }
                break;
            default:
                break;
            }
        }
    }

	/**
	 * Stage counter read by drawItemList while cuoActive is set. At its starting value of 0 the
	 * cursor card is redrawn above the band.
	 */
	private int cuoStage = 0;

}
