/*
 * Runs the game's frame loop on a full-screen canvas: run() asks for a repaint about every 70 ms
 * until requestStop, and each paint shows the pause screen, ticks a suspended state, steps the
 * startup logo sequence, or updates and draws the GameCanvas state machine. Key events land in
 * static fields, which paint hands on once per frame through lastInput and then clears. The static
 * drawing helpers use the Graphics stored for the current paint, so they work only inside paint.
 * The class also keeps the current sound clip and a 109-byte save block held in a record store,
 * read and written through packed position codes.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import game.Gamelet;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GameCanvas2 extends FullCanvas implements Runnable {
	public static final	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);	
	/**
	 * lastInput holds the key pressed since the previous frame for one frame; keyState keeps the
	 * last pressed key until a frame sees a release; idleFrames counts frames since the last key
	 * press.
	 */
	public static	int lastInput, keyState, releasedKey, idleFrames;		
	public static int frameCount=0;
	private static int currentKey;	
	// 0x0FFFFFFF marks "no key"
	private static	int NO_KEY= 0x0FFFFFFF; 
	/**
	 * Receives key events plus per-frame update, draw and resume calls.
	 */
	private static	GameCanvas stateMachine;
	private static boolean quitRequested;
	private static boolean paused;
	private static boolean active;
	private static boolean suspended;			
	public static Graphics graphics;
	/**
	 * Shared by every draw helper; created on the first paint around a 10x10 blank image.
	 */
	private static Sprite sprite;
	private Image logoImage;
	/**
	 * Startup sequence step; any negative value means loading is done and normal frames run.
	 */
	private int loadState = 0;
	/**
	 * Counts game frames modulo 20 so a garbage collection runs every 20th frame.
	 */
	private int gcTimer;	
	private static Image emptyImage = null;
	
    private static int[] buffer = null;
    
	private static int soundSlot=0;
	private static int soundVolume= 0xFF;
	private static SoundClip currentSound;
	/**
	 * Set only by looping playback, so resumeSound restarts loops but not one-shot clips.
	 */
	private static boolean soundPlaying;
	/**
	 * 0 turns all playback off; the value is also applied as the player volume.
	 */
	public static	int		soundLevel= 80;	
	
	private static Random random;
	
	public static boolean debugMode= false;
	public static boolean showFps= false;
	/**
	 * 109-byte save block; null until loadRecords succeeds, and every save accessor indexes it
	 * directly.
	 */
	private static	byte[] saveData;
	
	
	/**
	 * Hands itself to the state machine before any frame runs and seeds the random generator from
	 * the clock.
	 */
	public GameCanvas2() {
		super();
		stateMachine = new GameCanvas(this);
		lastInput = NO_KEY;
		keyState = NO_KEY;
		releasedKey = NO_KEY;
		currentKey = NO_KEY;
		idleFrames = 0;
		quitRequested = false;
		random = new Random(System.currentTimeMillis());
		active = true;	
	}
	
	
	public static void requestStop() {
		quitRequested = true;
	}
	
	/**
	 * Yields in a busy wait for the rest of each 70 ms slot; an exception ends the loop just like
	 * a stop request, and in both cases the MIDlet is destroyed.
	 */
	public synchronized void run() {
		try {
			while( !quitRequested ) {
				long delay = System.currentTimeMillis() + 70;
				repaint();
				while( delay > System.currentTimeMillis() )Thread.yield();
				
			}
			
		} catch( Exception e ) {}
		Gamelet.instance.notifyDestroyed();
	}

	

	/**
	 * Does nothing; in this class a pause set by hideNotify is lifted by the resume key in paint
	 * or by setActive(true).
	 */
	public void showNotify() 
	{		
	}

	/**
	 * Restarts a looping sound only when leaving a pause, but always lets the state machine react.
	 */
	protected static void resumeGame() 
	{
		if( paused ) 
		{
			resumeSound();
		}
		paused = false;
		if( stateMachine != null )
			stateMachine.onResume();
	}

	/**
	 * Turning active back on ends a pending pause at once; while inactive, paint ignores the pause
	 * flag.
	 */
	public static void setActive(boolean on) 
	{
		active = on;
		if (on && paused)
			resumeGame();
	}
	
	/**
	 * While set, paint calls only the state machine's suspended update and skips the normal update
	 * and draw.
	 */
	public static void setSuspended(boolean on) 
	{
		suspended = on;
	}
	
	public void hideNotify() 
	{
		paused = true;
	}
	
	/**
	 * Records the key for the next frame and resets the idle counter before the state machine sees
	 * it.
	 */
	protected void keyPressed(int code) 
	{
		currentKey = code;
		keyState = code;
		idleFrames = 0;
		stateMachine.onKeyPressed(code);
	}

	protected void keyReleased(int keyCode) 
	{
		releasedKey = keyCode;
		stateMachine.onKeyReleased(keyCode);
	}
	
	public void paint(Graphics g) 
	{		
		// The helpers read this static, so it is only valid until the end of paint, where it is
		// cleared.
		graphics = g;
		if (sprite == null) {
			blankImage = Image.createImage( 10, 10 );
			sprite = new Sprite( blankImage );
		}
		// Assumes a fixed 240x320 screen; fillScreen and the logo position use the same size.
		graphics.setClip(0, 0, 240, 320);	        
		graphics.setFont( smallFont );			
		// Key code -6 resumes; all pending key state is dropped so the press that resumes never
		// reaches the game.
		if ( paused && active) {
			GameCanvas.drawPaused();
		    if (currentKey == -6) resumeGame();
		    currentKey = NO_KEY;
		    releasedKey = NO_KEY;
			keyState = NO_KEY;
			return;
		}else if( suspended ) 
		{
			
			// Suspended frames still consume the key and age idleFrames.
			lastInput = currentKey;
			currentKey = NO_KEY;
			stateMachine.updateSuspended();
			++idleFrames;
			if( releasedKey != NO_KEY) {
				releasedKey = NO_KEY;
				keyState = NO_KEY;
			}
			return;
		}
		
		if(loadState < 0)
		{	
				// Update runs before the new key moves into lastInput, so update sees last frame's
				// value and draw sees this frame's.
				stateMachine.update();
				lastInput = currentKey;
				currentKey = NO_KEY;
				stateMachine.draw(graphics);
				++idleFrames;
				// keyState is held until a release is seen; then both are cleared on the same
				// frame.
				if( releasedKey != NO_KEY) {
					releasedKey = NO_KEY;
					keyState = NO_KEY;
				}
				++gcTimer;
				gcTimer = gcTimer % 20;
				if(gcTimer == 0)
					System.gc();
		}		
		else
		{
			// Errors are logged with the current step, and loadState is unchanged, so the same
			// step runs again next frame.
			try{
				updateLogo();
			}catch(Exception e){
				Logger.log("Loading Err @ "+loadState);
				Logger.log(e);
			}			
			currentKey = NO_KEY;
		}
		graphics = null;
	}
	
	/**
	 * Steps once per frame: 0 goes to 10, which sets logoTimer to 5 and moves to 1; state 1 counts
	 * logoTimer down over six frames (5 to -1), then 20 and then 2; state 2 raises loadProgress
	 * until it equals 10, then frees the logo, selects state 0 and makes loadState negative.
	 */
	private void updateLogo() {

		// The logo is read once from the first record of the logo bank, and its stream is closed
		// right away.
		if (logoImage==null) {
			ImageBank imgBank = new ImageBank("logo", 0, 0);
			logoImage = imgBank.loadNextImage();
			imgBank.closeStream();
			imgBank = null;
		}
		fillScreen( 0x00FFFFFF );
		fillScreen( 0x00FFFFFF );
		graphics.drawImage(logoImage, 120, 160, Graphics.VCENTER|Graphics.HCENTER);
		switch (loadState) {
			case 0 :
					loadState = 10;
					break;
			case 1 : 
				GameCanvas.logoTimer--;
				if (GameCanvas.logoTimer<0) loadState = 20;
				break;
			case 2 :
					GameCanvas.loadProgress++;
					if (GameCanvas.loadProgress == 10) {
							logoImage = null;
							System.gc();
							GameCanvas.setState(0);
							loadState = -100;
					}
					break;				
			case 10 :
					GameCanvas.logoTimer = 5;
					loadState = 1; break;
			case 20: loadState = 2;
		}
	}
	
	public static void fillScreen(int rgb) {
		graphics.setColor( rgb );
		graphics.fillRect( 0, 0, 240, 320);
	}
	


	private static Image blankImage;

	/**
	 * Converts the anchor to a top-left corner from the untransformed size, e.g. HCENTER|VCENTER
	 * for a 20x10 image at (100,50) paints from (90,45); afterwards the shared sprite goes back to
	 * the blank image with no transform.
	 */
	public static void drawSprite( Image img, int x, int y, int align,
			int transform) {

		int width = img.getWidth();
		int height = img.getHeight();
		int cx = x;
		int cy = y;

		switch (align & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
		case Graphics.RIGHT:
			cx -= width;
			break;
		case Graphics.HCENTER:
			cx -= width >> 1;
			break;
		}
		switch (align & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) {
		case Graphics.BOTTOM:
			cy -= height;
			break;
		case Graphics.VCENTER:
			cy -= height >> 1;
			break;
		}
		sprite.setImage(img, width, height);

		sprite.setTransform(transform);
		sprite.setPosition(cx, cy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);

	}

	public static void drawSpriteDefault(Image img, int x, int y, int transform) {
		drawSprite(img, x, y, Graphics.TOP | Graphics.LEFT, transform);

	}

	/**
	 * Same anchoring as drawSprite, but always painted mirrored.
	 */
	public static void drawSpriteFlipped(Image img, int x, int y, int align) {

		int width = img.getWidth();
		int height = img.getHeight();
		int cx = x;
		int cy = y;
		sprite.setImage(img, width, height);
		switch (align & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
		case Graphics.RIGHT:
			cx -= width;
			break;
		case Graphics.HCENTER:
			cx -= width >> 1;
			break;
		}
		switch (align & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) {
		case Graphics.BOTTOM:
			cy -= height;
			break;
		case Graphics.VCENTER:
			cy -= height >> 1;
			break;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(cx, cy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);

	}
	
	/**
	 * Same anchoring, painted with TRANS_MIRROR_ROT180, which flips the image vertically.
	 */
	public static void drawSpriteRotated(Image img, int x, int y, int align) {

		int width = img.getWidth();
		int height = img.getHeight();
		int cx = x;
		int cy = y;
		sprite.setImage(img, width, height);
		switch (align & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
		case Graphics.RIGHT:
			cx -= width;
			break;
		case Graphics.HCENTER:
			cx -= width >> 1;
			break;
		}
		switch (align & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) {
		case Graphics.BOTTOM:
			cy -= height;
			break;
		case Graphics.VCENTER:
			cy -= height >> 1;
			break;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(cx, cy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);

	}

	/**
	 * The clip becomes current and is marked looping only if prepare and start both succeed;
	 * playback errors are swallowed.
	 */
	public static void playSound(SoundClip s) {
		if (soundLevel == 0) return;
		stopSound();
		try 
		{
			// A null clip still silences the current sound, because stopSound has already run.
			if (s == null) return;
			if( s.prepare() && s.playLoop()) 
			{
				currentSound = s;
				soundPlaying= true;
			}
		} 
		catch( Exception e ) 
		{
		}
	}
	
	/**
	 * Restarts the current clip through a fresh prepare only if it was looping.
	 */
	private static void resumeSound() 
	{
		if (soundLevel == 0) return;
		if (currentSound== null) return;
		if (soundPlaying) playSound(currentSound);
	}

	/**
	 * soundPlaying stays false after stopSound, so pause and resume do not restart a one-shot
	 * clip.
	 */
	public static void playSoundOnce(SoundClip s) {
		if (soundLevel == 0) return;
		stopSound();
		try 
		{
			if (s == null) return;
			if( s.prepare() && s.playOnce()) 
			{
				currentSound = s;
			}
		} 
		catch( Exception e ) 
		{
		}
	}
	
	/**
	 * Stop errors are ignored; the clip reference is dropped either way.
	 */
	public static void stopSound() 
	{
		if( currentSound != null) 
		{
			
			try 
			{
				currentSound.stop();
			} 
			catch( Exception e ) 
			{
			}
			currentSound = null;
		}
		soundPlaying= false;
	}
	

	/**
	 * Result lies in min..max inclusive, e.g. (3,5) yields 3, 4 or 5; max must be at least min.
	 */
	public static int randomInt(int min, int max){
		return java.lang.Math.abs(random.nextInt()) % (max - min + 1) + min;
	}
	

	/**
	 * e.g. value 4, max 5: 5 reaches max, so reset gives 0 and no reset clamps to 4.
	 */
	public static int wrapIncrement( int value, int max, boolean reset )
	{
			
		if( ++value >= max ) {
			value = reset ? 0 : max - 1;
		}
		return value;
		
	}

	/**
	 * e.g. value 0, max 5: -1 is below 0, so reset wraps to 4 and no reset clamps to 0.
	 */
	public static int wrapDecrement( int value, int max, boolean reset )
	{
		if( --value < 0) {
			value =  reset ? max - 1 : 0;
		}
		
		return value;
	
		
	}

	/**
	 * Overwrites record 1 with saveData, so loadRecords must have run first to create both the
	 * record and the buffer; failures are logged and the store is closed where possible.
	 */
	public static void saveRecords(){
		Logger.log("RMS ---- SaveFile ");
		RecordStore thisStore = null;		
		try {
			thisStore = RecordStore.openRecordStore("LordMM_v6", true);
			
			if(thisStore == null) return;
			thisStore.setRecord(1, saveData, 0, saveData.length);			
			
			if( thisStore != null) {
				thisStore.closeRecordStore();
			}
		} catch (Exception e) { Logger.log(e);
			try { thisStore.closeRecordStore(); } catch (Exception ce) {}
		}
		thisStore = null;
		Logger.log("RMS ---- SaveFile END");
	}
	
	
	/**
	 * On first run the store is empty, so a zeroed 109-byte block is added and becomes record 1,
	 * as RMS numbers records from 1; otherwise record 1 is read back.
	 */
	public static void loadRecords(){
		Logger.log("RMS ---- LoadData");
		RecordStore thisStore = null;
		try {
			thisStore = RecordStore.openRecordStore("LordMM_v6", true);
			
			if(thisStore == null) return;
			if(thisStore.getNumRecords() == 0){
				Logger.log("RMS ---- LoadData: FirstRun");
				saveData = null;
				saveData = new byte[109];
				thisStore.addRecord(saveData, 0, saveData.length);
			}else{
				saveData = null;
				saveData = thisStore.getRecord(1);
			}			
			if( thisStore != null) {
				thisStore.closeRecordStore();
			}
		} catch (Exception e) { Logger.log(e);
			try { thisStore.closeRecordStore(); } catch (Exception ce) {}
		}
		thisStore = null;
		Logger.log("RMS ---- LoadData END");
	}
	
	/**
	 * packed holds a byte position above its low 4 bits; positions from 109 up read as 0.
	 */
	public static byte readSaveByte( int packed )
	{
		// e.g. packed 0x52 reads byte 5; the low nibble is ignored here.
		int pos= packed >> 4;
		
		if (pos<109)
			return saveData[pos];
		else
			return 0;
	}
	
	/**
	 * Reads bLen bytes low byte first from entry index, e.g. packed 0x52 with index 1 reads bytes
	 * 7 and 8; bytes past 108 are dropped.
	 */
	public static int readSaveValue( int packed, int index )
	{
		int result= 0;
		int bLen= packed & 0xF;
		int pos= (packed >> 4)+(index*bLen);
		
		if (pos>=109) return 0;
		
		for(int i=0; pos<109 && i<bLen; i++, pos++)
		{
			result |= (0xFF & saveData[pos]) << (i<<3);
		}
		
		return result;
	}
	

	
	/**
	 * Writes one byte at packed >> 4; positions from 109 up are ignored.
	 */
	public static void writeSaveByte( byte value, int packed )
	{
		int pos= packed >> 4;
		
		if (pos<109)saveData[pos]= value;
	}
	
	/**
	 * Stores value low byte first in the layout readSaveValue reads, e.g. 0x1234 with packed 0x52
	 * and index 0 sets byte 5 to 0x34 and byte 6 to 0x12; value bytes beyond the length and
	 * positions past 108 are dropped.
	 */
	public static void writeSaveValue( int value, int packed, int index)
	{
		int bLen= packed & 0xF;
		int pos= (packed >> 4)+(index*bLen);
		
		if (pos>=109) return;		

		for(int i=0; pos<109 && i<bLen; i++, pos++)
		{
			saveData[pos] = (byte)(0xFF & (value));
			value >>= 8;
		}
	}

}
