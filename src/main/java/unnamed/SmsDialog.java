/*
 * Shows a full-screen message panel with scrollable text and two soft keys, then a sending screen
 * driven by SendState. open() stores the title and body and wraps them into line tables. Each
 * render() draws the screen for the current state and also reads keys, so input is handled while
 * drawing. In state 0, key -6 switches to state 1 and calls the host's openMenu(), while -7 closes
 * the dialog. In state 1, SendState is polled each frame, and keys call the host's onSendBack(),
 * closeMessage() or onSendSuccess().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * open() sets suspended, so GameCanvas2 sends frames to updateSuspended(). It also sets the
 * canvas inactive, which keeps the pause screen out while the dialog is up.
 */
public class SmsDialog 
{
    private GameCanvas gameContext;
    /**
     * Line tables in the format drawWrappedText() reads. bodyLines holds the body's table in state
     * 0 and the permission hint's table in state 1.
     */
    private byte[] titleLines;
    private byte[] bodyLines;
    private String title = null;
    private String body = "";
	private String permissionHint = "请检查手机，设置本程序允许发送短信。";
    /**
     * 0 draws the message panel and 1 the sending screen; render() draws nothing for any other
     * value.
     */
    private int state = 0;
    /**
     * Index of the first body line shown.
     */
    private int scroll = 0;
    /**
     * Animation counter from 0 to 10 for the waiting dots.
     */
    private int dotFrame = 0;
    public static int noKeyCode = -1;
    /**
     * The value 2 makes state 1 use drawSendResult(), which also checks SendState.progress; any
     * other value uses the status alone.
     */
    public static int modeSending = 1;

    public SmsDialog(GameCanvas game) 
    {
        gameContext = game;
    }

    /**
     * lines[0] is the line count and lines[1..] are line lengths; line k starts at the sum of the
     * earlier lengths. The last line runs to the end of the text, and lines are 24 px apart.
     */
    private void drawWrappedText(Graphics g, String text, int x, int y, int anchor, byte[] lines) 
    {
        int start = 0;
        int end = 0;
        for (int k = 0; k < lines[0]; k++) {
            if (k == 0) 
            {
                start = 0;
            } 
            else 
            {
                start += lines[k];
            }
            if (k + 1 >= lines[0]) 
            {
                end = text.length();
            } 
            else 
            {
                end = start + lines[k + 1];
            }
            if (end >= text.length()) 
            {
                end = text.length();
            }
            if (start < end) 
            {
                g.setFont(GameCanvas2.smallFont);
                g.drawString(text.substring(start, end), x, y + 24 * k, anchor);
            }
        }
    }
    
    public void onEnter() 
    {
    }

    public void onLeave() 
    {
    }

    public void open(String title, String body) 
    {
        this.title = title;
        this.body = body;
        dotFrame = 0;
        // Rewraps the text and clears scroll before the canvas is suspended.
        setState(0);
        GameCanvas2.setSuspended(true);
        GameCanvas2.setActive(false);
        scroll = 0;
    }

    private void setState(int state) 
    {
        this.state = state;
        switch (this.state) 
        {
        case 0:
            // Wraps to the screen width less 20 px: on a 240 px screen that is 220, with 10 as the
            // third argument.
            titleLines = TextWrapper.wrap(title, gameContext.getWidth() - 20, (gameContext.getWidth() - 20) / 22);
            bodyLines = TextWrapper.wrap(body, gameContext.getWidth() - 20, (gameContext.getWidth() - 20) / 22);
            scroll = 0;
            break;
        case 1:
            // Only bodyLines is replaced, so setState(0) must run again before state 0 is shown;
            // otherwise the body would be drawn with the hint's table.
            bodyLines = TextWrapper.wrap(permissionHint, gameContext.getWidth() - 20, (gameContext.getWidth() - 20) / 22);
            break;
        }
    }

    public void render() 
    {
        switch (state) 
        {
        case 0:
            // Drawing goes through GameCanvas2.graphics between beginDraw() and endDraw().
            gameContext.beginDraw();
        	drawPanel(GameCanvas2.graphics);
            gameContext.endDraw();
            break;
        case 1:
            gameContext.beginDraw();
            drawState(GameCanvas2.graphics);
            gameContext.endDraw();
            break;
        }
    }

    private void fillBackground(int color) 
    {
        GameCanvas2.graphics.setColor(color);
        GameCanvas2.graphics.fillRect(0, 0, gameContext.getWidth(), gameContext.getHeight());
    }

