package luca;

import engine.data.archive.Archive;

public final class GameData
{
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
     * No initialiser, so the field stays null until something assigns it. Anything that reads
     * frames before that assignment gets a NullPointerException.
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
}
