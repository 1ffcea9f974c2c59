package edu.renmefen.jlib.jgeo.glyph;

import java.awt.image.BufferedImage;

/**
 * A glyph drawn from an image.
 */
public class ImageGlyph {

	private final BufferedImage image;

	/**
	 * @param image the glyph's image
	 */
	public ImageGlyph(BufferedImage image) {
		this.image = image;
	}

	/**
	 * @return the glyph's image
	 */
	public BufferedImage getImage() {
		return image;
	}
}
