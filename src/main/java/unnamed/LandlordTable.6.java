package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {
    /**
     * 左边玩家操作
     */
    public static int LEFT_ACT = 0;
    /**
     * 右边玩家操作
     */
    public static int RIGHT_ACT = 1;
    /**
     * 自己操作
     */
    public static int MIDDLE_ACT = 2;
    private int currentState;
    private int currentBidder = 0;
    public static int cardStyle = 0;
    public int money = 0;
    private int baseScore = 0;
    private boolean finished;
    private boolean alarmFlag = false;
    public int[] scores;
    public boolean bankrupt = false;
    private int[] glowFrameIndexes; // glow frame index
    public boolean[] selected = new boolean[15];
    public boolean animating = false;
    private int animOffset = 0;

    Game game;
    private int animPhase = 0;
    //未选的牌间距
    private int EMPTY_SLOTS = Game.isLandscape() ? 32 : 12;

    private int cursor = 0;
    public int cursor2 = -1;
    public int hoverIndex = -1;
    private int animFrame = 0;
    private int drawIndex = 0;		//画到第几张牌
    public int offsetX;
    public int offsetY;
    public Card panel;
    private boolean cursorShown = false;
    Calendar calendar = Calendar.getInstance();
    private boolean chimed = false;
    private int chimeTicks = 0;
    final int[] slotX = {110, 160, 210};
    final int[] slotY = {100, 110, 100};
    public int bonus;
    public static int baseY = 0;
    public int stage = 0;
    public byte mode = 0;

    private void drawArrowButton(Graphics graphics, boolean pressed, int x, int y, int kind) {
        // Sprite 28 holds the pressed images, sprite 27 the normal ones. Kinds 1 to 3 draw a
        // narrow prefix piece before the shared arrow piece.
        game.uiSprites.load(!pressed ? 27 : 28);
        if (!pressed) {
            switch (kind) {
                case 0:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 0, 0, 25 - 1, 13);
                    break;
                case 1:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 38 - 1, 0, 5, 13);
                    Game.drawRegion(graphics, game.uiSprites.image, x + 5, y, 25 - 1, 0, 13, 13);
                    break;
                case 2:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 43 - 1, 0, 7, 13);
                    Game.drawRegion(graphics, game.uiSprites.image, x + 7, y, 25 - 1, 0, 13, 13);
                    break;
                case 3:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 50 - 1, 0, 7, 13);
                    Game.drawRegion(graphics, game.uiSprites.image, x + 7, y, 25 - 1, 0, 13, 13);
                    break;
            }
        } else {
            switch (kind) {
                case 0:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 0, 0, 51 / 2, 14);
                    break;
                case 1:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 39, 0, 5, 14);
                    Game.drawRegion(graphics, game.uiSprites.image, x + 5, y, 51 / 2, 0, 14, 14);
                    break;
                case 2:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 89 / 2, 0, 7, 13);
                    Game.drawRegion(graphics, game.uiSprites.image, x + 7, y, 51 / 2, 0, 14, 14);
                    break;
                case 3:
                    Game.drawRegion(graphics, game.uiSprites.image, x, y, 103 / 2, 0, 7, 13);
                    Game.drawRegion(graphics, game.uiSprites.image, x + 7, y, 51 / 2, 0, 14, 14);
                    break;
            }
        }
    }

    private void drawTileRow(Graphics graphics, int from, int width, boolean flag, int offset) {
        // Nothing is drawn in seatMode 2. Otherwise extraCount card backs are drawn, width pixels
        // apart, or the blinking group when flag is set.
        if (Game.seatMode == 2) {
            return;
        }

        int len = from;
        int start = 1;
        if (!flag) {
            game.tileSprites.load(6 + offset);
            for (int i = 0; i < panel.extraCount; i++) {
                graphics.drawImage(game.tileSprites.image, i * width + len + offsetX, start + offsetY, 20);
            }
        } else {
            panel.drawBlink(graphics, 2, len + offsetX, start + offsetY, width);
        }
    }

    private void drawCursor(Graphics graphics) {
        int screenwidth;
        int starty; //箭头 Y 坐标
        int entire;
        int gap;
        if (Game.isLandscape()) {
            screenwidth = 320;
            starty = 226;
            entire = 17;
            gap = 0;
        } else {
            entire = 17;
            screenwidth = 240;
            starty = 306;
            gap = 0;
        }
        int cardinterval = Game.isLandscape() ? 12 : 12;
        int cardwidth = Game.isLandscape() ? 32 : 32;

        // The cursor wraps both ways: past the last card it returns to 0, below 0 it goes to the
        // last card. With an empty hand it stays at 0.
        if (this.cursor >= panel.handCounts[0]) {
            this.cursor = 0;
        }
        if (this.cursor < 0) {
            this.cursor = panel.handCounts[0] - 1;
        }

        // Shift binds looser than subtraction, so this centres at most 17 cards on the lower row.
        // Example, portrait with 10 cards: (240 - 120) >> 1 = 60; cursor 2 gives 60 - 3 + 24 + 4 =
        // 85.
        int i = (screenwidth - cardinterval * (panel.handCounts[0] > entire ? entire : panel.handCounts[0]) >> 1) - 3 + this.cursor * cardinterval + 4;
        // 光标在第二行时
        if (this.cursor > entire - 1) {
            i = (screenwidth - (panel.handCounts[0] - entire) * cardinterval >> 1) - 3 + (this.cursor - entire) * cardinterval + 4;
            starty -= cardwidth;
        }

        // Toggles between 0 and 1 to pick one of the two 11-pixel-wide arrow frames. The same
        // counter also drives the intro blink.
        this.animFrame++;
        this.animFrame %= 2;
        game.uiSprites.load(43);
        Game.drawRegionToScreen(game.uiSprites.image, i - (gap == 1 ? 6 : gap == 0 ? 4 : 7) + offsetX, starty + offsetY, this.animFrame * 11, 0, 11, 14);
        this.cursorShown = true;
    }

    public void drawList(Graphics graphics) {
        int screenwidth;
        int viewy;
        int jumpValue;
        int boardgap;
        int cardheight;
        if (Game.isLandscape()) {
            screenwidth = 320;
            viewy = ScreenLayout.handYLandscape;
            jumpValue = 17;
            boardgap = 0;
            cardheight = 3;
        } else {
            jumpValue = 17;
            screenwidth = 240;
            viewy = ScreenLayout.handYPortrait;
            boardgap = 0;
            cardheight = 3;
        }
        int cardwidth = Game.isLandscape() ? 12 : 12;
        int cardinterval = Game.isLandscape() ? 32 : 32;
        int rowGap = Game.isLandscape() ? 17 : 17;

        this.drawIndex = 0;
        // Cards overlap, so a row is 12 pixels per card except the last, which shows its full
        // width. For example, 17 cards give 12 * 16 + card width.
        int rowWidth = cardwidth * ((panel.handCounts[0] > jumpValue ? jumpValue : panel.handCounts[0]) - 1) + Game.cardSize(boardgap)[0];
        int len = (screenwidth - rowWidth) / 2;
        int slot = 0;
        int leftEnd = 0;
        // Only non-zero entries are cards. leftEnd ends up at the array index of the 17th real
        // card, so zero gaps in handCards never shift the row split.
        for (int index = 0; index < panel.cardCount + panel.extraCount; index++) {
            if (panel.handCards[index] != 0) {
                slot++;
            }
            if (slot == jumpValue) {
                leftEnd = index;
            }
        }
        int imgSpacing = 0;
        int backY;
        int gap;
        // A non-zero currentBidder outside state 3, or state 15, lowers the hand by 8, uses the
        // tighter 17-pixel row gap, and asks for the background panel.
        if (this.currentBidder != 0) {
            if (this.currentState != 3) {
                imgSpacing = 1;
                backY = viewy + 8;
                gap = rowGap;
            } else {
                backY = viewy;
                gap = cardinterval;
            }
        } else if (this.currentState == 15) {
            imgSpacing = 1;
            backY = viewy + 8;
            gap = rowGap;
        } else {
            backY = viewy;
            gap = cardinterval;
        }

        // In state 41 with the menu open, no panel is drawn behind the hand.
        if (this.currentState == 41 && this.game.menuOpen) {
            imgSpacing = 0;
        }
        int overflow = 0; // 手牌是否分两行
        // The hand splits only at 18 or more cards. The upper row is drawn first so the lower row
        // overlaps it. The lower row always holds the first 17 cards.
        if (slot > jumpValue) {
            overflow = 1;
            int upperWidth = cardwidth * (panel.handCounts[0] - jumpValue - 1) + Game.cardSize(boardgap)[0];
            drawItemRow(graphics, leftEnd + 1, panel.cardCount + panel.extraCount, (screenwidth - upperWidth >> 1) + offsetX, backY - gap + offsetY);
            drawItemRow(graphics, 0, leftEnd + 1, len + offsetX, backY + offsetY);
            if (imgSpacing != 0 && panel.handCounts[0] > 0) {
                int upperHeight = Game.cardSize(boardgap)[1];
                // Clamps the upper panel to the row gap so it never reaches into the lower row's
                // panel.
                if (backY - gap + upperHeight > backY) {
                    upperHeight = gap;
                }
                game.drawPanel(graphics, (screenwidth - upperWidth >> 1) + offsetX, backY - gap + offsetY, upperWidth, upperHeight);
                game.drawPanel(graphics, len + offsetX, backY + offsetY, rowWidth, Game.cardSize(boardgap)[1]);
            }
            if (this.finished) {
                game.drawPanel(graphics, 0, backY - gap - 5, getScreenWidth(),
                        Game.cardSize(boardgap)[1] + 5 + gap + 8);
                // animPhase timeline: up to 15 and from 22 to 27 the cursor card is drawn
                // normally. From 16 to 21 it is replaced by flip frames, two phases per frame.
                // From 22 to 24 sprites 66 to 68 are overlaid while animating.
                if (this.animPhase <= 15 || (this.animPhase >= 22 && this.animPhase < 28)) {
                    if (this.cursor < leftEnd + 1) {
                        drawItemRow(graphics, this.cursor, this.cursor + 1, len + this.cursor * cardwidth, backY);
                    } else {
                        drawItemRow(graphics, this.cursor, this.cursor + 1,
                                (screenwidth - (cardwidth * (panel.handCounts[0] - jumpValue - 1) + Game.cardSize(boardgap)[0]) >> 1) + (this.cursor - leftEnd - 1) * cardwidth, backY - gap);
                    }
                }
                int iconType = 0;
                switch (this.animPhase) {
                    case 16:
                    case 17:
                        iconType = 0;
                        break;
                    case 18:
                    case 19:
                        iconType = 1;
                        break;
                    case 20:
                    case 21:
                        iconType = 2;
                        break;
                    default:
                        break;
                }
                // The flip frame is centred on the card and grown around the card's centre, so it
                // is shifted up by half the height difference between the two card sizes.
                if (this.animPhase > 15 && this.animPhase < 22) {
                    if (this.cursor < leftEnd + 1) {
                        drawFlipFrame(graphics, len + this.cursor * cardwidth + Game.cardSize(boardgap)[0] / 2, backY - (Game.cardSize(cardheight)[1] - Game.cardSize(boardgap)[1]) / 2, cardheight, iconType);
                    } else {
                        drawFlipFrame(graphics,
                                (screenwidth - (cardwidth * (panel.handCounts[0] - jumpValue - 1) + Game.cardSize(boardgap)[0]) >> 1) + (this.cursor - leftEnd - 1) * cardwidth
                                + Game.cardSize(boardgap)[0] / 2, backY - gap - (Game.cardSize(cardheight)[1] - Game.cardSize(boardgap)[1]) / 2, cardheight, iconType);
                    }
                }
                if (this.animating && this.animPhase >= 22 && this.animPhase <= 24) {
                    game.uiSprites.load(66 + (this.animPhase - 22));
                    if (this.cursor < leftEnd + 1) {
                        // Anchor 1 | 2 is HCENTER | VCENTER, so the overlay is centred on the
                        // card's middle.
                        graphics.drawImage(game.uiSprites.image, len + this.cursor * cardwidth + Game.cardSize(boardgap)[0] / 2, backY + Game.cardSize(cardheight)[1] / 2, 1 | 0x02);
                    } else {
                        graphics.drawImage(game.uiSprites.image,
                                (screenwidth - (cardwidth * (panel.handCounts[0] - jumpValue - 1) + Game.cardSize(boardgap)[0]) >> 1) + (this.cursor - leftEnd - 1) * cardwidth
                                + Game.cardSize(boardgap)[0] / 2, backY - gap + Game.cardSize(cardheight)[1] / 2, 1 | 0x02);
                    }
                }
            }
        } else {
            drawItemRow(graphics, 0, panel.cardCount + panel.extraCount, len + offsetX, backY + offsetY);
            if (imgSpacing != 0 && panel.handCounts[0] > 0) {
                game.drawPanel(graphics, len + offsetX, backY + offsetY, rowWidth, Game.cardSize(boardgap)[1]);
            }
            if (this.finished) {
                game.drawPanel(graphics, 0, backY - 5, getScreenWidth(),
                        Game.cardSize(boardgap)[1] + 5 + 8);

                if (this.animPhase <= 15 || (this.animPhase >= 22 && this.animPhase < 28)) {
                    drawItemRow(graphics, this.cursor, this.cursor + 1, len + this.cursor * cardwidth, backY);
                }

                int kind = 0;
                switch (this.animPhase) {
                    case 16:
                    case 17:
                        kind = 0;
                        break;
                    case 18:
                    case 19:
                        kind = 1;
                        break;
                    case 20:
                    case 21:
                        kind = 2;
                        break;
                    default:
                        break;
                }
                if (this.animPhase > 15 && this.animPhase < 22) {
                    drawFlipFrame(graphics, len + this.cursor * cardwidth + Game.cardSize(boardgap)[0] / 2, backY - (Game.cardSize(cardheight)[1] - Game.cardSize(boardgap)[1]) / 2, cardheight, kind);
                }

                if (this.animating && this.animPhase >= 22 && this.animPhase <= 24) {
                    game.uiSprites.load(66 + (this.animPhase - 22));
                    graphics.drawImage(game.uiSprites.image, len + this.cursor * cardwidth + Game.cardSize(boardgap)[0] / 2, backY + Game.cardSize(cardheight)[1] / 2, 1 | 0x02);
                }
            }
        }
        // The row indicator is drawn only when the hand is split and currentBidder is 0.
        if (overflow != 0 && currentBidder == 0) {
            game.uiSprites.load(25);
            Game.drawRegion(graphics, game.uiSprites.image, 1 + offsetX, backY - (Game.isLandscape() ? 20 : 25) + offsetY, cardStyle * 9, 0, 9, 21);
        }
    }

    // 画出 start 到 end 之间的手牌
    private void drawItemRow(Graphics graphics, int start, int end, int origin, int verticalOffset) {
        int raisedSize = Game.isLandscape() ? 3 : 3;
        int cardinterval = Game.isLandscape() ? 12 : 12;
        // Negative card values are drawn raised by 8 pixels and always at raisedSize.
        int raisedY = verticalOffset - (raisedSize == 3 ? 8 : 5);
        this.drawIndex = start;

        for (int i = start; i < end; i++) {
            int size = Game.isLandscape() ? 0 : 0;
            int verticalOffsetFix = verticalOffset;
            if (panel.handCards[i] != 0) {
                // 光标所在的牌放大抬高
                if (this.drawIndex == this.cursor && this.cursorShown && currentBidder == 0 && this.currentState != 15 && !game.menuOpen && !game.popupOpen) {
                    verticalOffsetFix -= (Game.cardSize(raisedSize)[1] - Game.cardSize(size)[1]) / 2;
                    size = raisedSize;
                }
                if (panel.suitOf(panel.handCards[i]) < 4) {
                    if (panel.handCards[i] < 0) {
                        // With jokerStyle 1, rank 14 draws with the mirrored suit (1 - suit).
                        if (panel.jokerStyle == 1 && panel.rankOf(panel.handCards[i]) == 14) {
                            Game.drawCard(graphics, raisedSize, 1 - panel.suitOf(panel.handCards[i]), panel.rankOf(panel.handCards[i]) - 1, origin, raisedY);
                        } else {
                            Game.drawCard(graphics, raisedSize, panel.suitOf(panel.handCards[i]), panel.rankOf(panel.handCards[i]) - 1, origin, raisedY);
                        }
                    } else if (panel.jokerStyle == 1 && panel.rankOf(panel.handCards[i]) == 14) {
                        Game.drawCard(graphics, size, 1 - panel.suitOf(panel.handCards[i]), panel.rankOf(panel.handCards[i]) - 1, origin, verticalOffsetFix);
                    } else {
                        Game.drawCard(graphics, size, panel.suitOf(panel.handCards[i]), panel.rankOf(panel.handCards[i]) - 1, origin, verticalOffsetFix);
                    }
                    // Cards advance 12 pixels during play, but spread to EMPTY_SLOTS in state 3 or
                    // once finished.
                    if (this.currentState != 3 && !finished) {
                        origin += cardinterval;
                    } else {
                        origin += EMPTY_SLOTS;
                    }
                } else {
                    // Suits 4 and 5 draw as the rank-index-13 card of suit 1 and suit 0. Raised
                    // ones rise only 5 pixels here, not 8.
                    switch (panel.suitOf(panel.handCards[i])) {
                        case 4:
                            if (panel.handCards[i] < 0) {
                                Game.drawCard(graphics, raisedSize, 1, 13, origin, verticalOffset - 5);
                            } else {
                                Game.drawCard(graphics, size, 1, 13, origin, verticalOffsetFix);
                            }
                            if (this.currentState != 3 && !finished) {
                                origin += cardinterval;
                                break;
                            }
                            origin += EMPTY_SLOTS;
                            break;
                        case 5:
                            if (panel.handCards[i] < 0) {
                                Game.drawCard(graphics, raisedSize, 0, 13, origin, verticalOffset - 5);
                            } else {
                                Game.drawCard(graphics, size, 0, 13, origin, verticalOffsetFix);
                            }
                            if (this.currentState != 3 && !finished) {
                                origin += cardinterval;
                                break;
                            }
                            origin += EMPTY_SLOTS;
                            break;
                        default:
                            break;
                    }
                }
                this.drawIndex++;
            }
        }
    }

    /**
     * 画座位的轮到提示或者牌标记
     *
     * @param id
     * @param g
     */
    private void drawPlayerMarker(int id, Graphics g) {
        int fc = panel.seatStates[id];
        // A negative seat state draws nothing for that seat.
        if (fc < 0) {
            return;
        }
        int startX = this.animOffset * 3 + this.offsetX;
        int startY = this.animOffset * 3 + this.offsetY - 8;
        int[] v_2;

        if (fc == 0) {
            v_2 = new int[4];
            if (Game.isLandscape()) {
                for (int i = 0; i < 4; i++) {
                    // Each packed position holds x in the low 16 bits and y in the high 16 bits.
                    v_2[i] = Layout.glowPosLandscape[i];
                }
                // In seatMode 2, the positions of seats 2 and 3 are swapped.
                if (Game.seatMode == 2) {
                    v_2[2] = Layout.glowPosLandscape[3];
                    v_2[3] = Layout.glowPosLandscape[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    v_2[i] = Layout.glowPosPortrait[i];
                }
                if (Game.seatMode == 2) {
                    v_2[2] = Layout.glowPosPortrait[3];
                    v_2[3] = Layout.glowPosPortrait[2];
                }
            }
            this.game.uiSprites.load(37);
            g.drawImage(this.game.uiSprites.image, startX + (v_2[id] & 0xffff),
                    startY + (v_2[id] >> 16), 1 | 0x02);

            // Once a seat's index reaches 4, this return skips the glow frames and the sound on
            // every later call, until something else resets the index.
            if (glowFrameIndexes[id] > 3) {
                return;
            }
            // The turn sound starts only on glow index 1. The own seat (0) uses a different sound
            // from the others.
            if (glowFrameIndexes[id] == 1) {
                if (id == 0) {
                    GameCanvas2.playLoopSound(Game.turnSoundSelf);
                } else {
                    GameCanvas2.playLoopSound(Game.turnSoundOther);
                }
            }
            this.game.uiSprites.load(5 + glowFrameIndexes[id]);
            g.drawImage(this.game.uiSprites.image, startX + (v_2[id] & 0xffff),
                    startY + (v_2[id] >> 16), 1 | 0x02);

            glowFrameIndexes[id]++;
            glowFrameIndexes[id] %= 5;

        }

        if (fc > 0) {
            int v_3 = 0; //x
            int v_4 = 0; //y
            int v_5 = id == 0 ? 10 : 6;

            v_2 = new int[4];
            if (Game.isLandscape()) {
                for (int i = 0; i < 4; i++) {
                    v_2[i] = Layout.markerPosLandscape[i];
                }
                if (Game.seatMode == 2) {
                    v_2[2] = Layout.markerPosLandscape[3];
                    v_2[3] = Layout.markerPosLandscape[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    v_2[i] = Layout.markerPosPortrait[i];
                }
                if (Game.seatMode == 2) {
                    v_2[2] = Layout.markerPosPortrait[3];
                    v_2[3] = Layout.markerPosPortrait[2];
                }
            }
            int v_8 = v_2[id] & 0xffff;
            int v_9 = v_2[id] >> 16;
            v_3 = v_8 + startX;
            v_4 = v_9 + startY;
            int yc = 12;
            if (Game.isLandscape()) {
                yc = 12;
            }
            if (panel.hasPendingCardForSeat(id)) {
                boolean v_6 = false;
                boolean v_7 = false;
                // Seat 1, seat 2 in seatMode 1, and seat 3 in seatMode 2 use the 17-pixel height
                // and the extra flag. Only seat 1 sets the last flag.
                if ((id == 1) || (Game.seatMode == 1 && id == 2) || (Game.seatMode == 2 && id == 3)) {
                    v_6 = true;
                }
                if (id == 1) {
                    v_7 = true;
                }
                panel.drawCardGroup(g, Game.isLandscape() ? 3 : 3, v_3, v_4, id, v_5, v_6 ? (Game.isLandscape() ? 17 : 17) : yc, true, v_6, v_7);
            }
        }
    }

    public void drawLabel(Graphics g, int x, int y, int kind) {
        int bgWidth = Game.isLandscape() ? 12 : 12;
        int height;
        if (Game.isLandscape()) {
            height = 17;
        } else {
            height = 17;
        }
        panel.drawCardGroup(g, 1, x, y, kind, height, bgWidth, false, false, false);
    }

    // 牌背
    private void drawIntroBlink(Graphics graphics) {
        // The first four calls only count. Calls 4 to 8 reveal one more back per call, up to
        // three, each 13 pixels apart. After call 8 the state moves to 5.
        if (animFrame < 4) {
            animFrame++;
            return;
        }

        if (animFrame <= 8) {
            //load back card
            game.tileSprites.load(6);
            for (int i = 0; i < 3; i++) {
                if (animFrame >= i + 4) {
                    graphics.drawImage(game.tileSprites.image, 3 + i * 13, 1, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        animFrame++;
        if (animFrame > 8) {
            enterState(5);
        }
    }

    /**
     * 画钟表的方法
     */
    private void drawClock(Graphics g, int x, int y) {
        int skipcount = 8;
        int slots = 13;

        calendar.setTime(new Date());
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);

        // During minute :00 the chime starts once per hour. chimed is cleared in any other minute
        // so the next hour chimes again.
        if (curMin == 0) {
            if (chimed == false) {
                GameCanvas2.playLoopSound(Game.chimeSound);
                chimed = true;
            }
            this.chimeTicks++;
            // x % 5 is always within [0, 5), so for the first 210 ticks of that minute the clock
            // is not drawn at all.
            if (this.chimeTicks <= 70 * 3) {
                if (this.chimeTicks % 5 >= 0 && this.chimeTicks % 5 < 5) {
                    return;
                }
            }
        } else {
            chimed = false;
        }
        game.uiSprites.load(36);
        // The digit strip has 8-pixel cells. Cell 10 is the separator, centred on x, with hours to
        // its left and minutes to its right. For example, 9:05 draws 0, 9, separator, 0, 5.
        Game.drawRegion(g, game.uiSprites.image, x - skipcount / 2, y, skipcount * 10, 0, skipcount, slots);
        Game.drawRegion(g, game.uiSprites.image, x - skipcount / 2 - skipcount, y, skipcount * (curHour % 10), 0, skipcount, slots);
        Game.drawRegion(g, game.uiSprites.image, x - skipcount / 2 - skipcount * 2 - 1, y, skipcount * ((curHour < 10) ? 0 : curHour / 10), 0, skipcount, slots);
        Game.drawRegion(g, game.uiSprites.image, x + skipcount / 2, y, skipcount * ((curMin < 10) ? 0 : curMin / 10), 0, skipcount, slots);
        Game.drawRegion(g, game.uiSprites.image, x + skipcount / 2 + skipcount + 1, y, skipcount * (curMin % 10), 0, skipcount, slots);
    }

    private void drawMoneyText(Graphics g, int m, int n, int y) {
        // Nothing is shown when showMoney is 0. The amount shown is money plus scores[0].
        if (Game.showMoney == 0) return;
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("￥");
        strBuf.append(money + scores[0]);
        Game.drawOutlinedText(g, strBuf.toString(), m, n, y, 0xFCF790, 0x901E14);
        strBuf = null;
    }

    /**
     * Maps loop order to screen position: 0 is left, 1 is top, 2 is right, 3 is bottom. Slot 0
     * goes to the bottom. Slot 2 goes to the top in seatMode 2, and to the right otherwise. Any
     * other slot returns -1, which draws nothing.
     */
    private int mapSlotIndex(int slot) {
        switch (slot) {
            case 0:
                return 3;
            case 1:
                return 0;
            case 2:
                return Game.seatMode == 2 ? 1 : 2;
            case 3:
                return 2;
        }

        return -1;
    }

    private void drawPlayers(Graphics g) {
        final int markerSize = 25;

        // One corner image is mirrored into all four 120 by 160 quadrants to fill the table.
        Image mark = Game.tableBackground.load(0);
        g.drawImage(mark, 0, 0, 20);//左上
        GameCanvas2.drawFlippedH(mark, 120, 0, 20);
        GameCanvas2.drawFlippedV(mark, 0, 160, 20);
        GameCanvas2.drawTransformed(mark, 120, 160, 20, 3);
        // Resolves to 20 pixels. The seat icons sit this far plus 3 from the screen centre.
        int mw = 40 + 10 - 10 - 10;
        int mh = 40 + 10 - 10 - 10;
        for (int i = 0; i < getSeatCount(); i++) {
            int iconHeight = 32;
            int iconWidth = 32;
            int x = 0;
            int y = 0;
            g.setColor(0);// info box bg color
            boolean length = false;
            switch (mapSlotIndex(i)) {
                case 0:  //左边
                    x = getScreenWidth() / 2 - mw / 2 - 3 - iconWidth + offsetX;
                    y = getScreenHeight() / 2 - iconHeight / 2 + offsetY - 8;
                    if (length) {
                        g.fillRect(x, y, markerSize, markerSize);
                    }
                    drawSeatIcon(g, LEFT_ACT, x, y, 20);
                    drawCardCount(g, panel.handCounts[1], x + iconWidth / 2, y - 7);
                    break;
                case 1:  //自身
                    x = getScreenWidth() / 2 + offsetX;
                    y = getScreenHeight() / 2 - mh / 2 - 3 - iconWidth + offsetY - 8;
                    if (length) {
                        g.fillRect(x - 12, y, markerSize, markerSize);
                    }
                    drawSeatIcon(g, MIDDLE_ACT, x, y, 17);
                    drawCardCount(g, panel.handCounts[2], x, y - 7);
                    break;
                case 2:  //右边
                    x = getScreenWidth() / 2 + mw / 2 + 3 + offsetX;
                    y = getScreenHeight() / 2 - iconHeight / 2 + offsetY - 8;
                    if (length) {
                        g.fillRect(x, y, markerSize, markerSize);
                    }
                    drawSeatIcon(g, RIGHT_ACT, x, y, 20);
                    // In seatMode 1 the right seat shows handCounts[2]. Otherwise it shows
                    // handCounts[3].
                    drawCardCount(g, Game.seatMode == 1 ? panel.handCounts[2] : panel.handCounts[3], x + iconWidth / 2, y - 7);
                    break;
                case 3:  //下方
                    x = getScreenWidth() / 2 + offsetX;
                    y = getScreenHeight() / 2 + mh / 2 + 3 + offsetY - 8;
                    if (length) {
                        g.fillRect(x - 12, y, markerSize, markerSize);
                    }
                    game.iconSprites.load(0);
                    g.drawImage(game.iconSprites.image, x, y, 1 | 16);
                    break;
            }
        }
    }

    /**
     * The icon sprite index is 1 plus the act value, so LEFT_ACT, RIGHT_ACT and MIDDLE_ACT select
     * sprites 1, 2 and 3.
     */
    private void drawSeatIcon(Graphics g, int v_0, int c0, int c1, int v_1) {
        game.iconSprites.load(1 + v_0);
        g.drawImage(game.iconSprites.image, c0, c1, v_1);
    }
}
