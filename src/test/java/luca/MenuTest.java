/*
 * Walks the main menu rows, the chapter map with its difficulty cells and the pre-stage menu of a
 * new player, pressing keys on the shared GameCanvas and checking its fields through Host. The
 * @Before step backs out to the main menu, and each test returns there with back(), which also
 * checks the cursor kept its row. The map test changes the progress table for its run and restores
 * it in a finally block, so the other tests keep seeing a new player's locked map.
 */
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

	@Before
	public void menu() throws Exception {
		// Up to five RIGHT_SOFT presses back out of nested screens until the main menu shows.
		c = GameCanvas.instance == null ? Host.toMenu() : GameCanvas.instance;
		for (int n = 0; n < 5 && Host.i("scene") != Host.constant("SCENE_MENU"); n++) {
			Host.press(Host.RIGHT_SOFT); // out of what a failed test left open
		}
		Host.waitScene("SCENE_MENU", 5000);
	}

	/** Moves the main menu cursor to row (right wraps over the seven rows) and selects it. */
	static void choose(int row) throws Exception {
		// RIGHT moves the cursor one row and wraps, so any of the seven rows is reached in at most
		// six presses.
		while (Host.i("mainCursor") != row) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
	}

	/**
	 * RIGHT_SOFT goes back one screen; the named cursor field must still hold the row that was
	 * left.
	 */
	static void back(String scene, int row, String cursor) throws Exception {
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene(scene, 5000);
		assertEquals(row, Host.i(cursor));
	}

	@Test
	public void recordsTurnDifficultiesAndCreditsShowThenReturnToTheirRow() throws Exception {
		choose(2);
		Host.waitScene("SCENE_SKILL_LEVEL", 5000);
		// Difficulty columns run from 0 to 2 and wrap at both ends: LEFT from 0 gives 2, then two
		// RIGHT presses give 0 and then 1.
		assertEquals(0, Host.i("gridColumn"));
		Host.press(Host.LEFT);
		assertEquals("wraps to the last difficulty", 2, Host.i("gridColumn"));
		Host.press(Host.RIGHT);
		Host.press(Host.RIGHT);
		assertEquals(1, Host.i("gridColumn"));
		back("SCENE_MENU", 2, "mainCursor");
		choose(5);
		Host.waitScene("SCENE_CREDITS", 5000);
		back("SCENE_MENU", 5, "mainCursor");
	}

	@Test
	public void musicTurnsOnAndOff() throws Exception {
		int was = Host.i("musicMode");
		choose(3);
		// musicMode toggles between 0 and 1, so 1 - was is the other setting.
		Host.waitFor("music toggled", 5000, () -> Host.i("musicMode") == 1 - was);
		Host.press(Host.FIRE);
		Host.waitFor("music toggled back", 5000, () -> Host.i("musicMode") == was);
		assertEquals(Host.constant("SCENE_MENU"), Host.i("scene"));
	}

	@Test
	public void helpTurnsFivePagesAndScrollsToTheLastLine() throws Exception {
		choose(4);
		Host.waitScene("SCENE_HELP", 5000);
		// The pages wrap both ways: LEFT from page 0 gives 4, and RIGHT from 4 gives 0.
		Host.press(Host.LEFT);
		assertEquals("wraps to the last page", 4, Host.i("helpCursor"));
		Host.press(Host.RIGHT);
		assertEquals(0, Host.i("helpCursor"));
		int top = Host.i("msgTextY");
		// Holding DOWN scrolls the text up, so msgTextY falls below where it started.
		Host.hold(Host.DOWN, 2000);
		assertTrue(Host.i("msgTextY") < top);
		// The last line, as render wraps it (18 columns), is inside the box.
		int lines = TextDrawer.countLines(((String[]) Host.get(c, "helpTexts"))[0], 10, 18);
		// Fully scrolled, the text's bottom meets the box's bottom. For example, msgY 100,
		// msgLines 4 and lineH 12 give 100 + 4 + 48 = 152, so a 10-line text must stop at msgTextY
		// 152 - 120 = 32.
		assertEquals(Host.i("msgY") + 4 + Host.i("msgLines") * GameCanvas.lineH, Host.i("msgTextY") + lines * GameCanvas.lineH);
		Host.hold(Host.UP, 1500);
		// Scrolling up stops at the first line, at the original msgTextY.
		assertEquals(top, Host.i("msgTextY"));
		back("SCENE_MENU", 4, "mainCursor");
	}

	@Test
	public void mapOpensOnlyUnlockedChaptersAndDifficulties() throws Exception {
		// As the first clear of chapter 0 leaves it: its second difficulty and chapter 1 open.
		int[][][] progress = (int[][][]) Host.get(c, "progress");
		// Each cell is {grade, second value} per chapter and difficulty. A first value of -1 marks
		// a locked cell and 0 an open, ungraded one; {3, 1} is chapter 0's first difficulty once
		// cleared.
		progress[0] = new int[][] {{3, 1}, {0, 0}, {-1, 0}};
		progress[1][0][0] = 0;
		Host.set(c, "maxClearedChapter", 0);
		try {
			choose(1); // Continue
			Host.waitScene("SCENE_MAP", 5000);
			// Starting from chapter 0 makes the first RIGHT press land on chapter 1.
			Host.set(c, "chapter", 0);
			Host.press(Host.RIGHT);
			assertEquals(1, Host.i("chapter"));
			Host.press(Host.RIGHT);
			assertEquals("chapter 2 is locked", 1, Host.i("chapter"));
			Host.press(Host.FIRE);
			assertTrue(Host.b("cellSelectOpen"));
			Host.press(Host.RIGHT);
			// Only chapter 1's first difficulty is open, so RIGHT leaves the cell cursor on 0.
			assertEquals("its second difficulty is locked", 0, Host.i("cellCursor"));
			Host.press(Host.RIGHT_SOFT);
			assertFalse(Host.b("cellSelectOpen"));
			Host.press(Host.LEFT);
			assertEquals(0, Host.i("chapter"));
			Host.press(Host.FIRE);
			// Opening chapter 0 puts the cell cursor on difficulty 1, whose first value is 0 here.
			assertEquals("the cursor is on the newly opened difficulty", 1, Host.i("cellCursor"));
			Host.press(Host.RIGHT);
			assertEquals(1, Host.i("cellCursor"));
			Host.press(Host.LEFT);
			assertEquals(0, Host.i("cellCursor"));
			Host.press(Host.FIRE);
			Host.waitScene("SCENE_SUBMENU", 5000);
			back("SCENE_MAP", 0, "chapter");
			back("SCENE_MENU", 0, "mainCursor");
		} finally {
			// These values put back a new player's map: only chapter 0's first difficulty open and
			// nothing cleared.
			progress[0] = new int[][] {{0, 0}, {-1, 0}, {-1, 0}};
			progress[1][0][0] = -1;
			Host.set(c, "maxClearedChapter", -1);
		}
	}

	@Test
	public void preStageMenuShowsInfoUpgradeAndItems() throws Exception {
		choose(0); // a new player's Start opens the map
		Host.toSubmenu();
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_INFO", 5000);
		Host.press(Host.FIRE);
		assertTrue(Host.b("infoOn"));
		// FIRE on the info screen shows the text held in infoTextA.
		assertEquals(Host.get(c, "infoTextA"), Host.get(c, "messageText"));
		Host.press(Host.FIRE);
		back("SCENE_SUBMENU", 0, "submenuCursor");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_UPGRADE", 5000);
		Host.press(Host.FIRE);
		assertTrue(Host.b("skillMenuOpen"));
		Host.press(Host.FIRE); // row 0: the tip
		// The tip shown is the one at the upgrade cursor's index in skillTips.
		assertEquals(((String[]) Host.get(c, "skillTips"))[Host.i("upgradeCursor")], Host.get(c, "messageText"));
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 1, "submenuCursor");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_ITEMS", 5000);
		Host.press(Host.FIRE);
		// Bread's submenu has two entries, a tip and a use.
		assertEquals("bread: tip and use", 2, Host.i("itemMenuCount"));
		Host.press(Host.FIRE);
		assertEquals(((String[]) Host.get(c, "itemTips"))[0], Host.get(c, "messageText"));
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		// Two DOWN presses move from bread to the third item, tigereye.
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		assertEquals("tigereye: tip only", 1, Host.i("itemMenuCount"));
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 2, "submenuCursor");
		back("SCENE_MAP", 0, "chapter");
		back("SCENE_MENU", 0, "mainCursor");
	}

	/** The harmless mistakes the menus check for: an upgrade with no points, bread outside play. */
	@Test
	public void upgradeWithNoPointsAndBreadBeforeTheStageChangeNothing() throws Exception {
		// With one bread on hand, a use outside play would show up as a drop to 0.
		Host.set(c, "breadCount", 1);
		choose(0);
		Host.toSubmenu();
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_UPGRADE", 5000);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN); // Whirlwind
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE); // upgrade, with 0 points
		// With no points, the skill level, the upgrade count and the save flag all stay as they
		// were.
		assertEquals(0, Host.i("skillLevel"));
		assertEquals(0, Host.i("playerUpgrade"));
		assertFalse("no upgrade text", Host.b("infoOn"));
		assertTrue("nothing saved", Host.b("newPlayer"));
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 1, "submenuCursor");
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_ITEMS", 5000);
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE); // use bread: only in game
		// Outside a stage the use entry does nothing, so the bread count stays at 1.
		assertEquals(1, Host.i("breadCount"));
		Host.press(Host.RIGHT_SOFT);
		back("SCENE_SUBMENU", 2, "submenuCursor");
		back("SCENE_MAP", 0, "chapter");
		back("SCENE_MENU", 0, "mainCursor");
	}
}
