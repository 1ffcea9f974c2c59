package edu.renmefen.jlibx.jini.lease;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;

/**
 * The LeaseProxy is the local, serializable representation of a lease.
 *  <p>
 *  Cancel and renew requests are delegated to the <code>LeaseProtocol</code>
 *  supplied at construction. The expiration time and serial format are used
 *  internally.
 *
 */
public class LeaseProxy implements Lease,Serializable {

  protected Serializable id = null;
  protected LeaseProtocol comms = null;
  /**
   * Not written by default serialization; writeObject and readObject send it as one long after the
   * default fields, in the form serialFormat names.
   */
  protected transient long absoluteExpiration = 0;
  protected int serialFormat = 0;
  private boolean cancelled = false;
  /**
   * Creates a proxy for a particular lease id, as Serializable
   * object, and a LeaseProtocol, which is responsible for
   * communicating between the LeaseProxy and the server that
   * is acted upon. The requested absolute expiration (in ms) is
   * also supplied.
   *
   * @param id the lease id associated with the lease
   * @param comms the LeaseProtocol, responsible for all client-server communication
   * @param requestedAbsoluteExpiration the absolute expiration (in ms) for the lease
   **/
  public LeaseProxy(Serializable id,
                    LeaseProtocol comms,
                    long requestedAbsoluteExpiration) {
    // An expiration at or before the current time is rejected, so a new proxy always passes
    // check() at first.
    if (requestedAbsoluteExpiration <= System.currentTimeMillis()) {
      throw new IllegalArgumentException("Tried to create a new LeaseProxy for an expiration that has already expired; ID:"+id);
    }
    this.id = id;
    this.comms = comms;
    absoluteExpiration = requestedAbsoluteExpiration;
    // New proxies serialize the absolute time unchanged until setSerialFormat selects the duration
    // form.
    serialFormat = SERIALFORMAT_FULL;
  }
  /**
   * Returns the absolute expiration time of this lease.
   *
   **/
  public long getExpiration() {
    return(absoluteExpiration);
  }
  /**
   * Returns true if this lease can be batched with an existing lease.
   *
   * @param lease the lease to be checked for viability for batching.
   */
  public boolean canBatch(Lease lease) {
    // Any LeaseProxy can be batched with any other, whatever LeaseProtocol each one holds.
    return(lease instanceof LeaseProxy);
  }
  /**
   * Creates a lease map which represents the lease. The resulting map
   * can hold other leases, which implement the Lease interface.  These can
   * then be renewed in a batch.
   *
   * @param duration the requested lease duration (per Lease in milliseconds)
   */
  public LeaseMap createLeaseMap(long duration) {
    LeaseMap leaseMap = new LeaseMapImpl();
    leaseMap.put(this, new Long(duration));
    return(leaseMap);
  }
  /**
   * Cancels a lease.
   *
   */
  public void cancel() throws UnknownLeaseException, RemoteException {
    check();
    comms.cancel();
    // Set only after comms.cancel returns; if that call throws, the proxy is not marked cancelled
    // and cancel can be called again.
    cancelled = true;
  }
  /**
   * Renews a lease.
   *
   * @param requestedDuration the duration (in milliseconds)
   */
  public void renew(long requestedDuration)
      throws UnknownLeaseException, LeaseDeniedException, RemoteException {
    check();
    // The expiration becomes whatever the protocol returns; if renew throws, the old expiration is
    // kept.
    absoluteExpiration = comms.renew(requestedDuration);
  }
  /**
   * Sets the serial format for serialized LeaseProxy objects.  Possible values
   * are:
   * <pre>
   *   LeaseProxy.SERIALFORMAT_DURATION (1)
   *   LeaseProxy.SERIALFORMAT_FULL     (2)
   * </pre>
   *
   * <UL>
   * <LI>With SERIALFORMAT_DURATION, the absolute expiration time is converted
   * to the relative time remaining.  When a proxy deserializes, it adds
   * the value to the client systems current time when storing its own
   * instance of the expiration time.  This way, client and server time
   * need not be sychronized, but the lease expiration will be the same
   * on both client and server (modulo network delay).
   *
   * <LI>With SERIALFORMAT_FULL, the value in absoluteExpiration is serialized
   * without conversion.  This is fine if both client and server time
   * are synchronized.
   * </UL>
   *
   * @param format the serialization format
   */
  public void setSerialFormat(int format) {
    if ( (format == SERIALFORMAT_DURATION) || (format == SERIALFORMAT_FULL) ) {
      serialFormat = format;
    } else {
      throw(new IllegalArgumentException("Unknown serial format: " + format));
    }
  }
  /**
   * Returns the serial format for serialized LeaseProxy objects.  Possible values
   * are:
   * <pre>
   *   LeaseProxy.SERIALFORMAT_DURATION (1)
   *   LeaseProxy.SERIALFORMAT_FULL     (2)
   * </pre>
   *
   * <UL>
   * <LI>With SERIALFORMAT_DURATION, the absolute expiration time is converted
   * to the relative time remaining.  When a proxy deserializes, it adds
   * the value to the client systems current time when storing its own
   * instance of the expiration time.  This way, client and server time
   * need not be sychronized, but the lease expiration will be the same
   * on both client and server (modulo network delay).
   *
   * <LI>With SERIALFORMAT_FULL, the value in absoluteExpiration is serialized
   * without conversion.  This is fine if both client and server time
   * are synchronized.
   * </UL>
   *
   * @return serialFormat the serialization format
   */
  public int getSerialFormat() {
    return(serialFormat);
  }

