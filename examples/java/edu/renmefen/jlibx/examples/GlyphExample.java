package edu.renmefen.jlibx.examples;

import edu.renmefen.jlib.jgeo.glyph.ImageGlyph;
import edu.renmefen.jlibx.jgeo.glyph.GlyphLibraryManager;

/**
 * Loads the glyph "buoy" from an SVG and from a PNG class-path resource and prints each image's size.
 */
public class GlyphExample {

	/** Prints the width and height of both glyphs. */
	public static void main(String[] args) throws Exception {
		for(String name : new String[] {"glyphs/buoy.svg", "glyphs/buoy.png"}) {
			ImageGlyph glyph = GlyphLibraryManager.getImageGlyph(name);
			System.out.println(name+": "+glyph.getImage().getWidth()+" x "+glyph.getImage().getHeight());
		}
	}
}
