package edu.renmefen.jlib.ui.capture;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * A drop-down list of the components that can be captured, by name. As an ImageProvider it gives
 * the picked component painted, over the colour behind it, into a TYPE_INT_RGB image of its size.
 */
public class CapturableComponentSelector extends JComboBox<String> implements ImageProvider {
	private Hashtable<String, ? extends Component> components;

	/**
	 * @param components The components to offer, by the name the list shows (names in order).
	 */
	public CapturableComponentSelector(Hashtable<String, ? extends Component> components) {
		super(new TreeSet<String>(components.keySet()).toArray(new String[0]));
		this.components = components;
		setToolTipText("Component to capture");
		setMaximumSize(getPreferredSize());
	}

	/**
	 * @return The picked component as it looks now.
	 * @throws NoImageException When no component is picked or it has no size.
	 */
	public Image getImage() throws NoImageException {
		Object name = getSelectedItem();
		Component component = name == null ? null : components.get(name);
		if (component == null || component.getWidth() <= 0 || component.getHeight() <= 0) {
			throw new NoImageException("No component to capture: " + name);
		}
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			// A non-opaque component paints no background: fill in what shows behind it first.
			Component behind = component;
			while (!behind.isOpaque() && behind.getParent() != null) behind = behind.getParent();
			g.setColor(behind.getBackground());
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			component.paint(g);
		} finally {
			g.dispose();
		}
		return image;
	}
}