  /**
   * Checks to see if the lease was cancelled, or the locally stored expiration
   * time of the lease has already expired.  NOTE: Since the
   * absolute expiration is calculated by the server and transferred to the
   * client, and client and server times may not be synchronized, this
   * check can return a false positive (i.e., the lease is actually
   * present and valid on the server, but expired on the client).
   * If a true positive or negative is required, the lease renewal
   * facilities should be used.
   */
  protected void check() throws UnknownLeaseException {
    // Cancellation is tested first, so a lease that is both cancelled and expired reports
    // "cancelled".
    if (cancelled) {
        throw(new UnknownLeaseException("Lease has been cancelled."));
    } else if (absoluteExpiration <= System.currentTimeMillis()) {
      throw(new UnknownLeaseException("Lease has expired."));
    }
  }
  /**
   * Implements custom deserialization.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      // defaultReadObject has already restored serialFormat, so the long read here is taken in the
      // same form the writer used. Reads must stay in the same order as writeObject.
      absoluteExpiration = in.readLong();
      if (serialFormat == SERIALFORMAT_DURATION) {
          absoluteExpiration += System.currentTimeMillis();
          // Adding the local time can overflow. For example, a lease written with Long.MAX_VALUE -
          // 1000 remaining wraps negative on any clock past 1000 ms. It is then clamped to
          // Long.MAX_VALUE, meaning it never expires locally.
          if (absoluteExpiration < 0) {
              absoluteExpiration = Long.MAX_VALUE;
          }
      }
  }
  /**
   * Implements custom serialization.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      long value = absoluteExpiration;
      if (serialFormat == SERIALFORMAT_DURATION) {
          // In duration form the time remaining is sent. An expiration 10000 ms from now writes
          // 10000, and the reader sets its own now + 10000. The value is negative if the lease has
          // already expired.
          value -= System.currentTimeMillis();
      }
      out.writeLong(value);
  }
  /**
   * Creates printable representation of the lease.
   */
  @Override
  public String toString() {
      // Negative once the lease has expired locally.
      long msec = absoluteExpiration - System.currentTimeMillis();
      return("[edu.renmefen.jlib.jini.lease.LeaseProxy:expiresIn" + msec + " ms]");
  }
  static protected final int SERIALFORMAT_DURATION = 1;
  static protected final int SERIALFORMAT_FULL = 2;
}
