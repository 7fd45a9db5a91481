/*
 * The MIDlet entry point: the first startApp creates, shows and starts the game canvas; exit ends
 * the MIDlet, and openUrl hands a URL to the platform.
 */
package luca;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The start class: shows the game canvas and ends the MIDlet on request.
 */
public final class LucaMidlet extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		// The platform calls startApp again after a pause, so this check keeps it from building a
		// second canvas.
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public final void openUrl(String url) {
		try {
			// Any failure here is swallowed, so a URL the device cannot open does nothing.
			platformRequest(url);
		} catch (Exception e) {
		}
	}
}
