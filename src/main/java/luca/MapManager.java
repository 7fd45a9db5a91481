package luca;
import engine.sprite.data.Archive;
import javax.microedition.lcdui.Image;

public final class MapManager {

    /**
     * Switches to map mapId. If the id is not in the current stage's list, currentLayer keeps its
     * previous value. The method reloads the map's images, resets the per-entry activation flags,
     * then rebuilds actors, groups and doors from the layer's tables.
     */
    private void enterMap(int mapId) {
        int stage = game.stageIndex;
        for (int idx = 0; idx < levelStageIds[stage].length; idx++) {
            if (levelStageIds[stage][idx] == mapId) {
                currentLayer = idx;
                break;
            }

        }

        currentStage = mapId;
        System.out.println(new StringBuffer().append("mapId = ").append(currentStage).toString());
        // The background is reloaded only when its id changes. The old tile array is released and
        // gc requested first, so the old and new images are not held at the same time.
        if (bgImageIds[currentLayer] != loadedBgId) {
            try {
                bgImages = null;
                System.gc();
                String zeros = "";
                // Pads the id to five digits: 7 gives "mp00007.png" and 123 gives "mp00123.png".
                // Ids of 10000 or more get no padding.
                if (bgImageIds[currentLayer] < 10)
                    zeros = "0000";
                else
                if (bgImageIds[currentLayer] >= 10 && bgImageIds[currentLayer] < 100)
                    zeros = "000";
                else
                if (bgImageIds[currentLayer] >= 100 && bgImageIds[currentLayer] < 1000)
                    zeros = "00";
                else
                if (bgImageIds[currentLayer] >= 1000 && bgImageIds[currentLayer] < 10000)
                    zeros = "0";
                Image image = Image.createImage((new StringBuffer()).append(game.resourcePath).append("mp").append(zeros).append(bgImageIds[currentLayer]).append(".png").toString());
                bgImages = new Image[bgFrames[currentLayer].length];
                for (int row = 0; row < bgRows[currentLayer]; row++) {
                    for (int col = 0; col < bgCols[currentLayer]; col++)
                        bgImages[row * bgCols[currentLayer] + col] = Image.createImage(image, col * cellPxW, row * cellPxH, cellPxW, cellPxH, 0);

                }

                System.gc();
            } catch (Exception ex) {
                System.out.println((new StringBuffer()).append("Exception: ").append(ex).toString());
                ex.printStackTrace();
                System.out.println("\u5F53\u524D\u573A\u666F\u65E0\u80CC\u666F");
            }
            // This is set even when loading failed, so a failing background is not retried on
            // every entry.
            loadedBgId = bgImageIds[currentLayer];
        }
        // The foreground is loaded on every entry whose id is not zero, even when it is the same
        // as last time.
        if (fgImageIds[currentLayer] != 0) {
            try {
                backImages = null;
                System.gc();
                String zeros = "";
                if (fgImageIds[currentLayer] < 10)
                    zeros = "0000";
                else
                if (fgImageIds[currentLayer] >= 10 && fgImageIds[currentLayer] < 100)
                    zeros = "000";
                else
                if (fgImageIds[currentLayer] >= 100 && fgImageIds[currentLayer] < 1000)
                    zeros = "00";
                else
                if (fgImageIds[currentLayer] >= 1000 && fgImageIds[currentLayer] < 10000)
                    zeros = "0";
                Image image = Image.createImage((new StringBuffer()).append(game.resourcePath).append("mp").append(zeros).append(fgImageIds[currentLayer]).append(".png").toString());
                backImages = new Image[backTiles[currentLayer].length];
                for (int row = 0; row < fgRows[currentLayer]; row++) {
                    for (int col = 0; col < fgCols[currentLayer]; col++)
                        backImages[row * fgCols[currentLayer] + col] = Image.createImage(image, col * cellPxW, row * cellPxH, cellPxW, cellPxH, 0);

                }

                System.gc();
            } catch (Exception ex) {
                System.out.println((new StringBuffer()).append("Exception: ").append(ex).toString());
                ex.printStackTrace();
            }
            loadedBgId = bgImageIds[currentLayer];
        }
        entityStates = groupFlagSets[currentLayer];
        currentEntities = effectGrid[currentLayer];
        System.out.println("EnterMap Run Fine 01");
        buildBoardImage();
        hasRetreated = true;
        layerDirty = false;
        needRefresh = false;
        finished = false;
        game.highlight = -1;
        saveCount = 0;
        loadCount = -1;
        selectedSlot = 0;
        System.out.println("EnterMap Run Fine 02");
        for (int idx = 0; idx < actorCounts[currentLayer]; idx++)
            enemies2[currentLayer][idx].activated = false;

        for (int idx = 0; idx < backCounts[currentLayer]; idx++)
            backEntries[currentLayer][idx].activated = false;

        for (int idx = 0; idx < entityCounts[currentLayer]; idx++)
            entriesC[currentLayer][idx].activated = false;

        for (int idx = 0; idx < effectCounts[currentLayer]; idx++)
            entities[currentLayer][idx].activated = false;

        for (int idx = 0; idx < decorationCounts[currentLayer]; idx++)
            decorations[currentLayer][idx].activated = false;

        // The camera starts at the layer's stored origin.
        cameraX = hpValues[currentLayer];
        cameraY = mapTop[currentLayer];
        for (int idx = 0; idx < actorCounts[currentLayer]; idx++)
            if (isMonsterId(enemies2[currentLayer][idx].typeId)) {
                enemies2[currentLayer][idx].slot = indexOf(enemies2[currentLayer][idx].typeId, decorIndex);
            } else
            if (isPetId(enemies2[currentLayer][idx].typeId)) {
                // Groups type ids in tens, so an id from 61 to 70 gives animation id 11. For 65:
                // 65 - (64 % 10) - 50 = 65 - 4 - 50 = 11. The remainder selects nothing here; only
                // the group's base counts.
                int animId = enemies2[currentLayer][idx].typeId - (enemies2[currentLayer][idx].typeId - 1) % 10 - 50;
                enemies2[currentLayer][idx].slot = indexOf(animId, animationIds[game.stageIndex]);
                enemies2[currentLayer][idx].anim = new Animation(animationSprites[enemies2[currentLayer][idx].slot], 0, 0);
                enemies2[currentLayer][idx].anim.setAction(enemies2[currentLayer][idx].group - 1, true, true);
            }

        for (int idx = 0; idx < backCounts[currentLayer]; idx++)
            if (isMonsterId(backEntries[currentLayer][idx].typeId)) {
                backEntries[currentLayer][idx].slot = indexOf(backEntries[currentLayer][idx].typeId, decorIndex);
            } else
            if (isPetId(backEntries[currentLayer][idx].typeId)) {
                int animId = backEntries[currentLayer][idx].typeId - (backEntries[currentLayer][idx].typeId - 1) % 10 - 50;
                backEntries[currentLayer][idx].slot = indexOf(animId, animationIds[game.stageIndex]);
                backEntries[currentLayer][idx].anim = new Animation(animationSprites[backEntries[currentLayer][idx].slot], 0, 0);
                backEntries[currentLayer][idx].anim.setAction(backEntries[currentLayer][idx].group - 1, true, true);
            }

        System.out.println("EnterMap Run Fine 03");
        // The entities array for a layer is consumed in a fixed order. First come frameOffsetX
        // actors. Then, for each group, come a leader, a marker, attackGrid[j] unit cells and
        // groupSizes[j] member cells. The data must follow exactly this order.
        int slot = 0;
        actorList = null;
        actorList = new MapCell[frameOffsetX[currentLayer]];
        for (int j = 0; j < frameOffsetX[currentLayer]; j++) {
            actorList[j] = null;
            actorList[j] = entities[currentLayer][slot++];
        }

        groups = null;
        groups = new MapGroup[frameCount[currentLayer]];
        for (int j = 0; j < frameCount[currentLayer]; j++) {
            groups[j] = null;
            groups[j] = new MapGroup();
            groups[j].leader = entities[currentLayer][slot++];
            groups[j].marker = entities[currentLayer][slot++];
            groups[j].units = new StageEntry[attackGrid[currentLayer][j]];
            for (int k = 0; k < attackGrid[currentLayer][j]; k++) {
                MapCell cell = entities[currentLayer][slot++];
                // Each unit is a new StageEntry built from the template whose id matches the
                // cell's spriteId. Only the cell's x, y, w and h come from the cell.
                groups[j].units[k] = new StageEntry(entries[indexOf(cell.spriteId, mapIds)]);
                groups[j].units[k].x = cell.x;
                groups[j].units[k].y = cell.y;
                groups[j].units[k].w = cell.w;
                groups[j].units[k].h = cell.h;
            }

            groups[j].members = new MapCell[groupSizes[currentLayer][j]];
            for (int k = 0; k < groupSizes[currentLayer][j]; k++)
                groups[j].members[k] = entities[currentLayer][slot++];

            groups[j].state = entityStates[j];
        }

        System.out.println("EnterMap Run Fine 04");
        for (int j = 0; j < entityCounts[currentLayer]; j++) {
            // A trap becomes active only if a group with the same leader group has state 3.
            if (isTrapId(entriesC[currentLayer][j].typeId)) {
                entriesC[currentLayer][j].monsterSlot = indexOf(entriesC[currentLayer][j].spriteId, monsterIds);
                for (int k = 0; k < groups.length; k++) {
                    if (groups[k].leader.group != entriesC[currentLayer][j].group || groups[k].state != 3)
                        continue;
                    entriesC[currentLayer][j].activated = true;
                    break;
                }

                continue;
            }

            if (isSkillId(entriesC[currentLayer][j].typeId)) {
                entriesC[currentLayer][j].slot = indexOf(entriesC[currentLayer][j].typeId, defaultTiles);
                entriesC[currentLayer][j].monsterSlot = indexOf(entriesC[currentLayer][j].spriteId, skillIds);
                // Skill cells become active only on a second or later entry, because eventDone for
                // the layer is set at the end of this method.
                if (!eventDone[currentLayer])
                    continue;
            } else {
                if (!isBuffId(entriesC[currentLayer][j].typeId))
                    continue;
                entriesC[currentLayer][j].slot = indexOf(entriesC[currentLayer][j].typeId, fontIds);
                // Buff cells with spriteId above 23000 use bonusTiles and stay inactive. Other
                // buff cells, including the doors linked by tryLinkMaps, become active.
                if (entriesC[currentLayer][j].spriteId > 23000) {
                    entriesC[currentLayer][j].monsterSlot = indexOf(entriesC[currentLayer][j].spriteId, bonusTiles);
                    continue;
                }
            }
            entriesC[currentLayer][j].activated = true;
        }

        System.out.println("EnterMap Run Fine 05");
        for (int j = 0; j < decorationCounts[currentLayer]; j++)
            if (isMonsterId(decorations[currentLayer][j].typeId)) {
                decorations[currentLayer][j].slot = indexOf(decorations[currentLayer][j].typeId, decorIndex);
            } else
            if (isPetId(decorations[currentLayer][j].typeId)) {
                int animId = decorations[currentLayer][j].typeId - (decorations[currentLayer][j].typeId - 1) % 10 - 50;
                decorations[currentLayer][j].slot = indexOf(animId, animationIds[game.stageIndex]);
                decorations[currentLayer][j].anim = new Animation(animationSprites[decorations[currentLayer][j].slot], 0, 0);
                decorations[currentLayer][j].anim.setAction(decorations[currentLayer][j].group - 1, true, true);
            }

        // Marks the layer as visited. This must come after the skill check above, or skill cells
        // would activate on the first visit.
        eventDone[currentLayer] = true;
        hasTarget = false;
    }

