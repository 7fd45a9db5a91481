package luca;

/**
 * The loading thread behind the load bar: mode 1 loads the start-up resources, mode 2 the stage.
 */
public final class Loader implements Runnable {
	private final int mode;

	public Loader(LucaMidlet midlet, int mode) {
		this.mode = mode;
	}

	public void begin() {
		// Loading runs on its own thread, so begin returns at once; a mode other than 1 or 2 loads
		// nothing.
		new Thread(this).start();
	}

	public void run() {
		if (mode == 1) {
			GameCanvas.instance.loadResources();
		} else if (mode == 2) {
			GameCanvas.instance.stage.loadStage();
		}
	}
}
