/*
 * Records frames from an ImageProvider into a movie file through the Java Media Framework. start()
 * builds a push data source and a Processor realized for the chosen content type, then a DataSink
 * that writes to a temporary file. captureFrame() pushes one frame at a time, and pause() and
 * resume() stop and restart the Processor. stop() ends the stream and, if any frame was taken,
 * blocks until the DataSink reports the end of the stream or an error. The temporary file is then
 * either moved with renameOutputFile or deleted with removeOutputFile. Both locks are static, so
 * capture operations on separate instances also exclude one another.
 */
package edu.renmefen.jlibx.ui.capture;

import edu.renmefen.jlib.ui.capture.ImageProvider;
import edu.renmefen.jlib.ui.capture.NoImageException;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

/**
 * Container for all the necessary movie capture components.
 * 
 */
public class VideoCapture implements ControllerListener, DataSinkListener {
    
    // stop() waits on this lock until the DataSink reports the end of the stream.
    public static final Object STOP_LOCK = new Object();
    
    // Lock all capture operations.
    private static final Object VIDEO_LOCK = new Object();
    
    /**
     * Replaced on every setupProcessor call, and set back to null by controllerUpdate when the
     * media ends.
     */
    protected Processor processor = null;
    protected DataSink dataSink = null;
    /**
     * A fresh one is made for each start; captureFrame feeds frames into it and stop calls
     * stopCapture on it.
     */
    protected CapturablePushDataSource dataSource = null;
    protected float frameRate;
    
    protected ImageProvider imageProvider;
    /**
     * Built in start and used twice: once by the data source and once as the output track format.
     */
    protected javax.media.format.VideoFormat videoFormat;
    /**
     * Used only when no outputFile is set. Without an outputDir the name is relative, so it
     * resolves against the process working directory.
     */
    private static String DEFAULT_FILE_NAME = "unnamed_movie.mov.tmp";
    /**
     * Is only assigned when it is null, so after the first start every later recording reuses the
     * same path, even after a rename.
     */
    protected File outputFile = null;
    protected File outputDir = null;
    
    protected String fileFormat;
    
    protected boolean isPaused = false;
    
    /**
     * True only after start succeeds, and cleared by stop; captureFrame ignores frames while it is
     * false.
     */
    protected boolean isReadyForCapture = false;
    
    /**
     * Becomes true on the first frame that captureFrame accepts. stop does not clear it, so
     * isVideoNonEmpty still reports it after the recording ends.
     */
    private boolean frameCaptured = false;
    
    /**
     * Set under STOP_LOCK when the DataSink reports the end of the stream or an error.
     */
    private boolean sinkDone = false;
    
    /**
     * An explicit output file takes precedence over outputDir in start.
     */
    public void setOutputFile(File file) { outputFile = file; }
    
    /**
     * A path that does not exist also fails isDirectory and is rejected.
     */
    public void setOutputDir(File file) {
        if ( ! file.isDirectory() ) {
            throw new IllegalArgumentException("File "+file+" must be a directory.");
        }
        outputDir = file;
    }
    
    /**
     * Builds a Processor over a new data source and drives it synchronously to Realized. If the
     * Processor cannot be created or configuring is interrupted, it logs and returns false.
     */
    protected boolean setupProcessor(float frameRate) {
        // Closes the previous Processor before building a new one. It is skipped when
        // controllerUpdate has already closed it and cleared the field.
        if (processor != null) {
            processor.stop();
            processor.close();
        }
        
        dataSource = new CapturablePushDataSource(imageProvider, videoFormat, frameRate);
        Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Created DataSource.");
        
        try {
            processor = Manager.createProcessor(dataSource);
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Exception trying to create processor.", ex);
            return false;
        } catch (NoProcessorException ex) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Exception while trying to create processor.", ex);
            return false;
        }
        Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Created a Processor.");
        
        processor.addControllerListener(this);
        
