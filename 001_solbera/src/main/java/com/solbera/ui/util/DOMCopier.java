/*
 * Rebuilds a DOM subtree inside the target Document doc by creating new nodes rather than moving
 * the source nodes. copy clears dst's attributes and children, then processAttributes and
 * processChildren pass each source node to processNode, which calls processChildren again for
 * elements. checkProcessNode keeps out document nodes and any node named "html" in any case. map
 * and convertText do nothing here and are hooks for subclasses to track node pairs and rewrite
 * text. Only element, attribute and text nodes are copied; other node types are dropped.
 */
package com.solbera.ui.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DOMCopier {
	private static final boolean DEBUG = false;
	
	/**
	 * Every new node is created by this document, so nodes passed in as parent must belong to it,
	 * or DOM insertion rejects them.
	 */
	protected Document doc;
	
	public DOMCopier(Document doc) {
		this.doc = doc;
	}
	
	protected void processAttributes(Node node, Node parent) {
		NamedNodeMap a = node.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			Node attr = a.item(i);
			if (checkProcessNode(attr)) {
				processNode(attr, parent, null);
			}
		}
	}

	protected void processChildren(Node node, Node parent) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (checkProcessNode(child)) {
				processNode(child, parent, null);
			}
		}
	}

	/**
	 * An "html" element among src's children is skipped together with its whole subtree.
	 * Attributes are left alone when either node is a document.
	 */
	public void copy(Node src, Node dst) {
		if (src.getNodeType() != Node.DOCUMENT_NODE && dst.getNodeType() != Node.DOCUMENT_NODE) {
			NamedNodeMap a = dst.getAttributes();
			// The attribute map is live and shrinks with each removal, so item(0) is removed until
			// none remain.
			while (a.getLength() > 0) {
				a.removeNamedItem(a.item(0).getNodeName());
			}
			processAttributes(src, dst);
		}
		while (dst.hasChildNodes()) {
			dst.removeChild(dst.getLastChild());
		}
		processChildren(src, dst);
	}

	protected boolean checkProcessNode(Node node) {
		if (node.getNodeType() == Node.DOCUMENT_NODE || "html".equalsIgnoreCase(node.getNodeName())) {
			return false;
		}
		return true;
	}

	protected void map(Node src, Node dst) {
	}

	protected String convertText(String text) {
		return text;
	}

	/**
	 * Elements get their attributes, then map, then their children, and are inserted only when
	 * complete; a null sibling appends at the end. The result is the new node, or the parent
	 * element for an attribute, or null for other node types and for an attribute without a
	 * parent.
	 */
	public Node processNode(Node node, Node parent, Node sibling) {
		Node resultNode = null;
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE: {
				Element element = doc.createElement(node.getNodeName());
				processAttributes(node, element);
				if (parent != null) {
					map(node, element);
				}
				processChildren(node, element);
				if (parent != null) {
					parent.insertBefore(element, sibling);
				}
				resultNode = element;
				break;
			}
			case Node.ATTRIBUTE_NODE: {
				if (parent == null) {
					break;
				} 
				
				// parent must be an Element here, or the cast fails.
				Element elem = (Element) parent;
				String attrName = node.getNodeName();
				String attrValue = node.getNodeValue();
				// Names starting with "_moz" and names that isValidAttributeName rejects are
				// dropped without notice: "data-id" is kept, while "xml:lang" and "1x" are
				// dropped.
				if (!attrName.startsWith("_moz")) { //$NON-NLS-1$
					if (isValidAttributeName(attrName)) {
						elem.setAttribute(attrName, attrValue);
					}
				}
				resultNode = elem;
				break;
			}
			case Node.TEXT_NODE: {
				Text text = copyTextNode(node);
				if (parent != null) {
					map(node, text);
					parent.insertBefore(text, sibling);
				}
				resultNode = text;
				break;
			}
			default: {
				break;
			}
		}
		return resultNode;
	}

	/**
	 * Tests that attrName is a valid attribute identifier: a Java identifier
	 * start character followed by Java identifier parts or '-'.
	 */
	private boolean isValidAttributeName(String attrName) {
		if (attrName.length() == 0) {
			return false;
		}
		if (!Character.isJavaIdentifierStart(attrName.charAt(0))) {
			return false;
		}
		for (int i = 1; i < attrName.length(); i++) {
			char c = attrName.charAt(i);
			if (!Character.isJavaIdentifierPart(c) && "-".indexOf(c) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns each CRLF into LF; a CR on its own is left as it is.
	 */
	public static String toComposerString(String s) {
		return s.replaceAll("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String toTextString(String s) {
		return s;
	}

	protected Text copyTextNode(Node text) {
		String value = text.getNodeValue();
		value = convertText(value);
		return doc.createTextNode(value);
	}
}
