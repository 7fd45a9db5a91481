package luca;

import engine.resource.archive.Archive;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData  {

    private GameCanvas game;
    public int bonusSeconds = 150;
    public int elapsedTime = 2;
    public int maxCombo = 10;
    public Bullet hero;
    private Bullet[] bulletArray;
    private Enemy[] enemies;
    public Inventory background;
    private Inventory currentScene;
    public int gold = 12;
    public int experience = 4;
    public int cellWidth = 80;
    public int attackPower = 68;
    public int defensePower = 38;
    public int labelHeight = 12;
    public int labelPad = 4;
    public int boxWidth = 80;
    public int boxHeight = 38;
    public int maxMana = 20;
    public int maxHealth = 12;
    public int health = 4;
    public int panelWidth = 80;
    public int panelHeight = 48;
    public int frequentElapsedTime = 20;
    public int barHeight = 12;
    public int barPad = 4;
    public int armorValue = 80;
    public int buttonHeight = 48;
    public int buttonGap = 20;
    public int backColor = 60;
    public int textGap = 20;
    public int hudX = 30;
    public int deaths = 50;
    public int frameHeight = 50;
    private int hitWidth = 80;
    private int hitHeight = 80;
    public int[][] equipCounts = {{0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
    };
    private int[][] frameTable = {{8, 8, 8, 25, 25, 25}, {15, 15, 15, 15, 60, 60, 60, 60},
        {25, 25, 25, 25, 100, 100, 100, 100}, {50, 50, 50, 50, 125, 125, 125, 125}};
    private int[] fontIds = {12301, 12302};
    public int[] defaultTiles = {12201};
    public Archive[] effectArchives = new Archive[defaultTiles.length];
    public Archive[] dialogSlots = new Archive[fontIds.length];
    public int[] scriptIds = {
        10101, 10211, 10212, 
        10301, 15101, 10411, 10412, 
        20101, 20111, 20401, 20411, 20412, 20413,
        30101, 30401, 30411, 30412,
        40101, 40801, 40811,40812,
        50501, 50511, 50512,
        60101, 60601, 60611, 60612
    };
    private Image[] decorImages;
    private Archive[] animationSprites;
    public Archive[] frames;
    private int currentStage;
    public int scrollX2;
    public int mapWidth;
    public int mapHeight = 160;
    private int frameCounter = 180;
    public int cursorX2;
    public int cursorY2;
    private int[] actorCounts;
    private int[] backCounts;
    public int[] entityCounts;
    private int[] effectCounts;
    public int cellCount;
    private int[] decorationCounts;
    public int stageIndex;
    private MapCell[][] enemies2;
    private MapCell[][] backEntries;
    public MapCell[][] entriesC;
    public MapCell[][] entities;
    public Entity[] entities2;
    private MapCell[][] decorations;
    private int currentLayer;
    private int[] entityOrder;
    private int[] encounterRates;
    private int[] decorIndex;
    private int scrollX;
    private int scrollY;
    public int[] effectCodes = {10001, 10011, 10021, 10101, 10102, 10103, 10111, 10121, 10132, 10501, 10502, 10511, 10801, 10811, 10821, 10831};
    private int bounceLimit = 10;
    private MapCell[] currentEntities;
    private MapCell[] extraCells;
    public boolean changed;
    public MapGroup[] groups;
    private Archive currentDialog;
    private Animation currentScreen;
    public int battleRound = 18;
    public int battleTurn = 18;
    public int battleResult = 4;
    public int[] hitCounts = new int[20];
    public boolean flashing;
    public int flashColor = 0;
    public int textY = 28;
    private boolean layerDirty;
    private boolean needRefresh;
    public Animation menuView;
    private int cellPxW = 24;
    private int cellPxH = 24;
    private int[][] bgFrames;
    private int[][] backTiles;
    private int[] layerWidths;
    private int[] closedList;
    private int[][][] frontMap;
    private int[][][] backMap;
    private int[][][] decorMap;
    private Image[] bgImages;
    private Image[] backImages;
    public boolean hasTarget;
    public int loadProgress;
    public Animation cursorView;
    public Animation pendingScreen;
    public int cursorX;
    public int cursorY;
    public boolean autoPlay;
    public long lastTickMillis = 3000;

    public GameData(GameCanvas game, int scrollX, int scrollY) {
	int[] baseValues = {100, 150, 200, 250, 300, 350, 400, 450, 500, 600};
	int[] baseQuarter = {25, 38, 50, 63, 75, 88, 100, 113, 125, 150};
	int[] baseZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	int[] halfValues = {50, 75, 100, 125, 150, 175, 200, 225, 250, 300};
	int[] halfQuarter = {13, 19, 25, 31, 38, 44, 50, 57, 63, 75};
	int[] halfZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	int[] midValues = {250, 300, 350, 400, 450, 500, 600, 700, 800, 1000};
	int[] highValues = {120, 180, 240, 300, 360, 420, 480, 540, 600, 800};
	int[] highQuarter = {30, 45, 60, 75, 90, 105, 120, 135, 150, 200};
	int[] highZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	int[] topValues = {500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 2000};
	int[] maxValues = {1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000};
	int[] maxValuesAlt = {1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000};
	this.game = game;

	this.scrollX = scrollX;
	this.scrollY = scrollY;

	this.bulletArray = null;

	this.enemies = null;
	// Fixed pool of 50 bullets, all built up front. obtainBullet only hands out objects from this
	// pool, so there are never more than 50 live bullets.
	this.bulletArray = new Bullet[50];

	for (int idx = 0; idx < this.bulletArray.length; idx++) {
	    this.bulletArray[idx] = new Bullet(this.game, this);
	}

	this.background = new Inventory(this.bulletArray);

	// Fixed pool of 50 enemies, drawn from by obtainMob and refilled by releaseMob.
	this.enemies = new Enemy[50];

	for (int idx = 0; idx < this.enemies.length; idx++) {
	    this.enemies[idx] = new Enemy(this.game, this);
	}

	this.currentScene = new Inventory(this.enemies);
	this.scrollX2 = 0;
	this.mapWidth = 0;
	this.cursorX2 = 0;
	this.cursorY2 = 0;
	this.mapHeight = 160;
	this.frameCounter = 180;
	this.cellCount = 0;
	this.stageIndex = 0;
	this.entities2 = new Entity[101];

	this.entityOrder = new int[this.entities2.length];

	// -1 marks an empty draw-order slot. Every loop over entityOrder stops at the first -1, so the
	// filled entries must stay at the front.
	for (int idx = 0; idx < this.entityOrder.length; idx++) {
	    this.entityOrder[idx] = -1;
	}

	// Filled with -1 like entityOrder, one entry per slot of entities2.
	this.encounterRates = new int[this.entities2.length];

	for (int idx = 0; idx < this.encounterRates.length; idx++) {
	    this.encounterRates[idx] = -1;
	}

	// A failed archive load is only printed, so later code may find null entries in
	// effectArchives, dialogSlots or currentDialog.
	try {
	    for (int idx = 0; idx < this.defaultTiles.length; idx++) {
		String path = this.game.resourcePath + "mp" + this.defaultTiles[idx] + ".anu";
		this.effectArchives[idx] = Archive.load(path, false, Resources.context());
	    }

	    for (int idx = 0; idx < this.fontIds.length; idx++) {
		String path = this.game.resourcePath + "mp" + this.fontIds[idx] + ".anu";
		this.dialogSlots[idx] = Archive.load(path, false, Resources.context());
	    }

	    this.currentDialog = Archive.load(this.game.resourcePath + "map.anu", false, Resources.context());
	    this.currentScreen = new Animation(this.currentDialog, 0, 0);
	} catch (Exception ex) {
	    System.out.println("Exception: " + ex);
	    ex.printStackTrace();
	}
    }

    public final Enemy obtainMob() {
	return (Enemy) this.currentScene.obtain();
    }

    public final void releaseMob(Enemy enemy) {
	int idx;

	// find the last occupied draw slot
	for (idx = 0; idx < this.entityOrder.length; ++idx) {
	    if (this.entityOrder[idx] == -1) {
		--idx;
		break;
	    }
	}

	// Swaps the released entity's draw slot with the last occupied slot so the occupied slots stay
	// packed at the front; if it already was the last slot, that slot is just cleared. If every
	// slot is occupied the scan ends at entityOrder.length, so idx is one past the end here.
	if (idx == this.entityOrder[enemy.slot]) {
	    this.entities2[idx] = null;
	} else {
	    this.entities2[this.entityOrder[enemy.slot]] = null;
	    this.entities2[this.entityOrder[enemy.slot]] = this.entities2[idx];
	    this.entities2[idx] = null;
	}

	this.sortSlots();
	enemy.reset();
	this.currentScene.release(enemy);
    }

    private Bullet obtainBullet() {
	return (Bullet) this.background.obtain();
    }

    public final void releaseBullet(Bullet bullet) {
	int idx;

	// find the last occupied draw slot
	for (idx = 0; idx < this.entityOrder.length; ++idx) {
	    if (this.entityOrder[idx] == -1) {
		--idx;
		break;
	    }
	}

	// Same swap-with-last as releaseMob: the freed slot takes the last occupied entity so
	// entityOrder stays dense up to its first -1. The slot must be cleared before sortSlots runs,
	// or the pool would get back an object that is still drawn.
	if (idx == this.entityOrder[bullet.slot]) {
	    this.entities2[idx] = null;
	} else {
	    this.entities2[this.entityOrder[bullet.slot]] = null;
	    this.entities2[this.entityOrder[bullet.slot]] = this.entities2[idx];
	    this.entities2[idx] = null;
	}

	this.sortSlots();
	// The target is dropped before the bullet goes back to the pool so a reused bullet never
	// starts with a reference from its previous life.
	bullet.target = null;
	bullet.reset();
	this.background.release(bullet);
    }

    public final void update(long delta) {
	// changed is cleared at the start of every tick. If no entity sets it during this tick, the
	// shake offsets and the flash are reset below.
	this.changed = false;
	// Nothing in the world advances while the hero is dead.
	if (this.hero.alive) {
	    this.hero.update(delta);

	    Entity entity;
	    for (entity = this.background.first(); entity != null; entity = entity.next()) {
		entity.update(delta);
	    }

	    for (entity = this.currentScene.first(); entity != null; entity = entity.next()) {
		entity.update(delta);
	    }

	    if (this.hasTarget) {
		this.cursorView.tick();
		this.pendingScreen.tick();
	    }

	    if (!this.changed) {
		if (this.cellCount != 0) {
		    this.cellCount = 0;
		}

		if (this.stageIndex != 0) {
		    this.stageIndex = 0;
		}

		if (this.flashing) {
		    this.flashing = false;
		}
	    }

	    // A combo ends once comboTimeout milliseconds have passed since the last hit. The best
	    // combo is recorded first, then the counter goes back to 1, not 0.
	    if (this.game.combo > 1 && System.currentTimeMillis() - this.game.lastComboTime > this.game.comboTimeout) {
		if (this.game.bestCombo < this.game.combo) {
		    this.game.bestCombo = this.game.combo;
		}

		this.game.combo = 1;
	    }

	    MapCell[] cells;
	    int idx;
	    if (this.enemies2 != null) {
		cells = this.enemies2[this.currentLayer];

		for (idx = 0; idx < this.actorCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned && isPetId(cells[idx].id)) {
			cells[idx].anim.tick();
		    }
		}
	    }

	    if (this.backEntries != null) {
		cells = this.backEntries[this.currentLayer];

		for (idx = 0; idx < this.backCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned && isPetId(cells[idx].id)) {
			cells[idx].anim.tick();
		    }
		}
	    }

	    if (this.entriesC != null) {
		cells = this.entriesC[this.currentLayer];

		for (idx = 0; idx < this.entityCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned) {
			if (isTrapId(cells[idx].id)) {
			    // Splits a trap id into base and variant by its last digit. For example, id 20413
			    // gives baseId 20411 and index 2.
			    int baseId = cells[idx].id - cells[idx].id % 10 + 1;
			    int index = cells[idx].id % 10 - 1;
			    Bullet bullet = this.obtainBullet();
			    bullet.variant = index;
			    bullet.effectIndex = indexOf(cells[idx].id, this.effectCodes);
			    // The bullet spawns at the bottom centre of its cell: x is the middle of the cell
			    // and y is its lower edge.
			    bullet.spawn(cells[idx].level, indexOf(baseId, this.equipIds[this.game.worldIndex]), cells[idx].x + cells[idx].width / 2, cells[idx].y + cells[idx].height);

			    // The bullet takes the first group whose leader has the cell's groupId. If none
			    // matches, the group is left as it was.
			    for (int groupIdx = 0; groupIdx < this.groups.length; groupIdx++) {
				if (this.groups[groupIdx].leader.groupId == cells[idx].groupId) {
				    bullet.group = this.groups[groupIdx];
				    break;
				}
			    }

			    this.addNode((Entity) bullet);
			    cells[idx].spawned = true;
			} else {
			    Enemy enemy;
			    if (isSkillId(cells[idx].id)) {
				enemy = this.obtainMob();
				enemy.behavior = 0;
				enemy.groupId = cells[idx].groupId;
				enemy.spawn(cells[idx].kind, cells[idx].level, cells[idx].direction, cells[idx].x + cells[idx].width / 2, cells[idx].y + cells[idx].height);
				this.addNode((Entity) enemy);
				cells[idx].spawned = true;
			    } else if (isBuffId(cells[idx].id)) {
				enemy = this.obtainMob();
				// Buff cells store a 1-based skill number in groupId, so groupId 1 becomes
				// skillIndex 0.
				enemy.skillIndex = cells[idx].groupId - 1;
				enemy.spawn(cells[idx].kind, cells[idx].level, cells[idx].direction, cells[idx].x + cells[idx].width / 2, cells[idx].y + cells[idx].height);
				this.addNode((Entity) enemy);
				cells[idx].spawned = true;
			    }
			}

			// These flags are set for every unspawned cell in this layer, even one that matches
			// neither trap, skill nor buff ids and so stays unspawned.
			this.layerDirty = true;
			this.needRefresh = true;
		    }
		}
	    }

	    // Spawns the pending entities in order and stops at the first one already spawned, so any
	    // later entries that are not yet spawned wait.
	    for (idx = 0; idx < this.currentEntities.length && !this.currentEntities[idx].spawned; ++idx) {
		Enemy mob = this.obtainMob();
		mob.behavior = this.currentEntities[idx].behavior;
		mob.kind = this.currentEntities[idx].kind;
		mob.groupId = this.currentEntities[idx].groupId;
		mob.spawn(this.currentEntities[idx].id, this.currentEntities[idx].level, this.currentEntities[idx].direction, this.currentEntities[idx].x, this.currentEntities[idx].y);
		this.addNode((Entity) mob);
		this.currentEntities[idx].spawned = true;
	    }

	    if (this.decorations != null) {
		cells = this.decorations[this.currentLayer];

		for (idx = 0; idx < this.decorationCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned && isPetId(cells[idx].id)) {
			cells[idx].anim.tick();
		    }
		}
	    }

	    if (this.needRefresh) {
		this.needRefresh = false;
		// The stage's first script, id stage*100+1, runs only if scriptIds lists it. For example,
		// stage 203 runs script 20301 only if that id is present.
		if (indexOf(this.currentStage * 100 + 1, this.scriptIds) >= 0) {
		    this.game.runScript(this.currentStage * 100 + 1);
		}

		// Draw order is rebuilt once after new entities were added in this tick.
		this.sortSlots();
	    }
	}
    }

    public final void render(Graphics graphics) {
	try {
	    int startCol;
	    // Starts one cell before the first visible column, clamped at 0, so a partly scrolled-in
	    // tile at the left edge is still drawn.
	    if ((startCol = this.scrollX2 / this.cellPxW - 1) < 0) {
		startCol = 0;
	    }

	    int startRow;
	    if ((startRow = this.mapWidth / this.cellPxH - 1) < 0) {
		startRow = 0;
	    }

	    // Adds two extra columns, plus one more when the width is not a whole number of cells, so
	    // both edge tiles stay covered. For example, width 176 with 24 px cells gives 7 + 2 + 1 =
	    // 10 columns.
	    int visibleCols = this.scrollX / this.cellPxW + 2;
	    if (this.scrollX % this.cellPxW > 0) {
		++visibleCols;
	    }

	    int visibleRows = this.scrollY / this.cellPxH + 2;
	    if (this.scrollY % this.cellPxH > 0) {
		++visibleRows;
	    }

	    // a tile value holds the transform above 100000 and the frame id below it
	    int row;
	    int col;
	    int tile;
	    for (row = startRow; row < startRow + visibleRows && row < this.closedList[this.currentLayer]; ++row) {
		for (col = startCol; col < startCol + visibleCols && col < this.layerWidths[this.currentLayer]; ++col) {
		    if ((tile = this.frontMap[this.currentLayer][row][col]) > 0) {
			// Frame codes 1 to 500 come from the bgImages set and 501 to 800 from backImages.
			// Codes above 800 are left for the decor pass further down.
			if (tile % 1000 < 501) {
			    int imageIdx = indexOf(tile % 100000, this.bgFrames[this.currentLayer]);
			    // cellCount and stageIndex act as a shake offset added to every screen position;
			    // update resets them to 0 when nothing changed.
			    Draw.drawImage(graphics, this.bgImages[imageIdx], col * this.cellPxW - this.scrollX2 + this.cellCount, row * this.cellPxH - this.mapWidth + this.stageIndex, 20, Draw.transforms[tile / 100000]);
			} else if (tile % 1000 < 801) {
			    int imageIdx = indexOf(tile % 100000, this.backTiles[this.currentLayer]);
			    Draw.drawImage(graphics, this.backImages[imageIdx], col * this.cellPxW - this.scrollX2 + this.cellCount, row * this.cellPxH - this.mapWidth + this.stageIndex, 20, Draw.transforms[tile / 100000]);
			}
		    }
		}
	    }

	    if (this.hasTarget) {
		// While loadProgress is 2 or 3 the cursor animation stands in for the type-85 entity that
		// would otherwise be drawn here.
		if (this.loadProgress != 2 && this.loadProgress != 3) {
		    if (this.loadProgress == 1) {
			for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
			    // Only the first visible entity whose typeId ends in 85 is drawn, at most one per
			    // pass. During a blackout, fade or flash, entities that report isBehindOverlay are
			    // skipped.
			    if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.fading && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
				this.entities2[this.entityOrder[row]].draw(graphics, this.scrollX2, this.mapWidth);
				break;
			    }
			}
		    }
		} else {
		    this.cursorView.setAction(10, false, true);
		    this.cursorView.draw(graphics, this.cursorX - this.scrollX2 + this.cellCount, this.cursorY - this.mapWidth + this.stageIndex);
		}

		for (row = startRow; row < startRow + visibleRows && row < this.closedList[this.currentLayer]; ++row) {
		    for (col = startCol; col < startCol + visibleCols && col < this.layerWidths[this.currentLayer]; ++col) {
			if ((tile = this.backMap[this.currentLayer][row][col]) % 1000 > 0) {
			    int imageIdx = indexOf(tile % 100000, this.backTiles[this.currentLayer]);
			    Draw.drawImage(graphics, this.backImages[imageIdx], col * this.cellPxW - this.scrollX2 + this.cellCount, row * this.cellPxH - this.mapWidth + this.stageIndex, 20, Draw.transforms[tile / 100000]);
			}
		    }
		}

		if (this.loadProgress == 2 || this.loadProgress == 3) {
		    this.pendingScreen.setAction(11, false, true);
		    this.pendingScreen.draw(graphics, this.cursorX - this.scrollX2 + this.cellCount, this.cursorY - this.mapWidth + this.stageIndex);
		}
	    }

	    MapCell[] cells;
	    if (this.enemies2 != null) {
		cells = this.enemies2[this.currentLayer];

		for (row = 0; row < this.actorCounts[this.currentLayer]; ++row) {
		    if (!cells[row].spawned && !isMonsterId(cells[row].id) && isPetId(cells[row].id)) {
			cells[row].anim.draw(graphics, cells[row].x + cells[row].width / 2 - this.scrollX2 + this.cellCount, cells[row].y + cells[row].height - this.mapWidth + this.stageIndex);
		    }
		}
	    }

	    if (this.backEntries != null) {
		cells = this.backEntries[this.currentLayer];

		for (row = 0; row < this.backCounts[this.currentLayer]; ++row) {
		    if (!cells[row].spawned && !isMonsterId(cells[row].id) && isPetId(cells[row].id)) {
			cells[row].anim.draw(graphics, cells[row].x + cells[row].width / 2 - this.scrollX2 + this.cellCount, cells[row].y + cells[row].height - this.mapWidth + this.stageIndex);
		    }
		}
	    }

	    // Full-screen overlays are drawn after the world, so everything drawn before them is
	    // covered. Anything drawn after them appears on top.
	    if (this.game.blackout) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.game.overlayAnim.setAction(87, false, true);
		this.game.overlayAnim.draw(graphics, GameCanvas.centerX, GameCanvas.centerY);
	    }

	    if (this.game.fading) {
		graphics.setColor(this.game.fadeColor);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	    }

	    if (this.flashing) {
		graphics.setColor(this.flashColor);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	    }

	    // While an overlay is active, the type-85 entity or the cursor is drawn again here so it
	    // shows above the overlay.
	    if ((this.game.blackout || this.game.fading || this.flashing) && this.hasTarget) {
		if (this.loadProgress != 2 && this.loadProgress != 3) {
		    for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
			if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.fading && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
			    this.entities2[this.entityOrder[row]].draw(graphics, this.scrollX2, this.mapWidth);
			    break;
			}
		    }
		} else {
		    this.cursorView.setAction(10, false, true);
		    this.cursorView.draw(graphics, this.cursorX - this.scrollX2 + this.cellCount, this.cursorY - this.mapWidth + this.stageIndex);
		}
	    }

	    if (this.hasTarget && (this.loadProgress == 3 || this.autoPlay)) {
		for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
		    if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.fading && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
			this.entities2[this.entityOrder[row]].draw(graphics, this.scrollX2, this.mapWidth);
			break;
		    }
		}
	    }

	    // All other entities are drawn in draw-slot order, and the walk stops at the first empty
	    // slot.
	    for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
		if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.fading && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 != 85) {
		    this.entities2[this.entityOrder[row]].draw(graphics, this.scrollX2, this.mapWidth);
		}
	    }

	    if (this.hasTarget && this.loadProgress == 2 && !this.autoPlay) {
		for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
		    if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.fading && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
			this.entities2[this.entityOrder[row]].draw(graphics, this.scrollX2, this.mapWidth);
			break;
		    }
		}
	    }

	    // Decor tiles (codes above 800) and decoration cells are left out entirely while any
	    // overlay is active.
	    if (!this.game.blackout && !this.game.fading && !this.flashing) {
		for (row = startRow; row < startRow + visibleRows && row < this.closedList[this.currentLayer]; ++row) {
		    for (col = startCol; col < startCol + visibleCols && col < this.layerWidths[this.currentLayer]; ++col) {
			if ((tile = this.decorMap[this.currentLayer][row][col]) % 1000 > 800) {
			    int imageIdx = indexOf(tile % 100000, this.decorIndex);
			    Draw.drawImage(graphics, this.decorImages[imageIdx], col * this.cellPxW - this.scrollX2 + this.cellCount, row * this.cellPxH - this.mapWidth + this.stageIndex, 20, Draw.transforms[tile / 100000]);
			}
		    }
		}

		if (this.decorations != null) {
		    cells = this.decorations[this.currentLayer];

		    for (row = 0; row < this.decorationCounts[this.currentLayer]; ++row) {
			if (!isMonsterId(cells[row].id) && isPetId(cells[row].id)) {
			    cells[row].anim.draw(graphics, cells[row].x + cells[row].width / 2 - this.scrollX2 + this.cellCount, cells[row].y + cells[row].height - this.mapWidth + this.stageIndex);
			}
		    }
		}
	    }

	} catch (Exception ex) {
	    System.out.println("Exception: " + ex);
	    ex.printStackTrace();
	}
    }

    public final void unload() {
	// Each heavy reference is dropped before System.gc is asked to collect, so the memory can be
	// freed before the logo and quest archives are loaded below.
	for (int idx = 0; idx < this.decorImages.length; idx++) {
	    this.decorImages[idx] = null;
	}

	this.decorImages = null;
	System.gc();
	int stageIdx = this.game.levelIndex;

	// This walk leaves currentLayer equal to the number of layers of the current level.
	for (this.currentLayer = 0; this.currentLayer < this.levelStageIds[stageIdx].length; ++this.currentLayer) {
	    for (int idx = 0; idx < this.actorCounts[this.currentLayer]; ++idx) {
		this.enemies2[this.currentLayer][idx] = null;
	    }

	    this.enemies2[this.currentLayer] = null;

	    for (int idx = 0; idx < this.backCounts[this.currentLayer]; ++idx) {
		this.backEntries[this.currentLayer][idx] = null;
	    }

	    this.backEntries[this.currentLayer] = null;

	    for (int idx = 0; idx < this.entityCounts[this.currentLayer]; ++idx) {
		this.entriesC[this.currentLayer][idx] = null;
	    }

	    this.entriesC[this.currentLayer] = null;

	    for (int idx = 0; idx < this.effectCounts[this.currentLayer]; ++idx) {
		this.entities[this.currentLayer][idx] = null;
	    }

	    this.entities[this.currentLayer] = null;

	    for (int idx = 0; idx < this.decorationCounts[this.currentLayer]; ++idx) {
		this.decorations[this.currentLayer][idx] = null;
	    }

	    this.decorations[this.currentLayer] = null;
	}

	this.enemies2 = null;
	this.backEntries = null;
	this.entriesC = null;
	this.entities = null;
	this.decorations = null;

	for (int idx = 0; idx < this.animationSprites.length; idx++) {
	    this.animationSprites[idx] = null;
	}

	this.animationSprites = null;
	System.gc();

	for (int idx = 0; idx < this.frames.length; idx++) {
	    this.frames[idx] = null;
	}

	this.frames = null;
	this.menuView = null;
	System.gc();
	this.game.tileCache = null;
	this.game.spriteCache = null;
	System.gc();
	// The shared stageCache is dropped only for worlds 1, 2, 8 and 9, counted from one, which is
	// worldIndex 0, 1, 7 and 8.
	if (this.game.worldIndex + 1 == 1 || this.game.worldIndex + 1 == 2 || this.game.worldIndex + 1 == 8 || this.game.worldIndex + 1 == 9) {
	    GameCanvas.stageCache = null;
	    System.gc();
	}

	try {
	    this.game.logoArchive = Archive.load(this.game.resourcePath + "logo.anu", false, Resources.context());
	    this.game.logoBackAnim = new Animation(this.game.logoArchive, 0, 0);
	    this.game.logoFrontAnim = new Animation(this.game.logoArchive, 1, 0);
	    this.game.logoTextAnim = new Animation(this.game.logoArchive, 2, 0);
	    this.game.logoHintAnim = new Animation(this.game.logoArchive, 3, 0);
	    this.game.logoBadgeAnim = new Animation(this.game.logoArchive, 15, 0);
	    this.game.questArchive = Archive.load(this.game.resourcePath + "quest.anu", false, Resources.context());
	    this.game.questAnim = new Animation(this.game.questArchive, 0, 0);
	    this.game.questPanelAnim = new Animation(this.game.questArchive, 0, 0);
	    this.game.questIconAnim = new Animation(this.game.questArchive, 0, 0);
	    new Animation(this.game.questArchive, 0, 0);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

    }

}
