package edu.renmefen.jlib.ui.capture;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

/**
 * Provides shots of the whole screen, as TYPE_INT_RGB images.
 */
public class ScreenImageProvider implements ImageProvider {
	private Robot robot;

	/**
	 * @throws AWTException When the screen cannot be read (for instance in a headless environment).
	 */
	public ScreenImageProvider() throws AWTException {
		robot = new Robot();
	}

	/** @return A shot of the screen as it is now. */
	public Image getImage() {
		return robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
	}
}
