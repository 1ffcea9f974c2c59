package edu.renmefen.jlib.ui.capture;

import edu.renmefen.jlib.io.ExtensionFileFilter;
import edu.renmefen.jlib.ui.CheckingFileChooser;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Buttons that take a still of the picked component or of the screen and save it as a PNG file.
 */
public class ImageCapturePanel extends JPanel {
	private static final String FORMAT = "png";

	/**
	 * @param componentProvider Gives the picked component's image.
	 * @param screenProvider Gives the screen's image; null disables the screen button.
	 */
	public ImageCapturePanel(ImageProvider componentProvider, ScreenImageProvider screenProvider) {
		add(button("Snapshot", "Save an image of the selected component", componentProvider));
		add(button("Screenshot", "Save an image of the screen", screenProvider));
	}

	private JButton button(String text, String toolTip, final ImageProvider provider) {
		JButton button = new JButton(new AbstractAction(text) {
			public void actionPerformed(ActionEvent evt) {
				capture(provider);
			}
		});
		button.setToolTipText(toolTip);
		button.setEnabled(provider != null);
		return button;
	}

	/**
	 * Takes the provider's image, then asks for the file and writes the image to it.
	 */
	private void capture(ImageProvider provider) {
		Image image;
		try {
			image = provider.getImage();
		} catch (NoImageException nie) {
			JOptionPane.showMessageDialog(this, "No image available: " + nie.getMessage(), "Image Capture Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new ExtensionFileFilter(new String[] { FORMAT }, "PNG image (.png)"));
		File file = CheckingFileChooser.showSaveDialog(this, chooser, new String[] { "." + FORMAT }, JFileChooser.APPROVE_OPTION);
		if (file == null) {
			return;
		}
		BufferedImage still;
		if (image instanceof BufferedImage) {
			still = (BufferedImage)image;
		} else {
			still = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = still.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		try {
			ImageIO.write(still, FORMAT, file);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, "Could not save " + file + ": " + ioe.getMessage(), "Image Capture Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
