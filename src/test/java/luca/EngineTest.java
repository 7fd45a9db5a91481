package luca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import engine.anim.data.Archive;

/**
 * The engine rules the screens rest on: play-once animations end and count their loop, setAction
 * to the action playing keeps it playing, help text scrolls over every line it draws, and the
 * loading and HP bars take their widths from FixedMath. The last test leaves the game in play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineTest {
	static GameCanvas game;

	/** The start job with music on: midi.play() runs every menu frame, here with no sound device. */
	@BeforeClass
	public static void toMenuWithMusic() throws Exception {
		game = Host.start();
		Host.waitScene("SCENE_TITLE", 10000);
		Host.press(Host.LEFT_SOFT);
		Host.waitScene("SCENE_INTRO", 20000);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MENU", 10000);
	}

	/** A six-frame action of a character archive ends after all its frames, scaled by timeScale. */
	@Test
	public void aPlayOnceActionEndsAfterItsFramesAndCountsOneLoop() throws Exception {
		Archive archive = Archive.load(game.resourcePath + "mp10001.anu", false, ResourceLoader.getInstance());
		int ms = 0;
		for (int d : archive.durations[12]) {
			ms += d;
		}
		final Animation a = new Animation(archive, 12, 0);
		for (int scale = 1; scale <= 3; scale += 2) {
			a.clock.timeScale = scale;
			a.rewind();
			long t0 = System.currentTimeMillis();
			Host.waitFor("one pass", 20000, () -> {
				a.update();
				return a.getLoops() > 0;
			});
			assertTrue("ended early at scale " + scale, System.currentTimeMillis() - t0 >= ms * scale);
			assertEquals(1, a.getLoops());
		}
	}

	/**
	 * Help: the panel, set to its action on every paint, keeps playing; on every page the line
	 * count the scrolling uses is the count paint draws.
	 */
	@Test
	public void bHelpPanelPlaysAndPagesScrollOverEveryDrawnLine() throws Exception {
		for (int i = 0; i < 7 && (Integer) Host.get(game, "mainCursor") != 4; i++) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_HELP", 5000);
		final Animation panel = (Animation) Host.get(game, "panelSprite");
		Host.waitFor("the help panel to loop", 5000, () -> panel.getLoops() > 1);
		for (int i = 0; i < 5; i++) {
			final int page = i;
			Host.waitFor("page " + page, 5000, () -> (Integer) Host.get(game, "helpCursor") == page);
			final int[] lastY = {Integer.MIN_VALUE};
			game.paint(new Graphics() {
				public void drawChar(char c, int x, int y, int anchor) {
					lastY[0] = Math.max(lastY[0], y);
				}

				public void setFont(Font font) {}

				public void setColor(int rgb) {}

				public void fillRect(int x, int y, int w, int h) {}

				public void setClip(int x, int y, int w, int h) {}
			});
			int drawn = (lastY[0] - (Integer) Host.get(game, "msgTextY")) / GameCanvas.lineH + 1;
			assertEquals("lines of help page " + page, drawn, Host.get(game, "msgTotalLines"));
			Host.press(Host.RIGHT);
		}
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_MENU", 5000);
	}

	/** The start-up loading bar (arranged from the menu) is loadCurrent % of the screen: 50 % is 120 px. */
	@Test
	public void cLoadingBarIsItsPercentOfTheScreen() throws Exception {
		Host.set(game, "loadTarget", 0);
		Host.set(game, "scene", Host.constant("SCENE_LOAD_BAR"));
		try {
			Image img = Image.createImage(240, 320);
			for (int p = 0; p < 100; p++) {
				Host.set(game, "loadCurrent", p);
				game.paint(img.getGraphics());
				assertEquals(p + "%", p * 240 / 100, width(img, 315, 0xFFBB00));
			}
		} finally {
			Host.set(game, "scene", Host.constant("SCENE_MENU"));
		}
	}

	/** In play the HP bar is hp / maxHp of its width, one pixel wider at full over the end cap. */
	@Test
	public void dHpBarIsTheHeroHpShareOfItsWidth() throws Exception {
		for (int i = 0; i < 7 && (Integer) Host.get(game, "mainCursor") != 0; i++) {
			Host.press(Host.LEFT);
		}
		Host.playFirstStage();
		int w = (Integer) Host.get(game, "hpBarW");
		int max = game.hero.stats.maxHp;
		game.hero.hp = max / 2;
		assertEquals(max / 2 * w / max, hpBar());
		game.hero.hp = max;
		assertEquals(w + 1, hpBar());
	}

	private static int hpBar() {
		Image img = Image.createImage(240, 320);
		game.paint(img.getGraphics());
		return width(img, 15, 0xCCEE00);
	}

	// Pixels of colour rgb in row y.
	private static int width(Image img, int y, int rgb) {
		int[] row = new int[240];
		img.getRGB(row, 0, 240, 0, y, 240, 1);
		int n = 0;
		for (int p : row) {
			if ((p & 0xFFFFFF) == rgb) {
				n++;
			}
		}
		return n;
	}
}
