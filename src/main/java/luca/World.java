package luca;

import engine.pack.res.Archive;

/**
 * Holds map, camera and entity state for one stage. Entity slot 0 is never cleared here, and all
 * drawing order comes from entityOrder, which sortSlots rebuilds.
 */
public final class World {
    public int scrollX2;          // 攝影機 X
    public int mapWidth;          // 攝影機 Y
    private int scrollX;          // 攝影機寬
    private int scrollY;          // 攝影機高
    public int cursorX2;
    public int cursorY2;
    public int cellCount;
    public int stageIndex;
    public Bullet hero;             // 主角
    public Inventory background;    // 怪物串列
    private Inventory currentScene;
    private GameCanvas game;
    public Entity[] entities2;   // 繪圖排序用的nodes
    private int[] entityOrder;
    private int[] encounterRates;
    public Archive[] frames;

    public int[] defaultTiles = { 12201 }; // 預設圖塊clip
    public int cameraX;             //地圖最大X
    public int cameraY;            //地圖最大Y
    public int mapHeight;         //攝影機跟隨 X距離
    private int frameCounter;     //攝影機跟隨 Y距離
    public int[] entityStates;
    public int[] effectCodes = { 10001, 10011, 10021, 10101, 10102,
            10103, 10111, 10121, 10132, 10501, 10502, 10511, 10801,
            10811, 10821, 10831 };
    public MapGroup[] groups;
    public int labelHeight;
    public int labelPad;
    public int deaths;
    public int frameHeight;
    private int hitWidth;       // 命中效果框看寬
    private int hitHeight;      // 命中效果框看高
    private int[][] animFrames;
    private int animFrame;
    private int animSpeed;
    private int shakeTimer;
    private int endX;
    private int introStep;
    private int endY;
    private boolean bounceX;
    private boolean bounceY;
    private int bounceLimit;
    public boolean battleOver;           // 怪物全消滅
    public int pendingId;
    public boolean clipped;
    public int barrierX;
    public int barrierY;
    public int barrierRight;
    public int barrierBottom;
    public boolean finished;


    /**
     * 依posY由小至大排序entities2的繪圖順序.
     */
    public final void sortSlots() {
        // 清除,設為-1
        for (int i = 0; i < this.entityOrder.length; i++) {
            this.entityOrder[i] = -1;
        }
        for (int i = 0; i < this.encounterRates.length; i++) {
            this.encounterRates[i] = -1;
        }

        /** 取posY存入 */
        int fullySorted = 0;
        // Only the leading run of filled slots is counted. addNode fills the lowest free slot,
        // which keeps this run without gaps when nodes are only added.
        while (fullySorted < this.entities2.length &&
                this.entities2[fullySorted] != null) {
            this.encounterRates[fullySorted] = this.entities2[fullySorted].posY;
            fullySorted++;
        }

        // 由小排至大
        for (int s = 0; s < fullySorted; s++) {
            int lowestIndex = 0;
            int j = 1;
            while (j < fullySorted) {
                if (this.encounterRates[j] < this.encounterRates[lowestIndex]) {
                    lowestIndex = j;
                }
                j++;
            }

            // 已排列過的記數設10000
            this.encounterRates[lowestIndex] = 10000;
            this.entityOrder[s] = lowestIndex;
            // Each entity keeps its own draw rank. Example: posY {50, 20, 30} gives entityOrder
            // {1, 2, 0} and drawIndex 2, 0, 1.
            this.entities2[lowestIndex].drawIndex = s;
        }
    }

    /**
     * 放角色在最小id的空格上.
     */
    public final void addNode(Entity node) {
        int slot = 1;
        /* 由小到大檢查是否null出現 */
        for (int i = 1; i < this.entities2.length; i++) {
            if (this.entities2[i] == null) {
                slot = i;
                break;
            }
        }
        this.entities2[slot] = node;
    }

    /**
     * 清除所有bullet和怪物.
     */
    public final void clearNodes() {
        Entity cur;
        Entity next;

        cur = this.background.first();
        while (cur != null) {
            next = cur.next();
            releaseBullet((Bullet) cur);
            cur = next;
        }

        cur = this.currentScene.first();
        while (cur != null) {
            next = cur.next();
            releaseMob((Enemy) cur);
            cur = next;
        }

        // 保留第0格, 其他設為null
        for (int i = 1; i < this.entities2.length; i++) {
            this.entities2[i] = null;
        }

        sortSlots();
    }

