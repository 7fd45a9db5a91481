package luca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving (record store luca_inf), Exit, and a second start of the MIDlet in the same host, whose
 * in-memory record store outlives the MIDlet. The second test goes on from the first one's save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	/**
	 * True when no saved record exists; read by reflection from the current canvas.
	 */
	static boolean newPlayer() throws Exception {
		return ((Boolean) Host.get(GameCanvas.instance, "newPlayer")).booleanValue();
	}

	@Test
	public void a_savedGameComesBackAfterExitAndAStartAgain() throws Exception {
		GameCanvas c = Host.toMenu();
		assertTrue("a first start with no record is a new player", newPlayer());
		assertEquals(0, Host.i("mainCursor"));
		// What played stages leave behind: levels, points, items, the first chapter cleared.
		Host.set(c, "playerLevel", 3);
		Host.set(c, "playerExp", 40);
		Host.set(c, "playerUpgrade", 2);
		Host.set(c, "breadCount", 4);
		Host.set(c, "alcoholCount", 5);
		Host.set(c, "turquoiseCount", 7);
		// This is the live array from the canvas, so these writes change the state that gets
		// saved.
		int[][][] progress = (int[][][]) Host.get(c, "progress");
		progress[0] = new int[][] {{3, 1}, {0, 0}, {-1, 0}};
		progress[1][0][0] = 0;
		// With chapter 0 cleared, the reloaded game opens on chapter 1, as checked at the end.
		Host.set(c, "maxClearedChapter", 0);
		// Start -> map -> difficulty -> pre-stage menu -> Upgrade -> Dash -> spend a point: saved.
		Host.press(Host.FIRE);
		Host.toSubmenu();
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_UPGRADE", 5000);
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		// Spending one point takes playerUpgrade from 2 to 1 and Dash (clashLevel) from 0 to 1,
		// and saves, so newPlayer is already false.
		Host.waitFor("the upgrade", 5000, () -> Host.i("clashLevel") == 1 && Host.i("playerUpgrade") == 1);
		assertFalse(newPlayer());
		Host.press(Host.FIRE); // the upgrade text
		Host.press(Host.RIGHT_SOFT); // popup
		Host.press(Host.RIGHT_SOFT); // -> pre-stage menu
		Host.press(Host.RIGHT_SOFT); // -> map
		Host.press(Host.RIGHT_SOFT); // -> main menu, on Continue now
		Host.waitScene("SCENE_MENU", 5000);
		assertEquals(1, Host.i("mainCursor"));
		// Exit: left twice wraps to the last row.
		Host.press(Host.LEFT);
		Host.press(Host.LEFT);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_EXIT", 5000);
		Host.press(Host.FIRE);
		Host.waitFor("the MIDlet to end", 10000, () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof LucaMidlet));
		assertFalse((Boolean) Host.get(c, "running"));

		// Start the MIDlet again: a new canvas reads the store.
		java.lang.reflect.Field host = org.microemu.app.Common.class.getDeclaredField("instance");
		host.setAccessible(true);
		((org.microemu.app.Common) host.get(null)).initMIDlet(true);
		// Waiting for a new instance keeps toMenu from driving the old, ended canvas.
		Host.waitFor("a new canvas", 10000, () -> GameCanvas.instance != c);
		GameCanvas d = Host.toMenu();
		assertFalse(newPlayer());
		assertEquals("a saved player's menu opens on Continue", 1, Host.i("mainCursor"));
		assertEquals(3, Host.i("playerLevel"));
		assertEquals(40, Host.i("playerExp"));
		// This is 1, not 2: the record holds the state after the point was spent.
		assertEquals(1, Host.i("playerUpgrade"));
		assertEquals(1, Host.i("clashLevel"));
		assertEquals(4, Host.i("breadCount"));
		assertEquals(5, Host.i("alcoholCount"));
		assertEquals(7, Host.i("turquoiseCount"));
		assertEquals(3, ((int[][][]) Host.get(d, "progress"))[0][0][0]);
		assertEquals("the next chapter is open", 1, Host.i("chapter"));
	}

	@Test
	public void b_startOnASavedGameAsksThenClearsTheSave() throws Exception {
		// There is no start here: the canvas is the one that a's restart left on the menu.
		GameCanvas c = GameCanvas.instance;
		Host.waitScene("SCENE_MENU", 5000);
		assertFalse("a's save", newPlayer());
		Host.press(Host.LEFT); // Continue -> Start
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_NEW_GAME", 5000);
		Host.press(Host.RIGHT_SOFT); // no: back, nothing cleared
		Host.waitScene("SCENE_MENU", 5000);
		assertEquals(3, Host.i("playerLevel"));
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_NEW_GAME", 5000);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MAP", 5000);
		assertTrue("the record is gone", newPlayer());
		assertEquals(0, Host.i("playerLevel"));
		assertEquals(0, Host.i("playerUpgrade"));
		assertEquals(0, Host.i("breadCount"));
		assertEquals("Dash level", 0, Host.i("clashLevel"));
		assertEquals(0, ((int[][][]) Host.get(c, "progress"))[0][0][0]);
		assertEquals(0, Host.i("chapter"));
	}
}
