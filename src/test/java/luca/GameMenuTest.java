/*
 * Drives a stage in play through the pause menu, the options menu and a loss of focus, pressing
 * keys on the one shared GameCanvas and reading its fields by reflection through Host. The @Before
 * step brings that canvas to free play unless it is already there, so tests that end back in play
 * hand it on unchanged. The quit test is the one that ends on the main menu, so the next setup
 * starts a stage again from there.
 */
package luca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The menus of a stage in play: left soft key pause menu, right soft key menu, losing focus. */
public class GameMenuTest {
	GameCanvas c;

	/**
	 * Both fields must match: the focus-loss pause sets mode to 1, and the soft-key menus set
	 * gameState to GAME_PAUSED.
	 */
	static boolean playing() throws Exception {
		return Host.i("mode") == 2 && Host.i("gameState") == GameCanvas.GAME_PLAY;
	}

	/** From the main menu, Start stage shows the loading bar with a tip; the opening event is talked through. */
	@Before
	public void play() throws Exception {
		// Reusing the running canvas keeps the emulator to one start per test run.
		c = GameCanvas.instance == null ? Host.toMenu() : GameCanvas.instance;
		if (playing()) {
			return;
		}
		Host.waitScene("SCENE_MENU", 5000);
		Host.press(Host.FIRE);
		Host.toSubmenu();
		Host.press(Host.UP); // Start stage
		int tip = Host.i("tipIndex");
		Host.press(Host.FIRE);
		assertEquals(Host.constant("SCENE_LOAD_BAR"), Host.i("scene"));
		// The tip index moves on by one for each stage start, modulo 9: for example, tip 8 is
		// followed by tip 0.
		assertEquals("the next tip", (tip + 1) % 9, Host.i("tipIndex"));
		Host.waitFor("the opening event", 30000, () -> Host.i("gameState") == GameCanvas.GAME_EVENT);
		// On each poll this either declines the tutorial offer, presses FIRE to close a dialogue
		// line or prompt, or returns true once play is on with neither pending.
		Host.waitFor("free play", 60000, () -> {
			if (Host.b("guideRequested")) {
				Host.press(Host.RIGHT_SOFT); // no tutorial
			} else if (!playing() || Host.b("promptOn")) {
				Host.press(Host.FIRE);
			}
			return playing() && !Host.b("guideRequested") && !Host.b("promptOn");
		});
	}

	@Test
	public void pauseMenuTogglesMusicShowsHelpAndResumes() throws Exception {
		Host.press(Host.LEFT_SOFT);
		Host.waitScene("SCENE_PAUSE", 5000);
		assertEquals(Host.constant("GAME_PAUSED"), Host.i("gameState"));
		int music = Host.i("musicMode");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		// The first FIRE on the Music row flips musicMode (0 becomes 1, or 1 becomes 0), and the
		// second FIRE on the same row flips it back.
		assertEquals(1 - music, Host.i("musicMode"));
		Host.press(Host.FIRE);
		assertEquals(music, Host.i("musicMode"));
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_HELP", 5000);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_PAUSE", 5000);
		// skillCursor holds the pause menu row; coming back from help leaves it on the Help row,
		// 2.
		assertEquals("back on Help", 2, Host.i("skillCursor"));
		Host.press(Host.UP);
		Host.press(Host.UP);
		Host.press(Host.FIRE); // Resume
		Host.waitFor("play", 5000, GameMenuTest::playing);
	}

	@Test
	public void quitGoesToTheMainMenuWithoutSaving() throws Exception {
		Host.press(Host.LEFT_SOFT);
		Host.waitScene("SCENE_PAUSE", 5000);
		Host.press(Host.UP); // wraps to Quit
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_QUIT", 5000);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_PAUSE", 5000);
		// The cursor stays on Quit (row 3) after the quit prompt is cancelled, so the next FIRE
		// asks again.
		assertEquals(3, Host.i("skillCursor"));
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_QUIT", 5000);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MENU", 5000);
		assertEquals(Host.constant("GAME_IDLE"), Host.i("gameState"));
		// A quit clears the hero's sprite.
		assertNull(((Bullet) Host.get(c, "hero")).sprite);
		assertTrue("nothing saved", Host.b("newPlayer"));
		assertEquals(0, Host.i("mainCursor"));
	}

	@Test
	public void rightSoftKeyMenuShowsInfoUpgradeAndItemsAndBreadWorksThere() throws Exception {
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_OPTIONS", 5000);
		assertEquals(Host.constant("GAME_PAUSED"), Host.i("gameState"));
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_INFO", 5000);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_OPTIONS", 5000);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_UPGRADE", 5000);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_OPTIONS", 5000);
		assertEquals(1, Host.i("optionCursor"));
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_ITEMS", 5000);
		Bullet hero = (Bullet) Host.get(c, "hero");
		Host.set(c, "breadCount", 1); // picked up in play
		// Starting 150 below maxHp, one bread ends at maxHp - 50, so eating it adds 100.
		hero.hp = hero.stats.maxHp - 150;
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE); // eat
		assertEquals(0, Host.i("breadCount"));
		assertEquals(hero.stats.maxHp - 50, hero.hp);
		// The first RIGHT_SOFT closes the bread submenu and the second leaves the items screen.
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_OPTIONS", 5000);
		assertEquals(2, Host.i("optionCursor"));
		Host.press(Host.RIGHT_SOFT);
		Host.waitFor("play", 5000, GameMenuTest::playing);
	}

	@Test
	public void losingFocusPausesAndMutes() throws Exception {
		// Forcing music on lets the test see focus loss turn it off, from 1 to 0.
		Host.set(c, "musicMode", 1); // music on, as the Music entry sets it
		Display display = Display.getDisplay((LucaMidlet) Host.get(c, "midlet"));
		display.setCurrent(new Canvas() {
			protected void paint(Graphics g) {}
		});
		Host.waitFor("the pause", 5000, () -> Host.i("gameState") == Host.constant("GAME_PAUSED"));
		assertEquals(Host.constant("SCENE_PAUSE"), Host.i("scene"));
		assertEquals(1, Host.i("mode"));
		assertEquals(0, Host.i("musicMode"));
		// The test waits until the other canvas is really shown, so setting the game's canvas
		// again is a real switch back.
		Host.waitFor("the other screen", 5000, () -> display.getCurrent() != c);
		display.setCurrent(c);
		Host.waitFor("the game's screen", 5000, () -> display.getCurrent() == c); // after showNotify
		Host.press(Host.RIGHT_SOFT);
		Host.waitFor("play", 5000, GameMenuTest::playing);
	}
}
