/*
 * Drives the game as a full-screen 240x320 canvas. run() repaints about every 70 ms on its own
 * thread. Each frame, paint() picks one of four modes: a pause screen, a busy tick with no
 * drawing, the logo loading sequence, or the normal update-and-render pass handed to GameLogic.
 * Key events land in static fields; paint() latches them once per frame and clears them after a
 * release. Static helpers share the Graphics stored by paint(), one reusable Sprite, one current
 * SoundPlayer and a 109-byte save buffer kept in a record store.
 */
package unnamed;

import game.Gamelet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements Runnable
{
    public static final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Key pressed since the previous frame, latched by paint() for one frame only.
     */
    public static int keyHeld;
    /**
     * Last pressed code; paint() keeps it until a release arrives, then clears both fields
     * together.
     */
    public static int keyPressed;
    public static int keyReleased;
    /**
     * Frames since the last key press.
     */
    public static int idleFrames;
    public static int loadFrames = 0;
    private static int keyCode;
    private static GameLogic logic;
	/**
	 * Sentinel for "no key"; every key field is reset to it.
	 */
	private static int noKey = 0xfffffff;
    private static boolean exitRequested;
    private static boolean paused;
    private static boolean active;
    private static boolean busy;
    /**
     * Loading-sequence step; any negative value means loading is finished.
     */
    private int loadStep = 0;
    public static Graphics graphics;
    private static Sprite sprite;
    private static Image spriteImage;
    /**
     * Counts normal frames 0 to 19 so that garbage collection is forced on every 20th one.
     */
    private int gcTimer;
    private Image logoImage;
    private static Image nullImage = null;
    private static int[] intBuffer = null;
    private static int pixelOffset = 0;
    private static int alpha = 255;
    private static SoundPlayer currentSound;
    /**
     * True only while looping music from playMusic() is current, so resuming restarts music but
     * never a one-shot effect.
     */
    private static boolean soundPlaying;
    public static int soundVolume = 100;
    private static Random random;
    public static boolean primaryOption = false;
    public static boolean secondaryOption = false;
    private static byte[] saveData;

    public MainCanvas() 
    {
        logic = new GameLogic(this);
        keyHeld = noKey;
        keyPressed = noKey;
        keyReleased = noKey;
        keyCode = noKey;
        idleFrames = 0;
        exitRequested = false;
        setFullScreenMode(true);
        random = new Random(System.currentTimeMillis());
        active = true;
    }

    public static void requestExit()
    {
        exitRequested = true;
    }

    public synchronized void run()
    {
        try {
            while(!exitRequested) 
            {
                // The deadline is set before drawing, so a frame that runs past 70 ms goes
                // straight into the next one with no wait.
                long nextFrame = System.currentTimeMillis() + 70L;            
                repaint();
                serviceRepaints();
                while(nextFrame > System.currentTimeMillis()) 
                {
                    Thread.yield();
                }
            }
        }
        catch(Exception exception) 
        {
        }
        // Any exception ends the loop silently, and the MIDlet is destroyed either way.
        Gamelet.instance.notifyDestroyed();
    }

    public void showNotify() 
    {
    }

    protected static void resume() 
    {
        // Music restarts only if the canvas had been hidden; GameLogic is told to resume in both
        // cases.
        if (paused)
        {
            resumeMusic();
        }
        paused = false;
        if (logic != null)
        {
            logic.onResume();
        }
    }

    public static void setActive(boolean flag) 
    {
        active = flag;
        // Re-activating a hidden canvas resumes at once instead of waiting for the pause-screen
        // key.
        if (flag && paused)
        {
            resume();
        }
    }

    public static void setBusy(boolean flag) 
    {
        busy = flag;
    }

    public void hideNotify() 
    {
        // showNotify() does not clear this, so the game stays paused until key -6 on the pause
        // screen or setActive(true).
        paused = true;
    }

    protected void keyPressed(int code) 
    {
        keyCode = code;
        keyPressed = code;
        idleFrames = 0;
        logic.onKeyDown(code);
    }

    protected void keyReleased(int code) 
    {
        keyReleased = code;
        logic.onKeyUp(code);
    }

    public void paint(Graphics g) 
    {
        graphics = g;
        if (sprite == null) 
        {
            // A 10x10 placeholder gives the shared sprite something to hold between draws.
            spriteImage = Image.createImage(10, 10);
            sprite = new Sprite(spriteImage);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(smallFont);
        // While paused and active, only the pause screen runs; key -6 resumes. All key fields are
        // cleared so presses made while paused never reach the game.
        if (paused && active) 
        {
            GameLogic.onPause();
            if (keyCode == -6) 
            {
                resume();
            }
            keyCode = keyPressed = keyReleased = noKey;
            return;
        } 
        else if (busy) 
        {
            // Busy mode only ticks GameLogic with no update or render, but keys are still latched
            // and cleared as usual.
            keyHeld = keyCode;
            keyCode = noKey;
            logic.tick();
            idleFrames++;
            if (keyReleased != noKey) 
            {
            	keyReleased = keyPressed = noKey;
            }
            return;
        } 
        else if (loadStep < 0) 
        {
            // update() runs before keyHeld is refreshed, so during update keyHeld still holds the
            // previous frame's code, while render() sees the new one.
            logic.update();
            keyHeld = keyCode;
            keyCode = noKey;
            logic.render(graphics);
            idleFrames++;
            if (keyReleased != noKey) 
            {
            	keyReleased = keyPressed = noKey;
            }
            gcTimer++;
            // At 70 ms per frame, this forces a collection roughly every 1.4 s.
            gcTimer %= 20;
            if (gcTimer == 0) 
            {
            	System.gc();
            }
        } 
        else 
        {
            try 
            {
            	drawLoading();
            }
            catch(Exception exception) 
            {
                GameLog.log(new StringBuffer().append("Loading Err @ ").append(loadStep).toString());
                GameLog.log(exception);
            }
            // Keys pressed during loading are dropped.
            keyCode = noKey;
        }
        graphics = null;
    }

    private void drawLoading() 
    {
        if(this.logoImage == null) 
        {
            // preloadIndex 0 means streaming mode, so loadImage() decodes entry 0 straight from
            // the stream before the file is closed.
            BinFile binfile = new BinFile("logo", 0, 0);
            logoImage = binfile.loadImage();
            binfile.close();
            binfile = null;
        }
        fillScreen(0xffffff);
        fillScreen(0xffffff);
        // Anchor 2|1 is VCENTER|HCENTER, which centers the logo on the 240x320 screen.
        graphics.drawImage(logoImage, 120, 160, 2 | 1);
        // Step 0 goes to 10. Step 10 sets introTimer to 5 and goes to 1. Step 1 counts it down and
        // leaves once it drops below 0, after six frames. Step 20 goes to 2. Step 2 raises
        // fadeCount until it is exactly 10, then frees the logo, starts screen 0 and makes
        // loadStep negative, which switches paint() to the game branch.
        switch(loadStep) 
        {
	        case 0: 
	        	loadStep = 10;
	            break;
	        case 1: 
	        	GameLogic.introTimer--;
	            if(GameLogic.introTimer < 0) 
	            {
	            	loadStep = 20;
	            }            
	            break;
	        case 2:
	        	GameLogic.fadeCount++;
	            if (GameLogic.fadeCount == 10) 
	            {
	                logoImage = null;
	                System.gc();
	                logic.startScreen(0);
	                loadStep = -100;
	            }
	            break;
	        case 10:
	        	GameLogic.introTimer = 5;
	            loadStep = 1;
	            break;
	        case 20:
	        	loadStep = 2;
	            break;
        }
    }

    public static void fillScreen(int color) 
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Sprite has no anchor, so the position is shifted by hand using the Graphics anchor bits.
     * Mask 0xd keeps HCENTER, LEFT and RIGHT; mask 0x32 keeps VCENTER, TOP and BOTTOM. A 40x20
     * image at (100,100) with HCENTER|BOTTOM lands at (80,80). Combinations such as LEFT|RIGHT
     * match no case and leave the point as is.
     */
    public static void drawSprite(Image image, int x, int y, int anchor, int transform) 
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        switch(anchor & 0xd) 
        {
	        case 1: 
	        	drawX -= width >> 1;
	            break;
	        case 8:
	        	drawX -= width;
	            break;
        }
        switch(anchor & 0x32) 
        {
	        case 2: 
	        	drawY -= height >> 1;
	            break;
	        case 32:
	        	drawY -= height;
	            break;
        }
        sprite.setImage(image, width, height);
        sprite.setTransform(transform);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        // Restoring the placeholder drops the shared sprite's reference to the caller's image and
        // resets the transform for the next draw.
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteDefault(Image image, int x, int y, int transform) 
    {
        // 20 is TOP|LEFT, so (x, y) is the top-left corner.
        drawSprite(image, x, y, 20, transform);
    }

    public static void drawSpriteMirrored(Image image, int x, int y, int anchor) 
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        sprite.setImage(image, width, height);
        switch(anchor & 0xd) 
        {
	        case 1: 
	        	drawX -= width >> 1;
	            break;
	        case 8:
	        	drawX -= width;
	            break;
        }
        switch(anchor & 0x32) 
        {
	        case 2: 
	        	drawY -= height >> 1;
	            break;
	        case 32:
	        	drawY -= height;
	            break;
        }
        // Transform 2 is Sprite.TRANS_MIRROR, a left-right mirror, which keeps the width and
        // height used for the anchor shift.
        sprite.setTransform(2);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteFlipped(Image image, int x, int y, int anchor) 
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        sprite.setImage(image, width, height);
        switch(anchor & 0xd) 
        {
	        case 1:
	        	drawX -= width >> 1; 
	            break;
	        case 8:
	        	drawX -= width;
	            break;
        }
        switch(anchor & 0x32) 
        {
	        case 2:
	        	drawY -= height >> 1; 
	            break;
	        case 32:
	        	drawY -= height;
	            break;
        }
        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the image top to bottom.
        sprite.setTransform(1);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void playMusic(SoundPlayer soundplayer) 
    {
        // At volume 0, nothing plays and the current sound is not stopped either.
        if (soundVolume == 0) 
        {
            return;
        }
        // Stopping first keeps only one sound running. A failed prepare or start leaves nothing
        // current, and exceptions are swallowed.
        stopMusic();
        try 
        {
            if (soundplayer == null) 
            {
                return;
            }
            if (soundplayer.prepare() && soundplayer.playLoop()) 
            {
                currentSound = soundplayer;
                soundPlaying = true;
            }
        } 
        catch (Exception exception) 
        {
        }
    }

    private static void resumeMusic() 
    {
        if (soundVolume == 0)
        {
            return;
        }
        if (currentSound == null)
        {
            return;
        }
        if (soundPlaying)
        {
            // The player was passed in as the argument, so playMusic() clearing currentSound does
            // not lose it; the same player is stopped, deallocated and prefetched again.
            playMusic(currentSound);
        }
    }

    public static void playEffect(SoundPlayer soundplayer)
    {
        if (soundVolume == 0)
        {
            return;
        }
        stopMusic();
        try 
        {
            if (soundplayer == null)
            {
                return;
            }
            if (soundplayer.prepare() && soundplayer.playOnce()) 
            {
                // soundPlaying stays false, so resumeMusic() will not replay a finished effect.
                currentSound = soundplayer;
            }
        } 
        catch (Exception exception) 
        {
        }
    }

    public static void stopMusic()
    {
        if (currentSound != null)
        {
            try 
            {
                currentSound.stop();
            }
            catch (Exception exception) 
            {
            }
            currentSound = null;
        }
        soundPlaying = false;
    }

    public static int randomInt(int min, int max) 
    {
        // The result lies in min to max inclusive: for min 3 and max 5, the remainder 0 to 2 plus
        // 3 gives 3 to 5.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static int nextIndex(int index, int count, boolean wrap) 
    {
        // Past the end, the index wraps to 0 or sticks at count - 1: with count 4, index 3 becomes
        // 0 with wrap and stays 3 without.
        if (++index >= count) 
        {
            index = ((wrap) ? 0 : count - 1);
        }
        return index;
    }

    public static int prevIndex(int index, int count, boolean wrap) 
    {
        // Below zero, the index wraps to count - 1 or sticks at 0.
        if (--index < 0) 
        {
            index = ((wrap) ? count - 1 : 0);
        }
        return index;
    }

    /**
     * Writes the in-memory buffer over record 1, which requires loadData() to have created the
     * buffer and the record first.
     */
    public static void saveData() 
    {
        GameLog.log("RMS ---- SaveFile ");
        RecordStore recordstore = null;
        try 
        {
            recordstore = RecordStore.openRecordStore("LordMM_v6", true);
            if (recordstore == null)
            {
                return;
            }
            recordstore.setRecord(1, saveData, 0, saveData.length);
            if(recordstore != null) 
            {
                recordstore.closeRecordStore();
            }
        } 
        catch (Exception exception) 
        {
            GameLog.log(exception);
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception closeException) {
            }
        }
        recordstore = null;
        GameLog.log("RMS ---- SaveFile END");
    }

    public static void loadData() 
    {
        GameLog.log("RMS ---- LoadData");
        RecordStore recordstore = null;
        try 
        {
            recordstore = RecordStore.openRecordStore("LordMM_v6", true);
            if (recordstore == null) 
            {
                return;
            }
            if (recordstore.getNumRecords() == 0) 
            {
                GameLog.log("RMS ---- LoadData: FirstRun");
                saveData = null;
                saveData = new byte[109];
                // In a new store, the first added record gets ID 1, which every later load and
                // save uses; the buffer starts out all zeros.
                recordstore.addRecord(saveData, 0, 109);
            } 
            else 
            {
                saveData = null;
                saveData = recordstore.getRecord(1);
            }
            if(recordstore != null) 
            {
                recordstore.closeRecordStore();
            }
        } 
        catch(Exception exception) 
        {
            GameLog.log(exception);
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception closeException) {
            }
        }
        recordstore = null;
        GameLog.log("RMS ---- LoadData END");
    }

    /**
     * Only packed >> 4 is used here and the width bits are ignored. Offsets at or past 109 read as
     * 0.
     */
    public static byte getSaveByte(int packed) 
    {
        int pos = packed >> 4;
        if (pos < 109) 
        {
            return saveData[pos];
        }
        return 0;
    }

    // packed: upper bits hold the start offset, lower 4 bits the field width in bytes (little-endian)
    public static int getSavePacked(int packed, int id) 
    {
        int ret = 0;
        int width = packed & 0xf;
        // Fields of the same width follow one another: packed 0x52 with id 3 starts at byte 5 + 2
        // * 3 = 11 and returns byte 11 plus byte 12 shifted left by 8. Bytes past 109 are dropped,
        // so a field crossing the end keeps only its leading bytes.
        int offset = (packed >> 4) + width * id;
        if(offset >= 109)
        {
        	return 0;
        }
        int i = offset;
        for (int j = 0; i < 109 && j < width; ++j, ++i) 
        {
        	ret |= (0xff & saveData[i]) << (j << 3);
        }    
        return ret;
    }

    public static void setSaveByte(byte value, int packed) 
    {
        // Changes only the buffer; nothing is stored until saveData().
        int pos = packed >> 4;
        if(pos < 109) 
        {
        	saveData[pos] = value;
        }
    }

    public static void setSavePacked(int value, int packed, int id) 
    {
        int width = packed & 0xf;
        int offset = (packed >> 4) + width * id;
        if (offset >= 109) 
        {
            return;
        }
        int i = offset;
        // Writes the low byte first to match getSavePacked(): 0x1234 in a 2-byte field becomes
        // 0x34 then 0x12. Bits beyond the width are discarded.
        for (int j = 0; i < 109 && j < width; ++j, ++i) 
        {
            saveData[i] = (byte)(0xff & value);
            value >>= 8;
        }
    }
}
