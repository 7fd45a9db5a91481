package luca;

import javax.microedition.lcdui.Graphics;

import engine.anim.data.Archive;

/**
 * A character: the hero (GameData.hero, built by GameCanvas) or one of the stage's 50 pooled
 * monsters. It plays its actions from its equip archive; a character action n is archive action
 * 2n facing right and 2n+1 facing left, so that collision rectangles need no mirroring.
 * <p>
 * States: 1 idle, 2 walk, 3 hurt, 4 knocked up, 5 knocked down, 6 dying, 7 dead, 8 held (no
 * input, no moves), 11 attack, 12 Whirly Dash, 13 Sword Impact building strength, 14 Sword Impact
 * assault, 15 Edge Whirlwind, 16 Holy Storm, 17 double attack. GameCanvas sets them with stateInit
 * false, the stage's collision code sets 3, 4 and 5 with attacker; either way the state's action
 * starts on the next update. Other values (event scripts) only play their action.
 */
public final class Bullet extends Entity {
	// Character actions.
	private static final int IDLE = 0, WALK = 1, WALK_V = 2, HURT = 3, AIR = 4, DOWN = 5, DIE = 6, DASH = 10,
			CHARGE = 11, IMPACT = 12, WHIRL = 13, STORM = 14;
	// The three swings of an attack and the four strikes of a double attack.
	private static final int[] SWINGS = {7, 8, 9};
	/**
	 * Played in order by state 17 through comboChain, which spawn resets to this list.
	 */
	private static final int[] COMBO = {15, 16, 17, 18};
	// Box of the feet tested against blocking cells when moving.
	private static final int FOOT_W = 20, FOOT_H = 6;
	// Depth (posY distance) within which an attack reaches.
	private static final int HIT_DEPTH = 24;
	// Anger gained per hit dealt and per hit taken; one point is lost every ANGER_DECAY ms.
	private static final int ANGER_HIT = 10, ANGER_HURT = 20, ANGER_DECAY = 200, CHARGE_REFUND = 200;

	// sprites[0] and effects[0] are the hero's, built by place(); GameData.syncGameStats puts
	// them on the hero.
	public static Animation[] sprites = new Animation[1];
	public static Animation[] effects = new Animation[1];

	public boolean alive;
	public int hp;
	public int anger;
	public ItemDef stats;
	public int state;
	public boolean stateInit;
	// Bread and alcohol effect over the hero, shown while effectOn.
	public Animation effect;
	public boolean effectOn;
	// Facing: faceH 1 right / 2 left, faceV 3 down / 4 up, facing the last of either;
	// spriteFacing 1, 2 or 5 (vertical), moveDirection 6 across, 3 down, 4 up.
	public int faceH = 1;
	public int faceV = 3;
	public int facing = 1;
	public int spriteFacing = 1;
	public int moveDirection = 6;
	// Pixels per update; animDelay ms a monster stands after its attack, moveDelay ms between its
	// steps, hitDelay ms a hurt character is held at least.
	public int speedX;
	public int speedY;
	public int animDelay;
	public int moveDelay;
	public int hitDelay;
	// Frame of the current action and its frame count; a frameIndex set past frameCount by
	// GameCanvas cuts a released swing short and chains the next one.
	public int frameIndex;
	public int frameCount;
	public boolean attackReleased;
	public boolean attackChained;
	// Double attack: the actions, the one playing, and a turn (1 right, 2 left) for the next.
	public int[] comboChain = COMBO;
	public int comboStep;
	public int comboTurn;
	public boolean violent;
	public boolean lucky;
	// The character whose strike hit this one; taken on the next update.
	public Bullet attacker;
	public boolean moving;
	public boolean blocking;
	public int knockDir;
	public boolean revealed;
	public MapGroup group;
	public int variant;
	public int effectIndex;
	// Walk to targetX, targetY at speed while not arrived (spawn runs and event moves).
	public boolean arrived = true;
	public int targetX;
	public int targetY;
	public int speed;
	public int moveDirX;
	public int moveDirY;

	private final GameCanvas game;
	private final GameData stage;
	private Archive archive;
	private ItemStats[] attacks;
	// The attack being played (monsters) and the one planned next.
	private ItemStats attack;
	private ItemStats plan;
	private int velX;
	private int velY;
	private int action = -1;
	private int prevState = -1;
	private int step;
	private long frameMark;
	private boolean struck;
	private boolean chainQueued;
	private int swing;
	private long angerClock;
	private long coolClock;
	private int coolTicks;
	private long moveClock;
	private long holdClock;

