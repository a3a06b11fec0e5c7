/*
 * Mutable box pairing a DOM node with its position and size. Equality needs an equal node and all
 * four numbers equal, and hashCode mixes the same values.
 */
package com.solbera.composer.ui.rulers;

import org.w3c.dom.Node;

public class NodeArea {
	public int x;
	public int y;
	public int width;
	public int height;
	public Node node;

	public NodeArea(Node node, int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.node = node;
	}

	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof NodeArea))
			return false;
		NodeArea r = (NodeArea) object;

		return r.node.equals(node) && r.x == x && r.y == y && r.width == width
				&& r.height == height;
	}

	public int hashCode() {
		return x ^ y ^ width ^ (height + node.hashCode());
	}

}
