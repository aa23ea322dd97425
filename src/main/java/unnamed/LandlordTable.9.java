package unnamed;

import javax.microedition.lcdui.Graphics;

public class LandlordTable {

    public int cursor2 = -1;
    public int hoverIndex = -1;
    public int offsetX;
    public int offsetY;
    public BaseGame panel;
    public static int baseY = 0;
    public int score = 0;
    public int drawProgress = 0;
    public int cardCount = 0;
    public byte extraCount = 0;
    private boolean finished;
    public int money = 0;
    public boolean bankrupt = false;
    public boolean bidding = false;
    public boolean[] bidFlags = new boolean[3];
    public int dealer = -1;
    public boolean[] selected = new boolean[15];
    private final String[] cardNames = new String[]{"\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5", "4", "3"};
    public boolean[] cardFlags;
    public static int LEFT_ACT = 0;
    public static int RIGHT_ACT = 1;
    public static int MIDDLE_ACT = 2;
    private int bidRound = 0;
    private int delayB = 0;
    private int delayC = 0;
    GameCanvas game;
    private int animPhase = 0;
    public boolean canBet = true;
    private int cardSpacing = GameCanvas.isLargeScreen() ? 32 : 12;
    private int endingStep = 0;
    private boolean flashing = false;
    private int flashFrame = 0;
    private int cursorCard = 0;
    public int activeSeat = 0;
    public int menuState = 0;
    public int drawCount = 0;
    public int upperArrowTick;
    public int lowerArrowTick;

    /**
     * Frames come from uiImages images 64 onward, two ticks per image. flashFrame runs 0..6, so
     * the images drawn are 64, 64, 65, 65, 66, 66, 67, and then the flash switches itself off.
     */
    private void drawFlash(Graphics g, int x, int y, int anchor) {
        if (!this.flashing) {
            return;
        }
        this.game.uiImages.getImage(64 + this.flashFrame / 2);
        g.drawImage(this.game.uiImages.image, x, y, anchor);
        ++this.flashFrame;
        if (this.flashFrame > 6) {
            this.flashing = false;
            this.flashFrame = 0;
        }
    }

    /**
     * Clamps drawProgress to 0..22. 22 is the full inner width of the 24-pixel gauge drawn by
     * drawProgressBar: drawRect spans 23, leaving x+1..x+22 inside.
     */
    private void addProgress(int i) {
        this.drawProgress += i;
        if (this.drawProgress >= 22) {
            this.drawProgress = 22;
        } else if (this.drawProgress <= 0) {
            this.drawProgress = 0;
        }
    }

