/*
 * Undo entry for a node already inserted into the DOM. undo detaches the node, and redo puts it
 * back before the sibling that followed it at construction time; a null sibling makes insertBefore
 * append it.
 */
package com.solbera.composer.sse.viewer.internal.command;

import org.eclipse.emf.common.command.AbstractCommand;
import org.w3c.dom.Node;

public class InsertCommand extends AbstractCommand {
	protected Node inserted;
	protected Node nextSibling;
	protected Node parent;

	public InsertCommand(Node inserted, Node parent) {
		this.inserted = inserted;
		this.parent = parent;
		// Read from the live node, so the command must be built after the insertion.
		nextSibling = inserted.getNextSibling();
	}

	public void execute() {
		// The inserted node is already inserted into the DOM
		// do nothing here
	}

	protected boolean prepare() {
		return true;
	}

	public void undo() {
		parent.removeChild(inserted);
	}

	public void redo() {
		parent.insertBefore(inserted, nextSibling);
	}
}
