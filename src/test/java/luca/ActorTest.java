package luca;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Actors in play on the first stage as the game loads it (maps 101-104, doors laid out at random):
 * the hero walks, goes through doors, strikes, pays for skills and picks up drops; monsters turn on
 * him, lose hp and die. The hero is set next to what he acts on (he would walk there); the acts go
 * through keys and the game loop.
 */
public class ActorTest {
	static GameCanvas g;

	/** The first stage in play: its opening script passed with 5 and the tutorial declined. */
	static synchronized GameData play() throws Exception {
		// All tests share one game, built once, so each test starts where the last left the hero.
		if (g == null) {
			Host.toMenu();
			g = Host.playFirstStage();
			// Waiting for the script to start keeps settle from returning before it has begun.
			Host.waitFor("the opening script", 10000, () -> g.gameState == GameCanvas.GAME_EVENT);
			settle();
		}
		return g.stage;
	}

	/** Lets a running script end, advancing its dialogue with 5 as a player does. */
	static void settle() throws Exception {
		for (long end = System.currentTimeMillis() + 60000; g.gameState == GameCanvas.GAME_EVENT;) {
			assertTrue("the script ends", System.currentTimeMillis() < end);
			Host.press('5');
		}
		// The tutorial offer is answered with the right soft key, which declines it.
		if (g.guideRequested) {
			Host.press(Host.RIGHT_SOFT);
		}
	}

	static int map() throws Exception {
		// The current map id: 101-104 for the main maps, last two digits above 50 for a side map.
		return (Integer) Host.get(g.stage, "currentStage");
	}

	/** An object of the map with typeId (0 any) in state (-1 any), or null. */
	static Enemy object(int typeId, int state) throws Exception {
		for (Entity e = ((Inventory) Host.get(g.stage, "currentScene")).first(); e != null; e = e.next()) {
			Enemy o = (Enemy) e;
			if ((typeId == 0 || o.typeId == typeId) && (state < 0 || o.state == state)) {
				return o;
			}
		}
		return null;
	}

	static Enemy door(int mapId) throws Exception {
		for (Entity e = ((Inventory) Host.get(g.stage, "currentScene")).first(); e != null; e = e.next()) {
			if (((Enemy) e).isPortal() && ((Enemy) e).exit.targetMap == mapId) {
				return (Enemy) e;
			}
		}
		return null;
	}

	/** Walks the hero along the main maps (101-104) to mapId, set in front of each door in turn. */
	static GameData goTo(int mapId) throws Exception {
		GameData s = play();
		while (map() != mapId) {
			int next = map() + (map() < mapId ? 1 : -1);
			if (map() % 100 > 50) { // back from a side map
				// From a side map, the first of 101-103 with a door here is taken, else 104.
				for (next = 101; next < 104 && door(next) == null; next++) {
				}
			}
			// Read while the game thread adds and removes objects, so looked for again until seen.
			final int to = next;
			Host.waitFor("a door to " + to, 5000, () -> door(to) != null);
			Enemy door = door(next);
			// An open door's state is baseState * 2 + 1, e.g. 5 for baseState 2.
			assertEquals("the door is open", door.baseState * 2 + 1, door.state);
			int d = door.baseState;
			// Key by the door's direction, baseState 1 right to 4 up; slot 0 is not used.
			int key = new int[] {0, Host.RIGHT, Host.LEFT, Host.DOWN, Host.UP}[d];
			// 60 px before a right or left door and 20 px above its y; 50 px before a down or up
			// door.
			s.hero.setPosition(d == 1 ? door.posX - 60 : d == 2 ? door.posX + 60 : door.posX,
					d == 3 ? door.posY - 50 : d == 4 ? door.posY + 50 : door.posY - 20);
			g.keyPressed(key);
			// Let go at once, before the hero would walk on in the new map.
			for (long end = System.currentTimeMillis() + 10000; map() != next; Thread.sleep(2)) {
				assertTrue("map " + next, System.currentTimeMillis() < end);
			}
			g.keyReleased(key);
			// The new map's objects appear later; this waits until one is listed.
			Host.waitFor("its objects", 10000, () -> object(0, -1) != null);
			settle();
		}
		return s;
	}

