/*
 * Tests CaptureToolBar inside a real window that holds the toolbar and two colored panels. Each
 * test gets a new window and a new folder under target. Buttons are found by tooltip and pressed
 * on the event thread, while the modal dialogs they open are found among the showing windows and
 * answered from the test thread. Recordings are read back with JMF's QuickTime parser, and stills
 * with ImageIO. The static helpers onEdt, find, answer and movie are also used by
 * CaptureOptionsDlgTest and CaptureEntityTest.
 */
package edu.renmefen.jlibx.ui.capture;

import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlib.ui.capture.CapturableComponentSelector;
import edu.renmefen.jlibx.simulation.capture.CaptureEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Track;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.media.parser.video.QuicktimeParser;

/**
 * The capture toolbar as a program joins it: a window with two components, the buttons pressed on
 * the event thread, the dialogs they open answered from the test.
 */
@Timeout(120)
public class CaptureToolBarTest {
	JFrame frame;
	/**
	 * Different sizes and colors, so the saved images show which component was captured.
	 */
	JPanel big = panel(160, 120, Color.RED), small = panel(64, 48, Color.BLUE);
	CaptureToolBar toolBar;
	File dir;

	@BeforeEach
	void open() throws Exception {
		// A new folder for each test, so saved files from other tests cannot be read by mistake.
		dir = Files.createTempDirectory(Path.of("target"), "capture").toFile();
		onEdt(() -> {
			// The keys "big" and "small" are the names the component selector offers.
			Hashtable<String, Component> components = new Hashtable<>();
			components.put("big", big);
			components.put("small", small);
			toolBar = new CaptureToolBar(components);
			frame = new JFrame();
			frame.add(toolBar, BorderLayout.NORTH);
			frame.add(big, BorderLayout.CENTER);
			frame.add(small, BorderLayout.SOUTH);
			// pack gives each panel its preferred size, which the image checks compare against.
			frame.pack();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		onEdt(frame::dispose);
	}

	@Test
	void recordsThePickedComponentAtTheOptionsFrameRate() throws Exception {
		// The entity shares the toolbar's VideoCapture, so the toolbar's buttons control what its
		// updates record.
		CaptureEntity entity = new CaptureEntity("capture", null, toolBar.getVideoCapture());
		onEdt(() -> find(toolBar, CapturableComponentSelector.class, s -> true).setSelectedItem("small"));
		// invokeLater, because the options dialog is modal and would block a waiting call.
		SwingUtilities.invokeLater(button("Video Capture Options")::doClick);
		CaptureOptionsDlg options = await(CaptureOptionsDlg.class, d -> true);
		onEdt(() -> {
			find(options, JTextField.class, f -> true).setText("2");
			find(options, JButton.class, b -> "Save".equals(b.getText())).doClick();
		});
		// 3 updates are recorded, the 2 made while paused add nothing, then 2 more after resume,
		// giving the 5 frames expected below.
		click("Begin Video Capture", entity, 3);
		click("Pause Video Capture", entity, 2);
		click("Resume Video Capture", entity, 2);
		// Stop opens a save dialog; the ".mov" extension is expected to be added to the name
		// "movie".
		save("Stop Video Capture", "movie");
		assertNotNull(button("Begin Video Capture"));
		assertEquals(small.getWidth() + "x" + small.getHeight() + " at 2.0 fps, 5 frames", movie(new File(dir, "movie.mov")));
	}

	@Test
	void savesStillsOfThePickedComponentAndTheScreen() throws Exception {
		// No component is picked here, so the still is expected to show the big red panel.
		save("Save an image of the selected component", "still");
		save("Save an image of the screen", "screen");
		BufferedImage still = ImageIO.read(new File(dir, "still.png"));
		assertEquals(big.getSize(), new Dimension(still.getWidth(), still.getHeight()));
		assertEquals(Color.RED.getRGB(), still.getRGB(still.getWidth() / 2, still.getHeight() / 2));
		BufferedImage screen = ImageIO.read(new File(dir, "screen.png"));
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), new Dimension(screen.getWidth(), screen.getHeight()));
	}

