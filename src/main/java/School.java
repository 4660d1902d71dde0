/*
 * Runs the game as a MIDlet: startApp shows a GameCanvas built with this MIDlet, pauseApp saves
 * the canvas's screen state and switches it to state 16, and exit calls destroyApp then
 * notifyDestroyed.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class School extends MIDlet {

	Display display = Display.getDisplay(this);
	GameCanvas canvas = new GameCanvas(this);
	
	/*------------------------ MIDlet ----------------------------*/
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	
	protected void pauseApp() {
		//切换到暂停状态(16)
		if(canvas.screenState != 16){
			canvas.stateBeforeHide = canvas.screenState;
			canvas.screenState = 16;
		}
	}

	
	protected void startApp() {
		//进入界面
		display.setCurrent(canvas);
	}

	protected void exit() {
		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开网页的接口
	 */
	public void openHelpPage(){
		try {
			platformRequest("http://wap.portal.example/?from=game");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
