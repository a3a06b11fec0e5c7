/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * Sees pasted HTML before it is inserted, and may change or cancel the insertion.
 */
public interface IInsertionListener {

	void notifyOfInsertion(InsertionEvent event);
}
