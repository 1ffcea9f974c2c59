/*
 * A serializable record tying one event ID to a listener and the handback object that is sent back
 * with each of its events.
 */
package edu.renmefen.jlibx.jini.event;

import java.io.Serializable;
import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

class LocalRegistration implements Serializable
{
  long eventID;
  RemoteEventListener listener;
  MarshalledObject handback;

  public LocalRegistration()
  {
  }

  /**
   * Fields are stored as given, with no null checks.
   */
  public LocalRegistration(long eventID, RemoteEventListener listener,
                           MarshalledObject handback)
  {
    this.eventID = eventID;
    this.listener = listener;
    this.handback = handback;
  }
}
