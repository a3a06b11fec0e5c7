/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The composer's selection: W3C ranges of its document, with an anchor (where the
 * selection began) and a focus (where it ends). The object also has a public
 * <code>addRange(org.w3c.dom.ranges.Range)</code>, called reflectively.
 */
public interface ISelection {

	int rangeCount();

	/** Returns the <code>org.w3c.dom.ranges.Range</code> at the index. */
	Object getRangeAt(int index);

	Node getAnchorNode();

	int getAnchorOffset();

	Node getFocusNode();

	int getFocusOffset();

	boolean isCollapsed();

	void removeAllRanges();

	void selectAllChildren(Node node);

	void deleteFromDocument();

	void scrollSelectionIntoView(boolean synchronous);

	/** Returns the element being resized with the grabber, or <code>null</code>. */
	Element getResizedElement();
}
