/*
 * Tests VideoCapture and CapturablePushDataSource: which captured frames reach the movie, where a
 * recording is written and how it is moved, that start fails when no processor can be made, that
 * stop returns after a data sink error, and how the source stamps its buffers. The recording tests
 * call start, captureFrame and stop in that order, then renameOutputFile or removeOutputFile so
 * that no recording stays behind.
 */
package edu.renmefen.jlibx.ui.capture;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.PackageManager;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.format.VideoFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Which frames reach the movie, and how the data source stamps them. */
@Timeout(60)
class VideoCaptureTest {

	@Test
	void dropsFramesBeforeStartAndWhilePaused() throws Exception {
		VideoCapture vc = new VideoCapture();
		vc.captureFrame();
		assertTrue(vc.start(() -> new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), new Dimension(32, 24), "video.quicktime", "jpeg", 4));
		vc.pause();
		// The frame before start and this one, captured while paused, are both dropped, so the
		// movie ends up with no frame.
		vc.captureFrame();
		vc.resume();
		vc.stop();
		assertFalse(vc.isVideoNonEmpty());
		vc.removeOutputFile();
	}

	@Test
	void recordsIntoTheOutputFolderThenMovesTheMovieOverAnOldOne() throws Exception {
		// /dev/shm, where there is one, lies on another file system than target.
		Path shm = Path.of("/dev/shm");
		File dir = (Files.isDirectory(shm) ? Files.createTempDirectory(shm, "capture") : Files.createTempDirectory("capture")).toFile();
		File movie = new File(Files.createTempDirectory(Path.of("target"), "capture").toFile(), "movie.mov");
		// An existing file at the target path shows that renameOutputFile replaces it.
		Files.writeString(movie.toPath(), "old");
		VideoCapture vc = new VideoCapture();
		vc.setOutputDir(dir);
		assertTrue(vc.start(() -> new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), new Dimension(32, 24), "video.quicktime", "jpeg", 4));
		for (int i = 0; i < 3; i++) {
			vc.captureFrame();
		}
		vc.stop();
		// Until it is renamed, the recording is the .tmp file in the output folder.
		assertTrue(new File(dir, "unnamed_movie.mov.tmp").length() > 0);
		vc.renameOutputFile(movie);
		assertEquals("32x24 at 4.0 fps, 3 frames", CaptureToolBarTest.movie(movie));
		// The .tmp file was moved, not copied, so the output folder is left empty.
		assertEquals(0, dir.list().length);
		dir.delete();
	}

	@Test
	void startFailsWithoutAProcessor() {
		Vector<?> prefixes = PackageManager.getContentPrefixList();
		// JMF looks processors up under the content prefixes, so with an empty list start returns
		// false; finally restores the list for later tests.
		PackageManager.setContentPrefixList(new Vector<>());
		try {
			assertFalse(new VideoCapture().start(() -> new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), new Dimension(32, 24), "video.quicktime", "jpeg", 4));
		} finally {
			PackageManager.setContentPrefixList(prefixes);
		}
	}

	@Test
	void stopReturnsAfterADataSinkError() throws Exception {
		File dir = Files.createTempDirectory("capture").toFile();
		VideoCapture vc = new VideoCapture();
		vc.setOutputDir(dir);
		assertTrue(vc.start(() -> new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), new Dimension(32, 24), "video.quicktime", "jpeg", 4));
		vc.captureFrame();
		// A write error comes once the frame has reached the file.
		while (Arrays.stream(dir.listFiles()).mapToLong(File::length).sum() == 0) {
			Thread.sleep(10);
		}
		// Hands the listener a sink error directly.
		vc.dataSinkUpdate(new DataSinkErrorEvent(vc.dataSink, "No space left on device"));
		vc.captureFrame();
		// assertTimeoutPreemptively runs stop on another thread and abandons it after 20 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(20), vc::stop);
		vc.removeOutputFile();
	}

	@Test
	void stampsFramesFromTheFrameRateThenEndsWithAnEmptyBuffer() throws Exception {
		List<Buffer> read = new ArrayList<>();
		// At 4 frames per second each frame lasts 1,000,000,000 / 4 = 250,000,000 ns.
		CapturablePushDataSource source = new CapturablePushDataSource(() -> new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), new VideoFormat("jpeg"), 4);
		source.getStreams()[0].setTransferHandler(stream -> {
			Buffer buffer = new Buffer();
			source.streams[0].read(buffer);
			read.add(buffer);
		});
		source.captureFrame();
		source.captureFrame();
		// stopCapture pushes an empty end-of-media buffer stamped where a third frame would start:
		// 2 * 250,000,000 = 500,000,000 ns.
		source.stopCapture();
		// A frame after stopCapture is not pushed, so read keeps three buffers.
		source.captureFrame();
		assertEquals(3, read.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(i * 250_000_000L, read.get(i).getTimeStamp());
			assertEquals(i, read.get(i).getSequenceNumber());
			assertTrue(read.get(i).getLength() > 0 && !read.get(i).isEOM());
		}
		assertTrue(read.get(2).isEOM());
		assertEquals(0, read.get(2).getLength());
		assertEquals(500_000_000L, read.get(2).getTimeStamp());
		assertTrue(source.streams[0].endOfStream());
	}
}
