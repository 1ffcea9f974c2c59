package edu.renmefen.jlibx.svg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Reads SVG documents into images through Batik.
 */
public class SVGIO {

	/**
	 * Renders an SVG document at its own size.
	 * @param url where the document is
	 * @return the rendered image (ARGB)
	 * @throws IOException the document cannot be read or rendered
	 */
	public static BufferedImage read(URL url) throws IOException {
		BufferedImage[] result = new BufferedImage[1];
		ImageTranscoder transcoder = new ImageTranscoder() {
			public BufferedImage createImage(int width, int height) {
				return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}

			public void writeImage(BufferedImage image, TranscoderOutput output) {
				result[0] = image;
			}
		};
		try {
			transcoder.transcode(new TranscoderInput(url.toString()), null);
		} catch(TranscoderException e) {
			throw new IOException("Cannot render "+url, e);
		}
		return result[0];
	}
}
