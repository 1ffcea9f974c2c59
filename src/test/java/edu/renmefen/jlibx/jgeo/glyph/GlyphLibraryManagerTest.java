package edu.renmefen.jlibx.jgeo.glyph;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Glyphs from the example's class-path resources glyphs/buoy.svg (24 x 32) and glyphs/buoy.png (16 x 20).
 */
class GlyphLibraryManagerTest {

	@Test
	void svgAndPngGlyphs() throws Exception {
		BufferedImage svg = GlyphLibraryManager.getImageGlyph("glyphs/buoy.svg").getImage();
		BufferedImage png = GlyphLibraryManager.getImageGlyph("glyphs/buoy.png").getImage();
		assertEquals(List.of(24, 32, 16, 20), List.of(svg.getWidth(), svg.getHeight(), png.getWidth(), png.getHeight()));
	}

	@Test
	void extensionTestIgnoresCaseAndSpaces() {
		// The lookup keeps the spaces, so neither is found: SVGIO fails on the null URL, ImageIO on the null stream.
		assertThrows(NullPointerException.class, () -> GlyphLibraryManager.getImageGlyph(" glyphs/buoy.SVG "));
		assertThrows(IllegalArgumentException.class, () -> GlyphLibraryManager.getImageGlyph(" glyphs/buoy.PNG "));
	}
}