    /**
     * 根據物件內容產生附屬效果.
     */
    public final void spawnEffects(Bullet node) {
        releaseBullet(node);

        // Only one death effect is spawned. If both flags are set, the primary one (state 13)
        // wins.
        if (node.hasDeathEffect() || node.hasAltDeathEffect()) {
            int clip2 = indexOf(12201, this.defaultTiles);
            Enemy mob = obtainMob();
            if (node.hasDeathEffect()) {
                mob.state = 13;
                mob.kind = 12;
                mob.param = node.stats.effectVariant;
            } else {
                mob.state = 14;
                mob.kind = 13;
                mob.param = node.stats.effectVariant;
            }
            mob.init(23000, -1, clip2, node.posX, node.posY);
            addNode(mob);
            sortSlots();

            if (node.stats.skillId > 0) {
                SkillDef skill = this.skills[indexOf(node.stats.skillId, this.skillIds)];
                for (int j = 0; j < skill.count; j++) {
                    // Area is a deaths × frameHeight box centred on the node and clipped to the
                    // map. Each skill entry places one effect at a random point inside it.
                    int[] xy = clipRect(0, 0, this.cameraX, this.cameraY,
                            node.posX - (this.deaths / 2), (node.posY - (this.frameHeight / 2)),
                            this.deaths, this.frameHeight);
                    int clip3 = indexOf(skill.clipIds[j], this.defaultTiles);
                    Enemy mob2;
                    (mob2 = obtainMob()).state = skill.states[j] - 1;
                    mob2.kind = skill.kinds[j];
                    mob2.param = skill.params[j];
                    mob2.init(skill.baseId,
                            -1, clip3, Draw.random(xy[0], xy[2]),
                            Draw.random(xy[1], xy[3]));
                    addNode(mob2);
                }
                sortSlots();
            }
        }

        // 攻擊命中效果
        if (node.hasHitEffect()) {
            int i = this.game.stageType / 3; // 依stageType取效果組
            for (int j = 0; j < this.animFrames[i].length; j++) {
                int[] xy = clipRect(0, 0, this.cameraX, this.cameraY,
                        node.posX - this.hitWidth / 2,
                        (node.posY - this.hitHeight / 2),
                        this.hitWidth, this.hitHeight); // 圖塊範圍
                // Type ids ending in 81 or 84 have their effect box moved 160 pixels to the left.
                if (node.typeId % 100 == 81
                        || node.typeId % 100 == 84) {
                    xy = clipRect(0, 0, this.cameraX, this.cameraY,
                            node.posX - this.hitWidth / 2 - 160,
                            (node.posY - this.hitHeight / 2),
                            this.hitWidth, this.hitHeight); // 圖塊範圍
                }

                int clip2 = indexOf(12201, this.defaultTiles);
                Enemy mob = obtainMob();

                // The first half of the frame list becomes state-13 effects and the second half
                // state-14. With an odd length, the middle entry goes to the second half.
                if (j < this.animFrames[i].length / 2) {
                    mob.state = 13;
                    mob.kind = 12;
                    mob.param = this.animFrames[i][j];
                } else {
                    mob.state = 14;
                    mob.kind = 13;
                    mob.param = this.animFrames[i][j];
                }
                mob.init(23000, -1, clip2,
                        Draw.random(xy[0], xy[2]),
                        Draw.random(xy[1], xy[3]));
                addNode(mob);
            }
            sortSlots();

            int carriedIndex2 = indexOf(node.typeId, this.game.dropIds);
            if (carriedIndex2 >= 0) {
                for (int j = 0; j < this.game.dropCounts[carriedIndex2].length; j++) {
                    int lastEnemySprite = this.game.dropCounts[carriedIndex2][j];
                    // Each drop entry spawns at most bonusLevel + 2 items, and fewer if its count
                    // runs out first.
                    for (int k = 0; k < this.game.bonusLevel + 2; k++) {
                        if (lastEnemySprite <= 0) {
                            break;
                        }

                        lastEnemySprite--;
                        int[] xy = clipRect(0, 0, this.cameraX, this.cameraY,
                                node.posX - this.hitWidth / 2,
                                (node.posY - this.hitHeight / 2),
                                this.hitWidth, this.hitHeight); // 圖塊範圍
                        if (node.typeId % 100 == 81
                                || node.typeId % 100 == 84) {
                            xy = clipRect(0, 0, this.cameraX, this.cameraY,
                                    node.posX - this.hitWidth / 2 - 160,
                                    (node.posY - this.hitHeight / 2),
                                    this.hitWidth, this.hitHeight); // 圖塊範圍
                        }

                        int clip2 = indexOf(12201, this.defaultTiles);
                        Enemy mob;
                        (mob = obtainMob()).state = j + 9;
                        mob.kind = j + 8;
                        mob.param = node.typeId;
                        mob.init(23000, -1, clip2,
                                Draw.random(xy[0], xy[2]),
                                Draw.random(xy[1], xy[3]));
                        addNode(mob);
                    }
                }
                sortSlots();
            }

            if (this.game.stageType == 1 || this.game.stageType == 4) {
                int[] xy = clipRect(0, 0, this.cameraX, this.cameraY,
                        node.posX - this.hitWidth / 2,
                        (node.posY - this.hitHeight / 2),
                        this.hitWidth, this.hitHeight); // 圖塊範圍

                int clip2 = indexOf(12201, this.defaultTiles);
                Enemy mob = obtainMob();
                if (this.game.stageType == 1) {
                    mob.state = 15;
                    mob.kind = 14;
                    mob.param = 0;
                } else {
                    mob.state = 16;
                    mob.kind = 15;
                    mob.param = 0;
                }
                mob.init(23000, -1, clip2,
                        Draw.random(xy[0], xy[2]),
                        Draw.random(xy[1], xy[3]));
                addNode(mob);
            }
            sortSlots();
        }

        // 依排程產生怪物
        StageEntry[] plans = node.group.entries;
        if (plans.length > 0) {
            // Once the stage is finished, every maxCount is set to 0, and spawnParticle then
            // returns without spawning.
            if (this.finished) {
                for (int i = 0; i < plans.length; i++) {
                    plans[i].maxCount = 0;
                }
            }

            // Only the first plan's tick counter and schedule drive timing. The other plans only
            // supply spawn data and counts.
            StageEntry plan = plans[0];
            plan.ticks++;
            if (plan.scheduleIndex >= plan.scheduleTimes.length) { // 排程已用完, 依間隔持續產生
                // ticks > nextSpawnTick - 1 is the same as ticks >= nextSpawnTick.
                if (plan.ticks > plan.nextSpawnTick - 1) {
                    spawnParticle(node);
                }
            } else {
                if (plan.ticks == plan.scheduleTimes[plan.scheduleIndex]) {
                    if (plan.scheduleCounts[plan.scheduleIndex] > 0) {
                        for (int f = 0; f < plan.scheduleCounts[plan.scheduleIndex]; f++) {
                            spawnParticle(node);
                        }
                    } else if (plan.scheduleCounts[plan.scheduleIndex] < 0) {
                        // 負值為延遲
                        plan.nextSpawnTick = plan.ticks - plan.scheduleCounts[plan.scheduleIndex];
                    }
                    // The schedule index only advances on the tick that matches exactly. A skipped
                    // tick leaves that entry pending.
                    plan.scheduleIndex++;
                } else {
                    if (plan.ticks > plan.nextSpawnTick - 1) { // 超過間隔就產生一隻
                        spawnParticle(node);
                    }
                }
            }
        }

        // 檢查此群組是否還有怪物
        MapGroup nodeGroup = node.group;
        // The group counts as cleared only when no live bullet in the background list still points
        // to it.
        boolean allDead = true;
        for (Entity other = this.background.first(); other != null; other = other.next()) {
            if (nodeGroup.info.id == ((Bullet) other).group.info.id) {
                allDead = false;
                break;
            }
        }

        if (allDead) {
            // 此群組已全部消滅
            nodeGroup.state = 3;
            for (int i = 0; i < this.groups.length; i++) {
                if (nodeGroup.info.id == this.groups[i].info.id) {
                    this.entityStates[i] = 3;

                    // Portals open only when no group is left in state 2.
                    boolean teleport = true;
                    for (int j = 0; j < this.entityStates.length; j++) {
                        if (this.entityStates[j] == 2) {
                            teleport = false;
                            break;
                        }
                    }

                    if (teleport) {
                        enableTeleports();
                    }
                    break;
                }
            }

            // 戰鬥結束後的處理
            if (this.battleOver) {
                this.battleOver = false;
                this.game.unlock(this.pendingId);
                this.pendingId = 0;
                disableTeleports();
            }
        }
    }

