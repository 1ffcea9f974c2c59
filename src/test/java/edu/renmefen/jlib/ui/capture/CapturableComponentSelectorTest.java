package edu.renmefen.jlib.ui.capture;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The selector has no image while nothing is picked or the picked component has no size. */
class CapturableComponentSelectorTest {

	@Test
	void throwsNoImageExceptionWithoutAComponentToPaint() throws Exception {
		Hashtable<String, JLabel> components = new Hashtable<>();
		assertThrows(NoImageException.class, new CapturableComponentSelector(components)::getImage);
		JLabel label = new JLabel("x");
		components.put("label", label);
		assertThrows(NoImageException.class, new CapturableComponentSelector(components)::getImage);
		label.setSize(5, 4);
		assertEquals(5, new CapturableComponentSelector(components).getImage().getWidth(null));
	}
}
