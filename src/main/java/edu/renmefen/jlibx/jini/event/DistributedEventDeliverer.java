package edu.renmefen.jlibx.jini.event;

import edu.renmefen.jlibx.jini.lease.Landlord;
import edu.renmefen.jlibx.jini.lease.LeaseManager;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * Keeps leased registrations of remote listeners for each event ID and delivers events to them. As
 * the Landlord of those leases, it drops a registration when its lease is cancelled or expires.
 */
public class DistributedEventDeliverer implements Landlord
{
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is 24 hours.
   */
  public static final long DEFAULT_MAXIMUM_LEASE_ALLOWED = 1000 * 60 * 60 * 24;

  private final Serializable source;
  private long maximumLeaseAllowed;
  private Map registrations = new HashMap();
  /**
   * Maps an event ID (Long) to the next sequence number to send (Long).
   */
  protected Map sequenceNumbers = new HashMap();

  LeaseManager leaseManager = new LeaseManager();

  /**
   * @pre    source != null
   * @param  source The source of all events.
   */
  public DistributedEventDeliverer(Serializable source)
  {
    this(source, DEFAULT_MAXIMUM_LEASE_ALLOWED);
  }

  /**
   * @pre source != null
   * @param source
   * @param maximumLeaseAllowed
   */
  public DistributedEventDeliverer(Serializable source,
      long maximumLeaseAllowed)
  {
    this.source = source;
    setMaximumLeaseAllowed(maximumLeaseAllowed);
  }

  /**
   * @param   listener   The remote event listener to register.
   * @param   eventID    The event ID to associate with the listener.
   * @param   duration   The duration desired for the lease.
   * @param   handback   The handback for the remote event listener of the event.
   * @return  The event registration.
   * @pre     listener != null
   * @pre     duration > 0 or duration == Lease.ANY
   * @post    The listener will be notified of subsequent events with a
   * ID == eventID.
   * @throws java.rmi.RemoteException
   */
  public EventRegistration notify(RemoteEventListener listener,
      long eventID, long duration, MarshalledObject handback)
      throws RemoteException
  {
    LocalRegistration localReg =
        new LocalRegistration(eventID, listener, handback);
    // The lease and the current sequence number are taken before the registration is added, so if
    // getLease throws, nothing is registered. The number is read without incrementing, so the next
    // event sent carries it.
    EventRegistration registration =
        new EventRegistration(eventID, source,
            getLease(localReg, duration),
            getSequenceNumber(eventID, false));
    addLocalRegistration(new Long(eventID), localReg);
    return registration;
  }

  protected Lease getLease(Serializable handback, long duration)
      throws RemoteException
  {
    // Requests are capped at the maximum: asking for 48 hours under the default gives 24 hours.
    // Lease.ANY gets the maximum.
    duration = checkLeaseDuration(duration);
    Lease lease = leaseManager.createLeaseFor(duration, this, handback);
    // The lease is serialised as a duration rather than an absolute time.
    lease.setSerialFormat(Lease.DURATION);
    return lease;
  }

  protected long checkLeaseDuration(long duration)
  {
    return duration == Lease.ANY ? maximumLeaseAllowed
                                 : Math.min(duration, maximumLeaseAllowed);
  }

  /**
   * @return  The maximum lease duration allowed.
   */
  public long getMaximumLeaseAllowed()
  {
    return maximumLeaseAllowed;
  }

  /**
   * @param maximumLeaseAllowed
   * @pre maximumLeaseAllowed > 0
   */
  public void setMaximumLeaseAllowed(long maximumLeaseAllowed)
  {
    // Zero and negative maxima are rejected, which keeps every capped duration at or below a
    // positive bound.
    if (maximumLeaseAllowed <= 0)
      throw new IllegalArgumentException("Maximum lease allowed must be " +
          "positive; was " + maximumLeaseAllowed + ".");
    this.maximumLeaseAllowed = maximumLeaseAllowed;
  }

