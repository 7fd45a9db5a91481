package luca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The result job: a stage ended by the return-home countdown is graded from its own counts, the
 * result screen saves and leads to the map, the clear unlocks as finishStage's comments say, and the
 * records screen reads the table. The second test goes on from the first one's records screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {
	/** Reads the opening events through (declining the guide) to free play. */
	private static void freePlay(GameCanvas game) throws Exception {
		long[] calmSince = {0};
		Host.waitFor("free play", 60000, () -> {
			if ((Boolean) Host.get(game, "guideRequested")) {
				Host.press(Host.RIGHT_SOFT);
			} else if ((Integer) Host.get(game, "gameState") != GameCanvas.GAME_PLAY || (Boolean) Host.get(game, "promptOn")) {
				Host.press(Host.FIRE);
			} else {
				calmSince[0] = calmSince[0] == 0 ? System.currentTimeMillis() : calmSince[0];
				return System.currentTimeMillis() - calmSince[0] > 1500;
			}
			calmSince[0] = 0;
			return false;
		});
	}

	/**
	 * Reads the stage through to free play, counts the explored rooms, then lets a short return-home
	 * countdown run out.
	 */
	private static int endStage(GameCanvas game) throws Exception {
		freePlay(game);
		int explored = 0;
		for (boolean done : game.stage.explored) {
			explored += done ? 1 : 0;
		}
		// What the script command returnHome(ms) arms, with a short countdown.
		game.timerLeftMs = 300;
		game.timerRunning = true;
		Host.waitScene("SCENE_RESULT", 30000);
		return explored;
	}

	/** OK once every row is shown saves; FIRE on the "saved" prompt opens the map. */
	private static void leaveResult(GameCanvas game) throws Exception {
		Host.waitFor("the total grade", 15000, () -> (Integer) Host.get(game, "battleX") == 1);
		Host.press(Host.LEFT_SOFT);
		Host.waitFor("the saved prompt", 5000, () -> (Boolean) Host.get(game, "promptOn"));
		assertEquals(false, Host.get(game, "newPlayer"));
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MAP", 5000);
	}

	private static int[][][] progress(GameCanvas game) throws Exception {
		return (int[][][]) Host.get(game, "progress");
	}

	@Test
	public void a_twoStagesGradeApartAndUnlock() throws Exception {
		GameCanvas game = Host.toMenu();
		Host.playFirstStage();
		// In the first stage the hero killed 7 and used whirlwind, storm and long combos often.
		game.monsterLimit = 7;
		game.hitCount = 9;
		game.killCount = 9;
		game.bestCombo = 120;
		int explored = endStage(game);
		assertEquals(explored, game.clearedCount);
		assertArrayEquals(new int[] {7, 5, 5, 3}, new int[] {game.monsterLimit, game.scoreGrades[2],
				game.scoreGrades[3], game.scoreGrades[4]});
		int monsters = game.monsterCount;
		int first = game.totalGrade;
		int[][][] p = progress(game);
		// First clear of chapter 0: graded on difficulty 0, difficulty 1 and chapter 1 opened.
		assertEquals(first, p[0][0][0]);
		assertEquals(1, p[0][0][1]);
		assertEquals(0, p[0][1][0]);
		assertEquals(-1, p[0][2][0]);
		assertEquals(0, p[1][0][0]);
		assertEquals(1, game.chapter);
		leaveResult(game);

		// Back to chapter 0; the cell cursor stands on the newly opened difficulty 1.
		Host.press(Host.LEFT);
		Host.press(Host.FIRE);
		assertEquals(0, game.chapter);
		assertEquals(1, game.cellCursor);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_SUBMENU", 5000);
		Host.press(Host.UP);
		Host.press(Host.FIRE);
		Host.waitFor("the second stage", 30000, () -> (Integer) Host.get(game, "mode") == 2);
		explored = endStage(game);
		// Nothing of the first stage's counts carries over.
		assertEquals(explored, game.clearedCount);
		assertEquals(monsters, game.monsterCount);
		assertArrayEquals(new int[] {0, 0, 0, 0}, new int[] {game.monsterLimit, game.hitCount, game.killCount,
				game.bestCombo});
		assertArrayEquals(new int[] {1, 1, 1, 1}, new int[] {game.scoreGrades[1], game.scoreGrades[2],
				game.scoreGrades[3], game.scoreGrades[4]});
		assertEquals(1, Host.get(game, "resultMode"));
		// Clearing the newest difficulty grades it and opens difficulty 2 under the cursor.
		assertEquals(game.totalGrade, p[0][1][0]);
		assertEquals(1, p[0][1][1]);
		assertEquals(first, p[0][0][0]);
		assertEquals(0, p[0][2][0]);
		assertEquals(2, game.cellCursor);
		assertEquals(0, game.chapter);
		leaveResult(game);

		// Records: main menu row 2; RIGHT shows difficulty 1, whose chapter-0 cell holds the grade.
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_MENU", 5000);
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_SKILL_LEVEL", 5000);
		Host.press(Host.RIGHT);
		assertEquals(1, Host.get(game, "gridColumn"));
		assertEquals(game.totalGrade, progress(game)[0][1][0]);
	}

	@Test
	public void b_quitDuringTheCountdownLeavesTheNextStageInPlay() throws Exception {
		GameCanvas game = GameCanvas.instance;
		// Records -> main menu -> Continue -> the map's chapter and difficulty -> Start stage.
		Host.press(Host.RIGHT_SOFT);
		Host.waitScene("SCENE_MENU", 5000);
		Host.press(Host.LEFT);
		Host.playFirstStage();
		freePlay(game);
		// What returnHome(ms) arms; then Quit on the pause menu, confirmed.
		game.timerLeftMs = 2000;
		game.timerRunning = true;
		Host.press(Host.LEFT_SOFT);
		Host.press(Host.UP);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MENU", 5000);
		int grade = progress(game)[0][2][0];
		// Continue: the same stage again, played past the seconds that were left.
		Host.playFirstStage();
		freePlay(game);
		Thread.sleep(3000);
		assertEquals("still in play", 2, Host.i("mode"));
		assertEquals("no grade recorded", grade, progress(game)[0][2][0]);
	}
}
