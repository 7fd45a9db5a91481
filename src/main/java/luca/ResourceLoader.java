package luca;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The one image loader that Archive.load reads an archive's images through.
 */
public final class ResourceLoader {
	private static final ResourceLoader instance = new ResourceLoader();

	public static ResourceLoader getInstance() {
		return instance;
	}

	public Image loadImage(String path) throws IOException {
		// A path to a resource in the MIDlet's JAR; an image that cannot be read throws
		// IOException.
		return Image.createImage(path);
	}
}
