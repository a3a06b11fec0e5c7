/*
 * Carries a node, a parent node and an integer position in public mutable fields that the
 * constructor sets.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

import org.w3c.dom.Node;

public class InsertNodeEvent extends ExtendedInsertionEvent
{

	public Node node;
	public Node parent;
	public int position;

	public InsertNodeEvent(Node node, Node parent, int position)
	{
		this.node = node;
		this.parent = parent;
		this.position = position;
	}

}
