package luca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

import engine.anim.data.Archive;

/** The resources: the start screens find their archives, and every chapter's stage files load. */
public class StageTest {
	/**
	 * Tests share one host, so a canvas started by an earlier test is reused.
	 */
	private static GameCanvas menu() throws Exception {
		if (GameCanvas.instance == null) {
			return Host.toMenu();
		}
		Host.waitScene("SCENE_MENU", 30000);
		return GameCanvas.instance;
	}

	/** Archive.load throws on a missing file and the loaders catch it, leaving their fields null. */
	@Test
	public void startScreensFindTheirArchives() throws Exception {
		GameCanvas g = menu();
		for (Field f : GameCanvas.class.getDeclaredFields()) {
			// anime.anu is dropped once played; scena, portraits and guide load later, in play
			if (f.getType() == Archive.class && !Arrays.asList("animeArchive", "menuArchive", "portraitArchive",
					"guideArchive").contains(f.getName())) {
				f.setAccessible(true);
				assertNotNull(f.getName(), f.get(g));
			}
		}
		for (String name : new String[] {"effectArchives", "doorArchives"}) {
			for (Object a : (Object[]) Host.get(g.stage, name)) {
				assertNotNull(name, a);
			}
		}
		assertNotNull("map.anu", Host.get(g.stage, "mapArchive"));
	}

	/**
	 * Chapters 1..5 are opened as in a saved game with chapters 0..4 cleared (progress, then
	 * initProgress as at start-up); each loads through the loading bar, then the pause menu's
	 * Quit returns to the menu.
	 */
	@Test
	public void everyChapterLoads() throws Exception {
		final GameCanvas g = menu();
		int[][][] progress = (int[][][]) Host.get(g, "progress");
		// Chapters 0..4 count as cleared and 5 does not; initProgress then opens chapters up to 5.
		for (int c = 0; c < 6; c++) {
			progress[c][0][0] = c < 5 ? 1 : 0;
		}
		Method init = GameCanvas.class.getDeclaredMethod("initProgress");
		init.setAccessible(true);
		init.invoke(g);
		for (int ch = 0; ch < 6; ch++) {
			Host.press(Host.FIRE);
			Host.waitScene("SCENE_MAP", 5000);
			// Each RIGHT moves the map one chapter on from chapter 0.
			for (int i = 0; i < ch; i++) {
				Host.press(Host.RIGHT);
			}
			assertEquals(ch, Host.get(g, "chapter"));
			Host.press(Host.FIRE);
			Host.press(Host.FIRE);
			Host.waitScene("SCENE_SUBMENU", 5000);
			Host.press(Host.UP);
			Host.press(Host.FIRE); // Start stage
			Host.waitFor("chapter " + ch + " in play", 30000, () -> (Integer) Host.get(g, "mode") == 2);
			assertEquals(100, g.loadCurrent);

			GameData s = g.stage;
			// Each chapter starts on its first stage: chapter 0 gives 101, chapter 5 gives 601.
			assertEquals((ch + 1) * 100 + 1, s.currentStage);
			Bullet hero = s.hero;
			assertSame(hero, s.entities2[0]);
			assertTrue("hero inside the map", hero.posX > 0 && hero.posX < s.mapMaxX && hero.posY > 0 && hero.posY <= s.mapMaxY);
			for (MapCell wall : (MapCell[]) Host.get(s, "blockers")) {
				// The 1x1 probe covers the row just above posY.
				assertFalse("hero in a wall", Draw.overlaps(hero.posX, hero.posY - 1, 1, 1, wall.x, wall.y, wall.width, wall.height));
			}
			// These are cloned so that sorting leaves the stage's own arrays in their order.
			int[] maps = s.levelStageIds[ch].clone();
			int[] placed = ((int[]) Host.get(s, "localIds")).clone();
			Arrays.sort(maps);
			Arrays.sort(placed);
			// a layer is placed on the layout only through a door link to one placed before it
			assertTrue("every layer linked", Arrays.equals(maps, placed));
			assertTrue("chapter " + ch + " can end", reachesReturnHome(s, maps.length));
			quit(g);
		}
	}

	/**
	 * A group entered by the hero starts its first member cell's linkId as a script; a script's
	 * roleScena / battleEndScript starts another after the battle. Some script so reached must
	 * end the stage with returnHome.
	 */
	private static boolean reachesReturnHome(GameData s, int layers) {
		java.util.Vector<Integer> started = new java.util.Vector<Integer>();
		for (int l = 0; l < layers; l++) {
			// Each layer's cells start with its blockers, and each group then has 2 + waveCount
			// cells before its members. With 3 blockers and one wave, the first member is cell 6.
			int cell = s.blockerCounts[l];
			for (int g = 0; g < s.groupCounts[l]; g++) {
				cell += 2 + s.groupWaveCounts[l][g];
				if (s.groupSizes[l][g] > 0) {
					started.add(s.entities[l][cell].linkId);
				}
				cell += s.groupSizes[l][g];
			}
		}
		// The list grows while it is read, so scripts added later are walked as well.
		for (int i = 0; i < started.size(); i++) {
			for (String step : s.scripts[GameData.indexOf(started.get(i), s.scriptIds)].steps) {
				if (step.startsWith("returnHome")) {
					return true;
				}
				if (step.startsWith("roleScena") || step.startsWith("battleEndScript")) {
					// The last numeric argument is the script id: "roleScena(2,15)" gives 15.
					started.add(Integer.valueOf(step.replaceAll(".*[(,](\\d+)\\)$", "$1")));
				}
			}
		}
		return false;
	}

	/** Plays through the opening event (declining the tutorial), then Quit in the pause menu. */
	private static void quit(GameCanvas g) throws Exception {
		// Each poll presses one key: RIGHT_SOFT declines the guide, FIRE advances an event or
		// prompt, and LEFT_SOFT otherwise opens the pause menu.
		Host.waitFor("the pause menu", 120000, () -> {
			if ((Boolean) Host.get(g, "guideRequested")) {
				Host.press(Host.RIGHT_SOFT);
			} else if (g.gameState == GameCanvas.GAME_EVENT || (Boolean) Host.get(g, "promptOn")) {
				Host.press(Host.FIRE);
			} else {
				Host.press(Host.LEFT_SOFT);
			}
			return (Integer) Host.get(g, "scene") == Host.constant("SCENE_PAUSE") && (Integer) Host.get(g, "mode") != 2;
		});
		Host.press(Host.UP); // Quit
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_QUIT", 5000);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MENU", 10000);
	}
}
