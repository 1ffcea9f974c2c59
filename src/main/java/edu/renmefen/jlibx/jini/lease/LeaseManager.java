package edu.renmefen.jlibx.jini.lease;

import edu.renmefen.jlib.collections.PriorityNotifyingQueue;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;

/**
 * Daemon thread that watches leases in order of nearest expiry and tells the landlord when one
 * expires. The constructor starts it.
 */
public class LeaseManager extends Thread
{
  private PriorityNotifyingQueue managedLeases;

  public LeaseManager()
  {
    super("lease manager monitor");
    managedLeases = new PriorityNotifyingQueue();
    setDaemon(true);
    start();
    Thread.yield();
  }

  public Lease createLeaseFor(long duration,
                                     Landlord landlord,
                                     Serializable handback) throws
      RemoteException
  {
    LeaseImpl leaseBackend = new LeaseImpl(handback, landlord, duration,
                                           Lease.DURATION);
    managedLeases.enqueue(leaseBackend);
    return leaseBackend.getLease();
  }

  public Lease createLeaseUntil(long absolute,
                                          Landlord landlord,
                                          Serializable handback) throws
      RemoteException
  {

    LeaseImpl leaseBackend = new LeaseImpl(handback, landlord, absolute,
                                           Lease.ABSOLUTE);
    managedLeases.enqueue(leaseBackend);
    return leaseBackend.getLease();
  }

  public void run()
  {
    while (true)
    {
      try
      {
        while (true)
        {
          LeaseImpl lease = null;
          synchronized (managedLeases)
          {
            // take the lease closest to expiring and wait until it expires
            // or the queue changes
            lease = (LeaseImpl) managedLeases.dequeue();

            // The priority is the negative of the time left, so this is the milliseconds until
            // expiry, at most about 24.8 days; a lease still live then is queued again below.
            long sleepTime = -lease.getPriority();
            if (sleepTime > 0)
              managedLeases.blockUntilQueueModified(sleepTime);
          }

          // Cancelled leases are dropped without calling expired; the landlord already heard of
          // them through cancel.
          if (lease.isCancelled())
            continue;

          if (lease.getExpiration() < System.currentTimeMillis())
          {
            lease.getLandlord().expired(lease.getID());
          }
          else
          {
            // A lease that is still live, for example when the wait ended because the queue
            // changed, is queued again.
            managedLeases.enqueue(lease);
          }
        }
      }
      catch (InterruptedException ie)
      {
        ie.printStackTrace();
      }
    }
  }
}
