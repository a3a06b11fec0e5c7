package com.solbera.composer.sse.viewer;

/**
 * Listener notified before and after undo and redo operations.
 */
public interface IUndoListener {

  /**
   * Called in pairs: before and after each undo, and before and after each redo.
   */
  void beforeUndo();
  void afterUndo();
  
  void beforeRedo();
  void afterRedo();
  
}
