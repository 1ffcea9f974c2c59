package edu.renmefen.jlib.ui.capture;

import java.awt.Image;

/**
 * A source of images to capture, such as stills or video frames.
 */
public interface ImageProvider {

	/**
	 * @return The current image, a new one at each call.
	 * @throws NoImageException When there is nothing to take an image of.
	 */
	Image getImage() throws NoImageException;
}
