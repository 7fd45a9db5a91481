package luca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu entries, the chapter map with its difficulty cells, and the pre-stage menu of a
 * new player (nothing here saves). Each test starts and ends on the main menu.
 */
public class MenuTest {
	GameCanvas c;

	static int i(String name) throws Exception {
		return ((Integer) Host.get(GameCanvas.instance, name)).intValue();
	}

	static boolean b(String name) throws Exception {
		return ((Boolean) Host.get(GameCanvas.instance, name)).booleanValue();
	}

	@Before
	public void menu() throws Exception {
		c = GameCanvas.instance == null ? Host.toMenu() : GameCanvas.instance;
		for (int n = 0; n < 5 && i("scene") != Host.constant("SCENE_MENU"); n++) {
			Host.press(Host.RIGHT_SOFT); // out of what a failed test left open
		}
		Host.waitScene("SCENE_MENU", 5000);
	}

	/** Moves the main menu cursor to row (right wraps over the seven rows) and selects it. */
	static void choose(int row) throws Exception {
		while (i("mainCursor") != row) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
	}

	static void back(String scene, int row, String cursor) throws Exception {
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(scene, 5000);
		assertEquals(row, i(cursor));
	}

	@Test
	public void recordsTurnDifficultiesAndCreditsShowThenReturnToTheirRow() throws Exception {
		choose(2);
		Host.waitScene("SCENE_SKILL_LEVEL", 5000);
		assertEquals(0, i("gridColumn"));
		Host.press(Host.LEFT);
		assertEquals("wraps to the last difficulty", 2, i("gridColumn"));
		Host.press(Host.RIGHT);
		Host.press(Host.RIGHT);
		assertEquals(1, i("gridColumn"));
		back("SCENE_MENU", 2, "mainCursor");
		choose(5);
		Host.waitScene("SCENE_CREDITS", 5000);
		back("SCENE_MENU", 5, "mainCursor");
	}

	@Test
	public void musicTurnsOnAndOff() throws Exception {
		int was = i("musicMode");
		choose(3);
		Host.waitFor("music toggled", 5000, () -> i("musicMode") == 1 - was);
		Host.press(Host.FIRE);
		Host.waitFor("music toggled back", 5000, () -> i("musicMode") == was);
		assertEquals(Host.constant("SCENE_MENU"), i("scene"));
	}

	@Test
	public void helpTurnsFivePagesAndScrollsToTheLastLine() throws Exception {
		choose(4);
		Host.waitScene("SCENE_HELP", 5000);
		Host.press(Host.LEFT);
		assertEquals("wraps to the last page", 4, i("helpCursor"));
		Host.press(Host.RIGHT);
		assertEquals(0, i("helpCursor"));
		int top = i("msgTextY");
		Host.hold(Host.DOWN, 2000);
		assertTrue(i("msgTextY") < top);
		// The last line, as render wraps it (18 columns), is inside the box.
		int lines = TextDrawer.countLines(((String[]) Host.get(c, "helpTexts"))[0], 10, 18);
		assertEquals(i("msgY") + 4 + i("msgLines") * GameCanvas.lineH, i("msgTextY") + lines * GameCanvas.lineH);
		Host.hold(Host.UP, 1500);
		assertEquals(top, i("msgTextY"));
		back("SCENE_MENU", 4, "mainCursor");
	}

	@Test
	public void mapOpensOnlyUnlockedChaptersAndDifficulties() throws Exception {
		// As the first clear of chapter 0 leaves it: its second difficulty and chapter 1 open.
		int[][][] progress = (int[][][]) Host.get(c, "progress");
		progress[0] = new int[][] {{3, 1}, {0, 0}, {-1, 0}};
		progress[1][0][0] = 0;
		Host.set(c, "maxClearedChapter", 0);
		try {
			choose(1); // Continue
			Host.waitScene("SCENE_MAP", 5000);
			Host.set(c, "chapter", 0);
			Host.press(Host.RIGHT);
			assertEquals(1, i("chapter"));
			Host.press(Host.RIGHT);
			assertEquals("chapter 2 is locked", 1, i("chapter"));
			Host.press(Host.FIRE);
			assertTrue(b("cellSelectOpen"));
			Host.press(Host.RIGHT);
			assertEquals("its second difficulty is locked", 0, i("cellCursor"));
			Host.press(Host.RIGHT_SOFT);
			assertFalse(b("cellSelectOpen"));
			Host.press(Host.LEFT);
			assertEquals(0, i("chapter"));
			Host.press(Host.FIRE);
			assertEquals("the cursor is on the newly opened difficulty", 1, i("cellCursor"));
			Host.press(Host.RIGHT);
			assertEquals(1, i("cellCursor"));
			Host.press(Host.LEFT);
			assertEquals(0, i("cellCursor"));
			Host.press(Host.FIRE);
			Host.waitScene("SCENE_SUBMENU", 5000);
			back("SCENE_MAP", 0, "chapter");
			back("SCENE_MENU", 0, "mainCursor");
		} finally {
			progress[0] = new int[][] {{0, 0}, {-1, 0}, {-1, 0}};
			progress[1][0][0] = -1;
			Host.set(c, "maxClearedChapter", -1);
		}
	}

	@Test
	public void preStageMenuShowsInfoUpgradeAndItems() throws Exception {
		choose(0); // a new player's Start opens the map
		Host.waitScene("SCENE_MAP", 5000);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_SUBMENU", 5000);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_INFO", 5000);
		Host.press(Host.FIRE);
		assertTrue(b("infoOn"));
		assertEquals(Host.get(c, "infoTextA"), Host.get(c, "messageText"));
		Host.press(Host.FIRE);
		back("SCENE_SUBMENU", 0, "submenuCursor");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_UPGRADE", 5000);
		Host.press(Host.FIRE);
		assertTrue(b("skillMenuOpen"));
		Host.press(Host.FIRE); // row 0: the tip
		assertEquals(((String[]) Host.get(c, "skillTips"))[i("upgradeCursor")], Host.get(c, "messageText"));
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 1, "submenuCursor");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_ITEMS", 5000);
		Host.press(Host.FIRE);
		assertEquals("bread: tip and use", 2, i("itemMenuCount"));
		Host.press(Host.FIRE);
		assertEquals(((String[]) Host.get(c, "itemTips"))[0], Host.get(c, "messageText"));
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		assertEquals("tigereye: tip only", 1, i("itemMenuCount"));
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 2, "submenuCursor");
		back("SCENE_MAP", 0, "chapter");
		back("SCENE_MENU", 0, "mainCursor");
	}

	/** The harmless mistakes the menus check for: an upgrade with no points, bread outside play. */
	@Test
	public void upgradeWithNoPointsAndBreadBeforeTheStageChangeNothing() throws Exception {
		Host.set(c, "breadCount", 1);
		choose(0);
		Host.waitScene("SCENE_MAP", 5000);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_SUBMENU", 5000);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_UPGRADE", 5000);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN); // Whirlwind
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE); // upgrade, with 0 points
		assertEquals(0, i("skillLevel"));
		assertEquals(0, i("playerUpgrade"));
		assertFalse("no upgrade text", b("infoOn"));
		assertTrue("nothing saved", b("newPlayer"));
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 1, "submenuCursor");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_ITEMS", 5000);
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE); // use bread: only in game
		assertEquals(1, i("breadCount"));
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 2, "submenuCursor");
		back("SCENE_MAP", 0, "chapter");
		back("SCENE_MENU", 0, "mainCursor");
	}
}
