package luca;

import engine.anim.data.Archive;

/**
 * Runs the commands of the stage's event scripts. GameCanvas calls execute with the next step only
 * while eventReady, cameraDone and waitDone are all set, so a command that has to be waited for
 * clears one of them: a dialogue clears eventReady (GameCanvas sets it again when the dialogue is
 * closed), a camera pan clears cameraDone (set when the camera arrives), and a pause or a walk that
 * is waited for clears waitDone (set once waitDurationMs has passed).
 * Actors are named by their monster id (1 is Luca); a command on an actor that is not on the map
 * does nothing.
 */
public final class EventPlayer {
	private GameCanvas game;
	private GameData stage;

	public EventPlayer(GameCanvas game, GameData stage) {
		this.game = game;
		this.stage = stage;
	}

	/** Runs one command line, for example "roleMove(1,180,0,1)". */
	public void execute(String step) {
		// A step must read name(args): with no '(' or ')' the substring calls throw, and a name
		// that matches no branch below does nothing.
		int open = step.indexOf('(');
		String name = step.substring(0, open);
		int[] args = parseArgs(step.substring(open + 1, step.lastIndexOf(')')));
		if (name.equals("roleBorn")) {
			// (actor, character clip, group id, x, y, facing)
			stage.createSprite(args[0], args[1], args[2], args[3], args[4], args[5]);
		} else if (name.equals("rolePos")) {
			// (actor, x, y): walks there; the script goes on at once
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				// setMoveOffset takes a move relative to the actor, so the target is turned into
				// an offset here; rolePos never waits.
				GameData.setMoveOffset(actor, args[1] - actor.posX, args[2] - actor.posY);
			}
		} else if (name.equals("roleGoal")) {
			// (actor, x, y, wait): walks there; wait 1 holds the script until it has arrived
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				walk(actor, args[1] - actor.posX, args[2] - actor.posY, args[3]);
			}
		} else if (name.equals("roleMove")) {
			// (actor, dx, dy, wait): walks by the offset; wait 1 holds the script until it has arrived
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				walk(actor, args[1], args[2], args[3]);
			}
		} else if (name.equals("roleMoveWin")) {
			// (actor): pans the camera onto the actor and waits for the camera
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				aimCamera(actor);
				game.eventPhase = 1;
				game.cameraDone = false;
			}
		} else if (name.equals("rolePosWin")) {
			// (actor): puts the camera onto the actor at once
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				aimCamera(actor);
				// Copying the target straight into the stage camera skips the pan; cameraDone
				// stays set, so the script goes on.
				stage.cameraX = game.cameraTargetX;
				stage.cameraY = game.cameraTargetY;
			}
		} else if (name.equals("roleAction")) {
			// (actor, action, facing)
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				actor.setAnimation(args[1], args[2]);
			}
		} else if (name.equals("roleState")) {
			// (actor, state, facing)
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				face(actor, args[2]);
				actor.state = args[1];
				actor.stateInit = false;
			}
		} else if (name.equals("roleFace")) {
			// (actor, facing)
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				face(actor, args[1]);
			}
		} else if (name.equals("roleDone")) {
			// (actor): takes the actor off the map
			Bullet actor = findActor(args[0]);
			if (actor != null) {
				stage.releaseBullet(actor);
			}
		} else if (name.equals("battleEndScript")) {
			// (script): the script starts once the group being fought is cleared
			stage.battleOver = true;
			stage.pendingId = args[0];
		} else if (name.equals("roleScena")) {
			// (boss, hp, script): the boss's defeat scene; it starts the same way, once the boss's
			// group is cleared
			stage.battleOver = true;
			stage.pendingId = args[2];
		} else if (name.equals("dialog")) {
			// (line id): shows the line with its speaker's portrait until it is closed with 5
			game.dialogIndex = GameData.indexOf(args[0], stage.dialogIds);
			// The typewriter starts over from the first line, with no characters shown, timed from
			// now.
			game.dialogLine = 0;
			game.dialogChars = 0;
			game.dialogShown = false;
			game.dialogTickMs = System.currentTimeMillis();
			int portrait = stage.storyLines[game.dialogIndex].portrait;
			// A portrait of 0 or less loads nothing; a load that throws is ignored and the
			// dialogue opens anyway.
			if (portrait > 0) {
				try {
					// The portrait is the speaking character's own archive, "mp" + id + ".anu".
					game.portraitArchive = Archive.load(new StringBuffer().append(game.resourcePath).append("mp").append(portrait).append(".anu").toString(),
							false, ResourceLoader.getInstance());
					game.portraitSprite = new Animation(game.portraitArchive, 0, 0);
				} catch (Exception e1) {}
			}
			game.eventPhase = 2;
			game.eventReady = false;
		} else if (name.equals("gamePend")) {
			// (ms)
			pause(args[0]);
		} else if (name.equals("mapSteady")) {
			// settles the camera on the hero
			stage.clampCamera(stage.hero);
		} else if (name.equals("openGates")) {
			stage.enableTeleports();
		} else if (name.equals("shutGates")) {
			stage.disableTeleports();
		} else if (name.equals("showGuide")) {
			// (page): shows a tutorial page once the tutorial was accepted; the first call offers
			// the tutorial instead (accepting it starts at page 1)
			if (game.guideOn) {
				game.guidePage = args[0];
				// Pages are 1-based: page n shows guideTexts[n - 1].
				game.messageText = game.guideTexts[game.guidePage - 1];
				game.promptOn = true;
			} else if (game.guidePage == 0) {
				game.guidePage = args[0];
				game.guideRequested = true;
			}
		} else if (name.equals("scriptDone")) {
			// (script): the script does not start again in this stage
			for (int i = 0; i < stage.pendingEvents.length; i++) {
				// 0 marks a free slot; with no free slot the id is not recorded.
				if (stage.pendingEvents[i] == 0) {
					stage.pendingEvents[i] = args[0];
					break;
				}
			}
		} else if (name.equals("returnHome")) {
			// (ms): no more monsters spawn, and the countdown to the stage's end starts
			stage.finished = true;
			game.timerLeftMs = args[0];
			game.timerRunning = true;
		}
	}

	private static int[] parseArgs(String list) {
		int count = 0;
		if (list.length() > 0) {
			count = 1;
			// One more argument than commas, and none for an empty list: "1,180,0,1" gives 4.
			for (int i = list.indexOf(','); i >= 0; i = list.indexOf(',', i + 1)) {
				count++;
			}
		}
		int[] args = new int[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = list.indexOf(',', start);
			if (end < 0) {
				end = list.length();
			}
			// Spaces around an argument are trimmed; an empty or non-numeric argument throws
			// NumberFormatException.
			args[i] = Integer.parseInt(list.substring(start, end).trim());
			start = end + 1;
		}
		return args;
	}

	private Bullet findActor(int id) {
		// The hero is checked first; among actors with the same id the first in the list wins.
		if (stage.hero.typeId == id) {
			return stage.hero;
		}
		for (Entity node = stage.actors.first(); node != null; node = node.next()) {
			if (((Bullet) node).typeId == id) {
				return (Bullet) node;
			}
		}
		return null;
	}

	private void face(Bullet actor, int facing) {
		actor.faceH = facing;
		actor.facing = facing;
	}

	private void walk(Bullet actor, int dx, int dy, int wait) {
		GameData.setMoveOffset(actor, dx, dy);
		if (wait == 1) {
			// The actor steps up to speed pixels on each axis per stage update, one update a frame.
			pause((Math.max(Math.abs(dx), Math.abs(dy)) + actor.speed - 1) / actor.speed * GameCanvas.frameInterval);
		}
	}

	private void pause(int ms) {
		game.waitDurationMs = ms;
		game.waitStartMs = System.currentTimeMillis();
		game.waitDone = false;
	}

	// Camera position that centres the actor, kept inside the map (cameraX/cameraY are the
	// camera, mapMaxX/mapMaxY the map's size).
	private void aimCamera(Bullet actor) {
		// Centres the actor, then clamps to 0..mapMax - screen; on a map smaller than the screen
		// the upper bound is negative and the camera stays at 0.
		game.cameraTargetX = Math.max(0, Math.min(actor.posX - GameCanvas.screenW / 2, stage.mapMaxX - GameCanvas.screenW));
		game.cameraTargetY = Math.max(0, Math.min(actor.posY - GameCanvas.screenH / 2, stage.mapMaxY - GameCanvas.screenH));
	}
}
