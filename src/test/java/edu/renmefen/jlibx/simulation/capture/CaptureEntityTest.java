/*
 * Records with VideoCapture from a fixed 32×24 image source while calling CaptureEntity.update six
 * times, then reads the movie back through CaptureToolBarTest.movie. The expected "6 frames" shows
 * that each update adds exactly one frame and nothing else adds any.
 */
package edu.renmefen.jlibx.simulation.capture;

import static org.junit.jupiter.api.Assertions.*;

import edu.renmefen.jlibx.ui.capture.CaptureToolBarTest;
import edu.renmefen.jlibx.ui.capture.VideoCapture;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A simulation loop that updates the entity N times while capturing gets a movie of N frames. */
@Timeout(60)
class CaptureEntityTest {

	@Test
	void capturesOneFramePerUpdate() throws Exception {
		VideoCapture vc = new VideoCapture();
		// start returns true on success; the arguments are the image source, frame size, QuickTime
		// format, JPEG encoding and 4 frames a second.
		assertTrue(vc.start(() -> new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), new Dimension(32, 24), "video.quicktime", "jpeg", 4));
		CaptureEntity entity = new CaptureEntity("capture", null, vc);
		for (int step = 0; step < 6; step++) {
			entity.update();
		}
		vc.stop();
		// The recording is moved into a fresh folder under target before it is read back.
		File movie = new File(Files.createTempDirectory(Path.of("target"), "capture").toFile(), "steps.mov");
		vc.renameOutputFile(movie);
		assertEquals("32x24 at 4.0 fps, 6 frames", CaptureToolBarTest.movie(movie));
	}
}
