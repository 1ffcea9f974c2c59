package edu.renmefen.jlibx.jgeo.glyph;

import edu.renmefen.jlib.jgeo.glyph.ImageGlyph;
import edu.renmefen.jlibx.svg.SVGIO;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads image glyphs from classpath resources; SVG resources are rendered
 * through SVGIO, other formats through ImageIO.
 */
public class GlyphLibraryManager {
	
	public static ImageGlyph getImageGlyph(String resourcePath) throws IOException {

		// The extension check ignores case and surrounding spaces, so " Icon.SVG " takes the SVG
		// path. The untrimmed path is still used for the resource lookup.
		if(resourcePath.toLowerCase().trim().endsWith(".svg")) {
			URL url = GlyphLibraryManager.class.getClassLoader().getResource(resourcePath);
			BufferedImage image = SVGIO.read(url);
			return new ImageGlyph(image);
		} else {
			BufferedImage image = ImageIO.read(GlyphLibraryManager.class.getClassLoader().getResource(resourcePath));
			return new ImageGlyph(image);
		}
		
	}	
	
}
