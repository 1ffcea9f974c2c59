package edu.renmefen.jlibx.ui.capture;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.media.Buffer;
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
		vc.captureFrame();
		vc.resume();
		vc.stop();
		assertFalse(vc.isVideoNonEmpty());
		vc.removeOutputFile();
	}

	@Test
	void stampsFramesFromTheFrameRateThenEndsWithAnEmptyBuffer() throws Exception {
		List<Buffer> read = new ArrayList<>();
		CapturablePushDataSource source = new CapturablePushDataSource(() -> new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), new VideoFormat("jpeg"), 4);
		source.getStreams()[0].setTransferHandler(stream -> {
			Buffer buffer = new Buffer();
			source.streams[0].read(buffer);
			read.add(buffer);
		});
		source.captureFrame();
		source.captureFrame();
		source.stopCapture();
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