    /**
     * 依排程產生一隻怪物.
     */
    private void spawnParticle(Bullet node) {
        StageEntry[] plans = node.group.entries;
        int index = Draw.random(1, plans.length) - 1;

        // 檢查個數
        if (plans[index].spawnedCount >= plans[index].maxCount) {
            return;
        }

        // 依序取出怪物id
        int id = indexOf(plans[index].monsterIds[plans[index].cursor]
                , this.monsterIds);

        // 產生範圍
        int pX1 = plans[index].areaX + this.labelHeight,
                pX2 = plans[index].areaX + plans[index].areaWidth - this.labelHeight,
                pY1 = plans[index].areaY + this.labelPad,
                pY2 = plans[index].areaY + plans[index].areaHeight - this.labelPad;

        int posId = plans[index].effectIds[plans[index].cursor]; // eff圖號
        // Splits the effect code into a clip id and a variant. Example: 10132 gives clip 10131 and
        // variant 1.
        int effectClip = (posId - posId % 10) + 1;
        int levelSprite = posId % 10 - 1;

        Bullet another = obtainBullet();
        another.variant = levelSprite;
        another.effectIndex = indexOf(posId, this.effectCodes);
        another.spawn(id,
                indexOf(effectClip,
                        this.equipIds[this.game.stageType]),
                Draw.random(pX1, pX2),
                Draw.random(pY1, pY2));

        another.group = node.group;

        addNode(another);
        sortSlots();

        // 移到下一筆
        plans[index].cursor++;
        // The cursor wraps to 0, so monster ids repeat in order.
        if (plans[index].cursor > plans[index].monsterIds.length - 1) {
            plans[index].cursor = 0;
        }

        int npcAX = another.posX;
        int npcAY = another.posY;

        // Direction 1 or 2 moves along x and 3 or 4 along y, by distance. Any other value leaves
        // the target at the spawn point.
        switch (plans[index].direction) {
            case 1:
                another.moveDirX = plans[index].direction;
                npcAX += plans[index].distance;
                break;
            case 2:
                another.moveDirX = plans[index].direction;
                npcAX -= plans[index].distance;
                break;
            case 3:
                another.moveDirY = plans[index].direction;
                npcAY += plans[index].distance;
                break;
            case 4:
                another.moveDirY = plans[index].direction;
                npcAY -= plans[index].distance;
                break;
        }

        another.targetX = npcAX;
        another.targetY = npcAY;

        another.facing = another.moveDirX;
        // Fixed move speed. arrived = false starts the walk to the target.
        another.speed = 8;
        another.arrived = false;

        // 所有排程的產生數加一
        for (int i = 0; i < plans.length; i++) {
            plans[i].spawnedCount++;
        }
    }

