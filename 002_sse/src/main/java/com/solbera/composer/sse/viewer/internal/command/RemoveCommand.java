package com.solbera.composer.sse.viewer.internal.command;

import org.eclipse.emf.common.command.AbstractCommand;
import org.w3c.dom.Node;

public class RemoveCommand extends AbstractCommand {
	private Node removed;
	private Node nextSibling;
	private Node parent;

	public RemoveCommand(Node removed, Node parent) {
		this.removed = removed;
		this.parent = parent;
		// Captured at construction as the anchor that undo reinserts before. A null value
		// reinserts the node as the last child.
		this.nextSibling = removed.getNextSibling();
	}

	public void execute() {
		// The removed event was processed, and the node is already removed
		// do nothing here
	}

	protected boolean prepare() {
		return true;
	}

	public void undo() {
		parent.insertBefore(removed, nextSibling);
	}

	public void redo() {
		parent.removeChild(removed);
	}
}
