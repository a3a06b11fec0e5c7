/*
 * Carries a node to insert under parent right after refNode; the constructor stores all three
 * unchanged in public fields.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

import org.w3c.dom.Node;

public class InsertNodeAfterEvent extends ExtendedInsertionEvent
{

	public Node node;
	public Node parent;
	public Node refNode;
	
	public InsertNodeAfterEvent(Node node, Node parent, Node refNode)
	{
		this.node = node;
		this.parent = parent;
		this.refNode = refNode;
	}

}