    /**
     * Lays the stage's maps out on a grid. Main-path maps (number % 100 <= 50) form a random walk
     * in list order. Side maps are shuffled and attached to random earlier maps. The grid is then
     * cropped into localGrid, and each map's position is listed in enemyTable.
     */
    private void buildMapLayout() {
        int stage = game.stageIndex;
        int stageMaps[] = levelStageIds[stage];
        int boss = 0;
        // main path maps come first; their numbers end at 50 or below
        for (; boss < stageMaps.length && stageMaps[boss] % 100 <= 50; boss++);
        int item = stageMaps.length - boss;
        bossIds = new int[boss];
        itemCounts = new int[item];
        int mainCount = 0;
        int sideCount = 0;
        for (int idx = 0; idx < stageMaps.length; idx++)
            if (stageMaps[idx] % 100 < 51)
                bossIds[mainCount++] = stageMaps[idx];
            else
                itemCounts[sideCount++] = stageMaps[idx];

        // With n maps the grid is 2n-1 square and the walk starts at its centre (n-1, n-1). A
        // chain of n-1 steps in any direction then stays inside. For n = 4 the grid is 7x7 and the
        // walk starts at (3,3).
        eventTable = new int[(boss + item << 1) - 1][(boss + item << 1) - 1];
        int firstMap = stageMaps[0];
        cursorRow = boss + item - 1;
        cursorCol = boss + item - 1;
        eventTable[cursorRow][cursorCol] = firstMap;
        int lastStep = bossIds.length - 1;
        // Each step links the current main map to the next one. It then moves the cursor onto the
        // side that tryLinkMaps chose and writes the next map there.
        for (int step = 0; step != lastStep; step++) {
            System.out.println((new StringBuffer()).append("Prep Map ").append(bossIds[step]).append(" - ").append(bossIds[step + 1]).toString());
            tryLinkMaps(bossIds[step], bossIds[step + 1]);
            System.out.println((new StringBuffer()).append("Link Map ").append(bossIds[step]).append(" - ").append(bossIds[step + 1]).toString());
            switch (eventTimer) {
            case 1:
                cursorCol++;
                break;

            case 2:
                cursorRow++;
                break;

            case 3:
                cursorCol--;
                break;

            case 4:
                cursorRow--;
                break;
            }
            eventTable[cursorRow][cursorCol] = bossIds[step + 1];
        }

        if (itemCounts.length > 0) {
            // shuffle the side maps
            int shuffled[] = new int[itemCounts.length];
            int picked = 0;
            // Picks a random start and a random direction, then walks to the next entry that is
            // not zero. A taken id is overwritten with 0, so map ids must be positive.
            while (picked < itemCounts.length) {
                int pos = RandomUtil.nextInt(0, itemCounts.length - 1);
                int way = RandomUtil.nextInt(1, 2);
                do {
                    if (itemCounts[pos] > 0) {
                        shuffled[picked] = itemCounts[pos];
                        itemCounts[pos] = 0;
                        picked++;
                        break;
                    }
                    if (way == 1) {
                        if (++pos > itemCounts.length - 1)
                            pos = 0;
                    } else
                    if (--pos < 0)
                        pos = itemCounts.length - 1;
                } while (true);
            }
            // Side maps can attach to every main map except the last one. Each placed side map is
            // appended here, so later side maps may branch off it.
            int placed[] = new int[stageMaps.length];
            for (int idx = 0; idx < bossIds.length - 1; idx++)
                placed[idx] = stageMaps[idx];

            int placedCount = bossIds.length - 1;
            int next = 0;
            while (next < shuffled.length) {
                // The anchor map is random. On failure the other placed maps are tried in one
                // fixed direction, up to placedCount attempts. If every attempt fails, this side
                // map is dropped and the loop moves on.
                int pos = RandomUtil.nextInt(0, placedCount - 1);
                int way = RandomUtil.nextInt(1, 2);
                int tries = 1;
                do {
                    boolean found = false;
                    // Finds the anchor's cell so tryLinkMaps checks neighbours from that cell.
                    cursorRow = 0;
                    cursorCol = 0;
                    for (; cursorRow < (boss + item - 1 << 1) - 1; cursorRow++) {
                        for (; cursorCol < (boss + item - 1 << 1) - 1; cursorCol++)
                            if (eventTable[cursorRow][cursorCol] == placed[pos]) {
                                found = true;
                                break;
                            }

                        if (found)
                            break;
                        cursorCol = 0;
                    }

                    if (tryLinkMaps(placed[pos], shuffled[next])) {
                        switch (eventTimer) {
                        case 1:
                            cursorCol++;
                            break;

                        case 2:
                            cursorRow++;
                            break;

                        case 3:
                            cursorCol--;
                            break;

                        case 4:
                            cursorRow--;
                            break;
                        }
                        eventTable[cursorRow][cursorCol] = shuffled[next];
                        placed[placedCount++] = shuffled[next];
                    } else if (++tries <= placedCount) {
                        if (way == 1) {
                            if (++pos > placedCount - 1)
                                pos = 0;
                        } else
                        if (--pos < 0)
                            pos = placedCount - 1;
                        continue;
                    }
                    next++;
                    break;
                } while (true);
            }
        }
        // crop the layout to the rows and columns that hold maps
        boolean rowFound = false;
        boolean colFound = false;
        int firstRow = 0;
        int firstCol = 0;
        int rows = eventTable.length;
        int cols = eventTable[0].length;
        // Counts the rows that are not empty and remembers the first one. The crop assumes the
        // filled rows are contiguous, which holds because every map touches the one it is linked
        // to. Columns are handled the same way below.
        for (int row = 0; row < eventTable.length; row++) {
            int sum = 0;
            for (int col = 0; col < eventTable[0].length; col++)
                sum += eventTable[row][col];

            if (sum == 0) {
                rows--;
                continue;
            }
            if (!rowFound) {
                rowFound = true;
                firstRow = row;
            }
        }

        for (int col = 0; col < eventTable[0].length; col++) {
            int sum = 0;
            for (int row = 0; row < eventTable.length; row++)
                sum += eventTable[row][col];

            if (sum <= 0) {
                cols--;
                continue;
            }
            if (!colFound) {
                colFound = true;
                firstCol = col;
            }
        }

        int gridRow = 0;
        int gridCol = 0;
        int count = 0;
        localGrid = new int[rows][cols];
        // Copies the cropped block. For each map, in row-major order, it records id, row, column
        // and a 0 flag in enemyTable, and the id alone in localIds.
        for (int row = firstRow; row < firstRow + rows; row++) {
            for (int col = firstCol; col < firstCol + cols; col++) {
                localGrid[gridRow][gridCol] = eventTable[row][col];
                if (localGrid[gridRow][gridCol] > 0) {
                    localIds[count] = localGrid[gridRow][gridCol];
                    enemyTable[count][0] = localGrid[gridRow][gridCol];
                    enemyTable[count][1] = gridRow;
                    enemyTable[count][2] = gridCol;
                    enemyTable[count][3] = 0;
                    count++;
                }
                gridCol++;
            }

            gridCol = 0;
            gridRow++;
        }

    }

