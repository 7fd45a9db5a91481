package luca;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.data.resource.Archive;

public final class GameData {
	public int viewX, viewY, viewMode;
	public Bullet hero; // the player
	public Inventory background;
	private Inventory currentScene; // objects of the current map
	private GameCanvas game; // parent game class
	public Entity entities2[];
	private int[] entityOrder; // indices into entities2, ended by -1
	public Archive frames[];
	public int[] defaultTiles = { 12201 };
	private int currentStage;
	public int[] entityCounts; // entry count of each layer
	private int[] decorationCounts;
	public MapCell entriesC[][]; // map entries of each layer
	public int[] entityStates; // state of each group
	private int currentLayer;
	private MapCell[] actorList; // cells that block movement
	public MapGroup groups[];
	public int deaths, frameHeight; // spread of dropped objects
	private MapCell effectGrid[][]; // saved objects of each layer
	private int[] bossIds;
	private int[][] linkPairs; // links between stages
	private int[][] enemyTable; // stage table, column 3 holds the display state
	private int cursorRow, cursorCol; // current cell on the overview map
	private int eventTimer;
	public boolean[] eventDone;
	private int[][] localGrid; // stage ids laid out on the overview map
	private int[] localIds;
	private Image backgroundImage; // rendered overview map
	private Animation currentScreen; // overview map icons
	public int battleRound, battleTurn, battleResult; // overview cell width, height and gap
	public boolean clipped;
	public int barrierX, barrierY, barrierRight, barrierBottom;
	public boolean active;
	private boolean layerDirty;
	public boolean hasTarget;
	public int loadProgress;
	public int cursorX;
	public boolean autoPlay;

