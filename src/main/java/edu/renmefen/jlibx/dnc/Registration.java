package edu.renmefen.jlibx.dnc;

/**
 * This interface represents the entity passed to parties
 * that register interest in a certain piece of data
 * in exchange for receiving updates regarding changes
 * in the availability of that feature.
 */
public interface Registration
{

  /**
   * Cancels this registration, de-registering the party
   * from being notified of further information regarding
   * the feature of interest.
   */
  public void cancel();

  /**
   * Returns true if this registration is still active.
   */
  public boolean isActive();

}
