/*
 * A client-side RMI proxy for LeaseProtocol. It forwards cancel() and renew(long) through its
 * RemoteRef and rethrows declared exceptions unchanged.
 */
package edu.renmefen.jlibx.jini.lease;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

final public class LeaseImpl$LeaseProtocolImpl_Stub
  extends RemoteStub
  implements LeaseProtocol, Remote
{

  private static final long serialVersionUID = 2;
  private static Method $method_cancel_0;
  private static Method $method_renew_1;

  /**
   * The Method objects are looked up once, when the class loads, and shared by all instances.
   */
  static
  {
    try
    {
      $method_cancel_0 =
          LeaseProtocol.class.getMethod("cancel", new Class[]
          {
      });
      $method_renew_1 =
          LeaseProtocol.class.getMethod("renew", new Class[]
          {
          Long.TYPE
      });
    }
    catch (NoSuchMethodException e)
    {
      // If LeaseProtocol lacks either method, loading this class fails right away rather than at
      // the first call.
      throw new NoSuchMethodError(
          "stub class initialization failed");
    }
  }

  // constructors
  public LeaseImpl$LeaseProtocolImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of cancel()
  public void cancel()
      throws RemoteException, UnknownLeaseException
  {
    try
    {
      // The long constant identifies the operation to RemoteRef.invoke and must match the
      // receiving side.
      ref.invoke(this, $method_cancel_0, null, -5791435866744698102L);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (UnknownLeaseException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any checked exception outside the declared set is wrapped, so callers see only
      // RemoteException subtypes or the lease exceptions.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of renew(long)
  public long renew(long duration)
      throws RemoteException, LeaseDeniedException,
      UnknownLeaseException
  {
    try
    {
      Object result = ref.invoke(this, $method_renew_1, new Object[]
                                  {
                                  new Long(duration)
      }, 8104220242515571847L);
      // The remote long comes back boxed as a Long and is unboxed here.
      return ( (Long) result).longValue();
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (LeaseDeniedException e)
    {
      throw e;
    }
    catch (UnknownLeaseException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
