package edu.renmefen.jlibx.jini.lease;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * Leases call renew and cancel on it, and LeaseManager calls expired when a lease runs out.
 * leaseID is the handback supplied when the lease was created.
 */
public interface Landlord
{
  /**
   * @param   leaseID The lease ID for which a renewal is requested.
   * @param   duration The duration, in milliseconds, of the requested
   *                   renewal (plus now).
   * @return  The duration, in milliseconds, of the granted renewal
   *          (plus now), which may be less than that requested.
   * @throws  LeaseDeniedException If the renewal is denied.
   * @throws  UnknownLeaseException If the lease ID is unknown.
   * @pre     leaseID != null
   */
  public long renew(Object leaseID, long duration)
    throws LeaseDeniedException, UnknownLeaseException;

  /**
   * @param   leaseID The lease ID to be cancelled.
   * @throws  UnknownLeaseException If the lease ID is unknown.
   * @pre     leaseID != null
   */
  public void cancel(Object leaseID)
    throws UnknownLeaseException;

  /**
   * @param   leaseID The lease ID that has expired.
   * @pre     leaseID != null
   * @post    The landlord will no longer be obligated to honor
   *          requests to renew or cancel a lease with the given leaseID.
   */
  public void expired(Object leaseID);

}
