/*
 * Checks the image CapturableComponentSelector takes of a component from the table it is given: no
 * image without a component or with an unsized one, and a non-opaque component drawn over its
 * parent's background.
 */
package edu.renmefen.jlib.ui.capture;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The selector's image of the picked component. */
class CapturableComponentSelectorTest {

	@Test
	void throwsNoImageExceptionWithoutAComponentToPaint() throws Exception {
		Hashtable<String, JLabel> components = new Hashtable<>();
		// An empty table has nothing to paint; a label that was never sized is 0 x 0 and still
		// gives no image.
		assertThrows(NoImageException.class, new CapturableComponentSelector(components)::getImage);
		JLabel label = new JLabel("x");
		components.put("label", label);
		assertThrows(NoImageException.class, new CapturableComponentSelector(components)::getImage);
		label.setSize(5, 4);
		// Once sized 5 x 4, the label yields an image 5 wide.
		assertEquals(5, new CapturableComponentSelector(components).getImage().getWidth(null));
	}

	@Test
	void paintsANonOpaqueComponentOverTheColourBehindIt() throws Exception {
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		JLabel label = new JLabel("x");
		panel.add(label);
		label.setSize(20, 10);
		Hashtable<String, JLabel> components = new Hashtable<>();
		components.put("label", label);
		BufferedImage image = (BufferedImage) new CapturableComponentSelector(components).getImage();
		// Pixel (19, 9), the bottom-right corner, holds no text, so it must show the panel's
		// white.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(19, 9));
	}
}
