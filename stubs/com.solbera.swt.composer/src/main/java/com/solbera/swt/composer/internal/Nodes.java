/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.dom.NSHTMLElement;
import com.solbera.swt.composer.dom.NSNode;

import java.util.Locale;

import org.apache.html.dom.HTMLAnchorElementImpl;
import org.apache.html.dom.HTMLBodyElementImpl;
import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.html.dom.HTMLElementImpl;
import org.apache.html.dom.HTMLHeadElementImpl;
import org.apache.html.dom.HTMLHtmlElementImpl;
import org.apache.html.dom.HTMLTextAreaElementImpl;
import org.apache.xerces.dom.AttrImpl;
import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentFragmentImpl;
import org.apache.xerces.dom.TextImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The node classes of the composer's document: Xerces' HTML DOM nodes that are also
 * {@link NSNode}s, and elements that are also {@link NSHTMLElement}s.
 */
public final class Nodes {

	private Nodes() {
	}

	/** Gives a node its markup. */
	interface Markup extends NSNode {
		default String getOuterHTML() {
			return Serializer.outerHTML(this);
		}
	}

	/** Gives an element its markup, its plain layout and case-blind attribute lookup. */
	interface Box extends NSHTMLElement, Markup {
		default int getOffsetLeft() {
			return Layout.box(this)[0];
		}

		default int getOffsetTop() {
			return Layout.box(this)[1];
		}

		default int getOffsetWidth() {
			return Layout.box(this)[2];
		}

		default int getOffsetHeight() {
			return Layout.box(this)[3];
		}
	}

	/** Creates the element of the (upper-case) tag name. */
	static HTMLElementImpl create(HTMLDocumentImpl doc, String tag) {
		switch (tag) {
		case "A": //$NON-NLS-1$
			return new Anchor(doc, tag);
		case "HTML": //$NON-NLS-1$
			return new Html(doc, tag);
		case "HEAD": //$NON-NLS-1$
			return new Head(doc, tag);
		case "BODY": //$NON-NLS-1$
			return new Body(doc, tag);
		case "TEXTAREA": //$NON-NLS-1$
			return new TextArea(doc, tag);
		default:
			return new Element(doc, tag);
		}
	}

	/** Any element without a more specific W3C HTML interface the project needs. */
	public static class Element extends HTMLElementImpl implements Box {
		public Element(HTMLDocumentImpl doc, String tag) {
			super(doc, tag);
		}

		/**
		 * Each call wraps the map anew, so two calls never return the same object, unlike a
		 * browser's attributes, which are the same object every time.
		 */
		public NamedNodeMap getAttributes() {
			return new Attributes(super.getAttributes());
		}
	}

	/** An <code>A</code> element. */
	public static class Anchor extends HTMLAnchorElementImpl implements Box {
		public Anchor(HTMLDocumentImpl doc, String tag) {
			super(doc, tag);
		}

		public NamedNodeMap getAttributes() {
			return new Attributes(super.getAttributes());
		}
	}

	/** The <code>HTML</code> element. */
	public static class Html extends HTMLHtmlElementImpl implements Box {
		public Html(HTMLDocumentImpl doc, String tag) {
			super(doc, tag);
		}

		public NamedNodeMap getAttributes() {
			return new Attributes(super.getAttributes());
		}
	}

	/** The <code>HEAD</code> element. */
	public static class Head extends HTMLHeadElementImpl implements Box {
		public Head(HTMLDocumentImpl doc, String tag) {
			super(doc, tag);
		}

		public NamedNodeMap getAttributes() {
			return new Attributes(super.getAttributes());
		}
	}

	/** The <code>BODY</code> element. */
	public static class Body extends HTMLBodyElementImpl implements Box {
		public Body(HTMLDocumentImpl doc, String tag) {
			super(doc, tag);
		}

		public NamedNodeMap getAttributes() {
			return new Attributes(super.getAttributes());
		}
	}

	/** A <code>TEXTAREA</code> element. */
	public static class TextArea extends HTMLTextAreaElementImpl implements Box {
		public TextArea(HTMLDocumentImpl doc, String tag) {
			super(doc, tag);
		}

		public NamedNodeMap getAttributes() {
			return new Attributes(super.getAttributes());
		}
	}

	/** A text node. */
	public static class Text extends TextImpl implements Markup {
		public Text(CoreDocumentImpl doc, String data) {
			super(doc, data);
		}
	}

	/** A comment. */
	public static class Comment extends CommentImpl implements Markup {
		public Comment(CoreDocumentImpl doc, String data) {
			super(doc, data);
		}
	}

	/** A document fragment. */
	public static class Fragment extends DocumentFragmentImpl implements Markup {
		public Fragment(CoreDocumentImpl doc) {
			super(doc);
		}
	}

	/** An attribute (named in lower case, as HTML attributes are). */
	public static class Attr extends AttrImpl implements Markup {
		public Attr(CoreDocumentImpl doc, String name) {
			super(doc, name);
		}
	}

	/** An element's attributes, looked up by name whatever its case, as in an HTML document. */
	static final class Attributes implements NamedNodeMap {
		private final NamedNodeMap map;

		Attributes(NamedNodeMap map) {
			this.map = map;
		}

		private static String lower(String name) {
			return name == null ? null : name.toLowerCase(Locale.ENGLISH);
		}

		public Node getNamedItem(String name) {
			return map.getNamedItem(lower(name));
		}

		public Node setNamedItem(Node arg) throws DOMException {
			return map.setNamedItem(arg);
		}

		public Node removeNamedItem(String name) throws DOMException {
			return map.removeNamedItem(lower(name));
		}

		public Node item(int index) {
			return map.item(index);
		}

		public int getLength() {
			return map.getLength();
		}

		public Node getNamedItemNS(String namespaceURI, String localName) {
			return map.getNamedItemNS(namespaceURI, localName);
		}

		public Node setNamedItemNS(Node arg) throws DOMException {
			return map.setNamedItemNS(arg);
		}

		public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
			return map.removeNamedItemNS(namespaceURI, localName);
		}
	}
}
