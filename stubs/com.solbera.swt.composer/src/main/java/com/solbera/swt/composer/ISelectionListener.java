/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * Hears every change of the composer's selection.
 */
public interface ISelectionListener {

	void selectionChanged(ISelection selection);
}
