package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordTable {

	public int cursor2 = -1;
	public int hoverIndex = -1;
	public int offsetX;
	public Card card;
	public static int baseY = 0;
	public int menuCursor = 0;
	public boolean callMode = false;
	public boolean[] seatFlags = new boolean[3];
	public int selectedIndex = -1;
	public boolean[] cardSelected = new boolean[15];
	public boolean animPlaying = false;

	// 左、右、中三个座位的角色编号
	public static int leftCharacter = 0;
	public static int rightCharacter = 1;
	public static int middleCharacter = 2;

	// 各座位动画的当前帧
	private int leftFrame;
	private int middleFrame;
	private int rightFrame;

	// 各座位角色的等级
	private int leftLevel = 0;
	private int middleLevel = 0;
	private int rightLevel = 0;

	/**
	 * The caches start equal to the levels, so the first setVariantIfChanged with level 0 reports
	 * no change.
	 */
	private int leftLevelCache = leftLevel;
	private int middleLevelCache = middleLevel;
	private int rightLevelCache = rightLevel;

	// 各座位动画的节拍计数
	private int leftTick;
	private int rightTick;
	private int middleTick;

	Game game;

	// 每帧的图块编号、翻转标志和偏移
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

	public int confirmAction = 0;
	boolean useMiddleSet = false;
	private int blinkPhase = 0;

	/**
	 * The first press of a confirm key only closes the message box and sets keyConfirmed. The
	 * following call, with the box gone, acts on the chosen option. It then clears both
	 * keyConfirmed and confirmAction, so a confirmation fires once.
	 */
	private void handleOkKey(int keyCode) {
		if (game.messageBoxShown) {
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				Dealer.playEffect(Game.keySound);
				game.dismissMessageBox();
				Game.keyConfirmed = true;
				break;
			}
		} else if (Game.keyConfirmed) {
			// Choice 0 runs the pending confirmAction: 1 goes to state 39, 2 shows screen 4, 3
			// quits. Any other choice returns to the hovered state.
			if (game.messageChoice == 0) {
				game.resetMessageBox();
				if (this.confirmAction == 1) {
					setState(39);
				} else if (this.confirmAction == 2) {
					Game.showScreen(4);
				} else if (this.confirmAction == 3) {
					Dealer.quit();
				}
			} else {
				setState(this.hoverIndex);
			}
			Game.keyConfirmed = false;
			this.confirmAction = 0;
		}
	}

	private void handleBackKey(int keyCode) {
		if (game.promptShown) {
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				Game.keyConfirmed = true;
				game.dismissPrompt();
				Dealer.playEffect(Game.keySound);
				break;
			}
		} else if (Game.keyConfirmed) {
			setState(7);
			Game.keyConfirmed = false;
			// Room type 0 checks room 1, type 1 checks room 3, and every other type checks room 2.
			int seat = Game.roomType == 0 ? 1 : Game.roomType == 1 ? 3 : 2;
			if (!game.checkRoom(seat)) {
				game.onRoomUnavailable();
			}
		}
	}

	/**
	 * Code -7 cancels and the three confirm codes accept. Each only raises a flag here. The flag
	 * is handled on the next call, once the prompt is closed.
	 */
	private void handleMenuKey2(int keyCode) {
		if (game.promptShown) {
			switch (keyCode) {
			case -7:
				Game.keyCancelled = true;
				game.dismissPrompt();
				Dealer.playEffect(Game.keySound);
				break;
			case -6:
			case -5:
			case 53:
				Game.keyConfirmed = true;
				game.dismissPrompt();
				Dealer.playEffect(Game.keySound);
				break;
			}
		} else {
			if (Game.keyConfirmed) {
				setState(17);
				Game.keyConfirmed = false;
			}
			if (Game.keyCancelled) {
				Game.showScreen(8);
				Game.keyCancelled = false;
			}
		}
	}

	/**
	 * Width and height swap between orientations, so both must be read for the same orientation.
	 */
	public int getScreenWidth() {
		if (Game.isLandscape()) {
			return 320;
		}
		return 240;
	}

	public int getScreenHeight() {
		if (Game.isLandscape()) {
			return 240;
		}
		return 320;
	}

	// 返回 {帧数, 循环起始帧, 资源编号, ?, ?}
	private int[] getActLayout(int type, int level) {
		int[] args = new int[5];
		switch (type) {
		case 0:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 4 : 0;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 5 : 1;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 6 : 2;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 7 : 3;
				break;
			}
			args[3] = 7;
			args[4] = 0;
			break;
		case 1:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 8 : 8;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 9 : 9;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 10 : 10;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 11 : 11;
				break;
			}
			args[3] = 1;
			args[4] = 0;
			break;
		case 2:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 12 : 12;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 13 : 13;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 14 : 14;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 15 : 15;
				break;
			}
			args[3] = 5;
			args[4] = 0;
			break;
		case 3:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 20 : 16;
				break;
			case 2:
				args[0] = 5;
				args[1] = 0;
				args[2] = useMiddleSet ? 21 : 17;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 22 : 18;
				break;
			case 4:
				args[0] = 4;
				args[1] = 2;
				args[2] = useMiddleSet ? 23 : 19;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 4:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 28 : 24;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 29 : 25;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 30 : 26;
				break;
			case 4:
				args[0] = 3;
				args[1] = 1;
				args[2] = useMiddleSet ? 31 : 27;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 5:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 36 : 32;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 37 : 33;
				break;
			case 3:
				args[0] = 3;
				args[1] = 0;
				args[2] = useMiddleSet ? 38 : 34;
				break;
			case 4:
				args[0] = 4;
				args[1] = 2;
				args[2] = useMiddleSet ? 39 : 35;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 6:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 44 : 40;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 45 : 41;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 46 : 42;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 47 : 43;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 7:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 52 : 48;
				break;
			case 2:
				args[0] = 6;
				args[1] = 0;
				args[2] = useMiddleSet ? 53 : 49;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 54 : 50;
				break;
			case 4:
				args[0] = 4;
				args[1] = 0;
				args[2] = useMiddleSet ? 55 : 51;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 8:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 60 : 56;
				break;
			case 2:
				args[0] = 4;
				args[1] = 0;
				args[2] = useMiddleSet ? 61 : 57;
				break;
			case 3:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 62 : 58;
				break;
			case 4:
				args[0] = 7;
				args[1] = 0;
				args[2] = useMiddleSet ? 63 : 59;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 9:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 68 : 64;
				break;
			case 2:
				args[0] = 4;
				args[1] = 0;
				args[2] = useMiddleSet ? 69 : 65;
				break;
			case 3:
				args[0] = 4;
				args[1] = 2;
				args[2] = useMiddleSet ? 70 : 66;
				break;
			case 4:
				args[0] = 4;
				args[1] = 0;
				args[2] = useMiddleSet ? 71 : 67;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 10:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 76 : 72;
				break;
			case 2:
				args[0] = 5;
				args[1] = 0;
				args[2] = useMiddleSet ? 77 : 73;
				break;
			case 3:
				args[0] = 3;
				args[1] = 0;
				args[2] = useMiddleSet ? 78 : 74;
				break;
			case 4:
				args[0] = 4;
				args[1] = 0;
				args[2] = useMiddleSet ? 79 : 75;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		case 11:
			switch (level) {
			case 0:
			case 1:
				args[0] = 1;
				args[1] = 0;
				args[2] = useMiddleSet ? 84 : 80;
				break;
			case 2:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 85 : 81;
				break;
			case 3:
				args[0] = 3;
				args[1] = 0;
				args[2] = useMiddleSet ? 86 : 82;
				break;
			case 4:
				args[0] = 2;
				args[1] = 0;
				args[2] = useMiddleSet ? 87 : 83;
				break;
			}
			args[3] = 5;
			args[4] = -7;
			break;
		}
		return args;
	}

	/**
	 * Takes a character number from 0 to 11. Returns null for any other number.
	 */
	private Sheet getActSheet(int seat) {
		Sheet sheet = null;
		switch (seat) {
		case 0:
			sheet = game.roleSheet0;
			break;
		case 1:
			sheet = game.roleSheet1;
			break;
		case 2:
			sheet = game.roleSheet2;
			break;
		case 3:
			sheet = game.roleSheet3;
			break;
		case 4:
			sheet = game.roleSheet4;
			break;
		case 5:
			sheet = game.roleSheet5;
			break;
		case 6:
			sheet = game.roleSheet6;
			break;
		case 7:
			sheet = game.roleSheet7;
			break;
		case 8:
			sheet = game.roleSheet8;
			break;
		case 9:
			sheet = game.roleSheet9;
			break;
		case 10:
			sheet = game.roleSheet10;
			break;
		case 11:
			sheet = game.roleSheet11;
			break;
		}
		return sheet;
	}

	// 角色专用图块数，超出部分取公共图块
	private byte getActOffset(int seat) {
		int offset = 0;
		switch (seat) {
		case 0:
			offset = 24;
			break;
		case 1:
			offset = 18;
			break;
		case 2:
			offset = 15;
			break;
		case 3:
			offset = 20;
			break;
		case 4:
			offset = 17;
			break;
		case 5:
			offset = 28;
			break;
		case 6:
			offset = 21;
			break;
		case 7:
			offset = 26;
			break;
		case 8:
			offset = 18;
			break;
		case 9:
			offset = 36;
			break;
		case 10:
			offset = 27;
			break;
		case 11:
			offset = 29;
			break;
		}
		return (byte) offset;
	}

	// type: 0 左 1 中 2 右（右边水平镜像绘制）
	private void drawActLayer(Graphics g, int type, int x, int y, int anc,
			boolean dir, int arg) {
		final int DELAY_METHOD = 3;
		Image img2 = null;
		int offset = 0;
		int count = 0;
		int count2 = 0;
		Sheet sheet = null;
		int offset2 = 0;
		int offset3 = 0;
		switch (type) {
		case 0:
			leftTick++;
			// The tick counts modulo frames*3-1, and the frame advances whenever the tick is a
			// multiple of 3. With 2 frames the modulus is 5, so ticks run 1,2,3,4,0 and the frame
			// advances at 3 and at 0: twice per five draws. With 1 frame the modulus is 2, and the
			// frame resets to 0 on every second draw.
			leftTick %= (getActLayout(leftCharacter, leftLevel)[0] * DELAY_METHOD) - 1;
			offset = getActOffset(leftCharacter);
			count = leftImageIds[leftFrame].length;
			sheet = getActSheet(leftCharacter);
			count2 = getActLayout(leftCharacter, leftLevel)[0];
			offset2 = getActLayout(leftCharacter, leftLevel)[1];
			for (int i = 0; i < count; i++) {
				// Ids below the character's own tile count are drawn from the character's sheet.
				// Higher ids are shifted down and read from the shared sheet. For character 0
				// (count 24), id 30 draws shared tile 6.
				int i2 = leftImageIds[leftFrame][i] - offset;
				if (i2 < 0) {
					img2 = sheet.getImage(leftImageIds[leftFrame][i]);
					offset3 = 1;
				} else {
					img2 = game.sharedSheet.getImage(i2);
					offset3 = 1;
				}
				if ((leftFlags[leftFrame][i] & 0x03) == 0) {
					g.drawImage(img2, x + leftOffsetX[leftFrame][i], y
							+ leftOffsetY[leftFrame][i], anc);
				} else if ((leftFlags[leftFrame][i] & 0x03) == 1) {
					Dealer.drawMirrored(img2, x + leftOffsetX[leftFrame][i], y
							+ leftOffsetY[leftFrame][i], anc);
				} else if ((leftFlags[leftFrame][i] & 0x03) == 2) {
					Dealer.drawFlipped(img2, x + leftOffsetX[leftFrame][i], y
							+ leftOffsetY[leftFrame][i], anc);
				} else if ((leftFlags[leftFrame][i] & 0x03) == 3) {
					Dealer.drawTransformed(img2, x + leftOffsetX[leftFrame][i],
							y + leftOffsetY[leftFrame][i], anc, 3);
				}
			}
			if (leftTick % DELAY_METHOD == 0) {
				leftFrame++;
				if (leftFrame > count2 - 1) {
					// Past the last frame, playback restarts at the loop start from the layout,
					// not at frame 0. This lets frames before it play only once.
					leftFrame = offset2;
				}
			}
			// The modulo keeps the frame in range when the level changed to one with fewer frames
			// since the last draw.
			leftFrame %= count2;
			break;
		case 1:
			offset = getActOffset(middleCharacter);
			count = middleImageIds[middleFrame].length;
			sheet = getActSheet(middleCharacter);
			count2 = getActLayout(middleCharacter, middleLevel)[0];
			offset2 = getActLayout(middleCharacter, middleLevel)[1];
			for (int i = 0; i < count; i++) {
				int i2 = middleImageIds[middleFrame][i] - offset;
				if (i2 < 0) {
					img2 = sheet.getImage(middleImageIds[middleFrame][i]);
					offset3 = 1;
				} else {
					img2 = game.sharedSheet.getImage(i2);
					offset3 = 1;
				}
				offset3 = 0;
				// 第 3 位决定图块画在前层还是后层
				int layer = middleFlags[middleFrame][i] >> 2 & 1;
				// The middle figure is drawn in two passes. dir true draws only the tiles with the
				// layer bit set, and false draws the rest, so other sprites can go between the
				// passes.
				if ((dir && layer == 1) || (!dir && layer == 0)) {
					if ((middleFlags[middleFrame][i] & 0x03) == 0) {
						g.drawImage(img2, x + middleOffsetX[middleFrame][i], y
								+ middleOffsetY[middleFrame][i], anc);
					} else if ((middleFlags[middleFrame][i] & 0x03) == 1) {
						Dealer.drawMirrored(img2, x
								+ middleOffsetX[middleFrame][i], y
								+ middleOffsetY[middleFrame][i], anc);
					} else if ((middleFlags[middleFrame][i] & 0x03) == 2) {
						Dealer.drawFlipped(img2, x
								+ middleOffsetX[middleFrame][i], y
								+ middleOffsetY[middleFrame][i], anc);
					} else if ((middleFlags[middleFrame][i] & 0x03) == 3) {
						Dealer.drawTransformed(img2, x
								+ middleOffsetX[middleFrame][i], y
								+ middleOffsetY[middleFrame][i], anc, 3);
					}
				}
			}
			// With arg 1 the call only draws. Without this, the pass that takes arg 1 would also
			// advance the tick, and the middle figure would animate twice per frame.
			if (arg == 1) {
				return;
			}
			middleTick++;
			middleTick %= (getActLayout(middleCharacter, middleLevel)[0] * DELAY_METHOD) - 1;
			if (middleTick % DELAY_METHOD == 0) {
				middleFrame++;
				if (middleFrame > count2 - 1) {
					middleFrame = offset2;
				}
			}
			middleFrame %= count2;
			break;
		case 2:
			rightTick++;
			rightTick %= (getActLayout(rightCharacter, rightLevel)[0] * DELAY_METHOD) - 1;
			offset = getActOffset(rightCharacter);
			count = rightImageIds[rightFrame].length;
			sheet = getActSheet(rightCharacter);
			count2 = getActLayout(rightCharacter, rightLevel)[0];
			offset2 = getActLayout(rightCharacter, rightLevel)[1];
			for (int i = 0; i < count; i++) {
				int i2 = rightImageIds[rightFrame][i] - offset;
				if (i2 < 0) {
					img2 = sheet.getImage(rightImageIds[rightFrame][i]);
					offset3 = 1;
				} else {
					img2 = game.sharedSheet.getImage(i2);
					offset3 = 1;
				}
				// The right seat mirrors the whole figure. X offsets are subtracted, and each flag
				// value maps to the opposite transform of the left seat: 0 draws mirrored, 1
				// plain, 2 transform 3, 3 flipped.
				if ((rightFlags[rightFrame][i] & 0x03) == 0) {
					Dealer.drawMirrored(img2, x - rightOffsetX[rightFrame][i],
							y + rightOffsetY[rightFrame][i], anc);
				} else if ((rightFlags[rightFrame][i] & 0x03) == 1) {
					g.drawImage(img2, x - rightOffsetX[rightFrame][i], y
							+ rightOffsetY[rightFrame][i], anc);
				} else if ((rightFlags[rightFrame][i] & 0x03) == 2) {
					Dealer.drawTransformed(img2, x
							- rightOffsetX[rightFrame][i], y
							+ rightOffsetY[rightFrame][i], anc, 3);
				} else if ((rightFlags[rightFrame][i] & 0x03) == 3) {
					Dealer.drawFlipped(img2, x - rightOffsetX[rightFrame][i],
							y + rightOffsetY[rightFrame][i], anc);
				}
			}
			if (rightTick % DELAY_METHOD == 0) {
				rightFrame++;
				if (rightFrame > count2 - 1) {
					rightFrame = offset2;
				}
			}
			rightFrame %= count2;
			break;
		}
	}

	/**
	 * The index order here is 0 left, 1 right, 2 middle, unlike drawActLayer, where 1 is middle.
	 * Returns true only when the cached level changed, and stores the new value.
	 */
	private boolean setVariantIfChanged(int index1, int newValue) {
		boolean equals = false;
		switch (index1) {
		case 0:
			if (leftLevelCache == newValue) {
				equals = false;
			} else {
				leftLevelCache = newValue;
				equals = true;
			}
			break;
		case 1:
			if (rightLevelCache == newValue) {
				equals = false;
			} else {
				rightLevelCache = newValue;
				equals = true;
			}
			break;
		case 2:
			if (middleLevelCache == newValue) {
				equals = false;
			} else {
				middleLevelCache = newValue;
				equals = true;
			}
			break;
		}
		return equals;
	}

	/**
	 * The stream holds, for each frame, a signed byte tile count. Each tile then has a byte id, a
	 * byte flag, and big-endian short x and y. The frame count comes from getActLayout, not from
	 * the file. A count above 127 reads as negative and fails the array allocation.
	 */
	public void loadAct(int type) {
		DataInputStream dis = null;
		int lines = 0;
		try {
			if (type == 0) {
				// useMiddleSet must be set before the resource number is looked up, because it
				// selects the middle set for characters 0 and 3 to 11.
				useMiddleSet = false;
				int resId = getActLayout(leftCharacter, leftLevel)[2];
				dis = new DataInputStream(game.resourceLoader.openResource(resId));
				int count = getActLayout(leftCharacter, leftLevel)[0];
				leftFrame = 0;
				while (leftFrame < count) {
					lines = dis.readByte();
					leftImageIds[leftFrame] = new byte[lines];
					leftFlags[leftFrame] = new byte[lines];
					leftOffsetX[leftFrame] = new short[lines];
					leftOffsetY[leftFrame] = new short[lines];
					for (int i = 0; i < lines; i++) {
						leftImageIds[leftFrame][i] = dis.readByte();
						leftFlags[leftFrame][i] = dis.readByte();
						leftOffsetX[leftFrame][i] = dis.readShort();
						leftOffsetY[leftFrame][i] = dis.readShort();
					}
					leftFrame++;
				}
				// The frame index doubles as the load counter, so it must be reset before the
				// first draw.
				leftFrame = 0;
				Log.print("load left act ok !!!!!!!!!!!!!!!");
			} else if (type == 2) {
				useMiddleSet = false;
				int resId = getActLayout(rightCharacter, rightLevel)[2];
				dis = new DataInputStream(game.resourceLoader.openResource(resId));
				int count = getActLayout(rightCharacter, rightLevel)[0];
				rightFrame = 0;
				while (rightFrame < count) {
					lines = dis.readByte();
					rightImageIds[rightFrame] = new byte[lines];
					rightFlags[rightFrame] = new byte[lines];
					rightOffsetX[rightFrame] = new short[lines];
					rightOffsetY[rightFrame] = new short[lines];
					for (int i = 0; i < lines; i++) {
						rightImageIds[rightFrame][i] = dis.readByte();
						rightFlags[rightFrame][i] = dis.readByte();
						rightOffsetX[rightFrame][i] = dis.readShort();
						rightOffsetY[rightFrame][i] = dis.readShort();
					}
					rightFrame++;
				}
				rightFrame = 0;
				Log.print("load right act ok !!!!!!!!!!!!!!!");
			} else if (type == 1) {
				useMiddleSet = true;
				int resId = getActLayout(middleCharacter, middleLevel)[2];
				dis = new DataInputStream(game.resourceLoader.openResource(resId));
				int count = getActLayout(middleCharacter, middleLevel)[0];
				middleFrame = 0;
				while (middleFrame < count) {
					lines = dis.readByte();
					middleImageIds[middleFrame] = new byte[lines];
					middleFlags[middleFrame] = new byte[lines];
					middleOffsetX[middleFrame] = new short[lines];
					middleOffsetY[middleFrame] = new short[lines];
					for (int i = 0; i < lines; i++) {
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
			Log.print(e.getMessage());
		} finally {
			try {
				// closeResource runs only if the stream was opened. It is skipped when
				// openResource fails.
				if (dis != null) {
					dis.close();
					game.resourceLoader.closeResource();
				}
			} catch (Exception e) {
				Log.print(e.getMessage());
			}
		}
	}

	public void drawBlink(Graphics g, int x, int y, int anchor, int index) {
		// blinkPhase/2 gives 0,0,1,1. Each 14-pixel frame of the strip therefore shows for two
		// draws, and the second image bobs down by one pixel on the same beat.
		Game.drawRegion(g, game.iconSheet.getImage(2), x, y,
				blinkPhase / 2 * 14, 0, 14, 8, anchor);
		Image img = game.iconSheet.getImage(3);
		int offset = 0;
		// Index 3 selects the second 6-pixel cell and index 5 the third. Any other index uses the
		// first.
		switch (index) {
		case 3:
			offset = 6;
			break;
		case 5:
			offset = 12;
			break;
		}
		Game.drawRegion(g, img, x, y - 10 + blinkPhase / 2, offset, 0, 6, 9,
				anchor);
		blinkPhase++;
		blinkPhase %= 4;
		img = null;
	}
}