	public Bullet(GameCanvas game, GameData stage) {
		this.game = game;
		this.stage = stage;
	}

	/** Puts the monster (or the hero) of items[monster] on the map at x, y with archive frames[clip]. */
	public void spawn(int monster, int clip, int x, int y) {
		stats = stage.items[monster];
		typeId = stats.id;
		archive = stage.frames[clip];
		sprite = new Animation(archive, 0, 0);
		attacks = null;
		if (stats.attacks != null) {
			attacks = new ItemStats[stats.attacks.length];
			for (int i = 0; i < attacks.length; i++) {
				attacks[i] = GameData.itemStats[GameData.indexOf(stats.attacks[i], GameData.itemIds)];
			}
		}
		attack = null;
		plan = null;
		posX = x;
		posY = y;
		hp = stats.maxHp;
		anger = stats.mp;
		alive = true;
		hittable = true;
		revealed = false;
		arrived = true;
		moving = false;
		attacker = null;
		lucky = false;
		effectOn = false;
		faceH = 1;
		faceV = 3;
		facing = 1;
		spriteFacing = 1;
		moveDirection = 6;
		comboChain = COMBO;
		if (isPlayer()) {
			speedX = stage.playerSpeedX;
			speedY = stage.playerSpeedY;
		} else {
			speedX = stage.enemySpeedX;
			speedY = stage.enemySpeedY;
		}
		animDelay = stage.animDelay;
		moveDelay = stage.moveDelay;
		hitDelay = stage.hitDelay;
		coolClock = 0;
		coolTicks = 0;
		// -1 matches no archive action, so the first play() always sets the sprite, even for
		// action 0.
		action = -1;
		state = 1;
		// With stateInit false the next update enters state 1 and starts its action.
		stateInit = false;
		prevState = -1;
	}

	/**
	 * Puts the hero (items[monster], archive frames[clip]) on the new stage, dx right of the
	 * screen centre and dy from the top, with full strength.
	 */
	public void place(int monster, int clip, int dx, int dy) {
		spawn(monster, clip, GameCanvas.centerX + dx, dy);
		sprites[0] = sprite;
		effects[0] = new Animation(game.addArchive, 0, 0);
		stage.syncGameStats();
		// Full strength is set after syncGameStats, from the maxHp that stats has then.
		hp = stats.maxHp;
		violent = false;
		angerClock = 0;
	}

