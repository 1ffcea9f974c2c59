/*
 * Server-side state of one lease: an ID, the Landlord that decides renewals and cancellations, an
 * absolute expiry time in milliseconds and a cancelled flag. renew and cancel first call check(),
 * then ask the landlord and update the local state. getLease hands out a LeaseProxy backed by an
 * inner remote LeaseProtocolImpl, so remote holders reach this same state. getPriority lets a
 * priority queue order leases by how soon they expire.
 */
package edu.renmefen.jlibx.jini.lease;

import edu.renmefen.jlib.collections.Prioritizable;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public class LeaseImpl implements Prioritizable
{
  /**
   * One hour: 1000 * 60 * 60 = 3,600,000 ms, used when Lease.ANY is requested.
   */
  public static final long DEFAULT_LEASE_DURATION = 1000 * 60 * 60;

  Serializable id;
  Landlord landlord;
  /**
   * Milliseconds since the epoch, or Lease.FOREVER after overflow.
   */
  long absoluteExpiration;
  /**
   * Set from the caller's format before that format is rewritten for ANY or FOREVER, so the proxy
   * reports what the caller asked for.
   */
  int serialFormat;
  boolean cancelled = false;

  public class LeaseProtocolImpl extends UnicastRemoteObject
    implements LeaseProtocol
  {
    public LeaseProtocolImpl() throws RemoteException
    {
    }

    public long renew(long duration)
      throws UnknownLeaseException, LeaseDeniedException,
             RemoteException
    {
      check();
      absoluteExpiration = LeaseImpl.this.renew(duration);
      return absoluteExpiration;
    }

    public void cancel()
      throws UnknownLeaseException, RemoteException
    {
      check();
      LeaseImpl.this.cancel();
      cancelled = true;
    }
  }

  public LeaseImpl(Serializable id, Landlord landlord, long absoluteExpiration)
  {
    this(id, landlord, absoluteExpiration, Lease.ABSOLUTE);
  }

  public LeaseImpl(Serializable id, Landlord landlord, long lease,
                   int format)
  {
    // Lease.ANY and Lease.FOREVER pass this check, since they are special values; all other
    // non-positive values are rejected.
    if (lease != Lease.ANY && lease != Lease.FOREVER && lease <= 0)
      throw new IllegalArgumentException("You can not create a lease with a " +
                                         "negative or zero duration or " +
                                         "absolute time: " + lease +
                                         "[format:" + format + "]" + ".");
    this.id = id;
    this.landlord = landlord;
    serialFormat = format;

    // Example: ANY with format ABSOLUTE becomes a one-hour duration, giving an expiry of now +
    // 3,600,000, while serialFormat stays ABSOLUTE.
    if (lease == Lease.ANY)
    {
      lease = DEFAULT_LEASE_DURATION;
      format = Lease.DURATION;
    }
    else if (lease == Lease.FOREVER)
    {
      lease = Lease.FOREVER;
      // FOREVER is taken as an absolute time, which is always later than now, so the ABSOLUTE
      // branch accepts it.
      format = Lease.ABSOLUTE;
    }

    switch (format)
    {
      case Lease.DURATION:
        absoluteExpiration = lease + System.currentTimeMillis();
        // overflow past the end of time means "forever"
        if (absoluteExpiration < 0)
          absoluteExpiration = Lease.FOREVER;
        break;

      case Lease.ABSOLUTE:
        // An absolute time equal to now is rejected, as it would already count as expired in
        // check().
        if (lease <= System.currentTimeMillis())
          throw new IllegalArgumentException("You can not create a lease with" +
                                             " an absolute time less than or" +
                                             " equal to the current time.");
        absoluteExpiration = lease;
        break;

      default:
        throw new IllegalArgumentException("Unknown serial format: " + format);
    }
  }

  public int hashCode()
  {
    // Only the ID and landlord define identity, so renewing a lease leaves its hash and equality
    // unchanged.
    return id.hashCode() ^ landlord.hashCode();
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof LeaseImpl)
      return equals((LeaseImpl)obj);
    return false;
  }

  public boolean equals(LeaseImpl li)
  {
    return id.equals(li.id) && landlord.equals(li.landlord);
  }

  public long renew(long duration)
    throws UnknownLeaseException, LeaseDeniedException
  {
    check();

    // The landlord may grant less than requested; a non-positive grant is treated as a denial.
    duration = landlord.renew(id, duration);
    if (duration <= 0)
      throw new LeaseDeniedException("Landlord's accepted duration was " +
                                     duration + ".");
    // Example: a grant of 60,000 ms sets expiry to now + 60,000, counted from this call rather
    // than from the old expiry.
    absoluteExpiration = System.currentTimeMillis() + duration;
    // overflow past the end of time means "forever"
    if (absoluteExpiration < 0)
      absoluteExpiration = Lease.FOREVER;

    return absoluteExpiration;
  }

  public long getExpiration()
  {
    return absoluteExpiration;
  }

  public void cancel() throws UnknownLeaseException
  {
    check();
    landlord.cancel(id);
    cancelled = true;
  }

  public Lease getLease() throws RemoteException
  {
    // Each call builds a new LeaseProtocolImpl, so every proxy gets its own remote object, all
    // sharing this lease's state.
    Lease lp = new LeaseProxy(id, new LeaseProtocolImpl(),
                              absoluteExpiration);
    lp.setSerialFormat(serialFormat);
    return lp;
  }

  protected void check() throws UnknownLeaseException
  {
    // Cancellation is checked before expiry, so a cancelled lease reports "cancelled" even after
    // its time has passed.
    if (cancelled)
      throw new UnknownLeaseException("Lease has been cancelled.");
    // An expiry equal to the current time already counts as expired.
    if (absoluteExpiration <= System.currentTimeMillis())
      throw new UnknownLeaseException("Lease has expired.");
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  /**
   * @return The negative value of the number of milliseconds between now and
   * absolute expiration, kept within -Integer.MAX_VALUE and Integer.MAX_VALUE.
   */
  public int getPriority()
  {
    // An expiration 5,000 ms away gives -5,000. An expired lease gives a positive value. A lease
    // more than about 24.8 days away, such as a FOREVER lease, gives -Integer.MAX_VALUE.
    return (int)Math.max(-Integer.MAX_VALUE, Math.min(Integer.MAX_VALUE,
                         System.currentTimeMillis() - absoluteExpiration));
  }

  public Landlord getLandlord()
  {
    return landlord;
  }

  public Serializable getID()
  {
    return id;
  }
}
