/*
 * The remote interface that lease proxies call to cancel or renew a lease on the side that holds
 * its state.
 */
package edu.renmefen.jlibx.jini.lease;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public interface LeaseProtocol extends Remote
{
  public void cancel()
    throws UnknownLeaseException, RemoteException;

  public long renew(long duration)
    throws UnknownLeaseException, LeaseDeniedException, RemoteException;

}