  /**
   * Returns and then optionally increments the sequence number for the specified
   * event ID. This method is thread-safe.
   * @param  eventID
   * @param  increment Set true to increment.
   * @return The sequence number before any increment.
   */
  public synchronized long getSequenceNumber(long eventID, boolean increment)
  {
    Long key = new Long(eventID);
    Long seqNum = (Long) sequenceNumbers.get(key);
    // An unseen event ID starts at 0, and its entry is stored even when increment is false.
    if (seqNum == null)
    {
      seqNum = new Long(0);
      sequenceNumbers.put(key, seqNum);
    }
    long sequenceNumber = seqNum.longValue();
    if (increment)
      sequenceNumbers.put(key, new Long(sequenceNumber + 1));
    return sequenceNumber;
  }

  /**
   * Sends an event with the given ID right now.
   * @param id
   */
  public synchronized void sendEvent(long id)
  {
    // Each send uses up one sequence number. Every listener in this send receives the same number.
    long sequenceNumber = getSequenceNumber(id, true);
    Long eventID = new Long(id);
    RemoteEvent event = null;

    // Loops over a copy, so removing a registration inside the loop does not disturb the
    // iteration.
    LocalRegistration[] regs = getLocalRegistrationFor(eventID);

    for (int i = regs.length - 1; i >= 0; i--)
    {
      event = new RemoteEvent(source, id, sequenceNumber, regs[i].handback);
      try
      {
        regs[i].listener.notify(event);
      }
      catch (UnknownEventException uee)
      {
        removeLocalRegistration(eventID, regs[i]);
      }
      catch (RemoteException re)
      {
        re.printStackTrace();
      }
    }
  }

  /**
   * Returns a dump of all LocalRegistration objects currently associated with
   * the specified eventID.
   * @param  eventID
   * @return A non-null array of non-null LocalRegistration objects.
   */
  protected synchronized LocalRegistration[] getLocalRegistrationFor(
      Long eventID)
  {
    Set set = (Set) registrations.get(eventID);
    // Never returns null; an unknown or emptied ID gives a zero-length array.
    if (set == null || set.isEmpty())
      return new LocalRegistration[0];
    LocalRegistration[] regs = new LocalRegistration[set.size()];
    set.toArray(regs);
    return regs;
  }

  protected synchronized void addLocalRegistration(Long eventID,
      LocalRegistration reg)
  {
    Set set = (Set) registrations.get(eventID);
    if (set == null)
    {
      set = new HashSet();
      registrations.put(eventID, set);
    }
    set.add(reg);
  }

  protected synchronized void removeLocalRegistration(Long eventID,
      LocalRegistration reg)
  {
    Set set = (Set) registrations.get(eventID);
    // Unknown IDs are ignored, and a set left empty stays in the map.
    if (set == null)
    {
      return;
    }
    set.remove(reg);
  }

  /**
   * @param leaseHandback the Object associated with the lease instance.
   * The object returned by the Landlord when the lease was granted.
   * @param duration the desired renewal time in ms.
   * @return the granted renewal duration (in ms).
   * @throws net.jini.core.lease.LeaseDeniedException may be thrown for various reasons, such as the renewal duration is deemed to be too long for the server.
   * @throws net.jini.core.lease.UnknownLeaseException
   */
  public long renew(Object leaseHandback, long duration)
      throws LeaseDeniedException, UnknownLeaseException
  {
    // Renewal only caps the requested duration (Lease.ANY gets the maximum); the handback is not
    // examined.
    return checkLeaseDuration(duration);
  }

  /**
   * @param leaseHandback
   * @throws UnknownLeaseException
   */
  public void cancel(Object leaseHandback) throws UnknownLeaseException
  {
    // Cancelling removes the registration just as expiry does.
    expired(leaseHandback);
  }

  public void expired(Object leaseHandback)
  {
    // The handback must be the LocalRegistration given to getLease; any other type throws
    // ClassCastException.
    LocalRegistration lr = (LocalRegistration) leaseHandback;
    removeLocalRegistration(new Long(lr.eventID), lr);
  }
}
