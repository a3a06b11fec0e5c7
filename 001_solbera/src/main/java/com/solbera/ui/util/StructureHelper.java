/*
 * Tests whether a node lies inside a window node by climbing parent links.
 */
package com.solbera.ui.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class StructureHelper {
	static final boolean DEBUG = false;

	/**
	 * A Document start is checked first and is never contained, so contains(doc, doc) is false. A
	 * Document window contains every other node, and a node contains itself.
	 */
	public static boolean contains(Node windowNode, Node startNode) {
		if (windowNode == null) return false;
		if (startNode instanceof Document) return false;
		if (windowNode instanceof Document) return true;
		
		Node checkNode = startNode;

		while (checkNode != null) {
			if (windowNode.equals(checkNode)) {
				return true;
			}
			checkNode = checkNode.getParentNode();
		}
		return false;
	}
}
