package luca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The events job. The tests share one game that goes forward only: the first stage's opening script,
 * then the tutorial it offers, then a script that ends the stage. Each step runs once, whichever test
 * needs it first, and keeps what it saw for the tests to check.
 */
public class EventTest {
	static GameCanvas game;
	static GameData stage;
	static int play, event;
	static boolean actorBorn, actorLeft;
	static int heroStartX, heroEndX, endState, refreshState;
	static Vector lines = new Vector(); // [dialogIds entry, speaker, portrait shown] per line shown
	static boolean offered, tutorialDone;
	static Object[] pages; // guidePage and text right after accepting, then after its key

	static int state() throws Exception {
		return game.gameState;
	}

	static boolean onMap(int id) {
		for (Entity node = stage.actors.first(); node != null; node = node.next()) {
			if (((Bullet) node).typeId == id) {
				return true;
			}
		}
		return false;
	}

	/** Plays the stage's event to its end, closing each dialogue line with 5 and noting it. */
	static void playEvent(Vector lines, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		int last = -1;
		while (state() == event) {
			assertTrue("the event did not end", System.currentTimeMillis() < end);
			actorBorn |= onMap(111);
			if (game.eventPhase == 2) {
				int i = game.dialogIndex;
				if (i != last) {
					last = i;
					lines.addElement(new int[] {stage.dialogIds[i], stage.storyLines[i].portrait, game.portraitSprite != null ? 1 : 0});
				}
				Host.press(Host.FIRE);
			} else {
				Thread.sleep(20);
			}
		}
	}

	/** The first stage loads and starts script 10101 by itself; it is played to its end. */
	static synchronized void opening() throws Exception {
		if (game != null) {
			return;
		}
		GameCanvas canvas = Host.toMenu();
		Host.playFirstStage();
		stage = canvas.stage;
		play = GameCanvas.GAME_PLAY;
		event = GameCanvas.GAME_EVENT;
		game = canvas;
		Host.waitFor("script 10101", 30000, () -> state() == event && (Integer) Host.get(game, "eventIndex") == 0);
		heroStartX = game.hero.posX;
		playEvent(lines, 120000);
		heroEndX = game.hero.posX;
		actorLeft = !onMap(111);
		offered = game.guideRequested;
		endState = state();
		// Entering a map again asks the stage to start its first script.
		Host.set(stage, "needRefresh", Boolean.TRUE);
		Host.waitFor("the refresh", 5000, () -> !(Boolean) Host.get(stage, "needRefresh"));
		Thread.sleep(300);
		refreshState = state();
	}

	/** Accepts the tutorial offer with the left soft key, follows page 1, then ends the tutorial. */
	static synchronized void tutorial() throws Exception {
		opening();
		if (pages != null) {
			return;
		}
		pages = new Object[4];
		Host.press(Host.LEFT_SOFT);
		Host.waitFor("the first page", 5000, () -> game.promptOn);
		pages[0] = new Integer(game.guidePage);
		pages[1] = game.messageText;
		int[] keys = {Host.UP, Host.DOWN, Host.LEFT, Host.RIGHT, Host.FIRE};
		for (int p = 1; p <= 5; p++) {
			final int page = p;
			Host.waitFor("page " + p, 5000, () -> game.promptOn && game.guidePage == page);
			Host.press(Host.FIRE); // closes the page; its tutorial step waits for its key
			Host.press(keys[p - 1]);
			if (p == 1) {
				Host.waitFor("page 2", 5000, () -> game.guidePage == 2);
				pages[2] = new Integer(game.guidePage);
				pages[3] = game.messageText;
			}
		}
		Host.waitFor("the end of page 5", 10000, () -> !(Boolean) Host.get(game, "tutorialOn"));
		tutorialDone = true;
	}

	@Test
	public void openingScriptPlaysOnceWithItsActorsAndLines() throws Exception {
		opening();
		assertTrue("the elder (111) was put on the map", actorBorn);
		assertTrue("roleDone took the elder off the map", actorLeft);
		assertEquals("roleMove(1,180,0,1) walked Luca", 180, heroEndX - heroStartX);
		assertEquals("lines shown", 9, lines.size());
		for (int i = 0; i < 9; i++) {
			int[] line = (int[]) lines.elementAt(i);
			assertEquals("line " + i, 1010101 + i, line[0]);
			String text = stage.storyLines[GameCanvas.indexOf(line[0], stage.dialogIds)].text;
			assertEquals("speaker of " + text, text.startsWith("Elder") ? 10011 : 10001, line[1]);
			assertEquals("portrait of " + text, 1, line[2]);
		}
		assertEquals(play, endState);
		assertTrue("10101 ends with the tutorial offer", offered);
		assertEquals("10101 did not start again", play, refreshState);
	}

	@Test
	public void acceptedTutorialShowsPageOneAndItsKeyAdvancesIt() throws Exception {
		tutorial();
		assertEquals(new Integer(1), pages[0]);
		assertEquals(game.guideTexts[0], pages[1]);
		assertEquals(new Integer(2), pages[2]);
		assertEquals(game.guideTexts[1], pages[3]);
		assertTrue(tutorialDone);
	}

	@Test
	public void scriptEndingInReturnHomeLeadsToTheResult() throws Exception {
		tutorial();
		int result = Host.constant("SCENE_RESULT");
		game.startEvent(20413); // chapter 2's last script: two lines, then returnHome(10000)
		playEvent(new Vector(), 60000);
		assertTrue(game.timerRunning);
		assertFalse("the result waits for the countdown", (Integer) Host.get(game, "scene") == result);
		Host.waitScene("SCENE_RESULT", 30000);
	}
}