    private int mapSoftKey(int key) 
    {
    	// Keys are remapped only on touch devices: -1 or 50 becomes -3, -2 or 56 becomes -4, -3 or
    	// 52 becomes -2, and -4 or 54 becomes -1. Other codes pass through unchanged.
    	if(GameCanvas.isTouch()) 
    	{
            switch(key) 
            {
	            case -1:
	            case 50:
	                key = -3;
	                break;
	            case -2:
	            case 56:
	                key = -4;
	                break;
	            case -3:
	            case 52:
	                key = -2;
	                break;
	            case -4:
	            case 54:
	                key = -1;
	                break;
            }
        }
        return key;
    }

    private void drawPanel(Graphics g) 
    {
        fillBackground(0);
        int y = 32;
        g.setColor(0xffffff);
        g.drawLine(0, y - 3, gameContext.getWidth() - 1, y - 3);
        if (title.length() > 0) 
        {
            g.setColor(0xff0000);
            drawWrappedText(g, title, gameContext.getWidth() >> 1, y, 17, titleLines);
            // Each title line takes 24 px, plus a 10 px gap after the title: two lines move y from
            // 32 to 90.
            y += titleLines[0] * 24 + 10;
        }
        // The body area ends 32 px above the bottom. With height 320 and y at 90, h is 198, which
        // fits 8 whole rows, so a body of 10 lines scrolls.
        int h = gameContext.getHeight() - 32 - y;
        boolean scrolls = h / 24 < bodyLines[0];
        g.setColor(0xffffff);
        g.drawLine(0, y + h + 3, gameContext.getWidth() - 1, y + h + 3);
        // The clip height rounds down to whole rows (8 rows give 192 px), so no partial line shows
        // at the bottom.
        g.setClip(0, y, gameContext.getWidth(), h / 24 * 24);
        g.setColor(0xffffff);
        // Scrolling text is left-aligned at x = 5 (TOP|LEFT), while short text is centered
        // (TOP|HCENTER). Either is moved up 24 px per scrolled line.
        drawWrappedText(g, body, scrolls ? 5 : gameContext.getWidth() >> 1, y - scroll * 24, scrolls ? 20 : 17, bodyLines);
        g.setClip(0, 0, gameContext.getWidth(), gameContext.getHeight());
        if (scrolls) 
        {
            drawScrollBar(g, gameContext.getWidth() - 10, y, h, scroll, bodyLines[0]);
        }
        // Soft keys read lastInput, which lasts one frame, so they fire once per press. Scrolling
        // reads keyState and repeats while the key is down.
        switch (mapSoftKey(GameCanvas2.lastInput)) 
        {
        case -7:
            // Clears suspension and reactivates the canvas before the host closes the message.
            GameCanvas2.setSuspended(false);
            GameCanvas2.setActive(true);
            gameContext.closeMessage();
            break;
        case -6:
            // setState(1) rewraps bodyLines to the hint before the sending screen draws.
            setState(1);
            gameContext.openMenu();
            break;
        }
        switch (mapSoftKey(GameCanvas2.keyState)) 
        {
        case -2:
        case 56:
            // Scrolling stops once the last line reaches the last visible row: with 10 lines and 8
            // rows, scroll goes no higher than 2. On touch devices, after remapping, down comes
            // from -3 or 52 and up from -4 or 54.
            if (scroll + h / 24 < bodyLines[0]) 
            {
                scroll++;
            }
            break;
        case -1:
        case 50:
            if (scroll > 0) 
            {
                scroll--;
            }
            break;
        }
        gameContext.drawLeftKey("确定", 0xffffff, 0);
        gameContext.drawRightKey("取消", 0xffffff, 0);
    }
    