	@Test
	void recordsAgainAfterAFailedStart() throws Exception {
		// A link where the capture is expected to write its temporary file, pointing into a folder
		// that does not exist, so starting the capture fails and shows the error.
		Path temporary = Files.createSymbolicLink(Path.of("unnamed_movie.mov.tmp"), Path.of("target/missing/movie"));
		try {
			SwingUtilities.invokeLater(button("Begin Video Capture")::doClick);
			assertEquals("There was an error starting the video capture.", answer());
		} finally {
			Files.delete(temporary);
		}
		// Lets the failed start finish its handling before the buttons are pressed again.
		onEdt(() -> {});
		// A null entity is allowed only with 0 steps, since the loop then never calls it.
		click("Begin Video Capture", null, 0);
		click("Stop Video Capture", null, 0);
		assertNotNull(button("Begin Video Capture"));
	}

	/** Presses the button, then lets the entity take its steps. */
	void click(String toolTip, CaptureEntity entity, int steps) throws Exception {
		JButton button = button(toolTip);
		assertNotNull(button, toolTip);
		// Waits for the click to be handled, so the following updates see the new capture state.
		onEdt(button::doClick);
		for (int i = 0; i < steps; i++) {
			onEdt(entity::update);
		}
	}

	/** Presses the button and answers the save dialog it opens with the name, in the test's folder. */
	void save(String toolTip, String name) throws Exception {
		// invokeLater, because the save dialog is modal; the chooser is then found and approved
		// from the test thread.
		SwingUtilities.invokeLater(button(toolTip)::doClick);
		JFileChooser chooser = await(JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(new File(dir, name));
			chooser.approveSelection();
		});
		// Waits for the save that follows approval to finish before the file is read.
		onEdt(() -> {});
	}

	JButton button(String toolTip) {
		// Toolbar buttons are told apart only by their tooltips.
		return find(toolBar, JButton.class, b -> toolTip.equals(b.getToolTipText()));
	}

	static JPanel panel(int width, int height, Color color) {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(width, height));
		panel.setBackground(color);
		return panel;
	}

	static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread; an exception thrown by r reaches the caller
		// wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		// The starting component is tested before its children, so the container itself can match.
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits up to 30 s for a window showing such a component. */
	static <T extends Component> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
		// 600 × 50 ms = 30 s; the sleep comes after each scan, so the first scan happens without
		// delay.
		for (int i = 0; i < 600; i++, Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so disposed dialogs still listed by
				// Window.getWindows are skipped.
				T found = w.isShowing() ? find(w, type, test) : null;
				if (found != null) {
					return found;
				}
			}
		}
		// fail's generic return type lets the failure double as the method's result.
		return fail("No " + type.getSimpleName() + " shown");
	}

	/** Answers the message dialog shown and returns its text. */
	static Object answer() throws Exception {
		JOptionPane pane = await(JOptionPane.class, p -> true);
		// Setting the value closes a dialog created by JOptionPane, so this answers the message.
		onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
		return pane.getMessage();
	}

	/** The movie as JMF's QuickTime parser reads it back: "WxH at R fps, N frames". */
	public static String movie(File file) throws Exception {
		DataSource source = Manager.createDataSource(new MediaLocator(file.toURI().toURL()));
		source.connect();
		QuicktimeParser parser = new QuicktimeParser();
		parser.setSource(source);
		// Only the first track is read, which holds the video here.
		Track track = parser.getTracks()[0];
		VideoFormat format = (VideoFormat)track.getFormat();
		// Starts at -1 because the loop also counts the final end-of-media read: six frames take
		// seven reads, giving 6.
		int frames = -1;
		Buffer buffer;
		do {
			// A new Buffer for each read, so the end-of-media flag checked is the one from the
			// latest read.
			buffer = new Buffer();
			track.readFrame(buffer);
			frames++;
		} while (!buffer.isEOM());
		parser.close();
		// The frame rate is a float, so 4 fps prints as "4.0", as the expected strings show.
		return format.getSize().width + "x" + format.getSize().height + " at " + format.getFrameRate() + " fps, " + frames + " frames";
	}
}
