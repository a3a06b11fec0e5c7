/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import org.w3c.dom.Node;

/**
 * A change of the composer's document: the target node; for insertions and removals the
 * parent as related node; for attributes the name, previous and new value and the W3C
 * change code (1 modification, 2 addition, 3 removal).
 */
public class MutationEvent {

	private final Node target;
	private final Node related;
	private final String attrName;
	private final String prevValue;
	private final String newValue;
	private final short attrChange;

	public MutationEvent(Node target, Node related, String attrName, String prevValue, String newValue, short attrChange) {
		this.target = target;
		this.related = related;
		this.attrName = attrName;
		this.prevValue = prevValue;
		this.newValue = newValue;
		this.attrChange = attrChange;
	}

	public Node getTargetNode() {
		return target;
	}

	public Node getRelatedNode() {
		return related;
	}

	public String getAttrName() {
		return attrName;
	}

	public String getPrevValue() {
		return prevValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public short getAttrChange() {
		return attrChange;
	}
}
