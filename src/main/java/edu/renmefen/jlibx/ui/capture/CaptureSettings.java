package edu.renmefen.jlibx.ui.capture;

import edu.renmefen.jlib.io.ExtensionFileFilter;

import javax.swing.filechooser.FileFilter;

/**
 * This class contains all of the user settable parameters
 * for the video capture.
 * 
 */
public class CaptureSettings {
    
    // Video encoding of the captured frames.
    protected static final String ENCODING = "jpeg";
    
    /**
     * Sizes the parallel format arrays. Index i in each array describes the same format.
     */
    protected static final int NUM_FORMATS = 1;
    
    /**
     * Frames per second. VideoCapture.start() receives it widened to a float.
     */
    protected static final int DEFAULT_FRAME_RATE = 4;
    
    private String[] fileFormatNames; // User visible
    private String[] fileFormatDescriptors; // user hidden
    private FileFilter[] fileFilters;
    private String[] fileExtensions;
    private int selectedFileFormat;
    private int frameRate;
    
    public CaptureSettings() {
        initFileFormats();
        selectedFileFormat = 0;
        frameRate = DEFAULT_FRAME_RATE;
    }
    
    // TODO: This should be made dependent on what FileFormats are available.
    protected void initFileFormats() {
        fileFormatNames = new String[NUM_FORMATS];
        fileFormatDescriptors = new String[NUM_FORMATS];
        fileFilters = new FileFilter[NUM_FORMATS];
        fileExtensions =  new String[NUM_FORMATS];
        fileFormatNames[0] = "Quicktime (.mov)";
        // Passed to the Processor as its ContentDescriptor when capture starts.
        fileFormatDescriptors[0] = "video.quicktime";
        fileFilters[0] = new ExtensionFileFilter(
		        new String[] {"mov"}, fileFormatNames[0]);
        // Includes the dot, unlike the "mov" given to the file filter.
        fileExtensions[0] = new String(".mov");
        // TODO: This needs to check all supported file formats from FileTypeDescriptor.
    }
    
    /**
     * These return the internal arrays, so changing their elements changes these settings.
     */
    public String[] getFileFormatNames() { return fileFormatNames; }
    public String[] getFileFormatDescriptors() { return fileFormatDescriptors; }
    public int getSelectedFileFormat() { return selectedFileFormat; }
    public String getSelectedFileFormatDescriptor() { return fileFormatDescriptors[selectedFileFormat]; }
    public FileFilter getSelectedFileFilter() { return fileFilters[selectedFileFormat]; }
    public String getEncoding() { return ENCODING; }
    public int getFrameRate() { return frameRate; }
    public String getSelectedFileExtension() { return fileExtensions[selectedFileFormat]; }
    
    /**
     * Not range checked. A value outside 0 to NUM_FORMATS - 1 makes the selected-format getters
     * throw ArrayIndexOutOfBoundsException.
     */
    public void setSelectedFileFormat(int format) { selectedFileFormat = format; }
    public void setFrameRate(int frameRate) { this.frameRate = frameRate; }
}
