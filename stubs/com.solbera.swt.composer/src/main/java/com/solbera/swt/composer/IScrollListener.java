/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * Hears the composer's scroll bars.
 */
public interface IScrollListener {

	void scrollbarChanged(ScrollEvent event);
}
