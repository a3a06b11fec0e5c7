package com.solbera.composer.sse.viewer;

import org.w3c.dom.Node;

/**
 * The interface describes methods for receiving DOM change,
 * insertion and removal notifications.
 */
public interface IDOMViewer {

  /**
   * Reports whether DOM change notifications are currently disabled for this viewer.
   */
  boolean getDisableNotifications();

  void notifyChanged(Node node, int eventType, Object oldValue,
      Object newValue, Object changedFeature);

  void notifyInserted(Node node);

  void notifyRemoved(Node node);

}
