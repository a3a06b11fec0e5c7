/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes the markup of the composer's nodes, as an HTML document's
 * <code>outerHTML</code> gives it: lower-case tags, escaped text and attribute values.
 */
final class Serializer {

	private static final Set<String> EMPTY = new HashSet<String>(Arrays.asList("AREA", "BASE", "BASEFONT", "BR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"COL", "EMBED", "FRAME", "HR", "IMG", "INPUT", "ISINDEX", "LINK", "META", "PARAM", "WBR")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

	private static final Set<String> RAW = new HashSet<String>(Arrays.asList("SCRIPT", "STYLE")); //$NON-NLS-1$ //$NON-NLS-2$

	private Serializer() {
	}

	static String outerHTML(Node node) {
		StringBuilder out = new StringBuilder();
		write(node, out);
		return out.toString();
	}

	/** Writes the markup of the node's children. */
	static String innerHTML(Node node) {
		StringBuilder out = new StringBuilder();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			write(child, out);
		return out.toString();
	}

	private static void write(Node node, StringBuilder out) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			String tag = ((Element) node).getTagName();
			out.append('<').append(tag.toLowerCase(Locale.ENGLISH));
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				out.append(' ');
				write(attributes.item(i), out);
			}
			out.append('>');
			if (EMPTY.contains(tag.toUpperCase(Locale.ENGLISH)))
				return;
			out.append(innerHTML(node));
			out.append("</").append(tag.toLowerCase(Locale.ENGLISH)).append('>'); //$NON-NLS-1$
			return;
		case Node.ATTRIBUTE_NODE:
			out.append(node.getNodeName()).append("=\"").append(escape(((Attr) node).getValue(), true)).append('"'); //$NON-NLS-1$
			return;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			Node parent = node.getParentNode();
			// Only SCRIPT and STYLE text is written unescaped here; an HTML serializer also leaves
			// the text of XMP, IFRAME, NOEMBED, NOFRAMES and PLAINTEXT unescaped.
			boolean raw = parent != null && RAW.contains(parent.getNodeName().toUpperCase(Locale.ENGLISH));
			out.append(raw ? node.getNodeValue() : escape(node.getNodeValue(), false));
			return;
		case Node.COMMENT_NODE:
			out.append("<!--").append(node.getNodeValue()).append("-->"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
			out.append(innerHTML(node));
			return;
		default:
			return;
		}
	}

	static String escape(String text, boolean attribute) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;"); //$NON-NLS-1$
				break;
			case '\u00a0':
				out.append("&nbsp;"); //$NON-NLS-1$
				break;
			case '"':
				out.append(attribute ? "&quot;" : "\""); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case '<':
				out.append(attribute ? "<" : "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case '>':
				out.append(attribute ? ">" : "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
