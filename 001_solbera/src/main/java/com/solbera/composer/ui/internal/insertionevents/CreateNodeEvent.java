/*
 * Carries a tag name, a parent node and a position for creating a node; the constructor stores all
 * three unchanged in public fields.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

import org.w3c.dom.Node;

public class CreateNodeEvent extends ExtendedInsertionEvent
{

	public String tag;
	public Node parent;
	public int position;

	public CreateNodeEvent(String tag, Node parent, int position)
	{
		this.tag = tag;
		this.parent = parent;
		this.position = position;
	}

}
