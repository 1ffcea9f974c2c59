package edu.renmefen.jlib.simulation;

import edu.renmefen.jlib.simulation.framework.communication.ChannelManager;

/**
 * One entity of a simulation, known by its hash name and updated once per time step.
 */
public abstract class SimulationEntity implements Cloneable {
	/** The name the simulation knows this entity by. */
	protected String hashName;
	/** The channels this entity communicates through. */
	protected ChannelManager channelManager;

	/**
	 * @param hashName The name the simulation knows this entity by.
	 * @param channelManager The channels this entity communicates through.
	 */
	public SimulationEntity(String hashName, ChannelManager channelManager) {
		this.hashName = hashName;
		this.channelManager = channelManager;
	}

	/**
	 * @return The key that orders this entity among those updated in the same time step.
	 */
	public abstract int getUpdatePriority();

	/** Advances this entity by one time step. */
	public abstract void update();

	/** Ends this entity and releases what it holds. */
	public abstract void kill();

	/** @return A copy of this entity. */
	public abstract Object clone() throws CloneNotSupportedException;
}