    /**
     * Joins two maps by a door on facing sides. Sides are 1 right, 2 down, 3 left, 4 up, and each
     * map has three door slots per side in linkTable. On success it records the door pair, fills
     * both MapLink entries, rewrites the matching door cells and returns true. eventTimer is left
     * holding the chosen side, and the caller reads it to move the cursor.
     */
    private boolean tryLinkMaps(int fromMap, int toMap) {
        int stage = game.stageIndex;
        int fromIdx = indexOf(fromMap, levelStageIds[stage]);
        int toIdx = indexOf(toMap, levelStageIds[stage]);
        int fromDoors[] = linkTable[fromIdx];
        int toDoors[] = linkTable[toIdx];
        // sides: 1 right, 2 down, 3 left, 4 up; three door slots per side
        int side = RandomUtil.nextInt(1, 4);
        int way = RandomUtil.nextInt(1, 2);
        int tries = 1;
        while (true) {
            if (fromDoors[(side - 1) * 3] + fromDoors[(side - 1) * 3 + 1] + fromDoors[(side - 1) * 3 + 2] > 0) {
                // Maps a side to the one it faces: 1 gives 3, 2 gives 4, 3 gives 5 wrapped to 1, 4
                // gives 6 wrapped to 2.
                int opposite = side + 2;
                if (opposite > 4)
                    opposite -= 4;
                System.out.println((new StringBuffer()).append(fromMap).append(":").append(side).append(" - ").append(toMap).append(":").append(opposite).toString());
                if (toDoors[(opposite - 1) * 3] + toDoors[(opposite - 1) * 3 + 1] + toDoors[(opposite - 1) * 3 + 2] > 0) {
                    boolean free = false;
                    eventTimer = side;
                    // The target cell next to the cursor must be empty, so two maps never share a
                    // grid cell. This relies on the cursor sitting on fromMap's cell.
                    switch (eventTimer) {
                    case 1:
                        if (eventTable[cursorRow][cursorCol + 1] == 0) {
                            free = true;
                            System.out.println("mapLinkFine = true");
                        }
                        break;

                    case 2:
                        if (eventTable[cursorRow + 1][cursorCol] == 0)
                            free = true;
                        break;

                    case 3:
                        if (eventTable[cursorRow][cursorCol - 1] == 0)
                            free = true;
                        break;

                    case 4:
                        if (eventTable[cursorRow - 1][cursorCol] == 0)
                            free = true;
                        break;
                    }
                    if (free) {
                        // Starts at a random slot and steps forward with wraparound until it
                        // reaches a slot that is not zero. The sum check above guarantees at least
                        // one such slot, so the loop ends.
                        int fromSlot = RandomUtil.nextInt(0, 2);
                        int toSlot = RandomUtil.nextInt(0, 2);
                        while (fromDoors[(side - 1) * 3 + fromSlot] == 0)
                            if (++fromSlot > 2)
                                fromSlot -= 3;
                        while (toDoors[(opposite - 1) * 3 + toSlot] == 0)
                            if (++toSlot > 2)
                                toSlot -= 3;
                        System.out.println((new StringBuffer()).append(fromMap).append(":").append(side).append(":").append(fromSlot).append(" - ").append(toMap).append(":").append(opposite).append(":").append(toSlot).toString());
                        int doorIds[] = new int[2];
                        // Door id is map * 100 + side slot index + 1, where the slot index runs
                        // from 1 to 12. For map 205, side 2, slot 1: 20500 + 3 + 1 + 1 = 20505.
                        // The value % 100 (here 5) is what the door cells' spriteId is matched
                        // against below.
                        doorIds[0] = levelStageIds[stage][fromIdx] * 100 + (side - 1) * 3 + fromSlot + 1;
                        doorIds[1] = levelStageIds[stage][toIdx] * 100 + (opposite - 1) * 3 + toSlot + 1;
                        int pair;
                        // Takes the first unused row, one whose first entry is 0. Row `pair` owns
                        // links[2*pair] for the from-side and links[2*pair+1] for the to-side, and
                        // each link targets the other's id.
                        for (pair = 0; pair < linkPairs.length; pair++) {
                            if (linkPairs[pair][0] == 0) {
                                linkPairs[pair][0] = doorIds[0];
                                linkPairs[pair][1] = doorIds[1];
                                break;
                            }
                        }
                        links[pair << 1].targetMap = levelStageIds[stage][toIdx];
                        links[pair << 1].targetLink = links[(pair << 1) + 1].id;
                        // Side numbers do not equal direction codes: right and left become 1 and
                        // 2, down and up become 3 and 4. Offset is 50 for horizontal doors and 30
                        // for vertical ones.
                        switch (side) {
                        case 1:
                            links[pair << 1].direction = 1;
                            links[pair << 1].offset = 50;
                            break;

                        case 2:
                            links[pair << 1].direction = 3;
                            links[pair << 1].offset = 30;
                            break;

                        case 3:
                            links[pair << 1].direction = 2;
                            links[pair << 1].offset = 50;
                            break;

                        case 4:
                            links[pair << 1].direction = 4;
                            links[pair << 1].offset = 30;
                            break;
                        }
                        links[(pair << 1) + 1].targetMap = levelStageIds[stage][fromIdx];
                        links[(pair << 1) + 1].targetLink = links[pair << 1].id;
                        switch (opposite) {
                        case 1:
                            links[(pair << 1) + 1].direction = 1;
                            links[(pair << 1) + 1].offset = 50;
                            break;

                        case 2:
                            links[(pair << 1) + 1].direction = 3;
                            links[(pair << 1) + 1].offset = 30;
                            break;

                        case 3:
                            links[(pair << 1) + 1].direction = 2;
                            links[(pair << 1) + 1].offset = 50;
                            break;

                        case 4:
                            links[(pair << 1) + 1].direction = 4;
                            links[(pair << 1) + 1].offset = 30;
                            break;
                        }
                        MapCell fromCells[] = entriesC[fromIdx];
                        int cellIdx = 0;
                        while (cellIdx < entityCounts[fromIdx]) {
                            if (fromCells[cellIdx] == null || !isBuffId(fromCells[cellIdx].typeId) || fromCells[cellIdx].spriteId != doorIds[0] % 100) {
                                cellIdx++;
                                continue;
                            }
                            // The door cell now carries the link id instead of its slot number.
                            // The short cast keeps only the low 16 bits of the id.
                            fromCells[cellIdx].spriteId = (short) links[pair << 1].id;
                            // Any door that touches the last main-path map gets typeId 12302, the
                            // second fontIds entry, instead of its usual buff type.
                            if (fromMap == bossIds[bossIds.length - 1] || toMap == bossIds[bossIds.length - 1])
                                fromCells[cellIdx].typeId = 12302;
                            break;
                        }
                        MapCell toCells[] = entriesC[toIdx];
                        int toCellIdx = 0;
                        while (toCellIdx < entityCounts[toIdx]) {
                            if (toCells[toCellIdx] == null || !isBuffId(toCells[toCellIdx].typeId) || toCells[toCellIdx].spriteId != doorIds[1] % 100) {
                                toCellIdx++;
                                continue;
                            }
                            toCells[toCellIdx].spriteId = (short) links[(pair << 1) + 1].id;
                            if (fromMap == bossIds[bossIds.length - 1] || toMap == bossIds[bossIds.length - 1])
                                toCells[toCellIdx].typeId = 12302;
                            break;
                        }
                        // Clears all three slots on both used sides, so each side of a map links
                        // at most once and later calls skip it.
                        for (int k = 0; k < 3; k++) {
                            fromDoors[(side - 1) * 3 + k] = 0;
                            toDoors[(opposite - 1) * 3 + k] = 0;
                        }
                        return true;
                    }
                    if (++tries <= 4) {
                        if (way == 1) {
                            if (++side > 4)
                                side -= 4;
                            continue;
                        }
                        if (--side <= 0)
                            side += 4;
                        continue;
                    }
                } else if (++tries <= 4) {
                    if (way == 1) {
                        if (++side > 4)
                            side -= 4;
                        continue;
                    }
                    if (--side <= 0)
                        side += 4;
                    continue;
                }
            } else if (++tries <= 4) {
                if (way == 1) {
                    if (++side > 4)
                        side -= 4;
                    continue;
                }
                if (--side <= 0)
                    side += 4;
                continue;
            }
            return false;
        }
    }

