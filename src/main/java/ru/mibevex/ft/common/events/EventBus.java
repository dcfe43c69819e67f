/*
 * Sends each event to the handlers registered for its exact runtime class, so handlers registered
 * for a supertype or an interface never see subclass events.
 */
package ru.mibevex.ft.common.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Small in-process event bus keyed by the exact event class. */
public final class EventBus {

  public interface Subscription {
    void cancel();
  }

  @SuppressWarnings("unchecked")
  private final Map<Class<?>, List<java.util.function.Consumer<?>>> handlers = new HashMap<>();

  public <T> Subscription subscribe(Class<T> eventType, java.util.function.Consumer<T> handler) {
    List<java.util.function.Consumer<?>> list =
        handlers.computeIfAbsent(eventType, k -> new ArrayList<>());
    list.add(handler);
    // Cancel removes one matching entry from this type's list. A handler subscribed twice runs
    // twice until it is cancelled twice.
    return () -> list.remove(handler);
  }

  @SuppressWarnings("unchecked")
  public <T> void publish(T event) {
    List<java.util.function.Consumer<?>> list = handlers.get(event.getClass());
    if (list == null || list.isEmpty()) {
      return;
    }
    // Iterate a copy so handlers may subscribe or cancel while publishing.
    for (java.util.function.Consumer<?> h : new ArrayList<>(list)) {
      ((java.util.function.Consumer<T>) h).accept(event);
    }
  }

  /**
   * Drops every registration. Cancelling an older subscription afterwards does not affect handlers
   * subscribed later.
   */
  public void clear() {
    handlers.clear();
  }
}