    /**
     * This is meant to run twice per frame. The isLeft pass draws the gauge; the other pass draws
     * the overlay and advances activeSeat. activeSeat cycles 0..5 and only moves in the second
     * pass, so calling it once per frame with only one flag would freeze or double the animation.
     */
    private void drawPanel(Graphics g, boolean isLeft) {
        int y_;
        int x_;
        int centerX = this.getScreenWidth() / 2;
        if (GameCanvas.isLargeScreen()) {
            x_ = centerX + 85 + this.offsetX;
            y_ = 190 + this.offsetY;
        } else {
            x_ = centerX + 16 + 5 + this.offsetX;
            y_ = 197 + this.offsetY - 8;
        }
        // A full gauge moves menuState to 1, which is the only state startRound accepts.
        if (this.drawProgress >= 22) {
            this.menuState = 1;
        }
        if (isLeft) {
            if (this.menuState > 0) {
                // activeSeat % 4 picks one of four 25-pixel frame columns, % 2 picks one of two
                // 11-pixel rows, and / 2 gives the bar colour index 0..2. For example, activeSeat
                // 5 gives column 25, row 11 and index 2.
                GameCanvas.drawRegion(g, this.game.uiImages.getImage(10), x_, y_, this.activeSeat % 4 * 25, 0, 25, 28, 4 | 0x20);
                // menuState 3 is set by startRound. It stops the blink marker.
                if (this.menuState != 3) {
                    this.drawBlink(g, x_ + 25 + 7, y_ - 5, 17, 3);
                }
                GameCanvas.drawImageRegion(g, this.game.uiImages.getImage(11), x_ + 1, y_ - 14, 0, this.menuState > 0 ? this.activeSeat % 2 * 11 : 0, 23, 11);
            }
            this.drawProgressBar(g, x_, y_, 24, this.menuState, this.drawProgress, this.activeSeat / 2);
        }
        // the gauge pass ends here; the overlay pass below also advances the animation
        if (isLeft) {
            return;
        }
        if (this.menuState >= 2) {
            // For phases 2..14 the two images jitter by activeSeat % 2. From phase 15 on, they sit
            // 30 pixels apart on each side of centre.
            if (this.animPhase > 1) {
                g.drawImage(this.game.uiImages.getImage(15), centerX + (this.animPhase < 15 ? this.activeSeat % 2 : -30), this.getScreenHeight() / 2 + (this.animPhase < 15 ? this.activeSeat % 2 : 0) - 8, 1 | 2);
                g.drawImage(this.game.uiImages.getImage(16), centerX + 2 - (this.animPhase < 15 ? this.activeSeat % 2 : -30), this.getScreenHeight() / 2 - (this.animPhase < 15 ? this.activeSeat % 2 : 0) - 8, 1 | 2);
            }
            if (this.animPhase > 1 && this.animPhase < 15) {
                // The chip count and positions are re-rolled every frame, so the chips flicker
                // instead of settling.
                int chipCount = GameCanvas2.randomInt(2, 5);
                for (int i = 0; i < chipCount; ++i) {
                    this.drawChip(g, GameCanvas2.randomInt(centerX - 30, centerX - 20), GameCanvas2.randomInt(this.getScreenHeight() / 2 - 25, this.getScreenHeight() / 2 + 25) - 8, GameCanvas2.randomInt(0, 5));
                    this.drawChip(g, GameCanvas2.randomInt(centerX + 20, centerX + 30), GameCanvas2.randomInt(this.getScreenHeight() / 2 - 25, this.getScreenHeight() / 2 + 25) - 8, GameCanvas2.randomInt(0, 5));
                }
            }
            if (this.animPhase == 1) {
                this.game.drawBanner(g, 0, this.getScreenHeight() / 2 - 8 - 9 - 2, this.getScreenWidth(), 22);
                // cursorCard indexes both cardNames and selected, which are both 15 long. Selected
                // entries use the first colour pair.
                GameCanvas.drawOutlinedText(g, this.cardNames[this.cursorCard], centerX, this.getScreenHeight() / 2 - 8 - 9, 1 | 0x10, this.selected[this.cursorCard] ? 16773120 : 15569214, this.selected[this.cursorCard] ? 13699584 : 5970688);
                this.game.drawArrow(g, centerX - 18 - 5 - this.activeSeat % 2, this.getScreenHeight() / 2 - 8 - 9 + 4, 17, 0, 0);
                this.game.drawArrow(g, centerX + 18 + 5 + this.activeSeat % 2, this.getScreenHeight() / 2 - 8 - 9 + 4, 17, 1, 0);
                GameCanvas.setLeftSoftKey("\u786e\u5b9a", 16777215);
                GameCanvas.setRightSoftKey("\u53d6\u6d88", 16777215);
            }
        }
        this.activeSeat += 1;
        this.activeSeat %= 6;
    }

    /**
     * idx picks a horizontal strip of image 31. The strips are stacked without gaps: 0+3=3, 3+5=8,
     * 8+7=15, 15+11=26, 26+9=35, 35+15=50. Any other idx leaves cy and ch at 0.
     */
    private void drawChip(Graphics g, int dx, int dy, int idx) {
        int cy = 0;
        int ch = 0;
        switch (idx) {
            case 0: {
                cy = 0;
                ch = 3;
                break;
            }
            case 1: {
                cy = 3;
                ch = 5;
                break;
            }
            case 2: {
                cy = 8;
                ch = 7;
                break;
            }
            case 3: {
                cy = 15;
                ch = 11;
                break;
            }
            case 4: {
                cy = 26;
                ch = 9;
                break;
            }
            case 5: {
                cy = 35;
                ch = 15;
                break;
            }
            default: {
                break;
            }
        }
        // The drawn image is read from uiImages.image after getImage, so the call has to come
        // first.
        this.game.uiImages.getImage(31);
        GameCanvas.drawRegion(g, this.game.uiImages.image, dx, dy, 0, cy, 15, ch, 1 | 2);
    }

