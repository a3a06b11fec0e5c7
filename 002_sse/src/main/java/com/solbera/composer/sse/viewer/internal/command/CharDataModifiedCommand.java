package com.solbera.composer.sse.viewer.internal.command;

import org.eclipse.emf.common.command.AbstractCommand;
import org.w3c.dom.Node;

/**
 * Represents the change in character data. The subclasses should implement
 * setText to do actual work in order to correctly set char data in 
 * with regard to entities.
 *
 */
public abstract class CharDataModifiedCommand extends AbstractCommand {
	/**
	 * Keeps both texts so undo and redo can each restore one through setText.
	 */
	private Node node;
	private String oldValue;
	private String newValue;

	public CharDataModifiedCommand(Node node, String oldValue, String newValue) {
		this.node = node;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public void execute() {
		//always executed
	}

	/**
	 * prepare always returns true, so the command is always executable.
	 */
	protected boolean prepare() {
		return true;
	}

	public void undo() {
		setText(node, oldValue);
	}

	public void redo() {
		setText(node, newValue);
	}
	
	/**
	 * Implementors should set text to a given node as correctly parsed DOM
	 * tree with regard to different types of nodes: simple text node,  
	 * entity reference, CDATA, etc. 
	 * @param node
	 * @param text
	 */
	protected abstract void setText(Node node, String text);
}
