package luca;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Tile drawing with a transform, rectangle tests and random numbers.
 */
public final class Draw {
	// Map editor transform code (tile value / 100000) to MIDP transform: none, flip horizontal,
	// flip vertical, both, then the rotations.
	public static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_MIRROR_ROT270};
	private static final Random rnd = new Random();

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor, int transform) {
		// The whole image is drawn, with the anchor applied to the transformed region.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/** True when the rectangles share area or touch at an edge. */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Touching edges count: x1 equal to x2 + w2 is a hit.
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	/** True when the rectangles share area; touching edges do not count. */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** A random number from min to max inclusive; min when max is not above min. */
	public static int random(int min, int max) {
		if (max <= min) {
			return min;
		}
		// Example: random(2, 5) draws nextInt(4), giving 2 to 5.
		return min + rnd.nextInt(max - min + 1);
	}
}