    /**
     * 依群組排程產生一隻怪物.
     */
    public final void spawnFromTrack(MapGroup group) {
        StageEntry[] plans = group.entries;
        int index = Draw.random(1, plans.length) - 1;

        // 檢查個數
        if (plans[index].spawnedCount >= plans[index].maxCount) {
            return;
        }

        // 依序取出怪物id
        int id = indexOf(plans[index].monsterIds[plans[index].cursor],
                this.monsterIds);

        // 產生範圍
        int startX = plans[index].areaX + this.labelHeight,
                endX = plans[index].areaX + plans[index].areaWidth - this.labelHeight,
                startY = plans[index].areaY + this.labelPad,
                endY = plans[index].areaY + plans[index].areaHeight - this.labelPad;

        int posId = plans[index].effectIds[plans[index].cursor]; // eff圖號
        int effectClip = (posId - posId % 10) + 1;
        int levelSprite = posId % 10 - 1;

        Bullet another = obtainBullet();
        another.variant = levelSprite;
        another.effectIndex = indexOf(posId, this.effectCodes);
        another.spawn(id,
                indexOf(effectClip,
                        this.equipIds[this.game.stageType]),
                Draw.random(startX, endX),
                Draw.random(startY, endY));

        another.group = group;

        addNode(another);
        sortSlots();

        // 移到下一筆
        plans[index].cursor++;
        if (plans[index].cursor > plans[index].monsterIds.length - 1) {
            plans[index].cursor = 0;
        }

        int npcAX = another.posX;
        int npcAY = another.posY;

        switch (plans[index].direction) {
            case 1:
                another.moveDirX = plans[index].direction;
                npcAX += plans[index].distance;
                break;
            case 2:
                another.moveDirX = plans[index].direction;
                npcAX -= plans[index].distance;
                break;
            case 3:
                another.moveDirY = plans[index].direction;
                npcAY += plans[index].distance;
                break;
            case 4:
                another.moveDirY = plans[index].direction;
                npcAY -= plans[index].distance;
                break;
        }

        another.targetX = npcAX;
        another.targetY = npcAY;

        another.facing = another.moveDirX;
        another.speed = 8;
        another.arrived = false;

        // 所有排程的產生數加一
        for (int i = 0; i < plans.length; i++) {
            plans[i].spawnedCount++;
        }
    }

