package luca;

import lib.res.pack.Archive;
import javax.microedition.lcdui.Image;

/**
 * Holds the fixed lookup tables as parallel arrays. Several arrays must keep the same length and
 * order as a partner array, so an entry added to or removed from one must be matched in the other.
 */
public final class GameData
{

    public int scrollX2;
    public int mapWidth;
    private int scrollX;
    private int scrollY;
    public int cursorX2;
    public int cursorY2;
    public int cellCount;
    public int stageIndex;
    public Bullet hero;
    private Bullet[] bulletArray;
    private Enemy[] enemies;
    public Inventory background;
    private Inventory currentScene;
    private GameCanvas game;
    public Entity[] entities2;
    private int[] entityOrder;
    private int[] encounterRates;
    private int[] decorIndex;
    /**
     * Six rows of ids. Row lengths are 9, 7, 7, 6, 6 and 5, and equipCounts must keep exactly the
     * same shape.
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
     * Parallel to equipIds: equipCounts[r][c] pairs with equipIds[r][c]. Every count starts at 0,
     * and each row length must match its equipIds row or indexing by the same (r, c) goes out of
     * bounds.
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
     * Same 47 ids in the same order as the first argument of each items[] entry, so an index found
     * here also indexes items[]. Keep the two in step when adding or reordering.
     */
    private int monsterIds[] = {
        1, 999, 101, 102, 103, 105, 151, 153, 181, 184, 111, 112, 161, 201, 202, 203, 
        204, 206, 252, 253, 282, 301, 302, 303, 304, 305, 351, 352, 381, 311, 451, 452, 
        453, 483, 411, 501, 502, 503, 506, 552, 553, 582, 651, 652, 653, 684, 611
    };
    /**
     * The first argument is the id listed in monsterIds at the same index. The third and fifth
     * arguments are equal in every entry (for example 800 and 800, or 6000 and 6000). The trailing
     * array lists ids that all appear in itemIds, and one of them may be shared by several
     * entries: 101, 111 and 112 all use 1011.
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
     * Static and parallel to itemStats: itemIds[i] equals the first argument of itemStats[i] for
     * all 56 entries, ending with 9991 in both. Ids referenced from items[] are looked up here, so
     * removing one leaves those references dangling.
     */
    public static int itemIds[] = {
        1011, 1021, 1031, 1051, 1511, 1531, 1532, 1811, 1812, 1813, 
        1841, 1842, 1843, 2011, 2021, 2031, 2041, 2061, 2521, 2531, 
        2532, 2821, 2822, 3011, 3021, 3031, 3041, 3051, 3511, 3521, 
        3811, 3812, 3813, 4511, 4521, 4531, 4532, 4831, 4832, 5011, 
        5021, 5031, 5061, 5521, 5531, 5532, 5821, 5822, 6511, 6521, 
        6531, 6532, 6841, 6842, 6843, 9991
    };
    /**
     * Order must match itemIds index for index. The last argument is 0 in every entry, and the
     * sixth is 60, 120 or 1000.
     */
    public static ItemStats itemStats[] = {
        new ItemStats(1011, 68, 10, 21, 0, 60, 0), new ItemStats(1021, 68, 10, 22, 0, 60, 0), new ItemStats(1031, 68, 10, 23, 0, 60, 0), new ItemStats(1051, 58, 10, 7, 0, 60, 0), new ItemStats(1511, 88, 20, 14, 0, 120, 0), new ItemStats(1531, 118, 20, 7, 0, 120, 0), new ItemStats(1532, 88, 20, 8, 0, 120, 0), new ItemStats(1811, 128, 20, 7, 0, 60, 0), new ItemStats(1812, 128, 20, 8, 0, 60, 0), new ItemStats(1813, 128, 10, 9, 0, 60, 0), 
        new ItemStats(1841, 128, 10, 7, 0, 60, 0), new ItemStats(1842, 128, 10, 8, 0, 60, 0), new ItemStats(1843, 128, 10, 9, 0, 60, 0), new ItemStats(2011, 68, 10, 21, 0, 60, 0), new ItemStats(2021, 68, 10, 22, 0, 60, 0), new ItemStats(2031, 68, 10, 23, 0, 60, 0), new ItemStats(2041, 108, 10, 7, 0, 60, 0), new ItemStats(2061, 68, 10, 15, 0, 60, 0), new ItemStats(2521, 88, 20, 15, 0, 120, 0), new ItemStats(2531, 118, 20, 7, 0, 120, 0), 
        new ItemStats(2532, 88, 20, 8, 0, 120, 0), new ItemStats(2821, 168, 20, 7, 0, 60, 0), new ItemStats(2822, 108, 20, 8, 0, 60, 0), new ItemStats(3011, 68, 10, 21, 0, 60, 0), new ItemStats(3021, 68, 10, 22, 0, 60, 0), new ItemStats(3031, 68, 10, 23, 0, 60, 0), new ItemStats(3041, 108, 10, 7, 0, 60, 0), new ItemStats(3051, 58, 10, 7, 0, 60, 0), new ItemStats(3511, 88, 20, 14, 0, 120, 0), new ItemStats(3521, 88, 20, 15, 0, 120, 0), 
        new ItemStats(3811, 128, 20, 7, 0, 60, 0), new ItemStats(3812, 128, 20, 8, 0, 60, 0), new ItemStats(3813, 128, 10, 9, 0, 60, 0), new ItemStats(4511, 88, 20, 14, 0, 120, 0), new ItemStats(4521, 88, 20, 15, 0, 120, 0), new ItemStats(4531, 118, 20, 7, 0, 120, 0), new ItemStats(4532, 88, 20, 8, 0, 120, 0), new ItemStats(4831, 188, 20, 7, 0, 60, 0), new ItemStats(4832, 88, 20, 8, 0, 60, 0), new ItemStats(5011, 68, 10, 21, 0, 60, 0), 
        new ItemStats(5021, 68, 10, 22, 0, 60, 0), new ItemStats(5031, 68, 10, 23, 0, 60, 0), new ItemStats(5061, 68, 10, 15, 0, 60, 0), new ItemStats(5521, 88, 20, 15, 0, 120, 0), new ItemStats(5531, 118, 20, 7, 0, 120, 0), new ItemStats(5532, 88, 20, 8, 0, 120, 0), new ItemStats(5821, 168, 20, 7, 0, 60, 0), new ItemStats(5822, 108, 20, 8, 0, 60, 0), new ItemStats(6511, 88, 20, 14, 0, 120, 0), 
        new ItemStats(6521, 88, 20, 15, 0, 120, 0), new ItemStats(6531, 118, 20, 7, 0, 120, 0), new ItemStats(6532, 88, 20, 8, 0, 120, 0), new ItemStats(6841, 128, 10, 7, 0, 60, 0), new ItemStats(6842, 128, 10, 8, 0, 60, 0), new ItemStats(6843, 128, 10, 9, 0, 60, 0), new ItemStats(9991, 128, 50, 9, 0, 1000, 0)
    };
    /**
     * Six single-element rows, the same row count as equipIds and equipCounts.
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
    private Image decorImages[];
    private Archive animationSprites[];
    public Archive frames[];
    /**
     * Every SkillDef in skills lists 12201 in its first array, the same value held here.
     */
    public int defaultTiles[] = {
        12201
    };
    /**
     * Sized from defaultTiles.length, which is 1. Java runs field initializers in declaration
     * order, so defaultTiles must stay declared above this line. If this line is moved above it,
     * construction fails with a NullPointerException.
     */
    public Archive effectArchives[] = new Archive[defaultTiles.length];
    /**
     * Parallel to skills: skillIds[i] equals the first argument of skills[i] for all 49 entries.
     * The ids step through the 220xx to 225xx groups in order.
     */
    private int skillIds[] = {
        22001, 22002, 22003, 22004, 22005, 22006, 22007, 22008, 22009, 22010, 
        22011, 22012, 22013, 22014, 22101, 22102, 22103, 22104, 22105, 22106, 
        22107, 22108, 22109, 22110, 22201, 22202, 22203, 22204, 22205, 22206, 
        22207, 22301, 22302, 22303, 22304, 22305, 22306, 22307, 22401, 22402, 
        22403, 22404, 22405, 22406, 22501, 22502, 22503, 22504, 22505
    };
    /**
     * The second argument is the length of each of the four arrays that follow (1 to 6), and all
     * four must have that length.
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
     * Its length sizes dialogSlots below, so it must be declared before that field.
     */
    private int fontIds[] = {
        12301, 12302
    };
    /**
     * One slot per fontIds entry (two here). Like effectArchives, this depends on fontIds being
     * initialized first in declaration order.
     */
    public Archive dialogSlots[] = new Archive[fontIds.length];
    /**
     * Contains 45 ids in ascending order.
     */
    public int mapIds[] = {
        10321, 10322, 10331, 15111, 15121, 15211, 20111, 20211, 20221, 20231, 
        20321, 20411, 25311, 25312, 30111, 30211, 30231, 30311, 30331, 35111, 
        35311, 35312, 35411, 35412, 40111, 40411, 40412, 40611, 40621, 50211, 
        50212, 50311, 50331, 50411, 50511, 55111, 55121, 55411, 55412, 60231, 
        60311, 60431, 65211, 65411, 65412
    };

}
