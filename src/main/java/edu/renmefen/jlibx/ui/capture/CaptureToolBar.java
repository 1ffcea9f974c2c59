/*
 * Builds one toolbar with three sections: a selector of capturable components, a video capture
 * panel and an image capture panel. The two capture panels are both given the same selector as
 * their image source. The constructor rejects a null or empty component table. A failure to create
 * the screen image provider is logged, and the image panel then gets null in its place. The
 * floatable and rollover overrides pass each setting on to the nested toolbars as well as to this
 * one.
 */
package edu.renmefen.jlibx.ui.capture;

import edu.renmefen.jlib.ui.capture.CapturableComponentSelector;
import edu.renmefen.jlib.ui.capture.ImageCapturePanel;
import edu.renmefen.jlib.ui.capture.ScreenImageProvider;

import java.awt.AWTException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToolBar;

/**
 * Provides the Swing GUI for video capture. This also collects all of the capturable Frames
 * and allows the user to choose which window to capture.
 * 
 */
public class CaptureToolBar extends JToolBar {
    
    /**
     * Each capture panel sits inside its own nested toolbar, so setFloatable and setRollover can
     * reach it.
     */
    private JToolBar videoCaptureToolBar;
    private VideoCapturePanel videoCapturePanel;
    private JToolBar imageCaptureToolBar;
    private JToolBar componentProviderToolBar;
    
    /**
     * Throws NullPointerException for a null table and IllegalArgumentException for an empty one,
     * before any component is built.
     */
    public CaptureToolBar(Hashtable capturableComponents) {
        if (capturableComponents == null) {
            throw new NullPointerException("List of capturable components cannot be null.");
        }
        if (capturableComponents.isEmpty()) {
            throw new IllegalArgumentException("List of capturable components cannot be empty.");
        }
        
        CapturableComponentSelector componentProvider = new CapturableComponentSelector(capturableComponents);
        componentProviderToolBar = new JToolBar();
        componentProviderToolBar.add(componentProvider);
        
        // Stays null if the constructor below throws AWTException, and ImageCapturePanel then
        // receives null.
        ScreenImageProvider screenImageProvider = null;
        
        try {
            screenImageProvider = new ScreenImageProvider();
        } catch ( AWTException ex ) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not create ScreenImageProvider", ex);
        }
        videoCaptureToolBar = new JToolBar();
        // The video panel uses the selector as its ImageProvider, so recordings follow whichever
        // component is selected.
        videoCapturePanel = new VideoCapturePanel(componentProvider);
        videoCaptureToolBar.add(videoCapturePanel);
        
        imageCaptureToolBar = new JToolBar();
        imageCaptureToolBar.add(new ImageCapturePanel(componentProvider, screenImageProvider));
        
        // A Swing component has a single parent, so adding componentProvider here moves it out of
        // componentProviderToolBar; the other two sections are added as their nested toolbars.
        add(componentProvider);
        add(videoCaptureToolBar);
        add(imageCaptureToolBar);
    }
    
    public void setFloatable(boolean floatable) {
        // The null checks let this override run before the constructor has assigned the nested
        // toolbars.
        if (componentProviderToolBar != null) {
            componentProviderToolBar.setFloatable(floatable);
        }
        if (videoCaptureToolBar != null) {
            videoCaptureToolBar.setFloatable(floatable);
        }
        if (imageCaptureToolBar != null) {
            imageCaptureToolBar.setFloatable(floatable);
        }
        super.setFloatable(floatable);
    }
    
    public void setRollover(boolean rollover) {
        if (componentProviderToolBar != null) {
            componentProviderToolBar.setRollover(rollover);
        }
        if (videoCaptureToolBar != null) {
            videoCaptureToolBar.setRollover(rollover);
        }
        if (imageCaptureToolBar != null) {
            imageCaptureToolBar.setRollover(rollover);
        }
        super.setRollover(rollover);
    }
    
    /**
     * Returns the video panel's VideoCapture, the same one for every recording.
     */
    public VideoCapture getVideoCapture() { return videoCapturePanel.getVideoCapture(); }
}
