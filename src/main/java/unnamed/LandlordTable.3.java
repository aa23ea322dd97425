package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {

    /**
     * Evaluated when the class is first used, so GameCanvas2.smallFont must already be set by
     * then. Label boxes are sized in multiples of this width; for example "进入" gets 2 * glyphWidth
     * + 6.
     */
    public static final int glyphWidth = GameCanvas2.smallFont.stringWidth("斗");
    public int cursor2 = -1;
    public int hoverIndex = -1;
    private int animFrame = 0;
    private int delayTicks = 0;
    private int currentBidder = 0;
    private int moveSoundId = 0;
    public int offsetX;
    public int offsetY;
    public BaseGame panel;
    public int score = 0;
    private int highlightIndex = -1;
    public int drawProgress = 0;

    public byte extraCount = 0;
    public static int cardStyle = 0;
    public int money = 0;
    private boolean alarmFlag = false;
    public boolean bidding = false;
    public boolean[] bidFlags = new boolean[3];
    public int dealer = -1;
    public boolean[] selected = new boolean[15];
    public boolean animating = false;
    /**
     * These tiers must stay in step with the labels below, which show the same amounts in units of
     * 万: 40000 is shown as "4", 50000 as "5".
     */
    private final int[] thresholdsA = new int[]{40000, 200000, 500000};
    private final int[] scoreTiers = new int[]{50000, 300000, 800000};
    /**
     * Indexed by region - 1, so each list needs one entry per lockable region.
     */
    private final String[] baseStakesLow = new String[]{"4", "20", "50"};
    private final String[] baseStakesHigh = new String[]{"5", "30", "80"};
    private int pauseTicks = 0;
    private boolean showingUnlock = false;
    public boolean[] cardFlags;

    public int[] scores;
    public static int RIGHT_ACT = 1, MIDDLE_ACT = 2;
    private int bidRound = 0;
    private int delayB = 0;
    private int delayC = 0;
    GameCanvas game;
    private int phase2 = 0;
    private int cardCountA = 0;
    private int cardCountB = 0;
    private boolean flashing = false;
    public int stateValue;

    private void drawSeats(Graphics g) {
        for (int i = 1; i < getPlayerCount(); i++) {
            drawPlayerMarker(i, g);
        }
        drawList(g);
        // Seat 0 is drawn last, after the list, so it is painted over everything else.
        drawPlayerMarker(0, g);
    }
    /**
     * Drawing order sets the layering; each later step paints over the earlier ones.
     */
    public void paintTable(Graphics g) {
        paintTable2(g);
        drawCallBubble(g, highlightIndex);
        drawSeatMarkers(g);
        paintHeader(g);
        drawTileRow(g, 3, 13, true, 0);
        drawSeats(g);
    }
    /**
     * Seat 0 is always available. Seats 1-3 need money at or above the matching tier. Any other
     * seat returns false.
     */
    private boolean hasReachedThreshold(int seat) {
        boolean reached = false;
        int[] thresholds = null;
        if (GameCanvas.tableMode == 1) {
            thresholds = thresholdsA;
        } else {
            thresholds = scoreTiers;
        }
        switch (seat) {
            case 0:
                reached = true;
                break;
            case 1:
                if (money >= thresholds[0]) {
                    reached = true;
                }
                break;
            case 2:
                if (money >= thresholds[1]) {
                    reached = true;
                }
                break;
            case 3:
                if (money >= thresholds[2]) {
                    reached = true;
                }
                break;
        }
        return reached;
    }

    private String getSceneName(int scene) {
        return sceneNames[scene];
    }
    private int selectedRegion = 0;
    private int selectedChoice = 0;
    private void drawSceneSelect(Graphics g) {
        int ox = 0;
        int oy = 50;
        int tx = 0;
        int Y = 0;
        int XX = 0;

        //绘制背景
        Image bgImage = game.sceneImages.load(2);
        if (GameCanvas.isLandscape()) {
            ox = 0;
            oy = 0;
            GameCanvas.drawImageRegion(g, bgImage, ox, 0, 0, -Y, getScreenWidth(), getScreenHeight());
        } else {
            ox = -40;
            oy = 50;
            tx = -ox;
            Y = 0;
            GameCanvas.drawImageRegion(g, bgImage, 0, oy, tx, Y, getScreenWidth(), getScreenHeight());
        }
        // In landscape, Y lifts only region 3's marker by 20.
        Y = GameCanvas.isLandscape() ? 20 : 0;

        // While the unlock animation runs, no menu is drawn and no keys are read; the return below
        // skips both.
        if (showingUnlock) {
            if (selectedRegion == 3) {
                int m = 22;
                int t0x = -8;
                int tox = regionX[3] + ox;
                int toy = regionY[3] + oy + Y;
                bgImage = game.sceneImages.load(6);
                // The fly-in step is animFrame / 2 capped at 5, so the marker stops moving from
                // frame 10 onward.
                g.drawImage(game.sceneImages.image, interpolatePoint(getScreenWidth() + m, t0x, tox, toy, 4, animFrame / 2 > 5 ? 5 : animFrame / 2)[0], interpolatePoint(getScreenWidth() + m, t0x, tox, toy, 4, animFrame / 2 > 5 ? 5 : animFrame / 2)[1], g.HCENTER | g.VCENTER);
                // Frames 13-15 show images 7-9. The message appears at frame 18. After frame 20
                // the animation ends once the message has been closed.
                if (animFrame >= 13 && animFrame < 16) {//飞入
                    bgImage = game.sceneImages.load(7 + animFrame - 13);
                    g.drawImage(game.sceneImages.image, tox, toy, g.HCENTER | g.VCENTER);
                } else if (animFrame == 18) {
                    game.showMessage("隐藏场景已解锁！", 20);
                } else if (animFrame > 20) {
                    if (!game.messageShowing) {
                        showingUnlock = false;
                        animFrame = 0;
                    }
                }
            } else {
                // For the other regions, frames 0-2 show images 7-9 and frame 3 draws nothing. The
                // message appears at frame 4.
                if (animFrame < 3) {
                    bgImage = game.sceneImages.load(7 + animFrame);
                    g.drawImage(game.sceneImages.image, regionX[selectedRegion] + ox, regionY[selectedRegion] + oy, g.HCENTER | g.VCENTER);
                } else if (animFrame == 4) {
                    game.showMessage("新场景已解锁！", 20);
                } else if (animFrame > 4) {
                    if (!game.messageShowing) {
                        showingUnlock = false;
                        animFrame = 0;
                    }
                }
            }
            animFrame++;
            return;
        }
        // The fourth region only becomes selectable after bidFlags[2] is set. Region i > 0 is
        // unlocked by bidFlags[i - 1].
        int regionCount = 3;
        if (bidFlags[2]) {
            regionCount = 4;
            //UFO标
            bgImage = game.sceneImages.load(6);
            g.drawImage(game.sceneImages.image, regionX[3] + ox, regionY[3] + oy + Y, g.HCENTER | g.VCENTER);
            bgImage = game.sceneImages.load(10);
            g.drawImage(game.sceneImages.image, 153 + ox, 162 + oy, g.LEFT | g.TOP);
        }
        //场景标
        bgImage = game.sceneImages.load(0 + animFrame / 3);
        g.drawImage(game.sceneImages.image, regionX[selectedRegion] + ox, regionY[selectedRegion] + oy + (selectedRegion == 3 ? Y : 0), g.HCENTER | g.TOP);
        animFrame++;
        // Keeps animFrame at 0..5, so the marker alternates between images 0 and 1 every 3 frames.
        // Leaving the unlock animation resets it to 0.
        animFrame %= 6;

        //进入键、返回键
        XX = 0;
        // Y is reused here as the bottom bar's distance from the screen bottom.
        Y = GameCanvas.isLandscape() ? 48 : 54;
        bgImage = game.sceneImages.load(3);
        g.drawImage(game.sceneImages.image, getScreenWidth(), getScreenHeight() - Y, g.RIGHT | g.BOTTOM);
        // Scene numbers shown start at 1. extraCount must be a valid index into sceneNames.
        String scenename = (extraCount + 1) + "." + getSceneName(extraCount);
        g.setColor(0x2030);
        g.fillRoundRect(getScreenWidth() - GameCanvas2.smallFont.stringWidth(scenename) - 6, getScreenHeight() - Y, GameCanvas2.smallFont.stringWidth(scenename) + 6, 24, 2, 2);
        g.setColor(0x269AD2);

        if (!GameCanvas.isLandscape()) {
            g.fillRect(0, 0, getScreenWidth(), 50);
            g.fillRect(0, 290, 240, 30);
            g.setColor(0x115A8C);
            g.drawRect(0, 0, getScreenWidth() - 1, 50);
            g.drawRect(0, 290, 239, 30);
        } else {
            g.fillRoundRect(0, 0, 30 + 6 * glyphWidth + 5, 24, 2, 2);//场景名
            g.fillRoundRect(GameCanvas.isLandscape() ? (320 - XX - 2 * glyphWidth - 6) : 0, GameCanvas.isLandscape() ? 0 : getScreenHeight() - 18 - 6, XX + 2 * glyphWidth + 6, 24, 2, 2);//“进入”
            g.fillRoundRect(getScreenWidth() - 4 * glyphWidth - 6, getScreenHeight() - 18 - 6, XX + 4 * glyphWidth + 6, 24, 2, 2);//“回主菜单”
        }
        // The last scene's name is drawn in a different colour from the others.
        GameCanvas.drawStyledString(g, scenename, getScreenWidth() - 3, getScreenHeight() - Y + 3, g.RIGHT | g.TOP, extraCount == sceneNames.length-1 ? 0xFF7200 : 0xFFC100, 11542);
        if (GameCanvas.isLandscape()) {
            GameCanvas.drawStyledString(g, "进入", 320 - XX - 2 * glyphWidth - 3, 3, g.LEFT | g.TOP, 0xffffff, 147813);
        } else {
            GameCanvas.drawStyledString(g, "进入", 3, getScreenHeight() - 18 - 6 + 3, g.LEFT | g.TOP, 0xffffff, 147813);
        }
        GameCanvas.drawStyledString(g, "回主菜单", getScreenWidth() - 3, getScreenHeight() - 18 - 6 + 3, g.RIGHT | g.TOP, 0xffffff, 147813);

        if (selectedRegion == 0 || bidFlags[selectedRegion - 1]) {
            bgImage = game.sceneImages.load(5);
            g.drawImage(game.sceneImages.image, 3, 5, g.LEFT | g.TOP);
            GameCanvas.drawStyledString(g, regionTitles[selectedRegion], 3 + 27, 3, g.LEFT | g.TOP, 0xFFFFFF, 147813);
        } else {
            bgImage = game.sceneImages.load(4);
            g.drawImage(game.sceneImages.image, 7, 5, g.LEFT | g.TOP);
            GameCanvas.drawStyledString(g, "资产达到" + (GameCanvas.tableMode == 1 ? baseStakesLow[selectedRegion - 1] : baseStakesHigh[selectedRegion - 1]) + "万", 3 + 27, 3, g.LEFT | g.TOP, 0xFFFFFF, 147813);
        }
        drawMoneyText(g, 2, 24, g.LEFT | g.TOP);//绘制资金

        switch (game.mapKey(GameCanvas2.lastInput)) {
            case Canvas.KEY_STAR:
                GameCanvas.switchScreen(15);
                break;
            // Image resources are released when leaving for the main menu, and also after entering
            // a scene.
            case -7:
                GameCanvas.switchScreen(4);
                game.sceneImages.release();
                break;
            case -2:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM8:
                GameCanvas2.readSaveByte(GameCanvas.moveCue);
                selectedRegion--;
                // Moving left or right wraps around within regionCount.
                if (selectedRegion < 0) {
                    selectedRegion = regionCount - 1;
                }
                break;
            case -1:
            case -4:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM6:
                GameCanvas2.readSaveByte(GameCanvas.moveCue);
                selectedRegion++;
                if (selectedRegion > regionCount - 1) {
                    selectedRegion = 0;
                }
                break;
            case -5:
            case -6:
            case Canvas.KEY_NUM5:
                GameCanvas2.readSaveByte(GameCanvas.confirmCue);
                if (selectedRegion == 0 || bidFlags[selectedRegion - 1]) {
                    enterState(1);
                    game.sceneImages.release();
                } else {
                    game.showMessage("场景未解锁！", 10);
                }
                break;
        }
    }
    private final int[] regionX = {110, 165, 212, 220};
    private final int[] regionY = {165, 130, 117, 45};
    private final String[] regionTitles = {"赌档", "大赌场", "豪华赌轮", "UFO"};
    private void handleDoubleChoice(Graphics g) {
        int player = panel.lord;
        // After a choice, the game waits here until the message closes, then moves on.
        if (!game.messageShowing && animFrame != 0) {
            animFrame = 0;
            // gameType 2 with bidding set goes to state 35. Otherwise it goes to state 7, with
            // gameType 0/1/2 mapped to prepareMode 1/3/2, and prepareDefault is used if
            // prepareMode returns false.
            if (GameCanvas.gameType == 2 && bidding == true) {
                enterState(35);
            } else {
                enterState(7);
                int baseY = 0;
                baseY = (GameCanvas.gameType == 0 ? 1 : (GameCanvas.gameType == 1 ? 3 : 2));
                if (!game.prepareMode(baseY)) {
                    game.prepareDefault();
                }
            }
        } else if (animFrame == 0) {
            if (player == 0) {//玩家加倍选择
                int baseY = (GameCanvas.isLandscape() ? 115 : getScreenHeight() / 2 + 15 + 16 - 8 - 0);
                int chipSize = 35;
                int gap = (GameCanvas.isLandscape() ? (chipSize-10) : 10);
                Image imchip = game.cardImages.load(8 + cardStyle);
                Image imkuang = game.uiImages.load(59);
                for (int i = 0; i < 2; i++) {
                    // Chip i sits at width/2 - chipSize - gap + i * (chipSize + 2 * gap), so the
                    // two chips are gap pixels either side of the centre. With width 240, gap 10
                    // and chip 35, they start at 75 and 130.
                    g.drawImage(imchip, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2), baseY, g.LEFT | g.TOP);
                    int ah = 0;
                    int aw = 13;
                    // The selected chip takes the 14-pixel-tall label row at y 13. The others take
                    // the 13-pixel-tall row at y 0.
                    if (i == selectedChoice) {
                        ah = 13;
                        aw = 14;
                    }
                    GameCanvas.drawImageClip(g, imkuang, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2) + chipSize / 2 - 1, baseY + 7, i == 0 ? 0 : 25, ah, 25, aw, g.HCENTER | g.TOP);
                }

                imkuang = game.uiImages.load(12);
                g.drawImage(imkuang, getScreenWidth() / 2 - chipSize - gap + selectedChoice * (chipSize + gap * 2), baseY + 14, g.LEFT | g.TOP);

                switch (game.mapKey(GameCanvas2.lastInput)) {
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        GameCanvas2.readSaveByte(GameCanvas.confirmCue);
                        switch (selectedChoice) {
                            case 0:
                                game.showMessage("你选择明牌，分数翻倍", 15);
                                // Choosing choice 0 doubles the multiplier. Choice 1 moves
                                // straight to the next state.
                                panel.multiplier *= 2;
                                alarmFlag = true;
                                flashing = true;
                                break;
                            case 1:
                                alarmFlag = false;
                                if (GameCanvas.gameType == 2 && bidding == true) {
                                    enterState(35);
                                } else {
                                    enterState(7);
                                    baseY = 0;
                                    baseY = (GameCanvas.gameType == 0 ? 1 : (GameCanvas.gameType == 1 ? 3 : 2));
                                    if (!game.prepareMode(baseY)) {
                                        game.prepareDefault();
                                    }
                                }
                                break;
                        }
                        animFrame++;
                        break;
                    case Canvas.KEY_NUM4:
                    case -3:
                        GameCanvas2.readSaveByte(GameCanvas.moveCue);
                        selectedChoice--;
                        if (selectedChoice < 0) {
                            selectedChoice = 1;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        GameCanvas2.readSaveByte(GameCanvas.moveCue);
                        selectedChoice++;
                        if (selectedChoice > 1) {
                            selectedChoice = 0;
                        }
                        break;
                }
            } else {
                // A computer lord's choice comes from panel.isBidding. A double is announced
                // rather than shown as a message.
                if (panel.isBidding(player)) {
                    game.announce("地主明牌,底分翻倍", -1, 1);
                    panel.multiplier *= 2;
                    alarmFlag = true;
                    flashing = true;
                } else {
                    alarmFlag = false;
                }
                animFrame++;
            }
        } else if (game.messageShowing) {
            switch (game.mapKey(GameCanvas2.lastInput)) {
                case Canvas.KEY_NUM5:
                case -6:
                case -5:
                    game.closeMessage();
                    break;
            }
        }
    }
    private int[] dieFaces;
    private final int[] dieOffsetX = new int[]{-60, 60, -56, -39, -15, 10, 25, 45, 50};
    private final int[] dieOffsetY = new int[]{12, 12, -18, -9, -10, -7, -10, -8, -12};
    private int introPhase = 0;
    private int introFrame = 0;
    private boolean drawDiceIntro(Graphics g) {
        boolean finished = false;
        // The sprite alternates between images 38 and 39 every 3 frames.
        Image im = game.uiImages.load(38 + introFrame / 3 % 2);
        int x = 0;
        int y = getScreenHeight() / 2 + 20;
        switch (introPhase) {
            case 0:
                x = 0;
                break;
            case 1:
                x = getScreenWidth() / 6;
                break;
            case 2:
                x = getScreenWidth() / 3;
                break;
            case 3:
                x = getScreenWidth() / 2;
                break;
            case 4:
                x = getScreenWidth() * 2 / 3;
                break;
            case 5:
                x = getScreenWidth() * 5 / 6;
                break;
            case 6:
                // Phase 6 sits at the right edge and stops the sound. Earlier phases move right in
                // steps of a sixth of the screen width.
                x = getScreenWidth();
                GameCanvas2.stopSound();
                break;
        }
        if (introPhase <= 6) {
            g.drawImage(game.uiImages.image, x, y, g.HCENTER | g.TOP);
        }

        // Phases 0-2 take one call each and keep introFrame at 0. Phase 3 holds and rolls the dice
        // until introFrame reaches 10. After that, phases 4-6 take one call each, because
        // introFrame is never reset again.
        if (introPhase < 3) {
            introFrame = 0;
            introPhase++;
        } else if (introPhase == 3) {
            introFrame++;
            // dieFaces must be set before phase 3 and may hold at most 9 entries, the length of
            // the offset tables. Each face cycles 0..2, which loads images 40..42.
            for (int i = 0; i < dieFaces.length; i++) {
                im = game.uiImages.load(40 + dieFaces[i]);
                g.drawImage(game.uiImages.image, x + dieOffsetX[i], y + dieOffsetY[i], g.HCENTER | g.VCENTER);
                if (introFrame % 3 == 0) {
                    dieFaces[i]++;
                    dieFaces[i] %= 3;
                }
            }
        }
        if (introFrame >= 10)
            introPhase++;
        if (introPhase > 6)
            finished = true;
        return finished;
    }
    private int selectedBid = 0;
    private int firstBidder = -1;
    private int bidCount = 0;
    private boolean lordDecided = false;
    private void drawBidding(Graphics g) {
        // Bidding input waits until the dice intro reports it has finished.
        if (!drawDiceIntro(g)) {
            return;
        }
        int seed = firstBidder;
        for (int i = 0; i < getPlayerCount(); i++) {
            // Results are drawn starting from the seat after firstBidder. While firstBidder is
            // still -1 this starts at seat 0.
            int player = (i + seed + 1) % getPlayerCount();
            drawBidResult(g, player, panel.grabChoices[player]);
        }
        if (game.messageShowing) {
            return;
        }
        if (animFrame == 0) {
            if (currentBidder == 0) {
                int baseY = (getScreenHeight() / 2 + 15 + 16 - 8 - 0);
                int chipSize = 35;
                int gap = (GameCanvas.isLandscape() ? (chipSize-10) : 10);

                Image imchip = game.cardImages.load(8 + cardStyle);
                Image imkuang = game.uiImages.load(60);
                for (int i = 0; i < 2; i++) {
                    g.drawImage(imchip, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2), baseY, g.LEFT | g.TOP);
                    int ah = 0;
                    int aw = 13;
                    if (i == selectedBid) {
                        ah = 13;
                        aw = 14;
                    }
                    GameCanvas.drawImageClip(g, imkuang, getScreenWidth() / 2 - chipSize - gap + i * (chipSize + gap * 2) + chipSize / 2 - 1, baseY + 7, i == 0 ? 13 : 0, ah, i == 0 ? 12 : 25, aw, g.HCENTER | g.TOP);
                }

                imkuang = game.uiImages.load(12);
                g.drawImage(imkuang, getScreenWidth() / 2 - chipSize - gap + selectedBid * (chipSize + gap * 2), baseY + 14, g.LEFT | g.TOP);

                switch (game.mapKey(GameCanvas2.lastInput)) {
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        GameCanvas2.readSaveByte(GameCanvas.confirmCue);
                        switch (selectedBid) {
                            case 0:
                                panel.grabChoices[0] = 1;
                                flashing = true;
                                lordDecided = true;
                                break;
                            case 1:
                                panel.grabChoices[0] = 2;
                                break;
                        }
                        bidCount++;
                        animFrame++;
                        break;
                    case Canvas.KEY_NUM4:
                    case -3:
                        GameCanvas2.readSaveByte(GameCanvas.moveCue);
                        selectedBid--;
                        if (selectedBid < 0) {
                            selectedBid = 1;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                    case -4:
                        GameCanvas2.readSaveByte(GameCanvas.moveCue);
                        selectedBid++;
                        if (selectedBid > 1) {
                            selectedBid = 0;
                        }
                        break;
                }
            } else {
                panel.setBidValue(currentBidder);
                animFrame++;
                bidCount++;
            }
        } else {
            if (animFrame < 5) {
                animFrame++;
            } else if (animFrame == 5) {
                // grabChoices uses 1 for a grab and 2 for a pass. drawBidResult shows nothing for
                // 0 or below.
                if (panel.grabChoices[currentBidder] == 1) {
                    // delayTicks stays non-zero for the whole hold, so the doubling and the
                    // message happen once per grab. Every grab doubles the multiplier again.
                    if (delayTicks == 0) {
                        lordDecided = true;
                        panel.multiplier *= 2;
                        // The latest grabber is lord for now. The final choice is made when
                        // bidding closes.
                        panel.lord = currentBidder;
                        highlightIndex = currentBidder;
                        panel.fen[currentBidder] = score;
                        String player = "";
                        // Seat 2 is named 对家 when tableMode is 2, otherwise 右家.
                        switch (currentBidder) {
                            case 0:
                                player = "玩家";
                                break;
                            case 1:
                                player = "左家";
                                break;
                            case 2:
                                if (GameCanvas.tableMode == 2) {
                                    player = "对家";
                                } else {
                                    player = "右家";
                                }
                                break;
                            case 3:
                                player = "右家";
                                break;
                        }
                        game.showMessage(player + "抢地主，分数翻倍", 15);
                        flashing = true;
                    }
                    delayTicks++;
                    // A grab is held for 15 ticks before the turn passes. A pass is held for 10.
                    if (delayTicks >= 15) {
                        delayTicks = 0;
                        currentBidder++;
                        currentBidder %= getPlayerCount();
                    }
                } else {
                    if (delayTicks == 0) {
                        GameCanvas2.readSaveByte(GameCanvas.passCue);
                    }
                    delayTicks++;
                    if (delayTicks >= 10) {
                        delayTicks = 0;
                        currentBidder++;
                        currentBidder %= getPlayerCount();
                    }
                }
                // every seat has bid: the last seat that grabbed becomes the lord
                if (currentBidder == (!lordDecided ? seed : (seed + 1) % getPlayerCount()) && bidCount == (getPlayerCount() - (!lordDecided ? 1 : 0))) {
                    // Steps back to the seat that bid last. The backward scan below stays
                    // non-negative even when this gives -1, because it adds the seat count before
                    // the modulo.
                    currentBidder--;
                    for (int i = 0; i < getPlayerCount(); i++) {
                        int player = (currentBidder - i + getPlayerCount()) % getPlayerCount();
                        // The first grabber found walking backwards from the last bidder wins. If
                        // nobody grabbed, lord keeps its earlier value.
                        if (panel.grabChoices[player] == 1) {
                            panel.lord = player;
                            highlightIndex = player;
                            panel.fen[player] = score;
                            break;
                        }
                    }
                    Logger.log("game.lord = " + panel.lord);
                    Logger.log("game.fen[lord] = " + panel.fen[panel.lord]);
                    enterState(12);
                }
            }
            // animFrame only moves while no hold is running, so it stays at 5 and this branch
            // repeats until the hold ends. It then runs 6..9 and wraps to 0 for the next bidder's
            // turn.
            if (delayTicks == 0) {
                animFrame++;
            }
            if (animFrame >= 10) {
                animFrame = 0;
            }
        }
    }
    private void drawBidResult(Graphics g, int seat, int result) {
        if (result <= 0) {
            return;
        }
        String bidText = "";
        bidText = (result == 1 ? "抢地主！" : "不抢！");
        int x = 0;
        int y = 0;
        int w = GameCanvas2.smallFont.stringWidth(bidText) + 6;
        int h = 24;
        switch (seat) {
            case 0:
                x = getScreenWidth() / 2 - w / 2;
                if (GameCanvas.isLandscape()) {
                    y = 140;
                } else {
                    y = getScreenHeight() / 2 - 8 + 15 + 3 + 32 + 10;
                }
                break;
            case 1:
                x = getScreenWidth() / 4 - w / 2;
                if (GameCanvas.isLandscape()) {
                    y = 110;
                } else {
                    y = getScreenHeight() / 2 - 8 - h / 2;
                }
                break;
            case 2:
                // tableMode 1 places seat 2 at the right quarter. Otherwise seat 2 is placed
                // across the top, above seat 0.
                if (GameCanvas.tableMode == 1) {
                    x = getScreenWidth() * 3 / 4 - w / 2;
                    if (GameCanvas.isLandscape()) {
                        y = 110;
                    } else {
                        y = getScreenHeight() / 2 - 8 - h / 2;
                    }
                } else {
                    x = getScreenWidth() / 2 - w / 2;
                    if (GameCanvas.isLandscape()) {
                        y = 100;
                    } else {
                        y = getScreenHeight() / 2 - 15 - 3 - 32 - 8 - h - 10;
                    }
                }
                break;
            case 3:
                x = getScreenWidth() * 3 / 4 - w / 2;
                if (GameCanvas.isLandscape()) {
                    y = 110;
                } else {
                    y = getScreenHeight() / 2 - 8 - h / 2;
                }
                break;
        }
        GameCanvas.drawBubble(g, x, y, w, h);
        g.setColor(0);
        g.drawString(bidText, x + w / 2, y + 3, g.HCENTER | g.TOP);
    }
    private void resetRound2() {
        if (GameCanvas.gameType == 1) {
            
        }
        phase2 = 0;
        animFrame = 0;
        delayTicks = 0;
        bidRound = 0;
        delayC = 0;
        delayB = 0;
        cardCountA = 0;
        cardCountB = 0;
    }
    public void drawCornerIcon(Graphics g) {
        Image icon = game.uiImages.load(19);
        if (GameCanvas.isLandscape()) {
            // Each cardStyle takes a 7-pixel-wide cell of the strip; style 2 starts at x 14.
            GameCanvas.drawImageClip(g, game.uiImages.image, getScreenWidth() - 1 + offsetX, 22 + offsetY, cardStyle * 7, 0, 7, 8, g.RIGHT | g.TOP);
        } else {
            GameCanvas.drawImageClip(g, game.uiImages.image, 1 + offsetX, getScreenHeight() - 1 + offsetY, cardStyle * 7, 0, 7, 8, g.LEFT | g.BOTTOM);
        }
    }
    private void drawSeatMarkers(Graphics g) {
        // Seat markers are only drawn for gameType 2, and only for seats whose cardFlags entry is
        // set.
        if (GameCanvas.gameType != 2) {
            return;
        }
        int baseX = 0;
        int baseY = 0;
        Image im = game.uiImages.load(32);
        for (int i = 0; i < getPlayerCount(); i++) {
            if (cardFlags[i]) {
                switch (mapSlotIndex(i)) {
                    case 0:
                        if (GameCanvas.isLandscape()) {
                            baseX = 22;
                            baseY = 176;
                            break;
                        }
                        baseX = getScreenWidth() / 2 - 15 - 3 - 32 - 5;
                        baseY = getScreenHeight() / 2 - 10;
                        break;
                    case 1:
                        if (GameCanvas.isLandscape()) {
                            baseX = getScreenWidth() / 2 - 15;
                            baseY = 100;
                            break;
                        }
                        baseX = getScreenWidth() / 2 + 16 + 5;
                        baseY = getScreenHeight() / 2 - 15 - 3 - 32;
                        break;
                    case 2:
                        if (GameCanvas.isLandscape()) {
                            baseX = getScreenWidth() - 22;
                            baseY = 176;
                            break;
                        }
                        baseX = getScreenWidth() / 2 + 15 + 3 + 32 + 5;
                        baseY = getScreenHeight() / 2 - 10;
                        break;
                    case 3:
                        if (GameCanvas.isLandscape()) {
                            baseX = 10;
                            baseY = getScreenHeight() - 30;
                        } else {
                            baseX = getScreenWidth() / 2 - 16 - 5;
                            baseY = getScreenHeight() / 2 + 15 + 1;
                        }
                        break;
                }
                // In portrait every marker is raised by 8 pixels.
                g.drawImage(game.uiImages.image, baseX + offsetX, baseY + offsetY - (GameCanvas.isLandscape() ? 0 : 8), g.HCENTER | g.TOP);
            }
        }
    }
}
