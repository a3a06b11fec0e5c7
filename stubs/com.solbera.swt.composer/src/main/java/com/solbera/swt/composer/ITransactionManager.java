/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Edits the composer's document as undoable steps: each call, or all calls between
 * {@link #beginTransaction()} and {@link #endTransaction()}, is one undo step.
 */
public interface ITransactionManager {

	void addTransactionListener(ITransactionListener listener);

	void removeTransactionListener(ITransactionListener listener);

	void addUndoStackListener(IUndoStackListener listener);

	void removeUndoStackListener(IUndoStackListener listener);

	void beginTransaction();

	void endTransaction();

	boolean canUndo();

	boolean canRedo();

	int getUndoItemCount();

	int getRedoItemCount();

	void undo(int count);

	void redo(int count);

	/** Creates an element and inserts it into the parent at the child index. */
	Node createNode(String tag, Node parent, int pos);

	/** Inserts the node into the parent at the child index. */
	void insertNode(Node newChild, Node parent, int pos);

	/** Inserts the node into the parent after the reference child. */
	void insertNodeAfter(Node newChild, Node parent, Node refNode);

	void deleteNode(Node node);

	void setAttribute(Element element, String name, String value);

	void removeAttribute(Element element, String name);

	/** Splits the node at the offset and returns the new node holding the part before it. */
	Node splitNode(Node node, int pos);

	void insertElementAtSelection(Element element, boolean deleteSelection);

	void insertLinkAroundSelection(HTMLAnchorElement anchor);

	boolean isMoveInProgress();

	void pasteHTML(String html);

	/** Pastes the HTML and returns the inserted element of the tag, or <code>null</code>. */
	Element pasteHTMLAndReturnInsertedTag(String html, String tagName);
}