    private GameCanvas game;
    public int mapWidth;
    public int cursorX2;
    public int cursorY2;
    public int cellCount;
    public int stageIndex;
    private int decorIndex[];
    public int equipCounts[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0
        }
    };
    private int animationIds[][] = {
        {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }, {
            0
        }
    };
    private Archive animationSprites[];
    public Archive frames[];
    public int defaultTiles[] = {
        12201
    };
    private int fontIds[] = {
        12301, 12302
    };
    public Archive dialogSlots[] = new Archive[fontIds.length];
    private int currentStage;
    public int cameraX;
    public int cameraY;
    private int actorCounts[];
    private int backCounts[];
    public int entityCounts[];
    private int effectCounts[];
    private int decorationCounts[];
    private MapCell enemies2[][];
    private MapCell backEntries[][];
    public MapCell entriesC[][];
    public MapCell entities[][];
    private MapCell decorations[][];
    private int hpValues[];
    private int mapTop[];
    public int entityStates[];
    private int currentLayer;
    private int groupFlagSets[][];
    public int frameOffsetX[];
    public int frameCount[];
    public int attackGrid[][];
    public int groupSizes[][];
    private MapCell actorList[];
    public MapGroup groups[];
    private MapCell currentEntities[];
    private MapCell effectGrid[][];
    private int linkTable[][];
    private int bossIds[];
    private int itemCounts[];
    private int linkPairs[][];
    private int bonusTiles[];
    public MapLink links[];
    private int eventTable[][];
    private int cursorRow;
    private int cursorCol;
    private int eventTimer;
    public boolean eventDone[];
    private int localGrid[][];
    private int localIds[];
    private int enemyTable[][];
    public boolean hasRetreated;
    public boolean finished;
    private boolean layerDirty;
    private boolean needRefresh;
    public int saveCount;
    public int loadCount;
    public int selectedSlot;
    private int cellPxW;
    private int cellPxH;
    private int bgImageIds[];
    private int fgImageIds[];
    private int bgCols[];
    private int bgRows[];
    private int fgCols[];
    private int fgRows[];
    private int bgFrames[][];
    private int backTiles[][];
    private int loadedBgId;
    private Image bgImages[];
    private Image backImages[];
    public boolean hasTarget;

}
