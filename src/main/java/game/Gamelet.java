/*
 * MIDlet entry point: the first startApp publishes this instance, shows a new canvas and runs it
 * on its own thread; later starts and pauses only forward to the canvas's notifications.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas2;

public class Gamelet extends MIDlet
{
	  public static Gamelet instance;
	  GameCanvas2 canvas;
	  
	  public void startApp()
	  {
	    if (canvas == null){
    	  instance = this;
    	  canvas = new GameCanvas2();	    
    	  Display.getDisplay(this).setCurrent(canvas);
    	  new Thread(canvas).start();
	    }else{
	      canvas.showNotify();
	    }
	  }

	  public void destroyApp(boolean unconditional) {}
	  
	  public void pauseApp() {
	    if (canvas != null){
	    	canvas.hideNotify();
	    }
	  }

}
