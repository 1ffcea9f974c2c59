package edu.renmefen.jlibx.jini.lease;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.LeaseMapException;

/**
 * A simple implementation of the <code><a href="net/jini/core/lease/LeaseMap.html">LeaseMap</a></code> interface. It is
 * implemented here by extending the <code>java.util.HashMap</code>
 * class. It is <b>not</b> to be shared between multiple lease renewal managers.
*/
public class LeaseMapImpl extends HashMap implements LeaseMap
{
  /**
   * Cancels all contained leases.
   *
   * @throws LeaseMapException If some leases could not be cancelled.
   * @throws RemoteException
   */
  public void cancelAll() throws LeaseMapException, RemoteException
  {
    HashMap exceptionMap = new HashMap();
    Lease[] list = getLeaseList();

    // A lease that fails is removed and reported. Leases cancelled successfully stay in the map,
    // and only the failures are listed in the exception.
    for (int i=list.length-1; i>= 0; i--)
    {
      try
      {
        list[i].cancel();
      }
      catch (Exception e)
      {
        remove(list[i]);
        exceptionMap.put(list[i], e);
      }
    }

    if (!exceptionMap.isEmpty())
      throw new LeaseMapException("Problem cancelling some leases in the " +
                                  "LeaseMap.", exceptionMap);
  }

  /**
   * Renews all contained leases.
   *
   * @throws LeaseMapException If some leases could not be renewed.
   * @throws RemoteException
   */
  public void renewAll() throws LeaseMapException, RemoteException
  {
    HashMap exceptionMap = new HashMap();
    Lease[] list = getLeaseList();

    for (int i=list.length-1; i >= 0; i--)
    {
      // The value is the renewal duration requested for that lease.
      Long dur = (Long)get(list[i]);
      try
      {
        list[i].renew(dur.longValue());
      }
      catch (Exception e)
      {
        remove(list[i]);
        exceptionMap.put(list[i], e);
      }
    }

    if (!exceptionMap.isEmpty())
      throw new LeaseMapException("Problem renewing some leases in the " +
                                  "LeaseMap.", exceptionMap);
  }

  /**
   * @param key The candidate key.
   * @return True if the key is a Lease that can be batched with every
   * lease already in this map.
   */
  public boolean canContainKey(Object key)
  {
    // An empty map accepts any Lease. Each existing lease is asked whether it can batch with the
    // candidate, not the reverse.
    if (key instanceof Lease)
    {
      Lease lease = (Lease)key;
      Lease[] list = getLeaseList();

      for (int i = list.length-1; i >= 0; i--)
      {
        if (!list[i].canBatch(lease))
          return false;
      }
      return true;
    }
    return false;
  }

  public boolean containsKey(Object obj)
  {
    // A key that cannot be batched throws IllegalArgumentException here instead of returning
    // false. get and remove behave the same way.
    checkKey(obj);
    return super.containsKey(obj);
  }

  public boolean containsValue(Object obj)
  {
    checkValue(obj);
    return super.containsValue(obj);
  }

  public Object get(Object key)
  {
    checkKey(key);
    return super.get(key);
  }

  public Object put(Object key, Object value)
  {
    checkKey(key);
    checkValue(value);
    return super.put(key, value);
  }

  public Object remove(Object key)
  {
    checkKey(key);
    return super.remove(key);
  }

  public void putAll(Map map)
  {
    Map.Entry entry = null;

    // Every entry is checked before any is inserted, so a rejected map leaves this one unchanged.
    // Entries are checked against the current contents, not against each other.
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); )
    {
      entry = (Map.Entry)iterator.next();
      checkKey(entry.getKey());
      checkValue(entry.getValue());
    }

    super.putAll(map);
  }


  protected void checkKey(Object obj)
  {
    if (!canContainKey(obj))
      throw new IllegalArgumentException("This key can not be batched in " +
                                         "this LeaseMap: " + obj);
  }

  protected void checkValue(Object obj)
  {
    // A null value ends in NullPointerException rather than IllegalArgumentException.
    if (!(obj instanceof Long))
      throw new IllegalArgumentException("LeaseMap can only accept values of " +
                                         "type Long: " + obj.getClass());
  }

  private Lease[] getLeaseList()
  {
    // Copies the keys so that callers can remove entries while looping.
    Set keySet = keySet();
    Lease[] values = new Lease[keySet.size()];
    keySet.toArray(values);
    return values;
  }
}
