/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * Hears every change of the composer's document, with the W3C mutation event meaning.
 */
public interface IMutationListener {

	void nodeInserted(MutationEvent event);

	void nodeRemoved(MutationEvent event);

	void attrModified(MutationEvent event);

	void subtreeModified(MutationEvent event);

	void characterDataModified(MutationEvent event);
}
