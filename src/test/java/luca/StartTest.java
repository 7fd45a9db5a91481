package luca;

import org.junit.Test;

/** The start job: splash, title, loading bar, opening animation and logo intro lead to the main menu. */
public class StartTest {
	@Test
	public void startReachesTheMainMenu() throws Exception {
		Host.start();
		Host.waitScene("SCENE_TITLE", 10000);
		Host.press(Host.RIGHT_SOFT); // no sound
		// The loading bar and opening animation run unaided within this 20 s wait.
		Host.waitScene("SCENE_INTRO", 20000);
		Host.press(Host.FIRE);
		Host.waitScene("SCENE_MENU", 10000);
	}
}