    /**
     * 產生怪物並加入群組.
     */
    public final Bullet createSprite(int id, int effectId, int mapId, int x, int y, int spawnType) {
        int effectClip = (effectId - effectId % 10) + 1;
        int levelSprite = effectId % 10 - 1;

        Bullet newSprite = obtainBullet();
        newSprite.variant = levelSprite;
        newSprite.effectIndex = indexOf(effectId,
                this.effectCodes);
        newSprite.spawn(indexOf(id,
                this.monsterIds),
                indexOf(effectClip,
                        this.equipIds[this.game.stageType]),
                x, y);

        // 依群組id找群組
        for (int j = 0; j < this.groups.length; j++) {
            if (this.groups[j].info.id == mapId) {
                newSprite.group = this.groups[j];
                break;
            }
        }

        // Only spawnType 1 or 2 sets dirX. facing copies spawnType whatever its value.
        if (spawnType == 1) {
            newSprite.dirX = 1;
        } else if (spawnType == 2) {
            newSprite.dirX = 2;
        }

        newSprite.facing = spawnType;

        this.addNode(newSprite);
        this.sortSlots();

        return newSprite;
    }

    /**
     * 設定位移值(怪物或bullet)
     */
    public static void setMoveOffset(Bullet bot, int xOffset, int yOffset) {
        bot.targetX = bot.posX + xOffset;
        bot.targetY = bot.posY + yOffset;

        if (xOffset > 0) {
            bot.dirX = 1;
            bot.moveDirX = 1;
        }

        if (xOffset < 0) {
            bot.dirX = 2;
            bot.moveDirX = 2;
        }

        if (yOffset > 0) {
            bot.dirY = 3;
            bot.moveDirY = 3;
        }

        if (yOffset < 0) {
            bot.dirY = 4;
            bot.moveDirY = 4;
        }

        bot.facing = bot.dirX;
        bot.speed = 8;
        bot.arrived = false;
    }

    /**
     * 攝影機拉至圖片邊緣時不動.
     */
    public final void clampCamera(Bullet node) {
        int startX = 0;
        int startY = 0;
        int endX = this.cameraX;
        int endY = this.cameraY;

        if (this.clipped) {
            startX = this.barrierX;
            startY = this.barrierY;
            endX = this.barrierRight;
            endY = this.barrierBottom;
        }

        if (node.dirX == 1) {
            // Moving right, the camera's right edge leads the node by mapHeight. Example: posX
            // 300, mapHeight 80, scrollX 240 gives scrollX2 140.
            if (node.posX + this.mapHeight > endX) {
                this.scrollX2 = endX - this.scrollX;
            } else {
                this.scrollX2 = node.posX + this.mapHeight - this.scrollX;
            }
        }

        if (node.dirX == 2) {
            if (node.posX - this.mapHeight < startX) {
                this.scrollX2 = startX;
            } else {
                this.scrollX2 = node.posX - this.mapHeight;
            }
        }

        if (node.dirY == 3) {
            if (node.posY + this.frameCounter > endY) {
                this.mapWidth = endY - this.scrollY;
            } else {
                this.mapWidth = node.posY + this.frameCounter - this.scrollY;
            }
        }

        if (node.dirY == 4) {
            if (node.posY - this.frameCounter < startY) {
                this.mapWidth = startY;
            } else {
                this.mapWidth = node.posY - this.frameCounter;
            }
        }

        if (this.scrollX2 < startX) {
            this.scrollX2 = startX;
        }
        if (this.scrollX2 + this.scrollX > endX) {
            this.scrollX2 = endX - this.scrollX;
        }

        if (this.mapWidth < startY) {
            this.mapWidth = startY;
        }
        if (this.mapWidth + this.scrollY > endY) {
            this.mapWidth = endY - this.scrollY;
        }

        // When the map is shorter than the screen, vertical scroll is fixed at 0.
        if (this.cameraY < GameCanvas.screenHeight) {
            this.mapWidth = 0;
        }

        // Stores the last directions so updateCamera can detect a reversal.
        this.animFrame = node.dirX;
        this.animSpeed = node.dirY;
    }

