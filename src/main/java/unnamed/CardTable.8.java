/*
 * Loads and animates three layered sprite figures (left, middle and right) and also draws a small
 * indicator, a one-shot effect and a clamped gauge. loadActData reads one side's frames from
 * actFile into that side's id, flag and offset arrays. It takes the file number and frame count
 * from getFrameParams, whose file number depends on the loadingMiddle flag that loadActData sets
 * first. drawFrames then draws the current frame part by part, taking each image from the side's
 * own bank or from eeFile depending on getActOffset. It steps the frame with a tick counter that
 * holds each frame for two or three calls. A side must be loaded before it is drawn, because
 * drawFrames indexes the arrays loadActData fills, and actChanged lets a caller detect when a
 * side's state differs from the last one seen.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {

	public int nextState = -1;
   public int previousState=-1;
	public int offsetX;
	public GameView board;
	public int leaderRank = 0;
	public int spiritGauge = 0;
	public boolean[] cardSelected = new boolean[15];
	public boolean blinking = false;
	/**
	 * Each side's own image sheet; drawFrames reads part ids below that side's getActOffset count
	 * from it.
	 */
	private BinFile leftBank;
	private BinFile rightBank;
	private BinFile middleBank;
	/**
	 * Image sheet shared by all three sides for the higher part ids.
	 */
	private BinFile eeFile;
	/**
	 * Holds the frame layouts; loadActData seeks to the file number in getFrameParams entry [2]
	 * and closes the file after reading.
	 */
	private BinFile actFile;

	public boolean[] enabled;
	/**
	 * These values are passed as the group argument of getFrameParams and getActOffset, so the
	 * middle side uses group 2 and the right side group 1. drawFrames, actChanged and loadActData
	 * number the sides themselves as 0 left, 1 middle, 2 right.
	 */
	public static int seatLeft = 0;
	public static int RIGHT = 1;
	public static int CENTER_SLOT = 2;
	/**
	 * Current frame per side; loadActData uses it as its loop counter and sets it back to 0, and
	 * drawFrames advances it.
	 */
	private int leftFrame;
	private int middleFrame;
	private int rightFrame;
	/**
	 * Act index per side, read by getFrameParams as 0 to 4, where 0 and 1 give the same entry.
	 */
	private int leftAct = 0;
	private int middleAct = 0;
	private int rightAct = 0;
	/**
	 * All three previous states start at 0, so actChanged reports no change for a first state of
	 * 0.
	 */
	private int leftPrevState = leftAct;
	private int rightPrevState = middleAct;
	private int middlePrevState = rightAct;

	/**
	 * Call counters that pace frame changes in drawFrames.
	 */
	private int leftTick;
	private int rightTick;
	private int middleTick;
	GameCore game;
	/**
	 * Per-frame, per-part layout filled by loadActData: image id, flag bits, and x and y offsets.
	 * The outer arrays must already have at least as many rows as the act's frame count, which is
	 * at most 7, before loading.
	 */
	private byte[][] leftImageIds;
	private byte[][] leftFlags;
	private short[][] leftOffsetX;
	private short[][] leftOffsetY;
	private byte[][] middleImageIds;
	private byte[][] middleFlags;
	private short[][] middleOffsetX;
	private short[][] middleOffsetY;
	private byte[][] rightImageIds;
	private byte[][] rightFlags;
	private short[][] rightOffsetX;
	private short[][] rightOffsetY;
	/**
	 * Set by loadActData; for groups 0 and 3 to 11 it selects act file numbers four above the ones
	 * used otherwise.
	 */
	boolean loadingMiddle = false;
	/**
	 * Cycles 0 to 3 in drawIndicator.
	 */
	private int iconFrame = 0;
	/**
	 * While set, drawEffect draws and advances effectFrame, and it clears itself after seven
	 * calls.
	 */
	private boolean effectActive = false;
	private int effectFrame = 0;
	
	// [0] frame count, [1] loop start frame, [2] act data file index, [3] and [4] extra values
	private int[] getFrameParams(int group, int index) {
		// Entries not set stay 0: a group outside 0 to 11 gives all zeros, and an index outside 0
		// to 4 in a known group leaves [0] to [2] at 0 while [3] and [4] are still set.
		int[] parms = new int[5];
		switch (group) {
		case 0:
			switch(index)
			{
			// Index 0 and 1 share a single-frame entry looping from frame 0, in every group.
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 4 : 0;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 5 : 1;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 6 : 2;
				break;
			case 4:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 7 : 3;
				break;
			}
			parms[3] = 7;
			parms[4] = 0;
			break;
		case 1:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				// Both branches name the same file, so loadingMiddle has no effect for groups 1 and 2.
				parms[2] = loadingMiddle ? 8 : 8;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 9 : 9;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 10 : 10;
				break;
			case 4:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 11 : 11;
				break;
			}
			parms[3] = 1;
			parms[4] = 0;
			break;
		case 2:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 12 : 12;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 13 : 13;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 14 : 14;
				break;
			case 4:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 15 : 15;
				break;
			}
			parms[3] = 5;
			parms[4] = 0;
			break;
		case 3:
			// For groups 3 to 11 the file number is 8 times the group minus 8 for index 0 or 1,
			// plus 1, 2 or 3 for index 2, 3 or 4, and 4 more when loadingMiddle is set; for
			// example group 5, index 3 with loadingMiddle gives 32 + 2 + 4 = 38.
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 20 : 16;
				break;
			case 2:
				parms[0] = 5;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 21 : 17;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 22 : 18;
				break;
			case 4:
				parms[0] = 4;
				// After the last of the four frames drawFrames goes back to frame 2, so the
				// sequence runs 0, 1, 2, 3, 2, 3 and so on.
				parms[1] = 2;
				parms[2] = loadingMiddle ? 23 : 19;
				break;
			}
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 4:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 28 : 24;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 29 : 25;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 30 : 26;
				break;
			case 4:
				parms[0] = 3;
				parms[1] = 1;
				parms[2] = loadingMiddle ? 31 : 27;
				break;
			}			
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 5:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 36 : 32;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 37 : 33;
				break;
			case 3:
				parms[0] = 3;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 38 : 34;
				break;
			case 4:
				parms[0] = 4;
				parms[1] = 2;
				parms[2] = loadingMiddle ? 39 : 35;
				break;
			}
			
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 6:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 44 : 40;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 45 : 41;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 46 : 42;
				break;
			case 4:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 47 : 43;
				break;
			}
			
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 7:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 52 : 48;
				break;
			case 2:
				parms[0] = 6;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 53 : 49;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 54 : 50;
				break;
			case 4:
				parms[0] = 4;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 55 : 51;
				break;
			}
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 8:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 60 : 56;
				break;
			case 2:
				parms[0] = 4;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 61 : 57;
				break;
			case 3:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 62 : 58;
				break;
			case 4:
				parms[0] = 7;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 63 : 59;
				break;
			}
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 9:
			 switch(index)
			 {
			 case 0:
			 case 1:
			 parms[0] = 1;
			 parms[1] = 0;
			 parms[2] = loadingMiddle ? 68 : 64;
			 break;
			 case 2:
			 parms[0] = 4;
			 parms[1] = 0;
			 parms[2] = loadingMiddle ? 69 : 65;
			 break;
			 case 3:
			 parms[0] = 4;
			 parms[1] = 2;
			 parms[2] = loadingMiddle ? 70 : 66;
			 break;
			 case 4:
			 parms[0] = 4;
			 parms[1] = 0;
			 parms[2] = loadingMiddle ? 71 : 67;
			 break;
			 }
			 parms[3] = 5;
			 parms[4] = -7;
			 break;
		case 10:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 76 : 72;
				break;
			case 2:
				parms[0] = 5;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 77 : 73;
				break;
			case 3:
				parms[0] = 3;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 78 : 74;
				break;
			case 4:
				parms[0] = 4;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 79 : 75;
				break;
			}
			
			parms[3] = 5;
			parms[4] = -7;
			break;
		case 11:
			switch(index)
			{
			case 0:
			case 1:
				parms[0] = 1;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 84 : 80;
				break;
			case 2:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 85 : 81;
				break;
			case 3:
				parms[0] = 3;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 86 : 82;
				break;
			case 4:
				parms[0] = 2;
				parms[1] = 0;
				parms[2] = loadingMiddle ? 87 : 83;
				break;
					
			}
			
			parms[3] = 5;
			parms[4] = -7;
			break;
		}
		return parms;
	}

	/**
	 * Opens the sheet for group index 0 to 11: the name is the index plus one as two digits, and
	 * both numbers match the count getActOffset returns for that index. Outside 0 to 11 no file is
	 * made and null comes back.
	 */
	private BinFile getPlayerAt(int index) {
		BinFile img = null;

		try {
			
			switch (index) {
			case 0:
				img = new BinFile("01", 24, 24);
				break;
			case 1:
				img = new BinFile("02", 18, 18);
				break;
			case 2:
				img = new BinFile("03", 15, 15);
				break;
			case 3:
				img = new BinFile("04", 20, 20);
				break;
			case 4:
				img = new BinFile("05", 17, 17);
				break;
			case 5:
				img = new BinFile("06", 28, 28);
				break;
			case 6:
				img = new BinFile("07", 21, 21);
				break;
			case 7:
				img = new BinFile("08", 26, 26);
				break;
			case 8:
				img = new BinFile("09", 18, 18);
				break;
			case 9:
				img = new BinFile("10", 36, 36);
				break;
			case 10:
				img = new BinFile("11", 27, 27);
				break;
			case 11:
				img = new BinFile("12", 29, 29);
				break;
				
			}
			

		} catch (Exception e) {
			// Any exception while opening is logged and null is returned, so callers must handle
			// null.
			Log.print("getPlayerImgBin : " + e.getMessage());
			return null;
		}

		// The file is closed before it is handed back.
		if (img != null) {
			img.close();
		}

		return img;
	}
	/**
	 * Number of images in each group's own sheet, the same figures getPlayerAt opens it with;
	 * drawFrames treats it as the id where parts switch to eeFile. Indexes outside 0 to 11 give 0.
	 */
	private byte getActOffset(int index) {
	    // These locals shadow the class values and differ from them: here CENTER_SLOT is 1 and
	    // RIGHT is 2.
	    final byte LEFT = 0;
	    final byte CENTER_SLOT = 1;
	    final byte RIGHT = 2;
	    
		byte count = 0;
		switch (index) {
		case LEFT:
			count = 24;
			break;
		case CENTER_SLOT:
			count = 18;
			break;
		case RIGHT:
			count = 15;
			break;
		case 3:
			count = 20;
			break;
		case 4:
			count = 17;
			break;
		case 5:
			count = 28;
			break;
		case 6:
			count = 21;
			break;
		case 7:
			count = 26;
			break;
		case 8:
			count = 18;
			break;
		case 9:
			count = 36;
			break;
		case 10:
			count = 27;
			break;
		case 11:
			count = 29;
			break;
		}
		return count;
	}

	/**
	 * Draws one frame of the given side (0 left, 1 middle, 2 right) at X, Y and then steps its
	 * animation; other side values draw nothing. Each part is drawn at its stored offset with the
	 * transform picked by the low two flag bits: 0 plain, 1 drawFlipH, 2 drawFlipV, 3
	 * drawTransformed with 3.
	 */
	private void drawFrames(Graphics g, int side, int X, int Y, int anchor, boolean frontPass,int holdFrame)
	{
		final int LEFT = 0;
		final int MIDDLE = 1;
		final int RIGHT_SIDE = 2;
		final int DELAY_TICK = 3;
		int actOffset = 0;
		Image img = null;     

		switch (side) {
		case LEFT: 
			leftTick++;
			// The tick wraps at frames * 3 - 1 and the frame moves on when the tick is a multiple
			// of 3. With 2 frames the tick runs 1, 2, 3, 4, 0, so the frame changes at 3 and at 0,
			// after three then two calls; with 1 frame the modulus is 2 and the frame stays 0.
			leftTick %= getFrameParams(seatLeft, leftAct)[0] * DELAY_TICK - 1;
			actOffset = getActOffset(seatLeft);
			int partCount = leftImageIds[leftFrame].length;	
			int frames = getFrameParams(seatLeft,leftAct)[0];
			int loopStart = getFrameParams(seatLeft,leftAct)[1];
			
			for (int j = 0; j < partCount; j++) {
				// Part ids below the side's own image count come from the side's sheet. Ids at or
				// above it index the shared eeFile sheet, offset by that count. For the left side
				// the count is 24, so id 30 draws eeFile image 6.
				int imageIndex = leftImageIds[leftFrame][j] - actOffset;
				if (imageIndex < 0) {
					img =  leftBank.getImage(leftImageIds[leftFrame][j]);

				} else {
					img =  eeFile.getImage(imageIndex); 
				}
      switch (leftFlags[leftFrame][j] & 3) {
                                
                                case 0:
                                    g.drawImage(img, leftOffsetX[leftFrame][j] + X, Y + leftOffsetY[leftFrame][j], anchor);
                                    break;
                                case 1:
                                    
                                    ImageUtil.drawFlipH(img, leftOffsetX[leftFrame][j] + X, Y + leftOffsetY[leftFrame][j], anchor);

                                    break;
                                case 2:
                                    
                                    ImageUtil.drawFlipV(img, leftOffsetX[leftFrame][j] + X, Y + leftOffsetY[leftFrame][j], anchor);
                                    break;
                                case 3:
                                	
                                  
                                    ImageUtil.drawTransformed(img, leftOffsetX[leftFrame][j] + X, Y + leftOffsetY[leftFrame][j], anchor,3);
                                    break;
                            }
			}
			// Drawing used the frame before this step, so a newly loaded act shows frame 0 first.
			if (leftTick%DELAY_TICK == 0) {
				leftFrame++;
				if (leftFrame > frames - 1) {
					leftFrame = loopStart;
				}
			}
			// Keeps leftFrame under the current frame count even when leftAct now names an act
			// with fewer frames than the one the index came from.
			leftFrame = leftFrame % frames; 
			
			break;
		case MIDDLE:
				// CENTER_SLOT here is the class value 2, so the middle side uses group 2
				// parameters and an act offset of 15.
				actOffset = getActOffset(CENTER_SLOT);
				partCount = middleImageIds[middleFrame].length;
				frames = getFrameParams(CENTER_SLOT, middleAct)[0];
				loopStart = getFrameParams(CENTER_SLOT,middleAct)[1];
				for (int j = 0; j < partCount; j++) {
					int imageIndex = middleImageIds[middleFrame][j] - actOffset;
					if (imageIndex < 0) {
						img =  middleBank.getImage(middleImageIds[middleFrame][j]);

					} else {
						img =  eeFile.getImage(imageIndex); 
					}
				
					int facingCard = 0;
                    
                    // bit 2 of the flags selects which facing draws this part
                    int isLeft = (middleFlags[middleFrame][j] >> 2) & 1;
                    
                    // With frontPass set, only parts with bit 2 set are drawn; without it, only parts
                    // with bit 2 clear are drawn.
                    if (frontPass) {
                      
                        if (isLeft == 1) {
                            facingCard = 1;
                        } else {
                            
                            facingCard = 0;
                        }
                    }
                    else
                    {
                        if (isLeft == 1) {
                            facingCard = 0;
                        } else {
                          
                            facingCard = 1;
                        }
                    }
                    if(facingCard == 1)
                    {
     switch (middleFlags[middleFrame][j] & 3) {
                                
                                case 0:
                                    g.drawImage(img, middleOffsetX[middleFrame][j] + X, Y + middleOffsetY[middleFrame][j], anchor);
                                    break;
                                case 1:
                                    
                                     ImageUtil.drawFlipH(img, middleOffsetX[middleFrame][j] + X, Y + middleOffsetY[middleFrame][j], anchor);

                                    break;
                                case 2:
                                    
                                    ImageUtil.drawFlipV(img, middleOffsetX[middleFrame][j] + X, Y + middleOffsetY[middleFrame][j], anchor);
                                    break;
                                case 3:
                                	
                                  
                                    ImageUtil.drawTransformed(img, middleOffsetX[middleFrame][j] + X, Y + middleOffsetY[middleFrame][j], anchor,3);
                                    break;
                            }
                    }
				}
				// With holdFrame == 1 the middle frame is drawn but its tick and frame are not advanced,
				// so it holds still.
				if (holdFrame == 1) {
					return;
				}
				// Unlike the left and right sides, the middle tick is stepped after drawing, and
				// only when the frame is not held.
				middleTick++;
				middleTick %= getFrameParams(CENTER_SLOT, middleAct)[0] * DELAY_TICK - 1;
				if (middleTick%DELAY_TICK == 0) {
					middleFrame++;
					if (middleFrame > frames - 1) {
						middleFrame = loopStart;
					}
				}
				middleFrame = middleFrame % frames; 
			
			break;
		case RIGHT_SIDE:
				rightTick++;
				// RIGHT here is the class value 1, so the right side uses group 1 parameters and
				// an act offset of 18.
				rightTick %= getFrameParams(RIGHT, rightAct)[0] * DELAY_TICK - 1;
				actOffset = getActOffset(RIGHT);
				partCount = rightImageIds[rightFrame].length;
				frames = getFrameParams(RIGHT, rightAct)[0];
				loopStart = getFrameParams(RIGHT,rightAct)[1];
				
				for (int j = 0; j < partCount; j++) {
					int imageIndex = rightImageIds[rightFrame][j] - actOffset;
					if (imageIndex < 0) {
						img =  rightBank.getImage(rightImageIds[rightFrame][j]);

					} else {
						img =  eeFile.getImage(imageIndex); 
					}
      // the right side is drawn mirrored, so each transform is swapped for its mirror
      switch (rightFlags[rightFrame][j] & 3) {
                                case 0:
                                	// The x offset is subtracted from X rather than added, which
                                	// also mirrors each part's position around X.
                                	ImageUtil.drawFlipH(img, X - rightOffsetX[rightFrame][j], Y + rightOffsetY[rightFrame][j], anchor);
                                    break;
                                case 1:
                                    g.drawImage(img,  X - rightOffsetX[rightFrame][j], Y + rightOffsetY[rightFrame][j], anchor);
                                    break;
                                case 2:
                                    ImageUtil.drawTransformed(img, X - rightOffsetX[rightFrame][j], Y + rightOffsetY[rightFrame][j], anchor,3);
                                    break;
                                case 3:
                                	
                                	ImageUtil.drawFlipV(img, X - rightOffsetX[rightFrame][j], Y + rightOffsetY[rightFrame][j], anchor);
                                    break;
                            }
					
				}
				if (rightTick%DELAY_TICK == 0) {
					rightFrame++;
					if (rightFrame > frames - 1) {
						rightFrame = loopStart;
					}
				}
				rightFrame = rightFrame % frames; 
				
				break;

                }


	}

	/**
	 * Reports whether state differs from the last one recorded for side (0 left, 1 middle, 2
	 * right) and records it when it does, so two calls with the same new state give true and then
	 * false. Any other side returns false and records nothing.
	 */
	private boolean actChanged(int side, int state) {
		final int LEFT = 0;
		final int MIDDLE = 1;
		final int RIGHT = 2;
		boolean changed = false;
		switch (side) {
		case LEFT:
			if (leftPrevState == state) {
				changed = false;
			} else {
				leftPrevState = state;
				changed = true;
			}
			break;
		case MIDDLE:
			if (middlePrevState == state) {
				changed = false;
			} else {
				middlePrevState = state;
				changed = true;
			}
			break;
		case RIGHT:
			if (rightPrevState == state) {
				changed = false;
			} else {
				rightPrevState = state;
				changed = true;
			}
			break;
		}
		return changed;
	}

	/**
	 * Reads all frames of the current act for one side (0 left, 1 middle, 2 right) into that
	 * side's layout arrays; any other index reads nothing. Each frame is a count byte followed by
	 * that many 6-byte parts: byte image id, byte flags, then x and y as big-endian shorts.
	 */
	public void loadActData(int index) {
		DataInputStream dis = null;
		int offset = 0;
		try {
			if (index == 0) {
				// loadingMiddle must be set before getFrameParams is called, because the act file number
				// in [2] depends on it.
				loadingMiddle = false;
				int num =  getFrameParams(seatLeft, leftAct)[2];
				dis = new DataInputStream(actFile.seek((num)));
				// The frame count comes from the same entry, so the file must hold that many
				// frames; otherwise reading hits end of stream, the exception is logged, and
				// frames read earlier stay in place.
				int countx =  getFrameParams(seatLeft, leftAct)[0];
				leftFrame = 0;
				while (leftFrame < countx) {
					// The count byte is signed, so a frame can hold at most 127 parts.
					final byte l = dis.readByte();
					leftImageIds[leftFrame] = new byte[l];
					leftFlags[leftFrame] = new byte[l];
					leftOffsetX[leftFrame] = new short[l];
					leftOffsetY[leftFrame] = new short[l];
					for (int i = 0; i < l; i++) {
						leftImageIds[leftFrame][i] = dis.readByte();
						leftFlags[leftFrame][i] = dis.readByte();
						leftOffsetX[leftFrame][i] = dis.readShort();
						leftOffsetY[leftFrame][i] = dis.readShort();
					}
					leftFrame++;
				}
				// leftFrame served as the loop counter, so it is reset for drawFrames.
				leftFrame = 0;
				Log.print("load left act ok !!!!!!!!!!!!!!!");

			} else if (index == 2) {
				// The right side uses group 1, whose file numbers are the same either way, so this
				// setting does not change which file is read.
				loadingMiddle = false;

				  int num =  getFrameParams(RIGHT, rightAct)[2];
				  dis = new DataInputStream(actFile.seek((num)));
				int count =  getFrameParams(RIGHT,rightAct)[0];
				rightFrame = 0;
				while (rightFrame < count) {
					final byte l = dis.readByte();
					rightImageIds[rightFrame] = new byte[l];
					rightFlags[rightFrame] = new byte[l];
					rightOffsetX[rightFrame] = new short[l];
					rightOffsetY[rightFrame] = new short[l];
					for (int i = 0; i < l; i++) {
						rightImageIds[rightFrame][i] = dis.readByte();
						rightFlags[rightFrame][i] = dis.readByte();
						rightOffsetX[rightFrame][i] = dis.readShort();
						rightOffsetY[rightFrame][i] = dis.readShort();
					}
					rightFrame++;
				}
				rightFrame = 0;
				Log.print("load right act ok !!!!!!!!!!!!!!!");
			} else if (index == 1) {
				// The middle side uses group 2, whose file numbers also ignore this flag; the flag
				// stays set until a left or right load clears it.
				loadingMiddle = true;

				  int num =  getFrameParams(CENTER_SLOT, middleAct)[2];
				  dis = new DataInputStream(actFile.seek((num)));
				int count =  getFrameParams(CENTER_SLOT,middleAct)[0];
				middleFrame = 0;
				while (middleFrame < count) {
					final byte l = dis.readByte();
					middleImageIds[middleFrame] = new byte[l];
					middleFlags[middleFrame] = new byte[l];
					middleOffsetX[middleFrame] = new short[l];
					middleOffsetY[middleFrame] = new short[l];
					for (int i = 0; i < l; i++) {
						middleImageIds[middleFrame][i] = dis.readByte();
						middleFlags[middleFrame][i] = dis.readByte();
						middleOffsetX[middleFrame][i] = dis.readShort();
						middleOffsetY[middleFrame][i] = dis.readShort();
					}
					middleFrame++;
				}
				middleFrame = 0;
				Log.print("load middle act ok !!!!!!!!!!!!!!!");
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so a caller cannot tell a failed load from a
			// good one.
			Log.print(e.getMessage());
		} finally {
			try {
				// actFile is closed only when the stream was opened, so a failure in seek
				// leaves it open.
				if (dis != null) {
					dis.close();
					actFile.close();
				}
			} catch (Exception e2) {
				Log.print(e2.getMessage());
			}
		}
	}

	/**
	 * Draws a badge from image 2 and, 10 pixels above it, a 6 by 9 icon from image 3 chosen by
	 * index, with each call moving their shared animation one step.
	 */
	public void drawIndicator(Graphics graphics, int x, int y, int anchor,
			int index) {

		// iconFrame/2 is 0 for iconFrame 0 and 1 and is 1 for 2 and 3, so the region x alternates
		// 0 and 14 and the icon bobs down one pixel, each state held for two calls.
		GameCore.drawRegion(graphics, game.uiImages.getImage(2), x, y, iconFrame/2*14, 0, 14, 8, anchor);
		Image image = game.uiImages.getImage(3);
		int iconX=0;
		// index 3 picks the 6-pixel icon at x 6 and 5 picks the one at x 12. Any other value
		// uses x 0.
		switch (index) {
		case 3:
			iconX=6;
			break;
		case 5:
			iconX=12;
			break;
		}
		GameCore.drawRegion(graphics, image,x,y-10+iconFrame/2, iconX, 0, 6, 9, anchor);
		// iconFrame runs 0 to 3 and wraps, so a full cycle takes four calls.
		iconFrame++;
		iconFrame=iconFrame%4;
		image=null;
		image=null;
	}
	/**
	 * Plays a short one-shot effect at x, y while effectActive is set, one step per call.
	 */
	private void drawEffect(Graphics graphics,int x,int y,int anchor)
	{
		if (!effectActive) {
			return;
		}
		// effectFrame/2 steps through images 61 to 64 as effectFrame goes from 0 to 6.
		Image image = game.uiImages.getImage(61+effectFrame/2);
		graphics.drawImage(game.uiImages.currentImage,x,y,anchor);
		effectFrame++;
		// The increment comes before the check, so seven calls (effectFrame 0 to 6) draw before
		// the effect turns off and effectFrame resets for the next run.
		if (effectFrame>6) {
			effectActive=false;
			effectFrame=0;
		}
	}
	/**
	 * spiritGauge is clamped to 0..22 whatever the sign or size of amount.
	 */
	private void addEnergy(int amount){
		// For example 20 plus 5 gives 25, which is cut to 22, and 3 plus -5 gives -2, which
		// becomes 0.
		spiritGauge+=amount;
		if(spiritGauge>22)
			spiritGauge=22;
		else if (spiritGauge<0) {
			spiritGauge=0;
		}
	}
}
