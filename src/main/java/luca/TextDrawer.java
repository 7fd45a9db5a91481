package luca;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fixed-pitch text: character i of a line sits in the cell at x + i * charW, lines are
 * GameCanvas.lineH apart, and text wraps at '\n' and at cols characters (at the last space when
 * there is one). Numbers are drawn with digit glyphs, actions 0-9 of an Animation.
 */
public final class TextDrawer {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Digit advance in px, per number font (0 num, 1 lev, 2 exp, 3 combo).
	private static final int[] digitW = {9, 8, 9, 12};

	public static void drawText(Graphics g, String text, int x, int y, int anchor, int charW, int cols) {
		int start = 0;
		// line == 0 draws one line even for empty text, matching countLines, which returns 1 for
		// it.
		for (int line = 0; start < text.length() || line == 0; line++) {
			int end = lineEnd(text, start, cols);
			int left = left(x, (end - start) * charW, anchor);
			for (int i = start; i < end; i++) {
				// Each character is centred in its cell: with charW 6, the third character of a
				// line is centred at left + 15.
				g.drawChar(text.charAt(i), left + (i - start) * charW + charW / 2, y + line * GameCanvas.lineH, Graphics.TOP | Graphics.HCENTER);
			}
			start = next(text, end);
		}
	}

	/** The number of lines drawText draws for the same text and wrap. */
	public static int countLines(String text, int charW, int cols) {
		int lines = 0;
		int start = 0;
		do {
			start = next(text, lineEnd(text, start, cols));
			lines++;
		} while (start < text.length());
		return lines;
	}

	/** drawText in textRGB over an outline in outlineRGB; returns the line count. */
	public static int drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int charW, int cols, int textRGB, int outlineRGB) {
		g.setColor(outlineRGB);
		// The outline is four one-pixel shifts, drawn before the text so the text covers the
		// middle.
		drawText(g, text, x - 1, y, anchor, charW, cols);
		drawText(g, text, x + 1, y, anchor, charW, cols);
		drawText(g, text, x, y - 1, anchor, charW, cols);
		drawText(g, text, x, y + 1, anchor, charW, cols);
		g.setColor(textRGB);
		drawText(g, text, x, y, anchor, charW, cols);
		return countLines(text, charW, cols);
	}

	/** Draws value with at least digits digits (zero padded), digit d being action d of glyphs. */
	public static void drawNumber(Graphics g, Animation glyphs, int font, int digits, int value, int x, int y, int anchor) {
		String s = String.valueOf(value);
		while (s.length() < digits) {
			// Zero padded: 7 with digits 3 draws "007"; a longer value is drawn in full. value
			// must be non-negative, since each character picks a glyph action.
			s = "0" + s;
		}
		// font must be 0 to 3.
		int w = digitW[font];
		int left = left(x, s.length() * w, anchor);
		for (int i = 0; i < s.length(); i++) {
			glyphs.setAction(s.charAt(i) - '0', false, true);
			glyphs.paint(g, left + i * w, y);
		}
	}

	private static int left(int x, int width, int anchor) {
		// HCENTER wins over RIGHT; any other anchor draws from x. y is always the top edge.
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	// End (exclusive) of the line that starts at start.
	private static int lineEnd(String text, int start, int cols) {
		int end = start;
		while (end < text.length() && end - start < cols && text.charAt(end) != '\n') {
			end++;
		}
		// A full line followed by a word character breaks back at the last space: "ab cdef" with
		// cols 5 gives "ab" and "cdef". With no space after start the word is cut at cols.
		if (end < text.length() && end - start == cols && text.charAt(end) != '\n' && text.charAt(end) != ' ') {
			int space = text.lastIndexOf(' ', end - 1);
			// A space at start would leave an empty line, so it is not used.
			if (space > start) {
				end = space;
			}
		}
		return end;
	}

	// Start of the line after one that ends at end: skips the '\n' or the space it broke at.
	private static int next(String text, int end) {
		// Only one separator is skipped; a second space begins the next line.
		if (end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ')) {
			return end + 1;
		}
		return end;
	}
}
