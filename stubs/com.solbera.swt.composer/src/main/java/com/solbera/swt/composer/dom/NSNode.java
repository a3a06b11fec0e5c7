/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.dom;

import org.w3c.dom.Node;

/**
 * A node of the composer's document.
 */
public interface NSNode extends Node {

	/** Returns the markup of the node; for a text node its escaped text. */
	String getOuterHTML();
}