    /**
     * type 0 is an empty dark-bevelled gauge. Types 1 and 3 colour the track by idx 0..2, and type
     * 2 has a fixed colour. The progress fill is painted only for types 0 and 2, starting at x+1
     * and running progress pixels.
     */
    public void drawProgressBar(Graphics g, int x, int y, int width, int type, int progress, int idx) {
        int col = 16777215;
        int barCol = 12387589;
        int hlCol = 16711680;
        switch (type) {
            case 1: {
                switch (idx) {
                    case 0: {
                        barCol = 12754269;
                        hlCol = 16772180;
                        break;
                    }
                    case 1: {
                        barCol = 14073234;
                        hlCol = 16773772;
                        break;
                    }
                    case 2: {
                        barCol = 16777215;
                        hlCol = 16777215;
                    }
                }
                break;
            }
            case 2: {
                barCol = 1472278;
                hlCol = 54237;
                break;
            }
            case 3: {
                switch (idx) {
                    case 0: {
                        barCol = 1365504;
                        hlCol = 3407857;
                        break;
                    }
                    case 1: {
                        barCol = 11073008;
                        hlCol = 12517372;
                        break;
                    }
                    case 2: {
                        barCol = 16777215;
                        hlCol = 16777215;
                    }
                }
            }
        }
        g.setColor(col);
        g.drawRect(x, y, width - 1, 4);
        g.setColor(0);
        g.drawLine(x + 1, y + 5, x + width, y + 5);
        g.drawLine(x + width, y + 1, x + width, y + 5);
        if (type == 0) {
            g.setColor(0);
            g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
            g.drawLine(x + 1, y + 1, x + 1, y + 5 - 2);
        } else {
            g.setColor(barCol);
            g.drawLine(x + 1, y + 1, x + 1 + width - 3, y + 1);
            g.drawLine(x + 1, y + 3, x + 1 + width - 3, y + 3);
            g.setColor(hlCol);
            g.drawLine(x + 1, y + 2, x + 1 + width - 3, y + 2);
        }
        if (type == 0 || type == 2) {
            if (progress > 0) {
                g.setColor(10775822);
                g.drawLine(x + 1, y + 1, x + 1 + progress - 1, y + 1);
                g.drawLine(x + 1, y + 3, x + 1 + progress - 1, y + 3);
                g.setColor(16770048);
                g.drawLine(x + 1, y + 2, x + 1 + progress - 1, y + 2);
            }
        }
    }

    public void drawCardImage(Graphics g, int x, int y, int suit, int type) {
        // Three images per suit, so the index is suit*3+type. For example, suit 2 with type 1
        // gives image 7.
        this.game.cardImages.getImage(suit * 3 + type);
        g.drawImage(this.game.cardImages.image, x, y, 17);
    }

    public void startRound() {
        // This does nothing unless the gauge has filled (menuState 1). It then moves to state 3
        // and empties the gauge.
        if (this.menuState == 1) {
            this.cardSpacing = GameCanvas.isLargeScreen() ? 12 : 12;
            this.finished = true;
            this.drawProgress = 0;
            this.menuState = 3;
        }
    }

    public void beginTurn() {
        this.game.resetMatch();
        this.endingStep = 2;
        this.money = 100000;
    }

    /**
     * The five-entry history shifts down one slot, so the newest result sits at index 0 and the
     * oldest is dropped.
     */
    public void recordScore() {
        for (int i = 4; i > 0; --i) {
            this.game.scoreHistory[i] = this.game.scoreHistory[i - 1];
        }
        // Scores are thousands above 5000, never below 0. For example, money 100000 gives
        // (100000-5000)/1000 = 95. The running total is capped at 100 afterwards.
        if ((this.money - 5000) / 1000 < 0) {
            this.game.scoreHistory[0] = 0;
            this.game.scoreTotal += 0;
        } else {
            this.game.scoreHistory[0] = (this.money - 5000) / 1000;
            this.game.scoreTotal += (this.money - 5000) / 1000;
        }
        if (this.game.scoreTotal > 100) {
            this.game.scoreTotal = 100;
        }
        this.game.saveScores();
    }