	// renders the overview map of the current floor into backgroundImage
	private void buildBoardImage() {
		int floor = game.floor;

		final int height = localGrid.length, width = localGrid[0].length;

		// every stage on the grid is known
		for (int a = 0; a < height; a++) {
			for (int b = 0; b < width; b++) {
				if (localGrid[a][b] > 0)
					enemyTable[indexOf(localGrid[a][b], localIds)][3] = 1;
			}
		}
		// finished stages
		for (int a = 0; a < levelStageIds[floor].length; a++) {
			if (eventDone[a])
				enemyTable[indexOf(levelStageIds[floor][a], localIds)][3] = 3;
		}

		// current stage
		enemyTable[indexOf(currentStage, localIds)][3] = 4;

		// stages linked to a finished or current one become reachable
		for (int n = 0; n < linkPairs.length; n++) {
			// Link values hold a stage id in the hundreds and more, and a smaller code in the last
			// two digits; 1507 gives stage 15 here.
			final int act = linkPairs[n][0] / 100;
			final int next = linkPairs[n][1] / 100;
			final int que0 = enemyTable[indexOf(act, localIds)][3];
			final int que1 = enemyTable[indexOf(next, localIds)][3];
			// Display states are 1 known, 2 reachable, 3 finished and 4 current, so "> 2" means
			// finished or current. Only a state of 1 is raised, so a finished stage is never
			// lowered to reachable.
			if (que0 > 2 && que1 == 1)
				enemyTable[indexOf(next, localIds)][3] = 2;
			if (que1 > 2 && que0 == 1)
				enemyTable[indexOf(act, localIds)][3] = 2;
		}

		try {
			// One cell per grid column with a gap between cells and none at the edges; 5 columns
			// of width 20 with gap 2 give 5*20 + 4*2 = 108 pixels.
			backgroundImage = Image.createImage((battleRound * width) + ((width - 1) * battleResult),
					(battleTurn * height) + ((height - 1) * battleResult));
			backgroundImage.getGraphics();

			// stage icons
			for (int i = 0; i < localGrid.length; i++) {
				for (int j = 0; j < localGrid[0].length; j++) {
					if (localGrid[i][j] > 0) {
						final int st = enemyTable[indexOf(localGrid[i][j], localIds)][3];
						if (st > 1) {
							if (localGrid[i][j] == bossIds[bossIds.length - 1]) {
								currentScreen.setFrame(9, true, true);
								currentScreen.draw(backgroundImage.getGraphics(), j * (battleRound + battleResult),
										i * (battleTurn + battleResult));
							} else {
								currentScreen.setFrame(0, true, true);
								currentScreen.draw(backgroundImage.getGraphics(), j * (battleRound + battleResult),
										i * (battleTurn + battleResult));
								if (st == 2) {
									currentScreen.setFrame(18, true, true);
									currentScreen.draw(backgroundImage.getGraphics(), j * (battleRound + battleResult),
											i * (battleTurn + battleResult));
								}
							}
						}
					}
				}
			}

			// links between stages
			for (int n = 0; n < linkPairs.length; n++) {
				final int act = linkPairs[n][0] / 100;
				final int next = linkPairs[n][1] / 100;
				final int idx0 = indexOf(act, localIds), idx1 = indexOf(next, localIds);
				final int que0 = enemyTable[idx0][3], que1 = enemyTable[idx1][3];
				// A link is drawn only when the sum of its ends is over 3. Known plus reachable (1
				// + 2) is skipped, while reachable plus reachable or anything with a finished end
				// is drawn.
				if (que0 + que1 > 3) {
					// The last two digits pick the frame; 07 gives (7 - 1) / 3 + 1 = 3, so codes 1
					// to 3 map to 1, 4 to 6 map to 2, and so on.
					eventTimer = (linkPairs[n][0] % 100 - 1) / 3 + 1;
					int adj = 0;
					// Links touching the last boss id use the frame block 9 further on.
					if (act == bossIds[bossIds.length - 1] || next == bossIds[bossIds.length - 1]) {
						adj = 9;
					}
					currentScreen.setFrame(eventTimer + adj, true, true);
					currentScreen.draw(backgroundImage.getGraphics(), enemyTable[idx0][2] * (battleRound + battleResult),
							enemyTable[idx0][1] * (battleTurn + battleResult));

					// An end cap is added only on the side that is finished or current.
					if (que0 > 2) {
						// first end
						eventTimer = (linkPairs[n][0] % 100 - 1) / 3 + 1;
						int adj2 = 4;
						if (act == bossIds[bossIds.length - 1]) {
							adj2 = 13;
						}
						currentScreen.setFrame(eventTimer + adj2, true, true);
						currentScreen.draw(backgroundImage.getGraphics(), enemyTable[idx0][2] * (battleRound + battleResult),
								enemyTable[idx0][1] * (battleTurn + battleResult));
					}
					if (que1 > 2) {
						// second end
						eventTimer = (linkPairs[n][1] % 100 - 1) / 3 + 1;
						int adj2 = 4;
						if (next == bossIds[bossIds.length - 1]) {
							adj2 = 13;
						}
						currentScreen.setFrame(eventTimer + adj2, true, true);
						currentScreen.draw(backgroundImage.getGraphics(), enemyTable[idx1][2] * (battleRound + battleResult),
								enemyTable[idx1][1] * (battleTurn + battleResult));
					}
				}
			}

			// boss and current stage markers on top
			for (int i = 0; i < localGrid.length; i++) {
				for (int j = 0; j < localGrid[0].length; j++) {
					if (localGrid[i][j] > 0) {
						final int st = enemyTable[indexOf(localGrid[i][j], localIds)][3];
						if (st > 1) {
							if (localGrid[i][j] == bossIds[bossIds.length - 1]) {
								currentScreen.setFrame(19, true, true);
								currentScreen.draw(backgroundImage.getGraphics(), j * (battleRound + battleResult),
										i * (battleTurn + battleResult));
							}
							if (localGrid[i][j] == currentStage) {
								currentScreen.setFrame(20, true, true);
								currentScreen.draw(backgroundImage.getGraphics(), j * (battleRound + battleResult),
										i * (battleTurn + battleResult));
								// The cursor is stored here, so drawAround is only correct after
								// this image has been built.
								cursorRow = i;
								cursorCol = j;
							}
						}
					}
				}
			}

			// make the map half transparent
			final int alphaMask = 0x88ffffff;
			// The short cast wraps sizes above 32767, which would spoil the buffer size.
			final short WIDTH = (short) backgroundImage.getWidth(), HEIGHT = (short) backgroundImage.getHeight();
			int[] buf = new int[WIDTH * HEIGHT];
			backgroundImage.getRGB(buf, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
			for (int i = 0; i < buf.length; i++) {
				buf[i] &= alphaMask;
			}
			backgroundImage = Image.createRGBImage(buf, WIDTH, HEIGHT, true);
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
	}

	// draws the 3x3 cells of the overview map around the current stage, centred on x, y
	public final void drawAround(Graphics gpx, int x, int y) {
		final int height = localGrid.length;
		final int width = localGrid[0].length;
		// This is the top-left of a clip three cells wide centred on x; with cell 20 and gap 2 it
		// is x - 20 - 2 - 10 = x - 32, and the width is 2 * 22 + 20 = 64.
		final int maxX = x - battleRound - battleResult - battleRound / 2;
		final int maxY = y - battleTurn - battleResult - battleTurn / 2;

		int posX, posY;
		// The column shown at the centre is clamped to the range 1 to width - 2, so near an edge
		// the view stops scrolling and the cursor moves off centre.
		if (cursorCol < 2)
			posX = x - 1 * (battleRound + battleResult) - battleRound / 2;
		else if (cursorCol < width - 2)
			posX = x - cursorCol * (battleRound + battleResult) - battleRound / 2;
		else
			posX = x - (width - 2) * (battleRound + battleResult) - battleRound / 2;
		if (cursorRow < 2)
			posY = y - 1 * (battleTurn + battleResult) - battleTurn / 2;
		else if (cursorRow < height - 2)
			posY = y - cursorRow * (battleTurn + battleResult) - battleTurn / 2;
		else
			posY = y - (height - 2) * (battleTurn + battleResult) - battleTurn / 2;

		gpx.setClip(
				maxX,
				maxY, (2 * (battleRound + battleResult) + battleRound), (2 * (battleTurn + battleResult) + battleTurn));
		gpx.drawImage(backgroundImage, posX, posY, Graphics.TOP | Graphics.LEFT);

		// Restores the full-screen clip for later drawing.
		gpx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	private static short readShort(final byte[] arrayOfByte) {
		// Bytes are signed in Java, so 256 is added to make each one unsigned; {0x01, 0x02} gives
		// 258.
		int i = arrayOfByte[0];
		int j = arrayOfByte[1];
		if (i < 0) i += 256;
		if (j < 0) j += 256;
		return (short)((i << 8) + j);
    }

	/** Reads four bytes from the byte array and returns an int. 
	 *  The bytes are assumed to be in big-endian order.
	 */
	private static int readInt(final byte[] arrayOfByte) {
		int i = arrayOfByte[0];
		int j = arrayOfByte[1];
		int k = arrayOfByte[2];
		int l = arrayOfByte[3];
		if (i < 0) i += 256;
		if (j < 0) j += 256;
		if (k < 0) k += 256;
		if (l < 0) l += 256;
		// The shifts equal << 24; values with the top bit set come out negative.
		return ((i << 8 << 8 << 8) + (j << 8 << 8) + (k << 8) + l);
    }
	
	public static int indexOf(final int value, final int[] array){
		for (int i = 0; i < array.length; i++) {
		    if (value == array[i])
		        return i;
		}
		// Returns -1 when the value is absent; callers that index with the result need the value
		// to be present.
		return -1;
	}

	public final boolean resolveCollision(final Entity paramEntity, final int x, final int y,
			final int w, final int h) {
		// For entities that are neither player nor enemy, props block and everything else passes.
		if (!paramEntity.isPlayer() && !paramEntity.isEnemy()) {
			if (paramEntity.isProp()) {
				return false;
			}
			return true;
		}
		final Bullet bb = (Bullet) paramEntity;
		if (paramEntity.isPlayer() && bb.state == 8) {
			return false;
		}
		if (paramEntity.isEnemy()) {
			if (game.stageMode == GameCanvas.PASS_THROUGH_MODE)
				return false;
			if (bb.state == 8)
				return false;
			// Enemy types ending in 85, like the other cases above, never pass.
			if (bb.typeId % 100 == 85) {
				return false;
			}
		}

		boolean passable = true;
		 
		// entering a group's area triggers it
		if ((paramEntity.isPlayer() || (paramEntity.isEnemy() && bb.group.state == 2)) && layerDirty) {
			for (int i = 0; i < groups.length && active; i++) {
				if (groups[i].state == 0 && Draw.intersects(x, y, w, h, 
						groups[i].bounds.x, groups[i].bounds.y, groups[i].bounds.width, groups[i].bounds.height)) {
					boolean bj = true;
					final StageEntry mse = groups[i].entries.length > 0 ? groups[i].entries[0] : null;
					if (mse != null && mse.delays[mse.cursor] == 0) {
						if (mse.counts[mse.cursor] > 0) {
							for (int j = 0; j < mse.counts[mse.cursor]; j++) {
								if (groups[i].bosses.length > 0) {
									bj = false;
									break;
								} else
									spawnFromTrack(groups[i]);
							}
						}
						// The step cursor advances only when no boss stopped the spawn, so a group
						// with bosses keeps the same step.
						mse.cursor++;
						if (!bj) {
							mse.cursor--;
						}
					}
					for (Entity hbj = Entity.first(); hbj != null; hbj = hbj.next()) {
						final Bullet bi = (Bullet) hbj;
						if (bi.group.bounds.groupId == groups[i].bounds.groupId) {
							bi.revealed = true;
							bj = false;
						}
					}
					// With no live entity of the group, it goes straight to state 3; otherwise it
					// goes to 2 and teleports are disabled until it is cleared.
					if (bj) {
						entityStates[i] = 3;
						groups[i].state = 3;
					} else {
						entityStates[i] = 2;
						groups[i].state = 2;
						disableTeleports();
					}
					if (groups[i].bosses.length > 0) {
						game.showBoss(groups[i].bosses[0].linkId);
						game.bossGroup = i;
					}
				}
			}
		}

		for (int i = 0; i < actorList.length; i++) {
			if (Draw.overlaps(x, y, w, h, 
					actorList[i].x, actorList[i].y, actorList[i].width, actorList[i].height)) {
				passable = false;
			}
		}

		if (!passable) {
			// With clipping on, the player's result depends only on the barrier rectangle and
			// overrides the blocking cell.
			if (paramEntity.isPlayer() && clipped) {
				if (Draw.overlaps(x, y, w, h,
						barrierX, barrierY, barrierRight - barrierX, barrierBottom - barrierY)) {
					passable = false;
				} else {
					passable = true;
				}
			}

			// While a target is locked, the player may pass only inside one of two 60-pixel
			// strips, at cursorX - 160 and at cursorX + 100, whatever was decided before.
			if (paramEntity.isPlayer() && hasTarget && (loadProgress == 3 || autoPlay)) {
				if (Draw.intersects(x, y, w, h, cursorX - 160,
						0, 60, GameCanvas.screenHeight)) {
					passable = true;
				} else
					passable = false;
				if (!passable) {
					if (Draw.intersects(x, y, w, h, cursorX + 100,
							0, 60, GameCanvas.screenHeight)) {
						passable = true;
					} else
						passable = false;
				}
			}

			if (paramEntity.isPlayer()) {
				// touching an open portal moves the player to another map
				for (Entity wbp = currentScene.first(); wbp != null; wbp = wbp.next()) {
					final Enemy ld = (Enemy) wbp;
					// A portal is open when its phase equals defaultHeight * 2 + 1; a
					// defaultHeight of 3 needs phase 7.
					if (ld.isPortal() && ld.phase == (ld.defaultHeight << 1) + 1) {
						final int n = ld.sprite.hitboxes.count();
						for (int r = 0; r < n; r++) {
							final int[] qwk = ld.sprite.hitboxes.get(r);
							if (hero.overlaps(ld.posX + qwk[0], ld.posY
									+ qwk[1], qwk[2], qwk[3])) {
								int rem = 0;
								int uhb = 0;
								// count the objects of the current map
								for (Entity w2 = currentScene.first(); w2 != null; w2 = w2.next()) {
									if (w2.isProp()) {
										final Enemy lg = (Enemy) w2;
										if (lg.phase > 1) {
											uhb++;
										} else {
											uhb += lg.drop.count;
										}
									}
								}
								// save them for this layer
								effectGrid[currentLayer] = null;
								effectGrid[currentLayer] = new MapCell[uhb];
								for (Entity w2 = currentScene.first(); w2 != null; w2 = w2.next()) {
									if (w2.isProp()) {
										final Enemy lg = (Enemy) w2;
										if (lg.phase > 1) {
											effectGrid[currentLayer][rem] = new MapCell();
											effectGrid[currentLayer][rem].typeId = (short) lg.typeId;
											effectGrid[currentLayer][rem].parentIndex = -1;
											effectGrid[currentLayer][rem].variant = lg.variant;
											effectGrid[currentLayer][rem].frame = (short) lg.phase;
											effectGrid[currentLayer][rem].linkId = (short) lg.linkId;
											effectGrid[currentLayer][rem].groupId = (short) lg.groupId;
											effectGrid[currentLayer][rem].x = (short) lg.posX;
											effectGrid[currentLayer][rem].y = (short) lg.posY;
											rem++;
										} else {
											// unopened objects are saved as their drops, scattered around them
											for (int slot = 0; slot < lg.drop.count; slot++) {
												effectGrid[currentLayer][rem] = new MapCell();
												effectGrid[currentLayer][rem].typeId = (short) lg.drop.typeId;
												effectGrid[currentLayer][rem].parentIndex = -1;
												// This gives -1 when the drop's tile is not in
												// defaultTiles.
												effectGrid[currentLayer][rem].variant = indexOf(lg.drop.tiles[slot], defaultTiles);
												effectGrid[currentLayer][rem].frame = (short) (lg.drop.frames[slot] - 1);
												effectGrid[currentLayer][rem].linkId = (short) lg.drop.linkIds[slot];
												effectGrid[currentLayer][rem].groupId = (short) lg.drop.groupIds[slot];
												// Drops are scattered within half the spread on each
												// side; posX 100 with a spread of 40 gives 80 to
												// 120.
												effectGrid[currentLayer][rem].x = (short) Draw.random(
														lg.posX - deaths
																/ 2,
														lg.posX + deaths
																/ 2);
												effectGrid[currentLayer][rem].y = (short) Draw.random(
														lg.posY - frameHeight
																/ 2,
														lg.posY + frameHeight
																/ 2);
												rem++;
											}
										}
									}
								}
								clearNodes();
								enterMap(ld.exit.mapId);
								// place the player at the matching entry of the new map
								for (int q = 0; q < entityCounts[currentLayer]; q++) {
									if (entriesC[currentLayer][q].linkId == ld.exit.entryId) {
										int mx = entriesC[currentLayer]
												[q].x + entriesC[currentLayer]
														[q].width / 2, my = entriesC[currentLayer]
																[q].y + entriesC[currentLayer]
																		[q].height;
										switch (ld.exit.direction) {
										case 1:
											hero.dirX = ld.exit.direction;
											mx += ld.exit.offset;
											break;
										case 2:
											hero.dirX = ld.exit.direction;
											mx -= ld.exit.offset;
											break;
										case 3:
											hero.dirY = ld.exit.direction;
											my += ld.exit.offset;
											break;
										case 4:
											hero.dirY = ld.exit.direction;
											my -= ld.exit.offset;
											break;
										}
										// Facing takes dirX even for vertical exits, so it keeps
										// the last horizontal direction.
										hero.facing = hero.dirX;
										hero.setPosition(mx, my);
										hero.state = 1;
										clampCamera(hero);
										break;
									}
								}
								// After a map change the move is always refused, because the
								// player has already been placed.
								return false;
							}
						}
					}
				}
			}
		}

		return passable;
	}
	
	public final void alertNearbyEnemies(final Bullet bb, int detectionDistance) {
		// With a locked target, the range grows to the screen height.
		if (hasTarget && loadProgress == 3) {
			detectionDistance = GameCanvas.screenHeight;
		}

		int order;
		int id;
		int boxCount;
		int[] box;
		int boxX, k, boxY;
		Bullet lh;
		// The list is read up to the first -1.
		for (order = 0; order < entityOrder.length; order++) {
			id = entityOrder[order];
			if (id == -1) {
				break;
			}
			if (entities2[id] == null)
				continue;
			if (entities2[id].isEnemy()) {
				if (entities2[id].posY > bb.posY - detectionDistance) {
					// nothing after this one is in range
					if (entities2[id].posY >= bb.posY + detectionDistance)
						break;
					if (entities2[id].hittable) {
						boxCount = bb.sprite.hitboxes.count();
						for (k = 0; k < boxCount; k++) {
							box = bb.sprite.hitboxes.get(k);
							boxX = bb.posX
									+ box[0];
							boxY = bb.posY
									+ box[1];
							final int boxW = box[2];
							final int boxH = box[3];
							// while a target is locked only its two zones can be hit
							if (hasTarget) {
								if (loadProgress == 3) {
									if (Draw.intersects(boxX, boxY, boxW, boxH, cursorX - 160,
											0, 60, GameCanvas.screenHeight)
											|| Draw.intersects(boxX, boxY, boxW, boxH, cursorX + 100,
													0, 60, GameCanvas.screenHeight)) {
										lh = (Bullet) entities2[id];
										lh.state = 3;
										lh.moving = false;
										lh.setVelocity(0, 0);
										lh.attacker = bb;
										countClicks();
									}
								}
							} else {
								if (entities2[id].intersects(boxX, boxY, boxW, boxH)) {
									lh = (Bullet) entities2[id];
									if (bb.sprite.hitEffect == 1) {
										if (lh.state == 4)
											lh.state = 4;
										else
											lh.state = 3;
									}
									else if (bb.sprite.hitEffect == 2)
										lh.state = 4;
									else if (bb.sprite.hitEffect == 3)
										lh.state = 5;
									lh.moving = false;
									lh.setVelocity(0, 0);
									// Enemy types ending in 81 or 84 always take state 3, whatever
									// the hit effect.
									if (lh.typeId % 100 == 81 || lh.typeId % 100 == 84) {
										lh.state = 3;
									}
									// Knock direction comes from the vertical offset: more than 5
									// above gives 2, more than 1 above gives 4, more than 1 below
									// gives 3, and otherwise it stays 0.
									int pl = 0;
									if (entities2[id].posY < bb.posY - 5 * 1)
										pl = 2;
									else if (entities2[id].posY < bb.posY - 1 * 1)
										pl = 4;
									else if (entities2[id].posY > bb.posY + 1 * 1)
										pl = 3;
									else if (entities2[id].posY > bb.posY + 5 * 1)
										pl = 1;
									lh.knockDir = pl;
									lh.attacker = bb;
									lh.blocking = false;
									countClicks();
								}
							}
						}
					}
				}
			} else if (entities2[id].isProp() && entities2[id].posY > bb.posY - detectionDistance
					&& entities2[id].posY < bb.posY + detectionDistance && entities2[id].hittable) {
				boxCount = bb.sprite.hitboxes.count();
				for (k = 0; k < boxCount; k++) {
					box = bb.sprite.hitboxes.get(k);
					boxX = bb.posX
							+ box[0];
					boxY = bb.posY
							+ box[1];
					final int ky = box[2];
					final int kt = box[3];
					final Enemy ly = (Enemy) entities2[id];
					int zs = ly.sprite.hitboxes.count();
					for (int z = 0; z < zs; z++) {
						final int[] vi2 = ly.sprite.hitboxes.get(z);
						// a hit opens a closed object
						if (Draw.intersects(boxX, boxY, ky, kt,
								ly.posX + vi2[0], ly.posY
									+ vi2[1], vi2[2], vi2[3]) && ly.phase == 0) {
							// Only closed objects (phase 0) open, and they become unhittable so
							// one hit opens them once.
							ly.setPhase(1, true);
							ly.hittable = false;
							countClicks();
						}
					}
				}
			}
		}

		// chance of a lucky hit, doubled when powered
		if (bb.isPlayer()) {
			bb.lucky = false;
			// The hit is lucky when roll ≤ chance; a luck of 10 gives 10 percent, or 20 when
			// powered.
			final int roll = Draw.random(1, 100);
			int chance = 0 + game.luck;
			if (bb.powered)
				chance <<= 1;
			if (roll < chance + 1)
				bb.lucky = true;
		}
	}
	
	// like alertNearbyEnemies, with the hitboxes grown by padX and padY on each side
	public final void alertNearbyShifted(final Bullet bb, final int padX, final int padY) {
		int order;
		int id;
		int boxCount;
		int[] box;
		int boxX, k, boxY;
		Bullet lh;
		for (order = 0; order < entityOrder.length; order++) {
			id = entityOrder[order];
			if (id == -1) {
				break;
			}
			if (entities2[id] == null)
				continue;
			if (entities2[id].isEnemy()) {
				if (entities2[id].hittable) {
					boxCount = bb.sprite.hitboxes.count();
					for (k = 0; k < boxCount; k++) {
						box = bb.sprite.hitboxes.get(k);
						boxX = bb.posX + box[0];
						boxY = bb.posY + box[1];
						final int ky = box[2];
						final int kt = box[3];
						final int x = boxX - padX;
						final int y = boxY - padY;
						// The box grows by the pad on both sides; a width of 10 with padX 3
						// becomes 16, starting 3 to the left.
						final int boxW = ky + (padX << 1);
						final int boxH = kt + (padY << 1);
						// while a target is locked only its two zones can be hit
						if (hasTarget) {
							if (loadProgress == 3) {
								if (Draw.intersects(x, y, boxW, boxH, cursorX - 160,
										0, 60, GameCanvas.screenHeight)
										|| Draw.intersects(x, y, boxW, boxH, cursorX + 100,
												0, 60, GameCanvas.screenHeight)) {
									lh = (Bullet) entities2[id];
									lh.state = 3;
									lh.moving = false;
									lh.setVelocity(0, 0);
									lh.attacker = bb;
									countClicks();
								}
							}
						} else {
							if (entities2[id].overlaps(x, y, boxW, boxH)) {
								lh = (Bullet) entities2[id];
								if (bb.sprite.hitEffect == 1) {
									if (lh.state == 4)
										lh.state = 4;
									else
										lh.state = 3;
								}
								else if (bb.sprite.hitEffect == 2)
									lh.state = 4;
								else if (bb.sprite.hitEffect == 3)
									lh.state = 5;
								lh.moving = false;
								lh.setVelocity(0, 0);
								if (lh.typeId % 100 == 81 || lh.typeId % 100 == 84) {
									lh.state = 3;
								}
								int pl = 0;
								if (entities2[id].posY < bb.posY - 5 * 1)
									pl = 2;
								else if (entities2[id].posY < bb.posY - 1 * 1)
									pl = 4;
								else if (entities2[id].posY > bb.posY + 1 * 1)
									pl = 3;
								else if (entities2[id].posY > bb.posY + 5 * 1)
									pl = 1;
								lh.knockDir = pl;
								lh.attacker = bb;
								lh.blocking = false;
								countClicks();
								// Hits made while the hero is in state 15 or 17 add 5 or 1 seconds
								// of bonus time.
								if (hero.state == 15) {
									game.bonusTime += 5000L;
								}
								if (hero.state == 17) {
									game.bonusTime += 1000L;
								}
							}
						}
					}
				}
			} else if (entities2[id].isProp() && entities2[id].hittable) {
				boxCount = bb.sprite.hitboxes.count();
				for (k = 0; k < boxCount; k++) {
					box = bb.sprite.hitboxes.get(k);
					boxX = bb.posX + box[0];
					boxY = bb.posY + box[1];
					final int ky = box[2];
					final int kt = box[3];
					int x = boxX - padX;
					int y = boxY - padY;
					final int boxW = ky + (padX << 1);
					final int boxH = kt + (padY << 1);
					final Enemy ly = (Enemy) entities2[id];
					int zs = ly.sprite.hitboxes.count();
					for (int z = 0; z < zs; z++) {
						final int[] vi3 = ly.sprite.hitboxes.get(z);
						// a hit opens a closed object
						if (Draw.intersects(x, y, boxW, boxH,
								ly.posX + vi3[0], ly.posY
									+ vi3[1], vi3[2], vi3[3]) && ly.phase == 0) {
							ly.setPhase(1, true);
							ly.hittable = false;
							countClicks();
						}
					}
				}
			}
		}

		// chance of a lucky hit, doubled when powered
		if (bb.isPlayer()) {
			bb.lucky = false;
			final int roll = Draw.random(1, 100);
			int chance = 0 + game.luck;
			if (bb.powered)
				chance <<= 1;
			if (roll < chance + 1)
				bb.lucky = true;
		}
	}

}