    /**
     * 趕上攝影機的移動物.
     */
    public final void updateCamera(Entity node) {
        Bullet bot = (Bullet) node;
        int startX = 0;
        int startY = 0;
        int endX = this.cameraX;
        int endY = this.cameraY;

        if (this.clipped) {
            startX = this.barrierX;
            startY = this.barrierY;
            endX = this.barrierRight;
            endY = this.barrierBottom;
        }

        if (bot.dirX == 1) {
            this.shakeTimer = this.scrollX2;

            if (this.scrollX2 + this.scrollX < endX) {
                if (bot.posX > this.scrollX2 + this.scrollX - this.mapHeight) {
                    this.scrollX2 = bot.posX + this.mapHeight - this.scrollX;
                }

                if (this.scrollX2 + this.scrollX > endX) {
                    this.scrollX2 = endX - this.scrollX;
                }
            } else {
                this.scrollX2 = endX - this.scrollX;
            }

            this.endX = this.scrollX2;

            // Reversal from left to right with a big jump starts the stepped catch-up. Example:
            // from 100 to 200 with limit 30 moves 130, 160, 190, then 200.
            if (this.animFrame == 2
                    && this.endX - this.shakeTimer > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.scrollX2 = this.shakeTimer + this.bounceLimit;

                if (this.scrollX2 <= this.endX) {
                } else {
                    this.scrollX2 = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = bot.dirX;
        }

        if (bot.dirX == 2) {
            this.shakeTimer = this.scrollX2;

            if (this.scrollX2 > startX) {
                if (bot.posX < this.scrollX2 + this.mapHeight) {
                    this.scrollX2 = bot.posX - this.mapHeight;
                }

                if (this.scrollX2 < startX) {
                    this.scrollX2 = startX;
                }
            } else {
                this.scrollX2 = startX;
            }

            this.endX = this.scrollX2;

            if (this.animFrame == 1
                    && this.shakeTimer - this.endX > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.scrollX2 = this.shakeTimer - this.bounceLimit;

                if (this.scrollX2 >= this.endX) {
                } else {
                    this.scrollX2 = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = bot.dirX;
        }

        // Returning here skips all vertical following and clears any vertical catch-up.
        if (this.cameraY < GameCanvas.screenHeight) {
            this.mapWidth = 0;
            this.bounceY = false;
            return;
        }

        if (bot.dirY == 3) {
            this.introStep = this.mapWidth;

            if (this.mapWidth + this.scrollY < endY) {
                if (bot.posY > this.mapWidth + this.scrollY - this.frameCounter) {
                    this.mapWidth = bot.posY + this.frameCounter - this.scrollY;
                }

                if (this.mapWidth + this.scrollY > endY) {
                    this.mapWidth = endY - this.scrollY;
                }
            } else {
                this.mapWidth = endY - this.scrollY;
            }

            this.endY = this.mapWidth;

            if (this.animSpeed == 4
                    && this.endY - this.introStep > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.mapWidth = this.introStep + this.bounceLimit;

                if (this.mapWidth <= this.endY) {
                } else {
                    this.mapWidth = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = bot.dirY;
        }

        if (bot.dirY == 4) {
            this.introStep = this.mapWidth;

            if (this.mapWidth > startY) {
                if (bot.posY < this.mapWidth + this.frameCounter) {
                    this.mapWidth = bot.posY - this.frameCounter;
                }

                if (this.mapWidth < startY) {
                    this.mapWidth = startY;
                }
            } else {
                this.mapWidth = startY;
            }

            this.endY = this.mapWidth;

            if (this.animSpeed == 3
                    && this.introStep - this.endY > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.mapWidth = this.introStep - this.bounceLimit;

                if (this.mapWidth >= this.endY) {
                } else {
                    this.mapWidth = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = bot.dirY;
        }
    }

    /**
     * 趕上攝影機的移動物.
     */
    public final void updateCameraAt(int x, int y, int mode1, int mode2) {
        int startX = 0;
        int startY = 0;
        int endX = this.cameraX;
        int endY = this.cameraY;

        if (this.clipped) {
            startX = this.barrierX;
            startY = this.barrierY;
            endX = this.barrierRight;
            endY = this.barrierBottom;
        }

        if (mode1 == 1) {
            this.shakeTimer = this.scrollX2;

            if (this.scrollX2 + this.scrollX < endX) {
                if (x > this.scrollX2 + this.scrollX - this.mapHeight) {
                    this.scrollX2 = x + this.mapHeight - this.scrollX;
                }

                if (this.scrollX2 + this.scrollX > endX) {
                    this.scrollX2 = endX - this.scrollX;
                }
            } else {
                this.scrollX2 = endX - this.scrollX;
            }

            this.endX = this.scrollX2;

            if (this.animFrame == 2
                    && this.endX - this.shakeTimer > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.scrollX2 = this.shakeTimer + this.bounceLimit;

                if (this.scrollX2 <= this.endX) {
                } else {
                    this.scrollX2 = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = mode1;
        }

        if (mode1 == 2) {
            this.shakeTimer = this.scrollX2;

            if (this.scrollX2 > startX) {
                if (x < this.scrollX2 + this.mapHeight) {
                    this.scrollX2 = x - this.mapHeight;
                }

                if (this.scrollX2 < startX) {
                    this.scrollX2 = startX;
                }
            } else {
                this.scrollX2 = startX;
            }

            this.endX = this.scrollX2;

            if (this.animFrame == 1
                    && this.shakeTimer - this.endX > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.scrollX2 = this.shakeTimer - this.bounceLimit;

                if (this.scrollX2 >= this.endX) {
                } else {
                    this.scrollX2 = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = mode1;
        }

        if (this.cameraY < GameCanvas.screenHeight) {
            this.mapWidth = 0;
            this.bounceY = false;
            return;
        }

        if (mode2 == 3) {
            this.introStep = this.mapWidth;

            if (this.mapWidth + this.scrollY < endY) {
                if (y > this.mapWidth + this.scrollY - this.frameCounter) {
                    this.mapWidth = y + this.frameCounter - this.scrollY;
                }

                if (this.mapWidth + this.scrollY > endY) {
                    this.mapWidth = endY - this.scrollY;
                }
            } else {
                this.mapWidth = endY - this.scrollY;
            }

            this.endY = this.mapWidth;

            if (this.animSpeed == 4
                    && this.endY - this.introStep > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.mapWidth = this.introStep + this.bounceLimit;

                if (this.mapWidth <= this.endY) {
                } else {
                    this.mapWidth = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = mode2;
        }

        if (mode2 == 4) {
            this.introStep = this.mapWidth;

            if (this.mapWidth > startY) {
                if (y < this.mapWidth + this.frameCounter) {
                    this.mapWidth = y - this.frameCounter;
                }

                if (this.mapWidth < startY) {
                    this.mapWidth = startY;
                }
            } else {
                this.mapWidth = startY;
            }

            this.endY = this.mapWidth;

            if (this.animSpeed == 3
                    && this.introStep - this.endY > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.mapWidth = this.introStep - this.bounceLimit;

                if (this.mapWidth >= this.endY) {
                } else {
                    this.mapWidth = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = mode2;
        }
    }

    /* 連擊計數, 超過間隔則歸零 */
    private void countClicks() {
        if (System.currentTimeMillis() - this.game.lastClickTime < this.game.comboInterval) {
            this.game.comboCount++;
            this.game.lastClickTime = System.currentTimeMillis();
        } else {
            if (this.game.maxCombo < this.game.comboCount) {
                this.game.maxCombo = this.game.comboCount;
            }

            this.game.comboCount = 1;

            this.game.lastClickTime = System.currentTimeMillis();
        }

        this.game.comboShown = true;
        this.game.comboEffect.start(10, true,
                true);

        // Count 50 and every multiple of 100 show the label. The bonus effect id grows with the
        // hundreds, so count 200 uses effect 14.
        if (this.game.comboCount == 50) {
            this.game.comboLabelShown = true;
            this.game.comboLabelEffect.start(11, true,
                    true);

            this.game.comboBonusShown = true;
            this.game.comboBonusEffect.start(12, true,
                    true);
        }

        if (this.game.comboCount % 100 == 0) {
            this.game.comboLabelShown = true;
            this.game.comboLabelEffect.start(11, true,
                    true);

            this.game.comboBonusShown = true;
            this.game.comboBonusEffect.start(
                    12 + this.game.comboCount / 100,
                    true, true);
        }
    }

    /**
     * 開傳送門.
     */
    public final void enableTeleports() {
        Entity cur;
        cur = this.currentScene.first();
        while (cur != null) {
            Enemy mob;
            if ((mob = (Enemy) cur).isPortal()) {
                if (mob.state != mob.baseState * 2) {
                    break;
                }

                mob.setState(mob.baseState * 2 + 1, true);
            }
            cur = cur.next();
        }

    }

    /**
     * 關傳送門.
     */
    public final void disableTeleports() {
        // Printed each time the portals are closed.
        System.out.println("\u4f20\u9001\u5173\u95ed~\uff01");
        Entity cur;
        cur = this.currentScene.first();
        while (cur != null) {
            Enemy mob;
            if ((mob = (Enemy) cur).isPortal()) {
                if (mob.state != mob.baseState * 2 + 1) {
                    break;
                }

                mob.setState(mob.baseState * 2, true);
            }
            cur = cur.next();
        }

    }

    /**
     * 將矩形限制在地圖範圍內, 回傳{左, 上, 右, 下}.
     */
    private static int[] clipRect(int mapStartX, int mapStartY,
                                  int mapEndX, int mapEndY,
                                  int rectX, int rectY,
                                  int width, int height) {
        int[] output = new int[4];

        if (rectX > 0) {
            output[0] = rectX;
        } else {
            output[0] = 0;
        }

        if (rectY > 0) {
            output[1] = rectY;
        } else {
            output[1] = 0;
        }

        if (mapEndX < rectX + width) {
            output[2] = mapEndX;
        } else {
            output[2] = rectX + width;
        }

        if (mapEndY < rectY + height) {
            output[3] = mapEndY;
        } else {
            output[3] = rectY + height;
        }

        return output;
    }

    /**
     * 依遊戲數值更新主角屬性.
     */
    public final void syncGameStats() {
        this.hero.stats.maxHp = this.game.baseHp + this.game.level * this.game.hpPerLevel
                + this.game.hpBonus * 50;
        this.hero.stats.maxMp = this.game.baseMp + this.game.level * this.game.mpPerLevel
                + this.game.mpBonus * 50;
        this.hero.sprite = null;
        this.hero.sprite = Bullet.sprites[0];
        this.hero.overlay = null;
        this.hero.overlay = Bullet.overlays[0];
    }

    /**
     * id是否在1~10000之間.
     */
    private static boolean isMonsterId(int id) {
        boolean output = false;

        if (id > 0 && id < 10001) {
            output = true;
        }

        return output;
    }

    /**
     * id是否在10001~12000之間.
     */
    public static boolean isTrapId(int id) {
        boolean output = false;

        if (id > 10000 && id < 12001) {
            output = true;
        }

        return output;
    }

    /**
     * id是否在12001~12100之間.
     */
    private static boolean isPetId(int id) {
        boolean output = false;

        if (id > 12000 && id < 12101) {
            output = true;
        }

        return output;
    }

    /**
     * id是否在12201~12300之間.
     */
    private static boolean isSkillId(int id) {
        boolean output = false;

        if (id > 12200 && id < 12301) {
            output = true;
        }

        return output;
    }

    /**
     * id是否在12301~12400之間.
     */
    private static boolean isBuffId(int id) {
        boolean output = false;

        if (id > 12300 && id < 12401) {
            output = true;
        }

        return output;
    }

}
