/*
 * A simulation entity that asks its VideoCapture to capture one frame on each update. A
 * NoImageException from that call is logged at SEVERE and not rethrown, so update returns normally
 * and the next update simply tries again. The name and channel manager go straight to
 * SimulationEntity.
 */
package edu.renmefen.jlibx.simulation.capture;

import edu.renmefen.jlib.simulation.SimulationEntity;
import edu.renmefen.jlib.simulation.framework.communication.ChannelManager;
import edu.renmefen.jlib.ui.capture.NoImageException;
import edu.renmefen.jlibx.ui.capture.VideoCapture;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CaptureEntity extends SimulationEntity {
    /**
     * Reported as is by getUpdatePriority; being final, it cannot be changed by assignment in a
     * subclass.
     */
    protected final int updatePriority = Integer.MAX_VALUE;
    protected VideoCapture videoCapture;

    public CaptureEntity(String hashName, ChannelManager channelManager, VideoCapture videoCapture) {
        super(hashName, channelManager);
        this.videoCapture = videoCapture;
    }

    public int getUpdatePriority() {
        return updatePriority;
    }

    public void update() {
        try {
            videoCapture.captureFrame();
        }
        catch (NoImageException nie) {
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not get image to capture", nie);
        }

    }

    public void kill() {
        // TODO: implement kill method
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // TODO: implement clone method
        return null;
    }
}
