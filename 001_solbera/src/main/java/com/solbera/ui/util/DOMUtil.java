/*
 * Finds the html, head and body elements of a DOM document, checks parent chains, and walks trees
 * with an INodeVisitor. accept visits depth-first, calling a visit callback before a node's
 * children and an exit callback after them. Any false result goes back up through processChildren
 * and ends the whole walk.
 */
package com.solbera.ui.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DOMUtil {
	public static final String HTML_TAG = "html"; //$NON-NLS-1$
	
	public static final String HEAD_TAG = "head"; //$NON-NLS-1$

	public static final String BODY_TAG = "body"; //$NON-NLS-1$

	private static final boolean DEBUG = false;

	/**
	 * getElementsByTagName lists descendants in document order, so the first match is returned.
	 * Node types other than element and document give null.
	 */
	public static Element findElement(Node node, String tagName) {
		NodeList list;
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE: {
				list = ((Element) node).getElementsByTagName(tagName);
				break;
			}
			case Node.DOCUMENT_NODE: {
				list = ((Document) node).getElementsByTagName(tagName);
				break;
			}
			default: {
				return null;
			}
		}
		if (list.getLength() > 0) {
			return (Element) list.item(0);
		} else {
			return null;
		}
	}

	private static boolean processChildren(Node node, INodeVisitor visitor) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (!accept(child, visitor)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If visitElement returns false, the children and exitElement are skipped. Other node types,
	 * such as comments, return true without a callback and their children are not visited.
	 */
	static boolean accept(Node node, INodeVisitor visitor) {
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE: {
				if (!visitor.visitElement((Element) node)) {
					return false;
				}
				if (!processChildren(node, visitor)) {
					return false;
				}
				return visitor.exitElement((Element) node);
			}
			case Node.TEXT_NODE: {
				return visitor.visitTextNode((Text) node);
			}
			case Node.DOCUMENT_NODE: {
				if (!visitor.visitDocument((Document) node)) {
					return false;
				}
				if (!processChildren(node, visitor)) {
					return false;
				}
				return visitor.exitDocument((Document) node);
			}
			default: {
				return true;
			}
		}
	}

	/**
	 * Never returns null: it falls back from body to the html element and then to the document
	 * itself.
	 */
	public static Node getBody(Document document) {
		Element body = findElement(document, BODY_TAG);
		if (body == null) {
			// fall back to the html element, then to the document itself
			body = findElement(document, HTML_TAG);
			if (body == null) {
				return document;
			}
		}
		return body;
	}

	/**
	 * Falls back to the document itself when no head element exists.
	 */
	public static Node getHead(Document document) {
		Node head = findElement(document, DOMUtil.HEAD_TAG);
		if (head == null) {
			return document;
		}
		return head;
	}
	
	public static boolean isChild(Node startNode, Node parentNode) {
		return isChild(startNode, parentNode, true);
	}

	/**
	 * When includeStart is false the climb starts at the parent, so a node does not count as its
	 * own child. A null startNode gives false. Nodes are compared with equals.
	 */
	public static boolean isChild(Node startNode, Node parentNode, boolean includeStart) {
		Node curNode = includeStart ? startNode : ((startNode != null) ? startNode.getParentNode() : null);
		while (curNode != null) {
			if (curNode.equals(parentNode)) {
				return true;
			}
			curNode = curNode.getParentNode();
		}
		return false;
	}

	public static boolean inHeadOrBody(Node curNode, Node head, Node body) {
		while (curNode != null) {
			if (curNode.equals(body) || curNode.equals(head)) {
				return true;
			}
			curNode = curNode.getParentNode();
		}
		return false;
	}

	/**
	 * The html element also counts as the body, in line with getBody's fallback.
	 */
	public static boolean isBody(Node node) {
		String name = node.getNodeName();
		if (DOMUtil.BODY_TAG.equalsIgnoreCase(name) || DOMUtil.HTML_TAG.equalsIgnoreCase(name)) {
			return true;
		} else {
			return false;
		}
	}

}
