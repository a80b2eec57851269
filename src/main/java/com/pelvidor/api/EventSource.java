package com.pelvidor.api;

import java.util.LinkedList;
import java.util.List;

/**
 * This abstract class provides observer methods which enable the
 * class to act as a subject.  Subclasses must notify listeners
 * by implementing the abstract notifyListener method.
 *
 * @param <ListenerType> The event listener type
 * @param <EventType> The objects that are sent to listeners
 */
public abstract class EventSource<ListenerType, EventType>
{
   private final List<ListenerType> m_listeners;

   public EventSource()
   {
      // Listeners are notified in the order they were added.
      m_listeners = new LinkedList<ListenerType>();
   }

   /**
    * Adds a listener to the list if it is not already present
    * @param listener an object which implements that listener interface type
    */
   public void addListener(ListenerType listener)
   {
      // Duplicates are detected with equals, so each listener is held at most once and a single
      // removeListener call removes it completely.
      if (!m_listeners.contains(listener))
      {
         m_listeners.add(listener);
      }
   }

   /**
    * Removes the specified listener from the list
    * @return true if the object was removed, false otherwise
    */
   public boolean removeListener(ListenerType listener)
   {
      return m_listeners.remove(listener);
   }

   /**
    * Removes all listeners from the list
    */
   public void removeAllListeners()
   {
      m_listeners.clear();
   }

   /**
    * Iterates through each listener and calls
    * the abstract method notifyListener on it
    *
    * @param event a generic event type
    */
   protected void notifyListeners(EventType event)
   {
      // Listeners must not add or remove listeners from inside notifyListener, because changing
      // the list during this loop can throw ConcurrentModificationException.
      for (ListenerType listener : m_listeners)
      {
         notifyListener(listener, event);
      }
   }

   /**
    * Implemented by the subject class to deliver
    * an event to a single listener
    */
   protected abstract void notifyListener(ListenerType listener, EventType event);
}