	/** A monster of typeId (or typeId + 1) on map mapId, and the hero at full strength. */
	static Bullet monster(int mapId, int typeId) throws Exception {
		GameData s = goTo(mapId);
		// Full hp, so the monster's hits do not end the test first.
		s.hero.hp = s.hero.stats.maxHp;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Entity e = s.actors.first(); e != null; e = e.next()) {
				if (e.typeId == typeId || e.typeId == typeId + 1) {
					return (Bullet) e;
				}
			}
		}
		throw new AssertionError("no monster " + typeId + " on " + mapId);
	}

	/** Sets the hero, once at rest, at x, y facing side (1 right, 2 left). */
	static void stand(GameData s, int x, int y, int side) throws Exception {
		// Placed only at rest (state 1), so a walk still going does not carry him off the spot.
		Host.waitFor("the hero at rest", 10000, () -> s.hero.state == 1);
		s.hero.setPosition(x, y);
		s.hero.faceH = s.hero.facing = side;
	}

	static Enemy bread() throws Exception {
		for (Entity e = ((Inventory) Host.get(g.stage, "currentScene")).first(); e != null; e = e.next()) {
			if (e.isProp() && e.typeId != 12201 && ((Enemy) e).state == 2) {
				return (Enemy) e;
			}
		}
		return null;
	}

	static String lastMessage() {
		// The last message sits just before messageTail in the ring of 10: tail 0 reads slot 9.
		return g.messageQueue[(g.messageTail + 9) % 10];
	}

	/** A failed test lets go of its keys, so that the next one starts from rest. */
	@After
	public void letGo() {
		// Every key is released, held or not; g is null when play() failed.
		for (int key : new int[] {Host.UP, Host.DOWN, Host.LEFT, Host.RIGHT, '5'}) {
			if (g != null) {
				g.keyReleased(key);
			}
		}
	}

	@Test
	public void holdingADirectionWalksTheHeroAndReleasingStopsHim() throws Exception {
		final GameData s = goTo(101);
		final Bullet h = s.hero;
		stand(s, 200, 250, 1);
		g.keyPressed(Host.RIGHT);
		// Two steps of speedX past 200 show a walk under way.
		Host.waitFor("a walk right", 5000, () -> h.state == 2 && h.posX >= 200 + 2 * h.speedX);
		g.keyReleased(Host.RIGHT);
		Host.waitFor("a stop", 5000, () -> h.state == 1);
		int x = h.posX;
		// No move in 300 ms shows he has stopped.
		Thread.sleep(300);
		assertEquals("he stays", x, h.posX);
		assertEquals(250, h.posY);
	}

	@Test
	public void aDoorLeadsToTheMapItNamesBesideItsDoorBack() throws Exception {
		play();
		int from = map();
		// From 101 the test goes on to 102, elsewhere back one map.
		int to = from == 101 ? 102 : from - 1;
		int offset = door(to).exit.offset;
		GameData s = goTo(to);
		// levelStageIds maps the chapter's current layer to the map id.
		assertEquals(to, s.levelStageIds[g.chapter][(Integer) Host.get(s, "currentLayer")]);
		Enemy back = door(from);
		assertNotNull("the door back", back);
		// The hero should come out offset px (x plus y) from the door back, give or take one step.
		int d = Math.abs(s.hero.posX - back.posX) + Math.abs(s.hero.posY - back.posY);
		assertTrue("the hero comes out " + offset + " beside it, not " + d, Math.abs(d - offset) <= s.hero.speedX);
	}

	@Test
	public void aMonsterNearTheHeroWaitsForItsGroupsBattle() throws Exception {
		// JUnit's default order (by name hash) runs this test last: its battle shuts the doors of 102.
		final Bullet m = monster(102, 111);
		final Bullet h = g.stage.hero;
		final MapGroup group = m.group;
		final int x = m.posX;
		// Beside it, short of its group's area: it stays.
		stand(g.stage, group.leader.x - 20, m.posY, 1);
		// 600 ms of standing still shows the monster waits.
		Thread.sleep(600);
		assertFalse("a monster stays before its battle", m.revealed);
		assertEquals(x, m.posX);
		// Walking into the area starts the battle and its script; then the monster turns on him.
		g.keyPressed(Host.RIGHT);
		Host.waitFor("the battle", 5000, () -> group.state == 2);
		g.keyReleased(Host.RIGHT);
		settle();
		final int d = Math.abs(m.posX - h.posX) + Math.abs(m.posY - h.posY);
		// faceH 2 is left: it must face the side the hero is on.
		Host.waitFor("the monster turns", 5000, () -> m.revealed && m.faceH == (h.posX < m.posX ? 2 : 1));
		Host.waitFor("the monster closes in", 5000, () -> Math.abs(m.posX - h.posX) + Math.abs(m.posY - h.posY) < d);
		final int hp = h.hp;
		// Anger wanes one point per 200 ms: compare with its value just before the hit.
		final int[] before = {h.anger};
		// The second half is false while anger is non-negative; it only records anger at each
		// poll, so before holds its value just before the hit.
		Host.waitFor("a strike", 10000, () -> h.hp < hp || (before[0] = h.anger) < 0);
		// 20 for the hit, less up to 2 points waned since the last poll.
		assertTrue("a hit angers the hero", h.anger >= before[0] + 20 - 2);
	}

	@Test
	public void aMonsterStrikesOncePerAttack() throws Exception {
		final Bullet m = monster(102, 161);
		final Bullet h = g.stage.hero;
		// The hero's strike turns it on him; one attack of its then costs him one hit.
		stand(g.stage, m.posX - 30, m.posY, 1);
		Host.press('5');
		Host.waitFor("its attack", 10000, () -> m.state == 11);
		final int hp = h.hp;
		Host.waitFor("its end", 5000, () -> m.state != 11);
		// One hit costs the damage of its first attack in itemStats.
		assertEquals(hp - GameData.itemStats[GameData.indexOf(m.stats.attacks[0], GameData.itemIds)].damage, h.hp);
	}

	@Test
	public void strikesLowerAMonstersHpAndAKillLeavesItsEffect() throws Exception {
		final Bullet m = monster(102, 111);
		final GameData s = g.stage;
		// monsterLimit rises by one per kill, as asserted below.
		int hp = m.hp, exp = g.playerExp, kills = g.monsterLimit;
		// Facing away, the swing's frame lies on the other side and misses.
		stand(s, m.posX - 30, m.posY, 2);
		g.keyPressed('5');
		Host.waitFor("a swing", 3000, () -> s.hero.state == 11);
		g.keyReleased('5');
		Host.waitFor("its end", 3000, () -> s.hero.state != 11);
		assertEquals(hp, m.hp);
		stand(s, m.posX - 30, m.posY, 1);
		Host.press('5');
		Host.waitFor("a hit", 3000, () -> m.hp < hp);
		// One strike takes mpBase + playerLevel * mpPerLevel, e.g. 10 + 2 * 5 = 20.
		assertEquals("the hero's attack power", hp - g.mpBase - g.playerLevel * g.mpPerLevel, m.hp);
		for (long end = System.currentTimeMillis() + 30000; m.hp > 0;) {
			assertTrue("the monster dies", System.currentTimeMillis() < end);
			// hp is refilled each round so the hero outlasts the fight.
			s.hero.hp = s.hero.stats.maxHp;
			stand(s, m.posX - 30, m.posY, 1);
			Host.press('5');
		}
		Host.waitFor("its death effect", 5000, () -> object(23000, 13) != null);
		// The effect must lie where the monster died.
		assertEquals(m.posX, object(23000, 13).posX);
		assertFalse("gone from the map", m.alive);
		assertEquals(kills + 1, g.monsterLimit);
		assertEquals(exp + m.stats.exp, g.playerExp);
		assertEquals(g.messagePrefixes[10] + m.stats.exp, lastMessage());
	}

	@Test
	public void aBossKillBurstsAndDropsItsGems() throws Exception {
		final Bullet boss = monster(104, 181);
		final GameData s = g.stage;
		int[] had = {g.tigereyeCount, g.reservedCount, g.turquoiseCount};
		int[] left = g.bossDrops[0].clone();
		// Worn down to one strike.
		boss.hp = g.mpBase + g.playerLevel * g.mpPerLevel;
		stand(s, boss.posX - 30, boss.posY, 1);
		Host.press('5');
		Host.waitFor("its death", 5000, () -> !boss.alive);
		boolean burst = false;
		int[] gems = {g.tigereyeCount - had[0], g.reservedCount - had[1], g.turquoiseCount - had[2]};
		for (Entity e = ((Inventory) Host.get(s, "currentScene")).first(); e != null; e = e.next()) {
			Enemy o = (Enemy) e;
			if (o.isProp() && o.state >= 9 && o.state <= 11) {
				// States 9-11 add to tigereye, reserved and turquoise in that order, on top of the
				// gems already taken.
				gems[o.state - 9]++;
			}
			burst |= o.state == 14 && o.posX == boss.posX && o.posY == boss.posY;
		}
		assertTrue("its burst where it died", burst);
		for (int j = 0; j < 3; j++) {
			// At most what the boss has left of each gem and at most cellCursor + 2: left 5 with
			// cellCursor 1 expects 3.
			assertEquals("gems " + (j + 9), Math.min(left[j], g.cellCursor + 2), gems[j]);
		}
	}

	@Test
	public void skillKeysAreRefusedWithoutEnoughAngerAndCostIt() throws Exception {
		final GameData s = goTo(101);
		final Bullet h = s.hero;
		// A level the skill levels lag behind; the costs and the ready marks both follow it.
		g.playerLevel = 2;
		// Key, state, anger cost: Whirly Dash, Sword Impact, Edge Whirlwind, Holy Storm.
		int[][] skills = {{'1', 12, 200}, {'3', 13, 200}, {'7', 15, 250 + g.playerLevel * 10},
				{'9', 16, 500 + g.playerLevel * 20}};
		// At level 2 the costs of keys 7 and 9 are 270 and 540.
		for (int i = 0; i < skills.length; i++) {
			final int[] k = skills[i];
			// Dashing right above the doors' reach and the chest's bread.
			stand(s, 240, 180, 1);
			// One short of the cost: the mark is off and the key leaves him at rest.
			h.anger = k[2] - 1;
			g.updateSkillReady();
			assertEquals("mark " + (i + 1) + " off", Boolean.FALSE, Host.get(g, "levelMarkOn" + (i + 1)));
			Host.press(k[0]);
			assertEquals("key " + (char) k[0] + " refused", 1, h.state);
			h.anger = k[2];
			g.updateSkillReady();
			assertEquals("mark " + (i + 1) + " on", Boolean.TRUE, Host.get(g, "levelMarkOn" + (i + 1)));
			// Anger wanes while waiting; less than 10 points of waning is allowed.
			assertTrue(h.anger > k[2] - 10);
			// 20 over the cost: after paying, 11-20 remain once waning is allowed for.
			h.anger = k[2] + 20;
			g.keyPressed(k[0]);
			// Sword Impact may already be in state 14 when seen.
			Host.waitFor("skill " + (char) k[0], 3000, () -> h.state == k[1] || k[1] == 13 && h.state == 14);
			g.keyReleased(k[0]);
			assertTrue("key " + (char) k[0] + " costs " + k[2] + ": " + h.anger, h.anger <= 20 && h.anger > 10);
		}
		// Back to level 0 for the tests that share the game.
		g.playerLevel = 0;
	}

	@Test
	public void aDropPickedUpCountsAndIsTold() throws Exception {
		final GameData s = goTo(101);
		// A chest left closed lies as its drop when the hero comes back.
		Enemy chest = object(12201, 0);
		// With no closed chest here, its bread is expected to lie on the map already.
		if (chest != null) {
			assertEquals("it holds bread", 3, chest.drop.states[0]);
			// Out of reach of what it scatters (25 px around it).
			stand(s, chest.posX - 50, chest.posY, 1);
			Host.press('5');
			Host.waitFor("the chest opened", 5000, () -> object(12201, 2) != null);
		}
		final Enemy bread = bread();
		assertNotNull("the bread dropped", bread);
		final int count = g.breadCount;
		stand(s, bread.posX - 40, Math.max(bread.posY, 180), 1);
		g.keyPressed(Host.RIGHT);
		// Stops once 30 px past the bread even if it was not picked up, so the asserts below
		// report it.
		Host.waitFor("the hero past it", 5000, () -> g.breadCount > count || s.hero.posX > bread.posX + 30);
		g.keyReleased(Host.RIGHT);
		assertEquals("bread taken", count + 1, g.breadCount);
		assertNull(bread());
		assertEquals(g.messagePrefixes[0], lastMessage());
	}
}
