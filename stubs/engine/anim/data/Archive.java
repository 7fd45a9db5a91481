/*
 * Stand-in for the outside animation-archive library (engine.anim.data.Archive), which no registry
 * serves. It reads the plain .anu format the project fixed for its placeholder archives, big-endian:
 *   u1 imageCount, imageCount x UTF image file name (same folder as the archive)
 *   u2 actionCount; per action u1 frameCount (>= 1); per frame:
 *     u2 durationMs, u1 hitEffect,
 *     u1 pieceCount, per piece u1 imageIndex, s2 x, s2 y (image top-left relative to the anchor),
 *     u1 rectCount, per rect s2 x, s2 y, s2 w, s2 h (collision rectangle relative to the anchor)
 */
package engine.anim.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import luca.ResourceLoader;

public final class Archive {
	public Image[] images;
	// Per action and frame: duration in ms, hit effect, pieces {image, x, y, ...}, rectangles {x, y, w, h}.
	public int[][] durations;
	public int[][] hitEffects;
	public int[][][] pieces;
	public int[][][][] rects;

	/**
	 * Reads the archive at the classpath path; the images it names are loaded through the loader
	 * from the archive's folder. The flag is false at every call site and is not used.
	 */
	public static Archive load(String path, boolean flag, ResourceLoader loader) throws IOException {
		InputStream in = Archive.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no archive " + path);
		}
		DataInputStream data = new DataInputStream(in);
		try {
			Archive archive = new Archive();
			String folder = path.substring(0, path.lastIndexOf('/') + 1);
			archive.images = new Image[data.readUnsignedByte()];
			for (int i = 0; i < archive.images.length; i++) {
				archive.images[i] = loader.loadImage(folder + data.readUTF());
			}
			int actions = data.readUnsignedShort();
			archive.durations = new int[actions][];
			archive.hitEffects = new int[actions][];
			archive.pieces = new int[actions][][];
			archive.rects = new int[actions][][][];
			for (int a = 0; a < actions; a++) {
				int frames = data.readUnsignedByte();
				archive.durations[a] = new int[frames];
				archive.hitEffects[a] = new int[frames];
				archive.pieces[a] = new int[frames][];
				archive.rects[a] = new int[frames][][];
				for (int f = 0; f < frames; f++) {
					archive.durations[a][f] = data.readUnsignedShort();
					archive.hitEffects[a][f] = data.readUnsignedByte();
					int[] p = new int[data.readUnsignedByte() * 3];
					for (int i = 0; i < p.length; i += 3) {
						p[i] = data.readUnsignedByte();
						p[i + 1] = data.readShort();
						p[i + 2] = data.readShort();
					}
					archive.pieces[a][f] = p;
					int[][] r = new int[data.readUnsignedByte()][4];
					for (int i = 0; i < r.length; i++) {
						for (int j = 0; j < 4; j++) {
							r[i][j] = data.readShort();
						}
					}
					archive.rects[a][f] = r;
				}
			}
			return archive;
		} finally {
			data.close();
		}
	}
}