	/** Takes the character off the map: the hero at the end of a stage, a monster back to the pool. */
	public void release() {
		alive = false;
		hittable = false;
		state = 0;
		stateInit = false;
		attacker = null;
		moving = false;
		arrived = true;
		revealed = false;
		effectOn = false;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setVelocity(int vx, int vy) {
		velX = vx;
		velY = vy;
	}

	/** Restarts character action a facing side (1 right, 2 left; 0 keeps the facing). */
	public void setAnimation(int a, int side) {
		if (side == 1 || side == 2) {
			faceH = side;
			facing = side;
		}
		play(a, true);
	}

	public boolean isPlayer() {
		return this == stage.hero;
	}

	public boolean isEnemy() {
		return this != stage.hero;
	}

	public boolean isBehindOverlay() {
		return this != stage.hero;
	}

	// Small monsters leave a small death effect, the others the second one; bosses (type ids
	// ending in 80 or more) also burst, drop their gems and raise the chapter's extra effect.
	public boolean hasDeathEffect() {
		// Example: type id 12345 ends in 45 and gets the small death effect; 12385 ends in 85 and
		// gets the second effect and the boss burst.
		return typeId % 100 < 50;
	}

	public boolean hasAltDeathEffect() {
		return typeId % 100 >= 50;
	}

	public boolean hasHitEffect() {
		return typeId % 100 >= 80;
	}

	public void draw(Graphics g, int camX, int camY) {
		int x = posX - camX + stage.viewOffsetX;
		int y = posY - camY + stage.viewOffsetY;
		sprite.paint(g, x, y);
		if (effectOn) {
			effect.paint(g, x, y);
		}
	}

	public void update(long delta) {
		// GameCanvas ends a released swing by moving frameIndex past the last frame.
		if (state == 11 && frameIndex > frameCount) {
			chainQueued = true;
		}
		// frameIndex is rebuilt from step every update, so a value GameCanvas writes only lasts
		// until the next one.
		frameIndex = step;
		// takeHit enters the state the striker set, so the hurt or knock action starts this same
		// update.
		if (attacker != null) {
			takeHit();
		}
		if (state != prevState || !stateInit) {
			enter(state);
		}
		sprite.update();
		// A changed elapsed means the sprite stepped a frame or started its clock; the start takes
		// step from -1 to 0.
		boolean newFrame = sprite.elapsed != frameMark;
		if (newFrame) {
			frameMark = sprite.elapsed;
			step++;
			frameIndex = step;
		}
		// A blank action (none in the archive) counts as ended at once.
		boolean ended = step >= frameCount || sprite.getLoops() > 0;
		// Attack frames strike only in the attack states (11-17), not when an event plays them.
		if (newFrame && !ended && state >= 11 && state <= 17 && sprite.hitEffect != 0 && sprite.hitboxes.count() > 0) {
			strike();
		}
		if (effectOn) {
			effect.update();
			if (effect.getLoops() > 0) {
				effectOn = false;
			}
		}
		if (isPlayer()) {
			angerClock += delta;
			// One anger point goes every 200 ms, or every 400 ms while violent; subtracting the
			// period keeps the remainder, so 250 ms of updates lose one point and carry 50.
			int period = violent ? ANGER_DECAY * 2 : ANGER_DECAY;
			if (angerClock >= period) {
				angerClock -= period;
				if (anger > 0) {
					anger--;
					game.updateSkillReady();
				}
			}
		}
		// A pending walk to a target takes over idle, walk, held and event states; hits, attacks
		// and skills finish first.
		if (!arrived && (state <= 2 || state == 8 || state > 17)) {
			walkToTarget();
			return;
		}
		switch (state) {
			case 1:
			case 2:
				if (isPlayer()) {
					if (state == 2) {
						walk();
					}
				} else {
					think(delta);
				}
				break;
			case 3:
				holdClock += delta;
				// Hurt lasts until both the action has ended and hitDelay ms have passed.
				if (ended && holdClock >= hitDelay) {
					setState(1);
				}
				break;
			case 4:
				if (ended) {
					setState(5);
				}
				break;
			case 5:
				if (ended) {
					setState(1);
				}
				break;
			case 6:
				if (ended) {
					die();
				}
				break;
			case 11:
				if (!isPlayer()) {
					if (ended) {
						// Zeroing both clocks makes the monster stand animDelay ms and wait the
						// next attack's cooldown in updates.
						coolClock = 0;
						coolTicks = 0;
						setState(1);
					}
				} else if (chainQueued && (struck || ended) && swing < SWINGS.length - 1) {
					swing++;
					chainQueued = false;
					attackReleased = false;
					attackChained = swing == SWINGS.length - 1;
					play(SWINGS[swing], true);
				} else if (ended) {
					setState(1);
				}
				break;
			case 12:
			case 14:
				// enter() and a hit clear moving, which stops the lunge.
				if (moving) {
					moveBy(velX, velY);
				}
				if (ended) {
					setState(1);
				}
				break;
			case 13:
				if (ended) {
					setState(14);
				}
				break;
			case 15:
				// Holding those keys turns Edge Whirlwind into the double attack at once, without
				// waiting for its end.
				if ((game.keyState & 0x410) != 0) {
					setState(17);
				} else if (ended) {
					setState(1);
				}
				break;
			case 16:
				if (ended) {
					setState(1);
				}
				break;
			case 17:
				if (ended) {
					// A turn asked for during a strike applies between strikes, never in the
					// middle of one.
					if (comboTurn != 0) {
						faceH = comboTurn;
						facing = faceH;
						comboTurn = 0;
					}
					comboStep++;
					if (comboStep < comboChain.length) {
						play(comboChain[comboStep], true);
					} else {
						setState(1);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The state's action starts now rather than on the next update.
	 */
	private void setState(int s) {
		state = s;
		enter(s);
	}

	// Starts state s: its action and what it sets up.
	private void enter(int s) {
		stateInit = true;
		prevState = s;
		// Only the lunging states set moving again, so a lunge never carries into another state.
		moving = false;
		switch (s) {
			case 1:
			case 8:
				play(IDLE, false);
				break;
			case 2:
				play(moveDirection == 6 ? WALK : WALK_V, false);
				break;
			case 3:
				holdClock = 0;
				play(HURT, true);
				break;
			case 4:
				play(AIR, true);
				break;
			case 5:
				play(DOWN, true);
				break;
			case 6:
				hittable = false;
				play(DIE, true);
				break;
			case 11:
				if (isPlayer()) {
					swing = 0;
					chainQueued = false;
					attackChained = false;
					play(SWINGS[0], true);
				} else {
					if (plan != null) {
						attack = plan;
					}
					plan = null;
					play(attack != null ? attack.action : IDLE, true);
				}
				break;
			case 12:
				play(DASH, true);
				lunge(2);
				break;
			case 13:
				play(CHARGE, true);
				break;
			case 14:
				play(IMPACT, true);
				lunge(3);
				break;
			case 15:
				play(WHIRL, true);
				break;
			case 16:
				play(STORM, true);
				break;
			case 17:
				comboStep = 0;
				comboTurn = 0;
				play(comboChain[0], true);
				break;
			default:
				break;
		}
	}

	private void lunge(int times) {
		// Example: speedX 4, times 3, facing left gives velX -12 per update.
		setVelocity(faceH == 2 ? -speedX * times : speedX * times, 0);
		moving = true;
	}

	// Plays character action a in the current horizontal facing; restart replays it from frame 0.
	private void play(int a, boolean restart) {
		// Vertical facings (3, 4) keep the last horizontal side, since the archive only has right
		// and left.
		int side = facing == 1 || facing == 2 ? facing : faceH;
		int index = a * 2 + (side == 2 ? 1 : 0);
		if (index != action || restart) {
			action = index;
			sprite.setAction(index, true, true);
			// An action the archive lacks counts as one frame, so it ends when the blank sprite
			// counts its loop.
			frameCount = index < archive.durations.length ? archive.durations[index].length : 1;
			// -1 so that the first new frame of the action makes step 0.
			step = -1;
			frameIndex = -1;
			frameMark = sprite.elapsed;
			struck = false;
		}
	}

	// The hero walks while a direction is held, across and up or down at once.
	private void walk() {
		int keys = game.keyState;
		int dx = 0;
		int dy = 0;
		// Left wins over right, and up over down, when both are held.
		if ((keys & 0x204) != 0) {
			dx = -speedX;
		} else if ((keys & 0x808) != 0) {
			dx = speedX;
		}
		if ((keys & 0x81) != 0) {
			dy = -speedY;
		} else if ((keys & 0x2002) != 0) {
			dy = speedY;
		}
		// Across wins the facing when moving diagonally.
		if (dx != 0) {
			faceH = dx < 0 ? 2 : 1;
			facing = faceH;
			spriteFacing = faceH;
			moveDirection = 6;
		} else if (dy != 0) {
			faceV = dy < 0 ? 4 : 3;
			facing = faceV;
			spriteFacing = 5;
			moveDirection = faceV;
		}
		// No restart, so the walk cycle carries on across updates.
		play(moveDirection == 6 ? WALK : WALK_V, false);
		moveBy(dx, dy);
	}

	// Moves by dx, dy within the map where the stage lets the feet go, sliding along a blocked
	// axis. The stage may move the hero through a door instead.
	private void moveBy(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return;
		}
		int x = posX;
		int y = posY;
		// Sliding is tried only when the diagonal failed without the stage moving the character,
		// across before up or down.
		if (!tryMove(dx, dy) && posX == x && posY == y && dx != 0 && dy != 0) {
			if (!tryMove(dx, 0) && posX == x && posY == y) {
				tryMove(0, dy);
			}
		}
		if (isPlayer()) {
			stage.updateCamera(this);
		}
	}

	private boolean tryMove(int dx, int dy) {
		// The feet box stays on the map: x within FOOT_W / 2 of either edge, y from FOOT_H to
		// mapMaxY; with mapMaxX 480, x runs 10 to 470.
		int nx = Math.max(FOOT_W / 2, Math.min(stage.mapMaxX - FOOT_W / 2, posX + dx));
		int ny = Math.max(FOOT_H, Math.min(stage.mapMaxY, posY + dy));
		// A move that the clamp cancels fails without asking the stage.
		if ((nx != posX || ny != posY) && stage.resolveCollision(this, nx - FOOT_W / 2, ny - FOOT_H, FOOT_W, FOOT_H)) {
			posX = nx;
			posY = ny;
			return true;
		}
		return false;
	}

	private void walkToTarget() {
		// Each axis moves at most speed per update: 10 px away at speed 3 goes 3, 3, 3, 1, landing
		// exactly on the target.
		int dx = Math.max(-speed, Math.min(speed, targetX - posX));
		int dy = Math.max(-speed, Math.min(speed, targetY - posY));
		posX += dx;
		posY += dy;
		if (dx != 0) {
			faceH = dx < 0 ? 2 : 1;
			facing = faceH;
		}
		if (posX == targetX && posY == targetY) {
			arrived = true;
			play(IDLE, false);
		} else {
			play(dx != 0 ? WALK : WALK_V, false);
		}
	}

	// A monster turns on the hero when its group's battle is on or when he hits it. Then it closes
	// in and attacks when he is within the reach of its next attack and that attack's cooldown (in
	// updates) has passed since the last one. After an attack it stands for animDelay ms; it takes
	// a step once every moveDelay ms.
	private void think(long delta) {
		Bullet hero = stage.hero;
		// The clocks run even while the monster waits, so cooldowns pass during events.
		coolClock += delta;
		coolTicks++;
		moveClock += delta;
		if (game.gameState == GameCanvas.GAME_EVENT || !hero.alive || attacks == null) {
			if (state == 2) {
				setState(1);
			}
			return;
		}
		int dx = hero.posX - posX;
		int dy = hero.posY - posY;
		if (!revealed && group != null && group.state == 2) {
			revealed = true;
		}
		if (!revealed || coolClock < animDelay) {
			return;
		}
		faceH = dx < 0 ? 2 : 1;
		facing = faceH;
		// The planned attack stays until it is played; enter(11) clears it.
		if (plan == null) {
			plan = attacks[Draw.random(0, attacks.length - 1)];
		}
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		int reach = reach(plan.action);
		// Within reach it never moves: it attacks once the cooldown has passed, else stands idle.
		if (ax <= reach && ay <= plan.depth) {
			if (coolTicks >= plan.cooldown) {
				setState(11);
			} else if (state != 1) {
				setState(1);
			}
			return;
		}
		if (moveClock < moveDelay) {
			return;
		}
		moveClock = 0;
		int mx = 0;
		int my = 0;
		// Closes to two thirds of the reach across and into the depth.
		if (ax > reach * 2 / 3) {
			mx = Math.min(speedX, ax - reach * 2 / 3);
			if (dx < 0) {
				mx = -mx;
			}
		}
		// Depth closes only down to plan.depth, not to zero.
		if (ay > plan.depth) {
			my = Math.min(speedY, ay - plan.depth);
			if (dy < 0) {
				my = -my;
			}
		}
		// Across wins the walk action; otherwise down (3) when my > 0, else up (4).
		moveDirection = mx != 0 ? 6 : my > 0 ? 3 : 4;
		if (state != 2) {
			setState(2);
		} else {
			play(moveDirection == 6 ? WALK : WALK_V, false);
		}
		moveBy(mx, my);
	}

	// How far ahead character action a strikes: the far edge of its rectangles facing right.
	private int reach(int a) {
		// The right-facing index 2a; the left one mirrors it. Reach is 0 when the action or its
		// rectangles are missing.
		int index = a * 2;
		int far = 0;
		if (index < archive.rects.length) {
			for (int f = 0; f < archive.rects[index].length; f++) {
				for (int i = 0; i < archive.rects[index][f].length; i++) {
					int[] r = archive.rects[index][f][i];
					far = Math.max(far, r[0] + r[2]);
				}
			}
		}
		return far;
	}

	// A frame with a hit effect and rectangles strikes: the hero through the stage's collision
	// code, a monster at the hero.
	private void strike() {
		// struck lets the hero chain the next swing before this one ends.
		struck = true;
		if (isPlayer()) {
			if (state == 15) {
				int pad = game.skillLevel * game.skillRangeStep;
				stage.alertNearbyShifted(this, pad, pad);
			} else if (state == 17) {
				stage.alertNearbyShifted(this, 0, 0);
			} else if (state == 16) {
				stage.alertNearbyEnemies(this, game.stormRangeBase + game.musouLevel * game.stormRangeStep);
			} else {
				stage.alertNearbyEnemies(this, HIT_DEPTH);
			}
			return;
		}
		Bullet hero = stage.hero;
		// The hero can't be hit while dying, held, or in a skill other than building strength.
		if (attack == null || !hero.alive || hero.state >= 6 && hero.state != 11 && hero.state != 13
				|| Math.abs(hero.posY - posY) > attack.depth) {
			return;
		}
		int n = sprite.hitboxes.count();
		for (int i = 0; i < n; i++) {
			int[] r = sprite.hitboxes.get(i);
			if (hero.intersects(posX + r[0], posY + r[1], r[2], r[3])) {
				if (sprite.hitEffect == 1) {
					// A hit of effect 1 does not cut short a knock-up.
					if (hero.state != 4) {
						hero.state = 3;
					}
				} else if (sprite.hitEffect == 2) {
					hero.state = 4;
				} else if (sprite.hitEffect == 3) {
					hero.state = 5;
				}
				// Stops any lunge of the hero.
				hero.moving = false;
				hero.setVelocity(0, 0);
				// Only the first rectangle that touches counts, so one strike sets one hit.
				hero.attacker = this;
				return;
			}
		}
	}

	// The hit set by attacker: hp lost, anger gained, death at no hp; the hurt action restarts.
	private void takeHit() {
		Bullet from = attacker;
		// Cleared first, so a hit is taken once even when the target is already dying.
		attacker = null;
		if (!alive || prevState == 6 || prevState == 7) {
			return;
		}
		int damage;
		if (from.isPlayer()) {
			// Example: base 10, level 3, 2 per level gives 16; at percent 150 that is 24, 48 when
			// violent and 96 with a bang too. Division truncates.
			damage = game.mpBase + game.playerLevel * game.mpPerLevel;
			int percent = 100;
			switch (from.state) {
				case 12:
					percent = game.clashBase + game.clashLevel * game.clashStep;
					break;
				case 13:
				case 14:
					percent = game.shockBase + game.shockLevel * game.shockStep;
					break;
				case 15:
					percent = game.skillBaseD + game.skillLevel * game.skillStepD;
					break;
				case 16:
					percent = game.stormBase + game.musouLevel * game.stormStep;
					break;
				default:
					break;
			}
			damage = damage * percent / 100;
			// Violence doubles the attack and a bang doubles the hit.
			if (from.violent) {
				damage <<= 1;
			}
			if (from.lucky) {
				damage <<= 1;
			}
			from.gainAnger(ANGER_HIT);
			revealed = true;
			faceH = from.posX < posX ? 2 : 1;
			facing = faceH;
		} else {
			damage = from.attack != null ? from.attack.damage : 0;
			// Anger rises 200 points when building strength is broken.
			if (prevState == 13) {
				gainAnger(CHARGE_REFUND);
			}
			gainAnger(ANGER_HURT);
		}
		hp -= damage;
		if (hp <= 0) {
			hp = 0;
			setState(6);
		} else {
			// Re-entering the current state restarts its action, so a hurt character replays the
			// hurt action on each hit.
			setState(state);
		}
	}

	private void gainAnger(int points) {
		if (!isPlayer()) {
			return;
		}
		if (violent) {
			// Monsters gain none; violence doubles the gain, and the total never passes maxAnger.
			points <<= 1;
		}
		anger += points;
		if (anger > stats.maxAnger) {
			anger = stats.maxAnger;
		}
		game.updateSkillReady();
	}

	// The dying action has ended: the hero is dead and the world stops; a monster's kill is
	// counted, its experience goes to the hero, and the stage replaces it with its effects.
	private void die() {
		state = 7;
		// prevState 7 stops the next update from entering the state again, and takeHit ignores the
		// corpse.
		prevState = 7;
		if (isPlayer()) {
			alive = false;
			return;
		}
		game.monsterLimit++;
		game.playerExp += stats.exp;
		message(game, game.messagePrefixes[10] + stats.exp);
		boolean levelUp = false;
		// The threshold grows with each level and is recomputed in the loop: base 100 and 50 per
		// level from level 1 need 150, then 200, so 400 experience gains two levels with 50 left.
		while (game.playerExp >= game.hpBase + game.playerLevel * game.hpPerLevel) {
			game.playerExp -= game.hpBase + game.playerLevel * game.hpPerLevel;
			game.playerLevel++;
			game.playerUpgrade++;
			levelUp = true;
		}
		if (levelUp) {
			message(game, game.messagePrefixes[13] + (game.playerLevel + 1));
			message(game, game.messagePrefixes[11]);
			message(game, game.messagePrefixes[12]);
			stage.syncGameStats();
		}
		stage.spawnEffects(this);
	}
}
