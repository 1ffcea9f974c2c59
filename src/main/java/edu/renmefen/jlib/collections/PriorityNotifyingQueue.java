package edu.renmefen.jlib.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of Prioritizable objects that hands out the one of highest priority and lets threads wait
 * for it to change. All methods synchronize on the queue, so a caller may hold its monitor around
 * several calls: the waiting methods release it while they wait.
 */
public class PriorityNotifyingQueue {

	private final List<Prioritizable> items = new ArrayList<Prioritizable>();
	/** Counts the changes, so that waiters can tell a change from a spurious wake-up. */
	private long modifications;

	/**
	 * Adds an object and wakes every thread waiting on the queue.
	 */
	public synchronized void enqueue(Prioritizable item) {
		items.add(item);
		modified();
	}

	/**
	 * Removes and returns the object of highest priority, waiting while the queue is empty.
	 */
	public synchronized Prioritizable dequeue() throws InterruptedException {
		while (items.isEmpty()) wait();
		int best = 0;
		for (int i = 1; i < items.size(); i++) {
			if (items.get(i).getPriority() > items.get(best).getPriority()) best = i;
		}
		Prioritizable item = items.remove(best);
		modified();
		return item;
	}

	/**
	 * Waits until another thread changes the queue, or for at most the given time.
	 * @param ms The longest wait in milliseconds.
	 */
	public synchronized void blockUntilQueueModified(long ms) throws InterruptedException {
		long seen = modifications;
		long end = System.currentTimeMillis() + ms;
		for (long left = ms; seen == modifications && left > 0; left = end - System.currentTimeMillis()) {
			wait(left);
		}
	}

	private void modified() {
		modifications++;
		notifyAll();
	}
}
