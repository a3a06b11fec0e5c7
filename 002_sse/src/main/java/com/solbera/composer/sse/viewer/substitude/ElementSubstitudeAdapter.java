/*
 * Replaces an HTML element with a placeholder div and turns the placeholder back into the element.
 * The div carries marker attributes, an optional inline style and label, and the element's own
 * markup inside a comment node. Subclasses decide through isToEncode which elements take part. The
 * same isToEncode check also validates what decode parses back out of the comment.
 */
package com.solbera.composer.sse.viewer.substitude;

import com.solbera.composer.sse.viewer.HTMLParser;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ElementSubstitudeAdapter implements
		IElementSubstitudeHandler {
	public final static String HTML_ELEMENT_SUBSTITUDE_ATTR = "_wysiwyg_element_substitude";
	public final static String HTML_ELEMENT_SUBSTITUDE_VALUE = "true";
	public final static String HTML_ELEMENT_META_ATTR = "class";
	public final static String HTML_ELEMENT_META_VALUE = "wysiwyg_meta_class";

	/**
	 * Supplies the style and label for encode; while it is null, encode(Document, Node) handles
	 * nothing and returns null.
	 */
	private IElementSubstitudeLabelFactory labelFactory;

	/**
	 * @return the labelFactory
	 */
	public IElementSubstitudeLabelFactory getLabelFactory() {
		return labelFactory;
	}

	/**
	 * @param labelFactory
	 *            the labelFactory to set
	 */
	public void setLabelFactory(IElementSubstitudeLabelFactory labelFactory) {
		this.labelFactory = labelFactory;
	}

	public Node encode(Document document, Node node) {
		// Returning null tells callers the node was not handled, so they can fall back to other
		// handlers.
		if (labelFactory != null && isToEncode(node)) {
			return encode(document, HTMLParser.generateSource(node),
					labelFactory.createStyle(node), labelFactory.createLabel(
							document, node));
		}
		return null;
	}

	public Node encode(Document document, String source, String style,
			Node label) {
		// Setting class to the meta value replaces any class the placeholder would otherwise have,
		// so placeholders always carry the meta class.
		Element encoded = document.createElement("div");
		encoded.setAttribute(HTML_ELEMENT_META_ATTR, HTML_ELEMENT_META_VALUE);
		encoded.setAttribute(HTML_ELEMENT_SUBSTITUDE_ATTR,
				HTML_ELEMENT_SUBSTITUDE_VALUE);
		// the original markup is kept in a comment so it can be restored on decode
		encoded.appendChild(document.createComment(source));
		if (style != null) {
			encoded.setAttribute("style", style);
		}
		if (label != null) {
			encoded.appendChild(label);
		}
		return encoded;
	}

	public abstract boolean isToEncode(Node node);

	/**
	 * Only comment children are read, in child order, and the first comment whose markup parses to
	 * exactly one node accepted by isToEncode wins. A comment parsing to zero or several nodes is
	 * skipped, and any exception during parsing is printed and ends with null.
	 */
	public Node decode(Document document, Node node) {
		try {
			NodeList childs = node.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node child = childs.item(i);
				if (child.getNodeType() == Node.COMMENT_NODE) {
					String outerHTML = child.getNodeValue();
					List result = HTMLParser.parse(outerHTML, document);
					if (result.size() == 1) {
						Node decoded = (Node) result.get(0);
						if (isToEncode(decoded)) {
							return decoded;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A placeholder is recognized only by a div tag (case-insensitive) and the marker attribute
	 * equal to "true"; an absent attribute reads as an empty string from getAttribute and so
	 * fails.
	 */
	public boolean isEncoded(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE
				&& "div".equalsIgnoreCase(node.getNodeName())) {
			if (HTML_ELEMENT_SUBSTITUDE_VALUE.equals(((Element) node)
					.getAttribute(HTML_ELEMENT_SUBSTITUDE_ATTR))) {
				return true;
			}
		}
		return false;
	}
}