    /**
     * Handles statuses -1, 0 and 1; any other status leaves only the black background.
     */
    private void drawState(Graphics g) 
    {
        if(modeSending == 2) 
        {
            drawSendResult(g);
            return;
        }
        fillBackground(0);
        switch(SendState.status) 
        {
	        case -1:
	            g.setColor(0xffffff);
	            // The heading plus the hint lines form one block, centered vertically.
	            int h = (bodyLines[0] + 1) * 24;
	            int y = (gameContext.getHeight() - h) / 2;
	            g.drawString("\u53D1\u9001\u5931\u8D25\uFF01", gameContext.getWidth() >> 1, y, 17);
	            y += 24;
	            drawWrappedText(g, permissionHint, gameContext.getWidth() >> 1, y, 17, bodyLines);
	            gameContext.drawLeftKey("\u91CD\u8BD5", 0xffffff, 0);
	            gameContext.drawRightKey("\u8FD4\u56DE", 0xffffff, 0);
	            switch(mapSoftKey(GameCanvas2.lastInput)) 
	            {
		            // Both -6 and -5 call onSendBack(), while -7 leaves the dialog.
		            case -6:
		            case -5:
		                gameContext.onSendBack();
		                break;
		            case -7:
		                GameCanvas2.setSuspended(false);
		                GameCanvas2.setActive(true);
		                gameContext.closeMessage();
		                break;
	            }
	            break;
	        case 0:
	            g.setColor(0xffffff);
	            String s = "\u53D1\u9001\u4E2D";
	            // The dot count is dotFrame / 2, from 0 to 5. The counter wraps after 10, so one
	            // cycle lasts 11 frames.
	            for(int i = 0; i < dotFrame / 2; i++) 
	            {
	                s = new StringBuffer().append(s).append(".").toString();
	            }
	            g.drawString(s, (gameContext.getWidth() >> 1) - 44, gameContext.getHeight() / 2 - 22, 20);
	            dotFrame++;
	            if (dotFrame > 10) 
	            {
	                dotFrame = 0;
	            }
	            break;
	        case 1:
	            g.setColor(0xffffff);
	            g.drawString("\u53D1\u9001\u6210\u529F\uFF01", gameContext.getWidth() >> 1, (gameContext.getHeight() - 22) / 2, 17);
	            gameContext.drawLeftKey("\u7EE7\u7EED\u6E38\u620F", 0xffffff, 0);
	            switch(mapSoftKey(GameCanvas2.lastInput)) 
	            {
		            case -6:
		            case -5:
		                // The canvas is restored before onSendSuccess() is called.
		                GameCanvas2.setSuspended(false);
		                GameCanvas2.setActive(true);
		                gameContext.onSendSuccess();
		                break;
	            }
	            break;
        }
    }

    public void restart() 
    {
        setState(0);
    }

    /**
     * The thumb maps rows to pixels: with h 198, 10 rows, 8 visible and first row 2, the offset is
     * 39 and the length 158. The visible count is capped at the total, so the thumb never exceeds
     * h.
     */
    private void drawScrollBar(Graphics g, int x, int y, int h, int firstRow, int totalRows) 
    {
        int visibleRows = h / 24;
        g.setColor(11501077);
        g.drawRect(x, y, 6, h);
        g.setColor(11501077);
        int offset = (firstRow * h) / totalRows;
        int thickness = ((visibleRows > totalRows ? totalRows : visibleRows) * h) / totalRows;
        g.fillRect(x + 2, y + offset, 3, thickness);
    }

    private void drawSendResult(Graphics g)
    {
        fillBackground(0);
        // Waiting is checked first, so a 0 in either status or progress shows the dots even if the
        // other is -1. Failure needs a -1 in either one, success needs both at 1, and any other
        // pair draws only the background.
        if(SendState.status == 0 || SendState.progress == 0) 
        {
            g.setColor(0xffffff);
            String s = "\u53D1\u9001\u4E2D";
            for (int i = 0; i < dotFrame / 2; i++) 
            {
                s = new StringBuffer().append(s).append(".").toString();
            }
            g.drawString(s, gameContext.getWidth() >> 1, gameContext.getHeight() / 2 - 11, 17);
            dotFrame++;
            if (dotFrame > 10) 
            {
                dotFrame = 0;
            }
            return;
        }
        if(SendState.status == -1 || SendState.progress == -1) 
        {
            g.setColor(0xffffff);
            int h = (bodyLines[0] + 1) * 24;
            int y = (gameContext.getHeight() - h) / 2;
            g.drawString("\u53D1\u9001\u5931\u8D25\uFF01", gameContext.getWidth() >> 1, y, 17);
            y += 24;
            drawWrappedText(g, permissionHint, gameContext.getWidth() >> 1, y, 17, bodyLines);
            gameContext.drawLeftKey("\u91CD\u8BD5", 0xffffff, 0);
            gameContext.drawRightKey("\u8FD4\u56DE", 0xffffff, 0);
            switch(mapSoftKey(GameCanvas2.lastInput)) 
            {
	            case -6:
	            case -5:
	                gameContext.onSendBack();
	                break;
	            case -7:
	                GameCanvas2.setSuspended(false);
	                GameCanvas2.setActive(true);
	                gameContext.closeMessage();
	                break;
            }
            return;
        }
        if(SendState.status == 1 && SendState.progress == 1) 
        {
            g.setColor(0xffffff);
            g.drawString("\u53D1\u9001\u6210\u529F\uFF01", gameContext.getWidth() >> 1, (gameContext.getHeight() - 22) / 2, 17);
            gameContext.drawLeftKey("\u7EE7\u7EED\u6E38\u620F", 0xffffff, 0);
            switch (mapSoftKey(GameCanvas2.lastInput)) 
            {
            case -6:
            case -5:
                GameCanvas2.setSuspended(false);
                GameCanvas2.setActive(true);
                gameContext.onSendSuccess();
                break;
            }
        }
    }
}
