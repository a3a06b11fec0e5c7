/*
 * Decorates another transaction manager so the composer's insertion listeners are told before and
 * after each node creation, deletion, insertion, link wrap and paste-with-return. All listeners
 * run on the same event. If doit is false after the last one, the delegate call and the after
 * notification are skipped, and methods with a result return null. Plain pasteHTML, attribute
 * changes, splitNode, undo and redo go straight to the delegate without events.
 */
package com.solbera.composer.ui;

import com.solbera.composer.ui.internal.insertionevents.CreateNodeEvent;
import com.solbera.composer.ui.internal.insertionevents.DeleteNodeEvent;
import com.solbera.composer.ui.internal.insertionevents.InsertElementAtSelectionEvent;
import com.solbera.composer.ui.internal.insertionevents.InsertLinkAroundSelectionEvent;
import com.solbera.composer.ui.internal.insertionevents.InsertNodeAfterEvent;
import com.solbera.composer.ui.internal.insertionevents.InsertNodeEvent;
import com.solbera.composer.ui.internal.insertionevents.PasteHTMLAndReturnInsertedTagEvent;
import com.solbera.swt.composer.ITransactionListener;
import com.solbera.swt.composer.ITransactionManager;
import com.solbera.swt.composer.IUndoStackListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;

class ExtendedTransactionManager implements ITransactionManager {
	/**
	 * The wrapped manager that does the actual work.
	 */
	private ITransactionManager transactionManager;
	/**
	 * Source of the listener array, read afresh on each notification so listeners added or removed
	 * since this wrapper was made are included.
	 */
	private ExtendedComposer extendedComposer;

	public ExtendedTransactionManager(ITransactionManager transactionManager,
			ExtendedComposer extendedComposer) {
		this.transactionManager = transactionManager;
		this.extendedComposer = extendedComposer;
	}
	
	/**
	 * Listeners run in array order on one shared event, so a later listener sees and may overwrite
	 * the doit value set by an earlier one.
	 */
	void beforeExtendedInsertion(ExtendedInsertionEvent event) {
		IExtendedInsertionListener[] listeners = extendedComposer.getExtendedInsertionListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].beforeExtendedInsertion(event);
		}
	}

	/**
	 * Called from finally blocks, so listeners hear about the operation even when the delegate
	 * throws.
	 */
	void afterExtendedInsertion(ExtendedInsertionEvent event) {
		IExtendedInsertionListener[] listeners = extendedComposer.getExtendedInsertionListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].afterExtendedInsertion(event);
		}
	}

	/**
	 * Listener registration and transaction bracketing are forwarded unchanged, so transaction and
	 * undo listeners attach to the wrapped manager.
	 */
	public void addTransactionListener(ITransactionListener listener) {
		transactionManager.addTransactionListener(listener);
	}

	public void addUndoStackListener(IUndoStackListener listener) {
		transactionManager.addUndoStackListener(listener);
	}

	public void beginTransaction() {
		transactionManager.beginTransaction();
	}

	public boolean canRedo() {
		return transactionManager.canRedo();
	}

	public boolean canUndo() {
		return transactionManager.canUndo();
	}

	/**
	 * A null result may mean either a listener veto or a null from the delegate.
	 */
	public Node createNode(String tag, Node parent, int pos) {
		ExtendedInsertionEvent event = new CreateNodeEvent(tag, parent, pos);
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				return transactionManager.createNode(tag, parent, pos);
			} finally {
				afterExtendedInsertion(event);
			}
		} else
			return null;
	}

	public void deleteNode(Node node) {
		// The event carries no data, so listeners cannot see which node is being deleted.
		ExtendedInsertionEvent event = new DeleteNodeEvent();
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				transactionManager.deleteNode(node);
			} finally {
				afterExtendedInsertion(event);
			}
		}
	}

	public void endTransaction() {
		transactionManager.endTransaction();
	}

	public int getRedoItemCount() {
		return transactionManager.getRedoItemCount();
	}

	public int getUndoItemCount() {
		return transactionManager.getUndoItemCount();
	}

	public void insertElementAtSelection(Element element, boolean deleteSelection) {
		ExtendedInsertionEvent event = new InsertElementAtSelectionEvent(element, deleteSelection);
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				transactionManager.insertElementAtSelection(element, deleteSelection);
			} finally {
				afterExtendedInsertion(event);
			}
		}
	}

	public void insertLinkAroundSelection(HTMLAnchorElement element) {
		ExtendedInsertionEvent event = new InsertLinkAroundSelectionEvent(element);
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				transactionManager.insertLinkAroundSelection(element);
			} finally {
				afterExtendedInsertion(event);
			}
		}
	}

	public void insertNode(Node newChild, Node parent, int pos) {
		ExtendedInsertionEvent event = new InsertNodeEvent(newChild, parent, pos);
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				transactionManager.insertNode(newChild, parent, pos);
			} finally {
				afterExtendedInsertion(event);
			}
		}
	}

	public void insertNodeAfter(Node newChild, Node parent, Node refNode) {
		ExtendedInsertionEvent event = new InsertNodeAfterEvent(newChild, parent, refNode);
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				transactionManager.insertNodeAfter(newChild, parent, refNode);
			} finally {
				afterExtendedInsertion(event);
			}
		}
	}

	public boolean isMoveInProgress() {
		return transactionManager.isMoveInProgress();
	}

	/**
	 * Unlike pasteHTMLAndReturnInsertedTag, raises no insertion events, so listeners cannot veto
	 * it.
	 */
	public void pasteHTML(String html) {
		transactionManager.pasteHTML(html);
	}

	public Element pasteHTMLAndReturnInsertedTag(String html, String tagName) {
		ExtendedInsertionEvent event = new PasteHTMLAndReturnInsertedTagEvent(html, tagName);
		beforeExtendedInsertion(event);
		if (event.doit) {
			try {
				return transactionManager.pasteHTMLAndReturnInsertedTag(html, tagName);
			} finally {
				afterExtendedInsertion(event);
			}
		} else
			return null;
	}

	/**
	 * Undo and redo forward directly and raise no insertion events for the changes they replay.
	 */
	public void redo(int count) {
		transactionManager.redo(count);
	}

	public void removeAttribute(Element element, String name) {
		transactionManager.removeAttribute(element, name);
	}

	public void removeTransactionListener(ITransactionListener listener) {
		transactionManager.removeTransactionListener(listener);
	}

	public void removeUndoStackListener(IUndoStackListener listener) {
		transactionManager.removeUndoStackListener(listener);
	}

	public void setAttribute(Element element, String name, String value) {
		transactionManager.setAttribute(element, name, value);
	}

	/**
	 * Passes through with no insertion events.
	 */
	public Node splitNode(Node node, int pos) {
		return transactionManager.splitNode(node, pos);
	}

	public void undo(int count) {
		transactionManager.undo(count);
	}
	
	

}
