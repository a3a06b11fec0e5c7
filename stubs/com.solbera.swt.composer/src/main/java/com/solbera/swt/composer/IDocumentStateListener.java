/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * Hears the composer's document: created once loaded after {@link HyperComposer#setContent(String)},
 * then modified.
 */
public interface IDocumentStateListener {

	void documentCreated();

	void documentModified();
}
