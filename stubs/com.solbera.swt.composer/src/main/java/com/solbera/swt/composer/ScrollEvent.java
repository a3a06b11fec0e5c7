/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * A move of a scroll bar: its orientation (<code>"horizontal"</code> or
 * <code>"vertical"</code>) and its new position in pixels.
 */
public class ScrollEvent {

	private final String orientation;
	private final int curpos;

	public ScrollEvent(String orientation, int curpos) {
		this.orientation = orientation;
		this.curpos = curpos;
	}

	public String getOrientation() {
		return orientation;
	}

	public int getCurpos() {
		return curpos;
	}
}