        // configure() returns at once, so the state is polled every 500 ms. JMF state constants
        // increase along the lifecycle, which makes the < test valid.
        processor.configure();
        try {
            while (processor.getState() < Processor.Configured) {
                Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Waiting for Processor configure...");
                Thread.sleep(500);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Exception while getting processor state",ex);
            return false;
        }
        Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Configured the Processor");
        
        // The content descriptor is set only after the Processor reaches Configured. fileFormat is
        // the CaptureSettings descriptor, such as "video.quicktime".
        processor.setContentDescriptor(new ContentDescriptor(fileFormat));
        
        // Only the first track is configured, since the data source supplies one video track.
        TrackControl tcs[] = processor.getTrackControls();
        Format f[] = tcs[0].getSupportedFormats();
        
        // An empty format list is only logged at FINEST and setup carries on.
        if (f == null || f.length <= 0) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"The Processor does not support the input format: " + tcs[0].getFormat());
        }
        
        tcs[0].setFormat(videoFormat);
        Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Setting the track format to: " + videoFormat);
        // realize() is also asynchronous; getDataOutput in start needs the Realized state that
        // this loop waits for.
        processor.realize();
        try {
            while (processor.getState() < Processor.Realized) {
                Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Waiting for Processor realize...");
                Thread.sleep(500);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Exception getting processor state.", ex);
        }
        Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Realized the Processor.");
        return true;
    }
    
    /**
     * sinkDone must go back to false for each recording, or stop would skip its wait.
     */
    private void initializeVariables() {
        isPaused = false;
        isReadyForCapture = false;
        frameCaptured = false;
        sinkDone = false;
    }
    
    public boolean isReadyForCapture() {
        return isReadyForCapture;
    }
    
    /**
     * This sets up the capture so that you can call captureFrame().
     */
    public boolean start(ImageProvider imageProvider, Dimension videoDimensions,
            String fileFormat, String encoding, float frameRate) {
        
        // Serializes start against captureFrame, pause, resume, stop and the file operations.
        synchronized (VIDEO_LOCK) {
            // Resets the per-capture state. outputFile and outputDir stay as the caller set them.
            initializeVariables();
            this.imageProvider = imageProvider;
            this.fileFormat = fileFormat;
            this.frameRate = frameRate;
            // The data length is unspecified and the data is a byte array at the given rate. For
            // example, the CaptureSettings defaults give JPEG frames at 4.0 frames per second.
            videoFormat = new javax.media.format.VideoFormat(encoding, videoDimensions, Format.NOT_SPECIFIED, Format.byteArray, frameRate);
            
            // The Processor is built before any file is touched, so a failure here leaves no file
            // created.
            if (!setupProcessor(frameRate)) {
                return false;
            }
            
            // Precedence is an explicit outputFile, then outputDir plus the default name, then the
            // default name alone.
            if (outputFile == null) {
                if (outputDir == null) {
                    outputFile = new File(DEFAULT_FILE_NAME);
                } else {
                    outputFile = new File(outputDir, DEFAULT_FILE_NAME);
                }
            }
            
            // createNewFile returns false when the file already exists, which is not treated as a
            // problem; only a thrown exception or a file that cannot be written closes the
            // Processor and returns false.
            boolean problem = false;
            try {
                outputFile.createNewFile();
                if (!outputFile.canWrite()) {
                    problem = true;
                    Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Can not write to temporary file: "+outputFile);
                }
            } catch (Exception ex) {
                problem = true;
                Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Can not create temporary file: "+outputFile, ex);
            } finally {
                if (problem) {
                    processor.close();
                    return false;
                }
            }
            
            DataSource outputDS = processor.getDataOutput();
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Got data output source.");
            try {
                // A file locator is built from the absolute path, so the sink writes exactly where
                // outputFile points.
                MediaLocator out = new MediaLocator("file:" + outputFile.getAbsolutePath());
                Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Setup MediaLocator for file:"+outputFile.getAbsolutePath());
                
                dataSink = Manager.createDataSink(outputDS, out);
                dataSink.addDataSinkListener(this);
                // The sink is opened and started before processor.start(), so it is already
                // consuming when the Processor begins producing output.
                dataSink.open();
                dataSink.start();
                
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Exception while trying to create data sink.", e);
                processor.close();
                return false;
            }
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Created the DataSink.");
            
            processor.start();  // this will automatically start the DataSource
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Started capture...");
            
            // Set last, so captureFrame accepts frames only once the sink and Processor are both
            // running.
            isReadyForCapture = true;
            
            return true;
        }
    }
    
    /**
     * Requires a successful start so that processor is set; isPaused makes captureFrame drop
     * frames until resume.
     */
    public void pause() {
        synchronized (VIDEO_LOCK) {
            isPaused = true;
            processor.stop();
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Paused capture.");
        }
    }
    
    public boolean isPaused() { synchronized (VIDEO_LOCK) { return isPaused; } }
    
    public boolean isVideoNonEmpty() { synchronized (VIDEO_LOCK) { return frameCaptured; } }
    
    public void resume() {
        synchronized (VIDEO_LOCK) {
            isPaused = false;
            processor.start(); // this will automatically start the DataSource
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.FINEST,"Resumed capture...");
        }
    }
    
    public void stop() {
        synchronized (VIDEO_LOCK) {
            
            // An interrupted wait is logged, and the sink is still detached and closed below.
            dataSource.stopCapture();
            // Waits until dataSinkUpdate() reports the end of the stream or a sink error, and skips
            // the wait when no frame was captured. dataSinkUpdate takes only STOP_LOCK, not
            // VIDEO_LOCK, so the notify can arrive while this thread holds VIDEO_LOCK.
            if (frameCaptured) {
                try {
                    synchronized (STOP_LOCK) {
                        while (!sinkDone) {
                            STOP_LOCK.wait();
                        }
                    }
                } catch (InterruptedException ie) {
                    Logger.getLogger(this.getClass().getPackage().getName()).log(Level.WARNING,"Exception while waiting for STOP_LOCK.", ie);
                }
            }
            dataSink.removeDataSinkListener(this);
            dataSink.close();
            // Later captureFrame calls are ignored until the next successful start.
            isReadyForCapture = false;
        }
    }
    
    public void captureFrame() throws NoImageException {
        synchronized (VIDEO_LOCK) {
            // frameCaptured is set before the data source call, so it stays true even if that call
            // throws NoImageException, which passes on to the caller.
            if ( !isPaused && isReadyForCapture ) {
                frameCaptured = true;
                dataSource.captureFrame();
            }
        }
    }
    
    /**
     * DataSinkListener method.
     */
    public void dataSinkUpdate(DataSinkEvent dse) {
        // Releases stop(), which is blocked on STOP_LOCK, at the end of the stream or after an error.
        if (dse instanceof EndOfStreamEvent) {
            // Setting sinkDone under the lock before notify means stop still sees it when the
            // event arrives before stop starts waiting.
            synchronized (STOP_LOCK) {
                sinkDone = true;
                STOP_LOCK.notify();
            }
        } else if (dse instanceof DataSinkErrorEvent) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,"Error with DataSink", dse);
            // On a sink error the Processor is detached and closed, and stop is released just as
            // at the end of the stream.
            if (processor != null) {
                processor.removeControllerListener(this);
                processor.close();
            }
            synchronized (STOP_LOCK) {
                sinkDone = true;
                STOP_LOCK.notify();
            }
        }
    }
    
    /**
     * ControllerListener method.
     */
    public void controllerUpdate(ControllerEvent ce) {
        // Runs on a JMF event thread without VIDEO_LOCK. Clearing processor lets the next
        // setupProcessor skip closing a controller that is already closed.
        if (ce instanceof EndOfMediaEvent) {
            ce.getSourceController().removeControllerListener(this);
            ce.getSourceController().stop();
            ce.getSourceController().close();
            processor = null;
        }
    }
    
    /**
     * Moves the capture to newFile, replacing an existing file, also across file systems. Throws
     * IOException when the move fails; the capture then stays at its temporary name.
     */
    public void renameOutputFile(File newFile) throws IOException {
        synchronized (VIDEO_LOCK) {
            // outputFile still names the old path after the move, and the next start creates it
            // anew.
            Files.move(outputFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    /**
     * Requires outputFile to have been assigned, either by start or by setOutputFile.
     */
    public void removeOutputFile() {
        synchronized (VIDEO_LOCK) {
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }
}
