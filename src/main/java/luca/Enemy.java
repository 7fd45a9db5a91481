package luca;

import javax.microedition.lcdui.Graphics;

/**
 * An object on the map, pooled by the stage: a chest (type 12201-12300, archive defaultTiles),
 * a door (12301-12400, archive doorTypeIds) leading through exit, or an item or effect (archive
 * defaultTiles) that GameData places with state, kind and param set.
 * <p>
 * States and the archive action each plays: chest 0 closed (17), 1 opening (18, once; then its
 * drop is scattered), 2 opened (19); items 2 bread, 3 half strength, 4 full strength, 5 alcohol,
 * 6 half anger, 7 full anger, 8 violence drug, 9 Tigereye, 10 (reserved item), 11 Turquoise, each
 * playing action = state until the hero touches it; effects 13 and 14 (hit and death), 15 and 16
 * (chapter effects), playing action = state once; doors baseState * 2 closed and baseState * 2 + 1
 * open, action = state.
 */
public final class Enemy extends Entity {
	public int state;
	// A door's side code (exit.direction: 1 right, 2 left, 3 down, 4 up).
	public int baseState;
	public int kind;
	public int param;
	public int behavior;
	public int groupId;
	public int linkId;
	// Index of the archive the object plays, kept when the map saves it.
	public int variant;
	public int skillIndex;
	// What a chest holds: scattered when it opens, or saved in its place when the map is left
	// before it opens.
	public SkillDef drop;
	public MapLink exit;

	private final GameCanvas game;
	private final GameData stage;

	public Enemy(GameCanvas game, GameData stage) {
		this.game = game;
		this.stage = stage;
	}

	/**
	 * Puts object typeId at x, y playing archive clip: for a chest index is its skills entry, for
	 * a door its links entry (-1 for none). The state set before is kept, except that a door
	 * starts open.
	 */
	public void spawn(int typeId, int index, int clip, int x, int y) {
		this.typeId = typeId;
		variant = clip;
		posX = x;
		posY = y;
		if (isPortal()) {
			sprite = new Animation(stage.doorArchives[clip], 0, 0);
			exit = stage.links[index];
			baseState = exit.direction;
			// Doors start open: side 3 gives state 7; closed would be 6.
			state = baseState * 2 + 1;
			hittable = false;
		} else {
			sprite = new Animation(stage.effectArchives[clip], 0, 0);
			if (isChest()) {
				if (index >= 0) {
					drop = stage.skills[index];
				}
				// Only a chest still closed by the state set before the spawn can be hit.
				hittable = state == 0;
			} else {
				hittable = false;
			}
		}
		sprite.setAction(action(), true, true);
	}

	public void setState(int s, boolean restart) {
		state = s;
		sprite.setAction(action(), restart, true);
	}

	public boolean isPortal() {
		return typeId > 12300 && typeId < 12401;
	}

	public boolean isProp() {
		return !isPortal();
	}

	private boolean isChest() {
		return typeId > 12200 && typeId < 12301;
	}

	private int action() {
		// Chest states 0, 1, 2 play archive actions 17, 18, 19.
		return isChest() ? 17 + state : state;
	}

	/** Back to the pool's blank state. */
	public void reset() {
		state = 0;
		baseState = 0;
		kind = 0;
		param = 0;
		behavior = 0;
		groupId = 0;
		linkId = 0;
		variant = 0;
		skillIndex = 0;
		drop = null;
		hittable = false;
	}

	public void draw(Graphics g, int camX, int camY) {
		sprite.paint(g, posX - camX + stage.viewOffsetX, posY - camY + stage.viewOffsetY);
	}

	public void update(long delta) {
		sprite.update();
		if (isPortal()) {
			return;
		}
		if (isChest()) {
			// The opening action plays once; its first completed loop scatters the drop and shows
			// the chest open.
			if (state == 1 && sprite.getLoops() > 0) {
				open();
				setState(2, true);
			}
		} else if (state > 12) {
			if (sprite.getLoops() > 0) {
				stage.releaseMob(this);
			}
		} else if (state > 1 && touched()) {
			pickUp();
			stage.releaseMob(this);
		}
	}

	// Scatters the chest's objects within the stage's drop spread around it.
	private void open() {
		for (int j = 0; j < drop.count; j++) {
			Enemy item = stage.obtainMob();
			// Drop states are stored one above the object state: 3 makes bread (2).
			item.state = drop.states[j] - 1;
			item.kind = drop.kinds[j];
			item.param = drop.params[j];
			// With deaths 40 an item lands up to 20 px left or right of the chest, and up to
			// frameHeight / 2 above or below.
			item.spawn(drop.baseId, -1, GameData.indexOf(drop.clipIds[j], stage.defaultTiles),
					Draw.random(posX - stage.deaths / 2, posX + stage.deaths / 2),
					Draw.random(posY - stage.frameHeight / 2, posY + stage.frameHeight / 2));
			stage.addNode(item);
		}
		// Resorted so the new items take their place in the draw order.
		stage.sortSlots();
	}

	private boolean touched() {
		Bullet hero = stage.hero;
		// A dying or dead hero picks nothing up.
		if (!hero.alive || hero.state == 6 || hero.state == 7) {
			return false;
		}
		int n = sprite.hitboxes.count();
		for (int i = 0; i < n; i++) {
			int[] r = sprite.hitboxes.get(i);
			if (hero.intersects(posX + r[0], posY + r[1], r[2], r[3])) {
				return true;
			}
		}
		return false;
	}

	// The hero takes the item; a line of GameCanvas.messagePrefixes (index state - 2) tells what.
	private void pickUp() {
		Bullet hero = stage.hero;
		switch (state) {
			case 2:
				game.breadCount++;
				break;
			case 3:
				// Half of maxHp, capped: maxHp 100 and hp 70 give 100.
				hero.hp = Math.min(hero.stats.maxHp, hero.hp + hero.stats.maxHp / 2);
				break;
			case 4:
				hero.hp = hero.stats.maxHp;
				break;
			case 5:
				game.alcoholCount++;
				break;
			case 6:
				hero.anger = Math.min(hero.stats.maxAnger, hero.anger + hero.stats.maxAnger / 2);
				break;
			case 7:
				hero.anger = hero.stats.maxAnger;
				break;
			case 8:
				game.violenceLeftMs = 30000L;
				game.violenceTotalMs = 30000L;
				hero.violent = true;
				break;
			case 9:
			case 10:
			case 11:
				// Boss gems: the boss (param) has that many fewer left to drop.
				int boss = GameData.indexOf(param, game.bossTypeIds);
				if (boss >= 0) {
					// Index state - 9: 0 Tigereye, 1 the reserved item, 2 Turquoise.
					game.bossDrops[boss][state - 9]--;
				}
				if (state == 9) {
					game.tigereyeCount++;
				} else if (state == 10) {
					game.reservedCount++;
				} else {
					game.turquoiseCount++;
				}
				stage.syncGameStats();
				break;
			default:
				break;
		}
		game.updateSkillReady();
		// Bread (2) shows messagePrefixes[0], Turquoise (11) shows [9].
		message(game, game.messagePrefixes[state - 2]);
	}
}
