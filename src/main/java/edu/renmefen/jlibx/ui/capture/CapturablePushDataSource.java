/*
 * Exposes images from an ImageProvider as a single-stream JMF push data source of JPEG-encoded
 * frames. Each captureFrame call on the source is forwarded to its one stream, which fetches an
 * image and calls the registered transfer handler; the consumer then calls read, which encodes
 * that image into the Buffer along with a timestamp and a sequence number. stopCapture sets a flag
 * that makes later captures do nothing, and pushes once more so read can emit an empty
 * end-of-media buffer. The connect, start, stop and disconnect methods do nothing, so frames flow
 * only when a caller drives captureFrame.
 */
package edu.renmefen.jlibx.ui.capture;

import edu.renmefen.jlib.ui.capture.ImageProvider;
import edu.renmefen.jlib.ui.capture.NoImageException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class CapturablePushDataSource extends PushBufferDataSource {
    /**
     * Always holds exactly one stream, created in the constructor; getStreams returns this array
     * itself, not a copy.
     */
    protected CapturablePushSourceStream[] streams = new CapturablePushSourceStream[1];

    CapturablePushDataSource(ImageProvider imageProvider, VideoFormat videoFormat, float frameRate) {
        streams[0] = new CapturablePushSourceStream(imageProvider, videoFormat, frameRate);
    }

    public PushBufferStream[] getStreams() {
        return streams;
    }

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    /**
     * These lifecycle calls have no effect here; capture is paced by captureFrame and ended by
     * stopCapture.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    public void start() {
    }

    public void stop() {
    }

    public Object getControl(String controlType) {
        return null;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    public void captureFrame() throws NoImageException {
        streams[0].captureFrame();
    }

    public void stopCapture() {
        streams[0].stopCapture();
    }

    class CapturablePushSourceStream implements PushBufferStream {
        protected static final String IMAGE_WRITE_FORMAT = "JPG";
        protected BufferTransferHandler handler = null;
        protected ImageProvider imageProvider;
        protected Image image = null;
        protected VideoFormat format = null;
        protected boolean ended = false;
        protected boolean stopRequested = false;
        protected float frameRate;
        protected long frameCounter = 0;

        public CapturablePushSourceStream(ImageProvider imageProvider, VideoFormat format, float frameRate) {
            this.imageProvider = imageProvider;
            this.format = format;
            this.frameRate = frameRate;

        }

        // Presentation time of the current frame in nanoseconds
        private long calculateTimeStamp() {
            // The per-frame interval is cut to whole nanoseconds before it is scaled. At 25 fps
            // the interval is 40,000,000 ns, so frame 3 gets 120,000,000.
            return (long)(1e9f / frameRate) * frameCounter;
        }

        public void setTransferHandler(BufferTransferHandler handler) {
            this.handler = handler;
        }

        public void read(Buffer buffer) {
            if (!stopRequested) {
                BufferedImage bufferedImage = null;
                // An Image that is not already a BufferedImage is drawn onto a new RGB
                // BufferedImage of the same size, because ImageIO.write needs a RenderedImage.
                if (image instanceof BufferedImage) {
                    bufferedImage = (BufferedImage)image;
                }
                else {
                    bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = bufferedImage.createGraphics();
                    g.drawImage(image, null, null);
                }
                // Encoding and filling the buffer happen while holding the lock shared with
                // VideoCapture.
                synchronized (VideoCapture.STOP_LOCK) {
                    ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
                    try {
                        ImageIO.write(bufferedImage, IMAGE_WRITE_FORMAT, bout);
                    }
                    catch (IOException ioe) {
                        // If encoding fails, the buffer is left untouched and frameCounter does
                        // not advance, so the next frame reuses this timestamp and sequence
                        // number.
                        Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not copy image to buffer.", ioe);
                        return;
                    }
                    byte[] bdata = bout.toByteArray();
                    buffer.setData(bdata);
                    buffer.setOffset(0);
                    buffer.setLength(bdata.length);
                    buffer.setFormat(format);
                    // Each frame is a standalone JPEG, so each one is marked as a key frame; any
                    // flags already set are kept by the OR.
                    buffer.setFlags(buffer.getFlags() | Buffer.FLAG_KEY_FRAME);
                    buffer.setTimeStamp(calculateTimeStamp());
                    buffer.setSequenceNumber(frameCounter);
                    // The counter advances only after stamping, so the first frame has timestamp 0
                    // and sequence number 0.
                    frameCounter++;
                    return;
                }
            } else {
              // After a stop request, read sends an empty end-of-media buffer stamped with the
              // next frame's time and number, without advancing the counter. It also sets ended,
              // so endOfStream reports true.
              buffer.setEOM(true);
              buffer.setOffset(0);
              buffer.setLength(0);
              buffer.setTimeStamp(calculateTimeStamp());
              buffer.setSequenceNumber(frameCounter);
              // TODO: confirm that EOM flag happens correctly
              ended = true;
            }
        }

        public void captureFrame() throws NoImageException {
            if (!stopRequested) {
                // If getImage throws, image keeps its previous value and no transfer is made.
                image = imageProvider.getImage();
                // transferData leads the consumer to call read. setTransferHandler must have been
                // called before the first capture; the Processor clears it again when it closes,
                // as it does after a data sink error.
                if (handler != null) {
                    handler.transferData(this);
                }
            }
        }

        public void stopCapture() {
            stopRequested = true;
            // Pushes once more so that read can deliver the end-of-media buffer, unless the
            // Processor has closed.
            if (handler != null) {
                handler.transferData(this);
            }
        }

        public Format getFormat() {
            return format;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        public boolean endOfStream() {
            return ended;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String arg) {
            // TODO: implement getControl method
            return null;
        }
    }
}
