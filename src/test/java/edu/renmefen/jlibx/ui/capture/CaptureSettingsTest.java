package edu.renmefen.jlibx.ui.capture;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/** A recording without options is a JPEG QuickTime movie at 4 frames a second, saved as .mov. */
class CaptureSettingsTest {

	@Test
	void defaultsToQuickTimeJpegAtFourFramesASecond() {
		CaptureSettings settings = new CaptureSettings();
		assertEquals(4, settings.getFrameRate());
		assertEquals("jpeg", settings.getEncoding());
		assertEquals("video.quicktime", settings.getSelectedFileFormatDescriptor());
		assertEquals(".mov", settings.getSelectedFileExtension());
		assertTrue(settings.getSelectedFileFilter().accept(new File("a.MOV")));
		assertFalse(settings.getSelectedFileFilter().accept(new File("a.png")));
	}
}
