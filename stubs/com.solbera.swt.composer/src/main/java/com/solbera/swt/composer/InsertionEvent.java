/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Pasted content about to be inserted: the parsed fragment, the content within it (from
 * the start container and offset to the end container and offset), and the insertion
 * point. A listener may replace the fragment and the content bounds, or clear
 * <code>doit</code> to cancel the insertion.
 */
public class InsertionEvent {

	public DocumentFragment docFragment;

	public Node contentStartNode;

	public int contentStartOffset;

	public Node contentEndNode;

	public int contentEndOffset;

	public Node insertionPointNode;

	public int insertionPointOffset;

	public boolean doit = true;
}
