/*
 * Holds the state of a card table (seat choices, gauge, coins, score flags, animation counters)
 * and draws pieces of its screens with J2ME Graphics. drawSelectionScreen reads one key per call,
 * moves the active seat or steps that seat's opponent index, reloads its bank and act data, then
 * draws the seat frames, labels and arrows. drawSelectionPanel draws the gauge panel through
 * drawBar and, when called not visible, the overlay driven by animPhase, cuoStage and cuoCursor;
 * advancePhase moves phase 1 to 3. reset turns coins into a stored score and handleUpdate clears
 * saved records. The seat indices are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CardTable {
    /**
     * Starts at -1; the selection screen's confirm key sets it to 1.
     */
    public int nextState = -1;
    public int previousState = -1;

    /**
     * Added to the panel and seat-frame positions, shifting all of them together.
     */
    public int offsetX;
    public int offsetY;

    public Deck board;
    public static int roundCounter = 0;
    public int leaderRank = 0;
    /**
     * Passed to drawBar as the fill length; the panel forces phase 1 at 22 or more, and
     * advancePhase and the selection confirm key reset it to 0.
     */
    public int spiritGauge = 0;

    public int levelProgress = 0;

    public byte skillLevel = 0;
    private boolean cuoActive;

    public int coins = 0;
    public boolean gameLost = false;
    public boolean cuoDone = false;
    /**
     * Cleared in memory, one record per index, when handleUpdate runs with save mode 1.
     */
    public boolean[] bonusClaimed = new boolean[3];
    public int stakeIndex = -1;
    /**
     * Parallel to cardNames; picks the bright or dull color pair for the name under cuoCursor.
     */
    public boolean[] cardSelected = new boolean[15];
    /**
     * Fifteen labels indexed by cuoCursor; entries 2 to 14 run 2, A, K and down to 3.
     */
    private final String[] cardNames = new String[] {
            "\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5", "4", "3"
    };
    private Card leftBank;
    private Card rightBank;
    private Card middleBank;
    /**
     * Never assigned here; handleUpdate's save mode 2 reads its length, so it must be set before
     * that path runs.
     */
    public boolean[] enabled;
    /**
     * Static opponent indices for the left, right and centre seats, stepped with a count of 12 and
     * shared by all instances.
     */
    public static int seatLeft = 0;
    public static int RIGHT = 1;
    public static int CENTER_SLOT = 2;
    /**
     * Passed with the matching seat index to getFrameParams to position each seat's frames.
     */
    private int leftAct = 0;
    private int middleAct = 0;
    private int rightAct = 0;
    GameCore game;
    /**
     * 1 shows the cursor name and soft keys; 2 to 14 draw the two jittering halves with random
     * slices; 15 and up spread the halves apart.
     */
    private int cuoStage = 0;
    public boolean showBorder = true;
    private int cardSpacing = GameCore.isLargeScreen() ? 32 : 12;
    private int cashOutStep = 0;
    private int cuoCursor = 0;
    /**
     * Wraps through 0 to 5 in drawSelectionPanel; %4 picks a sprite frame, %2 a one-pixel jitter,
     * and /2 gives 0, 0, 1, 1, 2, 2, the blink frames drawBar knows.
     */
    public int frameIndex = 0;
    /**
     * Used as drawBar's type; 2 or more also enables the overlay drawn in the panel's not-visible
     * pass.
     */
    public int animPhase = 0;
    /**
     * Ranges over three seats when tableMode is 2, otherwise two, where 1 means the right seat.
     */
    public int activeSeat = 0;
    /**
     * Incremented on every selection-screen draw; its parity sets the arrow's one-pixel bob.
     */
    public int blinkLeft;
    public int blinkRight;

    /**
     * Draws the gauge panel when visible is true and returns right after, so frameIndex only
     * advances on a call with visible false, which draws the animPhase overlay instead.
     */
    private void drawSelectionPanel(Graphics graphics, boolean visible) {
        int x = 0;
        int y = 0;
        if (GameCore.isLargeScreen()) {
            x = getScreenWidth() / 2 + 85 + offsetX;
            y = 190 + offsetY;
        } else {
            x = getScreenWidth() / 2 + 16 + 5 + offsetX;
            y = 197 + offsetY - 8;
        }
        // Once spiritGauge reaches 22, this forces phase 1 whatever the current phase is;
        // advancePhase zeroes spiritGauge when it moves to phase 3.
        if (spiritGauge >= 22) {
            animPhase = 1;
        }
        if (visible) {
            if (animPhase > 0) {
                // Four 25-pixel frames side by side, chosen by frameIndex % 4 and anchored
                // bottom-left.
                GameCore.drawRegion(graphics, game.sprites.getImage(9), x, y, frameIndex % 4 * 25, 0, 25, 28, 32 | 4);
                if (animPhase != 3) {
                    drawIndicator(graphics, x + 25 + 7, y - 5, 17, 3);
                }
                GameCore.drawRegionTopLeft(graphics, game.sprites.getImage(10), x + 1, y - 14, 0,
                        animPhase > 0 ? frameIndex % 2 * 11 : 0, 23, 11);
            }
            // Width 24 gives an interior from x+1 to x+22, so a gauge of 22 fills it exactly, the
            // same value that forces phase 1.
            drawBar(graphics, x, y, 24, animPhase, spiritGauge, frameIndex / 2);
        }
        if (visible) {
            return;
        }
        if (animPhase >= 2) {
            if (cuoStage > 1) {
                // While cuoStage is below 15, image 18 moves +1 and image 19 moves -1 on odd
                // frames; from 15 on, 18 sits 30 pixels left and 19 32 pixels right, with no
                // vertical jitter.
                graphics.drawImage(game.sprites.getImage(18), getScreenWidth() / 2 + (cuoStage < 15 ? frameIndex % 2 : -30),
                        getScreenHeight() / 2 + (cuoStage < 15 ? frameIndex % 2 : 0) - 8, 2 | 1);
                graphics.drawImage(game.sprites.getImage(19), getScreenWidth() / 2 + 2 - (cuoStage < 15 ? frameIndex % 2 : -30),
                        getScreenHeight() / 2 - (cuoStage < 15 ? frameIndex % 2 : 0) - 8, 2 | 1);
            }
            if (cuoStage > 1 && cuoStage < 15) {
                // Each pass draws one random slice in a band 20 to 30 pixels left of centre and
                // one in the matching band to the right, within 25 pixels vertically of centre.
                int count = GameUtil.randomRange(2, 5);
                for (int j = 0; j < count; j++) {
                    drawCardValue(graphics, GameUtil.randomRange(getScreenWidth() / 2 - 30, getScreenWidth() / 2 - 20),
                            GameUtil.randomRange(getScreenHeight() / 2 - 25, getScreenHeight() / 2 + 25) - 8,
                            GameUtil.randomRange(0, 5));
                    drawCardValue(graphics, GameUtil.randomRange(getScreenWidth() / 2 + 20, getScreenWidth() / 2 + 30),
                            GameUtil.randomRange(getScreenHeight() / 2 - 25, getScreenHeight() / 2 + 25) - 8,
                            GameUtil.randomRange(0, 5));
                }
            }
            if (cuoStage == 1) {
                game.drawBanner(graphics, 0, getScreenHeight() / 2 - 8 - 11 - 2, getScreenWidth(), 26);
                // cuoCursor indexes both arrays, so it must stay within their 15 entries.
                GameCore.drawShadowText(graphics, cardNames[cuoCursor], getScreenWidth() / 2, getScreenHeight() / 2 - 8 - 11, 16 | 1,
                        cardSelected[cuoCursor] ? 16773120 : 15569214, cardSelected[cuoCursor] ? 13699584 : 5970688);
                game.drawArrow(graphics, getScreenWidth() / 2 - 22 - 5 - frameIndex % 2, getScreenHeight() / 2 - 8 - 11 + 6, 17, 0, 0);
                game.drawArrow(graphics, getScreenWidth() / 2 + 22 + 5 + frameIndex % 2, getScreenHeight() / 2 - 8 - 11 + 6, 17, 1, 0);
                GameCore.setLeftSoftKey("\u786e\u5b9a", 16777215);
                GameCore.setRightSoftKey("\u53d6\u6d88", 16777215);
            }
        }
        // Cycles 0 to 5, so frameIndex / 2 never exceeds drawBar's last blink case.
        ++frameIndex;
        frameIndex %= 6;
    }

    // Draws one slice of a vertical sprite strip; the index picks the slice's offset and height.
    private void drawCardValue(Graphics graphics, int x, int y, int index) {
        // Slices are packed one after another: each srcY is the previous srcY plus its height
        // (0+3=3, 3+5=8, 8+7=15, 15+11=26, 26+9=35); an index outside 0 to 5 draws a zero-height
        // slice.
        int srcY;
        int height;
        switch (index) {
        case 0:
            srcY = 0;
            height = 3;
            break;
        case 1:
            srcY = 3;
            height = 5;
            break;
        case 2:
            srcY = 8;
            height = 7;
            break;
        case 3:
            srcY = 15;
            height = 11;
            break;
        case 4:
            srcY = 26;
            height = 9;
            break;
        case 5:
            srcY = 35;
            height = 15;
            break;
        default:
            srcY = 0;
            height = 0;
            break;
        }
        // The draw reads sprites.current, so it relies on this call having made image 36 current.
        game.sprites.getImage(36);
        GameCore.drawRegion(graphics, game.sprites.current, x, y, 0, srcY, 15, height, 2 | 1);
    }

    /**
     * Type 0 draws dark inner edges, types 1 and 3 flash through blinkFrame 0 to 2 (2 is all
     * white) and type 2 uses fixed colors; a blinkFrame outside 0 to 2 keeps the defaults.
     */
    public void drawBar(Graphics g, int x, int y, int width, int type, int fill, int blinkFrame) {
        int frameColor = 16777215;
        int edgeColor = 12387589;
        int midColor = 16711680;
        switch (type) {
        case 1:
            switch (blinkFrame) {
            case 0:
                edgeColor = 12754269;
                midColor = 16772180;
                break;
            case 1:
                edgeColor = 14073234;
                midColor = 16773772;
                break;
            case 2:
                edgeColor = 16777215;
                midColor = 16777215;
                break;
            default:
                break;
            }
            break;
        case 2:
            edgeColor = 1472278;
            midColor = 54237;
            break;
        case 3:
            switch (blinkFrame) {
            case 0:
                edgeColor = 1365504;
                midColor = 3407857;
                break;
            case 1:
                edgeColor = 11073008;
                midColor = 12517372;
                break;
            case 2:
                edgeColor = 16777215;
                midColor = 16777215;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        g.setColor(frameColor);
        // The white frame is width by 5 pixels, with a black shadow along the bottom and right
        // edges one pixel outside it.
        g.drawRect(x, y, width - 1, 4);
        g.setColor(0);
        g.drawLine(x + 1, y + 5, x + width, y + 5);
        g.drawLine(x + width, y + 1, x + width, y + 5);
        if (type == 0) {
            g.setColor(0);
            g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
            g.drawLine(x + 1, y + 1, x + 1, y + 5 - 2);
        } else {
            g.setColor(edgeColor);
            g.drawLine(x + 1, y + 1, x + 1 + width - 3, y + 1);
            g.drawLine(x + 1, y + 3, x + 1 + width - 3, y + 3);
            g.setColor(midColor);
            g.drawLine(x + 1, y + 2, x + 1 + width - 3, y + 2);
        }
        // Only types 0 and 2 show the fill; for example fill 10 at x 100 paints rows 1 to 3 from
        // 101 to 110.
        if ((type == 0 || type == 2) && fill > 0) {
            g.setColor(10775822);
            g.drawLine(x + 1, y + 1, x + 1 + fill - 1, y + 1);
            g.drawLine(x + 1, y + 3, x + 1 + fill - 1, y + 3);
            g.setColor(16770048);
            g.drawLine(x + 1, y + 2, x + 1 + fill - 1, y + 2);
        }
    }

    /**
     * Each type selects a base image (0 for type 0, 3 for type 2, 6 for types 1 and 3, 0 for
     * anything else) and frame is added, so type 2 frame 1 draws image 4.
     */
    public void drawCardImage(Graphics graphics, int x, int y, int type, int frame) {
        int base = 0;
        switch (type) {
        case 0:
            base = 0;
            break;
        case 1:
        case 3:
            base = 6;
            break;
        case 2:
            base = 3;
            break;
        default:
            break;
        }
        game.cardSprites.getImage(base + frame);
        graphics.drawImage(game.cardSprites.current, x, y, 16 | 1);
    }

    /**
     * Acts only in phase 1; zeroing the gauge matters, because a gauge still at 22 would force the
     * phase back to 1 on the next panel draw.
     */
    public void advancePhase() {
        if (animPhase == 1) {
            cardSpacing = GameCore.isLargeScreen() ? 12 : 12;
            cuoActive = true;
            spiritGauge = 0;
            animPhase = 3;
        }
    }

    public void resetGame2() {
        game.resetProgress();
        cashOutStep = 2;
        coins = 100000;
    }

    public void reset() {
        // Shifts the five recent scores down one place, dropping the oldest, so recentScores needs
        // at least five entries.
        for (int i = 4; i > 0; --i) {
            game.recentScores[i] = game.recentScores[i - 1];
        }
        // Score is whole thousands above 5000 and never negative; coins 12,500 gives 7, coins
        // 100,000 gives 95, and coins 4,000 gives -1, which is stored as 0.
        if ((coins - 5000) / 1000 < 0) {
            game.recentScores[0] = 0;
            game.scorePoints += 0;
        } else {
            game.recentScores[0] = (coins - 5000) / 1000;
            game.scorePoints += (coins - 5000) / 1000;
        }
        // Total points are capped at 100 before the save.
        if (game.scorePoints > 100) {
            game.scorePoints = 100;
        }
        game.saveScores();
    }

    /**
     * Input is handled before drawing, so the frame drawn reflects this call's key.
     */
    public void drawSelectionScreen(Graphics graphics) {
        game.clearScreen(0);
        switch (game.readKey(GameUtil.lastKey)) {
        case -7:
            GameCore.setState(GameCore.previousState);
            break;
        case -6:
        case -5:
        case 53:
            // Confirming also zeroes spiritGauge, animPhase and frameIndex, so the next screen
            // starts with an empty bar and frame 0.
            GameCore.setState(7);
            nextState = 1;
            spiritGauge = 0;
            animPhase = 0;
            frameIndex = 0;
            break;
        case -4:
        case 54:
            // Moves between the seats with the wrap flag set; without tableMode 2 only two seats
            // exist.
            activeSeat = GameUtil.nextIndex(activeSeat, GameCore.tableMode == 2 ? 3 : 2, true);
            break;
        case -3:
        case 52:
            activeSeat = GameUtil.previousIndex(activeSeat, GameCore.tableMode == 2 ? 3 : 2, true);
            break;
        case -2:
        case 56:
            switch (activeSeat) {
            case 0:
                // The loadActData argument matches the seat: 0 left, 1 centre, 2 right.
                seatLeft = GameUtil.nextIndex(seatLeft, 12, true);
                leftBank = getPlayerAt(seatLeft);
                loadActData(0);
                break;
            case 1:
                // Outside tableMode 2, seat 1 is the right seat, so this falls through to stepping
                // RIGHT.
                if (GameCore.tableMode == 2) {
                    CENTER_SLOT = GameUtil.nextIndex(CENTER_SLOT, 12, true);
                    // A stepped value of 1 or 2 becomes 3 going forward and 0 going back, so the
                    // centre seat skips those indices.
                    switch (CENTER_SLOT) {
                    case 1:
                    case 2:
                        CENTER_SLOT = 3;
                        break;
                    default:
                        break;
                    }
                    middleBank = getPlayerAt(CENTER_SLOT);
                    loadActData(1);
                    break;
                }
                RIGHT = GameUtil.nextIndex(RIGHT, 12, true);
                rightBank = getPlayerAt(RIGHT);
                loadActData(2);
                break;
            case 2:
                RIGHT = GameUtil.nextIndex(RIGHT, 12, true);
                rightBank = getPlayerAt(RIGHT);
                loadActData(2);
                break;
            default:
                break;
            }
            break;
        case -1:
        case 50:
            switch (activeSeat) {
            case 0:
                seatLeft = GameUtil.previousIndex(seatLeft, 12, true);
                leftBank = getPlayerAt(seatLeft);
                loadActData(0);
                break;
            case 1:
                if (GameCore.tableMode == 2) {
                    CENTER_SLOT = GameUtil.previousIndex(CENTER_SLOT, 12, true);
                    switch (CENTER_SLOT) {
                    case 1:
                    case 2:
                        CENTER_SLOT = 0;
                        break;
                    default:
                        break;
                    }
                    middleBank = getPlayerAt(CENTER_SLOT);
                    loadActData(1);
                    break;
                }
                RIGHT = GameUtil.previousIndex(RIGHT, 12, true);
                rightBank = getPlayerAt(RIGHT);
                loadActData(2);
                break;
            case 2:
                RIGHT = GameUtil.previousIndex(RIGHT, 12, true);
                rightBank = getPlayerAt(RIGHT);
                loadActData(2);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        drawOutlinedText(graphics, "\u9009\u62e9\u5bf9\u624b", getScreenWidth() / 2, 25, 1 | 32, 0, 16777215);
        int clipDx = 0;
        int clipDw = 0;
        int shiftY = 40;
        if (GameCore.isLargeScreen()) {
            // Each seat frame is drawn inside its own clip box, and the clip is reset to the full
            // screen afterwards so later drawing is not cut off.
            graphics.setClip(45 + clipDx, 55, 40 + clipDw, 100);
        } else {
            graphics.setClip(16 + clipDx, 55 + shiftY, 55 + clipDw, 100);
        }
        // Left and right frames are offset horizontally by entry 3 of getFrameParams in opposite
        // directions; the centre frame uses entry 4 vertically.
        drawFrames(graphics, 0, offsetX - getFrameParams(seatLeft, leftAct)[3] + (GameCore.isLargeScreen() ? 50 : 30),
                162 + (GameCore.isLargeScreen() ? 0 : shiftY) + offsetY, 32 | 4, false, 0);
        graphics.setClip(0, 0, game.getScreenWidth(), game.getScreenHeight());
        if (GameCore.tableMode == 2) {
            if (GameCore.isLargeScreen()) {
                graphics.setClip(144 + clipDx, 55, 40 + clipDw, 100);
            } else {
                graphics.setClip(95 + clipDx, 55 + shiftY, 55 + clipDw, 100);
            }
            drawFrames(graphics, 1, getScreenWidth() / 2 + offsetX, 148 + (GameCore.isLargeScreen() ? 0 : shiftY)
                    + getFrameParams(CENTER_SLOT, middleAct)[4] + offsetY, 32 | 4, false, 1);
            graphics.setClip(0, 0, game.getScreenWidth(), game.getScreenHeight());
        }

        if (GameCore.isLargeScreen()) {
            graphics.setClip(230 + clipDx, 55, 40 + clipDw, 100);
        } else {
            graphics.setClip(170 + clipDx, 55 + shiftY, 55 + clipDw, 100);
        }
        drawFrames(graphics, 2, getScreenWidth() + getFrameParams(RIGHT, rightAct)[3] + offsetX - (GameCore.isLargeScreen() ? 50 : 30),
                162 + (GameCore.isLargeScreen() ? 0 : shiftY) + offsetY, 8 | 32, true, 0);
        graphics.setClip(0, 0, game.getScreenWidth(), game.getScreenHeight());

        // Label x positions match getSeatX, so the arrows sit over the label of the chosen seat.
        drawOutlinedText(graphics, "\u5de6\u5bb6", GameCore.isLargeScreen() ? 65 : 38,
                195 + (GameCore.isLargeScreen() ? 0 : shiftY), 1 | 32, 16777215, 29116);
        if (GameCore.tableMode == 2) {
            drawOutlinedText(graphics, "\u5bf9\u5bb6", GameCore.isLargeScreen() ? 160 : 120,
                    195 + (GameCore.isLargeScreen() ? 0 : shiftY), 1 | 32, 16777215, 29116);
        }
        drawOutlinedText(graphics, "\u53f3\u5bb6", GameCore.isLargeScreen() ? 251 : 195,
                195 + (GameCore.isLargeScreen() ? 0 : shiftY), 1 | 32, 16777215, 29116);

        // Blinking arrows above and below the selected seat.
        GameCore core3 = game;
        int topX = getSeatX();
        // Both arrows sit 40 pixels lower on small screens, the same shiftY as the frames.
        int topY = GameCore.isLargeScreen() ? 50 : 50 + (GameCore.isLargeScreen() ? 0 : shiftY);
        // While the two counters stay equal, the top and bottom arrows bob out of step with each
        // other.
        int topBlink = blinkLeft++ % 2 == 1 ? 0 : 1;
        core3.drawArrow(graphics, topX, topY + topBlink, 32 | 1, 2, 0);
        GameCore core5 = game;
        int bottomX = getSeatX();
        int bottomY = GameCore.isLargeScreen() ? 170 : 170 + (GameCore.isLargeScreen() ? 0 : shiftY);
        int bottomBlink = blinkRight++ % 2 == 1 ? 1 : 0;
        core5.drawArrow(graphics, bottomX, bottomY + bottomBlink, 32 | 1, 3, 0);
        GameCore.setLeftSoftKey("\u786e\u5b9a", 16777215);
        GameCore.setRightSoftKey("\u8fd4\u56de", 16777215);
    }

    /**
     * Returns the label x of activeSeat; seat 1 maps to the centre label only when tableMode is 2,
     * otherwise to the right label.
     */
    public int getSeatX() {
        int seatX;
        if (activeSeat == 0) {
            seatX = GameCore.isLargeScreen() ? 65 : 38;
        } else if (activeSeat == 1) {
            seatX = GameCore.tableMode == 2 ? (GameCore.isLargeScreen() ? 160 : 120) : (GameCore.isLargeScreen() ? 251 : 195);
        } else {
            seatX = GameCore.isLargeScreen() ? 251 : 195;
        }

        return seatX;
    }

    /**
     * Four copies offset by one pixel left, right, up and down in the outline color, then the text
     * in the main color on top.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int mainColor, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.setColor(outlineColor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(outlineColor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(mainColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Nothing is written unless saveSlot is above 0; the slot is passed on as saveSlot - 1, and
     * the records are flushed once after every write.
     */
    private void handleUpdate() {
        if (GameCore.saveSlot > 0) {
            GameUtil.writeRecord(0, 33, GameCore.saveSlot - 1);
            // Mode 1 clears the skill level, level progress and bonus flags both in memory and in the
            // records.
            if (GameCore.saveMode == 1) {
                skillLevel = 0;
                levelProgress = 0;
                GameUtil.writeRecord(0, 321, GameCore.saveSlot - 1);
                GameUtil.writeRecord(0, 260, GameCore.saveSlot - 1);
                int i = 0;

                while (i < bonusClaimed.length) {
                    bonusClaimed[i] = false;
                    GameUtil.writeRecord(0, 337, i);
                    ++i;
                }
            } else if (GameCore.saveMode == 2) {
                int i = 0;

                // Writes records for at most the first four indices of enabled, leaving the array
                // itself unchanged.
                while (i < Math.min(enabled.length, 4)) {
                    GameUtil.writeRecord(0, 401, i);
                    ++i;
                }
            }

            GameUtil.flushRecords();
        }

    }
}