    public void paintSelectMenu(Graphics g) {
        this.game.drawBackground(0);
        // Input is handled before drawing, so the frame shows this key's effect. 50, 52, 53, 54
        // and 56 are the MIDP numeric-key codes for 2, 4, 5, 6 and 8.
        switch (this.game.mapKey(GameCanvas2.lastInput)) {
            case -2: 
            case 56: {
                // drawCount is the selected column. Outside mode 2 there are only two columns, so
                // column 1 is the right opponent.
                switch (this.drawCount) {
                    case 0: {
                        LEFT_ACT = GameCanvas2.wrapIncrement(LEFT_ACT, 12, true);
                        this.loadAct(0);
                        break;
                    }
                    case 1: {
                        if (GameCanvas.gameMode == 2) {
                            MIDDLE_ACT = GameCanvas2.wrapIncrement(MIDDLE_ACT, 12, true);
                            // The middle seat never takes values 1 or 2. Stepping forward lands on
                            // 3, and stepping back lands on 0.
                            switch (MIDDLE_ACT) {
                                case 1: 
                                case 2: {
                                    MIDDLE_ACT = 3;
                                }
                            }
                            this.loadAct(1);
                            break;
                        }
                        RIGHT_ACT = GameCanvas2.wrapIncrement(RIGHT_ACT, 12, true);
                        this.loadAct(2);
                        break;
                    }
                    case 2: {
                        RIGHT_ACT = GameCanvas2.wrapIncrement(RIGHT_ACT, 12, true);
                        this.loadAct(2);
                    }
                }
                break;
            }
            case -1: 
            case 50: {
                switch (this.drawCount) {
                    case 0: {
                        LEFT_ACT = GameCanvas2.wrapDecrement(LEFT_ACT, 12, true);
                        this.loadAct(0);
                        break;
                    }
                    case 1: {
                        if (GameCanvas.gameMode == 2) {
                            MIDDLE_ACT = GameCanvas2.wrapDecrement(MIDDLE_ACT, 12, true);
                            switch (MIDDLE_ACT) {
                                case 1: 
                                case 2: {
                                    MIDDLE_ACT = 0;
                                }
                            }
                            this.loadAct(1);
                            break;
                        }
                        RIGHT_ACT = GameCanvas2.wrapDecrement(RIGHT_ACT, 12, true);
                        this.loadAct(2);
                        break;
                    }
                    case 2: {
                        RIGHT_ACT = GameCanvas2.wrapDecrement(RIGHT_ACT, 12, true);
                        this.loadAct(2);
                    }
                }
                break;
            }
            case -3: 
            case 52: {
                // The column count is 3 in mode 2 and 2 otherwise, matching the portraits drawn
                // below.
                this.drawCount = GameCanvas2.wrapDecrement(this.drawCount, GameCanvas.gameMode == 2 ? 3 : 2, true);
                break;
            }
            case -4: 
            case 54: {
                this.drawCount = GameCanvas2.wrapIncrement(this.drawCount, GameCanvas.gameMode == 2 ? 3 : 2, true);
                break;
            }
            case -5: 
            case -6: 
            case 53: {
                // Confirming resets the gauge state (progress, menuState, activeSeat), so
                // drawPanel starts from an empty gauge in the next state.
                GameCanvas.setState(7);
                this.cursor2 = 1;
                this.drawProgress = 0;
                this.menuState = 0;
                this.activeSeat = 0;
                break;
            }
            case -7: {
                GameCanvas.setState(GameCanvas.previousState);
                break;
            }
        }
        drawShadowText(g, "\u9009\u62e9\u5bf9\u624b", this.getScreenWidth() / 2, 25, 1 | 0x20, 0, 16777215);
        int nn = 0;
        int nw = 0;
        int ny = 40;
        if (GameCanvas.isLargeScreen()) {
            // Each portrait is clipped to its own box. The clip is restored to the full canvas
            // after each one, so the labels and arrows are not cut off.
            g.setClip(45 + nn, 55, 40 + nw, 100);
        } else {
            g.setClip(16 + nn, 55 + ny, 55 + nw, 100);
        }
        this.drawActLayer(g, 0, this.offsetX - this.getActorFrame(LEFT_ACT, this.bidRound)[3] + (GameCanvas.isLargeScreen() ? 50 : 30), 162 + (GameCanvas.isLargeScreen() ? 0 : ny) + this.offsetY, 4 | 0x20, false, 0);
        g.setClip(0, 0, this.game.getCanvasWidth(), this.game.getCanvasHeight());
        if (GameCanvas.gameMode == 2) {
            if (GameCanvas.isLargeScreen()) {
                g.setClip(144 + nn, 55, 40 + nw, 100);
            } else {
                g.setClip(95 + nn, 55 + ny, 55 + nw, 100);
            }
            this.drawActLayer(g, 1, this.getScreenWidth() / 2 + this.offsetX, 148 + (GameCanvas.isLargeScreen() ? 0 : ny) + this.getActorFrame(MIDDLE_ACT, this.delayB)[4] + this.offsetY, 4 | 0x20, false, 1);
            g.setClip(0, 0, this.game.getCanvasWidth(), this.game.getCanvasHeight());
        }
        if (GameCanvas.isLargeScreen()) {
            g.setClip(230 + nn, 55, 40 + nw, 100);
        } else {
            g.setClip(170 + nn, 55 + ny, 55 + nw, 100);
        }
        this.drawActLayer(g, 2, this.getScreenWidth() + this.getActorFrame(RIGHT_ACT, this.delayC)[3] + this.offsetX - (GameCanvas.isLargeScreen() ? 50 : 30), 162 + (GameCanvas.isLargeScreen() ? 0 : ny) + this.offsetY, 8 | 0x20, true, 0);
        g.setClip(0, 0, this.game.getCanvasWidth(), this.game.getCanvasHeight());
        drawShadowText(g, "\u5de6\u5bb6", GameCanvas.isLargeScreen() ? 65 : 38, 195 + (GameCanvas.isLargeScreen() ? 0 : ny), 1 | 0x20, 16777215, 29116);
        if (GameCanvas.gameMode == 2) {
            drawShadowText(g, "\u5bf9\u5bb6", GameCanvas.isLargeScreen() ? 160 : 120, 195 + (GameCanvas.isLargeScreen() ? 0 : ny), 1 | 0x20, 16777215, 29116);
        }
        drawShadowText(g, "\u53f3\u5bb6", GameCanvas.isLargeScreen() ? 251 : 195, 195 + (GameCanvas.isLargeScreen() ? 0 : ny), 1 | 0x20, 16777215, 29116);
        // bobbing markers above and below the selected opponent
        this.game.drawArrow(g, this.getLabelX(), (GameCanvas.isLargeScreen() ? 50 : 50 + (GameCanvas.isLargeScreen() ? 0 : ny)) + ((this.upperArrowTick++ % 2 == 1) ? 0 : 1), 1 | 0x20, 2, 0);
        this.game.drawArrow(g, this.getLabelX(), (GameCanvas.isLargeScreen() ? 170 : 170 + (GameCanvas.isLargeScreen() ? 0 : ny)) + ((this.lowerArrowTick++ % 2 == 1) ? 1 : 0), 1 | 0x20, 3, 0);
        GameCanvas.setLeftSoftKey("\u786e\u5b9a", 16777215);
        GameCanvas.setRightSoftKey("\u8fd4\u56de", 16777215);
    }

