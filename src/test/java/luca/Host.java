package luca;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/**
 * Starts LucaMidlet once in MicroEmulator's headless host (record store in memory) and drives its
 * canvas as a user would: key presses, then waits on the canvas's own state.
 */
final class Host {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Check {
		boolean ok() throws Exception;
	}

	static synchronized GameCanvas start() throws Exception {
		if (GameCanvas.instance == null) {
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
					"--device", "org/microemu/device/large/device.xml", "luca.LucaMidlet"});
			waitFor("the canvas", 10000, () -> GameCanvas.instance != null);
		}
		return GameCanvas.instance;
	}

	/** Starts the game and goes from the title (no sound) through the intro to the main menu. */
	static GameCanvas toMenu() throws Exception {
		start();
		waitScene("SCENE_TITLE", 10000);
		press(RIGHT_SOFT);
		waitScene("SCENE_INTRO", 20000);
		press(FIRE);
		waitScene("SCENE_MENU", 10000);
		return GameCanvas.instance;
	}

	/**
	 * From the main menu of a new player: Start, chapter 0 on the map, the first difficulty,
	 * Start stage on the pre-stage menu; returns once the stage is in play (or its opening event).
	 */
	static GameCanvas playFirstStage() throws Exception {
		press(FIRE);
		toSubmenu();
		press(UP);
		press(FIRE);
		waitFor("the stage", 30000, () -> (Integer) get(GameCanvas.instance, "mode") == 2);
		return GameCanvas.instance;
	}

	/** From the chapter map: the chapter shown, its first open difficulty, the pre-stage menu. */
	static void toSubmenu() throws Exception {
		waitScene("SCENE_MAP", 5000);
		press(FIRE);
		press(FIRE);
		waitScene("SCENE_SUBMENU", 5000);
	}

	static void press(int keyCode) throws InterruptedException {
		GameCanvas.instance.keyPressed(keyCode);
		Thread.sleep(150);
		GameCanvas.instance.keyReleased(keyCode);
		Thread.sleep(150);
	}

	static void hold(int keyCode, long ms) throws InterruptedException {
		GameCanvas.instance.keyPressed(keyCode);
		Thread.sleep(ms);
		GameCanvas.instance.keyReleased(keyCode);
	}

	static void waitFor(String what, long ms, Check check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the canvas shows the scene named, e.g. "SCENE_MENU". */
	static void waitScene(String name, long ms) throws Exception {
		final int want = constant(name);
		waitFor(name, ms, () -> (Integer) get(GameCanvas.instance, "scene") == want);
	}

	static int constant(String name) throws Exception {
		return ((Integer) field(GameCanvas.class, name).get(null)).intValue();
	}

	static Object get(Object owner, String name) throws Exception {
		return field(owner.getClass(), name).get(owner);
	}

	/** An int or boolean field of the canvas. */
	static int i(String name) throws Exception {
		return ((Integer) get(GameCanvas.instance, name)).intValue();
	}

	static boolean b(String name) throws Exception {
		return ((Boolean) get(GameCanvas.instance, name)).booleanValue();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner.getClass(), name).set(owner, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
