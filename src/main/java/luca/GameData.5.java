package luca;

import java.io.InputStream;
import javax.microedition.lcdui.Image;
import media.anim.archive.Archive;

public final class GameData {
    public int mapWidth;
    public int cursorX2;
    public int cellCount;
    public int stageIndex;
    public Bullet hero;
    public Inventory background;
    private GameCanvas game;
    public Entity[] entities2;
    private int[] decorIndex;
    public int[][] equipCounts = {{0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    private int[][] animationIds = {{0}, {0}, {0}, {0}, {0}, {0}};
    private Image[] decorImages;
    private Archive[] animationSprites;
    public Archive[] frames;
    public int[] defaultTiles = {12201};
    private int[] fontIds = {12301, 12302};
    public Archive[] dialogSlots = new Archive[fontIds.length];
    private int currentStage;
    public int cameraY;
    private int frameCounter;
    private int[] actorCounts;
    private int[] backCounts;
    public int[] entityCounts;
    private int[] effectCounts;
    private int[] decorationCounts;
    private MapCell[][] enemies2;
    private MapCell[][] backEntries;
    public MapCell[][] entriesC;
    public MapCell[][] entities;
    private MapCell[][] decorations;
    private int[] hpValues;
    private int[] mapTop;
    private int currentLayer;
    private int[][] groupFlagSets;
    public int viewX;
    public int viewY;
    public int viewMode;
    public boolean viewLocked;
    public int[] frameOffsetX;
    public int[] frameCount;
    public int[][] attackGrid;
    public int[][] attackTargets;
    private MapCell[] cellBuffer;
    private MapCell[][] stageData;
    private int[][] linkTable;
    private int[][] linkPairs;
    private int[] bonusTiles;
    public MapLink[] links;
    public boolean[] defeatedEnemyFlags;
    private int[] livingEnemies;
    private int[][] bodyGroupFlags;
    public int scrollTimer;
    public boolean battleSuccess;
    public int[] pendingEvents;
    public boolean hasWonBefore;
    public boolean canPlayAtLast;
    public boolean stageCleared;
    public Animation menuView;
    private int[] bgImageIds;
    private int[] fgImageIds;
    private int[] bgCols;
    private int[] bgRows;
    private int[] fgCols;
    private int[] fgRows;
    private int[][] bgFrames;
    private int[][] backTiles;
    private int[] layerWidths;
    private int[] closedList;
    private int[][][] frontMap;
    private int[][][] backMap;
    private int[][][] decorMap;
    private int loadedBgId;
    private int readCursorB;

    /**
     * Builds the stage for game.currentLevel and advances game.loadProgress through 10..100,
     * copying the previous value into lastProgress before each step. Any exception is printed and
     * swallowed, so a failed load leaves loadProgress at the last step reached and the fields
     * partly built.
     */
    public final void loadStage() {
        try {
            int stage = this.game.currentLevel;
            // The number of map layers for this stage sizes every per-layer array allocated below.
            int length = this.levelStageIds[stage].length;
            // release menu resources before loading the stage
            this.game.lastProgress = 0;
            this.game.loadProgress = 10;
            this.game.menuImages = null;
            this.game.menuFrames = null;
            this.game.menuIcons = null;
            this.game.menuTexts = null;
            this.game.menuOffsets = null;
            this.game.menuAnimations = null;
            // The menu references are dropped in groups with a collection between them, so memory
            // is freed before the stage archives and images are allocated.
            System.gc();
            this.game.panelIds = null;
            this.game.panelTypes = null;
            System.gc();
            this.game.panelX = null;
            this.game.panelY = null;
            this.game.panelWidths = null;
            this.game.panelHeights = null;
            System.gc();
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 20;
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 30;
            // Per-stage tables index by currentLevel, so their first dimension must cover every
            // playable level.
            this.animationSprites = new Archive[this.animationIds[stage].length];
            for (int idx = 0; idx < this.animationIds[stage].length; idx++) {
                // Ids of zero or below have no archive, and their slot stays null.
                if (this.animationIds[stage][idx] > 0) {
                    String str = new StringBuffer().append(this.game.resourcePath).append("mp").append(this.animationIds[stage][idx]).append(".anu").toString();
                    this.animationSprites[idx] = Archive.load(str, false, Resources.get());
                }
            }
            this.frames = new Archive[this.equipIds[stage].length];
            for (int idx = 0; idx < this.equipIds[stage].length; idx++) {
                // Only equip entries whose count is below 2 get an archive. The other slots of
                // frames stay null, so callers must check for null.
                if (this.equipCounts[stage][idx] < 2) {
                    String str = new StringBuffer().append(this.game.resourcePath).append("mp").append(this.equipIds[stage][idx]).append(".anu").toString();
                    this.frames[idx] = Archive.load(str, false, Resources.get());
                }
            }
            this.menuView = new Animation(this.game.spriteSheet, 2, 0);
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 40;
            this.currentLayer = 0;
            this.groupFlagSets = new int[length][];
            this.stageData = new MapCell[length][0];
            this.stageCleared = false;
            this.game.score = 0;
            this.game.comboCount = 0;
            this.game.hitCount = 0;
            this.game.missCount = 0;
            this.game.coinCount = 0;
            this.game.itemCount = 0;
            this.game.bonusCount = 0;
            this.game.timeBonus = 0;
            this.game.stageTimer = 0;
            this.game.itemCounts = new int[5];
            this.pendingEvents = new int[20];
            // Hard mode fixes the enemy level at 2. In normal mode the current values are left as
            // they were.
            if (this.game.hardMode) {
                this.game.enemyLevel = 2;
                this.game.enemyLevelMax = 2;
            }
            this.game.playerWinBattle = false;
            this.game.continueAfterWin = false;
            this.game.stageWon = false;
            this.game.victoryOutcomeSet = false;
            this.hasWonBefore = false;
            this.canPlayAtLast = true;
            this.battleSuccess = false;
            this.decorIndex = null;
            // decorIndex must be fresh and all zero before loadStageData fills it, since a zero
            // marks the end of the list.
            this.decorIndex = new int[100];
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 50;
            this.actorCounts = null;
            this.backCounts = null;
            this.entityCounts = null;
            this.effectCounts = null;
            this.decorationCounts = null;
            this.actorCounts = new int[length];
            this.backCounts = new int[length];
            this.entityCounts = new int[length];
            this.effectCounts = new int[length];
            this.decorationCounts = new int[length];
            this.defeatedEnemyFlags = null;
            this.defeatedEnemyFlags = new boolean[length];
            this.livingEnemies = null;
            this.livingEnemies = new int[length];
            this.bodyGroupFlags = null;
            this.bodyGroupFlags = new int[length][4];
            // This must run before the decor images are loaded, because it is what fills
            // decorIndex.
            this.loadStageData();

            // image names are zero-padded to five digits
            this.decorImages = new Image[this.decorIndex.length];
            // The loop stops at the first zero slot, because decorIndex is filled from the front
            // with no gaps. Ids of 10000 or more get no padding.
            for (int idx = 0; idx < this.decorIndex.length && this.decorIndex[idx] > 0; idx++) {
                String str = "";
                // For example, id 7 gives "mp00007.png" and id 1234 gives "mp01234.png".
                if (this.decorIndex[idx] < 10) {
                    str = "0000";
                } else if (this.decorIndex[idx] >= 10 && this.decorIndex[idx] < 100) {
                    str = "000";
                } else if (this.decorIndex[idx] >= 100 && this.decorIndex[idx] < 1000) {
                    str = "00";
                } else if (this.decorIndex[idx] >= 1000 && this.decorIndex[idx] < 10000) {
                    str = "0";
                }
                System.out.println(new StringBuffer().append("Load Map Piece: ").append(this.decorIndex[idx]).toString());
                this.decorImages[idx] = Image.createImage(new StringBuffer().append(this.game.resourcePath).append("mp").append(str).append(this.decorIndex[idx]).append(".png").toString());
            }

            this.buildMapLayout();
            // Map entry ids follow stage * 100 + 1, so stage index 0 enters map 101.
            this.enterMap((stage + 1) * 100 + 1);
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 60;
            this.game.prepareStage();
            // hero start offsets per stage
            int offsetX = 0;
            int offsetY = 0;
            // Any stage past the sixth falls to the default case and starts at offset 0, 0.
            switch (stage + 1) {
                case 1:
                    offsetX = -80;
                    offsetY = 250;
                    break;
                case 2:
                    offsetX = -60;
                    offsetY = 220;
                    break;
                case 3:
                    offsetX = 60;
                    offsetY = 250;
                    break;
                case 4:
                    offsetX = -60;
                    offsetY = 260;
                    break;
                case 5:
                    offsetX = 50;
                    offsetY = 250;
                    break;
                case 6:
                    offsetX = -80;
                    offsetY = 220;
                    break;
                default:
                    break;
            }
            this.hero.place(0, 0, offsetX, offsetY);
            this.hero.direction = 1;
            // Slot 0 of entities2 is reserved for the hero. The camera is clamped only after the
            // hero has been placed.
            this.entities2[0] = this.hero;
            this.clampCamera(this.hero);
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 68;
            // stage timer
            if (this.game.timerSeconds > 0) {
                // The timer is kept in milliseconds, so 90 seconds becomes 90000.
                this.game.timerMillis = this.game.timerSeconds * 1000;
                this.game.elapsedMillis = this.game.elapsedSeconds * 1000;
                this.hero.timed = true;
            } else {
                this.game.timerMillis = 0L;
                this.game.elapsedMillis = 0L;
                this.hero.timed = false;
            }
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 80;
            this.game.initStageState();
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 90;
            this.game.stageStep = 0;
            this.game.lastLevel = this.game.currentLevel;
            this.game.lastProgress = this.game.loadProgress;
            this.game.loadProgress = 100;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception: ").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads one .dmp file per entry of levelStageIds[stage] into per-layer arrays indexed by
     * currentLayer. The file is read strictly in order: skipped short, hp, top, actor cells, back
     * cells, C cells, effect count with frame tables, effect cells, decoration cells, then the
     * image ids and three map grids. Changing any read shifts every later field.
     */
    private void loadStageData() {
        try {
            int stage = this.game.currentLevel;
            int length = this.levelStageIds[stage].length;
            // allocate arrays
            this.enemies2 = null;
            this.backEntries = null;
            this.entriesC = null;
            this.entities = null;
            this.decorations = null;
            this.enemies2 = new MapCell[length][];
            this.backEntries = new MapCell[length][];
            this.entriesC = new MapCell[length][];
            this.entities = new MapCell[length][];
            this.decorations = new MapCell[length][];
            this.hpValues = new int[length];
            this.mapTop = new int[length];
            this.frameOffsetX = new int[length];
            this.frameCount = new int[length];
            this.attackGrid = new int[length][];
            this.attackTargets = new int[length][];
            this.linkTable = new int[length][12];
            // Every pair of neighbouring layers gets a link entry, and bonusTiles and links have
            // two slots per pair. With 3 layers that makes 2 pairs and 4 links, numbered 23001 to
            // 23004. A stage with a single layer gets empty arrays. The shift binds after the
            // subtraction, so this equals (length - 1) * 2.
            this.linkPairs = new int[length - 1][2];
            this.bonusTiles = new int[length - 1 << 1];
            this.links = new MapLink[length - 1 << 1];
            for (int idx = 0; idx < this.bonusTiles.length; idx++) {
                this.bonusTiles[idx] = idx + 23001;
                this.links[idx] = new MapLink();
                this.links[idx].id = this.bonusTiles[idx];
            }
            this.bgImageIds = null;
            this.fgImageIds = null;
            this.bgImageIds = new int[length];
            this.fgImageIds = new int[length];
            this.bgCols = null;
            this.bgRows = null;
            this.fgCols = null;
            this.fgRows = null;
            this.bgCols = new int[length];
            this.bgRows = new int[length];
            this.fgCols = new int[length];
            this.fgRows = new int[length];
            this.bgFrames = null;
            this.backTiles = null;
            this.bgFrames = new int[length][];
            this.backTiles = new int[length][];
            this.layerWidths = null;
            this.closedList = null;
            this.layerWidths = new int[length];
            this.closedList = new int[length];
            this.frontMap = null;
            this.backMap = null;
            this.decorMap = null;
            this.frontMap = new int[length][][];
            this.backMap = new int[length][][];
            this.decorMap = new int[length][][];
            this.currentLayer = 0;
            while (this.currentLayer < this.levelStageIds[stage].length) {
                // load data file
                this.currentStage = this.levelStageIds[stage][this.currentLayer];
                String resourceName;
                // Stage ids below 1000 get one leading zero, so id 801 opens "0801.dmp" while id
                // 1203 opens "1203.dmp".
                if (this.currentStage < 1000) {
                    resourceName = new StringBuffer().append(this.game.resourcePath).append("0").append(this.currentStage).append(".dmp").toString();
                } else {
                    resourceName = new StringBuffer().append(this.game.resourcePath).append(this.currentStage).append(".dmp").toString();
                }
                // Both buffers are reused for every field. Each short takes 2 bytes and each int
                // takes 4, so one cell record is 6 shorts plus 2 ints, 20 bytes.
                InputStream inputStream = this.getClass().getResourceAsStream(resourceName);
                byte[] bs1 = new byte[2];
                byte[] bs2 = new byte[4];
                // the first value is skipped
                inputStream.read(bs1);
                inputStream.read(bs1);
                this.hpValues[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.mapTop[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.actorCounts[this.currentLayer] = readShort(bs1);
                this.enemies2[this.currentLayer] = null;
                this.enemies2[this.currentLayer] = new MapCell[this.actorCounts[this.currentLayer]];
                for (int idx = 0; idx < this.actorCounts[this.currentLayer]; idx++) {
                    this.enemies2[this.currentLayer][idx] = null;
                    this.enemies2[this.currentLayer][idx] = new MapCell();
                    inputStream.read(bs1);
                    this.enemies2[this.currentLayer][idx].typeId = readShort(bs1);
                    inputStream.read(bs1);
                    this.enemies2[this.currentLayer][idx].x = readShort(bs1);
                    inputStream.read(bs1);
                    this.enemies2[this.currentLayer][idx].y = readShort(bs1);
                    inputStream.read(bs1);
                    this.enemies2[this.currentLayer][idx].width = readShort(bs1);
                    inputStream.read(bs1);
                    this.enemies2[this.currentLayer][idx].height = readShort(bs1);
                    inputStream.read(bs1);
                    this.enemies2[this.currentLayer][idx].layer = readShort(bs1);
                    inputStream.read(bs2);
                    this.enemies2[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.enemies2[this.currentLayer][idx].data = readInt(bs2);
                    // remember ids above 800 so their images get loaded
                    if (isMonsterId(this.enemies2[this.currentLayer][idx].typeId) && this.enemies2[this.currentLayer][idx].typeId % 1000 > 800) {
                        for (int idx2 = 0; idx2 < this.decorIndex.length; idx2++) {
                            if (this.decorIndex[idx2] == this.enemies2[this.currentLayer][idx].typeId) {
                                break;
                            }
                            if (this.decorIndex[idx2] == 0) {
                                this.decorIndex[idx2] = this.enemies2[this.currentLayer][idx].typeId;
                                break;
                            }
                        }
                    }
                }
                inputStream.read(bs1);
                this.backCounts[this.currentLayer] = readShort(bs1);
                this.backEntries[this.currentLayer] = null;
                this.backEntries[this.currentLayer] = new MapCell[this.backCounts[this.currentLayer]];
                for (int idx = 0; idx < this.backCounts[this.currentLayer]; idx++) {
                    this.backEntries[this.currentLayer][idx] = null;
                    this.backEntries[this.currentLayer][idx] = new MapCell();
                    inputStream.read(bs1);
                    this.backEntries[this.currentLayer][idx].typeId = readShort(bs1);
                    inputStream.read(bs1);
                    this.backEntries[this.currentLayer][idx].x = readShort(bs1);
                    inputStream.read(bs1);
                    this.backEntries[this.currentLayer][idx].y = readShort(bs1);
                    inputStream.read(bs1);
                    this.backEntries[this.currentLayer][idx].width = readShort(bs1);
                    inputStream.read(bs1);
                    this.backEntries[this.currentLayer][idx].height = readShort(bs1);
                    inputStream.read(bs1);
                    this.backEntries[this.currentLayer][idx].layer = readShort(bs1);
                    inputStream.read(bs2);
                    this.backEntries[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.backEntries[this.currentLayer][idx].data = readInt(bs2);
                    if (isMonsterId(this.backEntries[this.currentLayer][idx].typeId) && this.backEntries[this.currentLayer][idx].typeId % 1000 > 800) {
                        for (int idx2 = 0; idx2 < this.decorIndex.length; idx2++) {
                            if (this.decorIndex[idx2] == this.backEntries[this.currentLayer][idx].typeId) {
                                break;
                            }
                            if (this.decorIndex[idx2] == 0) {
                                this.decorIndex[idx2] = this.backEntries[this.currentLayer][idx].typeId;
                                break;
                            }
                        }
                    }
                }
                inputStream.read(bs1);
                this.entityCounts[this.currentLayer] = readShort(bs1);
                this.entriesC[this.currentLayer] = null;
                this.entriesC[this.currentLayer] = new MapCell[this.entityCounts[this.currentLayer]];
                for (int idx = 0; idx < this.entityCounts[this.currentLayer]; idx++) {
                    this.entriesC[this.currentLayer][idx] = null;
                    this.entriesC[this.currentLayer][idx] = new MapCell();
                    inputStream.read(bs1);
                    this.entriesC[this.currentLayer][idx].typeId = readShort(bs1);
                    inputStream.read(bs1);
                    this.entriesC[this.currentLayer][idx].x = readShort(bs1);
                    inputStream.read(bs1);
                    this.entriesC[this.currentLayer][idx].y = readShort(bs1);
                    inputStream.read(bs1);
                    this.entriesC[this.currentLayer][idx].width = readShort(bs1);
                    inputStream.read(bs1);
                    this.entriesC[this.currentLayer][idx].height = readShort(bs1);
                    inputStream.read(bs1);
                    this.entriesC[this.currentLayer][idx].layer = readShort(bs1);
                    inputStream.read(bs2);
                    this.entriesC[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.entriesC[this.currentLayer][idx].data = readInt(bs2);
                    // linkTable has 12 slots per layer, so a buff cell's linkId must be between 1
                    // and 12. It is stored at slot linkId - 1, and anything outside that range
                    // throws and aborts the whole load.
                    if (isBuffId(this.entriesC[this.currentLayer][idx].typeId)) {
                        this.linkTable[this.currentLayer][this.entriesC[this.currentLayer][idx].linkId - 1] = this.entriesC[this.currentLayer][idx].linkId;
                    }
                }
                inputStream.read(bs1);
                this.effectCounts[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                // frameCount sets the length of both per-layer tables that follow, and of
                // groupFlagSets, which loadStage sized to the layer count.
                this.frameOffsetX[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.frameCount[this.currentLayer] = readShort(bs1);
                this.attackGrid[this.currentLayer] = new int[this.frameCount[this.currentLayer]];
                for (int idx = 0; idx < this.frameCount[this.currentLayer]; idx++) {
                    inputStream.read(bs1);
                    this.attackGrid[this.currentLayer][idx] = readShort(bs1);
                }
                this.attackTargets[this.currentLayer] = new int[this.frameCount[this.currentLayer]];
                for (int idx = 0; idx < this.frameCount[this.currentLayer]; idx++) {
                    inputStream.read(bs1);
                    this.attackTargets[this.currentLayer][idx] = readShort(bs1);
                }
                // Nothing is read for groupFlagSets here, so every entry starts at zero.
                this.groupFlagSets[this.currentLayer] = new int[this.frameCount[this.currentLayer]];
                this.entities[this.currentLayer] = null;
                this.entities[this.currentLayer] = new MapCell[this.effectCounts[this.currentLayer]];
                for (int idx = 0; idx < this.effectCounts[this.currentLayer]; idx++) {
                    this.entities[this.currentLayer][idx] = null;
                    this.entities[this.currentLayer][idx] = new MapCell();
                    inputStream.read(bs1);
                    this.entities[this.currentLayer][idx].typeId = readShort(bs1);
                    inputStream.read(bs1);
                    this.entities[this.currentLayer][idx].x = readShort(bs1);
                    inputStream.read(bs1);
                    this.entities[this.currentLayer][idx].y = readShort(bs1);
                    inputStream.read(bs1);
                    this.entities[this.currentLayer][idx].width = readShort(bs1);
                    inputStream.read(bs1);
                    this.entities[this.currentLayer][idx].height = readShort(bs1);
                    inputStream.read(bs1);
                    this.entities[this.currentLayer][idx].layer = readShort(bs1);
                    inputStream.read(bs2);
                    this.entities[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.entities[this.currentLayer][idx].data = readInt(bs2);
                }
                inputStream.read(bs1);
                this.decorationCounts[this.currentLayer] = readShort(bs1);
                this.decorations[this.currentLayer] = null;
                this.decorations[this.currentLayer] = new MapCell[this.decorationCounts[this.currentLayer]];
                for (int idx = 0; idx < this.decorationCounts[this.currentLayer]; idx++) {
                    this.decorations[this.currentLayer][idx] = null;
                    this.decorations[this.currentLayer][idx] = new MapCell();
                    inputStream.read(bs1);
                    this.decorations[this.currentLayer][idx].typeId = readShort(bs1);
                    inputStream.read(bs1);
                    this.decorations[this.currentLayer][idx].x = readShort(bs1);
                    inputStream.read(bs1);
                    this.decorations[this.currentLayer][idx].y = readShort(bs1);
                    inputStream.read(bs1);
                    this.decorations[this.currentLayer][idx].width = readShort(bs1);
                    inputStream.read(bs1);
                    this.decorations[this.currentLayer][idx].height = readShort(bs1);
                    inputStream.read(bs1);
                    this.decorations[this.currentLayer][idx].layer = readShort(bs1);
                    inputStream.read(bs2);
                    this.decorations[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.decorations[this.currentLayer][idx].data = readInt(bs2);
                    if (isMonsterId(this.decorations[this.currentLayer][idx].typeId) && this.decorations[this.currentLayer][idx].typeId % 1000 > 800) {
                        for (int idx2 = 0; idx2 < this.decorIndex.length; idx2++) {
                            if (this.decorIndex[idx2] == this.decorations[this.currentLayer][idx].typeId) {
                                break;
                            }
                            if (this.decorIndex[idx2] == 0) {
                                this.decorIndex[idx2] = this.decorations[this.currentLayer][idx].typeId;
                                break;
                            }
                        }
                    }
                }
                // map
                System.out.println("");
                inputStream.read(bs1);
                this.bgImageIds[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.fgImageIds[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.bgCols[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.bgRows[this.currentLayer] = readShort(bs1);
                this.bgFrames[this.currentLayer] = null;
                // Background frame ids are consecutive from bgImageIds. A 3 by 2 grid starting at
                // id 500 holds ids 500 to 505.
                this.bgFrames[this.currentLayer] = new int[this.bgCols[this.currentLayer] * this.bgRows[this.currentLayer]];
                for (int idx = 0; idx < this.bgFrames[this.currentLayer].length; idx++) {
                    this.bgFrames[this.currentLayer][idx] = this.bgImageIds[this.currentLayer] + idx;
                }
                inputStream.read(bs1);
                this.fgCols[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.fgRows[this.currentLayer] = readShort(bs1);
                this.backTiles[this.currentLayer] = null;
                this.backTiles[this.currentLayer] = new int[this.fgCols[this.currentLayer] * this.fgRows[this.currentLayer]];
                for (int idx = 0; idx < this.backTiles[this.currentLayer].length; idx++) {
                    this.backTiles[this.currentLayer][idx] = this.fgImageIds[this.currentLayer] + idx;
                }
                inputStream.read(bs1);
                this.layerWidths[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.closedList[this.currentLayer] = readShort(bs1);
                this.frontMap[this.currentLayer] = null;
                // closedList is the row count and layerWidths the column count. The front, back
                // and decor grids are stored one after another in the file, with every cell an
                // int, row by row.
                this.frontMap[this.currentLayer] = new int[this.closedList[this.currentLayer]][this.layerWidths[this.currentLayer]];
                for (int idx = 0; idx < this.closedList[this.currentLayer]; idx++) {
                    for (int idx2 = 0; idx2 < this.layerWidths[this.currentLayer]; idx2++) {
                        inputStream.read(bs2);
                        this.frontMap[this.currentLayer][idx][idx2] = readInt(bs2);
                    }
                }
                this.backMap[this.currentLayer] = null;
                this.backMap[this.currentLayer] = new int[this.closedList[this.currentLayer]][this.layerWidths[this.currentLayer]];
                for (int idx = 0; idx < this.closedList[this.currentLayer]; idx++) {
                    for (int idx2 = 0; idx2 < this.layerWidths[this.currentLayer]; idx2++) {
                        inputStream.read(bs2);
                        this.backMap[this.currentLayer][idx][idx2] = readInt(bs2);
                    }
                }
                this.decorMap[this.currentLayer] = null;
                this.decorMap[this.currentLayer] = new int[this.closedList[this.currentLayer]][this.layerWidths[this.currentLayer]];
                for (int idx = 0; idx < this.closedList[this.currentLayer]; idx++) {
                    for (int idx2 = 0; idx2 < this.layerWidths[this.currentLayer]; idx2++) {
                        inputStream.read(bs2);
                        this.decorMap[this.currentLayer][idx][idx2] = readInt(bs2);
                    }
                }
                // These cursors are reset for each layer and are not read while the file is
                // parsed.
                this.loadedBgId = 0;
                this.readCursorB = 0;
                this.currentLayer++;
            }
        } catch (Exception exc) {
            System.out.println(new StringBuffer().append("Exception: ").append(exc).toString());
            exc.printStackTrace();
        }
    }
}
