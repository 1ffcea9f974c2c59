package edu.renmefen.jlib.collections;

/**
 * An object that a PriorityNotifyingQueue orders: the higher its priority, the sooner it is dequeued.
 */
public interface Prioritizable {

	/**
	 * @return The current priority; it is read again at each dequeue, so it may change over time.
	 */
	int getPriority();
}