    /**
     * This has to follow the x positions of the column labels drawn in paintSelectMenu, including
     * the two-column layout outside mode 2.
     */
    public int getLabelX() {
        return this.drawCount == 0 ? (GameCanvas.isLargeScreen() ? 65 : 38) : (this.drawCount == 1 ? (GameCanvas.gameMode == 2 ? (GameCanvas.isLargeScreen() ? 160 : 120) : (GameCanvas.isLargeScreen() ? 250 : 195)) : (GameCanvas.isLargeScreen() ? 250 : 195));
    }

    /**
     * The four one-pixel offsets are drawn first, so the main text lands on top of its outline.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color, int shadowColor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    private void syncState() {
        // Nothing is saved unless a slot is selected. Slots are stored zero-based, as currentSlot
        // - 1.
        if (GameCanvas.currentSlot > 0) {
            GameCanvas2.writeSaveValue(0, 33, GameCanvas.currentSlot - 1);
            if (GameCanvas.slotMode == 1) {
                this.extraCount = 0;
                this.cardCount = 0;
                GameCanvas2.writeSaveValue(0, 321, GameCanvas.currentSlot - 1);
                GameCanvas2.writeSaveValue(0, 260, GameCanvas.currentSlot - 1);
                for (int i = 0; i < this.bidFlags.length; ++i) {
                    this.bidFlags[i] = false;
                    GameCanvas2.writeSaveValue(0, 337, i);
                }
            } else if (GameCanvas.slotMode == 2) {
                // cardFlags must already be assigned in slot mode 2. At most its first 4 entries
                // are written.
                for (int i = 0; i < Math.min(this.cardFlags.length, 4); ++i) {
                    GameCanvas2.writeSaveValue(0, 401, i);
                }
            }
            // The records are flushed only after all values for the slot mode have been written.
            GameCanvas2.saveRecords();
        }
    }
}
