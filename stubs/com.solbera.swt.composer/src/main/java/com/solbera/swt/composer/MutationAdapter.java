/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * An {@link IMutationListener} that does nothing, to override in part.
 */
public class MutationAdapter implements IMutationListener {

	public void nodeInserted(MutationEvent event) {
	}

	public void nodeRemoved(MutationEvent event) {
	}

	public void attrModified(MutationEvent event) {
	}

	public void subtreeModified(MutationEvent event) {
	}

	public void characterDataModified(MutationEvent event) {
	}
}
