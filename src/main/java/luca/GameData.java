/*
 * Holds the game's content tables (monsters, item stats, skills, wave setups, cutscene scripts and
 * dialogue lines) together with the runtime state of the chapter being played. loadStage reads
 * each map file through loadStageData, loads tile and decor images, lays the maps on a grid with
 * buildMapLayout and tryLinkMaps, and enters the first map through enterMap; a portal touched in
 * resolveCollision saves the map's objects and calls enterMap for the next one. Each frame, update
 * advances the hero, the pooled Bullet actors in actors and the Enemy mobs in currentScene, and
 * spawns map cells, while render draws tiles and then entities in the posY order that sortSlots
 * keeps in entityOrder. Hits, group triggering, wave spawning and camera following share the
 * entities2 draw slots, whose filled slots must stay contiguous from slot 0, the hero's slot.
 * unload frees the chapter before the next loadStage.
 */
package luca;

import engine.anim.data.Archive;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData
{
    public int cursorX2;
    public int cursorY2;
    public int viewOffsetX;
    public int viewOffsetY;
    /**
     * Pool of 50 Bullet objects, all created in the constructor and wrapped by the actors
     * Inventory; obtainBullet takes from it and releaseBullet gives back to it.
     */
    private Bullet[] bulletArray;
    /**
     * Pool of 50 Enemy objects, all created in the constructor and wrapped by the currentScene
     * Inventory; obtainMob and releaseMob work on it.
     */
    private Enemy[] enemies;
    /**
     * Scratch keys for sortSlots: one posY per filled entities2 slot, overwritten with 10000 once
     * that slot has been placed in entityOrder.
     */
    private int[] sortKeys;
    /**
     * Distinct decor type ids (typeId % 1000 above 800) collected by loadStageData across every
     * layer of the chapter, with 0 marking a free slot; a position here is also the index into
     * decorImages and the slot value enterMap stores in decor cells.
     */
    private int[] decorIndex;
    /**
     * Archive ids per chapter, indexed by game.chapter. loadStage loads one mp<id>.anu archive
     * into frames per entry, and the spawn code passes indexOf(clip id, equipIds[chapter]) to
     * Bullet.spawn, so a clip id missing from the chapter's row comes through as -1.
     */
    public int[][] equipIds = {{
        10001, 10011, 10021, 10101, 10121, 10501, 10511, 10801, 10831
    }, {
        10001, 10101, 10111, 10131, 10501, 10511, 10811
    }, {
        10001, 10011, 10101, 10111, 10121, 10501, 10801
    }, {
        10001, 10011, 10021, 10501, 10511, 10821
    }, {
        10001, 10101, 10131, 10501, 10511, 10811
    }, {
        10001, 10011, 10501, 10511, 10831
    }

    };
    /**
     * Same shape as equipIds; loadStage skips the archive at any position whose value here is 2 or
     * more, and every value is 0, so the whole row of the chapter is loaded.
     */
    public int[][] equipCounts = {{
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
    /**
     * Monster ids in the same order as items, which repeats each id as its first argument.
     * spawnParticle, spawnFromTrack, createSprite and enterMap turn a monster id into its position
     * here before passing it on to Bullet.spawn.
     */
    private int monsterIds[] = {
        1, 999, 101, 102, 103, 105, 151, 153, 181, 184, 111, 112, 161, 201, 202, 203, 
        204, 206, 252, 253, 282, 301, 302, 303, 304, 305, 351, 352, 381, 311, 451, 452, 
        453, 483, 411, 501, 502, 503, 506, 552, 553, 582, 651, 652, 653, 684, 611
    };
    /**
     * The first argument of each entry repeats the monsterIds entry at the same position, and the
     * last argument lists ids from itemIds, as 153 lists 1531 and 1532; entries may share those
     * ids, as 111 and 112 both list 1011.
     */
    public ItemDef items[] = {
        new ItemDef(1, 1, 100, 100, 100, 100, 0, 0, 0, 0, "Luca", null), new ItemDef(999, 1, 100000, 0, 100000, 0, 0, 0, 0, 0, " ", new int[] {
            9991
        }), new ItemDef(101, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            1011
        }), new ItemDef(102, 1, 800, 0, 800, 0, 4, 0, 0, 0, "Purple Mucilage", new int[] {
            1021
        }), new ItemDef(103, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Orange Mucilage", new int[] {
            1031
        }), new ItemDef(105, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Maneating Flower", new int[] {
            1051
        }), new ItemDef(151, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Chimera Man", new int[] {
            1511
        }), new ItemDef(153, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Megalith Monster", new int[] {
            1531, 1532
        }), new ItemDef(181, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Maneating Flower King", new int[] {
            1811, 1812, 1813
        }), new ItemDef(184, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Gloom Dragon", new int[] {
            1841, 1842, 1843
        }), new ItemDef(111, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            1011
        }), new ItemDef(112, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            1011
        }), new ItemDef(161, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Chimera Man", new int[] {
            1511
        }), new ItemDef(201, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            2011
        }), new ItemDef(202, 1, 800, 0, 800, 0, 4, 0, 0, 0, "Purple Mucilage", new int[] {
            2021
        }), new ItemDef(203, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Orange Mucilage", new int[] {
            2031
        }), new ItemDef(204, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Eyeball Monster", new int[] {
            2041
        }), new ItemDef(206, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Frogman", new int[] {
            2061
        }), new ItemDef(252, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Lizard Man", new int[] {
            2521
        }), new ItemDef(253, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Megalith Monster", new int[] {
            2531, 2532
        }), new ItemDef(282, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Sea Dragon", new int[] {
            2821, 2822
        }), new ItemDef(301, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage ", new int[] {
            3011
        }), new ItemDef(302, 1, 800, 0, 800, 0, 4, 0, 0, 0, "Purple Mucilage", new int[] {
            3021
        }), new ItemDef(303, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Orange Mucilage", new int[] {
            3031
        }), new ItemDef(304, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Eyeball Monster", new int[] {
            3041
        }), new ItemDef(305, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Maneating Flower", new int[] {
            3051
        }), new ItemDef(351, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Chimera Man", new int[] {
            3511
        }), new ItemDef(352, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Lizard Man", new int[] {
            3521
        }), new ItemDef(381, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Maneating Flower King", new int[] {
            3811, 3812, 3813
        }), new ItemDef(311, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            3011
        }), new ItemDef(451, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Chimera Man", new int[] {
            4511
        }), new ItemDef(452, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Lizard Man", new int[] {
            4521
        }), new ItemDef(453, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Megalith Monster", new int[] {
            4531, 4532
        }), new ItemDef(483, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Hell Demon", new int[] {
            4831, 4832
        }), new ItemDef(411, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            4511
        }), new ItemDef(501, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            5011
        }), new ItemDef(502, 1, 800, 0, 800, 0, 4, 0, 0, 0, "Purple Mucilage", new int[] {
            5021
        }), new ItemDef(503, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Orange Mucilage", new int[] {
            5031
        }), new ItemDef(506, 1, 800, 0, 800, 0, 5, 0, 0, 0, "Frogman", new int[] {
            5061
        }), new ItemDef(552, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Lizard Man", new int[] {
            5521
        }), new ItemDef(553, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Megalith Monster", new int[] {
            5531, 5532
        }), new ItemDef(582, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Sea Dragon", new int[] {
            5821, 5822
        }), new ItemDef(651, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Chimera Man", new int[] {
            6511
        }), new ItemDef(652, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Lizard Man", new int[] {
            6521
        }), new ItemDef(653, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "Megalith Monster", new int[] {
            6531, 6532
        }), new ItemDef(684, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "Gloom Dragon", new int[] {
            6841, 6842, 6843
        }), new ItemDef(611, 1, 800, 0, 800, 0, 3, 0, 0, 0, "Green Mucilage", new int[] {
            6511
        })
    };
    /**
     * Ids in the same order as itemStats, whose first constructor argument repeats each id, so
     * indexOf over this array gives the itemStats position.
     */
    public static int itemIds[] = {
        1011, 1021, 1031, 1051, 1511, 1531, 1532, 1811, 1812, 1813, 
        1841, 1842, 1843, 2011, 2021, 2031, 2041, 2061, 2521, 2531, 
        2532, 2821, 2822, 3011, 3021, 3031, 3041, 3051, 3511, 3521, 
        3811, 3812, 3813, 4511, 4521, 4531, 4532, 4831, 4832, 5011, 
        5021, 5031, 5061, 5521, 5531, 5532, 5821, 5822, 6511, 6521, 
        6531, 6532, 6841, 6842, 6843, 9991
    };
    public static ItemStats itemStats[] = {
        new ItemStats(1011, 68, 10, 21, 0, 60, 0), new ItemStats(1021, 68, 10, 22, 0, 60, 0), new ItemStats(1031, 68, 10, 23, 0, 60, 0), new ItemStats(1051, 58, 10, 7, 0, 60, 0), new ItemStats(1511, 88, 20, 14, 0, 120, 0), new ItemStats(1531, 118, 20, 7, 0, 120, 0), new ItemStats(1532, 88, 20, 8, 0, 120, 0), new ItemStats(1811, 128, 20, 7, 0, 60, 0), new ItemStats(1812, 128, 20, 8, 0, 60, 0), new ItemStats(1813, 128, 10, 9, 0, 60, 0), 
        new ItemStats(1841, 128, 10, 7, 0, 60, 0), new ItemStats(1842, 128, 10, 8, 0, 60, 0), new ItemStats(1843, 128, 10, 9, 0, 60, 0), new ItemStats(2011, 68, 10, 21, 0, 60, 0), new ItemStats(2021, 68, 10, 22, 0, 60, 0), new ItemStats(2031, 68, 10, 23, 0, 60, 0), new ItemStats(2041, 108, 10, 7, 0, 60, 0), new ItemStats(2061, 68, 10, 15, 0, 60, 0), new ItemStats(2521, 88, 20, 15, 0, 120, 0), new ItemStats(2531, 118, 20, 7, 0, 120, 0), 
        new ItemStats(2532, 88, 20, 8, 0, 120, 0), new ItemStats(2821, 168, 20, 7, 0, 60, 0), new ItemStats(2822, 108, 20, 8, 0, 60, 0), new ItemStats(3011, 68, 10, 21, 0, 60, 0), new ItemStats(3021, 68, 10, 22, 0, 60, 0), new ItemStats(3031, 68, 10, 23, 0, 60, 0), new ItemStats(3041, 108, 10, 7, 0, 60, 0), new ItemStats(3051, 58, 10, 7, 0, 60, 0), new ItemStats(3511, 88, 20, 14, 0, 120, 0), new ItemStats(3521, 88, 20, 15, 0, 120, 0), 
        new ItemStats(3811, 128, 20, 7, 0, 60, 0), new ItemStats(3812, 128, 20, 8, 0, 60, 0), new ItemStats(3813, 128, 10, 9, 0, 60, 0), new ItemStats(4511, 88, 20, 14, 0, 120, 0), new ItemStats(4521, 88, 20, 15, 0, 120, 0), new ItemStats(4531, 118, 20, 7, 0, 120, 0), new ItemStats(4532, 88, 20, 8, 0, 120, 0), new ItemStats(4831, 188, 20, 7, 0, 60, 0), new ItemStats(4832, 88, 20, 8, 0, 60, 0), new ItemStats(5011, 68, 10, 21, 0, 60, 0), 
        new ItemStats(5021, 68, 10, 22, 0, 60, 0), new ItemStats(5031, 68, 10, 23, 0, 60, 0), new ItemStats(5061, 68, 10, 15, 0, 60, 0), new ItemStats(5521, 88, 20, 15, 0, 120, 0), new ItemStats(5531, 118, 20, 7, 0, 120, 0), new ItemStats(5532, 88, 20, 8, 0, 120, 0), new ItemStats(5821, 168, 20, 7, 0, 60, 0), new ItemStats(5822, 108, 20, 8, 0, 60, 0), new ItemStats(6511, 88, 20, 14, 0, 120, 0), 
        new ItemStats(6521, 88, 20, 15, 0, 120, 0), new ItemStats(6531, 118, 20, 7, 0, 120, 0), new ItemStats(6532, 88, 20, 8, 0, 120, 0), new ItemStats(6841, 128, 10, 7, 0, 60, 0), new ItemStats(6842, 128, 10, 8, 0, 60, 0), new ItemStats(6843, 128, 10, 9, 0, 60, 0), new ItemStats(9991, 128, 50, 9, 0, 1000, 0)
    };
    /**
     * One archive-id row per chapter. loadStage loads only ids above 0, so with each row holding
     * just 0 the single animationSprites slot stays null; enterMap looks up animated cells'
     * archive ids in the row for game.chapter.
     */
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
    /**
     * Images for decorIndex at the same positions, loaded by loadStage and dropped by unload.
     */
    private Image decorImages[];
    /**
     * Archives for animationIds[chapter], one per entry; enterMap builds each animated cell's
     * Animation from the slot it finds here.
     */
    private Archive animationSprites[];
    /**
     * Archive ids the constructor loads into effectArchives. 12201 is also the id whose position
     * spawnEffects passes as the clip index of every effect mob, and skill cells look up their
     * typeId here.
     */
    public int defaultTiles[] = {
        12201
    };
    public Archive effectArchives[] = new Archive[defaultTiles.length];
    /**
     * Skill ids in the same order as skills; spawnEffects finds a SkillDef with
     * indexOf(stats.skillId, skillIds), and enterMap stores such positions in skill cells'
     * monsterSlot.
     */
    private int skillIds[] = {
        22001, 22002, 22003, 22004, 22005, 22006, 22007, 22008, 22009, 22010, 
        22011, 22012, 22013, 22014, 22101, 22102, 22103, 22104, 22105, 22106, 
        22107, 22108, 22109, 22110, 22201, 22202, 22203, 22204, 22205, 22206, 
        22207, 22301, 22302, 22303, 22304, 22305, 22306, 22307, 22401, 22402, 
        22403, 22404, 22405, 22406, 22501, 22502, 22503, 22504, 22505
    };
    /**
     * In each SkillDef the second argument equals the length of each of the four arrays that
     * follow. spawnEffects loops skill.count times and sets each spawned mob's state to states[j]
     * - 1, with kinds[j] and params[j] copied as they are.
     */
    public SkillDef skills[] = {
        new SkillDef(22001, 1, new int[] {
            12201
        }, new int[] {
            3
        }, new int[] {
            1
        }, new int[] {
            0
        }), new SkillDef(22002, 1, new int[] {
            12201
        }, new int[] {
            4
        }, new int[] {
            2
        }, new int[] {
            0
        }), new SkillDef(22003, 1, new int[] {
            12201
        }, new int[] {
            5
        }, new int[] {
            3
        }, new int[] {
            0
        }), new SkillDef(22004, 1, new int[] {
            12201
        }, new int[] {
            6
        }, new int[] {
            4
        }, new int[] {
            0
        }), new SkillDef(22005, 1, new int[] {
            12201
        }, new int[] {
            7
        }, new int[] {
            5
        }, new int[] {
            0
        }), new SkillDef(22006, 1, new int[] {
            12201
        }, new int[] {
            8
        }, new int[] {
            6
        }, new int[] {
            0
        }), new SkillDef(22007, 1, new int[] {
            12201
        }, new int[] {
            9
        }, new int[] {
            7
        }, new int[] {
            0
        }), new SkillDef(22008, 1, new int[] {
            12201
        }, new int[] {
            10
        }, new int[] {
            8
        }, new int[] {
            0
        }), new SkillDef(22009, 1, new int[] {
            12201
        }, new int[] {
            11
        }, new int[] {
            9
        }, new int[] {
            0
        }), new SkillDef(22010, 1, new int[] {
            12201
        }, new int[] {
            12
        }, new int[] {
            10
        }, new int[] {
            0
        }), new SkillDef(22011, 1, new int[] {
            12201
        }, new int[] {
            14
        }, new int[] {
            12
        }, new int[] {
            5
        }), new SkillDef(22012, 1, new int[] {
            12201
        }, new int[] {
            15
        }, new int[] {
            13
        }, new int[] {
            25
        }), new SkillDef(22013, 1, new int[] {
            12201
        }, new int[] {
            16
        }, new int[] {
            14
        }, new int[] {
            0
        }), new SkillDef(22014, 1, new int[] {
            12201
        }, new int[] {
            17
        }, new int[] {
            15
        }, new int[] {
            0
        }), new SkillDef(22101, 2, new int[] {
            12201, 12201
        }, new int[] {
            3, 6
        }, new int[] {
            1, 4
        }, new int[] {
            0, 0
        }), new SkillDef(22102, 2, new int[] {
            12201, 12201
        }, new int[] {
            4, 7
        }, new int[] {
            2, 5
        }, new int[] {
            0, 0
        }), new SkillDef(22103, 2, new int[] {
            12201, 12201
        }, new int[] {
            5, 8
        }, new int[] {
            3, 6
        }, new int[] {
            0, 0
        }), new SkillDef(22104, 2, new int[] {
            12201, 12201
        }, new int[] {
            4, 9
        }, new int[] {
            2, 7
        }, new int[] {
            0, 0
        }), new SkillDef(22105, 2, new int[] {
            12201, 12201
        }, new int[] {
            7, 9
        }, new int[] {
            5, 7
        }, new int[] {
            0, 0
        }), new SkillDef(22106, 2, new int[] {
            12201, 12201
        }, new int[] {
            3, 14
        }, new int[] {
            1, 12
        }, new int[] {
            0, 5
        }), new SkillDef(22107, 2, new int[] {
            12201, 12201
        }, new int[] {
            4, 15
        }, new int[] {
            2, 13
        }, new int[] {
            0, 25
        }), new SkillDef(22108, 2, new int[] {
            12201, 12201
        }, new int[] {
            6, 14
        }, new int[] {
            4, 12
        }, new int[] {
            0, 5
        }), new SkillDef(22109, 2, new int[] {
            12201, 12201
        }, new int[] {
            7, 15
        }, new int[] {
            5, 13
        }, new int[] {
            0, 25
        }), new SkillDef(22110, 2, new int[] {
            12201, 12201
        }, new int[] {
            9, 15
        }, new int[] {
            7, 13
        }, new int[] {
            0, 25
        }), new SkillDef(22201, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            3, 6, 14
        }, new int[] {
            1, 4, 12
        }, new int[] {
            0, 0, 5
        }), new SkillDef(22202, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            4, 7, 15
        }, new int[] {
            2, 5, 13
        }, new int[] {
            0, 0, 25
        }), new SkillDef(22203, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            5, 8, 9
        }, new int[] {
            3, 6, 7
        }, new int[] {
            0, 0, 0
        }), new SkillDef(22204, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            14, 14, 14
        }, new int[] {
            12, 12, 12
        }, new int[] {
            5, 5, 5
        }), new SkillDef(22205, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            14, 14, 15
        }, new int[] {
            12, 12, 13
        }, new int[] {
            5, 5, 25
        }), new SkillDef(22206, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            5, 14, 14
        }, new int[] {
            3, 12, 12
        }, new int[] {
            0, 5, 5
        }), new SkillDef(22207, 3, new int[] {
            12201, 12201, 12201
        }, new int[] {
            8, 14, 14
        }, new int[] {
            6, 12, 12
        }, new int[] {
            0, 5, 5
        }), new SkillDef(22301, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            3, 3, 14, 14
        }, new int[] {
            1, 1, 12, 12
        }, new int[] {
            0, 0, 5, 5
        }), new SkillDef(22302, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            6, 6, 14, 14
        }, new int[] {
            4, 4, 12, 12
        }, new int[] {
            0, 0, 5, 5
        }), new SkillDef(22303, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            14, 14, 14, 14
        }, new int[] {
            12, 12, 12, 12
        }, new int[] {
            5, 5, 5, 5
        }), new SkillDef(22304, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            5, 6, 14, 14
        }, new int[] {
            3, 4, 12, 12
        }, new int[] {
            0, 0, 5, 5
        }), new SkillDef(22305, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            3, 8, 14, 14
        }, new int[] {
            1, 6, 12, 12
        }, new int[] {
            0, 0, 5, 5
        }), new SkillDef(22306, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            3, 3, 3, 9
        }, new int[] {
            1, 1, 1, 7
        }, new int[] {
            0, 0, 0, 0
        }), new SkillDef(22307, 4, new int[] {
            12201, 12201, 12201, 12201
        }, new int[] {
            6, 6, 6, 15
        }, new int[] {
            4, 4, 4, 13
        }, new int[] {
            0, 0, 0, 25
        }), new SkillDef(22401, 5, new int[] {
            12201, 12201, 12201, 12201, 12201
        }, new int[] {
            3, 3, 3, 3, 3
        }, new int[] {
            1, 1, 1, 1, 1
        }, new int[] {
            0, 0, 0, 0, 0
        }), new SkillDef(22402, 5, new int[] {
            12201, 12201, 12201, 12201, 12201
        }, new int[] {
            6, 6, 6, 6, 6
        }, new int[] {
            4, 4, 4, 4, 4
        }, new int[] {
            0, 0, 0, 0, 0
        }), new SkillDef(22403, 5, new int[] {
            12201, 12201, 12201, 12201, 12201
        }, new int[] {
            14, 14, 14, 14, 14
        }, new int[] {
            12, 12, 12, 12, 12
        }, new int[] {
            5, 5, 5, 5, 5
        }), new SkillDef(22404, 5, new int[] {
            12201, 12201, 12201, 12201, 12201
        }, new int[] {
            3, 3, 3, 3, 5
        }, new int[] {
            1, 1, 1, 1, 3
        }, new int[] {
            0, 0, 0, 0, 0
        }), new SkillDef(22405, 5, new int[] {
            12201, 12201, 12201, 12201, 12201
        }, new int[] {
            6, 6, 6, 6, 9
        }, new int[] {
            4, 4, 4, 4, 7
        }, new int[] {
            0, 0, 0, 0, 0
        }), new SkillDef(22406, 5, new int[] {
            12201, 12201, 12201, 12201, 12201
        }, new int[] {
            14, 14, 14, 14, 15
        }, new int[] {
            12, 12, 12, 12, 13
        }, new int[] {
            5, 5, 5, 5, 25
        }), new SkillDef(22501, 6, new int[] {
            12201, 12201, 12201, 12201, 12201, 12201
        }, new int[] {
            5, 14, 14, 14, 14, 14
        }, new int[] {
            3, 12, 12, 12, 12, 12
        }, new int[] {
            0, 5, 5, 5, 5, 5
        }), new SkillDef(22502, 6, new int[] {
            12201, 12201, 12201, 12201, 12201, 12201
        }, new int[] {
            5, 14, 14, 14, 14, 14
        }, new int[] {
            3, 12, 12, 12, 12, 12
        }, new int[] {
            0, 5, 5, 5, 5, 5
        }), new SkillDef(22503, 6, new int[] {
            12201, 12201, 12201, 12201, 12201, 12201
        }, new int[] {
            4, 7, 9, 14, 14, 14
        }, new int[] {
            2, 5, 7, 12, 12, 12
        }, new int[] {
            0, 0, 0, 5, 5, 5
        }), new SkillDef(22504, 6, new int[] {
            12201, 12201, 12201, 12201, 12201, 12201
        }, new int[] {
            14, 14, 14, 14, 14, 14
        }, new int[] {
            12, 12, 12, 12, 12, 12
        }, new int[] {
            5, 5, 5, 5, 5, 5
        }), new SkillDef(22505, 6, new int[] {
            12201, 12201, 12201, 12201, 12201, 12201
        }, new int[] {
            5, 8, 14, 14, 14, 15
        }, new int[] {
            3, 6, 12, 12, 12, 13
        }, new int[] {
            0, 0, 5, 5, 5, 25
        })
    };
    /**
     * Its length sizes doorArchives below, so it must be declared before that field.
     */
    private int doorTypeIds[] = {
        12301, 12302
    };
    /**
     * One slot per doorTypeIds entry (two here). Like effectArchives, this depends on doorTypeIds
     * being initialized first in declaration order.
     */
    public Archive doorArchives[] = new Archive[doorTypeIds.length];
    /**
     * Ids in the same order as entries; enterMap builds each wave from
     * entries[indexOf(cell.linkId, mapIds)], so every wave cell's linkId must be listed here.
     */
    public int mapIds[] = {
        10321, 10322, 10331, 15111, 15121, 15211, 20111, 20211, 20221, 20231, 
        20321, 20411, 25311, 25312, 30111, 30211, 30231, 30311, 30331, 35111, 
        35311, 35312, 35411, 35412, 40111, 40411, 40412, 40611, 40621, 50211, 
        50212, 50311, 50331, 50411, 50511, 55111, 55121, 55411, 55412, 60231, 
        60311, 60431, 65211, 65411, 65412
    };

    // Stage setups: map id, frame id, monster ids and frames, count, width, then monster slots and rows.
    public StageEntry entries[] = { 
        new StageEntry(10321, 6, new int[] {105}, new int[] {10121}, 4, 40, new int[] {0,3}, new int[] {0,4}), 
        new StageEntry(10322, 6, new int[] {105}, new int[] {10121}, 4, 40, new int[] {0,3}, new int[] {0,4}),
        new StageEntry(10331, 4, new int[] {105}, new int[] {10121}, 2, 80, new int[] {0,3}, new int[] {0,4}), 
        new StageEntry(15111, 6, new int[] {103}, new int[] {10103}, 4, 40, new int[] {0,1}, new int[] {0,3}),
        new StageEntry(15121, 6, new int[] {101}, new int[] {10101}, 4, 40, new int[] {0,1}, new int[] {0,3}),
        new StageEntry(15211, 4, new int[] {105}, new int[] {10121}, 2, 80, new int[] {0,1}, new int[] {0,1}), 
        new StageEntry(20111, 6, new int[] {204,206}, new int[] {10111,10132}, 2, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(20211, 8, new int[] {203}, new int[] {10103}, 4, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(20221, 8, new int[] {202}, new int[] {10102}, 4, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(20231, 8, new int[] {201}, new int[] {10101}, 4, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(20321, 6, new int[] {204}, new int[] {10111}, 4, 80, new int[] {0,1,2}, new int[] {0,2,2}),
        new StageEntry(20411, 8, new int[] {206}, new int[] {10132}, 2, 80, new int[] {0,2,4}, new int[] {2,2,2}),
        new StageEntry(25311, 8, new int[] {204}, new int[] {10111}, 1, 60, new int[] {0,1,2}, new int[] {0,2,2}),
        new StageEntry(25312, 8, new int[] {204}, new int[] {10111}, 2, 60, new int[] {0,1,2}, new int[] {0,2,2}),
        new StageEntry(30111, 12, new int[] {302,304}, new int[] {10102,10111}, 2, 60, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(30211, 12, new int[] {305}, new int[] {10121}, 1, 80, new int[] {0,2,4}, new int[] {4,2,2}),
        new StageEntry(30231, 12, new int[] {301,302,303}, new int[] {10101,10102,10103}, 2, 80, new int[] {0,1,2}, new int[] {0,4,4}),
        new StageEntry(30311, 10, new int[] {301,303}, new int[] {10101,10103}, 4, 40, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(30331, 10, new int[] {304}, new int[] {10111}, 2, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(35111, 6, new int[] {305}, new int[] {10121}, 4, 40, new int[] {0,1,2,3}, new int[] {0,1,2,3}),
        new StageEntry(35311, 10, new int[] {301,302,303}, new int[] {10101,10102,10103}, 1, 60, new int[] {0,1,2,3}, new int[] {0,1,3,5}),
        new StageEntry(35312, 10, new int[] {301,302,303}, new int[] {10101,10102,10103}, 2, 60, new int[] {0,1,2,3}, new int[] {0,1,3,5}),
        new StageEntry(35411, 12, new int[] {301,302,303}, new int[] {10101,10102,10103}, 1, 60, new int[] {0,1,2,3}, new int[] {3,2,2,2}),
        new StageEntry(35412, 12, new int[] {301,302,303}, new int[] {10101,10102,10103}, 2, 60, new int[] {0,1,2,3}, new int[] {3,2,2,2}),
        new StageEntry(40111, 3, new int[] {451}, new int[] {10501}, 2, 80, new int[] {0,1}, new int[] {0,3}),
        new StageEntry(40411, 8, new int[] {453}, new int[] {10511}, 1, 80, new int[] {0,1,3,4}, new int[] {0,-1,4,4}),
        new StageEntry(40412, 8, new int[] {453}, new int[] {10511}, 2, 80, new int[] {0,1,3,4}, new int[] {0,-1,4,4}),
        new StageEntry(40611, 4, new int[] {451}, new int[] {10501}, 4, 60, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(40621, 2, new int[] {453}, new int[] {10511}, 4, 60, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(50211, 8, new int[] {506}, new int[] {10132}, 1, 80, new int[] {1,4}, new int[] {-2,4}),
        new StageEntry(50212, 8, new int[] {506}, new int[] {10132}, 2, 80, new int[] {1,4}, new int[] {-2,4}),
        new StageEntry(50311, 8, new int[] {506}, new int[] {10132}, 1, 80, new int[] {0,1}, new int[] {2,4}),
        new StageEntry(50331, 8, new int[] {506}, new int[] {10132}, 2, 80, new int[] {0,1}, new int[] {2,4}),
        new StageEntry(50411, 12, new int[] {501,502,503}, new int[] {10101,10102,10103}, 4, 60, new int[] {0,1,4,5,8,9,12}, new int[] {0,-3,4,-3,4,-3,4}),
        new StageEntry(50511, 18, new int[] {506}, new int[] {10132}, 2, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(55111, 12, new int[] {501,502,503}, new int[] {10101,10102,10103}, 1, 80, new int[] {0,1,6}, new int[] {0,-5,4}),
        new StageEntry(55121, 4, new int[] {506}, new int[] {10132}, 2, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(55411, 24, new int[] {501,502,503}, new int[] {10101,10102,10103}, 1, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(55412, 24, new int[] {501,502,503}, new int[] {10101,10102,10103}, 2, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(60231, 4, new int[] {653}, new int[] {10511}, 2, 80, new int[] {0,1,4}, new int[] {0,0,2}),
        new StageEntry(60311, 6, new int[] {651}, new int[] {10501}, 4, 60, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(60431, 6, new int[] {651}, new int[] {10501}, 2, 80, new int[] {0,1,2}, new int[] {2,0,4}),
        new StageEntry(65211, 4, new int[] {651}, new int[] {10501}, 2, 80, new int[] {0,1,5}, new int[] {0,-3,4}),
        new StageEntry(65411, 6, new int[] {653}, new int[] {10511}, 1, 80, new int[] {0,1}, new int[] {0,1}),
        new StageEntry(65412, 6, new int[] {653}, new int[] {10511}, 2, 80, new int[] {0,1}, new int[] {0,1})
    };
    /**
     * Archives loaded by loadStage, one per equipIds[chapter] entry at the same position; unload
     * clears them.
     */
    public Archive frames[];
    // Ids of the scripts defined below.
    public int scriptIds[] = {
        10101,10211,
        10212,10301,
        15101,10411,
        10412,20101,
        20111,20401,
        20411,20412,
        20413,30101,
        30401,30411,
        30412,40101,
        40801,40811,
        40812,50501,
        50511,50512,
        60101,60601,
        60611,60612 };
    // Each script is an id with the command lines it runs in order.
    public ScriptCommands scripts[] = {
        new ScriptCommands(10101, new String[] {
        		"roleBorn(111,10011,1011,2000,220,2)",
                "gamePend(500)",
                "roleAction(111,1,2)",
                "rolePos(111,200,220)",
                "gamePend(1000)",
                "dialog(1010101)",
                "gamePend(200)",
                "dialog(1010102)",
                "gamePend(500)",
                "roleMoveWin(1)",
                "roleMove(1,180,0,1)",
                "gamePend(500)",
                "dialog(1010103)",
                "gamePend(200)",
                "dialog(1010104)",
                "gamePend(200)",
                "dialog(1010105)",
                "gamePend(200)",
                "dialog(1010106)",
                "gamePend(200)",
                "dialog(1010107)",
                "gamePend(500)",
                "roleState(111,123,1)",
                "roleDone(111)",
                "gamePend(500)",
                "dialog(1010108)",
                "gamePend(500)",
                "roleAction(1,14,1)",
                "gamePend(500)",
                "dialog(1010109)",
                "scriptDone(10101)",
                "gamePend(500)",
                "showGuide(6)"
        }),
        
        new ScriptCommands(10211, new String[] {
                "gamePend(500)",
                "roleMoveWin(1)",
                "roleMove(1,100,0,2)",
                "roleMove(161,150,0,2)",
                "roleMove(111,150,0,2)",
                "roleMove(112,150,0,1)",
                "gamePend(500)",
                "dialog(1021101)",
                "gamePend(200)",
                "dialog(1021102)",
                "gamePend(500)",
                "roleAction(161,14,2)",
                "roleMove(1,0,20,1)",
                "gamePend(500)",
                "dialog(1021103)",
                "gamePend(200)",
                "dialog(1021104)",
                "gamePend(500)",
                "showGuide(9)",
                "battleEndScript(10212)"
            }
        ),
        
        new ScriptCommands(10212, new String[] {
                "gamePend(500)",
                "dialog(1021201)",
                "openGates()"
            }
        ),
        
        new ScriptCommands(10301, new String[] {
                "gamePend(500)",
                "showGuide(7)",
                "scriptDone(10301)"
            }
        ),
        
        new ScriptCommands(15101, new String[] {
                "gamePend(500)",
                "showGuide(16)",
                "scriptDone(15101)"
            }
        ),
        
        new ScriptCommands(10411, new String[] {
                "roleScena(181,0,10412)",
                "gamePend(500)",
                "roleGoal(1,300,280,1)",
                "gamePend(500)",
                "dialog(1041101)",
                "gamePend(200)",
                "dialog(1041102)",
                "gamePend(200)",
                "dialog(1041103)",
                "gamePend(200)",
                "dialog(1041104)",
                "gamePend(200)",
                "dialog(1041105)"
            }
        ),
        
        new ScriptCommands(10412, new String[] {
                "roleBorn(184,10831,1041,600,280,2)",
                "roleBorn(111,10021,1041,600,260,1)",
                "gamePend(500)",
                "dialog(1041201)",
                "gamePend(200)",
                "dialog(1041202)",
                "gamePend(200)",
                "dialog(1041203)",
                "gamePend(200)",
                "dialog(1041204)",
                "gamePend(200)",
                "gamePend(500)",
                "roleState(181,115,1)",
                "gamePend(500)",
                "roleAction(184,10,2)",
                "rolePos(184,460,280)",
                "gamePend(1500)",
                "dialog(1041207)",
                "gamePend(200)",
                "dialog(1041208)",
                "gamePend(200)",
                "dialog(1041209)",
                "gamePend(200)",
                "dialog(1041210)",
                "gamePend(500)",
                "roleAction(1,17,1)",
                "roleAction(1,18,1)",
                "roleAction(1,19,1)",
                "roleAction(1,20,1)",
                "roleAction(1,21,1)",
                "roleAction(1,22,1)",
                "roleAction(1,22,1)",
                "roleAction(1,22,1)",
                "roleAction(1,23,1)",
                "gamePend(500)",
                "dialog(1041211)",
                "gamePend(500)",
                "roleAction(184,7,1)",
                "roleState(1,111,1)",
                "gamePend(500)",
                "dialog(1041212)",
                "gamePend(200)",
                "dialog(1041213)",
                "gamePend(500)",
                "roleAction(111,1,2)",
                "rolePos(111,350,260)",
                "roleMoveWin(111)",
                "rolePosWin(111)",
                "gamePend(500)",
                "dialog(1041214)",
                "gamePend(200)",
                "dialog(1041215)",
                "gamePend(200)",
                "dialog(1041216)",
                "gamePend(200)",
                "dialog(1041217)",
                "gamePend(500)",
                "roleState(184,115,2)",
                "roleAction(111,3,1)",
                "gamePend(500)",
                "roleState(1,1,2)",
                "roleFace(111,2)",
                "gamePend(500)",
                "dialog(1041218)",
                "gamePend(200)",
                "dialog(1041219)",
                "gamePend(200)",
                "dialog(1041220)",
                "gamePend(200)",
                "dialog(1041221)",
                "gamePend(200)",
                "dialog(1041222)",
                "gamePend(200)",
                "dialog(1041223)",
                "gamePend(200)",
                "dialog(1041224)",
                "gamePend(200)",
                "dialog(1041225)",
                "gamePend(200)",
                "dialog(1041226)",
                "gamePend(200)",
                "dialog(1041227)",
                "gamePend(200)",
                "dialog(1041228)",
                "gamePend(500)",
                "roleState(111,123,1)",
                "roleDone(111)",
                "roleMoveWin(1)",
                "rolePosWin(1)",
                "returnHome(10000)",
                "gamePend(500)" 
            }
        ),
        
        new ScriptCommands(20101, new String[] {
                "mapSteady()",
                "gamePend(500)",
                "roleMoveWin(1)",
                "roleMove(1,90,0,1)",
                "gamePend(500)",
                "dialog(2010101)",
                "scriptDone(20101)"
            }
        ),
        
        new ScriptCommands(20111, new String[] {
                "gamePend(500)",
                "dialog(2011101)",
                "gamePend(200)",
                "dialog(2011102)",
                "gamePend(200)",
                "dialog(2011103)",
                "gamePend(200)",
                "dialog(2011104)",
                "gamePend(200)",
                "dialog(2011105)",
                "gamePend(200)",
                "dialog(2011106)",
                "gamePend(200)",
                "dialog(2011107)",
                "gamePend(200)"
            }
        ),
        
        new ScriptCommands(20401, new String[] {
                "mapSteady()"
            }
        ),
        
        new ScriptCommands(20411, new String[] {
                "gamePend(500)",
                "roleGoal(1,400,250,1)",
                "gamePend(500)",
                "dialog(2041101)",
                "gamePend(200)",
                "dialog(2041102)",
                "gamePend(200)",
                "dialog(2041103)",
                "gamePend(200)",
                "dialog(2041110)",
                "roleScena(282,0,20412)"
            }
        ),
        
        new ScriptCommands(20412, new String[] {
                "gamePend(500)",
                "dialog(2041201)",
                "gamePend(200)",
                "dialog(2041202)",
                "gamePend(500)",
                "roleState(282,115,1)"
            }
        ),
        
        new ScriptCommands(20413, new String[] {
                "shutGates()",
                "gamePend(500)",
                "dialog(2041301)",
                "gamePend(200)",
                "dialog(2041302)",
                "gamePend(500)",
                "returnHome(10000)"
            }
        ),
        
        new ScriptCommands(30101, new String[] {
                "gamePend(500)",
                "dialog(3010101)",
                "gamePend(500)",
                "roleMove(351,150,0,1)",
                "gamePend(500)",
                "dialog(3010102)",
                "gamePend(200)",
                "dialog(3010103)",
                "gamePend(200)",
                "dialog(3010104)",
                "scriptDone(30101)"
            }
        ),
        
        new ScriptCommands(30401, new String[] {
                "mapSteady()"
            }
        ),
        
        new ScriptCommands(30411, new String[] {
                "gamePend(500)",
                "roleGoal(1,750,250,1)",
                "gamePend(500)",
                "dialog(3041101)",
                "gamePend(200)",
                "dialog(3041102)",
                "gamePend(200)",
                "dialog(3041103)",
                "gamePend(200)",
                "dialog(3041104)",
                "roleScena(381,0,30412)"
            }
        ),
        
        new ScriptCommands(30412, new String[] {
                "roleBorn(311,10011,3041,2000,220,1)",
                "gamePend(500)",
                "dialog(3041201)",
                "gamePend(500)",
                "roleAction(1,23,1)",
                "roleState(381,7,1)",
                "gamePend(500)",
                "roleFace(1,2)",
                "gamePend(500)",
                "roleAction(311,1,2)",
                "rolePos(311,700,220)",
                "gamePend(500)",
                "dialog(3041301)",
                "gamePend(200)",
                "dialog(3041302)",
                "gamePend(200)",
                "dialog(3041303)",
                "gamePend(200)",
                "dialog(3041304)",
                "gamePend(200)",
                "dialog(3041305)",
                "gamePend(200)",
                "dialog(3041306)",
                "gamePend(200)",
                "dialog(3041307)",
                "gamePend(200)",
                "dialog(3041308)",
                "gamePend(200)",
                "dialog(3041309)",
                "gamePend(200)",
                "dialog(3041310)",
                "gamePend(500)",
                "roleState(311,123,1)",
                "roleDone(311)",
                "gamePend(500)",
                "dialog(3041311)",
                "gamePend(500)",
                "returnHome(10000)"
            }
        ),
        
        new ScriptCommands(40101, new String[] {
                "gamePend(500)",
                "roleMoveWin(1)",
                "roleMove(1,90,0,1)",
                "dialog(4010101)",
                "scriptDone(40101)"
            }
        ),
        
        new ScriptCommands(40801, new String[] {
                "mapSteady()"
            }
        ),
        
        new ScriptCommands(40811, new String[] {
                "gamePend(500)",
                "roleGoal(1,500,250,1)",
                "gamePend(500)",
                "dialog(4081101)",
                "gamePend(200)",
                "dialog(4081102)",
                "gamePend(1000)",
                "dialog(4081103)",
                "gamePend(200)",
                "dialog(4081104)",
                "gamePend(200)",
                "dialog(4081105)",
                "gamePend(500)",
                "roleState(411,123,1)",
                "roleDone(411)",
                "gamePend(500)",
                "roleBorn(411,10011,4081,2000,250,1)",
                "dialog(4081106)",
                "gamePend(1000)",
                "roleAction(411,1,2)",
                "rolePos(411,400,250)",
                "gamePend(500)",
                "roleFace(1,2)",
                "gamePend(500)",
                "dialog(4081107)",
                "gamePend(200)",
                "dialog(4081108)",
                "gamePend(200)",
                "dialog(4081109)",
                "gamePend(200)",
                "dialog(4081110)",
                "gamePend(200)",
                "dialog(4081111)",
                "gamePend(200)",
                "dialog(4081112)",
                "gamePend(200)",
                "dialog(4081113)",
                "gamePend(200)",
                "dialog(4081114)",
                "gamePend(200)",
                "dialog(4081115)",
                "gamePend(200)",
                "dialog(4081116)",
                "gamePend(200)",
                "dialog(4081117)",
                "gamePend(200)",
                "dialog(4081118)",
                "gamePend(200)",
                "dialog(4081119)",
                "gamePend(200)",
                "dialog(4081120)",
                "gamePend(200)",
                "dialog(4081121)",
                "gamePend(200)",
                "dialog(4081122)",
                "gamePend(200)",
                "dialog(4081123)",
                "gamePend(500)",
                "roleState(411,123,1)",
                "roleDone(411)",
                "battleEndScript(40812)"
            }
        ),
        
        new ScriptCommands(40812, new String[] {
                "gamePend(500)",
                "dialog(4081201)",
                "returnHome(10000)"
            }
        ),
        
        new ScriptCommands(50501, new String[] {
                "mapSteady()"
            }
        ),
        
        new ScriptCommands(50511, new String[] {
                "gamePend(500)",
                "roleGoal(1,700,250,1)",
                "gamePend(500)",
                "dialog(5051101)",
                "gamePend(200)",
                "dialog(5051102)",
                "gamePend(200)",
                "dialog(5051103)"
            }
        ),
        
        new ScriptCommands(50512, new String[] {
                "shutGates()", 
                "gamePend(500)",
                "dialog(5051201)",
                "gamePend(200)",
                "dialog(5051202)",
                "returnHome(10000)"
            }
        ),
        
        new ScriptCommands(60101, new String[] {
                "gamePend(500)",
                "roleMoveWin(1)",
                "roleMove(1,160,0,1)",
                "dialog(6010101)",
                "scriptDone(60101)"
            }
        ),
        
        new ScriptCommands(60601, new String[] {
                "roleBorn(684,10831,6061,2000,260,2)",
                "mapSteady()"
            }
        ),
        
        new ScriptCommands(60611, new String[] {
            	"roleBorn(611,10011,6061,2000,250,1)",
                "gamePend(500)",
                "dialog(6061101)",
                "gamePend(200)",
                "dialog(6061102)",
                "gamePend(500)",
                "roleGoal(1,800,220,1)",
                "gamePend(200)",
                "dialog(6061103)",
                "gamePend(500)",
                "roleAction(684,10,2)",
                "rolePos(684,940,260)",
                "gamePend(1500)",
                "dialog(6061104)",
                "gamePend(200)",
                "dialog(6061105)",
                "gamePend(200)",
                "dialog(6061106)",
                "gamePend(500)",
                "roleAction(611,1,2)",
                "rolePos(611,800,260)",
                "gamePend(500)",
                "dialog(6061107)",
                "gamePend(200)",
                "dialog(6061108)",
                "gamePend(200)",
                "dialog(6061109)",
                "gamePend(200)",
                "dialog(6061110)",
                "gamePend(200)",
                "dialog(6061111)",
                "gamePend(200)",
                "dialog(6061112)",
                "gamePend(500)",
                "roleState(611,123,1)",
                "roleDone(611)",
                "gamePend(500)",
                "dialog(6061113)",
                "gamePend(200)",
                "dialog(6061114)",
                "gamePend(200)",
                "dialog(6061115)",
                "battleEndScript(60612)"
            }
        ),
        
        new ScriptCommands(60612, new String[] {
                "gamePend(500)",
                "dialog(6061201)",
                "returnHome(10000)"
            }
        )
    };
    // Ids of the dialog lines the scripts refer to.
    public int dialogIds[] = { 
        1010101, 1010102, 1010103,
        1010104, 1010105, 1010106,
        1010107, 1010108, 1010109,
        1021101, 1021102, 1021103,
        1021104, 1021201, 1041101,
        1041102, 1041103, 1041104,
        1041105, 1041201, 1041202,
        1041203, 1041204, 1041207,
        1041208, 1041209, 1041210,
        1041211, 1041212, 1041213,
        1041214, 1041215, 1041216,
        1041217, 1041218, 1041219,
        1041220, 1041221, 1041222,
        1041223, 1041224, 1041225,
        1041226, 1041227, 1041228,
        2010101, 2011101, 2011102,
        2011103, 2011104, 2011105,
        2011106, 2011107, 2041101,
        2041102, 2041103, 2041104,
        2041110, 2041201, 2041202,
        2041301, 2041302, 3010101,
        3010102, 3010103, 3010104,
        3041101, 3041102, 3041103,
        3041104, 3041201, 3041301,
        3041302, 3041303, 3041304,
        3041305, 3041306, 3041307,
        3041308, 3041309, 3041310,
        3041311, 4010101, 4081101,
        4081102, 4081103, 4081104,
        4081105, 4081106, 4081107,
        4081108, 4081109, 4081110,
        4081111, 4081112, 4081113,
        4081114, 4081115, 4081116,
        4081117, 4081118, 4081119,
        4081120, 4081121, 4081122,
        4081123, 4081201, 5051101,
        5051102, 5051103, 5051201,
        5051202, 6010101, 6061101,
        6061102, 6061103, 6061104,
        6061105, 6061106, 6061107,
        6061108, 6061109, 6061110,
        6061111, 6061112, 6061113,
        6061114, 6061115, 6061201
    };


	public int chapter;

	public int stage;

	public Archive[] dialogLines;

	// Story dialogue: line id, text, id of the speaking character (0 when nobody speaks)
	public DialogLine[] storyLines = { new DialogLine(1010101, "Elder: Luca, Luca!", 10011), new DialogLine(1010102, "Luca: I\u2019m coming!", 10001),
			new DialogLine(1010103, "Elder: Are you feeling\nblue in your brother\nRogad\u2019s room?", 10011),
			new DialogLine(1010104, "Luca: Yes.But I never\nbelieve that Rogad ran\naway without killing\nGloom Dragon.",
					10001),
			new DialogLine(1010105,
					"Elder:Don\u2019t think\nthatagain.We just\nreceived an alert\u2013The\narmy of Chimera Man\nand Megalith Monster \nhas set out for here.\nThe villagers are\ngoing to take refuge\nin the cave.Come on,\ngo with them.Don\u2019t be\ndetected by the\nmonsters.",
					10011),
			new DialogLine(1010106, "Luca: We did it again!\nOur village\u2019 name \nshould be changed to \nFleeing Village?",
					10001),
			new DialogLine(1010107,
					"Elder: No, it is\nstrategic shift. Don\u2019t\nact rashly. I know you\nare outstanding, but\nyou have to think of\nour villagers.They are\nweak and not able to \ndeal with the monsters\n.Now I\u2019m going to help\nthem withdraw, you\u2019d\nbetter go together. \nI\u2019m going first!",
					10011), new DialogLine(1010108, "Luca:Well, I know. You\nchattered so much.", 10001),
			new DialogLine(1010109,
					"Luca: Gloom Dragon is\nso hateful. It always\nattacks human together\nwith the monsters. My\nbrother Rogad is the\nbest magic apprentice.\nHe wanted to kill\nGloom Dragon but was\nmissing. As some of\nvillagers think that\nhe fled, they despise\nme as well and treat\nme as the coward\u2019s\nbrother. This time I\nwant to fight a fine\nbattle to let the\nvillagers see!",
					10001), new DialogLine(1021101, "Chimera Man:Ha-ha,\nhereis an idiot not\nfleeing!", 10501),
			new DialogLine(1021102, "Luca: Ha-ha, here is\naself-righteous yellow\n cat!", 10001),
			new DialogLine(1021103, "Luca: Goddamn! You are\nsneak-raiding me!", 10001),
			new DialogLine(1021104, "Chimera Man: You act\nquick,but the power of\nhuman cannot withstand\nour beast!", 10501),
			new DialogLine(1021201,
					"Luca:More monsters are\napproaching our\nvillage.Killing them\nis not enough,the key\nof the fight is\nbeating the head of\nthem!",
					10001), new DialogLine(1041101, "Maneating Flower King:\nIt's you that stop\nourarmy advancing?", 10801),
			new DialogLine(1041102, "Luca:Yes, it\u2019s me. You\nlook not normal!", 10001),
			new DialogLine(1041103, "Maneating Flower King:\nHa-ha, you are right.\nOf course, I\u2019m not \nnormal!", 10801),
			new DialogLine(1041104, "Luca: You seem ugly!", 10001),
			new DialogLine(1041105, "Maneating Flower King:\nGoddamn, I want to\neatall of your\nvillagers!", 10801),
			new DialogLine(1041201,
					"Maneating Flower King:\nBut I have to go. Our\nhead Gloom Dragon\nwould take care of you\n.He is the strongest\nof the world. Facing\nhim you would die a\nterrible death.",
					10801), new DialogLine(1041202, "Luca: Gloom Dragon? Is\nhe the Head of your\ngloomy forces? He is\nhere?", 10001),
			new DialogLine(1041203, "Maneating Flower King:\nYes. Are you afraid?", 10801),
			new DialogLine(1041204,
					"Luca:No.Where is Gloom\nDragon? I just want to\nask him how he has\ndealt with my brother?", 10001),
			new DialogLine(1041205, "Maneating Flower King:\nStop. Gloom Dragon is\ncoming!", 10801),
			new DialogLine(1041206, "Welcome Gloom Dragon\nto come to stage!!!", 10801),
			new DialogLine(1041207, "Gloom Dragon: Guy,\nyou are so arrogant.A\ntrue strong man never\nacts this way.", 10831),
			new DialogLine(1041208, "Luca: Gloom Dragon, I\ndid not expect to meet\nyou here. Where is my\nbrother!", 10001),
			new DialogLine(1041209, "Gloom Dragon: Who is\nyour brother? Is he my\n fan.", 10831),
			new DialogLine(1041210, "Luca: My brother Rogad\ndidn\u2019t kill you. This\ntime I\u2019ll do it for\nhim!",
					10001),
			new DialogLine(1041211,
					"Gloom Dragon: You are\ntalking about Rogad...\nhe disappeared long\nbefore. He is your\nbrother? Taste my\nlightning!",
					10831), new DialogLine(1041212, "Luca: Oh, I have to\ncontinue to fight...", 10001),
			new DialogLine(1041213, "Gloom Dragon: Damn to\ndeath, weak human!", 10831),
			new DialogLine(1041214, "Mystic Wizard: Don\u2019t\nattempt to pass by!", 10021),
			new DialogLine(1041217, "Gloom Dragon: Don\u2019t\nattempt to pass by!", 10831),
			new DialogLine(1041218,
					"Mystic Wizard:Luca,are\nyou fine? You want to\nfight against Gloom\nDragon by yourself?\nRogad told me you are\na brave man. He is\nright.",
					10021), new DialogLine(1041219, "Luca: Do you know my\nbrother?", 10001),
			new DialogLine(1041220,
					"Mystic Wizard:Yes, he\nis my friend. We\u2019ve\never researched on\nancient magic together\nand challenged Gloom\nDragon.",
					10021),
			new DialogLine(1041221,
					"Luca: But do you know\nwhat\u2019s the matter with\nmy brother? Someone\nsaid he was dead, and\nsomeone said he fled.\nI believe neither!",
					10001),
			new DialogLine(1041222, "Mystic Wizard: He is\nstill alive and He\nnever fled.But for\nnowhe cannot meet you.",
					10021), new DialogLine(1041223, "Luca: why?", 10001),
			new DialogLine(1041224,
					"Mystic Wizard: We were\nworking on an ancient\nmagic which your\nbrother want to use to\ndestroy Gloom Dragon.\nBut he failed and was\nalmost killed by Gloom\nDragon. Finally he\ndefended himself using\nall of his magic but\nalso got stuck.",
					10021), new DialogLine(1041225, "Luca: How could it be\nlike this? Could we\nsave my brother?", 10001),
			new DialogLine(1041226,
					"Mystic Wizard: Yes, I\ncan. After that, Rogad\nfound that his magic\ndidn\u2019t work very well\nbecause he didn\u2019t\nhave a key artifact\u2013\nSwordof Creation\navailable.The God of\nCreation created the\nworld using that sword\n.And the magic needs\nthat sword to \nstrengthen it\u2019s power.\nNow Sword of Creation\nis hold by Sea Dragon\u2013\nthe head of Aquatic\nMonster. But Icannot\nseize back the sword\nbecause my magic\ndoesn\u2019t work in the\nwater...",
					10021),
			new DialogLine(1041227, "Luca: I must go to\nseize back the sword,\nkill Gloom Dragon and\nsave my brother!",
					10001),
			new DialogLine(1041228,
					"Mystic Wizard:OK.Try\nto get to Lava Hole \nearlier after getting\nthe sword.I would save\nyour brother together\n with you!",
					10021),
			new DialogLine(2010101,
					"Luca: Thanks to the \nGill Herb given by \nMystic Wizard, I will \nbe able to breathe in \nthe water. I will get the Sword of Creation ASAP!",
					10001), new DialogLine(2011101, "Lizard Man\uff1aWho are you!", 10502),
			new DialogLine(2011102, "Luca: So big lizard.", 10001), new DialogLine(2011103, "Lizard Man\uff1aGet away!", 10502),
			new DialogLine(2011104,
					"Luca: I hate the \ncreatures like you in \nthe water. I come here\njust to seize back \nSword of Creation!",
					10001),
			new DialogLine(2011105, "Lizard Man\uff1aBefore you get the sword you must kill me first. It is impossible!",
					10502), new DialogLine(2011106, "Luca: OK. Let me taste the meat of lizard.", 10001),
			new DialogLine(2011107, "Lizard Man\uff1aYou have to take care of yourself first!", 10502),
			new DialogLine(2041101, "Sea Dragon\uff1aWhy are you making trouble in my domain?", 10811),
			new DialogLine(2041102, "Luca: I need the Sword of Creation. You have to give it to me.", 10001),
			new DialogLine(2041103, "Sea Dragon\uff1aYou are so rash.That sword is the treasure of our \naquatic race!", 10811),
			new DialogLine(2041104, "Luca: You are totally wrong?", 10001),
			new DialogLine(2041110, "Luca:We\u2019d better fight right now!", 10001),
			new DialogLine(2041201, "Sea Dragon\uff1aOK. Good \nluck!", 10811),
			new DialogLine(2041202, "Luca: You want to bite\n me?", 10001),
			new DialogLine(2041301,
					"Sword of Creation \u2013 Itis said that the great God created the \nuniverse using the \nsword. The God beat \nGloom Dragon and \nsealed it on the \nseabed. The God threw \nSword of Creation into\nthe sea before he died\n.So the sword has been\nguarded by aquatic \nrace.",
					0),
			new DialogLine(2041302,
					"Luca: Ha-ha, got Sword of Creation. I can go to Lava Hole to find Mystic Wizard and save my brother together \nwith him!",
					10001),
			new DialogLine(3010101, "Luca: So many beasts \nare going to attach \nour village, I must \nfight against first.",
					10001), new DialogLine(3010102, "Chimera Man:I can kill this guy to warm up.", 10501),
			new DialogLine(3010103,
					"Luca: I wouldn\u2019t let \nyou kill our villagers.Let\u2019s have a fight, \nI can\u2019t wait!", 10001),
			new DialogLine(3010104, " Chimera Man: No more nonsense!", 10501),
			new DialogLine(3041101,
					"Maneating Flower King: It was lucky you \nsurvived. This time \nI\u2019m coming with my men for revenge!",
					10801),
			new DialogLine(3041102, "Luca: You are still \nboasting. Don\u2019t forgetyou were beaten last \ntime!", 10001),
			new DialogLine(3041103,
					"Maneating Flower King: Don\u2019t expect me to be careless again. This time I must kill you!", 10801),
			new DialogLine(3041104, "Luca: Really?", 10001),
			new DialogLine(3041201, "Luca:Sword of Creation,give me strength!", 10001),
			new DialogLine(3041301,
					"Elder\uff1aLuca, where did you go? Where did you get Sword of Creation from the aquatic race?", 10011),
			new DialogLine(3041302, "Luca: Elder, I want to find my brother!", 10001),
			new DialogLine(3041303,
					"Elder\uff1aRogad has been \nmissing for so long \ntime. Where would you \ngo to find him?", 10011),
			new DialogLine(3041304, "Luca: I can do it withthis Sword of Creation", 10001),
			new DialogLine(3041305,
					"Elder\uff1aLuca, what\u2019s \nwrong with you? You \nhave to return Sword \nof Creation to aquatic race else they would be angry!",
					10011),
			new DialogLine(3041306, "Luca: No. I\u2019m going to save my brother with this sword. I have to go!", 10001),
			new DialogLine(3041307, "Elder\uff1aLuca, take care of you!", 10011),
			new DialogLine(3041308, "Luca: Elder, you just stay here to wait for good news!", 10001),
			new DialogLine(3041309, "Elder\uff1aI\u2019m afraid you \nwould get into trouble", 10011),
			new DialogLine(3041310, "Luca: OK. Trust me.", 10001),
			new DialogLine(3041311, "Luca: Strange if I do not run around!", 10001),
			new DialogLine(4010101,
					"Luca:This is Lava Hole.Mystic Wizard let me give Sword of Creation\nto him here. I have tofind him ASAP and then save my brother\ntogether.",
					10001),
			new DialogLine(4081101,
					"Mystic Wizard: Luca, \nwell done. Give me \nSword of Creation. \nLet\u2019s save your \nbrother.", 10021),
			new DialogLine(4081102, "Luca: Well, here you \nare. Let\u2019s go!", 10001),
			new DialogLine(4081103, "Mystic Wizard: Ha-ha, I\u2019ve got it! You are \nso stupid!", 10021),
			new DialogLine(4081104, "Luca: What\u2019s the \nmatter?!", 10001),
			new DialogLine(4081105,
					"Mystic Wizard: You \nwould know the truth \nonly if you survive \nHell Demon at the \ncenter of Lava Hole. \nHa-ha!",
					10021),
			new DialogLine(4081106, "Luca: He ran away with the sword.Have I been  cheated by him? But where is my brother?",
					10001), new DialogLine(4081107, "Elder: Luca, where is Sword of Creation?", 10011),
			new DialogLine(4081108, "Luca: I gave it to \nMystic Wizard. Then he ran away with it!", 10001),
			new DialogLine(4081109,
					"Elder:I\u2019m late! Mystic Wizard is full of \nguile. What your \nbrother has been doing would affect human \nand even the fate of\n the universe!",
					10011),
			new DialogLine(4081110,
					"Luca: I have asked youabout my brother again and again. But you \nnever told me the \ntruth!", 10001),
			new DialogLine(4081111,
					"Elder: I was wrong. I shouldn\u2019t have taught your brother the magic. If not, he wouldn\u2019t have changed to a bad guy and you wouldn\u2019t \nhave got into trouble...",
					10011), new DialogLine(4081112, "Luca:Elder,what happe-ned to my brother?", 10001),
			new DialogLine(4081113,
					"Elder: Rogad had been researching on taboo \nancient magic and got great strength.Then he went to challenge \nGloom Dragon. But \nsuddenly he got mad by\n chance and claimed to kill all the being in the universe!",
					10011), new DialogLine(4081114, "Luca: Why did he want to do that...", 10001),
			new DialogLine(4081115,
					"Elder: In fact Mystic Wizard is the \nembodiment of your \nbrother. With Sword of\nCreation he would lose control of himself. \nBut he has Sword of \nCreation available \nonly.To counterbalance\nthe sword, God had \ncreated Genesis Grail!\nHe put both Sword of \nCreation and Genesis \nGrail on the seabed \ntogether. Only Genesis\nGrail can restrain \nSword of Creation. Go \nto the seabed and get \nback Genesis Grail. \nUse it to save the \nworld!",
					10011),
			new DialogLine(4081116,
					"Luca:I\u2019m going to find\nGenesis Grail now.\nAlso I have to find \nMystic Wizard to find \nout the truth!",
					10001), new DialogLine(4081117, "Hell Demon: Wow!", 10821), new DialogLine(4081118, "Elder:It\u2019s Hell Demon?", 10011),
			new DialogLine(4081119, "Luca: Elder, keep away. Let me deal with it!", 10001),
			new DialogLine(4081120, "Elder: OK, guy...", 10011),
			new DialogLine(4081121, "Luca:Leave here or you have to deal with \nHell Demon!", 10001),
			new DialogLine(4081122,
					"Elder:You should go to the seabed to find \nGenesis Grail now and \nthen meet me in the \ncenter of Lava Hole. \nSee you!",
					10011), new DialogLine(4081123, "Hell Demon: Wow!", 10821),
			new DialogLine(4081201,
					"Luca: I have been \ncheated of Sword of \nCreation. I have to \nfind Genesis Grail and\nthen find the truth!",
					10001), new DialogLine(5051101, "Sea Dragon: Damn! \nSurrender Sword of \nCreation!", 10811),
			new DialogLine(5051102, "Luca: But you need to surrender Genesis \nGrail to me first!", 10001),
			new DialogLine(5051103, "Sea Dragon:Do you wantboth Sword of Creation and Genesis Grail?", 10811),
			new DialogLine(5051201,
					"Genesis Grail \u2013 It is said that God filled \nout Genesis Grail with\nhis blood before he \ndied. He made every \nrace drink his blood \nto let them have \nwisdom. Genesis Grail\nand Sword of Creation\nwork jointly to secure\npeace and stability of\nthe universe.",
					0),
			new DialogLine(5051202,
					"Luca: Finally I got \nGenesis Grail. It\u2019s \ntime to go back Lava \nHole and find the \ntruth!", 10001),
			new DialogLine(6010101,
					"Luca: I have already \nowned Genesis Grail. \nI must fight into the\ncenter of Lava Hole \nand find the truth of\nmy brother.",
					10001), new DialogLine(6061101, "Ha-ha! I have got the power to change \neverything!", 0),
			new DialogLine(6061102, "Luca: Sounds like my \nbrother!", 10001),
			new DialogLine(6061103,
					"Gloom Dragon: My pure brother, I appreciate you for you helped me get the power to \ndestroy the universe.",
					10831), new DialogLine(6061104, "Gloom Dragon: You must\nbe puzzled, Luca!", 10831),
			new DialogLine(6061105, "Luca: My brother, are \nyou Gloom Dragon?", 10001),
			new DialogLine(6061106,
					"Gloom Dragon: In fact Mystic Wizard is the \nembodiment of me. In \nthe beginning, I had \nno ability of breaking\nthe defending of sea. It\u2019s you that help me seize Sword of \nCreation. Now I have\ngot mega-power so that\nI will renew the \nuniverse soon!",
					10831), new DialogLine(6061107, "Elder: Rogad, We meet again.", 10011),
			new DialogLine(6061108, "Gloom Dragon: Go to \nhell.", 10831),
			new DialogLine(6061109, "Elder: I just want to ask you a question-why\ndo you want to destroy\nthe universe?",
					10011),
			new DialogLine(6061110,
					"Gloom Dragon: I just \nwant to make the \nuniverse into chaos \nagain. I have not been\nthe insignificant \nRogad in the past. I\nhave beat Gloom Dragon\nand sucked all its \npower and spirit with \nmy magic. Now I am the\ncombination of Gloom\nDragon and Rogad. I\nwant to get the \nuniverse back to chaos",
					10831),
			new DialogLine(6061111,
					"Elder: The mission to secure peace and \nstability of the \nuniverse is assigned \nto you.", 10011),
			new DialogLine(6061112, "See you!.", 10011),
			new DialogLine(6061113, "Gloom Dragon: Luca,\nlet\u2019s destroy the \nuniverse and make it\ninto chaos!", 10831),
			new DialogLine(6061114, "Luca:No, you must not do this way any longer", 10001),
			new DialogLine(6061115,
					"Gloom Dragon: You want to stop me? We must \nmake the universe into\nchaos. Since you are \nso simple, you should\ndisappear with the\nuniverse!",
					10831), new DialogLine(6061201, "Luca:Sorry,my brother. I must stop you.", 10001) };

	private int dialogCursor;

	public int currentDialogIdx;

	public int dialogShowTime;

	public int dialogDisplayPos;

	private int dialogLineIndex;

	/**
	 * Per layer, the number of the background image file mp<id>.png; the layer's bgFrames run from
	 * this id upward.
	 */
	private int[] bgImageIds;

	/**
	 * Per layer, the image cut into backImages; 0 means enterMap cuts none for that layer.
	 */
	private int[] fgImageIds;

	public int[] backMapIds;

	/**
	 * Per layer, the tile columns of the background image; with bgRows it sizes bgFrames and
	 * bgImages, and fgCols with fgRows does the same for backTiles and backImages.
	 */
	private int[] bgCols;

	private int[] fgCols;

	private MapCell[][] entriesA;

	private MapCell[][] entriesB;

	/**
	 * Second cell section of each layer's data file; enterMap resolves its decor and animated
	 * entries, update plays their animations and render paints them behind the entities.
	 */
	public MapCell[][] backEntries;

	/**
	 * Last cell section of each layer's data file; its animated cells are updated every frame and
	 * painted after the entities when no screen overlay is on.
	 */
	private MapCell[][] decorations;

	private int[] bgRows;

	private int[] fgRows;

	/**
	 * Map ids per chapter; each becomes one layer, in this order, for every per-layer array. Ids
	 * whose last two digits are 50 or less form the main path and must come first, buildMapLayout
	 * hangs the rest off them, and id 101 is read from 0101.dmp.
	 */
	public int[][] levelStageIds = { { 101, 102, 103, 104, 151,
			152 }, { 201, 202, 203, 204, 251, 252,
					253 }, { 301, 302, 303, 304, 351, 352, 353,
							354 }, { 401, 402, 403, 404, 405, 406, 407,
									408 }, { 501, 502, 503, 504, 505, 551, 552, 553, 554 }, {
											601, 602, 603, 604, 605,
											606, 651, 652, 653, 654 }
	};

	private int[][] levelDifficulty = { { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/**
	 * Position in levelStageIds[game.chapter] of the active map. loadStageData and unload also use
	 * it as their loop counter, leaving it equal to the layer count until enterMap sets it again.
	 */
	private int currentLayer;

	/**
	 * Group states per layer, sized from the file's group count and all 0 at load; enterMap makes
	 * entityStates point at the active layer's array, so states written through entityStates
	 * survive leaving and re-entering that map.
	 */
	private int[][] groupFlagSets;

	// Ids of the characters that speak in the story dialogue
	public int[] effectCodes = { 10001, 10011, 10021, 10101, 10102, 10103, 10111, 10121, 10132, 10501, 10502, 10511,
			10801, 10811, 10821, 10831 };

	public int screenWidth;

	public int screenHeight;

	/**
	 * Map id of the active layer; update starts script currentStage * 100 + 1 when scriptIds lists
	 * it, so map 101 starts 10101.
	 */
	public int currentStage;

	public boolean pauseGame;

	/**
	 * Per layer, the cell count of the first section (enemies2); backCounts, entityCounts,
	 * effectCounts and decorationCounts size the other sections the same way.
	 */
	public int[] actorCounts;

	/**
	 * Per layer and group, how many wave cells follow the group's leader and marker in the
	 * entities section.
	 */
	public int[][] groupWaveCounts;

	public int[][] defenseGrid;

	/**
	 * Groups of the active layer, rebuilt by enterMap from the entities section. A group's state
	 * is 0 before it is triggered, 2 while actors of it live and 3 once none remain, as set in
	 * resolveCollision and spawnEffects.
	 */
	public MapGroup[] groups;

	public int hudY;

	public int fxOffsetX;

	public int fxOffsetY;

	public int healthBarOffsetY;

	public int healthBarY;

	public int healthBarHeight;

	public int healthBarColor;

	public int heroX;

	public int heroY;

	public int offsetX;

	public int offsetY;

	public int stepX;

	public int stepY;

	public int jumpHeight;

	public int jumpCounter;

	public int collisionBoxX;

	public int collisionBoxY;

	public int collisionBoxW;

	public int collisionBoxH;

	public int scrollLeft;

	public int scrollTop;

	public int scrollRight;

	public int scrollBottom;

	public int scrollDistance;

	private int backMapRange;

	private int backMapOffset;

	/**
	 * Per layer, frame ids bgImageIds + 0, + 1 and so on; render finds a front tile's image by
	 * looking its frame id up here.
	 */
	private int[][] bgFrames;

	/**
	 * Saved map objects of the active layer (its effectGrid row); update turns them back into
	 * Enemy mobs after an entry, and the portal code in resolveCollision fills the row when the
	 * player leaves.
	 */
	private MapCell[] currentEntities;

	private MapCell[][] decorEntries;

	/**
	 * Last horizontal facing (1 or 2) seen by the camera code; a turn from one to the other can
	 * start the bounce limit in updateCamera.
	 */
	private int animFrame;

	/**
	 * Last vertical facing (3 or 4) seen by the camera code, used for cameraY the way animFrame is
	 * used for cameraX.
	 */
	private int animSpeed;

	/**
	 * cameraX at the start of the current horizontal camera step, the base the bounce limit is
	 * measured from.
	 */
	private int shakeTimer;

	/**
	 * Camera target worked out in the current step before the bounce limit is applied; endY is the
	 * vertical counterpart.
	 */
	private int endX;

	private int endY;

	private int bounce;

	/**
	 * While true, cameraX moves at most bounceLimit pixels per camera step toward endX; it clears
	 * once the camera has arrived.
	 */
	private boolean bounceX;

	private boolean bounceY;

	private int scrollCount;

	/**
	 * Square work grid of map ids built by buildMapLayout, 2n - 1 cells a side for n maps, 0 for
	 * an empty cell; tryLinkMaps reads it to find a free neighbour.
	 */
	private int[][] eventTable;

	/**
	 * Map ids in the row-major order of localGrid; a position here is also the row of that map in
	 * enemyTable.
	 */
	private int[] localIds;

	private int[] mapBuffer;

	private int[] fontArray;

	public Model[] models;

	private int[][] fgFrames;

	/**
	 * Side (1 right, 2 down, 3 left, 4 up) of the last link tryLinkMaps tried, read by
	 * buildMapLayout to step its grid cursor; buildBoardImage reuses it as scratch for icon
	 * actions.
	 */
	private int eventTimer;

	/**
	 * Per layer, true once enterMap has finished with it; buildBoardImage shows such maps as
	 * finished, and skill cells spawn only on the entry before it is set.
	 */
	public boolean[] explored;

	private int[][] stageEvents;

	/**
	 * Per layer, the column count of frontMap, backMap and decorMap; layerHeights holds the row
	 * count.
	 */
	private int[] layerWidths;

	private int[][] eventGrid;

	private Image fadeImage;

	/**
	 * Archive of overview-map icons, loaded by the constructor and used through minimapIcons.
	 */
	private Archive mapArchive;

	private MidiPlayer bgm;

	public int menuCursor;

	public int currentIndex;

	public int animationFrameCounter;

	public boolean navigable;

	public int startType;

	public boolean selected;

	public int[] groupCounts;

	public boolean isFullScreen;

	public int dialogX;

	public int dialogWidth;

	public int dialogTextHeight;

	public int dialogLineHeight;

	public boolean winFlag;

	public boolean battleCompleted;

	private boolean fadeActive;

	/**
	 * Set by update once it has handled an unspawned entriesC cell and cleared by enterMap;
	 * resolveCollision triggers groups only while it is true, so groups fire only after update has
	 * met such a cell on this entry.
	 */
	private boolean layerDirty;

	public int levelTime;

	public int maxLevelTime;

	public int pauseTime;

	public MidiPlayer bgmSound;

	private int[] stageX;

	private int[] stageY;

	private int[] nextVillageIds;

	private int[] treasureBoxRange;

	private int[] specialBoxes;

	private int[] specialHidden;

	private int[][] tileGrid;

	private int[][] collisionGrid;

	private int[] layerOffsets;

	private int[] layerHeights;

	/**
	 * Per layer, rows by columns of tile values from the data file. render draws a front tile
	 * whose value % 1000 is 1 to 500 from bgImages and 501 to 800 from backImages, and skips
	 * values of 0 or less.
	 */
	private int[][][] frontMap;

	/**
	 * Drawn only while hasTarget is true, for each tile whose value % 1000 is above 0, always from
	 * backImages.
	 */
	private int[][][] backMap;

	/**
	 * Drawn last among the tile grids, from decorImages, for values whose % 1000 is above 800, and
	 * only with no screen overlay on.
	 */
	private int[][][] decorMap;

	/**
	 * Id of the image last cut into bgImages; enterMap recuts only when the layer's bgImageIds
	 * differs, and loadStageData resets it to 0.
	 */
	private int loadedBgId;

	private int fgCollision;

	/**
	 * Tiles of cellPxW by cellPxH cut row by row from the layer's fgImageIds image, at the same
	 * positions as the frame ids in backTiles.
	 */
	private Image[] backImages;

	/**
	 * Tiles cut row by row from the layer's background image, at the same positions as the frame
	 * ids in bgFrames.
	 */
	private Image[] bgImages;

	public boolean loadingBar;

	public int loadingFlag;

	public MidiPlayer effectSound;

	public MidiPlayer menuSound;

	public int volume;

	public int currentBGMIdx;

	public boolean vibrationEnabled;

	public long startTime;

	public long pauseStartTime;
    public int bonusSeconds = 150;
    public int elapsedTime = 2;
    public int maxCombo = 10;
    public int gold = 12;
    public int experience = 4;
    public int cellWidth = 80;
    public int attackPower = 68;
    public int defensePower = 38;
    /**
     * Horizontal inset from each side of a wave's spawn area; labelPad is the vertical inset. An
     * area at x 100 and 200 wide spawns actors between x 112 and 288.
     */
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
    /**
     * Width of the box around a dying actor or a saved object inside which spawnEffects and the
     * portal save scatter new mobs; frameHeight is the box height.
     */
    public int deaths = 50;
    public int frameHeight = 50;
    // Normal speeds and delays of the characters; GameCanvas divides them by timeDivisor during
    // the speed-up phase and writes them back to the hero and the monsters afterwards.
    public int playerSpeedX = 12;
    public int playerSpeedY = 4;
    public int enemySpeedX = 12;
    public int enemySpeedY = 4;
    public int animDelay = 80;
    public int moveDelay = 68;
    public int hitDelay = 38;
    /**
     * Size of the box, centred on a dying actor and clipped to the map, in which hit-effect and
     * boss-drop mobs appear.
     */
    private int hitWidth = 80;
    private int hitHeight = 80;
    /**
     * Param values for hit-effect mobs, row game.chapter / 3, so chapters 0 to 2 use row 0 and 3
     * to 5 row 1. spawnEffects gives the first half of a row state 13 and the rest state 14, so
     * row 0 makes three mobs of each.
     */
    private int[][] animFrames = {{8, 8, 8, 25, 25, 25}, {15, 15, 15, 15, 60, 60, 60, 60},
        {25, 25, 25, 25, 100, 100, 100, 100}, {50, 50, 50, 50, 125, 125, 125, 125}};
    /**
     * Horizontal distance kept between the followed node and the camera edge it faces; cameraLeadY
     * is the vertical one. The constructor sets both again to the same values.
     */
    public int cameraLeadX = 160;
    private int cameraLeadY = 180;
    private int[] backCounts;
    private int[] effectCounts;
    private int[] decorationCounts;
    /**
     * First cell section of each layer's data file; its animated cells are painted behind the
     * entities until spawned.
     */
    private MapCell[][] enemies2;
    /**
     * Fourth cell section of each layer, consumed by enterMap in a fixed order into blockers and
     * groups.
     */
    public MapCell[][] entities;
    /**
     * Largest change of cameraX or cameraY per camera step once the followed node has turned
     * round.
     */
    private int bounceLimit = 10;
    private MapCell[] extraCells;
    /**
     * Cleared at the start of update; if nothing sets it during the frame, update zeroes the shake
     * offsets and ends flashing.
     */
    public boolean changed;
    /**
     * Pixel size of one overview-map cell; minimapBorder is the gap between two cells.
     */
    public int minimapCellW = 18;
    public int minimapCellH = 18;
    public int minimapBorder = 4;
    public boolean flashing;
    public int flashColor = 0;
    public int textY = 28;
    private boolean needRefresh;
    public Animation menuView;
    /**
     * Tile size in pixels, used both for drawing tiles and for cutting images into them.
     */
    private int cellPxW = 24;
    private int cellPxH = 24;
    private int[][] backTiles;
    /**
     * While true, render draws the cursor animations and the back tiles, enemies are hit only in
     * loadProgress 3 and then only through two screen-high 60-pixel strips at cursorX - 160 and
     * cursorX + 100, and a blocked player passes inside those strips when loadProgress is 3 or
     * autoPlay is on; enterMap clears it.
     */
    public boolean hasTarget;
    /**
     * With hasTarget and autoPlay, picks whether cursorView, pendingScreen or the first entity
     * whose typeId % 100 is 85 is drawn, and at which point of render; 3 also widens hit detection
     * to the screen height.
     */
    public int loadProgress;
    public Animation cursorView;
    public Animation pendingScreen;
    public int cursorX;
    public int cursorY;
    public boolean autoPlay;
    public long lastTickMillis = 3000;

    /**
     * Builds the two object pools, the 101 draw slots and the archives that do not depend on the
     * chapter; per-chapter data waits for loadStage. cameraW and cameraH are the viewport size
     * used by the camera clamps and by render's visible tile count.
     */
    public GameData(GameCanvas game, int cameraW, int cameraH) {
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

	this.cameraW = cameraW;
	this.cameraH = cameraH;

	this.bulletArray = null;

	this.enemies = null;
	this.bulletArray = new Bullet[50];

	for (int idx = 0; idx < this.bulletArray.length; idx++) {
	    this.bulletArray[idx] = new Bullet(this.game, this);
	}

	// actors lists the live Bullet objects; update, the hit tests and the group checks walk it
	// with first() and next().
	this.actors = new Inventory(this.bulletArray);

	this.enemies = new Enemy[50];

	for (int idx = 0; idx < this.enemies.length; idx++) {
	    this.enemies[idx] = new Enemy(this.game, this);
	}

	// currentScene lists the live Enemy objects: map objects, portals and effect mobs spawned by
	// update and spawnEffects.
	this.currentScene = new Inventory(this.enemies);
	this.cameraX = 0;
	this.cameraY = 0;
	this.cursorX2 = 0;
	this.cursorY2 = 0;
	this.cameraLeadX = 160;
	this.cameraLeadY = 180;
	this.viewOffsetX = 0;
	this.viewOffsetY = 0;
	// 101 draw slots. Slot 0 is kept for the hero (loadStage puts it there, addNode starts at 1
	// and clearNodes keeps it), and the filled slots must stay contiguous from 0 because sortSlots
	// stops at the first null.
	this.entities2 = new Entity[101];

	this.entityOrder = new int[this.entities2.length];

	// -1 marks the end of entityOrder for every loop that walks it.
	for (int idx = 0; idx < this.entityOrder.length; idx++) {
	    this.entityOrder[idx] = -1;
	}

	this.sortKeys = new int[this.entities2.length];

	for (int idx = 0; idx < this.sortKeys.length; idx++) {
	    this.sortKeys[idx] = -1;
	}

	// A failed archive load is only printed, so later code may find null entries in
	// effectArchives, doorArchives or mapArchive.
	try {
	    for (int idx = 0; idx < this.defaultTiles.length; idx++) {
		// For id 12201 this loads resourcePath + "mp12201.anu"; doorTypeIds below follow the same
		// pattern.
		String path = this.game.resourcePath + "mp" + this.defaultTiles[idx] + ".anu";
		this.effectArchives[idx] = Archive.load(path, false, ResourceLoader.getInstance());
	    }

	    for (int idx = 0; idx < this.doorTypeIds.length; idx++) {
		String path = this.game.resourcePath + "mp" + this.doorTypeIds[idx] + ".anu";
		this.doorArchives[idx] = Archive.load(path, false, ResourceLoader.getInstance());
	    }

	    this.mapArchive = Archive.load(this.game.resourcePath + "map.anu", false, ResourceLoader.getInstance());
	    // Overview-map icons; buildBoardImage picks their frames by action number.
	    this.minimapIcons = new Animation(this.mapArchive, 0, 0);
	} catch (Exception ex) {
	    System.out.println("Exception: " + ex);
	    ex.printStackTrace();
	}
    }

    /**
     * The caller sets the mob's fields, calls spawn and then addNode, the order every spawning
     * site here follows.
     */
    public final Enemy obtainMob() {
	return (Enemy) this.currentScene.obtain();
    }

    /**
     * Frees the enemy's draw slot by moving the last filled entities2 slot into it, so the filled
     * slots stay contiguous, then rebuilds the order and returns the enemy to its pool.
     * enemy.drawIndex must come from a sortSlots call made after the last change to entities2.
     */
    public final void releaseMob(Enemy enemy) {
	int idx;

	// find the last occupied draw slot
	for (idx = 0; idx < this.entityOrder.length; ++idx) {
	    if (this.entityOrder[idx] == -1) {
		--idx;
		break;
	    }
	}

	// idx is the last position of entityOrder before the -1, which equals the highest filled
	// entities2 index. Example: slots 0 to 4 filled and the enemy in slot 2, so slot 4 moves into
	// 2 and slot 4 becomes null.
	if (idx == this.entityOrder[enemy.drawIndex]) {
	    this.entities2[idx] = null;
	} else {
	    this.entities2[this.entityOrder[enemy.drawIndex]] = null;
	    this.entities2[this.entityOrder[enemy.drawIndex]] = this.entities2[idx];
	    this.entities2[idx] = null;
	}

	this.sortSlots();
	enemy.reset();
	this.currentScene.release(enemy);
    }

    private Bullet obtainBullet() {
	return (Bullet) this.actors.obtain();
    }

    /**
     * Same slot compaction as releaseMob; attacker is cleared so the pooled object holds no
     * reference to the actor that last hit it.
     */
    public final void releaseBullet(Bullet bullet) {
	int idx;

	// find the last occupied draw slot
	for (idx = 0; idx < this.entityOrder.length; ++idx) {
	    if (this.entityOrder[idx] == -1) {
		--idx;
		break;
	    }
	}

	if (idx == this.entityOrder[bullet.drawIndex]) {
	    this.entities2[idx] = null;
	} else {
	    this.entities2[this.entityOrder[bullet.drawIndex]] = null;
	    this.entities2[this.entityOrder[bullet.drawIndex]] = this.entities2[idx];
	    this.entities2[idx] = null;
	}

	this.sortSlots();
	bullet.attacker = null;
	bullet.release();
	this.actors.release(bullet);
    }

    /**
     * Runs one frame only while the hero is alive: hero, then actors, then currentScene, then the
     * cursor animations, then the map cells of the active layer. Unspawned entriesC cells become
     * actors or mobs here, and the cells saved for this layer come back as mobs.
     */
    public final void update(long delta) {
	this.changed = false;
	if (this.hero.alive) {
	    this.hero.update(delta);

	    Entity entity;
	    for (entity = this.actors.first(); entity != null; entity = entity.next()) {
		entity.update(delta);
	    }

	    for (entity = this.currentScene.first(); entity != null; entity = entity.next()) {
		entity.update(delta);
	    }

	    // Advanced only while hasTarget, the same condition under which render draws them.
	    if (this.hasTarget) {
		this.cursorView.update();
		this.pendingScreen.update();
	    }

	    if (!this.changed) {
		if (this.viewOffsetX != 0) {
		    this.viewOffsetX = 0;
		}

		if (this.viewOffsetY != 0) {
		    this.viewOffsetY = 0;
		}

		if (this.flashing) {
		    this.flashing = false;
		}
	    }

	    // A combo ends once hintDelayMs milliseconds have passed since the last hit. The best
	    // combo is recorded first, then the counter goes back to 1, not 0.
	    if (this.game.comboCount > 1 && System.currentTimeMillis() - this.game.lastInputMs > this.game.hintDelayMs) {
		if (this.game.bestCombo < this.game.comboCount) {
		    this.game.bestCombo = this.game.comboCount;
		}

		this.game.comboCount = 1;
	    }

	    MapCell[] cells;
	    int idx;
	    // Animated cells (ids 12001 to 12100) of the first section keep playing while unspawned;
	    // enemies2 is null only before loadStage or after unload.
	    if (this.enemies2 != null) {
		cells = this.enemies2[this.currentLayer];

		for (idx = 0; idx < this.actorCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned && isAnimatedId(cells[idx].typeId)) {
			cells[idx].anim.update();
		    }
		}
	    }

	    if (this.backEntries != null) {
		cells = this.backEntries[this.currentLayer];

		for (idx = 0; idx < this.backCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned && isAnimatedId(cells[idx].typeId)) {
			cells[idx].anim.update();
		    }
		}
	    }

	    if (this.entriesC != null) {
		cells = this.entriesC[this.currentLayer];

		for (idx = 0; idx < this.entityCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned) {
			// Actor cells (10001 to 12000) become Bullet actors; the typeId also selects the
			// effectCodes entry, and enterMap has already turned the cell's linkId into
			// monsterSlot.
			if (isActorId(cells[idx].typeId)) {
			    // Splits an actor id into base and variant by its last digit. For example, id 20413
			    // gives baseId 20411 and index 2.
			    int baseId = cells[idx].typeId - cells[idx].typeId % 10 + 1;
			    int index = cells[idx].typeId % 10 - 1;
			    Bullet bullet = this.obtainBullet();
			    bullet.variant = index;
			    bullet.effectIndex = indexOf(cells[idx].typeId, this.effectCodes);
			    // Actors stand at the bottom centre of their cell: x 100, width 40, y 200, height
			    // 60 puts the actor at 120, 260.
			    bullet.spawn(cells[idx].monsterSlot, indexOf(baseId, this.equipIds[this.game.chapter]), cells[idx].x + cells[idx].width / 2, cells[idx].y + cells[idx].height);

			    // The actor joins the group whose leader cell has the same groupId; with no match
			    // the group field is not set here.
			    for (int groupIdx = 0; groupIdx < this.groups.length; groupIdx++) {
				if (this.groups[groupIdx].leader.groupId == cells[idx].groupId) {
				    bullet.group = this.groups[groupIdx];
				    break;
				}
			    }

			    this.addNode((Entity) bullet);
			    // Marking the cell spawned keeps later frames from spawning it again until
			    // enterMap resets the flags.
			    cells[idx].spawned = true;
			} else {
			    Enemy enemy;
			    // Skill cells (12201 to 12300) spawn an Enemy with behavior 0; enterMap put the
			    // defaultTiles position in slot and the skillIds position in monsterSlot.
			    if (isSkillId(cells[idx].typeId)) {
				enemy = this.obtainMob();
				enemy.behavior = 0;
				enemy.groupId = cells[idx].groupId;
				enemy.spawn(cells[idx].typeId, cells[idx].monsterSlot, cells[idx].slot, cells[idx].x + cells[idx].width / 2, cells[idx].y + cells[idx].height);
				this.addNode((Entity) enemy);
				cells[idx].spawned = true;
			    } else if (isDoorId(cells[idx].typeId)) {
				enemy = this.obtainMob();
				// Door cells store a 1-based skill number in groupId, so groupId 1 becomes
				// skillIndex 0.
				enemy.skillIndex = cells[idx].groupId - 1;
				enemy.spawn(cells[idx].typeId, cells[idx].monsterSlot, cells[idx].slot, cells[idx].x + cells[idx].width / 2, cells[idx].y + cells[idx].height);
				this.addNode((Entity) enemy);
				cells[idx].spawned = true;
			    }
			}

			// These flags are set for every unspawned cell in this layer, even one that matches
			// neither actor, skill nor door ids and so stays unspawned.
			this.layerDirty = true;
			this.needRefresh = true;
		    }
		}
	    }

	    // Cells saved when the player last left this map through a portal are restored as mobs,
	    // the saved frame as state and variant as clip slot, with monsterSlot -1; the loop stops
	    // at the first cell already marked spawned.
	    for (idx = 0; idx < this.currentEntities.length && !this.currentEntities[idx].spawned; ++idx) {
		Enemy mob = this.obtainMob();
		mob.behavior = this.currentEntities[idx].behavior;
		mob.state = this.currentEntities[idx].frame;
		mob.groupId = this.currentEntities[idx].groupId;
		mob.spawn(this.currentEntities[idx].typeId, -1, this.currentEntities[idx].variant, this.currentEntities[idx].x, this.currentEntities[idx].y);
		this.addNode((Entity) mob);
		this.currentEntities[idx].spawned = true;
	    }

	    if (this.decorations != null) {
		cells = this.decorations[this.currentLayer];

		for (idx = 0; idx < this.decorationCounts[this.currentLayer]; ++idx) {
		    if (!cells[idx].spawned && isAnimatedId(cells[idx].typeId)) {
			cells[idx].anim.update();
		    }
		}
	    }

	    // needRefresh was set while spawning entriesC cells. The entry script id is currentStage *
	    // 100 + 1, so map 103 starts 10301, while map 102 starts nothing because scriptIds has no
	    // 10201.
	    if (this.needRefresh) {
		this.needRefresh = false;
		if (indexOf(this.currentStage * 100 + 1, this.scriptIds) >= 0) {
		    this.game.startEvent(this.currentStage * 100 + 1);
		}

		this.sortSlots();
	    }
	}
    }

    /**
     * Draws one frame in layers: front tiles, then (with a target) a cursor animation and back
     * tiles, the animated cells of the first two sections, full-screen overlays, entities in
     * entityOrder, and last the decor tiles and decoration cells when no overlay is on. Only tiles
     * inside the camera plus a one-tile margin are visited. Any exception is printed and ends
     * drawing for this frame at that point.
     */
    public final void render(Graphics graphics) {
	try {
	    int startCol;
	    // Start one column left of the camera's column so a partly visible tile is drawn: cameraX
	    // 100 with 24-pixel tiles gives 100 / 24 - 1 = 3, clamped at 0.
	    if ((startCol = this.cameraX / this.cellPxW - 1) < 0) {
		startCol = 0;
	    }

	    int startRow;
	    if ((startRow = this.cameraY / this.cellPxH - 1) < 0) {
		startRow = 0;
	    }

	    // Columns to draw: cameraW / 24 + 2, plus one when cameraW is not a multiple of 24, so 240
	    // gives 12 and 250 gives 13.
	    int visibleCols = this.cameraW / this.cellPxW + 2;
	    if (this.cameraW % this.cellPxW > 0) {
		++visibleCols;
	    }

	    int visibleRows = this.cameraH / this.cellPxH + 2;
	    if (this.cameraH % this.cellPxH > 0) {
		++visibleRows;
	    }

	    // a tile value holds the transform above 100000 and the frame id below it
	    int row;
	    int col;
	    int tile;
	    // Both loops also stop at the layer's row and column counts, so a camera near the right or
	    // bottom edge reads no cell outside the grid.
	    for (row = startRow; row < startRow + visibleRows && row < this.layerHeights[this.currentLayer]; ++row) {
		for (col = startCol; col < startCol + visibleCols && col < this.layerWidths[this.currentLayer]; ++col) {
		    if ((tile = this.frontMap[this.currentLayer][row][col]) > 0) {
			// Frame ids whose last three digits are 1 to 500 come from the background image and
			// 501 to 800 from the second image; tile 100305 with bgImageIds 301 draws bgImages[4]
			// with Draw.transforms[1].
			if (tile % 1000 < 501) {
			    int imageIdx = indexOf(tile % 100000, this.bgFrames[this.currentLayer]);
			    // viewOffsetX and viewOffsetY act as a shake offset added to every screen position;
			    // update resets them to 0 when nothing changed.
			    Draw.drawImage(graphics, this.bgImages[imageIdx], col * this.cellPxW - this.cameraX + this.viewOffsetX, row * this.cellPxH - this.cameraY + this.viewOffsetY, 20, Draw.transforms[tile / 100000]);
			} else if (tile % 1000 < 801) {
			    int imageIdx = indexOf(tile % 100000, this.backTiles[this.currentLayer]);
			    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so each tile is placed by
			    // its top-left corner.
			    Draw.drawImage(graphics, this.backImages[imageIdx], col * this.cellPxW - this.cameraX + this.viewOffsetX, row * this.cellPxH - this.cameraY + this.viewOffsetY, 20, Draw.transforms[tile / 100000]);
			}
		    }
		}
	    }

	    // With a target, loadProgress 1 draws the first entity whose typeId % 100 is 85 here,
	    // under the back tiles; loadProgress 2 and 3 draw cursorView action 10 at cursorX, cursorY
	    // instead; other values draw neither.
	    if (this.hasTarget) {
		if (this.loadProgress != 2 && this.loadProgress != 3) {
		    if (this.loadProgress == 1) {
			for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
			    if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.flashOn && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
				this.entities2[this.entityOrder[row]].draw(graphics, this.cameraX, this.cameraY);
				break;
			    }
			}
		    }
		} else {
		    this.cursorView.setAction(10, false, true);
		    this.cursorView.paint(graphics, this.cursorX - this.cameraX + this.viewOffsetX, this.cursorY - this.cameraY + this.viewOffsetY);
		}

		for (row = startRow; row < startRow + visibleRows && row < this.layerHeights[this.currentLayer]; ++row) {
		    for (col = startCol; col < startCol + visibleCols && col < this.layerWidths[this.currentLayer]; ++col) {
			// Back tiles skip values whose % 1000 is 0 and always use backImages, whatever the
			// frame range.
			if ((tile = this.backMap[this.currentLayer][row][col]) % 1000 > 0) {
			    int imageIdx = indexOf(tile % 100000, this.backTiles[this.currentLayer]);
			    Draw.drawImage(graphics, this.backImages[imageIdx], col * this.cellPxW - this.cameraX + this.viewOffsetX, row * this.cellPxH - this.cameraY + this.viewOffsetY, 20, Draw.transforms[tile / 100000]);
			}
		    }
		}

		// pendingScreen action 11 goes over the back tiles at the same cursor point.
		if (this.loadProgress == 2 || this.loadProgress == 3) {
		    this.pendingScreen.setAction(11, false, true);
		    this.pendingScreen.paint(graphics, this.cursorX - this.cameraX + this.viewOffsetX, this.cursorY - this.cameraY + this.viewOffsetY);
		}
	    }

	    MapCell[] cells;
	    if (this.enemies2 != null) {
		cells = this.enemies2[this.currentLayer];

		for (row = 0; row < this.actorCounts[this.currentLayer]; ++row) {
		    // Only unspawned, non-decor animated cells are painted, anchored at the bottom centre
		    // of the cell like spawned actors.
		    if (!cells[row].spawned && !isDecorId(cells[row].typeId) && isAnimatedId(cells[row].typeId)) {
			cells[row].anim.paint(graphics, cells[row].x + cells[row].width / 2 - this.cameraX + this.viewOffsetX, cells[row].y + cells[row].height - this.cameraY + this.viewOffsetY);
		    }
		}
	    }

	    if (this.backEntries != null) {
		cells = this.backEntries[this.currentLayer];

		for (row = 0; row < this.backCounts[this.currentLayer]; ++row) {
		    if (!cells[row].spawned && !isDecorId(cells[row].typeId) && isAnimatedId(cells[row].typeId)) {
			cells[row].anim.paint(graphics, cells[row].x + cells[row].width / 2 - this.cameraX + this.viewOffsetX, cells[row].y + cells[row].height - this.cameraY + this.viewOffsetY);
		    }
		}
	    }

	    // Overlays fill the whole screen after tiles and cells; entities drawn later appear above
	    // the fill unless isBehindOverlay() makes them skipped.
	    if (this.game.blackout) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.screenW, GameCanvas.screenH);
		this.game.menuButtons.setAction(87, false, true);
		this.game.menuButtons.paint(graphics, GameCanvas.centerX, GameCanvas.centerY);
	    }

	    if (this.game.flashOn) {
		graphics.setColor(this.game.flashColor);
		graphics.fillRect(0, 0, GameCanvas.screenW, GameCanvas.screenH);
	    }

	    if (this.flashing) {
		graphics.setColor(this.flashColor);
		graphics.fillRect(0, 0, GameCanvas.screenW, GameCanvas.screenH);
	    }

	    // While an overlay is on and a target exists, the target entity or cursorView is drawn
	    // again above the fill so it stays visible.
	    if ((this.game.blackout || this.game.flashOn || this.flashing) && this.hasTarget) {
		if (this.loadProgress != 2 && this.loadProgress != 3) {
		    for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
			if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.flashOn && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
			    this.entities2[this.entityOrder[row]].draw(graphics, this.cameraX, this.cameraY);
			    break;
			}
		    }
		} else {
		    this.cursorView.setAction(10, false, true);
		    this.cursorView.paint(graphics, this.cursorX - this.cameraX + this.viewOffsetX, this.cursorY - this.cameraY + this.viewOffsetY);
		}
	    }

	    // With loadProgress 3 or autoPlay, the target entity is drawn before the other entities,
	    // so they cover it.
	    if (this.hasTarget && (this.loadProgress == 3 || this.autoPlay)) {
		for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
		    if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.flashOn && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
			this.entities2[this.entityOrder[row]].draw(graphics, this.cameraX, this.cameraY);
			break;
		    }
		}
	    }

	    // Every other entity is drawn in entityOrder, ascending by posY, so an entity lower on
	    // screen covers one above it; with an overlay on, entities whose isBehindOverlay() is true
	    // are skipped.
	    for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
		if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.flashOn && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 != 85) {
		    this.entities2[this.entityOrder[row]].draw(graphics, this.cameraX, this.cameraY);
		}
	    }

	    // With loadProgress 2 and no autoPlay the target entity is drawn after the others, on top
	    // of them.
	    if (this.hasTarget && this.loadProgress == 2 && !this.autoPlay) {
		for (row = 0; row < this.entityOrder.length && this.entityOrder[row] != -1; ++row) {
		    if (this.entities2[this.entityOrder[row]] != null && (!this.game.blackout && !this.game.flashOn && !this.flashing || !this.entities2[this.entityOrder[row]].isBehindOverlay()) && this.entities2[this.entityOrder[row]].typeId % 100 == 85) {
			this.entities2[this.entityOrder[row]].draw(graphics, this.cameraX, this.cameraY);
			break;
		    }
		}
	    }

	    // Decor tiles and decoration cells come last, over the entities, and only while no overlay
	    // is on.
	    if (!this.game.blackout && !this.game.flashOn && !this.flashing) {
		for (row = startRow; row < startRow + visibleRows && row < this.layerHeights[this.currentLayer]; ++row) {
		    for (col = startCol; col < startCol + visibleCols && col < this.layerWidths[this.currentLayer]; ++col) {
			if ((tile = this.decorMap[this.currentLayer][row][col]) % 1000 > 800) {
			    int imageIdx = indexOf(tile % 100000, this.decorIndex);
			    Draw.drawImage(graphics, this.decorImages[imageIdx], col * this.cellPxW - this.cameraX + this.viewOffsetX, row * this.cellPxH - this.cameraY + this.viewOffsetY, 20, Draw.transforms[tile / 100000]);
			}
		    }
		}

		if (this.decorations != null) {
		    cells = this.decorations[this.currentLayer];

		    for (row = 0; row < this.decorationCounts[this.currentLayer]; ++row) {
			// Unlike the first two sections, decoration cells are painted whether they are spawned
			// or not.
			if (!isDecorId(cells[row].typeId) && isAnimatedId(cells[row].typeId)) {
			    cells[row].anim.paint(graphics, cells[row].x + cells[row].width / 2 - this.cameraX + this.viewOffsetX, cells[row].y + cells[row].height - this.cameraY + this.viewOffsetY);
			}
		    }
		}
	    }

	} catch (Exception ex) {
	    System.out.println("Exception: " + ex);
	    ex.printStackTrace();
	}
    }

    /**
     * Frees the chapter's images, layer cell arrays and archives, then loads the logo and quest
     * archives used after a stage. It walks levelStageIds[game.chapter], so game.chapter must
     * still name the chapter loadStage built, and it leaves currentLayer equal to that chapter's
     * layer count.
     */
    public final void unload() {
	for (int idx = 0; idx < this.decorImages.length; idx++) {
	    this.decorImages[idx] = null;
	}

	this.decorImages = null;
	// Each System.gc() call follows a group of releases so the VM can reclaim that memory before
	// the next step.
	System.gc();
	int stageIdx = this.game.chapter;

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
	// tileCache and spriteCache belong to GameCanvas and are dropped on every unload.
	this.game.tileCache = null;
	this.game.spriteCache = null;
	System.gc();
	// The shared stageCache is dropped only for worlds 1, 2, 8 and 9, counted from one, which is
	// chapter 0, 1, 7 and 8.
	if (this.game.chapter + 1 == 1 || this.game.chapter + 1 == 2 || this.game.chapter + 1 == 8 || this.game.chapter + 1 == 9) {
	    GameCanvas.stageCache = null;
	    System.gc();
	}

	// A load failure is printed and stops the remaining assignments in this block.
	try {
	    this.game.logoArchive = Archive.load(this.game.resourcePath + "logo.anu", false, ResourceLoader.getInstance());
	    this.game.logoFront = new Animation(this.game.logoArchive, 0, 0);
	    this.game.logoBack = new Animation(this.game.logoArchive, 1, 0);
	    this.game.logoLeft = new Animation(this.game.logoArchive, 2, 0);
	    this.game.logoRight = new Animation(this.game.logoArchive, 3, 0);
	    this.game.logoFlash = new Animation(this.game.logoArchive, 15, 0);
	    this.game.questArchive = Archive.load(this.game.resourcePath + "quest.anu", false, ResourceLoader.getInstance());
	    this.game.questFront = new Animation(this.game.questArchive, 0, 0);
	    this.game.questMid = new Animation(this.game.questArchive, 0, 0);
	    this.game.questBack = new Animation(this.game.questArchive, 0, 0);
	    new Animation(this.game.questArchive, 0, 0);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

    }
    /**
     * Per layer, the map's pixel size read from its data file; enterMap copies it to mapMaxX and
     * mapMaxY, the camera's outer bounds.
     */
    private int[] mapWidths;
    private int[] mapHeights;
    public int viewX;
    public int viewY;
    public int viewMode;
    public boolean viewLocked;
    /**
     * Per layer, how many leading cells of the entities section enterMap turns into blockers.
     */
    public int[] blockerCounts;
    private MapCell[] cellBuffer;
    /**
     * Per layer, 12 door slots, three for each side 1 right, 2 down, 3 left, 4 up; slot k holds k
     * + 1 when the layer has a door cell with that linkId, else 0. tryLinkMaps zeroes a side's
     * three slots once it links that side.
     */
    private int[][] linkTable;
    /**
     * Link ids 23001 upward, two per link; enterMap treats a door whose linkId is above 23000 as
     * linked and finds its position here.
     */
    private int[] bonusTiles;
    /**
     * Exit data per link end: links[2p] belongs to the first map of pair p and links[2p + 1] to
     * the second, each naming the other end's map and id.
     */
    public MapLink[] links;
    public int scrollTimer;
    public boolean battleSuccess;
    public int[] pendingEvents;
    public boolean hasWonBefore;
    public boolean stageCleared;
    private int readCursorB;

    /**
     * Builds the stage for game.chapter and advances game.loadTarget through 10..100,
     * copying the previous value into loadCurrent before each step. Any exception is printed and
     * swallowed, so a failed load leaves loadTarget at the last step reached and the fields
     * partly built.
     */
    public final void loadStage() {
        try {
            int stage = this.game.chapter;
            // Number of maps (layers) in this chapter; it sizes every per-layer array.
            int length = this.levelStageIds[stage].length;
            // release menu resources before loading the stage
            this.game.loadCurrent = 0;
            this.game.loadTarget = 10;
            this.game.menuImages = null;
            this.game.menuFrames = null;
            this.game.menuIcons = null;
            this.game.menuTexts = null;
            this.game.menuOffsets = null;
            this.game.menuAnimations = null;
            System.gc();
            this.game.panelIds = null;
            this.game.panelTypes = null;
            System.gc();
            this.game.panelX = null;
            this.game.panelY = null;
            this.game.panelWidths = null;
            this.game.panelHeights = null;
            System.gc();
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 20;
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 30;
            // Per-stage tables index by chapter, so their first dimension must cover every
            // playable level.
            this.animationSprites = new Archive[this.animationIds[stage].length];
            for (int idx = 0; idx < this.animationIds[stage].length; idx++) {
                // Zero ids are skipped and leave a null slot.
                if (this.animationIds[stage][idx] > 0) {
                    String str = new StringBuffer().append(this.game.resourcePath).append("mp").append(this.animationIds[stage][idx]).append(".anu").toString();
                    this.animationSprites[idx] = Archive.load(str, false, ResourceLoader.getInstance());
                }
            }
            this.frames = new Archive[this.equipIds[stage].length];
            for (int idx = 0; idx < this.equipIds[stage].length; idx++) {
                if (this.equipCounts[stage][idx] < 2) {
                    String str = new StringBuffer().append(this.game.resourcePath).append("mp").append(this.equipIds[stage][idx]).append(".anu").toString();
                    this.frames[idx] = Archive.load(str, false, ResourceLoader.getInstance());
                }
            }
            this.menuView = new Animation(this.game.addArchive, 2, 0);
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 40;
            this.currentLayer = 0;
            // One row per layer; loadStageData sizes each row from that layer's group count.
            this.groupFlagSets = new int[length][];
            // Every layer starts with an empty saved-object row, so the first entry into a map
            // restores nothing.
            this.effectGrid = new MapCell[length][0];
            this.stageCleared = false;
            this.game.clearedCount = 0;
            this.game.totalBattles = 0;
            this.game.monsterLimit = 0;
            this.game.monsterCount = 0;
            this.game.hitCount = 0;
            this.game.killCount = 0;
            this.game.bestCombo = 0;
            this.game.comboHits = 0;
            this.game.totalGrade = 0;
            this.game.scoreGrades = new int[5];
            this.pendingEvents = new int[20];
            // Hard mode pins the enemy level to 2; otherwise enemyLevel is left as GameCanvas had
            // it.
            if (this.game.hardMode) {
                this.game.enemyLevel = 2;
                this.game.enemyLevelMax = 2;
            }
            this.game.cheatHold = false;
            this.game.autoMode = false;
            this.game.ready = false;
            this.game.comboPopup = false;
            this.hasWonBefore = false;
            // active must be true for resolveCollision to trigger groups.
            this.active = true;
            this.battleSuccess = false;
            this.decorIndex = null;
            // 100 slots for distinct decor ids across the chapter; once all are used,
            // loadStageData records no further ids.
            this.decorIndex = new int[100];
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 50;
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
            this.explored = null;
            this.explored = new boolean[length];
            this.localIds = null;
            this.localIds = new int[length];
            this.enemyTable = null;
            // Per grid map: [0] map id, [1] grid row, [2] grid column, [3] display state, filled
            // by buildMapLayout and updated by buildBoardImage.
            this.enemyTable = new int[length][4];
            // Must run before the image loop, which reads the decorIndex it fills, and before
            // buildMapLayout, which reads linkTable and entriesC.
            this.loadStageData();

            // image names are zero-padded to five digits
            this.decorImages = new Image[this.decorIndex.length];
            // Stops at the first empty slot; decorIndex is filled from the front, so every
            // recorded id is loaded.
            for (int idx = 0; idx < this.decorIndex.length && this.decorIndex[idx] > 0; idx++) {
                String str = "";
                // Id 812 becomes mp00812.png and 5 becomes mp00005.png; ids of 10000 or more get
                // no padding.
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

            // buildMapLayout must come before enterMap, because enterMap calls buildBoardImage,
            // which needs localGrid, localIds, mainMaps and linkPairs.
            this.buildMapLayout();
            // The chapter's first map: chapter 0 enters 101 and chapter 5 enters 601.
            this.enterMap((stage + 1) * 100 + 1);
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 60;
            this.game.resetCamera();
            // hero start offsets per stage
            int offsetX = 0;
            int offsetY = 0;
            // Cases count chapters from one; a chapter past 6 keeps offsets 0, 0.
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
            this.hero.faceH = 1;
            // Slot 0 holds the hero for the whole stage; addNode never fills it and clearNodes
            // keeps it.
            this.entities2[0] = this.hero;
            // faceH was just set to 1, so the camera leads to the right of the hero.
            this.clampCamera(this.hero);
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 68;
            // stage timer
            if (this.game.violenceLeftSec > 0) {
                // Seconds become milliseconds, so 30 gives 30000.
                this.game.violenceLeftMs = this.game.violenceLeftSec * 1000;
                this.game.violenceTotalMs = this.game.violenceTotalSec * 1000;
                this.hero.violent = true;
            } else {
                this.game.violenceLeftMs = 0L;
                this.game.violenceTotalMs = 0L;
                this.hero.violent = false;
            }
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 80;
            this.game.updateSkillReady();
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 90;
            this.game.stageStep = 0;
            this.game.resultChapter = this.game.chapter;
            this.game.loadCurrent = this.game.loadTarget;
            this.game.loadTarget = 100;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception: ").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads every layer's map file of the current chapter into the per-layer arrays. Each file
     * holds a skipped short, the pixel width and height, three cell sections (enemies2,
     * backEntries, entriesC), the counts and group tables of the entities section followed by its
     * cells, the decorations section, two image ids with their tile grid sizes, and three tile
     * grids of ints. A read error is printed and ends the load, leaving later layers unset.
     */
    private void loadStageData() {
        try {
            int stage = this.game.chapter;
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
            this.mapWidths = new int[length];
            this.mapHeights = new int[length];
            this.blockerCounts = new int[length];
            this.groupCounts = new int[length];
            this.groupWaveCounts = new int[length][];
            this.groupSizes = new int[length][];
            this.linkTable = new int[length][12];
            // One pair per link; n maps need n - 1 links to join them all, so six maps give five
            // pairs.
            this.linkPairs = new int[length - 1][2];
            // Shift binds looser than minus, so this is (length - 1) * 2, two link ends per pair;
            // six maps give ten ids, 23001 to 23010.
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
            this.layerHeights = null;
            this.layerWidths = new int[length];
            this.layerHeights = new int[length];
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
                // Ids under 1000 get a leading 0, so map 101 reads resourcePath + "0101.dmp".
                if (this.currentStage < 1000) {
                    resourceName = new StringBuffer().append(this.game.resourcePath).append("0").append(this.currentStage).append(".dmp").toString();
                } else {
                    resourceName = new StringBuffer().append(this.game.resourcePath).append(this.currentStage).append(".dmp").toString();
                }
                // Class.getResourceAsStream returns null for a missing file, and the first read
                // then throws, ending the whole load.
                InputStream inputStream = this.getClass().getResourceAsStream(resourceName);
                byte[] bs1 = new byte[2];
                byte[] bs2 = new byte[4];
                // the first value is skipped
                inputStream.read(bs1);
                inputStream.read(bs1);
                this.mapWidths[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.mapHeights[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.actorCounts[this.currentLayer] = readShort(bs1);
                this.enemies2[this.currentLayer] = null;
                this.enemies2[this.currentLayer] = new MapCell[this.actorCounts[this.currentLayer]];
                // Each cell record is 20 bytes: six big-endian shorts (typeId, x, y, width,
                // height, groupId) then two ints (linkId, data).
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
                    this.enemies2[this.currentLayer][idx].groupId = readShort(bs1);
                    inputStream.read(bs2);
                    this.enemies2[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.enemies2[this.currentLayer][idx].data = readInt(bs2);
                    // remember ids above 800 so their images get loaded
                    if (isDecorId(this.enemies2[this.currentLayer][idx].typeId) && this.enemies2[this.currentLayer][idx].typeId % 1000 > 800) {
                        // Scan stops at an equal id (already recorded) or at the first 0, which
                        // takes the new id, so 812 met in two layers is stored once.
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
                    this.backEntries[this.currentLayer][idx].groupId = readShort(bs1);
                    inputStream.read(bs2);
                    this.backEntries[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.backEntries[this.currentLayer][idx].data = readInt(bs2);
                    if (isDecorId(this.backEntries[this.currentLayer][idx].typeId) && this.backEntries[this.currentLayer][idx].typeId % 1000 > 800) {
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
                    this.entriesC[this.currentLayer][idx].groupId = readShort(bs1);
                    inputStream.read(bs2);
                    this.entriesC[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.entriesC[this.currentLayer][idx].data = readInt(bs2);
                    // linkTable has 12 slots per layer, so a door cell's linkId must be between 1
                    // and 12. It is stored at slot linkId - 1, and anything outside that range
                    // throws and aborts the whole load.
                    if (isDoorId(this.entriesC[this.currentLayer][idx].typeId)) {
                        this.linkTable[this.currentLayer][this.entriesC[this.currentLayer][idx].linkId - 1] = this.entriesC[this.currentLayer][idx].linkId;
                    }
                }
                inputStream.read(bs1);
                // effectCounts sizes the fourth section, whose cells follow the group tables read
                // below.
                this.effectCounts[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                // groupCounts sets the length of both per-layer tables that follow, and of
                // groupFlagSets, which loadStage sized to the layer count.
                this.blockerCounts[this.currentLayer] = readShort(bs1);
                inputStream.read(bs1);
                this.groupCounts[this.currentLayer] = readShort(bs1);
                this.groupWaveCounts[this.currentLayer] = new int[this.groupCounts[this.currentLayer]];
                // Wave counts for all groups come first, then all group sizes, then the cells.
                for (int idx = 0; idx < this.groupCounts[this.currentLayer]; idx++) {
                    inputStream.read(bs1);
                    this.groupWaveCounts[this.currentLayer][idx] = readShort(bs1);
                }
                this.groupSizes[this.currentLayer] = new int[this.groupCounts[this.currentLayer]];
                for (int idx = 0; idx < this.groupCounts[this.currentLayer]; idx++) {
                    inputStream.read(bs1);
                    this.groupSizes[this.currentLayer][idx] = readShort(bs1);
                }
                // A new int array is all 0, so every group of the layer begins untriggered.
                this.groupFlagSets[this.currentLayer] = new int[this.groupCounts[this.currentLayer]];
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
                    this.entities[this.currentLayer][idx].groupId = readShort(bs1);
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
                    this.decorations[this.currentLayer][idx].groupId = readShort(bs1);
                    inputStream.read(bs2);
                    this.decorations[this.currentLayer][idx].linkId = readInt(bs2);
                    inputStream.read(bs2);
                    this.decorations[this.currentLayer][idx].data = readInt(bs2);
                    if (isDecorId(this.decorations[this.currentLayer][idx].typeId) && this.decorations[this.currentLayer][idx].typeId % 1000 > 800) {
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
                // Frame ids run from the image id upward, row by row: image 301 cut 4 by 3 gives
                // 301 to 312, the same order enterMap cuts bgImages in.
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
                this.layerHeights[this.currentLayer] = readShort(bs1);
                this.frontMap[this.currentLayer] = null;
                // layerHeights is the row count and layerWidths the column count. The front, back
                // and decor grids are stored one after another in the file, with every cell an
                // int, row by row.
                this.frontMap[this.currentLayer] = new int[this.layerHeights[this.currentLayer]][this.layerWidths[this.currentLayer]];
                for (int idx = 0; idx < this.layerHeights[this.currentLayer]; idx++) {
                    for (int idx2 = 0; idx2 < this.layerWidths[this.currentLayer]; idx2++) {
                        inputStream.read(bs2);
                        this.frontMap[this.currentLayer][idx][idx2] = readInt(bs2);
                    }
                }
                this.backMap[this.currentLayer] = null;
                this.backMap[this.currentLayer] = new int[this.layerHeights[this.currentLayer]][this.layerWidths[this.currentLayer]];
                for (int idx = 0; idx < this.layerHeights[this.currentLayer]; idx++) {
                    for (int idx2 = 0; idx2 < this.layerWidths[this.currentLayer]; idx2++) {
                        inputStream.read(bs2);
                        this.backMap[this.currentLayer][idx][idx2] = readInt(bs2);
                    }
                }
                this.decorMap[this.currentLayer] = null;
                this.decorMap[this.currentLayer] = new int[this.layerHeights[this.currentLayer]][this.layerWidths[this.currentLayer]];
                for (int idx = 0; idx < this.layerHeights[this.currentLayer]; idx++) {
                    for (int idx2 = 0; idx2 < this.layerWidths[this.currentLayer]; idx2++) {
                        inputStream.read(bs2);
                        this.decorMap[this.currentLayer][idx][idx2] = readInt(bs2);
                    }
                }
                // Forces enterMap to recut the background for the next map entered, unless that
                // map's image id is 0.
                this.loadedBgId = 0;
                this.readCursorB = 0;
                inputStream.close();
                this.currentLayer++;
            }
        } catch (Exception exc) {
            System.out.println(new StringBuffer().append("Exception: ").append(exc).toString());
            exc.printStackTrace();
        }
    }
	public Bullet hero; // the player
	private Inventory currentScene; // objects of the current map
	private GameCanvas game; // parent game class
	private int[] entityOrder; // indices into entities2, ended by -1
	public int[] entityCounts; // entry count of each layer
	public MapCell entriesC[][]; // map entries of each layer
	public int[] entityStates; // state of each group
	private MapCell[] blockers; // cells that block movement
	private MapCell effectGrid[][]; // saved objects of each layer
	private int[] mainMaps;
	private int[][] linkPairs; // links between stages
	private int[][] enemyTable; // stage table, column 3 holds the display state
	private int cursorRow, cursorCol; // current cell on the overview map
	private int[][] localGrid; // stage ids laid out on the overview map
	private Image minimapImage; // rendered overview map
	private Animation minimapIcons; // overview map icons
	public boolean clipped;
	public int barrierX, barrierY, barrierRight, barrierBottom;
	public boolean active;

	// renders the overview map of the current floor into minimapImage
	private void buildBoardImage() {
		// enemyTable column 3 holds 0 off the grid, 1 known, 2 reachable, 3 finished, 4 current;
		// only maps in state 2 or higher get drawn.
		int floor = game.chapter;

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
			// explored is set at the end of enterMap, so on a first visit the current map is not
			// yet explored; the next step marks it 4 anyway.
			if (explored[a])
				enemyTable[indexOf(levelStageIds[floor][a], localIds)][3] = 3;
		}

		// current stage
		enemyTable[indexOf(currentStage, localIds)][3] = 4;

		// stages linked to a finished or current one become reachable
		for (int n = 0; n < linkPairs.length; n++) {
			// A door id is map id * 100 + slot number, so dividing by 100 gives the map: 10208
			// belongs to map 102.
			final int act = linkPairs[n][0] / 100;
			final int next = linkPairs[n][1] / 100;
			final int que0 = enemyTable[indexOf(act, localIds)][3];
			final int que1 = enemyTable[indexOf(next, localIds)][3];
			// A merely known map (1) linked to a finished or current one (3 or 4) becomes
			// reachable (2); maps already above 1 are left as they are.
			if (que0 > 2 && que1 == 1)
				enemyTable[indexOf(next, localIds)][3] = 2;
			if (que1 > 2 && que0 == 1)
				enemyTable[indexOf(act, localIds)][3] = 2;
		}

		try {
			// Cells of 18 pixels with 4-pixel gaps: three columns give 3 * 18 + 2 * 4 = 62 pixels.
			minimapImage = Image.createImage((minimapCellW * width) + ((width - 1) * minimapBorder),
					(minimapCellH * height) + ((height - 1) * minimapBorder));
			minimapImage.getGraphics();

			// stage icons
			for (int i = 0; i < localGrid.length; i++) {
				for (int j = 0; j < localGrid[0].length; j++) {
					if (localGrid[i][j] > 0) {
						final int st = enemyTable[indexOf(localGrid[i][j], localIds)][3];
						// The last main-path map uses action 9, others action 0, with action 18
						// drawn over it while the map is only reachable.
						if (st > 1) {
							if (localGrid[i][j] == mainMaps[mainMaps.length - 1]) {
								minimapIcons.setAction(9, true, true);
								minimapIcons.paint(minimapImage.getGraphics(), j * (minimapCellW + minimapBorder),
										i * (minimapCellH + minimapBorder));
							} else {
								minimapIcons.setAction(0, true, true);
								minimapIcons.paint(minimapImage.getGraphics(), j * (minimapCellW + minimapBorder),
										i * (minimapCellH + minimapBorder));
								if (st == 2) {
									minimapIcons.setAction(18, true, true);
									minimapIcons.paint(minimapImage.getGraphics(), j * (minimapCellW + minimapBorder),
											i * (minimapCellH + minimapBorder));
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
				// A link is drawn when its two ends' states add up to more than 3, as a finished
				// map (3) next to a known one (1).
				if (que0 + que1 > 3) {
					// The door slot gives the side as (slot - 1) / 3 + 1, so slot 8 of door 10208
					// gives side 3; 9 is added to the action when either end is the last main-path
					// map.
					eventTimer = (linkPairs[n][0] % 100 - 1) / 3 + 1;
					int adj = 0;
					if (act == mainMaps[mainMaps.length - 1] || next == mainMaps[mainMaps.length - 1]) {
						adj = 9;
					}
					minimapIcons.setAction(eventTimer + adj, true, true);
					minimapIcons.paint(minimapImage.getGraphics(), enemyTable[idx0][2] * (minimapCellW + minimapBorder),
							enemyTable[idx0][1] * (minimapCellH + minimapBorder));

					// Each finished or current end also gets a marker for its own side: action
					// side + 4, or side + 13 at the last main-path map.
					if (que0 > 2) {
						// first end
						eventTimer = (linkPairs[n][0] % 100 - 1) / 3 + 1;
						int adj2 = 4;
						if (act == mainMaps[mainMaps.length - 1]) {
							adj2 = 13;
						}
						minimapIcons.setAction(eventTimer + adj2, true, true);
						minimapIcons.paint(minimapImage.getGraphics(), enemyTable[idx0][2] * (minimapCellW + minimapBorder),
								enemyTable[idx0][1] * (minimapCellH + minimapBorder));
					}
					if (que1 > 2) {
						// second end
						eventTimer = (linkPairs[n][1] % 100 - 1) / 3 + 1;
						int adj2 = 4;
						if (next == mainMaps[mainMaps.length - 1]) {
							adj2 = 13;
						}
						minimapIcons.setAction(eventTimer + adj2, true, true);
						minimapIcons.paint(minimapImage.getGraphics(), enemyTable[idx1][2] * (minimapCellW + minimapBorder),
								enemyTable[idx1][1] * (minimapCellH + minimapBorder));
					}
				}
			}

			// boss and current stage markers on top
			for (int i = 0; i < localGrid.length; i++) {
				for (int j = 0; j < localGrid[0].length; j++) {
					if (localGrid[i][j] > 0) {
						final int st = enemyTable[indexOf(localGrid[i][j], localIds)][3];
						if (st > 1) {
							if (localGrid[i][j] == mainMaps[mainMaps.length - 1]) {
								minimapIcons.setAction(19, true, true);
								minimapIcons.paint(minimapImage.getGraphics(), j * (minimapCellW + minimapBorder),
										i * (minimapCellH + minimapBorder));
							}
							// The current map's grid cell is kept in cursorRow and cursorCol for
							// drawAround.
							if (localGrid[i][j] == currentStage) {
								minimapIcons.setAction(20, true, true);
								minimapIcons.paint(minimapImage.getGraphics(), j * (minimapCellW + minimapBorder),
										i * (minimapCellH + minimapBorder));
								cursorRow = i;
								cursorCol = j;
							}
						}
					}
				}
			}

			// make the map half transparent
			final int alphaMask = 0x88ffffff;
			final short WIDTH = (short) minimapImage.getWidth(), HEIGHT = (short) minimapImage.getHeight();
			int[] buf = new int[WIDTH * HEIGHT];
			minimapImage.getRGB(buf, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
			for (int i = 0; i < buf.length; i++) {
				// ANDing with 0x88ffffff keeps the colour and cuts alpha to the bits of 0x88: an
				// opaque 0xFF pixel becomes 0x88 and a transparent one stays 0.
				buf[i] &= alphaMask;
			}
			// processAlpha true keeps the per-pixel alpha; minimapImage is replaced by this new
			// image.
			minimapImage = Image.createRGBImage(buf, WIDTH, HEIGHT, true);
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
	}

	// draws the 3x3 cells of the overview map around the current stage, centred on x, y
	public final void drawAround(Graphics gpx, int x, int y) {
		final int height = localGrid.length;
		final int width = localGrid[0].length;
		// Top-left of the 3 by 3 window: with 18-pixel cells and 4-pixel gaps, x - 18 - 4 - 9 = x
		// - 31, so the 62-pixel-wide window is centred on x.
		final int maxX = x - minimapCellW - minimapBorder - minimapCellW / 2;
		final int maxY = y - minimapCellH - minimapBorder - minimapCellH / 2;

		int posX, posY;
		// The image is shifted so the current column sits in the window's middle, except near the
		// edges: columns 0 and 1 show columns 0 to 2, and the last two columns show the last
		// three.
		if (cursorCol < 2)
			posX = x - 1 * (minimapCellW + minimapBorder) - minimapCellW / 2;
		else if (cursorCol < width - 2)
			posX = x - cursorCol * (minimapCellW + minimapBorder) - minimapCellW / 2;
		else
			posX = x - (width - 2) * (minimapCellW + minimapBorder) - minimapCellW / 2;
		if (cursorRow < 2)
			posY = y - 1 * (minimapCellH + minimapBorder) - minimapCellH / 2;
		else if (cursorRow < height - 2)
			posY = y - cursorRow * (minimapCellH + minimapBorder) - minimapCellH / 2;
		else
			posY = y - (height - 2) * (minimapCellH + minimapBorder) - minimapCellH / 2;

		gpx.setClip(
				maxX,
				maxY, (2 * (minimapCellW + minimapBorder) + minimapCellW), (2 * (minimapCellH + minimapBorder) + minimapCellH));
		gpx.drawImage(minimapImage, posX, posY, Graphics.TOP | Graphics.LEFT);

		// Restores a full-screen clip for the drawing that follows.
		gpx.setClip(0, 0, GameCanvas.screenW, GameCanvas.screenH);
	}
	
	private static short readShort(final byte[] arrayOfByte) {
		int i = arrayOfByte[0];
		int j = arrayOfByte[1];
		if (i < 0) i += 256;
		if (j < 0) j += 256;
		// Big-endian: bytes 0x01 0x2C give 300. The cast to short makes values from 0x8000
		// negative, so 0xFF 0xFE gives -2.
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
		// Bytes 0x00 0x00 0x5A 0x01 give 23041; a first byte of 0x80 or more makes the result
		// negative through int overflow.
		return ((i << 8 << 8 << 8) + (j << 8 << 8) + (k << 8) + l);
    }
	
	/**
	 * Linear search returning the first match or -1. Most callers use the result directly as an
	 * array index, so the ids they look up must be present in the table.
	 */
	public static int indexOf(final int value, final int[] array){
		for (int i = 0; i < array.length; i++) {
		    if (value == array[i])
		        return i;
		}
		return -1;
	}

	/**
	 * Decides whether the entity may stand in the box x, y, w, h, returning true to let it pass.
	 * On the way it triggers each untriggered group whose leader box the mover touches, and, when
	 * the player is blocked while touching an open portal, saves this map's objects, moves to the
	 * target map and returns false.
	 */
	public final boolean resolveCollision(final Entity paramEntity, final int x, final int y,
			final int w, final int h) {
		// Only the player and enemies get the full test; other entities are stopped when isProp()
		// holds and pass otherwise.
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
		// Enemies are stopped outright during an event, in state 8, or when their typeId % 100 is
		// 85.
		if (paramEntity.isEnemy()) {
			if (game.gameState == GameCanvas.GAME_EVENT)
				return false;
			if (bb.state == 8)
				return false;
			if (bb.typeId % 100 == 85) {
				return false;
			}
		}

		boolean passable = true;
		 
		// entering a group's area triggers it
		if ((paramEntity.isPlayer() || (paramEntity.isEnemy() && bb.group.state == 2)) && layerDirty) {
			// An enemy can trigger groups too, but only while its own group is in battle (state
			// 2); active is checked before each group.
			for (int i = 0; i < groups.length && active; i++) {
				if (groups[i].state == 0 && Draw.intersects(x, y, w, h, 
						groups[i].leader.x, groups[i].leader.y, groups[i].leader.width, groups[i].leader.height)) {
					boolean bj = true;
					// Only the first wave is consulted. When its current wait is 0 it spawns its
					// count through spawnFromTrack and index advances, but a group with member
					// cells spawns nothing and keeps index unchanged.
					final StageEntry mse = groups[i].waves.length > 0 ? groups[i].waves[0] : null;
					if (mse != null && mse.waits[mse.index] == 0) {
						if (mse.counts[mse.index] > 0) {
							for (int j = 0; j < mse.counts[mse.index]; j++) {
								if (groups[i].members.length > 0) {
									bj = false;
									break;
								} else
									spawnFromTrack(groups[i]);
							}
						}
						mse.index++;
						if (!bj) {
							mse.index--;
						}
					}
					// Any live actor of this group, including ones just spawned, is revealed and
					// keeps the group from counting as cleared.
					for (Entity hbj = actors.first(); hbj != null; hbj = hbj.next()) {
						final Bullet bi = (Bullet) hbj;
						if (bi.group.leader.groupId == groups[i].leader.groupId) {
							bi.revealed = true;
							bj = false;
						}
					}
					// With no actor the group is cleared at once (state 3); otherwise it goes into
					// battle (state 2) and the portals close.
					if (bj) {
						entityStates[i] = 3;
						groups[i].state = 3;
					} else {
						entityStates[i] = 2;
						groups[i].state = 2;
						disableTeleports();
					}
					// A group with member cells starts the event named by its first member's
					// linkId and becomes the battle target.
					if (groups[i].members.length > 0) {
						game.startEvent(groups[i].members[0].linkId);
						game.battleTarget = i;
					}
				}
			}
		}

		// Any overlap with a blocker cell blocks, whatever the entity.
		for (int i = 0; i < blockers.length; i++) {
			if (Draw.overlaps(x, y, w, h, 
					blockers[i].x, blockers[i].y, blockers[i].width, blockers[i].height)) {
				passable = false;
			}
		}

		if (!passable) {
			// A blocked player inside a clipped area passes unless the box overlaps the barrier
			// rectangle.
			if (paramEntity.isPlayer() && clipped) {
				if (Draw.overlaps(x, y, w, h,
						barrierX, barrierY, barrierRight - barrierX, barrierBottom - barrierY)) {
					passable = false;
				} else {
					passable = true;
				}
			}

			// With a target and loadProgress 3 or autoPlay, a blocked player passes only inside
			// the 60-pixel strip at cursorX - 160 or the one at cursorX + 100.
			if (paramEntity.isPlayer() && hasTarget && (loadProgress == 3 || autoPlay)) {
				if (Draw.intersects(x, y, w, h, cursorX - 160,
						0, 60, GameCanvas.screenH)) {
					passable = true;
				} else
					passable = false;
				if (!passable) {
					if (Draw.intersects(x, y, w, h, cursorX + 100,
							0, 60, GameCanvas.screenH)) {
						passable = true;
					} else
						passable = false;
				}
			}

			if (paramEntity.isPlayer()) {
				// touching an open portal moves the player to another map
				for (Entity wbp = currentScene.first(); wbp != null; wbp = wbp.next()) {
					final Enemy ld = (Enemy) wbp;
					// A portal is open when its state equals baseState * 2 + 1; a
					// baseState of 3 needs state 7.
					if (ld.isPortal() && ld.state == (ld.baseState << 1) + 1) {
						final int n = ld.sprite.hitboxes.count();
						for (int r = 0; r < n; r++) {
							final int[] qwk = ld.sprite.hitboxes.get(r);
							// The portal's hitboxes are tested against the hero's own position,
							// not against the box passed in.
							if (hero.intersects(ld.posX + qwk[0], ld.posY
									+ qwk[1], qwk[2], qwk[3])) {
								int rem = 0;
								int uhb = 0;
								// count the objects of the current map
								for (Entity w2 = currentScene.first(); w2 != null; w2 = w2.next()) {
									if (w2.isProp()) {
										final Enemy lg = (Enemy) w2;
										// An opened object (state above 1) is saved as one cell
										// and a closed one as one cell per drop, so uhb sizes the
										// array exactly.
										if (lg.state > 1) {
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
										if (lg.state > 1) {
											effectGrid[currentLayer][rem] = new MapCell();
											effectGrid[currentLayer][rem].typeId = (short) lg.typeId;
											effectGrid[currentLayer][rem].parentIndex = -1;
											effectGrid[currentLayer][rem].variant = lg.variant;
											effectGrid[currentLayer][rem].frame = (short) lg.state;
											effectGrid[currentLayer][rem].linkId = (short) lg.linkId;
											effectGrid[currentLayer][rem].groupId = (short) lg.groupId;
											effectGrid[currentLayer][rem].x = (short) lg.posX;
											effectGrid[currentLayer][rem].y = (short) lg.posY;
											rem++;
										} else {
											// unopened objects are saved as their drops, scattered around them
											for (int slot = 0; slot < lg.drop.count; slot++) {
												effectGrid[currentLayer][rem] = new MapCell();
												effectGrid[currentLayer][rem].typeId = (short) lg.drop.baseId;
												effectGrid[currentLayer][rem].parentIndex = -1;
												effectGrid[currentLayer][rem].variant = indexOf(lg.drop.clipIds[slot], defaultTiles);
												effectGrid[currentLayer][rem].frame = (short) (lg.drop.states[slot] - 1);
												effectGrid[currentLayer][rem].linkId = (short) lg.drop.kinds[slot];
												effectGrid[currentLayer][rem].groupId = (short) lg.drop.params[slot];
												// Each drop lands at a random point within deaths
												// (50) by frameHeight (50) around the object, so
												// posX 300 gives an x between 275 and 325.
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
								// All actors and mobs are released before the switch; slot 0 keeps
								// the hero.
								clearNodes();
								// enterMap resets the new layer's cells and groups; the loop below
								// then finds the door cell whose linkId is the other end's link
								// id.
								enterMap(ld.exit.targetMap);
								// place the player at the matching entry of the new map
								for (int q = 0; q < entityCounts[currentLayer]; q++) {
									if (entriesC[currentLayer][q].linkId == ld.exit.targetLink) {
										int mx = entriesC[currentLayer]
												[q].x + entriesC[currentLayer]
														[q].width / 2, my = entriesC[currentLayer]
																[q].y + entriesC[currentLayer]
																		[q].height;
										// The hero is pushed off the door in the exit's direction:
										// a side 1 link uses direction 1 with offset 50, so the
										// hero appears 50 pixels right of the far map's door,
										// facing right; down and up links move 30 pixels
										// vertically.
										switch (ld.exit.direction) {
										case 1:
											hero.faceH = ld.exit.direction;
											mx += ld.exit.offset;
											break;
										case 2:
											hero.faceH = ld.exit.direction;
											mx -= ld.exit.offset;
											break;
										case 3:
											hero.faceV = ld.exit.direction;
											my += ld.exit.offset;
											break;
										case 4:
											hero.faceV = ld.exit.direction;
											my -= ld.exit.offset;
											break;
										}
										// Facing takes faceH even for vertical exits, so it keeps
										// the last horizontal direction.
										hero.facing = hero.faceH;
										hero.setPosition(mx, my);
										hero.state = 1;
										clampCamera(hero);
										break;
									}
								}
								// Returning false stops the move that touched the portal; the hero
								// has already been placed on the new map.
								return false;
							}
						}
					}
				}
			}
		}

		return passable;
	}
	
	/**
	 * Applies bb's attack: each hittable enemy its hitboxes touch is put in a hit state, given a
	 * knock direction and an attacker, and counted toward the combo, and closed objects it touches
	 * open. Entities are visited in ascending posY, and only those within detectionDistance of
	 * bb.posY vertically are tested.
	 */
	public final void alertNearbyEnemies(final Bullet bb, int detectionDistance) {
		// A target in loadProgress 3 widens the vertical range to the screen height.
		if (hasTarget && loadProgress == 3) {
			detectionDistance = GameCanvas.screenH;
		}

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
				if (entities2[id].posY > bb.posY - detectionDistance) {
					// nothing after this one is in range
					if (entities2[id].posY >= bb.posY + detectionDistance)
						break;
					// Each of bb's hitboxes that touches counts as a separate hit toward the
					// combo.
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
								// With a target, hits happen only in loadProgress 3, and then to
								// any hittable enemy in range whenever the box reaches one of the
								// two strips; all such hits set state 3.
								if (loadProgress == 3) {
									if (Draw.intersects(boxX, boxY, boxW, boxH, cursorX - 160,
											0, 60, GameCanvas.screenH)
											|| Draw.intersects(boxX, boxY, boxW, boxH, cursorX + 100,
													0, 60, GameCanvas.screenH)) {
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
									// hitEffect 1 gives state 3 unless the enemy is already in 4,
									// 2 gives 4 and 3 gives 5; other values keep the state, and
									// typeIds ending in 81 or 84 always end in state 3.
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
									// knockDir comes from the vertical gap: an enemy more than 5
									// above gives 2, 2 to 5 above gives 4, 2 or more below gives
									// 3, and within 1 gives 0.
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
				// Objects are tested against their own hitboxes within the same vertical range as
				// enemies, without the early break.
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
									+ vi2[1], vi2[2], vi2[3]) && ly.state == 0) {
							// Only closed objects (state 0) open, and they become unhittable so
							// one hit opens them once.
							ly.setState(1, true);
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
			int chance = 0 + game.turquoiseCount;
			if (bb.violent)
				chance <<= 1;
			// A hit is lucky when roll is at most chance: turquoiseCount 5, doubled to 10 while
			// violent, makes rolls 1 to 10 lucky.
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
		// No vertical range and no early break here: every entity in entityOrder is tested.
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
						// Padding on each side: a 20 by 30 box with padX 10 and padY 5 becomes 40
						// by 40, starting 10 pixels left and 5 up.
						final int x = boxX - padX;
						final int y = boxY - padY;
						final int boxW = ky + (padX << 1);
						final int boxH = kt + (padY << 1);
						// while a target is locked only its two zones can be hit
						if (hasTarget) {
							if (loadProgress == 3) {
								if (Draw.intersects(x, y, boxW, boxH, cursorX - 160,
										0, 60, GameCanvas.screenH)
										|| Draw.intersects(x, y, boxW, boxH, cursorX + 100,
												0, 60, GameCanvas.screenH)) {
									lh = (Bullet) entities2[id];
									lh.state = 3;
									lh.moving = false;
									lh.setVelocity(0, 0);
									lh.attacker = bb;
									countClicks();
								}
							}
						} else {
							if (entities2[id].intersects(x, y, boxW, boxH)) {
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
								// Hero states 15 and 17 add 5000 and 1000 ms of bonusTime per hit.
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
									+ vi3[1], vi3[2], vi3[3]) && ly.state == 0) {
							ly.setState(1, true);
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
			int chance = 0 + game.turquoiseCount;
			if (bb.violent)
				chance <<= 1;
			if (roll < chance + 1)
				bb.lucky = true;
		}
	}

    public int cameraX;          // 攝影機 X
    public int cameraY;          // 攝影機 Y
    private int cameraW;          // 攝影機寬
    private int cameraH;          // 攝影機高
    public Inventory actors;    // 怪物串列
    public Entity[] entities2;   // 繪圖排序用的nodes
    public int mapMaxX;             //地圖最大X
    public int mapMaxY;            //地圖最大Y
    /**
     * cameraY at the start of the current vertical camera step, the base for the vertical bounce
     * limit.
     */
    private int introStep;
    public boolean battleOver;           // 怪物全消滅
    /**
     * Event id started once a group is cleared while battleOver is set; spawnEffects then clears
     * both and closes the portals.
     */
    public int pendingId;
    /**
     * While set, spawnEffects zeroes every wave total of a dying actor's group so no more actors
     * spawn; enterMap clears it.
     */
    public boolean finished;


    /**
     * 依posY由小至大排序entities2的繪圖順序.
     */
    public final void sortSlots() {
        // 清除,設為-1
        for (int i = 0; i < this.entityOrder.length; i++) {
            this.entityOrder[i] = -1;
        }
        for (int i = 0; i < this.sortKeys.length; i++) {
            this.sortKeys[i] = -1;
        }

        /** 取posY存入 */
        int fullySorted = 0;
        // Only the run of filled slots from 0 is read; a null at slot k hides every entity after
        // it, which is why the release methods compact the array.
        while (fullySorted < this.entities2.length &&
                this.entities2[fullySorted] != null) {
            this.sortKeys[fullySorted] = this.entities2[fullySorted].posY;
            fullySorted++;
        }

        // 由小排至大
        for (int s = 0; s < fullySorted; s++) {
            // Selection sort: each pass takes the lowest remaining posY, the first one on ties,
            // and marks it 10000, so posY values must stay below 10000. posY 200, 150, 300 in
            // slots 0 to 2 give entityOrder 1, 0, 2.
            int lowestIndex = 0;
            int j = 1;
            while (j < fullySorted) {
                if (this.sortKeys[j] < this.sortKeys[lowestIndex]) {
                    lowestIndex = j;
                }
                j++;
            }

            // 已排列過的記數設10000
            this.sortKeys[lowestIndex] = 10000;
            this.entityOrder[s] = lowestIndex;
            // drawIndex records the entity's order position, which releaseMob and releaseBullet
            // use to find its slot.
            this.entities2[lowestIndex].drawIndex = s;
        }
    }

    /**
     * 放角色在最小id的空格上.
     */
    public final void addNode(Entity node) {
        // Starts from slot 1 so the hero's slot 0 is never taken; with the array compact, the
        // first null is the one after the last filled slot. The node has no place in entityOrder
        // until the next sortSlots.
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

        // next is read before each release so the walk goes on from the following node.
        cur = this.actors.first();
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

        // Leaves entityOrder holding only the hero's slot.
        sortSlots();
    }

    /**
     * 根據物件內容產生附屬效果.
     */
    public final void spawnEffects(Bullet node) {
        // Released first, so the group check at the end does not count this actor as alive.
        releaseBullet(node);

        // A death effect is one mob of type 23000 with state 13 and kind 12, or state 14 and kind
        // 13, carrying the actor's effectVariant as param.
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
            mob.spawn(23000, -1, clip2, node.posX, node.posY);
            addNode(mob);
            sortSlots();

            // A skill id adds skill.count mobs of the skill's baseId, each at a random point of
            // the 50 by 50 box around the actor, clipped to the map.
            if (node.stats.skillId > 0) {
                SkillDef skill = this.skills[indexOf(node.stats.skillId, this.skillIds)];
                for (int j = 0; j < skill.count; j++) {
                    int[] xy = clipRect(0, 0, this.mapMaxX, this.mapMaxY,
                            node.posX - (this.deaths / 2), (node.posY - (this.frameHeight / 2)),
                            this.deaths, this.frameHeight);
                    int clip3 = indexOf(skill.clipIds[j], this.defaultTiles);
                    Enemy mob2;
                    (mob2 = obtainMob()).state = skill.states[j] - 1;
                    mob2.kind = skill.kinds[j];
                    mob2.param = skill.params[j];
                    mob2.spawn(skill.baseId,
                            -1, clip3, Draw.random(xy[0], xy[2]),
                            Draw.random(xy[1], xy[3]));
                    addNode(mob2);
                }
                sortSlots();
            }
        }

        // 攻擊命中效果
        if (node.hasHitEffect()) {
            int i = this.game.chapter / 3; // 依stageType取效果組
            for (int j = 0; j < this.animFrames[i].length; j++) {
                int[] xy = clipRect(0, 0, this.mapMaxX, this.mapMaxY,
                        node.posX - this.hitWidth / 2,
                        (node.posY - this.hitHeight / 2),
                        this.hitWidth, this.hitHeight); // 圖塊範圍
                // Actors whose typeId ends in 81 or 84 get the effect box moved 160 pixels left.
                if (node.typeId % 100 == 81
                        || node.typeId % 100 == 84) {
                    xy = clipRect(0, 0, this.mapMaxX, this.mapMaxY,
                            node.posX - this.hitWidth / 2 - 160,
                            (node.posY - this.hitHeight / 2),
                            this.hitWidth, this.hitHeight); // 圖塊範圍
                }

                int clip2 = indexOf(12201, this.defaultTiles);
                Enemy mob = obtainMob();

                // The first half of the row gets state 13 and kind 12, the rest state 14 and kind
                // 13, each with the row value as param.
                if (j < this.animFrames[i].length / 2) {
                    mob.state = 13;
                    mob.kind = 12;
                    mob.param = this.animFrames[i][j];
                } else {
                    mob.state = 14;
                    mob.kind = 13;
                    mob.param = this.animFrames[i][j];
                }
                mob.spawn(23000, -1, clip2,
                        Draw.random(xy[0], xy[2]),
                        Draw.random(xy[1], xy[3]));
                addNode(mob);
            }
            sortSlots();

            // Bosses listed in game.bossTypeIds also drop items: drop entry j gives state j + 9
            // and kind j + 8, with the boss typeId as param.
            int bossIndex = indexOf(node.typeId, this.game.bossTypeIds);
            if (bossIndex >= 0) {
                for (int j = 0; j < this.game.bossDrops[bossIndex].length; j++) {
                    int dropsLeft = this.game.bossDrops[bossIndex][j];
                    // Each drop entry spawns at most cellCursor (the difficulty) + 2 items, and
                    // fewer if its count runs out first.
                    for (int k = 0; k < this.game.cellCursor + 2; k++) {
                        if (dropsLeft <= 0) {
                            break;
                        }

                        dropsLeft--;
                        int[] xy = clipRect(0, 0, this.mapMaxX, this.mapMaxY,
                                node.posX - this.hitWidth / 2,
                                (node.posY - this.hitHeight / 2),
                                this.hitWidth, this.hitHeight); // 圖塊範圍
                        if (node.typeId % 100 == 81
                                || node.typeId % 100 == 84) {
                            xy = clipRect(0, 0, this.mapMaxX, this.mapMaxY,
                                    node.posX - this.hitWidth / 2 - 160,
                                    (node.posY - this.hitHeight / 2),
                                    this.hitWidth, this.hitHeight); // 圖塊範圍
                        }

                        int clip2 = indexOf(12201, this.defaultTiles);
                        Enemy mob;
                        (mob = obtainMob()).state = j + 9;
                        mob.kind = j + 8;
                        mob.param = node.typeId;
                        mob.spawn(23000, -1, clip2,
                                Draw.random(xy[0], xy[2]),
                                Draw.random(xy[1], xy[3]));
                        addNode(mob);
                    }
                }
                sortSlots();
            }

            // Chapters 1 and 4 add one more mob, state 15 or 16.
            if (this.game.chapter == 1 || this.game.chapter == 4) {
                int[] xy = clipRect(0, 0, this.mapMaxX, this.mapMaxY,
                        node.posX - this.hitWidth / 2,
                        (node.posY - this.hitHeight / 2),
                        this.hitWidth, this.hitHeight); // 圖塊範圍

                int clip2 = indexOf(12201, this.defaultTiles);
                Enemy mob = obtainMob();
                if (this.game.chapter == 1) {
                    mob.state = 15;
                    mob.kind = 14;
                    mob.param = 0;
                } else {
                    mob.state = 16;
                    mob.kind = 15;
                    mob.param = 0;
                }
                mob.spawn(23000, -1, clip2,
                        Draw.random(xy[0], xy[2]),
                        Draw.random(xy[1], xy[3]));
                addNode(mob);
            }
            sortSlots();
        }

        // 依排程產生怪物
        StageEntry[] plans = node.group.waves;
        if (plans.length > 0) {
            // Once the stage is finished, every total is set to 0, and spawnParticle then
            // returns without spawning.
            if (this.finished) {
                for (int i = 0; i < plans.length; i++) {
                    plans[i].total = 0;
                }
            }

            // Only the first wave is scheduled here. ticks rises by one on each call for an actor
            // of this group, so it counts calls, not frames.
            StageEntry plan = plans[0];
            plan.ticks++;
            if (plan.index >= plan.waits.length) { // 排程已用完, 依間隔持續產生
                if (plan.ticks > plan.nextSpawnTick - 1) {
                    spawnParticle(node);
                }
            } else {
                // When ticks reaches the current wait, a positive count spawns that many actors
                // and a negative one sets a delay: ticks 5 with count -3 sets nextSpawnTick 8.
                // Between waits, and after the last, one actor spawns per call once ticks reaches
                // nextSpawnTick.
                if (plan.ticks == plan.waits[plan.index]) {
                    if (plan.counts[plan.index] > 0) {
                        for (int f = 0; f < plan.counts[plan.index]; f++) {
                            spawnParticle(node);
                        }
                    } else if (plan.counts[plan.index] < 0) {
                        // 負值為延遲
                        plan.nextSpawnTick = plan.ticks - plan.counts[plan.index];
                    }
                    plan.index++;
                } else {
                    if (plan.ticks > plan.nextSpawnTick - 1) { // 超過間隔就產生一隻
                        spawnParticle(node);
                    }
                }
            }
        }

        // 檢查此群組是否還有怪物
        MapGroup nodeGroup = node.group;
        // The group counts as cleared only when no live actor in the actors list still points
        // to it.
        boolean allDead = true;
        for (Entity other = this.actors.first(); other != null; other = other.next()) {
            if (nodeGroup.leader.groupId == ((Bullet) other).group.leader.groupId) {
                allDead = false;
                break;
            }
        }

        if (allDead) {
            // 此群組已全部消滅
            nodeGroup.state = 3;
            // The matching entityStates entry is written too, so the cleared state survives
            // leaving the map.
            for (int i = 0; i < this.groups.length; i++) {
                if (nodeGroup.leader.groupId == this.groups[i].leader.groupId) {
                    this.entityStates[i] = 3;

                    // Portals reopen only when no group of the layer is still in battle (state 2).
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
                this.game.startEvent(this.pendingId);
                this.pendingId = 0;
                disableTeleports();
            }
        }
    }

    /**
     * 依排程產生一隻怪物.
     */
    private void spawnParticle(Bullet node) {
        StageEntry[] plans = node.group.waves;
        // Picks one wave at random; when its spawnedCount has reached its total, nothing spawns on
        // this call.
        int index = Draw.random(1, plans.length) - 1;

        // 檢查個數
        if (plans[index].spawnedCount >= plans[index].total) {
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
        // The effect id splits by its last digit: 10132 gives clip 10131 and variant 1, 10121
        // gives clip 10121 and variant 0.
        int effectClip = (posId - posId % 10) + 1;
        int levelSprite = posId % 10 - 1;

        Bullet another = obtainBullet();
        another.variant = levelSprite;
        another.effectIndex = indexOf(posId, this.effectCodes);
        another.spawn(id,
                indexOf(effectClip,
                        this.equipIds[this.game.chapter]),
                Draw.random(pX1, pX2),
                Draw.random(pY1, pY2));

        another.group = node.group;

        addNode(another);
        sortSlots();

        // 移到下一筆
        plans[index].cursor++;
        if (plans[index].cursor > plans[index].monsterIds.length - 1) {
            plans[index].cursor = 0;
        }

        int npcAX = another.posX;
        int npcAY = another.posY;

        // The new actor walks distance pixels in the wave's direction, 1 right, 2 left, 3 down, 4
        // up, at speed 8, until arrived is set again.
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
            // Every wave's count rises, so each wave's total limits the spawns of all the group's
            // waves together.
            plans[i].spawnedCount++;
        }
    }

    /**
     * 依群組排程產生一隻怪物.
     */
    public final void spawnFromTrack(MapGroup group) {
        StageEntry[] plans = group.waves;
        // Same steps as spawnParticle for a group passed in directly; resolveCollision calls it
        // when a group is first triggered.
        int index = Draw.random(1, plans.length) - 1;

        // 檢查個數
        if (plans[index].spawnedCount >= plans[index].total) {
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
                        this.equipIds[this.game.chapter]),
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
        // effectId 10011 gives clip 10011 and variant 0; id is a monster id and mapId is matched
        // against each group's leader groupId.
        int effectClip = (effectId - effectId % 10) + 1;
        int levelSprite = effectId % 10 - 1;

        Bullet newSprite = obtainBullet();
        newSprite.variant = levelSprite;
        newSprite.effectIndex = indexOf(effectId,
                this.effectCodes);
        newSprite.spawn(indexOf(id,
                this.monsterIds),
                indexOf(effectClip,
                        this.equipIds[this.game.chapter]),
                x, y);

        // 依群組id找群組
        for (int j = 0; j < this.groups.length; j++) {
            if (this.groups[j].leader.groupId == mapId) {
                newSprite.group = this.groups[j];
                break;
            }
        }

        // Only spawnType 1 or 2 sets faceH. facing copies spawnType whatever its value.
        if (spawnType == 1) {
            newSprite.faceH = 1;
        } else if (spawnType == 2) {
            newSprite.faceH = 2;
        }

        newSprite.facing = spawnType;

        this.addNode(newSprite);
        // Added and sorted at once, so the returned actor already has a current drawIndex.
        this.sortSlots();

        return newSprite;
    }

    /**
     * 設定位移值(怪物或bullet)
     */
    public static void setMoveOffset(Bullet bot, int xOffset, int yOffset) {
        bot.targetX = bot.posX + xOffset;
        bot.targetY = bot.posY + yOffset;

        // A zero offset on an axis leaves that axis's facing and move direction unchanged; offsets
        // 30, -10 set faceH 1 and faceV 4.
        if (xOffset > 0) {
            bot.faceH = 1;
            bot.moveDirX = 1;
        }

        if (xOffset < 0) {
            bot.faceH = 2;
            bot.moveDirX = 2;
        }

        if (yOffset > 0) {
            bot.faceV = 3;
            bot.moveDirY = 3;
        }

        if (yOffset < 0) {
            bot.faceV = 4;
            bot.moveDirY = 4;
        }

        // facing always takes faceH, even for a vertical-only move.
        bot.facing = bot.faceH;
        bot.speed = 8;
        bot.arrived = false;
    }

    /**
     * 攝影機拉至圖片邊緣時不動.
     */
    public final void clampCamera(Bullet node) {
        int startX = 0;
        int startY = 0;
        int endX = this.mapMaxX;
        int endY = this.mapMaxY;

        // A clipped area replaces the map bounds for every clamp below.
        if (this.clipped) {
            startX = this.barrierX;
            startY = this.barrierY;
            endX = this.barrierRight;
            endY = this.barrierBottom;
        }

        if (node.faceH == 1) {
            // Moving right, the camera's right edge leads the node by cameraLeadX. Example: posX
            // 300, cameraLeadX 80, cameraW 240 gives cameraX 140.
            if (node.posX + this.cameraLeadX > endX) {
                this.cameraX = endX - this.cameraW;
            } else {
                this.cameraX = node.posX + this.cameraLeadX - this.cameraW;
            }
        }

        if (node.faceH == 2) {
            if (node.posX - this.cameraLeadX < startX) {
                this.cameraX = startX;
            } else {
                this.cameraX = node.posX - this.cameraLeadX;
            }
        }

        if (node.faceV == 3) {
            if (node.posY + this.cameraLeadY > endY) {
                this.cameraY = endY - this.cameraH;
            } else {
                this.cameraY = node.posY + this.cameraLeadY - this.cameraH;
            }
        }

        if (node.faceV == 4) {
            if (node.posY - this.cameraLeadY < startY) {
                this.cameraY = startY;
            } else {
                this.cameraY = node.posY - this.cameraLeadY;
            }
        }

        // These clamps hold the view inside the bounds whatever the facing; a node facing neither
        // way on an axis gets only these.
        if (this.cameraX < startX) {
            this.cameraX = startX;
        }
        if (this.cameraX + this.cameraW > endX) {
            this.cameraX = endX - this.cameraW;
        }

        if (this.cameraY < startY) {
            this.cameraY = startY;
        }
        if (this.cameraY + this.cameraH > endY) {
            this.cameraY = endY - this.cameraH;
        }

        // A map shorter than the screen always shows from its top.
        if (this.mapMaxY < GameCanvas.screenH) {
            this.cameraY = 0;
        }

        // Records the facings so updateCamera can tell when the node turns.
        this.animFrame = node.faceH;
        this.animSpeed = node.faceV;
    }

    /**
     * 趕上攝影機的移動物.
     */
    public final void updateCamera(Entity node) {
        // Follows the node with a dead zone: the camera moves only once the node comes within
        // cameraLeadX of the edge it faces. After a turn, a jump larger than bounceLimit is spread
        // over several calls, so a camera at 100 heading for 140 moves 110, 120, 130, 140.
        Bullet bot = (Bullet) node;
        int startX = 0;
        int startY = 0;
        int endX = this.mapMaxX;
        int endY = this.mapMaxY;

        if (this.clipped) {
            startX = this.barrierX;
            startY = this.barrierY;
            endX = this.barrierRight;
            endY = this.barrierBottom;
        }

        if (bot.faceH == 1) {
            this.shakeTimer = this.cameraX;

            // At the far edge the camera snaps to endX - cameraW.
            if (this.cameraX + this.cameraW < endX) {
                if (bot.posX > this.cameraX + this.cameraW - this.cameraLeadX) {
                    this.cameraX = bot.posX + this.cameraLeadX - this.cameraW;
                }

                if (this.cameraX + this.cameraW > endX) {
                    this.cameraX = endX - this.cameraW;
                }
            } else {
                this.cameraX = endX - this.cameraW;
            }

            this.endX = this.cameraX;

            if (this.animFrame == 2
                    && this.endX - this.shakeTimer > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.cameraX = this.shakeTimer + this.bounceLimit;

                if (this.cameraX <= this.endX) {
                } else {
                    this.cameraX = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = bot.faceH;
        }

        if (bot.faceH == 2) {
            this.shakeTimer = this.cameraX;

            if (this.cameraX > startX) {
                if (bot.posX < this.cameraX + this.cameraLeadX) {
                    this.cameraX = bot.posX - this.cameraLeadX;
                }

                if (this.cameraX < startX) {
                    this.cameraX = startX;
                }
            } else {
                this.cameraX = startX;
            }

            this.endX = this.cameraX;

            if (this.animFrame == 1
                    && this.shakeTimer - this.endX > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.cameraX = this.shakeTimer - this.bounceLimit;

                if (this.cameraX >= this.endX) {
                } else {
                    this.cameraX = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = bot.faceH;
        }

        // Vertical following is skipped for maps shorter than the screen.
        if (this.mapMaxY < GameCanvas.screenH) {
            this.cameraY = 0;
            this.bounceY = false;
            return;
        }

        if (bot.faceV == 3) {
            this.introStep = this.cameraY;

            if (this.cameraY + this.cameraH < endY) {
                if (bot.posY > this.cameraY + this.cameraH - this.cameraLeadY) {
                    this.cameraY = bot.posY + this.cameraLeadY - this.cameraH;
                }

                if (this.cameraY + this.cameraH > endY) {
                    this.cameraY = endY - this.cameraH;
                }
            } else {
                this.cameraY = endY - this.cameraH;
            }

            this.endY = this.cameraY;

            if (this.animSpeed == 4
                    && this.endY - this.introStep > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.cameraY = this.introStep + this.bounceLimit;

                if (this.cameraY <= this.endY) {
                } else {
                    this.cameraY = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = bot.faceV;
        }

        if (bot.faceV == 4) {
            this.introStep = this.cameraY;

            if (this.cameraY > startY) {
                if (bot.posY < this.cameraY + this.cameraLeadY) {
                    this.cameraY = bot.posY - this.cameraLeadY;
                }

                if (this.cameraY < startY) {
                    this.cameraY = startY;
                }
            } else {
                this.cameraY = startY;
            }

            this.endY = this.cameraY;

            if (this.animSpeed == 3
                    && this.introStep - this.endY > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.cameraY = this.introStep - this.bounceLimit;

                if (this.cameraY >= this.endY) {
                } else {
                    this.cameraY = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = bot.faceV;
        }
    }

    /**
     * 趕上攝影機的移動物.
     */
    public final void updateCameraAt(int x, int y, int mode1, int mode2) {
        // Same steps as updateCamera for the point x, y with facings mode1 (1 or 2) and mode2 (3
        // or 4) passed in directly.
        int startX = 0;
        int startY = 0;
        int endX = this.mapMaxX;
        int endY = this.mapMaxY;

        if (this.clipped) {
            startX = this.barrierX;
            startY = this.barrierY;
            endX = this.barrierRight;
            endY = this.barrierBottom;
        }

        if (mode1 == 1) {
            this.shakeTimer = this.cameraX;

            if (this.cameraX + this.cameraW < endX) {
                if (x > this.cameraX + this.cameraW - this.cameraLeadX) {
                    this.cameraX = x + this.cameraLeadX - this.cameraW;
                }

                if (this.cameraX + this.cameraW > endX) {
                    this.cameraX = endX - this.cameraW;
                }
            } else {
                this.cameraX = endX - this.cameraW;
            }

            this.endX = this.cameraX;

            if (this.animFrame == 2
                    && this.endX - this.shakeTimer > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.cameraX = this.shakeTimer + this.bounceLimit;

                if (this.cameraX <= this.endX) {
                } else {
                    this.cameraX = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = mode1;
        }

        if (mode1 == 2) {
            this.shakeTimer = this.cameraX;

            if (this.cameraX > startX) {
                if (x < this.cameraX + this.cameraLeadX) {
                    this.cameraX = x - this.cameraLeadX;
                }

                if (this.cameraX < startX) {
                    this.cameraX = startX;
                }
            } else {
                this.cameraX = startX;
            }

            this.endX = this.cameraX;

            if (this.animFrame == 1
                    && this.shakeTimer - this.endX > this.bounceLimit) {
                this.bounceX = true;
            }

            if (this.bounceX) {
                this.cameraX = this.shakeTimer - this.bounceLimit;

                if (this.cameraX >= this.endX) {
                } else {
                    this.cameraX = this.endX;
                    this.bounceX = false;
                }
            }

            this.animFrame = mode1;
        }

        if (this.mapMaxY < GameCanvas.screenH) {
            this.cameraY = 0;
            this.bounceY = false;
            return;
        }

        if (mode2 == 3) {
            this.introStep = this.cameraY;

            if (this.cameraY + this.cameraH < endY) {
                if (y > this.cameraY + this.cameraH - this.cameraLeadY) {
                    this.cameraY = y + this.cameraLeadY - this.cameraH;
                }

                if (this.cameraY + this.cameraH > endY) {
                    this.cameraY = endY - this.cameraH;
                }
            } else {
                this.cameraY = endY - this.cameraH;
            }

            this.endY = this.cameraY;

            if (this.animSpeed == 4
                    && this.endY - this.introStep > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.cameraY = this.introStep + this.bounceLimit;

                if (this.cameraY <= this.endY) {
                } else {
                    this.cameraY = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = mode2;
        }

        if (mode2 == 4) {
            this.introStep = this.cameraY;

            if (this.cameraY > startY) {
                if (y < this.cameraY + this.cameraLeadY) {
                    this.cameraY = y - this.cameraLeadY;
                }

                if (this.cameraY < startY) {
                    this.cameraY = startY;
                }
            } else {
                this.cameraY = startY;
            }

            this.endY = this.cameraY;

            if (this.animSpeed == 3
                    && this.introStep - this.endY > this.bounceLimit) {
                this.bounceY = true;
            }

            if (this.bounceY) {
                this.cameraY = this.introStep - this.bounceLimit;

                if (this.cameraY >= this.endY) {
                } else {
                    this.cameraY = this.endY;
                    this.bounceY = false;
                }
            }

            this.animSpeed = mode2;
        }
    }

    /* 連擊計數, 超過間隔則歸零 */
    private void countClicks() {
        // A hit within hintDelayMs of the previous one extends the combo; otherwise the best combo
        // is recorded and counting restarts at 1. lastInputMs moves to now either way.
        if (System.currentTimeMillis() - this.game.lastInputMs < this.game.hintDelayMs) {
            this.game.comboCount++;
            this.game.lastInputMs = System.currentTimeMillis();
        } else {
            if (this.game.bestCombo < this.game.comboCount) {
                this.game.bestCombo = this.game.comboCount;
            }

            this.game.comboCount = 1;

            this.game.lastInputMs = System.currentTimeMillis();
        }

        this.game.comboPopAOn = true;
        this.game.comboPopA.setAction(10, true,
                true);

        // Milestones: 50 shows comboPopC action 12, and each multiple of 100 shows 12 + count /
        // 100, so 100 gives 13 and 300 gives 15.
        if (this.game.comboCount == 50) {
            this.game.comboPopBOn = true;
            this.game.comboPopB.setAction(11, true,
                    true);

            this.game.comboPopCOn = true;
            this.game.comboPopC.setAction(12, true,
                    true);
        }

        if (this.game.comboCount % 100 == 0) {
            this.game.comboPopBOn = true;
            this.game.comboPopB.setAction(11, true,
                    true);

            this.game.comboPopCOn = true;
            this.game.comboPopC.setAction(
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

                // A portal is closed in state baseState * 2 and open one above that, so baseState
                // 2 goes from 4 to 5; disableTeleports does the reverse.
                mob.setState(mob.baseState * 2 + 1, true);
            }
            cur = cur.next();
        }

    }

    /**
     * 關傳送門.
     */
    public final void disableTeleports() {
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
        // Left and top are clamped at 0, right and bottom at the map end; x -10 with width 50 on a
        // 500-wide map gives left 0, right 40. Each caller here passes 0 for the map start.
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
        // Level 3 with angerBase 100, angerStep 20 and tigereyeCount 2 gives maxHp 100 + 60 + 100
        // = 260; maxAnger is built the same way from the B fields and reservedCount.
        this.hero.stats.maxHp = this.game.angerBase + this.game.playerLevel * this.game.angerStep
                + this.game.tigereyeCount * 50;
        this.hero.stats.maxAnger = this.game.angerBaseB + this.game.playerLevel * this.game.angerStepB
                + this.game.reservedCount * 50;
        this.hero.sprite = null;
        this.hero.sprite = Bullet.sprites[0];
        this.hero.effect = null;
        this.hero.effect = Bullet.effects[0];
    }

    /**
     * id是否在1~10000之間.
     */
    private static boolean isDecorId(int id) {
        boolean output = false;

        // The id ranges are disjoint: decor 1 to 10000, actor 10001 to 12000, animated 12001 to
        // 12100, skill 12201 to 12300, door 12301 to 12400; 12101 to 12200 match none of them.
        if (id > 0 && id < 10001) {
            output = true;
        }

        return output;
    }

    /**
     * id是否在10001~12000之間.
     */
    public static boolean isActorId(int id) {
        boolean output = false;

        if (id > 10000 && id < 12001) {
            output = true;
        }

        return output;
    }

    /**
     * id是否在12001~12100之間.
     */
    private static boolean isAnimatedId(int id) {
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
    private static boolean isDoorId(int id) {
        boolean output = false;

        if (id > 12300 && id < 12401) {
            output = true;
        }

        return output;
    }


    /**
     * Makes mapId the active layer: recuts tile images when needed, points entityStates and
     * currentEntities at the layer's arrays, redraws the overview map, resets every cell's spawned
     * flag, resolves each cell's image or archive slot, splits the entities section into blockers
     * and groups, and decides which entriesC cells update may spawn. loadStage and the portal code
     * in resolveCollision call it.
     */
    private void enterMap(int mapId) {
        int stage = game.chapter;
        // An id missing from the chapter leaves currentLayer unchanged while currentStage still
        // becomes mapId.
        for (int idx = 0; idx < levelStageIds[stage].length; idx++) {
            if (levelStageIds[stage][idx] == mapId) {
                currentLayer = idx;
                break;
            }

        }

        currentStage = mapId;
        System.out.println(new StringBuffer().append("mapId = ").append(currentStage).toString());
        // The background is recut only when its image id changed.
        if (bgImageIds[currentLayer] != loadedBgId) {
            try {
                bgImages = null;
                System.gc();
                String zeros = "";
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
                // Tiles are cut row by row into index row * cols + col, the same order as the
                // frame ids in bgFrames.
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
            loadedBgId = bgImageIds[currentLayer];
        }
        // The second image is recut on every entry whose id is not 0.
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
        // Both fields point at this layer's arrays, so writes through them are kept for the layer.
        entityStates = groupFlagSets[currentLayer];
        currentEntities = effectGrid[currentLayer];
        System.out.println("EnterMap Run Fine 01");
        // Runs before explored is set at the end of this method.
        buildBoardImage();
        hasRetreated = true;
        layerDirty = false;
        needRefresh = false;
        finished = false;
        game.battleTarget = -1;
        saveCount = 0;
        loadCount = -1;
        selectedSlot = 0;
        System.out.println("EnterMap Run Fine 02");
        // All flags start false; update spawns each entriesC cell still false, so the code below
        // sets true on cells that must not spawn on this entry.
        for (int idx = 0; idx < actorCounts[currentLayer]; idx++)
            enemies2[currentLayer][idx].spawned = false;

        for (int idx = 0; idx < backCounts[currentLayer]; idx++)
            backEntries[currentLayer][idx].spawned = false;

        for (int idx = 0; idx < entityCounts[currentLayer]; idx++)
            entriesC[currentLayer][idx].spawned = false;

        for (int idx = 0; idx < effectCounts[currentLayer]; idx++)
            entities[currentLayer][idx].spawned = false;

        for (int idx = 0; idx < decorationCounts[currentLayer]; idx++)
            decorations[currentLayer][idx].spawned = false;

        // The camera is kept inside the layer's size.
        mapMaxX = mapWidths[currentLayer];
        mapMaxY = mapHeights[currentLayer];
        for (int idx = 0; idx < actorCounts[currentLayer]; idx++)
            if (isDecorId(enemies2[currentLayer][idx].typeId)) {
                enemies2[currentLayer][idx].slot = indexOf(enemies2[currentLayer][idx].typeId, decorIndex);
            } else
            if (isAnimatedId(enemies2[currentLayer][idx].typeId)) {
                // An animated id maps to the first id of its group of ten less 50: 12061 to 12070
                // all give 12011, and the cell plays action groupId - 1.
                int animId = enemies2[currentLayer][idx].typeId - (enemies2[currentLayer][idx].typeId - 1) % 10 - 50;
                enemies2[currentLayer][idx].slot = indexOf(animId, animationIds[game.chapter]);
                enemies2[currentLayer][idx].anim = new Animation(animationSprites[enemies2[currentLayer][idx].slot], 0, 0);
                enemies2[currentLayer][idx].anim.setAction(enemies2[currentLayer][idx].groupId - 1, true, true);
            }

        for (int idx = 0; idx < backCounts[currentLayer]; idx++)
            if (isDecorId(backEntries[currentLayer][idx].typeId)) {
                backEntries[currentLayer][idx].slot = indexOf(backEntries[currentLayer][idx].typeId, decorIndex);
            } else
            if (isAnimatedId(backEntries[currentLayer][idx].typeId)) {
                int animId = backEntries[currentLayer][idx].typeId - (backEntries[currentLayer][idx].typeId - 1) % 10 - 50;
                backEntries[currentLayer][idx].slot = indexOf(animId, animationIds[game.chapter]);
                backEntries[currentLayer][idx].anim = new Animation(animationSprites[backEntries[currentLayer][idx].slot], 0, 0);
                backEntries[currentLayer][idx].anim.setAction(backEntries[currentLayer][idx].groupId - 1, true, true);
            }

        System.out.println("EnterMap Run Fine 03");
        // The entities array for a layer is consumed in a fixed order. First come
        // blockerCounts blocking cells. Then, for each group, come a leader, a marker,
        // groupWaveCounts[j] unit cells and groupSizes[j] member cells. The data must follow
        // exactly this order.
        int slot = 0;
        blockers = null;
        // Example: blockerCounts 2 and one group with one wave and one member uses cells 0 and 1
        // as blockers, 2 as leader, 3 as marker, 4 as wave and 5 as member.
        blockers = new MapCell[blockerCounts[currentLayer]];
        for (int j = 0; j < blockerCounts[currentLayer]; j++) {
            blockers[j] = null;
            blockers[j] = entities[currentLayer][slot++];
        }

        groups = null;
        groups = new MapGroup[groupCounts[currentLayer]];
        for (int j = 0; j < groupCounts[currentLayer]; j++) {
            groups[j] = null;
            groups[j] = new MapGroup();
            groups[j].leader = entities[currentLayer][slot++];
            groups[j].marker = entities[currentLayer][slot++];
            groups[j].waves = new StageEntry[groupWaveCounts[currentLayer][j]];
            for (int k = 0; k < groupWaveCounts[currentLayer][j]; k++) {
                MapCell cell = entities[currentLayer][slot++];
                // Each wave cell names its StageEntry by linkId in mapIds, and the cell's own box
                // becomes the wave's spawn area.
                groups[j].waves[k] = new StageEntry(entries[indexOf(cell.linkId, mapIds)]);
                groups[j].waves[k].areaX = cell.x;
                groups[j].waves[k].areaY = cell.y;
                groups[j].waves[k].areaWidth = cell.width;
                groups[j].waves[k].areaHeight = cell.height;
            }

            groups[j].members = new MapCell[groupSizes[currentLayer][j]];
            for (int k = 0; k < groupSizes[currentLayer][j]; k++)
                groups[j].members[k] = entities[currentLayer][slot++];

            // The state comes back from entityStates, so a cleared group stays cleared on
            // re-entry.
            groups[j].state = entityStates[j];
        }

        System.out.println("EnterMap Run Fine 04");
        for (int j = 0; j < entityCounts[currentLayer]; j++) {
            // An actor cell becomes active only if a group with the same leader group has state 3.
            if (isActorId(entriesC[currentLayer][j].typeId)) {
                // An actor cell's linkId is a monster id; a cleared group (state 3) marks the cell
                // spawned so it does not come back.
                entriesC[currentLayer][j].monsterSlot = indexOf(entriesC[currentLayer][j].linkId, monsterIds);
                for (int k = 0; k < groups.length; k++) {
                    if (groups[k].leader.groupId != entriesC[currentLayer][j].groupId || groups[k].state != 3)
                        continue;
                    entriesC[currentLayer][j].spawned = true;
                    break;
                }

                continue;
            }

            // Skill cells stay unspawned only on the first entry into the layer; on later entries
            // they are marked spawned and update skips them.
            if (isSkillId(entriesC[currentLayer][j].typeId)) {
                entriesC[currentLayer][j].slot = indexOf(entriesC[currentLayer][j].typeId, defaultTiles);
                entriesC[currentLayer][j].monsterSlot = indexOf(entriesC[currentLayer][j].linkId, skillIds);
                // Skill cells become active only on a second or later entry, because explored for
                // the layer is set at the end of this method.
                if (!explored[currentLayer])
                    continue;
            } else {
                // Door cells that tryLinkMaps did not renumber (linkId 23000 or less) are marked
                // spawned and never appear; linked ones stay unspawned and become Enemy objects in
                // update.
                if (!isDoorId(entriesC[currentLayer][j].typeId))
                    continue;
                entriesC[currentLayer][j].slot = indexOf(entriesC[currentLayer][j].typeId, doorTypeIds);
                // Door cells with linkId above 23000 use bonusTiles and stay inactive. Other
                // door cells, including the doors linked by tryLinkMaps, become active.
                if (entriesC[currentLayer][j].linkId > 23000) {
                    entriesC[currentLayer][j].monsterSlot = indexOf(entriesC[currentLayer][j].linkId, bonusTiles);
                    continue;
                }
            }
            entriesC[currentLayer][j].spawned = true;
        }

        System.out.println("EnterMap Run Fine 05");
        for (int j = 0; j < decorationCounts[currentLayer]; j++)
            if (isDecorId(decorations[currentLayer][j].typeId)) {
                decorations[currentLayer][j].slot = indexOf(decorations[currentLayer][j].typeId, decorIndex);
            } else
            if (isAnimatedId(decorations[currentLayer][j].typeId)) {
                int animId = decorations[currentLayer][j].typeId - (decorations[currentLayer][j].typeId - 1) % 10 - 50;
                decorations[currentLayer][j].slot = indexOf(animId, animationIds[game.chapter]);
                decorations[currentLayer][j].anim = new Animation(animationSprites[decorations[currentLayer][j].slot], 0, 0);
                decorations[currentLayer][j].anim.setAction(decorations[currentLayer][j].groupId - 1, true, true);
            }

        // Set only now, so the skill-cell test above sees false on the first entry.
        explored[currentLayer] = true;
        hasTarget = false;
    }

    /**
     * Lays the chapter's maps on a grid: first the main path, each map beside the previous one on
     * a side tryLinkMaps picks, then the side maps in shuffled order, each hung off a random
     * placed map. The grid is then cropped to its filled rows and columns into localGrid, and
     * localIds and enemyTable are filled in row-major order. Placement is random, so the layout
     * differs between loads.
     */
    private void buildMapLayout() {
        int stage = game.chapter;
        int stageMaps[] = levelStageIds[stage];
        int boss = 0;
        // main path maps come first; their numbers end at 50 or below
        for (; boss < stageMaps.length && stageMaps[boss] % 100 <= 50; boss++);
        // The counting loop before this takes only the leading main maps, so levelStageIds must
        // list main maps (ids ending 50 or below) before side maps; chapter 0 gives 4 main and 2
        // side maps.
        int item = stageMaps.length - boss;
        mainMaps = new int[boss];
        sideMaps = new int[item];
        int mainCount = 0;
        int sideCount = 0;
        for (int idx = 0; idx < stageMaps.length; idx++)
            if (stageMaps[idx] % 100 < 51)
                mainMaps[mainCount++] = stageMaps[idx];
            else
                sideMaps[sideCount++] = stageMaps[idx];

        // (n << 1) - 1 cells a side with the first map at the centre, so a path of n - 1 steps in
        // any direction stays inside; n = 6 gives 11 by 11 starting at 5, 5.
        eventTable = new int[(boss + item << 1) - 1][(boss + item << 1) - 1];
        int firstMap = stageMaps[0];
        cursorRow = boss + item - 1;
        cursorCol = boss + item - 1;
        eventTable[cursorRow][cursorCol] = firstMap;
        int lastStep = mainMaps.length - 1;
        // eventTimer holds the side chosen by the last tryLinkMaps; the cursor steps that way and
        // the next map is written there.
        for (int step = 0; step != lastStep; step++) {
            System.out.println((new StringBuffer()).append("Prep Map ").append(mainMaps[step]).append(" - ").append(mainMaps[step + 1]).toString());
            tryLinkMaps(mainMaps[step], mainMaps[step + 1]);
            System.out.println((new StringBuffer()).append("Link Map ").append(mainMaps[step]).append(" - ").append(mainMaps[step + 1]).toString());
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
            eventTable[cursorRow][cursorCol] = mainMaps[step + 1];
        }

        if (sideMaps.length > 0) {
            // shuffle the side maps
            int shuffled[] = new int[sideMaps.length];
            int picked = 0;
            // Shuffle: pick a random start and walk direction, take the first map not yet taken
            // and zero its entry, so sideMaps ends all 0.
            while (picked < sideMaps.length) {
                int pos = Draw.random(0, sideMaps.length - 1);
                int way = Draw.random(1, 2);
                do {
                    if (sideMaps[pos] > 0) {
                        shuffled[picked] = sideMaps[pos];
                        sideMaps[pos] = 0;
                        picked++;
                        break;
                    }
                    if (way == 1) {
                        if (++pos > sideMaps.length - 1)
                            pos = 0;
                    } else
                    if (--pos < 0)
                        pos = sideMaps.length - 1;
                } while (true);
            }
            // Anchors start as the main maps except the last, so no side map is attached to the
            // last main-path map.
            int placed[] = new int[stageMaps.length];
            for (int idx = 0; idx < mainMaps.length - 1; idx++)
                placed[idx] = stageMaps[idx];

            int placedCount = mainMaps.length - 1;
            int next = 0;
            // Each side map tries the anchors from a random one, walking in a random direction; if
            // no anchor can take it, it is left off the grid.
            while (next < shuffled.length) {
                int pos = Draw.random(0, placedCount - 1);
                int way = Draw.random(1, 2);
                int tries = 1;
                do {
                    boolean found = false;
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

                    // tryLinkMaps reads cursorRow and cursorCol, so the anchor's cell is located
                    // first.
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
        // Rows and columns summing to 0 hold no map; the crop takes the count of filled ones
        // starting at the first filled one, so they must be contiguous.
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
        for (int row = firstRow; row < firstRow + rows; row++) {
            for (int col = firstCol; col < firstCol + cols; col++) {
                localGrid[gridRow][gridCol] = eventTable[row][col];
                // The row-major order here fixes the order of localIds and enemyTable rows; each
                // state starts at 0 for buildBoardImage.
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
     * Tries to join fromMap, which sits at cursorRow, cursorCol in eventTable, to toMap on a
     * random side, rotating through the four sides in a random direction. A side works when
     * fromMap has a free door on it, toMap has one on the opposite side and the grid cell that way
     * is empty. On success it records the pair, fills both link ends, renumbers the two door cells
     * to their link ids and closes both sides, returning true; after four failed sides it returns
     * false.
     */
    private boolean tryLinkMaps(int fromMap, int toMap) {
        int stage = game.chapter;
        int fromIdx = indexOf(fromMap, levelStageIds[stage]);
        int toIdx = indexOf(toMap, levelStageIds[stage]);
        int fromDoors[] = linkTable[fromIdx];
        int toDoors[] = linkTable[toIdx];
        // sides: 1 right, 2 down, 3 left, 4 up; three door slots per side
        int side = Draw.random(1, 4);
        int way = Draw.random(1, 2);
        int tries = 1;
        while (true) {
            if (fromDoors[(side - 1) * 3] + fromDoors[(side - 1) * 3 + 1] + fromDoors[(side - 1) * 3 + 2] > 0) {
                // Opposite sides pair as 1 with 3 and 2 with 4.
                int opposite = side + 2;
                if (opposite > 4)
                    opposite -= 4;
                System.out.println((new StringBuffer()).append(fromMap).append(":").append(side).append(" - ").append(toMap).append(":").append(opposite).toString());
                if (toDoors[(opposite - 1) * 3] + toDoors[(opposite - 1) * 3 + 1] + toDoors[(opposite - 1) * 3 + 2] > 0) {
                    boolean free = false;
                    // eventTimer is set before the free-cell test, so a failed try also leaves its
                    // side there.
                    eventTimer = side;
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
                        // A random door slot on each side, moved forward cyclically to a slot that
                        // has a door.
                        int fromSlot = Draw.random(0, 2);
                        int toSlot = Draw.random(0, 2);
                        while (fromDoors[(side - 1) * 3 + fromSlot] == 0)
                            if (++fromSlot > 2)
                                fromSlot -= 3;
                        while (toDoors[(opposite - 1) * 3 + toSlot] == 0)
                            if (++toSlot > 2)
                                toSlot -= 3;
                        System.out.println((new StringBuffer()).append(fromMap).append(":").append(side).append(":").append(fromSlot).append(" - ").append(toMap).append(":").append(opposite).append(":").append(toSlot).toString());
                        int doorIds[] = new int[2];
                        // Door ids are map id * 100 + slot number: map 102, side 3, slot index 1
                        // gives 10200 + 6 + 1 + 1 = 10208.
                        doorIds[0] = levelStageIds[stage][fromIdx] * 100 + (side - 1) * 3 + fromSlot + 1;
                        doorIds[1] = levelStageIds[stage][toIdx] * 100 + (opposite - 1) * 3 + toSlot + 1;
                        int pair;
                        // The pair goes into the first empty row p, whose ends are links[2p] and
                        // links[2p + 1]; with p = 0 the from door becomes 23001 and the to door
                        // 23002.
                        for (pair = 0; pair < linkPairs.length; pair++) {
                            if (linkPairs[pair][0] == 0) {
                                linkPairs[pair][0] = doorIds[0];
                                linkPairs[pair][1] = doorIds[1];
                                break;
                            }
                        }
                        links[pair << 1].targetMap = levelStageIds[stage][toIdx];
                        links[pair << 1].targetLink = links[(pair << 1) + 1].id;
                        // Right and left doors push the arriving hero 50 pixels horizontally; down
                        // and up doors push 30 pixels vertically.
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
                            // A door cell matches when its linkId equals the chosen slot number
                            // (doorIds % 100), the same value loadStageData recorded in linkTable.
                            if (fromCells[cellIdx] == null || !isDoorId(fromCells[cellIdx].typeId) || fromCells[cellIdx].linkId != doorIds[0] % 100) {
                                cellIdx++;
                                continue;
                            }
                            fromCells[cellIdx].linkId = (short) links[pair << 1].id;
                            // Any door that touches the last main-path map gets typeId 12302, the
                            // second doorTypeIds entry, instead of its usual door type.
                            if (fromMap == mainMaps[mainMaps.length - 1] || toMap == mainMaps[mainMaps.length - 1])
                                fromCells[cellIdx].typeId = 12302;
                            break;
                        }
                        MapCell toCells[] = entriesC[toIdx];
                        int toCellIdx = 0;
                        while (toCellIdx < entityCounts[toIdx]) {
                            if (toCells[toCellIdx] == null || !isDoorId(toCells[toCellIdx].typeId) || toCells[toCellIdx].linkId != doorIds[1] % 100) {
                                toCellIdx++;
                                continue;
                            }
                            toCells[toCellIdx].linkId = (short) links[(pair << 1) + 1].id;
                            if (fromMap == mainMaps[mainMaps.length - 1] || toMap == mainMaps[mainMaps.length - 1])
                                toCells[toCellIdx].typeId = 12302;
                            break;
                        }
                        // Both sides are closed entirely, so each side of a map takes at most one
                        // link.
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
    /**
     * Per layer and group, how many member cells follow the group's waves in the entities section.
     */
    public int groupSizes[][];
    /**
     * Side-path maps of the chapter; buildMapLayout zeroes its entries while shuffling.
     */
    private int sideMaps[];
    public boolean hasRetreated;
    /**
     * enterMap resets saveCount, loadCount and selectedSlot to 0, -1 and 0 on every entry.
     */
    public int saveCount;
    public int loadCount;
    public int selectedSlot;
}
