package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The state machine behind GameCanvas2: it holds the screens, takes every frame and key, and
 * creates the table screen.
 */
public class GameCanvas {
	public static int logoTimer;
	public static int loadProgress;
	public static int state = -1;
	public static int previousState = -1;
	static GameCanvas2 canvas;

	public GameCanvas(GameCanvas2 canvas) {
		GameCanvas.canvas = canvas;
	}

	public static void setState(int s) {
		previousState = state;
		state = s;
	}

	public void update() {
	}

	public void draw(Graphics g) {
		GameCanvas2.fillScreen(0);
	}

	public void onKeyPressed(int code) {
	}

	public void onKeyReleased(int code) {
	}

	public void onResume() {
	}

	public void updateSuspended() {
	}

	public static void drawPaused() {
		GameCanvas2.fillScreen(0);
	}
}
