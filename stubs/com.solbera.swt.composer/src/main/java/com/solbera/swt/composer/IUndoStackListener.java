/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * Hears the undo stack: before a step changes the document, and after a step is
 * recorded, undone or redone.
 */
public interface IUndoStackListener {

	void aboutToChangeUndoStack();

	void undoStackChanged(ITransactionManager manager);

	void redoStackChanged(ITransactionManager manager);
}
