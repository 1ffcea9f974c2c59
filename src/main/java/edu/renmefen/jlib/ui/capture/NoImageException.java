package edu.renmefen.jlib.ui.capture;

/**
 * Thrown by an ImageProvider that has no image to give.
 */
public class NoImageException extends Exception {

	/** @param message Why there is no image. */
	public NoImageException(String message) {
		super(message);
	}
}
