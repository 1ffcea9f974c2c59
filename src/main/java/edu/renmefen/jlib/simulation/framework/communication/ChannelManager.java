package edu.renmefen.jlib.simulation.framework.communication;

/**
 * The communication channels of a simulation; each entity is given the one it talks through when
 * it is made.
 */
public interface ChannelManager {
}
