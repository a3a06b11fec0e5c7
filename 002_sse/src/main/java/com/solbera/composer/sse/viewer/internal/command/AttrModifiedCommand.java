/*
 * Undo entry for an attribute change already applied to the DOM: execute does nothing, undo writes
 * the old value back and redo writes the new one.
 */
package com.solbera.composer.sse.viewer.internal.command;

import org.eclipse.emf.common.command.AbstractCommand;
import org.w3c.dom.Element;

/**
 * Holds the element, attribute name and both values exactly as passed to the constructor.
 */
public class AttrModifiedCommand extends AbstractCommand {
	private Element node;
	private String attrName;
	private String attrOldValue;
	private String attrNewValue;

	public AttrModifiedCommand(Element node,
			String attrName, String attrOldValue, String attrNewValue) {
		this.node = node;
		this.attrName = attrName;
		this.attrOldValue = attrOldValue;
		this.attrNewValue = attrNewValue;
	}

	public void execute() {
	}

	protected boolean prepare() {
		return true;
	}

	public void undo() {
		node.setAttribute(attrName, attrOldValue);
	}

	public void redo() {
		node.setAttribute(attrName, attrNewValue);
	}
}
