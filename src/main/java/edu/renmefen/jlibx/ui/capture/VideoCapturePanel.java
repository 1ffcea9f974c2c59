/*
 * A Swing panel of record, stop and options buttons that drives one VideoCapture, with settings
 * from a CaptureSettings. The record button swaps between three actions: record when idle, pause
 * while recording, and resume while paused. Stopping ends the capture and, if any frame was taken,
 * offers a save dialog that moves or deletes the temporary file. The options button is disabled
 * from record until the panel returns to idle. Frame capture itself goes through the VideoCapture
 * returned by getVideoCapture.
 */
package edu.renmefen.jlibx.ui.capture;

import edu.renmefen.jlib.ui.CheckingFileChooser;
import edu.renmefen.jlib.ui.capture.ImageProvider;
import edu.renmefen.jlib.ui.capture.NoImageException;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class VideoCapturePanel extends JPanel {
    
    /**
     * This instance lock is separate from the static lock in VideoCapture; it serializes only this
     * panel's handlers.
     */
    private Object VIDEO_LOCK = new Object();
    
    /**
     * recordButton cycles through recordAction, pauseAction and resumeAction; stopAction and
     * optionsAction stay on their own buttons.
     */
    private Action recordAction, pauseAction, resumeAction, stopAction, optionsAction;
    
    public static final String RECORD = "Record";
    public static final String PAUSE = "Pause";
    public static final String RESUME = "Resume";
    public static final String STOP = "Stop";
    public static final String OPTIONS = "Options";
    
    private static final String RECORD_TOOLTIP = "Begin Video Capture";
    private static final String PAUSE_TOOLTIP = "Pause Video Capture";
    private static final String RESUME_TOOLTIP = "Resume Video Capture";
    private static final String STOP_TOOLTIP = "Stop Video Capture";
    private static final String OPTIONS_TOOLTIP = "Video Capture Options";
    
    private Box buttonBox;
    private JButton recordButton, stopButton, optionsButton;
    /**
     * These icons are resolved through the class loader at construction time. playIcon serves both
     * recordAction and resumeAction.
     */
    ImageIcon playIcon = new ImageIcon(getClass().getClassLoader().getResource("toolbarButtonGraphics/media/Play16.gif"));
    ImageIcon pauseIcon = new ImageIcon(getClass().getClassLoader().getResource("toolbarButtonGraphics/media/Pause16.gif"));
    ImageIcon stopIcon = new ImageIcon(getClass().getClassLoader().getResource("toolbarButtonGraphics/media/Stop16.gif"));
    
    /** 
     * The ImageProvider that this VideoCapturePanel will be capturing images of.
     */
    private ImageProvider imageProvider;
    
    /** The object that does the actual work of capturing the screen */
    protected VideoCapture vc;
    
    
    /**
     * Read on every record and stop, and handed to the options dialog as the same object.
     */
    protected CaptureSettings captureSettings;
    
    public VideoCapturePanel(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
        captureSettings = new CaptureSettings();
        // One VideoCapture is created per panel and reused for every recording.
        vc = new VideoCapture();
        createActions();
        createButtons();
    }
    
    /**
     * The media actions have empty names so their buttons show only icons; the options action
     * shows its text.
     */
    private void createActions() {
        recordAction = new AbstractAction("", playIcon) {
            public void actionPerformed(ActionEvent evt) {
                record();
            }
        };
        pauseAction = new AbstractAction("", pauseIcon) {
            public void actionPerformed(ActionEvent evt) {
                pause();
            }
        };
        resumeAction = new AbstractAction("", playIcon) {
            public void actionPerformed(ActionEvent evt) {
                resume();
            }
        };
        stopAction = new AbstractAction("", stopIcon) {
            public void actionPerformed(ActionEvent evt) {
                stop();
            }
        };
        optionsAction = new AbstractAction(OPTIONS) {
            public void actionPerformed(ActionEvent evt) {
                options();
            }
        };
    }
    
    private void createButtons() {
        // The buttons sit in a row.
        buttonBox = new Box(BoxLayout.X_AXIS);
        
        recordButton = new JButton(recordAction);
        recordButton.setToolTipText(RECORD_TOOLTIP);
        recordButton.setEnabled(true);
        buttonBox.add(recordButton);
        
        stopButton = new JButton(stopAction);
        stopButton.setToolTipText(STOP_TOOLTIP);
        // The idle state has record and options enabled and stop disabled, matching
        // enableGUIRecordingElements.
        stopButton.setEnabled(false); // starts disabled.
        buttonBox.add(stopButton);
        
        optionsButton = new JButton(optionsAction);
        optionsButton.setToolTipText(OPTIONS_TOOLTIP);
        optionsButton.setEnabled(true);
        buttonBox.add(optionsButton);
        
        add(buttonBox);
    }
    
    public void record() {
        synchronized (VIDEO_LOCK) {
            optionsButton.setEnabled(false); // once recording starts, you can't change the options
            
            Image imageForSize = null;
            try {
                // The provider is asked for one image only to size the video. For example, a
                // 640x480 image gives 640x480 frames.
                imageForSize = imageProvider.getImage();
            } catch ( NoImageException nie ) {
                // Video capture is aborted if there is no initial image available, since we need an
                // image to get the size from.
                JOptionPane.showMessageDialog(
                this, "No initial image available. Video capture cannot proceed.",
                        "Video Capture Error", JOptionPane.ERROR_MESSAGE);
                // Restores the idle state, which re-enables the options button disabled above.
                enableGUIRecordingElements();
                return;
            }
            Dimension videoDimensions = new Dimension(imageForSize.getWidth(null), imageForSize.getHeight(null));
            
            // The buttons switch to the recording state before start is tried, and a failed start
            // puts them back to idle.
            recordButton.setAction(pauseAction);
            recordButton.setToolTipText(PAUSE_TOOLTIP);
            stopButton.setEnabled(true);
            // Passes the selected format descriptor, the "jpeg" encoding and the frame rate, which
            // is widened to float (default 4 becomes 4.0).
            boolean success = vc.start(imageProvider, videoDimensions, captureSettings.getSelectedFileFormatDescriptor(), captureSettings.getEncoding(), captureSettings.getFrameRate());
            if ( !success ) {
                enableGUIRecordingElements();
                JOptionPane.showMessageDialog(this, "There was an error starting the video capture.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void pause() {
        synchronized (VIDEO_LOCK) {
            recordButton.setAction(resumeAction);
            recordButton.setToolTipText(RESUME_TOOLTIP);
            // Stop stays disabled while paused, so through the buttons a recording must be resumed
            // before it can be stopped.
            stopButton.setEnabled(false);
            vc.pause();
        }
    }
    
    public void resume() {
        synchronized (VIDEO_LOCK) {
            recordButton.setAction(pauseAction);
            recordButton.setToolTipText(PAUSE_TOOLTIP);
            stopButton.setEnabled(true);
            vc.resume();
        }
    }
    
    public void stop() {
        synchronized (VIDEO_LOCK) {
            // Action handlers run on the Swing event thread, and vc.stop can block there until the
            // sink finishes writing.
            vc.stop();
            if (vc.isVideoNonEmpty()) {
		        JFileChooser chooser = new JFileChooser();
		      	chooser.setFileFilter(captureSettings.getSelectedFileFilter());
		      	File selectedFile = CheckingFileChooser.showSaveDialog(
		      		this,
		      		chooser,
		      		new String[] { captureSettings.getSelectedFileExtension() },
		      		JFileChooser.APPROVE_OPTION
		      	);
		      	// A cancelled dialog returns null and the temporary file is deleted. A failed move
		      	// shows an error and leaves the capture at its temporary name.
		      	if (selectedFile == null) {
		      		vc.removeOutputFile();
		      	} else {
		      		try {
		      			vc.renameOutputFile(selectedFile);
		      		} catch (IOException ioe) {
		      			JOptionPane.showMessageDialog(this, "The video capture could not be saved to " + selectedFile + ": " + ioe, "Error", JOptionPane.ERROR_MESSAGE);
		      		}
		      	}
            } else {
                // A recording with no frames is discarded without asking.
                vc.removeOutputFile();
            }
            // Every path through stop ends back in the idle button state.
            enableGUIRecordingElements();
        }
    }
    
    private void enableGUIRecordingElements() {
        recordButton.setAction(recordAction);
        recordButton.setToolTipText(RECORD_TOOLTIP);
        recordButton.setEnabled(true);
        stopButton.setEnabled(false);
        optionsButton.setEnabled(true);
    }
    
    public void options() {
        // The dialog receives captureSettings itself, so any changes it makes to that object apply
        // at the next record().
        CaptureOptionsDlg dlg = new CaptureOptionsDlg(null, true, captureSettings);
        dlg.show();
    }
    
    /**
     * Always the same instance created in the constructor.
     */
    public VideoCapture getVideoCapture() { return vc; }
}
