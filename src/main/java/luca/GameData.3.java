package luca;

import engine.res.pack.Archive;
import javax.microedition.lcdui.Image;

public final class GameData {

	public int chapter;

	public int stage;

	public Archive[] dialogLines;

	/**
	 * One slot per entry of fontIds, so this array's length always follows fontIds. Its slots
	 * start out null until something fills them.
	 */
	public Archive[] dialogSlots = new Archive[fontIds.length];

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

	/**
	 * This cursor is kept private while currentDialogIdx is public, so outside code can only read
	 * the dialogue position through currentDialogIdx.
	 */
	private int dialogCursor;

	public int currentDialogIdx;

	public int dialogShowTime;

	public int dialogDisplayPos;

	private int dialogLineIndex;

	private int[] bgImageIds;

	private int[] fgImageIds;

	public int[] backMapIds;

	private int[] bgCols;

	private int[] fgCols;

	/**
	 * entriesA and entriesB are private, while entriesC and backEntries are public. Code outside
	 * this class can reach only the last two grids directly.
	 */
	private MapCell[][] entriesA;

	private MapCell[][] entriesB;

	public MapCell[][] entriesC;

	public MapCell[][] backEntries;

	private MapCell[][] decorations;

	private int[] bgRows;

	private int[] fgRows;

	/**
	 * There are six rows of stage ids, one row per level, with 6, 7, 8, 8, 9 and 10 entries. Every
	 * id in row i starts with i+1 in its hundreds digit, so row 0 holds 101..152 and row 5 holds
	 * 601..654. levelDifficulty mirrors this array shape for shape. When a stage is added to or
	 * removed from a row here, the matching row there has to change too, or any lookup indexed by
	 * the same row and column positions will fall out of bounds.
	 */
	public int[][] levelStageIds = { { 101, 102, 103, 104, 151,
			152 }, { 201, 202, 203, 204, 251, 252,
					253 }, { 301, 302, 303, 304, 351, 352, 353,
							354 }, { 401, 402, 403, 404, 405, 406, 407,
									408 }, { 501, 502, 503, 504, 505, 551, 552, 553, 554 }, {
											601, 602, 603, 604, 605,
											606, 651, 652, 653, 654 }
	};

	/**
	 * This array has the same row count and row lengths as levelStageIds: 6, 7, 8, 8, 9 and 10.
	 * Every entry is currently 1.
	 */
	private int[][] levelDifficulty = { { 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	public int[] entityStates;

	private int currentLayer;

	private int[][] groupFlagSets;

	// Ids of the characters that speak in the story dialogue
	public int[] effectCodes = { 10001, 10011, 10021, 10101, 10102, 10103, 10111, 10121, 10132, 10501, 10502, 10511,
			10801, 10811, 10821, 10831 };

	public int screenWidth;

	public int screenHeight;

	public int cameraX;

	public int cameraY;

	public int currentStage;

	public boolean pauseGame;

	public int[] actorCounts;

	public int[] entityCounts;

	public int[][] attackGrid;

	public int[][] defenseGrid;

	private MapCell[] actorList;

	public MapGroup[] groups;

	public int hudX;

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

	private int[][] bgFrames;

	private MapCell[] currentEntities;

	private MapCell[][] decorEntries;

	private int animFrame;

	private int animSpeed;

	private int shakeTimer;

	private int endX;

	private int endY;

	private int bounce;

	private boolean bounceX;

	private boolean bounceY;

	private int scrollCount;

	private int[][] eventTable;

	private int[] localIds;

	private int[] mapBuffer;

	private int[][] localGrid;

	private int[] fontArray;

	public Model[] models;

	private int[][] fgFrames;

	private int cursorRow;

	private int cursorCol;

	private int eventTimer;

	/**
	 * This has one flag per event. It is public so outside code can mark an event as finished.
	 */
	public boolean[] eventDone;

	private int[][] stageEvents;

	private int[] layerWidths;

	private int[][] eventGrid;

	private Image fadeImage;

	private Archive currentDialog;

	private Snd bgm;

	public int menuCursor;

	public int currentIndex;

	public int animationFrameCounter;

	public boolean navigable;

	public int startType;

	public boolean selected;

	public int[] frameCount;

	public boolean isFullScreen;

	public int dialogX;

	public int dialogWidth;

	public int dialogTextHeight;

	public int dialogLineHeight;

	public boolean battleOver;

	public boolean winFlag;

	public int battleRound;

	public int battleResult;

	public boolean battleCompleted;

	private boolean fadeActive;

	private boolean layerDirty;

	public int levelTime;

	public int maxLevelTime;

	public int pauseTime;

	public Snd bgmSound;

	private int cellPxW;

	private int cellPxH;

	private int[] stageX;

	private int[] stageY;

	private int[] nextVillageIds;

	private int[] treasureBoxRange;

	private int[] specialBoxes;

	private int[] specialHidden;

	private int[][] tileGrid;

	private int[][] collisionGrid;

	private int[] layerOffsets;

	private int[] closedList;

	private int[][][] frontMap;

	private int[][][] backMap;

	private int[][][] decorMap;

	private int loadedBgId;

	private int fgCollision;

	private Image[] backImages;

	private Image[] bgImages;

	public boolean loadingBar;

	public int loadingFlag;

	public Snd effectSound;

	public Snd menuSound;

	public int volume;

	public int currentBGMIdx;

	public boolean vibrationEnabled;

	/**
	 * Both times are long values, so millisecond clock readings fit without overflowing an int.
	 * pauseStartTime is kept apart from startTime so that time spent paused can be measured
	 * separately.
	 */
	public long startTime;

	public long pauseStartTime;

}
